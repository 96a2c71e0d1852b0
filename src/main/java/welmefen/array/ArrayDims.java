package welmefen.array;

import java.awt.Graphics;
import java.util.StringTokenizer;
import java.util.Vector;

import welmefen.constants.ArrayConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MAlignMark;
import welmefen.schema.MTable;
import welmefen.schema.MTd;

public final class ArrayDims implements ArrayConstants
{
	// Related to actual dimensions of math function
	private int xwidth = 0;
	private int xheight = 0;
	private int height = 0;
	private int width = 0;
	private	int ascent = 0;
	private int descent = 0;

	private boolean hasAlignGroups = false; // Has 'align' specified in tds

	private int num_rows = 0;     // Current number of rows in this table.
	private int num_cols = 0;	 // Max number of colums in this table.

	private Vector row_list = new Vector();  // List which store's row vectors, each of which stores
													 // column vectors
	private Vector col_info = new Vector();  // Column by column information, each element of vector
											 //	is object of type ColumnInfo
	private Vector row_info = new Vector();  // Row by row information, each element is obj of type RowInfo
	private Vector cSep_info = new Vector(); // Vector of column seperator info obj's
	private Vector rSep_info = new Vector(); // Vector of row seperator info obj's
	private int matrix_align = 0;		 // Alignment given to the whole matrix
	private int align_row = 0;			 // Row helping to align the whole matrix
	private int frame = 0;			 // Type of frame used
	private int frame_x_spacing = 0; // Spacing between frame and parent
	private int frame_y_spacing = 0; // Spacing between frame and parent
	private boolean equal_rows = true;     // True if all rows get the same height
	private boolean equal_cols = true;     // True if all columns get the same width
	private int frame_sepSize = 1;   // Size of frame seperator, also used for rule thickness around
										 // MTable; e.g. 1 pixel, 2 pixels
	private int tableWidth = 0;	 // Size of MTable AS GIVEN BY USER
	private int side = 0;			 // Side on which the equation labels should be placed
	private int min_label_spacing = 0;

	// Strings indicating value contained in mtable element attributes
	public Vector RowAlignValues  = null;
	public Vector ColAlignValues  = null;
	public Vector RowSpacingValues = null;
	public Vector ColSpacingValues = null;
	public Vector RowLinesValues  = null;
	public Vector ColLinesValues  = null;
	public Vector GroupAlignValues  = null;
	public Vector AlignScopeValues  = null;

	// Alignment vectors for the following tags: <mtr> & <mlabeledtr>
	public Vector MTrColAlignValues  = new Vector();
	public Vector MTrGroupAlignValues  = new Vector();

	/**
	 * Indices past the end reuse the last value, so one value covers every row or column. For
	 * example, with ["left","right"], index 3 gives "right". An empty vector makes lastElement
	 * throw NoSuchElementException.
	 */
	public static String getStringAttrValue(Vector v, int i) {
		return i < v.size()? (String) v.elementAt(i) : (String) v.lastElement();
	}

	/**
	 * Same repeat-the-last-value rule as getStringAttrValue, for numeric attribute lists.
	 */
	public static Float getFloatAttrValue(Vector v, int i) {
		return i < v.size()? (Float) v.elementAt(i) : (Float) v.lastElement();
	}

	/* method to save the enumerated side values */
	public void setLabelSide(int side)
	{
		this.side = side;
	}

	/* method to save minimum spacing between table and equation label */
	public void setMinLabelSpacing(int min_label_spacing)
	{
		this.min_label_spacing = min_label_spacing;
	}

	// Method to save the matrix alignment (i.e. whole matrix)
	public void setMatrixAlign(int matrix_align, int align_row)
	{
		this.matrix_align = matrix_align;
		this.align_row = align_row;
	}

	// Method to save frame
	public void setFrame(int frame)
	{
		this.frame = frame;
	}

	// Method to save frame spacing around mtable (i.e. whole parent)
	public void setFrameSpacing(int frame_x_spacing, int frame_y_spacing)
	{
		this.frame_x_spacing = frame_x_spacing;
		this.frame_y_spacing = frame_y_spacing;
	}

	// Method to save table width on the mTable
	public void setTableWidth(int tableWidth)
	{
		this.tableWidth = tableWidth;
	}

	// Method to set flag for equal rows
	public void setEqualRows(boolean equal_rows)
	{
		this.equal_rows = equal_rows;
	}

	// Method to set flag for equal columns
	public void setEqualCols(boolean equal_cols)
	{
		this.equal_cols = equal_cols;
	}

	// Method to save horizontal size ("x" size of the base font)
	public void setXDims(int xwidth, int xheight)
	{
		this.xwidth  = xwidth;
		this.xheight = xheight;
	}

	public void setHasAlignGroups(boolean hasAlignGroups)
	{
		this.hasAlignGroups = hasAlignGroups;
	}

	// Method to initialize information about one column
	private void setColInfoAlignFields(int i, int colAlign, String groupAlign)
	{
		ColumnInfo col;

		if (i >= col_info.size()) {
			col = new ColumnInfo();
			col.colAlign = colAlign;
			col.groupAlign = groupAlign;
			col_info.addElement(col);
		} else {
			col = (ColumnInfo) col_info.elementAt(i);

			if (col.colAlign == 0) col.colAlign = colAlign;
			if (col.groupAlign == null) col.groupAlign = groupAlign;
		}
	}

