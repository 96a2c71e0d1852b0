package welmefen.action;

import welmefen.schema.Box;

/**
 * A message attached to a box of the equation, such as a normalization error. The box is
 * flagged as an error, so that MessageHandler makes it blink.
 */
public class Message {

    public Box box;

    public String msgText;

    public Message(Box box, String msgText) {
        this.box = box;
        this.msgText = msgText;
        // A null box is allowed: the message is kept and nothing is flagged.
        if (box != null) {
            // A SyntaxInfo is made only when the box has none, so an existing one is kept.
            if (box.getSyntaxInfo() == null)
                box.setSyntaxInfo(new SyntaxInfo());
            box.getSyntaxInfo().setError(SyntaxInfo.ERROR);
        }
    }
}
