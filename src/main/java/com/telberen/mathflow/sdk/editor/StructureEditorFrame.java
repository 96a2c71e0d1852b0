/*
 * Shows a structure editor panel for equations inside a top-level Swing window, and builds no UI
 * until a license status check passes. The five-argument constructor checks the license and then
 * calls init(), which loads saved preferences into fields through readExportOptions before
 * initUI() builds the panel, the menus and the optional OK/Cancel buttons and pushes those fields
 * into the panel through updateEditorPanel(). The OK button, the Cancel button, the window's close
 * box and the panel's quit command each end in closeEditorWindow(), which records the window
 * geometry, checks the license back in, writes the preferences and disposes the frame.
 * callbackInfo reports the outcome to the host, and most public accessors keep a cached preference
 * field in step with the panel.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.StructureConfigurationInfo;
import welmefen.app.StructureEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.PreferenceConstants;
import welmefen.constants.UIConstants;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.StructureEditTopWindow;
import welmefen.editor.StructureEditorJMenu;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.resources.Messages;
import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.symfonts.GIFData;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.EquationUtilities;
import welmefen.util.ForeignAttributes;
import welmefen.util.HelpInfo;
import welmefen.util.JAboutBox;
import welmefen.util.MathFlowStandardButton;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
 * The StructureEditorFrame is the top level window used by the MathFlow SDK
 * to display its StructureEditor Panel. This component makes it possible
 * for users of the MathFlow SDK to create new editing applications.
 */
