package welmefen.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

import welmefen.resources.Messages;

/**
 * Multimode output class.  You can output to a file, a window,
 * the command line, or a string buffer.
 *
 */
public class OutputHandler extends JFrame implements
    OutputHandlerInterface {

	/** Line separator to use */
    public static final String NEWLINE = System
        .getProperty("line.separator");

	/** UNIX line separator */
    public static final String UNIXNEWLINE = "\n";

	/** Macintosh line separator */
    public static final String MACNEWLINE = "\r";

	/** Windows line separator */
    public static final String WINDOWSNEWLINE = "\r\n";

	/** Used to keep track of return and newline characters */
    private int pendingChar = 0;

	/** Error was detected in output */
    private int errorCode;

	/** Error was detected opening output handler */
    public static final int FILE_OPEN_FAILED = 1;
	/** Error occurred in output handler */
    public static final int FILE_WRITE_FAILED = 2;

    /**
     * Exactly one of fileOut, commandLineOut and textareaOut is true, except in the StringBuffer
     * mode where all are false.
     */
    TextArea outtext;
    PrintWriter outstrm;
    /**
     * Every mode also appends to sb, so getString returns what was printed until reset is called.
     */
    boolean fileOut = false;
    boolean commandLineOut = false;
    boolean textareaOut = false;
    // pick the right newline string
    // not used with text area output.
    boolean useUnixNewline = false;
	/** StringBuffer we're writing to */
    StringBuffer sb = new StringBuffer();

	/**
	 * Creates an new OutputHandler that dumps to a string buffer.
	 * @param sb String buffer to use.
	 */
    public OutputHandler(StringBuffer sb) {
        this.sb = sb;
        fileOut = false;
        commandLineOut = false;
        textareaOut = false;
    }

	/**
	 * Creates a new OutputHandler that writes to a file or to an auxwindow.
	 * @param filename Name of file to use.  If specified, output is dumped
	 *                 to a file.
	 * @param awindow A window to use for display if output is not a file.
	 */
    public OutputHandler(String filename, Frame awindow) {

        // UTF-8 is tried first; if that fails, the platform default encoding is used.
        if (filename != null) {
            fileOut = true;
            try {
                try {
                    outstrm = new PrintWriter (new OutputStreamWriter (
                        new FileOutputStream (filename), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    outstrm = new PrintWriter (new OutputStreamWriter (
                        new FileOutputStream (filename)));
                } catch (IllegalArgumentException a) {
                    outstrm = new PrintWriter (new OutputStreamWriter (
                        new FileOutputStream (filename)));
                }
            } catch (Exception e) {
                // This println runs before any mode is chosen, so these messages only reach sb,
                // not the screen.
                fileOut = false;
                errorCode = FILE_OPEN_FAILED;
                println(Messages.getString("Couldn't open file {0} for output.", filename));
                println(Messages.getString("Using the screen instead."));
                println("");
                if (awindow != null) {
                    // Replacing a non-null window with this only affects the background source
                    // below; a null window still falls back to the command line.
                    awindow = this;
                }
            }
        }
        // Runs both when no file name was given and when opening the file failed.
        if (!fileOut) {
            if (awindow != null) {
                commandLineOut = false;
                textareaOut = true;
                setResizable(true);
                setFont(new Font("Courier", Font.PLAIN, 12));
                setBackground(awindow.getBackground());
                outtext = new TextArea(20, 80);
                outtext.setEditable(false);
                JPanel p = new JPanel();
                JButton b = new FixedSizeButton(Messages.getString("Close"));
                b.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent ae) {
                        reset();
                        dispose();
                    }
                });
                b.addKeyListener(new KeyAdapter() {

                    public void keyPressed(KeyEvent ke) {
                        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                            reset();
                            dispose();
                        }
                    }
                });
                p.add(b);
                getContentPane().add(p, "South");
                getContentPane().add(outtext, "Center");
                pack();
                Dimension ds =
                    Toolkit.getDefaultToolkit().getScreenSize();
                Dimension size = getSize();
                // Centers the window on the screen.
                setLocation(
                    (ds.width - size.width) / 2,
                    (ds.height - size.height) / 2);
                addWindowListener(new WindowAdapter() {

                    public void windowClosing(WindowEvent we) {
                        reset();
                        dispose();
                    }
                });
                // Closing is handled by the listener above, which clears the text before
                // disposing.
                setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
            } else {
                commandLineOut = true;
                textareaOut = false;
                try {
                    outstrm = new PrintWriter(new OutputStreamWriter(
                        System.out, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    outstrm = new PrintWriter(new OutputStreamWriter(
                        System.out));
                } catch (IllegalArgumentException a) {
                    outstrm = new PrintWriter(new OutputStreamWriter(
                        System.out));
                }
            }
        }
    }

	/**
	 * Creates a new OutputHandler that writes to its own window.
	 * @param background Background color to use.
	 * @param title The title of the window.
	 */
    public OutputHandler(Color background, String title) {
        fileOut = false;
        commandLineOut = false;
        textareaOut = true;
        setResizable(true);
        setFont(new Font("Courier", Font.PLAIN, 12));
        setBackground(background);
        setTitle(title);
        outtext = new TextArea(20, 80);
        outtext.setEditable(false);
        JPanel p = new JPanel();
        JButton b = new FixedSizeButton(Messages.getString("Close"));
        b.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent ae) {
                reset();
                dispose();
            }
        });
        b.addKeyListener(new KeyAdapter() {

            public void keyPressed(KeyEvent ke) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    reset();
                    dispose();
                }
            }
        });
        p.add(b);
        getContentPane().add(p, "South");
        getContentPane().add(outtext, "Center");
        pack();
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent we) {
                reset();
                dispose();
            }
        });
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    }

    /**
     * Convenience constructor.  Sends output to the command line.
     *
     */
    public OutputHandler() {
    	// The casts pick the (String, Frame) constructor.
    	this((String)null, (Frame)null);
    }

	/**
	 * Creates a new OutputHandler that writes to a file.  If filename is null,
	 * then output goes to command line.  If an error occurs in writing to the file,
	 * <code>getErrorCode</code> returns a nonzero value.
	 * @param filename Name of file to use.  If specified, output is dumped
	 *                 to a file.
	 */
    public OutputHandler(String filename) {
    	this(filename, (Frame)null);
    }

	/**
	 * Creates a new OutputHandler that writes to the command line, or to a Frame
	 * if specified.  Normally output goes to command line.
	 * @param awindow A window to use for display.
	 */
    public OutputHandler(Frame awindow) {
    	this((String)null, awindow);
    }

	/**
	 * Returns a string containing the entire output when writing to a string object.
	 * @return contents of the output string buffer.
	 */
    public String getString() {
        return sb.toString();
    }

	/**
	 * Clears the string buffer and the text area.
	 */
    public void reset() {
        // Replaces sb rather than clearing it, so a buffer passed to the StringBuffer constructor
        // keeps its contents.
        sb = new StringBuffer();
        if (textareaOut) {
            outtext.setText("");
        }
    }

	/**
	 * Writes a string to the output.
	 * @param s String to write to output.
	 */
    public void print(String s) {
    	// Text area output always uses "\n"; other outputs use "\n" only when useUnixNewline is
    	// set, otherwise the platform separator.
    	String newline = ((textareaOut || useUnixNewline)?UNIXNEWLINE:NEWLINE);

		/* If s is more than one character, convert newlines to default format. */
		/* A single return or newline is held in pendingChar until the next print */
		/* so that a following newline can be combined with it. */
    	if (s.length() > 1) {
    		if (pendingChar != 0) {
    			// The held character is prefixed so that a string starting with "\n" merges with a
    			// held "\r".
    			s = (char)pendingChar + s;
    			pendingChar = 0;
    		}
    		s = convertNewline(s, newline);
    	} else if (pendingChar != 0) {
			/* Last print ended with a single return or newline */
			/* character; convert it together with this string. */
    		s = convertNewline((char)pendingChar + s, newline);
    		pendingChar = 0;
    	} else {
    		// Empty input gives ch 0 and writes nothing.
    		char ch = (s.length() > 0 ? s.charAt(0) : 0);
    		if (ch == '\n' || ch == '\r') {
				/* We have a single newline character. */
				/* Set pendingChar so the next print will know */
				/* what to do.  Don't set s to anything */
				/* or things will double up when current */
				/* print statement is done. */
    			pendingChar = ch;
    			s = null;
    		} else {
				/* We have a single character that isn't a newline. */
    			pendingChar = 0;
    		}
    	}

    	// Output goes to the stream or the text area, and is always recorded in sb as well.
    	if (s != null) {
    		if (fileOut || commandLineOut) {
    			outstrm.print(s);
    		} else if (textareaOut) {
    			outtext.append(s);
    		}
    		sb.append(s);
        }
    }

	/**
	 * Writes a string to the output.
	 */
    public void print() {
        print("");
    }

	/**
	 * Writes a string to the output.
	 * @param o Object (use its toString) to write.
	 */
    public void print(Object o) {
        // A null object throws a NullPointerException.
        print(o.toString());
    }

	/**
	 * Writes a char array to the output.
	 * @param ch The char array to write to the output.
	 */
    public void print(char[] ch) {
        print(String.valueOf(ch));
    }

	/**
	 * Writes a char object as a string to the output.
	 * @param ch The char object to write to the output.
	 */
    public void print(char ch) {
        print(String.valueOf(ch));
    }

	/**
	 * Writes an <code>int</code> object as a string to the output.
	 * @param i The <code>int</code> object to write to the output.
	 */
    public void print(int i) {
        print(String.valueOf(i));
    }

	/**
	 * Writes a <code>long</code> object as a string to the output.
	 * @param l The <code>long</code> object to write to the output.
	 */
    public void print(long l) {
        print(String.valueOf(l));
    }

	/**
	 * Writes a <code>float</code> object as a string to the output.
	 * @param f The <code>float</code> object to write to the output.
	 */
    public void print(float f) {
        print(String.valueOf(f));
    }

	/**
	 * Writes a <code>double</code> object as a string to the output.
	 * @param d The <code>double</code> object to write to the output.
	 */
    public void print(double d) {
        print(String.valueOf(d));
    }

	/**
	 * Writes a <code>boolean</code> value as a string to the output.
	 * @param b The <code>boolean</code> value to write to the output.
	 */
    public void print(boolean b) {
        print(String.valueOf(b));
    }

    /**
     * Writes a string to the output.  A newline character(s) is added
     * to the end of the string.
     * @param s The string to write to the output.
     */
    public void println(String s) {
		/* Use regular print function since pendingChar handled there. */
        print(s + NEWLINE);
    }

	/**
	 * Writes a newline character to the output.
	 */
    public void println() {
        println("");
    }

	/**
	 * Writes an <code>Object</code> object as a string to the output.
	 * A newline character(s) is added to the end of the string.
	 * @param o The <code>Object</code> object to write to the output.
	 */
    public void println(Object o) {
        println(o.toString());
    }

	/**
	 * Writes a char array to the output.  A newline character(s) is added
	 * to the end of the string.
	 * @param ch The char array to write to the output.
	 */
    public void println(char[] ch) {
        println(String.valueOf(ch));
    }

	/**
	 * Writes a char object as a string to the output.
	 * A newline character(s) is added to the end of the string.
	 * @param ch The char object to write to the output.
	 */
    public void println(char ch) {
        println(String.valueOf(ch));
    }

	/**
	 * Writes an <code>int</code> object as a string to the output.
	 * A newline character(s) is added to the end of the string.
	 * @param i The <code>int</code> object to write to the output.
	 */
    public void println(int i) {
        println(String.valueOf(i));
    }

	/**
	 * Writes a <code>long</code> object as a string to the output.
	 * A newline character(s) is added to the end of the string.
	 * @param l The <code>long</code> object to write to the output.
	 */
    public void println(long l) {
        println(String.valueOf(l));
    }

	/**
	 * Writes a <code>float</code> object as a string to the output.
	 * A newline character(s) is added to the end of the string.
	 * @param f The <code>float</code> object to write to the output.
	 */
    public void println(float f) {
        println(String.valueOf(f));
    }

	/**
	 * Writes a <code>double</code> object as a string to the output.
	 * A newline character(s) is added to the end of the string.
	 * @param d The <code>double</code> object to write to the output.
	 */
    public void println(double d) {
        println(String.valueOf(d));
    }

	/**
	 * Writes a <code>boolean</code> value as a string to the output.
	 * A newline character(s) is added to the end of the string.
	 * @param b The <code>boolean</code> value to write to the output.
	 */
    public void println(boolean b) {
        println(String.valueOf(b));
    }

	/**
	 * Writes any pending newline and closes the output.
	 */
    public void close() {
		/* Handle any pending newline characters */
    	if (pendingChar != 0) {
    		// Pads with a space so that a held '\r' is not treated as the start of "\r\n", then
    		// strips the space after conversion.
    		String lineBreak = (textareaOut?UNIXNEWLINE:NEWLINE);
    		String s = convertNewline(((char)pendingChar + " "), lineBreak);
    		s = s.substring(0, s.length() - 1);
    		pendingChar = 0;
    		if (fileOut || commandLineOut) {
    			outstrm.print(s);
    		} else if (textareaOut) {
    			outtext.append(s);
    		}
    		sb.append(s);
    	}

        if (fileOut) {
            // PrintWriter does not throw on write errors; checkError is the only way to detect
            // them.
            if (outstrm.checkError()) {
                errorCode = FILE_WRITE_FAILED;
            }
            outstrm.close();
        } else if (commandLineOut) {
            // System.out is only flushed, never closed.
            outstrm.flush();
        } else if (textareaOut) {
            reset();
            dispose();
        }
    }

	/**
	 * Sets the color of the window for display.
	 * @param c The color the window is set to.
	 */
    public void setColor(Color c) {
        // Throws a NullPointerException in modes with no text area.
        outtext.setBackground(c);
    }

	/**
	 * Returns whether the Output Handler is writing
	 * to a file.
	 * @return boolean containing fileOut.
	 */
    public boolean isFileOutput() {
        return fileOut;
    }

	/**
	 * Returns the error code.
	 * @return error code.
	 */
    public int getErrorCode() {
        return errorCode;
    }

	/**
	 * Sets the useUnixNewLine to the user specified value.
	 * If set to true, the unix newline will be used when writing
	 * to a file.  If set to false, the newline will match the OS.
	 * @param useUnix true of you want to use unix newline on file
	 *  output.  false otherwise.
	 */
    public void useUnixNewline(boolean useUnix) {
        useUnixNewline = useUnix;
    }
    
    /**
     * Converts all newlines in <code>s</code> to the default format.
     */
    public static String convertNewline(String s) {
    	return convertNewline(s, NEWLINE);
    }
    
    /**
     * Converts all newlines in <code>s</code> to <code>newline</code>.
     */
    public static String convertNewline(String s, String newline) {
        StringBuffer buf = new StringBuffer();

		/* Convert newlines to the given newline */
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            char nextChar = (i+1 < s.length() ? s.charAt(i+1) : 0);
			/* "\r\n" is turned into a single newline */
            if (c == '\r' && nextChar != '\n') {
                buf.append(newline);
            } else if (c == '\n') {
                buf.append(newline);
            } else if (c != '\r') {
            	buf.append(s.charAt(i));
            }
        }
        
        return buf.toString();
    }
}
