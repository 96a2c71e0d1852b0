/*
 * Holds process-wide static settings: system paths read once at class load, the preferences
 * directory, the names of the preference and data files, and licensing values. setPrefDirFromURL
 * turns a file URL into a local directory, creating it if needed, and otherwise falls back to a
 * preferences folder under the user home. setPrefDir is the only code that writes prefDir, and
 * after setMyPrefDir has run it ignores later calls from setPrefDirFromURL or
 * setUserHomeDirectory.
 */
package welmefen.util;

import java.awt.Color;
import java.io.File;

import welmefen.resources.Messages;

public class ApplicationInfo {
	public static final String FILE_SEPARATOR =
		System.getProperty("file.separator");
	public static final String PATH_SEPARATOR =
		System.getProperty("path.separator");

	public static String USER_NAME = "";
	public static String JAVA_HOME = "";
	public static String USER_HOME = "";

	static {
		try {
			USER_NAME = normalizePath(System.getProperty("user.name"));
			JAVA_HOME = normalizePath(System.getProperty("java.home"));
			USER_HOME = normalizePath(System.getProperty("user.home"));
		} catch (Exception e) {
		}
	}

	/**
	 * Empty until a setter runs; once set through setPrefDir it always ends with FILE_SEPARATOR.
	 */
	private static String prefDir = "";
	private static String prefFileName = ".mfeditorrc";
	private static String prefHostFileName = ".mfxmhostrc";
	private static String stylesFileName = ".mfstyles";
	private static String functionsFileName = ".mffunctions";
	private static String attrsFileName = ".mfattributes";
	private static String opsDictFileName = ".mfopdict";

	/**
	 * These licensing values are only stored and returned here.
	 */
	private static String licenseeName = "";
	private static String licenseeOrg = "";
	private static String regKey = "";
	private static boolean evalEdition = false;
	private static String expireDate = "";

	/**
	 * When true, setPrefDir ignores every value passed to it; only setMyPrefDir sets this flag.
	 */
	private static boolean myPrefDirSet = false;

	public static void setPrefDirFromURL(String str) {
		boolean prefOK = false;
		String prefDirPath = null;
		int fileInd = str.toLowerCase().indexOf("file://");

		if (fileInd > -1) {
			prefDirPath = str.substring(fileInd + 7);
			if (!SystemInfo.isMacOSX() && prefDirPath.charAt(0) == '/') {
				prefDirPath = prefDirPath.substring(1);
			}
		} else {
			fileInd = str.toLowerCase().indexOf("file:");
			if (fileInd > -1) {
				// Everything after the five characters is kept, including any leading slash.
				prefDirPath = str.substring(fileInd + 5);
			} else {
				prefDirPath = null;
			}
		}

		if (prefDirPath != null) {
			// Turns URL slashes into the platform separator, so "C:/prefs" becomes "C:\prefs" on
			// Windows.
			prefDirPath =
				prefDirPath.replace('/', FILE_SEPARATOR.charAt(0));
			File f = new File(prefDirPath);
			// An existing path is accepted as it is; a missing one is created together with its
			// parents.
			if (f != null && !f.exists()) {
				if (!f.mkdirs()) {
					// On failure the error is shown and prefOK stays false, so control goes to the
					// user-home fallback below.
					ErrorHandler handler =
						new ErrorHandler(Color.lightGray);
					handler.print(
						Messages
							.getString(
								"Can't create directory: {0}",
								f.getAbsolutePath()));
					handler.setVisible(true);
				} else {
					prefOK = true;
				}
			} else {
				prefOK = true;
			}
		}

		if (prefOK) {
			setPrefDir(prefDirPath);
		} else {
			// This fallback runs when there is no file URL or its directory could not be created.
			// The error is only shown, and the directory is set anyway. A separator is added to
			// a non-empty USER_HOME that lacks one, since normalizePath skips that on Windows.
			String tmpUserHome =
				ApplicationInfo.USER_HOME;
			if (tmpUserHome != null && tmpUserHome.length() > 0
				&& !tmpUserHome.endsWith(FILE_SEPARATOR)) {
				tmpUserHome += FILE_SEPARATOR;
			}
			File f =
				new File(
					tmpUserHome
						+ "preferences"
						+ ApplicationInfo.FILE_SEPARATOR
						+ ApplicationInfo.USER_NAME);
			if (!f.exists() && !f.mkdirs()) {
				ErrorHandler handler = new ErrorHandler(Color.lightGray);
				handler.print(
					Messages.getString(
						"Can't create directory: {0}",
						f.getAbsolutePath()));
				handler.setVisible(true);
			}
			setPrefDir(
				tmpUserHome
					+ "preferences"
					+ ApplicationInfo.FILE_SEPARATOR
					+ ApplicationInfo.USER_NAME);
		}
	}

