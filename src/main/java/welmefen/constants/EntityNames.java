/*
 * Maps entity names to single UTF-16 chars and back, using two static Hashtables that the static
 * initializer fills once. The official table holds the primary names and the alias table holds
 * alternative spellings; each key is an EntityKey carrying a name plus a type byte. get resolves a
 * name by trying official, then alias, then reading a one-character name as itself and a '#' name
 * as a decimal or hex code point, with U+FFFD as the last resort. The reverse lookups scan table
 * entries one by one and return the first match in Hashtable enumeration order. Type bits never
 * affect get; they steer only the alias pass of getEntityName and the HTML table that main writes
 * through generateDocs.
 */
package welmefen.constants;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Holds only static members, so all state lives in the two tables. The JVM builds them during
 * class initialization, before any method here can run, so the first call to get or main pays for
 * the whole fill. No code outside the static block writes the private tables, so after
 * initialization they are only read, and each Hashtable call is synchronized. Callers receive
 * chars, Strings or freshly built collections, never the tables themselves.
 */
public class EntityNames implements CharConstants {
	/**
	 * The type values are distinct bits (1, 2, 4), so they can be OR-ed into one byte, as the
	 * Leftarrow entry does with 2 | 4 = 6. The checks differ in kind. isOfficial compares the
	 * whole byte against this value with ==, while the alias checks each mask a single bit. So a
	 * byte of 6 counts as both alias kinds, and a byte of 3 counts as ALIAS_WEBEQ but as neither
	 * official nor ALIAS_OFFICIAL.
	 */
	private static final byte OFFICIAL = 1;
	/**
	 * Read only by isAliasWebEQ and isAlias; none of the lookup methods consult it. In the HTML
	 * dump, a name with this bit is wrapped in a red font tag. getEntityName's alias pass needs
	 * ALIAS_OFFICIAL instead, so a char whose names all carry only this bit, such as the capital
	 * Alpha entries, gets no name from getEntityName.
	 */
	private static final byte ALIAS_WEBEQ = 2;
	/**
	 * The only type bit getEntityName tests in its alias pass. Setting it is what lets an alias
	 * name come back for a char that has no official entry. LeftDoubleBracket, which lives only in
	 * the alias table with this bit, is returned for its char that way.
	 */
	private static final byte ALIAS_OFFICIAL = 4;

	/**
	 * Primary name table. get consults it before alias, and getEntityName and getPreferredName
	 * scan it first. The 994 is only the initial capacity handed to Hashtable, which still
	 * rehashes once entries pass its load threshold. Lookups must pass the name as a String:
	 * EntityKey hashes like its name and its equals compares the name with the argument, so a
	 * String of the same text matches a stored key, while an EntityKey argument never does.
	 */
	private static final Hashtable<EntityKey, Character> official = new Hashtable<EntityKey, Character>(994);
	/**
	 * Alternative-name table, consulted by get only after official misses, so if one name text sat
	 * in both tables the official char would win. A stored EntityKey never equals another
	 * EntityKey, so any put into either table adds a new entry rather than replacing one with the
	 * same name. The fill therefore relies on each name text appearing once per table; otherwise
	 * get would return whichever same-named entry its bucket chain reaches first.
	 */
	private static final Hashtable<EntityKey, Character> alias = new Hashtable<EntityKey, Character>();

