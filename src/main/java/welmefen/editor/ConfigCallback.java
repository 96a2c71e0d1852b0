/*
 * Declares the operations toolbar buttons invoke on their owner; ConfigButtonPalette calls
 * processCommandID with a button's command id and entity label when a drag is released over it.
 */
package welmefen.editor;

import welmefen.schema.Box;

/**
 * Callbacks called by the configurable toolbar.
 *
 * @see ConfigToolbar
 */

public interface ConfigCallback {
  abstract void processCommandID (int id);
  abstract void processCommandID(int id, char c);
  abstract void processCommandID(int id, String prompt);
  abstract boolean insertCombining (String combCharStr);
  abstract boolean insertBoxFromToolbar (Box box);
  abstract boolean insertBoxFromToolbar (Box box, boolean isScrollTo);
  abstract void insertMathMLAtCursor
  (String mathml, boolean needProcessPriorities);
  abstract void gotoTemplate();
  abstract void setPromptString (String s);
}
