/*
 * A background thread that makes blinking messages in an equation view flash. Each registered
 * message goes into its own queue and is also passed to the view's action handler. About once a
 * second run flips the on/off flag of every blinking message, refreshes each message's syntax
 * info, and redraws and repaints the view when any flag changed. dispose clears the volatile
 * running flag and wakes the thread, which ends the loop.
 */
package welmefen.action;

import java.util.Enumeration;
import java.util.Vector;

import welmefen.app.Equation;

public class MessageHandler extends Thread {

    private Vector queue;

    private volatile boolean running = false;

    public Equation view;

    public MessageHandler(Equation view) {
        this.view = view;
        queue = new Vector();
    }

    public synchronized void dispose() {
        // A thread that was never started is started first, so it passes through run and ends
        // instead of staying unstarted.
        if (getState() == Thread.State.NEW) {
            startIfNecessary();
        }
        running = false;
        notify();
    }

    public void registerMessage(Message m) {
        queue.addElement(m);
        view.ah.registerMessage(m);
    }

    public void startIfNecessary() {
        // The flag makes repeated calls start the thread only once. After dispose clears it,
        // calling this again would call start a second time.
        if (!running) {
            running = true;
            start();
        }
    }

    /**
     * Toggles blinking messages about once a second and repaints when any changed.
     */
    @Override
    public void run() {
        Message m = null;
        Enumeration en = null;
        SyntaxInfo si = null;
        boolean was_modified = false;

        while (running) {
            en = queue.elements();
            was_modified = false;
            while (en.hasMoreElements()) { // for each message

                m = (Message) en.nextElement();
                si = m.box.getSyntaxInfo();

                if (si.blink) { // blinking message
                    was_modified = true;
                    if (si.blink_on) { // check if message is on or off
                        si.blink_on = false;
                    } else {
                        si.blink_on = true;
                    }
                }
                si.refresh();
            }

            if (was_modified) {
                view.redraw();
                view.repaint();
                view.getHandler().repaint();
            }

            synchronized (this) {
                try {
                    // The wait releases the monitor, so dispose can take it and call notify to end
                    // the wait early. An interrupt is ignored, and the loop checks running again.
                    wait(1000);
                }
                // wakes once a second, or when dispose() calls notify
                catch (InterruptedException e) {
                }
            }
        }
    }

    public boolean hasMessages() {
        return (!queue.isEmpty());
    }

    public int getMessageCount() {
        return queue.size();
    }

}
