package welmefen.parser.mathml;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;

/**
 * The <code>FunctionRuleSet</code> class implements rules to process function expressions (plus, log, sin, etc.) 
 * during the conversion from Presentation MathML to Content MathML. Requests to process 
 * function expressions come from the <code>processExpression()</code> method in the 
 * <code>P2CConverter</code> class. If there are matches in these function rules, 
 * subsequent processing is done by the <code>p2cConverter</code> class.
 */
public class FunctionRuleSet extends P2CRuleSet {
	/**
	 * Applies the appropriate rule based on rule identifier.
	 *
	 * @param ruleID	rule identifier as returned by <code>getRuleMatch()</code>
	 * @param presBox	original Presentation MathML expression 
	 * @param parentBox	parent node for the Content MathML conversion tree
	 * @throws P2CConverterException if Content MathML conversion is unsuccessful
	 */
    public static void applyRule(int ruleID, Box presBox, ContentBox parentBox) 
    throws P2CConverterException {

        // Rule IDs match those from getRuleMatch. Any other ID, including -1, adds nothing to
        // parentBox.
        switch (ruleID)
        {
            case 1: // function power
                processPower(presBox, parentBox);
                break;
            case 2: // inverse function
                processInverse(presBox, parentBox);
                break;
            case 3: // inverse function power
                processInversePower(presBox, parentBox);
                break;
            case 4: // symbolic function power
                processSymbolicPower(presBox, parentBox);
                break;
        }

        return;
    }

	/**
	 * Checks each function rule to determine if there is a match. If there is a match, 
	 * the subsequent processing is done by the <code>p2cConverter</code> class.
	 *
	 * @param presBox	original Presentation MathML function expression
	 * @return the rule ID if there is a match, -1 if no rule matches
	 */
    public static int getRuleMatch(Box presBox)	{
        // Order matters only for clarity. The power ranges 0..4, -1 and -4..-2 do not overlap. The
        // symbolic test comes last, so it only sees scripts whose power is not a small integer.
        int ruleMatch = -1;

        if (isFunctionPower(presBox))	{
            ruleMatch = 1;
        }
        else if (isInverseFunction(presBox)) {
            ruleMatch = 2;
        }
        else if (isInverseFunctionPower(presBox)) {
            ruleMatch = 3;
        }
        else if (isSymbolicFunctionPower(presBox)) {
            ruleMatch = 4;
        }

        return ruleMatch;
    }


	/**
	 * True for an integer power 0 to 4. A non-integer, non-scripted or unparsable power gives
	 * false.
	 */
	public static boolean isFunctionPower(Box mmlExpression) {

        int fpower = 0;
        //
        // Is the power an integer from zero to four?
        //
        try {
            fpower = getPower(mmlExpression);
        } catch (NumberFormatException e) {
            return false;
        }

        if (fpower < 0 || fpower >= 5)
            return false;

        return true;
    }

	/**
	 * True only for a power of exactly -1, as in sin^-1.
	 */
	public static boolean isInverseFunction(Box mmlExpression) {

        int fpower = 0;
        //
        // Is the power minus one?
        //
        try {
            fpower = getPower(mmlExpression);
        } catch (NumberFormatException e) {
            return false;
        }

        if (fpower != -1)
            return false;

        return true;
    }

	/**
	 * Accepts -4, -3 and -2. Both -1 and -5 are rejected by the bounds below.
	 */
	public static boolean isInverseFunctionPower(Box mmlExpression) {

        int fpower = 0;

        //
        // Is the power an integer from minus four to minus two?
        //
        try {
            fpower = getPower(mmlExpression);
        } catch (NumberFormatException e) {
            return false;
        }

        if (fpower >= -1 || fpower <= -5)
            return false;

        return true;
    }

	/**
	 * Any MSubsup that is not an MSub matches, whatever its power. This is the catch-all after the
	 * numeric power rules.
	 */
	public static boolean isSymbolicFunctionPower(Box mmlExpression) {

        if (mmlExpression instanceof MSubsup && !(mmlExpression instanceof MSub))
            return true;

        return false;
    }

