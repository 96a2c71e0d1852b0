/*
 * Builds a fixed table that maps each of 59 characters onto a SymChar made of five integers, a
 * null slot, the value 60 and the constant fontGRAPHICS. The characters range from brackets and
 * accents to spaces and invisible marks. All the work happens in the constructor, so the table is
 * complete once an instance exists, and nothing here changes it afterwards. Lookups go through
 * charHash, which this class assigns but does not declare. Every key is distinct, so no put
 * overwrites an earlier entry.
 */
package welmefen.symfonts;

import java.util.Hashtable;

public final class symm1 extends SymFont implements SymFontConstants {

	/**
	 * A fresh Hashtable replaces whatever charHash held before, so each instance starts from
	 * exactly these entries.
	 */
	public symm1() {
		charHash = new Hashtable<Character, SymChar>();
			// Left-side glyphs share their numbers: '(', left floor U+230A and left ceiling U+2308
			// all use 49, 11, 15, 16. Their right-hand partners differ only in the fourth value,
			// which is 18.
			charHash.put(new Character('('), new SymChar( 49, 11, 15, 16, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character(')'), new SymChar( 49, 11, 15, 18, 0,
					null, 60, fontGRAPHICS));
			// The square brackets break that pattern: '[' starts at 60 while ']' starts at 49, and
			// their fourth values are 11 and 13.
			charHash.put(new Character('['), new SymChar( 60, 11, 10, 11, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character(']'), new SymChar( 49, 11, 10, 13, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character('\u230a'), new SymChar( 49, 11, 15, 16, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character('\u230b'), new SymChar( 49, 11, 15, 18, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character('\u2308'), new SymChar( 49, 11, 15, 16, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character('\u2309'), new SymChar( 49, 11, 15, 18, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character('|'), new SymChar( 50, 0, 8, 12, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character('\u2016'), new SymChar( 50, 4, 16, 21, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character('{'), new SymChar( 24, 3, 6, 6, 0,
					null, 60, fontGRAPHICS));
			charHash.put(new Character('}'), new SymChar( 24, 3, 6, 6, 0,
					null, 60, fontGRAPHICS));
			// From here on the last two numbers are written in hex. Since 0x0 and 0x3c equal the 0
			// and 60 used above, every entry carries the same pair.
			charHash.put(new Character('\u2329'), new SymChar( 49, 11, 13, 14, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u232a'), new SymChar( 49, 11, 13, 15, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ue1c0'), new SymChar( 9, 13, 32, 36, 0x0,
					null, 0x3c, fontGRAPHICS));
			// The accents diaeresis, dot above, macron, caron, small tilde and frown follow, with
			// square root U+221A among them.
			charHash.put(new Character('\u00a8'), new SymChar( 10, 10, 24, 27, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u02d9'), new SymChar( 10, 10, 10, 14, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\uee5e'), new SymChar( 24, 8, 30, 34, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u00af'), new SymChar( 6, 18, 40, 46, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u02c7'), new SymChar( 11, 3, 28, 34, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u221a'), new SymChar( 75, 10, 30, 20, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u02dc'), new SymChar( 5, 8, 32, 38, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u2322'), new SymChar( 15, 0, 38, 44, 0x0,
					null, 0x3c, fontGRAPHICS));
			// The vertical-form curly brackets U+FE37/FE38 and the top/bottom square brackets
			// U+23B4/23B5 come in pairs with identical numbers.
			charHash.put(new Character('\ufe37'), new SymChar( 10, 10, 40, 46, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ufe38'), new SymChar( 10, 10, 40, 46, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u23b4'), new SymChar( 11, 3, 40, 46, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u23b5'), new SymChar( 11, 3, 40, 46, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ue505'), new SymChar( 11, 8, 20, 24, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ue504'), new SymChar( 11, 8, 20, 24, 0x0,
					null, 0x3c, fontGRAPHICS));
			// These are the hair, thin, medium mathematical, no-break and em spaces. Their third
			// and fourth values rise 3, 6, 10, then 20 for both no-break and em space, with
			// private-use U+EF04 at 15 between them.
			charHash.put(new Character('\u200a'), new SymChar( 3, 0, 3, 3, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u2009'), new SymChar( 5, 0, 6, 6, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u205f'), new SymChar( 5, 0, 10, 10, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\uef04'), new SymChar( 5, 0, 15, 15, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u00a0'), new SymChar( 5, 0, 20, 20, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u2003'), new SymChar( 5, 0, 20, 20, 0x0,
					null, 0x3c, fontGRAPHICS));
			// Four private-use entries carry equal negative third and fourth values: -3, -6, -15
			// and -30. No other entry has a negative value in those positions.
			charHash.put(new Character('\uef29'), new SymChar( 0, 0, -3, -3, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\uef22'), new SymChar( 0, 0, -6, -6, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\uef23'), new SymChar( 0, 0, -15, -15, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\uef24'), new SymChar( 0, 0, -30, -30, 0x0,
					null, 0x3c, fontGRAPHICS));
			// Newline and the invisible marks (word joiner, zero width space, function application
			// and private-use ones) get all-zero numbers. Invisible times U+2062 below is the only
			// one of them with a nonzero first value, 5.
			charHash.put(new Character('\n'), new SymChar( 0, 0, 0, 0, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\uf386'), new SymChar( 0, 0, 0, 0, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u2060'), new SymChar( 0, 0, 0, 0, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\uf388'), new SymChar( 0, 0, 0, 0, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\uf389'), new SymChar( 0, 0, 0, 0, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u200b'), new SymChar( 0, 0, 0, 0, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u2062'), new SymChar( 5, 0, 0, 0, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u2061'), new SymChar( 0, 0, 0, 0, 0x0,
					null, 0x3c, fontGRAPHICS));
			// The replacement character U+FFFD has its own entry, 52, 0, 40, 45.
			charHash.put(new Character('\ufffd'), new SymChar( 52, 0, 40, 45, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ueffa'), new SymChar( 36, 8, 38, 38, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ueffb'), new SymChar( 44, 0, 38, 38, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ueffc'), new SymChar( 34, 0, 38, 38, 0x0,
					null, 0x3c, fontGRAPHICS));
			// The long left, right and left-right arrows share 28, -10, 100, 105. Here -10 is the
			// only negative second value in the table.
			charHash.put(new Character('\u27f5'), new SymChar( 28, -10, 100, 105, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u27f6'), new SymChar( 28, -10, 100, 105, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u27f7'), new SymChar( 28, -10, 100, 105, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ue191'), new SymChar( 50, 20, 25, 30, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ue193'), new SymChar( 50, 20, 25, 30, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\ue195'), new SymChar( 50, 20, 25, 30, 0x0,
					null, 0x3c, fontGRAPHICS));
			// Double-struck italic small d U+2146 and capital D U+2145 close the table with 0, 0,
			// 1, 1.
			charHash.put(new Character('\u2146'), new SymChar( 0, 0, 1, 1, 0x0,
					null, 0x3c, fontGRAPHICS));
			charHash.put(new Character('\u2145'), new SymChar( 0, 0, 1, 1, 0x0,
					null, 0x3c, fontGRAPHICS));
	}
}
