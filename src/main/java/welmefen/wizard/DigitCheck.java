/*
 * Checks that a string holds only decimal digits with at most one point before it is parsed as a
 * double.
 */
package welmefen.wizard;

// Used by CommandLineProcessor.getDouble()

public class DigitCheck
{
    static String digits = "1234567890";

    public static void check(String s) throws NumberFormatException {
        boolean hasPoint = false;
        if (s == null) throw new NumberFormatException();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (digits.indexOf(c) == -1) {
                // A second point or any other character fails, as in 1.2.3 or -4.
                if (c != '.' || hasPoint) {
                    throw new NumberFormatException();
                }
                hasPoint = true;
            }
        }
    }
}
