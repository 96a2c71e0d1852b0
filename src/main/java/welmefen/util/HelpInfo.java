package welmefen.util;

import java.applet.AppletContext;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JOptionPane;

import netscape.security.PrivilegeManager;

import welmefen.app.EditorPanel;
import welmefen.resources.Messages;

/**
 * Utility class for referring to various forms of documentation.
 *
 */
public class HelpInfo {
  /**
   * Keeps a variable indicating where the help is. Default is an empty string.
   */
  private static String helpURL = "";

  /**
   * Holds the name of an help executable to run. Default is null.
   */
  private static String helpExe = null;

  /**
   * Keeps a static string indicating where help is relative to install dir. It
   * is used to find the location of the help file.
   */
  private static String pathFromInstallDir = "";

  /**
   * Keeps a static string indicating what the prompt should say if the user
   * isn't in the installation directory. Default is "installation".
   */
  private static String promptForInstallDir = "installation";

  /**
   * The path of the help file from any file system.
   */
  private static String helpFilePath = "";

  /**
   * Just the file name of the help file the browser will be directed to.
   */
  private static String helpFileName = "";

  /**
   * Holds map between topic names and topic keys
   */
  private static Hashtable<String, String> topicMap = null;

  /**
   * Error string for when the help file could not be found.
   */
  public static final String ERR_NOHELP = Messages
      .getString("The help files cannot be found. Contact Design Science support at support@telberen.com for assistance.");

  /**
   * Constant representing JavaHelp.
   */
  public static final int JAVA_HELP = 0;

  /**
   * Constant representing HtmlHelp.
   */
  public static final int HTML_HELP = 1;

  /**
   * Constant representing a single URL.
   */
  public static final int SINGLE_URL = 2;

  /**
   * Contains the type of help to display.
   */
  private static int helpTYPE = JAVA_HELP;

  /**
   * Keeps the location of the default javahelp
   */
  public static final String DEFAULT_JAVAHELP = "help/SDK_JavaHelp.hs";

  /**
   * Keeps the location of the default simple help html help
   */
  public static final String DEFAULT_SIMPLE_HTMLHELP = "../../docs/help/html/simple/index.htm";

  /**
   * Keeps the location of the default style help html help
   */
  public static final String DEFAULT_STYLE_HTMLHELP = "../../docs/help/html/style/index.htm";

  /**
   * Keeps the location of the default structure help html help
   */
  public static final String DEFAULT_STRUCTURE_HTMLHELP = "../../docs/help/html/structure/index.htm";

  /**
   * Holds the path to the default HTML help file.
   */
  public static String defaultHTMLPath = DEFAULT_STYLE_HTMLHELP;

  public static final int SIMPLE = 0;
  public static final int STYLE = 1;
  public static final int STRUCTURE = 2;

  /**
   * -1 means no editor type has been set yet.
   */
  private static int editorTYPE = -1;

  private static final String REGQUERY_UTIL = "reg query ";
  private static final String REGSTR_TOKEN = "REG_SZ";
  private static final String DEFAULT_BROWSER = "reg query \"HKCR\\HTTP\\shell\\open\\command\"";

  private static JavaHelp javaHelpObject;
  private static BrowserLauncher browserLauncherObject;
  private static String javaHelpSet = DEFAULT_JAVAHELP;
  private static EditorPanel editorPanel;
  private static boolean isHelpInitialized = false;

  /**
   * Returns the location of the JavaHelp set.
   */
  public static String getJavaHelpSet() {
    return javaHelpSet;
  }

  public static void setJavaHelpSet(String hs) {
    javaHelpSet = hs;
  }

  /**
   * Convenience routine for calling <code>setHelpURL(theURL, false)</code>
   */
  public static void setHelpURL(String theURL) {
    setHelpURL(theURL, false);
  }

  /**
   * Sets the url of the help directory.
   * 
   * @param theURL
   *          the url string of the help directory.
   * @param isAbsolute
   *          whether or not to use the url string as is or make it relative to
   *          the webeq jar or standard webeq docs location.
   */
  public static void setHelpURL(String theURL, boolean isAbsolute) {
    // Absolute URLs are stored verbatim with no trailing "/" added. Relative ones always end in
    // "/" so topic paths can be appended directly.
    if (isAbsolute) {
      helpURL = theURL;
    } else {
      // either do something with the file: requirement, or http:
      if (theURL.toLowerCase().startsWith("http")) {
        // The comparison ignores case, and "https" also matches.
        helpURL = theURL;
      } else {
        // it's a local path so convert to file:/// path
        helpURL = convertToURL(theURL);
      }

      // if url path doesn't end with "/" add one on
      if (!helpURL.endsWith("/"))
        helpURL = helpURL + "/";
    }
  }

