/*
 * AWT event carrying a cursor's location rectangle, with the cursor as its source.
 */
package welmefen.editor;

import java.awt.AWTEvent;
import java.awt.Rectangle;

public class CursorLocationEvent extends AWTEvent {
    /**
     * One above AWT's reserved range, so it cannot clash with built-in AWT event IDs.
     */
    private static final int ID = AWTEvent.RESERVED_ID_MAX + 1;
    private Rectangle loc;

    public CursorLocationEvent(Cursor cursor, Rectangle loc) {
        super(cursor, ID);
        this.loc = loc;
    }

    public Rectangle getCursorLocation() {
        return loc;
    }
}
