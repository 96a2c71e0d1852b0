package welmefen.util;

import java.awt.Color;
import java.awt.image.RGBImageFilter;

/**
 * Maps each pixel to black and sets its alpha from its brightness, with the input alpha discarded.
 * White becomes fully transparent and dark pixels become opaque.
 */
public class TransparentBackgroundFilter extends RGBImageFilter {
    public TransparentBackgroundFilter() {
        // Safe because the result depends only on the colour, not on x or y, so the palette can be
        // filtered instead of every pixel.
        canFilterIndexColorModel = true;
    }

    /**
     * Consider everything over 205 to be white. (This helps with anti-aliased edges.) Make whiteness close to 255 =
     * very light and close to 205 = very dark. Returns black with an alpha derived from the pixel's brightness.
     */
    public int filterRGB(int x, int y, int rgb) {
        Color theCol = new Color(rgb);
        int red = theCol.getRed();
        int green = theCol.getGreen();
        int blue = theCol.getBlue();
        int alpha;
        int nonWhiteness;

        alpha = 0; // really the whiteness
        // Examples: (206,206,206) is light, so alpha is 49. (210,210,200) is not, so alpha is 305
        // - 206 = 99. Black gives 305, capped at 255.
        nonWhiteness = (red + blue + green) / 3; // not quite the whiteness

        if (red > 205 && green > 205 && blue > 205) {
            // alpha is how dark it should be
            alpha = 255 - nonWhiteness;
        }
        else {
            // +50 to guard when red, blue and green are different values
            alpha = 255 - nonWhiteness + 50;

            if (alpha > 255) {
                alpha = 255;
            }
        }

        return (new Color(0, 0, 0, alpha)).getRGB();
    }
}
