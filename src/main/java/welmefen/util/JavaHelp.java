package welmefen.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URL;

import javax.help.BadIDException;
import javax.help.HelpSet;
import javax.help.WindowPresentation;

import welmefen.resources.Messages;

/**
 * The <code>JavaHelp</code> class loads a JavaHelp HelpSet and returns
 * the HelpBroker object associated with that HelpSet.
 *
 */
public class JavaHelp {

    private HelpSet helpSet;
    private boolean isHelpSetLoaded;
    static Window helpWindow;
    public static boolean helpShowing = false;
 
	/* Main helpBroker object to be used through out the application */
    private JavaHelpBroker helpBroker;
    
    /**
     * Default constructor.
     *
     */
    public JavaHelp() {

        this(null, HelpInfo.getJavaHelpSet());
    }

    /**
     * Constructor that accepts a component to use in displaying the dialog
     *
     */
    public JavaHelp(Component comp) {

        this(comp, HelpInfo.getJavaHelpSet());
    }

    /**
     * Constructor that accepts a component for display and the name
     * of a help set.
     * @param comp the component to use for display.
     * @param helpSetName the name of the HelpSet.
     */
    public JavaHelp(Component comp, String helpSetName) {

        // The class loader is used both to locate the HelpSet and, in the applet case, to build
        // it.
        ClassLoader cl = this.getClass().getClassLoader();
        Component parent = comp;
        // Walks up the containment tree; a null or non-applet chain ends with parent null and
        // takes the application branch.
        while (!(parent instanceof Applet) && (parent != null)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            try {
                Applet appletParent = (Applet) parent;
                //set up hsURL
                URL base = appletParent.getCodeBase();
                // First looks the HelpSet up through the class loader; only a null result falls
                // back to the applet code base.
                URL hsURL = HelpSet.findHelpSet(cl, helpSetName);
				/* If the first find doesn't work, try this */
                if (hsURL == null) {
                    // Resolves the name relative to the applet code base, e.g. a code base ending
                    // in "classes/" plus "x.hs" gives ".../classes/x.hs". The URL constructor
                    // returns an object or throws, so the location is probed and hsURL is set back
                    // to null if nothing can be read there.
                    hsURL = new URL(base, helpSetName);
                    try {
                        hsURL.openStream().close();
                    } catch (IOException ioe) {
                        hsURL = null;
                    }
                }
				/* Try one more possible location (inside the help jar) */
                if (hsURL == null) {
                    // The jar form is "jar:" + code base + help file name + "!/" + HelpSet name,
                    // naming an entry inside the help jar. It runs only when hsURL is still null.
                    String urlStr = "jar:" + base.toString() + HelpInfo.getHelpFileName()
                        + "!/" + helpSetName;
                    hsURL = new URL(urlStr);
                }

                // Any failure here or above leaves isHelpSetLoaded false and helpSet unusable, and
                // the broker is then never created.
                helpSet = new HelpSet(cl, hsURL);
                isHelpSetLoaded = true;

            } catch (Exception ee) {
				// Print info to console
                System.out.println("HelpSet " + ee.getMessage());
                System.out
                    .println(Messages.getString("HelpSet {0} not found", helpSetName));
                isHelpSetLoaded = false;
            }
        } else {
			// called from an application
            try {
                // A null URL from getResource is passed on to the HelpSet constructor; whatever
                // that throws is caught below and reported as "not found".
                URL url = cl.getResource(helpSetName);
                helpSet = new HelpSet(null, url);
                isHelpSetLoaded = true;
            } catch (Exception ee) {
				// Print info to console
                System.out
                    .println(Messages.getString("HelpSet {0} not found", helpSetName));
                isHelpSetLoaded = false;
            }
        }

        // helpBroker stays null unless loading succeeded, so showID does nothing and getHelpID
        // throws a NullPointerException in that case.
        if (isHelpSetLoaded) {
			// get the jhbroker
            helpBroker = new JavaHelpBroker();
			// do the setup
            helpBroker.setHelpSet(helpSet);
            // Uses the presentation named "Main_Window" defined in the HelpSet.
            helpBroker.setHelpSetPresentation(helpSet.getPresentation("Main_Window"));
        }
    }

