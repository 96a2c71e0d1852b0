package welmefen.constants;

import welmefen.fonts.ExtendedChar;

/**
 * Maps a character to the font block that shows it: 0 a system font, N &gt; 0 the image font
 * welmefen.symfonts.sym&lt;N&gt;, -1 drawn by code with the metrics of welmefen.symfonts.symm1.
 * A character goes to a block only where that block's class exists; otherwise to block 0.
 */
public class FontMapper {

    /**
     * This flag is shared by every caller, so setDifferentialDDoubleStruck changes all later
     * lookups.
     */
    private static boolean ddDoubleStruck = false;

    /**
     * The differential d and D (U+2146, U+2145) show as the letters d and D, which MO sets in
     * italic, unless they are to be rendered double struck.
     */
    public static ExtendedChar get(char c) {
        // The substitute letters go to block 0, a system font.
        if (!ddDoubleStruck && (c == '\u2146' || c == '\u2145')) {
            return new ExtendedChar(c == '\u2146' ? 'd' : 'D', 0);
        }
        return new ExtendedChar(c, getFontBlock(c));
    }

    public static int getFontBlock(char c) {
        switch (c) {
        // the characters of sym9
        case '\u2032':
        case '\u0131':
        case '\u0237':
        case '\u2225':
        case '\u2223':
        case '\u220b':
        case '\u22c9':
        case '\u22ca':
        case '\u2243':
            return 9;
        // characters of symm1 that no system font shows: templates, the unknown entity,
        // stretched forms, spaces and invisible characters
        case '\ueffa':
        case '\ueffb':
        case '\ueffc':
        case '\ufffd':
        case '\uee5e':
        case '\ue1c0':
        case '\ue191':
        case '\ue193':
        case '\ue195':
        case '\ue504':
        case '\ue505':
        case '\u200a':
        case '\u2009':
        case '\u205f':
        case '\uef04':
        case '\u00a0':
        case '\u2003':
        case '\uef29':
        case '\uef22':
        case '\uef23':
        case '\uef24':
        // A newline also maps to -1, drawn by code.
        case '\n':
        case '\uf386':
        case '\u2060':
        case '\uf388':
        case '\uf389':
        case '\u200b':
        case '\u2061':
        case '\u2062':
            return -1;
        }
        return 0;
    }

    /**
     * With family true, returns the key of the font family that FontBroker uses for the
     * character: 100 alphanumeric, 101 symbol, 102 extra symbol, 103 Greek. Otherwise the font
     * block.
     */
    public static int getFontBlock(char c, boolean family) {
        // Without family, this gives the same result as the one-argument form.
        if (!family) {
            return getFontBlock(c);
        }
        // Greek is tested first because it lies below U+2000 and would otherwise count as
        // alphanumeric.
        if (c >= '\u0370' && c <= '\u03ff') {
            return 103;
        }
        if (c < '\u2000') {
            return 100;
        }
        // U+2000 to U+23FF and U+25A0 to U+25FF are symbol. Everything else above, including
        // U+2400 to U+259F, is extra symbol.
        if (c <= '\u23ff' || (c >= '\u25a0' && c <= '\u25ff')) {
            return 101;
        }
        return 102;
    }

    public static void setDifferentialDDoubleStruck(boolean b) {
        ddDoubleStruck = b;
    }
}
