/*
 * Paints extended characters in one of three ways: as a glyph from a system font, as a
 * per-character image from a font block that is resized, recolored and cached, or as a shape drawn
 * with lines and arcs for each character code. paint draws straight onto a caller's Graphics, and
 * getCharImage builds an Image for the same three cases. Font and primitive characters are first
 * drawn black on white into an offscreen image, then passed through ScaleColorFilter and copied
 * into a BufferedImage by filterImage. Only font-block images are kept in imagePool.
 * graphics_paint stores the target position in the character's CharInfo, and every draw helper
 * reads its geometry from that object.
 */
package welmefen.fonts;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.util.Hashtable;

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.GraphicsUtilities;

/**
 *A class for drawing complex characters
 */


public final class CharRender {

/**
 * Cache of filtered font-block images, keyed by the string built in getImageCharImage. The shown
 * code only adds entries and never removes them. The lookup and the put both run inside the
 * synchronized getImageCharImage methods, so together they act as one step.
 */
static final Hashtable<String, Image> imagePool = new Hashtable<String, Image>();

/**
 * Stroke widths picked by point size p in drawBRACE, drawHAT, drawFROWN and drawCUB: under 12
 * gives 0.5, under 18 gives 0.7, under 26 gives 1.0, under 34 gives 1.5, under 50 gives 2.0, under
 * 70 gives 3.0, under 84 gives 4.0, and anything else gives 4.5. For example p = 20 uses stroke12,
 * width 1.0.
 */
static final BasicStroke stroke8 = new BasicStroke(0.5f);
static final BasicStroke stroke10 = new BasicStroke(0.7f);
static final BasicStroke stroke12 = new BasicStroke(1.0f);
static final BasicStroke stroke14 = new BasicStroke(1.5f);
static final BasicStroke stroke18 = new BasicStroke(2.0f);
static final BasicStroke stroke24 = new BasicStroke(3.0f);
static final BasicStroke stroke30 = new BasicStroke(4.0f);
static final BasicStroke stroke36 = new BasicStroke(4.5f);


/**
 * Paint the given character on g in foreground, background at position x,y
 */
public static void paint(Graphics g, ExtendedChar extChar, int x, int y, Color foreground, Color background, Component parent) {
	// The cast means the caller must pass a Graphics2D, otherwise a ClassCastException is thrown.
	// The antialiasing hint and the color stay set on g after this returns.
	Graphics2D g2 = (Graphics2D) g;
	if (FontBroker.isAntialiasingEnabled()) {
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
	g2.setColor(foreground);
	// The checks run in a fixed order: system font first, then a positive font block, otherwise
	// primitives. Each path reads y differently. font_paint gets the baseline moved by vadjust,
	// image_paint gets the top edge (y minus ascent) because drawImage places the top-left corner,
	// and graphics_paint gets the baseline unchanged.
	if (extChar.isSystemFont()) {
		font_paint(g2, extChar, x, y - extChar.vadjust);
	} else if (extChar.getFontBlock() > 0) {
		image_paint(g2, extChar, x, y - extChar.getAscent(), foreground, background);
	} else {
		graphics_paint(g2, extChar, x, y);
	}
}

/**
 * Create an image for the given character and color
 */
public static Image getCharImage(ExtendedChar extChar, Color foreground, Color background) {
	CharInfo ci = extChar.getCharInfo();
	// The image size is the CharInfo width and its full height.
	return getCharImage(extChar, foreground, background, ci.w, ci.getHeight());
}

/**
 * Create an image for the given character and color
 */
public static Image getCharImage(ExtendedChar extChar, Color foreground, Color background, int width, int height) {
	// Uses the same dispatch order as paint, so a character takes the same rendering path whether
	// it is painted or turned into an image.
	if (extChar.isSystemFont()) {
		return getFontCharImage(extChar, foreground, background, width, height);
	} else if (extChar.getFontBlock() > 0) {
		return getImageCharImage(extChar, foreground, background, width, height);
	} else {
		return getGraphicsCharImage(extChar, foreground, background, width, height);
	}
}

/**
 * Create and cache an image for the given character and color
 */
public synchronized static Image getImageCharImage(ExtendedChar extChar, Color foreground, Color background) {
	CharInfo ci = extChar.getCharInfo();
	return getImageCharImage(extChar, foreground, background, ci.w, ci.getHeight());
}

/**
 * Create and cache an image for the given character and color
 */
public synchronized static Image getImageCharImage(ExtendedChar extChar, Color foreground, Color background, int width, int height) {
	// The key uses both colors as RGB ints, the char, the height and the width. Black on white for
	// 'a' at height 20 and width 10 gives "-16777216--1-a-20-10". The key is built from the sizes
	// as requested, before clamping, so widths 0 and -3 get separate entries holding the same
	// 1-pixel-wide image.
	String colorKey = foreground.getRGB() + "-" + background.getRGB();
	String key = colorKey + "-" + extChar.getChar() + "-" + height + "-" + width;
	Image img = (Image) imagePool.get(key);
	if (img != null) {
		return img;
	}
	// When there is no source image, a message is printed and null is returned with nothing
	// cached, so a later call tries again.
	if (extChar.getCharImage() == null) {
		System.out.println(Messages.getString("can't create image for {0}", extChar.toString()));
		return null;
	}
	img = extChar.getCharImage();

	// Sizes are clamped to at least 1 before they reach the filter.
	if (width <= 0) {
		width = 1;
	}
	if (height <= 0) {
		height = 1;
	}

	// The filtered copy is cached, never the source image, so each color pair and size gets its
	// own entry.
	img = filterImage(img, new ScaleColorFilter(width, height, foreground, background));
	imagePool.put(key, img);
	return img;
}

/**
 * Create an image for the given system font char and color
 */
public static Image getFontCharImage(ExtendedChar extChar, Color foreground, Color background) {
	CharInfo ci = extChar.getCharInfo();
	return getFontCharImage(extChar, foreground, background, ci.w, ci.getHeight());
}

/**
 * Create an image for the given system font char and color
 */
public static Image getFontCharImage(ExtendedChar extChar, Color foreground, Color background, int width, int height) {
	// Same clamp to a minimum of 1 pixel as in the other image builders.
	if (width <= 0) {
		width = 1;
	}
	if (height <= 0) {
		height = 1;
	}
	Image img;
	try {
		img = GraphicsUtilities.createImage(width, height);
	} catch (java.lang.OutOfMemoryError e) {
		throw e;
	}
	// The glyph is drawn black on a white background, and the result is then handed to
	// ScaleColorFilter with the requested colors.
	Graphics g = img.getGraphics();
	g.setColor(Color.white);
	g.fillRect(0, 0, width, height);
	g.setColor(Color.black);
	// Passing the ascent as the baseline makes the top of the character box land at row 0 of the
	// image.
	font_paint(g, extChar, 0, extChar.getCharInfo().ascent);
	img = filterImage(img, new ScaleColorFilter(width, height, foreground, background));
	return img;
}

/**
 * Create an image for the given graphic char and color
 */
public static Image getGraphicsCharImage(ExtendedChar extChar, Color foreground, Color background) {
	CharInfo ci = extChar.getCharInfo();
	return getGraphicsCharImage(extChar, foreground, background, ci.w, ci.getHeight());
}

/**
 * Create an image for the given graphic char and color
 */
public static Image getGraphicsCharImage(ExtendedChar extChar, Color foreground, Color background, int width, int height) {
	// Same clamp to a minimum of 1 pixel as in the other image builders.
	if (width <= 0) {
		width = 1;
	}
	if (height <= 0) {
		height = 1;
	}
	Image img;
	try {
		img = GraphicsUtilities.createImage(width, height);
	} catch (java.lang.OutOfMemoryError e) {
		throw e;
	}
	Graphics g = img.getGraphics();
	g.setColor(Color.white);
	g.fillRect(0, 0, width, height);
	g.setColor(Color.black);
	// Passing the ascent as the baseline puts the shape's top at row 0. graphics_paint also writes
	// x = 0 and this y into the CharInfo.
	graphics_paint(g, extChar, 0, extChar.getCharInfo().ascent);
	img = filterImage(img, new ScaleColorFilter(width, height, foreground, background));
	return img;
}

/**
 * Paint the given system font character at the given (x, y) position
 */
private static void font_paint(Graphics g, ExtendedChar extChar, int x, int y) {
	// drawChars needs an array, so the character goes into a one-element array.
	char[] c = new char[1];
	c[0] = extChar.getChar();
	Graphics2D g2 = (Graphics2D) g;
	g2.setFont(extChar.getFont());
	// use the font's replacement character if there is one
	Character replaceChar = FontBroker.getReplaceChar(c[0], g2.getFont().getName());
	if (replaceChar != null) {
		c[0] = replaceChar.charValue();
	}
	g2.drawChars(c, 0, 1, x, y);
}

/**
 * Paint the given character on g at position x, y. The character consists
 * of images read from the appropriate font_block file
 */
private static void image_paint(Graphics g, ExtendedChar extChar, int x, int y, Color foreground, Color background) {
	// Calls the overload without a size, so the size comes from CharInfo and the image is served
	// from the cache when present. x and y give the top-left corner.
	g.drawImage(getImageCharImage(extChar, foreground, background), x, y, null);
}

/**
 * Paint the given character on g at position x, y. The character is
 * drawn with graphics primitives
 */
private static void graphics_paint(Graphics g, ExtendedChar extChar, int x, int y) {
	CharInfo ci = extChar.getCharInfo();
	// Position is handed to the helpers by writing it into the shared CharInfo. The helpers never
	// take x or y as parameters.
	ci.x = x;
	ci.y = y;
	// A character not listed here draws nothing. Some shapes are reached from two codes, for
	// example the over and under brackets, and the flag and int arguments choose the variant.
	switch (extChar.getChar()) {
		case '\u221a': // sqrt
			drawSQRT(ci, g);
			break;
		case '(': // left paren
			drawPAREN(ci, 0, g);
			break;
		case ')': // right paren
			drawPAREN(ci, 1, g);
			break;
		case '{': // left brace
			drawBRACE(ci, 0, g);
			break;
		case '}': // right brace
			drawBRACE(ci, 1, g);
			break;
		case '\u2016': // double vertical line
			drawVRUL(ci, g, true);
			break;
		case '|': // vertical line
			drawVRUL(ci, g, false);
			break;
		case '\u02dc': // tilde
			drawTILDE(ci, g);
			break;
		case '\u00a8': // double dot
			drawDDOT(ci, g);
			break;
		case '\ue1c0': // vector
			drawVEC(ci, g);
			break;
		case '\u02d9': // dot
			drawDOT(ci, g);
			break;
		case '\u00af': // bar
			drawBAR(ci, g);
			break;
		case '\u02c7': // caron
			drawHAT(ci, g, true);
			break;
		case '\uee5e': // hat
			drawHAT(ci, g, false);
			break;
		case '\u2322': // frown
			drawFROWN(ci, g);
			break;
		case ']': // right sq. brak.
			drawBRAK(ci, 1, 3, g);
			break;
		case '\u230b': // right floor
			drawBRAK(ci, 1, 1, g);
			break;
		case '[': // left sq. brak.
			drawBRAK(ci, 0, 3, g);
			break;
		case '\u230a': // left floor
			drawBRAK(ci, 0, 1, g);
			break;
		case '\u2309': // right ceiling
			drawBRAK(ci, 1, 2, g);
			break;
		case '\u2308': // left ceiling
			drawBRAK(ci, 0, 2, g);
			break;
		case '\u2329': // left angle bracket
			drawANGLE(ci, 0, g);
			break;
		case '\u232a': // right angle bracket
			drawANGLE(ci, 1, g);
			break;
		case '\u23b4': // over bracket
		case '\ue505':
			drawHBRAK(ci, g, true);
			break;
		case '\u23b5': // under bracket
		case '\ue504':
			drawHBRAK(ci, g, false);
			break;
		case '\u27f6': // right arrow (long)
			drawHARROW(ci, g, 1);
			break;
		case '\u27f5': // left arrow (long)
			drawHARROW(ci, g, 0);
			break;
		case '\u27f7': // two-headed arrow (long)
			drawHARROW(ci, g, 2);
			break;
		case '\ue191': // up arrow (long)
			drawVARROW(ci, g, 0);
			break;
		case '\ue193': // down arrow (long)
			drawVARROW(ci, g, 1);
			break;
		case '\ue195': // two-headed arrows (long)
			drawVARROW(ci, g, 2);
			break;
		case '\ufe37': // over brace
			drawCUB(ci, g, false);
			break;
		case '\ufe38': // under brace
			drawCUB(ci, g, true);
			break;
		case '\ufffd': // unknown entity
			drawUNKNOWN(ci, g);
			break;
		case '\ueffa':
			drawTEMPLATE(ci, g);
			break;
		case '\ueffb':
		case '\ueffc':
			drawGRAYTEMPLATE(ci, g);
			break;
	}
}

private static Image filterImage(Image img, ImageFilter filter) {
	Toolkit tk = Toolkit.getDefaultToolkit();

	// Runs the filter over the image's pixel source through the default Toolkit.
	Image filteredImage = tk.createImage(new FilteredImageSource(img.getSource(), filter));
	// Copies the filtered result into a new image of the same size, so every caller receives a
	// BufferedImage. The Graphics is disposed once drawing is done.
	BufferedImage bii = (BufferedImage) GraphicsUtilities.createImage(filteredImage.getWidth(null), filteredImage.getHeight(null));
	Graphics graphics = bii.createGraphics();
	graphics.drawImage(filteredImage, 0, 0, null);
	graphics.dispose();
	return bii;
}

private static void drawSQRT(CharInfo ci, Graphics g) {
	// y is the baseline and h counts upward from it. For w = 20, the left tick sits at x+2 (wl =
	// 2) and the bottom of the long stroke at xm = x+8.
	int x = ci.x, y = ci.y, w = ci.w;
	int h = ci.getHeight() - 1;
	int wl = (int) (0.1 * w);
	int xl = x + wl;
	int xm = x + (int) (0.4 * w);
	// Thickens the front stroke at larger sizes: 0 for p up to 12, 1 for p up to 24, and 2 above
	// that.
	int extra = (ci.p > 24) ? 2 : (ci.p > 12) ? 1 : 0;
	int[] xfront = {xm, xl + extra, xl, xm - extra, xm};
	int[] yfront = {y, (int) (y - h / 2.0), (int) (y - h / 2.0), y, y};

	// long stroke
	g.drawLine(x + w, y - h, xm, y);

	// front thick line
	g.drawPolygon(xfront, yfront, 5);
	// The quadrilateral runs from (xm, y) up to half height and back. It is both outlined and
	// filled to make a solid thick stroke.
	g.fillPolygon(xfront, yfront, 5);

	// left tick
	g.drawLine(xl, (int) (y - h / 2.0), x, (int) (y - h / 2.0 + 2));
}

/**
 * serif true draws two rules, and false draws one rule twice at the same column. Lines run from
 * the top (y minus a) to the bottom (y plus h minus a).
 */
private static void drawVRUL(CharInfo ci, Graphics g, boolean serif) {
	int x = ci.x, y = ci.y, w = ci.w, h = ci.getHeight(), a = ci.ascent;
	int[] cx = new int[2];
	if (serif) {
		cx[0] = w / 5;
		cx[1] = 4 * w / 5;
		// When the two columns at w/5 and 4w/5 are under 3 pixels apart, they move to the box
		// edges. For w = 3 the columns 0 and 2 become 0 and 3.
		if (cx[1] - cx[0] < 3) {
			cx[0] = 0;
			cx[1] = w;
		}
	} else {
		cx[0] = w / 2;
		cx[1] = cx[0];
	}
	for (int i = 0; i < 2; i++) {
		g.drawLine(x + cx[i], y + h - a, x + cx[i], y - a);
		// Above p 18 each rule gains a second column one pixel to the right. For the double rule
		// this only happens when the gap exceeds 2, so the two rules never merge.
		if (ci.p > 18 && ((serif && cx[1] - cx[0] > 2) || (!serif))) {  // add weight if appropriate
			g.drawLine(x + cx[i] + 1, y + h - a, x + cx[i] + 1, y - a);
		}
	}
}

/**
 * type 0 draws the stem on the left edge and any other value on the right. weight bit 1 adds the
 * bottom bar and bit 2 the top bar, so 3 gives a square bracket, 1 a floor and 2 a ceiling.
 */
private static void drawBRAK(CharInfo ci, int type, int weight, Graphics g) {
	int h, baseline;
	h = ci.getHeight();
	int x = ci.x, y = ci.y;
	// The baseline here is the bottom pixel row of the box. After h is reduced by one, baseline
	// minus h is the top row.
	baseline = y + h - ci.ascent - 1;
	h--;
	int thick = 0;
	int w = ci.w - 1;
	if (ci.p > 18) {
		thick = 1;
	}
	// When thick is 1, each stroke is drawn again one pixel inward.
	if (type == 0) {
		g.drawLine(x, baseline, x, baseline - h);
		g.drawLine(x + thick, baseline, x + thick, baseline - h);
	} else {
		g.drawLine(x + w, baseline, x + w, baseline - h);
		g.drawLine(x + w - thick, baseline, x + w - thick, baseline - h);
	}
	if ((weight & 1) != 0) {
		g.drawLine(x, baseline, x + w, baseline);
		g.drawLine(x, baseline - thick, x + w, baseline - thick);
	}
	if ((weight & 2) != 0) {
		g.drawLine(x, baseline - h, x + w, baseline - h);
		g.drawLine(x, baseline - h + thick, x + w, baseline - h + thick);
	}
}

/**
 * direction 0 puts the point at mid-height on the left edge, and any other value puts it on the
 * right. Above p 18 a second copy is drawn one pixel to the side.
 */
private static void drawANGLE(CharInfo ci, int direction, Graphics g) {
	int h = ci.getHeight();
	int x = ci.x, y = ci.y, baseline = y + h - ci.ascent;
	int thick = 0;
	int w = ci.w - 1;
	if (ci.p > 18) {
		thick = 1;
	}
	if (direction == 0) {
		g.drawLine(x + w, baseline, x, baseline - h / 2);
		g.drawLine(x, baseline - h / 2, x + w, baseline - h);
		g.drawLine(x + w + thick, baseline, x + thick, baseline - h / 2);
		g.drawLine(x + thick, baseline - h / 2, x + w + thick, baseline - h);
	} else {
		g.drawLine(x, baseline, x + w, baseline - h / 2);
		g.drawLine(x + w, baseline - h / 2, x, baseline - h);
		g.drawLine(x - thick, baseline, x + w - thick, baseline - h / 2);
		g.drawLine(x + w - thick, baseline - h / 2, x - thick, baseline - h);
	}
}

private static void drawBRACE(CharInfo ci, int direction, Graphics g) {
	Graphics2D g2 = (Graphics2D) g;
	if (ci.p < 12) {
		g2.setStroke(stroke8);
	} else if (ci.p < 18) {
		g2.setStroke(stroke10);
	} else if (ci.p < 26) {
		g2.setStroke(stroke12);
	} else if (ci.p < 34) {
		g2.setStroke(stroke14);
	} else if (ci.p < 50) {
		g2.setStroke(stroke18);
	} else if (ci.p < 70) {
		g2.setStroke(stroke24);
	} else if (ci.p < 84) {
		g2.setStroke(stroke30);
	} else {
		g2.setStroke(stroke36);
	}
	// width, 1.5 times the stroke width, insets the brace so the stroke is not clipped. y becomes
	// the bottom (baseline plus descent) minus half of that.
	BasicStroke stroke = ((BasicStroke) g2.getStroke());
	float width = 1.5f * stroke.getLineWidth();
	double x = ci.x;
	double y = ci.y + ci.descent - (width / 2);
	double w = ci.w;
	double h = ci.getHeight() - width;
	double halfHeight = h / 2;
	double r = w;
	double longR = 2 * r;
	// a is the height of each arc's ellipse. For w = 6, height 40 and p 20: width 1.5, h 38.5,
	// halfHeight 19.25, r 6, so a = min(12, 9.625) = 9.625.
	double a = Math.min(longR, halfHeight / 2);
	// The pieces are a top arc, an upper line, two arcs meeting at the middle, a lower line and a
	// bottom arc. When direction is not 0, the two upper arcs move down by halfHeight and the two
	// lower arcs move up by halfHeight, while the lines stay in place.
	AffineTransform offset = AffineTransform.getTranslateInstance(0, (direction == 0) ? 0 : -halfHeight);
	AffineTransform negOffset = AffineTransform.getTranslateInstance(0, (direction == 0) ? 0 : halfHeight);
	g2.draw(negOffset.createTransformedShape(new Arc2D.Double(x + r / 2, y - h, r, a, 90, 90, Arc2D.OPEN)));
	g2.draw(new Line2D.Double(x + r / 2, y - h + a / 2, x + r / 2, y - halfHeight - a / 2));
	g2.draw(negOffset.createTransformedShape(new Arc2D.Double(x - r / 2, y - halfHeight - a, r, a, 270, 90, Arc2D.OPEN)));
	g2.draw(offset.createTransformedShape(new Arc2D.Double(x - r / 2, y - halfHeight, r, a, 0, 90, Arc2D.OPEN)));
	g2.draw(new Line2D.Double(x + r / 2, y - halfHeight + a / 2, x + r / 2, y - a / 2));
	g2.draw(offset.createTransformedShape(new Arc2D.Double(x + r / 2, y - a, r, a, 180, 90, Arc2D.OPEN)));
}

private static void drawPAREN(CharInfo ci, int direction, Graphics g) {
	int x = ci.x, y = ci.y, w = ci.w, h = ci.getHeight(), a = ci.ascent;
	// ang is half the swept angle in degrees. For h = 20 and w = 5, atan(2) is about 63.4, which
	// truncates to 63, so a left paren sweeps from 117 to 243 degrees.
	int ang = (int) ((Math.atan((h) / (2.0 * w)) / Math.PI) * 180);
	if (direction == 0) {
		g.drawArc((int) (x + 0.2 * w + 1), y - a, 2 * w, h, 180 - ang, 2 * ang);
		// Larger sizes add arcs on slightly wider ellipses beside the first one to thicken the
		// curve.
		if (ci.p > 18) {
			g.drawArc((int) (x + 0.2 * w), y - a, 2 * w + 2, h, 180 - ang, 2 * ang);
		}
		if (ci.p > 24) {
			g.drawArc((int) (x + 0.2 * w) - 1, y - a, 2 * w + 4, h, 180 - ang, 2 * ang);
		}
		if (ci.p > 30) {
			g.drawArc((int) (x + 0.2 * w), y - a, 2 * w, h, 180 - ang, 2 * ang);
		}
		if (ci.p > 36) {
			g.drawArc((int) (x + 0.2 * w) - 2, y - a, 2 * w + 6, h, 180 - ang, 2 * ang);
			g.drawArc((int) (x + 0.2 * w) - 3, y - a, 2 * w + 8, h, 180 - ang, 2 * ang);
		}
		if (ci.p > 48) {
			g.drawArc((int) (x + 0.2 * w) - 4, y - a, 2 * w + 10, h, 180 - ang, 2 * ang);
		}
	} else {
		// The right paren sweeps the same angle centered on 0 degrees, drawn clockwise from ang.
		g.drawArc((int) (x - 1.2 * w), y - a, 2 * w, h, ang, -2 * ang);
		if (ci.p > 18) {
			g.drawArc((int) (x - 1.2 * w) - 1, y - a, 2 * w + 2, h, ang, -2 * ang);
		}
		if (ci.p > 24) {
			g.drawArc((int) (x - 1.2 * w) - 2, y - a, 2 * w + 4, h, ang, -2 * ang);
		}
		if (ci.p > 30) {
			g.drawArc((int) (x - 1.2 * w) + 1, y - a, 2 * w, h, ang, -2 * ang);
		}
		if (ci.p > 36) {
			g.drawArc((int) (x - 1.2 * w) - 3, y - a, 2 * w + 6, h, ang, -2 * ang);
			g.drawArc((int) (x - 1.2 * w) - 4, y - a, 2 * w + 8, h, ang, -2 * ang);
		}
		if (ci.p > 48) {
			g.drawArc((int) (x - 1.2 * w) - 5, y - a, 2 * w + 10, h, ang, -2 * ang);
		}
	}
}

private static void drawHARROW(CharInfo ci, Graphics g, int type) {
	// h is half the character height and sets the arrowhead's half-spread. The baseline here is
	// the vertical middle of the box plus one pixel.
	int x = ci.x, y = ci.y, w = ci.w, h = (ci.ascent + ci.descent) / 2, baseline = y - ci.ascent + h + 1;

	// Above p 24 the shaft and heads are drawn again one pixel over to double their weight.
	g.drawLine(x, baseline, x + w, baseline);
	if (ci.p > 24) {
		g.drawLine(x, baseline + 1, x + w, baseline + 1);
	}

	// type 1 gives a right head, type 0 a left head, and type 2 both. Each barb reaches back 1.4h
	// horizontally and h vertically.
	if ((type == 1) || (type == 2)) {
		g.drawLine(x + w - (int) (1.4 * h), baseline - h, x + w, baseline);
		g.drawLine(x + w - (int) (1.4 * h), baseline + h, x + w, baseline);
		if (ci.p > 24) {
			g.drawLine(x + w - (int) (1.4 * h) - 1, baseline - h, x + w - 1, baseline);
			g.drawLine(x + w - (int) (1.4 * h), baseline + h + 1, x + w, baseline + 1);
		}
	}

	if ((type == 0) || (type == 2)) {
		g.drawLine(x + (int) (1.4 * h), baseline - h, x, baseline);
		g.drawLine(x + (int) (1.4 * h), baseline + h, x, baseline);
		if (ci.p > 24) {
			g.drawLine(x + (int) (1.4 * h) + 1, baseline - h, x + 1, baseline);
			g.drawLine(x + (int) (1.4 * h), baseline + h + 1, x, baseline + 1);
		}
	}
}

private static void drawVARROW(CharInfo ci, Graphics g, int type) {
	int x = ci.x, y = ci.y, w = ci.w, a = ci.ascent, d = ci.descent;

	// h is half the width, so the shaft sits at the center column. Each barb rises or falls 1.1h
	// from the tip.
	int h = w / 2;
	int midx = x + h;

	g.drawLine(midx, y + d, midx, y - a);
	if (ci.p > 24) {
		g.drawLine(midx + 1, y + d, midx + 1, y - a);
	}

	// type 0 gives an up head, type 1 a down head, and type 2 both. The shaft spans from descent
	// below to ascent above the baseline.
	if ((type == 0) || (type == 2)) {
		g.drawLine(x, y - a + (int) (1.1 * h), midx, y - a);
		g.drawLine(x + w, y - a + (int) (1.1 * h), midx, y - a);
		if (ci.p > 24) {
			g.drawLine(x + 1, y - a + (int) (1.1 * h), midx + 1, y - a);
			g.drawLine(x + w - 1, y - a + (int) (1.1 * h), midx, y - a);
		}
	}
	if ((type == 1) || (type == 2)) {
		g.drawLine(x, y + d - (int) (1.1 * h), midx, y + d);
		g.drawLine(x + w, y + d - (int) (1.1 * h), midx, y + d);
		if (ci.p > 24) {
			g.drawLine(x + 1, y + d - (int) (1.1 * h), midx + 1, y + d);
			g.drawLine(x + w - 1, y + d - (int) (1.1 * h), midx, y + d);
		}
	}
}

private static void drawUNKNOWN(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w;
	int h = ci.getHeight();

	// The box is inset 1 pixel, or 2 above p 18. drawRect covers width plus one, so w = 10 with
	// inset 1 spans x+1 through x+9.
	int diff = (ci.p > 18) ? 2 : 1;
	g.drawRect(x + diff, y - ci.ascent + diff, w - 2 * diff, h - 2 * diff);
}

private static void drawTEMPLATE(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w;
	int h = ci.getHeight();

	int diff = (ci.p > 18) ? 2 : 1;
	g.drawRect(x + diff, y - ci.ascent + diff, w - 2 * diff, h - 2 * diff);
}

/**
 * Same inset rectangle as drawTEMPLATE but filled, with the darker color left set on g afterwards.
 */
private static void drawGRAYTEMPLATE(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w;
	int h = ci.getHeight();

	int diff = (ci.p > 18) ? 2 : 1;
	g.setColor(UIConstants.BUTTON_PANEL_BACKGROUND.darker());
	g.fillRect(x + diff, y - ci.ascent + diff, w - 2 * diff, h - 2 * diff);
}

private static void drawBAR(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w;
	// The bar is drawn on row y itself, with a second row below when p is above 18.
	g.drawLine(x, y, x + w, y);
	if (ci.p > 18) {
		g.drawLine(x, y + 1, x + w, y + 1);
	}
}

private static void drawDOT(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w;
	int a = ci.ascent;

	// The dot's size is the ascent, at least 1. Below 3 it is a square pixel block, and from 3 up
	// it is an oval.
	if (a < 1) {
		a = 1;
	}
	if (a < 3) {
		// For w = 10 and a = 4, the dot starts at x+(int)(1.5+3) = x+4 and y-2, and is 4 by 4.
		g.fillRect(x + (int) (1.5 + (w - a) / 2), y - (int) (a / 2 + 0.6), a, a);
	} else {
		g.fillOval(x + (int) (1.5 + (w - a) / 2), y - (int) (a / 2 + 0.6), a, a);
	}
}

private static void drawDDOT(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w;
	int a = ci.ascent;

	if (a < 1) {
		a = 1;
	}
	if (a < 3) {
		// The two dots sit either side of the center. For w = 10 and a = 4, the left dot spans x+1
		// to x+4 and the right one starts at x+7.
		g.fillRect(x + w / 2 - a, y - (int) (a / 2 + 0.6), a, a);
		g.fillRect(x + (w + a) / 2, y - (int) (a / 2 + 0.6), a, a);
	} else {
		g.fillOval(x + w / 2 - a, y - (int) (a / 2 + 0.6), a, a);
		g.fillOval(x + (w + a) / 2, y - (int) (a / 2 + 0.6), a, a);
	}
}

private static void drawHAT(CharInfo ci, Graphics g, boolean aged) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w;
	int a = ci.ascent;
	// The ends of the two strokes sit at offset[0] above y and the apex at x+w/2 sits at
	// offset[1]. The default is a hat, with ends low at the descent and the apex high at a-1.
	int[] offset = {ci.descent, a - 1};
	// inverted (caron) shape
	if (aged) {
		// When aged is true the offsets swap, giving the inverted caron with its apex low.
		offset[0] = a - 1;
		offset[1] = ci.descent;
	}
	Graphics2D g2 = (Graphics2D) g;

	if (ci.p < 12) {
		g2.setStroke(stroke8);
	} else if (ci.p < 18) {
		g2.setStroke(stroke10);
	} else if (ci.p < 26) {
		g2.setStroke(stroke12);
	} else if (ci.p < 34) {
		g2.setStroke(stroke14);
	} else if (ci.p < 50) {
		g2.setStroke(stroke18);
	} else if (ci.p < 70) {
		g2.setStroke(stroke24);
	} else if (ci.p < 84) {
		g2.setStroke(stroke30);
	} else {
		g2.setStroke(stroke36);
	}
	g2.draw(new Line2D.Double(x, y - offset[0], x + w / 2, y - offset[1]));
	g2.draw(new Line2D.Double(x + w - 1, y - offset[0], x + w / 2, y - offset[1]));
}

private static void drawFROWN(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w - 1;
	int a = ci.ascent;
	// thick follows the stroke tier, from 1 up to 4. It insets the arc so the wider strokes stay
	// inside the box.
	int thick = 1;
	Graphics2D g2 = (Graphics2D) g;

	if (ci.p < 12) {
		g2.setStroke(stroke8);
	} else if (ci.p < 18) {
		g2.setStroke(stroke10);
	} else if (ci.p < 26) {
		g2.setStroke(stroke12);
		thick = 2;
	} else if (ci.p < 34) {
		g2.setStroke(stroke14);
		thick = 2;
	} else if (ci.p < 50) {
		g2.setStroke(stroke18);
		thick = 3;
	} else if (ci.p < 70) {
		g2.setStroke(stroke24);
		thick = 3;
	} else if (ci.p < 84) {
		g2.setStroke(stroke30);
		thick = 4;
	} else {
		g2.setStroke(stroke36);
		thick = 4;
	}
	// Draws the top 160 degrees of an ellipse 1.6 times the ascent tall, which leaves 10 degrees
	// off each end.
	g2.draw(new Arc2D.Double(x + thick / 2, y - a + thick / 2, w - thick, 1.6 * a, 10, 160, Arc2D.OPEN));
}

private static void drawVEC(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w - 1;
	int a = ci.ascent;

	// The shaft lies on row y, with a single barb rising from 1.3a back of the tip to the ascent.
	g.drawLine(x, y, x + w, y);
	g.drawLine(x + w - (int) (1.3 * a), y - a, x + w, y);
	if (ci.p > 24) {
		g.drawLine(x, y + 1, x + w, y + 1);
		g.drawLine(x + w - (int) (1.3 * a) - 1, y - a, x + w - 1, y);
	}
}

private static void drawTILDE(CharInfo ci, Graphics g) {
	int x = ci.x;
	int y = ci.y;
	int w = ci.w;
	int h = 0;
	// w/5 uses integer division. w1 and h1 are both at least 1, and h1 grows by one for every 15
	// points of size.
	double w1 = w / 5;
	int h1 = ci.p / 15;
	if (w1 < 1) {
		w1 = 1.0;
	}
	if (h1 < 1) {
		h1 = 1;
	}
	int offset = 1;
	if (ci.p > 24) {
		offset = 2;
	}
	// Five segments: up, flat, down across the middle, flat, then up to the end. For w = 20 and p
	// = 15 the points are x, x+4, x+8, x+12, x+16 and x+20, at heights y, y-1, y-1, y+1, y+1 and
	// y. Above p 24 the loop draws two rows.
	for (int i = y; i < y + offset; i++) {
		g.drawLine(x, i, (int) (x + w1), i - h1);
		g.drawLine((int) (x + w1), i - h1, (int) (x + 2 * w1), i - h1);
		g.drawLine((int) (x + 2 * w1), i - h1, (int) (x + w - 2 * w1), i + h1);
		g.drawLine((int) (x + w - 2 * w1), i + h1, (int) (x + w - w1), i + h1);
		g.drawLine((int) (x + w - w1), i + h1, x + w, i);
	}
}

private static void drawCUB(CharInfo ci, Graphics g, boolean over) {
	Graphics2D g2 = (Graphics2D) g;
	if (ci.p < 12) {
		g2.setStroke(stroke8);
	} else if (ci.p < 18) {
		g2.setStroke(stroke10);
	} else if (ci.p < 26) {
		g2.setStroke(stroke12);
	} else if (ci.p < 34) {
		g2.setStroke(stroke14);
	} else if (ci.p < 50) {
		g2.setStroke(stroke18);
	} else if (ci.p < 70) {
		g2.setStroke(stroke24);
	} else if (ci.p < 84) {
		g2.setStroke(stroke30);
	} else {
		g2.setStroke(stroke36);
	}
	BasicStroke stroke = ((BasicStroke) g2.getStroke());
	float width = 1.5f * stroke.getLineWidth();
	double x = ci.x + width / 2;
	double y = ci.y;
	double w = ci.w - width;
	// The arc height is twice the descent for an over brace and twice the ascent otherwise. r is
	// capped at w/4 so the four arcs fit across the width.
	double h = (over ? 2.0 * ci.descent : 2.0 * ci.ascent);
	double r = Math.min(2 * h, w / 4);
	// When over is true, the first two arcs move right by w/2 and the last two move left by w/2.
	// The two lines are not moved.
	AffineTransform offset = AffineTransform.getTranslateInstance(over ? w / 2 : 0, 0);
	AffineTransform negOffset = AffineTransform.getTranslateInstance(over ? -w / 2 : 0, 0);
	g2.draw(offset.createTransformedShape(new Arc2D.Double(x, y, r, h, 90, 90, Arc2D.OPEN)));
	g2.draw(new Line2D.Double(x + r / 2, y, x + w / 2 - r / 2, y));
	g2.draw(offset.createTransformedShape(new Arc2D.Double(x + w / 2 - r, y - h, r, h, 270, 90, Arc2D.OPEN)));
	g2.draw(negOffset.createTransformedShape(new Arc2D.Double(x + w / 2, y - h, r, h, 180, 90, Arc2D.OPEN)));
	g2.draw(new Line2D.Double(x + w / 2 + r / 2, y, x + w - r / 2, y));
	g2.draw(negOffset.createTransformedShape(new Arc2D.Double(x + w - r, y, r, h, 0, 90, Arc2D.OPEN)));
}

private static void drawHBRAK(CharInfo ci, Graphics g, boolean top) {
	// a is raised to at least 2, and d is reduced by one when it exceeds 1.
	int x = ci.x, y = ci.y, w = ci.w, h, a = (ci.ascent < 2) ? 2 : ci.ascent, d = (ci.descent > 1) ? ci.descent - 1 : ci.descent;
	int offset = 0;
	int thick = 0;

	if (ci.p > 24) {
		offset = 1;
	}
	if (ci.p > 18) {
		thick = 1;
	}
	// The horizontal line sits at y-a for the top bracket and at y+d for the bottom one. When
	// thick is set, a second line is drawn one row inward.
	h = (top ? a : -d);
	g.drawLine(x, y - h, x + w, y - h);
	if (thick != 0) {
		if (top) {
			g.drawLine(x, y - h + 1, x + w, y - h + 1);
		} else {
			g.drawLine(x, y - h - 1, x + w, y - h - 1);
		}
	}
	// The end stems span from y-a to y+d-1 on both edges. Above p 24 each edge gets a second stem
	// one pixel inward.
	for (int i = 0; i <= offset; i++) {
		g.drawLine(x + i, y - a, x + i, y + d - 1);
		g.drawLine(x + w - i, y - a, x + w - i, y + d - 1);
	}
}

}
