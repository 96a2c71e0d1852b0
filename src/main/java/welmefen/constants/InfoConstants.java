package welmefen.constants;

/**
 * Product variant codes, followed by the version, name and flag strings for each product.
 */
public interface InfoConstants {
    // Product variants
    static final int LATEST = 0;

    /**
     * Variant codes run from 0 (LATEST) to 6, and each code must stay unique.
     */
    static final int WEBEQ_EDITOR = 1;           // WebEQ_Editor - WebEQ product brand
    static final int WEBEQ_PUBLISHER = 2;        // WebEQ_Publisher - WebEQ product brand

    static final int MATHFLOW_EPIC = 3;          // MathFlow_Epic - Epic specific variant of MathFlow
    static final int MATHFLOW_XMETAL = 4;        // MathFlow_Xmetal - XMetaL specific variant of MathFlow
    static final int MATHFLOW_XPP = 5;           // MathFlow_Publisher Productions - Publisher Productions variant of MathFlow
    static final int MATHFLOW_SDK = 6;           // MathFlow Authoring SDK - MathFlow SDK variant

    // Product version and release
    static final String WEBEQ_VERSION = "3.7";
    /**
     * The release string is kept apart from the version, so the full version is presumably "3.7"
     * followed by ".2".
     */
    static final String WEBEQ_RELEASE = ".2";
    /**
     * Keep this value's four comma-separated fields in step with WEBEQ_VERSION.
     */
    static final String WEBEQ_LIBRARY_VERSION = "3,7,0,0";  // pattern is "major,minor,micro,build"

    static final String MATHFLOW_EPIC_VERSION = "2.0";
    /**
     * Each MathFlow variant has its own version and release pair, and at present all four are
     * identical.
     */
    static final String MATHFLOW_EPIC_RELEASE = "c";

    static final String MATHFLOW_XMETAL_VERSION = "2.0";
    static final String MATHFLOW_XMETAL_RELEASE = "c";

    static final String MATHFLOW_XPP_VERSION = "2.0";
    static final String MATHFLOW_XPP_RELEASE = "c";

    static final String MATHFLOW_SDK_VERSION = "2.0";
    static final String MATHFLOW_SDK_RELEASE = "c";

    // Product names
    static final String WEBEQ = "WebEQ";
    static final String MATHFLOW = "MathFlow";
    static final String MATHFLOWSDK = "MathFlow SDK";

    // Copyright
    static final String COPYRIGHT_MESSAGE = " (c) 2013 Sample Software, Inc.";

    // Evaluation or not
    static final boolean EVALUATION_FLAG = false;

    // Final product names
    static final String SIMPLE_PRODUCT_NAME = "MathFlow Simple Editor";
    static final String STYLE_PRODUCT_NAME = "MathFlow Style Editor";
    static final String STRUCTURE_PRODUCT_NAME = "MathFlow Structure Editor";

    static final String PURCHASE_URL = "http://www.vendor.example/en/products/mathflow/mf_eval.htm";

}
