/*
 * Holds a rendered template image with its cue text and its metrics.
 */
package welmefen.editor;

import java.awt.image.BufferedImage;

/** TemplateImage struct Class
 *
 */
public class TemplateImage{
	public int width = 0;
	public int ascent = 0;
	public int descent = 0;
	public int height = 0;
	
	public BufferedImage image = null;
	
	public String cue = null;
	
	public TemplateImage(String cue, int width, int ascent, int height, BufferedImage img){
		this.cue = cue;
		this.width = width;		
		this.ascent = ascent;
		this.height = height;
		// Descent is derived, not passed: height 20 with ascent 15 gives descent 5.
		this.descent = height - ascent;
		
		this.image = img;
	}
	
}
