package welmefen.util;

import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;

import netscape.security.PrivilegeManager;

import welmefen.app.EditorPanel;
import welmefen.resources.Messages;

/** This class displays the help file.
    If a key has been supplied, it tries to jump to the appropriate help topic.
    If the help URL was not specified, or is not a valid URL,
    a simple help window is displayed instead.
    
    If the HelpFrame is called from an applet, the document is displayed
    with AppletContext.showDocument.
    If the HelpFrame is called from an application, and the helpExecutable is specified, 
    we call Runtime.getRuntime.exec() to open the helpfile.
    Otherwise, the browser launcher is used to open the help URL.

    If the program (applet or application) wants to read helpExecutable from a file,
    HelpFrame should be called with the name of the properties file. Here is an example:
    new HelpFrame(EditorPanel, this, "helpTopicName", "options.txt");
    the method looks for helpExe= property in the options.txt file.

    helpExecutable should launch the browser, and pass one parameter (the help text url) to it.
    The only substitution made here is that we put the full help topic url instead of %1.
*/

public class HelpFrame
{
  private String key;
  private EditorPanel editorPanel;

  // Host window of the editor panel, or a new Frame if there is no panel
  private Window topWindow;	
  private Window directParent;	
  
  protected Clipboard systemClipboard;
  protected static final int VENDOR_NETSCAPE = 1;
  protected static final int VENDOR_MICROSOFT = 2;
  protected static final int VENDOR_OTHER = 0;
  protected int vendor;

  public HelpFrame(String key, String propertiesFileName)
  {
    this(null, null, key, propertiesFileName);
  }
  
  public HelpFrame(EditorPanel editorPanel, Window directParent, String key)
  {
    this(editorPanel, directParent, key, null);
  }
  
  /** Constructor. Parameters:
   * @editorPanel - the editor panel requesting help (can be null).
   * @directParent - a Frame or Dialog that initiated the help (can be null).
   * @key - optional help topic name.
   * @propertiesFileName - optional filename to read properties from.
   *   Helper properties here could be:
   *    <b>helpExe</b> - the name of external program to launch the help, unless built in BrowserLauncher is used.
   *     For example: "rundll32.exe url.dll,FileProtocolHandler file:// %1" is split on whitespace
   *       into the command array passed to Runtime.exec().
   *
   */
  public HelpFrame(EditorPanel editorPanel, Window directParent, String key, String propertiesFileName) {
    // Without an editor panel, a new Frame serves as owner, so the wait cursor and the simple help
    // dialog still have a window.
    if (editorPanel != null)
      topWindow = editorPanel.getHostWindow(); 
    else
      topWindow = new Frame(); 
    this.editorPanel = editorPanel;
    this.directParent = directParent;
    this.key = key;

    // read optional properties
    if (propertiesFileName != null) {
      // The loader returns null for a missing or unreadable file, which is handled like an empty
      // one.
      Hashtable h = loadOptionsFromFile(propertiesFileName);
      if (h != null && !h.isEmpty()) {
	// showHelp reads this value back through HelpInfo.getHelpExecutable.
	String helpExe = (String) h.get("helpExe");
	if (helpExe != null)
	  HelpInfo.setHelpExecutable(helpExe);
      }
    }

    // A null or empty help URL goes straight to the built-in simple help.
    if (HelpInfo.getHelpURL() == null || HelpInfo.getHelpURL().equals(""))
      // help filename not specified, we will try our luck with simplified help
      showSimpleHelp();
    else
      showHelp();
  }


