/*
 * Blinks the editor cursor: a java.util.Timer fires every 600 ms from construction on, and each
 * tick queues a Runnable on the AWT event thread that alternately draws and erases the cursor of
 * the owning EditorPanel. Ticks before setOwner do nothing, and destroy stops the timer for good.
 */
package welmefen.editor;

import java.awt.EventQueue;
import java.util.Timer;
import java.util.TimerTask;

import welmefen.app.EditorPanel;

/**
 * This class is used to do the cursor blinking
 */
public class SunBlinkAdaptor implements BlinkAdaptor
{

    EditorPanel editorPanel;

    Timer blinkTimer;

    final Runnable doUpdateCursor = new Runnable()
    {
        private boolean shouldDraw = false;

        public void run()
        {
            if (editorPanel == null)
            {
                return;
            }
            else if (shouldDraw = !shouldDraw)
                editorPanel.drawCursor();
            else
                editorPanel.eraseCursor();
        }
    };

    TimerTask updateCursorTask = new TimerTask()
    {
        public void run() {
            try {
                EventQueue.invokeLater(doUpdateCursor);
            }
            catch (Exception e) {
            }
        }
    };

    public SunBlinkAdaptor()
    {   
        blinkTimer = new Timer();
        blinkTimer.schedule(updateCursorTask, 0, 600);
    }

    public void setOwner(EditorPanel editorPanel)
    {
        this.editorPanel = editorPanel;
    }

    public void destroy()
    {
        if (blinkTimer != null)
            blinkTimer.cancel();
        // Nulling the timer makes repeated destroy calls harmless.
        blinkTimer = null;
    }

}
