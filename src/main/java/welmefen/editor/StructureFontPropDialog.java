/*
 * Shows and edits the font settings of the current selection in a structure editor for a MathML
 * box tree: a predefined variant or a custom style name, plus size, colour and background.
 * updateProperties stores the SelectionAttributes and fills the controls from it, reading either
 * one style element or token, or merging all selected tokens and showing mixed values as blank.
 * apply validates the fields, then writes them as attributes, either onto a style element that
 * wraps the selection or onto each selected token and operator. itemStateChanged switches between
 * the two style combos, enables Apply and opens the ManageFontStylesDialog to add a style. apply
 * reads sAttribs, so updateProperties must run first; Apply is disabled after each load and each
 * apply and is enabled again by edits.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.fonts.StylesManager;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;

/**
 * The concrete UI peer class for the Font Properties dialog invoked on a
 * structure-editing environment Editor for a MathML DOM document.
 *
 */

public class StructureFontPropDialog extends PropertiesDialog 
{
    /**
     * The collection of controls in this dialog.
     */

    /**
     * Panel to collect all choices
     */
    private JPanel choicesPanel = new JPanel();

    /**
     * Label for font variant selection
     */
    private JLabel fontvariantLabel =
    new JLabel(Messages.getString("Font Variant"));

    /**
     * These two buttons share one ButtonGroup, so only one can be on: the predefined-variant combo
     * or the custom-style combo. Predefined is on when the dialog is built.
     */
    private JRadioButton usePredefined = 
        new JRadioButton(Messages.getString("Predefined styles"), true);
    private JRadioButton useCustom = 
        new JRadioButton(Messages.getString("Custom styles"), false);

    /**
     * Combo box offering available font-families but no "custom" names
     *
     */
    private String[] fontVariants = {
        INHERITED,
        "normal",
        "bold",
	"italic",
        "bold italic",
        "fraktur",
	"script",
	"double struck",
	"sans serif",
	"sans serif bold",
	"sans serif italic",
	"sans serif bold italic",
	"monospace"};

    /**
     * Items are display labels with spaces, such as "bold italic"; updateProperties maps
     * hyphenated attribute values onto these labels, and apply converts the chosen label back
     * through StylesManager. updateProperties may append a blank "" item at the end to show mixed
     * variants.
     */
    JComboBox fontvariantChoice = new JComboBox(fontVariants);

    /**
     * Starts empty and is filled in initUI only when custom styles are offered: SELECT, ADD_STYLES
     * and SEPARATOR, then the labels from StylesManager. setNewFontStyle can append more labels
     * later.
     */
    private JComboBox fontstyleChoice = new JComboBox();

    /**
     * Label for "size" entry
     */
    private JLabel fontsizeLabel =
    new JLabel(Messages.getString("Font Size"));

    /**
     * Text field to enter size
     */
    private JTextField fontsizeField = new JTextField(8);

    /**
     * Colour and background fields accept INHERITED or any value that ColorDictionary.resolveColor
     * can resolve; validateProperties enforces this.
     */
    private JLabel fontcolorLabel =
    new JLabel(Messages.getString("Font Color"));
    private JTextField fontcolorField = new JTextField(8);

    private JLabel backgroundLabel =
    new JLabel(Messages.getString("Font Background"));
    private JTextField backgroundField = new JTextField(8);

    /**
     * Choice for whether to set properties as an attribute of the selected
     * element or to apply as attributes of each token element in the
     * selection.
     */
    private JRadioButton setAsDefaults = new JRadioButton(
        Messages.getString("Set as defaults for selected expression"),
	false);
    /**
     * Applying to each token is the default; updateProperties switches to setAsDefaults when the
     * selection's top element is a style element.
     */
    private JRadioButton toEachToken = 
        new JRadioButton(
	    Messages.getString("Apply to each token element in selection"),
            true);

    /**
     * SELECT and ADD_STYLES are localized entries in the custom-style combo that act as commands,
     * not style names; apply and itemStateChanged compare the selected item against them.
     */
    private static final String SELECT =
	Messages.getString("Select");
    private static final String ADD_STYLES =
	Messages.getString("Add new...");
    /**
     * A divider entry that must never be applied: itemStateChanged jumps back to index 0 when it
     * is chosen, and apply aborts or falls back to INHERITED when it is seen.
     */
    protected static final String SEPARATOR = "------------------";

    /**
     * Set once in initUI from isCustomStylesAvailable(); it decides whether the custom-style row
     * and its combo entries are built at all.
     */
    private boolean customStylesUsed;
    /**
     * Created once in initUI with this dialog as its owner; it is re-centred over this dialog each
     * time "Add new..." is picked.
     */
    private ManageFontStylesDialog stylesDialog;

    /**
     * Set by itemStateChanged just before it calls updateProperties after a radio-button click, so
     * that updateProperties keeps the user's choice between setAsDefaults and toEachToken instead
     * of resetting it. updateProperties clears it again.
     */
    private boolean checkboxClicked = false;

