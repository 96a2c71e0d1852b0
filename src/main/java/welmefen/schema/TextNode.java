package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.editor.Cursor;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandlerInterface;

/**
 * Text Node is a representation of text wrapped in box format.
 * It is drawn as a small arrow marker.
 * <p>
 * An instance of TextNode may occur at different positions in the
 * containing box. Therefore there are three index positions to be set:
 * <ul>
 * <li>{@link #posInAData posInAData} - Position in containing box if box is <em>atomic</em></li>
 * <li>{@link #posInUData posInUData} - Position in containing box if box is <em>unallocated</em></li>
 * <li>{@link #posInChildren posInChildren} - Position in containing box if box is <em>container</em></li>
 * </ul>
 */

public class TextNode extends Box
{
    /** Box value */
    private String text;

    /**
     * Position of TextNode in atomic parent.
     * Default = 0.
     */
    private int posInAData = 0;

    /**
     * Position of TextNode in unallocated parent.
     * Default = 0.
     */
    private int posInUData = 0;

    /** Position of TextNode in compound parent */
    private int posInChildren;


    /** Padding */
    private int padding;

    /** Default Width = 5 */
    public static final int DEFAULT_WIDTH = 5;

    /** Default Height = 12 */
    public static final int DEFAULT_HEIGHT = 12;

    /** Default Padding */
    public static final int DEFAULT_PADDING = 1;

    /**
     * The arrow's polygon in current absolute coordinates
     */
    private Polygon poly;


    /** Constructs a TextNode for the given equation */
    public TextNode(Equation parent)
    {
        super(parent);
        init();
    }

    /** Constructor for cloning/copying */
    public TextNode(Box original)
    {
        super(original);
        init();
    }

    /**
     * Constructs TextNode for cloning/copying
     */
    public TextNode()
    {
        super();
        init();
    }



    /**
     * Initializes the Text Node
     *
     */
    private void init()
    {
        // Text node type, unknown kind, no end tag
        type = 128;
        // Kind stays 0 until set; isDisplayable only accepts kinds 9, 10 and 11, so a node of kind
        // 0 is never shown and never gets markers.
        kind = KIND_OTHER;
        emptyTag = true;
    }

    /** Does nothing */
    public void position()
    {

    }

    /**
     * Size the text node up and down.
     *
     */
    public void size()
    {
        float scale;
        setFontDepth(depth);

        fgcolor = resolveColor((short) 4);
        bgcolor = resolveColor((short) 17);

        // The zoom factor is a percentage, so 100 means unscaled. Below 100 the width stays at
        // DEFAULT_WIDTH, which keeps the arrow from shrinking.
        scale = my_view.getZoomFactor();
         // Calculate width
        if (scale > 100)
            width = (int) (((DEFAULT_WIDTH * scale) / 100) + 0.5);
        else
            width = DEFAULT_WIDTH;

        // Calculate padding and add to width
        padding = (int) (((DEFAULT_PADDING * scale) / 100) + 0.5);
        // Padding goes on both sides. At zoom 200 this gives width 10 plus 2 * 2 = 14; at zoom 100
        // it gives 5 plus 2 = 7.
        width += (2 * padding);

        // Set height to x height of current font
        height = xheight;
        // The node sits entirely above the baseline, so its ascent equals its height and its
        // descent is zero.
        ascent = xheight;
        descent = 0;
    }

    /** Gets text. */
    public String getText()
    {
        return text;
    }

    /** Sets text. */
    public void setText(String text)
    {
        this.text = text;
    }

    /** Appends text. */
    public void appendText(String text)
    {
        // If text was never set, text is null here and the result starts with the literal "null".
        this.text += text;
    }

    /** Gets position in Atomic data */
    public int getPosInAData()
    {
        return posInAData;
    }

    /** Sets position in Atomic data */
    public void setPosInAData(int index)
    {
        posInAData = index;
    }

    /** Gets position in Unallocated data */
    public int getPosInUData()
    {
        return posInUData;
    }

