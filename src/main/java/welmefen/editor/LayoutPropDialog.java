/*
 * Shows and edits layout properties (colours, script level, display style, accent flags and
 * fraction settings) for the boxes in the current selection. updateProperties copies values from
 * the selection into the widgets and stores the selection in sAttribs, which apply later reads, so
 * it must run before apply. apply validates the widgets, then may wrap the selection's top box in
 * a new MStyle (plus an MRow when the top is not already one) or unwrap that wrapper again, and
 * writes each value as an attribute on the matching boxes. The wrapper and innerWrapper fields
 * carry that wrapping from one apply call to the next.
 */
package welmefen.editor;

import java.awt.Color;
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

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;
import welmefen.util.EquationUtilities;

/**
 * Dialog whose widgets map to attribute keys. In every combo box the AUTOMATIC entry means "remove
 * the attribute" when applied.
 */
public class LayoutPropDialog extends PropertiesDialog 
{
  // Constants
  private final static String LEFT = "left";
  private final static String RIGHT = "right";
  private final static String CENTER = "center";
  private final static String TRUE = "true";
  private final static String FALSE = "false";

  private JPanel choicesPanel = new JPanel();

  private JLabel displaystyleLabel = new JLabel(Messages.getString("Layout in Display Style"));
  /**
   * Choosing AUTOMATIC here removes the display style attribute rather than writing a value.
   */
  private String displayOptions[] = {AUTOMATIC, TRUE, FALSE};
  private JComboBox displaystyleChoice = new JComboBox<String>(displayOptions);

  private JLabel foregroundLabel = new JLabel(Messages.getString("Foreground Color"));
  private JTextField foregroundField = new JTextField(8);

  private JLabel backgroundLabel = new JLabel(Messages.getString("Background Color"));
  private JTextField backgroundField = new JTextField(8);

  private JLabel scriptlevelLabel = new JLabel(Messages.getString("Script Level"));
  /**
   * Script levels offered are 0 to 2 or AUTOMATIC. apply writes the chosen string as given.
   */
  private String scriptOptions[] = {AUTOMATIC, "0", "1", "2"};
  private JComboBox scriptlevelChoice = new JComboBox<String>(scriptOptions);

  private JLabel linethicknessLabel = new JLabel(Messages.getString("Fraction Line Thickness"));
  private JTextField linethicknessField = new JTextField(8);

  private JLabel accentunderLabel = new JLabel(Messages.getString("Treat Underscript as Accent"));
  private String accentUnderOptions[] = {AUTOMATIC, TRUE, FALSE};
  private JComboBox accentunderChoice = new JComboBox<String>(accentUnderOptions);

  private JLabel accentLabel = new JLabel(Messages.getString("Treat Overscript as Accent"));
  private String accentOptions[] = {AUTOMATIC, TRUE, FALSE};
  private JComboBox accentChoice = new JComboBox<String>(accentOptions);

  private JLabel beveledLabel = new JLabel(Messages.getString("Beveled"));
  private String beveledOptions[] = {AUTOMATIC, TRUE,FALSE};
  private JComboBox beveledChoice = new JComboBox<String>(beveledOptions);

  private JLabel numAlignLabel = new JLabel(Messages.getString("Numerator Alignment"));
  private String numAlignOptions[] = {AUTOMATIC, LEFT, CENTER, RIGHT};
  private JComboBox numAlignChoice = new JComboBox<String>(numAlignOptions);

  private JLabel denomAlignLabel = new JLabel(Messages.getString("Denominator Alignment"));
  private String denomAlignOptions[] = {AUTOMATIC, LEFT, CENTER, RIGHT};
  private JComboBox denomAlignChoice = new JComboBox<String>(denomAlignOptions);

