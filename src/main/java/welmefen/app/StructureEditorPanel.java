package welmefen.app;

import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.ManageFontStylesDialog;
import welmefen.editor.ManagePalToolbarDialog;
import welmefen.editor.ManageTabToolbarDialog;
import welmefen.editor.MathFlowToolbar;
import welmefen.editor.PalettesToolbar;
import welmefen.editor.Ruler;
import welmefen.editor.SaveTabToolbarDialog;
import welmefen.editor.StructureEditTopWindow;
import welmefen.editor.StructureEditorJMenu;
import welmefen.editor.StructureFontPropDialog;
import welmefen.editor.StructureGeneralPreferenceDialog;
import welmefen.editor.StructureStatuslinePanel;
import welmefen.editor.TabbedToolbar;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.parser.mathml.ParseException;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.TextNode;
import welmefen.sourceeditor.SourceEditorTextPane;
import welmefen.sourceeditor.SourceEditorUtil;
import welmefen.util.CharFilter;
import welmefen.util.DSIProductInfo;
import welmefen.util.EquationUtilities;
import welmefen.util.HelpInfo;
import welmefen.util.JavaHelpWindowAdapter;
import welmefen.util.OptionDialog;
import welmefen.util.OptionsInfo;

/**
 * (Structure mode) the main panel of the Equation Editor applet, and the panel is a container to hold
 * the <code>EquationEditor</code> panel and the <code>MathFlowToolbar</code> (a toolbar with multiple levels),
 * <code>EquationSourceEditor</code> panel (if viewing the source is allowed).
 *
 */
public class StructureEditorPanel extends StyleEditorPanel {
	/** The statuslinePanel. */
	protected StructureStatuslinePanel statuslinePanel;
	/** The scroll pane holds the textPane. */
	protected JScrollPane sourcePane;
	/** The text pane of the source editor. */
	protected SourceEditorTextPane textPane;
	/** The <code>JTabbedPane</code> holds both the <code>designViewPanel</code> and
	 *   <code>sourceViewPanel</code>. */
	protected JTabbedPane tabbedPane;
	/** The <code>ruler</code>. */
	Ruler ruler;
	/** The <code>rulerPanel</code> holding the ruler. */
	private JPanel rulerPanel;

	/** The current user toolbar on the top level. */
	protected TabbedToolbar tabToolbar;

	/** The Font Properties dialog. */
	private StructureFontPropDialog fontPropDialog;
	/** The General Preference dialog. */
	private StructureGeneralPreferenceDialog generalPrefDialog;
	/** The Manage Font Styles dialog. */
	private ManageFontStylesDialog manageFontStylesDialog;
	/** The Manage Palettes Toolbar dialog. */
	private ManagePalToolbarDialog managePalToolbarDialog;
	/** The Manage User-defined Toolbar dialog. */
	private ManageTabToolbarDialog manageTabToolbarDialog;
	/** The Save User-defined Toolbar dialog. */
	private SaveTabToolbarDialog saveTabToolbarDialog;

	/** The default Palettes Toolbar label. */
	private String defaultPalToolbarLabel = "#standard";

	/** The Palettes Toolbar label currently in used. */
	private String palToolbarLabel = defaultPalToolbarLabel;

	/** The default tabbed toolbar label. */
	private String defaultTabToolbarLabel = "#standard";

	/** The tabbed toolbar label currently in use. */
	private String tabToolbarLabel = defaultTabToolbarLabel;

	/** (for <code>managePalToolbarDialog</code>, <code>manageTabToolbarDialog</code>,
	 *   <code>saveTabToolbarDialog</code>) the vector of the paletes toolbar labels */
	private Vector<String> palToolbarLabels = new Vector<String>();

	/** The vector of the tabbed toolbar labels. */
	private Vector<String> tabToolbarLabels = new Vector<String>();

	/**
	 * Table (HashMap) to store the configure info of the toolbar.
	 * The keys are toolbar labels in <code>palToolbarLabels</code> and values are file path names.
	 */
	private Hashtable<String, String> palToolbarLabelTable = new Hashtable<String, String>();

	/**
	 * Table of the tabbed toolbar configuration files.
	 * The keys are toolbar labels in <code>tabToolbarLabels</code> and values are file path names.
	 */
	private Hashtable<String, String> tabToolbarLabelTable = new Hashtable<String, String>();
	/** The toolbar label used when the Source View is active. */
	private String sourceViewPalToolbar = "#sourceview_basic";
	/** Remember the label of Palettes Toolbar used in the designView. */
	private String designViewPalToolbar;

	/** The utility that builds and drives the source editor. */
	protected SourceEditorUtil editorUtil;
	/** SimpleAttributeSet for the default font in TextPane */
	private SimpleAttributeSet defaultAttrSet;
	/** Whether the ruler for the editorPanel is enabled? */
	private boolean rulerEnabled = true;
	/**  The unit (Inches, Centimeters, Points, or Picas) used in ruler and statusline. */
	private String rulerUnit;
	/** Whether non-MathML is displayable in panel? */
	private boolean displayNonMML;
	/** The types of non-MathML displayable in panel. */
	private int nonMMLDisplayTypes;
	/** Whether the palettes toolbar is enabled (created)? */
	private boolean palToolbarEnabled = true;
	/** Whether the tabbed toolbar is enabled (created)? */
	private boolean tabToolbarEnabled = true;
	/** Whether the mini-toolbar is enabled (created)? */
	private boolean miniToolbarEnabled = true;
	/** Whether the status line is enabled (created)? */
	private boolean statuslineEnabled = true;

	/**  Java help id for the Main window of Design View. */
	private static final String MAIN_DESIGN_HELP_ID = "O606";
	/**  Java help id for the Main window of Source View. */
	private static final String MAIN_SOURCE_HELP_ID = "O7711";

	/** The <code>ChangeListener</code> for the tabbed panes to switch between design and source views. */
	private ChangeListener changeListener;

	/** 
	 * Lists of attributes which should be removed if it is present in structure mode.
	 * This relieves the responsibility of Structure Editor. All other attribute will stay
	 * unchanged to avoid auto-correctness of MathML.
	 * 
	 */
	private String []removableAttrList = {DSIProductInfo.getImageFileAttr(), DSIProductInfo.getVAlignAttr(), "height", "width"};

	// throw a warning to the user when foreign markup is found
	private boolean showForeignMarkupWarning = true;
		
