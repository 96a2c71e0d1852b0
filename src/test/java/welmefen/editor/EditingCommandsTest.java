/*
 * Feeds synthetic key presses and numeric command IDs straight to each editor panel instead of
 * real input events, and reads the result back as MathML strings through Gui.mathml. Frames are
 * built and disposed inside Gui.on and kept in shared arrays, so stop can close whichever frames a
 * test opened. Several tests loop over both panels, so the same keystrokes must produce the same
 * markup in the standalone and the SDK window.
 */
package welmefen.editor;

import static org.junit.Assert.*;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import com.telberen.mathflow.sdk.editor.StructureEditorFrame;

import welmefen.app.Equation;
import welmefen.app.StructureEditorPanel;
import welmefen.app.StyleEditorPanel;
import welmefen.util.BoxUtilities;

/** Typing, undo, clipboard and line breaking, through the panels of both the standalone and the SDK window. */
public class EditingCommandsTest {

    /**
     * Slot 0 holds the standalone editor and slot 1 the SDK window; a test that opens only one
     * leaves the other null, which stop skips.
     */
    private final JFrame[] frames = new JFrame[2];
    private final StyleEditorPanel[] panels = new StyleEditorPanel[2];

    /** The standalone editor's panel and the SDK window's panel, each with an empty equation. */
    private StyleEditorPanel[] panels() throws Exception {
        Gui.on(() -> {
            EditorFrame editor = new EditorFrame();
            frames[0] = editor;
            panels[0] = editor.editorPanel;
            frames[1] = new StructureEditorFrame(null, "", 0);
            panels[1] = Gui.find(frames[1].getContentPane(), StructureEditorPanel.class);
            for (JFrame f : frames) f.setVisible(true);
        });
        return panels;
    }

    @After
    public void stop() throws Exception {
        Gui.on(() -> {
            // The tainted flag is cleared before each dispose, and only filled slots are touched.
            for (int i = 0; i < 2; i++) if (frames[i] != null) { panels[i].setTainted(false); frames[i].dispose(); }
        });
    }

    /**
     * Five characters stand for keys: '>' right, 'v' down, '<' left, backspace and DEL; every
     * other character is typed as itself, so these five can't be typed as text through this
     * helper.
     */
    private static void type(StyleEditorPanel p, String keys) {
        for (char c : keys.toCharArray()) {
            if (c == '>') p.processKeyPress(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED, false, false, false, false);
            else if (c == 'v') p.processKeyPress(KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED, false, false, false, false);
            else if (c == '<') p.processKeyPress(KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED, false, false, false, false);
            else if (c == '\b') p.processKeyPress(KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED, false, false, false, false);
            else if (c == '\u007f') p.processKeyPress(KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED, false, false, false, false);
            else p.processKeyType(c, false, false, false, false);
        }
    }

    @Test(timeout = 60000)
    public void typingBuildsScriptsFractionsAndRoots() throws Exception {
        for (StyleEditorPanel p : panels()) {
            Gui.on(() -> {
                p.processCommandID(2); // superscript
                // 'x' goes into the base, '>' moves into the script, '2', '>' leaves the script,
                // then '+1' lands on the main row.
                type(p, "x>2>+1");
                p.processCommandID(7); // fraction
                // 'a' in the numerator, 'v' down to the denominator, 'b', then right out of the
                // fraction.
                type(p, "avb>");
                p.processCommandID(8); // square root
                type(p, "y");
            });
            assertEquals("<math><mrow><msup><mrow><mi>x</mi></mrow><mrow><mn>2</mn></mrow></msup><mo>+</mo><mn>1</mn>"
                + "<mfrac><mrow><mi>a</mi></mrow><mrow><mi>b</mi></mrow></mfrac><msqrt><mrow><mi>y</mi></mrow></msqrt></mrow></math>",
                Gui.mathml(p));
            // With the auto options on, 'sinx(' must become sin, an apply-function operator, x and
            // a parenthesis; off, it stays one upright identifier and a non-stretchy parenthesis.
            // Resetting the MathML keeps one pass from leaking into the next.
            for (boolean auto : new boolean[] {true, false}) {
                Gui.on(() -> {
                    p.setAutoItalics(auto);
                    p.setAutoFunctions(auto);
                    p.setAutoStretchy(auto);
                    p.setMathML("<math></math>");
                    type(p, "sinx(");
                });
                assertTrue(Gui.mathml(p), Gui.mathml(p).contains(auto ? "<mi>sin</mi><mo>&ApplyFunction;</mo><mi>x</mi><mo>(</mo>"
                    : "<mi mathvariant='normal'>sinx</mi><mo stretchy='false'>(</mo>"));
            }
        }
    }

    @Test(timeout = 60000)
    public void undoTakesBackAnEdit() throws Exception {
        for (StyleEditorPanel p : panels()) {
            Gui.on(() -> {
                type(p, "ab");
                String before = Gui.mathml(p);
                type(p, "c");
                // Command 115 must restore the markup from just before 'c', so undo here removes
                // only that one character.
                p.processCommandID(115);
                assertEquals(before, Gui.mathml(p));
            });
        }
    }

