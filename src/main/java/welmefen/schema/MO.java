package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorProperty;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandlerInterface;

/**
 * Container class for operators.
 *
 */
public class MO extends Box {

    OperatorProperty op = null;
    boolean opSet = false;
    boolean noLayout = false;
    boolean marginTweak = false;
    boolean stretched = false;
    int isAccentSuperscript = 0;
    ExtendedChar origUnstretchedChar = null;
    boolean ddflag = false;
    boolean cancelItalics = false;
    boolean linebreakCharReplaced = false;

    /**
     * Create an MO operator element.
     */
    public MO() {
        super();
        type = 2;
        embellished_op = true;
    }

    /**
     * Create an MO operator element with the same parent as another box.
     */
    public MO(Box a) {
        super(a);
        type = 2;
        embellished_op = true;
    }

    /**
     * Create an MO operator element for an equation.
     */
    public MO(Equation anEquation) {
        super(anEquation);
        type = 2;
        embellished_op = true;
    }

    /**
     * Look up a character in the operator dictionary, and set this box's
     * operator property record appropriately.
     */
    public void dictLookUp() {
        OperatorProperty newop = null;
        String query = udata;
        // An empty operator is looked up as a zero width space.
        if ("".equals(udata)) {
            query = new Character('\u200b').toString();
        }
        // Check for a 'form' attribute and modify the query
        // string to conform to the '_pre_' or '_post_' extensions.
        String attr = getAttributeByKey((short) 13);
        if (attr != null && ("prefix".equals(attr))) {
            newop = OperatorDictionary.lookUp("_pre_" + query);
        } else if (attr != null && ("postfix".equals(attr))) {
            newop = OperatorDictionary.lookUp("_post_" + query);
        } else if (attr != null && ("infix".equals(attr))) {
            newop = OperatorDictionary.lookUp(query);
        } else { // in all other cases, look up the properties by location.
            // The position is judged on the outermost box that this operator embellishes, as found
            // by parentCheck, within that box's parent row.
            Box topmost = this;
            while (BoxUtilities.parentCheck(topmost, false)) {
                topmost = topmost.getParent();
            }
            if (topmost.parent != null) {
                // The only child of a row uses the default form.
                if (topmost.getParent().getNumChildren() == 1) {
                    newop = OperatorDictionary.lookUp(query);
                } else { // the expression is not empty--find out where
                         // this operator lies.
                    int spaces = 0;
                    // Leading space-like children are skipped, so an operator after them still
                    // counts as the first item and takes the prefix form.
                    while (topmost.getParent().getChild(spaces).isSpaceLike()) {
                        spaces++;
                    }
                    // '%' is postfix unless it sits between two MI or MN siblings, in which case
                    // it is looked up as infix.
                    if (topmost.getAData().equals("%")) {
                        // handle the percentage sign differently.
                        Box prevsib = (Box) topmost.getPreviousSibling(false);
                        Box nextsib = (Box) topmost.getNextSibling(false);
                        newop = OperatorDictionary.lookUp("_post_"
                                + query);
                        if ((prevsib != null) &&
                                ((prevsib instanceof MI) ||
                                        (prevsib.getClass().getName().equals(
                                                "welmefen.schema.MN"))) &&
                                (nextsib != null) &&
                                ((nextsib instanceof MI) ||
                                (nextsib.getClass().getName()
                                        .equals("welmefen.schema.MN")))) {
                            newop = OperatorDictionary.lookUp(query);
                        }
                    } else if (topmost.getBoxID() == spaces) {
                        newop = OperatorDictionary
                                .lookUp("_pre_" + query);
                    } else if (topmost.getBoxID() ==
                            topmost.parent.getNumChildren() - 1) {
                        newop = OperatorDictionary.lookUp("_post_"
                                + query);
                    } else {
                        newop = OperatorDictionary.lookUp(query);
                    }
                }
            } else {
                newop = OperatorDictionary.lookUp(query);
            }
        }
        this.op = newop;
        opSet = true;
    }

    /**
     * Retrieve a default attribute value for this box.
     */
    protected String getAttributeDefaultValue(short key) {
        String value = super.getAttributeDefaultValue(key);
        if (key == 28) {
            // The dictionary is read lazily, so that a default can be asked for before size() has
            // run.
            if (!opSet) {
                dictLookUp();
            }
            if (op.accent) {
                value = "true";
            }
        }
        if (key == 7) {
            if (!opSet) {
                dictLookUp();
            }
            if (op.stretchy) {
                value = "true";
            }
        }
        return value;
    }

    /**
     * Return a copy of this box.
     */
    public Box getCopy() {
        MO boxCopy = (MO) super.getCopy();
        // The record is copied because size() and widthTo change its fields. A shared record would
        // pass those changes to the original.
        if (this.op != null) {
            boxCopy.op = this.op.copy();
        }
        return boxCopy;
    }

