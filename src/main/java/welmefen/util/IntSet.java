package welmefen.util;

import java.util.Vector;

/**
 * Manipulates a standard integer set.
 * 
 *
 */
public class IntSet {
  /**
   * Holds distinct Integer values in insertion order; lookups scan linearly.
   */
  private Vector elements = new Vector();

  /**
   * Adds a new element.
   * 
   * @param val
   *          Element to be set.
   */
  public void addElement(int val) {
    Integer i = new Integer(val);
    boolean found = false;
    for (int index = 0; index < elements.size(); index++) {
      // equals compares values, so separate Integer objects for the same int match.
      if (elements.elementAt(index).equals(i)) {
        found = true;
        break;
      }
    }

    // Adding a duplicate leaves the set unchanged.
    if (!found)
      elements.addElement(i);
  }

  /**
   * Determines whether the set contains an element.
   * 
   * @param val
   *          Element to be tested.
   * @return true if the element exists
   */
  public boolean contains(int val) {
    Integer i = new Integer(val);
    boolean found = false;
    for (int index = 0; index < elements.size(); index++) {
      if (elements.elementAt(index).equals(i)) {
        found = true;
        break;
      }
    }
    return found;
  }

  /**
   * Returns size of object.
   */
  public int size() {
    return elements.size();
  }

  public void clear() {
    elements.removeAllElements();
  }

  /**
   * Renders current set of elements as a string
   */
  public String toString() {
    return elements.toString();
  }
}
