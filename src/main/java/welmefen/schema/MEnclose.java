package welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;

import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/** MEnclose draws the notations of its notation attribute around its content:
 *  borders, strikes, a radical, a long division or an actuarial sign.
 */
public class MEnclose extends Box {

  /** Notation keywords; keyword i is bit 1 << i of getNotation(). */
  static final String[] NOTATIONS = { "longdiv", "actuarial", "radical", "box", "roundedbox",
    "circle", "left", "right", "top", "bottom", "updiagonalstrike", "downdiagonalstrike",
    "verticalstrike", "horizontalstrike" };

  /**
   * Bitmask from getNotation, refreshed at each size and read by paint.
   */
  int notation = 0;
  // space taken on each side of the content
  int lpad = 0, rpad = 0, tpad = 0, bpad = 0;
  // width of the long division arc or the radical sign
  int signw = 0;
  ExtendedChar sqr = new ExtendedChar('\u221a', -1);

  public MEnclose(Box parent) {
    super(parent);
  }

  public MEnclose() {
    super();
  }

  /** Returns the bitmask of the notation keywords, e.g. "box top" gives 0x108. */
  public int getNotation() {
    int bits = 0;
    // Keywords are split on whitespace; unknown ones add no bit, and a repeated one sets the same
    // bit again.
    StringTokenizer st = new StringTokenizer(getAttributeAsString((short) 76));
    while (st.hasMoreTokens()) {
      String s = st.nextToken();
      for (int i = 0; i < NOTATIONS.length; i++)
        if (NOTATIONS[i].equals(s))
          bits |= 1 << i;
    }
    return bits;
  }

  public void size() {
    super.size(); // size the children as a row
    notation = getNotation();
    // Padding grows with the x-height but is at least 2 pixels: xheight 10 gives 3, xheight 5
    // gives 2.
    int pad = (int) (0.3 * xheight);
    if (pad < 2)
      pad = 2;
    signw = 0;
    // Reset, so a notation removed since the last layout leaves no padding behind.
    lpad = rpad = tpad = bpad = 0;
    // box, roundedbox and circle pad every side
    if ((notation & 0x38) != 0)
      lpad = rpad = tpad = bpad = pad;
    if ((notation & 0x45) != 0) // left, and the gap after a radical or long division sign
      lpad = pad;
    if ((notation & 0x82) != 0) // right, actuarial
      rpad = pad;
    if ((notation & 0x107) != 0) // top, longdiv, actuarial, radical
      tpad = pad;
    if ((notation & 0x200) != 0)
      bpad = pad;
    if ((notation & 0x4) != 0) {
      sqr.setFont(fn, font_prec);
      signw = sqr.getWidth();
    } else if ((notation & 0x1) != 0) {
      // Width of the long division arc: xheight 10 gives 6.
      signw = (int) (0.5 * xheight) + 1;
    }
    // The sign sits left of the gap, so with a radical or long division lpad is pad plus signw.
    lpad += signw;
    if ((notation & 0x20) != 0) {
      // the ellipse must reach past the corners of the content
      lpad += width / 5;
      rpad += width / 5;
      tpad += height / 5;
      bpad += height / 5;
    }
    width += lpad + rpad;
    ascent += tpad;
    descent += bpad;
    // Height is rebuilt from the padded ascent and descent.
    height = ascent + descent;
  }

  public void position() {
    super.position(); // the children as a row on the baseline
    // Every child moves right by lpad, leaving room for the left padding and the sign.
    for (int i = 0; i < children.size(); i++)
      getChild(i).setLeft(getChild(i).getLeft() + lpad);
  }

  public void paint(Graphics g, int x, int y) {
    super.paint(g, x, y); // background and children
    int xl = x + left + getPaintingHOffset() + my_view.offsetx;
    int yt = y + top + getPaintingVOffset() + my_view.offsety;
    int xr = xl + width - 1, yb = yt + height - 1;
    // Half the x-height above the baseline, where the horizontal strike goes.
    int ym = yt + ascent - xheight / 2;
    g.setColor(reverse_video ? bgcolor : fgcolor);
    if ((notation & 0x8) != 0)
      g.drawRect(xl, yt, width - 1, height - 1);
    if ((notation & 0x10) != 0)
      g.drawRoundRect(xl, yt, width - 1, height - 1, 2 * tpad, 2 * tpad);
    if ((notation & 0x20) != 0)
      g.drawOval(xl, yt, width - 1, height - 1);
    if ((notation & 0x40) != 0)
      g.drawLine(xl, yt, xl, yb);
    if ((notation & 0x82) != 0) // right, actuarial
      g.drawLine(xr, yt, xr, yb);
    if ((notation & 0x103) != 0) // top, longdiv, actuarial
      g.drawLine(xl, yt, xr, yt);
    if ((notation & 0x200) != 0)
      g.drawLine(xl, yb, xr, yb);
    if ((notation & 0x400) != 0)
      g.drawLine(xl, yb, xr, yt);
    if ((notation & 0x800) != 0)
      g.drawLine(xl, yt, xr, yb);
    if ((notation & 0x1000) != 0)
      g.drawLine((xl + xr) / 2, yt, (xl + xr) / 2, yb);
    if ((notation & 0x2000) != 0)
      g.drawLine(xl, ym, xr, ym);
    // With both set, the radical wins and no arc is drawn.
    if ((notation & 0x1) != 0 && (notation & 0x4) == 0) // the arc of the long division
      g.drawArc(xl - signw, yt, 2 * signw, height - 1, -90, 180);
    if ((notation & 0x4) != 0) {
      // the sign reaches the rule at the top, as in MRoot
      sqr.setAscent(ascent);
      sqr.setDescent(descent);
      CharRender.paint(g, sqr, xl, yt + height, reverse_video ? bgcolor : fgcolor,
          reverse_video ? fgcolor : bgcolor, my_view.getHandler().getComponent());
      // Set again, so the rule does not depend on the colour CharRender.paint leaves set.
      g.setColor(reverse_video ? bgcolor : fgcolor);
      // The rule starts after the sign, not at xl.
      g.drawLine(xl + signw, yt, xr, yt);
    }
    // The absolute position is recorded after painting, as in MFenced.paint.
    absleft = x + left;
    abstop = y + top;
  }
}
