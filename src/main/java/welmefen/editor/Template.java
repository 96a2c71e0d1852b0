/*
 * Builds the editable skeletons that an equation editor inserts. Each static factory creates a
 * small tree of schema boxes, usually with each empty slot wrapped in its own row and a Template
 * leaf as the placeholder. Every placeholder the factories create is passed to the EEquation
 * through addTemplate, and many factories then choose the first slot to fill with
 * setCurrentTemplate. The sum, product and integral builders call the simpler builders, swap the
 * first placeholder for a fixed operator and unregister the placeholder they dropped. Template
 * itself sizes to the font's x-height in size, and paint draws it as an outlined or filled square
 * using the layout fields that size sets.
 */
package welmefen.editor;

import java.awt.Graphics;

import welmefen.app.EEquation;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

/**
 * A Template is a placeholder box in an equation being edited, drawn as a
 * small square the size of the font's x-height, marking where the user still
 * has to provide input.
 * <P>
 * Template also defines a set of static methods which build expressions
 * containing Templates, registering each Template with the EEquation and
 * choosing the current Template where appropriate.
 */
public class Template extends Box {
	/**
	 * Chooses in paint between a filled square and an outline; it starts false, so a new
	 * placeholder is drawn as an outline.
	 */
	private boolean cursor_on = false;

	/**
	 * Both constructors set the same type value and the template kind; this one leaves the parent
	 * to Box's no-argument constructor.
	 */
	public Template() {
		type = 1;
		kind = KIND_TEMPLATE;
	}

	public Template(Box parent) {
		super(parent);
		type = 1;
		kind = KIND_TEMPLATE;
	}

	public void size() {
		// setFontDepth runs before xheight is read, because the square's size comes from the font
		// at this box's depth; both colours are resolved here so paint only has to apply them.
		setFontDepth(depth);
		fgcolor = resolveColor((short) 4);
		bgcolor = resolveColor((short) 17);

		// size to x-height of the font at this depth.
		height = xheight;
		// A square xheight on each side that sits wholly above the baseline: ascent is the full
		// height and descent is zero, so an x-height of 7 spans 7 pixels up and none below.
		width = xheight;
		ascent = xheight;
		descent = 0;
	}

	public void paint(Graphics g, int x, int y) {
		// absleft and abstop hold the parent origin plus this box's offset; the painting offsets
		// and view offsets are added only in the draw calls, not stored.
		absleft = x + left;
		abstop = y + top;

		// In reverse video a foreground rectangle is filled first, one pixel larger on every side
		// (starting one pixel up and left, width+2 by height+2), then the colour switches to the
		// background so the square drawn on top of it shows inverted.
		if (reverse_video) {
			g.setColor(fgcolor);
			// give 1 more pixel all around
			g.fillRect(absleft + getPaintingHOffset() + my_view.offsetx - 1, abstop + getPaintingVOffset()
					+ my_view.offsety - 1, width + 2, height + 2);
			g.setColor(bgcolor);
		} else
			g.setColor(fgcolor);

		// Sizes are reduced by one because drawRect covers one pixel more than its size in each
		// direction, so the outline spans exactly width by height; fillRect with the same sizes
		// covers width-1 by height-1.
		if (cursor_on)
			g.fillRect(absleft + getPaintingHOffset() + my_view.offsetx, abstop + getPaintingVOffset() + my_view.offsety,
					width - 1, height - 1);
		else
			g.drawRect(absleft + getPaintingHOffset() + my_view.offsetx, abstop + getPaintingVOffset() + my_view.offsety,
					width - 1, height - 1);
	}

	/**
	 * The char form turns the character into a one-character string and delegates, so both forms
	 * build the same box; the MN, MO and MText char overloads work the same way.
	 */
	static public MI makeMI(Box parent, char c) {
		return makeMI(parent, "" + c);
	}

	/**
	 * Leaf builders create a token box under the parent and add its text; no addChild is made, no
	 * placeholder is registered and the current template is unchanged, so the caller attaches the
	 * returned box.
	 */
	static public MI makeMI(Box parent, String s) {
		MI mi = new MI(parent);
		mi.addData(s);
		return mi;
	}

	static public MN makeMN(Box parent, char c) {
		return makeMN(parent, "" + c);
	}

	static public MN makeMN(Box parent, String s) {
		MN mn = new MN(parent);
		mn.addData(s);
		return mn;
	}

	static public MO makeMO(Box parent, char c) {
		return makeMO(parent, "" + c);
	}

	static public MO makeMO(Box parent, String s) {
		MO mo = new MO(parent);
		mo.addData(s);
		return mo;
	}

	/**
	 * Unlike the other two overloads, this one adds no data.
	 */
	static public MText makeMText(Box parent) {
		return new MText(parent);
	}

	static public MText makeMText(Box parent, char c) {
		return makeMText(parent, "" + c);
	}

