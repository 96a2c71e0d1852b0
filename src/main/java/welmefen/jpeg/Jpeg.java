package welmefen.jpeg;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import welmefen.resources.Messages;

/**
 * Writes a Java AWT Image as a JPEG through javax.imageio. Errors are only printed, never thrown.
 */
public class Jpeg {

  /**
   * Write the JPEG to the named file at quality 75.
   */
  public Jpeg(Image image, String file) {
    // The trailing 0 fills the argument that is not used.
    this(image, file, 75, 0);
  }

  /**
   * Write the JPEG to an OutputStream at quality 75 and flush it. The stream stays open.
   */
  public Jpeg(Image image, OutputStream out) {
    try {
      write(image, out, 75);
    }
    catch (IOException e) {
      System.out.println(Messages.getString("Problems writing the JPEG file"));
      System.out.println(e);
    }
  }

  /**
   * Write the JPEG to the named file at the given quality (0 to 100). The last argument is not used.
   */
  public Jpeg(Image image, String file, int quality, int unused) {
    // The file is closed even when writing fails; the error is then printed.
    try (OutputStream out = new FileOutputStream(file)) {
      write(image, out, quality);
    }
    catch (IOException e) {
      System.out.println(Messages.getString("Problems writing the JPEG file"));
      System.out.println(e);
    }
  }

  private static void write(Image image, OutputStream out, int quality) throws IOException {
    // JPEG has no alpha, so the image is drawn onto an opaque RGB image first.
    BufferedImage img = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB);
    // Pixels the source leaves transparent come out black, the initial colour of the new RGB
    // image.
    img.getGraphics().drawImage(image, 0, 0, null);
    ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam param = writer.getDefaultWriteParam();
    // setCompressionQuality needs MODE_EXPLICIT; otherwise it throws IllegalStateException.
    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    // Quality 75 gives 0.75; a quality outside 0 to 100 falls outside 0 to 1 and makes this throw
    // IllegalArgumentException.
    param.setCompressionQuality(quality / 100f);
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    writer.setOutput(ios);
    writer.write(null, new IIOImage(img, null, null), param);
    writer.dispose();
    // Closing ios writes its buffer into out; out is only flushed.
    ios.close();
    out.flush();
  }
}