public class StructureEditorFrame extends JFrame
                                  implements StructureEditTopWindow,
                                             AttributeConstants,
                                             CommandIDConstants,
                                             LicenseConstants {

  private Handler hl;
  /** Container application */
  private Object host;
  /**
   * Built from the license arguments of the five-argument constructor and used again in
   * closeEditorWindow to check the license back in; the no-argument constructor leaves it unset.
   */
  private LicenseSource licenseSource;
  /**
   * Holds the panel returned by getContentPane(this), which may differ from the object
   * createEditorPanel built; nearly every public method dereferences it, so they need initUI to
   * have run.
   */
  private StructureEditorPanel editorPanel;
  /**
   * Menu wrapper for design view; designMenubar is its JMenuBar, and MyEditorPanel swaps between
   * that bar and sourceMenubar when the view changes.
   */
  private StructureEditorJMenu mathflowMenu;    // for design view 
  private JMenuBar designMenubar;               // for StructureEditorPanel
  private SourceEditorMenu sourceMenubar;       // for source view
  protected JAboutBox aboutBox;

  /**
   * Palette toolbar label to select at start-up; readExportOptions can replace it, and
   * updateEditorPanel falls back to the panel's default label if the panel rejects it.
   */
  private String palToolbarLabel = "#mathflow_standard_tworow"; 
  private String palToolbarDirectory = PreferenceConstants.DEFAULT_PAL_TOOLBAR_DIRECTORY;
  /**
   * Maps a custom palette toolbar label to its configuration file path; readExportOptions fills it
   * and updateEditorPanel registers each entry with the panel, in Hashtable key order, which is
   * unspecified.
   */
  private Hashtable customPalToolbars = new Hashtable();

  /**
   * Same role as the palette fields above, for the tabbed toolbar; the directory is where
   * loadToolbarConfigFile opens its chooser.
   */
  private String tabToolbarLabel = "#mathflow_standard_tab";
  private String tabToolbarDirectory = PreferenceConstants.DEFAULT_TAB_TOOLBAR_DIRECTORY;
  private Hashtable customTabToolbars = new Hashtable();

  /**
   * Colour strings come from the options file, are written back unchanged, and are only exposed
   * through getBackgroundColor and getForegroundColor.
   */
  private String bgcolorString = "#ffffff";
  private String fgcolorString = "#000000";

  /**
   * Copies of the shared defaults, so that readExportOptions can assign width, height, x and y in
   * place without altering the PreferenceConstants objects.
   */
  private Dimension initialSize = new Dimension(PreferenceConstants.DEFAULT_SIZE);
  private Point initialPosition = new Point(PreferenceConstants.DEFAULT_POSITION);

  // editing preferences
  private int spacebarBehavior = 0;
  private boolean autoStretchy = true;
  private boolean autoItalics = true;
  private boolean autoFunctions = true;
  private boolean greekNormal = true;
  private boolean ddDoubleStruck = false;

  /**
   * The preference fields below hold defaults that readExportOptions overwrites, and
   * updateEditorPanel pushes them into the panel; the setters further down forward a value only
   * when it differs from the cached field.
   */
  private boolean rulerEnabled = true;
  private String rulerUnit = "Inches";
  private boolean displayNonMML = false;
  private int nonMMLDisplayTypes = 0;
  private boolean showForeignMarkupWarning = true;
  /**
   * Only the starting zoom; writeExportOptions saves the panel's current zoom index, not this
   * field.
   */
  private int zoomIndex = 2;
  private boolean autoLinebreak = true;
  private int linebreakWidth = 300;
  private boolean dsiLinebreakOp = false;
  private boolean palToolbarEnabled = true;
  private boolean tabToolbarEnabled = true;
  private boolean miniToolbarEnabled = true;
  private boolean statuslineEnabled = true;

  /** callback information */
  private int callbackInfo = NO_LICENSE;
  // valid values for callbackInfo
  public static final int CANCELED = 0;
  public static final int COMPLETED = 1;
  public static final int NO_LICENSE = 2;
  /**
   * Message from the last failed license check; show() puts a generic message in its place when it
   * is empty or null.
   */
  private String errorString = "";

  // variables associated with version check
  protected String lastSend;
  protected String sendInterval;
  protected Long userTime;

  // defaults for attributes that can be saved to an options file
  private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
  /** Name of the resource file */
  private static final String PREF_FILENAME = ".structurerc1";
  /**
   * Static, so every frame built without its own OptionsInfo shares one options object and one
   * file on disk.
   */
  private static final OptionsInfo DEFAULT_OPTIONS = 
    new OptionsInfo(PREF_FILEDIR + File.separatorChar + PREF_FILENAME);
  private static final StructureConfigurationInfo DEFAULT_CONFIG
    = new StructureConfigurationInfo();
  
  protected OptionsInfo optionsInfo = DEFAULT_OPTIONS;;
  protected StructureConfigurationInfo configInfo = DEFAULT_CONFIG;
  /**
   * Cleared after the first show(), so notifyComponentShown and updateAll run once per frame even
   * if it is shown again.
   */
  protected boolean shouldCallNotify = true;
  /**
   * Set when the options file supplies a palette toolbar label.
   */
  protected boolean newPrefLoaded = false;
  /**
   * True when the window is closed through the close box or the panel's quit command, false when
   * the OK button is used.
   */
  protected boolean fromWindowClose = false;
  /**
   * View index restored from options and applied in initUI; elsewhere in this class 0 is the
   * design view and 1 the source view.
   */
  private int currentView = 0;

  /**
   * Built lazily from imageData by loadImageFromData; numBytes is the byte count handed to GIFData
   * together with the packed ints.
   */
  private Image iconImage = null;
  private int numBytes = 1554;
  private int[] imageData = {
    -943077704,-1176395648,-1602193536,-2139062144,-2147292288,
    217612293,-293599254,-1710556251,167608325,-208535053,
    -1390670950,285061393,61868800,-1945634132,167684099,-70900970,
    -651616328,403225366,145755394,-1274477895,184934697,585509926,
    -718922823,285648905,-38203644,-1038939448,403882254,133706542,
    -366073903,605536024,180163850,-1374812982,353229859,500244505,
    -1022292530,639238710,837759277,-853469758,437301518,112659971,
    -938341661,656592158,398600475,339754250,1027206445,702424864,
    -1055387973,319479071,435760682,-1005055816,689511493,1106587692,
    -366204726,487896848,95226370,-652404762,606075954,766973710,
    625493753,892454426,314117383,-1375009603,302638371,518924581,
    121058320,1010349322,79044881,961827585,993523251,804400940,
    -1240660314,151054630,586295590,3288612,1195583815,1153308687,
    -1172237790,1128281937,1343243583,-1038807127,151114262,267463978,
    306002238,1380986186,1210992197,843729169,1060903233,1040529973,
    -231658062,168162865,757219647,1297635641,1330497049,304956739,
    709182233,1044203861,1456150543,-399891231,589109564,978672219,
    793265655,791259412,52838464,1112888819,858710826,634198806,
    -954855412,892554838,1497519186,843597769,470843401,-175306246,
    355874135,1583302743,1491413798,-786622802,218163755,633413396,
    -1693514846,285585681,167982129,-1088351433,1229571350,209718011,
    -1894972937,673470814,1598444886,-1072231925,959903026,766712844,
    -1877802880,234664209,113320468,1129402752,133825326,739130168,
    -1961623893,302497037,130294291,1045319072,268916315,1576416303,
    -1609169896,976835160,1510948924,-2079063936,201109010,167193385,
    1280595409,622413395,1393572921,826426132,1077669940,749083144,
    -2029257544,319587336,-89518586,-1105916670,707202608,787361575,
    -903669888,318390096,1329417036,-1844576752,808448036,565580812,
    -131388984,538131016,1235619332,-1273754650,673365277,254230846,
    -1156117091,268718678,1461665338,-954264658,285573375,-324726268,
    356334378,1128380440,228923655,272118817,1145180738,1057307960,
    2121430812,1061006095,25169391,-1340864096,251850280,536095783,
    -501147237,66573086,419245353,-1122365018,285376640,-2136901244,
    -2122284928,-2136178560,-2139053952,-1602191224,2139128720,-931110462,-2037009156,2015400486,
    -1584027107,-665722203,-859534355,1607479803,344522951,-2121952060,
    1082188485,228575506,148964103,-844902611,-365585834,173717232,
    1683626419,1733370625,-2053983740,-522107962,313189210,1686717606,
    1335875817,143721338,1712012272,1073412836,-1327431160,-1950941016,
    834815558,-1967059266,1766863337,322084520,238877031,572446223,
    -1800139544,27478029,-1412014948,-1720416236,725822998,-715943186,
    -2051231718,1851958625,49254572,-899782487,-2100710885,-466007523,
    -1964519630,1200792818,-2008944253,-1961050876,402961117,1293683961,
    1439497212,838256991,-1196070204,710177134,603161422,-1655697929,
    -2011980121,-1029133916,-917201445,-141982568,-1868529421,264510180,
    2141844226,1747243311,383811454,-1115941710,-1752417887,94260474,
    1983526168,301164304,-53332120,-2105101448,-1322809967,-224345527,
    -1779446734,1269517712,-668931610,-1867397723,343988168,-1320261568,
    1292145846,1095010712,1614990253,1339618125,127950565,109509704,
    102982,-1057763913,1647618201,-1944068976,-2103687228,-1828276294,
    1592066213,628893828,-1417059118,618044368,-1337678544,
    1619165618,1388075347,-2033978128,162125620,281062618,-94093168,
    -58183102,-1444776238,-1501510472,-511537248,1151451667,642106127,
    -2138427352,-1685860836,-2126144506,-603944423,978400064,-2077052793,
    -393421792,-1861776360,611458484,2003571477,-376641392,59893888,
    1372035397,1772522925,175112973,-376553360,-1047405696,1722877855,
    -1343741366,759080067,-1968697180,51284176,1751207358,305494634,
    -1814258607,94308844,839560219,2086835894,1253364489,-1211685805,
    262141933,1086426299,-1736325737,-380604153,-1575161774,-2054209296,1103476234,
    2081492668,-771227255,935171392,25798472,1086559454,684820384,
    190103882,-1641774029,-944766884,-1295077375,402804666,-625622847,
    -2021821712,76865324,-519595508,2934433,207139277,-1678946271,
    -1900479132,1674563463,-1194327673,-1471393661,-1832386479,1134425912,
    281251502,-1406073717,-1115911098,-1162234845,-806911860,4227990,
    -66043257,-1613189051,1440274400,1101847731,1103402707,-1260321130,
    -630689016,-947814016,-1149206400,-2139062144,-2139062144
  };

  /**
   * Reads the caller from the stack trace and runs the license check only for one specific caller
   * class; on failure it ends the JVM, and any other caller gets a LicenseException. It never
   * calls init(), so no panel or menus are built.
   */
  public StructureEditorFrame() throws LicenseException {
    // When getProduct reports -1, the version info is set to 6, 0 before any license work.
    if (DSIProductInfo.getProduct() == -1) {
      DSIProductInfo.setVersionInfo(6, 0);
    }
    // Frame 0 of a fresh Throwable is this constructor and frame 1 is whoever invoked it; a
    // subclass constructor calling super() would therefore show up here as the subclass.
    String sName = new Throwable().getStackTrace()[1].getClassName();

    // The following key is checked only if this class is directly called by
    // the MathFlowJFrame class.
    LicenseSource src = new LicenseSource("YOUR-MFSDK-LICENSE-KEY",1);
    if (sName.equals("welmefen.xmetal.MathFlowJFrame")) {
      try {
        checkLicense(src);
      }
      catch (LicenseException e) {
        System.err.println(Messages.getString("Internal MF SDK licensing error"));
        // System.exit ends the whole JVM, including any host application running in it.
        System.exit(1); // no license
      }
    }
    else {
      throw new LicenseException(Messages.getString("Invalid caller"));
    }
  }

  /**
   * Convenience constructors fill the missing configuration or options with the static defaults
   * and delegate to the five-argument form.
   */
  public StructureEditorFrame(Object host, String mfLicense,
    int mfLicenseType) throws LicenseException {
    this(host,mfLicense,mfLicenseType,DEFAULT_CONFIG,DEFAULT_OPTIONS);
  }

  public StructureEditorFrame(Object host, String mfLicense,
    int mfLicenseType, StructureConfigurationInfo configInfo) throws LicenseException {
    this(host,mfLicense,mfLicenseType,configInfo,DEFAULT_OPTIONS);
  }

  public StructureEditorFrame(Object host, String mfLicense,
    int mfLicenseType, OptionsInfo optionsInfo) throws LicenseException {
    this(host,mfLicense,mfLicenseType,DEFAULT_CONFIG,optionsInfo);
  }

  /**
   * The fields are assigned before the license check and init() because readExportOptions reads
   * optionsInfo and initUI reads configInfo; a failed check throws before any UI exists.
   */
  public StructureEditorFrame(Object host, String mfLicense, int mfLicenseType,
    StructureConfigurationInfo configInfo, OptionsInfo optionsInfo) throws LicenseException {
    this.host = host;
    this.configInfo = configInfo;
    this.optionsInfo = optionsInfo;
    if (DSIProductInfo.getProduct() == -1) {
      DSIProductInfo.setVersionInfo(6, 0);
    }
    
    licenseSource = new LicenseSource(mfLicense,mfLicenseType);
    checkLicense(licenseSource);
    init();
  }

  /**
   * Maps the status for the editor feature: 3 means licensed and sets callbackInfo to -1; 0
   * (invalid) and 2 (not checked out) throw with code 0; any other value, for example 1, is
   * treated as expired and throws with code 1. Each failure sets NO_LICENSE and errorString first.
   */
  private void checkLicense(LicenseSource mfSrc) throws LicenseException {
    LicenseInterface licenseInstance = mfSrc.getLicenseInstance();
    switch (licenseInstance.getLicenseStatus("StructureEditor")) {
      case 0:
        errorString = Messages.getString("The license for {0} is invalid","Structure Editor") + "\n";
        callbackInfo = NO_LICENSE;
        throw (new LicenseException(errorString,0));
      case 2:
        errorString = Messages.getString("The license for {0} could not be checked out","Structure Editor") + "\n";
        callbackInfo = NO_LICENSE;
        throw (new LicenseException(errorString,0));
      case 3:
        callbackInfo = -1;
        break;
      default:
        errorString = Messages.getString("The license for {0} has expired","Structure Editor") + "\n";
        callbackInfo = NO_LICENSE;
        throw (new LicenseException(errorString,1));
    }
  }

  /**
   * Returns at once when unlicensed, so a subclass calling init() after a failed check builds
   * nothing.
   */
  protected void init() {
    if (callbackInfo == NO_LICENSE) {
      return;
    }
    // Windows menu font and colour are set up only on Java 1.2 or later and only when the OS name
    // starts with the lowercase text "windows".
    if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 &&
      SystemInfo.OS_NAME.startsWith("windows")) {
      UIConstants.initWindowsMenuFont();
      UIConstants.initWindowsMenuColor();
    }

    hl = new Handler();
    hl.setParameters(this,null);
    FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
    FontBroker.setFontModel(2);
    // initUI consumes what this fills in: updateEditorPanel reads the preference fields,
    // setCurrentView reads currentView, and setSize and setLocation use the restored geometry.
    readExportOptions(); // must be called before initUI()
    initUI();
  }

  protected void initUI() {
    this.setTitle("MathFlow Editor");
    this.setFont(UIConstants.EDITOR_FONT);

    // The icon is decoded once per frame instance, because the field is not static.
    if (iconImage == null) {
      iconImage = loadImageFromData();
    }
    this.setIconImage(iconImage);

    Container mainpanel = this.getContentPane();
    mainpanel.setLayout(new BorderLayout());
    // createEditorPanel is an overridable factory; the panel it returns is then replaced by its
    // own getContentPane(this) result, and the host is set on that replacement.
    editorPanel = createEditorPanel();
    editorPanel = (StructureEditorPanel)editorPanel.getContentPane(this); 
    editorPanel.setHost(this.host);
    updateEditorPanel();
    mainpanel.add(editorPanel,BorderLayout.CENTER);

    // The OK/Cancel row is added only when the configuration asks for buttons; otherwise the
    // window can only be closed through the close box or the panel's quit command.
    if (configInfo.includeButtons()) {
      mainpanel.add(createButtonPanel(),BorderLayout.SOUTH);
    }

    // This static Swing switch makes every JPopupMenu in the JVM use heavyweight windows, so
    // popups can appear over heavyweight components, and it also affects the host's own menus.
    JPopupMenu.setDefaultLightWeightPopupEnabled(false); 
    // The menus are created after editorPanel is assigned because both factories take the panel or
    // its source editor utility.
    mathflowMenu = createDesignViewMenubar();
    mathflowMenu.initMenu(UIConstants.MENU_FONT);
    designMenubar = mathflowMenu.getJMenuBar();
    editorPanel.setEditorMenu(mathflowMenu);
    sourceMenubar = createSourceViewMenubar();
    sourceMenubar.initMenu(UIConstants.MENU_FONT,
      UIConstants.MAIN_PANEL_BACKGROUND); 
    // set the current view
    editorPanel.setCurrentView(currentView);

    this.setSize(initialSize);
    this.setLocation(initialPosition);
    this.addMouseListener(
      new MouseAdapter() {
        public void mouseEntered(MouseEvent e) {
          editorPanel.hideToolbarSubMenus(); 
        }
      }
    );
    this.addFocusListener(
      new FocusAdapter() {
        public void focusGained(FocusEvent e) {
          editorPanel.renewFocus(); 
        }
      }
    );

    this.addWindowListener(new EFWAdapter());
    this.addComponentListener(new EFCAdapter());
    // Closing is left to EFWAdapter, which routes through OK or Cancel; the frame is disposed only
    // in closeEditorWindow.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
  }

  /**
   * Overridable factory hooks; initUI calls them in this order, so createDesignViewMenubar and
   * createSourceViewMenubar can rely on editorPanel.
   */
  protected StructureEditorPanel createEditorPanel() {
    return new MyEditorPanel(this.hl,this.configInfo,this.optionsInfo);
  }

  protected StructureEditorJMenu createDesignViewMenubar() {
    return new StructureEditorJMenu(this,editorPanel); 
  }

  protected SourceEditorMenu createSourceViewMenubar() {
    return new StructureEditorSourceMenu(
      editorPanel.getSourceEditorUtil(),this);
  }

  /**
   * When the ruler is disabled, only setRulerEnabled(false) is sent and the unit is not applied.
   * Custom toolbars are registered before any label is selected, so a saved custom label can be
   * chosen.
   */
  protected void updateEditorPanel() {
    if (!rulerEnabled) {
      editorPanel.setRulerEnabled(false);
    }
    else {
      editorPanel.setRulerUnit(rulerUnit);
    }
    Enumeration palToolbarEnumeration = customPalToolbars.keys();
    while (palToolbarEnumeration.hasMoreElements()) {
      String key = (String)palToolbarEnumeration.nextElement();
      String configFile = (String)customPalToolbars.get(key);
      editorPanel.addPalToolbarLabel(key,configFile);
    }

    Enumeration tabEnumeration = customTabToolbars.keys();
    while (tabEnumeration.hasMoreElements()) {
      String key = (String)tabEnumeration.nextElement();
      String configFile = (String)customTabToolbars.get(key);
      editorPanel.addTabToolbarLabel(key,configFile);
    }
    // The defaults are set first because the fallback branches below read them back through
    // getDefaultPalToolbarLabel and getDefaultTabToolbarLabel.
    editorPanel.setDefaultPalToolbarLabel("#mathflow_standard_tworow");
    editorPanel.setDefaultTabToolbarLabel("#mathflow_standard_tab");
    // When the panel refuses the saved label (the setter returns false), the label is removed from
    // the panel and the default is selected, so writeExportOptions will save the default instead.
    if (!editorPanel.setDesignViewPalToolbarLabel(palToolbarLabel)) { // bad label data
      editorPanel.removePalToolbarLabel(palToolbarLabel);
      editorPanel.setPalToolbarLabel(editorPanel.getDefaultPalToolbarLabel());
    }
    if (!editorPanel.setTabToolbarLabel(tabToolbarLabel)) {
      editorPanel.removeTabToolbarLabel(tabToolbarLabel);
      editorPanel.setTabToolbarLabel(editorPanel.getDefaultTabToolbarLabel());
    }
    editorPanel.setZoomIndex(zoomIndex);
    // Only the disabled state is forwarded, which leaves each toolbar and the status line at the
    // panel's own setting when the preference is true.
    if (!palToolbarEnabled) {
      editorPanel.setPalettesToolbarEnabled(false);
    }
    if (!tabToolbarEnabled) {
      editorPanel.setTabbedToolbarEnabled(false);
    }
    if (!miniToolbarEnabled) {
      editorPanel.setMiniToolbarEnabled(false);
    }
    if (!statuslineEnabled) { // default is enabled
      editorPanel.setStatuslineEnabled(false);
    }
    editorPanel.setSpacebarBehavior(spacebarBehavior);
    editorPanel.setAutoStretchy(autoStretchy);
    editorPanel.setAutoItalics(autoItalics);
    editorPanel.setUpperGreekNormal(greekNormal);
    editorPanel.setAutoFunctions(autoFunctions);
    // FontMapper is set through a static call, so this preference reaches every panel in the JVM,
    // not just this frame's.
    FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);
    editorPanel.setDisplayNonMML(displayNonMML);
    editorPanel.setNonMMLDisplayTypes(nonMMLDisplayTypes);
    editorPanel.setDisplayFMWarning(showForeignMarkupWarning);
    editorPanel.setAutoLineBreakEnabled(autoLinebreak);
    editorPanel.setLineBreakWidth(linebreakWidth); 
    editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);
  }

  /**
   * OK clears fromWindowClose before running the OK logic; Cancel leaves the flag as it is.
   */
  private JPanel createButtonPanel() {
    JPanel buttonP = new JPanel();
    JButton okButton = new MathFlowStandardButton(Messages.getString("OK"));
    JButton cancelButton = new MathFlowStandardButton(Messages.getString("Cancel"));
    buttonP.add(okButton);
    buttonP.add(cancelButton);

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        StructureEditorFrame.this.fromWindowClose = false;
        StructureEditorFrame.this.okButtonActionPerformed();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        StructureEditorFrame.this.cancelButtonActionPerformed();
      }
    });

    return buttonP;
  }

  /**
   * Overrides the deprecated Component.show(), which AWT's setVisible(true) also calls, so an
   * unlicensed frame shows an error dialog instead of appearing.
   */
  public void show() {
    if (callbackInfo == NO_LICENSE) {
      if (errorString == null || errorString.equals("")) {
        errorString = Messages.getString("There is a problem with the FM SDK license");
      }
      showErrorMessage(errorString);
      return;
    }

    super.show();
    this.toFront();
    if (shouldCallNotify) {
      editorPanel.notifyComponentShown();
      editorPanel.updateAll();
      shouldCallNotify = false;
    }
    // apply a configured default style once the equation has been displayed
    String styleName = configInfo.getDefaultStyle();
    if (styleName != null && StylesManager.isMathVariantLabel(styleName)) {
      editorPanel.insertDefaultStyle(styleName);
    }
    // Clearing undo after the style insertion means the user cannot undo back past the initial
    // state of the equation.
    clearUndoStack();
    Clipboard clipbd = editorPanel.getSystemClipboard();
    // Paste is disabled when no system clipboard is available or it holds no contents.
    if (clipbd == null || clipbd.getContents(null) == null) {
      editorPanel.disablePasteMenu();
    }
    // the foreign markup warning is only shown in design view
    if (editorPanel.getCurrentView() == 0) {
      editorPanel.displayForeignMarkupWarning();
    }
  }

  /**
   * In design view it leaves any special mode; in source view it re-highlights the syntax only
   * when getProduct returns 4. It then records CANCELED and closes.
   */
  protected void cancelButtonActionPerformed() {
    
    if (editorPanel.getCurrentView() == 0) {
      editorPanel.returnToNormalMode();
    }
    else {
      if (DSIProductInfo.getProduct() == 4) {
        editorPanel.getSourceEditorUtil().highlightSyntax();
      }
    } 
    callbackInfo = CANCELED;
    closeEditorWindow();
  }

  /**
   * In source view the edited MathML must first be pushed into the design view; if that fails the
   * method returns with the window still open and callbackInfo unchanged.
   */
  protected void okButtonActionPerformed() {
    
    if (editorPanel.getCurrentView() == 1) {
      if (! editorPanel.updateDesignViewMathML()) { // bad MathML
        return;
      }
    }
    else {
      editorPanel.returnToNormalMode();
    }
    
    // An empty equation is reported as CANCELED even though OK was chosen, so the host cannot tell
    // the two apart.
    if (EquationUtilities.isEquationEmpty(editorPanel.getMathMLDocument())) {
      callbackInfo = CANCELED; // return same behavior for empty eq as for Cancel
    }
    else {
      callbackInfo = COMPLETED;
    }
    closeEditorWindow();
  }

  /**
   * Geometry is captured while the frame is still showing, because getLocationOnScreen throws if
   * the component is not showing; writeExportOptions then saves these values, and dispose comes
   * last.
   */
  protected void closeEditorWindow() {
    // save current size and position for future instantiations
    initialSize = getSize();
    initialPosition = getLocationOnScreen();
    
    LicenseInterface licenseInstance = licenseSource.getLicenseInstance();
    if (licenseInstance != null) {
      licenseInstance.checkInLicense("StructureEditor");
    }
    writeExportOptions();
    dispose();
  }

  /**
   * Updates both the cached fields, which writeExportOptions saves, and the live panel; the
   * double-struck setting goes to the static FontMapper.
   */
  public void setEditingPreferences(int spacebarBehavior, boolean autoStretchy,
    boolean autoItalics, boolean autoFunctions, boolean greekNormal,
    boolean ddDoubleStruck) {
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
  
  public void setToolbarPreferences(String label, String configFile) {}

  public String getToolbarName() { return null; }

  public String getToolbarConfigFile() { return null; }

  /** Loads particular kind of toolbars */
  public String loadToolbarConfigFile(int type) {
    JFileChooser chooser = new JFileChooser();
    String directory;
    if (type==1) {
      directory = palToolbarDirectory;
    }
    else {
      directory = tabToolbarDirectory;
    }
    File dirFile = new File(directory);
    chooser.setCurrentDirectory(dirFile);
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      String path = chooser.getCurrentDirectory().getAbsolutePath();
      if (type==1) {
        palToolbarDirectory = path;
      }
      else {
        tabToolbarDirectory = path;
      }
      return chooser.getSelectedFile().getAbsolutePath();
    }
    return null;
  }

  /**
   * Scheme colours come from UIConstants and are independent of bgcolorString and fgcolorString.
   */
  public Color getSchemeColor() {
    return UIConstants.MAIN_PANEL_BACKGROUND;
  }

  public Color getSchemeColorDark() {
    return UIConstants.BUTTON_PANEL_BACKGROUND;
  }

  public void repaintEquation() {
    editorPanel.forceRepaintEquation();
  }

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

  public void setLinebreakPreferences(boolean autoLinebreak,
    int linebreakWidth, boolean dsiLinebreakOp) {
    this.autoLinebreak = autoLinebreak;
    this.linebreakWidth = linebreakWidth;
    this.dsiLinebreakOp = dsiLinebreakOp;
    editorPanel.setAutoLineBreakEnabled(autoLinebreak);
    editorPanel.setLineBreakWidth(linebreakWidth);
    editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);
  }

  public void closeErrorHandler() {
    editorPanel.closeErrorHandler();
  }

  /**
   * Uses the same type convention as loadToolbarConfigFile: 1 means palette toolbar and anything
   * else means tabbed toolbar.
   */
  public void addToolbarMenuEntry(String label, int label_id, int type) {
    if (type==1) {
      mathflowMenu.addPalToolbarMenu(label,label_id);
    }
    else {
      mathflowMenu.addTabToolbarMenu(label,label_id);
    }
  }

  /**
   * Returns the id the menu reports for the removed entry, using the same type convention.
   */
  public int removeToolbarMenuEntry(String label,int type) {
    int label_id;
    if (type==1) {
      label_id = mathflowMenu.removePalToolbarMenu(label);
    }
    else {
      label_id = mathflowMenu.removeTabToolbarMenu(label);
    }
    return label_id;
  }

  /**
   * Refreshes the cached field from the panel, whose own menu can toggle the ruler, before
   * returning it.
   */
  public boolean getRulerEnabled() {
    rulerEnabled = editorPanel.isRulerEnabled();
    return rulerEnabled;
  }

  /**
   * Compares with the cached field only; call getRulerEnabled first if the panel's state may have
   * changed, since an equal value sends nothing to the panel or menu.
   */
  public void setRulerEnabled(boolean enable) {
    if (rulerEnabled!=enable) {
      editorPanel.setRulerEnabled(enable);
      editorPanel.updateMenu();
      rulerEnabled = enable;
    }
  }

  public String getRulerUnit() { return rulerUnit; }

  public void setRulerUnit(String rulerUnit) {
    if (!this.rulerUnit.equals(rulerUnit)) {
      editorPanel.setRulerUnit(rulerUnit);
      this.rulerUnit = rulerUnit;
    }
  }

  public boolean getDisplayNonMML() {
    return displayNonMML;
  }

  /**
   * Like the other preference setters here, it touches the panel only when the value changes, and
   * the field is what gets saved on close.
   */
  public void setDisplayNonMML(boolean display) {
    if (displayNonMML!=display) {
      editorPanel.setDisplayNonMML(display);
      displayNonMML = display;
    }
  }

  public int getNonMMLDisplayTypes() {
    return nonMMLDisplayTypes;
  }

  public void setNonMMLDisplayTypes(int types) {
    if (nonMMLDisplayTypes!=types) {
      editorPanel.setNonMMLDisplayTypes(types);
      nonMMLDisplayTypes = types;
    }
  }

  public boolean getDisplayFMWarning() {
    return showForeignMarkupWarning;
  }

  public void setDisplayFMWarning(boolean display) {
    if (showForeignMarkupWarning!=display) {
      editorPanel.setDisplayFMWarning(display); 
      showForeignMarkupWarning = display;
    }
  }

  /**
   * Returns the panel's live document, not a copy made by this class.
   */
  public Equation getMathMLDocument() {
    return editorPanel.getMathMLDocument();
  }

  /**
   * Each option overrides its default only when the key is present. Integer options go through
   * parseInt or Integer.valueOf, so a malformed value throws NumberFormatException, except
   * linebreakwidth, which is caught and keeps its current value.
   */
  protected void readExportOptions() {
    if (optionsInfo != null) {
      optionsInfo.readOptions();
      String bgcolorStr = optionsInfo.getOption("bgcolor");
      if (bgcolorStr!=null) {
        bgcolorString = bgcolorStr;
      }
      String fgcolorStr = optionsInfo.getOption("fgcolor");
      if (fgcolorStr!=null) {fgcolorString = fgcolorStr;}
      // getting this information must be deferred until the editorPanel 
      // has been created
      String palLabel = optionsInfo.getOption("palToolbarLabel");
      if (palLabel != null) {
        palToolbarLabel = palLabel;
        newPrefLoaded = true;
      }
      // A saved label of "#standard" is replaced by the two-row default label before the panel
      // sees it.
      if (palToolbarLabel.equals("#standard")) {
        palToolbarLabel = "#mathflow_standard_tworow";
      }
      String palDir = optionsInfo.getOption("palToolbarDir");
      if (palDir != null) palToolbarDirectory = palDir;
      
      //if a tab label was saved then extract it
      String tabLabel = optionsInfo.getOption("tabToolbarLabel");
      if (tabLabel != null) tabToolbarLabel = tabLabel;
      String tabDir = optionsInfo.getOption("tabToolbarDir");
      if (tabDir != null) tabToolbarDirectory = tabDir;
 
      // if any custom toolbars were saved then extract them
      String numPalLabelsStr = optionsInfo.getOption("numPalLabels");
      int numPalLabels = 0;
      if (numPalLabelsStr != null) {
        numPalLabels = Integer.parseInt(numPalLabelsStr);
      }
      if (numPalLabels > 0) {
        for (int count=0; count<numPalLabels; count++) {
          String key = optionsInfo.getOption("palLabel"+count);
          String configFile = optionsInfo.getOption("palConfig"+count);
          if (key!=null && configFile!=null) {
            customPalToolbars.put(key,configFile);
          }
        }
      }

      String numTabLabelsStr = optionsInfo.getOption("numTabLabels");
      // The tab count starts from the palette count when numTabLabels is absent; for example, with
      // two palettes it looks up tabLabel0 and tabLabel1, and missing keys are skipped by the null
      // check.
      int numTabLabels = numPalLabels;
      if (numTabLabelsStr != null) {
        numTabLabels = Integer.parseInt(numTabLabelsStr);
      }
      if (numTabLabels > 0) {
        for (int count=0; count<numTabLabels; count++) {
          String key = optionsInfo.getOption("tabLabel"+count);
          String configFile = optionsInfo.getOption("tabConfig"+count);
          if (key!=null && configFile!=null) {customTabToolbars.put(key,configFile);}
        }
      }
      String currentViewStr = optionsInfo.getOption("currentView");
      if (currentViewStr != null) {
        currentView = Integer.parseInt(currentViewStr);
      }
      String spacebarStr = optionsInfo.getOption("spacebar");
      if (spacebarStr!=null) {spacebarBehavior = Integer.parseInt(spacebarStr);}
      // The "true" comparisons here are case-sensitive, so "TRUE" reads as false, whereas the
      // Boolean.valueOf options below ignore case.
      String rulerEnabledStr = optionsInfo.getOption("rulerEnabled");
      if (rulerEnabledStr != null) {
        rulerEnabled = rulerEnabledStr.equals("true");
      }
      String rulerUnitStr = optionsInfo.getOption("rulerUnit");
      if (rulerUnitStr!=null) {rulerUnit = rulerUnitStr;}
      String autostretchyStr = optionsInfo.getOption("autostretchy");
      if (autostretchyStr!=null) {
        autoStretchy = autostretchyStr.equals("true");
      }
      String autoitalicsStr = optionsInfo.getOption("autoitalics");
      if (autoitalicsStr!=null) {
        autoItalics = autoitalicsStr.equals("true");
      }
      String greekStr = optionsInfo.getOption("upperGreekNormal");
      if (greekStr!=null) {
        greekNormal = greekStr.equals("true");
      }
      String autofunctionsStr = optionsInfo.getOption("autofunctions");
      if (autofunctionsStr!=null) {
        autoFunctions = autofunctionsStr.equals("true");
      }
      String ddDoubleStruckStr = optionsInfo.getOption("ddDoubleStruck");
      if (ddDoubleStruckStr != null) {
        ddDoubleStruck = ddDoubleStruckStr.equals("true");
      }
      String nonMMLStr = optionsInfo.getOption("displayNonMMLTags");
      if (nonMMLStr!=null) {
        displayNonMML = Boolean.valueOf(nonMMLStr).booleanValue();
      }
      String nonMMLTypesStr = optionsInfo.getOption("nonMMLDisplayTypes");
      if (nonMMLTypesStr!=null) {
        nonMMLDisplayTypes = Integer.parseInt(nonMMLTypesStr);
      }
      String nonMMLWarningStr = optionsInfo.getOption("displayNonMMLWarning");
      if (nonMMLWarningStr!=null) {
        showForeignMarkupWarning = Boolean.valueOf(nonMMLWarningStr).booleanValue();
      }
      String autolinebreakStr = optionsInfo.getOption("autolinebreak");
      if (autolinebreakStr!=null) {
        autoLinebreak = autolinebreakStr.equals("true");
      }
      String linebreakwidthStr = optionsInfo.getOption("linebreakwidth");
      if (linebreakwidthStr!=null) {
        try {
          linebreakWidth = Integer.parseInt(linebreakwidthStr);
        }
        catch (NumberFormatException nfe) {}
      }
      String dsilinebreakopStr = optionsInfo.getOption("dsilinebreakop");
      if (dsilinebreakopStr!=null) {
        dsiLinebreakOp = dsilinebreakopStr.equals("true");
      }
      String zoomIndexStr = optionsInfo.getOption("zoomIndex");
      if (zoomIndexStr != null) {zoomIndex = Integer.parseInt(zoomIndexStr);}
      String palToolbarEnabledStr = optionsInfo.getOption("palToolbarEnabled");
      if (palToolbarEnabledStr != null) {
        palToolbarEnabled = Boolean.valueOf(palToolbarEnabledStr).booleanValue();
      }
      String tabToolbarEnabledStr = optionsInfo.getOption("tabToolbarEnabled");
      if (tabToolbarEnabledStr != null) {
        tabToolbarEnabled = Boolean.valueOf(tabToolbarEnabledStr).booleanValue();
      }
      String miniToolbarEnabledStr = optionsInfo.getOption("miniToolbarEnabled");
      if (miniToolbarEnabledStr != null) {
        miniToolbarEnabled = Boolean.valueOf(miniToolbarEnabledStr).booleanValue();
      }
      String statuslineEnabledStr = optionsInfo.getOption("statuslineEnabled");
      if (statuslineEnabledStr != null) {
        statuslineEnabled = Boolean.valueOf(statuslineEnabledStr).booleanValue();
      }
      String helpURLStr = optionsInfo.getOption("helpURL");
      if (helpURLStr!=null) {HelpInfo.setHelpURL(helpURLStr);}
      String helpExeStr = optionsInfo.getOption("helpExe");
      if (helpExeStr!=null) {HelpInfo.setHelpExecutable(helpExeStr);}

      // Restored width is at least 350 and height at least 250; a saved width of 200 becomes 350.
      // EFCAdapter separately pushes the width back to 600 whenever the window is resized
      // narrower.
      String widthStr = optionsInfo.getOption("width");
      if (widthStr != null) {
        Integer widthInteger = Integer.valueOf(widthStr);
        int width = widthInteger.intValue();
        // enforce a minimum width
        initialSize.width = (width < 350) ? 350 : width;
      }
      String heightStr = optionsInfo.getOption("height");
      if (heightStr != null) {
        Integer heightInteger = Integer.valueOf(heightStr);
        int height = heightInteger.intValue();
        // enforce a minimum height
        initialSize.height = (height < 250) ? 250 : height;
      }
      String xStr = optionsInfo.getOption("xpos");
      if (xStr != null) {
        Integer xInteger = Integer.valueOf(xStr);
        int x = xInteger.intValue();
        initialPosition.x = x;
      }
      String yStr = optionsInfo.getOption("ypos");
      if (yStr != null) {
        Integer yInteger = Integer.valueOf(yStr);
        int y = yInteger.intValue();
        initialPosition.y = y;
      }
      // ensure that the window is never initialized outside of the screen
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      if (initialPosition.x >= screenSize.width || initialPosition.x < 0) {
        initialPosition.x = (int)((screenSize.width-initialSize.width)/2);
      }
      if (initialPosition.y >= screenSize.height || initialPosition.y < 0) {
        initialPosition.y = (int)((screenSize.height-initialSize.height)/2);
      }
      if (initialPosition.x < 0 || initialPosition.y < 0) {
        initialPosition = new Point(PreferenceConstants.DEFAULT_POSITION);
      }

    // These version-check values are read only when optionsInfo is non-null; without a saved
    // userTime, the current time in epoch seconds is used.
    String lastSendStr = optionsInfo.getOption("lastSend");
    if (lastSendStr != null) {
      lastSend = lastSendStr;
    }
    String sendIntervalStr = optionsInfo.getOption("sendInterval");
    if (sendIntervalStr != null) {
      sendInterval = sendIntervalStr;
    }
    String userTimeStr = optionsInfo.getOption("userTime");
    if (userTimeStr != null) {
      userTime = new Long(Long.parseLong(userTimeStr));
    } else {
      userTime = new Long(Calendar.getInstance().getTimeInMillis()/1000L);
    }
    }
    // Styles, recognised functions and allowed foreign attributes are read even when there is no
    // options object.
    StylesManager.readStyles();
    FunctionsRecognizedDialog.readFunctionsFromFile();
    ForeignAttributes.readAllowedAttributes();
  }

  /**
   * clearOptions runs first, so only the keys written below survive. Toolbar labels, view, ruler
   * state, zoom and toolbar visibility are read live from the panel, while the other preferences
   * come from the cached fields.
   */
  protected void writeExportOptions() {
    if (optionsInfo != null) {
      optionsInfo.clearOptions();
      optionsInfo.setOption("bgcolor",bgcolorString);
      optionsInfo.setOption("fgcolor",fgcolorString);
      // need to find out about toolbar attributes before saving them
      optionsInfo.setOption("palToolbarLabel",
        editorPanel.getDesignViewPalToolbarLabel());
      optionsInfo.setOption("palToolbarDir",palToolbarDirectory);
      optionsInfo.setOption("tabToolbarLabel",
        editorPanel.getTabToolbarLabel());
      optionsInfo.setOption("tabToolbarDir",tabToolbarDirectory);
      // if any custom toolbars were loaded then save them
      Vector labels = editorPanel.getPalToolbarLabels();
      // The count and pairs are written only when labels exist; on reading, a missing numPalLabels
      // means zero palettes.
      if (labels.size() > 0) {
        optionsInfo.setOption("numPalLabels",""+labels.size());
        for (int i=0; i<labels.size(); i++) {
          String key = (String)labels.elementAt(i);
          String configFile = editorPanel.getPalToolbarConfigFile(key);
          optionsInfo.setOption("palLabel"+i,key);
          optionsInfo.setOption("palConfig"+i,configFile);
        }
      }
      labels = editorPanel.getTabToolbarLabels();
      if (labels.size() > 0) {
        optionsInfo.setOption("numTabLabels",""+labels.size());
        for (int i=0; i<labels.size(); i++) {
          String key = (String)labels.elementAt(i);
          String configFile = editorPanel.getTabToolbarConfigFile(key);
          optionsInfo.setOption("tabLabel"+i,key);
          optionsInfo.setOption("tabConfig"+i,configFile);
        }
      }
      optionsInfo.setOption("currentView",""+editorPanel.getCurrentView());
      optionsInfo.setOption("spacebar",""+spacebarBehavior);
      optionsInfo.setOption("rulerEnabled",""+editorPanel.isRulerEnabled());
      optionsInfo.setOption("rulerUnit",rulerUnit);
      optionsInfo.setOption("autostretchy",""+autoStretchy);
      optionsInfo.setOption("autoitalics",""+autoItalics);
      optionsInfo.setOption("upperGreekNormal",""+greekNormal);
      optionsInfo.setOption("autofunctions",""+autoFunctions);
      optionsInfo.setOption("ddDoubleStruck",""+ddDoubleStruck);
      optionsInfo.setOption("displayNonMMLTags",""+displayNonMML);
      optionsInfo.setOption("nonMMLDisplayTypes",""+nonMMLDisplayTypes);
      optionsInfo.setOption("displayNonMMLWarning",""+showForeignMarkupWarning);
      optionsInfo.setOption("autolinebreak",""+autoLinebreak);
      optionsInfo.setOption("linebreakwidth",linebreakWidth+"");
      optionsInfo.setOption("dsilinebreakop",""+dsiLinebreakOp);
      optionsInfo.setOption("zoomIndex",""+editorPanel.getZoomIndex());
      optionsInfo.setOption("palToolbarEnabled",""+editorPanel.isPalettesToolbarEnabled());
      optionsInfo.setOption("tabToolbarEnabled",""+editorPanel.isTabbedToolbarEnabled());
      optionsInfo.setOption("miniToolbarEnabled",""+editorPanel.isMiniToolbarEnabled());
      optionsInfo.setOption("statuslineEnabled",""+editorPanel.isStatuslineEnabled());
      if (HelpInfo.getHelpURL() != null) {
        optionsInfo.setOption("helpURL",HelpInfo.getHelpURL());
      }
      if (HelpInfo.getHelpExecutable() != null) {
        optionsInfo.setOption("helpExe",HelpInfo.getHelpExecutable());
      }
      optionsInfo.setOption("width",""+initialSize.width);
      optionsInfo.setOption("height",""+initialSize.height);
      optionsInfo.setOption("xpos",""+initialPosition.x);
      optionsInfo.setOption("ypos",""+initialPosition.y);

      // When nothing was read for a version-check value, today's date, an interval of "30" or the
      // current epoch seconds are written in its place.
      if (lastSend != null) {
        optionsInfo.setOption("lastSend",lastSend);
      } else {
        // no value was read from the preference file
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        optionsInfo.setOption("lastSend",format.format(
          Calendar.getInstance().getTime()));
      }
      if (sendInterval != null) {
        optionsInfo.setOption("sendInterval",sendInterval);
      } else {
        // no value was read from the preference file
        optionsInfo.setOption("sendInterval","30");
      }
      if (userTime != null) {
        optionsInfo.setOption("userTime",userTime.toString());
      } else {
        // no value was read from the preference file
        optionsInfo.setOption("userTime",
          new Long(Calendar.getInstance().getTimeInMillis()/1000L).toString());
      }

      // Write failures are reported in error dialogs rather than thrown; the styles and functions
      // files are written even when there is no options object.
      if (!optionsInfo.writeOptions()) {
        showErrorMessage(Messages.getString("Can't save preference file: {0}",optionsInfo.getFile()));
      }
    }
    if (!StylesManager.writeStyles(this)) {
      showErrorMessage(Messages.getString("Can't save styles file: {0}",StylesManager.getStylesFilePath()));
    }
    if (!FunctionsRecognizedDialog.writeFunctions(this)) {
      showErrorMessage(Messages.getString("Can't save functions file: {0}",
        FunctionsRecognizedDialog.getFunctionsFilePath()));
    }

    // save the current tabbed toolbar configuration last
    String configFile = editorPanel.getTabToolbarConfigFile(editorPanel.getTabToolbarLabel());
    if (configFile!=null) {
      editorPanel.getMFToolbar().getTabbedToolbar().updateConfigFile(configFile);
    }
  }

  /**
   * Returns null when unlicensed; otherwise all arguments are passed unchanged to the panel.
   */
  public Image getEquationImage(int width, int height, String font,
    String reserved1, String bgcolor, String fgcolor, int dpi, int scheme,
    int reserved2, int reserved3) {
    if (callbackInfo == NO_LICENSE) {
      return null;
    }
    return editorPanel.getEquationImage(width,height,font,reserved1,bgcolor,
      fgcolor,dpi,scheme,reserved2,reserved3);
  }

  /**
   * Only style 1 asks for fully qualified output; every other value gives unqualified MathML.
   * Returns an empty string when unlicensed.
   */
  public String getFormattedMathML(int width, int scheme, int style,
    String prefix, int stylesheetID) {
    if (callbackInfo == NO_LICENSE) {
      return "";    
    }
    boolean fullyQualified = style==1;
    return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(),
      width,scheme,fullyQualified,prefix,stylesheetID,false);
  }

  /**
   * The source goes to whichever view is current; a view other than 0 or 1 leaves isValidMath
   * false, so the error dialog is shown.
   */
  public void setMathML(String src) {
    if (callbackInfo == NO_LICENSE) {
      return;
    }
    boolean isValidMath = false;
    if (editorPanel.getCurrentView() == 0) {
      isValidMath = editorPanel.initDesignViewMathML(src);
    }
    else if (editorPanel.getCurrentView() == 1) {
      isValidMath = editorPanel.initSourceViewMathML(src);
    }
    if (!isValidMath) { // bad MathML
      showErrorMessage(Messages.getString("The source is invalid MathML."));
    }
  }

  /**
   * Besides the three constants, this can return -1 after a successful license check and before OK
   * or Cancel.
   */
  public int getCallbackInfo() {
    return callbackInfo;
  }

  public void setCallbackInfo(int callbackInfo) {
    this.callbackInfo = callbackInfo;
  }

  /**
   * The screen scheme is converted to the panel's internal DPI before the panel is queried; the
   * same applies to height and ascent.
   */
  public int getPreferredWidthAt(int scheme) {
    return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(scheme));
  }

  public int getPreferredHeightAt(int scheme) {
    return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(scheme));
  }

  public int getPreferredAscentAt(int scheme) {
    return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(scheme));
  }

  public String getBackgroundColor() {
    return bgcolorString;
  }

  public String getForegroundColor() {
    return fgcolorString;
  }

  /**
   * Returns the live object, so a caller's changes affect what is used and saved, until
   * closeEditorWindow replaces it with the current size.
   */
  public Dimension getInitialSize() {
    return initialSize;
  }

  public void setInitialSize(Dimension size) {
    initialSize = size;
  }

  public Point getInitialPosition() {
    return initialPosition;
  }

  public void setInitialPosition(Point position) {
    initialPosition = position;
  }

  public void setDefaultStatus(String text) {
    hl.setDefaultStatus(text);
  }

  public void setDefaultEquationStyle(String family, int sizeCode, 
    String fontweight, String fontStyle) {
    editorPanel.setDefaultEquationStyle(family,sizeCode,fontweight,fontStyle);
  }

  /**
   * The font's size is passed straight to the panel as the point size, with no screen-to-internal
   * conversion, unlike setEquationPointSize.
   */
  public void setDefaultEquationFont(Font font) {
    FontBroker.setDefaultFont(font);
    editorPanel.setPointSize(font.getSize());
  }

  public int getScreenFontSize() { 

    return editorPanel.getScreenFontSize(); 
  }

  /**
   * Does nothing when no panel has been built; otherwise it clears the history and disables the
   * undo menu item to match.
   */
  protected void clearUndoStack() {
    if (editorPanel != null) {
      editorPanel.eqClearUndoInfo();
      editorPanel.disableUndoMenu();
    }
  }

  protected void showErrorMessage(String errString) {
    JOptionPane.showMessageDialog(this,errString,Messages.getString("Error"),JOptionPane.ERROR_MESSAGE);
  }

  /**
   * The about box is created once and centred over the frame on each call; for a frame at x=100
   * with width 800 and a box of width 400, the box goes to x=100+(800-400)/2 = 300.
   */
  protected void showAboutBox() {
    if (aboutBox == null) {    
      aboutBox = new StructureEditorAboutBox(this);  
    }
    Rectangle bounds = StructureEditorFrame.this.getBounds();
    Rectangle bounds1 = aboutBox.getBounds();
    aboutBox.setLocation(bounds.x + (bounds.width - bounds1.width) / 2,
      bounds.y + (bounds.height - bounds1.height) / 2);
    aboutBox.setVisible(true);
  }

  /**
   * MediaTracker blocks until the image has loaded, so setIconImage receives a complete image; if
   * interrupted, the possibly incomplete image is returned as it is.
   */
  private Image loadImageFromData() {
    GIFData gifData = new GIFData();
    gifData.setInts(imageData, numBytes);
    Image image = gifData.getImage();
    try {
      MediaTracker tracker = new MediaTracker(this);
      tracker.addImage(image, 0);
      tracker.waitForID(0);
    }
    catch (InterruptedException ex) {}
    return image;
  }

  /**
   * Sends the first three letters of the upper-cased OS name and the userTime read in
   * readExportOptions; a non-null result becomes the new lastSend, which is saved on the next
   * writeExportOptions.
   */
  protected void versionCheck() {
    VersionCheck.setDS_Product("MATHFLOWSDK");
    VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
    VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,3));
    VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
    VersionCheck.setDS_UserTime(userTime.toString());
    VersionCheck.setLastSend(lastSend);
    VersionCheck.setSendInterval(sendInterval);
    String ret = VersionCheck.versionCheck(lastSend,sendInterval);
    if (ret != null) {
      lastSend = ret;
    }
  }

  /**
   * Registers the path under the fixed label "custom" as a palette toolbar.
   */
  protected void addCustomToolbar(String path) {
    editorPanel.addPalToolbarLabel("custom",path);
  }

  protected boolean isEquationTainted() {
    return editorPanel.isTainted();
  }

  /**
   * Converts the panel's internal point size to screen DPI, the inverse of setEquationPointSize.
   */
  protected int getEquationPointSize() {
    int scheme = editorPanel.getPointSize();
    return BoxUtilities.internalToScreenDPI(scheme);
  }

  protected void setEquationPointSize(int scheme) {
    int internalScheme = BoxUtilities.screenToInternalDPI(scheme);
    editorPanel.setPointSize(internalScheme);
  }

  protected int loadEquationFromFile(String path) {
    return editorPanel.loadEquation(path);
  }