	static public MText makeMText(Box parent, String s) {
		MText mtext = new MText(parent);
		mtext.addData(s);
		return mtext;
	}

	/**
	 * One placeholder in a row, registered but not made current; the sum, product and integral
	 * builders select it afterwards through getChild(0).
	 */
	static public MRow makeMRow(Box parent, EEquation equation) {
		MRow outer = new MRow(parent);
		Template t = new Template(outer);
		outer.addChild(t);
		equation.addTemplate(t);
		return outer;
	}

	/**
	 * Nesting is phantom, then row, then placeholder; like makeMRow it leaves the current template
	 * as it was.
	 */
	static public MPhantom makeMPhantom(Box parent, EEquation equation) {
		MPhantom phantom = new MPhantom(parent);
		MRow row = new MRow(phantom);
		phantom.addChild(row);
		Template t = new Template(row);
		row.addChild(t);
		equation.addTemplate(t);
		return phantom;
	}

	/**
	 * Same nesting as makeMPhantom with a style box outside; the row is attached to the style
	 * before the placeholder goes into the row, which gives the same tree.
	 */
	static public MStyle makeMStyle(Box parent, EEquation equation) {
		MStyle mstyle = new MStyle(parent);
		MRow row = new MRow(mstyle);
		Template t = new Template(row);
		mstyle.addChild(row);
		row.addChild(t);
		equation.addTemplate(t);
		return mstyle;
	}

	/**
	 * Numerator and denominator each get a row with one placeholder, added in that order as the
	 * fraction's first and second children; the numerator's is registered first and made current
	 * so typing starts on top.
	 */
	static public MFrac makeMFrac(Box parent, EEquation equation) {
		MFrac outer = new MFrac(parent);
		MRow row1 = new MRow(outer);
		MRow row2 = new MRow(outer);
		Template tt = new Template(row1);
		Template tb = new Template(row2);
		row1.addChild(tt);
		row2.addChild(tb);
		outer.addChild(row1);
		outer.addChild(row2);
		equation.addTemplate(tt);
		equation.addTemplate(tb);
		equation.setCurrentTemplate(tt);
		return outer;
	}

	/**
	 * A single placeholder, registered but not made current, unlike the two-slot builders below.
	 */
	static public MSqrt makeMSqrt(Box parent, EEquation equation) {
		MSqrt outer = new MSqrt(parent);
		MRow row1 = new MRow(outer);
		Template t = new Template(row1);
		row1.addChild(t);
		outer.addChild(row1);
		equation.addTemplate(t);
		return outer;
	}

	/**
	 * Base row first, index row second; the base placeholder is registered first and made current.
	 * makeMSub, makeMSup, makeMUnder and makeMOver follow the same pattern.
	 */
	static public MRoot makeMRoot(Box parent, EEquation equation) {
		MRoot outer = new MRoot(parent);
		MRow row1 = new MRow(outer);
		MRow row2 = new MRow(outer);
		Template tl = new Template(row1);
		Template tr = new Template(row2);
		row1.addChild(tl);
		row2.addChild(tr);
		outer.addChild(row1);
		outer.addChild(row2);
		equation.addTemplate(tl);
		equation.addTemplate(tr);
		equation.setCurrentTemplate(tl);
		return outer;
	}

	static public MSub makeMSub(Box parent, EEquation equation) {
		MSub outer = new MSub(parent);
		MRow row1 = new MRow(outer);
		MRow row2 = new MRow(outer);
		Template tl = new Template(row1);
		Template tr = new Template(row2);
		row1.addChild(tl);
		row2.addChild(tr);
		outer.addChild(row1);
		outer.addChild(row2);
		equation.addTemplate(tl);
		equation.addTemplate(tr);
		equation.setCurrentTemplate(tl);
		return outer;
	}

	static public MSup makeMSup(Box parent, EEquation equation) {
		MSup outer = new MSup(parent);
		MRow row1 = new MRow(outer);
		MRow row2 = new MRow(outer);
		Template tl = new Template(row1);
		Template tr = new Template(row2);
		row1.addChild(tl);
		row2.addChild(tr);
		outer.addChild(row1);
		outer.addChild(row2);
		equation.addTemplate(tl);
		equation.addTemplate(tr);
		equation.setCurrentTemplate(tl);
		return outer;
	}

	/**
	 * Three rows in base, subscript, superscript order, each holding a placeholder registered in
	 * that order; the base is current. The integral builders later replace the base row.
	 */
	static public MSubsup makeMSubsup(Box parent, EEquation equation) {
		MSubsup outer = new MSubsup(parent);
		MRow row1 = new MRow(outer);
		MRow row2 = new MRow(outer);
		MRow row3 = new MRow(outer);
		Template tl = new Template(row1);
		Template ts = new Template(row2);
		Template te = new Template(row3);
		row1.addChild(tl);
		row2.addChild(ts);
		row3.addChild(te);
		outer.addChild(row1);
		outer.addChild(row2);
		outer.addChild(row3);
		equation.addTemplate(tl);
		equation.addTemplate(ts);
		equation.addTemplate(te);
		equation.setCurrentTemplate(tl);
		return outer;
	}

