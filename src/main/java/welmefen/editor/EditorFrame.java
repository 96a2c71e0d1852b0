/*
 * Runs a desktop equation-editing window: it reads a key=value preference file, pushes the values
 * into an embedded StyleEditorPanel, and writes the file back whenever editing or export options
 * change and on quit. Every constructor funnels into init, which must run its steps in order:
 * command-line arguments (initial file, codebase URL), help URL and preference directory, reading
 * the options, the version check, building the UI, then loading an initial equation. The inner
 * MyEditorPanel overrides new, open, save and quit, and exports the equation as applet HTML, as a
 * JPEG, PNG or GIF image, or as MathML, to a file or the system clipboard. The frame's fields are
 * the state shared between the export getters that the option dialogs read and the save routines
 * that update them, for example currentSaveDir, image_name and the measured image size.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import welmefen.app.Handler;
import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.FontMapper;
import welmefen.constants.PreferenceConstants;
import welmefen.constants.UIConstants;
import welmefen.fonts.FontBroker;
import welmefen.gif.GIFEncoder;
import welmefen.jpeg.Jpeg;
import welmefen.png.PNGEncoder;
import welmefen.resources.Messages;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.EquationUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.JAboutBox;
import welmefen.util.JavaHelpWindowAdapter;
import welmefen.util.OptionsInfo;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.UIManager;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;
import welmefen.wizard.CommandLineProcessor;

/**
 * Holds the current and built-in default values for every applet, image and MathML export option;
 * each getX(boolean getSysDefault) getter returns the built-in default when the flag is true and
 * the current value otherwise.
 */
