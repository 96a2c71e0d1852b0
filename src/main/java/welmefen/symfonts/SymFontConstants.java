/*
 * Declares shared Font constants for the symbol font code. Every one is null, so a reader gets no
 * font, and calling a method on any of them throws NullPointerException.
 */
package welmefen.symfonts;

import java.awt.Font;

public interface SymFontConstants
{

	/**
	 * None of these names is given a font anywhere in this interface.
	 */
	public static final Font fontCMEX10_0_72 = null;
	public static final Font fontCMMI10_0_72 = null;
	public static final Font fontCMMI9_0_72 = null;
	public static final Font fontCMSY10_0_72 = null;
	public static final Font fontEUFM10_0_72 = null;
	public static final Font fontLUCIDASANS_0_72 = null;
	public static final Font fontMSAM10_0_72 = null;
	public static final Font fontMSBM10_0_72 = null;
	public static final Font fontTIMES_0_72 = null;
	public static final Font fontMATH3_0_72 = null;
	public static final Font fontCMR10_0_72 = null;
	public static final Font fontLUCIDASANSUNICODE_0_72 = null;
	public static final Font fontSTANDARDSYMBOLSL_0_72 = null;
	public static final Font fontGRAPHICS = null;
	public static final Font fontCODE2000_0_72 = null;
	public static final Font fontDIALOG_0_72 = null;

}//end SymFontConstants
