/*
 * Builds and runs a font-properties dialog for a style editor. It shows the selection's font
 * variant or system font family, weight, slant, size, color and background, then writes the edited
 * values back as attributes on boxes. updateProperties stores the selection and fills the controls
 * from explicit attributes, using a blank to mark values that differ across tokens. Listener
 * callbacks enable Apply when something changes. apply validates the fields and then writes either
 * to one style box wrapping the selection or to each text and operator token. The selection,
 * mathVarAuto and checkboxClicked are shared between these calls, so updateProperties must run
 * before apply has anything to act on.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MStyle;
import welmefen.util.BoxUtilities;

/**
 * Edits font attributes of the current selection through a dialog whose controls switch between a
 * logical variant combo and a system family with weight and slant.
 */
public class StyleFontPropDialog extends PropertiesDialog {
	/**
	 * Taken from the editor panel in both constructors; initUI reads it to decide whether the
	 * system-font controls are built.
	 */
	private StyleConfigurationInfo configInfo = null;

	private JPanel choicesPanel = new JPanel();
	private JPanel fontPanel = new BorderedPanel();
	private JRadioButton useLogicalFont = new JRadioButton(Messages.getString("Logical Font"), true); //$NON-NLS-1$
	private JRadioButton useSystemFont = new JRadioButton(Messages.getString("System Font (deprecated)"), false); //$NON-NLS-1$
	/**
	 * The first entry is the inherited marker; the others are display names with spaces that apply
	 * converts to hyphenated stored values, such as "bold italic" to "bold-italic".
	 */
	private String[] fontVariants = {INHERITED, "normal", "bold", "italic", "bold italic", "fraktur", "script", "double struck", "sans serif", "sans serif bold", "sans serif italic", "sans serif bold italic", "monospace"};  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$//$NON-NLS-5$//$NON-NLS-6$//$NON-NLS-7$//$NON-NLS-8$//$NON-NLS-9$//$NON-NLS-10$//$NON-NLS-11$//$NON-NLS-12$//$NON-NLS-13$
	/**
	 * Left without a private modifier; updateProperties may append a blank item to it for mixed
	 * selections.
	 */
	JComboBox fontvariantChoice = new JComboBox<String>(fontVariants);
     private JLabel fontfamilyLabel = new JLabel(Messages.getString("Font")); //$NON-NLS-1$
	private JComboBox fontfamilyChoice = new JComboBox<String>();
	private JLabel fontweightLabel = new JLabel(Messages.getString("Weight")); //$NON-NLS-1$
	private String[] fontWeights = {INHERITED, "normal", "bold"};  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	private JComboBox fontweightChoice = new JComboBox<String>(fontWeights);
	private JLabel fontstyleLabel = new JLabel(Messages.getString("Slant")); //$NON-NLS-1$
	private String[] fontStyles = {INHERITED, "normal", "italic"}; //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$
	private JComboBox fontstyleChoice = new JComboBox<String>(fontStyles);
	private JLabel fontsizeLabel = new JLabel(Messages.getString("Font Size")); //$NON-NLS-1$
	private JTextField fontsizeField = new JTextField(8);
	private JLabel fontcolorLabel = new JLabel(Messages.getString("Font Color")); //$NON-NLS-1$
	private JTextField fontcolorField = new JTextField(8);
	private JLabel backgroundLabel = new JLabel(Messages.getString("Font Background")); //$NON-NLS-1$
	private JTextField backgroundField = new JTextField(8);
	/**
	 * Paired with toEachToken in one ButtonGroup, so exactly one scope is selected; it is enabled
	 * only for single-top selections.
	 */
	private JRadioButton setAsDefaults = new JRadioButton(Messages.getString("Set as defaults for selected expression"), false); //$NON-NLS-1$
	private JRadioButton toEachToken = new JRadioButton(Messages.getString("Apply to each token element in selection"), true); //$NON-NLS-1$

	/**
	 * Set just before itemStateChanged calls updateProperties for a scope radio change, so that
	 * call keeps the user's scope instead of resetting it, and is cleared again there.
	 */
	private boolean checkboxClicked = false;
	/**
	 * Set true when apply writes the inherited variant and false when it writes a system family;
	 * updateProperties uses it to decide whether a token with a font-family value is shown through
	 * the variant combo or the family combo.
	 */
	private boolean mathVarAuto = false;

	public StyleFontPropDialog(StyleEditorPanel editorPanel, Frame parentFrame) {
		super(editorPanel, parentFrame);
		// configInfo has to be assigned before initUI, because initUI calls
		// includeFontFamilyOption on it.
		configInfo = editorPanel.getStyleConfigInfo();
		initUI();
	}

	public StyleFontPropDialog(StyleEditorPanel editorPanel, Dialog parentDialog) {
		super(editorPanel, parentDialog);
		configInfo = editorPanel.getStyleConfigInfo();
		initUI();
	}

