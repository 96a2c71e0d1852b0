package welmefen.license;

/** PLACEHOLDER */
public class Key {
    public Key() { }
    public int getLicenseStatus() { return 0; }
    public boolean isEvalEdition() { return false; }
    public String getEvalString() { return ""; }
    public String getNameString() { return ""; }
    public String getOrgString() { return ""; }
    public String getKeyString() { return ""; }
}
