package welmefen.schema;

import java.awt.Graphics;
import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.array.ArrayDims;
import welmefen.constants.ArrayConstants;
import welmefen.constants.AttributeConstants;

/**
 * A table row. In grid form its MTd cells are placed into the shared ArrayDims. In linear form the
 * row is replaced by an MRow of the form "[a, b, c]".
 */
public class MTr extends LineBreakRewriter implements ArrayConstants, AttributeConstants {

    ArrayDims dims = null; // Reference to the array dimensions object
    int row = 0; // Current row number
    /**
     * Start column of each child, indexed like children; size() fills it and position() reads it,
     * so position() must follow size().
     */
    int[] COL;


    public MTr(Box parent) {
        super(parent);
        type = 68;
        kind = KIND_MTR;
    }


    public MTr() {
        type = 68;
        kind = KIND_MTR;
    }


    public MTr(Equation expr) {
        super(expr);
        type = 68;
        kind = KIND_MTR;
    }


    @Override
	public void layout() {
        // set size and position
        left = 0;
        top = 0;
        width = 0;
        ascent = 0;
        descent = 0;
        embellished_op = false;
        is_spacelike = false;
        useNewFontSystem = false;

        // In grid form this row does not position its cells here; the cells are positioned by
        // position().
        size(); // Set the size of mtr, mtd and math elements within this row

        if (useLinearForm) {
            position(); // Set the values of top, left
        }
    }


    // defines how children are to be set about positioning
    @Override
	public void size() {
        bgcolor = resolveColor((short) 17);
        fgcolor = resolveColor((short) 4);

        if (useLinearForm) { // Redirect sizing for paintingOnLine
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
        } else {
            int col = 0;

            // Both lists live in the shared dims and are cleared on each call, so a row without
            // these attributes does not inherit the previous row's values. They must be stored
            // before the cell loop reads them.
            storeColAlign(); // Record the MTrColAlign attr value
            storeGroupAlign(); // Record the GroupAlign attr value

            // Get row alignment for row in current table
            int ra = fetchRowAlign();

            // Empty MTr element contains a null cell, resulting in a
            // single-element column
            if (children.size() == 0) {
                // An empty row still reserves one cell, with no content, in the first free column.
                dims.setCellSpan(row, fitCol(row, 0, 1), null, 1, 1);
                // Non-empty MTr element
            } else {
                COL = new int[children.size()];
                for (int i = 0; i < children.size(); i++) {
                    MTd c = (MTd) getChild(i);
                    // Skips columns already taken by spans from earlier rows. For example, if
                    // column 1 is occupied, a cell that would start at 1 starts at 2, and the next
                    // cell starts after its span.
                    COL[i] = fitCol(row, col, c.getCellCspan()); // Set current
                                                                 // child's
                                                                 // column
                    col = COL[i] + c.getCellCspan(); // Next free column
                                                     // after this cell
                    c.setIndex(row, COL[i]); // Store the index for the current
                                             // row and column
                    c.depth = depth;
                    // The cell is laid out before setCellDims so the dims record its computed
                    // size.
                    c.layout(); // Let the mtd content work out the positions

                    // Now store the data in arraydims
                    dims.setCellDims(row, COL[i], c); // Set the relevant info
                                                      // for this
                    updateColAlign(row, COL[i]); // Check MTrColalign and update
                                                 // value, if exists
                    // Check the groupalign attr of the row
                    updateGroupAlign(row, COL[i]);
                }
            }
            // Set the row data
            updateRowAlign(ra);

            // Set cell alignment now that all cells are stored
            for (int i = 0; i < children.size(); i++) {
                MTd c = (MTd) getChild(i);
                c.setCellAlign();
            }
        }
    }


    @Override
	public void position() {
        if (useLinearForm) {
            lb_rewrite.setTop(0);
            lb_rewrite.setLeft(0);
            lb_rewrite.position();
        } else {// Position the mtd content according to index
            // Requires setDims() and a grid-form size() first, so that COL matches the children.
            for (int i = 0; i < children.size(); i++) {
                MTd c = (MTd) getChild(i);
                c.setTop(dims.getCellTop(row, COL[i]));
                c.setLeft(dims.getCellLeft(row, COL[i]));
            }
        }
    }


    /**
     * Must be called before size(), which dereferences dims.
     */
    public void setDims(ArrayDims dims, int row) {
        this.dims = dims;
        this.row = row;
    }


    // Find first empty column, starting at col, e.g. next spanned column
    protected int fitCol(int row, int col, int cspan) {
        // Local variable for recursive use
        int tempCol = col;

        // Next, loop through each element in the span and check for conflicts
        for (int i = 0; i < cspan; i++) {
            // Check for index out of bounds (or unmentioned cells)
            try {
                int cc = tempCol + i;

                // Don't check for non-existant cells
                if (cc <= dims.getCurNumCols() - 1) {
                    if (dims.getCell(row, cc).occupied) {
                        col = tempCol + i + 1;
                        return fitCol(row, col, cspan);
                    }
                }
            } catch (ArrayIndexOutOfBoundsException e) {

            }

            // Past the last existing column
            if (i > dims.getCurNumCols() - 1) {
                return col;
            }
        }

        return col;
    }


