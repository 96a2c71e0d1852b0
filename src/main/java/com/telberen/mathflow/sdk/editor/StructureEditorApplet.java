/*
 * Hosts an equation editor panel inside a Swing applet, and all setup depends on a license check
 * made in init. init decides hasLicense and an error message. When the license passes, it reads
 * applet parameters into fields (loadPreferences), builds the panel and two menubars (initUI), and
 * pushes those fields into the panel (updateEditorPanel). start shows the error when unlicensed;
 * otherwise it runs first-show work once, clears undo history and restores focus. Most public
 * methods forward to the panel, and setters that also keep a field update both, so the getters
 * report what the panel was last given; inner subclasses route view switching and the about box
 * back to the applet.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JApplet;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StructureConfigurationInfo;
import welmefen.app.StructureEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.UIConstants;
import welmefen.editor.BrowserControl;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StructureEditTopWindow;
import welmefen.editor.StructureEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.resources.Messages;
import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.EquationUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.SystemInfo;
import welmefen.util.UIManager;
import welmefen.util.VersionInfo;

/**
 * A Java applet that hosts the structure equation editor.
 * It provides a menubar, a toolbar and the equation editing area.
 */

public class StructureEditorApplet extends JApplet implements StructureEditTopWindow,
                    BrowserControl, AttributeConstants, CommandIDConstants, LicenseConstants {

  /**
   * Created in init only after the license is accepted; it is passed into the editor panel and
   * receives the default status text.
   */
  private Handler handler;
  /**
   * Assigned in initUI, so it stays null whenever init returns before that step.
   */
  private StructureEditorPanel editorPanel;
  /**
   * Design-view menu builder; its JMenuBar is kept in designMenubar, and toolbar menu entries are
   * added to and removed from it.
   */
  private StructureEditorJMenu structureMenu;
  /**
   * The two menubars that MyEditorPanel swaps in as the editor moves between design and source
   * views.
   */
  private JMenuBar designMenubar;
  private SourceEditorMenu sourceMenubar;
  /**
   * Built on the first showAboutBox call and reused afterwards.
   */
  private StructureEditorAboutBox aboutBox;
  /**
   * The nearest Frame ancestor, found on the first about box display and used to centre the box.
   */
  private Component hostFrame;

  /**
   * Created in the constructor; init reads the license status from it and destroy checks the
   * license back in.
   */
  private LicenseSource licenseSource;

  /**
   * Preference defaults; loadPreferences overwrites them from applet parameters, and the public
   * setters change them later.
   */
  private int spacebarBehavior = 0;
  private boolean autoStretchy = true;
  private boolean autoItalics = true;
  private boolean autoFunctions = true;
  private boolean greekNormal = true;
  private boolean ddDoubleStruck = false;
  private boolean autoLinebreak = true;
  private int linebreakWidth = 300;
  private boolean dsiLinebreakOp = false;
  /**
   * Empty until init finds a license problem; start shows it in an error dialog.
   */
  private String errorString = "";
  /**
   * One shared configuration used by every instance built with the two-argument constructor.
   */
  private static final StructureConfigurationInfo DEFAULT_CONFIG = new StructureConfigurationInfo();
  private StructureConfigurationInfo configInfo;
  /**
   * Lets the first-show block in start run once; start clears it after that block.
   */
  private boolean shouldCallNotify = true;
  /**
   * Stays false until init accepts the license; start and setMathML check it.
   */
  private boolean hasLicense = false;
  private boolean displayNonMML = false;
  private int nonMMLDisplayTypes = 0;
  private boolean showForeignMarkupWarning = true;
  private boolean rulerEnabled = true;
  private String rulerUnit = "Inches";
  /**
   * Starting toolbar labels, replaced only by a predefined name from the usePredefined parameters;
   * getToolbarName returns the palette one.
   */
  private String palToolbarLabel = "#mathflow_standard_tworow";
  private String tabToolbarLabel = "#mathflow_standard_tab";

  /**
   * Delegates to the full constructor with the shared default configuration.
   */
  public StructureEditorApplet(String licenseString, int licenseType)
      throws LicenseException {
    this(licenseString, licenseType, DEFAULT_CONFIG);
  }

  public StructureEditorApplet(String licenseString, int licenseType,
      StructureConfigurationInfo configInfo) throws LicenseException {
    // Version info is set only while getProduct reports -1; otherwise the existing info is left as
    // it is.
    if (DSIProductInfo.getProduct() == -1) {
      DSIProductInfo.setVersionInfo(6, 0);
    }

    // Only builds the license source; the status is not checked until init.
    licenseSource = new LicenseSource(licenseString, licenseType);
    this.configInfo = configInfo;
  }

  /**
   * Initializes the applet.
   */
  public void init() {
    // Runs before the license decision, so it happens even when init returns early.
    UIManager.initMathFlowLookAndFeel();

    LicenseInterface theLicense = licenseSource.getLicenseInstance();
    // The status is fetched for every key but is only consulted when the license string is not the
    // sample key text.
    int status = theLicense.getLicenseStatus("StructureEditor");

    if (licenseSource.getLicenseString().equals("Your MathFlow SDK product key goes here")) {
      // the sample product key may only be used locally
      if (getCodeBase() != null && getCodeBase().toString() != null
          && !getCodeBase().toString().startsWith("file")
          && !getCodeBase().toString().startsWith("http://localhost")) {
        errorString = Messages.getString("The license for {0} can only be run locally",
              "Structure Editor") + "\n";
        hasLicense = false;
        // Returning here skips all UI setup, and hasLicense stays false so that start shows the
        // message.
        return;
      }
      // Also reached when getCodeBase returns null.
      hasLicense = true;
    } else {
      // Only status 3 is accepted. 0 and 2 get their own messages, and any other value, such as 1
      // or 5, is reported as expired.
      switch (status) {
        case 3:
          hasLicense = true;
          break;
        case 0:
          errorString = Messages.getString("The license for {0} is invalid",
              "Structure Editor") + "\n";
          hasLicense = false;
          break;
        case 2:
          errorString = Messages.getString("The license for {0} could not be checked out",
              "Structure Editor") + "\n";
          hasLicense = false;
          break;
        default:
          errorString = Messages.getString("The license for {0} has expired",
              "Structure Editor") + "\n";
          hasLicense = false;
          break;
      }
    }

    // Stops before any UI is built, so handler, editorPanel and the menus stay null for an
    // unlicensed applet.
    if (!hasLicense) {
      return;
    }

    // Windows-specific menu font and color
    if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2
        && SystemInfo.OS_NAME.startsWith("windows")) {
      UIConstants.initWindowsMenuFont();
      UIConstants.initWindowsMenuColor();
    }

    // The handler must exist before initUI, because createEditorPanel passes it to the new panel.
    handler = new Handler();
    handler.setParameters(this, null);

    // the product and version as default status
    String nameVersion = VersionInfo.getProductAndVersion();
    // Default status text is the product and version string followed by a fixed notice.
    String status2 = nameVersion + " (c) 2013 Example Software Ltd.";
    handler.setDefaultStatus(status2);

    // A missing parameter or any value equal to "true" in any case selects model 2; any other
    // value selects model 1, so only an explicit non-true value changes the model.
    String str = getParameter("preferSystemFonts");
    if (str != null) {
      if (Boolean.valueOf(str.toLowerCase()).booleanValue()) {
        FontBroker.setFontModel(2);
      } else {
        FontBroker.setFontModel(1);
      }
    } else {
      FontBroker.setFontModel(2);
    }

    // The order matters: loadPreferences fills the fields, and initUI then pushes them into the
    // panel through updateEditorPanel.
    loadPreferences();
    initUI();
    // Set again so that the next start call runs its first-show block.
    shouldCallNotify = true;
  }

  /** Any normal start code. It is called immediately after the init() method. */
  public void start() {
    // When unlicensed, each start shows the dialog and returns before touching editorPanel, which
    // is null in that case.
    if (!hasLicense) {
      JOptionPane.showMessageDialog(this, errorString,
          Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
      return;
    }

    // only notify when the editor panel is shown for the first time
    if (shouldCallNotify) {
      // Notify, update and focus happen only on the first start; later start calls skip this block
      // because the flag is then false.
      editorPanel.notifyComponentShown();
      editorPanel.updateAll();
      editorPanel.renewFocus();
      shouldCallNotify = false;
    }

    // removes the undoable operations
    clearUndoStack();

    // disables the paste menu when the clipboard is empty
    Clipboard theClipboard = editorPanel.getSystemClipboard();
    // A missing clipboard is treated the same as an empty one, and in both cases the paste menu is
    // disabled.
    if (theClipboard == null || theClipboard.getContents(null) == null) {
      editorPanel.disablePasteMenu();
    }

    // Focus is renewed on every start, even after the first-show block has already done it.
    editorPanel.renewFocus();
  }

  /** Destroys the applet, which will also close the error handler. */
  public void destroy() {
    // The license is checked back in under the same feature name that init queried.
    LicenseInterface theLicense = licenseSource.getLicenseInstance();
    if (theLicense != null) {
      theLicense.checkInLicense("StructureEditor");
    }

    // Clears internal objects
    editorPanel.disposeToolbarSubMenus();
    closeErrorHandler();
  }

  /***********************************************
   * Methods for Initialization                 *
   ***********************************************/

  // Creates the user interface and all its components
  private void initUI() {

    setFont(UIConstants.EDITOR_FONT);
    Container contentPane = getContentPane();
    contentPane.setLayout(new BorderLayout());
    // The factory result is then replaced by whatever getContentPane(this) returns; the cast
    // requires that result to be a StructureEditorPanel, and all later calls use it.
    editorPanel = createEditorPanel();
    editorPanel = (StructureEditorPanel) editorPanel.getContentPane(this);
    // Runs once editorPanel is assigned, because it configures that panel and loads the initial
    // MathML.
    updateEditorPanel();
    contentPane.add(editorPanel, BorderLayout.CENTER);

    // This is a static Swing setting, so every JPopupMenu created afterwards uses heavyweight
    // popups, not just this applet's menus.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    // The menu must be created after editorPanel is set, because its constructor takes the panel;
    // initMenu builds the items before getJMenuBar is read.
    structureMenu = createDesignViewMenubar();
    structureMenu.initMenu(UIConstants.MENU_FONT);
    designMenubar = structureMenu.getJMenuBar();
    editorPanel.setEditorMenu(structureMenu);

    // Built now but not installed; MyEditorPanel installs it when the editor switches to source
    // view.
    sourceMenubar = createSourceViewMenubar();
    sourceMenubar.initMenu(UIConstants.MENU_FONT, UIConstants.MAIN_PANEL_BACKGROUND);
    // Moving the mouse into the applet hides any open toolbar submenus.
    addMouseListener(new MouseAdapter() {
      public void mouseEntered(MouseEvent event) {
        editorPanel.hideToolbarSubMenus();
      }
    });
    addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent focusEvent) {
        editorPanel.renewFocus();
      }
    });
    // Repaints on resize and hides submenus on move, via EFCAdapter.
    addComponentListener(new EFCAdapter());
  }

  /**
   * Factory hook that subclasses can override; it is called before editorPanel is assigned.
   */
  protected StructureEditorPanel createEditorPanel() {
    return new MyEditorPanel(handler, configInfo);
  }

  /**
   * Called after editorPanel is set, so the menu receives the final panel.
   */
  protected StructureEditorJMenu createDesignViewMenubar() {
    return new MyStructureEditorMenu(this, editorPanel);
  }

  /**
   * Depends on editorPanel already being assigned, because it asks the panel for its source editor
   * utility.
   */
  protected SourceEditorMenu createSourceViewMenubar() {
    return new StructureEditorSourceMenu(editorPanel.getSourceEditorUtil(), this);
  }

  /**
   * Only fills fields, since the panel does not exist yet. Boolean parameters use Boolean.valueOf
   * on the lowercased text, so "TRUE" or "True" give true and anything else gives false. Empty
   * strings are ignored, and numbers that fail to parse leave the default.
   */
  private void loadPreferences() {
    String str;

    str = getParameter("spacebarBehavior");
    if (str != null && str.length() > 0) {
      try {
        // For example, "2" sets 2, while "two" keeps the default 0.
        spacebarBehavior = Integer.parseInt(str);
      } catch (NumberFormatException exception) {
        // keep the default value
      }
    }
    str = getParameter("rulerEnabled");
    if (str != null && str.length() > 0) {
      rulerEnabled = Boolean.valueOf(str.toLowerCase()).booleanValue();
    }
    str = getParameter("rulerUnit");
    // Only the four exact, case-sensitive unit names are accepted; for example, "inches" leaves
    // "Inches" in place.
    if (isValidRulerUnit(str)) {
      rulerUnit = str;
    }
    str = getParameter("autoStretchy");
    if (str != null && str.length() > 0) {
      autoStretchy = Boolean.valueOf(str.toLowerCase()).booleanValue();
    }
    str = getParameter("autoItalics");
    if (str != null && str.length() > 0) {
      autoItalics = Boolean.valueOf(str.toLowerCase()).booleanValue();
    }
    str = getParameter("recognizeCommonFunctions");
    if (str != null && str.length() > 0) {
      autoFunctions = Boolean.valueOf(str.toLowerCase()).booleanValue();
    }
    str = getParameter("upperGreekNormal");
    if (str != null && str.length() > 0) {
      greekNormal = Boolean.valueOf(str.toLowerCase()).booleanValue();
    }
    str = getParameter("ddDoubleStruck");
    if (str != null && str.length() > 0) {
      ddDoubleStruck = Boolean.valueOf(str.toLowerCase()).booleanValue();
    }
    // Unlike the other booleans, this is an exact, case-sensitive match: "TRUE" or an empty string
    // set false.
    str = getParameter("autolinebreak");
    if (str != null) {
      autoLinebreak = (str.equals("true")) ? true : false;
    }
    // An empty string fails to parse and keeps 300; any parsable integer, including a negative
    // one, is stored.
    str = getParameter("linebreakwidth");
    if (str != null) {
      try {
        linebreakWidth = Integer.parseInt(str);
      } catch (NumberFormatException exception) {
        // keep the default value
      }
    }
    str = getParameter("dsilinebreakop");
    if (str != null) {
      // The same exact "true" match as autolinebreak.
      dsiLinebreakOp = (str.equals("true")) ? true : false;
    }
    str = getParameter("commonFunctionsList");
    if (str != null && str.length() > 0) {
      // Goes straight into the dialog's static function list instead of into a field.
      FunctionsRecognizedDialog.readFunctionsFromString(str);
    }

    str = getParameter("displayNonMML");
    if (str != null && str.length() > 0) {
      displayNonMML = Boolean.valueOf(str.toLowerCase()).booleanValue();
    }
    str = getParameter("nonMMLDisplayTypes");
    if (str != null && str.length() > 0) {
      try {
        nonMMLDisplayTypes = Integer.parseInt(str);
      } catch (NumberFormatException exception) {
        // keep the default value
      }
    }

    str = getParameter("showForeignMarkupWarning");
    if (str != null && str.length() > 0) {
      showForeignMarkupWarning = Boolean.valueOf(str.toLowerCase()).booleanValue();
    }
  }

  /**
   * Runs once from initUI. It applies the ruler, the toolbars, the preference fields, and the size
   * and colour parameters, and then loads the initial equation.
   */
  private void updateEditorPanel() {
    String str, str2;

    // When the ruler is disabled, the unit is never passed to the panel.
    if (!rulerEnabled) {
      editorPanel.setRulerEnabled(false);
    } else {
      editorPanel.setRulerUnit(rulerUnit);
    }

    /* Defaults used when setting a toolbar label fails below. */
    editorPanel.setDefaultPalToolbarLabel("#mathflow_standard_tworow");
    editorPanel.setDefaultTabToolbarLabel("#mathflow_standard_tab");

    str = getParameter("toolbarMarkup");
    // toolbarMarkup takes precedence; the usePredefined parameters and the palette fallback check
    // are then skipped, and only the tab label is set.
    if (str != null) {
      // Markup is unescaped only on Mac systems with a major version below 10.
      if (SystemInfo.OS_NAME.startsWith("mac") && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
        str = EquationUtilities.unescapeMathML(str);
      }
      editorPanel.setToolbarString(str);
      editorPanel.setTabToolbarLabel(tabToolbarLabel);
    } else {
      str = getParameter("usePredefinedPalToolbar");
      // Only predefined names are accepted, and "#standard" is replaced by
      // "mathflow_standard_tworow"; any other value keeps the current label.
      if (str != null && isPredefinedPalToolbarName(str)) {
        if (str.equals("#standard")) {
          str = "mathflow_standard_tworow";
        }
        palToolbarLabel = str;
      }
      // When the panel rejects the label, that label is removed and the default set above is used;
      // the palToolbarLabel field still holds the rejected name.
      if (!editorPanel.setDesignViewPalToolbarLabel(palToolbarLabel)) {
        editorPanel.removePalToolbarLabel(palToolbarLabel);
        editorPanel.setPalToolbarLabel(editorPanel.getDefaultPalToolbarLabel());
      }

      str = getParameter("usePredefinedTabToolbar");
      if (str != null && isPredefinedTabToolbarName(str)) {
        if (str.equals("#standard")) {
          str = "mathflow_standard_tab";
        }
        tabToolbarLabel = str;
      }
      // Same fallback for the tab toolbar, using the tab default set above.
      if (!editorPanel.setTabToolbarLabel(tabToolbarLabel)) {
        editorPanel.removeTabToolbarLabel(tabToolbarLabel);
        editorPanel.setTabToolbarLabel(editorPanel.getDefaultTabToolbarLabel());
      }
    }

    editorPanel.setSpacebarBehavior(spacebarBehavior);
    editorPanel.setAutoStretchy(autoStretchy);
    editorPanel.setAutoItalics(autoItalics);
    editorPanel.setAutoFunctions(autoFunctions);
    editorPanel.setUpperGreekNormal(greekNormal);
    // FontMapper is set through a static call, so this setting is not held per panel.
    FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
    editorPanel.setAutoLineBreakEnabled(autoLinebreak);
    editorPanel.setLineBreakWidth(linebreakWidth);
    editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);

    editorPanel.setDisplayNonMML(displayNonMML);
    editorPanel.setNonMMLDisplayTypes(nonMMLDisplayTypes);
    editorPanel.setDisplayFMWarning(showForeignMarkupWarning);

    str = getParameter("pointSize");
    if (str != null && str.length() > 0) {
      try {
        // Converts the screen point size to internal units; for example, "12" is parsed and passed
        // through screenToInternalDPI, and "12pt" fails and keeps the current size.
        editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(Integer.parseInt(str)));
      } catch (NumberFormatException exception) {
        // keep the default value
      }
    }

    str = getParameter("foreground");
    if (str != null) {
      editorPanel.setEquationForeground(str);
    }
    str = getParameter("background");
    if (str != null) {
      editorPanel.setEquationBackground(str);
    }

    str = getParameter("displayStyle");
    if (str != null) {
      editorPanel.setDisplayStyle(Boolean.valueOf(str.toLowerCase()).booleanValue());
    }
    str = getParameter("mathML");
    // A missing or empty mathML parameter falls back to the decoded urlEncodedMathML parameter.
    if (str == null || str.length() == 0) {
      str2 = getParameter("urlEncodedMathML");
      str = EquationUtilities.getURLDecodedString(str2);
    }

    if (str == null) {
      // With no usable markup, the editor starts with an empty math element.
      str = "<math><mrow></mrow></math>";
    } else {
      // Mac unescaping applies only to markup that was actually supplied.
      if (SystemInfo.OS_NAME.startsWith("mac") && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
        str = EquationUtilities.unescapeMathML(str);
      }
    }
    // The equation is loaded after all display settings are pushed, so it is first shown with
    // them.
    editorPanel.initDesignViewMathML(str);

    // applet parameter for enabling the clipboard
    str = getParameter("enableUnsignedClipboard");
    // The flag is set only when the parameter is present, using the same lowercase Boolean rule.
    if (str != null)
      editorPanel.setUnsignedClipboardEnabled
          (Boolean.valueOf(str.toLowerCase()).booleanValue());

    // set default conversion context for plain text to MathML conversions
    str = getParameter("p2cConversionContext");
    if (str != null)
      editorPanel.setDefaultContentHints(str);

    str = getParameter("p2cFunctionNames");
    if (str != null)
      editorPanel.setFunctionNameList(str);
  }

  /***********************************************
   * Methods to Set/Get Editing Properities      *
   ***********************************************/

  // Sets editor preferences
  public void setEditingPreferences(int spacebarBehavior, boolean autoStretchy,
                                    boolean autoItalics, boolean autoFunctions,
                                    boolean greekNormal, boolean ddDoubleStruck) {
    // Fields and panel are updated together so that the getters match the panel; unlike the single
    // setters, this does not skip unchanged values.
    this.spacebarBehavior = spacebarBehavior;
    this.autoStretchy = autoStretchy;
    this.autoItalics = autoItalics;
    this.autoFunctions = autoFunctions;
    this.greekNormal = greekNormal;
    this.ddDoubleStruck = ddDoubleStruck;

    editorPanel.setSpacebarBehavior(spacebarBehavior);
    editorPanel.setAutoStretchy(autoStretchy);
    editorPanel.setAutoItalics(autoItalics);
    editorPanel.setAutoFunctions(autoFunctions);
    editorPanel.setUpperGreekNormal(greekNormal);
    FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
  }

  // Gets editor preferences
  public int getSpacebarBehavior() {
    return spacebarBehavior;
  }

  public boolean getAutoStretchy() {
    return autoStretchy;
  }

  public boolean getAutoItalics() {
    return autoItalics;
  }

  public boolean getAutoFunctions() {
    return autoFunctions;
  }

  public boolean getUpperGreekNormal() {
    return greekNormal;
  }

  public boolean getDifferentialDDoubleStruck() {
    return ddDoubleStruck;
  }

  /***********************************************
   * Methods to Set/Get Toolbar Properities      *
   ***********************************************/

  // Toolbar preferences are not used by the applet
  public void setToolbarPreferences(String toolbarName, String toolbarConfigFile) {
    // ***** methods not used *******/
  }

  // Gets the name of toolbar
  public String getToolbarName() {
    // Returns the palette label chosen at setup, even when toolbarMarkup supplied the toolbar.
    return palToolbarLabel;
  }

  // No toolbar configuration file is used
  public String getToolbarConfigFile() {
    // ***** methods not used *******/
    return "";
  }

  /**
   * Returns an empty string for every category.
   */
  public String loadToolbarConfigFile(int category) {
    // ***** methods not used *******/
    return "";
  }

  /**
   * Both scheme colours are fixed UI constants.
   */
  public Color getSchemeColor() {
    return UIConstants.MAIN_PANEL_BACKGROUND;
  }

  public Color getSchemeColorDark() {
    return UIConstants.BUTTON_PANEL_BACKGROUND;
  }

  /***********************************************
   * Methods to Communicate with BrowserControl  *
   ***********************************************/

  // Forces the equation to repaint
  public void repaintEquation() {
    editorPanel.forceRepaintEquation();
  }

  // Processes the user-selected Command ID
  public void processCommandID(int commandID) {
    editorPanel.processCommandID(commandID);
  }

  public boolean isAutoLinebreakEnabled() {
    return autoLinebreak;
  }

  public int getLinebreakWidth() {
    return linebreakWidth;
  }

  public boolean isDSILinebreakOpEnabled() {
    return dsiLinebreakOp;
  }

  /**
   * Stores the three values and forwards them, keeping isAutoLinebreakEnabled and the related
   * getters in step with the panel.
   */
  public void setLinebreakPreferences(boolean autoLinebreak, int linebreakWidth,
                                      boolean dsiLinebreakOp) {
    this.autoLinebreak = autoLinebreak;
    this.linebreakWidth = linebreakWidth;
    this.dsiLinebreakOp = dsiLinebreakOp;

    editorPanel.setAutoLineBreakEnabled(autoLinebreak);
    editorPanel.setLineBreakWidth(linebreakWidth);
    editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);
  }

  // Closes the error handler
  public void closeErrorHandler() {
    editorPanel.closeErrorHandler();
  }

  /***********************************************
   * Methods to Communicate with StructureEditTopWindow *
   ***********************************************/

  public void addToolbarMenuEntry(String tabName, int groupID, int tlbarType) {
    // A type of 1 means the palette menu, and any other value, such as 0 or 2, goes to the tab
    // menu.
    if (tlbarType == 1) { // palette toolbar
      structureMenu.addPalToolbarMenu(tabName, groupID);
    } else { // tab toolbar
      structureMenu.addTabToolbarMenu(tabName, groupID);
    }
  }

  /**
   * Passes back the menu's own result, using the same type rule as addToolbarMenuEntry.
   */
  public int removeToolbarMenuEntry(String tabName, int tlbarType) {
    if (tlbarType == 1) { // palette toolbar
      return structureMenu.removePalToolbarMenu(tabName);
    } else { // tab toolbar
      return structureMenu.removeTabToolbarMenu(tabName);
    }
  }

  /***********************************************
   * Equation Editor-only methods                *
   ***********************************************/

  // Gets ruler enabled/disabled
  public boolean getRulerEnabled() {
    return rulerEnabled;
  }

  // Enables or disables ruler
  public void setRulerEnabled(boolean enabled) {
    // The panel is called only when the value changes, and the field is updated after the panel
    // call.
    if (rulerEnabled != enabled) {
      editorPanel.setRulerEnabled(enabled);
      rulerEnabled = enabled;
    }
  }

  // Gets ruler measurement unit
  public String getRulerUnit() {
    return rulerUnit;
  }

  // Sets ruler measurement unit
  public void setRulerUnit(String unit) {
    // Unlike the parameter path, the unit is not checked against the four accepted names; any
    // different string is forwarded.
    if (!rulerUnit.equals(unit)) {
      editorPanel.setRulerUnit(unit);
      rulerUnit = unit;
    }
  }

  // Is non-MathML processing enabled?
  public boolean getDisplayNonMML() {
    return displayNonMML;
  }

  // Enables or disables non-MathML processing
  public void setDisplayNonMML(boolean newDisplayNonMML) {
    // Same change-only pattern as the ruler setters; the field follows the panel.
    if (displayNonMML != newDisplayNonMML) {
      editorPanel.setDisplayNonMML(newDisplayNonMML);
      displayNonMML = newDisplayNonMML;
    }
  }

  public int getNonMMLDisplayTypes() {
    return nonMMLDisplayTypes;
  }

  public void setNonMMLDisplayTypes(int newNonMMLDisplayTypes) {
    // Change-only update; any integer is forwarded unchanged.
    if (nonMMLDisplayTypes != newNonMMLDisplayTypes) {
      editorPanel.setNonMMLDisplayTypes(newNonMMLDisplayTypes);
      nonMMLDisplayTypes = newNonMMLDisplayTypes;
    }
  }

  public boolean getDisplayFMWarning() {
    return showForeignMarkupWarning;
  }

  public void setDisplayFMWarning(boolean newFMWarning) {
    // Change-only update of the foreign-markup warning flag.
    if (showForeignMarkupWarning != newFMWarning) {
      editorPanel.setDisplayFMWarning(newFMWarning);
      showForeignMarkupWarning = newFMWarning;
    }
  }

  // Gets current equation's MathML document
  public Equation getMathMLDocument() {
    // Returns the panel's current document; the string getters below each format this same
    // document through EquationUtilities.
    return editorPanel.getMathMLDocument();
  }

  /***********************************************
   * MathML methods                              *
   ***********************************************/

  // Gets current equation's URL-encoded MathML
  public String getURLEncodedMathML() {
    return EquationUtilities.getURLEncodedMathML(editorPanel.getMathMLDocument());
  }

  // Gets current equation's URL-encoded Content Markup MathML
  public String getURLEncodedContentMathML() {
    return EquationUtilities.getURLEncodedContentMathML(editorPanel.getMathMLDocument());
  }

  // Gets current equation's double-escaped MathML
  public String getDoubleEscapedMathML() {
    return EquationUtilities.getDoubleEscapedMathML(editorPanel.getMathMLDocument());
  }

  // Gets current equation's double-escaped Content Markup MathML
  public String getDoubleEscapedContentMathML() {
    return EquationUtilities.getDoubleEscapedContentMathML(editorPanel.getMathMLDocument());
  }

  // Gets current equation's "packed" MathML
  public String getPackedMathML() {
    return EquationUtilities.getPackedMathML(editorPanel.getMathMLDocument());
  }

  // Gets current equation's "packed" Content Markup MathML
  public String getPackedContentMathML() {
    return EquationUtilities.getPackedContentMathML(editorPanel.getMathMLDocument());
  }

  // Gets current equation's MathML
  public String getMathML() {
    return EquationUtilities.getMathML(editorPanel.getMathMLDocument());
  }

  // Gets current equation's Content Markup MathML
  public String getContentMathML() {
    return EquationUtilities.getContentMathML(editorPanel.getMathMLDocument());
  }

  public String getFormattedMathML(int theMarkupLevel, int theNamespacePolicy,
                                   boolean indentation, String lineSeparator, int lineWidth) {
    // The final false formats the whole document, while getFormattedMathMLSelection passes true to
    // format only the selection.
    return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(), theMarkupLevel,
                                                theNamespacePolicy, indentation, lineSeparator, lineWidth, false);
  }

  public String getFormattedMathMLSelection(int theMarkupLevel, int theNamespacePolicy,
                                            boolean indentation, String lineSeparator, int lineWidth) {
    return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(), theMarkupLevel,
                                                theNamespacePolicy, indentation, lineSeparator, lineWidth, true);
  }

  // Gets Presentation MathML of the selected subexpression
  public String getSelection() {
    // Uses fixed arguments: markup level 0, namespace policy 0, no indentation, an empty separator
    // and width 0.
    return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(),
                                                0, 0, false, "", 0, true);
  }

  // Gets Content Markup MathML of the selected subexpression
  public String getContentSelection() {
    // Same as getSelection except for markup level 2.
    return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(),
                                                2, 0, false, "", 0, true);
  }

  // Gets current font size in points that is used to render equations
  public int getPointSize() {
    // Converts back from internal units, the reverse of the conversion in setPointSize.
    return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
  }

  // Sets the current font size in points that is used to render equations
  public void setPointSize(int pointsize) {
    // Converts screen points to internal units, then repaints so the new size is shown at once.
    editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(pointsize));
    editorPanel.repaintEquation();
  }

  /***********************************************
   * Methods to Set Misc welcomed Properities     *
   ***********************************************/

  // Enables syntax highlighting
  public void highlightSyntax(boolean highlight) {
    editorPanel.highlightSyntax(highlight);
  }

  // Sets prompt string to be displayed before the equation
  public void setPromptString(String string) {
    editorPanel.setPromptString(string);
  }

  public Image getEquationImage() {
    return editorPanel.getEquationImage();
  }

  public Image getEquationImage(int style) {
    return editorPanel.getEquationImage(style);
  }

  public Image getEquationImage(int displayStyle, String foreground) {
    return editorPanel.getEquationImage(displayStyle, foreground);
  }

  public Image getEquationImage(int option1, int option2, String value1,
                                String value2, String value3, String value4,
                                int size1, int size2, int size3, int size4) {
    // All ten arguments are forwarded unchanged.
    return editorPanel.getEquationImage(option1, option2, value1,
                                        value2, value3, value4, size1, size2, size3, size4);
  }

  /***********************************************
   * Methods for Misc common functions           *
   ***********************************************/

  public int getAppletHeight() {
    return editorPanel.getAppletHeight();
  }

  /**
   * A parsable size such as "14" gives the height at that size after conversion. Text like "abc",
   * or null (which makes parseInt throw), prints a message and returns the height at the current
   * size.
   */
  public int getAppletHeightAt(String pointSize) {
    int size = 18;
    try {
      size = Integer.parseInt(pointSize);
    } catch (Exception exception) {
      System.out.println(Messages.getString("Number format is wrong, return applet height " +
                                            "at current point size."));
      return editorPanel.getAppletHeight();
    }
    return editorPanel.getAppletHeight(BoxUtilities.screenToInternalDPI(size));
  }

  public int getPreferredHeight() {
    return editorPanel.getPreferredHeight();
  }

  public int getPreferredHeightAt(String pointSize) {
    // Same parse-or-current-size pattern as getAppletHeightAt.
    int size = 18;
    try {
      size = Integer.parseInt(pointSize);
    } catch (Exception exception) {
      System.out.println(Messages.getString("Number format is wrong, return equation height " +
                                            "at current point size."));
      return editorPanel.getPreferredHeight();
    }
    return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(size));
  }

  public int getPreferredWidth() {
    return editorPanel.getPreferredWidth();
  }

  public int getPreferredWidthAt(String pointSize) {
    // Same pattern for width.
    int size = 18;
    try {
      size = Integer.parseInt(pointSize);
    } catch (Exception exception) {
      System.out.println(Messages.getString("Number format is wrong, return equation " +
                                            "width at current point size."));
      return editorPanel.getPreferredWidth();
    }
    return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(size));
  }

  public int getPreferredAscent() {
    return editorPanel.getPreferredAscent();
  }

  public int getPreferredAscentAt(String pointSize) {
    // Same pattern for ascent.
    int size = 18;
    try {
      size = Integer.parseInt(pointSize);
    } catch (Exception exception) {
      System.out.println(Messages.getString("Number format is wrong, return equation " +
                                            "ascent at current point size."));
      return editorPanel.getPreferredAscent();
    }
    return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(size));
  }

  /***********************************************
   * Methods for Misc editor functions           *
   ***********************************************/

  public String getForegroundColor() {
    // Colours are passed as strings and forwarded without checking here.
    return editorPanel.getEquationForeground();
  }

  public void setForegroundColor(String color) {
    editorPanel.setEquationForeground(color);
  }

  public String getBackgroundColor() {
    return editorPanel.getEquationBackground();
  }

  public void setBackgroundColor(String color) {
    editorPanel.setEquationBackground(color);
  }

  public boolean getDisplayStyle() {
    return editorPanel.getDisplayStyle();
  }

  public void setDisplayStyle(boolean displayStyle) {
    editorPanel.setDisplayStyle(displayStyle);
  }

  public void clearEquation() {
    // The clipboard and editor state are reset before the equation is cleared.
    editorPanel.resetClipboard();
    editorPanel.resetState();
    editorPanel.clearCurrentEquation();
  }

  public boolean isEquationEmpty() {
    return EquationUtilities.isEquationEmpty(editorPanel.getMathMLDocument());
  }

  public void setMathML(String mathML) {
    // Ignored unless init accepted the license.
    if (hasLicense) {
      editorPanel.setMathML(mathML);
    }
  }

  public void setURLEncodedMathML(String mathML) {
    // Decodes the URL-encoded text, then loads it in the same way as setMathML.
    editorPanel.setMathML(EquationUtilities.getURLDecodedString(mathML));
  }

  public void insertMathMLAtCursor(String mathML) {
    editorPanel.insertMathMLAtCursor(mathML);
  }

  public String getVersion() {
    return VersionInfo.getVersion();
  }

  public String getCommonFunctionsList() {
    // Reads the static function list shared with the commonFunctionsList parameter.
    return FunctionsRecognizedDialog.getCommaSepList();
  }

  public void setCommonFunctionsList(String funcs) {
    FunctionsRecognizedDialog.readFunctionsFromString(funcs);
  }

  public void setToolbarMarkup(String toolbarMarkup) {
    editorPanel.setToolbarString(toolbarMarkup);
  }

  // Sets the help type and help topic
  public void setHelp(int newHelpType, String newHelpTopic) {
    // Sets help through a static call, not per applet.
    HelpInfo.setHelpType(newHelpType, newHelpTopic);
  }

  // Sets the default status text
  public void setDefaultStatus(String newStatus) {
    handler.setDefaultStatus(newStatus);
  }

  // Sets the default font attributes.
  public void setDefaultEquationStyle(String defaultFontFamily, int defaultScreenFontSize,
                                      String defaultSymbolFontFamily, String symbolFontCharset) {
    editorPanel.setDefaultEquationStyle(defaultFontFamily, defaultScreenFontSize, defaultSymbolFontFamily, symbolFontCharset);
  }

  /**
   * Sets the default font globally, then passes the font size to the panel as it is, without the
   * screen-to-internal conversion used by setPointSize.
   */
  public void setDefaultEquationFont(Font font) {
    FontBroker.setDefaultFont(font);
    editorPanel.setPointSize(font.getSize());
  }

  public int getScreenFontSize() {
    return editorPanel.getScreenFontSize();
  }

  public void refresh() {
    // Clears the selection before repainting, then returns focus to the panel.
    editorPanel.clearSelection();
    editorPanel.repaintAll();
    editorPanel.renewFocus();
  }

  protected void clearUndoStack() {
    // The null check makes this a no-op before initUI has assigned the panel.
    if (editorPanel != null) {
      editorPanel.eqClearUndoInfo();
      editorPanel.disableUndoMenu();
    }
  }

  protected void showAboutBox() {
    if (aboutBox == null) {
      // The search starts at the applet's parent and climbs until it reaches a Frame or runs out
      // of parents, so intermediate panels are skipped.
      hostFrame = getParent();
      // in case some caller have a layer of panels in-between the applet and its frame
      while ((!(hostFrame instanceof Frame)) && hostFrame != null) {
        hostFrame = hostFrame.getParent();
      }
      aboutBox = new StructureEditorAboutBox((Frame) hostFrame);
    }

    // The box is centred over the frame and offset by the applet's screen position. For example,
    // an applet at (100,50), a frame at (0,0) of 800x600 and a 400x300 box give (100+200, 50+150)
    // = (300,200).
    Rectangle hostFrameRect = hostFrame.getBounds();
    Rectangle aboutBoxRect = aboutBox.getBounds();
    Point pt = getLocationOnScreen();
    aboutBox.setLocation(pt.x + (hostFrameRect.x +
                                 (hostFrameRect.width - aboutBoxRect.width) / 2),
                         pt.y + (hostFrameRect.y +
                                 (hostFrameRect.height - aboutBoxRect.height) / 2));
    aboutBox.setVisible(true);
  }

  private boolean isPredefinedPalToolbarName(String str) {
    // The match is exact and case-sensitive, with the leading '#' required.
    if (str.equals("#standard")
        || str.equals("#mathflow_standard")
        || str.equals("#mathflow_standard_onerow")
        || str.equals("#mathflow_standard_tworow")
        || str.equals("#extrasymbols")
        || str.equals("#basic")
        || str.equals("#websafe")) {
      return true;
    }
    return false;
  }

  // only one toolbar tab name
  private boolean isPredefinedTabToolbarName(String str) {
    // Accepts the "#standard" alias as well as the full tab name.
    if (str.equals("#standard")
        || str.equals("#mathflow_standard_tab")) {
      return true;
    }
    return false;
  }

  private boolean isValidRulerUnit(String unit) {
    // Null or empty is rejected; otherwise only these four case-sensitive names pass.
    return (unit != null &&
            unit.length() > 0 &&
            (unit.equals("Inches") ||
             unit.equals("Centimeters") ||
             unit.equals("Points") ||
             unit.equals("Picas")));
  }

  /***********************************************
   * The menubar and editor panel classes        *
   ***********************************************/

  private class MyStructureEditorMenu extends StructureEditorJMenu {
    /**
     * Design-view menu that builds no file menu items and adds a clear item to the edit menu.
     */
    public MyStructureEditorMenu(JApplet theApplet, StructureEditorPanel thePanel) {
      super(theApplet, thePanel);
    }

    /**
     * Returns false and builds no file menu items.
     */
    protected boolean makeFileMenu(Font menuFont) {
      return false;
    }

    /**
     * The superclass builds the edit menu first, and the clear item is then appended at its end
     * with mnemonic N.
     */
    protected void makeEditMenu(Font menuFont) {
      super.makeEditMenu(menuFont);
      JMenuItem menuitem = new JMenuItem(Messages.getString("Clear Current Equation"));
      menuitem.setMnemonic(KeyEvent.VK_N);
      menuitem.setFont(menuFont);
      menuitem.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
      menuitem.addActionListener(
          new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
              // Uses the menu's own editorPanel field, the panel handed to its constructor.
              MyStructureEditorMenu.this.editorPanel.eqNew();
            }
          }
          );
      editMenu.add(menuitem);
    }
  } // end of MyStructureEditorMenu

  /**
   * Editor panel that sends about-box requests and view switches back to the applet, so it can
   * swap menubars and clear undo.
   */
  private class MyEditorPanel extends StructureEditorPanel {
    MyEditorPanel(Handler newHandler, StructureConfigurationInfo configInfo) {
      super(newHandler, configInfo);
    }

    protected void showAboutBox() {
      // Delegates so that the applet finds the host frame and positions the box.
      StructureEditorApplet.this.showAboutBox();
    }

    protected void designToSourceView() {
      // Runs the superclass switch first, then installs the source menubar.
      super.designToSourceView();
      // swap menuBars
      StructureEditorApplet.this.setJMenuBar(StructureEditorApplet.this.sourceMenubar);
    }

    protected void sourceToDesignView() {
      // After switching back, undo history is cleared, and the design menubar is installed only
      // when isValidMathML is true; otherwise the source menubar stays.
      super.sourceToDesignView();
      // clears the undoable list
      StructureEditorApplet.this.clearUndoStack();
      // swap menuBars
      if (isValidMathML) {
        StructureEditorApplet.this.setJMenuBar(StructureEditorApplet.this.designMenubar);
      }
    }
  }

  /***********************************************
   * the event adapters classes                  *
   ***********************************************/

  private class EFCAdapter extends ComponentAdapter {
    /**
     * Repaints on resize only while the panel is visible.
     */
    public void componentResized(ComponentEvent componentEvent) {
      if (StructureEditorApplet.this.editorPanel.isVisible()) {
        StructureEditorApplet.this.editorPanel.repaintAll();
      }
    }

    /**
     * A move while the panel is visible hides the toolbar submenus.
     */
    public void componentMoved(ComponentEvent componentEvent) {
      if (StructureEditorApplet.this.editorPanel.isVisible()) {
        StructureEditorApplet.this.editorPanel.hideToolbarSubMenus();
      }
    }
  } // end EFCAdapter

} // end StructureEditorApplet
