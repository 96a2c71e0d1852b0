/*
 * Collects what a selection inside a tree of Box nodes contains. scan walks the tree depth first,
 * records each highlighted (reverse-video) node in a per-kind list, sets the matching has flag and
 * picks a top node. setBox instead classifies one given box and finds its nearest MAction
 * ancestor. Callers then read the flags and the get enumerations, which reflect only the most
 * recent scan or setBox call, since both clear the lists first.
 */
package welmefen.editor;

import java.util.Enumeration;
import java.util.Vector;

import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MS;
import welmefen.schema.MStyle;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;

public class SelectionAttributes implements Cloneable {
    /**
     * Each list holds boxes in the order they were found, and one box may sit in several lists; an
     * MUnderover, for example, goes into both the under and the over list.
     */
    private Vector textElements = new Vector();
    private Vector opElements = new Vector();

    /**
    This is for remembering selected mstyles
    */
    private Vector rowElements = new Vector();

    private Vector fracElements = new Vector();
    private Vector underElements = new Vector();
    private Vector overElements = new Vector();
    private Vector matrixElements = new Vector();
    private Vector mtrElements = new Vector();
    private Vector actionElements = new Vector();

    /**
     * These public flags are set by determineTypes and cleared only at the start of scan and
     * setBox, not by reset.
     */
    public boolean hasSelection = false;
    public boolean hasRow = false;
    public boolean hasOp = false;
    public boolean hasText = false;
    public boolean hasFrac = false;
    public boolean hasUnder = false;
    public boolean hasOver = false;
    public boolean hasMatrix = false;
    public boolean hasMTr = false;
    public boolean hasAction = false;

    private boolean isAlone;

    /**
     * True when no later highlighted node found by recursive_scan shares a parent with the first
     * one.
     */
    private boolean singleTop;

    /**
     * Set by scan when the top was a plain Box with exactly one child, which then replaces it as
     * top.
     */
    private boolean selectedWhole;
    public Box top; // lowest common ancestor.
    public Box actionContainer = null; // if token has action as an ancestor

    /**
		 Scan IBox and determine whether
		 there are multiple selections or not,
		 and get the lowest common ancestor
		 of all the selections, find out whether
		 we have math operators selected, math tokes selected,
		 numerators, denominators or rows.
		*/
    public void scan(Box IBox) {

        hasSelection = false;
        hasRow = false;
        hasOp = false;
        hasText = false;
        hasFrac = false;
        hasUnder = false;
        hasOver = false;
        hasMatrix = false;
        hasMTr = false;
        hasAction = false;
        selectedWhole = false;
        reset();
        top = null;
        isAlone = true;

        recursive_scan(IBox);
        if (isAlone == false) {
            top = null;
        } else {
            // The exact class-name check matches only a plain Box, not its subclasses. Example: a
            // highlighted plain Box holding one MI makes top that MI and isWholeSelected() true;
            // with three children, top becomes null.
            if (top != null && top.getClass().getName().equals("welmefen.schema.Box")) {
                if (top.getNumChildren() == 1) {
                    selectedWhole = true;
                    top = top.getChild(0);
                } else {
                    top = null; // a box in which not all children selected

                }
            }
        }

    }
    /**
		 Set iBox.
		*/
    public void setBox(Box IBox) {
        hasSelection = false;
        hasRow = false;
        hasOp = false;
        hasText = false;
        hasFrac = false;
        hasUnder = false;
        hasOver = false;
        hasMatrix = false;
        hasMTr = false;
        hasAction = false;
        reset();
        top = IBox;
        // Unlike scan, hasSelection stays false here and top is the given box itself rather than a
        // highlighted node.
        determineTypes(IBox);

        findActionContainer(IBox);
    }
    /**
     * Visits a node before its children, so top is the first highlighted node in pre-order.
     * Children of a highlighted node are still visited, so a highlighted MFrac with a highlighted
     * MN inside sets both hasFrac and hasText.
     */
    private void recursive_scan(Box IBox) {
        // check this node
        if (IBox.isReverseVideo()) {
            hasSelection = true;

            if (top == null) {
                top = IBox;
                singleTop = true;
            } else if (IBox.getParent() == top.getParent()) {
                singleTop = false;
            }
            determineTypes(IBox);
        }

        // check all children
        Box currentChild;
        for (int i = 0; i < IBox.children.size(); i++) {
            currentChild = IBox.getChild(i);
            recursive_scan(currentChild);
        }

    }

