package welmefen.wizard;

/**
 * Thrown when a command line parameter has a value that cannot be used.
 */
public class ParameterException extends Exception {

    public ParameterException(String parameter, String value) {
        // Parameter "width" with value "x" gives: Bad value "x" for parameter width.
        super("Bad value \"" + value + "\" for parameter " + parameter);
    }
}