  /**
   * MStyle created by the most recent apply that had to wrap the top box. A later apply unwraps it
   * only while sAttribs.top is this same object.
   */
  private MStyle wrapper;
  /**
   * MRow placed between wrapper and the original top box, or null when that box was already an
   * MRow. Unwrapping reads the original box from here when it is set.
   */
  private MRow innerWrapper;

  /**
   * Constructor
   */
  public LayoutPropDialog (StyleEditorPanel editorPanel, Frame f) {
    // Both constructors differ only in the owner window handed to PropertiesDialog. Each then
    // builds the same widgets.
    super (editorPanel,f);
    initUI ();
    return;
  }

  public LayoutPropDialog (StyleEditorPanel editorPanel, Dialog d) {
    super (editorPanel,d);
    initUI ();
    return;
  }

  /**
   * Builds a two-column grid by reusing one GridBagConstraints. Every field the next component
   * needs is reset before each add, because the object is shared.
   */
  private void initUI () {
    setTitle(Messages.getString("Layout Properties"));
    setFont(UIConstants.DIALOG_FONT);

    Container contentPane = getContentPane ();
    contentPane.setLayout (new GridBagLayout ());
    GridBagConstraints gbag = new GridBagConstraints ();

    choicesPanel.setLayout (new GridBagLayout ());

    // displaystyleLabel
    gbag.insets      = new Insets(4,4,4,6);
    // Label constraints: RELATIVE width fills all but the last cell of the row, and weightx 0
    // keeps labels at their natural width. The right inset of 6 plus the control's left inset of 6
    // leaves a 12 pixel gap.
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (displaystyleLabel, gbag);

    // displaystyleChoice
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    // REMAINDER ends the row after the control, so the next label starts a new row. weightx 1 with
    // HORIZONTAL fill lets controls take any extra width.
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (displaystyleChoice, gbag);

    // scriptlevelLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (scriptlevelLabel, gbag);

    // scriptlevelChoice
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (scriptlevelChoice, gbag);

    // foregroundLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (foregroundLabel, gbag);

    // foregroundField
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (foregroundField, gbag);

    // backgroundLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (backgroundLabel, gbag);

    // backgroundField
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (backgroundField, gbag);

    // linethicknessLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (linethicknessLabel, gbag);

    // linethicknessField
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (linethicknessField, gbag);

    // accentunderLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (accentunderLabel, gbag);

    // accentunderChoice
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (accentunderChoice, gbag);

    // accentLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (accentLabel, gbag);

    // accentChoice
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (accentChoice, gbag);

    // beveledLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (beveledLabel, gbag);

    // beveledChoice
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (beveledChoice, gbag);

    // numAlignLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (numAlignLabel, gbag);

    // numAlignChoice
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (numAlignChoice, gbag);

    // denomAlignLabel
    gbag.insets      = new Insets(4,4,4,6);
    gbag.weightx     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    gbag.fill        = GridBagConstraints.NONE;
    gbag.gridwidth   = GridBagConstraints.RELATIVE;
    choicesPanel.add (denomAlignLabel, gbag);

    // denomAlignChoice
    gbag.insets      = new Insets(4,6,4,4);
    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    choicesPanel.add (denomAlignChoice, gbag);

    // okButton, applyButton, & cancelButton
    buttonPanel.setLayout (new GridBagLayout ());

    // OK, Apply and Cancel each take one cell with no extra weight, so they sit packed together.
    gbag.insets      = new Insets (4,4,4,4);
    gbag.weightx     = 0.0;
    gbag.gridwidth   = 1;
    gbag.anchor      = GridBagConstraints.CENTER;
    gbag.fill        = GridBagConstraints.NONE;
    buttonPanel.add (okButton,gbag);
    buttonPanel.add (applyButton,gbag);
    buttonPanel.add (cancelButton,gbag);

    gbag.weightx     = 1.0;
    gbag.anchor      = GridBagConstraints.EAST;
    gbag.gridwidth   = GridBagConstraints.REMAINDER;
    // The help button ends the row and takes all spare width with EAST anchor, so it sits at the
    // far right.
    buttonPanel.add (helpButton,gbag);

    // choicesPanel
    gbag.insets      = new Insets (6,4,2,4);
    // gridwidth is still REMAINDER from the help button, so the choices panel and the button panel
    // each take a full row and stack vertically.
    gbag.weightx     = 1.0;
    gbag.weighty     = 1.0;
    gbag.fill        = GridBagConstraints.HORIZONTAL;
    contentPane.add (choicesPanel, gbag);

    // buttonPanel
    gbag.insets      = new Insets (2,4,5,4);
    // weighty 0 gives any extra height to the choices panel. HORIZONTAL fill carries over from the
    // step above.
    gbag.weightx     = 0.0;
    gbag.weighty     = 0.0;
    gbag.anchor      = GridBagConstraints.WEST;
    contentPane.add (buttonPanel, gbag);

    // The dialog listens to its own combo boxes for item changes. Text fields report both
    // keystrokes and Enter to it.
    displaystyleChoice.addItemListener (this);
    scriptlevelChoice.addItemListener (this);
    beveledChoice.addItemListener (this);
    numAlignChoice.addItemListener (this);
    denomAlignChoice.addItemListener (this);
    accentunderChoice.addItemListener (this);
    accentChoice.addItemListener (this);

    foregroundField.addKeyListener (this);
    backgroundField.addKeyListener (this);
    linethicknessField.addKeyListener (this);

    foregroundField.addActionListener (this);
    backgroundField.addActionListener (this);
    linethicknessField.addActionListener (this);

    // The display style combo is the component stored as firstFocusable.
    firstFocusable = displaystyleChoice;

    // pack runs after every component is added so the size fits them all. The dialog is then fixed
    // at that size.
    pack ();
    setResizable (false);

    return;
  }

