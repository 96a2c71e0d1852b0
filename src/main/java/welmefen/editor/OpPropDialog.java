/*
 * Shows and edits the operator attributes of the current editor selection in a dialog, with one
 * label and control per attribute. updateProperties fills the controls from the top box of a
 * SelectionAttributes and keeps that object. apply later writes the control values back onto every
 * box the object's getOp() enumeration yields, so updateProperties must run first. Before anything
 * is written, apply fills empty text fields with defaults and calls validateProperties, which
 * rewrites the fields in normalized form. The controls report edits to this dialog through the
 * item, key and action listeners registered in initUI.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MO;
import welmefen.util.BoxUtilities;

/**
 * A dialog for setting the style attributes of a selected operator.
 */
public class OpPropDialog extends PropertiesDialog{
    
    /**
     * Holds the label and control pairs as a two-column GridBag grid; initUI stacks it above the
     * inherited buttonPanel in the content pane.
     */
    private JPanel choicesPanel = new JPanel();
    
    private JLabel formLabel = new JLabel( Messages.getString("Form"));
    /**
     * Every options array starts with AUTOMATIC: apply removes the attribute when it is selected,
     * and updateProperties selects it when the operator has no value, so it stands for no explicit
     * attribute.
     */
    private static final String FORM_OPTIONS[] = {AUTOMATIC,"prefix","infix","postfix"};
    private JComboBox formChoice = new JComboBox(FORM_OPTIONS);
    
    private JLabel lspaceLabel = new JLabel( Messages.getString("Space to left of operator"));
    /**
     * The four text fields take free text, 8 columns wide; validateProperties checks and
     * normalizes their contents before apply uses them.
     */
    private JTextField lspaceField = new JTextField(8);
    private JLabel rspaceLabel = new JLabel( Messages.getString("Space to right of operator"));
    private JTextField rspaceField = new JTextField(8);
    
    private JLabel stretchyLabel = new JLabel( Messages.getString("Allow stretching"));
    private static final String STRETCHY_OPTIONS[] = {AUTOMATIC,"true","false"};
    private JComboBox stretchyChoice = new JComboBox(STRETCHY_OPTIONS);
    private JLabel symmetricLabel = new JLabel( Messages.getString("Stretch symmetrically"));
    private static final String SYMMETRIC_OPTIONS[] = {AUTOMATIC,"true","false"};
    private JComboBox symmetricChoice = new JComboBox(SYMMETRIC_OPTIONS);
    
    private JLabel maxsizeLabel = new JLabel( Messages.getString("Max Size"));
    private JTextField maxsizeField = new JTextField(8);
    private JLabel minsizeLabel = new JLabel( Messages.getString("Min Size"));
    private JTextField minsizeField = new JTextField(8);
    
    private JLabel largeopLabel = new JLabel( Messages.getString("Enlarge in display style"));
    private static final String LARGEOP_OPTIONS[] = {AUTOMATIC,"true","false"};
    private JComboBox largeopChoice = new JComboBox(LARGEOP_OPTIONS);
    private JLabel moveableLabel = new JLabel( Messages.getString("Move limits to script positions in inline style"));
    private static final String MOVEABLELIMITS_OPTIONS[] = {AUTOMATIC,"true","false"};
    private JComboBox moveablelimitsChoice = new JComboBox(MOVEABLELIMITS_OPTIONS);
    private JLabel accentLabel = new JLabel( Messages.getString("Treat as an accent for positioning"));
    private static final String ACCENT_OPTIONS[] = {AUTOMATIC,"true","false"};
    private JComboBox accentChoice = new JComboBox(ACCENT_OPTIONS);

    /**
     * Constructs an OpPropDialog as a child of the specified
     * Frame parent.
     */
    public OpPropDialog(StyleEditorPanel sEP, Frame parent) {
        // initUI runs after super(...), so the inherited buttonPanel and buttons it adds to the
        // layout are already set up by the superclass constructor.
        super(sEP, parent);
        initUI();
    }
    
    /**
     * Constructs an OpPropDialog as a child of the specified
     * Dialog parent.
     */
    public OpPropDialog(StyleEditorPanel sEP, Dialog parent) {
        // Same setup as the Frame constructor; only the parent type differs.
        super(sEP, parent);
        initUI();
    }
    
