/*
 * Callbacks for toggling undo and paste menu items, repainting, renewing focus, and showing status
 * or message-box text.
 */
package welmefen.editor;

public interface EditController
{
    void enableUndoMenu();

    void disableUndoMenu();

    void enablePasteMenu();

    void disablePasteMenu();

    void updateAll();

    void repaintEquation();

    void repaintAll();

    void renewFocus();

    void showStatusline(String message);

    void showMessageBox(String title, String message, int messageType);
}
