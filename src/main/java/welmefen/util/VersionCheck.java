/*
 * Builds and sends a version-check request. Callers store product, platform, license and timing
 * values in static fields through the setters, and versionCheck joins them into a query string on
 * a fixed base address and opens it. shouldSend decides from a last-send date and an interval in
 * days whether a request is due. init fills fixed defaults and the days-since-last-send count
 * before each send or print. SetMFLicenseInfo derives the license type, the license count and a
 * SHA-1 hex hash of host or server ids, using toHexString for the hash. All state is static and
 * shared, so setters have to run before versionCheck or print for their values to appear.
 */
package welmefen.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import welmefen.license.MathFlowLicense;

public class VersionCheck {

    /**
     * init replaces this with a fixed address on every versionCheck and print, so a value from
     * setDS_VCURL does not reach the request.
     */
    private static String DS_VCURL = null; // depends on caller
    private static String DS_Product = null; // depends
    private static String DS_ProdVer = null; // depends
    private static String DS_ProdLang = null; // EN
    private static String DS_OS = null; // depends
    private static String DS_OSVer = null; // depends
    private static String DS_OSLang = null; // 1033
    private static String DS_Vendor = null; // 0
    /**
     * init copies DS_UserTime into this field and into DS_Random, so both stay null unless
     * setDS_UserTime was called before versionCheck or print.
     */
    private static String DS_MachTime = null; // DS_UserTime
    private static String DS_UserTime = null;
    private static String DS_Random = null; // DS_UserTime
    /**
     * init resets this to "0" and then replaces it with the whole days since lastSend, but only
     * when that field parses as yyyy-MM-dd.
     */
    private static String DS_LastVC = null; // 0
    private static String DS_LastTip = null; // 0
    private static String DS_ShowTips = null; // 0
    private static String DS_AutoVC = null; // 1

    /**
     * Only init reads these two fields. versionCheck and shouldSend use their own parameters of
     * the same names instead.
     */
    private static String lastSend = null;
    private static String sendInterval = null;

    // MathFlow specific stuff
    private static String MF_HAppVers = null; // depends
    private static String MF_JREVers = null; // depends
    private static String MF_EqCount = null; // depends
    private static String MF_License = null; // depends: "Fixed", "Concurrent", "Unknown"
    private static String MF_ELC = null; // 1 for fixed, license count for concurrent
    private static String MF_HASH = null; // SHA-1 hash (hex) of host or server id,
                                          // depending on license type

