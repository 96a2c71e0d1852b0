/*
 * Graphics support for a display-backed environment: it never reports headless, it accepts a
 * character only when FontMapper puts it in font block zero, and it makes images from the given
 * component.
 */
package welmefen.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

import welmefen.constants.FontMapper;

public class AWTEnvAdaptor implements GraphicsEnvAdaptor {

	public boolean isHeadless() {
		return false;
	}
	
	public boolean canDisplay(Font font, char c) {
		return FontMapper.getFontBlock(c) == 0;
	}

	/**
	 * With no component there is nothing to draw on, so the result is null.
	 */
	public Image createImage(int width, int height, Component c) {
		if (c == null) {
			return null;
		}
		return c.createImage(width, height);
	}
}
