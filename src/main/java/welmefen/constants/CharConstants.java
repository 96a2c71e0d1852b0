package welmefen.constants;

/**
 * Character tables. The code writes its character codes inline.
 */
public interface CharConstants {
}
