/*
 * Opens one SDK StructureEditorFrame for the whole class and checks its palettes and toolbars: a
 * click on the fraction button inserts an mfrac, toolbar strings can be switched and chosen again,
 * and each predefined toolbar definition builds and renders its buttons. Swing work runs through
 * SwingUtilities.invokeAndWait, and the frame and panel are static fields shared by every test, so
 * the toolbar test puts back the label it started with. all walks a component tree depth first to
 * collect components of one class.
 */
package welmefen.editor;

import static org.junit.Assert.*;

import com.telberen.mathflow.sdk.editor.StructureEditorFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import welmefen.app.StructureEditorPanel;

public class PalettesTest {

  private static StructureEditorFrame frame;
  private static StructureEditorPanel panel;

  /**
   * Matching components are still searched for nested matches; results come in depth-first order
   * in out, which is also returned.
   */
  static <T> List<T> all(Container c, Class<T> type, List<T> out) {
    for (Component child : c.getComponents()) {
      if (type.isInstance(child)) {
        out.add(type.cast(child));
      }
      if (child instanceof Container) {
        all((Container) child, type, out);
      }
    }
    return out;
  }

  /** Makes the images of every sub-palette under the given buttons. */
  static void makePaletteImages(List<ConfigButton> buttons) {
    // The palette's images are made before its own buttons are visited; buttons without a palette
    // end the recursion.
    for (ConfigButton b : buttons) {
      ConfigButtonPalette p = b.getPalette();
      if (p != null) {
        p.makeImages();
        List<ConfigButton> children = new ArrayList<ConfigButton>();
        for (int i = 0; i < p.getNumButtons(); i++) {
          children.add(p.getButton(i));
        }
        makePaletteImages(children);
      }
    }
  }

  @BeforeClass
  public static void openFrame() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      try {
        // The checked exception can't leave the Runnable, so it is rethrown as an AssertionError,
        // which invokeAndWait wraps in an InvocationTargetException.
        frame = new StructureEditorFrame(null, "", 1);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
      frame.setVisible(true);
      panel = all(frame.getContentPane(), StructureEditorPanel.class, new ArrayList<StructureEditorPanel>()).get(0);
    });
  }

  @AfterClass
  public static void closeFrame() throws Exception {
    SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

  @Test(timeout = 60000)
  public void fractionButtonInsertsMFrac() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      // If several buttons carry this label the last one found wins; none leaves layout null and
      // the test fails at showSubMenu.
      ConfigButton layout = null;
      for (ConfigButton b : all(panel, ConfigButton.class, new ArrayList<ConfigButton>())) {
        if (b.getLabel().equals("LAYOUTPALETTE")) {
          layout = b;
        }
      }
      layout.showSubMenu();
      ConfigButton frac = null;
      for (int i = 0; i < layout.getPalette().getNumButtons(); i++) {
        if (layout.getPalette().getButton(i).getLabel().equals("FRAC")) {
          frac = layout.getPalette().getButton(i);
        }
      }
      long t = System.currentTimeMillis();
      // A press and a release ten milliseconds later at (5,5) with button 1 go through the
      // button's mouse listeners like a real click.
      frac.dispatchEvent(new MouseEvent(frac, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
      frac.dispatchEvent(new MouseEvent(frac, MouseEvent.MOUSE_RELEASED, t + 10, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
    });
    // Read after invokeAndWait has returned, so the click has been handled.
    String mathml = frame.getFormattedMathML(0, 1, 0, "", 0);
    assertTrue(mathml, mathml.contains("<mfrac>"));
  }

  @Test(timeout = 60000)
  public void aSecondToolbarStringCanBeChosenAgain() throws Exception {
    String websafe = ConfigToolbarParser.getToolbarDefinition("#websafe");
    SwingUtilities.invokeAndWait(() -> {
      // After two toolbar strings are set, choosing 'custom' must give the last one, websafe, not
      // basic.
      String start = panel.getPalToolbarLabel();
      assertTrue(panel.setToolbarString(ConfigToolbarParser.getToolbarDefinition("#basic")));
      assertTrue(panel.setToolbarString(websafe));
      assertTrue(panel.setPalToolbarLabel(start, true));
      assertTrue(panel.setPalToolbarLabel("custom", true));
      assertEquals(websafe, panel.getToolbarString());
      // Restores the starting label for the other tests sharing this frame.
      panel.setPalToolbarLabel(start, true);
    });
  }

  @Test(timeout = 120000)
  public void everyPredefinedToolbarBuildsItsButtons() throws Exception {
    String[] names = {"#mathflow_standard", "#mathflow_standard_onerow", "#mathflow_standard_tworow",
        "#mathflow_standard_tab", "#standard", "#standard_onerow", "#standard_nohelp_onerow", "#basic",
        "#basic_onerow", "#extrasymbols", "#extrasymbols_onerow", "#websafe", "#websafe_onerow"};
    SwingUtilities.invokeAndWait(() -> {
      for (String name : names) {
        // Names ending in _tab get a TabbedToolbar and mode 2 in buildToolbar; the rest get a
        // PalettesToolbar and 1.
        Container toolbar = name.endsWith("_tab") ? new TabbedToolbar(panel, frame, Color.gray)
            : new PalettesToolbar(panel, frame, Color.gray);
        try {
          assertTrue(name, new ConfigToolbarParser().buildToolbar(ConfigToolbarParser.getToolbarDefinition(name),
              (MathFlowToolbarInterface) toolbar, name.endsWith("_tab") ? 2 : 1));
        } catch (Exception e) {
          throw new AssertionError(name, e);
        }
        List<ConfigButton> buttons = all(toolbar, ConfigButton.class, new ArrayList<ConfigButton>());
        assertFalse(name, buttons.isEmpty());
        // Images for every nested palette are made, so a button that fails only when drawn fails
        // the test.
        makePaletteImages(buttons);
      }
      // the source view's toolbar holds FORMAT and REDO, which only that view accepts
      panel.setCurrentView(1);
      assertEquals("#sourceview_basic", panel.getPalToolbarLabel());
      panel.setCurrentView(0);
      // the mini toolbar's separators take up their width
      for (ToolbarSeparator s : all(frame.getContentPane(), ToolbarSeparator.class, new ArrayList<ToolbarSeparator>())) {
        // Each separator must be wider than zero and exactly its preferred width.
        assertTrue(s.getWidth() > 0 && s.getWidth() == s.getPreferredSize().width);
      }
    });
  }
}
