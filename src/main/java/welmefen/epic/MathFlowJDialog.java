/*
 * Runs the structure editor dialog for the host editor, with checks against the license facade.
 * The static initializer loads the native library on Windows, which the native FixZOrder methods
 * need. The constructor and doModal both refuse to work unless the editor license is present and
 * its cookie matches OUT_COOKIE; doModal shows the dialog and returns whether the callback
 * reported 1. MathML goes in through setMathML and comes out through GetFormattedMathML, filtered
 * by CharFilter in both directions. The preference methods keep a static editor count and a
 * version check switch, and these feed versionCheck.
 */
package welmefen.epic;

import com.arbortext.epic.ADocument;
import com.arbortext.epic.Application;
import com.arbortext.epic.ui.Window;
import com.telberen.mathflow.sdk.editor.StructureEditorDialog;
import com.telberen.mathflow.sdk.license.LicenseException;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import welmefen.resources.Messages;
import welmefen.util.ApplicationInfo;
import welmefen.util.CharFilter;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorMessage;
import welmefen.util.GraphicsUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.SystemInfo;
import welmefen.util.UIManager;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
 * MathFlowJDialog - an instance of StructureEditorDialog for use with the
 * ArbortextEditor.
 *
 * @see StructureEditorDialog
 * @see com.arbortext.epic.ADocument
 * @see com.arbortext.epic.Application
 */
public class MathFlowJDialog extends StructureEditorDialog
{
  /**
   * The value given to the image file attribute, which GetFormattedMathML inserts into the root
   * element.
   */
  private static final String ATIEPIC = "x-ati:DesignScience";

  /**
   * Both license checks compare MathFlowLicense.getCookie() with this value.
   */
  private static int OUT_COOKIE = 870249;

  /**
   * Toolbar file added in updateEditorPanel only when no newer preferences were loaded.
   */
  private final String old_toolbar_configfile = DSIProductInfo.getEpicCustomDir() +
    "/lib/mathflow/auxiliary/toolbar.xml";

  static {
    // Loads the native library only on Windows and only when rendering is not done in Java. It
    // tries the custom directory first, then a default install path built from the version, then
    // System.loadLibrary. The failures are printed and do not stop class loading.
    DSIProductInfo.setVersionInfo(3,0);

    if (SystemInfo.OS_NAME.startsWith("windows"))
    {
      if (!DSIProductInfo.isJavaRendering())
      {
        try
        {
          System.load(DSIProductInfo.getEpicCustomDir() + "\\lib\\dll\\" +
              "MathFlow" + ".dll");
        }
        catch (UnsatisfiedLinkError e1)
        {
          try
          {
            float version = DSIProductInfo.getEpicVersion();

            // A version of 0 falls back to 5.2 when the fallback path is built.
            if (0 == version) {
              version = (float)5.2;
            }
            System.load("C:\\Program Files\\MathFlow " + welmefen.util.VersionInfo.getVersion() +
              " for Arbortext\\Arbortext" + version +
              "\\custom\\lib\\dll\\" + "MathFlow" + ".dll");
          }
          catch (UnsatisfiedLinkError e2)
          {
            try
            {
              System.loadLibrary("MathFlow");
            }
            catch (Exception e3)
            {
              System.out.println(Messages.getString("Error when loading the dll:") + e1);
              System.out.println(Messages.getString("Error when loading the dll:") + e2);
              System.out.println(Messages.getString("Exception when loading dll:") + e3);
            }
            catch (Error e3)
            {
              System.out.println(Messages.getString("Error when loading the dll:") + e1);
              System.out.println(Messages.getString("Error when loading the dll:") + e2);
              System.out.println(Messages.getString("Error when loading the dll:") + e3);
            }
          }
        }
        catch (Exception e)
        {
          System.out.println(Messages.getString("Loading the library:") + e);
        }
      }

      // On Windows, the look and feel is set whether or not the library loaded.
      UIManager.initMathFlowLookAndFeel();
    }
  }

  static boolean isWindows;

  private native void FixZOrder(String frame, String title, String jawtdll);
  private native void FixZOrder2(String frame, String title, String jawtdll);

  /**
   * Shared by all dialogs. It is restored from preferences and incremented on save when an
   * equation changed, and it is reset to 0 once versionCheck decides to send.
   */
  private static int editorCount = 0;
  /**
   * When true, versionCheck does nothing. It is read from the "vck" preference.
   */
  private static boolean vc_kill = false;

  private MathFlowJAboutBox mfab;

  private Window epicwindow;