	static public MUnder makeMUnder(Box parent, EEquation equation) {
		MUnder outer = new MUnder(parent);
		MRow row1 = new MRow(outer);
		MRow row2 = new MRow(outer);
		Template tl = new Template(row1);
		Template tr = new Template(row2);
		row1.addChild(tl);
		row2.addChild(tr);
		outer.addChild(row1);
		outer.addChild(row2);
		equation.addTemplate(tl);
		equation.addTemplate(tr);
		equation.setCurrentTemplate(tl);
		return outer;
	}

	static public MOver makeMOver(Box parent, EEquation equation) {
		MOver outer = new MOver(parent);
		MRow row1 = new MRow(outer);
		MRow row2 = new MRow(outer);
		Template tl = new Template(row1);
		Template tr = new Template(row2);
		row1.addChild(tl);
		row2.addChild(tr);
		outer.addChild(row1);
		outer.addChild(row2);
		equation.addTemplate(tl);
		equation.addTemplate(tr);
		equation.setCurrentTemplate(tl);
		return outer;
	}

	/**
	 * Base, under-script and over-script rows; the summation and product builders call this and
	 * then replace child 0.
	 */
	static public MUnderover makeMUnderover(Box parent, EEquation equation) {
		MUnderover outer = new MUnderover(parent);
		MRow row1 = new MRow(outer);
		MRow row2 = new MRow(outer);
		MRow row3 = new MRow(outer);
		Template tl = new Template(row1);
		Template ts = new Template(row2);
		Template te = new Template(row3);
		row1.addChild(tl);
		row2.addChild(ts);
		row3.addChild(te);
		outer.addChild(row1);
		outer.addChild(row2);
		outer.addChild(row3);
		equation.addTemplate(tl);
		equation.addTemplate(ts);
		equation.addTemplate(te);
		equation.setCurrentTemplate(tl);
		return outer;
	}

	/**
	 * The base row comes first, then nextra_pairs post-script pairs, then the postscripts_done
	 * call, then ninitial_null pre-script pairs; each pair is a subscript row then a superscript
	 * row. With 1 and 1 the result has five rows and five placeholders registered in tree order. A
	 * count of zero or less skips its loop, and the base is always current.
	 */
	static public MMultiscripts makeMMultiscripts(Box parent, EEquation equation, int nextra_pairs, int ninitial_null) {
		MMultiscripts outer = new MMultiscripts(parent);

		MRow row1 = new MRow(outer);
		Template base = new Template(row1);
		row1.addChild(base);
		outer.addChild(row1);
		equation.addTemplate(base);

		for (int i = 0; i < nextra_pairs; i++) {
			MRow s_row = new MRow(outer);
			Template s_t = new Template(s_row);
			s_row.addChild(s_t);
			outer.addChild(s_row);
			equation.addTemplate(s_t);

			MRow e_row = new MRow(outer);
			Template e_t = new Template(e_row);
			e_row.addChild(e_t);
			outer.addChild(e_row);
			equation.addTemplate(e_t);
		}
		// Sits between the two loops, so the pairs added before it and those added after it fall
		// on opposite sides of this call.
		outer.postscripts_done();

		for (int i = 0; i < ninitial_null; i++) {
			MRow s_row = new MRow(outer);
			Template s_t = new Template(s_row);
			s_row.addChild(s_t);
			outer.addChild(s_row);
			equation.addTemplate(s_t);

			MRow e_row = new MRow(outer);
			Template e_t = new Template(e_row);
			e_row.addChild(e_t);
			outer.addChild(e_row);
			equation.addTemplate(e_t);
		}

		equation.setCurrentTemplate(base);
		return outer;
	}

	/**
	 * One pre-script pair whose subscript slot is an empty plain Box, so only the base and the
	 * superscript get placeholders, two registrations in all; the base is current.
	 */
	static public MMultiscripts makePreSup(Box parent, EEquation equation) {
		MMultiscripts outer = new MMultiscripts(parent);

		MRow row1 = new MRow(outer);
		Template base = new Template(row1);
		row1.addChild(base);
		outer.addChild(row1);
		equation.addTemplate(base);
		outer.postscripts_done();
		outer.addChild(new Box(outer)); // None for sub script.
		MRow e_row = new MRow(outer);
		Template e_t = new Template(e_row);
		e_row.addChild(e_t);
		outer.addChild(e_row);
		equation.addTemplate(e_t);
		equation.setCurrentTemplate(base);
		return outer;
	}

