package welmefen.util;

import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;

import welmefen.resources.Messages;

/**
 * ErrorHandler extends OutputHandler to include error functionality. An
 * ErrorHandler can be used to keep track of errors that occured during
 * parsing and validation. Multiple errors can be printed to the ErrorHandler
 * before being displayed and errors can be cleared.<br>
 * <br>
 * For more information about the features available through inheritance,
 * see the class documentation for OutputHandler.
 * <br>
 * <br>
 * This class extends OutputHandler.
 *
 */

public class ErrorHandler extends OutputHandler implements ErrorHandlerInterface {

	/**
	 * Set by every print(String) call and cleared only by clearError or reset.
	 */
	private boolean errorOccurred = false;

	/**
	 * Creates an tracking error output to a file and a TextArea.
	 *
	 * @param outfile The name of the file to which errors should be logged.
	 * @param owner The parent frame for graphical error-messages
	 * @param rows The number of rows of the text area to put the output in.
	 * @param cols The number of columns of the text area to put the output in.
	 */
	public ErrorHandler(String outfile, Frame owner, int rows, int cols) {
		super(outfile, owner);
		setTitle(Messages.getString("Error"));
		// Only when the superclass chose text-area output is its outtext replaced by one sized
		// rows by cols. The window is then re-packed to fit.
		if (textareaOut) {
			remove(outtext);
			outtext = new TextArea(rows, cols);
			outtext.setEditable(false);
			add("Center", outtext);
			pack();
		}
	}


	public ErrorHandler(Frame owner, int rows, int cols) {
		this((String)null, owner, rows, cols);
	}


	/**
	 * Creates an error output to a file and a TextArea of 10x45.
	 *
	 * @see #ErrorHandler(String, Frame, int, int)
	 * @param outfile The name of the file for error logging.
	 */
	public ErrorHandler(String outfile, Frame owner) {
		this(outfile, owner, 10, 45);
	}

	public ErrorHandler(Frame owner) {
		this((String)null, owner, 10, 45);
	}

	/**
	 * Creates an error output to a file and a TextArea of 10x45
	 * without a parent frame.
	 *
	 * @param outfile The name of the file for error logging.
	 */
	public ErrorHandler(String outfile) {
		this(outfile, (Frame)null);
	}

	/**
	 * Creates an error handler that writes its output into the given buffer.
	 *
	 * @param out_sb The buffer to write the output to.
	 */
	public ErrorHandler(StringBuffer out_sb) {
		// The buffer and Color forms skip the text-area sizing above; the buffer form also sets no
		// title.
		super(out_sb);
	}

	/**
	 * Creates an error handler without a log file or parent frame.
	 *
	 * Parameters are set to defaults of rows=10, cols=45
	 *
	 */
	public ErrorHandler() {
		// The cast is required: a bare null would match the String, StringBuffer, Frame and Color
		// constructors.
		this((String)null);
	}

	/**
	 * Creates an empty error handler with error color of userCol.
	 *
	 * @param userCol The color of errors to be logged.
	 */
	public ErrorHandler(Color userCol) {
		super(userCol, Messages.getString("Error"));
	}

	/**
	 * Displays an error to output. File and command line output is flushed;
	 * otherwise a hidden Text Area is made visible.
	 *
	 * In addition to functionality from OutputHandler, it sets the error
	 * flag so <i>error Occured</i> can be queried later on.
	 *
	 * @see OutputHandler#print(String)
	 * @param pp The String to be printed to the output.
	 */
	public void print(String pp) {
		super.print(pp);
		// Each error is flushed to the file or console right away. Otherwise a hidden text area is
		// shown, so the first error opens the window.
		if(fileOut || commandLineOut) outstrm.flush();
		else if (textareaOut && !isShowing()) setVisible(true);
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
