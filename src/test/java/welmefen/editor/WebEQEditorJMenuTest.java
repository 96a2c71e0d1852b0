/*
 * Checks two menu items of the standalone editor. Select All must turn a selection on and cover
 * the whole row, and General Editing... must open the general preference dialog.
 */
package welmefen.editor;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import welmefen.app.Equation;
import welmefen.util.EquationUtilities;

public class WebEQEditorJMenuTest {

  /**
   * Searches only the items directly on each top-level menu, skipping the null entries getItem
   * returns for components that are not menu items, such as separators. Fails if no text matches
   * exactly.
   */
  private static JMenuItem item(EditorFrame frame, String text) {
    for (int m = 0; m < frame.getJMenuBar().getMenuCount(); m++) {
      JMenu menu = frame.getJMenuBar().getMenu(m);
      for (int i = 0; i < menu.getItemCount(); i++) {
        if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) {
          return menu.getItem(i);
        }
      }
    }
    throw new AssertionError("no menu item " + text);
  }

  @Test(timeout = 60000)
  public void selectAllAndGeneralEditingWork() throws Exception {
    EditorFrame[] frame = new EditorFrame[1];
    boolean[] selected = new boolean[2];
    String[] selection = new String[1];
    // Runs as one event-thread task, so the selection flags and the written selection are read
    // right after the click. The arrays carry the results out of the lambda.
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = new EditorFrame();
      frame[0].editorPanel.setMathML("<math><mrow><mi>a</mi><mo>=</mo><mn>2</mn></mrow></math>");
      frame[0].setVisible(true);
      Equation eq = frame[0].editorPanel.getMathMLDocument();
      selected[0] = eq.haveSelection;
      item(frame[0], "Select All").doClick();
      selected[1] = eq.haveSelection;
      selection[0] = EquationUtilities.getFormattedMathML(eq, 0, 1, true, "", 0, false);
    });
    assertFalse(selected[0]);
    assertTrue(selected[1]);
    assertTrue(selection[0], selection[0].contains("<mrow><mi>a</mi><mo>=</mo><mn>2</mn></mrow>"));

    SwingUtilities.invokeLater(() -> item(frame[0], "General Editing...").doClick());
    Window dialog = null;
    // Polls every 100 ms with no limit of its own; the test timeout ends a hang.
    while (dialog == null) {
      Thread.sleep(100);
      for (Window w : Window.getWindows()) {
        if (w instanceof StyleGeneralPreferenceDialog && w.isShowing()) {
          dialog = w;
        }
      }
    }
    Window shown = dialog;
    SwingUtilities.invokeAndWait(() -> {
      shown.dispose();
      frame[0].dispose();
    });
  }
}
