/*
 * Runs Insert commands in a fresh standalone EditorFrame and checks the MathML each one leaves in
 * the equation. Most tests go through insert, which empties the equation, queues the command and
 * waits for its dialog. It then fills text fields by their field names through reflection, presses
 * the dialog's confirm button and returns the equation as packed presentation MathML. stop clears
 * the changed flag before disposing, so the frame closes with no pending change.
 */
package welmefen.editor;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import welmefen.app.StyleEditorPanel;

/** The Insert menu's dialogs and commands in the standalone editor: each puts its element in the equation. */
public class InsertDialogsTest {

    private EditorFrame frame;
    private StyleEditorPanel panel;

    @Before
    public void start() throws Exception {
        Gui.on(() -> { frame = new EditorFrame(); frame.setVisible(true); panel = frame.editorPanel; });
    }

    @After
    public void stop() throws Exception {
        Gui.on(() -> { panel.setTainted(false); frame.dispose(); });
    }

    /** Runs an Insert command on an empty equation, fills its dialog and presses its OK button. */
    private String insert(int command, Class<? extends Window> kind, String ok, String... fields) throws Exception {
        // Each insert starts from an empty equation, so the result holds only the new element.
        Gui.on(() -> panel.setMathML("<math></math>"));
        Window dialog = Gui.open(() -> panel.processCommandID(command), kind);
        Gui.on(() -> {
            // fields holds name and value pairs, so its length must be even; an odd count runs
            // past the end of the array.
            for (int i = 0; i < fields.length; i += 2) ((JTextField) Gui.field(dialog, fields[i])).setText(fields[i + 1]);
            if (dialog instanceof PropertiesDialog) ((PropertiesDialog) dialog).applyButton.setEnabled(true);
            Gui.button(dialog, ok).doClick();
        });
        // The confirm button must have closed the dialog.
        assertFalse(dialog.isShowing());
        return Gui.mathml(panel);
    }

    @Test(timeout = 60000)
    public void symbol() throws Exception {
        InsertSymbolDialog dialog = Gui.open(() -> panel.processCommandID(158), InsertSymbolDialog.class);
        // Choosing alpha and pressing OK yields &alpha; as a single mi.
        Gui.on(() -> { ((JComboBox<?>) Gui.field(dialog, "name_combo")).setSelectedItem("alpha"); Gui.button(dialog, "OK").doClick(); });
        assertEquals("<math><mrow><mi>&alpha;</mi></mrow></math>", Gui.mathml(panel));
    }

    @Test(timeout = 60000)
    public void table() throws Exception {
        String m = insert(47, InsertMatrixDialog.class, "OK", "row_size", "3", "col_size", "1");
        // split counts the rows: three empty rows in a one-column table give four pieces, so the
        // length minus one is 3. The markup after the last row keeps the final piece non-empty, so
        // split's dropping of trailing empty strings does not affect the count.
        assertEquals(m, 3, m.split("<mtr><mtd><template></template></mtd></mtr>").length - 1);
    }

    @Test(timeout = 60000)
    public void multiscripts() throws Exception {
        String m = insert(160, InsertMMultiscriptsDialog.class, "OK", "post_size", "1", "pre_size", "1");
        String t = "<mrow><template></template></mrow>";
        // A post size and a pre size of 1 give the base plus one script pair after it, then
        // mprescripts and one pair before the base, each an empty template.
        assertEquals("<math><mrow><mmultiscripts>" + t + t + t + "<mprescripts/>" + t + t + "</mmultiscripts></mrow></math>", m);
    }

    @Test(timeout = 60000)
    public void mspace() throws Exception {
        // This dialog confirms with Done rather than OK.
        String m = insert(217, MSpacePropDialog.class, "Done", "width_size", "2em");
        assertTrue(m, m.contains("width='2em'"));
    }

    @Test(timeout = 60000)
    public void actionsAndPhantom() throws Exception {
        // Each row is a command, a text field name, the value to enter and a fragment the result
        // must contain.
        String[][] cases = {{"202", "t_cue_text1", "first", "dsi:cue1='first'"}, {"203", "l_url_text", "http://a/", "dsi:href='http://a/'"},
            {"204", "m_cue_text", "see", "dsi:cue1='see'"}, {"213", "l_cue_text", "note", "<mtext>note</mtext>"},
            {"214", "l_color_text", "red", "dsi:color='red'"}, {"215", "l_url_text", "http://b/", "dsi:href='http://b/'"}};
        for (String[] c : cases) {
            String m = insert(Integer.parseInt(c[0]), ActionPropDialog.class, "OK", c[1], c[2]);
            assertTrue(m, m.contains(c[3]));
        }
        // This command opens no dialog and acts on the equation the last case left behind.
        Gui.on(() -> panel.processCommandID(216));
        assertTrue(Gui.mathml(panel).contains("<mphantom>"));
    }
}