    // Retrieve the row alignment for row in table
    protected int fetchRowAlign() {
        String rAttr = attributeList.getAttribute((short) 30);

        if (rAttr == null) {
            rAttr = "";
        } else {
            rAttr = rAttr.trim();
        }

        // A result of 0 means the row sets no alignment of its own, so the table's value for this
        // row is used instead.
        int ra = ArrayDims.rowValueToType(rAttr, 0);

        if (ra != 0) {
            // If the attr exists, get it
            return ra;
        }
        // Item not set in mtr so find out what mtable has, use this to set the
        // row
        return dims.getRAfromMtable(row);
    }


    // Store the row alignment for the current row (where appropriate):
    protected void updateRowAlign(int ra) {
        dims.setRowAlign(row, ra);
        // Set each cell in the row's rowalign attr to the row alignment
        for (int i = 0; i < dims.getCurNumCols(); i++) {
            // Every current column gets the row alignment, including cells not produced by this
            // row's children.
            dims.getCell(row, i).rowAlign = ra;
        }
    }


    // Store the column alignment values of this row, if the attr exists
    // Note: MTrColAlign Values that are "inherited" by MTd of this MTr
    protected void storeColAlign() {
        dims.MTrColAlignValues.removeAllElements();
        String attr = attributeList.getAttribute((short) 31);

        if (attr == null) {
            return; // No attr so exit
        }

        // Values are separated by whitespace and lowercased; the column index picks the entry in
        // updateColAlign.
        StringTokenizer st = new StringTokenizer(attr.trim().toLowerCase());
        while (st.hasMoreTokens()) {
            String tk = st.nextToken();
            dims.MTrColAlignValues.addElement(tk);
        }
    }


    protected void updateColAlign(int row, int col) {
        if (dims.MTrColAlignValues.size() == 0) {
            return; // Nothing, so exit
        }
        String colval = ArrayDims.getStringAttrValue(dims.MTrColAlignValues, col);
        dims.getCell(row, col).colAlign = ArrayDims.colValueToType(colval);

    }


    // Get the MTrGroupAlign at the mtr level
    protected void storeGroupAlign() {
        dims.MTrGroupAlignValues.removeAllElements();
        String attr = attributeList.getAttribute((short) 61);

        if (attr == null) {
            return; // No attr so exit
        }

        // Groups are split on braces and empty pieces are dropped. For example, "{left} {right}"
        // yields "left" and "right".
        StringTokenizer st = new StringTokenizer(attr.trim().toLowerCase(), "{}");
        while (st.hasMoreTokens()) {
            String tk = st.nextToken().trim();
            if (tk.length() > 0) {
                dims.MTrGroupAlignValues.addElement(tk);
            }
        }
    }


    // Populate the relevant arraycell with the MTrGroupalign value
    protected void updateGroupAlign(int row, int col) {
        if (dims.MTrGroupAlignValues.size() == 0) {
            return; // Nothing, so exit
        }

        dims.getCell(row, col).groupAlignString = ArrayDims.getStringAttrValue(dims.MTrGroupAlignValues, col);
    }


    // Linebreaking code:
    protected void rewrite() {
        // Create new MRow to replace broken mtr:
        lb_rewrite = new MRow(getParent());

        // Insert the left-hand bracket
        MO tempMO = new MO(lb_rewrite);
        tempMO.addData("[");
        lb_rewrite.addChild(tempMO);

        // Now, loop  and insert elements
        for (int i = 0; i < children.size() - 1; i++) {
            MTd tempMTd = (MTd) getChild(i);
            lb_rewrite.addChild(tempMTd);
            tempMTd.setParent(this);
            tempMTd.rewrite();

            // Insert comma
            tempMO = new MO(lb_rewrite);
            tempMO.addData(",");
            lb_rewrite.addChild(tempMO);
        }
        // Last element, with no trailing comma
        if (children.size() > 0) {
            MTd tempMTd = (MTd) getChild(children.size() - 1);
            lb_rewrite.addChild(tempMTd);
            tempMTd.setParent(this);
            tempMTd.rewrite();
        }

        // Insert the right-hand bracket
        tempMO = new MO(lb_rewrite);
        tempMO.addData("]");
        lb_rewrite.addChild(tempMO);
    }


    @Override
    public void paint(Graphics g, int x, int y) {

        // In linear form only the rewrite is painted, offset by this row's position.
        if (useLinearForm) {// We're paintingOnLine so let lb_rewrite do the
                            // hard work
            lb_rewrite.paint(g, x + left, y + top);
        } else {// Paint the row
            super.paint(g, x, y);
        }
        absleft = x + left;
        abstop = y + top;
    }

}
