/*
 * Listener for CursorLocationEvent, with a single callback.
 */
package welmefen.editor;

import java.util.EventListener;

public interface CursorLocationListener extends EventListener {
    void cursorLocationChanged(CursorLocationEvent cle);
}