    @Test(timeout = 60000)
    public void deleteOrBackspaceThatRemovesNothingKeepsTheEquationTainted() throws Exception {
        for (StyleEditorPanel p : panels()) {
            Gui.on(() -> type(p, "x\u007f")); // Delete at the end
            // Typing 'x' taints the equation; the Delete at the end removes nothing and must leave
            // the flag set.
            assertTrue("after Delete", p.getMathMLDocument().isTainted());
            Gui.on(() -> type(p, "<\b")); // Backspace at the start
            // '<' puts the caret before x, so Backspace has nothing to remove.
            assertTrue("after Backspace", p.getMathMLDocument().isTainted());
        }
    }

    @Test(timeout = 60000)
    public void cutThenPasteAndMathMLFromTheSystemClipboard() throws Exception {
        for (StyleEditorPanel p : panels()) {
            Gui.on(() -> {
                type(p, "a+b");
                // Commands 212 then 112 must empty the row and put 'a+b' on the system clipboard;
                // whitespace is stripped before the check.
                p.processCommandID(212);
                p.processCommandID(112);
                assertEquals("<math><mrow></mrow></math>", Gui.mathml(p));
                assertTrue(Gui.clipboard(), Gui.clipboard().replaceAll("\\s", "").contains("<mi>a</mi><mo>+</mo><mi>b</mi>"));
                type(p, "c");
                // Pasting at the caret after 'c' gives c followed by a+b.
                p.processCommandID(114);
                assertEquals("<math><mrow><mi>c</mi><mi>a</mi><mo>+</mo><mi>b</mi></mrow></math>", Gui.mathml(p));
                // With the panel's clipboard reset, the next paste must come from the system
                // clipboard, adding the 7 after b.
                p.resetClipboard();
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("<math><mn>7</mn></math>"), null);
                p.processCommandID(114);
                assertTrue(Gui.mathml(p), Gui.mathml(p).endsWith("<mi>b</mi><mn>7</mn></mrow></math>"));
            });
        }
    }

    @Test(timeout = 60000)
    public void recognisedFunctionsComeFromTheSavedFileAndCancelKeepsThem() throws Exception {
        Gui.on(() -> {
            EditorFrame editor = new EditorFrame();
            frames[0] = editor;
            panels[0] = editor.editorPanel;
            editor.setVisible(true);
        });
        File saved = new File(FunctionsRecognizedDialog.getFunctionsFilePath());
        // Two functions are written to the file before command 165 opens the dialog, which must
        // then list both.
        Files.writeString(saved.toPath(), "functions=foo,sin\n");
        FunctionsRecognizedDialog dialog = Gui.open(() -> panels[0].processCommandID(165), FunctionsRecognizedDialog.class);
        Gui.on(() -> {
            JList<?> list = (JList<?>) Gui.field(dialog, "function_list");
            assertEquals(2, list.getModel().getSize());
            // Index 1 is 'sin'; after Remove and Cancel the saved list must still hold both names.
            list.setSelectedIndex(1);
            Gui.button(dialog, "Remove").doClick();
            Gui.button(dialog, "Cancel").doClick();
        });
        // the list that the SDK windows save
        assertEquals("foo,sin", FunctionsRecognizedDialog.getCommaSepList());
        saved.delete();
    }

    @Test(timeout = 60000)
    public void longRowBreaksAtTheLineBreakingWidth() throws Exception {
        StyleEditorPanel p = panels()[1];
        LinebreakPreferenceDialog dialog = Gui.open(() -> p.processCommandID(166), LinebreakPreferenceDialog.class);
        Gui.on(() -> {
            ((JCheckBox) Gui.field(dialog, "linebreakCheckbox")).setSelected(true);
            ((JTextField) Gui.field(dialog, "linebreakWidthField")).setText("100");
            Gui.button(dialog, "OK").doClick();
            type(p, "a+b+c+d+e+f+g+h+i+j+k+l+m+n+o+p+q+r+s+t");
            p.repaintAll();
            Equation eq = p.getMathMLDocument();
            // The 100-point width in pixels, scaled by the zoom percentage, is the longest a line
            // may be.
            int max = BoxUtilities.convertPtToPxs(100) * p.getZoomFactor() / 100;
            Vector<?> breaks = eq.breaks;
            assertTrue(breaks + " in " + eq.root.getWidth(), breaks.size() > 2 && eq.root.getWidth() > 3 * max);
            // start begins at 0 and moves to each break just tested, so every segment up to the
            // last break must fit; e.g. breaks [120, -250] with max 133 give segments 120 and 130.
            for (int i = 0, start = 0; i < breaks.size(); start = Math.abs((Integer) breaks.get(i++)))
                assertTrue(breaks.toString(), Math.abs((Integer) breaks.get(i)) - start <= max);
        });
    }
}
