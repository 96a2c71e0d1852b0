package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StyleConfigurationInfo;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * The General Editing Preference Dialog box.  Use this to create the dialog
 * Box and to get the result back from the dialog.
 */
public class StyleGeneralPreferenceDialog extends JDialog 
                                   implements ActionListener, ItemListener {
  protected JPanel mainPanel = new JPanel();
  private String helpID = "O8329";          // Help Link ID
  private StyleConfigurationInfo configInfo = null;    // configration information
  // Possible Values for Spacebar Behavior Parameter
  private JLabel spacebar_label = new JLabel(Messages.getString("Pressing spacebar will insert:"));
  private String[] spacebarOptions = {Messages.getString("Invisible times after an operand, space otherwise"), // NOTRANS
      Messages.getString("Invisible times always"), // NOTRANS
      Messages.getString("Space always"), // NOTRANS
      Messages.getString("Nothing") };// NOTRANS
  private JComboBox spacebar_choice
                    = new JComboBox<String>(spacebarOptions);
  private JCheckBox paren_checkbox
                    = new JCheckBox(Messages.getString("Make keyboard entry of {0} and {1} non-stretchy by default",
                    						new String[] {"( ), { }, [ ]","| |"})); //NOTRANS
  private JCheckBox autoitalic_checkbox
                    = new JCheckBox(Messages.getString("Make single-character variables italic by default")); // NOTRANS
  private JCheckBox greek_checkbox
                    = new JCheckBox(Messages.getString("Make uppercase Greek letters normal by default")); // NOTRANS
  private JCheckBox autofunctions_checkbox
                    = new JCheckBox(Messages.getString("Recognize common functions")); // NOTRANS
  private FixedSizeButton openAutoFnSettings
                    = new FixedSizeButton(Messages.getString("Customize")); // NOTRANS
  private JCheckBox doublestruck_checkbox
                    = new JCheckBox(Messages.getString("Render differential d in double struck")); // NOTRANS
  private JLabel toolbar_label = new JLabel(Messages.getString("Toolbar:")); // NOTRANS
  // Possible Values for Toolbar Parameter
  private String[] toolbarOptions = {Messages.getString("standard"), // NOTRANS
      Messages.getString("extra symbols"), // NOTRANS
      Messages.getString("basic"), // NOTRANS
      Messages.getString("web safe"), // NOTRANS
      Messages.getString("custom") }; // NOTRANS
  JComboBox toolbar_choice = new JComboBox<String>(toolbarOptions);
  private JPanel config_panel = new JPanel();
  JLabel configfile_label = new JLabel(Messages.getString("Config file:")); // NOTRANS
  JTextField toolbar_configfile = new JTextField(32);
  JButton browse_input = new JButton("..."); // NOTRANS
  // Buttons
  private JPanel button_panel = new JPanel();
  protected JButton ok = new FixedSizeButton(Messages.getString("OK")); // NOTRANS
  protected JButton cancel = new FixedSizeButton(Messages.getString("Cancel")); // NOTRANS
  protected JButton defaults = new FixedSizeButton(Messages.getString("Restore Defaults")); // NOTRANS
  protected JButton help = new FixedSizeButton(Messages.getString("Help")); // NOTRANS

  private EditTopWindow editorWindow; // connection back to top level window
  private JComponent firstFocusable;

  // flags denoting whether the component for each preference is shown in this dialog
  private boolean toolbarEnabled = false;
  private boolean spacebarEnabled = false;
  private boolean parenEnabled = false;
  private boolean autoitalicEnabled = false;
  private boolean greekEnabled = false;
  private boolean autofunctionsEnabled = false;
  private boolean ddEnabled = false;
  private boolean fromApplet = false;

  private static final StyleConfigurationInfo DEFAULT_CONFIG = new StyleConfigurationInfo();

  /**
   * Get the Dialog with focus default values.
   * <ul>
   *   <li><b>parent</b>  the parent frame for this dialog
   * </ul>
   */
  public StyleGeneralPreferenceDialog(Frame parent) {
	this(parent, DEFAULT_CONFIG);
  }

  /**
   * Get the Dialog with focus of which components are limited by configInfo.
   * <ul>
   *   <li><b>parent</b>  the parent frame for this dialog
   *   <li><b>configInfo</b>  the configuration information
   * </ul>
   * 
   * @param parent
   * @param configInfo
   */
  public StyleGeneralPreferenceDialog(Frame parent,
                               StyleConfigurationInfo configInfo) {
	super(parent, Messages.getString("General Editing Preferences"), true); // NOTRANS
	this.configInfo = configInfo;
    editorWindow = (EditTopWindow)parent;
    initUI();
  }

  /**
   * Get the Dialog with focus of which components are limited by configInfo.
   * <ul>
   *   <li><b>parent</b>  the parent frame for this dialog
   *   <li><b>applet</b>  the parent windows instance as {@link JApplet}
   *   <li><b>configInfo</b>  the configuration information
   * </ul>
   * 
   * @param parent
   * @param applet
   * @param configInfo
   */
  public StyleGeneralPreferenceDialog(Frame parent,
                               JApplet applet, StyleConfigurationInfo configInfo) {
    super(parent, Messages.getString("General Editing Preferences"), true); // NOTRANS
	this.configInfo = configInfo;
  	editorWindow = (EditTopWindow)applet;
    initUI();
  }

  public StyleGeneralPreferenceDialog(Dialog parent) {
	this(parent, DEFAULT_CONFIG);
  }

  public StyleGeneralPreferenceDialog(Dialog parent,
                               StyleConfigurationInfo configInfo) {
    super(parent, Messages.getString("General Editing Preferences"), true); // NOTRANS
	this.configInfo = configInfo;
	editorWindow = (EditTopWindow)parent;
    initUI();
  }

  /**
   * Builds the optional rows in a fixed order, each only when configInfo includes it. The first
   * row that is added becomes firstFocusable. The enabled flags set here decide which widgets
   * setValues and okButtonClicked read or write; a preference whose row is hidden is saved with
   * its default from okButtonClicked.
   */
  private void initUI() {
  	setFont(UIConstants.DIALOG_FONT);

  	mainPanel.setLayout(new GridBagLayout());

  	GridBagConstraints gbc = new GridBagConstraints();
  	if (configInfo.includeToolbarOption()) {
  		gbc.insets = new Insets(3, 3, 3, 3);
  		gbc.weightx = 1.0;
  		gbc.weighty = 1.0;
  		gbc.anchor = GridBagConstraints.WEST;
  		gbc.gridwidth = 1;
  		mainPanel.add(toolbar_label, gbc);
      
  		// For an applet host the combo box fills the whole row and has no config-file panel. The
  		// last entry ("custom") is removed unless the current toolbar name is "custom". With that
  		// entry gone, indices 0-3 still match the switch in okButtonClicked.
  		if (editorWindow instanceof JApplet) {
          fromApplet = true;
  			if (!(editorWindow.getToolbarName().equals("custom")))
  				toolbar_choice.removeItemAt(toolbar_choice.getItemCount() - 1);
  			gbc.gridwidth = GridBagConstraints.REMAINDER;
  			mainPanel.add(toolbar_choice, gbc);
  		}
  		else {
  			gbc.gridwidth = GridBagConstraints.RELATIVE;
  			mainPanel.add(toolbar_choice, gbc);
  			// Only the config-file label, field and browse button follow the combo box. They are
  			// enabled just while the selected item equals the localized "custom" string.
  			toolbar_choice.addItemListener(new ItemListener() {
  				public void itemStateChanged(ItemEvent e) {
  					String toolbarName = (String)toolbar_choice.getSelectedItem();
  					if (toolbarName != null && toolbarName.equals(Messages.getString("custom"))) { // NOTRANS
  						toolbar_configfile.setEnabled(true);
  						configfile_label.setEnabled(true);
  						browse_input.setEnabled(true);
  					}
  					else {
  						toolbar_configfile.setEnabled(false);
  						configfile_label.setEnabled(false);
  						browse_input.setEnabled(false);
  					}
  				}
  			});
  			config_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0)); // make panel and layout
  			config_panel.add(configfile_label);
  			config_panel.add(toolbar_configfile);
  			config_panel.add(browse_input);
  			browse_input.addActionListener(this);
  			gbc.anchor = GridBagConstraints.EAST;
  			gbc.gridwidth = GridBagConstraints.REMAINDER;
  			mainPanel.add(config_panel, gbc);
  		}
  		firstFocusable = toolbar_choice;
  		toolbarEnabled = true;
  	}

  	if (configInfo.includeSpacebarOption()) {
    	gbc.insets = new Insets(6, 6, 3, 6);
    	gbc.weightx = 1.0;
    	gbc.weighty = 1.0;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridwidth = GridBagConstraints.RELATIVE;
    	mainPanel.add(spacebar_label, gbc);
    	gbc.anchor = GridBagConstraints.EAST;
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	mainPanel.add(spacebar_choice, gbc);
    	// Each later row claims focus only if no earlier row has taken it, so focus goes to the
    	// topmost visible control.
    	if (firstFocusable == null) firstFocusable = spacebar_choice;
    	spacebarEnabled = true;
  	}
        
  	if (configInfo.includeParenthesesStretchyOption()) {
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	mainPanel.add(paren_checkbox, gbc);
    	if (firstFocusable == null) firstFocusable = paren_checkbox;
    	parenEnabled = true;
  	}
        
  	if (configInfo.includeAutoItalicOption()) {
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	mainPanel.add(autoitalic_checkbox, gbc);
    	if (firstFocusable == null) firstFocusable = autoitalic_checkbox;
    	autoitalicEnabled = true;
  	}
        
  	if (configInfo.includeGreekUppercaseOption()) {
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	mainPanel.add(greek_checkbox, gbc);
    	if (firstFocusable == null) firstFocusable = greek_checkbox;
    	greekEnabled = true;
  	}
        
  	if (configInfo.includeCommonFunctionsOption()) {
    	gbc.insets = new Insets(6, 6, 3, 6);
    	gbc.weightx = 1.0;
    	gbc.weighty = 1.0;
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridwidth = GridBagConstraints.RELATIVE;
    	mainPanel.add(autofunctions_checkbox, gbc);
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	mainPanel.add(openAutoFnSettings, gbc);
        
    	if (firstFocusable == null) firstFocusable = autofunctions_checkbox;
    	autofunctionsEnabled = true;
  	}

  	if (configInfo.includeRenderDDDoublestruckOption()) {
    	gbc.anchor = GridBagConstraints.WEST;
    	gbc.gridwidth = GridBagConstraints.REMAINDER;
    	mainPanel.add(doublestruck_checkbox, gbc);
    	if (firstFocusable == null) firstFocusable = doublestruck_checkbox;
    	ddEnabled = true;
  	}
        
    button_panel.setLayout(new GridBagLayout());
    gbc.insets = new Insets(3, 6, 6, 3);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    button_panel.add(ok, gbc);
    gbc.insets = new Insets(3, 3, 6, 3);
    button_panel.add(cancel, gbc);
    button_panel.add(defaults, gbc);
    gbc.insets = new Insets(3, 3, 6, 6);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.weightx = 1;
    gbc.weighty = 1;
    button_panel.add(help, gbc);
        
    // With no preference rows shown, Cancel receives the initial focus, so renewFocus always has a
    // component to use.
    if (firstFocusable == null) firstFocusable = cancel;

    // Enter on a focused button fires its handler directly. Space still works through the normal
    // button action.
    ok.addKeyListener(new KeyAdapter() {
  		public void keyPressed(KeyEvent ke) {
  			if (ke.getKeyCode() == KeyEvent.VK_ENTER) okButtonClicked();
  		}
  	});
    cancel.addKeyListener(new KeyAdapter() {
  		public void keyPressed(KeyEvent ke) {
  			if (ke.getKeyCode() == KeyEvent.VK_ENTER) cancelButtonClicked();
  		}
	});
    defaults.addKeyListener(new KeyAdapter() {
  		public void keyPressed(KeyEvent ke) {
  			if (ke.getKeyCode() == KeyEvent.VK_ENTER) defaultsButtonClicked();
  		}
	});
    help.addKeyListener(new KeyAdapter() {
  		public void keyPressed(KeyEvent ke) {
  			if (ke.getKeyCode() == KeyEvent.VK_ENTER) helpButtonClicked();
  		}
	});
    openAutoFnSettings.addKeyListener(new KeyAdapter() {
  		public void keyPressed(KeyEvent ke) {
  			if (ke.getKeyCode() == KeyEvent.VK_ENTER) recognizeFnButtonClicked();
  		}
	});
    ok.addActionListener(this);
    cancel.addActionListener(this);
    defaults.addActionListener(this);
    help.addActionListener(this);
    openAutoFnSettings.addActionListener(this);
  	// Only the auto-italic box has a dialog-level item listener, because it controls whether the
  	// Greek box can be edited.
  	autoitalic_checkbox.addItemListener(this);
        
    Container cp = getContentPane();
    cp.setLayout(new GridBagLayout());
    gbc.insets = new Insets(0, 4, 0, 4);
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    cp.add(mainPanel, gbc);
        
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.WEST;
    cp.add(button_panel, gbc);
        
    pack();
    setResizable(false);

  	// The window close box is routed through cancelButtonClicked so that closing the window
  	// discards edits the same way Cancel does. DO_NOTHING_ON_CLOSE stops Swing from hiding the
  	// dialog by itself.
  	this.addWindowListener(new WindowAdapter() {
  		@Override
  		public void windowClosing(WindowEvent we) {
  			cancelButtonClicked();
  		}
  	});
    setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        
    // Initialize on last step
    setValues(editorWindow.getToolbarName(),
              editorWindow.getToolbarConfigFile(),
              editorWindow.getSpacebarBehavior(),
              editorWindow.getAutoStretchy(),
              editorWindow.getAutoItalics(),
              editorWindow.getUpperGreekNormal(),
              editorWindow.getAutoFunctions(),
              editorWindow.getDifferentialDDoubleStruck());
  }

  /**
   * Handle button clicks.
   */
  public void actionPerformed(ActionEvent ae) {
  	if (ae.getSource() == ok) { // NOTRANS
  		okButtonClicked();
  	}
  	else if (ae.getSource() == cancel) { // NOTRANS
  		cancelButtonClicked();
  	}
  	else if (ae.getSource() == help) { // NOTRANS
  		helpButtonClicked();
  	}
    else if (ae.getSource() == defaults) { // NOTRANS
      defaultsButtonClicked();
    }
  	else if (ae.getSource() == browse_input) { // NOTRANS
  		// The argument 1 is passed through unchanged. A null result means no file was chosen, and
  		// the field keeps its current text.
  		String file_name = editorWindow.loadToolbarConfigFile(1);
  		if (file_name != null) {
  			toolbar_configfile.setText(file_name);
  		}
  	} else if ( ae.getSource() == openAutoFnSettings ) {
  	    recognizeFnButtonClicked();
  	}
  }

  /**
   * Handle item change to auto-italics box
   */
  public void itemStateChanged(ItemEvent ie) {
  	// Turning auto-italics off forces the Greek box on and locks it. Turning it back on only
  	// unlocks the box and leaves its checked state as it is.
  	if (ie.getSource() == autoitalic_checkbox) { // NOTRANS
  		if (autoitalic_checkbox.isSelected()) {
  			greek_checkbox.setEnabled(true);
  		}
  		else {
  			greek_checkbox.setSelected(true);
  			greek_checkbox.setEnabled(false);
      	}
  	}
  }

  /**
   * Update the values from the parent editor window.
   */
  public void updateValues() {
    setValues(editorWindow.getToolbarName(),
              editorWindow.getToolbarConfigFile(),
              editorWindow.getSpacebarBehavior(),
              editorWindow.getAutoStretchy(),
              editorWindow.getAutoItalics(),
              editorWindow.getUpperGreekNormal(),
              editorWindow.getAutoFunctions(),
              editorWindow.getDifferentialDDoubleStruck());
  }

  /**
   * Set the displayed values fo this dialog to the given parameters
   * * <ul>
   *   <li><b>toolbarName</b>  String containing name of preffered toolbar
   *   <li><b>toolbarConfigFile</b>  String containing path name of a custom
   *       configuration file
   *   <li><b>spacebarBehavior</b>  int designating behavior of the <code>Space
   *       Bar</code>: 0 = Invisible times after an operand, space otherwise;
   *       1 = Invisible times always; 2 = Space always; 3 = Nothing
   *   <li><b>autoStretchy</b>  boolean indicating whether key entries of
   *       <code>
   *       <pre> ( ), { }, [ ], | </pre>
   *     </code> characters render as stretchy by default
   *   <li><b>autoItalics</b>  boolean indicating whether single-character
   *       entry in the editor render as italic math variables by default
   *   <li><b>upperGreekNormal</b>  boolean indicating whether uppercase Greek
   *       character entries in the editor render as normal by default
   *   <li><b>autoFunctions</b>  boolean indicating whether common functions
   *       are recognized from equation entry
   *   <li><b>differentialDDoubleStruck</b>  boolean indicating whether
   *       differential "d" renders in double struck
   * </ul>
   * 
   * @param toolbarName the name of the toolbar
   * @param toolbarConfigFile the name of the toolbar configuration file
   * @param spacebarBehavior the spacebar behaviour
   * @param autoStretchy whether fences are stretchy by default
   * @param autoItalics whether single-character variables are italic by default
   * @param upperGreekNormal whether uppercase Greek letters are normal by default
   * @param autoFunctions whether common functions are recognized
   * @param differentialDDoubleStruck whether differential d is double struck
   */
  private void setValues(String toolbarName, String toolbarConfigFile,
                         int spacebarBehavior, boolean autoStretchy,
                         boolean autoItalics, boolean upperGreekNormal, boolean autoFunctions,
                         boolean differentialDDoubleStruck) {
    // Stored names carry a leading '#', for example "#basic", which maps to index 2. Any other
    // name, including "custom", selects the last entry. If the applet path removed "custom", the
    // last entry is "web safe" instead.
    if (toolbarEnabled) {
      int idx;
      // A null toolbarName throws here, before the null check a few lines below.
      if (toolbarName.equals("#standard"))  // NOTRANS
        idx = 0;
      else if (toolbarName.equals("#extrasymbols"))  // NOTRANS
        idx = 1;
      else if (toolbarName.equals("#basic"))  // NOTRANS
        idx = 2;
      else if (toolbarName.equals("#websafe"))  // NOTRANS
      	idx = 3;
      else
        idx = toolbar_choice.getItemCount() - 1;  // Custom...
      toolbar_choice.setSelectedIndex(idx);
      toolbar_configfile.setText(toolbarConfigFile);
      // This check uses the raw "custom" string, while the combo-box listener compares against the
      // localized Messages value.
      if (toolbarName != null && toolbarName.equals("custom")) { // NOTRANS
      	toolbar_configfile.setEnabled(true);
        configfile_label.setEnabled(true);
        browse_input.setEnabled(true);
      }
      else {
        toolbar_configfile.setEnabled(false);
        configfile_label.setEnabled(false);
        browse_input.setEnabled(false);
      }
    }

    // The index must be in 0-3, or JComboBox throws IllegalArgumentException.
    if (spacebarEnabled) spacebar_choice.setSelectedIndex(spacebarBehavior);
    // The checkbox is phrased as "non-stretchy", so its state is the inverse of autoStretchy.
    if (parenEnabled) paren_checkbox.setSelected(!autoStretchy);
    if (autoitalicEnabled) autoitalic_checkbox.setSelected(autoItalics);
    if (greekEnabled) greek_checkbox.setSelected(upperGreekNormal);
    if (autofunctionsEnabled) autofunctions_checkbox.setSelected(autoFunctions); 
    if (ddEnabled) doublestruck_checkbox.setSelected(differentialDDoubleStruck);
  }

  /**
   * Set preferences back to their proper location and hide this dialog
   */
  protected void okButtonClicked() {
    if (toolbarEnabled) {
      String toolbarName = "";  // NOTRANS
      int idx = toolbar_choice.getSelectedIndex();
      String name = toolbar_configfile.getText();
      // Index 4 is "custom" only when all five entries exist. An empty file name blocks OK and
      // keeps the dialog open. Applets skip this check because they have no file field.
      if (idx == 4 && name.length() == 0 && !fromApplet) {
      	JOptionPane.showMessageDialog(this, Messages.getString("The toolbar configuration file is missing."), 
      																		Messages.getString("Error"), JOptionPane.ERROR_MESSAGE); // NOTRANS
      	return;
      }
      // An index outside 0-4 leaves toolbarName as "", and that value is passed on.
      switch (idx) {
      	case 0 : toolbarName = "#standard"; break; // NOTRANS
      	case 1 : toolbarName = "#extrasymbols"; break; // NOTRANS
      	case 2 : toolbarName = "#basic"; break; // NOTRANS
      	case 3 : toolbarName = "#websafe"; break; // NOTRANS
      	case 4 : toolbarName = "custom"; break; // NOTRANS
      }
      editorWindow.setToolbarPreferences(toolbarName, name);
    }

    int spacebarBehavior = 0;  // default
    if (spacebarEnabled) {
      // Combo-box indices map one-to-one onto the behavior codes 0-3 that setValues documents.
      // Anything else, such as -1, keeps 0.
      switch (spacebar_choice.getSelectedIndex()) {
        case 0 : spacebarBehavior = 0; break;
        case 1 : spacebarBehavior = 1; break;
        case 2 : spacebarBehavior = 2; break;
        case 3 : spacebarBehavior = 3; break;
        default : break;
      }
    }

    boolean autoStretchy = false;  // default
    // The inverse mapping again: checked "non-stretchy" means autoStretchy is false.
    if (parenEnabled) autoStretchy = !paren_checkbox.isSelected();

    boolean autoItalics = false;  // default
    if (autoitalicEnabled) autoItalics = autoitalic_checkbox.isSelected();

    boolean upperGreekNormal = false;  // default
    if (greekEnabled) upperGreekNormal = greek_checkbox.isSelected();
        
    boolean autoFunctions = false;  //default
    if (autofunctionsEnabled) autoFunctions = autofunctions_checkbox.isSelected(); 
        
    boolean differentialDDoubleStruck = false;  // default
    if (ddEnabled) differentialDDoubleStruck = doublestruck_checkbox.isSelected();
        
    // The argument order here differs from setValues: autoFunctions comes before upperGreekNormal.
    editorWindow.setEditingPreferences(spacebarBehavior,
                                       autoStretchy, autoItalics,
                                       autoFunctions, upperGreekNormal, 
                                       differentialDDoubleStruck);
    editorWindow.repaintEquation();

    setVisible(false);
  }

  /**
   * Set the values of the dialog components back to what they had when
   * the dialog was first opened, and hide the the dialog.
   */
  protected void cancelButtonClicked() {
    // The dialog widgets are reloaded from the editor window, so the next show starts from the
    // stored values rather than the abandoned edits.
    setValues(editorWindow.getToolbarName(),
              editorWindow.getToolbarConfigFile(),
              editorWindow.getSpacebarBehavior(),
              editorWindow.getAutoStretchy(),
              editorWindow.getAutoItalics(),
              editorWindow.getUpperGreekNormal(),
              editorWindow.getAutoFunctions(),
              editorWindow.getDifferentialDDoubleStruck());
    setVisible(false);
  }

  /**
   * Restore the default preference values in the dialog.
   */
  protected void defaultsButtonClicked() {
    // The Greek box is unlocked first because the defaults turn auto-italics on. setValues never
    // fires the unlock itself when the box is already selected.
    if (!greek_checkbox.isEnabled()) {
      greek_checkbox.setEnabled(true);
    }
    // The order follows setValues: toolbar "#standard", no config file, spacebar code 0, stretchy
    // fences, auto-italics, normal uppercase Greek, function recognition on, and differential d
    // not double struck.
    setValues("#standard", "", 0, true, true, true, true, false);
  }

  /**
   * Launch the help page.
   */
  protected void helpButtonClicked() {
  	HelpInfo.launchHelp(this, helpID, "GeneralPreference"); // NOTRANS
  }

  /**
   * Customize the automatic function recognition
   */
  protected void recognizeFnButtonClicked() {
	  // Opens the function-recognition settings through the editor window's command dispatcher,
	  // using command ID 165.
	  editorWindow.processCommandID(165);
  }

  /** 
   * Renews the focus on the first focusable component.
   */
  private void renewFocus() {
    // The component is never null after initUI, which falls back to Cancel.
    firstFocusable.requestFocusInWindow();
  }
    
  /** Override of show() to do a couple of things before and after displaying
   * dialog.
   *
   * Before show, make sure the values are current;
   * After show, put focus back on first component.
   */
  @Override
  public void show() {
    // Values are refreshed before the modal super.show(), which blocks. renewFocus therefore runs
    // only after the dialog has closed.
    updateValues();
    super.show();
    renewFocus();
  }

  /**
   * Get help ID in {@link String}
   * 
   * @return the help ID as {@link String}
   */
  public String getHelpID() {
  	return helpID;
  }

  /**
   * Set help ID in {@link String}
   * 
   * @param help the help ID
   */
  public void setHelpID(String help) {
  	helpID = help;
  }
}
