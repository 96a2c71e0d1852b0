/*
 * Wraps a FLEXlm license source for the editor features: the constructor loads the source from a
 * license file, and checkOutLicense, checkInLicense and getLicenseStatus then work against it.
 * Setup fills static parallel arrays of feature names, feature specifiers and License objects that
 * share one index per feature, and every later lookup relies on that alignment. Setup failures are
 * recorded in serverDown or invalidLicenses instead of being thrown, and either flag makes every
 * later checkout return false. Per-instance flags record which of the seven known features are
 * held, and setDLLDir loads the native library on Windows only.
 */
package com.telberen.mathflow.sdk.license;

import com.macrovision.flexlm.Feature;
import com.macrovision.flexlm.FeatureSpecifier;
import com.macrovision.flexlm.FlexlmException;
import com.macrovision.flexlm.FlexlmListException;
import com.macrovision.flexlm.License;
import com.macrovision.flexlm.Userdata;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;

import welmefen.resources.Messages;
import welmefen.util.DSIProductInfo;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * This class represents the FlexLM license server.
 */
public class FlexlmLicense implements LicenseInterface, LicenseConstants {

    private static String dllDir;               // dll location (platform-dependent, in fact)
    /**
     * setDLLDir appends .dll and prefixes the directory and a backslash, so a directory C:\lib
     * gives C:\lib\lmgr11.dll.
     */
    private static String FLEXLM_LIB_NAME = "lmgr11";   // library base name

    /**
     * Set by initFlexLM: a FlexlmException during setup sets invalidLicenses, and any other
     * exception sets serverDown.
     */
    private boolean invalidLicenses=false;
    private boolean serverDown = false;

    /**
     * Set by checkExpiration when 0 to 7 days remain; checkOutLicense prints the expiring message
     * once on success and clears it.
     */
    private static boolean warnExpiring = false;    // keeps track during checkout of permanence or expiration

    // -- TCP ports are used to enforce node lock: a socket is bound per checked-out feature
    private static final int[] port = {
        5793,   // idx=0
        5794,   // idx=1
        5795,   // idx=2
        5796,   // idx=3
        5797,   // idx=4
        5798,   // idx=5
        5799,   // idx=6
    };
    /**
     * Slots are indexed by the feature's position in featureNames, the same index used for port;
     * checkInLicense closes the socket held in the slot.
     */
    private static ServerSocket[] ssocket = new ServerSocket[port.length];
    private static final int LINGER = 120;  // seconds to stay checked out if checkout not closed

    // alert strings for exceptions on initialization
    private static final String expiringMsg = Messages.wordWrap("", 78,
        Messages.getString("Some features of your MathFlow SDK license are about to expire.")+
        Messages.getString("Ask your system manager about getting a non-expiring one, or write to support@telberen.com for further assistance."));

    /**
     * Printed by initFlexLM when setup throws a FlexlmException.
     */
    private static final String invalidMsg = Messages.wordWrap("", 78,
        Messages.getString("Your MathFlow SDK license file seems to be missing or invalid.")+
        Messages.getString("Ask your system manager about getting a MathFlow license, or write to support@telberen.com for further assistance."));

    /**
     * Printed by initFlexLM when setup throws any other exception.
     */
    private static final String noServerMsg = Messages.wordWrap("", 78,
        Messages.getString("MathFlow SDK has encountered a problem getting your licenses.")+
        Messages.getString("It seems likely that the License Server is not running.")+
        Messages.getString("Consult with your System Administrator, or write to support@telberen.com for further assistance."));

    /**
     * Written only through setLicensedFeature and read only by hasLicenseFor; each of the seven
     * feature names maps to one of these fields.
     */
    private boolean hasSimpleEditor=false;
    private boolean hasStyleEditor=false;
    private boolean hasStructureEditor=false;
    private boolean hasEquationComposerForJava=false;
    private boolean hasEquationComposer=false;
    private boolean hasDocumentComposerForJava=false;
    private boolean hasDocumentComposer=false;
    /**
     * Static and so shared by every instance: each checkValidity call replaces all four, and a
     * later instance overwrites an earlier one's source and arrays.
     */
    private static com.macrovision.flexlm.LicenseSource ls;
    private static String featureNames[];
    private static License[] license;
    private static FeatureSpecifier featureSpecifiers[];

