/*
 * Rewrites a subtree of content boxes into presentation boxes in place. makeEquiv switches on a
 * content box's numeric type and builds a replacement box. makePeerPair re-parents the old box's
 * children and moves its content peer link (cpeer/ppeer) onto the replacement. setChild then puts
 * the replacement at the old box's index in the parent. Application boxes go through
 * process_apply, which switches on the type of the first child's peer and hands larger layouts to
 * install_diff, install_integral, install_forall_exists and install_moment. Helpers such as
 * addParens, addFences and distributeOp reorder child lists, so the order of removeChildAt,
 * addChild and insertChildAt calls decides the layout. Malformed input raises PeerException with a
 * localized message.
 */
package welmefen.parser.mathml;

import welmefen.constants.AttributeConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;

//* Class:  PeerConverter
//**********************************
//
//
// Converts a MathML content peer Box subtree into a presentation MathML subtree.
//
//**********************************

public class PeerConverter implements MathMLConstants, AttributeConstants
{
	/*
	 * Wraps the children of b in angle brackets, optionally raised to the
	 * degree deg, and subscripts the result with moment if it is given.
	 *
	 * @param b Box whose children are fenced.
	 * @param deg Degree box or null.
	 * @param moment <MOMENTABOUT> box or null.
	 */
	static final void install_moment(Box b, Box deg, Box moment)
	{
		// Drains b into a new fenced row. Each removeChildAt(0) takes b's current first child, so
		// size is read beforehand and the loops run size-1 more times after the first removal. For
		// children x and y this gives the row ⟨ x , y ⟩. b must hold at least one child, because
		// the first removal is unconditional.
		MRow mfence = new MRow(b);
		int i, size = b.getNumChildren();
		MO langle = new MO(mfence);
		// Attribute key 7 is set to "false" on this bracket, and the same key is set on the
		// closing bracket below.
		langle.setAttributeByKey((short) 7, "false");
		langle.addData("&langle;");
		mfence.addChild(langle);
		if (deg == null)
		{
			mfence.addChild(b.removeChildAt(0));
			for (i = 1; i < size; i++)
			{
				MO comma = new MO(mfence);
				comma.addData(",");
				mfence.addChild(comma);
				mfence.addChild(b.removeChildAt(0));
			}
		}
		else
		{
			// With a degree, every drained child becomes child^deg. The same deg reference is
			// passed to every MSup built here. For example, x, y with degree 2 gives ⟨ x^2 , y^2
			// ⟩.
			MSup supn = new MSup(mfence);
			supn.addChild(b.removeChildAt(0));
			supn.addChild(deg);
			mfence.addChild(supn);
			for (i = 1; i < size; i++)
			{
				MO comma = new MO(mfence);
				comma.addData(",");
				mfence.addChild(comma);
				supn = new MSup(mfence);
				supn.addChild(b.removeChildAt(0));
				supn.addChild(deg);
				mfence.addChild(supn);
			}
		}
		MO rangle = new MO(mfence);
		rangle.setAttributeByKey((short) 7, "false");
		rangle.addData("&rangle;");
		mfence.addChild(rangle);
		if (moment != null)
		{
			// The first child of moment must have a content peer. When that peer is named mean,
			// the child is replaced by an MI reading "mean". The content peer is relinked both
			// ways to the new MI, so the peer pair stays one-to-one.
			if (moment.getChild(0).cpeer.name.equals("mean"))
			{
				MI mean = new MI(moment);
				mean.addData("mean");
				mean.cpeer = moment.getChild(0).cpeer;
				mean.cpeer.ppeer = mean;
				moment.setChild(mean, 0);
			}
			// The fenced row becomes the base and moment the subscript, for example ⟨x⟩ with
			// moment m gives ⟨x⟩_m. b, now emptied by the loops, ends with this one child.
			MSub bsub = new MSub(b);
			bsub.addChild(mfence);
			bsub.addChild(moment);
			b.addChild(bsub);
		}
		else
			b.addChild(mfence);
	}

	/*
	 * Converts the <APPLY> subtree of <DIFF> or <PARTIALDIFF>.
	 *
	 * @param b The <APPLY> peer box.
	 * @param type Type of the differentiation operator.
	 */
	static final void install_diff(ContentBox b, int type)
	{
		// bvarInfo holds pairs. Slot 2k holds the variable of the k-th bvar and slot 2k+1 its own
		// degree, or null. The apply cannot hold more bvars than children, so twice the child
		// count always leaves room.
		Box bparent = null, curBox, deg = null, out = null;
		int arg_num, bvar_num, numChildren = b.getNumChildren();
		Box[] bvarInfo = new Box[2 * numChildren];
		bparent = b.getParent();
		out = new MRow(bparent);
		// Moves the content peer onto out and re-parents all of b's children to it before any of
		// them is added.
		makePeerPair(b, out);
		// Two children means the operator plus a function with no bound variable, written f′ as an
		// MSup of the function and a prime.
		if (numChildren == 2)
		{
			// Only the function is given: use prime notation
			MSup supn = new MSup(out);
			supn.addChild(b.getChild(1));
			MO p = new MO(supn);
			p.addData("&prime;");
			supn.addChild(p);
			out.addChild(supn);
			// b's box index is the slot in the parent where the replacement goes. The same step
			// ends every branch of this method.
			bparent.setChild(out, b.getBoxID());
			return;
		}
		else if (type == 132 && b.getChild(1).cpeer.name.equals("list"))
		{
			MSub d = new MSub(out);
			MO dsymb = new MO(d);
			dsymb.addData("&CapitalDifferentialD;");
			d.addChild(dsymb);
			MRow elems = new MRow(d);
			for (int i = 1; i < b.getChild(1).getNumChildren() - 1; ++i)
				elems.addChild(b.getChild(1).getChild(i));
			d.addChild(elems);
			out.addChild(d);
			MText thSpace = new MText(out);
			thSpace.addData("&ThinSpace;");
			out.addChild(thSpace);
			// In this list form, the differentiated expression is always the last child of the
			// apply.
			out.addChild(b.getChild(numChildren-1));
			bparent.setChild(out, b.getBoxID());
			return;
		}
		// Scans the arguments for bvars. Each pass of the outer loop reads at most one bvar, plus
		// an optional degree that follows it directly at the apply level.
		arg_num = 1;
		bvar_num = 0;
		while (arg_num < numChildren)
		{
			// Advances until a bvar is found or the last child is reached. The do-while always
			// consumes one child, so the stop child is checked again below to tell a bvar from a
			// non-bvar last child.
			do
			{
				curBox = b.getChild(arg_num);
				arg_num++;
			}
			while (!curBox.cpeer.name.equals("bvar") && (arg_num < numChildren));
			if (curBox.cpeer.name.equals("bvar"))
			{
				// bvar_num is incremented before the degree slot is written, so 2*bvar_num-1
				// equals 2*old+1. For the first bvar, the variable goes to slot 0 and its degree
				// to slot 1.
				bvarInfo[2*bvar_num] = curBox.getChild(0);
				bvar_num++;
				if ((curBox.getNumChildren() > 1) &&
				    (curBox.getChild(1).cpeer.name.equals("degree")) )
					bvarInfo[2*bvar_num - 1] = curBox.getChild(1);
			}
			// A degree box directly after a bvar, outside it, becomes the overall degree used in
			// the numerator. A later one overwrites an earlier one.
			if (arg_num < numChildren)
			{
				curBox = b.getChild(arg_num);
				if (curBox.cpeer.name.equals("degree"))
				{
					deg = curBox;
					arg_num++;
				}
			}
		}
		// The d-fraction comes first, then a thin space, then the expression. For bvars x and y
		// with no degrees this yields d^2 / (dx dy) followed by the expression.
		out.addChild(getDSymbol(out, bvarInfo, deg, bvar_num, type));
		MText thSpace = new MText(out);
		thSpace.addData("&ThinSpace;");
		out.addChild(thSpace);
		// The expression is the last child when <BVAR> or <LIST> follows the operator
		if (b.getChild(1).cpeer.name.equals("bvar") || b.getChild(1).cpeer.name.equals("list") )
		{
			out.addChild(b.getChild(numChildren-1));
			b.getChild(numChildren-1).setParent(out);
		}
		else
		{
			out.addChild(b.getChild(1));
			b.getChild(1).setParent(out);
		}
		bparent.setChild(out, b.getBoxID());
	}

	/**
	 * Rebuilds quantifier apply c as one row under b. The bound variables are joined with commas,
	 * an optional bar precedes a trailing condition, and a text separator stands before the
	 * assertion. c's first child, the quantifier symbol, stays at index 0 through stage 1. buffer
	 * selects the separator wording ("exists" or anything else) and names the quantifier in the
	 * error. fence wraps the whole row in parentheses.
	 */
	static final void install_forall_exists(Box b, ContentBox c, String buffer, boolean fence)
		throws PeerException
	{
		Box bhost;
		int i = 1;
		bhost = new MRow(b);
		// makePeerPair re-parents c's children and moves the peer link to bhost. copyChildren then
		// appends those same children to bhost in their order.
		makePeerPair(c, bhost);
		copyChildren(c, bhost, 0, -1);
		// stage 1.  Collect the leading bvar's into a comma separated row
		MRow bvar = new MRow(bhost);
		// i never advances: each removal shifts the next child into index i, so the loop ends once
		// the child at i is no longer a bvar. A bvar followed by another bvar gets a trailing
		// comma. For example, symbol, bvar x, bvar y, P produces the row x , y.
		while ((i < bhost.getNumChildren()) && bhost.getChild(i).cpeer.name.equals("bvar"))
		{
			if ((i < bhost.getNumChildren() - 1) && (bhost.getChild(i+1).cpeer.name.equals("bvar")))
			{
				Box cur = bhost.removeChildAt(i);
				// A bvar laid out as an MRow contributes only its first child, the variable, so
				// the wrapper is dropped.
				if (cur instanceof MRow)
					cur = cur.getChild(0);
				bvar.addChild(cur);
				MO comma = new MO(bvar);
				comma.addData(",");
				bvar.addChild(comma);
			}
			else
			{
				Box cur = bhost.removeChildAt(i);
				if (cur instanceof MRow)
					cur = cur.getChild(0);
				bvar.addChild(cur);
			}
		}
		// The bvar row goes back directly after the quantifier symbol. It is inserted even when
		// empty, so bhost has at least two children before stage 2 reads index size-2.
		bhost.insertChildAt(bvar, 1);
		// stage 2.  Separate a range condition with a bar
		ContentBox cp = bhost.getChild(bhost.getNumChildren()-2).cpeer;
		if (cp != null && cp.name.equals("condition"))
		{
			MO colon = new MO(bhost);
			colon.addData("&mid;");
			bhost.insertChildAt(colon, bhost.getNumChildren()-2);
		}

		// stage 3.  The last child must be the assertion
		cp = bhost.getChild(bhost.getNumChildren()-1).cpeer;
		if (cp == null || cp.name.equals("bvar") || cp.name.equals("condition"))
			throw (new PeerException(Messages.getString("The assertion is missing in {0}", buffer.toUpperCase())));
		// stage 4. Combine everything before the assertion into a single MRow
		MRow assertions = new MRow(bhost);
		// Every child but the last moves, in order, into one row. bhost then holds exactly [prefix
		// row, assertion], and the separator text is inserted between them.
		while (bhost.getNumChildren() > 1)
		{
			assertions.addChild(bhost.removeChildAt(0));
		}
		bhost.insertChildAt(assertions, 0);
		Box separator = new MText(bhost);
		if (buffer.equals("exists"))
			separator.addData(", for which&nbsp;");
		else
			separator.addData(", then&nbsp;");
		bhost.insertChildAt(separator, bhost.getNumChildren()-1);
		if (fence)
			addFences(bhost);
		b.setChild(bhost, c.getBoxID());
	}

