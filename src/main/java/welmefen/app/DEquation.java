package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;

import welmefen.resources.Messages;
import welmefen.util.EquationUtilities;
import welmefen.util.GraphicsUtilities;

/**
 * This class represents an Equation in MathML format - This the class that renders the MathML.
 */
public class DEquation extends Equation implements EquationProvider
{
    private int ptSize = 24;	
    private Color bgcolor = Color.white;
    private Color fgcolor = Color.black;
    /**
     * Set only at the end of layoutEquation; until then the size and ascent getters trigger a full
     * layout.
     */
    private boolean isInitialized = false;
    private int pwidth = 0;
    private int pheight = 0;
    private int pascent = 0;
    private String mathml = null;
    private EquationOptions options = null;
    private static final String DEFAULT_ALIGN = "center";
    private static final String DEFAULT_VALIGN = "middle";


    /**
     * Constructs an equation out of a string of MathML and ties it to a Handler.
     */
    public DEquation(Handler handler, String mathml)
	{
		super(handler);

		// initiate with center alignment
		this.align = DEFAULT_ALIGN;
		this.valign = DEFAULT_VALIGN;

		this.mathml = mathml;
	}


    /**
     * Returns the MathML associated with this equation.
     * @return String
    */
    public String getMathML()
    {
        return this.mathml;
    }

    /** Returns the MathML associated with this equation, but in formatted form.
     * @param indent Number of characters to indent.
     * @param tabsize The number of spaces that correspond to one tab character. If zero, no tabs will be inserted.
     * @param lbp True if we want to put linebreaks around mrow and mstyle's.
     * @param lineend Specify "\r", "\n", or "\r\n"
     * @param preflinesize The preferred size of a line in characters. If negative, no linebreaks will be inserted.
     * @return String
     */
    public String getFormattedMathML(int indent, int tabsize, boolean lbp, String lineend, int preflinesize)
	{
    		return EquationUtilities.getFormattedMathML(this, indent, tabsize, lbp, lineend, preflinesize, false);
    }

    /**
     * Returns the Dimension of the rendered expression which this Equation represents.
     * @return Dimension
     */
    public Dimension getEquationSize()
	{
		if ( !isInitialized )
	    {
			layoutEquation();
	    }
	    return new Dimension( pwidth, pheight );
    }


    /**
     * Returns the ascent of the rendered expression which this Equation represents.
     * @return int
     */
    public int getEquationAscent()
	{
		if ( !isInitialized )
	    {
			layoutEquation();
	    }
	    return pascent;
    }


    /**
     * Clones the equation
     * @see EquationProvider#cloneEquation
     */
    public EquationProvider cloneEquation()
	{
		// Builds a fresh equation by re-parsing the stored MathML, with the options if any, else
		// point size and colors. On failure it prints the error and returns null.
		EquationProvider ep = null;
		try
		{
		    if ( this.options != null )
		    {
					ep = DEquationFactory.instantiateEquationProvider( this.mathml, this.options, this.handler.getComponent() );
		    }
		    else
		    {
					ep = DEquationFactory.instantiateEquationProvider( this.mathml, this.ptSize, this.fgcolor, this.bgcolor, this.handler.getComponent() );
		    }
		}
		catch( EquationException ee )
		{
		    System.out.println( Messages.getString("Equation cloning problem:") + ee );
		    ee.printStackTrace();
		}
		return ep;
    }


    /**
     * Accesses the rendered MathML as an Image.
     * @see EquationProvider#instantiateImage
     */
    public Image instantiateImage()
	{
		// this might not be the best way to do this,
		// but it does work and doesn't require a set of special instantiator methods...

		if ( !isInitialized )
		{
	    	this.initialize();
		}

		// Non-MathML display is turned off and generatingImage raised only around redraw, then
		// both are restored.
		boolean nonMML = isNonMMLDisplayable();
		setNonMMLDisplayable( false );
		generatingImage = true;
		redraw(); 
		generatingImage = false;
		Image img = getFace();
		setNonMMLDisplayable( nonMML );

		// Assume the creation of the image doesn't change the Equation
		// in any way that will affect size/rendering -- given that assumption, the Image is
		// still fine, but unfortunately, redraw() has just moved the MathML and added this
		// Image to my_face -- I need to clean that up for future redraws
		my_face = null;

		return img;
	}


    /**
     * Paints the Equation onto the given Graphics object, optionally filling the background.
     * @see EquationProvider#paintEquation
     */
    public void paintEquation( Graphics g, int x, int y, boolean fillBG )
	{	

		if ( !isInitialized )
	    {
				this.layoutEquation();
		}
			
	    // Determine draw position and size
		Shape oldclip = g.getClip();
		g.translate( x, y );
		int cx = 0;
		// Puts y on the baseline: with pascent 20 the clip box starts 19 pixels above y and is
		// pheight tall.
		int cy = -pascent+1;
		g.clipRect( cx, cy, pwidth, pheight );

		if ( fillBG )
	    {	
				g.setColor( root.resolveColor( (short) 17 ) );
				g.fillRect( cx, cy, pwidth, pheight );
	    }
	    g.setColor( Color.black );

		// Do the rendering
		offsetx = 0; offsety = 0;
	    // Offsets and line breaks are reset before each paint so state left by an earlier paint
	    // isn't reused.
	    breaks.removeAllElements();
		try
	    {
				// Rendering exceptions are logged and swallowed, so the translation and clip below
				// are always restored.
				root.paint( g, 0, cy );
		}
		catch (Exception ex)
	    {
				System.out.println( Messages.getString("Equation rendering error:") + ex );
				ex.printStackTrace();
		}
			
		// Restore draw position
		g.translate( -x, -y );
		g.setClip( oldclip );
	}