    /**
     * Obtain this operator's properties.
     */
    public OperatorProperty getOperatorProperty() {
        return op;
    }

    /**
     * Determine whether this operator is intended to be a binary. Used by the
     * MRow layout routines.
     */
    public boolean isBinary() {
        if (op != null) {
            return op.binaryop;
        } else {
            return false;
        }
    }

    /**
     * Get this operator's specified left space.
     */
    public int getLSpace() {
        if (op != null) {
            return op.lspace;
        } else {
            return 0;
        }
    }

    /**
     * Set the font depth for this box.
     */
    public void setFontDepth(int depth) {
        super.setFontDepth(depth);
        // The integral signs, including their large forms, are always drawn in italic.
        switch (data[0].getChar()) {
        case '\u222b': // integral
        case '\u222c': // iint
        case '\u222d': // iiint
        case '\u222e': // oint
        case '\uE22B':
        case '\uE22C':
        case '\uE22D':
        case '\uE22E':
            italic = true;
            break;
        default:
            // nothing to do here
        }
    }

    /**
     * Turn on the special use of margin handling.
     */
    void setMarginTweak(boolean b) {
        marginTweak = b;
    }

    /**
     * Set this operator's property with an externally supplied property record.
     */
    public void setProperty(OperatorProperty o) {
        op = o;
    }

    /**
     * Lay out the operator.
     */
    public void layout() {
        // A layout() that follows a size() that was already done is skipped once. The flag resets
        // so that the next call measures again.
        if (noLayout) {
            noLayout = false;
            return;
        }

        // The stretched glyph from widthTo is restored so that it is measured fresh from the
        // unstretched character.
        if (origUnstretchedChar != null) {
            data[0] = origUnstretchedChar;
            origUnstretchedChar = null;
        }
        left = 0;
        top = 0;
        width = 0;
        ascent = 0;
        descent = 0;
        useNewFontSystem = false;
        size();
    }

    /**
     * Stretch an operator to a new size. This routine will cause the operator
     * to grow to the specified size. If it is not stretchable, it will return
     * false.
     * 
     * @param newSize
     *            The size to which to stretch the operator, in pixels.
     * @param core
     *            The size of the enclosed core, in pixels.
     */
    public boolean stretchTo(int newSize, int core) {
        int descent0 = 0, ascent0 = 0;
        double ratio = 0;
        int surplus;
        // Characters that stretch horizontally are not stretched vertically; widthTo handles them.
        if (!op.stretchy)
        	return false;
        // check first for specially handled characters:
        if (isHorizontalStretchyChar())
        	return false;
        String symAttr = this.getAttributeByKey((short) 8);
        if (symAttr.length() == 0) {
            symAttr = op.symmetric ? "true" : "false";
        }
        if ("false".equals(symAttr)) {
            // For a non-symmetric operator, surplus is half the overshoot. For example, newSize 40
            // and core 20 give surplus 10, ascent0 30 and descent0 30. For a symmetric one with
            // xheight 10, surplus is 4, ascent0 is 36 and descent0 is 24. The larger of the two is
            // then used for both.
            surplus = (newSize - core) / 2;
        } else {
            surplus = (int) (0.4 * xheight);
        }
        // compute default
        ascent0 = newSize - surplus;
        descent0 = core + surplus;
        // Ascent and descent are made equal so that the glyph stays centred on the axis.
        if (ascent0 > descent0) {
            descent0 = ascent0;
        } else {
            ascent0 = descent0;
        }
        double minsize = 0;
        String strMinsize = this.getAttributeAsString((short) 10);
        String tmp = this.getAttributeByKey((short) 10);
        try {
            minsize = Double.valueOf(tmp);
            // check to see if it has a unit:

            try {
                // A value that parses only after unit processing has a relative unit or is a
                // keyword, so it is rescaled by xheight/height. A plain number is used as a
                // multiple of height. If the attribute itself does not parse, the dictionary
                // minimum applies.
                ratio = Double.valueOf(strMinsize.trim()).doubleValue();
                // there are no units, so use this directly
            } catch (Exception ee) {
                // this is either a relative unit or a keyword.
                minsize = minsize * xheight / height;
            }

        } catch (Exception e) {
            minsize = op.minsize;
        }
        double maxsize = 10000;
        String strMaxsize = this.getAttributeAsString((short) 9);
        tmp = this.getAttributeByKey((short) 9);
        // "infinity" is treated as 10000 times the height, which is in effect unbounded.
        if (tmp.equals("infinity")) {
            tmp = "10000.0";
        }
        try {
            maxsize = Double.valueOf(tmp);
            // check to see if it has a unit:
            try {
                ratio = Double.valueOf(strMaxsize.trim()).doubleValue();
                // there are no units, so use this directly
            } catch (Exception ee) {
                // this is either a relative unit or a keyword.
                maxsize = maxsize * xheight / height;
            }

        } catch (Exception e) {
            maxsize = op.maxsize;
        }
        // The minimum and maximum are multiples of height. The total is clamped into
        // [minsize*height, maxsize*height] and split evenly.
        if (ascent0 + descent0 < minsize * height) {
            ascent0 = (int) (minsize * height / 2);
            descent0 = (int) (minsize * height - ascent0);
        }
        if (ascent0 + descent0 > maxsize * height) {
            ascent0 = (int) (maxsize * height / 2);
            descent0 = (int) (maxsize * height - ascent0);
        }
        int xheight = getXHeight();
        // The box is only resized when it is off by more than the tolerance, which is 3 px for an
        // xheight of 10. The new size is enlarged by 6% so the glyph covers the target.
        int tolerance = 1 + (xheight / 5);
        if (Math.abs(descent - descent0 + surplus) > tolerance) {
            descent = (int) (1.06 * (descent0 - surplus));
            stretched = true;
        }
        if (Math.abs(ascent - ascent0 - surplus) > tolerance) {
            ascent = (int) (1.06 * (ascent0 + surplus));
            stretched = true;
        }
        // stretched vertical arrows use their Private-Use forms
        if (stretched) {
            switch (data[0].getChar()) {
            case '\u2191':
                data[0] = new ExtendedChar('\uE191', -1);
                break;
            case '\u2193':
                data[0] = new ExtendedChar('\uE193', -1);
                break;
            case '\u2195':
                data[0] = new ExtendedChar('\uE195', -1);
                break;
            }
        }
        height = ascent + descent;
        return true;
    }

