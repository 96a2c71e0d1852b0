package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;

import welmefen.util.BoxUtilities;

/** MError shows its content as a row inside a frame in the error colour. */
public class MError extends Box {

  int pad = 2;

  public MError(Box parent) {
    super(parent);
  }

  public MError() {
    super();
  }

  public void size() {
    super.size(); // size the children as a row
    // Pad 2 on each side: width and height both grow by 4.
    width += 2 * pad;
    ascent += pad;
    descent += pad;
    height = ascent + descent;
  }

  public void position() {
    super.position(); // the children as a row on the baseline
    for (int i = 0; i < children.size(); i++)
      getChild(i).setLeft(getChild(i).getLeft() + pad);
  }

  public void paint(Graphics g, int x, int y) {
    super.paint(g, x, y); // background and children
    g.setColor(BoxUtilities.pickGoodColor(fgcolor, bgcolor, Color.red));
    // Width and height less one keep the frame inside the box's own pixels.
    g.drawRect(x + left + getPaintingHOffset() + my_view.offsetx,
        y + top + getPaintingVOffset() + my_view.offsety, width - 1, height - 1);
  }
}
