package welmefen.util;

import welmefen.app.Equation;
import welmefen.constants.TNormalizationException;
import welmefen.editor.Template;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;
import welmefen.schema.Normalizer;

/**
 * EquationUtilities is a collection of handy methods you can call to access
 * the content and/or presentation MathML from the Equation object.
 *
 */
public class EquationUtilities {
	/** markup format option 0 - create mixed markup MathML */
	public static final int MIXED_MARKUP = 0;
	/** markup format option 1 - create pure presentation MathML */
	public static final int PRESENTATION = 1;
	/** markup format option 2 - create pure content MathML */
	public static final int CONTENT = 2;
	/**
	 * markup format option 3 - create normalized presentation MathML from the
     * current equation
	 */
	public static final int NORMALIZED_PRESENTATION = 3;
	/** markup format option 4 - strip off all T tags in the Presentation MathML */
	public static final int REGULAR_PRESENTATION = 4;


	/** encoding option 0 - preserve all white spaces */
	public static final int PRETTY_PRINT = 0;
	/** encoding option 1 - strip off all white spaces */
	public static final int PACKED = 1;
	/** encoding option 2 - strip off all white spaces and URL-escape the result */
	public static final int PACKED_AND_ESCAPED = 2;
	/**
	 * encoding option 3 - strip off all unnecessary white spaces and break
	 * lines that grow longer than 70 characters
	 */
	public static final int PACKED_AND_WRAPPED = 3;


	/** entity mode 0 - output as entities */
	public static final int ENTITY_NAMES = 0;
	/**
	 * entity mode 1 - output as references to unicode numerical character
	 * references
	 */
	public static final int NUMERICAL_REFERENCES = 1;
	/**
	 * entity mode 2 - output unicode characters; assuming the html encoding can
	 * handle them
	 */
	public static final int UNICODE = 2;
	/** entity mode 3 - output text as-is */
	public static final int PASS_THROUGH = 3;
	/**
	 * entity mode 4 - output numerical character references for char whose
     * values >= 256 and entity names for others
	 */
	public static final int ENTITY_OR_NUMERICAL = 4;
	/** escape level 0 - no escape */
	public static final int ESCAPE_NONE = 0;
	/**
	 * escape level 1 - escape only less-than, greater-than and ampersand
     * if not packed.
	 */
	public static final int ESCAPE_SPECIAL = 1;
	/** escape level 2 - escape from special characters to numerical references */
	public static final int ESCAPE_ALL = 2;

	/**
	 * All conversions share this one handler: getFormattedMathML prints into it, reads it with
	 * getString and then closes it, so one conversion has to finish before the next one starts.
	 */
	private static OutputHandlerInterface oh;

	static {
		oh = new HeadlessOutputHandler(new StringBuffer());
	}


