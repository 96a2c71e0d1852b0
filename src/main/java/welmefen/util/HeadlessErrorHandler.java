package welmefen.util;

/**
 * HeadlessErrorHandler provides error handling in Headless mode by extending
 * HeadlessOutputHandler.
 * <br>
 * <br>
 */

public class HeadlessErrorHandler extends HeadlessOutputHandler implements ErrorHandlerInterface {

	/**
	 * Set by every print(String) call and cleared only by clearError or reset.
	 */
	private boolean errorOccurred = false;


	/**
	 * Creates a tracking error output to a file.
	 *
	 * @param outfile The name of the file to which errors should be logged.
	 */
	public HeadlessErrorHandler(String outfile) {
		super(outfile);
	}

	/**
	 * Creates an empty error handler with the default output.
	 *
	 */
	public HeadlessErrorHandler() {
	}


	/**
	 * Creates an error handler that writes its output into the given buffer.
	 *
	 * @param out_sb The buffer to write the output to.
	 */
	public HeadlessErrorHandler(StringBuffer out_sb) {
		super(out_sb);
	}

	/**
	 * Warning, this produces a console message, not a GUI dialog message!
	 * Displays an error to output and flushes file or command line output.
	 *
	 * In addition to functionality from OutputHandler, it sets the error
	 * flag so <i>error Occured</i> can be queried later on.
	 *
	 * @see HeadlessOutputHandler#print(String)
	 * @param pp The String to be printed to the output.
	 */
	public void print(String pp) {
		super.print(pp);
		// Only file and console output are flushed; no window is ever shown by this class.
		if(fileOut || commandLineOut) outstrm.flush();
		errorOccurred = true; //set global too
	}


	/**
	 * Resets any internal buffers, files or displays.  This method goes through
	 * the properties available and resets them.
	 *
	 * In addition to functionality from OutputHandler, it clears the error flag
	 * so next error occurance can be detected.
	 *
	 * @see OutputHandler#reset()
	 */
	public void reset() {
		super.reset();
		// The superclass reset runs first; clearError then also replaces sb.
		clearError();
	}


	/**
	 * Returns true if an error occured since the last call to reset or
	 * clearError().
	 *
	 */
	public boolean errorOccurred() {
		return errorOccurred;
	}

	/**
	 * Clears the error flag so another error can be detected or the user
	 * can test for previous errors (has not been redisplyed?) on a later event.
	 *
	 */
	public void clearError() {
		// A fresh buffer replaces sb, so clearing the flag also drops any buffered error text.
		sb = new StringBuffer();
		errorOccurred = false;
	}

}
