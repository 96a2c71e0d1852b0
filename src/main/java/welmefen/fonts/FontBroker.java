/*
 * Keeps a static, class-wide registry that turns characters and fonts into the metrics the layout
 * code draws with. register builds a string key for an ExtendedChar, then computes and caches
 * metrics for that key once, and finally stores per-character CharInfo on the char. For system
 * fonts the metrics come from Java glyph measurements. For symbol fonts they come from a SymFont
 * subclass loaded by reflection. Static tables also map font-block numbers and single chars to
 * family names and swap the two phi code points per font face. Call initialize before registering
 * chars, because the gif flag is only read during register.
 */
package welmefen.fonts;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.Rectangle2D;
import java.awt.image.PixelGrabber;
import java.util.Hashtable;

import welmefen.constants.FontMapper;
import welmefen.resources.Messages;
import welmefen.symfonts.SymFont;
import welmefen.util.BoxUtilities;
import welmefen.util.GraphicsUtilities;
import welmefen.util.OptionsInfo;

/**
  * Manages support for fonts.
  * 
  */
public final class FontBroker {
 
    /**
     * Java fonts keyed by the getKey string, such as "Serif-p12-s0", filled by register and lazily
     * by getFontByKey; the first Font stored for a key is kept.
     */
    private static final Hashtable<String, Font> FontTable = new Hashtable<String, Font>();
    /**
     * One SymFont instance per fully qualified class name produced by getSymFontKey, created on
     * first use by loadMetric and reused for metrics and char images.
     */
    private static final Hashtable<String, SymFont> SymFontTable = new Hashtable<String, SymFont>();
    /**
     * register casts values under "sym" keys to ExtendedFontMetrics, while getFontMetrics casts to
     * FontMetrics, so each kind of key has to be read through the matching path.
     */
    private static final Hashtable<String, Object> MetricsTable = new Hashtable<String, Object>();// FontMetrics or ExtendedFontMetrics
    public static final String FONT_MAPPING_FILE_NAME = "FontMapping.opt";
    /**
     * Keys are font-block numbers as decimal strings; getFontFamily looks up
     * String.valueOf(block), so only blocks 100 to 103 have an entry and any other block yields
     * null.
     */
    private static final Hashtable<String, String> FontMappingTable = new Hashtable<String, String>();
    /**
     * Per-character family overrides set by setDefaultFontForChar and consulted by getFontFamily
     * only when its caller asks for default fonts.
     */
    private static final Hashtable<Character, String> CharFontTable = new Hashtable<Character, String>();
    
    private static final String ALPHA_NUMERIC_FONT = "Times New Roman"; // font for alphanumerics
    private static final String SYMBOL_FONT = "Euclid Symbol";  // font for math symbols
    private static final String EXTRA_SYMBOL_FONT = "Code2000"; // font for symbols not in Euclid Symbol
    private static final String GREEK_FONT = "Euclid Symbol"; // font for Greek
    
    // per char, the char to draw instead in a given font; \ufffd means don't display
    private static final Hashtable<Character, Hashtable<String, Character>> CharReplaceTables = new Hashtable<Character, Hashtable<String, Character>>(); 

