/*
 * Shows a modeless dialog where the user picks the image format, the base name and the
 * screen-magnification flag for image export. The owning window must be an EditImageExporter. Its
 * getters fill the fields when the dialog is built, on Cancel and on Restore Defaults, and
 * okButtonClicked passes the chosen values back through setImageOptions. The format is lower case
 * outside the dialog and upper case inside the combo box. Closing the window acts as Cancel, and
 * each activation returns focus to the format choice.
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
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * Dialog for user to select options for image exports.
 */
public class ImageOptionDialog extends JDialog implements ActionListener {

    private JPanel choicesPanel = new JPanel();

    private JLabel image_type_label = new JLabel(
            Messages.getString("Type of image:"));
    private JComboBox image_type_choice = new JComboBox();
    private JLabel image_base_label = new JLabel(
            Messages.getString("Image base name:"));
    private JTextField image_base_field = new JTextField(20);
    private JCheckBox preserve_screen_checkbox = new JCheckBox("  "
            + Messages.getString("Preserve screen magnification"));

    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new FixedSizeButton(Messages.getString("OK")), cancelButton = new FixedSizeButton(
            Messages.getString("Cancel")), defaultsButton = new FixedSizeButton(
            Messages.getString("Restore Defaults")), helpButton = new FixedSizeButton(
            Messages.getString("Help"));

    private EditImageExporter editorWindow;
    /**
     * Receives focus on each activation through renewFocus.
     */
    private JComponent firstFocusable = image_type_choice;

    /**
     * Construct a dialog that allows the user to select various preferences for
     * images exported from the WebEQ editor.
     * 
     * @param frame the frame that owns the dialog.
     */
    public ImageOptionDialog(Frame frame) {
        // This two-argument JDialog constructor makes the dialog modeless. The owner is cast to
        // EditImageExporter, so an owner that does not implement it throws ClassCastException
        // here.
        super(frame, Messages.getString("Image Export Preferences"));
        editorWindow = (EditImageExporter) frame;
        initUI();
    }

    /**
     * Construct a dialog that allows the user to select various preferences for
     * images exported from the WebEQ editor.
     * 
     * @param dialog the dialog that owns the dialog.
     */
    public ImageOptionDialog(Dialog dialog) {
        super(dialog, Messages.getString("Image Export Preferences"));
        editorWindow = (EditImageExporter) dialog;
        initUI();
    }

    /**
     * One GridBagConstraints object is reused for both inner panels and the content pane, so
     * settings carry over. In the choices panel, a RELATIVE cell followed by a REMAINDER cell
     * gives two columns of label and control.
     */
    private void initUI() {
        setFont(UIConstants.DIALOG_FONT);

        choicesPanel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(3, 3, 3, 3);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(image_type_label, c);

        image_type_choice.addItem("PNG");
        image_type_choice.addItem("JPEG");
        image_type_choice.addItem("GIF");

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(image_type_choice, c);

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(image_base_label, c);

        c.anchor = GridBagConstraints.EAST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(image_base_field, c);

        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(preserve_screen_checkbox, c);

        buttonPanel.setLayout(new GridBagLayout());

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;

        // OK, Cancel and Restore Defaults sit in cells of width 1 on one row. Help closes the row
        // with weightx 1 and EAST anchoring, so its cell takes the spare width and the button sits
        // at the right.
        buttonPanel.add(okButton, c);
        buttonPanel.add(cancelButton, c);
        buttonPanel.add(defaultsButton, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.EAST;
        c.weightx = 1.0;
        c.weighty = 1.0;
        buttonPanel.add(helpButton, c);

        // key listeners so Enter activates the focused button
        okButton.addKeyListener(new KeyAdapter() {
            // Enter on the focused button runs the same handler as a click.
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    okButtonClicked();
            }
        });
        cancelButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    cancelButtonClicked();
            }
        });
        defaultsButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    defaultsButtonClicked();
            }
        });
        helpButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    helpButtonClicked();
            }
        });

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        defaultsButton.addActionListener(this);
        helpButton.addActionListener(this);

        Container contentPane = getContentPane();

        // layout, region, weight
        contentPane.setLayout(new GridBagLayout());

        // gridwidth is still REMAINDER from the Help button, so the choices panel and the button
        // panel each take a full row and stack vertically.
        c.insets = new Insets(0, 0, 0, 0);
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        contentPane.add(choicesPanel, c);

        c.weightx = 0.0;
        c.weighty = 0.0;
        c.anchor = GridBagConstraints.WEST;

        contentPane.add(buttonPanel, c);

        pack();
        setResizable(false);

        // Closing through the window frame runs the Cancel path, which restores the stored values
        // before hiding the dialog.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancelButtonClicked();
            }

            public void windowActivated(WindowEvent e) {
                renewFocus();
            }
        });
        // Stops the default close action from hiding the dialog by itself, so the windowClosing
        // handler above decides what happens.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        // Runs after the listeners are installed. Cancel passes the same false argument, while
        // Restore Defaults passes true.
        setValues(editorWindow.getImageType(false),
                editorWindow.getImageBase(false),
                editorWindow.getScreenPreserved(false));
        return;
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == okButton)
            okButtonClicked();
        else if (event.getSource() == cancelButton)
            cancelButtonClicked();
        else if (event.getSource() == helpButton)
            helpButtonClicked();
        else if (event.getSource() == defaultsButton)
            defaultsButtonClicked();
        return;
    }

    private void setValues(String imageType, String imageBase,
            boolean screenPreserved) {
        // Upper-cased to match the PNG, JPEG and GIF entries. For a non-editable JComboBox, a
        // value that is not in the list leaves the current selection unchanged.
        image_type_choice.setSelectedItem(imageType.toUpperCase());
        image_base_field.setText(imageBase);
        preserve_screen_checkbox.setSelected(screenPreserved);
    }

    void okButtonClicked() {
        // Lower-cased, so a selection of JPEG is passed on as jpeg.
        String imageType = ((String) image_type_choice.getSelectedItem()).toLowerCase();
        String imageBase = image_base_field.getText();
        boolean screenPreserved = preserve_screen_checkbox.isSelected();

        editorWindow.setImageOptions(imageType, imageBase, screenPreserved);
        setVisible(false);
    }

    void cancelButtonClicked() {
        // Discards edits by reloading the owner's current values, so the next showing starts from
        // them.
        setValues(editorWindow.getImageType(false),
                editorWindow.getImageBase(false),
                editorWindow.getScreenPreserved(false));
        setVisible(false);
    }

    void defaultsButtonClicked() {
        // Only fills the fields; nothing reaches the owner until OK.
        setValues(editorWindow.getImageType(true),
                editorWindow.getImageBase(true),
                editorWindow.getScreenPreserved(true));
        return;
    }

    /*
     * Help message call.
     */
    void helpButtonClicked() {
        HelpInfo.launchHelp(this, "", "ImageOption");
    }

    /*
     * Re-focus on the first focusable item in the dialog when the dialog is
     * activated.
     */
    void renewFocus() {
        // requestFocusInWindow asks for focus within the window without bringing the window to the
        // front.
        firstFocusable.requestFocusInWindow();
        return;
    }
}
