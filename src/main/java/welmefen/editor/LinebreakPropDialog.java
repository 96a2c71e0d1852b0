/*
 * Swing properties dialog that shows and edits line-breaking and indentation attributes on the box
 * at the top of the editor's current selection. initUI builds a two-column form of labels and
 * controls plus a button row, and registers the dialog as listener on every control.
 * updateProperties stores the selection attributes and loads each control from the selection's top
 * box. apply fills blank fields, calls validateProperties, and then sets or removes one attribute
 * key per control on that same box. Both paths go through getSelectionTop, so the box that is read
 * is the box that is written, and apply does nothing until updateProperties has supplied non-null
 * selection attributes.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MO;
import welmefen.schema.MSpace;
import welmefen.util.BoxUtilities;

/**
 *  Dialog for setting linebreak attributes.
 *  The linebreak attribute itself is only editable on MO and MSpace.
 */
public class LinebreakPropDialog extends PropertiesDialog {

    /**
     * Holds only the label and control rows; the button panel is added separately to the content
     * pane so the two can have different insets and weights.
     */
    private JPanel choicesPanel = new JPanel();
    private JLabel linebreakLabel = new JLabel("linebreak");
    /**
     * The first entry, auto, is the default: apply removes the attribute when it is selected
     * instead of storing it, and updateProperties selects it when the box has no explicit value.
     */
    private final static String[] LINEBREAK_OPTIONS = { "auto",
            "newline", "nobreak", "goodbreak", "badbreak" };
    private JComboBox linebreakChoice = new JComboBox( LINEBREAK_OPTIONS );

    private JLabel lineleadingLabel = new JLabel("lineleading");
    private JTextField lineleadingField = new JTextField(8);

    private JLabel linebreakstyleLabel = new JLabel("linebreakstyle");
    /**
     * Uses the inherited AUTOMATIC constant instead of the literal auto as its default entry;
     * apply and updateProperties compare against that same constant, so all three must stay in
     * step.
     */
    private final static String[] LINEBREAKSTYLE_OPTIONS = { AUTOMATIC, "before", "after" };
    private JComboBox linebreakstyleChoice = new JComboBox( LINEBREAKSTYLE_OPTIONS );

    private JLabel linebreakmultcharLabel = new JLabel("linebreakmultchar");
    private JTextField linebreakmultcharField = new JTextField(8);

    private JLabel indentalignLabel = new JLabel("indentalign");
    private final static String[] INDENTALIGN_OPTIONS = { "auto",
            "left", "center", "right", "id" };
    private JComboBox indentalignChoice = new JComboBox( INDENTALIGN_OPTIONS );

    private JLabel indentshiftLabel = new JLabel("indentshift");
    private JTextField indentshiftField = new JTextField(8);

    private JLabel indenttargetLabel = new JLabel("indenttarget");
    /**
     * Unlike the other text fields, an empty value here means unset: updateProperties shows an
     * empty string instead of INHERITED, apply removes the attribute when the text is empty, and
     * validateProperties does not check this field.
     */
    private JTextField indenttargetField = new JTextField(8);

    private JLabel indentalignfirstLabel = new JLabel("indentalignfirst");
    /**
     * Adds indentalign as a sixth choice beyond INDENTALIGN_OPTIONS; apply writes it like any
     * other non-auto entry.
     */
    private final static String[] INDENTALIGNFIRST_OPTIONS = { "auto",
            "left", "center", "right", "id", "indentalign" };
    private JComboBox indentalignfirstChoice = new JComboBox( INDENTALIGNFIRST_OPTIONS );

    private JLabel indentshiftfirstLabel = new JLabel("indentshiftfirst");
    private JTextField indentshiftfirstField = new JTextField(8);

    private JLabel indentalignlastLabel = new JLabel("indentalignlast");
    /**
     * Same entries as INDENTALIGNFIRST_OPTIONS but a separate array, so either list can change
     * without affecting the other combo box.
     */
    private final static String[] INDENTALIGNLAST_OPTIONS = { "auto",
            "left", "center", "right", "id", "indentalign" };
    private JComboBox indentalignlastChoice = new JComboBox( INDENTALIGNLAST_OPTIONS );

    private JLabel indentshiftlastLabel = new JLabel("indentshiftlast");
    private JTextField indentshiftlastField = new JTextField(8);


