package welmefen.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import welmefen.resources.Messages;

/**
 * ErrorMessage provides how error messages are displayed to the user.
 * Set warnErrors to true to allow applet to display error messages,
 * otherwise, error messages won't be displayed.
 *
 */

public class ErrorMessage {

	/**
	 * warnErrors determines whether or not error messages will be
	 * displayed to the user.
	 */

	private static boolean warnErrors = true;
	/**
	 * Holds the stream to restore when batch mode ends. It is captured again each time batch mode
	 * is switched on.
	 */
	private static boolean batchMode = false;
	private static PrintStream old_out = System.out;

	/**
	 * Setter method for warnErrors.
	 * Set flag to true to warn users of errors.
     * Set to false to suppress all errors.
     * @param f True to warn, False to not warn
	 */
	public static void setWarnErrors(boolean f) {
		warnErrors = f;
	}

	/**
	 * Setter method for batchMode.
	 * In batch mode messages are printed to a temporary log file instead of
	 * being shown in a dialog.
	 * @param f True to turn batch mode on, False to turn it off
	 */
	public static void setBatchMode(boolean f) {

		try {
			// A new temp log file is created on every call, also when f is false and the path goes
			// unused. If creation fails, batch mode is left unchanged.
			setBatchMode(f, File.createTempFile("MF-out", ".log").getPath());
		} catch (Exception e) {
			System.out.println(e);
		}
	}


	/**
	 * Setter method for batchMode with an option to specify a log file.
	 * In batch mode standard output is redirected to the log file.
	 * @param f True to turn batch mode on, False to turn it off
	 */
	public static void setBatchMode(boolean f, String log_file) {
		// Output is redirected only on the switch from off to on, so repeated calls with true keep
		// the first log file. If opening the file fails, batchMode still becomes true while
		// System.out stays as it was.
		if (f && !batchMode) {
			old_out = System.out;
			try {
				System.setOut(new PrintStream(new FileOutputStream(new File(log_file), true), true));
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		else if (!f && batchMode)
			System.setOut(old_out);

		batchMode = f;
	}

	/**
	 * Getter method for the batchMode.
	 */

	public static boolean isBatchMode() {
		return batchMode;
	}

	/**
	 * Displays a message in the GUI when in GUI mode; print it otherwise
	 *
	 * @param s message string
	 */

	public static void doErrMessage(String s) {
		// With warnErrors false the message is dropped, in batch mode as well.
		if (warnErrors) {
			if (!batchMode) {
				JDialog errdlg = new JOptionPane(s, JOptionPane.WARNING_MESSAGE).createDialog(null,Messages.getString("MathFlow Warning"));

				// bring the dialog to the front except on Sun platforms
				if (!SystemInfo.OS_NAME.startsWith("sun"))
					errdlg.toFront();

				// A dialog from JOptionPane.createDialog is modal, so this call blocks until the
				// user dismisses it.
				errdlg.setVisible(true);
			}
			else {
				System.out.println(s);
				System.out.flush();
			}
		}
	}

}
