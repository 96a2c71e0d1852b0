/*
 * Holds the product name, version and release as shared static strings, which start empty. The
 * product-specific setters fill them with fixed values, and getProductAndVersion joins them for
 * display.
 */
package welmefen.util;

import welmefen.constants.InfoConstants;

public class VersionInfo implements InfoConstants {
    private static String productName = "";
    private static String productVersion = "";
    private static String releaseVersion = "";

    //
    // Common Getter and Setter methods for setting version info
    //
    public static String getProduct() {
        return productName;
    }

    public static void setProduct(String product) {
        productName = product;
    }

    public static String getVersion() {
        return productVersion;
    }

    public static void setVersion(String vers) {
        productVersion = vers;
    }

    public static String getRelease() {
        return releaseVersion;
    }

    public static void setRelease(String rel) {
        releaseVersion = rel;
    }

    public static String getProductAndVersion() {
        // Only the product and version are separated by a space; the release is appended directly.
        // So MathFlow gives "MathFlow 2.0c" and WebEQ gives "WebEQ 3.7.2".
        return (getProduct() + " " + getVersion() + getRelease());
    }

    //
    // Get Only method for evaluation flag
    //
    public static boolean getEvaluationFlag() {

        // Returns false in every case; no setter in this class changes it.
        return false;
    }

    //
    // Product and Version Info setter functions
    //
    public static void setMFEpicVersionInfo(int editorType) {
        // Each of these setters overwrites all three fields, so the last one called decides what
        // getProductAndVersion reports.
        setProduct("MathFlow");
        setVersion("2.0");
        setRelease("c");
    }

    public static void setMFXMetaLVersionInfo(int editorType) {
        setProduct("MathFlow");
        setVersion("2.0");
        setRelease("c");
    }

    public static void setMFXppVersionInfo(int editorType) {
        setProduct("MathFlow");
        setVersion("2.0");
        setRelease("c");
    }
    
    public static void setWebEQVersionInfo(int integer) {
         setProduct("WebEQ");
         setVersion("3.7");
         // The release starts with a dot because it is appended to the version with no separator.
         setRelease(".2");
    }

    public static void setMFSDKVersionInfo(int editorType) {
        setProduct("MathFlow SDK");
        setVersion("2.0");
        setRelease("c");
    }
    
   
}
