package welmefen.editor;

import welmefen.app.EditorPanel;

/**
 * An implementation is bound to one EditorPanel through setOwner and released through destroy.
 */
public interface BlinkAdaptor
{
	// binds the adaptor to the EditorPanel it drives
	public void setOwner (EditorPanel ownerID);
	// releases the adaptor
	public void destroy();
}
