package welmefen.parser.mathml;

import welmefen.schema.Box;

/**
 * Thrown when presentation markup cannot be converted to content markup. It may name the
 * offending box.
 */
public class P2CConverterException extends Exception {

    private Box box;

    public P2CConverterException(String s) {
        // The box is then null, so callers of getBox must allow for none.
        this(s, null);
    }

    public P2CConverterException(String s, Box box) {
        super(s);
        this.box = box;
    }

    public Box getBox() {
        return box;
    }

    /**
     * Same text as getMessage.
     */
    public String getString() {
        return getMessage();
    }
}
