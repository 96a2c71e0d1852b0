package welmefen.gif;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * A class to use Java AWT Images to generate a GIF. The pixels are encoded by javax.imageio,
 * which reduces them to a palette of at most 256 colours.
 */
public class GIFEncoder {

  private int w; //width
  private int h; //height
  private int pixs[]; //pixel data

  /**
   * Transparency
   */
  private boolean hasTransparency = false;
  private int transRGB;

  /**
   * Application Extension: 8-byte identifier, 3-byte authentication code and data
   */
  private String appID;
  private String appCode;
  private String appData = null;

  /**
   * Grabs the pixels of the image.
   */
  public GIFEncoder(Image image) throws AWTException {
    w = image.getWidth(null);
    h = image.getHeight(null);
    pixs = new int[w * h];
    // Scan size w puts row y at index y * w, the layout Write reads back.
    PixelGrabber pg = new PixelGrabber(image, 0, 0, w, h, pixs, 0, w);
    try {
      // A false return becomes an AWTException carrying the grabber's status flags.
      if (!pg.grabPixels()) { throw new AWTException("Grabber returned false: " + pg.status()); }
    }
    catch (InterruptedException e) {
      throw new AWTException("Interrupted grabbing pixels");
    }
  }

  /**
   * Takes a triple to signify the transparent colour.
   */
  public GIFEncoder(Image image, byte r, byte g, byte b) throws AWTException {
    this(image);
    hasTransparency = true;
    // Bytes are signed, so each is masked before shifting: r 0xff, g 0x00, b 0x80 give 0xff0080,
    // not a negative value.
    transRGB = ((r & 0xff) << 16) | ((g & 0xff) << 8) | (b & 0xff);
  }

  /**
   * Embeds data as a GIF Application Extension. A null identifier gives "MathML00" and a null
   * authentication code "1.0"; they are cut or padded to 8 and 3 characters.
   */
  public void setApplicationData(String id, String code, String data) {
    // Example: id "ABC" becomes "ABC     ", code "1.2.3" becomes "1.2".
    appID = ((id == null ? "MathML00" : id) + "        ").substring(0, 8);
    appCode = ((code == null ? "1.0" : code) + "   ").substring(0, 3);
    appData = data;
  }

  /**
   * Write the data to an OutputStream as a GIF file and flush it. The stream stays open.
   */
  public void Write(OutputStream out) throws IOException {
    // Pixels of the transparent colour get alpha 0, so that the palette gives them the transparent
    // index; all other pixels are opaque.
    BufferedImage img = new BufferedImage(w, h, hasTransparency ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    for (int i = 0; i < pixs.length; i++) {
      // The grabbed alpha is dropped; only the exact transparent RGB value ends up transparent.
      int rgb = pixs[i] & 0xffffff;
      // Row-major index: with w 4, i 9 is x 1, y 2.
      img.setRGB(i % w, i / w, hasTransparency && rgb == transRGB ? rgb : rgb | 0xff000000);
    }
    // Throws NoSuchElementException if no GIF writer is registered.
    ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
    IIOMetadata meta = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(img), null);
    if (appData != null) {
      String format = meta.getNativeMetadataFormatName();
      IIOMetadataNode root = (IIOMetadataNode) meta.getAsTree(format);
      IIOMetadataNode exts = new IIOMetadataNode("ApplicationExtensions");
      IIOMetadataNode ext = new IIOMetadataNode("ApplicationExtension");
      ext.setAttribute("applicationID", appID);
      ext.setAttribute("authenticationCode", appCode);
      // The extension data is the UTF-8 bytes of appData.
      ext.setUserObject(appData.getBytes("UTF-8"));
      exts.appendChild(ext);
      root.appendChild(exts);
      meta.setFromTree(format, root);
    }
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    writer.setOutput(ios);
    writer.write(null, new IIOImage(img, null, meta), null);
    writer.dispose();
    // Closing ios pushes its buffered bytes into out; out itself is only flushed.
    ios.close();
    out.flush();
  }
}
