package welmefen.util;

import java.io.File;
import java.io.IOException;

/**
 * Snapshot of OS and Java VM properties, taken once when the class loads. All fields are public,
 * static and writable, so later assignments change what every caller sees.
 */
public class SystemInfo {

    /**
     * Refers to the name of the operating system running on this Java VM, in lower case. It could contain values like
     * "windows xp", "windows 98", etc.
     */
    public static String OS_NAME = "";

    /**
     * Refers to the version of the operating system running on this Java VM.
     */
    public static String OS_VERSION = "";

    /**
     * Refers to the major version of the operating system, i.e. the part of OS_VERSION before the first "." ("5" for
     * 5.0.2).
     */
    public static String OS_MAJOR_VERSION = "";

    /**
     * Refers to the major version of the operating system, if the value was extracted out of OS_VERSION then this should
     * be same as OS_MAJOR_VERSION else this should be 0.
     */
    public static int OS_MAJOR_NUMERICAL_VERSION = 0;

    /**
     * Refers to the full numeric version of the operating system
     */
    public static double OS_NUMERICAL_VERSION = 0;

    /**
     * Refers to the Java VM vendor
     */
    public static String JAVA_VENDOR = "";

    /**
     * Refers to the full version string of Java VM
     */
    public static String JAVA_VERSION = "";

    /**
     * Refers to the major and minor version numbers of Java VM.
     */
    public static String JAVA_USUAL_VERSION = "";

    /**
     * If the major and minor version numbers of Java VM are numbers then they are stored here.
     * <p>
     * For e.g. if java version is 1.4.2, then this field would store 1.4 (as in new double(1.4) )
     * </p>
     */
    public static double JAVA_NUMERICAL_VERSION = 0;

    static {
        // initialize
        OS_NAME = System.getProperty("os.name").toLowerCase();
        OS_VERSION = System.getProperty("os.version");
        JAVA_VENDOR = System.getProperty("java.vendor").toLowerCase();
        JAVA_VERSION = System.getProperty("java.version");

        OS_MAJOR_VERSION = getMajorVersion(OS_VERSION);
        JAVA_USUAL_VERSION = getMajorMinorVersion(JAVA_VERSION);

        try
        {
            // Each parse has its own try block, so a failure leaves only its own field at 0. An
            // OS version "10.15.7" does not parse as a double, so OS_NUMERICAL_VERSION stays 0,
            // while OS_MAJOR_NUMERICAL_VERSION still parses "10". A Java
            // version "1.8.0_292" gives "1.8", which parses to 1.8; "17" parses to 17.0.
            JAVA_NUMERICAL_VERSION = Double.valueOf(JAVA_USUAL_VERSION).doubleValue();
        }
        catch (NumberFormatException e)
        { /* ignore */
        }
        try
        {
            OS_NUMERICAL_VERSION = Double.valueOf(OS_VERSION).doubleValue();
        }
        catch (NumberFormatException e)
        { /* ignore */
        }
        try
        {
            OS_MAJOR_NUMERICAL_VERSION = Integer.parseInt(OS_MAJOR_VERSION);
        }
        catch (NumberFormatException e)
        { /* ignore */
        }
    } // end static

    /**
     * Gets major version i.e. when given 1.4.2 it returns 1.
     * 
     * <ol>
     * <li>if it is in one part it returns complete string as major</li>
     * <li>otherwise it returns the part before the first "."</li>
     * </ol>
     * @param version version string of format [major].[minor].
     * @return String representing major version.
     */
    public static String getMajorVersion(String version)
    {
        // A string with no dot is returned whole, and an empty string gives an empty result. A
        // null version throws NullPointerException.
        int firstDotIndex = version.indexOf(".");
        if (firstDotIndex < 0)
            firstDotIndex = version.length();
        return version.substring(0, firstDotIndex);
    }

    /**
     * Gets major and minor version i.e. when given 1.4.2 it returns 1.4
     * <ol>
     * <li>if it is in one part it returns complete string as major</li>
     * <li>if there are two ".", then it returns major and minor version of it as in 1.4.3 it returns 1.4</li>
     * </ol>
     * @param version version string of format [major].[minor].
     * @return String representing major and minor version.
     */
    public static String getMajorMinorVersion(String version)
    {
        // Cuts at the second dot: "1.4.2" gives "1.4", "1.4" and "17" are returned unchanged, and
        // "1." gives "1", because a trailing first dot is used as the cut point.
        int firstDotIndex = version.indexOf(".");
        if (firstDotIndex != (version.length() - 1))
        {
            firstDotIndex = version.indexOf(".", firstDotIndex + 1);
        }

        if (firstDotIndex < 0)
            firstDotIndex = version.length();

        return version.substring(0, firstDotIndex);
    }

    /**
     * Returns a path where temporary files can be stored.
     * @return temporary directory path.
     */
    public static String getTempDirectory()
    {
        try
        {
            // A real file is created in the default temp directory only to learn its parent, then
            // deleted. The returned path ends with a separator. The fallback is the raw
            // java.io.tmpdir property, which gets no separator added here.
            File temp = File.createTempFile("test", "tmp");
            String tmpDir = temp.getParent() + File.separator;
            temp.delete();

            return tmpDir;
        }
        catch (IOException e)
        {
            return System.getProperty("java.io.tmpdir");
        }
    }

    /**
     * Returns whether current operating system is Mac OSX or not.
     * @return true if OS is Mac OSX else false
     */
    public static boolean isMacOSX()
    {
        // Names starting with "mac os x" match on the name alone. Other "mac" names need major
        // version 10, which is 0 whenever the version failed to parse.
        if (OS_NAME.startsWith("mac os x"))
        {
            return true;
        }
        else if (OS_NAME.startsWith("mac") && OS_MAJOR_NUMERICAL_VERSION == 10)
        {
            return true;
        }
        return false;
    } // end isMACOSX function

    /**
     * Returns whether current operating system is Windows XP or not.
     * @return true if OS is WindowsXP else false
     */
    public static boolean isWindowsXP()
    {
        // "windows nt" and "windows 2000" names count only if the version parsed to 5.1 or more. A
        // failed parse leaves 0, so they do not count.
        if (OS_NAME.equals("windows xp"))
        {
            return true;
        }
        else if ((OS_NAME.equals("windows nt") || OS_NAME.equals("windows 2000")) && (OS_NUMERICAL_VERSION >= 5.1))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Prints the detected values. The last two lines show how the parsed Java version compares
     * with 1.4.
     */
    public static void main(String[] args)
    {
        System.out.println(OS_NAME);
        System.out.println(OS_VERSION);
        System.out.println(OS_NUMERICAL_VERSION);
        System.out.println(OS_MAJOR_VERSION);
        System.out.println(OS_MAJOR_NUMERICAL_VERSION);
        System.out.println(JAVA_VENDOR);
        System.out.println(JAVA_VERSION);
        System.out.println(JAVA_USUAL_VERSION);
        System.out.println(JAVA_NUMERICAL_VERSION);
        System.out.println(JAVA_NUMERICAL_VERSION < 1.4);
        System.out.println(JAVA_NUMERICAL_VERSION <= 1.4);
    }
}