    /**
     * Stretch an operator to a new width. This routine will cause the operator
     * to grow to the specified width. If it is not stretchable, it will return
     * false.
     * 
     * Some horizontally stretchy characters, such as the caret, tilde and the
     * arrows, are replaced by their long forms when stretched.
     * 
     */
    public boolean widthTo(int nw) {

        if (!isHorizontalStretchyChar())
            return false;

        if (!op.stretchy)
            return false;

        // The vertical scale is held to [0.8, 1.3]. For example, nw 52 over width 40 gives 1.3,
        // and nw 45 gives 1.125. A width of 0 with a positive nw gives Infinity, which is clamped
        // to 1.3.
        double stretchrat = (double) nw / width;
        if (stretchrat > 1.3)
            stretchrat = 1.3;
        if (stretchrat < 0.80)
            stretchrat = 0.80;

        int xheight = getXHeight();
        int tolerance = 1 + (xheight / 6);
        // The caret is always swapped for its stretched form, even when the width hardly changes.
        if (nw - width > tolerance || data[0].getChar() == '^') {
            width = nw;

            ExtendedChar preData = data[0];

            switch (preData.getChar()) {

            case '^': // single ^
                // The unstretched glyph is remembered so that layout() can restore it before the
                // next measurement.
                origUnstretchedChar = preData;
                data[0] = new ExtendedChar('\uEE5E', -1);
                break;

            case '~':
                origUnstretchedChar = preData;
                data[0] = new ExtendedChar('\u02DC', -1);
                break;

            case '\u02C7': // caron
                origUnstretchedChar = preData;
                data[0] = new ExtendedChar('\u02C7', -1);
                break;

            case '\u2190':
                origUnstretchedChar = preData;
                data[0] = new ExtendedChar('\u27F5', -1); // long left arrow
                break;

            case '\u2192':
                origUnstretchedChar = preData;
                data[0] = new ExtendedChar('\u27F6', -1); // long right arrow
                break;

            case '\u2194':
                origUnstretchedChar = preData;
                data[0] = new ExtendedChar('\u27F7', -1); // long left right arrow
                break;

            case '\u21C0': // harpoon
                origUnstretchedChar = preData;
                data[0] = new ExtendedChar('\uE1C0', -1);
                break;
            }
            ExtendedChar postData = data[0]; //    potentially replaced
            // A replacement glyph has its own metrics. They must be set and read before the
            // stretch ratio scales them, or the old glyph's metrics would be scaled.
            if (postData != preData) {
                postData.setFont(fn, font_prec, useNewFontSystem);
                ascent = postData.getAscent();
                descent = postData.getDescent();
            }
            ascent = (int) (ascent * stretchrat + .5);
            descent = (int) (descent * stretchrat + .5);
            height = ascent + descent;
            return true;
        }
        // tiny difference, no need to stretch:
        if (this.width - data[0].getCharInfo().w < tolerance) {
            op.stretchy = false;
        }
        return false;
    }

    /**
     * Perform the operator size and break calculation, so that when the layout
     * algorithm is called, the size() calculation can be skipped.
     */
    public void size() {

        this.ascent = 0;
        // Descent starts at -999 so that the first glyph's descent always wins the maximum taken
        // in the measuring loop, even when that descent is negative.
        this.descent = -999;
        this.height = 0;
        this.width = 0;
        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);

        String tmp2 = this.getAttributeByKey((short) 21);
        // large operator glyphs are only used when this attribute is "true"
        boolean lg = false;
        if (tmp2 != null && "true".equals(tmp2)) {
            lg = true;
        }

