/*
 * Three sets of integer codes: TYPE_ values are distinct powers of two from 1 to 128, so they can
 * be combined or tested as a mask, while KIND_ values 0 to 11 and S_TYPE_ values 1 to 7 are plain
 * numbers that must be compared for equality, not masked.
 */
package welmefen.constants;

public interface SemanticConstants {

  static final int TYPE_UNKNOWN = 1;
  static final int TYPE_TOKEN = 2;
  static final int TYPE_LAYOUT = 4;
  static final int TYPE_SCRIPT = 8;
  static final int TYPE_TABLE = 16;
  static final int TYPE_ACTION = 32;
  static final int TYPE_CONTAINER = 64;
  static final int TYPE_NON_MATHML_ELEMENT = 128;

  static final int KIND_MI = 1;
  static final int KIND_MN = 2;
  static final int KIND_MROW = 3;
  static final int KIND_TEMPLATE = 4;
  static final int KIND_MTR = 5;
  static final int KIND_MSTYLE = 6;
  static final int KIND_MTEXT = 7;
  static final int KIND_MSPACE = 8;
  static final int KIND_PI = 9;
  static final int KIND_COMMENT = 10;
  static final int KIND_FOREIGN_TAG_DATA = 11;
  static final int KIND_OTHER = 0;

  static final int S_TYPE_OPERATOR=1;
  static final int S_TYPE_L_FENCE=2;
  static final int S_TYPE_R_FENCE=3;
  static final int S_TYPE_SPACE=4;
  static final int S_TYPE_OPERAND=5;
  static final int S_TYPE_A_FENCE=6;
  static final int S_TYPE_BVAR=7;

}