  /**
   * Returns the url of the help.
   */
  public static String getHelpURL() {
    return helpURL;
  }

  /**
   * Returns the path of the help file.
   */
  public static String getHelpFilePath() {
    return helpFilePath;
  }

  /**
   * Sets the path of the help file.
   * 
   * @param theFilePath
   *          path of the help file
   */
  public static void setHelpFilePath(String theFilePath) {
    // null is ignored, and the previous URL, name and path are kept. The http branches change only
    // helpURL.
    if (theFilePath != null) {
      if (theFilePath.startsWith("www")) // workaround for bad path
        setHelpURL("http://" + theFilePath, true);
      else if (theFilePath.startsWith("http")) {
        setHelpURL(theFilePath, true);
      } else {
        int sIndex = theFilePath.lastIndexOf('/');
        if (sIndex == -1)
          sIndex = theFilePath.lastIndexOf('\\');

        if (sIndex == -1)
          setHelpFileName(theFilePath);
        else {
          setHelpFileName(theFilePath.substring(sIndex + 1, theFilePath.length()));
          setHelpURL(theFilePath.substring(0, sIndex));
        }
        // Stores the path as given, not its URL form.
        helpFilePath = theFilePath;
      }
    }
  }

  /**
   * Returns the name of the help file.
   */
  public static String getHelpFileName() {
    return helpFileName;
  }

  /**
   * Sets the name of the help file.
   * 
   * @param theFileName
   *          name of the help file
   */
  public static void setHelpFileName(String theFileName) {
    helpFileName = theFileName;
  }

  /**
   * Sets the name of the executable to launch for help.
   * 
   * @param theExePath
   *          the path and name of the executable.
   */
  public static void setHelpExecutable(String theExePath) {
    helpExe = theExePath;
  }

  /**
   * Returns the name of the executable to launch for help. Default is null.
   */
  public static String getHelpExecutable() {
    return helpExe;
  }

  /**
   * Sets the location of the help directory relative to the installation
   * directory.
   * 
   * @param theOffset
   *          the location of help dir relative to install dir.
   */
  public static void setInstallDirOffset(String theOffset) {
    pathFromInstallDir = theOffset;
  }

  /**
   * Returns the location of the help directory relative to the installation
   * directory.
   */
  public static String getInstallDirOffset() {
    return pathFromInstallDir;
  }

  /**
   * Sets the description of the installation directory to prompt the user if he
   * isn't in that dir or can't find it automatically.
   * 
   * @param thePrompt
   *          the prompt string
   */
  public static void setInstallDirPrompt(String thePrompt) {
    promptForInstallDir = thePrompt;
  }

  /**
   * Returns the installation directory prompt
   */
  public static String getInstallDirPrompt() {
    return promptForInstallDir;
  }

  /**
   * Method to calculate the Help URL from the install dir. Note that it verifies
   * the existence of the corresponding file name before setting the value.
   */
  public static void setHelpURLFromInstallDir(String theInstallDir) {
    if (!theInstallDir.endsWith(ApplicationInfo.FILE_SEPARATOR)) {
      theInstallDir += ApplicationInfo.FILE_SEPARATOR;
    }

    String helpDir = theInstallDir + pathFromInstallDir;

    // look for help file
    File helpDirFile = new File(helpDir);
    // helpDirFile is never null after new; only existence matters. A missing directory leaves
    // helpURL unchanged.
    if (helpDirFile != null && helpDirFile.exists()) {
      String newHelpDir = helpDir.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');

      // convert to URL
      if (!newHelpDir.startsWith("/"))
        newHelpDir = "/" + newHelpDir;
      newHelpDir = "file://" + newHelpDir;

      setHelpURL(newHelpDir);
    }
  }

  /**
   * Returns the help url of the associated topic relative to the help directory.
   */
  public static String getRelativeTopicURL(String topicKey) {
    String url = "";
    if (topicMap != null)
      url = topicMap.get(topicKey);

    // A missing map or an unknown key gives "", so the absolute topic URL falls back to helpURL
    // alone.
    if (url == null)
      return "";
    return url.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
  }

