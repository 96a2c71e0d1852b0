package welmefen.util;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
*  Image observer that notifies its HeadlessMediaTracker on every
*  image update.
*/
public class HeadlessImageObserver implements ImageObserver
{
    HeadlessMediaTracker tracker = null;

    public HeadlessImageObserver() { }

    /**
     * Only a tracker in this package wires itself in here. The public no-argument form never
     * notifies anyone.
     */
    HeadlessImageObserver(HeadlessMediaTracker t){
 	tracker = t;
    }
  
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height){
 	if (tracker != null)
 	    tracker.setDone();
 	// The tracker is woken on every update, including partial ones. Returning false once a frame,
 	// the whole image, an error or an abort arrives tells the toolkit to stop sending updates.
 	return (infoflags & (FRAMEBITS | ALLBITS | ERROR | ABORT)) == 0; // call again if not done
    }
}
