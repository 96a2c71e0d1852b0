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
            // The loop runs only while the field refers to this thread. destroy() clears it and
            // ends the thread; while no owner is set the cursor is simply not drawn.
            while (cursorBlinker == Thread.currentThread()) {
                EditorPanel p = editorPanel ;
                if (p != null) {
                    on = on ? false : true ;
                    
                    if (on) p.drawCursor() ;
                    else p.eraseCursor() ;
                }
                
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
