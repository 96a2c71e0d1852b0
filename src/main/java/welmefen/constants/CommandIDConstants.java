/*
 * Defines the numeric IDs for editor commands and palettes, along with the string action command
 * names. Interface fields are implicitly public, static and final, and any class that implements
 * the interface can use the names unqualified. Every int value is distinct. The values 0 to 122
 * are used without a gap, so the free values for a new ID are 123–139, 168–201 and 230 upward,
 * except 666.
 */
package welmefen.constants;

/**
 * Constants representing the id number of actions (menu items, palette buttons, etc.)
 */
public interface CommandIDConstants {

	/**
	 * -1 lies outside every other range and is the only negative ID.
	 */
	public static final int MAKEZILCH = -1;

	//palette names
	public static final int LAYOUTPALETTE = 0;
	/**
	 * Each palette ID here sits just before the block of action IDs listed under it: 13 precedes
	 * the fences 14–21, 22 the accents 23–31, 32 the trig functions 33–41, 42 the matrices 43–47
	 * and 48 the calculus IDs 49–60; LAYOUTPALETTE 0 likewise precedes 1–12.
	 */
	public static final int FENCEPALETTE = 13;		
	public static final int ACCENTPALETTE = 22;
	public static final int TRIGPALETTE = 32;	
	public static final int MATRIXPALETTE = 42;
	public static final int CALCPALETTE = 48;
	/**
	 * Unlike the earlier palettes, 61 to 71 are consecutive palette IDs with no action IDs between
	 * them.
	 */
	public static final int LOGICPALETTE = 61;	
	public static final int RELATIONPALETTE = 62;
	public static final int OPERATORPALETTE = 63;	
	public static final int SYMBOLPALETTE = 64;	
	public static final int LCGREEKPALETTE = 65;
	public static final int UCGREEKPALETTE = 66;
	public static final int ARROWPALETTE = 67;
	public static final int SETTHEORYPALETTE = 68;
	public static final int INTEGRALPALETTE = 69;
	public static final int DERIVATIVEPALETTE = 70;
	public static final int VECTORCALCPALETTE = 71;
	/**
	 * The palettes 77–86 follow the action IDs 72–76 declared further down.
	 */
	public static final int DOTPALETTE = 77;
	public static final int VARIANTPALETTE = 78;
	public static final int EXARRPALETTE = 79;
	public static final int EQUIVPALETTE = 80;
	public static final int EXRELPALETTE = 81;
	public static final int EXOPPALETTE = 82;
	public static final int TRIANGLEPALETTE = 83;
	public static final int BOXPALETTE = 84;
	public static final int DASHPALETTE = 85;
	public static final int INVISIBLECHARSPALETTE = 86;

	/**
	 * 95 and 96 fill the gap between the action IDs 91–94 and 97–102.
	 */
	public static final int COMMONCOMBININGPALETTE = 95;
	public static final int OTHERCOMBININGPALETTE = 96;

   	/**
   	 * NEW and EXIT take 228 and 229, the values right after the highest ID in the 202–227 block,
   	 * even though they are declared this early.
   	 */
   	public static final int NEW = 228;
   	public static final int EXIT = 229;
   	