    /**
     * Sends the version check if the send interval has passed since the last send. The query string is built from the
     * current values of the class fields.
     * @param lastSend date of last version check
     * @param sendInterval interval for which version check can be send
     * @return today's date (yyyy-MM-dd) if the check was attempted, otherwise null
     */
    public static String versionCheck(String lastSend, String sendInterval) {
        URL url = null;
        BufferedReader in = null;
        // init runs first so the fixed defaults and DS_LastVC are in place before the URL is
        // built. It reads the static lastSend field, not this method's parameter.
        init();

        // if today - last send is < autovc interval then return
        try {
            // This is the same yyyy-MM-dd pattern that shouldSend parses, so the date this method
            // returns can be passed back later as lastSend.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // No request is made, and null is returned, when lastSend is null, unparseable or
            // fewer than sendInterval days old. A non-numeric interval makes shouldSend throw, and
            // the outer catch also turns that into null.
            if (!shouldSend(lastSend, sendInterval)) {
                return null;
            }

            // send it

            // //////////////
            // Build URL //
            // //////////////
            try {
                url =
                        new URL(DS_VCURL + "?" + "DS_Product=" + DS_Product + "&" + "DS_ProdVer=" + DS_ProdVer + "0.0.0"
                                + "&" + "DS_ProdLang=" + DS_ProdLang + "&" + "DS_OS=" + DS_OS + "&" + "DS_OSVer="
                                + DS_OSVer + "&" + "DS_OSLang=" + DS_OSLang + "&" + "DS_Vendor=" + DS_Vendor + "&"
                                + "DS_MachTime=" + DS_MachTime + "&" + "DS_UserTime=" + DS_UserTime + "&"
                                + "DS_Random=" + DS_Random + "&" + "DS_LastVC=" + DS_LastVC + "&" + "DS_LastTip="
                                + DS_LastTip + "&" + "DS_ShowTips=" + DS_ShowTips + "&" + "DS_AutoVC=" + DS_AutoVC
                                + (DSIProductInfo.isMathFlowProduct() ?
                                        ("&" + "MF_HAppVers=" + MF_HAppVers + "&" + "MF_JREVers=" + MF_JREVers + "&"
                                                + "MF_EqCount=" + MF_EqCount + "&" + "MF_License=" + MF_License + "&"
                                                + "MF_ELC=" + MF_ELC + "&" + "MF_HASH=" + MF_HASH)
                                        : "")

                );
            }
            catch (MalformedURLException mue) {
                url = null;
            }

            // ///////////////////////////
            // Open connection & query //
            // ///////////////////////////
            try {
                in = new BufferedReader(new InputStreamReader(url.openStream()));
                // The response is never read: opening the stream issues the request, and closing
                // it at once releases the connection. An IOException is swallowed, so an
                // unreachable server still leads to today's date being returned.
                in.close();
            }
            catch (IOException ie) {
                in = null;
            }

            // //////////////////////
            // Return today's date //
            // //////////////////////
            java.util.Date today = Calendar.getInstance().getTime();
            // Today's date is returned whenever a request was attempted, whether or not it reached
            // the server.
            String todayStr = sdf.format(today);

            return todayStr;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns false when lastSend is null or not in yyyy-MM-dd form. Otherwise it returns true
     * once the current time is at or past lastSend plus sendInterval days.
     */
    public static boolean shouldSend(String lastSend, String sendInterval) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date last = null;
        Date next = null;

        if (lastSend != null) { // has been sent before this instance
            if (sendInterval == null) { // no interval
                // The 30-day default changes only this local parameter; the static sendInterval
                // field is untouched here.
                sendInterval = "30"; // so set a month by default
            }

            Date today = Calendar.getInstance().getTime();

            try {
                // The parsed date is midnight at the start of that day in the default time zone,
                // so the interval counts from the start of the last-send day.
                last = sdf.parse(lastSend);
            }
            catch (Exception pe) {
                return false;
            }

            Calendar cal = Calendar.getInstance();

            // add the interval in days to the last send
            cal.setTime(last);
            // With last-send day D and interval 30, next is midnight starting D+30, so a check is
            // due at any time on D+30 or later and not on D+29. A non-numeric interval throws
            // NumberFormatException out of this method.
            cal.add(cal.DATE, Integer.parseInt(sendInterval));
            next = cal.getTime();

            if (today.getTime() < next.getTime()) {
                return false;
            }
        }
        else { // never sent... return

            // A null lastSend never sends, so no request goes out until some date has been stored
            // and passed in as lastSend.
            return false;
        }

        return true; // should send
    }

    /**
     * Initialize all of the version check parms.
     */
    private static void init() {
        // Stays 0, leaving DS_LastVC at "0", unless lastSend parses.
        int days = 0;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            // These fixed values overwrite anything stored earlier through setDS_VCURL,
            // setDS_ProdLang or setDS_AutoVC, on every call.
            DS_VCURL = "http://version.vendor.example/versioncheck/";
            DS_ProdLang = "EN";
            DS_OSLang = "1033";
            DS_Vendor = "0";
            // This copies DS_UserTime as it is at this moment; a later setDS_UserTime is not seen
            // until init runs again.
            DS_MachTime = DS_UserTime;
            DS_Random = DS_UserTime;
            DS_LastVC = "0";
            DS_LastTip = "0";
            DS_ShowTips = "0";
            DS_AutoVC = "1";

            // This defaults the static interval field to 30 days; init itself does not use the
            // interval after this.
            if (sendInterval == null) {
                sendInterval = "30";
            }

            if (lastSend != null) { // has been sent before this instance
                Date last = null;
                Date next = null;
                Date today = Calendar.getInstance().getTime();

                try {
                    last = sdf.parse(lastSend);
                }
                catch (Exception pe) {
                    // An unparseable lastSend leaves DS_LastVC at the "0" set above.
                    return;
                }

                Calendar cal = Calendar.getInstance();

                cal.setTime(last);
                // No interval is added here, unlike shouldSend, so next equals the last-send
                // midnight and the difference below is the time elapsed since then.
                next = cal.getTime();

                // whole days since the last send
                days = (int) ((today.getTime() - next.getTime()) / (24 * 60 * 60 * 1000));
                // Integer division truncates. A lastSend parsed at midnight, with the current time
                // three days and ten hours later, gives 295,200,000 ms / 86,400,000 = 3, stored as
                // "3". A lastSend in the future gives a negative count.
                DS_LastVC = String.valueOf(days);
            }

        }
        catch (Exception e) {
            return;
        }
    }