    /**
     * Stays null when the named file does not exist, which makes checkOutLicense return false and
     * getLicenseStatus return 0; initFlexLM may rewrite it to the failover file name.
     */
    private String licFile= null;   // license file or license server to ask

    private static boolean debug=false;     // can be changed only in source code

    /**
     * Constructor.
     *
     * @param licFileName  the license file or license server name
     */
    public FlexlmLicense(String licFileName) {
        // Setup runs only for an existing file; a missing file is reported and leaves licFile
        // null.
        if (new File(licFileName).exists()) {
            if (debug) System.err.println("will use license FILE = "+licFileName);
            licFile = licFileName;
            initFlexLM();
        }
        else {
            if (debug) System.err.println("License file "+licFileName+" not found");
            System.err.println(Messages.getString("License file not found"));
        }
    }

    /**
     * Errors are caught here and turned into flags and printed messages, so the constructor never
     * fails because of licensing.
     */
    private void initFlexLM() {
    if (debug) System.err.println("license file for initFlexLM = "+licFile);
    if (licFile!=null) {
        try {
        if (debug) System.err.println("creating new TelberenInfo");
        TelberenInfo ti = new TelberenInfo();
        // Native host ids are requested only when OS_NAME starts with "window"; a failure is
        // printed and setup goes on.
        if (SystemInfo.OS_NAME.startsWith("window")) {
            try {
            if (debug) System.err.println("attempt to useNativeHostIds");
            ti.useNativeHostIds(true, null);
            } catch (FlexlmException ex) {
            System.err.println(Messages.getString("MFSDK error:: when trying to use native HOSTIDs: {0}", ex.toString()));
            if (ex.getMajor() == -521) {
            }
            }
        }

                // Try obtaining a license source, using built-in failover if specified
            try {
                checkValidity(ti);
            } catch(FlexlmListException fle) {
                // Only the first exception in the list decides. For major codes -15, -16 or -17,
                // "-failover" is inserted before the last dot of the file name, so license.dat
                // becomes license-failover.dat, and the lookup is tried once more; any other code
                // is rethrown to the outer handlers below.
                int major = fle.getExceptionList()[0].getMajor();
                if (major == -15 || major == -16 ||
                    major == -17) {
                // Switch to "failover-server-hack" license.dat
                int idx=licFile.lastIndexOf('.');
                licFile=licFile.substring(0,idx)+"-failover"+licFile.substring(idx);
                if (debug) System.err.println("Primary license server failed; "
                    +"will try from "+licFile);
                checkValidity(ti);
                } else throw fle;
            }
        } catch (FlexlmException ex) {
            // Both a retry failure and a rethrown list exception end in one of these two handlers.
            System.err.println(Messages.getString("MFSDK error:: When init: {0}", ex.toString()));
            invalidLicenses= true;
            System.err.println(invalidMsg);
        } catch (Exception ex) {
            System.err.println(Messages.getString("MFSDK error:: When init gral: {0}", ex.toString()));
            System.err.println(Messages.getString("MFSDK error:: License server down ?"));
            serverDown= true;
            System.err.println(noServerMsg);
        }
    }
    }

    // Attempt to obtain a license source
    // Basically sets the following globals: ls, featureNames, featureSpecifiers, license
    private void checkValidity(TelberenInfo ti) throws FlexlmException {
        // Rebuilds the three arrays from the source's feature list, one specifier and License per
        // name, each asking for the version from VersionInfo; index i refers to the same feature
        // in all three.
        ls = com.macrovision.flexlm.LicenseSource.createLicenseSource(licFile, ti, null);
        if (debug) System.err.println("LicenseSource ls="+ls);
        featureNames= ls.getFeatureList();
        license = new License[featureNames.length];
        featureSpecifiers= new FeatureSpecifier[featureNames.length];
        for (int i=0; i<featureNames.length; i++) {
        featureSpecifiers[i]= new FeatureSpecifier(featureNames[i], VersionInfo.getVersion());
        license[i]= new License(featureSpecifiers[i], ls);
        if (debug) {
            System.err.println("Feature List["+i+"] = "+featureNames[i]);
            System.err.println("FeatureSpecifier["+i+"] = "+featureSpecifiers[i]);
            System.err.println("License["+i+"] = "+license[i]);
        }
        }
    }

