package welmefen.license;

import java.text.DateFormat;
import java.util.prefs.Preferences;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.TelberenKey;

/**
 * The standalone editor's licence key with the licensee's name and organisation, all kept in the
 * user preferences node "welmefen/license" (entries "key", "name" and "org"). The key itself is
 * checked by TelberenKey for the Style Editor feature.
 */
public class Key implements LicenseConstants {
    /**
     * userNodeForPackage takes the node "/welmefen/license" from this class's package.
     */
    private Preferences prefs = Preferences.userNodeForPackage(Key.class);
    private TelberenKey key = new TelberenKey(prefs.get("key", ""));
    /**
     * Name and organisation are read once, at construction; later changes made through another Key
     * are not seen here.
     */
    private String name = prefs.get("name", "");
    private String org = prefs.get("org", "");

    /**
     * Returns 2 for a valid, current key; otherwise TelberenKey's status, 1 for an expired key
     * and 0 for any other.
     */
    public int getLicenseStatus() {
        int status = key.getLicenseStatus(STYLE_EDITOR);
        // Only LICENSE_OK is remapped; every other status passes through unchanged.
        return (status == LICENSE_OK) ? 2 : status;
    }

    public boolean isEvalEdition() {
        return TelberenKey.isEvalKey(getKeyString());
    }

    /**
     * The last day an evaluation key is current.
     */
    public String getEvalString() {
        // Formatted in the default locale's long style.
        return DateFormat.getDateInstance(DateFormat.LONG).format(
            TelberenKey.stringToCalendar(getKeyString()).getTime());
    }

    public String getNameString() {
        return name;
    }

    public String getOrgString() {
        return org;
    }

    public String getKeyString() {
        return key.getKeyString();
    }

    /**
     * Stores the licensee's name and organisation, so they are read back on the next start.
     */
    public void setLicensee(String name, String org) {
        this.name = name;
        this.org = org;
        // Preferences.put rejects null, so name and org must not be null.
        prefs.put("name", name);
        prefs.put("org", org);
    }
}