	// *** IDS OF ACTIONS ***
	public static final int MAKEMSUB = 1;
	/**
	 * The action IDs run from 1 to 12 and then skip each palette value listed above.
	 */
	public static final int MAKEMSUP = 2;
	public static final int MAKEMSUBSUP = 3;
	public static final int MAKEMUNDER = 4;
	public static final int MAKEMOVER = 5;
	public static final int MAKEMUNDEROVER = 6;
	public static final int MAKEMFRACT = 7;
	public static final int MAKEMSQRT = 8;
	public static final int MAKEMROOT = 9;		
	public static final int MAKEMROW = 10;
	public static final int MAKEMSTYLE = 11;
	public static final int MAKEMTEXT = 12;
	/**
	 * 14 starts just after FENCEPALETTE's 13.
	 */
	public static final int PARENS = 14;
	public static final int BRACKETS = 15;
	public static final int BRACES = 16;
	public static final int ANGLES = 17;
	public static final int ABSBARS = 18;
	public static final int CEILS = 19;
	public static final int FLOORS = 20;
	public static final int NORMBARS = 21;
	/**
	 * 23 follows ACCENTPALETTE's 22.
	 */
	public static final int BAR = 23;
	public static final int RAY = 24;
	public static final int VEC = 25;
	public static final int PRIME = 26;
	public static final int DOT = 27;
	public static final int DDOT = 28;
	public static final int TILDE = 29;
	public static final int HAT = 30;
	public static final int LINE = 31;
	/**
	 * 33 follows TRIGPALETTE's 32.
	 */
	public static final int SIN = 33;
	public static final int COS = 34;
	public static final int TAN = 35;
	public static final int SEC = 36;
	public static final int CSC = 37;
	public static final int COT = 38;
	public static final int ARCCOS = 39;
	public static final int ARCSIN = 40;
	public static final int ARCTAN = 41;
	/**
	 * 43 to 47 follow MATRIXPALETTE's 42.
	 */
	public static final int MATRIX1X2 = 43;
	public static final int MATRIX2X1 = 44;
	public static final int MATRIX2X2 = 45;
	public static final int MATRIX3X3 = 46;
	public static final int MATRIXNXM = 47;
	/**
	 * 49 to 60 follow CALCPALETTE's 48 and end right before LOGICPALETTE's 61.
	 */
	public static final int DDX = 49;
	public static final int DELDELX = 50;
	public static final int INDEFINT = 51;
	public static final int DEFINT = 52;
	public static final int SUM = 53;
	public static final int LOWSUM = 54;
	public static final int PROD = 55;
	public static final int LOWPROD = 56;
	public static final int LIMIT = 57;
	public static final int DIV = 58;
	public static final int GRAD = 59;
	public static final int CURL = 60;

	/**
	 * 72 to 76 sit between VECTORCALCPALETTE 71 and DOTPALETTE 77.
	 */
	public static final int CUB = 72;
	public static final int CLB = 73;
	public static final int TBRK = 74;
	public static final int BBRK = 75;
	public static final int UBAR = 76;
	
	/**
	 * 87 to 90 follow INVISIBLECHARSPALETTE 86.
	 */
	public static final int THINSPACE = 87;
	public static final int THINNEGSPACE = 88;
	public static final int INVISIBLETIMES = 89;
	public static final int APPLYFUNCTION = 90;
	
	/**
	 * 91 to 94 complete the run up to COMMONCOMBININGPALETTE 95.
	 */
	public static final int MAKEPRESUP = 91;
	public static final int MAKEPRESUB = 92;
	public static final int MAKEPRESUBSUP = 93;
	public static final int LOGBASE = 94;
	
	/**
	 * 97 to 108 continue straight after the combining palettes 95 and 96.
	 */
	public static final int SHORTSLASH = 97;
	public static final int LONGSLASH = 98;
	public static final int SHORTVLINE = 99;
	public static final int LONGVLINE = 100;
	public static final int SHORTSTROKE = 101;
	public static final int LONGSTROKE = 102;

	public static final int REVERSESLASH = 103;
	public static final int DOUBLEVLINE = 104;
	public static final int LONGDIVISION = 105;
	public static final int MIXEDNUMBER = 106;
	public static final int OVERBAR_AS_MEAN = 107;
	public static final int OVERBAR_AS_CONJUGATE = 108;

	/**
	 * 109 onward continues the same gapless run.
	 */
	public static final int BOLD = 109;
	public static final int ITALIC = 110;
	
	public static final int TOOLBOX = 111;
	
	public static final int CUT = 112;
	public static final int COPY = 113;
	public static final int PASTE = 114;
	public static final int UNDO = 115;
	public static final int BIGGER = 116;
	public static final int SMALLER = 117;
	public static final int CHECKSYNTAX = 118;
	public static final int SHOWEDITORHELP = 119;
	public static final int REDO = 120;
	public static final int FORMATSOURCE = 121;
	/**
	 * 122 is the highest value in the gapless run from 0; the next used value is 140.
	 */
	public static final int ICONIDS = 122;

