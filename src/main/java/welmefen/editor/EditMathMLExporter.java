/*
 * Top-window contract for MathML export: one setter takes the markup type, character encoding,
 * whitespace stripping, namespace declaration and prefix options and a clipboard flag, each with a
 * getter taking fromUI, plus copy and save actions.
 */
package welmefen.editor;

public interface EditMathMLExporter
    extends EditTopWindow
{
    /**
     * The arguments follow the same order as the getters below.
     */
    public void setMathMLOptions(int markup, int charEntity,
                                 boolean strip,
                                 boolean xmlDeclare, boolean usePrefix, String prefix,
                                 boolean setClipboard);

    public int getMarkupType(boolean fromUI);

    public int getCharEncoding(boolean fromUI);

    public boolean getStripWhitespace(boolean fromUI);

    public boolean getUseNSDeclaration(boolean fromUI);

    public boolean getUseNSPrefix(boolean fromUI);

    public String getNamespacePrefix(boolean fromUI);

    public boolean getSetClipboardFormat(boolean fromUI);

    public void eqCopyAsMathML();

    public void eqSaveAsMathML();
}
