/*
 * Keeps a shared, insertion-ordered registry from style labels to three-part font specifications
 * (family, weight, style), and mirrors each registration into BoxUtilities. It also converts
 * between display labels and MathML mathvariant attribute values. resolveNamedStyles rewrites
 * markup so that a class attribute naming a registered label becomes explicit fontfamily,
 * fontweight and fontstyle attributes. The style of a selection is found by walking each box's
 * ancestors for explicit attributes. The registry is saved to and rebuilt from a small tag-based
 * file in the preference directory, with convertAUTOEmpty translating between empty parts in
 * memory and AUTOMATIC in the file.
 */
package welmefen.fonts;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MO;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;

/**
  *	Methods for mapping between display attributes and style labels. 
  *	Tracks style labels and their associated font specifications. 
  */
public class StylesManager implements AttributeConstants {

  /**
    * Display labels for the mathvariant attribute values. 
    */
   static private String MATHVARIANT_STYLES[] = { INHERITED, 
      "normal", "bold", "italic", "bold italic",
      "fraktur", "script", "double struck", "sans serif", "sans serif bold", "sans serif italic", "sans serif bold italic", "monospace" };

   /**
     *	Maps style labels to their associated font specifications: family, weight, and style. 
     */
   static final LinkedHashMap LabelsTable = new LinkedHashMap();

   /**
     * Registers a style label with a specific font spec, also passing it
     * on to BoxUtilities.
     */
   public synchronized static void registerFontLabel(String label, String family, String weight, String style) {
      String[] fontspec = new String[3];
      fontspec[0] = family;
      fontspec[1] = weight;
      fontspec[2] = style;
      // Keys are trimmed on store, so labels differing only in surrounding spaces share one entry.
      // A repeated label replaces its spec but keeps its original place in iteration order.
      LabelsTable.put(label.trim(), fontspec);
      BoxUtilities.setFontSpecByStyleLabel(label.trim(), fontspec);
   }

   /**
	* Convert name of style label to the fontspec.
	*/
   public synchronized static String[] getFontFromLabel(String label) {
      // Returns null for an unregistered label; otherwise it returns the stored array itself.
      return (String[]) LabelsTable.get(label.trim());
   }

   /**
     *	Obtain a list of style labels. 
     */
   public synchronized static Iterator getFontLabels() {
      // Iteration follows registration order, which is also the order writeStyles saves labels in.
      return LabelsTable.keySet().iterator();
   }

   /**
    * Determine if the given style label exists.
    */
   public synchronized static boolean hasFontLabel(String label) {
      return LabelsTable.containsKey(label.trim());
   }

   /**
    * Determine if the given name is a style label.
    */
   public synchronized static boolean isFontLabel(String label) {
      // Unlike hasFontLabel, the name is not trimmed, so a name with surrounding spaces is not
      // found.
      return LabelsTable.containsKey(label);
   }
  
   /**
     *	Is the label a math attribute label. 
     */
   public synchronized static boolean isMathVariantLabel(String label) {
      for (int i = 0; i <  MATHVARIANT_STYLES.length; i++) 
	if (MATHVARIANT_STYLES[i].equals(label))
	   return true;
      return false;
   }
  
   /**
     *	Determine if the given attribute value maps to a style label. 
     */
   public static boolean isMathVariant(String attr) {
      // convertAttrToLabel returns any unmatched non-null value unchanged and never null for a
      // non-null argument, so this is true for every non-empty string.
      if (attr == null || attr.equals(""))
	return false;
      if (convertAttrToLabel(attr) != null)
	return true;
      return false;
   }

   /**
     * Returns the mathvariant style labels. 
     */
   public static String[] getMathVariants() { 
	return MATHVARIANT_STYLES; 
   }

   /**
     *	Remove the font style for the style label. 
     */
   public synchronized static void removeFontStyle(String label) {
      LabelsTable.remove(label.trim());
   }