  /**
   * Applies the widget values to the selection in four passes after validating: row-level styles
   * on outer MStyle boxes, then under-accent boxes, over-accent boxes and fraction boxes.
   */
  protected void apply () {

    // Set the background color
    // Background color apply to top mstyle
    //
      if (sAttribs.top == null) {
        // With no top box there is nothing to style. The fields are left unchanged.
        return;
      }

    // Empty fields are filled with the values treated as "no setting" ("white", "black", "1"),
    // with the caret moved to the end. Example: a cleared background field becomes "white", which
    // the later comparisons treat as default, so the attribute is removed instead of written.
    if (backgroundField.getText().length() == 0)
      {  backgroundField.setText("white");
         backgroundField.setCaretPosition("white".length());
      }

    if (foregroundField.getText().length() == 0)
      {  foregroundField.setText("black");
         foregroundField.setCaretPosition("black".length());
      }

    if (linethicknessField.getText().length() == 0)
      {  linethicknessField.setText("1");
         linethicknessField.setCaretPosition("1".length());
      }

      // Get the properties and validate their syntax
      valid = validateProperties();
      // When validation fails it has already shown an alert, and the tree is left untouched.
      if (!valid)
        return;

    // Check to see if we have an enclosing MStyle box
    Box child = sAttribs.top;
    // Starts from the selection's top box to look for an MStyle that already encloses it alone.
    Box parent = child.getParent();

    // Climbs to an existing single-child MStyle, either the direct parent or the grandparent
    // through a single-child MRow. That box becomes the top and joins the row list. Its reverse
    // video is set to match the old top so the highlight stays the same. Classes are matched by
    // their full name string.
    if (parent != null && parent.getNumChildren() == 1) {
      String className = parent.getClass().getName();
      if (className.equals("welmefen.schema.MStyle")) {
        parent.setReverseVideo(child.isReverseVideo());
        sAttribs.addRow(parent);
        sAttribs.top = parent;
      } else if (className.equals("welmefen.schema.MRow")) {
        Box grandparent = parent.getParent();
        if (grandparent != null && grandparent.getNumChildren() == 1
             && grandparent.getClass().getName().equals("welmefen.schema.MStyle")) {
          grandparent.setReverseVideo(child.isReverseVideo());
          sAttribs.addRow(grandparent);
          sAttribs.top = grandparent;
        }
      }
    }
    String classname;
    // A wrapper is needed when any row-level value is not default: background other than "white",
    // foreground other than "black" (both compared case-insensitively), or a script level or
    // display style other than AUTOMATIC. Example: background "White" with everything else default
    // takes the unwrap branch.
    if  ((backgroundField.getText().length() > 0 && ! backgroundField.getText().toLowerCase().equals("white")) ||
         (foregroundField.getText().length() > 0 && ! foregroundField.getText().toLowerCase().equals("black")) ||
         (!((String)scriptlevelChoice.getSelectedItem()).equals(AUTOMATIC)) ||
         (!((String)displaystyleChoice.getSelectedItem()).equals(AUTOMATIC))) {

      // Wraps only when the top is not already an MStyle. After the climb above, an enclosing
      // single-child MStyle is already the top.
      if (sAttribs.top != null) {
        classname = sAttribs.top.getClass().getName();
        if( ! classname.equals("welmefen.schema.MStyle")) {
          wrapper = new MStyle (parent);
          innerWrapper = null;
          Box myTop = sAttribs.top;
          String tag = myTop.getClass().getName();
          // A non-MRow top gets MStyle, then MRow, then the top. An MRow top goes straight under
          // the new MStyle. In both cases setChild puts the wrapper in the parent slot given by
          // the top's box id.
          if (!tag.equals("welmefen.schema.MRow")) {
            innerWrapper = new MRow(wrapper);
            wrapper.addChild(innerWrapper);
            parent.setChild(wrapper, myTop.getBoxID());
            innerWrapper.addChild(myTop);
          }
          else {
            parent.setChild(wrapper, myTop.getBoxID());
            wrapper.addChild(myTop);
          }
          // New wrapper boxes copy the top's reverse video so the selection highlight still covers
          // them.
          wrapper.setReverseVideo(myTop.isReverseVideo());
          if (innerWrapper != null) {
            innerWrapper.setReverseVideo(myTop.isReverseVideo());
          }
          // Adding the wrapper to the row list makes the loop below write the style attributes
          // onto it. sAttribs.top is not moved here. On the next apply, the climb above finds this
          // wrapper as a single-child parent and makes it the top, which is what lets the unwrap
          // test below match.
          sAttribs.addRow(wrapper);
          editorPanel.updateAncestry();
        }
      }
    } else {
      // No style left to hold, so unwrap the previously added wrapper
      if (wrapper != null && (sAttribs.top == wrapper)) {
      // Puts the original box back into the wrapper's slot. The box is innerWrapper's first child
      // when an MRow was inserted, otherwise the wrapper's first child. It then becomes the top
      // and the cursor box, so the selection follows the restored box.
      int id = wrapper.getBoxID();
      Box top = wrapper.getChild(0);
      if (innerWrapper != null) {
        top = innerWrapper.getChild(0);
      }

      wrapper.getParent().setChild(top, id);
      sAttribs.top = top;
      ((EEquation) editorPanel.getMathMLDocument()).getECursor().setBox(top);
      editorPanel.updateAncestry();
      }
    }

    // Set the rest, set them for all apply to mstyle
    Enumeration elems = sAttribs.getRow();
    // Row-level attributes go only to boxes for which isStyleWrapper holds: MStyle boxes that have
    // no other row box above them.
    while (elems.hasMoreElements()) {
      Box child_ = (Box)elems.nextElement();
      if (isStyleWrapper(child_)) {
        // Set the background color
        if (backgroundField.getText().length() > 0 && ! backgroundField.getText().toLowerCase().equals("white"))
          child_.setAttributeByKey((short) 81,backgroundField.getText());
        else {
          // Resetting the background removes the attribute. When this box is the first child of
          // its view's root, the view background is also reset to white.
          child_.removeAttributeByKey((short) 81);
          if (child_ == child_.my_view.root.getChild(0)) {
            child_.my_view.initBG(Color.white);
          }
        }

        // Set the foreground color
        if (foregroundField.getText().length() > 0 && ! foregroundField.getText().toLowerCase().equals("black"))
          child_.setAttributeByKey((short) 80,foregroundField.getText());
        else {
          // Same rule as the background, using black for the view's foreground.
          child_.removeAttributeByKey((short) 80);
          if (child_ == child_.my_view.root.getChild(0)) {
            child_.my_view.initFG(Color.black);
          }
        }

        // Set the scriptlevel
        String scriptlevelvalue = (String)scriptlevelChoice.getSelectedItem();
        // Script level and display style are written as the chosen string, or removed when
        // AUTOMATIC is chosen.
        if (!scriptlevelvalue.equals(AUTOMATIC))
          child_.setAttributeByKey((short) 20,scriptlevelvalue);
        else
          child_.removeAttributeByKey((short) 20);

        // Set displaystyle
        String displaystylevalue = (String)displaystyleChoice.getSelectedItem();
        if (!displaystylevalue.equals(AUTOMATIC))
          child_.setAttributeByKey((short) 21,displaystylevalue);
        else
          child_.removeAttributeByKey((short) 21);
      }

    }

    // Set the accentunder setting
    elems = sAttribs.getUnder();
    // Each box in the under list gets the same accent-under choice.
    while (elems.hasMoreElements()) {
      Box child_ = (Box)elems.nextElement();

      String accent_ = (String)accentunderChoice.getSelectedItem();
      if (!accent_.equals(AUTOMATIC))
        child_.setAttributeByKey((short) 27, accent_);
      else
        child_.removeAttributeByKey((short) 27);
    }

    // Set the accent setting
    elems = sAttribs.getOver();
    // Each box in the over list gets the same accent choice.
    while (elems.hasMoreElements()) {
      Box child_ = (Box)elems.nextElement();

      String accent_ = (String)accentChoice.getSelectedItem();
      if (!accent_.equals(AUTOMATIC))
        child_.setAttributeByKey((short) 28, accent_);
      else
        child_.removeAttributeByKey((short) 28);
    }

    // Set the line thickness of fractions
    elems = sAttribs.getFrac();
    // Each fraction gets the same thickness, bevel and alignment settings. A thickness of exactly
    // "1" (or empty) removes the attribute. Unlike the colours, this comparison is not
    // case-insensitive.
    while (elems.hasMoreElements()) {
      Box child_ = (Box)elems.nextElement();

      if (linethicknessField.getText().length() > 0 && ! linethicknessField.getText().equals("1"))
        child_.setAttributeByKey((short) 24,linethicknessField.getText());
      else
        child_.removeAttributeByKey((short) 24);

      String beveledvalue = (String)beveledChoice.getSelectedItem();
      if (!beveledvalue.equals(AUTOMATIC))
        child_.setAttributeByKey((short) 86, beveledvalue);
      else
        child_.removeAttributeByKey((short) 86);

      // Set the numalign setting
      String numAlignvalue = (String)numAlignChoice.getSelectedItem();
      if (!numAlignvalue.equals(AUTOMATIC))
        child_.setAttributeByKey((short) 84, numAlignvalue);
      else
        child_.removeAttributeByKey((short) 84);

      // Set the denomalign setting
      String denomAlignvalue = (String)denomAlignChoice.getSelectedItem();
      if (!denomAlignvalue.equals(AUTOMATIC))
        child_.setAttributeByKey((short) 85, denomAlignvalue);
      else
        child_.removeAttributeByKey((short) 85);
    }

    // Do repainting now
    editorPanel.clearSelection();
    // Clears the selection and repaints so the new attributes show. Apply stays disabled until a
    // listener enables it again.
    editorPanel.repaintEquation();
    applyButton.setEnabled(false);
  }