  /**
   * Prefers the applet context, then the helpExe command, then the browser launcher. A URL that
   * can't be parsed or a launch that fails ends in the simple help dialog.
   */
  private void showHelp() {
    String url = null;
    
    // Without a key, the general topic URL is used.
    if (key == null || key.length() <= 0)
      url = HelpInfo.getAbsoluteTopicURL();
    else
      url = HelpInfo.getAbsoluteTopicURL(key);
    
    // strip a trailing slash
    if (url.endsWith("/"))
      url = url.substring(0, url.length()-1);
    
    if (url != null) {
      // Set cursors to hourglass
      if (topWindow != null)
	topWindow.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      if (directParent != null)
	directParent.setCursor(new Cursor(Cursor.WAIT_CURSOR));
      
      // If we are in an applet, must do showDocument
      URL applarg = null;
      try {
	applarg = new URL(HelpInfo.convertToURL(url));
      }
      catch (MalformedURLException me) {
	// Reset cursors
	if (topWindow != null)
	  topWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	if (directParent != null)
	  directParent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	showSimpleHelp();
	return;
      }
      if (editorPanel != null && editorPanel.getOwnerApplet() != null) {
	AppletContext ctx = editorPanel.getOwnerApplet().getAppletContext();
	// Only Netscape VMs ask for the UniversalConnect privilege. Failing to get it is only logged,
	// and showDocument is still called.
	if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
	  try {
	    PrivilegeManager.enablePrivilege("UniversalConnect");
	  }
	  catch (Exception ex) {
	    System.out.println(Messages.getString("couldn't get permission for URL connect"));
	  }
	}
	// "_blank" asks the browser to open the help in a new window.
	ctx.showDocument(applarg, "_blank");  
      }
      else {
	// we are in an application
	if (HelpInfo.getHelpExecutable() != null) {
	  // Take helpExecutable string, exec() it with %1 replaced with the help file name
	  Vector commandV = parseHelpExe(HelpInfo.getHelpExecutable());
	  // In each token the first "%1" is replaced by the full topic URL, and tokens without it pass
	  // unchanged. Example: rundll32.exe url.dll,FileProtocolHandler %1 gives three entries, the
	  // last being the URL itself.
	  int size=commandV.size();
	  String commandArray[] = new String[size];
	  int idx;
	  String command=null;
	  for (int i=0; i<size; i++) {
	    command = (String)commandV.elementAt(i);
	    idx = command.indexOf("%1");
	    if (idx >= 0) {
	      commandArray[i] = command.substring(0, idx) +
		url +
		command.substring(idx+2);
	    }
	    else
	      commandArray[i] = command;
	  }
	  try {
	    // The array form skips the whitespace splitting that exec(String) would apply, so the URL
	    // stays one argument.
	    Runtime.getRuntime().exec(commandArray);
	  }
	  catch (IOException ex) {
	    // Cleared so later requests go straight to the browser launcher instead of retrying this
	    // command. The launcher is tried now, and the simple help is shown only if that also
	    // fails.
	    HelpInfo.setHelpExecutable(null);
	    System.out.println(Messages.getString("can't use specified helpExe:")+ex.toString());
	    System.out.println(Messages.getString("use your own utility to launch the browser"));
	    try {
	      HelpInfo.getBrowserLauncherObject().openURL(url);
	    }
	    catch (IOException e) {
	      showSimpleHelp();
	    }
	  }
	}
	else {// help exe is not specified
	  try {
	    HelpInfo.getBrowserLauncherObject().openURL(url);
	  }
	  catch (IOException e) {
	    showSimpleHelp();
	  }
	}
      }
      try {
	// Keeps the wait cursor for 0.9 s while the browser or helper starts. The calling thread
	// blocks for that time.
	Thread.sleep(900);
	    
	// Reset cursors
	if (topWindow != null)
	  topWindow.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	if (directParent != null)
	  directParent.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
      catch (InterruptedException e) {
      }
    }
  }


