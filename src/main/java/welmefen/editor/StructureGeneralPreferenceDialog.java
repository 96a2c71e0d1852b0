package welmefen.editor;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import welmefen.app.EEquation;
import welmefen.app.StructureConfigurationInfo;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.TextNode;

/**
 * This class defines ruler show/hide state, Unit and the non-MathML elements
 * display state for the whole equation.
 * 
 */
public class StructureGeneralPreferenceDialog extends StyleGeneralPreferenceDialog {
	private String helpID = "O459"; //$NON-NLS-1$		
	// show ruler description
	private JCheckBox ruler_checkbox = new JCheckBox(Messages.getString("Show ruler")); //$NON-NLS-1$
	private JLabel ruler_unit_label = new JLabel(Messages.getString("Ruler units:"), SwingConstants.LEFT); //$NON-NLS-1$
	private JComboBox ruler_unit_choice = new JComboBox(); 
	// Non-MathML elements display description
	private JLabel nonMMLLabel = new JLabel(Messages.getString("Enable safe mode for non-MathML elements:")); //$NON-NLS-1$
	private JPanel panel = new JPanel(new GridBagLayout());
	private JCheckBox displayNoneCheckBox = new JCheckBox(Messages.getString("Enable none"), false); //$NON-NLS-1$
	private JCheckBox displayPICheckBox = new JCheckBox(Messages.getString("Processing instructions"), false); //$NON-NLS-1$
	private JCheckBox displayCommentCheckBox = new JCheckBox(Messages.getString("Comments"), false); //$NON-NLS-1$
	private JCheckBox displayTagsCheckBox = new JCheckBox(Messages.getString("Non-MathML tags"), false); //$NON-NLS-1$
	private JCheckBox displayAllCheckBox = new JCheckBox(Messages.getString("Enable all"), false);	 //$NON-NLS-1$
	// Warning settings if user presses Copy/Paste/Cut in non MathML elements
	private JCheckBox displayFMWarning = new JCheckBox(Messages.getString("Display non-MathML element warning"), true); //$NON-NLS-1$
	// the non-MML display setting for equation
	private boolean isNonMMLDisplayable = false;
	/**
	 * Bit mask of shown non-MathML kinds: 2 is processing instructions, 4 comments, 8 tags, so 14
	 * means all three and 0 means none.
	 */
	private int nonMMLDisplayTypes = 0;  // default disabled  
	// the warning setting for Copy/Paste/Cut key actions
	private boolean isDisplayFMWarning = true; // default enabled 	
	private StructureEditTopWindow editorWindow;
	private StructureConfigurationInfo configInfo;
	/**
	 * Shared by the single-argument constructors; one instance serves every dialog built without
	 * an explicit config.
	 */
	private static final StructureConfigurationInfo DEFAULT_CONFIG = new StructureConfigurationInfo();

	public StructureGeneralPreferenceDialog(Frame frame) {
		this(frame, DEFAULT_CONFIG);
	}

	public StructureGeneralPreferenceDialog(Frame frame,
			StructureConfigurationInfo config) {
		super(frame, config);
		// The owner passed in must itself be a StructureEditTopWindow, or this cast throws
		// ClassCastException.
		editorWindow = (StructureEditTopWindow) frame;
		this.configInfo = config;
		addStructureUI();
	}
	public StructureGeneralPreferenceDialog(Frame frame,
			JApplet applet, StructureConfigurationInfo config) {
		super(frame, applet, config);
		editorWindow = (StructureEditTopWindow) applet;
		this.configInfo = config;
		addStructureUI();
	}
	
	public StructureGeneralPreferenceDialog(Dialog dialog) {
		this(dialog, DEFAULT_CONFIG);
	}

	public StructureGeneralPreferenceDialog(Dialog dialog,
			StructureConfigurationInfo config) {
		super(dialog, config);
		editorWindow = (StructureEditTopWindow) dialog;
		this.configInfo = config;
		addStructureUI();
	}
	