    /**
     * Make the hidden HelpBroker show the help to the ID indicated.
     *
     * @param id the Help ID for the component.
     * @param viewType the view type indicates the kind of presentation
     * to use if there isn't an explicit one.
     * @param presentation the name of a presentation (if desired) to use.
     * @param activationWindow the window that will be the parent of the
     *        help window.  Set this to null if the help window should not
     *        use an activation window.
	 */
    public void showID(String id, String viewType, String presentation,
        Window activationWindow) throws BadIDException {

        // With no broker, every showID call returns silently.
        if (helpBroker != null) {
            if (activationWindow != null) {
                JavaHelpBroker broker = helpBroker;
                // If we're showing help using an activation window, then hide 
                // the main window first if it's visible.
                if (broker.getWindowPresentation().isDisplayed()) {
                    // The main window is hidden first so the help is not shown twice when it is
                    // reopened under an activation window.
                    broker
                        .getWindowPresentation()
                            .setDisplayed(false);
                }

                // Set before showing, so the flag is already true by the time the deactivation
                // handling in JavaHelpWindowAdapter runs.
                helpShowing = true;
                broker.showID(id, viewType, presentation, activationWindow);

                // Record when the help window closes.
                helpWindow =
                    helpBroker.getWindowPresentation().getHelpWindow();
                // A new listener is added on every call with an activation window, so repeated
                // calls stack listeners on the same help window. The identity check in the
                // listener keeps a stale listener from clearing the flag for another window.
                helpWindow.addWindowListener(new WindowAdapter() {

                    public void windowClosing(WindowEvent we) {
                        if (we.getComponent() == helpWindow) {
                            helpShowing = false;
                        }
                    }
                });

            } else {
                helpBroker.showID(id, viewType, presentation);
            }
        }
    }

    /**
     * Make the hidden HelpBroker show the help to the ID indicated.
     *
     * @param id the Help ID for the component.
     * @param viewType the view type indicates the kind of presentation
     * to use if there isn't an explicit one.
     * @param presentation the name of a presentation (if desired) to use.
	 */
    public void showID(String id, String viewType, String presentation)
        throws BadIDException {

        // Passing null selects the branch that clears any activation window.
        this.showID(id, viewType, presentation, null);
    }

    /**
     * Shows the Help ID given as second argument from the HelpSet
     * given as first argument.
     */
    public static void main(String[] args) {

        String id = "";
        String helpSetName = "";
        // Any argument count other than two prints usage and exits with status 0.
        if (args.length == 2) {
            helpSetName = args[0];
            id = args[1];
        } else {
            System.out
                .println(Messages.getString("Please enter the HelpSet name as the first parameter and the Help ID as the second parameter."));
            System.exit(0);
        }

        // A null component makes this an application load through the class loader.
        JavaHelp jh = new JavaHelp(null, helpSetName);

        try {
            jh.showID(
                id,
                "javax.help.MainWindow",
                "Main_Window");
            // Exit the program when the window closes.
            // You may want to change this to be bound to
            // a close help operation for applets.
            JavaHelpBroker hb = jh.getHelpBroker();
            // If loading failed, getHelpBroker returns null; the NullPointerException this causes
            // is caught below and printed.
            WindowPresentation wp = hb.getWindowPresentation();
            Window w = wp.getHelpWindow();

            // Closing the help window ends the whole program.
            w.addWindowListener(new WindowAdapter() {

                public void windowClosing(WindowEvent we) {
                    System.exit(0);
                }
            });

        } catch (Exception ex) {
            System.err.println(Messages.getString("trouble with visiting id;") + ex);
        }

    }

    /**
     * Return the Help ID associated with the
     * currently displayed component.
     *
     * @return the current Help ID.
     */
    public String getHelpID() {

        // Throws a NullPointerException if the broker is null or no ID is current.
        return helpBroker.getCurrentID().getIDString();
    }

    /**
     * Return the JavaHelpBroker for the help
     *
     * @return the JavaHelpBroker for the help
     */
    public JavaHelpBroker getHelpBroker() {

        return helpBroker;
    }

    /**
     * Returns true if helpSet is properly loaded.
     * @return boolean contains boolean if helpSet is loaded.
     */
    public boolean isHelpSetLoaded() {

        return isHelpSetLoaded;
    }

}
