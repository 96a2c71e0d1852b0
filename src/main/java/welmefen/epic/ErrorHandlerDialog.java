package welmefen.epic;

import java.awt.Dialog;

import javax.swing.JTextArea;

import welmefen.resources.Messages;
import welmefen.util.ErrorHandlerInterface;

/**
 * ErrorHandler class, based on OutputHandlerDialog, that displays a dialog
 * when errors are printed.
 * <p>
 * The dialog is shown as soon as a message is printed.
 * @see welmefen.util.ErrorHandlerInterface
 */
public class ErrorHandlerDialog extends OutputHandlerDialog implements ErrorHandlerInterface
{
  /**
   * Set by print and cleared only by clearError or reset, so callers can poll whether any error
   * was printed since the last clear.
   */
  private boolean errorOccurred = false;
  /**
   * Construct with a reference to the parent dialog and the text area size.
   */
  public ErrorHandlerDialog(Dialog parent, int rows, int cols)
  {
    super(parent);
    setTitle(Messages.getString("Error"));
    setModal(false);
    // The text area built by the superclass is removed and replaced so it takes the requested rows
    // and columns; pack must follow so the dialog sizes to it.
    super.remove(outtext);
    outtext = new JTextArea(rows, cols);
    outtext.setEditable(false);
    super.getContentPane().add(Messages.getString("Center"), outtext);
    pack();
  }

  /**
   * Construct with a reference to the parent dialog and the default text area size.
   */
  public ErrorHandlerDialog(Dialog parent)
  {
    this(parent, 10, 45);
  }

  /**
   * Print a message on the dialog.  Show the dialog if it is not already
   * visible.
   * @param msg the message to print.
   */
  public void print(String msg)
  {
    // The dialog appears on the first printed message; isShowing avoids re-showing a dialog
    // already on screen.
    super.print(msg);
    if (!isShowing())
      setVisible(true);
    errorOccurred = true;
  }

  public void reset()
  {
    super.reset();
    clearError();
  }

  public boolean errorOccurred()
  {
  	return errorOccurred;
  }

  public void clearError()
  {
    // Discards buffered text as well as the flag, so the next error starts from an empty buffer.
    sb = new StringBuffer();
    errorOccurred = false;
  }
}
