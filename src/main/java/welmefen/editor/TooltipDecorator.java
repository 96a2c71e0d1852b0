package welmefen.editor;

import javax.swing.JToolTip;

/**
 * To support the extension of the behavior on the tooltip display, we 
 * use a TooltipDecorator to encapsulate the capability. 
 * An instance of the library user's implementation of the interface
 * will be used to decorate the tooltip of the each ConfigButton
 * on specific events.
 * 
 */
public interface TooltipDecorator
{
	/** 
	 * implemented by user and used to decorate the tooltip.
	 */
	public void decorate(JToolTip toolTip);
	
}
