package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;
import welmefen.resources.Messages;

/**
 * The table cell element. To be used only within MTR elements.
 */
public class MTd extends LineBreakRewriter implements ArrayConstants {

  int row = 0;
  int col = 0;
  int rowspan = 1;
  int colspan = 1;
  /**
   * Taken from the parent row each time size() runs.
   */
  ArrayDims dims = null;

  public MTd(Box p) {
    super(p);
    type = 68;
  }

  public MTd() {
    type = 68;
  }

  public MTd(Equation v) {
    super(v);
    type = 68;
  }

  public void size() {
    bgcolor = resolveColor((short) 17);
    fgcolor = resolveColor((short) 4);
    if (useLinearForm) {
      // Clears the rewrite's geometry and flags before re-measuring, so values from an earlier
      // layout do not feed into the new size.
      lb_rewrite.left = 0;
      lb_rewrite.top = 0;
      lb_rewrite.width = 0;
      lb_rewrite.ascent = 0;
      lb_rewrite.descent = 0;
      lb_rewrite.embellished_op = false;
      lb_rewrite.is_spacelike = false;

      lb_rewrite.size();
      width = lb_rewrite.getWidth();
      ascent = lb_rewrite.getAscent();
      descent = lb_rewrite.getDescent();
      height = ascent + descent;
    }
    // the label cell of a labeled row is sized without table dims
    else if (parent instanceof MLabeledTr && this == parent.getChild(0)) {
      super.size();
    }
    else if (parent instanceof MTr) {
      // The span must be registered in the shared dims before the content is measured.
      dims = ( (MTr)parent).dims;
      setSpanInfo();
      super.size();
    }
    else {
      System.out.println(Messages.getString("Wrong syntax: MTd element should be included in a MTr element"));
    }
  }

  public void position() {
    if (useLinearForm) {
      lb_rewrite.setTop(0);
      lb_rewrite.setLeft(0);
      lb_rewrite.position();
      return;
    }
    else {
      super.position();
      /* center it vertically when it can contain the
         multiple lines */
      int prev_height = this.height;
      // Breaking with unbounded width may grow the height. Half the growth goes to ascent so the
      // content stays centered. For example, height 20 to 30 adds 5 to ascent and descent becomes
      // 30 - ascent.
      LineBreakManager lbm = new LineBreakManager(this,
          Integer.MAX_VALUE, 0);
      lbm.handleLineBreak(true);
      int diff = this.height - prev_height;
      if (diff > 0) {
        this.ascent += (diff / 2);
        this.descent = this.height - this.ascent;
      }
    }
  }

  public void setIndex(int row, int col) {
    this.row = row;
    this.col = col;
  }

  public int getCellRspan() {
    // A missing, non-numeric or zero value gives 1. Other values, including negative ones, are
    // returned as they are.
    int value = 0, defaultValue = 1;
    String s = getAttributeByKey((short) 40);
    try {
      value = Integer.parseInt(s);
    } catch (NumberFormatException e) {}
    return (value == 0) ? defaultValue : value;
  }

  public int getCellCspan() {
    int value = 0, defaultValue = 1;
    String s = getAttributeByKey((short) 41);
    try {
      value = Integer.parseInt(s);
    } catch (NumberFormatException e) {}
    return (value == 0) ? defaultValue : value;
  }

  private void setSpanInfo() {
    // default value for rowspan and colspan is 1
    int rowspan = 1, colspan = 1;

    rowspan = getCellRspan();
    colspan = getCellCspan();

    dims.setCellSpan(row, col, this, rowspan, colspan);
  }

  /**
   * Sets a table cell's alignment properly.
   */
  public void setCellAlign() {
    // Precedence is the cell's own attribute, then the row's values held in dims, then the table's
    // values for that column or row.
    int rowAlignType = 0, colAlignType = 0;
    String rowAlignValueString = attributeList.getAttribute((short) 30);
    // A missing attribute is treated as empty, so the type falls back to 0 and the inherited value
    // is used.
    if (rowAlignValueString == null) {
      rowAlignValueString = "";
    }
    rowAlignValueString = rowAlignValueString.trim();
    rowAlignType = ArrayDims.rowValueToType(rowAlignValueString, 0);
    if (rowAlignType == 0) {
      // The row or td didn't specify, so we'll use the row's value
      // in the dims.
      rowAlignType = dims.getRowAlign(row);
    }
    String colAlignValueString = attributeList.getAttribute((short) 31);
    if (colAlignValueString == null) {
      colAlignValueString = "";
    }
    colAlignValueString = colAlignValueString.trim();
    colAlignType = ArrayDims.colValueToType(colAlignValueString, 0);

    if (colAlignType == 0) {
      if (dims.MTrColAlignValues.size() > 0) {
        String colAlign = ArrayDims.getStringAttrValue(dims.MTrColAlignValues, col);
        colAlignType = ArrayDims.colValueToType(colAlign);
      }
      else {
        // The row didn't specify, so we're stuck using the table's value
        // in the dims.
        colAlignType = dims.getColAlign(col);
      }
    }

    // find out the group align value.
    String groupvalue = attributeList.getAttribute((short) 61);
    if (groupvalue == null) {
      if (dims.MTrGroupAlignValues.size() > 0) {
        groupvalue = ArrayDims.getStringAttrValue(dims.MTrGroupAlignValues, col);
      }
      else {
        groupvalue = dims.getGroupAlign(col);
      }
    }
    dims.setCellAlign(row, col, rowAlignType, colAlignType, groupvalue);
  }

  protected void rewrite() {
    // The children move into the new row but keep this cell as their parent.
    lb_rewrite = new MRow(getParent());
    for (int k = 0; k < children.size(); k++) {
      lb_rewrite.addChild( getChild(k));
      getChild(k).setParent( (Box)this);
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
    }
    absleft = left + this.left;
    abstop = top + this.top;
  }

  /*
   * the method is required for use by other element, like
   * MTable for the use of its methods.
   */
  public int getRowIndex() {
    return this.row;
  }

  /**
   * Another accessor function
   */
  public int getColumnIndex() {
    return this.col;
  }

} // end of MTd class
