/*
 * Gives MathML element names, content operators, symbols and a few operator-class markers distinct
 * short codes, grouped in numeric bands: presentation elements 1–31, ancillary elements 70–73,
 * content elements 101–199, operator classes 200–208, further content symbols, relations and
 * operators 250–349, and elementary math layout 350–356, with -1 kept as an error marker.
 * Interface fields are implicitly public, static and final compile-time constants, so Java copies
 * their values into each class that reads them, and changing a number means recompiling those
 * classes. The conversion code builds content nodes from a name code such as CI, APPLY, INVERSE or
 * COMPOSE plus an operator-class number.
 */
package welmefen.parser.mathml;

/**
 * The <code>MathMLConstants</code> interface defines MathML entity identifying number constants.
 */

public interface MathMLConstants {
	//
	// Start of MathML element identification constants
	//
	static final short INVALID  = -1; 	//used for error handling

	// Presentation Markup
	//
	static final short MATH  = 1;
	/**
	 * Presentation token elements occupy 2–4 and then 6, so 5 is currently unassigned; a new code
	 * placed there must not reuse any value listed below.
	 */
	static final short MI	 = 2;
	static final short MN	 = 3;
	static final short MO	 = 4;
	static final short MTEXT = 6;

	/**
	 * Layout and script elements continue in an unbroken run from 7 to 31.
	 */
	static final short MSPACE 		= 7;
	static final short MS			= 8;
	static final short MSTYLE		= 9;
	static final short MERROR		= 10;
	static final short MPHANTOM	= 11;
	static final short MROW		= 12;
	static final short MFRAC 		= 13;
	static final short MSQRT		= 14;
	static final short MROOT 		= 15;
	static final short MSUB		= 16;
	static final short MSUP		= 17;
	static final short MSUBSUP		= 18;
	static final short MUNDER		= 19;
	static final short MOVER		= 20;
	static final short MUNDEROVER 	= 21;
	static final short MMULTISCRIPTS = 22;
	static final short MTABLE		= 23;
	static final short MTR			= 24;
	static final short MTD			= 25;
	static final short MACTION		= 26;
	static final short MFENCED		= 27;
	static final short MPADDED		= 28;
	static final short MENCLOSE		= 29;
	static final short MGLYPH		= 30;
	static final short MLABELEDTR	= 31;

	// Ancillary Elements
	//
	static final short NONE			= 70;
	/**
	 * Ancillary elements are in their own band starting at 70, so values 32–69 separate them from
	 * the presentation band.
	 */
	static final short MPRESCRIPTS	= 71;
	static final short MALIGNGROUP = 72;
	static final short MALIGNMARK 	= 73;

	// Content Markup
	//
	static final short EQ 			= 101;
	/**
	 * Content markup starts at 101, which leaves 74–100 unused and keeps content codes apart from
	 * presentation codes.
	 */
	static final short LT	  		= 102;
	static final short LEQ 		= 103;
	static final short GT 			= 104;
	static final short GEQ 		= 105;
	static final short NOTIN 		= 106;
	static final short NOTSUBSET 	= 107;
	static final short NOTPRSUBSET = 108;
	static final short IN 			= 109;
	static final short SUBSET 		= 110;
	static final short PRSUBSET 	= 111;
	static final short TENDSTO 	= 112;

	/**
	 * The function-power conversion builds an inverse node by passing this code together with 203,
	 * the value of UNARY_OP, as its operator class.
	 */
	static final short INVERSE 	= 113;
	static final short SEP 		= 114;
	static final short EXP 		= 115;
	static final short FACTORIAL 	= 116;
	static final short DIV 		= 117;
	static final short DIVIDE	= 118;
	static final short MINUS 		= 119;
	static final short POWER 		= 120;
	static final short REM 		= 121;

	static final short PLUS 		= 122;
	static final short TIMES 		= 123;
	static final short MAX 		= 124;
	static final short MIN 		= 125;
	static final short GCD 		= 126;
	static final short ROOT 		= 127;

	static final short LN 			= 128;
	static final short LOG 		= 129;
	static final short INT 		= 130;
	static final short DIFF 		= 131;
	static final short PARTIALDIFF = 132;
	static final short TOTALDIFF 	= 133;
	static final short SUM 		= 134;
	static final short PRODUCT 	= 135;
	static final short LIMIT 		= 136;

