package welmefen.editor;

import welmefen.app.Equation;

/**
 * Interface through which a host drives an equation editor instance. It covers size queries,
 * reading and writing the MathML, access to the Equation document, and a full repaint. Formatted
 * output takes a maximum line length, an indent in pixels, centering, an indenter and flags.
 */
public interface BrowserControl
{
    /** Returns the preferred ascent of the document object
     */

    public int getPreferredAscent();

    /** Returns the preferred width of the document object
     */

    public int getPreferredWidth();

    /** Returns the preferred height of the document object
     */

    public int getPreferredHeight();

    /** Returns the raw MathML of the document
     */

    public String getMathML();

    /** Returns a formatted MathML fragment of the document
     */

    public String getFormattedMathML(int maxLen, int leftIndentPx, boolean defaultCentering, String useIndenter,
                                     int flags );

    /** Returns a formatted MathML fragment of the current selection.
     * The parameters are the same as for getFormattedMathML.
     */

    public String getFormattedMathMLSelection(int maxLineLen, int leftIndentPx, boolean defaultCentering,
                                      String useIndenter, int flags);


    /** Sets the MathML content of an existing editor instance
     */

    public void setMathML( String MathML );


    /**
     * Returns the document that corresponds to the MathML control
     *
     */
    public Equation getMathMLDocument();

    /**
     * Forces a full repaint
     */
    public void refresh();

}  // end of public interface BrowserControl