	/**
	 * Mirror of makePreSup: the subscript slot holds the placeholder and the empty Box fills the
	 * superscript slot after it.
	 */
	static public MMultiscripts makePreSub(Box parent, EEquation equation) {
		MMultiscripts outer = new MMultiscripts(parent);

		MRow row1 = new MRow(outer);
		Template base = new Template(row1);
		row1.addChild(base);
		outer.addChild(row1);
		equation.addTemplate(base);
		outer.postscripts_done();
		MRow e_row = new MRow(outer);
		Template e_t = new Template(e_row);
		e_row.addChild(e_t);
		outer.addChild(e_row);
		equation.addTemplate(e_t);
		outer.addChild(new Box(outer));
		equation.setCurrentTemplate(base);
		return outer;
	}

	/**
	 * No post-script pairs and one pre-script pair give three placeholders, with the base current.
	 */
	static public MMultiscripts makePreSubSup(Box parent, EEquation equation) {
		return makeMMultiscripts(parent, equation, 0, 1);
	}

	static public MTable makeMTable(Box parent, EEquation equation) {
		return makeMTable(parent, equation, 2, 2);
	}

	static public MTable makeMTable(Box parent, EEquation equation, int nrows, int ncolumns) {
		// The count is read before any cell exists: with 3 templates already present, a 2 by 2
		// table registers 4 more and index 3 is passed below.
		int nTemplates = equation.getNumTemplates();
		MTable outer = new MTable(parent);
		for (int i = 0; i < nrows; i++) {
			outer.addChild(makeMTr(parent, equation, ncolumns));
		}
		equation.setCurrentTemplateIndex(nTemplates);
		return outer;
	}

	static public MTr makeMTr(Box parent, EEquation equation) {
		return makeMTr(parent, equation, 2);
	}

	/**
	 * Each of the ncolumns cells registers its own placeholder through makeMTd, left to right; no
	 * current template is chosen here.
	 */
	static public MTr makeMTr(Box parent, EEquation equation, int ncolumns) {
		MTr outer = new MTr(parent);
		for (int i = 0; i < ncolumns; i++) {
			outer.addChild(makeMTd(parent, equation));
		}
		return outer;
	}

	/**
	 * The placeholder goes straight into the cell without a wrapping row, unlike most builders.
	 */
	static public MTd makeMTd(Box parent, EEquation equation) {
		MTd outer = new MTd(parent);
		Template t = new Template(outer);
		outer.addChild(t);
		equation.addTemplate(t);
		return outer;
	}

	/**
	 * Attributes are set before init and edit mode is switched on after it; both display strings
	 * come from the same Messages key. Each of the two rows holds a placeholder; the second row's
	 * is registered before the first's, and no current template is set.
	 */
	static public MAction makeToggle(Box parent, EEquation equation) {
		MAction action = new MAction(parent);
		action.setAttributeByKey((short) 46, "toggle");
		action.setAttributeByKey((short) 70, Messages.getString("click to toggle expression"));
		action.setAttributeByKey((short) 71, Messages.getString("click to toggle expression"));
		action.init();
		action.setEditMode(true);

		MRow row = new MRow(action);
		Template t = new Template(row);
		row.addChild(t);
		action.addChild(row);

		MRow row2 = new MRow(action);
		Template t2 = new Template(row2);
		row2.addChild(t2);
		action.addChild(row2);
		equation.addTemplate(t2);
		equation.addTemplate(t);

		return action;
	}

	/**
	 * One placeholder row followed by an empty text box as the second child; only the row's
	 * placeholder is registered.
	 */
	static public MAction makeStatusline(Box parent, EEquation equation) {
		MAction action = new MAction(parent);
		action.setAttributeByKey((short) 46, "statusline");

		MRow row = new MRow(action);
		Template t = new Template(row);
		row.addChild(t);
		action.addChild(row);

		action.addChild(new MText(action));

		equation.addTemplate(t);
		return action;
	}

	/**
	 * The highlight, link and mouseover builders differ only in the string stored under attribute
	 * key 46; each wraps one placeholder row and leaves the current template unchanged.
	 */
	static public MAction makeHighlight(Box parent, EEquation equation) {
		MAction action = new MAction(parent);
		action.setAttributeByKey((short) 46, "highlight");

		MRow row = new MRow(action);
		Template t = new Template(row);
		row.addChild(t);
		action.addChild(row);
		equation.addTemplate(t);
		return action;
	}

	static public MAction makeLink(Box parent, EEquation equation) {
		MAction action = new MAction(parent);
		action.setAttributeByKey((short) 46, "link");

		MRow row = new MRow(action);
		Template t = new Template(row);
		row.addChild(t);
		action.addChild(row);
		equation.addTemplate(t);
		return action;
	}

	static public MAction makeMouseover(Box parent, EEquation equation) {
		MAction action = new MAction(parent);
		action.setAttributeByKey((short) 46, "mouseover");

		MRow row = new MRow(action);
		Template t = new Template(row);
		row.addChild(t);
		action.addChild(row);
		equation.addTemplate(t);
		return action;
	}

