package com.telberen.mathflow.sdk.example;

import com.telberen.mathflow.sdk.editor.StructureEditorApplet;
import com.telberen.mathflow.sdk.license.LicenseException;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Hosts the StructureEditorApplet in a JFrame, as a browser would: the arguments are the
 * applet's &lt;param&gt;s, given as name=value, and the current directory is its code and
 * document base. The applet runs on the trial licence (an empty key string).
 */
@SuppressWarnings({"serial", "removal"})
public class AppletHost extends StructureEditorApplet {

  public AppletHost(String... params) throws LicenseException, MalformedURLException {
    super("", TELBEREN_KEY);
    Map<String, String> values = new HashMap<>();
    for (String param : params) {
      int eq = param.indexOf('=');
      // eq > 0 drops arguments without '=' and those starting with it, which would give an empty
      // name. A later duplicate name replaces an earlier one.
      if (eq > 0) {
        // Names are stored in lower case, so the lower-cased lookup in getParameter matches them
        // in any case.
        values.put(param.substring(0, eq).toLowerCase(), param.substring(eq + 1));
      }
    }
    // The current directory, as a URL, serves as both code base and document base.
    URL base = new File(".").getAbsoluteFile().toURI().toURL();
    setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return base; }
      public URL getCodeBase() { return base; }
      // HTML <param> names are case-insensitive
      public String getParameter(String name) { return values.get(name.toLowerCase()); }
      // There is no browser context, so callers of getAppletContext get null.
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
  }

  /** Puts the applet in a JFrame and runs init and start; returns the frame. */
  public JFrame open() {
    JFrame frame = new JFrame("Structure Editor Applet");
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.getContentPane().add(this);
    frame.setSize(700, 500);
    // init runs before the frame is shown and start runs after it, the applet lifecycle order.
    init();
    frame.setVisible(true);
    start();
    return frame;
  }

  public static void main(String[] args) {
    SwingUtilities.invokeLater(() -> {
      try {
        AppletHost applet = new AppletHost(args);
        JFrame frame = applet.open();
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
          public void windowClosed(java.awt.event.WindowEvent e) {
            // The MathML is read before stop and destroy tear the applet down.
            System.out.println(applet.getMathML());
            applet.stop();
            applet.destroy();
            System.exit(0);
          }
        });
      } catch (Exception e) {
        // A LicenseException, a bad base URL or any other failure ends the program with status 1.
        System.err.println(e.getMessage());
        System.exit(1);
      }
    });
  }
}
