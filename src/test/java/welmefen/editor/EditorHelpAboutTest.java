/*
 * Builds the standalone EditorFrame directly and checks the About box's status text for a licensed
 * and an evaluation edition. It also checks that an export dialog's Help button opens the editor's
 * own help window when no desktop browser is available. The test reuses waitFor, showing and find
 * from StructureEditorHelpTest. ApplicationInfo holds the licence state statically, so the
 * evaluation flag is reset after each test along with every window.
 */
package welmefen.editor;

import static com.telberen.mathflow.sdk.editor.StructureEditorHelpTest.*;
import static org.junit.Assert.*;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import welmefen.util.ApplicationInfo;

/** The standalone editor, built directly as after its licence check: About, and a dialog's Help. */
public class EditorHelpAboutTest {

  /**
   * The frame is created and shown on the event thread and handed out through a one-element array.
   */
  EditorFrame openFrame() throws Exception {
    EditorFrame[] f = new EditorFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      f[0] = new EditorFrame();
      f[0].setVisible(true);
    });
    return f[0];
  }

  @After
  public void dispose() throws Exception {
    // Resetting the static flag keeps the evaluation edition set by one test out of the next.
    ApplicationInfo.setEvalEdition(false);
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  @Test(timeout = 60000)
  public void aboutShowsLicenseeOrExpiry() throws Exception {
    ApplicationInfo.setLicenseeName("Ann Smith");
    ApplicationInfo.setLicenseeOrg("Acme");
    EditorFrame frame = openFrame();
    SwingUtilities.invokeLater(() -> frame.processCommandID(140));
    assertTrue(waitFor(() -> showing(EditorJAboutBox.class) != null));
    EditorJAboutBox box = showing(EditorJAboutBox.class);
    assertTrue(box.getStatusText().endsWith("Ann Smith\nAcme"));
    // The box stays open while the edition changes and its status text follows the change, so
    // getStatusText reads ApplicationInfo each time it is called.
    ApplicationInfo.setEvalEdition(true);
    ApplicationInfo.setExpirationDate("2031-01-31");
    assertTrue(box.getStatusText().endsWith("expires 2031-01-31"));
    // The box is closed through a window-closing event, then the test waits until it is hidden.
    SwingUtilities.invokeLater(() -> box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING)));
    assertTrue(waitFor(() -> !box.isShowing()));
  }

  /**
   * Skipped rather than failed wherever a desktop browser could be opened.
   */
  @Test(timeout = 60000)
  public void exportDialogHelpOpensTheEditorHelpWindow() throws Exception {
    // Help goes to the desktop browser; where there is one, this test would open it. Without one
    // the editor shows its own help window, with the general page on using the editor.
    Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
    EditorFrame frame = openFrame();
    SwingUtilities.invokeLater(() -> frame.processCommandID(141));
    assertTrue(waitFor(() -> showing(AppletOptionDialog.class) != null));
    AppletOptionDialog dialog = showing(AppletOptionDialog.class);
    AbstractButton help = find(dialog, AbstractButton.class, "Help");
    SwingUtilities.invokeLater(help::doClick);
    JDialog[] window = new JDialog[1];
    // The help window is looked for among the windows the export dialog owns, and the last showing
    // JDialog found is kept.
    assertTrue(waitFor(() -> {
      for (Window w : dialog.getOwnedWindows())
        if (w instanceof JDialog && w.isShowing())
          window[0] = (JDialog) w;
      return window[0] != null;
    }));
    assertEquals("Help", window[0].getTitle());
    // A null text makes find match by type only, so the page is the text of the first JEditorPane
    // in the help window.
    String page = find(window[0], JEditorPane.class, null).getText();
    assertTrue(page, page.contains("Using the Editor"));
  }
}
