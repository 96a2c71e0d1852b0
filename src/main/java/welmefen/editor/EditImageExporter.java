/*
 * Top-window contract for image export: setters for image type, base and screen preservation and
 * for the width, height and URL tag options, getters that each take a fromUI flag, and copy and
 * save actions.
 */
package welmefen.editor;

public interface EditImageExporter
    extends EditTopWindow
{
    public void setImageOptions(String type, String base, boolean preserveScreen);

    public void setImageTagOptions(String width, String height, String url);

    public String getImageType(boolean fromUI);

    public String getImageBase(boolean fromUI);

    public String getImageWidth(boolean fromUI);

    public String getImageHeight(boolean fromUI);

    public String getImageURL(boolean fromUI);

    public String getImageName();

    public void eqCopyAsImage();

    public void eqSaveAsImage();

    public boolean getScreenPreserved(boolean fromUI);

    public void setScreenPreserved(boolean preserve);

}
