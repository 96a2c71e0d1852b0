package com.telberen.mathflow.sdk.license;

/**
 * String and integer constants used for licensing.
 */

public interface LicenseConstants
{
    /**
     * Product names used by the license checks.
     */
    static final String SIMPLE_EDITOR          = "SimpleEditor";
    static final String STYLE_EDITOR           = "StyleEditor";
    static final String STRUCTURE_EDITOR       = "StructureEditor";

    static final String EQUATION_COMPOSER_FOR_JAVA = "EquationComposerForJava";
    static final String EQUATION_COMPOSER      = "EquationComposer";

    static final String DOCUMENT_COMPOSER_FOR_JAVA = "DocumentComposerForJava";
    static final String DOCUMENT_COMPOSER      = "DocumentComposer";

    /**
     * Public product key constant for applets.
     */
    public static final String EVAL_LICENSE_FOR_APPLETS    = "Your MathFlow SDK product key goes here";

    // these are return codes for the license checks
    static final int   LICENSE_INVALID    = 0;
    static final int   LICENSE_EXPIRED    = 1;
    static final int   LICENSE_NOT_AVAILABLE = 2;
    static final int   LICENSE_OK         = 3;

    static final int   FLEXLM_LIC = 0;   // this means its any FlexLM activation
    static final int   TELBEREN_KEY = 1;   // this means it is one of our internal product keys

    /**
     * Interface fields are implicitly public, static and final, so this flag is a constant and
     * stays false.
     */
    public static boolean   debugMode = false;
}
