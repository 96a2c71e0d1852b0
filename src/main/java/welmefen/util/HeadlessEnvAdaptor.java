/*
 * Answers the graphics environment queries behind GraphicsEnvAdaptor by passing them to the
 * standard AWT calls, and makes images in memory.
 */
package welmefen.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * HeadlessEnvAdaptor implements GraphicsEnvAdaptor with the Java 1.4
 * graphics environment calls, including java.awt.GraphicsEnvironment.isHeadless.
 *
 */
public class HeadlessEnvAdaptor implements GraphicsEnvAdaptor {
	public boolean isHeadless() {
		return GraphicsEnvironment.isHeadless();
	}

	public boolean canDisplay(Font f, char c){
		return f.canDisplay(c);
	}

	/**
	 * Builds an ARGB BufferedImage in memory, so this works even when no display is available.
	 */
	public Image createImage(int width, int height, Component c){
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
}
