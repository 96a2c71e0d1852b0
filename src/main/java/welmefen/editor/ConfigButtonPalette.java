package welmefen.editor;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JWindow;

import welmefen.app.EditorPanel;
import welmefen.util.SystemInfo;

/**
 * Utility class used by {@link ConfigToolbar} to manage the toolbar
 * menu popup windows. It also provides some basic drag and drop
 * action to drag from parent menu popup button to a sub menu popup
 * button and drop in sub menu popup with a mouse release.
 *
 * @see ConfigToolbar
 */

public class ConfigButtonPalette implements MouseListener {
  private JWindow window;
  private JPanel contentPane = new JPanel();

  private ConfigCallback callBack = null;
  private Window mainWindow = null;
  private ConfigToolbar parentBar = null;
  private ConfigButton parentButton = null;

  /**
   * numButtons must match buttons.size(). addButton is the only place that raises it.
   */
  Vector<ConfigButton> buttons = new Vector<ConfigButton> ();
  int numButtons = 0;
  private int now_in;
  private int last_in = -1;
  private boolean firstTime = true;
  private boolean isMacOS = false;
  private boolean isRunningInApplet = false;

  private ConfigButton dragEventDestination = null;
  private ConfigButtonPalette dragEventSource = null;


  public ConfigButtonPalette(ConfigCallback callBack,
                             Window mainWindow,
			     ConfigToolbar parentBar,
			     ConfigButton parentButton)
  {
    this.mainWindow = mainWindow;
    this.callBack = callBack;
    this.parentBar = parentBar;
    this.parentButton = parentButton;

    if (SystemInfo.OS_NAME.startsWith("mac")) isMacOS = true;
    if (callBack instanceof EditorPanel &&
	((EditorPanel)callBack).isRunningInApplet())
      isRunningInApplet = true;

    initWindow(contentPane);
  }

  private void initWindow(JPanel contentPane) {
    window = new JWindow (mainWindow);
    contentPane.setBorder(BorderFactory.createRaisedBevelBorder());
    window.setContentPane(contentPane);

    window.addMouseListener(this);

    // the popup window must not take the focus
    window.setFocusableWindowState(false);
  }

  public void setVisible (boolean b) {
    // The first show builds images, then grows the window by its top inset, or by its bottom inset
    // if top is 0. Example: 100x60 with top inset 4 becomes 100x64. MyGridLayout shifts rows down
    // by the top inset, so the extra height keeps the last row visible.
    if (firstTime && b) { // if first time, do some pre-processing
      makeImages();
      Dimension d=window.getSize();
      window.setVisible(true);
      /* enlarge the window by its top or bottom inset height */
      int insetsHeight = 0;
      if (window.getInsets().top > 0)
	insetsHeight += window.getInsets().top;
      else if (window.getInsets().bottom >0)
	insetsHeight += window.getInsets().bottom;

      if (insetsHeight > 0) {
	window.setSize (d.width, d.height+insetsHeight);
	window.validate ();
      }
      firstTime=false;
    } else {
      if (b) {
	window.setVisible(true);
	//open the hiding submenus, bring them all on top
	window.toFront();
      } else {
	// On Mac in an applet, hiding disposes and rebuilds the window around the same contentPane.
	// The buttons survive, and firstTime makes the next show redo images and insets.
	if (isMacOS && isRunningInApplet){
	  /* Dispose and re-create a new window on Mac OS in an applet. */
	  window.dispose();
	  initWindow (contentPane);
	  pack();
	  firstTime=true;
	} else {
	  window.setVisible(false);
	}
      }
    }
  }

  /**
   * Needs at least one button, because sizes come from the first button and all buttons are taken
   * to share its rtWidth/rtHeight. Example: 7 buttons with 3 columns gives 3 rows and a
   * 3*rtWidth+2 by 3*rtHeight+2 window. The +2 is the 1-pixel offset layoutContainer adds on each
   * side.
   */
  public void pack() {
    // setup largest size
    int getNumberColumns =(numButtons<parentButton.getNumberColumns())?
	(numButtons) : parentButton.getNumberColumns();
    contentPane.setLayout(new MyGridLayout(getNumberColumns));
    ConfigButton cb=buttons.elementAt(0);
    int numberRows=numButtons/getNumberColumns;
    if ((numButtons%getNumberColumns)!=0) numberRows++;
    window.setSize(getNumberColumns*cb.rtWidth + 2,
                   numberRows*cb.rtHeight + 2);
    for(int i=0;i<numButtons;i++)
      buttons.elementAt(i).pack();
  }

