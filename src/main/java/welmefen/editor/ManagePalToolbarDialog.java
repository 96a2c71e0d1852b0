/*
 * Modal dialog for choosing one of the editor panel's custom palette toolbar entries, changing its
 * file, creating new entries or removing them. A combo box holds a placeholder followed by the
 * panel's toolbar labels, and changing its selection fills the name and file fields through
 * itemStateChanged. Apply checks the fields and then registers the entry with both the editor
 * panel and the owning window's toolbar menu. Remove deletes the entry from both and falls back to
 * the default toolbar when the removed one was in use. Closing resets the fields and hides the
 * dialog, so it can be shown again.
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
 * User interface for adding, removing, or changing the settings of 
 * customized Palettes toolbar menu entries.
 */
public class ManagePalToolbarDialog extends JDialog implements ActionListener, ItemListener
{
    /**
     * Placeholder item kept at index 0 of the combo box; while it is selected the name and file
     * controls are disabled.
     */
    private static final String SELECT = Messages.getString("Select toolbar");

    /**
     * Owner cast to StructureEditTopWindow in every constructor, so an owner of another type
     * throws ClassCastException; it supplies the file chooser and the toolbar menu add and remove
     * calls.
     */
    private StructureEditTopWindow editorWindow;
    private StructureEditorPanel editorPanel;
    private JPanel mainPanel;
    private JLabel toolbarLabel = new JLabel(Messages.getString("Custom palettes toolbar:")),
                   nameLabel = new JLabel(Messages.getString("Name:")),
                   fileLabel = new JLabel(Messages.getString("File:"));
    private JComboBox toolbarChoice = new JComboBox();
    private JTextField nameField = new JTextField(37), fileField = new JTextField(37);
    private JButton browseButton = new FixedSizeButton(Messages.getString("Browse..."));
    private JButton newButton = new FixedSizeButton(Messages.getString("New"));
    private JButton applyButton = new FixedSizeButton(Messages.getString("Apply"));
    private JButton removeButton = new FixedSizeButton(Messages.getString("Remove"));
    private JButton closeButton = new FixedSizeButton(Messages.getString("Close")),
                    helpButton = new FixedSizeButton(Messages.getString("Help"));

    /**
     * Constructor
     * @param	editorPanel	editor panel
     * @param	frame		window
     */
    public ManagePalToolbarDialog(StructureEditorPanel editorPanel, Frame frame)
    {
        super(frame, Messages.getString("Manage Custom Palettes Toolbar"), true);
        editorWindow = (StructureEditTopWindow)frame;
        this.editorPanel = editorPanel;
        initUI();
    }

    /**
     * Constructor
     * @param	editorPanel	editor panel
     * @param	dialog		dialog
     */
    public ManagePalToolbarDialog(StructureEditorPanel editorPanel, Dialog dialog)
    {
        super(dialog, Messages.getString("Manage Custom Palettes Toolbar"), true);
        editorWindow = (StructureEditTopWindow)dialog;
        this.editorPanel = editorPanel;
        initUI();
    }
    
    /**
     * Constructor
     * @param	editorPanel	editor panel
     * @param	frame		window
     * @param	applet		applet
     */
    public ManagePalToolbarDialog(StructureEditorPanel editorPanel, Frame frame, JApplet applet)
    {
    	super(frame, Messages.getString("Manage Custom Palettes Toolbar"), true);
        // Here the dialog is parented to the frame, while the menu and file-chooser calls go to
        // the applet, which must itself be a StructureEditTopWindow.
        editorWindow = (StructureEditTopWindow)applet;
    	this.editorPanel = editorPanel;
    	initUI();
    }