    /**
     * init overwrites this field before any request or print.
     */
    public static void setDS_VCURL(String DS_VCURL) {
        VersionCheck.DS_VCURL = DS_VCURL;
    }

    public static void setDS_Product(String DS_Product) {
        VersionCheck.DS_Product = DS_Product;
    }

    public static void setDS_ProdVer(String DS_ProdVer) {
        VersionCheck.DS_ProdVer = DS_ProdVer;
    }

    /**
     * init resets this field to "EN" before any request or print.
     */
    public static void setDS_ProdLang(String DS_ProdLang) {
        VersionCheck.DS_ProdLang = DS_ProdLang;
    }

    public static void setDS_OS(String DS_OS) {
        VersionCheck.DS_OS = DS_OS;
    }

    public static void setDS_OSVer(String DS_OSVer) {
        VersionCheck.DS_OSVer = DS_OSVer;
    }

    /**
     * init resets this field to "1" before any request or print.
     */
    public static void setDS_AutoVC(String DS_AutoVC) {
        VersionCheck.DS_AutoVC = DS_AutoVC;
    }

    /**
     * This value feeds only init's DS_LastVC calculation. versionCheck takes its own lastSend
     * argument for the due-date test.
     */
    public static void setLastSend(String lastSend) {
        VersionCheck.lastSend = lastSend;
    }

    /**
     * init defaults this field to 30 when it is null. shouldSend and versionCheck use their
     * arguments rather than this field.
     */
    public static void setSendInterval(String sendInterval) {
        VersionCheck.sendInterval = sendInterval;
    }

    /**
     * Must be called before versionCheck or print, because init copies this value into DS_MachTime
     * and DS_Random.
     */
    public static void setDS_UserTime(String DS_UserTime) {
        VersionCheck.DS_UserTime = DS_UserTime;
    }

    public static void setMF_HAppVers(String MF_HAppVers) {
        VersionCheck.MF_HAppVers = MF_HAppVers;
    }

    public static void setMF_JREVers(String MF_JREVers) {
        VersionCheck.MF_JREVers = MF_JREVers;
    }

    public static void setMF_EqCount(String MF_EqCount) {
        VersionCheck.MF_EqCount = MF_EqCount;
    }

    public static void setMF_License(String MF_License) {
        VersionCheck.MF_License = MF_License;
    }

    /**
     * SetMFLicenseInfo sets this field, MF_License and MF_HASH together; calling it afterwards
     * replaces any value set here.
     */
    public static void setMF_ELC(String MF_ELC) {
        VersionCheck.MF_ELC = MF_ELC;
    }

