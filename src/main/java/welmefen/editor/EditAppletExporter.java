/*
 * Top-window contract for applet export: one setter for point size, codebase and colours, matching
 * getters that each take a fromUI flag, and copy and save actions.
 */
package welmefen.editor;

public interface EditAppletExporter
    extends EditTopWindow
{
    public void setAppletOptions(int pointSize, String codeBase, String fgColor,
                                 String bgColor);

    public int getAppletPtSize(boolean fromUI);

    public String getCodebaseURL(boolean fromUI);

    public String getBackgroundColor(boolean fromUI);

    public String getForegroundColor(boolean fromUI);

    public void eqCopyAsApplet();

    public void eqSaveAsApplet();
}
