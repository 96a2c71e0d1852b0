package welmefen.schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.PrintStream;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.UserDataHandler;

import welmefen.action.SyntaxInfo;
import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.SemanticConstants;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.dom.MathMLDOMNamedNodeMap;
import welmefen.dom.MathMLDOMNodeList;
import welmefen.editor.Cursor;
import welmefen.editor.Template;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;
import welmefen.resources.Messages;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.GraphicsUtilities;
import welmefen.util.OutputHandler;
import welmefen.util.OutputHandlerInterface;
import welmefen.util.SystemInfo;

public class Box implements Element, AttributeConstants, SemanticConstants {
	public AttributeLinkList attributeList;
	public AttributeLinkList attributeEnvironment;
	private AttributeLinkList internalAttrList;
	public MathMLDOMNamedNodeMap attributeMap;

	// dom message
	String message = null;

	public int type = 1;
	public int kind = KIND_OTHER;

	// keys for the font attributes
	private final short FAMILY = 0;
	private final short WEIGHT = 1;
	private final short SLANT = 2;

	// keys for the units conversion (2nd param to processUnits)
	protected static final short TO_EM = 0;
	protected static final short TO_EX = 1;
	protected static final short TO_PT = 2;

	protected static final int DEFAULT_TABLE_WIDTH = 600;

	/**
	 * backPtr is set on copies and leads to the original.
	 */
	Box parent, backPtr;
	public Equation my_view;
	public Box ppeer;
	public ContentBox cpeer;
	protected int boxID;
	/**
	 * adata keeps the text as given, with entity references; udata holds it with them resolved,
	 * and data holds one ExtendedChar per udata character, built by setData.
	 */
	protected String udata, adata;
	/**
	 * The udata last converted into data, which lets setData skip unchanged text.
	 */
	private String udata_old;
	ExtendedChar[] data;
	/**
	 * left and top are relative to the parent; absleft and abstop are the absolute position saved
	 * by paint.
	 */
	public int left, top, width, height, ascent, descent, absleft, abstop;
	protected int hOffset, vOffset;
	private boolean isLineWrapped;
	private int singleLineHeight;
	protected int depth;
	protected Font fn;
	protected FontMetrics fm; // cached for efficiency
	protected Color fgcolor, bgcolor;
	protected int xheight; // height of "x" in current font (.63 * ascent)
	protected boolean italic, reverse_video, embellished_op, is_spacelike,
			useNewFontSystem;
	protected int font_prec;

	public Vector<Box> children;
	protected Vector<TextNode> textNodes;
	protected Vector<TextNode> displayTextNodes;
	protected static final int DISPLAY_CHILDREN = 0;
	protected static final int ALL_CHILDREN = 1;

	protected int semantic_type, semantic_form, semantic_prec,
			semantic_fencetype;
	protected SyntaxInfo syntax_info;
	protected boolean atomic;

	public int breakLookAhead;
	protected boolean escapeSpecial;
	protected boolean emptyTag;

	public static final String CURSOR_TAG = "<?cursor?>";
	public static final String START_HL_TAG = "<?hlstart?>";
	public static final String END_HL_TAG = "<?hlend?>";
	public static final String INDENTATION = "   ";
	public static final String FOR_WHICH_KEYWORD = ", for which&nbsp;";
	public static final String THEN_KEYWORD = ", then&nbsp;";

	int debug = 0;
	PrintStream o = System.out;

	private static final String USE_NEW_FONT = "XXX"; // marker family for the
														// new font system
	private static final Locale LOCALE_EN = new Locale("en");
	/**
	 * The next text node to print during printSelected.
	 */
	private int index;

	// information about token breaks
	private Vector<Integer> breakPoints; // indexes in ExtendedChar data
	private Vector<Integer> xShifts; // shifts in x-offset for each break
	private Vector<Integer> yShifts; // shifts in y-offset for each break

	// Constructor for the equation view root
	public Box(Equation my_view) {
		ppeer = null;
		cpeer = null;
		boxID = -1;
		udata = "";
		udata_old = "";
		adata = "";
		data = new ExtendedChar[0];
		left = 0;
		top = 0;
		width = 0;
		height = 0;
		ascent = 0;
		descent = 0;
		absleft = 0;
		abstop = 0;
		hOffset = 0;
		vOffset = 0;
		isLineWrapped = false;
		singleLineHeight = 0;
		fn = null;
		fm = null;
		fgcolor = null;
		bgcolor = null;
		xheight = 0;
		italic = false;
		reverse_video = false;
		embellished_op = false;
		is_spacelike = false;
		font_prec = 1;
		useNewFontSystem = false;

		children = new Vector<Box>();
		textNodes = new Vector<TextNode>();
		displayTextNodes = new Vector<TextNode>();

		semantic_type = 0;
		semantic_form = 0;
		semantic_prec = 0;
		semantic_fencetype = 0;
		syntax_info = null;
		atomic = true;

		breakLookAhead = 0;
		escapeSpecial = false;
		emptyTag = false;
		index = 0;

		breakPoints = new Vector<Integer>(5);
		xShifts = new Vector<Integer>(5);
		yShifts = new Vector<Integer>(5);
		this.my_view = my_view;
		parent = null;
		makeAttributeList();
		type = 68;
	}

	// Constructor when parent exists
	public Box(Box parent) {
		ppeer = null;
		cpeer = null;
		boxID = -1;
		udata = "";
		udata_old = "";
		adata = "";
		data = new ExtendedChar[0];
		left = 0;
		top = 0;
		width = 0;
		height = 0;
		ascent = 0;
		descent = 0;
		absleft = 0;
		abstop = 0;
		hOffset = 0;
		vOffset = 0;
		isLineWrapped = false;
		singleLineHeight = 0;
		fn = null;
		fm = null;
		fgcolor = null;
		bgcolor = null;
		xheight = 0;
		italic = false;
		reverse_video = false;
		embellished_op = false;
		is_spacelike = false;
		font_prec = 1;
		useNewFontSystem = false;

		children = new Vector<Box>();
		textNodes = new Vector<TextNode>();
		displayTextNodes = new Vector<TextNode>();

		semantic_type = 0;
		semantic_form = 0;
		semantic_prec = 0;
		semantic_fencetype = 0;
		syntax_info = null;
		atomic = true;

		breakLookAhead = 0;
		escapeSpecial = false;
		emptyTag = false;
		index = 0;

		breakPoints = new Vector<Integer>(5);
		xShifts = new Vector<Integer>(5);
		yShifts = new Vector<Integer>(5);
		// The new box is not added to the parent's children; addChild or insertChildAt does that
		// and also sets boxID.
		this.parent = parent;
		my_view = parent.my_view;
		makeAttributeList();
		type = 68;
	}

	// Constructor -- for making copies; parent == null and my_view
	// must be explicitly set by calling method
	public Box() {
		// Used by getCopy through newInstance; my_view stays null until the caller sets it.
		ppeer = null;
		cpeer = null;
		boxID = -1;
		udata = "";
		udata_old = "";
		adata = "";
		data = new ExtendedChar[0];
		left = 0;
		top = 0;
		width = 0;
		height = 0;
		ascent = 0;
		descent = 0;
		absleft = 0;
		abstop = 0;
		hOffset = 0;
		vOffset = 0;
		isLineWrapped = false;
		singleLineHeight = 0;
		fn = null;
		fm = null;
		fgcolor = null;
		bgcolor = null;
		xheight = 0;
		italic = false;
		reverse_video = false;
		embellished_op = false;
		is_spacelike = false;
		font_prec = 1;
		useNewFontSystem = false;

		children = new Vector<Box>();
		textNodes = new Vector<TextNode>();
		displayTextNodes = new Vector<TextNode>();

		semantic_type = 0;
		semantic_form = 0;
		semantic_prec = 0;
		semantic_fencetype = 0;
		syntax_info = null;
		atomic = true;

		breakLookAhead = 0;
		escapeSpecial = false;
		emptyTag = false;
		index = 0;

		breakPoints = new Vector<Integer>(5);
		xShifts = new Vector<Integer>(5);
		yShifts = new Vector<Integer>(5);
		parent = null;
		makeAttributeList();
		type = 68;
	}

	/*
	 * ****************************************** Methods for all descendants
	 * *******************************************
	 */

	// get the i-th child
	public final Box getChild(int i) {
		// An out-of-range index yields null instead of throwing.
		if (i >= 0 && i < children.size()) {
			try {
				return children.elementAt(i);
			} catch (Exception e) {
				return null;
			}
		}

		return null;
	}

	// get the index of box
	public int getChildIndex(Box box) {
		return children.indexOf(box);
	}

	// there may be difference between all children and display children, so use
	// this method instead of getChild if you really want real boxes only.
	public Box getDisplayChild(int i) {
		return getChild(i);
	}

	public int getDisplayChildIndex(Box box) {
		return getChildIndex(box);
	}

	public final Vector<Box> getAllChildren() {
		return children;
	}

	// insert a box as the i-th child
	public void insertChildAt(Box s, int i) {
		// For a text node, j starts after its own entry in textNodes so its own position isn't
		// shifted; for any other box j stays 0.
		int idx = 0;
		if (s instanceof TextNode) {
			idx = getTextNodeIndex(s) + 1;
		}
		insertChildAt(s, i, idx);
	}

	public void insertChildAt(Box s, int i, int j) {
		// Keeps boxID equal to each child's index by renumbering every later child, and shifts
		// posInChildren of text nodes from j on that sit at or after i.
		s.setParent(this);
		s.setBoxID(i);
		children.insertElementAt(s, i);
		for (int k = i + 1; k < children.size(); k++) {
			Box b = getChild(k);
			b.setBoxID(k);
		}
		for (int k = j; k < getNumTextNodes(); k++) {
			TextNode t = getTextNode(k);
			if (t.getPosInChildren() >= i) {
				t.setPosInChildren(t.getPosInChildren() + 1);
			}
		}
	}

	// add a child to the end
	public void addChild(Box s) {
		// boxID is set to the new last index; text node positions stay as they are, since nothing
		// after it moves.
		s.setParent(this);
		s.setBoxID(children.size());
		children.addElement(s);
	}

