package welmefen.array;

import java.util.Vector;

import welmefen.schema.Box;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MAlignMark;
import welmefen.schema.MN;
import welmefen.schema.MTable;
import welmefen.schema.MTd;

/**
 * Layout of one table cell: its content, span, alignment, extent and position. For groupalign,
 * ArrayDims.layoutAlignments asks each cell of a column for the widths of its align groups on
 * either side of their alignment points, then has every cell widen its MAlignGroup elements so
 * that the alignment points of the column line up.
 */
public class CellInfo {
    public MTd mtdBox;
    public int rspan = 1, cspan = 1;
    public int rowAlign, colAlign;
    public String groupAlignString;
    public Vector groupAlignList;
    public boolean occupied;
    public boolean draw_rSep = true, draw_cSep = true;
    public int height, width, ascent, descent, top, left;

    // the MAlignGroup elements of the cell and the Widths of the group each one starts
    private Vector alignGroups, groupWidths;

    /**
     * The width of an align group left and right of its alignment point.
     */
    public static class Widths {
        public int left, right;
    }

    /**
     * Must run before buildAlignGroupList, which appends to these lists.
     */
    public void allocateAlignLists() {
        alignGroups = new Vector();
        groupWidths = new Vector();
    }

    /**
     * Finds the align groups of the cell and measures each one. A group runs from its
     * MAlignGroup to the next one, or to the end of the cell. Its alignment point is its first
     * MAlignMark; without one, groupAlignList decides (its last entry serves the remaining
     * groups): 1 left edge, 2 centre, 3 right edge, 4 the decimal point of its first MN, or the
     * right edge if it has none.
     */
    public void buildAlignGroupList() {
        if (mtdBox == null) return;
        Vector items = new Vector();
        collect(mtdBox, items);
        // All positions below are relative to the cell's left edge.
        int base = mtdBox.getHPos();
        for (int i = 0; i < items.size(); i++) {
            if (!(items.elementAt(i) instanceof MAlignGroup)) continue;
            MAlignGroup group = (MAlignGroup) items.elementAt(i);
            // A group's content starts after its MAlignGroup, so the marker's own width is left
            // out.
            int start = group.getHPos() + group.getWidth() - base;
            // The last group runs to the cell's right edge.
            int end = mtdBox.getWidth();
            int point = -1;
            int type = 1;
            if (groupAlignList != null && groupAlignList.size() > 0) {
                // alignGroups.size() is this group's index. Past the end of groupAlignList the
                // last entry applies: with {1, 3} and three groups, the codes are 1, 3, 3.
                type = ((Integer) groupAlignList.elementAt(Math.min(alignGroups.size(),
                        groupAlignList.size() - 1))).intValue();
            }
            for (int j = i + 1; j < items.size(); j++) {
                Box b = (Box) items.elementAt(j);
                if (b instanceof MAlignGroup) {
                    end = b.getHPos() - base;
                    break;
                }
                // Only the first MAlignMark fixes the point, or with code 4 the first item of any
                // kind. An item that is not an MN gives its left edge.
                if (point < 0 && (b instanceof MAlignMark || type == 4)) {
                    point = b.getHPos() - base - start;
                    if (b instanceof MN) point += ((MN) b).widthToDecimalPoint();
                }
            }
            Widths w = new Widths();
            if (point < 0) {
                // For a group 40 wide: code 1 gives 0, code 2 gives 20, and code 3, or code 4
                // without an item, gives 40.
                point = type == 1 ? 0 : type == 2 ? (end - start) / 2 : end - start;
            }
            w.left = point;
            // left + right always equals the group's width.
            w.right = end - start - point;
            alignGroups.addElement(group);
            groupWidths.addElement(w);
        }
    }

    // the align groups, marks and numbers below b in document order; nested tables align their
    // own groups
    private static void collect(Box b, Vector items) {
        for (int i = 0; i < b.getNumChildren(); i++) {
            Box c = b.getChild(i);
            if (c instanceof MAlignGroup || c instanceof MAlignMark || c instanceof MN) {
                items.addElement(c);
            } else if (!(c instanceof MTable)) {
                collect(c, items);
            }
        }
    }

    public void updateMaxAlignGroupList(Vector maxWidths) {
        for (int i = 0; i < groupWidths.size(); i++) {
            Widths w = (Widths) groupWidths.elementAt(i);
            // A cell with more groups lengthens the column's list. Entry i holds the widest left
            // and right part of group i over the cells.
            if (i >= maxWidths.size()) {
                maxWidths.addElement(new Widths());
            }
            Widths max = (Widths) maxWidths.elementAt(i);
            max.left = Math.max(max.left, w.left);
            max.right = Math.max(max.right, w.right);
        }
    }

    /**
     * Widens each MAlignGroup so that its group's alignment point lands where the column's widest
     * groups put it, lays the cell out again with those widths locked, and gives the cell the
     * column's full aligned width.
     */
    public void setAlignGroupWidth(Vector maxWidths, int width) {
        // A cell without groups keeps its layout and its width.
        if (alignGroups.size() == 0) return;
        for (int i = 0; i < alignGroups.size(); i++) {
            Widths w = (Widths) groupWidths.elementAt(i);
            // maxWidths needs at least as many entries as this cell has groups, which
            // updateMaxAlignGroupList ensures.
            Widths max = (Widths) maxWidths.elementAt(i);
            // Pads this group's left part up to the column's widest, plus what the previous
            // group's right part lacks. Max left 30, own 10, previous max right 25, own 15: space
            // 20 + 10 = 30.
            int space = max.left - w.left;
            if (i > 0) {
                space += ((Widths) maxWidths.elementAt(i - 1)).right
                        - ((Widths) groupWidths.elementAt(i - 1)).right;
            }
            ((MAlignGroup) alignGroups.elementAt(i)).setWidthAndSizeLock(space);
        }
        // laying out the cell registers it in the table again, which resets its alignment
        int saveRowAlign = rowAlign, saveColAlign = colAlign;
        String saveGroupAlign = groupAlignString;
        mtdBox.layout();
        rowAlign = saveRowAlign;
        colAlign = saveColAlign;
        groupAlignString = saveGroupAlign;
        // Spanning cells keep their own width; only single-column cells take the column's width.
        if (cspan == 1) this.width = width;
    }

    public void deallocateAlignLists() {
        // Releases the locks set by setAlignGroupWidth before the lists are dropped. Needs
        // allocateAlignLists to have run first.
        for (int i = 0; i < alignGroups.size(); i++) {
            ((MAlignGroup) alignGroups.elementAt(i)).setSizeLock(false);
        }
        alignGroups = null;
        groupWidths = null;
    }
}