	/**
	 * Switches between the design and source views whenever the selected tab of tabbedPane
	 * changes.
	 */
	private class MyChangeListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Tab index 0 is the design view and index 1 is the source view, matching the order of
			// the addTab calls in initDualViewUI.
			if(tabbedPane.getSelectedIndex() == 0) {
				sourceToDesignView();
			} else {
				designToSourceView();
			}
		}
	}

	/**
	 * Source editor utility that sends status text to this panel's status line and supplies a help
	 * menu that opens the source-view help page.
	 */
	private class MySourceEditorUtil extends SourceEditorUtil {
		public MySourceEditorUtil(Window window) {
			super(window);
		}
		
		/** Displays status line information in the source window. 
		 * 
		 * @param status - Status information
		 */
		protected void showStatusline(String status) {
			if(StructureEditorPanel.this.statuslinePanel != null) {
				// The cue text is shown with a timeout of 5000, and nothing is shown when the
				// status line has not been created yet.
				StructureEditorPanel.this.statuslinePanel.setPersistantCueText(status, 5000);
			}
		}

		protected JMenu createHelpMenu() {
			JMenu helpMenu = new JMenu(Messages.getString("Help"));

			helpMenu.setMnemonic(KeyEvent.VK_H);
			JMenuItem javahelpItem = new JMenuItem(getActionByName("Help"));
			javahelpItem.setText(Messages.getString("Source Editor Help"));
			javahelpItem.setMnemonic(KeyEvent.VK_S);
			helpMenu.add(javahelpItem);

			javahelpItem.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						HelpInfo.launchHelp(StructureEditorPanel.this.window, MAIN_SOURCE_HELP_ID, "");
					}
				}
			);
			return helpMenu;
		}
	}

	/**
	 * Constructor with only the handler.
	 * Usually used when there is no configuration file to set up a lot of parameters.
	 *
	 * @param handler the handler that handles all kinds of events happen in this panel.
	 */
	public StructureEditorPanel(Handler handler) {
		super(handler);
	}

	/**
	 * Constructor with parameter for the configuration information.
	 * Usually used when there is a configuration file to set up a lot of parameters.
	 *
	 * @param handler the handler that handles all kinds of events happen in this panel.
	 * @param configInfo the <code>ConfigurationInfo</code> that contains various kinds of parameters
	 *        parsed from the configuration file.
	 */
	public StructureEditorPanel(Handler handler, StructureConfigurationInfo configInfo) {
		super(handler, configInfo);
	}

	/**
	 * Constructor with parameters for the configuration information and the OptionsInfo.
	 *
	 * @param handler the handler that handles all kinds of events happen in this panel.
	 * @param configInfo the <code>ConfigurationInfo</code> that contains various kinds of parameters
	 *        parsed from the configuration file.
	 * @param optionsInfo the options information.
	 */
	public StructureEditorPanel(Handler handler, StructureConfigurationInfo configInfo, OptionsInfo optionsInfo) {
		super(handler, configInfo, optionsInfo);
	}


	/**
	 * inits various components (create palette toolbar, tabbedtoolbar, userdefinedtoolbar,
	 *  and equationPanel etc from the mode, rows, columns, view and palette toolbar
	 */
	protected void initUI() {
		this.setLayout(new BorderLayout());

		initDualViewUI();
	}

	/**
	 * initialize the UI for both "source" and "design" views
	 */
	private void initDualViewUI() {
		createMathFlowToolbar();
		this.add(mfToolbar, BorderLayout.NORTH);

		// Create TextPane
		editorUtil = new MySourceEditorUtil(window);
		textPane = editorUtil.createTextPane();

		textPane.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					// Show the popup menu on right click.
					if(evt.isPopupTrigger() || (evt.getModifiers() == MouseEvent.BUTTON3_MASK)) {
						if(sourcePopupMenu != null) {
							sourcePopupMenu.show(textPane, evt.getX(), evt.getY());
						}
					} else if(evt.getClickCount() <= 1 && !(evt.getClickCount() == 1 && evt.isShiftDown())) {
						textPane.getHighlighter().removeAllHighlights();
					}
				}
			}
		);

		editorUtil.addCrtlKeys();
		// The indent width is the length of a three-space string, which is 3.
		editorUtil.setIndent("   ".length());

		// Create the Popup Menu:
		sourcePopupMenu = editorUtil.createJPopupMenu();
		// Adding the popup menu to textPane gives it that component as parent, so the menu can be
		// shown at the click coordinates inside textPane.
		textPane.add(sourcePopupMenu);

		// Create the scroll pane
		sourcePane = new JScrollPane(textPane);

		// set focus to the textPane when the scrollPane is focused
		sourcePane.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				textPane.requestFocusInWindow();
			}
			public void focusLost(FocusEvent e) {}
		});

		designViewPanel = createDesignViewPanel();
		// When the design panel gains focus, renewFocus moves focus to eq or textPane according to
		// currentView.
		designViewPanel.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				renewFocus();
			}
			public void focusLost(FocusEvent e) {}
		});

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab(Messages.getString("Design view"), designViewPanel);
		tabbedPane.addTab(Messages.getString("Source view"), sourcePane);

		tabbedPane.setForegroundAt(0, Color.blue);
		tabbedPane.setForegroundAt(1, Color.black);
		tabbedPane.setTabPlacement(JTabbedPane.BOTTOM);
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);

		//disable both source and design tabs until the panel is shown
		for(int i = 0; i < tabbedPane.getTabCount(); i++) {
			tabbedPane.setEnabledAt(i, false);
		}

		// The same listener instance is kept in a field so that sourceToDesignView can remove and
		// re-add exactly this listener.
		changeListener = new StructureEditorPanel.MyChangeListener();
		tabbedPane.addChangeListener(changeListener);

		this.add(tabbedPane, BorderLayout.CENTER);

		// statuslinePanel
		statuslinePanel = new StructureStatuslinePanel(this);
		//Set statuslinePanel reference in StyleEditorPanel.
		super.statuslinePanel = statuslinePanel;
		this.add(statuslinePanel, BorderLayout.SOUTH);
	}



	/**
	 * Creates the panels for Design view
	 *
	 * @return the design view panel
	 */
	private JPanel createDesignViewPanel() {
		// The layout uses GridBagLayout with the ruler in row 1 and the equation scroll pane in
		// row 2. showRuler puts the ruler back into row 1 with the same constraints, so the two
		// places must stay in agreement.
		JPanel designViewPanel = new JPanel();
		designViewPanel.setLayout(new GridBagLayout());
		gbc = new GridBagConstraints();

		// Ruler
		gbc.gridx = 0;
		gbc.gridy = 1;
		// A horizontal weight of 1 with zero vertical weight lets the ruler stretch across the
		// panel while all extra height goes to the equation row.
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		rulerPanel = new JPanel();
		ruler = new Ruler(this, 0);
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
		// Zero gaps keep the ruler flush with the panel's left edge, so its ticks line up with the
		// equation content.
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		rulerPanel.setLayout(flowLayout);
		rulerPanel.add(ruler);
		designViewPanel.add(rulerPanel, gbc);

		// Equation Editor Panel
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		createDesignViewScrollpane();
		designViewPanel.add(scrollpane.getScrollPane(), gbc);

		// When scrolling is disabled there is no horizontal adjustable to follow, so the ruler
		// keeps offset 0.
		if (!scrollbarDisabled) {
			Adjustable horAdjustable = scrollpane.getHAdjustable();
			if(horAdjustable != null) {
				horAdjustable.addAdjustmentListener(
					new AdjustmentListener() {
						public void adjustmentValueChanged(AdjustmentEvent evt) {
							// The ruler offset follows the horizontal scroll value, which keeps
							// tick positions aligned with the scrolled equation.
							ruler.setHOffset(evt.getValue());
						}
					}
				);
			}
		}

		return designViewPanel;
	}

	/**
	 * Returns whether non-MathML is displayable in this panel
	 */
	public boolean getDisplayNonMML() {
		return displayNonMML;
	}

	/**
	 * Allows non-MathML to be displayed in this panel
	 */
	public void setDisplayNonMML(boolean disp) {
		displayNonMML = disp;

		// The flag is always stored, even when eq is null. It is pushed to eq only when eq exists.
		if(eq != null) {
			eq.setNonMMLDisplayable(disp);
		}
	}

	/**
	 * Returns the types of non-MathML is displayable in this panel, such as C2p, MFG, etc.
	 */
	public int getNonMMLDisplayTypes() {
		return nonMMLDisplayTypes;
	}

	/**
	 * set the types of non-MathML is displayable in this panel, such as C2p, MFG, etc.
	 */
	public void setNonMMLDisplayTypes(int typesMask) {
		nonMMLDisplayTypes = typesMask;

		// The mask is always stored, even when eq is null. It is passed to eq only when eq exists.
		if(eq != null) {
			eq.setNonMMLDisplayTypes(typesMask);
		}
	}

	public boolean getDisplayFMWarning() {
		return showForeignMarkupWarning;
	}

	public void setDisplayFMWarning(boolean display) {
		showForeignMarkupWarning = display;
	}

	/**
	 * Foreign markup means text nodes in the box tree. A null root counts as containing none.
	 */
	public boolean containsForeignMarkup(Box root) {
		if(root != null) {
			return root.hasTextNodes();
		}

		return false;
	}

	/**
	 * Displays a warning dialog because the current input contains foreign markup
	 * when enabling the warning is true
	 * in case the Input contains foreign markup.
	 */
	public void displayForeignMarkupWarning() {
		String message = Messages.getString("This expression contains non-MathML elements");
		// This reads eq.root directly, so it must only be called after eq has been created.
		displayForeignMarkupWarning(eq.root, message);
	}

	/**
	 * The dialog is shown only when the root has text nodes and the warning has not been turned
	 * off.
	 */
	protected void displayForeignMarkupWarning(Box root, String message) {
		if(containsForeignMarkup(root) && showForeignMarkupWarning) {
			OptionDialog msgDialog;
			// The owner window is cast to Dialog whenever it is not a Frame, so window must be one
			// of the two types.
			if(window instanceof Frame) {
				msgDialog = new OptionDialog((Frame)window, Messages.getString("Warning"), message,
						Messages.getString("Don't show this dialog again"), false);
			} else {
				msgDialog = new OptionDialog((Dialog)window, Messages.getString("Warning"), message,
						Messages.getString("Don't show this dialog again"), false);
			}

			// OptionDialog is created with false as its last argument, so whether setVisible
			// blocks depends on OptionDialog. isOptionSelected is read straight after this call.
			msgDialog.setVisible(true);

			if(msgDialog.isOptionSelected()) {
				showForeignMarkupWarning = false;
				
				// set this option in the owner window so that a message will be consistent in the application
				Component ownerWindow = handler.getComponent();
				if (ownerWindow instanceof StructureEditTopWindow) {
					((StructureEditTopWindow)ownerWindow).setDisplayFMWarning(false);
				}

			}
		}
	}

	/**
	 * Cut the "designView" or "sourceView" part depending on the current view mode.
	 */
	public void eqCut() {
		// currentView 0 is the design view and 1 is the source view. Any other value makes these
		// edit commands do nothing.
		if(currentView == 0) {
			super.eqCut();
		} else if(currentView == 1) {
			sourceCut();
		}
	}

	/**
	 * Copy the "designView" or "sourceView" part depending on the current view mode.
	 */
	public void eqCopy() {
		if(currentView == 0) {
			super.eqCopy();
		} else if(currentView == 1) {
			sourceCopy();
		}
	}

	/**
	 * Paste the "designView" or "sourceView" part depending on the current view mode.
	 */
	public Box eqPaste() {
		Box currentPaste = null;
		if(currentView == 0) {
			currentPaste = super.eqPaste();

			String message = Messages.getString("The expression you just pasted contains non-MathML elements.");
			// The paste result is checked only in the design view. The source-view paste returns
			// null.
			displayForeignMarkupWarning(currentPaste, message);
		} else if(currentView == 1) {
			sourcePaste();
		}
		
		return currentPaste;
	}

	/**
	 * Undo the "designView" or "sourceView" part depending on the current view mode.
	 */
	public void eqUndo() {
		if(currentView == 0) {
			super.eqUndo();
		} else if(currentView == 1) {
			sourceUndo();
		}
	}

	/**
	 * Select all in the "designView" or "sourceView" part depending on the current view mode.
	 */
	public void eqSelectAll() {
		if(currentView == 0) {
			super.eqSelectAll();
		} else if(currentView == 1) {
			sourceSelectAll();
		}
	}

	/**
	 * Magnify the "designView" or "sourceView" part depending on the current view mode.
	 */
	public void eqMagnify() {
		// Zoom applies only to the design view. The ruler and status line are refreshed afterwards
		// so they match the new zoom factor.
		super.eqMagnify();
		this.updateRuler();
		this.updateStatusline();
	}

	/**
	 * Shrink the "designView" or "sourceView" part depending on the current view mode.
	 */
	public void eqShrink() {
		super.eqShrink();
		this.updateRuler();
		this.updateStatusline();
	}

	/**
	 * Validate the "designView" or "sourceView" part depending on the current view mode.
	 */
	public void eqValidate() {
		if(currentView == 0) {
			super.eqValidate();
		} else if(currentView == 1) {
			sourceValidate();
		}
	}

	/**
	 * Handled for Structure equation editor and
	 * handle some equation editor commands and pass the others to StyleEditorPanel if they are
	 * not processed in this method.
	 *
	 * @param commandID the ID of the command passed in from MathFlowToolbar or via the panel's own menu.
	 * @param subMenuText some commands have second-level commands in sub-menus and the items in such menu
	 *        passed in their commandID as an integer and the text of the item in sub-menu as the
	 *        subMenuText.
	 */
	public void processCommandID(int commandID, String subMenuText) {
		// winRect is window.getBounds(), relative to the window's parent. The dialogs below are
		// centred on it: x = winRect.x + (winRect.width - dialogWidth) / 2. For example, a window
		// at x 100 and 800 wide with a 400-wide dialog places the dialog at x 300.
		Rectangle winRect = window.getBounds();

		switch(commandID) {
		// edit
		case 120:
			// Redo and Format act only on the source view. In the design view these commands are
			// consumed and do nothing.
			if(currentView == 1) {
				sourceRedo();
			}
			return;
		case 121:
			if(currentView == 1) {
				sourceFormat();
			}
			return;

		case 152:
			// Each dialog is created once on first use and then reused. Its owner is window, cast
			// to Frame or otherwise to Dialog.
			if(fontPropDialog == null) {
				if(window instanceof Frame) {
					fontPropDialog = new StructureFontPropDialog(this, (Frame)window);
				} else {
					fontPropDialog = new StructureFontPropDialog(this, (Dialog)window);
				}
				fontPropDialog.addWindowListener(new JavaHelpWindowAdapter());
			}

			Rectangle fontPropRect = fontPropDialog.getBounds();

			// Inside a browser applet, window bounds are relative to the applet, so the applet's
			// screen position is added. The AppletViewer case is excluded and falls back to plain
			// window coordinates.
			if(ownerApplet != null && !window.getClass().getName().equals("sun.applet.AppletViewer")) {
				// running as an applet
				Point appletLocation = ownerApplet.getLocationOnScreen();
				fontPropDialog.setLocation(appletLocation.x + winRect.x + (winRect.width - fontPropRect.width) / 2,
						appletLocation.y + winRect.y + (winRect.height - fontPropRect.height) / 2);
			} else {
				fontPropDialog.setLocation(winRect.x + (winRect.width - fontPropRect.width) / 2,
						winRect.y + (winRect.height - fontPropRect.height) / 2);
			}

			// Style properties are refreshed before they are handed to the dialog, so it opens
			// showing the current selection's attributes.
			updateProperties();
			fontPropDialog.updateProperties(sAttribs); //passing StyleAttribs in
			this.setPromptString("");
			fontPropDialog.setVisible(true);
			return;
		case 157:
			if(generalPrefDialog == null) {
				// With an owner applet the window is always cast to Frame, without the instanceof
				// check used in the other branches.
				if(ownerApplet != null) {
					generalPrefDialog = new StructureGeneralPreferenceDialog((Frame)window, ownerApplet, getStructureConfigInfo());
				} else if(window instanceof Frame) {
					generalPrefDialog = new StructureGeneralPreferenceDialog((Frame)window, getStructureConfigInfo());
				} else {
					generalPrefDialog = new StructureGeneralPreferenceDialog((Dialog)window, getStructureConfigInfo());
				}
				generalPrefDialog.addWindowListener(new JavaHelpWindowAdapter());
			}

			Rectangle prefRect = generalPrefDialog.getBounds();

			if(ownerApplet != null && !window.getClass().getName().equals("sun.applet.AppletViewer")) {
				// running as an applet
				Point appletLocation = ownerApplet.getLocationOnScreen();
				generalPrefDialog.setLocation(appletLocation.x + winRect.x + (winRect.width - prefRect.width) / 2,
						appletLocation.y + winRect.y + (winRect.height - prefRect.height) / 2);
			} else {
				generalPrefDialog.setLocation(winRect.x + (winRect.width - prefRect.width) / 2,
						winRect.y + (winRect.height - prefRect.height) / 2);
			}

			generalPrefDialog.show();
			return;
		case 163:
			// The font styles dialog belongs to the font properties dialog, so that dialog is
			// created first if it does not yet exist.
			if(manageFontStylesDialog == null) {
				if(fontPropDialog == null) {
					if(window instanceof Frame) {
						fontPropDialog = new StructureFontPropDialog(this, (Frame)window);
					} else {
						fontPropDialog = new StructureFontPropDialog(this, (Dialog)window);
					}
					fontPropDialog.addWindowListener(new JavaHelpWindowAdapter());
				}

				manageFontStylesDialog = fontPropDialog.getManageFontStylesDialog();
				manageFontStylesDialog.addWindowListener(new JavaHelpWindowAdapter());
			}

			Rectangle manageFontStyleRect = manageFontStylesDialog.getBounds();

			if(ownerApplet != null && !window.getClass().getName().equals("sun.applet.AppletViewer")) {
				// running as an applet
				Point appletLocation = ownerApplet.getLocationOnScreen();
				manageFontStylesDialog.setLocation(
					appletLocation.x + winRect.x + (winRect.width - manageFontStyleRect.width) / 2,
					appletLocation.y + winRect.y + (winRect.height - manageFontStyleRect.height) / 2);
			} else {
				manageFontStylesDialog.setLocation(winRect.x + (winRect.width - manageFontStyleRect.width) / 2,
						winRect.y + (winRect.height - manageFontStyleRect.height) / 2);
			}

			manageFontStylesDialog.setVisible(true);
			return;
		// Toolbar
		case 220:
			if(managePalToolbarDialog == null) {
				if(ownerApplet != null) {
					managePalToolbarDialog = new ManagePalToolbarDialog(this, (Frame)window, ownerApplet);
				} else if(window instanceof Frame) {
					managePalToolbarDialog = new ManagePalToolbarDialog(this, (Frame)window);
				} else {
					managePalToolbarDialog = new ManagePalToolbarDialog(this, (Dialog)window);
				}
				managePalToolbarDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			Rectangle palToolbarRect = managePalToolbarDialog.getBounds();

			if(ownerApplet != null && !window.getClass().getName().equals("sun.applet.AppletViewer")) {
				// running as an applet
				Point appletLocation = ownerApplet.getLocationOnScreen();
				managePalToolbarDialog.setLocation(appletLocation.x + winRect.x + (winRect.width - palToolbarRect.width) / 2,
						appletLocation.y + winRect.y + (winRect.height - palToolbarRect.height) / 2);
			} else {
				managePalToolbarDialog.setLocation(winRect.x + (winRect.width - palToolbarRect.width) / 2,
						winRect.y + (winRect.height - palToolbarRect.height) / 2);
			}

			managePalToolbarDialog.setVisible(true);
			return;
		case 221:
			if(manageTabToolbarDialog == null) {
				if(ownerApplet != null) {
					manageTabToolbarDialog = new ManageTabToolbarDialog(this, (Frame)window, ownerApplet);
				} else if(window instanceof Frame) {
					manageTabToolbarDialog = new ManageTabToolbarDialog(this, (Frame)window);
				} else {
					manageTabToolbarDialog = new ManageTabToolbarDialog(this, (Dialog)window);
				}
				manageTabToolbarDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			Rectangle manageTabToolbarRect = manageTabToolbarDialog.getBounds();

			if(ownerApplet != null && !window.getClass().getName().equals("sun.applet.AppletViewer")) {
				// running as an applet
				Point appletLocation = ownerApplet.getLocationOnScreen();
				manageTabToolbarDialog.setLocation(
					appletLocation.x + winRect.x + (winRect.width - manageTabToolbarRect.width) / 2,
					appletLocation.y + winRect.y + (winRect.height - manageTabToolbarRect.height) / 2);
			} else {
				manageTabToolbarDialog.setLocation(winRect.x + (winRect.width - manageTabToolbarRect.width) / 2,
						winRect.y + (winRect.height - manageTabToolbarRect.height) / 2);
			}

			manageTabToolbarDialog.setVisible(true);
			return;
		case 222:
			if(saveTabToolbarDialog == null) {
				if(ownerApplet != null) {
					saveTabToolbarDialog = new SaveTabToolbarDialog(this, (Frame)window, ownerApplet);
				} else if(window instanceof Frame) {
					saveTabToolbarDialog = new SaveTabToolbarDialog(this, (Frame)window);
				} else {
					saveTabToolbarDialog = new SaveTabToolbarDialog(this, (Dialog)window);
				}
				saveTabToolbarDialog.addWindowListener(new JavaHelpWindowAdapter());
			}
			Rectangle saveTabToolbarRect = saveTabToolbarDialog.getBounds();

			if(ownerApplet != null && !window.getClass().getName().equals("sun.applet.AppletViewer")) {
				// running as an applet
				Point appletLocation = ownerApplet.getLocationOnScreen();
				saveTabToolbarDialog.setLocation(appletLocation.x + winRect.x + (winRect.width - saveTabToolbarRect.width) / 2,
						appletLocation.y + winRect.y + (winRect.height - saveTabToolbarRect.height) / 2);
			} else {
				saveTabToolbarDialog.setLocation(winRect.x + (winRect.width - saveTabToolbarRect.width) / 2,
						winRect.y + (winRect.height - saveTabToolbarRect.height) / 2);
			}

			saveTabToolbarDialog.setVisible(true);
			return;
		default:
			super.processCommandID(commandID, subMenuText);
		}
	}

	protected boolean processControlShortcut(int keyCode, boolean isShift) {
		// When shortcuts are disabled the key still counts as handled, so the superclass never
		// sees it.
		if(!keyboardShortcutEnabled) {
			return true;
		}

		// Ctrl+1 to Ctrl+8 select zoom indexes 0 to 7. For example, VK_3 gives index 2.
		if(keyCode >= KeyEvent.VK_1 && keyCode <= KeyEvent.VK_8) {
			setZoomIndex(keyCode - KeyEvent.VK_1);
			repaintEquation();
			this.updateZoomMenu();
			return true;
		}

		return super.processControlShortcut(keyCode, isShift);
	}

	/**
	 * set up some panel attributes when it is just shown
	 */
	public void notifyComponentShown() {
		super.notifyComponentShown();

		//enable both source and design tabs at the end of init
		for(int i = 0; i < tabbedPane.getTabCount(); i++) {
			tabbedPane.setEnabledAt(i, true);
		}

		// set up Ruler tick start
		int scrollBarWidth = scrollpane.getInsets().left;
		if (ruler != null) {
			// The ruler's zero sits where equation content starts: left margin plus x padding plus
			// the scroll pane's left inset. For example, 10 + 4 + 2 places the zero at pixel 16.
			ruler.setTickStart(eq.getLeftMargin() + eq.getXPadding() + scrollBarWidth);
		}
	}

	/**
	 * create the MathFlow Toolbar from supplied settings about the tabbed toolbar and palette toolbar
	 */
	protected void createMathFlowToolbar() {
		// The toolbar created here supplies the palettes and tabbed toolbars, so palToolbar and
		// tabToolbar always start as the ones it created.
		mfToolbar = new MathFlowToolbar(this, window, myColor, true, true);
		palToolbar = mfToolbar.getPalettesToolbar();
		tabToolbar = mfToolbar.getTabbedToolbar();
		toolbarContainer = mfToolbar;
		tbShown = true;
	}

	public MathFlowToolbar getMFToolbar() {
		return mfToolbar;
	}



	/**
	 * Returns the vector of all labels for the palettes toolbar configuration.
	 *
	 * @return the vector of all labels for the palettes toolbar configuration.
	 */
	public Vector getPalToolbarLabels() {
		return palToolbarLabels;
	}

	/**
	 * Gets the file path name of the configuration file for the specified palettes toolbar label.
	 *
	 * @param label the palettes toolbar label to get a configuration file for.
	 *
	 * @return the file path name of the configuration file for the label.
	 */
	public String getPalToolbarConfigFile(String label) {
		return palToolbarLabelTable.get(label);
	}

	/**
	 * Adds a palettes toolbar label.
	 * If the label already exists, the old config file will be replaced with the new one.
	 *
	 * @param label the palettes toolbar label to get a configuration file for.
	 *
	 * @param configFile the file path name of the configuration file for the label.
	 */
	public void addPalToolbarLabel(String label, String configFile) {
		// For a label that is already known, its cached toolbar is dropped so the next
		// setPalToolbarLabel rebuilds it from the new file. The label keeps its position in the
		// list.
		if(palToolbarLabels.contains(label)) {
			//update the cached info and get rid of the cached old one
			removeCachedPalToolbarByName(label);
			palToolbarLabelTable.put(label, configFile);
		} else {
			palToolbarLabels.addElement(label);
			palToolbarLabelTable.put(label, configFile);
		}
	}

	/**
	 * Removes a palettes toolbar label.
	 *
	 * @param label the palettes toolbar label to be removed.
	 */
	public void removePalToolbarLabel(String label) {
		//update the cached info and get rid of the cached old one
		removeCachedPalToolbarByName(label);
		palToolbarLabels.removeElement(label);
		palToolbarLabelTable.remove(label);
	}

	/**
	 * Sets the UI part of the palette toolbar to be configured by the toolbar configuration
	 * string.
	 *
	 * @param toolbarLabel the palEditor toolbar type, normally it is from copying/using parent
	 *        editor configuration type.
	 *
	 * @return true if successful, otherwise (unknown toolbar config type) false.
	 */
	public boolean setPalToolbarLabel(String toolbarLabel) {
		return this.setPalToolbarLabel(toolbarLabel, false);
	}

	/**
	 * Sets the UI part of the palette toolbar to be configured by the toolbar configuration
	 * string.
	 *
	 * @param toolbarLabel the palEditor toolbar type, normally it is from copying/using parent
	 *        editor configuration type.
	 *
	 * @param redraw whether to redraw the parent editor for this.
	 *
	 * @return true if successful, otherwise (unknown toolbar config type) false.
	 */
	public boolean setPalToolbarLabel(String toolbarLabel, boolean redraw) {
		boolean isSuccessful = true;
		// A cached toolbar is swapped in without rereading any file. Only a label that has no
		// cached toolbar goes through parsing.
		PalettesToolbar newToolbar = getCachedPalToolbar(toolbarLabel); 
		if(newToolbar != null) {
			// Re-selecting the current label skips the remove and add but still refreshes
			// palToolbarConfig.
			if(!palToolbarLabel.equals(toolbarLabel)) {
				mfToolbar.remove(palToolbar);
				palToolbar = newToolbar;
				mfToolbar.addPalettesToolbar(palToolbar);
				mfToolbar.validate();
				if(redraw) {
					mfToolbar.repaint();
					renewFocus();
				}

				palToolbarLabel = toolbarLabel;
				toolbarChanged = true;
			}
			palToolbarConfig = newToolbar.getConfiguration();
		} else {
			String configStr = "";
			// Built-in dictionary entries take precedence over user labels that have the same
			// name.
			if(ConfigToolbarParser.hasDictionaryEntry(toolbarLabel)) {
				configStr = this.getToolbarDefByName(toolbarLabel);
			} else if(palToolbarLabels.contains(toolbarLabel)) {
				String configFile = this.getPalToolbarConfigFile(toolbarLabel);
				String line = "";
				try {
					BufferedReader in = new BufferedReader(new FileReader(configFile));
					// Lines are joined without separators, so the configuration format must not
					// depend on line breaks.
					while((line = in.readLine()) != null) {
						configStr += line;
					}
					in.close();
				} catch(Exception ex) {
					showMessageBox(Messages.getString("Can't load toolbar configuration file: ") + configFile,
							Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				// An unknown label returns false and leaves the current toolbar and label
				// unchanged.
				return false;
			}

			isSuccessful = this.rebuildPalToolbar(configStr, false);
			if(isSuccessful) {
				// The new toolbar is cached only after a successful rebuild, so a parse failure
				// caches nothing.
				this.setCachedPalToolbar(toolbarLabel, palToolbar);
				palToolbarConfig = configStr;
				if(!palToolbarLabel.equals(toolbarLabel)) {
					palToolbarLabel = toolbarLabel;
					toolbarChanged = true;
				}
			}
		}

		return isSuccessful;
	}

	/**
	 * Set predefined toolbar configuration to a String.
	 *
	 * @param toolbarStr the toolbar configuration string.
	 * @return true if the toolbar is a new one
	 */
	public boolean setToolbarString(String toolbarStr) {
		boolean isNew = super.setToolbarString(toolbarStr);
		if(isNew) {
			// A new toolbar string is registered under the label "custom" with an empty file path.
			// It can be reloaded only from the cache, because reading the empty path would fail.
			palToolbarLabel = "custom";
			this.addPalToolbarLabel("custom", "");
			this.setCachedPalToolbar("custom", getPaletteToolbar());
		}

		return isNew;
	}

	/**
	 * Gets the type of the current palettes toolbar.
	 *
	 * @return the type of the current palettes toolbar.
	 */
	public String getPalToolbarLabel() {
		return palToolbarLabel;
	}

	/**
	 * Sets the default palettes toolbar label.
	 *
	 * @param defaultPalToolbarLabel the default palettes toolbar label.
	 */
	public void setDefaultPalToolbarLabel(String defaultPalToolbarLabel) {
		this.defaultPalToolbarLabel = defaultPalToolbarLabel;
	}

	/**
	 * Gets the type of the default palettes toolbar.
	 *
	 * @return the type of the default palettes toolbar.
	 */
	public String getDefaultPalToolbarLabel() {
		return defaultPalToolbarLabel;
	}

	/**
	 * Sets the label used for when the "Design View" is active.
	 *
	 * @param label the design view palettes toolbar label.
	 *
	 * @return true if successful, false if not (e.g., label not recognized)
	 */
	public boolean setDesignViewPalToolbarLabel(String label) {
		// The label is stored even when setting it fails, so switching back from the source view
		// later tries this label again.
		designViewPalToolbar = label;
		return this.setPalToolbarLabel(label);
	}

	/**
	 * Gets the palettes toolbar label used for the "Design View".
	 *
	 * @return the palettes toolbar label used for the "Design View".
	 */
	public String getDesignViewPalToolbarLabel() {
		// While in the source view the live palettes label is the source-view one, so the saved
		// design-view label is returned instead.
		if(currentView == 0) {
			return this.getPalToolbarLabel();
		} else {
			return designViewPalToolbar;
		}
	}


	/**
	 * Returns the vector of all labels for the tabbed toolbars configuration.
	 *
	 * @return the vector of all labels for the tabbed toolbars configuration.
	 */
	public Vector getTabToolbarLabels() {
		return tabToolbarLabels;
	}

	/**
	 * Gets the file path name of the configuration file for the specified tabbed toolbar label.
	 *
	 * @param label the tabbed toolbar label to get a configuration file for.
	 *
	 * @return the file path name of the configuration file for the label.
	 */
	public String getTabToolbarConfigFile(String label) {
		return tabToolbarLabelTable.get(label);
	}

	/**
	 * Adds a tabbed toolbar label.
	 * If the label already exists, the old config file will be replaced with the new one.
	 *
	 * @param label the tabbed toolbar label to get a configuration file for.
	 *
	 * @param configFile the file path name of the configuration file for the label.
	 */
	public void addTabToolbarLabel(String label, String configFile) {
		if(tabToolbarLabels.contains(label)) {
			//update the cached info and get rid of the cached old one
			removeCachedTabToolbarByName(label);
			tabToolbarLabelTable.put(label, configFile);
		} else {
			tabToolbarLabels.addElement(label);
			tabToolbarLabelTable.put(label, configFile);
		}
	}

	/**
	 * Removes a tabbed toolbar label.
	 *
	 * @param label the tabbed toolbar label to be removed.
	 */
	public void removeTabToolbarLabel(String label) {
		//update the cached info and get rid of the cached old one
		removeCachedTabToolbarByName(label);
		tabToolbarLabels.removeElement(label);
		tabToolbarLabelTable.remove(label);
	}

	public void renameTabToolbarLabel(String newToolbarName) {
		tabToolbarLabel = newToolbarName;
		((StructureEditorJMenu)editorMenu).updateTabToolbarMenu();
	}

	/**
	* Sets the tabbed toolbar to be configured by the toolbar configuration
	* string.
	*
	* @param toolbarLabel the tabbed toolbar type.
	*
	* @return true if successful, otherwise (unknown toolbar config type) false.
	*/
	public boolean setTabToolbarLabel(String toolbarLabel) {
		return this.setTabToolbarLabel(toolbarLabel, false);
	}

	/**
	 * Sets the User-defined Toolbar Tab of the toolbar to be configured.
	 *
	 * @param toolbarLabel the UserEditor toolbar type.
	 *
	 * @param redraw whether to redraw the parent editor for this.
	 *
	 * @return true if successful, otherwise (unknown toolbar config type) false.
	 */
	public boolean setTabToolbarLabel(String toolbarLabel, boolean redraw) {
		// Works like setPalToolbarLabel, but no configuration string is stored for tabbed
		// toolbars.
		boolean isSuccessful = true;
		TabbedToolbar newToolbar = getCachedTabToolbar(toolbarLabel);
		if(newToolbar != null) {
			if(!tabToolbarLabel.equals(toolbarLabel)) {
				mfToolbar.remove(tabToolbar);
				tabToolbar = newToolbar;
				mfToolbar.addTabbedToolbar(tabToolbar);
				mfToolbar.validate();
				if(redraw) {
					mfToolbar.repaint();
					renewFocus();
				}

				tabToolbarLabel = toolbarLabel;
				toolbarChanged = true;
			}
		} else {
			String configStr = "";
			if(ConfigToolbarParser.hasDictionaryEntry(toolbarLabel)) {
				configStr = this.getToolbarDefByName(toolbarLabel);
			} else if(tabToolbarLabels.contains(toolbarLabel)) {
				String configFile = this.getTabToolbarConfigFile(toolbarLabel);
				String line = "";
				try {
					BufferedReader in = new BufferedReader(new FileReader(configFile));
					// The inner finally closes the reader even when a read fails.
					try {
						while((line = in.readLine()) != null) {
							configStr += line;
						}
					} finally {
						in.close();
					}
				} catch(Exception ex) {
					showMessageBox(Messages.getString("Can't load toolbar configuration file: ") + configFile,
							Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
					return false;
				}
			} else {
				return false;
			}

			isSuccessful = this.rebuildTabToolbar(configStr, false);
			if(isSuccessful) {
				this.setCachedTabToolbar(toolbarLabel, tabToolbar);
				if(!tabToolbarLabel.equals(toolbarLabel)) {
					tabToolbarLabel = toolbarLabel;
					toolbarChanged = true;
				}
			}
		}

		return isSuccessful;
	}

	/**
	 * Gets the type of the current User-defined Toolbar.
	 *
	 * @return the type of the current User-defined Toolbar.
	 */
	public String getTabToolbarLabel() {
		return tabToolbarLabel;
	}

	/**
	 * Sets the default User-defined Toolbar label.
	 *
	 * @param defaultTabToolbarLabel the default User-defined Toolbar label.
	 */
	public void setDefaultTabToolbarLabel(String defaultTabToolbarLabel) {
		this.defaultTabToolbarLabel = defaultTabToolbarLabel;
	}

	/**
	 * Gets the type of the default User-defined Toolbar.
	 *
	 * @return the type of the default User-defined Toolbar.
	 */
	public String getDefaultTabToolbarLabel() {
		return defaultTabToolbarLabel;
	}

	private boolean rebuildTabToolbar(String config, boolean repaint) {
		TabbedToolbar newToolbar = new TabbedToolbar(this, window, myColor);
		boolean success = true;

		try {
			// The value 2 passed to buildToolbar is the same one the parser receives for every
			// tabbed toolbar built here.
			success = toolbarParser.buildToolbar(config, newToolbar, 2);
		} catch(ParseException exc) {
			showMessageBox(Messages.getString("Toolbar Configuration Error:") + exc.getMessage(),
					Messages.getString("Error"),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}


		if(success) {
			//remove the tabbed toolbar
			mfToolbar.remove(tabToolbar);
			// The old toolbar is removed from the cache only when repaint is true. Callers pass
			// false when they re-cache under the label afterwards.
			if(repaint) {
				this.removeCachedTabToolbar(tabToolbar);
			}

			tabToolbar = newToolbar;
			mfToolbar.addTabbedToolbar(tabToolbar);
			mfToolbar.validate();

			return true;
		}

		return false;
	}
	
	/**
	* Check whether the palettes toolbar is enabled or not.
	*
	* @return true if the palettes toolbar is enabeld, otherwise (disabled) false.
	*/
	public boolean isPalettesToolbarEnabled() {
		return palToolbarEnabled;
	}

	/**
	* Set the palettes toolbar enabled or not.
	*
	* @param true if the palettes toolbar is enabeld, otherwise (disabled) false.
	*/
	public void setPalettesToolbarEnabled(boolean enabled) {
		// Toggling to the same value does nothing, so the toolbar is never added twice.
		if(palToolbarEnabled != enabled) {
			palToolbarEnabled = enabled;
			if(palToolbarEnabled) {
				// Re-enabling restores the toolbar that mfToolbar still holds, not one rebuilt
				// from configuration.
				mfToolbar.addPalettesToolbar(mfToolbar.getPalettesToolbar());
			} else {
				mfToolbar.removePalettesToolbar();
			}

			if(mfToolbar.isVisible()) {
				validate();
				repaint();
			}
		}
	}

	/**
	 * Check whether the tabbed toolbar is enabled or not.
	 *
	 * @return true if the tabbed toolbar is enabled, otherwise (disabled) false.
	 */
	public boolean isTabbedToolbarEnabled() {
		return tabToolbarEnabled;
	}

	/**
	 * Set the tabbed toolbar enabled or not.
	 *
	 * @param true if the tabbed toolbar is enabeld, otherwise (disabled) false.
	 */
	public void setTabbedToolbarEnabled(boolean enabled) {
		if(tabToolbarEnabled != enabled) {
			tabToolbarEnabled = enabled;
			if(tabToolbarEnabled) {
				mfToolbar.addTabbedToolbar(mfToolbar.getTabbedToolbar());
			} else {
				mfToolbar.removeTabbedToolbar();
			}

			if(mfToolbar.isVisible()) {
				validate();
				repaint();
			}
		}
	}

	/**
	 * Check whether the mini-toolbar is enabled or not.
	 *
	 * @return true if the mini-toolbar is enabeld, otherwise (disabled) false.
	 */
	public boolean isMiniToolbarEnabled() {
		return miniToolbarEnabled;
	}

	/**
	 * Set the mini-toolbar enabled or not.
	 *
	 * @param true if the mini-toolbar is enabeld, otherwise (disabled) false.
	 */
	public void setMiniToolbarEnabled(boolean enabled) {
		if(miniToolbarEnabled != enabled) {
			miniToolbarEnabled = enabled;
			if(miniToolbarEnabled) {
				mfToolbar.addMiniToolbar();
			} else {
				mfToolbar.removeMiniToolbar();
			}

			if(mfToolbar.isVisible()) {
				validate();
				repaint();
			}
		}
	}


	/**
	 * Check whether the status line is enabled or not.
	 *
	 * @return true if the status line is enabeld, otherwise (disabled) false.
	 */
	public boolean isStatuslineEnabled() {
		return statuslineEnabled;
	}

	/**
	 * Set the status line enabled or not.
	 *
	 * @param true if the status line is enabeld, otherwise (disabled) false.
	 */
	public void setStatuslineEnabled(boolean enabled) {
		if(statuslineEnabled != enabled) {
			statuslineEnabled = enabled;
			if(statuslineEnabled) {
				add(statuslinePanel, BorderLayout.SOUTH);
			} else {
				remove(statuslinePanel);
			}

			// The layout is validated whenever the status line is added or removed, because
			// BorderLayout.SOUTH changes height.
			validate();
			repaint();
		}
	}

	/**
	 * Check whether the ruler is enabled or not.
	 *
	 * @return true if the ruler is enabeld, otherwise (disabled) false.
	 */
	public boolean isRulerEnabled() {
		return rulerEnabled;
	}


	/**
	 * Set the ruler enabled or not.
	 *
	 * @param true if the ruler is enabled, otherwise (disabled) false.
	 */
	public void setRulerEnabled(boolean flag) {
		if(rulerEnabled == flag) { //no change
			return;
		}

		rulerEnabled = flag;
		if(rulerEnabled) {
			showRuler();
			if(statuslinePanel != null) {
				statuslinePanel.setUnitLabelEnabled(true);
			}
		} else {
			hideRuler();
			if(statuslinePanel != null) {
				statuslinePanel.setUnitLabelEnabled(false);
			}
		}
	}

	/**
	 * Hide the ruler.
	 */
	private void hideRuler() {
		if(rulerPanel == null) {
			return;
		}

		if(designViewPanel != null) {
			designViewPanel.remove(rulerPanel);
			if(designViewPanel.isVisible()) {
				designViewPanel.doLayout();
				designViewPanel.repaint();
			}
		}
	}

	/**
	 * Show the ruler.
	 */
	private void showRuler() {
		if(rulerPanel == null) {
			// A ruler is built on demand only in mode 2. In any other mode a panel without a ruler
			// stays without one.
			if(mode == 2) {
				rulerPanel = new JPanel();
				FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT);
				flowLayout.setHgap(0);
				flowLayout.setVgap(0);
				rulerPanel.setLayout(flowLayout);
				ruler = new Ruler(this, 0);
				rulerPanel.add(ruler);
			}
		}

		if(rulerPanel != null && designViewPanel != null) {
			// gbc is shared with createDesignViewPanel, so it is rebuilt here instead of reusing
			// values another caller left in it.
			gbc = new GridBagConstraints();
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			designViewPanel.add(rulerPanel, gbc);

			if(designViewPanel.isVisible()) {
				designViewPanel.validate();
				designViewPanel.repaint();
			}
		}
	}

	/**
	 * Returns the default ruler measurement unit.
	 *
	 * @return measurement unit for the ruler.
	 */
	public String getRulerUnit() {
		return rulerUnit;
	}

	/**
	 * Set a measurement unit for the ruler.
	 *
	 * @param unit measurement unit for the ruler.
	 */
	public void setRulerUnit(String unit) {
		rulerUnit = unit;
		if(ruler != null) {
			// Unit names other than these four update the status line text but leave the ruler's
			// unit label unchanged.
			if(unit.equals("Inches")) {
				ruler.setUnitLabel(Ruler.U_IN);
			} else if(unit.equals("Centimeters")) {
				ruler.setUnitLabel(Ruler.U_CM);
			} else if(unit.equals("Points")) {
				ruler.setUnitLabel(Ruler.U_PT);
			} else if(unit.equals("Picas")) {
				ruler.setUnitLabel(Ruler.U_PC);
			}
		}

		if(statuslinePanel != null) {
			statuslinePanel.setUnitText(unit);
		}
	}

	/**
	 * set to support auto line break just for structure editor
	 */
	public void setAutoLineBreakEnabled(boolean flag) {
		boolean needRepaintRuler = false;
		// The ruler is repainted only when the line-break setting actually changes.
		if(eq.isAutoLinebreakEnabled() != flag) {
			needRepaintRuler = true;
		}

		eq.setAutoLinebreakEnabled(flag);

		//repaint the whole ruler
		if(rulerEnabled && needRepaintRuler) {
			// This assumes a ruler exists whenever rulerEnabled is true.
			ruler.repaint();
		}
	}

	/**
	 * Will refresh the toolbar setting,
	 * the ruler and status line and the menu
	 */
	public void updateAll() {
		updateProperties();
		updateAncestry();
		updateRuler();
		updateStatusline();
		updateMenu();
		updateStyleToolbar();
	}

	/**
	 * Will refresh all related menu options
	 */
	public void updateMenu() {
		super.updateMenu();

		// The toolbar menu is rebuilt only after a toolbar label change, and the flag is reset so
		// the rebuild happens once per change.
		if(toolbarChanged) {
			((StructureEditorJMenu)editorMenu).updateToolbarMenu();
			toolbarChanged = false;
		}

		((StructureEditorJMenu)editorMenu).updateViewMenu();
	}

	/**
	 * Will refresh the zoom menu options
	 */
	public void updateZoomMenu() {
		((StructureEditorJMenu)editorMenu).updateZoomMenu();
	}

	/**
	 * Keeps the ruler's zoom factor in step with the panel's zoom factor.
	 */
	private void updateRuler() {
		//update ruler
		if(ruler != null && this.getZoomFactor() != ruler.getZoomFactor()) {
			ruler.setZoomFactor(this.getZoomFactor());
		}
	}

	private void updateStatusline() {
		//update statusline:
		if(statuslinePanel != null) {
			if(zoomIndex != statuslinePanel.getZoomIndex()) {
				statuslinePanel.setZoomIndex(zoomIndex);
			}

			// Status cue text is set only when the cursor is on a TextNode. It is never cleared
			// here.
			Box cursorRoot = eq.getECursor().getBox();
			if(cursorRoot instanceof TextNode) {
				statuslinePanel.setCueText(Messages.getString("Non-MathML element:") + ((TextNode)cursorRoot).getText());
			}
		}
	}
	
	public void renewFocus() {
		if(currentView == 0) {
			if(eq != null) {
				eq.requestFocusInWindow();
			}
		} else {
			textPane.requestFocusInWindow();
		}
	}

	/**
	 * set the current view (design or source) of the $tabbedPane by the caller
	 *
	 * @param viewNum integer value standing for the views defined in this class
	 */
	public void setCurrentView(int viewNum) {
		currentView = viewNum;
		if(tabbedPane != null) {

			// A tab disabled during initialization is enabled first so that setSelectedIndex can
			// select it. The change listener then performs the view switch.
			if(!tabbedPane.isEnabledAt(currentView)) {
				tabbedPane.setEnabledAt(currentView, true);
			}

			tabbedPane.setSelectedIndex(currentView);
		}
	}

	protected void designToSourceView() {
		// currentView is set to 1 first, because eqCut, eqPaste, renewFocus and the other
		// view-dependent methods read it to pick the source side.
		currentView = 1;
		tabbedPane.setForegroundAt(1, Color.blue);
		tabbedPane.setForegroundAt(0, Color.black);

		//save designView toolbar label, and change to the source view toolbar
		designViewPalToolbar = this.getPalToolbarLabel();
		this.setPalToolbarLabel(sourceViewPalToolbar);
		if(this.isTabbedToolbarEnabled()) {
			mfToolbar.removeTabbedToolbar();
		}

		if(this.isMiniToolbarEnabled()) {
			mfToolbar.removeMiniToolbar();
		}
		
		statuslinePanel.setUnitEnabled(false);
		statuslinePanel.setZoomEnabled(false);

		//init the source pane and switch to the currentPanel
		if(eqInitialized) {
			// The equation is returned to normal mode before serializing, so the MathML written to
			// the source pane comes from the settled equation state.
			returnToNormalMode();

			// Pretty printing is off here because getMathMLWithCursor already returns formatted
			// MathML that includes the cursor markup.
			setSourceViewMathML(getMathMLWithCursor(), false);
		}
	}

	protected void sourceToDesignView() {
		// need to validate the text content here
		isValidMathML = editorUtil.validateHighlightText(false);

		if(!isValidMathML) {
			// Removing the listener before forcing the selection back to the source tab keeps that
			// setSelectedIndex from firing stateChanged again, which would re-enter
			// sourceToDesignView and show the error a second time. The listener is re-added so
			// later tab clicks still switch views.
			tabbedPane.removeChangeListener(changeListener);
			tabbedPane.setSelectedIndex(1);
			tabbedPane.addChangeListener(changeListener);
			showMessageBox(Messages.getString("The MathML is invalid. Can't switch to the Design view."),
					Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
		} else {
			currentView = 0;
			tabbedPane.setForegroundAt(0, Color.blue);
			tabbedPane.setForegroundAt(1, Color.black);
			this.setPalToolbarLabel(designViewPalToolbar);
			if(this.isTabbedToolbarEnabled()) {
				mfToolbar.addTabbedToolbar();
			}
			
			if(this.isMiniToolbarEnabled()) {
				mfToolbar.addMiniToolbar();
			}
			
			if(!isPalettesToolbarEnabled()) {
				mfToolbar.removePalettesToolbar();
			}
			
			statuslinePanel.setUnitEnabled(true);
			statuslinePanel.setZoomEnabled(true);

			// An empty source document is replaced by an empty math element with one empty mrow,
			// so the design view always receives a parseable root instead of an empty string.
			String mathmlText = "<math><mrow></mrow></math>";
			if(!editorUtil.isDocEmpty()) {
				mathmlText = editorUtil.getTaggedDocContents();
			}

			initDesignViewMathML(mathmlText);
			
			// The warning is raised only after initDesignViewMathML has rebuilt eq.root from the
			// source text, so it checks the markup the user just switched in, not the previous
			// equation.
			displayForeignMarkupWarning();
		}
	}

	public boolean updateDesignViewMathML() {
		// need to validate the text content here

		if(!editorUtil.validateHighlightText(false)) {
			showMessageBox(Messages.getString("The MathML is invalid, please check again."),
					Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}

		String mathmlText = "<math><mrow></mrow></math>";
		if(!editorUtil.isDocEmpty()) {
			mathmlText = editorUtil.getDocContents();
		}

		// Only the equation model is updated. The source text is not rewritten, so the user's
		// formatting stays as it is.
		return setMathMLSourceOnly(mathmlText);
	}

	public boolean setMathML(String mathmlStr) {
		boolean isSuccess = super.setMathML(mathmlStr);

		// In the source view the pane text is replaced with the string exactly as given.
		if(isSuccess && (currentView == 1)) {
			setSourceViewMathML(mathmlStr, false);
		}
		
		return isSuccess;
	}

/**
 * init the MathML representation of the original equation in both panes of the editorPanel
 *
 * @param mathmlStr the mathml representation of original equation
 */
	public boolean initSourceViewMathML(String mathmlStr) {
		// The MathML goes through the equation model, and the source pane shows the re-serialized
		// result rather than the raw input.
		boolean isSuccess = setMathMLSourceOnly(mathmlStr);
		if(isSuccess) {
			correctMathNode();

			// size() is called on the root before serializing, for the serializer's sake, and its
			// return value is not used.
			eq.root.size();
			String xml = EquationUtilities.getFormattedMathML(eq, 1, 0, false, "", 0, false);
			setSourceViewMathML(xml, false);
		}
		
		return isSuccess;
	}

	/**
	 * Insert the source mathml text into the textPane.
	 * @param origText mathml
	 */
	public void setSourceViewMathML(String origText) {
		setSourceViewMathML(origText, true);
	}

	/**
	 * Insert the source mathml text into the textPane.
	 * Update Undo/Redo menustates.
	 * @param origText mathml
	 */
	public void setSourceViewMathML(String origText, boolean needPrettyPrint) {
		
		// Text goes through CharFilter.filterOut before it is inserted into the source pane.
		String text = CharFilter.filterOut(origText);

		// The default attribute set is built once, from the look-and-feel TextPane font.
		if(defaultAttrSet == null) {
			defaultAttrSet = new SimpleAttributeSet();
			Font defaultFont = UIManager.getFont("TextPane.font");
			StyleConstants.setFontFamily(defaultAttrSet, defaultFont.getFamily());
			StyleConstants.setFontSize(defaultAttrSet, defaultFont.getSize());
		}

		// Replace the whole document content
		try {
			// The document is replaced by a remove and then an insert. Both are recorded as edits,
			// which is why the undo stack is cleared afterwards.
			textPane.getDocument().remove(0, textPane.getDocument().getLength());
			textPane.getDocument().insertString(0, text, defaultAttrSet);
			textPane.requestFocusInWindow();
		} catch(BadLocationException e) {
			JOptionPane.showMessageDialog(this,
				Messages.getString("Could not insert text into the text pane."),
				Messages.getString("Insert Failed"), JOptionPane.ERROR_MESSAGE);
		}
		
		if (needPrettyPrint) {
			editorUtil.writePrettyPrintedString();
		}

		editorUtil.processCursorOrHighlight();

		// Clear Undo stack:
		editorUtil.getUndoManger().discardAllEdits();
		editorUtil.getActionByName("Undo").setEnabled(false);
	}

	protected void sourceCut() {
		if(editorUtil != null) {
			Action a = editorUtil.getActionByName("cut-to-clipboard");
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Cut"));
		}
	}

	protected void sourceCopy() {
		if(editorUtil != null) {
			Action a = editorUtil.getActionByName("copy-to-clipboard");
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Copy"));
		}
	}

	protected void sourcePaste() {
		if(editorUtil != null) {
			Action a = editorUtil.getActionByName("paste-from-clipboard");
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Paste"));
		}
	}

	protected void sourceUndo() {
		if(editorUtil != null) {
			Action a = editorUtil.getActionByName("Undo");
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Undo"));
		}
	}

	protected void sourceRedo() {
		if(editorUtil != null) {
			Action a = editorUtil.getActionByName("Redo");
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Redo"));
		}
	}

	protected void sourceSelectAll() {
		if(editorUtil != null) {
			Action a = editorUtil.getActionByName("SelectAll");
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "212"));
		}
	}

	protected void sourceValidate() {
		if(editorUtil != null && !editorUtil.validateHighlightText()) {
			showMessageBox(Messages.getString("The MathML is invalid, please see the status line for details."),
					Messages.getString("Warning"), JOptionPane.WARNING_MESSAGE);
		}
	}

	protected void sourceFormat() {
		if(editorUtil != null) {
			Action a = editorUtil.getActionByName("Format");
			a.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "Format"));
		}
	}

	public void disposeToolbarSubMenus() {
		// Passing true drops the current palettes toolbar from the cache while it is rebuilt from
		// the stored configuration.
		rebuildPalToolbar(palToolbarConfig, true);
	}

	public void disposeNonModalDialogs() {
		if(clipboardWindow != null) {
			clipboardWindow.dispose();
		}
	}

	public StructureConfigurationInfo getStructureConfigInfo() {
		// A default configuration is created lazily, so this method never returns null.
		if(configInfo == null) {
			configInfo = new StructureConfigurationInfo();
		}
		return (StructureConfigurationInfo)configInfo;
	}

	public void setPointSize(int ptSize) {
		super.setPointSize(ptSize);

		updateRuler();
		updateStatusline();
	}

	public void setZoomIndex(int zoomIndex) {
		super.setZoomIndex(zoomIndex);

		updateRuler();
		updateStatusline();
	}

/*
 * Returns the formatted MathML of the equation, including the cursor markup.
 */
	private String getMathMLWithCursor() {
		int encodeFlags = 0;
		boolean searchable = false;
		String tooltip = "";
		// These values set flags, search and tooltip options to neutral defaults. The true flag
		// asks for the cursor markup to be included.
		int tooltipStyle = 4;
		boolean verified = false;
		return EquationUtilities.getFormattedMathML(eq, 1, encodeFlags, searchable, tooltip, tooltipStyle, 0, verified, true, false);
	}
	
	/**
	 * Load a file named "fileName" and insert its contents
	 * into the text component, replacing any existing text.
	 */
	public int loadEquation(String fileName) {
		// Returns 0 on success, 1 when the file cannot be read, and 2 when the MathML is rejected.
		// Any other currentView also returns 2.
		String equationStr = "";
		try {
			equationStr = getEquationFromFile(fileName);
		} catch(java.io.IOException ioex) {
			return 1;
		}

		// set equation MathML to designEditorPanel or sourceEditorPanel
		boolean setSuccess = false;
		if(currentView == 0) {
			setSuccess = initDesignViewMathML(equationStr);
		} else if(currentView == 1) {
			setSuccess = initSourceViewMathML(equationStr);
		}

		if(!setSuccess) {
			return 2;
		}

		return 0;
	}

	public SourceEditorUtil getSourceEditorUtil() {
		return this.editorUtil;
	}

	protected void correctMathNode() {

		if(eqInitialized) {
			for (int i = 0; i < removableAttrList.length; i++) {
				// A listed attribute is removed from the root only when the dictionary does not
				// accept it as MathML, so valid uses of height or width are kept.
				if (!MathMLDictionary.isValidMathMLAttribute(removableAttrList[i])) {
					eq.root.removeAttribute(removableAttrList[i]);
				}			
			}
		}
		
	}
	
	protected String getMainJavaHelpID() {
		if(currentView == 0) {
			return MAIN_DESIGN_HELP_ID;
		} else if(currentView == 1) {
			return MAIN_SOURCE_HELP_ID;
		} else {
			return "";
		}
	}

}
