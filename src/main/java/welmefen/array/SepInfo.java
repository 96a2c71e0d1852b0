package welmefen.array;

/**
 * A row or column separator of a table: its line style (5 solid, 6 dashed, 7 none), the space
 * it takes and the size of the line drawn.
 */
public class SepInfo {
    public int sep_style;
    /**
     * Kept apart from sep_size: the space taken can differ from the line drawn.
     */
    public int size;
    public int sep_size;
}
