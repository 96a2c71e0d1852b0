/*
 * Checks the Properties dialogs one at a time. Each test loads MathML into an editor panel,
 * selects a box, runs the dialog's command, fills named fields, presses Done and asserts on the
 * written MathML. Most tests host the panel in the window that sdk builds. The font test uses the
 * standalone editor frame and stores it in the same fields, so the shared stop step disposes it
 * too.
 */
package welmefen.editor;

import static org.junit.Assert.*;

import java.util.function.Supplier;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import com.telberen.mathflow.sdk.editor.StructureEditorFrame;

import welmefen.app.StructureEditorPanel;
import welmefen.app.StyleEditorPanel;
import welmefen.schema.Box;

/**
 * Each Properties dialog: select an element, open the dialog from its command, set a value, press OK
 * and read the MathML. The SDK window (trial licence) hosts them, the standalone editor its own font dialog.
 */
public class PropertiesDialogsTest {

    private JFrame frame;
    private StyleEditorPanel panel;

    /**
     * Builds the editor window with a null first argument, an empty licence path and zero, then
     * takes the first structure editor panel inside it.
     */
    private void sdk(String mathml) throws Exception {
        Gui.on(() -> {
            frame = new StructureEditorFrame(null, "", 0);
            frame.setVisible(true);
            panel = Gui.find(frame.getContentPane(), StructureEditorPanel.class);
            panel.setMathML(mathml);
        });
    }

    /**
     * Runs after every test; the table test also calls it directly before it builds a second
     * window.
     */
    @After
    public void stop() throws Exception {
        Gui.on(() -> { panel.setTainted(false); frame.dispose(); });
    }

    /** Selects the first element of that class, runs the command, sets the fields, presses OK. */
    private String edit(String element, int command, Object... fields) throws Exception {
        // The search sits in a supplier, so it runs when the edit begins. If no box has that
        // class, null is what gets highlighted.
        return edit(() -> first(panel.getMathMLDocument().root, element), command, fields);
    }

    /** The same for the element the supplier gives, read on the event thread. */
    private String edit(Supplier<Box> element, int command, Object... fields) throws Exception {
        Gui.on(() -> panel.highlight(element.get()));
        // Runs the command and gets back the dialog of the given class that it opens.
        PropertiesDialog dialog = Gui.open(() -> panel.processCommandID(command), PropertiesDialog.class);
        Gui.on(() -> {
            // fields holds name and value pairs, for example "formChoice", "prefix",
            // "lspaceField", "1em". A text field takes the value as text, and any other field is
            // cast to a combo box and has the value selected. An odd count or another field type
            // therefore throws.
            for (int i = 0; i < fields.length; i += 2) {
                Object f = Gui.field(dialog, (String) fields[i]);
                if (f instanceof JTextField) ((JTextField) f).setText((String) fields[i + 1]);
                else ((JComboBox<?>) f).setSelectedItem(fields[i + 1]);
            }
            dialog.applyButton.setEnabled(true); // as typing into the dialog does
            Gui.button(dialog, "Done").doClick();
        });
        assertFalse(dialog.isShowing());
        return Gui.mathml(panel);
    }

    /**
     * Depth-first preorder search by simple class name, so "MI" finds the first MI box in document
     * order; returns null when nothing matches. A matching child subtree is searched twice, once
     * to test it and once to return the result.
     */
    private static Box first(Box b, String element) {
        if (b.getClass().getSimpleName().equals(element)) return b;
        for (int i = 0; i < b.getNumChildren(); i++)
            if (first(b.getChild(i), element) != null) return first(b.getChild(i), element);
        return null;
    }

