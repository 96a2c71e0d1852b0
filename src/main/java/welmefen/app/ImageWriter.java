package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

import welmefen.gif.GIFEncoder;
import welmefen.jpeg.Jpeg;
import welmefen.png.PNGEncoder;
import welmefen.resources.Messages;
import welmefen.util.GraphicsUtilities;

/**
 * FEATURE-REDUCED class intended to allow de-novo generation of equation files
 * of GIFs, JPEGs, and PNGs.
 * 
 */
public class ImageWriter {
    private EquationOptions opts = null;
    private Frame imgobserver = null;
    private int pheight = -1;
    private int pwidth = -1;
    private int pascent = -1;
    private EquationProvider eq;
    private boolean hasTransparency = false;

    public static final String GIF = "gif";
    public static final String JPEG = "jpeg";
    public static final String PNG = "png";

    /**
     * Constructor.
     */
    public ImageWriter() {
        // A peer-backed Frame serves as the image observer. In headless mode it stays null and is
        // passed to the factory as null.
        if (!GraphicsUtilities.isHeadless()) {
            imgobserver = new Frame();
            imgobserver.addNotify();
        }
        opts = new EquationOptions();
    }

    /**
     * Create an image file out of the passed equation.
     * 
     * @param mathml
     *            String; MathML equation
     * @param fileName
     *            String; name of file to create (.png, .jpg, .gif extension not
     *            added)
     * @param format
     *            String; required output format (GIF, JPEG, PNG)
     * @return boolean, true if succeeded, false if not
     */
    public boolean makeImage(String mathml, String fileName, String format) throws java.awt.AWTException {
        Image img = getImage(mathml);
        // eq is reset by getImage, so a null eq here means the provider could not be created.
        if (img == null || eq == null) {
            return false;
        }

        // The formatted MathML replaces the input and is embedded in GIF and PNG output as
        // application data.
        mathml = eq.getFormattedMathML(0, 1, false, "", 1);

        boolean ret = false;
        // An unknown format string writes nothing and returns false.
        if (GIF.equals(format))
            ret = makeGif(img, fileName, mathml);
        else if (JPEG.equals(format))
            ret = makeJpeg(img, fileName);
        else if (PNG.equals(format))
            ret = makePng(img, fileName, mathml);

        return ret;
    }

    /**
     * Get the Image found by instantiating an equation editor, painting it, and
     * getting the image
     * 
     * @param mathml
     *            String
     * @return Image, maybe null
     */
    public Image getImage(String mathml) {
        eq = null;
        try {
            eq = DEquationFactory.instantiateEquationProvider(mathml, opts, imgobserver);
        } catch (Exception e) {
            System.err.println(Messages.getString("failed to create EquationProvider"));
            return null;
        }
        Dimension dim = eq.getEquationSize();
        pwidth = dim.width;
        pheight = dim.height;
        pascent = eq.getEquationAscent();

        return eq.instantiateImage();
    }

    /**
     * Create an output stream of bytes repesenting a given image.
     * 
     * @param mathml
     *            String; MathML for the equation
     * @param format
     *            (GIF, JPEG, PNG)
     * @param outStream
     *            An output stream for the image
     * @return boolean, true if succeeded, false if not
     */
    public boolean makeImageBytes(String mathml, String format, ByteArrayOutputStream outStream) {
        // Uses a local provider, so the eq field from getImage is untouched, though the size
        // fields are still overwritten.
        EquationProvider eq = null;
        try {
            eq = DEquationFactory.instantiateEquationProvider(mathml, opts, imgobserver);
        } catch (Exception e) {
            System.err.println(Messages.getString("failed to create EquationProvider"));
            return false;
        }

        mathml = eq.getFormattedMathML(0, 1, false, "", 1);

        Dimension dim = eq.getEquationSize();
        pwidth = dim.width;
        pheight = dim.height;
        pascent = eq.getEquationAscent();

        Image img = eq.instantiateImage();

        boolean ret = false;
        if (GIF.equals(format))
            ret = makeGifBytes(img, outStream, mathml);
        else if (JPEG.equals(format))
            ret = makeJpegBytes(img, outStream);
        else if (PNG.equals(format))
            ret = makePngBytes(img, outStream, mathml);

        return ret;
    }

    /**
     * Set the pixel padding around the equation
     * 
     * @param padding
     *            int
     */
    public void setPadding(int padding) {
        opts.setPadding(padding);
    }

    /**
     * Set the pixel fontsize for the equation
     * 
     * @param pointsize
     *            int
     */
    public void setPointsize(int pointsize) {
        opts.setPointsize(pointsize);
    }

