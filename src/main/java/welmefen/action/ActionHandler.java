/*
 * Tracks the interactive boxes of one equation and reacts to mouse events over them. Action boxes
 * and messages are registered into arrays that grow as needed. handleAction maps the pointer into
 * each box's view coordinates, finds the innermost containing box for each action type and for
 * messages, and then in turn shows status text, opens links, toggles expressions and applies
 * colours. Colour changes are pushed onto a box attribute and recorded in two lists, so that each
 * push is popped exactly once when the pointer leaves that box. Per-event results sit in fields
 * that are cleared at the end of every call.
 */
package welmefen.action;

import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import welmefen.app.Equation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MAction;

public class ActionHandler implements ActionConstants, AttributeConstants {

    private Equation eq = null;

    /**
     * Only the first numActions entries are valid; registerAction doubles the array when it is
     * full, for example from 4 to 8.
     */
    private MAction[] boxes = new MAction[4];

    // one slot per action type
    private MAction[] found_boxes = new MAction[7];

    private Message[] messages = new Message[4];

    private Box found_msg_box = null;
    private Message found_msg = null;

    private int numActions = 0;

    private int numMsgs = 0;

    /**
     * Each list holds the boxes that currently have a pushed value on attribute key 4 (FG) or 17
     * (BG). The contains checks before each push keep a box in a list at most once, so only one
     * pushed value per box and key is outstanding.
     */
    private Vector extraFGhighlights = new Vector();
    private Vector extraBGhighlights = new Vector();

    public ActionHandler() {

    }

    public ActionHandler(Equation eq) {
        this.eq = eq;
    }

    /**
     * Register an action with the ActionHandler. The ActionHandler dynamically
     * expands its action box registry when it is full.
     */
    public void registerAction(MAction ma) {
        if (numActions >= boxes.length) {
            // expand action boxes registry
            MAction[] newvec = new MAction[boxes.length * 2];
            for (int i = 0; i < boxes.length; i++) {
                newvec[i] = boxes[i];
            }
            boxes = newvec;
        }
        boxes[numActions] = ma;
        numActions++;
    }

    /**
     * Register a message with the ActionHandler. The ActionHandler dynamically
     * expands its message registry when it is full.
     */
    public void registerMessage(Message m) {
        if (numMsgs >= messages.length) {
            // expand message boxes registry
            Message[] newvec = new Message[messages.length * 2];
            for (int i = 0; i < messages.length; i++) {
                newvec[i] = messages[i];
            }
            messages = newvec;
        }
        messages[numMsgs] = m;
        numMsgs++;
    }

    /**
     * Reset the ActionHandler.
     */
    public void reset() {
        // Only the used slots are cleared, and the enlarged capacity is kept. The highlight lists
        // are not touched, so a box whose attribute is still pushed remains recorded there.
        for (int i = 0; i < numActions; i++) {
            boxes[i] = null;
        }
        for (int i = 0; i < numMsgs; i++) {
            messages[i] = null;
        }
        numMsgs = 0;
        numActions = 0;
    }

