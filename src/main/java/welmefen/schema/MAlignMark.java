package welmefen.schema;

import welmefen.app.Equation;

/**
 * An alignment mark; an empty element that takes no space.
 */

public class MAlignMark extends Box {

    /**
     * @param eq the equation
     */
    public MAlignMark(Equation eq) {
        super(eq);
        init();
    }

    /**
     *
     * @param box
     */
    public MAlignMark(Box box) {
        super(box);
        init();
    }

    public MAlignMark() {
        init();
    }

    void init() {
        // Marked as an empty tag with no size or position of its own, so it takes no space.
        type = 2;
        kind = KIND_MSPACE;
        emptyTag = true;
    }

    public void position() {
    }

    public void  size() {
    }

}
