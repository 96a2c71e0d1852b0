package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.ScrollPane;

/**
 * Wrapper class for Sun's JDK ScrollPane
 */
public class AWTScrollPane implements WebEQScrollPane {
	/**
	 * Until setScrollBarPolicy is called, the pane keeps ScrollPane's default scrollbar policy.
	 */
	ScrollPane pane = new ScrollPane();

	/**
	 * Set scrollbar policy
	 * 
	 * @param policy 1 for always, 2 for as needed, 3 for never
	 */
	public void setScrollBarPolicy(int policy) {
		// Each case builds a new ScrollPane, so call this before add or getScrollPane. Components
		// added earlier stay on the old pane, and a container handed out earlier is no longer the
		// one this class uses. Any value other than 1 to 3 leaves the pane as it is.
		switch (policy) {
		case 1:
			pane = new ScrollPane (ScrollPane.SCROLLBARS_ALWAYS);
			break;
		case 2:
			pane = new ScrollPane (ScrollPane.SCROLLBARS_AS_NEEDED);
			break;
		case 3:
			pane = new ScrollPane (ScrollPane.SCROLLBARS_NEVER);
			break;
		}
	}

	/**
	 * Get the current scroll position of the scrollpane
	 * @return the Point representing the current scroll position
	 */
	public Point getScrollPosition() {
		return pane.getScrollPosition();
	}

	/**
	 * Set the preferred size - empty in the AWT case.
	 *
	 * @param width - width of the preferred size
	 * @param height - height of the preferred size
	 */
	public void setPreferredSize (int width, int height) {
	}

	/**
	 * Get the size of the visible viewport
	 * @return Returns the dimensions of the viewport
	 */
	public Dimension getViewportSize() {
		return pane.getViewportSize();
	}

	/**
	 * Gets horizontal adjustable interface
	 * @return Returns the horizontal adjustable interface
	 */
	public Adjustable getHAdjustable() {
		return pane.getHAdjustable();
	}

	/**
	 * Gets vertical adjustable interface
	 * @return Returns the vertical adjustable interface
	 */
	public Adjustable getVAdjustable() {
		return pane.getVAdjustable();
	}

	/**
	 * Returns insets
	 * @return the insets of the scrollpane
	 */
	public Insets getInsets() {
		return pane.getInsets();
	}

	/**
	 * Performs the component layout
	 */
	public void doLayout() {
		pane.doLayout();
	}

	/**
	 * Performs component repaint
	 */
	public void repaint() {
		pane.repaint();
	}

	/**
	 * Add a component to the scrollpane
	 * @param comp - component to add to the scrollpane
	 */
	public void add (Component comp) {
		pane.add (comp);
	}

	/**
	 * Returns the scrollpane as a Container.
	 */
	public Container getScrollPane() {
		// The returned container changes identity whenever setScrollBarPolicy runs afterwards, so
		// callers should fetch it after setting the policy.
		return pane;
	}
}
