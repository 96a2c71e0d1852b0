package welmefen.editor;

import static com.telberen.mathflow.sdk.editor.StructureEditorHelpTest.*;
import static org.junit.Assert.*;

import java.awt.Desktop;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

import welmefen.util.ApplicationInfo;
import welmefen.util.HelpInfo;

/** The standalone editor, built directly as after its licence check: About, and a dialog's Help. */
public class EditorHelpAboutTest {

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
    ApplicationInfo.setEvalEdition(true);
    ApplicationInfo.setExpirationDate("2031-01-31");
    assertTrue(box.getStatusText().endsWith("expires 2031-01-31"));
    SwingUtilities.invokeLater(() -> box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING)));
    assertTrue(waitFor(() -> !box.isShowing()));
  }

  @Test(timeout = 60000)
  public void exportDialogHelpGoesToItsPage() throws Exception {
    // Help goes to the desktop browser; where there is one, this test would open it.
    Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
    EditorFrame frame = openFrame();
    SwingUtilities.invokeLater(() -> frame.processCommandID(141));
    assertTrue(waitFor(() -> showing(AppletOptionDialog.class) != null));
    AbstractButton help = find(showing(AppletOptionDialog.class), AbstractButton.class, "Help");
    SwingUtilities.invokeAndWait(help::doClick);
    assertTrue(new File(new URI(HelpInfo.getAbsoluteTopicURL("AppletOption"))).isFile());
  }
}
