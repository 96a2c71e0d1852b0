package welmefen.jpeg;

import java.awt.Image;
import java.io.OutputStream;

/** PLACEHOLDER */
public class Jpeg {
    public Jpeg(Image image, String file) { }
    public Jpeg(Image image, OutputStream out) { }
    public Jpeg(Image image, String file, int quality, int x) { }
}
