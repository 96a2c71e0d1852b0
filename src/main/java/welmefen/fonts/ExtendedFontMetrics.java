package welmefen.fonts;

import java.util.Hashtable;

/**
 * The metrics of an image or drawn font (SymFont) at one point size, per character.
 */
public class ExtendedFontMetrics {
    private Hashtable<Character, CharInfo> chars;

    /**
     * The table is kept as given, not copied; lookups go by the character alone.
     */
    public ExtendedFontMetrics(Hashtable<Character, CharInfo> chars) {
        this.chars = chars;
    }

    /**
     * Returns a copy, since the caller changes it. A character the font lacks, such as an
     * operator MO stretches and draws by code, gets empty metrics that the caller then sets.
     */
    public CharInfo getInfo(ExtendedChar c) {
        CharInfo info = chars.get(new Character(c.getChar()));
        return info == null ? new CharInfo() : info.copy();
    }
}
