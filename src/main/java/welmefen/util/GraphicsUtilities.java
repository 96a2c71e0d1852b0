package welmefen.util;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Toolkit;

import welmefen.resources.Messages;

/**
 * GraphicsUtilities wraps graphics environment calls such as
 * java.awt.GraphicsEnvironment.isHeadless behind a GraphicsEnvAdaptor.
 * Java 1.4 or higher is required.
 *
 */
public class GraphicsUtilities
{
	/**
	 * Assigned once in the static block below. Class initialization fails if it stays null, so the
	 * methods never see null here.
	 */
	static GraphicsEnvAdaptor gea;

	static{
		gea = null;
		try{
			if (SystemInfo.JAVA_NUMERICAL_VERSION >= 1.4){
				// Loaded by name, so this class does not link directly against HeadlessEnvAdaptor.
				gea = (GraphicsEnvAdaptor) (Class.forName(
					"welmefen.util.HeadlessEnvAdaptor").newInstance());
			}
		}
		catch (InstantiationException e){}
		catch (IllegalAccessException e){}
		catch (ClassNotFoundException e){}

		if (gea == null){
			// An Error thrown from a static initializer propagates as is. Later uses of the class
			// then fail with NoClassDefFoundError.
			throw new Error(Messages.getString("Unsupported Java Virtual Machine. Java 1.4 or higher is required."));
		}
	}

	/**
	 * Mimics the java.awt.GraphicsEnvironment.isHeadless method.
	 * @see java.awt.GraphicsEnvironment#isHeadless()
	 */
	public static boolean isHeadless() {
		return gea.isHeadless();
	}

	/**
	 * Mimics the java.awt.Font.canDisplay method.
	 * @see java.awt.Font#canDisplay(char)
	 */
	public static boolean canDisplay(Font f, char c) {
		return gea.canDisplay(f, c);
	}

	/**
	 * Mimics the java.awt.Toolkit.getFontMetrics method.
	 * @see java.awt.Toolkit#getFontMetrics(Font)
	 */
	public static FontMetrics getFontMetrics(Font font) {
		// Goes to the default Toolkit directly rather than through gea.
		return Toolkit.getDefaultToolkit().getFontMetrics(font);
	}

	/**
	 * Mimics the java.awt.Component.createImage method.
	 * @see java.awt.Component#createImage(int, int)
	 */
	public static Image createImage(int width, int height, Component c){
		return gea.createImage(width, height, c);
	}

	/**
	 * Mimics the java.awt.Component.createImage method.
	 * @see java.awt.Component#createImage(int, int)
	 */
	public static Image createImage(int width, int height){
		return gea.createImage(width, height, null);
	}
}
