/*
 * Keeps a public integer tokenizing state set through setState; its other methods have empty
 * bodies.
 */
package welmefen.editor;

import java.awt.event.InputEvent;

public class InputHandler {

    public static final int STATE_MOVEMENT = 0;

    public int tokenizing_state = STATE_MOVEMENT;

    public InputHandler() {
        super();
    }

    public void setState(int a_new) {
        tokenizing_state = a_new;
    }

    public void processEvent(InputEvent event) {
    }

    public void saveState() {
    }

    public void restoreState() {
    }

    public void stateChanged() {
    }
}
