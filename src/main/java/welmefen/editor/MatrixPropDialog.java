/*
 * Provides the dialog that edits a selected table's attributes, or the row and column alignment of
 * a selected table row or cell. updateProperties reads the selection, switches between a tabbed
 * whole-table layout and a two-field row/cell layout, and loads the attribute values into the
 * controls. apply fills in defaults for empty fields, checks them through validateProperties, then
 * writes them back through checkUpdate and repaints the equation. A single GridBagConstraints
 * object is shared by every layout method, so each method sets the constraint fields it needs
 * before adding components. The inner NumberUnitPanel lets a value be given either as a named
 * choice or as a number plus a unit.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

import welmefen.app.StyleEditorPanel;
import welmefen.array.ArrayDims;
import welmefen.constants.AttributeConstants;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.util.BoxUtilities;
import welmefen.util.DecoratedJTextField;

/**
 * Holds two layouts in one mainPanel, chosen by wholeTable: three tabs plus two check boxes for a
 * table, or just the row and column alignment fields for a row or cell.
 */
public class MatrixPropDialog extends PropertiesDialog {
	// tooltips
	private String unitToolTip = "<b>" + Messages.getString("Enter a number"
			+ " followed by one of the following unit identifiers:") + "</b>" + "<br><br>"
			+ "<code>em, ex, px, in, cm, mm, pt, pc, %</code><br><br>" + Messages.getString("Separate multiple values"
			+ " with spaces. See help for more details.");

	/**
	 * Adds the named math spaces, matching the column and frame spacing checks, which also accept
	 * isNamedSpace tokens.
	 */
	private String unitToolTip2 = "<b>" + Messages.getString("Enter a number"
			+ " followed by one of the following unit identifiers:") + "</b><br><br>"
			+ "<code>em, ex, px, in, cm, mm, pt, pc, %</code>"
			+ " <br><br><b>" + Messages.getString("OR") + "</b><br><br>"
			+ "<code>veryverythinmathspace, verythinmathspace, thinmathspace, mediummathspace<br>"
			+ "thickmathspace, verythickmathspace, veryverythickmathspace</code><br><br>"
			+ Messages.getString("Separate multiple values with spaces. See help for more details.");

	private String rowAlignToolTip = "<b>" + Messages.getString("Enter one or more"
			+ " of the following values separated by spaces:") + "</b><br><br>" + "<code>top<br>bottom<br>center"
			+ "<br>baseline<br>axis</code><br><br>"
			+ Messages.getString("You may provide one value for each "
			+ "row if desired, or a single value that applies to all rows.");

	private String columnAlignToolTip = "<b>" + Messages.getString("Enter one or more"
			+ " of the following values separated by spaces:") + "</b><br><br>" + "<code>left<br>center<br>" + "right</code><br><br>"
			+ Messages.getString("You may provide one value for each "
			+ "column if desired, or a single value that applies to all columns.");

	private String linesToolTip = "<b>" + Messages.getString("Enter one or more"
			+ " of the following values separated by spaces:") + "</b><br><br>" + "<code>none<br>solid<br>"
			+ "dashed</code><br><br>"
			+ Messages.getString("You may provide one value for each "
			+ "row or column if desired, or a single value that applies to all rows or all columns.");

	// end tooltips

	private JPanel mainPanel = new JPanel();

	private JLabel alignLabel = new JLabel(Messages.getString("Alignment"));

	/**
	 * The selected entry becomes the first word of the value apply writes under key 29; a row
	 * number may follow it.
	 */
	private static final String[] ALIGN_OPTIONS = {new String("axis"),
			new String("top"), new String("center"), new String("bottom"),
			new String("baseline")};
	
	private JComboBox alignChoice = new JComboBox(ALIGN_OPTIONS);

	private JLabel alignRowLabel = new JLabel(Messages.getString("Row Number"));
	/**
	 * Filled by updateProperties with "none" followed by Integer row numbers, so selections
	 * compare against Integer objects, not strings.
	 */
	private JComboBox alignRowNumber = new JComboBox(new DefaultComboBoxModel());

	private JLabel rowalignLabel = new JLabel(Messages.getString("Row Alignment"));
	private JTextField rowalignField = new DecoratedJTextField(10);

	private JLabel columnalignLabel = new JLabel(Messages.getString("Column Alignment"));
	private JTextField columnalignField = new DecoratedJTextField(10);

	private JLabel rowspacingLabel = new JLabel(Messages.getString("Row Spacing"));
	private JTextField rowspacingField = new DecoratedJTextField(10);
	
	private JLabel columnspacingLabel = new JLabel(Messages.getString("Column Spacing"));
	private JTextField columnspacingField = new DecoratedJTextField(10);
	
	private JLabel rowlinesLabel = new JLabel(Messages.getString("Row Lines"));
	private JTextField rowlinesChoice = new DecoratedJTextField(10); 
	
	private JLabel columnlinesLabel = new JLabel(Messages.getString("Column Lines"));
	private JTextField columnlinesChoice = new DecoratedJTextField(10);

	private JLabel frameLabel = new JLabel(Messages.getString("Frame"));
	private static final String[] FRAME_OPTIONS = {new String("none"),
			new String("solid"), new String("dashed")};
	private JComboBox frameChoice = new JComboBox(FRAME_OPTIONS); 
	private JLabel framespacingLabel = new JLabel(Messages.getString("Frame Spacing"));
	private JTextField framespacingField = new DecoratedJTextField(10); 