    /** Sets position in Unallocated data */
    public void setPosInUData(int index)
    {
        posInUData = index;
    }

    /** Gets position in Compound data */
    public int getPosInChildren()
    {
        return posInChildren;
    }

    /** Sets position in Compound data */
    public void setPosInChildren(int index)
    {
        posInChildren = index;
    }

    /** Gets the padding */
    public int getPadding()
    {
        return padding;
    }


    /**
     * TextNode has no children.
     * It prints its text to the output handler, adding highlight
     * and cursor markers where needed.
     *
     * @param  begin the prefix printed before the text.
     * @param  h the handler which writes the output.
     * @param  inSelection true if only the selection is printed.
     * @param  last unused.
     * @param  separator unused.
     * @param  indent unused.
     * @param  indlevel unused.
     * @param  lineleft unused.
     * @param  end true if highlight and cursor markers should be added.
     */
    public void printSelected(String begin, OutputHandlerInterface h,
                              boolean inSelection, boolean last, String separator,
                              boolean indent, int indlevel, int lineleft, boolean end)
    {
        String str;
        Cursor ecursor;

        // When printing the selection, skip text nodes that are not highlighted
        if(inSelection && !reverse_video)
        {
            // With inSelection set, only highlighted nodes are printed; all others produce no
            // output line at all.
            return;
        }

        str = text;

        // Is the text node displayable?
        // Text nodes directly inside an atomic box get no markers
        if (isDisplayable() &&
              parent.type != 2 &&
               end &&
               (my_view instanceof EEquation))
        {
            ecursor = ((EEquation) my_view).getECursor();

            // With a selection present, only highlight markers are added; cursor markers are added
            // only when there is no selection.
            if (my_view.haveSelection)
            {
                if (!my_view.inHLMode)
                {
                    if (isReverseVideo())
                    {
                        str = "<?hlstart?>" + str;
                        // inHLMode lives on the view and carries across nodes, so exactly one
                        // start marker opens a highlighted run.
                        my_view.inHLMode = true;
                    }
                }

                if (my_view.inHLMode)
                {
                    if (isReverseVideo())
                    {
                        // The run closes at the last highlighted sibling. When there is no next
                        // sibling, it closes only if the parent itself is not highlighted, so the
                        // run can continue past the parent.
                        Box b = (Box) getNextSibling(false);

                        if (b == null)
                        {
                            if (!getParent().isReverseVideo())
                            {
                                str += "<?hlend?>";
                                my_view.inHLMode = false;
                            }
                        }
                        else if(!b.isReverseVideo())
                        {
                            str += "<?hlend?>";
                            my_view.inHLMode = false;
                        }
                    }
                }
            }
            else if (ecursor.getBox() == this)
            {
                if (ecursor.isAtBegin())
                {
                    str = "<?cursor?>" + str;
                }
                else
                {
                    str = str + "<?cursor?>";
                }
            }
        }

        h.println(begin + str);
    }

    /**
     * Paints the object at the given offset.
     *
     * @param  g graphics context.
     * @param  x x offset.
     * @param  y y offset.
     */
    public void paint(Graphics g, int x, int y)
    {

	// The origin matches the one makeIsPoly uses, so the reverse-video rectangle and the arrow
	// line up.
	int alignx = x + left + parent.getPaintingHOffset() +
           my_view.offsetx;
	int aligny = y + top + parent.getPaintingVOffset() +
           my_view.offsety;
        int h, w;
        h = height;
        w = width;

        // Paint reverse video rectangle
        rvPaint(g, alignx, aligny, w, h);

        // absleft and abstop are stored here for makePoly, so they must be set before makePoly is
        // called.
        absleft = x + left;
        abstop = y + top;

        if (reverse_video)
        {
           alignx = absleft + parent.getPaintingHOffset() +  my_view.offsetx;
	   aligny = abstop + parent.getPaintingVOffset() +  my_view.offsety;
	   // The highlight height is fixed at 14 and does not follow height or the zoom.
	   h = 14;

           g.setColor(fgcolor);
           g.fillRect(alignx - 1, aligny - 1, w + 1, h);

           g.setColor(bgcolor);
	} 
        else 
           g.setColor(BoxUtilities.pickGoodColor(getFG(), getBG(), Color.red));

        /** draw the filled arrow */
        poly = makePoly(); 
	g.fillPolygon(poly);
    }

