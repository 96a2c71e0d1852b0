package welmefen.app;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;

import welmefen.constants.ColorDictionary;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.BoxUtilities;
import welmefen.util.CharFilter;
import welmefen.util.ErrorHandlerInterface;
import welmefen.util.HeadlessErrorHandler;

/**
 * This class instantiates equation providers that render MathML equations.
 */
public class DEquationFactory
{
    
    /**
     * A generic ErrorHandlerInterface implementation is used.
     */
    private static ErrorHandlerInterface err = new HeadlessErrorHandler();

    /**
     * The MathML Parser implementation we will use for all instantiations.
     */
    private static Parser parser = new mathml();

    /**
     * Static methods only; never instantiated.
     */
    private DEquationFactory()
	{
	}

    /**
     * Returns the MathML font sizes supported by this factory.
     * @return An array of supported font sizes.
      */
    public static int[] getSupportedFontSizes()
	{
		return BoxUtilities.SIZES;
    }

    /**
     * Constructs a simple DEquationProvider implementation.
     * @param mathml the MathML math expression to be rendered.
     * @param pt point size of font in equation.
     * @param fg foreground color of the equation.
     * @param bg background color of the equation.
     * @param c component that will eventually use the equation provider
     * @return rendering provider
     * @exception EquationException if failure while parsing
     */
    public static synchronized EquationProvider instantiateEquationProvider( String mathml, int pt, Color fg, Color bg, Component c )
	throws EquationException
	{
		// intialize a handler with parameters from the passed in applet
		Handler h = new Handler();
		// An Applet supplies its own parameters; any other component is passed with null.
		if ( c instanceof Applet )
		{
		    h.setParameters(( Applet )c);
		}
		else
		{
		    h.setParameters( c, null );
		}

	    // Fonts are initialized before parsing and layout on every call.
	    FontBroker.initialize( true );
	    parser.init( h );
	    DEquation d = new DEquation( h, mathml );
	    d.setRoot( new Box(d), new ContentBox(d) );
	    
	    try
		{
		    // Parse it
		    parser.parse( CharFilter.filterIn(mathml), null, d.markupRoot, err );
		}
	    catch (Exception ex)
		{
		    throw new EquationException( ex );
		}
	    d.updateProperties( pt, fg, bg );
	    
	    return d;
	}
    
	/**
	 * Constructs a simple DEquationProvider implementation.
	 * @param mathml the MathML math expression to be rendered.
	 * @param ptStr point size of font in equation.
	 * @param fgStr foreground color of the equation.
	 * @param bgStr background color of the equation.
	 * @param c component that will eventually use the equation provider
	 * @return rendering provider
	 * @exception EquationException if failure while parsing
	 */
    public static synchronized EquationProvider instantiateEquationProvider( String mathml, String ptStr, String fgStr, String bgStr, Component c )
		throws EquationException
	{
		// intialize a handler with parameters from the passed in applet
		Handler h = new Handler();
		if ( c instanceof Applet )
		{
		    h.setParameters(( Applet )c);
		}
		else
		{
		    h.setParameters( c, null );
		}

	    FontBroker.initialize( true );
	    parser.init( h );
	    
	    // figure out the color to use
	    //
	    // pick defaults
	    int pt = EditorPanel.DEFAULT_POINTSIZE * EditorPanel.DEFAULT_ZOOM_FACTOR;
	    Color fg = EditorPanel.DEFAULT_FOREGROUND;
	    Color bg = EditorPanel.DEFAULT_BACKGROUND;
	    // if they give us new figures, use them instead
	    if ( ptStr != null )
	    {
			try 
			{
				pt = Integer.parseInt( ptStr );
			}
			catch ( NumberFormatException nfe ) { }
	    }
	    if ( fgStr != null )
	    {
		fg = ColorDictionary.resolveColor( fgStr );
	    }
	    if ( bgStr != null )
	    {
		bg = ColorDictionary.resolveColor( bgStr );
	    }
	    
	    // Only this overload substitutes an empty expression for null MathML.
	    if ( mathml == null )
		mathml = "<math><mrow></mrow></math>";
	    
	    DEquation d = new DEquation( h, mathml );
	    d.setRoot( new Box(d), new ContentBox(d) );
	    
	    try
		{
		    // Parse it
		    parser.parse( CharFilter.filterIn(mathml), null, d.markupRoot, err );
		}
	    catch (Exception ex)
		{
		    throw new EquationException( ex );

		}
	    d.updateProperties( pt, fg, bg );
	    
	    return d;
	}
    

	/**
	 * Constructs a simple DEquationProvider implementation.
	 * @param mathml the MathML math expression to be rendered.
	 * @param options rendering options for this equation
	 * @param c component that will eventually use the equation provider
	 * @return rendering provider
	 * @exception EquationException if failure while parsing
	 */
    public static synchronized EquationProvider instantiateEquationProvider( String mathml, EquationOptions options, Component c )
		throws EquationException
	{
		// intialize a handler with parameters from the passed in applet
		//
		Handler h = new Handler();
		if ( c instanceof Applet )
		{
		    h.setParameters(( Applet )c);
		}
		else
		{
		    h.setParameters( c, null );
		}

	    FontBroker.initialize( true );
	    parser.init( h );
	    
	    DEquation d = new DEquation( h, mathml );
	    d.setRoot( new Box(d), new ContentBox(d) );
	    
	    try
		{
		    // Parse it
		    parser.parse( CharFilter.filterIn(mathml), null, d.markupRoot, err );
		}
	    catch (Exception ex)
		{
		    throw new EquationException( ex );
		}
	    // options must not be null; updateProperties reads it directly.
	    d.updateProperties( options );
	    
	    return d;
	}
}
