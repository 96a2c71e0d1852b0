/*
 * Extends the JavaHelp default broker so that showing a help ID goes straight to its window
 * presentation. The four-argument form ties the help window to a given activation window, the
 * three-argument form clears that link, and each then sets the current ID and displays the window.
 */
package welmefen.util;

import java.awt.Window;

import javax.help.BadIDException;
import javax.help.DefaultHelpBroker;
import javax.help.WindowPresentation;

public class JavaHelpBroker extends DefaultHelpBroker {

    public JavaHelpBroker() {

        super();
    }

    public void showID(
        String id,
        String viewType,
        String presentation,
        Window activationWindow)
        throws BadIDException {

        WindowPresentation windowPresentation =
            getWindowPresentation();

        // The viewType and presentation arguments are not read here; only id and the activation
        // window affect what is shown.
        windowPresentation.setActivationWindow(activationWindow);

        if (windowPresentation != null) {
            windowPresentation.setCurrentID(id);
            windowPresentation.setDisplayed(true);
        }
    }

    public void showID(
        String id,
        String viewType,
        String presentation)
        throws BadIDException {

        // Remove any reference to an activation window.
        WindowPresentation windowPresentation =
            getWindowPresentation();

        windowPresentation.setActivationWindow(null);

        if (windowPresentation != null) {
            windowPresentation.setCurrentID(id);
            windowPresentation.setDisplayed(true);
        }
    }
}
