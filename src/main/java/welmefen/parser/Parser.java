package welmefen.parser;

import welmefen.app.Handler;
import welmefen.schema.Box;
import welmefen.util.ErrorHandlerInterface;

/**
* This abstract class handles the actual parsing of the input document
*/
public abstract class Parser {

    /**
     * Default does nothing; subclasses that need the handler override this.
     */
    public void init(Handler hndlr) {
	return;
    }

    /**
     * Fills the given root box from the document at uri, read with the inputenc encoding. Problems
     * go to errHandler or are thrown.
     */
    public abstract void parse(String uri, String inputenc, Box root, ErrorHandlerInterface errHandler) 
    throws Exception;

}
