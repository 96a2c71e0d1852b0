package welmefen.gif;

import java.awt.AWTException;
import java.awt.Image;
import java.io.IOException;
import java.io.OutputStream;

/** PLACEHOLDER */
public class GIFEncoder {
    public GIFEncoder(Image image) throws AWTException { }
    public GIFEncoder(Image image, byte r, byte g, byte b) throws AWTException { }
    public void setApplicationData(String a, String b, String data) { }
    public void Write(OutputStream out) throws IOException { }
}
