package welmefen.symfonts;

import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Hashtable;

import welmefen.fonts.CharInfo;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.ExtendedFontMetrics;
import welmefen.fonts.FontBroker;

public class SymFont {

	protected SymChar[] characters;

	protected Hashtable charHash;

	String[][] fontinfo;

	/**
	 * The character must be present in charHash; otherwise soc is null.
	 */
	public Image getCharImage(ExtendedChar ec){
		SymChar soc = (SymChar) charHash.get(new Character(ec.getChar()));
		return soc.getImage();
	}

	public ExtendedFontMetrics getFontMetric(int fontSize){
		// get a rough guess of the M width - not exact b/c dif anti-aliasing in the symbol font
		int mWidth = FontBroker.getMWidth(Toolkit.getDefaultToolkit().getFontMetrics(new Font("Times", Font.PLAIN, fontSize)));

		Enumeration enumeration = charHash.keys();
		Hashtable chars = new Hashtable();
		while(enumeration.hasMoreElements()){
			Character character = (Character) enumeration.nextElement();

			SymChar symChar = (SymChar) charHash.get(character);

			CharInfo charInfo = new CharInfo();

			// get the coef by which this char should be adjusted
			double measureCoef = ((double)mWidth / symChar.getSrcFontMeasure());

			// multiply all the font metric info by the coef
			charInfo.ascent = (int)(measureCoef * ((double)symChar.getAscent()));
			charInfo.descent = (int)(measureCoef * ((double)symChar.getDescent()));
			// Keeps a glyph that has height in the source from collapsing to zero height after
			// truncation.
			if (charInfo.getHeight() == 0 && symChar.getHeight() != 0)
				charInfo.ascent = 1;
			charInfo.w = (int)Math.round(measureCoef * ((double)symChar.getWidth()));
			charInfo.aw = (int)Math.round(measureCoef * ((double) symChar.getAdvance()));

			chars.put(character, charInfo);
		}

		return new ExtendedFontMetrics(chars);
	}


}