	/**
	 * Lays out an apply whose operator is integral-like. Type 130, whose operator is the integral
	 * sign in makeEquiv, puts limits as sub- and superscripts and appends d and the variable after
	 * the integrand. Other types, such as 134 and 135 (sum and product signs in makeEquiv), stack
	 * limits under and over the operator and write a bound variable as var = lower.
	 */
	static final void install_integral(ContentBox b, int type)
	{
		Box intMO = null;
		Box bparent = null;
		// limits[0] is the lower limit, condition or domain, limits[1] the upper limit, and
		// limits[2] the bound variable.
		Box[] limits = new Box[3]; // Limits go: lower, upper, bound_var
		bparent = b.getParent();
		Box out = new MRow(bparent);
		makePeerPair(b, out);
		// Index 0 is the operator, so qualifiers are looked for from index 1. A later qualifier of
		// the same kind overwrites an earlier one.
		for (int i = 1; i < b.getNumChildren(); i++)
		{
			Box curBox = b.getChild(i);
			if (curBox.cpeer != null)
			{
				// An interval laid out by makeEquiv case 174 is an MRow of five children: fence,
				// a, comma, b, fence. Indices 1 and 3 are therefore the endpoints. A one-child
				// interval gives only a lower limit.
				if (curBox.cpeer.name.equals("interval"))
				{
					if (curBox.getNumChildren() == 1)
						limits[0] = curBox.getChild(0);
					else if (curBox.getNumChildren() == 5)
					{
						limits[0] = curBox.getChild(1);
						limits[1] = curBox.getChild(3);
					}
				}
				if (curBox.cpeer.name.equals("lowlimit"))
					limits[0] = curBox;
				else if (curBox.cpeer.name.equals("condition"))
					limits[0] = curBox;
				else if (curBox.cpeer.name.equals("domainofapplication"))
					limits[0] = curBox;
				else if (curBox.cpeer.name.equals("uplimit"))
					limits[1] = curBox;
				else if (curBox.cpeer.name.equals("bvar"))
					limits[2] = curBox;
			}
		}
		// Single-child MRows are unwrapped, so a limit shows its content directly rather than an
		// extra row.
		for (int j = 0; j < limits.length; j++)
		{
			if (limits[j] instanceof MRow && limits[j].getNumChildren() == 1)
			    limits[j] = limits[j].getChild(0);
		}
		// With no lower or upper limit, the operator is shown alone. For type 130 a bound variable
		// alone still gives a bare sign, because the variable is written later as d x.
		if ((limits[0] == null) && (limits[1] == null) && ((limits[2] == null) || (type == 130)))
			out.addChild(b.getChild(0));
		else
		{
			// For type 130, reaching here with no lower limit means only an upper limit exists,
			// hence MSup. Lower only gives MSub, and both give MSubsup.
			if (type == 130)
			{
				if (limits[0] == null)
					intMO = new MSup(out);
				else
				{
					if (limits[1] == null)
						intMO = new MSub(out);
					else
						intMO = new MSubsup(out);
				}
			}
			else
			{
				// For other types, no lower limit and no bound variable means only an upper limit,
				// hence MOver. Otherwise the choice is MUnder without an upper limit, else
				// MUnderover.
				if ((limits[0] == null) && (limits[2] == null))
					intMO = new MOver(out);
				else
				{
					if (limits[1] == null)
						intMO = new MUnder(out);
					else
						intMO = new MUnderover(out);
				}
			}
			intMO.addChild(b.getChild(0));
			if (limits[0] != null)
			{
				// For sums and products with a bound variable, a plain lower limit becomes var =
				// lower. For example, bvar i, lowlimit 1, uplimit n gives i = 1 below and n above.
				// Conditions and domains are shown as they are.
				if ((type != 130) && (limits[2] != null) && (! limits[0].cpeer.name.equals("condition")) && (! limits[0].cpeer.name.equals("domainofapplication")))
				{
					MRow assign = new MRow(intMO);
					assign.addChild(limits[2]);
					MO equalSign = new MO(assign);
					equalSign.addData("=");
					assign.addChild(equalSign);
					assign.addChild(limits[0]);
					intMO.addChild(assign);
				}
				else
					intMO.addChild(limits[0]);
			}
			else
			{
				// With no lower limit, a non-integral's bound variable alone fills the under
				// position.
				if ((limits[2] != null) && (type != 130))
				{
					intMO.addChild(limits[2]);
				}
			}
			if (limits[1] != null)
				intMO.addChild(limits[1]);
			out.addChild(intMO);
		}
		// The last child is taken as the integrand unless its peer name marks it as a qualifier. A
		// box without a peer maps to "", which passes every check and is treated as the integrand.
		Box cBox = b.getChild(b.getNumChildren()-1);
		String cbString = null;
		if (cBox.cpeer == null)
			cbString = "";
		else
			cbString = cBox.cpeer.name;
		if  (b.getNumChildren() > 1
		     && !cbString.equals("bvar")
		     && !cbString.equals("lowlimit")
		     && !cbString.equals("uplimit")
		     && !cbString.equals("interval")
		     && !cbString.equals("condition")
		     && !cbString.equals("domainofapplication"))
		{
			Box spacer = new MText(out);
			spacer.addData("&VeryThinSpace;");
			out.addChild(spacer);
			out.addChild(cBox);
		}
		// For integrals, d and the bound variable follow the integrand, giving ∫ f dx.
		if ((limits[2] != null) && (type == 130))
		{
			Box delimit = new MO(out);
			delimit.addData("&DifferentialD;");
			out.addChild(delimit);
			out.addChild(limits[2]);
		}
		// When the parent is the view's root, out is wrapped in one more MRow before it replaces
		// b.
		if (bparent == bparent.my_view.root)
		{
			MRow h = new MRow(bparent);
			h.addChild(out);
			out = h;
		}
		bparent.setChild(out, b.getBoxID());
	}


	/*
	 * Install MI token.
	 *
	 * @param b Peer Box associated with new presentation Box.
	 * @param symb Data of the token.
	 */
	static final void install_MI(ContentBox b, String symb)
	{
		// makePeerPair re-parents b's children to the new MI and moves the content link. The data
		// is fixed text, unlike install_token, which reads b's own data.
		Box bparent = b.getParent();
		MI out = new MI(bparent);
		makePeerPair(b, out);
		out.cpeer = b.cpeer;
		out.cpeer.ppeer = out;
		out.addData(symb);
		bparent.setChild(out, b.getBoxID());
	}

	/*
	 * Install MO token.
	 *
	 * @param b Peer Box associated with new presentation Box.
	 * @param symb Data of the token.
	 */
	static final void install_MO(ContentBox b, String symb)
	{
		// Same as install_MI but with an MO, so the symbol is laid out as an operator token.
		Box bparent = b.getParent();
		MO out = new MO(bparent);
		makePeerPair(b, out);
		out.cpeer = b.cpeer;
		out.cpeer.ppeer = out;
		out.addData(symb);
		bparent.setChild(out, b.getBoxID());
	}

	/**
	 * Replaces a token content box. With no children, it builds an MN for type 170 or an MI
	 * otherwise, from c's text and its key-50 type attribute. With one child, that child takes c's
	 * place. With several, they are all moved into an MRow. The content peer is then linked to the
	 * result and marked non-empty.
	 */
	static final void install_token(ContentBox c)
	{
		Box b = c.getParent(), curBox = null;
		int size = c.getNumChildren();
		if (size == 0)
		{
			if (c.type == 170)
				curBox = new MN(b);
			else
				curBox = new MI(b);
			String typeAttributeValue = c.getAttributeByKey((short) 50);
			curBox.setTokenType(typeAttributeValue);
			curBox.addData(c.getAData());
		}
		else if (size == 1)
		{
			// The single child is reused as the replacement, so no new box is made.
			curBox = c.getChild(0);
		}
		else
		{
			curBox = new MRow(b);
			copyChildren(c, curBox, 0, -1);
		}
		curBox.cpeer = c.cpeer;
		curBox.cpeer.ppeer = curBox;
		curBox.cpeer.empty = false;
		// The replacement lands at c's index in the parent, whichever of the three branches built
		// it.
		b.setChild(curBox, c.getBoxID());
	}

