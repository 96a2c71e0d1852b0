/*
 * Shows a modal dialog for editing an editor window's automatic line-breaking settings: an on/off
 * switch, a numeric width and a dsi-linebreakop style switch. Values are read from the owning
 * EditTopWindow into the controls each time the dialog is shown, and written back only when OK is
 * pressed. OK writes the settings to the window, repaints its equation and hides the dialog.
 * Cancel and the window close box both reload the window's values and hide the dialog. Restore
 * Defaults only changes the controls, and nothing is saved until OK.
 */
package welmefen.editor;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * The Linebreak Preference dialog for the EditTopwindow.
 */
public class LinebreakPreferenceDialog extends JDialog
	implements ActionListener, ItemListener {
	protected JPanel mainPanel = new JPanel();

        /**
         * Help topic id passed to HelpInfo.launchHelp; it can be replaced through setHelpID.
         */
        private String helpID = "O9333";

	private JCheckBox linebreakCheckbox = new JCheckBox(Messages.getString("Enable automatic linebreaking"));
        private JLabel linebreakWidthLabel = new JLabel(Messages.getString("Linebreak width:") + " ");
        private JTextField linebreakWidthField = new JTextField(6);
	private JCheckBox dsilinebreakopCheckbox = new JCheckBox(Messages.getString("Enable dsi-linebreakop linebreak style"));

	private JPanel buttonPanel = new JPanel();
	protected JButton ok = new FixedSizeButton(Messages.getString("OK"));
	protected JButton cancel = new FixedSizeButton(Messages.getString("Cancel"));
	protected JButton defaults = new FixedSizeButton(Messages.getString("Restore Defaults"));
	protected JButton help = new FixedSizeButton(Messages.getString("Help"));

	/**
	 * Both the source and the target of every preference value; each constructor casts its parent
	 * argument to EditTopWindow, so any other parent type throws ClassCastException.
	 */
	private EditTopWindow editorWindow;
	private JComponent firstFocusable;

	/**
	 * Creates a new LinebreakPreferenceDialog.
	 *
	 * @param parent -
	 *			The top frame of the parent EditTopWindow
	 */
	public LinebreakPreferenceDialog(Frame parent) {
		super(parent, Messages.getString("Line Breaking Preferences"), true);
		editorWindow = (EditTopWindow) parent;
		initUI();
	}

	public LinebreakPreferenceDialog(Frame parent, JApplet applet) {
		super(parent, Messages.getString("Line Breaking Preferences"), true);
		editorWindow = (EditTopWindow) applet;
		initUI();
	}

	public LinebreakPreferenceDialog(Dialog parent) {
		super(parent, Messages.getString("Line Breaking Preferences"), true);
		editorWindow = (EditTopWindow) parent;
		initUI();
	}

	private void initUI() {
		this.setFont(UIConstants.DIALOG_FONT);

		/* Add components to mainPanel */
		mainPanel.setLayout(new GridBagLayout());
		// This one constraints object is reused for all three layouts, so each setting carries
		// over until it is reassigned.
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(3, 6, 3, 6);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = 1;
		c.weightx = 1.0;
		mainPanel.add(linebreakCheckbox, c);
		firstFocusable = linebreakCheckbox;

        JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        panel.add(linebreakWidthLabel);
        panel.add(linebreakWidthField);
        c.anchor = GridBagConstraints.EAST;
        // REMAINDER ends the row, so the enable checkbox and the width panel share the first row
        // and the dsi checkbox gets a row of its own.
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(panel, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(dsilinebreakopCheckbox, c);

		/* Add components to buttonPanel */
		buttonPanel.setLayout(new GridBagLayout());

		c.insets = new Insets(3, 6, 6, 3);
		c.weightx = 0;
		c.weighty = 0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		buttonPanel.add(ok, c);
		c.insets = new Insets(3, 3, 6, 3);
		buttonPanel.add(cancel, c);
		buttonPanel.add(defaults, c);
		c.insets = new Insets(3, 3, 6, 6);
		// With weightx 1 and EAST anchoring, the help button takes the spare width and sits at the
		// right, apart from the other three buttons.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1;
		c.weighty = 1;
		buttonPanel.add(help, c);

		if (firstFocusable == null)
			firstFocusable = cancel;

		// Enter on a focused button runs the same handler as a click, which arrives through
		// actionPerformed.
		ok.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						okButtonClicked();
				}
			});

		cancel.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						cancelButtonClicked();
				}
			});

		defaults.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						defaultsButtonClicked();
				}
			});

		help.addKeyListener(
			new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						helpButtonClicked();
				}
			});

		ok.addActionListener(this);
		cancel.addActionListener(this);
		defaults.addActionListener(this);
		help.addActionListener(this);
		linebreakCheckbox.addItemListener(this);

		/* Add components to the contentPane of the JDialog */
		Container contentPane = getContentPane();
		contentPane.setLayout(new GridBagLayout());

		// gridwidth is still REMAINDER from the help button, so mainPanel and buttonPanel are
		// stacked vertically. fill HORIZONTAL, set here, also applies to buttonPanel.
		c.insets = new Insets(0, 4, 0, 4);
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(mainPanel, c);

		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.WEST;
		contentPane.add(buttonPanel, c);

		// pack sizes the dialog to its preferred size before resizing is disabled, which fixes
		// that size.
		pack();
		setResizable(false);
		// Together with DO_NOTHING_ON_CLOSE, this makes the close box behave exactly like Cancel,
		// resetting the controls before hiding.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelButtonClicked();
			}
		});
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		updateValues();
	}

	/**
	 * Handles the button pushes.
	 *
	 * @param e		A button push
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			okButtonClicked();
		} else if (e.getSource() == cancel) {
			cancelButtonClicked();
		} else if (e.getSource() == help) {
			helpButtonClicked();
		} else if (e.getSource() == defaults) {
			defaultsButtonClicked();
		}
	}

	/**
	 * Enables the linebreak width and dsi-linebreakop controls only while
	 * the linebreakCheckbox is selected.
	 *
	 * @param e			Item selected
	 */
	public void itemStateChanged( ItemEvent e ) {
		// This mirrors the enabling logic in setValues, so the dependent controls follow the
		// checkbox whether it changes by a click or programmatically.
		if( e.getSource() == linebreakCheckbox ) {
			if( linebreakCheckbox.isSelected() ) {
				dsilinebreakopCheckbox.setEnabled( true );
                linebreakWidthLabel.setEnabled( true );
                linebreakWidthField.setEnabled( true );
			}
			else {
				dsilinebreakopCheckbox.setEnabled( false );
                linebreakWidthLabel.setEnabled( false );
                linebreakWidthField.setEnabled( false );
			}
		}
	}

	/**
	 * Load preferences from editor.
	 */
	public void updateValues() {
		setValues( editorWindow.isAutoLinebreakEnabled(),
				   editorWindow.getLinebreakWidth(),
				   editorWindow.isDSILinebreakOpEnabled() );
	}

	/**
	 * Sets the values of the components in the dialog.
	 *
	 * @param autoLinebreakEnabled			Whether or not to enable
	 *										automatic linebreaking
	 * @param linebreakWidth				Linebreak width
	 * @param dsiLinebreakOpEnabled			Whether or not to use
	 *										dsi-linebreakop linebreak styles
	 */
	private void setValues( boolean autoLinebreakEnabled,
							int linebreakWidth,
							boolean dsiLinebreakOpEnabled ) {
		linebreakCheckbox.setSelected(autoLinebreakEnabled);
		linebreakWidthField.setText((linebreakWidth + ""));
		dsilinebreakopCheckbox.setSelected(dsiLinebreakOpEnabled);

		// The enabled state is set here explicitly because setSelected fires no item event when
		// the selection does not change, so itemStateChanged would not run.
		if (autoLinebreakEnabled) {
			dsilinebreakopCheckbox.setEnabled(true);
			linebreakWidthLabel.setEnabled(true);
			linebreakWidthField.setEnabled(true);
		} else {
			dsilinebreakopCheckbox.setEnabled(false);
			linebreakWidthLabel.setEnabled(false);
			linebreakWidthField.setEnabled(false);
		}
	}

	protected void okButtonClicked() {
		boolean autoLinebreakEnabled = linebreakCheckbox.isSelected();

		// The current width is the fallback. Text such as "abc" or an empty field makes parseInt
		// throw, and the stored width is then kept. Any parsable integer, including a negative
		// one, is passed on as typed.
		int linebreakWidth = editorWindow.getLinebreakWidth();
		try {
			linebreakWidth = Integer.parseInt(linebreakWidthField.getText());
		} catch (NumberFormatException e) {
			/* Leave linebreakWidth unchanged */
		}

		boolean dsilinebreakopEnabled = dsilinebreakopCheckbox.isSelected();

		editorWindow.setLinebreakPreferences( autoLinebreakEnabled,
											  linebreakWidth,
											  dsilinebreakopEnabled );
		// The equation is repainted so the new settings take effect at once.
		editorWindow.repaintEquation();
		this.setVisible(false);
	}

	protected void cancelButtonClicked() {
		// Reloading the stored values discards any edits, so the controls match the editor the
		// next time they are read.
		setValues( editorWindow.isAutoLinebreakEnabled(),
				   editorWindow.getLinebreakWidth(),
				   editorWindow.isDSILinebreakOpEnabled() );
		this.setVisible(false);
	}

	protected void defaultsButtonClicked() {
		// Restores auto linebreaking on, width 300 and dsi-linebreakop off in the controls only;
		// the values reach the editor only if OK is pressed.
		setValues( true, 300, false );
	}

	protected void helpButtonClicked() {
                HelpInfo.launchHelp(this, helpID, "LinebreakPreference");
        }

	private void renewFocus() {
		// requestFocusInWindow moves focus only within this window and may do nothing if the
		// window is not focusable.
		firstFocusable.requestFocusInWindow();
	}

	public void show() {
		// The editor's values are loaded on every show, so settings changed elsewhere since the
		// last show are reflected.
		updateValues();
		super.show();
		renewFocus();
	}

        public String getHelpID() {
                return helpID;
        }

        public void setHelpID(String newHelpID) {
                helpID = newHelpID;
        }
}