    /**
     * Constructor
     * @param panel The structure editor panel for the opening environment.
     * @param parent The owning frame.
     */
    public StructureFontPropDialog
        (StructureEditorPanel panel, Frame parent)
    {
        // The base-class constructor must run before initUI, because initUI uses inherited members
        // such as editorPanel, buttonPanel and the four buttons.
        super(panel, parent);
	initUI();
    }

    /**
     * Constructor
     * @param panel The structure editor panel for the opening environment.
     * @param parent The owning dialog.
     */
    public StructureFontPropDialog
        (StructureEditorPanel panel, Dialog parent)
    {
        super(panel, parent);
	initUI();
    }

    /**
     * Builds every control once. A single GridBagConstraints, cc, is reused for every row, so each
     * block resets the fields it relies on. Otherwise values carry over; for example, weighty 1.0
     * from the choices panel is set back to 0.0 before the button panel is added.
     */
    private void initUI ()
    {
	// Built before anything else so that getManageFontStylesDialog and the ADD_STYLES branch of
	// itemStateChanged always find an instance. The cast requires editorPanel to be a
	// StructureEditorPanel.
	stylesDialog = new ManageFontStylesDialog
	    ((StructureEditorPanel) editorPanel, this);

	// Determine whether custom styles are offered
	customStylesUsed = isCustomStylesAvailable();

	this.setTitle(Messages.getString("Font Properties"));
	this.setFont(UIConstants.DIALOG_FONT);

	// Assemble panels
	Container cp = this.getContentPane();
	// The content pane holds two stacked rows, choicesPanel and then buttonPanel, both added with
	// the same reused cc.
	cp.setLayout(new GridBagLayout());
	GridBagConstraints cc = new GridBagConstraints();

	// Initialize button groups
	ButtonGroup typeGroup = new ButtonGroup();
	typeGroup.add (usePredefined);
	typeGroup.add (useCustom);
	ButtonGroup defaultsGroup = new ButtonGroup();
	defaultsGroup.add (setAsDefaults);
	defaultsGroup.add (toEachToken);

	// A NullPointerException thrown while filling the combos is caught and ignored, so the dialog
	// still opens, with whatever items were added before the failure.
	try 
	{
	    // Add menu items to font choices
	    addSystemFonts();
	    if (customStylesUsed) 
            {
		fontstyleChoice.addItem(SELECT);
		fontstyleChoice.addItem(ADD_STYLES);
		fontstyleChoice.addItem(SEPARATOR);
		// Custom style labels follow the three fixed command entries, so index 0 is always SELECT
		// whenever custom styles are used.
		Iterator I = StylesManager.getFontLabels();
		while (I.hasNext()) 
                {
		    String s = (String) I.next();
		    fontstyleChoice.addItem(s);
		}
	    }
	}

	catch (NullPointerException eNPX) { }

	choicesPanel.setLayout(new GridBagLayout());

	// With custom styles, an etched two-row panel pairs each radio button with its combo. The
	// custom combo starts disabled to match usePredefined being selected. Without custom styles,
	// only a label and the variant combo are shown.
	if (customStylesUsed) 
        {
	    // Use radio-button/panel to toggle between styles and font-family
	    JPanel typePanel = new JPanel(new GridBagLayout());
	    typePanel.setBorder(BorderFactory.createEtchedBorder());
	    GridBagConstraints c = new GridBagConstraints();
	    c.insets = new Insets(6, 0, 3, 10);
	    c.anchor = GridBagConstraints.WEST;
	    typePanel.add(usePredefined, c);
	    c.insets = new Insets(6, 10, 3, 5);
	    c.weightx = 1.0;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    typePanel.add(fontvariantChoice, c);
	    c.insets = new Insets(3, 0, 6, 10);
	    c.weightx = 0.0;
	    c.anchor = GridBagConstraints.WEST;
	    c.fill = GridBagConstraints.NONE;
	    c.gridwidth = 1;
	    typePanel.add(useCustom, c);
	    c.insets = new Insets(3, 10, 6, 5);
	    c.weightx = 1.0;
	    c.anchor = GridBagConstraints.EAST;
	    c.fill = GridBagConstraints.HORIZONTAL;
	    c.gridwidth = GridBagConstraints.REMAINDER;
	    fontstyleChoice.setEnabled(false);
	    typePanel.add(fontstyleChoice, c);

	    // Add panel to dialog
	    cc.insets = new Insets(10, 0, 0, 0);
	    cc.gridwidth = GridBagConstraints.REMAINDER;
	    cc.fill = GridBagConstraints.BOTH;
	    choicesPanel.add(typePanel, cc);
	}

	else 
        {
	    cc.insets = new Insets(6, 0, 2, 10);
            cc.anchor = GridBagConstraints.WEST;
	    choicesPanel.add(fontvariantLabel, cc);
            cc.insets = new Insets(6, 10, 2, 0);
            cc.weightx = 1.0;
            cc.anchor = GridBagConstraints.EAST;
            cc.fill = GridBagConstraints.HORIZONTAL;
            cc.gridwidth = GridBagConstraints.REMAINDER;
            choicesPanel.add(fontvariantChoice, cc);
        }

	cc.insets = new Insets(6, 0, 2, 10);
	cc.weightx = 0.0;
	cc.anchor = GridBagConstraints.WEST;
	cc.fill = GridBagConstraints.NONE;
	// RELATIVE for the label and REMAINDER for the field make each size, colour and background row
	// two cells wide, with the field taking the spare width (weightx 1.0).
	cc.gridwidth = GridBagConstraints.RELATIVE;
	choicesPanel.add(fontsizeLabel, cc);
	cc.insets = new Insets(6, 10, 2, 0);
	cc.weightx = 1.0;
	cc.anchor = GridBagConstraints.EAST;
	cc.fill = GridBagConstraints.HORIZONTAL;
	cc.gridwidth = GridBagConstraints.REMAINDER;
	choicesPanel.add(fontsizeField, cc);

	cc.insets = new Insets(2, 0, 2, 10);
	cc.weightx = 0.0;
	cc.anchor = GridBagConstraints.WEST;
	cc.fill = GridBagConstraints.NONE;
	cc.gridwidth = GridBagConstraints.RELATIVE;
	choicesPanel.add(fontcolorLabel, cc);
	cc.insets = new Insets(2, 10, 2, 0);
	cc.weightx = 1.0;
	cc.anchor = GridBagConstraints.EAST;
	cc.fill = GridBagConstraints.HORIZONTAL;
	cc.gridwidth = GridBagConstraints.REMAINDER;
	choicesPanel.add(fontcolorField, cc);

	cc.insets = new Insets(2, 0, 2, 10);
	cc.weightx = 0.0;
	cc.anchor = GridBagConstraints.WEST;
	cc.fill = GridBagConstraints.NONE;
	cc.gridwidth = GridBagConstraints.RELATIVE;
	choicesPanel.add(backgroundLabel, cc);
	cc.insets = new Insets(2, 10, 6, 0);
	cc.weightx = 1.0;
	cc.anchor = GridBagConstraints.EAST;
	cc.fill = GridBagConstraints.HORIZONTAL;
	cc.gridwidth = GridBagConstraints.REMAINDER;
	choicesPanel.add(backgroundField, cc);

	cc.insets = new Insets(6, 0, 1, 10);
	cc.anchor = GridBagConstraints.WEST;
	cc.fill = GridBagConstraints.NONE;
	cc.gridwidth = GridBagConstraints.REMAINDER;
	// Both placement radio buttons use REMAINDER, so each sits alone on its own row, toEachToken
	// above setAsDefaults.
	choicesPanel.add(toEachToken, cc);
	cc.insets = new Insets(1, 0, 6, 10);
	choicesPanel.add(setAsDefaults, cc);

	cc.insets = new Insets(0, 6, 0, 6);
	cc.weightx = 1.0;
	cc.weighty = 1.0;
	cc.fill = GridBagConstraints.HORIZONTAL;
	cp.add(choicesPanel, cc);

	// Build the button panel
	buttonPanel.setLayout(new GridBagLayout());
	// OK, Apply and Cancel take one cell each. Help uses REMAINDER and EAST to close the row on
	// the right.
	cc.insets = new Insets(3, 0, 6, 3);
	cc.gridwidth = 1;
	cc.anchor = GridBagConstraints.CENTER;
	cc.fill = GridBagConstraints.NONE;
	buttonPanel.add(okButton, cc);
	cc.insets = new Insets(3, 3, 6, 3);
	buttonPanel.add(applyButton, cc);
	buttonPanel.add(cancelButton, cc);
	cc.insets = new Insets(3, 3, 6, 0);
	cc.anchor = GridBagConstraints.EAST;
	cc.gridwidth = GridBagConstraints.REMAINDER;
	buttonPanel.add(helpButton, cc);

	// Add panel to dialog
	cc.insets = new Insets(0, 6, 0, 6);
	cc.weightx = 0.0;
	cc.weighty = 0.0;
	cc.anchor = GridBagConstraints.WEST;
	cp.add(buttonPanel, cc);

	// Add our listeners
	setAsDefaults.addItemListener(this);
	toEachToken.addItemListener(this);
	usePredefined.addItemListener(this);
	fontvariantChoice.addItemListener(this);
	useCustom.addItemListener(this);
	fontstyleChoice.addItemListener(this);

	fontsizeField.addKeyListener(this);
	fontcolorField.addKeyListener(this);
	backgroundField.addKeyListener(this);
	fontsizeField.addActionListener (this);
	fontcolorField.addActionListener (this);
	backgroundField.addActionListener (this);

	firstFocusable = fontvariantChoice;

	// pack sizes the dialog to its components as built here; after that it is fixed in size.
	pack();
	setResizable(false);
    }

