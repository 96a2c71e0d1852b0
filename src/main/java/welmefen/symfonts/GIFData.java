package welmefen.symfonts;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;

import welmefen.gif.GIFEncoder;

public class GIFData extends ArrayData {
	Image image;

	public GIFData(){

		image = null;

	}

	/**
	 * Encodes the image as GIF. setBytes then replaces the stored image with one decoded from
	 * those bytes, so getImage returns the decoded copy, not the argument. When encoding fails,
	 * no bytes are stored and getImage returns the argument.
	 */
	public GIFData(Image image){
		this.image = image;

		GIFEncoder enc = null;
		ByteArrayOutputStream out = null;
		try{
			enc = new GIFEncoder(image);
			out = new ByteArrayOutputStream();

			enc.Write(out);
			this.setBytes(out.toByteArray());
		} catch(Exception exception){
			System.out.println("exception: " + exception);
		}


	}

	public Image getImage(){
		return image;
	}


	/**
	 * Rebuild the image on every byte change so the image and bytes stay in step.
	 */
	public void setBytes(byte[] bytes){
		super.setBytes(bytes);
		this.image = Toolkit.getDefaultToolkit().createImage(bytes);
	}


	public void setInts(int[] ints, int nbytes){
		super.setInts(ints, nbytes);
		this.image = Toolkit.getDefaultToolkit().createImage(this.bytes);
	}
}
