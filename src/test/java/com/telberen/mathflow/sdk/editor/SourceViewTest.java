/*
 * Drives the SDK's structure editor frame through Gui.on, switches it to its source tab and checks
 * the pane's text or the written files after Format, Find/Replace and the pane's Open, Save and
 * SaveAs actions. Each test starts with openSourceView, which leaves the pane focused, because the
 * menu actions act on the focused text; shown and find locate components, and dismissing answers a
 * message a job may raise. The @After method disposes every window, so no frame or dialog carries
 * over into the next test.
 */
package com.telberen.mathflow.sdk.editor;

import static com.telberen.mathflow.sdk.editor.StructureEditorHelpTest.find;
import static com.telberen.mathflow.sdk.editor.StructureEditorHelpTest.showing;
import static com.telberen.mathflow.sdk.editor.StructureEditorHelpTest.waitFor;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import welmefen.editor.Gui;
import welmefen.sourceeditor.SourceEditorTextPane;
import welmefen.sourceeditor.SourceFindDialog;

/** The SDK frame's source view: Format, Find/Replace and the file actions of its source pane. */
public class SourceViewTest {

  /** The laid out component of a kind (the frame's panel also holds copies of its views that are left out of the layout). */
  static <T extends Component> T shown(Container c, Class<T> kind, Predicate<T> which) {
    for (Component k : c.getComponents()) {
      // The width test skips a component that is showing but has never been laid out; a match is
      // checked before its own children are searched.
      if (kind.isInstance(k) && k.isShowing() && k.getWidth() > 0 && which.test(kind.cast(k))) return kind.cast(k);
      T t = k instanceof Container ? shown((Container) k, kind, which) : null;
      if (t != null) return t;
    }
    return null;
  }