	private JLabel sideLabel = new JLabel(Messages.getString("Label Side"));
	private static final String[] SIDE_OPTIONS = { new String("left"),
			new String("right"), new String("leftoverlap"),
			new String("rightoverlap")};
	private JComboBox sideChoice = new JComboBox(SIDE_OPTIONS); 

	private String minspacingLabel = Messages.getString("Minimum Label Spacing");
	/**
	 * Offers the seven named spaces in a combo, or a number with a unit; key 78 selects the
	 * default unit when the text option is picked.
	 */
	private NumberUnitPanel minspacing = new NumberUnitPanel(new Object[] {
			"veryverythinmathspace", 
			"verythinmathspace",
			"thinmathspace",
			"mediummathspace",
			"thickmathspace",
			"verythickmathspace",
			"veryverythickmathspace" }, minspacingLabel, this,
													this, (short) 78);

	private String tableWidthLabel = Messages.getString("Table Width");
	/**
	 * With a single choice the panel shows a label instead of a combo, and getValue returns "auto"
	 * when that choice is selected.
	 */
	private NumberUnitPanel width = new NumberUnitPanel(new Object[] {
			AUTOMATIC }, tableWidthLabel,
			this, this, (short) 14);

	private JCheckBox equalrows = new JCheckBox(Messages.getString("Equal Rows"));
	private JCheckBox equalcolumns = new JCheckBox(Messages.getString("Equal Columns"));

	// main tabbed pane
	private JTabbedPane tabPanel = new JTabbedPane();
	private JPanel alignment = new JPanel(new GridBagLayout());
	private JPanel lines = new JPanel(new GridBagLayout());
	private JPanel spacing = new JPanel(new GridBagLayout());

	/**
	 * Shared by initUI and every make method, so a value left by one call carries into the next
	 * unless it is set again.
	 */
	private GridBagConstraints c = new GridBagConstraints();

	/**
	 * True while the tabbed whole-table layout is shown; it decides which defaults apply uses, how
	 * far validation goes and whether updateTabs acts.
	 */
	private boolean wholeTable = true;

	public MatrixPropDialog(StyleEditorPanel editorPanel, Frame frame) {
		super(editorPanel, frame);
		initUI();
	}

	public MatrixPropDialog(StyleEditorPanel editorPanel, Dialog dialog) {
		super(editorPanel, dialog);
		initUI();
	}

