/*
 * Holds process-wide product settings in static fields and pushes them into the shared
 * ApplicationInfo, VersionInfo, HelpInfo and ForeignAttributes state. setVersionInfo is the entry
 * point: it records a numeric product code and dispatches to per-product routines that pick the
 * preference directory and file name, the help type and the help topic map. Some of those routines
 * read fields set by other setters, so call order matters; for example, the XMetaL version must be
 * set before product 4 is selected. The other accessors hold install paths, license sources and
 * markup attribute names that other code reads back.
 */
package welmefen.util;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;

import welmefen.constants.InfoConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.editor.TemplateImageFactory;
import welmefen.resources.Messages;

/**
 *  Describes information specific to the products
 */

public class DSIProductInfo
  implements InfoConstants {

  /**
   * The current product type, -1 until one is set.
   */
  private static int product = -1;

  /**
   * Root of the Epic customization tree; setMFEpicApplicationInfo appends the character map's
   * relative path to it.
   */
  public static String epicCustomPath = "";
  public static String charMapFile = "";
  /**
   * Stays 0 until setEpicVersion is called; it becomes the suffix of the Epic preference file
   * name.
   */
  private static float epicVersion;
  private static boolean useJavaRendering = false;
  public static String xmetalCustomPath = "";
  /**
   * Suffix for both XMetaL preference file names; the 4.5 default gives ".mfxmetalrc4.5".
   */
  private static float xmetalVersion = 4.5f;
  public static String xppInstallPath = "";

  public static final String MATHFLOW_EPIC_PREFFILE = ".mfeditorrc";
  public static final String MATHFLOW_XMETAL_PREFFILE = ".mfxmetalrc";
  public static final String MATHFLOW_XMETAL_HOST_PREFFILE = ".mfxmhostrc";
  public static final String MATHFLOW_XPP_PREFFILE = ".mfxpprc";

  public static final String WEBEQ_EDITOR_PREFFILE = ".editorrc";
  public static final String WEBEQ_PUBLISHER_PREFFILE = ".wizardrc";

  /**
   * Assigned only through setLicenseSource; secondLicenseSource may be derived from it there.
   */
  private static String licenseSource;
  private static String secondLicenseSource;

  private static boolean acsFeaturesEnabled = false;

  /**
   * Name of the attribute that carries an equation's image file; enabling ACS features switches it
   * to "other".
   */
  private static String img_attr = "altimg";
  private static String valign_attr = "altimg-valign";

  /**
   * Sets the version information of the current product
   * So the appropriate aspects of the product can be branded.
   * @param productType
   * 		The Type of the product
   * @param versionType
   * 		The version level of the product
   */
  public static void setVersionInfo( int productType, int versionType ) {
    // The code is stored before the switch, so getProduct and isMathFlowProduct report it even
    // while the per-product setup below is still running.
    product = productType;
    switch ( product ) {
      // Codes 1 and 2 set up identical WebEQ version and help information and differ only in the
      // preference file name.
      case 1 :
        VersionInfo.setWebEQVersionInfo( versionType );
          HelpInfo.setHelpType( 1 );
          setWebEQHelpInfo( versionType );
          ApplicationInfo.setPrefFileName( WEBEQ_EDITOR_PREFFILE );
        break;
      case 2 :
        VersionInfo.setWebEQVersionInfo( versionType );
          HelpInfo.setHelpType( 1 );
          setWebEQHelpInfo( versionType );
          ApplicationInfo.setPrefFileName( WEBEQ_PUBLISHER_PREFFILE );
        break;
      // Codes 3, 4 and 5 are the three products isMathFlowProduct recognizes; each uses help type
      // 0 with the same JavaHelp set and turns on lax attribute parsing.
      case 3 :
        VersionInfo.setMFEpicVersionInfo( versionType );
        setMFEpicApplicationInfo( versionType );
        ForeignAttributes.setLaxAttributeParsing( true );
          HelpInfo.setHelpType( 0 );
          HelpInfo.setJavaHelpSet( "MathFlow/MathFlow.hs" );
        break;
      case 4 :
        VersionInfo.setMFXMetaLVersionInfo( versionType );
        setMFXMetaLApplicationInfo( versionType );
        ForeignAttributes.setLaxAttributeParsing( true );
          HelpInfo.setHelpType( 0 );
          HelpInfo.setJavaHelpSet( "MathFlow/MathFlow.hs" );
        break;
      case 5 :
        VersionInfo.setMFXppVersionInfo( versionType );
        setMFXppApplicationInfo( versionType );
        ForeignAttributes.setLaxAttributeParsing( true );
          HelpInfo.setHelpType( 0 );
          HelpInfo.setJavaHelpSet( "MathFlow/MathFlow.hs" );
        break;
      // Code 6 sets version information and the preference directory only; it sets no help type
      // and no preference file name.
      case 6 :
        VersionInfo.setMFSDKVersionInfo( versionType );
        // default pref dir to user.home
        ApplicationInfo.setPrefDir( ApplicationInfo.USER_HOME );
        break;
      default :
          // Any other code only prints an error message; no preference or help setting is made.
          System.out.println(Messages.getString("Error: No product name specified"));
        productType = -1;
        break;
    }
  }

  /**
   * Uses the user's home directory, or "" when it is null, as the preference directory, then
   * derives the character map path from the Epic custom directory. The versionType argument is not
   * read.
   */
  private static void setMFEpicApplicationInfo( int versionType ) {
    String prefDir = ApplicationInfo.USER_HOME != null? ApplicationInfo.USER_HOME:"";

    try {
      // check if directory exists
      File f = new File( prefDir );
      // A missing directory only raises an error dialog; the preference directory is still set to
      // it on the next step.
      if ( !f.exists() ) {
        ErrorHandler eh = new ErrorHandler( Color.lightGray );
        eh.print(Messages.getString("Can't write to directory:") + prefDir);
        eh.setVisible( true );
      }

      // set location of user's preference directory
      ApplicationInfo.setPrefDir(prefDir);
    }
    catch( Exception e ) {
      // Any exception from the check or the dialog leaves the preference directory empty instead
      // of half-set.
      ApplicationInfo.setPrefDir("");
    }
    // Runs after the try block, so the character map path is set even when the preference setup
    // failed. For example, a custom path "/opt/epic" gives
    // "/opt/epic/lib/mathflow/auxiliary/charmap.txt".
    setCharMapFile(getEpicCustomDir()+"/lib/mathflow/auxiliary/charmap.txt");
  }

  /**
   * Same home-directory handling as the Epic routine, but it also names the preference files, so
   * setXMVersion must run before product 4 is selected.
   */
  private static void setMFXMetaLApplicationInfo( int versionType ) {
    String prefDir = (ApplicationInfo.USER_HOME != null)? ApplicationInfo.USER_HOME:"";

    try {
      // check if directory exists
      File f = new File( prefDir );
      if ( !f.exists() ) {
        ErrorHandler eh = new ErrorHandler( Color.lightGray );
        eh.print(Messages.getString("Can't write to directory:") + prefDir);
        eh.setVisible( true );
      }

      // set location of user's preference directory and file
        ApplicationInfo.setPrefDir(prefDir);
        // The float suffix is rendered by string concatenation. With the 4.5 default the names are
        // ".mfxmetalrc4.5" and ".mfxmhostrc4.5".
        ApplicationInfo.setPrefFileName(MATHFLOW_XMETAL_PREFFILE+xmetalVersion );
        ApplicationInfo.setHostPrefFileName(
            MATHFLOW_XMETAL_HOST_PREFFILE+xmetalVersion );
    }
    catch( Exception e ) {
      ApplicationInfo.setPrefDir("");
    }
  }

  /**
   * Same home-directory handling again, with a fixed, unversioned preference file name.
   */
  private static void setMFXppApplicationInfo( int versionType ) {
    String prefDir = (ApplicationInfo.USER_HOME != null)? ApplicationInfo.USER_HOME:"";

    try {
      // check if directory exists
      File f = new File( prefDir );
      if ( !f.exists() ) {
        ErrorHandler eh = new ErrorHandler( Color.lightGray );
        eh.print(Messages.getString("Can't write to directory:") + prefDir);
        eh.setVisible( true );
      }

      // set location of user's preference directory and file
      ApplicationInfo.setPrefDir(prefDir);
      ApplicationInfo.setPrefFileName(MATHFLOW_XPP_PREFFILE);
    }
    catch( Exception e ) {
      ApplicationInfo.setPrefDir("");
    }
  }

  /**
   * The path is stored before setVersionInfo(3, 0) runs, because that call builds the character
   * map path from it. Calling this therefore also selects product 3 and redoes all of its setup.
   */
  public static void setEpicCustomDir(String path) {
    epicCustomPath = path;
    setVersionInfo(3, 0);
  }

  public static String getEpicCustomDir() {
    return epicCustomPath;
  }

  /**
   * Returns a directory usable for temporary files. A non-empty path is given a trailing separator
   * and tested by creating and deleting a scratch file in it. An empty path, or one that fails
   * that test, falls back to SystemInfo.getTempDirectory(). The path must not be null.
   */
  public static String getEpicTempDir(String path){
    if (!path.equals("") ){
        if (!path.endsWith(File.separator)){
            // For example, "/work/tmp" becomes "/work/tmp/" before the test, and that form is
            // returned if the test passes.
            path+=File.separator;
        }
        try {
            File testf = File.createTempFile("test", "tmp", new File(path));
            testf.delete();
        }catch(IOException ioe){
            // Any IOException from File.createTempFile, such as a missing or unwritable directory,
            // lands here. The fallback directory is printed after the warning.
            System.out.print(Messages.getString("The directory {0} cannot be used for temporary files.", path)+"\n"
            + Messages.getString("Will revert to the default."));
            path = SystemInfo.getTempDirectory();
            System.out.println(path);
        }
     }else{
       path=SystemInfo.getTempDirectory();
     }
     return path;
  }

  public static void setXMetaLCustomDir(String path) {
      xmetalCustomPath = path;
  }
  public static String getXMetaLCustomDir() {
      return xmetalCustomPath;
  }

  public static void setXppInstallDir(String path) {
      xppInstallPath = path;
  }
  public static String getXppInstallDir() {
      return xppInstallPath;
  }

  /**
   * Besides storing the source, derives a failover source, but only while none is set. Calling
   * setSecondLicenseSource first therefore keeps its value, and later calls here never replace an
   * already derived value. A null argument fails in lastIndexOf while no failover source is set.
   */
  public static void setLicenseSource(String licmgr) {
      licenseSource = licmgr;

      if (secondLicenseSource==null) {
    	  // "-failover" goes just before the last dot, so "lic.dat" becomes "lic-failover.dat".
    	  int dotPos = licenseSource.lastIndexOf('.');
    	  if (dotPos < 0) {
    	      // no extension: append the suffix at the end
    	      dotPos = licenseSource.length();
    	  }
    	  secondLicenseSource = licenseSource.substring(0, dotPos) + "-failover" +
    	      licenseSource.substring(dotPos);
      }
  }
  public static String getLicenseSource() {
    return licenseSource;
  }

  public static void setSecondLicenseSource(String licmgr) {
    secondLicenseSource = licmgr;
  }
  public static String getSecondLicenseSource() {
    return secondLicenseSource;
  }

  public static int getProduct() {
    return product;
  }

  /**
   * True only for codes 3, 4 and 5, the products whose setVersionInfo branch sets JavaHelp.
   */
  public static boolean isMathFlowProduct(){
      return (getProduct() == 3) ||
          (getProduct() == 4) || (getProduct() == 5);
  }

  public static void setCharMapFile(String file) {
    charMapFile = file;
  }

  public static String getCharMapFile() {
    return charMapFile;
  }

  public static void setOperatorDictionary(String file) {
    // Trimming means surrounding whitespace from a property file or command line does not reach
    // the operator dictionary. A null file throws NullPointerException here.
    file = file.trim();
    OperatorDictionary.setOpDictFile(file);
  }

  public static String getOperatorDictionary() {
    // Trimmed again on the way out, whatever OperatorDictionary holds.
    return OperatorDictionary.getOpDictFile().trim();
  }

  /**
   * Also renames the preference file, because product 3's setup does not set one. For example,
   * 5.0f gives ".mfeditorrc5.0".
   */
  public static void setEpicVersion(float version) {
    epicVersion = version;
    ApplicationInfo.setPrefFileName( MATHFLOW_EPIC_PREFFILE+epicVersion );
  }

  public static float getEpicVersion() {
    return epicVersion;
  }
  public static void setJavaRendering(boolean isJavaRendering){
    useJavaRendering = isJavaRendering;
  }

  public static boolean isJavaRendering() {
    return useJavaRendering;
  }

  /**
   * Text that is not a number leaves the previous version in place. Null is not caught, because
   * Float.parseFloat throws NullPointerException for it.
   */
  public static void setXMVersion(String version) {
    try {
      xmetalVersion = Float.parseFloat(version);
    } catch (java.lang.NumberFormatException e) {
      // keep the current value
    }
  }

  public static float getXMVersion() {
    return xmetalVersion;
  }

  /**
   * Enabling switches the image attribute to "other" and resets the template image cues. Disabling
   * only clears the flag and leaves the image attribute as it is.
   */
  public static void setACSFeaturesEnabled(boolean status) {
    acsFeaturesEnabled = status;
    if (acsFeaturesEnabled) {
        DSIProductInfo.setImageFileAttr("other");
        TemplateImageFactory.resetCuesForACS();
    }
  }

  public static boolean isACSFeaturesEnabled() {
    return acsFeaturesEnabled;
  }

  public static void setImageFileAttr(String attr){
	  img_attr = attr;
  }

  public static String getImageFileAttr(){
	return img_attr;
  }

  public static void setVAlignAttr(String attr){
	  valign_attr = attr;
  }

  public static String getVAlignAttr(){
	return valign_attr;
  }

  /**
   * Places WebEQ preferences under "<prefDir>preferences<sep><user name>". The base directory is
   * the part of JAVA_HOME before "<version><sep>jre", plus the version. Without that segment it is
   * the user's home.
   */
  private static void setWebEQApplicationInfo( int versionType ) {
    String prefDir = "";
    String javaHome = ApplicationInfo.JAVA_HOME;

    if ( javaHome != null ) {
      // build pathname for webeq/editor/preferences
      int ii = javaHome.toLowerCase().indexOf( VersionInfo.getVersion() +
          ApplicationInfo.FILE_SEPARATOR + "jre" );

      if ( ii > -1 ) {
        // For example, JAVA_HOME "/apps/V/jre" with version V gives prefDir "/apps/V", then
        // "/apps/V/" after the separator check below.
        prefDir = javaHome.substring( 0, ii ) + VersionInfo.getVersion();
      }
      else {
        prefDir = ApplicationInfo.USER_HOME;
      }
    }
    // When JAVA_HOME is null, prefDir stays "" and becomes just the separator, so the preferences
    // go under the filesystem root.
    if ( !prefDir.endsWith( ApplicationInfo.FILE_SEPARATOR ) ) {
      prefDir += ApplicationInfo.FILE_SEPARATOR;
    }

    try {
      // check if the directory exists and create it if needed
      File f = new File( prefDir + "preferences" + ApplicationInfo.FILE_SEPARATOR + ApplicationInfo.USER_NAME );
      if ( !f.exists() ) {
        // create directory, multi-levels
        if ( !f.mkdirs() ) {
          ErrorHandler eh = new ErrorHandler( Color.lightGray );
          eh.print(Messages.getString("Can't create directory:") + f.getAbsolutePath() );
          eh.setVisible( true );
        }
      }

      // set location of user's preference directory
      ApplicationInfo.setPrefDir(prefDir + "preferences"+ApplicationInfo.FILE_SEPARATOR + ApplicationInfo.USER_NAME );
    }
    catch( Exception e ) {
      ApplicationInfo.setPrefDir("");
    }
  }

  /**
   * Sets the help information for the MathFlow Epic editor.
   * @param versionType
   * 		The version level of the product
   */
  private static void setMFEpicHelpInfo( int versionType ) {

    // Maps help IDs, which are shared across products, to pages under the help root. The Epic map
    // has 17 entries, so a capacity of 20 avoids a rehash.
    Hashtable helpMap = new Hashtable( 20 );
    helpMap.put( "Welcome", "welcome.html" );
    helpMap.put( "EditorMain", "programs/Editor/main.html" );
    helpMap.put( "CommonProp", "programs/Editor/properties.html#PropertiesCommon" );
    helpMap.put( "ActionProp", "programs/Editor/properties.html#PropertiesAction" );
    helpMap.put( "FontProp", "programs/Editor/properties.html#PropertiesFont" );
    helpMap.put( "OpProp", "programs/Editor/properties.html#PropertiesOp" );
    helpMap.put( "LayoutProp", "programs/Editor/properties.html#PropertiesLayout" );
    helpMap.put( "MatrixProp", "programs/Editor/properties.html#PropertiesTable" );
    helpMap.put( "MSpaceProp", "programs/Editor/properties.html#PropertiesMspace" );
    helpMap.put( "GeneralPreference", "programs/Editor/preferences.html" );
    helpMap.put( "InsertSymbol", "programs/Editor/insert.html#InsertSymbol" );
    helpMap.put( "InsertMatrix", "programs/Editor/insert.html#InsertTable" );
    helpMap.put( "InsertMMultiscripts",
        "programs/Editor/insert.html#InsertMultiscripts" );
    helpMap.put( "InsertMSpace", "programs/Editor/insert.html#InsertMspace" );
    helpMap.put( "InsertMPhantom", "programs/Editor/insert.html#InsertMphantom" );
    helpMap.put( "CustomizeToolbar",
      "programs/Editor/toolbar.html#CustomizeToolbar" );
    helpMap.put("ManageFontStyles","programs/Editor/fontstyles.html");

    // set mapping of Help IDs to Html pages
    HelpInfo.setTopicMap( helpMap );

    // Epic help has no install-directory offset. The prompt names "docs" as the folder to look
    // for.
    HelpInfo.setInstallDirOffset("" );
    HelpInfo.setInstallDirPrompt("docs");

    if ( ApplicationInfo.JAVA_HOME != "") {
        String javaHome = ApplicationInfo.JAVA_HOME;
        // Finds the first "bin" in the lower-cased JAVA_HOME and swaps everything from there on
        // for the custom docs path. For example, "/opt/epic/bin" gives
        // "/opt/epic/custom/lib/mathflow/docs".
        int ii = javaHome.toLowerCase().indexOf( "bin" );
        if ( ii > -1 ) {
          String path = javaHome.substring( 0, ii ) + "custom/lib/mathflow/docs";
          File f = new File(path);
          // The help URL changes only when that directory exists on disk; otherwise any earlier
          // value stays.
          if (f!=null && f.exists()){
            HelpInfo.setHelpURL(path);
          }
        }
    }
  }

  /**
   * Builds the same topic map as Epic minus the font-styles entry. It looks for docs under the
   * XMetaL custom directory only when no help URL is set yet.
   */
  private static void setMFXMetaLHelpInfo( int versionType ) {

    Hashtable helpMap = new Hashtable( 20 );
    helpMap.put( "Welcome", "welcome.html" );
    helpMap.put( "EditorMain", "programs/Editor/main.html" );
    helpMap.put( "CommonProp", "programs/Editor/properties.html#PropertiesCommon" );
    helpMap.put( "ActionProp", "programs/Editor/properties.html#PropertiesAction" );
    helpMap.put( "FontProp", "programs/Editor/properties.html#PropertiesFont" );
    helpMap.put( "OpProp", "programs/Editor/properties.html#PropertiesOp" );
    helpMap.put( "LayoutProp", "programs/Editor/properties.html#PropertiesLayout" );
    helpMap.put( "MatrixProp", "programs/Editor/properties.html#PropertiesTable" );
    helpMap.put( "MSpaceProp", "programs/Editor/properties.html#PropertiesMspace" );
    helpMap.put( "GeneralPreference", "programs/Editor/preferences.html" );
    helpMap.put( "InsertSymbol", "programs/Editor/insert.html#InsertSymbol" );
    helpMap.put( "InsertMatrix", "programs/Editor/insert.html#InsertTable" );
    helpMap.put( "InsertMMultiscripts",
        "programs/Editor/insert.html#InsertMultiscripts" );
    helpMap.put( "InsertMSpace", "programs/Editor/insert.html#InsertMspace" );
    helpMap.put( "InsertMPhantom", "programs/Editor/insert.html#InsertMphantom" );
    helpMap.put( "CustomizeToolbar",
      "programs/Editor/toolbar.html#CustomizeToolbar" );

    // set mapping of Help IDs to Html pages
    HelpInfo.setTopicMap( helpMap );

    // A help URL that is already set, even by an earlier product setup, takes precedence over the
    // derived one.
    if (HelpInfo.getHelpURL()==null || HelpInfo.getHelpURL().equals("")){
        String path = getXMetaLCustomDir()+"/MathFlow/docs";
        File f = new File(path);
        if (f!=null && f.exists()){
            HelpInfo.setHelpURL( path );
        }
    }
  }

  /**
   * Same as the XMetaL routine, except that the fallback docs folder is under the XPP install
   * directory.
   */
  private static void setMFXppHelpInfo( int versionType ) {

    Hashtable helpMap = new Hashtable( 20 );
    helpMap.put( "Welcome", "welcome.html" );
    helpMap.put( "EditorMain", "programs/Editor/main.html" );
    helpMap.put( "CommonProp", "programs/Editor/properties.html#PropertiesCommon" );
    helpMap.put( "ActionProp", "programs/Editor/properties.html#PropertiesAction" );
    helpMap.put( "FontProp", "programs/Editor/properties.html#PropertiesFont" );
    helpMap.put( "OpProp", "programs/Editor/properties.html#PropertiesOp" );
    helpMap.put( "LayoutProp", "programs/Editor/properties.html#PropertiesLayout" );
    helpMap.put( "MatrixProp", "programs/Editor/properties.html#PropertiesTable" );
    helpMap.put( "MSpaceProp", "programs/Editor/properties.html#PropertiesMspace" );
    helpMap.put( "GeneralPreference", "programs/Editor/preferences.html" );
    helpMap.put( "InsertSymbol", "programs/Editor/insert.html#InsertSymbol" );
    helpMap.put( "InsertMatrix", "programs/Editor/insert.html#InsertTable" );
    helpMap.put( "InsertMMultiscripts",
        "programs/Editor/insert.html#InsertMultiscripts" );
    helpMap.put( "InsertMSpace", "programs/Editor/insert.html#InsertMspace" );
    helpMap.put( "InsertMPhantom", "programs/Editor/insert.html#InsertMphantom" );
    helpMap.put( "CustomizeToolbar",
      "programs/Editor/toolbar.html#CustomizeToolbar" );

    // set mapping of Help IDs to Html pages
    HelpInfo.setTopicMap( helpMap );

    if (HelpInfo.getHelpURL()==null || HelpInfo.getHelpURL().equals("")){
        String path = getXppInstallDir()+"/docs";
        File f = new File(path);
        if (f!=null && f.exists()){
            HelpInfo.setHelpURL( path );
        }
    }
  }

  /**
   * Sets the help information for the WebEQ applets.
   * @param versionType
   * 		The version level of the product
   */
  private static void setWebEQHelpInfo( int versionType ) {

    // mapping of help id's to html file names
    Hashtable helpMap = new Hashtable( 20 );

    // Editor dialog ID mappings
    helpMap.put( "EditorMain", "Editor/index.htm" );
    helpMap.put( "CommonProp", "Editor/index-cp.htm" );
    helpMap.put( "ActionProp", "Editor/index-ap.htm" );
    helpMap.put( "FontProp", "Editor/index-fp.htm" );
    helpMap.put( "OpProp", "Editor/index-op.htm" );
    helpMap.put( "LayoutProp", "Editor/index-lp.htm" );
    helpMap.put( "MatrixProp", "Editor/index-mp.htm" );
    helpMap.put( "AppletOption", "Editor/index-aep.htm" );
    helpMap.put( "GeneralPreference", "Editor/index-tp.htm" );
    helpMap.put( "ImageOption", "Editor/index-iep.htm" );
    helpMap.put( "ImageTagOption", "Editor/index-itep.htm" );
    helpMap.put( "InsertSymbol", "Editor/index-insertS.htm" );
    helpMap.put( "InsertMatrix", "Editor/index-insertT.htm" );
    helpMap.put( "InsertMMultiscripts", "Editor/index-insertMulti.htm" );
    helpMap.put( "InsertMSpace", "Editor/index-insertMSpace.htm" );
    helpMap.put( "MSpaceProp", "Editor/index-msprops.htm" );
    helpMap.put( "MathMLExportOption", "Editor/index-mep.htm" );

    // Wiz dialog ID Mappings
    helpMap.put( "PublisherMain", "Publisher/index.htm" );
    helpMap.put( "PublisherAppletOptions", "Publisher/index-mvo.htm" );
    helpMap.put( "PublisherGeneralOptions", "Publisher/index-ao.htm" );
    helpMap.put( "PublisherImageOptions", "Publisher/index-io.htm" );
    helpMap.put( "PublisherTranslationOptions", "Publisher/index-to.htm" );
    helpMap.put( "CustomizeToolbar",
      "programs/Editor/toolbar.html#CustomizeToolbar" );

    // set mapping of Help IDs to Html pages
    HelpInfo.setTopicMap( helpMap );

    // The offset is "<version><sep>classes<sep>welmefen<sep>html" below the installation
    // directory.
    String dir = VersionInfo.getVersion() + ApplicationInfo.FILE_SEPARATOR
        + "classes" + ApplicationInfo.FILE_SEPARATOR + "welmefen"
        + ApplicationInfo.FILE_SEPARATOR + "html" ;
    HelpInfo.setInstallDirOffset( dir );
    HelpInfo.setInstallDirPrompt("installation");

    dir = "welmefen" + ApplicationInfo.FILE_SEPARATOR + "html" ;
    // locate the help pages on the class path
    URL webeqHelpURL = DSIProductInfo.class.getClassLoader().getResource(dir);
    if (webeqHelpURL!=null){
        // getPath keeps only the path part of the resource URL, dropping the scheme.
        HelpInfo.setHelpURL( webeqHelpURL.getPath() );
    }
  }

  /**
   * Matches the three edition keywords without regard to case. Any other value throws
   * IllegalArgumentException, and null throws NullPointerException.
   */
  public static String getProductName(String productType){
      if (productType.equalsIgnoreCase("Simple")){
          return "MathFlow Simple Editor";
      }
      else if (productType.equalsIgnoreCase("Style")){
          return "MathFlow Style Editor";
      }
      else if (productType.equalsIgnoreCase("Structure")){
          return "MathFlow Structure Editor";
      }
      else{
          throw new IllegalArgumentException("Bad product name");
      }
  }
}
