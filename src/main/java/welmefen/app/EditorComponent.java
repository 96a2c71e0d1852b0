package welmefen.app;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JComponent;

/**
 *  An interface to the WebEQ Editor.
 */
public interface EditorComponent
{
	/**
	 * Given an open window, return a component to be placed
	 * in that window.  It will be sized to the available space.
	 */
	public JComponent getContentPane( Window aWindow );

	/**
	 *  Notifies the application that the component has been displayed or shown
	 *  on the screen.
	 */
	public void notifyComponentShown();
	
	/**
	 *  Updates the default equation properties for editing.
	 *  @param pointsize Default pointsize.
	 *  @param fg Default foreground color.
	 *  @param bg Default background color.
	 */
	public void updateEquationProperties( int pointsize, Color fg, Color bg );

	/**
	 *  Loads an EquationProvider for editing.
	 *  @param eq Equation instance to edit.
	 */
	public void setCurrentEquation( EquationProvider eq );

	/**
	 *  Loads a string of MathML for editing.
	 *  @param mml MathML for editing.
	 */
	public boolean setMathML( String mml );

	/**
	 *  Returns an EquationProvider, ready to be used.
	 */
	public EquationProvider getCurrentEquation();

	/**
	 *  Notifies the application that the component has been removed or hidden.
	 */
	public void notifyComponentHidden();

	/**
	 *  Clears the contents of the currently loaded Equation out of the component.
	 */
	public void clearCurrentEquation();

	/**
	 *  Returns a string of space separated tokens representing the current
	 *  configuration of the editor toolbar.
	 *  @return String String of space separated tokens, or null if no toolbar.
	 */
	public String getToolbarString();

	/**
	 *  Sets the toolbar for the editor based on a list of space separated tokens.
	 *  @param config String of space separated tokens.
	 *  @return true if successful.
	 */
	public boolean setToolbarString( String config );
}