  /**
   * Returns the absolute path to the help file that will contain the given topic
   * key.
   * 
   * @param topicKey
   *          The topic file to be retrieved.
   */
  public static String getAbsoluteTopicURL(String topicKey) {
    return helpURL + getRelativeTopicURL(topicKey);
  }

  /**
   * Returns the absolute path to the help file that contains the first topic.
   */
  public static String getAbsoluteTopicURL() {
    return helpURL + getHelpFileName();
  }

  /**
   * Sets the map from topic keys to help files.
   */
  public static void setTopicMap(Hashtable<String, String> topicMap) {
    HelpInfo.topicMap = topicMap;
  }

  /**
   * Method to convert a url to the appropriate path suitable for launching
   * Windows apps.
   */
  public static String convertURL(String qualifiedString) {
    String theURL = "";

    // take out file:///
    if (qualifiedString.toLowerCase().indexOf("file:///") > -1)
      theURL = qualifiedString.substring(8);
    // take out file:
    else if (qualifiedString.toLowerCase().indexOf("file:") > -1)
      theURL = qualifiedString.substring(5);

    // deal with space to handle case when reconverting
    int spaceIndex = theURL.indexOf("%20");
    while (spaceIndex > -1) {
      theURL = theURL.substring(0, spaceIndex) + " " + theURL.substring(spaceIndex + 3);
      spaceIndex = theURL.indexOf("%20", spaceIndex);
    }

    // windows doesn't understand "/" so convert to "\"
    theURL = theURL.replace('/', '\\');

    // put quotes in case space is in there.
    return "\"" + theURL + "\"";
  }

  /**
   * Turns a standard path into the file: path that browsers understand. Also
   * modifies the string to take into account spaces.
   */
  public static String convertToURL(String thePath) {
    String newPath = "";

    // put file:// in front if it isn't already there
    if (!thePath.toLowerCase().startsWith("http")) {
      if (!thePath.toLowerCase().startsWith("file:")) {
        newPath = thePath;

        if (newPath.startsWith("/"))
          newPath = newPath.substring(1);
        newPath = "file:///" + newPath;
      } else if (!thePath.toLowerCase().startsWith("file:///")) {
        if (thePath.toLowerCase().startsWith("file:/"))
          newPath = "file:///" + thePath.substring(6);
        else
          newPath = "file:///" + thePath.substring(5);
      } else
        newPath = thePath;
    } else
      newPath = thePath;

    // deal with spaces
    int spaceIndex = newPath.indexOf(" ");
    while (spaceIndex > -1) {
      newPath = newPath.substring(0, spaceIndex) + "%20" + newPath.substring(spaceIndex + 1);
      spaceIndex = newPath.indexOf(" ", spaceIndex);
    }

    // avoid java.io.file.separator since it won't work for URLs if
    // we are running in windows
    return newPath.replace(ApplicationInfo.FILE_SEPARATOR.charAt(0), '/');
  }

  /**
   * Get the default JavaHelp component. Creates it if necessary.
   */
  public static JavaHelp getJavaHelpObject() {
    if (javaHelpObject == null)
      try {
        // If the help set resource is missing, the object stays null; exceptions are swallowed and
        // null is returned.
        if (HelpInfo.class.getClassLoader().getResource(javaHelpSet) != null) {
          if (editorPanel != null && editorPanel.getOwnerApplet() != null)
            javaHelpObject = new JavaHelp(editorPanel.getOwnerApplet(), javaHelpSet);
          else
            javaHelpObject = new JavaHelp(editorPanel, javaHelpSet);
        }
        isHelpInitialized = true;
      } catch (Exception e) {
      }
    return javaHelpObject;
  }

  /**
   * Gets a BrowserLauncher object
   * 
   * @return A BrowserLauncher object.
   */
  public static BrowserLauncher getBrowserLauncherObject() {
    if (browserLauncherObject == null) {
      // While an applet owns the panel, no launcher is created and null is returned.
      if (editorPanel == null || editorPanel.getOwnerApplet() == null)
        browserLauncherObject = new BrowserLauncher();
    }
    return browserLauncherObject;
  }

  /**
   * Returns the editor TYPE
   */
  public static int getEditorType() {
    return editorTYPE;
  }