	// Method to initialize information about one column
	private void setColInfoAlignScope(int i, String alignScopeI) {
		// Only the exact string "true" turns the scope on. Any other value turns it off, and null
		// throws.
		boolean alignScope = alignScopeI.equals("true"); // -- default is false

		ColumnInfo col;
		if (i >= col_info.size()) {
			col = new ColumnInfo();
			col.alignScope = alignScope;
			col_info.addElement(col);
		} else {
			col = (ColumnInfo) col_info.elementAt(i);
			col.alignScope = alignScope;
		}
	}

	// Method to initialize information about one col seperator
	public void setColSepStyle(int col_index, int style)
	{
			SepInfo cSep = null;

			// A new separator is appended at the end, so separators must be created in index
			// order.
			if (col_index >= cSep_info.size()) {
					cSep = new SepInfo();
					cSep_info.addElement(cSep);
			}
			else
				cSep = (SepInfo) cSep_info.elementAt(col_index);

			cSep.sep_style = style;
	}

	// Method to initialize information about one col spacing
	public void setColSpacing(int col_index, int spacing)
	{
			// The separator must already exist; this never creates one.
			SepInfo cSep = (SepInfo) cSep_info.elementAt(col_index);

			cSep.size = spacing;
	}

	// Method to initialize info about one row
	public void setRowAlign(int row_index, int align)
	{
			RowInfo row = null;

			// A new RowInfo is appended, so rows must be added in order.
			if (row_index >= row_info.size()) {
					row = new RowInfo();
					row_info.addElement(row);
			}
			else
				row = (RowInfo) row_info.elementAt(row_index);

			row.align = align;
	}

	// Method to initialize information about one row seperator
	public void setRowSepStyle(int row_index, int style)
	{
			SepInfo rSep = null;

			if (row_index >= rSep_info.size()) {
					rSep = new SepInfo();
					rSep_info.addElement(rSep);
			}
			else
				rSep = (SepInfo) rSep_info.elementAt(row_index);

			rSep.sep_style = style;
	}

	// Method to initialize information about one row spacing
	public void setRowSpacing(int row_index, int spacing)
	{
		// The row separator must already exist; setRowSepStyle creates it.
		SepInfo rSep = (SepInfo) rSep_info.elementAt(row_index);

		rSep.size = spacing;
	}

	/**
	 * Grows the grid so the spanned block fits, then marks every covered cell. Rows are added
	 * first with the current column count, then new columns are appended to every row, so all rows
	 * keep num_cols cells. Example: a 2x3 span at (0,0) on an empty table gives 2 rows and 3
	 * columns.
	 */
	public void setCellSpan(int row_index, int col_index, MTd tdBox, int rspan, int cspan)
	{
		int rw_index;
		int cl_index;
		CellInfo cell_info = null;

		// In case we have found an element which spans over a non-existing column/row, we must
		// first make the rows & columns & cells which will be spanned.
		// First new rows
		if (row_index + rspan - 1 >= row_list.size()) {
			for (rw_index = row_list.size(); rw_index < row_index + rspan; rw_index++) {
				row_list.addElement(new Vector());
				setRowAlign(rw_index, getRAfromMtable(rw_index));

				// Separator k lies between rows k and k+1, so the first row adds none.
				if (rw_index > 0) {
					setRowSepStyle(rw_index - 1, ArrayDims.sepValueToType(ArrayDims.getStringAttrValue(RowLinesValues, rw_index - 1)));
					setRowSpacing(rw_index - 1, Math.round(ArrayDims.getFloatAttrValue(RowSpacingValues, rw_index - 1).floatValue()));
				}

				// Now fill row with empty column cells
				for (cl_index = 0; cl_index < num_cols; cl_index++) {
					((Vector) row_list.elementAt(rw_index)).addElement(new CellInfo());
				}
			}
			// num_rows and num_cols only grow here, and never shrink.
			num_rows = row_index + rspan;
		}
		// Now new columns
		if (col_index + cspan - 1 >= num_cols) {
			for (cl_index = num_cols; cl_index < (col_index + cspan); cl_index++) {
				setColInfoAlignFields(cl_index, ArrayDims.colValueToType(ArrayDims.getStringAttrValue(ColAlignValues, cl_index)),
					ArrayDims.getStringAttrValue(GroupAlignValues, cl_index));
				setColInfoAlignScope(cl_index, ArrayDims.getStringAttrValue(AlignScopeValues, cl_index));

				if (cl_index > 0) {
					setColSepStyle(cl_index - 1, ArrayDims.sepValueToType(ArrayDims.getStringAttrValue(ColLinesValues, cl_index - 1)));
					setColSpacing(cl_index - 1, Math.round(ArrayDims.getFloatAttrValue(ColSpacingValues, cl_index - 1).floatValue()));
				}
				// Now fill new column with empty row cells
				for (rw_index = 0; rw_index < row_list.size(); rw_index++) {
					((Vector) row_list.elementAt(rw_index)).addElement(new CellInfo());
				}
			}
			num_cols = col_index + cspan;
		}

		// Store the element which spans cols & rows
		if (tdBox != null)
			getCell(row_index, col_index).mtdBox = tdBox;

		// Set row & column span field for each cell in spanning
		getCell(row_index, col_index).rspan = rspan;
		getCell(row_index, col_index).cspan = cspan;

		// Now mark each row/column/cell spanned
		for (rw_index = row_index; rw_index < row_index + rspan; rw_index++) {
			for (cl_index = col_index; cl_index < col_index + cspan; cl_index++) {
				cell_info = getCell(rw_index, cl_index);

				// For each cell it's row & column keeps its alignment attr
				cell_info.rowAlign = ArrayDims.rowValueToType(ArrayDims.getStringAttrValue(RowAlignValues, rw_index));
				cell_info.colAlign = ArrayDims.colValueToType(ArrayDims.getStringAttrValue(ColAlignValues, cl_index));
				cell_info.groupAlignString = null; // default to column value, will be set later
				cell_info.occupied = true;

				// The first row and column have no separator before them.
				if(rw_index == 0) cell_info.draw_rSep = false;
				if(cl_index == 0) cell_info.draw_cSep = false;
				if(rw_index > row_index) cell_info.draw_rSep = false;
				if(cl_index > col_index) cell_info.draw_cSep = false;
			}
		}
	}

