/*
 * Receives equation character-count events, both on each count change and on reaching the maximum
 * count.
 */
package welmefen.app;

import java.util.EventListener;

public interface EquationCharacterCountListener extends EventListener
{
    public void characterCountChanged(EquationCharacterCountEvent evt);
    public void maxCharacterCountReached(EquationCharacterCountEvent evt);
}
