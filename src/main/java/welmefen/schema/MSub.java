/*
 * Subscript element that reuses MSubsup's script layout. size() appends an empty Box when fewer
 * than three children exist, so a base-and-subscript pair gains an empty third slot for the
 * missing superscript. printSelected() writes only the base and the subscript.
 */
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

        // With two children, the empty Box lands after the base and subscript, in the superscript
        // position.
        if( nc < 3 )
        {
            addChild( new Box( this ) );
        }
        super.size();
    }

    // msub
    public void printSelected( String indent, OutputHandlerInterface output, boolean high_light_selected, boolean print_namespace_or_qname, String qualified_name, boolean entity_convert_and_find_content, int start,
                               int end, boolean includeHLTags )
    {
        // When highlighting outside reverse video, children 0 and 1 are printed without the
        // element's own tag. Otherwise a content peer prints instead when one exists and is
        // wanted. If neither applies, the head, base (child 0), subscript (child 1) and tail are
        // written, with the body indented two spaces.
        if( high_light_selected && !reverse_video )
        {
            printSelectedNodes( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags, ALL_CHILDREN, 0, 2, true, true );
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
            printSelectedNodes( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags, ALL_CHILDREN, 1, 2, false, true ); // low
            output.println( indent.substring( 0, indent.length() - 2 ) + makeTail( qualified_name, includeHLTags ) );
        }
    }

}
