package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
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
import java.awt.event.KeyEvent;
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

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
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
import welmefen.editor.Template;
import welmefen.fonts.FontBroker;
import welmefen.fonts.StylesManager;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MO;
import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.EquationUtilities;
import welmefen.util.ErrorHandlerInterface;
import welmefen.util.ForeignAttributes;
import welmefen.util.HelpInfo;
import welmefen.util.JAboutBox;
import welmefen.util.MathFlowStandardButton;
import welmefen.util.OptionsInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionCheck;
import welmefen.util.VersionInfo;

/**
 * The MathFlow Structure Editor dialog.
 */
@SuppressWarnings("serial")
public class StructureEditorDialog extends JDialog implements StructureEditTopWindow,
								    AttributeConstants,
								    CommandIDConstants,
								    LicenseConstants
{

	// license product info
	private Handler		      handler;
	private Object	      host;
	private LicenseSource		licenseSource;

	// edit dialog and menubar
	private StructureEditorPanel editorPanel;
	private StructureEditorJMenu mathflowMenu;	  // MathFlow design menubar
	private JMenuBar designMenubar;		  // JMenuBar for mathflowMenu
	private SourceEditorMenu    sourceMenubar;
	protected JAboutBox         aboutBox;

	// preference info
	private String palToolbarLabel = "#mathflow_standard_tworow";
	private String palToolbarDirectory = PreferenceConstants.DEFAULT_PAL_TOOLBAR_DIRECTORY;
	private Hashtable customPalToolbars = new Hashtable();

	private String tabToolbarLabel = "#mathflow_standard_tab";
	private String tabToolbarDirectory = PreferenceConstants.DEFAULT_TAB_TOOLBAR_DIRECTORY;
	private Hashtable customTabToolbars = new Hashtable();

	private String bgcolorString = "#ffffff";
	private String fgcolorString = "#000000";

	private Dimension initialSize = new Dimension(PreferenceConstants.DEFAULT_SIZE);
	private Point initialPosition = new Point(PreferenceConstants.DEFAULT_POSITION);

	private int spacebarBehavior = 0;
	private boolean autoStretchy = true;
	private boolean autoItalics = true;
	private boolean autoFunctions = true;
	private boolean greekNormal = true;
	private boolean ddDoubleStruck = false;

	private boolean displayNonMML = false;
	private int nonMMLDisplayTypes = 0;
	private boolean showForeignMarkupWarning = true;

	private boolean rulerEnabled = true;
	private String rulerUnit = "Inches";

	private boolean autoLinebreak = true;
	private int linebreakWidth = 300;
	private boolean dsiLinebreakOp = false;

	private int zoomIndex = 2;
	private boolean palToolbarEnabled = true;
	private boolean tabToolbarEnabled = true;
	private boolean miniToolbarEnabled = true;
	private boolean statuslineEnabled = true;

	// call back info
	private int callbackInfo = NO_LICENSE;
	public static final int CANCELED   =  0;
	public static final int COMPLETED  =  1;
	public static final int NO_LICENSE =  2;
	private String errorString = "";

	// fields for VersionCheck
	protected String lastSend;
	protected String sendInterval;
	protected Long userTime;

	// constants for preference file
	private static final String PREF_FILEDIR = ApplicationInfo.USER_HOME;
	private static final String PREF_FILENAME = ".structurerc2";

	private static final OptionsInfo DEFAULT_OPTIONS =
	    new OptionsInfo(PREF_FILEDIR + File.separatorChar + PREF_FILENAME);

	private static final StructureConfigurationInfo DEFAULT_CONFIG =
	    new StructureConfigurationInfo();

	protected OptionsInfo optionsInfo = DEFAULT_OPTIONS;   // preference file handle
	protected StructureConfigurationInfo configInfo = DEFAULT_CONFIG;


	// true until the panel has been notified that it is shown
	protected boolean shouldCallNotify = true;
	protected boolean newPrefLoaded = false;    // set when a palette toolbar label was read from the preferences
	private int currentView = 0;
	private boolean suppressFMWarning = false;	  // only show foreignMLDialog once


	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent frame of this dialog
	 */
	public StructureEditorDialog(JFrame parent) throws LicenseException
	{

		// modal dialog
		super(parent, "", Dialog.ModalityType.DOCUMENT_MODAL);

		if (DSIProductInfo.getProduct() == -1)
			DSIProductInfo.setVersionInfo(6, 0);

		// Frame 0 of this trace is this constructor, so frame 1 is the class that called it
		// directly; only that one caller is checked.
		Throwable t = new Throwable();
		StackTraceElement[] stackTrace = t.getStackTrace();

		// only the internal MathFlow dialog may use this constructor
		if (stackTrace[1].getClassName().equals("welmefen.epic.MathFlowJDialog")) {
			try {
				// A licence failure for this caller ends the whole process instead of throwing, so
				// the caller never receives a half-built dialog.
				checkLicense(new LicenseSource("LICENSE_KEY_PLACEHOLDER", 1));
			} catch (LicenseException e) {
				System.err.println(Messages.getString("Internal MF SDK licensing error"));
				System.exit(1);
			}
		} else {
			// Any other caller gets an exception before checkLicense or init runs, so no panel or
			// menus exist for it.
			throw new LicenseException(Messages.getString("Invalid caller"));
		}
	}


	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent frame of this dialog
	 * @param  host
	 * @param  licenseKey  MathFlow license key
	 * @param  licenseType  license type
	 */
	public StructureEditorDialog(JFrame parent,
				     Object host,
				     String licenseKey,
				     int licenseType)	throws LicenseException

	{
		this(parent, host, licenseKey, licenseType, DEFAULT_CONFIG, DEFAULT_OPTIONS);
	}

	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent frame of this dialog
	 * @param  host
	 * @param  licenseKey  MathFlow license key
	 * @param  licenseType  license type
	 * @param  initData  StructureEditorDialog configuration information such as locale, etc
	 */
	public StructureEditorDialog(JFrame parent,
			Object host,
			String licenseKey,
			int licenseType,
			StructureConfigurationInfo initData)  throws LicenseException
	{
		this(parent, host, licenseKey, licenseType, initData, DEFAULT_OPTIONS);
	}

	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent frame of this dialog
	 * @param  host
	 * @param  licenseKey  MathFlow license key
	 * @param  licenseType  license type
	 * @param  options  custom MathFlow editing options file
	 */
	public StructureEditorDialog(JFrame parent,
				     Object host,
				     String licenseKey,
				     int licenseType,
				     OptionsInfo options) throws LicenseException
	{
		this(parent, host, licenseKey, licenseType, DEFAULT_CONFIG, options);
	}

	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent frame of this dialog
	 * @param  host
	 * @param  licenseKey  MathFlow license key
	 * @param  licenseType  license type
	 * @param  initData  StructureEditorDialog configuration information such as locale, etc
	 * @param  options  custom MathFlow editing options file
	 */
	public StructureEditorDialog(JFrame parent,
				     Object host,
				     String licenseKey,
				     int licenseType,
				     StructureConfigurationInfo initData,
				     OptionsInfo options)  throws LicenseException
	{

		// modal dialog
		super(parent, "", Dialog.ModalityType.DOCUMENT_MODAL);

		this.host = host;
		this.configInfo = initData;
		this.optionsInfo = options;

		if (DSIProductInfo.getProduct() == -1)
		DSIProductInfo.setVersionInfo(6, 0);

		// license first
		licenseSource = new LicenseSource(licenseKey, licenseType);
		checkLicense(licenseSource);
		init();
	}


	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent dialog of this dialog
	 * @param  host
	 * @param  licenseKey  MathFlow license key
	 * @param  licenseType  license type
	 */
	public StructureEditorDialog(JDialog parent,
				     Object host,
				     String licenseKey,
				     int licenseType) throws LicenseException
	{
		this(parent, host, licenseKey, licenseType, DEFAULT_CONFIG, DEFAULT_OPTIONS);
	}

	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent dialog of this dialog
	 * @param  host
	 * @param  licenseKey  MathFlow license key
	 * @param  licenseType  license type
	 * @param  initData  StructureEditorDialog configuration information such as locale, etc
	 */
	public StructureEditorDialog(JDialog parent,
			Object host,
			String licenseKey,
			int licenseType,
			StructureConfigurationInfo initData) throws LicenseException
	{
		this(parent, host, licenseKey, licenseType, initData, DEFAULT_OPTIONS);
	}

	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent dialog of this dialog
	 * @param  host
	 * @param  licenseKey  MathFlow license key
	 * @param  licenseType  license type
	 * @param  options  custom MathFlow editing options file
	 */
	public StructureEditorDialog(JDialog parent,
				     Object host,
				     String licenseKey,
				     int licenseType,
				     OptionsInfo options) throws LicenseException
	{
		this(parent, host, licenseKey, licenseType, DEFAULT_CONFIG, options);
	}

	/**
	 *
	 * Create a modal MathFlow Structure Editor dialog.
	 * @param  parent  parent dialog of this dialog
	 * @param  host
	 * @param  licenseKey  MathFlow license key
	 * @param  licenseType  license type
	 * @param  initData  StructureEditorDialog configuration information such as locale, etc
	 * @param  options  custom MathFlow editing options file
	 */
	public StructureEditorDialog(JDialog parent,
			Object host,
			String licenseKey,
			int licenseType,
			StructureConfigurationInfo initData,
			OptionsInfo options) throws LicenseException
	{

		// modal dialog
		super(parent, "", Dialog.ModalityType.DOCUMENT_MODAL);

		if (DSIProductInfo.getProduct() == -1)
			DSIProductInfo.setVersionInfo(6, 0);

		this.host = host;
		this.configInfo = initData;
		this.optionsInfo = options;

		licenseSource = new LicenseSource(licenseKey, licenseType);
		checkLicense(licenseSource);
		init();
	}

	// throws a LicenseException unless the Structure Editor is licensed
	private void checkLicense(LicenseSource licenseSource) throws LicenseException
	{

		// The status codes are mapped below: 3 is the only licensed state, and 0, 2 and any other
		// value each throw with their own message.
		int licStatus = licenseSource.getLicenseInstance().getLicenseStatus("StructureEditor");

		switch (licStatus) {

			case 0:
				callbackInfo = NO_LICENSE;
				errorString = Messages.getString("The license for {0} is invalid",
					"Structure Editor") + "\n";
				throw new LicenseException(errorString, 0);

			case 2:
				callbackInfo = NO_LICENSE;
				errorString = Messages.getString("The license for {0} could not be checked out",
					"Structure Editor") + "\n";
				throw new LicenseException(errorString, 0);

			case 3:
				// -1 matches none of CANCELED, COMPLETED or NO_LICENSE, so getCallbackInfo tells a
				// host that the dialog is licensed but has not yet been closed.
				callbackInfo = -1;  // valueless now that we know it's licensed
				break;

			// Every status not listed above, including negative values, is reported as expired and
			// carries code 1 instead of 0.
			default:
				callbackInfo = NO_LICENSE;
				errorString = Messages.getString("The license for {0} has expired",
					"Structure Editor") + "\n";
				throw new LicenseException(errorString, 1);
		}

	}

	// common initialization
	protected void init()
	{
		// checkLicense throws whenever it sets NO_LICENSE, so this guard only matters if a
		// subclass calls init on its own.
		if (callbackInfo == NO_LICENSE)
		return;

		// Windows menu font and color
		if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.2 && SystemInfo.OS_NAME.startsWith("windows")) {
			UIConstants.initWindowsMenuFont();
			UIConstants.initWindowsMenuColor();
		}

		handler = new Handler();
		handler.setParameters( this, null );

		// preference
		FontBroker.setFontMappingFile(ApplicationInfo.getPrefDir() + "FontMapping.opt");
		// The font mapping file must be set before the model and before readExportOptions, which
		// loads styles that depend on fonts.
		FontBroker.setFontModel(2);

		// read .structurerc file, configure styles and recognized functions
		readExportOptions();

		// initialize GUI components
		initUI();
	}


	protected void initUI()
	{

		setTitle("MathFlow Editor");
		setFont(UIConstants.EDITOR_FONT);	    // set editor font

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		// create StructureEditorPanel
		editorPanel = createEditorPanel();
		// The panel handed back for this dialog replaces the created one; every later call uses
		// the returned panel, so setHost must come after this line.
		editorPanel = (StructureEditorPanel)editorPanel.getContentPane(this);
		editorPanel.setHost(host);

		// update editor with preference info
		updateEditorPanel();


		contentPane.add(editorPanel, BorderLayout.CENTER);


		if (configInfo.includeButtons()) {
			// create design view buttons
			JPanel buttonPanel = createButtonPanel();
			buttonPanel.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);
			contentPane.add(buttonPanel, BorderLayout.SOUTH);
		}

		// menubar
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);

		mathflowMenu = createDesignViewMenubar();
		  mathflowMenu.initMenu(UIConstants.MENU_FONT);
		  designMenubar = mathflowMenu.getJMenuBar();
		// The panel needs the design menu before setCurrentView, because switching views swaps the
		// dialog's menubar.
		editorPanel.setEditorMenu(mathflowMenu);

		sourceMenubar = createSourceViewMenubar();
		  sourceMenubar.initMenu(UIConstants.MENU_FONT, UIConstants.MAIN_PANEL_BACKGROUND);

		// import options
		editorPanel.setCurrentView(currentView);

		if (DSIProductInfo.isACSFeaturesEnabled()) {
			editorPanel.getSourceEditorUtil().addCtrlKey(KeyEvent.VK_W, "CloseWindow", new CloseWindowAction());
		}

		// initialSize and initialPosition were already clamped and kept on screen in
		// readExportOptions.
		setSize(initialSize);
		setLocation(initialPosition);

		// listeners
		addMouseListener(new MouseAdapter()
					  {
						public void mouseEntered(MouseEvent evt)
						{
							editorPanel.hideToolbarSubMenus();
						}
					  }
				      );

		addFocusListener(new FocusAdapter()
					  {
						public void focusGained(FocusEvent evt)
						{
							editorPanel.renewFocus();
						}
					  }
				      );

		addWindowListener(new EFWAdapter());

		addComponentListener(new EFCAdapter());

		// The frame's close button does nothing by itself; EFWAdapter.windowClosing decides
		// between OK, Cancel and asking the user.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Create the actual editor panel used by the dialog. This method can be
	 * overridden to change the creation of the panel.
	 */
	protected StructureEditorPanel createEditorPanel()
	{
		return new MyEditorPanel(handler, configInfo, optionsInfo);
	}

	/**
	 * Create the menu bar used in the edit dialog.
	 */
	protected StructureEditorJMenu createDesignViewMenubar()
	{
		return new StructureEditorJMenu(this, editorPanel);
	}

	/**
	 * Create the menu bar used in the source view
	 */
	protected StructureEditorSourceMenu createSourceViewMenubar()
	{
		return new StructureEditorSourceMenu(editorPanel.getSourceEditorUtil(),
						  this);
	}

	/**
	 * Apply the preferences to the editor panel.
	 */
	protected void updateEditorPanel()
	{
			// initialize StructureEditorPanel

		if (!rulerEnabled) {
		editorPanel.setRulerEnabled(false);
		} else {
		editorPanel.setRulerUnit(rulerUnit);
		}

		Enumeration keys;
		String key, value;

		// Custom toolbars are registered before the stored labels are selected below, so a stored
		// custom label can be found.
		keys = customPalToolbars.keys();
		while (keys.hasMoreElements())
		{
			key = (String) keys.nextElement();
			value = (String) customPalToolbars.get(key);
			editorPanel.addPalToolbarLabel(key, value);
		}

		keys = customTabToolbars.keys();
		while(keys.hasMoreElements())
		{
			key = (String) keys.nextElement();
			value = (String) customTabToolbars.get(key);
			editorPanel.addTabToolbarLabel(key, value);
		}

		editorPanel.setDefaultPalToolbarLabel("#mathflow_standard_tworow");
		editorPanel.setDefaultTabToolbarLabel("#mathflow_standard_tab");

		// If the stored palette label is not accepted, it is dropped from the list and the default
		// two-row palette is used, so a stale entry does not carry over into the next saved
		// preferences.
		if (!editorPanel.setDesignViewPalToolbarLabel(palToolbarLabel))
		{
			editorPanel.removePalToolbarLabel(palToolbarLabel);
			editorPanel.setPalToolbarLabel(editorPanel.getDefaultPalToolbarLabel());
		}

		// The tabbed toolbar falls back to its default in the same way.
		if (!editorPanel.setTabToolbarLabel(tabToolbarLabel))
		{
			editorPanel.removeTabToolbarLabel(tabToolbarLabel);
			editorPanel.setTabToolbarLabel(editorPanel.getDefaultTabToolbarLabel());
		}

		editorPanel.setZoomIndex(zoomIndex);
		// Toolbars and the status line start enabled, so they are only switched when a preference
		// turned them off.
		if (!palToolbarEnabled)
		editorPanel.setPalettesToolbarEnabled(false);

		if (!tabToolbarEnabled)
		editorPanel.setTabbedToolbarEnabled(false);

		if (!miniToolbarEnabled)
		editorPanel.setMiniToolbarEnabled(false);

		if (!statuslineEnabled)
		editorPanel.setStatuslineEnabled(false);

		editorPanel.setSpacebarBehavior(spacebarBehavior);
		editorPanel.setAutoStretchy(autoStretchy);
		editorPanel.setAutoItalics(autoItalics);
		editorPanel.setUpperGreekNormal(greekNormal);
		editorPanel.setAutoFunctions(autoFunctions);

		// This mapper setting is static, so it affects every editor in the process, not only this
		// dialog.
		FontMapper.setDifferentialDDoubleStruck(ddDoubleStruck);

		editorPanel.setDisplayNonMML(displayNonMML);
		editorPanel.setNonMMLDisplayTypes(nonMMLDisplayTypes);
		editorPanel.setDisplayFMWarning(showForeignMarkupWarning);

		editorPanel.setAutoLineBreakEnabled(autoLinebreak);
		editorPanel.setLineBreakWidth(linebreakWidth);
		editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);

	}


	/**
	 * Create a panel containing an OK button and a Cancel button.
	 */
	private JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel();

		JButton okButton = new MathFlowStandardButton( Messages.getString("OK") );
		JButton cancelButton = new MathFlowStandardButton( Messages.getString("Cancel") );

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		okButton.addActionListener(
			new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed();
			}
			}
		);

		cancelButton.addActionListener(
			new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed();
			}
			}
		);

		return buttonPanel;
	}


	/**
	 * Show the MathFlow Structure Editor dialog, or an error message if
	 * there is no valid license.
	 */
	public void show()
	{

		// This guard is only passed when a constructor returned normally, which needs a valid
		// licence; editorPanel is set only in that case.
		if ( callbackInfo == NO_LICENSE ) {
		    showErrorMessage(errorString);
			return;
		}

		// the foreign markup warning is only shown in design view
		if (editorPanel.getCurrentView() == 0)
		suppressFMWarning = false;
		else
		suppressFMWarning = true;

		// The dialog is document-modal, so this call blocks until the window is disposed.
		super.show();
	}

	/**
	 * Action performed when the Cancel button is clicked.
	 */
	protected void cancelButtonActionPerformed()
	{
		// Cancel leaves any mode it is in only in design view; the source view is closed without
		// changes.
		if (editorPanel.getCurrentView() == 0)
		editorPanel.returnToNormalMode();
		callbackInfo = StructureEditorDialog.CANCELED;
		closeEditorWindow();
		return;
	}


	/**
	 * Action performed when the OK button is clicked.
	 */
	protected void okButtonActionPerformed()
	{
		// In source view the text must convert back to the design tree first; if that fails the
		// dialog stays open and callbackInfo is not changed.
		if (editorPanel.getCurrentView() == 1) {
	    	if (editorPanel.updateDesignViewMathML() == false)
			    return;
		} else
			editorPanel.returnToNormalMode();

		// Accepting an empty equation is reported as CANCELED, so a host that sees COMPLETED
		// always gets non-empty MathML.
		if (EquationUtilities.isEquationEmpty(editorPanel.getMathMLDocument()))
			callbackInfo = StructureEditorDialog.CANCELED;
		else
			callbackInfo = StructureEditorDialog.COMPLETED;

		closeEditorWindow();


	}

	/**
	 * Check in the license, write the preferences and dispose the window.
	 */
	protected void closeEditorWindow()
	{

		// The size and position are read before dispose, because getLocationOnScreen throws once
		// the window is no longer showing.
		initialSize = getSize();
		initialPosition = getLocationOnScreen();

			// The licence is checked back in every time the window closes, whether through OK or
			// Cancel.
			LicenseInterface li = licenseSource.getLicenseInstance();
		if (li != null)
				li.checkInLicense("StructureEditor");

		// save all preference info
		writeExportOptions();

		dispose();
	}

	private void exitWindowWithOptions()
	{
    // Choosing Cancel or closing the question box falls through both branches and leaves the
    // editor open.
    int n = JOptionPane.showConfirmDialog(
	    this, Messages.getString("Do you want to save the equation?"),
		Messages.getString("MathFlow Warning"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

    if (n == JOptionPane.YES_OPTION) {
        okButtonActionPerformed();
    } else if (n == JOptionPane.NO_OPTION) {
        cancelButtonActionPerformed();
    }
	}


	/**
	 * Set the keyboard editing preferences.
	 * <br>spacebar: 	   spacebar behavior
	 * <br>autoStretchy: 	   set current stretchiness of operator characters
	 * <br>autoItalics: 	   set current italics mode of single-char variables
	 * <br>autoFunctions: 	   set current recognition of function names
	 * <br>greekNormal: 	   set current upper case Greek mode to normal-style
	 * <br>ddDoubleStruck: 	   set current differential-d mode
	 */
	public void setEditingPreferences(int spacebar,
					  boolean autostretchy,
					  boolean autoitalics,
					  boolean autofunctions,
					  boolean greeknormal,
					  boolean dddoublestruck)
	{

		// The fields are saved here so that writeExportOptions keeps these values; the panel only
		// gets the same values below.
		spacebarBehavior = spacebar;
		autoStretchy = autostretchy;
		autoItalics = autoitalics;
		autoFunctions = autofunctions;
		greekNormal = greeknormal;
		ddDoubleStruck = dddoublestruck;

		// interact with editor panel
		editorPanel.setSpacebarBehavior(spacebar);
		editorPanel.setAutoStretchy(autostretchy);
		editorPanel.setAutoItalics(autoitalics);
		editorPanel.setAutoFunctions(autofunctions);
		editorPanel.setUpperGreekNormal(greeknormal);
		FontMapper.setDifferentialDDoubleStruck(dddoublestruck);

	}


	/**
	 * Return current spacebar behavior of the equation editing window.
	 */
	public int getSpacebarBehavior()
	{
		return spacebarBehavior;
	}

	/**
	 * Return current setting of auto-stretch for operator characters in the
	 * equation editing window.
	 */
	public boolean getAutoStretchy()
	{
		return autoStretchy;
	}

	/**
	 * Return current setting of auto-italics for single-char variables in the
	 * equation editing window.
	 */
	public boolean getAutoItalics()
	{
		return autoItalics;
	}

	/**
	 * Return current setting of auto-function recognition in the equation
	 * editing window.
	 */
	public boolean getAutoFunctions()
	{
		return autoFunctions;
	}

	/**
	 * Return current setting of whether upper case Greek is normal-style.
	 */
	public boolean getUpperGreekNormal()
	{
		return greekNormal;
	}

	/**
	 * Return current setting of differential <code>d</code> double-struck behavior.
	 */
	public boolean getDifferentialDDoubleStruck()
	{
		return ddDoubleStruck;
	}

	/**
	 * Setting toolbar preferences for the toolbar
	 * <br>i.e. the currently displayed palette or tab on the toolbar
	 */
	public void setToolbarPreferences( String palLabel, String tabLabel )
	{
		// There is no functionality in this method
	}

	/**
	 * @return always null
	 */
	public String getToolbarName()
	{
		return null;
	}

	/**
	 * @return always null
	 */
	public String getToolbarConfigFile()
	{
		return null;
	}


	/**
	 *
	 * Load toolbar configuration information for the MathFlow Structure Editor dialog.
	 * @param  which toolbar - 1 for the palette toolbar, otherwise the tabbed toolbar
	 */
	public String loadToolbarConfigFile( int which ) {

		// The chooser opens in the directory last used for the toolbar type, and on approval the
		// directory shown at that moment is remembered for next time.
		JFileChooser fc = new JFileChooser();

		if (which == 1)
		fc.setCurrentDirectory(new File(palToolbarDirectory));
		else
		fc.setCurrentDirectory(new File(tabToolbarDirectory));

		int returnVal = fc.showOpenDialog(this);
		if( returnVal == JFileChooser.APPROVE_OPTION )
		{
			if (which == 1)
			palToolbarDirectory = fc.getCurrentDirectory().getAbsolutePath();
			else
			tabToolbarDirectory = fc.getCurrentDirectory().getAbsolutePath();
			File f = fc.getSelectedFile();
			return f.getAbsolutePath();
		}
		else
		{
			// Null means the user cancelled the chooser or it closed with an error.
			return null;
		}
	}


	/**
	 * Return color of main dialog background
	 * <br>i.e. the area other than the icon toolbar and math display
	 */
	public Color getSchemeColor()
	{
		return UIConstants.MAIN_PANEL_BACKGROUND;
	}


	/**
	 * Return color of button panel at the bottom
	 * <br>i.e. the area with the apply and cancel buttons
	 */
	public Color getSchemeColorDark()
	{
		return UIConstants.BUTTON_PANEL_BACKGROUND;
	}


	/**
	 * Force a repaint of the current equation.
	 */
	public void repaintEquation() {
		editorPanel.forceRepaintEquation();
	}

	/**
	 * Process menu command with specified ID
	 */
	public void processCommandID( int commandID )
	{
		editorPanel.processCommandID(commandID);
	}

	/**
	 * Return flag for whether DSI autolinebreaking is enabled
	 */
	public boolean isAutoLinebreakEnabled()
	{
		return autoLinebreak;
	}

	/**
	 * Return the linebreak width
	 */
	public int getLinebreakWidth()
	{
		return linebreakWidth;
	}

	/**
	 * Return whether DSI linebreak operators are enabled
	 */
	public boolean isDSILinebreakOpEnabled()
	{
		return dsiLinebreakOp;
	}

	public void setLinebreakPreferences(boolean autoLinebreak,
				        int linebreakWidth,
				        boolean dsiLinebreakOp)
	{
		this.autoLinebreak = autoLinebreak;
		this.linebreakWidth = linebreakWidth;
		this.dsiLinebreakOp = dsiLinebreakOp;
		editorPanel.setAutoLineBreakEnabled(autoLinebreak);
		editorPanel.setLineBreakWidth(linebreakWidth);
		editorPanel.setDSILinebreakOpEnabled(dsiLinebreakOp);
	}


	public void closeErrorHandler()
	{
		editorPanel.closeErrorHandler();
	}


	public void addToolbarMenuEntry(String name, int commandID, int which)
	{
		// which uses the same coding as loadToolbarConfigFile: 1 is the palette toolbar, anything
		// else the tabbed toolbar.
		if (which == 1)
		mathflowMenu.addPalToolbarMenu(name, commandID);
		else
		mathflowMenu.addTabToolbarMenu(name, commandID);
	}

	public int removeToolbarMenuEntry(String name, int which)
	{
		if (which == 1)
		return mathflowMenu.removePalToolbarMenu(name);
		else
		return mathflowMenu.removeTabToolbarMenu(name);
	}


	/**
	 * Return true if ruler is enabled
	 *
	 * @return ruler is enabled or not
	 */
	public boolean getRulerEnabled() {
		rulerEnabled = editorPanel.isRulerEnabled(); // View > Ruler changes only the panel
		return rulerEnabled;
	}

	/**
	 * Reset preference for showing ruler at top of equation editing window.
	 *
	 * @param rulerEnabled      if true then enable ruler
	 */
	public void setRulerEnabled(boolean rulerEnabled) {
		// The panel is only called when the value really changes; the setters below use the same
		// pattern.
		if (this.rulerEnabled != rulerEnabled) {
		editorPanel.setRulerEnabled(rulerEnabled);
		editorPanel.updateMenu();
		this.rulerEnabled = rulerEnabled;
		}
	}

	/**
	 * Return the ruler unit
	 *
	 * @return the ruler unit
	 */
	public String getRulerUnit() {
		return rulerUnit;
	}

	/**
	 * Set the ruler unit
	 *
	 * @param rulerUnit       the ruler unit
	 */
	public void setRulerUnit(String rulerUnit) {
		// rulerUnit is never null here, because it starts as "Inches" and readExportOptions
		// replaces it only with values that are not null.
		if (!this.rulerUnit.equals(rulerUnit)) {
		editorPanel.setRulerUnit(rulerUnit);
		this.rulerUnit = rulerUnit;
		}
	}

	/**
	 * Return true if non-MathML tags are to be displayed in the equation editing window.
	 *
	 * @return non-MathML tags are displayed or not
	 */
	public boolean getDisplayNonMML() {
		return displayNonMML;
	}


	/**
	 * Reset preference for displaying non-MathML tags in the equation
	 * editing window.
	 *
	 * @param displayNonMML      if true then enable showing non-MathML
	 */
	public void setDisplayNonMML(boolean displayNonMML) {
		if (this.displayNonMML != displayNonMML) {
		editorPanel.setDisplayNonMML(displayNonMML);
		this.displayNonMML = displayNonMML;
		}
	}


	/**
	 * Return the non-MathML display types
	 *
	 * @return the types of non-MathML tags
	 */
	public int getNonMMLDisplayTypes() {
		return nonMMLDisplayTypes;
	}


	/**
	 * Set the non-MathML display types
	 *
	 * @param nonMMLDisplayTypes       the types of non-MathML tags
	 */
	public void setNonMMLDisplayTypes(int nonMMLDisplayTypes) {
		if (this.nonMMLDisplayTypes != nonMMLDisplayTypes) {
		editorPanel.setNonMMLDisplayTypes(nonMMLDisplayTypes);
		this.nonMMLDisplayTypes = nonMMLDisplayTypes;
	}
	}


	/**
	 * Return true if foreign markup warning is to be displayed
	 *
	 * @return foreign markup warning is displayed
	 */
	public boolean getDisplayFMWarning() {
		return showForeignMarkupWarning;
	}


	/**
	 * Reset preference for displaying foreign markup warning
	 *
	 * @param showForeignMarkupWarning      if true then enable showing warning
	 */
	public void setDisplayFMWarning(boolean showForeignMarkupWarning) {
		if (this.showForeignMarkupWarning != showForeignMarkupWarning) {
			editorPanel.setDisplayFMWarning(showForeignMarkupWarning);
			this.showForeignMarkupWarning = showForeignMarkupWarning;
		}
	}



	/**
	 * Return the MathML equation representation.
	 */
	public Equation getMathMLDocument()
	{
		return editorPanel.getMathMLDocument();
	}


	/**
	 * Read the MathFlow editor preference file.
	 */
	protected void readExportOptions()
	{
		// With no options file, the preference fields keep the values given in their declarations;
		// styles, functions and attributes below are still read.
		if ( optionsInfo != null )
		{

		String bgcolor, fgcolor;
		String palLabel, palDir;
		String tabLabel, tabDir;
		String autostretchy, autoitalics, upperGreekNormal, autofunctions, dddoublestruck;

		String value, value1, value2;
		String currentView, spacebar, width, height, xpos, ypos;
		String rulerEnabled, rulerUnit, displayNonMML, nonMMLDisplayTypes, displayFMWarning;
		String autolinebreak, linebreakwidth, dsilinebreakop;
		String zoomIndex, palToolbarEnabled, tabToolbarEnabled, miniToolbarEnabled, statuslineEnabled;
		String helpURL, helpExe;
		String lastSend, sendInterval, userTime;

		int total, i;


		// read from options file
		optionsInfo.readOptions();

		// read background color
		bgcolor = optionsInfo.getOption("bgcolor");
		if (bgcolor != null)
			bgcolorString = bgcolor;

		// read foreground color
		fgcolor = optionsInfo.getOption("fgcolor");
		if (fgcolor != null)
			fgcolorString = fgcolor;

		// read palette toolbar information
		palLabel = optionsInfo.getOption("palToolbarLabel");
		// newPrefLoaded records that the label came from the file and not from the default.
		if (palLabel != null) {
			palToolbarLabel = palLabel;
			newPrefLoaded = true;
		}

		// map the old standard palette label to the current one
		if (palToolbarLabel.equals("#standard"))
			palToolbarLabel = "#mathflow_standard";

		palDir = optionsInfo.getOption("palToolbarDir");
		if (palDir != null)
			palToolbarDirectory = palDir;


		// read tab toolbar information
		tabLabel = optionsInfo.getOption("tabToolbarLabel");
		if (tabLabel != null)
			tabToolbarLabel = tabLabel;

		tabDir = optionsInfo.getOption("tabToolbarDir");
		if (tabDir != null)
			tabToolbarDirectory = tabDir;


		// initializing
		total = 0;

		// read custom palettes toolbars information
		value = optionsInfo.getOption("numPalLabels");
		// numPalLabels gives how many numbered pairs follow; for example 2 means
		// palLabel0/palConfig0 and palLabel1/palConfig1. A pair missing either half is skipped.
		if (value != null)
			total = Integer.parseInt(value);

		if (total > 0)
		{
			for (i = 0; i < total; i++)
			{
				value1 = optionsInfo.getOption("palLabel" + i);
				value2 = optionsInfo.getOption("palConfig" + i);
				if (value1 != null && value2 != null)
				customPalToolbars.put(value1, value2);
			}
		}


		// reading custom tabbed toolbars information
		value = optionsInfo.getOption("numTabLabels");
		if (value != null)
			total = Integer.parseInt(value);

		if (total > 0)
		{
			for (i = 0; i < total; i++)
			{
				value1 = optionsInfo.getOption("tabLabel" + i);
				value2 = optionsInfo.getOption("tabConfig" + i);
				if (value1 != null && value2 != null)
				customTabToolbars.put(value1, value2);
			}
		}


		// current view
		currentView = optionsInfo.getOption("currentView");
		if (currentView != null)
			this.currentView = Integer.parseInt(currentView);

		// spacebar
		spacebar = optionsInfo.getOption("spacebar");
		if (spacebar != null)
			spacebarBehavior = Integer.parseInt(spacebar);

		// ruler
		rulerEnabled = optionsInfo.getOption("rulerEnabled");
		if (rulerEnabled != null)
			this.rulerEnabled = rulerEnabled.equals("true");

		rulerUnit = optionsInfo.getOption("rulerUnit");
		if (rulerUnit != null)
			this.rulerUnit = rulerUnit;

		// autostretchy
		autostretchy = optionsInfo.getOption("autostretchy");
		if (autostretchy != null)
			autoStretchy = autostretchy.equals("true");

		// autoitalics
		autoitalics = optionsInfo.getOption("autoitalics");
		if (autoitalics != null)
			autoItalics = autoitalics.equals("true");

		// upperGreekNormal
		upperGreekNormal = optionsInfo.getOption("upperGreekNormal");
		if (upperGreekNormal != null)
			greekNormal = upperGreekNormal.equals("true");

		// autofunctions
		autofunctions = optionsInfo.getOption("autofunctions");
		if (autofunctions != null)
			autoFunctions = autofunctions.equals("true");

		// Differential d special case
		dddoublestruck = optionsInfo.getOption("ddDoubleStruck");
		if (dddoublestruck != null)
			ddDoubleStruck = dddoublestruck.equals("true");


		// read display non-MathML tags flag
		displayNonMML = optionsInfo.getOption("displayNonMMLTags");
		if ( displayNonMML != null)
			this.displayNonMML = Boolean.valueOf(displayNonMML).booleanValue();

		// read the non-MathML display types
		nonMMLDisplayTypes = optionsInfo.getOption("nonMMLDisplayTypes");
		if ( nonMMLDisplayTypes != null)
			this.nonMMLDisplayTypes = Integer.parseInt(nonMMLDisplayTypes);

		// read display foreign markup warning
		displayFMWarning = optionsInfo.getOption("displayNonMMLWarning");
		if (displayFMWarning != null)
			showForeignMarkupWarning = Boolean.valueOf(displayFMWarning).booleanValue();


		// autolinebreak
		autolinebreak = optionsInfo.getOption("autolinebreak");
		if (autolinebreak != null)
			autoLinebreak = autolinebreak.equals("true");

		// linebreakwidth
		linebreakwidth = optionsInfo.getOption("linebreakwidth");
		if (linebreakwidth != null) {
			// A width that is not a number keeps the current linebreak width, 300 unless changed;
			// other numeric keys are parsed with no such guard.
			try {
				linebreakWidth = Integer.parseInt(linebreakwidth);
			} catch (NumberFormatException e) {}
		}

		// dsilinebreakop
		dsilinebreakop = optionsInfo.getOption("dsilinebreakop");
		if (dsilinebreakop != null)
			dsiLinebreakOp = dsilinebreakop.equals("true");


		// zoomIndex
		zoomIndex = optionsInfo.getOption("zoomIndex");
		if (zoomIndex != null)
			this.zoomIndex = Integer.parseInt(zoomIndex);

		// palToolbarEnabled
		palToolbarEnabled = optionsInfo.getOption("palToolbarEnabled");
		if ( palToolbarEnabled != null)
			this.palToolbarEnabled = Boolean.valueOf(palToolbarEnabled).booleanValue();

		// tabToolbarEnabled
		tabToolbarEnabled = optionsInfo.getOption("tabToolbarEnabled");
		if (tabToolbarEnabled != null)
			this.tabToolbarEnabled = Boolean.valueOf(tabToolbarEnabled).booleanValue();

		// miniToolbarEnabled
		miniToolbarEnabled = optionsInfo.getOption("miniToolbarEnabled");
		if (miniToolbarEnabled != null)
			this.miniToolbarEnabled = Boolean.valueOf(miniToolbarEnabled).booleanValue();

		// statuslineEnabled
		statuslineEnabled = optionsInfo.getOption("statuslineEnabled");
		if (statuslineEnabled  != null)
			this.statuslineEnabled = Boolean.valueOf(statuslineEnabled).booleanValue();


		// helpURL
		helpURL = optionsInfo.getOption("helpURL");
		if (helpURL != null)
			HelpInfo.setHelpURL(helpURL);

		// helpExe
		helpExe = optionsInfo.getOption("helpExe");
		if (helpExe != null)
			HelpInfo.setHelpExecutable(helpExe);


		width = optionsInfo.getOption("width");
		if (width != null)
		{
		// Stored sizes below the minimum are raised, for example width 200 becomes 350 and height
		// 100 becomes 250.
		total = Integer.parseInt(width);
		initialSize.width = (total < 350) 		// minimum value: 350
			? 350 : total;
		}
		height = optionsInfo.getOption("height");
		if (height != null)
		{
		total = Integer.parseInt(height);
		initialSize.height = (total < 250)
			? 250  : total;  		// minimum value: 250
		}

		xpos = optionsInfo.getOption("xpos");
		if (xpos != null)
		initialPosition.x = Integer.parseInt(xpos);

		ypos = optionsInfo.getOption("ypos");
		if (ypos != null)
		initialPosition.y = Integer.parseInt(ypos);


		// keep the window on the screen
		Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		if (initialPosition.x >= scrSize.width || initialPosition.x < 0)
			initialPosition.x = (scrSize.width - initialSize.width)/2;

		if (initialPosition.y >= scrSize.height || initialPosition.y < 0)
			initialPosition.y = (scrSize.height - initialSize.height)/2;

		// If the window is larger than the screen, the centred value is negative, and the default
		// position is used instead.
		if (initialPosition.x < 0 || initialPosition.y < 0)
			initialPosition = new Point(PreferenceConstants.DEFAULT_POSITION);


		// lastSend
		lastSend = optionsInfo.getOption("lastSend");
		if (lastSend != null)
			this.lastSend = lastSend;

		sendInterval = optionsInfo.getOption("sendInterval");
		if (sendInterval != null)
			this.sendInterval = sendInterval;

		userTime = optionsInfo.getOption("userTime");
		if (userTime != null) {
			// userTime is kept in whole seconds; when it is missing, the current time in
			// milliseconds is divided by 1000 to match.
			long userSeconds = Long.parseLong(userTime);
			this.userTime = new Long(userSeconds);
		} else
			this.userTime = new Long(Calendar.getInstance().getTimeInMillis()/1000 );

		}


		// read in the styles file
		StylesManager.readStyles();

		// read in the recognized functions file
		FunctionsRecognizedDialog.readFunctionsFromFile();

		// read in the allowed foreign attributes
		ForeignAttributes.readAllowedAttributes();
	}


	/**
	 * Write MathFlow export options to the preference file.
	 */
	protected void writeExportOptions()
	{

		int total = 0;

		if (optionsInfo != null)
		{
			// The options are cleared first, so numbered labels from an earlier, longer list do
			// not remain in the file.
			optionsInfo.clearOptions();

		// write background color
		    optionsInfo.setOption("bgcolor", bgcolorString);

		// write foreground color
		    optionsInfo.setOption("fgcolor", fgcolorString);

		// save the recently used palettes toolbar to the preference file
		optionsInfo.setOption("palToolbarLabel", editorPanel.getDesignViewPalToolbarLabel());
		optionsInfo.setOption("palToolbarDir", palToolbarDirectory);


		// save the recently used tab toolbar to the preference file
		optionsInfo.setOption("tabToolbarLabel", editorPanel.getTabToolbarLabel());
		optionsInfo.setOption("tabToolbarDir", tabToolbarDirectory);


		// save custom palette toolbars to the preference file
		Vector tempLabels = editorPanel.getPalToolbarLabels();
		// When no labels are registered, numPalLabels is not written, and the next read keeps no
		// custom palettes.
		if (tempLabels.size() > 0)
		{
			String key, value;
			int i;
			// Labels are written with indexes 0 to total-1, matching the loop in
			// readExportOptions.
			total = tempLabels.size();
			optionsInfo.setOption("numPalLabels", ("" + total));
			for (i = 0; i < total; i++)
			{
			key = (String)tempLabels.elementAt(i);
			value = editorPanel.getPalToolbarConfigFile(key);
			optionsInfo.setOption(("palLabel" + i), key);  	      // preference tool palette labels
			optionsInfo.setOption(("palConfig" + i), value);
			}
		}


		// save custom tabbed toolbars to the preference file
		tempLabels = editorPanel.getTabToolbarLabels();
		if (tempLabels.size() > 0)
		{
			String key, value;
			int i;
			total = tempLabels.size();
			optionsInfo.setOption("numTabLabels", ("" + total));
			for (i = 0; i < total; i++)
			{
			key = (String)tempLabels.elementAt(i);
			value = editorPanel.getTabToolbarConfigFile(key);
			optionsInfo.setOption(("tabLabel" + i), key); 	      // preference tool tab labels
			optionsInfo.setOption(("tabConfig" + i), value);
			}
		}


		// Current view
		optionsInfo.setOption("currentView", ("" + editorPanel.getCurrentView()));

		// spacebar
		optionsInfo.setOption("spacebar", ("" + spacebarBehavior));

		// ruler
		optionsInfo.setOption("rulerEnabled", ("" + editorPanel.isRulerEnabled()));
		optionsInfo.setOption("rulerUnit", rulerUnit);

		// autostretchy
		optionsInfo.setOption("autostretchy", ("" + autoStretchy));

		// autoitalics
		optionsInfo.setOption("autoitalics", ("" + autoItalics));

		// upperGreekNormal
		optionsInfo.setOption("upperGreekNormal", ("" + greekNormal));

		// autofunctions
		optionsInfo.setOption("autofunctions", ("" + autoFunctions));

		// Differential d special case
		optionsInfo.setOption("ddDoubleStruck", ("" + ddDoubleStruck));

		// whether non-MathML tags are displayed
		optionsInfo.setOption("displayNonMMLTags", ("" + displayNonMML));

		// the non-MathML display types
		optionsInfo.setOption("nonMMLDisplayTypes", ("" + nonMMLDisplayTypes));

		// whether the foreign markup warning is displayed
		optionsInfo.setOption("displayNonMMLWarning", ("" + showForeignMarkupWarning));


		// autolinebreak
		optionsInfo.setOption("autolinebreak", ("" + autoLinebreak));

		// linebreakwidth
		optionsInfo.setOption("linebreakwidth", (linebreakWidth + ""));

		// dsilinebreakop
		optionsInfo.setOption("dsilinebreakop", ("" + dsiLinebreakOp));


		// zoomIndex
		optionsInfo.setOption("zoomIndex", ("" + editorPanel.getZoomIndex()));


		// toolbar and status line visibility
		optionsInfo.setOption("palToolbarEnabled", ("" + editorPanel.isPalettesToolbarEnabled()));
		optionsInfo.setOption("tabToolbarEnabled", ("" + editorPanel.isTabbedToolbarEnabled()));
		optionsInfo.setOption("miniToolbarEnabled", ("" + editorPanel.isMiniToolbarEnabled()));
		optionsInfo.setOption("statuslineEnabled", ("" + editorPanel.isStatuslineEnabled()));


		// helpURL
		if (HelpInfo.getHelpURL() != null) {
			optionsInfo.setOption("helpURL", HelpInfo.getHelpURL());
		}

		// helpExe
		if (HelpInfo.getHelpExecutable() != null)
		optionsInfo.setOption("helpExe", HelpInfo.getHelpExecutable());


		// Size and position
		optionsInfo.setOption("width", ("" + initialSize.width));
		optionsInfo.setOption("height", ("" + initialSize.height));
		optionsInfo.setOption("xpos", ("" + initialPosition.x));
		optionsInfo.setOption("ypos", ("" + initialPosition.y));


		// lastSend
		if (lastSend != null) {
		    optionsInfo.setOption("lastSend", lastSend);
		} else {
		    // On first save, lastSend is set to today's date in yyyy-MM-dd form, and sendInterval
		    // to "30" when none is stored.
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		    optionsInfo.setOption("lastSend", df.format(Calendar.getInstance().getTime()));
		}

		if (sendInterval != null)
		    optionsInfo.setOption("sendInterval", sendInterval);
		else
		    optionsInfo.setOption("sendInterval", "30");

		if (userTime != null)
		    optionsInfo.setOption("userTime", userTime.toString());
		else
		    optionsInfo.setOption("userTime", (new Long(Calendar.getInstance().getTimeInMillis()/1000)).toString());


		// write the preference file
		if (!optionsInfo.writeOptions())
			// cannot write preferences
			showErrorMessage(Messages.getString("Can't save preference file: {0}",
							optionsInfo.getFile()));


		}

		// write the styles file
		if (!StylesManager.writeStyles(this))
		showErrorMessage(Messages.getString("Can't save styles file: {0}",
				      StylesManager.getStylesFilePath()));

		// write the functions file
		if (!FunctionsRecognizedDialog.writeFunctions(this))
		showErrorMessage(Messages.getString("Can't save functions file: {0}",
				      FunctionsRecognizedDialog.getFunctionsFilePath()));


	}


	/**
	 * Method called by host API to generate equation image.
	 *
	 * @return an image of current equation
	 */
	public Image getEquationImage(int xoffset, int yoffset,
			String basefontFamily, String tagfontFamily,
			String textfontFamily, String symbolFontFamily,
			int fontSize, int fontStyle,
			int foreColor, int backColor)
	{
		// Unlicensed dialogs return null for images and an empty string for MathML, and never
		// touch the panel.
		if ( callbackInfo == NO_LICENSE ) {
		return null;
		}

	    return editorPanel.getEquationImage
	    		(
	    		xoffset, yoffset,
	    		basefontFamily, tagfontFamily, textfontFamily, symbolFontFamily,
	    		fontSize, fontStyle,
	    		foreColor, backColor
	    		);
	}


	/**
	 * Extract the MathML string from the current document, format it
	 * and return it.
	 */
	public String getFormattedMathML(int indent, int linelength,
				 int declaration, String encoding, int entity)
	{

		if ( callbackInfo == NO_LICENSE ) {
		return "";
		}

		// declaration is turned into a flag: only the value 1 asks for the XML declaration.
		return EquationUtilities.getFormattedMathML(editorPanel.getMathMLDocument(),
						     indent, linelength, declaration == 1,
						     encoding, entity, false);

	}


	/**
	 * Set the editing window to display MathML from a foreign source.
	 * MathFlow will parse the MathML and reformat the equation. This is
	 * to be called during application initialization if desired.
	 */
	public void setMathML(String s)
	{
	if ( callbackInfo == NO_LICENSE ) {
		return;
		}

	boolean result = false;

	// On Windows the design view is started with false and elsewhere with true; views other than 0
	// and 1 leave result false and show the error.
	if (editorPanel.getCurrentView() == 0) {
	    if (SystemInfo.OS_NAME.startsWith("windows")) {
	      result = editorPanel.initDesignViewMathML(s, false);
	    } else {
	      result = editorPanel.initDesignViewMathML(s, true);
	    }

		// Undo is cleared after loading, so the first undo cannot go back to the empty equation.
		clearUndoStack();
	} else if (editorPanel.getCurrentView() == 1)
		result = editorPanel.initSourceViewMathML(s);

		if (result == false)
		showErrorMessage(Messages.getString("The source is invalid MathML."));
	}


	///////////////////////////////////////////////////////////////////////////
	// Host specific API for MathFlow
	///////////////////////////////////////////////////////////////////////////
	/**
	 * Return evaluation indicating useful control loop for host application.
	 * <br>CANCELED:  dialog cancelled, no valid MathML generated (should be
	 * ignored)
	 * <br>COMPLETED: dialog accepted, valid MathML can be extracted
	 * <br>NO_LICENSE: license not valid
	 */
	public int getCallbackInfo()
	{
		return callbackInfo;
	}

	/**
	 * Return the width of the current MathML equation at the given resolution.
	 *
	 * @param dpi screen resolution
	 */
	public int getPreferredWidthAt(int dpi)
	{
		// The host's dpi is changed to the internal resolution before measuring; height and ascent
		// below do the same.
		return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(dpi));
	}


	/**
	 * Return the height of the current MathML equation at the given resolution.
	 *
	 * @param dpi screen resolution
	 */
	public int getPreferredHeightAt(int dpi)
	{
		return editorPanel.getPreferredHeight(BoxUtilities.screenToInternalDPI(dpi));
	}


	/**
	 * Return the ascent of the current MathML equation at the given resolution.
	 *
	 * @param dpi screen resolution
	 */
	public int getPreferredAscentAt(int dpi)
	{
		return editorPanel.getPreferredAscent(BoxUtilities.screenToInternalDPI(dpi));
	}


	/**
	 * Return the current background color string of equation editor.
	 */
	public String getBackgroundColor( )
	{
		return bgcolorString;
	}

	/**
	 * Return the current foreground color string of equation editor.
	 */
	public String getForegroundColor( )
	{
		return fgcolorString;
	}

	/**
	 * Return the current size (width/height in pixels) of the equation
	 * editor window.
	 */
	public Dimension getInitialSize( )
	{
		// This returns the stored object itself, so a caller that changes it also changes what is
		// saved on close.
		return initialSize;
	}

	/**
	 * Set the current size (width/height in pixels) of the equation editor window,
	 * at configuration time or if user changes sizes during run-time.
	 */
	public void setInitialSize( Dimension dim )
	{
		initialSize = dim;
	}

	/**
	 * Return the current position  (top-left in pixels) of the equation editor
	 * window.
	 */
	public Point getInitialPosition( )
	{
		return initialPosition ;
	}

	/**
	 * Set the current position  (top-left in pixels) of the equation editor
	 * window, at configuration time or if user changes location during run-time.
	 */
	public void setInitialPosition( Point pt )
	{
		initialPosition = pt;
	}


	/**
	 * Set the default status text at the bottom left-hand corner of the window.
	 */
	public void setDefaultStatus(String status)
	{
		handler.setDefaultStatus(status);
	}


	/**
	 * Set the new style parameters.
	 */
	public void setDefaultEquationStyle(String family, int fontSize, String boldString, String italicString)
	{
	editorPanel.setDefaultEquationStyle(family, fontSize, boldString, italicString);
	}

	public void setDefaultEquationFont(Font f)
	{
		FontBroker.setDefaultFont(f);
	// The panel's point size follows the font given here, so both stay in step.
	editorPanel.setPointSize(f.getSize());
	}

	public int getScreenFontSize()
	{
		return editorPanel.getScreenFontSize();
	}


	/**
	 * Clear the undo information.
	 */
	protected void clearUndoStack()
	{
	    // The null check lets this run during setup, before initUI has created the panel.
	    if (editorPanel != null) {
		editorPanel.eqClearUndoInfo();
		editorPanel.disableUndoMenu();
	    }
	}


	/*
	 * Print an error message.
	 */
	protected void showErrorMessage(String message)
	{
		JOptionPane.showMessageDialog(this,
				message,
				Messages.getString("Error"),
				JOptionPane.ERROR_MESSAGE);
	}



	// display the AboutBox
	protected void showAboutBox()
	{
		if(aboutBox == null) {
		// The about box is created once and reused; it is centred over the dialog every time it is
		// shown.
		aboutBox = new StructureEditorAboutBox(this);
	   }
		Rectangle r1 = getBounds();
		Rectangle r2 = aboutBox.getBounds();
		aboutBox.setLocation(r1.x + (r1.width - r2.width) / 2,
					  r1.y + (r1.height - r2.height) / 2);
		aboutBox.setVisible(true);
	}


	protected void processWindowActivatedEvent()
	{

		// A panel marked tainted is fully repainted once, and then the mark is cleared.
		if (editorPanel.isTainted()) {
			editorPanel.repaintAll();
			editorPanel.renewFocus();
			editorPanel.setTainted(false);
		} else {
			editorPanel.renewFocus();
		}

		// on Windows the foreign markup warning is also shown on activation
		if (!shouldCallNotify && SystemInfo.OS_NAME.startsWith("windows") && !suppressFMWarning && editorPanel.getCurrentView() == 0) {
		suppressFMWarning = true;
		editorPanel.displayForeignMarkupWarning();
	}
	}


	protected void processWindowOpenedEvent()
	{

		// notify the panel once that it is shown
		if (shouldCallNotify) {
		editorPanel.notifyComponentShown();
		editorPanel.updateAll();
		shouldCallNotify = false;
		}

		// insert a text style to the current edit selection
		String defaultStyle = configInfo.getDefaultStyle();
		// The configured default style is only put in when it is a mathvariant label; font labels
		// are ignored here.
		if (defaultStyle != null && StylesManager.isMathVariantLabel(defaultStyle)) {
			editorPanel.insertDefaultStyle(defaultStyle);
		}

		// clear the undo information
		clearUndoStack();
		// disable paste when the clipboard is empty
		Clipboard clipboard = editorPanel.getSystemClipboard();
		// Paste is disabled when no clipboard is available or it has no contents.
		if (clipboard == null || clipboard.getContents(null)==null) {
			editorPanel.disablePasteMenu();
		}

		// display the foreign markup warning once
		if (!suppressFMWarning && editorPanel.getCurrentView() == 0 ) {
		// suppressFMWarning is set before the warning is displayed, so this handler and the
		// activation handler show it at most once per showing.
		suppressFMWarning = true;
		editorPanel.displayForeignMarkupWarning();
	}
	}


	// VersionCheck stuff
	protected void versionCheck( )
	{
	VersionCheck.setDS_Product("MATHFLOWSDK");
	VersionCheck.setDS_ProdVer(VersionInfo.getVersion());
	// Only the first three letters of the OS name are sent in upper case; this needs an OS name of
	// at least three characters.
	VersionCheck.setDS_OS(SystemInfo.OS_NAME.toUpperCase().substring(0,3));
	VersionCheck.setDS_OSVer(SystemInfo.OS_VERSION);
	// userTime must already be set, which readExportOptions does whenever an options file exists.
	VersionCheck.setDS_UserTime(userTime.toString());
	VersionCheck.setLastSend(lastSend);
	VersionCheck.setSendInterval(sendInterval);

	// validate last send date
	String newLastSend = VersionCheck.versionCheck(lastSend, sendInterval);   // call versionCheck

	// update lastSend preference if versionCheck returns with new date
	if (newLastSend != null)
	    lastSend = newLastSend;
	}


	protected void addCustomToolbar(String fileName)
	{
		editorPanel.addPalToolbarLabel("custom", fileName);
	}

	protected boolean isEquationTainted()
	{
		return editorPanel.isTainted();
	}


	protected void setErrorHandler(ErrorHandlerInterface errorHandler)
	{
		editorPanel.setErrorHandler(errorHandler);
	}

	/**
	 * Dispose the non-modal dialogs and toolbar submenus and hide the dialog
	 * when running in product 3.
	 */
	protected void disposeHiddenWindows()
	{
		// Only for product 3 are the non-modal dialogs and submenus disposed and the dialog
		// hidden; other products do nothing.
		if (DSIProductInfo.getProduct() == 3) {
			editorPanel.disposeNonModalDialogs();
			setVisible(false);
			editorPanel.disposeToolbarSubMenus();
		}
	}


	// listeners
	private class EFWAdapter extends WindowAdapter
	{

		public void windowClosing(WindowEvent evt)
		{
			// With ACS features the user is asked whether to save; otherwise the configuration
			// decides whether closing means OK or Cancel.
			if (DSIProductInfo.isACSFeaturesEnabled()) {
				exitWindowWithOptions();
			} else if (configInfo.treatWindowClosingAsOK()) {
				okButtonActionPerformed();
			} else {
				cancelButtonActionPerformed();
			}

			// The error handler is closed even when the user kept the editor open in the save
			// question.
			closeErrorHandler();
		}


		public void windowActivated(WindowEvent evt)
		{
			processWindowActivatedEvent();
		}


		public void windowOpened(WindowEvent evt)
		{
			processWindowOpenedEvent();
		}

	}

	private class EFCAdapter extends ComponentAdapter
	  {

		public void componentResized(ComponentEvent evt)
		{
			// The visibility checks keep resize and move events that arrive before the panel is
			// shown from doing any work.
			if (editorPanel.isVisible())
				editorPanel.repaintAll();
		}

		public void componentMoved(ComponentEvent evt)
		{
			if (editorPanel.isVisible())
				editorPanel.hideToolbarSubMenus();
		}
	}


	private class MyEditorPanel extends StructureEditorPanel {
		MyEditorPanel(Handler handler, StructureConfigurationInfo initData, OptionsInfo options) {
			super(handler,initData,options);
		}


		public void eqQuit()
		{
			// Quitting from the panel behaves like OK, including the empty-equation check and the
			// licence check-in.
			StructureEditorDialog.this.okButtonActionPerformed();
		}


		protected void designToSourceView()
		{
			super.designToSourceView();
			// The menubar is swapped after the panel has changed view, so the source menus only
			// appear once that view is active.
			StructureEditorDialog.this.setJMenuBar(sourceMenubar);
		}


		protected void sourceToDesignView()
		{
			super.sourceToDesignView();
			StructureEditorDialog.this.clearUndoStack();
			// The design menubar comes back only when the source was valid MathML; otherwise the
			// source menubar stays.
			if ( isValidMathML )
				StructureEditorDialog.this.setJMenuBar(designMenubar);
		}

		/**
		 * Behavior for About in edit dialog: display an
		 * StructureEditorAboutBox.
		 */
		protected void showAboutBox()
		{
			StructureEditorDialog.this.showAboutBox();
		}


		/**
		 * Process menu command with specified ID and String argument
		 */
		public void processCommandID( int iCmd, String s )
		{

			// Commands 225 and 227 are handled here only with ACS features; all other commands,
			// and these ones without ACS, go to the superclass.
			if (DSIProductInfo.isACSFeaturesEnabled()) {
				switch (iCmd) {
					case  225: {
						applyStyleToTokenElements(s);
						if (eq != null) {
							// The taint flag forces the repaint below even when the style change
							// left the undo list empty.
							setTainted(true);	      // in case undo list now empty
							forceRepaintEquation();
							updateAll();
							repaint();
						}
						return;
					}

					case  227: {
						updateStyleToTokenElements(s);
						if (eq != null) {
							setTainted(true);	      // in case undo list now empty
							forceRepaintEquation();
							updateAll();
							repaint();
						}
						return;
					}
					default:
						// nothing
				}
			}

			super.processCommandID(iCmd, s);
		}


		private boolean applyStyleToTokenElements( String styleAttrVal )
		{

			// Nothing changes without a selection or for the INHERITED value, and in those cases
			// no undo step is stored.
			if ( eq.haveSelection && styleAttrVal.equals(INHERITED) == false) {
				eq.storeUndoInfo();

				Enumeration elements = sAttribs.getText();
				while ( elements.hasMoreElements()) {

					Box box = (Box) elements.nextElement();
					BoxUtilities.resetUdata(box);

					// Attribute keys 3, 64 and 83 are used as a group: a mathvariant label keeps
					// only 83 and a font label keeps only 64.
					if ( StylesManager.isMathVariantLabel(styleAttrVal) ) {

						// only set the mathVariant attribute
						box.removeAttributeByKey((short) 3);
						box.removeAttributeByKey((short) 64);
						checkUpdate(box, (short) 83, StylesManager.convertLabelToAttr(styleAttrVal));

					} else if ( StylesManager.isFontLabel(styleAttrVal) ) {

						// only set the mathFont attribute
						box.removeAttributeByKey((short) 83);
						box.removeAttributeByKey((short) 3);
						checkUpdate(box, (short) 64, styleAttrVal);

					} else {

						// don't know what to do with this style label
						return false;
					}

				}

				// apply to MO attributes as well
				elements = sAttribs.getOp();
				while (elements.hasMoreElements()) {
					Box box = (Box) elements.nextElement();

					// Operators are left unchanged by mathvariant labels; only font labels reach
					// them.
					if ( StylesManager.isMathVariantLabel(styleAttrVal) ) {

						// the mathVariant attribute is not applied to operators

					} else if ( StylesManager.isFontLabel(styleAttrVal) ) {

						// set the mathFont attribute
						box.removeAttributeByKey((short) 83);
						box.removeAttributeByKey((short) 3);
						checkUpdate(box, (short) 64, styleAttrVal);

					} else {

						// don't know what to do with this style label
						return false;
					}
				}

				// Applying a style moves focus back to the equation; the update variant below does
				// not.
				eq.requestFocus();
				return true;

			}

			// No selection
			return false;

		}


		private boolean updateStyleToTokenElements( String styleAttrVal )
		{

			if ( eq.haveSelection && styleAttrVal.equals(INHERITED) == false ) {

				eq.storeUndoInfo();
				Enumeration elements = sAttribs.getText();

				while ( elements.hasMoreElements() ) {
					Box box = (Box) elements.nextElement();
					BoxUtilities.resetUdata(box);

					if ( StylesManager.isMathVariantLabel(styleAttrVal) ) {

						// find the current mathVariant attribute value and
						// toggle between NORMAL and the new value
						String s = box.getAttributeAsString((short) 83);
						String newStyle = styleAttrVal;

						// Italic works as a toggle: for example "bold-italic" becomes "bold" and
						// "bold" becomes "bold italic"; an empty or italic value becomes "normal".
						if ( styleAttrVal.equals("italic") ) {

							if ( s.equals("italic") || s.equals("") ) {
								newStyle = "normal";
							} else if ( s.equals("bold-italic") ) {
								newStyle = "bold";
							} else if ( s.equals("sans-serif-italic") ) {
								newStyle = "sans serif";
							} else if ( s.equals("sans-serif-bold-italic") ) {
								newStyle = "sans serif bold";
							} else if ( s.equals("bold") ) {
								newStyle = "bold italic";
							} else if ( s.equals("sans-serif") ) {
								newStyle = "sans serif italic";
							} else if ( s.equals("bold-sans-serif") ) {
								newStyle = "sans serif bold italic";
							}

						} else if ( styleAttrVal.equals("bold") ) {
							if ( s.equals("bold") ) {
								newStyle = "normal";
							} else if ( s.equals("bold-italic") ) {
								newStyle = "italic";
							} else if ( s.equals("bold-sans-serif") ) {
								newStyle = "sans serif";
							} else if ( s.equals("sans-serif-bold-italic") ) {
								newStyle = "sans serif italic";
							} else if ( s.equals("italic") || s.equals("") ) {
								newStyle = "bold italic";
							} else if ( s.equals("sans-serif") ) {
								newStyle = "sans serif bold";
							} else if ( s.equals("sans-serif-italic") ) {
								newStyle = "sans serif bold italic";
							}
						}

						// only set the mathVariant attribute
						box.removeAttributeByKey((short) 3);
						box.removeAttributeByKey((short) 64);
						checkUpdate(box, (short) 83, StylesManager.convertLabelToAttr(newStyle));

					} else if ( StylesManager.isFontLabel(styleAttrVal) ) {

						// only set the mathFont attribute
						box.removeAttributeByKey((short) 83);
						box.removeAttributeByKey((short) 3);
						checkUpdate(box, (short) 64, styleAttrVal);

					} else {

						// don't know what to do with this style label
						return false;
					}
				}

				// apply to MO attributes as well
				elements = sAttribs.getOp();
				while (elements.hasMoreElements()) {
					Box box = (Box) elements.nextElement();

					if ( StylesManager.isMathVariantLabel(styleAttrVal) ) {

						// the mathVariant attribute is not applied to operators

					} else if ( StylesManager.isFontLabel(styleAttrVal) ) {

						// set the mathFont attribute
						box.removeAttributeByKey((short) 83);
						box.removeAttributeByKey((short) 3);
						checkUpdate(box, (short) 64, styleAttrVal);

					} else {

						// don't know what to do with this style label
						return false;
					}

				}

				// after updating with style change, don't move focus or selection
				return true;

			}

			// No selection
			return false;

		}


		/**
		 * Process key events in combination with Control key.
		 *
		 * @param keyChar numeric code of key struck
		 * @param shift true is Shift key pressed also
		 * @return true if key event handled
		 */
		protected boolean processControlShortcut(int keyChar, boolean shift) {

			// Without ACS features every Control shortcut goes to the superclass unchanged.
			if (! DSIProductInfo.isACSFeaturesEnabled()) {
				return super.processControlShortcut(keyChar, shift);
			}

			switch(keyChar)
			{
				case KeyEvent.VK_W:
					StructureEditorDialog.this.exitWindowWithOptions();
					return true;

				case KeyEvent.VK_MINUS:
					// Control+minus replaces the next character, and Control+Shift+minus only
					// inserts.
					if (shift)
						insertEndashSymbol(false);
					else
						insertEndashSymbol(true);
					return true;

				case KeyEvent.VK_M:
					// Control+M sends command 226, and with Shift it sends 224, without any string
					// argument.
					if (shift)
						processCommandID(224);
					else
						processCommandID(226);
					return true;

				// template shortcuts
				case KeyEvent.VK_SLASH:
					if (shift)
						insertBoxFromToolbar(Template.makeMFrac(eq.getECursor().getParent(), eq), true);
					else {
						// The dialog field is toggled as well as the panel, so the new italics
						// choice is saved to the preferences on close.
						StructureEditorDialog.this.autoItalics = !StructureEditorDialog.this.autoItalics;
						setAutoItalics(StructureEditorDialog.this.autoItalics);
						// The prompt shows for 5000, the same value used by the other prompts in
						// this class.
						if (StructureEditorDialog.this.autoItalics)
							setPromptString(Messages.getString("make single-character variables {0} by default",
								"italic"), 5000);
						else
							setPromptString(Messages.getString("make single-character variables {0} by default",
								"roman"), 5000);
					}
					return true;

				case KeyEvent.VK_B:
					if (shift)
						insertBoxFromToolbar(Template.makeMSub(eq.getECursor().getParent(), eq), true);
					else
						processCommandID(227, "bold");
					return true;

				case KeyEvent.VK_I:
					if (shift)
						insertBoxFromToolbar(Template.makeDefiniteIntegral(eq.getECursor().getParent(), eq), true);
					else
						processCommandID(227, "italic");
					return true;

				default:
					return super.processControlShortcut(keyChar, shift);
			}


		}


		private void insertEndashSymbol(boolean replace) {

			// The shortcut is refused while anything is selected, and in that case no undo step is
			// stored.
			if (eq.haveSelection) {
				Toolkit.getDefaultToolkit().beep();
				setPromptString(Messages.getString("There is something selected, this shortcut is prohibited."), 5000);
				return;
			}

			eq.storeUndoInfo();

			Box nextBox = null;

			// split the current mo/mn in 2, if necessary
			eq.splitBox();

			// the box after the cursor may be replaced
			Box currentBox = eq.getECursor().getBox();
			Box parent = currentBox.getParent();
			// At the start of a box the new operator goes in front of it; otherwise it goes right
			// after it, which is the index worked out below.
			if (eq.getECursor().isAtBegin())
				nextBox = currentBox;
			else
				nextBox = parent.getChild(currentBox.getBoxID() + 1);

			int index = eq.getECursor().isAtBegin() ? currentBox.getBoxID() : currentBox.getBoxID()+1;

			MO intCap = new MO(parent);
			intCap.addData("&#x2212;");

			// Only a box of type 2 loses its first character, and the box is removed once it has
			// no data left; the index computed above stays correct because the removed box is at
			// that index or after it.
			if (replace && nextBox != null && nextBox.type == 2) {	// when replacing, remove the next character
					nextBox.removeData(0);
					if (nextBox.getDataLength() <= 0) {
						parent.removeChildAt(nextBox.getBoxID());
					}
			}

			// now insert it in the parent
			parent.insertChildAt(intCap, index);

			// make the new mo the current box
			eq.getECursor().setBox(intCap);

			setTainted(true);
			repaintAll();
			renewFocus();

		}


	} // private class MyEditorPanel extends StructureEditorPanel


	/*
	 *
	 * MathFlow Action listeners
	 *
	 *
	 */

	private class CloseWindowAction extends AbstractAction {

		public void actionPerformed(ActionEvent evt) {
			exitWindowWithOptions();
		}
	}


}	// public class StructureEditorDialog extends JDialog