    /**
     * Builds an indented note from the first Feature's expiration date, empty when that date reads
     * "permanent" in any letter case; details that cannot be fetched are printed and handled in
     * the else branch.
     */
    private static String checkExpiration(String featureName, int featureIdx) {
        String errors= "";
        Feature[] features = null;
        try {
            features = ls.getFeatureDetails(featureName);
        } catch(Exception ex) {
            System.err.println(Messages.getString("Problem getting license feature {0} details: {1}", new String[] {featureName, ex.toString()}));
        }
        if (features!=null && features.length>0) {
            // A value of 3 days sets warnExpiring, while 8 days or a negative value does not.
            int days = features[0].daysUntilExpiration();
            // warn only when a week or less remains
            if (days>=0 && days<8) warnExpiring=true;
            String edate = features[0].getExpirationDate();
            if (!edate.toLowerCase().equals("permanent"))
                errors+="      "+Messages.getString("(expires on {0})", edate)+"\n";
        }
        else { // getFeatureDetails should have returned values!
        // With no details, one seat is checked out and at once checked back in so that a failure's
        // major code picks the note: -10 gives "(expired)", -9 gives "(locked to a different
        // host)", and any other code gives "(not valid)".
        try {
            // so let's try a tentative checkout
             if (license[featureIdx].checkout(1)) license[featureIdx].checkin();
        }
        catch (FlexlmException e) {
            if (e.getMajor() == -10)
                errors+="      "+Messages.getString("(expired)")+"\n";
            else if (e.getMajor() == -9)
                errors+="      "+Messages.getString("(locked to a different host)")+"\n";
            else errors+="      "+Messages.getString("(not valid)")+"\n";
        }
        }
        return errors;
    }

    // Returns false if the current user already appears in the feature's user list
    private static boolean isLicenseNotOut(String featureName) {
        // Starts true and turns false once any entry's user name equals the user.name property. A
        // null user list or a FlexlmException leaves it true, so a normal checkout follows.
        boolean yes=true;
        try {
            Userdata[] u = ls.getUserlist("telberen", featureName).getUserdata();
            if (u != null)
                for (int i = 0; i < u.length; i++) {
                    yes= yes && !System.getProperty("user.name").equals(u[i].getUsername());
            }
        }
        catch(FlexlmException ex) {
            if (debug) System.err.println("could not get checkoutdata: "+ex);
        }
        return yes;
    }

    /**
     * Names outside the seven known features change nothing.
     */
    private void setLicensedFeature(String featureName, boolean newval) {
        if (debug) System.err.println("setLicenseFeature: Feature "+featureName+" is "+newval);
        if (featureName.equals("SimpleEditor")) {
            hasSimpleEditor=newval;
        }
        else if (featureName.equals("StyleEditor")) {
            hasStyleEditor=newval;
        }
        else if (featureName.equals("StructureEditor")) {
            hasStructureEditor=newval;
        }
        else if (featureName.equals("EquationComposerForJava")) {
            hasEquationComposerForJava=newval;
        }
        else if (featureName.equals("EquationComposer")) {
            hasEquationComposer=newval;
        }
        else if (featureName.equals("DocumentComposerForJava")) {
            hasDocumentComposerForJava=newval;
        }
        else if (featureName.equals("DocumentComposer")) {
            hasDocumentComposer=newval;
        }
    }

    /**
     * Accepts exactly the seven names that setLicensedFeature and hasLicenseFor handle, so all
     * three must change together when a feature is added.
     */
    private static boolean isValidFeature(String featureName) {
        if (!featureName.equals("SimpleEditor") && !featureName.equals("StyleEditor") &&
            !featureName.equals("StructureEditor") &&
            !featureName.equals("EquationComposerForJava") &&
            !featureName.equals("EquationComposer") &&
            !featureName.equals("DocumentComposerForJava") &&
            !featureName.equals("DocumentComposer")) return false;
        return true;
    }

