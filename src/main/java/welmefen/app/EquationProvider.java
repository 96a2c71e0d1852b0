package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Accessor interface for WebEQ equation rendering components.
 */
public interface EquationProvider extends Cloneable
{

    /**
     * Accesses the MathML associated with this equation.
     * @return String
     */
    public String getMathML();

    /**
     * Accesses the MathML associated with this equation, but in formatted form.
     * @param indent Number of characters to indent.
     * @param tabsize The number of spaces that correspond to one tab character.
	 * If zero, no tabs will be inserted.
     * @param lbp True if we want to put linebreaks around mrow and mstyle's.
     * @param lineend Specify "\r", "\n", or "\r\n"
     * @param preflinesize The preferred size of a line in characters.
	 * If negative, no linebreaks will be inserted.
     * @return String
     */
    public String getFormattedMathML(int indent, int tabsize, boolean lbp, String lineend, int preflinesize);

    /**
     * Accesses the point size of the general equation font.
     * @return int size in points
     */
    public int getFontPointSize();

    /**
     * Accesses the color used to render the math expressions.
     * @return Color
     */
    public Color getForegroundColor();

    /**
     * Accesses the color used to render the background.
     * @return Color
     */
    public Color getBackgroundColor();

    /**
     * Determines the size of the rendered expression which this Equation represents.
     * @return Dimension
     */
    public Dimension getEquationSize();

    /**
     * Determines the ascent of the rendered expression.
     * @return int
     */
    public int getEquationAscent();

    /**
     * Accesses the rendered MathML as an Image.
     * @return Image
     */
    public Image instantiateImage();

    /**
     * Allows dynamic updating of equation colors, font sizes, etc.
     * @param pt point size of the equation.
     * @param fg foreground color.
     * @param bg background color.
     */
    public void updateProperties( int pt, Color fg, Color bg );

    /**
     * Updates properties from an EquationOptions object
     * @see EquationOptions
     */
    public void updateProperties( EquationOptions options );
	
    /**
     * Returns a clone of this EquationProvider.
     * @return EquationProvider
     */
    public EquationProvider cloneEquation();

    /**
     * Paints the Equation onto the given Graphics object, optionally filling the background.
     * @param g Graphics context.
     * @param x horizontal position.
     * @param y vertical position.
     * @param fill background if true.
     */
    public void paintEquation( Graphics g, int x, int y, boolean fill );
}
