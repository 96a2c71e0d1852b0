/*
 * Shows a non-modal dialog for editing three image tag export settings: width, height and image
 * directory URL. The owner window doubles as the EditImageExporter that supplies current and
 * default values and receives the result. initUI lays out the rows and wires the buttons, then
 * fills the fields with the current values. OK hands the texts back, Cancel or closing the window
 * reloads the current values, and Restore Defaults loads the defaults without closing.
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

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * Each button reacts both to a click, through actionPerformed, and to Enter while it has focus,
 * through its own key listener.
 */
public class ImageTagOptionDialog extends JDialog implements ActionListener {

    private javax.swing.JPanel choicesPanel = new javax.swing.JPanel();
    private JLabel image_width_label = new javax.swing.JLabel(Messages
            .getString("Image width:"));
    private JTextField image_width_field = new javax.swing.JTextField(8);
    private JLabel image_height_label = new javax.swing.JLabel(Messages
            .getString("Image height:"));
    private JTextField image_height_field = new javax.swing.JTextField(8);
    private JLabel image_url_label = new javax.swing.JLabel(Messages
            .getString("Image directory URL:"));
    private JTextField image_url_field = new javax.swing.JTextField(20);

    private JPanel buttonPanel = new JPanel();
    private JButton okButton = new FixedSizeButton(Messages.getString("OK"));
    private JButton cancelButton = new FixedSizeButton(Messages
            .getString("Cancel"));
    private JButton defaultsButton = new FixedSizeButton(Messages
            .getString("Restore Defaults"));
    private JButton helpButton = new FixedSizeButton(Messages.getString("Help"));

    /**
     * Set from the constructor's owner argument, so the owner must be an EditImageExporter or the
     * cast throws ClassCastException.
     */
    private EditImageExporter editorWindow = null;

    /**
     * Field initializers run in order, so image_width_field already exists here; this is the field
     * focused each time the dialog is activated.
     */
    private JComponent firstFocusable = image_width_field;

    public ImageTagOptionDialog(Frame argParent) {
        // The two-argument super call leaves the dialog non-modal.
        super(argParent, Messages.getString("Image Tag Export Options"));
        editorWindow = (EditImageExporter) argParent;
        initUI();
    }

    public ImageTagOptionDialog(Dialog argParent) {
        super(argParent, Messages.getString("Image Tag Export Options"));
        editorWindow = (EditImageExporter) argParent;
        initUI();
    }

    /**
     * A single GridBagConstraints is reused for every add, so any setting not changed before an
     * add carries over from the previous one.
     */
    private void initUI() {
        setFont(UIConstants.DIALOG_FONT);
        choicesPanel.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;

        constraints.anchor = constraints.WEST;
        // RELATIVE puts the label in the next-to-last cell and REMAINDER ends the row with the
        // field, so each label and field pair shares one row.
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(image_width_label, constraints);
        constraints.anchor = constraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(image_width_field, constraints);

        // Only the width row keeps weights of 1; the later rows get no extra space when the layout
        // grows.
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;

        constraints.anchor = constraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(image_height_label, constraints);
        constraints.anchor = constraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(image_height_field, constraints);

        constraints.anchor = constraints.WEST;
        constraints.gridwidth = GridBagConstraints.RELATIVE;
        choicesPanel.add(image_url_label, constraints);
        constraints.anchor = constraints.EAST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        choicesPanel.add(image_url_field, constraints);

        buttonPanel.setLayout(new GridBagLayout());
        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.gridwidth = 1;
        constraints.anchor = constraints.CENTER;
        buttonPanel.add(okButton, constraints);
        buttonPanel.add(cancelButton, constraints);
        buttonPanel.add(defaultsButton, constraints);
        // The help button ends the button row and takes the spare width with weightx 1, so it is
        // pushed to the right of the other three.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = constraints.EAST;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        buttonPanel.add(helpButton, constraints);

        okButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    okButtonClicked();
                }
            }
        });
        cancelButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    cancelButtonClicked();
                }
            }
        });
        defaultsButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    defaultsButtonClicked();
                }
            }
        });
        helpButton.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    helpButtonClicked();
                }
            }
        });

        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        defaultsButton.addActionListener(this);
        helpButton.addActionListener(this);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // gridwidth is still REMAINDER from the help button, so each panel added to the content
        // pane takes a whole row and the two stack vertically.
        constraints.insets = new Insets(0, 0, 0, 0);
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        // fill stays HORIZONTAL for the button panel as well, since it is not reset before the
        // next add.
        constraints.fill = GridBagConstraints.HORIZONTAL;
        contentPane.add(choicesPanel, constraints);

        constraints.weightx = 0.0;
        constraints.weighty = 0.0;
        constraints.anchor = GridBagConstraints.WEST;
        contentPane.add(buttonPanel, constraints);

        // pack sizes the dialog to the laid-out panels before resizing is turned off.
        pack();
        setResizable(false);
        addWindowListener(new WindowAdapter() {
            // Closing the window behaves like Cancel, so edits that were not confirmed are thrown
            // away.
            public void windowClosing(WindowEvent evt) {
                cancelButtonClicked();
            }

            @Override
            public void windowActivated(WindowEvent e) {
                renewFocus();
            }
        });

        // The default close action is disabled, so the windowClosing handler above is the only
        // thing that hides the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        // false asks the exporter for the current values rather than the defaults;
        // defaultsButtonClicked passes true.
        setValues(editorWindow.getImageWidth(false), editorWindow
                .getImageHeight(false), editorWindow.getImageURL(false));
    }

    public void actionPerformed(ActionEvent evt) {
        if (evt.getSource() == okButton) {
            okButtonClicked();
        } else if (evt.getSource() == cancelButton) {
            cancelButtonClicked();
        } else if (evt.getSource() == helpButton) {
            helpButtonClicked();
        } else if (evt.getSource() == defaultsButton) {
            defaultsButtonClicked();
        }
    }

    private void setValues(String a_width, String a_height, String a_url) {
        image_width_field.setText(a_width);
        image_height_field.setText(a_height);
        image_url_field.setText(a_url);
    }

    /**
     * Width and height are passed on as raw text with no number check.
     */
    void okButtonClicked() {
        String width = image_width_field.getText();
        String height = image_height_field.getText();
        String url = image_url_field.getText();
        // A non-empty URL always gets a trailing slash, so "images" becomes "images/" while
        // "images/" and an empty string stay as they are.
        if (url.length() > 0 && !url.endsWith("/"))
            url += "/";
        editorWindow.setImageTagOptions(width, height, url);
        setVisible(false);
    }

    /**
     * Refilling the fields from the exporter makes the next showing display the stored values, not
     * the abandoned edits.
     */
    void cancelButtonClicked() {
        setValues(editorWindow.getImageWidth(false), editorWindow
                .getImageHeight(false), editorWindow.getImageURL(false));
        setVisible(false);
    }

    /**
     * Only the fields change; nothing is stored in the exporter until OK is pressed.
     */
    void defaultsButtonClicked() {
        setValues(editorWindow.getImageWidth(true), editorWindow
                .getImageHeight(true), editorWindow.getImageURL(true));
    }

    void helpButtonClicked() {
        HelpInfo.launchHelp(this, "", "ImageTagOption");
    }

    void renewFocus() {
        firstFocusable.requestFocusInWindow();
    }
}
