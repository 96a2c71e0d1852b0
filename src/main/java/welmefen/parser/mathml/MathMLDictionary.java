/*
 * Translates MathML element names, attribute names and operator or function text into short
 * numeric IDs, using four static Hashtables that the static block fills once when the class is
 * initialized. Element and content names live in Keywords, alternative spellings in
 * DeprecatedKeywords, and attribute names in AttributeTypes. AuxilliaryDictionary holds operator
 * symbols and function words and reuses the Keywords IDs, so "+" and "plus" both give 122. The
 * lookup methods differ in which tables they search, in what order, and whether they lower-case
 * the input; the four that return a short give -1 when nothing matches. getElementName runs the
 * other way, scanning Keywords for a name that has a given ID.
 */
package welmefen.parser.mathml;

import java.util.Enumeration;
import java.util.Hashtable;

import welmefen.constants.AttributeConstants;
import welmefen.constants.CharConstants;

/**
 * Every field and method is static, so the class holds no per-instance state. The tables are
 * written only in the static block and read afterwards by the lookup methods. Each Hashtable call
 * is synchronized on its own, so concurrent lookups see the fully built tables.
 */
public class MathMLDictionary implements MathMLConstants, AttributeConstants, CharConstants{
	/**
	 * Maps exact, case-sensitive element and content names to IDs. Several keys share one ID:
	 * "prescripts"/"mprescripts" give 71, "determinant"/"det" give 159, "transpose"/"t"/"T" give
	 * 160, and "reln"/"e" give 182. The constructor argument is only an initial capacity, not a
	 * limit on entries.
	 */
	static final Hashtable<String,Short> Keywords=new Hashtable<String,Short>(198);
	