    /**
     * Sets up the GUI widgets for this dialog.
     */
    private void initUI() {
       
        setTitle( Messages.getString("Operator Properties"));
        setFont(UIConstants.DIALOG_FONT);
        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        choicesPanel.setLayout(new GridBagLayout());
        
        // add choices
        c.insets = new Insets(4,4,4,4);
        // Each row uses the same four settings: the label gets RELATIVE width and no fill, and the
        // control gets REMAINDER to end the row, with weightx 1.0 so the control column takes the
        // extra width. Every setting is reassigned per component because c is shared and changed
        // in place.
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(formLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(formChoice, c);
        
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(lspaceLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(lspaceField, c);
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(rspaceLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(rspaceField, c);
        
        // Rows are added in this order: form, spaces, sizes, then the stretch and limit choices,
        // which is not the order the fields are declared in.
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(maxsizeLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(maxsizeField, c);
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(minsizeLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(minsizeField, c);
        
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(stretchyLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(stretchyChoice, c);
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(symmetricLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(symmetricChoice, c);
        
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(largeopLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(largeopChoice, c);
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(moveableLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(moveablelimitsChoice, c);
        c.weightx = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(accentLabel, c);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.EAST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(accentChoice, c);
        
        // add buttons
        buttonPanel.setLayout(new GridBagLayout());
        // weighty and gridwidth are reset because c still holds the choice-row settings; gridwidth
        // 1 places OK, Apply and Cancel side by side in one row.
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.CENTER;
        
        buttonPanel.add(okButton, c);
        buttonPanel.add(applyButton, c);
        buttonPanel.add(cancelButton, c);
        // helpButton ends the row, and weightx 1.0 with EAST anchoring pushes it to the right edge
        // of buttonPanel.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        buttonPanel.add(helpButton, c);
        
        // add panels to dialog
        c.insets = new Insets(6,4,2,4);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        pane.add(choicesPanel, c);
        
        c.insets = new Insets(2,4,4,4);
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        pane.add(buttonPanel, c);
        
        // listen for input
        formChoice.addItemListener(this);
        stretchyChoice.addItemListener(this);
        symmetricChoice.addItemListener(this);
        largeopChoice.addItemListener(this);
        moveablelimitsChoice.addItemListener(this);
        accentChoice.addItemListener(this);
        
        lspaceField.addKeyListener(this);
        rspaceField.addKeyListener(this);
        maxsizeField.addKeyListener(this);
        minsizeField.addKeyListener(this);
        
        lspaceField.addActionListener(this);
        rspaceField.addActionListener(this);
        maxsizeField.addActionListener(this);
        minsizeField.addActionListener(this);
        
        // firstFocusable is inherited; it points at the form choice so that control is the one
        // treated as first focusable.
        firstFocusable = formChoice;
        
        // pack runs after all components are added so the dialog is sized to fit them; the size is
        // then fixed.
        pack();
        setResizable(false);
        
    } // initUI()
    
    /**
     * Applies user-specified changes to attributes of selected elements
     * in the editor.
     */
    protected void apply() {
        
		// Returns without changes until updateProperties has stored a selection.
		if (sAttribs == null) return;
               
               // First fill in any empty fields with their defaults:
		// Automatic for the spaces, infinity for max size, 1 for min size.
		if(this.lspaceField.getText().length() == 0)
		{
			this.lspaceField.setText(this.AUTOMATIC);
			this.lspaceField.setCaretPosition(this.AUTOMATIC.length());
		}
		if(this.rspaceField.getText().length() == 0)
		{
			this.rspaceField.setText(this.AUTOMATIC);
			this.rspaceField.setCaretPosition(this.AUTOMATIC.length());
		}
		if(this.maxsizeField.getText().length() == 0)
		{
			this.maxsizeField.setText("infinity");
			this.maxsizeField.setCaretPosition("infinity".length());
		}
		if(this.minsizeField.getText().length() == 0)
		{
			this.minsizeField.setText("1");
			this.minsizeField.setCaretPosition("1".length());
		}
		// Validate the input
		valid = validateProperties();
		if(!valid)
		{
			return; // don't apply property changes if they are invalid
		}
			
		// The same control values are written to every box in the enumeration, so a multi-box
		// selection ends up with identical settings for all ten keys.
		Enumeration e = sAttribs.getOp();
		while (e.hasMoreElements()) {
            Box op = (Box) e.nextElement();

			// form
			String sf = (String) formChoice.getSelectedItem();
			// Each key is the one updateProperties reads for the same control. Choosing AUTOMATIC
			// removes the key instead of storing the AUTOMATIC text.
			if (!sf.equals(AUTOMATIC)) op.setAttributeByKey((short) 13, sf);
			else op.removeAttributeByKey((short) 13);
			
			// left space
			if (!lspaceField.getText().equals(AUTOMATIC)) {
				op.setAttributeByKey((short) 5, lspaceField.getText());
			}
			else op.removeAttributeByKey((short) 5);
			
			// right space
			if (!rspaceField.getText().equals(AUTOMATIC)) {
				op.setAttributeByKey((short) 6, rspaceField.getText());
			}
			else op.removeAttributeByKey((short) 6);
			
			// stretchy
			String ss = (String) stretchyChoice.getSelectedItem();
			if (!ss.equals(AUTOMATIC)) op.setAttributeByKey((short) 7, ss);
			else op.removeAttributeByKey((short) 7);
			
			// symmetric
			String sy = (String) symmetricChoice.getSelectedItem();
			if (!sy.equals(AUTOMATIC)) op.setAttributeByKey((short) 8, sy);
			else op.removeAttributeByKey((short) 8);
			
			// max size
			if (!maxsizeField.getText().equals(AUTOMATIC)  &&
				!maxsizeField.getText().equals("infinity") ) {
				op.setAttributeByKey((short) 9, maxsizeField.getText());
			}
			else op.removeAttributeByKey((short) 9);
			
			// min size
			if (!minsizeField.getText().equals(AUTOMATIC) &&
				!minsizeField.getText().equals("1")         ) {
				op.setAttributeByKey((short) 10, minsizeField.getText());
			}
			else op.removeAttributeByKey((short) 10);
			
			// large op
			String lg = (String) largeopChoice.getSelectedItem();
			if (!lg.equals(AUTOMATIC)) op.setAttributeByKey((short) 11, lg);
			else op.removeAttributeByKey((short) 11);
			
			// movable limits
			String m = (String) moveablelimitsChoice.getSelectedItem();
			if (!m.equals(AUTOMATIC)) op.setAttributeByKey((short) 12, m);
			else op.removeAttributeByKey((short) 12);
			
			// accent
			String a = (String) accentChoice.getSelectedItem();
			if (!a.equals(AUTOMATIC)) op.setAttributeByKey((short) 28, a);
			else op.removeAttributeByKey((short) 28);
                        
		}
                
            // After the write-back, the selection is cleared and the equation repainted so the new
            // attributes show.
            editorPanel.clearSelection();
            editorPanel.repaintEquation();
		
        // disable apply button
                   applyButton.setEnabled(false);
            
    } // apply()
    
    /**
     * Sets up the initial GUI state based upon the form and style
     * attributes of the selected operator.
     */
    public void updateProperties(SelectionAttributes sA) {
        // Highlight the selected objects.
        editorPanel.highlightAncestry();
        // Only the reference is kept; apply takes its values from the controls, not from sA.
        this.sAttribs = sA;	// preserve for later use in apply()
        
        // Only the top box fills the controls, although apply writes to every box that getOp()
        // yields.
        Box op = sA.top;
        // Anything other than an MO shows the no-attribute defaults used in the else branch.
        if ( op instanceof MO ) {
            
            // form
            String form = op.getExplicitAttribute((short) 13);
            // JComboBox is not editable here, so a stored value that is not in FORM_OPTIONS leaves
            // the previous selection unchanged. The same holds for the other combo boxes.
            if (form != null && !form.equals("")) formChoice.setSelectedItem(form);
            else formChoice.setSelectedItem(AUTOMATIC);
            
            // left space
            String lspace = op.getAttributeAsString((short) 5);
            if (lspace != null && !lspace.equals("")) lspaceField.setText(lspace);
            else lspaceField.setText(AUTOMATIC);
            
            
            // right space
            String rspace = op.getAttributeAsString((short) 6);
            if (rspace != null && !rspace.equals("")) rspaceField.setText(rspace);
            else rspaceField.setText(AUTOMATIC);
            
            // stretchy
            String stretchy = op.getExplicitAttribute((short) 7);
            if (stretchy != null && !stretchy.equals("")) stretchyChoice.setSelectedItem(stretchy);
            else stretchyChoice.setSelectedItem(AUTOMATIC);
            
            // symmetric
            String symmetric = op.getExplicitAttribute((short) 8);
            if (symmetric != null && !symmetric.equals("")) {
            	symmetricChoice.setSelectedItem(symmetric);
            }
            else symmetricChoice.setSelectedItem(AUTOMATIC);
            
            // maxsize
            String maxsize = op.getAttributeAsString((short) 9);
            // A missing value shows "infinity", the text apply treats as removal, so pressing OK
            // does not add a max size.
            if (maxsize != null && !maxsize.equals("")) maxsizeField.setText(maxsize);
            else maxsizeField.setText("infinity");
            
            // minsize
            String minsize = op.getAttributeAsString((short) 10);
            // A missing value shows "1", which apply also maps back to removal.
            if (minsize != null && !minsize.equals("")) minsizeField.setText(minsize);
            else minsizeField.setText("1");
            
            // largeop
            String largeop = op.getExplicitAttribute((short) 11);
            if (largeop != null && !largeop.equals("")) largeopChoice.setSelectedItem(largeop);
            else largeopChoice.setSelectedItem(AUTOMATIC);
            
            // movable limits
            String movable = op.getExplicitAttribute((short) 12);
            if (movable != null && !movable.equals("")) moveablelimitsChoice.setSelectedItem(movable);
            else moveablelimitsChoice.setSelectedItem(AUTOMATIC);
            
            // webeq accent
            String accent = op.getExplicitAttribute((short) 28);
            if (accent != null && !accent.equals("")) accentChoice.setSelectedItem(accent);
            else accentChoice.setSelectedItem(AUTOMATIC);
            
        }
        else {
            
            // Applying these defaults without edits removes all ten keys from each box in the
            // selection.
            formChoice.setSelectedItem(AUTOMATIC);
            lspaceField.setText(AUTOMATIC);
            rspaceField.setText(AUTOMATIC);
            stretchyChoice.setSelectedItem(AUTOMATIC);
            symmetricChoice.setSelectedItem(AUTOMATIC);
            maxsizeField.setText("infinity");
            minsizeField.setText("1");
            largeopChoice.setSelectedItem(AUTOMATIC);
            moveablelimitsChoice.setSelectedItem(AUTOMATIC);
            accentChoice.setSelectedItem(AUTOMATIC);
        }
        
        // Apply starts disabled because the controls now match the selection.
        applyButton.setEnabled(false);
        
    } // updateProperties()
       
       /*Validates the user's spacing and size input and warns them if 
         it is not acceptable.*/
       protected boolean validateProperties()
       {
              // The string in the line field
              String lineCheck;
              
              // See if user entered a valid length for lspaceField
	      lineCheck = BoxUtilities.fixNumbersWithUnitList(lspaceField.getText().toLowerCase(),
							      (short) 5);
	      lspaceField.setText(lineCheck);
              
              // AUTOMATIC is exempt. Any other space must be a named space or a number with a
              // unit, so a bare number such as "2" fails.
              if(!(lineCheck.equals(AUTOMATIC))){
                  if(
                     (!BoxUtilities.isNamedSpace(lineCheck))&&
                     (!BoxUtilities.isNumberWithUnit(lineCheck)))
                  {
                      // On failure the field's text is selected and recorded in the inherited
                      // invalidInput, an alert is shown, and checking stops. Fields after this one
                      // are not normalized.
                      lspaceField.selectAll();
                      invalidInput = lspaceField;
                      showAlertMessage( Messages.getString("operator left space"));
                      return false;
                  }
              }
              
              // See if user entered a valid length for rspaceField
	      lineCheck = BoxUtilities.fixNumbersWithUnitList(rspaceField.getText().toLowerCase(),
							      (short) 6);
	      rspaceField.setText(lineCheck);

              if(!(lineCheck.equals(AUTOMATIC))){
                  if(
                     (!BoxUtilities.isNamedSpace(lineCheck))&&
                     (!BoxUtilities.isNumberWithUnit(lineCheck)))
                  {
                      rspaceField.selectAll();
                      invalidInput = rspaceField;
                      showAlertMessage( Messages.getString("operator right space"));
                      return false;
                  }
              }

              // See if user entered a valid length for maxsizeField
	      lineCheck = BoxUtilities.fixNumbersWithUnitList(maxsizeField.getText().toLowerCase(),
							      (short) 9);
	      maxsizeField.setText(lineCheck);

              // Max size accepts "infinity", a named space, or a number whose unit is optional, so
              // "3" passes here but would fail as a space.
              if(!(lineCheck.equals("infinity"))){
                  if(
                     (!BoxUtilities.isNamedSpace(lineCheck))&&
                     (!BoxUtilities.isNumberWithOptionalUnit(lineCheck)))
                  {
                      maxsizeField.selectAll();
                      invalidInput = maxsizeField;
                      showAlertMessage( Messages.getString("max size"));
                      return false;
                  }
              }

              // See if user entered a valid length for minsizeField
	      lineCheck = BoxUtilities.fixNumbersWithUnitList(minsizeField.getText().toLowerCase(),
							      (short) 10);
	      minsizeField.setText(lineCheck);

              // Min size has no special value: "1" passes as a number without a unit, and any
              // other value must be a named space or a number with an optional unit.
              if(!(BoxUtilities.isNamedSpace(lineCheck))&&
                 (!BoxUtilities.isNumberWithOptionalUnit(lineCheck)))
              {
                  minsizeField.selectAll();
                  invalidInput = minsizeField;
                  showAlertMessage( Messages.getString("min size"));
                  return false;
              }

            // Reached only when all four fields pass; each field now holds its normalized text.
            return true;
          }
} // OpPropDialog class
