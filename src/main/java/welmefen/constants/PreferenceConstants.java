/*
 * Holds the default values for editor preferences as static constants fixed when the class is
 * loaded, grouped into editor operation, appearance and advanced operation.
 */
package welmefen.constants;

import java.awt.Dimension;
import java.awt.Point;

import welmefen.util.ApplicationInfo;

/**
 * Default values for the editor preferences
 */
public class PreferenceConstants {

   /* Editor operation */
   public static final int DEFAULT_SPACEBAR_BEHAVIOR = 0;
   public static final boolean DEFAULT_AUTO_NONSTRETCHY = true;
   public static final boolean DEFAULT_AUTO_ITALICS = true; //in MathML one letter identifiers are italics by default
   public static final boolean DEFAULT_AUTO_FUNCTIONS = true;
   public static final boolean DEFAULT_UPPERCASEGREEK_NORMAL = true;
   public static final boolean DEFAULT_DIFFERENTIALD_DOUBLESTRUCK = false;

   /* Appearance */
   public static final String DEFAULT_STYLE_TOOLBAR_NAME = "#standard";
   public static final String DEFAULT_STRUCTURE_PAL_TOOLBAR_NAME = "#mathflow_standard_tworow";
   public static final String DEFAULT_STRUCTURE_TAB_TOOLBAR_NAME = "#mathflow_standard_tab";
   public static final String DEFAULT_STYLE_TOOLBAR_CONFIGFILE = "";
   /**
    * Both directory defaults call ApplicationInfo.getPrefDir() once, during class initialization,
    * and keep that value even if a later call would return something else.
    */
   public static final String DEFAULT_PAL_TOOLBAR_DIRECTORY = ApplicationInfo.getPrefDir();
   public static final String DEFAULT_TAB_TOOLBAR_DIRECTORY = ApplicationInfo.getPrefDir();

   public static final int DEFAULT_ZOOM_INDEX = 2;
   public static final String DEFAULT_BACKGROUND_COLOR = "#ffffff"; // white
   public static final String DEFAULT_FOREGROUND_COLOR = "#000000"; // black
   /**
    * Dimension and Point have public mutable fields and these instances are shared, so code that
    * wants to change a size or position should work on a copy rather than on the constant.
    */
   public static final Dimension DEFAULT_SIZE = new Dimension(700,400); // width, height
   public static final Point DEFAULT_POSITION = new Point(10,10); // left, top
   public static final boolean DEFAULT_RULER_ENABLED = true;
   public static final String DEFAULT_RULER_UNIT = "Inches";

    /* Advanced operation */
    public static final boolean DEFAULT_DISPLAYNONMML= false; // defaults to off
    public static final int DEFAULT_NONMMLDISPLAY_TYPES= 0; // none
    public static final boolean DEFAULT_DISPLAYFMWARNING = true;

    public static final boolean DEFAULT_AUTO_LINEBREAK = true;
    public static final int DEFAULT_LINEBREAK_WIDTH = 300;
    public static final boolean DEFAULT_DSILINEBREAKOP_STYLE = false;

}