   /**
     *	Map from a display label to the MathML attribute value for a fontstyle attribute. 
     */
   public static String convertLabelToAttr(String label) {
	// Spaced display labels become hyphenated attribute values, with "sans serif bold" mapping to
	// "bold-sans-serif". Any label not listed gives null.
	if (label.equals(INHERITED) || label.equals("normal") || 
	    label.equals("bold") || label.equals("italic") || 
	    label.equals("fraktur") || label.equals("script") ||
            label.equals("monospace"))
	    return label;
	if (label.equals("bold italic"))
	    return "bold-italic";
	if (label.equals("double struck"))
	    return "double-struck";
	if (label.equals("sans serif"))
	    return "sans-serif";
	if (label.equals("sans serif bold"))
	    return "bold-sans-serif";
	if (label.equals("sans serif italic"))
	    return "sans-serif-italic";
	if (label.equals("sans serif bold italic"))
	    return "sans-serif-bold-italic";

	return null;					
    }

   /**
     *	Map from a MathML attribute value, for a fontstyle attribute value, to its associated style label. 
     */
   public static String convertAttrToLabel(String attr) {
	// Both "sans-serif-bold" and "bold-sans-serif" map to "sans serif bold". A value that matches
	// nothing, registered label or not, comes back unchanged.
	if (attr == null || attr =="")
	    return INHERITED;
	else if (attr.equals("bold-italic"))
	    return "bold italic";
	else if (attr.equals("double-struck"))
	    return "double struck";
	else if (attr.equals("sans-serif"))
	    return "sans serif";
	else if (attr.equals("sans-serif-bold") ||
		 attr.equals ("bold-sans-serif"))
	    return "sans serif bold";
	else if (attr.equals("sans-serif-italic"))
	    return "sans serif italic";
	else if (attr.equals("sans-serif-bold-italic"))
	    return "sans serif bold italic";
	else if (attr.equals(INHERITED) || 
		 attr.equals("normal") || 
		 attr.equals("bold") || 
		 attr.equals("italic") || 
		 attr.equals("fraktur") ||
		 attr.equals("script") ||
                 attr.equals("monospace"))
	    return attr;
	if (isFontLabel(attr))
	    return attr;
	else
	    return attr;
    }

   /**
     *	Determine the inherited font style for the selection in the equation. Returns inherited if non-homogeneous. Returns fontlabel if homogeneous (this will require a call to convertAttrToLabel). 
     */
   public static String getStyleForSelected(Equation doc) {
      // The style is judged from the parent of the leftmost selected box; with no parent, the
      // result is null.
      Box referencedBox = doc.leftmostSelection.getParent(); 
      String fontspec = null;
      if (referencedBox == null) 
         return fontspec;
      // if token kind or mo type
      if ((referencedBox.kind == Box.KIND_MSTYLE) ||
          (referencedBox.type == 2))
      {
         // Inside an mstyle box, or a parent whose type is 2, the parent's inherited style answers
         // for the whole selection.
         fontspec = findInheritedStyle(referencedBox); 
         return fontspec;
      }

      // else if composite traverse children to determine if homogeneous formatting
      fontspec = findInheritedStyle(doc.leftmostSelection);
   
      // Siblings up to the rightmost selected box ID are compared with the leftmost box's style,
      // and the first mismatch returns INHERITED. MO boxes are exempt from the comparison when
      // that style counts as a mathvariant.
      for (int i = doc.leftmostSelection.getBoxID()+1; i <= doc.rightmostSelection.getBoxID(); i++) {
         Box test = doc.leftmostSelection.getParent().getChild(i);
         if (! (isMathVariant(fontspec) && (test instanceof MO)))
           if (! (findInheritedStyle(test).equals(fontspec)))
             return INHERITED;
      }
      return fontspec;
   }

   /**
    * Walks from the box up through its ancestors. At each level attribute 83 wins outright, while
    * attribute 64 counts only if it names a registered style label. A nearer box wins over its
    * ancestors, and INHERITED is returned when nothing is found.
    */
   public static String findInheritedStyle(Box box) {
      String fontspec = null;
      Box referencedBox = box;

      while (referencedBox != null)
      {
         fontspec = referencedBox.getExplicitAttribute((short) 83);
         if (fontspec != null)
           return fontspec;
         fontspec = referencedBox.getExplicitAttribute((short) 64);
         if ((fontspec != null) && 
             isFontLabel(fontspec))
           return fontspec;
         referencedBox = referencedBox.getParent();
      }
      return INHERITED;
   }

