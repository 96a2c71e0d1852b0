/*
 * Sizes its children as a row, lets the width, height and depth attributes replace the size
 * (scaled by em and xheight), and applies a one-letter mode attribute that zeroes dimensions and
 * offsets the children. Without a mode, phantom stays true and children are painted only in edit
 * mode; otherwise they are painted once through the view's own graphics when the view is an
 * EEquation, and the childrenPositionUpdated flag records that. Setting reverse video switches
 * edit mode on or off to match.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;

/** MPhantom keeps the layout of its children but paints them only in edit
 *  mode or when a phantom mode attribute is set.
 */
public class MPhantom extends Box {


  /**
   * currentx and currenty shift every child in position(); the mode letters set them.
   */
  private int currentx = 0;    // used for children layout
  private int currenty = 0;  

  private int em = 0;
  protected boolean phantom = true;
  protected boolean editMode = false;
  /**
   * Once true, the one-time paint in non-edit phantom mode is not repeated.
   */
  protected boolean childrenPositionUpdated = false;
  
  public MPhantom(Box parent) {
      super(parent);
      type=68;
  }

  public MPhantom() {
      super();
      type=68;
  }

  public MPhantom(Equation e) {
      super(e);
      type=68;
  }

  public void size() {
    width=0;
    ascent=0;
    descent=0;
    currentx=0;
    setFontDepth(depth);
    em=FontBroker.getMWidth(fm);
    atomic = false;
    super.size(); // Size children

    // The children decide the is_spacelike property
    is_spacelike = BoxUtilities.resolveRowProperties(this)[0];

    double fw=0;
    double fa=0;
    double fd=0;

    // Unlike MPadded, these values replace the children's size with no sign handling; a width of 2
    // with em 10 gives 20.
    String wstr=getAttributeByKey((short) 14);
    if (!"".equals(wstr)) {
       try {
         fw=Double.valueOf(wstr).doubleValue();
         width=(int)(fw*em);
       } catch (NumberFormatException e) {}
    }

    wstr=getAttributeByKey((short) 15);
    if (!"".equals(wstr)) {
       try {
         fa=Double.valueOf(wstr).doubleValue();
         ascent=(int)(fa*xheight);
       } catch (NumberFormatException e) {}
    }

    if (!"".equals(getAttributeByKey((short) 16))) {
       try {
         fd=Double.valueOf(getAttributeByKey((short) 16)).doubleValue();
         descent=(int)(fd*xheight);
       } catch (NumberFormatException e) {}
    }

    height=ascent+descent;
    String mode = getAttributeByKey((short) 48);
    // Any one-letter mode turns phantom off for good, since nothing shown sets it back to true; an
    // unrecognised letter changes only that.
    if (mode!=null && mode.length()==1) {
        phantom = false;
        currenty = ascent;
        switch(mode.charAt(0)) {
        case 'd': // no height
            descent = height = ascent = 0;
            break;
        case 'r': // no width
            width = 0;
            break;
        case 'u': // no height, children raised by the descent
            // The shift uses the descent before it is zeroed, so children rise by their old depth.
            currenty = -descent;
            descent = height = ascent = 0;
            break;
        case 'l':
            // Children shift left by the former width, so they extend to the left of this box's
            // origin.
            currentx = -width;
            width = 0;
        }
    } else {
        // set background color to light grey
        if (phantom) {
            attributeEnvironment.setAttribute((short) 80,"lightgrey");
        }
    }
  }

  public void position() {
    int left=this.currentx;
    int numchildren=children.size();
    for (int i=0; i<numchildren; i++) {
      Box child=getChild(i);
      child.setLeft(left);
      child.setTop(ascent-child.getAscent()+currenty);
      left+=child.getWidth();
    }
  }

  public void paint(Graphics gc, int x, int y) {
      if (!phantom) { // normal
          super.paint( gc, x, y);
      } else if (editMode) {   // edit mode, children are painted to update positions
          super.paint( gc, x, y);
          childrenPositionUpdated = true;
      } else {               // paint once to update children positions
          // Paints once with the view's graphics, only to give the children their positions, and
          // never repeats until the flag is cleared.
          if (!childrenPositionUpdated && my_view instanceof EEquation) {
              super.paint(my_view.getGraphics(),x, y);
              childrenPositionUpdated = true;
          }
      }

    absleft = x+left;
    abstop = y+top;
  }

  public boolean isEmbellishedOp() {
    embellished_op=BoxUtilities.resolveRowProperties(this)[1];
    return embellished_op;
  }

  public void setEditMode(boolean m) {
      editMode = m;
  }
  public boolean isEditMode() {
      return editMode;
  }

  public void setReverseVideo(boolean b) {
	  // Acts only on a real change, keeping edit mode equal to the reverse-video state.
	  if (reverse_video != b) {
          super.setReverseVideo(b);
          setEditMode(b);
	  }
  }

  public Box getCopy() {
     MPhantom newnode = (MPhantom)super.getCopy();
     // The copy keeps the edit mode so it paints the same way.
     newnode.setEditMode(editMode);
     return newnode;
  }

  public boolean isPhantomMode() {
      return phantom;
  }
}