  /**
   * This method updates the properties display for the provided box.
   * It is intended to be used by external classes.
   *
   * @param sAttribs SelectionAttributes object corresponding to the current selection
   */

  public void updateProperties (SelectionAttributes sAttribs) {

    // Highlights the ancestry before the widgets are loaded.
    editorPanel.highlightAncestry();

    // Keeps the selection so that apply later works on the same boxes that filled the widgets.
    this.sAttribs = sAttribs;

    // Selected box, or the whole equation when it cannot be selected
    Box box = this.sAttribs.top;
    // When nothing is selected and the equation cannot be selected, the widgets show the first
    // child of the equation root instead.
    if (box == null && !EquationUtilities.isEquationSelectable(editorPanel.getMathMLDocument()))
        box = equation.root.getChild(0);

    Box top = null;
    if (box != null && box.kind == Box.KIND_MSTYLE) {
       top = box;
    }

    // When there is no box, the colour, script level and display style widgets keep their previous
    // contents.
    if(box != null) {
      // Background color
      String str = box.getDeprecatedAttributePair((short) 17, (short) 81);
      // A missing or empty colour is shown as the INHERITED text.
      if ((str == null) || (str.length () == 0)) str = INHERITED;
      backgroundField.setText(str);

      // Foreground color
      str = box.getDeprecatedAttributePair((short) 4, (short) 80);
      if ((str == null) || (str.length () == 0)) str = INHERITED;
      foregroundField.setText(str);

      // Scriptlevel
      str = box.getAttributeByKey((short) 20);
      // A missing script level or display style shows as AUTOMATIC.
      if ((str == null) || (str.length () == 0))
        str = AUTOMATIC;
      scriptlevelChoice.setSelectedItem(str);

      // Displaystyle
      str = box.getAttributeByKey((short) 21);
      if ((str == null) || (str.length () == 0))
        str = AUTOMATIC;
      displaystyleChoice.setSelectedItem(str);
    }

    // The thickness value is shown only when exactly one fraction is selected. Example: with two
    // fractions the field is empty, so a later apply fills in "1" and removes the attribute from
    // both unless a value is typed.
    if ( this.sAttribs.hasFrac)
      {
        linethicknessField.setEnabled(true);
        linethicknessLabel.setEnabled(true);
        // the linethickness field only if one frac is selected
        Enumeration elems = this.sAttribs.getFrac();
        Box child = null;
        int count = 0;
        while (elems.hasMoreElements())
          {
            child = (Box)elems.nextElement();
            count++;
          }
        if ((count == 1) && (child != null))
          linethicknessField.setText(child.getAttributeAsString((short) 24));
        else
          linethicknessField.setText("");
      }

    else
      {
        // With no fraction, the field is disabled and set to "1", so apply treats it as the
        // default.
        linethicknessField.setEnabled(false);
        linethicknessLabel.setEnabled(false);
        linethicknessField.setText("1");
      }

    // Bevel and both alignments are enabled only when fractions are selected. Accent flags depend
    // on the under and over lists.
    setSelectedItem(beveledLabel,beveledChoice,(short) 86,this.sAttribs.hasFrac,AUTOMATIC);

    // numalign
    setSelectedItem(numAlignLabel, numAlignChoice, (short) 84, this.sAttribs.hasFrac, AUTOMATIC);

    // denomalign
    setSelectedItem(denomAlignLabel, denomAlignChoice, (short) 85, this.sAttribs.hasFrac ,AUTOMATIC);

    setSelectedItem(accentunderLabel, accentunderChoice, (short) 27, this.sAttribs.hasUnder, AUTOMATIC);

    setSelectedItem(accentLabel, accentChoice, (short) 28, this.sAttribs.hasOver, AUTOMATIC);

    // Freshly loaded values match the boxes, so there is nothing to apply yet.
    applyButton.setEnabled(false);

    return;
  }