    public static void setMF_HASH(String MF_HASH) {
        VersionCheck.MF_HASH = MF_HASH;
    }

    /**
     * converts byte array to hex string
     * @param buf byte array
     * @return hex string
     */
    public static String toHexString(byte[] buf) {
        // Index i holds the uppercase hex digit for the nibble value i.
        char[] hexChar =
              {
                    '0',
                    '1',
                    '2',
                    '3',
                    '4',
                    '5',
                    '6',
                    '7',
                    '8',
                    '9',
                    'A',
                    'B',
                    'C',
                    'D',
                    'E',
                    'F' };
        // Two characters per byte, so an n-byte input gives a 2n-character result.
        StringBuffer strBuf = new StringBuffer(buf.length * 2);
        int iterator = 0;

        for (iterator = 0; iterator < buf.length; iterator++) {
            // Masking before the shift keeps negative bytes from sign-extending. Byte 0xAB (-85)
            // gives 0xA0 >> 4 = 10, then 0x0B = 11, producing "AB".
            strBuf.append(hexChar[(buf[iterator] & 0xf0) >> 4]);
            strBuf.append(hexChar[buf[iterator] & 0x0f]);
        }

        return strBuf.toString();
    }

    /**
     * converts hex-string to byte array
     * @param hexString hexstring
     * @return converted byte-array
     */
    public static byte[] toByteArray(String hexString) {
        // The output holds one byte per two characters. An odd-length string throws
        // StringIndexOutOfBoundsException when charAt(i + 1) runs past its last character.
        byte[] buf = new byte[hexString.length() / 2];

        for (int i = 0; i < hexString.length(); i += 2) {
            char c1 = hexString.charAt(i);
            char c2 = hexString.charAt(i + 1);
            int byte1 = -1;
            int byte2 = -1;

            // The first character of each pair is the high nibble, and both upper-case and
            // lower-case hex letters are accepted.
            if (c1 >= 'A' && (c1 <= 'F')) {
                byte1 = (c1 - 'A') + 10;
            }
            else if (c1 >= 'a' && (c1 <= 'f')) {
                byte1 = (c1 - 'a') + 10;
            }
            else if (c1 >= '0' && (c1 <= '9')) {
                byte1 = (c1 - '0');
            }

            if (c2 >= 'A' && (c2 <= 'F')) {
                byte2 = (c2 - 'A') + 10;
            }
            else if (c2 >= 'a' && (c2 <= 'f')) {
                byte2 = (c2 - 'a') + 10;
            }
            else if (c2 >= '0' && (c2 <= '9')) {
                byte2 = (c2 - '0');
            }

            // Two characters make one byte: "7f" gives 7 << 4 | 15 = 127, and "A0" gives 160,
            // which is stored as the byte -96.
            buf[(i == 0) ? 0 : (i / 2)] = (byte) ((byte1 << 4) | byte2);
        }

        return buf;
    }

