package com.telberen.mathflow.sdk.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

/**
 * This class represents the vendor info for the Telberen Vendor daemon, and is used
 * as context for all operations within FLEXlm.
 */
public class TelberenInfo extends VendorInfo implements FlexlmConstants {

    public TelberenInfo() throws FlexlmException {
        super();
    }

    /**
     * Get the vendor name.
     * @return The name of the vendor.
     */
    public String getVendorName() {
        // FlexlmLicense passes this same name to getUserlist.
        return "telberen";
    }

    /**
     *  Get the <code>PublicKey</code> for this vendor.
     * <p>
     * This method will be called to get the public key in order to validate the
     * signature in the certificate.
     *
     * @param type The type of the public key.
     * @return The instantiated PublicKey, or <code>null</code> for an unknown type.
     */
    public PublicKey getPublicKey(int type) {
        PublicKey result = null;

        // Types 2, 3 and 4 have a key; any other type returns null.
        switch (type) {
        case 2:
            result = new FlexlmPublicKey(getVendorName(), "669BD4385F7140EBC2D06A2D7731EC96");
            break;
        case 3:
            result = new FlexlmPublicKey(getVendorName(), "669CE4F94AF159A3D429C4FFE9EF4E20FA81DDBE056B");
            break;
        case 4:
            result = new FlexlmPublicKey(getVendorName(), "6608E01BD4FC683DA806598DB9474FC612ED31C7ACB2A4F0B64E55BE414E93");
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Get the encryption seed values.
     * @return An array of int's representing the seed values.
     */
    public int[] getEncryptionSeeds() {
        // A new array is built on every call, so a caller that changes it does not affect later
        // calls. The same holds for the two methods below.
        int[] seeds = { 0x00000000, 0x00000000 };   // vendor-specific seed values
        return seeds;
    }

    public int[] getVendorKeys() {
        int[] keys = { 0x00000000, 0x00000000, 0x00000000, 0x00000000 };   // vendor-specific key values
        return keys;
    }

    public int[] getCroKeys() {
        int[] keys = { 0x00000000, 0x00000000 };   // vendor-specific key values
        return keys;
    }
    /**
     * @return The desired default encryption strength for FLEXnet Licensing
     * borrow mechanisms (if configured).
     */
    public int getDefaultStrength() {
        return 4;
    }
}