  /** Runs a job that may show a message, and closes the message. */
  static void dismissing(Runnable job) throws Exception {
    // A one-element array, because the lambda can only capture effectively final locals; it is set
    // on the event thread and read by waitFor.
    boolean[] done = new boolean[1];
    // invokeLater instead of waiting, since a modal message would keep the job from returning
    // until it is answered.
    SwingUtilities.invokeLater(() -> { job.run(); done[0] = true; });
    // && binds tighter than ||, so the wait ends when the job is done or when a showing dialog
    // holds a JOptionPane.
    waitFor(() -> done[0] || showing(JDialog.class) != null && find(showing(JDialog.class), JOptionPane.class, null) != null);
    JOptionPane message = done[0] ? null : find(showing(JDialog.class), JOptionPane.class, null);
    // Setting OK as the pane's value answers the message and lets the blocked job go on.
    if (message != null) Gui.on(() -> message.setValue(JOptionPane.OK_OPTION));
    Gui.on(() -> { });
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  StructureEditorFrame frame;
  SourceEditorTextPane pane;

  /** Opens the SDK frame on the trial licence, switches it to the source view and puts the text there. */
  void openSourceView(String source) throws Exception {
    Gui.on(() -> {
      frame = new StructureEditorFrame(null, "", 0);
      frame.setMathML("<math><mi>x</mi></math>");
      frame.setVisible(true);
    });
    Gui.on(() -> {
      // Found by its Source view tab, in a second job after the frame was made visible, because
      // shown only matches laid out components.
      JTabbedPane views = shown(frame.getContentPane(), JTabbedPane.class, t -> t.indexOfTab("Source view") >= 0);
      views.setSelectedIndex(views.indexOfTab("Source view")); // as a click on the tab
      pane = shown(frame.getContentPane(), SourceEditorTextPane.class, t -> true);
      pane.setText(source);
      pane.setCaretPosition(0);
    });
    focus();
  }

  /** As a click into the source pane: the menu actions work on the focused text. */
  void focus() throws Exception {
    Gui.on(() -> pane.requestFocus());
    assertTrue("the source pane has no focus", waitFor(() -> pane.isFocusOwner()));
  }

  String text() throws Exception {
    String[] text = new String[1];
    Gui.on(() -> text[0] = pane.getText());
    return text[0];
  }

  /** The source pane's own action (Open, Save, SaveAs: the stand-alone source editor's File menu items). */
  void action(String name) {
    pane.getSourceEditorKit().getActionByName(name).actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, name));
  }

  @After
  public void dispose() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows())
        w.dispose();
    });
  }

  @Test(timeout = 60000)
  public void formatKeepsTextRunsWholeAndTrimsTheirTrailingSpace() throws Exception {
    openSourceView("<math><mtext>don't</mtext><mtext>a  b</mtext><mi>x\n   </mi></math>");
    Gui.on(() -> Gui.item(frame.getJMenuBar(), "Format").doClick());
    // Each child goes on its own line indented by three spaces; the double space in the text run
    // stays, while the newline and spaces after x are dropped.
    assertEquals("<math>\n   <mtext>don't</mtext>\n   <mtext>a  b</mtext>\n   <mi>x</mi>\n</math>\n", text());
  }

  @Test(timeout = 60000)
  public void replaceReplacesTheFoundTextOnceAndReplaceAllNeedsAFindText() throws Exception {
    openSourceView("foo bar foo");
    Gui.on(() -> Gui.item(frame.getJMenuBar(), "Find/Replace").doClick());
    SourceFindDialog dialog = showing(SourceFindDialog.class);
    JTextField findText = find(dialog, JTextField.class, null);
    // The replace field is found from its label's parent, because find on the whole dialog gives
    // the find field, as the line above relies on.
    JTextField replaceText = find(shown(dialog, JLabel.class, l -> "Replace with:".equals(l.getText())).getParent(), JTextField.class, null);
    Gui.on(() -> {
      findText.setText("foo");
      replaceText.setText("X");
      find(dialog, AbstractButton.class, "Find Next").doClick();
      find(dialog, AbstractButton.class, "Replace").doClick();
      find(dialog, AbstractButton.class, "Replace").doClick(); // no new Find Next: nothing more to replace
    });
    assertEquals("X bar foo", text());

    Gui.on(() -> {
      find(dialog, AbstractButton.class, "Find Next").doClick();
      findText.setText("f"); // the found "foo" is replaced whole
      replaceText.setText("Y");
      find(dialog, AbstractButton.class, "Replace").doClick();
    });
    assertEquals("X bar Y", text());

    Gui.on(() -> { findText.setText(""); replaceText.setText("Z"); });
    // An empty find text must leave the text as it is; dismissing closes any message Replace All
    // shows.
    dismissing(() -> find(dialog, AbstractButton.class, "Replace All").doClick());
    assertEquals("X bar Y", text());
  }

  @Test(timeout = 60000)
  public void saveWritesTheFileLastOpenedOrSavedAsAndAsksAfterNew() throws Exception {
    File a = tmp.newFile("a.mml"), b = new File(tmp.getRoot(), "b.mml"), c = new File(tmp.getRoot(), "c.mml");
    Files.writeString(a.toPath(), "<math><mi>a</mi></math>");
    openSourceView("<math><mi>x</mi></math>");
    Gui.choose(() -> action("Open"), a);
    assertEquals("<math><mi>a</mi></math>", text());

    Gui.choose(() -> action("SaveAs"), b);
    Gui.on(() -> { pane.selectAll(); pane.replaceSelection("<math><mi>b</mi></math>"); action("Save"); });
    assertEquals("<math><mi>b</mi></math>", Files.readString(b.toPath()));
    // After SaveAs the pane's file is b, so Save writes b and a keeps its opened text.
    assertEquals("<math><mi>a</mi></math>", Files.readString(a.toPath()));

    focus();
    Gui.on(() -> { Gui.item(frame.getJMenuBar(), "New").doClick(); pane.replaceSelection("<math><mi>c</mi></math>"); });
    // After New the pane has no file, so Save goes through the chooser and writes c, leaving b as
    // saved.
    Gui.choose(() -> action("Save"), c);
    assertEquals("<math><mi>c</mi></math>", Files.readString(c.toPath()));
    assertEquals("<math><mi>b</mi></math>", Files.readString(b.toPath()));
  }
}
