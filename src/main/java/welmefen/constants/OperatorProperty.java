/*
 * Holds one operator's layout properties as public fields, set either one by one after the
 * no-argument constructor or from a PropertyConstants bit mask plus left and right spacing, with
 * the longer constructors chaining to that one and then adding binaryop or precedence. copy()
 * returns a new object carrying the spacing, flags and precedence.
 */
package welmefen.constants;

/**
 * OperatorProperty holds the spacing, stretching and fence
 * properties of an operator.
 */

public class OperatorProperty implements PropertyConstants {

  public int lspace, rspace;
  public boolean large = false, stretchy = false;
  public boolean movescripts=false;
  /**
   * These two default to true only for the no-argument constructor; the mask constructor sets them
   * from the bits, so a mask without SYMMETRIC or ACCENT turns them off.
   */
  public boolean symmetric=true;
  public boolean accent=true;
  public boolean binaryop=false;
  public boolean l_fence=false, r_fence=false;
  public boolean linebreakop=false;

  public double minsize=0,maxsize=10000.0;
  public int precedence=0;
  public int fencetype=0;

  public OperatorProperty() {

  }

  //Flags in code are the PropertyConstants bit masks
  public OperatorProperty(int code, int lspace, int rspace) {

    // Example: code 42 is STRETCHY (2) + SYMMETRIC (8) + L_FENCE (32), which makes stretchy,
    // symmetric and l_fence true and every other flag, accent included, false.
    this.lspace = lspace;
    this.rspace = rspace;
    large = (code & LARGE) != 0;
    stretchy = (code & STRETCHY) != 0;
    movescripts = (code & MOVESCRIPTS) != 0;
    symmetric = (code & SYMMETRIC) != 0;
    accent = (code & ACCENT) != 0;
    l_fence = (code & L_FENCE) != 0;
    r_fence = (code & R_FENCE) != 0;
    linebreakop = (code & LINEBREAKOP) != 0;
  }

  public OperatorProperty(int code, int lspace, int rspace, int precedence) {

    this( code, lspace, rspace);
    this.precedence = precedence;
  }

  public OperatorProperty(int code, int lspace, int rspace, boolean binaryop) {

      this(code, lspace, rspace);
      this.binaryop = binaryop;
  }

  public OperatorProperty(int code, int lspace, int rspace, boolean binaryop, int precedence) {

      this(code, lspace, rspace, binaryop);
      this.precedence = precedence;
  }


  public boolean isRFence() {

    return r_fence;
  }

  public boolean isLFence() {

    return l_fence;
  }

  public boolean isLineBreakOp() {

      return linebreakop;
  }


  public boolean isLargeOp() {

      return large;
  }

  public OperatorProperty copy() {

      OperatorProperty result = new OperatorProperty();

      result.lspace = lspace;
      result.rspace = rspace;
      result.large = large;
      result.stretchy = stretchy;
      result.movescripts = movescripts;
      result.symmetric = symmetric;
      result.accent = accent;
      result.linebreakop = linebreakop;
      result.binaryop = binaryop;
      result.l_fence = l_fence;
      result.r_fence = r_fence;
      result.precedence = precedence;

      return result;
  }

  public String toString() {

      // A fence flagged on both sides reports A_FENCE; the single-side checks must come after the
      // combined one or they would hide it.
      if (l_fence && r_fence)
	  return "A_FENCE";
      else if (l_fence)
	  return "L_FENCE";
      else if (r_fence)
	  return "R_FENCE";
      else
	  return "OP";
  }

  public static String formToString(int iform) {

      // Codes outside the four FORM_ values give "???".
      if (iform==OperatorProperty.FORM_UNKNOWN)
	  return "UNKNOWN";
      else if (iform==OperatorProperty.FORM_INFIX)
	  return "INFIX";
      else if (iform==OperatorProperty.FORM_PREFIX)
	  return "PREFIX";
      else if (iform==OperatorProperty.FORM_POSTFIX)
	  return "POSTFIX";
      else
	  return "???";
  }

}