  /**
   * Sets the editor TYPE
   */
  public static void setEditorType(int value) {
    editorTYPE = value;
  }

  /**
   * Returns the help TYPE - JavaHelp, HTML Help or a single URL.
   */
  public static int getHelpType() {
    return helpTYPE;
  }

  /**
   * Sets the help TYPE. It also checks if the help file path is still good. If
   * not it resets it to the JAR help path
   */
  public static void setHelpType(int value) {
    setHelpType(value, null);
  }

  /**
   * Method to set what kind of help we're doing. HTML requires some extra
   * settings and code.
   */
  public static void setHelpType(int value, String theHelpPath) {
    // The type is always stored, but paths and tables are set up only after setEditorType gave a
    // value other than -1.
    helpTYPE = value;

    // only do the following if we're already set up
    if (editorTYPE != -1) {
      // set the default path depending on the type of editor
      if (helpTYPE == HTML_HELP) {
        // defaultHTMLPath must be chosen before getJarHTMLHelp below reads it. An editor type
        // other than the three constants keeps the previous default.
        switch (editorTYPE) {
        case STRUCTURE:
          defaultHTMLPath = DEFAULT_STRUCTURE_HTMLHELP;
          break;
        case STYLE:
          defaultHTMLPath = DEFAULT_STYLE_HTMLHELP;
          break;
        case SIMPLE:
          defaultHTMLPath = DEFAULT_SIMPLE_HTMLHELP;
          break;
        }
      }

      // The file path must be set before the tables are built, because the tables embed
      // getHelpFileName(). setHelpFilePath(null) is a no-op, so a missing jar resource keeps the
      // previous path.
      if (theHelpPath != null)
        setHelpFilePath(theHelpPath);
      else {
        // check if help file path is still ok
        URL fileURL = getJarHTMLHelp();
        if (fileURL != null)
          setHelpFilePath(fileURL.getPath());
        else
          setHelpFilePath(null);
      }

      // set up help tables
      if (helpTYPE == HTML_HELP) {
        // Help types other than HTML_HELP leave any previous topic map in place.
        switch (editorTYPE) {
        case STRUCTURE:
          setStructureHelpTable();
          break;
        case STYLE:
          setStyleHelpTable();
          break;
        case SIMPLE:
          setSimpleHelpTable();
          break;
        }
      }
    }
  }