    /**
     * Set the numbers of DPI for the equation
     * 
     * @param dpi
     *            int
     */
    public void setDPI(int dpi) {
        opts.setDPI(dpi);
    }

    /**
     * Set the maximum equation width
     * 
     * @param breakWidth
     *            int
     */
    public void setBreakWidth(int breakWidth) {
        opts.setBreakWidth(breakWidth);
    }

    /**
     * Set the foreground color, used for all text
     * 
     * @param red
     *            int (0..255)
     * @param green
     *            int (0..255)
     * @param blue
     *            int (0..255)
     */
    public void setFGColor(int red, int green, int blue) {
        opts.setForegroundColor(new Color(red, green, blue));
    }

    /**
     * Set the background color
     * 
     * @param red
     *            int (0..255)
     * @param green
     *            int (0..255)
     * @param blue
     *            int (0..255)
     */
    public void setBGColor(int red, int green, int blue) {
        opts.setBackgroundColor(new Color(red, green, blue));
    }

    /**
     * Set the transparent background color for PNG and GIF
     * 
     * @param red
     *            int (0..255)
     * @param green
     *            int (0..255)
     * @param blue
     *            int (0..255)
     */
    public void setTransparentBGColor(int red, int green, int blue) {
        hasTransparency = true;
        setBGColor(red, green, blue);
    }

    /**
     * Get the height of the equation
     * 
     * @return int
     */
    public int getEquationHeight() {
        return pheight;
    }

    /**
     * Get the width of the equation
     * 
     * @return int
     */
    public int getEquationWidth() {
        return pwidth;
    }

    /**
     * Get the ascent of the equation
     * 
     * @return int
     */
    public int getEquationAscent() {
        return pascent;
    }

    /**
     * Method for disposing of system resources that the ImageWriter is holding.
     */
    public void dispose() {
        if (imgobserver != null)
            imgobserver.dispose();
        return;
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
    }

    private boolean makeGif(Image img, String fileName, String mathml) throws java.awt.AWTException {
        GIFEncoder gifenc = null;
        try {
            // Clearing the flag here makes transparency a one-shot setting. The background colour
            // itself stays set.
            if (hasTransparency) {
                hasTransparency = false;
                gifenc = new GIFEncoder(img, (byte) opts.getBackgroundColor().getRed(), (byte) opts.getBackgroundColor().getGreen(), (byte) opts.getBackgroundColor().getBlue());
            } else {
                gifenc = new GIFEncoder(img);
            }
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(fileName));
            try {
                gifenc.setApplicationData(null, null, mathml);

                gifenc.Write(os);
            } finally {
                os.close();
            }
            return true;
        } catch (java.awt.AWTException badimage) {
            throw badimage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean makeGifBytes(Image img, ByteArrayOutputStream outStream, String mathml) {
        GIFEncoder gifenc = null;
        try {
            gifenc = new GIFEncoder(img);
            gifenc.setApplicationData(null, null, mathml);
            gifenc.Write(outStream);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * JPEG success is assumed. No error from the encoder is reported back, and JPEG output carries
     * no MathML.
     */
    private boolean makeJpeg(Image img, String fileName) {
        new Jpeg(img, fileName);
        return true;
    }

    private boolean makeJpegBytes(Image img, ByteArrayOutputStream outStream) {
        new Jpeg(img, outStream);
        return true;
    }

    private boolean makePng(Image img, String fileName, String mathml) {
        PNGEncoder png = new PNGEncoder(img);
        if (hasTransparency) {
            hasTransparency = false;
            png.setTransparentColor((byte) opts.getBackgroundColor().getRed(), (byte) opts.getBackgroundColor().getGreen(), (byte) opts.getBackgroundColor().getBlue());
        }
        png.setApplicationData("MathML", mathml);
        return png.write(fileName);
    }

    private boolean makePngBytes(Image img, ByteArrayOutputStream outStream, String mathml) {
        PNGEncoder png = new PNGEncoder(img);
        png.setApplicationData("MathML", mathml);
        return png.write(outStream);
    }
 
    /**
     * Paints directly without creating an image. Creation or painting failures are only logged.
     */
    public void paintEquation(String mathml, Graphics g, int x, int y) {
        EquationProvider eq = null;
        try {
            eq = DEquationFactory.instantiateEquationProvider(mathml, opts, imgobserver);
            eq.paintEquation(g, x, y, true);
        } catch (Exception e) {
            System.err.println(Messages.getString("failed to create EquationProvider"));
        }
    }
}
