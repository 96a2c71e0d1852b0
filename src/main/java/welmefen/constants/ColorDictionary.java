/*
 * Converts between java.awt.Color values and web color text. resolveColor turns "#rrggbb", "#rgb"
 * or a keyword into a Color, and getKeyword turns a Color back into a keyword, or into "#rrggbb"
 * when no keyword matches. Both methods read the two static tables, which the static initializer
 * fills once and which map lowercase keywords to six lowercase hex digits; ColorTable is always
 * searched before AdditionalColorTable. The tables are public and mutable, so any entry added
 * later must keep that lowercase form to be found by either method. Bad input to resolveColor is
 * reported on standard output and yields null rather than an exception.
 */
package welmefen.constants;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

import welmefen.resources.Messages;

/**
 * Contains a list of web color keywords and a function to determine color values.
 * Resolves Colors from hexadecimal values or color keywords, and keywords from Colors.
 */
public class ColorDictionary {
	//color formats:
	//'#' followed by 6 hexadecimal digits in the form: rrggbb;
	//'#' followed by 3 hexadecimal digits in the form: r g b -> rrggbb;
	//these can be read in directly using Color(rgb)
	
	//basic color table
	public static final Hashtable<String, String> ColorTable = new Hashtable<>(16);	
	//additional color table
	public static final Hashtable<String, String> AdditionalColorTable = new Hashtable<>(125);	
	