	/**
	 * Nests statusline, highlight, link, row and placeholder, attaching from the inside out after
	 * the row is filled; the statusline also gets an empty text box as its second child. Only the
	 * one placeholder is registered, and the outermost action is returned.
	 */
	static public MAction makeNestedAction(Box parent, EEquation equation) {

		MAction statusline = new MAction(parent);
		statusline.setAttributeByKey((short) 46, "statusline");

		MAction highlight = new MAction(statusline);
		highlight.setAttributeByKey((short) 46, "highlight");

		MAction link = new MAction(highlight);
		link.setAttributeByKey((short) 46, "link");

		MRow row = new MRow(link);
		Template t = new Template(row);
		row.addChild(t);
		link.addChild(row);
		highlight.addChild(link);
		statusline.addChild(highlight);

		statusline.addChild(new MText(statusline));

		equation.addTemplate(t);

		return statusline;
	}

	static public Box makeAccent(Box parent, EEquation equation, char c, boolean is_over) {
		return makeAccent(parent, equation, "" + c, is_over);
	}

	/**
	 * With is_over the accent goes over the base in an MOver, and attribute key 28 is set to
	 * "false" for one accent string, to "true" for two others, and left unset otherwise; without
	 * it the accent becomes a superscript. Child 0 is the placeholder row and child 1 the accent
	 * row; the placeholder is current.
	 */
	static public Box makeAccent(Box parent, EEquation equation, String accent, boolean is_over) {
		Box outer;
		if (is_over) {
			outer = new MOver(parent);
			if (accent.equals("&cub;")) {
				outer.setAttributeByKey((short) 28, "false");
			} else if (accent.equals("&rarr;") || accent.equals("&harr;")) {
				outer.setAttributeByKey((short) 28, "true");
			}
		} else
			outer = new MSup(parent);
		MRow row = new MRow(outer);
		Template t = new Template(row);
		row.addChild(t);
		MRow row1 = new MRow(outer);
		MO mo = new MO(row1);
		mo.addData(accent);
		row1.addChild(mo);
		outer.addChild(row);
		outer.addChild(row1);

		equation.addTemplate(t);
		equation.setCurrentTemplate(t);
		return outer;
	}

	/**
	 * An identifier holding the function name, then a row reading "(", placeholder, ")"; for "sin"
	 * the result reads sin( □ ) with the placeholder current.
	 */
	static public Box makeTrig(Box parent, EEquation equation, String function) {
		Box outer = new MRow(parent);
		MI mi = new MI(outer);
		mi.addData(function);
		outer.addChild(mi);
		MRow row = new MRow(outer);
		outer.addChild(row);
		MO mo = new MO(row);
		mo.addData("(");
		row.addChild(mo);
		Template t = new Template(row);
		row.addChild(t);
		mo = new MO(row);
		mo.addData(")");
		row.addChild(mo);
		equation.addTemplate(t);
		equation.setCurrentTemplate(t);
		return outer;
	}

	/**
	 * As in makeTrig, but the name is the base of a superscript whose script is the number "-1";
	 * the MI and MN go directly into the MSup without rows.
	 */
	static public Box makeInverseTrig(Box parent, EEquation equation, String function) {
		Box outer = new MRow(parent);
		MSup sup = new MSup(outer);
		outer.addChild(sup);
		MI mi = new MI(sup);
		mi.addData(function);
		sup.addChild(mi);
		MN mn = new MN(sup);
		mn.addData("-1");
		sup.addChild(mn);
		MRow row = new MRow(outer);
		outer.addChild(row);
		MO mo = new MO(row);
		mo.addData("(");
		row.addChild(mo);
		Template t = new Template(row);
		row.addChild(t);
		mo = new MO(row);
		mo.addData(")");
		row.addChild(mo);
		equation.addTemplate(t);
		equation.setCurrentTemplate(t);
		return outer;
	}

	static public Box makeUnderAccent(Box parent, EEquation equation, char under) {
		return makeUnderAccent(parent, equation, "" + under);
	}

	/**
	 * The operator is parented to outer and added directly as the under-script without a row;
	 * child 0 is the placeholder row.
	 */
	static public Box makeUnderAccent(Box parent, EEquation equation, String under) {
		Box outer = new MUnder(parent);
		MRow row = new MRow(outer);
		MO mo = new MO(outer);
		mo.addData(under);
		Template t = new Template(row);
		row.addChild(t);
		outer.addChild(row);
		outer.addChild(mo);

		equation.addTemplate(t);
		equation.setCurrentTemplate(t);
		return outer;
	}

	static public MRow makeParen(Box parent, EEquation equation) {
		return makeParen(parent, equation, "(", ")");
	}

