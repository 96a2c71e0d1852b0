/*
 * Lets the user create, edit and remove named custom tabbed toolbars, each mapped to a
 * configuration file. The combo box lists the editor panel's toolbar labels behind a placeholder
 * entry. Choosing a label fills the name and file fields. Apply or Remove then pushes the change
 * to the editor panel's label-to-file mappings and to the top window's menu entries. If the
 * changed toolbar is the one in use, the editor panel reloads it or switches to its default.
 * Closing clears the fields and only hides the modal dialog, so one instance can be shown again.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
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
import java.io.File;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
*  A dialog window to manage custom tabbed toolbar mappings.
*/
public class ManageTabToolbarDialog extends JDialog implements ActionListener,
							       ItemListener
{
    /**
     * Placeholder first entry of the combo box; while it is selected no toolbar is being edited
     * and the main panel controls are disabled.
     */
    private static final String SELECT = Messages.getString("Select toolbar"); //$NON-NLS-1$
    /**
     * Top window that supplies the file chooser and owns the toolbar menu entries; the
     * constructors cast the owner or applet to this type, so any other type throws
     * ClassCastException.
     */
    private StructureEditTopWindow editorWindow;
    /**
     * Holds the label-to-file mappings that the dialog reads and changes, and the label of the
     * toolbar currently in use.
     */
    private StructureEditorPanel editorPanel;
    private JPanel mainPanel;
    private JLabel toolbarLabel = new JLabel(Messages.getString("Custom tabbed toolbar:")); //$NON-NLS-1$
    private JComboBox toolbarChoice = new JComboBox();
    private JLabel nameLabel = new JLabel(Messages.getString("Name:")); //$NON-NLS-1$
    private JTextField nameField = new JTextField(37);
    private JLabel fileLabel = new JLabel(Messages.getString("File:")); //$NON-NLS-1$
    private JTextField fileField = new JTextField(37);
    private JButton browseButton = new FixedSizeButton(Messages.getString("Browse..."));  //$NON-NLS-1$
    private JButton newButton = new FixedSizeButton(Messages.getString("New"));  //$NON-NLS-1$
    private JButton applyButton = new FixedSizeButton(Messages.getString("Apply"));  //$NON-NLS-1$
    private JButton removeButton = new FixedSizeButton(Messages.getString("Remove"));  //$NON-NLS-1$
    private JButton closeButton = new FixedSizeButton(Messages.getString("Close"));  //$NON-NLS-1$
    private JButton helpButton = new FixedSizeButton(Messages.getString("Help"));  //$NON-NLS-1$

    public ManageTabToolbarDialog(StructureEditorPanel editorPanel, Frame owner) {
	super(owner, Messages.getString("Manage Custom Tabbed Toolbar"), true); //$NON-NLS-1$
	this.editorWindow = (StructureEditTopWindow) owner;
	this.editorPanel = editorPanel;
	initUI();
    }

    public ManageTabToolbarDialog(StructureEditorPanel editorPanel, Dialog owner) {
	super(owner, Messages.getString("Manage Custom Tabbed Toolbar"), true); //$NON-NLS-1$
	this.editorWindow = (StructureEditTopWindow) owner;
	this.editorPanel = editorPanel;
	initUI();
    }

    /**
     * Here the applet, not the frame, must be the StructureEditTopWindow; the frame only parents
     * the modal dialog.
     */
    public ManageTabToolbarDialog(StructureEditorPanel editorPanel, Frame owner, JApplet applet) {
	super(owner, Messages.getString("Manage Custom Tabbed Toolbar"), true); //$NON-NLS-1$
	this.editorWindow = (StructureEditTopWindow) applet;
	this.editorPanel = editorPanel;
	initUI();
    }

    private void initUI() {
	setFont(UIConstants.DIALOG_FONT);
	Container contentPane = getContentPane();
	contentPane.setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();

	// Select toolbar
	gbc.insets = new Insets(3, 13, 3, 3);
	gbc.anchor = GridBagConstraints.WEST;
	// RELATIVE makes the label the next-to-last cell, so the REMAINDER combo box below ends the
	// first row beside it.
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	contentPane.add(toolbarLabel, gbc);

	// The placeholder goes first so index 0 never names a real toolbar.
	toolbarChoice.addItem(SELECT);
	Vector v = editorPanel.getTabToolbarLabels();
	if (v.size() > 0) {
	    for (int i = 0; i < v.size(); i++) {
		toolbarChoice.addItem((String) v.elementAt(i));
	    }
	}
	// This runs before the item listener is added at the end of initUI, so it fires no
	// itemStateChanged.
	toolbarChoice.setSelectedItem(SELECT);
	gbc.insets = new Insets(3, 3, 3, 13);
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	contentPane.add(toolbarChoice, gbc);

	// Main panel
	mainPanel = new BorderedPanel();
	// The one gbc object is reused for every component, so each value set for one component stays
	// in force for the next until it is reassigned.
	mainPanel.setLayout(new GridBagLayout());

	gbc.insets = new Insets(10, 6, 3, 0);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridx = 0;
	gbc.gridwidth = 1;
	mainPanel.add(nameLabel, gbc);

	gbc.insets = new Insets(10, 0, 3, 6);
	gbc.gridx = 1;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add(nameField, gbc);

	gbc.insets = new Insets(3, 6, 10, 0);
	gbc.gridx = 0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridwidth = 1;
	mainPanel.add(fileLabel, gbc);

	gbc.insets = new Insets(3, 0, 10, 3);
	gbc.gridx = 1;
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	mainPanel.add(fileField, gbc);

	gbc.insets = new Insets(3, 3, 10, 6);
	gbc.gridx = 2;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	mainPanel.add(browseButton, gbc);
	
	gbc.insets = new Insets(10, 13, 6, 13);
	gbc.anchor = GridBagConstraints.WEST;
	gbc.gridx = 0;
	// HORIZONTAL stretches the bordered panel to the dialog's width; fill is set back to NONE
	// below so the buttons keep their fixed size.
	gbc.fill = GridBagConstraints.HORIZONTAL;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	contentPane.add(mainPanel, gbc);

	// Buttons
	JPanel panel = new JPanel();
	panel.setLayout(new GridBagLayout());

	gbc.insets = new Insets(3, 0, 3, 3);
	gbc.gridx = 0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridwidth = 1;
	gbc.anchor = GridBagConstraints.WEST;
	panel.add(newButton, gbc);

	gbc.insets = new Insets(3, 3, 3, 3);
	gbc.gridx = 1;
	gbc.anchor = GridBagConstraints.CENTER;
	panel.add(applyButton, gbc);

	gbc.gridx = 2;
	gbc.anchor = GridBagConstraints.EAST;
	panel.add(removeButton, gbc);

	gbc.gridx = 3;
	gbc.gridwidth = GridBagConstraints.RELATIVE;
	panel.add(closeButton, gbc);

	gbc.insets = new Insets(3, 3, 3, 0);
	gbc.gridx = 4;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	panel.add(helpButton, gbc);
	
	gbc.insets = new Insets(0, 13, 2, 13);
	gbc.anchor = GridBagConstraints.CENTER;
	gbc.gridx = 0;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	contentPane.add(panel, gbc);

	pack();

	setResizable(false);

	// Add key listener to help button.
	helpButton.addKeyListener(new KeyAdapter() {
		public void keyPressed(KeyEvent e) {
		    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
			helpButtonClicked();
		    }
		}
	    });

	// Add key listener to name and file text fields.
	nameField.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent e) {
		    applyButton.setEnabled(true);
		}
	    });
	fileField.addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent e) {
		    applyButton.setEnabled(true);
		}
	    });

	newButton.addActionListener(this);
	applyButton.addActionListener(this);
	removeButton.addActionListener(this);
	helpButton.addActionListener(this);
	closeButton.addActionListener(this);
	browseButton.addActionListener(this);
	toolbarChoice.addItemListener(this);

	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
		    closeButtonClicked();
		}
	    });
	// The window listener above sends the frame's close request to closeButtonClicked instead of a
	// default hide, so the fields are cleared the same way as with Close.
	setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	// Starts with the placeholder selected and the main panel disabled until the user picks a
	// toolbar or presses New.
	resetValues();
    }

    // Perform action.
    public void actionPerformed(ActionEvent e) {
	// One listener serves all six buttons, so the source component picks the handler.
	if (e.getSource() == newButton) {
	    newButtonClicked();
	} else if (e.getSource() == applyButton) {
	    applyButtonClicked();
	} else if (e.getSource() == removeButton) {
	    removeButtonClicked();
	} else if (e.getSource() == closeButton) {
	    closeButtonClicked();
	} else if (e.getSource() == helpButton) {
	    helpButtonClicked();
	} else if (e.getSource() == browseButton) {
	    String filePath = editorWindow.loadToolbarConfigFile(2);
	    // A null path leaves the file field and Apply as they were.
	    if (filePath != null) {
		fileField.setText(filePath);
		applyButton.setEnabled(true);
	    }
	}
    }

    // Show the name and file of the selected toolbar.
    public void itemStateChanged(ItemEvent evt) {
	// Reads the current selection rather than the event, so the deselect and select events fired
	// by one change leave the same state.
	String choice = (String) toolbarChoice.getSelectedItem();
	if (choice.equals(SELECT)) {
	    setMainPanelEnabled(false);
	} else {
	    nameField.setText(choice);
	    String filePath = editorPanel.getTabToolbarConfigFile(choice);
	    fileField.setText(filePath);
	    setMainPanelEnabled(true);
	    // The name is locked for an existing toolbar, so Apply rewrites the file of that same
	    // label rather than creating a new one.
	    nameField.setEnabled(false);
	    if (fileField.getText().length() != 0 && nameField.getText().length() != 0) {
		applyButton.setEnabled(true);
	    }
	}
    }
    
    // Clear fields.
    private void newButtonClicked() {
	// Selecting the placeholder can fire itemStateChanged, which disables the main panel; the
	// lines after it must run afterward to re-enable the fields for a new entry.
	toolbarChoice.setSelectedItem(SELECT);
	nameField.setText("");  //$NON-NLS-1$
	nameField.setEnabled(true);
	fileField.setText("");  //$NON-NLS-1$
	setMainPanelEnabled(true);
	// Apply stays off until something is typed or browsed, and Remove is off because no stored
	// toolbar is selected.
	applyButton.setEnabled(false);
	removeButton.setEnabled(false);
    }

    // Apply mappings.
    private void applyButtonClicked() {
	// Trimmed values are written back so the fields show exactly what gets stored; a name of only
	// spaces becomes empty and is rejected below.
	String name = nameField.getText().trim();
	nameField.setText(name);
	String fileName = fileField.getText().trim();
	fileField.setText(fileName);

	String err = null;
	if (name.length() == 0 || fileName.length() == 0) {
	    err = Messages.getString("The name or file is missing");  //$NON-NLS-1$
	} else if (!new File(fileName).exists()) {
	    err = Messages.getString("The file does not exist");  //$NON-NLS-1$
	}
	if (err != null) {
	    JOptionPane.showMessageDialog(this,
					  err,
					  Messages.getString("Error"), //$NON-NLS-1$
					  JOptionPane.ERROR_MESSAGE);
	    return;
	}
	
	// The mapping is stored in the editor panel before the menu and combo box are updated.
	editorPanel.addTabToolbarLabel(name, fileName);
	// Update menu entry.
	int pos = editorWindow.removeToolbarMenuEntry(name, 2);
	editorWindow.addToolbarMenuEntry(name, pos, 2);
	// Keeps the combo box from getting a second entry when only an existing toolbar's file was
	// changed.
	if (!isInChoice(name, toolbarChoice)) {
	    toolbarChoice.addItem(name);
	}
	// Selecting the name fires itemStateChanged, which reloads the fields from the editor panel
	// and locks the name field.
	toolbarChoice.setSelectedItem(name);
	// Apply changes if custom toolbar in use.
	if (name.equals(editorPanel.getTabToolbarLabel())) {
	    editorPanel.setTabToolbarLabel(name, true);
	    editorPanel.updateMenu();
	}
	// The applied toolbar now exists and is selected, so it can be removed.
	removeButton.setEnabled(true);
    }
    
    // Remove mappings.
    private void removeButtonClicked() {
	// Remove is enabled only while a stored toolbar is selected, so this is a real toolbar label
	// and not the placeholder.
	String name = (String) toolbarChoice.getSelectedItem();
	boolean inUse = false;
	if (name.equals(editorPanel.getTabToolbarLabel())) {
	    String msg = Messages.getString("This custom toolbar is currently in use. Do you want to continue?");  //$NON-NLS-1$
	    // A return value of 1 from the warning dialog cancels the removal and leaves everything
	    // unchanged.
	    if (editorPanel.showWarningDialog(msg) == 1) {
		return;
	    }
	    // Recorded before removal so that, once the mapping is gone, the editor can still be
	    // switched to its default toolbar.
	    inUse = true;
	}
	editorPanel.removeTabToolbarLabel(name);
	editorWindow.removeToolbarMenuEntry(name, 2);
	toolbarChoice.removeItem(name);
	// Returns the dialog to the placeholder selection with the main panel disabled.
	resetValues();

	// Switch toolbar.
	if (inUse) {
	    // The removed toolbar was the one in use, so the default toolbar replaces it and the menu
	    // is rebuilt.
	    editorPanel.setTabToolbarLabel(editorPanel.getDefaultTabToolbarLabel(), true);
	    editorPanel.updateMenu();
	}
    }

    // Close dialog.
    void closeButtonClicked() {
	// Clearing before hiding means the next showing starts with no toolbar selected.
	resetValues();
	// Hides without disposing, so the same instance and its combo box entries can be shown again.
	setVisible(false);
    }

    // Click help.
    void helpButtonClicked() {
	HelpInfo.launchHelp(this, "O476", "CustomizeToolbar");
    }

    // Reset fields.
    private void resetValues() {
	toolbarChoice.setSelectedItem(SELECT);
	nameField.setText("");  //$NON-NLS-1$
	fileField.setText("");  //$NON-NLS-1$
	setMainPanelEnabled(false);
    }

    /**
     * Switches the name and file fields, their labels, Browse, Apply and Remove together; callers
     * adjust single controls afterward.
     */
    private void setMainPanelEnabled(boolean enabled) {
	nameLabel.setEnabled(enabled);
	nameField.setEnabled(enabled);
	fileLabel.setEnabled(enabled);
	fileField.setEnabled(enabled);
	applyButton.setEnabled(enabled);
	removeButton.setEnabled(enabled);
	browseButton.setEnabled(enabled);
    }

    // Return true if specified item is in choice.
    private boolean isInChoice(String item, JComboBox choice) {
	// Linear scan with exact string equality; the placeholder entry is included, so a name equal
	// to it counts as present.
	for (int i = 0, len = choice.getItemCount(); i < len; i++) {
	    if (((String) choice.getItemAt(i)).equals(item)) {
		return true;
	    }
	}
	return false;
    }

    /**
    * Bordered panel.
    */
    private class BorderedPanel extends JPanel {
	protected void paintComponent(Graphics g) {
	    // Draws on a copy of the graphics context and disposes it, so the colour changes do not
	    // carry into super.paintComponent.
	    Graphics2D g2 = (Graphics2D) g.create();
	    // Brighter outer edges with darker lines just inside the top and left give the panel an
	    // etched frame.
	    g2.setColor(getBackground().brighter());
	    g2.drawLine(0, 0, getSize().width, 0);
	    g2.setColor(getBackground().darker());
	    g2.drawLine(0, 1, getSize().width, 1);
	    g2.setColor(getBackground().brighter());
	    g2.drawLine(1, getSize().height - 2, getSize().width - 1, getSize().height - 2);
	    g2.setColor(getBackground().brighter());
	    g2.drawLine(0, 1, 0, getSize().height - 2);
	    g2.setColor(getBackground().darker());
	    g2.drawLine(1, 1, 1, getSize().height - 2);
	    g2.setColor(getBackground().brighter());
	    g2.drawLine(getSize().width - 1, 1, getSize().width - 1, getSize().height - 1);
	    g2.dispose();
	    super.paintComponent(g);
	}
    }
}
