package welmefen.epic;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.OutputHandlerInterface;

/**
 * Dialog that echoes everything printed both to a text area and to a buffer read by getString,
 * until reset.
 */
@SuppressWarnings("serial")
public class OutputHandlerDialog extends JDialog implements
        OutputHandlerInterface
{
    public static final String NEWLINE = System.getProperty("line.separator"); // line.separator
    public static final String UNIXNEWLINE = "\n";

    // This overread is needed to protect us from client's logic
    // that splits up our messages into individual characters or
    // to lines

    private int pendingChar = 0;
    JTextArea outtext;

    boolean useUnixNewline = false;
    StringBuffer sb = new StringBuffer();

    public OutputHandlerDialog(Dialog p)
    {
        super(p);
        setResizable(true);
        setFont(new Font("Courier", Font.PLAIN, 12));
        outtext = new JTextArea(20, 80);
        outtext.setEditable(false);
        JPanel pan = new JPanel();

        JButton si = new FixedSizeButton(Messages.getString("Close"));

        si.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Clearing before dispose means a reopened dialog starts empty. The Enter key and
                // window-closing handlers do the same.
                reset();
                dispose();
            }// actionPerformed(e)
        });// ActionListener()

        si.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                {
                    reset();
                    dispose();
                }
            }
        });

        pan.add(si);

        Container c = getContentPane();

        c.add(pan, BorderLayout.SOUTH);
        c.add(outtext, BorderLayout.CENTER);

        pack();

        /*
         * Center dialog window relative to screen size
         */

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension winSize = getSize();
        // Centers on screen, so an 800-wide window on a 1920-wide screen goes to x = 560.
        setLocation((screenSize.width - winSize.width) / 2,
                (screenSize.height - winSize.height) / 2);

        /*
         * closing the dialog using the window decorations should do the same
         * thing as the "close" button
         */

        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                reset();
                dispose();
            }// windowClosing(e)
        });// WindowAdapter

        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE); // this will allow us to
                                                       // dispose
        // correctly

    }// ctor

    public String getString()
    {
        return sb.toString();
    }

    public void reset()
    {
        sb = new StringBuffer();
        outtext.setText("");
    }

    /**
     * A lone "\r" or "\n" is held in pendingChar and written with the next call. This way "\r"
     * then "\n" sent in separate calls becomes one newline instead of two. Longer strings are
     * converted and written directly.
     */
    public void print(String s)
    {
        String nl = UNIXNEWLINE;

        // overread
        if (s.length() > 1)
        {
            s = convertNewline((pendingChar != 0 ? String.valueOf((char) pendingChar) : "") + s, nl);
            pendingChar = 0;
        }
        else if (pendingChar != 0)
        {
            // we print the pending character because it was an overread
            s = convertNewline((char) pendingChar + s, nl);
            // The held character and this one are converted together, so "\r" followed by "\n"
            // collapses to "\n".
            pendingChar = 0;
        }
        else
        {
            // we keep it as a flag character for future calls to print
            char c = (s.length() > 0) ? s.charAt(0) : 0;
            if (c == '\n' || c == '\r')
            {
                // Nothing is written yet. A later print, print() or close flushes it.
                pendingChar = c; // we will wait until more text comes before
                                 // printing
                s = null;
            }
            else
            {
                // there was no pending char, then print just this character
                pendingChar = 0;
            }
        }
        if (s != null)
        {
            outtext.append(s);
            sb.append(s);
        }
    }

    public void print()
    {
        // An empty string writes nothing of its own but flushes a pending newline.
        print("");
    }

    public void print(Object e)
    {
        print(e.toString());
    }

    public void print(char[] c)
    {
        print(String.valueOf(c));
    }

    public void print(char c)
    {
        print(String.valueOf(c));
    }

    public void print(int i)
    {
        print(String.valueOf(i));
    }

    public void print(long l)
    {
        print(String.valueOf(l));
    }

    public void print(float f)
    {
        print(String.valueOf(f));
    }

    public void print(double d)
    {
        print(String.valueOf(d));
    }

    public void print(boolean b)
    {
        print(String.valueOf(b));
    }

    /*
     * Print a string and then terminate the line.
     */
    public void println(String s)
    {
        // Output always uses "\n". A "\r\n" separator is longer than one character, so it is
        // converted at once.
        print(s + NEWLINE);
    }

    /*
     * Terminate the current line by writing the line separator string.
     */
    public void println()
    {
        // Where the separator is a single "\n", this call only sets pendingChar, and nothing
        // appears until the next print.
        println("");
    }

    public void println(Object e)
    {
        println(e.toString());
    }

    public void println(char[] c)
    {
        println(String.valueOf(c));
    }

    public void println(char c)
    {
        println(String.valueOf(c));
    }

    public void println(int i)
    {
        println(String.valueOf(i));
    }

    public void println(long l)
    {
        println(String.valueOf(l));
    }

    public void println(float f)
    {
        println(String.valueOf(f));
    }

    public void println(double d)
    {
        println(String.valueOf(d));
    }

    public void println(boolean b)
    {
        println(String.valueOf(b));
    }

    public void close()
    {
        if (pendingChar != 0)
        {
            // print out the last unread character
            String nl = UNIXNEWLINE;

            // The added space makes the string longer than one character so it goes through
            // conversion. The space is then cut off.
            String lastChar = convertNewline((char) pendingChar + " ", nl);

            // print all but the space that was added
            print(lastChar.substring(0, lastChar.length() - 1));
        }

        // reset will clean up all buffers
        reset();
    }

    public void setColor(Color c)
    {
        outtext.setBackground(c);
    }

    public boolean isFileOutput()
    {
        return false;
    }

    public void useUnixNewline(boolean val)
    {
        useUnixNewline = val;
    }

    /**
     * Converts to the platform line separator.
     */
    public static String convertNewline(String text)
    {
        return convertNewline(text, NEWLINE);
    }

    /**
     * CRLF, a lone CR and a lone LF each become one newLine: "a\r\nb\rc\nd" with "\n" gives
     * "a\nb\nc\nd".
     */
    public static String convertNewline(String text, String newLine)
    {
        // this might be an expensive method to run
        // so it is best to call it once on a large string
        // instead of many times on smaller ones

        StringBuffer b = new StringBuffer();

        for (int i = 0; i < text.length(); i++)
        {

            char c = text.charAt(i);
            // The last character has no successor, so a trailing "\r" still becomes a newline.
            char c1 = (i + 1 < text.length()) ? text.charAt(i + 1) : '\0';

            if (c == '\r' && c1 != '\n')
            {
                b.append(newLine);
            }
            else if (c == '\n')
            {
                b.append(newLine);
            }
            else if (c != '\r')
            {
                b.append(text.charAt(i));
            }

        }
        return b.toString();
    }

}// class
