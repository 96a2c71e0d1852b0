package welmefen.parser.mathml;

/**
 * Thrown when a parsed element cannot be turned into its display peer.
 */
public class PeerException extends Exception {

    /**
     * Holds only the message; no cause is attached.
     */
    public PeerException(String s) {
        super(s);
    }
}