    /**
     *
     * @param base base of the power expression
     * @param parent parent node
     */
	private static void processPower(Box base, ContentBox parent)
	throws P2CConverterException {
        //
        // Get the power for this expression
        //
        int power = 0;

        // If the power cannot be read it stays 0, so the input is treated as the identity below.
        try {
            power = getPower(base);
        }
        catch (NumberFormatException e) {
            // leave the power at zero
        }

        // Create the Apply node that will contain the Compose operator
        if (power > 1) {

            // Power above 1 becomes compose applied to power copies of the function. For example,
            // f^3 gives compose(f, f, f).
            ContentBox applyBox = makeApplyBox(parent, base);

            applyBox.addChild(new ContentBox(applyBox, COMPOSE, 205));

            if (base instanceof MSup) {
                // Process the function once per power
                for (int i = 0; i < power; i++)
                    P2CConverter.processExpression(base.getChild(0), applyBox, 1);
            }
            else {
                // Need to process each instance of power function expression
                // into the Apply <Value Box>
                ContentBox functBox = new ContentBox(parent, CI, 0);
                // Links the presentation and content nodes both ways before the copies are made.
                base.cpeer = functBox;
                functBox.ppeer = base;
                functBox.empty = false;
                // Rebuilds the subscripted function from children 0 and 1 only, dropping the power
                // in child 2.
                MSub msub = new MSub(functBox);
                msub.addChild( base.getChild(0).getCopy() );
                msub.addChild( base.getChild(1).getCopy() );
                functBox.addChild( msub );

                for (int i = 0; i < power; i++)
                    applyBox.addChild(functBox.getCopy());
            }
        }
        //
        // Is it a first power function expression?
        //
        else if (power == 1) {
            // Flag 1 lets the base itself be matched against function rules again.
            P2CConverter.processExpression(base.getChild(0), parent, 1);
        }
        else {
            // It is some other power like 0
            // Process as the Identity function X
            ContentBox identBox = new ContentBox(parent, IDENT, 0);
            // Power 0, or a power that could not be read, becomes ident.
            parent.addChild( identBox );
        }
    }

    /**
     * Builds apply(inverse, f). An MSup base is converted directly; any other base is rebuilt as a
     * subscripted ci.
     */
    private static void processInverse(Box base, ContentBox parent)
    throws P2CConverterException
    {

        ContentBox applyBox = makeApplyBox(parent, base);
        applyBox.addChild(new ContentBox(applyBox, INVERSE, 203));

        if (base instanceof MSup) {
            P2CConverter.processExpression(base.getChild(0), applyBox, 1);
        }
        else {
            // Need to process each instance of power function expression
            // into the Apply <Value Box>
            ContentBox functBox = new ContentBox(parent, CI, 0);
            base.cpeer = functBox;
            functBox.ppeer = base;
            functBox.empty = false;
            MSub msub = new MSub(functBox);
            msub.addChild( base.getChild(0).getCopy() );
            msub.addChild( base.getChild(1).getCopy() );
            functBox.addChild( msub );

            applyBox.addChild( functBox.getCopy() );
        }

        return;
    }

    /**
     * Builds inverse(f) once, then either uses it as is or repeats it inside compose.
     */
    private static void processInversePower(Box base, ContentBox parent)
    throws P2CConverterException
    {
        //
        // Get the power for this expression
        //
        int power = 0;

        try {
            // A power that cannot be parsed leaves 0 here, so the result is a plain inverse(f).
            power = getPower(base);
        }
        catch (NumberFormatException e) {
            // ignore it
        }

        // Process the inverse function f^-1
        ContentBox invBox = new ContentBox(parent, APPLY, 0);
        invBox.empty = false;
        invBox.addChild(new ContentBox( invBox, INVERSE, 203) );
        if (base instanceof MSup) {
            P2CConverter.processExpression(base.getChild(0), invBox);
        }
        else {
            // Need to process each instance of power function expression
            // into the Apply <Value Box>
            ContentBox functBox = new ContentBox(invBox, CI, 0);
            functBox.empty = false;
            MSub msub = new MSub(functBox);
            msub.addChild( base.getChild(0).getCopy() );
            msub.addChild( base.getChild(1).getCopy() );
            functBox.addChild( msub );

            invBox.addChild( functBox );
        }

        // If it is a negative power: f^-n where n > 1, put
        // the inverse function in a compose expression.
        if (power < -1) {
            // Create the Apply node that will contain the Compose operator
            ContentBox applyBox = makeApplyBox(parent, base);
            applyBox.addChild(new ContentBox(applyBox, COMPOSE, 205));

            // The power is negative here, so this count is positive. For example, -3 gives compose
            // with three inverse(f) copies.
            int powerCount = -power;
            for (int i = 0; i < powerCount; i++)
            {
                applyBox.addChild( invBox.getCopy() );
            }
        }
        else {
            // Only the single-inverse case links peers; copies placed in compose are not linked.
            invBox.ppeer = base;
            base.cpeer = invBox;
            parent.addChild(invBox);
        }

        return;
    }

