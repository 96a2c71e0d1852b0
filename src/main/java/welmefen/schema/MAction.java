/*
 * Maps its action-type attribute to an integer code once, lazily from size(), and then size,
 * position and paint use the shared actionType, active_toggle and toggleError fields in that order
 * on each layout pass. A toggle shows only the child at the zero-based active_toggle, which
 * toggle() advances cyclically and writes back as a one-based selection attribute. In edit mode a
 * toggle stacks its first two children, grays the inactive one and draws a brace on the left. A
 * toggle with no children sets toggleError, after which toggle, position and paint do nothing.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.resources.Messages;
import welmefen.util.AttributeLinkList;

/** An element created for MathML compliance that can either act as a link
  * (<maction actiontype="link">), a
  * status line cue (<maction actiontype="statusline">), or a way to pass through
  * a set number of elements (<maction actiontype="toggle"> - only the selected
  * is rendered).
  *
  * The important rendering element is the one selected as the
  * rendered element in the selection attribute.
  *
  */

public class MAction extends MRow implements ActionConstants, AttributeConstants {

  protected boolean editMode = false;
  AttributeLinkList localList = new AttributeLinkList();

  public String active_text = "";
  /**
   * A value of -1 means the box is not yet initialized, and size() calls init() while it stays -1;
   * codes are 0 link, 1 statusline, 2 toggle, 4 fghilight, 5 bghilight, 6 highlight or mouseover.
   */
  public int actionType = -1, active_toggle = 0;
  private int num_toggle = 0;
  private boolean toggleError=false;

  public MAction(Equation eq) { super(eq); }
  public MAction() {}
  public MAction(Box b) { super(b); }

  public void init() {
    String at = getAttributeByKey((short)46);
    // An unrecognized value leaves actionType at -1, so init runs again on every size call.
    if (at.equals("link")) actionType = 0;
    else if (at.equals("statusline")) actionType = 1;
    else if (at.equals("highlight") || at.equals("mouseover"))
      actionType = 6;
    else if (at.equals("toggle")) actionType = 2;
    else if (at.equals("fghilight")) actionType = 4;
    else if (at.equals("bghilight")) actionType = 5;
    if (active_text.equals(""))
      active_text = getAttributeByKey((short)70);
    if (actionType == 2)
      try {
        // The selection attribute is one-based, so "2" selects index 1; if it is not a number, a
        // message is printed and active_toggle keeps its previous value, initially 0.
        active_toggle = Integer.parseInt(getAttributeByKey((short)63)) - 1;
      }
      catch (NumberFormatException nfe) {
          System.out.println(Messages.getString("You can only specify positive integer for the selection attribute on <maction>"));

      }
  }

  public void setEditMode(boolean t) {
    editMode = t;
    // Leaving edit mode removes the gray marking that size() puts on the first two children.
    if (!editMode) {
      Box b = getChild(0);
      if (b != null) b.attributeEnvironment.removeAttribute((short)80);
      b = getChild(1);
      if (b != null) b.attributeEnvironment.removeAttribute((short)80);
    }
  }
    public boolean getEditMode() { return(editMode); }

  public void pushAttribute(short a, String s) {
    // Both push and pop change this box's own environment, then redraw the view and repaint its
    // component at once.
    attributeEnvironment.setAttribute(a, s);
    my_view.redraw();
    my_view.getHandler().getComponent().repaint();
  }

  public void popAttribute(short a) {
    attributeEnvironment.removeAttribute(a);
    my_view.redraw();
    my_view.getHandler().getComponent().repaint();
 }

  public void toggle() {
    if (toggleError) return;
    num_toggle = getNumChildren();
    // The index wraps cyclically: with 3 children, index 2 becomes 0. The child count is re-read
    // each time.
    active_toggle = (active_toggle + 1) % num_toggle;
    setAttributeByKey((short)63, "" + (active_toggle+1));
    // The first child shows the text from attribute 70, and any other child shows the text from
    // attribute 71.
    if (active_toggle == 0) active_text = getAttributeByKey((short)70);
    else active_text = getAttributeByKey((short)71);
    my_view.setTainted(true);
  }

