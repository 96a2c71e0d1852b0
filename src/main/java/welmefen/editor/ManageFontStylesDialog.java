package welmefen.editor;

import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.UIConstants;
import welmefen.fonts.StylesManager;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * UI for viewing, removing, and adding custom font styles.
 */
public class ManageFontStylesDialog extends JDialog 
	implements ActionListener, ItemListener, AttributeConstants {

	/**
	 * The "Select Style" item in the label JComboBox.
	 */
	private static final String SELECT_STYLE = Messages.getString("Select style");
	
	/** Reference to parent font dialog */
	private StructureFontPropDialog fontPropParentDialog;
	
	/** Reference to the StructureEditorPanel */
	private StructureEditorPanel editorPanel;
	
	/** bordered panel containing style components */
	private JPanel mainPanel;
	
	/** Label for label choice */
	private JLabel labelLabel = new JLabel(Messages.getString("Custom font style:"));
	/** Choice of current labels */
	private JComboBox labelChoice = new JComboBox();
	
	/** Label for name text field */
	private JLabel nameLabel = new JLabel(Messages.getString("Style Name:"));
	/** Text field for name of label */
	JTextField nameField = new JTextField(40);
	
	/** Label for font family choice */
	private JLabel familyLabel = new JLabel(Messages.getString("Font:"));
	/** Items of the font family choice */
	private Vector items = new Vector();
	/** Choice for font family */
	private JComboBox familyChoice = new JComboBox();
	
	/** Label for weight choice */
	private JLabel weightLabel = new JLabel(Messages.getString("Weight:"));
	/** Choice of weights */
	private String[] weightOptions = {INHERITED, "normal", "bold"};
	private JComboBox weightChoice = new JComboBox(weightOptions);
	
	/** Label for slant choice */
	private JLabel slantLabel = new JLabel(Messages.getString("Slant:"));
	/** Choice of slants */
	private String[] slantOptions = {INHERITED, "normal", "italic"};
	private JComboBox slantChoice = new JComboBox(slantOptions);
	
	/** Button for saving a new style */
	JButton saveButton = new FixedSizeButton(Messages.getString("Save"));
	/** Button for removing a style */
	private JButton removeButton = new FixedSizeButton(Messages.getString("Remove"));
	/** Button for creating a new style */
	private JButton newButton = new FixedSizeButton(Messages.getString("New"));
	/** Button to close dialog */
	private JButton closeButton = new FixedSizeButton(Messages.getString("Close"));
	/** Button launch help */
	private JButton helpButton = new FixedSizeButton(Messages.getString("Help"));
	
	/**
	 * Construct a ManageFontStylesDialog with a reference to the 
	 * parent font dialog.
	 * @param editorPanel the structure editor panel
	 * @param fontPropParentDialog the parent font dialog
	 */
	public ManageFontStylesDialog(StructureEditorPanel editorPanel, 
						  StructureFontPropDialog fontPropParentDialog){
		// Modal, so the parent font dialog stays blocked until this dialog is hidden.
		super(fontPropParentDialog, "", true);		// modal
		this.fontPropParentDialog = fontPropParentDialog;
		this.editorPanel = editorPanel;
		initUI();
	}

	/**
	 * Initialize the UI.
	 */
	private void initUI(){
		setTitle(Messages.getString("Manage Custom Font Styles"));
		setFont(UIConstants.DIALOG_FONT);
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		
		// Font styles choice
		c.insets = new Insets(3, 13, 3, 3);
		c.anchor = GridBagConstraints.WEST;		
		c.gridwidth = GridBagConstraints.RELATIVE;
		cp.add(labelLabel, c);
		// SELECT_STYLE sits at index 0 and means no style is chosen; the stored labels follow it
		// in the order getFontLabels returns them.
		labelChoice.addItem(SELECT_STYLE);
		for(Iterator it = StylesManager.getFontLabels(); it.hasNext();){
			String key = (String)it.next();
			labelChoice.addItem(key);
		}
		c.insets = new Insets(3, 3, 3, 13);
		c.gridx = 1;
		c.gridwidth = GridBagConstraints.REMAINDER;
		cp.add(labelChoice, c);
		
		// bordered panel
		mainPanel = (JPanel)new BorderedPanel();
		mainPanel.setLayout(new GridBagLayout());
		
		// name text field
		c.insets = new Insets(13, 10, 10, 0);
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		mainPanel.add(nameLabel, c);
		c.insets = new Insets(13, 0, 10, 15);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(nameField, c);
		
		// Family choice
		c.insets = new Insets(3, 10, 10, 0);
		c.gridx = 0;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		mainPanel.add(familyLabel, c);

		// Create a focus listener to close the popups upon losing focus.
		FocusAdapter fclpp = new FocusAdapter() {
			// Hides an open popup when focus moves away; only the weight and slant boxes use this
			// listener.
			public void focusLost(FocusEvent e) {
					((JComboBox)e.getComponent()).setPopupVisible(false);
					
			}
		};
		slantChoice.addFocusListener(fclpp);
		weightChoice.addFocusListener(fclpp);
		
		Font[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment()
											.getAllFonts();
		// Enabled before the model is set; familyChoice.setModel below then replaces the empty
		// model.
		AutoCompletion.enable(familyChoice, false);
		
		items.add(INHERITED);
		// The TreeSet drops duplicate names and sorts them; INHERITED is added first so it stays
		// at the top of the list.
		TreeSet families = new TreeSet();
		// Only plain faces become entries: a font whose name equals its family, or one that starts
		// with the family name and contains neither "bold" nor "italic". For example, "Arial" is
		// kept and "Arial Bold Italic" is dropped.
		for (int i = 0; i < fonts.length; i++) {
			String fntName = fonts[i].getFontName();
			String fntFamily = fonts[i].getFamily();
			String name = "";
			if (fntName.equals(fntFamily)) {
				name = fntName;
			}
			else if (fntName.startsWith(fntFamily)) {
				// indexOf(fntFamily) is 0 here because of startsWith, so this lowercases the whole
				// font name, family included.
				String strStyle = fntName.substring(fntName.indexOf
													(fntFamily)).
									toLowerCase();
				if (strStyle.indexOf("bold") == -1
					&& strStyle.indexOf("italic") == -1) {
					name = fntName;
				}
			}
			if (name.length() > 0) {
				families.add(name);
			}
		}
		
		items.addAll(families);

		familyChoice.setModel(new DefaultComboBoxModel(items));

		c.insets = new Insets(3, 0, 10, 15);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(familyChoice, c);
		
		// Weight choice
		c.insets = new Insets(3, 10, 10, 0);
		c.gridx = 0;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		mainPanel.add(weightLabel, c);
		c.insets = new Insets(3, 0, 10, 15);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(weightChoice, c);
		
		// Slant choice
		c.insets = new Insets(3, 10, 10, 0);
		c.gridx = 0;
		c.weightx = 0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		mainPanel.add(slantLabel, c);
		c.insets = new Insets(3, 0, 10, 15);
		c.gridx = 1;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		mainPanel.add(slantChoice, c);
		
		// add border panel
		c.insets = new Insets(10, 13, 6, 13);
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		cp.add(mainPanel, c);

		// Button panel
		JPanel bp = new JPanel();
		bp.setLayout(new GridBagLayout());
		c.insets = new Insets(6, 0, 3, 3);
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.WEST;
		bp.add(newButton, c);
		c.insets = new Insets(6, 3, 3, 3);
		c.gridx = 1;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		bp.add(saveButton, c);
		c.gridx = 2;
		c.anchor = GridBagConstraints.EAST;
		bp.add(removeButton, c);
		c.gridx = 3;
		c.gridwidth = GridBagConstraints.RELATIVE;
		bp.add(closeButton, c);
		c.insets = new Insets(6, 3, 3, 0);
		c.gridx = 4;
		c.gridwidth = GridBagConstraints.REMAINDER;
		bp.add(helpButton, c);
		c.insets = new Insets(0, 13, 2, 13);
		c.anchor = GridBagConstraints.CENTER;
		c.gridx = 0;
		c.gridwidth = GridBagConstraints.REMAINDER;
		cp.add(bp, c);
		pack();

		setResizable(false);
		// listeners
		newButton.addKeyListener(
			new KeyAdapter(){
				public void keyPressed(KeyEvent e){
					if(e.getKeyCode() == KeyEvent.VK_ENTER){
						newButtonClicked();
					}
				}
			}
		);
		helpButton.addKeyListener(
			new KeyAdapter(){
				public void keyPressed(KeyEvent e){
					if(e.getKeyCode() == KeyEvent.VK_ENTER){
						helpButtonClicked();
					}
				}
			}
		);
		// listen to name field for text so that the user must enter a name
		// nothing happens if they attempt to save w/o a name
		nameField.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent ke){
				if(nameField.getText().equals("")){
					saveButton.setEnabled(false);
				} else {
					saveButton.setEnabled(true);
				}
			}
		});
		
		// button listeners
		saveButton.addActionListener(this);
		removeButton.addActionListener(this);
		newButton.addActionListener(this);
		closeButton.addActionListener(this);
		helpButton.addActionListener(this);
		
		// choice listeners
		labelChoice.addItemListener(this);
		familyChoice.addItemListener(this);
		weightChoice.addItemListener(this);
		slantChoice.addItemListener(this);
		
		// window listener
		addWindowListener(
			new WindowAdapter(){
				public void windowClosing(WindowEvent e){
					// Closing the window writes every style to disk; the Close button only resets
					// and hides, so writing happens only on this path.
					resetValues();
					// serialize styles to disk
					if(!StylesManager.writeStyles(ManageFontStylesDialog.this)){
						String msg = Messages.getString("Can't save styles file:")
									 + StylesManager.getStylesFilePath();
						JOptionPane.showMessageDialog(
								ManageFontStylesDialog.this, 
											  msg, 
											  Messages.getString("Error"),
											  JOptionPane.ERROR_MESSAGE); 
					}
					setVisible(false);
				}
			}
		);	
		// Closing is left entirely to the window listener above, so the reset and the write always
		// run before the dialog is hidden.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);		
		// initialize state based on data from the manager
		resetValues();
	}
		
	
	// ---------- ActionListener methods -------------
	
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == saveButton){
			saveButtonClicked();
		} else if (e.getSource() == removeButton){
			removeButtonClicked();
		} else if(e.getSource() == newButton){
			newButtonClicked();
		} else if (e.getSource() == closeButton){
			closeButtonClicked();
		} else if (e.getSource() == helpButton){
			helpButtonClicked();
		}
	}
	
	// ------------- ItemListener methods ---------------
	
	public void itemStateChanged(ItemEvent e) {
		if(e.getSource() == labelChoice){
			String label = (String)labelChoice.getSelectedItem();
			if(label.equals(SELECT_STYLE)){
				setMainPanelEnabled(false);
			} else {
				nameField.setText(label);
				setMainPanelEnabled(true);
				nameField.setEnabled(false);	// no Save as w/ existing label
				updateChoices(label);
				saveButton.setEnabled(false);
			}
		}else {
			// choice always becomes dirty even when user
			// selects the same as is installed
			if( !nameField.getText().equals("")){
				saveButton.setEnabled(true);
			}
		}
	}
	
	// ----------------- Button click methods ---------------
	
	/**
	 * Handle a click on the "Save" button.  Save the label and stylistic components
	 */
	private	void saveButtonClicked(){
		String label = nameField.getText().trim();
		// Checked before registering, since registerFontLabel makes the label known and a later
		// check would always report it as existing.
		boolean newLabel = !StylesManager.hasFontLabel(label);
		nameField.setText(label);	// update textfield after white space trimmed
		if (label.length() <= 0){
			saveButton.setEnabled(false); // protect against an empty label
		} else {
			StylesManager.registerFontLabel(
				label,
				StylesManager.convertAUTOEmpty((String)familyChoice.getSelectedItem()),
				StylesManager.convertAUTOEmpty((String)weightChoice.getSelectedItem()),
				StylesManager.convertAUTOEmpty((String)slantChoice.getSelectedItem())
			);
			// add label to the toolbar if it's a new label
			if(newLabel){
				labelChoice.addItem(label);
				fontPropParentDialog.setNewFontStyle(label);
				editorPanel.getMFToolbar().addStylesToolbarEntry(label);
			} 
			// Selecting the label fires itemStateChanged, which reloads the choices and disables
			// the name field; the lines after it then set the final button states.
			labelChoice.setSelectedItem(label);
			saveButton.setEnabled(false);
			removeButton.setEnabled(true);
			nameField.setEnabled(false);
		}
	}
	
	/**
	 * Handle a click on the "Remove" button.
	 * clean up by removing references to this label from the
	 * the font panel, the toolbar, and the styles manager, too.
	 */
	private void removeButtonClicked(){
		String label = nameField.getText().trim();
		// Each cleanup step is guarded or independent, so Remove on a label missing from some
		// places still clears the rest.
		if(isInChoice(label, labelChoice)){
			labelChoice.removeItem(label);
		}
		if(fontPropParentDialog.hasFontStyle(label)){
			fontPropParentDialog.removeFontStyle(label);
		}
		editorPanel.getMFToolbar().removeStylesToolbarEntry(label);	
		StylesManager.removeFontStyle(label);
		// Resetting sets the chooser back to SELECT_STYLE, which disables the panel and the Save
		// and Remove buttons.
		resetValues();
	}
	
	/**
	 * Prepare the dialog for entering a new style: clear the name, enable the
	 * main panel and reset the combo boxes back to their initial values.
	 * Save stays disabled until a name is entered.
	 */
	void newButtonClicked(){
		nameField.setText("");
		nameField.setEnabled(true);
		// Setting SELECT_STYLE fires itemStateChanged and disables the panel, so the panel has to
		// be enabled again after this line.
		labelChoice.setSelectedItem(SELECT_STYLE);				
		setMainPanelEnabled(true);
		familyChoice.setSelectedItem(AttributeConstants.INHERITED);
		weightChoice.setSelectedItem(AttributeConstants.INHERITED);
		slantChoice.setSelectedItem(AttributeConstants.INHERITED);
		removeButton.setEnabled(false);
		saveButton.setEnabled(false);
	}
	
	/**
	 * Reset values at close so that if the user opens up the dialog and hits close
	 * w/o doing anything else all values will be clean.  Just hiding the dialog
	 * closes the dialog but leaves dirty state.  Set visible is false after resetting
	 * values.
	 */
	private void closeButtonClicked(){
		resetValues();
		setVisible(false);
	}
	
	/**
	 * Handle a click on the "Help" button.
	 */
	void helpButtonClicked(){
		HelpInfo.launchHelp(this, "O7839", "ManageFontStyles");
	}
	
	// --------------- Other methods ---------------
	
	/**
	 * Reset variables to initial values
	 */
	void resetValues(){
		labelChoice.setSelectedItem(SELECT_STYLE);
		setMainPanelEnabled(false);
		nameField.setText("");
	}
	
	/**
	 * Update choices so that they reflect the currently selected label.
	 * If the label has no complete font entry, the values are reset.
	 */
	private void updateChoices(String label){
		String[] triple = StylesManager.getFontFromLabel(label);
		// A missing or short entry would fail on the array reads below, so the dialog falls back
		// to its empty state instead.
		if(triple == null || triple.length < 3){
			resetValues();
		} else {
			familyChoice.setSelectedItem(StylesManager.convertAUTOEmpty(triple[0]));
			weightChoice.setSelectedItem(StylesManager.convertAUTOEmpty(triple[1]));
			slantChoice.setSelectedItem( StylesManager.convertAUTOEmpty(triple[2]));
		}
	}
	
	/**
	 * Public entry point that calls newButtonClicked.
	 */
	public void selectAddNew(){
		newButtonClicked();
	}
	
		
	/**
	 * Check whether a label is in a given JComboBox
	 * @param label		label to find
	 * @param choice	specified JComboBox
	 */
	private boolean isInChoice(String label, JComboBox choice){
		int len = choice.getItemCount();
		for(int i = 0; i < len; i++){
			// The cast assumes every item is a String, which holds for every item this dialog
			// adds.
			if(((String)choice.getItemAt(i)).equals(label)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Enable or disable the main panel containing the name and stylistic
	 * pieces of the dialog, together with the Save and Remove buttons.
	 */
	private void setMainPanelEnabled(boolean b){
		nameLabel.setEnabled(b);
		nameField.setEnabled(b);
		familyLabel.setEnabled(b);
		familyChoice.setEnabled(b);
		weightLabel.setEnabled(b);
		weightChoice.setEnabled(b);
		slantLabel.setEnabled(b);
		slantChoice.setEnabled(b);
		saveButton.setEnabled(b);
		removeButton.setEnabled(b);
	}

	/**
	 * Panel which has a bordered look w/o a titled border
	 */
	private class BorderedPanel extends JPanel {
		
		protected void paintComponent(Graphics g){
			// Drawing goes through a copy of the Graphics so colour changes never leak into
			// super.paintComponent or the children.
			Graphics2D g2 = (Graphics2D)g.create();
			// draw a raised frame
			// first line across top
			g2.setColor(getBackground().brighter());
			g2.drawLine(0, 0, getSize().width, 0);
			g2.setColor(getBackground().darker());
			g2.drawLine(0, 1, getSize().width, 1);
			g2.setColor(getBackground().brighter());
			g2.drawLine(1, getSize().height - 2, getSize().width - 1, getSize().height - 2);
			// now left
			g2.setColor(getBackground().brighter());
			g2.drawLine(0, 1, 0, getSize().height - 2);
			g2.setColor(getBackground().darker());
			g2.drawLine(1, 1, 1, getSize().height - 2);
			// now a right 
			g2.setColor(getBackground().brighter());
			g2.drawLine(getSize().width - 1, 1, getSize().width - 1, getSize().height - 1);
			g2.dispose();
			// The frame lines are drawn first and the normal painting runs after them.
			super.paintComponent(g);
		}
	}
}
