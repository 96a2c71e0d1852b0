package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.util.BoxUtilities;

/**
 * MathML DOM class corresponding to mrow.
 */
public class MRow extends MStyle {

  private int stretch_ascent = 0, stretch_descent = 0;

  public MRow() {
    super();
    type = 68;
    kind = KIND_MROW;
  }

  public MRow (Box par) {
    super(par);
    type = 68;
    kind = KIND_MROW;
  }

  public MRow(Equation e) {
    super(e);
    type = 68;
    kind = KIND_MROW;
  }

  public boolean isEmbellishedOp() {
    embellished_op = BoxUtilities.resolveRowProperties(this)[1];
    return embellished_op;
  }

  /**
   * Draw the children, then a grey frame around the row when syntax
   * information is present.
   */
  public void paint(Graphics g,int ox,int oy) {
    super.paint(g,ox,oy);
    int absx = my_view.offsetx;
    int absy = my_view.offsety;
    // The frame is only drawn around rows with two or more children.
    if (syntax_info != null && getNumChildren() > 1) {
      // Don't bother checking for certain deemed "uninteresting" cases
      if (getNumChildren() == 3
          && getChild(0) instanceof MO
          && "(".equals(getChild(0).udata)
          && getChild(2) instanceof MO
          && ")".equals(getChild(2).udata)) {
        return;
      }
      // check if any breakpoints lie within the rectangle
      if (my_view.breaks.size() > 0) {
        int found = 0;
        for (int i = 0; i < my_view.breaks.size(); i++) {
          int point = my_view.breaks.elementAt(i).intValue();
          // A breakpoint inside the row's horizontal extent suppresses its frame.
          if (absleft < point && absleft + width >= point) {
            found = 1;
            break;
          }
        }
        if (found == 1)
          return;
      }
      // draw grey rectangle
      g.setColor(Color.lightGray.darker());
      // The minus one keeps the rectangle inside the box's width and height.
      g.drawRect(absleft + absx, abstop + absy, width - 1, height - 1);
    }
  }

  /**
   * Position children of symbol horizontally
   * and align their baselines.
   */
  public void position() {
    int currX = 0, currY = 0, numKids = children.size();
    for (int i = 0; i < numKids; i++) {
      Box child = getChild(i);
      child.setLeft(currX);
      // Align baselines: each child's top is placed so its ascent meets the row ascent.
      child.setTop(ascent - child.getAscent() + currY);
      currX += child.getWidth();
    }
  }

  /** Lay down the geometry of items **/
  public void size() {
    addDisplayTextNodeAsChild();

    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);

    setFontDepth(depth);

    int noc = children.size();
    // Stretch extents are gathered from core operators so stretchy children can match their
    // siblings.
    stretch_ascent = 0;
    // -10000 serves as a placeholder below any real descent.
    stretch_descent = (noc > 0) ? -10000 : 0;

    if (noc > 0)
      descent = -10000;
  
    for (int i = 0; i < noc; i++) {
      Box child = getChild(i);

      // A: Recursively size each child.
      child.depth = depth;
      child.layout();

      // B: Determine stretch ascent/descent
      Box coreop = child;
      // Fractions count with their own extent, not that of the operator inside them.
      if (child.isEmbellishedOp() && !(child instanceof MFrac))
        coreop = BoxUtilities.getCoreOperator(child);
      if (stretch_ascent < coreop.getAscent())
        stretch_ascent = coreop.getAscent();
      if (stretch_descent < coreop.getDescent())
        stretch_descent = coreop.getDescent();

      // C: Determine ordinary ascent/descent.
      if (ascent < child.getAscent())
        ascent = child.getAscent();
      if (descent < child.getDescent())
        descent = child.getDescent();

      // D: add child width to our width.
      width += child.getWidth();
    }

    // One extra pixel of descent and width leaves room for the syntax frame drawn in paint().
    if (syntax_info != null) {
      descent++;
      width++;
    }

    height = ascent + descent;
    is_spacelike = BoxUtilities.resolveRowProperties(this)[0];
    // Computed only after all children are sized, since it needs the maximum over the row.
    stretchTo(stretch_ascent, stretch_descent);
    switch (noc) {
    // An empty row is atomic; a single child passes on its italic and atomic flags.
    case 0: atomic = true; break;
    case 1: 
      Box dt = getChild(0);
      italic = dt.isItalic();
      atomic = dt.isAtomic();
      break;
    default: 
      italic = getChild(noc-1).isItalic(); 
      atomic = false;
      break;
    }
  }
}
