/*
 * Adapts a Swing JScrollPane to the WebEQScrollPane interface: each method forwards to the pane or
 * its viewport, and getScrollPane hands out the pane itself so a caller can place it in a
 * container. The component to scroll is given through add.
 */
package welmefen.editor;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;

import javax.swing.JScrollPane;

/**
 * Wraps a Swing JScrollPane behind the WebEQScrollPane interface.
 */
public class SwingScrollPane implements WebEQScrollPane
{
	JScrollPane pane = new JScrollPane();

	public SwingScrollPane()
	{
	}

	public Point getScrollPosition()
	{
		return pane.getViewport().getViewPosition();
	}

	public Dimension getViewportSize()
	{
		// JViewport.getExtentSize gives the size of the visible area, not of the component
		// inside the viewport.
		return pane.getViewport().getExtentSize();
	}

	public Adjustable getHAdjustable()
	{
		return pane.getHorizontalScrollBar();
	}

	public Adjustable getVAdjustable()
	{
		return pane.getVerticalScrollBar();
	}

	public Insets getInsets()
	{
		return pane.getInsets();
	}

	public void doLayout()
	{
		// Revalidating the viewport makes it re-measure its view, for example after the content's
		// preferred size changed.
		pane.getViewport().revalidate();
	}
    
    public void repaint()
    {
        pane.repaint();
    }

	public void add(Component component)
	{
		// Sets the viewport's view, so a second call replaces the first component instead of
		// adding beside it.
		pane.setViewportView(component);
	}

	public Container getScrollPane()
	{
		return pane;
	}

	public void setScrollBarPolicy(int option)
	{
        // 1 shows both scroll bars always, 2 as needed and 3 never; any other value leaves both
        // policies unchanged.
        switch (option) {
            case 1:
                pane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                pane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                break;
            case 2:
                pane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                pane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                break;
            case 3:
                pane.setHorizontalScrollBarPolicy (JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                pane.setVerticalScrollBarPolicy (JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                break;
        }
	}
	
	public void setPreferredSize(int width, int height)
	{
		pane.setPreferredSize( new Dimension(width, height) );
	}
}