  private void showSimpleHelp() {
    SimpleHelpJDialog helpDialog = null;
    int x = 0;
    int y = 0;

    // Display it offset from the parent window
    if (directParent != null) {
      // directParent is preferred as owner and position reference. If it is neither a Frame nor a
      // Dialog, no dialog is created and topWindow is not tried.
      if (directParent instanceof Frame)
	helpDialog = new SimpleHelpJDialog((Frame) directParent);
      else if (directParent instanceof Dialog)
	helpDialog = new SimpleHelpJDialog((Dialog) directParent);
      x = directParent.getBounds().x;
      y = directParent.getBounds().y;
    }
    else if (topWindow != null) {
      if (topWindow instanceof Frame)
	helpDialog = new SimpleHelpJDialog((Frame) topWindow);
      else if (topWindow instanceof Dialog)
	helpDialog = new SimpleHelpJDialog((Dialog) topWindow);
      x = topWindow.getBounds().x;
      y = topWindow.getBounds().y;
    }
    if (helpDialog != null) {
      // Offset 30 pixels right and down from the owner's corner. For an owner at (100, 50) the
      // dialog opens at (130, 80).
      helpDialog.setLocation(new Point(x+30, y+30));
      helpDialog.setVisible(true);
    }
  }
    
  // Parse helpExe parameter (e.g. rundll32 file://%1)
  // respect double quotes in command parameter line
  // return Vector with parsed string
  private Vector parseHelpExe(String src) {
    // Splits on whitespace and rejoins the tokens between an opening and a closing double quote
    // with single spaces. The quotes stay in the result, and runs of spaces inside them shrink to
    // one. Example: "C:\Program Files\h.exe" %1 gives two entries, the quoted path and %1.
    Vector resV = new Vector();
    StringTokenizer st = new StringTokenizer(src);
    
    String token=null;
    String lasttoken=null;
    boolean cont_flag=false;
    
    while (st.hasMoreTokens()) {
      token=st.nextToken();
      // a token that opens a quote without closing it starts a multi-token argument
      if (token.startsWith("\"") && !(token.length() > 1 && token.endsWith("\""))) {
	lasttoken=token;
	cont_flag=true;
	continue;
      }
      if (cont_flag) {
	if (token.endsWith("\"")) {
	  cont_flag=false;
	  token=lasttoken+" "+token;
	  lasttoken=null;
	  resV.add(token);
	}
	else {
	  token=lasttoken+" "+token;
	  lasttoken=token;
	}
      }
      else 
	resV.add(token);
    }
    // An argument whose closing quote never comes is not in the result, since only the closing
    // token adds it.
    return resV;
  }

  // Parser for the options file.
  // Format of this file: property_name=value
  // Example: helpExe=rundll32.exe
  private Hashtable loadOptionsFromFile(String filename) {
    Hashtable ht = new Hashtable();
    try {	      
      BufferedReader rd = new BufferedReader(new FileReader(filename));
      try {
	String s = null;
	do {
	  s = rd.readLine();
	  if (s != null) {
	    // Splits at the first '=', so values may contain '='. Key and value are trimmed. Lines
	    // without '=', or where '=' is the last character, are skipped, and a repeated key keeps
	    // its last value. Example: "helpExe = a b=c" gives key helpExe and value "a b=c".
	    int i=s.indexOf("=");
	    if (i>=0 && i<s.length()-1)
	      ht.put(s.substring(0, i).trim(), s.substring(i+1).trim());
	  }
	}
	while (s != null);
      }
      finally {
	rd.close();
      }
      return ht;
    }
    catch (FileNotFoundException fe){ // well, there is no file
      // Any read failure, not only a missing file, returns null rather than a partly filled table.
      return null;      
    }
    catch (Exception e) {
      return null;
    }
  }
  
  
  // Simple dialog if help file not specified
  // Displays a simplified HTML version of the help
  private class SimpleHelpJDialog extends JDialog {
    