    /**
     * Any unknown name gives false.
     */
    private boolean hasLicenseFor(String featureName) {
        if (featureName.equals("SimpleEditor")) {
            return hasSimpleEditor;
        }
        else if (featureName.equals("StyleEditor")) {
            return hasStyleEditor;
        }
        else if (featureName.equals("StructureEditor")) {
            return hasStructureEditor;
        }
        else if (featureName.equals("EquationComposerForJava")) {
            return hasEquationComposerForJava;
        }
        else if (featureName.equals("EquationComposer")) {
            return hasEquationComposer;
        }
        else if (featureName.equals("DocumentComposerForJava")) {
            return hasDocumentComposerForJava;
        }
        else if (featureName.equals("DocumentComposer")) {
            return hasDocumentComposer;
        }
        return false;
    }

    /**
     * Attempt to check out a license for the specified feature.
     *
     * @param featureName  the name of the feature
     * @return  A value indicating the status of the request
     */
    public boolean checkOutLicense(String featureName) {
    // Checks run in order: known name, then both setup flags, then licFile, so featureNames is
    // reached only after setup has succeeded.
    int featureIdx=-1;  // will change to non-negative index (0 or more) if the feature is found
        if (debug) System.err.println("Checking out: "+featureName);

        if (!isValidFeature(featureName)) {
        if (debug) System.err.println("   "+featureName+" is not a valid feature name");
        return false;
        }

    if (serverDown || invalidLicenses) return false;
    if (licFile==null) return false;

    // A linear search by exact name; featureIdx stays -1 when the license file lacks the feature,
    // which adds an error message and leads to false.
    for (int i=0; i<featureNames.length; i++) {
        if (featureNames[i].equals(featureName)) {
            featureIdx=i;
            break;
        }
    }
        if (debug) System.err.println("featureIdx: "+featureIdx);

        String errors="";

        if (featureIdx==-1) {
            errors= Messages.wordWrap("", 78, Messages.getString("The feature {0} does not appear in the license file.", featureName))+"\n";
        }
        else {
        // The port bind runs only when DSIProductInfo.getProduct() returns 6 and the OS is not
        // Windows. The bound ServerSocket stays open, so a second process on the same host cannot
        // bind that port.
        if (
            DSIProductInfo.getProduct()==6 &&
            !SystemInfo.OS_NAME.startsWith("window")
        ) {
            try {
                ssocket[featureIdx] = new ServerSocket(port[featureIdx]);
                }
            catch(IOException e) {
                // Port probably already in use; check if our own
                try {
                    // A failed bind stops the checkout only if the usage query throws: a
                    // FlexlmException with major -3 prints the one-instance message, and any other
                    // non-FLEXlm exception returns false silently; otherwise checkout goes on
                    // without a socket.
                    ls.getFeatureUsage(featureSpecifiers[featureIdx]);
                } catch (FlexlmException ex) {
                    if (ex.getMajor()==-3) {
                        String s0=Messages.wordWrap("", 78, Messages.getString("Another instance of MathFlow is already running on your system, while your license has a limit of one instance per machine."));
                        System.err.println(s0);
                        return false;
                    }
                } catch (Exception ex) {
                    return false;
                }
            }
        }

        // OK, let's try to obtain the specific license ...
         try {
             // When the current user is already listed, the feature is marked held and true is
             // returned at once, which skips checkout, linger, expiry checks and the expiring
             // warning.
             if (!isLicenseNotOut(featureName)) {
                 // the current user already holds this feature
                 setLicensedFeature(featureName, true);
                 return true;
             }
             // checkout(1) asks for one seat. A false result marks the feature as not held but
             // adds no message, so true is still returned below and getLicenseStatus then gives 0.
             license[featureIdx].setLinger(LINGER);
             boolean checkedOut= license[featureIdx].checkout(1);
             if (debug) System.err.println("After trying to checkout: "+featureName+" -> "+checkedOut);
             setLicensedFeature(featureName, checkedOut);
             checkExpiration(featureName, featureIdx);
         }
         catch (FlexlmException e) {
             // Major codes -5, -4 and -39 get their own messages, and any other code reports the
             // exception message; the inner catch only covers a failure while building these
             // messages.
             try {
            if (e.getMajor()==-5) {
                errors+=Messages.getString("The feature {0} has no valid license.", featureName)+"\n";
            }
            else if (e.getMajor()==-4) {
                errors+=Messages.getString("The feature {0} has all licenses in use.", featureName)+"\n";
            }
            else if (e.getMajor()==-39) {
                errors+=Messages.getString("User/host not on INCLUDE list for feature {0}.", featureName)+
                           Messages.getString("Not checked out.")+"\n";
            }
            else errors+=Messages.getString("Could not check out {0}: {1}", new String[] {featureName, e.getMessage()})+"\n";
             }
             catch (Exception ex) {
            errors += Messages.getString("Could not check out {0}, moreover: {1}", new String[] {featureName, ex.getMessage()})+"\n";
             return false;
             }
         }
        }


         // Any collected message means failure: all messages are printed together and false is
         // returned, which getLicenseStatus turns into 2.
         if (errors.length()>0) {
            System.err.println(errors);
        return false;
         }
    // Reached only on success, and the flag is reset so the warning prints once for each expiring
    // checkout.
    if (warnExpiring) {
            System.err.println(expiringMsg);
        warnExpiring=false;
    }
        return true;
    }

