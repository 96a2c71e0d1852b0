package welmefen.array;

import java.util.Vector;

import welmefen.schema.MTd;

/** PLACEHOLDER */
public class CellInfo {
    public MTd mtdBox;
    public int rspan = 1, cspan = 1;
    public int ra, ca;
    public String groupAlignString;
    public Vector groupAlignList;
    public boolean occupied;
    public boolean draw_rSep = true, draw_cSep = true;
    public int height, width, ascent, descent, top, left;

    public static class Widths {
        public int left, right;
    }

    public void allocateAlignLists() {
    }

    public void buildAlignGroupList() {
    }

    public void updateMaxAlignGroupList(Vector maxWidths) {
    }

    public void setAlignGroupWidth(Vector maxWidths, int width) {
    }

    public void deallocateAlignLists() {
    }
}
