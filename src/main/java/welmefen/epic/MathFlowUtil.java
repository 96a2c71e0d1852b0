/*
 * Loads a native library on Windows when Java rendering is off, then prepares an about box when a
 * display is present. The library is tried from a custom directory, then from a fixed install path
 * built from version numbers, then from the system library path. Static helpers strip XML
 * processing instructions and atict-prefixed elements from markup text, forward the operator
 * dictionary file name, show the about box and keep one shared zoom percentage. The native methods
 * work only after the static block has loaded the library.
 */
package welmefen.epic;

import welmefen.constants.OperatorDictionary;
import welmefen.resources.Messages;
import welmefen.util.DSIProductInfo;
import welmefen.util.GraphicsUtilities;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

@SuppressWarnings("deprecation")
public class MathFlowUtil {

    /**
     * Base name for all three load attempts; the first two add the .dll suffix, while loadLibrary
     * maps the name to a platform file name itself.
     */
    static final String MATHPLAYER_LIB_NAME = "MathFlow";

    /**
     * Built by the static block when not headless, or later on demand by showLicenseInfo.
     */
    private static MathFlowJAboutBox mfab;
    /**
     * Shared by every caller, with no range check.
     */
    private static int zoomPercentage = 100;

    static
    {
        // Load the dll if we are using Windows and not the
        // Java renderer

        DSIProductInfo.setVersionInfo(3, 0);

        // On other systems, or with Java rendering, nothing is loaded and the native methods below
        // stay unlinked.
        if (SystemInfo.OS_NAME.startsWith("windows") && !DSIProductInfo.isJavaRendering())
        {

            // first try the DLL in the Epic custom directory

            try
            {
                System.load(DSIProductInfo.getEpicCustomDir()
                        + "\\lib\\dll\\" + MATHPLAYER_LIB_NAME + ".dll");
            }
            catch (UnsatisfiedLinkError e1)
            {
                // fall back to the default installation location

                try
                {
                    // An unknown version comes back as 0 and is replaced by 6 before it is put
                    // into the directory name.
                    float epicVersion = DSIProductInfo.getEpicVersion();

                    // fall back to version 6 if the version is unknown

                    if (epicVersion == 0)
                        epicVersion = 6;
                    System.load("C:\\Program Files\\" + MATHPLAYER_LIB_NAME
                            + " " + VersionInfo.getVersion()
                            + " for Arbortext\\" + "Arbortext"
                            + epicVersion + "\\" + "custom\\lib\\dll\\"
                            + MATHPLAYER_LIB_NAME + ".dll");
                }
                catch (UnsatisfiedLinkError e2)
                {
                    // This last attempt searches the system library path; only if it also fails
                    // are all three failures printed, and class loading goes on without the
                    // library.
                    try
                    {
                        // Load DLL.  Library should be on the
                        // windows path to load properly

                        System.loadLibrary(MATHPLAYER_LIB_NAME);
                    }
                    catch (Exception e4)
                    {
                        System.out.println(Messages
                                .getString("Error when loading the dll:")
                                + e1);
                        System.out.println(Messages
                                .getString("Error when loading the dll:")
                                + e2);
                        System.out.println(Messages
                                .getString("Exception when loading dll:")
                                + e4);
                    }
                    catch (Error e3)
                    {
                        System.out.println(Messages
                                .getString("Error when loading the dll:")
                                + e1);
                        System.out.println(Messages
                                .getString("Error when loading the dll:")
                                + e2);
                        System.out.println(Messages
                                .getString("Error when loading the dll:")
                                + e3);
                    }
                }
            }
            catch (Exception e5)
            {
                // Catches only exceptions from the first load that are not link errors; the
                // message is printed and no fallback is tried.
                System.out.println(Messages.getString("Loading the library:")
                        + "\n" + e5);
            }

        }

        //
        // Prepare the about box
        //

        if (!GraphicsUtilities.isHeadless())
        {
            mfab = new MathFlowJAboutBox();
            mfab.loadImage();
        }
    }