	/**
	 * A zero alignment or a null group string falls back to the row's or column's value. row_info
	 * and col_info must already hold entries for this row and column.
	 */
	public void setCellAlign(int row, int col, int row_align, int col_align, String groupAlign) {
		CellInfo cell_info = getCell(row, col);

		// -- row and col
		cell_info.rowAlign = row_align != 0? row_align : ((RowInfo) row_info.elementAt(row)).align;
		cell_info.colAlign = col_align != 0? col_align : ((ColumnInfo) col_info.elementAt(col)).colAlign;

		// -- group align
		cell_info.groupAlignString = groupAlign != null?
			groupAlign : ((ColumnInfo) col_info.elementAt(col)).groupAlign;

		// Update align groups after cell alignment change
		cell_info.groupAlignList = getCellGroupAlignValues(row, col);
	}

	// Method to initialize invormation about one cell
	public void setCellDims(int row_index, int col_index, MTd tdBox)
	{
		CellInfo cell_info = getCell(row_index, col_index);
		CellInfo cNew_info = null;
		// needed for mtd with mrows in it, set each mrow = to bigger mrow
		int residue_h = tdBox.getHeight()%cell_info.rspan;
		int residue_w = tdBox.getWidth()%cell_info.cspan;
		int b_h = tdBox.getHeight()/cell_info.rspan;
		int b_w = tdBox.getWidth()/cell_info.cspan;

		// For each spanned cell - adjust it's width & height, depending on span scheme
		for (int rw_index = row_index; rw_index < row_index + cell_info.rspan; rw_index++) {
			for (int cl_index = col_index; cl_index < col_index + cell_info.cspan; cl_index++) {
				cNew_info = getCell(rw_index, cl_index);

				// set cell height
				if (rw_index - row_index < residue_h)
					cNew_info.height = b_h + 1;
				else
					cNew_info.height = b_h;

				// set cell width
				if (cl_index - col_index < residue_w)
					cNew_info.width = b_w + 1;
				else
					cNew_info.width = b_w;

				// set ascent + descent ONLY IF ROW SPAN == 1
				if (cell_info.rspan == 1) {
					cNew_info.ascent = tdBox.getAscent();
					cNew_info.descent = tdBox.getDescent();
				}
			}
		}
	}

	/* methods to return dimension info on tables, used by the MTable processor */
	public int getRowSepHeight(int index)
	{
		// The total is the gap plus the spacing. An index past the last separator gives 0, so
		// callers can ask for the edge after the last row without a check.
		return index >= rSep_info.size() ? 0 : ((SepInfo) rSep_info.elementAt(index)).sep_size + ((SepInfo) rSep_info.elementAt(index)).size;
	}

	public int getColSepWidth(int index)
	{
		return index >= cSep_info.size() ? 0 : ((SepInfo) cSep_info.elementAt(index)).sep_size + ((SepInfo) cSep_info.elementAt(index)).size;
	}

	public int getRowAscent(int index)
	{
			return ((RowInfo) row_info.elementAt(index)).ascent;
	}

	public int getRowDescent(int index)
	{
			return ((RowInfo) row_info.elementAt(index)).descent;
	}

	public int getRowHeight(int index)
	{
			return ((RowInfo) row_info.elementAt(index)).height;
	}

	public int getRowAlign(int index)
	{
		return ((RowInfo) row_info.elementAt(index)).align;
	}

	public int getRAfromMtable(int index)
	{
		return ArrayDims.rowValueToType(ArrayDims.getStringAttrValue(RowAlignValues, index));
	}

	public int getColWidth(int index)
	{
		return ((ColumnInfo) col_info.elementAt(index)).width;
	}

	public int getColAlign(int index)
	{
		return ((ColumnInfo) col_info.elementAt(index)).colAlign;
	}

	public String getGroupAlign(int index)
	{
		return ((ColumnInfo) col_info.elementAt(index)).groupAlign;
	}

	public boolean getAlignScope(int index) {
		return ((ColumnInfo) col_info.elementAt(index)).alignScope;
	}

	public int getCellTop(int row_index, int col_index)
	{
			return getCell(row_index, col_index).top;
	}

	public int getCellLeft(int row_index, int col_index)
	{
			return getCell(row_index, col_index).left;
	}

	/**
	 * The parsed group list is cached on the cell. The string is parsed only while no list is
	 * stored.
	 */
	private Vector getCellGroupAlignValues(int row, int col)
	{
		CellInfo cell = getCell(row, col);
		if (cell.groupAlignString == null) return null;
		if (cell.groupAlignList == null)
			cell.groupAlignList = groupAlignValuesToTypes(cell.groupAlignString);
		return cell.groupAlignList;
	}

