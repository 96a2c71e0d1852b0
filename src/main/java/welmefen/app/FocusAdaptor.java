/*
 * Empties, and later restores, the keyboard focus manager's default forward and backward traversal
 * key sets. While they are empty, those keys are not consumed as focus moves. Call
 * disableTraversalKeys before the listeners that need the keys run, and enableTraversalKeys
 * afterwards.
 */
package welmefen.app;

import java.awt.KeyboardFocusManager;
import java.util.Collections;
import java.util.Set;

/**
 * Call the disableTraversalKeys before the Actionlisteners are called.
 * Call the enableTraversalKeys when the window is closed.
 */
public class FocusAdaptor
{
	private Set forwardKeySet;
	private Set backwardKeySet;
	private KeyboardFocusManager manager;

	public FocusAdaptor()
	{
		// The defaults are captured here, so enableTraversalKeys restores the sets in effect when
		// this object was made, not any set later.
		manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
		this.forwardKeySet = manager.getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		this.backwardKeySet = manager.getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
	}

	public void disableTraversalKeys()
	{
		manager.setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
		manager.setDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
	}
	
	public void enableTraversalKeys()
	{
		manager.setDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardKeySet);
		manager.setDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardKeySet);
	}

}