        setData();
        atomic = true;

        // for operators, look up...
        marginTweak = false;
        // The record is looked up again on every size() because the form depends on the operator's
        // current position in its row. This also discards changes made to the previous op, such as
        // stretchy being cleared by widthTo or spaces already scaled to pixels.
        this.dictLookUp();

        // Look for an attribute 'largeop'...
        String tmpstr = getAttributeByKey((short) 11);
        if (tmpstr.length() > 0) {
            // If the operator has a value for 'largeop', set it.
            if ("true".equals(tmpstr))
                op.large = true;
            if ("false".equals(tmpstr))
                op.large = false;
        }

        int w, av, dv, i;

        // Retrieve the relevant glyph from the data array...
        ExtendedChar ch;
        try {
            // A box with no data falls back to a zero width space instead of failing.
            ch = data[0];
        } catch (java.lang.ArrayIndexOutOfBoundsException ex) {
            // Avoid crashing altogether in cases where the data array fails
            // to contain an appropriate entry.
            ch = new ExtendedChar('\u200b', -1);
            data = new ExtendedChar[1];
            data[0] = ch;
        }

        switch (ch.getChar()) {
        case '+':
            ch = new ExtendedChar('+', 5);
            break;

        case '=':
            ch = new ExtendedChar('=', 5);
            break;

        // A hyphen is drawn as the minus sign U+2212.
        case '-':
            ch = new ExtendedChar('\u2212', 5);
            break;
        }
        if (udata.equals("\u2146")) { // differential d
            ddflag = true;
        } else if (udata.equals("\u2145")) { // double-struck italic D
            ddflag = true;
        }

        char bpChar = '\ufffd'; // in case there is no linebreak character spec
        String tmpstr2 = getAttributeByKey((short) 109);
        if (tmpstr2 != null && tmpstr2.length() > 0) {
            // either a single character or an entity reference
            if (tmpstr2.length() == 1) {
                bpChar = tmpstr2.charAt(0);
            } else {
                if (tmpstr2.startsWith("&") && tmpstr2.endsWith(";")) {
                    // Only the trailing ';' is removed, so the name passed to EntityNames keeps
                    // its leading '&'.
                    bpChar = EntityNames.get(tmpstr2
                            .substring(0, tmpstr2.length() - 1));
                }
            }
        }
        // A replaced invisible times that no longer starts a line
        // reverts to invisible times.
        if (linebreakCharReplaced && !BoxUtilities.isStartOfLine(this)) {
            ch = new ExtendedChar('\u2062', -1);
            op = OperatorDictionary.lookUp(String.valueOf(ch.getChar()));
            linebreakCharReplaced = false;
        }

        if (udata.equals("\u2062")) {
            // Invisible times: shown as '*' with syntax info, as the
            // linebreak character at the start of a line, or as a dot
            // between numbers.
            ch = new ExtendedChar('\u2062', -1);
            // Invisible times is shown as '*' when syntax info is present. At the start of a line,
            // when a linebreak character is given, it is shown as that character. Between two
            // numbers, such as 2 and 3, it is shown as a dot operator. In every other case it
            // stays invisible.
            if (syntax_info != null) {
                ch = new ExtendedChar('*', 0);
            } else if ((BoxUtilities.isStartOfLine(this))
                    && (bpChar != '\ufffd')) {
                ch = new ExtendedChar(bpChar, FontMapper.getFontBlock(bpChar));
                op = OperatorDictionary.lookUp(String.valueOf(ch.getChar()));
                linebreakCharReplaced = true;
            } else if (this.parent.getNumChildren() > boxID + 1
                    && boxID - 1 >= 0
                    && isTrueNumber(this.parent.getChild(boxID - 1))) {
                if (isTrueNumber(this.parent.getChild(boxID + 1))) {
                    ch = new ExtendedChar('\u22C5', 6); // dot operator
                } else if (this.parent.getChild(boxID + 1) instanceof MScripts) {
                    // the innermost base of the scripts decides.
                    Box nextbox = this.parent.getChild(boxID + 1);
                    // Only first children are followed, so for nested scripts the leftmost
                    // innermost base decides.
                    while (nextbox.getNumChildren() > 0) {
                        nextbox = nextbox.getChild(0);
                    }
                    if (isTrueNumber(nextbox)) {
                        ch = new ExtendedChar('\u22C5', 6); // dot operator
                    }
                }
            }
        }