	// remove the i-th child
	public Box removeChildAt(int i) {
		// Renumbers the later children and moves text nodes after i back one position. An
		// out-of-range index ends in the catch and returns null. The removed child keeps its
		// parent and boxID.
		if (children.size() <= 0) {
			return null;
		}

		Box b = null;
		try {
			b = getChild(i);
			children.removeElementAt(i);
			for (int k = i; k < children.size(); k++) {
				Box s = getChild(k);
				s.setBoxID(k);
			}
			for (int k = 0; k < getNumTextNodes(); k++) {
				TextNode t = getTextNode(k);
				if (t.getPosInChildren() > i) {
					t.setPosInChildren(t.getPosInChildren() - 1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return b;
	}

	// remove the last child
	public Box removeChild() {
		return removeChildAt(children.size() - 1);
	}

	// remove all children
	public void removeAllChildren() {
		children.removeAllElements();
	}

	// set the i-th child
	public Box setChild(Box s, int i) {
		// Replacing keeps the count, so no renumbering or text node update is needed; the old
		// child keeps its parent pointer.
		Box b = null;
		try {
			if (children.size() <= 0) {
				return null;
			}

			b = children.elementAt(i);
			children.setElementAt(s, i);
			s.setParent(this);
			s.setBoxID(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	// add a text node
	public final void addTextNode(TextNode t) {
		t.setParent(this);
		textNodes.addElement(t);
	}

	// add a display text node as child box
	protected final void addDisplayTextNodeAsChild() {

		// Text node children are removed back to front so the indices still to be visited stay
		// valid; the displayable ones are then reinserted at their posInChildren.
		for (int i = getNumChildren() - 1; i >= 0; i--) {
			Box child = getChild(i);
			if (child instanceof TextNode) {
				removeChildAt(i);
			} // remove TextNode child
		}

		for (int i = 0; i < getNumDisplayTextNodes(); i++) {
			TextNode t = getDisplayTextNode(i);
			insertChildAt(t, t.getPosInChildren()); // add text node as child
		}

	}

	// remove all text nodes
	public final void removeAllTextNodes() {
		textNodes.removeAllElements();
	}

	// remove a text node
	public final TextNode removeTextNode(TextNode t) {
		int i = textNodes.indexOf(t);

		if (i >= 0) { // node found
			textNodes.removeElementAt(i);
			displayTextNodes.removeElement(t);
			return t;
		} // end if
		return null;
	}

	// remove the i-th text node
	public final TextNode removeTextNodeAt(int i) {
		if (textNodes.size() <= 0) {
			return null;
		}

		TextNode t = getTextNode(i);
		textNodes.removeElementAt(i);
		return t;
	}

	// get the i-th text node
	public final TextNode getTextNode(int i) {
		if (i >= 0 && i < textNodes.size()) {
			return textNodes.elementAt(i);
		} else {
			return null;
		}
	}

	public final TextNode getDisplayTextNode(int i) {
		if (i >= 0 && i < displayTextNodes.size()) {
			return displayTextNodes.elementAt(i);
		}
		return null;
	}

	// get the last text node
	public final TextNode getLastTextNode() {
		if (textNodes.isEmpty()) {
			return null;
		}

		return textNodes.lastElement();
	}

	// get the last display text node
	public final TextNode getLastDisplayTextNode() {
		if (displayTextNodes.isEmpty()) {
			return null;
		}

		return displayTextNodes.lastElement();
	}

	// gets all text nodes as a vector
	public final Vector<TextNode> getAllTextNodes() {
		return textNodes;
	}

	// get back pointer to orig of a copy
	public Box getBackPtr() {
		return backPtr;
	}

	// make a copy
	public Box getCopy() {
		// The copy is built through the no-argument constructor, so every subclass needs one;
		// otherwise null is returned. The copy points at the original's parent without being among
		// its children, and backPtr leads back to the original. Layout values are not copied; the
		// next layout() computes them.
		Box b;

		try {
			b = (Box) getClass().newInstance();
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
			return null;
		}
		b.parent = parent;
		b.backPtr = this; // back pointer to the original
		b.my_view = my_view;

		// copy attributes
		b.setAttributeEnvironment(attributeEnvironment);
		// Both attribute lists are rebuilt from the original's and bound to the copy.
		b.setAttributeList(attributeList);
		if (getTokenType() != null) {
			b.setTokenType(getTokenType());
		}

		// copy the misc stuff
		b.udata = udata;
		b.adata = adata;

		// copy semantics
		b.semantic_type = semantic_type;
		b.semantic_form = semantic_form;
		b.semantic_prec = semantic_prec;
		b.semantic_fencetype = semantic_fencetype;

		// copy booleans
		b.embellished_op = embellished_op;
		b.is_spacelike = is_spacelike;
		b.reverse_video = reverse_video;

		// copy all the children and text nodes
		Box c;
		for (int i = 0; i < getNumChildren(); i++) {
			c = getChild(i).getCopy();
			b.addChild(c);
		}

		for (int i = 0; i < getNumTextNodes(); i++) {
			b.addTextNode((TextNode) getTextNode(i).getCopy());
		}
		return b;
	}

	// append unicode data (or entity refs)
	public void addData(String s) {
		// shortcut
		if (s.length() == 0) {
			return;
		}

		StringBuffer sb = new StringBuffer();

		adata += s;

		for (int i = 0; i < s.length(); i++) {
			char d = s.charAt(i);
			if (d == '&') {
				int j = s.indexOf(';', i);
				if (j > -1) {
					sb.append(EntityNames.get(s.substring(i + 1, j)));
					i = j;
				}
			} else {
				sb.append(d);
			}
		}

		udata += sb.toString();
	}

	public void replaceData(String s) {
		data = new ExtendedChar[0];
		adata = "";
		udata = "";
		addData(s);
	}

	// insert data into existing data
	public int insertData(String data, int offset) {
		return insertData(data, offset, 0);
	}

	// k = the beginning index of TextNode that needs to be updated in ucode and
	// adata position;
	// any TextNode before the k TextNode has the right position already
	public int insertData(String s, int offset, int k) {
		// offset counts udata characters and is clamped to both ends; getAdataIdx turns it into an
		// adata position. Text nodes from k on that sit at or after the insertion point move by
		// the raw length in adata and by the resolved length in udata. Returns the udata length
		// added, e.g. 1 for "&alpha;". With children present getDataLength is 1, so any offset of
		// 1 or more appends.
		StringBuffer sb = new StringBuffer();
		int adata_offset;

		if (offset <= 0) {
			adata_offset = 0;
			adata = s + adata;
		} else if (offset >= getDataLength()) {
			adata_offset = adata.length();
			adata = adata + s;
		} else {
			int[] adjust = getAdataIdx(offset);
			adata_offset = adjust[0];
			String temp = adata.substring(0, adjust[0]);
			adata = temp + s + adata.substring(adjust[0]);
		}

		// update position in adata for all TextNode
		int n = getNumTextNodes();
		if (n > 0) {
			for (int i = k; i < n; i++) {
				TextNode t = getTextNode(i);

				if (adata_offset <= t.getPosInAData())
					t.setPosInAData(t.getPosInAData() + s.length());
			}
		}

		// update unicode form in data
		for (int i = 0; i < s.length(); i++) {
			char d = s.charAt(i);
			if (d == '&') {
				int j = s.indexOf(';', i);
				if (j > -1) {
					sb.append(EntityNames.get(s.substring(i + 1, j)));
					i = j;
				}
			} else {
				sb.append(d);
			}
		}

		// update true unicode data
		if (offset <= 0) {
			offset = 0;
			udata = sb.toString() + udata;
		} else if (offset >= getDataLength()) {
			offset = udata.length();
			udata = udata + sb.toString();
		} else {
			udata = udata.substring(0, offset) + sb.toString()
					+ udata.substring(offset);
		}

		// update position in ucode for all TextNode
		if (n > 0) {
			for (int i = k; i < n; i++) {
				TextNode t = getTextNode(i);
				if (offset <= t.getPosInUData())
					t.setPosInUData(t.getPosInUData() + sb.length());
			}
		}

		return sb.length();
	}

	// replace the original adata with newAData
	public void setAData(String newAData) {
		adata = newAData;
	}

	// get the original adata
	public String getAData() {
		return adata;
	}

	// set the unicode data
	public void setUData(String newUData) {
		udata = newUData;
	}

	// get the unicode data
	public String getUData() {
		return udata;
	}

	// set the data and convert to ExtendedChar
	public void setData() {

		// data is rebuilt only when udata has changed or the view asks for a reset; udata_old
		// remembers the last converted string.
		if ((udata.length() != data.length) || !udata_old.equals(udata)
				|| my_view.getDataReset()) {
			data = new ExtendedChar[udata.length()];
			for (int i = 0; i < udata.length(); i++) {
				data[i] = FontMapper.get(udata.charAt(i));
			}
			udata_old = udata;
		}

		// A token longer than 10 characters is no longer atomic; nothing here sets atomic back to
		// true.
		if (data.length > 10) {
			atomic = false;
		}
	}

	// get the i-th data
	public ExtendedChar getData(int i) {
		if (data != null && i >= 0 && i < data.length) {
			return data[i];
		}

		return null;
	}

	// remove the i-th data
	public boolean removeData(int i) {
		// A negative i is treated as 0. The entity reference behind the character is removed whole
		// from adata. Text nodes after it move back by one udata position and by the span's length
		// in adata, e.g. 7 for "&alpha;".
		if (data != null && data.length > i) {
			if (i < 0) {
				i = 0;
			} else if (i > data.length - 1) {
				i = data.length - 1;
			}

			// remove i-th data from data[] array
			ExtendedChar[] temp = new ExtendedChar[data.length - 1];

			System.arraycopy(data, 0, temp, 0, i);
			System.arraycopy(data, i + 1, temp, i, (data.length - 1) - i);
			data = temp;

			// remove i-th character from udata string
			String striped_udata = udata.substring(0, i);
			udata = striped_udata + udata.substring(i + 1);

			// update textnode offsets and adata offsets
			int numTextNodes = getNumTextNodes();
			if (numTextNodes > 0) {
				for (int j = 0; j < numTextNodes; j++) {
					TextNode t = getTextNode(j);
					if (i < t.getPosInUData()) {
						t.setPosInUData(t.getPosInUData() - 1);
					}
				}
			}

			int[] adata_indices = getAdataIdx(i);
			// remove ith char from adata
			String strippedAData = adata.substring(0, adata_indices[0]);
			adata = strippedAData + adata.substring(adata_indices[1]);

			if (numTextNodes > 0) {
				for (int k = 0; k < numTextNodes; k++) {
					TextNode t = getTextNode(k);
					if (adata_indices[1] <= t.getPosInAData())
						t.setPosInAData(t.getPosInAData()
								- (adata_indices[1] - adata_indices[0]));
				}
			}
			return true;
		}

		return false;
	}

	// get the start index and end index of the different character in the adata
	public int[] getAdataIdx(int i) {
		// Maps the i-th udata character to its span [start, end) in adata, where an entity
		// reference counts as one character. For adata "a&alpha;b" and i = 1 the result is start
		// 1, end 8. i must be less than the number of characters, or charAt throws.
		int[] adata_indices = new int[2];
		for (int j = 0; j < i; j++) {

			if (adata.charAt(adata_indices[0]) == '&') {
				adata_indices[0] = adata.indexOf(';', adata_indices[0]);
			}
			adata_indices[0]++;
		}

		if (adata.charAt(adata_indices[0]) == '&') {
			adata_indices[1] = adata.indexOf(';', adata_indices[0]);
		} else {
			adata_indices[1] = adata_indices[0];
		}
		adata_indices[1]++;
		return adata_indices;
	}

	// process matrix selection. Returned element is an MTable or null
	protected Box processMatrixSelection(boolean del) {
		// Only called on an MTable, since this is cast to MTable below. It tries, in order, whole
		// rows, whole columns and then the rectangle spanned by the selected cells. 1000 in
		// min_row and min_col means nothing was found; max_row and max_col are exclusive (index
		// plus span).
		MTable mtable_based_on_rows = null;
		MTable mtable_based_on_cols = null;
		int min_row = 1000;
		int max_row = -1;
		int min_col = 1000;
		int max_col = -1;
		boolean selected;
		boolean single_cell = false;

		// Level one is rows.
		for (int r = this.getNumChildren() - 1; r >= 0; r--) {
			Box row = this.getChild(r);

			if (row.getNumChildren() == 0) {
				selected = false;
			} else {
				selected = true;
			}

			if (row.isReverseVideo()) // row reverse video is true
			{
				selected = true;

				if (r < min_row)
					min_row = r;
				if (0 < min_col)
					min_col = 0;
			} else {
				// select the row only if all cells are highlighted
				for (int c = 0; c < row.getNumChildren(); c++) {
					MTd cell = (MTd) row.getChild(c);
					if (cell.isReverseVideo()) {
						if (cell.getColumnIndex() < min_col)
							min_col = cell.getColumnIndex();
						if ((cell.getColumnIndex() + cell.getCellCspan()) > max_col)
							max_col = (cell.getColumnIndex() + cell
									.getCellCspan());
						if (cell.getRowIndex() < min_row)
							min_row = cell.getRowIndex();
						if ((cell.getRowIndex() + cell.getCellRspan()) > max_row)
							max_row = (cell.getRowIndex() + cell.getCellRspan());

						selected &= cell.isReverseVideo();
					} else {
						selected = false;
					}
				}
			}

			if (selected && !row.isReverseVideo()) // select entire single rows
													// and columns
			{
				// A fully selected row with a single cell is not taken as a row; it is left to the
				// rectangle pass.
				if (row.getNumChildren() == 1)
					selected = false;
			} else if (row.isReverseVideo() && (r == 0)
					&& (this.getNumChildren() == 1)) {
				// The only row of a one-row table, selected as a whole, is taken as a rectangle
				// covering that row.
				selected = false;

				single_cell = true;
			}

			if (selected) {
				// Got one
				if (mtable_based_on_rows == null)
					mtable_based_on_rows = new MTable(this);
				if (del)
					// move row to return table
					mtable_based_on_rows.insertChildAt(this.removeChildAt(r), 0);
				else
					mtable_based_on_rows.insertChildAt(this.getChild(r)
							.getCopy(), 0); // add copy of row to return table
			}

		} // for rows

		if (mtable_based_on_rows != null) {
			// savedCursorLeft and savedCursorTop record the top-left selected cell.
			mtable_based_on_rows.savedCursorLeft = min_col;
			mtable_based_on_rows.savedCursorTop = min_row;

			return mtable_based_on_rows;
		}

		// 2nd test based on columns as a rect
		if (min_row == 0 && max_row == this.getNumChildren()) // we start on row
																// 0 and end on
																// last row,
																// possible
																// column.
		{
			// Columns are accepted only if every cell from min_col to max_col is selected in every
			// row; a rowspan skips the rows it covers.
			boolean selected_col = true;

			for (int c = max_col - 1; c >= min_col; c--) // traverse last col
															// first
			{
				for (int r = min_row; r < max_row; r++) // traverse all rows
				{
					MTd current_cell = ((MTable) this).getCellAt(r, c);
					selected_col &= current_cell.isReverseVideo();
					if (selected_col == false) // one is enough
						break;

					if (current_cell.getCellRspan() > 1)
						r += current_cell.getCellRspan() - 1;
				} // rows in column

				if (selected_col == false)
					break;

			} // for columns

			if ((selected_col == true) && ((max_col - min_col) == 1)
					&& ((max_row - min_row) == 1))
				selected_col = false; // single cell, don't try as column

			if (selected_col == true) // we found a column
			{
				if (del)
					mtable_based_on_cols = ((MTable) this).deleteColumns(
							min_col, max_col);
				else
					mtable_based_on_cols = ((MTable) this).copyColumns(min_col,
							max_col);
			}
		}

		if (mtable_based_on_cols != null) {
			mtable_based_on_cols.savedCursorLeft = min_col;
			mtable_based_on_cols.savedCursorTop = min_row;

			return mtable_based_on_cols;
		}

		// See if we have a Rect of cells selected in a non-row/col mode.

		if (single_cell == true) {
			min_col = 0;
			max_col = ((MTable) this).getNumColumns();
			min_row = 0;
			max_row = 1;
		}

		if (min_col < 1000) // We found a rect! Go get it and return a subtable
		{
			if (mtable_based_on_rows == null)
				mtable_based_on_rows = new MTable(this);

			for (int r = min_row; r < max_row; r++) // traverse rows
			{
				MTr parent_row;
				parent_row = new MTr(mtable_based_on_rows);
				mtable_based_on_rows.addChild(parent_row);

				for (int c = min_col; c < max_col; c++) // traverse columns
				{
					MTd current_cell = (MTd) this.getChild(r).getChild(c);

					if (current_cell != null
							&& current_cell.getColumnIndex() < max_col
							&& ((Box) current_cell).isReverseVideo()) {
						if (del) // delete and add cells
						{
							// When deleting, each taken cell is replaced by a fresh MTd holding an
							// empty template, with the span values under keys 40 and 41 carried
							// over, so the source table keeps its shape. setChild returns the
							// original cell, which moves into the result row.
							Box new_cell = (Box) new MTd(this.getChild(r));

							if (current_cell.getCellRspan() > 1)
								new_cell.setAttributeByKey((short) 40, ""
										+ current_cell.getCellRspan());
							if (current_cell.getCellCspan() > 1)
								new_cell.setAttributeByKey((short) 41, ""
										+ current_cell.getCellCspan());

							Template cell_template = new Template(
									new_cell);
							new_cell.addChild(cell_template);
							((EEquation) my_view).addTemplate(cell_template);

							parent_row.addChild(this.getChild(r).setChild(
									new_cell, c)); // add cell and delete
															// source.
						} else {
							parent_row.addChild(this.getChild(r)
									.getChild(c).getCopy()); // add a copy of
																// cell.
						}
					} // if cell is highlighted and belongs to a col in rect.
				} // for each column in rect.

			} // for each row in Rect

			mtable_based_on_rows.savedCursorLeft = min_col;
			mtable_based_on_rows.savedCursorTop = min_row;

			return mtable_based_on_rows;

		} // if we have a rect.

		return null; // nothing special to do
	}

	// delete the selected stuff.
	public Box cutSelected() {
		// A fully selected box is removed from its parent by boxID, which must equal its index
		// there.
		if (this.isReverseVideo() && this.getParent() != null) // row selected,
																// delete all
																// children
		{
			return this.getParent().removeChildAt(this.boxID);
		}

		if (this instanceof MTable) {
			Box return_table = processMatrixSelection(true);

			if (return_table != null)
				return return_table;
		}

		Vector<Box> return_array = new Vector<Box>();

		int lowest_box_id = this.getNumChildren();

		// Children are visited back to front so that a removal doesn't shift those still pending.
		// The parts are therefore collected right to left and re-added in reverse below.
		for (int c = this.getNumChildren() - 1; c >= 0; c--) {
			Box current_child = this.getChild(c);

			Box selected_part = current_child.cutSelected();

			if (selected_part != null) {
				return_array.addElement(selected_part);
				lowest_box_id = c;
			}
		}

		if (return_array.size() > 0) {
			if (return_array.size() > 1) // got more than 1: Wrap them in a row
			{
				MRow new_row = new MRow(this);

				for (int c = (return_array.size() - 1); c >= 0; c--) {
					Box one_elem = return_array.elementAt(c);
					new_row.addChild(one_elem);
				}

				// boxID records where the parts came from; the row itself is not inserted here.
				new_row.setBoxID(lowest_box_id);
				// Let caller add the row
				return new_row;
			} else {
				return return_array.elementAt(0);
			}
		}

		return null;
	}

	// copy the selected stuff.
	public Box copySelected() {
		if (this.isReverseVideo()) // if all of this is selected, select all.
		{
			return this.getCopy();
		}

		if (this instanceof MTable) {
			Box return_table = processMatrixSelection(false);

			if (return_table != null)
				return return_table;
		}

		Box current_parent;
		// patch up a null parent
		if (this.getParent() == null)
			current_parent = this;
		else
			current_parent = this.getParent();

		// Return array must be an MROW for easy detection, and we will remove
		// or unwind later in calling routine
		MRow return_array = new MRow(current_parent);
		Box selected_part;

		for (int c = 0; c < this.getNumChildren(); c++) {
			Box current_child = this.getChild(c);

			// recurse
			selected_part = current_child.copySelected();

			if (selected_part != null) {
				return_array.addChild(selected_part);
			}
		}

		if (return_array.getNumChildren() > 0) {
			if (return_array.getNumChildren() > 1) {
				// return the wrapped in row stuff
				return return_array;
			} else {
				// unwind and return the single child
				return return_array.removeChild();
			}
		}

		return null;
	}

	// clear selection
	public void clearSelection() {
		if (isReverseVideo()) {
			setReverseVideo(false);
		}
		for (int c = 0; c < children.size(); c++) {
			getChild(c).clearSelection();
		}
		// The view's selection state is reset at every level of the recursion, not only at the
		// top.
		my_view.haveSelection = false;
		my_view.leftmostSelection = null;
		my_view.rightmostSelection = null;
	}

	public void print(OutputHandlerInterface output) {
		print("", output);
	}

	public void print(String indent, OutputHandlerInterface output) {
		printSelected(indent, output, false, false, "", true, 0, 0, false);
	}

	public void printSelected(String indent, OutputHandlerInterface output) {
		printSelected(indent, output, true, false, "", true, 0, 0, false);
	}

	public void printSelected(String indent, OutputHandlerInterface output,
			boolean high_light_selected, boolean print_namespace_or_qname,
			String qualified_name, boolean entity_convert_and_find_content, int start, int end, boolean includeHLTags) {
		// index, the next text node to print, restarts at 0 for each element.
		index = 0;
		// if only parts of this element are highlighted, print its children
		if (high_light_selected == true && this.reverse_video == false) {
			printSelectedNodes(indent, output, high_light_selected,
					print_namespace_or_qname, qualified_name,
					entity_convert_and_find_content, start, end, includeHLTags, DISPLAY_CHILDREN, 0, getNumDisplayChildren(), true, true);
		} // if we have a content peer, send it to output
		else if (entity_convert_and_find_content && cpeer != null
				&& (cpeer.getParent() != null || cpeer.getNumChildren() > 0)) {
			// The content peer is printed in place of this box when it is attached or has
			// children.
			cpeer.printSelected(indent, output, high_light_selected,
					print_namespace_or_qname, qualified_name,
					entity_convert_and_find_content, start, end, includeHLTags);
		}
		// children are empty, print out like Root
		else if (children.size() == 0) {
			if (emptyTag == true) // empty element
			{
				output.println(indent
						+ makeHead(print_namespace_or_qname, qualified_name,
								includeHLTags));
			}
			else if (getNumTextNodes() > 0) {
				output.println(indent
						+ makeHead(print_namespace_or_qname, qualified_name,
								includeHLTags));
				printSelectedNodes(indent + INDENTATION, output,
						high_light_selected, print_namespace_or_qname,
						qualified_name, entity_convert_and_find_content,
						start, end, includeHLTags, ALL_CHILDREN, 0, getNumChildren(), true, true);
				output.println(indent + makeTail(qualified_name, includeHLTags));
			}
			else {
				// no children, no text nodes and not an empty element
				output.println(indent
						+ makeHead(print_namespace_or_qname, qualified_name,
								includeHLTags)
						+ makeTail(qualified_name, includeHLTags));
			}
		}
		// if the node has children, print them all
		else {
			output.println(indent
					+ makeHead(print_namespace_or_qname, qualified_name,
							includeHLTags));
			printSelectedNodes(indent + INDENTATION, output,
					high_light_selected, print_namespace_or_qname,
					qualified_name, entity_convert_and_find_content, start,
					end, includeHLTags, ALL_CHILDREN, 0, getNumChildren(), true, true);
			output.println(indent + makeTail(qualified_name, includeHLTags));
		}
	}

	// do the same thing as printSelected minus printing the tags for the root
	// element
	protected void printSelectedNodes(String indent,
			OutputHandlerInterface output, boolean highlight,
			boolean print_namespace_or_qname, String qualified_name,
			boolean entity_convert_and_find_content, int start, int end, boolean includeHLTags,
			int whichChildren, int firstIndex, int nextAfterLastIndex, boolean resetIndex, boolean printLastText) {
		// sets the index of TextNodes to zero as we start printing children
		if (resetIndex)
			index = 0;

		// Text nodes are interleaved with the children by posInChildren. index names the next text
		// node, and -1000 from printTextNode means none is left. Text nodes must be ordered by
		// posInChildren, since only the next one is checked.
		int numTextNodes = getNumTextNodes();
		int posInChildren = -1;

		if (numTextNodes > 0 && getTextNode(index) != null) {
			TextNode txt = getTextNode(index);
			posInChildren = txt.getPosInChildren();
		}

		// print a text node that comes before the first child to print
		if (posInChildren < firstIndex && posInChildren != -1) {
			int result = printTextNode(indent, output,
					highlight, print_namespace_or_qname, qualified_name,
					entity_convert_and_find_content, start, end,
					includeHLTags, posInChildren);
			if (result != -1000) {
				posInChildren = result;
			}
		}

		Box child = null;

		// this checks to see if there is a child but a text node might go in
		// front of it so we send the child to be printed anyway
		for (int i = firstIndex; i < nextAfterLastIndex; i++) {

			// selects which children to get and sets it to child
			child = fetchChild(whichChildren, i);

			// if the normal index matches the text nodes posInChildren
			while (i == posInChildren) {
				// Several text nodes may share a position; all of them are printed before the
				// child.
				int result = printTextNode(indent, output,
						highlight, print_namespace_or_qname, qualified_name,
						entity_convert_and_find_content, start, end,
						includeHLTags, posInChildren);
				if (result != -1000) {
					posInChildren = result;
				} else {
					break;
				}

			}

			// checks to see if there are things to be filter away before
			// printing this child
			boolean doPrint = printSelectedNodesHelper(child, i, indent,
					output, highlight, print_namespace_or_qname,
					qualified_name, entity_convert_and_find_content, start,
					end, includeHLTags);

			if (!(child instanceof TextNode) && child != null && doPrint) {
				child.printSelected(indent, output, highlight,
						print_namespace_or_qname, qualified_name,
						entity_convert_and_find_content, start, end, includeHLTags);
			}
		}

		// Text nodes positioned after the last child in the range come last, unless printLastText
		// is false.
		if (index < numTextNodes && printLastText)
			while (index < numTextNodes) {
				int result = printTextNode(indent, output,
						highlight, print_namespace_or_qname, qualified_name,
						entity_convert_and_find_content, start, end,
						includeHLTags, posInChildren);
				if (result != -1000) {
					posInChildren = result;
				}
			}
	}

	/**
	 * Prints the text node at index, advances index, and returns the next node's posInChildren, or
	 * -1000 when there is none.
	 */
	private int printTextNode(String indent, OutputHandlerInterface output,
			boolean highlight, boolean print_namespace_or_qname,
			String qualified_name, boolean entity_convert_and_find_content,
			int start, int end, boolean includeHLTags, int posInChildren) {
		TextNode txt = getTextNode(index);
		if (txt != null) {
			txt.printSelected(indent, output, highlight,
					print_namespace_or_qname, qualified_name,
					entity_convert_and_find_content, start, end, includeHLTags);
			index++;

			if (index < getNumTextNodes()) {
				txt = getTextNode(index);
				if (txt != null) {
					posInChildren = txt.getPosInChildren();
				}
			} else {
				posInChildren = -1000;
			}
		} else {
			posInChildren = -1000;
		}
		return posInChildren;
	}

	// get the child depending on all/display
	private Box fetchChild(int whichChildren, int index) {
		Box child = null;
		switch (whichChildren) {
		case DISPLAY_CHILDREN:
			child = getDisplayChild(index);
			break;
		case ALL_CHILDREN:
			child = getChild(index);
			break;
		}
		return child;
	}

	// this method gets overwritten by subclasses and filters out which children
	// to print
	protected boolean printSelectedNodesHelper(Box child, int index,
			String indent, OutputHandlerInterface output, boolean highlight,
			boolean print_namespace_or_qname, String qualified_name,
			boolean entity_convert_and_find_content, int start, int end, boolean includeHLTags) {
		return true;
	}

	// make a head tag from the current node
	public String makeHead() {
		return makeHead(false, "", false);
	}

	// make a head tag with the passed in start tag, and handle namespaces
	public String makeHead(boolean print_namespace_or_qname,
			String qualified_name, boolean includeHLTags) {
		String result;

		// The xmlns declaration is written only for the root, which is a plain Box printed as
		// math. A prefix arrives with its trailing ':', which is stripped for the declaration.
		result = "<" + makeTag(qualified_name);

		// this is only the case for the math tag element
		if (this.getClass().getName().equals("welmefen.schema.Box")) {
			if (print_namespace_or_qname == true) {
				if (!"".equals(qualified_name)) {
					if (qualified_name.endsWith(":"))
						qualified_name = qualified_name.substring(0,
								qualified_name.length() - 1);

					result += " xmlns:" + qualified_name
							+ "=\'http://www.w3.org/1998/Math/MathML'";
				}
				else {
					result += " xmlns=\'http://www.w3.org/1998/Math/MathML'";
				}
			}
		}

		String[][] attInfo = attributeList.getAttributeInfos();
		for (int i = 0; i < attributeList.size(); i++) {
			result += " " + attInfo[0][i] + "=\'" + attInfo[1][i] + "'";
		}

		// empty elements get an empty tag i.e. <mi/>
		if (emptyTag == true) {
			result += "/>";
		}

		else {
			result += ">";
		}

		// highlight the cursor
		if (includeHLTags && my_view instanceof EEquation) {
			// inHLMode on the view spans the whole print. The first selected element opens the
			// highlight with START_HL_TAG and makeTail closes it, so heads and tails must be
			// produced in document order.
			if (my_view.haveSelection == true) {
				// if this element is the startHLTag
				if (my_view.inHLMode == false && this.isReverseVideo()) {
					result = START_HL_TAG + result;
					my_view.inHLMode = true;
				}
			} // else put the cursor in the right place
			else // no selection made yet
			{
				// if there's a cursor in this box
				if (((EEquation) my_view).getECursor().getBox() == this)
				{
					// if cursor is at beginning
					if (((EEquation) my_view).getECursor().isAtBegin() == true)
					{
						result = CURSOR_TAG + result;
					} else if (emptyTag == true) {
						// An empty element prints no tail, so the cursor goes after its head.
						result = result + CURSOR_TAG;
					}
				}
			}
		}

		return result;
	}

	public String makeTail() {
		return makeTail("", false);
	}

	public String makeTail(String qualified_name, boolean includeHLTags) {
		String result = "</" + makeTag(qualified_name) + ">";

		// highlight the cursor
		if (includeHLTags && my_view instanceof EEquation) {
			if (my_view.haveSelection == true) {
				// if this element is the endHLTag
				if (my_view.inHLMode == true && this.isReverseVideo()) {
					// The highlight closes after the last element of a selected run: the root, a
					// last child whose parent isn't selected, or an element whose next sibling
					// isn't selected. getNextSibling(false) keeps the selection intact, whereas
					// the default overload would clear it mid-print.
					if (this.getParent() == null) {
						result = result + END_HL_TAG;
						my_view.inHLMode = false;
					} else if (this.getNextSibling(false) == null) {
						if (this.getParent().isReverseVideo() == false) {
							result = result + END_HL_TAG;
							my_view.inHLMode = false;
						}

					} else if (((Box) this.getNextSibling(false)).isReverseVideo() == false) {
						result = result + END_HL_TAG;
						my_view.inHLMode = false;
					}

				}

			} else {

				// if there's a cursor in this box
				if (((EEquation) my_view).getECursor().getBox() == this)
				{
					// if the cursor is at the end
					if (((EEquation) my_view).getECursor().isAtEnd() == true)
					{
						result = result + CURSOR_TAG;
					}
				}
			}
		}

		return result;
	}

	// return less-<MName>-greater
	public String makeTag() {
		return makeTag("");
	}

	// qualified name will already have the : if there is a prefix
	public String makeTag(String qualified_name) {
		// Tag names come from the class name: welmefen.schema.MFrac gives "mfrac", or "m:mfrac" with
		// prefix "m". LOCALE_EN keeps the lower-casing independent of the default locale; under a
		// Turkish locale, for example, MI would become "mı".
		String result = getClass().getName();

		if ("".equals(qualified_name) == false && qualified_name.charAt(qualified_name.length()-1) != ':')
			qualified_name += ":";

		// this call is only true when the root element is printed, always math
		if (result.equals("welmefen.schema.Box"))
			return qualified_name + "math";


		// return the lowercased class name without the package
		return qualified_name
				+ result.substring("welmefen.schema.".length()).toLowerCase(LOCALE_EN);
	}

	/*
	 * -------------------------------------------------------------- UNICODE
	 * OUTPUT --------------------------------------------------------------
	 */

	public String unicodeData(int mode, int cursor_opt, boolean include_cursor) {
		// Builds this token's text with text nodes spliced in at their recorded positions: udata
		// positions for modes 2, 0, 1 and 4, adata positions for mode 3. Mode 2 gives udata as is,
		// 3 the original adata, 0 entity names, 1 numerical references, and 4 names with numerical
		// references for the rest. Text nodes must be stored in ascending position order, since
		// only the next one is compared. CURSOR_TAG goes after the character at the cursor
		// position minus one, so the cursor position counts the characters before it.
		int n = getNumTextNodes();
		int t = 0;
		int absUIdx = -1;
		int absADIdx = -1;
		if (n > 0) {
			absADIdx = getTextNode(t).getPosInAData();
			absUIdx = getTextNode(t).getPosInUData();
		}
		String text = "";
		Cursor cursor = null;

		if (include_cursor && my_view instanceof EEquation) {
			cursor = ((EEquation) my_view).getECursor();
		}

		if (mode == 2) // unicode data as is
		{
			for (int i = 0; i < udata.length(); i++) {
				while (i == absUIdx) {
					text += getTextNode(t).getText();
					// if there's a cursor in this text node
					if (cursor != null && cursor.getBox() == getTextNode(t))
					{
						text += CURSOR_TAG;
					}
					t++;
					if (t >= n)
						break;
					absUIdx = getTextNode(t).getPosInUData();
				}

				text += udata.charAt(i);

				if (cursor != null && cursor.getBox() == this) // if theres a
																// cursor in
																// this box
				{
					if (cursor.isAtBegin() == false
							&& cursor.isAtEnd() == false) // if cursor is not
															// the beginning or
															// the end
					{
						if ((cursor.getPositionInBox() - 1) == i) {
							text += CURSOR_TAG;
						}
					}

				}

			}
			// goes through the array of sorted textnodes and puts them into text
			while (absUIdx == udata.length()) {
				TextNode lastTxt = getLastDisplayTextNode();
				TextNode textNode = getTextNode(t);
				text += textNode.getText();
				if (cursor != null && cursor.getBox() == textNode
						&& textNode != lastTxt) {
					text += CURSOR_TAG;
				}
				t++;
				if (t >= n)
					break;
				absUIdx = getTextNode(t).getPosInUData();
			}
		} else if (mode == 3) // original adata
		{
			// Mode 3 never inserts cursor tags.
			for (int i = 0; i < adata.length(); i++) {
				while (i == absADIdx) {
					text += getTextNode(t).getText();
					t++;
					if (t >= n)
						break;
					absADIdx = getTextNode(t).getPosInAData();
				}

				text += adata.charAt(i);
			}

			while (absADIdx == adata.length()) {
				text += getTextNode(t).getText();
				t++;

				if (t >= n)
					break;
				absADIdx = getTextNode(t).getPosInAData();
			}
		} else {// entity names and/or numerical references
			for (int i = 0; i < udata.length(); i++) {
				while (i == absUIdx) {
					text += getTextNode(t).getText();
					if (cursor != null && cursor.getBox() == getTextNode(t)) {
						text += CURSOR_TAG;
					}
					t++;
					if (t >= n)
						break;
					absUIdx = getTextNode(t).getPosInUData();
				}

				char ch = udata.charAt(i);
				// ASCII characters from 0x21 to 0x7F, except < > & and ^, pass through. Everything
				// else is encoded, including space and control characters, so in mode 1 a space
				// becomes "&#x0020;".
				if (ch > 32 && ch < 0x80 && ch != '<' && ch != '>' && ch != '&'
						&& ch != '^') {
					// default behaviour
					text += ch;
				} else if (ch == '<'
						&& i + 6 <= udata.length()
						&& udata.substring(i, i + 6).equals("<sep/>")) {
					// A literal <sep/> in udata is copied whole, and i skips its remaining five
					// characters.
					text += "<sep/>";
					i = i + 5;
					continue;
				} else {
					String entity;
					int entityint = (int) ch;
					switch (mode) {
					case 0: // entity names
						entity = EntityNames.getEntityName(ch);

						if (entity != null) {
							text += ("&" + entity) + ";";
						}
						else {
							// In mode 0 a character with no entity name is output raw.
							text += ch;
						}
						break;
					case 1: // numerical references
						String data = getNumericalRef(entityint);
						text += data;
						break;
					case 4: // entity names, numerical references for the rest
						entity = EntityNames.getEntityName(ch);

						if (entity != null) {
							text += ("&" + entity) + ";";
						} // special chars with no name use numerical characters.
						else {
							text += getNumericalRef(entityint);
						}
						break;
					default:
						break;
					} // switch
				}

				if (cursor != null && cursor.getBox() == this) // if theres a
																// cursor in
																// this box
				{

					if (cursor.isAtBegin() == false
							&& cursor.isAtEnd() == false) // if cursor is not
															// the beginning or
															// the end
					{

						if ((cursor.getPositionInBox() - 1) == i) {
							text += CURSOR_TAG;
						}
					}

				}
			}
			while (absUIdx == udata.length()) {
				TextNode lastTxt = getLastDisplayTextNode();
				TextNode textNode = getTextNode(t);
				text += textNode.getText();
				if (cursor != null && cursor.getBox() == textNode
						&& textNode != lastTxt) {
					text += CURSOR_TAG;
				}
				t++;
				if (t >= n)
					break;
				absUIdx = getTextNode(t).getPosInUData();
			}

		}

		// workaround for the content separator case
		if ((this instanceof ContentBox)
				&& "cn".equals(((ContentBox) this).name)) {
			// The escaped separator is 12 characters long; only its first occurrence is restored
			// for cn.
			int idx = text.indexOf("&lt;sep/&gt;");
			if (idx > -1) {
				text = text.substring(0, idx) + "<sep/>"
						+ text.substring(idx + 12);
			}
		}

		// cursor_opt 1 escapes the first "&amp;", "&lt;" and "&gt;" a second time by inserting
		// "amp;" after the '&', so "&lt;" becomes "&amp;lt;". Later occurrences stay as they are.
		// cursor_opt 2 instead escapes every '&'.
		if (cursor_opt == 1) {
			int idx = text.indexOf("&amp;");
			if (idx > -1) {
				text = text.substring(0, idx + 1) + "amp" + ";"
						+ text.substring(idx + 1);
			}
			idx = text.indexOf("&lt;");
			if (idx > -1) {
				text = text.substring(0, idx + 1) + "amp" + ";"
						+ text.substring(idx + 1);
			}
			idx = text.indexOf("&gt;");
			if (idx > -1) {
				text = text.substring(0, idx + 1) + "amp" + ";"
						+ text.substring(idx + 1);
			}

		} else if (cursor_opt == 2) {
			// replace ampersand with &amp;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < text.length(); i++) {
				char ch = text.charAt(i);
				if (ch == '&') {
					sb.append("&amp;");
				} else {
					sb.append(ch);
				}
			}
			text = sb.toString();
		}

		return text;
	}

	private String getNumericalRef(int entityint) {
		// Always four lower-case hex digits: 0x3B1 gives "0000" + "3b1", trimmed to "03b1", so the
		// result is "&#x03b1;". A char never exceeds 0xFFFF, so no digits are lost.
		StringBuffer sb = new StringBuffer();
		String hex = "0000" + Integer.toHexString(entityint);
		hex = hex.substring(hex.length() - 4);
		sb.append("&#x");
		sb.append(hex);
		sb.append(";");
		return sb.toString();
	}

	/* ************************ Cute little printDebug() ******************* */

	public void printDebug(OutputHandler output) {
		printDebug("", output);
	}


	public void printDebug(String indent, OutputHandler output) {
		if (children.size() == 0) {
			// Leaf tokens print head, adata and tail on one line; other leaves print only their
			// tail.
			if (this instanceof MI || this instanceof MN || this instanceof MO
					|| this instanceof MS) {
				output.println(indent + makeHead() + adata + makeTail() + " "
						+ getOtherInfo());
			} else if (children.size() == 0) {
				output.println(indent + makeTail() + " " + getOtherInfo());
			}
		} else {
			output.println(indent + makeHead() + getOtherInfo());
			String ind = indent + INDENTATION;

			for (int i = 0; i < getNumChildren(); i++) {
				getChild(i).printDebug(ind, output);
			}

			output.println(indent + makeTail());
		}
	}


	public void printDebug() {
		printDebug("");
	}


	public void printDebug(String indent) {
		String nodeType;
		String tmp = getClass().getName();
		nodeType = tmp.substring(tmp.lastIndexOf(".") + 1);

		if (children.size() == 0) {
			System.out.print(indent + "<" + nodeType);
			if (adata.length() > 0)
				System.out.print(" [" + adata + "]");
			if (this instanceof ContentBox) {
				System.out.println(" " + ((ContentBox) this).name + ">" + " "
						+ getOtherInfo());
			} else {
				System.out.println(">" + " " + getPositionInfo()
						+ getSizeInfo() + getOtherInfo());
			}
		} else {
			System.out.print(indent + "<" + nodeType);
			if (adata.length() > 0)
				System.out.print(" [" + adata + "]");
			if (this instanceof ContentBox) {
				System.out.println(" " + ((ContentBox) this).name + ">" + " "
						+ getOtherInfo());
			} else {
				System.out.println(">" + " " + getPositionInfo()
						+ getSizeInfo() + getOtherInfo());
			}

			String ind = indent + INDENTATION;

			for (int i = 0; i < getNumDisplayChildren(); i++) {
				getDisplayChild(i).printDebug(ind);
			}

			System.out.println(indent + "</" + nodeType + ">");
		}
	}


	protected String getPositionInfo() {
		return this.toString();
	}


	protected String getSizeInfo() {
		return "[w: " + width + ", a:" + ascent + ", d:" + descent + "] ";
	}


	protected String getOtherInfo() {
		String ret = "stype=";

		switch (semantic_type) {
		case 1:
			ret += "operator";
			break;
		case 2:
			ret += "left fence";
			break;
		case 3:
			ret += "right fence";
			break;
		case 4:
			ret += "space";
			break;
		case 5:
			ret += "operand";
			break;
		case 6:
			ret += "ambiguous fence";
			break;
		case 7:
			ret += "bvar";
			break;
		default:
			ret += "unknown";
		}
		ret += " sform=" + semantic_form;

		if (reverse_video) {
			ret += " rv=true";
		}

		if (!attributeList.isEmpty()) {
			ret += " attribute=" + attributeList;
		}
		return ret;
	}

	/*
	 * ****************** DIAGNOSTIC STUFF **************************
	 */

	public void diagnostic(Graphics g, int x, int y, int caller) {
		// Outlines the box and its baseline at the view offsets; debug is forced to 2 on each
		// call, so the outline is always drawn.
		x += my_view.offsetx;
		y += my_view.offsety;

		debug = 2;

		if (debug > 1) {
			switch (caller) {
			case 1:
				g.setColor(Color.red);
				break;
			case 2:
				g.setColor(Color.green);
				break;
			case 3:
				g.setColor(Color.blue);
				break;
			case 4:
				g.setColor(Color.white);
				break;
			default:
				g.setColor(Color.black);
			}

			// draw the bounding box and the baseline
			g.drawLine(x + left, y + top, x + left + width, y + top); // top
			g.drawLine(x + left + width, y + top, x + left + width, y + top
					+ height); // right
			g.drawLine(x + left + width, y + top + height, x + left, y + top
					+ height); // bottom
			g.drawLine(x + left, y + top + height, x + left, y + top); // left
			g.drawLine(x + left, y + top + ascent, x + left + width, y + top
					+ ascent); // baseline

			if (debug > 2) {
				System.out.println("-----------------------------------------");
				System.out.print(getClass().getName());
				System.out.print(" nchld = " + children.size());
				System.out.print(" left = " + left);
				System.out.print(" baseleft = " + (x - my_view.offsetx));
				System.out.println(" ofx = " + my_view.offsetx);

				System.out.print("width = " + width);
				System.out.print(" height = " + height);
				System.out.print(" ascent = " + ascent);
				System.out.println(" descent = " + descent);

				System.out.println("-----------------------------------------");
			}

			g.setColor(Color.black);
		}
	}

	/*
	 * ****************************** Layout Pass 1
	 * **********************************
	 */

	public void layout() {
		// Metrics and flags are reset before size() so that its maxima and width sum start from
		// zero. position() must follow size() because it uses the ascent that size() computed.
		left = 0;
		top = 0;
		width = 0;
		ascent = 0;
		descent = 0;
		embellished_op = false;
		is_spacelike = false;
		useNewFontSystem = false;

		// check if any textNode should be displayed
		checkTextNodes();

		size();
		position();
	}


	public final void checkTextNodes() {
		if (my_view instanceof EEquation) {
			displayTextNodes.removeAllElements();

			if (my_view.isNonMMLDisplayable()) {
				// add displayable TextNode children in temp table
				for (int i = 0; i < getNumTextNodes(); i++) {
					TextNode t = getTextNode(i);
					if (t.isDisplayable()) {
						displayTextNodes.addElement(t);
					}
				}
			}
		}
	}


	public final void checkTextNodesRecursive() {
		checkTextNodes();

		for (int i = 0; i < getNumChildren(); i++) {
			getChild(i).checkTextNodesRecursive();
		}
	}


	public void size() {
		bgcolor = resolveColor((short) 17);
		fgcolor = resolveColor((short) 4);
		setFontDepth(depth);
		int nchldn = children.size();

		// Starting descent at -1000 lets the first child's descent win even when it is negative; a
		// box with no children keeps 0. size() adds to width without resetting it, so it relies on
		// layout() having zeroed it.
		if (nchldn > 0) {
			descent = -1000;
		}

		for (int i = 0; i < nchldn; i++) {
			Box nd = getChild(i);
			// Children take this box's depth before laying out, so they get the same standard
			// point size.
			nd.depth = depth;
			nd.layout();

			if (ascent < nd.getAscent())
				ascent = nd.getAscent();

			if (descent < nd.getDescent())
				descent = nd.getDescent();

			width += nd.getWidth();
		}

		height = ascent + descent;
	}


	public void position() {
		int c_left = 0;
		int nchldn = children.size();

		for (int i = 0; i < nchldn; i++) {
			Box nd = getChild(i);

			// place the children next to each other on a common baseline
			nd.setLeft(c_left);
			// With parent ascent 10 and child ascent 6, top is 4, so the baselines line up.
			nd.setTop(ascent - nd.getAscent());
			c_left += nd.getWidth();
		}
	}

	/*
	 * ****************************** Layout Pass 3
	 * **********************************
	 */

	/*
	 * stretchTo walks through the children itself and stretches every
	 * embellished operator among them, so it can be used in place when
	 * embellished ops need to be aligned with surrounding ops. widthTo does the
	 * same for the horizontal direction only.
	 */
	public boolean stretchTo(int w, int h) {
		// Ascent and descent only grow here. A stretched core MO is flagged noLayout so that a
		// later layout keeps the stretched size.
		int nchldn = children.size();
		boolean stretched = false;

		for (int i = 0; i < nchldn; i++) {
			Box nd = getChild(i);
			if (nd.isEmbellishedOp()) {
				stretched |= nd.stretchTo(w, h);

				if (ascent < nd.getAscent()) {
					ascent = nd.getAscent();
				}

				if (descent < nd.getDescent()) {
					descent = nd.getDescent();
				}

				if (stretched && nd.isEmbellishedOp()) {
					Box b = BoxUtilities.getCoreOperator(nd);
					if (b instanceof MO)
						((MO) b).noLayout = true;
				}
			}
		}
		height = ascent + descent;

		return stretched;
	}


	public boolean widthTo(int w) {
		boolean stretched = false;
		int nchldn = children.size();

		for (int i = 0; i < nchldn; i++) {
			Box nd = getChild(i);
			if (nd.isEmbellishedOp()) {
				stretched |= nd.widthTo(w);

				if (stretched && nd instanceof MO) {
					((MO) nd).noLayout = true;
				}
			}
		}

		return stretched;
	}

	// ***********************************************************************
	// PAINTING
	// ***********************************************************************

	public void paint(Graphics g, int x, int y) {
		paintBackground(g, x, y);

		// draw each child
		for (int i = 0; i < children.size(); i++) {
			getChild(i).paint(g, x + left, y + top);
		}

		// save here so we can access it in responses (particularly tooltips)
		absleft = x + left;
		abstop = y + top;
	}

	/**
	 * Paints the children in the given range and fills the background of the
	 * lines a child was broken onto.
	 * 
	 * @param g
	 * @param x
	 * @param y
	 * @param firstChild
	 * @param lastChild
	 * @param lastBreak
	 * @return true if a line below lastBreak was filled
	 */
	boolean paintBreakingChildren(Graphics g, int x, int y, int firstChild,
			int lastChild, int lastBreak) {
		int minboxwidth = my_view.getDisplayWidth();
		boolean foundBreak = false;

		for (int i = firstChild; i < lastChild; i++) {
			// Painting a child may move the view offsets and append break positions. They are
			// saved first so that, after the backgrounds of the lines the child ran onto are
			// filled, the state can be restored and the child painted again over the fill with its
			// original lookahead.
			int saveOffsetY = my_view.offsety;
			int saveOffsetX = my_view.offsetx;
			int nbrks = my_view.breaks.size();

			int ls = (getChild(i)).breakLookAhead;
			Box nd = getChild(i);
			int px, py;
			px = x + left;
			py = y + top;

			nd.paint(g, px, py);

			// if the child was broken onto further lines, paint their
			// background one line at a time
			if ((MStyle.allowForcedBreaks || my_view.autoLinebreakEnabled)
					&& lastBreak < my_view.offsety
					&& needBGPaint()) {
				// get current highlight color for last paint seg.
				if (bgcolor != null) {
					if (reverse_video) {
						g.setColor(fgcolor);
					} else {
						g.setColor(bgcolor);
					}
				} else {
					if (reverse_video)
						g.setColor(Color.black); // for putting cursor back
				}

				int lasth = height;
				// Lines are 5 pixels plus the root height apart.
				for (int y2 = py + saveOffsetY; y2 <= lastBreak; y2 += 5
						+ my_view.root.getHeight())
					g.fillRect(x + left + saveOffsetX + nd.getLeft(), y2,
							minboxwidth, lasth);

				while (lastBreak < my_view.offsety) {
					lastBreak += 5 + my_view.root.getHeight();
					int indpos = 0;
					for (int p = 0; p < my_view.breaks.size(); p++) {
						if (nd.absleft < Math
								.abs((my_view.breaks.elementAt(p)).intValue())) {
							indpos = p;
						}
					}
					if ((my_view.breaks.elementAt(indpos)).intValue() < 0) {
						g.fillRect(0, lastBreak, minboxwidth, lasth);

					} else {
						g.fillRect(0, lastBreak, minboxwidth, lasth);
					}

					foundBreak = true;
				}

				my_view.offsetx = saveOffsetX;
				my_view.offsety = saveOffsetY;

				// get rid of the extra break points
				for (int j = my_view.breaks.size() - 1; j >= nbrks; j--) {
					my_view.breaks.removeElementAt(j);
				}

				// draw the child
				nd.setLookAhead(ls);
				nd.paint(g, px, py);
			}
		}

		return foundBreak;
	} // break child

	void paintCleanup(Graphics g, int x, int y, int width, int height) {
		Box pp = getParent();
		Color pc = pp == null ? bgcolor : pp.bgcolor;
		boolean prv = pp == null ? reverse_video : pp.reverse_video;

		if (!pc.equals(bgcolor) || prv != reverse_video || pp == null) {
			if (pp != null) {
				if (prv)
					g.setColor(fgcolor);
				else
					g.setColor(pc);
			} else {
				if (prv)
					g.setColor(pc);
			}

			g.fillRect(x, y, width, height);
		}
	}

	/*
	 * Need to paint when our background color or reverse_video settings put us
	 * in conflict with the parent color settings.
	 */
	public boolean needBGPaint() {
		// Painting is needed only where this box differs from its parent in background or reverse
		// video, or where the parent is an MAction. With no background known on either side
		// nothing is painted. The root compares with itself, so it paints only in reverse video.
		Color pc;
		boolean prv;
		if (parent == null)// null implies root
		{
			pc = bgcolor; //so can always paintBackground
			prv = false;
		} else {
			// a null parent background means ours is used
			pc = parent.bgcolor == null ? bgcolor : parent.bgcolor;
			prv = parent.reverse_video;
		}

		if (pc == null)
			return false;

		return !pc.equals(bgcolor) || reverse_video != prv
				|| parent instanceof MAction;
	}

	public void paintBackground(Graphics g, int x, int y) {
		int bgleft = x + left + my_view.offsetx;
		int bgtop = y + top + my_view.offsety;
		int bgheight = height;

		// heuristic here based on painting implementation
		if ((this instanceof MI || this instanceof MO || this instanceof MN
				|| this instanceof MS || this instanceof MFrac || this instanceof MScripts)
				&& (getParent() instanceof MRow || getParent() == my_view.root)) {
			// Tokens, fractions and scripts directly inside an MRow or the root fill from the
			// parent's top over the parent's full height, so neighbouring backgrounds form one
			// even band.
			bgtop = y + my_view.offsety;
			bgheight = getParent().height;
		}
		rvPaint(g, bgleft, bgtop, width, bgheight);
	}

	/*
	 * paints the background rectangle, split into the segments of each line
	 * when the equation is broken into several lines
	 */
	protected void rvPaint(Graphics g, int bgleft, int bgtop, int bgwidth,
			int bgheight) {
		if (needBGPaint()) {
			if (bgcolor != null) {
				if (reverse_video) {
					g.setColor(fgcolor);
				} else {
					g.setColor(bgcolor);
				}
			} else {
				if (reverse_video)
					g.setColor(Color.black); // for putting cursor back
			}

			// breaks holds the x position where each line ends, and indents holds each line's
			// indent. The fill is cut to each line's span, moved left by the line start plus that
			// line's indent, and each line sits root height + 5 lower than the previous one. With
			// bgleft 150, width 100, breaks [120, 300] and indents [0, 20], nothing falls on line
			// 0, and line 1 is filled at x = 150 - 120 + 20 = 50 with width 100.
			int yoffset;
			yoffset = bgtop;
			int nbrks = my_view.breaks.size();
			int pbrk, nbrk = 0; // initialized as the leftmost edge

			if (nbrks > 0) {
				for (int j = 0; j < nbrks; j++) {

					pbrk = nbrk;
					nbrk = (my_view.breaks.elementAt(j)).intValue();

					int dispindent = (my_view.indents.elementAt(j)).intValue();

					if (bgleft < nbrk) {
						int x = bgleft < pbrk ? pbrk : bgleft;
						int wd = (bgleft + bgwidth <= nbrk ? bgleft + bgwidth
								: nbrk) - x;
						if (bgleft + bgwidth > pbrk) {
							g.fillRect(x - pbrk + dispindent, yoffset, wd,
									bgheight);
						}
					}

					yoffset += my_view.root.getHeight() + 5;
				}
			} else {
				g.fillRect(bgleft, bgtop, bgwidth, bgheight);
			}
		}
	}

	public void setLookAhead(int ls) {
		breakLookAhead = ls;

		for (int i = 0; i < children.size(); i++) {
			getChild(i).setLookAhead(ls);
		}
	}

	/*
	 * ****************************** Utility methods **********************
	 */

	/*
	 * this looks for an explicit, internal or inherited value; without a limit
	 * it falls back to the default value.
	 */
	public String getAttributeAsString(short key) {
		return getAttributeAsString(key, null);
	}

	/**
	 * Precedence is explicit, then internal, then inherited up to but not including limit. The
	 * default is used only when no limit is given, so a limited lookup can return null. Non-empty
	 * results are trimmed and lower-cased, except key 3, the font family, whose case matters.
	 */
	public String getAttributeAsString(short key, Box limit) {
		String val = getExplicitAttribute(key);

		if (val == null) {
			val = getInternalAttribute(key);
		}

		if (val == null) {
			val = getInheritedAttributeAsString(key, limit);
		}

		if (limit == null) {
			if (val == null) {// we have not been given a limit
				val = getAttributeDefaultValue(key);
			}
		}

		/*
		 * strip the string of all whitespace and convert to lowercase the only
		 * exception to this rule is for the fontfamily, since case is
		 * significant here
		 */
		if (val != null && val.length() > 0) {
			if (key != 3)
				val = val.toLowerCase().trim();
			else
				val = val.trim();
		}

		return val;
	}

	// used by ATTR only
	public void setInheritedAttributeByName(String key, String value) {
		attributeEnvironment.setAttribute(key, value);
	}

	// used by ATTR only
	public String getInheritedAttributeByName(String key) {
		Box b = this;
		String val = null;

		while (b != null) {
			if (b.attributeEnvironment != null
					&& !b.attributeEnvironment.isEmpty()) {
				val = b.attributeEnvironment.getAttribute(key);
				if (val != null && val.length() > 0) {
					val = val.toLowerCase().trim();
					return val;
				}
			}

			b = b.getParent();
		}

		return null;
	}

	/*
	 * this gets attributes but also looks at ancestors. it looks through parents
	 * no further than the given limit. if it gets all the way up to the root
	 * and finds no value, it returns null.
	 */
	protected String getInheritedAttributeAsString(short key) {
		return getInheritedAttributeAsString(key, null);
	}

	protected String getInheritedAttributeAsString(short key, Box limit) {
		// The walk starts at this box itself and stops before limit. A limit that isn't an
		// ancestor is never met, so the walk ends at the root with null.
		Box b = this;
		String val = null;

		while (b != limit) {
			if (b.attributeEnvironment != null
					&& !b.attributeEnvironment.isEmpty()) {
				val = b.attributeEnvironment.getAttribute(key);

				if (val != null && val.length() > 0) {

					if (key != 3)
						val = val.trim();
					else
						val = val.toLowerCase().trim();

					return val;
				}
			}

			b = b.getParent();

			if (b == null) // we've gotten to the top
				return null;
		}

		return null;
	}

	/**
	 * Get attributes, set on a stylesheet, by its name
	 */

	protected String getInheritedAttributeAsString(String attname) {
		Box b = this;
		String val = null;

		while (b != null) {
			if (b.attributeEnvironment != null
					&& !b.attributeEnvironment.isEmpty()) {
				val = b.attributeEnvironment.getAttribute(attname);
				if (val != null && val.length() > 0) {
					if (!attname.equals("fontfamily")) {
						val = val.toLowerCase().trim();
						return val;
					} else {
						return val.trim(); // the name of the font can't be
											// put in lowercase
					}
				}
			}
			b = b.getParent();
		}

		return null;
	}

	// this method gets the default value of an attribute, using the default
	// font for the font attributes
	protected String getAttributeDefaultValue(short key) {
		// For keys 1, 2 and 3 the default font decides (bold, italic and its family); a plain
		// default font falls back to the table. key must be a valid index into
		// ATTRIBUTE_DEFAULT_VALUES.
		if (FontBroker.getDefaultFont() != null) {
			Font f = FontBroker.getDefaultFont();
			switch (key) {
			case 2:
				if (f.isItalic() == true) {
					return "italic";
				}
				break;
			case 1:
				if (f.isBold() == true) {
					return "bold";
				}
				break;
			case 3:
				return f.getFamily();
			}
		}
		return ATTRIBUTE_DEFAULT_VALUES[key];
	}

	// this method sees if the attribute is already inherited, it not, it gets
	// back the default value
	protected String getInheritedOrDefaultAttribute(short key) {
		String val = getInheritedAttributeAsString(key);

		if (val == null) {
			val = getAttributeDefaultValue(key);
		}
		return val;
	}

	// gets the attribute directly from this element only
	public String getExplicitAttribute(short k) {
		return attributeList.getAttribute(k);
	}

	// special attributes
	public String getInternalAttribute(short k) {
		return internalAttrList.getAttribute(k);
	}

	public void setInternalAttributeByKey(short k, String v) {
		internalAttrList.setAttribute(k, v);
	}

	// this method should really be called get Display Attribute
	public String getAttributeByKey(short key) {
		// Converts the resolved value for display. Keys 32 and 33 hold whitespace-separated lists
		// converted token by token, to ex and em respectively. Other keys follow ATTRIBUTE_UNITS
		// ('v' to ex, 'h' to em, 'p' to whole points); anything else is returned as resolved.
		String value = getAttributeAsString(key);

		if (value.equals("indentshift"))
			return value;

		String rval = "";

		if (key == 32) {
			StringTokenizer parser = new StringTokenizer(value);

			while (parser.hasMoreTokens()) {
				if (rval.length() > 0) {
					rval += " ";
				}
				String t = parser.nextToken();
				rval += processUnits(t, TO_EX, key);
			}

			return rval;

		} else if (key == 33) // value is in a list
		{
			StringTokenizer parser = new StringTokenizer(value);

			while (parser.hasMoreTokens()) {
				if (rval.length() > 0) {
					rval += " ";
				}

				String t = parser.nextToken();
				rval += processUnits(t, TO_EM, key);
			}

			return rval;

		} else {
			if (ATTRIBUTE_UNITS[key] == 'v') {
				// scaling values depend on zoom factor
				value = processUnits(value, TO_EX, key);
			} else if (ATTRIBUTE_UNITS[key] == 'h') {
				// scaling values depend on zoom factor
				value = processUnits(value, TO_EM, key);
			} else if (ATTRIBUTE_UNITS[key] == 'p') {
				value = processUnits(value, TO_PT, key);
			}
			return value;
		}
	}

	// set the font at the nearest known depth,
	// using the known mapping of depths to ptsizes
	public void setFontDepth(int d) {
		int ptsize = my_view.standardPointsize(d);
		setInternalFont(ptsize);
	}

	// because setInternalFont is private, we provide these
	// public/protected wrappers -- if users really wanted to
	// set an arbitrary font size, their best bet is setFontDepth based
	// on the "standard" ptsizes in converting between depth and ptsize
	public void setRawFont(int ptsize) {
		setInternalFont(ptsize);
	}

	// actually set a font for a given point size.
	private void setInternalFont(int ptsize) {
		// The order matters. Family, weight and slant are found first, inherited markers are
		// resolved, and the special variants remap data; only then is the style built, since the
		// italic decision below reads data.
		int istyle = Font.PLAIN;
		char firstChar = 'a';

		font_prec = 1;

		String FONT_TIMESROMAN = "TimesRoman";

		String family = findFontSpec(FAMILY);
		String fontweight = findFontSpec(WEIGHT);
		String fontstyle = findFontSpec(SLANT);

		// check is the font-family is not a css variable and resolve it if it is
		if (family.equals(Box.INHERITED)) {
			family = getAttributeAsString((short) 3);
		}

		// check is the font-weight is not a css variable and resolve it if it is
		if (fontweight.equals(Box.INHERITED)) {
			fontweight = getAttributeAsString((short) 1);
		}

		// check is the font-style is not a css variable and resolve it if it is
		if (fontstyle.equals(Box.INHERITED)) {
			fontstyle = getAttributeAsString((short) 2);
		}

		// These variants are drawn by remapping the characters in data (see convertFont) and
		// rendering them in TimesRoman, so data is rebuilt from udata here.
		if ("script".equals(family)) {
			convertFont(0);
			family = FONT_TIMESROMAN;
		} else if ("fraktur".equals(family)) {
			convertFont(1);
			family = FONT_TIMESROMAN;
		} else if ("double-struck".equals(family)) {
			convertFont(2);
			family = FONT_TIMESROMAN;
		}

		if ("bold".equals(fontweight)) {
			// Bold adds 1 and italic adds 2, matching Font.BOLD and Font.ITALIC, so istyle can be
			// compared with those constants below.
			istyle += 1;
		}
		if ("italic".equals(fontstyle)) {
			istyle += 2;
		} else if (!"normal".equals(fontstyle)) { // italics may be implementation-dependent
			// Without an explicit slant, only what BoxUtilities deems a single-character variable
			// becomes italic.
			if (BoxUtilities.isSingleCharVariable(this, data))
				istyle += 2;
		}

		// get the first char to be able to find the correct italic mode
		if (data != null && data.length > 0)
			firstChar = data[0].getChar();

		// On Mac OS X the style is carried by the Times face name, so istyle is reset to PLAIN for
		// the italic faces, and the font key below records that reduced style.
		if (SystemInfo.isMacOSX()) {

			// use the Times font names for the styles
			if (family.equals(FONT_TIMESROMAN)) {
				if (istyle == Font.PLAIN) {
					family = "Times";
				} else if (istyle == Font.BOLD) {
					family = "Times Bold";
				} else if (istyle == Font.ITALIC) {
					family = "Times Italic";
					istyle = Font.PLAIN;
					italic = true;

				} else if (istyle == (Font.ITALIC | Font.BOLD)) {
					family = "Times Bold Italic";
					istyle = Font.PLAIN;
					italic = true;
				}
			}
		} else if (SystemInfo.OS_NAME.startsWith("sun") || SystemInfo.OS_NAME.startsWith("linux")) {
			// don't use specifc font names as they will not be mapped to any physical font
			// just use font Family names
			if (family.equals(FONT_TIMESROMAN))
				family = "serif";
			else if (family.equals("Helvetica"))
				family = "sansserif";
		}

		// The new font system marker is only a placeholder family. It sets useNewFontSystem and is
		// replaced by the default family before the key is built.
		if (family.equals(USE_NEW_FONT)) {
			useNewFontSystem = true;
			family = getAttributeDefaultValue((short) 3);
		}

		// Font keys look like "TimesRoman-p12-s3": family, point size and the combined style bits.
		String key = family + "-p" + ptsize + "-s" + istyle;

		// Italic is kept for the new font system with an explicit italic slant, for Latin letters,
		// for digits only when explicitly italic, and for code points 0x386 to 0x3FF, all judged
		// by the first character. For anything else the italic bit is dropped and the key rebuilt.
		if ("italic".equals(fontstyle) && useNewFontSystem) {
			fn = FontBroker.getFontByKey(key);
		} else if (firstChar >= 'A' && firstChar <= 'Z' || firstChar >= 'a' && firstChar <= 'z'
				|| ("italic".equals(fontstyle) && firstChar >= '0' && firstChar <= '9') || firstChar >= 0x386
				&& firstChar <= 0x3ff) {
			fn = FontBroker.getFontByKey(key);
		}

		// anything else is never italic
		else {
			istyle &= ~(Font.ITALIC);
			key = family + "-p" + ptsize + "-s" + istyle;
			fn = FontBroker.getFontByKey(key);
		}// else

		if (fn.isItalic()) {
			italic = true;
		} else {
			italic = false;
		}

		// Metrics are cached per font key; the first use of a key measures the font and registers
		// the result.
		fm = FontBroker.getFontMetrics(key);

		if (fm == null) {
			fm = GraphicsUtilities.getFontMetrics(fn);
			FontBroker.registerFontMetrics(key, fm); // register this for future
		}

		// we will most often only need one such metric at a time, so cache it
		xheight = Math.round((float) 0.63 * FontBroker.getAscent(fm)); // magical
																		// .63
	}

	// get the current font's point size
	public int getInternalFontSize() {
		return fn.getSize();
	}

	/*
	 * mathvariant is only allowed on token elements. this checks to see which
	 * string is valid for that attributetype.
	 */
	private String resolveMathVariantFontSpec(String family, short attr) {
		// Returns null for variants that name nothing for this attribute, which lets findFontSpec
		// keep searching.
		String result = null;

		switch (attr) {
		case FAMILY:
			if ("normal".equals(family) || "bold".equals(family)
					|| "italic".equals(family) || "bold-italic".equals(family)) {

				if (FontBroker.isNewFontSystemEnabled()) {
					result = USE_NEW_FONT;
				} else {
					result = "TimesRoman";
				}
			} else if ("sans-serif".equals(family)
					|| "sans-serif-bold".equals(family)
					|| "bold-sans-serif".equals(family)
					|| "sans-serif-italic".equals(family)
					|| "sans-serif-bold-italic".equals(family)) {
				// no sans-serif mapping on Linux
				if (SystemInfo.OS_NAME.startsWith("linux"))
					return null;
				result = "Helvetica";
			} else if ("monospace".equals(family)) {
				result = "Courier";
			} else if ("script".equals(family) || "bold-script".equals(family)) {
				result = "script";
			} else if ("fraktur".equals(family) || "bold-fraktur".equals(family)) {
				result = "fraktur";
			} else if ("double-struck".equals(family)) {
				result = "double-struck";
			}
			break;

		case WEIGHT:
			if ("normal".equals(family) || "italic".equals(family)
					|| "sans-serif".equals(family)
					|| "sans-serif-italic".equals(family)
					|| "monospace".equals(family) || "script".equals(family)
					|| "fraktur".equals(family)
					|| "double-struck".equals(family)) {
				result = "normal";
			} else if ("bold".equals(family) || "bold-italic".equals(family)
					|| "sans-serif-bold".equals(family)
					|| "bold-sans-serif".equals(family)
					|| "sans-serif-bold-italic".equals(family)
					|| "bold-script".equals(family)
					|| "bold-fraktur".equals(family)) {
				result = "bold";
			}
			break;

		case SLANT:
			if ("normal".equals(family) || "bold".equals(family)
					|| "sans-serif".equals(family)
					|| "sans-serif-bold".equals(family)
					|| "bold-sans-serif".equals(family)
					|| "monospace".equals(family) || "script".equals(family)
					|| "bold-script".equals(family)
					|| "fraktur".equals(family)
					|| "bold-fraktur".equals(family)
					|| "double-struck".equals(family)) {
				result = "normal";
			} else if ("italic".equals(family) || "bold-italic".equals(family)
					|| "sans-serif-italic".equals(family)
					|| "sans-serif-bold-italic".equals(family)) {
				result = "italic";
			}
			break;
		}

		return result;
	}

	private String resolveClassLabelFontSpec(String attclass, short attr) {
		String[] family_info = BoxUtilities.getFontSpecByStyleLabel(attclass);
		if (family_info != null && family_info.length > attr) {
			return family_info[attr];
		}

		return null;
	}

	/*
	 * this finds the family, weight, or slant that is correct for this box,
	 * including looking at ancestors. this method searches up through the
	 * parents for a setting for the requested value and returns it if found;
	 * otherwise, it returns the default value.
	 */
	private String findFontSpec(short attr) {
		// ikey stays -1 until the first box is visited, then holds 1, 2 or 3 for weight, slant and
		// family. On each box, the value at key 83, read as a mathvariant, wins over the style
		// label at key 64, which wins over the plain key. The nearest box with any of them wins
		// and sets font_prec to 2; the default leaves font_prec at 1.
		int ikey = -1;
		String s = null;

		Box b = this;

		while (b != null) {
			s = b.getExplicitAttribute((short) 83);

			if (s != null && s.length() > 0) {
				s = resolveMathVariantFontSpec(s, attr);

				// A variant that names nothing for this attribute, such as a sans-serif family on
				// Linux, falls through to the style label and then to the ancestors.
				if (s != null && s.length() > 0) {
					font_prec = 2;
					return s;
				}// else continue
			}// else continue

			s = b.getExplicitAttribute((short) 64);// returns the whole string
													// all at once.

			if (s != null && s.length() > 0) {
				s = resolveClassLabelFontSpec(s, attr);
				if (s != null && s.length() > 0) {
					font_prec = 2;
					return s;
				}
			}// else continue

			if (ikey == -1) {
				switch (attr) {
				case WEIGHT:
					ikey = 1;
					break;
				case SLANT:
					ikey = 2;
					break;
				default:
					ikey = 3;
					break;
				}
			}

			s = b.getExplicitAttribute((short) ikey);
			if (s != null && s.length() > 0) {
				font_prec = 2;
				return s;
			}

			b = b.parent;
		}

		// With nothing set anywhere, the family becomes the new font system marker when that
		// system is on; weight and slant take their defaults.
		if (ikey == 3 && FontBroker.isNewFontSystemEnabled()) {
			return USE_NEW_FONT;
		}

		return getAttributeDefaultValue((short) ikey);
	}

	private void convertFont(int which) {
		// Rebuilds data from udata for script (0), fraktur (1) and double-struck (2). Uppercase
		// letters always go through fixRunHoles. Lowercase letters are shifted only for fraktur,
		// by 0xEFB9, so 'a' (0x61) lands at 0xF01A, right after fraktur 'Z' at 0x5A + 0xEFBF =
		// 0xF019. Other characters are mapped unchanged.
		int offset = which == 1 ? 0xEFB9 : 0;

		data = new ExtendedChar[udata.length()];

		for (int i = 0; i < udata.length(); i++) {
			if (Character.isUpperCase(udata.charAt(i))) {
				data[i] = FontMapper.get(fixRunHoles(udata.charAt(i), which));
			} else if (which == 1 && Character.isLowerCase(udata.charAt(i))) {
				data[i] = FontMapper.get((char) (udata.charAt(i) + offset));
			} else {
				data[i] = FontMapper.get(udata.charAt(i));
			}
		}
	}

	public static char fixRunHoles(char ch, int which) {
		// Letters listed in a case map to fixed code points; all others are shifted by the
		// variant's offset, e.g. script 'A' gives 0x41 + 0xF0BF = 0xF100. A which outside 0 to 2
		// returns ch unchanged, since offset stays 0. convertFont passes only uppercase letters
		// here, and the sum is not range-checked.
		int offset = 0;
		switch (which) {
		case 0: // script
			switch (ch) {
			case 'B':
				return 0x212C;
			case 'E':
				return 0x2130;
			case 'F':
				return 0x2131;
			case 'H':
				return 0x210B;
			case 'I':
				return 0x2110;
			case 'L':
				return 0x2112;
			case 'M':
				return 0x2133;
			case 'P':
				return 0xF10F;
			case 'R':
				return 0x211B;
			// everything else handled by default offset
			default:
				offset = 0xF0BF;
				return (char) (ch + offset);
			}

		case 1: // fraktur
			switch (ch) {
			case 'C':
				return 0x212D;
			case 'H':
				return 0x210C;
			case 'I':
				return 0x2111;
			case 'R':
				return 0x211C;
			case 'Z':
				return 0x2128;
			// everything else handled by default offset
			default:
				offset = 0xEFBF;
				return (char) (ch + offset);
			}

		case 2: // double-struck:
			switch (ch) {
			case 'C':
				return 0x2102;
			case 'H':
				return 0x210D;
			case 'N':
				return 0x2115;
			case 'P':
				return 0x2119;
			case 'Q':
				return 0x211A;
			case 'R':
				return 0x211D;
			case 'Z':
				return 0x2124;
			// everything else handled by default offset
			default:
				offset = 0xF03F;
				return (char) (ch + offset);
			}
		}
		return (char) (ch + offset);
	}

	public Color resolveColor(short key) {
		Color c = null;
		String cstring = null;


		// Syntax colouring overrides any colour attribute.
		if (syntax_info != null) {
			if ((key == 4 || key == 80)
					&& syntax_info.getForegroundColor() != null) {
				c = syntax_info.getForegroundColor();
				return c;
			} else if ((key == 17 || key == 81)
					&& syntax_info.getBackgroundColor() != null) {
				c = syntax_info.getBackgroundColor();
				return c;
			}
		}


		if (key == 4 || key == 80) {
			cstring = getDeprecatedAttributePair((short) 4, (short) 80);
		}

		if (key == 17 || key == 81) {
			cstring = getDeprecatedAttributePair((short) 17, (short) 81);
		}


		// Parsed colours are cached in ColorDictionary.attribTable, and "#abc" expands to
		// "aabbcc". An unknown name yields gray. A malformed hex value yields null, as does a null
		// attribute string, because the exception leaves c unset.
		try {
			if (ColorDictionary.attribTable.containsKey(cstring.toLowerCase()))
				return ColorDictionary.attribTable.get(cstring
						.toLowerCase());

			if (cstring.length() == 7 && cstring.startsWith("#")) {
				c = new Color(Integer.parseInt((cstring.substring(1)), 16));
				ColorDictionary.attribTable.put(cstring, c);
			} else if (cstring.length() == 4 && cstring.startsWith("#")) {
				StringBuffer sb = new StringBuffer();
				sb.append((cstring.charAt(1))); // charAt 1
				sb.append((cstring.charAt(1))); // charAt 1
				sb.append((cstring.charAt(2))); // charAt 2
				sb.append((cstring.charAt(2))); // charAt 2
				sb.append((cstring.charAt(3))); // charAt 3
				sb.append((cstring.charAt(3))); // charAt 3
				String expanded = sb.toString();

				c = new Color(Integer.parseInt(expanded, 16));
				ColorDictionary.attribTable.put(cstring, c);
			} else if (ColorDictionary.ColorTable.containsKey(cstring
					.toLowerCase())) {
				c = new Color(Integer.parseInt(ColorDictionary.ColorTable
						.get(cstring.toLowerCase()), 16));
				ColorDictionary.attribTable.put(cstring, c);
			} else if (ColorDictionary.AdditionalColorTable.containsKey(cstring
					.toLowerCase())) {
				c = new Color(Integer.parseInt(
						ColorDictionary.AdditionalColorTable.get(cstring
								.toLowerCase()), 16));
				ColorDictionary.attribTable.put(cstring, c);
			} else {
				c = Color.gray;
				throw new Exception();
			}
		} catch (NumberFormatException e) {
			System.out.println(e);
		} catch (Exception e) {
		}

		return c;
	}

	/*
	 * this is used to resolve the situation where both the old and the new
	 * attributes are defined. this checks for both attributes on this element,
	 * then for inherited values, then for the default value for the new
	 * attribute, then the default value for the old attribute.
	 */
	public String getDeprecatedAttributePair(short key1, short key2) {
		// key2 wins over key1 at each stage: explicit on this box, then inherited, then defaults.
		String s = attributeList.getAttribute(key2);

		if (s == null || s.length() == 0) {
			s = attributeList.getAttribute(key1);
		}

		if (s == null || s.length() == 0) {
			s = getInheritedAttributeAsString(key2);
		}

		if (s == null || s.length() == 0) {
			s = getInheritedAttributeAsString(key1);
		}

		if (s == null || s.length() == 0) {
			s = getAttributeDefaultValue(key2);
		}

		if (s == null || s.length() == 0) {
			s = getAttributeDefaultValue(key1);
		}

		if (s != null && s.length() > 0) {
			s.toLowerCase();
			s = s.trim();
		}

		return s;
	}

	// convert the measurement units in val to output, according to current
	// scaling
	public String processUnits(String padding, short output, short key) {
		return processUnits(padding, output, key, false);
	}

	/**
	 * Splits a length such as "-1.5em" into its number and unit suffix and converts it with
	 * convertToUnit. k stops at the first letter or '%', so "-1.5em" splits at k = 4 into -1.5 and
	 * "em". TO_PT yields a rounded integer string and the other outputs a float string. The empty
	 * string, "auto" and, for key 9, "infinity" come back unchanged.
	 */
	public String processUnits(String xval, short output, short key, boolean forMSC) {
		if ("".equals(xval))
			return "";

		int k;
		boolean success = true;
		String pval;
		float pval_length = 1;


		if (key == 9 && xval.equals("infinity"))
			return xval; // special check for infinity


		if (xval.equals("auto"))
			return xval; // special check

		// handle strings for mathsizes
		if (xval.equals("veryverythinmathspace")) {
			xval = getAttributeAsString((short) 98);
		} else if (xval.equals("verythinmathspace")) {
			xval = getAttributeAsString((short) 99);
		} else if (xval.equals("thinmathspace")) {
			xval = getAttributeAsString((short) 100);
		} else if (xval.equals("mediummathspace")) {
			xval = getAttributeAsString((short) 101);
		} else if (xval.equals("thickmathspace")) {
			xval = getAttributeAsString((short) 102);
		} else if (xval.equals("verythickmathspace")) {
			xval = getAttributeAsString((short) 103);
		} else if (xval.equals("veryverythickmathspace")) {
			xval = getAttributeAsString((short) 104);
		}

		k = 0;

		while (k < xval.length()
				&& !Character.isLetter(xval.charAt(k))
				&& // find the length value
				xval.charAt(k) != '%') {
			k++;
		}

		/*
		 * pval is set to the unit suffix and pval_length to the number before
		 * it; a value without a number is used as is
		 */

		if (k == 0) {
			// pval_length keeps its initial 1, so a bare unit such as "em" converts like "1em".
			pval = xval.toString(); // no number specified
			success = false; // just use as is, not multiplied
		} else if (k == xval.length()) {
			pval = " "; // no unit suffix
			try {
				pval_length = ((Float.valueOf(xval)).floatValue());
			} catch (NumberFormatException exc) {
				// pval_length keeps its initial 1 here too, so an unparseable number counts as one
				// unit.
				success = false;
			}
		} else {
			pval = xval.substring(k); // pval is the suffix for units
			try {
				pval_length = ((Float.valueOf(xval.substring(0, k))).floatValue());
			} catch (NumberFormatException exc) {
				success = false;
			}
		} // say this is the length in some units

		// convert to screen dpi only if it's a unit indicating absolute size
		if (forMSC && success && !BoxUtilities.isRelativeUnit(xval, key))
		{
			// With forMSC, absolute lengths are scaled from 72 dpi to the screen resolution: at 96
			// dpi, 10pt becomes 10 * 96 / 72 = 13.33. Headless runs use 72, which leaves the value
			// unchanged.
			float dpi = GraphicsUtilities.isHeadless() ? 72 :
				Toolkit.getDefaultToolkit().getScreenResolution();
			pval_length = pval_length * dpi / 72.0F;
		}

		if (output == TO_PT)
			return Integer.toString(Math.round(convertToUnit(pval_length, pval, output, key)));
		else
			return Float.toString(convertToUnit(pval_length, pval, output, key));
	}

	// convert a length given in the unit pval to the requested output
	private float convertToUnit(float pval_length, String pval, short output, short key) {
		// Every length is first expressed in em of the standard point size for this depth, by
		// dividing a length in points by pointSize; the output switch at the end rescales it. With
		// a zoom factor of 100, pointSize 12 and "3pt": out = 3 * 1.0 / 12 = 0.25 em. TO_PT gives
		// 0.25 * 12 = 3, and with an exHeight of 8, TO_EX gives 0.25 * 12 / 8 = 0.375.
		float out = pval_length;
		float zoom = 0.01F * my_view.getZoomFactor();
		int pointSize = my_view.standardPointsize(depth);
		// Ex is always measured on plain TimesRoman at this depth's standard size, not on the
		// box's own font. The metrics are cached in FontBroker under the same key format that
		// setInternalFont uses.
		String fontKey = "TimesRoman-p" + pointSize + "-s" + 0;
		FontMetrics metrics = FontBroker.getFontMetrics(fontKey);
		if (metrics == null) {
			metrics = GraphicsUtilities.getFontMetrics(new Font("TimesRoman", Font.PLAIN, pointSize));
			FontBroker.registerFontMetrics(fontKey, metrics);
		}
		// height of "x" in the reference font
		int exHeight = Math.round(0.63F * FontBroker.getAscent(metrics));
		int k;

		switch (pval.charAt(0)) {
		// A number with no unit is returned unchanged and skips the output conversion, so unitless
		// values pass through as given in every output mode.
		case ' ':
			return pval_length;
		case '%':
			// For MPadded, the letter after the percent sign (leading spaces skipped) picks which
			// of this box's own dimensions the percentage applies to. With no such letter the key
			// decides: keys 14, 15 and 16 fall back to width, ascent and descent, and key 5 yields
			// 0.
			if ((this instanceof MPadded)
					&& (key == 14 || key == 15 || key == 16 || key == 5)) {
				k = 1;
				while (k < pval.length()) {
					if (pval.charAt(k) != ' ')
						break;
					k++;
				}
				if (pval.length() == 1)
					k = 0;

				if (fm == null)
					setInternalFont(my_view.standardPointsize(0));

				switch (pval.charAt(k)) {
				case 'd':
					out = 0.01F * pval_length * descent / pointSize;
					break;
				case 'h':
					out = 0.01F * pval_length * ascent / pointSize;
					break;
				case 'l':
					out = 0;
					break;
				case 'w':
					out = 0.01F * pval_length * width / pointSize;
					break;
				default:
					switch (key) {
					case 5:
						out = 0;
						break;
					case 14:
						out = 0.01F * pval_length * width / pointSize;
						break;
					case 15:
						out = 0.01F * pval_length * ascent / pointSize;
						break;
					case 16:
						out = 0.01F * pval_length * descent / pointSize;
						break;
					}
					break;
				}
				break;
			} else if (this instanceof MTable && key == 14) {
				out = 0.01F * pval_length * DEFAULT_TABLE_WIDTH / pointSize; // arbitrary
																				// table
																				// width
				break;
			} else {
				// Any other percentage applies to the inherited or default value of the same key.
				// Every return in this branch bypasses the output switch, so the result is in the
				// unit the key's type gives (ex, em or points), not the requested one.
				String temp = getInheritedAttributeAsString(key);
				if (temp == null || temp.length() == 0) {
					temp = getAttributeDefaultValue(key);
				}

				// An inherited "infinity" turns any percentage into the large finite value 10000.
				if (temp.equals("infinity"))
					return 10000.0F;

				// For these keys the percentage is of the point size itself, so the result is in
				// points.
				if (key == 0 || key == 82)
					return 0.01F * pval_length * pointSize;

				// These keys measure against the view's line break width.
				if (key == 111 || key == 114 || key == 116)
					return 0.01F * pval_length * my_view.getLineBreakWidth();

				// a percentage of a percentage is not resolved
				if (temp.indexOf('%') >= 0)
					return 0;

				if (ATTRIBUTE_UNITS[key] == 'v') {
					// scaling values depend on zoom factor
					temp = processUnits(temp, TO_EX, key);
				} else if (ATTRIBUTE_UNITS[key] == 'h') {
					// scaling values depend on zoom factor
					temp = processUnits(temp, TO_EM, key);
				} else if (ATTRIBUTE_UNITS[key] == 'p') {
					temp = processUnits(temp, TO_PT, key);
				}

				// The inherited value has already been converted with the key's own unit type; an
				// empty result counts as 0.
				return temp.equals("") ? 0
						: 0.01F * pval_length * Float.valueOf(temp).floatValue();
			}
		// Absolute units scale with the zoom factor, while em, ex and the box-relative units do
		// not. The factors are points per unit: 28.3 per cm, 2.83 per mm, 72 per inch and 12 per
		// pica; px is counted as one point.
		case 'c':
			out = 28.3F * pval_length * zoom / pointSize;
			break;
		// d, h and w take a multiple of this box's current descent, ascent or width, so they only
		// mean something after size() has run.
		case 'd':
			out = pval_length * descent / pointSize;
			break;
		case 'e':
			// Only the second letter is checked, so a unit starting with "e" other than em or ex
			// leaves out at the raw number.
			switch (pval.charAt(1)) {
			case 'm':
				out = pval_length;
				break;
			case 'x':
				out = pval_length * exHeight / pointSize;
				break;
			}
			break;
		case 'h':
			out = pval_length * ascent / pointSize;
			break;
		case 'i':
			out = 72.0F * pval_length * zoom / pointSize;
			break;
		case 'm':
			out = 2.83F * pval_length * zoom / pointSize;
			break;
		case 'p':
			switch (pval.charAt(1)) {
			case 'c':
				out = 12.0F * pval_length * zoom / pointSize;
				break;
			case 't':
				out = 1.0F * pval_length * zoom / pointSize;
				break;
			case 'x':
				out = pval_length * zoom / pointSize;
				break;
			}
			break;
		case 'w':
			out = pval_length * width / pointSize;
			break;
		default:
			out = pval_length;
			break;
		}

		// express the result in the requested format
		switch (output) {
		case TO_EM:
			return out;
		case TO_EX:
			return out * pointSize / exHeight;
		case TO_PT:
			return out * pointSize;
		default:
			return out;
		}
	}

	// this is used for setting attributes
	public final void setAttributeByKey(short key, String val) {
		attributeList.setAttribute(key, val);
	}

	// this is used for removing attributes
	public final void removeAttributeByKey(short key) {
		attributeList.removeAttribute(key);
	}

	// Create all the relevant hastables, etc. used in this element
	protected void makeAttributeList() {
		// Called from every constructor, so an override runs before the subclass's own field
		// initializers.
		attributeList = new AttributeLinkList(this);
		attributeEnvironment = new AttributeLinkList(this);
		internalAttrList = new AttributeLinkList(this);

		attributeMap = new MathMLDOMNamedNodeMap(this);
	}

	public final void propagateAttribute(short key) {
		// Copies the explicit value into the environment, where descendants' inherited lookups
		// find it.
		attributeEnvironment
				.setAttribute(key, attributeList.getAttribute(key));
	}

	/*
	 * ************************************************************ * Methods
	 * from org.w3c.dom.Node. * ************************************************************
	 */


	public Node appendChild(Node newChild) throws DOMException {

		// check whether other document cases an error
		if (newChild.getOwnerDocument() == null) {
			((Box) newChild).setOwnerDocument(my_view);
		} else if (newChild.getOwnerDocument() != my_view) {
			message = Messages
					.getString("Atempting to append a node created from other document");
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
		}

		// check whether this kind of node is an allowed node for this element;
		if (!(newChild instanceof Box)) {
			message = Messages.getString("Appended node must be of type Box.");
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
		} else {
			if (newChild.getClass().getName().equals("welmefen.schema.Box")) {
				message = Messages.getString("Atempting to append a root node");
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						message);
			}
		}

		// check whether this is an ancestor of this node
		Box walker = parent;
		while (walker != null) {
			if (walker == newChild) {
				message = Messages
						.getString("Attempting to insert an ancestor of this node");
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						message);
			}
			walker = walker.parent;
		}

		// If this dom Math tree has the newChild tree,
		// remove the newChild from the old dom Math
		// and remove the newChild's all templates from old dom Math templates
		if (BoxUtilities.hasChildInTree(this, (Box) newChild)) {
			// A node already inside this subtree is removed from it first, together with its
			// templates, before its copy is added.
			removeChildFromTree(this, (Box) newChild);
			if (my_view instanceof EEquation) {
				((EEquation) my_view).removeAllTemplates((Box) newChild);
			}
		}

		// The tree receives a copy: the returned node is that copy, and the argument stays outside
		// this tree.
		Box myNewChild = ((Box) newChild).getCopy();
		myNewChild.setAllOwner(my_view);

		addChild(myNewChild);

		// if modifying an equation's document
		if (my_view instanceof EEquation) {
			// Outside the root, wrappers are inserted around the new child's parent. Under a root
			// whose first child is an MRow, the new child is normalized and then moved into that
			// MRow.
			if (this != my_view.root) {
				Normalizer.insertWrappers(myNewChild.getParent());
			} else if (this == my_view.root
					&& getChild(0) != null
					&& getChild(0).getClass().getName().equals(
							"welmefen.schema.MRow")) {
				// Do normalization at first, then wrap it into root/mrow
				Normalizer.insertWrappers(myNewChild);
				this.removeChild(myNewChild);
				this.getChild(0).addChild(myNewChild);
			} else {
				Normalizer.insertWrappers(myNewChild.getParent());
			}

			((EEquation) my_view).getECursor().setBox(myNewChild);

			// Update atTop property of the ecursor to inform
			// whether the ecursor is at the top or not.
			// When ecursor appends a new empty mrow, it will be at the top mrow.
			if (myNewChild.getClass().getName().equals("welmefen.schema.MRow")) {
				if (!myNewChild.hasChildNodes()) {
					((EEquation) my_view).setAtTop(true);
				} else {
					((EEquation) my_view).setAtTop(false);
				}
			} else {
				((EEquation) my_view).setAtTop(false);
			}
			((EEquation) my_view).getECursor().tunnel();

			((EEquation) my_view).addAllTemplates(myNewChild);

		}
		my_view.setTainted(true);
		return myNewChild;

	}

	public Node cloneNode(boolean deep) {
		Box deepChild = getCopy();
		// A shallow clone drops the children but keeps the copied text nodes; the owner document
		// is cleared.
		if (deep == false)
			deepChild.children.removeAllElements();

		// users need to set this after cloning is done
		deepChild.setOwnerDocument(null);
		return deepChild;
	}

	/*
	 * ************************************************************ * Methods
	 * from org.w3c.dom.Element. * ************************************************************
	 */

	public String getAttribute(String name) {
		return attributeList.getAttribute(name);
	}

	public void setAttribute(String name, String value) {
		attributeList.setAttribute(name, value);
		my_view.setTainted(true);
	}

	public void removeAttribute(String name) {
		attributeList.removeAttribute(name);
		my_view.setTainted(true);
	}

	public NamedNodeMap getAttributes() {
		return attributeMap;
	}

	public String getAttributeNS(String namespaceURI, String localName) {
		return null;
	}

	public void setAttributeNS(String namespaceURI, String qualifiedName,
			String value) throws DOMException {
	}

	public void removeAttributeNS(String namespaceURI, String localName)
			throws DOMException {
	}

	public Attr getAttributeNode(String name) {
		return (Attr) attributeList.getAttributeNode(name);
	}

	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		if (newAttr != null) {
			// If the newAttr is from newly created
			// reset its owner_document and owner_element
			if (newAttr.getOwnerDocument() == null) {
				((MathMLDOMAttribute) newAttr).setOwnerDocument(my_view);
			}

			if (newAttr.getOwnerElement() == null) {
				((MathMLDOMAttribute) newAttr).setOwnerElement(this);
			}

			// Attempting to add an attribute that's already in use elsewhere
			if (newAttr.getOwnerDocument() != my_view) {
				message = Messages
						.getString("This attribute was created from a different document");
				throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,
						message);
			} else if (newAttr.getOwnerElement() != this) {
				message = Messages
						.getString("This attribute is already is use by another element.");
				message += "\n";
				message += Messages
						.getString("To re-use it, you must explicitly clone it first.");
				throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,
						message);
			}

			Attr returnAttr = (Attr) attributeList.setAttributeNode(newAttr);
			my_view.setTainted(true);
			return returnAttr;
		}
		return null;
	}

	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		if (oldAttr.getOwnerElement() != this)
			throw new DOMException(DOMException.NOT_FOUND_ERR, Messages
					.getString("no such attribute"));

		Attr returnAttr = (Attr) attributeList.removeAttributeNode(oldAttr
				.getName());

		if (returnAttr == null)
			throw new DOMException(DOMException.NOT_FOUND_ERR, Messages
					.getString("no such attribute"));

		my_view.setTainted(true);
		return returnAttr;
	}