	/**
	 * Must run after the super constructor has built mainPanel, since the ruler rows are inserted
	 * into it by index.
	 */
	private void addStructureUI(){
		setHelpID(helpID);
		// position in mainPanel where the ruler rows are inserted
		int row = 2;
		GridBagConstraints gbc = new GridBagConstraints();
		// if has ruler option
		if (this.configInfo.includeRulerOption()) {
			gbc.insets = new Insets(3, 6, 3, 6);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = 1;
			gbc.weightx = 1.0;		
			mainPanel.add(ruler_checkbox, gbc, row);
			ruler_unit_choice.addItem(Ruler.U_INCHES);
			ruler_unit_choice.addItem(Ruler.U_CENTIMETERS);
			ruler_unit_choice.addItem(Ruler.U_POINTS);
			ruler_unit_choice.addItem(Ruler.U_PICAS);
		
			JPanel temp = new JPanel();
			temp.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
			temp.add(ruler_unit_label);
			temp.add(ruler_unit_choice);
			gbc.anchor = GridBagConstraints.EAST;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(temp, gbc, ++row);

			ruler_checkbox.addItemListener(this);
			ruler_checkbox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleCheckboxes(event);
				}
			});

			// Get the ruler status information
			boolean currentRulerStatus = editorWindow.getRulerEnabled();

			// sync settings
			ruler_checkbox.setSelected(currentRulerStatus);
			enableRuler(currentRulerStatus);
		}
		
		// if has Non-MathML settings
		if (this.configInfo.includeNonMMLOption()) {
			panel.setBorder(BorderFactory.createEtchedBorder());

			ActionListener l = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleCheckboxes(event);
				}
			};
			displayAllCheckBox.addActionListener(l);
			displayNoneCheckBox.addActionListener(l);
			displayCommentCheckBox.addActionListener(l);
			displayPICheckBox.addActionListener(l);
			displayTagsCheckBox.addActionListener(l);
			displayFMWarning.addActionListener(l);	
			
			gbc.anchor = GridBagConstraints.WEST;
			gbc.ipadx = 10;
			gbc.ipady = 3;
			// Added with the constraints left by the ruler block if that ran, so this panel takes
			// the full remaining row width.
			mainPanel.add(panel, gbc);
	
			gbc.insets = new Insets(0, 6, 0, 0);
	
			gbc.gridwidth = 1;
			panel.add(nonMMLLabel, gbc);
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(new JPanel(), gbc);
	
			// Three columns with an empty cell after "Enable all", so the three kind checkboxes
			// line up together on the second row.
			JPanel tempPanel = new JPanel(new GridLayout(0, 3, 3, 3));
			tempPanel.add(displayNoneCheckBox);
			tempPanel.add(displayAllCheckBox);
			tempPanel.add(new JPanel());
			tempPanel.add(displayPICheckBox);
			tempPanel.add(displayCommentCheckBox);
			tempPanel.add(displayTagsCheckBox);
	
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 20, 6, 0);
			panel.add(tempPanel, gbc);
	
			gbc.insets = new Insets(3, 6, 3, 6);
			gbc.anchor = GridBagConstraints.WEST;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			panel.add(displayFMWarning, gbc);		
			
			// get settings				
			isDisplayFMWarning = editorWindow.getDisplayFMWarning();
			// sync settings
			displayFMWarning.setSelected(isDisplayFMWarning);
		}
		pack();
		// Loads the window's current preferences into the controls, overriding the literal
		// defaults set at field creation.
		setAllValues(false);
	}
	
	/**
	 * Keeps none, all and the three kind boxes consistent: "none" and "all" act like radio choices
	 * that cannot be unchecked directly, and the kind boxes switch between them.
	 */
	public void handleCheckboxes (ActionEvent e)
	{
		if (e.getSource() == ruler_checkbox){
			if (ruler_checkbox.isSelected()) {
				enableRuler(true);
			} else {
				enableRuler(false);
			}		
		}
		else if (e.getSource() == displayFMWarning){
			// whether or not to show warning
			isDisplayFMWarning = displayFMWarning.isSelected();						
		}	
		else if (e.getSource() == displayAllCheckBox) {
			//prohibit user to uncheck
			if (displayAllCheckBox.isSelected()) {
				isNonMMLDisplayable = true; // enable Non-MathML elements display
				displayNoneCheckBox.setSelected(false);
				displayPICheckBox.setSelected(true);
				displayCommentCheckBox.setSelected(true);
				displayTagsCheckBox.setSelected(true);
			}
			// Rechecked unconditionally, so clicking a checked "Enable all" leaves it checked; it
			// can only be cleared by choosing "none" or unchecking a kind box.
			displayAllCheckBox.setSelected(true);
		}
		else if (e.getSource() == displayNoneCheckBox) {
			//prohibit user to uncheck
			if (displayNoneCheckBox.isSelected()) {
				isNonMMLDisplayable = false; // disable Non-MathML elements display
				displayPICheckBox.setSelected(false);
				displayCommentCheckBox.setSelected(false);
				displayTagsCheckBox.setSelected(false);
				displayAllCheckBox.setSelected(false);
			}
			displayNoneCheckBox.setSelected(true);
		}
		else if (e.getSource() == displayCommentCheckBox ||
				e.getSource() == displayPICheckBox ||
				e.getSource() == displayTagsCheckBox ) {
			// For example checking only Comments sets partial mode (none and all both off);
			// checking all three turns "all" on; clearing the last one turns "none" back on.
			if (displayPICheckBox.isSelected() || 
					displayTagsCheckBox.isSelected() || 
					displayCommentCheckBox.isSelected()) {
				// if all itemes are checked
				if (displayPICheckBox.isSelected() && displayTagsCheckBox.isSelected() && 
						displayCommentCheckBox.isSelected()) {
					isNonMMLDisplayable = true;
					displayAllCheckBox.setSelected(true);
				}
				else {
					isNonMMLDisplayable = true;
					displayNoneCheckBox.setSelected(false);
					displayAllCheckBox.setSelected(false);
				}
			}
			else  { // if no itemes is checked
				isNonMMLDisplayable = false; // disable Non-MathML elements display
				displayNoneCheckBox.setSelected(true);
			}
		}
	}

	private void enableRuler(boolean boo) {
		ruler_unit_label.setEnabled(boo);
		ruler_unit_choice.setEnabled(boo);
	}
	/**
	 * By default, use local settings to update the dialog. For "Default" button
	 * pressed, use System default for "display" setting, otherwise, use user
	 * preference settings.
	 */
	public void updateValues() {
		// use local user preference
		setAllValues(false);
		super.updateValues();
	}
	
	/**
	 * When isDefault is true the ruler is shown in inches with no non-MathML kinds and the warning
	 * on; otherwise values come from the editor window.
	 */
	private void setAllValues(boolean isDefault){
		if (isDefault) {
			isDisplayFMWarning = true;
			nonMMLDisplayTypes = 0;
			setValues(true, "Inches", //$NON-NLS-1$ 
					nonMMLDisplayTypes == 0, 
					(nonMMLDisplayTypes&2) == 2,
					(nonMMLDisplayTypes&4) == 4,
					(nonMMLDisplayTypes&8) == 8,
					(nonMMLDisplayTypes&14) == 14,
					isDisplayFMWarning
					);
		} else {
			isDisplayFMWarning = editorWindow.getDisplayFMWarning();  // current user preference
			nonMMLDisplayTypes = editorWindow.getNonMMLDisplayTypes();
			setValues(editorWindow.getRulerEnabled(), // current user preference
					editorWindow.getRulerUnit(), // current user preference
					nonMMLDisplayTypes == 0, 
					(nonMMLDisplayTypes&2) == 2,
					(nonMMLDisplayTypes&4) == 4,
					(nonMMLDisplayTypes&8) == 8,
					(nonMMLDisplayTypes&14) == 14,
					isDisplayFMWarning
					);
		}		
	}
	
	private void setValues(boolean rulerEnabled, String rulerUnit, boolean displayNone, boolean displayPI, boolean displayComment, 
				boolean displayTags, boolean displayAll, boolean displayWarning ) {
		ruler_checkbox.setSelected(rulerEnabled);
		ruler_unit_choice.setSelectedItem(Messages.getString(rulerUnit));
		displayNoneCheckBox.setSelected(displayNone);
		displayPICheckBox.setSelected(displayPI);
		displayCommentCheckBox.setSelected(displayComment);
		displayTagsCheckBox.setSelected(displayTags);
		displayAllCheckBox.setSelected(displayAll);
		displayFMWarning.setSelected(displayWarning);
		
		// Derived from the "none" box rather than the mask, so an all-zero mask and a checked
		// "none" both mean not displayable.
		isNonMMLDisplayable = !displayNoneCheckBox.isSelected();
	}
	protected void okButtonClicked() {
		//save settings for ruler
		editorWindow.setRulerEnabled(ruler_checkbox.isSelected());
		editorWindow.setRulerUnit(Ruler.getUnitFromLabel((String)ruler_unit_choice.getSelectedItem()));
		// save settings for warning Copy/Paste/Cut key actions for Non-MathML elements
		editorWindow.setDisplayFMWarning(isDisplayFMWarning);
		//save settings for Non-MathMML elements display
		editorWindow.setDisplayNonMML(isNonMMLDisplayable);
		// Rebuilds the mask from the checkboxes; "none" adds nothing and "all" adds 14, so
		// checking PI and Tags gives 2|8 = 10.
		int temp = 0;
		if (displayNoneCheckBox.isSelected()) {
			temp |= 0;
		}
		if (displayPICheckBox.isSelected()) {
			temp |= 2;
		}
		if (displayCommentCheckBox.isSelected()) {
			temp |= 4;
		}
		if (displayTagsCheckBox.isSelected()) {
			temp |= 8;
		}
		if (displayAllCheckBox.isSelected()) {
			temp |= 14;
		}
		nonMMLDisplayTypes = temp;

		// only if the setting is changed, update
		if (nonMMLDisplayTypes != editorWindow.getNonMMLDisplayTypes()) {
			editorWindow.setNonMMLDisplayTypes(nonMMLDisplayTypes);
			// Move the Cursor if its Box became hidden by the new non-MathML settings.
			correctCursorOwner();
		}
		super.okButtonClicked();
	}
	
	protected void cancelButtonClicked() {
		// Throws away edits by reloading from the window, since the controls were changed live
		// without saving.
		setAllValues(false);
		super.cancelButtonClicked();
	}	

	protected void defaultsButtonClicked(){
		setAllValues(true);
		super.defaultsButtonClicked();
	}
	
	/**
	 * search for a new owner box for cursor if it is necessary
	 */
	private void correctCursorOwner() {
		
		EEquation eEq = (EEquation)editorWindow.getMathMLDocument();
		Cursor cur = eEq.getECursor();
		Box obox = cur.getBox();
		if (obox instanceof TextNode && !((TextNode)obox).isDisplayable()){
			Box parent = obox.getParent();
			Box leftBox =  (Box)obox.getPreviousSibling(false);
			Box rightBox = (Box)obox.getNextSibling(false);
			// search for previous peer
			TextNode tn = ((TextNode)obox).getPrevPeer();
			while (tn != null) {
				if (tn.isDisplayable()) {
					break;
				}
				tn = tn.getPrevPeer();
			}			
			// search for next peer
			TextNode tn2 = ((TextNode)obox).getNextPeer();
			while (tn2 != null) {
				if (tn2.isDisplayable()) {
					break;
				}
				else {
					tn2 = tn2.getNextPeer();
				}
			}					
			if (parent.type == 2) { // parent keeps its text positions in UData
				// A previous peer at the same UData position can take over the cursor with no
				// change in where it sits.
				if (tn != null && tn.getPosInUData() == ((TextNode)obox).getPosInUData()) { // previous peer has the same UData position
					cur.setBox(tn); 				
				}
				else {
					// set to current position UData
					cur.setBox(parent, ((TextNode)obox).getPosInUData());
				}				
			}
			else { 	// normal elements
					if (tn != null && tn.getPosInChildren() == ((TextNode)obox).getPosInChildren()){ // previous peer has the same Children position
							cur.setBox(tn); 
					}else {
						// left sibling has priority than right one
						if (leftBox != null) {
							cur.setBox(leftBox);
						} 
						else if (tn2 != null) {
							// Offset 0 puts the cursor at the start of the box to the right.
							cur.setBox(tn2, 0);
						}
						else if (rightBox != null) {
							cur.setBox(rightBox, 0);
						}	
						else {
							cur.setBox(parent);
						}
					}
			}
		}
	}	
	
}
