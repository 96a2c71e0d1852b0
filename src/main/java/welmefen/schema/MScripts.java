/*
 * Shared sizing and positioning for elements with a base (child 0), a lower script (child 1) and
 * an upper script (child 2). size() caches the three children, lets the subclass set their depths,
 * lays them out, runs each through a line-break pass, derives the base width without operator
 * spacing, then hands off to the subclass's sizeScripts(). The helpers come in pairs that share
 * fields: sizeSubSup() computes the script offsets and shifts that positionSubSup() reads, and
 * sizeUnderOver() computes the width and height that positionUnderOver() reads, so each sizing
 * helper must run before its positioning helper. The static helpers walk through wrapper elements
 * to reach the innermost base.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/**
 * This abstract class is the common base of the script elements,
 * which are similar enough to share some code...
 */
public abstract class MScripts extends LineBreakRewriter {

  /**
   * Cached children, set at the start of size().
   */
  Box base = null, low = null, high = null;
  // Italic correction factor.
  final double itc = 0.13;
  /**
   * Italic flags for the base and each script, set in size() and read by sizeSubSup() for the
   * italic shifts.
   */
  boolean itc_base = false, itc_low = false, itc_high = false;
  /**
   * truebasewidth is the base width without an <mo> base's lspace and rspace; high_ascent and
   * low_descent measure from the baseline to the top of the upper script and to the bottom of the
   * lower script; the xshifts move the scripts left.
   */
  int truebasewidth = 0, 
    lspace = 0, 
    rspace = 0, 
    high_ascent = 0, 
    low_descent = 0, 
    low_xshift = 0, 
    high_xshift = 0;
  boolean move_scripts = false, stretchy = false;

  public MScripts() {
    super();
  }

  public MScripts(Box par) {
    super(par);
  }

  public MScripts(Equation e) {
    super(e);
  }

  /** size the beast. **/
  public void size() {

    setFontDepth(depth);
    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);
    base = getChild(0);
    low = getChild(1);
    high = getChild(2);
    
    setChildDepths();

    base.layout();
    low.layout();
    high.layout();
    Box coreop = BoxUtilities.getCoreOperator(base);
    // Stretchiness and script movement come from the core operator, which is cast to MO; attribute
    // key 21 set to "true" or a base deeper than 0 turns script movement off.
    if (isEmbellishedOp()) {
      if ((coreop != null) && ((MO)coreop).op.stretchy)
        stretchy = true;
      if ((coreop != null) && ((MO)coreop).op.movescripts)
        move_scripts = true;
      if ("true".equals(getAttributeByKey((short) 21)))
        move_scripts = false;
      if (base.depth > 0)
        move_scripts = false;
    }
    itc_base = isBaseItalic(base);
    itc_low = low.isItalic();
    itc_high = high.isItalic();

    int delta1 = 0,
      delta2 = 0,
      delta3 = 0,
      origLowH = low.getHeight(),
      origHighH = high.getHeight(),
      origBaseH = base.getHeight();

    // As in the other line-break passes, any height each child gains is split half to its ascent
    // and the rest to its descent.
    LineBreakManager mgr = new LineBreakManager(low,Integer.MAX_VALUE,0);
    mgr.handleLineBreak(true);
    mgr = new LineBreakManager(high,Integer.MAX_VALUE,0);
    mgr.handleLineBreak(true);
    mgr = new LineBreakManager(base,Integer.MAX_VALUE,0);
    mgr.handleLineBreak(true);

    delta1 = low.getHeight() - origLowH;
    delta2 = high.getHeight() - origHighH;
    delta3 = base.getHeight() - origBaseH;
    if (delta1 > 0) {
      low.ascent = low.ascent + (delta1/2);
      low.descent = low.height - low.ascent;
    }
  
    if (delta2 > 0) {
      high.ascent = high.ascent + (delta2/2);
      high.descent = high.height - high.ascent;
    }
  
    if (delta3 > 0) {
      base.ascent = base.ascent + (delta3/2);
      base.descent = base.height - base.ascent;
    }

    truebasewidth = base.getWidth();
    // An <mo> base does not count its own spacing in the base width
    if (base instanceof MO) {
      lspace = ((MO)base).op.lspace;
      rspace = ((MO)base).op.rspace;
      truebasewidth = truebasewidth - lspace - rspace;
    }
    // An italic base followed by a non-italic subscript gets 0.2 x-height of extra width.
    if ((isBaseItalic(base)) && (low.getWidth() > 0) && (!low.isItalic()))
      truebasewidth += (int)(0.2*xheight);

