/*
 * Keeps an element name and a numeric type in step, looking one up from the other through
 * MathMLDictionary in the two typed constructors, and also holds a content_type code and an empty
 * flag. getCopy deep-copies the box by reflection, copying each child recursively. printSelected
 * writes the box as markup through makeHead and makeTail, which build tags via makeTag. A null
 * name makes the box serialize as the root math element, which is the only case that receives a
 * namespace declaration.
 */
package welmefen.schema;

import welmefen.app.Equation;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.util.OutputHandlerInterface;

public class ContentBox extends Box {
	public String name = null;
	public int type = 0, content_type = 0;
	public boolean empty = true;


	public ContentBox(Equation eq) { super(eq); }
	/**
	 * The short code is turned into its element name, so type and name always describe the same
	 * element.
	 */
	public ContentBox(Box t, short y, int ct) {
		super(t);
		type = y;
		name = MathMLDictionary.getElementName(y);
		content_type = ct;
	}
	/**
	 * The reverse mapping: the keyword for the given name fills type.
	 */
	public ContentBox(Box t, String n, int ct) {
		super(t);
		type = MathMLDictionary.getKeyword(n);
		name = n;
		content_type = ct;
	}
	public ContentBox() {}

	public Box getCopy() {
    	Box tmp = null;
    	ContentBox cb = null;
    	try {
    		// Instantiates the runtime class, so copying a subclass yields that subclass; this
    		// relies on the class having a no-argument constructor.
    		cb = (ContentBox)getClass().newInstance();
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	cb.parent = parent;
    	cb.my_view = my_view;
    	cb.ppeer = ppeer;
    	cb.cpeer = cpeer;
    	cb.setAttributeList(attributeList);
    	cb.udata = udata;
    	cb.adata = adata;
    	// Children are copied recursively and reparented to the copy, so the copy's subtree is
    	// separate, while parent, view, peers and data fields are shared references.
    	for (int i=0; i < getNumChildren(); i++) {
    		tmp = getChild(i).getCopy();
    		tmp.setParent(cb);
    		cb.addChild(tmp);
    	}
    	cb.type = type;
    	cb.content_type = content_type;
    	cb.name = name;
    	cb.empty = empty;
		return cb;
	}


	public String makeHead(boolean show_prefix, String nsp) {
        String aString = "<" + makeTag(nsp);
        // Only the unnamed root math element gets an xmlns declaration, and only when show_prefix
        // is set; for example, nsp "m" yields xmlns:m bound to the MathML namespace.
        if (name == null) {
            if (show_prefix) // include a default prefix
            {
                if (!"".equals(nsp))
                    aString += " xmlns:" + nsp + "='http://www.w3.org/1998/Math/MathML'";
                else
                    aString += " xmlns='http://www.w3.org/1998/Math/MathML'";
            }
        }
        // Row 0 of the returned table holds attribute names and row 1 the matching values, indexed
        // by attribute position.
        String[][] aList = attributeList.getAttributeInfos();
        for (int i = 0; i < attributeList.size(); i++)
            aString += " " + aList[0][i] + "='" + aList[1][i] + "'";
        // The tag self-closes only when the box is empty and has no children; otherwise the caller
        // must print makeTail.
        if (empty && getNumChildren() == 0)
            aString = aString + "/>";
        else
            aString = aString + ">";
        return aString;
    }

	/* pass in the prefix to be used for matching  */
    public String makeTag(String nsp) {
        // Examples: "m" becomes "m:" and gives "m:mi"; "m:" is kept as it is; null or "" gives no
        // prefix.
        if (nsp == null) nsp = "";
        if (!"".equals(nsp) && nsp.charAt(nsp.length() - 1) != (int) ':')
            nsp += ':';
        return ((name == null) ? (nsp + "math") : (nsp + name));
    }

    /* pass in the prefix..  */
	public void printSelected(String indent_string,
                              OutputHandlerInterface outHandler,
                              boolean ind_kids, boolean show_prefix,
                              String nsp,
                              boolean was_highlighted, int start, int end, boolean need_text) {
		// A leaf prints on one line: the start tag, then its text and end tag unless it is empty
		// with no text nodes.
		if (children.size() == 0) { // element w/ text
		    if (empty && getNumTextNodes() == 0)
		        outHandler.println(indent_string + makeHead(show_prefix, nsp));
		    else
		        outHandler.println(indent_string + makeHead(show_prefix, nsp) +
		                unicodeData(start, end, need_text) + makeTail(nsp, need_text));
		}
		else { // element with kids
            outHandler.println(indent_string + makeHead(show_prefix, nsp));
            // Children are printed two spaces deeper, between separate start-tag and end-tag
            // lines.
            printSelectedNodes(indent_string + "  ", outHandler, false, show_prefix, nsp, was_highlighted, start, end, need_text,
                    ALL_CHILDREN, 0, getNumChildren(), true, true);
            outHandler.println(indent_string + makeTail(nsp, need_text));
        }
	}
}
