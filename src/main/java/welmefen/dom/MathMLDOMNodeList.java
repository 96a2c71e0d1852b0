/*
 * Vector-backed NodeList filled through addNode. getLength reads the vector size, while the public
 * length field is refreshed only by addNode.
 */
package welmefen.dom;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * MathML DOM Interface
 */

public class MathMLDOMNodeList
    implements NodeList {

    private Vector nodelist= new Vector();
    public int length;
    public int getLength()
    {
        return nodelist.size();
    }

    public Node item(int param)
    {
        // Out-of-range indices throw ArrayIndexOutOfBoundsException from Vector.elementAt instead
        // of returning null.
        return (Node) nodelist.elementAt(param);
    }

    public void addNode(Node n)
    {
	nodelist.addElement(n);
	this.length= nodelist.size();
    }
}
