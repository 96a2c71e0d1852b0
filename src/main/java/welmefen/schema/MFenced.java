package welmefen.schema;

import java.awt.Graphics;

/** MFenced is displayed as the row its open, close and separators attributes stand for:
 *  open fence, a row of the children with separators between them, close fence.
 */
public class MFenced extends Box {

  /** The display row, rebuilt from a copy of the children at each layout. */
  Box peer;

  public MFenced(Box parent) {
    super(parent);
  }

  public MFenced() {
    super();
  }

  /**
   * Builds the row that replaces b, like Template.makeParen: [MO open, MRow inner, MO close],
   * where inner holds b's children with a separator MO between each two. An empty open or close
   * gives no MO; when there are more gaps than separators the last separator is repeated.
   * b's children move into the new row.
   */
  public static Box createDisplayPeer(Box b) {
    MRow row = new MRow(b.getParent());
    row.setAttributeList(b.getAttributeList());
    // The three attributes read below are dropped from the row, so the fence settings are not
    // passed on to it.
    row.removeAttributeByKey((short) 42);
    row.removeAttributeByKey((short) 43);
    row.removeAttributeByKey((short) 52);
    String open = b.getAttributeAsString((short) 42);
    String close = b.getAttributeAsString((short) 43);
    // Whitespace is ignored: ", ;" gives ",;", and four children then get ",", ";" and ";" between
    // them.
    String seps = b.getAttributeAsString((short) 52).replaceAll("\\s", "");
    MO mo;
    if (open.length() > 0) {
      mo = new MO(row);
      mo.addData(open);
      row.addChild(mo);
    }
    MRow inner = new MRow(row);
    int n = b.getNumChildren();
    for (int i = 0; i < n; i++) {
      if (i > 0 && seps.length() > 0) {
        mo = new MO(inner);
        // Gap i - 1 takes separator i - 1, capped at the last one.
        mo.addData(String.valueOf(seps.charAt(Math.min(i - 1, seps.length() - 1))));
        inner.addChild(mo);
      }
      inner.addChild(b.getChild(i));
    }
    row.addChild(inner);
    if (close.length() > 0) {
      mo = new MO(row);
      mo.addData(close);
      row.addChild(mo);
    }
    return row;
  }

  public void size() {
    // The children stay in place for output and editing; a copy is displayed.
    peer = createDisplayPeer(getCopy());
    // The row was made under the copy's parent, so it is attached to this box here.
    peer.setParent(this);
    peer.depth = depth;
    peer.layout();
    width = peer.getWidth();
    ascent = peer.getAscent();
    descent = peer.getDescent();
    height = peer.getHeight();
  }

  /**
   * The peer is laid out in size, so nothing is placed here.
   */
  public void position() {
  }

  public void paint(Graphics g, int x, int y) {
    peer.paint(g, x + left, y + top);
    absleft = x + left;
    abstop = y + top;
  }
}