	static final short SIN 		= 137;
	static final short COS 		= 138;
	static final short TAN 		= 139;
	static final short SEC 		= 140;
	static final short COSEC 		= 141;
	static final short COTAN 		= 142;
	static final short SINH 		= 143;
	static final short COSH 		= 144;
	static final short TANH 		= 145;
	static final short SECH 		= 146;
	static final short COSECH 		= 147;
	static final short COTANH 		= 148;
	static final short ARCSIN 		= 149;
	static final short ARCCOS 		= 150;
	static final short ARCTAN 		= 151;

	static final short MOMENT 		= 152;
	static final short MEAN 		= 153;
	static final short SDEV 		= 154;
	static final short VAR 		= 155;
	static final short MEDIAN 		= 156;
	static final short MODE 		= 157;

	static final short SELECT 		= 158;
	static final short DETERMINANT = 159;
	static final short TRANSPOSE 	= 160;
	static final short NOT 		= 161;
	static final short IMPLIES 	= 162;
	static final short AND 		= 163;
	static final short OR 			= 164;
	static final short XOR 		= 165;
	static final short SETDIFF 	= 166;
	static final short UNION 		= 167;
	static final short INTERSECT 	= 168;
	/**
	 * Identifier node code; the function-power conversion wraps a copied base and script in a node
	 * of this kind when the function is written with a subscript.
	 */
	static final short CI 			= 169;
	static final short CN 			= 170;
	/**
	 * The function-power conversion uses this code with operator class 0 for the node that holds
	 * an operator and its arguments.
	 */
	static final short APPLY 		= 171;
	static final short FN 			= 172;
	static final short LAMBDA 		= 173;
	static final short INTERVAL 	= 174;
	static final short LIST 		= 175;
	static final short MATRIX 		= 176;
	static final short MATRIXROW 	= 177;
	static final short SET 		= 178;
	static final short VECTOR 		= 179;
	static final short CONDITION 	= 180;
	static final short DECLARE 	= 181;
	static final short RELN 		= 182;

	static final short LOWLIMIT 	= 183;
	static final short UPLIMIT 	= 184;
	static final short BVAR 		= 185;
	static final short DEGREE 		= 186;
	static final short SEMANTICS   = 187;
	static final short ANNOTATION  = 188;
	static final short XML_ANNOTATION = 189;

	static final short QUOTIENT 		= 190;
	/**
	 * A function raised to a power above one becomes a node of this kind paired with 205, the
	 * value of NARY_OP, followed by one copy of the function per unit of power, so f cubed gives
	 * three copies.
	 */
	static final short COMPOSE 		= 191;
	static final short ABS 			= 192;
	static final short CONJUGATE 		= 193;
	static final short LOGBASE 		= 194;
	/**
	 * A function raised to a power of zero is turned into a node with this code and operator class
	 * 0.
	 */
	static final short IDENT 			= 195;
	static final short FORALL 		= 196;
	static final short EXISTS 		= 197;
	static final short NEQ			= 198;
	static final short PLUSMN		= 199;

	// MathML special attribute entity identifiers
	//
	static final short BINARY_REL  = 200;
	/**
	 * Operator-class markers run from 200 to 208 and are passed next to a name code, not used as
	 * element names themselves.
	 */
	static final short NARY_REL    = 201;
	static final short SEP_OP		= 202;
	static final short UNARY_OP    = 203;
	static final short BINARY_OP	= 204;
	static final short NARY_OP	 	= 205;
	static final short DIFF_OP		= 206;
	static final short INT_OP		= 207;
	static final short EXCEP_OP	= 208;

	/**
	 * Constant symbols such as the number sets and special values form a run from 250 to 265 after
	 * a gap from 209 to 249.
	 */
	static final short  CSYMBOL	= 250;
	static final short  INTEGERS	= 251;
	static final short  REALS		= 252;
	static final short  RATIONALS	= 253;
	static final short  NATURALNUMBERS	= 254;
	static final short  COMPLEXES		= 255;
	static final short  PRIMES			= 256;
	static final short  EXPONENTIALE	= 257;
	static final short  IMAGINARYI		= 258;
	static final short  NOTANUMBER		= 259;
	static final short  TRUE		= 260;
	static final short  FALSE		= 261;
	static final short  EULERGAMMA	= 262;
	static final short  PI			= 263;
	static final short  EMPTYSET	= 264;
	static final short  INFINITY	= 265;