        if (udata.equals("\u2061")) { // Invisible Function Application
            // Invisible function application becomes a no-break space unless the argument is
            // already in parentheses.
            if (spaceRequiredAfterApplyFunc(this.parent, this.boxID)) {
                ch = new ExtendedChar('\u00a0', -1); // no-break space
            } else {
                ch = new ExtendedChar('\u2061', -1);
            }
        }
        // Large glyph forms are used only when the key 21 attribute is "true" and the record is
        // large. Otherwise any large form in the input is mapped back to its ordinary glyph.
        if ((!lg) || (!op.large)) {

            switch (ch.getChar()) {
            case '\u22C3':
                ch = new ExtendedChar('\u222A', 4);
                break;
            case '\u2A00':
                ch = new ExtendedChar('\u2299', 13);
                break;
            case '\u22C0':
                ch = new ExtendedChar('\u2227', 5);
                break;
            case '\u22C1':
                ch = new ExtendedChar('\u2228', 25);
                break;
            case '\uE22B':
                ch = new ExtendedChar('\u222B', 5);
                break;
            case '\uE22C':
                ch = new ExtendedChar('\u222C', 5);
                break;
            case '\uE22D':
                ch = new ExtendedChar('\u222D', 5);
                break;
            case '\uE22E':
                ch = new ExtendedChar('\u222E', 5);
                break;
            case '\u22C2':
                ch = new ExtendedChar('\u2229', 4);
                break;// intersection
            case '\u2A01':
                ch = new ExtendedChar('\u2295', 5);
                break;
            case '\u2A02':
                ch = new ExtendedChar('\u2297', 5);
                break;
            case '\uE20F':
                ch = new ExtendedChar('\u220F', 5);// product
                break;
            case '\uE211':
                ch = new ExtendedChar('\u2211', 5);// summation
                break;
            case '\uE210':
                ch = new ExtendedChar('\u2210', 24);// coproduct
                break;
            }
        } else if ((lg) && (op.large)) { // large operators, bigger symbols
            switch (ch.getChar()) {
            case '\u2211':
                // summation
                ch = new ExtendedChar('\uE211', 11);
                break;
            case '\u220F':
                // product
                ch = new ExtendedChar('\uE20F', 11);
                break;
            case '\u2210':
                // coproduct
                ch = new ExtendedChar('\uE210', 11);
                break;
            case '\u222B':
                ch = new ExtendedChar('\uE22B', 11);
                break;
            case '\u222C':
                ch = new ExtendedChar('\uE22C', 11);
                break;
            case '\u222D':
                ch = new ExtendedChar('\uE22D', 11);
                break;
            case '\u222E':
                ch = new ExtendedChar('\uE22E', 11);
                break;
            case '\u2227':
                // logical AND
                ch = new ExtendedChar('\u22C0', 11);
                break;
            case '\u2228':
                // logical OR
                ch = new ExtendedChar('\u22C1', 13);
                break;
            case '\u2229':
                // intersection
                ch = new ExtendedChar('\u22C2', 11);
                break;
            case '\u222A':
                // union
                ch = new ExtendedChar('\u22C3', 11);
                break;
            case '\u2299':
                // large circled dot
                ch = new ExtendedChar('\u2A00', 13);
                break;
            case '\u2295':
                // large direct sum
                ch = new ExtendedChar('\u2A01', 11);
                break;
            case '\u2297':
                // large otimes
                ch = new ExtendedChar('\u2A02', 11);
                break;
            }
        }
        data[0] = ch;
        // The view decides whether '|' may stretch at all.
        if (!my_view.isVerticalBarAutoStretchy()
                && ch.getChar() == '|') {
            op.stretchy = false;
        }

        ch = data[0];
        char uch = ch.getChar();

        // support for separate integral signs
        switch (uch) {
        case '\u222C': // double integral
        case '\u222D': // triple integral
        case '\uE22C': // double integral
        case '\uE22D': // triple integral
            // The double and triple integrals always take their prefix record, whatever their
            // position. The movescripts, accent and stretchy overrides below run after this, so
            // they apply to the replaced record.
            op = OperatorDictionary
                    .lookUp("_pre_" + String.valueOf(uch));
            break;
        default:
            // do nothing here
        }

