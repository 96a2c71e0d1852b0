package welmefen.constants;

/**
 * Action types of maction. The code writes them as numbers: link 0, statusline 1, toggle 2,
 * fghilight 4, bghilight 5, highlight and mouseover 6.
 */
public interface ActionConstants {
}