    /**
     * Keeps the function symbolic as a ci that wraps a copy of the original script element.
     */
    private static void processSymbolicPower(Box base, ContentBox parent) {

        // Process the symbolic function f^n
        ContentBox functBox = new ContentBox(parent, CI, 0);
        base.cpeer = functBox;
        functBox.ppeer = base;
        functBox.empty = false;
        Box msub = null;
        if (base instanceof MSup)
            msub = new MSup(functBox);
        else if (base instanceof MSub)
            msub = new MSub(functBox);
        else
            msub = new MSubsup(functBox);

        // Reads children 0 to 2, so base must have at least three children.
        msub.addChild( base.getChild(0).getCopy() );
        msub.addChild( base.getChild(1).getCopy() );
        msub.addChild( base.getChild(2).getCopy() );
        functBox.addChild( msub );
        parent.addChild( functBox );

        return;
    }

    /**
	 * Gets the power for this function expression
	 *
	 * @param mmlExpression complex expression whose root is superscript element <code>msup</code>
	 * @return the power of this function expression
	 * @exception NumberFormatException if the power in expression isn't an integer
	 */
    static int getPower(Box mmlExpression)
    throws NumberFormatException
    {        //
		// Only scripted expressions carry a power, in their third child
		//
        if (mmlExpression instanceof MSubsup)
		{
            // Only MSubsup instances get here; everything else throws at the end.
            Box base = mmlExpression;
            Box power = base.getChild(2);

			// Process the power
	        ContentBox compBox = new ContentBox(base, APPLY, 0);
	        compBox.empty = false;

	        try {
                // Converts a copy of the power so the presentation tree is left untouched.
                P2CConverter.processExpression(power.getCopy(), compBox);

	        }
	        catch (P2CConverterException e) {
	        	// A conversion failure is reported as NumberFormatException, which the rule tests
	        	// read as "no match".
	        	throw new NumberFormatException();
	        }

	        //
	        // Check if the Presentation MathML processing
	        // generated anything
	        //
			String expstr = "";
	        // The power must convert to exactly one content node.
	        if (compBox.getNumChildren() != 1)
	        	throw new NumberFormatException();
	        Box pchild = compBox.getChild(0);
	        if (pchild != null
	           && pchild instanceof ContentBox
	           && ((ContentBox)pchild).name.equals("cn") ) {

				expstr = pchild.getUData();
			}
			else if (pchild != null
				&& pchild instanceof ContentBox
				&& ((ContentBox)pchild).name.equals("apply")
				&& pchild.getNumChildren() == 2 ) {

				// Check if it is a negative number
				Box op = pchild.getChild(0);
				// Either minus or plus adds a "-" sign. For example, apply(minus, cn 2) gives
				// "-2", so the result is -2.
				if ( op instanceof ContentBox
					&& (((ContentBox)op).name.equals("minus")
					|| ((ContentBox)op).name.equals("plus") ) ) {
					expstr += "-";
				}
				else
					throw new NumberFormatException();
				Box opr = pchild.getChild(1);
				if ( opr != null
					&& opr instanceof ContentBox
					&& ((ContentBox)opr).name.equals("cn") ) {
					expstr += opr.getUData();
				}
				else
					throw new NumberFormatException();
			}
			else {
	        	throw new NumberFormatException();
			}

			// Throws NumberFormatException if the cn text is not a plain integer.
			return (Integer.parseInt(expstr));
        }

        throw new NumberFormatException();
    }

}