	static final short  EQUIVALENT = 266;
	static final short  APPROX		= 267;
	static final short  DIVERGENCE = 268;
	static final short  GRAD		= 269;
	static final short  CURL		= 270;
	static final short  LAPLACIAN	= 271;
	static final short  CARD		= 272;
	static final short  ARG		= 273;
	static final short  LCM		= 274;
	static final short  REAL       = 275;
	static final short  IMAGINARY  = 276;


	static final short  VECTORPRODUCT = 277;
	static final short  SCALARPRODUCT = 278;
	static final short  OUTERPRODUCT = 279;

	/**
	 * Inverse trigonometric and hyperbolic names restart at 290, which leaves 280–289 unassigned.
	 */
	static final short  ARCSEC		= 290;
	static final short  ARCCSC		= 291;
	static final short  ARCCOT		= 292;
	static final short  ARCSINH	= 293;
	static final short  ARCCOSH	= 294;
	static final short  ARCTANH	= 295;
	static final short  ARCSECH	= 296;
	static final short  ARCCSCH	= 297;
	static final short  ARCCOTH	= 298;
	static final short  CEILING	= 299;
	static final short  FLOOR      = 300;
	static final short  OPLUS		= 301;
	static final short  PAR		= 302;
	static final short  NPAR		= 303;
	static final short  LARR		= 304;
	static final short  LDARR		= 305;
	static final short  HARR		= 306;
	static final short  VARR		= 307;
	static final short  SWARR		= 308;
	static final short  NWARR		= 309;
	static final short  RARRHK		= 310;
	static final short  LARRHK		= 311;

	static final short  MAP		= 312;
	static final short  RHARU		= 313;
	static final short  LHARU		= 314;

	/**
	 * Negated and strict relations start at 320, which leaves 315–319 unassigned.
	 */
	static final short  NLT     	= 320;
	static final short  NGT     	= 321;
	static final short  NLE     	= 322;
	static final short  NGE     	= 323;
	static final short  LNE     	= 324;
	static final short  GNE     	= 325;

	static final short  CONG	 	= 326;
	static final short  SIMILAR 	= 327;
	static final short  NEQUIVALENT = 328;
	static final short  NEXISTS 	= 329;
	static final short  NCONG 		= 330;
	static final short  NSIM 		= 331;
	static final short  NAP 		= 332;

        static final short DOMAIN     = 333;
        static final short CODOMAIN   = 334;
        static final short IMAGE      = 335;
	static final short  DOMAINOFAPPLICATION = 336;

        static final short MOMENTABOUT = 337;
	static final short  FACTOROF	  = 338;

        static final short CARTESIANPRODUCT = 339;
        //
        // Piecewise function element identification constants
        //
        static final short PIECEWISE =  340;
        /**
         * Piecewise pieces and the otherwise branch follow the piecewise code in sequence from 340
         * to 342.
         */
        static final short PIECE 	 =  341;
        static final short OTHERWISE =  342;
        //
        // Following are some special Content Markup Elements
	//
	static final short TEMPLATE    = 343;

        /**
         * Value 344 is skipped, so the operator codes that follow resume at 345.
         */
        static final short DEGREE_OPERATOR = 345; // Degrees operator
	static final short ANGLE_OPERATOR  = 346; // Angle operator

        static final short MEASURED_ANGLE  = 347;
        static final short SPHERICAL_ANGLE = 348;
        static final short ORTHOGONAL	  = 349;

    // elementary math layout elements
    static final short MSTACK   = 350;
    /**
     * Elementary math layout elements occupy the top band from 350 to 356; 356 is the largest code
     * here, far inside the short range, so new codes can be added above it.
     */
    static final short MSGROUP  = 351;
    static final short MSROW    = 352;
    static final short MSLINE   = 353;
    static final short MSCARRIES = 354;
    static final short MSCARRY   = 355;
    static final short MLONGDIV  = 356;


	//
	// End of MathML element name identification constants
	//

}
