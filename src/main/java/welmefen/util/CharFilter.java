package welmefen.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;
import java.util.StringTokenizer;

import welmefen.constants.EntityNames;
import welmefen.resources.Messages;

/**
 *  Deals with the "private-use" character codes that are used in
 *  MathML fonts.  The idea is to provide
 *  a means for filtering RawMathML between WebEQ and editors.
 *  <p>The filtering is controled by the charmap file, which
 *  lets the user specify which codepoints get substituted by which.
 *  The "IN" and "OUT" filtering is tuned to work in a certain direction.
 */
public class CharFilter {

    /**
     * The in-table maps standard code points to private-use codes, and the out-table maps them
     * back. Both are static and shared by every caller. Values are stored as strings ("0xF100",
     * "945" or an entity name), and filter() turns them into references when it writes the output.
     */
    private static Hashtable<Integer, String> inTable = new Hashtable<>(106);
    private static Hashtable<Integer, String> outTable = new Hashtable<>(106);
    /**
     * This holds the charmap path that was last tried. filter() and filterEntity() compare it with
     * the configured path, so the file is re-read only when that path changes.
     */
    private static String lastFile = "";
    private static boolean debug = false;

    static {
        // The defaults are loaded once per class load. readMap() reloads them before it applies
        // any customizations.
        initTables();
    }

    /**
     * The IN direction turns standard code points into private-use codes.
     */
    public static String filterIn(String raw) {
        return filter(raw, inTable);
    }

    /**
     * The OUT direction turns private-use codes back into standard code points.
     */
    public static String filterOut(String raw) {
        return filter(raw, outTable);
    }