	/**
	 * Ignores null and does nothing once setMyPrefDir has locked the value. It appends a separator
	 * when one is missing, so "/tmp/p" becomes "/tmp/p/".
	 */
	protected static void setPrefDir(String d) {
		if (!myPrefDirSet) {
			if (d != null) {
				if (!d.endsWith(FILE_SEPARATOR)) {
					d = d + FILE_SEPARATOR;
				}
				prefDir = d;
			}
		}
	}

	/**
	 * Stores the home directory without normalizing it and also makes it the preferences
	 * directory, unless that directory is locked.
	 */
	public static void setUserHomeDirectory(String d) {
		USER_HOME = d;
		ApplicationInfo.setPrefDir(USER_HOME);
	}

	/**
	 * The flag is cleared first so this value gets past the lock in setPrefDir, then set so that
	 * later ordinary calls cannot replace it. A second call to setMyPrefDir can still replace it.
	 */
	public static void setMyPrefDir(String d) {
		myPrefDirSet = false;
		setPrefDir(d);
		myPrefDirSet = true;
	}

	public static String getPrefDir() {
		return prefDir;
	}

	public static void setPrefFileName(String f) {
		prefFileName = f;
	}

	public static String getPrefFileName() {
		return prefFileName;
	}

	public static void setHostPrefFileName(String f) {
		prefHostFileName = f;
	}

	public static String getHostPrefFileName() {
		return prefHostFileName;
	}

	public static void setStylesFileName(String f) {
		stylesFileName = f;
	}

	public static String getStylesFileName() {
		return stylesFileName;
	}

	public static void setFunctionFileName(String f) {
		functionsFileName = f;
	}

	public static String getfunctionFileName() {
		return functionsFileName;
	}

	/**
	 * On Windows the path is returned unchanged, even when it is null. Elsewhere null becomes "",
	 * one doubled separator is collapsed and a trailing separator is added.
	 */
	private static String normalizePath(String p) {
		String osName = SystemInfo.OS_NAME;
		if (osName.startsWith("windows")) {
			return p;
		} else {
			String path = p;

			if (path != null && path != "") {
				// Only the first doubled separator is collapsed: "a//b//c" becomes "a/b//c/".
				int idx = p.indexOf(FILE_SEPARATOR + FILE_SEPARATOR);
				if (idx > -1) {
					p = p.substring(0, idx) + p.substring(idx + 1);
				}
				if (!p.endsWith(FILE_SEPARATOR)) {
					p += FILE_SEPARATOR;
				}
			} else {
				p = "";
			}

			return p;
		}
	}

	public static void setLicenseeName(String name) {
		licenseeName = name;
	}

	public static String getLicenseeName() {
		return licenseeName;
	}

	public static void setLicenseeOrg(String org) {
		licenseeOrg = org;
	}

	public static String getLicenseeOrg() {
		return licenseeOrg;
	}

	public static void setRegistrationKey(String key) {
		regKey = key;
	}

	public static String getRegistrationKey() {
		return regKey;
	}

	public static void setEvalEdition(boolean v) {
		evalEdition = v;
	}

	public static boolean isEvalEdition() {
		return evalEdition;
	}

	public static void setExpirationDate(String date) {
		expireDate = date;
	}

	public static String getExpirationDate() {
		return expireDate;
	}

	public static String getAttributesFileName() {
		return attrsFileName;
	}

	public static String getOpDictFileName() {
		return opsDictFileName;
	}
}
