/*
 * Runs the standalone editor's file jobs through its real menus and dialogs, with a temporary
 * folder for every file. The tests cover Save As and Open round trips, cancelled choosers, the
 * first-save format dialog, Copy Special texts on the system clipboard, a broken input file, and
 * export options kept for a new frame. Each test gets a fresh EditorFrame opened on a one-equation
 * file passed as a command-line argument, and panel is that frame's editor panel. Gui runs each
 * step on the event thread and waits for the windows the step opens. The preference file is
 * deleted after each test so settings chosen in one test do not reach the next.
 */
package welmefen.editor;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welmefen.app.StyleEditorPanel;
import welmefen.util.ApplicationInfo;
import welmefen.util.ErrorHandler;

/** The standalone editor's File, Copy Special and export Preferences jobs, run from their menu items. */
public class EditorFileJobsTest {

    /**
     * This is x squared plus 1 written with msup. Most checks on exported text look for that msup
     * element.
     */
    private static final String MATHML = "<math><mrow><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mn>1</mn></mrow></math>";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private EditorFrame frame;
    private StyleEditorPanel panel;

    @Before
    public void start() throws Exception {
        // The file is written before the frame is built, because the frame receives its path in
        // the argument array at construction.
        File in = tmp.newFile("in.mml");
        Files.writeString(in.toPath(), MATHML);
        Gui.on(() -> { frame = new EditorFrame(new String[] {in.getPath()}); frame.setVisible(true); });
        // This is read after Gui.on returns, when the frame exists.
        panel = frame.editorPanel;
    }

    @After
    public void stop() throws Exception {
        Gui.on(() -> frame.dispose());
        // The result of delete is ignored, so a missing preference file is not an error.
        new File(ApplicationInfo.getPrefDir() + ApplicationInfo.getPrefFileName()).delete();
    }

    private void menu(String item) {
        // Finds the item by its text in any menu or submenu and clicks it on the calling thread.
        // Callers run this inside a queued job.
        Gui.item(frame.getJMenuBar(), item).doClick();
    }

    /** A Save As or Copy As job: its options dialog, then the Save... or Copy button. */
    private void export(String item, File file) throws Exception {
        // The job is queued and the SaveAs options dialog awaited. A null file means a Copy job
        // with no chooser, so the button is pressed directly; otherwise the chooser that opens is
        // given the file.
        SaveAs dialog = Gui.open(() -> menu(item), SaveAs.class);
        if (file == null) Gui.on(dialog::saveButtonClicked);
        else Gui.choose(dialog::saveButtonClicked, file);
    }

    /** A Save As job whose file chooser is cancelled. */
    private void cancelExport(String item) throws Exception {
        Gui.choose(Gui.open(() -> menu(item), SaveAs.class)::saveButtonClicked, null);
    }

    @Test(timeout = 60000)
    public void fileFromCommandLineSavedAsMathMLOpensAsTheSameMath() throws Exception {
        String loaded = Gui.mathml(panel);
        // On load, each msup script is wrapped in its own mrow, so this is the form a later reopen
        // must reproduce.
        assertTrue(loaded, loaded.contains("<msup><mrow><mi>x</mi></mrow><mrow><mn>2</mn></mrow></msup><mo>+</mo><mn>1</mn>"));
        File out = new File(tmp.getRoot(), "out.mml");
        export("Save As MathML...", out);
        byte[] saved = Files.readAllBytes(out.toPath());
        assertTrue(new String(saved).contains("<msup>"));

        Gui.on(() -> panel.processKeyType('y', false, false, false, false)); // an unsaved change
        // Each Save As job is cancelled in turn. The file must keep the bytes from the first save,
        // and the equation must still be marked as changed.
        for (String item : new String[] {"Save As Image...", "Save As MathML...", "Save As HTML Applet..."}) {
            cancelExport(item); // a cancelled chooser saves nothing, not even to the last file
            assertArrayEquals(item, saved, Files.readAllBytes(out.toPath()));
            assertTrue(item, panel.getMathMLDocument().isTainted());
        }
        Gui.on(() -> panel.setTainted(false)); // so Open below does not ask about the change

        // Save MathML is expected to be enabled at this point, after the Save As above.
        assertTrue(Gui.item(frame.getJMenuBar(), "Save MathML").isEnabled());
        Gui.on(() -> panel.eqNew());
        // Clearing the equation first means the comparison can only pass if Open really read the
        // file back.
        Gui.choose(() -> menu("Open MathML..."), out);
        assertEquals(loaded, Gui.mathml(panel));
    }

