/*
 * Abstract modal base for attribute-editing dialogs on the equation editor: both constructors
 * register this object as listener for its own window events and for the four buttons. Typing,
 * item changes or deleting a selection enable Apply. Done applies only while Apply is enabled,
 * Apply always applies, and Enter in a text field applies directly; each apply is preceded by
 * storing undo info. After those paths the equation is marked tainted when valid is true. Cancel
 * and closing the window hide the dialog without applying and refresh the editor panel.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * Subclasses supply apply() and own valid, invalidInput and firstFocusable; this class only reads
 * them.
 */
public abstract class PropertiesDialog extends JDialog implements AttributeConstants,
		WindowListener, ActionListener, ItemListener, KeyListener {
	// related variables
	protected SelectionAttributes sAttribs = null;
	protected Window window = null;
	protected StyleEditorPanel editorPanel = null;
	protected EEquation equation = null;
	protected Frame ownerFrame = null;
	protected Dialog ownerDialog = null;
	protected JPanel buttonPanel = new JPanel();
	protected JButton okButton = new FixedSizeButton(Messages
			.getString("Done"));
	protected JButton applyButton = new FixedSizeButton(Messages
			.getString("Apply"));
	protected JButton cancelButton = new FixedSizeButton(Messages
			.getString("Cancel"));
	protected JButton helpButton = new FixedSizeButton(Messages
			.getString("Help"));
	/**
	 * Starts true and is only read here, after apply, to decide tainting and where focus goes.
	 */
	protected boolean valid = true;

	protected JTextField invalidInput;
	/**
	 * Must be set before the dialog is first activated, because renewFocus dereferences it on
	 * every activation.
	 */
	protected JComponent firstFocusable;

	public PropertiesDialog(StyleEditorPanel editorPanel, Dialog owner) {
		// Modal with an empty title; the owner decides which window it blocks.
		super(owner, "", true);
		this.ownerDialog= owner;
		this.editorPanel = editorPanel;
		equation = (EEquation) this.editorPanel.getMathMLDocument();
		window = editorPanel.getHostWindow();

		// Closing is routed through windowClosing, which hides the dialog instead of disposing it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener((WindowListener) this);
		registerButtonListeners();
	}

	public PropertiesDialog(StyleEditorPanel editorPanel, Frame owner) {
		super(owner, "", true);
		this.ownerFrame= owner;
		this.editorPanel = editorPanel;
		equation = (EEquation) this.editorPanel.getMathMLDocument();
		window = editorPanel.getHostWindow();

		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener((WindowListener) this);
		registerButtonListeners();
	}
	
	

	/**
	 * Updates an attribute only when the new value differs from the old one.
	 * An empty, inherited or automatic value removes the attribute.
	 */
	protected void checkUpdate(Box box, short key, String value) {
		checkUpdate(box, key, value, false);
	}

	/**
	 * Empty, INHERITED or AUTOMATIC removes the key regardless of force; value must not be null
	 * since equals is called on it. Example: box already holds "bold" and value is "bold", so
	 * nothing is set unless force is true.
	 */
	protected void checkUpdate(Box box, short key, String value, boolean force) {
		if (value.equals("") || value.equals(INHERITED)
				|| value.equals(AUTOMATIC))
			box.removeAttributeByKey(key);
		else {
			if (force)
				box.setAttributeByKey(key, value);
			else {
				if (!value.equals(box.getAttributeAsString(key))) // the new
																	// value is
																	// different
																	// from the
																	// old one
					box.setAttributeByKey(key, value);
			}
		}
	}

	/**
	 * Validates the input values; returns false here.
	 */
	protected boolean validateProperties() {
		return false;
	}

	protected void showAlertMessage(String attributeName) {
		// showMessageDialog blocks until the user dismisses the modal error box, which is parented
		// to this dialog.
		JOptionPane.showMessageDialog(this, Messages.getString(
				"The attribute value for {0} is invalid, please check again.",
				attributeName), Messages.getString("Error"),
				JOptionPane.ERROR_MESSAGE);
		return;
	}

	// ActionListener Interface
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == cancelButton) {
			cancelButtonClicked();
		} else if (evt.getSource() == helpButton) {
			helpButtonClicked();
		} else {

			// Enter in a text field applies immediately, even if Apply is still disabled.
			if (evt.getSource() instanceof JTextField) {
				equation.storeUndoInfo();
				apply();
			} else if (evt.getSource() == applyButton) {
				applyButtonClicked();
			} else if (evt.getSource() == okButton) {
				okButtonClicked();
			}
			
			// Cancel and Help return earlier, so they never mark the equation tainted; Done marks
			// it when valid even if nothing was applied.
			if(valid)
				equation.setTainted(true);
		}
	}

	protected abstract void apply();

	/**
	 * Hook run when the window is closed; does nothing here.
	 */
	protected void returnToNormalView() {
	}

	// WindowListener Interface
	public void windowOpened(WindowEvent winEvt) {
	}

	/**
	 * Unlike cancel, this does not return focus to the editor panel.
	 */
	public void windowClosing(WindowEvent winEvt) {
		this.setVisible(false);
		returnToNormalView();
		editorPanel.updateProperties();
		editorPanel.highlightAncestry();
	}

	public void windowClosed(WindowEvent winEvt) {
	}

	public void windowIconified(WindowEvent winEvt) {
	}

	public void windowDeiconified(WindowEvent winEvt) {
	}

	/**
	 * Runs every time the dialog regains activation, not only on first show.
	 */
	public void windowActivated(WindowEvent winEvt) {
		// renew focus to the first focusable field
		renewFocus();
	}

	public void windowDeactivated(WindowEvent winEvt) {
	}

	// ItemListener Interface
	public void itemStateChanged(ItemEvent evt) {
		applyButton.setEnabled(true);
		editorPanel.highlightAncestry();
	}

	// KeyListener Interface
	public void keyPressed(KeyEvent evt) {
		// registerButtonListeners attaches this key listener only to the four buttons, so the
		// text-field branch below runs only for fields this dialog is also registered on.
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			if (evt.getSource() == okButton) {
				okButtonClicked();
				if (valid)
					equation.setTainted(true);
			} else if (evt.getSource() == applyButton) {
				applyButtonClicked();
				if (valid)
					equation.setTainted(true);
			} else if (evt.getSource() == cancelButton) {
				cancelButtonClicked();
			} else if (evt.getSource() == helpButton) {
				helpButtonClicked();
			}
		} else if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
			if (evt.getSource() instanceof JTextField) {
				// Only a non-empty selection enables Apply; Delete with no selection leaves it as
				// is.
				String sel = ((JTextField) evt.getSource()).getSelectedText();
				if (sel != null && sel.length() > 0)
					applyButton.setEnabled(true);
			}
		}

	}

	public void keyReleased(KeyEvent evt) {
	}

	public void keyTyped(KeyEvent evt) {
		applyButton.setEnabled(true);
		editorPanel.highlightAncestry();
	}

	/**
	 * The dialog hides even when apply leaves valid false, and selection and highlight are cleared
	 * afterwards.
	 */
	protected void okButtonClicked() {
		if (applyButton.isEnabled()) {
			equation.storeUndoInfo();
			apply();
		}
		this.setVisible(false);
		editorPanel.clearSelection();
		editorPanel.repaintEquation();
		editorPanel.highlightAncestor(null);
		editorPanel.renewFocus();
	}

	/**
	 * Stores undo info, applies the changes and moves focus to the Done
	 * button, or to the invalid input field if the values are not valid.
	 */
	protected void applyButtonClicked() {
		// Apply is not disabled here, so a later Done applies again.
		equation.storeUndoInfo();

		apply();

		if (valid) {
			okButton.requestFocusInWindow();
		} else if (invalidInput != null) {
			invalidInput.requestFocusInWindow();
		}
	}

	protected void cancelButtonClicked() {
		this.setVisible(false);
		editorPanel.updateProperties();
		editorPanel.highlightAncestry();
		editorPanel.renewFocus();
	}

	protected void helpButtonClicked() {
		// The first matching branch wins, and instanceof also matches subclasses; the two font
		// dialogs are told apart by exact class name. A class matching no branch shows no help.
		String name= this.getClass().getName();
		
		if (this instanceof ActionPropDialog) {
			showHelp("O408", "ActionProp");
		} else if (name.equals("welmefen.editor.StyleFontPropDialog")) {
			showHelp("O8289", "FontProp");
		} else if (name.equals("welmefen.editor.StructureFontPropDialog")) {
			showHelp("O390", "FontProp");
		} else if (this instanceof OpPropDialog) {
			showHelp("O399", "OpProp");
		} else if (this instanceof LayoutPropDialog) {
			showHelp("O402", "LayoutProp");
		} else if (this instanceof MatrixPropDialog) {
			showHelp("O405", "MatrixProp");
		} else if (this instanceof MSpacePropDialog) {
			// The same class uses a different help page when inserting than when editing.
			if (((MSpacePropDialog) this).isDoingInsert())
				showHelp("O560", "InsertMSpace");
			else
				showHelp("O537", "MSpaceProp");
		} else if (this instanceof MEncloseAttributeDialog) {
			showHelp("O8406", "");
		} else if (this instanceof CommonAttrsPropDialog) {
			showHelp("O7968", "CommonProp");
		} else if (this instanceof LinebreakPropDialog) {
			showHelp("O9332", "LinebreakProp");
		}

	}

	private void showHelp(String helpId, String helpTopic) {
		HelpInfo.launchHelp(this, helpId, helpTopic);
	}

	/**
	 * Called from both constructors; calling it again would register each listener twice.
	 */
	protected void registerButtonListeners() {
		okButton.addActionListener(this);
		applyButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);

		okButton.addKeyListener(this);
		applyButton.addKeyListener(this);
		cancelButton.addKeyListener(this);
		helpButton.addKeyListener(this);
	}

	protected void renewFocus() {
		firstFocusable.requestFocusInWindow();
	}
}