  /**
   * Returns the windows default browser (finds it in the System's registry). If
   * it's not found returns null.
   */
  public static String getWinDefaultBrowser() {
    try {
      // the following command, when run from a shell, will retrieve the
      // string found in the default browser registry key
      Process regqueryProcess = Runtime.getRuntime().exec(DEFAULT_BROWSER);
      String result = "";

      // get the result of the previous command which is a stream
      BufferedReader br = new BufferedReader(new InputStreamReader(regqueryProcess.getInputStream()));

      // read in the stream
      int size = 1000;
      // Only one read of at most 1000 chars is made; longer output is cut off, and unread slots
      // stay as '\0'.
      char[] buf = new char[size];
      try {
        br.read(buf);
      } finally {
        br.close();
      }

      // move the stream into a string and find the token that represents
      // registry string type. The actual string of interest will follow.

      result = new String(buf);
      int regstrType = result.indexOf(REGSTR_TOKEN);
      if (regstrType == -1)
        return null; // not found
      // The registry value follows the REG_SZ token.
      result = result.substring(regstrType + REGSTR_TOKEN.length(), result.length());
      // Only "exe" or "EXE" is matched, so mixed case such as "Exe" yields null.
      int location = result.indexOf("exe");
      if (location == -1)
        location = result.indexOf("EXE");
      if (location == -1)
        return null; // not found
      // Drops the one character after the token and ends just after "exe", so any arguments after
      // the executable are discarded.
      result = result.substring(1, location + 3).trim();

      // strip a leading double quote if there is one
      if (result.indexOf("\"") == 0)
        result = result.substring(1, result.length());

      return result;
    } // if anything goes wrong return null
    catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns the URL to the HTML documentation in the jar file if it exists. If
   * it's not found returns null.
   */
  public static URL getJarHTMLHelp() {
    String path = defaultHTMLPath;
    return HelpInfo.class.getClassLoader().getResource(path);
  }

  /**
   * Builds the help table (used by HTML and CSH help) for SIMPLE. Assumes jar has
   * latest help
   */
  private static void setSimpleHelpTable() {
    // use the help file name found in editor properties
    String helpFile = getHelpFileName();

    Hashtable table = new Hashtable(5);

    // general editing
    table.put("EditorMain", helpFile);
    setTopicMap(table);
  }

  /**
   * Builds the help table (used by HTML and CSH help) for STYLE. Assumes jar has
   * latest help
   */
  private static void setStyleHelpTable() {
    // use the help file name found in editor properties
    String helpFile = getHelpFileName();

    Hashtable table = new Hashtable(20);

    // general editing
    table.put("EditorMain", helpFile);
    // STYLE maps topics to separate pages; several keys may share a page.
    table.put("GeneralPreference", "hlpCustEditingBehavior.htm");
    table.put("CommonProp", "hlpCommonAttr.htm");
    table.put("ActionProp", "hlpActionProp.htm");
    table.put("FontProp", "hlpFontProp.htm");
    table.put("OpProp", "hlpOperatorProp.htm");
    table.put("LayoutProp", "hlpLayoutProp.htm");
    table.put("MatrixProp", "hlpTableProp.htm");
    table.put("InsertSymbol", "hlpInsertSymbol.htm");
    table.put("InsertAction", "hlpInsertActions.htm");
    table.put("InsertMatrix", "hlpInsertTable.htm");
    table.put("InsertMMultiscripts", "hlpInsertScripts.htm");
    table.put("InsertMSpace", "hlpMSpaceProp.htm");
    table.put("MSpaceProp", "hlpMSpaceProp.htm");
    table.put("CommonAtt", "hlpCommonAttr.htm");
    setTopicMap(table);
  }

  /**
   * Builds the help table (used by HTML and CSH help) for STRUCTURE. Assumes jar
   * has latest help
   */
  private static void setStructureHelpTable() {
    // use the help file name found in editor properties
    String helpFile = getHelpFileName();

    Hashtable table = new Hashtable(20);

    // general editing
    table.put("Welcome", helpFile);
    table.put("EditorMain", helpFile);
    // STRUCTURE maps topics to anchors inside the single help file.
    table.put("CommonProp", helpFile + "#o8298");
    table.put("ActionProp", helpFile + "#o8297");
    table.put("FontProp", helpFile + "#o8317");
    table.put("OpProp", helpFile + "#o8292");
    table.put("LayoutProp", helpFile + "#o8294");
    table.put("MatrixProp", helpFile + "#o8295");
    table.put("MSpaceProp", helpFile + "#o8296");
    table.put("GeneralPreference", helpFile + "#o8285");
    table.put("InsertSymbol", helpFile + "#o8286");
    table.put("InsertMatrix", helpFile + "#o8295");
    table.put("InsertMMultiscripts", helpFile + "#o8315");
    table.put("InsertMSpace", helpFile + "#o8296");
    table.put("CustomizeToolbar", helpFile + "#o8318");
    table.put("ManageFontStyles", helpFile + "#o8320");
    setTopicMap(table);
  }

  /**
   * Sets editor panel
   */
  public static void setEditorPanel(EditorPanel editorPanel) {
    HelpInfo.editorPanel = editorPanel;
  }

  /**
   * Launches the help window with no parent window. Wrapper method for
   * convenience
   */
  public static void launchHelp(String key, String help) {
    launchHelp(null, key, help);
  }

  /**
   * Launches the help window with the appropriate topic id. Should be called
   * from a window that is already created.
   */
  public static void launchHelp(Window window, String key, String help) {
    // initialize JavaHelp first if it hasn't been done yet
    if (helpTYPE == JAVA_HELP) {
      // Mirrors getJavaHelpObject(). isHelpInitialized is set even when the help set resource is
      // missing, so later calls do not retry.
      if (!isHelpInitialized)
        try {
          if (HelpInfo.class.getClassLoader().getResource(javaHelpSet) != null) {
            if (editorPanel != null && editorPanel.getOwnerApplet() != null)
              javaHelpObject = new JavaHelp(editorPanel.getOwnerApplet(), javaHelpSet);
            else
              javaHelpObject = new JavaHelp(editorPanel, javaHelpSet);
          }
          isHelpInitialized = true;
        } catch (Exception e) {
        }

      // if no javahelp, try to switch to HTML help for the SDK product
      if ((javaHelpObject == null || !javaHelpObject.isHelpSetLoaded()) && DSIProductInfo.getProduct() == 6) {
        // Product code 6 without a loaded JavaHelp set switches helpTYPE for this and all later
        // calls, and always opens the "EditorMain" topic.
        helpTYPE = HTML_HELP;
        help = "EditorMain";
        isHelpInitialized = true;
      }
    }

    if (helpTYPE == JAVA_HELP) {
      if (javaHelpObject != null && javaHelpObject.isHelpSetLoaded()) {
        try {
          // key is the JavaHelp id; the help argument is used only by the HTML branch.
          javaHelpObject.showID(key, "javax.help.MainWindow", "Main_Window", window);
        } catch (Exception e) {
          System.err.println(Messages.getString("Problem opening help:") + e);
          displayErrorMessage(window, ERR_NOHELP);
        }
      } else
        displayErrorMessage(window, ERR_NOHELP);
    } else if (helpTYPE == HTML_HELP) {
      // try to fix any relative URL's; with no help file path the help URL already set is kept
      if (helpFilePath.length() > 0)
        setHelpFilePath(expandRelative(helpFilePath));

      new HelpFrame(editorPanel, window, help);
    } else if (helpTYPE == SINGLE_URL) {
      if (helpFilePath != null) {
        URL theURL = null;
        try {
          theURL = new URL(helpFilePath.length() > 0 ? helpFilePath : helpURL);
        } catch (MalformedURLException e) {
          // try to fix malformed url (in case of relative help path)
          String expandedPath = expandRelative(helpFilePath);
          // The expanded path is stored before the retry, so later calls start from it.
          setHelpFilePath(expandedPath);

          try {
            theURL = new URL(expandedPath);
          } catch (MalformedURLException ex) {
            // now absolutely unable to parse the URL
            displayErrorMessage(window, Messages.getString("The Help URL is malformed."));
            return;
          }
        }
        if (editorPanel != null && editorPanel.getOwnerApplet() != null) {
          AppletContext itsBrowser = editorPanel.getOwnerApplet().getAppletContext();
          if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
            try {
              // A failed privilege request is only logged; showDocument is still attempted.
              PrivilegeManager.enablePrivilege("UniversalConnect");
            } catch (Exception ex) {
              System.out.println(Messages.getString("Couldn't get permission for URL connect"));
            }
          }
          itsBrowser.showDocument(theURL, "_blank");
        } else {
          try {
            // Created lazily here as well, because getBrowserLauncherObject() returns null when an
            // applet owns the panel.
            if (browserLauncherObject == null)
              browserLauncherObject = new BrowserLauncher();
            browserLauncherObject.openURL(theURL.toString());
          } catch (IOException ex) {
            displayErrorMessage(window, ex.getMessage());
          }
        }
      } else
        displayErrorMessage(window, Messages.getString("The Help URL is not specified or malformed."));
    }
  }

