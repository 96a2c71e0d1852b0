/*
 * Reopens the shared help window when a window this adapter watches is deactivated after being
 * hidden, but only for help type 0 and only while help is marked as showing.
 */
package welmefen.util;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.resources.Messages;

public class JavaHelpWindowAdapter extends WindowAdapter {

    private String helpID = "O606";

    public void windowDeactivated(WindowEvent ev) {

        if (HelpInfo.getHelpType() == 0) {
            // 206 is WindowEvent.WINDOW_DEACTIVATED
            if (ev.getID() == 206 && JavaHelp.helpShowing) {
                if (!ev.getWindow().isShowing()) {
                    helpID = HelpInfo.getJavaHelpObject().getHelpID();
                    // A missing current ID falls back to O606, and the hidden window's owner is
                    // passed as the activation window.
                    if (helpID == null) {
                        helpID = "O606";
                    }
                    try {
                        HelpInfo.getJavaHelpObject().showID(helpID, "javax.help.MainWindow", "Main_Window",
                            ev.getWindow().getOwner());
                    } catch (Exception x) {
                        System.err.println(Messages.getString("Problem opening help:") + x);
                    }
                }
            }
        }
    }
}
