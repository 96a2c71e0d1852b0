/*
 * Edits four applet export settings, the default point size, codebase URL, background color and
 * foreground color, in a non-resizable dialog whose owner must be an EditAppletExporter. initUI
 * builds the form and loads the owner's current values. OK parses the fields and writes all four
 * back through setAppletOptions, Cancel reloads the stored values and hides the dialog, and
 * Restore Defaults only refills the fields. Each getter on the owner takes a flag, which is false
 * when loading or reverting and true on Restore Defaults.
 */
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

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

public class AppletOptionDialog extends JDialog implements ActionListener {
	private JPanel choicesPanel = new JPanel();

	private JLabel pt_size_label = new JLabel(Messages.getString("Default point size:"));
	private JTextField pt_size_field = new JTextField(2);

	private JLabel webeq_loc_label = new JLabel(Messages.getString("Codebase URL:"));
	private JTextField webeq_loc_field = new JTextField(20);

	private JLabel backcolor_label = new JLabel(Messages.getString("Background color:"));
	private JTextField backcolor_field = new JTextField(7);

	private JLabel forecolor_label = new JLabel(Messages.getString("Foreground color:"));
	private JTextField forecolor_field = new JTextField(7);

	private JPanel buttonPanel = new JPanel();

	private JButton ok = new FixedSizeButton(Messages.getString("OK"));
	private JButton cancel = new FixedSizeButton(Messages.getString("Cancel"));
	private JButton defaults = new FixedSizeButton(Messages.getString("Restore Defaults"));
	private JButton help = new FixedSizeButton(Messages.getString("Help"));

	/**
	 * The owner cast to EditAppletExporter; it is both the source of the shown values and the sink
	 * for accepted ones.
	 */
	private EditAppletExporter parent = null;

	/**
	 * Receives focus each time the dialog is activated.
	 */
	private JComponent firstFocusable = pt_size_field;

	/**
	 * Constructors
	 * @param f Parent frame
	 */
	public AppletOptionDialog(Frame f) {
		super(f, Messages.getString("Applet Export Preferences"));

		// The cast throws ClassCastException if the frame is not an EditAppletExporter.
		parent = (EditAppletExporter) f;
		initUI();
	}

	/**
	 * Constructors
	 * @param d Parent dialog
	 */
	public AppletOptionDialog(Dialog d) {
		super(d, Messages.getString("Applet Export Preferences"));

		parent = (EditAppletExporter) d;
		initUI();
	}