    static {
        // Default family for each of the four font blocks; setFontMappingFile and setDefaultFont
        // may overwrite these entries later.
        FontMappingTable.put("100", ALPHA_NUMERIC_FONT);
        FontMappingTable.put("101", SYMBOL_FONT);
        FontMappingTable.put("102", EXTRA_SYMBOL_FONT);
        FontMappingTable.put("103", GREEK_FONT);
        
        // The two phi forms are swapped per font, because the listed faces draw each form with the
        // glyph shape of the other.
        Character phiChar = new Character((char) 0x3D5); //\u03d5 GREEK PHI SYMBOL
        Character varphiChar = new Character((char) 0x3C6); //\u03c6 GREEK SMALL LETTER PHI
        Character replaceChar = new Character((char) 0xFFFD); //\ufffd REPLACEMENT CHARACTER for don't display char.
        
        // Table for U+03C6, keyed by Font.getFontName() face names, which is why each bold or
        // italic face needs its own entry. Faces mapped to phiChar draw U+03D5 instead, and faces
        // mapped to replaceChar mark the char as not to be displayed.
        Hashtable<String, Character> replaceTable = new Hashtable<String, Character>();
        replaceTable.put("Berling Antiqua", phiChar);
        replaceTable.put("Code2000", phiChar);
        replaceTable.put("Euclid Symbol", phiChar);
        replaceTable.put("Euclid Symbol Bold", phiChar);
        replaceTable.put("Euclid Symbol Bold Italic", phiChar);
        replaceTable.put("Euclid Symbol Italic", phiChar);
        replaceTable.put("Lucida Sans Unicode", phiChar);
        replaceTable.put("MT Symbol", phiChar);
        replaceTable.put("Palatino Linotype", phiChar);
        replaceTable.put("Palatino Linotype Italic", phiChar);
        replaceTable.put("Palatino Linotype Bold", phiChar);
        replaceTable.put("Palatino Linotype Bold Italic", phiChar);
        replaceTable.put("Symbol", phiChar);
        
        replaceTable.put("Batang", replaceChar);
        replaceTable.put("BatangChe", replaceChar); 
        replaceTable.put("Calibri", replaceChar);
        replaceTable.put("Calibri Bold", replaceChar);
        replaceTable.put("cm-roman", replaceChar); 
        replaceTable.put("Consolas", replaceChar); 
        replaceTable.put("Consolas Bold", replaceChar);
        replaceTable.put("Consolas Bold Italic", replaceChar);
        replaceTable.put("Constantia", replaceChar);
        replaceTable.put("Constantia Bold", replaceChar);
        replaceTable.put("Corbel", replaceChar);
        replaceTable.put("Corbel Bold", replaceChar);
        replaceTable.put("Dark Crystal Script", replaceChar);
        replaceTable.put("Dotum", replaceChar);
        replaceTable.put("DotumChe", replaceChar);
        replaceTable.put("Durango-Normal", replaceChar);
        replaceTable.put("Gulim", replaceChar);
        replaceTable.put("GulimChe", replaceChar);
        replaceTable.put("Gungsuh", replaceChar);
        replaceTable.put("GungsuhChe", replaceChar);
        replaceTable.put("Infty Font 5", replaceChar);
        replaceTable.put("Infty Font 6", replaceChar);
        replaceTable.put("Lucida Console", replaceChar);
        replaceTable.put("MS Gothic", replaceChar);
        replaceTable.put("MS Mincho", replaceChar);
        replaceTable.put("MS PGothic", replaceChar);
        replaceTable.put("MS PMincho", replaceChar);
        replaceTable.put("MS UI Gothic", replaceChar);
        replaceTable.put("NSimSun", replaceChar);
        replaceTable.put("SimHei", replaceChar);
        replaceTable.put("SimSun", replaceChar);
        replaceTable.put("Terminator Two", replaceChar);
        replaceTable.put("Tiger", replaceChar);

        CharReplaceTables.put(varphiChar, replaceTable);
        
        // Mirror table for U+03D5: listed faces draw U+03C6, so the swap works in both directions,
        // and the replaceChar faces suppress it.
        replaceTable = new Hashtable<String, Character>();
        replaceTable.put("Berling Antiqua", varphiChar);
        replaceTable.put("Calibri", varphiChar);
        replaceTable.put("Calibri Bold", varphiChar);
        replaceTable.put("Code2000", varphiChar);
        replaceTable.put("cm-roman", varphiChar);
        replaceTable.put("Consolas", varphiChar);
        replaceTable.put("Consolas Bold", varphiChar);
        replaceTable.put("Consolas Bold Italic", varphiChar);
        replaceTable.put("Constantia", varphiChar);
        replaceTable.put("Constantia Bold", varphiChar);
        replaceTable.put("Corbel", varphiChar);
        replaceTable.put("Corbel Bold", varphiChar);
        replaceTable.put("Euclid Symbol", varphiChar);
        replaceTable.put("Euclid Symbol Bold", varphiChar);
        replaceTable.put("Euclid Symbol Bold Italic", varphiChar);
        replaceTable.put("Euclid Symbol Italic", varphiChar);
        replaceTable.put("Lucida Console", varphiChar);
        replaceTable.put("Lucida Sans Unicode", varphiChar);
        replaceTable.put("MS Reference Sans Serif", varphiChar);
        replaceTable.put("MT Symbol", varphiChar);
        replaceTable.put("Palatino Linotype", varphiChar);
        replaceTable.put("Palatino Linotype Italic", varphiChar);
        replaceTable.put("Palatino Linotype Bold", varphiChar);
        replaceTable.put("Palatino Linotype Bold Italic", varphiChar);
        replaceTable.put("Symbol", varphiChar);
        replaceTable.put("Tiger", varphiChar);

        replaceTable.put("Batang", replaceChar);
        replaceTable.put("BatangChe", replaceChar); 
        replaceTable.put("Dotum", replaceChar);
        replaceTable.put("DotumChe", replaceChar);
        replaceTable.put("Georgia Ref", replaceChar);
        replaceTable.put("Gulim", replaceChar);
        replaceTable.put("GulimChe", replaceChar);
        replaceTable.put("Gungsuh", replaceChar);
        replaceTable.put("GungsuhChe", replaceChar);
        replaceTable.put("MS Gothic", replaceChar);
        replaceTable.put("MS Mincho", replaceChar);
        replaceTable.put("MS PGothic", replaceChar);
        replaceTable.put("MS PMincho", replaceChar);
        replaceTable.put("MS Reference Serif", replaceChar);
        replaceTable.put("MS UI Gothic", replaceChar);
        replaceTable.put("NSimSun", replaceChar);
        replaceTable.put("SimHei", replaceChar);
        replaceTable.put("SimSun", replaceChar);

        replaceTable.put("Everson Mono Unicode", replaceChar);
        replaceTable.put("TITUS Cyberbit Basic", replaceChar);
        replaceTable.put("Verdana Ref", replaceChar);

        // Java logical fonts
        replaceTable.put("dialog.plain", replaceChar);
        // Logical fonts report face names in this lower-case family.style form, so each style is
        // listed separately.
        replaceTable.put("dialog.bold", replaceChar);
        replaceTable.put("dialog.bolditalic", replaceChar);
        replaceTable.put("dialog.italic", replaceChar);

        replaceTable.put("dialoginput.plain", replaceChar);
        replaceTable.put("dialoginput.bold", replaceChar);
        replaceTable.put("dialoginput.bolditalic", replaceChar);
        replaceTable.put("dialoginput.italic", replaceChar);

        replaceTable.put("monospaced.plain", replaceChar);
        replaceTable.put("monospaced.bold", replaceChar);
        replaceTable.put("monospaced.bolditalic", replaceChar);
        replaceTable.put("monospaced.italic", replaceChar);

        replaceTable.put("sansserif.plain", replaceChar);
        replaceTable.put("sansserif.bold", replaceChar);
        replaceTable.put("sansserif.bolditalic", replaceChar);
        replaceTable.put("sansserif.italic", replaceChar);

        replaceTable.put("serif.plain", replaceChar);
        replaceTable.put("serif.bold", replaceChar);
        replaceTable.put("serif.bolditalic", replaceChar);
        replaceTable.put("serif.italic", replaceChar);

        CharReplaceTables.put(phiChar, replaceTable);
    }

