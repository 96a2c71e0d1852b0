package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * The dialog shown when a user wants to save a new tab to the tabbed toolbar
 */
public class SaveTabToolbarDialog extends JDialog implements ActionListener {

	/**
	 * Taken from whichever parent argument the constructor uses, so that parent must implement
	 * StructureEditTopWindow or the constructor throws ClassCastException.
	 */
	private StructureEditTopWindow editorWindow;
	private StructureEditorPanel editorPanel;

	private JLabel nameLabel = new JLabel(Messages.getString("Name:"));
	private JTextField nameField = new JTextField(37);
	private JLabel fileLabel = new JLabel(Messages.getString("File:"));
	private JTextField fileField = new JTextField(37);
	private JButton browseButton = new FixedSizeButton(Messages.getString("Browse..."));
	private JButton okButton = new FixedSizeButton(Messages.getString("Ok"));
	private JButton cancelButton = new FixedSizeButton(Messages.getString("Cancel"));
	private JButton helpButton = new FixedSizeButton(Messages.getString("Help"));

	/**
	 * Creates a new dialog with an editor panel and a Frame as its parent
	 * @param   editorPanel  the editor panel this dialog is associated with
	 * @param   frame  the parent
	 */
	public SaveTabToolbarDialog(StructureEditorPanel editorPanel, Frame frame) {
		// Modal, so showing the dialog blocks the caller until OK or Cancel hides it.
		super(frame, Messages.getString("Save Current Tabbed Toolbar As"), true);
		editorWindow = (StructureEditTopWindow) frame;
		this.editorPanel = editorPanel;
		initUI();
	}

	/**
	 * Creates a new dialog with an editor panel and a Dialog as its parent
	 * @param   editorPanel  the editor panel this dialog is associated with
	 * @param   dialog  the parent
	 */
	public SaveTabToolbarDialog(StructureEditorPanel editorPanel, Dialog dialog) {
		super(dialog, Messages.getString("Save Current Tabbed Toolbar As"), true);
		editorWindow = (StructureEditTopWindow) dialog;
		this.editorPanel = editorPanel;
		initUI();
	}

	/**
	 * Creates a new dialog with an editor panel, a Frame and an Applet as its
	 * parents
	 * @param   editorPanel  the editor panel this dialog is associated with
	 * @param   frame  the parent frame
	 * @param   applet  the parent applet
	 */
	public SaveTabToolbarDialog(StructureEditorPanel editorPanel, Frame frame, JApplet applet) {
		super(frame, Messages.getString("Save Current Tabbed Toolbar As"), true);
		// Here the applet, not the frame, must implement StructureEditTopWindow; the frame is only
		// the owner window.
		editorWindow = (StructureEditTopWindow) applet;
		this.editorPanel = editorPanel;
		initUI();
	}

	/**
	 * Sets up the UI of Save tabbed toolbar dialog
	 */
	private void initUI() {
		setFont(UIConstants.DIALOG_FONT);
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = new Insets(10, 6, 3, 0);
		// TOP,LEFT,BO,RI
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 0;
		constraints.gridwidth = 1;
		contentPane.add(nameLabel, constraints);

		constraints.insets = new Insets(10, 0, 3, 6);
		constraints.gridx = 1;
		// REMAINDER ends the row, so the name field spans both the file-field and Browse columns.
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		contentPane.add(nameField, constraints);

		constraints.insets = new Insets(3, 6, 10, 0);
		constraints.gridx = 0;
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridwidth = 1;
		contentPane.add(fileLabel, constraints);

		constraints.insets = new Insets(3, 0, 10, 3);
		constraints.gridx = 1;
		// RELATIVE makes the file field the next-to-last cell, leaving the Browse button to close
		// the row.
		constraints.gridwidth = GridBagConstraints.RELATIVE;
		contentPane.add(fileField, constraints);

		constraints.insets = new Insets(3, 3, 10, 6);
		constraints.gridx = 2;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		contentPane.add(browseButton, constraints);

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		constraints.insets = new Insets(3, 0, 3, 3);
		constraints.gridx = 0;
		constraints.fill = GridBagConstraints.NONE;
		constraints.gridwidth = 1;
		constraints.anchor = GridBagConstraints.WEST;
		panel.add(okButton, constraints);
		constraints.insets = new Insets(3, 3, 3, 3);
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.CENTER;
		panel.add(cancelButton, constraints);
		constraints.insets = new Insets(3, 3, 3, 0);
		constraints.gridx = 2;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		panel.add(helpButton, constraints);

		constraints.insets = new Insets(0, 13, 2, 13);
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridx = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		contentPane.add(panel, constraints);

		// Sized once to the preferred size of the finished layout, then fixed.
		pack();
		setResizable(false);
		// Enter on the focused Help button launches help, in addition to the click handled by
		// actionPerformed.
		helpButton.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					helpButtonClicked();
				}
			}
		});
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		helpButton.addActionListener(this);
		browseButton.addActionListener(this);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelButtonClicked();
			}
		});
		// Closing the window only hides it through the windowClosing listener above, which clears
		// the fields like Cancel does.
		setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		resetValues();
	}

	/**
	 * Handles action events on this dialog
	 * @param ae the ActionEvent
	 */
	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == okButton) {
			okButtonClicked();
		} else if (ae.getSource() == cancelButton) {
			cancelButtonClicked();
		} else if (ae.getSource() == helpButton) {
			helpButtonClicked();
		} else if (ae.getSource() == browseButton) {
			String selectedFile = editorWindow.loadToolbarConfigFile(2);
			if (selectedFile != null) {
				fileField.setText(selectedFile);
			}
		}
	}

	/**
	 * Handles ok button click which will add a new tab to the tabbed toolbar.
	 */
	private void okButtonClicked() {
		// Trimmed text is written back, so the fields show exactly what was saved, and
		// whitespace-only input counts as missing.
		String name = nameField.getText().trim();
		nameField.setText(name);
		String file = fileField.getText().trim();
		fileField.setText(file);
		if (name.length() == 0 || file.length() == 0) {
			JOptionPane.showMessageDialog(this, Messages.getString("The name or file is missing"), Messages.getString(
					"Error"), JOptionPane.ERROR_MESSAGE);
			// The dialog stays open so the user can fill in the missing value.
			return;
		}
		editorPanel.getMFToolbar().getTabbedToolbar().updateConfigFile(file);
		editorPanel.addTabToolbarLabel(name, file);
		// The same selector 2 goes to both calls, so the entry is re-added to the same menu at the
		// position it held before removal.
		int position = editorWindow.removeToolbarMenuEntry(name, 2);
		editorWindow.addToolbarMenuEntry(name, position, 2);
		editorPanel.setCachedTabToolbar(name, editorPanel.getMFToolbar().getTabbedToolbar());
		editorPanel.renameTabToolbarLabel(name);
		// Fields are not cleared after OK, so reopening shows the last name and file; only Cancel
		// or closing clears them.
		this.setVisible(false);
	}

	/**
	 * Resets controls when cancel button is clicked
	 */
	void cancelButtonClicked() {
		resetValues();
		this.setVisible(false);
	}

	/**
	 * Displays the help information for this dialog
	 */
	void helpButtonClicked() {
		HelpInfo.launchHelp(this, "O476", "CustomizeToolbar");
	}

	/**
	 * Resets to initial values
	 */
	private void resetValues() {
		nameField.setText("");
		fileField.setText("");
	}

}