  public void makeImages() {
    for(int i=0;i<numButtons;i++)
      buttons.elementAt(i).makeImages();
  }

  public ConfigButton addButton(String name)
  {
    numButtons++;
    ConfigButton newButton = new
        ConfigButton(callBack, mainWindow, parentBar, parentButton, name);
    buttons.addElement(newButton);
    contentPane.add(newButton);
    return newButton;
  }

  public ConfigButton getParentButton()
  { return parentButton; }

  public void hideAllSubMenus()
  {
    hideOtherSubMenus(null);
  }

  /**
   * Recursive. Returns true if skipButton is in this palette or a nested one. Submenus of branches
   * that do not hold it are hidden, and skipButton's own submenus are all hidden. A null
   * skipButton hides everything.
   */
  public boolean hideOtherSubMenus(ConfigButton skipButton)
  {
    boolean found = false;
    // by checking all this submenu, if skipButton in hierarchy of this
     // submenu, make sure it's open, else close it.
    for(int i=0; i < numButtons; i++)
    {
      ConfigButton cb = buttons.elementAt(i);
      if (cb != skipButton)
      {
        if (cb.getPalette()!=null)
        {
          boolean result = cb.getPalette().hideOtherSubMenus(skipButton);
          // Non-short-circuit OR. The recursive call has already run by this point.
          found = found | result;
          if (result == false)
            cb.hideSubMenu();
        }
      }
      else
      {
        if (cb.getPalette()!=null)
        {
          cb.getPalette().hideAllSubMenus();
        }
        found = true;
      }
    }

    return found;
  }

  /**
   * location is in this window's coordinates. It is translated in place, so the caller's Point
   * changes.
   */
  public boolean isInExtendedButtonArea(Point location)
  {
    if (window.contains(location))
      return true;

    // otherwise ask the drag destination, in its coordinates
    if (dragEventDestination != null) {
      Point thisLoc = window.getLocationOnScreen();
      Point destLoc = dragEventDestination.getLocationOnScreen();
      location.translate( thisLoc.x - destLoc.x , thisLoc.y - destLoc.y);
      return dragEventDestination.isInExtendedButtonArea(location);
    }
    return false;
  }

  /**
   * If this palette is itself a forwarding target, cb is handed back to the source and both links
   * are cleared, so only the originating palette holds a destination.
   */
  public void setDragEventForwarding (ConfigButton cb) {
    //no action if hover parent button, drag back to from.
    if (cb == getParentButton()) return;

    // Find the real destination
    if (dragEventSource == null) {
      dragEventDestination = cb;
      if (cb.getPalette() != null)
	cb.getPalette().setDragEventSource(this);
    }
    else {
      dragEventSource.setDragEventForwarding(cb);
      dragEventSource = null;
      dragEventDestination = null; // clean up
    }
  }

  public void cancelDragEventForwarding () {
    dragEventDestination = null;
  }

  /* Called when drag events are forwarded to a button of this palette
   * from another palette. */
  public void setDragEventSource (ConfigButtonPalette source) {
    dragEventSource = source;
  }