    //  choices for determining font mapping strategy
    public static final int PREFER_SYMFONTS = 1;
    /**
     * register acts only on PREFER_SYMFONTS and PREFER_SYSTEM; the other two values reach no
     * switch case and leave the font block unchanged.
     */
    public static final int PREFER_SYSTEM = 2;
    public static final int PREFER_PER_CHAR_FONT = 3;
    public static final int PER_CHAR_FONT_ONLY = 4;

    // choices for determining new vs. old font system
    public static final int PREFER_INTERNAL_FONTS = 1;
    /**
     * setFontModel treats only PREFER_INTERNAL_FONTS as the old system; any other value, including
     * these, turns the new system on.
     */
    public static final int PREFER_SYSTEM_FONTS = 2;
    public static final int SYSTEM_FONTS_ONLY = 3;

    private static boolean useNewFontSystem = false;
    /**
     * Read only in register, so chars registered before initialize(true) get no char image.
     */
    private static boolean loadGifs = false;
    
    private static boolean antiAliasingEnabled = true;
    
    private static Font defaultFont = null;
    /**
     * When non-null, getFontFamily returns this family for every char, ahead of the per-char and
     * font-block mappings.
     */
    private static Font customFont = null;

    /**
      * Initializes the font broker.
      *
      * @param loadGifs true if symbol font gifs should be loaded and used to
      *    paint extended characters.
      *
      **/