/* Private Classes */

  private class MyEditorPanel extends StructureEditorPanel {
    MyEditorPanel(Handler hl, StructureConfigurationInfo configInfo,
      OptionsInfo optionsInfo) {
      super(hl,configInfo,optionsInfo);
    }

    /**
     * The panel's quit command behaves as OK but marks the close as coming from the window, unlike
     * the OK button.
     */
    public void eqQuit() {
      StructureEditorFrame.this.fromWindowClose = true;
      StructureEditorFrame.this.okButtonActionPerformed();
    }

    /**
     * The source menubar is attached only after the superclass has switched the view.
     */
    protected void designToSourceView() {
      super.designToSourceView();
      StructureEditorFrame.this.setJMenuBar(sourceMenubar);
    }

    /**
     * Undo is cleared after every return to design view, but the design menubar is restored only
     * when isValidMathML is set; otherwise the source menubar stays attached.
     */
    protected void sourceToDesignView() {
      super.sourceToDesignView();
      StructureEditorFrame.this.clearUndoStack();
      if (isValidMathML) {
        StructureEditorFrame.this.setJMenuBar(designMenubar);
        updateMenu();
      }
    }

    protected void showAboutBox() {
      StructureEditorFrame.this.showAboutBox();
    }
  }

  private class EFWAdapter extends WindowAdapter {
    /**
     * The configuration decides whether closing means OK or Cancel; OK in source view can return
     * without closing when the MathML is bad, which leaves the window open.
     */
    public void windowClosing(WindowEvent e) {
      StructureEditorFrame.this.fromWindowClose = true;
      if (configInfo.treatWindowClosingAsOK()) {
        StructureEditorFrame.this.okButtonActionPerformed();
      }
      else {
        StructureEditorFrame.this.cancelButtonActionPerformed();
      }
      StructureEditorFrame.this.closeErrorHandler();
    }

    public void windowActivated(WindowEvent e) {
      editorPanel.renewFocus();
    }
  }

  private class EFCAdapter extends ComponentAdapter {
    /**
     * Any width below 600 is pushed back to 600 with the height kept; dragging to 500 gives a
     * 600-wide window, and the resulting resize event then passes the check.
     */
    public void componentResized(ComponentEvent invocation) {
      if (editorPanel.isVisible()) {
        editorPanel.repaintAll();
      }
      Dimension size = StructureEditorFrame.this.getSize();
      if (size.width < 600)  {
        //make sure the width can not be too small
        System.out.println(Messages.getString("can't set the width any shorter"));
        StructureEditorFrame.this.setSize(600,size.height);
      }
    }

    /**
     * Open toolbar submenus are hidden when the frame moves, as long as the panel is visible.
     */
    public void componentMoved(ComponentEvent e) {
      if (editorPanel.isVisible()) {
        editorPanel.hideToolbarSubMenus();
      }
    }
  }

}