	/**
	 * Lays out every control with one shared GridBagConstraints object, which GridBagLayout copies
	 * on each add. Any field set for one component carries over to later adds, so each block
	 * resets insets, weightx, anchor, fill and gridwidth before adding.
	 */
	private void initUI() {
		setTitle(Messages.getString("Font Properties")); //$NON-NLS-1$
		setFont(UIConstants.DIALOG_FONT);

		Container c = getContentPane();
		c.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();

		// The button groups make each pair mutually exclusive, so a selection change fires a
		// deselect event for one button and a select event for the other.
		ButtonGroup radioButtonGroup = new ButtonGroup();
		radioButtonGroup.add(useLogicalFont);
		radioButtonGroup.add(useSystemFont);

		ButtonGroup chooseTokensGroup = new ButtonGroup();
		chooseTokensGroup.add(setAsDefaults);
		chooseTokensGroup.add(toEachToken);

		// layout for choices panel
		choicesPanel.setLayout(new GridBagLayout());
		fontPanel.setLayout(new GridBagLayout());

		// top row: Use Logical Font

		gridBagConstraints.insets = new Insets(6, 4, 2, 10);
		// The radio button sits at the left of the first row, and the variant combo ends that row
		// through REMAINDER.
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		fontPanel.add(useLogicalFont, gridBagConstraints);

		gridBagConstraints.insets = new Insets(6, 10, 2, 4);
		gridBagConstraints.weightx = 1.0d;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		fontPanel.add(fontvariantChoice, gridBagConstraints);

		// Without the family option, fontfamilyChoice stays empty and is never laid out, and the
		// system-font radio button is not shown.
		if (configInfo.includeFontFamilyOption()) {

			// populate fontfamilyChoice
			addSystemFonts();

			JPanel fontcombosPanel = new JPanel();
			fontcombosPanel.setLayout(new GridBagLayout());
			fontcombosPanel.setBackground(UIConstants.MAIN_PANEL_BACKGROUND);

			gridBagConstraints.insets = new Insets(2, 0, 2, 0);
			gridBagConstraints.weightx = 0d;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			// The second fill assignment overrides the first, so the radio button keeps its
			// preferred size.
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.gridwidth = 1;
			fontcombosPanel.add(useSystemFont, gridBagConstraints);

			gridBagConstraints.insets = new Insets(2, 4, 2, 0);
			gridBagConstraints.weightx = 0d;
			gridBagConstraints.anchor = GridBagConstraints.NORTH;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.gridwidth = 1;
			fontPanel.add(fontcombosPanel, gridBagConstraints);

			JPanel fontComboLabelsPanel = new JPanel();
			fontComboLabelsPanel.setLayout(new GridBagLayout());

			// row: System Font
			gridBagConstraints.insets = new Insets(2, 0, 2, 0);
			gridBagConstraints.weightx = 0d;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.gridwidth = 1;
			// The family, weight and slant controls start disabled to match the default
			// logical-font radio button; itemStateChanged and toggleFontChoices enable them.
			fontfamilyLabel.setEnabled(false);
			fontComboLabelsPanel.add(fontfamilyLabel, gridBagConstraints);

			gridBagConstraints.insets = new Insets(2, 10, 0, 0);
			gridBagConstraints.weightx = 1.0d;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fontfamilyChoice.setEnabled(false);
			fontComboLabelsPanel.add(fontfamilyChoice, gridBagConstraints);

			// row: Weight
			gridBagConstraints.insets = new Insets(2, 0, 2, 0);
			gridBagConstraints.weightx = 0d;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.gridwidth = 1;
			fontweightLabel.setEnabled(false);
			fontComboLabelsPanel.add(fontweightLabel, gridBagConstraints);

			gridBagConstraints.insets = new Insets(2, 10, 0, 0);
			gridBagConstraints.weightx = 1.0d;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fontweightChoice.setEnabled(false);
			fontComboLabelsPanel.add(fontweightChoice, gridBagConstraints);

			// row: Slant
			gridBagConstraints.insets = new Insets(2, 0, 2, 0);
			gridBagConstraints.weightx = 0d;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.NONE;
			gridBagConstraints.gridwidth = 1;
			fontstyleLabel.setEnabled(false);
			fontComboLabelsPanel.add(fontstyleLabel, gridBagConstraints);

			gridBagConstraints.insets = new Insets(2, 10, 0, 0);
			gridBagConstraints.weightx = 1.0d;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fontstyleChoice.setEnabled(false);
			fontComboLabelsPanel.add(fontstyleChoice, gridBagConstraints);

			gridBagConstraints.insets = new Insets(2, 6, 4, 4);
			gridBagConstraints.weightx = 1.0d;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			fontPanel.add(fontComboLabelsPanel, gridBagConstraints);
		}

		// font panel
		gridBagConstraints.insets = new Insets(6, 0, 2, 0);
		gridBagConstraints.weightx = 1.0d;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontPanel, gridBagConstraints);

		// Font size
		gridBagConstraints.insets = new Insets(6, 0, 2, 10);
		gridBagConstraints.weightx = 0d;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		// RELATIVE makes each label the next-to-last cell, so the field added with REMAINDER
		// completes the same row.
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(fontsizeLabel, gridBagConstraints);