    @Test(timeout = 60000)
    public void fontInTheStandaloneEditor() throws Exception {
        Gui.on(() -> {
            EditorFrame f = new EditorFrame();
            frame = f;
            panel = f.editorPanel;
            f.setVisible(true);
            panel.setMathML("<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        });
        String m = edit("MI", 152, "fontcolorField", "red");
        assertTrue(m, m.contains("<mi mathcolor='red'>x</mi><mo>+</mo>"));
        // only the colour changes on a row whose tokens have different fonts
        Gui.on(() -> panel.setMathML("<math><mi mathvariant='bold'>x</mi><mi mathvariant='fraktur'>y</mi></math>"));
        // The first MRow in document order is the row holding both tokens. The colour must land on
        // each token while each keeps its own mathvariant.
        m = edit("MRow", 152, "fontcolorField", "red");
        assertTrue(m, m.contains("<mi mathcolor='red' mathvariant='bold'>x</mi><mi mathcolor='red' mathvariant='fraktur'>y</mi>"));
    }

    @Test(timeout = 60000)
    public void operator() throws Exception {
        sdk("<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        String m = edit("MO", 153, "formChoice", "prefix", "lspaceField", "1em");
        assertTrue(m, m.contains("<mo lspace='1em' form='prefix'>+</mo>"));
    }

    @Test(timeout = 60000)
    public void layout() throws Exception {
        sdk("<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>");
        String m = edit("MFrac", 155, "linethicknessField", "3");
        assertTrue(m, m.contains("linethickness='3'"));
    }

    @Test(timeout = 60000)
    public void layoutColoursOffAgainKeepTheRow() throws Exception {
        sdk("<math><mi>x</mi><mo>+</mo><mrow><mi>a</mi><mi>b</mi></mrow></math>");
        edit("MI", 155, "foregroundField", "red"); // x is wrapped in an mstyle and an mrow
        // Suppliers look each target up again after the previous edit has reshaped the tree. Child
        // 2 of the row is its third item: the a b row, or whatever now wraps it.
        edit(() -> row().getChild(2), 155, "foregroundField", "blue");
        // Clearing the colour and setting both choices to automatic leaves no styling to keep. The
        // asserts require the a b row to survive and x to be written only once.
        String m = edit(() -> row().getChild(2).getChild(0), 155, "foregroundField", "",
                "displaystyleChoice", "automatic", "scriptlevelChoice", "automatic");
        assertTrue(m, m.contains("<mo>+</mo><mrow><mi>a</mi><mi>b</mi></mrow>"));
        assertEquals(m, m.indexOf("<mi>x</mi>"), m.lastIndexOf("<mi>x</mi>"));
    }

    /** The row of the math element. */
    private Box row() {
        // Read afresh on each call, because edits replace boxes in the tree.
        return panel.getMathMLDocument().root.getChild(0);
    }

    @Test(timeout = 60000)
    public void eachTableKeepsItsOwnAlignAndLabelSpacing() throws Exception {
        sdk("<math><mtable align='top' minlabelspacing='2em'><mtr><mtd><mi>a</mi></mtd></mtr></mtable>"
                + "<mtable align='bottom 1' minlabelspacing='thinmathspace'><mtr><mtd><mi>b</mi></mtd></mtr></mtable></math>");
        // Opening the table dialog and closing it unchanged must keep each table's own align and
        // minlabelspacing, even after the dialog was used on the other table.
        edit("MTable", 154);
        String m = edit(() -> row().getChild(1), 154);
        assertTrue(m, m.contains("align='bottom 1'"));
        assertTrue(m, m.contains("minlabelspacing='thinmathspace'><mtr><mtd><mi>b</mi>"));
        stop(); // the other order, with the dialog new again
        // The @After step later disposes this second window.
        sdk("<math><mtable minlabelspacing='thinmathspace'><mtr><mtd><mi>a</mi></mtd></mtr></mtable>"
                + "<mtable minlabelspacing='2em'><mtr><mtd><mi>b</mi></mtd></mtr></mtable></math>");
        edit("MTable", 154);
        m = edit(() -> row().getChild(1), 154);
        assertTrue(m, m.contains("minlabelspacing='thinmathspace'><mtr><mtd><mi>a</mi>")
                && m.contains("minlabelspacing='2em'><mtr><mtd><mi>b</mi>"));
    }

    @Test(timeout = 60000)
    public void tableCellThenTable() throws Exception {
        sdk("<math><mtable><mtr><mtd><mi>a</mi></mtd></mtr><mtr><mtd><mi>b</mi></mtd></mtr></mtable></math>");
        String m = edit("MTd", 154, "rowalignField", "top");
        assertTrue(m, m.contains("<mtd rowalign='top'><mi>a</mi>"));
        m = edit("MTable", 154, "frameChoice", "solid"); // the same dialog, now for the whole table
        assertTrue(m, m.contains("<mtable frame='solid'"));
    }

    @Test(timeout = 60000)
    public void mspace() throws Exception {
        sdk("<math><mi>a</mi><mspace width='1em'/></math>");
        // Only height is set, and the existing width must be kept beside it.
        String m = edit("MSpace", 161, "height_size", "2ex");
        assertTrue(m, m.contains("height='2ex' width='1em'"));
    }

    @Test(timeout = 60000)
    public void action() throws Exception {
        sdk("<math><maction actiontype='highlight'><mi>a</mi></maction></math>");
        Gui.on(() -> panel.highlight(first(panel.getMathMLDocument().root, "MAction")));
        // The action dialog is a PropertiesDialog subclass confirmed with OK rather than Done, so
        // it is driven here without edit. Its colour is written as the namespaced dsi:color
        // attribute.
        PropertiesDialog dialog = Gui.open(() -> panel.processCommandID(156), ActionPropDialog.class);
        Gui.on(() -> { ((JTextField) Gui.field(dialog, "l_color_text")).setText("blue"); Gui.button(dialog, "OK").doClick(); });
        assertTrue(Gui.mathml(panel).contains("dsi:color='blue' actiontype='highlight'"));
    }

    @Test(timeout = 60000)
    public void commonAttributes() throws Exception {
        sdk("<math><mi>x</mi></math>");
        String m = edit("MI", 162, "id_tf", "e1");
        assertTrue(m, m.contains("<mi id='e1'>x</mi>"));
    }

    @Test(timeout = 60000)
    public void lineBreak() throws Exception {
        sdk("<math><mi>x</mi><mo>+</mo><mn>1</mn></math>");
        String m = edit("MO", 167, "linebreakChoice", "newline");
        assertTrue(m, m.contains("<mo linebreak='newline'>+</mo>"));
    }
}