  /**
   * Chooses the box list by key: 27 uses the under list, 28 the over list, and 84, 85 and 86 the
   * fraction list. It counts the boxes while keeping the last one. Exactly one box shows its
   * value, or AUTOMATIC when that value is missing. Two or more boxes show AUTOMATIC. When has is
   * false, defaultVal is shown and both widgets are disabled.
   */
  private void setSelectedItem (JLabel label,JComboBox comboBox,short key,
                                boolean has, String defaultVal)
  {
    if (has) // Set the corresponding attribute
      {
        Enumeration elems = null;
        Box child = null;
        int count = 0;
        if (key == 27)
          elems = sAttribs.getUnder();
        else if (key == 28)
          elems = sAttribs.getOver();
        else if (key == 86 || key == 84 || key == 85)
          elems = sAttribs.getFrac();

        while (elems.hasMoreElements())
          {
            child = (Box)elems.nextElement();
            count++;
          }
        if ((count == 1) && (child != null))
          {
            String value = child.getAttributeByKey(key);
            comboBox.setSelectedItem(value == null ? AUTOMATIC : value);
          }
        else
          comboBox.setSelectedItem(AUTOMATIC);
      }
    else
      comboBox.setSelectedItem(defaultVal);

    label.setEnabled(has);
    comboBox.setEnabled(has);
  }