	// Method to return height of frame; this is needed by the MTable processor
	public int getFrameHeight()
	{
			// This counts one side only; process() adds twice this amount to the table height.
			return frame_y_spacing + frame_sepSize;
	}

	public int getLabelSide()
	{
		return side;
	}

	public int getMinLabelSpacing()
	{
		return min_label_spacing;
	}

	// Method to return total width of table
	public int getWidth()
	{
		return width;
	}

	// Method to return ascent of whole table
	public int getAscent()
	{
			return ascent;
	}

	// Method to return descent which is the height of the table not > baseline
	public int getDescent()
	{
			return descent;
	}

	// Now what we have been waiting for: do the math over the table!
	public void process() {
		int     max_ascent  = 0;
		int     max_descent = 0;
		int     r = 0, c = 0, k = 0;
		RowInfo row = null;
		CellInfo cell = null;
		SepInfo row_sep = new SepInfo();
		SepInfo col_sep = new SepInfo();
		int x;

		// void dimensions of MTable
		width = 0;
		height = 0;
		ascent = 0;
		descent = 0;

		// Axis offset is 0.6 of the x height. For example, xheight 10 gives 6.
		int axisadjust = (int) (0.6 * xheight);

	        int maxtableWidth = 0;

	try {
		// Lay out the align groups of each column
		layoutAlignments();

		// Process matrix column by column
		for (c = 0; c < num_cols; c++) {
			int col_width = 0;

			// Process one column before going to the next one
			for (r = 0; r < num_rows; r++) {
				cell = getCell(r, c);

				col_width = cell.width > col_width ? cell.width : col_width;
			}

			ColumnInfo col = (ColumnInfo) col_info.elementAt(c);

			// Bigger width may be needed by other columns
			col.width = col_width > col.width ? col_width : col.width;

			// We may need to set the width of all columns to that of the widest one
			if (col.width > maxtableWidth) {
				maxtableWidth = col.width;
			}

			width += col_width;

			if (c > 0) {
				col_sep = (SepInfo) cSep_info.elementAt(c - 1);

						// sep_size (gap) is 0.2 of the x width, at least 1 pixel
						col_sep.sep_size = 1.0 > 0.2 * xwidth ? 1 : Math.round(0.2f * xwidth);

						width += col_sep.size + col_sep.sep_size;
			}
		}

	if (equal_cols) {
		for (c = 0; c < num_cols; c++) {
			ColumnInfo col = (ColumnInfo) col_info.elementAt(c);

			// Zero-width columns stay zero, and only filled columns are widened to the widest.
			if (col.width != 0) {
				width += maxtableWidth - col.width;
				col.width = maxtableWidth;
			}
		}
	}

	// Calculate how wide and tall table is
		width += 2*(frame_x_spacing + frame_sepSize);

	// Extra width is shared evenly among columns, and leftover pixels go one each to separators
	// from the first. Example: tableWidth 100, width 90, 3 columns gives +3 per column and +1 on
	// the first separator.
	if (width < tableWidth) {
		int temp_space, temp_rem;

		temp_space = (tableWidth - width) / num_cols;
		temp_rem = (tableWidth - width) - num_cols * temp_space;

		for (c = 0; c < num_cols; c++) {
	    		ColumnInfo col_ptr = (ColumnInfo) col_info.elementAt(c);

				// zero width col may be needed if trans in last col
				if (col_ptr.width != 0)
						col_ptr.width += temp_space;		// resize column
				if (c > 0 && temp_rem > 0) {
		    				((SepInfo) cSep_info.elementAt(c - 1)).size += 1;
		    				temp_rem -= 1;
					}
		    }

		width = tableWidth;
	}
		// Now process matrix row by row
		for (r = 0; r < num_rows; r++) {
				row_sep = null;
				int row_ascent = 0;
			int row_descent = 0;
			int newHeight = 0;
			row = (RowInfo) row_info.elementAt(r);

			// Update seperator info
			if (r > 0) {
					row_sep = (SepInfo) rSep_info.elementAt(r - 1);

				// sep_size (gap) is 0.2 of the x width, at least 1 pixel
				row_sep.sep_size = 1.0 > 0.2 * xwidth ? 1 : Math.round(0.2f * xwidth);
			}

			// Process rows one cell at the time
			int span_subt_ht = 0;
			int span_rspan = 0;
			int span_cnum = 0;
				for (c = 0; c < num_cols; c++) {
					cell = getCell(r, c);

					// see what we must subtract from accumulated height of 'cell'
					// (which is really span cell) (since all other row heights were
					// already added
					if (cell.rspan > 1 && cell.height > span_subt_ht) {
						span_subt_ht = cell.height;
						span_cnum    = c;
						span_rspan   = cell.rspan;
					}

				int cell_ascent = cell.ascent;
			    int cell_descent = cell.descent;
			    int tmp_height = cell_ascent + cell_descent;
			    int row_align = row.align;

			    if (cell.rowAlign != 0) row_align = cell.rowAlign;

		      	// top, center and bottom need only the full cell height. Baseline keeps ascent and
		      	// descent apart. Axis makes them equal around the axis.
		      	switch (row_align) {
		          case 10: // top
		          case 2:  // center
		          case 11: // bottom
		            if (tmp_height > newHeight) newHeight = tmp_height;
		            break;

					  case 12: // baseline
		            if (cell_ascent > row_ascent) row_ascent = cell_ascent;
		            if (cell_descent > row_descent) row_descent = cell_descent;
		            break;

					  case 13: // axis
						  int new_adjusted_ascent  = cell_ascent  - axisadjust,
						      new_adjusted_descent = cell_descent + axisadjust;
		            // Row descent & ascent must be the same, otherwise, math symbols such
		            // as '=' may not be centered

		            // Upadte decent & ascent of the row
		            row_descent = row_ascent = new_adjusted_ascent > new_adjusted_descent ? new_adjusted_ascent : new_adjusted_descent;
		            break;
		      	}

					// In case a row was made of > 1 cell, we must adjust
					// it's height while considering the baseline adjustment
					if (row_align == 12) {
						row.ascent = row.ascent > row_ascent ? row.ascent : row_ascent;
						row.descent = row.descent > row_descent ? row.descent : row_descent;
						row.height = row.ascent + row.descent;
					}
					else if (row_align == 13) {
		            // correct adjusted row ascent so that it is
		            // the same as the adjusted row descent
		            row.descent = row.descent > row_descent ? row.descent : row_descent;
		            row.ascent = row.descent;
		            row.height = row.ascent + row.descent;
					}
					else if (newHeight > row.height) {
						row.height = newHeight;
						row.ascent = cell_ascent;
						row.descent = cell_descent;
					}
			}// for c

	// now make sure span calculation respected
	if (span_subt_ht > row.height)
		adjustRowHeight(r, span_cnum, span_rspan);

				// Matrix baseline located in the baseline of the max row_ascent
				// (height from table baseline to top of the table)
		if (row.ascent > max_ascent) {
			max_ascent = row.ascent;
		}

				// in case the whole matrix is aligned with center or baseline
		if (row.descent > max_descent) {
			max_descent = row.descent;
		}

	    // Height of matrix is calculated by adding up its rows' heights
		height += row.height;

			// Add Seperator if available
		if (r > 0) height += row_sep.size + row_sep.sep_size;
		}// for r

		// In case all of the rows should be equal, they're equal to the maxed row
		if (equal_rows) {
			for (r = 0; r < num_rows; r++) {
		    row = (RowInfo) row_info.elementAt(r);
		    if (r > 0) row_sep = (SepInfo) rSep_info.elementAt(r - 1);
				row.ascent = max_ascent;
				row.descent = max_descent;
		    height += max_ascent + max_descent - row.height;
				row.height = max_ascent + max_descent;
			}
		}
		// Calculate how wide and tall is the whole table
		height += 2 * (frame_y_spacing + frame_sepSize);

		// Set precise position of each cell
		for (r = 0; r < num_rows; r++) {
			// Each row restarts x just inside the left frame.
			x = frame_x_spacing + frame_sepSize;

			for (c = 0; c < num_cols; c++) {
	    		int span_cell_h = 0;
	    		cell = getCell(r, c);

	    		// VERTICAL SCHEME
	    		switch (cell.rowAlign) {
					case 10: // top: do nothing - no adjustment for top cells
			    		cell.top += 0;
			    		break;

					case 2: // center
		    			for (k = 0; k < cell.rspan; k++) {
		    					span_cell_h += ((RowInfo) row_info.elementAt(r + k)).height;
							if (k > 0) span_cell_h += getRowSepHeight(r + k - 1);
						}

						// Centers the content in the full span height, inner separators included.
						// Example: span 30 and content 20 move top down by 5.
						cell.top += (span_cell_h - getSpanCellHeight(r, c, cell)) / 2;
						break;

					case 11: // bottom
		    		for (k = 0; k < cell.rspan; k++) {
							span_cell_h += ((RowInfo) row_info.elementAt(r + k)).height;
							if (k > 0) span_cell_h += getRowSepHeight(r + k - 1);
						}

		    		cell.top += span_cell_h - getSpanCellHeight(r, c, cell);
						break;

					case 12: // baseline
						// A single row lines up the cell baseline with the row ascent. A multi-row
						// cell is centered instead.
						if (cell.rspan == 1)
							cell.top += ((RowInfo) row_info.elementAt(r)).ascent - cell.ascent;
						else {
				    		for (k = 0; k < cell.rspan; k++) {
								span_cell_h += ((RowInfo) row_info.elementAt(r + k)).height;

								if (k > 0) span_cell_h += getRowSepHeight(r + k - 1);
							}

				    		cell.top += (span_cell_h - getSpanCellHeight(r, c, cell)) / 2;
						}
						break;

					case 13: // axis
						if (cell.rspan == 1)
							cell.top += ((RowInfo) row_info.elementAt(r)).ascent - (cell.ascent - axisadjust);
						else {
							for (k = 0; k < cell.rspan; k++) {
								span_cell_h += ((RowInfo) row_info.elementAt(r + k)).height;

					  		if (k > 0) span_cell_h += getRowSepHeight(r + k - 1);
					  	}

					    cell.top += (span_cell_h - getSpanCellHeight(r, c, cell)) / 2;
						}
			    		break;
				}

				// HORIZONTAL SCHEME
		    	if (c > 0) {
		    			// The separator gap and spacing are added before placing any cell after
		    			// the first.
		    			x += ((SepInfo) cSep_info.elementAt(c - 1)).sep_size + ((SepInfo) cSep_info.elementAt(c - 1)).size;
				}

		    	int span_col_w = 0;

		    	// The width of a spanned cell includes the separators between its columns.
		    	for (k = 0; k < cell.cspan; k++) {
		    			span_col_w += ((ColumnInfo) col_info.elementAt(c + k)).width;
			    		if (k > 0) span_col_w += ((SepInfo) cSep_info.elementAt(c + k - 1)).sep_size + ((SepInfo) cSep_info.elementAt(c + k - 1)).size;
					}

					switch (cell.colAlign) {
		    			case 1: // left
		    					cell.left = x;
			    			break;

						case 2: // center
			    				cell.left = x + (span_col_w - getSpanCellWidth(r, c, cell))/2;
			    			break;

						case 3: // right
							cell.left = x + span_col_w - getSpanCellWidth(r, c, cell);
					}

	    			// Only this column's width is added; the separators of later columns are added
	    			// on their own iterations.
	    			x += ((ColumnInfo) col_info.elementAt(c)).width;
		     }
		}

	// set table ascent/descent
	if (align_row < 0) align_row = num_rows + align_row + 1;

	if ((align_row < 1) || (align_row > num_rows + 1))
	    align_row = 0;

	// 0 means the whole table is aligned by matrix_align; center and baseline both put the middle
	// on the baseline. Any other value leaves ascent at 0.
	if (align_row == 0) {
	    switch (matrix_align) {
			case 2:  // center
			case 12: // baseline
					ascent = this.height / 2;
					break;
			case 13: // axis
			    	ascent = this.height /2 + axisadjust;
			    	break;

			case 10: // top
					ascent = frame_y_spacing + frame_sepSize;
			    	break;

			case 11: // bottom
					ascent = this.height - frame_y_spacing - frame_sepSize;
					break;

			default:
					break;
			}
	}
	else {
	    	// set ascent by aligning row align_row
	    	ascent = frame_y_spacing + frame_sepSize;
		row_sep = null;

		for (r = 1; r < align_row; r++) {
			row = (RowInfo) row_info.elementAt(r - 1);
			ascent += row.height;

			if (r < num_rows) ascent += getRowSepHeight(r - 1);
		}

		row = (RowInfo) row_info.elementAt(align_row - 1);

	    switch (matrix_align) {
		 	case 10: // top: do nothing here, no adjustment needed
		      break;

		  case 11: // bottom
			    ascent += row.height;
			    break;

		  case 2: // center
			    ascent += row.height /2;
			    break;

		  case 13: // axis
						ascent += row.height /2 + axisadjust;
			    	break;

		  case 12: // baseline
				  ascent += row.ascent;
			    break;
	    }
	}

	// set descent
	descent = this.height - ascent;

        } catch (Exception e) {
          System.out.println(Messages.getString("Error processing array; check for indices out of range"));
        }
  }