	static {
		// Wraps the whole fill, so an exception from any put is printed by the catch below instead
		// of failing class initialization. Entries after a failing put would then be missing,
		// while the class stays usable. Hashtable.put throws NullPointerException on a null key or
		// value, which none of the literal entries here supply.
		try {
			// Root and Overscripts
			official.put(new EntityKey("radic"), new Character('\u221a'));
			// Aliases of a char that also has an official name never reach getEntityName's result,
			// because its official pass runs first. For this char it returns radic, while
			// getAliasName may return surd or Sqrt, whichever the alias table enumerates first.
			alias.put(new EntityKey("surd", ALIAS_WEBEQ), new Character('\u221a'));
			alias.put(new EntityKey("Sqrt", ALIAS_WEBEQ), new Character('\u221a'));
			// The names for one char are split across both tables, and get("bar") and get("macr")
			// give the same result. The HTML dump gathers macr into the MathML Name cell and bar,
			// OverBar and OverLine into the Aliases cell in red. strns appears plain there because
			// it carries ALIAS_OFFICIAL rather than ALIAS_WEBEQ.
			alias.put(new EntityKey("bar", ALIAS_WEBEQ), new Character('\u00af'));
			official.put(new EntityKey("macr"), new Character('\u00af'));
			alias.put(new EntityKey("OverBar", ALIAS_WEBEQ), new Character('\u00af'));
			alias.put(new EntityKey("OverLine", ALIAS_WEBEQ), new Character('\u00af'));
			// This ALIAS_OFFICIAL flag never changes getEntityName's answer for this char, because
			// the official macr is found in the first pass.
			alias.put(new EntityKey("strns", ALIAS_OFFICIAL), new Character('\u00af'));
			official.put(new EntityKey("tilde"), new Character('\u02dc'));
			alias.put(new EntityKey("DiacriticalTilde", ALIAS_WEBEQ), new Character('\u02dc'));
			official.put(new EntityKey("frown"), new Character('\u2322'));
			// Keys compare with String.equals, so case matters. get("Hat") returns the ASCII caret
			// from official, while get("hat") returns the alias char below. A spelling with other
			// capitals, such as "HAT", matches neither; it is longer than one char and does not
			// start with '#', so it ends at U+FFFD.
			official.put(new EntityKey("Hat"), new Character('^'));
			alias.put(new EntityKey("hat", ALIAS_WEBEQ), new Character('\u0302'));
			official.put(new EntityKey("circ"), new Character('\u02c6'));
			official.put(new EntityKey("caron"), new Character('\u02c7'));
			alias.put(new EntityKey("hacek", ALIAS_WEBEQ), new Character('\u02c7'));
			alias.put(new EntityKey("Hacek", ALIAS_WEBEQ), new Character('\u02c7'));
			// Chars in U+E000 to U+F8FF, such as this one, are private-use code points. The HTML
			// dump detects them with Character.getType and prints their hex value in teal. Both
			// names for this char are ALIAS_WEBEQ aliases with no official entry, so getEntityName
			// returns null for it.
			alias.put(new EntityKey("vec", ALIAS_WEBEQ), new Character('\ue1c0'));
			alias.put(new EntityKey("DiacriticalRightVector", ALIAS_WEBEQ), new Character('\ue1c0'));
			official.put(new EntityKey("dot"), new Character('\u02d9'));
			// An ALIAS_OFFICIAL alias for a char that already has the official name dot.
			// getEntityName still returns dot, so here the flag only changes how the dump draws
			// the name: plain instead of red.
			alias.put(new EntityKey("DiacriticalDot", ALIAS_OFFICIAL), new Character('\u02d9'));
			official.put(new EntityKey("Dot"), new Character('\u00a8'));
			alias.put(new EntityKey("ddot", ALIAS_WEBEQ), new Character('\u00a8'));
			// Three ALIAS_OFFICIAL names and one ALIAS_WEBEQ name share the char of the official
			// Dot. getAliasName for that char may return any of ddot, die, DoubleDot or uml,
			// depending on enumeration order. getEntityName returns Dot, the only official name
			// for it.
			alias.put(new EntityKey("die", ALIAS_OFFICIAL), new Character('\u00a8'));
			alias.put(new EntityKey("DoubleDot", ALIAS_OFFICIAL), new Character('\u00a8'));
			alias.put(new EntityKey("uml", ALIAS_OFFICIAL), new Character('\u00a8'));
			official.put(new EntityKey("deg"), new Character('\u00b0'));
			alias.put(new EntityKey("cub", ALIAS_WEBEQ), new Character('\ufe37'));
			// The official name sits between two ALIAS_WEBEQ names for the same char. Whether an
			// official put comes before or after its aliases in this block does not matter for
			// reverse lookup, because getEntityName finishes the whole official table before it
			// reads alias.
			official.put(new EntityKey("OverBrace"), new Character('\ufe37'));
			alias.put(new EntityKey("ovrcub", ALIAS_WEBEQ), new Character('\ufe37'));
			alias.put(new EntityKey("clb", ALIAS_WEBEQ), new Character('\ufe38'));
			official.put(new EntityKey("UnderBrace"), new Character('\ufe38'));
			alias.put(new EntityKey("udrcub", ALIAS_WEBEQ), new Character('\ufe38'));
			// Stored in official but typed ALIAS_WEBEQ, so table and type disagree. get,
			// getPreferredName and getEntityName go by table and find it as an official name. The
			// dump goes by type and prints it in red in the Aliases cell. The next entry, tbrk, is
			// the reverse case, so the dump row for this char lists tbrk as its MathML Name.
			official.put(new EntityKey("OverBracket", ALIAS_WEBEQ), new Character('\u23b4'));
			// Sits in the alias table but is built with the one-argument constructor, so its type
			// is OFFICIAL. getEntityName's alias pass skips it for lacking ALIAS_OFFICIAL,
			// getAliasName can still return it, and the dump files it under MathML Name.
			alias.put(new EntityKey("tbrk"), new Character('\u23b4'));
			// Both names for this char carry type OFFICIAL, although bbrk sits in alias.
			// generateDocsSetup adds official entries first, so the dump cell reads "UnderBracket,
			// bbrk", while getEntityName returns only UnderBracket.
			official.put(new EntityKey("UnderBracket"), new Character('\u23b5'));
			alias.put(new EntityKey("bbrk"), new Character('\u23b5'));
			official.put(new EntityKey("UnderBar"), new Character('\u0332')); // combining low line

			// Fences, delimiters, and brackets.
			alias.put(new EntityKey("langle", ALIAS_WEBEQ), new Character('\u2329'));
			// The official lang and the ALIAS_WEBEQ names langle and LeftAngleBracket share one
			// char. The same three-name pattern repeats for rang and for the floor and ceiling
			// brackets below. In each case, only the official short name comes back from
			// getEntityName.
			official.put(new EntityKey("lang"), new Character('\u2329'));
			alias.put(new EntityKey("LeftAngleBracket", ALIAS_WEBEQ), new Character('\u2329'));
			alias.put(new EntityKey("rangle", ALIAS_WEBEQ), new Character('\u232a'));
			official.put(new EntityKey("rang"), new Character('\u232a'));
			alias.put(new EntityKey("RightAngleBracket", ALIAS_WEBEQ), new Character('\u232a'));

			official.put(new EntityKey("lfloor"), new Character('\u230a'));
			alias.put(new EntityKey("floorl", ALIAS_WEBEQ), new Character('\u230a'));
			alias.put(new EntityKey("LeftFloor", ALIAS_WEBEQ), new Character('\u230a'));
			official.put(new EntityKey("rfloor"), new Character('\u230b'));
			alias.put(new EntityKey("floorr", ALIAS_WEBEQ), new Character('\u230b'));
			alias.put(new EntityKey("RightFloor", ALIAS_WEBEQ), new Character('\u230b'));

			official.put(new EntityKey("lceil"), new Character('\u2308'));
			alias.put(new EntityKey("ceill", ALIAS_WEBEQ), new Character('\u2308'));
			alias.put(new EntityKey("LeftCeiling", ALIAS_WEBEQ), new Character('\u2308'));
			official.put(new EntityKey("rceil"), new Character('\u2309'));
			alias.put(new EntityKey("ceilr", ALIAS_WEBEQ), new Character('\u2309'));
			alias.put(new EntityKey("RightCeiling", ALIAS_WEBEQ), new Character('\u2309'));

			// Paren and brace names resolve through the tables, but the bare characters resolve
			// too. get("(") finds no key, has length 1 and returns '(' itself, so a caller can
			// pass either form.
			alias.put(new EntityKey("lparen", ALIAS_WEBEQ), new Character('('));
			official.put(new EntityKey("lpar"), new Character('('));
			alias.put(new EntityKey("rparen", ALIAS_WEBEQ), new Character(')'));
			official.put(new EntityKey("rpar"), new Character(')'));

			alias.put(new EntityKey("lbrace", ALIAS_WEBEQ), new Character('{'));
			official.put(new EntityKey("lcub"), new Character('{'));
			alias.put(new EntityKey("rbrace", ALIAS_WEBEQ), new Character('}'));
			official.put(new EntityKey("rcub"), new Character('}'));

			// Two ALIAS_WEBEQ spellings, lbrak and lbrack, map to the same char as the official
			// lsqb. getAliasName for that char returns one of them according to enumeration order.
			alias.put(new EntityKey("lbrak", ALIAS_WEBEQ), new Character('['));
			official.put(new EntityKey("lsqb"), new Character('['));
			alias.put(new EntityKey("lbrack", ALIAS_WEBEQ), new Character('['));
			alias.put(new EntityKey("rbrak", ALIAS_WEBEQ), new Character(']'));
			official.put(new EntityKey("rsqb"), new Character(']'));
			// Unlike lbrack, rbrack carries ALIAS_OFFICIAL, so the dump prints rbrack plain and
			// lbrack red. All lookups treat the two alike.
			alias.put(new EntityKey("rbrack", ALIAS_OFFICIAL), new Character(']'));

			official.put(new EntityKey("Verbar"), new Character('\u2016'));
			// Vert here and vert further down are different keys, because String comparison is
			// case-sensitive. They map to different chars.
			alias.put(new EntityKey("Vert", ALIAS_OFFICIAL), new Character('\u2016'));

			// Another official entry typed ALIAS_WEBEQ, paired with xlarr, which sits in alias
			// typed OFFICIAL. The dump's MathML Name cell for this char therefore shows xlarr, and
			// its Aliases cell shows longleftarrow and llarrow in red. getEntityName returns
			// longleftarrow.
			official.put(new EntityKey("longleftarrow", ALIAS_WEBEQ), new Character('\u27f5'));
			alias.put(new EntityKey("llarrow", ALIAS_WEBEQ), new Character('\u27f5'));
			alias.put(new EntityKey("xlarr"), new Character('\u27f5'));

			// The right arrow has the same arrangement. All three names give one char through get,
			// and only longrightarrow comes back from getEntityName and getPreferredName, since it
			// is the only name in official.
			official.put(new EntityKey("longrightarrow", ALIAS_WEBEQ), new Character('\u27f6'));
			alias.put(new EntityKey("lrarrow", ALIAS_WEBEQ), new Character('\u27f6'));
			alias.put(new EntityKey("xrarr"), new Character('\u27f6'));

			// These entries have no official counterpart. The up, down and vertical forms use
			// private-use chars and carry only ALIAS_WEBEQ, so getEntityName and getPreferredName
			// return null for them; only getAliasName recovers a name.
			alias.put(new EntityKey("xuarr", ALIAS_WEBEQ), new Character('\ue191'));
			alias.put(new EntityKey("xdarr", ALIAS_WEBEQ), new Character('\ue193'));
			// xharr sits in alias with type OFFICIAL, and nothing in official shares its char. So
			// getEntityName returns null for that char, because its alias pass needs
			// ALIAS_OFFICIAL, while getAliasName returns "xharr".
			alias.put(new EntityKey("xharr"), new Character('\u27f7'));
			alias.put(new EntityKey("xvarr", ALIAS_WEBEQ), new Character('\ue195'));

			// Spaces
			official.put(new EntityKey("nbsp"), new Character('\u00a0'));
			// Both spellings are ALIAS_WEBEQ aliases of nbsp and resolve through the alias table
			// after the official miss. getEntityName for this char yields nbsp.
			alias.put(new EntityKey("Space", ALIAS_WEBEQ), new Character('\u00a0'));
			alias.put(new EntityKey("NonBreakingSpace", ALIAS_WEBEQ), new Character('\u00a0'));

			// This char is also the value of InvisibleComma, another official entry.
			// getPreferredName and getEntityName return either name for it, depending on which key
			// the official table enumerates first. Code that needs one specific name must work
			// forward from that name.
			official.put(new EntityKey("ZeroWidthSpace"), new Character('\u200b'));

			official.put(new EntityKey("hairsp"), new Character('\u200a'));
			alias.put(new EntityKey("VeryThinSpace", ALIAS_WEBEQ), new Character('\u200a'));

			official.put(new EntityKey("thinsp"), new Character('\u2009'));
			alias.put(new EntityKey("ThinSpace", ALIAS_WEBEQ), new Character('\u2009'));

			alias.put(new EntityKey("medsp", ALIAS_WEBEQ), new Character('\u205f'));
			// Here the long form MediumSpace is official and the short medsp is the ALIAS_WEBEQ
			// alias, the reverse of the thinsp and hairsp pairs above, so getEntityName returns
			// the long name for this char.
			official.put(new EntityKey("MediumSpace"), new Character('\u205f'));

			// Four names share this private-use char: thicksp and quad as ALIAS_WEBEQ aliases, and
			// ThickSpace here and Tab near the end as official entries. The reverse scans may
			// therefore return ThickSpace or Tab for it.
			alias.put(new EntityKey("thicksp", ALIAS_WEBEQ), new Character('\uef04'));
			alias.put(new EntityKey("quad", ALIAS_WEBEQ), new Character('\uef04'));
			official.put(new EntityKey("ThickSpace"), new Character('\uef04'));
			// The negative spaces sit in the private-use area, so the dump prints their code
			// points in teal. Their official names come back from getEntityName, and the shorter
			// forms below are aliases of them.
			official.put(new EntityKey("NegativeVeryThinSpace"), new Character('\uef29'));
			official.put(new EntityKey("NegativeThinSpace"), new Character('\uef22'));
			official.put(new EntityKey("NegativeMediumSpace"), new Character('\uef23'));
			official.put(new EntityKey("NegativeThickSpace"), new Character('\uef24'));
			official.put(new EntityKey("emsp"), new Character('\u2003'));
			// Of the four negative-space aliases, only negemsp carries ALIAS_OFFICIAL; the other
			// three are printed red in the dump. Each alias shares its char with one official
			// entry; for example, negsp has the char of NegativeThinSpace.
			alias.put(new EntityKey("negsp", ALIAS_WEBEQ), new Character('\uef22'));
			alias.put(new EntityKey("negthinsp", ALIAS_WEBEQ), new Character('\uef29'));
			alias.put(new EntityKey("negemsp", ALIAS_OFFICIAL), new Character('\uef23'));
			alias.put(new EntityKey("negquadsp", ALIAS_WEBEQ), new Character('\uef24'));

			// Entries for ApplyFunction, InvisibleTimes, etc.
			official.put(new EntityKey("InvisibleTimes"), new Character('\u2062'));
			// A two-letter alias built with the one-argument constructor, so it carries type
			// OFFICIAL although it sits in alias. get("it") still resolves it once the official
			// table misses.
			alias.put(new EntityKey("it"), new Character('\u2062'));

			// ApplyFunction and af are both official names for one char, so the reverse scans may
			// return either.
			official.put(new EntityKey("ApplyFunction"), new Character('\u2061'));
			official.put(new EntityKey("af"), new Character('\u2061'));

			// These names share the char of ZeroWidthSpace and InvisibleComma. AlignmentMarker and
			// ic carry ALIAS_OFFICIAL and MissingTerm carries ALIAS_WEBEQ. Because official names
			// exist for this char, getEntityName never reaches these aliases for it.
			alias.put(new EntityKey("AlignmentMarker", ALIAS_OFFICIAL), new Character('\u200b'));
			official.put(new EntityKey("InvisibleComma"), new Character('\u200b'));
			alias.put(new EntityKey("ic", ALIAS_OFFICIAL), new Character('\u200b'));
			alias.put(new EntityKey("MissingTerm", ALIAS_WEBEQ), new Character('\u200b'));

			// Maps to the line-feed control char. In the dump its hex string is "a", which is
			// padded to "0x000a".
			official.put(new EntityKey("NewLine"), new Character('\n'));
			// A private-use char with no official name, so getEntityName returns null for it.
			// GoodBreak and BadBreak below follow the same pattern.
			alias.put(new EntityKey("IndentingNewLine", ALIAS_WEBEQ), new Character('\uf386'));

			official.put(new EntityKey("NoBreak"), new Character('\u2060'));
			alias.put(new EntityKey("GoodBreak", ALIAS_WEBEQ), new Character('\uf388'));
			alias.put(new EntityKey("BadBreak", ALIAS_WEBEQ), new Character('\uf389'));

			// These template chars have aliases only. get resolves the names, but among the
			// reverse methods only getAliasName gives a name back.
			alias.put(new EntityKey("shorttemplate", ALIAS_WEBEQ), new Character('\ueffa'));
			alias.put(new EntityKey("graytemplate", ALIAS_WEBEQ), new Character('\ueffb'));
			alias.put(new EntityKey("shortgraytemplate", ALIAS_WEBEQ), new Character('\ueffc'));

			// Named entries for ASCII punctuation. get("*") reaches the same char through the
			// single-character rule, without any table entry for "*".
			official.put(new EntityKey("ast"), new Character('*'));
			official.put(new EntityKey("colon"), new Character(':'));

			official.put(new EntityKey("check"), new Character('\u2713'));

			// Greek Symbols
			official.put(new EntityKey("alpha"), new Character('\u03b1'));
			// Lowercase letters here pair an official name with an ALIAS_WEBEQ name ending in gr,
			// with omicron the exception. The dump prints the gr form in red, and getEntityName
			// returns the official name.
			alias.put(new EntityKey("agr", ALIAS_WEBEQ), new Character('\u03b1'));
			official.put(new EntityKey("beta"), new Character('\u03b2'));
			alias.put(new EntityKey("bgr", ALIAS_WEBEQ), new Character('\u03b2'));
			official.put(new EntityKey("gamma"), new Character('\u03b3'));
			alias.put(new EntityKey("ggr", ALIAS_WEBEQ), new Character('\u03b3'));
			official.put(new EntityKey("delta"), new Character('\u03b4'));
			alias.put(new EntityKey("dgr", ALIAS_WEBEQ), new Character('\u03b4'));
			// epsi and epsiv map to different chars, and the alias epsilon follows epsiv, not
			// epsi. So get("epsi") and get("epsilon") differ, and editing either entry changes
			// which char each epsilon spelling produces.
			official.put(new EntityKey("epsi"), new Character('\u03f5'));
			alias.put(new EntityKey("egr", ALIAS_WEBEQ), new Character('\u03f5'));
			alias.put(new EntityKey("straightepsilon", ALIAS_OFFICIAL), new Character('\u03f5'));
			official.put(new EntityKey("zeta"), new Character('\u03b6'));
			alias.put(new EntityKey("zgr", ALIAS_WEBEQ), new Character('\u03b6'));
			official.put(new EntityKey("eta"), new Character('\u03b7'));
			alias.put(new EntityKey("eegr", ALIAS_WEBEQ), new Character('\u03b7'));
			official.put(new EntityKey("theta"), new Character('\u03b8'));
			alias.put(new EntityKey("thgr", ALIAS_WEBEQ), new Character('\u03b8'));
			official.put(new EntityKey("iota"), new Character('\u03b9'));
			alias.put(new EntityKey("igr", ALIAS_WEBEQ), new Character('\u03b9'));
			official.put(new EntityKey("kappa"), new Character('\u03ba'));
			alias.put(new EntityKey("kgr", ALIAS_WEBEQ), new Character('\u03ba'));
			official.put(new EntityKey("lambda"), new Character('\u03bb'));
			alias.put(new EntityKey("lgr", ALIAS_WEBEQ), new Character('\u03bb'));
			official.put(new EntityKey("mu"), new Character('\u03bc'));
			alias.put(new EntityKey("mgr", ALIAS_WEBEQ), new Character('\u03bc'));
			official.put(new EntityKey("nu"), new Character('\u03bd'));
			alias.put(new EntityKey("ngr", ALIAS_WEBEQ), new Character('\u03bd'));
			official.put(new EntityKey("xi"), new Character('\u03be'));
			alias.put(new EntityKey("xgr", ALIAS_WEBEQ), new Character('\u03be'));
			// Omicron has only ALIAS_WEBEQ names, so getPreferredName and getEntityName return
			// null for its char, while get("omicron") and get("ogr") still resolve.
			alias.put(new EntityKey("omicron", ALIAS_WEBEQ), new Character('\u03bf'));
			alias.put(new EntityKey("ogr", ALIAS_WEBEQ), new Character('\u03bf'));
			official.put(new EntityKey("pi"), new Character('\u03c0'));
			alias.put(new EntityKey("pgr", ALIAS_WEBEQ), new Character('\u03c0'));
			official.put(new EntityKey("rho"), new Character('\u03c1'));
			alias.put(new EntityKey("rgr", ALIAS_WEBEQ), new Character('\u03c1'));
			official.put(new EntityKey("sigma"), new Character('\u03c3'));
			alias.put(new EntityKey("sgr", ALIAS_WEBEQ), new Character('\u03c3'));
			official.put(new EntityKey("tau"), new Character('\u03c4'));
			alias.put(new EntityKey("tgr", ALIAS_WEBEQ), new Character('\u03c4'));
			official.put(new EntityKey("upsi"), new Character('\u03c5'));
			alias.put(new EntityKey("ugr", ALIAS_WEBEQ), new Character('\u03c5'));
			// upsilon is case-distinct from the official Upsilon further down and maps to a
			// different char.
			alias.put(new EntityKey("upsilon", ALIAS_OFFICIAL), new Character('\u03c5'));

			// As with epsilon, the plain and v-suffixed phi names map to two different chars, and
			// the var-prefixed alias follows the v-suffixed one. getEntityName gives phi for the
			// first char and phiv for the second.
			official.put(new EntityKey("phi"), new Character('\u03d5'));
			alias.put(new EntityKey("phgr", ALIAS_WEBEQ), new Character('\u03d5'));
			alias.put(new EntityKey("fgr", ALIAS_WEBEQ), new Character('\u03d5'));
			alias.put(new EntityKey("straightphi", ALIAS_OFFICIAL), new Character('\u03d5'));
			official.put(new EntityKey("chi"), new Character('\u03c7'));
			alias.put(new EntityKey("khgr", ALIAS_WEBEQ), new Character('\u03c7'));
			official.put(new EntityKey("psi"), new Character('\u03c8'));
			alias.put(new EntityKey("psgr", ALIAS_WEBEQ), new Character('\u03c8'));
			official.put(new EntityKey("omega"), new Character('\u03c9'));
			alias.put(new EntityKey("ohgr", ALIAS_WEBEQ), new Character('\u03c9'));

			// varepsilon carries ALIAS_OFFICIAL, while epsilon and CurlyEpsilon carry ALIAS_WEBEQ.
			// All four names resolve to the char of epsiv, which getEntityName returns for that
			// char.
			official.put(new EntityKey("epsiv"), new Character('\u03b5'));
			alias.put(new EntityKey("epsilon", ALIAS_WEBEQ), new Character('\u03b5'));
			alias.put(new EntityKey("varepsilon", ALIAS_OFFICIAL), new Character('\u03b5'));
			alias.put(new EntityKey("CurlyEpsilon", ALIAS_WEBEQ), new Character('\u03b5'));
			official.put(new EntityKey("kappav"), new Character('\u03f0'));
			alias.put(new EntityKey("varkappa", ALIAS_OFFICIAL), new Character('\u03f0'));
			official.put(new EntityKey("thetav"), new Character('\u03d1'));
			alias.put(new EntityKey("vartheta", ALIAS_OFFICIAL), new Character('\u03d1'));
			official.put(new EntityKey("sigmav"), new Character('\u03c2'));
			alias.put(new EntityKey("varsigma", ALIAS_OFFICIAL), new Character('\u03c2'));

			official.put(new EntityKey("phiv"), new Character('\u03c6'));
			alias.put(new EntityKey("varphi", ALIAS_OFFICIAL), new Character('\u03c6'));
			official.put(new EntityKey("piv"), new Character('\u03d6'));
			alias.put(new EntityKey("varpi", ALIAS_OFFICIAL), new Character('\u03d6'));
			official.put(new EntityKey("rhov"), new Character('\u03f1'));
			alias.put(new EntityKey("varrho", ALIAS_OFFICIAL), new Character('\u03f1'));

			// Capital Alpha and Beta have aliases only, all ALIAS_WEBEQ. The dump row for each
			// char has an empty MathML Name cell and three red aliases, and getEntityName returns
			// null.
			alias.put(new EntityKey("Alpha", ALIAS_WEBEQ), new Character('\u0391'));
			alias.put(new EntityKey("Agr", ALIAS_WEBEQ), new Character('\u0391'));
			alias.put(new EntityKey("CapitalAlpha", ALIAS_WEBEQ), new Character('\u0391'));
			alias.put(new EntityKey("Beta", ALIAS_WEBEQ), new Character('\u0392'));
			alias.put(new EntityKey("Bgr", ALIAS_WEBEQ), new Character('\u0392'));
			alias.put(new EntityKey("CapitalBeta", ALIAS_WEBEQ), new Character('\u0392'));
			// Where a capital letter has an official name, as Gamma does, that name is the one
			// reverse lookups return. The Capital-prefixed and gr spellings resolve only forward.
			official.put(new EntityKey("Gamma"), new Character('\u0393'));
			alias.put(new EntityKey("Ggr", ALIAS_WEBEQ), new Character('\u0393'));
			alias.put(new EntityKey("CapitalGamma", ALIAS_WEBEQ), new Character('\u0393'));

			official.put(new EntityKey("Delta"), new Character('\u0394'));
			alias.put(new EntityKey("Dgr", ALIAS_WEBEQ), new Character('\u0394'));
			alias.put(new EntityKey("CapitalDelta", ALIAS_WEBEQ), new Character('\u0394'));
			// Capital Epsilon has four ALIAS_WEBEQ names and no official one, so getAliasName may
			// return any of them and getEntityName returns null.
			alias.put(new EntityKey("Epsi", ALIAS_WEBEQ), new Character('\u0395'));
			alias.put(new EntityKey("Epsilon", ALIAS_WEBEQ), new Character('\u0395'));
			alias.put(new EntityKey("Egr", ALIAS_WEBEQ), new Character('\u0395'));
			alias.put(new EntityKey("CapitalEpsilon", ALIAS_WEBEQ), new Character('\u0395'));
			alias.put(new EntityKey("Zeta", ALIAS_WEBEQ), new Character('\u0396'));
			alias.put(new EntityKey("Zgr", ALIAS_WEBEQ), new Character('\u0396'));
			alias.put(new EntityKey("CapitalZeta", ALIAS_WEBEQ), new Character('\u0396'));
			alias.put(new EntityKey("Eta", ALIAS_WEBEQ), new Character('\u0397'));
			alias.put(new EntityKey("EEgr", ALIAS_WEBEQ), new Character('\u0397'));
			alias.put(new EntityKey("CapitalEta", ALIAS_WEBEQ), new Character('\u0397'));

			alias.put(new EntityKey("Iota", ALIAS_WEBEQ), new Character('\u0399'));
			alias.put(new EntityKey("CapitalIota", ALIAS_WEBEQ), new Character('\u0399'));
			alias.put(new EntityKey("Kappa", ALIAS_WEBEQ), new Character('\u039a'));
			alias.put(new EntityKey("Kgr", ALIAS_WEBEQ), new Character('\u039a'));
			alias.put(new EntityKey("CapitalKappa", ALIAS_WEBEQ), new Character('\u039a'));
			official.put(new EntityKey("Lambda"), new Character('\u039b'));
			alias.put(new EntityKey("Lgr", ALIAS_WEBEQ), new Character('\u039b'));
			alias.put(new EntityKey("CapitalLambda", ALIAS_WEBEQ), new Character('\u039b'));
			alias.put(new EntityKey("Mu", ALIAS_WEBEQ), new Character('\u039c'));
			alias.put(new EntityKey("Mgr", ALIAS_WEBEQ), new Character('\u039c'));
			alias.put(new EntityKey("CapitalMu", ALIAS_WEBEQ), new Character('\u039c'));
			alias.put(new EntityKey("Nu", ALIAS_WEBEQ), new Character('\u039d'));
			alias.put(new EntityKey("Ngr", ALIAS_WEBEQ), new Character('\u039d'));
			alias.put(new EntityKey("CapitalNu", ALIAS_WEBEQ), new Character('\u039d'));
			official.put(new EntityKey("Xi"), new Character('\u039e'));
			alias.put(new EntityKey("Ygr", ALIAS_WEBEQ), new Character('\u039e'));
			alias.put(new EntityKey("CapitalXi", ALIAS_WEBEQ), new Character('\u039e'));

			alias.put(new EntityKey("CapitalOmicron", ALIAS_WEBEQ), new Character('\u039f'));
			alias.put(new EntityKey("Ogr", ALIAS_WEBEQ), new Character('\u039f'));
			alias.put(new EntityKey("Omicron", ALIAS_WEBEQ), new Character('\u039f'));

			official.put(new EntityKey("Pi"), new Character('\u03a0'));
			alias.put(new EntityKey("Pgr", ALIAS_WEBEQ), new Character('\u03a0'));
			alias.put(new EntityKey("CapitalPi", ALIAS_WEBEQ), new Character('\u03a0'));

			alias.put(new EntityKey("Rho", ALIAS_WEBEQ), new Character('\u03a1'));
			alias.put(new EntityKey("Rgr", ALIAS_WEBEQ), new Character('\u03a1'));
			alias.put(new EntityKey("CapitalRho", ALIAS_WEBEQ), new Character('\u03a1'));

			official.put(new EntityKey("Sigma"), new Character('\u03a3'));
			alias.put(new EntityKey("Sgr", ALIAS_WEBEQ), new Character('\u03a3'));
			alias.put(new EntityKey("CapitalSigma", ALIAS_WEBEQ), new Character('\u03a3'));

			alias.put(new EntityKey("Tau", ALIAS_WEBEQ), new Character('\u03a4'));
			alias.put(new EntityKey("Tgr", ALIAS_WEBEQ), new Character('\u03a4'));
			alias.put(new EntityKey("CapitalTau", ALIAS_WEBEQ), new Character('\u03a4'));

			// Upsilon here maps to a different char from the lowercase alias upsilon, and its
			// aliases Upsi, Ugr and CapitalUpsilon follow it.
			official.put(new EntityKey("Upsilon"), new Character('\u03d2'));
			alias.put(new EntityKey("Upsi", ALIAS_WEBEQ), new Character('\u03d2'));
			alias.put(new EntityKey("Ugr", ALIAS_WEBEQ), new Character('\u03d2'));
			alias.put(new EntityKey("CapitalUpsilon", ALIAS_WEBEQ), new Character('\u03d2'));

			official.put(new EntityKey("Phi"), new Character('\u03a6'));
			alias.put(new EntityKey("Fgr", ALIAS_WEBEQ), new Character('\u03a6'));
			alias.put(new EntityKey("CapitalPhi", ALIAS_WEBEQ), new Character('\u03a6'));

			alias.put(new EntityKey("Chi", ALIAS_WEBEQ), new Character('\u03a7'));
			alias.put(new EntityKey("KHgr", ALIAS_WEBEQ), new Character('\u03a7'));
			alias.put(new EntityKey("CapitalChi", ALIAS_WEBEQ), new Character('\u03a7'));

			official.put(new EntityKey("Theta"), new Character('\u0398'));
			alias.put(new EntityKey("THgr", ALIAS_WEBEQ), new Character('\u0398'));
			alias.put(new EntityKey("CapitalTheta", ALIAS_WEBEQ), new Character('\u0398'));

			official.put(new EntityKey("Psi"), new Character('\u03a8'));
			alias.put(new EntityKey("PSgr", ALIAS_WEBEQ), new Character('\u03a8'));
			alias.put(new EntityKey("CapitalPsi", ALIAS_WEBEQ), new Character('\u03a8'));

			official.put(new EntityKey("Omega"), new Character('\u03a9'));
			alias.put(new EntityKey("OHgr", ALIAS_WEBEQ), new Character('\u03a9'));
			alias.put(new EntityKey("CapitalOmega", ALIAS_WEBEQ), new Character('\u03a9'));

			// Arrows
			official.put(new EntityKey("larr"), new Character('\u2190'));
			// leftarrow and LeftArrow carry ALIAS_OFFICIAL, but larr is official for the same
			// char, so getEntityName returns larr and never reaches these aliases.
			alias.put(new EntityKey("leftarrow", ALIAS_OFFICIAL), new Character('\u2190'));
			alias.put(new EntityKey("LeftArrow", ALIAS_OFFICIAL), new Character('\u2190'));

			official.put(new EntityKey("uarr"), new Character('\u2191'));
			alias.put(new EntityKey("uparrow", ALIAS_OFFICIAL), new Character('\u2191'));
			alias.put(new EntityKey("UpArrow", ALIAS_OFFICIAL), new Character('\u2191'));

			official.put(new EntityKey("rarr"), new Character('\u2192'));
			alias.put(new EntityKey("rightarrow", ALIAS_OFFICIAL), new Character('\u2192'));
			alias.put(new EntityKey("RightArrow", ALIAS_OFFICIAL), new Character('\u2192'));
			// The two-letter alias to resolves to the same char as rarr.
			alias.put(new EntityKey("to", ALIAS_WEBEQ), new Character('\u2192'));

			official.put(new EntityKey("darr"), new Character('\u2193'));
			alias.put(new EntityKey("downarrow", ALIAS_OFFICIAL), new Character('\u2193'));
			alias.put(new EntityKey("DownArrow", ALIAS_OFFICIAL), new Character('\u2193'));
			// rArr and rarr are separate keys because case counts; they map to a double and a
			// single arrow respectively.
			official.put(new EntityKey("rArr"), new Character('\u21d2'));
			alias.put(new EntityKey("Rightarrow", ALIAS_OFFICIAL), new Character('\u21d2'));
			alias.put(new EntityKey("implies", ALIAS_WEBEQ), new Character('\u21d2'));
			alias.put(new EntityKey("DoubleRightArrow", ALIAS_OFFICIAL), new Character('\u21d2'));

			official.put(new EntityKey("hArr"), new Character('\u21d4'));
			alias.put(new EntityKey("Leftrightarrow", ALIAS_OFFICIAL), new Character('\u21d4'));
			alias.put(new EntityKey("iff", ALIAS_OFFICIAL), new Character('\u21d4'));
			alias.put(new EntityKey("DoubleLeftRightArrow", ALIAS_OFFICIAL), new Character('\u21d4'));

			official.put(new EntityKey("rarrhk"), new Character('\u21aa'));
			alias.put(new EntityKey("hookrightarrow", ALIAS_OFFICIAL), new Character('\u21aa'));
			alias.put(new EntityKey("hkarrow", ALIAS_WEBEQ), new Character('\u21aa'));
			// All three aliases of map carry ALIAS_OFFICIAL, but none of them is returned by
			// getEntityName, since map is official.
			official.put(new EntityKey("map"), new Character('\u21a6'));
			alias.put(new EntityKey("mapsto", ALIAS_OFFICIAL), new Character('\u21a6'));
			alias.put(new EntityKey("mapr", ALIAS_OFFICIAL), new Character('\u21a6'));
			alias.put(new EntityKey("RightTeeArrow", ALIAS_OFFICIAL), new Character('\u21a6'));

			// Set operators
			official.put(new EntityKey("empty"), new Character('\u2205'));
			alias.put(new EntityKey("emptyset", ALIAS_OFFICIAL), new Character('\u2205'));
			alias.put(new EntityKey("varnothing", ALIAS_OFFICIAL), new Character('\u2205'));
			alias.put(new EntityKey("Empty", ALIAS_WEBEQ), new Character('\u2205'));
			alias.put(new EntityKey("nullset", ALIAS_WEBEQ), new Character('\u2205'));
			// EmptySet uses the one-argument constructor, so it carries type OFFICIAL in the alias
			// table. The dump lists it beside empty in the MathML Name cell, and getEntityName's
			// alias pass would skip it.
			alias.put(new EntityKey("EmptySet"), new Character('\u2205'));

			// The explicit OFFICIAL argument gives the same key as the one-argument constructor,
			// so cap, cup and sub behave like every other official entry.
			official.put(new EntityKey("cap", OFFICIAL), new Character('\u2229'));
			official.put(new EntityKey("cup", OFFICIAL), new Character('\u222a'));
			official.put(new EntityKey("sub", OFFICIAL), new Character('\u2282'));
			alias.put(new EntityKey("subset", ALIAS_OFFICIAL), new Character('\u2282'));
			official.put(new EntityKey("sube"), new Character('\u2286'));
			alias.put(new EntityKey("subseteq", ALIAS_OFFICIAL), new Character('\u2286'));
			alias.put(new EntityKey("subuline", ALIAS_WEBEQ), new Character('\u2286'));
			alias.put(new EntityKey("SubsetEqual", ALIAS_OFFICIAL), new Character('\u2286'));
			official.put(new EntityKey("isin"), new Character('\u2208'));
			// isin, in and isinv are three official names for one char. get resolves each of them,
			// and getEntityName may return any of them.
			official.put(new EntityKey("in"), new Character('\u2208'));
			official.put(new EntityKey("isinv"), new Character('\u2208'));
			alias.put(new EntityKey("Element", ALIAS_OFFICIAL), new Character('\u2208'));
			official.put(new EntityKey("sup"), new Character('\u2283'));
			alias.put(new EntityKey("supset", ALIAS_OFFICIAL), new Character('\u2283'));
			alias.put(new EntityKey("Superset", ALIAS_OFFICIAL), new Character('\u2283'));
			official.put(new EntityKey("supe"), new Character('\u2287'));
			alias.put(new EntityKey("supseteq", ALIAS_OFFICIAL), new Character('\u2287'));
			alias.put(new EntityKey("supuline", ALIAS_OFFICIAL), new Character('\u2287'));
			alias.put(new EntityKey("SupersetEqual", ALIAS_OFFICIAL), new Character('\u2287'));
			official.put(new EntityKey("notin"), new Character('\u2209'));
			alias.put(new EntityKey("nonit", ALIAS_OFFICIAL), new Character('\u2209'));
			alias.put(new EntityKey("NotElement", ALIAS_OFFICIAL), new Character('\u2209'));
			official.put(new EntityKey("infin"), new Character('\u221e'));
			alias.put(new EntityKey("infty", ALIAS_WEBEQ), new Character('\u221e'));
			alias.put(new EntityKey("Infinity", ALIAS_OFFICIAL), new Character('\u221e'));
			official.put(new EntityKey("sum"), new Character('\u2211'));
			alias.put(new EntityKey("Sum", ALIAS_OFFICIAL), new Character('\u2211'));
			official.put(new EntityKey("prod"), new Character('\u220f'));
			alias.put(new EntityKey("Product", ALIAS_OFFICIAL), new Character('\u220f'));
			official.put(new EntityKey("int"), new Character('\u222b'));
			alias.put(new EntityKey("Integral", ALIAS_OFFICIAL), new Character('\u222b'));
			official.put(new EntityKey("conint"), new Character('\u222e'));
			alias.put(new EntityKey("oint", ALIAS_OFFICIAL), new Character('\u222e'));
			alias.put(new EntityKey("ContourIntegral", ALIAS_OFFICIAL), new Character('\u222e'));
			official.put(new EntityKey("oplus"), new Character('\u2295'));
			alias.put(new EntityKey("CirclePlus", ALIAS_OFFICIAL), new Character('\u2295'));
			official.put(new EntityKey("otimes"), new Character('\u2297'));
			alias.put(new EntityKey("CircleTimes", ALIAS_OFFICIAL), new Character('\u2297'));
			official.put(new EntityKey("and"), new Character('\u2227'));
			alias.put(new EntityKey("wedge", ALIAS_OFFICIAL), new Character('\u2227'));
			official.put(new EntityKey("part"), new Character('\u2202'));
			alias.put(new EntityKey("partial", ALIAS_WEBEQ), new Character('\u2202'));
			alias.put(new EntityKey("PartialD", ALIAS_OFFICIAL), new Character('\u2202'));

			official.put(new EntityKey("Int"), new Character('\u222c'));
			alias.put(new EntityKey("iint", ALIAS_WEBEQ), new Character('\u222c'));
			official.put(new EntityKey("tint"), new Character('\u222d'));
			alias.put(new EntityKey("iiint", ALIAS_OFFICIAL), new Character('\u222d'));

			// PLUS/MINUS
			official.put(new EntityKey("minus"), new Character('\u2212'));
			// ndash and endash are aliases of minus here, so get returns the minus char for them,
			// and getEntityName for that char returns minus.
			alias.put(new EntityKey("ndash", ALIAS_OFFICIAL), new Character('\u2212'));
			alias.put(new EntityKey("endash", ALIAS_OFFICIAL), new Character('\u2212'));
			alias.put(new EntityKey("Dash", ALIAS_WEBEQ), new Character('\u2212'));
			official.put(new EntityKey("times"), new Character('\u00d7'));
			alias.put(new EntityKey("Times", ALIAS_WEBEQ), new Character('\u00d7'));
			// Cross and times map to different chars; Times, capitalized, is an alias of times.
			official.put(new EntityKey("Cross"), new Character('\u2a2f'));
			official.put(new EntityKey("plus"), new Character('+'));
			official.put(new EntityKey("equals"), new Character('='));

			official.put(new EntityKey("middot"), new Character('\u00b7'));
			alias.put(new EntityKey("centerdot", ALIAS_OFFICIAL), new Character('\u00b7'));
			alias.put(new EntityKey("CenterDot", ALIAS_OFFICIAL), new Character('\u00b7'));

			// DOTS
			official.put(new EntityKey("hellip"), new Character('\u2026'));
			alias.put(new EntityKey("ldots", ALIAS_WEBEQ), new Character('\u2026'));
			alias.put(new EntityKey("dots", ALIAS_WEBEQ), new Character('\u2026'));
			alias.put(new EntityKey("ellip", ALIAS_WEBEQ), new Character('\u2026'));
			alias.put(new EntityKey("Ellipsis", ALIAS_WEBEQ), new Character('\u2026'));
			// mldr is a second official name for the char of hellip, so getPreferredName for it
			// returns either name. The four ALIAS_WEBEQ spellings above resolve forward only.
			official.put(new EntityKey("mldr"), new Character('\u2026'));

			// The vertical, centered and diagonal ellipses each follow one pattern: an official
			// name plus three ALIAS_WEBEQ names, all printed red in the dump.
			official.put(new EntityKey("vellip"), new Character('\u22ee'));
			alias.put(new EntityKey("vdots", ALIAS_WEBEQ), new Character('\u22ee'));
			alias.put(new EntityKey("elipd", ALIAS_WEBEQ), new Character('\u22ee'));
			alias.put(new EntityKey("VerticalEllipsis", ALIAS_WEBEQ), new Character('\u22ee'));

			official.put(new EntityKey("ctdot"), new Character('\u22ef'));
			alias.put(new EntityKey("cdots", ALIAS_WEBEQ), new Character('\u22ef'));
			alias.put(new EntityKey("cellip", ALIAS_WEBEQ), new Character('\u22ef'));
			alias.put(new EntityKey("CenterEllipsis", ALIAS_WEBEQ), new Character('\u22ef'));

			official.put(new EntityKey("dtdot"), new Character('\u22f1'));
			alias.put(new EntityKey("ddots", ALIAS_WEBEQ), new Character('\u22f1'));
			alias.put(new EntityKey("soldotr", ALIAS_WEBEQ), new Character('\u22f1'));
			alias.put(new EntityKey("Continuation", ALIAS_WEBEQ), new Character('\u22f1'));

			// MATH OPERATORS
			official.put(new EntityKey("plusmn"), new Character('\u00b1'));
			alias.put(new EntityKey("pm", ALIAS_WEBEQ), new Character('\u00b1'));
			alias.put(new EntityKey("PlusMinus", ALIAS_WEBEQ), new Character('\u00b1'));
			// MinusPlus is an ALIAS_OFFICIAL alias of mnplus, while the plus-minus spellings above
			// are ALIAS_WEBEQ aliases of plusmn.
			alias.put(new EntityKey("MinusPlus", ALIAS_OFFICIAL), new Character('\u2213'));
			official.put(new EntityKey("mnplus"), new Character('\u2213'));
			official.put(new EntityKey("divide"), new Character('\u00f7'));
			alias.put(new EntityKey("div", ALIAS_OFFICIAL), new Character('\u00f7'));
			alias.put(new EntityKey("Divide", ALIAS_WEBEQ), new Character('\u00f7'));
			official.put(new EntityKey("compfn"), new Character('\u2218'));
			alias.put(new EntityKey("SmallCircle", ALIAS_OFFICIAL), new Character('\u2218'));
			alias.put(new EntityKey("bulop", ALIAS_WEBEQ), new Character('\u2218'));
			alias.put(new EntityKey("convolu", ALIAS_WEBEQ), new Character('\u2218'));

			official.put(new EntityKey("setmn"), new Character('\u2216'));
			alias.put(new EntityKey("setminus", ALIAS_OFFICIAL), new Character('\u2216'));
			// The short set-minus uses a private-use char and has its own official name, ssetmn.
			// getEntityName returns ssetmn for it, while setmn keeps its separate char.
			official.put(new EntityKey("ssetmn"), new Character('\ue216'));
			alias.put(new EntityKey("ssetminus", ALIAS_WEBEQ), new Character('\ue216'));
			alias.put(new EntityKey("shortsetminus", ALIAS_WEBEQ), new Character('\ue216'));
			alias.put(new EntityKey("smallsetminus", ALIAS_OFFICIAL), new Character('\ue216'));

			// backslash and Backslash map to the set-minus char of setmn, not to the ASCII
			// backslash. Passing the single backslash character to get returns the ASCII char
			// through the single-character rule instead.
			alias.put(new EntityKey("backslash", ALIAS_WEBEQ), new Character('\u2216'));
			alias.put(new EntityKey("Backslash", ALIAS_OFFICIAL), new Character('\u2216'));

			official.put(new EntityKey("perp"), new Character('\u22a5'));
			alias.put(new EntityKey("bot", ALIAS_OFFICIAL), new Character('\u22a5'));
			alias.put(new EntityKey("bottom", ALIAS_OFFICIAL), new Character('\u22a5'));
			alias.put(new EntityKey("UpTee", ALIAS_OFFICIAL), new Character('\u22a5'));
			official.put(new EntityKey("ang"), new Character('\u2220'));
			alias.put(new EntityKey("angle", ALIAS_OFFICIAL), new Character('\u2220'));
			alias.put(new EntityKey("angupr", ALIAS_WEBEQ), new Character('\u2220'));
			alias.put(new EntityKey("Angle", ALIAS_WEBEQ), new Character('\u2220'));
			official.put(new EntityKey("nabla"), new Character('\u2207'));
			alias.put(new EntityKey("Del", ALIAS_OFFICIAL), new Character('\u2207'));
			// sdot and cdot are separate official names with different chars, and the centerdot
			// aliases above follow middot. Each of the three names resolves to its own char.
			official.put(new EntityKey("sdot"), new Character('\u22c5'));
			official.put(new EntityKey("cdot"), new Character('\u010b'));

			// SCIENTIFIC SYMBOLS
			official.put(new EntityKey("lt"), new Character('<'));
			// lt and gt resolve through official, and the alias less follows lt. get("<") reaches
			// the same char through the single-character rule.
			alias.put(new EntityKey("less", ALIAS_WEBEQ), new Character('<'));
			official.put(new EntityKey("gt"), new Character('>'));
			alias.put(new EntityKey("greater", ALIAS_OFFICIAL), new Character('>'));
			official.put(new EntityKey("le"), new Character('\u2264'));
			alias.put(new EntityKey("leq", ALIAS_OFFICIAL), new Character('\u2264'));
			alias.put(new EntityKey("LessEqual", ALIAS_WEBEQ), new Character('\u2264'));
			official.put(new EntityKey("ge"), new Character('\u2265'));
			alias.put(new EntityKey("geq", ALIAS_OFFICIAL), new Character('\u2265'));
			alias.put(new EntityKey("GreaterEqual", ALIAS_OFFICIAL), new Character('\u2265'));
			official.put(new EntityKey("equiv"), new Character('\u2261'));
			alias.put(new EntityKey("Congruent", ALIAS_OFFICIAL), new Character('\u2261'));
			official.put(new EntityKey("sim"), new Character('\u223c'));
			alias.put(new EntityKey("Tilde", ALIAS_OFFICIAL), new Character('\u223c'));
			official.put(new EntityKey("ap"), new Character('\u2248'));
			alias.put(new EntityKey("approx", ALIAS_OFFICIAL), new Character('\u2248'));
			alias.put(new EntityKey("TildeTilde", ALIAS_OFFICIAL), new Character('\u2248'));
			official.put(new EntityKey("cong"), new Character('\u2245'));
			alias.put(new EntityKey("TildeFullEqual", ALIAS_OFFICIAL), new Character('\u2245'));
			official.put(new EntityKey("prop"), new Character('\u221d'));
			alias.put(new EntityKey("propto", ALIAS_OFFICIAL), new Character('\u221d'));
			alias.put(new EntityKey("Proportional", ALIAS_OFFICIAL), new Character('\u221d'));
			official.put(new EntityKey("Lt"), new Character('\u226a'));
			alias.put(new EntityKey("ll", ALIAS_OFFICIAL), new Character('\u226a'));
			alias.put(new EntityKey("NestedLessLess", ALIAS_OFFICIAL), new Character('\u226a'));
			official.put(new EntityKey("Gt"), new Character('\u226b'));
			alias.put(new EntityKey("gg", ALIAS_OFFICIAL), new Character('\u226b'));
			alias.put(new EntityKey("NestedGreaterGreater", ALIAS_OFFICIAL), new Character('\u226b'));
			official.put(new EntityKey("forall"), new Character('\u2200'));
			alias.put(new EntityKey("ForAll", ALIAS_OFFICIAL), new Character('\u2200'));
			official.put(new EntityKey("exist"), new Character('\u2203'));
			alias.put(new EntityKey("exists", ALIAS_WEBEQ), new Character('\u2203'));
			alias.put(new EntityKey("Exists", ALIAS_OFFICIAL), new Character('\u2203'));
			official.put(new EntityKey("not"), new Character('\u00ac'));
			alias.put(new EntityKey("neg", ALIAS_WEBEQ), new Character('\u00ac'));
			official.put(new EntityKey("nexist"), new Character('\u2204'));
			alias.put(new EntityKey("nexists", ALIAS_OFFICIAL), new Character('\u2204'));
			alias.put(new EntityKey("NotExists", ALIAS_OFFICIAL), new Character('\u2204'));
			// squf, squarf and blacksquare are three official names for one char, with qed and
			// FilledRectangle as ALIAS_WEBEQ aliases.
			official.put(new EntityKey("squf"), new Character('\u25aa'));
			official.put(new EntityKey("squarf"), new Character('\u25aa'));
			alias.put(new EntityKey("qed", ALIAS_WEBEQ), new Character('\u25aa'));
			official.put(new EntityKey("blacksquare"), new Character('\u25aa'));
			alias.put(new EntityKey("FilledRectangle", ALIAS_WEBEQ), new Character('\u25aa'));
			official.put(new EntityKey("top"), new Character('\u22a4'));
			alias.put(new EntityKey("DownTee", ALIAS_OFFICIAL), new Character('\u22a4'));
			official.put(new EntityKey("real"), new Character('\u211c'));
			alias.put(new EntityKey("Re", ALIAS_OFFICIAL), new Character('\u211c'));
			// image and Ifr further down are both official names for this char, and real and Rfr
			// share another. The reverse lookups may therefore return either the fr name or the
			// short name.
			official.put(new EntityKey("image"), new Character('\u2111'));
			alias.put(new EntityKey("Im", ALIAS_OFFICIAL), new Character('\u2111'));
			official.put(new EntityKey("plankv"), new Character('\u210f'));
			alias.put(new EntityKey("hslash", ALIAS_OFFICIAL), new Character('\u210f'));
			official.put(new EntityKey("aleph"), new Character('\u2135'));
			// gammad and Gammad are separate keys that give the same char, and both are official.
			official.put(new EntityKey("gammad"), new Character('\u03dc'));
			official.put(new EntityKey("Gammad"), new Character('\u03dc'));
			alias.put(new EntityKey("digamma", ALIAS_OFFICIAL), new Character('\u03dc'));
			official.put(new EntityKey("prime"), new Character('\u2032'));
			official.put(new EntityKey("Prime"), new Character('\u2033'));
			official.put(new EntityKey("imath"), new Character('\u0131'));
			official.put(new EntityKey("jmath"), new Character('\u0237'));
			official.put(new EntityKey("par"), new Character('\u2225'));
			alias.put(new EntityKey("parallel", ALIAS_OFFICIAL), new Character('\u2225'));
			alias.put(new EntityKey("DoubleVerticalBar", ALIAS_OFFICIAL), new Character('\u2225'));
			official.put(new EntityKey("mid"), new Character('\u2223'));
			alias.put(new EntityKey("VerticalBar", ALIAS_OFFICIAL), new Character('\u2223'));
			// vert and the official verbar give the ASCII bar. That char is distinct from mid's,
			// which the alias VerticalBar follows.
			alias.put(new EntityKey("vert", ALIAS_OFFICIAL), new Character('|'));
			official.put(new EntityKey("verbar"), new Character('|'));
			alias.put(new EntityKey("vrul", ALIAS_WEBEQ), new Character('|'));
			alias.put(new EntityKey("LeftBracketingBar", ALIAS_WEBEQ), new Character('|'));
			alias.put(new EntityKey("RightBracketingBar", ALIAS_WEBEQ), new Character('|'));
			// ni, niv and SuchThat are three official names for one char.
			official.put(new EntityKey("ni"), new Character('\u220b'));
			official.put(new EntityKey("niv"), new Character('\u220b'));
			alias.put(new EntityKey("ReverseElement", ALIAS_OFFICIAL), new Character('\u220b'));
			official.put(new EntityKey("SuchThat"), new Character('\u220b'));
			official.put(new EntityKey("ltimes"), new Character('\u22c9'));
			official.put(new EntityKey("rtimes"), new Character('\u22ca'));
			official.put(new EntityKey("sime"), new Character('\u2243'));
			alias.put(new EntityKey("simeq", ALIAS_OFFICIAL), new Character('\u2243'));
			alias.put(new EntityKey("TildeEqual", ALIAS_OFFICIAL), new Character('\u2243'));
			official.put(new EntityKey("ne"), new Character('\u2260'));
			alias.put(new EntityKey("neq", ALIAS_OFFICIAL), new Character('\u2260'));
			alias.put(new EntityKey("NotEqual", ALIAS_OFFICIAL), new Character('\u2260'));
			official.put(new EntityKey("nlt"), new Character('\u226e'));
			alias.put(new EntityKey("nless", ALIAS_OFFICIAL), new Character('\u226e'));
			alias.put(new EntityKey("NotLess", ALIAS_OFFICIAL), new Character('\u226e'));
			official.put(new EntityKey("ngt"), new Character('\u226f'));
			alias.put(new EntityKey("ngtr", ALIAS_OFFICIAL), new Character('\u226f'));
			alias.put(new EntityKey("NotGreater", ALIAS_OFFICIAL), new Character('\u226f'));
			official.put(new EntityKey("nle"), new Character('\u2270'));
			alias.put(new EntityKey("nleq", ALIAS_OFFICIAL), new Character('\u2270'));
			alias.put(new EntityKey("NotLessEqual", ALIAS_OFFICIAL), new Character('\u2270'));
			// nlE and nles share a private-use char. The dump shows it in teal, and the reverse
			// lookups may return either name.
			official.put(new EntityKey("nlE"), new Character('\ue270'));
			official.put(new EntityKey("nles"), new Character('\ue270'));
			alias.put(new EntityKey("nleqslant", ALIAS_OFFICIAL), new Character('\ue270'));
			alias.put(new EntityKey("NotLessSlantEqual", ALIAS_OFFICIAL), new Character('\ue270'));
			official.put(new EntityKey("nge"), new Character('\u2271'));
			alias.put(new EntityKey("NotGreaterEqual", ALIAS_OFFICIAL), new Character('\u2271'));
			alias.put(new EntityKey("ngeq", ALIAS_OFFICIAL), new Character('\u2271'));
			official.put(new EntityKey("ngE"), new Character('\ue271'));
			official.put(new EntityKey("nges"), new Character('\ue271'));
			alias.put(new EntityKey("ngeqslant", ALIAS_OFFICIAL), new Character('\ue271'));
			alias.put(new EntityKey("NotGreaterSlantEqual", ALIAS_OFFICIAL), new Character('\ue271'));
			official.put(new EntityKey("nsube"), new Character('\u2288'));
			official.put(new EntityKey("nsubE"), new Character('\u2288'));
			alias.put(new EntityKey("nsubseteq", ALIAS_OFFICIAL), new Character('\u2288'));
			alias.put(new EntityKey("NotSubsetEqual", ALIAS_OFFICIAL), new Character('\u2288'));
			official.put(new EntityKey("nsupe"), new Character('\u2289'));
			official.put(new EntityKey("nsupE"), new Character('\u2289'));
			alias.put(new EntityKey("nsupseteq", ALIAS_OFFICIAL), new Character('\u2289'));
			alias.put(new EntityKey("NotSupersetEqual", ALIAS_OFFICIAL), new Character('\u2289'));
			official.put(new EntityKey("nsub"), new Character('\u2284'));
			official.put(new EntityKey("vnsub"), new Character('\u2284'));
			alias.put(new EntityKey("nsubset", ALIAS_OFFICIAL), new Character('\u2284'));
			alias.put(new EntityKey("NotSubset", ALIAS_OFFICIAL), new Character('\u2284'));
			alias.put(new EntityKey("sublineh", ALIAS_WEBEQ), new Character('\u2284'));
			official.put(new EntityKey("nsup"), new Character('\u2285'));
			official.put(new EntityKey("vnsup"), new Character('\u2285'));
			alias.put(new EntityKey("nsupset", ALIAS_OFFICIAL), new Character('\u2285'));
			alias.put(new EntityKey("NotSuperset", ALIAS_OFFICIAL), new Character('\u2285'));
			alias.put(new EntityKey("suplineh", ALIAS_WEBEQ), new Character('\u2285'));
			official.put(new EntityKey("npar"), new Character('\u2226'));
			alias.put(new EntityKey("nparallel", ALIAS_OFFICIAL), new Character('\u2226'));
			alias.put(new EntityKey("NotDoubleVerticalBar", ALIAS_OFFICIAL), new Character('\u2226'));
			official.put(new EntityKey("ncong"), new Character('\u2247'));
			alias.put(new EntityKey("NotTildeFullEqual", ALIAS_OFFICIAL), new Character('\u2247'));
			official.put(new EntityKey("nmid"), new Character('\u2224'));
			alias.put(new EntityKey("NotVerticalBar", ALIAS_OFFICIAL), new Character('\u2224'));

			// The big-operator sizes use private-use chars with only ALIAS_WEBEQ names, so
			// getEntityName and getPreferredName return null for them. Those with an official
			// x-prefixed name, such as xotimes, do get that name back.
			alias.put(new EntityKey("xsum", ALIAS_WEBEQ), new Character('\ue211'));
			alias.put(new EntityKey("bigsum", ALIAS_WEBEQ), new Character('\ue211'));
			alias.put(new EntityKey("xprod", ALIAS_WEBEQ), new Character('\ue20f'));
			alias.put(new EntityKey("bigprod", ALIAS_WEBEQ), new Character('\ue20f'));
			alias.put(new EntityKey("xint", ALIAS_WEBEQ), new Character('\ue22b'));
			alias.put(new EntityKey("bigint", ALIAS_WEBEQ), new Character('\ue22b'));
			alias.put(new EntityKey("xconint", ALIAS_WEBEQ), new Character('\ue22e'));
			alias.put(new EntityKey("bigconint", ALIAS_WEBEQ), new Character('\ue22e'));
			alias.put(new EntityKey("bigoint", ALIAS_WEBEQ), new Character('\ue22e'));
			official.put(new EntityKey("xotimes"), new Character('\u2a02'));
			alias.put(new EntityKey("bigotimes", ALIAS_OFFICIAL), new Character('\u2a02'));
			official.put(new EntityKey("xoplus"), new Character('\u2a01'));
			alias.put(new EntityKey("bigoplus", ALIAS_OFFICIAL), new Character('\u2a01'));
			official.put(new EntityKey("xcap"), new Character('\u22c2'));
			alias.put(new EntityKey("bigcap", ALIAS_OFFICIAL), new Character('\u22c2'));
			alias.put(new EntityKey("Intersection", ALIAS_OFFICIAL), new Character('\u22c2'));
			official.put(new EntityKey("xcup"), new Character('\u22c3'));
			alias.put(new EntityKey("bigcup", ALIAS_OFFICIAL), new Character('\u22c3'));
			alias.put(new EntityKey("Union", ALIAS_OFFICIAL), new Character('\u22c3'));
			official.put(new EntityKey("xwedge"), new Character('\u22c0'));
			alias.put(new EntityKey("Wedge", ALIAS_OFFICIAL), new Character('\u22c0'));
			alias.put(new EntityKey("bigwedge", ALIAS_OFFICIAL), new Character('\u22c0'));
			alias.put(new EntityKey("xcoprod", ALIAS_WEBEQ), new Character('\ue210'));
			alias.put(new EntityKey("bigcoprod", ALIAS_WEBEQ), new Character('\ue210'));
			alias.put(new EntityKey("bigiint", ALIAS_WEBEQ), new Character('\ue22c'));
			alias.put(new EntityKey("xInt", ALIAS_WEBEQ), new Character('\ue22c'));
			alias.put(new EntityKey("bigiiint", ALIAS_WEBEQ), new Character('\ue22d'));
			alias.put(new EntityKey("xtint", ALIAS_WEBEQ), new Character('\ue22d'));

			// arrows
			official.put(new EntityKey("nlarr"), new Character('\u219a'));
			alias.put(new EntityKey("nleftarrow", ALIAS_OFFICIAL), new Character('\u219a'));
			official.put(new EntityKey("nrarr"), new Character('\u219b'));
			alias.put(new EntityKey("nrightarrow", ALIAS_OFFICIAL), new Character('\u219b'));
			official.put(new EntityKey("nharr"), new Character('\u21ae'));
			alias.put(new EntityKey("nleftrightarrow", ALIAS_OFFICIAL), new Character('\u21ae'));
			official.put(new EntityKey("nlArr"), new Character('\u21cd'));
			alias.put(new EntityKey("nLeftarrow", ALIAS_OFFICIAL), new Character('\u21cd'));
			official.put(new EntityKey("nrArr"), new Character('\u21cf'));
			alias.put(new EntityKey("nRightarrow", ALIAS_OFFICIAL), new Character('\u21cf'));
			official.put(new EntityKey("nhArr"), new Character('\u21ce'));
			alias.put(new EntityKey("nLeftrightarrow", ALIAS_OFFICIAL), new Character('\u21ce'));
			official.put(new EntityKey("rharu"), new Character('\u21c0'));
			alias.put(new EntityKey("rightharpoonup", ALIAS_OFFICIAL), new Character('\u21c0'));
			alias.put(new EntityKey("RightVector", ALIAS_OFFICIAL), new Character('\u21c0'));

			// harpoon
			official.put(new EntityKey("lharu"), new Character('\u21bc'));
			alias.put(new EntityKey("leftharpoonup", ALIAS_OFFICIAL), new Character('\u21bc'));
			alias.put(new EntityKey("LeftVector", ALIAS_OFFICIAL), new Character('\u21bc'));
			official.put(new EntityKey("mumap"), new Character('\u22b8'));
			alias.put(new EntityKey("multimap", ALIAS_OFFICIAL), new Character('\u22b8'));
			official.put(new EntityKey("zigrarr"), new Character('\u21dd'));
			official.put(new EntityKey("dzigrarr"), new Character('\u21dd'));
			official.put(new EntityKey("harrw"), new Character('\u21ad'));
			alias.put(new EntityKey("leftrightsquigarrow", ALIAS_OFFICIAL), new Character('\u21ad'));
			official.put(new EntityKey("lrarr"), new Character('\u21c6'));
			official.put(new EntityKey("rlarr"), new Character('\u21c4'));

			// Circled and boxed operators
			official.put(new EntityKey("ominus"), new Character('\u2296'));
			alias.put(new EntityKey("CircleMinus", ALIAS_OFFICIAL), new Character('\u2296'));
			official.put(new EntityKey("odot"), new Character('\u2299'));
			alias.put(new EntityKey("CircleDot", ALIAS_OFFICIAL), new Character('\u2299'));
			official.put(new EntityKey("osol"), new Character('\u2298'));
			official.put(new EntityKey("plusb"), new Character('\u229e'));
			alias.put(new EntityKey("boxplus", ALIAS_OFFICIAL), new Character('\u229e'));
			official.put(new EntityKey("minusb"), new Character('\u229f'));
			alias.put(new EntityKey("boxminus", ALIAS_OFFICIAL), new Character('\u229f'));
			official.put(new EntityKey("timesb"), new Character('\u22a0'));
			alias.put(new EntityKey("boxtimes", ALIAS_OFFICIAL), new Character('\u22a0'));
			official.put(new EntityKey("sdotb"), new Character('\u22a1'));
			alias.put(new EntityKey("dotsquare", ALIAS_OFFICIAL), new Character('\u22a1'));
			official.put(new EntityKey("plusdo"), new Character('\u2214'));
			official.put(new EntityKey("wreath"), new Character('\u2240'));
			alias.put(new EntityKey("wr", ALIAS_OFFICIAL), new Character('\u2240'));
			alias.put(new EntityKey("VerticalTilde", ALIAS_OFFICIAL), new Character('\u2240'));
			official.put(new EntityKey("xodot"), new Character('\u2a00'));
			alias.put(new EntityKey("bigodot", ALIAS_OFFICIAL), new Character('\u2a00'));
			official.put(new EntityKey("xvee"), new Character('\u22c1'));
			alias.put(new EntityKey("bigvee", ALIAS_OFFICIAL), new Character('\u22c1'));
			alias.put(new EntityKey("Vee", ALIAS_OFFICIAL), new Character('\u22c1'));

			// Double lined letters
			alias.put(new EntityKey("Bbb_A", ALIAS_WEBEQ), new Character('\uf080'));
			official.put(new EntityKey("Aopf"), new Character('\uf080'));
			alias.put(new EntityKey("Bbb_B", ALIAS_WEBEQ), new Character('\uf081'));
			official.put(new EntityKey("Bopf"), new Character('\uf081'));
			alias.put(new EntityKey("Bbb_C", ALIAS_WEBEQ), new Character('\u2102'));
			official.put(new EntityKey("Copf"), new Character('\u2102'));
			alias.put(new EntityKey("Bbb_D", ALIAS_WEBEQ), new Character('\uf083'));
			official.put(new EntityKey("Dopf"), new Character('\uf083'));
			alias.put(new EntityKey("Bbb_E", ALIAS_WEBEQ), new Character('\uf084'));
			official.put(new EntityKey("Eopf"), new Character('\uf084'));
			alias.put(new EntityKey("Bbb_F", ALIAS_WEBEQ), new Character('\uf085'));
			official.put(new EntityKey("Fopf"), new Character('\uf085'));
			alias.put(new EntityKey("Bbb_G", ALIAS_WEBEQ), new Character('\uf086'));
			official.put(new EntityKey("Gopf"), new Character('\uf086'));
			alias.put(new EntityKey("Bbb_H", ALIAS_WEBEQ), new Character('\u210d'));
			// quaternions and Hopf are both official for this char, and quaterions is an
			// ALIAS_WEBEQ alias spelled as it stands. The reverse scans may return either official
			// name.
			official.put(new EntityKey("quaternions"), new Character('\u210d'));
			alias.put(new EntityKey("quaterions", ALIAS_WEBEQ), new Character('\u210d'));
			official.put(new EntityKey("Hopf"), new Character('\u210d'));
			alias.put(new EntityKey("Bbb_I", ALIAS_WEBEQ), new Character('\uf088'));
			official.put(new EntityKey("Iopf"), new Character('\uf088'));
			alias.put(new EntityKey("Bbb_J", ALIAS_WEBEQ), new Character('\uf089'));
			official.put(new EntityKey("Jopf"), new Character('\uf089'));
			alias.put(new EntityKey("Bbb_K", ALIAS_WEBEQ), new Character('\uf08a'));
			official.put(new EntityKey("Kopf"), new Character('\uf08a'));
			alias.put(new EntityKey("Bbb_L", ALIAS_WEBEQ), new Character('\uf08b'));
			official.put(new EntityKey("Lopf"), new Character('\uf08b'));
			alias.put(new EntityKey("Bbb_M", ALIAS_WEBEQ), new Character('\uf08c'));
			official.put(new EntityKey("Mopf"), new Character('\uf08c'));
			alias.put(new EntityKey("Bbb_N", ALIAS_WEBEQ), new Character('\u2115'));
			official.put(new EntityKey("Nopf"), new Character('\u2115'));
			alias.put(new EntityKey("Bbb_O", ALIAS_WEBEQ), new Character('\uf08e'));
			official.put(new EntityKey("Oopf"), new Character('\uf08e'));
			alias.put(new EntityKey("Bbb_P", ALIAS_WEBEQ), new Character('\u2119'));
			official.put(new EntityKey("Popf"), new Character('\u2119'));
			alias.put(new EntityKey("Bbb_Q", ALIAS_WEBEQ), new Character('\u211a'));
			// For Q and R, the opf names are ALIAS_OFFICIAL aliases, while rationals and reals are
			// the official entries. So getEntityName returns rationals and reals for those chars.
			alias.put(new EntityKey("Qopf", ALIAS_OFFICIAL), new Character('\u211a'));
			official.put(new EntityKey("rationals"), new Character('\u211a'));
			alias.put(new EntityKey("Bbb_R", ALIAS_WEBEQ), new Character('\u211d'));
			alias.put(new EntityKey("Ropf", ALIAS_OFFICIAL), new Character('\u211d'));
			official.put(new EntityKey("reals"), new Character('\u211d'));
			alias.put(new EntityKey("Bbb_S", ALIAS_WEBEQ), new Character('\uf092'));
			official.put(new EntityKey("Sopf"), new Character('\uf092'));
			alias.put(new EntityKey("Bbb_T", ALIAS_WEBEQ), new Character('\uf093'));
			official.put(new EntityKey("Topf"), new Character('\uf093'));
			alias.put(new EntityKey("Bbb_U", ALIAS_WEBEQ), new Character('\uf094'));
			official.put(new EntityKey("Uopf"), new Character('\uf094'));
			alias.put(new EntityKey("Bbb_V", ALIAS_WEBEQ), new Character('\uf095'));
			official.put(new EntityKey("Vopf"), new Character('\uf095'));
			alias.put(new EntityKey("Bbb_W", ALIAS_WEBEQ), new Character('\uf096'));
			official.put(new EntityKey("Wopf"), new Character('\uf096'));
			alias.put(new EntityKey("Bbb_X", ALIAS_WEBEQ), new Character('\uf097'));
			official.put(new EntityKey("Xopf"), new Character('\uf097'));
			alias.put(new EntityKey("Bbb_Y", ALIAS_WEBEQ), new Character('\uf098'));
			official.put(new EntityKey("Yopf"), new Character('\uf098'));
			alias.put(new EntityKey("Bbb_Z", ALIAS_WEBEQ), new Character('\u2124'));
			official.put(new EntityKey("Zopf"), new Character('\u2124'));
			// Z has two official names, Zopf and integers, so the reverse scans may return either.
			official.put(new EntityKey("integers"), new Character('\u2124'));

			official.put(new EntityKey("asymp"), new Character('\u224d'));
			alias.put(new EntityKey("CupCap", ALIAS_OFFICIAL), new Character('\u224d'));
			official.put(new EntityKey("cire"), new Character('\u2257'));
			alias.put(new EntityKey("circeq", ALIAS_OFFICIAL), new Character('\u2257'));
			official.put(new EntityKey("wedgeq"), new Character('\u2259'));
			official.put(new EntityKey("veeeq"), new Character('\u225a'));
			official.put(new EntityKey("easter"), new Character('\u2a6e'));
			official.put(new EntityKey("trie"), new Character('\u225c'));
			alias.put(new EntityKey("triangleq", ALIAS_OFFICIAL), new Character('\u225c'));
			official.put(new EntityKey("equest"), new Character('\u225f'));
			official.put(new EntityKey("fork"), new Character('\u22d4'));
			alias.put(new EntityKey("pitchfork", ALIAS_OFFICIAL), new Character('\u22d4'));
			official.put(new EntityKey("ltdot"), new Character('\u22d6'));
			alias.put(new EntityKey("lessdot", ALIAS_OFFICIAL), new Character('\u22d6'));
			official.put(new EntityKey("gtdot"), new Character('\u22d7'));
			official.put(new EntityKey("Ll"), new Character('\u22d8'));
			alias.put(new EntityKey("lll", ALIAS_WEBEQ), new Character('\u22d8'));
			official.put(new EntityKey("Gg"), new Character('\u22d9'));
			alias.put(new EntityKey("ggg", ALIAS_OFFICIAL), new Character('\u22d9'));
			official.put(new EntityKey("lthree"), new Character('\u22cb'));
			alias.put(new EntityKey("leftthreetimes", ALIAS_OFFICIAL), new Character('\u22cb'));
			official.put(new EntityKey("rthree"), new Character('\u22cc'));
			alias.put(new EntityKey("rightfthreetimes", ALIAS_WEBEQ), new Character('\u22cc'));
			official.put(new EntityKey("ltrie"), new Character('\u22b4'));
			alias.put(new EntityKey("trianglelefteq", ALIAS_OFFICIAL), new Character('\u22b4'));
			alias.put(new EntityKey("LeftTriangleEqual", ALIAS_OFFICIAL), new Character('\u22b4'));
			official.put(new EntityKey("rtrie"), new Character('\u22b5'));
			alias.put(new EntityKey("trianglerighteq", ALIAS_OFFICIAL), new Character('\u22b5'));
			alias.put(new EntityKey("RightTriangleEqual", ALIAS_OFFICIAL), new Character('\u22b5'));
			official.put(new EntityKey("dashv"), new Character('\u22a3'));
			alias.put(new EntityKey("LeftTee", ALIAS_OFFICIAL), new Character('\u22a3'));
			official.put(new EntityKey("vdash"), new Character('\u22a2'));
			alias.put(new EntityKey("RightTee", ALIAS_OFFICIAL), new Character('\u22a2'));
			official.put(new EntityKey("vDash"), new Character('\u22a8'));
			alias.put(new EntityKey("DoubleRightTee", ALIAS_OFFICIAL), new Character('\u22a8'));
			official.put(new EntityKey("Vdash"), new Character('\u22a9'));
			alias.put(new EntityKey("nasymp", ALIAS_WEBEQ), new Character('\u226d'));
			alias.put(new EntityKey("NotCupCap", ALIAS_OFFICIAL), new Character('\u226d'));
			official.put(new EntityKey("lne"), new Character('\u2a87'));
			alias.put(new EntityKey("lneq", ALIAS_OFFICIAL), new Character('\u2a87'));
			official.put(new EntityKey("gne"), new Character('\u2a88'));
			alias.put(new EntityKey("gneq", ALIAS_OFFICIAL), new Character('\u2a88'));
			official.put(new EntityKey("nsim"), new Character('\u2241'));
			alias.put(new EntityKey("NotTilde", ALIAS_OFFICIAL), new Character('\u2241'));
			official.put(new EntityKey("nsime"), new Character('\u2244'));
			alias.put(new EntityKey("nsimeq", ALIAS_OFFICIAL), new Character('\u2244'));
			alias.put(new EntityKey("NotTildeEqual", ALIAS_OFFICIAL), new Character('\u2244'));
			official.put(new EntityKey("simne"), new Character('\u2246'));
			official.put(new EntityKey("nap"), new Character('\u2249'));
			alias.put(new EntityKey("napprox", ALIAS_OFFICIAL), new Character('\u2249'));
			alias.put(new EntityKey("NotTildeTilde", ALIAS_OFFICIAL), new Character('\u2249'));
			official.put(new EntityKey("nequiv"), new Character('\u2262'));
			alias.put(new EntityKey("NotCongruent", ALIAS_OFFICIAL), new Character('\u2262'));
			official.put(new EntityKey("nltri"), new Character('\u22ea'));
			alias.put(new EntityKey("ntriangleleft", ALIAS_OFFICIAL), new Character('\u22ea'));
			alias.put(new EntityKey("NotLeftTriangle", ALIAS_OFFICIAL), new Character('\u22ea'));
			official.put(new EntityKey("nrtri"), new Character('\u22eb'));
			alias.put(new EntityKey("ntriangleright", ALIAS_OFFICIAL), new Character('\u22eb'));
			alias.put(new EntityKey("NotRightTriangle", ALIAS_OFFICIAL), new Character('\u22eb'));
			official.put(new EntityKey("nltrie"), new Character('\u22ec'));
			alias.put(new EntityKey("ntrianglelefteq", ALIAS_OFFICIAL), new Character('\u22ec'));
			alias.put(new EntityKey("NotLeftTriangleEqual", ALIAS_OFFICIAL), new Character('\u22ec'));
			official.put(new EntityKey("nrtrie"), new Character('\u22ed'));
			alias.put(new EntityKey("ntrianglerighteq", ALIAS_OFFICIAL), new Character('\u22ed'));
			alias.put(new EntityKey("NotRightTriangleEqual", ALIAS_OFFICIAL), new Character('\u22ed'));
			official.put(new EntityKey("notni"), new Character('\u220c'));
			alias.put(new EntityKey("NotReverseElement", ALIAS_OFFICIAL), new Character('\u220c'));
			official.put(new EntityKey("subne"), new Character('\u228a'));
			alias.put(new EntityKey("subsetneq", ALIAS_OFFICIAL), new Character('\u228a'));
			official.put(new EntityKey("subnE"), new Character('\u2acb'));
			alias.put(new EntityKey("subsetneqq", ALIAS_OFFICIAL), new Character('\u2acb'));
			official.put(new EntityKey("supne"), new Character('\u228b'));
			alias.put(new EntityKey("supsetneq", ALIAS_OFFICIAL), new Character('\u228b'));
			official.put(new EntityKey("nvdash"), new Character('\u22ac'));
			official.put(new EntityKey("nvDash"), new Character('\u22ad'));
			official.put(new EntityKey("nVdash"), new Character('\u22ae'));
			official.put(new EntityKey("nVDash"), new Character('\u22af'));
			official.put(new EntityKey("lnE"), new Character('\u2268'));
			alias.put(new EntityKey("lneqq", ALIAS_OFFICIAL), new Character('\u2268'));
			official.put(new EntityKey("gnE"), new Character('\u2269'));
			alias.put(new EntityKey("gneqq", ALIAS_OFFICIAL), new Character('\u2269'));

			// Fraktur letters
			alias.put(new EntityKey("frak_A", ALIAS_WEBEQ), new Character('\uf000'));
			// Fraktur letters repeat the double-struck pattern, with frak_ aliases and fr official
			// names. Most of them are private-use chars.
			official.put(new EntityKey("Afr"), new Character('\uf000'));
			alias.put(new EntityKey("frak_B", ALIAS_WEBEQ), new Character('\uf001'));
			official.put(new EntityKey("Bfr"), new Character('\uf001'));
			alias.put(new EntityKey("frak_C", ALIAS_WEBEQ), new Character('\u212d'));
			official.put(new EntityKey("Cfr"), new Character('\u212d'));
			alias.put(new EntityKey("frak_D", ALIAS_WEBEQ), new Character('\uf003'));
			official.put(new EntityKey("Dfr"), new Character('\uf003'));
			alias.put(new EntityKey("frak_E", ALIAS_WEBEQ), new Character('\uf004'));
			official.put(new EntityKey("Efr"), new Character('\uf004'));
			alias.put(new EntityKey("frak_F", ALIAS_WEBEQ), new Character('\uf005'));
			official.put(new EntityKey("Ffr"), new Character('\uf005'));
			alias.put(new EntityKey("frak_G", ALIAS_WEBEQ), new Character('\uf006'));
			official.put(new EntityKey("Gfr"), new Character('\uf006'));
			alias.put(new EntityKey("frak_H", ALIAS_WEBEQ), new Character('\u210c'));
			official.put(new EntityKey("Hfr"), new Character('\u210c'));
			alias.put(new EntityKey("frak_I", ALIAS_WEBEQ), new Character('\u2111'));
			// Ifr shares its char with image, and Rfr shares its char with real, giving two
			// official names per char.
			official.put(new EntityKey("Ifr"), new Character('\u2111'));
			alias.put(new EntityKey("frak_J", ALIAS_WEBEQ), new Character('\uf009'));
			official.put(new EntityKey("Jfr"), new Character('\uf009'));
			alias.put(new EntityKey("frak_K", ALIAS_WEBEQ), new Character('\uf00a'));
			official.put(new EntityKey("Kfr"), new Character('\uf00a'));
			alias.put(new EntityKey("frak_L", ALIAS_WEBEQ), new Character('\uf00b'));
			official.put(new EntityKey("Lfr"), new Character('\uf00b'));
			alias.put(new EntityKey("frak_M", ALIAS_WEBEQ), new Character('\uf00c'));
			official.put(new EntityKey("Mfr"), new Character('\uf00c'));
			alias.put(new EntityKey("frak_N", ALIAS_WEBEQ), new Character('\uf00d'));
			official.put(new EntityKey("Nfr"), new Character('\uf00d'));
			alias.put(new EntityKey("frak_O", ALIAS_WEBEQ), new Character('\uf00e'));
			official.put(new EntityKey("Ofr"), new Character('\uf00e'));
			alias.put(new EntityKey("frak_P", ALIAS_WEBEQ), new Character('\uf00f'));
			official.put(new EntityKey("Pfr"), new Character('\uf00f'));
			alias.put(new EntityKey("frak_Q", ALIAS_WEBEQ), new Character('\uf010'));
			official.put(new EntityKey("Qfr"), new Character('\uf010'));
			alias.put(new EntityKey("frak_R", ALIAS_WEBEQ), new Character('\u211c'));
			official.put(new EntityKey("Rfr"), new Character('\u211c'));
			alias.put(new EntityKey("frak_S", ALIAS_WEBEQ), new Character('\uf012'));
			official.put(new EntityKey("Sfr"), new Character('\uf012'));
			alias.put(new EntityKey("frak_T", ALIAS_WEBEQ), new Character('\uf013'));
			official.put(new EntityKey("Tfr"), new Character('\uf013'));
			alias.put(new EntityKey("frak_U", ALIAS_WEBEQ), new Character('\uf014'));
			official.put(new EntityKey("Ufr"), new Character('\uf014'));
			alias.put(new EntityKey("frak_V", ALIAS_WEBEQ), new Character('\uf015'));
			official.put(new EntityKey("Vfr"), new Character('\uf015'));
			alias.put(new EntityKey("frak_W", ALIAS_WEBEQ), new Character('\uf016'));
			official.put(new EntityKey("Wfr"), new Character('\uf016'));
			alias.put(new EntityKey("frak_X", ALIAS_WEBEQ), new Character('\uf017'));
			official.put(new EntityKey("Xfr"), new Character('\uf017'));
			alias.put(new EntityKey("frak_Y", ALIAS_WEBEQ), new Character('\uf018'));
			official.put(new EntityKey("Yfr"), new Character('\uf018'));
			alias.put(new EntityKey("frak_Z", ALIAS_WEBEQ), new Character('\u2128'));
			official.put(new EntityKey("Zfr"), new Character('\u2128'));
			alias.put(new EntityKey("frak_a", ALIAS_WEBEQ), new Character('\uf01a'));
			official.put(new EntityKey("afr"), new Character('\uf01a'));
			alias.put(new EntityKey("frak_b", ALIAS_WEBEQ), new Character('\uf01b'));
			official.put(new EntityKey("bfr"), new Character('\uf01b'));
			alias.put(new EntityKey("frak_c", ALIAS_WEBEQ), new Character('\uf01c'));
			official.put(new EntityKey("cfr"), new Character('\uf01c'));
			alias.put(new EntityKey("frak_d", ALIAS_WEBEQ), new Character('\uf01d'));
			official.put(new EntityKey("dfr"), new Character('\uf01d'));
			alias.put(new EntityKey("frak_e", ALIAS_WEBEQ), new Character('\uf01e'));
			official.put(new EntityKey("efr"), new Character('\uf01e'));
			alias.put(new EntityKey("frak_f", ALIAS_WEBEQ), new Character('\uf01f'));
			official.put(new EntityKey("ffr"), new Character('\uf01f'));
			alias.put(new EntityKey("frak_g", ALIAS_WEBEQ), new Character('\uf020'));
			official.put(new EntityKey("gfr"), new Character('\uf020'));
			alias.put(new EntityKey("frak_h", ALIAS_WEBEQ), new Character('\uf021'));
			official.put(new EntityKey("hfr"), new Character('\uf021'));
			alias.put(new EntityKey("frak_i", ALIAS_WEBEQ), new Character('\uf022'));
			official.put(new EntityKey("ifr"), new Character('\uf022'));
			alias.put(new EntityKey("frak_j", ALIAS_WEBEQ), new Character('\uf023'));
			official.put(new EntityKey("jfr"), new Character('\uf023'));
			alias.put(new EntityKey("frak_k", ALIAS_WEBEQ), new Character('\uf024'));
			official.put(new EntityKey("kfr"), new Character('\uf024'));
			alias.put(new EntityKey("frak_l", ALIAS_WEBEQ), new Character('\uf025'));
			official.put(new EntityKey("lfr"), new Character('\uf025'));
			alias.put(new EntityKey("frak_m", ALIAS_WEBEQ), new Character('\uf026'));
			official.put(new EntityKey("mfr"), new Character('\uf026'));
			alias.put(new EntityKey("frak_n", ALIAS_WEBEQ), new Character('\uf027'));
			official.put(new EntityKey("nfr"), new Character('\uf027'));
			alias.put(new EntityKey("frak_o", ALIAS_WEBEQ), new Character('\uf028'));
			official.put(new EntityKey("ofr"), new Character('\uf028'));
			alias.put(new EntityKey("frak_p", ALIAS_WEBEQ), new Character('\uf029'));
			official.put(new EntityKey("pfr"), new Character('\uf029'));
			alias.put(new EntityKey("frak_q", ALIAS_WEBEQ), new Character('\uf02a'));
			official.put(new EntityKey("qfr"), new Character('\uf02a'));
			alias.put(new EntityKey("frak_r", ALIAS_WEBEQ), new Character('\uf02b'));
			official.put(new EntityKey("rfr"), new Character('\uf02b'));
			alias.put(new EntityKey("frak_s", ALIAS_WEBEQ), new Character('\uf02c'));
			official.put(new EntityKey("sfr"), new Character('\uf02c'));
			alias.put(new EntityKey("frak_t", ALIAS_WEBEQ), new Character('\uf02d'));
			official.put(new EntityKey("tfr"), new Character('\uf02d'));
			alias.put(new EntityKey("frak_u", ALIAS_WEBEQ), new Character('\uf02e'));
			official.put(new EntityKey("ufr"), new Character('\uf02e'));
			alias.put(new EntityKey("frak_v", ALIAS_WEBEQ), new Character('\uf02f'));
			official.put(new EntityKey("vfr"), new Character('\uf02f'));
			alias.put(new EntityKey("frak_w", ALIAS_WEBEQ), new Character('\uf030'));
			official.put(new EntityKey("wfr"), new Character('\uf030'));
			alias.put(new EntityKey("frak_x", ALIAS_WEBEQ), new Character('\uf031'));
			official.put(new EntityKey("xfr"), new Character('\uf031'));
			alias.put(new EntityKey("frak_y", ALIAS_WEBEQ), new Character('\uf032'));
			official.put(new EntityKey("yfr"), new Character('\uf032'));
			alias.put(new EntityKey("frak_z", ALIAS_WEBEQ), new Character('\uf033'));
			official.put(new EntityKey("zfr"), new Character('\uf033'));

			// Script Letters
			alias.put(new EntityKey("cal_A", ALIAS_WEBEQ), new Character('\uf100'));
			// Script letters follow the same pattern, with cal_ aliases and scr official names.
			// Bscr, Hscr and Mscr each share their char with a second official name: bernou,
			// hamilt and phmmat.
			official.put(new EntityKey("Ascr"), new Character('\uf100'));
			alias.put(new EntityKey("cal_B", ALIAS_WEBEQ), new Character('\u212c'));
			official.put(new EntityKey("Bscr"), new Character('\u212c'));
			official.put(new EntityKey("bernou"), new Character('\u212c'));
			alias.put(new EntityKey("cal_C", ALIAS_WEBEQ), new Character('\uf102'));
			official.put(new EntityKey("Cscr"), new Character('\uf102'));
			alias.put(new EntityKey("cal_D", ALIAS_WEBEQ), new Character('\uf103'));
			official.put(new EntityKey("Dscr"), new Character('\uf103'));
			alias.put(new EntityKey("cal_E", ALIAS_WEBEQ), new Character('\u2130'));
			official.put(new EntityKey("Escr"), new Character('\u2130'));
			alias.put(new EntityKey("cal_F", ALIAS_WEBEQ), new Character('\u2131'));
			official.put(new EntityKey("Fscr"), new Character('\u2131'));
			alias.put(new EntityKey("cal_G", ALIAS_WEBEQ), new Character('\uf106'));
			official.put(new EntityKey("Gscr"), new Character('\uf106'));
			alias.put(new EntityKey("cal_H", ALIAS_WEBEQ), new Character('\u210b'));
			official.put(new EntityKey("Hscr"), new Character('\u210b'));
			official.put(new EntityKey("hamilt"), new Character('\u210b'));
			alias.put(new EntityKey("cal_I", ALIAS_WEBEQ), new Character('\u2110'));
			official.put(new EntityKey("Iscr"), new Character('\u2110'));
			alias.put(new EntityKey("cal_J", ALIAS_WEBEQ), new Character('\uf109'));
			official.put(new EntityKey("Jscr"), new Character('\uf109'));
			alias.put(new EntityKey("cal_K", ALIAS_WEBEQ), new Character('\uf10a'));
			official.put(new EntityKey("Kscr"), new Character('\uf10a'));
			alias.put(new EntityKey("cal_L", ALIAS_WEBEQ), new Character('\u2112'));
			official.put(new EntityKey("Lscr"), new Character('\u2112'));
			alias.put(new EntityKey("cal_M", ALIAS_WEBEQ), new Character('\u2133'));
			official.put(new EntityKey("Mscr"), new Character('\u2133'));
			official.put(new EntityKey("phmmat"), new Character('\u2133'));
			alias.put(new EntityKey("cal_N", ALIAS_WEBEQ), new Character('\uf10d'));
			official.put(new EntityKey("Nscr"), new Character('\uf10d'));
			alias.put(new EntityKey("cal_O", ALIAS_WEBEQ), new Character('\uf10e'));
			official.put(new EntityKey("Oscr"), new Character('\uf10e'));
			alias.put(new EntityKey("cal_P", ALIAS_WEBEQ), new Character('\uf10f'));
			official.put(new EntityKey("Pscr"), new Character('\uf10f'));
			alias.put(new EntityKey("cal_Q", ALIAS_WEBEQ), new Character('\uf110'));
			official.put(new EntityKey("Qscr"), new Character('\uf110'));
			alias.put(new EntityKey("cal_R", ALIAS_WEBEQ), new Character('\u211b'));
			official.put(new EntityKey("Rscr"), new Character('\u211b'));
			alias.put(new EntityKey("cal_S", ALIAS_WEBEQ), new Character('\uf112'));
			official.put(new EntityKey("Sscr"), new Character('\uf112'));
			alias.put(new EntityKey("cal_T", ALIAS_WEBEQ), new Character('\uf113'));
			official.put(new EntityKey("Tscr"), new Character('\uf113'));
			alias.put(new EntityKey("cal_U", ALIAS_WEBEQ), new Character('\uf114'));
			official.put(new EntityKey("Uscr"), new Character('\uf114'));
			alias.put(new EntityKey("cal_V", ALIAS_WEBEQ), new Character('\uf115'));
			official.put(new EntityKey("Vscr"), new Character('\uf115'));
			alias.put(new EntityKey("cal_W", ALIAS_WEBEQ), new Character('\uf116'));
			official.put(new EntityKey("Wscr"), new Character('\uf116'));
			alias.put(new EntityKey("cal_X", ALIAS_WEBEQ), new Character('\uf117'));
			official.put(new EntityKey("Xscr"), new Character('\uf117'));
			alias.put(new EntityKey("cal_Y", ALIAS_WEBEQ), new Character('\uf118'));
			official.put(new EntityKey("Yscr"), new Character('\uf118'));
			alias.put(new EntityKey("cal_Z", ALIAS_WEBEQ), new Character('\uf119'));
			official.put(new EntityKey("Zscr"), new Character('\uf119'));

			// Arrows
			official.put(new EntityKey("larrhk"), new Character('\u21a9'));
			alias.put(new EntityKey("hookleftarrow", ALIAS_OFFICIAL), new Character('\u21a9'));
			official.put(new EntityKey("harr"), new Character('\u2194'));
			alias.put(new EntityKey("leftrightarrow", ALIAS_OFFICIAL), new Character('\u2194'));
			// LeftRightArrow carries ALIAS_WEBEQ while its lowercase twin carries ALIAS_OFFICIAL;
			// both resolve to the char of harr.
			alias.put(new EntityKey("LeftRightArrow", ALIAS_WEBEQ), new Character('\u2194'));
			official.put(new EntityKey("varr"), new Character('\u2195'));
			alias.put(new EntityKey("updownarrow", ALIAS_OFFICIAL), new Character('\u2195'));
			alias.put(new EntityKey("UpDownArrow", ALIAS_WEBEQ), new Character('\u2195'));
			official.put(new EntityKey("nearr"), new Character('\u2197'));
			alias.put(new EntityKey("nearrow", ALIAS_OFFICIAL), new Character('\u2197'));
			alias.put(new EntityKey("UpperRightArrow", ALIAS_OFFICIAL), new Character('\u2197'));
			official.put(new EntityKey("searr"), new Character('\u2198'));
			alias.put(new EntityKey("searrow", ALIAS_OFFICIAL), new Character('\u2198'));
			alias.put(new EntityKey("LowerRightArrow", ALIAS_OFFICIAL), new Character('\u2198'));
			// searr has four aliases mixing both flags, and swarr below has three; only the
			// official arr names come back from getEntityName.
			alias.put(new EntityKey("drarr", ALIAS_WEBEQ), new Character('\u2198'));
			alias.put(new EntityKey("rarrd", ALIAS_WEBEQ), new Character('\u2198'));
			official.put(new EntityKey("swarr"), new Character('\u2199'));
			alias.put(new EntityKey("swarrow", ALIAS_OFFICIAL), new Character('\u2199'));
			alias.put(new EntityKey("dlarr", ALIAS_WEBEQ), new Character('\u2199'));
			alias.put(new EntityKey("LowerLeftArrow", ALIAS_OFFICIAL), new Character('\u2199'));
			official.put(new EntityKey("nwarr"), new Character('\u2196'));
			alias.put(new EntityKey("nwarrow", ALIAS_OFFICIAL), new Character('\u2196'));
			alias.put(new EntityKey("UpperLeftArrow", ALIAS_OFFICIAL), new Character('\u2196'));

			// Binary Operations
			official.put(new EntityKey("amalg"), new Character('\u2a3f'));
			official.put(new EntityKey("coprod"), new Character('\u2210'));
			alias.put(new EntityKey("Coproduct", ALIAS_WEBEQ), new Character('\u2210'));
			// bigtriangleup has no official partner in this group, but xutri at the end of the
			// fill is official for the same char, so getEntityName returns xutri.
			alias.put(new EntityKey("bigtriangleup", ALIAS_OFFICIAL), new Character('\u25b3'));
			official.put(new EntityKey("utri"), new Character('\u25b5'));
			alias.put(new EntityKey("EmptyUpTriangle", ALIAS_WEBEQ), new Character('\u25b5'));
			// The official xdtri leads four names for this char, and getEntityName returns xdtri.
			official.put(new EntityKey("xdtri"), new Character('\u25bf'));
			alias.put(new EntityKey("bigtriangledown", ALIAS_OFFICIAL), new Character('\u25bf'));
			alias.put(new EntityKey("dtri", ALIAS_WEBEQ), new Character('\u25bf'));
			alias.put(new EntityKey("EmptyDownTriangle", ALIAS_WEBEQ), new Character('\u25bf'));
			official.put(new EntityKey("or"), new Character('\u2228'));
			alias.put(new EntityKey("vee", ALIAS_OFFICIAL), new Character('\u2228'));

			// Punctuation and Connectors
			official.put(new EntityKey("bull"), new Character('\u2022'));
			alias.put(new EntityKey("bullet", ALIAS_OFFICIAL), new Character('\u2022'));
			alias.put(new EntityKey("bbull", ALIAS_WEBEQ), new Character('\u2022'));
			alias.put(new EntityKey("Bullet", ALIAS_WEBEQ), new Character('\u2022'));
			// squ and square are two official names for one char, with Box as an ALIAS_WEBEQ
			// alias.
			official.put(new EntityKey("squ"), new Character('\u25a1'));
			official.put(new EntityKey("square"), new Character('\u25a1'));
			alias.put(new EntityKey("Box", ALIAS_WEBEQ), new Character('\u25a1'));

			// others
			official.put(new EntityKey("lArr"), new Character('\u21d0'));
			// The byte cast is required because OR-ing two bytes yields an int in Java. With type
			// 6, both alias checks succeed and isOfficial stays false, so the dump appends this
			// name twice to its Aliases cell, once red and once plain. getEntityName's alias pass
			// would accept it, but lArr is found first anyway.
			alias.put(new EntityKey("Leftarrow", (byte) (ALIAS_WEBEQ | ALIAS_OFFICIAL)), new Character('\u21d0'));
			alias.put(new EntityKey("DoubleLeftArrow", ALIAS_OFFICIAL), new Character('\u21d0'));
			official.put(new EntityKey("uArr"), new Character('\u21d1'));
			alias.put(new EntityKey("Uparrow", ALIAS_OFFICIAL), new Character('\u21d1'));
			alias.put(new EntityKey("DoubleUpArrow", ALIAS_OFFICIAL), new Character('\u21d1'));
			official.put(new EntityKey("dArr"), new Character('\u21d3'));
			// Same combined type as Leftarrow; DoubleDownArrow, unlike its neighbours, carries
			// ALIAS_WEBEQ only.
			alias.put(new EntityKey("Downarrow", (byte) (ALIAS_WEBEQ | ALIAS_OFFICIAL)), new Character('\u21d3'));
			alias.put(new EntityKey("DoubleDownArrow", ALIAS_WEBEQ), new Character('\u21d3'));
			official.put(new EntityKey("vArr"), new Character('\u21d5'));
			alias.put(new EntityKey("Updownarrow", (byte) (ALIAS_WEBEQ | ALIAS_OFFICIAL)), new Character('\u21d5'));
			alias.put(new EntityKey("DoubleUpDownArrow", ALIAS_OFFICIAL), new Character('\u21d5'));
			official.put(new EntityKey("weierp"), new Character('\u2118'));
			alias.put(new EntityKey("wp", ALIAS_OFFICIAL), new Character('\u2118'));
			official.put(new EntityKey("flat"), new Character('\u266d'));
			official.put(new EntityKey("sharp"), new Character('\u266f'));
			official.put(new EntityKey("natur"), new Character('\u266e'));
			alias.put(new EntityKey("natural", ALIAS_OFFICIAL), new Character('\u266e'));
			official.put(new EntityKey("ell"), new Character('\u2113'));
			official.put(new EntityKey("there4"), new Character('\u2234'));
			alias.put(new EntityKey("therefore", ALIAS_OFFICIAL), new Character('\u2234'));
			alias.put(new EntityKey("Therefore", ALIAS_OFFICIAL), new Character('\u2234'));
			official.put(new EntityKey("becaus"), new Character('\u2235'));
			alias.put(new EntityKey("because", ALIAS_OFFICIAL), new Character('\u2235'));
			official.put(new EntityKey("CapitalDifferentialD"), new Character('\u2145'));
			// DD and dd differ only by case and map to different chars; each is an alias of one of
			// the DifferentialD names.
			alias.put(new EntityKey("DD", ALIAS_OFFICIAL), new Character('\u2145'));
			official.put(new EntityKey("DifferentialD"), new Character('\u2146'));
			alias.put(new EntityKey("dd", ALIAS_OFFICIAL), new Character('\u2146'));
			// ExponentialE and ee are both official, as are ImaginaryI and ii, while jj is an
			// ALIAS_WEBEQ alias of ImaginaryJ.
			official.put(new EntityKey("ExponentialE"), new Character('\u2147'));
			official.put(new EntityKey("ee"), new Character('\u2147'));
			official.put(new EntityKey("ImaginaryI"), new Character('\u2148'));
			official.put(new EntityKey("ii"), new Character('\u2148'));
			official.put(new EntityKey("ImaginaryJ"), new Character('\u2149'));
			alias.put(new EntityKey("jj", ALIAS_WEBEQ), new Character('\u2149'));
			official.put(new EntityKey("pr"), new Character('\u227a'));
			alias.put(new EntityKey("prec", ALIAS_OFFICIAL), new Character('\u227a'));
			official.put(new EntityKey("sc"), new Character('\u227b'));
			alias.put(new EntityKey("succ", ALIAS_OFFICIAL), new Character('\u227b'));
			official.put(new EntityKey("pre"), new Character('\u2aaf'));
			alias.put(new EntityKey("preceq", ALIAS_OFFICIAL), new Character('\u2aaf'));
			alias.put(new EntityKey("PrecedesEqual", ALIAS_OFFICIAL), new Character('\u2aaf'));
			official.put(new EntityKey("sce"), new Character('\u2ab0'));
			alias.put(new EntityKey("succeq", ALIAS_OFFICIAL), new Character('\u2ab0'));
			alias.put(new EntityKey("SucceedsEqual", ALIAS_OFFICIAL), new Character('\u2ab0'));
			official.put(new EntityKey("npr"), new Character('\u2280'));
			alias.put(new EntityKey("nprec", ALIAS_OFFICIAL), new Character('\u2280'));
			official.put(new EntityKey("nsc"), new Character('\u2281'));
			alias.put(new EntityKey("nsucc", ALIAS_OFFICIAL), new Character('\u2281'));
			official.put(new EntityKey("npre"), new Character('\ueaaf'));
			alias.put(new EntityKey("npreceq", ALIAS_OFFICIAL), new Character('\ueaaf'));
			official.put(new EntityKey("nsce"), new Character('\ueab0'));
			alias.put(new EntityKey("nsucceq", ALIAS_OFFICIAL), new Character('\ueab0'));
			official.put(new EntityKey("ltri"), new Character('\u25c3'));
			alias.put(new EntityKey("triangleleft", ALIAS_OFFICIAL), new Character('\u25c3'));
			official.put(new EntityKey("rtri"), new Character('\u25b9'));
			alias.put(new EntityKey("triangleright", ALIAS_OFFICIAL), new Character('\u25b9'));
			official.put(new EntityKey("prcue"), new Character('\u227c'));
			alias.put(new EntityKey("preccurlyeq", ALIAS_OFFICIAL), new Character('\u227c'));
			alias.put(new EntityKey("PrecedesSlantEqual", ALIAS_OFFICIAL), new Character('\u227c'));
			official.put(new EntityKey("sccue"), new Character('\u227d'));
			alias.put(new EntityKey("succcurlyeq", ALIAS_OFFICIAL), new Character('\u227d'));
			alias.put(new EntityKey("SucceedsSlantEqual", ALIAS_OFFICIAL), new Character('\u227d'));
			official.put(new EntityKey("angsph"), new Character('\u2222'));
			alias.put(new EntityKey("sphericalangle", ALIAS_WEBEQ), new Character('\u2222'));
			official.put(new EntityKey("angmsd"), new Character('\u2221'));
			alias.put(new EntityKey("measuredangle", ALIAS_OFFICIAL), new Character('\u2221'));
			official.put(new EntityKey("comp"), new Character('\u2201'));
			alias.put(new EntityKey("complement", ALIAS_OFFICIAL), new Character('\u2201'));

			// Shapes and math symbols
			official.put(new EntityKey("ltrif"), new Character('\u25c2'));
			alias.put(new EntityKey("blacktriangleleft", ALIAS_OFFICIAL), new Character('\u25c2'));
			official.put(new EntityKey("rtrif"), new Character('\u25b8'));
			alias.put(new EntityKey("blacktriangleright", ALIAS_OFFICIAL), new Character('\u25b8'));
			official.put(new EntityKey("utrif"), new Character('\u25b4'));
			alias.put(new EntityKey("blacktriangle", ALIAS_OFFICIAL), new Character('\u25b4'));
			official.put(new EntityKey("dtrif"), new Character('\u25be'));
			alias.put(new EntityKey("blacktriangledown", ALIAS_OFFICIAL), new Character('\u25be'));
			official.put(new EntityKey("ulcorn"), new Character('\u231c'));
			alias.put(new EntityKey("ulcorner", ALIAS_OFFICIAL), new Character('\u231c'));
			official.put(new EntityKey("urcorn"), new Character('\u231d'));
			alias.put(new EntityKey("urcorner", ALIAS_OFFICIAL), new Character('\u231d'));
			official.put(new EntityKey("dlcorn"), new Character('\u231e'));
			alias.put(new EntityKey("llcorner", ALIAS_OFFICIAL), new Character('\u231e'));
			official.put(new EntityKey("drcorn"), new Character('\u231f'));
			alias.put(new EntityKey("lrcorner", ALIAS_OFFICIAL), new Character('\u231f'));

			// ARROWS
			official.put(new EntityKey("rarrw"), new Character('\u219d'));
			alias.put(new EntityKey("rightsquigarrow", ALIAS_OFFICIAL), new Character('\u219d'));
			official.put(new EntityKey("Larr"), new Character('\u219e'));
			alias.put(new EntityKey("twoheadleftarrow", ALIAS_OFFICIAL), new Character('\u219e'));
			official.put(new EntityKey("Uarr"), new Character('\u219f'));
			official.put(new EntityKey("Rarr"), new Character('\u21a0'));
			alias.put(new EntityKey("twoheadrightarrow", ALIAS_OFFICIAL), new Character('\u21a0'));
			official.put(new EntityKey("Darr"), new Character('\u21a1'));
			official.put(new EntityKey("larrtl"), new Character('\u21a2'));
			alias.put(new EntityKey("leftarrowtail", ALIAS_OFFICIAL), new Character('\u21a2'));
			official.put(new EntityKey("rarrtl"), new Character('\u21a3'));
			alias.put(new EntityKey("rightarrowtail", ALIAS_OFFICIAL), new Character('\u21a3'));
			alias.put(new EntityKey("LeftTeeArrow", ALIAS_OFFICIAL), new Character('\u21a4'));
			official.put(new EntityKey("mapstoleft"), new Character('\u21a4'));
			alias.put(new EntityKey("UpTeeArrow", ALIAS_OFFICIAL), new Character('\u21a5'));
			official.put(new EntityKey("mapstoup"), new Character('\u21a5'));
			alias.put(new EntityKey("DownTeeArrow", ALIAS_OFFICIAL), new Character('\u21a7'));
			official.put(new EntityKey("mapstodown"), new Character('\u21a7'));
			official.put(new EntityKey("larrlp"), new Character('\u21ab'));
			alias.put(new EntityKey("looparrowleft", ALIAS_OFFICIAL), new Character('\u21ab'));
			official.put(new EntityKey("rarrlp"), new Character('\u21ac'));
			alias.put(new EntityKey("looparrowright", ALIAS_OFFICIAL), new Character('\u21ac'));
			official.put(new EntityKey("lsh"), new Character('\u21b0'));
			alias.put(new EntityKey("Lsh", ALIAS_OFFICIAL), new Character('\u21b0'));
			official.put(new EntityKey("rsh"), new Character('\u21b1'));
			alias.put(new EntityKey("Rsh", ALIAS_OFFICIAL), new Character('\u21b1'));
			official.put(new EntityKey("ldsh"), new Character('\u21b2'));
			official.put(new EntityKey("rdsh"), new Character('\u21b3'));
			official.put(new EntityKey("cularr"), new Character('\u21b6'));
			alias.put(new EntityKey("curvearrowleft", ALIAS_OFFICIAL), new Character('\u21b6'));
			official.put(new EntityKey("curarr"), new Character('\u21b7'));
			alias.put(new EntityKey("curvearrowright", ALIAS_OFFICIAL), new Character('\u21b7'));
			official.put(new EntityKey("olarr"), new Character('\u21ba'));
			alias.put(new EntityKey("circlearrowleft", ALIAS_OFFICIAL), new Character('\u21ba'));
			official.put(new EntityKey("orarr"), new Character('\u21bb'));
			alias.put(new EntityKey("circlearrowright", ALIAS_OFFICIAL), new Character('\u21bb'));
			official.put(new EntityKey("lhard"), new Character('\u21bd'));
			alias.put(new EntityKey("leftharpoondown", ALIAS_OFFICIAL), new Character('\u21bd'));
			alias.put(new EntityKey("DownLeftVector", ALIAS_OFFICIAL), new Character('\u21bd'));
			official.put(new EntityKey("uharr"), new Character('\u21be'));
			alias.put(new EntityKey("upharpoonright", ALIAS_OFFICIAL), new Character('\u21be'));
			alias.put(new EntityKey("RightUpVector", ALIAS_OFFICIAL), new Character('\u21be'));
			official.put(new EntityKey("uharl"), new Character('\u21bf'));
			alias.put(new EntityKey("upharpoonleft", ALIAS_OFFICIAL), new Character('\u21bf'));
			alias.put(new EntityKey("LeftUpVector", ALIAS_OFFICIAL), new Character('\u21bf'));
			official.put(new EntityKey("rhard"), new Character('\u21c1'));
			alias.put(new EntityKey("rightharpoondown", ALIAS_OFFICIAL), new Character('\u21c1'));
			alias.put(new EntityKey("DownRightVector", ALIAS_OFFICIAL), new Character('\u21c1'));
			official.put(new EntityKey("dharr"), new Character('\u21c2'));
			alias.put(new EntityKey("RightDownVector", ALIAS_OFFICIAL), new Character('\u21c2'));
			alias.put(new EntityKey("downharpoonright", ALIAS_OFFICIAL), new Character('\u21c2'));
			official.put(new EntityKey("dharl"), new Character('\u21c3'));
			alias.put(new EntityKey("LeftDownVector", ALIAS_OFFICIAL), new Character('\u21c3'));
			alias.put(new EntityKey("downharpoonleft", ALIAS_OFFICIAL), new Character('\u21c3'));
			official.put(new EntityKey("udarr"), new Character('\u21c5'));
			alias.put(new EntityKey("UpArrowDownArrow", ALIAS_OFFICIAL), new Character('\u21c5'));
			official.put(new EntityKey("llarr"), new Character('\u21c7'));
			alias.put(new EntityKey("leftleftarrows", ALIAS_OFFICIAL), new Character('\u21c7'));
			official.put(new EntityKey("uuarr"), new Character('\u21c8'));
			alias.put(new EntityKey("upuparrows", ALIAS_OFFICIAL), new Character('\u21c8'));
			official.put(new EntityKey("rrarr"), new Character('\u21c9'));
			alias.put(new EntityKey("rightrightarrows", ALIAS_OFFICIAL), new Character('\u21c9'));
			official.put(new EntityKey("ddarr"), new Character('\u21ca'));
			alias.put(new EntityKey("downdownarrows", ALIAS_OFFICIAL), new Character('\u21ca'));
			official.put(new EntityKey("lrhar"), new Character('\u21cb'));
			alias.put(new EntityKey("ReverseEquilibrium", ALIAS_OFFICIAL), new Character('\u21cb'));
			alias.put(new EntityKey("leftrightharpoons", ALIAS_OFFICIAL), new Character('\u21cb'));
			official.put(new EntityKey("rlhar"), new Character('\u21cc'));
			alias.put(new EntityKey("rightleftharpoons", ALIAS_OFFICIAL), new Character('\u21cc'));
			alias.put(new EntityKey("Equilibrium", ALIAS_OFFICIAL), new Character('\u21cc'));
			official.put(new EntityKey("nwArr"), new Character('\u21d6'));
			official.put(new EntityKey("neArr"), new Character('\u21d7'));
			official.put(new EntityKey("seArr"), new Character('\u21d8'));
			official.put(new EntityKey("swArr"), new Character('\u21d9'));
			official.put(new EntityKey("lAarr"), new Character('\u21da'));
			alias.put(new EntityKey("Lleftarrow", ALIAS_OFFICIAL), new Character('\u21da'));
			official.put(new EntityKey("rAarr"), new Character('\u21db'));
			alias.put(new EntityKey("Rrightarrow", ALIAS_OFFICIAL), new Character('\u21db'));
			official.put(new EntityKey("larrb"), new Character('\u21e4'));
			alias.put(new EntityKey("LeftArrowBar", ALIAS_OFFICIAL), new Character('\u21e4'));
			official.put(new EntityKey("rarrb"), new Character('\u21e5'));
			alias.put(new EntityKey("RightArrowBar", ALIAS_OFFICIAL), new Character('\u21e5'));
			official.put(new EntityKey("duarr"), new Character('\u21f5'));
			alias.put(new EntityKey("DownArrowUpArrow", ALIAS_OFFICIAL), new Character('\u21f5'));
			official.put(new EntityKey("loarr"), new Character('\u21fd'));
			official.put(new EntityKey("roarr"), new Character('\u21fe'));
			official.put(new EntityKey("hoarr"), new Character('\u21ff'));

			// General technical
			official.put(new EntityKey("lowast"), new Character('\u2217'));
			official.put(new EntityKey("angrt"), new Character('\u221f'));
			official.put(new EntityKey("Conint"), new Character('\u222f'));
			alias.put(new EntityKey("DoubleContourIntegral", ALIAS_OFFICIAL), new Character('\u222f'));
			official.put(new EntityKey("Cconint"), new Character('\u2230'));
			official.put(new EntityKey("cwint"), new Character('\u2231'));
			official.put(new EntityKey("cwconint"), new Character('\u2232'));
			alias.put(new EntityKey("ClockwiseContourIntegral", ALIAS_OFFICIAL), new Character('\u2232'));
			official.put(new EntityKey("awconint"), new Character('\u2233'));
			alias.put(new EntityKey("CounterClockwiseContourIntegral", ALIAS_OFFICIAL), new Character('\u2233'));
			official.put(new EntityKey("ratio"), new Character('\u2236'));
			official.put(new EntityKey("Colon"), new Character('\u2237'));
			alias.put(new EntityKey("Proportion", ALIAS_OFFICIAL), new Character('\u2237'));
			official.put(new EntityKey("minusd"), new Character('\u2238'));
			alias.put(new EntityKey("dotminus", ALIAS_OFFICIAL), new Character('\u2238'));
			official.put(new EntityKey("mDDot"), new Character('\u223a'));
			official.put(new EntityKey("homtht"), new Character('\u223b'));
			official.put(new EntityKey("bsim"), new Character('\u223d'));
			alias.put(new EntityKey("backsim", ALIAS_OFFICIAL), new Character('\u223d'));
			official.put(new EntityKey("ac"), new Character('\u223e'));
			alias.put(new EntityKey("mstpos", ALIAS_OFFICIAL), new Character('\u223e'));
			official.put(new EntityKey("acd"), new Character('\u223f'));
			// The explicit OFFICIAL argument matches the default. EqualTilde and eqsim use the
			// default constructor in alias, so they carry type OFFICIAL too, and the dump lists
			// all three names in the MathML Name cell.
			official.put(new EntityKey("esim", OFFICIAL), new Character('\u2242'));
			alias.put(new EntityKey("EqualTilde"), new Character('\u2242'));
			alias.put(new EntityKey("eqsim"), new Character('\u2242'));
			// approxeq is typed OFFICIAL in alias, so getEntityName would skip it even if this
			// char had no official name.
			official.put(new EntityKey("ape", OFFICIAL), new Character('\u224a'));
			alias.put(new EntityKey("approxeq"), new Character('\u224a'));
			official.put(new EntityKey("apid", OFFICIAL), new Character('\u224b'));
			official.put(new EntityKey("bcong"), new Character('\u224c'));
			alias.put(new EntityKey("backcong", ALIAS_OFFICIAL), new Character('\u224c'));
			official.put(new EntityKey("bump"), new Character('\u224e'));
			alias.put(new EntityKey("HumpDownHump", ALIAS_OFFICIAL), new Character('\u224e'));
			alias.put(new EntityKey("Bumpeq", ALIAS_OFFICIAL), new Character('\u224e'));
			official.put(new EntityKey("bumpe"), new Character('\u224f'));
			alias.put(new EntityKey("HumpEqual", ALIAS_OFFICIAL), new Character('\u224f'));
			alias.put(new EntityKey("bumpeq", ALIAS_OFFICIAL), new Character('\u224f'));
			official.put(new EntityKey("esdot"), new Character('\u2250'));
			alias.put(new EntityKey("DotEqual", ALIAS_OFFICIAL), new Character('\u2250'));
			alias.put(new EntityKey("doteq", ALIAS_OFFICIAL), new Character('\u2250'));
			official.put(new EntityKey("eDot"), new Character('\u2251'));
			alias.put(new EntityKey("doteqdot", ALIAS_OFFICIAL), new Character('\u2251'));
			official.put(new EntityKey("efDot"), new Character('\u2252'));
			alias.put(new EntityKey("fallingdotseq", ALIAS_OFFICIAL), new Character('\u2252'));
			official.put(new EntityKey("erDot"), new Character('\u2253'));
			alias.put(new EntityKey("risingdotseq", ALIAS_OFFICIAL), new Character('\u2253'));
			official.put(new EntityKey("colone"), new Character('\u2254'));
			alias.put(new EntityKey("coloneq", ALIAS_OFFICIAL), new Character('\u2254'));
			alias.put(new EntityKey("Assign", ALIAS_OFFICIAL), new Character('\u2254'));
			official.put(new EntityKey("ecolon"), new Character('\u2255'));
			alias.put(new EntityKey("eqcolon", ALIAS_OFFICIAL), new Character('\u2255'));
			official.put(new EntityKey("ecir"), new Character('\u2256'));
			alias.put(new EntityKey("eqcirc", ALIAS_OFFICIAL), new Character('\u2256'));
			official.put(new EntityKey("lE"), new Character('\u2266'));
			alias.put(new EntityKey("LessFullEqual", ALIAS_OFFICIAL), new Character('\u2266'));
			alias.put(new EntityKey("leqq", ALIAS_OFFICIAL), new Character('\u2266'));
			official.put(new EntityKey("gE"), new Character('\u2267'));
			alias.put(new EntityKey("GreaterFullEqual", ALIAS_OFFICIAL), new Character('\u2267'));
			alias.put(new EntityKey("geqq", ALIAS_OFFICIAL), new Character('\u2267'));
			official.put(new EntityKey("twixt"), new Character('\u226c'));
			alias.put(new EntityKey("between", ALIAS_OFFICIAL), new Character('\u226c'));
			official.put(new EntityKey("lsim"), new Character('\u2272'));
			alias.put(new EntityKey("LessTilde", ALIAS_OFFICIAL), new Character('\u2272'));
			alias.put(new EntityKey("lesssim", ALIAS_OFFICIAL), new Character('\u2272'));
			official.put(new EntityKey("gsim"), new Character('\u2273'));
			alias.put(new EntityKey("gtrsim", ALIAS_OFFICIAL), new Character('\u2273'));
			alias.put(new EntityKey("GreaterTilde", ALIAS_OFFICIAL), new Character('\u2273'));
			official.put(new EntityKey("nlsim"), new Character('\u2274'));
			alias.put(new EntityKey("NotLessTilde", ALIAS_OFFICIAL), new Character('\u2274'));
			official.put(new EntityKey("ngsim"), new Character('\u2275'));
			alias.put(new EntityKey("NotGreaterTilde", ALIAS_OFFICIAL), new Character('\u2275'));
			official.put(new EntityKey("lg"), new Character('\u2276'));
			alias.put(new EntityKey("lessgtr", ALIAS_OFFICIAL), new Character('\u2276'));
			alias.put(new EntityKey("LessGreater", ALIAS_OFFICIAL), new Character('\u2276'));
			official.put(new EntityKey("gl"), new Character('\u2277'));
			alias.put(new EntityKey("gtrless", ALIAS_OFFICIAL), new Character('\u2277'));
			alias.put(new EntityKey("GreaterLess", ALIAS_OFFICIAL), new Character('\u2277'));
			official.put(new EntityKey("ntlg"), new Character('\u2278'));
			alias.put(new EntityKey("NotLessGreater", ALIAS_OFFICIAL), new Character('\u2278'));
			official.put(new EntityKey("ntgl"), new Character('\u2279'));
			alias.put(new EntityKey("NotGreaterLess", ALIAS_OFFICIAL), new Character('\u2279'));
			official.put(new EntityKey("prsim"), new Character('\u227e'));
			alias.put(new EntityKey("precsim", ALIAS_OFFICIAL), new Character('\u227e'));
			alias.put(new EntityKey("PrecedesTilde", ALIAS_OFFICIAL), new Character('\u227e'));
			official.put(new EntityKey("scsim"), new Character('\u227f'));
			alias.put(new EntityKey("succsim", ALIAS_OFFICIAL), new Character('\u227f'));
			alias.put(new EntityKey("SucceedsTilde", ALIAS_OFFICIAL), new Character('\u227f'));
			official.put(new EntityKey("cupdot"), new Character('\u228d'));
			official.put(new EntityKey("uplus"), new Character('\u228e'));
			alias.put(new EntityKey("UnionPlus", ALIAS_OFFICIAL), new Character('\u228e'));
			official.put(new EntityKey("sqsub"), new Character('\u228f'));
			alias.put(new EntityKey("SquareSubset", ALIAS_OFFICIAL), new Character('\u228f'));
			alias.put(new EntityKey("sqsubset", ALIAS_OFFICIAL), new Character('\u228f'));
			official.put(new EntityKey("sqsup"), new Character('\u2290'));
			alias.put(new EntityKey("SquareSuperset", ALIAS_OFFICIAL), new Character('\u2290'));
			alias.put(new EntityKey("sqsupset", ALIAS_OFFICIAL), new Character('\u2290'));
			official.put(new EntityKey("sqsube"), new Character('\u2291'));
			alias.put(new EntityKey("SquareSubsetEqual", ALIAS_OFFICIAL), new Character('\u2291'));
			alias.put(new EntityKey("sqsubseteq", ALIAS_OFFICIAL), new Character('\u2291'));
			official.put(new EntityKey("sqsupe"), new Character('\u2292'));
			alias.put(new EntityKey("SquareSupersetEqual", ALIAS_OFFICIAL), new Character('\u2292'));
			alias.put(new EntityKey("sqsupseteq", ALIAS_OFFICIAL), new Character('\u2292'));
			official.put(new EntityKey("sqcap"), new Character('\u2293'));
			alias.put(new EntityKey("SquareIntersection", ALIAS_OFFICIAL), new Character('\u2293'));
			official.put(new EntityKey("sqcup"), new Character('\u2294'));
			alias.put(new EntityKey("SquareUnion", ALIAS_OFFICIAL), new Character('\u2294'));
			official.put(new EntityKey("ocir"), new Character('\u229a'));
			alias.put(new EntityKey("circledcirc", ALIAS_OFFICIAL), new Character('\u229a'));
			official.put(new EntityKey("oast"), new Character('\u229b'));
			alias.put(new EntityKey("circledast", ALIAS_OFFICIAL), new Character('\u229b'));
			official.put(new EntityKey("odash"), new Character('\u229d'));
			alias.put(new EntityKey("circleddash", ALIAS_OFFICIAL), new Character('\u229d'));
			official.put(new EntityKey("models"), new Character('\u22a7'));
			official.put(new EntityKey("Vvdash"), new Character('\u22aa'));
			official.put(new EntityKey("VDash"), new Character('\u22ab'));
			official.put(new EntityKey("prurel"), new Character('\u22b0'));
			official.put(new EntityKey("vltri"), new Character('\u22b2'));
			alias.put(new EntityKey("vartriangleleft", ALIAS_OFFICIAL), new Character('\u22b2'));
			alias.put(new EntityKey("LeftTriangle", ALIAS_OFFICIAL), new Character('\u22b2'));
			official.put(new EntityKey("vrtri"), new Character('\u22b3'));
			alias.put(new EntityKey("vartriangleright", ALIAS_OFFICIAL), new Character('\u22b3'));
			alias.put(new EntityKey("RightTriangle", ALIAS_OFFICIAL), new Character('\u22b3'));
			official.put(new EntityKey("origof"), new Character('\u22b6'));
			official.put(new EntityKey("imof"), new Character('\u22b7'));
			official.put(new EntityKey("hercon"), new Character('\u22b9'));
			official.put(new EntityKey("intcal"), new Character('\u22ba'));
			alias.put(new EntityKey("intercal", ALIAS_OFFICIAL), new Character('\u22ba'));
			official.put(new EntityKey("veebar"), new Character('\u22bb'));
			official.put(new EntityKey("barvee"), new Character('\u22bd'));
			official.put(new EntityKey("angrtvb"), new Character('\u22be'));
			official.put(new EntityKey("lrtri"), new Character('\u22bf'));
			official.put(new EntityKey("diam"), new Character('\u22c4'));
			alias.put(new EntityKey("diamond", ALIAS_OFFICIAL), new Character('\u22c4'));
			alias.put(new EntityKey("Diamond", ALIAS_OFFICIAL), new Character('\u22c4'));
			official.put(new EntityKey("sstarf"), new Character('\u22c6'));
			alias.put(new EntityKey("Star", ALIAS_OFFICIAL), new Character('\u22c6'));
			official.put(new EntityKey("divonx"), new Character('\u22c7'));
			alias.put(new EntityKey("divideontimes", ALIAS_OFFICIAL), new Character('\u22c7'));
			official.put(new EntityKey("bowtie"), new Character('\u22c8'));
			official.put(new EntityKey("bsime"), new Character('\u22cd'));
			alias.put(new EntityKey("backsimeq", ALIAS_OFFICIAL), new Character('\u22cd'));
			official.put(new EntityKey("cuvee"), new Character('\u22ce'));
			alias.put(new EntityKey("curlyvee", ALIAS_OFFICIAL), new Character('\u22ce'));
			official.put(new EntityKey("cuwed"), new Character('\u22cf'));
			alias.put(new EntityKey("curlywedge", ALIAS_OFFICIAL), new Character('\u22cf'));
			official.put(new EntityKey("Sub"), new Character('\u22d0'));
			alias.put(new EntityKey("Subset", ALIAS_OFFICIAL), new Character('\u22d0'));
			official.put(new EntityKey("Sup"), new Character('\u22d1'));
			alias.put(new EntityKey("Supset", ALIAS_OFFICIAL), new Character('\u22d1'));
			official.put(new EntityKey("Cap"), new Character('\u22d2'));
			official.put(new EntityKey("Cup"), new Character('\u22d3'));
			official.put(new EntityKey("epar"), new Character('\u22d5'));
			official.put(new EntityKey("leg"), new Character('\u22da'));
			alias.put(new EntityKey("LessEqualGreater", ALIAS_OFFICIAL), new Character('\u22da'));
			alias.put(new EntityKey("lesseqgtr", ALIAS_OFFICIAL), new Character('\u22da'));
			official.put(new EntityKey("gel"), new Character('\u22db'));
			alias.put(new EntityKey("gtreqless", ALIAS_OFFICIAL), new Character('\u22db'));
			alias.put(new EntityKey("GreaterEqualLess", ALIAS_OFFICIAL), new Character('\u22db'));
			official.put(new EntityKey("cuepr"), new Character('\u22de'));
			alias.put(new EntityKey("curlyeqprec", ALIAS_OFFICIAL), new Character('\u22de'));
			official.put(new EntityKey("cuesc"), new Character('\u22df'));
			alias.put(new EntityKey("curlyeqsucc", ALIAS_OFFICIAL), new Character('\u22df'));
			official.put(new EntityKey("nprcue"), new Character('\u22e0'));
			alias.put(new EntityKey("NotPrecedesSlantEqual", ALIAS_OFFICIAL), new Character('\u22e0'));
			official.put(new EntityKey("nsccue"), new Character('\u22e1'));
			alias.put(new EntityKey("NotSucceedsSlantEqual", ALIAS_OFFICIAL), new Character('\u22e1'));
			official.put(new EntityKey("nsqsube"), new Character('\u22e2'));
			alias.put(new EntityKey("NotSquareSubsetEqual", ALIAS_OFFICIAL), new Character('\u22e2'));
			official.put(new EntityKey("nsqsupe"), new Character('\u22e3'));
			alias.put(new EntityKey("NotSquareSupersetEqual", ALIAS_OFFICIAL), new Character('\u22e3'));
			official.put(new EntityKey("lnsim"), new Character('\u22e6'));
			// gnsim passes OFFICIAL explicitly, giving the same key as its neighbours built
			// without it.
			official.put(new EntityKey("gnsim", OFFICIAL), new Character('\u22e7'));
			official.put(new EntityKey("prnsim"), new Character('\u22e8'));
			alias.put(new EntityKey("precnsim", ALIAS_OFFICIAL), new Character('\u22e8'));
			official.put(new EntityKey("scnsim"), new Character('\u22e9'));
			alias.put(new EntityKey("succnsim", ALIAS_OFFICIAL), new Character('\u22e9'));
			official.put(new EntityKey("utdot"), new Character('\u22f0'));
			official.put(new EntityKey("disin"), new Character('\u22f2'));
			official.put(new EntityKey("isinsv"), new Character('\u22f3'));
			official.put(new EntityKey("isins"), new Character('\u22f4'));
			official.put(new EntityKey("isindot"), new Character('\u22f5'));
			official.put(new EntityKey("notinvc"), new Character('\u22f6'));
			official.put(new EntityKey("notinvb"), new Character('\u22f7'));
			official.put(new EntityKey("isinE"), new Character('\u22f9'));
			official.put(new EntityKey("nisd"), new Character('\u22fa'));
			official.put(new EntityKey("xnis"), new Character('\u22fb'));
			official.put(new EntityKey("nis"), new Character('\u22fc'));
			official.put(new EntityKey("notnivc"), new Character('\u22fd'));
			official.put(new EntityKey("notnivb"), new Character('\u22fe'));

			// misc
			official.put(new EntityKey("nvlArr"), new Character('\u2902'));
			official.put(new EntityKey("nvrArr"), new Character('\u2903'));
			official.put(new EntityKey("nvHarr"), new Character('\u2904'));
			official.put(new EntityKey("Map"), new Character('\u2905'));
			official.put(new EntityKey("lbarr"), new Character('\u290c'));
			official.put(new EntityKey("rbarr"), new Character('\u290d'));
			alias.put(new EntityKey("bkarow", ALIAS_OFFICIAL), new Character('\u290d'));
			official.put(new EntityKey("lBarr"), new Character('\u290e'));
			official.put(new EntityKey("rBarr"), new Character('\u290f'));
			alias.put(new EntityKey("dbkarow", ALIAS_OFFICIAL), new Character('\u290f'));
			official.put(new EntityKey("RBarr"), new Character('\u2910'));
			alias.put(new EntityKey("drbkarow", ALIAS_OFFICIAL), new Character('\u2910'));
			official.put(new EntityKey("DDotrahd"), new Character('\u2911'));
			official.put(new EntityKey("UpArrowBar"), new Character('\u2912'));
			official.put(new EntityKey("DownArrowBar"), new Character('\u2913'));
			official.put(new EntityKey("Rarrtl"), new Character('\u2916'));
			official.put(new EntityKey("latail"), new Character('\u2919'));
			official.put(new EntityKey("ratail"), new Character('\u291a'));
			official.put(new EntityKey("lAtail"), new Character('\u291b'));
			official.put(new EntityKey("rAtail"), new Character('\u291c'));
			official.put(new EntityKey("larrfs"), new Character('\u291d'));
			official.put(new EntityKey("rarrfs"), new Character('\u291e'));
			official.put(new EntityKey("larrbfs"), new Character('\u291f'));
			official.put(new EntityKey("rarrbfs"), new Character('\u2920'));
			official.put(new EntityKey("nwarhk"), new Character('\u2923'));
			official.put(new EntityKey("nearhk"), new Character('\u2924'));
			official.put(new EntityKey("searhk"), new Character('\u2925'));
			alias.put(new EntityKey("hksearow", ALIAS_OFFICIAL), new Character('\u2925'));
			official.put(new EntityKey("swarhk"), new Character('\u2926'));
			alias.put(new EntityKey("hkswarow", ALIAS_OFFICIAL), new Character('\u2926'));
			official.put(new EntityKey("nwnear"), new Character('\u2927'));
			official.put(new EntityKey("nesear"), new Character('\u2928'));
			alias.put(new EntityKey("toea", ALIAS_OFFICIAL), new Character('\u2928'));
			official.put(new EntityKey("seswar"), new Character('\u2929'));
			alias.put(new EntityKey("tosa", ALIAS_OFFICIAL), new Character('\u2929'));
			official.put(new EntityKey("swnwar"), new Character('\u292a'));
			official.put(new EntityKey("rarrc"), new Character('\u2933'));
			official.put(new EntityKey("cudarrr"), new Character('\u2935'));
			official.put(new EntityKey("ldca"), new Character('\u2936'));
			official.put(new EntityKey("rdca"), new Character('\u2937'));
			official.put(new EntityKey("cudarrl"), new Character('\u2938'));
			official.put(new EntityKey("larrpl"), new Character('\u2939'));
			official.put(new EntityKey("curarrm"), new Character('\u293c'));
			official.put(new EntityKey("cularrp"), new Character('\u293d'));
			official.put(new EntityKey("rarrpl"), new Character('\u2945'));
			official.put(new EntityKey("harrcir"), new Character('\u2948'));
			official.put(new EntityKey("Uarrocir"), new Character('\u2949'));
			official.put(new EntityKey("lurdshar"), new Character('\u294a'));
			official.put(new EntityKey("ldrushar"), new Character('\u294b'));

			// Vector harpoons
			official.put(new EntityKey("LeftRightVector"), new Character('\u294e'));
			official.put(new EntityKey("RightUpDownVector"), new Character('\u294f'));
			official.put(new EntityKey("DownLeftRightVector"), new Character('\u2950'));
			official.put(new EntityKey("LeftUpDownVector"), new Character('\u2951'));
			official.put(new EntityKey("LeftVectorBar"), new Character('\u2952'));
			official.put(new EntityKey("RightVectorBar"), new Character('\u2953'));
			official.put(new EntityKey("RightUpVectorBar"), new Character('\u2954'));
			official.put(new EntityKey("RightDownVectorBar"), new Character('\u2955'));
			official.put(new EntityKey("DownLeftVectorBar"), new Character('\u2956'));
			official.put(new EntityKey("DownRightVectorBar"), new Character('\u2957'));
			official.put(new EntityKey("LeftUpVectorBar"), new Character('\u2958'));
			official.put(new EntityKey("LeftDownVectorBar"), new Character('\u2959'));
			official.put(new EntityKey("LeftTeeVector"), new Character('\u295a'));
			official.put(new EntityKey("RightTeeVector"), new Character('\u295b'));
			official.put(new EntityKey("RightUpTeeVector"), new Character('\u295c'));
			official.put(new EntityKey("RightDownTeeVector"), new Character('\u295d'));
			official.put(new EntityKey("DownLeftTeeVector"), new Character('\u295e'));
			official.put(new EntityKey("DownRightTeeVector"), new Character('\u295f'));
			official.put(new EntityKey("LeftUpTeeVector"), new Character('\u2960'));
			official.put(new EntityKey("LeftDownTeeVector"), new Character('\u2961'));

			// more misc
			official.put(new EntityKey("lHar"), new Character('\u2962'));
			official.put(new EntityKey("uHar"), new Character('\u2963'));
			official.put(new EntityKey("rHar"), new Character('\u2964'));
			official.put(new EntityKey("dHar"), new Character('\u2965'));
			official.put(new EntityKey("luruhar"), new Character('\u2966'));
			official.put(new EntityKey("ldrdhar"), new Character('\u2967'));
			official.put(new EntityKey("ruluhar"), new Character('\u2968'));
			official.put(new EntityKey("rdldhar"), new Character('\u2969'));
			official.put(new EntityKey("lharul"), new Character('\u296a'));
			official.put(new EntityKey("llhard"), new Character('\u296b'));
			official.put(new EntityKey("rharul"), new Character('\u296c'));
			official.put(new EntityKey("lrhard"), new Character('\u296d'));
			official.put(new EntityKey("udhar"), new Character('\u296e'));
			alias.put(new EntityKey("UpEquilibrium", ALIAS_OFFICIAL), new Character('\u296e'));
			official.put(new EntityKey("duhar"), new Character('\u296f'));
			alias.put(new EntityKey("ReverseUpEquilibrium", ALIAS_OFFICIAL), new Character('\u296f'));
			official.put(new EntityKey("RoundImplies"), new Character('\u2970'));
			official.put(new EntityKey("erarr"), new Character('\u2971'));
			official.put(new EntityKey("simrarr"), new Character('\u2972'));
			official.put(new EntityKey("larrsim"), new Character('\u2973'));
			official.put(new EntityKey("rarrsim"), new Character('\u2974'));
			official.put(new EntityKey("rarrap"), new Character('\u2975'));
			official.put(new EntityKey("ltlarr"), new Character('\u2976'));
			official.put(new EntityKey("gtrarr"), new Character('\u2978'));
			official.put(new EntityKey("subrarr"), new Character('\u2979'));
			official.put(new EntityKey("suplarr"), new Character('\u297b'));
			official.put(new EntityKey("lfisht"), new Character('\u297c'));
			official.put(new EntityKey("rfisht"), new Character('\u297d'));
			official.put(new EntityKey("ufisht"), new Character('\u297e'));
			official.put(new EntityKey("dfisht"), new Character('\u297f'));
			official.put(new EntityKey("lopar"), new Character('\u2985'));
			official.put(new EntityKey("ropar"), new Character('\u2986'));
			official.put(new EntityKey("lbrke"), new Character('\u298b'));
			official.put(new EntityKey("rbrke"), new Character('\u298c'));
			official.put(new EntityKey("lbrkslu"), new Character('\u298d'));
			official.put(new EntityKey("rbrksld"), new Character('\u298e'));
			official.put(new EntityKey("lbrksld"), new Character('\u298f'));
			official.put(new EntityKey("rbrkslu"), new Character('\u2990'));
			official.put(new EntityKey("langd"), new Character('\u2991'));
			official.put(new EntityKey("rangd"), new Character('\u2992'));
			official.put(new EntityKey("lparlt"), new Character('\u2993'));
			official.put(new EntityKey("rpargt"), new Character('\u2994'));
			official.put(new EntityKey("gtlPar"), new Character('\u2995'));
			official.put(new EntityKey("ltrPar"), new Character('\u2996'));
			official.put(new EntityKey("vzigzag"), new Character('\u299a'));
			official.put(new EntityKey("vangrt"), new Character('\u299c'));
			official.put(new EntityKey("angrtvbd"), new Character('\u299d'));
			official.put(new EntityKey("ange"), new Character('\u29a4'));
			official.put(new EntityKey("range"), new Character('\u29a5'));
			official.put(new EntityKey("dwangle"), new Character('\u29a6'));
			official.put(new EntityKey("uwangle"), new Character('\u29a7'));
			official.put(new EntityKey("angmsdaa"), new Character('\u29a8'));
			official.put(new EntityKey("angmsdab"), new Character('\u29a9'));
			official.put(new EntityKey("angmsdac"), new Character('\u29aa'));
			official.put(new EntityKey("angmsdad"), new Character('\u29ab'));
			official.put(new EntityKey("angmsdae"), new Character('\u29ac'));
			official.put(new EntityKey("angmsdaf"), new Character('\u29ad'));
			official.put(new EntityKey("angmsdag"), new Character('\u29ae'));
			official.put(new EntityKey("angmsdah"), new Character('\u29af'));
			official.put(new EntityKey("bemptyv"), new Character('\u29b0'));
			official.put(new EntityKey("demptyv"), new Character('\u29b1'));
			official.put(new EntityKey("cemptyv"), new Character('\u29b2'));
			official.put(new EntityKey("raemptyv"), new Character('\u29b3'));
			official.put(new EntityKey("laemptyv"), new Character('\u29b4'));
			official.put(new EntityKey("ohbar"), new Character('\u29b5'));
			official.put(new EntityKey("omid"), new Character('\u29b6'));
			official.put(new EntityKey("opar"), new Character('\u29b7'));
			official.put(new EntityKey("operp"), new Character('\u29b9'));
			official.put(new EntityKey("olcross"), new Character('\u29bb'));
			official.put(new EntityKey("odsold"), new Character('\u29bc'));
			official.put(new EntityKey("olcir"), new Character('\u29be'));
			official.put(new EntityKey("ofcir"), new Character('\u29bf'));
			official.put(new EntityKey("olt"), new Character('\u29c0'));
			official.put(new EntityKey("ogt"), new Character('\u29c1'));
			official.put(new EntityKey("cirscir"), new Character('\u29c2'));
			official.put(new EntityKey("cirE"), new Character('\u29c3'));
			official.put(new EntityKey("solb"), new Character('\u29c4'));
			official.put(new EntityKey("bsolb"), new Character('\u29c5'));
			official.put(new EntityKey("boxbox"), new Character('\u29c9'));
			official.put(new EntityKey("trisb"), new Character('\u29cd'));
			official.put(new EntityKey("rtriltri"), new Character('\u29ce'));
			official.put(new EntityKey("LeftTriangleBar"), new Character('\u29cf'));
			official.put(new EntityKey("RightTriangleBar"), new Character('\u29d0'));
			official.put(new EntityKey("race"), new Character('\u29da'));
			official.put(new EntityKey("iinfin"), new Character('\u29dc'));
			official.put(new EntityKey("infintie"), new Character('\u29dd'));
			official.put(new EntityKey("nvinfin"), new Character('\u29de'));
			official.put(new EntityKey("eparsl"), new Character('\u29e3'));
			official.put(new EntityKey("smeparsl"), new Character('\u29e4'));
			official.put(new EntityKey("eqvparsl"), new Character('\u29e5'));
			official.put(new EntityKey("lozf"), new Character('\u29eb'));
			alias.put(new EntityKey("blacklozenge", ALIAS_OFFICIAL), new Character('\u29eb'));
			official.put(new EntityKey("RuleDelayed"), new Character('\u29f4'));
			official.put(new EntityKey("dsol"), new Character('\u29f6'));

			// Math Operators
			official.put(new EntityKey("xuplus"), new Character('\u2a04'));
			alias.put(new EntityKey("biguplus", ALIAS_OFFICIAL), new Character('\u2a04'));
			official.put(new EntityKey("xsqcup"), new Character('\u2a06'));
			alias.put(new EntityKey("bigsqcup", ALIAS_OFFICIAL), new Character('\u2a06'));
			official.put(new EntityKey("qint"), new Character('\u2a0c'));
			alias.put(new EntityKey("iiiint", ALIAS_OFFICIAL), new Character('\u2a0c'));
			official.put(new EntityKey("fpartint"), new Character('\u2a0d'));
			official.put(new EntityKey("cirfnint"), new Character('\u2a10'));
			official.put(new EntityKey("awint"), new Character('\u2a11'));
			official.put(new EntityKey("rppolint"), new Character('\u2a12'));
			official.put(new EntityKey("scpolint"), new Character('\u2a13'));
			official.put(new EntityKey("npolint"), new Character('\u2a14'));
			official.put(new EntityKey("pointint"), new Character('\u2a15'));
			official.put(new EntityKey("quatint"), new Character('\u2a16'));
			official.put(new EntityKey("intlarhk"), new Character('\u2a17'));
			official.put(new EntityKey("pluscir"), new Character('\u2a22'));
			official.put(new EntityKey("plusacir"), new Character('\u2a23'));
			official.put(new EntityKey("simplus"), new Character('\u2a24'));
			official.put(new EntityKey("plusdu"), new Character('\u2a25'));
			official.put(new EntityKey("plussim"), new Character('\u2a26'));
			official.put(new EntityKey("plustwo"), new Character('\u2a27'));
			official.put(new EntityKey("mcomma"), new Character('\u2a29'));
			official.put(new EntityKey("minusdu"), new Character('\u2a2a'));
			official.put(new EntityKey("loplus"), new Character('\u2a2d'));
			official.put(new EntityKey("roplus"), new Character('\u2a2e'));
			official.put(new EntityKey("timesd"), new Character('\u2a30'));
			official.put(new EntityKey("timesbar"), new Character('\u2a31'));
			official.put(new EntityKey("smashp"), new Character('\u2a33'));
			official.put(new EntityKey("lotimes"), new Character('\u2a34'));
			official.put(new EntityKey("rotimes"), new Character('\u2a35'));
			official.put(new EntityKey("otimesas"), new Character('\u2a36'));
			official.put(new EntityKey("Otimes"), new Character('\u2a37'));
			official.put(new EntityKey("odiv"), new Character('\u2a38'));
			official.put(new EntityKey("triplus"), new Character('\u2a39'));
			official.put(new EntityKey("triminus"), new Character('\u2a3a'));
			official.put(new EntityKey("tritime"), new Character('\u2a3b'));
			official.put(new EntityKey("iprod"), new Character('\u2a3c'));
			alias.put(new EntityKey("intprod", ALIAS_OFFICIAL), new Character('\u2a3c'));
			official.put(new EntityKey("capdot"), new Character('\u2a40'));
			official.put(new EntityKey("ncup"), new Character('\u2a42'));
			official.put(new EntityKey("ncap"), new Character('\u2a43'));
			official.put(new EntityKey("capand"), new Character('\u2a44'));
			official.put(new EntityKey("cupor"), new Character('\u2a45'));
			official.put(new EntityKey("cupcap"), new Character('\u2a46'));
			official.put(new EntityKey("capcup"), new Character('\u2a47'));
			official.put(new EntityKey("cupbrcap"), new Character('\u2a48'));
			official.put(new EntityKey("capbrcup"), new Character('\u2a49'));
			official.put(new EntityKey("cupcup"), new Character('\u2a4a'));
			official.put(new EntityKey("capcap"), new Character('\u2a4b'));
			official.put(new EntityKey("ccups"), new Character('\u2a4c'));
			official.put(new EntityKey("ccaps"), new Character('\u2a4d'));
			official.put(new EntityKey("ccupssm"), new Character('\u2a50'));
			official.put(new EntityKey("And"), new Character('\u2a53'));
			official.put(new EntityKey("Or"), new Character('\u2a54'));
			official.put(new EntityKey("andand"), new Character('\u2a55'));
			official.put(new EntityKey("oror"), new Character('\u2a56'));
			official.put(new EntityKey("orslope"), new Character('\u2a57'));
			official.put(new EntityKey("andslope"), new Character('\u2a58'));
			official.put(new EntityKey("andv"), new Character('\u2a5a'));
			official.put(new EntityKey("orv"), new Character('\u2a5b'));
			official.put(new EntityKey("andd"), new Character('\u2a5c'));
			official.put(new EntityKey("ord"), new Character('\u2a5d'));
			official.put(new EntityKey("wedbar"), new Character('\u2a5f'));
			official.put(new EntityKey("sdote"), new Character('\u2a66'));
			official.put(new EntityKey("simdot"), new Character('\u2a6a'));
			official.put(new EntityKey("congdot"), new Character('\u2a6d'));
			official.put(new EntityKey("apacir"), new Character('\u2a6f'));
			official.put(new EntityKey("apE"), new Character('\u2a70'));
			official.put(new EntityKey("eplus"), new Character('\u2a71'));
			official.put(new EntityKey("pluse"), new Character('\u2a72'));
			official.put(new EntityKey("Esim"), new Character('\u2a73'));
			official.put(new EntityKey("Colone"), new Character('\u2a74'));
			official.put(new EntityKey("Equal"), new Character('\u2a75'));
			official.put(new EntityKey("eDDot"), new Character('\u2a77'));
			alias.put(new EntityKey("ddotseq", ALIAS_OFFICIAL), new Character('\u2a77'));
			official.put(new EntityKey("equivDD"), new Character('\u2a78'));
			official.put(new EntityKey("ltcir"), new Character('\u2a79'));
			official.put(new EntityKey("gtcir"), new Character('\u2a7a'));
			official.put(new EntityKey("ltquest"), new Character('\u2a7b'));
			official.put(new EntityKey("gtquest"), new Character('\u2a7c'));
			official.put(new EntityKey("les"), new Character('\u2a7d'));
			alias.put(new EntityKey("LessSlantEqual", ALIAS_OFFICIAL), new Character('\u2a7d'));
			alias.put(new EntityKey("leqslant", ALIAS_OFFICIAL), new Character('\u2a7d'));
			official.put(new EntityKey("ges"), new Character('\u2a7e'));
			alias.put(new EntityKey("GreaterSlantEqual", ALIAS_OFFICIAL), new Character('\u2a7e'));
			alias.put(new EntityKey("geqslant", ALIAS_OFFICIAL), new Character('\u2a7e'));
			official.put(new EntityKey("lesdot"), new Character('\u2a7f'));
			official.put(new EntityKey("gesdot"), new Character('\u2a80'));
			official.put(new EntityKey("lesdoto"), new Character('\u2a81'));
			official.put(new EntityKey("gesdoto"), new Character('\u2a82'));
			official.put(new EntityKey("lesdotor"), new Character('\u2a83'));
			official.put(new EntityKey("gesdotol"), new Character('\u2a84'));
			official.put(new EntityKey("lap"), new Character('\u2a85'));
			alias.put(new EntityKey("lessapprox", ALIAS_OFFICIAL), new Character('\u2a85'));
			official.put(new EntityKey("gap"), new Character('\u2a86'));
			alias.put(new EntityKey("gtrapprox", ALIAS_OFFICIAL), new Character('\u2a86'));
			official.put(new EntityKey("lnap"), new Character('\u2a89'));
			alias.put(new EntityKey("lnapprox", ALIAS_OFFICIAL), new Character('\u2a89'));
			official.put(new EntityKey("gnap"), new Character('\u2a8a'));
			alias.put(new EntityKey("gnapprox", ALIAS_OFFICIAL), new Character('\u2a8a'));
			official.put(new EntityKey("lEg"), new Character('\u2a8b'));
			alias.put(new EntityKey("lesseqqgtr", ALIAS_OFFICIAL), new Character('\u2a8b'));
			official.put(new EntityKey("gEl"), new Character('\u2a8c'));
			alias.put(new EntityKey("gtreqqless", ALIAS_OFFICIAL), new Character('\u2a8c'));
			official.put(new EntityKey("lsime"), new Character('\u2a8d'));
			official.put(new EntityKey("gsime"), new Character('\u2a8e'));
			official.put(new EntityKey("lsimg"), new Character('\u2a8f'));
			official.put(new EntityKey("gsiml"), new Character('\u2a90'));
			official.put(new EntityKey("lgE"), new Character('\u2a91'));
			official.put(new EntityKey("glE"), new Character('\u2a92'));
			official.put(new EntityKey("lesges"), new Character('\u2a93'));
			official.put(new EntityKey("gesles"), new Character('\u2a94'));
			official.put(new EntityKey("els"), new Character('\u2a95'));
			alias.put(new EntityKey("eqslantless", ALIAS_OFFICIAL), new Character('\u2a95'));
			official.put(new EntityKey("egs"), new Character('\u2a96'));
			alias.put(new EntityKey("eqslantgtr", ALIAS_OFFICIAL), new Character('\u2a96'));
			official.put(new EntityKey("elsdot"), new Character('\u2a97'));
			official.put(new EntityKey("egsdot"), new Character('\u2a98'));
			official.put(new EntityKey("el"), new Character('\u2a99'));
			official.put(new EntityKey("eg"), new Character('\u2a9a'));
			official.put(new EntityKey("siml"), new Character('\u2a9d'));
			official.put(new EntityKey("simg"), new Character('\u2a9e'));
			official.put(new EntityKey("simlE"), new Character('\u2a9f'));
			official.put(new EntityKey("simgE"), new Character('\u2aa0'));
			// LessLess and GreaterGreater are official entries typed ALIAS_OFFICIAL. get,
			// getPreferredName and getEntityName find them in the official table. The dump leaves
			// the MathML Name cell empty and prints them plain among the aliases.
			official.put(new EntityKey("LessLess", ALIAS_OFFICIAL), new Character('\u2aa1'));
			official.put(new EntityKey("GreaterGreater", ALIAS_OFFICIAL), new Character('\u2aa2'));
			official.put(new EntityKey("glj"), new Character('\u2aa4'));
			official.put(new EntityKey("gla"), new Character('\u2aa5'));
			official.put(new EntityKey("ltcc"), new Character('\u2aa6'));
			official.put(new EntityKey("gtcc"), new Character('\u2aa7'));
			official.put(new EntityKey("lescc"), new Character('\u2aa8'));
			official.put(new EntityKey("gescc"), new Character('\u2aa9'));
			official.put(new EntityKey("smt"), new Character('\u2aaa'));
			official.put(new EntityKey("lat"), new Character('\u2aab'));
			official.put(new EntityKey("smte"), new Character('\u2aac'));
			official.put(new EntityKey("late"), new Character('\u2aad'));
			official.put(new EntityKey("bumpE"), new Character('\u2aae'));
			official.put(new EntityKey("prE"), new Character('\u2ab3'));
			official.put(new EntityKey("scE"), new Character('\u2ab4'));
			official.put(new EntityKey("prnE"), new Character('\u2ab5'));
			alias.put(new EntityKey("precneqq", ALIAS_OFFICIAL), new Character('\u2ab5'));
			official.put(new EntityKey("scnE"), new Character('\u2ab6'));
			alias.put(new EntityKey("succneqq", ALIAS_OFFICIAL), new Character('\u2ab6'));
			official.put(new EntityKey("prap"), new Character('\u2ab7'));
			alias.put(new EntityKey("precapprox", ALIAS_OFFICIAL), new Character('\u2ab7'));
			official.put(new EntityKey("scap"), new Character('\u2ab8'));
			alias.put(new EntityKey("succapprox", ALIAS_OFFICIAL), new Character('\u2ab8'));
			official.put(new EntityKey("prnap"), new Character('\u2ab9'));
			alias.put(new EntityKey("precnapprox", ALIAS_OFFICIAL), new Character('\u2ab9'));
			official.put(new EntityKey("scnap"), new Character('\u2aba'));
			alias.put(new EntityKey("succnapprox", ALIAS_OFFICIAL), new Character('\u2aba'));
			official.put(new EntityKey("Pr"), new Character('\u2abb'));
			official.put(new EntityKey("Sc"), new Character('\u2abc'));
			official.put(new EntityKey("subdot"), new Character('\u2abd'));
			official.put(new EntityKey("supdot"), new Character('\u2abe'));
			official.put(new EntityKey("subplus"), new Character('\u2abf'));
			official.put(new EntityKey("supplus"), new Character('\u2ac0'));
			official.put(new EntityKey("submult"), new Character('\u2ac1'));
			official.put(new EntityKey("supmult"), new Character('\u2ac2'));
			official.put(new EntityKey("subedot"), new Character('\u2ac3'));
			official.put(new EntityKey("supedot"), new Character('\u2ac4'));
			official.put(new EntityKey("subE"), new Character('\u2ac5'));
			alias.put(new EntityKey("subseteqq", ALIAS_OFFICIAL), new Character('\u2ac5'));
			official.put(new EntityKey("supE"), new Character('\u2ac6'));
			alias.put(new EntityKey("supseteqq", ALIAS_OFFICIAL), new Character('\u2ac6'));
			official.put(new EntityKey("subsim"), new Character('\u2ac7'));
			official.put(new EntityKey("supsim"), new Character('\u2ac8'));
			official.put(new EntityKey("supnE"), new Character('\u2acc'));
			alias.put(new EntityKey("supsetneqq", ALIAS_OFFICIAL), new Character('\u2acc'));
			official.put(new EntityKey("csub"), new Character('\u2acf'));
			official.put(new EntityKey("csup"), new Character('\u2ad0'));
			official.put(new EntityKey("csube"), new Character('\u2ad1'));
			official.put(new EntityKey("csupe"), new Character('\u2ad2'));
			official.put(new EntityKey("subsup"), new Character('\u2ad3'));
			official.put(new EntityKey("supsub"), new Character('\u2ad4'));
			official.put(new EntityKey("subsub"), new Character('\u2ad5'));
			official.put(new EntityKey("supsup"), new Character('\u2ad6'));
			official.put(new EntityKey("suphsub"), new Character('\u2ad7'));
			official.put(new EntityKey("supdsub"), new Character('\u2ad8'));
			official.put(new EntityKey("forkv"), new Character('\u2ad9'));
			official.put(new EntityKey("topfork"), new Character('\u2ada'));
			official.put(new EntityKey("mlcp"), new Character('\u2adb'));
			official.put(new EntityKey("Dashv"), new Character('\u2ae4'));
			alias.put(new EntityKey("DoubleLeftTee", ALIAS_OFFICIAL), new Character('\u2ae4'));
			official.put(new EntityKey("Vdashl"), new Character('\u2ae6'));
			official.put(new EntityKey("Barv"), new Character('\u2ae7'));
			official.put(new EntityKey("vBar"), new Character('\u2ae8'));
			official.put(new EntityKey("vBarv"), new Character('\u2ae9'));
			official.put(new EntityKey("Vbar"), new Character('\u2aeb'));
			official.put(new EntityKey("Not"), new Character('\u2aec'));
			official.put(new EntityKey("bNot"), new Character('\u2aed'));
			official.put(new EntityKey("rnmid"), new Character('\u2aee'));
			official.put(new EntityKey("cirmid"), new Character('\u2aef'));
			official.put(new EntityKey("midcir"), new Character('\u2af0'));
			official.put(new EntityKey("topcir"), new Character('\u2af1'));
			official.put(new EntityKey("nhpar"), new Character('\u2af2'));
			official.put(new EntityKey("parsim"), new Character('\u2af3'));
			official.put(new EntityKey("parsl"), new Character('\u2afd'));
			official.put(new EntityKey("DownBreve"), new Character('\u0311'));
			official.put(new EntityKey("tdot"), new Character('\u20db'));
			alias.put(new EntityKey("TripleDot", ALIAS_OFFICIAL), new Character('\u20db'));
			official.put(new EntityKey("DotDot"), new Character('\u20dc'));
			// LeftDoubleBracket and RightDoubleBracket exist only in alias, with ALIAS_OFFICIAL.
			// getEntityName returns them through its second pass, and getPreferredName returns
			// null for their chars.
			alias.put(new EntityKey("LeftDoubleBracket", ALIAS_OFFICIAL), new Character('\u301a'));
			alias.put(new EntityKey("RightDoubleBracket", ALIAS_OFFICIAL), new Character('\u301b'));

			// Remaining entities
			official.put(new EntityKey("Tab"), new Character('\uef04'));
			// amp maps to the ASCII ampersand; get("&") gives the same char through the
			// single-character rule.
			official.put(new EntityKey("amp"), new Character('&'));

			// The official name for the char that bigtriangleup aliases, so the reverse lookups
			// for that char return xutri.
			official.put(new EntityKey("xutri"), new Character('\u25b3'));

		} catch (Exception e) {
			// Prints and swallows the exception; class initialization completes with whatever
			// entries were added before the failure.
			e.printStackTrace();
		}
	}

