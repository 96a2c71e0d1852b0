package welmefen.fonts;

import java.awt.Font;
import java.awt.Image;

/**
 * A character together with its font, font block and metrics. Font block 0 means a system font,
 * and the constructor and setFontBlock keep isSystem in step with it.
 */
public class ExtendedChar
{

    /*
     * This stores the character that this class represents. It behaves much
     * like what Java's fonts do and lets you plug in what you need at a later
     * time.
     */
    private char charCode = (char) 0;

    /*
     * This contains the font information. This is populated if the
     * setFont(Font) function is called, which lets you map a char to a Font and
     * then translate it to a Char Image.
     */
    private Font fn = null;

    /*
     * This stores the image if this char were part of a deluxe font when and if
     * it is loaded.
     */
    private Image charImage = null;

    /*
     * This defines the font(s) used by this character for rendering Indicates
     * which font class on valid.
     */
    private int fontBlock;

    /*
     * contains the width, height, size, ascent, and other information to render
     * thich character
     */
    private CharInfo fontInfo = new CharInfo();

    /*
     * True while the font block is 0
     */
    private boolean isSystem = true;

    /*
     * Vertical adjustment for this character
     */
    public int vadjust = 0;

    /*
     * Main Constructor
     */
    public ExtendedChar(char c, int fontBlock)
    {
        this.charCode = c;
        this.fontBlock = fontBlock;
        if (fontBlock != 0)
        {
            isSystem = false;
        }
    }

    /**
     * The below getter and setter is used to have a Java Font and translate it
     * into a Char based on its Cache Map
     */
    public final Font getFont()
    {
		return fn;
    }

    /**
     * fn must not be null, since its size is read. The character is registered with FontBroker
     * before p is updated.
     */
    public final void setFont(Font fn)
    {
		this.fn = fn;

        //
        // Register this character with the font broker
        //

		FontBroker.register(this);

        //make sure size style is set correctly when default transform is used for chars
        fontInfo.p = fn.getSize();
    }

    public final void setFont(Font fn, int mathOpt)
    {
        setFont(fn, mathOpt, false);
    }

    public final void setFont(Font fn, int mathOpt, boolean mathChar)
    {
        setFont(fn, mathOpt, mathChar, true);
    }

    /**
     * A family is looked up only when mathChar is true. If that family can display the character
     * and it lies outside the private use area (U+E000 to U+F8FF), its font replaces fn and
     * mathOpt becomes 3. Otherwise mathOpt is forced to 1.
     */
    public final void setFont(Font fn, int mathOpt, boolean mathChar,
            boolean checkPlat)
    {
        boolean usingMathFont = false;

        //
        // Step one: look for a font family that can display this
        // character
        //

        //
        // Step two: if there is none then fall back to our mathTT
        // font
        //

        if (mathChar)
        {
            String family = FontBroker.getFontFamily(charCode, checkPlat);

            if (family != null && family.length() > 0)
            {
                // The key joins family, point size and style, so a 12 point bold font asks for
                // family + "-p12-s1".
                Font mathFont = FontBroker.getFontByKey(family + "-p"
                        + fn.getSize() + "-s" + fn.getStyle());

                boolean canDisplayChar = FontBroker.isCharDisplayable(mathFont,
                        charCode);

                // characters in the private use area are not taken from the family
                if ((charCode < 57344 || charCode > 63743) && canDisplayChar)
                {
                    // we have found our character
                    this.fn = mathFont;
                    // Block 0 also marks the character as a system font.
                    setFontBlock(0);
                    mathOpt = 3; // math family
                    usingMathFont = true;
                }
            }

            if (!usingMathFont)
                mathOpt = 1; // mathTT

        }

        if (!usingMathFont)
            this.fn = fn;

        // Registration uses mathOpt as adjusted above, not the caller's value.
        FontBroker.register(this, mathOpt);

        // make sure size style is set correctly when default transform
        // is used for chars

        fontInfo.p = this.fn.getSize();
    }

    public final char getChar()
    {
        return this.charCode;
    }

    /*
     * returns the point size of the font.
     */
    public final int getSize()
    {
        return fontInfo.p;
    }

    public final int getAdvance()
    {
        return fontInfo.aw;
    }

    public final int getLSB()
    {
        return fontInfo.lsb;
    }

    public final int getRSB()
    {
        return fontInfo.rsb;
    }

    public final Image getCharImage()
    {
        return charImage;
    }

    public final void setCharImage(Image img)
    {
        charImage = img;
    }

    public final int getFontBlock()
    {
        return fontBlock;
    }

    public final void setFontBlock(int fontBlock)
    {
        this.fontBlock = fontBlock;

        if (fontBlock != 0)
        {
            isSystem = false;
        }
        else
        {
            isSystem = true;
        }
    }

    public final CharInfo getCharInfo()
    {
        return fontInfo;
    }

    public final void setCharInfo(CharInfo ci)
    {
        // Stores the given object itself, so later changes made through ci, getCharInfo or the
        // setters are shared.
        fontInfo = ci;
    }

    public final int getWidth()
    {
        return fontInfo.w;
    }

    public final void setWidth(int w)
    {
        fontInfo.w = w;
    }

    public final int getHeight()
    {
        return fontInfo.getHeight();
    }

    public final int getAscent()
    {
        return fontInfo.ascent;
    }

    public final void setAscent(int ascent)
    {
        fontInfo.ascent = ascent;
    }

    public final int getDescent()
    {
        return fontInfo.descent;
    }

    public final void setDescent(int descent)
    {
        fontInfo.descent = descent;
    }

    /**
     * This method allows a design fonts to know what system font to lookup
     */
    public final boolean isSystemFont()
    {
        return isSystem;
    }

    public String toString()
    {
        // used for debugging

        return charCode + " val = " + ((int) charCode) + " fb = " + fontBlock
                + " fn=" + fn;
    }
}
