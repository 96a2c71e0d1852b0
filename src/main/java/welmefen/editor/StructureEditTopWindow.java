package welmefen.editor;

import welmefen.app.Equation;

/**
 * Top window of the structure editor, holding toolbar menu, ruler and
 * display settings.
 */
public interface StructureEditTopWindow extends EditTopWindow {

	/**
	 * Add a toolbar menu entry
	 * for a new toolbar that is
	 * created.
	 * @param name2 The name to use for the menu entry.
	 * @param menuPosn The position at which to add it to the menu.
	 * @param addPane ADD_TB or ADD_TB_PANE to indicate whether it's a change
	 *  to the add toolbar menu or the swap toolbar panel menu.
	 */
	void addToolbarMenuEntry(String name2, int menuPosn, int addPane);

	/**
	 * Remove a toolbar menu entry
	 * for an already created toolbar
	 * that is being removed.
	 * @param name2 The name of the menu entry to remove.
	 * @param addPane ADD_TB or ADD_TB_PANE to indicate whether it's a change
	 *  to the add toolbar menu or the swap toolbar panel menu.
	 * @return The position of the menu entry prior to removal.
	 */
	int removeToolbarMenuEntry(String name2, int addPane);

	/**
	 * Gets ruler enabled.
	 */
	boolean getRulerEnabled();

	/**
	 * Sets ruler enabled.
	 */
	void setRulerEnabled(boolean enable);

	/**
	 * Gets ruler units.
	 */
	String getRulerUnit();

	/**
	 * Sets ruler units.
	 */
	void setRulerUnit(String unit);

	/**
	 * Gets display non mathml option.
	 */
	boolean getDisplayNonMML();

	/**
	 * Sets display non mathml option.
	 */
	void setDisplayNonMML(boolean value);

	/**
	 * Gets display non mathml types.
	 */
	int getNonMMLDisplayTypes();

	/**
	 * Sets display non mathml types.
	 */
	void setNonMMLDisplayTypes(int value);

	/**
	 * Gets display of warning.
	 */
	boolean getDisplayFMWarning();

	/**
	 * Sets display of warning.
	 */
	void setDisplayFMWarning(boolean value);

	/**
	 * Returns the math flow equation object
	 */
	Equation getMathMLDocument();

}