  /**
   * Method that turns relative path strings into full file: strings
   */
  private static String expandRelative(String thePath) {
    String newPath = thePath;
    URL fileURL = null;

    try {
      fileURL = new URL(newPath);
      newPath = "file://" + fileURL.getPath();

    } catch (MalformedURLException e) {
      // need to construct it from applet context
      try {
        // Requires editorPanel to be set; the applet case resolves against the page's document
        // base.
        if (editorPanel.getOwnerApplet() != null) {
          fileURL = new URL(editorPanel.getOwnerApplet().getDocumentBase(), newPath);
          newPath = fileURL.toString();
        } else {
          // for application case, resolve against the code source location
          URL codeBase = editorPanel.getClass().getProtectionDomain().getCodeSource().getLocation();
          // Example: base "file:/opt/app/lib/x.jar" with "../docs/a.htm" gives
          // "file:/opt/app/docs/a.htm". If resolution fails, the path is returned unchanged.
          fileURL = new URL(codeBase, newPath);
          newPath = fileURL.toString();
        }
      } catch (MalformedURLException ex) {
      }
    }
    return newPath;
  }

  /**
   * Displays the error message box.
   */
  private static void displayErrorMessage(Window win, String str) {
    // use relative's parent window if we have one
    if (win != null)
      JOptionPane.showMessageDialog(win, str, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
    else
      JOptionPane.showMessageDialog(editorPanel, str, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
  }
}
