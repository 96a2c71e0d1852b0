/*
 * Lays out a three-row grid of label and value pairs, with the key shown read-only as a label and
 * the name and organisation in text fields, and a single OK button below. The constructor only
 * builds and packs the dialog; being modal, showing it blocks the caller until OK or the close
 * button disposes it.
 */
package welmefen.license;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.resources.Messages;

/**
 * Modal dialog in which the holder of a valid key registers name and organisation. OK stores
 * them through the Key; closing the window stores nothing, so the next start asks again.
 */
public class KeyInputDialog extends Dialog {
    private TextField nameField = new TextField(30);
    private TextField orgField = new TextField(30);

    public KeyInputDialog(Frame parent, final Key key, String keyString) {
        super(parent, Messages.getString("Registration"), true);
        Panel fields = new Panel(new GridLayout(3, 2));
        fields.add(new Label(Messages.getString("License key:")));
        fields.add(new Label(keyString));
        fields.add(new Label(Messages.getString("Name:")));
        fields.add(nameField);
        fields.add(new Label(Messages.getString("Organization:")));
        fields.add(orgField);
        add(fields, BorderLayout.CENTER);

        Button ok = new Button(Messages.getString("OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Both entries are trimmed but not checked, so blank fields are stored as empty
                // strings.
                key.setLicensee(nameField.getText().trim(), orgField.getText().trim());
                dispose();
            }
        });
        Panel buttons = new Panel();
        buttons.add(ok);
        add(buttons, BorderLayout.SOUTH);

        // An AWT Dialog does not close itself on the close button, so this listener disposes it
        // without touching the Key.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                dispose();
            }
        });
        pack();
    }
}