   /*
    * Resolve any class name styles into explicit fontfamily, fontweight or fontstyle attribute values.
    */
   public static String resolveNamedStyles(String markup) {
      // Example: with "Bold" registered as family "", weight "bold", style "", the input <math><mi
      // class="Bold">x</mi></math> becomes <math><mi fontweight="bold">x</mi></math>. The class
      // attribute is removed, the empty family and style add nothing, and the text after the tag
      // is scanned next.
      String out = "", newattr = "", before = "", after = "";
      String newstyle = "", newweight = "", newfamily = "";
      String newclass = "", newfammsg = "", newweightmsg = "", newstylemsg = "";
      int ix = 0, newix = 0, closeix = 0, tmpix = 0, start = 0;

      after = markup;
      
      // The search always starts at index 0 of the shrinking markup, and a match at index 0 itself
      // is not taken. out collects the rewritten prefix, and after holds the text not yet scanned.
      while ((ix = markup.indexOf("class", start)) > 0) {
         newattr = "";
         before = "";
         newfamily = "";
         newweight = "";
         newstyle = "";
         newclass = "";

         // attrs is the whole tag around the word class, from its '<' through its '>'.
         int bktix = markup.lastIndexOf('<', ix);
         int bktix2 = markup.indexOf('>', ix);
         String attrs = markup.substring(bktix, bktix2+1);
         int eqix = 0;
         char c = '0';
         for (eqix = ix + 5; (c = markup.charAt(eqix)) == ' '; eqix++)
           ;
         // If there is no '=', the text up to that point is copied into out and the loop
         // continues on the markup from that point.
         if (c != '=') {
           out += markup.substring(0, eqix);
           markup = markup.substring(eqix);
           after = markup;
           continue;
         }
         int closepos = 0;
         int nextix = eqix + 1;
         for ( ; (c = markup.charAt(nextix)) == ' '; nextix++)
            ;		// skip spaces between "=" and first "'" or "\"" 
         // Only quoted values are rewritten. If the matching quote is missing or lies past the
         // tag's '>', scanning resumes just after the opening quote; an unquoted value resumes
         // scanning at the value.
         if (c == '\'') {
            closepos = markup.indexOf("'", nextix+1);
            if ((closepos < 0) ||	// hit last tag w/out another quotemark
                 (closepos > bktix2)) {	// didn't find matching quotemark
              markup = markup.substring(nextix+1);
              continue;
            }
         }
         else if (c == '\"') {
            closepos = markup.indexOf('\"', nextix+1);
            if ((closepos < 0) ||	// hit last tag w/out another quotemark
                 (closepos > bktix2)) {	// didn't find matching quotemark
               markup = markup.substring(nextix+1);
               continue;
            }
         }
         else {
           markup = markup.substring(nextix);
           continue;
         }

         // tmpattr is the class value between the quotes.
         String tmpattr = markup.substring(nextix+1,closepos);

         // before is the text ahead of this tag and after is the text following it; the rewritten
         // tag is built on out + before.
         before = markup.substring(start,bktix);
         after = markup.substring(bktix2+1,markup.length());
         newattr = out+before;

         // Only a class naming a registered label is replaced; any other class attribute stays in
         // the tag.
         if (classIsNamedStyle(tmpattr)) {
            String fonts[] = getFontSpec(tmpattr);
            newfamily = fonts[0];
            newweight = fonts[1];
            newstyle = fonts[2];
            // cut the class stuff from the markup
            String rtn[] = extractAttribute(attrs, "class");
            attrs = rtn[0];
         }

         // Explicit font attributes are pulled out of the tag with their values kept, so they can
         // be re-appended in a fixed order after the remaining attributes.
         String rtn[] = extractAttribute(attrs, "fontfamily");
         String fam = "";
         if (rtn[0] != "") {
            fam = rtn[1];		
            newfammsg = " fontfamily=\""+fam+"\"";
            attrs = rtn[0];
         }

         rtn = extractAttribute(attrs, "fontweight");
         String wt = "";
         if (rtn[0] != "") {
            wt = rtn[1];
            newweightmsg = " fontweight=\""+wt+"\"";
            attrs = rtn[0];
         }

         rtn = extractAttribute(attrs, "fontstyle");
         String sty = "";
         if (rtn[0] != "") {
            sty = rtn[1];
            newstylemsg = " fontstyle=\""+sty+"\"";
            attrs = rtn[0];
         }


         // the remaining tag without its closing ">"
         newattr += attrs.substring(0,attrs.length()-1);
         
         // named style values take precedence over the explicit
         // attribute values taken out of the tag

         if (classIsNamedStyle(tmpattr)) {
            // A registered part that is empty falls back to the explicit value taken from the tag,
            // if the tag had one.
            if (newfamily != "")
              newattr += " fontfamily="+"\""+newfamily+"\"";
            else if (fam != "")
              newattr += newfammsg;
            if (newweight != "")
              newattr += " fontweight="+"\""+newweight+"\"";
            else if (wt != "")
              newattr += newweightmsg;
            if (newstyle != "")
              newattr += " fontstyle="+"\""+newstyle+"\"";
            else if (sty != "")
              newattr += newstylemsg;
         }
         else {
            if (fam != "")
              newattr += newfammsg;
            if (wt != "")
              newattr += newweightmsg;
            if (sty != "")
              newattr += newstylemsg;
         }
         // now the terminator ">""
         newattr += ">";
         // The rewritten prefix becomes out, and scanning continues on the text after the tag.
         out = newattr;
         markup = after;
      }
      // Whatever follows the last rewritten tag is appended unchanged.
      out += after;
      return out;
   }