	/*
	 * Replaces the content peer box b in its parent by an equivalent
	 * presentation subtree.
	 *
	 * @param b Content box to be converted.
	 */
	static final void makeEquiv(ContentBox b)
		throws PeerException
	{
		// Switches on the box's own numeric type. Operators and constants become single tokens
		// through install_MO or install_MI, and containers are rebuilt as rows, tables or scripts.
		// Types that are not listed reach default and leave b untouched.
		switch (b.type)
		{
			case 101:
				install_MO(b, "=");
				break;
			case 102:
				install_MO(b, "&lt;");
				break;
			case 103:
				install_MO(b, "&leq;");
				break;
			case 104:
				install_MO(b, "&gt;");
				break;
			case 105:
				install_MO(b, "&geq;");
				break;
			case 106:
				install_MO(b, "&notin;");
				break;
			case 107:
				install_MO(b, "&nsubseteq;");
				break;
			case 108:
				install_MO(b, "&nsubset;");
				break;
			case 109:
				install_MO(b, "&in;");
				break;
			case 110:
				install_MO(b, "&subseteq;");
				break;
			case 111:
				install_MO(b, "&subset;");
				break;
			case 112:
				{
					// The key-50 attribute picks the arrow: "above" gives ↘, "below" gives ↗,
					// anything else →. toLowerCase is called on the value directly, so it must not
					// be null.
					String buf = b.getAttributeByKey((short) 50);
					if (buf.toLowerCase().equals("above"))
						install_MO(b, "&searrow;");
					else if (buf.toLowerCase().equals("below"))
						install_MO(b, "&nearrow;");
					else
						install_MO(b, "&rarr;");
				}
				break;
			case 117:
				install_MO(b, "&div;");
				break;
			case 119:
				install_MO(b, "-");
				break;
			case 121:
				install_MO(b, "mod");
				break;
			case 122:
				install_MO(b, "+");
				break;
			case 123:
				install_MO(b, "&InvisibleTimes;");
				break;
			case 124:
			case 125:
			case 126:
			case 128:
			case 129:
			case 137:
			case 138:
			case 139:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 151:
			case 156:
			case 157:
			case 273:
			case 274:
			case 290:
			case 291:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
			case 333:
			case 334:
			case 335:
				{
					// Shown by its element name
					Box bparent = b.getParent();
					MI out = new MI(bparent);
					out.addData(b.name);
					makePeerPair(b, out);
					bparent.setChild(out, b.getBoxID());
				}
				break;
			case 130:
				install_MO(b, "&int;");
				break;
			case 134:
				install_MO(b, "&sum;");
				break;
			case 135:
				install_MO(b, "&prod;");
				break;
			case 136:
				install_MO(b, "lim");
				break;
			case 154:
				install_MO(b, "&sigma;");
				break;
			case 155:
				{
					// Builds σ² as an MSup of an MO sigma and an MN 2, then links the peer to the
					// MSup.
					MSup variance = new MSup(b.getParent());
					MO sigma = new MO(variance);
					sigma.addData("&sigma;");
					variance.addChild(sigma);
					MN two = new MN(variance);
					two.addData("2");
					variance.addChild(two);
					makePeerPair(b, variance);
					b.getParent().setChild(variance, b.getBoxID());
				}
				break;
			case 159:
				install_MO(b, "det");
				break;
			case 161:
				install_MO(b, "&neg;");
				break;
			case 162:
				install_MO(b, "&implies;");
				break;
			case 163:
				install_MO(b, "&and;");
				break;
			case 164:
				install_MO(b, "&or;");
				break;
			case 165:
				install_MO(b, "xor");
				break;
			case 166:
				install_MO(b, "&setmn;");
				break;
			case 167:
				install_MO(b, "&cup;");
				break;
			case 168:
				install_MO(b, "&cap;");
				break;
			case 169:
			case 250:
				install_token(b);
				break;
			case 170:
				{
					// A null type is treated like real, integer or constant. The base attribute
					// (key 51) matters only for those types.
					String buf = b.getExplicitAttribute((short) 50);
					String baseBuf = b.getExplicitAttribute((short) 51);
					if ((buf == null) || buf.equals("real") || buf.equals("integer" ) || buf.equals("constant"))
					{
						if ((baseBuf != null) && !baseBuf.equals(""))
						{
							int base = 0;
							try
							{
								// A base from 2 to 36 gives the number subscripted by its base,
								// for example 1010 with base 2 gives 1010₂. An out-of-range base
								// throws from inside the try, which catches only
								// NumberFormatException, so the range message is kept. A
								// non-numeric base gives the invalid-base message.
								base = Integer.parseInt(baseBuf);
								if (base >= 2 && base <= 36)
								{
									MSub sub = new MSub(b.getParent());
									makePeerPair(b, sub);
									MN number = new MN(sub);

									number.addData(b.getAData());
									if (buf != null)
										number.setTokenType(buf);
									sub.addChild(number);

									number = new MN(sub);
									number.addData(baseBuf);
									sub.addChild(number);

									b.getParent().setChild(sub, b.getBoxID());

								}
								else
									throw (new PeerException(Messages.getString("The base value for <CN> must be between 2 and 36")));
							}
							catch (NumberFormatException ex)
							{
								throw (new PeerException(Messages.getString("Invalid base value for <CN>:") + baseBuf));
							}
						}
						else
							install_token(b);
					}
					else if (buf.equals("rational"))
					{
						// A rational's text is split at <sep/>, so "3<sep/>4" becomes the fraction
						// 3/4. Without a separator, getSeparatedData returns null and a
						// PeerException follows.
						MFrac rat = new MFrac(b.getParent());
						makePeerPair(b, rat);
						String[] buffer = getSeparatedData(b.getAData());
						if (buffer == null || buffer.length != 2)
							throw (new PeerException(Messages.getString("A <CN> of type {0} must have exactly two children.", buf)));
						else
						{
							MN child = new MN(rat);
							child.addData(buffer[0]);
							rat.addChild(child);
							child = new MN(rat);
							child.addData(buffer[1]);
							rat.addChild(child);
							b.getParent().setChild(rat, b.getBoxID());
						}
					}
					else if (buf.equals("complex-cartesian"))
					{
						// Cartesian form "2<sep/>5" becomes the row 2 + 5ⅈ: real part, plus sign,
						// imaginary part and the imaginary-i token.
						MRow complex_num = new MRow(b.getParent());
						makePeerPair(b, complex_num);
						String[] buffer = getSeparatedData(b.getAData());
						if (buffer == null || buffer.length != 2)
							throw (new PeerException(Messages.getString("A <CN> of type {0} must have exactly two children.", buf)));
						else
						{
							MN real = new MN(complex_num);
							real.addData(buffer[0]);
							complex_num.addChild(real);
							MO plus = new MO(complex_num);
							plus.addData("+");
							complex_num.addChild(plus);
							MN imag = new MN(complex_num);
							imag.addData(buffer[1]);
							complex_num.addChild(imag);
							MI im = new MI(complex_num);
							im.addData("&ImaginaryI;");
							complex_num.addChild(im);
							b.getParent().setChild(complex_num, b.getBoxID());
						}
					}
					else if (buf.equals("complex-polar"))
					{
						// Polar form "2<sep/>5" becomes 2 ⅇ^(ⅈ 5): the magnitude, then e raised to
						// a row of i and the angle.
						MRow complex_num = new MRow(b.getParent());
						makePeerPair(b, complex_num);
						String[] buffer = getSeparatedData(b.getAData());
						if (buffer == null || buffer.length != 2)
							throw (new PeerException(Messages.getString("A <CN> of type {0} must have exactly two children.", buf)));
						else
						{
							MN real = new MN(complex_num);
							real.addData(buffer[0]);
							complex_num.addChild(real);
							MSup expr = new MSup(complex_num);
							MI num = new MI(expr);
							num.addData("&ExponentialE;");
							expr.addChild(num);
							MRow power = new MRow(expr);
							MI im = new MI(power);
							im.addData("&ImaginaryI;");
							power.addChild(im);
							MN imag = new MN(power);
							imag.addData(buffer[1]);
							power.addChild(imag);
							expr.addChild(power);
							complex_num.addChild(expr);
							b.getParent().setChild(complex_num, b.getBoxID());
						}
					}
					else
						throw(new PeerException(Messages.getString("Invalid type value for <CN>:") + buf));
				}
				break;
			case 171:
				{
					// process_apply replaces b, after which b.cpeer.ppeer is the new box. A
					// non-empty key-66 attribute can therefore be copied onto the result only
					// after this call.
					process_apply(b);
					String href = b.getExplicitAttribute((short) 66);
					if (href != null && href.length() > 0)
						b.cpeer.ppeer.setAttributeByKey((short) 66, href);
				}
				break;
			case 172:
				if (b.getNumChildren() != 1)
					throw (new PeerException(Messages.getString("A <FN> has exactly one child element.")));
				install_token(b);
				break;
			case 173:
				{
					// The last child must be a non-bvar expression, and every earlier child must
					// have a content peer named bvar. Otherwise a PeerException is raised.
					int numChildren = b.getNumChildren();
					if (numChildren == 0)
					{
						throw (new PeerException(Messages.getString("A <LAMBDA> must have an expression as the last child.")));
					}
					for (int i = 0; i < numChildren - 1; ++i)
					{
						if (b.getChild(i).cpeer == null || !b.getChild(i).cpeer.name.equals("bvar"))
							throw (new PeerException(Messages.getString("All but the last child of <LAMBDA> must be <BVAR>'s.")));
					}
					Box expr = b.getChild(numChildren - 1);
					if (expr.cpeer == null || expr.cpeer.name.equals("bvar"))
						throw (new PeerException(Messages.getString("A <LAMBDA> must have an expression as the last child.")));
					else
					{
						MRow out = new MRow(b.getParent());
						makePeerPair(b, out);
						MRow args = new MRow(out);
						// Each bvar contributes its first child, the variable, so bvar x, bvar y,
						// E gives the row x , y ↦ E with no parentheses.
						args.addChild(b.getChild(0).getChild(0));
						numChildren = b.getNumChildren();
						for (int i = 1; i < numChildren - 1; ++i)
						{
							MO comma = new MO(out);
							comma.addData(",");
							args.addChild(comma);
							args.addChild(b.getChild(i).getChild(0));
						}
						out.addChild(args);
						MO maps = new MO(out);
						maps.addData("&mapsto;");
						out.addChild(maps);
						out.addChild(b.getChild(numChildren-1));
						b.getParent().setChild(out, b.getBoxID());
					}
				}
				break;
			case 174:
				if (b.getNumChildren() != 2)
				{
					throw (new PeerException(Messages.getString("An <INTERVAL> must have exactly two children.")));
				}
				else
				{
					// The key-47 attribute picks the fences. The default is closed [a, b]; "open"
					// gives (a, b), "open-closed" gives (a, b], and "closed-open" gives [a, b).
					// The result always has five children, which install_integral relies on.
					MRow out = new MRow(b.getParent());
					out.setAttributeByKey((short) 45, "vector-interval-rule:interval list-interval-rule:interval");
					makePeerPair(b, out);
					String type = b.getAttributeByKey((short) 47);
					String leftFence = "[";
					String rightFence = "]";
					if (type != null)
					{
						if (type.toLowerCase().equals("open"))
						{
							leftFence = "(";
							rightFence = ")";
						}
						else if (type.toLowerCase().equals("open-closed"))
							leftFence = "(";
						else if (type.toLowerCase().equals("closed-open"))
							rightFence = ")";
					}
					MO open = new MO(out);
					open.addData(leftFence);
					out.addChild(open);
					out.addChild(b.getChild(0));
					MO comma = new MO(out);
					comma.addData(",");
					out.addChild(comma);
					out.addChild(b.getChild(1));
					MO closed = new MO(out);
					closed.addData(rightFence);
					out.addChild(closed);
					b.getParent().setChild(out, b.getBoxID());
				}
				break;
			case 175:
			case 178:
				{
					// Type 178 is fenced with braces and type 175 with square brackets. Only the
					// bracketed form gets the key-45 attribute.
					MRow out = new MRow(b.getParent());
					makePeerPair(b, out);
					MO mo = new MO(out);
					if (b.type == 178)
						mo.addData("{");
					else
					{
						mo.addData("[");
						out.setAttributeByKey((short) 45, "list-interval-rule:list");
					}
					out.addChild(mo);
					MRow row = new MRow(out);
					int numChildren = b.getNumChildren();
					if (numChildren > 0)
					{
						// The bar token is built once and added at most once, by whichever shape
						// below needs it.
						Box firstChild = b.getChild(0);
						MO bar = new MO(row);
						bar.addData("&mid;");

						// A leading condition alone gives {condition}, and followed by one element
						// e it gives {e | condition}. More children raise PeerException.
						if (firstChild.cpeer.name.toLowerCase().equals("condition"))
						{
							if (numChildren == 1)
								row.addChild(firstChild);
							else if (numChildren == 2)
							{
								row.addChild(b.getChild(1));
								row.addChild(bar);
								row.addChild(firstChild);
							}
							else
								throw new PeerException(Messages.getString("Within <SET> or <LIST>, a <CONDITION> can only be followed by either none or one element."));

						}
						else if (firstChild.cpeer.name.toLowerCase().equals("bvar"))
						{
							// With a leading bvar and a trailing condition, every child but the
							// last is comma-joined before the bar, for example x , y | cond.
							// Otherwise the last child comes first, then the bar, then the
							// second-to-last child, so bvar x, condition c, expression e gives e |
							// c.
							Box lastChild = b.getChild(numChildren-1);
							if (lastChild.cpeer.name.toLowerCase().equals("condition"))
							{
								// Construct the bvar list
								row.addChild(b.getChild(0));
								for (int i = 1; i < numChildren - 1; ++i)
								{
								    mo = new MO(row);
								    mo.addData(",");
								    row.addChild(mo);
								    row.addChild(b.getChild(i));
								}
								row.addChild(bar);
								row.addChild(b.getChild(numChildren-1));
							}
							else
							{
								row.addChild(lastChild);
								row.addChild(bar);
								row.addChild(b.getChild(numChildren-2));
							}
						}
						else
						{
							// With no leading condition or bvar, all children are joined with
							// commas, for example {a , b , c}.
							row.addChild(b.getChild(0));
							for (int i = 1; i < numChildren; ++i)
							{
								mo = new MO(row);
								mo.addData(",");
								row.addChild(mo);
								row.addChild(b.getChild(i));
							}
						}
					}
					out.addChild(row);
					mo = new MO(out);
					if (b.type == 178)
						mo.addData("}");
					else
						mo.addData("]");
					out.addChild(mo);
					b.getParent().setChild(out, b.getBoxID());
				}
				break;
			case 176:
				{
					// Verify that all children are matrixrow
					for (int i = 0; i < b.getNumChildren(); ++i)
					{
						if (b.getChild(i).cpeer == null || !b.getChild(i).cpeer.name.equals("matrixrow"))
							throw (new PeerException(Messages.getString("All children of <MATRIX> must be <MATRIXROW>'s.")));
					}
					// Create matrix table Box
					MRow row = new MRow(b.getParent());
					makePeerPair(b, row);
					MO mo = new MO(row);
					mo.addData("(");
					row.addChild(mo);
					MTable mbase = new MTable(row);
					copyChildren(b, mbase, 0, -1);
					row.addChild(mbase);
					mo = new MO(row);
					mo.addData(")");
					row.addChild(mo);
					b.getParent().setChild(row, b.getBoxID());
				}
				break;
			case 177:
				{
					// A matrix row becomes an MTr, and copyChildren(i, i+1) moves exactly one
					// child into each new MTd.
					Box rbox = new MTr(b.getParent());
					makePeerPair(b, rbox);
					// Iterate for every child
					for (int i = 0; i < b.getNumChildren(); ++i)
					{
						MTd mtd = new MTd(rbox);
						copyChildren(b, mtd, i, i+1);// Copy one element at a time.
						rbox.addChild(mtd);
					}
					b.getParent().setChild(rbox, b.getBoxID());
				}
				break;
			case 179:
				{
					MRow out = new MRow(b.getParent());
					out.setAttributeByKey((short) 45, "vector-interval-rule:vector");
					makePeerPair(b, out);
					MO mo = new MO(out);
					mo.addData("(");
					out.addChild(mo);
					out.addChild(b.getChild(0));
					for (int i = 1; i < b.getNumChildren(); ++i)
					{
						mo = new MO(out);
						mo.addData(",");
						out.addChild(mo);
						out.addChild(b.getChild(i));
					}
					mo = new MO(out);
					mo.addData(")");
					out.addChild(mo);
					b.getParent().setChild(out, b.getBoxID());
				}
				break;
			case 180:
				{
					MRow row = new MRow(b.getParent());
					makePeerPair(b, row);
					// The first child must have a peer named reln, apply or ci, and an empty
					// condition fails here as well.
					if (b.getNumChildren() == 0 || b.getChild(0).cpeer == null ||
					    !(b.getChild(0).cpeer.name.equals("reln") || b.getChild(0).cpeer.name.equals("apply") ||
					      b.getChild(0).cpeer.name.equals("ci")) )
					{
						throw new PeerException(Messages.getString("<CONDITION> contains either a single <APPLY> or <RELN> element."));
					}
					else if (b.getNumChildren() == 1 && b.getChild(0).getClass().getName().equals("welmefen.schema.MRow"))
					{
						Box mrow_child = b.getChild(0);
						for (int i = 0; i < mrow_child.getNumChildren(); ++i)
							row.addChild(mrow_child.getChild(i));
					}
					else
						row.addChild(b.getChild(0));
					// After a leading ci, each child is preceded by a comma until the first child
					// with no peer or a peer named e. That child gets a bar instead and turns
					// regular_syntax off, after which only e children are accepted. For example,
					// ci x, ci y, e a gives x , y | a.
					if (b.getChild(0).cpeer.name.equals("ci"))
					{
						// <CI>'s separated by commas, then a bar, then <E>'s separated by commas
						boolean regular_syntax = true;
						for (int i = 1; i < b.getNumChildren(); ++i)
						{
							MO mo;
							if (regular_syntax && (b.getChild(i).cpeer == null || b.getChild(i).cpeer.name.equals("e")))
							{
								mo = new MO(row);
								mo.addData("&mid;");
								row.addChild(mo);
								regular_syntax = false;
							}
							else
							{
								mo = new MO(row);
								mo.addData(",");
								row.addChild(mo);
							}
							if (regular_syntax && !b.getChild(i).cpeer.name.equals("ci") ||
							   (!regular_syntax && !b.getChild(i).cpeer.name.equals("e")) )
								throw (new PeerException(Messages.getString("Children of <CONDITION> must be <CI>'s followed by <E>'s.")));
							row.addChild(b.getChild(i));
						}
					}
					b.getParent().setChild(row, b.getBoxID());
				}
				break;
			case 181:
				{
					// The box is replaced by an empty MRow linked to its peer. makePeerPair
					// re-parents the children, but they are not added to the row.
					MRow row = new MRow(b.getParent());
					makePeerPair(b, row);
					b.getParent().setChild(row, b.getBoxID());
				}
				break;
			case 182:
				// The first child must be a relation operator (content type 200 or 201). The
				// remaining children are then joined by copies of it, for example a = b = c.
				if (b.getNumChildren() != 0 && b.getChild(0).cpeer != null
				    && (b.getChild(0).cpeer.content_type == 200 || b.getChild(0).cpeer.content_type == 201))
				{
					MRow row = new MRow(b.getParent());
					makePeerPair(b, row);
					copyChildren(b, row, 1, -1);
					distributeOp(row, b.getChild(0));
					b.getParent().setChild(row, b.getBoxID());
				}
				else
					throw new PeerException(Messages.getString("The first child of <RELN> must be a relational operator."));
				break;
			case 183:
			case 184:
			case 186:
			case 194:
			case 336:
			case 337:
				{
					// These types require exactly one child, which is moved into an MRow whose
					// peer is marked non-empty.
					if (b.getNumChildren() != 1)
						throw new PeerException(Messages.getString("<{0}/> must have exactly one child.", b.name));
					Box b2 = b.getParent();
					MRow out = new MRow(b2);
					makePeerPair(b, out);
					out.cpeer.empty = false;
					copyChildren(b, out, 0, -1);
					b2.setChild(out, b.getBoxID());
				}
				break;
			// Same as the single-child wrappers above but with no child-count check.
			case 185:
				{
					Box b2 = b.getParent();
					MRow out = new MRow(b2);
					makePeerPair(b, out);
					out.cpeer.empty = false;
					copyChildren(b, out, 0, -1);
					b2.setChild(out, b.getBoxID());
				}
				break;
			case 187:
				{
					MRow out = new MRow(b.getParent());
					makePeerPair(b, out);
					copyChildren(b, out, 0, -1);
					b.getParent().setChild(out, b.getBoxID());
				}
				break;
			case 188:
				// The box is removed rather than replaced, so every later sibling's index drops by
				// one. The peer link to a presentation box is cleared.
				b.getParent().removeChildAt(b.getBoxID());
				b.cpeer.ppeer = null;
				break;
			case 189:
				// The key-55 attribute must be non-null because toLowerCase is called on it. When
				// it equals mathml-presentation, the children are kept in a row; otherwise the box
				// is removed.
				if (("mathml-presentation").equals(b.getAttributeByKey((short) 55).toLowerCase()))
				{
					Box bhost = new MRow(b.getParent());
					makePeerPair(b, bhost);
					copyChildren(b, bhost, 0, -1);
					b.getParent().setChild(bhost, b.getBoxID());
					// After the row is placed, the parent's child at index 0 is removed, which
					// shifts every later child down by one.
					b.getParent().removeChildAt(0);
				}
				else
					b.getParent().removeChildAt(b.getBoxID());
				break;
			case 191:
				install_MO(b, "&compfn;");
				break;
			case 195:
				install_MI(b, "id");
				break;
			case 196:
				install_MO(b, "&forall;");
				break;
			case 197:
				install_MO(b, "&exists;");
				break;
			case 198:
				install_MO(b, "&ne;");
				break;
			case 251:
				install_MI(b, "&Zopf;");
				break;
			case 252:
				install_MI(b, "&Ropf;");
				break;
			case 253:
				install_MI(b, "&Qopf;");
				break;
			case 254:
				install_MI(b, "&Nopf;");
				break;
			case 255:
				install_MI(b, "&Copf;");
				break;
			case 256:
				install_MI(b, "&Popf;");
				break;
			case 257:
				install_MI(b, "e");
				break;
			case 258:
				install_MI(b, "i");
				break;
			case 259:
				install_MI(b, "NaN");
				break;
			case 260:
				install_MI(b, "true");
				break;
			case 261:
				install_MI(b, "false");
				break;
			case 262:
				install_MI(b, "&gamma;");
				break;
			case 263:
				install_MI(b, "&pi;");
				break;
			case 264:
				install_MI(b, "&empty;");
				break;
			case 265:
				install_MI(b, "&infin;");
				break;
			case 266:
				install_MO(b, "&equiv;");
				break;
			case 267:
				install_MO(b, "&approx;");
				break;
			case 268:
				install_MO(b, "&nabla;&sdot;");
				break;
			case 269:
				install_MO(b, "&nabla;");
				break;
			case 270:
				install_MO(b, "&nabla;&times;");
				break;
			case 271:
				{
					// Builds ∇² as an MSup of an MO nabla and an MN 2, like the σ² case.
					MSup laplace = new MSup(b.getParent());
					MO nsymb = new MO(laplace);
					nsymb.addData("&nabla;");
					laplace.addChild(nsymb);
					MN tt = new MN(laplace);
					tt.addData("2");
					laplace.addChild(tt);
					makePeerPair(b, laplace);
					b.getParent().setChild(laplace, b.getBoxID());
				}
				break;
			case 275:
				install_MO(b, "&Re;");
				break;
			case 276:
				install_MO(b, "&Im;");
				break;
			case 277:
				install_MO(b, "&Cross;");
				break;
			case 278:
				install_MO(b, "&sdot;");
				break;
			case 279:
				install_MO(b, "&otimes;");
				break;
			case 338:
				install_MO(b, "&mid;");
				break;
			case 339:
				install_MO(b, "&Cross;");
				break;
			case 340:
				{
					// A piecewise needs at least one child. Since && binds tighter than ||, each
					// child must have a peer and be named piece or otherwise.
					if (b.getNumChildren() == 0)
						throw new PeerException(Messages.getString("<PIECEWISE> must have at least one <PIECE>"));
					for (int i = 0; i < b.getNumChildren(); ++i)
					{
						if (b.getChild(i).cpeer == null || !b.getChild(i).cpeer.name.equals("piece")
						    && !b.getChild(i).cpeer.name.equals("otherwise"))
							throw new PeerException(Messages.getString("The children of <PIECEWISE> must be one or more <PIECE>'s and one optional <OTHERWISE>"));
					}
					MRow out = new MRow(b.getParent());
					makePeerPair(b, out);
					MO brace = new MO(out);
					brace.addData("{");
					out.addChild(brace);
					MTable table = new MTable(out);
					// The table gets the key-31 attribute "left", and the pieces, already laid out
					// as MTr rows, become its rows after an opening brace.
					table.setAttributeByKey((short) 31, "left");
					copyChildren(b, table, 0, -1);
					out.addChild(table);
					b.getParent().setChild(out, b.getBoxID());
				}
				break;
			case 341:
				{
					if (b.getNumChildren() != 2)
						throw new PeerException(Messages.getString("The <PIECE> element contains exactly two children."));
					// A piece becomes a table row: the value cell, then a cell holding the text
					// "if " followed by the condition.
					MTr tr = new MTr(b.getParent());
					makePeerPair(b, tr);
					MTd value = new MTd(tr);
					value.addChild(b.getChild(0));
					tr.addChild(value);
					MTd cond = new MTd(tr);
					MRow row = new MRow(cond);
					MText text = new MText(row);
					text.addData("if ");
					row.addChild(text);
					row.addChild(b.getChild(1));
					cond.addChild(row);
					tr.addChild(cond);
					b.getParent().setChild(tr, b.getBoxID());
				}
				break;
			case 342:
				{
					if (b.getNumChildren() != 1)
						throw new PeerException(Messages.getString("The <OTHERWISE> element contains exactly one child."));
					// An otherwise becomes a row with the value cell and a cell holding the text
					// otherwise.
					MTr tr = new MTr(b.getParent());
					makePeerPair(b, tr);
					MTd value = new MTd(tr);
					value.addChild(b.getChild(0));
					tr.addChild(value);
					MTd cond = new MTd(tr);
					MText text = new MText(cond);
					text.addData("otherwise");
					cond.addChild(text);
					tr.addChild(cond);
					b.getParent().setChild(tr, b.getBoxID());
				}
				break;
			default:
				break;
		}
	}