	/**
	 * Every ID stored here also belongs to a current Keywords entry, for example "idiv" and
	 * "quotient" both give 190. This lets getElementName turn the ID of an alternative spelling
	 * back into the Keywords name.
	 */
	static final Hashtable<String,Short> DeprecatedKeywords=new Hashtable<String,Short>(10);
	/**
	 * Attribute IDs are numbered apart from Keywords, so the same string can mean different
	 * things: "mode" is 157 in Keywords but 89 here. The lowest ID is 0 (fontsize), which is why a
	 * miss is signalled by -1 rather than 0.
	 */
	static final Hashtable<String,Short> AttributeTypes=new Hashtable<String,Short>(90);
	/**
	 * Maps operator symbols and function words to the content IDs used in Keywords, so text inside
	 * an operator or identifier resolves to the same number as the matching content element. Some
	 * IDs here (199, 302 to 332, and 345 to 349) have no Keywords name at all.
	 */
	static final Hashtable<String,Short> AuxilliaryDictionary=new Hashtable<String,Short>(119);
	static {
		// Runs once during class initialization, before any static method can execute, so every
		// lookup sees the complete tables. Insertion order has no effect because Hashtable keeps
		// no order.
		Keywords.put("math", new Short((short) 1));
		Keywords.put("mi", new Short((short) 2));
		Keywords.put("mn",new Short((short) 3));
		Keywords.put("mo",new Short((short) 4));
		Keywords.put("mtext",new Short((short) 6));
		Keywords.put("mspace",new Short((short) 7));
		Keywords.put("ms",new Short((short) 8));
		Keywords.put("mglyph", new Short((short) 30));
		Keywords.put("mstyle",new Short((short) 9));
		Keywords.put("merror",new Short((short) 10));
		
		Keywords.put("mphantom",new Short((short) 11));
		Keywords.put("mrow",new Short((short) 12));
		Keywords.put("mfrac",new Short((short) 13));
		Keywords.put("msqrt",new Short((short) 14));
		Keywords.put("mroot",new Short((short) 15));
		
		Keywords.put("menclose", new Short((short) 29));
		
		Keywords.put("msub",new Short((short) 16));
		Keywords.put("msup",new Short((short) 17));
		Keywords.put("msubsup",new Short((short) 18));
		Keywords.put("mmultiscripts",new Short((short) 22));
		// Both "prescripts" and "mprescripts" resolve to 71. For that ID, getElementName may
		// return either spelling.
		Keywords.put("none",new Short((short) 70));
		Keywords.put("prescripts",new Short((short) 71));
		Keywords.put("mprescripts",new Short((short) 71));
		
		Keywords.put("munder",new Short((short) 19));
		Keywords.put("mover",new Short((short) 20));
		Keywords.put("munderover",new Short((short) 21));
		
		Keywords.put("mtable",new Short((short) 23));
		Keywords.put("mtr",new Short((short) 24));
		Keywords.put("mlabeledtr", new Short((short) 31));
		
		Keywords.put("mtd",new Short((short) 25));
		Keywords.put("maction",new Short((short) 26));
		Keywords.put("mfenced",new Short((short) 27));
		
		Keywords.put("maligngroup",new Short((short) 72));
		Keywords.put("malignmark",new Short((short) 73));
		
		Keywords.put("mpadded",new Short((short) 28));
		
		
		// IDs need not be consecutive or follow the order of the puts. neq sits at 198 while its
		// neighbours start at 101; only the key-to-ID pairs matter.
		Keywords.put("neq",new Short((short) 198));
		Keywords.put("eq",new Short((short) 101));
		Keywords.put("lt",new Short((short) 102));
		Keywords.put("leq",new Short((short) 103));
		Keywords.put("gt",new Short((short) 104));
		Keywords.put("geq",new Short((short) 105));
		Keywords.put("notin",new Short((short) 106));
		Keywords.put("notsubset",new Short((short) 107));
		Keywords.put("notprsubset",new Short((short) 108));
		Keywords.put("in",new Short((short) 109));
		Keywords.put("subset",new Short((short) 110));
		Keywords.put("prsubset",new Short((short) 111));
		Keywords.put("tendsto",new Short((short) 112));
		Keywords.put("inverse",new Short((short) 113));
		Keywords.put("sep",new Short((short) 114));
		Keywords.put("exp",new Short((short) 115));
		Keywords.put("factorial",new Short((short) 116));
		Keywords.put("divide",new Short((short) 118));
		Keywords.put("minus",new Short((short) 119));
		Keywords.put("power",new Short((short) 120));
		Keywords.put("rem",new Short((short) 121));
		Keywords.put("quotient",new Short((short) 190));
		Keywords.put("plus",new Short((short) 122));
		Keywords.put("times",new Short((short) 123));
		Keywords.put("max",new Short((short) 124));
		Keywords.put("min",new Short((short) 125));
		Keywords.put("gcd",new Short((short) 126));
		Keywords.put("root",new Short((short) 127));
		Keywords.put("ln",new Short((short) 128));
		Keywords.put("log",new Short((short) 129));
		Keywords.put("int",new Short((short) 130));
		Keywords.put("diff",new Short((short) 131));
		Keywords.put("partialdiff",new Short((short) 132));
		Keywords.put("totaldiff",new Short((short) 133));
		Keywords.put("sum",new Short((short) 134));
		Keywords.put("product",new Short((short) 135));
		Keywords.put("limit",new Short((short) 136));
		Keywords.put("sin",new Short((short) 137));
		Keywords.put("cos",new Short((short) 138));
		Keywords.put("tan",new Short((short) 139));
		Keywords.put("sec",new Short((short) 140));
		Keywords.put("csc",new Short((short) 141));
		Keywords.put("cot",new Short((short) 142));
		Keywords.put("sinh",new Short((short) 143));
		Keywords.put("cosh",new Short((short) 144));
		Keywords.put("tanh",new Short((short) 145));
		Keywords.put("sech",new Short((short) 146));
		Keywords.put("csch",new Short((short) 147));
		Keywords.put("coth",new Short((short) 148));
		Keywords.put("arcsin",new Short((short) 149));
		Keywords.put("arccos",new Short((short) 150));
		Keywords.put("arctan",new Short((short) 151));
		Keywords.put("arcsec",new Short((short) 290));
		Keywords.put("arccsc",new Short((short) 291));
		Keywords.put("arccot",new Short((short) 292));
		Keywords.put("arcsinh",new Short((short) 293));
		Keywords.put("arccosh",new Short((short) 294));
		Keywords.put("arctanh",new Short((short) 295));
		Keywords.put("arccsch",new Short((short) 297));
		Keywords.put("arcsech",new Short((short) 296));
		Keywords.put("arccoth",new Short((short) 298));
		Keywords.put("moment",new Short((short) 152));
		Keywords.put("mean",new Short((short) 153));
		Keywords.put("sdev",new Short((short) 154));
		Keywords.put("variance",new Short((short) 155));
		Keywords.put("median",new Short((short) 156));
		Keywords.put("mode",new Short((short) 157));
		Keywords.put("selector",new Short((short) 158));
		Keywords.put("determinant",new Short((short) 159));
		// "det" shares 159 with "determinant", so getKeyword accepts both spellings. The reverse
		// lookup for 159 can yield either one.
		Keywords.put("det",new Short((short) 159));
		Keywords.put("transpose",new Short((short) 160));
		// Keywords lookups do not lower-case their input, so "t" and "T" need separate entries to
		// both resolve to 160.
		Keywords.put("t",new Short((short) 160));
		Keywords.put("T",new Short((short) 160));
		
		Keywords.put("not",new Short((short) 161));
		Keywords.put("implies",new Short((short) 162));
		Keywords.put("and",new Short((short) 163));
		Keywords.put("or",new Short((short) 164));
		Keywords.put("xor",new Short((short) 165));
		Keywords.put("setdiff",new Short((short) 166));
		Keywords.put("union",new Short((short) 167));
		Keywords.put("intersect",new Short((short) 168));
		Keywords.put("ci",new Short((short) 169));
		Keywords.put("cn",new Short((short) 170));
		Keywords.put("apply",new Short((short) 171));
		Keywords.put("fn",new Short((short) 172));
		Keywords.put("lambda",new Short((short) 173));
		Keywords.put("interval",new Short((short) 174));
		Keywords.put("list",new Short((short) 175));
		Keywords.put("matrix",new Short((short) 176));
		Keywords.put("matrixrow",new Short((short) 177));
		Keywords.put("set",new Short((short) 178));
		Keywords.put("vector",new Short((short) 179));
		Keywords.put("condition",new Short((short) 180));
		Keywords.put("declare",new Short((short) 181));
		Keywords.put("reln",new Short((short) 182));
		// "e" shares ID 182 with "reln"; getKeyword("e") and getKeyword("reln") return the same
		// value.
		Keywords.put("e",new Short((short) 182));
		Keywords.put("lowlimit",new Short((short) 183));
		Keywords.put("uplimit",new Short((short) 184));
		Keywords.put("bvar",new Short((short) 185));
		Keywords.put("degree",new Short((short) 186));
		Keywords.put("semantics",new Short((short) 187));
		Keywords.put("annotation",new Short((short) 188));
		Keywords.put("annotation-xml",new Short((short) 189));
		
		
		Keywords.put("compose",new Short((short) 191));
		Keywords.put("abs",new Short((short) 192));
		Keywords.put("conjugate",new Short((short) 193));
		Keywords.put("logbase",new Short((short) 194));
		Keywords.put("ident",new Short((short) 195));
		Keywords.put("forall",new Short((short) 196));
		Keywords.put("exists",new Short((short) 197));
		
		
		Keywords.put("csymbol",new Short((short) 250));
		Keywords.put("integers",new Short((short) 251));
		Keywords.put("reals",new Short((short) 252));
		Keywords.put("rationals",new Short((short) 253));
		Keywords.put("naturalnumbers",new Short((short) 254));
		Keywords.put("complexes",new Short((short) 255));
		Keywords.put("primes",new Short((short) 256));
		Keywords.put("exponentiale",new Short((short) 257));
		Keywords.put("imaginaryi",new Short((short) 258));
		Keywords.put("notanumber",new Short((short) 259));
		Keywords.put("true",new Short((short) 260));
		Keywords.put("false",new Short((short) 261));
		Keywords.put("eulergamma",new Short((short) 262));
		Keywords.put("pi",new Short((short) 263));
		Keywords.put("emptyset",new Short((short) 264));
		Keywords.put("infinity",new Short((short) 265));
		
		Keywords.put("equivalent",new Short((short) 266));
		Keywords.put("approx",new Short((short) 267));
		
		Keywords.put("factorof",new Short((short) 338));
		
		Keywords.put("divergence",new Short((short) 268));
		Keywords.put("grad",new Short((short) 269));
		Keywords.put("curl",new Short((short) 270));
		Keywords.put("laplacian",new Short((short) 271));
		Keywords.put("card",new Short((short) 272));
		Keywords.put("arg",new Short((short) 273));
		Keywords.put("lcm",new Short((short) 274));
		Keywords.put("real",new Short((short) 275));
		Keywords.put("imaginary",new Short((short) 276));
		
		Keywords.put("vectorproduct",new Short((short) 277));
		Keywords.put("scalarproduct",new Short((short) 278));
		Keywords.put("outerproduct",new Short((short) 279));
		Keywords.put("cartesianproduct",new Short((short) 339));
		
		Keywords.put("ceiling",new Short((short) 299));
		Keywords.put("floor",new Short((short) 300));
		Keywords.put("domain",new Short((short) 333));
		Keywords.put("codomain",new Short((short) 334));
		Keywords.put("image",new Short((short) 335));
		Keywords.put("domainofapplication",new Short((short) 336));
		Keywords.put("momentabout",new Short((short) 337));
		Keywords.put("piecewise",new Short((short) 340));
		Keywords.put("piece",new Short((short) 341));
		Keywords.put("otherwise",new Short((short) 342));
		
		
		Keywords.put("mstack", new Short((short) 350));
		Keywords.put("msgroup", new Short((short) 351));
		Keywords.put("msrow", new Short((short) 352));
		Keywords.put("msline", new Short((short) 353));
		Keywords.put("mscarries", new Short((short) 354));
		Keywords.put("mscarry", new Short((short) 355));
		Keywords.put("mlongdiv", new Short((short) 356));
		
		// 343 is the only ID in this group; like the other Keywords entries it is returned by name
		// through getKeyword and getAnyKeyword.
		Keywords.put("template",new Short((short) 343));
		
		// Each spelling here maps to an existing Keywords ID: idiv gives 190 (quotient), over
		// gives 118 (divide), ne gives 198 (neq), and xmlannotation gives 189 (annotation-xml).
		// None of these keys is also a Keywords key, so getKeyword reaches this table for them
		// after Keywords misses.
		DeprecatedKeywords.put("idiv",new Short((short) 190)); //idiv deprecated
		DeprecatedKeywords.put("cosec",new Short((short) 141)); 
		DeprecatedKeywords.put("cotan",new Short((short) 142)); 
		DeprecatedKeywords.put("cosech",new Short((short) 147));
		DeprecatedKeywords.put("cotanh",new Short((short) 148)); 
		DeprecatedKeywords.put("var",new Short((short) 155));
		DeprecatedKeywords.put("select",new Short((short) 158)); 
		DeprecatedKeywords.put("over",new Short((short) 118)); 
		DeprecatedKeywords.put("ne",new Short((short) 198));
		DeprecatedKeywords.put("xmlannotation",new Short((short) 189));		
		
		
		// Keys are stored lower-case because getAttribute and isValidMathMLAttribute lower-case
		// the name before looking it up. Aliases share an ID: fontstyle/fontslant give 2 and
		// color/fontcolor give 4.
		AttributeTypes.put("fontsize",new Short((short) 0));
		AttributeTypes.put("fontweight",new Short((short) 1));
		AttributeTypes.put("fontstyle",new Short((short) 2));
		AttributeTypes.put("fontslant",new Short((short) 2));
		AttributeTypes.put("fontfamily", new Short((short) 3));
		AttributeTypes.put("color",new Short((short) 4));
		AttributeTypes.put("fontcolor",new Short((short) 4)); 
		AttributeTypes.put("lspace",new Short((short) 5));
		AttributeTypes.put("rspace",new Short((short) 6));
		AttributeTypes.put("stretchy",new Short((short) 7));
		AttributeTypes.put("symmetric",new Short((short) 8));
		AttributeTypes.put("maxsize",new Short((short) 9));
		AttributeTypes.put("minsize",new Short((short) 10));
		AttributeTypes.put("largeop",new Short((short) 11));
		AttributeTypes.put("moveablelimits",new Short((short) 12));
		// Both spellings resolve to 12, so either form in a document yields the same attribute ID.
		AttributeTypes.put("movablelimits",new Short((short) 12));
		AttributeTypes.put("form",new Short((short) 13));
		AttributeTypes.put("depth",new Short((short) 16));
		AttributeTypes.put("background",new Short((short) 17));
		AttributeTypes.put("lquote",new Short((short) 18));
		AttributeTypes.put("rquote",new Short((short) 19));
		AttributeTypes.put("scriptlevel",new Short((short) 20));
		AttributeTypes.put("displaystyle",new Short((short) 21));
		AttributeTypes.put("scriptsizemultiplier",new Short((short) 22));
		AttributeTypes.put("scriptminsize",new Short((short) 23));
		
		AttributeTypes.put("linethickness",new Short((short) 24));
		AttributeTypes.put("subscriptshift",new Short((short) 25));
		AttributeTypes.put("superscriptshift",new Short((short) 26));
		AttributeTypes.put("accentunder",new Short((short) 27));
		AttributeTypes.put("accent",new Short((short) 28));
		
		AttributeTypes.put("align",new Short((short) 29));
		AttributeTypes.put("rowalign",new Short((short) 30));
		AttributeTypes.put("columnalign",new Short((short) 31));
		AttributeTypes.put("rowspacing",new Short((short) 32));
		AttributeTypes.put("columnspacing",new Short((short) 33));
		AttributeTypes.put("rowlines",new Short((short) 34));
		AttributeTypes.put("columnlines",new Short((short) 35));
		AttributeTypes.put("frame",new Short((short) 36));
		AttributeTypes.put("framespacing",new Short((short) 37));
		AttributeTypes.put("equalrows",new Short((short) 38));
		AttributeTypes.put("equalcolumns",new Short((short) 39));
		AttributeTypes.put("rowspan",new Short((short) 40));
		AttributeTypes.put("columnspan",new Short((short) 41));
		
		AttributeTypes.put("open",new Short((short) 42));
		AttributeTypes.put("close",new Short((short) 43));
		AttributeTypes.put("separators",new Short((short) 52));
		AttributeTypes.put("actiontype",new Short((short) 46));
		AttributeTypes.put("other",new Short((short) 45));
		AttributeTypes.put("closure",new Short((short) 47));
		
		AttributeTypes.put("type",new Short((short) 50));
		AttributeTypes.put("base",new Short((short) 51));
		
		AttributeTypes.put("edge",new Short((short) 60));
		AttributeTypes.put("groupalign",new Short((short) 61));
		AttributeTypes.put("alignmentscope",new Short((short) 62));
		AttributeTypes.put("fence",new Short((short) 53));
		AttributeTypes.put("separator",new Short((short) 44));
		AttributeTypes.put("selection",new Short((short) 63));
		
		AttributeTypes.put("linebreak",new Short((short) 73));
		AttributeTypes.put("alt",new Short((short) 74));
		AttributeTypes.put("index",new Short((short) 75));
		
		AttributeTypes.put("width",new Short((short) 14));
		AttributeTypes.put("height",new Short((short) 15));
		
		AttributeTypes.put("notation",new Short((short) 76));
		AttributeTypes.put("side",new Short((short) 77));
		AttributeTypes.put("minlabelspacing",new Short((short) 78));
		
		AttributeTypes.put("columnwidth",new Short((short) 79));

		AttributeTypes.put("numalign", new Short((short) 84));
		AttributeTypes.put("denomalign", new Short((short) 85));
		AttributeTypes.put("bevelled", new Short((short) 86));
		AttributeTypes.put("encoding",new Short((short) 55));
		AttributeTypes.put("nargs",new Short((short) 56));
		AttributeTypes.put("occurrence",new Short((short) 57));
		AttributeTypes.put("order",new Short((short) 58));
		AttributeTypes.put("scope",new Short((short) 59));
		AttributeTypes.put("definition",new Short((short) 54));
		// Three keys map to 54. Because lookups lower-case their input, a "definitionURL"
		// attribute in a document is found through the all-lowercase "definitionurl" key.
		AttributeTypes.put("definitionURL",new Short((short) 54));
		AttributeTypes.put("definitionurl",new Short((short) 54));
		AttributeTypes.put("class",new Short((short) 64));
		AttributeTypes.put("style",new Short((short) 65));
		AttributeTypes.put("id",new Short((short) 66));
		AttributeTypes.put("xref",new Short((short) 67));
		
		AttributeTypes.put("mathvariant",new Short((short) 83));
		AttributeTypes.put("mathsize",new Short((short) 82));
		AttributeTypes.put("mathcolor",new Short((short) 80));
		AttributeTypes.put("mathbackground",new Short((short) 81));

		AttributeTypes.put("infixlinebreakstyle",new Short((short) 120));
		AttributeTypes.put("decimalpoint",new Short((short) 121));
		
		// Prefixed names are stored whole, colon included, and matched as one literal string after
		// lower-casing. Only exactly "xlink:href" or a "dsi:" name as written here resolves.
		AttributeTypes.put("xmlns:xlink", new Short((short) 105));
		AttributeTypes.put("xlink:href",new Short((short) 106));
		
		// Like the xlink entries, these "dsi:" names match only with this exact prefix text. Their
		// IDs are interleaved with the unprefixed numbering, for example 48 and 49 sit between 47
		// (closure) and 50 (type).
		AttributeTypes.put("dsi:filled",new Short((short) 49));
		AttributeTypes.put("dsi:overlap",new Short((short) 48));
		AttributeTypes.put("dsi:color",new Short((short) 68));
		AttributeTypes.put("dsi:background",new Short((short) 69));
		AttributeTypes.put("dsi:cue1",new Short((short) 70));
		AttributeTypes.put("dsi:cue2",new Short((short) 71));
		AttributeTypes.put("dsi:href",new Short((short) 72));

		AttributeTypes.put("macros",new Short((short) 87));
		AttributeTypes.put("display",new Short((short) 88));
		AttributeTypes.put("mode",new Short((short) 89));
		AttributeTypes.put("altimg",new Short((short) 90));
		AttributeTypes.put("alttext",new Short((short) 91));
		AttributeTypes.put("overflow",new Short((short) 92));
		AttributeTypes.put("altimg-valign",new Short((short) 93));
		AttributeTypes.put("altimg-width",new Short((short) 94));
		AttributeTypes.put("altimg-height",new Short((short) 95));
		AttributeTypes.put("maxwidth",new Short((short) 96));
		AttributeTypes.put("cdgroup",new Short((short) 97));

		AttributeTypes.put("lineleading",new Short((short) 107));
		AttributeTypes.put("linebreakstyle",new Short((short) 108));
		AttributeTypes.put("linebreakmultchar",new Short((short) 109));
		AttributeTypes.put("indentalign",new Short((short) 110));
		AttributeTypes.put("indentshift",new Short((short) 111));
		AttributeTypes.put("indenttarget",new Short((short) 112));
		AttributeTypes.put("indentalignfirst",new Short((short) 113));
		AttributeTypes.put("indentshiftfirst",new Short((short) 114));
		AttributeTypes.put("indentalignlast",new Short((short) 115));
		AttributeTypes.put("indentshiftlast",new Short((short) 116));
		AttributeTypes.put("dsi:linebreakop",new Short((short) 117));
		AttributeTypes.put("dsi:linebreakfillpenalty",new Short((short) 118));
		AttributeTypes.put("dsi:indentamount",new Short((short) 119));

		// ASCII and single-character keys reuse content IDs: "+" gives 122 like "plus", "-" gives
		// 119 like "minus", "/" gives 118 like "divide", and "=" gives 101 like "eq". The escaped
		// character on the next line also gives 119, so two different minus-style strings land on
		// the same ID.
		AuxilliaryDictionary.put(String.valueOf('+'), new Short((short) 122));
		AuxilliaryDictionary.put(String.valueOf('\u2212'), new Short((short) 119));
		AuxilliaryDictionary.put("-", new Short((short) 119));
		// 199 has no Keywords entry, so getFunctionKeyword returns it but
		// getElementName((short)199) returns null.
		AuxilliaryDictionary.put(String.valueOf('\u00b1'), new Short((short) 199));

		AuxilliaryDictionary.put("/", new Short((short) 118));
		AuxilliaryDictionary.put(String.valueOf('\u00f7'), new Short((short) 118));
		AuxilliaryDictionary.put("*", new Short((short) 123));
		AuxilliaryDictionary.put(String.valueOf('='), new Short((short) 101));
		AuxilliaryDictionary.put(String.valueOf('<'), new Short((short) 102));
		AuxilliaryDictionary.put(String.valueOf('>'), new Short((short) 104));
		AuxilliaryDictionary.put(String.valueOf('\u2264'), new Short((short) 103));
		AuxilliaryDictionary.put(String.valueOf('\u2265'), new Short((short) 105));
		AuxilliaryDictionary.put(String.valueOf('\u2260'), new Short((short) 198));
		AuxilliaryDictionary.put(String.valueOf('\u2261'), new Short((short) 266));
		AuxilliaryDictionary.put(String.valueOf('\u21d4'), new Short((short) 266));
		AuxilliaryDictionary.put(String.valueOf('\u2248'), new Short((short) 267));
		AuxilliaryDictionary.put(String.valueOf('\u2207'), new Short((short) 269));
		// These keys are two characters long and match only when the whole lookup string is
		// exactly that pair. A lone first character still gives 269 (grad) through the entry
		// above, while the pairs give 268 (divergence) or 270 (curl).
		AuxilliaryDictionary.put(String.valueOf('\u2207')+String.valueOf('\u22c5'),new Short((short) 268));
		AuxilliaryDictionary.put(String.valueOf('\u2207')+String.valueOf('\u00b7'),new Short((short) 268));
		AuxilliaryDictionary.put(String.valueOf('\u2207')+String.valueOf('\u00d7'),new Short((short) 270));

		AuxilliaryDictionary.put(String.valueOf('\u2111'), new Short((short) 276));
		AuxilliaryDictionary.put(String.valueOf('\u211c'), new Short((short) 275));
		AuxilliaryDictionary.put(String.valueOf('\u03c3'), new Short((short) 154));

		
		// The first entry gives 172, the same as the "fn" keyword. The next one gives 123, the
		// same ID as "*" and "times".
		AuxilliaryDictionary.put(String.valueOf('\u2061'),new Short((short) 172)); //function
		AuxilliaryDictionary.put(String.valueOf('\u2062'),new Short((short) 123)); 
		
		AuxilliaryDictionary.put("!", new Short((short) 116));
		
		AuxilliaryDictionary.put(String.valueOf('\u222b'), new Short((short) 130));
		AuxilliaryDictionary.put(String.valueOf('\u2211'), new Short((short) 134));
		AuxilliaryDictionary.put(String.valueOf('\u220f'),new Short((short) 135));
		
		AuxilliaryDictionary.put(String.valueOf('\u00d7'), new Short((short) 123));
		AuxilliaryDictionary.put(String.valueOf('\u22c5'), new Short((short) 278));
		AuxilliaryDictionary.put(String.valueOf('\u00b7'),new Short((short) 278));
		
		AuxilliaryDictionary.put(String.valueOf('\u2a2f'), new Short((short) 277));
		
		AuxilliaryDictionary.put(String.valueOf('\u2218'), new Short((short) 191));
		AuxilliaryDictionary.put(String.valueOf('\u2192'), new Short((short) 112));
		AuxilliaryDictionary.put(String.valueOf('\u2198'), new Short((short) 112));
		AuxilliaryDictionary.put(String.valueOf('\u2197'), new Short((short) 112));
		AuxilliaryDictionary.put(String.valueOf('\u2191'), new Short((short) 112));
		AuxilliaryDictionary.put(String.valueOf('\u2193'), new Short((short) 112));

		AuxilliaryDictionary.put(String.valueOf('\u2146'), new Short((short) 131));
		AuxilliaryDictionary.put(String.valueOf('\u2145'), new Short((short) 131));
		AuxilliaryDictionary.put(String.valueOf('\u2202'), new Short((short) 132));
		
		AuxilliaryDictionary.put(String.valueOf('\u00ac'),new Short((short) 161));
		AuxilliaryDictionary.put(String.valueOf('\u2227'),new Short((short) 163));
		AuxilliaryDictionary.put(String.valueOf('\u2228'),new Short((short) 164));
		AuxilliaryDictionary.put(String.valueOf('\u2203'),new Short((short) 197));
		// 329 has no Keywords name; only this table can produce it, and getElementName cannot turn
		// it back into a name.
		AuxilliaryDictionary.put(String.valueOf('\u2204'),new Short((short) 329));
		
		AuxilliaryDictionary.put(String.valueOf('\u2200'),new Short((short) 196));
		AuxilliaryDictionary.put(String.valueOf('\u21d2'),new Short((short) 162));
		
		
		AuxilliaryDictionary.put(String.valueOf('\u222a'), new Short((short) 167));
		AuxilliaryDictionary.put(String.valueOf('\u2229'), new Short((short) 168));

		AuxilliaryDictionary.put(String.valueOf('\u2286'), new Short((short) 110));
		AuxilliaryDictionary.put(String.valueOf('\u2282'), new Short((short) 111));
		AuxilliaryDictionary.put(String.valueOf('\u2208'), new Short((short) 109));
		AuxilliaryDictionary.put(String.valueOf('\u2209'), new Short((short) 106));
		AuxilliaryDictionary.put(String.valueOf('\u2284'), new Short((short) 108));
		AuxilliaryDictionary.put(String.valueOf('\u2288'), new Short((short) 107));
		AuxilliaryDictionary.put(String.valueOf('\u2216'), new Short((short) 166));
		
		AuxilliaryDictionary.put(String.valueOf('\u2297'), new Short((short) 279));
		AuxilliaryDictionary.put(String.valueOf('\u2295'), new Short((short) 279));
		
		//operators
		AuxilliaryDictionary.put(String.valueOf('\u2225'), new Short((short) 302));
		// This operator block, 302 to 332, uses IDs that no Keywords entry has. getFunctionKeyword
		// and getAnyKeyword return them, but getKeyword never does.
		AuxilliaryDictionary.put(String.valueOf('\u2226'), new Short((short) 303));
		
		AuxilliaryDictionary.put(String.valueOf('\u2190'), new Short((short) 304));
		AuxilliaryDictionary.put(String.valueOf('\u21d0'), new Short((short) 305));
		AuxilliaryDictionary.put(String.valueOf('\u2194'), new Short((short) 306));
		AuxilliaryDictionary.put(String.valueOf('\u2195'), new Short((short) 307));
		AuxilliaryDictionary.put(String.valueOf('\u2199'), new Short((short) 308));
		AuxilliaryDictionary.put(String.valueOf('\u2196'), new Short((short) 309));
        
        AuxilliaryDictionary.put(String.valueOf('\u21aa'), new Short((short) 310));
        AuxilliaryDictionary.put(String.valueOf('\u21a9'), new Short((short) 311));
        
        AuxilliaryDictionary.put(String.valueOf('\u21a6'), new Short((short) 312));
        
        AuxilliaryDictionary.put(String.valueOf('\u21c0'), new Short((short) 313));
        AuxilliaryDictionary.put(String.valueOf('\u21bc'), new Short((short) 314));
        
        AuxilliaryDictionary.put(String.valueOf('\u226e'), new Short((short) 320));
        AuxilliaryDictionary.put(String.valueOf('\u226f'), new Short((short) 321));
        AuxilliaryDictionary.put(String.valueOf('\u2270'), new Short((short) 322));
        AuxilliaryDictionary.put(String.valueOf('\u2271'), new Short((short) 323));
        
        AuxilliaryDictionary.put(String.valueOf('\u2a87'), new Short((short) 324));
        AuxilliaryDictionary.put(String.valueOf('\u2a88'), new Short((short) 325));
        
        AuxilliaryDictionary.put(String.valueOf('\u2245'), new Short((short) 326));
        AuxilliaryDictionary.put(String.valueOf('\u223c'), new Short((short) 327));
        AuxilliaryDictionary.put(String.valueOf('\u2262'), new Short((short) 328));
        
        AuxilliaryDictionary.put(String.valueOf('\u2247'), new Short((short) 330));
        AuxilliaryDictionary.put(String.valueOf('\u2241'), new Short((short) 331));
        AuxilliaryDictionary.put(String.valueOf('\u2249'), new Short((short) 332));
        
		//end operators

		
		AuxilliaryDictionary.put("log", new Short((short) 129));
		// Several function words here repeat Keywords entries with identical IDs ("log" 129, "ln"
		// 128, "det" 159). Others exist only in this table: "lim" gives 136 (limit) and "mod"
		// gives 121 (rem).
		AuxilliaryDictionary.put("ln", new Short((short) 128));
		AuxilliaryDictionary.put("lcm", new Short((short) 274));
		AuxilliaryDictionary.put("lim", new Short((short) 136));
		AuxilliaryDictionary.put("det", new Short((short) 159));

		AuxilliaryDictionary.put("arg", new Short((short) 273));
		AuxilliaryDictionary.put("gcd", new Short((short) 126));
		AuxilliaryDictionary.put("min", new Short((short) 125));
		AuxilliaryDictionary.put("max", new Short((short) 124));
		AuxilliaryDictionary.put("mod", new Short((short) 121));
		
		AuxilliaryDictionary.put("sin", new Short((short) 137));
		AuxilliaryDictionary.put("cos", new Short((short) 138));
		AuxilliaryDictionary.put("tan", new Short((short) 139));
		AuxilliaryDictionary.put("sec", new Short((short) 140));
		AuxilliaryDictionary.put("csc", new Short((short) 141));
		// "cosec", "cotan", "cosech" and "cotanh" are also DeprecatedKeywords keys with the same
		// IDs, so getAnyKeyword returns the same number whichever table answers first.
		AuxilliaryDictionary.put("cosec", new Short((short) 141));
		AuxilliaryDictionary.put("cot", new Short((short) 142));
		
		AuxilliaryDictionary.put("cotan", new Short((short) 142)); // also accepted
		AuxilliaryDictionary.put("sinh", new Short((short) 143));
		AuxilliaryDictionary.put("cosh", new Short((short) 144));
		AuxilliaryDictionary.put("tanh", new Short((short) 145));
		AuxilliaryDictionary.put("sech", new Short((short) 146));
		AuxilliaryDictionary.put("csch", new Short((short) 147));
		AuxilliaryDictionary.put("cosech", new Short((short) 147)); // also accepted
		AuxilliaryDictionary.put("coth", new Short((short) 148));
		AuxilliaryDictionary.put("cotanh", new Short((short) 148)); // also accepted
		AuxilliaryDictionary.put("arcsin", new Short((short) 149));
		AuxilliaryDictionary.put("arccos", new Short((short) 150));
		AuxilliaryDictionary.put("arctan", new Short((short) 151));
		AuxilliaryDictionary.put("arcsec", new Short((short) 290));
		AuxilliaryDictionary.put("arccsc", new Short((short) 291));
		AuxilliaryDictionary.put("arccot", new Short((short) 292));
		AuxilliaryDictionary.put("arcsinh", new Short((short) 293));
		AuxilliaryDictionary.put("arccosh", new Short((short) 294));
		AuxilliaryDictionary.put("arctanh", new Short((short) 295));
		AuxilliaryDictionary.put("arccsch", new Short((short) 297));
		AuxilliaryDictionary.put("arcsech", new Short((short) 296));
		AuxilliaryDictionary.put("arccoth", new Short((short) 298));	
		
		// IDs 345 to 349 appear only in this table, so the reverse lookup for them returns null.
		AuxilliaryDictionary.put(String.valueOf('\u00b0'),new Short((short) 345));
		AuxilliaryDictionary.put(String.valueOf('\u2220'),new Short((short) 346));
		AuxilliaryDictionary.put(String.valueOf('\u2221'),new Short((short) 347));
		AuxilliaryDictionary.put(String.valueOf('\u2222'),new Short((short) 348));
		AuxilliaryDictionary.put(String.valueOf('\u22a5'),new Short((short) 349));
		// "~" shares 327 with a single-character entry in the operator block, so both strings
		// resolve to the same ID.
		AuxilliaryDictionary.put("~",new Short((short) 327));
		
	}

