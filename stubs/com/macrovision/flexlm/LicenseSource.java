/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which no registry serves.
 * Like a licence server that cannot be reached, it always refuses: no licence source is
 * ever created and no feature is ever checked out.
 */
package com.macrovision.flexlm;

public class LicenseSource {

    private LicenseSource() {
    }

    /** Always refuses: no licence server or file can be read. */
    public static LicenseSource createLicenseSource(String source, VendorInfo vendor, Object options)
            throws FlexlmException {
        throw new FlexlmException("cannot read licence source " + source, -1);
    }

    public String[] getFeatureList() {
        return new String[0];
    }

    public String getServerInfo() {
        return "";
    }

    public Feature[] getFeatureDetails(String feature) {
        return new Feature[0];
    }

    public FeatureUsage getFeatureUsage(FeatureSpecifier spec) throws FlexlmException {
        throw new FlexlmException("no such feature", -5);
    }

    public Userlist getUserlist(String vendor, String feature) throws FlexlmException {
        throw new FlexlmException("no such feature", -5);
    }
}
