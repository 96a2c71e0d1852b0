package com.telberen.mathflow.sdk.license;

import java.util.Calendar;
import java.util.Date;

import welmefen.resources.Messages;

/**
 * This class represents the telberen license
 */
public class TelberenKey implements LicenseInterface, LicenseConstants {
    private String keyString = "";

    /**
     * getLicenseStatus writes IN_COOKIE, and the checks write OUT_COOKIE only after their parsing
     * succeeds. A nonzero status requires the cookie to read OUT_COOKIE afterwards.
     */
    private static int IN_COOKIE = 457322;
    private static int OUT_COOKIE = 738891;

    private static int cookie;
    private static boolean goodcookie = false;

    /**
     * Create a TelberenKey using a key string.
     *
     * @param keyString  the key string
     */
    public TelberenKey(String keyString) {
        this.keyString = keyString;
    }

    // -- implement boolean cookie using static int
    static void setCookie(int val) {
        cookie = val;
        goodcookie = (cookie == IN_COOKIE);
    }
    static int getCookie() {
        return cookie;
    }

    /**
     * Returns the license status for the given feature: 3 if the key is valid
     * and current, 1 if it has expired, 0 otherwise.
     */
    public int getLicenseStatus(String featureName) {
        int status=0;
        if (keyString != null) {
            setCookie(IN_COOKIE);
            boolean isValid= isKeyValid(keyString);     // sets the cookie itself

            // the static cookie must have been set to OUT_COOKIE by the check
            if ((getCookie() == OUT_COOKIE) && isValid) {
                if (isKeyValidForFeature(keyString, featureName)) {
                    boolean current= isKeyCurrent(keyString);

                    // The key gets 0 when the cookie no longer reads OUT_COOKIE, 1 when it is out
                    // of date, and 3 otherwise.
                    if (getCookie() != OUT_COOKIE)
                        status=0;
                    else if (!current)
                        status=1;
                    else
                        status=3;
                }
            }
        }
        return status;
    }

    /**
     * Attempt to checkout a license for the specified feature; always succeeds
     * for a key-based license.
     *
     * @param featureName  the name of the feature on which to check out license
     * @return  A value indicating the status of the request
     */
    public boolean checkOutLicense(String featureName) {
        return true;
    }

    /**
     *  Check a license back in; nothing to do for a key-based license.
     */
    public void checkInLicense(String featureName) {
    }

    /**
     * Set the key string for this Key.
     *
     * @param keyString  the string key value
     */
    public void setKeyString(String keyString) {
        this.keyString = keyString;
    }

    /**
     * Retrieve the key string value for this Key.
     *
     * @return String  the string key value
     */
    public String getKeyString() {
        return keyString;
    }

    // -- Utilities

    /**
     * Check the provided key string to see if it is indeed a valid key.
     *
     * @param key  the key to test
     * @return Boolean - true if key is valid, false otherwise
     */
    private static boolean isKeyValid(String key) {
        try {
            int ix= key.indexOf("-");
            // The key needs at least two dashes, and ix ends at the second one. The part before it
            // is regenerated with its registration number and compared with the whole key.
            if ((ix= key.indexOf("-", ix+1)) < 0) return false;
            String realKey= getDSIKey(key.substring(0,ix));
            // This line is reached only when getDSIKey did not throw.
            setCookie(OUT_COOKIE);
            return key.equals(realKey);
        }
        catch (Exception x) {
            System.err.println(Messages.getString("fatal error: bad key format"));
            return false;
        }
    }

    /**
     * Check the provided key string to see if it is indeed a valid key for the specified feature.
     *
     * @param key  the key to test
     * @param feature  the feature to which the key should apply
     * @return Boolean - true if key is valid for the feature, false otherwise
     */
    private static boolean isKeyValidForFeature(String key, String feature) {
        // The fourth character before the first dash selects the feature, in either case. A bundle
        // letter allows every feature, and unknown letters allow none.
        switch (key.charAt(key.indexOf("-")-4)) {
        case 'A':
        case 'a':   // bundle -> return true for all
            return true;
        case 'B':
        case 'b':
            if (feature.equals("SimpleEditor")) return true;
            return false;
        case 'C':
        case 'c':
            if (feature.equals("StyleEditor")) return true;
            return false;
        case 'D':
        case 'd':
            if (feature.equals("StructureEditor")) return true;
            return false;
        case 'E':
        case 'e':
            if (feature.equals("EquationComposerForJava")) return true;
            return false;
        case 'F':
        case 'f':
            if (feature.equals("EquationComposer")) return true;
            return false;
        case 'G':
        case 'g':
            if (feature.equals("DocumentComposerForJava")) return true;
            return false;
        case 'H':
        case 'h':
            if (feature.equals("DocumentComposer")) return true;
            return false;
        }
        return false;
    };

