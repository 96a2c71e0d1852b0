/*
 * Starts the SDK's editor entry points on the trial licence and checks what each one hands back.
 * The frame and the modal dialog return the edited MathML after OK, and view settings such as the
 * ruler carry over to the next editor through saved preferences. An expired trial marker in the
 * user preferences makes the constructor throw LICENSE_EXPIRED, and AppletHost returns the MathML
 * it was given as a parameter. Windows are built and driven on the event thread, while the test
 * thread waits with plain sleeps or invokeAndWait.
 */
package com.telberen.mathflow.sdk.example;

import static org.junit.Assert.*;

import com.telberen.mathflow.sdk.editor.StructureEditorDialog;
import com.telberen.mathflow.sdk.editor.StructureEditorFrame;
import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welmefen.constants.PreferenceConstants;

public class SdkStartsTest {

  /**
   * This is x + 1 in presentation MathML. The assertions look for its three token elements once
   * whitespace is stripped.
   */
  private static final String MATHML = "<math><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow></math>";

  /**
   * Depth-first search for the first AbstractButton whose text equals the argument exactly. It
   * returns null when there is none, so callers that click the result at once need the button to
   * exist.
   */
  static AbstractButton button(Container c, String text) {
    for (Component child : c.getComponents()) {
      if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
        return (AbstractButton) child;
      }
      if (child instanceof Container && button((Container) child, text) != null) {
        return button((Container) child, text);
      }
    }
    return null;
  }

  @Test(timeout = 60000)
  public void frameOnTrialLicenceReturnsMathMLOnOK() throws Exception {
    StructureEditorFrame[] frame = new StructureEditorFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        frame[0] = new StructureEditorFrame(null, "", 0);
      } catch (LicenseException e) {
        throw new AssertionError(e);
      }
      frame[0].setMathML(MATHML);
      frame[0].setVisible(true);
    });
    // The click is queued rather than run here, so the test thread can go on to watch the frame
    // close.
    SwingUtilities.invokeLater(() -> button(frame[0].getContentPane(), "OK").doClick());
    // Polling isDisplayable waits until the frame has been disposed after OK. The test timeout
    // bounds this loop.
    while (frame[0].isDisplayable()) {
      Thread.sleep(100);
    }
    assertEquals(StructureEditorFrame.COMPLETED, frame[0].getCallbackInfo());
    String mathml = frame[0].getFormattedMathML(0, 1, 0, "", 0);
    // Whitespace is stripped first so the check does not depend on the indentation or line breaks
    // in the formatted output.
    assertTrue(mathml, mathml.replaceAll("\\s", "").contains("<mi>x</mi><mo>+</mo><mn>1</mn>"));
  }

  @Test(timeout = 60000)
  public void viewSettingsAreSavedAndReadBack() throws Exception {
    StructureEditorFrame[] frame = new StructureEditorFrame[2];
    boolean[] ruler = new boolean[1];
    // Every step runs in one event-thread task, so the first frame's close and its saved settings
    // are complete before the second frame is built.
    SwingUtilities.invokeAndWait(() -> {
      try {
        frame[0] = new StructureEditorFrame(null, "", 0);
        frame[0].setMathML(MATHML);
        frame[0].setBounds(50, 60, 720, 430); // saved on close, read back by the next frame
        frame[0].setVisible(true);
        // The third menu's items are searched through its popup menu, because a JMenu's items are
        // children of that popup.
        JMenu view = frame[0].getJMenuBar().getMenu(2);
        ruler[0] = frame[0].getRulerEnabled();
        ((AbstractButton) button(view.getPopupMenu(), "Ruler")).doClick();
        // Cancelling, not OK, is enough for the toggled ruler to reach the next frame.
        button(frame[0].getContentPane(), "Cancel").doClick();
        frame[1] = new StructureEditorFrame(null, "", 0);
      } catch (LicenseException e) {
        throw new AssertionError(e);
      }
      // The second frame reads back the opposite of the ruler value seen before the toggle,
      // whatever that value was.
      assertEquals(!ruler[0], frame[1].getRulerEnabled());
      frame[1].dispose();
      // The saved bounds must leave the shared default position and size constants as they were.
      assertEquals(new Point(10, 10), PreferenceConstants.DEFAULT_POSITION);
      assertEquals(new Dimension(700, 400), PreferenceConstants.DEFAULT_SIZE);
    });
  }

  @Test(timeout = 60000)
  public void dialogReturnsMathMLOnOKAndKeepsTheRulerSetting() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        // The whole test runs in one event-thread task. The modal setVisible below keeps
        // dispatching events while the dialog is open, so the window listener can still run.
        StructureEditorDialog dialog = new StructureEditorDialog((JFrame) null, null, "", 0);
        dialog.setMathML(MATHML);
        dialog.setBounds(50, 60, 720, 430); // saved on OK, read back by the next dialog
        boolean ruler = dialog.getRulerEnabled(); // on, unless a run without clean left it off
        boolean[] shown = new boolean[1];
        dialog.addWindowListener(new WindowAdapter() { // after the dialog's own, which loads the MathML
          public void windowOpened(WindowEvent e) {
            JMenu view = dialog.getJMenuBar().getMenu(2);
            // The toggle and the OK click happen once the window has opened. OK closes the dialog,
            // which lets setVisible return.
            button(view.getPopupMenu(), "Ruler").doClick();
            shown[0] = dialog.getRulerEnabled();
            button(dialog.getContentPane(), "OK").doClick();
          }
        });
        dialog.setVisible(true); // modal: returns after OK
        assertEquals(StructureEditorDialog.COMPLETED, dialog.getCallbackInfo());
        // shown holds the ruler state read right after the toggle, and it is checked only after
        // the dialog has closed.
        assertEquals(!ruler, shown[0]);
        String mathml = dialog.getFormattedMathML(0, 1, 0, "", 0);
        assertTrue(mathml, mathml.replaceAll("\\s", "").contains("<mi>x</mi><mo>+</mo><mn>1</mn>"));
        // A new dialog that is never shown already reads the toggled ruler setting saved on OK.
        StructureEditorDialog next = new StructureEditorDialog((JFrame) null, null, "", 0);
        assertEquals(!ruler, next.getRulerEnabled());
        next.dispose();
        assertEquals(new Point(10, 10), PreferenceConstants.DEFAULT_POSITION);
        assertEquals(new Dimension(700, 400), PreferenceConstants.DEFAULT_SIZE);
      } catch (LicenseException e) {
        throw new AssertionError(e);
      }
    });
  }

  @Test
  public void expiredTrialIsRefused() throws Exception {
    // No timeout and no event thread are used, because the constructor is expected to throw before
    // any window appears.
    Preferences prefs = Preferences.userRoot();
    // The int is concatenated in decimal, so the key ends in 4037.
    String key = "Options2.0c" + 0x0FC5; // the Structure products' marker
    // The existing value, or null, is kept so that the finally block can restore or remove the
    // marker whatever the outcome.
    String saved = prefs.get(key, null);
    // a marker with a valid checksum whose last day (day 10 after the epoch) has passed
    prefs.put(key, "z" + ((10 + 1) * 3 + 43213264) + "z10z1z");
    try {
      new StructureEditorFrame(null, "", 0);
      fail("an expired trial was accepted");
    } catch (LicenseException e) {
      assertEquals(LicenseConstants.LICENSE_EXPIRED, e.getCode());
    } finally {
      // Removing the key when there was no marker before leaves the preferences as they were
      // found.
      if (saved == null) prefs.remove(key); else prefs.put(key, saved);
    }
  }

  @Test(timeout = 60000)
  public void appletHostReturnsTheMathMLParam() throws Exception {
    AppletHost[] applet = new AppletHost[1];
    JFrame[] frame = new JFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      try {
        // Each applet parameter is passed as a single "name=value" string.
        applet[0] = new AppletHost("mathml=" + MATHML, "background=yellow");
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      frame[0] = applet[0].open();
    });
    String[] mathml = new String[1];
    // getMathML is called on the event thread, like every other call on the applet.
    SwingUtilities.invokeAndWait(() -> mathml[0] = applet[0].getMathML());
    // Shutdown runs before the assertion, so the applet and its frame are cleaned up even when the
    // text does not match.
    SwingUtilities.invokeAndWait(() -> {
      applet[0].stop();
      applet[0].destroy();
      frame[0].dispose();
    });
    assertTrue(mathml[0], mathml[0].replaceAll("\\s", "").contains("<mi>x</mi><mo>+</mo><mn>1</mn>"));
  }
}
