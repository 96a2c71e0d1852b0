/*
 * Modal dialog that edits an MEnclose's notation through fourteen check boxes in three titled
 * groups. It reads the notation as a bit mask and writes it back as a space-separated keyword
 * string. updateProperties(MEnclose) loads the boxes and leaves the dialog in insert mode, with
 * Preview in place of Apply. updateProperties(SelectionAttributes) calls it for a selected
 * MEnclose, then switches to edit mode. Every toggle runs itemStateChanged, which enables OK and
 * Apply only while some box is ticked; apply validates, builds the string and passes it to
 * checkUpdate.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.MEnclose;
import welmefen.util.FixedSizeButton;

/**
 * Dialog to set the properties for an MEnclose object.
 */
public class MEncloseAttributeDialog
        extends PropertiesDialog {

    /**
     * Each check box stands for one notation keyword; initializeState, getStateAsString,
     * haveSelection and makeSelection must all list the same fourteen boxes, or a keyword would be
     * lost when loading, saving or validating.
     */
    private JCheckBox longdiv = new JCheckBox(Messages.getString("Long Division"));
    private JCheckBox actuarial = new JCheckBox(Messages.getString("Actuarial"));
    private JCheckBox radical = new JCheckBox(Messages.getString("Radical"));
    private JCheckBox box = new JCheckBox(Messages.getString("Box"));
    private JCheckBox roundedbox = new JCheckBox(Messages.getString("Rounded Box"));
    private JCheckBox circle = new JCheckBox(Messages.getString("Circle"));
    private JCheckBox left = new JCheckBox(Messages.getString("Left"));
    private JCheckBox right = new JCheckBox(Messages.getString("Right"));
    private JCheckBox top = new JCheckBox(Messages.getString("Top"));
    private JCheckBox bottom = new JCheckBox(Messages.getString("Bottom"));
    private JCheckBox updiagonalstrike = new JCheckBox(Messages.getString("Up Diagonal Strike"));
    private JCheckBox downdiagonalstrike = new JCheckBox(Messages.getString("Down Diagonal Strike"));
    private JCheckBox verticalstrike = new JCheckBox(Messages.getString("Vertical Strike"));
    private JCheckBox horizontalstrike = new JCheckBox(Messages.getString("Horizontal Strike"));

    JButton selectAll     = new FixedSizeButton(Messages.getString("Select All"));
    JButton selectNone    = new FixedSizeButton(Messages.getString("Select None"));

    /**
     * Target of apply; set by either updateProperties overload and kept between openings of the
     * dialog.
     */
    private MEnclose mEnclose ;
    /**
     * True while inserting: Cancel then undoes the insert, and OK and Apply skip storing undo
     * info.
     */
    private boolean doingInsert ;

    /**
     * Creates a Dialog for setting MEnclose properties.
     */

    public MEncloseAttributeDialog(StyleEditorPanel editor, Frame parent) {
        super(editor, parent) ;
        initUI() ;
    }

    public MEncloseAttributeDialog(StyleEditorPanel editor, Dialog parent) {
        super(editor, parent) ;
        initUI() ;
    }

    private void initUI() {
        setModal(true) ;
        this.setTitle(Messages.getString("Border and Strikethrough Properties")) ;
        this.setFont(UIConstants.DIALOG_FONT) ;

        Container cp = getContentPane() ;

        cp.setLayout(new GridBagLayout()) ;
        GridBagConstraints c = new GridBagConstraints() ;
        c.insets = new Insets(5,5,0,5) ;
        c.gridx = 0 ;
        c.gridy = 0 ;

        Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED) ;
        JPanel bPanel = new JPanel(new GridLayout(3, 2)) ;
        bPanel.setBorder(BorderFactory.createTitledBorder(etchedBorder, Messages.getString("Border"))) ;
        bPanel.add(box) ;
        bPanel.add(roundedbox) ;
        bPanel.add(circle) ;
        bPanel.add(left) ;
        bPanel.add(right) ;
        bPanel.add(top) ;
        bPanel.add(bottom) ;

        JPanel stPanel = new JPanel(new GridLayout(2, 2)) ;
        stPanel.setBorder(BorderFactory.createTitledBorder(etchedBorder, Messages.getString("Strike Through"))) ;
        stPanel.add(updiagonalstrike) ;
        stPanel.add(downdiagonalstrike) ;
        stPanel.add(verticalstrike) ;
        stPanel.add(horizontalstrike) ;

        JPanel oPanel = new JPanel(new GridLayout(2, 2)) ;
        oPanel.setBorder(BorderFactory.createTitledBorder(etchedBorder, Messages.getString("Other"))) ;
        oPanel.add(longdiv) ;
        oPanel.add(radical) ;
        oPanel.add(actuarial) ;

        // With gridy RELATIVE and gridx fixed at 0, the three panels stack in rows 0, 1 and 2,
        // leaving row 3 free for the buttons below.
        c.fill = GridBagConstraints.BOTH ;
        c.gridy = GridBagConstraints.RELATIVE ;
        cp.add(bPanel, c) ;
        cp.add(stPanel, c) ;
        cp.add(oPanel, c) ;

        JPanel buttons = new JPanel() ;
        buttons.add(okButton) ;
        buttons.add(applyButton) ;
        buttons.add(cancelButton) ;
        buttons.add(helpButton) ;

        c.gridy = 3 ;
        c.gridx = 0 ;
        c.gridwidth = GridBagConstraints.REMAINDER ;
        c.anchor = GridBagConstraints.CENTER ;
        cp.add(buttons, c) ;

        // The dialog listens to every box, so any toggle, whether from the user or from
        // setSelected in initializeState or makeSelection, reaches itemStateChanged.
        longdiv.addItemListener(this) ;
        actuarial.addItemListener(this) ;
        radical.addItemListener(this) ;

        box.addItemListener(this) ;
        roundedbox.addItemListener(this) ;
        circle.addItemListener(this) ;
        left.addItemListener(this) ;
        right.addItemListener(this) ;
        top.addItemListener(this) ;
        bottom.addItemListener(this) ;

        updiagonalstrike.addItemListener(this) ;
        downdiagonalstrike.addItemListener(this) ;
        verticalstrike.addItemListener(this) ;
        horizontalstrike.addItemListener(this) ;

        this.setResizable(false) ;
        firstFocusable = cancelButton ;

        this.pack() ;
    }

    /**
     * Enables OK and Apply whenever at least one box is ticked and disables both when none is, so
     * the dialog cannot submit an empty notation from these buttons.
     */
    public void itemStateChanged(ItemEvent ie) {
        if (haveSelection()) {
            applyButton.setEnabled(true) ;
            okButton.setEnabled(true) ;
            editorPanel.highlightAncestry() ;
        }
        else {
            applyButton.setEnabled(false) ;
            okButton.setEnabled(false) ;
        }
    }

    private void initializeState() {
        // Each box reads one bit of this mask; for example 0x48 ticks box (0x8) and left (0x40)
        // and clears the other twelve.
        int notatInt = mEnclose.getNotation() ;

        // One bit per notation value
        longdiv.setSelected((notatInt & 0x1) == 0x1) ;
        actuarial.setSelected((notatInt & 0x2) == 0x2) ;
        radical.setSelected((notatInt & 0x4) == 0x4) ;

        box.setSelected((notatInt & 0x8) == 0x8) ;
        roundedbox.setSelected((notatInt & 0x10) == 0x10) ;
        circle.setSelected((notatInt & 0x20) == 0x20) ;
        left.setSelected((notatInt & 0x40) == 0x40) ;
        right.setSelected((notatInt & 0x80) == 0x80) ;
        top.setSelected((notatInt & 0x100) == 0x100) ;
        bottom.setSelected((notatInt & 0x200) == 0x200) ;

        updiagonalstrike.setSelected((notatInt & 0x400) == 0x400) ;
        downdiagonalstrike.setSelected((notatInt & 0x800) == 0x800) ;
        verticalstrike.setSelected((notatInt & 0x1000) == 0x1000) ;
        horizontalstrike.setSelected((notatInt & 0x2000) == 0x2000) ;
    }

    /**
     * Appends a keyword for each ticked box in a fixed order, each followed by a space, and trims
     * the trailing one. For example, box and left ticked give "box left", and nothing ticked gives
     * "".
     */
    private String getStateAsString() {
        String s = "" ;
        if (longdiv.isSelected())
            s += "longdiv " ;
        if (actuarial.isSelected())
            s += "actuarial " ;
        if (radical.isSelected())
            s += "radical " ;
        if (box.isSelected())
            s += "box " ;
        if (roundedbox.isSelected())
            s += "roundedbox " ;
        if (circle.isSelected())
            s += "circle " ;
        if (left.isSelected())
            s += "left " ;
        if (right.isSelected())
            s += "right " ;
        if (top.isSelected())
            s += "top " ;
        if (bottom.isSelected())
            s += "bottom " ;
        if (updiagonalstrike.isSelected())
            s += "updiagonalstrike " ;
        if (downdiagonalstrike.isSelected())
            s += "downdiagonalstrike " ;
        if (verticalstrike.isSelected())
            s += "verticalstrike " ;
        if (horizontalstrike.isSelected())
            s += "horizontalstrike " ;
        return s.trim() ;
    }

    /**
     * Backs both the OK/Apply enabling in itemStateChanged and validateProperties.
     */
    private boolean haveSelection() {
        return (longdiv.isSelected()
                || actuarial.isSelected()
                || radical.isSelected()
                || box.isSelected()
                || roundedbox.isSelected()
                || circle.isSelected()
                || left.isSelected()
                || right.isSelected()
                || top.isSelected()
                || bottom.isSelected()
                || updiagonalstrike.isSelected()
                || downdiagonalstrike.isSelected()
                || verticalstrike.isSelected()
                || horizontalstrike.isSelected()
        );
    }

    /**
     * Sets all fourteen boxes to one value; each change fires itemStateChanged, so passing false
     * also disables OK and Apply.
     */
    void makeSelection(boolean value) {
        longdiv.setSelected(value) ;
        actuarial.setSelected(value) ;
        radical.setSelected(value) ;
        box.setSelected(value) ;
        roundedbox.setSelected(value) ;
        circle.setSelected(value) ;
        left.setSelected(value) ;
        right.setSelected(value) ;
        top.setSelected(value) ;
        bottom.setSelected(value) ;
        updiagonalstrike.setSelected(value) ;
        downdiagonalstrike.setSelected(value) ;
        verticalstrike.setSelected(value) ;
        horizontalstrike.setSelected(value) ;
    }

    /**
     * Check if selected object is an MEnclose. If yes, then bring up the dialog.
     */
    public void updateProperties(SelectionAttributes attrs) {

        // Select the MEnclose if there is one.
        sAttribs = attrs ;
        // For any other top object, mEnclose keeps its previous value, and the dialog still
        // switches to edit mode below.
        if (sAttribs.top instanceof MEnclose) {
            mEnclose = (MEnclose) attrs.top ;
            this.updateProperties(mEnclose) ;
        }

        // These lines run after updateProperties(MEnclose), so they override its insert-mode
        // title, button text and flag.
        this.setTitle(Messages.getString("Border and Strikethrough Properties")) ;
        this.applyButton.setText(Messages.getString("Apply")) ;
        this.doingInsert = false ;
    }

    /**
     * Loads the check boxes from the given object and puts the dialog in insert mode; callers
     * editing an existing selection go through the SelectionAttributes overload, which then resets
     * the mode.
     */
    public void updateProperties(MEnclose enclose) {
        mEnclose = enclose ;

        if (sAttribs != null && sAttribs.top == mEnclose) {
            editorPanel.highlightAncestry() ;
        }
        // Get the notation and set the bits in the dialog.
        initializeState() ;

        // Must follow initializeState: loading the boxes fires itemStateChanged, which would
        // otherwise leave Apply enabled before the user has changed anything.
        applyButton.setEnabled(false) ;
        this.setTitle(Messages.getString("Insert Border and Strikethrough")) ;
        this.applyButton.setText(Messages.getString("Preview")) ;
        this.doingInsert = true ;
    }

    /**
     * Rejects the close while no box is ticked; otherwise applies only if Apply is still enabled,
     * since an earlier Apply or Preview already disables it.
     */
    protected void okButtonClicked() {
        if (!validateProperties()) {
            JOptionPane.showMessageDialog(
                this, Messages.getString("You must select at least one option.")) ;
            return ;
        }
        else {
            if (applyButton.isEnabled()) {
                // In edit mode, undo info is stored before the change so it can be undone; in
                // insert mode Cancel reverts through equation.undo() instead.
                if (!doingInsert)
                    equation.storeUndoInfo() ;
                apply() ;
            }
            setVisible(false) ;
            editorPanel.clearSelection();
            editorPanel.repaintEquation() ;
            editorPanel.highlightAncestor(null) ;
            editorPanel.renewFocus() ;
        }
    }

    /**
     * apply sets valid, so the message below appears only when no box is ticked; on success focus
     * moves to OK.
     */
    protected void applyButtonClicked() {
        if (!doingInsert)
            equation.storeUndoInfo() ;
        apply() ;
        if (valid)
            okButton.requestFocusInWindow() ;
        else
            JOptionPane.showMessageDialog(
                this, Messages.getString("You must select at least one option.")) ;
    }

    /**
     * In insert mode, Cancel undoes the insert and repaints the equation. In either mode it hides
     * the dialog and refreshes the editor's properties and highlight.
     */
    protected void cancelButtonClicked() {
        if (doingInsert) {
            equation.undo() ;
            editorPanel.repaintEquation() ;
        }
        setVisible(false) ;
        editorPanel.updateProperties() ;
        editorPanel.highlightAncestry() ;
        editorPanel.renewFocus() ;
    }

    /**
     * Apply the selected notation to the MEnclose object
     */
    protected void apply() {
        // Returns without touching valid, so a caller that reads valid afterwards sees its
        // previous value.
        if (mEnclose == null && (sAttribs == null || sAttribs.top == null))
            return ;

        valid = validateProperties() ;

        if (!valid)
            return ;

        // The trimmed keyword string from the ticked boxes is what checkUpdate stores as the
        // notation.
        String s = getStateAsString() ;

        // 76 is the notation attribute
        checkUpdate(mEnclose, (short) 76, s) ;

        editorPanel.clearSelection();
        editorPanel.repaintEquation() ;
        // Disabled after each successful apply; a later toggle re-enables it through
        // itemStateChanged.
        applyButton.setEnabled(false) ;
    }

    /**
     * Valid exactly when at least one box is ticked; no other rule is checked.
     */
    protected boolean validateProperties() {
        return haveSelection() ;
    }
}