    public void determineTypes(Box IBox) {
        if (IBox instanceof MStyle) {
            hasRow = true;
            rowElements.addElement(IBox);
        }

        if (IBox instanceof MI || IBox instanceof MN || IBox instanceof MS) {
            textElements.addElement(IBox);
            hasText = true;
        }

        // MUnderover is matched by exact class name and is therefore recorded as both under and
        // over.
        if (IBox instanceof MUnder || IBox.getClass().getName().equals("welmefen.schema.MUnderover")) {
            hasUnder = true;
            underElements.addElement(IBox);
        }
        if (IBox instanceof MOver || IBox.getClass().getName().equals("welmefen.schema.MUnderover")) {
            hasOver = true;
            overElements.addElement(IBox);
        }

        if (IBox instanceof MO) {
            hasOp = true;
            opElements.addElement(IBox);
        }

        if (IBox instanceof MFrac) {
            hasFrac = true;
            fracElements.addElement(IBox);
        }

        if (IBox instanceof MTable) {
            hasMatrix = true;
            matrixElements.addElement(IBox);
        }
        // Rows and cells share one list and one flag.
        if (IBox instanceof MTr || IBox instanceof MTd) {
            hasMTr = true;
            mtrElements.addElement(IBox);
        }

        if (IBox instanceof MAction) {
            hasAction = true;
            actionElements.addElement(IBox);
        }

    }

    public String toString() {
        return (
            " hasSelection ="
                + hasSelection
                + " hasRow="
                + hasRow
                + " hasOp="
                + hasOp
                + " hasText="
                + hasText
                + " hasFrac="
                + hasFrac
                + " hasUnder="
                + hasUnder
                + " hasOver="
                + hasOver
                + " hasMatrix="
                + hasMatrix
                + " hasAction="
                + hasAction
                + " top="
                + top
                + "\n");
    }

    public Enumeration getText() {
        return textElements.elements();
    }

    public Enumeration getOp() {
        return opElements.elements();
    }

    /**
     * Text tokens are at index 0 and operators at index 1.
     */
    public Enumeration[] getTokens() {
        Enumeration[] e = { textElements.elements(), opElements.elements() };
        return e;
    }

    public Enumeration getRow() {
        return rowElements.elements();
    }

    public Enumeration getFrac() {
        return fracElements.elements();
    }

    public Enumeration getUnder() {
        return underElements.elements();
    }

    public Enumeration getOver() {
        return overElements.elements();
    }

    public Enumeration getMatrix() {
        return matrixElements.elements();
    }
    public Enumeration getMTr() {
        return mtrElements.elements();
    }
    public Enumeration getAction() {
        return actionElements.elements();
    }

    public void addRow(Box value) {
        rowElements.addElement(value);
    }

    /**
     * Leaves the has flags untouched; scan and setBox clear those themselves.
     */
    public void reset() {
        textElements.removeAllElements();
        opElements.removeAllElements();
        rowElements.removeAllElements();
        fracElements.removeAllElements();
        underElements.removeAllElements();
        overElements.removeAllElements();
        matrixElements.removeAllElements();
        mtrElements.removeAllElements();
        actionElements.removeAllElements();
        actionContainer = null;
    }

    /**
     * Returns true if the nearest MTable ancestor (or the box itself)
     * is one of the selected tables, otherwise false.
     */
    public boolean hasTableAncestor(Box value) {
        // Starts at the box itself, so passing a selected table returns true. The found table is
        // compared by identity against the recorded tables, so an equal but different table object
        // does not count.
        Box parent = value;
        while (parent != null && !(parent instanceof MTable)) {
            parent = parent.getParent();
            if (parent == null)
                break;
        }
        if (parent == null)
            return false;

        Enumeration matrixElements = getMatrix();
        while (matrixElements.hasMoreElements()) {
            if (parent == (Box) matrixElements.nextElement())
                return true;
        }
        return false;
    }
    /** records the nearest maction ancestor of the box
     *  as the action container
    */
    public void findActionContainer(Box value) {
        Box parentNode = value;
        boolean findMultiple = false;
        // Starts from the parent, so the box itself is never taken as its own container even if it
        // is an MAction. The loop runs to the root, but only the first, nearest MAction is kept.
        while (parentNode.getParent() != null) {
            parentNode = parentNode.getParent();
            if (parentNode instanceof MAction) {
                //record the first ancestor found and but update findMultiple flag
                if (findMultiple == false)
                    actionContainer = parentNode;
                findMultiple = true;
            }
        }
    }

    /**
     * Counts text and operator tokens together.
     */
    public int getNumTokens() {
        return textElements.size() + opElements.size();
    }

    public boolean hasSingleTop() {
        return singleTop;
    }

    public boolean isWholeSelected() {
        return selectedWhole;
    }

    /**
     * Object.clone gives a shallow copy, so both objects share the same Vectors and a later scan
     * or reset on either clears the other's lists too. If cloning throws, this object itself is
     * returned.
     */
    public SelectionAttributes getCopy() {
        SelectionAttributes sa = null;
        try {
            sa = (SelectionAttributes) this.clone();
        } catch (CloneNotSupportedException e) {
            return this;
        }
        return sa;
    }

}
