/*
 * HeadlessOutputHandler sends text to a file, to standard output, or only to an in-memory
 * StringBuffer. Every print and println overload ends in print(String), which converts line
 * endings with OutputHandler.convertNewline and appends the result to sb; it also writes to
 * outstrm when fileOut or commandLineOut is set. A lone '\r' or '\n' is held back until the next
 * print or close. close writes out any held character, records a write error, closes or flushes
 * the stream, then clears the buffer.
 */
package welmefen.util;

import java.awt.Color;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import welmefen.resources.Messages;

public class HeadlessOutputHandler implements OutputHandlerInterface {
  public static final String NEWLINE = System.getProperty("line.separator");
  public static final String UNIXNEWLINE = "\n";
  public static final String MACNEWLINE = "\r";
  public static final String WINDOWSNEWLINE = "\r\n";
  /**
   * Holds a single '\r' or '\n' printed on its own until the next print or close; 0 means nothing
   * is held.
   */
  private int pendingChar = 0;
  /**
   * Stays 0 unless opening fails (FILE_OPEN_FAILED) or close finds a stream error
   * (FILE_WRITE_FAILED).
   */
  private int errorCode ;
  public static final int FILE_OPEN_FAILED = 1 ;
  public static final int FILE_WRITE_FAILED = 2;
  PrintWriter outstrm ;
  boolean fileOut = false ;
  boolean commandLineOut = false ;
  boolean useUnixNewline = false;
  /**
   * Receives every converted string whatever the target; getString reads it, and reset and close
   * replace it.
   */
  StringBuffer sb = new StringBuffer() ;

  public HeadlessOutputHandler(String filename) {
    fileOut = true ;
    try {
      try {
        // UTF-8 is tried first; the fallback below uses the platform default encoding.
        outstrm = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "UTF-8"));
      } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
        outstrm = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename)));
      }
    }
    catch (Exception e) {
      // Both flags are now false, so these messages and all later output go only to sb.
      fileOut = false ;
      errorCode = FILE_OPEN_FAILED ;
      println(Messages.getString("Couldn't open file {0} for output.", filename)) ;
      println(Messages.getString("Using the screen instead.")) ;
      println("") ;
    }
  }

  /** Output to screen */
  public HeadlessOutputHandler() {
    commandLineOut = true ;
    try {
      outstrm = new PrintWriter(new OutputStreamWriter(System.out, "UTF-8"));
    } catch (UnsupportedEncodingException | IllegalArgumentException ex) {
      outstrm = new PrintWriter(new OutputStreamWriter(System.out));
    }
  }

  /** Create an OutputHandler that writes to a StringBuffer */
  public HeadlessOutputHandler(StringBuffer sb) {
    // The caller's buffer is appended to directly, but reset or close swaps in a new buffer, after
    // which the caller's object no longer receives output.
    this.sb = sb ;
    fileOut = false ;
    commandLineOut = false ;
  }

  public String getString() {
    return sb.toString();
  }

  /** Clear the output */
  public void reset() {
    sb = new StringBuffer() ;
  }

  public void print(String s) {
    String l_newline = useUnixNewline ? UNIXNEWLINE:NEWLINE;
    // Strings of two or more characters are converted at once. A lone '\r' or '\n' is held in
    // pendingChar and passed to convertNewline together with the next string, so a CR LF pair
    // printed one char at a time is converted as one unit.
    if (s.length() > 1) {
      if (pendingChar != 0) {
        s = ((char) pendingChar) + s;
        pendingChar = 0;
      }
      s = OutputHandler.convertNewline(s, l_newline);
    } else {
      if (pendingChar != 0) {
        s = OutputHandler.convertNewline(((char) pendingChar) + s, l_newline);
        pendingChar = 0;
      } else {
        // An empty string, as from print(), gives ch 0, so nothing is held and "" is appended.
        char ch = s.length()>0 ? s.charAt(0) : (char)0;
        if (ch == '\n' || ch == '\r') {
          pendingChar = ch;
          s = null;
        } else {
          pendingChar = 0;
        }
      }
    }
    if (s != null) {
      if (fileOut || commandLineOut) {
        outstrm.print(s) ;
      }
      sb.append(s) ;
    }
  }

  public void print() {
    this.print("");
  }

  public void print(Object obj) {
    this.print(obj.toString());
  }

  public void print(char[] s) {
    this.print(String.valueOf(s));
  }

  public void print(char c) {
    this.print(String.valueOf(c));
  }

  public void print(int i) {
    this.print(String.valueOf(i));
  }

  public void print(long l) {
    this.print(String.valueOf(l));
  }

  public void print(float f) {
    this.print(String.valueOf(f));
  }

  public void print(double d) {
    this.print(String.valueOf(d));
  }

  public void print(boolean b) {
    this.print(String.valueOf(b));
  }

  public void println(String s) {
    // The platform NEWLINE added here is converted again in print, so useUnixNewline also governs
    // println endings.
    this.print(s + NEWLINE);
  }

  public void println() {
    this.println("");
  }

  public void println(Object obj) {
    this.println(obj.toString());
  }

  public void println(char[] s) {
    this.println(String.valueOf(s));
  }

  public void println(char c) {
    this.println(String.valueOf(c));
  }

  public void println(int i) {
    this.println(String.valueOf(i));
  }

  public void println(long l) {
    this.println(String.valueOf(l));
  }

  public void println(float f) {
    this.println(String.valueOf(f));
  }

  public void println(double d) {
    this.println(String.valueOf(d));
  }

  public void println(boolean b) {
    this.println(String.valueOf(b));
  }

  public void close() {
    if (pendingChar != 0) {
      String l_newline = useUnixNewline ? UNIXNEWLINE:NEWLINE;
      // A space is added so the held character goes through convertNewline inside a two-character
      // string, and it is cut off again below.
      String s = OutputHandler.convertNewline(((char) pendingChar) + " ", l_newline);
      pendingChar = 0;
      s = s.substring(0, s.length()-1);
      if (fileOut || commandLineOut) {
        outstrm.print(s) ;
      }
      sb.append(s) ;
    }
    if (fileOut) {
      // PrintWriter does not throw IOExceptions, so checkError, which flushes first, is the only
      // way a failed write is noticed.
      if (outstrm.checkError())
	errorCode = FILE_WRITE_FAILED ;
      outstrm.close() ;
    } else if (commandLineOut) {
      outstrm.flush() ;
    }
    // The buffered text is dropped here, so read getString before calling close.
    reset();
  }

  public void setColor(Color c) {
  }

  /** Did the output go to a file? */
  public boolean isFileOutput() {
    return fileOut ;
  }

  /** Returns 0 if operation was completed successfully. */
  public int getErrorCode() {
    return errorCode ;
  }

  /**
   * Takes effect at the next conversion, including for a character already held in pendingChar.
   */
  public void useUnixNewline(boolean flag) {
    useUnixNewline = flag;
  }
  
}
