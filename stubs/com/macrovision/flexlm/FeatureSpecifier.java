/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which no registry serves.
 * Like a licence server that cannot be reached, it always refuses: no licence source is
 * ever created and no feature is ever checked out.
 */
package com.macrovision.flexlm;

public class FeatureSpecifier {
    private final String name;
    private final String version;

    public FeatureSpecifier(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String toString() {
        return name + " " + version;
    }
}
