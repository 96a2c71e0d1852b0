package welmefen.array;

/**
 * Layout of a table row: its alignment and its extent.
 */
public class RowInfo {
    /**
     * Takes the ArrayConstants codes, such as 10 top or 12 baseline.
     */
    public int align;
    public int ascent;
    public int descent;
    public int height;
}