	/**
	 * Builds the whole-table layout first, so the dialog always starts in table mode until
	 * updateProperties sees a row or cell.
	 */
	private void initUI() {
		setTitle(Messages.getString("Table Properties"));
		setFont(UIConstants.DIALOG_FONT);
		Container cp = getContentPane();
		cp.setLayout(new GridBagLayout());

		// Must run before the button panel is built and before mainPanel is added, since it also
		// registers this dialog as listener on the controls.
		makeMainPanel(true);

		tabPanel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {
				updateTabs();
			}
		});

		// Window activation also refills the selected tab, so a field moved elsewhere while the
		// dialog was inactive is put back.
		this.addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent tea) {
				updateTabs();
			}
		});

		makeButtonPanel(UIConstants.BUTTON_PANEL_BACKGROUND);

		c.insets = new Insets(6, 4, 2, 4);
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		cp.add(mainPanel, c);

		// gridy continues from the value the make methods left in c, so incrementing it places the
		// buttons in the row below mainPanel.
		c.gridy++;
		c.insets = new Insets(2, 4, 4, 4);
		c.weightx = c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		cp.add(buttonPanel, c);

		firstFocusable = alignChoice;
		pack();
		setResizable(false);
	}

	/**
	 * Empties all three tab panels and refills only the selected one, found by comparing its title
	 * with the translated tab names. Because a Swing component has one parent, this re-adds fields
	 * such as rowalignField that row/cell mode puts directly on mainPanel.
	 */
	private void updateTabs() {
		if (wholeTable) {
			int tabNum = tabPanel.getSelectedIndex();
			String title = tabPanel.getTitleAt(tabNum);

			alignment.removeAll();
			lines.removeAll();
			spacing.removeAll();

			if (title.equals(Messages.getString("Spacing"))) {
				alignment.removeAll();
				lines.removeAll();
				makeSpacing();
			} else if (title.equals(Messages.getString("Alignment"))) {
				lines.removeAll();
				spacing.removeAll();
				makeAlignment();
			} else if (title.equals(Messages.getString("Lines"))) {
				alignment.removeAll();
				spacing.removeAll();
				makeLines();
			}

			pack();
		}
	}

	/**
	 * Does nothing without a selection. Otherwise it fills empty fields with defaults, validates,
	 * and writes values to the nearest table and to row/cell elements, then clears the selection
	 * and disables Apply. If validation fails, nothing is written and valid stays false.
	 */
	protected void apply() {
		if (sAttribs == null || sAttribs.top == null)
			return;

		if (wholeTable) {

			// Empty fields get defaults before validation so that an empty entry is written as a
			// concrete value; for example an empty row alignment becomes "baseline" and is then
			// checked like typed input.
			if (rowalignField.getText().length() == 0) {
				rowalignField.setText("baseline");
				rowalignField.setCaretPosition("baseline".length());
			}

			if (columnalignField.getText().length() == 0) {
				columnalignField.setText("center");
				columnalignField.setCaretPosition("center".length());
			}

			if (rowspacingField.getText().length() == 0) {
				rowspacingField.setText("1.0ex");
				rowspacingField.setCaretPosition("1.0ex"
						.length());
			}

			if (columnspacingField.getText().length() == 0) {
				columnspacingField.setText("0.8em");
				columnspacingField.setCaretPosition("0.8em"
						.length());
			}

			if (framespacingField.getText().length() == 0) {
				framespacingField.setText("0.4em 0.5ex");
				framespacingField.setCaretPosition("0.4em 0.5ex"
						.length());
			}

			if (minspacing.getValue().length() == 0) {
				minspacing.setValueFromString("0.8em");
			}
		} else {
			// In row/cell mode an empty alignment becomes INHERITED, which validateProperties
			// accepts as a token for both fields.
			if (rowalignField.getText().length() == 0) {
				rowalignField.setText(INHERITED);
				rowalignField.setCaretPosition(INHERITED.length());
			}

			if (columnalignField.getText().length() == 0) {
				columnalignField.setText(INHERITED);
				columnalignField.setCaretPosition(INHERITED.length());
			}
		}

		// valid is a field rather than a local, so callers that read it after apply can see
		// whether the write happened.
		valid = validateProperties();

		if (!valid)
			return;

		Box table = sAttribs.top;
		// Unwraps any chain of single-child MRow wrappers, matched by class name, so a table
		// inside such wrappers is still found as the target below.
		while (table.getClass().getName().equals("welmefen.schema.MRow")
				&& table.getNumChildren() == 1)
			table = table.getChild(0);

		// propagate alignment attributes down the table.
		Enumeration enumRows = sAttribs.getMTr();

		while (enumRows.hasMoreElements()) {
			Box mTr = (Box) enumRows.nextElement();

			// Elements that are MTr instances are skipped, as are elements under a nested table,
			// so only the remaining ones receive the alignment keys 30 and 31.
			if (mTr instanceof MTr)
				continue;

			if (sAttribs.hasTableAncestor(mTr))
				continue;

			// This call passes a fourth argument true, unlike the table calls below, so these
			// elements go through checkUpdate's other form.
			checkUpdate(mTr, (short) 30, rowalignField
					.getText(), true);

			checkUpdate(mTr, (short) 31,
					columnalignField.getText(), true);
		}

		Enumeration enumTables = sAttribs.getMatrix();

		// if there are no tables, the current object is a row or cell
		// so don't do anything.

		while (enumTables.hasMoreElements()) {
			Box mt = (Box) enumTables.nextElement();

			// Only the matrix that matches the unwrapped target receives the table attributes;
			// other matrices from getMatrix are left alone.
			if (mt != table)
				continue;
			else {
				Object obj = alignRowNumber.getSelectedItem();

				// Joins the alignment word with the row number unless "none" is chosen; for
				// example "axis" with row 2 gives "axis 2", and "axis" with "none" gives "axis".
				checkUpdate(mt, (short) 29, (String) alignChoice
						.getSelectedItem()
						+ (obj.equals("none") ? "" : " " + obj.toString()));

				checkUpdate(mt, (short) 14, width.getValue());

				checkUpdate(mt, (short) 78, minspacing.getValue());

				checkUpdate(mt, (short) 30, rowalignField
						.getText());

				checkUpdate(mt, (short) 31,
						columnalignField.getText());

				checkUpdate(mt, (short) 32,
						rowspacingField.getText());

				checkUpdate(mt, (short) 33,
						columnspacingField.getText());

				checkUpdate(mt, (short) 34,
						rowlinesChoice.getText());

				checkUpdate(mt, (short) 35,
						columnlinesChoice.getText());

				checkUpdate(mt, (short) 36,
						(String) frameChoice.getSelectedItem());

				checkUpdate(mt, (short) 37,
						framespacingField.getText());

				checkUpdate(mt, (short) 77,
						(String)sideChoice.getSelectedItem());

				// Writes only when the box differs from the stored value, where a missing
				// attribute counts as not "true"; so an unchecked box on a table without the
				// attribute writes nothing.
				if (equalrows.isSelected() != "true".equals(mt.getAttributeByKey((short) 38))) {
					if (equalrows.isSelected())
						mt.setAttributeByKey((short) 38,
								"true");
					else
						mt.setAttributeByKey((short) 38,
								"false");
				}

				if (equalcolumns.isSelected() != "true".equals(mt.getAttributeByKey((short) 39))) {
					if (equalcolumns.isSelected())
						mt.setAttributeByKey((short) 39, "true");
					else
						mt.setAttributeByKey((short) 39, "false");
				}

			}
		}

		// Clears the selection before repainting so the edited table is redrawn without the old
		// highlight.
		editorPanel.clearSelection();
		editorPanel.repaintEquation();
		applyButton.setEnabled(false);
	}

	/**
	 * Stores the selection and fills the controls from it; a null top leaves the controls as they
	 * were. Rows and cells switch to the two-field layout, tables to the tabbed layout, and Apply
	 * is disabled because the fields now match the model.
	 */
	public void updateProperties(SelectionAttributes sAttribs) {
		editorPanel.highlightAncestry();
		this.sAttribs = sAttribs;
		Box table = this.sAttribs.top;

		if (table == null)
			return;

		// Unlike apply, this unwraps only one single-child MRow level before testing the type.
		if (table.getClass().getName().equals("welmefen.schema.MRow")
				&& table.getNumChildren() == 1)
			table = table.getChild(0);

		// The condition is true exactly when the target is an MTr or an MTd.
		if ((!(table instanceof MTr) && !(table instanceof MTd)) == false) {

			if (table instanceof MTr) {
				setTitle(Messages.getString("Table Row Properties"));
			} else
				setTitle(Messages.getString("Table Cell Properties"));

			// makeMainPanel adds this as action listener to the two alignment fields again, so
			// removing it first keeps one registration on each of those fields.
			if (wholeTable) {
				rowalignField.removeActionListener(this);
				columnalignField.removeActionListener(this);
				mainPanel.removeAll();
				makeMainPanel(false);
				pack();
			}

			// Only an explicit, non-empty attribute is shown; otherwise the field reads INHERITED,
			// which apply and validation both accept.
			if (table.getExplicitAttribute((short) 30) != null
					&& table.getExplicitAttribute((short) 30)
							.length() > 0)
				rowalignField.setText(table
						.getAttributeAsString((short) 30));
			else
				rowalignField.setText(INHERITED);

			if (table.getExplicitAttribute((short) 31) != null
					&& table.getExplicitAttribute((short) 31)
							.length() > 0)
				columnalignField.setText(table
						.getAttributeAsString((short) 31));
			else
				columnalignField.setText(INHERITED);
		} else if (table instanceof MTable) {

			setTitle(Messages.getString("Table Properties"));

			// Switching back restores the tabbed layout, re-adding the alignment fields to the
			// Alignment tab.
			if (!wholeTable) {
				rowalignField.removeActionListener(this);
				columnalignField.removeActionListener(this);
				mainPanel.removeAll();
				makeMainPanel(true);
				pack();
			}
			{
				// The row-number choices are "none" followed by 1 to the current row count. They
				// are rebuilt each time the whole-table layout is shown.
				ArrayDims ad = ((MTable) table).getArrayDims();

				if (ad != null) {
					alignRowNumber.removeAllItems();
					int numrows = ad.getCurNumRows();

					alignRowNumber.addItem("none");
					for (int i = 0; i < numrows; i++)
						alignRowNumber.addItem(new Integer(i + 1));

				}
				pack();
			}

			String rowNum = table.getAttributeAsString((short) 29);

			// Takes the last whitespace token of key 29 as the row number, so "axis 2" selects 2.
			// A value without a number, such as "axis", throws NumberFormatException and selects
			// "none"; an empty value leaves obj null, and parsing null throws the same exception.
			try {
				StringTokenizer st = new StringTokenizer(rowNum);
				Object obj = null;

				while (st.hasMoreElements())
					obj = st.nextElement();

				// A matching Integer must be built because the combo holds Integer items and
				// selection relies on equals.
				Integer rn = new Integer((String) obj);

				alignRowNumber.setSelectedItem(rn);
			} catch (NumberFormatException nfe) {
				alignRowNumber.setSelectedItem("none");
			}

			// setValueFromString splits a value such as "50%" into the number and the unit label,
			// or selects the named choice when the value is one of the panel's choices.
			width.setValueFromString(table.getAttributeAsString((short) 14));

			// Only the first token of the attribute is offered to the combo, so a value with a row
			// number, such as "axis 2", selects "axis".
			alignChoice.setSelectedItem(rowNum.trim().split("\\s+")[0]);

			rowalignField.setText(table
					.getAttributeAsString((short) 30));

			columnalignField.setText(table
					.getAttributeAsString((short) 31));

			rowspacingField.setText(table
					.getAttributeAsString((short) 32));

			columnspacingField.setText(table
					.getAttributeAsString((short) 33));

			rowlinesChoice.setText(table
					.getAttributeAsString((short) 34));

			columnlinesChoice.setText(table
					.getAttributeAsString((short) 35));

			// Selecting a string that is not one of the combo's items leaves the current selection
			// unchanged.
			frameChoice.setSelectedItem(table
					.getAttributeAsString((short) 36));

			framespacingField.setText(table
					.getAttributeAsString((short) 37));

			sideChoice.setSelectedItem(table
					.getAttributeAsString((short) 77));

			minspacing.setValueFromString(table.getAttributeAsString((short) 78));

			equalrows.setSelected("true".equals(table
					.getAttributeAsString((short) 38)));

			equalcolumns.setSelected("true".equals(table
					.getAttributeAsString((short) 39)));

			// table has a label
			if (((MTable) table).hasLabel()) {
				// Label side and minimum label spacing matter only for a labelled table, so they
				// are enabled only when hasLabel is true.
				sideLabel.setEnabled(true);
				sideChoice.setEnabled(true);
				minspacing.setEnabled(true);
			} else
				// no label
			{
				sideLabel.setEnabled(false);
				sideChoice.setEnabled(false);
				minspacing.setEnabled(false);
			}
		}

		applyButton.setEnabled(false);
	}

	/**
	 * Builds either layout into mainPanel and records which one is shown in this.wholeTable.
	 * Callers switching layouts empty mainPanel first; this method only adds components and
	 * listeners.
	 */
	private void makeMainPanel(boolean wholeTable) {

		mainPanel.setLayout(new GridBagLayout());

		// All three tab panels are filled at once here; later updateTabs refills only the selected
		// tab.
		if (wholeTable) {
			JPanel tb = new JPanel();

			tabPanel.addTab(Messages.getString("Spacing"), spacing);
			tabPanel.addTab(Messages.getString("Alignment"), alignment);
			tabPanel.addTab(Messages.getString("Lines"), lines);

			makeAlignment();
			makeSpacing();
			makeLines();

			tb.add(equalrows);
			tb.add(equalcolumns);

			// gridy here is whatever initUI or the last layout left in c; the check-box panel goes
			// one row lower.
			c.anchor = GridBagConstraints.NORTHWEST;
			mainPanel.add(tabPanel, c);

			c.insets = new Insets(6, 4, 4, 6);
			c.gridy++;
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;
			mainPanel.add(tb, c);

			this.wholeTable = true;
		} else {
			c.insets = new Insets(4, 4, 4, 6);
			// gridy and gridwidth of -1 are GridBagConstraints.RELATIVE, so each label follows the
			// previous component and the REMAINDER field ends the row, giving one label and field
			// pair per row.
			c.gridy = -1;
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = -1;
			mainPanel.add(rowalignLabel, c);

			c.insets = new Insets(4, 6, 4, 4);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(rowalignField, c);

			c.insets = new Insets(4, 4, 4, 6);
			c.weightx = 0.0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = -1;
			mainPanel.add(columnalignLabel, c);

			c.insets = new Insets(4, 6, 4, 4);
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.EAST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridwidth = GridBagConstraints.REMAINDER;
			mainPanel.add(columnalignField, c);

			this.wholeTable = false;
		}

		// Item and key events come back to the dialog, which is the ItemListener and KeyListener
		// passed on, so any change can update the Apply button's state.
		alignChoice.addItemListener(this);
		alignRowNumber.addItemListener(this);
		frameChoice.addItemListener(this);
		sideChoice.addItemListener(this);
		equalrows.addItemListener(this);
		equalcolumns.addItemListener(this);

		rowlinesChoice.addKeyListener(this);
		columnlinesChoice.addKeyListener(this);
		rowalignField.addKeyListener(this);
		columnalignField.addKeyListener(this);
		rowspacingField.addKeyListener(this);
		columnspacingField.addKeyListener(this);
		framespacingField.addKeyListener(this);
		minspacing.addKeyListener(this);

		// Action listeners let Enter in a text field reach the dialog's actionPerformed.
		rowlinesChoice.addActionListener(this);
		columnlinesChoice.addActionListener(this);
		rowalignField.addActionListener(this);
		columnalignField.addActionListener(this);
		rowspacingField.addActionListener(this);
		columnspacingField.addActionListener(this);
		framespacingField.addActionListener(this);
	}

	/**
	 * Row 0 holds four cells: alignment label, alignment combo, row label and row combo, each one
	 * column wide. Later rows give the field a gridwidth of 3, so it spans the three columns right
	 * of its label.
	 */
	private void makeAlignment() {
		// align
		c.insets = new Insets(4, 4, 4, 6);
		// gridx -1 is RELATIVE, so each component is placed just right of the previous one in the
		// same row.
		c.gridy = 0;
		c.gridx = -1;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		alignment.add(alignLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		alignment.add(alignChoice, c);

		// align row num
		c.insets = new Insets(4, 4, 4, 6);
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		alignment.add(alignRowLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		alignment.add(alignRowNumber, c);

		// row align
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		alignment.add(rowalignLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		alignment.add(rowalignField, c);
		rowalignField.setToolTipText(wrapHTML(rowAlignToolTip));

		// column align
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		alignment.add(columnalignLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		alignment.add(columnalignField, c);
		columnalignField.setToolTipText(wrapHTML(columnAlignToolTip));

		// side - label
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		alignment.add(sideLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		alignment.add(sideChoice, c);
	}

	/**
	 * gridy keeps increasing from the value left in c; since lines is its own GridBagLayout and
	 * unused rows take no height, only the order between rows matters.
	 */
	private void makeLines() {

		// row lines
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		lines.add(rowlinesLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		lines.add(rowlinesChoice, c);
		rowlinesChoice.setToolTipText(wrapHTML(linesToolTip));

		// column lines
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		lines.add(columnlinesLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		lines.add(columnlinesChoice, c);
		columnlinesChoice.setToolTipText(wrapHTML(linesToolTip));

		// frame - label
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		lines.add(frameLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		lines.add(frameChoice, c);

	}

	/**
	 * Uses the same four-column grid as the alignment tab; the two NumberUnitPanels take gridwidth
	 * 4 and fill whole rows.
	 */
	private void makeSpacing() {
		// row spacing
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		spacing.add(rowspacingLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		spacing.add(rowspacingField, c);
		rowspacingField.setToolTipText(wrapHTML(unitToolTip));

		// column spacing
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		spacing.add(columnspacingLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		spacing.add(columnspacingField, c);
		columnspacingField.setToolTipText(wrapHTML(unitToolTip2));

		// frame spacing
		c.insets = new Insets(4, 4, 4, 6);
		c.gridy++;
		c.weightx = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.NONE;
		c.gridwidth = 1;
		spacing.add(framespacingLabel, c);

		c.insets = new Insets(4, 6, 4, 4);
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 3;
		spacing.add(framespacingField, c);
		framespacingField.setToolTipText(wrapHTML(unitToolTip2));

		// table width
		c.insets = new Insets(4, 6, 4, 4);
		c.gridy++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		// gridwidth 4 lets the titled panel cover the label column and the three field columns.
		c.gridwidth = 4;
		spacing.add(width, c);

		// label spacing
		c.insets = new Insets(4, 6, 4, 4);
		c.gridy++;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = 4;
		spacing.add(minspacing, c);
	}

	/**
	 * Places OK, Apply and Cancel side by side; the color parameter is not used in the code here.
	 */
	private void makeButtonPanel(Color color) {
		buttonPanel.setLayout(new GridBagLayout());

		c.insets = new Insets(4, 4, 4, 4);
		c.weightx = c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		buttonPanel.add(okButton, c);

		buttonPanel.add(applyButton, c);
		buttonPanel.add(cancelButton, c);

		// REMAINDER with weightx 1 and an EAST anchor gives the Help button the spare width and
		// keeps it at the right edge.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = c.weighty = 1.0;
		buttonPanel.add(helpButton, c);
	}

	/**
	 * Checks fields in a fixed order and stops at the first bad one, selecting its text, storing
	 * it in invalidInput and showing an alert. Tokens are lower-cased first, so "TOP" passes as
	 * "top".
	 */
	protected boolean validateProperties() {
		StringTokenizer st;
		String item;

		// An empty field yields no tokens and passes; apply fills empty fields with defaults
		// before calling here.
		String token = rowalignField.getText().toLowerCase();
		st = new StringTokenizer(token);
		
		while(st.hasMoreTokens()) {
			item = st.nextToken();
			
			if(item.equals("top") || item.equals("bottom") || item.equals("center") 
					|| item.equals("baseline") || item.equals("axis") || item.equals(INHERITED))
				continue;
			
			rowalignField.selectAll();
			invalidInput = rowalignField;
			showAlertMessage(Messages.getString("row alignment"));
			return false;
		}
		
		token = columnalignField.getText().toLowerCase();
		st = new StringTokenizer(token);

		while(st.hasMoreTokens()) {
			item = st.nextToken();
			
			if(item.equals("left") || item.equals("center") || item.equals("right")
					|| item.equals(INHERITED))
				continue;
			
			columnalignField.selectAll();
			invalidInput = columnalignField;
			showAlertMessage(Messages.getString("column alignment"));
			return false;
		}

		
		// Row/cell mode shows only the two alignment fields, so nothing else is checked there.
		if(!wholeTable)
			return true;

		token =  rowspacingField.getText().toLowerCase();
		// The normalized text is written back to the field before checking, so what is validated
		// and later applied is the rewritten form.
		token = BoxUtilities.fixNumbersWithUnitList(token, (short) 32);
		rowspacingField.setText(token);
		st = new StringTokenizer(token);
		
		while(st.hasMoreTokens()) {
			item = st.nextToken();
			
			if(BoxUtilities.isNumberWithUnit(item))
				continue;
			
			rowspacingField.selectAll();
			invalidInput = rowspacingField;
			showAlertMessage(Messages.getString("row spacing"));
			return false;
		}
		
		token =  columnspacingField.getText().toLowerCase();
		token = BoxUtilities.fixNumbersWithUnitList(token, (short) 33);
		columnspacingField.setText(token);
		st = new StringTokenizer(token);
		
		while(st.hasMoreTokens()) {
			item = st.nextToken();
			
			// Column spacing also accepts named spaces, unlike row spacing above.
			if(BoxUtilities.isNumberWithUnit(item) || BoxUtilities.isNamedSpace(item))
				continue;
				
			columnspacingField.selectAll();
			invalidInput = columnspacingField;
			showAlertMessage(Messages.getString("column spacing"));
			return false;
		}

		token =  framespacingField.getText().toLowerCase();
		token = BoxUtilities.fixNumbersWithUnitList(token, (short) 37);
		framespacingField.setText(token);
		// For example "0.4em 0.5ex" gives two tokens and passes the count check, while "0.4em"
		// alone is rejected before either token is tested.
		st = new StringTokenizer(token);
		
		// frame spacing needs exactly two values
		if(st.countTokens() != 2) {
			framespacingField.selectAll();
			invalidInput = framespacingField;
			showAlertMessage(Messages.getString("frame spacing"));
			return false;
		}
		
		while(st.hasMoreTokens()) {
			item = st.nextToken();
			
			if(BoxUtilities.isNumberWithUnit(item) || BoxUtilities.isNamedSpace(item))
				continue;
			
			framespacingField.selectAll();
			invalidInput = framespacingField;
			showAlertMessage(Messages.getString("frame spacing"));
			return false;
		}
		
		// minspacing and width each hold a single value, so the whole string is tested instead of
		// being split into tokens.
		token =  minspacing.getValue().toLowerCase();
		token = BoxUtilities.fixNumbersWithUnitList(token, (short) 78);
		minspacing.setValueFromString(token);
		
		if(!(BoxUtilities.isNumberWithUnit(token) || BoxUtilities.isNamedSpace(token))) {
			
			invalidInput = minspacing.getTextField();
			invalidInput.selectAll();
			showAlertMessage(Messages.getString("minimum label spacing"));
			return false;
		}
		
		token =  width.getValue().toLowerCase();
		token = BoxUtilities.fixNumbersWithUnitList(token, (short) 14);
		width.setValueFromString(token);
		
		// "auto" is accepted here because the width panel's getValue returns it when its only
		// choice is selected.
		if(!(BoxUtilities.isNumberWithUnit(token) || BoxUtilities.isNamedSpace(token) || "auto".equals(token))) {
			invalidInput = width.getTextField();
			invalidInput.selectAll();
			showAlertMessage(Messages.getString("table width"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Tooltips need the html wrapper for Swing to render their bold and code markup.
	 */
	private String wrapHTML(String s) {
		return "<html><body>" + s + "</body></html>";
	}

	/**
	 * Pairs a radio button for a named choice with a radio button for a number plus a unit, in one
	 * ButtonGroup. The selected radio decides both what getValue returns and which controls are
	 * enabled.
	 */
	private class NumberUnitPanel extends JPanel implements ActionListener {
		private JRadioButton comboRB = new JRadioButton("");
		private JRadioButton textFieldRB = new JRadioButton("");
		private JTextField valueField = new JTextField(10);
		private Object[] obj;
		private Vector valueV;
		private JComboBox valueCombo;
		private JLabel valueLabel;
		private Vector unitsV;
		/**
		 * table maps the display label of each unit to its code, with "none" mapping to itself;
		 * reverseTable maps codes back to labels for setUnit.
		 */
		private SortedMap table, reverseTable;
		private JComboBox unit;
		/**
		 * Attribute key passed to BoxUtilities.getDefaultUnit when the number option is chosen.
		 */
		private short attribute;

		public NumberUnitPanel(Object[] valueVector, String title,
				ItemListener il, KeyListener kl, short attribute) {
			super(new GridBagLayout());
			this.attribute = attribute;

			setBorder(BorderFactory.createTitledBorder(BorderFactory
					.createEtchedBorder(), title));

			// A null array falls back to a single AUTOMATIC choice, which then appears as a label
			// rather than a combo.
			if (valueVector != null)
				obj = valueVector;
			else
				obj = new Object[] { AttributeConstants.AUTOMATIC }; // default to automatic

			 table = new TreeMap();
			 table.put("none", "none");
			 table.put(Messages.getString("em"), "em");
			 table.put(Messages.getString("ex"), "ex");
			 table.put(Messages.getString("pixels"), "px");
			 table.put(Messages.getString("inches"), "in");
			 table.put(Messages.getString("centimeters"), "cm");
			 table.put(Messages.getString("millimeters"), "mm");
			 table.put(Messages.getString("points"), "pt");
			 table.put(Messages.getString("picas"), "pc");
			 table.put(Messages.getString("percentage"), "%");

			reverseTable = new TreeMap();

			// The inverse map works because each unit code appears once among the values.
			for (Map.Entry entry : (Set<Map.Entry>) table.entrySet()) {
				reverseTable.put(entry.getValue(), entry.getKey());
			}

			// The combo lists labels in TreeMap key order, so the labels are sorted
			// alphabetically.
			unitsV = new Vector(table.keySet());
			unit = new JComboBox(unitsV);

			valueV = new Vector(Arrays.asList(obj));

			// One choice needs no selection, so it is shown as a fixed label; two or more use a
			// combo.
			if (valueV.size() == 1)
				valueLabel = new JLabel((String) valueV.get(0));
			else
				valueCombo = new JComboBox(valueV);

			unit.addItemListener(il);
			if (valueCombo != null)
				valueCombo.addItemListener(il);

			unit.addKeyListener(kl);
			valueField.addKeyListener(kl);

			comboRB.addItemListener(il);
			textFieldRB.addItemListener(il);

			// Selecting the editor text on focus lets a typed entry replace the current one.
			if (valueCombo != null)
				valueCombo.getEditor().getEditorComponent().addFocusListener(
						new FocusAdapter() {
							public void focusGained(FocusEvent e) {
								valueCombo.getEditor().selectAll();
							}
						});

			// Shows every unit without a scroll bar.
			unit.setMaximumRowCount(unit.getItemCount());

			((PlainDocument) valueField.getDocument()).setDocumentFilter(new DocumentFilter() {
				// An insert is kept only when its text is non-empty and starts with a digit, '-'
				// or '.'; typing "e" is dropped, while pasting "2em" is kept and stored as "2EM".
				public void insertString(DocumentFilter.FilterBypass fb, int offset,
							  String str, AttributeSet attr) throws BadLocationException {
					if (str != null && str.length() > 0 && 
						(Character.isDigit(str.charAt(0))
						 || str.charAt(0) == '-'
						 || str.charAt(0) == '.'))
						super.insertString(fb, offset, str.toUpperCase(), attr);
				}
				
				// A replacement follows the same first-character rule, so replacement text that is
				// empty or starts with a letter leaves the document unchanged.
				public void replace(DocumentFilter.FilterBypass fb, int offset, int length,
						    String str, AttributeSet attr) throws BadLocationException {
					if (str != null && str.length() > 0 && 
						(Character.isDigit(str.charAt(0))
						 || str.charAt(0) == '-'
						 || str.charAt(0) == '.'))
						super.replace(fb, offset, length, str, attr);
				}				
			});
			
			GridBagConstraints c = new GridBagConstraints();

			c.fill = GridBagConstraints.BOTH;
			c.insets = new Insets(4, 0, 4, 0);
			c.weightx = 0.0;
			c.gridheight = 1;
			c.gridwidth = GridBagConstraints.RELATIVE;
			add(comboRB);

			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4, 4, 4);
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			if (valueCombo == null)
				add(valueLabel, c);
			else
				add(valueCombo, c);

			c.insets = new Insets(4, 0, 4, 0);
			c.fill = GridBagConstraints.BOTH;
			c.weightx = 0.0;
			c.gridheight = GridBagConstraints.RELATIVE;
			add(textFieldRB);

			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 4, 4, 4);
			c.weightx = 1.0;
			c.gridwidth = GridBagConstraints.RELATIVE;
			add(valueField, c);

			c.insets = new Insets(4, 4, 4, 4);
			c.weightx = 0.0;
			c.gridwidth = GridBagConstraints.REMAINDER;
			add(unit, c);

			// The group makes the two radios exclusive; this panel's actionPerformed then enables
			// the controls for the chosen option.
			ButtonGroup bg = new ButtonGroup();
			bg.add(comboRB);
			bg.add(textFieldRB);
			comboRB.addActionListener(this);
			textFieldRB.addActionListener(this);
		}

		/**
		 * With the number option, the unit code is appended unless it is "none"; for example "2"
		 * with the em label gives "2em". With the choice option, the combo's selection is
		 * returned, or "auto" when only a label is shown. If neither radio is selected, the result
		 * is null.
		 */
		public String getValue() {
			String value = null;

			if (comboRB.isSelected()) {
				if (valueCombo == null)
					value = "auto";
				else
					value = (String) valueCombo.getSelectedItem();
			} else if (textFieldRB.isSelected()) {
				String v = valueField.getText();
				value = v
						+ ("none".equals(getUnit()) ? "" : getUnit());
			}

			return value;
		}

		/**
		 * Splits a numeric value at its last digit. For "0.8em" the scan stops at '8', giving
		 * number "0.8" and unit "em". A value that is one of the choices selects the choice option
		 * instead, and an empty string selects the choice option with unit "none".
		 */
		public void setValueFromString(String value) {
			if (value.length() > 0) {
				String num = "";
				String unit = "";

				// The scan stops at index 0, so a single character such as "5" is tested as is and
				// gives number "5" with no unit.
				int i = value.length() - 1;
				while (i > 0 && !Character.isDigit(value.charAt(i)))
					i--;

				// symbolic value
				if (valueV.contains(value)) {
					comboRB.setSelected(true);
					if (valueCombo != null)
						valueCombo.setSelectedItem(value);
					return;
				}
				// numeric value
				else {
					// When no digit is found, such as "em", the whole text is taken as the unit
					// and the empty number selects the choice option.
					if (!Character.isDigit(value.charAt(i))) {
						num = "";
						unit = value;
					} else {
						num = value.substring(0, i + 1);
						unit = value.substring(i + 1);
					}

					setValue(num);
					setUnit(unit);
				}
			} else {
				// An empty value selects the choice option with unit "none".
				setValue(null);
				setUnit(null);
			}
		}

		/**
		 * doClick is called after setSelected so the action event fires and actionPerformed sets
		 * which controls are enabled.
		 */
		private void setValue(Object value) {
			String v = (String) value;

			// A null or empty number falls back to the choice option rather than leaving an empty
			// text field selected.
			if (value == null || value.equals("")) {
				comboRB.setSelected(true);
				comboRB.doClick();
			} else if (valueV.contains(value)) {
				// check automatic for size or width
				comboRB.setSelected(true);
				comboRB.doClick();
				if (valueCombo != null
						&& !v.equalsIgnoreCase(AttributeConstants.AUTOMATIC))
					valueCombo.setSelectedItem(value);
			} else {
				// Clicking the text radio makes actionPerformed select the default unit; setUnit,
				// called afterwards by setValueFromString, replaces it with the parsed unit.
				textFieldRB.setSelected(true);
				textFieldRB.doClick();
				valueField.setText((String) value);
			}
		}

		/**
		 * Returns the unit code for the selected label, for example "px" for the pixels label, or
		 * null if the selection is not a key in table.
		 */
		private String getUnit() {
			Object obj = unit.getSelectedItem();
			return (String) table.get(obj);
		}

		/**
		 * Accepts a unit code; an empty or unknown code selects "none", so "xyz" in "5xyz" ends up
		 * as "none".
		 */
		private void setUnit(Object label) {
			if (label == null || label.equals("")
					|| reverseTable.get(label) == null) {
				unit.setSelectedItem("none");
			} else
				unit.setSelectedItem(reverseTable.get(label));
		}

		/**
		 * The border title is greyed with the panel's background when disabled.
		 */
		public void setEnabled(boolean state) {
			super.setEnabled(state);

			if (state)
				((TitledBorder) getBorder()).setTitleColor(Color.BLACK);
			else
				((TitledBorder) getBorder()).setTitleColor(getBackground()
						.darker());

			comboRB.setEnabled(state);
			textFieldRB.setEnabled(state);

			// On enabling, only the controls for the selected option are turned on, matching what
			// actionPerformed would set.
			if (state) {
				unit.setEnabled(textFieldRB.isSelected());
				valueField.setEnabled(textFieldRB.isSelected());
				if (valueLabel != null)
					valueLabel.setEnabled(true);
				if (valueCombo != null)
					valueCombo.setEnabled(comboRB.isSelected());
			} else {
				unit.setEnabled(false);
				valueField.setEnabled(false);
				if (valueLabel != null)
					valueLabel.setEnabled(false);
				if (valueCombo != null)
					valueCombo.setEnabled(false);
			}
		}

		/**
		 * Swaps which controls are editable: the choice option disables the number field and the
		 * unit, and the number option enables them.
		 */
		public void actionPerformed(ActionEvent ev) {
			if (ev.getSource() == comboRB) {
				unit.setEnabled(false);
				if (valueCombo != null)
					valueCombo.setEnabled(true);
				if (valueLabel != null)
					valueLabel.setEnabled(true);
				valueField.setEnabled(false);
			} else if (ev.getSource() == textFieldRB) {
				unit.setEnabled(true);
				// Each switch to the number option resets the unit to the attribute's default, so
				// a unit chosen earlier is not kept.
				unit.setSelectedItem(BoxUtilities.getDefaultUnit(attribute, true));
				if (valueCombo != null)
					valueCombo.setEnabled(false);
				valueField.setEnabled(true);
			}
		}
		
		/**
		 * Exposes the number field so validation can select its text and record it as the invalid
		 * input.
		 */
		public JTextField getTextField() {
			return valueField;	
		}

	}

}