    public static void setOpDictFile(String filename)
    {
        OperatorDictionary.setOpDictFile(filename);
    }

    /**
     * These native methods are resolved from the library loaded above; calling one without it
     * throws UnsatisfiedLinkError.
     */
    private static native void windowToFront(String winClass, String winName);

    public static native void setMFRegKey(String key, String val);

    protected static native String getMFRegData(String key);

    /**
     * Copies the text between processing instructions, cutting each span from "<?" to the next
     * "?>". For "a<?x?>b" it appends "a", moves the cursor to 6, finds no further "<?" and returns
     * "ab".
     */
    public static String removePI(String in)
    {

        StringBuffer cleanBuf = new StringBuffer();

        int startPI;
        int cursor = 0;

        startPI = in.indexOf("<?");

        while (startPI >= 0)
        {
            cleanBuf.append(in.substring(cursor, startPI));
            cursor = in.indexOf("?>", startPI) + 2;
            // indexOf returned -1, so the cursor is 1; an unclosed instruction and all text after
            // it are kept.
            if (cursor < 2)
            {
                // no closing "?>": keep the remaining text as it is
                cursor = startPI;
                break;
            }
            startPI = in.indexOf("<?", cursor);
        }

        cleanBuf.append(in.substring(cursor));
        return cleanBuf.toString();
    }

    /**
     * Removes each atict element together with its content, tracking depth so a nested atict
     * element cannot end the outer one early. For example, "x<atict:a>y</atict:a>z" becomes "xz".
     */
    public static String removeATICT(String in)
    {

        StringBuffer cleanBuf = new StringBuffer();

        int startPI, endPI, tempPI;
        int cursor = 0;

        startPI = in.indexOf("<atict:");
        endPI = 0;

        while (startPI >= 0)
        {
            cleanBuf.append(in.substring(cursor, startPI));
            // For a self-closing tag this equals one past its first ">". Otherwise the element
            // ends at its matching "</atict:" tag, counting nested atict elements.
            cursor = in.indexOf("/>", startPI) + 2;

            // not a self-closing tag: skip up to the matching end tag
            if (cursor != in.indexOf(">", startPI) + 1)
            {
                // An end tag reached before any further start tag closes one level, and a nested
                // start tag that is not self-closing opens one. A self-closing nested tag only
                // moves tempPI forward.
                int depth = 1;
                tempPI = startPI;
                while (depth > 0)
                {
                    endPI = in.indexOf("</atict:", tempPI + 1);
                    if (endPI < 0)
                        break;
                    tempPI = in.indexOf("<atict:", tempPI + 1);
                    if (tempPI < 0 || tempPI > endPI)
                    {
                        tempPI = endPI;
                        depth--;
                    }
                    else if (in.charAt(in.indexOf(">", tempPI) - 1) != '/')
                        depth++;
                }
                if (endPI < 0 || in.indexOf(">", tempPI) < 0)
                {
                    // no closing "</atict:...>": keep the remaining text as it is
                    cursor = startPI;
                    break;
                }
                // Copying resumes one past the ">" of the matching end tag.
                cursor = in.indexOf(">", tempPI) + 1;
            }

            startPI = in.indexOf("<atict:", cursor);
        }

        cleanBuf.append(in.substring(cursor));
        return cleanBuf.toString();
    }

    /**
     * Returns when headless; otherwise it builds the box if needed and shows it, skipping toFront
     * when the OS name starts with "sun".
     */
    public static void showLicenseInfo()
    {
        if (GraphicsUtilities.isHeadless())
        {
            return;
        }

        if (mfab == null)
        {
            mfab = new MathFlowJAboutBox();
            mfab.loadImage();
        }
        if (!SystemInfo.OS_NAME.startsWith("sun"))
        {
            mfab.toFront();
        }
        mfab.windowShow();
    }

    public static void setZoomPercentage(int zoomPercent)
    {
        zoomPercentage = zoomPercent;
    }

    public static int getZoomPercentage()
    {
        return zoomPercentage;

    }
}
