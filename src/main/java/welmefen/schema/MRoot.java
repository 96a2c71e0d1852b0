/*
 * Lays out and draws a radical sign with its radicand and an optional index. size() lays out the
 * radicand (child 0) and the index (child 1), runs each through a line-break pass, and computes
 * the box geometry plus the offsets that position() and paint() read later, so size() must run
 * before them. position() places both children from that geometry. paint() draws the children
 * through the superclass, then the stretched sign and the rule over the radicand. size() always
 * clears useLinearForm, so after it the linear-form branches are skipped unless the flag is set
 * again.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/**
 * MathML DOM class corresponding to mroot.
 *
 * The radical sign is drawn to the left of the radicand with a rule
 * above it; the index, if any, sits above the left part of the sign.
 */
public class MRoot extends LineBreakRewriter {

  /**
   * Room between the sign and the radicand: half the x-height, but any value below 5 becomes 4.
   */
  int pad = 0;
  /**
   * Box ascent before room is made for the index; paint() stretches the sign to it and draws the
   * rule at ascent - rad_ascent below the top.
   */
  int rad_ascent = 0;
  /**
   * x offset of the index; size() sets it or sqr_left so that the index ends at 70% of the sign's
   * width.
   */
  int rad_left = 0;
  int sqr_left = 2;
  ExtendedChar sqr = new ExtendedChar('\u221a', -1);

  public MRoot(Box par) {
    super(par);
    type = 4;
  }

  public MRoot() {
    super();
  }

  public MRoot(Equation e) {
    super(e);
    type = 4;
  }

  /** Returns the radicand. **/
  public Box getRadicand() {
    return getChild(0);
  }

  /** Paint the symbols **/
  public void paint(Graphics g, int ox, int oy) {
    if (useLinearForm)
      lb_rewrite.paint(g, ox + left, oy + top);
    else {
      int xpos = left + ox + getPaintingHOffset() + 
        my_view.offsetx, 
        ypos = top + oy + getPaintingVOffset() + my_view.offsety;
      super.paint(g, ox, oy);
      // The sign spans the box descent and rad_ascent, so it covers the radicand but not the space
      // reserved above it for the index.
      sqr.setDescent(descent);
      sqr.setAscent(rad_ascent);
      if (reverse_video)
        CharRender.paint(g, sqr, xpos + sqr_left, ypos + height, bgcolor, fgcolor, my_view.getHandler().getComponent());
      else
        CharRender.paint(g, sqr, xpos + sqr_left, ypos + height, fgcolor, bgcolor, my_view.getHandler().getComponent());
      if (reverse_video)
        g.setColor(bgcolor);
      else
        g.setColor(fgcolor);
      // Top of the radicand area, e.g. ascent 30 and rad_ascent 22 put the rule 8 pixels below the
      // box top.
      int hypos = ypos + ascent - rad_ascent;
      g.drawLine(xpos + sqr_left + sqr.getWidth(), hypos, xpos + width, hypos);
      // Large signs get a second rule line, which is why size() adds 2 rather than 1 to the ascent
      // for them.
      if (sqr.getSize() > 18) {
        g.drawLine(xpos + sqr_left + sqr.getWidth(), hypos + 1, xpos + width, hypos + 1);
      }
    }
    // Absolute position is recorded in both the linear and the normal form.
    absleft = ox + left;
    abstop = oy + top;
  }

  /** Determine the correct width, ascent, etc. **/
  public void size() {
    Box rad = getChild(0);
    Box ind = getChild(1);

    // A plain Box in the index slot means there is no index
    boolean root = ind.getClass().getName().equals("welmefen.schema.Box");

    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);
  
    rad.depth = depth;
    rad.layout();
    if (!root) {
      // The index is laid out two depth levels deeper than the radicand.
      ind.depth = depth + 2;
      ind.layout();
    }
    setFontDepth(depth);
    sqr.setFont(fn,font_prec);

    int delta1 = 0, delta2 = 0;
    int origRadH = rad.getHeight();
    // With unlimited width, any height the pass adds is split half to ascent and the rest to
    // descent, e.g. a growth of 7 gives ascent +3 and descent +4.
    LineBreakManager mgr = new LineBreakManager(rad,Integer.MAX_VALUE,0);
    mgr.handleLineBreak(true);
    delta1 = rad.getHeight() - origRadH;
    if (!root) {
      int origIndH = ind.getHeight();
      mgr = new LineBreakManager(ind,Integer.MAX_VALUE,0);
      mgr.handleLineBreak(true);
      delta2 = ind.getHeight() - origIndH;
    }
    if (delta1 > 0) {
      rad.ascent += delta1/2;
      rad.descent = rad.height - rad.ascent;
    }

    if (delta2 > 0) {
      ind.ascent += delta2/2;
      ind.descent = ind.height - ind.ascent;
    }

    pad = (int)(0.5 * xheight);
    if (pad < 5)
      pad = 4;
    width = sqr.getWidth() + pad + rad.getWidth();
    // With a sign width of 10 the index may use 7 pixels: an index 12 wide moves the sign to x 5
    // and widens the box by 5, while one 4 wide starts at x 3 and leaves the sign at x 2.
    if (ind.getWidth() > (int)(0.7 * sqr.getWidth())) {
      sqr_left = ind.getWidth() - (int)(0.7*sqr.getWidth());
      rad_left = 0;
      width += sqr_left;
    } else {
      rad_left = (int)(0.7 * sqr.getWidth()) - ind.getWidth();
      sqr_left = 2;
    }
    useLinearForm = false;
    if (my_view.autoLinebreakEnabled) {}
    ascent = (int)(rad.getAscent() + 0.15*xheight);
    if (ascent < sqr.getAscent())
      ascent = sqr.getAscent();
    rad_ascent = ascent;
    // The ascent then grows so that the index plus one x-height of lift fits; position() uses the
    // same lift.
    if (ind.getHeight() + (int)(1.00*xheight) > ascent)
      ascent += (ind.getHeight()+(int)(1.00*xheight)-ascent);
    descent = (int)(rad.getDescent() + 0.2 * xheight);
    if (descent < 0.6*xheight)
      descent = (int)(0.6*xheight);
    if (sqr.getSize() > 18)
      ascent+=2;
    else
      ascent +=1;
    height = ascent + descent - 1;
  }

  /** Position the radicand and the index **/
  public void position() {
    if (useLinearForm) {
      lb_rewrite.setTop(0);
      lb_rewrite.setLeft(0);
      return;
    }
    Box rad = getChild(0);
    Box ind = getChild(1);

    if (!ind.getClass().getName().equals("welmefen.schema.Box")) {
      ind.setTop(ascent - ind.getHeight() - (int)(1.00*xheight));
      ind.setLeft(rad_left);
    }
    rad.setTop(ascent - rad.getAscent());
    // The radicand is right-aligned, leaving pad/5 at the right edge of the box.
    rad.setLeft(width - rad.getWidth() - (pad/5));
  }
}
