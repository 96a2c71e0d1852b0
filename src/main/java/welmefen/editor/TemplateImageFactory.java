/*
 * Builds toolbar button images at run time, with no image files. Images come from three sources: a
 * label table keyed by command id, a MathML equation rendered through DEquationFactory, or a
 * button's own ExtendedChar array. draw is the single routine behind both measuring and painting.
 * Called with a null Graphics2D it only returns {ascent, height, width}; called with a Graphics2D
 * it also paints. getButtonImage therefore calls draw twice: once to size and scale the image,
 * then again to paint into it. The static block measures ids 0 to 110 once at class load and
 * stores the results in the public arrays.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

import welmefen.app.DEquationFactory;
import welmefen.app.EquationProvider;
import welmefen.constants.CommandIDDictionary;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.resources.Messages;

/**
 * Draws each toolbar button's image at run time, in the plainest form that reads: a short label
 * for a command button, the characters an entity button inserts, or the rendered MathML of a
 * MathML button. An image id is the command id. For ids below 111, ascents, heights and widths
 * hold the metrics of the label in LABEL_FONT, the same metrics the drawn image has before it is
 * scaled by the button's factor.
 */
public class TemplateImageFactory {

    /**
     * The arrays hold exactly ids 0 to 110, so entries such as 111 to 121 and 208 have labels but
     * no stored metrics. Every height is the same for all ids, because measure takes it from the
     * font alone; only widths vary with the text.
     */
    public static int[] ascents = new int[111], heights = new int[111], widths = new int[111];

    private static final Font LABEL_FONT = ConfigToolbar.SMALL_TOOLBAR_FONT;

    /** Label drawn and cue shown, by image id. */
    private static Hashtable<Integer, String[]> labels = new Hashtable<Integer, String[]>();