    /**
     * Initialize the user interface.
     */
    private void initUI()
    {
        setFont(UIConstants.DIALOG_FONT);
        Container container = getContentPane();
        container.setLayout(new GridBagLayout());
        GridBagConstraints consts = new GridBagConstraints();

        // Toolbar choice.
        consts.insets = new Insets(3, 13, 3, 3);
        consts.anchor = GridBagConstraints.WEST;
        consts.gridwidth = GridBagConstraints.RELATIVE;
        container.add(toolbarLabel, consts);
        // The placeholder is added before the labels so it stays first; the item listener is
        // attached only later, so filling the list here runs no handler.
        toolbarChoice.addItem(SELECT);
        // A label list with no entries leaves only the placeholder in the box.
        Vector palToolbarLabels = editorPanel.getPalToolbarLabels();
        if (palToolbarLabels.size() > 0) {
            for (int i = 0; i < palToolbarLabels.size(); i++) {
                toolbarChoice.addItem((String)palToolbarLabels.elementAt(i));
            }
        }
        toolbarChoice.setSelectedItem(SELECT);
        consts.insets = new Insets(3, 3, 3, 13);
        consts.gridwidth = GridBagConstraints.REMAINDER;
        container.add(toolbarChoice, consts);

        // Main panel
        mainPanel = new BorderedPanel();
        mainPanel.setLayout(new GridBagLayout());

        // Name.
        consts.insets = new Insets(10, 6, 3, 0);
        consts.anchor = GridBagConstraints.WEST;
        consts.gridx = 0;
        consts.gridwidth = 1;
        mainPanel.add(nameLabel, consts);
        consts.insets = new Insets(10, 0, 3, 6);
        consts.gridx = 1;
        consts.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(nameField, consts);

        // File.
        consts.insets = new Insets(3, 6, 10, 0);
        consts.gridx = 0;
        consts.anchor = GridBagConstraints.WEST;
        consts.gridwidth = 1;
        mainPanel.add(fileLabel, consts);
        consts.insets = new Insets(3, 0, 10, 3);
        consts.gridx = 1;
        consts.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(fileField, consts);
        consts.insets = new Insets(3, 3, 10, 6);
        consts.gridx = 2;
        consts.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(browseButton, consts);

        consts.insets = new Insets(10, 13, 6, 13);
        consts.anchor = GridBagConstraints.WEST;
        consts.gridx = 0;
        consts.fill = GridBagConstraints.HORIZONTAL;
        consts.gridwidth = GridBagConstraints.REMAINDER;
        container.add(mainPanel, consts);

        // Control panel
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new GridBagLayout());
        consts.insets = new Insets(3, 0, 3, 3);
        consts.gridx = 0;
        consts.fill = GridBagConstraints.NONE;
        consts.gridwidth = 1;
        consts.anchor = GridBagConstraints.WEST;
        controlPanel.add(newButton, consts);
        consts.insets = new Insets(3, 3, 3, 3);
        consts.gridx = 1;
        consts.anchor = GridBagConstraints.CENTER;
        controlPanel.add(applyButton, consts);
        consts.gridx = 2;
        consts.anchor = GridBagConstraints.EAST;
        controlPanel.add(removeButton, consts);
        consts.gridx = 3;
        consts.gridwidth = GridBagConstraints.RELATIVE;
        controlPanel.add(closeButton, consts);
        consts.insets = new Insets(3, 3, 3, 0);
        consts.gridx = 4;
        consts.gridwidth = GridBagConstraints.REMAINDER;
        controlPanel.add(helpButton, consts);

        consts.insets = new Insets(0, 13, 2, 13);
        consts.anchor = GridBagConstraints.CENTER;
        consts.gridx = 0;
        consts.gridwidth = GridBagConstraints.REMAINDER;
        container.add(controlPanel, consts);

        // pack sizes the dialog to its preferred layout before resizing is turned off, so the size
        // stays fixed at that layout.
        pack();
        setResizable(false);