   /**
    * Expects the name to be followed directly by '=' and a quote character, as in
    * fontweight="bold". Returns the tag without the attribute, then the value. When the name is
    * absent, or found only at index 0, the tag comes back whole with an empty value.
    */
   public static String[] extractAttribute(String attrs, String attrname) {
         String termchar = "";
         int testix = 0;
         int pos = -1;
         String attrval = "";
         String newattrs = "";
         String tmp = "";
         String strout[] = { "", "" };

         // the quote character following the attribute name and "="
         if ((testix = attrs.indexOf(attrname)) > 0) {
            // termchar is the quote character just past the '=', and the value ends at that
            // character's next occurrence.
            pos = testix+attrname.length();
            termchar = (String)attrs.substring(pos+1,pos+2);
         }

         // take out the attribute, then put string back together
         if (testix > 0) {
            int tmpix = attrs.indexOf(termchar, pos+2);
            attrval = attrs.substring(pos+2,tmpix);
            // Cutting at testix - 1 also drops the one character before the name, normally its
            // separating space, so <mi class="Bold"> becomes <mi>.
            tmp = attrs.substring(0,testix-1);
            newattrs = tmp;
            tmp = attrs.substring(tmpix+1,attrs.length());
            newattrs += tmp;
            strout[0] = newattrs;
            strout[1] = attrval;
         } else {
            strout[0] = attrs;
            strout[1] = "";
         }
         return strout;
   }

   /**
    * Registered keys are trimmed before comparing, but the class value is not.
    */
   public static boolean classIsNamedStyle(String tmpattr) {
      String clsname = "";
      Iterator iter = StylesManager.getFontLabels();
      while (iter.hasNext()) {
         clsname = (String)(iter.next());
         if (clsname.trim().equals(tmpattr)) 
            return true;
      }
      return false;
   }

   /**
    * Both sides are trimmed. If several keys match, the last in registration order wins; with no
    * match, three empty strings come back.
    */
   public static String[] getFontSpec(String tmpattr) {
      String clsname;
      String fonts[] = { "", "", "" };
      Iterator iter = StylesManager.getFontLabels();
      while (iter.hasNext()) {
         clsname = (String)(iter.next());
         if (clsname.trim().equals(tmpattr.trim())) 
           fonts = StylesManager.getFontFromLabel(clsname);
      }
      return fonts;
   }

   public static void readStyles() { 

      // Nothing is loaded when no preference directory is set.
      if (ApplicationInfo.getPrefDir().length() > 0)
        loadStylesFromFile(getStylesFilePath());
   }

