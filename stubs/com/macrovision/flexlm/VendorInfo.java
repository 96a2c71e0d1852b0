/*
 * Stand-in for the FLEXlm licence client (com.macrovision.flexlm), which no registry serves.
 * Like a licence server that cannot be reached, it always refuses: no licence source is
 * ever created and no feature is ever checked out.
 */
package com.macrovision.flexlm;

import java.security.PublicKey;

public abstract class VendorInfo {

    public VendorInfo() throws FlexlmException {
    }

    public abstract String getVendorName();

    public abstract PublicKey getPublicKey(int type);

    /** Host ids are never read: no licence is ever granted. */
    public void useNativeHostIds(boolean use, Object path) throws FlexlmException {
        throw new FlexlmException("native host ids are not available", -521);
    }
}
