/*
 * Lays out and paints a fraction box with two children. Child 0 sits above a filled rule and child
 * 1 below it, or, when bevelled, they sit side by side around a slanted line. size() must run
 * first. It reads the attributes, lays out both children and stores the box size, rule thickness,
 * rule offset (mid), padding and slash width in fields. position() and paint() then use those
 * fields to place the children and draw the rule. size() clears useLinearForm; when that flag is
 * set, position() and paint() hand everything to lb_rewrite instead.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharInfo;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;

public class MFrac extends LineBreakRewriter
{
  /**
   * Distance from the top of the box to the top edge of the rule; set at the end of a non-bevelled
   * size() and read by paint().
   */
  int mid = 0;

  /**
   * x-height at the denominator's depth; the unit for the vertical gaps around the rule.
   */
  int dxheight = 0;

  /**
   * Rule thickness in whole pixels after zoom; size() raises any positive value that truncates to
   * 0 up to 1.
   */
  int linethickness = 1;

  float defaultThickness = 1; // Math/Font Dependent

  /**
   * Horizontal inset on each side of the rule, also used as the margin for left- or right-aligned
   * children.
   */
  int spacing = 0;

  boolean bevelled = false;

  /**
   * Horizontal run of the slash in a bevelled fraction, half the box height, placed between
   * numerator and denominator.
   */
  int bevelledLinewidth = 0;

  String numalign = "center";

  String denomalign = "center";

  public MFrac ()
  {
    super();
    type = 4;
  }

  public MFrac (Box p)
  {
    super(p);
    type = 4;
  }
  public MFrac (Equation v)
  {
    super(v);
    type = 4;
  }

  /**
   * No stretchable glyph
   */
  public boolean stretchTo ( int W, int H ) { return false; }

  /**
   * size all children, get bounding box
   */
  public void size()
  {
    //set linear form switch
    useLinearForm = false;

    Box numerator = getChild(0);
    Box denominator = getChild(1);

    // These are read again on every size() call, so a value given to setBevelled is replaced by
    // the attribute on the next layout.
    bevelled = Boolean.valueOf(getAttributeByKey((short) 86)).booleanValue();
    numalign = getAttributeByKey((short) 84);
    denomalign = getAttributeByKey((short) 85);

    setFontDepth ( this.depth );

    // Turns the zoom percentage into a scale factor, e.g. 150 gives 1.5.
    float zf = (float)0.01 * my_view.getZoomFactor();

    // get the linethickness and set it
    String ltString = getAttributeAsString((short) 24);  // check for the specific attr
    float lt = 1.0f;
    try {
      // An integer thickness is scaled by zoom: "2" at zoom 150 gives 2 * 1 * 1.5 = 3.0.
      lt = (float)Integer.parseInt(ltString) * defaultThickness * zf;
    } catch (NumberFormatException e) {
      if (("thick").equals(ltString)) {
        lt = 2 * defaultThickness * zf;
      } else if ("medium".equals(ltString)) {
        lt = defaultThickness * zf;
      } else if ("thin".equals(ltString)) {
        lt = (defaultThickness * zf)/2;
      } else {
        // A value that is neither an integer nor a keyword is parsed as a float; it is scaled by
        // zoom when it matches the attribute's own string, and by the x-height otherwise.
        String inherited = getAttributeByKey((short) 24);  // inherit from parent
        try {
          if (inherited.equals(ltString)) {  // dimension
            lt = Float.valueOf(inherited).floatValue() * defaultThickness * zf;
          } else {
            lt = Float.valueOf(inherited).floatValue() * getXHeight();
          }
        }catch(NumberFormatException f) {
          // unparsable value: keep the default thickness
        }
      }
    }
    // Truncates the thickness: "thin" at zoom 100 gives 0.5, which becomes 0 here and is then
    // raised to 1.
    linethickness = (int)lt;
    if (lt > 0.001 && linethickness == 0) {
      linethickness = 1;
    }
    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);
    int depth_r;
    // Children go one depth level deeper, unless this is a top-level fraction and key 21 is
    // "true", in which case they keep this depth.
    if (this.depth == 0 && "true".equals(getAttributeByKey((short) 21)))
        depth_r = 0;
    else
        depth_r = 1;
    numerator.depth = this.depth + depth_r;
    denominator.depth = this.depth + depth_r;
    // Key 21 is set to "false" only around the two child layouts and is removed right afterwards.
    attributeEnvironment.setAttribute ( (short) 21, "false" );

    numerator.layout();
    denominator.layout();
    attributeEnvironment.removeAttribute ( (short) 21 );

    int left_d = 0 , right_d = 0;
    int h_num= numerator.getHeight();
    int h_den = denominator.getHeight();
    // Line breaking with unlimited width; the height it adds to each child (g_num, g_den) is later
    // added to the ascent or descent.
    LineBreakManager LBmgr = new LineBreakManager ( numerator, Integer.MAX_VALUE, 0 );
    LBmgr.handleLineBreak(true);
    int g_num = numerator.getHeight() - h_num;
    LBmgr = new LineBreakManager ( denominator, Integer.MAX_VALUE, 0 );
    LBmgr.handleLineBreak(true);
    int g_den = denominator.getHeight() - h_den;

    // add fraction padding for cramped environments

    int ww, w1 = numerator.getWidth(), w2 = denominator.getWidth();
    width = (w1 > w2) ? w1: w2;
    // Pads the wider child by 20%, clamped to between 2 and 10 pixels: width 30 gives 36, width 5
    // gives 7, width 100 gives 110.
    ww = Math.round(width * (float)1.2);

    if(ww-width>10) ww=width+10;
    if(ww-width<2) ww = width +2; // minimum pad
    // At a 12 pt standard size, 0.08 * 12 = 0.96 rounds to 1 pixel of spacing on each side.
    spacing = Math.round(0.08f*my_view.standardPointsize( depth));
    width = ww + 2*spacing;

    int maxwidth = my_view.getDisplayWidth();
    if ( my_view.autoLinebreakEnabled )
    {}

    // Measures the x-height at the denominator's depth, then restores this box's font depth for
    // the minus-sign metrics below.
    setFontDepth(denominator.depth);
    dxheight = xheight;

    setFontDepth(this.depth);

    char minus_c = 0x2212;
    ExtendedChar minus_ec = FontMapper.get (minus_c);
    minus_ec.setFont(fn, font_prec);
    // fc_height is the height above the baseline where the rule is centred; when 0.9 of the minus
    // ascent exceeds 0.9 x-height, half the minus glyph's bounding-box height is used instead.
    double fc_height = .9 * minus_ec.getAscent();
    if(fc_height > .9 * xheight)
    {
      // locate minus sign inside symbol font
      CharInfo ci = FontBroker.getBoundingBox( minus_ec, my_view.getHandler().getComponent());
      fc_height = (ci.ascent - ci.descent)/2;
    }

    if ( bevelled )
    {
      // A bevelled fraction has no rule, so it returns before mid is set and uses the summed
      // widths plus the slash.
      ascent = numerator.getAscent() + (int) (fc_height + 0.15 * dxheight) + g_num;
      descent = denominator.getDescent() + (int)(1.2*dxheight - fc_height) + g_den;
      this.height = ascent + descent;
      bevelledLinewidth = (int) (0.5 * this.height);
      this.width = numerator.getWidth() + denominator.getWidth() + bevelledLinewidth;
      return;
    }

    // Ascent covers the numerator, the axis height, a 0.35 x-height gap and half the rule;
    // linethickness/2 is integer division, so 3 gives 1.
    ascent = numerator.getAscent () + (int)(fc_height + 0.35*dxheight +linethickness/2) + g_num;
    // Raises the ascent when the gap under the numerator is smaller than its descent plus 3
    // pixels.
    if((0.35*dxheight - linethickness/2 ) <  numerator.getDescent() + 3)
      ascent = ascent + (int)((double) numerator.getDescent() - (0.35*dxheight)+(double)(linethickness/2) + 3 );
    descent = denominator.getDescent () + (int)(1.4*dxheight - fc_height) + g_den;

    // Enlarges the descent so that the whole denominator fits below the rule.
    if((denominator.getHeight() > (descent + (int)(fc_height - 0.25 * dxheight -linethickness/2) )))
      descent =  denominator.getHeight() - (int) (fc_height - 0.25 * dxheight -linethickness/2);
    this.height = ascent + descent;
    // Example: ascent 20, fc_height 4.4, thickness 1 (1/2 = 0) gives 20 - (int)4.9 = 16.
    mid = ascent - ( (int) ( fc_height + linethickness/2 + 0.5  ) ); // to round positively
  }