	/*
	 * Converts an <APPLY> subtree.
	 *
	 * @param b The <APPLY> peer box.
	 */
	static final void process_apply(ContentBox b)
		throws PeerException
	{
		Box bparent = null, b1;
		boolean fence = false; // If need be
		bparent = b.getParent();
		// fence is computed only when the parent is exactly a ContentBox named apply. needsFence
		// then decides from the two operators' types.
		if (bparent.getClass().getName().equals("welmefen.schema.ContentBox"))
		{
			if (((ContentBox) bparent).name.toLowerCase().equals("apply"))
				fence = needsFence(bparent, b);
		}

		// An apply with no children becomes an empty MRow linked to its peer.
		if (b.getNumChildren() == 0)
		{
			b1 = new MRow(bparent);
			makePeerPair(b, b1);
			bparent.setChild(b1, b.getBoxID());
			return;
		}
		// The operator is child 0, and it must have a peer, because its type drives the switch.
		Box b2 = b.getChild(0); // Get base of apply
		switch (b2.cpeer.type)
		{
			// These operators fall through to the shared infix code after the switch, which
			// repeats the operator between operands.
			case 101:
			case 102:
			case 103:
			case 104:
			case 105:
			case 106:
			case 107:
			case 108:
			case 109:
			case 110:
			case 111:
			case 112:
			case 122:
			case 123:
			case 163:
			case 164:
			case 165:
			case 167:
			case 168:
			case 191:
			case 198:
			case 266:
			case 267:
			case 277:
			case 278:
			case 279:
			case 338:
			case 339:
				// Operator is placed between the operands below
				break;
			case 113:
				{
					// An inverse needs exactly one operand and becomes operand^-1.
					if (b.getNumChildren() != 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <INVERSE/> must be followed by exactly one child.")));
					b1 = new MSup(bparent);
					makePeerPair(b, b1);
					Box operand = b.getChild(1);
					operand.setParent(b1);
					b1.addChild(operand);
					Box exponent = new MN(b1);
					exponent.addData("-1");
					b1.addChild(exponent);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 115:
			case 160:
				{
					// With one operand, type 115 becomes e^x and type 160 becomes x^t. With no
					// operand, the word exp or tr is set in an MRow and addParens is applied.
					if (b.getNumChildren() > 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <{0}/> must be followed by one child.", b2.cpeer.name)));
					if (b.getNumChildren() == 1)
					{
						b1 = new MRow(bparent);
						makePeerPair(b, b1);
						if (b2.cpeer.type == 115)
						{
							Box op = new MO(b1);
							op.addData("exp");
							b1.addChild(op);
						}
						else
						{
							Box op = new MO(b1);
							op.addData("tr");
							b1.addChild(op);
						}
						addParens(b1);
					}
					else
					{
						b1 = new MSup(bparent);
						makePeerPair(b, b1);
						if (b2.cpeer.type == 115)
						{
							Box e = new MI(b1);
							e.addData("e");
							b1.addChild(e);
							Box operand = b.getChild(1);
							operand.setParent(b1);
							b1.addChild(operand);
						}
						else
						{
							Box operand = b.getChild(1);
							operand.setParent(b1);
							b1.addChild(operand);
							Box t = new MI(b1);
							t.addData("t");
							b1.addChild(t);
						}
					}
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 116:
				{
					if (b.getNumChildren() != 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <FACTORIAL/> must be followed by exactly one child.")));
					// A factorial needs exactly one operand and becomes the postfix row x !.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					Box operand = b.getChild(1);
					operand.setParent(b1);
					b1.addChild(operand);
					Box op = new MO(b1);
					op.addData("!");
					b1.addChild(op);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 117:
			case 118:
				{
					if (b.getNumChildren() != 3)
						throw(new PeerException(Messages.getString("In <APPLY>: The operation <DIVIDE/> must be followed by exactly two children.")));
					// When fenced, the fraction sits inside an MRow with parentheses, giving
					// (a/b). makePeerPair runs twice, so the peer's ppeer ends on the inner MFrac
					// while b1.cpeer is also set.
					if (fence)
					{
						b1 = new MRow(bparent);
						makePeerPair(b, b1);
						MFrac frac = new MFrac(b1);
						makePeerPair(b, frac);
						copyChildren(b, frac, 1, 3);
						b1.addChild(frac);
						addFences(b1);
					}
					else
					{
						b1 = new MFrac(bparent);
						makePeerPair(b, b1);
						copyChildren(b, b1, 1, 3);
					}
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 119:
				// Binary minus becomes a − b through distributeOp. Unary minus puts the operator
				// in front with key 13 set to prefix, giving −a. Both forms are fenced when the
				// enclosing apply needs it.
				if (b.getNumChildren() == 3)
				{
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					copyChildren(b, b1, 1, -1);
					distributeOp(b1, b2);
					bparent.setChild(b1, b.getBoxID());
					if (fence)
						addFences(b1);
				}
				else if (b.getNumChildren() == 2)
				{
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					copyChildren(b, b1, 1, -1);
					b1.insertChildAt(b2, 0);
					b2.setAttributeByKey((short) 13, "prefix");
					bparent.setChild(b1, b.getBoxID());
					if (fence)
						addFences(b1);
				}
				else
					throw(new PeerException(Messages.getString("In <APPLY>: The function <MINUS/> must be followed by one or two children.")));
				return;
			case 120:
				{
					// Exactly two operands become an MSup of base and exponent. The operator box
					// itself is not shown.
					if (b.getNumChildren() != 3)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <{0}/> must be followed by exactly two children.", b2.cpeer.name)));
					MSup sup = new MSup(bparent);
					makePeerPair(b, sup);
					copyChildren(b, sup, 1, -1);
					bparent.setChild(sup, b.getBoxID());
					return;
				}
			case 121:
				{
					// The operator is placed between the two operands, so with makeEquiv's "mod"
					// token this reads a mod b.
					if (b.getNumChildren() != 3)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <REM/> must be followed by exactly two children.")));
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					b1.addChild(b.getChild(1));
					b1.addChild(b.getChild(0));
					b1.addChild(b.getChild(2));
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 124:
			case 125:
				{
					// With four children and a condition at index 2, the layout is op_child1 {
					// child3 | child2 }. With three children and a condition at index 2 or 1, the
					// condition goes after the bar. Any other shape braces the arguments, { a , b
					// }. In every case ApplyFunction goes right after the head.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					if (b.getNumChildren() == 4 && b.getChild(2).cpeer.type == 180)
					{
						Box sub = new MSub(b1);
						sub.addChild(b.getChild(0));
						sub.addChild(b.getChild(1));
						b1.addChild(sub);
						MRow set = new MRow(b1);
						MO mo = new MO(set);
						mo.addData("{");
						set.addChild(mo);
						set.addChild(b.getChild(3));
						mo = new MO(set);
						mo.addData("&mid;");
						set.addChild(mo);
						set.addChild(b.getChild(2));
						mo = new MO(set);
						mo.addData("}");
						set.addChild(mo);
						b1.addChild(set);
					}
					else if (b.getNumChildren() == 3 && b.getChild(2).cpeer.type == 180)
					{
						b1.addChild(b.getChild(0));
						MRow set = new MRow(b1);
						MO mo = new MO(set);
						mo.addData("{");
						set.addChild(mo);
						set.addChild(b.getChild(1));
						mo = new MO(set);
						mo.addData("&mid;");
						set.addChild(mo);
						set.addChild(b.getChild(2));
						mo = new MO(set);
						mo.addData("}");
						set.addChild(mo);
						b1.addChild(set);
					}
					else if (b.getNumChildren() == 3 && b.getChild(1).cpeer.type == 180)
					{
						b1.addChild(b.getChild(0));
						MRow set = new MRow(b1);
						MO mo = new MO(set);
						mo.addData("{");
						set.addChild(mo);
						set.addChild(b.getChild(2));
						mo = new MO(set);
						mo.addData("&mid;");
						set.addChild(mo);
						set.addChild(b.getChild(1));
						mo = new MO(set);
						mo.addData("}");
						set.addChild(mo);
						b1.addChild(set);
					}
					else
					{
						copyChildren(b, b1, 0, -1);
						addBraces(b1);
					}
					Box apply = new MO(b1);
					apply.addData("&ApplyFunction;");
					b1.insertChildAt(apply, 1);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 126:
			case 154:
			case 155:
			case 156:
			case 157:
			case 172:
			case 274:
				{
					// A function-style call: the arguments are wrapped by addParens, and
					// ApplyFunction is inserted unless the head is an embellished operator.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					copyChildren(b, b1, 0, -1);
					bparent.setChild(b1, b.getBoxID());
					addParens(b1);
					if (b1.getChild(0).isEmbellishedOp() == false)
					{
						Box apply = new MO(b1);
						apply.addData("&ApplyFunction;");
						b1.insertChildAt(apply, 1);
					}
					return;
				}
			case 127:
				{
					// Without a degree, this gives a square root of child 1. With a degree, MRoot
					// takes the base first and the index second, so a degree at child 1 is swapped
					// behind child 2.
					if ((b.getNumChildren() < 2) || (b.getNumChildren() > 3))
						throw(new PeerException(Messages.getString("In <APPLY>: The function <ROOT/> must be followed by one or two children.")));
					if ((getDegree(b)) == null)
					{
						b1 = new MSqrt(bparent);
						makePeerPair(b, b1);
						copyChildren(b, b1, 1, 2);
					}
					else
					{
						b1 = new MRoot(bparent);
						makePeerPair(b, b1);
						if (b.getChild(1).cpeer.name.equals("degree"))
						{
							b1.addChild(b.getChild(2));
							b1.addChild(b.getChild(1));
						}
						else
							copyChildren(b, b1, 1, 3);
					}
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 128:
			case 137:
			case 138:
			case 139:
			case 140:
			case 141:
			case 142:
			case 143:
			case 144:
			case 145:
			case 146:
			case 147:
			case 148:
			case 149:
			case 150:
			case 151:
			case 268:
			case 269:
			case 270:
			case 273:
			case 275:
			case 276:
			case 290:
			case 291:
			case 292:
			case 293:
			case 294:
			case 295:
			case 296:
			case 297:
			case 298:
				{
					// Exactly one operand is required. ApplyFunction is inserted only when the
					// head is not already an MO, so sin x gets it and an operator head does not.
					if (b.getNumChildren() != 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The unary operator <{0}/> must be followed by exactly one child.", b2.cpeer.name)));
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					copyChildren(b, b1, 0, -1);
					if (b1.getChild(0) instanceof MO == false)
					{
						Box apply = new MO(b1);
						apply.addData("&ApplyFunction;");
						b1.insertChildAt(apply, 1);
					}
					if (fence)
						addFences(b1);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 129:
				{
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					Box deg = getDegree(b);
					if (deg == null)
					{
						copyChildren(b, b1, 0, 2);
						Box apply = new MO(b1);
						apply.addData("&ApplyFunction;");
						b1.insertChildAt(apply, 1);
					}
					else
					{
						int numberOfArgs = 1;
						try
						{
							if (b.getChild(1).cpeer.name.equals("logbase") || b.getChild(1).cpeer.name.equals("degree"))
								numberOfArgs = 2;
						} catch (Exception ex) {}
						MSub sub = new MSub(b1);
						sub.addChild(b.getChild(0));
						b.getChild(0).setParent(sub);
						sub.addChild(deg);
						deg.setParent(sub);
						b1.addChild(sub);
						Box apply = new MO(b1);
						apply.addData("&ApplyFunction;");
						b1.addChild(apply);
						b1.addChild(b.getChild(numberOfArgs));
						b.getChild(numberOfArgs).setParent(b1);
					}
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 130:
			case 134:
			case 135:
				install_integral(b, b2.cpeer.type);
				return;
			case 131:
			case 132:
				install_diff(b, b2.cpeer.type);
				return;
			case 133:
				{
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					// The differential operator gets the degree as a superscript when one exists.
					// Only child 1 is then appended as the operand.
					Box deg = getDegree(b);
					if (deg == null)
						addDOperator(b1, b2.cpeer.type);
					else
					{
						MSup sup = new MSup(b1);
						addDOperator(sup, b2.cpeer.type);
						sup.addChild(deg);
						deg.setParent(sup);
						b1.addChild(sup);
					}
					copyChildren(b, b1, 1, 2);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 136:
				{
					// limarr[0] holds a lowlimit or condition and limarr[1] the bound variable.
					// Without either, only the operator and child 1 are shown.
					Box[] limarr = new Box[2];
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					for (int i = 1; i < b.getNumChildren(); i++)
					{
						Box hchild = b.getChild(i);
						if (hchild.cpeer != null)
						{
							if (hchild.cpeer.name.equals("lowlimit"))
								limarr[0] = hchild;
							else if (hchild.cpeer.name.equals("condition"))
								limarr[0] = hchild;
							else if (hchild.cpeer.name.equals("bvar"))
								limarr[1] = hchild;
						}
					}
					if (limarr[0] == null && limarr[1] == null)
						copyChildren(b, b1, 0, 2);
					else
					{
						MUnder underlim = new MUnder(b1);
						copyChildren(b, underlim, 0, 1);
						MRow rlim = new MRow(underlim);

						// A lowlimit gives x → a under lim, while a condition is placed under lim
						// by itself. The last child follows as the expression.
						if (limarr[0].cpeer.name.equals("lowlimit"))
						{
							rlim.addChild(limarr[1]);
							limarr[1].setParent(rlim);
							Box hchild = new MO(rlim);
							hchild.addData("&rarr;");
							rlim.addChild(hchild);
						}
						rlim.addChild(limarr[0]);
						limarr[0].setParent(rlim);
						underlim.addChild(rlim);
						b1.addChild(underlim);
						copyChildren(b, b1, b.getNumChildren() - 1, -1);
					}
					MText space = new MText(b1);
					space.addData("&ThinSpace;");
					// The thin space goes before the last child, separating the operator block
					// from the expression.
					b1.insertChildAt(space, b1.getNumChildren() - 1);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 152:
				{
					b1 = new MRow(bparent);
					b1.setAttributeByKey((short) 45, "mean-moment-rule:moment");
					makePeerPair(b, b1);
					// Without a degree, momentabout is looked for at child 1. With a degree, it is
					// looked for at child 2. For example, moment, degree 3, momentabout m, X gives
					// ⟨X^3⟩_m.
					Box deg = getDegree(b);
					Box moment = null;
					if (deg == null)
					{
						if (b.getChild(1).cpeer.name.equals("momentabout"))
						{
							moment = b.getChild(1);
							copyChildren(b, b1, 2, -1);
						}
						else
							copyChildren(b, b1, 1, -1);
					}
					else if (b.getChild(2).cpeer.name.equals("momentabout"))
					{
						moment = b.getChild(2);
						copyChildren(b, b1, 3, -1);
					}
					else
						copyChildren(b, b1, 2, -1);
					install_moment(b1, deg, moment);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 153:
				{
					b1 = new MRow(bparent);
					// The operands are fenced in angle brackets with commas, for example ⟨x , y⟩,
					// with no degree or moment.
					b1.setAttributeByKey((short) 45, "mean-moment-rule:mean");
					makePeerPair(b, b1);
					copyChildren(b, b1, 1, -1);
					install_moment(b1, null, null);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 158:
				{
					// With one argument, the apply is replaced by that argument itself. With two,
					// the result is a_b. With three, a matrix gives a_(i,j), while a non-matrix
					// keeps only a_i.
					if (b.getNumChildren() < 2 || b.getNumChildren() > 4)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <SELECTOR/> must be followed by one, two or three arguments.")));
					Box selector;
					if (b.getNumChildren() == 2) // a[b]
					{
						selector = b.getChild(1);
						makePeerPair(b, selector);
						bparent.setChild(selector, b.getBoxID());
					}
					else
					{
						if (b.getNumChildren() == 3) // a_(b)
						{
							selector = new MSub(bparent);
							makePeerPair(b, selector);
							selector.addChild(b.getChild(1));
							selector.addChild(b.getChild(2));
						}
						else	// b.getNumChildren() == 4
						{
							selector = new MSub(bparent);
							makePeerPair(b, selector);
							boolean isMatrix = true;
							Box bMatrix = b.getChild(1);
							// A matrix is either a box whose peer is named matrix or a ci whose
							// explicit key-50 attribute is "matrix". The comparison is written so
							// a null attribute fails it.
							if (!bMatrix.cpeer.name.equals("matrix"))  // Check for <CI> has matrix 'type'.
							{
								if (!bMatrix.cpeer.name.equals("ci") ||
								    !"matrix".equals(bMatrix.cpeer.getExplicitAttribute((short) 50)))
								    isMatrix = false;
							}
							if (isMatrix) // a[b][c] -> a_(b,c)
							{
								selector.addChild(b.getChild(1));
								Box m_row = new MRow(selector);
								m_row.addChild(b.getChild(2));
								MO comma = new MO(m_row);
								comma.addData(",");
								m_row.addChild(comma);
								m_row.addChild(b.getChild(3));
								selector.addChild(m_row);
							}
							else
							{
								selector.addChild(b.getChild(1));
								selector.addChild(b.getChild(2));
							}
						}
					}
					bparent.setChild(selector, b.getBoxID());
					return;
				}
			case 159:
			case 161:
				{
					// The operator comes first, then the operands with no separators, for example
					// det A.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					copyChildren(b, b1, 1, -1);
					b1.insertChildAt(b2, 0);
					bparent.setChild(b1, b.getBoxID());
					if (fence)
						addFences(b1);
					return;
				}
			case 162:
			case 166:
				// These operators need exactly two operands and then use the shared infix layout.
				if (b.getNumChildren() != 3)
					throw(new PeerException(Messages.getString("In <APPLY>: The function <{0}/> must be followed by exactly two children.", b2.cpeer.name)));
				break;
			case 190:
				{
					if (b.getNumChildren() != 3)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <QUOTIENT/> must be followed by exactly two children.")));
					// Gives ⌊a/b⌋, a floored fraction of the two operands.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					MO lfloor = new MO(b1);
					lfloor.addData("&lfloor;");
					b1.addChild(lfloor);
					MFrac frac = new MFrac(b1);
					frac.addChild(b.getChild(1));
					frac.addChild(b.getChild(2));
					b1.addChild(frac);
					MO rfloor = new MO(b1);
					rfloor.addData("&rfloor;");
					b1.addChild(rfloor);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 192:
			case 272:
				{
					if (b.getNumChildren() != 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <ABS/> must be followed by exactly one child.")));
					// Exactly one operand is required, placed between two vertical bars.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					Box bar = new MO(b1);
					bar.addData("|");
					b1.addChild(bar);
					Box operand = b.getChild(1);
					operand.setParent(b1);
					b1.addChild(operand);
					bar = new MO(b1);
					bar.addData("|");
					b1.addChild(bar);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 193:
				{
					if (b.getNumChildren() != 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <CONJUGATE/> must be followed by exactly one child.")));
					// The operand gets an over-bar whose MO has key 7 set to "true", unlike the
					// angle brackets in install_moment.
					b1 = new MOver(bparent);
					makePeerPair(b, b1);
					Box operand = b.getChild(1);
					operand.setParent(b1);
					b1.addChild(operand);
					Box bar = new MO(b1);
					bar.setAttributeByKey((short) 7, "true");
					bar.addData("&macr;");
					b1.addChild(bar);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 196:
				install_forall_exists(bparent, b, "forall", fence);
				return;
			case 197:
				install_forall_exists(bparent, b, "exists", fence);
				return;
			case 250:
				{
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					// The operator arrives as a token, so its form comes from
					// PrimaryRuleSet.getOperatorType. A caret MO becomes an over-accent on child
					// 1, and that MOver replaces the apply.
					if (b2 instanceof MO && b2.getUData().equals(String.valueOf('^')))
					{
						Box over = new MOver(bparent);
						over.addChild(b.getChild(1));
						over.addChild(b2);
						bparent.setChild(over, b.getBoxID());
					}
					else if (isUnaryPostfixOperator(b2) && b.getNumChildren() == 2)
					{
						b1.addChild(b.getChild(1));
						b1.addChild(b2);
						bparent.setChild(b1, b.getBoxID());
					}
					else if (isUnaryPrefixOperator(b2) && b.getNumChildren() == 2)
					{
						b1.addChild(b2);
						b1.addChild(b.getChild(1));
						bparent.setChild(b1, b.getBoxID());
					}
					else if (isBinaryInfixOperator(b2) && b.getNumChildren() == 3)
					{
						b1.addChild(b.getChild(1));
						b1.addChild(b2);
						b1.addChild(b.getChild(2));
						bparent.setChild(b1, b.getBoxID());
					}
					else if (isRepeatingInfixOperator(b2))
					{
						// A repeating infix operator is copied between each pair of operands, for
						// example a op b op c. The copies come from b2.getCopy.
						for (int i = 1; i < b.getNumChildren() - 1; i++)
						{
							b1.addChild(b.getChild(i));
							b1.addChild(b2.getCopy());
						}
						b1.addChild(b.getChild(b.getNumChildren() - 1));
						bparent.setChild(b1, b.getBoxID());
					}
					else
					{
						// The fallback is a function call f(x, y), with ApplyFunction inserted
						// unless the head is an embellished operator.
						copyChildren(b, b1, 0, -1);
						bparent.setChild(b1, b.getBoxID());
						addParens(b1);
						if (b1.getChild(0).isEmbellishedOp() == false)
						{
							Box apply = new MO(b1);
							apply.addData("&ApplyFunction;");
							b1.insertChildAt(apply, 1);
						}
					}
					return;
				}
			case 271:
				{
					if (b.getNumChildren() != 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The unary operator <{0}/> must be followed by exactly one child.", b2.cpeer.name)));
					// Exactly one operand is required. The operator and operand are set side by
					// side with no ApplyFunction, fenced when nested.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					copyChildren(b, b1, 0, -1);
					if (fence)
						addFences(b1);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 299:
				{
					if (b.getNumChildren() != 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <CEILING/> must be followed by exactly one child.")));
					// Exactly one operand is required, placed inside ceiling brackets.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					Box lceil = new MO(b1);
					lceil.addData("&lceil;");
					b1.addChild(lceil);
					Box operand = b.getChild(1);
					operand.setParent(b1);
					b1.addChild(operand);
					Box rceil = new MO(b1);
					rceil.addData("&rceil;");
					b1.addChild(rceil);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 300:
				{
					if (b.getNumChildren() != 2)
						throw(new PeerException(Messages.getString("In <APPLY>: The function <FLOOR/> must be followed by exactly one child.")));
					// Exactly one operand is required, placed inside floor brackets.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					Box lfloor = new MO(b1);
					lfloor.addData("&lfloor;");
					b1.addChild(lfloor);
					Box operand = b.getChild(1);
					operand.setParent(b1);
					b1.addChild(operand);
					Box rfloor = new MO(b1);
					rfloor.addData("&rfloor;");
					b1.addChild(rfloor);
					bparent.setChild(b1, b.getBoxID());
					return;
				}
			case 333:
			case 334:
			case 335:
				{
					// Like the function group above, but ApplyFunction is always inserted,
					// whatever the head is.
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					copyChildren(b, b1, 0, -1);
					bparent.setChild(b1, b.getBoxID());
					addParens(b1);
					Box apply = new MO(b1);
					apply.addData("&ApplyFunction;");
					b1.insertChildAt(apply, 1);
					return;
				}
			default:
				{
					b1 = new MRow(bparent);
					makePeerPair(b, b1);
					copyChildren(b, b1, 0, -1);
					int numChildren = b1.getNumChildren();
					// A second child that is already an MRow starting with "(" is not wrapped
					// again. A one-child MRow head is unwrapped. A longer head not starting with
					// "(" is fenced, giving (f∘g)(x).
					if (numChildren > 1)
					{
						Box firstChild = b1.getChild(0);
						Box parChild = b1.getChild(1);
						if (!(parChild instanceof MRow &&
						      parChild.getNumChildren() > 0 &&
						      "(".equals(parChild.getChild(0).getUData())))
						{
							addParens(b1);
						}
						if ((firstChild instanceof  MRow) == true)
						{
							if (firstChild.getNumChildren() == 1)
								b1.setChild(firstChild.getChild(0),0);
							else if (firstChild.getNumChildren() > 1 &&
							         !"(".equals(firstChild.getChild(0).getUData()))
								addFences(firstChild);

						}
						// ApplyFunction sits between head and arguments unless the head is an
						// embellished operator.
						if (firstChild.isEmbellishedOp() == false)
						{
							Box apply = new MO(b1);
							apply.addData("&ApplyFunction;");
							b1.insertChildAt(apply, 1);
						}
					}
					bparent.setChild(b1, b.getBoxID());
					return;
				}
		}
		// Infix operators: repeat the operator between the operands
		b1 = new MRow(bparent);
		makePeerPair(b, b1);
		copyChildren(b, b1, 1, -1);
		distributeOp(b1, b2);
		if (fence)
			addFences(b1);
		bparent.setChild(b1, b.getBoxID());
	}

	/*
	 * Install DOperator.
	 *
	 * @param b Box to which the DOperator is added.
	 * @param type Type of the differentiation operator.
	 */
	static final void addDOperator(Box b, int type)
	{
		// Type 133 gives ⅅ, type 132 gives ∂, and any other type gives ⅆ.
		MO outd = new MO(b);
		if (type == 133)
			outd.addData("&CapitalDifferentialD;");
		else if (type == 132)
			outd.addData("&PartialD;");
		else
			outd.addData("&DifferentialD;");
		b.addChild(outd);
	}

	/*
	 * Adds parentheses around the children of the box.
	 *
	 * @param b Box to be fenced.
	 */
	static final void addFences(Box b)
	{
		// The opening parenthesis is inserted at index 0 before the closing one is appended, so
		// the existing children stay between them.
		MO mfmo;
		mfmo = new MO(b);
		mfmo.addData("(");
		b.insertChildAt(mfmo, 0);
		mfmo = new MO(b);
		mfmo.addData(")");
		b.addChild(mfmo);
	}

	/*
	 * Wraps all children but the first in a comma separated, parenthesized row.
	 *
	 * @param b Parent of the subtree to be converted.
	 */
	static final void addParens(Box b)
	{
		// Children 1 to n-1 are removed from index 1, one at a time, into one argument row. For
		// [f, x, y], i is 2, so one loop pass moves x and a comma, then y follows: [f, ( x , y )].
		// b must have at least two children.
		MRow arglist = new MRow(b);
		MO mo = new MO(b);
		mo.addData("(");
		arglist.addChild(mo);
		int i = b.getNumChildren() - 1;
		for (int j = 1; j < i; j++) {
			arglist.addChild(b.removeChildAt(1));
			mo = new MO(arglist);
			mo.addData(",");
			arglist.addChild(mo);
		}
		arglist.addChild(b.removeChildAt(1));
		mo = new MO(arglist);
		mo.addData(")");
		arglist.addChild(mo);
		b.addChild(arglist);
		Box first = b.getChild(0);
		// When the head is an fn whose first child is an apply, the head's contents are wrapped in
		// parentheses too, giving (f∘g)(x).
		if (first.cpeer != null &&
		    first.cpeer.name.equals("fn") && first.getNumChildren() > 0 &&
		    first.getChild(0).cpeer.name.equals("apply") ) // Need to fence the <FN>
		{
			arglist = new MRow(b);
			mo = new MO(arglist);
			mo.addData("(");
			arglist.addChild(mo);
			copyChildren(b.getChild(0), arglist, 0, -1);
			mo = new MO(arglist);
			mo.addData(")");
			arglist.addChild(mo);
			b.setChild(arglist, 0);
		}
	}

	/*
	 * Wraps all children but the first in a comma separated row in curly braces.
	 *
	 * @param b Parent of the subtree to be converted.
	 */
	static final void addBraces(Box b)
	{
		// Same as addParens but with curly braces, and with no special case for the head: [op, a,
		// b] becomes [op, { a , b }].
		MRow arglist = new MRow(b);
		MO mo = new MO(b);
		mo.addData("{");
		arglist.addChild(mo);
		int i = b.getNumChildren() - 1;
		for (int j = 1; j < i; j++) {
			arglist.addChild(b.removeChildAt(1));
			mo = new MO(arglist);
			mo.addData(",");
			arglist.addChild(mo);
		}
		arglist.addChild(b.removeChildAt(1));
		mo = new MO(arglist);
		mo.addData("}");
		arglist.addChild(mo);
		b.addChild(arglist);
	}

	/*
	 * Wraps all children in a comma separated row in angle brackets.
	 *
	 * @param b Parent of the subtree to be converted.
	 */
	static final void addBrackets(Box b)
	{
		// Unlike addParens, every child, including the first, goes into the bracket row. [a, b]
		// becomes one child ⟨ a , b ⟩. b needs at least one child.
		MRow arglist = new MRow(b);
		MO mo = new MO(b);
		mo.addData("&langle;");
		arglist.addChild(mo);
		int i = b.getNumChildren() - 1;
		for (int j = 0; j < i; j++) {
			arglist.addChild(b.removeChildAt(0));
			mo = new MO(arglist);
			mo.addData(",");
			arglist.addChild(mo);
		}
		arglist.addChild(b.removeChildAt(0));
		mo = new MO(arglist);
		mo.addData("&rangle;");
		arglist.addChild(mo);
		b.addChild(arglist);
	}

	/*
	 * Adds plusses between each child of box.
	 *
	 * @param b Parent of the subtree to be converted.
	 */
	static final void addPlus(Box b)
	{
		MO mo;
		// Inserting from right to left keeps the indices of the positions not yet visited
		// unchanged. [a, b, c] becomes a + b + c.
		for (int i = b.getNumChildren() - 1; i > 0; i--)
		{
			mo = new MO(b);
			mo.addData("+");
			b.insertChildAt(mo, i);
		}
	}

	/*
	 * Moves children of b1 to b2.
	 *
	 * @param b1 Box from which to copy.
	 * @param b2 Box into which to copy.
	 * @param basep1 Begin copying from b1 with this child index.
	 * @param basep2 Bound for copying (Box not copied), -1 for end of sequence.
	 */
	static final void copyChildren(Box b1, Box b2, int basep1, int basep2)
	{
		Box temp = null;
		// basep2 is exclusive, and -1 means through the last child. Children are re-parented and
		// appended to b2, and no child is removed from b1's list.
		if (basep2 == -1)
			basep2 = b1.getNumChildren();
		for (int i = basep1; i < basep2; i++)
		{
			temp = b1.getChild(i);
			temp.setParent(b2);
			b2.addChild(temp);
		}
	}

	/*
	 * Inserts a copy of op between each pair of children of b.
	 * The first copy takes over the content peer of op.
	 *
	 * @param b Parent of the operands.
	 * @param op Box containing the symbol for the op.
	 */
	static final void distributeOp(Box b, Box op)
	{
		// The first copy takes over op's content peer. Each later copy is made from the previous
		// one. Going right to left, [a, b, c] becomes a op b op c.
		Box cpyBox = op.getCopy();
		cpyBox.cpeer = op.cpeer;
		cpyBox.cpeer.ppeer = cpyBox;
		for (int i = b.getNumChildren() - 1; i > 0; i--)
		{
			b.insertChildAt(cpyBox, i);
			cpyBox = cpyBox.getCopy();
		}
	}

	/*
	 * Find degree or logbase element.
	 *
	 * @param b Parent of the subtree to be converted.
	 * @return A Box containing the degree or null.
	 */
	static final Box getDegree(Box b)
	{
		Box deg = null;
		// The scan starts at index 1, skipping the operator. Setting i to the child count ends the
		// loop at the first degree or logbase. deg is reset on every non-match, so null means none
		// was found.
		for (int i = 1; i < b.getNumChildren(); i++)
		{
			deg = b.getChild(i);
			if (deg.cpeer == null)
				deg = null;
			else if (!deg.cpeer.name.equals("degree") && !deg.cpeer.name.equals("logbase"))
				deg = null;
			else
				i = b.getNumChildren();
		}
		return deg;
	}

	/*
	 * Builds the d-symbol fraction of a <DIFF> with any number of bvars.
	 *
	 * @param b Parent of the fraction.
	 * @param bvars Array alternating <BVAR> variables with their <DEGREE>'s.
	 * @param deg <DEGREE> box of the <DIFF> used for the numerator, or null.
	 * @param bvarCount The number of bound variables.
	 * @param type Type of the differentiation operator.
	 * @return Fraction representing the d-symbol.
	 */
	static final MFrac getDSymbol(Box b, Box[] bvars, Box deg, int bvarCount, int type)
	{
		MFrac outf = new MFrac(b);
		MRow n_row = new MRow(outf);
		MRow d_row = new MRow(outf);
		MSup outn = new MSup(n_row); // d^{a+b+...}
		MRow sup_row = new MRow(outn);
		Box cbox;
		Box bvart;
		Box degf;
		int degEntry = 0, cval = 0, use_sum = 0;
		// Each bvar adds a d to the denominator, written d x without a degree or d x^n with one.
		// degEntry sums the numeric degrees, counting a missing degree as 1, while sup_row
		// collects the same terms as boxes.
		for (int i = 0; i < bvarCount; i++)
		{
			cbox = bvars[2*i];
			degf = bvars[2*i+1];
			addDOperator(d_row, type);
			if (degf == null)
			{
				d_row.addChild(cbox);
				degEntry++;
				bvart = new MN(sup_row);
				bvart.addData("1");
				sup_row.addChild(bvart);
			}
			else
			{
				bvart = new MSup(d_row);
				bvart.addChild(cbox);
				bvart.addChild(degf.getCopy());
				d_row.addChild(bvart);
				if (use_sum == 0)
				{
					try
					{
						// A non-numeric degree switches to a symbolic sum
						cval = Integer.parseInt(degf.getChild(0).getAData());
						degEntry += cval;
					}
					catch (NumberFormatException ex)
					{
						use_sum = 1;
					}
				}
				sup_row.addChild(degf.getChild(0));
			}
		}
		// A single first-order variable with no overall degree gives a plain d on top, as in d/dx.
		// For example, x and y^2 give degEntry 3 and d^3/(dx dy^2).
		if (degEntry == 1 && use_sum == 0 && deg == null)
		{
			addDOperator(n_row, type);
		}
		else
		{
			addDOperator(outn, type);
			// An overall degree overrides the computed total. With a symbolic degree, the terms
			// are joined with plus signs, so x and y^n give d^(1 + n).
			if (deg != null)
				outn.addChild(deg);
			else
			{
				if (use_sum == 1)
				{
					addPlus(sup_row);
					outn.addChild(sup_row);
				}
				else
				{
					MN num = new MN(outn);
					num.addData(degEntry + "");
					outn.addChild(num);
				}
			}
			n_row.addChild(outn);
		}
		outf.addChild(n_row);
		outf.addChild(d_row);
		return outf;
	}

	/*
	 * Creates the <DIFF> d-symbol fraction for a single bvar.
	 *
	 * @param b Parent of the fraction.
	 * @param bvar Box containing the d-variable.
	 * @param deg <DEGREE> of the differentiation, or null.
	 * @param type Type of the differentiation operator.
	 * @return Fraction representing the d-symbol.
	 */
	static final MFrac getDSymbol(Box b, Box bvar, Box deg, int type)
	{
		MFrac outf = new MFrac(b);
		Box outs = null;
		// Without a degree, this gives d / dx. With a degree n, it gives d^n / (d x)^n, where the
		// denominator exponent is a copy of deg and the numerator uses deg itself.
		if (deg == null) // There is no degree
		{
			addDOperator(outf, type);
			outs = new MRow(outf);
			addDOperator(outs, type);
			outs.addChild(bvar);
			bvar.setParent(outs);
		}
		else
		{
			Box outn = new MSup(outf); // d^n
			outs = new MSup(outf);
			addDOperator(outn, type);
			outn.addChild(deg);
			deg.setParent(outn);
			outf.addChild(outn);
			MRow outl = new MRow(outs);
			addDOperator(outl, type);
			MText space = new MText(outl);
			space.addData("&VeryThinSpace;");
			outl.addChild(space);
			outl.addChild(bvar);
			bvar.setParent(outl);
			outs.addChild(outl);
			Box dc = deg.getCopy();
			outs.addChild(dc);
			dc.setParent(outs);
		}
		outf.addChild(outs);
		return outf;
	}


	/*
	 * Determines the precedence of an operator.
	 *
	 * @param type The type of the operator.
	 * @return An integer showing the precedence level of the operator.
	 */
	private static final int getOperatorPrecedence(int type)
	{
		// 101 (= in makeEquiv) ranks lowest at 0, 119 and 122 (minus and plus) at 1, most types at
		// 2, 117, 118 and 123 at 3, and 120 highest at 4.
		int prec = 2; // Default priority
		switch (type)
		{
			case 101:
				prec = 0;
				break;
			case 117:
			case 118:
			case 123:
				prec = 3;
				break;
			case 119:
			case 122:
				prec = 1;
				break;
			case 120:
				prec = 4;
				break;
			default:
				break;
		}
		return prec;
	}

	/*
	 * Splits data at the <sep/> separator.
	 *
	 * @param data <CN> data to be parsed.
	 * @return An array containing the two parts, or null without a separator.
	 */
	private static final String[] getSeparatedData(String data)
	{
		String[] buf = new String[2];
		// Only the first <sep/> splits the text. The index+6 skips its six characters, and both
		// parts are trimmed, so " 3 <sep/> 4 " gives ["3", "4"].
		int index = data.indexOf("<sep/>");
		if (index < 0)
			return null;
		buf[0] = data.substring(0,index).trim();
		buf[1] = data.substring(index+6).trim();
		return buf;
	}



	/*
	 * Pair up a content box with its presentation peer.
	 *
	 * @param b Parent of a MathML content subtree.
	 * @param bsub Parent of a presentation markup subtree.
	 */
	static final void makePeerPair(ContentBox b, Box bsub)
	{
		// Children are only re-parented, not added, so the caller chooses where each one goes. The
		// peer link is set both ways.
		int numChildren = b.getNumChildren();
		for (int i = 0; i < numChildren; ++i)
			b.getChild(i).setParent(bsub);
		bsub.cpeer = b.cpeer;
		bsub.cpeer.ppeer = bsub;
	}

	/*
	 * Decides whether the <APPLY> b inside the <APPLY> bparent needs parentheses.
	 *
	 * @param bparent The enclosing <APPLY>.
	 * @param b The nested <APPLY>.
	 * @return true if fences are needed.
	 */
	private static final boolean needsFence(Box bparent, Box b)
	{
		boolean fence = false;
		// The list of outer operator types that never fence is ended by 0, which the exemption
		// loop below uses as its stop sentinel.
		final int[] noFenceBoxList = {159, 124, 125, 126, 153, 156, 157, 172, 154, 127, 115, 136, 160, 193, 155, 118, 121, 192, 300, 299,
				196, 197, 0};
		Box b2 = bparent.getChild(0); // Get base of apply
		// When the outer head has no peer and b is that head, the result of one apply is used as a
		// function, so it is fenced.
		if (b2.cpeer == null && b == bparent.getChild(0)) {
			fence = true;
		}
		if ((b2 != null) && (b2.cpeer != null))
		{
			ContentBox outer = b2.cpeer;
			ContentBox inner = b.getChild(0).cpeer;
			// Under an outer minus, an inner operator of precedence 1 or lower is fenced, giving a
			// − (b + c).
			if (outer.type == 119)
			{
				if (getOperatorPrecedence(outer.type) >= getOperatorPrecedence(inner.type))
					fence = true;
			}
			else if (inner.type == 119 && b.getNumChildren() == 2)
			{
				if ((outer.type != 120) || (b != bparent.getChild(2)))
					fence = true;
			}
			else if (outer.content_type == 203)
				fence = true;
			else if (outer.content_type == 208)
				fence = true;
			else if (getOperatorPrecedence(outer.type) > getOperatorPrecedence(inner.type))
				fence = true;
			if (fence == true)
			{
				int i = 0;
				// Any fence decided above is cancelled when the outer type appears in
				// noFenceBoxList.
				while (noFenceBoxList[i] != 0 && fence == true)
				{
					if (outer.type == noFenceBoxList[i])
						fence = false;
					++i;
				}
			}
		}
		return fence;
	}

	private static boolean isUnaryPostfixOperator(Box ch)
	{
		// Operator type 4 from PrimaryRuleSet marks a postfix operator, used by case 250 of
		// process_apply.
		if (PrimaryRuleSet.getOperatorType(ch) == 4)
			return true;
		return false;
	}

	private static boolean isUnaryPrefixOperator(Box ch)
	{
		// Operator type 1 marks a prefix operator.
		if (PrimaryRuleSet.getOperatorType(ch) == 1)
			return true;
		return false;
	}

	private static boolean isBinaryInfixOperator(Box ch)
	{
		// Operator type 2 marks a binary infix operator, which case 250 of process_apply uses only
		// with exactly two operands.
		if (PrimaryRuleSet.getOperatorType(ch) == 2)
			return true;
		return false;
	}

	private static boolean isRepeatingInfixOperator(Box ch)
	{
		// Operator type 3 marks an infix operator repeated between any number of operands.
		if (PrimaryRuleSet.getOperatorType(ch) == 3)
			return true;
		return false;
	}
}