  /**
   * Without a license, an error is shown and init is skipped, so the dialog never receives the
   * MathML.
   */
  public MathFlowJDialog(String mathML) throws LicenseException
  {
    super(new JFrame());
    super.getParent().setVisible(false);

    if ( !( MathFlowLicense.hasEditor() &&
        (MathFlowLicense.getCookie() == OUT_COOKIE )
      )
    )
    {
      showErrorMessage(Messages.getString("The MathFlow Editor has no available licenses"));
      return;
    }

    init(mathML);
  }

  private void init(String mathML)
  {
    try {
      ImageIcon ii = new ImageIcon(getClass().getResource("MF-icon.gif"));
      ((JFrame)(this.getParent())).setIconImage(ii.getImage());
    } catch (NullPointerException e) {
    }
    // The preferences file is set only when a preference directory is known, and before init(),
    // which reads the options.
    if (ApplicationInfo.getPrefDir().length() > 0) {
      optionsInfo.setFile(ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName());
    }
    init();

    setMathML(mathML);
  }

  /**
   * Passes product, OS, runtime and usage data to VersionCheck. The OS is given as the first three
   * letters in upper case; for example, "windows xp" becomes "WIN". lastSend is updated only when
   * VersionCheck returns a date.
   */
  protected void versionCheck()
  {
    if (!vc_kill)
    {
      VersionCheck.setDS_Product("MFARB");
      VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
      VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,3));
      VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
      VersionCheck.setDS_UserTime(userTime.toString());

      VersionCheck.setLastSend(lastSend);
      VersionCheck.setSendInterval(sendInterval);

      VersionCheck.setMF_HAppVers(""+DSIProductInfo.getEpicVersion());
      VersionCheck.setMF_JREVers(SystemInfo.JAVA_VERSION);

      VersionCheck.SetMFLicenseInfo();

      VersionCheck.setMF_EqCount(""+editorCount);
      // Checked before the send, so the count already handed over is cleared only when a send is
      // due.
      if (VersionCheck.shouldSend(lastSend, sendInterval))
        editorCount = 0;

      String newDate;

      newDate = VersionCheck.versionCheck(lastSend, sendInterval);

