/*
 * Holds the rendering options an equation reads when it is laid out: point size, colors, screen
 * DPI, fixed or wrapping size, margins and alignment. Every field has a default, so an instance
 * made with no arguments is usable as it is. The two long constructors fill everything except page
 * width and DPI. DEquation.updateProperties copies the colors and point size and turns the DPI
 * into a zoom percent, and its initialize step applies the rest before layout.
 */
package welmefen.app;

import java.awt.Color;
import java.awt.Toolkit;

import welmefen.util.GraphicsUtilities;

/**
 * Rendering options for an equation, determining text-wrap and size.
 */
public class EquationOptions
{
    private int padding = 0;
    private int pointsize = 18;
    /**
     * A value above zero turns on automatic line breaking at this width. DEquation then also sets
     * align to "top", overriding the align field.
     */
    private int breakWidth = 0;
	private int pageWidth = 0;
    private int leftMargin = 0;
    /**
     * DEquation fixes the size only when both preferred width and height are above zero.
     * Otherwise, a positive break width sizes it to breakWidth by 100.
     */
    private int preferredWidth = 0;
    private int preferredHeight = 0;
	/**
	 * DEquation turns this into a zoom of 100 * dpi / 72. So the headless default of 72 gives 100
	 * percent, and a 96 DPI screen gives 133.3.
	 */
	private int resolution = GraphicsUtilities.isHeadless() ? 72 : Toolkit.getDefaultToolkit().getScreenResolution();
	private boolean overflowMarker = false;
    private boolean allowCut = false;
    private String align = "center";
    private String valign = "middle";
    private Color fgcolor = Color.black;
    private Color bgcolor = Color.white;
   

	public EquationOptions()
	{ 
		super(); 
	}


    /**
     * Leaves pageWidth at 0 and resolution at its default, which must be set through the setters.
     */
    public EquationOptions(
		int padding,
		int pointsize, 
		int breakwidth, 
		int leftmargin, 
		int preferredwidth,
		int preferredheight, 
		boolean overflow, 
		boolean allowcut, 
		String align, 
		String valign, 
		Color fgcolor, 
		Color bgcolor )
	{
		this.padding = padding;
		this.pointsize = pointsize; 
		this.breakWidth = breakwidth; 
		this.leftMargin = leftmargin; 
		this.preferredWidth = preferredwidth;
		this.preferredHeight = preferredheight; 
		this.overflowMarker = overflow; 
		this.allowCut = allowcut; 
		this.align = align; 
		this.valign = valign; 
		this.fgcolor = fgcolor; 
		this.bgcolor = bgcolor; 
	}


    /**
     * Identical to the constructor above. The fullsize argument is accepted but never stored.
     */
    public EquationOptions(
		int padding,
		int pointsize, 
		int breakwidth, 
		int leftmargin, 
		int preferredwidth,
		int preferredheight, 
		boolean fullsize, 
		boolean overflow, 
		boolean allowcut, 
		String align, 
		String valign, 
		Color fgcolor, 
		Color bgcolor )
	{
		this.padding = padding;
		this.pointsize = pointsize; 
		this.breakWidth = breakwidth; 
		this.leftMargin = leftmargin; 
		this.preferredWidth = preferredwidth;
		this.preferredHeight = preferredheight; 
		this.overflowMarker = overflow; 
		this.allowCut = allowcut; 
		this.align = align; 
		this.valign = valign; 
		this.fgcolor = fgcolor; 
		this.bgcolor = bgcolor; 
	}


	public int getPadding() { return this.padding; }
	public void setPadding( int padding ) { this.padding = padding; }

    public int getPointsize() { return this.pointsize; }
    public void setPointsize( int ptsize ) { this.pointsize = ptsize; }

	public int getDPI() { return this.resolution; }
	public void setDPI( int res ) { this.resolution = res; }

	public int getBreakWidth() { return this.breakWidth; }
	public void setBreakWidth( int width ) { this.breakWidth = width; }

	public int getPageWidth() { return this.pageWidth; }
	public void setPageWidth( int width ) { this.pageWidth = width; }

    public int getLeftMargin() { return this.leftMargin; }
    public void setLeftMargin( int margin ) { this.leftMargin = margin; }

    public int getWidth() { return this.preferredWidth; }
    public void setWidth( int width ) { this.preferredWidth = width; }

    public int getHeight() { return this.preferredHeight; }
    public void setHeight( int height ) { this.preferredHeight = height; }

    /**
     * Always reports false, whatever was passed to setFullSize or the constructor.
     */
    public boolean getFullSize() 
	{ 
        return false; 
    }
    public void setFullSize( boolean f ) 
	{ 
    }


    public boolean getOverflow() { return this.overflowMarker; }
    public void setOverflow( boolean hasOverflow ) { this.overflowMarker = hasOverflow; }

    public boolean getAllowCut() { return this.allowCut; }
    public void setAllowCut( boolean allowCut ) { this.allowCut = allowCut; }

    public String getAlign() { return this.align; }
    public void setAlign( String hAlign ) { this.align = hAlign; }

    public String getVAlign() { return this.valign; }
    public void setVAlign( String vAlign ) { this.valign = vAlign; }

    /**
     * This pair and the FGColor pair read and write the same field, so either can be used.
     */
    public Color getForegroundColor() { return fgcolor; }
    public void setForegroundColor(Color fg) { fgcolor = fg; }
    
    public Color getFGColor() { return this.fgcolor; }
    public void setFGColor( Color fg ) { this.fgcolor = fg; }
    /**
     * This pair and the BGColor pair share the bgcolor field.
     */
    public Color getBackgroundColor() { return bgcolor; }
    public void setBackgroundColor(Color bg) { bgcolor = bg; } 
    
    public Color getBGColor() { return this.bgcolor; }
    public void setBGColor( Color bg ) { this.bgcolor = bg; }

}