/**
 * set mrow top and left
 */
  public void position()
  {
    Box numerator = getChild(0);
    Box denominator = getChild(1);

    if ( useLinearForm )
    {
       lb_rewrite.setLeft(0);
       lb_rewrite.setTop(0);
    }
    else if ( bevelled )
    {
      // Numerator is top-aligned at the left, and the denominator is bottom-aligned just after the
      // slash.
      numerator.setLeft(0);
      denominator.setLeft( numerator.getWidth() + bevelledLinewidth );
      numerator.setTop( top );
      denominator.setTop(top + height - denominator.getHeight() );
    }
    else
    {
      // Any alignment value other than "left" or "right" centres the child across the full padded
      // width.
      if(numalign.equals("left")) numerator.setLeft(spacing);
      else if(numalign.equals("right")) numerator.setLeft(width - numerator.getWidth() - spacing);
      else numerator.setLeft( ( width - numerator.getWidth() ) / 2  );

      if(denomalign.equals("left")) denominator.setLeft(spacing);
      else if(denomalign.equals("right")) denominator.setLeft( width - denominator.getWidth() - spacing);
      else denominator.setLeft( ( width - denominator.getWidth() ) / 2  );

      numerator.setTop( top );
      denominator.setTop(top + height - denominator.getHeight() );
    }
  }

