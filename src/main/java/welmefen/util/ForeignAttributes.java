package welmefen.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.Hashtable;

/**
 * This ForeignAttributes class contains static (ie, class) methods
 * for querying Foreign Attributes issues.  The allowed attributes are
 * read from the attributes file in the preferences directory, one per
 * line in the form name|clearOnMove|clearOnCopy.
 *
 */
public class ForeignAttributes {
	// attribute name -> its clear-on-move and clear-on-copy flags
	private static Hashtable attrs = new Hashtable();
	private static boolean laxAttributeParsing = false;

	// Something that goes through the attrlist to interpret the attributes
	public static void readAllowedAttributes() {
		// With an empty preference directory nothing is read. Entries are only added, never
		// cleared, so reading again keeps the old names.
		String dir = ApplicationInfo.getPrefDir();
		if ((dir.length())>0) {
			String fname = dir+ApplicationInfo.getAttributesFileName();
			try {
				BufferedReader fhr = new BufferedReader(new FileReader(fname));
				// These values carry over between lines. A line without a usable first pipe reuses
				// the previous name, and one without a second pipe reuses the previous flags. For
				// example, after "a|yes|no", the line "b|x" stores b as yes/no.
				String attrname = "";
				String cmoveText = "";
				String ccopyText = "";
				try {
					String line = "";
					do {
						line = fhr.readLine();
						if (line!=null) {
							int pipeIndex = line.indexOf('|');
							// A name is taken only when the pipe is neither the first nor the last
							// character.
							if (pipeIndex>0 && pipeIndex<line.length()-1)
								attrname = line.substring(0,pipeIndex).trim();
							// now if there is a second pipe, pick out the two flags
							int pipePipeIndex = line.indexOf('|',pipeIndex+1);
							if (pipePipeIndex>0 && pipePipeIndex<line.length()-1) {
								cmoveText = line.substring(pipeIndex+1,pipePipeIndex).
									toLowerCase().trim();
								ccopyText = line.substring(pipePipeIndex+1).
									toLowerCase().trim();
							}
							// Only "yes", in any letter case, sets a flag; every other value gives
							// false.
							attrs.put(attrname, new AttributeEntry(cmoveText.equals("yes"),ccopyText.equals("yes")));
						}
					} while (line!=null);
				} finally {
					fhr.close();
				}
			} catch (FileNotFoundException fnfe) {
			} catch (Exception exc) {
			}
		}
	}


	public static boolean isAllowedAttribute(String attrname) {
		// An entry named "any" allows every attribute and supplies the flags for names that have
		// no entry of their own.
		if (attrs.containsKey(attrname))
			return true;
		else if (attrs.containsKey("any"))
			return true;
		else
			return false;
	}

	public static boolean isClearOnMove(String attrname) {
		AttributeEntry e = (AttributeEntry)(attrs.get(attrname));
		if (e==null)
			e = (AttributeEntry)(attrs.get("any"));
		return e!=null?e.isClearOnMove():
			false;
	}

	public static boolean isClearOnCopy(String attrname) {
		AttributeEntry e = (AttributeEntry)(attrs.get(attrname));
		if (e==null)
			e = (AttributeEntry)(attrs.get("any"));
		return e!=null?e.isClearOnCopy():
			false;
	}

	public static void addAllowedAttribute(String attrname, boolean moveClear, boolean copyClear) {
		// Replaces any entry already stored under this name.
		attrs.put(attrname, new AttributeEntry(moveClear,copyClear));
	}

	// clear-on-move and clear-on-copy flags of one attribute
	private static class AttributeEntry {
		private boolean clearOnMove = false;
		private boolean clearOnCopy = false;

		public AttributeEntry(boolean cmove, boolean ccopy) {
			clearOnMove = cmove;
			clearOnCopy = ccopy;
		}

		public boolean isClearOnMove() {
			return clearOnMove;
		}

		public boolean isClearOnCopy() {
			return clearOnCopy;
		}
	}

	public static void setLaxAttributeParsing(boolean doLax) {
		laxAttributeParsing = doLax;
	}

	public static boolean isLaxAttributeParsing() {
		return laxAttributeParsing;
	}
}