    /**
     * Each line is placed at the middle of its separator. xpoint[j] is the line after column j-1,
     * and ypoint[i] is the line below row i.
     */
    public void drawSeps(Graphics g, int x, int y) {
	int y_val;
	CellInfo cell = null;
	RowInfo row = new RowInfo();
	ColumnInfo col = new ColumnInfo();

	y_val = y + frame_y_spacing + frame_sepSize;

	// to save timing, we only calculate the x_val and y_val for each
	// row or column once, store them into arrays of points (xpoint, ypoint)
	// and then ask the processor to draw each line of seperator between
	// the two points of starting and end
	// we use two arrays to save the calculated points
	// when draw dashed lines, we must calculate the total pixel space first
	// and then calculate the starting point and ending point of each line
	// the processor will be asked to draw.
	int[] xpoint = new int[num_cols + 1];
	int[] ypoint = new int[num_rows + 1];

	xpoint[0] = x + frame_x_spacing + frame_sepSize;

	// get the coordinates of each line: the starting point and end point

	for ( int j = 1; j < num_cols + 1; j++) {
	    col = (ColumnInfo) col_info.elementAt(j - 1);
	    if (j == 1) {
		if (1 < num_cols)
		    xpoint[1] = xpoint[0] + col.width + getColSepWidth(j - 1) / 2;
		else {
		    /*
		     * if there is only one single column, draw one line at this column end
		     * to show there is a frame
		     */
		    xpoint[1] = xpoint[0] + col.width;
		}

	    }
	    if (j > 1 && j < num_cols) {
		// Taking sep - sep/2 and then sep/2 keeps odd widths exact. Example: a 5-pixel separator
		// splits as 3 after the line before and 2 before the next.
		xpoint[j] = xpoint[j - 1] + col.width
		    + getColSepWidth(j - 2) - getColSepWidth(j - 2)/2
		    + getColSepWidth(j - 1)/2;
	    }
	    // The last point is the right edge of the last column, with no separator after it.
	    if (j > 1 && j == num_cols) {
		xpoint[j] = xpoint[j - 1] + col.width + getColSepWidth(j - 2)
		    - getColSepWidth(j - 2)/2;
	    }

	}
	for( int i = 0; i < num_rows; i ++ ) {
	    row = (RowInfo) row_info.elementAt(i);
	    if (i == 0) {
		if (1 < num_rows) {
		    ypoint[0] = y_val + row.height + getRowSepHeight(i)/2;
		}
		else {
		    /*
		     * if there is only single row, draw a line at the end of this
		     *row to show there is a frame
		     */
		    ypoint[0] = y_val + row.height;
		}
	    }
	    if (i > 0 && i < num_rows -1) {
		ypoint[i] = y_val + row.height + getRowSepHeight(i - 1)
		    - getRowSepHeight(i - 1)/2 + getRowSepHeight(i)/2;
	    }
	    else if (i > 0 && i == num_rows -1) {
		ypoint[i] = y_val + row.height + getRowSepHeight(i - 1)
		    - getRowSepHeight(i - 1)/2;
	    }
		// now draw seperators out of this for loop
	    for (int j = 0; j < num_cols; j ++) {
		cell = getCell(i, j);
		// A vertical rule down the left of cell j for this row. Cells inside a span skip it.
		if (j > 0 && cell.draw_cSep == true) {
		    switch (((SepInfo) cSep_info.elementAt(j-1)).sep_style) {
			case 5: // solid
			    g.drawLine(xpoint[j], y_val, xpoint[j], ypoint[i]);
			    break;
			case 6: // dashed
			    drawVdash(g, xpoint[j], y_val, ypoint[i] - y_val);
			    break;
		    };
		}
		// A horizontal rule along the top of cell j, from its left line to its right line.
		if (i > 0 && cell.draw_rSep == true) {
		    switch (((SepInfo) rSep_info.elementAt(i-1)).sep_style) {
			case 5: // solid
			    g.drawLine(xpoint[j], y_val, xpoint[j + 1], y_val);
			    break;
			case 6: // dashed
			    drawHdash(g, xpoint[j], y_val, xpoint[j+1]-xpoint[j]);
			    break;
		    };
		}
	    }
	    // The next row starts at this row's line.
	    y_val = ypoint[i];
	}// for i
	/*
	 * determine if we need to draw frame, and what kind of
	 * frame
	 */

	int wSpacing = (frame_x_spacing < 3) ? 0 : 1;
	int hSpacing = (frame_y_spacing < 3) ? 0 : 1;

	switch(frame) {
	case 6: // dashed
	    drawHdash(g, x + wSpacing, y + hSpacing, width - 1 - 2 * wSpacing);
	    drawHdash(g, x + wSpacing, y + height - hSpacing, width - 1 - 2 * wSpacing);
	    drawVdash(g, x + wSpacing,  y + hSpacing, height - 1 - 2 * hSpacing);
	    drawVdash(g, x + width - wSpacing, y + hSpacing, height - 1 - 2 * hSpacing);
	    break;
	case 5: // solid
	    // drawRect covers width+1 pixels, hence the -1.
	    g.drawRect(x + wSpacing, y + hSpacing, width - 1 - 2 * wSpacing,
		       height - 1 - 2 * hSpacing);
	    break;
	default:
	    break;
	};
    }// drawSeps

