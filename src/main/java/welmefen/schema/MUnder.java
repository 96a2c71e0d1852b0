package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandlerInterface;

/**
 * Under script only. Children are the base and the under script; size() pads the list with an
 * empty third box so MUnderover finds an over slot at index 2.
 */
public class MUnder extends MUnderover {

    public MUnder(Box parent) {
        super(parent);
        type = 8;
    }


    public MUnder() {
        type = 8;
    }


    /**
     * The usual constructor.
     */
    public MUnder(Equation expr) {
        super(expr);
        type = 8;
    }


    @Override
	public void size() {
        // The empty box is added only when fewer than three children exist, so repeated sizing
        // does not add more.
        if (children.size() < 3) {
            // Add the missing third child.
            addChild(new Box(this));
        }
        super.size();
    }


    @Override
    public void printSelected(String indent, OutputHandlerInterface out, boolean highlight,
            boolean selected_node_only, String properties, boolean multiselect, int start, int end, boolean display) {
        // Highlighted output uses one range over the base and the underscript, leaving out the
        // padding Box in slot 2; the plain branch writes head, children and tail explicitly.
        if (highlight && !reverse_video) {
            printSelectedNodes(indent, out, highlight, selected_node_only, properties, multiselect, start, end, display,
                    ALL_CHILDREN, 0, 2, true, true);
        } else if (multiselect && cpeer != null) {
            cpeer.printSelected(indent, out, highlight, selected_node_only, properties, multiselect, start, end,
                    display);
        } else {
            out.println(indent + makeHead(false, properties, display));

            printSelectedNodes(indent + "  ", out, highlight, selected_node_only, properties, multiselect, start, end,
                    display, ALL_CHILDREN, 0, 1, true, false);
            printSelectedNodes(indent + "  ", out, highlight, selected_node_only, properties, multiselect, start, end,
                    display, ALL_CHILDREN, 1, 2, false, true);
            out.println(indent + makeTail(properties, display));
        }
    }
} // Munder
