/*
 * Shows a modal dialog that asks for the number of postscripts and prescripts and inserts a
 * multiscripts template built from them into the equation being edited. The fields start at 2
 * postscripts and 0 prescripts, and Restore Defaults sets them back to those values. OK parses
 * both numbers, builds the template at the cursor's parent, hands it to the editor panel and hides
 * the dialog. Cancel and closing the window only hide it, so the typed values are still there the
 * next time it is shown.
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
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

public class InsertMMultiscriptsDialog extends JDialog implements ActionListener {

    private JPanel mainPanel = new JPanel();
    private JLabel post_label = new JLabel(Messages.getString("Number of postscripts:"));
    /**
     * Edited as free text; the value is only turned into a number when OK is pressed.
     */
    private JTextField post_size = new JTextField(2);
    private JLabel pre_label = new JLabel(Messages.getString("Number of prescripts:"));
    private JTextField pre_size = new JTextField(2);

    private JPanel buttonPanel = new JPanel();
    private JButton ok = new FixedSizeButton(Messages.getString("OK"));
    private JButton cancel = new FixedSizeButton(Messages.getString("Cancel"));
    private JButton defaults = new FixedSizeButton(Messages.getString("Restore Defaults"));
    private JButton help = new FixedSizeButton(Messages.getString("Help"));

    private StyleEditorPanel editorPanel = null;

    private JComponent firstFocusable = post_size;

    public InsertMMultiscriptsDialog(StyleEditorPanel a_editorPanel, Frame a_parent) {
        // The third argument true makes the dialog modal, so showing it blocks until it is hidden.
        super(a_parent, Messages.getString("Insert Multiscripts"), true);
        editorPanel = a_editorPanel;
        initUI();
    }

    public InsertMMultiscriptsDialog(StyleEditorPanel a_editorPanel, Dialog a_parent) {
        super(a_parent, Messages.getString("Insert Multiscripts"), true);
        editorPanel = a_editorPanel;
        initUI();
    }

    private void initUI() {
        setFont(UIConstants.DIALOG_FONT);
        Container contentPane = getContentPane();

        contentPane.setLayout(new GridBagLayout());

        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // The label gets the left padding of 8 and the field gets the right padding of 8, which
        // together frame each row inside the dialog.
        c.insets = new Insets(8, 8, 3, 0);
        c.weightx = 0.;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(post_label, c);
        c.insets = new Insets(8, 0, 3, 8);
        // Only the text field takes the extra width, so the field stretches and the label keeps
        // its natural size.
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(post_size, c);
        post_size.setText("2");

        c.insets = new Insets(3, 8, 3, 0);
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(pre_label, c);
        c.insets = new Insets(3, 0, 3, 8);
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(pre_size, c);
        pre_size.setText("0");

        buttonPanel.setLayout(new GridBagLayout());
        c.insets = new Insets(3, 0, 0, 3);
        c.weightx = 0.;
        c.weighty = 0.;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        buttonPanel.add(ok, c);
        c.insets = new Insets(3, 3, 0, 3);
        buttonPanel.add(cancel, c);
        buttonPanel.add(defaults, c);
        c.insets = new Insets(3, 3, 0, 0);
        // REMAINDER ends the button row with Help, and weightx 1 pushes it to the right of OK,
        // Cancel and Restore Defaults.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.;
        c.weighty = 1.;
        buttonPanel.add(help, c);

        // gridwidth is still REMAINDER from the Help button, so the two panels are placed on
        // separate rows, one above the other.
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1.;
        c.weighty = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(mainPanel, c);
        c.insets = new Insets(3, 8, 6, 8);
        c.weightx = 0.;
        c.weighty = 0.;
        c.anchor = GridBagConstraints.WEST;
        contentPane.add(buttonPanel, c);

        pack();
        setResizable(false);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        defaults.addActionListener(this);
        help.addActionListener(this);

        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                    okButtonClicked();
            }
        });

        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                // Cancel just hides the dialog and does not reset the fields.
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                    setVisible(false);
            }
        });

        defaults.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                    defaultsButtonClicked();
            }
        });

        help.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER)
                    helpButtonClicked();
            }
        });

        this.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                // Closing the window is handled the same way as Cancel.
                setVisible(false);
            }

            @Override
            public void windowActivated(WindowEvent e) {
                renewFocus();
            }
        });
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == ok)
            okButtonClicked();
        else if (evt.getSource() == cancel)
            setVisible(false);
        else if (evt.getSource() == defaults)
            defaultsButtonClicked();
        else if (evt.getSource() == help)
            helpButtonClicked();
    }

    /**
     * The two numbers are parsed in order inside one try block, so a bad postscripts entry skips
     * the prescripts parse entirely. For example, "x" and "3" give 2 postscripts and 0 prescripts,
     * while "3" and "x" give 3 and 0. Negative numbers are passed on unchanged.
     */
    void okButtonClicked() {
        int prescripts = 0;
        int postscripts = 2;
        try {
            postscripts = Integer.parseInt(post_size.getText());
            prescripts = Integer.parseInt(pre_size.getText());
        } catch (NumberFormatException ex) {
        }

        // The panel's document must be an EEquation, or the cast throws ClassCastException.
        EEquation eequation = (EEquation) editorPanel.getMathMLDocument();
        // The new template is built at the current cursor's parent, postscripts before prescripts;
        // the true flag is passed along to insertBoxFromToolbar.
        editorPanel.insertBoxFromToolbar(Template.makeMMultiscripts(eequation.getECursor().getParent(), eequation,
                postscripts, prescripts), true);
        setVisible(false);
    }

    void defaultsButtonClicked() {
        // default number of prescripts and postscripts
        post_size.setText("2");
        pre_size.setText("0");
    }

    void helpButtonClicked() {
        // Opens help with two fixed identifiers that are passed through unchanged.
        HelpInfo.launchHelp(this, "O375", "InsertMMultiscripts");
    }

    /**
     * Called on every window activation, so focus always comes back to the postscripts field.
     */
    void renewFocus() {
        firstFocusable.requestFocusInWindow();
    }

}
