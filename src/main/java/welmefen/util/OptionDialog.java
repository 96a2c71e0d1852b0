package welmefen.util;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JCheckBox;

/**
 * A convenience class for adding/saving options to the <code>AlertBox</code>.
 * This class adds a checkbox to the <code>AlertBox</code> so a user can select
 * a different mode, etc.
 *
 */
public class OptionDialog extends AlertBox {
	/** The option checkbox. */
	private JCheckBox checkbox;

	/**
	 * Creates a dialog box with an option checkbox appended to the end.
	 * @param f The <code>Frame</code> to inherit from.
	 * @param title The window title.
	 * @param msg The message.
	 * @param checkboxtext Text of the checkbox, or null to hide the checkbox.
	 * @param ock Passed on to <code>AlertBox</code>.
	 */
	public OptionDialog(Frame f, String title, String msg, String checkboxtext, boolean ock) {
		// The superclass constructor must run subinit, which creates checkbox; otherwise checkbox
		// would still be null here and the next line would throw.
		super(f, title, msg, ock);
		if (checkboxtext != null) {
			checkbox.setText(checkboxtext);
		} else {
			checkbox.setVisible(false);
		}
		// Packs again so the layout reflects the checkbox text or its hidden state.
		pack();
	}

	/**
	 * Creates a dialog box with an option checkbox appended to the end.
	 * @param f The <code>Dialog</code> to inherit from.
	 * @param title The window title.
	 * @param msg The message.
	 * @param checkboxtext Text of the checkbox, or null to hide the checkbox.
	 * @param ock Passed on to <code>AlertBox</code>.
	 */
	public OptionDialog(Dialog f, String title, String msg, String checkboxtext, boolean ock) {
		// Same requirement as the Frame constructor: checkbox must already exist when the
		// superclass constructor returns.
		super(f, title, msg, ock);
		if (checkboxtext != null) {
			checkbox.setText(checkboxtext);
		} else {
			checkbox.setVisible(false);
		}
		pack();
	}

	/**
	 * Adds the option checkbox.
	 */
	protected void subinit() {
		GridBagConstraints gbc = new GridBagConstraints();

		// Starts with empty text and unselected; the constructors set the text afterwards.
		checkbox = new JCheckBox("", false);

		gbc.insets = new Insets(3, 5, 3, 5);
		// REMAINDER places the checkbox on its own row after the existing content.
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		getContentPane().add(checkbox, gbc);
	}

	/**
	 * Sets the option checkbox.
	 * @param b Boolean value to set for the option checkbox.
	 */
	public void setOptionSelected(boolean b) {
		checkbox.setSelected(b);
	}

	/**
	 * Returns true if the option checkbox is set.
	 * @return Returns true if the option checkbox is set.
	 */
	public boolean isOptionSelected() {
		return checkbox.isSelected();
	}

}
