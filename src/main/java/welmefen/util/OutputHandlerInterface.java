package welmefen.util;

import java.awt.Color;

/**
 * Note: this is designed to work exactly like
 * java.io.PrintWriter. We just provide a file version
 * of the same thing.
 *
 */
public interface OutputHandlerInterface {

    /** Return StringBuffer as a string */
    public String getString();

    /** reinitialize the string buffer */
    public void reset();

    /* provide the print functionality found in java.io.PrintWriter */
    public void print(String s);

    /**
     * Prints an empty string, so only sb and any held newline are affected.
     */
    public void print();

    public void print(Object o);

    public void print(char[] ch);

    public void print(char ch);

    public void print(int i);

    public void print(long l);

    public void print(float f);

    public void print(double d);

    public void print(boolean b);

    /**
     * Appends a line break after the string, converted like any other newline in the output.
     */
    public void println(String s);

    public void println();

    public void println(Object o);

    public void println(char[] ch);

    public void println(char ch);

    public void println(int i);

    public void println(long l);

    public void println(float f);

    public void println(double d);

    /**
     * Every print and println overload ends in print(String), so the newline handling there
     * applies to all of them.
     */
    public void println(boolean b);

    /** Release the output file */
    public void close();

    /** Set the dialog background color */
    public void setColor(Color c);

    /*  tell whether we're using a file for output */
    public boolean isFileOutput();

    /** set the use of unix newline when output
     * to a file.
     */
    public void useUnixNewline(boolean useUnix);
}