	/**
	 * Searches Keywords, then AuxilliaryDictionary, then DeprecatedKeywords, and returns the first
	 * hit. Matching is case-sensitive: "sin" gives 137 but "Sin" gives -1. Example: "+" misses
	 * Keywords, then hits the auxiliary table and returns 122. "cosec" is answered by the
	 * auxiliary table before the deprecated one, with the same result of 141. A null name throws
	 * NullPointerException, because Hashtable.containsKey rejects null.
	 */
	public static short getAnyKeyword (String elName) {
		// containsKey followed by get is two separate synchronized calls. This is consistent only
		// because nothing removes entries after the static block.
		if (Keywords.containsKey(elName))
			return Keywords.get(elName).shortValue();
		else if (AuxilliaryDictionary.containsKey(elName))
			return AuxilliaryDictionary.get(elName).shortValue();
		else if (DeprecatedKeywords.containsKey(elName))
			return DeprecatedKeywords.get(elName).shortValue();
		else return -1;
	}

	/**
	 * Null-safe: a null name returns -1 instead of throwing. The name is lower-cased before both
	 * the check and the fetch. Example: "MathColor" becomes "mathcolor" and returns 80. "fontsize"
	 * returns 0, which is a valid hit, so callers must test for -1, not for zero or a positive
	 * value.
	 */
	public static short getAttribute(String attrName){
		if(attrName !=null && AttributeTypes.containsKey(attrName.toLowerCase()))
			return AttributeTypes.get(attrName.toLowerCase()).shortValue();
		else
			return -1;
	}
	/**
	 * Gives the same answer as getAttribute(attrName) != -1 for any non-null name. It does not
	 * guard against null: calling toLowerCase on a null name throws NullPointerException.
	 */
	public static boolean isValidMathMLAttribute(String attrName){
		return AttributeTypes.containsKey(attrName.toLowerCase());
	}