    public static synchronized void initialize(boolean loadGifs) {
        // Affects only chars registered after this call; images already set on chars stay as they
        // are.
        FontBroker.loadGifs = loadGifs;
    }

    /**
      * Register an extended character with the font system so its fontBlock can
      * be set, and corresponding font properties can be stored.
      *
      **/

    public static synchronized void register(ExtendedChar ec) {
        // default to symfont mapping
        register(ec, PREFER_SYMFONTS);
    }

    /**
     * Works in three steps: adjust the font block by strategy, make sure metrics exist for the
     * char's key, then attach CharInfo and, for symbol fonts, the glyph image. The key is built
     * after the font block changes because symbol-font keys contain the block number.
     */
    public static synchronized void register(ExtendedChar ec, int strategy) {
        // a font block of -1, or a char in the range 0xe800-0xfaff, keeps its font block
        if (ec.getFontBlock() != -1 && (ec.getChar() < 0xe800 || ec.getChar() > 0xfaff)) {
            switch (strategy) {
                case PREFER_SYMFONTS:
                    ec.setFontBlock(FontMapper.getFontBlock(ec.getChar()));
                    break;
                case PREFER_SYSTEM:
                    // classify as system font (0) if displayable, else leave the font block as is
                    if (isCharDisplayable(ec.getFont(), ec.getChar())) {
                        ec.setFontBlock(0); // system for that font now
                    }
                    break;
            }
        }
        String key = getKey(ec);
        // Metrics are computed once per key, so every later char with the same font, size and
        // style, or the same block and size, reuses the cached object.
        if (!MetricsTable.containsKey(key)) {
            if (ec.isSystemFont()) {
                // register font and font metrics if necessary
                Font font = ec.getFont();
                if (FontTable.get(key) == null) {
                    FontTable.put(key, font);
                }

                // The default toolkit supplies metrics without needing a component or graphics
                // context.
                FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
                MetricsTable.put(key, fm);
            } else {
                // loadMetric adds an entry only if the SymFont class could be created, which the
                // next check relies on.
                loadMetric(key);
            }
        }

        // abort if there is a font related error
        if (!MetricsTable.containsKey(key)) {
            // On failure the char keeps whatever CharInfo it already had.
            return;
        }

        // do char info property setting
        if (ec.isSystemFont()) {
            setFontInfo(ec);
            
        } else {
            // The symbol font's metrics are shared across sizes by key, so the point size is
            // written onto the returned info from the char's own font.
            CharInfo info = ((ExtendedFontMetrics) MetricsTable.get(key)).getInfo(ec);
            info.p = ec.getFont().getSize();
            ec.setCharInfo(info);

            // Now load the mask
            if (ec.getFontBlock() != -1) {
                if (loadGifs) {
                    // The SymFont looked up here was cached by loadMetric when metrics for this
                    // key were first loaded.
                    ec.setCharImage((SymFontTable.get(getSymFontKey(key))).getCharImage(ec));
                }
            }
        }
    }