    // Called from initUI().
    protected boolean isCustomStylesAvailable() 
    {
	// Overridable hook: returning false makes initUI skip the custom-style panel and combo
	// entries, leaving only the variant combo.
	return true;
    }

    // Called from initUI().
    protected void addSystemFonts() 
    {
	// empty
    }

    /**
     * Writes the dialog's values into the document. It stops early with no top element, when
     * SEPARATOR is the chosen variant, when StylesManager cannot convert the variant label, when
     * SELECT is the chosen custom style, or when validation fails. Otherwise it edits either a
     * style element around the selection or every selected token and operator, then clears the
     * selection and repaints.
     */
    protected void apply() 
    {
	if (sAttribs.top == null)
	    return;

	// isEnabled is checked too because updateProperties disables setAsDefaults when the selection
	// has no single top. A button still left selected then falls back to the per-token path.
	boolean asDefaults = setAsDefaults.isEnabled()
	    && setAsDefaults.isSelected();

	String value;
	boolean doFontVariant = usePredefined.isSelected();
	if (doFontVariant) 
        { // style = font-variant
	    value = (String) fontvariantChoice.getSelectedItem();
	    if (value.equals(SEPARATOR))
		return;
	    // convertLabelToAttr turns a combo label back into an attribute value; a null result
	    // aborts the whole apply.
	    if ((value = StylesManager.convertLabelToAttr(value)) == null)
		return;
	} 
        else 
        { // style = custom name
	    value = (String) fontstyleChoice.getSelectedItem();
	    if (value.equals(SELECT))
		return;
	    // Command entries are not real style names, so they are written as INHERITED.
	    if (value.equals(SEPARATOR) || value.equals(ADD_STYLES))
		value = INHERITED;
	}

	// Fill empty entries with INHERITED

	if (fontsizeField.getText().trim().length() == 0)
	{
	    // Blank fields are filled with INHERITED before validation, which accepts INHERITED for
	    // all three fields. The caret is moved to the end of the new text.
	    fontsizeField.setText(INHERITED);
	    fontsizeField.setCaretPosition(INHERITED.length());
	}

	if (fontcolorField.getText().trim().length() == 0)
	{
	    fontcolorField.setText(INHERITED);
	    fontcolorField.setCaretPosition(INHERITED.length());
	}

	if (backgroundField.getText().trim().length() == 0)
	{
	    backgroundField.setText(INHERITED);
	    backgroundField.setCaretPosition(INHERITED.length());
	}

	// validateProperties may rewrite the fields to their normalised form, so the later getText
	// calls read the cleaned values. On failure Apply is disabled and nothing in the document
	// changes.
	valid = validateProperties();
	if (!valid) 
        {
	    applyButton.setEnabled(false);
	    return;
	}

	int udata;
	Enumeration tok;
	Enumeration eOps;
	Object ud = null;

	// The style element is chosen in this order: the top itself if it is exactly an MStyle; its
	// parent if that is an MStyle with only this one child; otherwise a new MStyle inserted
	// between the top and its parent. The class-name test matches only the exact class, not
	// subclasses.
	if (asDefaults) 
        {
	    Box ptr = sAttribs.top;
	    MStyle base;
	    if (ptr.getClass().getName().equals("welmefen.schema.MStyle"))
		base = (MStyle) ptr;
	    else if (ptr.getParent().getClass().getName()
		     .equals("welmefen.schema.MStyle")
		     && ptr.getParent().getNumChildren() == 1)
		base = (MStyle) ptr.getParent();
	    else 
            { // wrap selection within style
		// The top's box ID is passed to setChild as the position where the new MStyle replaces it.
		// updateAncestry then refreshes the editor's ancestry after the tree has changed.
		udata = ptr.getBoxID();
		Box parent = ptr.getParent();
		base = new MStyle(parent);
		base.addChild(ptr);
		parent.setChild(base, udata);

		this.editorPanel.updateAncestry();
	    }
	    if (base != null) 
            {
	        // Token data fields in the whole subtree are reset before attributes change, through
	        // resetAllUdata.
	        resetAllUdata(base);
                if (doFontVariant)
                {
                    // Attribute keys 83, 3 and 64 hold the style choice. Before checkUpdate writes
                    // the chosen key, the other two are removed, so an earlier choice of another
                    // kind does not stay on the element.
                    if (usePredefined.isSelected()) 
                    {
                            base.removeAttributeByKey
                                ((short) 3);
                            base.removeAttributeByKey
                                ((short) 64);
						    checkUpdate
                                (base, (short) 83, value);
                    } 
                    else
                    {
                            base.removeAttributeByKey
                                ((short) 83);
                            base.removeAttributeByKey
                                ((short) 64);
						    checkUpdate
                                (base, (short) 3, value);
                    }
                }
                else
                {
                            base.removeAttributeByKey
                                ((short) 83);
                            base.removeAttributeByKey
                                ((short) 3);
						    checkUpdate
                                (base, (short) 64, value);
                }

                checkUpdate
                    (base, (short) 82, fontsizeField.getText());
                checkUpdate
                    (base, (short) 80, fontcolorField.getText());
                checkUpdate
                    (base, (short) 81, backgroundField.getText());

                // Storing the style element as the new top means a second apply finds it on the
                // first test and does not wrap the selection again.
                sAttribs.top = base;
            }
        } 
        else 
        {
	    // Per-token path: each element from sAttribs.getText() has its data fields reset and
	    // receives the same attributes as the style path. In the custom-style case only key 83 is
	    // removed before key 64 is set.
	    for (tok = sAttribs.getText(); tok.hasMoreElements(); ) 
	    {
		Box t = (Box) tok.nextElement();
		resetUdata(t);
                if (doFontVariant)
                {
                        if (usePredefined.isSelected()) 
                        {
                                t.removeAttributeByKey
                                    ((short) 3);
                                t.removeAttributeByKey
                                    ((short) 64);
								checkUpdate
                                    (t, (short) 83, value);
                        } 
                        else
                        {
                                t.removeAttributeByKey
                                    ((short) 83);
                                t.removeAttributeByKey
                                    ((short) 64);
								checkUpdate
                                    (t, (short) 3, value);
                        }
                }
                else
                {
                        t.removeAttributeByKey
                            ((short) 83);
						checkUpdate
                            (t, (short) 64, value);
                }

                checkUpdate
                    (t, (short) 82, fontsizeField.getText());
                checkUpdate
                    (t, (short) 80, fontcolorField.getText());
                checkUpdate
                    (t, (short) 81, backgroundField.getText());
	    }
	    // Operators from sAttribs.getOp() get the same attribute changes as tokens, including
	    // removing both keys 83 and 3 for a custom style. Their data fields are not reset.
	    for (eOps = sAttribs.getOp(); eOps.hasMoreElements(); ) 
	    {
		Box op = (Box) eOps.nextElement();
                if (doFontVariant)
                {
                        if (usePredefined.isSelected()) 
                        {
                                op.removeAttributeByKey
                                    ((short) 3);
                                op.removeAttributeByKey
                                    ((short) 64);
								checkUpdate
                                    (op, (short) 83, value);
                        } 
                        else
                        {
                                op.removeAttributeByKey
                                    ((short) 83);
                                op.removeAttributeByKey
                                    ((short) 64);
								checkUpdate
                                    (op, (short) 3, value);
                        }
                }
                else
                {
                        op.removeAttributeByKey
                            ((short) 83);
                        op.removeAttributeByKey
                            ((short) 3);
						checkUpdate
                            (op, (short) 64, value);
                }

                checkUpdate
                    (op, (short) 82, fontsizeField.getText());
                checkUpdate
                    (op, (short) 80, fontcolorField.getText());
                checkUpdate
                    (op, (short) 81, backgroundField.getText());
            }
        }

        // After writing, the selection is cleared and the equation is repainted. Apply stays
        // disabled until the next edit.
        this.editorPanel.clearSelection();
        this.editorPanel.forceRepaintEquation();
		applyButton.setEnabled(false);
    }