	/**
	 * The row reads l, placeholder, r; the default form uses round parentheses.
	 */
	static public MRow makeParen(Box parent, EEquation equation, String l, String r) {
		MRow row = new MRow(parent);
		MO mo = new MO(row);
		mo.addData(l);
		row.addChild(mo);
		Template t = new Template(row);
		row.addChild(t);
		mo = new MO(row);
		mo.addData(r);
		row.addChild(mo);
		equation.addTemplate(t);
		equation.setCurrentTemplate(t);
		return row;
	}

	static public MRow makeDerivative(Box parent, EEquation equation) {
		return makeDerivative(parent, equation, false);
	}

	/**
	 * A fraction whose numerator row holds only the differential sign (the partial sign when
	 * use_partial is true) and whose denominator row holds that sign followed by a placeholder.
	 * The placeholder is registered before it is attached, and no current template is chosen.
	 */
	static public MRow makeDerivative(Box parent, EEquation equation, boolean use_partial) {
		String partial;
		if (use_partial)
			partial = "&part;";
		else
			partial = "&DifferentialD;";
		MRow outer = new MRow(parent);
		MFrac frac = new MFrac(outer);
		MRow row1 = new MRow(frac);
		MO mo = new MO(row1);
		mo.addData(partial);
		row1.addChild(mo);
		MRow row2 = new MRow(frac);
		mo = new MO(row2);
		mo.addData(partial);
		row2.addChild(mo);
		Template t = new Template(row2);
		equation.addTemplate(t);
		row2.addChild(t);
		frac.addChild(row1);
		frac.addChild(row2);
		outer.addChild(frac);
		return outer;
	}

	/**
	 * The base is the identifier "lim"; a single under-script row holds placeholder, arrow and
	 * placeholder. The one after the arrow is registered before the one ahead of it, and no
	 * current template is set.
	 */
	static public MUnder makeLimit(Box parent, EEquation equation) {
		MUnder outer = new MUnder(parent);
		MRow row1 = new MRow(outer);
		MI mi = new MI(row1);
		mi.addData("lim");
		row1.addChild(mi);
		MRow row2 = new MRow(outer);
		Template t = new Template(row2);
		row2.addChild(t);
		MO mo = new MO(row2);
		mo.addData("&rarr;");
		row2.addChild(mo);
		Template tb = new Template(row2);
		row2.addChild(tb);
		outer.addChild(row1);
		outer.addChild(row2);
		equation.addTemplate(tb);
		equation.addTemplate(t);
		return outer;
	}

	// kind == 0 - grad kind == 1 - div kind ==2 - curl
	static public MRow makeVecDer(Box parent, EEquation equation, int kind) {
		// One operator and one placeholder; any kind other than 0 to 2 leaves the operator with no
		// text, but it is still added. The placeholder is not made current.
		MRow row = new MRow(parent);
		MO mo = new MO(row);
		switch (kind) {
		case 0:
			mo.addData("&nabla;");
			break;
		case 1:
			mo.addData("&nabla;&sdot;");
			break;
		case 2:
			mo.addData("&nabla;&times;");
			break;
		default:
			break;
		}
		row.addChild(mo);
		Template t = new Template(row);
		equation.addTemplate(t);
		row.addChild(t);
		return row;
	}

	/**
	 * makeMUnderover registers three placeholders and makes its base current, and makeMRow adds
	 * the summand's. The base row at child 0 is then removed, its placeholder unregistered and the
	 * sum operator inserted at index 0: 3 + 1 - 1 = 3 placeholders remain, and the summand's
	 * replaces the base as current.
	 */
	static public MRow makeSummation(Box parent, EEquation equation) {
		MRow outer = new MRow(parent);
		MUnderover under = makeMUnderover(outer, equation);
		MRow inner = makeMRow(parent, equation);
		MO mo = new MO(under);
		mo.addData("&sum;");
		// replace the base template of the underover with the operator.
		equation.removeTemplate((Template) (under.removeChildAt(0).getChild(0)));
		under.insertChildAt(mo, 0);
		outer.addChild(under);
		outer.addChild(inner);
		equation.setCurrentTemplate((Template) inner.getChild(0));
		return outer;
	}

	static public MStyle makeShortSum(Box parent, EEquation equation) {
		return makeShortSum(parent, equation, true);
	}

	/**
	 * The style wraps a row, and its attribute key 21 is set to "false". Both branches do the same
	 * swap as makeSummation: use_over keeps under and over placeholders (3 - 1 + 1 = 3), otherwise
	 * only the under one (2 - 1 + 1 = 2). The summand is registered last and made current.
	 */
	static public MStyle makeShortSum(Box parent, EEquation equation, boolean use_over) {
		MStyle outer = new MStyle(parent);
		MRow row = new MRow(outer);
		outer.addChild(row);
		outer.setAttributeByKey((short) 21, "false");
		if (use_over) {
			MUnderover under = makeMUnderover(row, equation);
			MO mo = new MO(under);
			mo.addData("&sum;");
			equation.removeTemplate((Template) (under.removeChildAt(0).getChild(0)));
			under.insertChildAt(mo, 0);
			row.addChild(under);
			MRow inner = makeMRow(parent, equation);
			row.addChild(inner);
			equation.setCurrentTemplate((Template) inner.getChild(0));
		} else {
			MUnder under = makeMUnder(row, equation);
			MO mo = new MO(under);
			mo.addData("&sum;");
			equation.removeTemplate((Template) (under.removeChildAt(0).getChild(0)));
			under.insertChildAt(mo, 0);
			row.addChild(under);
			MRow inner = makeMRow(parent, equation);
			row.addChild(inner);
			equation.setCurrentTemplate((Template) inner.getChild(0));
		}
		return outer;
	}

