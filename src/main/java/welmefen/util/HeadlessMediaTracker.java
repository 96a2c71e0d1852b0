package welmefen.util;

import java.awt.Image;
import java.awt.Toolkit;

/**
* Waits for a whole image to be prepared, giving up after one second.
*/
public class HeadlessMediaTracker
{
    Toolkit toolkit = null;
    Image image = null;
    HeadlessImageObserver myImgObserver = null;

    public HeadlessMediaTracker(Toolkit tk, Image img){
 	toolkit = tk;
 	image = img;
 	myImgObserver = new HeadlessImageObserver(this);
    }

    /**
     * Returns true only when prepareImage reports the image ready. It returns false after one
     * second or on interrupt, and an image that fails to load ends in the timeout.
     */
    public synchronized boolean waitForImage(){
        long tnow = System.currentTimeMillis();

	long tmax = tnow + 1000; // 1 seconds timeout then cry failed

 	// The image is rechecked after every wakeup, because setDone fires on partial updates too.
 	while (!toolkit.prepareImage(image, -1, -1, myImgObserver))
 	{
 	    long ms = tmax - System.currentTimeMillis();
 	    if (ms <= 0)
 		return false; // timeout
 	    try // wait until notification or timeout
 	    { 
 		// wait releases this monitor, which lets the synchronized setDone run and notify.
 		wait(ms);
 	    }
 	    catch (InterruptedException e)
 	    {	
 		// wait clears the interrupt status, and it is not set again before returning.
 		return false;
 	    }
   
 	} // while
 	return true;
    }

    synchronized void setDone() {
 	notifyAll();
    }
}
