package welmefen.schema;

import welmefen.app.Equation;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;

/** MPadded is used to change the height, depth, and width of its content.
 *  A leading sign on a size makes it incremental over the child's size
 *  (e.g. +1 becomes childwidth + 1em). The attribute lspace offsets the
 *  MPadded content in the x-axis and is added to the width.
 */
public class MPadded extends Box {

  int em=0;
  boolean phantom = false;
  int lspace_width=0;

  public MPadded(Box parent) {
      super(parent);
      type=68;
  }

  public MPadded() {
      super();
      type=68;
  }

  public MPadded(Equation e) {
      super(e);
      type=68;
  }

  public void size() {
    width=0;
    ascent=0;
    descent=0;
    setFontDepth(depth);
    // Width and lspace are in em; height and depth are in xheight.
    em=FontBroker.getMWidth(fm);
    super.size(); // Size children

    // The children decide the is_spacelike property
    is_spacelike = BoxUtilities.resolveRowProperties(this)[0];

    // Save the frame size,
    int w=width;
    int a=ascent;
    int d=descent;
    double fw=0;
    double fa=0;
    double fd=0;
    double flsp=0;

    // Sign affects the requested values
    char sign='\0';
    // A leading '+' or '-' makes the value an increment, and the parsed number keeps its sign.
    // With child width 20 and em 10, "+1" gives 30, "-1" gives 10 and "1" gives 10.
    String wstr=getAttributeByKey((short) 14);
    String av=getAttributeAsString((short) 14);
    if ((av!=null)&&(av.length()>0)) {
        sign=av.charAt(0);
    }
    // Now take any explicit sizing into account.
    if (!"".equals(wstr)) {
       try {
         fw=Double.valueOf(wstr).doubleValue();
         switch (sign) {
           case '+' :
           case '-' :
             w+=(int)(fw*em);
             break;
           default :
             w=(int)(fw*em);
             break;
         }
       } catch (NumberFormatException e) {}
    }

    wstr=getAttributeByKey((short) 15);
    sign='\0';
    av=getAttributeAsString((short) 15);
    if ((av!=null)&&(av.length()>0)) {
        sign=av.charAt(0);
    }
    if (!"".equals(wstr)) {
       try {
         fa=Double.valueOf(wstr).doubleValue();
         switch (sign) {
           case '+' :
           case '-' :
             a+=(int)(fa*xheight);
             break;

           default :
             a=(int)(fa*xheight);
         }
       } catch (NumberFormatException e) {}
    }

    wstr=getAttributeByKey((short) 16);
    sign='\0';
    av=getAttributeAsString((short) 16);
    if ((av!=null)&&(av.length()>0)) {
        sign=av.charAt(0);
    }
    if (!"".equals(wstr)) {
       try {
         fd=Double.valueOf(getAttributeByKey((short) 16)).doubleValue();
         switch (sign) {
           case '+' :
           case '-' :
             d+=(int)(fd*xheight);
             break;
           default :
             d=(int)(fd*xheight);
     }
      } catch (NumberFormatException e) {}
    }

    // lspace shifts the content and is added to the width
    if (!"".equals(getAttributeByKey((short) 5))) {
       try {
          // lspace also shifts the children right in position().
          lspace_width=(int)((Double.valueOf(getAttributeByKey((short) 5)).doubleValue())*em);
          w+=lspace_width;
       } catch (NumberFormatException e) {}
    }


    // If the width(s) specify changes, and they are negative, and
    // the non-padded frame is positive...
    if ((this.width>0) && (w < 0))
       w = 0;

    if ((this.ascent>0) && (a < 0))
       a = 0;

    if ((this.descent>0) && (d < 0))
       d = 0;

    this.width=w;
    this.ascent=a;
    this.descent=d;
    height=ascent+descent;
  }

  public void position() {
    int left=this.lspace_width;
    int numchildren=children.size();
    for (int i=0; i<numchildren; i++) {
      Box child=getChild(i);
      child.setLeft(left);
      child.setTop(ascent-child.getAscent());
      left+=child.getWidth();
    }
  }

  public boolean isEmbellishedOp() {
    embellished_op=BoxUtilities.resolveRowProperties(this)[1];
    return embellished_op;
  }

}
