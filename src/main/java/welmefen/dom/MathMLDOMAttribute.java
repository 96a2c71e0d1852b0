/*
 * Implements the DOM Attr interface as a plain name/value holder tied to an owner document and,
 * once attached, an owner element. Writes through setValue or setNodeValue go to the local fields
 * and, when an owner element exists, are copied into that element's attribute list and mark the
 * owner document as tainted. setValueOnly changes only the local fields. The tree-navigation,
 * namespace and user-data methods return null, false or 0. cloneNode copies name, value and owner
 * document but not the owner element.
 */
package welmefen.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

import welmefen.app.Equation;
import welmefen.schema.Box;

/**
 * MathML DOM Interface
 */

public class MathMLDOMAttribute implements Attr {
    private Document ownerDocument =null;
    private Element ownerElement =null;
    private String name="";
    /**
     * Stays false only for attributes built from a document and a name; every other constructor
     * and every value write sets it true.
     */
    private boolean specified =false;
    private String value="";

    /**
     * Used by cloneNode. The copy has no owner element, so MathMLDOMNamedNodeMap.setNamedItem can
     * attach it to another element, and it is marked specified whatever the source's flag.
     */
    private MathMLDOMAttribute(MathMLDOMAttribute attr) {
        this.name = attr.getName();
        this.value = attr.getValue();
        this.specified = true;
        this.ownerDocument = attr.getOwnerDocument();
    }

    /**
     * Builds a detached attribute with an empty value, specified false and no owner element.
     */
    public MathMLDOMAttribute(Document ownerDocument, String name) {
        this.ownerDocument = ownerDocument;
        this.name = name;
    }

    /**
     * ownerElement must be non-null, because its owner document is read here.
     */
    public MathMLDOMAttribute(Element ownerElement, String name, String value) {
        this.ownerDocument = ownerElement.getOwnerDocument();
        this.ownerElement = ownerElement;
        this.name = name;
        this.value = value;
        this.specified = true;
    }

    /**
     * Returns the name of this attribute.
     */
    public String getName() {
        return this.name;
    }

    /**
     * If this attribute was explicitly given a value in the original
     * document, this is <code>true</code>; otherwise, it is
     * <code>false</code>.
     */
    public boolean getSpecified() {
        return this.specified;
    }

    /**
     * On retrieval, the value of the attribute is returned as a string.
     */
    public String getValue() {
        return this.value;
    }
    /**
     * Delegates so that both value setters share the same copy into the owner element.
     */
    public void setValue(String value) throws DOMException
    {
        setNodeValue(value);
    }

    /**
     * The <code>Element</code> node this attribute is attached to or
     * <code>null</code> if this attribute is not in use.
     */
    public Element getOwnerElement() {
        return this.ownerElement;
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    public boolean isId() {
        return false;
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        return 0;
    }

    public String getBaseURI() {
        return null;
    }

    public Object getFeature(String feature, String version) {
        return null;
    }

    public String getTextContent() throws DOMException {
        return null;
    }

    public Object getUserData(String key) {
        return null;
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }

    public boolean isEqualNode(Node arg) {
        return false;
    }

    public boolean isSameNode(Node other) {
        return false;
    }

    public String lookupNamespaceURI(String prefix) {
        return null;
    }

    public String lookupPrefix(String namespaceURI) {
        return null;
    }

    public void setTextContent(String textContent) throws DOMException {
        //not implemented yet
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }

    /**
     * Only records the element. The current value is not copied into that element's attribute list
     * until the next setNodeValue or setValue.
     */
    public void setOwnerElement(Element ownerElement) {
        this.ownerElement = ownerElement;
    }

    /**
     * The name of this attribute.
     */
    public String getNodeName() {
        return this.name;
    }
    public String getNodeValue() throws DOMException {  // raises (DOMException)
        return this.value;
    }

    /**
     * The local fields are updated before the owner checks, so they change even if a later step
     * throws.
     */
    public void setNodeValue(String value) throws DOMException {
        this.value=value;
        this.specified = true;

        String att_name= this.getName();

        // Attached attributes require ownerElement to be a Box and ownerDocument an Equation, or
        // the casts throw ClassCastException. For a detached attribute only the local fields
        // change and nothing is tainted.
        if(ownerElement!=null) {
            Box b1 = (Box)ownerElement;
            b1.attributeList.setAttribute(att_name, value);
            ((Equation)ownerDocument).setTainted(true);
        }
    }

    /**
     * A code representing the type of the underlying object, as defined above.
     */
    public short getNodeType() {
        return Node.ATTRIBUTE_NODE;
    }

    public Node getParentNode() {
        return null;
    }

    public NodeList getChildNodes() {
        return null;
    }

    public Node getFirstChild() {
        return null;
    }

    public Node getLastChild() {
        return null;
    }

    public Node getPreviousSibling() {
        return null;
    }

    public Node getNextSibling() {
        return null;
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public boolean hasAttributes() {
        return false;
    }

    public Document getOwnerDocument() {
        return ownerDocument;
    }

    public void setOwnerDocument(Document doc) {
        this.ownerDocument = doc;
    }

    public Node insertBefore(Node newChild,
                             Node refChild)
        throws DOMException {
        return null;
    }

    public Node replaceChild(Node newChild,
                             Node oldChild)
        throws DOMException {
        return null;
    }

    public Node removeChild(Node oldChild)
        throws DOMException {
        return null;
    }

    public Node appendChild(Node newChild)
        throws DOMException {
        return null;
    }

    public boolean hasChildNodes() {
        return false;
    }

    /**
     * The deep flag is ignored because an attribute here never has children.
     */
    public Node cloneNode(boolean deep) {
        return new MathMLDOMAttribute(this);
    }

    public void normalize() {
    }

    public boolean supports(String feature,
                            String version) {
        return false;
    }

    public boolean isSupported(String feature, String version) {
    	// TODO implement this org.w3c.dom.Node method
    	return false;
    }

    public String getNamespaceURI() {
    	// TODO implement this org.w3c.dom.Node method
    	return null;
    }

    public String getPrefix() {
    	// TODO implement this org.w3c.dom.Node method
    	return null;
    }

    public void setPrefix(String prefix) throws DOMException {
    	// TODO implement this org.w3c.dom.Node method
    }

    /**
     * No namespace handling, so the local name is the full node name.
     */
    public String getLocalName() {
        return getNodeName();
    }

    /**
     * Sets value and specified without writing to the owner element's attribute list or tainting
     * the document.
     */
    public void setValueOnly(String value) {
        this.value=value;
        this.specified = true;
    }


}
