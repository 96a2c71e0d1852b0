package welmefen.fonts;

import java.util.Hashtable;

/** PLACEHOLDER */
public class ExtendedFontMetrics {
    private Hashtable<Character, CharInfo> chars;
    public ExtendedFontMetrics(Hashtable<Character, CharInfo> chars) { this.chars = chars; }
    public CharInfo getInfo(ExtendedChar c) { return null; }
}