	public int getCurNumCols() {
			// This function is used by methods which adjust the number of columns, such as Mtds
			return num_cols;
	}



	public int getCurNumRows()
	{
		/* This function is used by methods which adjust the number of rows, such as Mtrs */
			return num_rows;
	}

	// Row alignment value to type; baseline (12) by default
	public static int rowValueToType(String v) {
		return rowValueToType(v, 12);
	}

	public static int rowValueToType(String v, int dflt) {
		int ret = dflt;

		if(v.equals("top")) { ret = 10;
		} else if(v.equals("bottom")) { ret = 11;
		} else if(v.equals("center")) { ret = 2;
		} else if(v.equals("baseline")) { ret = 12;
		} else if(v.equals("axis")) { ret = 13;
		}

		return ret;
	}

	// Column alignment value to type; center (2) by default
	public static int colValueToType(String v)
	{
		return colValueToType(v, 2);
	}

	public static int colValueToType(String v, int dflt)
	{
		int ret = dflt;

		if(v.equals("left")) { ret = 1;
		} else if(v.equals("center")) { ret = 2;
		} else if(v.equals("right")) { ret = 3;
		}

		return ret;
	}

	// Group alignment value to type; left (1) by default
	public static int groupAlignValueToType(String v)
	{
		int ret = 1;

		// null counts as left.
		if (v == null
			|| v.equals("left")) { ret = 1;
		} else if(v.equals("center")) { ret = 2;
		} else if(v.equals("right")) { ret = 3;
		} else if(v.equals("decimalpoint")) { ret = 4;
		}

		return ret;
	}

