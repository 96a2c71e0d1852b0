package welmefen.license;

import com.macrovision.flexlm.FlexlmConstants;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.VendorInfo;
import com.macrovision.flexlm.misc.FlexlmPublicKey;

import java.security.PublicKey;

/**
 * This class represents specific license server information for the
 * vendor, telberen, and its product WebEQ
 */
public class telberenInfo extends VendorInfo implements FlexlmConstants {

/**
 * Creates a vendor information object 
 */
public telberenInfo() throws FlexlmException { 
}

/**
 * vendor name for the current product
 *
 * @return "telberen"
 */
public String getVendorName() { 
    // Vendor name, also passed to every FlexlmPublicKey built in getPublicKey.
    return "telberen";
}

// Return the appropriate public key based on the signature version used by
// this vendor
public PublicKey getPublicKey(int signature_version) { 
    // Only signature versions 2, 3 and 4 have a key here. Any other version falls through to null,
    // so callers must handle a null key.
    switch(signature_version) {
      case 2: 
        return new FlexlmPublicKey(getVendorName(), 
              "669BD4385F7140EBC2D06A2D7731EC96"); 
      case 3: 
        return new FlexlmPublicKey(getVendorName(), 
              "669CE4F94AF159A3D429C4FFE9EF4E20FA81DDBE056B"); 
      case 4: 
        return new FlexlmPublicKey(getVendorName(), 
              "6608E01BD4FC683DA806598DB9474FC612ED31C7ACB2A4F0B64E55BE414E93"); 
    }
    return null;
}

// The vendor's encryption seeds.
public int[] getEncryptionSeeds() { 
    // Fixed seed arrays: two encryption seeds, four vendor keys and two cro seeds. Keep these
    // lengths if the values change.
    return new int[] { 0x00000000, 0x00000000};
}

// The vendor's vkey seeds.
public int[] getVendorKeys() { 
    return new int[] { 0x00000000, 0x00000000, 0x00000000, 0x00000000};
}

// The vendor's cro seeds.
public int[] getCroKeys() { 
    return new int[] { 0x00000000, 0x00000000}; 
}

/**
 * The recommended encryption strength for this vendor.
 *
 * @return the default strength
 */
public int getDefaultStrength() { return 4; }

}