	/**
	 * Resolves a name to one char and never returns null. It tries table hits first, then the
	 * one-character rule, then '#' numeric references, and returns U+FFFD for anything else,
	 * including "" and unknown names. A null argument throws NullPointerException from
	 * Hashtable.get before any fallback. Names must match case exactly, and the input is not
	 * trimmed, so "&pi;" yields U+FFFD.
	 */
	public static char get(String entityName) {
		// The String argument matches stored EntityKeys because EntityKey hashes as its name and
		// its equals accepts a String of the same text; the cast only narrows the declared value
		// type.
		Character character = (Character) official.get(entityName);
		if (character == null) {
			// alias is tried only after official misses, so official takes priority for any name
			// text present in both tables.
			character = (Character) alias.get(entityName);
		}
		// A table hit returns here, so table names take precedence over the single-character and
		// numeric rules; a key spelled like a numeric reference would shadow the parse.
		if (character != null) {
			return character.charValue();
		}

		// a single-character name stands for itself
		if (entityName.length() == 1) {
			// Any one-character name that is not a key returns itself: get("x") gives 'x' and
			// get("#") gives '#'. The empty string skips this rule and ends at U+FFFD.
			return entityName.charAt(0);
		}

		// is it a numeric character reference?
		if (entityName.length() > 2) {
			// The length guard keeps charAt(1) and substring(2) in range. It also means a
			// two-character reference such as "#9" never reaches the parser and yields U+FFFD,
			// while "#65" is parsed.
			if (entityName.charAt(0) == '#') {
				// it is, but is it a hex character or a decimal character
				// first check to see if a hex value has been specified.
				if (entityName.startsWith("#0x")) {
					// Rewrites a "#0x" prefix to "#x" so one hex branch serves both forms: "#0x41"
					// becomes "#x41". "#0x" alone becomes "#x", whose empty digit string fails to
					// parse and ends at U+FFFD.
					entityName = "#" + entityName.substring(2);
				}
				// Only a lowercase x selects hex. "#X41" goes to the decimal branch, where "X41"
				// fails to parse, and the result is U+FFFD.
				if (entityName.charAt(1) == 'x') {
					// it is hex.
					int codePointValue;
					try {
						// Digits after "#x" parse in base 16: "#x3b1" gives 945, returned as the
						// char U+03B1. Integer.parseInt accepts either letter case in radix 16, so
						// the toLowerCase call does not change the result.
						codePointValue = Integer.parseInt(entityName.substring(2).toLowerCase(), 16);
						// A char holds one UTF-16 unit, so values above 0xFFFF cannot be returned
						// and map to U+FFFD. For example, "#x1F600" parses to 128512, which
						// exceeds 65535.
						if (codePointValue > 0xffff) {
							return (char) 0xfffd;
						}
						// Values from 0 to 0xFFFF pass through the narrowing cast unchanged;
						// "#x41" returns 'A'.
						return (char) codePointValue;
					} catch (NumberFormatException nfe) {
					}
				} else {
					// it is not hex
					int codePointValue;
					try {
						// Decimal branch: "#945" parses to 945 and returns U+03B1. Non-digit text
						// such as "#abc" throws NumberFormatException, which the empty catch
						// swallows, so control reaches the final U+FFFD.
						codePointValue = Integer.parseInt(entityName.substring(1));
						// Same cap as in the hex branch: "#70000" exceeds 65535 and yields U+FFFD.
						if (codePointValue > 0xffff) {
							return (char) 0xfffd;
						}
						return (char) codePointValue;
					} catch (NumberFormatException nfe) {
					}
				}
			}
		}
		// Shared fallback for unknown names, empty input, too-short references, and unparsable or
		// out-of-range numbers, so callers test for U+FFFD rather than null.
		return (char) 0xfffd;
	}