    // set font metrics for extended characters

    private static void setFontInfo(ExtendedChar ec) {
        // Measures one glyph with an antialiased, fractional-metrics render context and turns the
        // float bounds into integer CharInfo. When the font has a replacement for the char, the
        // replacement glyph is measured instead, so a swapped phi is measured as it is drawn.
        CharInfo info = new CharInfo();

        char c = ec.getChar();

        FontRenderContext frc = new FontRenderContext(null, true, true);
        Font font = ec.getFont();

        char[] labs = {ec.getChar()};
        Character spChar = getReplaceChar(labs[0], font.getFontName());
        if (spChar != null) {
            labs[0] = spChar.charValue();
        }
        GlyphVector gv = font.createGlyphVector(frc, labs);
        GlyphMetrics gm = gv.getGlyphMetrics(0);

        Rectangle2D r = gm.getBounds2D();
        float fw = (float) r.getWidth();
        float fh = (float) r.getHeight();
        float ff = (float) r.getY();
        float adv = gm.getAdvance();
        float lsb = gm.getLSB();
        float rsb = gm.getRSB();

        int intw = roundUp(fw);
        int inth = roundUp(fh);
        int intf = roundUp(ff);
        // Advance and bearings round to nearest, while the box edges use roundUp so the integer
        // box never shrinks the float box.
        int intAdv = Math.round(adv);
        int intLsb = Math.round(lsb);
        int intRsb = Math.round(rsb);

        // Bounds Y is the top relative to the baseline and is negative above it. For example, Y =
        // -7.2 and height 9.5 give intf = -8 and inth = 10, so ascent is 8 and descent is 2.
        info.ascent = -intf;
        info.descent = inth - info.ascent; // yes, e.g. "." has descent
        // A glyph lying wholly above the baseline yields a negative descent from the subtraction,
        // and for '=' it is clamped to zero.
        if (c == '=' && info.descent < 0) info.descent = 0; // hack

        info.w = intw;
        info.aw = intAdv;
        info.origAW = intAdv;
        info.lsb = -intLsb; // note call reverses sides; -lsb means right of origin
        info.rsb = intRsb;

        // damp a large negative left side bearing
        if (info.lsb < -(ec.getSize() * 0.033)) {
            // Example: at size 30 the threshold is -0.99, and an lsb of -5 becomes (int)(-3.75) =
            // -3, since the cast truncates toward zero.
            info.lsb = (int) (info.lsb * 0.75);
        }

        // fudge factors for the width of some chars
        if (c == 'D') {
            info.w++;
        } else if (c == 'Q') {
            info.w += 2;
        }

        if (BoxUtilities.isCombining(c)) {
            // A combining char gets its advance from the raw left bearing instead of the glyph
            // advance, while origAW still keeps the measured advance.
            info.aw = intLsb;
        }

        info.p = ec.getFont().getSize();
        ec.setCharInfo(info);
    }

    /**
     * Rounds away from zero, so -7.2 gives -8 and 7.2 gives 8; this keeps both box edges outside
     * the measured bounds.
     */
    private static int roundUp(float val) {
        if (val < 0) {
            return (int) Math.floor(val);
        }

        return (int) Math.ceil(val);
    }

