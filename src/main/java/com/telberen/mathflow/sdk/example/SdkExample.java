package com.telberen.mathflow.sdk.example;

import com.telberen.mathflow.sdk.editor.StructureEditorDialog;
import com.telberen.mathflow.sdk.editor.StructureEditorFrame;
import com.telberen.mathflow.sdk.license.LicenseException;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import welmefen.app.ImageWriter;

/**
 * Starts the SDK editor windows with the trial licence (an empty key string), or writes an
 * image without a window.
 * <pre>
 *   frame FILE                  edit FILE in a StructureEditorFrame
 *   dialog FILE                 edit FILE in a StructureEditorDialog
 *   image FILE OUT gif|jpeg|png write the equation in FILE to OUT
 * </pre>
 * OK prints the edited MathML to stdout; Cancel prints nothing.
 */
public class SdkExample {

  public static void main(String[] args) throws Exception {
    // The image mode needs FILE, OUT and a format, hence four arguments. Any first word other than
    // image or dialog opens a frame.
    if (args.length < 2 || (args[0].equals("image") && args.length < 4)) {
      System.err.println("usage: frame FILE | dialog FILE | image FILE OUT gif|jpeg|png");
      System.exit(2);
    }
    // The file is read as UTF-8 for every mode, before any window is made.
    String mathml = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
    if (args[0].equals("image")) {
      ImageWriter writer = new ImageWriter();
      boolean written = writer.makeImage(mathml, args[2], args[3]);
      // dispose runs whether or not the image was written.
      writer.dispose();
      // Status 1 when makeImage reports failure. The exit keeps the image mode from reaching the
      // windows below.
      System.exit(written ? 0 : 1);
    }
    // The editor windows are built on the event dispatch thread.
    SwingUtilities.invokeLater(() -> {
      try {
        if (args[0].equals("dialog")) {
          StructureEditorDialog dialog = new StructureEditorDialog((JFrame) null, null, "", 0);
          dialog.setMathML(mathml);
          dialog.setVisible(true); // modal: returns after OK or Cancel
          finish(dialog.getCallbackInfo() == StructureEditorDialog.COMPLETED,
                 dialog.getFormattedMathML(0, 0, 0, "", 0));
        } else {
          StructureEditorFrame frame = new StructureEditorFrame(null, "", 0);
          frame.setMathML(mathml);
          frame.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
              // The result is read once the frame has closed; COMPLETED means OK closed it.
              finish(frame.getCallbackInfo() == StructureEditorFrame.COMPLETED,
                     frame.getFormattedMathML(0, 0, 0, "", 0));
            }
          });
          frame.setVisible(true);
        }
      } catch (LicenseException e) {
        System.err.println(e.getMessage());
        System.exit(1);
      }
    });
  }

  private static void finish(boolean completed, String mathml) {
    if (completed) {
      System.out.println(mathml);
    }
    // Both OK and Cancel exit with status 0; only the output differs.
    System.exit(0);
  }
}
