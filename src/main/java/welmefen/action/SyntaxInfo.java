package welmefen.action;

import java.awt.Color;

/**
 * Syntax highlighting state of an expression: its kind, error status and the
 * resulting foreground, background and frame colors.
 */
public class SyntaxInfo
{
	public static final int NONE = 0;
	public static final int OPERATOR = 1;
	public static final int OPERAND = 2;
	public static final int FUNCTION = 3;
	public static final int WHITESPACE = 4;
	public static final int FENCE = 5;		//  the [, (, <, etc.
	public static final int WARNING = 6;	//  warnings: yellow, etc.
	public static final int ERROR = 7;	//  the red flags, etc.

	public int type = NONE;
	public int errorStatus = NONE;	//   for ERROR mode
	public int framestyle;
	private Color fgcolor, bgcolor, framecolor;
	public boolean blink;	//  this box is blinking

	/**
	 * Indexed by type or errorStatus, so each array needs one entry per constant from NONE (0) to
	 * ERROR (7); any other value throws ArrayIndexOutOfBoundsException in refresh.
	 */
	private static Color[] FG_COLORS = { Color.black, Color.red, Color.blue,
			Color.green.darker(), Color.black, Color.black, Color.black,
			Color.black, };
	/**
	 * A null background means no highlight fill; only WARNING and ERROR get one.
	 */
	private static Color[] BG_COLORS = { null, null, null, null, null, null,
			Color.yellow, Color.red, };
	private static Color[] FRAME_COLORS = { Color.white, Color.white,
			Color.white, Color.white, Color.white, Color.gray, Color.yellow,
			Color.red, };
	/**
	 * refresh reads this to decide whether a blinking box is in its visible phase.
	 */
	protected boolean blink_on;

	/**
	 * Initializes the expression type to NONE
	 */
	public SyntaxInfo()
	{
		this.type = NONE;
		this.refresh();
	}

	/**
	 * Initializes the expression type to "type"
	 */
	public SyntaxInfo(int type)
	{
		this.type = type;
		this.refresh();
	}

	/**
	 * Returns the color we should be foreground
	 */
	public Color getForegroundColor()
	{
		return fgcolor;
	}

	/**
	 * Returns the color we should be highlighted with
	 */
	public Color getBackgroundColor()
	{
		return bgcolor;
	}

	/** 
	 *  Returns the color of the frame around this expression
	 *  @return Color
	 */
	public Color getFrameColor()
	{
		return framecolor;
	}

	/**
	 * Sets the expression kind to "type"
	 */
	public void setType(int type)
	{
		this.type = type;
		refresh();
	}

	/**
	 * Sets this node as an error node (will blink)
	 */
	public void setError(int type)
	{
		this.errorStatus = type;
		this.blink = true;
		refresh();
	}
	/**
	 * Sets whether the node is supposed to blink or not
	 */
	public void setBlink(boolean blink)
	{
		// Doesn't call refresh, so the colors keep their old values until the next setType,
		// setError or setFrame.
		this.blink = blink;
	}
	/**
	 * Sets the frame style. 
	 */
	public void setFrame(int onoff)
	{
		this.framestyle = onoff;
		refresh();
	}

	protected void refresh()
	{
		// With an error set, the visible phase shows the error colors and the hidden phase falls
		// back to the type colors, so the box alternates between them.
		if (errorStatus != NONE)
		{
			if (blink_on || !blink)
			{
				this.fgcolor = FG_COLORS[errorStatus];
				this.bgcolor = BG_COLORS[errorStatus];
				this.framecolor = FRAME_COLORS[errorStatus];

			} else
			{
				this.fgcolor = FG_COLORS[type];
				this.bgcolor = BG_COLORS[type];
				this.framecolor = FRAME_COLORS[type];
			}
		} else
		{
			// Without an error, the hidden phase clears all three colors, so a blinking box
			// vanishes.
			if (blink_on || !blink)
			{
				this.fgcolor = FG_COLORS[type];
				this.bgcolor = BG_COLORS[type];
				this.framecolor = FRAME_COLORS[type];
			} else
			{
				this.fgcolor = null;
				this.bgcolor = null;
				this.framecolor = null;
			}
		}
	}
}
