package welmefen.app;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.TransferHandler;

import welmefen.constants.UIConstants;
import welmefen.editor.Cursor;
import welmefen.editor.InputHandler;
import welmefen.editor.Template;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnderover;
import welmefen.schema.TextNode;
import welmefen.util.BoxUtilities;
import welmefen.util.EquationUtilities;
import welmefen.util.SystemInfo;

/**
 * Extends Equation object with cursor and insertion capabilities
 */
public class EEquation extends Equation {
	
	// cursor position (associated to the post_paint_box)
	private Cursor post_paint_box, cursor;
	private Color defaultCursorColor = Color.red;
	private Box cursorOwner;
	private int cursorPos = -1;
	private boolean isCursorAtBegin;
	private int markerPos = -1;
	/**
	 * The tables are keyed by fully qualified class names and looked up with getClass().getName(),
	 * so a subclass does not inherit its parent's limits.
	 */
	private static Hashtable<String, Integer> minChildren = new Hashtable<String, Integer>();
	private static Hashtable<String, Integer> maxChildren = new Hashtable<String, Integer>();
	public static final int INSERT_MODE = 1;
	public static final int OVERWRITE_MODE = 2;
	
	static { // Class initializer
		
		// hardcode the minimum and maximum number of children
		// for certain container boxes
		minChildren.put("welmefen.schema.MFrac",	new Integer(2));
		minChildren.put("welmefen.schema.MSqrt",	new Integer(2));
		minChildren.put("welmefen.schema.MRoot",	new Integer(2));
		minChildren.put("welmefen.schema.MSub",	new Integer(3));
		minChildren.put("welmefen.schema.MSup",	new Integer(3));
		minChildren.put("welmefen.schema.MSubsup",	new Integer(3));
		minChildren.put("welmefen.schema.MUnder",	new Integer(3));
		minChildren.put("welmefen.schema.MOver",	new Integer(3));
		minChildren.put("welmefen.schema.MUnderover", new Integer(3));
		minChildren.put("welmefen.schema.MRow",	new Integer(1));
		minChildren.put("welmefen.schema.MStyle",	new Integer(1));
		minChildren.put("welmefen.schema.MError",	new Integer(1));
		minChildren.put("welmefen.schema.MPadded", new Integer(1));
		minChildren.put("welmefen.schema.MPhantom", new Integer(1));
		minChildren.put("welmefen.schema.MFenced", new Integer(1));
		minChildren.put("welmefen.schema.MEnclose", new Integer(1));
		minChildren.put("welmefen.schema.MMultiscripts", new Integer(1));
		minChildren.put("welmefen.schema.Box",	new Integer(1));
		minChildren.put("welmefen.schema.MTr",	new Integer(1));
		minChildren.put("welmefen.schema.MTd",	new Integer(1));
		minChildren.put("welmefen.schema.MAction",	new Integer(1));

		maxChildren.put("welmefen.schema.MFrac",	new Integer(2));
		maxChildren.put("welmefen.schema.MRoot",	new Integer(2));
		maxChildren.put("welmefen.schema.MSub",	new Integer(2));
		maxChildren.put("welmefen.schema.MSup",	new Integer(2));
		maxChildren.put("welmefen.schema.MSubsup", new Integer(3));
		maxChildren.put("welmefen.schema.MUnder",	new Integer(2));
		maxChildren.put("welmefen.schema.MOver",	new Integer(2));
		maxChildren.put("welmefen.schema.MUnderover", new Integer(3));
	}
	
	private int text_mode = INSERT_MODE;
	private boolean atTop = false;
	
	private boolean autoItalics = true;
	private boolean isUpperGreekNormal = true;
	private boolean autoFunctions = false;
	
	boolean hasFocus = false;

	private InputHandler ih = null;
	private Vector<Template> templates = new Vector<Template>();
	private int currentTemplateIndex = -1;
	private Template leftmostTemplate;
	private boolean templateReordered = false;
	private Box lastRoot[] = new Box[3];
	private Box lastCursor[] = new Box[3];
	private Box lastLeftmostSelection[] = new Box[3];
	private Box lastRightmostSelection[] = new Box[3];
	private boolean lastTainted[] = new boolean[3];
	private int lastTextMode[] = new int[3];
	private Vector lastTemplates[] = new Vector[3];
	private boolean lastAtTop[] = new boolean[3];
	private int lastCurrentTemplateIndex[] = new int[3];
	private boolean lastCursorAtBegin[] = new boolean[3];
	private int lastInBox[] = new int[3];
	private boolean lastHaveSelection[] = new boolean[3];
	private boolean safeToRestore;

	long lastKeyPressTime = 0;

	// popup elements
	JPopupMenu contextMenu;

	private int maxCharCount = -1;   // unlimited
	private int charCount;
	private EquationCharacterCountListener charCountListener;

	private FocusListener focusListener;
	private KeyListener keyListener;
	private MouseListener mouseListener;
	private MouseMotionListener mouseMotionListener;
	private Applet ownerApplet;
	
	private boolean clickWithinSelection = false;
	private boolean dndEnabled = true;
	private boolean readOnlyMode = false;

	/**
	 * Creates an empty equation
	 */
	public EEquation() { }
	
	/**
	 * Creates a new equation inside the given handler.
	 * The new equation is at the top level, contained by the handler.
	 * @param handler the handler that owns this equation
	 */
	public EEquation(Handler handler) {
		this(handler, true);
	}

	/**
	 * Creates a new sub-equation inside the given handler.
	 * The new equation may or may not be at the top level.
	 * @param handler the handler that owns this equation
	 * @param atTop true if this equation is at the top level, contained by the handler
	 */
	public EEquation(Handler handler, boolean atTop) {
		super(handler);

		this.setRoot(new Box(this), new ContentBox(this));

		// Assigned directly so that setTainted's side effects are not triggered during
		// construction.
		tainted = false;  // initial object considered untainted
		this.atTop = atTop;

		// rendering preferences
		setPadding(3);

		// focus listener
		focusListener = new MyFocusListener();

		// keyboard listener
		keyListener = new MyKeyListener();

		// Mouse listener
		mouseListener = new MyMouseListener();

		// Mouse motion listener
		mouseMotionListener = new MyMouseMotionListener();

		addFocusListener(focusListener);
		addKeyListener(keyListener);
		addMouseListener(mouseListener);
		addMouseMotionListener(mouseMotionListener);

		// set the transfer handler
		setTransferHandler(new EquationTransferHandler());

		// we handle key events ourselves
		setFocusTraversalKeysEnabled(false);

		setFocusable(true);
	}

	/**
	 * Inserts a new box in the current cursor's position.
	 * If this box is an MI with length 1, the attribute mathvariant is set as follows:
	 * - If autoItalics is false it is set to normal
	 * - If autoItalics is true and upperGreekNormal is true, (capital) greek is set to normal.
	 * In "insertion" mode the box is added to the owner at the insertion point;
	 * in "overwrite" mode the box at the insertion point is replaced.
	 * The cursor is placed on the new box.
	 * @param box the box to insert
	 */
	public void insertBox(Box box) {

		// Only single-character MIs are touched: with autoItalics off always, and with it on only
		// for capital Greek when isUpperGreekNormal is set.
		if (box instanceof MI && box.getDataLength() == 1) {
			if ( ! autoItalics ) {
				box.setAttributeByKey((short) 83, "normal");
			} else if (isUpperGreekNormal && BoxUtilities.isGreekCapitalLetter(box.getUData())) {
				box.setAttributeByKey((short) 83, "normal");
			}
		}

		Box cursor_owner = cursor.getBox();
		int tn_index = 0;
		
		// A text node whose parent is of type 2 hands the cursor to that parent. Otherwise the new
		// box goes after that text node, so tn_index is its index plus one.
		if (cursor_owner instanceof TextNode) {
			if (cursor_owner.getParent().type == 2) {
				cursor.setBox(cursor_owner.getParent(), true);
				cursor_owner = cursor.getBox();
			} else {
				tn_index = cursor_owner.getParent().getTextNodeIndex(cursor_owner) + 1;
			}
		}
		
		int subscript = 0;

		Box owner = null;
		if(!atTop && cursor.getParent() != null) {

			// An empty box of exactly class MRow, or an MTd, receives the new box itself at index
			// 0.
			if ((cursor_owner.getClass().getName().equals("welmefen.schema.MRow") || cursor_owner instanceof MTd)&& cursor_owner.getNumChildren() == 0) { // In case this is a newly created empty MRow, insert the box to it
				owner = cursor_owner;
			} else {
				owner = cursor.getParent();//The owner is the parent box of the MRow
				if(cursor_owner instanceof TextNode && cursor_owner.getBoxID() < 0) { 
					subscript = ((TextNode)cursor_owner).getPosInChildren();
				} else if(BoxUtilities.isForcedLinebreak(cursor.getBox())) {
					if(cursor.isNewlineOnFirstBlankLine(cursor.getBox())) { 
						subscript = cursor.getBox().getBoxID();
					} else {
						subscript = cursor.getBox().getBoxID() + 1;
					}
				} else if(cursor.isAtBegin() || text_mode == 2) {
					subscript = cursor.getBox().getBoxID();
				} else {
					subscript = cursor.getBox().getBoxID() + 1;
				}
			}
		} else {
			// At the top, or with a cursor that has no parent, the cursor box itself is the owner
			// and subscript stays 0.
			owner = cursor_owner; //The owner should be an MRow if it reaches here
		}
		
		// in this case, the user is trying to insert into a table
		// but the table is NOT selected -- cursor just happens to be positioned
		// inside of it
		// we'll wrap it in an MTR for them
		if (owner instanceof MTable && ! (box instanceof TextNode) && !(box instanceof MTr)) {
			MTr mtr = new MTr(owner);
			if (!(box instanceof MTd)) {
				MTd mtd = new MTd(mtr);
				mtd.insertChildAt(box, 0);
				mtr.insertChildAt(mtd, 0);
				box = mtr;
			} else {
				mtr.insertChildAt(box, 0);
				box = mtr;
			}
		}
		
		// same with the MTD wrap
		// cursor is not AT an MTcell, but it is within one
		if (owner instanceof MTr && !(box instanceof TextNode) && !(box instanceof MTd)) {
			MTd mtd = new MTd(owner);
			mtd.insertChildAt(box, 0);
			box = mtd;
		} 

		// insert mode
		if(text_mode == INSERT_MODE) {
			// A full owner rejects the insert with a beep and a console message, and leaves the
			// equation untainted.
			if(owner.getNumChildren() == getMaxNumChildren(owner)){//the cursor has already reached the maximum number of insertion allowed
				Toolkit.getDefaultToolkit().beep();
				System.out.println(Messages.getString("This is not a valid insertion point."));
				return;
			} else if(box instanceof TextNode) {
				((TextNode)box).setPosInChildren(subscript);
				owner.addTextNode(((TextNode)box));
				cursor.setBox(box); //Set the current cursor position to be the newly inserted text node

			} else {
				owner.insertChildAt(box, subscript, tn_index);
				
				cursor.setBox(box);

			}

		} else if(text_mode == OVERWRITE_MODE) {
			
			if(box instanceof TextNode) {
				((TextNode)box).setPosInChildren(subscript);
				owner.addTextNode(((TextNode)box));
				cursor.setBox(box);
			} else {
				
				Box sibbox = owner.removeChildAt(subscript);//Remove the box being overwritten
				owner.insertChildAt(box, subscript, tn_index);
				
				cursor.setBox(box); //fix the current cursor position to be this newly inserted box
				if(cursor.isAtBegin()) {
					cursor.setAtBegin(false);
				}
				if ((sibbox != null) && (sibbox instanceof Template)) {
					// Dropping a template at or before the current one lowers the index, so it
					// still refers to the same template.
					if (templates.indexOf(sibbox) <= currentTemplateIndex) currentTemplateIndex--;
					templates.removeElement(sibbox);
				}
			}
		}

		// turn off atTop flag, unless the inserted box is a TextNode
		if(atTop && !(box instanceof TextNode))
			atTop = false;
		
		// A text mode other than the two constants skips insertion but still reaches this line and
		// the atTop reset above.
		setTainted(true);
	}