        // Pressing Enter while the Help button has focus opens help, alongside the normal click
        // handling.
        helpButton.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    helpButtonClicked();
                }
            }
        });
        // Any typed character enables Apply; whether the values are usable is checked only when
        // Apply is pressed.
        nameField.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
                applyButton.setEnabled(true);
            }
        });
        fileField.addKeyListener(new KeyAdapter()
        {
            public void keyTyped(KeyEvent e)
            {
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
        // The window's close box goes through the same reset-and-hide path as the Close button,
        // and DO_NOTHING_ON_CLOSE stops the dialog from hiding without that reset.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                closeButtonClicked();
            }
        });
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        // Starts the dialog in its idle state: placeholder selected, form disabled.
        resetValues();
    }

    /**
     * React to a UI event.
     * @param	e	information on a UI event
     */
    public void actionPerformed(ActionEvent e)
    {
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
            // Asks the owning window for a file; a null result leaves the field and the Apply
            // button unchanged.
            String file = editorWindow.loadToolbarConfigFile(1);
            if (file != null) {
                fileField.setText(file);
                applyButton.setEnabled(true);
            }
        }
    }

    /**
     * React to a UI event.
     * @param	e	information on a UI event
     */
    public void itemStateChanged(ItemEvent e)
    {
        // The current selection is read again on every event, so the pair of deselect and select
        // events from one change both end in the same field state.
        String sel = (String)toolbarChoice.getSelectedItem();
        if (sel.equals(SELECT)) {
            setMainPanelEnabled(false);
        } else {
            // An existing entry is loaded with its name field locked, so Apply can only change the
            // file for that name.
            nameField.setText(sel);
            fileField.setText(editorPanel.getPalToolbarConfigFile(sel));
            setMainPanelEnabled(true);
            nameField.setEnabled(false);
            if (fileField.getText().length() != 0
                && nameField.getText().length() != 0) {
                applyButton.setEnabled(true);
            }
        }

    }

    /**
     * Process button clicks on the New button.
     */
    private void newButtonClicked()
    {
        // The placeholder is selected first because the listener disables the form when it runs;
        // setMainPanelEnabled(true) must come after it to reopen the form for a new entry.
        toolbarChoice.setSelectedItem(SELECT);
        nameField.setText("");
        nameField.setEnabled(true);
        fileField.setText("");
        setMainPanelEnabled(true);
        // Apply waits for typing or browsing, and Remove stays off because the entry does not
        // exist yet.
        applyButton.setEnabled(false);
        removeButton.setEnabled(false);
    }

    /**
     * Process button clicks on the Apply button.
     */
    private void applyButtonClicked()
    {
        // Trimmed values are written back so the fields show exactly what will be checked and
        // stored.
        String name = nameField.getText().trim();
        nameField.setText(name);
        String file = fileField.getText().trim();
        fileField.setText(file);
        
        // Error checking.
        String message = null;
        
        // Checking if any values are empty.
	    if (name.length() == 0 || file.length() == 0) {
	    	message = Messages.getString("The name or file is missing");
	    }
	    else {
	        // Checking if file exists.
	        File f = new File(file);
	        if (!f.exists()) {
	        	message = Messages.getString("The file does not exist");
	        }
	    }

		// On any error, nothing is registered and the fields stay as the user left them.
		if (message != null) {
			JOptionPane.showMessageDialog
	  	      (this, message, Messages.getString("Error"), 
	  	      	JOptionPane.ERROR_MESSAGE);
			return;
		}
        
        editorPanel.addPalToolbarLabel(name, file);
        
        // Replacing the toolbar menu entry at its former position.
        int newInd = editorWindow.removeToolbarMenuEntry
        	          (name, 1);
        editorWindow.addToolbarMenuEntry
        	          (name, newInd, 1);

        // Checked so that updating an existing entry adds no duplicate item; selecting it then
        // reruns itemStateChanged, which reloads the fields and locks the name.
        if (!isInChoice(name, toolbarChoice)) {
            toolbarChoice.addItem(name);
        }
        toolbarChoice.setSelectedItem(name);
        // When the edited toolbar is the one in use, it is set again and the menu rebuilt so the
        // change takes effect at once.
        if (name.equals(editorPanel.getPalToolbarLabel())) {
        	editorPanel.setPalToolbarLabel(name, true);
            editorPanel.updateMenu();
        }
        // The entry now exists, so it can be removed straight away.
        removeButton.setEnabled(true);
    }
    
    /**
     * Process button clicks on the Remove button.
     */
    private void removeButtonClicked()
    {
        // Remove is enabled only after an entry is loaded or applied, so the selection here is a
        // real label and not the placeholder.
        String name = (String)toolbarChoice.getSelectedItem();
        boolean resetDefault = false;
        if (name.equals(editorPanel.getPalToolbarLabel())) {
        	String s = Messages.getString("This custom toolbar is currently in use. Do you want to continue?");
                    
            // A warning result of 1 abandons the removal with nothing changed.
            if (editorPanel.showWarningDialog(s) == 1){
            	return;
            }
        	resetDefault = true;
        }

        // The entry is removed from the panel, then from the menu, then from the combo box;
        // resetValues afterwards returns the dialog to the placeholder, whatever selection
        // removeItem left behind.
        editorPanel.removePalToolbarLabel(name);
        editorWindow.removeToolbarMenuEntry
        	          (name, 1);
        toolbarChoice.removeItem(name);
        resetValues();
        // The toolbar that was in use is gone, so the panel switches to its default toolbar and
        // rebuilds the menu.
        if (resetDefault) {
        	editorPanel.setPalToolbarLabel(editorPanel.getDefaultPalToolbarLabel(), true);
            editorPanel.updateMenu();
        }
    }

    /** 
     * Process button clicks on the Close button.
     */
    void closeButtonClicked()
    {
        resetValues();
        setVisible(false);
    }

    /**
     * Display information on the use of this dialog.
     */
    void helpButtonClicked()
    {
        // Help opens with this dialog as its parent window.
        HelpInfo.launchHelp(ManagePalToolbarDialog.this, "O476", "CustomizeToolbar");
    }

    /**
     * Set the dialog's fields to empty values.
     */
    private void resetValues()
    {
        // Selecting the placeholder can run itemStateChanged, which also disables the form, so the
        // result is the same whether or not the event fires.
        toolbarChoice.setSelectedItem(SELECT);
        nameField.setText("");
        fileField.setText("");
        setMainPanelEnabled(false);
    }

    /**
     * Enable or disable parts of the UI.
     * @param	enable	whether to enable or disable parts of the UI
     */
    private void setMainPanelEnabled(boolean enable)
    {
        // Apply and Remove are switched together with the form, so callers that need a different
        // state for those two buttons (New, itemStateChanged) set them after this call.
        nameLabel.setEnabled(enable);
        nameField.setEnabled(enable);
        fileLabel.setEnabled(enable);
        fileField.setEnabled(enable);
        applyButton.setEnabled(enable);
        removeButton.setEnabled(enable);
        browseButton.setEnabled(enable);
    }
    
    /**
     * Determine whether an element is found in a list of elements.
     * 
     * @param	element	element to look for
     * @param box	list of elements
     * @return			whether the element is found
     */
    private boolean isInChoice(String element, JComboBox box)
    {
    	// A linear, case-sensitive scan; each item is cast to String, which holds because only the
    	// placeholder and label strings are ever added.
    	for (int i = 0, n = box.getItemCount(); i < n; i ++) {
    		if (((String)box.getItemAt(i)).equals(element)) {
    			return true;
    		}
    	}
    	return false;
    }
    
    /**
     * Create a panel with an etched border.
     */
    private class BorderedPanel extends JPanel
    {
        /**
         * Draws an etched frame from lighter and darker shades of the background: a light line
         * over a dark one along the top and the left, a light line on the right edge, and a light
         * line just above the bottom edge. For a 200 by 50 panel, the bottom line runs from (1,48)
         * to (199,48).
         */
        protected void paintComponent(Graphics g)
        {
            // Drawing uses a copy of the graphics context, disposed at the end, so the colour
            // changes do not leak into the rest of the painting.
            Graphics2D g2 = (Graphics2D)g.create();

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
