package welmefen.parser.mathml;

import welmefen.util.ErrorHandlerInterface;

/**
 * Exception class for parse errors.
 */
public class ParseException extends Exception {
    
    Tokenizer tk;
    
    /** Constructs a new ParseException with the given message that was 
     * encountered at the current location in the tk object */
    public ParseException(String msg, Tokenizer tk) {
        super(msg);
        this.tk = tk;
    }
    
    /** Uses the ErrorHandler interface to print the error message and 
     * the Tokenizer to print the context. */
    public void printError(ErrorHandlerInterface ehi) {
        ehi.println(getMessage());
        if (tk != null) {
            tk.printError(ehi);
        }
    }
    
    /** Return the offset in the input string at which the error occured.
     */
    public int getErrorOffset()
    {
      // Reports the offset of the last token consumed, which is the input index just past that
      // token. Returns 0 when there is no current token.
      if (tk.getCurrentToken() != null)
        return tk.getCurrentToken().getOffset();
      else
          return 0;
    }
    
}
