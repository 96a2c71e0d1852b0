/*
 * Operator flags are distinct powers of two from 1 to 128, so they combine with bitwise OR into
 * one mask, while the FORM_ codes 0 to 3 are single values.
 */
package welmefen.constants;

public interface PropertyConstants {

  static final int PLAIN = 0;
  static final int LARGE = 1;
  static final int STRETCHY = 2;
  static final int MOVESCRIPTS = 4;
  static final int SYMMETRIC = 8;
  static final int ACCENT = 16;
  static final int L_FENCE = 32;
  static final int R_FENCE = 64;
  static final int LINEBREAKOP = 128;

  static final int FORM_UNKNOWN=0;
  static final int FORM_INFIX=1;
  static final int FORM_PREFIX=2;
  static final int FORM_POSTFIX=3;

}