    /** Checks in the rights back into FlexLM */
    public void checkInLicense(String featureName){
         // Returns early for unknown names, or when no License array was ever built.
         if (!isValidFeature(featureName)) return;
         if (license==null) return;
     setLicensedFeature(featureName, false);
     int i=0;
     for (int j=0; j<featureNames.length; j++) {
         if (featureNames[j].equals(featureName)) {
             i=j;
             break;
         }
     }
     // The socket bound at checkout, if any, is closed first so the port is free for the next
     // bind; an IOException on close is ignored.
     if (ssocket[i]!= null) {
             try {
                 ssocket[i].close();
             }
             catch (IOException e) { }
             catch (Exception e) {
             System.err.println(Messages.getString("Unexpected exception when closing socket: {0}", e.toString()));
             }
         }
         // FLEXlm errors on checkin are ignored, and other exceptions are only printed.
         try {
         license[i].checkin();
         } catch (FlexlmException x) { // ignored
         }
         catch (Exception x) {
         System.err.println(Messages.getString("Unexpected exception when checking in: {0}", x.toString()));
         }

    }

    /**
     * Returns the licensed status of this FlexLM License.<br>
     * <br>
     * The result is one of the following:<br>
     * <br>
     *   3: the license is valid<br>
     *   2: the license could not be checked out<br>
     *   0: otherwise<br>
     *<br>
     * @return the license status
     */
    public int getLicenseStatus(String featureName) {
        // Each status query makes a full checkout attempt, with the side effects of
        // checkOutLicense such as binding the port. A clean checkout gives 3, a checkout that
        // produced messages gives 2, and a missing license file or an unheld feature gives 0.
        if (licFile!=null) {
            if (!checkOutLicense(featureName)) {
                return 2;
            }
            if (hasLicenseFor(featureName))
                return 3;
        }
    return 0;
    }

    /** Sets the dll directory of the flexLM license objects */
    public static boolean setDLLDir(String pdllDir) {
        // Only on Windows is lmgr11.dll loaded from the given directory with System.load and the
        // directory recorded; a load failure is printed and returns false. On any other OS nothing
        // is loaded and false is returned.
        if (SystemInfo.OS_NAME.startsWith("windows")) {
        try {
            String s=pdllDir+"\\"+FLEXLM_LIB_NAME+".dll";
            System.load(s);
        } catch (UnsatisfiedLinkError ex) {
            System.err.println(Messages.getString("MFSDK error: {0}", ex.toString())+"\n");
            return false;
        }
        dllDir=pdllDir;
        return true;
        }
        return false;
    }

}