/**
 * use the absolute coordinates
 */
  //top and left values relative to parent box
   public void paint ( Graphics gc, int xpos, int ypos)
   {
     // Children are painted relative to this box's origin, since their own left and top were set
     // relative to it in position().
     int hoff = getPaintingHOffset();
     int voff = getPaintingVOffset();
     if ( useLinearForm )
     {
         lb_rewrite.paint (gc, xpos + left, ypos + top);
     }
     else if ( bevelled )
     {
        paintBackground( gc, xpos, ypos );
        getChild(0).paint (gc, xpos + left, ypos + top);
        getChild(1).paint (gc, xpos + left, ypos + top);

        // The slash runs from the bottom at the numerator's right edge up to the top one slash
        // width further right.
        int x1 = getChild(0).getWidth();
        int y2 = height;
        int x2 = x1 + bevelledLinewidth;
        int y1 = 0;

        if ( reverse_video )
            gc.setColor ( bgcolor );
        else
            gc.setColor ( fgcolor );

        gc.drawLine(xpos + left + hoff + my_view.offsetx + x1, ypos + top + voff + my_view.offsety + y2, xpos + left + hoff + my_view.offsetx + x2, ypos + top + voff + my_view.offsety + y1);

        // Above 18 pt, a second line one pixel to the right thickens the slash.
        if(my_view.standardPointsize(depth)>18)
            gc.drawLine(xpos + left + hoff + my_view.offsetx + x1+1, ypos + top + voff + my_view.offsety + y2, xpos + left + hoff + my_view.offsetx + x2+1, ypos + top + voff + my_view.offsety + y1);

        gc.setColor ( Color.black );
      }
      else
      {
        paintBackground( gc, xpos, ypos );
        getChild(0).paint (gc, xpos + left, ypos + top);
        getChild(1).paint (gc, xpos + left, ypos + top);

        if ( reverse_video )
            gc.setColor ( bgcolor );
        else
            gc.setColor ( fgcolor );

        // The rule is inset by spacing at both ends and drawn mid pixels below the box top.
        gc.fillRect( xpos + left + hoff + my_view.offsetx + spacing, ypos + top + voff + my_view.offsety + mid, width-2*spacing, linethickness);
        gc.setColor ( Color.black );
      }

     // Records absolute coordinates for later line-break handling.
     absleft = xpos + left;
     abstop = ypos + top;
     //needed for line breaks
  }

  /**
   * Returns true if the box is bevelled (a slashed fraction), false
   * if it be normal, horizontal, fraction.
   *
   * @return a <code>boolean</code> value
   */
  public boolean isBevelled() {
    return bevelled;
  }

  /**
   * Set if the fraction is slashed or not.
   *
   * @param b a <code>boolean</code> value
   */
  public void setBevelled(boolean b) {
    bevelled = b;
  }

  /**
   * Returns whether the numerator is an embellished operator,
   * storing the result in <code>embellished_op</code>.
   *
   * @return Returns the hint <code>embellished_op</code>.
   */
  public boolean isEmbellishedOp() {
    // Updates the cached embellished_op from the numerator when there is one; otherwise the
    // previously stored value is returned.
    Box box = getChild(0);
    if (box != null)
      embellished_op = box.isEmbellishedOp();
    return embellished_op;
  }

}
