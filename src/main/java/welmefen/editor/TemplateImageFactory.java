package welmefen.editor;

/** PLACEHOLDER */
public class TemplateImageFactory {
    public static int[] a = new int[111], h = new int[111], w = new int[111];
    public static int imgID(int id) { return -1; }
    public static TemplateImage getButtonImage(ConfigButton b) { return null; }
    public static int[] getImageDimension(ConfigButton b) { return new int[3]; }
    public static void resetCuesForACS() { }
}
