/*
 * Drives the standalone editor through inserting an enclosure and then changing its notation. Each
 * dialog comes from a command queued on the event thread. The test thread finds it by polling the
 * windows, then works and confirms it on the event thread before the written MathML is checked.
 */
package welmefen.editor;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welmefen.app.StyleEditorPanel;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MEnclose;
import welmefen.util.EquationUtilities;

/** Insert Border/Strikethrough (224) and the Border and Strikethrough Properties dialog (164). */
public class MEncloseEditingTest {

    /**
     * Polls every 50 ms, at most 200 times (about ten seconds), for a showing enclosure dialog; if
     * none appears, the test fails.
     */
    private static MEncloseAttributeDialog dialog() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof MEncloseAttributeDialog && w.isShowing())
                    return (MEncloseAttributeDialog) w;
            Thread.sleep(50);
        }
        throw new AssertionError("dialog not shown");
    }

    /**
     * Clicks every matching button found depth first. A click flips a check box, so ticking an
     * option that is already ticked clears it.
     */
    private static void tick(Container c, String label) {
        for (Component k : c.getComponents())
            if (k instanceof AbstractButton && Messages.getString(label).equals(((AbstractButton) k).getText()))
                ((AbstractButton) k).doClick();
            else if (k instanceof Container)
                tick((Container) k, label);
    }

    /**
     * Follows first children down to an enclosure, so the enclosure must lie on that path.
     */
    private static Box menclose(Box b) {
        while (!(b instanceof MEnclose))
            b = b.getChild(0);
        return b;
    }

    private static String mathml(StyleEditorPanel p) {
        return EquationUtilities.getFormattedMathML(p.getMathMLDocument(), 1, 1, false, "", 0, false);
    }

    @Test(timeout = 60000)
    public void insertThenEditNotation() throws Exception {
        EditorFrame[] f = new EditorFrame[1];
        SwingUtilities.invokeAndWait(() -> { f[0] = new EditorFrame(); f[0].setVisible(true); });
        StyleEditorPanel p = f[0].editorPanel;
        try {
            SwingUtilities.invokeAndWait(() -> p.setMathML("<math><mi>x</mi></math>"));
            // Queued rather than waited for, so the test thread stays free to work the dialog the
            // command opens.
            SwingUtilities.invokeLater(() -> p.processCommandID(224));
            MEncloseAttributeDialog d = dialog();
            SwingUtilities.invokeAndWait(() -> { tick(d, "Circle"); d.okButton.doClick(); });
            assertTrue(mathml(p), mathml(p).contains("<menclose notation='box circle'>"));

            SwingUtilities.invokeAndWait(() -> {
                p.highlight(menclose(p.getMathMLDocument().root));
                p.updateProperties();
            });
            SwingUtilities.invokeLater(() -> p.processCommandID(164));
            MEncloseAttributeDialog d2 = dialog();
            // Box is ticked from the first edit and Top is not, so these two clicks turn 'box
            // circle' into 'circle top'.
            SwingUtilities.invokeAndWait(() -> { tick(d2, "Box"); tick(d2, "Top"); d2.okButton.doClick(); });
            assertTrue(mathml(p), mathml(p).contains("<menclose notation='circle top'>"));
        } finally {
            SwingUtilities.invokeAndWait(() -> f[0].dispose());
        }
    }
}