    /**
     * Handle an incoming action or message.
     */
    public void handleAction(MouseEvent evt) {

        MAction ma = null;
        MAction ma2 = null; // to compare with existing highlights
        Box mbox;
        Message m;
        int top, bot, left, right;

        int[] where;

        // Each box is tested in its own view's coordinates, because normalVirtualCoords maps the
        // event point into the space that abstop and absleft use. The bounds are inclusive on
        // every side.
        for (int h = 0; h < numActions; h++) {
            ma = boxes[h];
            top = ma.abstop;
            bot = top + ma.getHeight();
            left = ma.absleft;
            right = left + ma.getWidth();

            where = ma.my_view.normalVirtualCoords(evt.getX(), evt.getY());

            if (where[0] >= left && where[0] <= right && where[1] >= top && where[1] <= bot) {

                // the point is in this active box

                // for each kind of action keep only the innermost box
                if (found_boxes[ma.actionType] == null) {
                    found_boxes[ma.actionType] = ma;
                } else if (ma.absleft >= found_boxes[ma.actionType].absleft && ma.abstop >= found_boxes[ma.actionType].abstop) {

                    // Before the replacement, the previously found box of type 6 gets its key 68
                    // and key 69 values pushed and recorded. This happens only when those
                    // attributes are non-empty and the box is not already in the list.
                    ma2 = found_boxes[6];
                    // handle highlighting actions
                    if ((ma.actionType == 6 || ma.actionType == 0) && ma2 != null) {

                        if (!extraFGhighlights.contains(ma2) && ma2.getAttributeByKey((short) 68).length() > 0) {
                            ma2.pushAttribute((short) 4, ma2.getAttributeByKey((short) 68));
                            extraFGhighlights.addElement(found_boxes[6]);
                        }
                        if (!extraBGhighlights.contains(ma2) && ma2.getAttributeByKey((short) 69).length() > 0) {
                            ma2.pushAttribute((short) 17, ma2.getAttributeByKey((short) 69));
                            extraBGhighlights.addElement(found_boxes[6]);
                        }
                    }

                    ma2 = found_boxes[4];
                    // In this branch found_boxes[4] is already set because the new box has type 4,
                    // so ma2 cannot be null here.
                    if (ma.actionType == 4 && !extraFGhighlights.contains(ma2)) {
                        ma2.pushAttribute((short) 4, ma2.getAttributeByKey((short) 45));
                        extraFGhighlights.addElement(found_boxes[4]);
                    }
                    ma2 = found_boxes[5];
                    if (ma.actionType == 5 && !extraBGhighlights.contains(ma2)) {
                        ma2.pushAttribute((short) 17, ma2.getAttributeByKey((short) 45));
                        extraBGhighlights.addElement(ma2);
                    }

                    found_boxes[ma.actionType] = ma;

                }

            } else {
                // When the pointer is outside a box, only the pushed values recorded for that box
                // are popped. Removing it from the list allows it to be pushed again the next time
                // the pointer enters.
                if (ma.actionType == 6 || ma.actionType == 0) {
                    // restore highlight attributes
                    if (extraFGhighlights.contains(ma)) {
                        ma.popAttribute((short) 4);
                        extraFGhighlights.removeElement(ma);
                    }
                    if (extraBGhighlights.contains(ma)) {
                        ma.popAttribute((short) 17);
                        extraBGhighlights.removeElement(ma);
                    }
                }
                if (ma.actionType == 4 && extraFGhighlights.contains(ma)) {
                    ma.popAttribute((short) 4);
                    extraFGhighlights.removeElement(ma);
                }
                if (ma.actionType == 5 && extraBGhighlights.contains(ma)) {
                    ma.popAttribute((short) 17);
                    extraBGhighlights.removeElement(ma);
                }

            }
        }

        for (int h = 0; h < numMsgs; h++) {
            m = messages[h];
            mbox = m.box;
            top = mbox.abstop;
            bot = top + mbox.getHeight();
            left = mbox.absleft;
            right = left + mbox.getWidth();

            where = mbox.my_view.normalVirtualCoords(evt.getX(), evt.getY());

            if (where[0] >= left && where[0] <= right && where[1] >= top && where[1] <= bot) {
                if (found_msg == null) {
                    found_msg = m;
                    found_msg_box = mbox;
                } else if (mbox.absleft >= found_msg_box.absleft && mbox.abstop >= found_msg_box.abstop) {
                    found_msg = m;
                    found_msg_box = mbox;

                }

            }
        }

        // When no message contains the pointer, the last registered message is used. So while any
        // message is registered, the default status below is shown only if that message has no
        // box.
        if (found_msg == null && numMsgs > 0) {
            found_msg = messages[numMsgs - 1];
            found_msg_box = messages[numMsgs - 1].box;
        }

        if (found_boxes[0] == null && found_boxes[1] == null && found_boxes[2] == null && found_boxes[3] == null && found_boxes[4] == null
                && found_boxes[5] == null && found_boxes[6] == null && found_msg_box == null) {
            eq.getHandler().showDefaultStatus();
        }

        //
        //  handle link actions
        //
        ma = found_boxes[0];

        if (ma != null) {

                String text = null;
                URL url = null;

            // The status shows key 70 when it is set, and key 45 otherwise.
            if (ma.getAttributeByKey((short) 70).length() > 0) {
                eq.getHandler().showStatus(ma.getAttributeByKey((short) 70));
            } else {
                eq.getHandler().showStatus(ma.getAttributeByKey((short) 45));
            }

            if (!extraFGhighlights.contains(ma) && ma.getAttributeByKey((short) 68).length() > 0) {
                ma.pushAttribute((short) 4, ma.getAttributeByKey((short) 68));
                extraFGhighlights.addElement(ma);
            }
            if (!extraBGhighlights.contains(ma) && ma.getAttributeByKey((short) 69).length() > 0) {
                ma.pushAttribute((short) 17, ma.getAttributeByKey((short) 69));
                extraBGhighlights.addElement(ma);
            }
            // Only a click opens the link; plain mouse movement only updates status and colours.
            // The target is key 72 when set, otherwise key 45, and it is resolved against the
            // document base, so relative targets work.
            if (evt.getID() == MouseEvent.MOUSE_CLICKED) {

                try {
                    // checking for and using specialized target if it exists
                    if(ma.getAttributeByKey((short) 72).length() > 0){
                        text = ma.getAttributeByKey((short) 72);
                    }
                    else{
                        text = ma.getAttributeByKey((short) 45);
                    }
                    url = new URL(eq.getHandler().getDocumentBase(), text);
                    eq.getHandler().showDocument(url);

                } catch (MalformedURLException e) {
                    // A malformed target is only printed, and the remaining action types are still
                    // handled for this event.
                    System.out.println(Messages.getString("invalid URL:") + e);
                }

            }
        }

        //
        //  handle toggle actions
        //
        ma = found_boxes[2];
        if (ma != null) {

            eq.getHandler().showStatus(Messages.getString("Click to toggle expression"));
            eq.getHandler().showStatus(ma.active_text);

            // The click flips the box, then the equation is laid out again and repainted so the
            // other branch of the toggle appears.
            if (evt.getID() == MouseEvent.MOUSE_CLICKED) {
                ma.toggle();
                eq.redraw();
                eq.getHandler().repaint();
            }
        }

     
        //
        // handle status text actions
        //
        ma = found_boxes[1];
        if (ma != null) {

            String text = null;
            if (ma.getAttributeByKey((short) 70).length() > 0) {
                text = ma.getAttributeByKey((short) 70);
            } else {
                text = ma.getAttributeByKey((short) 45);
            }

            eq.getHandler().showStatus(text);

        }

        //
        // handle highlight actions
        //
        ma = found_boxes[6];
        if (ma != null) {

            if (!extraFGhighlights.contains(ma) && ma.getAttributeByKey((short) 68).length() > 0) {
                ma.pushAttribute((short) 4, ma.getAttributeByKey((short) 68));
                extraFGhighlights.addElement(ma);
            }
            if (!extraBGhighlights.contains(ma) && ma.getAttributeByKey((short) 69).length() > 0) {
                ma.pushAttribute((short) 17, ma.getAttributeByKey((short) 69));
                extraBGhighlights.addElement(ma);
            }

            if (ma.getAttributeByKey((short) 70).length() > 0) {

                eq.getHandler().showStatus(ma.getAttributeByKey((short) 70));

            }

        }

        //
        // handle color actions
        //
        ma = found_boxes[4];
        // The colour for action types 4 and 5 comes from key 45 with no emptiness check, unlike
        // highlight boxes, which push only non-empty values.
        if (ma != null && !extraFGhighlights.contains(ma)) {

            ma.pushAttribute((short) 4, ma.getAttributeByKey((short) 45));
            extraFGhighlights.addElement(found_boxes[4]);
        }
        ma = found_boxes[5];
        if (ma != null && !extraBGhighlights.contains(ma)) {

            ma.pushAttribute((short) 17, ma.getAttributeByKey((short) 45));
            extraBGhighlights.addElement(ma);
        }
        //
        // message box actions
        //

        if (found_msg_box != null) {
            eq.getHandler().showStatus(found_msg.msgText);
        }

        // These fields hold per-event results, so they must be cleared here. Otherwise a box found
        // for one event would be treated as found for the next.
        found_boxes[0] = null;
        found_boxes[1] = null;
        found_boxes[2] = null;
        found_boxes[3] = null;
        found_boxes[4] = null;
        found_boxes[5] = null;
        found_boxes[6] = null;

        found_msg_box = null;
        found_msg = null;

    }

    public void destroy() {
        // After this, any register or handleAction call would dereference the null arrays, so none
        // may follow it.
        boxes = null;
        found_boxes = null;
        messages = null;

        if (!extraFGhighlights.isEmpty()) {
            extraFGhighlights.removeAllElements();
        }
        if (!extraBGhighlights.isEmpty()) {
            extraBGhighlights.removeAllElements();
        }
        extraFGhighlights = null;
        extraBGhighlights = null;
    }

    public int getNumActions() {
        return numActions;
    }

    public int getNumMessages() {
        return numMsgs;
    }

}