    /**
     * Shown by JEditorPane as HTML when no help URL is set or opening the help URL fails.
     */
    private String helpText = 
      "<html>"+
      "<h1>Using the Editor</h1>"+
      "<h2>Templates</h2>"+
      "<p>The editor is based on the idea of an "+
      "equation template. There are templates for fractions, "+
      "subscripts, superscripts, matrices, etc. To build an "+
      "equation, you insert templates, and then fill in the blanks.</p>"+
      "<p>To fill in the blanks, enter letters and numbers from the "+
      "keyboard, select symbols from a palette, or replace a blank "+
      "with another template. If you select something before inserting "+
      "a template from the toolbar, the symbol or expression you've selected "+
      "will automatically be inserted into the first blank in the "+
      "template. Some people describe this as \"wrapping\" a template around "+
      "a selection.</p>"+
      "<p>By nesting equation templates inside one another, you can build up "+
      "almost any equation. Navigate around an equation using the mouse "+
      "and arrow keys. You can also cut and paste sub-expressions to "+
      "build up more complex expressions.</p>"+
      "<h2>Moving the Cursor</h2>"+
      "<p>Most of the time, cursor movement in MathFlow Editor works as you "+
      "would expect, and you don't need to think too hard about it. However, "+
      "as the cursor moves through your equation, its shape changes to give "+
      "you extra information about the equation structure. Spending a few "+
      "minutes learning about the subtleties of cursor movement will have a "+
      "big pay off in the long run.</p>"+
      "<p>MathFlow Editor tries to make cursor movement as natural and as intuitive "+
      "as possible. In general, the left, right, up and down arrows move the "+
      "cursor to the next valid insertion point in the corresponding direction. "+
      "Similarly, clicking the"+ 
      " mouse anywhere in an equation moves the cursor to the closest valid "+
      "location to the click. The cursor may occasionally not move exactly "+
      "as you would expect on account of the nesting of the MathML structure. "+
      "In these cases, the cursor movement is giving you additional information "+
      "about the structure of your equation.</p>"+
      "<p>To help you follow where the cursor is in the MathML structure of the "+
      "equation, the MathFlow Editor gives two visual cues. The cursor position is "+
      "represented "+
      "by a blinking red vertical bar. However, note that there is a faint "+
      "gray rectangle as well. This gray rectangle is outlining the equation "+
      "template containing the cursor location, and is the first cue about "+
      "the MathML structure near the cursor.</p>"+
      "<p>The second visual cue about the location of the cursor in the nested "+
      "MathML template structure is the MathML Ancestry panel. As you move the "+
      "cursor, you can see the nesting of MathML templates, with the inner "+
      "most template or symbol that the cursor is on at the far right of the "+
      "Ancestry panel, and the outermost <math> template on the left.</p>"+
      "<p>In more complicated situations, one might have several nested rows, "+
      "whose right hand edges all line up. When this happens, hitting the right "+
      "arrow will move the cursor from an inner template to an outer template in "+
      "the nesting. Although you will see the gray rectangle outlining the "+
      "parent template and MathML Ancestry panel change, the actual cursor "+
      "position stays the same.</p>"+
      "<h2>Cursor Movement Shortcuts</h2>"+
      "<p>A collection of keyboard shortcuts facilitate cursor navigation and "+
      "selection. These shortcuts don't correspond to menu entries, but "+
      "rather common mouse operations.</p>"+

      "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\">"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>TAB</td><td>TAB cycles the cursor between the open template"+
      "blanks in an equation. After all the templates have been"+
      "visited, hitting TAB moves the cursor to the end of the equation."+
      "Continuing to hit TAB repeats the cycle.</td>"+
      "</tr>"+
      
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ENTER</td><td>When the cursor is at a location in the"+
      "MathML structure where a newline is valid, ENTER inserts one.</td>"+
      "</tr>"+
	
      "<tr align=\"left\" valign=\"top\">"+
      "<td>End</td><td>Moves the cursor to the end of the current line.</td>"+
      "</tr>"+
	
      "<tr align=\"left\" valign=\"top\">"+
      "<td>Home</td><td>Move the cursor to the beginning of the current line.</td>"+
      "</tr>"+
	
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-Home</td><td>Move the cursor to the beginning of the equation.</td>"+
      "</tr>"+
	
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-End</td><td>Move the cursor to the end of the equation.</td>"+
      "</tr>"+
	