   public static boolean writeStyles(Component owner) { 
      // Returns false when no preference directory is set or when writing throws; the exception is
      // printed.
      if (ApplicationInfo.getPrefDir().length() == 0)
        return false;

      String styleLabel = "";
      String fontspec[] = { "", "", "" };
      String endline = System.getProperty("line.separator"); 
      try {
         // The file is replaced, not appended to.
         PrintWriter out = new PrintWriter(new FileOutputStream(getStylesFilePath()));
         out.print("<styles>");
         Iterator it = StylesManager.getFontLabels();
         while (it.hasNext()) {
           styleLabel = (String)it.next();
           out.print("<style>"+endline);
           out.print("   <label>" + styleLabel.trim() + "</label>"+endline);
           out.print("   <fontspec>"+endline);
           fontspec = StylesManager.getFontFromLabel(styleLabel); 
           // Each part passes through convertAUTOEmpty, so an empty part is saved as AUTOMATIC.
           out.print("      <fontfamily>"+StylesManager.convertAUTOEmpty(fontspec[0])+"</fontfamily>"+endline); 
           out.print("      <fontweight>"+StylesManager.convertAUTOEmpty(fontspec[1])+"</fontweight>"+endline); 
           out.print("      <fontstyle>"+StylesManager.convertAUTOEmpty(fontspec[2])+"</fontstyle>"+endline); 
           out.print("   </fontspec>"+endline);
           out.print("</style>"+endline);
          }
         out.print("</styles>"+endline);
         out.flush();
         out.close();
         return true;
      }
      catch (Exception e) { System.out.println(e); }
      return false;
    }

   private static void loadStylesFromFile(String filename) {
      BufferedReader in = null; 
      String text = "";
      String line = "";
      try {
        in = new BufferedReader(new FileReader(filename));
        try {
          do { 
            line = in.readLine(); 
            if (line != null)
              text += line; 
          } while (line != null); 
        } finally {
          in.close(); 
        }
      }catch (FileNotFoundException e) { System.out.println(e); }
       catch (Exception e) { System.out.println(e); }

      String token = ""; 
      String stylelabel = "";
      String family = AUTOMATIC;
      String weight = AUTOMATIC;
      String style = AUTOMATIC;
      
      // Splitting on both angle brackets yields tag names and the text between tags. Whitespace
      // runs between tags match none of the checks below.
      StringTokenizer tokens = new StringTokenizer(text,"><"); 
      while (tokens.hasMoreTokens()) {
        token = tokens.nextToken();
        // Each style element starts from an empty label and AUTOMATIC parts, so a part missing
        // from the file stays AUTOMATIC.
        if (token.equals("style")) {
          stylelabel = ""; 
          family = AUTOMATIC; 
          weight = AUTOMATIC; 
          style = AUTOMATIC; 
        }
        if (token.equals("label"))
          stylelabel = tokens.nextToken().trim(); 
        if (token.equals("fontfamily")) {
          family = tokens.nextToken(); 
          // For an empty element, the next token is its own closing tag, which also means
          // AUTOMATIC.
          if (family.equals("/fontfamily"))
            family = AUTOMATIC; 
        }
        if (token.equals("fontweight")) {
          weight = tokens.nextToken(); 
          if (weight.equals("/fontweight"))
            weight = AUTOMATIC; 
        }
        if (token.equals("fontstyle")) {
          style = tokens.nextToken(); 
          if (style.equals("/fontstyle"))
            style = AUTOMATIC; 
        }
        // The closing style tag commits the entry. convertAUTOEmpty turns AUTOMATIC back into an
        // empty part, so a part saved as empty by writeStyles loads as empty again.
        if (token.equals("/style") && (stylelabel != "")) {
          registerFontLabel(stylelabel, StylesManager.convertAUTOEmpty(family), StylesManager.convertAUTOEmpty(weight), StylesManager.convertAUTOEmpty(style)); 
        }
      } 
    }
 
    /**
     * After trimming, AUTOMATIC becomes an empty string and an empty or blank string becomes
     * AUTOMATIC. null stays null, and any other value comes back trimmed.
     */
    public static String convertAUTOEmpty(String userChoice) {
      if (userChoice == null)
        return null;
      userChoice = userChoice.trim();
      if (userChoice.equals(AUTOMATIC)) 
	return "";
      else if (userChoice.length() == 0)
	return AUTOMATIC;
      else
	return userChoice;
   }

    public static String getStylesFilePath() { 
      // The two parts are joined as they are, with no separator added.
      return ApplicationInfo.getPrefDir() + ApplicationInfo.getStylesFileName();
   }

}
