package welmefen.resources;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "welmefen.resources.messages";

    private static Locale LOCALE = Locale.getDefault();
    private static ResourceBundle RESOURCE_BUNDLE;
    static {
		try {
	   	 	// A missing bundle leaves the field null; getString then returns keys unchanged.
	   	 	RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, LOCALE);
		} catch (MissingResourceException mre) {
  	    }
    }


    private final static MessageFormat FORMATTER = new MessageFormat("", LOCALE);
    private final static int DEF_MAXWIDTH = 78;

    /**
     * Sets the Locale for the resource bundle. If no bundle can be found for the
     * given locale, the current bundle and locale are kept.
     *
     * @param loc  a valid {@link java.util.Locale} instance
     */
    public static void setLocale(Locale loc) {
    	try {
        	// The locale and formatter change only after the new bundle loads; a failed lookup
        	// leaves all three as they were.
        	RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME, loc);
        	LOCALE = loc;
			FORMATTER.setLocale(LOCALE);
    	} catch (MissingResourceException mre) {
    		// we leave the RESOURCE_BUNDLE pointing to the current locale
    		// since the specified locale does not seem to exist
 	    }

    }

    /**
     * @param key  the key for the desired string
     * @return the string for the given key, or key itself, if the key is not
     *         defined in the resource bundle
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(buildKey(key));
        } catch (Exception e) {
            return key;
        }
    }

    /**
     * @param key    the key for the desired string
     * @param value1 argument for arg 1 of the string
     * @return the formatted value for the given key, or the formatted key itself if the key is not found.
     */
    public static String getString(String key, String value1) {
        return getFormattedString(key, new String[]{value1});
    }

    /**
     * Method that gets a string for the given key and formats it with the given arguments.
     *
     * @param key       a string that indexes into the resource bundle to get the string
     * @param arguments an array of arguments, that each {0), {1} pair will be replaced with
     * @return the string corresponding to the given key
     */
    public static String getString(String key, String[] arguments) {
        return getFormattedString(key, arguments);
    }

    /**
     * A method that applies the MessageFormat object to a given pattern
     *
     * @param key       a string used to index into the resource bundle to get the string
     * @param arguments an array of arguments, that each {0), {1} pair will be replaced with
     * @return the formatted string indexed by the given key
     */
    private static String getFormattedString(String key, Object[] arguments) {
        // The shared formatter is reapplied on every call, so concurrent calls can overwrite each
        // other's pattern.
        FORMATTER.applyPattern(getString(key));
        return FORMATTER.format(arguments);
    }


    /**
     * This is a method that builds a key from the package of the class that is calling
     * for the string.
     *
     * @param key  the plain key
     * @return the key prefixed with the calling class's package name
     */
    private static String buildKey(String key) {
        // The stack is read from inside buildKey: frame 0 is buildKey, frame 1 is getString, frame
        // 2 its caller, which may still be this class when reached through getFormattedString.
        StackTraceElement[] ste = (new Throwable()).getStackTrace();
        String caller0 = ste[2].getClassName(), me0 = ste[0].getClassName();
        int i = 3;
        // Skips any further frames of this class so the prefix comes from the first outside
        // caller; if every frame is this class, the last one seen is used.
        while (caller0.equals(me0) && i < ste.length) {
            caller0 = ste[i++].getClassName();
        }
        // that class's name is the key to my hash
        caller0 = (caller0.lastIndexOf('.') > 0) ? caller0.substring(0, caller0.lastIndexOf('.')) : caller0;
        // Keys are scoped per package, e.g. a call from welmefen.schema.MAction for "test" looks up
        // "welmefen.schema.test".
        return caller0 + "." + key;
    }

    public static String wordWrap(String indentStringParm, int maxWidth, String str) {
        // An indent wider than the line would leave no room for text, so it is dropped.
        if (indentStringParm.length() > maxWidth)
            indentStringParm = "";
        int textWidth = maxWidth - indentStringParm.length();
        // Each match is either a run of non-space longer than textWidth, kept whole, or up to
        // textWidth characters ending at whitespace or end of text; e.g. width 78 with a 3-char
        // indent wraps at 75.
        String short_regex = "(\\S\\S{" + textWidth + ",}|.{1," + textWidth + "})(\\s+|$)";
        return (str.replaceAll(short_regex, indentStringParm + "$1" + "\n"));
    }

    /**
     * Method that prints its argument in the console, determining the paragraphs in the text
     * from a maximum column length parameter
     *
     * @param indentStringParm string put in front of each line
     * @param maxLength length after which new paragraphs are demarcated
     * @param text      the input string, possibly longer than the specified maxLength
     */
    public static void cprintln(String indentStringParm, int maxLength, String text) {
        // wordWrap ends every line with a newline, so print rather than println is used.
        System.out.print(wordWrap(indentStringParm, maxLength, text));
    }

    /**
     * Method that prints its argument in the console. Default
     * paragraph width is DEF_MAXWIDTH characters
     *
     * @param str the string to print
     */
    public static void cprintln(String str) {
        cprintln("", DEF_MAXWIDTH, str);
    }

    /**
     * Method that prints its argument in the console. Default
     * paragraph width is DEF_MAXWIDTH characters
     *
     * @param indentStringParm string put in front of each line
     * @param str the string to print
     */
    public static void cprintln(String indentStringParm, String str) {
        cprintln(indentStringParm, DEF_MAXWIDTH, str);
    }

    /**
     * Main class for testing
     *
     * @param args
     */
    static public void main(String[] args) {
        setLocale(new Locale("es"));

        System.out.println(getString("use -{0} to specify a MathML filename or -{1} to specify the MathML directly",
                new String[]{"migajas", "ricos"}));
        System.out.println(getString("test"));
        System.out.println(getString("test me"));
        System.out.println(getString("test me too"));
        System.out.println(getString("Methinks \"{0}\" is not a valid {1} argument. Will use {2} as the default background color.",
                new String[]{"faa", "fee", "fii"}));
        System.out.println(getString("te::=st me\t t:o=o"));
        System.out.println(getString("Copyright \u00a9 2010. All rights reserved."));
        System.out.println(getString("MathFlow SDK is a product of Design Science, Inc."));
        System.out.println("This is a very long sentence that runs over the 80 characters limits, and hence would look much much better in a console if run through the word wrapper");
        cprintln("This is a very long sentence that runs over the 80 characters limits, and hence would look much much better in a console if run through the word wrapper");
		cprintln("   ","This is a very long sentence that runs over the 80 characters limits, and hence would look much much better in a console if run through the word wrapper");
		cprintln("      ","This is a very long sentence that runs over the 80 characters limits, and hence would look much much better in a console if run through the word wrapper");
		cprintln("         ","This is a very long sentence that runs over the 80 characters limits, and hence would look much much better in a console if run through the word wrapper");
		cprintln("            ","This is a very long sentence that runs over the 80 characters limits, and hence would look much much better in a console if run through the word wrapper");
    }
}
