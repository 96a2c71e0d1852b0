package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandlerInterface;

public class MSup extends MSubsup
{
    public MSup( Box p )
    {
        super( p );
        type = 8;
    }

    public MSup()
    {
        type = 8;
    }

    public MSup( Equation c )
    {
        super( c );
        type = 8;
    }

    /**
     * Set this element's size properties by size()ing its descendants.
     */
    public void size()
    {

        int nc = children.size();
        // The empty low Box is inserted before the last child, giving [base, empty low,
        // superscript]. This assumes that the two present children are the base and the
        // superscript.
        if( nc < 3 )
        {
            Box b = removeChild(); // remove base
            addChild( new Box( this ) ); // add missing low
            addChild( b );
        }
        super.size(); // ascent, descent, width, height
    }

    // msup
    public void printSelected( String i0, OutputHandlerInterface p, boolean s, boolean all, String attrlist, boolean wteq3, int a,
                               int b, boolean usevars )
    {
        if( s && ( reverse_video == false ) )
        {
            printSelectedNodes( i0, p, s, all, attrlist, wteq3, a, b, usevars, 1, 0, 1, true, false );
            printSelectedNodes( i0, p, s, all, attrlist, wteq3, a, b, usevars, 1, 2, 3, false, true );
        }
        else
        {
            // but if user only wants welmefen tags we need to see if there is a c
            // peer
            if( wteq3 && ( cpeer != null ) )
            {
                cpeer.printSelected( i0, p, s, all, attrlist, wteq3, a, b, usevars );
                return;
            }
            p.println( i0 + makeHead( false, attrlist, usevars ) );
            i0 = i0 + "  ";
            printSelectedNodes( i0, p, s, all, attrlist, wteq3, a, b, usevars, 1, 0, 1, true, false ); // base
            // Only slots 0 and 2 are printed, which skips the padding subscript.
            printSelectedNodes( i0, p, s, all, attrlist, wteq3, a, b, usevars, 1, 2, 3, false, true ); // high
            p.println( i0.substring( 0, i0.length() - 2 ) + makeTail( attrlist, usevars ) );
        }
    }

}
