/*
 * Lays out a base carrying both a subscript and a superscript, or a linear rewrite held in
 * lb_rewrite when useLinearForm is set. setChildDepths() places both scripts one level deeper than
 * the base. position(), stretchTo() and paint() each branch on useLinearForm, using lb_rewrite in
 * linear form and sizeSubSup() and positionSubSup() otherwise.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;

public class MSubsup extends MScripts
{
    public MSubsup( Box p )
    {
        super( p );
        type = 8;
    }

    public MSubsup()
    {
        type = 8;
    }

    public MSubsup( Equation c )
    {
        super( c );
        type = 8;
    }

    public void setChildDepths()
    {
        // A base at depth 0 gets scripts at depth 1, one level smaller.
        base.depth = depth;
        low.depth = depth + 1;
        high.depth = depth + 1;
    }

    public void sizeOld()
    {
        // Forces the stacked form before the inherited sizing runs.
        useLinearForm = false;
        super.size();
        if( my_view.autoLinebreakEnabled )
        {
            // TODO should be smart and decide what it wants to do...
        }
    }

    public void sizeScripts()
    {
        sizeSubSup();
    }

    public void position()
    {
        if( useLinearForm )
        {
            lb_rewrite.setTop( 0 );
            lb_rewrite.setLeft( 0 );
        }
        else
        {
            positionSubSup();
        }
    }

    /**
     * Only an embellished-operator base is stretched. After it resizes, the scripts are re-sized
     * and re-placed around it, and the result reports whether the base changed.
     */
    public boolean stretchTo( int w, int h )
    {
        if( useLinearForm )
            return lb_rewrite.stretchTo( w, h );
        boolean resized = false;
        Box base = getChild( 0 );
        if( base.isEmbellishedOp() )
        {
            resized = base.stretchTo( w, h );
            sizeSubSup();
            positionSubSup();
        }
        return resized;
    }

    public void paint( Graphics gc, int xoffset, int yoffset )
    {
        paintBackground( gc, xoffset, yoffset );
        if( useLinearForm )
        {
            lb_rewrite.paint( gc, xoffset + left, yoffset + top );
        }
        else
        {
            for( int i = 0; i < children.size(); i++ )
                getChild( i ).paint( gc, xoffset + left, yoffset + top );
        }
        absleft = xoffset + left;
        abstop = yoffset + top;
    }
}