	/**
	 * Splits a box if the cursor is in the middle of its text.
	 * @return true if the split occurs.
	 */
	public boolean splitBox() {
		Box insBox = cursor.getBox();
		int pos = cursor.getPositionInBox();

		int tnpos = cursor.getChildOffset();
		boolean splitpossible = false;
		// A split is tried only for kinds 1, 2 and 7. Each branch below accepts a cursor strictly
		// inside the text, or one at an edge with text nodes on both sides of it.
		if (insBox.kind == Box.KIND_MI || insBox.kind == Box.KIND_MN || insBox.kind == Box.KIND_MTEXT) {
			if (insBox.getDataLength() == 0) {  // at existing break
				// An empty box can only be split between two of its text nodes, never after the
				// last one.
				if (insBox.getNumDisplayTextNodes() > 1 && tnpos < insBox.getNumDisplayTextNodes()) {  // break possible
					splitpossible = true;
				}
			} else if (insBox.getDataLength() > pos && pos > 0) {  // cursor inside the text
				splitpossible = true;
			} else if (pos == 0) {  // cursor touching start of text
				if (insBox.getNumDisplayTextNodes() > 0 && tnpos > 0) splitpossible = true;
			} else if (pos == insBox.getDataLength()) {  // cursor touching end of text
				if (insBox.getNumDisplayTextNodes() > 0 && 
						insBox.getLastDisplayTextNode().getPosInUData() == insBox.getDataLength()) {
					// there is a text node associated here, and it isn't part of a space-elided string
					if (tnpos < insBox.getNumDisplayTextNodes()) splitpossible = true;
				}
			}
		}
		if (splitpossible) {
			// implement the split
			Box newParent = insBox.getCopy();
			Box newChild = insBox.getCopy();
			newParent.removeAllTextNodes();
			newChild.removeAllTextNodes();
			int numAPositions = 0;
			String data = insBox.getAData();
			String udata = insBox.getUData();
			// AData may hold character entities while UData holds one character each, so this loop
			// converts the Unicode cursor offset into an AData offset. Each '&' jumps to its
			// closing ';' and counts as one position. Example: data "&alpha;b" with pos 1 gives
			// numAPositions 7, so AData splits as "&alpha;" | "b" and UData as "α" | "b".
			for (int i = 0; i < pos; i++) {
				if (data.charAt(numAPositions) == '&') {
					numAPositions = data.indexOf(';', numAPositions);
				}
				numAPositions++;
			}
			newParent.setAData(data.substring(0,numAPositions));
			newChild.setAData(data.substring(numAPositions));
			newParent.setUData(udata.substring(0,pos));
			newChild.setUData(udata.substring(pos));
			newParent.setData();
			newChild.setData();
			// textnodes are handled in sequence
			for (int i = 0; i < insBox.getNumTextNodes(); i++) {
				TextNode tn = insBox.getTextNode(i);
				// When the cursor sits directly after a text node, nodes are split by index rather
				// than by data position. Nodes before tnpos stay with the first half, the rest go
				// to the second.
				if (tnpos > 0) {  // cursor directly positioned after textnode
					if (i < tnpos) {  // stay with parent
						newParent.addTextNode(tn);
					} else {
						newChild.addTextNode(tn);
						// Text nodes that move to the second half are rebased by the split
						// offsets, so their positions stay relative to the new box's own data.
						tn.setPosInAData(tn.getPosInAData() - numAPositions);
						tn.setPosInUData(tn.getPosInUData() - pos);
					}
				} else {  // no textnode after cursor
					if (tn.getPosInUData() < pos) {
						newParent.addTextNode(tn);
					} else {
						newChild.addTextNode(tn);
						tn.setPosInAData(tn.getPosInAData() - numAPositions);
						tn.setPosInUData(tn.getPosInUData() - pos);
					}
				}
			}
            newParent.checkTextNodes();
            newChild.checkTextNodes();
			// now, the insBox needs to be replaced by the two
			// boxes -- newParent and newChild. remove the box
			// then insert the new ones
			Box parent = insBox.getParent();
			int pos_in_children = insBox.getBoxID();
			// The original is removed first, so both halves land at its index in order: the first
			// half at pos_in_children, the second right after it.
			parent.removeChildAt(pos_in_children);
			parent.insertChildAt(newParent, pos_in_children);
			parent.insertChildAt(newChild, pos_in_children + 1);
			cursor.setBox(newParent);
		}
		return splitpossible;
	}