public class EditorFrame extends JFrame
                       implements EditAppletExporter, EditMathMLExporter, EditImageExporter,
                                  AttributeConstants, CommandIDConstants {

    // Serializable fields
    private static final long serialVersionUID = 1L;

    // Uses testsuite
    Vector testsuite = null;
    /**
     * Starts at -1 so that the first Next click moves to index 0, the first file of the suite.
     */
    int currentIndex = -1;

    //private vars

    private boolean designMode = false;
    /**
     * Null when a constructor without arguments was used; init checks for null and for an empty
     * array before parsing.
     */
    private String[] argv;
    /**
     * Created in init and given this frame and argv before the panel exists, because MyEditorPanel
     * is constructed with it.
     */
    private Handler handler;

    /**
     * Created lazily by showAboutBox and then reused; the move, key, updateAll and iconify
     * handlers hide or dispose it.
     */
    JAboutBox aboutbox;
    /**
     * Created on the first confirmation and reused for later New, Open and Quit prompts.
     */
    ConfirmDialog confirm;

    /**
     * These SaveAs dialogs are built anew by each export command; writeExportOptions refreshes
     * whichever of them exist so they show the newly stored options.
     */
    SaveAs saveAsApplet;
    SaveAs saveAsImage;
    SaveAs saveAsMathML;

    /**
     * The four option dialogs are built once, on their first command, and reused afterwards.
     */
    AppletOptionDialog appletOptionDialog;
    ImageOptionDialog imageOptionDialog;
    ImageTagOptionDialog imageTagOptionDialog;
    MathMLExportOptionDialog mathmlOptionDialog;

    /**
     * Holds either the raw first command-line argument or, after the open dialog, a bare file name
     * that is joined with currentLoadDir.
     */
    String currentLoadFile = "";
    String currentLoadDir = System.getProperty("user.dir");

    /**
     * After any save dialog, currentSaveDir ends with File.separator so that currentSaveDir +
     * currentSaveFile forms a full path.
     */
    String currentSaveFile = "";
    String currentSaveDir = System.getProperty("user.dir");

    /**
     * Static so that the value read from the file survives across instances; it is applied in init
     * only when no codebase was given, and eqQuit fills it from HelpInfo before writing so that it
     * is persisted.
     */
    static String  helpPath;

    // Stores options read from options file (if present)
    private static Hashtable options = new Hashtable();

    // WebEQ components

    StyleEditorPanel editorPanel;
    /**
     * Created in initUI after the panel, and handed back to the panel through setEditorMenu.
     */
    WebEQEditorJMenu editorMenubar;

    // Misc Variables

    String message;

    // Preferences for applet/image/mathml saves

    private final int default_app_pt_size = 18;
    private final String default_codebase_url = "./";
    private final String default_backcolor_str = "white";
    private final String default_forecolor_str = "black";

    int app_pt_size = default_app_pt_size;
    String codebase_url = default_codebase_url;
    String backcolor_str = default_backcolor_str;
    String forecolor_str = default_forecolor_str;

    private final String default_image_type = "png";
    private final String default_image_base = "Image";
    private final String default_image_url = "images/";
    private final boolean default_screen_preserved = false;

    /**
     * Not final: every image save replaces these with the measured pixel size, so the "default"
     * tag size is the size of the most recent image.
     */
    String default_image_width = "";
    String default_image_height = "";


    String image_type = default_image_type;
    String image_base = default_image_base;
    String image_width = default_image_width;
    String image_height = default_image_height;
    /**
     * Starts empty even though default_image_url is "images/", so getImageURL(false) and
     * getImageURL(true) differ until a value is set.
     */
    String image_url = "";
    boolean screen_preserved = default_screen_preserved;

    /**
     * Null until an image save chooses a file; copy-as-image and the image SaveAs command refuse
     * to run while it is null, and eqNew resets it.
     */
    String image_name = null;

    private final int default_markup_type = 1;
    private final int default_encoding = 0;
    private final boolean default_strip_whitespace = false;
    private final boolean default_use_declaration = false;
    private final boolean default_use_prefix = false;
    private final String default_namespace_prefix = "m:";
    private final boolean default_set_clipboard = false;

    /**
     * The current MathML export options; setMathMLOptions replaces all seven together and then
     * writes them to the preference file.
     */
    int markup_type = default_markup_type;
    int encoding = default_encoding;
    boolean strip_whitespace = default_strip_whitespace;
    boolean use_declaration = default_use_declaration;
    boolean use_prefix = default_use_prefix;
    String namespace_prefix = default_namespace_prefix;
    boolean set_clipboard = default_set_clipboard;

    // Preferences for toolbar, editing

    private String toolbarName = "#standard";
    private String toolbarConfigFile = "";
    /**
     * Updated to the directory last browsed in loadToolbarConfigFile, and written back only when
     * non-empty.
     */
    private String  toolbar_directory = PreferenceConstants.DEFAULT_PAL_TOOLBAR_DIRECTORY;

    /**
     * These editing preferences are read in readExportOptions, pushed into the panel by initUI and
     * setEditingPreferences, and persisted by writeExportOptions.
     */
    private int spacebar_behavior = 0;
    private boolean autostretchy = true;
    private boolean autoitalics = true;
    private boolean autofunctions = true;
    private boolean greek_normal = true;
    private boolean dd_doublestruck = false;

    // Preferences for linebreaking
    private boolean autoLinebreak = true;
    private int linebreakWidth = 300;
    private boolean dsiLinebreakOp = false;

    /**
     * Used only to set the panel's starting zoom; writeExportOptions saves the panel's current
     * zoom instead of this field.
     */
    private int zoom_index = 2;
    /**
     * lastSend and sendInterval stay null when the file lacks them; writeExportOptions then writes
     * the current date and 30 in their place.
     */
    private String lastSend;
    private String sendInterval;
    /**
     * Defaults to the current time in whole seconds; once written to the file it is read back on
     * later runs, so it keeps its first value.
     */
    private Long userTime = new Long(System.currentTimeMillis()/1000);

    // Skin configuration object
    private StyleConfigurationInfo configInfo;

    // The preference file as the panel reads it for its MathML export options
    private OptionsInfo exportOptions;

    // Default configuration object
    private static final StyleConfigurationInfo DEFAULT_CONFIG =
        new StyleConfigurationInfo();
    static {
        DEFAULT_CONFIG.setIncludeGeneralEditPref(true);
        DEFAULT_CONFIG.setIncludeGreekUppercaseOption(true);
        DEFAULT_CONFIG.setIncludeParenthesesStretchyOption(true);
        DEFAULT_CONFIG.setIncludeRenderDDDoublestruckOption(true);
        DEFAULT_CONFIG.setIncludeSpacebarOption(true);
        DEFAULT_CONFIG.setIncludeToolbarOption(true);
        DEFAULT_CONFIG.setIncludeAutoItalicOption(true);
        DEFAULT_CONFIG.setIncludeCommonFunctionsOption(true);
        HelpInfo.setHelpType(1);
        HelpInfo.setEditorType(-1);
        UIManager.initMathFlowLookAndFeel();
    }

    // Constructors
    public EditorFrame() {
        // Uses no arguments and the shared default configuration.
        this(null, DEFAULT_CONFIG);
    }

    public EditorFrame(StyleConfigurationInfo configInfo) {
        this(null, configInfo);
    }

    public EditorFrame(String[] argv) {
        this(argv, DEFAULT_CONFIG);
    }

    /**
     * argv and configInfo must be assigned before init, because init reads argv and initUI hands
     * configInfo to the panel.
     */
    public EditorFrame(String[] argv, StyleConfigurationInfo configInfo) {
        this.argv = argv;
        this.configInfo = configInfo;
        init();
    }

    // This method init's the frame
    // by creating various members
    private void init() {
        // Set the version info
        DSIProductInfo.setVersionInfo(1, 0);

        // Windows menu font and color
        if( SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 && SystemInfo.OS_NAME.startsWith("windows") ){
            // Only on Windows with Java 1.2 or later are the menu font and color initialized.
            UIConstants.initWindowsMenuFont();
            UIConstants.initWindowsMenuColor();
        }

        handler = new Handler();
        handler.setParameters(this, argv);
        // Uses the preference directory as it stands at this point, before init sets it from the
        // codebase below.
        FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
        FontBroker.setFontModel(2);

        // Process command line args (if present)
        String codeBaseString = null;
        // The unnamed argument becomes the initial file and the "hp" argument the codebase URL; a
        // missing "hp" leaves codeBaseString null.
        if (argv != null && argv.length > 0) {
            try {
                CommandLineProcessor clp = new CommandLineProcessor((URL)null, argv);
                currentLoadFile = clp.getString("", "");
                URL codeBaseURL = clp.getURL("hp", (URL)null);
                if (codeBaseURL == null) {
                    codeBaseString = null;
                } else {
                    codeBaseString = codeBaseURL.toString();
                }
                if( codeBaseString != null ){
                    String serverPath = "file:";
                    int pathIdx = codeBaseString.indexOf( serverPath );
                    if( pathIdx > -1 && SystemInfo.OS_NAME.startsWith("mac") ) {
                        codeBaseString = codeBaseString.substring(0, pathIdx + serverPath.length()) + "//"
                            + codeBaseString.substring(pathIdx + serverPath.length());
                    }
                    // A trailing slash is required because the version and sub-path are appended
                    // directly. For example, "file:/a/b" becomes "file:/a/b/" + version +
                    // "/classes/welmefen/html".
                    if (!codeBaseString.endsWith("/")) {
                        codeBaseString += "/";
                    }
                }

            } catch (Exception e) {
                // Any failure while parsing is only printed; init continues with whatever
                // currentLoadFile and codeBaseString hold at that point.
                System.out.println(Messages.getString("couldn't process command line arguments"));
            }
        }

        if (codeBaseString != null) {
            // For example, a codebase "file:/a/" gives help at "file:/a/" + version +
            // "/classes/welmefen/html".
            HelpInfo.setHelpURL(
                codeBaseString +
                VersionInfo.getVersion() +
                "/classes/welmefen/html");
        }

        if (codeBaseString != null) {
            // The preference directory becomes codebase + version + "/preferences/" + the user
            // name; without a codebase it is set from an empty string.
            ApplicationInfo.setPrefDirFromURL(
                codeBaseString +
                VersionInfo.getVersion() +
                "/preferences/" +
                ApplicationInfo.USER_NAME);
        } else {
            ApplicationInfo.setPrefDirFromURL("");
        }

        // Read export options
        readExportOptions();

        // Must come after readExportOptions, which is what loads helpPath; a codebase from the
        // command line takes precedence over the stored path.
        if( codeBaseString == null && helpPath != null ){
            HelpInfo.setHelpURL(helpPath);
        }

        // initiate version check
        versionCheck();

        // Init UI
        initUI();

        // Load an initial equation if loadable
        if (currentLoadFile != null && currentLoadFile.length() > 0) {
            // Loads the argument exactly as given, not joined with currentLoadDir, so a relative
            // path resolves against the process's working directory.
            editorPanel.loadEquation(currentLoadFile);
        }
    }

    private void initUI() {
        // The title is the product name inserted into the localized "{0} Editor" pattern.
        setTitle(Messages.getString("{0} Editor", VersionInfo.getProduct()));
        setFont(UIConstants.EDITOR_FONT);

        // Construct child panel

        exportOptions = new OptionsInfo(ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName());
        // Reads the preference file again, this time into an OptionsInfo that the panel uses for
        // its MathML export options.
        exportOptions.readOptions();
        editorPanel = new MyEditorPanel(handler, configInfo, exportOptions);
        // The field is replaced by whatever getContentPane(this) returns; the casts to
        // MyEditorPanel in the frame's export methods require that object to be of that subclass.
        editorPanel = (StyleEditorPanel)editorPanel.getContentPane(this);

        // Applies the values loaded by readExportOptions, which is why init reads the options
        // before calling initUI; the double-struck flag goes to the static FontMapper rather than
        // to the panel.
        editorPanel.setToolbarNameAndConfig(toolbarName, toolbarConfigFile);
        editorPanel.setZoomIndex(zoom_index);
        editorPanel.setSpacebarBehavior(spacebar_behavior);
        editorPanel.setAutoStretchy(autostretchy);
        editorPanel.setAutoItalics(autoitalics);
        editorPanel.setAutoFunctions(autofunctions);
        editorPanel.setUpperGreekNormal(greek_normal);
        FontMapper.setDifferentialDDoubleStruck(dd_doublestruck);
        getContentPane().add(editorPanel, "Center");


        // Construct NAV panel

        if (designMode) {
            JPanel buttonPanel = new JPanel();
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 35, 10));

            // Prev starts disabled because the index is -1 and there is no earlier file.
            final JButton prevButton = new JButton(Messages.getString("Prev Equation"));
            prevButton.setEnabled(false);
            final JButton nextButton = new JButton(Messages.getString("Next Equation"));
            final JButton getMathMLButton = new JButton(Messages.getString("Get MathML"));
            final JButton getContentMathMLButton = new JButton(Messages.getString("Get Content MathML"));
            prevButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (testsuite ==  null) {
                        testsuite = getTestSuite();
                    }

                    // Prev is disabled once the index reaches 0, so the index cannot go below 0
                    // through this button.
                    currentIndex--;

                    if (currentIndex <= 0) {
                        prevButton.setEnabled(false);
                    } else {
                        prevButton.setEnabled(true);
                    }

                    String filename = ((File)testsuite.elementAt(currentIndex)).getAbsolutePath();
                    editorPanel.loadEquation(filename);
                    editorPanel.setPromptString(filename);
                }
            });
            nextButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (testsuite ==  null) {
                        testsuite = getTestSuite();
                    }

                    // From the starting -1 the first click loads file 0; any index above 0 enables
                    // Prev.
                    currentIndex++;

                    if (currentIndex > 0) {
                        prevButton.setEnabled(true);
                    } else {
                        prevButton.setEnabled(false);
                    }

                    String filename = ((File)testsuite.elementAt(currentIndex)).getAbsolutePath();
                    editorPanel.loadEquation(filename);
                    editorPanel.setPromptString(filename);
                    // Prints a marker line when the presentation MathML and content MathML output
                    // of the loaded file differ as strings.
                    if( !EquationUtilities.getMathML(editorPanel.getMathMLDocument()).equals(
                        EquationUtilities.getContentMathML(editorPanel.getMathMLDocument())) ) {
                        System.out.println("*********something different***************");
                    }
                }
            });
            getMathMLButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Both output buttons open a 400 by 400 window at (600, 150) showing the
                    // MathML of the current document in the scheme background color.
                    OutputHandler oh = new OutputHandler(getSchemeColor(), Messages.getString("{0} MathML Output", VersionInfo.getProduct()));
                    oh.println(EquationUtilities.getMathML(editorPanel.getMathMLDocument()));
                    oh.setSize(400, 400);
                    oh.setLocation(600, 150);
                    oh.setVisible(true);
                }
            });
            getContentMathMLButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    OutputHandler oh = new OutputHandler(getSchemeColor(), Messages.getString("{0} MathML Output", VersionInfo.getProduct()));
                    oh.println(EquationUtilities.getContentMathML(editorPanel.getMathMLDocument()));
                    oh.setSize(400, 400);
                    oh.setLocation(600, 150);
                    oh.setVisible(true);
                }
            });

            buttonPanel.add(prevButton);
            buttonPanel.add(nextButton);
            buttonPanel.add(getMathMLButton);
            buttonPanel.add(getContentMathMLButton);

            getContentPane().add(buttonPanel, "South");
        }

        // Construct MenuBar

        editorMenubar = new WebEQEditorJMenu(this, editorPanel);
        editorMenubar.initMenu(UIConstants.MENU_FONT);
        editorPanel.setEditorMenu(editorMenubar);


        // Position self

        setSize(698 + getInsets().left + getInsets().right, 400);

        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dim = getSize();
        // Centers the frame: on a 1920 by 1080 screen a 700 by 400 frame goes to (610, 340).
        setLocation((screenDim.width - dim.width)/2, (screenDim.height - dim.height)/2);

        // Listeners

        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent me) {
                editorPanel.hideToolbarSubMenus();
            }
        });

        addComponentListener(new EFCAdapter());
        addWindowListener(new EFWAdapter());
        // Closing does nothing by itself; EFWAdapter.windowClosing calls eqQuit, whose
        // confirmation can cancel, leaving the window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    }

    /**
     * After the frame is up, the panel is told it is shown, refreshed and focused, in that order.
     */
    public void show() {
        // Show and give focus to self
        super.show();
        toFront();

        // Initialize child panel and menu bar
        editorPanel.notifyComponentShown();
        editorPanel.updateAll();
        editorPanel.renewFocus();

        // Update local preference values

        toolbarName = editorPanel.getToolbarName();
    }

    /**
     *  read export options
     */
    private void readExportOptions() {
        // Read the options file
        if (ApplicationInfo.getPrefDir().length() > 0) {
            // The file path is the preference directory followed by the preference file name;
            // nothing is read when the directory string is empty.
            try {
                BufferedReader br =
                    new BufferedReader(
                        new FileReader(
                            ApplicationInfo.getPrefDir() +
                            ApplicationInfo.getPrefFileName()));

                try {
                    String line = null;
                    do {
                        line = br.readLine();

                        if (line != null) {
                            // Splits at the first "=" and needs at least one character after it:
                            // "ptsize=18" gives key "ptsize" and value "18", "a=b=c" gives "a" and
                            // "b=c", and "ptsize=" is skipped.
                            int idx = line.indexOf("=");
                            if (idx >= 0 && idx < (line.length() - 1)) {
                                String key = line.substring(0, idx);
                                String val = line.substring(idx+1);
                                options.put(key, val);
                            }
                        }
                    } while (line != null);

                } finally {
                    br.close();
                }
            } catch (FileNotFoundException fnfe) {
                // A missing file, or any error while reading, returns before the values are
                // applied, so every field keeps its default.
                return;
            } catch (Exception e) {
                return;
            }

            // Process options from the hashtable
            String temp = null;

            // Numeric options go through Integer.parseInt, which is not guarded here: a
            // non-numeric value throws NumberFormatException out of this method and out of init.
            temp = (String)options.get("ptsize");
            if (temp != null) app_pt_size = Integer.parseInt(temp);

            temp = (String)options.get("codebase");
            if (temp != null) codebase_url = temp;

            temp = (String)options.get("bgcolor");
            if (temp != null) backcolor_str = temp;

            temp = (String)options.get("fgcolor");
            if (temp != null) forecolor_str = temp;

            temp = (String)options.get("imagetype");
            if (temp != null) image_type = temp;

            temp = (String)options.get("imagebase");
            if (temp != null) image_base = temp;

            temp = (String)options.get("imageurl");
            if (temp != null) image_url = temp;

            temp = (String)options.get("screenPreserved");
            // Boolean options are true only for the exact string "true"; "TRUE" or "yes" gives
            // false.
            if (temp != null) screen_preserved = temp.equals("true");;

            temp = (String)options.get("markuptype");
            if (temp != null) markup_type = Integer.parseInt(temp);

            temp = (String)options.get("encoding");
            if (temp != null) encoding = Integer.parseInt(temp);

            temp = (String)options.get("stripws");
            if (temp != null) strip_whitespace = temp.equals("true");

            temp = (String)options.get("usedecl");
            if (temp != null) use_declaration = temp.equals("true");

            temp = (String)options.get("useprefix");
            if (temp != null) use_prefix = temp.equals("true");

            temp = (String)options.get("useprefix");
            if (temp != null) use_prefix = temp.equals("true");

            temp = (String)options.get("prefix");
            if (temp != null) namespace_prefix = temp;

            temp = (String)options.get("setclipboard");
            if (temp != null) set_clipboard = temp.equals("true");

            temp = (String)options.get("toolbarname");
            if (temp != null) toolbarName = temp;

            temp = (String)options.get("toolbardir");
            if (temp != null) toolbar_directory = temp;

            temp = (String)options.get("toolbarfile");
            if (temp != null) toolbarConfigFile = temp;

            temp = (String)options.get("spacebar");
            if (temp != null) spacebar_behavior = Integer.parseInt(temp);

            temp = (String)options.get("autostretchy");
            if (temp != null) autostretchy = temp.equals("true");

            temp = (String)options.get("autoitalics");
            if (temp != null) autoitalics = temp.equals("true");

            temp = (String)options.get("autofunctions");
            if (temp != null) autofunctions = temp.equals("true");

            temp = (String)options.get("upperGreekNormal");
            if (temp != null) greek_normal = temp.equals("true");

            temp = (String)options.get("ddDoubleStruck");
            if (temp != null) dd_doublestruck = temp.equals("true");

            temp = (String)options.get("zoomIndex");
            if (temp != null) zoom_index = Integer.parseInt(temp);

            // Stored in the static field; init applies it only when no codebase was given.
            temp = (String)options.get("helpPath");
            if (temp != null) {
                helpPath = temp;
            }

            temp = (String)options.get("helpExe");
            if (temp != null) {
                // The help executable goes straight into HelpInfo, which writeExportOptions reads
                // back when saving.
                HelpInfo.setHelpExecutable(temp);
            }

            temp = (String)options.get("lastSend");
            if( temp != null ){
                lastSend = temp;
            }

            temp = (String)options.get("sendInterval");
            if( temp != null ){
                sendInterval = temp;
            }
            temp = (String)options.get("userTime");
            if( temp != null ){
                // Long.parseLong has no guard either, so a malformed value throws out of this
                // method.
                userTime = new Long(Long.parseLong(temp));
            }
        }
        return;
    }

    // Write settings into the settings file
    // Report an error if it can't be written
    void writeExportOptions() {

        // Set when the directory is empty or any write step throws, and then reported in one error
        // dialog.
        boolean failure = false;

        if (ApplicationInfo.getPrefDir().length() > 0) {
            try {
                // FileOutputStream replaces the whole file, so every option must be written on
                // each call or it is lost.
                PrintWriter pw =
                    new PrintWriter(
                        new FileOutputStream(
                            ApplicationInfo.getPrefDir() +
                            ApplicationInfo.getPrefFileName()));

                try {
                    // Product, version and release lines are written for information;
                    // readExportOptions only stores them in the options table.
                    pw.println("product=" + VersionInfo.getProduct());
                    pw.println("version=" + VersionInfo.getVersion());
                    pw.println("release=" + VersionInfo.getRelease());

                    // Each line uses the key=value form that readExportOptions parses, with
                    // booleans written as "true" or "false".
                    pw.println("ptsize=" + app_pt_size);
                    pw.println("codebase=" + codebase_url);
                    pw.println("bgcolor=" + backcolor_str);
                    pw.println("fgcolor=" + forecolor_str);

                    pw.println("imagetype=" + image_type);
                    pw.println("imagebase=" + image_base);
                    pw.println("imageurl=" + image_url);
                    pw.println("screenPreserved=" + screen_preserved);

                    pw.println("markuptype=" + markup_type);
                    pw.println("encoding=" + encoding);
                    pw.println("stripws=" + strip_whitespace);
                    pw.println("usedecl=" + use_declaration);
                    pw.println("useprefix=" + use_prefix);
                    pw.println("prefix=" + namespace_prefix);
                    pw.println("setclipboard=" + set_clipboard);

                    pw.println("toolbarname=" + toolbarName);
                    // The toolbar directory and file lines are left out when empty, so a later
                    // read keeps the built-in values.
                    if( toolbar_directory.length() > 0 ){
                        pw.println("toolbardir=" + toolbar_directory);
                    }
                    if (toolbarConfigFile.length()>0) {
                        pw.println("toolbarfile="+toolbarConfigFile);
                    }
                    pw.println("spacebar=" + spacebar_behavior);
                    pw.println("autostretchy=" + autostretchy);
                    pw.println("autoitalics=" + autoitalics);
                    pw.println("autofunctions=" + autofunctions);
                    pw.println("upperGreekNormal=" + greek_normal);
                    pw.println("ddDoubleStruck=" + dd_doublestruck);

                    // The zoom written is the panel's current zoom, not the zoom_index field.
                    pw.println("zoomIndex=" + editorPanel.getZoomIndex());
                    if( helpPath != null ){
                        pw.println("helpPath="+helpPath);
                    }
                    if( HelpInfo.getHelpExecutable() != null ){
                        pw.println("helpExe="+HelpInfo.getHelpExecutable());
                    }
                    // Without a stored send date, today's date is written in yyyy-MM-dd form.
                    if( lastSend != null ){
                        pw.println("lastSend="+lastSend);
                    } else {
                        SimpleDateFormat formatter = new SimpleDateFormat(
                            "yyyy-MM-dd");
                        pw.println("lastSend="+formatter.format(
                            Calendar.getInstance().getTime()));
                    }
                    if( sendInterval != null ){
                        pw.println("sendInterval="+sendInterval);
                    } else {
                        // Without a stored interval, 30 is written.
                        pw.println("sendInterval=30");
                    }
                    if( userTime != null ){
                        pw.println("userTime="+userTime.toString());
                    }

                    pw.flush();
                } finally {
                    pw.close();
                }
            } catch (Exception e) {
                // The exception is printed and the failure dialog below explains it.
                failure = true;
                System.out.println(e);
            }
        } else {
            failure = true;
        }

        if (failure) {
            message= Messages.getString("Can't save preference file:")
                + ApplicationInfo.getPrefDir()
                + ApplicationInfo.getPrefFileName();

            JOptionPane.showMessageDialog(
                this,
                message,
                Messages.getString("Error"),
                JOptionPane.ERROR_MESSAGE);
        } else {
            // After a successful write, the panel's OptionsInfo and any existing SaveAs dialogs
            // re-read or refresh so they match the file.
            exportOptions.readOptions();
            if (saveAsApplet != null) {
                saveAsApplet.refresh();
            }
            if (saveAsImage != null) {
                saveAsImage.refresh();
            }
            if (saveAsMathML != null) {
                saveAsMathML.refresh();
            }
        }
    }

    // Editing preferences

    public void setEditingPreferences(int spacebar_behavior, boolean autostretchy, boolean autoitalics,
                                      boolean autofunctions, boolean greek_normal, boolean dd_doublestruck) {
        // Stores the six editing preferences, applies them to the panel and FontMapper at once,
        // and then rewrites the preference file.
        this.spacebar_behavior = spacebar_behavior;
        this.autostretchy = autostretchy;
        this.autoitalics = autoitalics;
        this.autofunctions = autofunctions;
        this.greek_normal = greek_normal;
        this.dd_doublestruck = dd_doublestruck;

        editorPanel.setSpacebarBehavior(spacebar_behavior);
        editorPanel.setAutoStretchy(autostretchy);
        editorPanel.setAutoItalics(autoitalics);
        editorPanel.setAutoFunctions(autofunctions);
        editorPanel.setUpperGreekNormal(greek_normal);
        FontMapper.setDifferentialDDoubleStruck(dd_doublestruck);

        writeExportOptions();
    }

    public int getSpacebarBehavior() {
        return spacebar_behavior;
    }
    public boolean getAutoStretchy() {
        return autostretchy;
    }
    public boolean getAutoItalics() {
        return autoitalics;
    }
    public boolean getAutoFunctions() {
        return autofunctions;
    }
    public boolean getUpperGreekNormal() {
        return greek_normal;
    }
    public boolean getDifferentialDDoubleStruck() {
        return dd_doublestruck;
    }

    // Toolbar preferences

    public void setToolbarPreferences(String toolbarName, String toolbarConfigFile) {
        // The panel is asked to switch only when the name differs or the current toolbar is
        // "custom", so a custom toolbar can be reloaded with a new config file; the fields change
        // only if the panel returns true, and nothing is written to the file here.
        if( (!this.toolbarName.equals(toolbarName)
             || this.toolbarName.equals("custom")
            ) && editorPanel.setToolbarNameAndConfig(toolbarName, toolbarConfigFile, true) ){
            this.toolbarName = toolbarName;
            this.toolbarConfigFile = toolbarConfigFile;
        }
    }
    public String getToolbarName() {
        return toolbarName;
    }
    public String getToolbarConfigFile() {
        return toolbarConfigFile;
    }
    public String loadToolbarConfigFile(int filter) {
        // Opens in the last toolbar directory, remembers the directory browsed to, and returns the
        // chosen file's absolute path, or null on cancel.
        JFileChooser fd = new JFileChooser();
        File dir = new File(toolbar_directory);
        fd.setCurrentDirectory(dir);
        if( fd.showOpenDialog(this) == JFileChooser.APPROVE_OPTION ){
            toolbar_directory = fd.getCurrentDirectory().getAbsolutePath();
            return fd.getSelectedFile().getAbsolutePath();
        } else {
            return null;
        }
    }

    public Color getSchemeColor () {
        return UIConstants.MAIN_PANEL_BACKGROUND;
    }

    public Color getSchemeColorDark(){
        return UIConstants.BUTTON_PANEL_BACKGROUND;
    }

    public void repaintEquation() {
        // Both pass straight through to the panel.
        editorPanel.forceRepaintEquation();
    }

    public void processCommandID(int id) {
        editorPanel.processCommandID(id);
    }

    // Linebreak preferences

    public boolean isAutoLinebreakEnabled() {
        return autoLinebreak;
    }
    public int getLinebreakWidth() {
        return linebreakWidth;
    }
    public boolean isDSILinebreakOpEnabled() {
        return dsiLinebreakOp;
    }
    
    public void setLinebreakPreferences(boolean autoLinebreak, int linebreakWidth, boolean dsiLinebreakOp) {
        // Stores and applies the values; unlike the other setters this one does not write the
        // preference file.
        this.autoLinebreak = autoLinebreak;
        this.linebreakWidth = linebreakWidth;
        this.dsiLinebreakOp = dsiLinebreakOp;

        editorPanel.setAutoLineBreakEnabled(autoLinebreak);
        editorPanel.setLineBreakWidth(linebreakWidth);
        editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);
    }

    public void closeErrorHandler(){
        editorPanel.closeErrorHandler();
    }

    // EditAppletExporter

    public void setAppletOptions(int app_pt_size, String codebase_url, String backcolor_str, String forecolor_str) {
        // Stores the four applet options and rewrites the preference file at once.
        this.app_pt_size = app_pt_size;
        this.codebase_url = codebase_url;
        this.backcolor_str = backcolor_str;
        this.forecolor_str = forecolor_str;
        writeExportOptions();
    }

    public int getAppletPtSize(boolean getSysDefault) {
        return (getSysDefault) ? default_app_pt_size : app_pt_size;
    }

    public String getCodebaseURL(boolean getSysDefault) {
        return (getSysDefault) ? default_codebase_url : codebase_url;
    }

    public String getBackgroundColor(boolean getSysDefault) {
        return (getSysDefault) ? default_backcolor_str : backcolor_str;
    }

    public String getForegroundColor(boolean getSysDefault) {
        return (getSysDefault) ? default_forecolor_str : forecolor_str;
    }

    public void eqCopyAsApplet(){
        ((MyEditorPanel)editorPanel).eqCopyAsApplet();
    }

    public void eqSaveAsApplet(){
        ((MyEditorPanel)editorPanel).eqSaveAsApplet(true);
    }

    // EditImageExporter

    public void setImageOptions(String image_type, String image_base, boolean screen_preserved) {
        // Stores the image options and rewrites the file; width and height are not included here
        // because each image save measures them.
        this.image_type = image_type;
        this.image_base = image_base;
        this.screen_preserved = screen_preserved;
        writeExportOptions();
    }

    public void setImageTagOptions(String image_width, String image_height, String image_url) {
        // The values set here last only until the next image save, which overwrites width and
        // height with the measured size.
        this.image_width = image_width;
        this.image_height = image_height;
        this.image_url = image_url;
        writeExportOptions();
    }

    public String getImageType(boolean getSysDefault) {
        return (getSysDefault) ? default_image_type : image_type;
    }

    public String getImageBase(boolean getSysDefault) {
        return (getSysDefault) ? default_image_base : image_base;
    }

    public String getImageWidth(boolean getSysDefault) {
        // With true this returns the size measured at the last image save, or an empty string
        // before any such save.
        return (getSysDefault) ? default_image_width : image_width;
    }

    public String getImageHeight(boolean getSysDefault) {
        return (getSysDefault) ? default_image_height : image_height;
    }

    public String getImageURL(boolean getSysDefault) {
        return (getSysDefault) ? default_image_url : image_url;
    }

    public String getImageName() {
        return image_name;
    }

    public void eqCopyAsImage(){
        ((MyEditorPanel)editorPanel).eqCopyAsImage();
    }

    public void eqSaveAsImage(){
        ((MyEditorPanel)editorPanel).eqSaveAsImage(true);
    }

    public boolean getScreenPreserved(boolean getSysDefault) {
        return (getSysDefault) ? default_screen_preserved : screen_preserved;
    }

    public void setScreenPreserved(boolean screen_preserved) {
        // Changes the value without writing the file; it is persisted at the next write.
        this.screen_preserved = screen_preserved;
    }

    // EditMathMLExporter

    public void setMathMLOptions(int markup_type, int encoding, boolean strip_whitespace, boolean use_declaration, boolean use_prefix, String namespace_prefix, boolean set_clipboard) {
        // Stores all seven MathML export options and rewrites the preference file.
        this.markup_type = markup_type;
        this.encoding = encoding;
        this.strip_whitespace = strip_whitespace;
        this.use_declaration = use_declaration;
        this.use_prefix = use_prefix;
        this.namespace_prefix = namespace_prefix;
        this.set_clipboard = set_clipboard;
        writeExportOptions();
    }

    public int getMarkupType(boolean getSysDefault) {
        return (getSysDefault) ? default_markup_type : markup_type;
    }

    public int getCharEncoding(boolean getSysDefault) {
        return (getSysDefault) ? default_encoding : encoding;
    }

    public boolean getStripWhitespace(boolean getSysDefault) {
        return (getSysDefault) ? default_strip_whitespace : strip_whitespace;
    }

    public boolean getUseNSDeclaration(boolean getSysDefault) {
        return (getSysDefault) ? default_use_declaration : use_declaration;
    }

    public boolean getUseNSPrefix(boolean getSysDefault) {
        return (getSysDefault) ? default_use_prefix : use_prefix;
    }

    public String getNamespacePrefix(boolean getSysDefault) {
        return (getSysDefault) ? default_namespace_prefix : namespace_prefix;
    }

    public boolean getSetClipboardFormat(boolean getSysDefault) {
        return (getSysDefault) ? default_set_clipboard : set_clipboard;
    }

    public void eqCopyAsMathML() {
        ((MyEditorPanel)editorPanel).eqCopyAsMathML();
    }

    public void eqSaveAsMathML() {
        ((MyEditorPanel)editorPanel).eqSaveAsMathML(true);
    }

    // takes care of the version check
    private void versionCheck(){

        // set all the parameter
        VersionCheck.setDS_Product("WEQE");
        // The OS code is the first three letters of the OS name in upper case, for example
        // "windows 10" becomes "WIN".
        VersionCheck.setDS_ProdVer(VersionInfo.getVersion() );
        VersionCheck.setDS_OS( SystemInfo.OS_NAME.toUpperCase().substring(0,3) );
        VersionCheck.setDS_OSVer( SystemInfo.OS_VERSION );
        VersionCheck.setDS_UserTime( userTime.toString() );
        VersionCheck.setLastSend( lastSend );
        VersionCheck.setSendInterval( sendInterval );

        // run the check
        String newLastSend = VersionCheck.versionCheck(lastSend, sendInterval);

        // check the returned value
        if( newLastSend != null ){
            // Only a non-null result replaces the stored send date, which is then saved at the
            // next write.
            lastSend = newLastSend;
        }
    }

    /**
     * True only when an about box has been created and is currently on screen.
     */
    boolean isAboutBoxShowing() {
        if( aboutbox != null && aboutbox.isShowing() ){
            return true;
        }
        return false;
    }

    //MyFileFilter used to filter JFileChooser display files
    private class MyFileFilter extends FileFilter {
        /**
         * Holds one of the five constants below; a value not matched in accept accepts only
         * directories.
         */
        private short type = 0;
        public static final short HTML = 1;
        public static final short JPEG = 2;
        public static final short PNG = 3;
        public static final short GIF = 4;
        public static final short MATHML = 5;

        public MyFileFilter(short type){
            this.type = type;
        }

        public boolean accept(File f) {
            // Directories always pass, so the user can navigate in the chooser.
            if (f.isDirectory()) {
                return true;
            }
            // Files without a usable extension are rejected by every filter type.
            String ext = getExtension(f);
            if (ext != null) {
                switch( type ){
                    case HTML:
                        if (ext.equals("html") || ext.equals("htm")){
                            return true;
                        }
                        break;
                    case JPEG:
                        if (ext.equals("jpeg") || ext.equals("jpg")){
                            return true;
                        }
                        break;
                    case PNG:
                        if (ext.equals("png")){
                            return true;
                        }
                        break;
                    case GIF:
                        if (ext.equals("gif")){
                            return true;
                        }
                        break;
                    case MATHML:
                        if (ext.equals("mathml") || ext.equals("mml")){
                            return true;
                        }
                        break;
                }
            }
            return false;
        }

        //The description of this filter
        public String getDescription() {
            // Any type not matched here, including 0, falls through to the MathML description.
            if( type == HTML ){
                return Messages.getString("Just HTML Files");
            } else if( type == JPEG ) {
                return Messages.getString("Just JPEG Files");
            } else if( type == PNG ) {
                return Messages.getString("Just PNG Files");
            } else if( type == GIF ) {
                return Messages.getString("Just GIF Files");
            }
            // MATHML
            return Messages.getString("Just MATHML Files");
        }

        private String getExtension(File f) {
            String ext = null;
            String s = f.getName();
            int i = s.lastIndexOf('.');

            // The dot must be neither the first nor the last character: "eq.MML" gives "mml",
            // while ".profile" and "eq." give null.
            if (i > 0 &&  i < s.length() - 1) {
                ext = s.substring(i+1).toLowerCase();
            }
            return ext;
        }
    }

    private class MyEditorPanel extends StyleEditorPanel {

        /**
         * Remembers the format of the last successful save, with 0 meaning none yet; eqSave
         * repeats that format without showing a chooser.
         */
        private int save_as_type = 0;
        private final int SAVE_AS_APPLET = 1;
        private final int SAVE_AS_MATHML = 2;
        private final int SAVE_AS_IMAGE = 3;

        MyEditorPanel(Handler handler, StyleConfigurationInfo configInfo, OptionsInfo exportOptions) {
            super(handler, configInfo, exportOptions);
        }

        // *************** eqNew ****************

        public void eqNew() {
            // A modified equation asks for confirmation first; on cancel nothing is cleared.
            boolean boo = true;
            if (eq != null && eq.isTainted()) {
                boo = showConfirmBox();
            }
            if (boo) {
                super.eqNew();
                // Clearing image_name makes copy-as-image and the image SaveAs command refuse
                // until the new equation is saved as an image.
                image_name = null;
                currentSaveFile = "";
                save_as_type = 0;
                editorMenubar.updateSaveMenu(currentSaveFile);
            }
        }

        // *************** eqOpen **************

        public void eqOpen() {
            boolean boo = true;
            if (eq != null && eq.isTainted()) {
                boo = showConfirmBox();
            }
            if (boo) {
                eqOpenCallback();
            }
        }

        // *************** eqSave **************

        public void eqSave() {
            // Goes through eqSaveAs, which reuses the last save format and file without a chooser.
            eqSaveAs();
        }

        // **************** eqQuit **************

        public void eqQuit() {
            if( helpPath == null ){
                // Saves the current help URL into helpPath so that writeExportOptions persists it.
                helpPath = HelpInfo.getHelpURL();
            }
            boolean boo = true;
            if (eq != null && eq.isTainted()) {
                boo = showConfirmBox();
            }
            if (boo) {
                try {
                    // Sends "notifyShutdown" to a listener on the local host at Editor.port; any
                    // failure, such as no listener, is ignored and quitting continues.
                    InetAddress addr = InetAddress.getLocalHost();
                    Socket sock = new Socket(addr, Editor.port);
                    PrintWriter out = new PrintWriter(sock.getOutputStream());
                    out.println("notifyShutdown");
                    out.close();
                    sock.close();
                } catch (Exception see) {
                }
                // Preferences are written before the panel's own quit runs.
                EditorFrame.this.writeExportOptions();
                super.eqQuit();
            }
        }

        private void eqOpenCallback() {
            JFileChooser fd = new JFileChooser(currentLoadDir);
            // The chooser opens in the last load directory with the last file preselected.
            fd.setSelectedFile(new File(currentLoadDir, currentLoadFile));
            if (fd.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                currentLoadDir = fd.getCurrentDirectory().getAbsolutePath();
                currentLoadFile = fd.getSelectedFile().getName();
                loadEquation(new File(currentLoadDir, currentLoadFile).getAbsolutePath());
                // Marking the loaded equation as modified means a later New, Open or Quit asks for
                // confirmation even before any edit.
                eq.setTainted(true);
            }
        }

        // Repeats the last save type, or asks which one to use

        private void eqSaveAs(){
            switch( save_as_type ){
                case SAVE_AS_APPLET:
                    eqSaveAsApplet(false);
                    break;
                case SAVE_AS_MATHML:
                    eqSaveAsMathML(false);
                    break;
                case SAVE_AS_IMAGE:
                    eqSaveAsImage(false);
                    break;
                default:
                    // With no earlier save, a dialog for choosing the format is centered on the
                    // frame: a 700 by 400 frame at (100, 100) and a 300 by 200 dialog give (300,
                    // 200).
                    EqSaveDialog esd = new EqSaveDialog(EditorFrame.this);
                    Rectangle frameBounds = EditorFrame.this.getBounds();
                    Rectangle dialogBounds = esd.getBounds();
                    esd.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    esd.setVisible(true);
            }
        }

        //***********eqSaveAsApplet******************

        void eqSaveAsApplet(boolean showDialog){
            if( showDialog ){
                JFileChooser fd = new JFileChooser(currentSaveDir);
                fd.setDialogTitle(Messages.getString("Save As Applet"));
                // The previous file is suggested only when it was also saved as an applet, so an
                // image name is not offered for HTML.
                if(save_as_type == SAVE_AS_APPLET){
                    fd.setSelectedFile(new File(currentSaveDir, currentSaveFile));
                }
                fd.setFileFilter(new MyFileFilter(MyFileFilter.HTML));
                if( fd.showSaveDialog(this) == JFileChooser.APPROVE_OPTION ){
                    currentSaveDir = fd.getCurrentDirectory().getAbsolutePath();
                    currentSaveFile = fd.getSelectedFile().getName();
                    // Appends the separator so the path concatenation works, for example
                    // "/home/u/docs" + "/" + "eq.html".
                    if( !currentSaveDir.endsWith(File.separator) ){
                        currentSaveDir = currentSaveDir.concat(File.separator);
                    }
                } else {
                    return;
                }
            }
            // Writes the applet tags to currentSaveDir + currentSaveFile, then clears the modified
            // flag, records the format and relabels the save menu.
            OutputHandler outHandle = new OutputHandler(currentSaveDir + currentSaveFile);
            outHandle.println(getAppletTags());
            outHandle.close();
            setPromptString(Messages.getString("Saved as:") + currentSaveDir + currentSaveFile);
            eq.setTainted(false);
            save_as_type = SAVE_AS_APPLET;
            editorMenubar.updateSaveMenu(Messages.getString("Applet"));
            updateAll();
        }

        //***********eqSaveAsImage, updates image_name*************

        void eqSaveAsImage(boolean showDialog){
            if( showDialog ){
                final short type;
                JFileChooser fd = new JFileChooser(currentSaveDir);
                // The chooser suggests image_base with an extension that matches image_type; any
                // type other than "jpeg" or "png" is handled as GIF.
                if( image_type.equals("jpeg") ){
                    fd.setDialogTitle(Messages.getString("Save As JPEG"));
                    fd.setSelectedFile(new File(currentSaveDir, image_base + ".jpg"));
                    type = MyFileFilter.JPEG;
                } else if( image_type.equals("png") ){
                    fd.setDialogTitle(Messages.getString("Save As PNG"));
                    fd.setSelectedFile(new File(currentSaveDir, image_base + ".png"));
                    type = MyFileFilter.PNG;
                } else { // default is gif
                    fd.setDialogTitle(Messages.getString("Save As GIF"));
                    fd.setSelectedFile(new File(currentSaveDir, image_base + ".gif"));
                    type = MyFileFilter.GIF;
                }
                fd.setFileFilter(new MyFileFilter(type));
                if (fd.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    currentSaveDir = fd.getCurrentDirectory().getAbsolutePath();
                    currentSaveFile = fd.getSelectedFile().getName();
                    if( !currentSaveDir.endsWith(File.separator) ){
                        currentSaveDir = currentSaveDir.concat(File.separator);
                    }
                } else {
                    return;
                }
            }
            // Temporarily changes display settings for export: no non-MathML display, top
            // alignment, the background color resolved from the root's first child, and zoom 100
            // unless screen_preserved is set.
            boolean orig_ND = eq.isNonMMLDisplayable();
            eq.setNonMMLDisplayable(false);
            eq.setVAlign("top");
            Color bgCol = eq.root.getChild(0).resolveColor( (short)81 );
            Color orig_BG = eq.getBackground();
            eq.initBG( bgCol );

            float orig_zoom_factor = eq.getZoomFactor();
            if( screen_preserved == false ){
                eq.setZoomFactor( 100 );
            }

            // Layout and redraw must happen after these changes so that the face drawn below uses
            // the export settings.
            eq.root.layout();
            eq.redraw();

            // The original background is restored right after the redraw, while the face already
            // drawn keeps the export background.
            eq.initBG( orig_BG );

            // Without line breaks the image is the size of the root box.
            // With line breaks the widest line sets the width and the
            // break offset is added to the height.
            int imageWidth = 0;
            int imageHeight = 0;
            int tempWidth = 0;
            // Without line breaks the size is the root box plus one pixel each way.
            imageWidth = eq.root.getWidth() + 1;
            imageHeight = eq.root.getHeight() + 1;

            // Example with break offsets 100 and -250, root width 400, indent 20: the first line
            // is 100, the second is 250-100+20=170 because the previous offset was positive, and
            // the last is 400-250=150 with no indent, so the width is 170.
            if( eq.breaks.size() > 0 ){
                int maxWidth = 0;
                Integer prevOffset = null;

                Enumeration breakfor = eq.breaks.elements();
                while (breakfor.hasMoreElements()) {
                    Integer offset = (Integer)breakfor.nextElement();

                    tempWidth = Math.abs(offset.intValue()) -
                        ((prevOffset != null) ? Math.abs(prevOffset.intValue()) : 0);

                    if( prevOffset != null && prevOffset.intValue() > 0 ){
                        tempWidth += eq.indent;
                    }

                    if( tempWidth > maxWidth ){
                        maxWidth = tempWidth;
                    }

                    prevOffset = offset;
                }

                tempWidth = eq.root.getWidth() - Math.abs(prevOffset.intValue());

                if( prevOffset.intValue() > 0 ){
                    tempWidth += eq.indent;
                }

                if( tempWidth > maxWidth ){
                    maxWidth = tempWidth;
                }

                imageWidth = maxWidth;
                // With breaks, the break offset value is added to the root height.
                imageHeight += eq.offsety;
            }

            // Padding is added on both sides: an x padding of 3 adds 6 to the width.
            int paddingWidth = 2 * eq.getXPadding();
            int paddingHeight = 2 * eq.getYPadding();
            imageWidth = imageWidth + paddingWidth;
            imageHeight = imageHeight + paddingHeight;

            // Updates both the default and current tag sizes so the image tag dialog and
            // eqCopyAsImage use the size of this image.
            default_image_width = "" + imageWidth;
            default_image_height = "" + imageHeight;

            image_width  = default_image_width;
            image_height = default_image_height;

            int bgx = 0;
            int bgy = 0;

            // The offscreen image comes from the handler's component, and it is filled with the
            // export background before the face is drawn at the padding offset.
            Image offScr = eq.getHandler().getComponent().createImage(imageWidth, imageHeight);
            Graphics offg = offScr.getGraphics();
            offg.setColor(bgCol);
            offg.fillRect(bgx, bgy, bgx + imageWidth  + 10, bgy + imageHeight + 10);
            offg.setColor(Color.black);

            try {
                offg.drawImage( eq.getFace(), eq.getXPadding(), eq.getYPadding(), handler.getImageObserver() );
            } catch (Exception e) {
                // A drawing error is only printed; the save continues with whatever was drawn.
                System.out.println(Messages.getString("graphics error while attempting to save equation image"));
            }

            // image_name is set before encoding, so it holds the chosen name even when the write
            // below fails.
            image_name = currentSaveFile;
            boolean saveFailed = false;
            if( image_type.equals("jpeg") ){
                // Only the PNG and GIF branches set saveFailed; the JPEG branch sets no failure
                // flag.
                new Jpeg(offScr, currentSaveDir + image_name, 90, 1);
            } else if( image_type.equals("png") ) {
                PNGEncoder png = new PNGEncoder(offScr);
                // The PNG carries the equation's formatted MathML as application data under the
                // key "MathML"; a false return from write shows an error.
                png.setApplicationData( "MathML", EquationUtilities.getFormattedMathML(
                    eq, 0, 1, false, "", 1, false ) );
                if( !png.write(currentSaveDir + image_name) ){
                    saveFailed = true;
                    showMessageBox(Messages.getString("graphics error while attempting to save equation image"),
                        Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
            } else { //default is gif
                try {
                    GIFEncoder gif = new GIFEncoder(offScr);
                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(currentSaveDir + image_name));
                    try {
                        // The GIF also embeds the formatted MathML; the stream is closed in
                        // finally, and any exception shows an error.
                        gif.setApplicationData(null, null, EquationUtilities.getFormattedMathML(
                            eq, 0, 1, false, "", 1, false ) );
                        gif.Write(bos);
                    } finally {
                        bos.close();
                    }
                } catch( Exception e ) {
                    saveFailed = true;
                    showMessageBox(Messages.getString("graphics error while attempting to save equation image"),
                        Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
                }
            }
			// Reset properties changed for image save

            eq.setNonMMLDisplayable(orig_ND);

            eq.setVAlign("edit");
            if( screen_preserved == false ){
                eq.setZoomFactor(orig_zoom_factor);
            }
            eq.root.layout();
            eq.redraw();

            // A failed save leaves the modified flag, save_as_type and the save menu unchanged.
            if( saveFailed ){
                return;
            }
            setPromptString(Messages.getString("Saved as:") + currentSaveDir + currentSaveFile);
            eq.setTainted(false);
            save_as_type = SAVE_AS_IMAGE;
            editorMenubar.updateSaveMenu(Messages.getString("Image"));
            updateAll();
        }

        //********************eqSaveAsMathML*********************

        void eqSaveAsMathML(boolean showDialog){
            if( showDialog ){
                JFileChooser fd = new JFileChooser(currentSaveDir);
                fd.setDialogTitle(Messages.getString("Save As MathML"));
                // As with applets, the previous file is suggested only when the last save was also
                // MathML.
                if(save_as_type == SAVE_AS_MATHML){
                    fd.setSelectedFile(new File(currentSaveDir, currentSaveFile));
                }
                fd.setFileFilter(new MyFileFilter(MyFileFilter.MATHML));
                if (fd.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
                    currentSaveDir = fd.getCurrentDirectory().getAbsolutePath();
                    currentSaveFile = fd.getSelectedFile().getName();
                    if( !currentSaveDir.endsWith(File.separator) ){
                        currentSaveDir = currentSaveDir.concat(File.separator);
                    }
                } else {
                    return;
                }
            }
            // Writes the MathML tags, then clears the modified flag, records the format and
            // relabels the save menu.
            OutputHandler outHandle = new OutputHandler(currentSaveDir + currentSaveFile);
            outHandle.println(getMathMLTags(false, false));
            outHandle.close();
            setPromptString(Messages.getString("Saved as:") + currentSaveDir + currentSaveFile);
            eq.setTainted(false);
            save_as_type = SAVE_AS_MATHML;
            editorMenubar.updateSaveMenu(Messages.getString("MathML"));
            updateAll();
        }

        void eqCopyAsApplet(){

            // Copies the root into the internal clipboard and enables Paste, then places the
            // applet HTML on the system clipboard and in the clipboard window, creating that
            // window if it does not exist yet.
            clipboard = eq.root.getCopy();
            editorMenu.enablePasteMenu();
            String str = getAppletTags();
            placeOnClipboard(str);
            if( clipboardWindow != null ) {
                clipboardWindow.setContents(str);
            } else {
                clipboardWindow = new ClipboardWindow(EditorFrame.this);
                clipboardWindow.setContents(str);
            }
        }

        void eqCopyAsImage(){
            if( null == image_name ){
                showMessageBox(Messages.getString("You have to save the equation as an image first."),
                    Messages.getString("Warning"), JOptionPane.WARNING_MESSAGE);
            } else {
                String str;
                // A trailing slash is added to image_url and kept in the field, so later tags and
                // writes use the slashed form.
                if( image_url.length() > 0 && !image_url.endsWith("/")) {
                    image_url = image_url + "/";
                }
                // For example, URL "images/", name "Image.png" and a 120 by 40 size give <img
                // src="images/Image.png" width="120" height="40"/>.
                str = "<img src=\"" + image_url + image_name + "\" width=\"" + image_width + "\" height=\"" + image_height + "\"/>";
                placeOnClipboard(str);
                // Unlike copy-as-applet, this updates the clipboard window only when it already
                // exists.
                if( clipboardWindow != null ) {
                    clipboardWindow.setContents(str);
                }
            }
        }

        void eqCopyAsMathML(){

            // Copies the root into the internal clipboard, enables Paste, and places the MathML
            // text on the system clipboard and, if open, in the clipboard window.
            clipboard = eq.root.getCopy();
            editorMenu.enablePasteMenu();
            String str = getMathMLTags(false, false);
            placeOnClipboard(str);
            if( clipboardWindow != null ) {
                clipboardWindow.setContents(str);
            }
        }

        private void placeOnClipboard(String str){
            // The system clipboard is fetched once and cached; if none is available the text is
            // silently not copied.
            if( systemClipboard == null ){
                systemClipboard = getToolkit().getSystemClipboard();
            }
            if( systemClipboard == null ){
                return;  // Couldn't find a systemClipboard
            }
            StringSelection transferableStrSel = new StringSelection(str);
            // Passing this panel as owner requires it to be a ClipboardOwner.
            systemClipboard.setContents(transferableStrSel, this);
        }

        private String getAppletTags(){
            int eqPtSize = eq.getPointSize();
            // The point size is switched to the applet size only to measure, and must be restored
            // before getMathMLTags so the editor view is unchanged.
            eq.setPointSize(BoxUtilities.screenToInternalDPI(app_pt_size));
            eq.root.layout();
            String code = "welmefen.ViewerControl";
            String archive = "WebEQApplet.jar";

            // Applet's width is the Root widt and the heigh is the top part
            int appletWidth = eq.root.getWidth()+2;
            int rootAscent = eq.root.getAscent();
            int rootDescent = eq.root.getDescent();
            // Twice the larger of ascent and descent keeps the baseline centered: ascent 30 and
            // descent 10 give a height of 60.
            int appletHeight = (rootAscent > rootDescent) ? 2*rootAscent : 2*rootDescent;

            String centerStr = "";

            // With breaks, the width is the widest line, found as in the image save, plus 5.
            if( eq.breaks.size() > 0 ){
                int tempWidth = 0;
                int maxWidth = 0;
                Integer prevOffset = null;

                Enumeration breakfor = eq.breaks.elements();
                while (breakfor.hasMoreElements()) {
                    Integer offset = (Integer)breakfor.nextElement();

                    tempWidth = Math.abs(offset.intValue()) -
                        ((prevOffset != null) ? Math.abs(prevOffset.intValue()) : 0);

                    if( prevOffset != null && prevOffset.intValue() > 0 ){
                        tempWidth += eq.indent;
                    }

                    if( tempWidth > maxWidth ){
                        maxWidth = tempWidth;
                    }

                    prevOffset = offset;
                }

                tempWidth = eq.root.getWidth() - Math.abs(prevOffset.intValue());

                if( prevOffset.intValue() > 0 ){
                    tempWidth += eq.indent;
                }

                if( tempWidth > maxWidth ){
                    maxWidth = tempWidth;
                }

                // Extra margin
                appletWidth = maxWidth + 5;

                // Applet's height is base on Root's height and number of eqbreaks
                appletHeight = eq.root.getHeight() +
                    (eq.root.getHeight() + 5) * eq.breaks.size();
                centerStr =
                    "<param name=\"valign\" value=\"center\">\n";

            }

            eq.setPointSize(eqPtSize);
            eq.root.layout();


            String eqStr = getMathMLTags(true, false);
            // Builds one applet element whose parameters carry the point size, colors, codebase
            // and the equation's MathML from the current options.
            String appletStr = "<applet archive=\""+archive+"\" codebase=\""
                + codebase_url + "\" code=\""
                + code + "\" width=\""
                + appletWidth + "\" height=\""
                + appletHeight + "\" align=\"middle\">\n"
                + "<param name=\"useslibrary\" value=\"WebEQApplet\">\n"
                + "<param name=\"useslibrarycodebase\" value=\"WebEQApplet.cab\">\n"
                + "<param name=\"useslibraryversion\" value=\"" + "3,7,0,0" + "\">\n"
                + "<param name=\"parser\" value=\"mathml\">\n"
                + "<param name=\"size\" value=\"" + app_pt_size + "\">\n"
                + centerStr
                + "<param name=\"background\" value=\"" + backcolor_str + "\">\n"
                + "<param name=\"foreground\" value=\"" + forecolor_str + "\">\n"
                + "<param name=\"eq\" value=\"" + eqStr + "\">\n"
                + "</applet>\n";
            return appletStr;
        }


        //*******************processCommandID*******************

        public void processCommandID(int cmdID, String cmdString){

            // Each dialog below is centered on the frame the same way, using the frame bounds read
            // here.
            Rectangle frameBounds = EditorFrame.this.getBounds();
            Rectangle dialogBounds;

            switch( cmdID ){
                case 141: // applet export settings
                    // The option dialogs for commands 141, 143, 144 and 159 are created once with
                    // a help window listener and reused.
                    if( appletOptionDialog == null ){
                        appletOptionDialog = new AppletOptionDialog(EditorFrame.this);
                        appletOptionDialog.addWindowListener( new JavaHelpWindowAdapter() );
                    }
                    dialogBounds = appletOptionDialog.getBounds();
                    appletOptionDialog.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    appletOptionDialog.setVisible(true);
                    break;

                case 143: // image export settings
                    if( imageOptionDialog == null ){
                        imageOptionDialog = new ImageOptionDialog(EditorFrame.this);
                        imageOptionDialog.addWindowListener( new JavaHelpWindowAdapter() );
                    }
                    dialogBounds = imageOptionDialog.getBounds();
                    imageOptionDialog.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    imageOptionDialog.setVisible(true);
                    break;

                case 144: // MathML export settings
                    if (mathmlOptionDialog == null) {
                        mathmlOptionDialog = new MathMLExportOptionDialog(EditorFrame.this);
                        mathmlOptionDialog.addWindowListener( new JavaHelpWindowAdapter() );
                    }
                    dialogBounds = mathmlOptionDialog.getBounds();
                    mathmlOptionDialog.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    mathmlOptionDialog.setVisible(true);
                    break;

                case 145:
                    // Commands 145, 146 and 147 create new SaveAs dialogs with kinds 0 (applet), 1
                    // (MathML) and 2 (image) and true; 149, 150 and 151 create the same kinds with
                    // false.
                    saveAsApplet = new SaveAs(EditorFrame.this, 0, true);
                    dialogBounds = saveAsApplet.getBounds();
                    saveAsApplet.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    saveAsApplet.setVisible(true);
                    break;

                case 146:
                    saveAsMathML = new SaveAs(EditorFrame.this, 1, true);
                    dialogBounds = saveAsMathML.getBounds();
                    saveAsMathML.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    saveAsMathML.setVisible(true);
                    break;

                case 147:
                    // The image SaveAs needs an image saved already and an equation unchanged
                    // since then, so the saved image matches it.
                    if( null == image_name ){
                        message = Messages.getString("You have to save the equation as an image first.");
                        showMessageBox(message, Messages.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                    } else if( eq.isTainted() ){
                        message = Messages.getString("Equation has changed, you need save the equation image again.");
                        showMessageBox(message, Messages.getString("Warning"), JOptionPane.WARNING_MESSAGE);
                    } else {
                        saveAsImage = new SaveAs(EditorFrame.this, 2, true);
                        dialogBounds = saveAsImage.getBounds();
                        saveAsImage.setLocation(
                            frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                            frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                        saveAsImage.setVisible(true);
                    }
                    break;

                case 149:
                    saveAsApplet = new SaveAs(EditorFrame.this, 0, false);
                    dialogBounds = saveAsApplet.getBounds();
                    saveAsApplet.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    saveAsApplet.setVisible(true);
                    break;

                case 150:
                    saveAsImage = new SaveAs(EditorFrame.this, 2, false);
                    dialogBounds = saveAsImage.getBounds();
                    saveAsImage.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    saveAsImage.setVisible(true);
                    break;

                case 151:
                    saveAsMathML = new SaveAs(EditorFrame.this, 1, false);
                    dialogBounds = saveAsMathML.getBounds();
                    saveAsMathML.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    saveAsMathML.setVisible(true);
                    break;

                case 159: // image tag settings
                    if( imageTagOptionDialog == null ){
                        imageTagOptionDialog = new ImageTagOptionDialog(EditorFrame.this);
                        imageTagOptionDialog.addWindowListener( new JavaHelpWindowAdapter() );
                    }
                    dialogBounds = imageTagOptionDialog.getBounds();
                    imageTagOptionDialog.setLocation(
                        frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                        frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
                    imageTagOptionDialog.setVisible(true);
                    break;
                case 209: // MathPlayer header
                    // Commands 209, 210 and 211 place fixed XHTML document header templates on the
                    // system clipboard.
                    placeOnClipboard("<html xmlns:m = \"http://www.w3.org/1998/Math/MathML\">\n"
                    + "<head>\n"
                    + "<object id=\"mathplayer\" classid=\"clsid:32F66A20-7614-11D4-BD11-00104BD3F987\">"
                    + "</object>\n"
                    + "<?import namespace=\"m\" implementation=\"#mathplayer\"?>\n"
                    + "</head>\n"
                    + "<!-- begin your XHTML document like this -->\n");
                    break;
                case 210: // XSL stylesheet header
                    placeOnClipboard("<?xml version=\"1.0\"?>\n"
                    + "<?xml-stylesheet type=\"text/xsl\" href=\"http://www.w3.org/Math/XSL/mathml.xsl\"?>\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"
                    + "<head></head>\n"
                    + "<!-- begin your XHTML document like this -->\n");
                    break;
                case 211: // XHTML plus MathML 2.0 header
                    placeOnClipboard("<?xml version=\"1.0\"?>\n"
                    + "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1 plus MathML 2.0//EN\" \n"
                    + "\"http://www.w3.org/TR/MathML2/dtd/xhtml-math11-f.dtd\">\n"
                    + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n"
                    + "<!-- begin your XHTML document like this -->\n");
                    break;
                default:
                    // Any other command goes to the base panel.
                    super.processCommandID(cmdID, cmdString);
            }
        }

        public void updateAll(){
            super.updateAll();
            // Every refresh also hides an open about box.
            if( aboutbox != null && aboutbox.isShowing() ){
                aboutbox.setVisible(false);
            }
        }

        public void processKeyPress(int keyCode, char keyChar, boolean shift,
            boolean control, boolean alt, boolean meta){

            // While the about box is showing, Escape or Enter closes it and restores focus; every
            // other key beeps and is not passed to the editor.
            if( aboutbox != null && aboutbox.isShowing() ){
                if (keyCode==KeyEvent.VK_ESCAPE || keyCode==KeyEvent.VK_ENTER) {
                    aboutbox.setVisible(false);
                    renewFocus();
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
            } else {
                super.processKeyPress(keyCode, keyChar, shift, control, alt, meta);
            }
        }

        protected void showAboutBox(){
            if( aboutbox == null ){
                aboutbox = new EditorJAboutBox(EditorFrame.this);
            }
            Rectangle frameBounds = EditorFrame.this.getBounds();
            Rectangle dialogBounds = aboutbox.getBounds();
            // Centered on the frame when there is no owning applet or the window is the applet
            // viewer; otherwise offset by the applet's screen position.
            if( ownerApplet == null || (window.getClass().getName()).equals("sun.applet.AppletViewer") ){
                aboutbox.setLocation(
                    frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                    frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
            } else {
                Point pt = ownerApplet.getLocationOnScreen();
                aboutbox.setLocation(
                    pt.x + (frameBounds.x + (frameBounds.width - dialogBounds.width)/2),
                    pt.y + (frameBounds.y + (frameBounds.height - dialogBounds.height)/2));
            }
            aboutbox.setVisible(true);
        }

        private boolean showConfirmBox(){
            if( confirm == null ){
                confirm = new ConfirmDialog(EditorFrame.this);
            }
            Rectangle frameBounds = EditorFrame.this.getBounds();
            Rectangle dialogBounds = confirm.getBounds();
            confirm.setLocation(
                frameBounds.x + (frameBounds.width - dialogBounds.width)/2,
                frameBounds.y + (frameBounds.height - dialogBounds.height)/2);
            // The answer is read after setVisible returns.
            confirm.setVisible(true);
            // 0 saves first, 2 cancels
            if( confirm.getAnswer() == 0 ){
                editorPanel.eqSave();
                return true;
            } else if( confirm.getAnswer() == 2 ){
                return false;
            }
            return true;
        }
    }

    //***********Inner Class for EditorFrame**************

    private class EFCAdapter extends ComponentAdapter {
        public void componentResized(ComponentEvent ce){
            // Resizing repaints the whole panel.
            editorPanel.repaintAll();
        }
        public void componentMoved(ComponentEvent ce){
            // Moving closes toolbar submenus and hides the about box.
            editorPanel.hideToolbarSubMenus();
            if( aboutbox != null && aboutbox.isShowing() ){
                aboutbox.setVisible(false);
            }
        }
    }

    private class EFWAdapter extends WindowAdapter {
        public void windowDeactivated(WindowEvent we) {
        }
        public void windowDeiconified(WindowEvent we) {
            // Restoring from the icon gives the editor back its focus.
            if( editorPanel != null ){
                editorPanel.renewFocus();
            }
        }
        public void windowIconified(WindowEvent we) {
            if( aboutbox != null ){
                // The about box is disposed but the reference is kept, so showAboutBox reuses the
                // same object.
                aboutbox.dispose();
            }
        }
        public void windowClosing(WindowEvent we) {
            // The error handler is closed before quitting, even when the confirmation then cancels
            // the quit.
            closeErrorHandler();
            editorPanel.eqQuit();
        }
    }

    //********************testsuite*************
    Vector getTestSuite() {
        // Collects every file under a fixed directory into the suite used by the design-mode
        // buttons.
        File dir = new File("C:\\jdoe\\testsuite");
        Vector suite = new Vector();
        addFileRecursive(dir, suite);

        return suite;
    }

    private void addFileRecursive(File dir, Vector suite) {
        // If dir is not a readable directory, listFiles returns null and the loop throws
        // NullPointerException.
        File[] fileList = dir.listFiles();
        for (int i=0; i<fileList.length; i++) {
            File newFile = fileList[i];
            // Files are added depth-first in the order listFiles returns them, with each
            // subdirectory's files where that subdirectory appears.
            if (newFile.isFile()) {
                suite.addElement(newFile);
            } else if (newFile.isDirectory()) {
                addFileRecursive(newFile, suite);
            }
        }
    }
}
