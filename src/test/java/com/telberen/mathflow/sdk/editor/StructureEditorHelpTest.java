/*
 * Drives the SDK structure editor frame on the event thread and uses the JavaHelp broker to check
 * which help topic and page F1 and an Insert Symbol dialog's Help button bring up, and that the
 * About box reports the trial days left. The static helpers waitFor, find and showing are public
 * so that other editor tests can import them. Each helper polls or searches shared AWT window
 * state, which is why every test ends by disposing all windows.
 */
package com.telberen.mathflow.sdk.editor;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.function.BooleanSupplier;

import javax.help.HelpBroker;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import com.telberen.mathflow.sdk.license.TrialLicense;

import welmefen.app.EEquation;
import welmefen.util.DSIProductInfo;
import welmefen.util.HelpInfo;

/** The SDK frame on the trial licence: F1 and a dialog's Help button show their JavaHelp topic; About. */
public class StructureEditorHelpTest {

  /**
   * Polls the condition up to 100 times with a 100 ms pause, about 10 seconds in all, then returns
   * one final evaluation, so a condition that turns true during the last sleep still counts.
   */
  public static boolean waitFor(BooleanSupplier c) throws InterruptedException {
    for (int i = 0; i < 100 && !c.getAsBoolean(); i++)
      Thread.sleep(100);
    return c.getAsBoolean();
  }

  /**
   * Depth-first search for the first component of the given type, or null when none matches. A
   * non-null text is compared after a cast to AbstractButton, so it needs a button type.
   */
  public static <T extends Component> T find(Container c, Class<T> type, String text) {
    for (Component k : c.getComponents()) {
      if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
        return type.cast(k);
      T t = k instanceof Container ? find((Container) k, type, text) : null;
      if (t != null)
        return t;
    }
    return null;
  }

  /**
   * Returns the first showing window of the type among all windows the JVM knows, or null.
   */
  public static <T extends Window> T showing(Class<T> type) {
    for (Window w : Window.getWindows())
      if (type.isInstance(w) && w.isShowing())
        return type.cast(w);
    return null;
  }

  StructureEditorFrame openFrame() throws Exception {
    // Other tests in this JVM may have set up the standalone editor: start as an SDK process does.
    DSIProductInfo.setVersionInfo(6, 0);
    HelpInfo.setHelpType(HelpInfo.JAVA_HELP);
    StructureEditorFrame[] f = new StructureEditorFrame[1];
    // The frame is built and shown on the event thread. The one-element array carries it out of
    // the lambda, and checked exceptions are rethrown unchecked.
    SwingUtilities.invokeAndWait(() -> {
      try {
        f[0] = new StructureEditorFrame(null, "", 1);
        f[0].setVisible(true);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    return f[0];
  }

  /**
   * Disposing every window stops dialogs left by one test from being found by showing() in the
   * next.
   */
  @After
  public void dispose() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  @Test(timeout = 60000)
  public void helpOpensTopicOfId() throws Exception {
    StructureEditorFrame frame = openFrame();
    EEquation eq = find(frame, EEquation.class, null);
    // The key press goes straight to the equation component, so it does not depend on keyboard
    // focus.
    SwingUtilities.invokeAndWait(() -> eq.dispatchEvent(new KeyEvent(eq, KeyEvent.KEY_PRESSED,
        System.currentTimeMillis(), 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
    HelpBroker broker = HelpInfo.getJavaHelpObject().getHelpBroker();
    // The URL can lag behind the displayed flag, so the test waits for both before it reads the
    // ID.
    assertTrue(waitFor(() -> broker.isDisplayed() && broker.getCurrentURL() != null));
    assertEquals("O606", broker.getCurrentID().id);
    assertTrue(broker.getCurrentURL().toString().endsWith("/Editor/index.htm"));

    // The command is queued rather than waited on, which leaves the test thread free to poll for
    // the dialog it shows.
    SwingUtilities.invokeLater(() -> frame.processCommandID(158));
    assertTrue(waitFor(() -> showing(welmefen.editor.InsertSymbolDialog.class) != null));
    AbstractButton help = find(showing(welmefen.editor.InsertSymbolDialog.class), AbstractButton.class, "Help");
    SwingUtilities.invokeLater(help::doClick);
    // The broker is already displayed from the F1 step, so this wait really depends on the topic
    // ID changing.
    assertTrue(waitFor(() -> "O562".equals(broker.getCurrentID().id) && broker.isDisplayed()));
    assertTrue(broker.getCurrentURL().toString().endsWith("/Editor/index-insertS.htm"));
  }

  @Test(timeout = 60000)
  public void aboutShowsTrialDays() throws Exception {
    StructureEditorFrame frame = openFrame();
    // Queued for the same reason as above: the About box is looked for from the test thread.
    SwingUtilities.invokeLater(() -> frame.processCommandID(140));
    assertTrue(waitFor(() -> showing(StructureEditorAboutBox.class) != null));
    StructureEditorAboutBox box = showing(StructureEditorAboutBox.class);
    // The expected count comes from TrialLicense for the "Structure" product, so the check holds
    // on any day of the trial.
    assertTrue(box.getStatusText().endsWith(
        "Trial version: " + TrialLicense.getDaysRemaining("Structure") + " days remaining"));
    // A window-closing event takes the same path as a user closing the box, and the wait confirms
    // that the box then hides.
    SwingUtilities.invokeLater(() -> box.dispatchEvent(new WindowEvent(box, WindowEvent.WINDOW_CLOSING)));
    assertTrue(waitFor(() -> !box.isShowing()));
  }
}
