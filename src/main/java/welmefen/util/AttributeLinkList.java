/*
 * Stores an element's attributes as a singly linked list of links, each holding a name, a value, a
 * numeric key and a lazily created DOM attribute node. Lookups, updates and removals walk from the
 * head by name or by key, and new attributes are always pushed at the head, so the list runs in
 * reverse insertion order. getAttributeNode builds a MathMLDOMAttribute for the stored element on
 * first request and caches it on the link until setAttribute changes the value. Lookups and
 * mutators are synchronized on the list, but size, hasAttribute, getAttributeInfos and toString
 * are not.
 */
package welmefen.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import welmefen.constants.AttributeConstants;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.parser.mathml.MathMLDictionary;

public class AttributeLinkList {
	private AttributeLink first;
	private Element element;

	public AttributeLinkList() {
	}

	public AttributeLinkList(Element element) {
		this.element = element;
	}

	/**
	 * Each source link is pushed at the head, so the copy's order is reversed: {a,b,c} becomes
	 * {c,b,a}. Keys are recomputed from the names, and cached nodes are not carried over.
	 */
	public AttributeLinkList(AttributeLinkList other) {
		element = other.getElement();
		AttributeLink al = other.getFirst();
		if (al == null) {
			first = null;
		} else {
			while (al != null) {
				AttributeLink newAl = new AttributeLink(al.attName, al.attValue);
				newAl.next = first;
				first = newAl;
				al = al.next;
			}
		}
	}

	/**
	 * Walks the whole list, so each call costs time proportional to the number of attributes.
	 */
	public int size() {
		AttributeLink curr = first;
		int ret = 0;
		while (curr != null) {
			ret++;
			curr = curr.next;
		}
		return ret;
	}

	public boolean isEmpty() {
		return (first == null);
	}

	public AttributeLink getFirst() {
		return first;
	}

	public Element getElement() {
		return element;
	}

	public void setElement(Element element) {
		this.element = element;
	}

