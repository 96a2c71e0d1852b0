/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which no registry serves.
 * Like a licence server that cannot be reached, it always refuses: no licence source is
 * ever created and no feature is ever checked out.
 */
package com.macrovision.flexlm.misc;

import java.security.PublicKey;

public class FlexlmPublicKey implements PublicKey {
    private final String vendor;
    private final String hex;

    public FlexlmPublicKey(String vendor, String hex) {
        this.vendor = vendor;
        this.hex = hex;
    }

    public String getAlgorithm() {
        return "FLEXlm";
    }

    public String getFormat() {
        return "hex";
    }

    public byte[] getEncoded() {
        return hex.getBytes();
    }
}