	/**
	 * Merges boxes adjacent to the cursor's owner, if possible.
	 * Boxes can be merged when there are two adjacent MI or MO boxes,
	 * or two adjacent MText boxes that don't start with a newline.
	 * The cursor position is fixed after the merge operation.
	 * @return true if the merge occurs
	 */
	public boolean mergeBoxes() {
		Box refBox = cursor.getBox();
		Box parent = refBox.getParent();
		// see whether the current box, or the current box's parent, is a mergable parentage
		// check the cursor box, if it is not a text node
		if (refBox instanceof TextNode && refBox.getParent().type == 2) {
			if (((TextNode)refBox).getPosInUData() == parent.getDataLength()) {
				refBox = parent;
				parent = refBox.getParent();
			}
		}
		int pos = refBox.getBoxID();
		Box destBox = parent.getChild(pos + 1);
		Box scanBox = parent.getChild(pos - 1);
		Box mergeBox = null;

		// With autoFunctions on, kind-1 boxes are never merged here; function names are joined
		// only by mergeFunctions.
		if (autoFunctions && refBox.kind == Box.KIND_MI) {
			return false;
		}

		if (destBox != null && refBox.kind == destBox.kind) {
			if (refBox.kind == Box.KIND_MI || refBox.kind == Box.KIND_MN ||
					(refBox instanceof MText &&
							refBox.getUData().length() > 0 &&
							refBox.getUData().charAt(0) != '\n' &&
							destBox.getUData().length() > 0 &&
							destBox.getUData().charAt(0) != '\n'))
			{
				mergeBox = refBox.getCopy();
				mergeBox.setAttributeList(destBox.getAttributeList());
				mergeBox.addData(destBox.getAData());
				mergeBox.setData();
				// textnodes are handled in sequence
				for (int i = 0; i < destBox.getNumTextNodes(); i++) {
					TextNode tn = destBox.getTextNode(i);
					mergeBox.addTextNode(tn);
					// refBox is unchanged here because mergeBox is a copy, so its lengths give the
					// shift. Example: refBox "ab" and a dest text node at 0 gives a new position
					// of 2.
					tn.setPosInAData(tn.getPosInAData() + refBox.getAData().length());
					tn.setPosInUData(tn.getPosInUData() + refBox.getUData().length());
				}
                mergeBox.checkTextNodes();
				// The second removeChildAt(pos) takes destBox, which has shifted into pos after
				// refBox was removed.
				parent.removeChildAt(pos);
				parent.removeChildAt(pos);
				parent.insertChildAt(mergeBox, pos);
				//determine new cursor position
				int cursorPos = cursor.getPositionInBox();
				int tnPos = cursor.getChildOffset();
				if (tnPos > 0) {
					cursor.setBox(mergeBox.getTextNode(tnPos - 1));
				} else {
					cursor.setBox(mergeBox,cursorPos);
				}
				// Pointing refBox at the merged box lets the left-hand check below merge all three
				// boxes in one call.
				refBox = mergeBox;
			}
		}
		if (scanBox != null && refBox.kind == scanBox.kind) {
			if (refBox.kind == Box.KIND_MI || refBox.kind == Box.KIND_MN) {
				mergeBox = scanBox.getCopy();
				mergeBox.addData(refBox.getAData());
				mergeBox.setData();
				// need to move the text nodes of refBox to mergeBox
				for (int i = 0; i < refBox.getNumTextNodes(); i++) {
					TextNode tn = refBox.getTextNode(i);
					mergeBox.addTextNode(tn);
					tn.setPosInAData(tn.getPosInAData() + scanBox.getAData().length());
					tn.setPosInUData(tn.getPosInUData() + scanBox.getUData().length());
				}
                mergeBox.checkTextNodes();
				parent.removeChildAt(pos - 1);
				parent.removeChildAt(pos - 1);
				parent.insertChildAt(mergeBox, pos - 1);
				// determine new cursor position
				int cursorPos = cursor.getPositionInBox();
				int tnPos = cursor.getChildOffset();
				if (tnPos > 0) {
					// Text node indices are offset by the number of nodes scanBox brought into the
					// merged box.
					cursor.setBox(mergeBox.getTextNode(scanBox.getNumTextNodes() + tnPos - 1));
				} else {
					// The cursor offset is shifted by the left box's length. Example: scanBox "xy"
					// with the cursor at 1 in refBox gives offset 3 in the merged box.
					cursor.setBox(mergeBox,scanBox.getDataLength() + cursorPos);
				}
			}
		}

		if (mergeBox == null) return false;
		mergeBox.layout();
		return true;
	}

	/**
	 * Merges boxes preceding the cursor box if they form an auto-function name.
	 * @return true if the merge occurs
	 */
	public boolean mergeFunctions() {
		return mergeFunctions(cursor.getBox());
	}