	public boolean hasAttribute(String name) {
		AttributeLink curr = first;
		while (curr != null) {
			if (curr.attName.equals(name)) {
				break;
			}
			curr = curr.next;
		}
		if (curr == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Matches on attKey. For links created by name, that key comes from
	 * MathMLDictionary.getAttribute(name).
	 */
	public synchronized String getAttribute(short keyCode) {
		AttributeLink curr = first;
		while (curr != null) {
			if (curr.attKey == keyCode) {
				break;
			}
			curr = curr.next;
		}
		if (curr == null) {
			return null;
		} else {
			return curr.attValue;
		}
	}

	public synchronized String getAttribute(String name) {
		AttributeLink curr = first;
		while (curr != null) {
			if (curr.attName.equals(name)) {
				break;
			}
			curr = curr.next;
		}
		if (curr == null) {
			return null;
		} else {
			return curr.attValue;
		}
	}

	/**
	 * The name of a new link is read from ATTRIBUTE_NAMES[keyCode], so keyCode must be a valid
	 * index there. Updating a link drops its cached node so that the next getAttributeNode call
	 * builds a node with the new value.
	 */
	public synchronized void setAttribute(short keyCode, String value) {
		AttributeLink curr = first;
		while (curr != null) {
			if (curr.attKey == keyCode) {
				break;
			}
			curr = curr.next;
		}
		if (curr == null) {
			AttributeLink newAl = new AttributeLink(keyCode, value);
			newAl.next = first;
			first = newAl;
		} else {
			curr.attValue = value;
			curr.attNode = null;
		}
	}

	public synchronized void setAttribute(String name, String value) {
		AttributeLink curr = first;
		while (curr != null) {
			if (curr.attName.equals(name)) {
				break;
			}
			curr = curr.next;
		}
		if (curr == null) {
			AttributeLink newAl = new AttributeLink(name, value);
			newAl.next = first;
			first = newAl;
		} else {
			curr.attValue = value;
			curr.attNode = null;
		}
	}

	public synchronized void removeAttribute(short keyCode) {
		AttributeLink curr = first;
		// prev starts at the head. When the match is the head, only first moves and prev is not
		// used.
		AttributeLink prev = first;
		while (curr != null) {
			if (curr.attKey == keyCode) {
				break;
			}
			prev = curr;
			curr = curr.next;
		}
		if (curr == null) {
			return;
		}
		if (curr == first) {
			first = curr.next;
		} else {
			prev.next = curr.next;
		}
	}

	public synchronized void removeAttribute(String name) {
		AttributeLink curr = first;
		AttributeLink prev = first;
		while (curr != null) {
			if (curr.attName.equals(name)) {
				break;
			}
			prev = curr;
			curr = curr.next;
		}
		if (curr == null) {
			return;
		}
		if (curr == first) {
			first = curr.next;
		} else {
			prev.next = curr.next;
		}
	}

	/**
	 * pos is zero-based: 0 returns the head node and 2 follows two links. pos must be below
	 * size(); past the end, or on an empty list, the walk hits a null link and throws
	 * NullPointerException.
	 */
	public synchronized Node getAttributeNode(int pos) {
		AttributeLink ret = first;
		int i = 1;
		while (i <= pos) {
			ret = ret.next;
			i++;
		}

		if (ret.attNode != null) {
			return ret.attNode;
		} else {
			MathMLDOMAttribute newAttNode =
				new MathMLDOMAttribute(element, ret.attName, ret.attValue);
			ret.attNode = newAttNode;
			return newAttNode;
		}
	}

	public synchronized Node getAttributeNode(String name) {
		AttributeLink ret = first;
		while (ret != null) {
			if (ret.attName.equals(name)) {
				break;
			}
			ret = ret.next;
		}

		if (ret == null) {
			return null;
		}

		if (ret.attNode != null) {
			return ret.attNode;
		} else {
			MathMLDOMAttribute newAttNode =
				new MathMLDOMAttribute(element, ret.attName, ret.attValue);
			ret.attNode = newAttNode;
			return newAttNode;
		}
	}

	/**
	 * Returns null when the name is new. Otherwise it returns the node that was replaced, building
	 * one from the old value if none was cached. The given node is stored as it is, and its name
	 * and value are read once here.
	 */
	public synchronized Node setAttributeNode(Node arg) {
		AttributeLink curr = first;
		Node prev = null;

		String argName = arg.getNodeName();
		String argValue = arg.getNodeValue();

		while (curr != null) {
			if (curr.attName.equals(argName)) {
				break;
			}
			curr = curr.next;
		}
		if (curr == null) {
			AttributeLink newAl = new AttributeLink(argName, argValue);
			newAl.attNode = arg;
			newAl.next = first;
			first = newAl;
		} else {
			if (curr.attNode == null) {
				prev = new MathMLDOMAttribute(element, curr.attName, curr.attValue);
			} else {
				prev = curr.attNode;
			}
			curr.attValue = argValue;
			curr.attNode = arg;
		}

		return prev;
	}

	/**
	 * Unlinks the named attribute and returns its cached node, or a new node built from its name
	 * and value; returns null if the name is absent.
	 */
	public synchronized Node removeAttributeNode(String name) {
		AttributeLink curr = first;
		AttributeLink prev = first;
		while (curr != null) {
			if (curr.attName.equals(name)) {
				break;
			}
			prev = curr;
			curr = curr.next;
		}
		if (curr == null) {
			return null;
		}
		if (curr == first) {
			first = curr.next;
		} else {
			prev.next = curr.next;
		}

		Node ret;
		if (curr.attNode == null) {
			ret = new MathMLDOMAttribute(element, curr.attName, curr.attValue);
		} else {
			ret = curr.attNode;
		}

		return ret;
	}

	/**
	 * Returns two parallel arrays in list order: [0] holds the names and [1] the values. size() is
	 * called first so that both arrays match the number of links.
	 */
	public String[][] getAttributeInfos() {
		int len = size();
		String[] attNames = new String[len];
		String[] attValues = new String[len];
		int i = 0;
		for (AttributeLink com = first; com != null; com = com.next, i++) {
			attNames[i] = com.attName;
			attValues[i] = com.attValue;
		}
		String[][] values = new String[2][];
		values[0] = attNames;
		values[1] = attValues;
		return values;
	}

	/**
	 * Example: setting a=1 and then b=2 prints "{b=2,a=1}", because new links go at the head.
	 */
	public String toString() {
		String ret = "{";
		for (AttributeLink com = first; com != null; com = com.next) {
			ret += com.attName + "=" + com.attValue;
			if (com.next != null) {
				ret += ",";
			}
		}
		ret += "}";
		return ret;
	}

	/**
	 * An inner class, with no static modifier, whose fields the list reads and writes directly.
	 */
	private class AttributeLink {
		public AttributeLink() {
		}

		public AttributeLink(short keyCode, String value) {
			attKey = keyCode;
			attName = AttributeConstants.ATTRIBUTE_NAMES[keyCode];
			attValue = value;
		}

		public AttributeLink(String name, String value) {
			attKey = MathMLDictionary.getAttribute(name);
			attName = name;
			attValue = value;
		}

		/**
		 * The lookup code for short keys compares against attKey, and the name-based code compares
		 * against attName.
		 */
		short attKey;
		String attName;
		String attValue;
		/**
		 * A cached DOM node for this attribute; it stays null until a node is requested or set.
		 */
		Node attNode;
		AttributeLink next;
	}
}