	public Attr getAttributeNodeNS(String namespaceURI, String localName) {
		return null;
	}

	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		return null;
	}

	// returns all direct children except plain Box nodes
	public NodeList getChildNodes() {
		MathMLDOMNodeList nodeList = new MathMLDOMNodeList();

		int childSize = children.size();
		for (int i = 0; i < childSize; i++) {
			if (!children.elementAt(i).getClass().getName().equals(
					"welmefen.schema.Box"))
				nodeList.addNode((Node) children.elementAt(i));
		}
		return nodeList;
	}

	public NodeList getElementsByTagName(String name) {
		boolean ifMatchAll = false;

		if (name.equals("*")) {
			ifMatchAll = true;
		}
		MathMLDOMNodeList nodeList = new MathMLDOMNodeList();

		makeElementList(this, nodeList, name, ifMatchAll);
		return nodeList;
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return null;
	}

	// getFirstChild and getLastChild skip children that are plain Box nodes
	public final Node getFirstChild() {
		if (children.size() > 0) {
			Object firstChild = children.elementAt(0);
			int childIndex = 0;
			while (firstChild.getClass().getName().equals(
					"welmefen.schema.Box")) {
				firstChild = children.elementAt(++childIndex);
			}
			return (Node) firstChild;
		}
		return null;
	}

	public final Node getLastChild() {
		if (children.size() > 0) {
			int size = children.size() - 1;
			Object lastChild = children.elementAt(size);
			while (lastChild.getClass().getName().equals(
					"welmefen.schema.Box")) {
				lastChild = children.elementAt(--size);
			}
			return (Node) lastChild;
		}
		return null;
	}

	public String getLocalName() {
		return makeTag("");
	}

	public String getNamespaceURI() {
		return null;
	}

	public final Node getNextSibling() {
		return getNextSibling(true);
	}

	public final Node getNextSibling(boolean clear) {
		// DOM callers clear the selection by default; printing passes false to keep it.
		if (clear && my_view.haveSelection == true) {
			my_view.root.clearSelection();
		}

		if (parent != null) { // if we have a parent
			if (boxID < (parent.getNumChildren() - 1)) { // if it isn't the last
															// child
				int idx = boxID + 1;
				Box sibling = parent.getChild(idx);
				// Plain Box siblings are skipped; running past the end returns null.
				while (sibling.getClass().getName().equals(
						"welmefen.schema.Box")) {
					sibling = parent.getChild(++idx);
					if (sibling == null)
						return null;
				}
				return sibling;
			}
		}
		return null;
	}

	public String getNodeName() {
		return makeTag("");
	}

	public final short getNodeType() {
		return Node.ELEMENT_NODE;
	}

	/**
	 * The value of this node, its original data.
	 */
	public String getNodeValue() throws DOMException {
		return adata;
	}

	/**
	 * Replaces the data of this node.
	 */
	public void setNodeValue(String nodeValue) throws DOMException {
		this.setAData("");
		this.setUData("");
		this.addData(nodeValue);

		// The equation is marked changed only when this node is in the view's tree and a browser
		// control is present.
		if (BoxUtilities.hasChildInTree(my_view.root, this)) {
			// mark the equation as changed so that it gets refreshed
			if (my_view.getBrowserControl() != null) {
				my_view.setTainted(true);
			}
		}
	}

	/**
	 * The Document object associated with this node. This is also the Document object used to create new nodes.
	 */
	public final Document getOwnerDocument() {
		return (Document) my_view;
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public void setIdAttribute(String arg0, boolean arg1) throws DOMException {
	}

	public void setIdAttributeNS(String arg0, String arg1, boolean arg2)
			throws DOMException {
	}

	public void setIdAttributeNode(Attr arg0, boolean arg1) throws DOMException {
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
	}

	public Object setUserData(String key, Object data, UserDataHandler handler) {
		return null;
	}

	/* ************************************************************ */

	/**
	 * Set the owner document of current box
	 */

	public void setOwnerDocument(Document doc) {
		if (doc != null)
			my_view = (Equation) doc;
		else
			my_view = null;
	}

	/**
	 * The parent of this node, or null if it has none. Clears any selection
	 * first.
	 */

	public final Node getParentNode() {
		if (my_view.haveSelection)
			my_view.root.clearSelection();
		return parent;
	}

	public final Node getPreviousSibling() {
		return getPreviousSibling(true);
	}

	public final Node getPreviousSibling(boolean clear) {
		if (clear && my_view.haveSelection == true) {
			my_view.root.clearSelection();
		}

		if (parent != null) // if we have a parent
		{
			if (boxID > 0) // if it isn't the first child
			{
				int idx = boxID - 1;
				Box sibling = parent.getChild(idx);
				while (sibling.getClass().getName().equals(
						"welmefen.schema.Box")) {
					sibling = parent.getChild(--idx);
				}
				return sibling;

			}
		}
		return null;
	}

	public String getPrefix() {
		return null;
	}

	public void setPrefix(String prefix) throws DOMException {

	}

	public String getTagName() {
		return makeTag("");
	}

	public boolean hasAttribute(String name) {
		return attributeList.hasAttribute(name);
	}

	public boolean hasAttributeNS(String namespaceURI, String localName) {
		return false;
	}

	public boolean hasAttributes() {
		if (attributeMap.getLength() != 0) {
			return true;
		} else {
			return false;
		}
	}

	public final boolean hasChildNodes() {
		return (children.size() > 0) ? true : false;
	}

	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		// Check if the inserted node is correct type
		if (!(newChild instanceof Box)) {
			message = Messages
					.getString("Inserted node must be of type Box or subtype of Box.");
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
		} else {
			if (newChild.getClass().getName().equals("welmefen.schema.Box")) {
				message = Messages
						.getString("Atempting to insert a root node");
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						message);
			}
		}

		// Can't insert from another document
		if (newChild.getOwnerDocument() == null)
			((Box) newChild).setOwnerDocument(my_view);
		else if (newChild.getOwnerDocument() != my_view) {
			message = Messages
					.getString("Attemping to insert node created from other document");
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
		}

		// check whether this is an ancestor of this node
		Box walker = parent;
		while (walker != null) {
			if (walker == newChild) {
				message = Messages
						.getString("Attempting to insert an ancestor of this node");
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						message);
			}
			walker = walker.parent;
		}

		// If refChild is not null, check whether it is a child of this node
		if (refChild != null) {
			boolean foundChild = false;
			for (int i = 0; i < children.size(); i++) {
				if (children.elementAt(i) == refChild) {
					foundChild = true;
					break;
				}
			}

			if (foundChild == false) {
				message = Messages
						.getString("Reference node is not a child of this node");
				throw new DOMException(DOMException.NOT_FOUND_ERR, message);
			}
		}

		// without a reference node, append
		if (refChild == null)
			return appendChild(newChild);

		// If this dom Math tree has the newChild tree,
		// remove the newChild from the old dom Math
		// and remove the newChild's all templates from old dom Math templates

		if (BoxUtilities.hasChildInTree(this, (Box) newChild)) {
			removeChildFromTree(this, (Box) newChild);
			if (my_view instanceof EEquation) {
				((EEquation) my_view).removeAllTemplates((Box) newChild);
			}
		}

		// The copy goes in at the reference child's index, but the return value is the original
		// argument, not the inserted copy.
		int insertedId = children.indexOf(refChild);
		Box myNewChild = ((Box) newChild).getCopy();

		myNewChild.setAllOwner(my_view);

		insertChildAt(myNewChild, insertedId);

		if (my_view instanceof EEquation) {

			if (this != my_view.root) {
				Normalizer.insertWrappers(myNewChild.getParent());
			} else if (this == my_view.root) {

				if (this.getChild(0) != null
						&& this.getChild(0).getClass().getName().equals(
						"welmefen.schema.MRow")) {
					// Do Normalization at first, then wrap it in root/mrow
					Normalizer.insertWrappers(myNewChild);
					this.removeChild(myNewChild);
					this.getChild(0).addChild(myNewChild);
				} else {
					Normalizer.insertWrappers(myNewChild.getParent());
				}
			}

			((EEquation) my_view).getECursor().setBox(myNewChild);

			// Update atTop property of the ecursor to inform
			// whether the ecursor is at the top or not.
			// When ecursor inserts a new empty mrow, it will be at the top mrow.
			if (myNewChild.getClass().getName().equals("welmefen.schema.MRow")) {
				if (!myNewChild.hasChildNodes()) {
					((EEquation) my_view).setAtTop(true);
				} else {
					((EEquation) my_view).setAtTop(false);
				}
			} else {
				((EEquation) my_view).setAtTop(false);
			}
			((EEquation) my_view).getECursor().tunnel();

			((EEquation) my_view).addAllTemplates(myNewChild);

		}
		my_view.setTainted(true);
		return newChild;
	}

	public void normalize() {
		// Do nothing right now
	}

	public Node removeChild(Node oldChild) throws DOMException {

		boolean findChild = false;
		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) == oldChild) {
				findChild = true;
				break;
			}
		}

		// If child does not exist, throwing an Exception
		if (findChild) {
			int indexOfChild = children.indexOf(oldChild);

			removeChildAt(indexOfChild);

			if (my_view instanceof EEquation) {
				// The cursor moves to the previous sibling, or to this box at the top when the
				// first child was removed.
				if (indexOfChild > 0) {
					((EEquation) my_view).getECursor().setBox(
							getChild(indexOfChild - 1));
				} else {
					((EEquation) my_view).getECursor().setBox(this);
					((EEquation) my_view).setAtTop(true);
				}
				((EEquation) my_view).getECursor().tunnel();

				((EEquation) my_view).removeAllTemplates((Box) oldChild);
			}
			my_view.setTainted(true);
			((Box) oldChild).setParent(null);
		} else {
			message = Messages.getString("Child is not in the tree of this node");
			throw new DOMException(DOMException.NOT_FOUND_ERR, message);
		}
		return oldChild;
	}

	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {

		// replacement node can't be null
		if (newChild == null) {
			message = Messages
					.getString("Attempting to replace with a null node.");
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
		}

		// Check whether replacement node is of correct type
		if (!(newChild instanceof Box)) {
			message = Messages
					.getString("Attempting to replace with a node of the wrong type.");
			message += "\n";
			message += Messages
					.getString("The node must be of type Box or subtype of Box.");
			throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);
		} else {
			// Any node whose tag is "math", i.e. a plain Box, is rejected.
			if (((Box) newChild).getTagName().equals("math")) {
				message = Messages
						.getString("Attempting to replace with a node of the wrong type.");
				message += "\n";
				message += Messages
						.getString("An equation can't have more than two <math> nodes");
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						message);
			}
		}

		// Can't replace with nodes created from different document
		if (newChild.getOwnerDocument() == null)
			((Box) newChild).setOwnerDocument(my_view);
		else if (newChild.getOwnerDocument() != my_view) {
			message = Messages
					.getString("Atempting to replace with a node created from other document");
			throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
		}

		// cannot insert itself as a child of the replaced node
		Box walker = parent;
		while (walker != null) {
			if (walker == newChild) {
				message = Messages
						.getString("Attempting to replace with an ancestor of this node");
				throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,
						message);
			}
			walker = walker.parent;
		}

		// Now replace the node with the new node
		boolean foundChild = false;

		for (int i = 0; i < children.size(); i++) {
			if (children.elementAt(i) == oldChild) {
				foundChild = true;
				break;
			}
		}

		if (foundChild == false) {
			message = Messages
					.getString("Node to replace is not a child of this node");
			throw new DOMException(DOMException.NOT_FOUND_ERR, message);
		}

		// If this dom Math tree has the newChild tree,
		// remove the newChild from the old dom Math
		// and remove the newChild's all templates from old dom Math templates
		if (BoxUtilities.hasChildInTree(this, (Box) newChild)) {
			removeChildFromTree(this, (Box) newChild);
			if (my_view instanceof EEquation) {
				((EEquation) my_view).removeAllTemplates((Box) newChild);
			}
		}

		Box myNewChild = ((Box) newChild).getCopy();
		myNewChild.setAllOwner(my_view);
		// The copy takes the old child's boxID slot; the old child is detached and returned.
		setChild(myNewChild, ((Box) oldChild).getBoxID());

		// normalization
		if (my_view instanceof EEquation) {
			if (this != my_view.root) {
				Normalizer.insertWrappers(myNewChild.getParent());
			} else if (this == my_view.root) {
				if (this.getNumChildren() > 1
						&& this.getChild(0).getClass().getName().equals(
								"welmefen.schema.MRow")) {
					// Do Normalization at first, then wrap it in root/mrow
					Normalizer.insertWrappers(myNewChild);
					this.removeChild(myNewChild);
					this.getChild(0).addChild(myNewChild);
				} else {
					Normalizer.insertWrappers(myNewChild.getParent());
				}
			}

			((EEquation) my_view).getECursor().setBox(myNewChild);

			// Update atTop property of the ecursor to inform
			// whether the ecursor is at the top or not.
			// With a new empty mrow, it will be at the top mrow.
			if (myNewChild.getClass().getName().equals("welmefen.schema.MRow")) {
				if (!myNewChild.hasChildNodes()) {
					((EEquation) my_view).setAtTop(true);
				} else {
					((EEquation) my_view).setAtTop(false);
				}
			} else {
				((EEquation) my_view).setAtTop(false);
			}

			((EEquation) my_view).getECursor().tunnel();

			((EEquation) my_view).removeAllTemplates((Box) oldChild);
			((EEquation) my_view).addAllTemplates(myNewChild);
		}
		my_view.setTainted(true);
		((Box) oldChild).setParent(null);
		return oldChild;
	}

	public boolean supports(String feature, String version) {
		return false;
	}

	public boolean isSupported(String arg0, String arg1) {
		return false;
	}

	// Set a attribute to a node. If the attribute already exists
	// the value of this attribute need to be set

	public final void setAttributeByName(String qName, String att) throws DOMException {
		if (qName != null) {
			// An existing attribute keeps its node and only receives the new value.
			if (hasAttribute(qName)) {
				MathMLDOMAttribute a = (MathMLDOMAttribute) attributeMap
						.getNamedItem(qName);
				a.setValueOnly(att);
				attributeMap.setNamedItem(a);
			} else {
				MathMLDOMAttribute a = new MathMLDOMAttribute(this, qName, att);
				attributeMap.setNamedItem(a);
			}
		}
	}

	// Make a list of children which has the same tag name that match
	// the check condition
	private void makeElementList(Box rootNode, MathMLDOMNodeList afterList,
			String qName, boolean ifMatchAll) {

		if (rootNode != null) {
			if (ifMatchAll == true || rootNode.makeTag("").equals(qName)) {
				afterList.addNode(rootNode);
			}

			if (rootNode.children.size() > 0) {
				for (int i = 0; i < rootNode.children.size(); i++) {
					makeElementList(rootNode.children.elementAt(i),
							afterList, qName, ifMatchAll);
				}
			}
		}
	}

	// Remove node which has the same reference as oldChild from the tree
	private void removeChildFromTree(Box node, Box oldChild) {
		if (oldChild == node) {
			node.parent.removeChild(oldChild);
		} else {
			for (int i = 0; i < node.children.size(); i++) {
				removeChildFromTree(node.children.elementAt(i), oldChild);
			}
		}
	}

	// Set the owner document of a node and all its sub-nodes
	public void setAllOwner(Equation doc) {
		if (hasChildNodes()) {
			setOwnerDocument(doc);

			for (int i = 0; i < this.getNumChildren(); i++) {
				getChild(i).setAllOwner(doc);
			}
		} else {
			setOwnerDocument(doc);
		}
	}

	/**
	 * ***************************************************** * Semantic information * *****************************************************
	 */

	public int getSemanticType() {
		return semantic_type;
	}

	public int getSemanticForm() {
		return semantic_form;
	}

	public int getSemanticPrecedence() {
		return semantic_prec;
	}

	public int getSemanticFenceType() {
		return semantic_fencetype;
	}

	public String getSemanticString() {
		String ret = "{";
		ret += semantic_type;
		ret += "}";
		return ret;
	}


	public void setSemanticType(int stype) {
		semantic_type = stype;
	}

	public void setSemanticForm(int sform) {
		semantic_form = sform;
	}

	public void setSemanticPrecedence(int sprec) {
		semantic_prec = sprec;
	}

	public void setSemanticFenceType(int ftype) {
		semantic_fencetype = ftype;
	}

	public SyntaxInfo getSyntaxInfo() {
		return syntax_info;
	}

	public void setSyntaxInfo(SyntaxInfo info) {
		syntax_info = info;
	}


	// Accesor methods
	public final int getLeft() {
		return left;
	}

	public final void setLeft(int w) {
		left = w;
	}

	public final int getTop() {
		return top;
	}

	public final void setTop(int h) {
		top = h;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getAscent() {
		return ascent;
	}

	public final int getDescent() {
		return descent;
	}

	public final int getXHeight() {
		return xheight;
	}

	// Returns the absolute x position of this element
	public final int getHPos() {
		// Adds the left and hOffset of this box and of every ancestor.
		int org = 0;
		org += left + hOffset;
		Box walker = getParent();
		while (walker != null) {
			org += walker.getLeft() + walker.getHOffset();
			walker = walker.getParent();
		}
		return org;
	}


	// Returns the absolute y position of this element
	public final int getVPos() {
		int org = 0;
		org += top + vOffset;
		Box walker = getParent();
		while (walker != null) {
			org += walker.getTop() + walker.getVOffset();
			walker = walker.getParent();
		}
		return org;
	}


	public final int getHOffset() {
		return hOffset;
	}

	public final void setHOffset(int hOff) {
		hOffset = hOff;
	}

	public final int getVOffset() {
		return vOffset;
	}

	public final void setVOffset(int vOff) {
		vOffset = vOff;
	}

	/*
	 * returns the own offset if set, otherwise the nearest non-zero offset of
	 * an ancestor
	 */
	protected final int getPaintingHOffset() {
		if (hOffset != 0)
			return hOffset;

		Box walker = getParent();

		while (walker != null) {
			if (walker.getHOffset() != 0)
				return walker.getHOffset();
			walker = walker.getParent();
		}
		return 0;
	}

	protected final int getPaintingVOffset() {
		if (vOffset != 0)
			return vOffset;

		Box walker = getParent();

		while (walker != null) {
			if (walker.getVOffset() != 0)
				return walker.getVOffset();
			walker = walker.getParent();
		}
		return 0;
	}

	public void updateLineBreakInfo(Rectangle newBBox) {
		// singleLineHeight records height as it is at the call, so this must run once after
		// layout, before height changes again; a second call would record the wrapped height.
		isLineWrapped = true;

		singleLineHeight = height;
		width = newBBox.width;
		height = newBBox.height;
	}

	public int getSingleLineHeight() {
		if (isLineWrapped)
			return singleLineHeight;
		else
			return height;
	}

	public boolean isLineWrapped() {
		return isLineWrapped;
	}

	public final int getRight() {
		return getHPos() + width;
	}

	public int getNumDisplayChildren() {
		return children.size();
	}

	public final int getNumChildren() {
		if (children == null)
			return 0;
		return children.size();
	}

	public final int getNumDisplayTextNodes() {
		return displayTextNodes.size();
	}

	public final int getNumTextNodes() {
		return textNodes.size();
	}

	public final int getDisplayTextNodeIndex(Box t) {
		return displayTextNodes.indexOf(t);
	}

	public final int getTextNodeIndex(Box t) {
		return textNodes.indexOf(t);
	}

	public final int getBoxID() {
		return boxID;
	}

	public final void setBoxID(int boxID) {
		this.boxID = boxID;
	}

	public final int getDataLength() {
		// A box with children counts as one unit of data, so offsets into it are 0 or 1.
		if (children.size() > 0)
			return 1;
		else if (udata == null)
			return 0;
		else
			return udata.length();
	}

	/**
	 * Returns the data length, including all display text nodes
	 * 
	 * Attention: udata & adata might not contain textnode.
	 */
	public final int getTotalDataLength() {
		return getDataLength() + getNumDisplayTextNodes();
	}

	// Data width takes combining chars into account
	protected final int charWidth(int i) {
		// A combining mark adds no width of its own. In a two-character token whose second
		// character is combining, the first character is given the combined width. For a combining
		// last character, the width already counted for the preceding character is subtracted
		// before the combined width at i is added.
		int width = 0;

		if (i == 0) {
			if (data.length > 1) {
				// if the next char is a combining char, use the width of
				// the two combined chars, since these will all form a unit
				// of width
				if (data.length == 2 && BoxUtilities.isCombining(data[1])) {
					width += BoxUtilities.getCombinedWidth(data, i);
				} else {
					width += BoxUtilities.getAdvance(data, i);
				}
			} else {
				width += (data[i].getWidth());
			}
		} else if (i == data.length - 1) {
			if (BoxUtilities.isCombining(data[i])) {
				if (i == 1) {
					width -= BoxUtilities.getCombinedWidth(data, 0);
				} else {
					width -= BoxUtilities.getAdvance(data, i - 1);
				}
			}
			width += BoxUtilities.getCombinedWidth(data, i);
		} else {
			width += BoxUtilities.getAdvance(data, i);
		}

		return width;
	}

	/**
	 * width of first n characters, j will be offset when combining chars are present
	 */
	public final int getDataWidth(int j) {
		// j counts characters; display text nodes positioned before j add their width too.
		if (j < 0)
			return 0;

		int width = 0;

		for (int i = 0; i < j && i < data.length; i++) {
			width += charWidth(i);
		}

		// taking text nodes into account
		for (int i = 0; i < getNumDisplayTextNodes(); i++) {
			TextNode t = getDisplayTextNode(i);
			if (t.getPosInUData() < j)
				width += t.getWidth();
		}

		return width;
	}

	public final Color getFG() {
		return fgcolor;
	}

	public final Color getBG() {
		return bgcolor;
	}

	public boolean isItalic() {
		return italic;
	}

	public boolean isAtomic() {
		return atomic;
	}

	public boolean isEmbellishedOp() {
		return embellished_op;
	}

	public boolean isSpaceLike() {
		return is_spacelike;
	}

	public boolean isReverseVideo() {
		return reverse_video;
	}

	// Update AugmentedRoot.java if change implementaion
	public void setReverseVideo(boolean val) {
		reverse_video = val;

		// The original of a copy is updated only when syntax info is set.
		if (backPtr != null && syntax_info != null) {
			backPtr.setReverseVideo(val); // update orig's reverse video
		}

		// Display text nodes follow only for boxes of type 2.
		if (type == 2) {
			// set reverse videos of textnode children
			for (int i = 0; i < getNumDisplayTextNodes(); i++) {
				TextNode t = getDisplayTextNode(i);
				t.setReverseVideo(val);
			}
		}
	}

	public boolean isEmptyElement() {
		return emptyTag;
	}

	public void setEmptyElement(boolean b) {
		emptyTag = b;
	}

	public boolean isAFence() {
		return semantic_type == 6;
	}

	public boolean isLFence() {
		return semantic_type == 2;
	}

	public boolean isRFence() {
		return semantic_type == 3;
	}


	public boolean isOperand() {
		return semantic_type == 5;
	}

	public boolean isOperator() {
		return semantic_type == 1;
	}


	public final int getNumAttributes() {
		return attributeList.size();
	}

	public final AttributeLinkList getAttributeList() {
		return attributeList;
	}

	public final void setAttributeList(AttributeLinkList newList) {
		attributeList = new AttributeLinkList(newList);
		attributeList.setElement(this);
	}

	public final void appendAttributeList(AttributeLinkList newList) {
		for (int i = 0; i < newList.size(); i++) {
			attributeList.setAttributeNode(newList.getAttributeNode(i));
		}
	}

	public final void setAttributeEnvironment(AttributeLinkList attr) {
		attributeEnvironment = new AttributeLinkList(attr); // copy
		attributeEnvironment.setElement(this);
	}

	public Box getParent() {
		return parent;
	}

	public final void setParent(Box p) {
		parent = p;
	}

	public int getDepth() {
		return depth;
	}

	public String getTokenType() {
		return null;
	}

	public void setTokenType(String tokenType) {
		return;
	}

	public void setKind(int kind) {
		this.kind = kind;

	}

	public int getKind() {

		return kind;

	}


	public String opLookupString() {
		Box b = this;

		if (this.isEmbellishedOp()) {
			b = BoxUtilities.getCoreOperator(this);
		}

		// An embellished operator is looked up by its core, and an empty token is looked up as
		// U+200B, so the key is never empty.
		String val = b.udata;
		if ("".equals(b.udata)) {
			val = new Character('\u200B').toString();

		}
		return val;
	}

	/**
	 * A method to destroy the Box object. Use this method when wanting to clean up properly before deletion.
	 */

	public void destroy() {

		// Children are destroyed recursively and their vector dropped, after which getNumChildren
		// returns 0; the text nodes and the internal list remain.
		attributeMap = null;
		attributeList = null;
		attributeEnvironment = null;

		if (children != null && !children.isEmpty()) {
			// display textnodes are not destroyed
			for (int i = 0; i < getNumChildren(); i++) {
				getChild(i).destroy();
			}

			if (children != null) {
				children.removeAllElements();
			}
			children = null;

		}

		data = null;
	}

	// Update AugmentedRoot.java if change implementaion
	public void setReverseVideoRecursive(boolean val) {
		setReverseVideo(val);

		for (int i = 0; i < getNumChildren(); i++) {
			getChild(i).setReverseVideoRecursive(val);
		}

		for (int i = 0; i < getNumDisplayTextNodes(); i++) {
			getDisplayTextNode(i).setReverseVideoRecursive(val);
		}
	}

	// returns true if this node has any textnodes
	// if this node is a textnode or has any textnode children, it has textnodes
	public boolean hasTextNodes() {
		boolean retVal = false;
		if (this instanceof TextNode || this.getNumTextNodes() > 0) {
			return true;
		}
		for (int i = 0; i < children.size(); i++) {
			Box nizz = children.get(i);
			if (nizz instanceof TextNode || nizz.getNumTextNodes() > 0) {
				return true;
			}
			retVal = nizz.hasTextNodes();
			if (retVal == true)
				return retVal;
		}

		return retVal;
	}

	// returns true for boxes of kinds 1, 2, 3, 6 and 7 and for the root
	public final boolean canDisplayTextNode() {
		if (kind == KIND_MI || kind == KIND_MN || kind == KIND_MTEXT || kind == KIND_MROW || kind == KIND_MSTYLE)
			return true;
		else if (this == my_view.root)
			return true;

		return false;
	}

	/**
	 * tests wether this node is first child of its parent
	 */
	public boolean isFirstChild() {

		if (parent != null && boxID == 0) {
			return true;
		}

		return false;

	}

	/**
	 * tests wether this node is last child of its parent
	 */
	public boolean isLastChild() {
		if (parent != null && boxID == (parent.getNumChildren() - 1)) {
			return true;
		}

		return false;

	}

	/*
	 * **************************************************************** Special
	 * case for GlyphBox ****************************************************************
	 */
	protected void setCharFonts() {
		// isSingle tells each glyph's font setup whether the token is exactly one character.
		boolean isSingle = false;
		if (data.length == 1) {
			isSingle = true;
		}
		for (int i = 0; i < data.length; i++) {
			data[i].setFont(fn, font_prec, useNewFontSystem, isSingle);
			BoxUtilities.adjustCombiningVPosition(data, i);
		}
	}

	/**
	 * add a position where the token needs to break
	 * 
	 * @param charPos
	 *            -> the position of the break
	 * @param xShift
	 *            -> the shift on the x axis
	 * @param yShift
	 *            -> the shift on the y axis
	 */
	public void addBreakPointInToken(int charPos, int xShift, int yShift) {
		// The three vectors are parallel: entry n of each describes break n.
		breakPoints.add(charPos);
		xShifts.add(xShift);
		yShifts.add(yShift);

	}

	protected void clearBreakPoints() {
		breakPoints.removeAllElements();
		xShifts.removeAllElements();
		yShifts.removeAllElements();
	}

}
