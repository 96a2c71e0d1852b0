package welmefen.editor;

/** This interface provides the methods needed to modify the entries
  * in the Editor Frame menu.
  */

public interface EditorMenuInterface
{
  /**
   * Each menu entry has a matching enable/disable pair, so callers switch entries individually to
   * match the current editing state.
   */
  public void disableUndoMenu();

  public void enableUndoMenu();

  public void disablePasteMenu();

  public void enablePasteMenu();

  public void disableCutMenu();

  public void enableCutMenu();

  public void disableCopyMenu();

  public void enableCopyMenu();

  public void disableCharsGroupMenu();

  public void enableCharsGroupMenu();

  public void disableCharsUngroupMenu();

  public void enableCharsUngroupMenu();

  public void disableAllMenus();

  public void enableAllMenus();

  public void disableProperties();

  public void updateProperties(SelectionAttributes attributes);
  
  public void update(String cmd, String val);
}
