package welmefen.constants;

import welmefen.fonts.ExtendedChar;

/** PLACEHOLDER */
public class FontMapper {
    public static ExtendedChar get(char c) { return null; }
    public static int getFontBlock(char c) { return 0; }
    public static int getFontBlock(char c, boolean b) { return 100; }
    public static void setDifferentialDDoubleStruck(boolean b) { }
}
