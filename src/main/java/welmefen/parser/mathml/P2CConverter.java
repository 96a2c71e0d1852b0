package welmefen.parser.mathml;

import java.util.Hashtable;
import java.util.StringTokenizer;

import welmefen.app.Equation;
import welmefen.constants.TNormalizationException;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MEnclose;
import welmefen.schema.MStyle;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.Normalizer;

/**
 * The <code>P2CConverter</code> class provides methods to convert from Presentation MathML to 
 * Content MathML.  Each Presentation MathML top-level expression node is passed to the 
 * <code>processExpression()</code>method which sends the conversion information to 
 * the appropriate subclass of <code>P2CRuleSet</code>.
 */
public class P2CConverter implements P2CRuleConstants 
{
	// Content hint used to specify the interval rule 
	private static final String DEFAULT_VECTOR_INTERVAL_RULE     = "interval";
	/**
	 * Vector and list hints both default to interval.
	 */
	private static final String DEFAULT_LIST_INTERVAL_RULE       = "interval";
	// Content hint used to specify the mean rule
	private static final String DEFAULT_MEAN_MOMENT_RULE         = "mean";
	private static final String DEFAULT_CONJUGATE_MEAN_RULE      = "conjugate";

	// Default content hints
	static private Hashtable defaultContentHints =  new Hashtable();
	static { 
		// Last fallback in getContentHint, used when neither the tree nor the equation sets a
		// hint.
		defaultContentHints.put("vector-interval-rule" , DEFAULT_VECTOR_INTERVAL_RULE); 
		defaultContentHints.put("list-interval-rule" , DEFAULT_LIST_INTERVAL_RULE); 
		defaultContentHints.put("mean-moment-rule", DEFAULT_MEAN_MOMENT_RULE); 
		defaultContentHints.put("conjugate-mean-rule", DEFAULT_CONJUGATE_MEAN_RULE); 
	}

    /**
	 * Calls the normalization code for the application. Then invokes the convert methods
	 * for the Presentation to Content MathML conversion
	 *
	 * @param eqt the equation being processed
	 * @exception TNormalizationException if the equation isn't properly normalized
	 * @exception P2CConverterException if the conversion to Content MathML is unsuccessful
	 */
    public static void validateSyntax(Equation eqt)
	throws TNormalizationException, P2CConverterException {

		// Layout the equation
		eqt.root.layout();

		// Normalize the syntax tree
		Normalizer.normalize(eqt.root);

		//
		// Performs the Presentation MathML to 
		// Content MathML conversion.
		//
		P2CConverter.convert(eqt.root, eqt.markupRoot);

		return;
    }

    /**
	 * Performs the initial Presentation Markup cleanup and processing 
	 * before the Presentation Markup to Content Markup conversion
	 *
	 * @param mathexpr complex Presentation MathML expression to be converted
	 * @param parentBox parent node for the Content MathML conversion tree
	 * @exception P2CConverterException if the conversion to Content MathML is unsuccessful
	 */
    public static void convert(Box mathexpr, ContentBox parentBox) 
    throws P2CConverterException {

        // Clear the Content MathML tree
        while (parentBox.children.size() > 0)
            parentBox.removeChild();

        // Remove any spaces etc from the tree
        P2CConverter.removeSpacelikeElement(mathexpr);
        // Spaces and non-keyword text are removed first, so conversion never sees them.
        P2CConverter.processExpression(mathexpr, parentBox);

        return;
    }

    /**
	 * Processes each child of the Presentation Markup tree
	 *
	 * @param mexpr Presentation MathML expression, where the conversion starts
	 * @param parentBox parent node for the Content MathML conversion tree
	 * @exception P2CConverterException if the conversion to Content MathML is unsuccessful
	 */	
	public static void processExpression(Box mexpr, ContentBox parentBox) 
	throws P2CConverterException 
	{
  		// Flag 0 skips the function-power rules.
  		processExpression(mexpr, parentBox, 0);
	    return;
	}