    /**
     * This returns null, not "", for a null or empty input. Text outside tags is rewritten one
     * character or one entity reference at a time. Markup between '<' and '>' is copied unchanged.
     */
    private static String filter(String raw, Hashtable table) {
        if (raw == null || raw.length() == 0) {
            return null;
        }

        // first allow the user to re-map the default transforms
        if (!DSIProductInfo.getCharMapFile().equals(lastFile) &&
                !DSIProductInfo.getCharMapFile().equals("")) {

            // The map is re-read only when the configured path differs from the last one tried and
            // is not empty. An empty path keeps whatever tables are already loaded.
            readMap();
        }

        // now go and do the filtering on the raw string passed in

        StringBuffer sb = new StringBuffer();
        // This is 1 between a '<' and the matching '>'. While it is 1, every token is copied
        // unchanged.
        int tag = 0;

        // This implementation is intended to deal specifically with
        // RawMathML, which means us outside a tag, so we don't have
        // to worry about attributes heavily; nor do we have to worry
        // about ignoring this markup chars inside literals.
        // Furthermore, we won't deal with this markup chars inside
        // comments or CDATA -- use the substitution tool for that.
        //
        // The math is (should be) un-markup-interpreted anyway.

        StringTokenizer st = new StringTokenizer(raw, "<>", true);
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            // Because the tokenizer returns '<' and '>' as separate tokens, each one toggles the
            // tag state by itself.
            if (tag == 0 && t.equals("<")) {
                tag = 1;
                sb.append(t);        // unchanged
                continue;
            }

            if (tag != 0 && t.equals(">")) {
                tag = 0;
                sb.append(t);        // unchanged
                continue;
            }

            // inside tag: send it on unchanged
            if (tag != 0) {
                sb.append(t);
                continue;
            }

            // ....................
            // now we know we are not inside a tag, and can deal with
            // '<' and '>' as normal characters sent to this routine.

            for (int i = 0; i < t.length(); i++) {
                // Let's mostly handle: &#num; or normal chars
                String astring = "";

                // The idea here is to pull out the next string that hold
                // the "raw" character.  Entity references are taken
                // without their '&' and ';' characters.

                if (t.charAt(i) == '&') {
                    // The search for ';' stays inside the current token, because the tokens are
                    // already split at '<' and '>'. For example, in "&#x3B1;x" astring is "#x3B1"
                    // and i moves to the ';'.
                    int nxt = t.indexOf(';', i);
                    if (nxt > i) {
                        astring = t.substring(i + 1, nxt);
                        i = nxt;
                    } else {
                        // If there is no terminating ';' in this token, the '&' is treated as an
                        // ordinary character and the rest is scanned as normal.
                        astring = "&";
                    }
                } else {
                    // This is one UTF-16 unit. A supplementary character appears here as two
                    // surrogates, so the default in-table keys above 0xFFFF are matched only when
                    // the input uses a numeric reference.
                    astring = t.substring(i, i + 1);
                }

                // 0xFFFD is the "unknown" key. It stays as the key when decoding fails or the
                // entity name is not recognized.
                int key = 0xFFFD;
                String ss = null;

                // If the string is "long", then we have either a numeric
                // or a named entity.  Otherwise it's a single character
                // that might have a mapped output string.
                // (This may not be a UCS2 char, though.)

                if (astring.length() > 1) {
                    // try to get numeric translations (if possible)
                    if (astring.charAt(0) == '#' && astring.length() > 1) {
                        try {
                            // Integer.decode accepts decimal, "0x" hex and "#" hex. fixcode adds a
                            // "0" before a leading 'x', so "#x3B1" decodes to 945 and "#945" also
                            // gives 945.
                            key = Integer.decode(fixcode(astring.substring(1))).intValue();
                        } catch (NumberFormatException e) {
                            // A malformed number is reported and then looked up as 0xFFFD. The
                            // reference is still written back as "&...;".
                            System.out.println(Messages.getString("Malformed numeric code: {0} -- will ignore this customization", //$NON-NLS-1$
                                    astring));
                        }
                    } else {
                        // A named entity is resolved to its character first, so an entity name can
                        // match a table keyed by code point.
                        key = getEntityChar(astring);
                    }
                    // The key is boxed to Integer to match the table's keys. A char key would not
                    // match.
                    ss = (String) table.get(key);
                } else if (astring.length() > 0) {
                    ss = (String) table.get((int) astring.charAt(0));
                    // A mapping to an empty string removes the character: astring becomes "" and
                    // nothing is appended.
                    if (ss != null && ss.length() < 1) {
                        // we matched, but will filter out the char for some reason
                        astring = ss;
                        ss = null;
                    }
                }

                // Now we put the string we are going to use as an output
                // into the return buffer for each case of the filter.
                // Note that if nothing matched, an entity string is
                // re-encoded as an entity and a single char is kept as is.
                if (ss == null) {
                    // When nothing matched, a multi-character astring is written back as a
                    // reference. A single character is copied as it is.
                    if (astring.length() > 1) {
                        // then - it is one of those named entity things
                        sb.append("&" + astring + ";");
                    } else {
                        sb.append(astring);
                    }
                } else {
                    // in case the returning string is a decimal of hex code
                    // sprinkle the '#' where its supposed to go
                    if (ss.toLowerCase().charAt(0) >= '0' &&
                            ss.toLowerCase().charAt(0) <= '9') {

                        // "0x" values become hex references by dropping the leading '0'. For
                        // example, "0xF100" becomes "&#xF100;".
                        if (ss.startsWith("0x")) {
                            sb.append("&#" + ss.substring(1) + ";");
                        } else {
                            // Any other value that starts with a digit is taken as decimal. For
                            // example, "945" becomes "&#945;".
                            sb.append("&#" + ss + ";");
                        }
                    } else {
                        // otherwise just add the string unchanged
                        sb.append("&" + ss + ";");
                    }
                }
            }
        }