    /**
     * A 1×1 image that exists only to supply FontMetrics. Measurement never depends on the
     * Graphics2D passed in, so a scaled target does not change the reported sizes. It must be
     * declared before the static block, since static initializers run in textual order and the
     * block uses it through measure.
     */
    private static Graphics2D metricsGraphics = createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB));

    static {
        put(0, "x\u00b2", "Layouts");
        put(1, "x\u2082", "Subscript (Ctrl+B)");
        put(2, "x\u00b2", "Superscript (Ctrl+P)");
        put(3, "x\u2082\u00b2", "Subscript and Superscript");
        put(4, "under", "Underscript");
        put(5, "over", "Overscript");
        put(6, "un/ov", "Underscript and Overscript");
        put(7, "a/b", "Fraction (Ctrl+F)");
        put(8, "\u221ax", "Square Root (Ctrl+Shift+Q)");
        put(9, "\u207f\u221ax", "Radical (Ctrl+Shift+R)");
        put(10, "row", "Expression Group (Ctrl+R)");
        put(11, "style", "Style Change (Ctrl+Y)");
        put(12, "text", "Text (Ctrl+T)");
        put(13, "( )", "Fences");
        put(14, "(x)", "Parentheses (Ctrl+Shift+P)");
        put(15, "[x]", "Brackets");
        put(16, "{x}", "Braces");
        put(17, "\u27e8x\u27e9", "Angle brackets");
        put(18, "|x|", "Absolute value");
        put(19, "\u2308x\u2309", "Ceiling");
        put(20, "\u230ax\u230b", "Floor");
        put(21, "\u2016x\u2016", "Norm");
        put(22, "\u0101", "Accents");
        put(23, "x\u0304", "Bar");
        put(24, "x\u20d7", "Ray");
        put(25, "x\u20d1", "Vector");
        put(26, "x\u2032", "Prime");
        put(27, "x\u0307", "Dot");
        put(28, "x\u0308", "Double dot");
        put(29, "x\u0303", "Tilde");
        put(30, "x\u0302", "Hat");
        put(31, "x\u20e1", "Line");
        put(32, "sin", "Trigonometry");
        put(33, "sin", "Sine");
        put(34, "cos", "Cosine");
        put(35, "tan", "Tangent");
        put(36, "sec", "Secant");
        put(37, "csc", "Cosecant");
        put(38, "cot", "Cotangent");
        put(39, "cos\u207b\u00b9", "Arccosine");
        put(40, "sin\u207b\u00b9", "Arcsine");
        put(41, "tan\u207b\u00b9", "Arctangent");
        put(42, "\u25a6", "Matrices");
        put(43, "1\u00d72", "1 by 2 matrix");
        put(44, "2\u00d71", "2 by 1 matrix");
        put(45, "2\u00d72", "2 by 2 matrix");
        put(46, "3\u00d73", "3 by 3 matrix");
        put(47, "n\u00d7m", "Table...");
        put(48, "\u222b", "Calculus");
        put(49, "d/dx", "Derivative");
        put(50, "\u2202/\u2202x", "Partial derivative");
        put(51, "\u222b", "Indefinite integral");
        put(52, "\u222b\u2090\u1d47", "Definite integral");
        put(53, "\u2211", "Sum");
        put(54, "\u2211\u1d62", "Sum with lower limit");
        put(55, "\u220f", "Product");
        put(56, "\u220f\u1d62", "Product with lower limit");
        put(57, "lim", "Limit");
        put(58, "\u2207\u00b7", "Divergence");
        put(59, "\u2207", "Gradient");
        put(60, "\u2207\u00d7", "Curl");
        put(61, "\u2200", "Logic");
        put(62, "\u2264", "Relations");
        put(63, "\u00b1", "Operators");
        put(64, "\u03b1\u221e", "Symbols");
        put(65, "\u03b1", "Greek characters");
        put(66, "\u03a9", "Upper case Greek characters");
        put(67, "\u2192", "Arrows");
        put(68, "\u2208", "Set theory");
        put(69, "\u222b", "Integrals");
        put(70, "d/dx", "Derivatives");
        put(71, "\u2207", "Vector calculus");
        put(72, "\u23de", "Over brace");
        put(73, "\u23df", "Under brace");
        put(74, "\u23b4", "Over bracket");
        put(75, "\u23b5", "Under bracket");
        put(76, "x\u0332", "Under bar");
        put(77, "\u22ef", "Dots");
        put(78, "\u03f5", "Variants");
        put(79, "\u21d2", "More arrows");
        put(80, "\u2243", "Equivalences");
        put(81, "\u226a", "More relations");
        put(82, "\u221d", "More operators");
        put(83, "\u25b3", "Triangles");
        put(84, "\u229e", "Boxes");
        put(85, "\u22a2", "Dashes");
        put(86, "\u2423", "Spaces and invisible operators");
        put(87, "sp", "Thin space");
        put(88, "\u2212sp", "Negative thin space");
        put(89, "(\u00d7)", "Invisible times");
        put(90, "(f)", "Apply function");
        put(91, "\u00b2x", "Presuperscript");
        put(92, "\u2082x", "Presubscript");
        put(93, "\u2082\u00b2x", "Presubscript and presuperscript");
        put(94, "log\u2090", "Logarithm with base");
        put(95, "O\u0338", "Common combining marks");
        put(96, "\u00e1", "Other combining marks");
        put(97, "O\u0337", "Short solidus overlay");
        put(98, "O\u0338", "Long solidus overlay");
        put(99, "O\u20d3", "Short vertical line overlay");
        put(100, "O\u20d2", "Long vertical line overlay");
        put(101, "O\u0335", "Short stroke overlay");
        put(102, "O\u0336", "Long stroke overlay");
        put(103, "O\u20e5", "Reverse solidus overlay");
        put(104, "O\u20e6", "Double vertical stroke overlay");
        put(106, "1\u00bd", "Mixed number");
        put(107, "x\u0304", "Overbar as mean");
        put(108, "z\u0304", "Overbar as complex conjugate");
        put(109, "B", "Bold");
        put(110, "I", "Italic");
        put(111, "tools", "Toolbox");
        put(112, "cut", "Cut");
        put(113, "copy", "Copy");
        put(114, "paste", "Paste");
        put(115, "undo", "Undo");
        put(116, "big", "Magnify");
        put(117, "small", "Shrink");
        put(118, "\u2713", "Verify");
        put(119, "?", "Help");
        put(120, "redo", "Redo");
        put(121, "format", "Format");
        put(208, "\u2211\u1d62\u207f", "Sum with limits");

        // Id 105 has no put call, so entry falls back to its command name or its number; it is
        // still measured like the others.
        for (int i = 0; i < ascents.length; i++) {
            int[] d = measure(entry(i)[0], null);
            ascents[i] = d[0];
            heights[i] = d[1];
            widths[i] = d[2];
        }
    }

    private static void put(int id, String label, String cue) {
        // Only the cue goes through Messages for translation; the drawn label is kept as written.
        labels.put(new Integer(id), new String[] {label, Messages.getString(cue)});
    }

    /**
     * A command with no label of its own is shown by its command name, and an id with no name by
     * its number.
     */
    private static String[] entry(int id) {
        // A missing id produces a new array on every call; the fallback is never stored in labels.
        String[] e = labels.get(new Integer(id));
        if (e == null) {
            String name = String.valueOf(id);
            // The whole command table is scanned without stopping early. If several names share
            // the id, the last one returned by the Hashtable's enumeration wins, and that order is
            // unspecified.
            for (Enumeration<String> k = CommandIDDictionary.CommandIDTable.keys(); k.hasMoreElements();) {
                String n = k.nextElement();
                if (CommandIDDictionary.getCommandID(n) == id) {
                    name = n.toLowerCase();
                }
            }
            // The lower-cased name serves as both the drawn label and the cue.
            e = new String[] {name, name};
        }
        return e;
    }

    private static Graphics2D createGraphics(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        return g;
    }

    /** Measures the text in LABEL_FONT and, when g is given, draws it with its top at 0. */
    private static int[] measure(String text, Graphics2D g) {
        FontMetrics fm = metricsGraphics.getFontMetrics(LABEL_FONT);
        if (g != null) {
            g.setFont(LABEL_FONT);
            // Drawing at the baseline fm.getAscent() puts the text's top at y = 0, which matches
            // the {ascent, height, width} returned.
            g.drawString(text, 0, fm.getAscent());
        }
        return new int[] {fm.getAscent(), fm.getAscent() + fm.getDescent(), fm.stringWidth(text)};
    }

    /**
     * Returns {ascent, height, width} of the button's image before scaling, and draws it on g when
     * g is given. A MathML button that does not render is shown by its cue.
     */
    private static int[] draw(ConfigButton b, Graphics2D g) {
        // A button whose label is a known command is always drawn from the label table, even if it
        // is also a MathML or character button.
        int id = CommandIDDictionary.getCommandID(b.getLabel());
        if (id != -1) {
            return measure(entry(imgID(id))[0], g);
        }
        if (b.getType().equals("MATHML")) {
            try {
                // a small button uses the bigger font, as its characters do (ConfigToolbar)
                EquationProvider eq = DEquationFactory.instantiateEquationProvider(b.getDisplayMathML(),
                        b.isSmallSizedButton() ? ConfigToolbar.BIG_FONTSIZE : ConfigToolbar.SMALL_FONTSIZE,
                        Color.black, ConfigButton.mycolor, b);
                Dimension d = eq.getEquationSize();
                if (g != null) {
                    // Painting at baseline ascent − 1 shifts the equation up one pixel relative to
                    // the box whose sizes are returned.
                    eq.paintEquation(g, 0, eq.getEquationAscent() - 1, false);
                }
                return new int[] {eq.getEquationAscent(), d.height, d.width};
            } catch (Exception e) {
                // Any failure while building or sizing the equation falls back to text. The cue is
                // used if it is non-empty, otherwise the literal "MathML", so such a button still
                // gets a visible image.
                return measure(b.getCue().length() > 0 ? b.getCue() : "MathML", g);
            }
        }
        ExtendedChar[] c = b.getExtendedChar();
        if (c == null) {
            // Without ExtendedChars, the button's raw label is drawn in LABEL_FONT.
            return measure(b.getLabel(), g);
        }
        // the characters' fonts and metrics were set by adjustButtonAlignment
        int ascent = 0;
        int descent = 0;
        int width = 0;
        for (int i = 0; i < c.length; i++) {
            // The run's ascent and descent are the largest of any character, and its width is the
            // sum. For example, chars with (ascent, descent, width) of (8,2,5) and (10,1,6) give
            // {10, 12, 11}.
            ascent = Math.max(ascent, c[i].getAscent());
            descent = Math.max(descent, c[i].getDescent());
            width += c[i].getWidth();
        }
        // The g != null test sits in the loop condition, so a measuring call skips painting
        // entirely. x advances by each character's width after it is painted.
        for (int i = 0, x = 0; g != null && i < c.length; x += c[i].getWidth(), i++) {
            // Only system-font characters are offset by their left side bearing. Every character
            // shares one baseline at the run's ascent.
            CharRender.paint(g, c[i], x + (c[i].isSystemFont() ? c[i].getLSB() : 0), ascent, Color.black, ConfigButton.mycolor, b);
        }
        return new int[] {ascent, ascent + descent, width};
    }

    public static int imgID(int commandID) {
        // Image ids equal command ids, so this mapping is the identity.
        return commandID;
    }

    /**
     * Draws the button's image at its factor, or, for a button treated as an image, at the largest
     * scale up to ConfigButton's upper limit that fits inside its insets.
     */
    public static TemplateImage getButtonImage(ConfigButton b) {
        int id = CommandIDDictionary.getCommandID(b.getLabel());
        int[] d = draw(b, null);
        float s = b.factor;
        if (b.shouldTreatAsImage()) {
            // The scale fits both inner dimensions and is capped at UPPER_LIMIT. Math.max(1, …)
            // keeps a zero-sized image from causing division by zero. For example, rtWidth 30,
            // rtHeight 24, inset 3 and d = {12, 16, 12} give min(24/12, 18/16) = 1.125, unless
            // UPPER_LIMIT is lower.
            s = Math.min(ConfigButton.UPPER_LIMIT, Math.min((b.rtWidth - 2f * b.inset) / Math.max(1, d[2]),
                    (b.rtHeight - 2f * b.inset) / Math.max(1, d[1])));
        }
        // Rounding each dimension up and keeping it at least 1 pixel avoids cutting off the scaled
        // drawing and avoids zero-sized BufferedImages, which the constructor rejects.
        BufferedImage img = new BufferedImage(Math.max(1, (int) Math.ceil(d[2] * s)),
                Math.max(1, (int) Math.ceil(d[1] * s)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = createGraphics(img);
        // Scaling the Graphics2D lets draw paint in unscaled units. The second draw call then
        // reproduces the measured layout at size s.
        g.scale(s, s);
        g.setColor(Color.black);
        draw(b, g);
        g.dispose();
        // Only command buttons carry a cue from the table; other buttons pass null. The ascent is
        // scaled and rounded, while width and height come from the image itself.
        return new TemplateImage(id == -1 ? null : entry(imgID(id))[1], img.getWidth(),
                Math.round(d[0] * s), img.getHeight(), img);
    }

    public static int[] getImageDimension(ConfigButton b) {
        // Returns the unscaled {ascent, height, width} without creating an image.
        return draw(b, null);
    }

    /**
     * Under the ACS features, Subscript is Ctrl+Shift+B (StyleEditorJMenu). Buttons made
     * afterwards show this cue.
     */
    public static void resetCuesForACS() {
        // The label is kept so only the cue changes. The stored metrics stay valid, but images
        // already built keep the old cue.
        put(1, entry(1)[0], "Subscript (Ctrl+Shift+B)");
    }
}