	/**
	 * Same steps as makeSummation, with the product operator.
	 */
	static public MRow makeProduct(Box parent, EEquation equation) {
		MRow outer = new MRow(parent);
		MUnderover under = makeMUnderover(outer, equation);
		MRow inner = makeMRow(parent, equation);
		MO mo = new MO(under);
		mo.addData("&prod;");
		equation.removeTemplate((Template) (under.removeChildAt(0).getChild(0)));
		under.insertChildAt(mo, 0);
		outer.addChild(under);
		outer.addChild(inner);
		equation.setCurrentTemplate((Template) inner.getChild(0));
		return outer;
	}

	static public MRow makeShortProduct(Box parent, EEquation equation) {
		return makeShortProduct(parent, equation, true);
	}

	/**
	 * Here the summand row is built before the operator construct, so its placeholder is
	 * registered ahead of the limit placeholders; it is still the current one at the end.
	 */
	static public MRow makeShortProduct(Box parent, EEquation equation, boolean use_over) {
		MRow outer = new MRow(parent);
		MRow inner = makeMRow(parent, equation);
		if (use_over) {
			MUnderover under = makeMUnderover(outer, equation);
			MO mo = new MO(under);
			mo.addData("&prod;");
			equation.removeTemplate((Template) (under.removeChildAt(0).getChild(0)));
			under.insertChildAt(mo, 0);
			outer.addChild(under);
			outer.addChild(inner);
			equation.setCurrentTemplate((Template) inner.getChild(0));
		} else {
			MUnder under = makeMUnder(outer, equation);
			MO mo = new MO(under);
			mo.addData("&prod;");
			equation.removeTemplate((Template) (under.removeChildAt(0).getChild(0)));
			under.insertChildAt(mo, 0);
			outer.addChild(under);
			outer.addChild(inner);
			equation.setCurrentTemplate((Template) inner.getChild(0));
		}
		return outer;
	}

	/**
	 * Reads integral with limits, integrand, differential sign, variable. Registrations are three
	 * from makeMSubsup plus the integrand and the variable, less the removed base: 4 in all, with
	 * the integrand current.
	 */
	static public MRow makeDefiniteIntegral(Box parent, EEquation equation) {
		MRow outer = new MRow(parent);
		MSubsup sub_sup = makeMSubsup(outer, equation);
		MRow inner = makeMRow(parent, equation);
		MO integral = new MO(sub_sup);
		MRow times = makeMRow(parent, equation);
		MO d = new MO(outer);
		integral.addData("&int;");
		d.addData("&DifferentialD;");

		// replace first template in sub-sup.
		equation.removeTemplate((Template) (sub_sup.removeChildAt(0).getChild(0)));
		sub_sup.insertChildAt(integral, 0);
		outer.addChild(sub_sup);
		outer.addChild(inner);
		outer.addChild(d);
		outer.addChild(times);
		equation.setCurrentTemplate((Template) inner.getChild(0));
		return outer;
	}

	/**
	 * After the swap, child 1 is the subscript row, so entry starts at the lower limit.
	 */
	static public MRow makeShortIntegral(Box parent, EEquation equation) {
		MRow outer = new MRow(parent);
		MSubsup sub_sup = makeMSubsup(outer, equation);
		MO integral = new MO(sub_sup);
		integral.addData("&int;");

		// replace first template in sub-sup.
		equation.removeTemplate((Template) (sub_sup.removeChildAt(0).getChild(0)));
		sub_sup.insertChildAt(integral, 0);
		outer.addChild(sub_sup);
		equation.setCurrentTemplate((Template) sub_sup.getChild(1).getChild(0));
		return outer;
	}

	/**
	 * No limits: the integral sign, the integrand, the differential sign and the variable, with
	 * two placeholders and the integrand current.
	 */
	static public MRow makeIndefiniteIntegral(Box parent, EEquation equation) {
		MRow outer = new MRow(parent);
		MO integral = new MO(outer);
		MRow inner = makeMRow(parent, equation);
		MRow times = makeMRow(parent, equation);
		MO d = new MO(outer);
		integral.addData("&int;");
		d.addData("&DifferentialD;");
		outer.addChild(integral);
		outer.addChild(inner);
		outer.addChild(d);
		outer.addChild(times);

		equation.setCurrentTemplate((Template) inner.getChild(0));
		return outer;
	}

