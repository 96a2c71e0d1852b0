/*
 * Shows a form of five single-line text fields for the id, xref, class, style and other attributes
 * of a box, and writes their trimmed values back through checkUpdate. updateProperties fills the
 * fields from the box's explicit attributes. apply writes to the same box: the parent when the
 * whole box is selected, otherwise the top box. Both constructors build the layout once through
 * initUI. Each field registers the dialog itself as key and action listener, so its events reach
 * the PropertiesDialog handlers.
 */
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

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;

/**
 * This dialog can be used to set the id, xref, class, style and other
 * attributes of a box in the equation.
 */

public class CommonAttrsPropDialog extends PropertiesDialog {
  /**
   * Holds the label and field grid; initUI stacks it above the inherited buttonPanel in the
   * content pane.
   */
  private JPanel mainPanel = new JPanel();

  private JLabel id_label = new JLabel("id:");
  /**
   * Ten columns is only the preferred width; horizontal fill stretches each field to the widest
   * row before pack fixes the size.
   */
  private JTextField id_tf = new JTextField(10);
  private JLabel xref_label = new JLabel("xref:");
  private JTextField xref_tf = new JTextField(10);
  private JLabel class_label = new JLabel("class:");
  private JTextField class_tf = new JTextField(10);
  private JLabel style_label = new JLabel("style:");
  private JTextField style_tf = new JTextField(10);
  private JLabel other_label = new JLabel("other:");
  private JTextField other_tf = new JTextField(10);

  public CommonAttrsPropDialog(
		StyleEditorPanel stylePanel, Frame frame) {
    super(stylePanel, frame);
    // initUI runs after super because it uses the inherited buttonPanel and its buttons.
    initUI();
  }

  public CommonAttrsPropDialog (
		StyleEditorPanel stylePanel, Dialog d) {
    super(stylePanel, d);
    // Same setup as the Frame constructor, for a dialog owned by another Dialog.
    initUI();
 }

  private void initUI () {
    this.setTitle(Messages.getString("Common Attributes"));
    this.setFont(UIConstants.DIALOG_FONT);

    mainPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    // labels and text fields
    gbc.insets = new Insets(3, 3, 3, 0);
    // One GridBagConstraints is reused for every cell, so each row sets all four label values
    // again; otherwise the field's weight and fill from the row above would carry over to the next
    // label.
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    // RELATIVE places the label second to last, so the field added with REMAINDER closes the row
    // and the next label starts a new one.
    gbc.gridwidth = GridBagConstraints.RELATIVE; // next to last in row

    mainPanel.add(id_label, gbc);
    gbc.insets = new Insets(3, 0, 3, 3);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER; // last in row
    mainPanel.add(id_tf, gbc);
    // Fields start empty until updateProperties fills them from a box.
    id_tf.setText("");

    gbc.insets = new Insets(3, 3, 3, 0);
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE; // next to last in row
    mainPanel.add(xref_label, gbc);
    gbc.insets = new Insets(3, 0, 3, 3);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER; // last in row
    mainPanel.add(xref_tf, gbc);
    xref_tf.setText("");

    gbc.insets = new Insets(3, 3, 3, 0);
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE; // next to last in row
    mainPanel.add(class_label, gbc);
    gbc.insets = new Insets(3, 0, 3, 3);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER; // last in row
    mainPanel.add(class_tf, gbc);
    class_tf.setText("");

    gbc.insets = new Insets(3, 3, 3, 0);
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE; // next to last in row
    mainPanel.add(style_label, gbc);
    gbc.insets = new Insets(3, 0, 3, 3);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER; // last in row
    mainPanel.add(style_tf, gbc);
    style_tf.setText("");

    gbc.insets = new Insets(3, 3, 3, 0);
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.NONE;
    gbc.gridwidth = GridBagConstraints.RELATIVE; // next to last in row
    mainPanel.add(other_label, gbc);
    gbc.insets = new Insets(3, 0, 3, 3);
    gbc.weightx = 1;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.gridwidth = GridBagConstraints.REMAINDER; // last in row
    mainPanel.add(other_tf, gbc);
    other_tf.setText("");

    // apply / close buttons
    buttonPanel.setLayout(new GridBagLayout());
    // fill is not reset here, so HORIZONTAL carries over from the field rows; zero weights keep OK
    // and Cancel at their natural cell widths.
    gbc.insets = new Insets(3, 0, 6, 3);
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridwidth = 1; // not the last column
    gbc.anchor = GridBagConstraints.WEST;
    buttonPanel.add(okButton, gbc);
    gbc.insets = new Insets(3, 3, 6, 3);
    buttonPanel.add(cancelButton, gbc);

    gbc.insets = new Insets(3, 3, 6, 0);
    // REMAINDER with EAST makes Help the last cell of the button row, set apart from OK and
    // Cancel.
    gbc.gridwidth = GridBagConstraints.REMAINDER; // last column
    gbc.anchor = GridBagConstraints.EAST;
    buttonPanel.add(helpButton, gbc);

    // assemble frame
    Container c = this.getContentPane();
    c.setLayout(new GridBagLayout());

    // gridwidth is still REMAINDER from the Help button, so mainPanel and then buttonPanel each
    // take a whole row and stack vertically.
    gbc.insets = new Insets(6, 6, 0, 6);
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    c.add(mainPanel, gbc);

    // Zero weight lets mainPanel take all extra space while buttonPanel keeps its own height.
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.WEST;
    c.add(buttonPanel, gbc);

    // listen for key and action events for text fields
    id_tf.addKeyListener(this);
    xref_tf.addKeyListener(this);
    class_tf.addKeyListener(this);
    style_tf.addKeyListener(this);
    other_tf.addKeyListener(this);
    id_tf.addActionListener(this);
    xref_tf.addActionListener(this);
    class_tf.addActionListener(this);
    style_tf.addActionListener(this);
    other_tf.addActionListener(this);

    firstFocusable=id_tf;
    // pack sizes the dialog to the preferred layout before resizing is turned off, so the size
    // stays fixed.
    pack();
    setResizable(false);
  }