	/**
	 * Reverse lookup in two passes. The first pass scans the official table and returns the first
	 * name whose char matches. Only if none matches, the second pass scans the alias table,
	 * restricted to keys with the ALIAS_OFFICIAL bit. Returns null when neither pass matches. Each
	 * call scans every entry, so its cost grows with table size. When several official names share
	 * a char, as isin, in and isinv do, which one comes back depends on Hashtable enumeration
	 * order, not on source order.
	 */
	public static String getEntityName(char unicodeValue) {
		String s = null;
		// s doubles as the result: it holds the current name during the loop and stays set only
		// when the break is taken.
		for (Enumeration e = official.keys(); e.hasMoreElements();) {
			s = ((EntityKey) e.nextElement()).getName();
			// Looks the char up again by the name String, which works because EntityKey matches a
			// String of its own text.
			Character c = (Character) official.get(s);
			if (c != null && c.charValue() == unicodeValue) {
				break;
			}
			// Reset after every non-matching key, so an exhausted loop leaves s null and the alias
			// pass runs.
			s = null;
		}
		if (s == null) {
			for (Enumeration e = alias.keys(); e.hasMoreElements();) {
				EntityKey ek = (EntityKey) e.nextElement();
				// Only ALIAS_OFFICIAL-flagged aliases count here. ALIAS_WEBEQ-only names, and
				// alias entries built with the one-argument constructor such as xharr, are never
				// returned; a combined type 6 such as Leftarrow passes.
				if (ek.isAliasOfficial()) {
					s = ek.getName();
					Character c = (Character) alias.get(s);
					if (c != null && c.charValue() == unicodeValue) {
						// Returns on the first qualifying match instead of breaking, so the reset
						// below runs only for skipped or non-matching keys.
						return s;
					}
				}
				// Keeps s null after each skipped or non-matching key, so a loop that ends without
				// returning yields null.
				s = null;
			}
		}

		// Reached with the official name from the first pass, or with null when the alias pass
		// found nothing.
		return s;
	}

