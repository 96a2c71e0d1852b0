/*
 * Builds a window with a single label whose reason comes from a fresh Key read from the
 * preferences: no stored key, an expired key, or any other invalid one, each followed by the same
 * closing sentence.
 */
package welmefen.license;

import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.telberen.mathflow.sdk.license.LicenseConstants;

import welmefen.resources.Messages;

/**
 * Shown instead of the editor when there is no valid licence key. It says why, and closing it
 * ends the program.
 */
public class ExpiredFrame extends Frame {

    public ExpiredFrame() {
        super(Messages.getString("License"));
        Key key = new Key();
        String why;
        // The empty key string is tested first, so a missing key is reported as missing whatever
        // status TelberenKey gives it.
        if (key.getKeyString().length() == 0)
            why = Messages.getString("No license key is stored.");
        else if (key.getLicenseStatus() == LicenseConstants.LICENSE_EXPIRED)
            why = Messages.getString("The license key has expired.");
        else
            why = Messages.getString("The license key is not valid.");
        add(new Label(why + " " + Messages.getString("The editor needs a valid license key to start.")));

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
        pack();
        setLocation(200, 200);
    }
}
