package welmefen.parser.mathml;

import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;

/**
 * P2CRuleSet: A collection of routines and constants used by all
 * of the Parser to Content converter ruleset classes.
 *
 */
public abstract class P2CRuleSet implements AttributeConstants, 
                                            MathMLConstants, 
                                            P2CRuleConstants {

  /* ************************************************************ */
  /* *****  Little Boxing Utilities *****************************  */
  /* ************************************************************ */
  /* Finds the left most terminal child of a box */
  protected static Box findLeftMostTerminal (Box testbox) {
    // Follows first children only and returns the box itself when it has none. A null box fails on
    // the first call.
    Box thisbox = testbox;
    while (thisbox.getNumChildren() > 0) {
      thisbox = thisbox.getChild(0);
    }
    return thisbox;
  } // end findLeftMostTerminal

  /* Finds the right most terminal child of a box */
  protected static Box findRightMostTerminal (Box testbox) {
    // Reads the children vector directly, so a box whose vector is null or empty counts as a
    // terminal.
    Box thisbox = testbox;
    while (thisbox.children != null && thisbox.children.size() > 0) {
      thisbox = thisbox.children.lastElement();
    }
    return thisbox;
  } // end findRightMostTerminal

  /** 
   * Given a MathML box that may contain nested multiple levels of 
   * single-child MRow indirection, this routine returns the innermost
   * MRow of that nesting.
   */
  protected static Box removeNestedMRows(Box thisbox) {
    // Example: mrow(mrow(mrow(a, b))) returns the innermost mrow holding a and b. An MRow input
    // always yields an MRow, never its non-MRow child.
    if (!(thisbox instanceof MRow)) {
      // NOP: just return the box
      return thisbox;
    }
    if (thisbox.getNumChildren() != 1) {
      // It's not a nesting of MRows unless there is exactly one kid
      return thisbox;
    } else {
      /* There is exactly one child; descend if it is an MRow. */
      if (thisbox.getChild(0) instanceof MRow) {
        // since we have only one kid, remove the MRow at this level
        return removeNestedMRows(thisbox.getChild(0));
      } else {
        return thisbox;
      }
    }
  }

  /** Create an Apply Box as a child of the parent, and make cross pointers
   * for ppeer and cpeer between the new box and the old one
   */
  protected static ContentBox makeApplyBox(ContentBox parent, Box ppeer) {
    // The new box is attached to parent before the peer links are set. Any earlier cpeer on ppeer
    // is overwritten.
    ContentBox thisbox = new ContentBox(parent, (short) 171, 0);
    thisbox.empty = false;
    parent.addChild(thisbox);
    // link the apply box to the mathml token which is its ppeer
    thisbox.ppeer = ppeer;
    ppeer.cpeer = thisbox;
    return thisbox;
  } // makeApplyBox

  /**
   * Always throws. Because it is declared void, callers still need their own return or throw after
   * the call to satisfy the compiler.
   */
  public static void convertError(String msg, Box currentBox) 
       throws P2CConverterException {
    // Create and throw a P2CConverterException
    throw new P2CConverterException(msg, currentBox);
    } // end convertError

} // end P2CRuleSet