    /**
     * Updates the properties in this panel with ones from the currently
     * selected (or top-level) element.
     *
     * @param sAttribs A component indicating current selection and its
     * immediate context.
     */

    public void updateProperties (SelectionAttributes sAttribs) 
    {

	// The selection is stored here; apply and the radio-button refresh in itemStateChanged both
	// read this field later.
	this.sAttribs = sAttribs;
	Box ancestor = this.sAttribs.top;
	if (ancestor == null)
	    return;		// can't do anything with this!

	editorPanel.highlightAncestry();

	// Writing defaults needs a single top element, so the setAsDefaults option is enabled only
	// when hasSingleTop() holds.
	if (this.sAttribs.hasSingleTop()) {
	    setAsDefaults.setEnabled(true);
	} else {
	    setAsDefaults.setEnabled(false);
	}
	// After a radio-button click, the user's placement choice is kept and the flag is cleared.
	// Otherwise the placement follows the selection: a style element selects setAsDefaults,
	// anything else selects toEachToken.
	if (checkboxClicked) {
	    checkboxClicked = false;
	} else if (ancestor.kind == Box.KIND_MSTYLE) {	// style
	    setAsDefaults.setSelected(true);
	} else {
	    toEachToken.setSelected(true);
	}

	// If the selected portion comprises a style wrapper or one token,
	// then update rendition and font views from that element's attributes.
	// Otherwise, show the values shared by all selected tokens.

	if ((ancestor.kind == Box.KIND_MSTYLE && setAsDefaults.isSelected()) ||
	    (ancestor.type == 2 && sAttribs.getNumTokens() == 1)) 
        {
                boolean doFontVariant = true;

                String fontvariant = ancestor.getExplicitAttribute
                        ((short) 83);

                // Hyphenated attribute values are mapped to the combo's spaced labels. For
                // example, "sans-serif-bold" and "bold-sans-serif" both become "sans serif bold".
                // Values such as "bold" or "italic" already match a label and pass through
                // unchanged.
                if (fontvariant != null && (!fontvariant.equals("")))
                {
                        if (fontvariant.equals
                                ("bold-italic"))
                        {
                                fontvariant = "bold italic";
                        }
                        else if (fontvariant.equals
                                     ("double-struck"))
                        {
                                fontvariant = "double struck";
                        }
                        else if (fontvariant.equals
                                     ("sans-serif"))
                        {
                                fontvariant = "sans serif";
                        }
                        else if (fontvariant.equals
                                     ("sans-serif-bold")
                                 || fontvariant.equals
                                 ("bold-sans-serif"))
                        {
                                fontvariant = "sans serif bold";
                        }
                        else if (fontvariant.equals
                                     ("sans-serif-italic"))
                        {
                                fontvariant = "sans serif italic";
                        }
                        else if (fontvariant.equals
                                     ("sans-serif-bold-italic"))
                        {
                                fontvariant = "sans serif bold italic";
                        }
                }
                else
                {
                        // Without key 83, key 64 is shown as a custom style, but only if that name
                        // is already in the custom combo. Otherwise the variant combo shows
                        // INHERITED.
                        String custom = ancestor.getExplicitAttribute
                                ((short) 64);
                        if (custom != null &&
                            (!custom.equals(""))
                            && isInChoice(custom,
                                          fontstyleChoice))
                        {
                                fontvariant = custom;
                                doFontVariant = false;
                        }
                        else
                        {
                                fontvariant = INHERITED;
                        }
                }

                if (doFontVariant)
                {
                        // On a non-editable JComboBox, setSelectedItem leaves the selection
                        // unchanged when the value is not an item, so an unlisted variant keeps
                        // the previous choice.
                        fontvariantChoice.setSelectedItem
                                (fontvariant);
                }
                else
                {
                        fontstyleChoice.setSelectedItem
                                (fontvariant);
                }
                // The radio buttons and enabled combos are switched to whichever kind of style was
                // found.
                toggleFontChoices(doFontVariant);

		// Set text fields for size and color

                String fontsize = ancestor.getExplicitAttribute
                        ((short) 82);
                // An absent or empty attribute is shown as INHERITED, which validateProperties
                // accepts and apply writes back unchanged in meaning.
                if (fontsize == null || "".equals(fontsize)) 
                {
                        fontsize = INHERITED;
                }
                fontsizeField.setText(fontsize);

                String fontcolor = ancestor.getExplicitAttribute
                        ((short) 80);
                if (fontcolor == null || "".equals(fontcolor)) 
                {
                        fontcolor = INHERITED;
                }
                fontcolorField.setText(fontcolor);

                String background = ancestor.getExplicitAttribute
                        ((short) 81);
                if (background == null || "".equals(background)) 
                {
                        background = INHERITED;
                }
                backgroundField.setText(background);
        }
	else 
        {
		// Compile all properties of the selected token/operator elements

		String fontstyle = null;
		// Each of the four merged values uses three states: null means no token seen yet, "" means
		// the tokens differ, and any other string is the value all tokens share. For example,
		// sizes "12pt", "12pt", "14pt" give "12pt", "12pt", then "".
		String fontsize = null;
		String fontcolor = null;
		String background = null;
		Object ud = null;
		int i;
		// getTokens returns several enumerations, and they are read one after another as a single
		// sequence of tokens.
		Enumeration[] tok = sAttribs.getTokens();
		boolean doFontVariant = true;

                for (i = 0; i < tok.length; i++)
                {
                        while (tok[i].hasMoreElements())
                        {
                                Box t = (Box) tok[i].nextElement();
                                // Once a value has become mixed (""), later tokens are not read
                                // for it.
                                if (fontstyle == null ||
                                    fontstyle.length() > 0)
                                {
                                        String fontvariant =
                                                t.getExplicitAttribute
                                                ((short) 83);
                                        if (fontvariant == null || (fontvariant.length() == 0))
                                        {
                                            String custom = t.getExplicitAttribute
                                                                ((short) 64);
                                            if (custom != null &&
                                                (!custom.equals(""))
                                                && isInChoice(custom,
                                                              fontstyleChoice))
                                            {
                                                    fontvariant = custom;
                                                    doFontVariant = false;
                                            }
                                            else
                                            {
                                                    fontvariant = INHERITED;
                                                    doFontVariant = true;
                                            }
                                        }

                                        // A mix of styles forces doFontVariant back to true, so
                                        // the blank is shown in the variant combo rather than the
                                        // custom one.
                                        if (fontstyle == null)
                                                fontstyle = fontvariant;
                                        else if (!fontstyle.equals(fontvariant))
                                        {
                                                doFontVariant = true;
                                                fontstyle = "";
                                        }
				}
				if (fontsize == null || fontsize.length() > 0) {
				    String fs = t.getExplicitAttribute
					((short) 82);
				    if (fs == null || fs.length() == 0) {
					fs = INHERITED;
				    }
				    if (fontsize == null)
					fontsize = fs;
				    else if (!fontsize.equals(fs))
					fontsize = "";
				}
				if (fontcolor == null || fontcolor.length() > 0) {
				    String fc = t.getExplicitAttribute
					((short) 80);
				    if (fc == null || fc.length() == 0) {
					fc = INHERITED;
				    }
				    if (fontcolor == null)
					fontcolor = fc;
				    else if (!fontcolor.equals(fc))
					fontcolor = "";
				}
				if (background == null || background.length() > 0) {
				    String bg = t.getExplicitAttribute
					((short) 81);
				    if (bg == null || bg.length() == 0) {
					bg = INHERITED;
				    }
				    if (background == null)
					background = bg;
				    else if (!background.equals(bg))
					background = "";
				}
				// When all four values are mixed, no further token can change the result, so the
				// scan of the current enumeration stops. Because fontstyle is set by the first
				// token, it is not null here.
				if (fontstyle.length() == 0
				    && fontsize.length() == 0
				    && fontcolor.length() == 0
				    && background.length() == 0)
				    break;
			    }
			}

                        // To show a mixed variant, an empty item is appended and selected, unless
                        // the last item is already empty, so repeat calls do not add a second
                        // blank. A mouse press on the combo removes the blank so the user picks a
                        // real variant.
                        if (doFontVariant)
                        {
                                // Show a blank entry for mixed font variants
                                String s = (String) fontvariantChoice
                                        .getItemAt
                                        (fontvariantChoice.getItemCount() - 1);
                                if (fontstyle.length() == 0 && s.length() > 0)
                                {
                                        fontvariantChoice.addItem(fontstyle);
										fontvariantChoice.setSelectedItem
                                                (fontstyle);
                                        fontvariantChoice.addMouseListener
                                                (new MouseAdapter()
                                                {
                                                        public void mousePressed
                                                                (MouseEvent e)
                                                        {
														fontvariantChoice
                                                                        .removeItem("");
                                                        }
                                                }
                                                 );
                                }
								fontvariantChoice.setSelectedItem
                                        (fontstyle);
                        }
                        else
                        {
                                // A shared custom style is selected in the custom combo; a name
                                // not in its items leaves the selection unchanged.
                                fontstyleChoice.setSelectedItem
                                        (fontstyle);
                        }
                        toggleFontChoices(doFontVariant);

			// Set text fields for size and color

			fontsizeField.setText(fontsize);
			fontcolorField.setText(fontcolor);
			backgroundField.setText(background);
		    }

                // The controls now match the document, so Apply stays off until the user changes
                // something.
                applyButton.setEnabled(false);
        }