    /**
     * Both constructors build the full form right after the superclass constructor, so every
     * control exists before updateProperties or apply can run.
     */
    public LinebreakPropDialog(StyleEditorPanel panel, Frame owner) {
        super(panel, owner);
        initUI();
    }

    public LinebreakPropDialog(StyleEditorPanel panel, Dialog owner) {
        super(panel, owner);
        initUI();
    }

    /**
     * Builds the dialog once per instance: eleven label and control rows, a button row, listener
     * registration and a fixed size from pack.
     */
    private void initUI() {
        setTitle( Messages.getString("Linebreak Attributes") );
        setFont(UIConstants.DIALOG_FONT);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());

	// One constraints object is shared by every add call below; GridBagLayout copies it on add, so
	// later changes do not affect components already added, but any field not reset carries over
	// to the next add.
	GridBagConstraints gbc = new GridBagConstraints();

	// Set panel without button panel to use grid-bag layout
	choicesPanel.setLayout (new GridBagLayout());
	gbc.insets = new Insets(4, 4, 4, 4);

        // Each row is a pair: the label uses RELATIVE width and zero weight so it stays at its
        // preferred size on the west, and the control uses REMAINDER width, weight 1 and
        // horizontal fill so it ends the row and takes the spare width. The label column is
        // therefore as wide as its widest label and the controls share what remains.
        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
	choicesPanel.add(linebreakLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(linebreakChoice, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(lineleadingLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(lineleadingField, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(linebreakstyleLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(linebreakstyleChoice, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(linebreakmultcharLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(linebreakmultcharField, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(indentalignLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(indentalignChoice, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(indentshiftLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(indentshiftField, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(indenttargetLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(indenttargetField, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(indentalignfirstLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(indentalignfirstChoice, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(indentshiftfirstLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(indentshiftfirstField, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(indentalignlastLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(indentalignlastChoice, gbc);

        gbc.weightx = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(indentshiftlastLabel, gbc);
        gbc.weightx = 1.0;
	gbc.anchor = GridBagConstraints.EAST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(indentshiftlastField, gbc);

	// Set button panel
	buttonPanel.setLayout (new GridBagLayout());

        // Weights and fill are reset here because the last form row left weightx at 1 and fill
        // HORIZONTAL; OK, Apply and Cancel each take one centered cell at their preferred size.
        gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridwidth = 1;
	gbc.fill = GridBagConstraints.NONE;
	gbc.anchor = GridBagConstraints.CENTER;
	buttonPanel.add(okButton, gbc);
	buttonPanel.add(applyButton, gbc);
	buttonPanel.add(cancelButton, gbc);
	// Help ends the row with weight 1 and an EAST anchor, so the spare width of the button row
	// lands in its cell and pushes it to the right edge.
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.anchor = GridBagConstraints.EAST;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	buttonPanel.add(helpButton, gbc);

        // Set the main pane for this dialog
	gbc.insets = new Insets(6, 4, 2, 4);
	// gridwidth is still REMAINDER from the Help button, so the form panel fills a whole row of
	// the content pane and the button panel added next lands on the row below it.
	gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
	contentPane.add(choicesPanel, gbc);

	// Show buttonPanel below the main properties pane
	gbc.insets = new Insets(2, 4, 4, 4);
	// Fill stays HORIZONTAL from the form panel, so the button panel is stretched to the dialog
	// width, which is what lets the Help button reach the right edge.
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	contentPane.add(buttonPanel, gbc);

	// The dialog itself listens to every control: combo boxes report selection changes, and text
	// fields report both key strokes and Enter presses.
	linebreakChoice.addItemListener( this );
        linebreakstyleChoice.addItemListener( this );
        indentalignChoice.addItemListener( this );
        indentalignfirstChoice.addItemListener( this );
        indentalignlastChoice.addItemListener( this );

        lineleadingField.addKeyListener( this );
        linebreakmultcharField.addKeyListener( this );
        indentshiftField.addKeyListener( this );
        indenttargetField.addKeyListener( this );
        indentshiftfirstField.addKeyListener( this );
        indentshiftlastField.addKeyListener( this );

        lineleadingField.addActionListener( this );
        linebreakmultcharField.addActionListener( this );
        indentshiftField.addActionListener( this );
        indenttargetField.addActionListener( this );
        indentshiftfirstField.addActionListener( this );
        indentshiftlastField.addActionListener( this );

	// pack sizes the dialog to the preferred size of its content and setResizable(false) then
	// fixes that size, so adding a row here grows the dialog without other changes.
	firstFocusable = linebreakChoice;
	pack();
	setResizable(false);
    }

    /**
     *  Apply button event handler.
     */
    @Override
    protected void apply() {

        // Without selection attributes, or with no top box, there is nothing to read or write, so
        // apply is a no-op until updateProperties has run with a selection.
        if (sAttribs == null || sAttribs.top == null) {
            return;
        }

        // Missing values are interpreted as ( inherit );
        if ( lineleadingField.getText().length() == 0 ) {
            // A blank field is rewritten to INHERITED before validation, so it passes the
            // INHERITED check there and the matching attribute is removed below instead of set.
            // Example: clearing lineleading and pressing Apply leaves the field showing INHERITED
            // and removes key 107 from the box. The caret is moved to the end of the new text.
            lineleadingField.setText( INHERITED );
            lineleadingField.setCaretPosition( INHERITED.length() );
        }

        if ( linebreakmultcharField.getText().length() == 0 ) {
            linebreakmultcharField.setText( INHERITED );
            linebreakmultcharField.setCaretPosition( INHERITED.length() );
        }

        if ( indentshiftField.getText().length() == 0 ) {
            indentshiftField.setText( INHERITED );
            indentshiftField.setCaretPosition( INHERITED.length() );
        }

        if ( indentshiftfirstField.getText().length() == 0 ) {
            indentshiftfirstField.setText( INHERITED );
            indentshiftfirstField.setCaretPosition( INHERITED.length() );
        }

        if ( indentshiftlastField.getText().length() == 0 ) {
            indentshiftlastField.setText( INHERITED );
            indentshiftlastField.setCaretPosition( INHERITED.length() );
        }

        // Validate contents
        valid = validateProperties();
        // validateProperties also rewrites the fields with normalized text, so the values read
        // below are the normalized ones; the result is kept in the inherited valid flag, and an
        // invalid field stops apply before any attribute changes.
        if ( !valid )
            return;  // Abort operation on invalid input

        // Every attribute below is written to this one box, the same one updateProperties read
        // from; for each control the rule is the same: the default entry or INHERITED removes the
        // key, anything else sets it to the control's value.
        Box top = getSelectionTop();

        // For boxes other than MO and MSpace, updateProperties forced this combo to auto and
        // disabled it, so apply removes key 73 from them instead of leaving an earlier value.
        String linebreak = (String)linebreakChoice.getSelectedItem();
        if ( !linebreak.equals("auto") ) {
            top.setAttributeByKey( (short) 73, linebreak );
        } else {
            top.removeAttributeByKey( (short) 73 );
        }
        if ( !lineleadingField.getText().equals( INHERITED ) ) {
            top.setAttributeByKey( (short) 107, lineleadingField.getText() );
        } else {
            top.removeAttributeByKey( (short) 107 );
        }

        String linebreakstyle = (String)linebreakstyleChoice.getSelectedItem();
        if ( !linebreakstyle.equals(AUTOMATIC) ) {
            top.setAttributeByKey( (short) 108, linebreakstyle );
        } else {
            top.removeAttributeByKey( (short) 108 );
        }
        // This value is written as typed, after the blank-to-INHERITED substitution;
        // validateProperties does not check it.
        if ( !linebreakmultcharField.getText().equals( INHERITED ) ) {
            top.setAttributeByKey( (short) 109, linebreakmultcharField.getText() );
        } else {
            top.removeAttributeByKey( (short) 109 );
        }

        String indentalign = (String)indentalignChoice.getSelectedItem();
        if ( !indentalign.equals("auto") ) {
            top.setAttributeByKey( (short) 110, indentalign );
        } else {
            top.removeAttributeByKey( (short) 110 );
        }
        if ( !indentshiftField.getText().equals( INHERITED ) ) {
            top.setAttributeByKey( (short) 111, indentshiftField.getText() );
        } else {
            top.removeAttributeByKey( (short) 111 );
        }

        // Tested for emptiness instead of against INHERITED, matching how updateProperties fills
        // this field.
        if ( indenttargetField.getText().length() > 0 ) {
            top.setAttributeByKey( (short) 112, indenttargetField.getText() );
        } else {
            top.removeAttributeByKey( (short) 112 );
        }

        String indentalignfirst = (String)indentalignfirstChoice.getSelectedItem();
        if ( !indentalignfirst.equals("auto") ) {
            top.setAttributeByKey( (short) 113, indentalignfirst );
        } else {
            top.removeAttributeByKey( (short) 113 );
        }
        if ( !indentshiftfirstField.getText().equals( INHERITED ) ) {
            top.setAttributeByKey( (short) 114, indentshiftfirstField.getText() );
        } else {
            top.removeAttributeByKey( (short) 114 );
        }

        String indentalignlast = (String)indentalignlastChoice.getSelectedItem();
        if ( !indentalignlast.equals("auto") ) {
            top.setAttributeByKey( (short) 115, indentalignlast );
        } else {
            top.removeAttributeByKey( (short) 115 );
        }
        if ( !indentshiftlastField.getText().equals( INHERITED ) ) {
            top.setAttributeByKey( (short) 116, indentshiftlastField.getText() );
        } else {
            top.removeAttributeByKey( (short) 116 );
        }

        // After writing, the selection is cleared and the equation repainted so the new attributes
        // show, and Apply stays disabled until another edit.
        editorPanel.clearSelection();
        editorPanel.repaintEquation();
        applyButton.setEnabled( false );
    }

    /**
     *  Update properties in the dialog.
     */
    public void updateProperties( SelectionAttributes sAttribs ) {
        editorPanel.highlightAncestry();
        // sAttribs must be stored before getSelectionTop is called, because that method reads the
        // field; this is also what makes a later apply act on the same box.
        this.sAttribs = sAttribs;

        Box top = getSelectionTop();
        // Only MO and MSpace boxes get an enabled linebreak row; for any other box the row is
        // disabled and shows auto without reading the box's key 73.
        if ( (top instanceof MO) || (top instanceof MSpace) ) {
            linebreakLabel.setEnabled( true );
            linebreakChoice.setEnabled( true );
            String selection = top.getExplicitAttribute( (short) 73 );
            if ( selection == null || selection.length() == 0 ) {
                linebreakChoice.setSelectedItem("auto");
            } else {
                linebreakChoice.setSelectedItem(selection);
            }
        } else {
            linebreakLabel.setEnabled( false );
            linebreakChoice.setSelectedItem("auto");
            linebreakChoice.setEnabled( false );
        }

        // Each remaining control shows the box's explicit value when it is non-null and non-empty;
        // otherwise text fields show INHERITED, combo boxes their default entry, and indenttarget
        // an empty string. Only explicit attributes are read, so values a box would take from its
        // ancestors are not shown.
        String explicitValue = top.getExplicitAttribute( (short) 107 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            lineleadingField.setText( explicitValue );
        } else {
            lineleadingField.setText( INHERITED );
        }
        explicitValue = top.getExplicitAttribute( (short) 108 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            linebreakstyleChoice.setSelectedItem( explicitValue );
        } else {
            linebreakstyleChoice.setSelectedItem( AUTOMATIC );
        }
        explicitValue = top.getExplicitAttribute( (short) 109 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            linebreakmultcharField.setText( explicitValue );
        } else {
            linebreakmultcharField.setText( INHERITED );
        }
        explicitValue = top.getExplicitAttribute( (short) 110 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            indentalignChoice.setSelectedItem( explicitValue );
        } else {
            indentalignChoice.setSelectedItem( "auto" );
        }
        explicitValue = top.getExplicitAttribute( (short) 111 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            indentshiftField.setText( explicitValue );
        } else {
            indentshiftField.setText( INHERITED );
        }
        explicitValue = top.getExplicitAttribute( (short) 112 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            indenttargetField.setText( explicitValue );
        } else {
            indenttargetField.setText( "" );
        }
        explicitValue = top.getExplicitAttribute( (short) 113 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            indentalignfirstChoice.setSelectedItem( explicitValue );
        } else {
            indentalignfirstChoice.setSelectedItem( "auto" );
        }
        explicitValue = top.getExplicitAttribute( (short) 114 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            indentshiftfirstField.setText( explicitValue );
        } else {
            indentshiftfirstField.setText( INHERITED );
        }
        explicitValue = top.getExplicitAttribute( (short) 115 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            indentalignlastChoice.setSelectedItem( explicitValue );
        } else {
            indentalignlastChoice.setSelectedItem( "auto" );
        }
        explicitValue = top.getExplicitAttribute( (short) 116 );
        if ( explicitValue != null && explicitValue.length() != 0 ) {
            indentshiftlastField.setText( explicitValue );
        } else {
            indentshiftlastField.setText( INHERITED );
        }

        // Apply is disabled last, after every control is loaded, because the setSelectedItem calls
        // above can fire item events to this dialog; loading therefore leaves nothing pending.
        applyButton.setEnabled( false );
    }

    /**
     *  Validates all properties in the dialog.
     *  Normalized values are written back into the fields; nothing is applied to the boxes.
     * @return Is this set of properties valid.
     */
    @Override
    protected boolean validateProperties() {

        // Verify lineleading field
        String value = lineleadingField.getText().toLowerCase();
        // Text is lowercased and passed to fixNumbersWithUnitList with the field's attribute key,
        // and the result replaces the field text whether or not it then validates. It is accepted
        // if it equals INHERITED, is a named space, or passes isNumberWithUnit.
        String newValue = BoxUtilities.fixNumbersWithUnitList( value, (short) 107 );
        lineleadingField.setText( newValue );
        if ( newValue.equals( INHERITED )
            || BoxUtilities.isNamedSpace(newValue)
            || BoxUtilities.isNumberWithUnit(newValue) ) {
            // valid
        } else {
            // On failure the field's text is selected, remembered as invalidInput and named in the
            // alert, and validation stops here, so at most one field is reported per call and
            // later fields are left unnormalized.
            lineleadingField.selectAll();
            invalidInput = lineleadingField;
            showAlertMessage( "lineleading" );
            return false;
        }

        // Verify indentshift field
        value = indentshiftField.getText().toLowerCase();
        // Same normalize-then-check sequence and the same acceptance rule as lineleading, with
        // this field's own attribute key.
        newValue = BoxUtilities.fixNumbersWithUnitList( value, (short) 111 );
        indentshiftField.setText( newValue );
        if ( newValue.equals( INHERITED )
            || BoxUtilities.isNamedSpace(newValue)
            || BoxUtilities.isNumberWithUnit(newValue) ) {
            // valid
        } else {
            indentshiftField.selectAll();
            invalidInput = indentshiftField;
            showAlertMessage( "indentshift" );
            return false;
        }

        // Verify indentshiftfirst field
        value = indentshiftfirstField.getText().toLowerCase();
        newValue = BoxUtilities.fixNumbersWithUnitList( value, (short) 114 );
        indentshiftfirstField.setText( newValue );
        // This field and indentshiftlast below use isNumberWithOptionalUnit where lineleading and
        // indentshift use isNumberWithUnit; that is the only difference between the four checks.
        if ( newValue.equals( INHERITED )
            || BoxUtilities.isNamedSpace(newValue)
            || BoxUtilities.isNumberWithOptionalUnit(newValue) ) {
            // valid
        } else {
            indentshiftfirstField.selectAll();
            invalidInput = indentshiftfirstField;
            showAlertMessage( "indentshiftfirst" );
            return false;
        }

        // Verify indentshiftlast field
        value = indentshiftlastField.getText().toLowerCase();
        newValue = BoxUtilities.fixNumbersWithUnitList( value, (short) 116 );
        indentshiftlastField.setText( newValue );
        if ( newValue.equals( INHERITED )
            || BoxUtilities.isNamedSpace(newValue)
            || BoxUtilities.isNumberWithOptionalUnit(newValue) ) {
            // valid
        } else {
            indentshiftlastField.selectAll();
            invalidInput = indentshiftlastField;
            showAlertMessage( "indentshiftlast" );
            return false;
        }

        // All four checked fields passed; linebreakmultchar, indenttarget and the combo boxes are
        // not checked here, and the combo boxes are not editable, so they hold only entries from
        // their fixed lists.
        return true;
    }

    /**
     * Returns the top box of the currently-active sAttribs, or its parent
     * when the whole box is selected.
     * @return    the box the attributes are read from and applied to.
     */
    private Box getSelectionTop() {
        // When the whole box is selected the attributes belong to its parent, so both reading and
        // writing move up one level. Example: with an entire MO selected, its parent is edited,
        // and the linebreak row is enabled only if that parent is itself an MO or MSpace.
        Box top = sAttribs.top;
        if ( sAttribs.isWholeSelected() ) {
            top = top.getParent();
        }
        return top;
    }

}