	/**
	 * Consults only AuxilliaryDictionary, lower-casing the text first. "SIN" becomes "sin" and
	 * returns 137, and "lim" returns 136. "plus" returns -1 because that word lives only in
	 * Keywords. Null returns -1 rather than throwing.
	 */
	public static short getFunctionKeyword(String operator) {
		if (operator != null && AuxilliaryDictionary.containsKey(operator.toLowerCase()))
			return AuxilliaryDictionary.get(operator.toLowerCase()).shortValue();

		else return -1;
	}

	/**
	 * Searches Keywords, then DeprecatedKeywords, case-sensitively, and never the auxiliary table.
	 * So "+" and "lim" return -1 here, although getAnyKeyword resolves them. "idiv" misses
	 * Keywords and returns 190 from the deprecated table. A null name throws NullPointerException.
	 */
	public static short getKeyword(String elName) {
		if (Keywords.containsKey(elName))
			return Keywords.get(elName).shortValue();

		else if (DeprecatedKeywords.containsKey(elName))
			return DeprecatedKeywords.get(elName).shortValue();
		else
			return -1;
	}

	/**
	 * Reverse lookup over Keywords only. It returns null for IDs that exist solely in the
	 * auxiliary table, such as 199 or 302, and for -1. It never returns a deprecated spelling,
	 * because each deprecated ID also has a Keywords name. Example: 122 returns "plus".
	 */
	public static String getElementName(short id) {
		Object key = null;
		String name = null;
		Short kwid;
		// A linear scan, so each call costs time in proportion to the size of Keywords. Hashtable
		// enumeration order is unspecified, so for a shared ID such as 160 the code does not fix
		// whether "transpose", "t" or "T" comes back.
		for (Enumeration e = Keywords.keys(); e.hasMoreElements(); ) {
			name = (String) e.nextElement();
			kwid = Keywords.get(name);
			if (kwid != null && kwid.shortValue() == id) {
				return name;
			}
		}
		// Reached only when no Keywords entry carries the ID; callers must handle null.
		return null;
	}

}