  public void size() {
    // Colors are resolved before init, so they do not depend on the action type.
    fgcolor = resolveColor((short)4);
    bgcolor = resolveColor((short)17);
    if (actionType == -1) init();
    if (actionType == 1) {
      // A statusline whose second of exactly two children is an MText copies that text into
      // attribute 70.
      if (this.getNumChildren() == 2) {
        Box msg = getChild(1);
        if (msg instanceof MText)
          attributeEnvironment.setAttribute((short)70, msg.getAData());
      }
    } else if (actionType == 2) {
        // A selection past the last child is clamped: selection 5 with 3 children gives index 2.
        num_toggle = getNumChildren();
      if (num_toggle == 0) {
        System.out.println(Messages.getString("The toggle <maction> must have at least one child"));

            toggleError = true;
            return;
      }
      else if (active_toggle + 1 > num_toggle)
          active_toggle = num_toggle - 1;
    }
    // Edit mode assumes at least two children, since children 0 and 1 are accessed directly.
    if (editMode && actionType == 2) {
      if (active_toggle == 0) {
        getChild(0).attributeEnvironment.removeAttribute((short)80);
        getChild(1).attributeEnvironment.setAttribute((short)80, "gray");
      }
      else {
        getChild(1).attributeEnvironment.removeAttribute((short)80);
        getChild(0).attributeEnvironment.setAttribute((short)80, "gray");
      }
      int ew, ph, pw; // half-space
      // Half the standard point size is used both as the vertical gap between the two children and
      // as the left margin that holds the brace.
      ew = my_view.standardPointsize(depth)/2;
      Box aBox;
      aBox = getChild(0);
      aBox.depth = depth; aBox.layout();
      height = aBox.getHeight();
      pw = aBox.getWidth();
      aBox = getChild(1);
      aBox.depth = depth; aBox.layout();
      // Example: child heights 10 and 12 with ew 6 give height 28, ascent (28+6)/2 = 17 and
      // descent 11; width is the wider child plus ew.
      height += aBox.getHeight() + ew;
      ph = aBox.getWidth();
      width = (pw > ph) ? pw : ph;
      width += ew;
      ascent = (height + ew) / 2;
      descent = height - ascent;
    }
    else if (my_view.wizardIsRunning && actionType == 2) {
      // While the wizard runs, every child is measured and the box takes the largest ascent,
      // descent and width, so switching children does not change its size.
      int ph,pd,pw;
      ph=pw=pd=0;
      for (int i=0; i < num_toggle; i++) {
        Box aBox = getChild(i);
        aBox.depth = depth;  aBox.layout();
        if (aBox.getAscent() > ph) ph = aBox.getAscent();
        if (aBox.getDescent() > pd) pd = aBox.getDescent();
        if (aBox.getWidth() > pw) pw = aBox.getWidth();
      }
      width = pw;
      ascent = ph;
      descent = pd;
      height = ph + pd;
    }
    else {
      // In the normal case the box takes the active child's metrics exactly.
      Box aBox = getChild(active_toggle);
      aBox.depth = depth; aBox.layout();
      ascent = aBox.getAscent();
      descent = aBox.getDescent();
      width = aBox.getWidth();
      height = ascent + descent;
      is_spacelike = aBox.is_spacelike; // override the nominal is_spacelike
    }
  }

  public void position() {
    if (toggleError)   return;
    int ew = my_view.standardPointsize(depth) / 2; // half-space
      if (editMode && actionType == 2) {
          Box aBox = getChild(0);
          // Child 0 sits at the top and child 1 at the bottom, both shifted right by ew to leave
          // room for the brace.
          aBox.setLeft(ew);
          aBox.setTop(0);
          aBox = getChild(1);
          aBox.setLeft(ew);
          aBox.setTop(height - aBox.getHeight());
      } else {
          Box aBox = getChild(active_toggle);
          aBox.setLeft(0);
          // Aligns baselines; in the normal case the box ascent equals the child's, so top is 0,
          // while under the wizard the larger shared ascent pushes a smaller child down.
          aBox.setTop(ascent - aBox.getAscent());
      }
  }

