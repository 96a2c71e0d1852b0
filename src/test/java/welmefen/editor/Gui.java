/*
 * Helpers that let editor tests drive Swing from the test thread. on runs a step on the event
 * thread and rethrows its exception. open and choose queue a job and then poll all windows for the
 * dialog or file chooser it shows; the finders walk component trees, menu bars and class
 * hierarchies. open and choose give up with an AssertionError after 200 polls of 50 ms, about 10
 * seconds.
 */
package welmefen.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import welmefen.app.StyleEditorPanel;
import welmefen.util.EquationUtilities;

/** Small helpers for the editor GUI tests: run on the event thread, find windows and parts. */
public class Gui {

    /**
     * Like Runnable, but it may throw checked exceptions, so test steps need no try blocks.
     */
    public interface Job { void run() throws Exception; }

    /**
     * Waits for the job on the event thread, catching any Exception it throws there and rethrowing
     * it here. Errors such as failed assertions are not caught, so invokeAndWait reports them
     * wrapped in an InvocationTargetException.
     */
    public static void on(Job job) throws Exception {
        Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { job.run(); } catch (Exception e) { failure[0] = e; }
        });
        if (failure[0] != null) throw failure[0];
    }

    /** Starts a job that may open a modal window, and returns the first shown window of that class. */
    static <T extends Window> T open(Runnable job, Class<T> kind) throws InterruptedException {
        // The job is queued, not waited for, so a modal window it opens cannot block this polling
        // thread.
        SwingUtilities.invokeLater(job);
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (kind.isInstance(w) && w.isShowing()) return kind.cast(w);
            Thread.sleep(50);
        }
        throw new AssertionError(kind.getSimpleName() + " not shown");
    }

    /**
     * Depth-first search for the first component of the given class, or null.
     */
    static <T> T find(Container c, Class<T> kind) {
        for (Component k : c.getComponents()) {
            if (kind.isInstance(k)) return kind.cast(k);
            if (k instanceof Container && find((Container) k, kind) != null) return find((Container) k, kind);
        }
        return null;
    }

    /** The file chooser a job opens: the file is chosen and approved, or with no file cancelled. */
    public static void choose(Runnable job, File file) throws Exception {
        SwingUtilities.invokeLater(job);
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // Only showing dialogs are searched, for a JFileChooser anywhere inside them.
                JFileChooser c = w.isShowing() && w instanceof JDialog ? find((JDialog) w, JFileChooser.class) : null;
                if (c != null) {
                    if (file == null) on(c::cancelSelection);
                    else on(() -> { c.setSelectedFile(file); c.approveSelection(); });
                    on(() -> { }); // the job goes on once the chooser has closed
                    return;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no file chooser");
    }

    static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            // Hidden buttons are skipped, so only buttons a user could press are matched.
            if (k instanceof AbstractButton && k.isShowing() && text.equals(((AbstractButton) k).getText()))
                return (AbstractButton) k;
            if (k instanceof Container && button((Container) k, text) != null) return button((Container) k, text);
        }
        return null;
    }

    /**
     * Searches each menu and its submenus in order. A missing item fails the test at once rather
     * than returning null.
     */
    public static AbstractButton item(JMenuBar bar, String text) {
        for (int m = 0; m < bar.getMenuCount(); m++) {
            AbstractButton b = item(bar.getMenu(m), text);
            if (b != null) return b;
        }
        throw new AssertionError("no menu item " + text);
    }

    private static AbstractButton item(JMenu menu, String text) {
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i) instanceof JMenu && item((JMenu) menu.getItem(i), text) != null)
                return item((JMenu) menu.getItem(i), text);
            // getItem returns null for separators, hence the null check.
            if (menu.getItem(i) != null && text.equals(menu.getItem(i).getText())) return menu.getItem(i);
        }
        return null;
    }

    static Object field(Object o, String name) throws Exception {
        // Walks from the object's class up through its superclasses, so private fields declared in
        // a parent class are found too. The loop ends by returning, or by rethrowing
        // NoSuchFieldException once the class with no superclass has been tried.
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                // setAccessible lets private fields be read.
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    static String clipboard() throws Exception {
        // The clipboard is expected to hold text, which is fetched in the string flavor and cast.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    /** The equation as packed presentation MathML, as it is saved. */
    static String mathml(StyleEditorPanel p) {
        return EquationUtilities.getFormattedMathML(p.getMathMLDocument(), 1, 1, false, "", 0, false);
    }
}
