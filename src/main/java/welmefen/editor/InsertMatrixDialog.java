/*
 * Shows a modal dialog that asks for a row count and a column count and inserts a table template
 * of that size into the equation being edited. Both fields start at 2, and Restore Defaults sets
 * them back to 2. OK parses the two counts, builds the table at the cursor's parent through
 * Template.makeMTable, hands it to the editor panel and hides the dialog. Cancel and closing the
 * window only hide it and leave the fields as typed.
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

public class InsertMatrixDialog extends JDialog implements ActionListener {

    private JPanel mainPanel = new JPanel();
    private JLabel row_label = new JLabel(Messages.getString("Number of rows:"));
    /**
     * Edited as free text; the count is parsed only when OK is pressed.
     */
    private JTextField row_size = new JTextField(2);
    private JLabel col_label = new JLabel(Messages
            .getString("Number of columns:"));
    private JTextField col_size = new JTextField(2);

    private JPanel buttonPanel = new JPanel();
    private JButton ok = new FixedSizeButton(Messages.getString("OK"));
    private JButton cancel = new FixedSizeButton(Messages.getString("Cancel"));
    private JButton defaults = new FixedSizeButton(Messages
            .getString("Restore Defaults"));
    private JButton help = new FixedSizeButton(Messages.getString("Help"));

    private StyleEditorPanel editorPanel = null;

    private JComponent firstFocusable = row_size;

    public InsertMatrixDialog(StyleEditorPanel argEditorPanel, Frame argParent) {
        // Modal because of the true argument, so the caller is blocked until the dialog is hidden.
        super(argParent, Messages.getString("Insert Table"), true);
        editorPanel = argEditorPanel;
        initUI();
    }

    public InsertMatrixDialog(StyleEditorPanel argEditorPanel, Dialog argParent) {
        super(argParent, Messages.getString("Insert Table"), true);
        editorPanel = argEditorPanel;
        initUI();
    }

    private void initUI() {
        setFont(UIConstants.DIALOG_FONT);
        Container contentPane = getContentPane();

        contentPane.setLayout(new GridBagLayout());

        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // The label rows use left insets of 8 and the fields use right insets of 8, and the first
        // row also gets a top inset of 8.
        c.insets = new Insets(8, 8, 3, 0);
        c.weightx = 0.;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(row_label, c);
        c.insets = new Insets(8, 0, 3, 8);
        // Only the field takes extra width, so the label keeps its natural size.
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(row_size, c);
        row_size.setText("2");

        c.insets = new Insets(3, 8, 3, 0);
        c.weightx = 0.;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = GridBagConstraints.RELATIVE;
        mainPanel.add(col_label, c);
        c.insets = new Insets(3, 0, 3, 8);
        c.weightx = 1.;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        mainPanel.add(col_size, c);
        col_size.setText("2");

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
        // Help ends the button row, and its weightx of 1 moves it to the far right.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.;
        c.weighty = 1.;
        buttonPanel.add(help, c);

        // gridwidth still holds REMAINDER here, so the main panel and the button panel each take a
        // full row.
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
                // Hides the dialog without resetting the fields.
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
                setVisible(false);
            }
            @Override
            public void windowActivated(WindowEvent e) {
                renewFocus();
            }
        });
        // With the default close action disabled, the windowClosing handler is the only path that
        // hides the dialog from the title bar.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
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
     * Rows are parsed before columns inside one try block, so a bad row entry also leaves the
     * columns at 2. For example, "x" and "5" give a 2 by 2 table, while "3" and "x" give 3 by 2.
     * Zero or negative counts are passed to makeMTable as they are.
     */
    void okButtonClicked() {
        int row = 2;
        int col = 2;
        try {
            row = Integer.parseInt(row_size.getText());
            col = Integer.parseInt(col_size.getText());
        } catch (NumberFormatException ex) {
        }

        // The panel's document must be an EEquation, or the cast throws ClassCastException.
        EEquation eequation = (EEquation) editorPanel.getMathMLDocument();
        editorPanel.insertBoxFromToolbar(Template.makeMTable(eequation
                .getECursor().getParent(), eequation, row, col));
        setVisible(false);
    }

    void defaultsButtonClicked() {
        // default row size is 2 and col size is 2
        row_size.setText("2");
        col_size.setText("2");
    }

    void helpButtonClicked() {
        // Opens help with two fixed identifiers that are passed through unchanged.
        HelpInfo.launchHelp(this, "O382", "InsertMatrix");
    }

    /**
     * Runs on every activation, so focus returns to the row field each time the dialog comes to
     * the front.
     */
    void renewFocus() {
        firstFocusable.requestFocusInWindow();
    }

}
