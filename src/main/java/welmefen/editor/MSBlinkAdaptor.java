package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * This implementation blinks the cursor in an Editor
 * at 600 msec intervals, using a private thread.
 */

public class MSBlinkAdaptor implements BlinkAdaptor {
    
    EditorPanel editorPanel ;
    CursorBlinker cursorBlinker ;
    
    public MSBlinkAdaptor() {
        cursorBlinker = new CursorBlinker() ;
        cursorBlinker.start() ;
    }
    
    public void setOwner(EditorPanel p) {
        editorPanel = p ;
    }
    
    private class CursorBlinker extends Thread {
        public void run() {
            boolean on = false ;
            // The loop runs only while the field refers to this thread. destroy() or a missing
            // owner clears it and ends the thread.
            while (cursorBlinker == Thread.currentThread()) {
                if (editorPanel == null) {
                    cursorBlinker = null ;
                    return;
                }
                
                on = on ? false : true ;
                
                if (on) editorPanel.drawCursor() ;
                else editorPanel.eraseCursor() ;
                
                try {
                    // Half-period of the blink: 600 ms on, 600 ms off, so one full cycle takes 1.2
                    // s.
                    sleep(600) ;
                }
                catch(Exception e) { }
            }
        }
    }
    
    public void destroy() {
        cursorBlinker = null ;
    }
}