        return sb.toString();
    }

    /**
     * This takes an entity body without '&' and ';', such as "alpha", "#953" or "#x3B1". It
     * returns a body in the same form.
     */
    public static String filterEntityIn(String Entity) {
        return filterEntity(Entity, inTable);
    }

    public static String filterEntityOut(String Entity) {
        return filterEntity(Entity, outTable);
    }

    /**
     * The result has three cases. A mapped numeric value is returned as "#..." or "#x...". A known
     * character with no mapping becomes "#x" plus its lowercase hex. An unknown name is returned
     * unchanged.
     */
    private static String filterEntity(String entity, Hashtable table) {
        // re-read the map if the charmap file has changed
        if (!DSIProductInfo.getCharMapFile().equals(lastFile) &&
                !DSIProductInfo.getCharMapFile().equals("")) {

            readMap();
        }

        // look up the entity, handling a leading '#' as a numeric code
        String ss = null;
        String astring = entity;
        int key = 0xFFFD;
        if (astring.length() > 0) {
            if (astring.charAt(0) == '#') {
                try {
                    key = Integer.decode(fixcode(astring.substring(1))).intValue();
                } catch (NumberFormatException e) {
                    // ignoring numeric problems...
                    System.out.println(Messages.getString("Malformed numeric code: {0} -- will ignore this customization", //$NON-NLS-1$
                            entity));
                }
            } else {
                // A name that EntityNames does not know gives 0xFFFD, which leads to the final
                // branch below.
                key = getEntityChar(astring);
            }
            ss = (String) table.get(key);
        }

        if (ss != null) {
            // sprinkle the '#' where its supposed to go
            if (ss.toLowerCase().charAt(0) >= '0' &&
                    ss.toLowerCase().charAt(0) <= '9') {

                // strip off the extra '0' of a "0x" code
                if (ss.startsWith("0x")) {
                    // For example, "0xF100" becomes "#xF100".
                    return "#" + ss.substring(1);
                } else {
                    return "#" + ss;
                }
            }
        } else if (key != 0xFFFD) {
            // if we didn't get a char mapping, then send out the switch to a hex entity
            ss = "#x" + Integer.toHexString(key);
        } else {
            ss = astring;
        }

        return ss;
    }

    /**
     * The lookup gives 0xFFFD for a name it does not know. The name is printed only in debug mode.
     */
    private static char getEntityChar(String t) {
        char ret = EntityNames.get(t);
        if (ret == 0xFFFD && debug) {
            System.out.println("unknown entity: " + t);
        }
        return ret;
    }

    /**
     * This is used only for charmap fields. It tries an entity name first and then a number, and
     * it returns -1 if neither succeeds. For example, "x41" becomes "0x41", which is 65.
     */
    private static int convertToChar(String t) {
        int ret = getEntityChar(t);
        if (ret == 0xFFFD) {
            try {
                ret = Integer.decode(fixcode(t)).intValue();
            } catch (NumberFormatException e) {
                if (debug) {
                    System.out.println("unknown entity: " + t);
                }
            }
        }
        if (ret != 0xFFFD) {
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * The argument must not be empty, because charAt(0) is read directly.
     */
    private static String fixcode(String s) {
        // Prefix hex codes starting with 'x' by '0' so we can use Integer.decode().
        if (s.toLowerCase().charAt(0) == 'x') {
            // For example, "x3B1" becomes "0x3B1", which Integer.decode reads as hex.
            return "0" + s;
        } else {
            return s;
        }
    }

    /**
     * return a translation of numeric references like "&#xAAAA;"
     * to the decimal reference form "&#9999;".
     * Everything else is passed through unchanged.
     */
    public static String convertToDecimalReferences(String raw) {
        StringBuffer sb = new StringBuffer();
        int tag = 0;

        // This implementation is intended to deal specifically with
        // RawMathML, which means us outside a tag, so we don't have
        // to worry about attributes heavily; nor do we have to worry
        // about ignoring this markup chars inside literals.
        // Furthermore, we won't deal with this markup chars inside
        // comments or CDATA -- use the substitution tool for that.
        //
        // The math is (should be) un-markup-interpreted anyway.

        StringTokenizer st = new StringTokenizer(raw, "<>", true);
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (tag == 0 && t.equals("<")) {
                tag = 1;
                sb.append(t);        // unchanged
                continue;
            }

            if (tag != 0 && t.equals(">")) {
                tag = 0;
                sb.append(t);        // unchanged
                continue;
            }

            // inside tag: send it on unchanged
            if (tag != 0) {
                sb.append(t);
                continue;
            }

            // ....................
            // now we know we are not inside a tag, and can deal with
            // '<' and '>' as normal characters sent to this routine.

            for (int i = 0; i < t.length(); i++) {
                // matters only for '&'
                String astring = "";

                if (t.charAt(i) == '&') {
                    int nxt = t.indexOf(';', i);
                    if (nxt > i) {
                        astring = t.substring(i + 1, nxt);
                        i = nxt;
                    } else {
                        astring = "&";
                    }
                } else {
                    astring = t.substring(i, i + 1);
                }

                String ss = null;

                // convert hex to decimal: "&#0x2345;" to "&#9029;"
                if (astring.length() > 0 &&
                        astring.charAt(0) == '#' &&
                        astring.length() > 1) {

                    try {
                        // Both "x2345" and "0x2345" decode to 9029, so "&#x2345;" and "&#0x2345;"
                        // both become "&#9029;".
                        ss = Integer.decode(fixcode(astring.substring(1))).toString();
                    } catch (NumberFormatException e) {
                        System.out.println(Messages.getString("Malformed numeric code: {0} -- will not convert to decimal reference", //$NON-NLS-1$
                                astring));
                    }
                }

                if (ss == null) {
                    if (astring.length() > 1) {
                        sb.append("&" + astring + ";");
                    } else {
                        sb.append(astring);
                    }
                } else {
                    sb.append("&#" + ss + ";");
                }
            }
        }

        return sb.toString();
    }


    /**
     * lastFile is set before the file is opened. If the open fails, the same path is not retried
     * on every call, and the current tables stay as they are.
     */
    private static void readMap() {
        boolean inSection = false;
        boolean outSection = false;

        try {
            lastFile = DSIProductInfo.getCharMapFile();
            BufferedReader t = new BufferedReader(new FileReader(lastFile));
            if (debug) {
                System.out.println("read charmap file: " + lastFile);
            }
            try {

                // reset settings to default values first
                initTables();

                String s;
                while ((s = t.readLine()) != null) {
                    // deal with the comment lines
                    if (s.trim().startsWith("#")) {
                        continue;
                    }

                    // handle transition into [in] section
                    if (!inSection && s.trim().toLowerCase().startsWith("[in")) {
                        inSection = true;
                        outSection = false;
                        continue;
                    }

                    // handle transition into [out] section
                    if (!outSection && s.trim().toLowerCase().startsWith("[out")) {
                        inSection = false;
                        outSection = true;
                        continue;
                    }

                    // Mapping lines that come before the first section header are ignored.
                    if (!inSection && !outSection) {
                        continue;
                    }

                    StringTokenizer tok = new StringTokenizer(s);
                    // Only the first two whitespace-separated fields are used, and any further
                    // fields are ignored. Lines with fewer than two fields are skipped.
                    if (tok.countTokens() < 2) {
                        continue;
                    }

                    String xstr = tok.nextToken();
                    String estr = tok.nextToken();

                    if (debug) {
                        if (inSection) {
                            System.out.println("read IN codes: " + xstr + "  " + estr);
                        } else if (outSection) {
                            System.out.println("read OUT codes: " + xstr + "  " + estr);
                        } else {
                            System.out.println("read codes: " + xstr + "  " + estr);
                        }
                    }

                    int xval = -1;
                    int eval = -1;
                    // need to handle conversion cases here
                    // the "from" side is the side we search for first
                    int fromnum = convertToChar(xstr);
                    int tonum = convertToChar(estr);
                    // Both fields must resolve to a code point. The target is converted only as a
                    // check: the estr text is what gets stored (a hex code with a leading 'x' gets
                    // its "0x" prefix), and filter() turns it into a reference.
                    if (fromnum == -1 || tonum == -1) {
                        if (debug) {
                            System.out.println("Problem customizing codepoints:");
                            System.out.println("\tMalformed number string(s): " +
                                    xstr + " or " + estr);
                            System.out.println("\twill ignore this customization");
                        }
                    } else {
                        if (getEntityChar(estr) == 0xFFFD && estr.toLowerCase().charAt(0) == 'x') {
                            estr = "0x" + estr.substring(1);
                        }
                        if (inSection) {
                            // If a source appears twice, the later line replaces the earlier one
                            // in the same section.
                            inTable.put(fromnum, estr);
                        } else if (outSection) {
                            outTable.put(fromnum, estr);
                        }
                    }
                }
            } finally {
                // The reader is closed even when parsing stops partway. Entries read before the
                // failure remain in the tables.
                t.close();
            }

        } catch (Exception ce) {
            // Any I/O or parse failure is swallowed, and the message is printed only in debug
            // mode.
            if (debug) {
                System.out.println("Can't read character map file: " + lastFile + "\n" +
                        "\t will use default values");
            }
        }
    }


    /**
     * This clears both tables before refilling them, so the tables never mix defaults with entries
     * from an earlier file. Each in-table entry has a matching out-table entry that is its
     * reverse.
     */
    private static void initTables() {
        inTable.clear();
        outTable.clear();

        inTable.put(119964, "0xF100");  // slash-A (scrA)
        inTable.put(119966, "0xF102");  // slash-C (scrC)
        inTable.put(119967, "0xF103");  // slash-D (scrD)
        inTable.put(119970, "0xF106");  // slash-G (scrG)
        inTable.put(119973, "0xF109");  // slash-J (scrJ)
        inTable.put(119974, "0xF10A");  // slash-K (scrK)
        inTable.put(119977, "0xF10D");  // slash-N (scrN)
        inTable.put(119978, "0xF10E");  // slash-O (scrO)
        inTable.put(119979, "0xF10F");  // slash-P (scrP)
        inTable.put(119980, "0xF110");  // slash-Q (scrQ)
        inTable.put(119982, "0xF112");  // slash-S (scrS)
        inTable.put(119983, "0xF113");  // slash-T (scrT)
        inTable.put(119984, "0xF114");  // slash-U (scrU)
        inTable.put(119985, "0xF115");  // slash-V (scrV)
        inTable.put(119986, "0xF116");  // slash-W (scrW)
        inTable.put(119987, "0xF117");  // slash-X (scrX)
        inTable.put(119988, "0xF118");  // slash-Y (scrY)
        inTable.put(119989, "0xF119");  // slash-Z (scrZ)
        inTable.put(120068, "0xF000");  // slash-A (frA)
        inTable.put(120069, "0xF001");  // slash-B (frB)
        inTable.put(120071, "0xF003");  // slash-D (frD)
        inTable.put(120072, "0xF004");  // slash-E (frE)
        inTable.put(120073, "0xF005");  // slash-F (frF)
        inTable.put(120074, "0xF006");  // slash-G (frG)
        inTable.put(120077, "0xF009");  // slash-J (frJ)
        inTable.put(120078, "0xF00A");  // slash-K (frK)
        inTable.put(120079, "0xF00B");  // slash-L (frL)
        inTable.put(120080, "0xF00C");  // slash-M (frM)
        inTable.put(120081, "0xF00D");  // slash-N (frN)
        inTable.put(120082, "0xF00E");  // slash-O (frO)
        inTable.put(120083, "0xF00F");  // slash-P (frP)
        inTable.put(120084, "0xF010");  // slash-Q (frQ)
        inTable.put(120086, "0xF012");  // slash-S (frS)
        inTable.put(120087, "0xF013");  // slash-T (frT)
        inTable.put(120088, "0xF014");  // slash-U (frU)
        inTable.put(120089, "0xF015");  // slash-V (frV)
        inTable.put(120090, "0xF016");  // slash-W (frW)
        inTable.put(120091, "0xF017");  // slash-X (frX)
        inTable.put(120092, "0xF018");  // slash-Y (frY)
        inTable.put(120094, "0xF01A");  // slash-a (fra)
        inTable.put(120095, "0xF01B");  // slash-b (frb)
        inTable.put(120096, "0xF01C");  // slash-c (frc)
        inTable.put(120097, "0xF01D");  // slash-d (frd)
        inTable.put(120098, "0xF01E");  // slash-e (fre)
        inTable.put(120099, "0xF01F");  // slash-f (frf)
        inTable.put(120100, "0xF020");  // slash-g (frg)
        inTable.put(120101, "0xF021");  // slash-h (frh)
        inTable.put(120102, "0xF022");  // slash-i (fri)
        inTable.put(120103, "0xF023");  // slash-j (frj)
        inTable.put(120104, "0xF024");  // slash-k (frk)
        inTable.put(120105, "0xF025");  // slash-l (frl)
        inTable.put(120106, "0xF026");  // slash-m (frm)
        inTable.put(120107, "0xF027");  // slash-n (frn)
        inTable.put(120108, "0xF028");  // slash-o (fro)
        inTable.put(120109, "0xF029");  // slash-p (frp)
        inTable.put(120110, "0xF02A");  // slash-q (frq)
        inTable.put(120111, "0xF02B");  // slash-r (frr)
        inTable.put(120112, "0xF02C");  // slash-s (frs)
        inTable.put(120113, "0xF02D");  // slash-t (frt)
        inTable.put(120114, "0xF02E");  // slash-u (fru)
        inTable.put(120115, "0xF02F");  // slash-v (frv)
        inTable.put(120116, "0xF030");  // slash-w (frw)
        inTable.put(120117, "0xF031");  // slash-x (frx)
        inTable.put(120118, "0xF032");  // slash-y (fry)
        inTable.put(120119, "0xF033");  // slash-z (frz)
        inTable.put(120120, "0xF080");  // slash-A (dA)
        inTable.put(120121, "0xF081");  // slash-B (dB)
        inTable.put(120123, "0xF083");  // slash-D (dD)
        inTable.put(120124, "0xF084");  // slash-E (dE)
        inTable.put(120125, "0xF085");  // slash-F (dF)
        inTable.put(120126, "0xF086");  // slash-G (dG)
        inTable.put(120128, "0xF088");  // slash-I (dI)
        inTable.put(120129, "0xF089");  // slash-J (dJ)
        inTable.put(120130, "0xF08A");  // slash-K (dK)
        inTable.put(120131, "0xF08B");  // slash-L (dL)
        inTable.put(120132, "0xF08C");  // slash-M (dM)
        inTable.put(120134, "0xF08E");  // slash-O (dO)
        inTable.put(120138, "0xF092");  // slash-S (dS)
        inTable.put(120139, "0xF093");  // slash-T (dT)
        inTable.put(120140, "0xF094");  // slash-U (dU)
        inTable.put(120141, "0xF095");  // slash-V (dV)
        inTable.put(120142, "0xF096");  // slash-W (dW)
        inTable.put(120143, "0xF097");  // slash-X (dX)
        inTable.put(120144, "0xF098");  // slash-Y (dY)
        // These two map back to 305 and 567, the targets of the last two out-table entries.
        inTable.put(120484, "0x0131");  // fix slashed-i (dotlessi)
        inTable.put(120485, "0x0237");  // fix slashed-j (dotlessj)

        outTable.put(61696, "0x1D49C");  // sc-A
        outTable.put(61698, "0x1D49E");  // sc-C
        outTable.put(61699, "0x1D49F");  // sc-D
        outTable.put(61702, "0x1D4A2");  // sc-G
        outTable.put(61705, "0x1D4A5");  // sc-J
        outTable.put(61706, "0x1D4A6");  // sc-K
        outTable.put(61709, "0x1D4A9");  // sc-N
        outTable.put(61710, "0x1D4AA");  // sc-O
        outTable.put(61711, "0x1D4AB");  // sc-P
        outTable.put(61712, "0x1D4AC");  // sc-Q
        outTable.put(61714, "0x1D4AE");  // sc-S
        outTable.put(61715, "0x1D4AF");  // sc-T
        outTable.put(61716, "0x1D4B0");  // sc-U
        outTable.put(61717, "0x1D4B1");  // sc-V
        outTable.put(61718, "0x1D4B2");  // sc-W
        outTable.put(61719, "0x1D4B3");  // sc-X
        outTable.put(61720, "0x1D4B4");  // sc-Y
        outTable.put(61721, "0x1D4B5");  // sc-Z
        outTable.put(61440, "0x1D504");  // fr-A
        outTable.put(61441, "0x1D505");  // fr-B
        outTable.put(61443, "0x1D507");  // fr-D
        outTable.put(61444, "0x1D508");  // fr-E
        outTable.put(61445, "0x1D509");  // fr-F
        outTable.put(61446, "0x1D50A");  // fr-G
        outTable.put(61449, "0x1D50D");  // fr-J
        outTable.put(61450, "0x1D50E");  // fr-K
        outTable.put(61451, "0x1D50F");  // fr-L
        outTable.put(61452, "0x1D510");  // fr-M
        outTable.put(61453, "0x1D511");  // fr-N
        outTable.put(61454, "0x1D512");  // fr-O
        outTable.put(61455, "0x1D513");  // fr-P
        outTable.put(61456, "0x1D514");  // fr-Q
        outTable.put(61458, "0x1D516");  // fr-S
        outTable.put(61459, "0x1D517");  // fr-T
        outTable.put(61460, "0x1D518");  // fr-U
        outTable.put(61461, "0x1D519");  // fr-V
        outTable.put(61462, "0x1D51A");  // fr-W
        outTable.put(61463, "0x1D51B");  // fr-X
        outTable.put(61464, "0x1D51C");  // fr-Y
        outTable.put(61466, "0x1D51E");  // fr-a
        outTable.put(61467, "0x1D51F");  // fr-b
        outTable.put(61468, "0x1D520");  // fr-c
        outTable.put(61469, "0x1D521");  // fr-d
        outTable.put(61470, "0x1D522");  // fr-e
        outTable.put(61471, "0x1D523");  // fr-f
        outTable.put(61472, "0x1D524");  // fr-g
        outTable.put(61473, "0x1D525");  // fr-h
        outTable.put(61474, "0x1D526");  // fr-i
        outTable.put(61475, "0x1D527");  // fr-j
        outTable.put(61476, "0x1D528");  // fr-k
        outTable.put(61477, "0x1D529");  // fr-l
        outTable.put(61478, "0x1D52A");  // fr-m
        outTable.put(61479, "0x1D52B");  // fr-n
        outTable.put(61480, "0x1D52C");  // fr-o
        outTable.put(61481, "0x1D52D");  // fr-p
        outTable.put(61482, "0x1D52E");  // fr-q
        outTable.put(61483, "0x1D52F");  // fr-r
        outTable.put(61484, "0x1D530");  // fr-s
        outTable.put(61485, "0x1D531");  // fr-t
        outTable.put(61486, "0x1D532");  // fr-u
        outTable.put(61487, "0x1D533");  // fr-v
        outTable.put(61488, "0x1D534");  // fr-w
        outTable.put(61489, "0x1D535");  // fr-x
        outTable.put(61490, "0x1D536");  // fr-y
        outTable.put(61491, "0x1D537");  // fr-z
        outTable.put(61568, "0x1D538");  // db-A
        outTable.put(61569, "0x1D539");  // db-B
        outTable.put(61571, "0x1D53B");  // db-D
        outTable.put(61572, "0x1D53C");  // db-E
        outTable.put(61573, "0x1D53D");  // db-F
        outTable.put(61574, "0x1D53E");  // db-G
        outTable.put(61576, "0x1D540");  // db-I
        outTable.put(61577, "0x1D541");  // db-J
        outTable.put(61578, "0x1D542");  // db-K
        outTable.put(61579, "0x1D543");  // db-L
        outTable.put(61580, "0x1D544");  // db-M
        outTable.put(61582, "0x1D546");  // db-O
        outTable.put(61586, "0x1D54A");  // db-S
        outTable.put(61587, "0x1D54B");  // db-T
        outTable.put(61588, "0x1D54C");  // db-U
        outTable.put(61589, "0x1D54D");  // db-V
        outTable.put(61590, "0x1D54E");  // db-W
        outTable.put(61591, "0x1D54F");  // db-X
        outTable.put(61592, "0x1D550");  // db-Y
        outTable.put(305, "0x1D6A4");   // it-i
        outTable.put(567, "0x1D6A5");   // it-j
    }

    public static boolean getDebug() {
        return debug;
    }

    public static void setDebug(boolean b) {
        debug = b;
    }

    // test app
    public static void main(String[] args) {
        // This is a manual run that points at a fixed local charmap path, prints the IN and OUT
        // results for sample inputs, and then exits.
        DSIProductInfo.setVersionInfo(4, 0);
        DSIProductInfo.setXMetaLCustomDir("/Volumes/C/Program Files/XMetaL 7.0/Author");
        DSIProductInfo.setCharMapFile("/Volumes/C/Program Files/XMetaL 7.0/Author/MathFlow/auxiliary/charmap.txt");

        String p = "<math><mrow><mi>aa&#x03B1;x</mi></mrow></math>";
        System.out.println("----------\n" + CharFilter.filterIn(p));
        System.out.println("**********\n" + CharFilter.filterOut(p));

        p = "<math><mrow><mi>aa&#0x2225;x</mi></mrow></math>";
        System.out.println("----------\n" + CharFilter.filterIn(p));
        System.out.println("**********\n" + CharFilter.filterOut(p));

        p = "#953";
        System.out.println("----------\n" + CharFilter.filterEntityIn(p));
        System.out.println("**********\n" + CharFilter.filterEntityOut(p));

        p = "#0x03b5";
        System.out.println("----------\n" + CharFilter.filterEntityIn(p));
        System.out.println("**********\n" + CharFilter.filterEntityOut(p));

        p = "alpha";
        System.out.println("----------\n" + CharFilter.filterEntityIn(p));
        System.out.println("**********\n" + CharFilter.filterEntityOut(p));

        System.exit(0);
    }

}
