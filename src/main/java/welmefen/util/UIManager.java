/*
 * Holds one shared tooltip decorator for the application, and at startup switches Swing to the
 * platform's own look and feel.
 */
package welmefen.util;

import welmefen.editor.TooltipDecorator;
import welmefen.resources.Messages;

public class UIManager {

    private static TooltipDecorator tooltipDecorator;

    public static void setToolTipDecorator(TooltipDecorator db) {
        tooltipDecorator = db;
    }

    public static TooltipDecorator getToolTipDecorator() {
        return tooltipDecorator;
    }

    public static void initMathFlowLookAndFeel() {
        // Just set the L&F to the System L&F.
        javax.swing.LookAndFeel laf = javax.swing.UIManager.getLookAndFeel();
        // The look and feel changes only when none is set or the cross-platform default is active,
        // so one chosen earlier is kept. A failure is printed and the current look and feel stays.
        if (laf == null || laf.getClass().getName().equals(javax.swing.UIManager.getCrossPlatformLookAndFeelClassName())) {
            try {
                javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
            }
            catch (Exception e) {
                System.out.println(Messages.getString("Could not set System L&F: {0}", e.toString()));
            }
        }
    }
}