	private void initUI() {
		setFont(UIConstants.DIALOG_FONT);

		choicesPanel.setLayout(new GridBagLayout());

		GridBagConstraints layoutCons = new GridBagConstraints();
		layoutCons.insets = new Insets (3, 3, 3, 3);
		layoutCons.weightx = 1.0d;
		layoutCons.weighty = 1.0d;
		layoutCons.anchor = GridBagConstraints.WEST;
		// Each row pairs a label placed next to last with a field that ends the row. Only this
		// first row gets weight 1.0, so it takes any extra space.
		layoutCons.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add (pt_size_label, layoutCons);
		layoutCons.anchor = GridBagConstraints.EAST;
		layoutCons.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add (pt_size_field, layoutCons);

		layoutCons.weightx = 0.0d;
		layoutCons.weighty = 0.0d;

		layoutCons.anchor = GridBagConstraints.WEST;
		layoutCons.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add (webeq_loc_label, layoutCons);
		layoutCons.anchor = GridBagConstraints.EAST;
		layoutCons.gridwidth = GridBagConstraints.REMAINDER;

		choicesPanel.add (webeq_loc_field, layoutCons);

		layoutCons.anchor = GridBagConstraints.WEST;
		layoutCons.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add (backcolor_label, layoutCons);
		layoutCons.anchor = GridBagConstraints.EAST;
		layoutCons.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add (backcolor_field, layoutCons);

		layoutCons.anchor = GridBagConstraints.WEST;
		layoutCons.gridwidth = GridBagConstraints.RELATIVE;
		choicesPanel.add (forecolor_label, layoutCons);
		layoutCons.anchor = GridBagConstraints.EAST;
		layoutCons.gridwidth = GridBagConstraints.REMAINDER;
		choicesPanel.add (forecolor_field, layoutCons);

		buttonPanel.setLayout(new GridBagLayout());
		layoutCons.weightx = 0.0d;
		layoutCons.weighty = 0.0d;

		// The first three buttons sit centered in single cells. Help ends the row with weight 1.0
		// and east anchoring, which pushes it to the right edge.
		layoutCons.gridwidth = 1;
		layoutCons.anchor = GridBagConstraints.CENTER;
		buttonPanel.add (ok, layoutCons);
		buttonPanel.add (cancel, layoutCons);
		buttonPanel.add (defaults, layoutCons);
		layoutCons.gridwidth = GridBagConstraints.REMAINDER;
		layoutCons.anchor = GridBagConstraints.EAST;
		layoutCons.weightx = 1.0d;
		layoutCons.weighty = 1.0d;
		buttonPanel.add (help, layoutCons);

		// Pressing Enter on a focused button runs the same handler as clicking it.
		ok.addKeyListener( new KeyAdapter()  {
				public void keyPressed (KeyEvent ev)  {
					if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
						okButtonClicked();
					}
				}
			});
		cancel.addKeyListener( new KeyAdapter()  {
				public void keyPressed (KeyEvent ev)  {
					if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
						cancelButtonClicked();
					}
				}
			});
		defaults.addKeyListener( new KeyAdapter()  {
				public void keyPressed (KeyEvent ev)  {
					if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
						defaultsButtonClicked();
					}
				}
			});
		help.addKeyListener( new KeyAdapter()  {
				public void keyPressed (KeyEvent ev)  {
					if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
						helpButtonClicked();
					}
				}
			});

		ok.addActionListener(this);
		cancel.addActionListener(this);
		defaults.addActionListener(this);
		help.addActionListener(this);

		Container panel = getContentPane();
		panel.setLayout (new GridBagLayout());

		// gridwidth is still REMAINDER from the Help button, so choicesPanel and buttonPanel each
		// take a full row of the content pane.
		layoutCons.insets = new Insets (0, 0, 0, 0);
		layoutCons.weightx = 1.0d;
		layoutCons.weighty = 1.0d;
		layoutCons.fill = GridBagConstraints.HORIZONTAL;

		panel.add (choicesPanel, layoutCons);

		layoutCons.weightx = 0.0d;
		layoutCons.weighty = 0.0d;
		layoutCons.anchor = GridBagConstraints.WEST;

		panel.add (buttonPanel, layoutCons);
		pack();
		setResizable(false);
		// Closing the window is routed to Cancel, and the default close operation is disabled so
		// that this handler alone hides the dialog. Each activation refocuses the point size
		// field.
		addWindowListener( new WindowAdapter()  {
				public void windowClosing (WindowEvent ev)  {
					cancelButtonClicked();
				}
				public void windowActivated (WindowEvent ev)  {
					renewFocus();
				}
			});
		this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		setValues(parent.getAppletPtSize(false), parent.getCodebaseURL(false), parent.getBackgroundColor(false), parent.getForegroundColor(false));
	}

	public void actionPerformed(ActionEvent ev) {
		if (ev.getSource() == ok)  {
			okButtonClicked();
		} else if (ev.getSource() == cancel)  {
			cancelButtonClicked();
		} else if (ev.getSource() == help)  {
			helpButtonClicked();
		} else if (ev.getSource() == defaults)  {
			defaultsButtonClicked();
		}
	}

	private void setValues(int pt_size, String loc, String back_color,
		String fore_color)
	{
		// The empty-string concatenation turns the int into its decimal text.
		pt_size_field.setText ("" + pt_size);
		webeq_loc_field.setText (loc);
		backcolor_field.setText (back_color);
		forecolor_field.setText (fore_color);
	}

	void okButtonClicked() {
		boolean parsing_error = false;
		// Starts from the owner's current size, so a non-numeric entry leaves that size unchanged.
		int pt_size = parent.getAppletPtSize(false);

		try  {
			pt_size = Integer.parseInt(pt_size_field.getText());
		}  catch (NumberFormatException e)  {
			parsing_error = true;
			JOptionPane.showMessageDialog(this,
				Messages.getString("For default point size, you can only input numbers without unit."),
				Messages.getString("Error"),
				JOptionPane.ERROR_MESSAGE
			);
		}

		String loc = webeq_loc_field.getText();
		String backc = backcolor_field.getText();
		String forec = forecolor_field.getText();

		// This runs even after a parse error. For example, entering abc shows the error message,
		// passes the unchanged size together with the three text fields, and leaves the dialog
		// open.
		parent.setAppletOptions(pt_size, loc, backc, forec);

		if (!parsing_error)  {
			setVisible(false);
		}
	}

	void cancelButtonClicked() {
		// Discards edits by reloading the owner's current values, so the next showing displays
		// what is stored.
		setValues(parent.getAppletPtSize(false), parent.getCodebaseURL(false), parent.getBackgroundColor(false), parent.getForegroundColor(false));
		setVisible(false);
	}

	void defaultsButtonClicked() {
		// Only refills the fields; nothing reaches the owner until OK is pressed.
		setValues(parent.getAppletPtSize(true), parent.getCodebaseURL(true), parent.getBackgroundColor(true), parent.getForegroundColor(true));
	}

	void helpButtonClicked() {
		HelpInfo.launchHelp(this, "", "AppletOption");
	}

	void renewFocus() {
		// Requests focus within this window for the point size field.
		firstFocusable.requestFocusInWindow();
	}
}