    /**
     * Restores mutable token datafields to their immutable base state.
     *
     * @param token The token element whose udata fields must be reset.
     */
    private void resetUdata (Box token) {
	// AData is read before the fields are cleared, because clearing first would lose it. Both
	// AData and UData are set to empty, and the saved value is then passed back through addData.
	String aData = token.getAData();
	token.setAData("");
	token.setUData("");
	token.addData(aData);
    }

    /**
     * Recurses (if needed) to restore all mutable token datafields to their
     * immutable base state.
     *
     * @param node The style element whose token-element descendants need
     * udata fields reset to their base state.
     */
    private void resetAllUdata (Box node) {
	// Depth-first: the node itself is reset first, then each child by index, down to every
	// descendant.
	resetUdata(node);
	for (int i = 0; i < node.getNumChildren(); i++)
	    resetAllUdata(node.getChild(i));
    }

    /**
     * The radio buttons share a group, so selecting one deselects the other. Each combo is enabled
     * only when its radio button is on.
     */
    public void toggleFontChoices(boolean fontVariant)
    {
	// Select which font style choice to enable
	usePredefined.setSelected(fontVariant);
	fontvariantChoice.setEnabled(fontVariant);
	useCustom.setSelected(!fontVariant);
	fontstyleChoice.setEnabled(!fontVariant);
    }