	/**
	 * Same as the first pass of getEntityName, with no alias fallback. It returns an official name
	 * for the char or null; for example, it returns null for the omicron char, which has only
	 * aliases.
	 */
	public static String getPreferredName(char unicodeValue) {
		String s = null;
		for (Enumeration e = official.keys(); e.hasMoreElements();) {
			s = ((EntityKey) e.nextElement()).getName();
			Character c = (Character) official.get(s);
			if (c != null && c.charValue() == unicodeValue) {
				break;
			}
			// Cleared after each miss so an exhausted loop returns null rather than the last name
			// scanned.
			s = null;
		}
		return s;
	}

	/**
	 * Scans only the alias table and ignores type bits, so it can return names that getEntityName
	 * skips, such as xharr. A char with official names but no aliases gives null, and the choice
	 * among several aliases follows enumeration order.
	 */
	public static String getAliasName(char unicodeValue) {
		String s = null;
		for (Enumeration e = alias.keys(); e.hasMoreElements();) {
			s = ((EntityKey) e.nextElement()).getName();
			Character c = (Character) alias.get(s);
			if (c != null && c.charValue() == unicodeValue) {
				break;
			}
			// Cleared after each miss so an exhausted loop returns null rather than the last alias
			// scanned.
			s = null;
		}
		return s;
	}