    /**
     * Updates some dynamic properties.
     * @see EquationProvider#updateProperties
     */
    public void updateProperties( int pt, Color fg, Color bg )
	{	
		// Dropping the options makes later initialize and cloneEquation use only point size and
		// colors.
		this.options = null;
		this.ptSize = pt;
		this.fgcolor = fg;
		this.bgcolor = bg;
			
		// lay out the eq with the new attrs
		this.layoutEquation();
	}

    /**
     * Updates properties from an EquationOptions object
     * @see EquationProvider#updateProperties
     * @see EquationOptions
     */
    public void updateProperties( EquationOptions options )
	{
		this.options = options;
		// options must not be null.
		this.fgcolor = this.options.getForegroundColor();
		this.bgcolor = this.options.getBackgroundColor();
		this.ptSize = this.options.getPointsize();
		
		// Replaces the current zoom with the DPI scale, in percent, so repeated calls do not
		// compound: at 96 DPI every call sets the zoom to 133.3.
		zoomFactor = 100f * options.getDPI() / 72f;
			
		// lay out the eq with the new attrs
		this.layoutEquation();
	}
	
    /**
     * Accesses the point size for the equation's font.
     * @see EquationProvider#getFontPointSize
     */
    public int getFontPointSize()
	{	
		return this.ptSize;
	}


    /**
     * Accesses the color used to render the math expressions.
     * @see EquationProvider#getForegroundColor
     */
    public Color getForegroundColor()
	{	
		return this.fgcolor;
	}


    /**
     * Accesses the color used to render the background.
     * @see EquationProvider#getBackgroundColor
     */
    public Color getBackgroundColor()
	{	
		return this.bgcolor;
	}
	
	private void initialize()
	{
		setPointSize( this.ptSize );
		initBG( this.bgcolor );
		initFG( this.fgcolor );
		if ( this.options != null )
		{
			setPadding( this.options.getPadding() );
			setLeftMargin( this.options.getLeftMargin() );
			setOverflow( this.options.getOverflow() );
			setAllowCut( this.options.getAllowCut() );
			setAlign( this.options.getAlign() );
			setVAlign( this.options.getVAlign() );
			// A fixed size needs both width and height positive; otherwise a break width sets the
			// width with a provisional height of 100.
			if ( this.options.getWidth() > 0 && this.options.getHeight() > 0 )
			{
				fixSize( this.options.getWidth(), this.options.getHeight() );
			}
			else if ( this.options.getBreakWidth() > 0 )
			{
				setSize( this.options.getBreakWidth(), 100 );
			}
			// A break width also turns on automatic line breaking and replaces the align set above
			// with "top".
			if ( this.options.getBreakWidth() > 0 )
			{
				setAutoLinebreakEnabled( true );
				setLineBreakWidth( this.options.getBreakWidth() );
				setAlign( "top" );
			}
			if ( this.options.getPageWidth() > 0 )
			{
				setPageWidth( this.options.getPageWidth() );
			}
		}
		// Only initialize sets this fallback; layoutEquation later sizes the box from the layout
		// result.
		if ( this.getSize().width == 0 && this.getSize().height == 0 )
		{
			this.setSize( 1, 1 );	// make it so that the bounding box isn't visible when there is no math to lay out
		}
	}

    /**
     * Determines the Equation's size and ascent and paints it off-screen so it is ready when needed.
     */
    private synchronized void layoutEquation()
	{
		initialize();		
	
		// do a non-displayable pre-layout
		try
	    {
				this.root.layout();
		}
		catch ( Exception ex )
	    {
				System.out.println( Messages.getString("Equation layout error:") + ex );
				ex.printStackTrace();
		}
				
		// now paint the equation off-screen
		// so mathml elements get scaled and positioned properly
		// and we can get a valid ascent
		Image b = GraphicsUtilities.createImage( 1, 1, this.handler.getComponent() );
		offsetx = 0; offsety = 0;
	    breaks.removeAllElements();
		Graphics g = b.getGraphics();
		this.root.paint( g, 0, 0 );
		g.dispose();
		b = null; g = null;
		
		// determine/save box bounding info
		this.pwidth = this.getPreferredWidth();
		this.pheight = this.getPreferredHeight();
		this.pascent = this.getPreferredAscent();
		
		// adjust our size so we know where we are
		this.setSize( this.pwidth+1, this.pheight+1 );
		
		// we are initialized
		this.isInitialized = true;
    }
	
}