	//show dialogs, copy and save
	public static final int SHOWABOUT = 140;
	/**
	 * The dialog, copy and save IDs fill 140 to 167 without a gap.
	 */
	public static final int SHOWAPPLETOPTIONS = 141;
	public static final int SHOWADVANCEDPROPS = 142;
	public static final int SHOWIMAGEOPTIONS = 143;
	public static final int SHOWMATHMLOPTIONS = 144;
	public static final int COPYAPPLETTAG = 145;
	public static final int COPYASMATHML = 146;
	public static final int COPYIMAGETAG = 147;
	public static final int SHOWCLIPBOARD = 148;
	public static final int SAVEASAPPLET = 149;
	public static final int SAVEASIMAGE = 150;
	public static final int SAVEASMATHML = 151;
	public static final int SHOWFONTPROPS = 152;
	public static final int SHOWOPPROPS = 153;
	public static final int SHOWMATRIXPROPS = 154;
	public static final int SHOWLAYOUTPROPS = 155;
	public static final int SHOWACTIONPROPS = 156;
	public static final int SHOWGENERALPREFS = 157;
	public static final int SHOWINSERTSYMBOL = 158;
	public static final int SHOWIMAGETAGOPTIONS = 159;
	public static final int SHOWINSERTMMULTI = 160;
	public static final int SHOWMSPACEPROPS = 161;
	public static final int SHOWCOMMONATTRSPROPS = 162;
	public static final int SHOWMANAGEFONTS = 163;
	public static final int SHOWMENCLOSEPROPS = 164;
	public static final int SHOWAUTOFUNCTIONSETTINGS = 165;
	public static final int SHOWLINEBREAKPREFS = 166;
	public static final int SHOWLINEBREAKPROPS = 167;
	
	/**
	 * IDs resume at 202 and run without a gap to 227.
	 */
	public static final int MAKETOGGLE = 202;
	public static final int MAKELINK = 203;
	public static final int MAKEMOUSEOVER = 204;
	
	public static final int MAKEMI = 205;
	public static final int MAKEMN = 206;
	public static final int MAKEMO = 207;
	
	public static final int SHORTSUM = 208;
	public static final int COPYMATHPLAYER = 209;
	public static final int COPYSTYLESHEET = 210;
	public static final int COPYMOZILLA = 211;
	public static final int SELECTALL = 212;
	public static final int MAKESTATUSLINE = 213;
	public static final int MAKEHIGHLIGHT = 214;
	public static final int MAKENESTEDACTION = 215;
	public static final int MAKEMPHANTOM = 216;
	public static final int MAKEMSPACE = 217;
	
	/**
	 * 218 and 219 continue the run directly after 217.
	 */
	public static final int INSERTCOMBINING = 218;
	public static final int INSERTMATHML = 219;

	/**
	 * 220 to 222 keep the sequence going into the toolbar IDs.
	 */
	public static final int MANAGEPALTOOLBAR = 220;
	public static final int MANAGETABTOOLBAR = 221;
	public static final int SAVETABTOOLBAR = 222;

	/**
	 * 223 and 224 follow 222 with no gap.
	 */
	public static final int MAKEMENCLOSE = 223;
	public static final int SHOWINSERTMENCLOSE = 224;	

	/**
	 * 225 to 227 end this block; NEW and EXIT then use 228 and 229.
	 */
	public static final int APPLYTOOLBARSTYLE = 225;	
	public static final int MAKEALIGNMENTMARK = 226;
	public static final int UPDATETOOLBARSTYLE = 227;

	/**
	 * 666 is far from every other range and needs no neighbour when IDs are added.
	 */
	public static final int SHOWSYMBOLPALETTE = 666;
	

	//action command names
	public static final String AC_CUT = "Cut";
	/**
	 * These strings are separate from the int IDs above and are matched by text, so their exact
	 * spelling and letter case are part of the contract.
	 */
	public static final String AC_COPY = "Copy";
	public static final String AC_PASTE = "Paste";	
	public static final String AC_UNDO = "Undo";	
	public static final String AC_REDO = "Redo";	
	public static final String AC_NEW = "New";
	public static final String AC_EXIT = "Exit";
	public static final String AC_HELP = "Help";
	
	/**
	 * No two of these strings are equal, so each one names a single command.
	 */
	public static final String AC_INSERT = "Insert";
	public static final String AC_DELETE = "Delete";
	public static final String AC_PROPERTIES = "Properties";
	
	public static final String AC_GROUP = "Group";
	public static final String AC_UNGROUP = "Ungroup";

	/**
	 * Unlike most names here, several of these strings contain spaces, and they must be matched
	 * exactly as written.
	 */
	public static final String AC_PALTOOLBAR = "Palettes Toolbar";
	public static final String AC_TABTOOLBAR = "Tabbed Toolbar";
	public static final String AC_MINITOOLBAR = "Mini Toolbar";
	public static final String AC_RULER = "Ruler";
	public static final String AC_STATUSLINE = "Statusline";
	public static final String AC_SPLITMODE = "Split Mode Editing";
}