    /**
     * Example: key "sym3-p12" loads class welmefen.symfonts.sym3 and asks it for metrics at the
     * size after the first 'p', which is 12. If instantiation fails, a message is printed and no
     * metrics entry is made, which register treats as an error.
     */
    private static void loadMetric(String key) {
        String symFontKey = getSymFontKey(key);

        SymFont font = SymFontTable.get(symFontKey);
        if (font == null) {
            try {
                // Needs a public no-argument constructor on the SymFont subclass.
                font = (SymFont) (Class.forName(symFontKey)).newInstance();
                SymFontTable.put(symFontKey, font);
            } catch (Exception e) {
                System.out.println("Couldn't instantiate symfont for " + key);
            }
        }

        if (font != null) {
            ExtendedFontMetrics fm = font.getFontMetric(Integer.parseInt(
                    key.substring(key.indexOf("p") + 1)));
            MetricsTable.put(key, fm);
        }
    }

    // register helper method

    static String getKey(ExtendedChar ec) {
        Font font = ec.getFont();
        String key;

        if (ec.isSystemFont()) {
            // System keys combine name, point size and style integer, for example "Serif-p14-s2"
            // for 14pt italic.
            key = font.getName() + "-p" + font.getSize() + "-s" + font.getStyle();
        } else {
            // Symbol keys use only block and size; block -1 gives "sym-1-p12", whose leading "-"
            // getSymFontKey handles specially.
            key = "sym" + ec.getFontBlock() + "-p" + font.getSize();
        }

        return key;
    }

    // symbol font helper method

    private static String getSymFontKey(String key) {
        // The class name is the key up to its first '-'.
        String symFontKey = "welmefen.symfonts." + key.substring(0, key.indexOf("-"));
        if (symFontKey.equals("welmefen.symfonts.sym")) {
            // For block -1 the prefix is just "sym", so that case is sent to the symm1 class.
            symFontKey = "welmefen.symfonts.symm1";
        }

        return symFontKey;
    }

    /**
      * Gets a Java Font from its name (key).
      *
      * @param key the key returned by getKey()
      **/

    public static synchronized Font getFontByKey(String key) {
        // Parses a system key from getKey and caches a new Font on a miss. Example: "Serif-p14-s2"
        // gives family "Serif", size 14 and style 2, which is Font.ITALIC. A bad number prints a
        // message and leaves size and style at 0.
        Font f = FontTable.get(key);

        if (f == null) {
            int sPos = key.indexOf("-p");
            int fPos = key.indexOf("-s");
            String fontFamily = key.substring(0, sPos);
            int fontSize = 0;
            int fontStyle = 0;

            try {
                fontSize = Integer.parseInt(key.substring(sPos + 2, fPos));
                fontStyle = Integer.parseInt(key.substring(fPos + 2));
            } catch (NumberFormatException e) {
                System.out.println(Messages.getString("invalid number format in font key"));
            }

            f = new Font(fontFamily, fontStyle, fontSize);

            FontTable.put(key, f);
        }

        return f;
    }

    /**
      * Get a Java font family name.
      *
      * @param ch the char to find a font family for
      * @param useDefaultFont true if a default font set for the char should be used
      * @return a font family
      * @see FontMapper for a constant definition of font blocks
      **/
    public static String getFontFamily(char ch, boolean useDefaultFont) {
        // Lookup order is the custom font first, then the per-char override when requested, then
        // the family mapped to the char's font block.
        if (customFont != null) {
            return customFont.getFamily();
        }
        
        if (useDefaultFont) {
            String defaultFontName = getDefaultFontForChar(ch);
            if (defaultFontName != null) {
                return defaultFontName;
            }
        }
        
        int fontBlock = FontMapper.getFontBlock(ch, true);
        return FontMappingTable.get(String.valueOf(fontBlock));
    }

    /**
      * Gets font point sizes for display math content.
      *
      * @param category the base point size.
      * @param sizes array filled with the size, script and scriptscript point sizes.
      **/

