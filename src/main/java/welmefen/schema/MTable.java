package welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;
import welmefen.constants.AttributeConstants;
import welmefen.editor.WebEQScrollPane;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;

/**
 * The Table element. A table is laid out as a collection of rows, each of
 * which is given its own index in the table; the row and column dimensions
 * are collected in an ArrayDims object.
 * <p>
 * The main work of the MTable class is to transfer information back and forth
 * between table and rows, as well as cells.
 */
public class MTable extends LineBreakRewriter
    implements ArrayConstants, AttributeConstants {

  private ArrayDims dims = null;
  private int xwidth = 0; // em and ex units
  private int em = 0;
  public int savedCursorLeft = -1;
  public int savedCursorTop = -1;
  private int pageWidth;
  private int leftBorder;
  private boolean withLabel = false;
  private boolean hasAlignGroups = false;

  public MTable(Box p) {
    super(p);
    type = 80;
  }

  public MTable() {
    type = 80;
  }

  public MTable(Equation v) {
    super(v);
    type = 80;
  }

  public void setHasAlignGroups() {
    hasAlignGroups = true;
  }

  /**
   * final version of size()
   */
  public void size() {
    // A fresh ArrayDims is built on every call, so row heights and column widths from an earlier
    // layout never carry into this one.
    dims = new ArrayDims();
    useLinearForm = false;
    MO tempRow = null;
    Box label = null;

    // initialize useLinearForm Vector
    for (int i = 0; i < children.size(); i++) {
      MTr tr = (MTr)this.getChild(i);
      tr.useLinearForm = false;
      int j = 0;
      // A labeled row keeps its label box at child 0, so its cells start at index 1.
      if (tr instanceof MLabeledTr) {
        withLabel = true;
        // If several rows are labeled, the last label seen is the one whose width reserves page
        // room below.
        label = tr.getChild(0);
        j = 1;
      }
      for (int k = j; k < tr.children.size(); k++) {
        MTd element = (MTd)tr.getChild(k);
        element.useLinearForm = false;
      }
    }

    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);
    setFontDepth(depth);

    // initialize xWidth and Mwidth for dims
    xwidth = fm.charWidth('x');
    em = FontBroker.getMWidth(fm);
    dims.setXDims(xwidth, xheight);
    dims.setHasAlignGroups(hasAlignGroups);

    // transfer attributes to dims and cells
    this.setUnparsedAttributes();
    this.storeParsedAttributes();

    // compute dims - row heights, col widths
    int currentRowWidth;
    // Every row has to register its cells in dims under its own index before dims.process() can
    // derive row heights and column widths.
    for (int j = 0; j < children.size(); j++) {
      MTr tr = (MTr)this.getChild(j);
      tr.depth = depth;
      tr.setDims(dims, j);
      tr.layout();
    }
    dims.process();

    // compute the total width of the table.
    // need to get the true page width as it is being handled
    my_view.getDisplayWidth();
    pageWidth = my_view.getPageWidth();

    // Inside a scroll pane, the page width becomes the viewport width less padding and left margin
    // on both sides. For example, 600 - 2*5 - 2*10 = 570.
    if (my_view.getParent() instanceof WebEQScrollPane) {
      pageWidth = ((WebEQScrollPane)my_view.getParent()).
          getViewportSize().width - 2 * my_view.getXPadding()
          - 2 * my_view.leftMargin;
    }
    currentRowWidth = dims.getWidth();
    // The label room is counted on both sides so the table can stay centered. For example, a 300
    // wide table with spacing 10, padding 4 and a 36 wide label needs 300 + 2*(10+4+36) = 400.
    if (label != null) {
      currentRowWidth +=
          (2 * (dims.getMinLabelSpacing()
                + MLabeledTr.labelPadding + label.getWidth()));
    }
    if (pageWidth < currentRowWidth) {
      pageWidth = currentRowWidth;
    }

    // compute width and height for all cells
    boolean dirty = false;
    for (int i = 0; i < children.size(); i++) {
      MTr tr = (MTr)this.getChild(i);
      // special case for labeled rows
      int labelOffset = 0;
      if (tr instanceof MLabeledTr) {
        labelOffset = 1;
      }
      for (int j = labelOffset; j < tr.getNumChildren(); j++) {
        MTd mtd = (MTd)tr.getChild(j);
        // find the innermost box below nested single-child rows
        Box child = null;
        // Only a cell with exactly one child is inspected. Otherwise child stays null, the
        // MUnderover test is false, and the cell is widened.
        if (mtd.getNumChildren() == 1) {
          child = mtd.getChild(0);
          while (child instanceof MRow && child.getNumChildren() == 1) {
            child = child.getChild(0);
          }
        }
        // Non-short-circuit |= makes every cell get stretched even after one has already reported
        // a size change.
        dirty |= mtd.stretchTo(dims.getRowAscent(i), dims.getRowDescent(i));
        // underover boxes keep their own width
        if (!(child instanceof MUnderover)) {
          dirty |= mtd.widthTo(dims.getColWidth(j - labelOffset));
        }
      }
    }
    // There is a single re-measure pass, not a loop until sizes settle. It rebuilds dims from
    // scratch, so attributes are parsed again.
    if (dirty) {
      // recompute dims now that we know how big everything is.
      dims = new ArrayDims();
      dims.setXDims(xwidth, xheight);
      dims.setHasAlignGroups(hasAlignGroups);
      this.setUnparsedAttributes();
      this.storeParsedAttributes();
      for (int j = 0; j < children.size(); j++) {
        MTr tr = (MTr)this.getChild(j);
        tr.setDims(dims, j);
        tr.layout();
      }
      dims.process();
    }

    // transfer dims to MTrs and self
    for (int i = 0; i < children.size(); i++) {
      MTr tr = (MTr)this.getChild(i);
      if (tr instanceof MLabeledTr) {
        // A labeled row runs from the centered table's left edge to the page's right edge. For
        // example, page 400 and table 300 give 400 - 50 = 350, which is the 50 offset plus the 300
        // table.
        tr.width = pageWidth - (pageWidth - dims.getWidth()) / 2;
      }
      else {
        tr.width = dims.getWidth();
      }
      tr.ascent = dims.getRowAscent(i);
      tr.descent = dims.getRowDescent(i);
      tr.height = dims.getRowHeight(i);
    }

    // transfer dims to parent
    this.width = dims.getWidth();
    this.ascent = dims.getAscent();
    this.descent = dims.getDescent();
    this.height = this.ascent + this.descent;
    // A labeled table claims the whole page width so its labels can sit outside the columns.
    if (withLabel) {
      this.width = pageWidth;
    }
  }

  /**
   * Older variant of size().
   */
  public void sizeOld() {
    dims = new ArrayDims();
    useLinearForm = false;
    MO tempRow = null;
    Box label = null;

    // initialize useLinearForm Vector
    for (int i = 0; i < children.size(); i++) {
      MTr tr = (MTr)this.getChild(i);
      tr.useLinearForm = false;
      int j = 0;
      if (tr instanceof MLabeledTr) {
        withLabel = true;
        label = tr.getChild(0);
        j = 1;
      }
      for (int k = j; k < tr.children.size(); k++) {
        MTd element = (MTd)tr.getChild(k);
        element.useLinearForm = false;
      }
    }

    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);
    setFontDepth(depth);

    // initialize xWidth and Mwidth for dims
    xwidth = fm.charWidth('x');
    em = FontBroker.getMWidth(fm);
    dims.setXDims(xwidth, xheight);
    dims.setHasAlignGroups(hasAlignGroups);

    // transfer attributes to dims and cells
    this.setUnparsedAttributes();
    this.storeParsedAttributes();

    // compute dims - row heights, col widths
    int currentRowWidth;
    for (int j = 0; j < children.size(); j++) {
      MTr tr = (MTr)this.getChild(j);
      tr.depth = depth;
      tr.setDims(dims, j);
      tr.layout();
    }
    dims.process();

    // compute the total width of the table.
    my_view.getDisplayWidth();
    pageWidth = my_view.getPageWidth();

    if (my_view.getParent() instanceof WebEQScrollPane) {
      pageWidth = ( (WebEQScrollPane) my_view.getParent()).
          getViewportSize().width - 2 * my_view.getXPadding()
          - 2 * my_view.leftMargin;
    }

    currentRowWidth = dims.getWidth();
    if (label != null) {
      currentRowWidth +=
          (2 * (dims.getMinLabelSpacing()
                + MLabeledTr.labelPadding + label.getWidth()));
    }
    if (pageWidth < currentRowWidth) {
      pageWidth = currentRowWidth;
    }

    if (my_view.autoLinebreakEnabled) {
    }

    // compute width and height for all cells
    boolean dirty = false;

    for (int i = 0; i < children.size(); i++) {
      MTr tr = (MTr)this.getChild(i);
      // special case for labeled rows
      int labelOffset = 0;
      if (tr instanceof MLabeledTr) {
        labelOffset = 1;
      }

      for (int j = labelOffset; j < tr.getNumChildren(); j++) {
        MTd mtd = (MTd)tr.getChild(j);
        // Bitwise | runs both stretchTo and widthTo for every cell, whatever dirty already holds.
        dirty = (dirty | mtd.stretchTo(dims.getRowAscent(i), dims.getRowDescent(i)) |
                 mtd.widthTo(dims.getColWidth(j - labelOffset)));
      }
    }
    if (dirty) {
      // recompute dims now that we know how big everything is.
      dims = new ArrayDims();
      dims.setXDims(xwidth, xheight);
      this.setUnparsedAttributes();
      this.storeParsedAttributes();
      for (int j = 0; j < children.size(); j++) {
        MTr tr = (MTr)this.getChild(j);
        tr.setDims(dims, j);
        tr.layout();
      }
      dims.process();
    }

    // transfer dims to MTrs and self
    for (int i = 0; i < children.size(); i++) {
      MTr tr = (MTr)this.getChild(i);
      if (tr instanceof MLabeledTr) {
        tr.width = pageWidth - (pageWidth - dims.getWidth()) / 2;
      }
      else {
        tr.width = dims.getWidth();
      }
      tr.ascent = dims.getRowAscent(i);
      tr.descent = dims.getRowDescent(i);
      tr.height = dims.getRowHeight(i);
    }

    // transfer dims to parent
    this.width = dims.getWidth();
    this.ascent = dims.getAscent();
    this.descent = dims.getDescent();
    this.height = this.ascent + this.descent;

    if (withLabel) {
      this.width = pageWidth;
    }
  }

  /**
   * Rows are stacked downward, each advanced by its height plus the separator after it.
   */
  public void position() {
    if (useLinearForm) {
      lb_rewrite.setTop(0);
      lb_rewrite.setLeft(0);
      lb_rewrite.position();
    }
    else {
      int x = 0;
      // The first row starts below the top frame spacing.
      int start_y = dims.getFrameHeight();
      if (withLabel) {
        // Centers a labeled table on the page. For example, (400 - 300) / 2 = 50. The value is
        // kept in leftBorder so drawSeps can follow the shift.
        x = (pageWidth - dims.getWidth()) / 2;
      }
      leftBorder = x;
      for (int i = 0; i < children.size(); i++) {
        Box b = getChild(i);
        b.setLeft(x);
        b.setTop(start_y);
        b.position();
        start_y += dims.getRowHeight(i) + dims.getRowSepHeight(i);
      }
    }
  }

  /**
   * No line breaking is done here.
   */
  public void paint(Graphics g, int left, int top) {
    if (useLinearForm) {
      lb_rewrite.paint(g, left + this.left, top + this.top);
    }
    else {
      super.paint(g, left, top);
      if (reverse_video) {
        g.setColor(bgcolor);
      }
      else {
        g.setColor(fgcolor);
      }
      // need to paint separation lines of borders
      dims.drawSeps(g, left + this.left + my_view.offsetx + leftBorder,
                    top + this.top + my_view.offsety);
    }
    // These absolute positions are recorded on every paint; highlightRegion reads them to find the
    // selection extremes.
    absleft = left + this.left;
    abstop = top + this.top;
  }

  /**
   * set rowalign and framespacing to this.dims
   */
  private void setUnparsedAttributes() {
    // The value may be "keyword rownum". For example, "center 2" gives value "center" and rownum
    // 2. A leading space (t == 0) is not treated as a separator.
    String value = getAttributeByKey((short) 29);
    // if the value is any of the standard switch values, then we're
    // OK. Otherwise, we have a row number.
    int rownum = 0;
    int t = value.indexOf(" ");
    if (t > 0) {
      try {
        rownum = Integer.parseInt(value.substring(t + 1).trim());
        value = value.substring(0, t);
      } catch (NumberFormatException exc) {
        // If it's not a number, keep the value from the space on.
        value = value.substring(t);
      }
    }
    dims.setMatrixAlign(ArrayDims.rowValueToType(value, 13), rownum);

    value = getAttributeByKey((short) 36);

    dims.setFrame(ArrayDims.sepValueToType(value, 6));
    // Frame spacing is only read when a frame is drawn.
    if (!value.equals("none")) {
      value = getAttributeByKey((short) 37);
      StringTokenizer tokenizer = new StringTokenizer(value.toLowerCase());
      try {
        float x, y;
        // The first token is scaled by em and the second by xwidth. With no tokens, the defaults
        // 0.4 and 0.5 give (int)(0.4*12) = 4 and (int)(0.5*6) = 3 when em = 12 and xwidth = 6.
        if (tokenizer.hasMoreTokens()) {
          y = Float.valueOf(processUnits(tokenizer.nextToken(), (short) 0, (short) 37)).floatValue();
          if (tokenizer.hasMoreTokens()) {
            x = Float.valueOf(processUnits(tokenizer.nextToken(), (short) 1, (short) 37)).floatValue();
          }
          else {
            x = 0.5f;
          }
        }
        else {
          y = 0.4f;
          x = 0.5f;
        }
        // On a parse failure the spacing is not set here, so dims keeps whatever value it already
        // had.
        dims.setFrameSpacing((int)(y * em), (int)(x * xwidth));
      } catch (NumberFormatException exc) {
        // leave them as they were.
      }
    }
    // Check to see if we need equal-height rows or not.
    if (getAttributeByKey((short) 38).equals("false")) {
      dims.setEqualRows(false);
    }
    // Check to see if we need equal-width columns or not.
    if (getAttributeByKey((short) 39).equals("false")) {
      dims.setEqualCols(false);
    }
    // Only an explicitly set width counts. "auto", or a value that cannot be parsed, leaves the
    // table width unset. Otherwise the value is taken in em, so "10" with em 12 gives 120.
    String width = getExplicitAttribute((short) 14);
    value = null;
    if (width != null && width.length() > 0) {
      value = processUnits(width.trim(), (short) 0, (short) 14);
    }
    if (value != null && !value.equals("auto")) {
      try {
        int val = (int)(em * (Float.valueOf(value).floatValue()));
        dims.setTableWidth(val);
      } catch (NumberFormatException e) {}
    }
    // Any value other than these three falls through to the default label side.
    value = getAttributeByKey((short) 77);
    if (value.equals("left")) {
      dims.setLabelSide(1);
    }
    else if (value.equals("leftoverlap")) {
      dims.setLabelSide(15);
    }
    else if (value.equals("rightoverlap")) {
      dims.setLabelSide(16);
    }
    else {
      dims.setLabelSide(3);
    }
    value = getAttributeByKey((short) 78);
    // A NumberFormatException here is not caught and leaves size().
    float number = Float.valueOf(value).floatValue();
    dims.setMinLabelSpacing((int)(number * em));
  }

  /**
   * helper method to parse table attribute
   */
  private Vector parseStringTableAttribute(short type) {
    String s = this.getAttributeAsString(type);
    StringTokenizer tokenizer = new StringTokenizer(s.toLowerCase());
    // The capacity is only a guess of one entry per four characters; the Vector grows as needed.
    Vector v = new Vector(s.length() / 4);
    while (tokenizer.hasMoreTokens()) {
      v.addElement(tokenizer.nextToken());
    }
    return v;
  }

  /**
   * helper method to parse table attribute
   */
  private Vector parseFloatTableAttribute(short type, int em) {
    String s = this.getAttributeByKey(type);
    StringTokenizer tokenizer = new StringTokenizer(s.toLowerCase());
    Vector v = new Vector(s.length() / 4);
    while (tokenizer.hasMoreTokens()) {
      String o = tokenizer.nextToken();
      v.addElement(new Float(Float.valueOf(o).floatValue() * em));
    }
    return v;
  }

  /**
   * helper method to parse list table attributes
   */
  private Vector parseListTableAttribute(short type) {
    String value = getAttributeAsString(type);
    // Splits on braces only. For example, "{left right} {center}" yields "left right" and
    // "center", and blank pieces between braces are dropped.
    StringTokenizer tokenizer = new StringTokenizer(value.toLowerCase(), "{}");
    Vector v = new Vector(value.length() / 4);
    while (tokenizer.hasMoreTokens()) {
      String s = tokenizer.nextToken().trim();
      if (s.length() > 0) {
        v.addElement(s);
      }
    }
    return v;
  }

  /**
   * parse the string attributes, which can vary from row to row or
   * col to col, and store them in a vector, so we can treat them all
   * the same at layout time
   */
  private void storeParsedAttributes() {
    dims.RowAlignValues = parseStringTableAttribute((short) 30);
    dims.ColAlignValues = parseStringTableAttribute((short) 31);
    // Row spacing is scaled in ex units and column spacing in em units.
    dims.RowSpacingValues = parseFloatTableAttribute((short) 32, xwidth);
    dims.ColSpacingValues = parseFloatTableAttribute((short) 33, em);
    dims.RowLinesValues = parseStringTableAttribute((short) 34);
    dims.ColLinesValues = parseStringTableAttribute((short) 35);
    dims.GroupAlignValues = parseListTableAttribute((short) 61);
    dims.AlignScopeValues = parseStringTableAttribute((short) 62);
  }

  /**
   * Rewrite the table structure into a single row of the form
   * [row, row, ..., row] that can be laid out linearly.
   */
  private MRow rewriteTable() {
    MRow parentRow = new MRow(this.getParent());
    MO leftBracketLn = new MO(parentRow);
    leftBracketLn.addData("[");
    parentRow.addChild(leftBracketLn);
    for (int i = 0; i < children.size() - 1; i++) {
      MTr child = (MTr)getChild(i);
      parentRow.addChild(child);
      child.setParent(this);
      child.rewrite();
      MO comma = new MO(parentRow);
      comma.addData(",");
      parentRow.addChild(comma);
    }
    MTr lastchild = (MTr)getChild(children.size() - 1);
    parentRow.addChild(lastchild);
    lastchild.setParent(this);
    lastchild.rewrite();
    MO rightBracketLn = new MO(parentRow);
    rightBracketLn.addData("]");
    parentRow.addChild(rightBracketLn);
    return parentRow;
  }

  public int getBorderWidth() {
    return this.leftBorder;
  }

  public boolean hasLabel() {
    return withLabel;
  }

  public boolean getAlignScope(int value) {
    return dims.getAlignScope(value);
  }

  public MAlignMark findAlignMarkUsingAlignmentScope() {
    return dims.findAlignMarkUsingAlignmentScope();
  }

  /**
   * col is a logical column, while child slots may be null where a span covers them. The nearest
   * non-null cell to the left is tried first, then cells in earlier rows and columns whose column
   * span covers col. Returns null if none does.
   */
  public MTd getCellAt(int row, int col) {
    int labelShift = 0;
    if (this.getChild(row) instanceof MLabeledTr) {
      labelShift = 1;
    }
    MTd cell = (MTd)this.getChild(row).getChild(col + labelShift);
    if (cell == null) {
      for (int i = col + labelShift - 1; i >= 0; i--) {
        if (this.getChild(row).getChild(i) != null) {
          cell = (MTd)this.getChild(row).getChild(i);
          break;
        }
      }
    }
    if (cell.getColumnIndex() <= col &&
        cell.getColumnIndex() + cell.getCellCspan() - 1 >= col) {
      if (cell.getRowIndex() != row) {
        System.out.println("row index doesn't match");
      }
      return cell;
    }
    else {
      for (int i = row; i >= 0; i--) {
        for (int j = col + labelShift; j >= 0; j--) {
          cell = (MTd)this.getChild(i).getChild(j);
          if (cell == null) {
            continue;
          }
          else if (cell.getColumnIndex() <= col &&
                   cell.getColumnIndex() + cell.getCellCspan() - 1 >= col) {
            return cell;
          }
        }
      }
      return null;
    }
  }

  /**
   * helper method to highlight a region of table cells (row-based)
   */
  public void highlightRegion(int left, int right,
                              int top, int bottom) {
    // right and bottom are exclusive. Missing or already reversed cells are skipped, so a spanning
    // cell is handled once.
    for (int i = top; i < bottom; i++) {
      for (int j = left; j < right; j++) {
        Box box = getCellAt(i, j);
        if (box == null || box.isReverseVideo()) {
          continue;
        }
        else {
          box.setReverseVideo(true);
          BoxUtilities.highlightChildren(box);
          int leftmostEdge = box.absleft;
          int rightmostEdge = leftmostEdge + box.getWidth();
          // Widens the view's selection extremes using the absolute positions from the last paint.
          if (my_view.leftmostSelection == null ||
              leftmostEdge <= my_view.leftmostSelection.absleft) {
            my_view.leftmostSelection = box;
          }
          if (my_view.rightmostSelection == null ||
              rightmostEdge >= my_view.rightmostSelection.absleft +
              my_view.rightmostSelection.getWidth()) {
            my_view.rightmostSelection = box;
          }
        }
      }
    }
  }

  /**
   * Delete (remove) contiguous columns from the table
   * startCol is inclusive whereas endCol is exclusive
   */
  public MTable deleteColumns(int startCol, int endCol) {
    MTable tb = new MTable(this);
    for (int i = 0; i < getNumChildren(); i++) {
      MTr tr = new MTr(tb);
      tb.addChild(tr);
      for (int j = endCol - 1; j >= 0; j--) {
        MTd td = (MTd)getChild(i).getChild(j);
        if (td == null || td.getColumnIndex() > endCol - 1) {
          continue;
        }
        else if (td.getColumnIndex() < startCol) {
          break;
        }
        else {
          tr.insertChildAt(getChild(i).removeChildAt(j), 0);
        }
      }
    }
    return tb;
  }

  /**
   * Copy (duplicate) contiguous columns from the table
   * startCol is inclusive whereas endCol is exclusive
   */
  public MTable copyColumns(int startCol, int endCol) {
    MTable tb = new MTable(this);
    for (int i = 0; i < getNumChildren(); i++) {
      MTr tr = new MTr(tb);
      tb.addChild(tr);
      for (int j = endCol - 1; j >= 0; j--) {
        MTd td = (MTd)getChild(i).getChild(j);
        if (td == null || td.getColumnIndex() > endCol - 1) {
          continue;
        }
        else if (td.getColumnIndex() < startCol) {
          break;
        }
        else {
          tr.insertChildAt(td.getCopy(), 0);
        }
      }
    }
    return tb;
  }

  /**
   * returns the number of columns in the table.
   */
  public int getNumColumns() {
    // dims exists only after size() has run.
    return dims.getCurNumCols();
  }

  public ArrayDims getArrayDims() {
    return this.dims;
  }

  /**
   * The MTable version also copies the align group flag.
   *
   * @return Box
   */
  public Box getCopy() {
    MTable copy = (MTable)super.getCopy();
    copy.hasAlignGroups = hasAlignGroups;
    return copy;
  }

} // end of MTable class