	/**
	 * Builds a new Vector on each call, with every official name followed by every alias name.
	 * Nothing is deduplicated, so the size is the sum of both table sizes, and changes to the
	 * returned Vector do not touch the tables. Order within each group follows Hashtable
	 * enumeration.
	 */
	public static Vector<String> getEntityNames() {
		Vector<String> names = new Vector<String>();

		for (Enumeration e = official.keys(); e.hasMoreElements();) {
			names.add(((EntityKey) e.nextElement()).getName());
		}

		// pass through the aliases
		for (Enumeration e = alias.keys(); e.hasMoreElements();) {
			names.add(((EntityKey) e.nextElement()).getName());
		}

		return names;
	}

	/**
	 * Writes an HTML table with one row per distinct char, in ascending code point order because
	 * the TreeMap sorts its Character keys by value. Each row shows the padded hex code point, the
	 * names typed OFFICIAL and the names with alias bits. Names are classified by each key's type
	 * byte, not by the table that holds the key. Output goes to entitydump.htm in the working
	 * directory, replacing any existing file; an IOException is printed and not rethrown.
	 */
	private static void generateDocs(boolean withGlyph) {
		TreeMap map = new TreeMap();
		// Official keys go in first, so inside each row's Vector they precede alias keys and are
		// listed first in each cell. Swapping these two calls would reorder names within cells but
		// would not change the rows.
		generateDocsSetup(official, map);
		generateDocsSetup(alias, map);

		// now the table should be set
		try {
			// FileWriter truncates an existing file and encodes with the platform default charset.
			FileWriter oWriter = new FileWriter("entitydump.htm");
			// The finally block closes the writer even when a write throws; that exception then
			// reaches the outer catch.
			try {
				oWriter.write("<HTML>\r\n");
				oWriter.write("<BODY>\r\n");
				// Legend text for the colours used below: red wraps names with the ALIAS_WEBEQ
				// bit, and teal wraps private-use code points.
				oWriter.write(
						"Aliases listed in <font color='red'>red</font> are specific to MathFlow/WebEQ. Aliases with a blue asterisk <font color='blue'>*</font> next to the name indicates a WebTex alias. Codepoints colored <font color=\"#009999\">teal</font> are located in the PUA. ");
				oWriter.write("<table border=1>\r\n");
				oWriter.write("<tr>\r\n");
				// With withGlyph set, the table gains a first column whose cells hold the literal
				// word Glyph, not the character. main passes false, so the dump it writes has
				// three columns.
				if (withGlyph) {
					oWriter.write("<th>");
					oWriter.write("Glyph");
					oWriter.write("</th>");
				}
				oWriter.write("<th>");
				oWriter.write("Unicode");
				oWriter.write("</th>");
				oWriter.write("<th>");
				oWriter.write("MathML Name");
				oWriter.write("</th>");
				oWriter.write("<th>");
				oWriter.write("Aliases");
				oWriter.write("</th>\r\n");
				oWriter.write("</tr>\r\n");

				// Entries come out in ascending Character order, which is the row order of the
				// table.
				Set s = map.entrySet();
				for (Iterator i = s.iterator(); i.hasNext();) {
					Map.Entry e = (Map.Entry) i.next();
					Character key = (Character) e.getKey();

					// Unchecked cast; generateDocsSetup stores only EntityKey objects in these
					// Vectors.
					Iterator j = ((Vector<EntityKey>) e.getValue()).iterator();
					String offName = "";
					String aliasName = "";
					while (j.hasNext()) {
						EntityKey ek = (EntityKey) j.next();

						// isOfficial needs the type to equal OFFICIAL exactly. A key typed
						// OFFICIAL lands in this cell whichever table holds it, a key with alias
						// bits lands only in the Aliases cell, possibly twice, and a key typed 0
						// would appear in neither.
						if (ek.isOfficial()) {
							// Joins names with ", ", adding the separator only once the cell is
							// non-empty: names a and b give "a, b".
							offName += (offName.equals("") ? "" : ", ") + ek.getName();
						}
						// Red marks the ALIAS_WEBEQ bit; the separator test looks at the string
						// built so far, including earlier markup.
						if (ek.isAliasWebEQ()) {
							aliasName += (aliasName.equals("") ? "" : ", ") + "<font color='red'>" + ek.getName()
									+ "</font>";
						}
						// Checked separately from the red case, so a key of type 6 such as
						// Leftarrow adds its name twice: "<font color='red'>Leftarrow</font>,
						// Leftarrow".
						if (ek.isAliasOfficial()) {
							aliasName += (aliasName.equals("") ? "" : ", ") + ek.getName();
						}
					}
					oWriter.write("<tr>\r\n");
					if (withGlyph) {
						oWriter.write("<td>");
						oWriter.write("Glyph");
						oWriter.write("</td>");
					}
					oWriter.write("<td>");
					// Character.getType reports PRIVATE_USE for U+E000 to U+F8FF, so a value like
					// 0xF080 (Aopf) gets the teal font and 0x2102 (Copf) does not.
					boolean isPua = (Character.getType(key.charValue()) == Character.PRIVATE_USE);
					// Pads the hex string to four digits: '&' gives "26", which is padded with
					// "00" to "0x0026". A char never needs more than four hex digits, so the
					// subSequence end never goes negative.
					String hexString = Integer.toHexString(key.charValue());
					oWriter.write(((isPua) ? "<font color=\"#009999\">" : "") + "0x"
							+ "0000".subSequence(0, "0000".length() - hexString.length()) + hexString
							+ ((isPua) ? "</font>" : ""));
					oWriter.write("</td>");
					oWriter.write("<td>");
					oWriter.write(offName);
					oWriter.write("</td>");
					oWriter.write("<td>");
					oWriter.write(aliasName);
					oWriter.write("</td>\r\n");
					oWriter.write("</tr>\r\n");
				}

				oWriter.write("</table>\r\n");
				oWriter.write("</BODY>\r\n");
				oWriter.write("</HTML>\r\n");
			} finally {
				// Flushes and closes in the finally block, so both run after the last write
				// whether or not it succeeded.
				oWriter.flush();
				oWriter.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Groups the entries of one table by char. Each char maps to a Vector of its EntityKeys,
	 * created on first sight and appended to afterwards. For the square-root char, the official
	 * pass gives [radic], and the alias pass extends it with surd and Sqrt. Entry order within one
	 * table follows Hashtable iteration.
	 */
	private static void generateDocsSetup(Hashtable h, TreeMap map) {
		Set s = h.entrySet();
		Iterator i = s.iterator();
		while (i.hasNext()) {

			Map.Entry e = (Map.Entry) i.next();
			EntityKey key = (EntityKey) e.getKey();
			Character value = (Character) e.getValue();

			Vector v;
			// Character keys compare by value in the TreeMap, so boxed chars from the official and
			// alias tables with the same value share one Vector.
			if (map.containsKey(value)) {
				v = (Vector) map.get(value);
			} else {
				v = new Vector();
				map.put(value, v);
			}
			v.add(key);
		}
	}

	/**
	 * Entry point that only writes the HTML dump, with the glyph column off.
	 */
	public static void main(String args[]) {
		generateDocs(false);
	}

	/**
	 * Pairs a name with a type byte. Hashing and equality use the name alone, and equals compares
	 * the name with the argument itself, so String arguments can match and EntityKey arguments
	 * never do. That is why the tables are queried with name Strings and why their puts never
	 * replace an entry. The type byte plays no part in lookups.
	 */
	public static class EntityKey {
		/**
		 * Both constructors assign both fields, so these initial values are never seen by callers.
		 */
		private String name = "";
		private byte type = 0;

		/**
		 * The one-argument form sets OFFICIAL whichever table the key goes into, so alias entries
		 * built this way, such as tbrk and xharr, are typed OFFICIAL.
		 */
		public EntityKey(String n) {
			name = n;
			type = OFFICIAL;
		}

		/**
		 * Takes the type byte as given, with no check against the defined bits; OR-ed values such
		 * as 6 are accepted.
		 */
		public EntityKey(String n, byte t) {
			name = n;
			type = t;
		}

		@Override
		public boolean equals(Object o) {
			// Delegates to String.equals on the argument, so it is true only for a String with the
			// same text. Another EntityKey, even with the same name, compares unequal, and the
			// relation is not symmetric, since "pi".equals(key) is false. The JDK Hashtable calls
			// the stored key's equals with the lookup argument, which is what lets get("pi") find
			// a stored key.
			return name.equals(o);
		}

		@Override
		public int hashCode() {
			// Gives the same hash as the name String, so a String lookup probes the bucket where
			// the key was stored; without this, String lookups would miss.
			return name.hashCode();
		}

		@Override
		public String toString() {
			// Returns the name alone, so printing a key shows no type.
			return name.toString();
		}

		/**
		 * True when either alias bit is set: type 2, 4 or 6 gives true, and type 1 gives false.
		 */
		public boolean isAlias() {
			return ((type & ALIAS_WEBEQ) == ALIAS_WEBEQ) || ((type & ALIAS_OFFICIAL) == ALIAS_OFFICIAL);
		}

		/**
		 * Replaces all bits at once. Only the dump and getEntityName's alias pass read the type,
		 * and the hash depends only on the name, so changing the type of a stored key does not
		 * break lookups.
		 */
		public void setType(byte type) {
			this.type = type;
		}

		/**
		 * An exact comparison rather than a bit test, so any extra bit makes this false: type 3 is
		 * not official.
		 */
		public boolean isOfficial() {
			return type == OFFICIAL;
		}

		/**
		 * Sets or clears only the OFFICIAL bit. On a key of type 2, setOfficial(true) yields 3,
		 * which isOfficial then reports as false.
		 */
		public void setOfficial(boolean official) {
			if (official) {
				type |= OFFICIAL;
			} else {
				type &= ~OFFICIAL;
			}
		}

		/**
		 * A bit test, so type 6 counts here as well as in isAliasOfficial.
		 */
		public boolean isAliasWebEQ() {
			return (type & ALIAS_WEBEQ) == ALIAS_WEBEQ;
		}

		/**
		 * Sets or clears the ALIAS_WEBEQ bit and keeps the others: type 4 becomes 6, and clearing
		 * the bit on 6 returns it to 4.
		 */
		public void setAliasWebEQ(boolean alias) {
			if (alias) {
				type |= ALIAS_WEBEQ;
			} else {
				type &= ~ALIAS_WEBEQ;
			}
		}

		/**
		 * The bit that getEntityName requires for any alias entry it returns.
		 */
		public boolean isAliasOfficial() {
			return (type & ALIAS_OFFICIAL) == ALIAS_OFFICIAL;
		}

		/**
		 * Mirror of setAliasWebEQ for the ALIAS_OFFICIAL bit: type 2 becomes 6, and clearing the
		 * bit on 6 returns it to 2.
		 */
		public void setAliasOffical(boolean alias) {
			if (alias) {
				type |= ALIAS_OFFICIAL;
			} else {
				type &= ~ALIAS_OFFICIAL;
			}
		}

		/**
		 * Tables store EntityKeys, so the reverse lookups and getEntityNames read names through
		 * this getter before comparing or returning them.
		 */
		public String getName() {
			return name;
		}

		/**
		 * Changes the hash, so it must not be called on a key already in a table: the entry would
		 * stay in the bucket of the old name, and lookups by either name could miss it. A null
		 * name would make hashCode and equals throw.
		 */
		public void setName(String name) {
			this.name = name;
		}
	}
}
