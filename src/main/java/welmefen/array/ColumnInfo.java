package welmefen.array;

/**
 * Layout of a table column: its alignment, its group alignment and its width.
 */
public class ColumnInfo {
    /**
     * Takes the ArrayConstants codes: 1 left, 2 center, 3 right.
     */
    public int colAlign;
    public String groupAlign;
    public boolean alignScope;
    public int width;
}