    /**
     * Adds a style label to the custom combo if it is not already there. The label is selected and
     * Apply enabled only while this dialog is showing; otherwise it is just listed.
     */
    public void setNewFontStyle(String label) 
    {
	if (! isInChoice(label, fontstyleChoice)) 
        {
			fontstyleChoice.addItem(label);
        }

	if (this.isShowing()) 
        {
		    fontstyleChoice.setSelectedItem(label);
			applyButton.setEnabled(true);
	}
    }

    /**
     * Returns the single instance created in initUI.
     */
    public ManageFontStylesDialog getManageFontStylesDialog() 
    {
	return stylesDialog;
    }

    /**
     * Event listener for the radio-button selections and for combo-box
     * selections
     */
    public void itemStateChanged (ItemEvent e) 
    {
	// The usePredefined button only swaps which combo is enabled and turns Apply on. It returns
	// early, so it never triggers the refresh further down.
	if (e.getSource().equals(usePredefined)) 
        {
			fontvariantChoice.setEnabled
                    (usePredefined.isSelected());
			fontstyleChoice.setEnabled
                    (!usePredefined.isSelected());
            applyButton.setEnabled(true);
	    return;
	}

	String s = (String) fontstyleChoice.getSelectedItem();
	if (e.getSource().equals(useCustom)) 
        {
			fontvariantChoice.setEnabled
                    (!useCustom.isSelected());
			fontstyleChoice.setEnabled
                    (useCustom.isSelected());
            // Switching to custom styles enables Apply only when the current custom entry is a
            // real style name, not SELECT, ADD_STYLES or SEPARATOR.
            if (!s.equals(SEPARATOR)
                && !s.equals(ADD_STYLES)
                && !s.equals(SELECT))
            {
                    applyButton.setEnabled(true);
            }
	    return;
	} 
        else if (e.getSource().equals(fontstyleChoice)) 
        {
	    // Choosing the divider bounces the selection to index 0, which is SELECT when custom
	    // styles are in use.
	    if (s.equals(SEPARATOR)) 
            {
		// avoid selecting SEPARATOR
		fontstyleChoice.setSelectedIndex(0);
		return;
	    } 
            else if (s.equals(ADD_STYLES)) 
            { // fall through if deselecting
                // The deselect event for ADD_STYLES falls through to the generic handling at the
                // end. On selection, the combo is set back to SELECT and the styles dialog is
                // centred over this one before it is shown. For example, this dialog at x 100 with
                // width 400 and the styles dialog 200 wide gives x = 100 + (400 - 200) / 2 = 200.
                if (e.getStateChange() != ItemEvent.DESELECTED)
                {
				fontstyleChoice.setSelectedItem(SELECT);
                        Rectangle rDialog = getBounds();
                        Rectangle r = stylesDialog.getBounds();
                        stylesDialog.setLocation
                                (rDialog.x + (rDialog.width - r.width) / 2,
                                 rDialog.y + (rDialog.height - r.height) / 2);

                    stylesDialog.selectAddNew();

                    stylesDialog.setVisible(true);
                    return;
                }
            }
        }
	// The placement radio buttons reload the fields for the new mode, but only when Apply is off,
	// so pending edits are not overwritten. checkboxClicked makes updateProperties keep the user's
	// choice. Any other control enables Apply.
	if (e.getSource() instanceof JRadioButton) 
        {
	    if (!applyButton.isEnabled()) 
            {
			checkboxClicked = true;
		    updateProperties(sAttribs);
		}
	} 
        else 
        {
			// enable Apply button
			applyButton.setEnabled(true);
			editorPanel.highlightAncestry();
	    }
    }

