package welmefen.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;

/**
 * GraphicsEnvAdaptor provides a consistent interface to MathFlow for
 * the graphics environment method calls as required under Headless mode in
 * Java 1.4
 *
 */
public interface GraphicsEnvAdaptor {

	/**
	 * Mimics the java.awt.GraphicsEnvironment.isHeadless method.
	 * @see java.awt.GraphicsEnvironment#isHeadless()
	 */
	public boolean isHeadless();

	/**
	 * Mimics the java.awt.Font.canDisplay method.
	 * @see java.awt.Font#canDisplay(char)
	 */
	public boolean canDisplay(Font f, char c);

	/**
	 * Mimics the java.awt.Component.createImage method.
	 * @see java.awt.Component#createImage(int, int)
	 */
	public Image createImage(int width, int height, Component c);

}
