package welmefen.schema;

import welmefen.app.Equation;
import welmefen.util.OutputHandlerInterface;

/**
 * Square root, kept as an MRoot whose second child is a placeholder Box that stands in for the
 * degree.
 */
public class MSqrt extends MRoot
{
    /*
     * Constructor for class schema.MSqrt
     */
    public MSqrt()
    {
        type = 4;
    }

    /*
     * Constructor for class schema.MSqrt
     */
    public MSqrt( Box parent )
    {
        super( parent );
        type = 4;
    }

    /*
     * Constructor for class schema.MSqrt
     */
    public MSqrt( Equation c )
    {
        super( c );
        type = 4;
    }

    /*
     * Set this element's size properties by size()ing its descendants.
     */
    public void size()
    {
        int nc = children.size();

        // The exact class name is compared, so a subclass of Box in slot 1 does not count as the
        // placeholder degree.
        if( ( nc == 2 ) && ( "welmefen.schema.Box" ).equals( getChild( 1 ).getClass().getName() ) )
        {
            // Degree hasn't changed
        }
        else
        {
            // Since the nc == 2 case falls through too, the layout is rebuilt whenever slot 1 is
            // not a plain Box.
            if( nc == 1 ) // parser removed the box, so add it
            {
                addChild( new Box( this ) );
            }
            else if( nc == 0 ) // display textnode is removed, so add box and
            // the degree
            {
                addChild( new Box( this ) ); // add the base
                addChild( new Box( this ) ); // add the degree
            }
            else
            // the degree is the last element
            {
                // Here every existing child, including any real second child, is wrapped into a
                // single MRow base, followed by a fresh empty degree.
                MRow mrow = new MRow( this );
                while( children.size() > 0 )
                    mrow.addChild( removeChildAt( 0 ) );
                addChild( mrow ); // add the base
                addChild( new Box( this ) ); // add the degree
            }
        }
        super.size();
    }

    // root, sqrt
    public void printSelected( String indent, OutputHandlerInterface output, boolean high_light_selected, boolean print_namespace_or_qname, String qualified_name, boolean entity_convert_and_find_content, int start,
                               int end, boolean includeHLTags )
    {
        if( high_light_selected && ( reverse_video == false ) )
        {
            printSelectedNodes( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags, ALL_CHILDREN, 0, 1, true, true );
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
            // Only child 0 is printed, so the placeholder degree never appears in the output.
            printSelectedNodes( indent, output, high_light_selected, print_namespace_or_qname, qualified_name, entity_convert_and_find_content, start, end, includeHLTags, ALL_CHILDREN, 0, 1, true, true ); // body
            output.println( indent.substring( 0, indent.length() - 2 ) + makeTail( qualified_name, includeHLTags ) );
        }
    }
}