	/**
	 * Values are split on whitespace. An empty or blank string gives null, not an empty vector.
	 */
	public static Vector groupAlignValuesToTypes(String value) {
		Vector groupAlignList = new Vector();
		StringTokenizer tkn = new StringTokenizer(value);

		while (tkn.hasMoreTokens()) {
			String type = tkn.nextToken();

			groupAlignList.addElement(new Integer(groupAlignValueToType(type)));
		}

		return groupAlignList.size() == 0 ? null : groupAlignList;
	}

	// Separator value to type; none (7) by default
	public static int sepValueToType(String v)
	{
		return sepValueToType(v, 7);
	}

	public static int sepValueToType(String v, int dflt)
	{
		int ret = dflt;

		if(v.equals("none")) { ret = 7;
		} else if(v.equals("solid")) { ret = 5;
		} else if(v.equals("dashed")) { ret = 6;
		}

		return ret;
	}

	/***************************************************************************/
	// Internal methods to findCell, get/set info regarding real width of cells
	// and spans, etc.
	//
	public CellInfo getCell(int row, int col) {
			// row_list is row-major: a vector of rows, each holding num_cols cells.
			return (CellInfo) ((Vector) row_list.elementAt(row)).elementAt(col);
	}

	// Method to calculate height of spanned cell, by adding respective cell heights
	public int getSpanCellHeight(int row_index, int col_index, CellInfo cell_info) {
			int sum = 0;

			for (int rws = row_index; rws < row_index + cell_info.rspan; rws++)
				sum += getCell(rws, col_index).height;

			return sum;
	}

