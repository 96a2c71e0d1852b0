package welmefen.constants;

/**
 * Alignment and separator codes of tables. The code writes them as numbers: left 1, center 2,
 * right 3, decimalpoint 4, solid 5, dashed 6, none 7, top 10, bottom 11, baseline 12, axis 13,
 * leftoverlap 15, rightoverlap 16.
 */
public interface ArrayConstants {
}
