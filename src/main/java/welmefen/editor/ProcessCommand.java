/*
 * A static dispatcher that turns an integer command id into one edit of the equation. Most ids
 * build a template box with a Template factory, using the parent of the equation's current cursor
 * as the container, and pass that box to the callback's insertBoxFromToolbar. A few ids insert a
 * combining mark or a MathML string through the callback instead. The incoming param is filtered
 * once up front, but only ids 205, 206, 207, 218 and 219 read it. An id with no matching case
 * falls out of the switch and changes nothing.
 */
package welmefen.editor;

import welmefen.app.EEquation;
import welmefen.constants.CommandIDConstants;
import welmefen.schema.Box;
import welmefen.util.CharFilter;

/**
 * Holds no state; each call reads the cursor from mathdoc at that moment, so the box is built for
 * wherever the cursor sits when the command arrives.
 */
public class ProcessCommand implements CommandIDConstants {
	public static void process(int cmdId, String param, EEquation mathdoc,
			ConfigCallback fmc) {
		// Filtered copy of param, the only form of the parameter any case uses.
		String orig;

		// Shared slot for the box built by the chosen case; each case that uses it assigns it
		// before reading it.
		Box b;

		// Runs before the switch for every id, including ids that never read orig.
		orig = CharFilter.filterIn(param);

		// cmdId is one of the command ids from CommandIDConstants
		switch (cmdId) {
		// Script and limit layouts (ids 1 to 6) all use the two-argument insert with true; case 1
		// does the same work inline without going through b.
		case 1:
			fmc.insertBoxFromToolbar(Template.makeMSub(mathdoc.getECursor()
					.getParent(), mathdoc), true);
			break;
		case 2:
			b = Template.makeMSup(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 3:
			b = Template.makeMSubsup(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 4:
			b = Template.makeMUnder(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 5:
			b = Template.makeMOver(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 6:
			b = Template.makeMUnderover(mathdoc.getECursor().getParent(),
					mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 7:
			b = Template.makeMFrac(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 8:
			b = Template.makeMSqrt(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 9:
			b = Template.makeMRoot(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 10:
			b = Template.makeMRow(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 11:
			b = Template.makeMStyle(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 12:
			// Unlike its neighbours, the empty text template is built from the cursor's parent
			// alone, without the document.
			b = Template.makeMText(mathdoc.getECursor().getParent());
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 14:
			// The no-delimiter overload; cases 15 to 21 pass explicit opening and closing
			// delimiter pairs to the same factory.
			b = Template.makeParen(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 15:
			b = Template.makeParen(mathdoc.getECursor().getParent(), mathdoc,
					"[", "]");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 16:
			b = Template.makeParen(mathdoc.getECursor().getParent(), mathdoc,
					"{", "}");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 17:
			b = Template.makeParen(mathdoc.getECursor().getParent(), mathdoc,
					"&langle;", "&rangle;");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 18:
			b = Template.makeParen(mathdoc.getECursor().getParent(), mathdoc,
					"|", "|");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 19:
			b = Template.makeParen(mathdoc.getECursor().getParent(), mathdoc,
					"&lceil;", "&rceil;");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 20:
			b = Template.makeParen(mathdoc.getECursor().getParent(), mathdoc,
					"&lfloor;", "&rfloor;");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 21:
			b = Template.makeParen(mathdoc.getECursor().getParent(), mathdoc,
					"&Verbar;", "&Verbar;");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 23:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&macr;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 24:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&rarr;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 25:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&rharu;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 26:
			// The prime accent is the only accent in this group built with false rather than true
			// as the last argument.
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&prime;", false);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 27:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&dot;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 28:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&ddot;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 29:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&tilde;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 30:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&Hat;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 31:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&harr;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 33:
			b = Template.makeTrig(mathdoc.getECursor().getParent(), mathdoc,
					"sin");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 34:
			b = Template.makeTrig(mathdoc.getECursor().getParent(), mathdoc,
					"cos");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 35:
			b = Template.makeTrig(mathdoc.getECursor().getParent(), mathdoc,
					"tan");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 36:
			b = Template.makeTrig(mathdoc.getECursor().getParent(), mathdoc,
					"sec");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 37:
			b = Template.makeTrig(mathdoc.getECursor().getParent(), mathdoc,
					"csc");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 38:
			b = Template.makeTrig(mathdoc.getECursor().getParent(), mathdoc,
					"cot");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 39:
			// Inverse cases run cos, sin, tan for ids 39, 40, 41, which is not the order of the
			// plain trig cases above.
			b = Template.makeInverseTrig(mathdoc.getECursor().getParent(),
					mathdoc, "cos");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 40:
			b = Template.makeInverseTrig(mathdoc.getECursor().getParent(),
					mathdoc, "sin");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 41:
			b = Template.makeInverseTrig(mathdoc.getECursor().getParent(),
					mathdoc, "tan");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 43:
			// The two integers differ per table id: 1,2 for id 43, 2,1 for id 44, 2,2 for id 45
			// and 3,3 for id 46.
			b = Template.makeMTable(mathdoc.getECursor().getParent(), mathdoc,
					1, 2);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 44:
			b = Template.makeMTable(mathdoc.getECursor().getParent(), mathdoc,
					2, 1);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 45:
			b = Template.makeMTable(mathdoc.getECursor().getParent(), mathdoc,
					2, 2);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 46:
			b = Template.makeMTable(mathdoc.getECursor().getParent(), mathdoc,
					3, 3);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 49:
			b = Template.makeDerivative(mathdoc.getECursor().getParent(),
					mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 50:
			// Same factory as id 49 but through the overload that takes an extra boolean, here
			// true.
			b = Template.makeDerivative(mathdoc.getECursor().getParent(),
					mathdoc, true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 51:
			b = Template.makeIndefiniteIntegral(mathdoc.getECursor()
					.getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 52:
			b = Template.makeDefiniteIntegral(mathdoc.getECursor().getParent(),
					mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 53:
			b = Template.makeSummation(mathdoc.getECursor().getParent(),
					mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 54:
			// Shares its factory with id 208, which passes true instead of false.
			b = Template.makeShortSum(mathdoc.getECursor().getParent(), mathdoc,
					false);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 55:
			b = Template.makeShortProduct(mathdoc.getECursor().getParent(),
					mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 56:
			// Like id 55 but through the overload with an explicit false.
			b = Template.makeShortProduct(mathdoc.getECursor().getParent(),
					mathdoc, false);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 57:
			b = Template.makeLimit(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 58:
			// The three vector-derivative ids pass 1, 0 and 2 for ids 58, 59 and 60, so the id
			// order does not follow the integer.
			b = Template.makeVecDer(mathdoc.getECursor().getParent(), mathdoc,
					1);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 59:
			b = Template.makeVecDer(mathdoc.getECursor().getParent(), mathdoc,
					0);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 60:
			b = Template.makeVecDer(mathdoc.getECursor().getParent(), mathdoc,
					2);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 72:
			// Over-brace style marks reuse makeAccent, while the matching under marks (ids 73, 75,
			// 76) go through makeUnderAccent with only the mark string.
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&OverBrace;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 73:
			b = Template.makeUnderAccent(mathdoc.getECursor().getParent(),
					mathdoc, "&UnderBrace;");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 74:
			b = Template.makeAccent(mathdoc.getECursor().getParent(), mathdoc,
					"&tbrk;", true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 75:
			b = Template.makeUnderAccent(mathdoc.getECursor().getParent(),
					mathdoc, "&bbrk;");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 76:
			b = Template.makeUnderAccent(mathdoc.getECursor().getParent(),
					mathdoc, "&UnderBar;");
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 87:
			// Spacing and invisible-operator ids (87 to 90) build a single token and use the
			// one-argument insert, not the overload with true.
			b = Template.makeMText(mathdoc.getECursor().getParent(),
					"&ThinSpace;");
			fmc.insertBoxFromToolbar(b);
			break;
		case 88:
			b = Template.makeMText(mathdoc.getECursor().getParent(),
					"&NegativeThinSpace;");
			fmc.insertBoxFromToolbar(b);
			break;
		case 89:
			b = Template.makeMO(mathdoc.getECursor().getParent(),
					"&InvisibleTimes;");
			fmc.insertBoxFromToolbar(b);
			break;
		case 90:
			b = Template.makeMO(mathdoc.getECursor().getParent(),
					"&ApplyFunction;");
			fmc.insertBoxFromToolbar(b);
			break;
		case 91:
			b = Template.makePreSup(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 92:
			b = Template.makePreSub(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 93:
			b = Template.makePreSubSup(mathdoc.getECursor().getParent(),
					mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 94:
			b = Template.makeLog(mathdoc.getECursor().getParent(), mathdoc,
					true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 97:
			// Ids 97 to 104 insert a fixed combining character reference; id 218 does the same
			// with the caller's filtered string.
			fmc.insertCombining("&#x0337;");
			break;
		case 98:
			fmc.insertCombining("&#x0338;");
			break;
		case 99:
			fmc.insertCombining("&#x20D3;");
			break;
		case 100:
			fmc.insertCombining("&#x20D2;");
			break;
		case 101:
			fmc.insertCombining("&#x0335;");
			break;
		case 102:
			fmc.insertCombining("&#x0336;");
			break;
		case 103:
			fmc.insertCombining("&#x20E5;");
			break;
		case 104:
			fmc.insertCombining("&#x20E6;");
			break;
		case 106:
			// The mixed-number template also goes through the one-argument insert, unlike the
			// other multi-part templates.
			fmc.insertBoxFromToolbar(Template.makeMixedNumber(mathdoc
					.getECursor().getParent(), mathdoc));
			break;
		case 107:
			fmc.insertBoxFromToolbar(Template.makeOverbarAsMean(mathdoc
					.getECursor().getParent(), mathdoc), true);
			break;
		case 108:
			fmc.insertBoxFromToolbar(Template.makeOverbarAsConjugate(mathdoc
					.getECursor().getParent(), mathdoc), true);
			break;
		case 205:
			// Ids 205, 206 and 207 wrap the filtered param in an identifier, number or operator
			// token respectively.
			fmc.insertBoxFromToolbar(Template.makeMI(mathdoc.getECursor()
					.getParent(), orig));
			break;
		case 206:
			fmc.insertBoxFromToolbar(Template.makeMN(mathdoc.getECursor()
					.getParent(), orig));
			break;
		case 207:
			fmc.insertBoxFromToolbar(Template.makeMO(mathdoc.getECursor()
					.getParent(), orig));
			break;
		case 208:
			b = Template.makeShortSum(mathdoc.getECursor().getParent(), mathdoc,
					true);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 216:
			b = Template.makeMPhantom(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		case 226:
			// The alignment mark needs only the container, not the document, and uses the
			// one-argument insert.
			b = Template.makeAlignmentMark(mathdoc.getECursor().getParent());
			fmc.insertBoxFromToolbar(b);
			break;
		case 218:
			// Case order in the switch does not matter; 218 and 219 appear after 226 but are
			// matched by value.
			fmc.insertCombining(orig);
			break;
		case 219:
			// Passes the filtered param as MathML text to be inserted at the cursor, with true as
			// the second argument.
			fmc.insertMathMLAtCursor(orig, true);
			break;
		case 223:
			b = Template.makeMEnclose(mathdoc.getECursor().getParent(), mathdoc);
			fmc.insertBoxFromToolbar(b, true);
			break;
		}
	}
}
