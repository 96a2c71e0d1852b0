/*
 * Shows the chain of MathML elements from the box under the cursor up through at most five
 * ancestors as a clickable one-line strip, with the leaf at the right and the outermost ancestor
 * at the left. setAncestry fills the parallel ancestor, label and color arrays, and paintComponent
 * works out each label's pixel span into start and end. The mouse handlers hit-test against those
 * spans, so hovers and clicks rely on a paint having run after the last setAncestry. Ellipses at
 * either end move the shown window up or back down the tree, with rightEnd remembering the boxes
 * stepped past, and clicks on labels forward highlighting and commands to the StyleEditorPanel.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JComponent;

import welmefen.app.StyleEditorPanel;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.schema.TextNode;
import welmefen.util.EquationUtilities;
import welmefen.util.SystemInfo;

public class AncestorLabel extends JComponent implements
	MouseListener,
	MouseMotionListener {
	private StyleEditorPanel editorPanel;
	private FontMetrics fm;

	/**
	 * The five slots are parallel arrays: index 0 holds the leaf box and each higher index its
	 * parent. A null in ancestor marks the end of the filled slots, so label and color entries
	 * past it are stale and are skipped.
	 */
	private final int max_anscestors = 5;
	private Box ancestor[] = new Box[max_anscestors];
	private String label[] = new String[max_anscestors];
	private int start[] = new int[max_anscestors];
	private int end[] = new int[max_anscestors];
	private String leftDots = null;
	private String rightDots = null;
	/**
	 * Stack of leaf boxes pushed each time the left ellipsis shifts the window upward; popping the
	 * last one restores the previous window.
	 */
	private Vector rightEnd = new Vector();

	private Color color[] = new Color[max_anscestors];
	private Color hilight = Color.red;
	private static Color invisibleCharColor = new Color (57, 97, 223);
	private static String invisibleCharMsg [] = {
			"Apply Function",
			"Invisible Times",
			"Negative Thin Space",
			"Thin Space"
		   };

	/**
	 * Time of the last click on Linux that did not count as a double click; read and updated only
	 * by mouseClicked.
	 */
	private long lastClickTime = 0;
	private boolean isLinux = false;

	/**
	 * Preferred width of the label; also the double click interval
	 * in milliseconds on Linux
	 */
	private static final int MAXIMUM_WIDTH = 400;

	/**
	 * Constructor
	 * 
	 * @param editorPanel the StyleEditorPanel that uses the ancestry
	 */
	public AncestorLabel(StyleEditorPanel editorPanel) {
		this.editorPanel = editorPanel;

		// On Linux, mouseClicked also detects double clicks by the time between clicks, not only
		// by the event's click count.
		if (SystemInfo.OS_NAME.startsWith("linux")) {
			isLinux = true;
		}

		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Sets the color used for highlighting part of the equation
	 * 
	 * @param hilight the new highlight color
	 */
	public void setHighlight(Color hilight) {
		this.hilight = hilight;
	}

	/**
	 * Set ancestry tree
	 * @param box The leaf node
	 */
	public void setAncestry(Box box) {
		int i = 0;
		// The parent is read before the loop, so box must not be null on entry.
		Box parent = box.getParent();

		// Clears the status line first; it is set again only if a walked box is a single invisible
		// character.
		editorPanel.showStatusline("");

		while (i < max_anscestors && box != null) {
			ancestor[i] = box;

			label[i] = "<" + box.makeTag() + ">";

			int invisible = isInvisibleChar(box);

			if (invisible >= 0) {
				color[i] = invisibleCharColor;
				editorPanel.showStatusline(
					Messages.getString("Cursor on invisible character:")
					+ invisibleCharMsg [invisible]);
			} else {
				color[i] = getForeground();
			}

			i++;
			// Advances one level; parent is refreshed only while box is non-null, so the loop ends
			// cleanly at the root.
			box = parent;

			if (box != null) {
				parent = box.getParent();
			}
		}

		// Nulls the unused slots so that every loop stopping at the first null ignores entries
		// left over from an earlier, longer ancestry; label and color in those slots are left as
		// they were.
		if (i < max_anscestors) {
			for (int j = i; j < max_anscestors; j++) {
				ancestor[j] = null;
			}
		}

		repaint();
	}

	/**
	 * Returns the index into invisibleCharMsg for a single invisible
	 * character text node, or -1 otherwise
	 */
	private int isInvisibleChar(Box box) {
		// Only boxes with type 2 that hold exactly one character are checked; the returned index
		// follows the order of invisibleCharMsg.
		if (box.type == 2) {
			if (box.getDataLength() == 1) {
				switch (box.getUData().charAt(0)) {
				case '\u2061':
					return 0;

				case '\u2062':
					return 1;

				case '\uef22':
					return 2;

				case '\u2009':
					return 3;
				}
			}
		}

		return -1;
	}

	/**
	 * Gets the minimum size of the component
	 * 
	 * @return returns the fixed minimum size
	 */
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * Gets the preferred size of the component
	 * 
	 * @return returns the fixed preferred size
	 */
	public Dimension getPreferredSize() {
		return new Dimension(MAXIMUM_WIDTH, 25);
	}

	/**
	 * Draws the component
	 */
	protected void paintComponent(Graphics g) {
		Graphics2D g2D = (Graphics2D) g.create();

		g2D.setFont(getFont());

		// The metrics are cached on the first paint and are reused by mouseClicked to size the
		// ellipsis click areas.
		if (fm == null) {
			fm = getFontMetrics(getFont());
		}

		// left is added to every baseline y, shifting the text down 6 pixels when the OS name
		// starts with sun or mac and 2 pixels otherwise.
		int left = 2;

		if (SystemInfo.OS_NAME.startsWith("sun") || SystemInfo.OS_NAME.startsWith("mac")) {
			left = 6;
		}

		int border = 5;

		int strx = border + fm.stringWidth(Messages.getString("MathML ancestry"))
				+ 6;
		int stry = border + fm.getHeight() - 5;
		int sep = fm.stringWidth(" : ");
		// First pass: startex grows to the right edge of the whole strip, adding each label plus a
		// separator, or plus the ellipsis width for the fifth slot.
		int startex = strx; // add room for separator

		for (int i = 0; i < max_anscestors && ancestor[i] != null; i++) {
			if (i == (max_anscestors - 1)) {
				startex += fm.stringWidth(label[i]) + fm.stringWidth("... ");
			} else {
				startex += fm.stringWidth(label[i]) + sep;
			}
		}

		// Second pass walks back leftward from that edge, so the leaf gets the rightmost span.
		// Example with strx 100, sep 10 and two labels 40 and 30 wide: startex reaches 190, the
		// leaf spans 150 to 190 and its parent spans 110 to 140.
		for (int i = 0; i < max_anscestors && ancestor[i] != null; i++) {
			end[i] = startex;

			start[i] = startex - fm.stringWidth(label[i]);
			startex = start[i] - sep;
		}

		g2D.setColor(getBackground());
		g2D.fillRect(0, 0, getBounds().width, getBounds().height);

		g2D.setColor(Color.black);
		g2D.drawString(Messages.getString("MathML ancestry"), border, stry + left);

		int i;

		for (i = 0; i < max_anscestors && ancestor[i] != null; i++) {
			g2D.setColor(color[i]);
			g2D.drawString(label[i], start[i], stry + left);
			g2D.setColor(getForeground());

			// The separator for the pair is drawn at end[i+1], filling the gap before label i (140
			// to 150 in the example above).
			if (i < (max_anscestors - 1) && ancestor[i + 1] != null) {
				g2D.drawString(" : ", end[i + 1], stry + left);
			}
		}

		// display left or right elipsis
		if ((i == max_anscestors) && (ancestor[i - 1].getParent() != null)) {
			// The left ellipsis appears only when all five slots are filled and the outermost
			// shown box still has a parent; a non-null leftDots is what enables its click area in
			// mouseClicked.
			leftDots = "... ";
			g2D.setColor(getForeground());
			g2D.drawString(leftDots, start[i - 1] - fm.stringWidth(leftDots),
						   stry + left);
		} else {
			leftDots = null;
		}

		// The right ellipsis shows while rightEnd holds boxes and is drawn just right of the leaf,
		// starting at end[0].
		if (rightEnd.size() != 0) {
			rightDots = " ...";
			g2D.setColor(getForeground());
			g2D.drawString(rightDots, end[0], stry + left);
		} else {
			rightDots = null;
		}

		g2D.dispose();
	}

	/**
	 * Handles the mousePressed action
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * Handles the mouseReleased action
	 */
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Handles the mouseEntered action
	 */
	public void mouseEntered(MouseEvent e) {
		editorPanel.setPromptString(
			Messages.getString("MathML Ancestry: click to highlight parts of equation."));
	}

	/**
	 * Handles the mouseExited action
	 */
	public void mouseExited(MouseEvent e) {
		// Leaving the strip drops the hover highlight on every slot.
		for (int i = 0; i < max_anscestors; i++) {
			color[i] = getForeground();
		}

		editorPanel.setPromptString("");
		repaint();
	}

	/**
	 * Handles the mouseClicked action
	 */
	public void mouseClicked(MouseEvent e) {
		// Left ellipsis click: pushes the current leaf and rebuilds from its parent, shifting the
		// window one level up.
		if (leftDots != null) {
			if ((e.getX() > (start[(max_anscestors - 1)]
							 - fm.stringWidth(leftDots))) &&
					e.getX() < start[(max_anscestors - 1)]) {
				rightEnd.addElement(ancestor[0]);
				setAncestry(ancestor[1]);

				return;
			}
		}

		// Right ellipsis click: pops the most recently pushed leaf and rebuilds from it, shifting
		// the window back one level down.
		if (rightDots != null) {
			if ((e.getX() > end[0]) && (e.getX() < end[0] + fm.stringWidth(rightDots))) {
				Box elem = (Box) rightEnd.lastElement();

				rightEnd.removeElementAt(rightEnd.size() - 1);
				setAncestry(elem);

				return;
			}
		}

		boolean doubleClick = false;

		// Only the first label whose span strictly contains x handles the click, and the loop then
		// breaks; a click on a separator gap hits nothing.
		for (int i = 0; i < max_anscestors && ancestor[i] != null; i++) {
			if ((e.getX() > start[i]) && (e.getX() < end[i])) {
				// On Linux, detect double clicks by the time between clicks
				if (isLinux) {
					// A click within 400 ms of the recorded time counts as a double click.
					// lastClickTime moves only on a non-double click, so each later click is
					// measured from the last click that was not a double.
					if (e.getWhen() - lastClickTime <= AncestorLabel.MAXIMUM_WIDTH) {
						doubleClick = true;
					} else {
						lastClickTime = e.getWhen();
					}
				}

				editorPanel.returnToNormalMode();

				// A double click highlights the box when the document allows selection, then
				// issues a command number chosen by the box's class. The first matching branch
				// wins, and a TextNode that matches no earlier branch issues nothing.
				if ((e.getClickCount() > 1) || doubleClick) {
					if (EquationUtilities.isEquationSelectable(editorPanel.getMathMLDocument())) {
						editorPanel.highlight(ancestor[i]);
						editorPanel.repaintEquation();
						editorPanel.updateProperties();
						editorPanel.updateStyleToolbar();
					}

					Box box = ancestor[i];

					if ((box instanceof MI) || (box instanceof MN)) {
						editorPanel.processCommandID(152);
					} else if (box instanceof MEnclose) {
						editorPanel.processCommandID(164);
					} else if (box instanceof MO) {
						editorPanel.processCommandID(153);
					} else if (box instanceof MAction) {
						editorPanel.processCommandID(156);
					} else if ((box instanceof MTable) || (box instanceof MTr)
							   || (box instanceof MTd)) {
						editorPanel.processCommandID(154);
					} else if ((box instanceof MUnderover) || (box instanceof MFrac)
							   || (box instanceof MStyle) || (box instanceof MSubsup)
							   || (box instanceof MRoot)) {
						editorPanel.processCommandID(155);
					} else if (box instanceof MSpace) {
						editorPanel.processCommandID(161);
					} else if (!(box instanceof TextNode)) {
						editorPanel.processCommandID(162);
					}
				} else { // single click
					// A single click does the same highlighting, also refreshes the menu, and
					// issues no command.
					if (EquationUtilities.isEquationSelectable(editorPanel.getMathMLDocument())) {
						editorPanel.highlight(ancestor[i]);
						editorPanel.repaintEquation();
						editorPanel.updateProperties();
						editorPanel.updateMenu();
						editorPanel.updateStyleToolbar();
					}
				}

				break;
			}
		}

		return;
	}

	/**
	 * Handles the mouseDragged action
	 */
	public void mouseDragged(MouseEvent e) {
	}

	/**
	 * Handles the mouseMoved action
	 */
	public void mouseMoved(MouseEvent e) {
		boolean repaint = false;
		Color col = getForeground();

		// Hovering highlights the label under the pointer and resets the rest; a repaint is
		// requested only when some color actually changed.
		for (int i = 0; i < max_anscestors && ancestor[i] != null; i++) {
			if ((e.getX() > start[i]) && (e.getX() < end[i])) {
				if (color[i] != hilight) {
					color[i] = hilight;
					repaint = true;
				}
			} else {
				if (color[i] != col) {
					color[i] = col;
					repaint = true;
				}
			}
		}

		if (repaint) {
			repaint();
		}
	}

	/**
	 * Highlights the ancestor specified.
	 * 
	 * @param box the ancestor to be highlighted
	 */
	public void highlightAncestor(Box box) {
		// Matches by reference across all five slots, so a non-null box outside the current
		// ancestry leaves every label in the foreground color.
		for (int i = 0; i < max_anscestors; i++) {
			if (ancestor[i] == box) {
				color[i] = hilight;
			} else {
				color[i] = getForeground();
			}
		}

		repaint();
	}

	/**
	 * Clears the right dots.
	 */
	public void clearRightDots() {
		// Forgets the boxes passed by left-ellipsis clicks; the right ellipsis then disappears on
		// the next paint.
		rightEnd.removeAllElements();
	}
}