  /**
   * True only for an MStyle that has no other row-list box above it. Example: if the row list
   * holds an outer MStyle and an inner MStyle nested within it, only the outer one passes.
   */
  private boolean isStyleWrapper (Box child) {
    if (child instanceof MStyle) {
      Enumeration elems = sAttribs.getRow();
      while (elems.hasMoreElements()) {
        Box child_ = (Box)elems.nextElement();
        if ((child_ != child) && isAncestorOf(child_,child)) {
          return false;
        }
      }
      return true;
    }

    return false;
  }

  /**
   * Walks upward from decendent through getParent and reports whether the first argument is that
   * box or one of its ancestors. Recursion depth equals the tree depth.
   */
  private boolean isAncestorOf (Box child,Box decendent) {
    if (decendent == child)
      return true;
    if (decendent.getParent() != null)
      return isAncestorOf(child,decendent.getParent ());
    return false;
  }

  /**
   * Checks background, then foreground, then line thickness. The first failure selects that
   * field's text, records it in invalidInput, shows an alert and returns false.
   */
  protected boolean validateProperties () {
    String str = null;

    // Validate background color
    if (ColorDictionary.resolveColor(backgroundField.getText().toLowerCase()) == null) {
      backgroundField.selectAll();
      invalidInput = backgroundField;
      showAlertMessage(Messages.getString("background color"));
      return false;
    }

    // Validate foreground color
    if (ColorDictionary.resolveColor(foregroundField.getText().toLowerCase()) == null) {
      foregroundField.selectAll();
      invalidInput = foregroundField;
      showAlertMessage(Messages.getString("foreground color"));
      return false;
    }


    // Validate line thickness
    str = BoxUtilities.fixNumbersWithUnitList(linethicknessField.getText().toLowerCase(), (short) 24);
    // The normalized thickness text is written back into the field before it is checked, so the
    // field shows it even when the check fails. It is accepted if it is thin, medium, thick or a
    // number with an optional unit.
    linethicknessField.setText(str);
    if (!str.equals("thin") && !str.equals("medium") && !str.equals("thick")
        && !BoxUtilities.isNumberWithOptionalUnit(str)) {
      linethicknessField.selectAll();
      invalidInput = linethicknessField;
      showAlertMessage(Messages.getString("fraction line thickness"));
      return false;
    }

    return true;
  }
}
