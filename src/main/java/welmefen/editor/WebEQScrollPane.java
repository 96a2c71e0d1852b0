package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

/**
 *  A scroll pane used by the WebEQ Editor, so that implementations with or
 *  without Swing can be plugged in.
 */
public interface WebEQScrollPane {
    /**
     * These are the only policy values documented for setScrollBarPolicy. As interface fields they
     * are implicitly public and static.
     */
    final int SCROLLBAR_ALWAYS = 1;
    final int SCROLLBAR_AS_NEEDED = 2;
    final int SCROLLBAR_NEVER = 3;

    /**
     * Returns the scroll position of the scroll pane.
     * @return the current x and y position of the scrollpane
     */
    Point getScrollPosition();

    /**
     * Returns the dimensions of the viewport of the scroll pane.
     * @return the height and width of the viewport
     */
    Dimension getViewportSize();

    /**
     * Returns the horizontal scrollbar.
     * @return the horizontal scrollbar
     */
    Adjustable getHAdjustable();

    /**
     * Returns the vertical scrollbar.
     * @return the vertical scrollbar
     */
    Adjustable getVAdjustable();

    /**
     * Adds the component to the scroll pane.
     * @param comp the component to add to the scroll pane
     */
    void add(Component comp);

    /**
     * These are the border insets of the underlying container. The caller subtracts them from the
     * component size when fitting content to the viewport.
     */
    Insets getInsets();

    /**
     * Lays out the scroll pane.
     */
    void doLayout();

    /**
     * Repaints this component
     */
    void repaint();

    /**
     * Returns the actual scroll pane
     */
    Container getScrollPane();

    /**
     * Sets the scroll bar policy. The policy can be one of
     * SCROLLBAR_ALWAYS, SCROLLBAR_AS_NEEDED or SCROLLBAR_NEVER.
     * @param policy the scroll bar policy
     */
    void setScrollBarPolicy(int policy);

    /**
     * Sets the preferred width and height.
     */
    void setPreferredSize(int x, int y);
}