  /**
   * Coordinates arrive relative to parentButton. With a destination, they are shifted by the
   * screen offset between parentButton and the destination, then passed down.
   */
  public void processDragRelease (MouseEvent evt) {
    if (dragEventDestination != null){
      // change evt coord to dragEventDestination's.
      Point thisLoc = parentButton.getLocationOnScreen();
      Point destLoc = dragEventDestination.getLocationOnScreen();

      int x = thisLoc.x - destLoc.x;
      int y = thisLoc.y - destLoc.y;
      MouseEvent newEvt = new MouseEvent (
	evt.getComponent(), evt.getID(), evt.getWhen(), evt.getModifiers(),
	evt.getX() + x, evt.getY() + y, evt.getClickCount(),
	evt.isPopupTrigger());
      if (dragEventDestination.getPalette() != null)
	dragEventDestination.getPalette().processDragRelease(newEvt);
      else // gen ActionEvt
	dragEventDestination.mouseReleased (newEvt);
      cancelDragEventForwarding ();
    }
    else {
      Point now = new Point (evt.getX(), evt.getY ());
      // Converts to palette coordinates: the palette sits 2 pixels right of and just below
      // parentButton, the same offset mouseExited adds back.
      now.translate (-2, -parentButton.getSize().height);

      // run the command of the button the mouse was released on
      Enumeration e = buttons.elements();
      while ( e.hasMoreElements()) {
	ConfigButton b = (ConfigButton) e.nextElement();
	if (b.contains(now.x - b.getBounds().x,
		       now.y - b.getBounds().y))
	{
	  // Every button containing the point runs its command. Submenus are hidden even if no button
	  // was hit.
	  callBack.processCommandID(b.getCommandID(), b.getEntityLabel());
	  parentBar.setMenuOpenMode(false);
	}
      }
      parentBar.hideAllSubMenus();
    }
  }

  /**
   * Drag coordinates are relative to parentButton. Leaving the parent's extended area cancels the
   * parent palette's forwarding and closes menus down to the grandparent button.
   */
  public void processDragEvent (MouseEvent evt) {
    if (dragEventDestination != null && dragEventDestination.getPalette() !=null){
      // change evt coord to dragEventDestination's.
      Point thisLoc = parentButton.getLocationOnScreen();
      Point destLoc = dragEventDestination.getLocationOnScreen();

      int x = thisLoc.x - destLoc.x;
      int y = thisLoc.y - destLoc.y;
      MouseEvent newEvt = new MouseEvent (
	evt.getComponent(), evt.getID(), evt.getWhen(), evt.getModifiers(),
	evt.getX() + x, evt.getY() + y, evt.getClickCount(),
	evt.isPopupTrigger());
      dragEventDestination.mouseDragged (newEvt);
    }
    else {
      Point mouse = new Point (evt.getX(), evt.getY());
      Point now = new Point (evt.getX(), evt.getY ());
      now.translate (-2, -parentButton.getSize().height);

      Vector siblings = (new Vector());
      boolean noSiblings = false;
      if (parentButton.getParentButton() != null){
	ConfigButtonPalette pPal = 
	  parentButton.getParentButton().getPalette();
	if (pPal == null) ;
	else if (! parentButton.isInExtendedButtonArea(mouse)){
	  pPal.cancelDragEventForwarding ();
	  parentBar.hideOtherSubMenus (parentButton.getParentButton());
	  return;
	}
	else siblings = pPal.buttons;
      }
      else { 
	siblings = parentBar.getToolbarButtons();
	noSiblings = true;
      }
      {
	// Check if in other button's 'Extended Button Area'
	Point myLoc = parentButton.getLocationOnScreen ();
        int x = myLoc.x + evt.getX();
        int y = myLoc.y + evt.getY();
	for (int i = 0 ; i < siblings.size(); i ++ ){
	  ConfigButton b = (ConfigButton) siblings.elementAt (i);
	  if (b == parentButton)
	    continue; // skip self
	  //there maybe other vertical button menus placed on the left of 
	  // show menu toolbar,
	  if (noSiblings && (b.getLocationOnScreen().y 
			     > parentBar.getLocationOnScreen().y)) continue;
 
	  // Test for 'Extend Button Area', if in any, set destination
          Point bLoc = b.getLocationOnScreen();
          Point e = new Point (x - bLoc.x, y - bLoc.y);
          if (b.isInExtendedButtonArea(e)) {
            // Do not forward from destination to self. avoid infinite loop
	    if (b.getPalette() != null){
	      // If b's palette already forwards to our parent button, forwarding back would loop, so
	      // its forwarding is cancelled instead.
	      if (b.getPalette().dragEventDestination != parentButton) 
	        setDragEventForwarding(b);
	      else
		b.getPalette().cancelDragEventForwarding();
	    } 
	    else setDragEventForwarding(b) ;
	    return;
	  }
	}
      }

      // If buttons overlap, the last one containing the point wins.
      now_in = -1; // the button under the mouse, if any
      for (int i = 0; i < numButtons; i++) {
        ConfigButton b = buttons.elementAt(i);
        if (b.contains(now.x - b.getBounds().x,
                       now.y - b.getBounds().y)) {
          now_in = i;
        }
      }

      // Check if the is already entered
      // highlight and label change if there is any in any;
      if (now_in != last_in) {
        for (int i = 0; i < numButtons; i++) {
          ConfigButton b = buttons.elementAt(i);
          if (now_in == i) {
            b.mouseEntered(evt);
            setDragEventForwarding(b);
          }
          if (last_in == i) {
            b.mouseExited(evt);
          }
        }
        last_in = now_in;
      }
    }
  }

