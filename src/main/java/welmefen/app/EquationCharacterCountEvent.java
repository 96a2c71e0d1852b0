package welmefen.app;

import java.awt.AWTEvent;

import javax.swing.JComponent;

/**
 * Event that announces whether the user has exceeded the maximum length for a MathML expression.
 */
public class EquationCharacterCountEvent extends AWTEvent
{
	/**
	 * Above AWTEvent.RESERVED_ID_MAX (1999), so it can't clash with the built-in AWT event IDs.
	 */
	private final static int ID = 0x7d1;

	private int charCount;

	/**
	 * Contruct event 
	 * @param source originating component
	 * @param charCount number of characters used
	 */
	public EquationCharacterCountEvent( JComponent source, int charCount )
	{
		super( source, ID );
		this.charCount = charCount;
	}

	/**
	 * Get the number of characters used by the equation
	 * @return number of characters used
	 */
	public int getCharacterCount()
	{
		return this.charCount;
	}
}
