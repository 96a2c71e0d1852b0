/*
 * When useLinearForm is set, the box presents lb_rewrite as its single display child and takes its
 * atomicity from it; otherwise it shows its own children and reports itself atomic.
 */
package welmefen.schema;

import welmefen.app.Equation;

/////// Manages single line display of math

public class LineBreakRewriter extends Box {

    boolean useLinearForm = false;
    Box lb_rewrite;

	public LineBreakRewriter(Equation eq) { super(eq); }
	public LineBreakRewriter(Box b) { super(b); }
    public LineBreakRewriter() {}

    public Box getDisplayChild(int j) {
        if (useLinearForm)
            return lb_rewrite;
        return getChild(j);
    }

    public int getDisplayChildIndex(Box b) {
        // In linear form, index 1 is returned for any box.
        if (useLinearForm) return(1);
        return getChildIndex(b);
    }

    public int getNumDisplayChildren() {
        if (useLinearForm) return 1;
        return children.size();
    }

    public boolean isAtomic() {
        if (useLinearForm) return lb_rewrite.isAtomic();
        return true;
    }    	

}
