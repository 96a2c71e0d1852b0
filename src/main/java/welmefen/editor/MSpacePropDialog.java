package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MSpace;
import welmefen.util.BoxUtilities;

/**
 *  This dialog lets you select properties of the MSpace,
 *  such as its height, width, and depth.
 *
 */
public class MSpacePropDialog
        extends PropertiesDialog {

    /** MSpace object being edited. */
    private MSpace myMSpace;

    /** Is this being used to insert an MSpace, or modify an existing one? */
    private boolean doingInsert = true ;

    /** Panel holding the labels and text boxes. */
    private JPanel mainPanel = new JPanel();

    /** Label for width text box */
    private JLabel width_label  = new JLabel(Messages.getString("Width:"));
    /** Text box for width */
    private JTextField width_size = new JTextField(6) ;

    /** Label for height text box */
    private JLabel height_label = new JLabel(Messages.getString("Height (ascent):"));
    /** Text box for height */
    private JTextField height_size = new JTextField(6) ;

    /** Label for depth text box */
    private JLabel depth_label  = new JLabel(Messages.getString("Depth (descent):"));
    /** Text box for depth */
    private JTextField depth_size = new JTextField(6) ;

    /**
     * Creates an MSpace Properties dialog with the specified parent frame.
     */
    public MSpacePropDialog(StyleEditorPanel editor, Frame parent) {
        super(editor, parent) ;
        initUI() ;
    }

    public MSpacePropDialog(StyleEditorPanel editor, Dialog parent) {
        super(editor, parent) ;
        initUI() ;
    }

    private void initUI() {
        this.setModal(true) ;
        this.setTitle(Messages.getString("MSpace Properties")) ;
        this.setBackground(UIConstants.MAIN_PANEL_BACKGROUND) ;
        this.setFont(UIConstants.DIALOG_FONT) ;

        Container cp = getContentPane() ;
        cp.setLayout(new GridBagLayout());

        mainPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(3,3,3,6) ;
        c.weightx = 0 ;
        c.anchor  = GridBagConstraints.WEST ;
        c.fill    = GridBagConstraints.NONE ;
        // RELATIVE puts the label in the next-to-last cell. The REMAINDER field after it ends the
        // row, so each label and field pair forms one row.
        c.gridwidth = GridBagConstraints.RELATIVE ;
        mainPanel.add(width_label, c);

        c.insets = new Insets(3,6,3,3) ;
        c.fill = GridBagConstraints.HORIZONTAL ;
        c.gridwidth = GridBagConstraints.REMAINDER ;
        mainPanel.add(width_size, c);
        width_size.setText("0.0em");  // Show 0.0em as default value

        c.insets = new Insets(3,3,3,6) ;
        c.weightx = 0 ;
        c.fill = GridBagConstraints.NONE ;
        c.gridwidth = GridBagConstraints.RELATIVE ;
        mainPanel.add(height_label, c);

        c.insets = new Insets(3,6,3,3) ;
        c.weightx = 1 ;
        c.fill = GridBagConstraints.HORIZONTAL ;
        c.gridwidth = GridBagConstraints.REMAINDER ;
        mainPanel.add(height_size, c);
        height_size.setText("0.0ex");  // Show 0.0ex as default value

        c.insets = new Insets(3,3,3,6) ;
        c.weightx = 0 ;
        c.fill = GridBagConstraints.NONE ;
        c.gridwidth = GridBagConstraints.RELATIVE ;
        mainPanel.add(depth_label, c);

        c.insets = new Insets(3,6,3,3) ;
        c.weightx = 1 ;
        c.fill = GridBagConstraints.HORIZONTAL ;
        c.gridwidth = GridBagConstraints.REMAINDER ;
        mainPanel.add(depth_size, c);
        depth_size.setText("0.0ex");  // Show 0.0ex as default value

        buttonPanel.setLayout(new GridBagLayout());
        c.weightx = 0 ;
        c.weighty = 0 ;
        c.gridwidth = 1 ;
        c.anchor = GridBagConstraints.CENTER ;
        buttonPanel.add(okButton, c);
        buttonPanel.add(applyButton, c);
        buttonPanel.add(cancelButton, c);
        // The help button ends the button row. gridwidth stays REMAINDER for the two content-pane
        // adds below, so each takes its own row.
        c.gridwidth = GridBagConstraints.REMAINDER ;
        c.anchor = GridBagConstraints.EAST ;
        c.weightx = 1 ;
        c.weighty = 1 ;
        buttonPanel.add(helpButton, c);

        c.insets    = new Insets(5, 5, 2, 5);
        c.weightx   = 1;
        c.weighty   = 1;
        c.fill      = GridBagConstraints.HORIZONTAL;
        cp.add(mainPanel, c);

        c.insets    = new Insets(5, 2, 5, 5);
        c.weightx   = 0;
        c.weighty   = 0;
        c.anchor    = GridBagConstraints.WEST;
        cp.add(buttonPanel, c);

        width_size.addKeyListener(this) ;
        height_size.addKeyListener(this) ;
        depth_size.addKeyListener(this) ;

        width_size.addActionListener(this) ;
        height_size.addActionListener(this) ;
        depth_size.addActionListener(this) ;

        // Width gets the initial focus.
        firstFocusable = width_size ;

        this.pack() ;
        this.setResizable(false) ;
    }

    /**
     * myMSpace is null during an insert until it is found below from sAttribs.top.
     */
    protected void apply() {
        // myMSpace may not be set if insert.
        if (myMSpace == null  &&  (sAttribs == null || sAttribs.top == null))
            return ;

        // If the user has deleted the needed parameters, put in a default of 0.
        if (width_size.getText().length() == 0) {
            // An emptied box is refilled before validation. All three use em here, while the
            // displayed defaults use ex for height and depth.
            width_size.setText("0.0em");
            // Caret goes to the end of the refilled text.
            width_size.setCaretPosition("0.0em".length());
        }
        if (height_size.getText().length() == 0) {
            height_size.setText("0.0em");
            height_size.setCaretPosition("0.0em".length());
        }
        if (depth_size.getText().length() == 0) {
            depth_size.setText("0.0em");
            depth_size.setCaretPosition("0.0em".length());
        }

        valid = validateProperties() ;

        if (!valid)
            return ;

        // If doing an insert, get the MSpace reference from the
        // selection attributes.
        //
        if (myMSpace == null) {
            // Unwraps rows holding a single child. For example, an MRow whose only child is an
            // MSpace resolves to that MSpace. The class-name test matches MRow exactly, not
            // subclasses.
            Box b = sAttribs.top;
            while ((b.getClass()).getName().equals("welmefen.schema.MRow")
                   && b.getNumChildren() == 1) {
                 b = b.getChild(0);
             }
            // Anything else ends the apply without changes.
            if (b instanceof MSpace)
                myMSpace = (MSpace) b;
            else
                return;
        }

        // 14, 15 and 16 are the width, height and depth attributes
        checkUpdate(myMSpace, (short) 14, width_size.getText());
        // Width, height and depth are always written in this order.
        checkUpdate(myMSpace, (short) 15, height_size.getText());
        checkUpdate(myMSpace, (short) 16, depth_size.getText());

        editorPanel.clearSelection();
        editorPanel.repaintEquation() ;
        applyButton.setEnabled(false) ;
    }

    /**
     * Check if the selected object is an MSpace. If yes, then bring up the
     * MSpace dialog for that space.
     */
    public void updateProperties(SelectionAttributes attrs){
        sAttribs = attrs ;
        // If the top is not an MSpace, myMSpace keeps its earlier value.
        if (sAttribs.top instanceof MSpace) {
            myMSpace = (MSpace) sAttribs.top;
            this.updateProperties(myMSpace);
        }
        // Must follow the overload call, which switches to insert mode. These lines switch back to
        // edit mode.
        this.setTitle(Messages.getString("MSpace Properties")) ;
        this.applyButton.setText(Messages.getString("Apply")) ;
        this.doingInsert = false ;
    }

    public void updateProperties(MSpace mspace){
        myMSpace = mspace ;

        if (sAttribs != null && sAttribs.top == myMSpace) {
            editorPanel.highlightAncestry() ;
        }

        String s ;
        // Only explicitly set attributes are shown. A null result displays the default.
        s = myMSpace.getExplicitAttribute((short) 14) ;
        if (s != null)
            width_size.setText(s) ;
        else // Show 0.0em as default value
            width_size.setText("0.0em");

        s = myMSpace.getExplicitAttribute((short) 15) ;
        if (s != null)
            height_size.setText(s) ;
        else // Show 0.0ex as default value
            height_size.setText("0.0ex");

        s = myMSpace.getExplicitAttribute((short) 16) ;
        if (s != null)
            depth_size.setText(s) ;
        else // Show 0.0ex as default value
            depth_size.setText("0.0ex");

        // Stays disabled until the user edits a field.
        applyButton.setEnabled(false) ;
        this.setTitle(Messages.getString("Insert MSpace")) ;
        this.applyButton.setText(Messages.getString("Preview")) ;
        this.doingInsert = true ;
    }

    protected void applyButtonClicked() {
        apply() ;
        if (valid)
            okButton.requestFocusInWindow() ;
        else
            invalidInput.requestFocusInWindow() ;

    }

    protected void cancelButtonClicked() {
        if (doingInsert) {
            // Cancelling an insert undoes the insertion itself.
            EEquation equation = (EEquation) editorPanel.getMathMLDocument();
            equation.undo();
        }
        setVisible(false);
        editorPanel.repaintEquation() ;
        editorPanel.updateProperties() ;
        editorPanel.highlightAncestry() ;
        editorPanel.renewFocus() ;
    }

    /**
     * Make sure width, height, and depth are valid numbers with units.
     */
    protected boolean validateProperties() {

        // Check width attribute
        if (!validateValue(width_size, (short) 14)) {
            // Checking stops at the first failing field in the order width, height, depth. Only
            // that field is alerted and recorded in invalidInput.
            showAlertMessage("width");
            invalidInput = width_size;
            return false ;
        }

        // Check height attribute
        if (!validateValue(height_size, (short) 15)) {
            showAlertMessage("height");
            invalidInput = height_size;
            return false ;
        }

        // Check depth attribute
        if (!validateValue(depth_size, (short) 16)) {
            showAlertMessage("depth");
            invalidInput = depth_size;
            return false ;
        }

        return true ;
    }

    // Method to validate a textbox holding a width, height or depth.
    private boolean validateValue(JTextField tbox, short attrType) {
        // create a fixed up form of the number we check
        String numberString = BoxUtilities.fixNumbersWithUnitList(tbox.getText().toLowerCase(), attrType);
        // The box is rewritten with the normalised, lower-cased text even when validation then
        // fails.
        tbox.setText(numberString);

        // check if empty that becomes invalid now
        if (numberString.equals(""))
        {
            // An empty normalised result leaves a single space in the box, selected and focused.
            tbox.setText(" ");
            tbox.selectAll();
            tbox.requestFocusInWindow();
            return false;
        }
        // and call validate on the result
        else if (!BoxUtilities.isNumberWithUnit(numberString))
        {
            tbox.selectAll();
            tbox.requestFocusInWindow();
            return false;
        }

        return true;
    }
    public boolean isDoingInsert() {
        return doingInsert ;
    }
}