	/**
     * Returns TRUE if this equation does not really contain meaning content.
	 * This function checks if the content is different from just a template
	 * Used primarily by the parsers to determine whether it should create
     * a new Equation object.
	 */
	public static boolean isEquationEmpty(Equation e) {
		// A root with no children is an empty equation.
		if (e.root.getNumChildren() == 0)
			return true;
		// Only one MRow level is looked at here. An MRow that is empty or holds nothing but a
		// Template counts as empty.
		if (e.root.getNumChildren() == 1) {
			Box c = e.root.getChild(0);
			if (c instanceof MRow) {
				if (c.getNumChildren() == 0)
					return true;
				if (c.getNumChildren() == 1 && c.getChild(0) instanceof Template)
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns TRUE there are actual user-entered contents in the equation
	 * for the users to do something about; Returns FALSE if the equation
	 * contains an empty MRow or just a template
	 *
	 */
	public static boolean isEquationSelectable(Equation e) {
		// Unlike isEquationEmpty, a lone Template is not treated as empty here. Only a chain of
		// single-child MRows that ends in an empty MRow returns false.
		if (e.root.getNumChildren() == 0)
			return false;
		if (e.root.getNumChildren() == 1) {
			Box c = e.root.getChild(0);
			if (c instanceof MRow) {
				if (c.getNumChildren() == 0)
					return false;
				if (c.getNumChildren() == 1) {
					Box c2 = c.getChild(0);
					// Descend through single-child rows; mrow(mrow(mrow())) ends on the empty
					// innermost row and gives false.
					while (c2 instanceof MRow && c2.getNumChildren() == 1) {
						c2 = c2.getChild(0);
					}
					if (c2 instanceof MRow && c2.getNumChildren() == 0)
						return false;
				}
			}
		}
		return true;
	}


	/**
	 * Returns formatted MathML of all or selected only.
	 * If the equation is empty, this method is tolerant of a non normalizable. tree.
	 *
	 * @param e this equation
	 * @param markup format option, refer to the static fields of this class
	 * @param encoding encoding option, refer to the static fields of this class
	 * @param selectedOnly whether to output only selected subexpression
	 * @param alt_attr alt attr string to be put in <math> tag
     * @param entityFormat to specify entity to Unicode conversion
	 * @param returnEmptyMath if the equation is empty, output nothing instead
	 * of an empty math element
	 */
	public static String getFormattedMathML(Equation e, int markup,
			int encoding, boolean selectedOnly, String alt_attr,
			int entityFormat, boolean returnEmptyMath) {
		// The short form uses escape level 0, keeps namespace prefixes and runs
		// CharFilter.filterOut on the result.
		return getFormattedMathML(e, markup, encoding, selectedOnly, alt_attr,
			entityFormat, 0, returnEmptyMath, false, true);
	}

	/**
	 * Returns formatted MathML of all or selected only.
	 * If the equation is empty, this method is tolerant of a non normalizable. tree.
	 *
	 * @param e this equation
	 * @param markup format option, refer to the class constants
	 * @param encoding encoding option, refer to the class constants
	 * @param selectedOnly whether to output only selected subexpression
	 * @param alt_attr alt attr string to be put in <math> tag
     * @param entityFormat to specify entity to Unicode conversion
	 * @param escapeLevel escape all, or escape all but packed
	 * @param returnEmptyMath if the equation is empty, output nothing instead
	 * of an empty math element
	 * @param removeNSPrefix remove namespace prefix
	 * @param unescapeHTML pass the result through CharFilter.filterOut
	 */
	public static String getFormattedMathML(Equation e, int markup,
			int encoding, boolean selectedOnly, String alt_attr,
			int entityFormat, int escapeLevel, boolean returnEmptyMath,
			boolean removeNSPrefix, boolean unescapeHTML) {
		String outstr;

		// if input is empty
		if (isEquationEmpty(e)) {
			if (!returnEmptyMath)
				if (markup == CONTENT) {
					oh.println("<math>");
					oh.println("</math>");
				}
				else {
					oh.println("<math>");
					oh.println("  <mrow>");
					oh.println("  </mrow>");
					oh.println("</math>");
				}
		}
		else if (markup == CONTENT || markup == NORMALIZED_PRESENTATION
				|| markup == REGULAR_PRESENTATION) {
			// for content MathML, normalize and convert it to content first
			// Also doing display norm because it helps remove brackets
			// don't want original tree changed, so work with a copy
			Box b = e.root.getCopy();
			// The peers are linked both ways on the copy b, not on e.root, before layout and
			// normalization run.
			ContentBox c = new ContentBox(e);
            b.cpeer = c;
            c.ppeer = b;
			try {
				b.layout();
				// normalize receives the markup code itself, so each of the three markups here
				// goes through its own normalization.
				Normalizer.normalize(b, markup);
				if (markup == CONTENT) {
					P2CConverter.convert(b, c);
				}
			}
			catch (TNormalizationException ne) {
				// A normalization failure aborts only CONTENT. The two presentation markups go on
				// and print b as far as it was normalized.
				if (markup == CONTENT)
					return "couldn't convert to content markup";
			}
			catch (P2CConverterException ce) {
				// The error text is returned in place of MathML, and the method leaves before
				// oh.close is reached.
				ce.printStackTrace();
				return "couldn't convert to content markup";
			}
			// all done - just print the result
			if (markup == CONTENT)
				b.printSelected("", oh, returnEmptyMath, selectedOnly, alt_attr, true, entityFormat,
						escapeLevel, removeNSPrefix);
			else
				b.printSelected("", oh, returnEmptyMath, selectedOnly, alt_attr, false, entityFormat,
						escapeLevel, removeNSPrefix);
		}
		// all other formats are pretty much canned
		else if (markup == PRESENTATION)
			e.root.printSelected("", oh, returnEmptyMath, selectedOnly, alt_attr, false,
				entityFormat, escapeLevel, removeNSPrefix);
		else
			e.root.printSelected("", oh, returnEmptyMath, selectedOnly, alt_attr, true, entityFormat,
				escapeLevel, removeNSPrefix);

		// The printed text is read before encoding. PRETTY_PRINT, or any unknown encoding value,
		// leaves it as printed.
		outstr = oh.getString();

		// PACKED_AND_ESCAPED does not strip whitespace first. escapeHTML does its own whitespace
		// dropping around tags.
		if (encoding == PACKED)
			outstr = stripWhiteSpace(outstr, false);
		else if (encoding == PACKED_AND_ESCAPED)
			outstr = escapeHTML(outstr);
		else if (encoding == PACKED_AND_WRAPPED)
			outstr = stripWhiteSpace(outstr, true);

		oh.close();

		// filter special characters only when requested
		if (unescapeHTML) {
			// filterOut runs after encoding, so with PACKED_AND_ESCAPED it sees the %-escaped
			// text.
			return CharFilter.filterOut(outstr);
		}
		return outstr;
	}


	/*
	 * Return a stripped copy of the string passed in with whitespace removed.
	 *
	 * @param s String to remove tabs, newlines and extra spaces from
	 * @param wrapLines whether to break lines longer than 70 characters
	 */
	private static String stripWhiteSpace(String s,
			boolean wrapLines) {

		// Whitespace before a '<' is trimmed, whitespace after a '>' is dropped, and a run of
		// whitespace inside text collapses to one space. For example, "<mi> a  b </mi>" becomes
		// "<mi>a b</mi>". Whitespace before the first tag is copied unchanged.
		StringBuffer temp = new StringBuffer();
		boolean justFinishedTag = false;
		boolean newLineNeeded = false;
		// charCount counts the characters written since the last inserted line break. It is not
		// lowered when trailing spaces are trimmed.
		int charCount = 0;
		for (int i = 0; i < s.length(); i++) {

			// any pending newline?
			if (newLineNeeded) {
				temp.append('\n');
				newLineNeeded = false;
				charCount = 0;
			}

			// remove all spaces before a tag!
			if (s.charAt(i) == '<') {
				justFinishedTag = false;
				// Trim back only to the previous newline, so line breaks that were already
				// inserted survive.
				int j = temp.length();
				while (j > 0
						&& Character.isWhitespace(temp.charAt(j - 1))
						&& temp.charAt(j - 1) != '\n')
					j--;
				temp = new StringBuffer(temp.toString().substring(0, j));
			}
			else if (s.charAt(i) == '>') {
				justFinishedTag = true;
				// put new-line between significant tags for convenience
				// if the current line is too long
				if (wrapLines && charCount > 70) {
					newLineNeeded = true;
				}
				temp.append('>');
				// skip space after a tag
				while ((i + 1 < s.length()) && Character.isWhitespace(s.charAt(i + 1)))
					i++;
				continue;
			}

			// Text whitespace after a tag collapses to a single space, and the rest of the run is
			// skipped.
			if (Character.isWhitespace(s.charAt(i)) && justFinishedTag) {
				temp.append(" ");
				charCount++;
				while ((i + 1 < s.length()) && Character.isWhitespace(s.charAt(i + 1)))
					i++;
			}
			else {
				temp.append(s.charAt(i));
				charCount++;
			}
		}

		return temp.toString();
	}

	/**
	 * Returns a html friendly version of a string
	 */
	private static String escapeHTML(String s) {
		// Only + & ? = < > and the space character are %-escaped. Any other character, including
		// '%', passes through unchanged.
		StringBuffer ns = new StringBuffer();

		boolean justFinishedTag = false;
		boolean inMText = false;
		for (int i = 0; i < s.length(); i++) {

            if (s.charAt(i) == '<') {
				justFinishedTag = false;
				// don't replace white space in mtext
				if (s.toString().substring(i, i + 7).equals("<mtext>"))
					inMText = true;
				else if (s.toString().substring(i, i + 8).equals("</mtext>"))
					inMText = false;
			}
			// Inside mtext a '>' leaves the flag unset, so spaces there become %20 instead of
			// being dropped.
			if (s.charAt(i) == '>' && !inMText)
				justFinishedTag = true; // skip over extra space

			if (s.charAt(i) == '+')
				ns.append("%2B");
			else if (s.charAt(i) == '&')
				ns.append("%26");
			else if (s.charAt(i) == '?')
				ns.append("%3F");
			else if (s.charAt(i) == '=')
				ns.append("%3D");
			else if (s.charAt(i) == '<')
				ns.append("%3C");
			else if (s.charAt(i) == '>')
				ns.append("%3E");
			else if (Character.isWhitespace(s.charAt(i)) && justFinishedTag) { /* don't replace */
			}
			else if (s.charAt(i) == ' ')
				ns.append("%20");
			else
				ns.append(s.charAt(i));
		}

		return ns.toString();
	}

	/**
	 * Returns the presentation MathML of this equation with regular tags. The
     * tags are output in lower case.
	 *
	 */
	public static String getMathML(Equation e) {
		// The seven-argument form used by these getters means escape level 0 and
		// CharFilter.filterOut applied.
		return getFormattedMathML(e, MIXED_MARKUP, PRETTY_PRINT, false, "", ENTITY_NAMES, false);
	}


	/**
	 * Returns the content MathML of this equation.
	 * The tags are output in lower case.
	 *
	 */
	public static String getContentMathML(Equation e) {
		return getFormattedMathML(e, CONTENT, PRETTY_PRINT, false, "", ENTITY_NAMES, false);
	}

	/**
     * Returns a URL encoded version of the presentation MathML.
	 *
	 * The tags are output in lower case.
	 */
	public static String getURLEncodedMathML(Equation e) {
		return getFormattedMathML(e, MIXED_MARKUP, PACKED_AND_ESCAPED, false, "", ENTITY_NAMES, false);
	}

	/**
     * Returns a URL encoded version of the content MathML.
	 *
	 * The tags are output in lower case.
	 */
	public static String getURLEncodedContentMathML(Equation e) {
		return getFormattedMathML(e, CONTENT, PACKED_AND_ESCAPED, false, "", ENTITY_NAMES, false);
	}

	/**
	 * Returns a space-stripped presentation MathML.
	 *
	 * The tags are output in lower case.
	 */
	public static String getPackedMathML(Equation e) {
		return getFormattedMathML(e, MIXED_MARKUP, PACKED, false, "", ENTITY_NAMES, false);
	}

	/**
	 * Returns a space-stripped content MathML.
	 *
	 * The tags are output in lower case.
	 */
	public static String getPackedContentMathML(Equation e) {
		return getFormattedMathML(e, CONTENT, PACKED, false, "", ENTITY_NAMES, false);
	}


	/**
     * Returns a copy of the presentation MathML that is html escaped twice.
	 */
	public static String getDoubleEscapedMathML(Equation e) {
		// ESCAPE_ALL is used here, and unescapeHTML is false, so CharFilter.filterOut is skipped.
		return getFormattedMathML(e, MIXED_MARKUP, PACKED, false, "", ENTITY_NAMES, ESCAPE_ALL, false, false, false);
	}

	/**
	 * Returns a copy of the content MathML that is html escaped twice.
	 */
	public static String getDoubleEscapedContentMathML(Equation e) {
		return getFormattedMathML(e, CONTENT, PACKED, false, "", ENTITY_NAMES, ESCAPE_ALL, false, false, false);
	}


	/**
	 * Returns a copy of the MathML passed in as parameter with html chars
     * such as &lt; unesc to < etc
	 */
	public static String unescapeMathML(String mml) {
		// Only text that starts with "&lt;" is unescaped. Anything else, including null, is
		// returned as given.
		if (mml != null && mml.startsWith("&lt;"))
			return unescapeSpecialChars(mml);
		return mml;
	}


	/**
	 * Sort of a replace function. Replace the ampersand
     * replacements with their proper values
	 */
	public static String unescapeSpecialChars(String sb) {
		// Only &lt; &gt; &amp; and &apos; are decoded, in a single pass, so "&amp;lt;" becomes
		// "&lt;" rather than "<".
		StringBuffer temp = new StringBuffer();

		int i = 0;

		// The loop stops four characters before the end so that substring(i, i+4) stays in bounds.
		// The 5- and 6-character checks guard their own ends. A string shorter than 4 skips the
		// loop entirely.
		for (; i < sb.length()-4; i++) {
			if (sb.substring(i,i+4).equals("&lt;")) {
				temp.append('<');
				i += 3;
			}
			else if (sb.substring(i,i+4).equals("&gt;")) {
				temp.append('>');
				i += 3;
			}
			else if (i+4 < sb.length() && sb.substring(i,i+5).equals("&amp;")) {
				temp.append('&');
				i += 4;
			}
			else if (i+5 < sb.length() && sb.substring(i,i+6).equals("&apos;")) {
				temp.append('\'');
				i += 5;
			}
			else {
				temp.append(sb.charAt(i));
			}
		}

        // The tail left after the loop is at most four characters. Only a tail that is exactly
        // &lt; or &gt; is decoded.
        String rest = sb.substring(i);
		if (rest.equals("&lt;")) {
			temp.append('<');
		}
		else if (rest.equals("&gt;")) {
			temp.append('>');
		}
		else temp.append(rest);    
		
        return temp.toString();
	}


	/**
	 * Return a copy of the string passed in, Url decoded
	 *
	 * @param toDecode String to be URL decoded.
	 */
	public static String getURLDecodedString(String toDecode) {
		// With threshold 2, strings of up to 2 characters come back unchanged; they are too short
		// to hold a 3-character escape.
		return getURLDecodedString(toDecode, 2);
	}

	/**
	 * Return a copy of the string passed in, Url decoded. Strings no longer
	 * than threshold are returned unchanged.
	 */
	public static String getURLDecodedString(String toDecode,
			int threshold) {
		if (toDecode == null)
			return null;
		if (toDecode.length() <= threshold)
			return toDecode;

		// Only %20 %2B %26 %3C %3D %3E %3F are decoded, with hex letters in either case. The loop
		// bound keeps i+2 inside the string.
		StringBuffer temp = new StringBuffer();
		int i = 0;
		for (; i < toDecode.length() - 2; i++) {
			if (toDecode.charAt(i) == '%') {
				if (toDecode.charAt(i + 1) == '2' && toDecode.charAt(i + 2) == '0')
					temp.append(" ");
				else if (toDecode.charAt(i + 1) == '2' && (toDecode.charAt(i + 2) == 'B' || toDecode.charAt(i + 2) == 'b'))
					temp.append("+");
				else if (toDecode.charAt(i + 1) == '2' && toDecode.charAt(i + 2) == '6')
					temp.append("&");
				else if (toDecode.charAt(i + 1) == '3' && (toDecode.charAt(i + 2) == 'C' || toDecode.charAt(i + 2) == 'c'))
					temp.append("<");
				else if (toDecode.charAt(i + 1) == '3' && (toDecode.charAt(i + 2) == 'D' || toDecode.charAt(i + 2) == 'd'))
					temp.append("=");
				else if (toDecode.charAt(i + 1) == '3' && (toDecode.charAt(i + 2) == 'E' || toDecode.charAt(i + 2) == 'e'))
					temp.append(">");
				else if (toDecode.charAt(i + 1) == '3' && (toDecode.charAt(i + 2) == 'F' || toDecode.charAt(i + 2) == 'f'))
					temp.append("?");
				else {
					temp.append(toDecode.charAt(i));
					// For an unknown escape the '%' is kept, and stepping back 2 cancels the +2
					// below, so the following characters are read normally. For example, "%41"
					// stays "%41".
					i -= 2;
				}
				i += 2;
			}
			else
				temp.append(toDecode.charAt(i));
		}
		// keep the trailing characters that are too short to hold an escape
		temp.append(toDecode.substring(i));
		return temp.toString();
	}

}
