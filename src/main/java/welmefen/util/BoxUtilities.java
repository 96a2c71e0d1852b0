package welmefen.util;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.StringTokenizer;

import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorProperty;
import welmefen.editor.Template;
import welmefen.fonts.CharInfo;
import welmefen.fonts.ExtendedChar;
import welmefen.parser.mathml.PrimaryRuleSet;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MEnclose;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MScripts;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.TextNode;

public class BoxUtilities	implements AttributeConstants
{
	
	public final static int CCENTERED     = 0;
	public final static int CLEFTONRIGHT  = 1;
	public final static int CLEFTONLEFT   = 2;
	public final static int CRIGHTONRIGHT = 3;
	public final static int CRIGHTONLEFT  = 4;
	public final static int CTOP          = 5;
	public final static int CBOTTOM       = 6;
	
	static final float TANGLE = (float)0.285;

	public final static String[]	DEFAULT_FUNCTION_NAMES = 
																				 {
																				 	"Pr", "Re", 
																				 	"arccos", "arccot", "arccsc", 
																				 	"arcsec", "arcsin", "arctan", 
																				 	"arg", 
																				 	"cos", "cosh", "cot", "coth", "cov", "csc", 
																				 	"deg", "det", "dim", 
																				 	"exp", 
																				 	"gcd", "glb", 
																				 	"hom", 
																				 	"inf", "int", 
																				 	"ker", 
																				 	"lg", "lim", 
																				 	"lm", 
																				 	"ln", "log", "lub", 
																				 	"max", "min", "mod", 
																				 	"sec", "sgn", "sin", "sinh", "sup", 
																				 	"tan", "tanh", 
																				 	"var"
																				 };
	private static String[]				functionList = DEFAULT_FUNCTION_NAMES;
	private static Hashtable 			styleLabelsTable = new Hashtable();
	public final static int[]			SIZES = {72,48,36,30,24,18,16,14,12,10,8};


	/**
	 converts a point size from the question file into an internal
	 point size used in rendering.
	*/
	public static int convertPointSize(int ps)
	{
		int i = -1;
		
		// Size 72 and above maps to 72. From 48 to 71, values within 12 of 48 snap down to 48 and
		// the rest (61 to 71) jump up to 72. For example, 60 gives 48 and 61 gives 72.
		if(ps >= 72)
			i = 0;
		else
		if(ps >= 48)
			if(ps-48 <= 12)
				return SIZES[1];
			else
				i=0;
		else
		if(ps >= 36)
			if(ps-36 <= 6)
				return SIZES[2];
			else
				i=1;
		else
		if(ps >= 30)
			if(ps-30 <= 3)
				return SIZES[3];
			else
				i=2;
		else
		if(ps >= 24)
			if(ps-24 <= 3)
				return SIZES[4];
			else
				i=3;
		else
		if(ps >= 18)
			if(ps-18 <= 3)
				return SIZES[5];
			else
				i=4;
		else
		if(ps >= 16)
			i=6;
		else
		if(ps >= 14)
			i=7;
		else
		if(ps >= 12)
			i=8;
		else
		if(ps >=10)
			i=9;
		else
			i=10;
		return SIZES[i];
	}


