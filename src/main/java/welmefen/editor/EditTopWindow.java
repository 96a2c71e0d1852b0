/*
 * Declares what a top-level editor window offers to dialogs and tools: toolbar choice and its
 * config file, editing and line-break preferences, scheme colors, repainting the equation and
 * running command IDs. EqSaveDialog casts its owner Frame or Dialog to this type, so any window
 * that opens that dialog must implement it.
 */
package welmefen.editor;

import java.awt.Color;

public interface EditTopWindow 
{
  /**
   * Toolbar identifiers are distinct single bits (1 and 2), so they can be tested or combined with
   * bitwise operators.
   */
  public static final int PALETTES_TOOLBAR = 1;
  public static final int TABBED_TOOLBAR = 1<<1;
  
  public void setToolbarPreferences(String toolbarName, String configFile);

  public String loadToolbarConfigFile(int whichToolbar);

  public String getToolbarConfigFile();

  public String getToolbarName();
  
  /**
   * Sets all six editing flags in one call; each flag has its own getter below.
   */
  public void setEditingPreferences(int spacebarBehavior,
                                    boolean autoStretchy,
                                    boolean autoItalics,
                                    boolean autoFunctions,
                                    boolean upperGreekNormal,
                                    boolean differentialDDoubleStruck);
  
  public int getSpacebarBehavior();
  public boolean getAutoStretchy();
  public boolean getAutoItalics();
  public boolean getAutoFunctions();
  public boolean getUpperGreekNormal();
  public boolean getDifferentialDDoubleStruck();

  public Color getSchemeColor();
  public Color getSchemeColorDark();

  public void repaintEquation();
  public void processCommandID(int commandID);
  public boolean isAutoLinebreakEnabled();
  public int getLinebreakWidth();
  public boolean isDSILinebreakOpEnabled();
  public void setLinebreakPreferences(boolean autoLinebreak,
                                      int lineWidth,
                                      boolean showLinebreakChar);

  public void closeErrorHandler();
}