	static {
		//add the basic black, green, silver, lime gray, olive, etc.
		ColorTable.put("black", "000000");
		// The 16 basic keywords fill ColorTable exactly; the initial capacity of 16 is only a
		// starting size, since Hashtable grows as entries are added.
		ColorTable.put("green", "008000");
		ColorTable.put("silver", "c0c0c0");
		ColorTable.put("lime", "00ff00");
		ColorTable.put("gray", "808080");
		ColorTable.put("olive", "808000");
		ColorTable.put("white", "ffffff");
		ColorTable.put("yellow", "ffff00");
		ColorTable.put("maroon", "800000");
		ColorTable.put("navy", "000080");
		ColorTable.put("red", "ff0000");
		ColorTable.put("blue", "0000ff");
		ColorTable.put("purple", "800080");
		ColorTable.put("teal", "008080");
		ColorTable.put("fuchsia", "ff00ff");
		ColorTable.put("aqua", "00ffff");
		
		//add the additional colors
		AdditionalColorTable.put("aliceblue", "f0f8ff");
		// "cyan", "magenta" and "maroon" here repeat the hex values of "aqua", "fuchsia" and
		// "maroon" in ColorTable, so getKeyword never returns these three names, because
		// ColorTable is checked first.
		AdditionalColorTable.put("antiquewhite", "faebd7");
		AdditionalColorTable.put("aquamarine", "7fffd4");
		AdditionalColorTable.put("azure", "f0ffff");
		AdditionalColorTable.put("beige", "f5f5dc");
		AdditionalColorTable.put("bisque", "ffe4c4");
		AdditionalColorTable.put("blanchedalmond", "ffebcd");
		AdditionalColorTable.put("blueviolet", "8a2be2");
		AdditionalColorTable.put("brown", "a52a2a");
		AdditionalColorTable.put("burlywood", "deb887");
		AdditionalColorTable.put("cadetblue", "5f9ea0");
		AdditionalColorTable.put("chartreuse", "7fff00");
		AdditionalColorTable.put("chocolate", "d2691e");
		AdditionalColorTable.put("coral", "ff7f50");
		AdditionalColorTable.put("cornflowerblue", "6495ed");
		AdditionalColorTable.put("cornsilk", "fff8dc");
		AdditionalColorTable.put("crimson", "dc143c");
		AdditionalColorTable.put("cyan", "00ffff");
		AdditionalColorTable.put("darkblue", "00008b");
		AdditionalColorTable.put("darkcyan", "008b8b");
		AdditionalColorTable.put("darkgoldenrod", "b8860b");
		AdditionalColorTable.put("darkgray", "a9a9a9");
		AdditionalColorTable.put("darkgreen", "006400");
		AdditionalColorTable.put("darkkhaki", "bdb76b");
		AdditionalColorTable.put("darkmagenta", "8b008b");
		AdditionalColorTable.put("darkolivegreen", "556b2f");
		AdditionalColorTable.put("darkorange", "ff8c00");
		AdditionalColorTable.put("darkorchid", "9932cc");
		AdditionalColorTable.put("darkred", "8b0000");
		AdditionalColorTable.put("darksalmon", "e9967a");
		AdditionalColorTable.put("darkseagreen", "8fbc8f");
		AdditionalColorTable.put("darkslateblue", "483d8b");
		AdditionalColorTable.put("darkslategray", "2f4f4f");
		AdditionalColorTable.put("darkturquoise", "00ced1");
		AdditionalColorTable.put("darkviolet", "9400d3");
		AdditionalColorTable.put("deeppink", "ff1493");
		AdditionalColorTable.put("deepskyblue", "00bfff");
		AdditionalColorTable.put("dimgray", "696969");
		AdditionalColorTable.put("dodgerblue", "1e90ff");
		AdditionalColorTable.put("firebrick", "b22222");
		AdditionalColorTable.put("floralwhite", "fffaf0");
		AdditionalColorTable.put("forestgreen", "228b22");
		AdditionalColorTable.put("gainsboro", "dcdcdc");
		AdditionalColorTable.put("ghostwhite", "f8f8ff");
		AdditionalColorTable.put("gold", "ffd700");
		AdditionalColorTable.put("goldenrod", "daa520");
		AdditionalColorTable.put("greenyellow", "adff2f");
		AdditionalColorTable.put("honeydew", "f0fff0");
		AdditionalColorTable.put("hotpink", "ff69b4");
		AdditionalColorTable.put("indianred", "cd5c5c");
		AdditionalColorTable.put("indigo", "4b0082");
		AdditionalColorTable.put("ivory", "fffff0");
		AdditionalColorTable.put("khaki", "f0e68c");
		AdditionalColorTable.put("lavender", "e6e6fa");
		AdditionalColorTable.put("lavenderblush", "fff0f5");
		AdditionalColorTable.put("lawngreen", "7cfc00");
		AdditionalColorTable.put("lemonchiffon", "fffacd");
		AdditionalColorTable.put("lightblue", "add8e6");
		AdditionalColorTable.put("lightcoral", "f08080");
		AdditionalColorTable.put("lightcyan", "e0ffff");
		AdditionalColorTable.put("lightgoldenrodyellow", "fafad2");
		AdditionalColorTable.put("lightgreen", "90ee90");
		AdditionalColorTable.put("lightgrey", "d3d3d3");
		AdditionalColorTable.put("lightpink", "ffb6c1");
		AdditionalColorTable.put("lightsalmon", "ffa07a");
		AdditionalColorTable.put("lightseagreen", "20b2aa");
		AdditionalColorTable.put("lightskyblue", "87cefa");
		AdditionalColorTable.put("lightslategray", "778899");
		AdditionalColorTable.put("lightsteelblue", "b0c4de");
		AdditionalColorTable.put("lightyellow", "ffffe0");
		AdditionalColorTable.put("limegreen", "32cd32");
		AdditionalColorTable.put("linen", "faf0e6");
		AdditionalColorTable.put("magenta", "ff00ff");
		AdditionalColorTable.put("maroon", "800000");
		AdditionalColorTable.put("mediumaquamarine", "66cdaa");
		AdditionalColorTable.put("mediumblue", "0000cd");
		AdditionalColorTable.put("mediumorchid", "ba55d3");
		AdditionalColorTable.put("mediumpurple", "9370db");
		AdditionalColorTable.put("mediumseagreen", "3cb371");
		AdditionalColorTable.put("mediumslateblue", "7b68ee");
		AdditionalColorTable.put("mediumspringgreen", "00fa9a");
		AdditionalColorTable.put("mediumturquoise", "48d1cc");
		AdditionalColorTable.put("mediumvioletred", "c71585");
		AdditionalColorTable.put("midnightblue", "191970");
		AdditionalColorTable.put("mintcream", "f5fffa");
		AdditionalColorTable.put("mistyrose", "ffe4e1");
		AdditionalColorTable.put("moccasin", "ffe4b5");
		AdditionalColorTable.put("navajowhite", "ffdead");
		AdditionalColorTable.put("oldlace", "fdf5e6");
		AdditionalColorTable.put("olivedrab", "6b8e23");
		AdditionalColorTable.put("orange", "ffa500");
		AdditionalColorTable.put("orangered", "ff4500");
		AdditionalColorTable.put("orchid", "da70d6");
		AdditionalColorTable.put("palegoldenrod", "eee8aa");
		AdditionalColorTable.put("palegreen", "98fb98");
		AdditionalColorTable.put("paleturquoise", "afeeee");
		AdditionalColorTable.put("palevioletred", "db7093");
		AdditionalColorTable.put("papayawhip", "ffefd5");
		AdditionalColorTable.put("peachpuff", "ffdab9");
		AdditionalColorTable.put("peru", "cd853f");
		AdditionalColorTable.put("pink", "ffc0cb");
		AdditionalColorTable.put("plum", "dda0dd");
		AdditionalColorTable.put("powderblue", "b0e0e6");
		AdditionalColorTable.put("rosybrown", "bc8f8f");
		AdditionalColorTable.put("royalblue", "4169e1");
		AdditionalColorTable.put("saddlebrown", "8b4513");
		AdditionalColorTable.put("salmon", "fa8072");
		AdditionalColorTable.put("sandybrown", "f4a460");
		AdditionalColorTable.put("seagreen", "2e8b57");
		AdditionalColorTable.put("seashell", "fff5ee");
		AdditionalColorTable.put("sienna", "a0522d");
		AdditionalColorTable.put("skyblue", "87ceeb");
		AdditionalColorTable.put("slateblue", "6a5acd");
		AdditionalColorTable.put("slategray", "708090");
		AdditionalColorTable.put("snow", "fffafa");
		AdditionalColorTable.put("springgreen", "00ff7f");
		AdditionalColorTable.put("steelblue", "4682b4");
		AdditionalColorTable.put("tan", "d2b48c");
		AdditionalColorTable.put("thistle", "d8bfd8");
		AdditionalColorTable.put("tomato", "ff6347");
		AdditionalColorTable.put("turquoise", "40e0d0");
		AdditionalColorTable.put("violet", "ee82ee");
		AdditionalColorTable.put("wheat", "f5deb3");
		AdditionalColorTable.put("whitesmoke", "f5f5f5");
		AdditionalColorTable.put("yellowgreen", "9acd32");
		
	}
	
