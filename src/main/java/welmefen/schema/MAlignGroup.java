/*
 * An empty element with no size or drawing. Each constructor runs init, which marks the group as
 * an empty-tag space-like kind and walks up its ancestors to flag the nearest enclosing MTable as
 * having alignment groups. layout resets width to 0 unless setWidthAndSizeLock has fixed a width,
 * which then survives later layouts until the lock is cleared.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;

/**
 * An alignment group. On creation it tells an enclosing MTable that the
 * table contains alignment groups.
 */

public class MAlignGroup extends Box {

    private boolean lockSize = false;

    public MAlignGroup(Equation eq) {
        super(eq);
        init();
    }

    public MAlignGroup(Box b) {
        super(b);
        init();
    }

    public MAlignGroup() {
        init();
    }

    public void init() {
        type = 2;
        kind = KIND_MSPACE;
        emptyTag = true;
        notifyTable();
    }

    private void notifyTable() {
        Box b = this.getParent();
        while (b != null) {
            // The step up happens before the test, so the immediate parent is skipped and the
            // search starts at the grandparent; a group with no parent when init runs notifies no
            // table.
            b = b.getParent();
            if (b instanceof MTable) {
                ((MTable) b).setHasAlignGroups();
                break;
            }
        }
    }

    public void setSizeLock(boolean val) {
        lockSize = val;
    }

    public void setWidthAndSizeLock(int w) {
        width = w;
        lockSize = true;
    }

    public void layout() {
        // do nothing if already sized
        if (lockSize) return;
        width = 0;
    }

    public void position() {
    }

    public void size() {
    }

    public void paint(Graphics g) {
    }

}