      "<tr align=\"left\" valign=\"top\">"+
      "<td>SHIFT-right arrow</td><td>Extends the selection to the right.</td>"+
      "</tr>"+
	
      "<tr align=\"left\" valign=\"top\">"+
      "<td>SHIFT-left arrow</td><td>Extends the selection to the left.</td>"+
      "</tr>"+
	
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-a</td><td>Select all.</td>"+
      "</tr>"+
	
      "</table>"+
      
      "<h2>Program Shortcuts</h2>"+
      "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\">"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-n</td><td>new equation</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-q or alt-F4</td><td>quit</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-a</td><td>select all</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-c</td><td>copy</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-v</td><td>paste</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-x</td><td>cut</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-z</td><td>undo</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-,</td><td>shrink</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-.</td><td>magnify</td>"+
      "</tr>"+
      
      "</table> "+
      "<h2>Template Shortcuts</h2>"+
      "<table width=\"400\" cellpadding=\"2\" cellspacing=\"0\" border=\"1\">"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-r</td><td>insert row template (&lt;mrow&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-y</td><td>insert style change template (&lt;mstyle&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-t</td><td>insert text template (&lt;mtext&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-f or ctrl-/</td><td>insert fraction template (&lt;mfrac&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-l, ctrl-b or ctrl-_</td><td>insert subscript template (&lt;msub&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-h, ctrl-p or ctrl-^</td><td>insert superscript template (&lt;msup&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-j</td><td>insert sub and superscript template (&lt;msubsup&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-Q</td><td>insert square root template (&lt;msqrt&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-R</td><td>insert nth root template (&lt;mroot&gt;)</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-0, ctrl-9 or ctrl-P</td><td>insert parenthesized expression template</td>"+
      "</tr>"+
      "<tr align=\"left\" valign=\"top\">"+
      "<td>ctrl-i</td><td>insert definite integral template</td>"+
      "</tr>"+
      "</table>"+
      "<p>One final template shortcut that should be mentioned here doesn't "+
      "involve the control key at all. Hitting the '^' character (by itself "+
      "without the CTRL key) adds a superscript to the previous expression "+
      "so that typing 'x^2' gives x with a superscript as expected.</p>"+
      "</html>";

    private Window ownerWindow;
    
    /**
     * Leaving it non-modal keeps the owner window usable while help is shown.
     */
    public SimpleHelpJDialog(Frame parent) {
      // non modal
      super(parent, Messages.getString("Help"), false);
      ownerWindow = parent;
      initUI();
    }
        
    public SimpleHelpJDialog(Dialog parent) {
      // non modal
      super(parent, Messages.getString("Help"), false);
      ownerWindow = parent;
      initUI();
    }

    private void initUI() {
      setBackground(ownerWindow.getBackground());
      setFont(new Font("Courier", Font.PLAIN , 12));
      
      getContentPane().setLayout(new BorderLayout());
      
      JEditorPane pane = new JEditorPane();
      HTMLEditorKit kit = new HTMLEditorKit();
      pane.setEditorKit(kit);
      pane.setText(helpText);
      // Start the caret off at the start of the document
      pane.setCaretPosition(0);
      // Don't let someone change the text
      pane.setEditable(false);

      JScrollPane scrollPane = new JScrollPane(pane);
      // Sets the initial scroll area to 600 by 450 pixels, and pack sizes the dialog around it.
      scrollPane.setPreferredSize(new Dimension(600, 450));

      JPanel holderPanel = new JPanel(new BorderLayout());
      holderPanel.add(scrollPane, BorderLayout.CENTER);

      getContentPane().add(holderPanel, BorderLayout.CENTER);

      pack();
      
      // Each help request builds a new dialog, so closing disposes it instead of keeping it
      // hidden.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

  }

}
