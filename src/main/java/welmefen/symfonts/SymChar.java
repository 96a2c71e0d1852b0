/*
 * Holds one symbol glyph: its metrics in the source font, plus the glyph picture packed as ints,
 * which getImage unpacks and decodes when asked. The height is fixed at construction as ascent
 * plus descent.
 */
package welmefen.symfonts;

import java.awt.Font;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SymChar {

	protected int ascent;
	protected int descent;
	protected int height;
	protected int width;
	protected int advance;
	protected int[] img_ints;
	protected int srcFontMeasure;
	protected Font srcFont;
	protected Image image;
	protected int nbytes;

	public int getAscent(){
		return ascent;
	}

	public int getDescent(){
        return descent;
	}

	public int getHeight(){
		return height;
	}

	public int getWidth(){
		return width;
	}

	public int getAdvance(){
		return advance;
	}

	public int getSrcFontMeasure() { return srcFontMeasure; }

	public Font getFont() { return srcFont; }

	/**
	 * Turns img_ints into nbytes bytes through ArrayData and decodes them with ImageIO. The result
	 * is not stored, so each call decodes again; a read failure prints the trace and returns null.
	 */
	public Image getImage(){
		if (image != null) return image;
		ArrayData data = new ArrayData();
		data.setInts(img_ints, nbytes);
		ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes());
		try {
		    try {
				ImageIO.setUseCache(false);
				return ImageIO.read(bis);
		    } finally {
				bis.close();
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		}
		return null;
	}


	public SymChar(int ascent, int descent, int width, int advance, int nbytes, int[] img_ints, int srcFontMeasure, Font srcFont){
        this.ascent = ascent;
        this.descent = descent;
        this.height = ascent + descent;
        this.width = width;
        this.advance = advance;
        this.img_ints = img_ints;
        this.nbytes = nbytes;
        this.srcFontMeasure = srcFontMeasure;
		this.srcFont = srcFont;

        this.image = null;
	}
}