  protected void apply () {
    // With no selection or no top box, nothing is written.
    if (sAttribs == null || sAttribs.top == null) return;
    Box tempBox = sAttribs.top;

    // The same parent rule as updateProperties, so values read from a box are written back to that
    // box.
    if (sAttribs.isWholeSelected()) { // the parent of the box
      tempBox = tempBox.getParent();
    }
    // attribute codes: 66 id, 67 xref, 64 class, 65 style, 45 other
    checkUpdate(tempBox, (short) 66, id_tf.getText().trim());
    // Values are trimmed first, so "  x1 " is stored as "x1" and a field of blanks gives "".
    checkUpdate(tempBox, (short) 67, xref_tf.getText().trim());
    checkUpdate(tempBox, (short) 64, class_tf.getText().trim());
    checkUpdate(tempBox, (short) 65, style_tf.getText().trim());
    checkUpdate(tempBox, (short) 45, other_tf.getText().trim());
  }

  /**
   * Keeps the selection for a later apply; sAttribs must be non-null, and with a null top the
   * fields keep their previous text.
   */
  public void updateProperties (SelectionAttributes sAttribs) {
    this.sAttribs = sAttribs;
    if (this.sAttribs.top != null) {
      if (this.sAttribs.isWholeSelected()) {  // update parent's properties
        updateProperties(this.sAttribs.top.getParent());
      } else {
        updateProperties(this.sAttribs.top);
      }
    }
  }

  /**
   * Each field shows the box's explicit attribute or is blanked when there is none, so values from
   * the previously shown box never remain; top must be non-null.
   */
  public void updateProperties (Box top) {
    editorPanel.highlightAncestry();
    String s;

    // Update the common attributes
    s = top.getExplicitAttribute((short) 66);
    if (s != null) id_tf.setText(s);
    else id_tf.setText("");
    s = top.getExplicitAttribute((short) 67);
    if (s != null) xref_tf.setText(s);
    else xref_tf.setText("");
    s = top.getExplicitAttribute((short) 64);
    if (s != null) class_tf.setText(s);
    else class_tf.setText("");
    s = top.getExplicitAttribute((short) 65);
    if (s != null) style_tf.setText(s);
    else style_tf.setText("");
    s = top.getExplicitAttribute((short) 45);
    if (s != null) other_tf.setText(s);
    else other_tf.setText("");
  }

  /**
   * Hides the dialog without applying field edits. The repaint comes before highlightAncestry so
   * the box's recoloring is not drawn over.
   */
  protected void cancelButtonClicked () {
    this.setVisible(false);
    editorPanel.repaintEquation();	// to remove highlight
    editorPanel.updateProperties();
    editorPanel.highlightAncestry();	// to recolor box
    editorPanel.renewFocus();
  }
}
