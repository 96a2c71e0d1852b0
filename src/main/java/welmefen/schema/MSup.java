/*
 * Superscript element that reuses MSubsup's script layout. size() inserts an empty Box ahead of
 * the last child, so the children line up as base, empty subscript, superscript. printSelected()
 * writes children 0 and 2 and skips that filler.
 */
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
        if( nc < 3 )
        {
            // The child taken off is appended again after the empty Box, so the Box ends up before
            // it in the low slot.
            Box b = removeChild(); // remove base
            addChild( new Box( this ) ); // add missing low
            addChild( b );
        }
        super.size(); // ascent, descent, width, height
    }

    // msup
    public void printSelected( String indent, OutputHandlerInterface output, boolean high_light_selected, boolean print_namespace_or_qname, String qualified_name, boolean entity_convert_and_find_content, int start,
                               int end, boolean includeHLTags )
    {
        // Both branches print child 0 and then child 2 and skip child 1, the empty subscript slot
        // that size() inserts. The highlighted branch also omits the element's own head and tail.
        if( high_light_selected && ( reverse_video == false ) )
        {
            printSelectedNodes( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags, ALL_CHILDREN, 0, 1, true, false );
            printSelectedNodes( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags, ALL_CHILDREN, 2, 3, false, true );
        }
        else
        {
            // but if user only wants welmefen tags we need to see if there is a c
            // peer
            if( entity_convert_and_find_content && ( cpeer != null ) )
            {
                cpeer.printSelected( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags );
                return;
            }
            output.println( indent + makeHead( false, qualified_name, includeHLTags ) );
            indent = indent + "  ";
            printSelectedNodes( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags, ALL_CHILDREN, 0, 1, true, false ); // base
            printSelectedNodes( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags, ALL_CHILDREN, 2, 3, false, true ); // high
            output.println( indent.substring( 0, indent.length() - 2 ) + makeTail( qualified_name, includeHLTags ) );
        }
    }

}