      // check to see if we attempted to send
      if ( newDate != null)
        lastSend = newDate;
    }
  }

  /**
   * Installs a new error dialog each time the panel is rebuilt, before the base class builds it.
   */
  protected void updateEditorPanel()
  {
    if (! newPrefLoaded)
      addCustomToolbar(old_toolbar_configfile);

    setErrorHandler(new ErrorHandlerDialog(this));
    super.updateEditorPanel();
  }

  protected void closeEditorWindow()
  {
    // Size and position are recorded before writeExportOptions runs.
    setInitialSize(getSize());
    setInitialPosition(getLocationOnScreen());
    writeExportOptions();


    disposeHiddenWindows();
    closeErrorHandler();

    // Returns focus to the host window that doModal captured, then clears the reference.
    if (null != epicwindow) {
      epicwindow.bringToFront();
      epicwindow = null;
    }
  }

  /**
   * Works only with host editor version 5.0 or later on Windows. The search title is the newer
   * title for 5.2 and later, with FixZOrder2. Older versions use the older title followed by " - "
   * and the document name when the name is not blank, with FixZOrder. The path to jawt.dll comes
   * from java.home. Exceptions and Errors are swallowed, so if the native library is missing, the
   * window order is just left as it is.
   */
  private void fixZOrder()
  {

    if (DSIProductInfo.getEpicVersion() >= 5.0F &&
      SystemInfo.OS_NAME.startsWith("windows"))
    {
      final ADocument ad = (ADocument)Application.getActiveDocument();
      final String docname = ad.getName();
      final String editorTitle =  "Epic Editor";
      final String arbortextTitle =  "Arbortext Editor";
      String eTitle;

      if (DSIProductInfo.getEpicVersion() >= 5.2F)
        eTitle = arbortextTitle;
      else
        eTitle = editorTitle;


      String searchString = (!(DSIProductInfo.getEpicVersion() >= 5.2F) &&
        (docname != null) && !docname.trim().equals("")) ?
  			eTitle + " - " + docname : eTitle;

      String JavaHome = System.getProperty("java.home");

      String jawtpath = JavaHome + "\\bin\\jawt.dll";

      try
      {
          if (DSIProductInfo.getEpicVersion() >= 5.2F)
              FixZOrder2("EpicFrameWnd", searchString, jawtpath);
          else
              FixZOrder("EpicFrameWnd", searchString, jawtpath);

      }
      catch(Exception e) {}
      catch(Error er) {}
    }
  }


  /**
   * Method to read an export options from the user's preference file
   *
   * This is overridden from the default implementation to also read the
   * editor count, the version check setting and, if not yet set, the help
   * executable from the MathFlow resource file.
   */
  protected void readExportOptions()
  {
    super.readExportOptions();

      // The editor count and the switch are restored before versionCheck can use them.
      String ecs = optionsInfo.getOption("editorCount");
      if ( null != ecs)
        editorCount = Integer.parseInt(ecs);

      String vc = optionsInfo.getOption("vck");
      if (null != vc)
      {
        // Any value other than "true", ignoring case, turns the switch off.
        vc_kill = (new Boolean(vc)).booleanValue();
      }
      // The help executable is read from the resource file only if nothing has set it yet; a
      // missing or unreadable file leaves it unset.
      if (HelpInfo.getHelpExecutable() == null)
      {
        Hashtable ht = loadOptionsFromFile(DSIProductInfo.getEpicCustomDir() + "/lib/mathflow/.mfeditorrc");
        if (ht != null && !ht.isEmpty())
        {
          String heexec = (String)ht.get("helpExe");
          if (heexec != null)
          {
            HelpInfo.setHelpExecutable(heexec);
          }
        }
      }

  }

  /**
   * Method to write an export options to the user's preference file
   */
  protected void writeExportOptions()
  {
    if (optionsInfo != null) {
      optionsInfo.setOption("product", VersionInfo.getProduct());
      optionsInfo.setOption("version", VersionInfo.getVersion());
      optionsInfo.setOption("release", VersionInfo.getRelease());

      // The count goes up by at most one per save, and only when the equation was changed.
      if (isEquationTainted()) {
        editorCount++;
      }
      optionsInfo.setOption("editorCount", ""+editorCount);
      // "vck" is written back only if it was already present, so it is never added to a
      // preferences file that lacked it.
      if (null != optionsInfo.getOption("vck"))
      {
        optionsInfo.setOption("vck", ""+vc_kill);
      }
	// The host id is stored only when it is non-null and non-empty.
	if (MathFlowLicense.getHostID() != null && MathFlowLicense.getHostID().length() > 0)
	  optionsInfo.setOption("lmhostid", MathFlowLicense.getHostID());

    }
    super.writeExportOptions();
  }

  /**
   * Reads key=value lines into a table, splitting at the first "=". Lines where "=" is missing or
   * is the last character are skipped; for example, "a=b=c" maps "a" to "b=c". It returns an empty
   * table when no line qualifies, and null when the file is missing or reading fails.
   */
  private Hashtable loadOptionsFromFile(String filename) {
    Hashtable ht = new Hashtable();
    try {
      BufferedReader inf = new BufferedReader(new FileReader(filename));
      String line;
      try {
        do {
          line = inf.readLine();
          if (line != null) {
            int indx = line.indexOf("=");
            if (indx >= 0 && indx < (line.length()-1)) {
              ht.put(line.substring(0, indx), line.substring(indx+1));
            }
          }
        } while (line != null);
      }
      finally {
        // The reader is closed even if readLine throws; the exception is then caught below, and
        // null is returned.
        inf.close();
      }

      return ht;
    }
    catch (FileNotFoundException fnf) {
    }
    catch (Exception e) {
    }
    return null;
  }

  protected void showErrorMessage(String msg)
  {
    ErrorMessage.doErrMessage(msg);
  }

  protected void showAboutBox()
  {
    // If in Headless mode .. Don't do anything
    if (GraphicsUtilities.isHeadless())
      return;

    // The about box is created once and reused, since closing it only hides it. loadImage is
    // called explicitly after construction.
    if (mfab == null)
    {
      mfab = new MathFlowJAboutBox(this);
      mfab.loadImage();
    }
  	if (!SystemInfo.OS_NAME.startsWith("sun"))
  		mfab.toFront();
    mfab.windowShow();
  }

  protected void processWindowActivatedEvent()
  {
    fixZOrder();
    super.processWindowActivatedEvent();
  }

  /**
   * Returns false at once without a valid license. Otherwise it records the active host window for
   * closeEditorWindow, shows the dialog, and returns true only when getCallbackInfo reports 1.
   */
  public boolean doModal()
  {
    if ( !( MathFlowLicense.hasEditor() &&
        (MathFlowLicense.getCookie() == OUT_COOKIE )
      )
    )
    {
      return false;
    }

    epicwindow = Application.getActiveWindow();

    int a = 0;
    show();
    a = getCallbackInfo();
    return ( a == 1 ) ? true : false;
  }

  public void setMathML(String mathML)
  {
    // The counterpart of GetFormattedMathML, which applies CharFilter.filterOut.
    super.setMathML(CharFilter.filterIn(MathFlowUtil.removeATICT(mathML)));
  }

  /**
   * A null prefix counts as empty. With the prefix "m", the fallback root becomes "m:math" with
   * "xmlns:m". Without a valid license, only an empty math element is returned. Otherwise the
   * editor's output gets the image attribute inserted before the first ">", and each empty
   * template element is replaced by an mi holding a square placeholder.
   */
  public String GetFormattedMathML(String prefix)
  {
    String mathtag;
    String mrowtag;
    String xmlns;

    mathtag = "math";
    mrowtag = "mrow";
    xmlns = "xmlns";

    if (prefix == null)
      prefix = "";
    if (!(prefix.equals("")))
    {
      mathtag = prefix + ":" + mathtag;
      mrowtag = prefix + ":" + mrowtag;
      xmlns += ":" + prefix;
    }
    if ( MathFlowLicense.hasEditor() &&
      (MathFlowLicense.getCookie() == OUT_COOKIE )
    ) {
      String xmlenv = getFormattedMathML(0, 1, 1, prefix, 1);
      String empty = "<math><mrow></mrow></math>";
      // The editor reports an empty equation as this unprefixed form, which is rebuilt with the
      // prefix and the namespace.
      if (xmlenv.equals(empty))
      {
        xmlenv = "<" + mathtag + " " + xmlns +
          "=\"http://www.w3.org/1998/Math/MathML\">" + "<" + mrowtag + ">" +
          "</" + mrowtag + "></" + mathtag + ">";
      }
      // add in the DesignScience Image attribute
      int index = xmlenv.indexOf(">");
      if (index != -1) {
        xmlenv = xmlenv.substring(0, index) + " " + DSIProductInfo.getImageFileAttr() +
          "=\"" + ATIEPIC + "\"" + xmlenv.substring(index);
      }
      // With an empty prefix these patterns match the unprefixed template element.
      String pfx = prefix.equals("") ? "" : prefix + ":";
      String re = "<" + pfx + "template></" + pfx + "template>";
      String re2 = "<" + pfx + "template/>";
      String mi = "<" + pfx + "mi>&#x25A1;</" + pfx + "mi>";

      // replaceAll treats these as regular expressions; they contain only literal characters.
      xmlenv = xmlenv.replaceAll(re, mi).replaceAll(re2, mi).trim();
      return CharFilter.filterOut(xmlenv);
    }

    return "<" + mathtag + " " + xmlns + "=\"http://www.w3.org/1998/Math/MathML\">"
      + "<" + mrowtag + ">" + "</" + mrowtag + ">" + "</" + mathtag + ">";
  }

  /**
   * Encoding must not be null, since toLowerCase is called on it. Only "decimal", in any case,
   * converts characters to decimal references.
   */
  public String GetFormattedMathML(String prefix, String encoding)
  {
    String mathExp = GetFormattedMathML(prefix);
    if (encoding.toLowerCase().equals("decimal"))
      mathExp = CharFilter.convertToDecimalReferences(mathExp);

    return mathExp;
  }



  /**
   * Harness: args[0] is the custom directory, and the license file is found under it. It checks
   * out the editor license, shows the dialog, prints the MathML with prefix "m" on success, and
   * checks the license back in.
   */
  public static void main(String[] args)
  {
    DSIProductInfo.setEpicCustomDir(args[0]);
    DSIProductInfo.setLicenseSource(args[0] + "\\lib\\mathflow\\dessci.lic");
    welmefen.license.MathFlowLicense.setDebug(true);

    welmefen.epic.MathFlowLicense.checkOutLicense("Editor");
    MathFlowJDialog mfjd = null;

    try
    {
      mfjd = new MathFlowJDialog("<math><mrow><mi\n>x</mi></mrow></math>");
    }
    catch (com.telberen.mathflow.sdk.license.LicenseException le)
    {
      System.out.println("Internal SDK license invalid");
    }

    boolean o = mfjd.doModal();

    System.out.println("Out: " + o);
    if (o)
    {
      System.out.println(mfjd.GetFormattedMathML("m"));
    }

    welmefen.epic.MathFlowLicense.checkInLicense("Editor");
    System.exit(0);
  }
}