    @Test(timeout = 60000)
    public void firstSaveAsksForTheFormatAndWritesTheAppletPage() throws Exception {
        // eqSave is queued, and its format dialog is awaited from the test thread.
        EqSaveDialog format = Gui.open(() -> panel.eqSave(), EqSaveDialog.class);
        File page = new File(tmp.getRoot(), "eq.html");
        // Both buttons are clicked inside the job that Gui.choose queues, and the file chooser
        // that follows is given the page file.
        Gui.choose(() -> { Gui.button(format, "Save as HTML Applet").doClick(); Gui.button(format, "OK").doClick(); }, page);
        String html = Files.readString(page.toPath());
        // The page starts with an applet tag and carries the MathML unescaped inside the eq
        // parameter's value.
        assertTrue(html, html.startsWith("<applet ") && html.contains("<param name=\"eq\" value=\"<math>"));
        // With whitespace stripped, the math must end right before the attribute's closing quote
        // and the tag's >.
        assertTrue(html, html.replaceAll("\\s", "").contains("<mo>+</mo><mn>1</mn></mrow></math>\">"));

        Gui.on(() -> panel.eqNew()); // a new equation has no file, so its first save asks again
        EqSaveDialog again = Gui.open(() -> panel.eqSave(), EqSaveDialog.class);
        // The dialog is only closed, so nothing is saved.
        Gui.on(() -> again.dispose());
    }

    @Test(timeout = 60000)
    public void copySpecialPutsEachTextOnTheClipboard() throws Exception {
        export("Copy As HTML Applet Tag...", null);
        // Copy jobs save no file: export gets null, and the result is read from the system
        // clipboard.
        assertTrue(Gui.clipboard(), Gui.clipboard().startsWith("<applet ") && Gui.clipboard().contains("<msup>"));
        export("Copy As MathML...", null);
        assertTrue(Gui.clipboard(), Gui.clipboard().startsWith("<math>") && Gui.clipboard().contains("<msup>"));
        // Each pair is a menu item and a text that the declaration it copies must contain.
        String[][] headers = {{"Copy MathPlayer Declaration", "mathplayer"},
            {"Copy Math Stylesheet Declaration", "mathml.xsl"}, {"Copy Firefox Declaration", "xhtml-math11-f.dtd"}};
        for (String[] h : headers) {
            // These items open no dialog, so they run directly on the event thread.
            Gui.on(() -> menu(h[0]));
            assertTrue(Gui.clipboard(), Gui.clipboard().contains(h[1]));
        }
        // The image is saved first because the image tag then names that file, as the check below
        // expects.
        export("Save As Image...", new File(tmp.getRoot(), "eq.png"));
        export("Copy As HTML Image Tag...", null);
        assertTrue(Gui.clipboard(), Gui.clipboard().startsWith("<img src=\"eq.png\" width=\""));
    }

    @Test(timeout = 60000)
    public void brokenFileShowsTheErrorAndLeavesAnEmptyEquation() throws Exception {
        File bad = tmp.newFile("bad.mml");
        Files.writeString(bad.toPath(), "<html><body>not <b>math</html>");
        Gui.choose(() -> menu("Open MathML..."), bad);
        // The job is a no-op because the failed Open is already under way; this call just waits
        // for its error window.
        ErrorHandler error = Gui.open(() -> { }, ErrorHandler.class);
        assertTrue(error.getString(), error.getString().contains("matching start tag for </html>"));
        // The failed load leaves an empty equation rather than the previous one.
        assertEquals("<math><mrow></mrow></math>", Gui.mathml(panel));
        Gui.on(() -> error.dispose());
    }

    @Test(timeout = 60000)
    public void exportPreferencesSurviveANewFrame() throws Exception {
        Window[] dialogs = new Window[4];
        Gui.on(() -> {
            // After these four commands the test reads the frame's four option dialogs and sets
            // one private field in each through reflection.
            frame.processCommandID(141);
            frame.processCommandID(143);
            frame.processCommandID(144);
            frame.processCommandID(159);
            dialogs[0] = frame.appletOptionDialog;
            dialogs[1] = frame.imageOptionDialog;
            dialogs[2] = frame.mathmlOptionDialog;
            dialogs[3] = frame.imageTagOptionDialog;
            ((JTextField) Gui.field(dialogs[0], "pt_size_field")).setText("24");
            ((JComboBox<?>) Gui.field(dialogs[1], "image_type_choice")).setSelectedItem("GIF");
            ((JComboBox<?>) Gui.field(dialogs[2], "type_choice")).setSelectedIndex(0); // content markup
            ((JTextField) Gui.field(dialogs[3], "image_url_field")).setText("pics");
            // OK on each dialog stores that dialog's settings.
            for (Window d : dialogs) Gui.button(d, "OK").doClick();
        });
        export("Copy As MathML...", null);
        // The content markup chosen above shows up as apply elements in the copied MathML.
        assertTrue(Gui.clipboard(), Gui.clipboard().contains("<apply>"));

        EditorFrame[] next = new EditorFrame[1];
        Gui.on(() -> {
            // A second frame, built without arguments, reads the stored settings. As in the first
            // frame, its image option dialog is read after command 143.
            next[0] = new EditorFrame();
            next[0].processCommandID(143);
            // Settings come back in their stored forms: the combo item GIF as "gif", the first
            // markup choice as 2, and the URL "pics" as "pics/" with a trailing slash.
            assertEquals(24, next[0].getAppletPtSize(false));
            assertEquals("gif", next[0].getImageType(false));
            assertEquals("GIF", ((JComboBox<?>) Gui.field(next[0].imageOptionDialog, "image_type_choice")).getSelectedItem());
            assertEquals(2, next[0].getMarkupType(false));
            assertEquals("pics/", next[0].getImageURL(false));
            next[0].dispose();
        });
    }
}