    sizeScripts();
  }

  /** size the sub or superscript. **/
  public void sizeSubSup() {

    Box low = this.low;
    Box high = this.high;
    double LOWERX = 0, UPPERX = 0;

    // The lower shift comes from attribute key 25, with 0.35 as the floor, so a parse failure
    // leaves 0 and ends at 0.35; e.g. x-height 10 and script descent 3 give low_descent 6.
    if (low.getHeight() != 0) {
      try {
        LOWERX = Double.valueOf(getAttributeByKey((short) 25)).doubleValue();
      } catch (NumberFormatException nfe) { /* use default */ }
      if (LOWERX < 0.35)
        LOWERX = 0.35;
      low_descent = (int)(LOWERX * xheight) + low.getDescent();
      // An <mi> base only pulls the subscript down to base descent + 0.1 x-height when it sits
      // more than 0.2 x-height above that descent; other bases always enforce that minimum.
      if (base instanceof MI) {
        if (low_descent < base.getDescent()-(int)(0.20*xheight))
          low_descent = base.getDescent()+(int)(0.10*xheight);
      } else if (low_descent < base.getDescent()+(int)(0.10*xheight))
        low_descent = base.getDescent()+(int)(0.10*xheight);
      // low.getHeight() - low_descent is how far the subscript rises above the baseline; it is
      // capped at 0.6 x-height with a superscript present and 0.8 without.
      if (high.getHeight() != 0) {
        if (low.getHeight()-low_descent > (int)(0.60*xheight))
          low_descent = low.getHeight()-(int)(0.60*xheight);
      } else if (low.getHeight()-low_descent > (int)(0.80*xheight))
        low_descent = low.getHeight()-(int)(0.80*xheight);
    }
    if (high.getHeight() != 0) {
      try {
        UPPERX = Double.valueOf(getAttributeByKey((short) 26)).doubleValue();
      } catch (NumberFormatException nfe) { /* use default */ }
      // The upper shift floor is 0.55 x-height for scripts at depth 3 or more and 0.8 otherwise;
      // the bottom of the superscript must then clear the baseline by 0.8 x-height with a
      // subscript or 0.25 without.
      double TEST = (high.depth >= 3) ? 0.55 : 0.80;
      UPPERX = (TEST > UPPERX) ? TEST : UPPERX;
      high_ascent = (int)(UPPERX * xheight) + high.getAscent();
      if (high_ascent < base.getAscent()+high.getAscent()-(int)(0.65*xheight))
        high_ascent = base.getAscent()+high.getAscent()-(int)(0.65*xheight);
      if (low.getHeight() != 0) {
        if (high_ascent-high.getHeight() < (int)(0.80*xheight))
          high_ascent = high.getHeight()+(int)(0.80*xheight);
      } else if (high_ascent-high.getHeight() < (int)(0.25*xheight))
        high_ascent = high.getHeight()+(int)(0.25*xheight);
    }

    ascent = (base.getAscent() < high_ascent) ? high_ascent : base.getAscent();
    descent = (base.getDescent() < low_descent) ? low_descent : base.getDescent();
    height = ascent + descent;

    // These are used for positioning the character
    if (low.getWidth() > 0)
      low_xshift = (int)((itc_base ? itc * base.getHeight() : 0)
             + (itc_low ? itc *(low_descent - base.getDescent()) : 0)) - getBaseRSB(base);
    else
      low_xshift = 0;
    int rspace1 = low.getWidth() - low_xshift;
    if (high.getWidth() > 0)
      high_xshift = itc_high ? (int)(itc * (high.getHeight() - (high_ascent - base.getAscent()))) : 0;
    else
      high_xshift = 0;
    int rspace2 = high.getWidth() - high_xshift;
  
    // Script width is the wider of the two scripts after their shifts.
    int scriptwidth = (rspace2 > rspace1) ? rspace2 : rspace1;
  
    width = lspace + truebasewidth + scriptwidth + rspace + 1;
    
    // This runs after the width is fixed, so it does not widen the box; with only a subscript,
    // positionSubSup() right-aligns it rspace from the edge, leaving 2 pixels.
    if ((low.getWidth() > 0) && (high.getWidth() == 0) && (rspace == 0))
      rspace = 2;
  }

  /** Size the underscript or overscript. **/
  public void sizeUnderOver(int extrad, int extraa) {
    // Each script is split into halves skewed by 0.13 of the base descent or ascent, and each side
    // takes the widest; e.g. base 20 and underscript 30 over a base descent of 10 give left 16 and
    // right 14.
    int leftwidth = truebasewidth / 2, 
      rightwidth = truebasewidth - leftwidth;
    if ((int)(((low.getWidth() / 2 ) + (0.13 * base.getDescent())) + 0.5) > leftwidth)
      leftwidth = (int)(((low.getWidth() / 2 ) + (0.13 * base.getDescent())) + 0.5);
    if ((int)(((low.getWidth() / 2 ) - (0.13 * base.getDescent())) + 0.5) > rightwidth)
      rightwidth = (int)(((low.getWidth() / 2 ) - (0.13 * base.getDescent())) + 0.5);
    if ((int)(((high.getWidth() / 2 ) - (0.13 * base.getAscent())) + 0.5) > leftwidth)
      leftwidth = (int)(((high.getWidth() / 2 ) - (0.13 * base.getAscent())) + 0.5);
    if ((int)(((high.getWidth() / 2 ) + (0.13 * base.getAscent())) + 0.5) > rightwidth)
      rightwidth = (int)(((high.getWidth() / 2 ) + (0.13 * base.getAscent())) + 0.5);
    width = leftwidth + rightwidth + lspace + rspace;
    descent = base.getDescent() + low.getHeight() + extrad;
    ascent = base.getAscent() + high.getHeight() + extraa;
    height = ascent + descent;
  }
  
  /** position the underscript or overscript. **/
  public void positionUnderOver() {
    int truewidth = width - lspace - rspace;
    base.setTop(ascent - base.getAscent());
    base.setLeft((truewidth - truebasewidth) / 2);
    low.setTop(height - low.getHeight());
    // The underscript is centred and moved left by the same skew used in sizeUnderOver(); the
    // overscript is moved right.
    low.setLeft((int)(((truewidth - low.getWidth()) / 2) 
      - (0.13 * base.getDescent())) + lspace);
    high.setTop(0);
    high.setLeft((int)(((truewidth - high.getWidth()) / 2) 
      + (0.13 * base.getAscent())) + lspace);
  }
  
  /** position the scripts for msub, msup, mmultiscripts, etc. **/
  public void positionSubSup() {
    int temp1 = 0, temp2 = 0;
    base.setTop(ascent - base.getAscent());
    base.setLeft(0);
    // The subscript's bottom sits low_descent below the baseline.
    low.setTop(ascent + low_descent - low.getHeight());
    temp1 = lspace + truebasewidth - low_xshift;
    // Each script is clamped to end rspace before the right edge; with no superscript the
    // subscript is always right-aligned.
    if (temp1 > width - low.getWidth() - rspace || high.getWidth() == 0)
      temp1 = width - low.getWidth() - rspace;
    low.setLeft(temp1);
    temp2 = lspace + truebasewidth - high_xshift;
    if (temp2 > width - high.getWidth() - rspace)
      temp2 = width - high.getWidth() - rspace;
    high.setLeft(temp2);
  }
  
  /** sets the depth of each child. **/
  abstract void setChildDepths();
  
  /** this prepares the scripts... specified in child class. **/
  abstract void sizeScripts();
  
  public boolean isAtomic() {
    // In the linear form, the rewrite decides whether the element is atomic.
    if (useLinearForm) return lb_rewrite.isAtomic();
    return atomic;
  }

  public Box getBase() { return base; }

  public Box getLow() { return low; }

  public Box getHigh() { return high; }

  public boolean isEmbellishedOp() {
    // The result follows the base and is cached in embellished_op; with no base, the last cached
    // value is returned.
    Box child = getChild(0);
    if (child != null)
      embellished_op = child.isEmbellishedOp();
    return embellished_op;
  }

  static public boolean isBaseItalic(Box box) {
    Box ret = box;
    // Descends through wrappers, taking the active child of an MAction and the first child
    // otherwise.
    while (checkBase(ret)) {
      if (ret instanceof MAction) {
        ret = ret.getChild(((MAction)ret).active_toggle);
      } else {
        ret = ret.getChild(0);
      }
    }
    if (ret instanceof MI || ret instanceof MO || ret instanceof MN)
      return ret.isItalic();
    return false;
  }

  static public int getBaseRSB(Box box) {
    Box ret = box;
    while (checkBase(ret)) {
      if (ret instanceof MAction) {
        ret = ret.getChild(((MAction)ret).active_toggle);
      } else {
        ret = ret.getChild(0);
      }
    }
    // Right side bearing of the last glyph of the innermost base, or 0 when it has no data.
    if (ret.data.length > 0)
      return ret.data[ret.data.length-1].getRSB();
    return 0;
  }

  static private boolean checkBase(Box box) {
    if (box == null) return false;
    // Script and action elements are always descended into; style, padded and phantom elements are
    // descended into only when they have exactly one child.
    if ((box instanceof MScripts) || (box instanceof MMultiscripts) ||
        (box instanceof MAction)) {
      return true;
    }
    if ((box instanceof MStyle) || (box instanceof MPadded) ||
        (box instanceof MPhantom)) {
      return box.getNumChildren() == 1;
    }
    return false;
  }
}
