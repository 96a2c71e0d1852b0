package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandlerInterface;

public class MSub extends MSubsup
{
    public MSub( Box p )
    {
        super( p );
        type = 8;
    }

    public MSub()
    {
        type = 8;
    }

    public MSub( Equation c )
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

        // The MScripts layout expects three children. A missing superscript is padded with an
        // empty Box at the end.
        if( nc < 3 )
        {
            addChild( new Box( this ) );
        }
        super.size();
    }

    // msub
    public void printSelected( String i0, OutputHandlerInterface p, boolean s, boolean all, String attrlist, boolean wteq3, int a,
                               int b, boolean usevars )
    {
        if( s && !reverse_video )
        {
            printSelectedNodes( i0, p, s, all, attrlist, wteq3, a, b, usevars, 1, 0, 2, true, true );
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
            // Only children 0 and 1 are printed, so the padding Box in slot 2 is left out.
            printSelectedNodes( i0, p, s, all, attrlist, wteq3, a, b, usevars, 1, 1, 2, false, true ); // low
            p.println( i0.substring( 0, i0.length() - 2 ) + makeTail( attrlist, usevars ) );
        }
    }

}
