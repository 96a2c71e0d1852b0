/*
 * Tests licence handling. A missing or malformed stored key makes the editor show the expired
 * frame, and the key dialog stores licensee details that later Key objects read back. The licence
 * client refuses both an existing licence file and a missing one. Stored values live under the
 * user preferences node that Key reads, and each test removes what it wrote.
 */
package welmefen.license;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.Test;

import com.telberen.mathflow.sdk.editor.StructureEditorFrame;
import com.telberen.mathflow.sdk.license.FlexlmLicense;
import com.telberen.mathflow.sdk.license.LicenseException;

import welmefen.editor.Editor;

public class LicenseTest {
    private final Preferences prefs = Preferences.userRoot().node("welmefen/license");

    @Test(timeout = 60000)
    public void editorWithoutValidKeyShowsExpiredFrame() throws Exception {
        // Runs once with no stored key and once with a malformed one. Each pass counts and then
        // disposes every window, so the next pass starts with none.
        for (String stored : new String[] { null, "MFSC-NOT-A-KEY" }) {
            if (stored == null) prefs.remove("key"); else prefs.put("key", stored);
            assertNotEquals(2, new Key().getLicenseStatus());
            new Editor(new String[0]);
            int shown = 0;
            for (Window w : Window.getWindows()) {
                if (w instanceof ExpiredFrame && w.isVisible()) shown++;
                w.dispose();
            }
            assertEquals(1, shown);
        }
        prefs.remove("key");
    }

    @Test(timeout = 60000)
    public void keyInputDialogStoresLicenseeForNextStart() {
        // Relies on component order: the first two text fields take name and organisation. The
        // first listener of each button is fired with a null event, and that must store both
        // values and dispose the dialog.
        KeyInputDialog d = new KeyInputDialog(new Frame(), new Key(), "");
        List<Component> all = new ArrayList<Component>();
        collect(d, all);
        List<TextField> fields = new ArrayList<TextField>();
        for (Component c : all) if (c instanceof TextField) fields.add((TextField) c);
        fields.get(0).setText("Ada");
        fields.get(1).setText("Example Org");
        for (Component c : all) if (c instanceof Button) ((Button) c).getActionListeners()[0].actionPerformed(null);
        assertEquals("Ada", new Key().getNameString());
        assertEquals("Example Org", new Key().getOrgString());
        assertFalse(d.isDisplayable());
        prefs.remove("name");
        prefs.remove("org");
    }

    @Test(timeout = 60000)
    public void flexlmStandInRefuses() throws Exception {
        File lic = File.createTempFile("mflic", ".lic");
        lic.deleteOnExit();
        String missing = lic.getPath() + ".missing";
        // An existing, empty file gives status 2 and a missing path gives 0. Building the editor
        // window then throws with a matching message for each case.
        assertEquals(2, new FlexlmLicense(lic.getPath()).getLicenseStatus("StructureEditor"));
        assertEquals(0, new FlexlmLicense(missing).getLicenseStatus("StructureEditor"));
        assertTrue(sdkFrameError(lic.getPath()).contains("could not be checked out"));
        assertTrue(sdkFrameError(missing).contains("invalid"));
    }

    private static String sdkFrameError(String licFile) {
        try {
            new StructureEditorFrame(null, licFile, 0);
            // Returning an empty string makes both message checks fail when no exception is
            // thrown.
            return "";
        } catch (LicenseException e) {
            return e.getMessage();
        }
    }

    private static void collect(Container c, List<Component> all) {
        for (Component k : c.getComponents()) {
            all.add(k);
            if (k instanceof Container) collect((Container) k, all);
        }
    }
}