	/**

		converts from the screen DPI to the internal DPI (which is
		the always the canonical resolution of Postscript - 72 dpi.)
	**/
	public static int screenToInternalDPI(int w) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		int screenDPI = 0;
		if (GraphicsUtilities.isHeadless()) {
			screenDPI = 72;
		} else {
			screenDPI = toolkit.getScreenResolution();
		}
		// Rounds to the nearest pixel. For example, w = 10 on a 96 dpi screen gives 96*10/72 =
		// 13.33, so the result is 13.
		return (int)(screenDPI * w / (double)72 + 0.5);
	}




	/**

		converts from the internal DPI to the current screen DPI
		(which is the always the canonical resolution of Postscript - 72 dpi.)
	**/
	public static int internalToScreenDPI(int w) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		int screenDPI = 0;
		if (GraphicsUtilities.isHeadless()) {
			screenDPI = 72;
		} else {
			screenDPI = toolkit.getScreenResolution();
		}
		// A reported resolution of zero would make the division below meaningless, so it falls
		// back to 72 (a one-to-one conversion).
		if (screenDPI == 0) {
			screenDPI = 72;
		}
		// This is the inverse of screenToInternalDPI. For example, 13 screen pixels at 96 dpi give
		// 72*13/96 = 9.75, which rounds to 10.
		return (int)(72.0 * w / (double)screenDPI + 0.5);
	}



	/**
	Defines an embellished operator as an <mo> expressions, or a core operator with no
	horizontal parent.  This function is used to get the mo data for embellished ops
	during layout, and to determine when mo attributes from the dictionary apply.
	@param mo The current <mo> present in an expression tree
	**/
	public static boolean isTopLevelEmbellishedOp(Box mo) {
		// A box with no parent cannot pass the embellishment further up, so it counts as top
		// level.
		Box o = mo.getParent();
		if (o == null) return true;
		boolean isTopLevelEmbellishedOp = false;
		if (!o.isEmbellishedOp()) {
			isTopLevelEmbellishedOp = true;
		} else if ((o instanceof MStyle ||
								o instanceof MPadded ||
								o instanceof MPhantom ||
								o instanceof MAction) ||
								mo.getBoxID() <= 0) {
			if (o instanceof MAction) {
				if (((MAction)o).active_toggle != mo.getBoxID())
					isTopLevelEmbellishedOp = true;
			}
		} else
			isTopLevelEmbellishedOp = true;
		return isTopLevelEmbellishedOp;
	}


	/**
  Find the actual operator from an embellished <mo>.  This is used
  to determine the actual operator associated with an embellished
  <mo>, to properly retrieve the spacing attributes.
	**/
	public static Box getCoreOperator(Box o) {
		Box curChild = o;
		// Each step moves one level down toward the core operator. Style-like wrappers follow the
		// first child that is an embellished op. An MAction follows its active toggle. Scripts and
		// fractions follow child 0.
		while (checkBase(curChild)) {
			if (curChild instanceof MStyle ||
				  curChild instanceof MPadded ||
				  curChild instanceof MPhantom ||
				  curChild instanceof MAction) {
				if (curChild instanceof MAction)
					curChild = curChild.getChild(((MAction)curChild).active_toggle);
				else {
					int index;
					// If no child is an embellished op, index ends equal to getNumChildren(), and
					// the getChild call below receives an out-of-range index.
					for (index = 0; index < curChild.getNumChildren(); index++) {
						if (curChild.getChild(index).isEmbellishedOp())
							break;
					}
					curChild = curChild.getChild(index);
				}
			} else
				curChild = curChild.getChild(0);
		}
		return curChild;
	}


	/**
		Checks whether we have an embellished operator with its
		true base continuting further down the tree.
	**/
	public static boolean checkBase(Box mo) {
		return checkBase(mo, false);
	}


	/**
		Checks whether we have an embellished operator with its
		true base continuing further down the tree.
	**/
	public static boolean checkBase(Box mo, boolean strictCheck) {
		// A null box ends the descent in getCoreOperator and checkBase.
		if (mo == null) return false;                         // no parent -> past core

		if ((mo instanceof MScripts) ||                       // msub
				(mo instanceof MMultiscripts) ||                  // msubsup
				(mo instanceof MFrac)) {                          // mfrac
			return true;
		} else if (mo instanceof MAction) {                   // action
			// Only the displayed child of an action decides whether the embellishment continues.
			return checkBase(mo.getChild(((MAction)mo).active_toggle), strictCheck);
		} else if (mo instanceof MStyle || mo instanceof MPadded || mo instanceof MPhantom) {
			// With strictCheck, a style-like wrapper continues the embellishment only when it has
			// exactly one child, whatever that child is.
			if (strictCheck)
				return (mo.getNumChildren() == 1);
			return mo.isEmbellishedOp();
		} else {
			return false;
		}
	}


	// return the base element for a msup, msub, msubsup, mfrac--
	// go down through zero'th children until reach non-msup/msub or mfrac
	public static Box getEmbellishedNodeBase(Box node) {
		Box curNode = node;
		// Recurses through the base (child 0) of nested scripts and fractions, so a nested form
		// like msup(msub(x,...),...) resolves to x.
		while (isEmbellishedNode(curNode))
			curNode = curNode.getChild(0);
		return curNode;
	}

	private static boolean isEmbellishedNode(Box box) {
		return ((box instanceof MScripts)||         // msub
						(box instanceof MMultiscripts)||    // msubsup
						(box instanceof MFrac));            // mfrac
	}



	/**
	Checks whether the child continues an embellished operator through its parent.
	@param child Child element to check
	@param strictCheck Whether style-like parents must have exactly one child
	@return True, if the parent passes the embellishment on to this child
	**/
	public static boolean parentCheck(Box child, boolean strictCheck) {
		if (child == null) return false;
		if ((child.getParent() instanceof MScripts) ||
				(child.getParent() instanceof MMultiscripts) ||
				(child.getParent() instanceof MFrac)) {
			// Only the base (child 0) of a script or fraction carries the embellishment. Scripts,
			// numerators and denominators never do.
			if (child.getBoxID() == 0)
				return true;
			else
				return false;
		} else if (child.getParent() instanceof MAction) {
			if (child.getBoxID() == ((MAction)child.getParent()).active_toggle)
				return true;
			else
				return false;
		} else if (child.getParent() instanceof MStyle || child.getParent() instanceof MPadded || child.getParent() instanceof MPhantom) {
			if (strictCheck)
				return (child.getParent().getNumChildren() == 1);
			return child.getParent().isEmbellishedOp();
		} else
			return false;
	}


	/**
		Check whether a given <box> and all its children are whitespace.
	**/
	public static boolean isAllSpace(Box o) {
		// A leaf counts as space when it is an mspace or its data is exactly one of the whitespace
		// code points. Any other leaf, including one with empty data, does not. A non-leaf counts
		// as space only when every child does.
		int no_child = o.getNumChildren();
		if (no_child == 0) {
			if (o instanceof MSpace)
				return true;
			return hasWhitespaceUdata(o);
		} else {
			int i;
			for (i=0; i<no_child; i++) {
				if (!isAllSpace(o.getChild(i)))
					return false;
			}
		}
		return true;
	}
	
	
	public final static boolean hasWhitespaceUdata(Box o)
	{
		String udata = o.getUData();
		// This requires an exact match of the whole string, so a string of two spaces is not
		// matched. The list includes the line-break markers produced by getLinebreakChar.
		return
			udata.equals(String.valueOf((char)0x2009)) ||
				udata.equals(String.valueOf((char)0x00A0)) ||
				udata.equals(String.valueOf((char)0x2003)) ||
				udata.equals(String.valueOf((char)0xEF04)) ||
				udata.equals(String.valueOf((char)0xEF29)) ||
				udata.equals(String.valueOf((char)0xEF22)) ||
				udata.equals(String.valueOf((char)0xEF23)) ||
				udata.equals(String.valueOf((char)0xEF24)) ||
				udata.equals("\n")                          ||
				udata.equals(String.valueOf((char)0xF386)) ||
				udata.equals(String.valueOf((char)0x2060)) ||
				udata.equals(String.valueOf((char)0xF388)) ||
				udata.equals(String.valueOf((char)0xF389)) ||
				udata.equals(String.valueOf((char)0x200B));
	}


	/**
		Check if all children are spacing elements.  Used in setup to
		avoid reseting child widths.
	**/
	public static boolean[] resolveRowProperties(Box row) {
		int no_child = row.getNumChildren();
		int spacing_count = 0;
		int op_count = 0;
  	// Index 0 is true when every child is space-like. Index 1 is true when all but one child is
  	// space-like and exactly one child is an embellished op. An empty row gives true for index 0.
  	boolean rowResult[] = new boolean[2];
  	rowResult[0] = false;
  	rowResult[1] = false;

		for (int i = 0; i < no_child; i++) {
			Box child = row.getChild(i);
			if (child.isSpaceLike())
				spacing_count++;
			if (child.isEmbellishedOp())
				op_count++;
		}
		if (spacing_count == no_child) rowResult[0] = true;
		// The single embellished op need not be the non-space child. Only the counts are compared.
		if (spacing_count == no_child-1 && op_count == 1) rowResult[1] = true;
		return rowResult;
	}

  /**
   * Finds the box in clonetree that corresponds to box in tree.  The trees must
   * have an identical number and span of children.
   * @param tree Tree containing box
   * @param clonetree Copy of tree to search in
   * @param box Box whose position in tree is used
   * @return Corresponding box in clonetree
   */
	public static Box findPeerInTree(Box tree, Box clonetree, Box box) {
		// The trees are walked in parallel by child index, so both trees must share the same child
		// layout along the path to box.
		if (box == tree) return clonetree;
		if (box instanceof TextNode) {
			// Text nodes are found by their text-node index rather than by child position.
			int index = tree.getTextNodeIndex(box);
			if (index >= 0)
				return clonetree.getTextNode(index);
		}
		for (int i = 0; i < tree.getNumChildren(); i++) {
			Box child = tree.getChild(i);
			Box clone = null;
			try {
				clone = clonetree.getChild(i);
			} catch (NullPointerException exception) {;}
			Box retval = findPeerInTree(child, clone, box);
			if (retval != null) return retval;
		}
		return null;
	}


  // find the nearest ancestor whose class name equals classname
  public static Box findAncestor(Box child, String classname) {
    Box ancestor = child.getParent();
    if (ancestor != null) {
      // This compares the fully qualified class name exactly, so subclasses of the named class do
      // not match.
      if (ancestor.getClass().getName().equals(classname))
        return ancestor;
      return findAncestor(ancestor, classname);
    }
    return null;
  }


	/**
		Check box elements of tree to see if includes child
	**/
	public static boolean hasChildInTree(Box ancestor, Box child) {
		if (ancestor == child) return true;
		if (ancestor.getNumChildren() > 0) {
			for (int i = 0; i < ancestor.getNumChildren(); i++) {
				if (hasChildInTree(ancestor.getChild(i), child)) return true;
			}
		}
		return false;
	}

	public static char getLinebreakChar(Box curbox) {
		char ch = 0;
		if (curbox instanceof MSpace) {
			// Key 73 is the attribute passed as "linebreak" in the other methods of this class.
			// Each linebreak value maps to a marker character that hasWhitespaceUdata also
			// recognises.
			String linebreakAttr = curbox.getAttributeByKey((short)73);
			if (linebreakAttr != null && linebreakAttr.length() > 0) {
				if (linebreakAttr.equals("newline")) {
					ch = '\n';
				} else if (linebreakAttr.equals("indentingnewline")) {
					ch = (char)0xF386;
				} else if (linebreakAttr.equals("nobreak")) {
					ch = (char)0x2060;
				} else if (linebreakAttr.equals("goodbreak")) {
					ch = (char)0xF388;
				} else if (linebreakAttr.equals("badbreak")) {
					ch = (char)0xF389;
				}
			}
		} else if (curbox instanceof MI || curbox instanceof MText) {
			// For mi and mtext, the first character of the data serves as the break marker. Empty
			// data gives 0.
			ch = (curbox.getUData().length() > 0) ? curbox.getUData().charAt(0) : 0;
		}
		return ch;
	}

	public static boolean isForcedLinebreak(Box curbox) {
		if (curbox == null) return false;
		char ch = getLinebreakChar(curbox);
		// Only newline and indentingnewline force a break. goodbreak, badbreak and nobreak are
		// hints.
		return ((ch == '\n') || (ch == (char)0xF386));
	}

	public static void resetContentPeers(Box curtree) {
		curtree.cpeer = null;
		for (int i = 0; i < curtree.getNumChildren(); i++) {
			resetContentPeers(curtree.getChild(i));
		}
	}


	public static boolean hasTemplate(Box curbox) {
		if (curbox instanceof Template)
			return true;
		for (int i=0; i < curbox.getNumChildren(); i++) {
			if (hasTemplate(curbox.getChild(i)))
				return true;
		}
		return false;
	}


	public static void highlightChildren(Box curbox) {
		// Walks display children rather than content children, so the highlighting follows what is
		// drawn.
		for (int i=0; i< curbox.getNumDisplayChildren(); i++) {
			Box childbox = curbox.getDisplayChild(i);
			childbox.setReverseVideo(true);
			highlightChildren(childbox);
		}
	}


	// whether the text is one of the named math spaces
	public static boolean isNamedSpace(String text) {
		return (text.equals("veryverythinmathspace") || text.equals("verythinmathspace") ||
				    text.equals("thinmathspace") || text.equals("mediummathspace") ||
				    text.equals("thickmathspace") || text.equals("verythickmathspace") ||
				    text.equals("veryverythickmathspace"));
	}


	// retrieve advance value of extended character without accent
	public static int getAdvance(ExtendedChar chars[], int cnum) {
		// An out-of-range index gives a zero advance instead of throwing.
		if (cnum >= chars.length || cnum < 0) return 0;
		// For a base character followed by a combining mark, the pair's advance is the mark's
		// adjusted advance. For a mark, the result is whatever remains of the base's advance after
		// that adjustment. A mark at index 0 is treated as a base character.
		if (!isCombining(chars[cnum]) || cnum <= 0) {
			if (cnum != chars.length-1 && isCombining(chars[cnum+1])) {
				return getCombiningAdjustedAdvance(chars, cnum+1);
			} else {
				return chars[cnum].getAdvance();
			}
		} else {
			return (chars[cnum-1].getAdvance() - getCombiningAdjustedAdvance(chars, cnum));
		}
	}

	// retrieve lsb value of extended character with accent
	public static int getLSB(ExtendedChar chars[], int cnum) {
		if (cnum >= chars.length || cnum < 0) return 0;
		if (cnum != chars.length-1 && isCombining(chars[cnum+1])) {
			// aw is where the accent ends relative to the base. The left side bearing is widened
			// enough to cover an accent that reaches past the base on the left.
			int aw = getCombiningAdjustedAdvance(chars, cnum+1) + chars[cnum+1].getAdvance();
			return Math.max(chars[cnum].getLSB(), -aw);
		} else {
			return chars[cnum].getLSB();
		}
	}

	// retrieve the combined width of a widthless accent and character
	public static int getCombinedWidth(ExtendedChar chars[], int cnum) {
		if (cnum >= chars.length || cnum < 0) return 0;
		if (isCombining(chars[cnum]) && cnum > 0) {
			// The result is the width measured from the leftmost ink of the base or accent to the
			// rightmost ink of either of them.
			int aw = getAdvance(chars, cnum-1) + chars[cnum].getAdvance();
			int lsb = Math.min(aw, -chars[cnum-1].getLSB());
			int w = Math.max(aw + chars[cnum].getWidth(),
																		chars[cnum-1].getWidth() - chars[cnum-1].getLSB());
			int rsb = w - lsb;
			return rsb;
		} else if (cnum == (chars.length - 1)) {
			// Only the last character in the run includes its right side bearing.
			return (chars[cnum].getWidth() + chars[cnum].getRSB());
		} else {
			return chars[cnum].getWidth();
		}
	}

	// is character in a combining diacritical marks range?
	public static boolean isCombining(char ch) {
		// 768 to 879 is U+0300 to U+036F, Combining Diacritical Marks. 8400 to 8432 is U+20D0 to
		// U+20F0, Combining Marks for Symbols.
		if ((ch >= 768 && ch <= 879) ||
											(ch >= 8400 && ch <= 8432)) {
			return true;
		}
	  return false;
	}

	// is given extended character combining?
	public static boolean isCombining(ExtendedChar echar) {
		if (echar == null) return false;
		return isCombining(echar.getChar());
	}


	// align combining character horizontally
	private static int getCombiningHAlign(char ch) {
		switch (ch) {
			case 789:
			case 794:
			case 795:
			case 802:
			case 833:
			case 856:
				return CLEFTONRIGHT;

			case 801:
				return CRIGHTONRIGHT;

			case 832:
				return CRIGHTONLEFT;

			case 860:
			case 861:
			case 862:
			case 863:
			case 864:
			case 865:
			case 866:
				return CLEFTONLEFT;
		}
		return CCENTERED;
	}


	public static int getCombiningHAlign(ExtendedChar echar)
	{
		// -1 signals a missing character and matches none of the C* alignment constants.
		if (echar == null) return -1;
		return getCombiningHAlign(echar.getChar());
	}


	// align combining character vertically
	// controls vadjust and ascent/descent characters
	private static int getCombiningVAlign(char ch) {
	  int defaultVAlign = CTOP;
	  // Ranges are decimal code points in the combining blocks. The first group is placed below
	  // the base, the second is centred on it, and all others sit on top.
	  if ((ch >= 790 && ch <= 793) ||	// below
				(ch >= 796 && ch <= 819) ||
				(ch >= 825 && ch <= 828) ||
				(ch == 837) ||
				(ch >= 839 && ch <= 841) ||
				(ch == 845) ||
				(ch == 846) ||
				(ch >= 851 && ch <= 854) ||
				(ch == 857) ||
				(ch == 858) ||
				(ch == 860) ||
				(ch == 863) ||
				(ch == 866) ||
				(ch == 8424) ||
				(ch >= 8428 && ch <= 8431)
		) {
		  defaultVAlign = CBOTTOM;
		} else if ((ch >= 820 && ch <= 824) ||
	  					 (ch == 847) ||
	  					 (ch == 8402) ||
	  					 (ch == 8403) ||
	  					 (ch >= 8408 && ch <= 8410) ||
	  					 (ch >= 8413 && ch <= 8416) ||
	  					 (ch >= 8418 && ch <= 8423) ||
	  					 (ch == 8426) ||
	  					 (ch == 8427)) {
	  	defaultVAlign = CCENTERED;
	  }
	  return defaultVAlign;
	}


	public static int getCombiningVAlign(ExtendedChar echar)
	{
		if (echar == null) return -1;
		return getCombiningVAlign(echar.getChar());
	}


	// return the real advance for a combining character
	public static int getCombiningAdjustedAdvance(ExtendedChar chars[], int cnum) {
		int aw = 0;
		// This reads chars[cnum-1], so cnum must be at least 1 and point at a combining mark that
		// follows its base.
		int w = chars[cnum-1].getWidth();
	  
		// italic adjustments
	  if (chars[cnum-1].getFont().isItalic()) {
			int w2 = chars[cnum-1].getHeight();
			// For an italic base, the usable width is reduced by its height times TANGLE (about 16
			// degrees of slant). The accent is then shifted by its own vertical offset times the
			// same slope. For example, height 20 gives a reduction of 20*0.285 = 5.7, which rounds
			// to 6.
			w = Math.round(w - w2 * TANGLE);
			int shift;
			if (chars[cnum].getAscent() > 0 && chars[cnum].getDescent() < 0) {
				shift = Math.min(chars[cnum].getAscent(), -chars[cnum].getDescent());
			} else if (chars[cnum].getAscent() < 0 && chars[cnum].getDescent() > 0) {
				shift = Math.max(chars[cnum].getAscent(), -chars[cnum].getDescent());
			} else {
				// Averages ascent and descent when they do not have opposite signs. For example,
				// ascent 10 and descent 4 give a shift of 3.
				shift = Math.round((chars[cnum].getAscent() - chars[cnum].getDescent())/(float)2.0);
			}
			aw += Math.round(shift * TANGLE);
		}
		// alignment adjustments
		switch (getCombiningHAlign(chars[cnum])) {
		  // CLEFTONLEFT has no case here, so it keeps only the italic shift.
		  case CRIGHTONLEFT:
		  	aw -= chars[cnum].getWidth();
		  	break;
		  case CRIGHTONRIGHT:
		  	aw += w - chars[cnum].getWidth();
		  	break;
		  case CLEFTONRIGHT:
		  	aw += w;
		  	break;
		  case CCENTERED:
		  	int hAdjustment = Math.round((w-chars[cnum].getWidth())/(float)2.0);
		  	aw += hAdjustment;
		  	break;
		}
		// The mark's own advance is subtracted, so the returned value is the offset relative to
		// where the mark would otherwise start.
		return (aw - chars[cnum].getAdvance());
	}


	// align combining character vertically
	// controls vadjust and ascent/descent characters
	public static void adjustCombiningVPosition(ExtendedChar chars[], int cnum) {
		if (cnum > 0 && isCombining(chars[cnum])) {
			int base = 0;

			if (chars[cnum].getChar() == 795 || chars[cnum].getChar() == 8423) {
				// Multiplying by 1.0 leaves the ascent unchanged. The result puts these two marks
				// on the base's ascent, with at least 1.
				base = Math.max(1, (int)Math.floor(chars[cnum-1].getAscent() * (float)1.0));
			} else if ((chars[cnum].getChar() == 801) || (chars[cnum].getChar() == 802)) {
				base = -chars[cnum-1].getDescent();
			} else {
				switch (getCombiningVAlign(chars[cnum])) {
					case CCENTERED:
						base = Math.round(chars[cnum-1].getAscent() + (chars[cnum].getHeight()-chars[cnum-1].getHeight())/(float)2.0);
					  break;
					case CBOTTOM:
					  base = Math.min(-1, -chars[cnum-1].getDescent() -
					  		(int)Math.ceil(chars[cnum-1].getHeight() * 0.05));
						break;
					default:
					  base = chars[cnum].getHeight() + Math.max(1, (int)Math.floor(chars[cnum-1].getAscent() * (float)1.0));
					  break;
				}
			} // adjust the metrics
			// vadjust records how far the mark moved from its original ascent. The descent is then
			// recomputed so that the height is preserved.
			chars[cnum].vadjust = base - chars[cnum].getAscent();
			chars[cnum].setDescent(chars[cnum].getHeight() - base);
			chars[cnum].setAscent(base);
		} else if (cnum == 0 && isCombining(chars[cnum])) {
			CharInfo glyph = chars[cnum].getCharInfo();
			// A combining mark at the start of a run has no base, so its original advance is
			// restored instead of being positioned.
			glyph.aw = glyph.origAW;
	  }
	}


	// determine if there is a single character (possibly with accent).  Used in MI
	// word setup to check single char variables.
	public static boolean isSingleCharVariable(Box mi, ExtendedChar chars[]) {
		if (mi instanceof MI && chars != null) {
			if (chars.length == 1) {
				return true;
			} else if (chars.length == 2 && isCombining(chars[1])) {
				return true;
			}
		}
		return false;
	}

  /**
   * Determine if the string represents a number.
   */
	public static boolean isNumberWithUnit(String number) {
		float value = getNumberWithUnit(number);
		return (!Float.isNaN(value));
	}


	/**
		Determines whether the given string should be treated as a number, or
		used as a symbol.  The string, with its trailing units on dimensions (
		numbers), will be used.
		@param The attribute value for parsing
		@return Trimmed number if attribute has only a numeric-valued prefix,
			or NaN otherwise
	**/
	public static float getNumberWithUnit(String number) {
		String lowerCase = number.toLowerCase().trim();
		int len = lowerCase.length();
		int i;
		// Scans back from the end over letters and '%' to split off a unit suffix. For example,
		// "2.5em" splits as "2.5" and "em".
		for (i = len; i > 0 && (Character.isLetter(lowerCase.charAt(i-1)) || lowerCase.charAt(i-1) == '%'); i--);
		if (i == len) {
			float num;
			try {
				num = Float.parseFloat(lowerCase);
			} catch (NumberFormatException exception) {
				return Float.NaN;
			}
			// A bare number without a unit is accepted only when it is zero. For example, "0"
			// gives 0 and "3" gives NaN.
			if (num == 0) return num;

			return Float.NaN;
		} else {
			// A suffix that is not one of the units in isUnit gives NaN, even when the number
			// before it parses.
			if (isUnit(lowerCase.substring(i))) {
				try {
					return Float.parseFloat(lowerCase.substring(0, i));
				} catch (NumberFormatException exception) {
					return Float.NaN;
				}
			}
			return Float.NaN;
		}
	}


	/**
		Determines whether the given string should be treated as a number, or
		used as a symbol.  The string, with its optional trailing units on dimensions (
		numbers), will be used.
		@param The attribute value for parsing
		@return Trimmed number if attribute has only a numeric-valued prefix
		@see #isNumber(String)
	**/
	public static boolean isNumberWithOptionalUnit(String number) {
		int i;
		String lowerCase = number.toLowerCase().trim();
		int len = lowerCase.length();
		// Unlike getNumberWithUnit, a unitless number of any value is accepted here.
		for (i = len; i > 0 && (Character.isLetter(lowerCase.charAt(i-1)) || lowerCase.charAt(i-1) == '%'); i--);
		if (i == len) {
			try {
				Float.parseFloat(lowerCase);
			} catch (NumberFormatException exception) {
				return false;
			}
			return true;
		} else {
			if (isUnit(lowerCase.substring(i))) {
				try {
					Float.parseFloat(lowerCase.substring(0, i));
				} catch (NumberFormatException exception) {
					return false;
				}
				return true;
			} else {
				return false;
			}
		}
	}



	/**
		Determines whether the given string represents a floating point value.
		@param The number to parse
		@return Yes, if value is a whole or decimal number
	**/
	public static boolean isNumber(String value) {
		try {
			Float.parseFloat(value);
		} catch (NumberFormatException exception) {
			return false;
		}
		return true;
	}


	/**
		Determines whether the given string represents an integer.
		@param The number to parse
		@return yes, if value is a whole number
	**/
	public static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException exception) {
			return false;
		}
		return true;
	}


	/**
		Determines whether the given string represents an float
		@param The number to parse
		@return yes, if number has a decimal
		@see #isNumber(String)
	**/
	public static boolean isDecimal(String value) {
		// This only looks for a '.', so the string is not checked to be numeric.
		if (value.indexOf('.') > -1) return true;
		return false;
	}


	/**
		Appends the default unit for the attribute to every number in the
		list that has no unit of its own.
	**/
	public static String fixNumbersWithUnitList(String value, short attr) {
		StringBuffer returnValue = new StringBuffer();				// output
		String nextElement;
		StringTokenizer tokens = new StringTokenizer(value);
		String number = null;
		String token = null;
		boolean swap = false;
		boolean getToken = true;
		// The loop also runs while a token read ahead and pushed back is pending, even when the
		// tokenizer is empty.
		while (!getToken ||
						tokens.hasMoreTokens()) {
			// swap flips for each number and each non-number, so getDefaultUnit alternates em and
			// ex by position. For example, with a 'b' attribute, "1 2" becomes "1em 2ex".
			swap = !swap;
			if (getToken)
				token = tokens.nextToken();
			else
				token = number;
			if (isNumber(token)) {
				returnValue.append(token);
				if (tokens.hasMoreTokens()) {
					nextElement = tokens.nextToken();
					if (isUnit(nextElement)) {
						returnValue.append(nextElement + " ");
						getToken = true;
						continue;
					} else {
						// The next token was not a unit, so it is kept and processed on the
						// following pass.
						getToken = false;
						number = nextElement;
					}
				} else {
					getToken = true;
				}
				returnValue.append(getDefaultUnit(attr, swap) + " ");			// missing units
				continue;
			} else {
				returnValue.append(token + " ");
				getToken = true;
			}
		}
		return returnValue.toString().trim();
	}


	private static boolean isUnit(String unit) {
		return ((unit.equals("em") || unit.equals("ex") || unit.equals("px") || unit.equals("in")	||
				     unit.equals("cm") || unit.equals("mm") || unit.equals("pt") || unit.equals("pc")	||
						 unit.equals("%")));
	}


	public static boolean isRelativeUnit(String value, short attrKey) {
		int i;
		for (i=0; i < value.length() &&
							(!Character.isLetter(value.charAt(i)) && value.charAt(i) != '%');
				 i++);
		String unit;
		if (i == value.length()) {
			unit = " ";
		} else {
			unit = value.substring(i).toLowerCase();
		}
		// An unparsed number counts as relative only for attributes 9, 10 and 24, which also get
		// no default unit in getDefaultUnit.
		if (unit.equals(" ") &&
				((attrKey == 9) ||
				 (attrKey == 10) ||
				 (attrKey == 24))) {
			return true;
		} else if (unit.equals("%") || unit.equals("em") ||
								unit.equals("ex") || unit.equals("px")) {
			return true;
		} else {
			return false;
		}
	}


	// default unit for a number of the given attribute that has no unit;
	// odd: whether the number is at an odd position in its list
	public static String getDefaultUnit(short attr,
																			 boolean odd) {
	  if (attr == 10 || attr == 9 || attr == 24) {
	  	return "";
	  } else {
	  // Indexes ATTRIBUTE_UNITS by attribute key, so attr must lie within that table.
	  switch(ATTRIBUTE_UNITS[attr]) {
	  	case 'b':
	  	if (odd)
	  		return "em";
	  	else
	  		return "ex";
  		case 'h':
	  		return "em";
			case 'v':
	  		return "ex";
	  	case 'p':
	  		return "pt";
	  	default:
	  		break;
	  }
	  }
	  return "";
	}

  /**
   * Test whether char is a Greek capital letter
   * (needed because upper case Greek characters need to be treated as
   * mathvariant="normal" by default)
   */
	public static boolean isGreekCapitalLetter(String tmp) {
		if (tmp.length() == 1) {
			char tmpchar = tmp.charAt(0);
			// Decimal code points for the Greek capitals in U+0386 to U+03FA, including the
			// accented and archaic forms.
			if (tmpchar == 902 ||
				(tmpchar >= 904 && tmpchar <= 906) ||
				tmpchar == 908 ||
				(tmpchar >= 910 && tmpchar <= 911) ||
				(tmpchar >= 913 && tmpchar <= 929) ||
				(tmpchar >= 931 && tmpchar <= 939) ||
				(tmpchar >= 978 && tmpchar <= 980) ||
				tmpchar == 1012 ||
				tmpchar == 1015 ||
				tmpchar == 1017 ||
				tmpchar == 1018) {
				return true;
			}
		}
		return false;
	}

	public static boolean isValidInsertionPoint(Box curpos) {
		Box parent = curpos.getParent();
		// The parent is compared by its exact class name, so subclasses of MRow do not count. The
		// parent must not be null.
		if (parent.getClass().getName().equals("welmefen.schema.MRow")) {
			if (curpos.getClass().getName().equals("welmefen.schema.MRow") &&
					curpos.getNumChildren() > 0) {
				// A non-empty mrow is a valid position only when it is the last child of the
				// parent row and the cursor is not at its start.
				if (((EEquation)curpos.my_view).getECursor().isAtBegin() ||
						curpos.getBoxID() != parent.getNumChildren()-1) {
					return false;
				}
			}
			return true;
		} else if (parent instanceof MTd) {
			if (curpos instanceof MAlignGroup &&
					curpos.getBoxID() == 0) {
				return false;
			}
			if (curpos.getClass().getName().equals("welmefen.schema.MRow") &&
					curpos.getNumChildren() > 0) {
				return false;
			}
			if (curpos instanceof MEnclose) {
				return false;
			}
			return true;
		}
		return false;
	}


	/**
		Whether the box contains some whitespace data
	**/
	public static boolean isWhiteSpace(Box space) {
		String str = space.getUData();
		// Unlike hasWhitespaceUdata, a string made only of Java whitespace also counts. Empty data
		// counts as whitespace too.
		if (str.equals(String.valueOf((char)0x2009)) ||
				str.equals(String.valueOf((char)0x00A0)) ||
				str.equals(String.valueOf((char)0x2003)) ||
				str.equals(String.valueOf((char)0xEF04)) ||
				str.equals(String.valueOf((char)0xEF29)) ||
				str.equals(String.valueOf((char)0xEF22)) ||
				str.equals(String.valueOf((char)0xEF23)) ||
				str.equals(String.valueOf((char)0xEF24)))
			return true;
		boolean isSpace = true;
		for (int i = 0; i < str.length(); i++) {
			isSpace = (isSpace && Character.isWhitespace(str.charAt(i)));
			if (!isSpace) break;
		}
		return isSpace;
	}

	public static boolean isInvisibleCharacter(Box tmop) {
		String tmp = tmop.getUData();
		// 8290 is U+2062 INVISIBLE TIMES and 8289 is U+2061 FUNCTION APPLICATION.
		if (tmp.equals(String.valueOf((char)8290)) ||	// times
			  tmp.equals(String.valueOf((char)8289))) {			// apply
			return true;
		}
		return false;
	}

	public static boolean isInvisibleTimes(Box cnode) {
		if (cnode == null)
			return false;
		String uData = cnode.getUData();
		if (uData.equals(String.valueOf((char)8290)))
			return true;
		return false;
	}

	public static boolean isApplyFunction(Box cnode) {
		if (cnode == null)
			return false;
		String uData = cnode.getUData();
		if (uData.equals(String.valueOf((char)8289)))
			return true;
		return false;
	}

	public static boolean isLargeOperator(Box cnode) {
		cnode = BoxUtilities.getCoreOperator(cnode);
		if ((cnode instanceof MO) &&
				(((MO)cnode).getOperatorProperty().isLargeOp()))
			return true;
		return false;
	}


	/**
		Set the list of function names for autoitalicization.
		The list is sorted in place.
		@param names Array of names, as Strings
	**/
	public static void setAutoFunctionNameList(String[] names) {
		// The caller's array is kept and sorted in place, not copied. isAutoFunctionName depends
		// on it being sorted.
		functionList = names;
		Arrays.sort(functionList);
	}


	public static String[] getAutoFunctionNameList() {
		return functionList;
	}


	public static boolean isAutoFunctionName(String name) {
		int s = 0;         		// start
		int l = functionList.length;  // limit
		int h = l/2;            	// halfway index
		// A binary search over the sorted list. When the midpoint stops moving, it falls back to
		// single steps so the range keeps shrinking. An empty list returns false without any
		// lookup.
		while (s < l) {
			int i = functionList[h].compareTo(name);
			if (i == 0) {
				return true;
			} else if (i < 0) {		// shift search to upper half of new array
				s = h;              // start of new search pattern
				h = (l+s)/2;        // halfway index
				if (h == s) {       // pattern never decreases in size
					h++;  		// if index has stopped changing, do single steps
					s++;          // looking for new value
				}
			} else {
				l = h;              // limit of new array
				h = (l+s)/2;        // new halfway index
			}
		}
		return false;
	}

	/**
	 * Determines whether the tree contains non-MathML elements,
	 * i.e. display text nodes.
	 * @param content Display box to test
	 * @return True, if subtree contains a non-MathML element, false otherwise.
	*/
	public static boolean hasNonMathMLElementInTree(Box content) {
		if (content == null) return false;
		if (content.getNumDisplayTextNodes() > 0)
			return true;
		if (content.getNumChildren() > 0) {
			for (int i = 0; i < content.getNumChildren(); i++) {
				Box child = content.getChild(i);
				if (hasNonMathMLElementInTree(child)) return true;
			}
		} else {
			return false;
		}
		return false;
	}
  /**
   * Test if selected tree contains text node
   */
	public static boolean hasNonMathMLElementSelected(Box content) {
		if (content == null) return false;
		if (content instanceof TextNode) {
			return true;
		}
		// A box with display text nodes returns false here. Only direct children are checked, with
		// no deeper descent.
		if (content.getNumDisplayTextNodes() == 0) {
			for (int i = 0; i < content.getNumChildren(); i++) {
				Box child = content.getChild(i);
				if (child instanceof TextNode) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public static void setFontSpecByStyleLabel(String styleClass,
																							String[] fontSpec) {
		styleLabelsTable.put(styleClass, fontSpec);
	}

	public static String[] getFontSpecByStyleLabel(String styleClass) {
		// Lookups trim the key but puts do not, so a label stored with surrounding spaces will
		// never be found.
		return ((String[])styleLabelsTable.get(styleClass.trim()));
	}

	/**
	 * Reset the u-data to reflect new character data.
	 * @param curbox Curbox to reset u-data for
	 */
	public static void resetUdata(Box curbox) {
		String aData = curbox.getAData();
		// Data is cleared before being re-added so that the u-data is rebuilt only from the
		// a-data.
		curbox.setAData("");
		curbox.setUData("");
		curbox.addData(aData);
	}


	/**
	 * Reset the u-data for all Boxes in the subtree
	 * @param curbox Root of the tree.
	 */
	public static void resetAllUdata(Box curbox) {
		resetUdata(curbox);
		for (int i=0; i < curbox.getNumChildren(); i++)
			resetAllUdata(curbox.getChild(i));
	}

	/**
	 *  picks a new color for foreground based on background
	 */
	public static Color pickGoodColor( Color foregroundcolor,
																			Color selectioncolor,
																			Color defaultcolor ) {
		if( foregroundcolor == null ||
		    selectioncolor == null )
			return defaultcolor;

		int red1 = foregroundcolor.getRed();
		int red2 = selectioncolor.getRed();

		int green1 = foregroundcolor.getGreen();
		int green2 = selectioncolor.getGreen();

		int blue1 = foregroundcolor.getBlue();
		int blue2 = selectioncolor.getBlue();

		boolean red1_is_solid = false;
		boolean red2_is_solid = false;

		boolean blue1_is_solid = false;
		boolean blue2_is_solid = false;

		// A component counts as solid when it is above 200 and the other two are below 100. A
		// solid red on either side picks blue, or green when the other colour is a solid blue.
		if( red1 > (256-56) &&
		    green1 < 100 &&
		    blue1 < 100 )
			red1_is_solid = true;

		if( red2 > (256-56) &&
		    green2 < 100 &&
		    blue2 < 100 )
			red2_is_solid = true;

		if( blue1 > (256-56) &&
		    red1 < 100 &&
		    green1 < 100 )
			blue1_is_solid = true;

		if( blue2 > (256-56) &&
		    red2 < 100 &&
		    green2 < 100 )
			blue2_is_solid = true;

		if( red1_is_solid )
			return blue2_is_solid ? Color.green : Color.blue;

		if( red2_is_solid )
			return blue1_is_solid ? Color.green : Color.blue;

		return defaultcolor;
	}

	/**
	 * Utility method to spool messages to debug file for debugging
	 */
	public static void debugLogToFile(String message) {
		PrintWriter s = null;
		try {
			// The file is opened in append mode, so messages build up across runs. The writer is
			// not closed if println fails.
			s = new PrintWriter(new FileOutputStream("mf_debug.txt", true));
			s.println(message);
			s.close();
		} catch (FileNotFoundException e) {;}
	}


	/**
	 * Calculates the number of visible characters in the tree.
	 * @param root
	 * @return Character count
	 */
	public static int getCharacterCount(Box root) {
		int charCount = 0;
		if (root instanceof MN || root instanceof MI) {
			charCount += root.getUData().length();
		} else if (root instanceof MO && !BoxUtilities.isInvisibleCharacter(root)) {
			// ignore special invisible characters
			charCount++;
		} else if (root instanceof MSpace) {
			String linebreakattr = root.getAttributeByKey((short)73);
			// A newline mspace counts as a single character, whatever its data.
			if (linebreakattr.equals("newline")) {
				charCount++;
			} else {
				charCount += root.getUData().length();
			}
		} else if (root instanceof MFrac) {
			charCount += processFractionCharacterCount(root);
		} else if (root instanceof MRoot) {
			charCount += processRootCharacterCount(root);
		} else if (root instanceof MOver) {
			charCount += processOverCharacterCount(root);
		} else {
			if (root.getNumChildren() > 0) {
				for (int i = 0; i < root.getNumChildren(); i++) {
					Box childbox = root.getChild(i);
					charCount += getCharacterCount(childbox);
				}
			}
		}
		return charCount;
	}

	// base must be largest of zeroth or first child
	private static int processFractionCharacterCount(Box curnode) {
		// A fraction's numerator and denominator stack vertically, so only the wider of the two is
		// counted.
		return Math.max(getCharacterCount(curnode.getChild(0)),
											getCharacterCount(curnode.getChild(1)));
	}

	// base is always one more than base due to baseline
	private static int processRootCharacterCount(Box curnode) {
		return getCharacterCount(curnode.getChild(0)) + 1;
	}

	// base plus overscript; a horizontally stretchy overscript counts as nothing
	private static int processOverCharacterCount(Box curnode) {
		Box base = curnode.getChild(0);
		Box over;
		if (curnode.getNumChildren() == 2)
			over = curnode.getChild(1);
		else
			over = curnode.getChild(2);
		int limit = getCharacterCount(base);
		int overcount = getCharacterCount(over);
		// Single-child mrows are unwrapped so that a stretchy accent wrapped in a row still counts
		// as zero.
		while (over instanceof MRow &&
					((MRow)over).getNumChildren() == 1) {
			over = over.getChild(0);
		}
		if (over instanceof MO &&
				((MO)over).isHorizontalStretchyChar()) {
			overcount = 0;
		}
		limit += overcount;
		return limit;
	}

	/**
	 * Whether the box is the root node
	 */
	public static boolean isRootNode(Box curpos) {
		Equation formula = curpos.my_view;
		if (curpos == formula.root)
			return true;
		return false;
	}

	/**
	 * Determine whether the node is the starting position for a line
	 */
	public static boolean isStartOfLine(Box curpos) {
		Equation formula = curpos.my_view;
		if (formula.breaks.size() > 0) {
			for (int i = 0; i < formula.breaks.size(); i++) {
				// breaks holds the absolute left positions at which lines start.
				if (curpos.absleft == formula.breaks.elementAt(i).intValue())
					return true;
			}
		}
		return false;
	}
	/**
	 * Placeholder for splitting multi-character token nodes; currently does nothing.
	 */
	public static void splitTokens(Box movableBox) {
		if ((movableBox instanceof MI || movableBox instanceof MN) &&
				movableBox.getDataLength() > 1) {
		}
	}

	/**
		Interface to convert point size to pixels.
	**/
	public static int convertPtToPxs(int pt) {
		int screenresolution = (GraphicsUtilities.isHeadless() ? 72 : Toolkit.getDefaultToolkit().getScreenResolution());
		return ((pt * screenresolution) / 72);
	}


	/**
		Checks whether a left or right paren needs a function call inferred around it.  If
		we find an <mo> paren, we check for 1) function name at the start and 2) paren at the
		end.  If they exist, we infer a function call between them.
		@param mo1 Left <mo> for possible function call
	**/
	public static boolean shouldInferFunctionCallBefore(Box mo1) {
		if (mo1 instanceof MO && mo1.getUData().equals("(")) {
			Box pre1 = (Box)mo1.getPreviousSibling(false);
			// When the paren is first in its row, the row's previous sibling stands in as the
			// candidate function name.
			if (pre1 == null) {
				if (mo1.getParent() == null) return false;
				pre1 = (Box)mo1.getParent().getPreviousSibling(false);
			}
			if (pre1 == null) return false;
			Box base1 = getEmbellishedNodeBase(pre1);
			// A multi-letter mi before "(" is treated as a function name, for example "sin(".
			if (base1 instanceof MI && base1.getUData().length() > 1) {
				return true;
			}
			Box nextmo = (Box)mo1.getNextSibling(false);
			// Otherwise, the first mo after "(" must be ")" for a call to be inferred.
			while (nextmo != null) {
				if (nextmo instanceof MO) {
					if (nextmo.getUData().equals(")")) {
						return true;
					} else {
						return false;
					}
				}
				nextmo = (Box)nextmo.getNextSibling(false);
			}
		}
		return false;
	}


	/**
		Determines whether there is a grouping operator (assuming a function-call
		wrapper of Apply Function must be 1st or 2nd parameter).
		@param mo2 Next parameter offset by apply function
	**/
	public static boolean shouldInferFunctionCallAfter(Box mo2) {
		Box body = getEmbellishedNodeBase(mo2);
		Box nextbox = (Box)mo2.getNextSibling(false);
		// One mspace between the name and its argument is skipped.
		if (nextbox instanceof MSpace)
			nextbox = (Box)nextbox.getNextSibling(false);
		if (nextbox == null) return false;
		if (body instanceof MI && body.getUData().length() > 1) {
			if (nextbox instanceof MRow &&
				   ((MRow)nextbox).getNumChildren() > 1) {
				Box mo1 = nextbox.getChild(0);
				Box mo2a = nextbox.getChild(nextbox.getNumChildren()-1);
				if ((mo1 instanceof MO && mo1.getUData().equals("(")) &&
					    (mo2a instanceof MO && mo2a.getUData().equals(")"))) {
					return true;
				}
			}
			Box base2 = getEmbellishedNodeBase(nextbox);
			// A bare identifier or number after a multi-letter name also counts as an argument, as
			// in "sin x".
			if (base2 instanceof MI || base2 instanceof MN) {
				return true;
			}
		}
		return false;
	}


	/**
		Begins the assignment of breaking attributes around grouping operator and
		Apply Function which indicate function calls.  If we can determine previous
		parameter, assign breaking element based on forward or back.  If not, we
		first need to find previous (and then next after Apply Function).
		@param box Current operator in loop
		@param forward Direction of the element to mark
	**/
	public static void markAsFunctionCall(Box box, boolean forward) {
		Box p1 = forward ? box : (Box)box.getPreviousSibling(false);
		Box p2 = forward ? (Box)box.getNextSibling(false) : box;
		if (p1 == null && box.getParent() != null) {
			Box box2 = (Box)box.getParent().getPreviousSibling(false);
			if (box2 != null) {
				Box base2 = getEmbellishedNodeBase(box2);
				if (base2 instanceof MI) {
					p1 = box2;
				}
			}
		}
		if (p1 == null) return;
		if (p2 == null) return;
		Box spaceNode = null;
		if (p2 instanceof MSpace) {
			spaceNode = p2;
			p2 = (Box)p2.getNextSibling(false);
		}
		if (p2 instanceof MRow) {
			p2 = p2.getChild(0);
		}
		if (p2 == null) return;
		// The name and the first argument element get "badbreak", and any space between them gets
		// "nobreak", to discourage breaking a call apart.
		BoxUtilities.getEmbellishedNodeBase(p1).setInternalAttributeByKey((short)73, "badbreak");
		if (spaceNode != null)
			spaceNode.setInternalAttributeByKey((short)73, "nobreak");
		p2.setInternalAttributeByKey((short)73, "badbreak");
	}



	/** Returns the precedence class of an operator, used in setting penalty.
	 * @param node <mo> to determine precedence for
	 * @return Precedence value of the operator
	 */
	public static int getOperatorPrecedence(MO node) {
		int op = 0;
		String operand = node.getUData();

		// grouping
		if (node.getOperatorProperty().isLFence() ||
				 node.getOperatorProperty().isRFence()) {
			op = 0;
		} else if (OperatorDictionary.isPunctuationOp(operand)) {
			op = 1;
		} else if (OperatorDictionary.isRelationalOp(operand)) {       // relational ops
			op = 2;
		} else {
			// 8722 is U+2212 MINUS SIGN.
			if (operand.equals("+") || operand.equals("-") || operand.equals("" + (char)8722)) {
				op = 3;
			} else if (node.isBinary()) {
				op = 4;                                                    // binary operator
			} else if (operand.length() == 1) {
				char ch = operand.charAt(0);
				// differentials, partial, sum, product, invisible times
				if (ch == 8518 || ch == 8517 || ch == 8706 ||
					  ch == 8721 || ch == 8719 || ch == 8290) {
					op = 5;
				} else {
					op = 8;                                                   // still unknown operator--highest penalty okay
				}
			} else {
				op = 8; // unknown operator
			}
		}
		return op;
  }


	public static boolean shouldInferDepth(Box node) {
		if (!(node instanceof MRow) ||
				 node.getNumChildren() <= 2) {
			return false;
		}
		char sign = 0;
		boolean match = false;
		int numGroup = 0;
		int numEndGroup = 0;
		Box cnode = node.getChild(0);
		while (cnode != null) {
			Box base = getEmbellishedNodeBase(cnode);
			if (base instanceof MO &&
				 base.getUData().length() == 1) {
				OperatorProperty prop = ((MO)base).getOperatorProperty();
				char ch = base.getUData().charAt(0);

				// Only the first +, - or minus sign seen is kept as the reference sign.
				if ((ch == '+' || ch == '-' || ch == '\u2212') &&
					  sign == 0) {
					sign = ch;
				}
				// Fences at the very start or end of the row are not counted as groups.
				if (prop.isLFence() &&
					 !cnode.isFirstChild()) {
					numGroup++;
				} else if (prop.isRFence() &&
									!cnode.isLastChild()) {
					numEndGroup++;
					if (numGroup > 0 &&
						numGroup == numEndGroup) {
						match = true;
					}
				} else {
					// Any later operator that differs from the sign sets match to true, unless it
					// is an opposite sign or a binary operator at either end. The last such
					// operator wins.
					if (sign != ch) {
						if (sign == '+' && ch == '-') {
							match = false;
						} else if (sign == '+' && ch == '\u2212') {
							match = false;
						} else if (sign == '-' && ch == '+') {
							match = false;
						} else if (sign == '\u2212' && ch == '+') {
							match = false;
						} else if (prop.binaryop &&
											 cnode.isFirstChild()) {
							match = false;
						} else if (prop.binaryop &&
											 cnode.isLastChild()) {
							match = false;
						} else {
							match = true;
						}
					}
				}
			}
			cnode = (Box)cnode.getNextSibling(false);
		}
		// Unbalanced inner fences always mean no inferred depth.
		if (numGroup != numEndGroup) {
			match = false;
		}
		return match;
	}


	/**
		Wheter we have a root-level linebreak, which must use
		<mspace> linebreak tags.
	**/
	public static boolean isRootLevelLineBreak(Box box) {
		Box nextRoot = box.my_view.root;
		// Descends only through single-child nodes. Any node with two or more children ends the
		// search with false. The loop has no other exit if box is never reached.
		do {
			if (nextRoot.getNumChildren() != 1) return false;
			nextRoot = nextRoot.getChild(0);
			if (box == nextRoot) return true;
		} while (true);
	}


	/**
	 * Get the linebreaking style to apply to a given <mspace> element.
	 * The style always refers to the character <strong>before</strong> the
	 * linebreaking spacing element, and its style can be <em>before</em> or
	 * <em>after</em>.
	 */
	public static String getLineBreakStyle(Box before) {
		before = BoxUtilities.getEmbellishedNodeBase(before);
		// Key 108 is the explicit linebreakstyle. When it is empty or missing, defaults are chosen
		// from the node itself.
		String linebreakstyle = before.getExplicitAttribute((short)108);
		if (linebreakstyle == null || linebreakstyle.length() == 0) {
			if (BoxUtilities.isForcedLinebreak(before)) {
				linebreakstyle = "after";
			} else if (before.getAttributeByKey((short)73).equals("newline")) {
				if (before instanceof MO) {				// default for operators
					linebreakstyle = "before";
				} else {
					linebreakstyle = "after";
				}
			} else if (before instanceof MO) {
				char ch = (before.getUData().length() > 0) ? before.getUData().charAt(0) : 0;
				OperatorProperty prop = (((MO)before).getOperatorProperty());
				if (prop.isRFence()) {
					linebreakstyle = "after";
				} else if (ch == ',' ||
									ch == ';' ||
									ch == '!') {
					linebreakstyle = "after";
				} else if (PrimaryRuleSet.isUnaryPostfixOp(before)) {
					linebreakstyle = "after";
				} else {
					linebreakstyle = "before";
				}
			} else {
				linebreakstyle = "unset";
			}
		}
		return linebreakstyle;
	}


	/**
		Check if there is an invisible times before or after the specified
		breaking character.
	**/
	public static boolean isInvisibleTimesBreak(String linebreakstyle, Box before, Box after) {
		if (linebreakstyle.equals("after") && isInvisibleTimes(after)) return true;
		if (linebreakstyle.equals("before") && isInvisibleTimes(before)) return true;
		return false;
	}


	/**
		Determines whether we have an apply function penalty (no breaking) around an
		element by checking surrounding nodes.
	**/
	public static boolean isApplyFunctionPenalty(String linebreakstyle,
																								Box linebreak,
																								Box before,
																								Box after) {
		if (isApplyFunction(before)) return true;
		if (linebreakstyle.equals("before") && isApplyFunction(linebreak)) return true;
		if (linebreakstyle.equals("after") && isApplyFunction(after)) return true;
		return false;
	}


	/**
		Whether we have an open/close penalty around an <mo>.
	**/
	public static boolean isOpenClosePenalty(Box before, Box after) {
		if (before instanceof MO && ((MO)before).getOperatorProperty().isLFence()) return true;
		if (after instanceof MO && ((MO)after).getOperatorProperty().isRFence()) return true;
		return false;
	}


	/**
		Whether we have consequetive large operators, and should receive a forced no-break
	**/
	public static boolean isConsequetiveLargeOpPenalty(Box before, Box after) {
		if (isLargeOperator(before) && isLargeOperator(after)) return true;
		return false;
	}

	/** Interface for test */

	public static void main(String[] args) {
		System.out.println(args[0]);
		System.out.println("for columnspacing: ");
		System.out.println(fixNumbersWithUnitList(args[0], (short)33));
		System.out.println("for rowspacing: ");
		System.out.println(fixNumbersWithUnitList(args[0], (short)32));
		System.out.println("for framespacing: ");
		System.out.println(fixNumbersWithUnitList(args[0], (short)37));
		System.out.println("for minsize: ");
		System.out.println(fixNumbersWithUnitList(args[0], (short)10));
	}

} // end class