    public static void setPointSizes(int category, int[] sizes) {
        // Fills sizes[0..2], so the array needs at least three slots; the casts truncate.
        // Examples: 24 gives 24, 17, 12; 14 gives 14, 11, 10; 10 gives 10, 9, 8. Each
        // script-script factor is its script factor squared, for example 0.5041 = 0.71 × 0.71.
        if (category > 18) {
            sizes[0] = category;
            sizes[1] = (int) (0.71 * category);
            sizes[2] = (int) (0.5041 * category);
        } else if (category > 12) {
            sizes[0] = category;
            sizes[1] = (int) (0.85 * category);
            sizes[2] = (int) (0.7224999999999999 * category);
        }else {
            sizes[0] = category;
            sizes[1] = (int) (0.92 * category);
            sizes[2] = (int) (0.85 * category);
        }
    }

    /**
     * The component is ignored, and the result is the same as the two-argument form.
     */
    public static void setPointSizes(int category, int[] sizes, Component component) {
        // a version of setPointSizes adaptable for specific component
        setPointSizes(category, sizes);
    }

    // determine point sizes to use for a component

    public static void findPointSizes(int fontPointSize, int[] pointSizes, Component component) {
        // Only the first slot is written, and the rest of the array is left unchanged.
        pointSizes[0] = fontPointSize;
    }
    
    public static synchronized FontMetrics getFontMetrics(String key) {
        // Returns null for unregistered keys.
        return (FontMetrics) MetricsTable.get(key);
    }

    public static synchronized void registerFontMetrics(String key, FontMetrics fm) {
        MetricsTable.put(key, fm);
    }

    public static int getAscent(FontMetrics fm) {
        return fm.getAscent();
    }

    public static int getDescent(FontMetrics fm) {
        return fm.getDescent();
    }

    public static int getMWidth(FontMetrics fm) {
        Font font = fm.getFont();

        // Falls back to the point size when the font has no 'M' glyph.
        if (GraphicsUtilities.canDisplay(font, 'M')) {
            return fm.charWidth('M');
        } else {
            return font.getSize();
        }
    }

    /**
      * Finds and computes a bounding box for an extended char image.
      *
      * @return the bounding box in a char info.
      **/