	/**
	 * Returns the Color for a "#rrggbb" string, a "#rgb" string or a case-insensitive keyword, or
	 * null when the text matches none of these; callers must handle the null.
	 */
	public static Color resolveColor(String v) {
		// A null argument returns null at once, with no message printed.
		if(v==null) {
			return null;	
		}		
		Color c_res = null;
		
		try{
			// Trimming comes before the length checks, so " #fff " counts as a four-character
			// "#rgb" form.
			v = v.trim();
			// Seven characters with a leading '#' is read as six hex digits, e.g. "#ff8000"
			// becomes 0xff8000, that is red 255, green 128, blue 0.
			if(v.length() == 7 && v.startsWith("#")) {
				c_res = new Color(Integer.parseInt(v.substring(1), 16));
			} else if (v.length() == 4 && v.startsWith("#")) {
				//expand #rgb to rrggbb
				String res = "";
				// Each of the three digits is written twice, e.g. "#f80" gives "ff8800".
				for(int i=1; i<4; i++) {
					res += v.charAt(i);
					res += v.charAt(i);
				}
				c_res = new Color(Integer.parseInt(res, 16));
			} else if(ColorTable.containsKey(v.toLowerCase())) {
				// Keywords are lowercased before lookup, so "Navy" finds "navy"; this works only
				// because every key in both tables is stored in lowercase.
				c_res = new Color(Integer.parseInt(ColorTable.get(v.toLowerCase()), 16));
			} else if(AdditionalColorTable.containsKey(v.toLowerCase())) {
				// Checked only when the basic table has no match; a name in both tables resolves
				// to the same value from either one.
				c_res = new Color(Integer.parseInt(AdditionalColorTable.get(v.toLowerCase()), 16));
			} else {
				// Text that is neither a '#' form nor a known keyword, such as "#ff80" or
				// "navyblue", leaves c_res null.
				System.out.println(Messages.getString("Color Format Error: unknown keyword >{0}<", v));
			}
		} catch (Exception e) {
			// A '#' form with non-hex characters, e.g. "#zzz", makes Integer.parseInt throw
			// NumberFormatException, which lands here, and null is returned.
			System.out.println(Messages.getString("Color Format Error: use color=#rrggbb or color=keyword"));
		}	
		// c_res stays null on every failure path.
		return c_res;
	}
	
	public static final Hashtable<String, Color> attribTable = new Hashtable<>(16);
	
	/**
	 * Returns a keyword whose table value equals the color's RGB, or "#rrggbb" when there is none;
	 * alpha is ignored, and a null color throws NullPointerException.
	 */
	public static String getKeyword(Color theColor) {
		
		// Each channel is padded to two digits so the string always has six, e.g. red 0, green
		// 128, blue 0 gives "0" to "00", then "80", then "00", so "008000", which is "green".
		String hex_val = Integer.toHexString(theColor.getRed());
		if (hex_val.length() == 1)
			hex_val = "0"+hex_val;
		String hex_val_part = Integer.toHexString(theColor.getGreen());
		if (hex_val_part.length() == 1)
			hex_val_part = "0"+hex_val_part;
		// Integer.toHexString gives lowercase digits, which matches the lowercase values stored in
		// both tables.
		hex_val += hex_val_part;
		hex_val_part = Integer.toHexString(theColor.getBlue());
		if (hex_val_part.length() == 1)
			hex_val_part = "0"+hex_val_part;
		hex_val += hex_val_part;
		
		// Hashtable.contains tests values, not keys, so this asks whether any keyword maps to this
		// hex string.
		if (ColorTable.contains(hex_val)) {
			// A linear scan over the keys finds the matching keyword; if two keys in one table
			// held the same value, the one returned would depend on Hashtable's key order.
			Enumeration e = ColorTable.keys();
			while(e.hasMoreElements()) {
				String current = (String)e.nextElement();
				if(ColorTable.get(current).equals(hex_val)) {
					return current;
				}
			}
		} else if (AdditionalColorTable.contains(hex_val)) {
			// Reached only when the basic table holds no such value, which gives basic names
			// priority for shared colors such as 00ffff, returned as "aqua" and never "cyan".
			Enumeration e = AdditionalColorTable.keys();
			while(e.hasMoreElements()) {
				String current = (String)e.nextElement();
				if(AdditionalColorTable.get(current).equals(hex_val)) {
					return current;
				}
			}
		} else {
			// The "#rrggbb" result can be passed to resolveColor to get back the same RGB value.
			return "#"+hex_val;
		}
		// Reached only if contains reported a value but the key scan found no key mapping to it.
		return null;
	}
}