    /**
     * Checks whether the mouse position lies within the arrow
     * polygon painted last.
     * @param  xr lookup x position.
     * @param  yr lookup y position
     * @return true if the point lies within the arrow.
     */
    public boolean isMouseOver(int xr, int yr)
    {
        if (poly != null)
            return poly.contains(xr, yr);
        
        return false;
    }


    /**
     * Creates the Polygon that represents the TextNode's background layout
     * @return Polygon that identifies TextNode's background layout
     */
    private Polygon makePoly()
    {
	Polygon p = new Polygon();
	// The arrow is inset by the padding plus one pixel on the left and by one pixel on top.
	int x = absleft + parent.getPaintingHOffset() + my_view.offsetx + padding + 1;
         
	int y = abstop + parent.getPaintingVOffset() + my_view.offsety + 1;
	float m = my_view.getZoomFactor(); // Zoom factor

	p.addPoint(x, y); // Upper left
	// The three points form a downward triangle. With width 7 and padding 1 the base spans 7 - 4 -
	// 1 = 2 px, and the tip sits at x + 1, y + 3. Below 100% zoom the depth is doubled.
	p.addPoint(x + (width - (((padding + 1) * 2)) - 1) / 2, 
		   y + (width / 2) * (m < 100 ? 2 : 1)); // Lower middle
	p.addPoint(x + width - (((padding + 1) * 2)) - 1, y); // Upper right
	
	return p;
    }

    /**
     * Clones the text node
     *
     * @return - Copy of text node.
     */
    public Object clone()
    {
        // Text and the three positions are copied by hand after cloneNode, because they are fields
        // of this class only.
        TextNode original = (TextNode) cloneNode(true);

        // Set up internal data.
        original.setText(text);
        original.setPosInAData(posInAData);
        original.setPosInUData(posInUData);
        original.setPosInChildren(posInChildren);

        return original;
    }

    /**
     * Gets a copy of the TextNode.
     */
    public Box getCopy()
    {
        TextNode copy;

        copy = (TextNode) super.getCopy();

        // Set all data
        copy.setText(text);
        // getCopy also copies kind, which clone does not.
        copy.setKind(kind);
        copy.setPosInAData(posInAData);
        copy.setPosInUData(posInUData);
        copy.setPosInChildren(posInChildren);

        return copy;
    }

    /**
     * Gets the previous text node in the parent
     *
     * @return - Previous Text node or null if there is none
     */
    public TextNode getPrevPeer()
    {
        // Index minus one at 0 asks the parent for index -1; the method comment says the result is
        // then null.
        return parent.getTextNode(parent.getTextNodeIndex(this) - 1);
    }

    /**
     * Gets the next text node in the parent
     *
     * @return - Next Text node or null if there is none
     */
    public TextNode getNextPeer()
    {
        return parent.getTextNode(parent.getTextNodeIndex(this) + 1);
    }

    /**
     * Gets the previous displayable textnode in the parent
     *
     * @return - Previous Text node or null if there is none
     */
    public TextNode getPrevDisplayPeer()
    {
        return parent.getDisplayTextNode(parent.getDisplayTextNodeIndex(this) - 1);
    }

    /**
     * Gets the next displayable textnode in the parent
     *
     * @return - Next Text node or null if there is none
     */
    public TextNode getNextDisplayPeer()
    {
        return parent.getDisplayTextNode(parent.getDisplayTextNodeIndex(this) + 1);
    }