  public void paint(Graphics g, int xorig, int yorig) {
    if (toggleError) return;
    paintBackground(g, xorig, yorig);
    if (editMode && actionType == 2) {
      getChild(0).paint(g, xorig+left, yorig+top);
      getChild(1).paint(g, xorig+left, yorig+top);
      // The brace is six segments: a top hook, an upper stem, a left-pointing tip at mid-height, a
      // lower stem and a bottom hook, each gw = pointsize/6 wide.
      int gw = my_view.standardPointsize(depth) / 6; // 2/3 of 1/4-space
      // Coordinates are mapped onto the wrapped display line before drawing.
      int[] loc = convertCoords(xorig+left, yorig+top);
      int lft = loc[0], tp = loc[1];
      if (isReverseVideo())
              g.setColor(bgcolor);
           else
              g.setColor(fgcolor);
      g.drawLine(lft + gw, tp + gw, lft + 2*gw, tp);
      g.drawLine(lft + gw, tp + gw, lft + gw, tp + height/2 - gw);
      g.drawLine(lft, tp + height/2, lft + gw, tp + height/2 - gw);
      g.drawLine(lft, tp + height/2, lft + gw, tp + height/2 + gw);
      g.drawLine(lft + gw, tp + height/2 + gw, lft + gw, tp + height - gw);
      g.drawLine(lft + gw, tp + height - gw, lft + 2*gw, tp + height);
    }
    else
      getChild(active_toggle).paint(g, xorig+left, yorig+top);
    // The absolute position is recorded after painting, for whatever reads absleft and abstop
    // later.
    absleft = xorig + left;
    abstop = yorig + top;
  }

  private int[] convertCoords(int in, int top) {
    int lft = in, tp = top;
    // Break offsets are scanned from the last; the first whose absolute value is at most x selects
    // that line. Example: breaks [100, 250] and x 300 give lft 50 and tp top + 2*(root height +
    // 5).
    for (int i = my_view.breaks.size()-1; i >=0; i--) {
        int j = Math.abs(my_view.breaks.elementAt(i).intValue());
        if (in >= j) {
            lft = in - j;
            tp = top + (i+1)*(my_view.root.getHeight() + 5);
            break;
        }
    }
    int[] ret = new int[2];
    ret[0] = lft;
    ret[1] = tp;
    return ret;
  }

  // text marking enhanced to include editmode
  
    protected String getOtherInfo() {
        String str = super.getOtherInfo();
        str = str + " editmode=" + editMode;
        return str;
    }


  public Box getActiveChild() {
    return getChild(active_toggle);
  }

  public void setStatuslineCue(String cue) {
    // Only statusline actions take a cue; it replaces the text of a second MText child, or else
    // goes into attribute 70.
    if (actionType != 1) return;
    if (getNumChildren() == 2 && getChild(1) instanceof MText)
      getChild(1).replaceData(cue);
    else
      setAttributeByKey((short)70, cue);
  }

    public boolean isEmbellishedOp()
    // a toggle in edit mode or while the wizard runs keeps its stored value;
    // otherwise the value follows the active child
    {
        // For other boxes the stored value is refreshed from the active child before it is
        // returned.
        if (actionType == 2 && (editMode || my_view.wizardIsRunning)) return(embellished_op);
        Box b = getChild(active_toggle);
        if (b != null) embellished_op = b.isEmbellishedOp();
        return(embellished_op);
    }

    public Box getCopy() {
        // The copy's edit mode is set through setEditMode, so a copy outside edit mode also has
        // the gray marking cleared from its first two children.
        MAction b = (MAction)super.getCopy();
        b.setEditMode(editMode);
        return(b);
    }

    public int getActionType() {
        return(actionType);
    }

}