		gridBagConstraints.insets = new Insets(6, 10, 2, 0);
		gridBagConstraints.weightx = 1.0d;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontsizeField, gridBagConstraints);

		// Font color
		gridBagConstraints.insets = new Insets(2, 0, 2, 10);
		gridBagConstraints.weightx = 0d;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(fontcolorLabel, gridBagConstraints);

		gridBagConstraints.insets = new Insets(2, 10, 2, 0);
		gridBagConstraints.weightx = 1.0d;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(fontcolorField, gridBagConstraints);

		// Background
		gridBagConstraints.insets = new Insets(2, 0, 2, 10);
		gridBagConstraints.weightx = 0d;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add(backgroundLabel, gridBagConstraints);

		gridBagConstraints.insets = new Insets(2, 10, 6, 0);
		gridBagConstraints.weightx = 1.0d;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(backgroundField, gridBagConstraints);

		// scope of the change: each token or defaults for the expression
		gridBagConstraints.insets = new Insets(6, 0, 1, 10);
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add(toEachToken, gridBagConstraints);
		gridBagConstraints.insets = new Insets(1, 0, 6, 10);
		choicesPanel.add(setAsDefaults, gridBagConstraints);

		// build dialog
		gridBagConstraints.insets = new Insets(0, 6, 0, 6);
		gridBagConstraints.weightx = 1.0d;
		// weighty 1.0 gives choicesPanel any extra height; it is reset to 0 before buttonPanel is
		// added.
		gridBagConstraints.weighty = 1.0d;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		c.add(choicesPanel, gridBagConstraints);

		// OK, Apply and Cancel share a row centred at their preferred size, and Help ends that row
		// anchored to the east.
		buttonPanel.setLayout(new GridBagLayout());
		gridBagConstraints.insets = new Insets(3, 0, 6, 3);
		gridBagConstraints.gridwidth = 1;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.fill = GridBagConstraints.NONE;
		buttonPanel.add(okButton, gridBagConstraints);
		gridBagConstraints.insets = new Insets(3, 3, 6, 3);
		buttonPanel.add(applyButton, gridBagConstraints);
		buttonPanel.add(cancelButton, gridBagConstraints);
		gridBagConstraints.insets = new Insets(3, 3, 6, 0);
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		buttonPanel.add(helpButton, gridBagConstraints);

		gridBagConstraints.insets = new Insets(0, 6, 0, 6);
		gridBagConstraints.weightx = 0.0d;
		gridBagConstraints.weighty = 0.0d;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		c.add(buttonPanel, gridBagConstraints);

		// The dialog itself receives item, key and action events from every editable control;
		// itemStateChanged below tells the sources apart.
		setAsDefaults.addItemListener(this);
		toEachToken.addItemListener(this);
		useLogicalFont.addItemListener(this);
		fontvariantChoice.addItemListener(this);
		useSystemFont.addItemListener(this);
		fontfamilyChoice.addItemListener(this);
		fontstyleChoice.addItemListener(this);
		fontweightChoice.addItemListener(this);
		fontsizeField.addKeyListener(this);
		fontcolorField.addKeyListener(this);
		backgroundField.addKeyListener(this);
		fontsizeField.addActionListener(this);
		fontcolorField.addActionListener(this);
		backgroundField.addActionListener(this);

		// pack runs after all components are added so the size fits the final layout, and the size
		// is then fixed.
		firstFocusable = fontvariantChoice;
		pack();
		setResizable(false);
	}

	/**
	 * Always reports that custom styles are available.
	 */
	protected boolean isCustomStylesAvailable() {
		return true;
	}
	
	/**
	 * Adds every family name reported by the local graphics environment, in the order it returns
	 * them, through addFontFamily.
	 */
	protected void addSystemFonts() {
		final String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0; i < families.length; i++) {
			addFontFamily(families[i]);
		}
	}

	@Override
	protected void apply() {
		// There is nothing to write until updateProperties has stored a selection with a top box.
		if (sAttribs.top == null) {
			return;
		}

		// The defaults scope counts only when its radio button is both enabled and selected, which
		// requires a single-top selection.
		boolean makeDefault = setAsDefaults.isEnabled() && setAsDefaults.isSelected();
		boolean useFontChoice = false;
		boolean doMathVar = false;
		boolean keepFont = false;
		if (useLogicalFont.isSelected() || useSystemFont.isSelected()) {
			useFontChoice = true;
		}
		String attr_family = null;

		// get "weight" and "style" values
		String strWeight = (String) fontweightChoice.getSelectedItem();
		String strStyle = (String) fontstyleChoice.getSelectedItem();

		// logical font variant if chosen, else the system font family
		if (useFontChoice && !useSystemFont.isSelected()) {
			attr_family = (String) fontvariantChoice.getSelectedItem();
			if (attr_family.length() == 0) {
				// the blank entry of a mixed selection leaves each token's font as it is
				keepFont = true;
			} else if (attr_family.equals(INHERITED)) {
				doMathVar = true;
				mathVarAuto = true;
			} else {
				// Display names become stored values; for example "sans serif bold" becomes
				// "bold-sans-serif". A name not listed here, such as one added through
				// addFontVariant, leaves doMathVar false and is written as a family together with
				// weight and slant.
				if (attr_family.equals(INHERITED) || attr_family.equals("normal") || attr_family.equals("bold") //$NON-NLS-1$//$NON-NLS-2$  //$NON-NLS-3$
						|| attr_family.equals("italic") || attr_family.equals("fraktur") || attr_family.equals("script") //$NON-NLS-1$//$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$  //$NON-NLS-5$
						|| attr_family.equals("monospace")) { //$NON-NLS-1$
					doMathVar = true;
				} else if (attr_family.equals("bold italic")) { //$NON-NLS-1$
					doMathVar = true;
					attr_family = "bold-italic"; //$NON-NLS-1$
				} else if (attr_family.equals("double struck")) { //$NON-NLS-1$
					doMathVar = true;
					attr_family = "double-struck"; //$NON-NLS-1$
				} else if (attr_family.equals("sans serif")) { //$NON-NLS-1$
					doMathVar = true;
					attr_family = "sans-serif"; //$NON-NLS-1$
				} else if (attr_family.equals("sans serif bold")) { //$NON-NLS-1$
					doMathVar = true;
					attr_family = "bold-sans-serif"; //$NON-NLS-1$
				} else if (attr_family.equals("sans serif italic")) { //$NON-NLS-1$
					doMathVar = true;
					attr_family = "sans-serif-italic"; //$NON-NLS-1$
				} else if (attr_family.equals("sans serif bold italic")) { //$NON-NLS-1$
					doMathVar = true;
					attr_family = "sans-serif-bold-italic"; //$NON-NLS-1$
				}
			}
		} else {
			// On this path the chosen system family is written under key 64 or keys 3, 1 and 2,
			// and mathVarAuto is cleared.
			attr_family = (String) fontfamilyChoice.getSelectedItem();
			mathVarAuto = false;
			// without the family option the font keys are left as they are
			keepFont = !configInfo.includeFontFamilyOption();
		}

		// empty fields fall back to inherited
		if ((fontsizeField.getText()).trim().length() == 0) {
			fontsizeField.setText(INHERITED);
			fontsizeField.setCaretPosition(INHERITED.length());
		}
		if ((fontcolorField.getText()).trim().length() == 0) {
			fontcolorField.setText(INHERITED);
			fontcolorField.setCaretPosition(INHERITED.length());
		}
		if ((backgroundField.getText()).trim().length() == 0) {
			backgroundField.setText(INHERITED);
			backgroundField.setCaretPosition(INHERITED.length());
		}

		// validate size, color
		valid = validateProperties();
		if (!valid) {
			applyButton.setEnabled(false);
			return;
		}

		if (makeDefault) {
			// if expression node doesn't have style box, make one

			MStyle styleBox = null;
			Box box = sAttribs.top;
			// The match is on the exact runtime class name, so only a box whose class is precisely
			// MStyle is reused directly.
			if (box.getClass().getName().equals("welmefen.schema.MStyle")) { //$NON-NLS-1$
				styleBox = (MStyle) box;
			} else if (box.getParent().getClass().getName().equals("welmefen.schema.MStyle") //$NON-NLS-1$
					&& box.getParent().getNumChildren() == 1) {
				styleBox = (MStyle) box.getParent();
			} else {
				// The box's id is read before it is moved, so the new style box takes the slot the
				// box held in its parent. The panel's ancestry is then refreshed for the changed
				// tree.
				int bid = box.getBoxID();
				Box parent = box.getParent();
				styleBox = new MStyle(parent);
				styleBox.addChild(box);
				parent.setChild(styleBox, bid);
				editorPanel.updateAncestry();
			}

			// set attributes on expression node
			if (styleBox != null) {
				// Resets udata on the style box and, recursively, on every box below it.
				resetAllUdata(styleBox);
				if (keepFont) {
					// font keys stay as they are
				} else if (useFontChoice) {
					// Each scheme removes the keys of the other schemes before writing its own, so
					// after apply the box holds only one way of naming the font.
					if (doMathVar) {
						styleBox.removeAttributeByKey((short) 3);
						styleBox.removeAttributeByKey((short) 1);
						styleBox.removeAttributeByKey((short) 2);
						styleBox.removeAttributeByKey((short) 64);
						checkUpdate(styleBox, (short) 83, attr_family);
					} else {
						styleBox.removeAttributeByKey((short) 83);
						styleBox.removeAttributeByKey((short) 64);
						checkUpdate(styleBox, (short) 3, attr_family);
						checkUpdate(styleBox, (short) 1, strWeight);
						checkUpdate(styleBox, (short) 2, strStyle);
					}
				} else {
					styleBox.removeAttributeByKey((short) 83);
					styleBox.removeAttributeByKey((short) 3);
					styleBox.removeAttributeByKey((short) 1);
					styleBox.removeAttributeByKey((short) 2);
					checkUpdate(styleBox, (short) 64, attr_family);
				}
				// Size, color and background are passed to checkUpdate in every font mode,
				// including when the font keys are kept.
				checkUpdate(styleBox, (short) 82, fontsizeField.getText());
				checkUpdate(styleBox, (short) 80, fontcolorField.getText());
				checkUpdate(styleBox, (short) 81, backgroundField.getText());
			}

			// Pointing the selection at the style box means a second apply finds an MStyle top and
			// reuses it instead of wrapping it again.
			sAttribs.top = styleBox;
		} else {
			// apply to all the token children
			Enumeration e = sAttribs.getText();
			while (e.hasMoreElements()) {
				Box box = (Box) e.nextElement();
				// reset the udata for each element
				resetUdata(box);
				if (keepFont) {
					// font keys stay as they are
				} else if (useFontChoice) {
					if (doMathVar) {
						box.removeAttributeByKey((short) 3);
						box.removeAttributeByKey((short) 1);
						box.removeAttributeByKey((short) 2);
						box.removeAttributeByKey((short) 64);
						checkUpdate(box, (short) 83, attr_family);
					} else {
						box.removeAttributeByKey((short) 83);
						box.removeAttributeByKey((short) 64);
						checkUpdate(box, (short) 3, attr_family);
						checkUpdate(box, (short) 1, strWeight);
						checkUpdate(box, (short) 2, strStyle);
					}
				} else {
					// In this fallback, text tokens have only key 83 removed before key 64 is
					// written.
					box.removeAttributeByKey((short) 83);
					checkUpdate(box, (short) 64, attr_family);
				}
				checkUpdate(box, (short) 82, fontsizeField.getText());
				checkUpdate(box, (short) 80, fontcolorField.getText());
				checkUpdate(box, (short) 81, backgroundField.getText());
			}
			// Operator tokens receive the same font, size, color and background writes as the text
			// tokens.
			e = sAttribs.getOp();
			while (e.hasMoreElements()) {
				Box box = (Box) e.nextElement();
				if (keepFont) {
					// font keys stay as they are
				} else if (useFontChoice) {
					if (doMathVar) {
						box.removeAttributeByKey((short) 3);
						box.removeAttributeByKey((short) 1);
						box.removeAttributeByKey((short) 2);
						box.removeAttributeByKey((short) 64);
						checkUpdate(box, (short) 83, attr_family);
					} else {
						box.removeAttributeByKey((short) 83);
						box.removeAttributeByKey((short) 64);
						checkUpdate(box, (short) 3, attr_family);
						checkUpdate(box, (short) 1, strWeight);
						checkUpdate(box, (short) 2, strStyle);
					}
				} else {
					box.removeAttributeByKey((short) 83);
					box.removeAttributeByKey((short) 3);
					box.removeAttributeByKey((short) 1);
					box.removeAttributeByKey((short) 2);
					checkUpdate(box, (short) 64, attr_family);
				}
				checkUpdate(box, (short) 82, fontsizeField.getText());
				checkUpdate(box, (short) 80, fontcolorField.getText());
				checkUpdate(box, (short) 81, backgroundField.getText());
			}
		}

		//set state
		editorPanel.clearSelection();
		editorPanel.forceRepaintEquation();
		applyButton.setEnabled(false);
	}

	/**
	 * Stores the selection for apply and the radio button handler, then fills every control from
	 * the selection's explicit attributes.
	 */
	public void updateProperties(SelectionAttributes sAttribs) {
		String atf = null, atsize = null, atcolor = null, atbg = null, atsf = null;
		this.sAttribs = sAttribs;
		Box top = this.sAttribs.top;
		if (top == null) {
			return;
		}

		editorPanel.highlightAncestry();

		// Defaults can only be set when the selection has a single top box.
		if (sAttribs.hasSingleTop()) {
			setAsDefaults.setEnabled(true);
		} else {
			setAsDefaults.setEnabled(false);
		}

		// A scope change made through the radio buttons is kept as chosen. Otherwise the scope
		// defaults to defaults when the top is an MStyle and to each token in all other cases.
		if (checkboxClicked) {
			checkboxClicked = false; // do nothing
		} else if (top.kind == Box.KIND_MSTYLE) {
			setAsDefaults.setSelected(true);
		} else {
			toEachToken.setSelected(true);
		}

		// Values are read from the top box alone when editing a style box's defaults, or when the
		// selection is exactly one token of type 2.
		if ((top.kind == Box.KIND_MSTYLE && setAsDefaults.isSelected())
				|| (top.type == 2 && sAttribs.getNumTokens() == 1)) {
			// one token
			boolean useLogicalFont = true;
			boolean hasFontFamily = false;
			atf = top.getExplicitAttribute((short) 83);
			atsf = top.getExplicitAttribute((short) 3);
			// Stored hyphenated values map back to display names; both "sans-serif-bold" and
			// "bold-sans-serif" show as "sans serif bold". Other non-empty values are passed
			// unchanged, and a non-editable combo ignores items that are not in its list.
			if (atf == null || atf.length() == 0) {
				atf = INHERITED;
			} else if (atf.equals("bold-italic")) { //$NON-NLS-1$
				atf = "bold italic"; //$NON-NLS-1$
			} else if (atf.equals("double-struck")) { //$NON-NLS-1$
				atf = "double struck"; //$NON-NLS-1$
			} else if (atf.equals("sans-serif")) { //$NON-NLS-1$
				atf = "sans serif"; //$NON-NLS-1$
			} else if (atf.equals("sans-serif-bold") || atf.equals("bold-sans-serif")) { //$NON-NLS-1$  //$NON-NLS-2$
				atf = "sans serif bold"; //$NON-NLS-1$
			} else if (atf.equals("sans-serif-italic")) { //$NON-NLS-1$
				atf = "sans serif italic"; //$NON-NLS-1$
			} else if (atf.equals("sans-serif-bold-italic")) { //$NON-NLS-1$
				atf = "sans serif bold italic"; //$NON-NLS-1$
			}
			if (atsf != null) {
				hasFontFamily = true;
			}

			// The family combo is shown instead of the variant combo only when key 3 is present
			// and the last apply did not choose the inherited variant.
			if (!mathVarAuto && hasFontFamily) {
				useLogicalFont = false;
			}

			if (useLogicalFont) {
				fontvariantChoice.setSelectedItem(atf);
			} else if (hasFontFamily) {
				fontfamilyChoice.setSelectedItem(atsf);
			}
			// Changing the radio buttons here fires itemStateChanged, which enables Apply; the
			// final disable at the end of this method turns it off again.
			toggleFontChoices(useLogicalFont);

			// Missing or empty size, color and background values are shown as the inherited
			// marker.
			atsize = top.getExplicitAttribute((short) 82);
			if (atsize == null || atsize.length() == 0) {
				atsize = INHERITED;
			}
			fontsizeField.setText(atsize);

			atcolor = top.getExplicitAttribute((short) 80);
			if (atcolor == null || atcolor.length() == 0) {
				atcolor = INHERITED;
			}
			fontcolorField.setText(atcolor);
			atbg = top.getExplicitAttribute((short) 81);
			if (atbg == null || atbg.length() == 0) {
				atbg = INHERITED;
			}
			backgroundField.setText(atbg);
		} else {
			// multiple tokens selected
			String tfv = null, tfsf = null, tfsize = null, tcolor = null, tbg = null;
			Box box = null;
			Enumeration e = null;
			boolean useLogicalFont = true;
			boolean noFontFamily = true;
			// Each enumeration in the array is walked in turn; after the first token, all four
			// folded values are non-null.
			Enumeration[] tokenCollection = sAttribs.getTokens();
			for (int i = 0; i < tokenCollection.length; ++i) {
				e = tokenCollection[i];
				while (e.hasMoreElements()) {
					box = (Box) e.nextElement();

					// look for the variant
					if (tfv == null || tfv.length() > 0) {
						// When key 83 is absent, the variant falls back to key 64. That fallback
						// keeps the variant combo only when mathVarAuto is set; otherwise the
						// family controls are shown.
						atf = box.getExplicitAttribute((short) 83);
						if (atf == null || atf.length() == 0) {
							String mval = box.getExplicitAttribute((short) 64);
							if (mval != null && mval.length() != 0) {
								atf = mval;
								if (mathVarAuto) {
									useLogicalFont = true;
								} else {
									useLogicalFont = false; // will be managed through font family and associated menus
								}
							} else {
								atf = INHERITED;
								useLogicalFont = false; // will be managed through font family and associated menus
							}
						}

						if (tfv == null) {
							tfv = atf;
						} else {
							// Differing variants force the logical-font controls, so the blank
							// mixed entry can be shown in the variant combo.
							if (!tfv.equals(atf)) {
								tfv = ""; //$NON-NLS-1$
								useLogicalFont = true;
							}
						}
					}

					// now the font-family attribute
					if (tfsf == null || tfsf.length() > 0) {
						// The family likewise falls back to key 64 and then to the inherited
						// marker; both fallbacks clear noFontFamily, while differing families set
						// it again.
						atsf = box.getExplicitAttribute((short) 3);
						if (atsf == null || atsf.length() == 0) {
							String mval = box.getExplicitAttribute((short) 64);
							if (mval != null && mval.length() != 0) {
								atsf = mval;
								noFontFamily = false;
							} else {
								atsf = INHERITED;
								noFontFamily = false;
							}
						}
						if (tfsf == null) {
							tfsf = atsf;
						} else {
							if (!tfsf.equals(atsf)) {
								tfsf = ""; //$NON-NLS-1$
								noFontFamily = true;
							}
						}
					}
					// When the variant points to the family controls but a family value was found,
					// the variant controls are still used.
					if (useLogicalFont == false && noFontFamily == false) {
						useLogicalFont = true; // default if mixed
					}

					// font size
					if (tfsize == null || tfsize.length() > 0) {
						atsize = box.getExplicitAttribute((short) 82);
						if (atsize == null || atsize.length() == 0) {
							atsize = INHERITED;
						}
						if (tfsize == null) {
							tfsize = atsize;
						} else {
							if (!tfsize.equals(atsize)) {
								tfsize = ""; //$NON-NLS-1$
							}
						}
					}

					// font color
					if (tcolor == null || tcolor.length() > 0) {
						atcolor = box.getExplicitAttribute((short) 80);
						if (atcolor == null || atcolor.length() == 0) {
							atcolor = INHERITED;
						}
						if (tcolor == null) {
							tcolor = atcolor;
						} else {
							if (!tcolor.equals(atcolor)) {
								tcolor = ""; //$NON-NLS-1$
							}
						}
					}

					// background color
					if (tbg == null || tbg.length() > 0) {
						atbg = box.getExplicitAttribute((short) 81);
						if (atbg == null || atbg.length() == 0) {
							atbg = INHERITED;
						}
						if (tbg == null) {
							tbg = atbg;
						} else {
							if (!tbg.equals(atbg)) {
								tbg = ""; //$NON-NLS-1$
							}
						}
					}

					// if we can stop here, do it
					if (tfv.length() == 0 && tfsize.length() == 0 && tcolor.length() == 0 && tbg.length() == 0) {
						break;
					}
				}
			}

			if (useLogicalFont) {
				// check whether the last entry should be removed from font name combo
				String lastFontVariant = (String) (fontvariantChoice.getItemAt(fontvariantChoice.getItemCount() - 1));
				if (tfv.length() == 0 && lastFontVariant.length() > 0) {

					// for mixed values it's convenient to have a blank entry in the combobox
					fontvariantChoice.addItem(tfv);
					fontvariantChoice.setSelectedItem(tfv);
					// Pressing the mouse on the combo removes the blank item, so it exists only to
					// show the mixed state.
					MouseListener l = new MouseAdapter() {
						@Override
						public void mousePressed(MouseEvent e) {
							// drop the blank entry once the list is used
							fontvariantChoice.removeItem(""); //$NON-NLS-1$
						}
					};
					fontvariantChoice.addMouseListener(l);
				}
				fontvariantChoice.setSelectedItem(tfv);
			} else {
				// A mixed family of "" is not in the list, so a non-editable combo keeps its
				// current selection.
				fontfamilyChoice.setSelectedItem(tfsf);
			}
			toggleFontChoices(useLogicalFont);
			// Mixed text fields show blank, and apply turns blank into the inherited marker.
			fontsizeField.setText(tfsize);
			fontcolorField.setText(tcolor);
			backgroundField.setText(tbg);
		}

		// Freshly loaded values count as unchanged, so Apply stays off until an edit.
		applyButton.setEnabled(false);
	}

	/**
	 * Saves the box's adata, clears both adata and udata, then adds the saved adata back through
	 * addData.
	 */
	private void resetUdata(Box box) {
		// reset the udata for each element
		String str = box.getAData();
		box.setAData(""); //$NON-NLS-1$
		box.setUData(""); //$NON-NLS-1$
		box.addData(str);
	}

	/**
	 * Resets the box and then each child depth-first, covering the whole subtree.
	 */
	private void resetAllUdata(Box box) {
		resetUdata(box);
		for (int i = 0; i < box.getNumChildren(); i++) {
			resetAllUdata(box.getChild(i));
		}
	}

	/**
	 * Sets both radio buttons explicitly and enables one side's combos; unlike itemStateChanged,
	 * it leaves the labels' enabled state unchanged.
	 */
	public void toggleFontChoices(boolean useLogical) {
		useLogicalFont.setSelected(useLogical);
		fontvariantChoice.setEnabled(useLogical);
		useSystemFont.setSelected(!useLogical);
		fontfamilyChoice.setEnabled(!useLogical);
		fontweightChoice.setEnabled(!useLogical);
		fontstyleChoice.setEnabled(!useLogical);
	}

	/**
	 * Adds the family only if it is not already listed. It selects the family and enables Apply
	 * only while the dialog is showing.
	 */
	public void setNewFontStyle(String family) {
		if (!isInChoice(family, fontfamilyChoice)) {
			fontfamilyChoice.addItem(family);
		}

		if (isShowing()) {
			fontfamilyChoice.setSelectedItem(family);
			applyButton.setEnabled(true);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent ie) {
		if (ie.getSource().equals(useLogicalFont)) {
			fontvariantChoice.setEnabled(useLogicalFont.isSelected());
			fontfamilyLabel.setEnabled(!useLogicalFont.isSelected());
			fontfamilyChoice.setEnabled(!useLogicalFont.isSelected());
			fontweightLabel.setEnabled(!useLogicalFont.isSelected());
			fontweightChoice.setEnabled(!useLogicalFont.isSelected());
			fontstyleLabel.setEnabled(!useLogicalFont.isSelected());
			fontstyleChoice.setEnabled(!useLogicalFont.isSelected());
			applyButton.setEnabled(true);
		} else if (ie.getSource().equals(useSystemFont)) {
			fontvariantChoice.setEnabled(!useSystemFont.isSelected());
			fontfamilyLabel.setEnabled(useSystemFont.isSelected());
			fontfamilyChoice.setEnabled(useSystemFont.isSelected());
			fontweightLabel.setEnabled(useSystemFont.isSelected());
			fontweightChoice.setEnabled(useSystemFont.isSelected());
			fontstyleLabel.setEnabled(useSystemFont.isSelected());
			fontstyleChoice.setEnabled(useSystemFont.isSelected());
			applyButton.setEnabled(true);
		} else {
			// The remaining radio buttons are the scope pair. The selection is reloaded only when
			// no edits are pending, and checkboxClicked makes that reload keep the chosen scope.
			if (ie.getSource() instanceof JRadioButton) {
				// multiple or single selection has been changed
				// if nothing has changed, then set the new properties
				if (!applyButton.isEnabled()) {
					checkboxClicked = true;
					updateProperties(sAttribs);
				}
			} else {
				// something has changed
				applyButton.setEnabled(true);
				editorPanel.highlightAncestry();
			}
		}
	}

	@Override
	protected boolean validateProperties() {

		String strValue = fontsizeField.getText().trim().toLowerCase();
		strValue = BoxUtilities.fixNumbersWithUnitList(strValue, (short) 0);
		fontsizeField.setText(strValue);

		// Size must be small, normal, big, the inherited marker, or a number with unit greater
		// than zero; for example "0pt" or "-2px" is rejected.
		if (!(strValue.equals("small") || strValue.equals("normal") || //$NON-NLS-1$//$NON-NLS-2$
				strValue.equals("big") || strValue.equals(INHERITED)) && //$NON-NLS-1$
				!(BoxUtilities.isNumberWithUnit(strValue) && (BoxUtilities.getNumberWithUnit(strValue)) > 0.0f)) {
			fontsizeField.selectAll();
			invalidInput = fontsizeField;
			showAlertMessage(Messages.getString("font size")); //$NON-NLS-1$
			return false;
		}

		strValue = fontcolorField.getText().toLowerCase().trim();
		fontcolorField.setText(strValue);
		// A color is accepted if it is the inherited marker or if ColorDictionary resolves it to a
		// non-null value; the background uses the same rule.
		if (!strValue.equals(INHERITED) && ColorDictionary.resolveColor(strValue) == null) {
			fontcolorField.selectAll();
			invalidInput = fontcolorField;
			showAlertMessage(Messages.getString("font color")); //$NON-NLS-1$
			return false;
		}

		strValue = backgroundField.getText().toLowerCase().trim();
		backgroundField.setText(strValue);
		if (!strValue.equals(INHERITED) && ColorDictionary.resolveColor(strValue) == null) {
			backgroundField.selectAll();
			invalidInput = backgroundField;
			showAlertMessage(Messages.getString("font background")); //$NON-NLS-1$
			return false;
		}

		return true;
	}

	/**
	 * addFontVariant, addFontFamily, hasFontFamily and removeFontFamily let subclasses or callers
	 * adjust the two combo lists.
	 */
	protected void addFontVariant(String fontVariant) {
		fontvariantChoice.addItem(fontVariant);
	}

	protected void addFontFamily(String fontFamily) {
		fontfamilyChoice.addItem(fontFamily);
	}
	
	protected boolean hasFontFamily(String fontFamily) {
		return isInChoice(fontFamily, fontfamilyChoice);
	}
	
	protected void removeFontFamily(String fontFamily) {
		fontfamilyChoice.removeItem(fontFamily);
	}

	/**
	 * Scans the items linearly with String equals, so the match is exact and case-sensitive.
	 */
	private boolean isInChoice(String str, JComboBox choice) {
		int count = choice.getItemCount();
		for (int i = 0; i < count; ++i) {
			if (((String) choice.getItemAt(i)).equals(str)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Draws a bevel of lines in brighter and darker shades of its background around the font
	 * group, then lets JPanel paint normally.
	 */
	private class BorderedPanel extends JPanel {
		@Override
		protected void paintComponent(final Graphics g) {
			g.setColor(getBackground().brighter());
			g.drawLine(0, 0, getSize().width, 0);
			g.setColor(getBackground().darker());
			g.drawLine(0, 1, getSize().width, 1);
			g.setColor(getBackground().brighter());
			g.drawLine(1, getSize().height - 2, getSize().width - 1, getSize().height - 2);
			g.setColor(getBackground().brighter());
			g.drawLine(0, 1, 0, getSize().height - 2);
			g.setColor(getBackground().darker());
			g.drawLine(1, 1, 1, getSize().height - 2);
			g.setColor(getBackground().brighter());
			g.drawLine(getSize().width - 1, 1, getSize().width - 1, getSize().height - 1);
			super.paintComponent(g);
		}
	}
}
