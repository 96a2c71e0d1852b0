/*
 * Lays out a run of children side by side under a shared attribute environment and an optional
 * script-level override, and paints them either plainly or, through paintOld(), with line breaks
 * chosen from per-child scores. size() gives every child the same depth, lays each out, keeps the
 * largest ascent and descent and adds up the widths, then sets atomic and italic from the child
 * count. paint() draws children at their sized offsets. paintOld() walks children left to right,
 * scores break slots, paints each finished segment with paintBreakingChildren and shifts
 * my_view.offsetx and my_view.offsety to start the next line, recording each break in
 * my_view.breaks.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.resources.Messages;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;

public class MStyle extends Box
{
    /**
     * If this is true, paintOld() processes line breaks even when automatic line breaking
     * is disabled. Otherwise (if false) line breaks are only processed when automatic
     * line breaking is enabled.
     */
    public static boolean allowForcedBreaks = true;

    public MStyle( Box p )
    {
        super( p );
        type = 68;
        kind = KIND_MSTYLE;
    }

    public MStyle( Equation c )
    {
        super( c );
        type = 68;
    }

    public MStyle()
    {
        type = 68;
    }

    public void size()
    {
        // Only an exact MStyle, not a subclass, replaces its attribute environment with one built
        // from its own attribute list.
        if( getClass().getName().equals( "welmefen.schema.MStyle" ) )
        {
            attributeEnvironment = new AttributeLinkList( attributeList );
        }

        addDisplayTextNodeAsChild();

        fgcolor = resolveColor( ( short ) 4 );
        bgcolor = resolveColor( ( short ) 17 );
        setFontDepth( depth );
        int nc = children.size();
        // With children present, descent starts at -1000, so the first child's descent always wins
        // the max comparison in the loop below.
        if( nc > 0 )
            descent = -1000;

        // The attribute under key 20 sets the children's depth. "+2" or "-1" is added to the
        // current depth, so depth 1 with "-1" gives 0, and any other text is parsed as an absolute
        // depth. Text that fails to parse prints a message and keeps the parent's depth.
        String attrval = attributeList.getAttribute( ( short ) 20 );
        /*
         * We'll override this if the mstyle sets some scriptlevel.
         */
        int override_depth = depth;
        if( ( attrval != null ) && ( attrval.trim().length() > 0 ) )
        {
            // figure out if it's negative, positive or absolute
            char c = attrval.trim().charAt( 0 );
            try
            {
                if( c == '+' || c == '-' )
                {
                    int x = Integer.parseInt( attrval.substring( attrval.indexOf( c ) + 1 ).trim() );
                    int sign = c == '-' ? -1 : 1;
                    override_depth = depth + sign * x;
                }
                else
                {
                    // assume it's just absolute
                    override_depth = Integer.parseInt( attrval.substring( attrval.indexOf( c ) ).trim() );
                }
            }
            catch( Exception e )
            {
                System.out.println( Messages
                    .getString( "MStyle Error: SCRIPTLEVEL attribute not specified correctly." ) ); //$NON-NLS-1$
            }
        }

        // Each child gets its depth before layout(), because its font depth depends on it;
        // children sit side by side, so their widths add.
        for( int i = 0; i < nc; ++i )
        {
            Box e = getChild( i );
            e.depth = override_depth;
            e.layout();
            if( ascent < e.getAscent() )
                ascent = e.getAscent();
            if( descent < e.getDescent() )
                descent = e.getDescent();
            width += e.getWidth();
        }
        height = ascent + descent;
        // The first flag from resolveRowProperties decides whether this row counts as space-like.
        is_spacelike = BoxUtilities.resolveRowProperties( this )[0];

        // A single child passes its italic and atomic state up, so a one-child style behaves like
        // that child when a parent decides where to break; an empty style counts as atomic.
        switch( nc )
        {
            case 0:
                // nothing to paint, so set this to true
                // don't know if this is the correct behavior but it's what we
                // need to get
                // our vertical line to show up for a fence
                atomic = true;
                break;
            case 1:
                Box e = getChild( 0 );
                italic = e.isItalic();
                atomic = e.isAtomic();
                break;
            default:
                atomic = false;
        }
    }

    public void paintOld( Graphics g, int x, int y )
    {
        int indent = 0;

        // The scoring path runs only when forced breaks are allowed or automatic breaking is on,
        // and only for a style that has a parent; every other case paints children in place as
        // paint() does.
        if( allowForcedBreaks || my_view.autoLinebreakEnabled )
        {
            if( getParent() != null )
            // If this is the root mstyle of the equation, ignore it...
            {
                Box b = null;
                Box prevblock = null;
                Box blockstart = null;
                Box nextchild = null;
                // Absolute x where the current line's children start; it is recomputed from
                // my_view.offsetx after each break.
                int absx = x + left + my_view.offsetx;
                int linewidth = my_view.getDisplayWidth();
                indent = my_view.indent;
                int penalty = 0;
                int highestpenalty = 0;
                int splitpoint = 0;
                int startbreak = 0;
                int tuck = 0;
                int marginTweak = 0;
                // One score per child slot. A break is placed at the highest-scoring slot in the
                // current run, and scores build up from a child's own kind and from adjustments
                // made by its neighbours.
                int[] penalties = new int[children.size()];
                boolean effective_break = false;

                int absy = y + top + my_view.offsety;
                for( int i = 0; i < children.size(); i++ )
                {
                    // The previous child is kept for the operator-pair and identifier-pair checks.
                    prevblock = b;

                    b = getChild( i );
                    boolean insert_linebreak = false;

                    if( my_view.autoLinebreakEnabled ) // calculate the penalties
                    {

                        // Operator scoring: closing punctuation raises the next slot by 1, or by 3
                        // after a comma or semicolon, so the break falls after it. An opening
                        // bracket raises its own slot, so the break falls before it.
                        char c = ( char ) 0;
                        if( b instanceof MO )
                        {
                            if( b.udata.length() > 0 )
                                c = b.udata.charAt( 0 );

                            // if this is a punctuation, adjust the neighbouring entries
                            if( c == ',' || c == ']' || c == ')' || c == '}' || c == ';' || c == '!'
                                || c == '\u232a' || c == '\u2309' || c == '\u230b' )
                            {
                                if( i < children.size() - 1 )
                                {
                                    penalties[i + 1] += 1;

                                    // weigh the position after a comma or semicolon even more
                                    if( c == ',' || c == ';' )
                                        penalties[i + 1] += 2;
                                }

                                // if the previous one is atomic (a single character) then discourage its
                                // separation by lowering the penalty
                                if( i > 0 && getChild( i - 1 ).isAtomic() )
                                    penalties[i] -= 2;
                            }
                            // if this is a paren
                            else if( c == '[' || c == '(' || c == '{' || c == '\u2329'
                                     || c == '\u2308' || c == '\u230a' )
                            {
                                penalties[i] += 1;
                                // if the next one is a single character, then discourage its
                                // separation by lowering the penalty
                                if( ( i + 1 < children.size() ) && ( getChild( i + 1 ).isAtomic() ) )
                                    penalties[i + 1] -= 2;
                            }
                            // if both surrounding entries are operators
                            else if( prevblock instanceof MO )
                            {
                                // An operator that follows another operator is lowered by 1, which
                                // discourages splitting the pair.
                                penalties[i]--;
                            }
                            else
                            {
                                // A binary operator lowers both its own slot and the next one by
                                // 1, making a break on either side of it less likely.
                                if( ( ( MO ) b ).isBinary() )
                                {
                                    penalties[i] -= 1;
                                    if( i + 1 < children.size() )
                                    {
                                        penalties[i + 1]--;
                                    }
                                }
                                else if( c == '\u2061' ) // allow breaks before functions
                                {
                                    // A function-application operator raises the slot before it by
                                    // 3, favouring a break ahead of the function.
                                    if( i > 0 )
                                        penalties[i - 1] += 3;
                                }
                                else
                                {
                                    // Any other operator raises its own slot by 2.
                                    penalties[i] += 2;
                                }
                            }
                        }

                        // penalize a non-atomic element
                        if( !b.isAtomic() && penalties[i] <= 0 )
                            penalties[i] += 1;

                        // penalize a pair of MIs
                        if( b instanceof MI && prevblock instanceof MI )
                            penalties[i]++;

                    } // end calculations of penalities

                    // Identifiers, text and spaces can carry a line-break character. A newline or
                    // the other listed break character scores 10, which on its own passes the
                    // threshold of 7.
                    if( ( b instanceof MI ) || ( b instanceof MText ) || ( b instanceof MSpace ) )
                    {
                        char lc = BoxUtilities.getLinebreakChar( b );

                        penalty = 0;
                        if( lc == '\n' || lc == '\uf386' )
                            penalty = 10;
                        // break avoidance stuff
                        if( my_view.autoLinebreakEnabled )
                        {
                            if( lc == '\u2060' )
                                penalty = -10;
                            if( lc == '\uf388' )
                                penalty = 3; // break opportunity (larger values would make a break here more important)
                            if( lc == '\uf389' )
                                penalty = -2; // antibreak
                        }

                        // A non-negative score goes to the next slot, so the break lands after
                        // this child. It stays on this slot when the next child is itself a forced
                        // break or this is the last child. A negative score lowers both this slot
                        // and the next.
                        if( penalty >= 0 ) // positive values bias a break to occur the next time
                        {
                            if( i < children.size() - 1 )
                            {
                                if( BoxUtilities.isForcedLinebreak( getChild( i + 1 ) ) )
                                {
                                    penalties[i] += penalty;
                                }
                                else
                                {
                                    penalties[i + 1] += penalty;
                                }
                            }
                            else
                            // bias current position if linebreak is last char of line
                            {
                                penalties[i] += penalty;
                            }
                        }
                        else
                        // but negative ones bias the break this time or next
                        {
                            if( i < children.size() - 1 )
                                penalties[i + 1] += penalty;
                            penalties[i] += penalty;
                        }
                    }

                    // Any slot above 7 triggers a break even without automatic breaking. A
                    // newline's 10 added to slot i+1 therefore fires on the next iteration.
                    if( penalties[i] > 7 )
                    {
                        insert_linebreak = true;
                    }

                    if( my_view.autoLinebreakEnabled )
                    {
                        // look ahead to see if we can save a column
                        if( breakLookAhead > 0 )
                        {
                            // Lookahead breaks early when the child plus breakLookAhead pixels
                            // would pass both this style's width and the display width.
                            if( ( b.getLeft() + b.getWidth() + breakLookAhead > width )
                                && ( absx + b.getLeft() + b.getWidth() + breakLookAhead > linewidth ) )
                                insert_linebreak = true;
                        }

                        // The child's right edge passing the display width forces a break.
                        if( absx + b.getLeft() + b.getWidth() > linewidth )
                        {
                            insert_linebreak = true;
                        }
                    }

                    // Picks the highest score from startbreak through i, with ties going to the
                    // later slot because of >=. With scores [1,3,3,0], startbreak 0 and i 3, the
                    // split is slot 2. If the best score is under 3 and the current child is not
                    // atomic, the split moves to the current child. The chosen slot is zeroed so
                    // it is not chosen again.
                    if( insert_linebreak ) // choose the largest penalty point
                    {
                        effective_break = true;
                        highestpenalty = 0;
                        for( int j = startbreak; j <= i; j++ )
                        {
                            if( penalties[j] >= highestpenalty )
                            {
                                highestpenalty = penalties[j];
                                splitpoint = j;
                            }
                        }
                        if( highestpenalty < 3 && !b.isAtomic() ) // trying to avoid breaks between non-spacelike chars
                        {
                            splitpoint = i;
                        }
                        penalties[splitpoint] = 0;

                        // if splitpoint is on the interior, grab that one verbatim
                        if( ( splitpoint >= startbreak ) && ( splitpoint < i ) )
                            b = getChild( splitpoint );
                        else
                            splitpoint = i;

                        // tab asks for the indent area of the next line to be cleared, and dobreak
                        // marks a forced carriage return.
                        boolean tab = false;
                        boolean dobreak = false;
                        indent = my_view.indent;

                        if( splitpoint > 0 )
                        {

                            // tab if the equation did not start on a new line
                            nextchild = getChild( splitpoint );

                            Box nc2 = getChild( splitpoint - 1 );
                            // first, see if next char is newline or diff char
                            char previouschar = '\uFFFD';
                            if( BoxUtilities.isForcedLinebreak( nextchild ) )
                            {
                                previouschar = BoxUtilities.getLinebreakChar( nextchild );
                            }
                            else if( BoxUtilities.isForcedLinebreak( nc2 ) )
                            {
                                previouschar = BoxUtilities.getLinebreakChar( nc2 );
                            }

                            // A newline at the split or just before it starts the next line at
                            // column 0, while the other forced break character keeps
                            // my_view.indent and sets tab. With no forced break, tab is set when
                            // the split child lies right of the indent.
                            if( previouschar == '\n' || previouschar == '\uf386' )
                            {
                                // we're forcing a carriage return
                                dobreak = true;
                                if( previouschar == '\n' )
                                    indent = 0;
                                else
                                    tab = true;
                            }
                            else if( x + left + getChild( splitpoint ).getLeft() > my_view.indent )
                            {
                                tab = true;
                            }
                        }
                        else
                        {
                            // check the nextchild for forced linebreaks
                            nextchild = getChild( splitpoint );
                            char previouschar = '\uFFFD';
                            if( BoxUtilities.isForcedLinebreak( nextchild ) )
                            {
                                previouschar = BoxUtilities.getLinebreakChar( nextchild );
                            }

                            if( previouschar == '\n' || previouschar == '\uf386' )
                            {
                                // we're forcing a carriage return
                                dobreak = true;
                                if( previouschar == '\n' )
                                    indent = 0;
                                else
                                    tab = true;
                            }
                        }

                        // For an atomic split child, the run from startbreak up to the split is
                        // painted on the current line and the split child opens the next one. The
                        // root's lookahead drops to 0 once what remains of this style from the
                        // split is narrower than 80% of the line.
                        if( b.isAtomic() )
                        {
                            /*
                             * If it's at least 80% to the right, drop lookahead to zero.
                             */
                            if( ( breakLookAhead > 0 )
                                && ( ( width - getChild( splitpoint ).getLeft() < ( ( 0.80 ) * linewidth ) ) ) )
                                my_view.root.setLookAhead( 0 );

                            Box spacer = getChild( startbreak );
                            // An operator that opens a segment after an earlier break contributes
                            // its left space as marginTweak, so the background starts after that
                            // space.
                            if( spacer instanceof MO )
                            {
                                MO s = ( MO ) spacer;
                                if( s.marginTweak && startbreak < splitpoint )
                                    marginTweak = s.op.lspace; // left space
                                else
                                    marginTweak = 0;
                            }
                            int a = spacer.getLeft() + x + left + my_view.offsetx + marginTweak;
                            // The background is painted from the segment's left edge to the end of
                            // the display line.
                            rvPaint( g, a, y + top + my_view.offsety, linewidth - a, height );

                            // Saved so the code can tell whether paintBreakingChildren already
                            // moved my_view.offsety. If it did not, or the break is forced, this
                            // method advances the line itself.
                            int tempoffsety = my_view.offsety;
                            paintBreakingChildren( g, x, y, startbreak, splitpoint, y + top + my_view.offsety );

                            b = getChild( splitpoint );

                            marginTweak = 0;
                            if( b instanceof MO )
                            {
                                marginTweak = ( ( MO ) b ).op.lspace; // left space
                                ( ( MO ) b ).setMarginTweak( true );
                            }

                            if( tab )
                            {
                                // clear the indent area of the next line
                                g.setColor( my_view.root.bgcolor );
                                g.fillRect( 0, my_view.offsety + 5 + my_view.root.getHeight(), my_view.indent, my_view.root
                                    .getHeight() );
                            }

                            if( tempoffsety == my_view.offsety || dobreak )
                            {
                                b = getChild( splitpoint );
                                // offsetx is shifted so the split child's left edge plus its left
                                // space lands at indent. With indent 20, a child at x + left +
                                // getLeft() = 300 and no space, offsetx becomes -280. offsety then
                                // moves down by the root height plus 5.
                                my_view.offsetx = indent - ( x + left + b.getLeft() + marginTweak );
                                my_view.offsety += ( 5 + my_view.root.getHeight() );

                                // The sign of the recorded position tells whether the new line
                                // starts at column 0 (negative) or at the indent (positive).
                                if( indent == 0 )
                                {
                                    my_view.breaks.addElement( new Integer( -( x + left + b.getLeft() + marginTweak ) ) );
                                }
                                else
                                {
                                    my_view.breaks.addElement( new Integer( x + left + b.getLeft() + marginTweak ) );
                                }
                            }
                            else
                            {
                                // When the line did not advance, the margin tweak set on the split
                                // operator above is cleared again.
                                if( getChild( splitpoint ) instanceof MO )
                                    ( ( MO ) getChild( splitpoint ) ).setMarginTweak( false );
                            }
                            // The split child itself opens the next segment, so the scan for the
                            // next break starts at it.
                            startbreak = splitpoint;

                            absx = x + left + my_view.offsetx;
                        }
                        else
                        // linebreak in a box (non-primitive element)
                        {
                            // A non-atomic split child is broken inside itself, and its rows'
                            // backgrounds are painted first.
                            b = getChild( startbreak );
                            int a = b.getLeft() + x + left + my_view.offsetx;

                            if( b instanceof MO )
                            {
                                if( ( ( MO ) b ).marginTweak )
                                    marginTweak = ( ( MO ) b ).op.lspace; // left space
                                else
                                    marginTweak = 0;
                            }

                            rvPaint( g, a + marginTweak, y + top + my_view.offsety, linewidth - a, height );

                            b = getChild( splitpoint );
                            a = b.getLeft() + x + left + my_view.offsetx;

                            // Estimates how many extra lines the child spans from how much of it
                            // overflows the current line. With linewidth 500 and a child starting
                            // at 400 with width 1200, totalW = 1100 and numLines = 1100 / 500 + 1
                            // = 3.
                            int totalW = b.getWidth() - ( linewidth - a );
                            int numLines = totalW / linewidth + 1;

                            int ta = y + top + my_view.offsety;
                            int linewidth4indent = linewidth - my_view.indent;
                            for( int ii = 0; ii < numLines; ii++ )
                            {
                                ta += 5 + my_view.root.getHeight();

                                rvPaint( g, 0, ta, linewidth, height );
                            }
                            // The gap between the child's right edge and the line end, plus 2, is
                            // stored as the child's lookahead when it is positive.
                            int spillover = linewidth - ( x + left + my_view.offsetx + b.getLeft() + b.getWidth() ) + 2;

                            if( spillover > 0 )
                                b.setLookAhead( spillover );

                            // On a forced break, the run before the split is painted, the line
                            // advances and the split child is painted alone. Otherwise the whole
                            // run, split child included, is painted at ta.
                            if( dobreak )
                            {
                                paintBreakingChildren( g, x, y, startbreak, splitpoint, ta );

                                b = getChild( splitpoint );
                                my_view.offsetx = indent - ( x + left + b.getLeft() + marginTweak );
                                my_view.offsety += ( 5 + my_view.root.getHeight() );

                                if( indent == 0 )
                                    my_view.breaks.addElement( new Integer( -( x + left + b.getLeft() + marginTweak ) ) );
                                else
                                    my_view.breaks.addElement( new Integer( x + left + b.getLeft() + marginTweak ) );

                                paintBreakingChildren( g, x, y, splitpoint, splitpoint + 1, ta );
                            }
                            else
                            {
                                paintBreakingChildren( g, x, y, startbreak, splitpoint + 1, ta );
                            }

                            // Clears from the split child's right edge to the end of the line.
                            int faketa = x + left + b.getLeft() + b.getWidth() + my_view.offsetx;
                            paintCleanup( g, faketa, y + top + my_view.offsety, ( linewidth - faketa ), height );

                            // The split child is already painted, so the next segment starts after
                            // it.
                            startbreak = splitpoint + 1;
                            absx = x + left + my_view.offsetx;
                        }
                    }
                }
                // paint last remaining block of children
                if( startbreak < children.size() )
                {
                    // Whatever follows the last break is painted as one block from its first child
                    // to this style's right edge. Any break that paintBreakingChildren reports
                    // also counts toward the final cleanup.
                    b = getChild( startbreak );
                    int a = b.getLeft() + x + left + my_view.offsetx; // absolute left of this block

                    int rightreach = x + left + my_view.offsetx + width; // how far we reach rightward absolutely
                    int w = rightreach - a; // how much we need to paint

                    if( b instanceof MO )
                    {
                        if( ( ( MO ) b ).marginTweak )
                            marginTweak = ( ( MO ) b ).op.lspace; // left space
                        else
                            marginTweak = 0;
                    }

                    rvPaint( g, a + marginTweak, y + top + my_view.offsety, w - marginTweak, height );

                    // draw the chunk
                    int atempoffsety = y + top + my_view.offsety;
                    effective_break |= paintBreakingChildren( g, x, y, startbreak, children.size(), atempoffsety );

                    b = getChild( children.size() - 1 ); // final block

                    atempoffsety = x + left + b.getLeft() + b.getWidth() + my_view.offsetx;
                    w = ( x + left + my_view.offsetx + width - atempoffsety ) - marginTweak;
                    paintCleanup( g, atempoffsety, y + top + my_view.offsety, w, height );
                }

                // clean up the rest of the line after the whole element
                if( effective_break )
                {
                    // After any break, the area right of this style's end is cleared up to the
                    // display width.
                    int cleanupx = x + left + width + my_view.offsetx;
                    paintCleanup( g, cleanupx, y + top + my_view.offsety, linewidth - cleanupx, height );
                }

            }
            else
            // parent is null
            {
                // we just paint this thang
                paintBackground( g, x, y );
                for( int i = 0; i < children.size(); i++ )
                {
                    getChild( i ).paint( g, x + left, y + top );
                }
            }
        }
        else
        // autoLinebreak is false
        {
            // we just paint this thang
            paintBackground( g, x, y );
            for( int i = 0; i < children.size(); i++ )
            {
                getChild( i ).paint( g, x + left, y + top );
            }
        }
        // Every path records the absolute position after painting.
        absleft = x + left;
        abstop = y + top;
    }

    /**
     * Plain painting with no breaking: children are drawn at their sized positions relative to
     * this box.
     */
    public void paint( Graphics g, int xoffset, int yoffset )
    {
        paintBackground( g, xoffset, yoffset );
        for( int i = 0; i < children.size(); i++ )
        {
            getChild( i ).paint( g, xoffset + left, yoffset + top );
        }
        absleft = xoffset + left;
        abstop = yoffset + top;
    }

    /**
     * We set embellished_op to "true" for MStyles when the underlying operator is embellished.
     * Note that this has a different semantics (in that it's NOT a requirement) than it does
     * for other MathML elements, since an MStyle can take any arguments, and is not restricted
     * to handling just one MathML element.
     */
    public boolean isEmbellishedOp()
    {
        // The flag is recomputed from the children on every call, so it follows edits made after
        // sizing.
        embellished_op = BoxUtilities.resolveRowProperties( this )[1];
        return embellished_op;
    }
}