    /**
	 * Processes each child of the Presentation Markup expression tree in turn.
	 *
	 * @param mexpr Presentation MathML expression to be converted
	 * @param parentBox parent node for the Content MathML conversion tree
	 * @param flag if set to 0, the function is called normally, 
	 *				1 when being called from the <code>FunctionRuleSet</code> class
	 * @exception P2CConverterException if the conversion to Content MathML is unsuccessful
	 */
	public static void processExpression(Box mexpr, ContentBox parentBox, int flag) 
	throws P2CConverterException 
	{
        int ruleID = -1;

        // Skip space-like elements
        if (mexpr.isSpaceLike())
            return;

        // Set content hints 
        String contentHints = mexpr.getExplicitAttribute((short) 45);
        if (contentHints != null)
        {
            setContentHints(contentHints, mexpr);
        }
        //
        // Try recognizing function powers when the flag is set
        //
        if (flag == 1)
        {
            // When a function rule matches, the primary rules are skipped for this node.
            ruleID = FunctionRuleSet.getRuleMatch(mexpr);
            if (ruleID != -1)
                FunctionRuleSet.applyRule(ruleID, mexpr, parentBox);
        }
        //
        // Perform primary processing
        //
        if (ruleID == -1)
        {
            ruleID = PrimaryRuleSet.getRuleMatch(mexpr);
            if (ruleID != -1)
                PrimaryRuleSet.applyRule(ruleID, mexpr, parentBox);
        }

        //
        // Continue processing on the children of mexpr
        //
        if (ruleID == -1)
        {
            // No more matches, let's start testing the current node
            if (!mexpr.getClass().getName().equals("welmefen.schema.Box") 
               && !(mexpr instanceof MEnclose)
               && !(mexpr instanceof MStyle) 
               && !(mexpr instanceof MTr)
               && !(mexpr instanceof MTd) )
            {
                if (mexpr instanceof MTable)
                    throw new P2CConverterException(
                        Messages.getString("Ambiguous matrix"),mexpr);
                throw new P2CConverterException( 
                    Messages.getString("Malformed expression"),mexpr); 
            }

            int i = 0;
            while (i < mexpr.getNumChildren())
            {
                Box childbox = mexpr.getChild(i);
                // Fences and comma separators are layout only and produce no content.
                if ( !childbox.isSpaceLike()
                    && !childbox.isLFence()
                    && !childbox.isRFence()
                    && !childbox.isAFence()
                    && !childbox.getUData().equals(",") )
                    {
                        // Children are always processed with flag 0.
                        P2CConverter.processExpression(childbox, parentBox);
                    }
                    i++;
            }
        }

        return;
	}

	/**
	 * Remove any of the space like element from the tree
	 *
	 * @param box box to be processed
	 */	
	public static void removeSpacelikeElement(Box box)
	{
		if (box instanceof MText) 
		{
	    	// Condition keywords are kept
			if ( !((MText)box).isConditionKeyword() ) 
			{
		    	// Remove any other text
			    Box temp = box.getParent();
			    temp.removeChildAt( box.getBoxID() );
			}
		}
		else if ( box.isSpaceLike() ) 
		{
	   		Box temp = box.getParent();
			temp.removeChildAt( box.getBoxID() );
		}

		// Works from the last child to the first, so removing a child does not shift the indices
		// still to visit.
		int i = box.getNumChildren() - 1;
		while (i >= 0) 
		{
	   		Box child = box.getChild(i);
			removeSpacelikeElement( child );
			i--;
		}
	}

    /**
	 * Gets the value of the specified content hint for equation or attribute.
	 * The attribute is an inherit attribute.  This function looks for the
	 * attribute value throughout the entire tree.
	 *
	 * @param attributeName the content hint attribute name to look for
	 * @param box the box to look for the content hints from
	 */
	public static String getContentHint(String attributeName, Box box)
	{
	    // First search the inherited content hint, then the equation default
	    String contentHint = box.getInheritedAttributeByName(attributeName);
	    // The inherited tree value wins, then the equation default, then the built-in table. The
	    // result can still be null for an unknown name.
	    if (contentHint == null)
	        contentHint = ((Equation)box.getOwnerDocument()).getDefaultContentHint(attributeName);

	    // Get the default content hints if it isn't set
		if (contentHint == null )
			contentHint = (String)defaultContentHints.get(attributeName);

		return contentHint;
	}

    /**
	 * Sets content hint
	 *
	 * @param value String representation of the content hints (e.g. vector-interval-rule:vector)
	 * @param box the box to set the content hint on
	 */
	public static void setContentHints( String value, Box box )
	{
		// Hints are case-insensitive, separated by commas, and written as name:value.
		StringTokenizer tokens = new StringTokenizer( value.toLowerCase(), "," );

		while ( tokens.hasMoreTokens() )
		{
			String token = (tokens.nextToken()).trim();

			int index = token.indexOf(":");
			// An index above 0 rejects tokens with no colon and tokens with an empty name.
			if ( index > 0 )
			{
				String attributeName = token.substring(0,index).trim();
				String attributeValue = token.substring(index+1).trim();

				// Unknown names or values are dropped without error.
				if (isValidContentHint(attributeName, attributeValue))
				{
					box.setInheritedAttributeByName(attributeName, attributeValue);
				}
			}
		}

		return;
	}

	public static boolean isValidContentHint(String attributeName, String attributeValue)
			{
	    // Each hint accepts exactly two values. For example, vector-interval-rule takes interval
	    // or vector.
	    if (attributeName.equals("vector-interval-rule") && (attributeValue.equals("interval") || attributeValue.equals("vector")))
	        return true;

	    if (attributeName.equals("list-interval-rule") && (attributeValue.equals("interval") || attributeValue.equals("list")))
	        return true;

	    if (attributeName.equals("mean-moment-rule") && (attributeValue.equals("mean") || attributeValue.equals("moment")))
	        return true;

	    if (attributeName.equals("conjugate-mean-rule") && (attributeValue.equals("mean") || attributeValue.equals("conjugate")))
	        return true;

	    return false;
	}

}