    /**
     * Returns true if this text node should be displayed.
     *
     * @return true if text node is displayable
     */
    public final boolean isDisplayable()
    {
        int ndt;

        ndt = my_view.getNonMMLDisplayTypes();

        // ndt is a bit mask: bit 4 enables kind 10, bit 2 enables kind 9 and bit 8 enables kind
        // 11.
        if ((kind == KIND_COMMENT) && ((ndt & 4) == 4))
        {
            return true;
        }

        if ((kind == KIND_PI) && ((ndt & 2) == 2))
        {
            return true;
        }

        if ((kind == KIND_FOREIGN_TAG_DATA) && ((ndt & 8) == 8))
        {
            return true;
        }

        return false;
    }


    /**
     * Is the position at the end of a token?
     * True only for the last displayable text node of an atomic parent
     * whose position equals the parent's data length.
     *
     * @return true if the text node is at the end of a token
     */
    public final boolean isAtEndOfToken()
    {
        if (parent.type == 2)
        {
            // The end-of-token test compares posInUData, not posInAData, with the parent's data
            // length.
            if (posInUData == parent.getDataLength())
            {
                if (parent.getDisplayTextNodeIndex(this) ==
                    parent.getNumDisplayTextNodes() - 1)
                {
                    return true;
                }
            }
            return false;
        }

       return false;
    }


    /**
     * Is this an incomplete markup?
     * Incomplete means:
     * <ul>
     * <LI>We have no closing tag. Example: "<A>blabla" We expect to find "</A>"
     * <LI>We have more opening tags. Example: "<A>blabla</A><B>" We expect to find "</B>"
     * <LI>We have more closing tags. Example: "</A>blabla</A>" or "</A>"
     * </ul>
     *
     * @return - TRUE if this text node contains an incomplete markup
     */
    public final boolean isIncompleteMarkup()
    {
        String tag;
        int p, q, r;

        // Check if we are a markup
        if (kind != KIND_FOREIGN_TAG_DATA)
        {
            return false;
        }

        // Text starting with a closing tag is an incomplete markup.
        if (text.startsWith("</") && text.endsWith(">"))
        {
            // Text of the form "</...>" counts as incomplete whatever follows it.
            return true;
        }

        if (text.startsWith("<"))
        {
            // An opening tag is found. This may be complete or not
            // We have to look for a closing tag.
            p = text.indexOf(">");
            // Text starting with "<" is taken to have a ">"; without one, p is -1 and substring
            // throws.
            tag = text.substring(1, p);
            // Only the end of the text is checked for the matching close tag. For example,
            // "<A>x</A>" is complete and "<A>x" is not.
            if (!text.endsWith("</" + tag + ">"))
            {
                return true;
            }

            return false;
        }

        // Now we expect that the text node contains at least one tag
        // and some text. We have to find out if there is text between
        // the opening and closing tag.
        p = text.indexOf("<");
        if (p < 0)
        {
            // We have text only.
            return false;
        }

        // Is the first tag a closing tag?
        if (text.charAt(p + 1) == '/')
        {
            // This is an incomplete markup.
            return true;
        }

        // Now we have an opening tag after some text.
        // Find the corresponding closing tag.
        while (p > 0)
        {
            q = text.indexOf(">", p);
            tag = text.substring(p + 1, q);
            r = text.indexOf("</" + tag + ">", q);
            if (r < 0)
            {
                // We have opening tag and no corresponding closing tag
                // This is an incomplete markup.
                return true;
            }
            // Continue with the next tag after the closing tag.
            p = text.indexOf("<", r + tag.length() + 2);
        }
        return false;
    }


    /** Prints debugging data */
    public void printDebug(String begin)
    {
        String str;

        str = "<TextNode [" + text + "]>";
        if (parent.type == 2)
        {
            str += " posInAData=" + posInAData;
            str += " posInUData=" + posInUData;
        }
        else
        {
            str += " posInChildren=" + posInChildren;

        }
        str += " display=" + isDisplayable();
        System.out.println(begin + str);
    }
}