        // style special-case values:
        tmp2 = getAttributeByKey((short) 12);
        if (tmp2.length() > 0) { // we have found an attribute.
            if ("true".equals(tmp2))
                op.movescripts = true;
            if ("false".equals(tmp2))
                op.movescripts = false;
        }
        tmp2 = getAttributeByKey((short) 28);
        if (tmp2.length() > 0) { // we have found an attribute.
            if ("true".equals(tmp2))
                op.accent = true;
            if ("false".equals(tmp2))
                op.accent = false;
        }
        tmp2 = getAttributeByKey((short) 7);
        if (tmp2.length() > 0) { // we have found an attribute.
            if ("true".equals(tmp2))
                op.stretchy = true;
            if ("false".equals(tmp2))
                op.stretchy = false;
        }
        // Only characters in this list can stay stretchy. For all others the flag is cleared, even
        // if the dictionary or an attribute set it.
        switch (uch) {
        case '(':
        case ')':
        case '[':
        case ']':
        case '{':
        case '}':
        case '|':
        case '\uFE38': // vertical right curly bracket
        case '\uFE37': // vertical left curly bracket
        case '\u23B4':
        case '\u23B5':
        case '\u2190':
        case '\u2191':
        case '\u2192':
        case '\u2193':
        case '\u2194':
        case '\u2195':
        case '\u2016':
        case '\u2308':
        case '\u2309':
        case '\u230A':
        case '\u230B':
        case '\u2322':
        case '\u2329':
        case '\u232A':
        case '\u00AF': // overline
        case '\u02C7': // caron
        case '\u02DC': // tilde accent
        case '^': // caret
        case '~': // tilde
        case '\uE191': // stretched up arrow
        case '\uE193': // stretched down arrow
        case '\uE195': // stretched up down arrow
        case '\u27F5': // long left arrow
        case '\u27F6': // long right arrow
        case '\u27F7': // long left right arrow
        case '\uEE5E': // stretched caret
        case '\u21C0': // harpoon
        case '\uE1C0': // stretched harpoon
            // do nothing
            break;
        default:
            op.stretchy = false; // prevent attempts to stretch it,
        } // in case the operator is stretchy
        // A glyph that cannot stretch falls back from its long or stretched form to the ordinary
        // character, so that it is measured at its natural size.
        if (!op.stretchy) {

            // Long and stretched forms fall back to their ordinary characters
            switch (ch.getChar()) {
            case '\u02C7': // caron
                ch = new ExtendedChar('\u02C7', 0);
                break;
            case '\u27F5': // long left arrow
                ch = new ExtendedChar('\u2190', 3);
                break;
            case '\u27F6': // long right arrow
                ch = new ExtendedChar('\u2192', 3);
                break;
            case '\u27F7': // long double arrow
                ch = new ExtendedChar('\u2194', 24);
                break;
            case '\u02dc': // TILDE accent
                ch = new ExtendedChar('~', 0);
                break;
            case '\uE1C0': // stretched harpoon
                ch = new ExtendedChar('\u21c0', 12);
                break;
            case '\uEE5E': // stretched caret
                ch = new ExtendedChar('^', 0);
                break;
            }
            data[0] = ch;
        }

        // The italic value is set only for measurement and is removed again after the widths are
        // taken below.
        if (ddflag && getExplicitAttribute((short) 83) == null) {
            setAttributeByKey((short) 83, "italic");
            cancelItalics = true;
        }

        String holdFontSize = getDeprecatedAttributePair((short) 0,
                (short) 82);
        String deps = holdFontSize;
        // The old size keywords map to percentages, so "big" becomes 125%.
        if ("small".equals(deps)) {
            deps = "80%";
        } else if ("normal".equals(deps)) {
            deps = "100%";
        } else if ("big".equals(deps)) {
            deps = "125%";
        }
        // check ancestors for superscript...
        if (op.accent && data.length == 1) {
            // The accent might be a superscript on the parent row (most
            // likely) or on an ancestor.
            Box cur = getParent();
            int index = cur.getChildIndex(this);
            // Dig into MRows and MStyle elements in search of a superscript
            // that has the accent in question in the third slot.
            while (cur != null && (cur instanceof MRow || cur instanceof MStyle)) {
                Box last = cur;
                cur = cur.getParent();
                if (cur != null) {
                    index = cur.getChildIndex(last);
                }
            }
            if (cur != null && cur instanceof MSup) {
                if (index == 2) {
                    isAccentSuperscript = -1;
                    // Dropping one depth level draws an accent that is the script of an MSup at
                    // the base's size. This has to happen before setFontDepth(depth) below reads
                    // depth.
                    depth -= 1;
                }
            }

        }

        if (!"".equals(deps)) {
            try {
                String num = processUnits(deps, (short) 2,
                        (short) 0, true);
                setRawFont(Integer.parseInt(num));
            } catch (NumberFormatException nfe) {
                // silently ignore numbers we can't parse
            }
        } else {
            this.setFontDepth(depth);
        }

        // process space as needed
        tmpstr = getAttributeByKey((short) 5);
        if (tmpstr.length() > 0) {
            // An explicit lspace is taken in em, as a multiple of the M width. A dictionary value
            // is in tenths of an em. For example, with an M width of 12 and a value of 3, the
            // result is 12*3/10 = 3 px.
            int val1 = (int) (FontBroker.getMWidth(fm) * Double.valueOf(tmpstr));
            op.lspace = val1;
        } else {
            op.lspace = FontBroker.getMWidth(fm) * op.lspace / 10;
        }
        tmpstr = getAttributeByKey((short) 6);
        if (tmpstr.length() > 0) {
            int val2 = (int) (FontBroker.getMWidth(fm) * Double.valueOf(tmpstr));
            op.rspace = val2;
        } else {
            op.rspace = FontBroker.getMWidth(fm) * op.rspace / 10;
        }

        // top-level is sized as described; subsequent levels reduce size
        if (depth > 0) {
            if (op.lspace > 1)
                op.lspace = op.lspace / 2;
            if (op.rspace > 1)
                op.rspace = op.rspace / 2;
        }

