package welmefen.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import welmefen.app.Equation;
import welmefen.resources.Messages;
import welmefen.schema.Box;

/**
 * MathML DOM Interface
 */

public class MathMLDOMNamedNodeMap implements NamedNodeMap {
    private Document ownerDocument;
    private Element ownerElement;

    /**
     * ownerElement must be non-null and, for every lookup below, a Box. Mutations also require its
     * document to be an Equation.
     */
    public MathMLDOMNamedNodeMap(Element ownerElement) {
        this.ownerDocument = ownerElement.getOwnerDocument();
        this.ownerElement = ownerElement;
    }

    public Node getNamedItem(String name) {
        return ((Box) ownerElement).attributeList.getAttributeNode(name);
    }

    /**
     * Adds an attribute node to the owner element. A node without owner
     * document or owner element is first attached to this map's.
     * @param arg  The attribute node to store in this map.
     * @return  The result of storing the node in the attribute list.
     * @exception DOMException
     *   INUSE_ATTRIBUTE_ERR: Raised if <code>arg</code> is an
     *   <code>Attr</code> that is already an attribute of another
     *   <code>Element</code> object. The DOM user must explicitly clone
     *   <code>Attr</code> nodes to re-use them in other elements.
     *   <br>WRONG_DOCUMENT_ERR: Raised if <code>arg</code> was created from a
     *   different document than the one that created this map.
     */
    public Node setNamedItem(Node arg) throws DOMException {
        Node result = null;
     	// arg must be a MathMLDOMAttribute or the casts throw. A detached node is adopted before
     	// the checks, so a freshly created attribute always passes both.
     	if (((MathMLDOMAttribute) arg).getOwnerDocument() == null)
        {
           ((MathMLDOMAttribute) arg).setOwnerDocument(ownerDocument);
        }

       	if (((MathMLDOMAttribute) arg).getOwnerElement() == null)
        {
           ((MathMLDOMAttribute) arg).setOwnerElement(ownerElement);
        }

    	// check for wrong_document_error
    	if (((MathMLDOMAttribute) arg).getOwnerDocument() != ownerDocument)
	{
            // Reached only when arg already had a different owner document before this call.
            String errorString = Messages.getString("The argument node was created from a different document.");
 	    	throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, errorString);
 	}

        // if not wrong_document_error check for other errors
        if (((MathMLDOMAttribute)arg).getOwnerElement() != ownerElement)
        {
            // Reached only when arg was already attached to another element of the same document.
            String errorString = Messages.getString("The argument is already an attribute of another element.");
            errorString += (" " + Messages.getString("To re-use it, you must explicitly clone it first."));
            throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR, errorString);
        }


        ( (Equation)ownerDocument).setTainted(true);
        // The document is tainted before storing, even though setAttributeNode determines the
        // result.
        return ((Box) ownerElement).attributeList.setAttributeNode(arg);

    }

    public Node removeNamedItem(String name) throws DOMException {
        Node result = null;
        // Tainting happens only when something was removed. Otherwise NOT_FOUND_ERR is thrown.
        result = ((Box) ownerElement).attributeList.removeAttributeNode(name);
       	if (result != null)
        {
    		( (Equation)ownerDocument).setTainted(true);
       		return result;
        }
        else
    	{
            String errorString = Messages.getString("There is no item with the specified name.");
 	    	throw new DOMException(DOMException.NOT_FOUND_ERR, errorString);
    	}

    }

    public Node item(int index) {
        // The index is passed straight to the attribute list, with no range check here.
        return ((Box) ownerElement).attributeList.getAttributeNode(index);
    }

    public int getLength() {
	// The length is the attribute list size, so it stays consistent with item indices.
	return ((Box) ownerElement).attributeList.size();
    }

    /**
     * The NS variants do nothing and return null, even for an existing name.
     */
    public Node getNamedItemNS(String namespaceURI, String localName) {
        // TODO implement this org.w3c.dom.NamedNodeMap method
	return null;
    }

    public Node setNamedItemNS(Node arg) throws DOMException {
        // TODO implement this org.w3c.dom.NamedNodeMap method
	return null;
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        // TODO implement this org.w3c.dom.NamedNodeMap method
	return null;
    }

}