	/**
	 * Reads the given operator, a placeholder row, a colon and a placeholder row; the first row is
	 * current.
	 */
	static public MRow makeLogicConstruct(Box parent, EEquation equation, String type) {
		MRow outer = new MRow(parent);
		MO quant = new MO(outer);
		quant.addData(type);
		MRow inner = makeMRow(outer, equation);
		MO colon = new MO(outer);
		colon.addData(":");
		MRow rest = makeMRow(outer, equation);

		outer.addChild(quant);
		outer.addChild(inner);
		outer.addChild(colon);
		outer.addChild(rest);

		equation.setCurrentTemplate((Template) inner.getChild(0));
		return outer;
	}

	/**
	 * With use_sub, "log" is the base of a subscript whose script row holds a placeholder,
	 * registered before the argument's. No current template is chosen; without use_sub only the
	 * argument placeholder exists.
	 */
	static public MRow makeLog(Box parent, EEquation equation, boolean use_sub) {
		MRow outer = new MRow(parent);
		if (use_sub) {
			MSub sub = new MSub(outer);
			MI log = new MI(sub);
			log.addData("log");
			sub.addChild(log);
			MRow sub_base = new MRow(sub);
			Template t_sub = new Template(sub_base);
			equation.addTemplate(t_sub);
			sub_base.addChild(t_sub);
			sub.addChild(sub_base);
			outer.addChild(sub);
		} else { // No sub.
			MI log = new MI(outer);
			log.addData("log");
			outer.addChild(log);
		}
		MRow argument = new MRow(outer);
		Template t = new Template(argument);
		equation.addTemplate(t);
		argument.addChild(t);
		outer.addChild(argument);
		return outer;
	}

	/**
	 * The whole-number placeholder sits directly in the outer row, followed by a fraction with
	 * numerator and denominator placeholders; all three are registered in reading order, and the
	 * whole number is current.
	 */
	static public MRow makeMixedNumber(Box parent, EEquation equation) {
		MRow outer = new MRow(parent);
		Template number = new Template(outer);
		outer.addChild(number);
		MFrac frac = new MFrac(outer);
		MRow num = new MRow(frac);
		MRow denom = new MRow(frac);
		Template t_num = new Template(num);
		Template t_denom = new Template(denom);
		num.addChild(t_num);
		denom.addChild(t_denom);
		frac.addChild(num);
		frac.addChild(denom);
		outer.addChild(frac);
		equation.addTemplate(number);
		equation.addTemplate(t_num);
		equation.addTemplate(t_denom);
		equation.setCurrentTemplate(number);
		return outer;
	}

	/**
	 * Both overbar builders build the same tree, a placeholder row over a bar row, and differ only
	 * in the string stored under attribute key 45.
	 */
	static public Box makeOverbarAsMean(Box parent, EEquation equation) {
		Box overbar = new MOver(parent);
		overbar.setAttributeByKey((short) 45, "conjugate-mean-rule: mean");
		MRow base = new MRow(overbar);
		Template t_base = new Template(base);
		base.addChild(t_base);
		overbar.addChild(base);
		MRow bar = new MRow(overbar);
		MO mo = new MO(bar);
		mo.addData("&OverBar;");
		bar.addChild(mo);
		overbar.addChild(bar);
		equation.addTemplate(t_base);
		equation.setCurrentTemplate(t_base);
		return overbar;
	}

	static public Box makeOverbarAsConjugate(Box parent, EEquation equation) {
		Box overbar = new MOver(parent);
		overbar.setAttributeByKey((short) 45, "conjugate-mean-rule: conjugate");
		MRow base = new MRow(overbar);
		Template t_base = new Template(base);
		base.addChild(t_base);
		overbar.addChild(base);
		MRow bar = new MRow(overbar);
		MO mo = new MO(bar);
		mo.addData("&OverBar;");
		bar.addChild(mo);
		overbar.addChild(bar);
		equation.addTemplate(t_base);
		equation.setCurrentTemplate(t_base);
		return overbar;
	}

	/**
	 * The notation is set by attribute name rather than by numeric key; the one placeholder row is
	 * not made current.
	 */
	static public Box makeMEnclose(Box parent, EEquation equation) {
		Box menclose = new MEnclose(parent);
		menclose.setAttribute("notation", "box");
		MRow row = new MRow(menclose);
		Template t = new Template(row);
		menclose.addChild(row);
		row.addChild(t);
		equation.addTemplate(t);
		return menclose;
	}

	/**
	 * The parameter named ignore is still passed as the space's parent; no placeholder is made and
	 * no equation is involved.
	 */
	static public MSpace makeAlignmentMark(Box ignore) {
		MSpace m = new MSpace(ignore);
		m.setAttributeByKey((short) 45, "alignmark");
		return m;
	}
}