        this.setCharFonts();

        // For an accent superscript, the descent is folded into the ascent and kept as a negative
        // paint offset. For example, ascent 8 and descent 3 become ascent 11, descent 0 and an
        // offset of -3, which paint() adds to the y position.
        if (isAccentSuperscript != 0) {
            // Move the descent into the ascent and remember it as the
            // vertical painting offset.
            ExtendedChar extChar = data[0];
            extChar.setAscent(extChar.getAscent() + extChar.getDescent());
            isAccentSuperscript = -extChar.getDescent();
            extChar.setDescent(0);
        }

        // Now measure the element after adjustments
        for (i = 0; i < data.length; i++) {
            ch = data[i];
            av = ch.getAscent();
            dv = ch.getDescent();
            if (av > ascent)
                ascent = av;
            if (dv > descent)
                descent = dv;
            w = charWidth(i);
            width += w;
        }

        if (ddflag && cancelItalics) {
            removeAttributeByKey((short) 83);
            cancelItalics = false;
        }

        height = ascent + descent;

        // Single vertical braces get at least 4 px of height, and curly brackets at least 6 px of
        // width.
        if (data.length == 1) { // be nice in case we've only got the one char
            // avoid too small sizes for the vertical curly brackets and braces
            if ((data[0].getChar() == '\uFE37' || data[0].getChar() == '\uFE38')
                    && height < 4) {
                ascent = 2;
                descent = 2; // require 4pix
                height = ascent + descent;
            }
            if ((data[0].getChar() == '{' || data[0].getChar() == '}')
                    && width < 6) {
                width = 6; // require 6pix
            }
        } // end of special case
        // The width includes both side spaces. paint() and the stretch fitting subtract them
        // again.
        width += op.lspace + op.rspace;
        return;
    }

    /**
     * True only for boxes whose text consists of digits, possibly with '.' or
     * ',' separators, and contains at least one digit.
     */
    private boolean isTrueNumber(Box testChild) {
        // Only kind 2 boxes count. For example, "1,000.5" counts as a number, while "." and "" do
        // not, because no digit is found.
        if (!(testChild.kind == KIND_MN && testChild.udata != null)) {
            return false;
        }
        boolean digitFound = false;
        for (int p = 0; p < testChild.udata.length(); ++p) {
            char ch = testChild.udata.charAt(p);
            if (ch == '.' || ch == ',') {
                continue;
            }
            if ('0' > ch || ch > '9') {
                return false;
            }
            digitFound = true;
        }
        return digitFound;
    }

    /**
     * Paint the operator on the View at a specified location.
     * 
     * @param g
     *            graphics context.
     * @param x
     *            x-coordinate of element origin.
     * @param y
     *            y-coordinate of element origin.
     */
    public void paint(Graphics g, int x, int y) {
        noLayout = false;
        if (!marginTweak) {
            paintBackground(g, x, y);
        } else { // paint the background over the whole row height
            // With marginTweak set, the background fills the whole height of the parent row and
            // leaves out the left space.
            int basex = x + left + getPaintingHOffset() + my_view.offsetx;
            int basey = y + top + getPaintingVOffset() + my_view.offsety;

            int h = this.height;
            Box parent = this.getParent();
            if ((parent instanceof MRow) || (parent == my_view.root)) {
                basey = y + getPaintingVOffset() + my_view.offsety;
                h = parent.height;
            }
            rvPaint(g, basex + this.op.lspace, basey, this.width
                    - this.op.lspace, h);

        }

        int basex = x + left + getPaintingHOffset() + my_view.offsetx
                + this.op.lspace;

        int basey = y + top + getPaintingVOffset() + my_view.offsety
                + this.isAccentSuperscript; // if accents a power

        ExtendedChar ch = data[0];
        int lsb;

        // Fit a single stretchy character to the current box size.
        if ((data.length == 1) && (op.stretchy)) {
            int stretchedWidth = this.width - this.op.lspace - this.op.rspace;
            switch (ch.getChar()) {
            case '\u2190':
            case '\u2191':
            case '\u2192':
            case '\u2193':
            case '\u2194':
            case '\u2195':
            case '~':
            case '\u21C0':
                // painted at their own size
                break;

            case '\u27F5':
            case '\u27F6':
            case '\u27F7': // long arrows
            case '\uE1C0': // stretched harpoon
                if (ch.getWidth() != stretchedWidth) {
                    ch.setFont(fn, font_prec);
                    ch.setWidth(stretchedWidth);
                }
                break;

            default:     
                if (ch.getAscent() != ascent || 
                    ch.getDescent() != descent || 
                    ch.getWidth() != stretchedWidth) {
                    // A glyph tied to a fixed font block is replaced by one with block -1 before
                    // it is given the box's metrics.
                    if (ch.getFontBlock() != -1) {
                        ch = new ExtendedChar(ch.getChar(), -1);
                        data[0] = ch;
                    }
                    ch.setFont(fn, font_prec);
                    ch.setAscent(ascent);
                    ch.setDescent(descent);
                    ch.setWidth(stretchedWidth);
                }
			}
		}

		lsb = BoxUtilities.getLSB(data, 0);

		// A lone combining character is shifted left by its advance so that it overlays the
		// preceding glyph.
		if (data.length == 1 && BoxUtilities.isCombining(ch)) {
			basex += (-ch.getAdvance());
		}
		// Reverse video swaps the foreground and background colours to show a selection.
		if (reverse_video) {
			CharRender.paint(g, ch, (basex + lsb), basey + ascent, bgcolor, fgcolor,
					my_view.getHandler().getComponent());
		} else {
			CharRender.paint(g, ch, (basex + lsb), basey + ascent, fgcolor, bgcolor,
					my_view.getHandler().getComponent());
		}
		basex += BoxUtilities.getAdvance(data, 0) + lsb;
		for (int i = 1; i < data.length; i++) {
			ch = data[i];
			if (reverse_video)
				CharRender.paint(g, ch, basex, basey + ascent, bgcolor, fgcolor,
						my_view.getHandler().getComponent());
			else
				CharRender.paint(g, ch, basex, basey + ascent, fgcolor, bgcolor,
						my_view.getHandler().getComponent());
			basex += BoxUtilities.getAdvance(data, i);
		}

		// The absolute position is recorded at paint time for later hit testing.
		absleft = x + left;
		abstop = y + top;
	}

    /**
     * Print the operator.
     */
    public void printSelected(String indent, OutputHandlerInterface output,
            boolean nonVisualOnly, boolean verbose, String entityTable,
            boolean isVisual, int start, int end, boolean ltr_alphas) {
        // In non-visual mode only selected operators are printed.
        if (nonVisualOnly && !reverse_video)
            return;

        // A visual print goes to the content peer when there is one.
        if (isVisual && this.cpeer != null) {
            this.cpeer.printSelected(indent, output, nonVisualOnly, verbose,
                    entityTable, isVisual, start, end, ltr_alphas);
            return;
        }

        output.println(indent
                + makeHead(false, entityTable, ltr_alphas)
                + unicodeData(start, end, ltr_alphas)
                + makeTail(entityTable, ltr_alphas));
    }

    /**
     * Return true if this operator produced a vertical stretch operation.
     */
    public boolean isStretched() {
        return stretched;
    }

    /**
     * Check to see if an operator should really get full horizontal stretching.
     */
    public boolean isHorizontalStretchyChar() {
        // The test uses the source text, not data[0], so a glyph replaced by stretching does not
        // change the answer.
        if (udata.length() == 1) {
            char ch = udata.charAt(0);
            if ((ch == '\u27F5') // long left arrow
                    || (ch == '\u27F6') // long right arrow
                    || (ch == '\u27F7') // long left right arrow
                    || (ch == '\u2190')
                    || (ch == '\u2192')
                    || (ch == '\u2194')
                    || (ch == '\u21C0') // harpoon
                    || (ch == '\u00AF') // overline
                    || (ch == '\u0332') // combining low line
                    || (ch == '\uFE38') // vertical right curly bracket
                    || (ch == '\uFE37') // vertical left curly bracket
                    || (ch == '\u23B4') // top square bracket
                    || (ch == '\u23B5') // bottom square bracket
                    || (ch == '^')
                    || (ch == '\uEE5E')
                    || (ch == '\u02C7') // caron
                    || (ch == '\u2322') // frown
                    || (ch == '\u02DC') // small tilde
                    || (ch == '~')
                    || (ch == '\uE1C0'))
                return true;
        }
        return false;
    }

    /**
     * Determine whether a space is required between an APPLY_FUNC and the
     * following element.
     * 
     * @param parent
     *            the parent of the apply_func element.
     * @param id
     *            the boxID of the apply_func element in the parent.
     * @return Returns true or false, depending on whether the next element is
     *         parenthesized. (parenthesized element yields no space)
     */
    private boolean spaceRequiredAfterApplyFunc(Box parent, int id) {
        // The position checked is this.boxID. If nothing follows, no space is needed.
        if (parent.getNumChildren() == this.boxID + 1) {
            // no arguments: assume we don't need a space.
            return false;
        }

        Box target = parent.getChild(this.boxID + 1);

        // if it's already in parens, then no R-space.
        if (target instanceof MFenced) {
            return false;
        }

        // An embellished operator is judged by its core, and a row by its first descendant that is
        // not a row. Only a "(" there makes the space unnecessary.
        if (target.isEmbellishedOp()) {
            target = BoxUtilities.getCoreOperator(target);
        } else {
            while (target instanceof MRow) {
                target = target.getChild(0);
            }
        }

        if ("(".equals(target.udata)) {
            return false;
        }
        return true;
    }
}