	/**
	 * Merges boxes adjacent to the given reference box if they form an auto-function expression.
	 * @param refBox the reference box
	 * @return true if the merge occurs
	 */
	private boolean mergeFunctions(Box refBox) {
		// see whether the current node is in the middle of an MRow
		Box parent = refBox.getParent();
		int pos = refBox.getBoxID();
		int i = pos;
		int func_start = pos;
		String func_buffer = refBox.getUData();
		String funcName ="";
		boolean func_prev = false;
		boolean mergeFunc = false;

		if (refBox.kind == Box.KIND_MI) {
			if (pos > 1) {
				// first check for a preceding <MO>&ApplyFunction;</MO>
				Box prevBox = parent.getChild(pos - 1);
				// An MO holding U+2061 before the reference box means the boxes already form a
				// function application. Only the single kind-1 box before that MO is considered
				// for the name.
				if ((prevBox instanceof MO) && prevBox.getUData().equals(String.valueOf('\u2061')) ) { // '\u2061' is &ApplyFunction
					Box scanBox = parent.getChild(pos - 2);
					if (scanBox.kind != Box.KIND_MI) return false;
					func_buffer = scanBox.getUData() + func_buffer;
					boolean autoFunction = BoxUtilities.isAutoFunctionName(func_buffer);
					if (autoFunction) {
						funcName = func_buffer;
						func_start = pos - 2;
					}
					func_prev = true;
				}
			}
			if (!func_prev) {
				// scan the sequence for starting with a leading MI
				Box prevBox = scanBackForMI(parent, pos);
				// The walk goes back through consecutive kind-1 boxes and prepends their data.
				// Each match overwrites funcName and func_start, so the longest match reaching
				// furthest back wins.
				while (prevBox != null) {
					func_buffer = prevBox.getUData() + func_buffer;
					boolean autoFunction = BoxUtilities.isAutoFunctionName(func_buffer);
					if (autoFunction) {
						funcName = func_buffer;
						func_start = prevBox.getBoxID();
					} else {
						// This branch handles a name that ends just before the reference box. The
						// reference box then stays a separate MI, which mergeFunc records.
						autoFunction = BoxUtilities.isAutoFunctionName(func_buffer.substring(0,func_buffer.length()-1));
						if (autoFunction) {
							func_start = prevBox.getBoxID();
							mergeFunc = true;
							funcName = func_buffer.substring(0,func_buffer.length()-1);
						}
					}
					pos--;
					prevBox = scanBackForMI(parent, pos);
				}
			}
		}
		// func_start below the original index means at least one preceding box takes part in the
		// name. Otherwise nothing changes and false is returned.
		if (func_start < i) {
			// remove the boxes to be merged.
			// cursor will be positioned after the insert of the
			// function name
			// create the new boxes
			for (int j = func_start; j < i; j++) {
				parent.removeChildAt(func_start);
			}
			if (mergeFunc) {
				// the last letter needs to be a separate MI -- which may then merge with
				// the next MI or MO
				MI newfunc = new MI(parent);
				newfunc.addData(funcName);
				// After the removals refBox has moved left, so inserting at its current index puts
				// the new function MI directly in front of it.
				parent.insertChildAt(newfunc, refBox.getBoxID());
				// next, check if the next box is an <MO>&ApplyFunction;</MO>
				Box nextBox = parent.getChild(refBox.getBoxID() + 1);
				if ((nextBox == null) || !(nextBox instanceof MO) ||
						!(nextBox.getUData().equals(String.valueOf('\u2061')))) {
					// insert the &ApplyFunction; after the merged symbol
					MO functionFix = new MO(parent);
					functionFix.addData("&ApplyFunction;");
					// U+2061 is inserted only when it is not already next to the reference box.
					parent.insertChildAt(functionFix, refBox.getBoxID());
				}
			} else {
				// the last letter stays with the reference box
				refBox.insertData(funcName.substring(0,funcName.length() - 1),0);
				// next, check if the next box is an <MO>&ApplyFunction;</MO>
				Box nextBox = parent.getChild(refBox.getBoxID() + 1);
				if ((nextBox != null) && (nextBox instanceof MO) &&
						(nextBox.getUData().equals(String.valueOf('\u2061')))) {
					cursor.setBox(nextBox);
				} else {
					// insert the &ApplyFunction; after the merged symbol
					MO functionFix = new MO(parent);
					functionFix.addData("&ApplyFunction;");
					parent.insertChildAt(functionFix, refBox.getBoxID() + 1);
					// set location to begin
					cursor.setBox(functionFix);
				}
				// The buffer being longer than the name means extra letters were scanned that do
				// not belong to it. An MI left directly before the function is then separated by
				// an invisible-times MO.
				if (funcName.length() < func_buffer.length()) {
					Box ambiguousBox = parent.getChild(refBox.getBoxID() - 1);
					if ((ambiguousBox != null) && (ambiguousBox instanceof MI)) {
						// insert &InvisibleTimes;
						MO invisibleTimesBox = new MO(parent);
						invisibleTimesBox.addData("&InvisibleTimes;");
						parent.insertChildAt(invisibleTimesBox, refBox.getBoxID());
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the MI preceding, if any.
	 * @param parent owner box to test for sequence
	 * @param pos reference child position
	 * @return the box if an MI
	 */
	private MI scanBackForMI(Box parent, int pos) {
		// Returning null at index 0 ends the backward scan at the start of the row.
		if (pos < 1) return null;
		Box prevBox = parent.getChild(pos - 1);
		if (prevBox.kind == Box.KIND_MI) {
			return (MI) prevBox;
		} else {
			return null;
		}
	}

	/**
	 * @return true if can group selected items.
	 */
	public boolean canGroup() {
		return group(true);
	}

	/**
	 * Groups currently selected items into an MI.
	 * Adjacent MIs are merged into a single one.
	 * @return true if the group operation succeeds
	 */
	public boolean group() {
		return group(false);
	}

	/**
	 * Groups selected items into an MI.
     * @param ispossible true to only test whether grouping is possible
     * @return true if the group operation succeeds
	 */
	private boolean group(boolean ispossible) {
		if (!haveSelection) return false;
		Box beginBox, endBox;
		if(leftmostSelection.equals(rightmostSelection)){
			beginBox = leftmostSelection;
			// A single selection is descended through the root and through first children of kind
			// 3 or 6 until a box without those traits is reached.
			while (beginBox.hasChildNodes() && (beginBox.equals(root) || (beginBox.getKind() == 3) || (beginBox.getKind() == 6))) {
				beginBox = beginBox.getChild(0);
			}
			if(beginBox.getKind() != 1) return false;
			//Check to make sure the box is not the last child of its parent
			endBox = beginBox.getParent().getChild(beginBox.getParent().getNumChildren() - 1);
			if(endBox.equals(beginBox)) return false;
		}
		else{
			beginBox = leftmostSelection;
			endBox = rightmostSelection;
		}
		//Check to see if all the selected boxes are MIs
		for(int i=beginBox.getBoxID(); i<=endBox.getBoxID(); i++){
			if((beginBox.getParent().getChild(i)).getKind()!=1) return false;
		}

		//If this is just a check, then don't do the group
		if (ispossible) {
			return true;
		}

		Box parent = beginBox.getParent();
		String gpLetters="";
		boolean func_merge = false;
		if (autoFunctions) {
			// A successful auto-function merge replaces the plain grouping below.
			func_merge = mergeFunctions(endBox);
		}
		if (!func_merge) {
			int beginIndex = beginBox.getBoxID();
			int endIndex = endBox.getBoxID();

			Box childBox;
			int i;
			for(i=beginIndex; i<=endIndex; i++){
				//Remove the MI box from parent and put it to the buffer
				childBox = parent.removeChildAt(beginIndex);
				gpLetters = gpLetters + childBox.getAData();//Add the data of this child box to the buffer
			}

			//create a new MI containing buffer data and insert it to where it was
			childBox = new MI(parent);
			childBox.addData(gpLetters);
			parent.insertChildAt(childBox, beginIndex);

			// position the cursor at the new box
			cursor.setBox(childBox);
		}

		// set the tainting flag
		setTainted(true);
		
        // do not select group
        parent.clearSelection();

		return true;
	}

	/**
	 * Utility function that returns a concatenated string of MI letters.
	 * @param node the node to pass
	 * @return  buffer containing all of the string elements
	 */
	public String concatMIData(Box node) {
		if (node.hasChildNodes()) {
			Box firstBox = node.getChild(0);
			if(firstBox.getKind()==1){
				Box lastBox = firstBox.getParent().getChild(firstBox.getParent().getNumChildren() - 1);
				// A single kind-1 child returns its data directly. Otherwise all siblings from the
				// first child to the last must be kind 1, or null is returned.
				if(lastBox.equals(firstBox)) return firstBox.getAData();
				for(int i=firstBox.getBoxID(); i<=lastBox.getBoxID(); i++){
					if((firstBox.getParent().getChild(i)).getKind()!=1) return null;
				}
				int beginIndex = firstBox.getBoxID();
				int endIndex = lastBox.getBoxID();
				String gpLetters="";

				for(int k=beginIndex; k<=endIndex; k++){
					gpLetters = gpLetters + node.getChild(k).getAData();
					//Add the data of this child box to the buffer
				}
				return gpLetters;
			}
			else
				return null;            
		} else if (node.getKind() == 1) {
			return node.getAData();
		} else {
			return null;
		}
	}

	/**
     * Tests if the selected item can be ungrouped.
	 * @return true if the ungroup operation is possible
	 */
	public boolean canUngroup() {
		return ungroup(true);
	}

	/**
     * Ungroup the selected item -- if it is an MI.
	 * @return true if the ungroup operation was performed
	 */
	public boolean ungroup() {
		return ungroup(false);
	}

	/**
     * Ungroup the selected item -- if it is an MI.
	 * @param ispossible true if this is a trial, false otherwise
	 * @return true if the ungroup operation was possible
	 */
	private boolean ungroup(boolean ispossible) {
		Box boxToUngroup;
		if (!haveSelection) return false;
		// Store boundaries of selection in new variables.
		if(leftmostSelection.equals(rightmostSelection)){
			boxToUngroup = leftmostSelection;
			// Single-child wrappers are descended until a box with zero or several children is
			// found.
			while (boxToUngroup.getNumChildren() == 1) {
				boxToUngroup = boxToUngroup.getChild(0);
			}
		}
		else{
			return false;
		}
		if (boxToUngroup.getKind() != 1) {
			return false;
		} else {
			// An MI of one character is not ungrouped, so canUngroup reports false.
			if(boxToUngroup.getDataLength()<=1) return false;//No need to ungroup if the MI contains only one letter
		}
		
		//If this is just a check, then don't do the ungroup
		if (ispossible) {
			return true;
		}
		
		Box parent = boxToUngroup.getParent();
		
		// Loop through each letter in the string and create a new MI for it:
		
		int beginIndex = boxToUngroup.getBoxID();

		//Get all letters needed:
		String oldData = boxToUngroup.getUData();
		String oldAData = boxToUngroup.getAData();
		//Remove ApplyFunction if the MI is followed by an MO containing ApplyFunction.
		Box functNode = parent.getChild(beginIndex + 1);
		// A following MO holding U+2061 is removed before the MI itself. It sits at beginIndex +
		// 1, so beginIndex stays valid for the next removal.
		if((functNode!=null) && functNode instanceof MO){
			String functData = functNode.getUData();
			if(functData.equals(String.valueOf('\u2061'))) {
				//Remove this MO and do nothing else.
				parent.removeChildAt(functNode.getBoxID());
			}
		}
		//Remove the MI to be ungrouped
		parent.removeChildAt(beginIndex);

		MI newletter=null;
		for (int i = 0; i < oldData.length(); i++) {
			// Create the new MI for the one letter:
			newletter = new MI(parent);
			// The AData range for each character is taken from the box, so an entity stays whole
			// in its new MI.
			int[] idx = boxToUngroup.getAdataIdx(i);
			newletter.addData(oldAData.substring(idx[0], idx[1]));
			parent.insertChildAt(newletter, beginIndex + i);
		}

		// Put cursor after the new box:
		cursor.setBox(newletter);

		// set the tainting flag
		setTainted(true);

		// do not select group
		parent.clearSelection();
		 
		return true;

	}

	/**
	 * Sets cursor on current template.
	 */
	public void gotoCurrentTemplate() {
		if (templates.size() == 0) return;
		if (currentTemplateIndex < 0) currentTemplateIndex = 0;
		// An index past the end is clamped to the last template, but this call then returns
		// without moving the cursor.
		if (currentTemplateIndex >= templates.size()) {
			currentTemplateIndex = templates.size() - 1;
			return;
		}
		cursor.setBox(templates.elementAt(currentTemplateIndex));
		cursor.tunnel();
		if (cursor.getBox() instanceof Template) {
			cursor.setAtBegin(true);
		}
	}

	/**
	 * Replace current template with given box. The children of an MRow are inserted into the parent.
	 * @param b the box that will replace the current template
	 */
	public void replaceCurrentTemplate(Box b) {
		if (templates.size() == 0) return;
		if (currentTemplateIndex < 0) currentTemplateIndex = 0;
		if (currentTemplateIndex >= templates.size()) currentTemplateIndex = templates.size() - 1;
		Box b1 = templates.elementAt(currentTemplateIndex);
		Box p = b1.getParent();
		int childpos = b1.getBoxID();
		if (p != null) {
			Box cb = p.removeChildAt(childpos);     
			// Only the exact MRow class is unwrapped; subclasses are inserted as they are.
			while (b.getClass().getName().equals("welmefen.schema.MRow") && (b.getNumChildren() == 1)) {
				b = b.getChild(0);
			}
			if (b.getClass().getName().equals("welmefen.schema.MRow")) {
				// discard the MRow and add its children.
				for (int i = 0; i < b.getNumChildren(); i++) {
					cb = b.getChild(i);
					p.insertChildAt(cb, childpos + i);
				}
			} else {
				p.insertChildAt(b, childpos);
			}
			// removeTemplate first makes the removed template current, so afterwards the index
			// refers to the template that followed it, or equals size() if it was last.
			removeTemplate((Template)b1);
		}
	}

	/**
	 * Moves focus to next template (wrapping).
	 */
	public void tabTemplateBoxes() {
		tabTemplateBoxes(false);
	}
	
	/**
	 * Tabs a template box. The search direction (default false) can be reversed for SHIFT-TAB.
	 * @param reverse true if shift-tab, false for regular tab
	 */
	public void tabTemplateBoxes(boolean reverse) {
		// The list is rebuilt in document order whenever a template was added since the last tab.
		// findAllTemplates calls addTemplate, which changes the current index and clears this
		// flag, so the saved template is restored and the flag set only after the rebuild.
		if (!templateReordered) {
			Template curTemp = null;
			if (currentTemplateIndex > -1 && currentTemplateIndex < templates.size()) {
				curTemp = getCurrentTemplate();  // temporarily save the current position
			}
			templates.removeAllElements();
			findAllTemplates(root);
			if (curTemp != null) {
				setCurrentTemplate(curTemp);
			} else if (reverse) {
				// size() for reverse and -1 for forward make the step below land on the last or
				// the first template.
				setCurrentTemplateIndex(templates.size());
			} else {
				setCurrentTemplateIndex(-1);
			}
			templateReordered = true;
		}
		if (templates.size() == 0) {
			if (reverse) {
				cursor.moveEquationHome();
			} else {
				cursor.moveEquationEnd();
			}
			return;
		}
		Box theBox = cursor.getBox();
		Box parentBox = theBox.getParent().getParent();  // grandparent of the cursor box
		
		int temp = -1;
		
		if (!reverse) {
			if (!(theBox instanceof Template)) {

				// When the cursor's grandparent is a fraction, root, script or under/over box, the
				// target is taken relative to the template inside that structure. temp - 1 here
				// and the ++ below select exactly the leftmost one.
				if ((parentBox instanceof MFrac) ||
					(parentBox instanceof MRoot) ||
					(parentBox instanceof MSubsup) ||
					(parentBox instanceof MUnderover)) {
					temp = findLeftmostTemplate(theBox.getParent().getParent());
				}

				if (cursor.isAtEquationEnd() || cursor.isAtEquationHome()) {
					currentTemplateIndex = -1;
				} else {
					if (temp > -1) {
						currentTemplateIndex = temp - 1;
					} else {
						// findNextTemplate returns the last template before the cursor, so the ++
						// below moves to the one after it. In reverse, the + 1 then -- lands on
						// that same template.
						currentTemplateIndex = findNextTemplate(theBox);
					}
				}
			}

			// Past the last template the cursor goes to the equation's end and the index resets to
			// -1, so the next tab starts again from the first template.
			if (currentTemplateIndex >= (templates.size() - 1)) {
				cursor.moveEquationEnd();
				currentTemplateIndex = -1;
				return;
			}
			currentTemplateIndex++; // next template
			
		} else {
			if (!(theBox instanceof Template)) {

				if ((parentBox instanceof MFrac) ||
					(parentBox instanceof MRoot) ||
					(parentBox instanceof MSubsup) ||
					(parentBox instanceof MUnderover)) {
					temp = findRightmostTemplate(theBox.getParent().getParent());
				}
				
				if (cursor.isAtEquationEnd() || cursor.isAtEquationHome()) {
					currentTemplateIndex = templates.size();
				} else {
					if (temp > -1) {
						currentTemplateIndex = temp + 1;
					} else {
						currentTemplateIndex = findNextTemplate(theBox) + 1;
					}
				}
			}
			
			// Before the first template the cursor goes home and the index becomes size(), so the
			// next shift-tab wraps to the last template.
			if (currentTemplateIndex <= 0) {
				cursor.moveEquationHome();
				currentTemplateIndex = templates.size();
				return;
			}
			currentTemplateIndex--; // previous template
		}
		
		cursor.setBox(templates.elementAt(currentTemplateIndex));
		cursor.tunnel();
		if (cursor.getBox() instanceof Template) {
			cursor.setAtBegin(true);
		}
	}

	/**
	 * @return the current template or null.
	 */
	public Template getCurrentTemplate() {
		if (currentTemplateIndex < 0) return null;
		if (currentTemplateIndex >= templates.size()) return null;
		return templates.elementAt(currentTemplateIndex);
	}

	/**
	 * Sets the current template.
	 * @param template the current template
	 */
	public void setCurrentTemplate(Template template) {
		currentTemplateIndex = templates.indexOf(template);
	}

	/**
	 * @return the current index of the template.
	 */
	public int getCurrentTemplateIndex() {
		return currentTemplateIndex;
	}

	/**
	 * Sets the current index of the template.
	 * @param index current index
	 */
	public void setCurrentTemplateIndex(int index) {
		currentTemplateIndex = index;
	}

	/**
	 * Removes the given template.
	 * @param template the template to remove
	 */
	public void removeTemplate(Template template) {
		// The index is taken before removal so it stays on the same slot, which the next template
		// then fills.
		setCurrentTemplate(template);
		templates.removeElement(template);
	}
	
	/**
	 * Checks pb for missing templates and inserts one if needed.
	 * @param pb subbox to check
	 * @return the Template for the subbox
	 */
	public Template insertNecessaryTemplates(Box pb) {
		Template t = null;
		Box b = pb.getParent();
		String cname = b.getClass().getName();
		int minb = getMinNumChildren(cname); 
		// MAction with toggle, or any box whose explicit attribute 46 is "statusline" while
		// attribute 70 is unset, needs at least two children.
		if (("welmefen.schema.MAction".equals(cname))&&("toggle".equals(b.getExplicitAttribute((short) 46)))) {
			minb = 2;
		} else if (("statusline".equals(b.getExplicitAttribute((short) 46))) &&
				(b.getExplicitAttribute((short) 70) == null)) {
			minb = 2;
		}
		// From here on minb is the number of children still missing, not the minimum.
		minb -= b.getNumChildren();
		if ("welmefen.schema.MMultiscripts".equals(cname)) {
			// MMultiscripts always gets one template, whatever its current child count.
			minb = 1;  // force insertion even though the prescript marker might be there.
		}
		if (minb > 0) {
			// this box has a problem
			if (("welmefen.schema.Box".equals(cname)) ||
				("welmefen.schema.MStyle".equals(cname)) ||
				("welmefen.schema.MError".equals(cname)) ||
				("welmefen.schema.MPadded".equals(cname)) ||
				("welmefen.schema.MPhantom".equals(cname)) ||
				("welmefen.schema.MEnclose".equals(cname)) ||
				("welmefen.schema.MFrac".equals(cname)) ||
				("welmefen.schema.MSqrt".equals(cname)) ||
				("welmefen.schema.MRoot".equals(cname)) ||
				("welmefen.schema.MSub".equals(cname)) ||
				("welmefen.schema.MSup".equals(cname)) ||
				("welmefen.schema.MSubsup".equals(cname)) ||
				("welmefen.schema.MMultiscripts".equals(cname)) ||
				("welmefen.schema.MUnder".equals(cname)) ||
				("welmefen.schema.MOver".equals(cname)) ||
				("welmefen.schema.MUnderover".equals(cname)) ||
				("welmefen.schema.MAction".equals(cname))) {
				// each missing child of these boxes becomes an MRow holding a template
				for (int i = 0; i < minb; i++) {
					MRow mr = new MRow(b);
					// Each new MRow goes in at pb's position plus i, so the rows stay in order and
					// pb is pushed right. Only the last template created is returned.
					b.insertChildAt(mr, pb.getBoxID() + i);
					t = new Template(mr);
					mr.addChild(t);
					addTemplate(t);
				}
			} else {
				// otherwise, place a template
				t = new Template(b);
				b.insertChildAt(t, pb.getBoxID());
				addTemplate(t);
			}
		}
		return t;
	}

	/**
	 * @return the number of templates in the current equation
	 */
	public int getNumTemplates() {
		return templates.size();
	}

	/**
	 * Adds a new template to the container.
	 * @param template the template to add
	 */
	public void addTemplate(Template template) {
		templates.addElement(template);
		setCurrentTemplate(template);
		templateReordered = false;
	}

	/**
	 * Removes all current templates.
	 */
	public void removeAllTemplates() {
		templates.removeAllElements();
	}

	/**
	 * Removes all templates in box b.
	 * @param b box to scan
	 */
	public void removeAllTemplates(Box b) {
		if (b == root) {
			templates.removeAllElements();
			return;
		}
		if (b instanceof Template) {
			templates.removeElement(b);
			return;
		}
		for (int i = 0; i < b.getNumChildren(); i++) {
			Box c = b.getChild(i);
			if (c instanceof Template) {
				templates.removeElement(c);
			}
			removeAllTemplates(c);
		}       
	}

	/**
	 * Adds all templates in box b.
	 * @param b box to scan
	 */
	public synchronized void addAllTemplates(Box b) {
		leftmostTemplate = null;
		findAllTemplates(b);
		if (leftmostTemplate != null) {
			setCurrentTemplate(leftmostTemplate);
			gotoCurrentTemplate();
		}
	}

	/**
	 * Scans box b for all templates.
	 * @param b box to scan
	 */ 
	private void findAllTemplates(Box b) {
		// For MMultiscripts, children from getNumPostscripts() on are visited before the earlier
		// ones, so template order follows that arrangement.
		if (b instanceof MMultiscripts) {
			int startpos = ((MMultiscripts) b).getNumPostscripts();
			for (int i = startpos; i < b.getNumChildren(); i++) {
				findAllTemplates(b.getChild(i));
			}
			for (int i = 0; i < startpos; i++) {
				findAllTemplates(b.getChild(i));
			}
		} else {
			for (int i = 0; i < b.getNumChildren(); i++) {
				findAllTemplates(b.getChild(i));
			}
		}
		// Children are visited before the box itself. leftmostTemplate keeps the first template
		// found in that order.
		if (b instanceof Template) {
			addTemplate((Template) b);
			if (leftmostTemplate == null) {
				leftmostTemplate = (Template) b;
			}
		}
	}
	
	/**
	 * Scans the box b for the leftmost template.
	 * @param b box to scan
	 * @return leftmost template index, or -1 if none found.
	 */
	public int findLeftmostTemplate(Box b) {
		int templateIndex = -1;
		for (int i = 0; i < b.getNumChildren(); i++) {
			templateIndex = findLeftmostTemplate(b.getChild(i));
			if (templateIndex > -1) return templateIndex;
		}
		if (b instanceof Template) {
			templateIndex = templates.indexOf(b);
		}
		return templateIndex;
	}
	
	/**
	 * Scans the box b for the rightmost template.
	 * @param b box to scan
	 * @return rightmost template index, or -1 if none found.
	 */
	public int findRightmostTemplate(Box b) {
		int templateIndex = -1;
		for (int i = b.getNumChildren() - 1; i >= 0; i--) {
			templateIndex = findRightmostTemplate(b.getChild(i));
			if (templateIndex > -1) return templateIndex;
		}
		if (b instanceof Template) {
			templateIndex = templates.indexOf(b);
		}
		return templateIndex;
	}
	
	/**
	 * Finds the next template following the given box.
	 * @param box the base box
	 * @return the next template following the box
	 */
	private int findNextTemplate(Box box) {
		// strategy is to look inside the box first, then walk the tree
		// backward and return the rightmost template found in a
		// preceding sibling.
		int temp = -1;
		temp = findRightmostTemplate(box);
		if (temp > -1) return temp;
		// didn't find it in the present box
		Box current = box;
		// The walk climbs until it reaches the root's first child. At each level the preceding
		// siblings are searched from right to left.
		while (current != root.getChild(0)) {
			for (int i = current.getBoxID() - 1; i >= 0; i--) {
				temp = findRightmostTemplate(current.getParent().getChild(i));
				if (temp > -1) return temp;
			}
			current = current.getParent();
		}
		return -1;
	}
	
	/**
	 * Store information for the undo operation.
	 */
	public void storeUndoInfo() {
		// rotate the stack
		for (int i = 1; i >= 0; i--) {
			lastRoot[i+1] = lastRoot[i];
			lastCursor[i+1] = lastCursor[i];
			lastTainted[i+1] = lastTainted[i];
			lastTextMode[i+1] = lastTextMode[i];
			lastAtTop[i+1] = lastAtTop[i];
			lastHaveSelection[i+1] = lastHaveSelection[i];
			lastCursorAtBegin[i+1] = lastCursorAtBegin[i];
			lastInBox[i+1] = lastInBox[i];
			lastLeftmostSelection[i+1] = lastLeftmostSelection[i];
			lastRightmostSelection[i+1] = lastRightmostSelection[i];
			lastTemplates[i+1] = lastTemplates[i];
			lastCurrentTemplateIndex[i+1] = lastCurrentTemplateIndex[i];
		}
		// first update the equation tree
		lastRoot[0] = root.getCopy();
		lastCursor[0] = BoxUtilities.findPeerInTree(root, lastRoot[0], cursor.getBox());
		lastTainted[0] = tainted;
		lastTextMode[0] = text_mode;
		lastAtTop[0] = atTop;
		lastHaveSelection[0] = haveSelection;
		lastCursorAtBegin[0] = cursor.isAtBegin();
		lastInBox[0] = cursor.getPositionInBox();
		if (leftmostSelection != null) lastLeftmostSelection[0] = BoxUtilities.findPeerInTree(root, lastRoot[0], leftmostSelection);
		if (rightmostSelection != null) lastRightmostSelection[0] = BoxUtilities.findPeerInTree(root, lastRoot[0], rightmostSelection);
		lastTemplates[0] = new Vector();
		for (int i = 0; i < templates.size(); i++) {
			Box peerTemplate = BoxUtilities.findPeerInTree(root, lastRoot[0], (Box) templates.elementAt(i));
			if (peerTemplate != null) lastTemplates[0].addElement(peerTemplate);
		}
		lastCurrentTemplateIndex[0] = currentTemplateIndex;
		
		// now notify the input handler
		ih.saveState();
		safeToRestore = true;
	}
	
	/**
	 * Clear saved information.
	 */
	public void clearUndoInfo() {
		lastRoot = new Box[3];
		lastCursor = new Box[3];
		lastLeftmostSelection = new Box[3];
		lastRightmostSelection = new Box[3];
		lastTainted = new boolean[3];
		lastTextMode = new int[3];
		lastTemplates = new Vector[3];
		lastAtTop = new boolean[3];
		lastCurrentTemplateIndex = new int[3];
		lastCursorAtBegin = new boolean[3];
		lastInBox = new int[3];
		lastHaveSelection = new boolean[3];
		safeToRestore = false;
	}

	/**
	 * Reverts to the last saved state.
	 */
	public void undo() {
		if (!safeToRestore) return;
		
		root = lastRoot[0];
		cursor.destroy();
		cursor = new Cursor(lastCursor[0]);
		
		haveSelection = lastHaveSelection[0];
		leftmostSelection = lastLeftmostSelection[0];
		rightmostSelection = lastRightmostSelection[0];

		cursor.setEEquation(this);
		setECursor(cursor);
		
		// restore all of the state variables
		if (!(cursor.getBox() instanceof TextNode) && (cursor.getBox() != null)) {
			cursor.setAtBegin(lastCursorAtBegin[0]);
			cursor.setPositionInBox(lastInBox[0]);
		}
		text_mode = lastTextMode[0];
		templates = lastTemplates[0];
		currentTemplateIndex = lastCurrentTemplateIndex[0];
		tainted = lastTainted[0];
		atTop = lastAtTop[0];
		
		cursor.gotFocus();
		ih.stateChanged();

		// rotate the stack
		for (int i = 0; i < 2; i++) {
			lastRoot[i] = lastRoot[i + 1];
			lastCursor[i] = lastCursor[i + 1];
			lastTainted[i] = lastTainted[i + 1];
			lastTextMode[i] = lastTextMode[i + 1];
			lastAtTop[i] = lastAtTop[i + 1];
			lastHaveSelection[i] = lastHaveSelection[i + 1];
			lastCursorAtBegin[i] = lastCursorAtBegin[i + 1];
			lastInBox[i] = lastInBox[i + 1];
			lastLeftmostSelection[i] = lastLeftmostSelection[i + 1];
			lastRightmostSelection[i] = lastRightmostSelection[i + 1];
			lastTemplates[i] = lastTemplates[i + 1];
			lastCurrentTemplateIndex[i] = lastCurrentTemplateIndex[i + 1];
		}
		lastRoot[2] = null;
		lastCursor[2] = null;
		lastLeftmostSelection[2] = null;
		lastRightmostSelection[2] = null;
		lastTemplates[2] = null;
		
		// Once no saved state remains, further undo calls do nothing and the input handler returns
		// to its original state.
		if (lastRoot[0] == null) {
			safeToRestore = false;
			ih.restoreState(); // go back to the original state
		}
		
	}

	/**
	 * @return true if this equation is at top level, contained by the handler.
	 */
	public boolean isAtTop() {
		return atTop;
	}

	/**
	 * Sets the atTop status.
	 * @param atTop true if this equation is at top level, contained by the handler
	 */
	public void setAtTop(boolean atTop) {
		this.atTop = atTop;
	}

	/**
	 * @return the EEquation current cursor.
	 */
	public Cursor getECursor() {
		return(cursor);
	}

	/**
	 * Sets the EEquation cursor to be the given cursor.
	 * @param cursor the cursor to use
	 */
	public void setECursor(Cursor cursor) {
		this.cursor = cursor;
		post_paint_box = cursor;
	}

	/**
	 * @return the save owner of the cursor position.
	 */
	public Box getCursorOwner() {
		return(cursorOwner);
	}

	/**
	 * Sets the cursor owner to be the given box.
	 * @param cursorOwner the cursor's owner
	 */
	public void setCursorOwner(Box cursorOwner) {
		this.cursorOwner = cursorOwner;
	}

	/**
	 * @return the position of the cursor inside the owner.
	 */
	public int getCursorPosInOwner() {
		return(cursorPos);
	}

	/**
	 * Sets the cursor's position in owner.
	 * @param cursorPos the cursor's position
	 */
	public void setCursorPosInOwner(int cursorPos) {
		this.cursorPos = cursorPos;
	}

	/**
	 * @return true if the cursor is at the beginning of owner.
	 */
	public boolean isCursorAtBegin() {
		return(isCursorAtBegin);
	}

	/**
	 * Sets if the cursor is at begin.
	 * @param isCursorAtBegin true to set cursor at begin
	 */
	public void setCursorAtBegin(boolean isCursorAtBegin) {
		this.isCursorAtBegin = isCursorAtBegin;
	}

	/**
	 * @return the text mode, either INSERT_MODE or OVERWRITE_MODE
	 */
	public int getTextMode() {
		return(text_mode);
	}

	/**
	 * Sets the text mode. Accepts INSERT_MODE and/or OVERWRITE_MODE. Will accept anything else.
	 * @param mode the text mode to set
	 */
	public void setTextMode(int mode) {
		text_mode = mode; // just accept whatever is passed in
	}

	public boolean getAutoItalics() {
		return autoItalics;
	}

	public void setAutoItalics(boolean autoItalics) {
		this.autoItalics = autoItalics;
	}

	public boolean getUpperGreekNormal() {
		return isUpperGreekNormal;
	}

	public void setUpperGreekNormal(boolean isUpperGreekNormal) {
		this.isUpperGreekNormal = isUpperGreekNormal;
	}

	public boolean getAutoFunctions() {
		return autoFunctions;
	}

	public void setAutoFunctions(boolean b) {
		autoFunctions = b;
	}

	/**
	 * Returns the minimum number of children the given box should have.
	 * This method accepts a Box object and determines the classname.  For
	 * improved efficiency if you already have the classname then the
	 * overloaded method that only takes a string should be used.
	 *
	 * @param b the box to look up
	 * @return the minimum number of children allowed
	 */
	public static int getMinNumChildren(Box b) {
		String boxName = b.getClass().getName();
		return getMinNumChildren(boxName);
	}
	
	/**
	 * Returns the minimum number of children the given box class name should have.
	 * @param boxName the box class name to determine if this is revelant
	 * @return the minimum number of chidren allowed
	 */
	public static int getMinNumChildren(String boxName) {
		Object value = null;
		try {
			// Hashtable.get throws on a null key, so a null name is treated as unknown and returns
			// 0.
			value = (Object) minChildren.get(boxName);
		} catch (NullPointerException e) {}
		if (value == null) {
			return 0;
		}
		return ((Integer) value).intValue();
	}
	
	/**
	 * Returns the maximum number of children the given box should have. This method accepts a Box object and determines the classname. For improved efficiency if you already have the classname then the overloaded method that only takes a string should be used.
	 * @param b the box to look up
	 * @return the maximum number of children allowed
	 */
	public static int getMaxNumChildren(Box b) {
		String boxName = b.getClass().getName();
		return getMaxNumChildren(boxName);
	}
	
	/**
	 * Returns the maximum number of children the given box class name should have.
	 * @param boxName the box class name to determine if this is revelant
	 * @return the maximum number of children allowed
	 */
	public static int getMaxNumChildren(String boxName) {
		Object value = null;
		try {
			// Hashtable.get throws on a null key; a null name therefore counts as unlimited.
			value = (Object) maxChildren.get(boxName);
		} catch (NullPointerException e) {}
		if (value == null) {
			// Unknown classes count as unlimited, so the full-row check in insertBox never stops
			// them.
			return Integer.MAX_VALUE;   // big number is big enough
		}
		return ((Integer) value).intValue();
	}
	
	/**
	 * Sets the InputHandler object for the Editor.
	 * @param ih the input handler
	 */
	public void setInputHandler(InputHandler ih) {
		this.ih = ih;
	}
	
	/**
	 * Sets a JPopupMenu for the editor
	 */
	public void setContextMenu(JPopupMenu cm) {
		this.contextMenu = cm;
	}
	
	public void postPaint(Graphics g) {
		if (!haveSelection && post_paint_box != null && !readOnlyMode) {
			post_paint_box.paint(g);
		}
	}
	
	/**
	 * Overridden to draw the marker
	 */
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		Graphics2D g2 = (Graphics2D)g.create();
		// markerPos of -1 disables the marker; it is drawn 2 pixels left of the given x.
		if (markerPos > 0) {
			g2.setColor(Color.blue);
			g2.setFont(UIConstants.RULER_FONT);
			g2.drawLine(markerPos - 2, 0, markerPos - 2, getSize().height - 1);
		}
		
		g2.dispose();
	}
	
	/**
	 * Draw the marker for the Ruler Panel
	 */
	public synchronized void drawMarkerAt(int x) {
		markerPos = x;
		repaint(markerPos - 2, 0, 2, this.getSize().height);
		// The cursor is hidden while a ruler marker is shown, and clearMarkerAt shows it again.
		cursor.lostFocus();
	}
	
	/**
	 * Erase the marker for the Ruler Panel
	 */
	public synchronized void clearMarkerAt(int x) {
		markerPos = -1;
		repaint(x - 2, 0, 2, this.getSize().height);
		cursor.gotFocus();
	}
	
	/**
	 * Overriden to update the character count
	 * @see welmefen.app.Equation#redraw()
	 */
	public void redraw() {
		super.redraw();
		updateCharacterCount();
	}
	
	/**
	 * Frees current equation associations.
	 */
	public void destroy() {
		if (cursor != null) {
			cursor.destroy();
			cursor = null;
		}
		
		if (templates != null) {
			if (!templates.isEmpty()) {
				templates.removeAllElements();
			}
			templates = null;
		}
		
		for (int i = 0; i < 2; i++) {
			if (lastTemplates[i] != null) {
				if (!lastTemplates[i].isEmpty()) {
					lastTemplates[i].removeAllElements();
				}
				lastTemplates[i] = null;
			}
		}
		
		if (post_paint_box != null) {
			post_paint_box.destroy();
			post_paint_box = null;
		}

		super.destroy();
	}
	
	/**
	 * Clears stored PI information for the position of the PI in the editor.
	 */
	public void clearCursorPIInfo() {
		cursorOwner = null;
		cursorPos = -1;
		isCursorAtBegin = false;
	}

	public void setOwnerApplet(Applet owner) {
		ownerApplet = owner;
	}

	/**
	 * Gives focus to the owner applet, if any, and then requests focus for this equation.
	 * @return the result of requestFocusInWindow
	 */
	private boolean renewEquationFocus() {
		// The owner applet is asked for focus before this component requests focus in its window.
		if(ownerApplet != null) ownerApplet.requestFocus();
		return requestFocusInWindow();
	}
	
	/**
	 * Returns a String representation of the selection
	 * @return the selection as formatted MathML
	 */
	public String getSelection() {
		return EquationUtilities.getFormattedMathML(this, 0, 1, false, "", 0, true);
	}

	/**
	 * Set the default cursor color for this equation.
	 * The real cursor color will be more or less contrasted with the default value,
	 * based on the background color of underlying boxes.
	 * @param color the default cursor color
	 */
	public void setDefaultCursorColor(Color color) {
		defaultCursorColor = color;
	}

	public Color getDefaultCursorColor() {
		return defaultCursorColor;
	}

	/**
	 * Builds a cursor/line color that stands out more against the given backgrounds.
	 * If the cursor is disabled then a dark grey cursor is used.
	 * @param background background color
	 * @param grandparentBackground enclosing box background color
	 * @param isEnabled true if the cursor is enabled
	 */
	public Color pickGoodCursorColor(Color background, Color grandparentBackground, boolean isEnabled) {
		if (!isEnabled) return Color.darkGray;
		return BoxUtilities.pickGoodColor(background, grandparentBackground, defaultCursorColor);
	}

	/**
	 * Adds a character count listener to the EEquation. Only supports one listener currently.
	 * @param listener the character count listener
	 */
	public void addCharacterCountListener(EquationCharacterCountListener listener) {
		charCountListener = listener;
	}

	/**
	 * Returns the charCountListener.
	 * @return EquationCharacterCountListener
	 */
	public EquationCharacterCountListener getCharacterCountListener() {
		return charCountListener;
	}

	/**
	 * Set a maximum number of characters in an equation.
	 * @param max maximum number of characters
	 */
	public void setMaximumCharacterCount(int max) {
		maxCharCount = max;
	}

	/**
	 * @return The maximum number of characters allowed, -1 if no max.
	 */
	public int getMaximumCharacterCount() {
		return maxCharCount;
	}
	
	/**
	 * @return The Current number of characters at all levels.
	 */
	public int getCharacterCount() {
		return charCount;
	}

	/**
	 * Calculate the current character count for this equation.
	 */
	private void updateCharacterCount() {
		int currentCharCount = BoxUtilities.getCharacterCount(root);

		// The listener fires only when the count changes. With charCount starting at 0, an empty
		// equation fires nothing.
		if(charCount != currentCharCount) {
			charCount = currentCharCount;
			if (charCountListener != null) charCountListener.characterCountChanged(new EquationCharacterCountEvent(this, charCount));
		}
	}

	/**
	 * Set the drag and drop flag.
	 * Drag and drop is enabled by default.
	 * Disabling this will prevent drag and drop actions
	 * from initiating.
	 * @param enableDND enables drag and drop actions
	 */
	public void setDragAndDropEnabled(boolean enableDND) {
		dndEnabled = enableDND;
	}

	public boolean isDragAndDropEnabled() {
		return dndEnabled;
	}

	/**
	 * By default, the equation is editable.
	 * Passing true to this method will put the equation in
	 * read-only mode.
	 * @param readOnlyMode if true, the equation will be disabled
	 */
	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
		// Read-only mode detaches input listeners and the transfer handler but keeps the focus
		// listener.
		if (readOnlyMode) {
			removeKeyListener(keyListener);
			removeMouseListener(mouseListener);
			removeMouseMotionListener(mouseMotionListener);
			setTransferHandler(null);
			setFocusable(false);
		} else {
			addKeyListener(keyListener);
			addMouseListener(mouseListener);
			addMouseMotionListener(mouseMotionListener);
			setTransferHandler(new EquationTransferHandler());
			setFocusable(true);
		}
	}

	private class MyMouseMotionListener extends MouseMotionAdapter {
		public void mouseDragged(MouseEvent e) {
			// A modifier mask of exactly 4 is InputEvent.BUTTON3_MASK alone.
			if (e.isPopupTrigger() || e.getModifiers() == 4) {
				// ignore popup and right-button drags
				return;
			}

			// Dragging from inside an existing selection starts a copy drag. Otherwise, when
			// cutting is allowed, the drag builds a rubber-band selection.
			if (dndEnabled && haveSelection && clickWithinSelection) {
				JComponent comp = (JComponent)e.getSource();
				TransferHandler th = comp.getTransferHandler();
				th.exportAsDrag(comp, e, TransferHandler.COPY);
			} else if (allow_cut) {
				cutendx = e.getX();
				cutendy = e.getY();
				int an[] = normalVirtualCoords(cutstartx, cutstarty);
				rectleft = an[0];
				recttop = an[1];
				an = normalVirtualCoords(cutendx, cutendy);
				rectright = an[0];
				rectbottom = an[1];
				// The rectangle is normalised so left ≤ right and top ≤ bottom. flip records a
				// right-to-left drag so the cursor goes to the left end.
				boolean flip = false;
				if (rectright < rectleft) {
					int t = rectleft;
					rectleft = rectright;
					rectright = t;
					flip = true;
				}
				if (rectbottom < recttop) {
					int t = rectbottom;
					rectbottom = recttop;
					recttop = t;
				}

				// The selection is cleared before highlight recomputes it, and hilight_change
				// reports whether anything differed.
				hilight_change = false;
				haveSelection = false;
				leftmostSelection = null;
				rightmostSelection = null;
				highlight(root);  // initiate a new selection
				if (hilight_change) {
					// it really is a change -- selection or non-selection -- so repaint the whole mess!
					if(flip==false && rightmostSelection != null) {
						if((rightmostSelection == root) || (rightmostSelection == root.getChild(0))) //If the selected box is the root box, put the cursor after the last selected box in the root box
							cursor.setBox((Box)root.getChild(0).getLastChild());
						else
							cursor.setBox(rightmostSelection);
					}
					else if (flip == true && leftmostSelection != null) {//If the selection is done from right to left, then move cursor to the begin of the leftmost selected box
						if((leftmostSelection == root) || (leftmostSelection == root.getChild(0))) //If the selected box is the root box, put the cursor before the first selected box in the root box
							cursor.setBox((Box)root.getChild(0).getFirstChild()); 
						else
							cursor.setBox(leftmostSelection, 0);
					}

					handler.getEditorPanel().repaintAll();
				}
			}
		}

		public void mouseMoved(MouseEvent e) {
			if(hasFocus==true && ah!=null){
				if (ah.getNumMessages() > 0) {
					ah.handleAction(e);
				}
			}
			handler.getEditorPanel().hideToolbarSubMenus();

			int virtualxy[] = normalVirtualCoords(e.getX(),
					e.getY());
				
			if (cursor != null && cursor.processPhantom( virtualxy[0], virtualxy[1])) {
				handler.getEditorPanel().repaintEquation();
			}

			//Show the status message if the mouse is over a non-MathML element
			if(cursor != null) cursor.warnAboutNonMathMLElement(e.getX(), e.getY());

			// Mouse coordinates are moved into box space by removing the canvas offset and padding
			// before hit-testing text nodes.
			if(root != null) processChildren(root, e.getX() - canvas_xoff - xPadding, e.getY() - canvas_yoff - yPadding);
		}

		private void processChildren(Box box, int x, int y) {
			if(box instanceof TextNode && ((TextNode)box).isMouseOver(x, y)) {
				printWarning((TextNode)box);
			} else if(box.getNumDisplayTextNodes() > 0){
				// Only the first text node under the mouse in a box is reported; its children are
				// then not searched.
				for (int j = 0; j < box.getNumDisplayTextNodes(); j++) {
					TextNode tn = box.getDisplayTextNode(j);
					if(tn.isMouseOver(x, y)){
						printWarning(tn);
						return;
					}
				}
				for (int i = 0; i < box.getNumChildren(); i++) {
					processChildren(box.getChild(i), x, y);
				}
			} else {
				for (int i = 0; i < box.getNumChildren(); i++) {
					processChildren(box.getChild(i), x, y);
				}
			}
		}

		private void printWarning(TextNode tn) {
			if(tn.getParent() != null) {
				handler.showStatus(Messages.getString("Non-MathML element:")
						 + tn.getText());
			}
		}
	}

	private class MyMouseListener extends MouseAdapter {
		public void mousePressed(MouseEvent e) {

			if (e.isPopupTrigger() || e.getModifiers() == 4) {
				// ignore popup and right-button presses
				return;
			}

			renewEquationFocus();
			cutstartx = e.getX();
			cutstarty = e.getY();
			int virtualxy[] = normalVirtualCoords(cutstartx, cutstarty);

			if (haveSelection) {
				// The hit area is the box spanning both selection ends: the leftmost box's left
				// edge to the rightmost box's right edge, the higher top and the lower bottom.
				int absL = leftmostSelection.absleft;
				int absR = rightmostSelection.absleft + rightmostSelection.width;
				int absT = leftmostSelection.abstop < rightmostSelection.abstop ? leftmostSelection.abstop
					: rightmostSelection.abstop;
				int absB = (leftmostSelection.abstop + leftmostSelection.height) > 
				(rightmostSelection.abstop + rightmostSelection.height) ? 
					(leftmostSelection.abstop + leftmostSelection.height) : 
					(rightmostSelection.abstop + rightmostSelection.height);

				if ((virtualxy[0] >= absL) && (virtualxy[0] <= absR)
					&& (virtualxy[1] >= absT)
					&& (virtualxy[1] <= absB)) {
					/* we clicked within a current selection. we may be dragging the 
					 * selection. do nothing for now. */
					clickWithinSelection = true;
				} else {
					/* we are outside the selection. deselect */
					clickWithinSelection = false;
					// A press outside the selection clears it, so the next drag starts a new
					// selection rather than a drag-and-drop.
					root.clearSelection();
				}
			}

			// virtualxy[2] is the row index used with breaks; clicks right of the equation go to
			// the end of that row.
			if (virtualxy[0] > root.getWidth()) { // click to the right of the equation
				// the cursor goes to the end of the clicked row
				if(virtualxy[2] == 0) {
					cursor.moveEquationHome();
					cursor.moveEnd();
				} else if(virtualxy[2] < breaks.size()) {
					// Break points found do something
					try{
						int positionValue_above = Math.abs(breaks.elementAt(virtualxy[2]-1).intValue());
						int positionValue_below = Math.abs(breaks.elementAt(virtualxy[2]).intValue());
						// checking if the click is close to the right side of the selected line or just below it.
						if (positionValue_below == positionValue_above) {
							// it's just below, so move to the selected line
							cursor.setNewlineIndex(virtualxy[2]-1);

						} else {
							cursor.setNewlineIndex(virtualxy[2]-1);
							cursor.moveEnd();
						}

					} catch(Exception exc) {
						cursor.moveEquationEnd();
					}
				} else {
					cursor.moveEquationEnd();
				}
			} else if (virtualxy[0] < 0) {
				if(virtualxy[2] == 0) {
					cursor.moveEquationHome();
				} else if(virtualxy[2] <= breaks.size()) {
					cursor.setNewlineIndex(virtualxy[2]-1);
				};
			} else {
				//Click in the middle of something
				cursor.move(virtualxy[0], virtualxy[1], root);
			}
			handler.getEditorPanel().repaintAll();
		}

		public void mouseClicked(MouseEvent e) {
			if (e.isPopupTrigger() || e.getModifiers() == 4) {
				// popup or right-button click: show the context menu
				if (contextMenu != null) {
					contextMenu.show(EEquation.this,
						e.getX(), 
						e.getY());
				}
			} else {
				if (e.getClickCount() == 2) {// double click
					if (cursor.getMousePressNode() != null) {
						doubleClickedOn(cursor.getMousePressNode());
					}
				}
				if (ah != null)
					ah.handleAction(e);
			}

		}

		private void doubleClickedOn(Box b) {
			EditorPanel ep = handler.getEditorPanel();
			ep.highlight(b);
			ep.repaintEquation();
			ep.updateProperties();
			if (b instanceof MI || b instanceof MN) {
				ep.processCommandID(152);
			} else if (b instanceof MEnclose) {
				ep.processCommandID(164);
			} else if (b instanceof MO) {
				ep.processCommandID(153);
			} else if (b instanceof MAction) {
				ep.processCommandID(156);
			} else if (b instanceof MTable || b instanceof MTr || b instanceof MTd) {
				ep.processCommandID(154);
			} else if (b instanceof MUnderover || b instanceof MFrac ||
				b instanceof MStyle || b instanceof MSubsup || b instanceof MRoot) {
				ep.processCommandID(155);
			} else if (b instanceof MSpace) {
				ep.processCommandID(161);
			} else if (b instanceof TextNode) {
				// do nothing - text nodes don't really have properties
			} else {
				// every other type of box pulls up the dialog in the same way
				ep.processCommandID(162);
			}
		}  
	}

	private class MyKeyListener extends KeyAdapter {
		
		public void keyPressed(KeyEvent ke){
			// ignore duplicate key presses less than 8 ms apart
			if(ke.getWhen() - lastKeyPressTime >  8) {				
				handler.getEditorPanel().processKeyPress(ke.getKeyCode(), ke.getKeyChar(), ke.isShiftDown(), ke.isAltDown(), ke.isControlDown(), ke.isMetaDown());
				lastKeyPressTime = ke.getWhen();

			}
			ke.consume();
		}

		public void keyTyped(KeyEvent ke) {
			handler.getEditorPanel().processKeyType(ke.getKeyChar(), ke.isShiftDown(), ke.isAltDown(), ke.isControlDown(), ke.isMetaDown());
		}
	}

	private class MyFocusListener extends FocusAdapter {
		FocusAdaptor fa;
		public MyFocusListener() {
			// FocusAdaptor is loaded by name only on Java 1.4 or later. If loading fails, fa stays
			// null and traversal keys are not toggled on focus changes.
			if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.4) {
				try {
					fa = (FocusAdaptor)Class.forName("welmefen.app.FocusAdaptor").newInstance();
				} catch (Exception e) {
					// silently ignore failures
				}
			}
		}

		public void focusGained(FocusEvent fe) {
			hasFocus = true;
			if(post_paint_box != null) {
				post_paint_box.gotFocus();
				repaint();
				// Traversal keys are disabled while focused so that Tab reaches the key listener
				// for template navigation.
				if (fa != null) { fa.disableTraversalKeys(); }
			}
		}
		public void focusLost(FocusEvent fe) {
			hasFocus = false;
			if(post_paint_box != null) {
				post_paint_box.lostFocus();
				repaint();
				if (fa != null) { fa.enableTraversalKeys(); }
			}
		}
	}

}