  // MouseListener Interfaces: manage the opened menus.
  public void mousePressed(MouseEvent evt) {
    //bring them all on top
    window.toFront();
  }

  public void mouseReleased (MouseEvent evt) {
  }

  public void mouseClicked(MouseEvent evt) { }

  public void mouseEntered(MouseEvent evt)
  {
    parentBar.hideOtherSubMenus(parentButton);
  }

  /** If mouse is not in the bounds of the popup menu, hide our submenus **/
  public void mouseExited(MouseEvent evt)
  {
    Point p = new Point(evt.getX(), evt.getY());
    if (window.contains(p))
      return;

    // Converts palette coordinates to parentButton's, so an exit into the parent button keeps the
    // menus open.
    p.translate(2, parentButton.getSize().height);

    if (parentButton.contains(p))
      return;

    // In menu open mode, exits never hide menus.
    if (!parentBar.getMenuOpenMode())
    {
      if (parentButton == null)
        // top-level
        parentBar.hideOtherSubMenus(null);
      else
      {
        parentButton.clearHighlight();
        parentBar.hideOtherSubMenus(parentButton.getParentButton());
      }
    }
  }

  public void clear()
  {
    Enumeration e = buttons.elements();
    while (e.hasMoreElements())
    {
      ConfigButton b = (ConfigButton) e.nextElement();
      window.remove(b);
    }
    buttons.removeAllElements();
    numButtons = 0;
  }

  public boolean isVisible()
  { return window.isVisible(); }

  public void setLocation(int x, int y)
  { window.setLocation(x, y); }

  public Point getLocationOnScreen()
  { return window.getLocationOnScreen(); }

  public boolean contains(Point p)
  {  return window.contains(p); }

  public int getNumButtons()
  {
  	return buttons.size();
  }

  public ConfigButton getButton(int index)
  {
    return buttons.elementAt(index);
  }


  ////////////////////////////////////////////////////////////////
  //
  // the layout manager for this window

  private class MyGridLayout extends GridLayout {

    private int nc;

    public MyGridLayout(int ncs) {
      // Rows 0 lets the row count follow the button count. Placement is done only by
      // layoutContainer using nc.
      super (0, ncs);
      nc=ncs;
    }

    /**
     * Row-major placement: row i/nc, column i%nc, plus a 1-pixel border and the top inset.
     * Example: nc=3, i=4 gives row 1, column 1.
     */
    public void layoutContainer (Container target) {
      int jx=0, jy=0;
      int o = window.getInsets().top;
      for (int i=0; i<numButtons; i++) {
	ConfigButton cb=buttons.elementAt(i);
	jy = o + (i/nc)*(cb.rtHeight);
	jx = (i - (i/nc)*nc)*cb.rtWidth;
	cb.setLocation(jx + 1, jy + 1);
      }
    }

    public Dimension minimumLayoutSize(Container target) {
      ConfigButton cb=buttons.elementAt(0);
      return new Dimension(cb.rtWidth*nc+2, (numButtons/nc)*cb.rtHeight+2);
    }

    public Dimension preferredLayoutSize(Container target) {
      return minimumLayoutSize(target);
    }
  }

}
