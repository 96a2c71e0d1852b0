/*
 * Renders a small fraction with ImageWriter to GIF, JPEG and PNG, as files and as bytes, without a
 * display. Each image is read back through ImageIO so its size can be compared with the writer's
 * reported size, and for GIF and PNG the MathML is found in the image metadata. A transparent GIF
 * is checked pixel by pixel against the same equation painted onto an opaque image.
 */
package welmefen.app;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageWriterHeadlessTest {
    static final String MML = "<math><mfrac><mi>x</mi><mn>2</mn></mfrac></math>";

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    static {
        // Set in a static block so it is in place before any test here touches AWT.
        System.setProperty("java.awt.headless", "true");
    }

    /** The MathML in a GIF Application Extension or a PNG tEXt chunk. */
    static String embedded(IIOMetadata m) throws Exception {
        // The native tree holds a PNG text chunk as a tEXtEntry node and a GIF application
        // extension as bytes in a node's user object.
        IIOMetadataNode root = (IIOMetadataNode) m.getAsTree(m.getNativeMetadataFormatName());
        if (root.getElementsByTagName("tEXtEntry").getLength() > 0)
            return ((IIOMetadataNode) root.getElementsByTagName("tEXtEntry").item(0)).getAttribute("value");
        // Without any tEXtEntry the image is treated as a GIF, decoded as UTF-8.
        return new String((byte[]) ((IIOMetadataNode) root.getElementsByTagName("ApplicationExtension").item(0)).getUserObject(), "UTF-8");
    }

    static BufferedImage read(File f, boolean hasMathML) throws Exception {
        ImageReader r = ImageIO.getImageReaders(ImageIO.createImageInputStream(f)).next();
        r.setInput(ImageIO.createImageInputStream(f));
        // Metadata is checked before decoding; callers pass false for JPEG, where no MathML is
        // expected.
        if (hasMathML) assertTrue(embedded(r.getImageMetadata(0)).contains("<mfrac>"));
        return r.read(0);
    }

    @Test
    public void writesFilesAndBytesInEachFormat() throws Exception {
        ImageWriter w = new ImageWriter();
        for (String format : new String[] { "gif", "jpeg", "png" }) {
            File f = new File(tmp.getRoot(), "eq." + format);
            assertTrue(format, w.makeImage(MML, f.getPath(), format));
            BufferedImage img = read(f, !format.equals("jpeg"));
            // The decoded size must match what the writer reports after rendering.
            assertEquals(format, w.getEquationWidth(), img.getWidth());
            assertEquals(format, w.getEquationHeight(), img.getHeight());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            assertTrue(format, w.makeImageBytes(MML, format, bytes));
            assertEquals(format, w.getEquationWidth(), ImageIO.read(new ByteArrayInputStream(bytes.toByteArray())).getWidth());
        }
        // bmp must make makeImage return false, not throw.
        assertFalse(w.makeImage(MML, new File(tmp.getRoot(), "eq.bmp").getPath(), "bmp"));
        // a PNG file that can't be written is reported as a failure, as a GIF one is
        assertFalse(w.makeImage(MML, new File(tmp.getRoot(), "none/eq.png").getPath(), "png"));
    }

    @Test
    public void transparentGifAndPaintEquation() throws Exception {
        ImageWriter w = new ImageWriter();
        w.setTransparentBGColor(255, 255, 255);
        File f = new File(tmp.getRoot(), "eq.gif");
        assertTrue(w.makeImage(MML, f.getPath(), "gif"));
        BufferedImage img = read(f, true);
        BufferedImage painted = new BufferedImage(w.getEquationWidth(), w.getEquationHeight(), BufferedImage.TYPE_INT_RGB);
        // Painted onto an image of the reported size at x 0 and y ascent minus one, so the loop
        // below can compare it with the GIF pixel for pixel.
        w.paintEquation(MML, painted.getGraphics(), 0, w.getEquationAscent() - 1);
        boolean ink = false;
        // The GIF is transparent exactly where paintEquation leaves the white background.
        for (int y = 0; y < painted.getHeight(); y++)
            for (int x = 0; x < painted.getWidth(); x++) {
                boolean bg = painted.getRGB(x, y) == Color.white.getRGB();
                ink |= !bg;
                // The top byte of getRGB is alpha: 0 where the painted pixel is white, 0xff
                // elsewhere, e.g. 0xFF000000 >>> 24 is 0xff for black ink.
                assertEquals(bg ? 0 : 0xff, img.getRGB(x, y) >>> 24);
            }
        assertTrue(ink);
    }
}
