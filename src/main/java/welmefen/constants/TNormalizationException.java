package welmefen.constants;

import welmefen.schema.Box;

/**
 * Thrown when an equation cannot be normalized. It names the offending box.
 */
public class TNormalizationException extends Exception {

    private Box box;

    /**
     * The box is kept as given; getBox returns it for the caller to mark.
     */
    public TNormalizationException(String s, Box box) {
        super(s);
        this.box = box;
    }

    public Box getBox() {
        return box;
    }

    public String getString() {
        return getMessage();
    }
}