    /**
     * Check to see if the provided key string indicates an eval. key.
     *
     * @param key  the key to test
     * @return Boolean - true if key is an eval key, false otherwise
     */
    public static boolean isEvalKey(String key) {
        try {
            if (key == null) return false;
            int ix= key.indexOf("-");
            if (ix < 0) return false;
            // An eval key has '2' just before the first dash and starts with "MFS". Keys too short
            // for these checks throw and count as not eval.
            if (key.charAt(ix-1) != '2') return false;
            String s= key.substring(0,3);
            setCookie(OUT_COOKIE);
            return (s.equals("MFS"));
        }
        catch (Exception x) {
            System.err.println(Messages.getString("fatal error: bad key format"));
            return false;
        }
    }

    /**
     * Check to see if the provided key string is current (not expired).
     *
     * @param key  the key to test
     * @return Boolean - true if key is current, false if expired
     */
    private static boolean isKeyCurrent(String key) {
        if (key == null) return false;
        // Only eval keys expire.
        if (!TelberenKey.isEvalKey(key)) return true;
        try {
            Calendar keyDay = TelberenKey.stringToCalendar(key);
            // The extra day keeps the key usable through its own date.
            keyDay.add(Calendar.DATE, 1);
            Date renewalDate = keyDay.getTime();
            Date today = new Date();
            setCookie(OUT_COOKIE);
            return today.before(renewalDate);
        } catch (Exception x) {
            return false;
        }
    }

    /**
     * Generates the full key by appending a registration number to the key
     * supplied.
     *
     * @param key  a key value
     * @return String the value of the new key
     */
    private static String getDSIKey(String key) {
        // The suffix is the last 6 characters, and the prefix drops the last 7, skipping one
        // separator. For example, "AAAAAAAA-123456" gives prefix "AAAAAAAA" and suffix "123456".
        int leng= key.length();
        String prefix= key.substring(0,leng-7);
        String suffix= key.substring(leng-6);
        return key+"-"+getRegNumSuffix(prefix,suffix);
    }

    private static String getRegNumSuffix(String p0, String p1) {
        // Both parts are read in base 36. The last 5 prefix characters are at most 36^5-1 =
        // 60,466,175, and the suffix at most 36^6-1 = 2,176,782,335. Their product stays below
        // 1.4e17 and fits in a long.
        long v2= Long.parseLong(p0.substring(p0.length()-5),36);
        long v3= Long.parseLong(p1,36);
        // A zero would make the product zero whatever the prefix is.
        if (v3 == 0) v3= 1;
        long v4= 44099087;
        long v5=1336337;
        String s1= Long.toString((v2*v3) % v4 + v5, 34).toUpperCase();
        String suffix= "";
        int i;
        for (i=0; i<s1.length(); i++) {
            char c= s1.charAt(i);
            if (c == 'I') suffix+="Y";
            else if (c == 'O') suffix+="Z";
            else suffix+=c;
        }
        return suffix;
    }

    /**
     * Given a string representation of the date, return a Calendar object.
     *
     * @param s  key string with a date in the form YYMMDD right after the first "-"
     * @return a Calendar object
     */
    public static Calendar stringToCalendar(String s) {
        int ix= s.indexOf("-");
        // The date is read as YYMMDD after the first dash, and the month is reduced by 1 because
        // Calendar months start at 0. For example, "-240315" gives 2024, month index 2 (March),
        // day 15.
        int yy= 2000 + Integer.parseInt(s.substring(ix+1,ix+3));
        int mm= Integer.parseInt(s.substring(ix+3,ix+5)) - 1;
        int dd= Integer.parseInt(s.substring(ix+5,ix+7)) -
            (System.getProperty("os.name").equals("Mac OS")? 1:0);
        // getInstance keeps the current time of day; set replaces only the date fields.
        Calendar c= Calendar.getInstance();
        c.set(yy,mm,dd);
        return c;
    }
}
