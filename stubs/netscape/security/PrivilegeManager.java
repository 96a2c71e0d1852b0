/*
 * Stand-in for the old Netscape browser security API (netscape.security), which only
 * existed inside that browser's JVM. Outside it there are no privileges to ask for.
 */
package netscape.security;

public class PrivilegeManager {

    public static void enablePrivilege(String target) {
    }
}