    /**
     * sets license information for VC
     */
    public static void SetMFLicenseInfo() {
        // The result is read as two rows of equal length: feature names in row 0 and, at the same
        // index, counts in row 1.
        String[][] feature_info = MathFlowLicense.getFeatureCounts();
        // These defaults are stored when the feature counts are null. They also remain when no
        // feature name ends in "Editor", except that the hash is then replaced by the digest
        // below.
        String hash = "0";
        String licenseSource = "";
        String license = "Unknown";
        String elc = "-1";

        if (feature_info == null) {
            // actually something went wrong. VC will still be called,
            // but some info will be missing.
            VersionCheck.setMF_License(license);
            VersionCheck.setMF_ELC(elc);
            VersionCheck.setMF_HASH(hash);
        }
        else {
            MessageDigest md = null;

            try {
                // "SHA" is the standard name for SHA-1. If it is unavailable, md stays null and
                // the hash stays "0", but the license type and count are still set.
                md = MessageDigest.getInstance("SHA");
            }
            catch (NoSuchAlgorithmException nae) {
                nae.printStackTrace();
            }

            // the list is formatted like this:
            // feature name1, feature name2, feature namen
            // feature count1, feature count2, feature count n
            if (feature_info.length == 2) {
                // Only features whose names end in "Editor" count. A later match overwrites
                // license and elc, while the ids from every match feed the same digest.
                for (int idx = 0; idx < feature_info[0].length; ++idx) {
                    if (feature_info[0][idx] != null) {
                        if (feature_info[0][idx].endsWith("Editor")) {
                            // An "uncounted" editor is treated as a fixed license, hashed by the
                            // host id found in the license file.
                            if ("uncounted".equals(feature_info[1][idx])) {
                                license = "Fixed";
                                elc = "1";

                                // force license source to be a file explicitly
                                licenseSource = DSIProductInfo.getLicenseSource();

                                try {
                                    FileReader fr = new FileReader(licenseSource);
                                    BufferedReader br = new BufferedReader(fr);
                                    String line;

                                    try {
                                        while ((line = br.readLine()) != null) {
                                            // Lines starting with ## are skipped; any other line
                                            // is searched for HOSTID=.
                                            if (!line.startsWith("##")) {
                                                String hostID = "HOSTID=";
                                                int hostid_start = line.indexOf(hostID);
                                                int hostid_end = -1;

                                                // The id runs from just after HOSTID= to the next
                                                // space, so "HOSTID=abc " yields abc. An id that
                                                // ends the line with no trailing space is not taken.
                                                if (hostid_start >= 0) {
                                                    hostid_start += hostID.length();
                                                    hostid_end = line.indexOf(' ', hostid_start);

                                                    if (hostid_end >= 0) {
                                                        String hostID_str = line.substring(hostid_start, hostid_end);

                                                        if (hostID_str.length() > 0) {
                                                            if (md != null) {
                                                                md.update(hostID_str.getBytes());
                                                            }

                                                            // Reading stops at the first non-empty id, so only
                                                            // one host id goes into the digest.
                                                            break;
                                                        }
                                                    }
                                                }

                                            }
                                        }
                                    }
                                    finally {
                                        // The finally block closes the file even when readLine
                                        // throws; the IOException then reaches the catch below.
                                        br.close();
                                    }
                                }
                                catch (FileNotFoundException fnfe) {
                                    // A missing file is only printed. License and count keep the
                                    // values set above, and the hash covers whatever ids were
                                    // added before.
                                    fnfe.printStackTrace();
                                }
                                catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                            else if ("server_error".equals(feature_info[1][idx])) {
                                // A server_error count marks the license concurrent, keeps elc at
                                // its previous value ("-1" unless an earlier feature set it) and
                                // reads no file.
                                license = "Concurrent";
                            }
                            else {
                                license = "Concurrent";
                                // The count string is passed through as given.
                                elc = feature_info[1][idx]; // count

                                // force license source to be a file explicitly
                                licenseSource = DSIProductInfo.getLicenseSource();

                                try {
                                    FileReader fr = new FileReader(licenseSource);
                                    BufferedReader br = new BufferedReader(fr);
                                    String line;

                                    try {
                                        while ((line = br.readLine()) != null) {
                                            // Every SERVER line with exactly three space-separated
                                            // tokens adds its third token to the digest, and
                                            // unlike the fixed case, reading does not stop at the
                                            // first. "SERVER name id" contributes id.
                                            if (line.startsWith("SERVER")) {
                                                StringTokenizer st = new StringTokenizer(line, " ");

                                                if (st.countTokens() == 3) {
                                                    // skip the SERVER keyword and the server name
                                                    st.nextToken();
                                                    st.nextToken();
                                                    String hostId = st.nextToken();

                                                    if (md != null) {
                                                        md.update(hostId.getBytes());
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    finally {
                                        br.close();
                                    }
                                }
                                catch (FileNotFoundException fnfe) {
                                    fnfe.printStackTrace();
                                }
                                catch (IOException ioe) {
                                    ioe.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // The digest is taken even when no id was added. SHA-1 yields 20 bytes, which
            // toHexString turns into 40 hex characters.
            if (md != null) {
                byte[] b = md.digest();

                hash = toHexString(b);
            }

            // All three values are stored only after the loop, so they reflect the last matching
            // feature.
            setMF_HASH(hash);
            setMF_ELC(elc);
            setMF_License(license);
        }
    }

    // ////////////////////////////////////////
    // Print version check parms to console //
    // ////////////////////////////////////////
    /**
     * Print the version check info. This will also initialize all of the parameters to their current state. This can be
     * called at any time to effectively <i>query</i> the current state of the class variables.
     */
    public static void print() {
        // Runs init first, so the printed values, including DS_LastVC and the fixed defaults,
        // match what versionCheck would send. No request is made.
        init();
        // ////////////////////////////
        // print query string parms //
        // ////////////////////////////
        System.out.println("DS_Product  = " + DS_Product);
        // Shows the same 0.0.0 suffix that versionCheck appends to the product version.
        System.out.println("DS_ProdVer  = " + DS_ProdVer + "0.0.0");
        System.out.println("DS_ProdLang = " + DS_ProdLang);
        System.out.println("DS_OS       = " + DS_OS);
        System.out.println("DS_OSVer    = " + DS_OSVer);
        System.out.println("DS_OSLang   = " + DS_OSLang);
        System.out.println("DS_Vendor   = " + DS_Vendor);
        System.out.println("DS_MachTime = " + DS_MachTime);
        System.out.println("DS_UserTime = " + DS_UserTime);
        System.out.println("DS_Random   = " + DS_Random);
        System.out.println("DS_LastVC   = " + DS_LastVC);
        System.out.println("DS_LastTip  = " + DS_LastTip);
        System.out.println("DS_ShowTips = " + DS_ShowTips);
        System.out.println("DS_AutoVC   = " + DS_AutoVC);

        if (DSIProductInfo.isMathFlowProduct()) {
            System.out.println("MF_HAppVers =" + MF_HAppVers);
            System.out.println("MF_JREVers  =" + MF_JREVers);
            System.out.println("MF_EqCount  =" + MF_EqCount);
            System.out.println("MF_License  =" + MF_License);
            System.out.println("MF_ELC      =" + MF_ELC);
            System.out.println("MF_HASH     =" + MF_HASH);
        }

        // Prints the full query string exactly as versionCheck builds it, including "null" for
        // unset fields.
        System.out.println(DS_VCURL + "?" + "DS_Product=" + DS_Product + "&" + "DS_ProdVer=" + DS_ProdVer + "0.0.0"
                + "&" + "DS_ProdLang=" + DS_ProdLang + "&" + "DS_OS=" + DS_OS + "&" + "DS_OSVer=" + DS_OSVer + "&"
                + "DS_OSLang=" + DS_OSLang + "&" + "DS_Vendor=" + DS_Vendor + "&" + "DS_MachTime=" + DS_MachTime + "&"
                + "DS_UserTime=" + DS_UserTime + "&" + "DS_Random=" + DS_Random + "&" + "DS_LastVC=" + DS_LastVC + "&"
                + "DS_LastTip=" + DS_LastTip + "&" + "DS_ShowTips=" + DS_ShowTips + "&" + "DS_AutoVC=" + DS_AutoVC
                + (DSIProductInfo.isMathFlowProduct()
                        ? ("&" + "MF_HAppVers=" + MF_HAppVers + "&" + "MF_JREVers=" + MF_JREVers + "&"
                                + "MF_EqCount=" + MF_EqCount + "&" + "MF_License=" + MF_License + "&" + "MF_ELC="
                                + MF_ELC + "&" + "MF_HASH=" + MF_HASH)
                        : ""));

    }

}