    public static synchronized CharInfo getBoundingBox(ExtendedChar ec, Component c) {
        // Renders the char black on white and scans for near-black pixels to find its inked
        // extent. ec.getAscent() is taken as the baseline row. For example, ascent 10 with ink on
        // rows 3 to 13 gives ascent 7 and descent 3.
        int rgb[];
        int x, y;

        Image image = CharRender.getCharImage(ec, Color.black, Color.white);

        int h = image.getHeight(c);
        int w = image.getWidth(c);

        rgb = new int[h * w];
        // Pixels arrive row by row with scan width w, so pixel (x, y) is at index y*w + x.
        PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, rgb, 0, w);

        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
            System.err.println(Messages.getString("interrupted waiting for pixels!"));
        }

        // xmin starts at 2 rather than w, so the reported left edge is never right of column 2.
        // With no ink at all, the result is ascent = getAscent() - h, descent = -getAscent() and w
        // = -2.
        int xmin = 2;
        int xmax = 0;
        int ymin = h;
        int ymax = 0;

        for (y = 0; y < h; y++) {
            for (x = 0; x < w; x++) {
                if (isBlack(rgb[(y * w) + x])) {
                    if (y < ymin) {
                        ymin = y;
                    }
                    if (y > ymax) {
                        ymax = y;
                    }
                    if (x < xmin) {
                        xmin = x;
                    }
                    if (x > xmax) {
                        xmax = x;
                    }
                }
            }
        }

        CharInfo ci = new CharInfo();

        ci.ascent = ec.getAscent() - ymin;
        ci.descent = ymax - ec.getAscent();
        ci.w = xmax - xmin;

        return ci;
    }

    // compare pixel to threshold

    private static boolean isBlack(int pix) {
        // Only the colour channels are tested, each below 10 out of 255; alpha is ignored.
        int red = (pix >> 16) & 0xff;
        int green = (pix >> 8) & 0xff;
        int blue = pix & 0xff;

        if (red < 10 && green < 10 && blue < 10) {
            return true;
        } else {
            return false;
        }
    }

    /**
      * Get whether new font system has been enabled or not.
      *
      * @see setNewFontSystemEnabled
      *
      **/

    public static boolean isNewFontSystemEnabled() {
        return useNewFontSystem;
    }

    /**
      * Set whether new font system has been enabled or not.
      *
      * @see isNewFontSystemEnabled
      *
      **/

    public static void setNewFontSystemEnabled(boolean enabled) {
        useNewFontSystem = enabled;
    }

    public static void setFontModel(int strategy) {
        // only sets the old vs new font system
        if (strategy == PREFER_INTERNAL_FONTS) {
            useNewFontSystem = false;
        } else {
            useNewFontSystem = true;
        }
    }

    public static final void setFontMappingFile(String optionFile) {
        // Only non-empty values for the four block keys replace mappings; keys that are absent or
        // empty keep their current family.
        OptionsInfo oi = new OptionsInfo(optionFile);
        oi.readOptions();

        if (!oi.isEmpty()) {
            String t;
            t = oi.getOption("100");
            if (t != null && t.length() > 0) {
                FontMappingTable.put("100", t);
            }
            t = oi.getOption("101");
            if (t != null && t.length() > 0) {
                FontMappingTable.put("101", t);
            }
            t = oi.getOption("102");
            if (t != null && t.length() > 0) {
                FontMappingTable.put("102", t);
            }
            t = oi.getOption("103");
            if (t != null && t.length() > 0) {
                FontMappingTable.put("103", t);
            }
        }
    }

    /**
      * Checks whether the font can display the char, or its replacement
      * char for that font if there is one.
      **/
    public static boolean isCharDisplayable(Font font, char ch) {
        // Tests the replacement glyph when the face has one, including U+FFFD for suppressed
        // chars. For example, U+03C6 in "Symbol" is checked as U+03D5. A null font always yields
        // false.
        if (font != null) {
            Character spChar = getReplaceChar(ch, font.getFontName());
            if (spChar == null && GraphicsUtilities.canDisplay(font, ch) ||
                spChar != null && GraphicsUtilities.canDisplay(font, spChar)) {
                return true;
            }
        }

        return false;
    }

    public static Character getReplaceChar (char ch, String fontName) {
        // Two-level lookup, first by char and then by exact face name; null means draw the char
        // itself.
        Hashtable<String, Character> replaceTable = CharReplaceTables.get(new Character(ch));
        if (replaceTable == null) {
            return null;
        }

        return replaceTable.get(fontName);
    }

    public static void setAntialiasingEnabled(boolean enabled) {
        antiAliasingEnabled = enabled;
    }

    public static boolean isAntialiasingEnabled() {
        return antiAliasingEnabled;
    }
    
    public static void setDefaultFont(Font font) {
        defaultFont = font;
        if (font != null) {
            // Overwrites any family for block 100 that a mapping file supplied, and null restores
            // the built-in alphanumeric font.
            FontMappingTable.put("100", font.getFamily());
        } else {
            FontMappingTable.put("100", ALPHA_NUMERIC_FONT);
        }
    }
    
    public static Font getDefaultFont() {
        return defaultFont;
    }
    
    public static void setDefaultFontForChar(String fontName, char chr) {
        // A later call for the same char replaces the earlier font name.
        CharFontTable.put(chr, fontName);
    }
    
    public static String getDefaultFontForChar(char chr) {
        if (CharFontTable.containsKey(chr)) {
            return CharFontTable.get(chr);
        }
        
        return null;
    }

    public static void setCustomFont(Font customFont) {
        // Takes priority over all mapping tables in getFontFamily until it is reset to null.
        FontBroker.customFont = customFont;
    }
    
    public static Font getCustomFont() {
        return customFont;
    }
}