	// Method to calculate width of spanned cell, by adding respective cell width
	public int getSpanCellWidth(int row_index, int col_index, CellInfo cell_info) {
			int sum = 0;

			for (int cls = col_index; cls < col_index + cell_info.cspan; cls++) {
					sum += getCell(row_index, cls).width;
			}

			return sum;
	}

	public void drawVdash(Graphics g, int x_val, int y_val, int maxLineLength) {
		// dashes are a quarter of the x height in small tables, half of it otherwise
		int numberOfLines = (int) (maxLineLength / (((width <= 30) && (height <= 30) ? 0.25 : 0.5) * xheight));

		// An odd count makes the line start and end with a dash; only even-numbered pieces are
		// drawn.
		if((numberOfLines % 2) == 0) numberOfLines += 1;

		double    lineLength = maxLineLength / (double) numberOfLines;
		int       topy, bottomy;

		for (int i = 0; i < numberOfLines; i++) {
			if (i % 2 == 0) {
				topy = (int) (y_val + i * lineLength);
				bottomy = (int) (y_val + (i + 1) * lineLength);
				g.drawLine(x_val, topy, x_val, bottomy);
			}
    	}
	}

	public void drawHdash(Graphics g, int x_val, int y_val, int maxLineLength) {
		// dashes are a quarter of the x height for short lines, half of it otherwise
		int numberOfLines = (int) (maxLineLength / (((maxLineLength <= 30) && (height <= 30) ? 0.25 : 0.5) * xheight));

		if ((numberOfLines % 2) == 0) numberOfLines += 1;

		double lineLength = maxLineLength / (double) numberOfLines;
		int    startx, endx;

		for (int i = 0; i < numberOfLines; i++) {
			if (i % 2 == 0) {
				startx = (int) (x_val + i * lineLength);
				endx = (int) (x_val + (i + 1) * lineLength);
				g.drawLine(startx, y_val, endx, y_val);
			}
		}
	}

	/**
	 * Each spanned row takes the span cell's share in it. Non-baseline rows split it evenly above
	 * and below. Baseline rows shift their ascent by half the growth.
	 */
	private void adjustRowHeight(int rowNum, int col_indx, int rspan) {
		for (int r = rowNum; r < (rowNum + rspan); r ++) {
			RowInfo row = (RowInfo) row_info.elementAt(r);
			CellInfo cl = getCell(r, col_indx);

			switch (cl.rowAlign) {
				case 10: // top
				case 2:  // center
				case 11: // bottom
				case 13: // axis
    					row.height = cl.height;
    					row.ascent = row.height/2;
					row.descent = row.height - row.ascent;
					break;

				case 12: // baseline
    					row.ascent += (cl.height - row.height)/2;
					row.height = cl.height;
					row.descent = row.height - row.ascent;
			}
		}
	}

	/***************************************************************************/
	// For support of groupalign: the align groups of each column are laid out
	// to common widths

	private void layoutAlignments()
	{
		// Without groupalign cells, the align group work is skipped.
		if(!hasAlignGroups) return;

		// Process matrix column by column
		for(int c = 0; c < num_cols; c++) {
			// One pass collects each group's widest left and right parts. The next pass sets every
			// cell to those widths. The lists exist only during this method.
			Vector maxWidths = new Vector();

			// Find maxWidth for this column
			for(int r = 0; r < num_rows; r++) {
				CellInfo cellInfo = getCell(r, c);

				// Allocate lists
				cellInfo.allocateAlignLists();

				// Populate alignGroupList text with width info
				cellInfo.buildAlignGroupList();

				// Update maxWidths, from current cell, if we find new list entries
				cellInfo.updateMaxAlignGroupList(maxWidths); }

			// For the column, add up maxWidths so we know how wide we
			// have to make this column
			int widthSum = 0;
			for(int widthIdx = 0; widthIdx < maxWidths.size(); widthIdx++) {
				CellInfo.Widths widths = (CellInfo.Widths) maxWidths.elementAt(widthIdx);
				widthSum += widths.left + widths.right; }

			// Layout width or alignments on each cell, now that we know what they are
			for(int r = 0; r < num_rows; r++) {
				CellInfo cellInfo = getCell(r, c);

				cellInfo.setAlignGroupWidth(maxWidths, widthSum);
				
				// Dealloc Vectors
				cellInfo.deallocateAlignLists(); }
		}
	}

	// Searches the children of a box for the first align mark
	private MAlignMark findAlignMark(Box box)
	{
	    for (int i = 0; i < box.children.size(); i ++) {
		Box c = box.children.elementAt(i);
		if( c instanceof MAlignMark) {
		    return (MAlignMark) c;
		}
		if (c instanceof MTable) {
			return ((MTable) c).findAlignMarkUsingAlignmentScope();
		}
		MAlignMark mar = findAlignMark(c);
		if (mar != null) return mar;
	    }

    	    return null;
	}

	// Finds the first align mark in the cells of columns without their own alignment scope
	public MAlignMark findAlignMarkUsingAlignmentScope()
	{
		// Row-major order, looking only in columns whose alignscope is off.
		for(int r = 0; r < num_rows; r++) {
			for(int c = 0; c < num_cols; c++) {
				if(getAlignScope(c) == false) {
					MTd curCell = getCell(r, c).mtdBox;
					if(curCell != null) {
						MAlignMark m = findAlignMark(curCell);
						if(m!= null) return m;
					}
				}
			}
		}
		return null;
	}
}
