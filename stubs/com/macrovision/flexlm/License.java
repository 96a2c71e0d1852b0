/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which no registry serves.
 * Like a licence server that cannot be reached, it always refuses: no licence source is
 * ever created and no feature is ever checked out.
 */
package com.macrovision.flexlm;

public class License {

    public License(FeatureSpecifier spec, LicenseSource source) {
    }

    public void setLinger(int seconds) {
    }

    /** Always refuses. */
    public boolean checkout(int count) throws FlexlmException {
        throw new FlexlmException("no such feature", -5);
    }

    public void checkin() throws FlexlmException {
    }
}
