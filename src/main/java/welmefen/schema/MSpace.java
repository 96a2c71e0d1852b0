/*
 * Lays out and paints an empty, space-like box whose size comes from numeric attributes, or a
 * small right-pointing triangle when the attribute under key 45 equals ALIGNMENT_MARK. size() must
 * run before paint(). It sets width, ascent, descent, the fill flag, the fill colour and the
 * isAlignmentMark flag that paint() branches on. paint() stores absleft and abstop, and makePoly()
 * reads them, so the mark branch sets them before building the polygon.
 */
package welmefen.schema;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

import welmefen.app.Equation;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;

public class MSpace extends Box
{
    /**
     * Width of the M glyph in the current font, refreshed by each size() call; the first numeric
     * attribute is multiplied by it to get width.
     */
    private int em = 0;
    private boolean filled = false;
    private Color filled_color = null;
    /**
     * Mark width in pixels at zoom 100 or less; size() scales it up above that zoom.
     */
    private static final int DEFAULT_WIDTH = 7;
    /**
     * Direction codes for makePoly(); paint() passes only RIGHTWARD.
     */
    private static final int UPWARD = 1;
    private static final int DOWNWARD = 2;
    private static final int LEFTWARD = 3;
    private static final int RIGHTWARD = 4;

    public static final String ALIGNMENT_MARK = "alignmark";

    private boolean isAlignmentMark = false;
    
    public MSpace( Box parent )
    {
        super( parent );
        type = 2;
        kind = KIND_MSPACE;
        emptyTag = true;
    }

    public MSpace()
    {
        type = 2;
        kind = KIND_MSPACE;
        emptyTag = true;
    }

    public MSpace( Equation c )
    {
        super( c );
        type = 2;
        kind = KIND_MSPACE;
        emptyTag = true;
    }

    public void size()
    {
        is_spacelike = true;
        bgcolor = resolveColor( ( short ) 17 );
        setFontDepth( depth );
        em = FontBroker.getMWidth( fm );

        String markStr = getAttributeByKey( ( short ) 45 );
        // An alignment mark ignores the size attributes and returns early. At zoom 150 its width
        // is (int)(7 * 150 / 100 + 0.5) = 11; at zoom 100 or below it stays 7.
        if( markStr.equals( ALIGNMENT_MARK ) )
        {
            float zoomFactor = my_view.getZoomFactor();
            if( zoomFactor > 100 )
                width = ( int ) ( DEFAULT_WIDTH * zoomFactor / 100 + 0.5 );
            else
                width = DEFAULT_WIDTH;

            isAlignmentMark = true;
            return;
        }

        double x1 = 0;
        double x2 = 0;
        double x3 = 0;

        // A value that fails to parse leaves its extent at 0, so a malformed attribute gives a
        // zero dimension and no error.
        try
        {
            x1 = Double.valueOf( getAttributeByKey( ( short ) 14 ) ).doubleValue();
        }
        catch( NumberFormatException e )
        {}
        try
        {
            x2 = Double.valueOf( getAttributeByKey( ( short ) 15 ) ).doubleValue();
        }
        catch( NumberFormatException e )
        {}
        try
        {
            x3 = Double.valueOf( getAttributeByKey( ( short ) 16 ) ).doubleValue();
        }
        catch( NumberFormatException e )
        {}

        // Ascent and descent scale xheight and width scales em, and each cast truncates: a value
        // of 0.5 with xheight 9 gives ascent 4.
        ascent = ( int ) ( x2 * xheight );
        descent = ( int ) ( x3 * xheight );
        width = ( int ) ( x1 * em );

        /*
         * check if this should be filled with foreground color
         */
        height = ascent + descent;
        // Only the exact string "true" turns filling on; filled_color is resolved either way.
        filled = getAttributeByKey( ( short ) 49 ).equals( "true" );
        filled_color = resolveColor( ( short ) 4 );

        atomic = false;
    }

    public void paint( Graphics g, int x, int y )
    {
        if( isAlignmentMark )
        {
            // absleft and abstop must be set before makePoly(), which builds the triangle from
            // them.
            absleft = x + left;
            abstop = y + top;
            Polygon p = makePoly( RIGHTWARD );
            g.setColor( BoxUtilities.pickGoodColor( getFG(), getBG(), Color.red ) );
            g.fillPolygon( p );
            return;
        }

        if( filled )
        {
            g.setColor( filled_color );
            g.fillRect( x + left + getPaintingHOffset() + my_view.offsetx, y + top + getPaintingVOffset() +
                my_view.offsety, width, height );
        }

        paintBackground( g, x, y );
        absleft = ( x + left );
        abstop = ( y + top );
    }

    /**
     * Builds a triangle anchored one pixel right of and below the painted top-left corner. For
     * RIGHTWARD with width 7 at zoom 100, the points are (x1, y1-2), (x1, y1+2) and (x1+3, y1).
     * Below zoom 100 the tip's reach doubles to 6.
     */
    private Polygon makePoly( int dir )
    {
        Polygon p = new Polygon();
        int x1 = absleft + getPaintingHOffset() + my_view.offsetx + 1;
        int y1 = abstop + getPaintingVOffset() + my_view.offsety + 1;
        float zoomFactor = my_view.getZoomFactor();

        if( dir == UPWARD )
        {
            p.addPoint( x1, y1 );
            p.addPoint( x1 + ( width - 3 ) / 2, y1 - width / 2 * ( zoomFactor < 100 ? 2 : 1 ) );
            p.addPoint( x1 + ( width - 3 ), y1 );
        }
        else if( dir == DOWNWARD )
        {
            p.addPoint( x1, y1 );
            p.addPoint( x1 - ( width - 3 ) / 2, y1 + width / 2 * ( zoomFactor < 100 ? 2 : 1 ) );
            p.addPoint( x1 + ( width - 3 ), y1 );
        }
        else if( dir == LEFTWARD )
        {
            p.addPoint( x1 + width / 2 * ( zoomFactor < 100 ? 2 : 1 ), y1 - ( width - 3 ) / 2 );
            p.addPoint( x1 + width / 2 * ( zoomFactor < 100 ? 2 : 1 ), y1 + ( width - 3 ) / 2 );
            p.addPoint( x1, y1 );
        }
        else if( dir == RIGHTWARD )
        {
            p.addPoint( x1, y1 - ( width - 3 ) / 2 );
            p.addPoint( x1, y1 + ( width - 3 ) / 2 );
            p.addPoint( x1 + width / 2 * ( zoomFactor < 100 ? 2 : 1 ), y1 );
        }
        return p;
    }
}