    /**
     * Checks size, then colour, then background, writing each normalised value back to its field.
     * The first failure selects that field's text, records it as invalidInput, shows an alert and
     * returns false; fields after it are not checked.
     */
    protected boolean validateProperties() 
    {

	String val;

	// The size is lowercased and normalised by BoxUtilities before the check. It is accepted if it
	// is "small", "normal", "big", INHERITED, or a number with a unit greater than zero, so a
	// value such as "0pt" fails.
	val = BoxUtilities.fixNumbersWithUnitList
	    (fontsizeField.getText().toLowerCase(), (short) 0);
	fontsizeField.setText(val);
	if (!(val.equals("small") || val.equals("normal")
	      || val.equals("big") || val.equals(INHERITED)
	      || (BoxUtilities.isNumberWithUnit(val)
		  && BoxUtilities.getNumberWithUnit(val) > 0.0F))) 
	{
	    fontsizeField.selectAll();
		invalidInput = fontsizeField;
	    showAlertMessage(Messages.getString("font size"));
	    return false;
	}

	// Colour values are lowercased and trimmed, then accepted when they are INHERITED or when
	// ColorDictionary.resolveColor returns a non-null result.
	val = fontcolorField.getText().toLowerCase().trim();
	fontcolorField.setText(val);
	if (!val.equals(INHERITED)
	    && ColorDictionary.resolveColor(val) == null) 
	{
	    fontcolorField.selectAll();
		invalidInput = fontcolorField;
	    showAlertMessage(Messages.getString("font color"));
	    return false;
	}

	val = backgroundField.getText().toLowerCase().trim();
	backgroundField.setText(val);
	if (!val.equals(INHERITED)
	    && ColorDictionary.resolveColor(val) == null) 
	{
	    backgroundField.selectAll();
		invalidInput = backgroundField;
	    showAlertMessage(Messages.getString("font background"));
	    return false;
	}
	return true;
    }

    //
    // Protected API for deriving classes to use

    protected void addFontVariant(String variant) 
    {
	// For subclasses: appends a label to the end of the variant combo. For apply to use it,
	// StylesManager.convertLabelToAttr must accept it.
	fontvariantChoice.addItem(variant);
    }

    /**
     * For subclasses: tells whether a name is listed in the custom-style combo, using the same
     * exact match as isInChoice.
     */
    protected boolean hasFontStyle(String style) 
    {
	return isInChoice(style, fontstyleChoice);
    }

    /**
     * For subclasses: removes a label from the custom-style combo; a label that is not listed
     * leaves the combo unchanged.
     */
    protected void removeFontStyle(String style) 
    {
	fontstyleChoice.removeItem(style);
    }

    // Private methods.

    private boolean isInChoice(String value, JComboBox choice) 
    {
	// Linear scan over the items with a case-sensitive String.equals; every item is cast to
	// String.
	int n = choice.getItemCount();
	for (int i = 0; i < n; i++) 
	{
	    String s = (String) choice.getItemAt(i);
	    if (s.equals(value)) 
	    {
		return true;
	    }
	}
	return false;
    }
}
