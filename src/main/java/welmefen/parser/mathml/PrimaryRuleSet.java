/*
 * Converts a presentation MathML tree of Box nodes into content MathML ContentBox nodes.
 * getRuleMatch runs an ordered chain of shape predicates over a node and returns a rule number,
 * and applyRule sends that number to one process method, which builds ContentBox children under
 * cparent. The process methods hand sub-expressions back to P2CConverter.processExpression, so
 * conversion recurses through the same entry points. Qualifier helpers such as processBVar,
 * processCondition and the limit helpers wrap parts in their own nodes. Keywords come from
 * MathMLDictionary, several predicates consult P2CConverter.getContentHint to settle ambiguous
 * notation, and many process methods link each Box and its ContentBox both ways through the cpeer
 * and ppeer fields.
 */
package welmefen.parser.mathml;

import java.util.Enumeration;

import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MSqrt;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MText;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.schema.Normalizer;

/*******************************
 ** Primary RULE SET          **
 ** Rules of the presentation **
 ** to content MathML         **
 ** conversion                **
 *******************************/

public class PrimaryRuleSet extends P2CRuleSet {
   /**
     *  Gets the applicable rule for the current position in the parse tree.
     *
     *@param  ppeer                  the current node in the parse tree
     *@return                        a number specifying the rule that applies
     *      or -1 if no rules match.
     *@exception  P2CConverterException  if a predicate finds malformed input
     */
    public static int getRuleMatch(Box ppeer) throws P2CConverterException {
      // The result stays -1 when no branch matches. That includes an MRow for which every
      // predicate fails, and an MRow where isOperator holds but none of its nested checks does.
      int  rule = -1;

      // The exact class-name comparison, unlike instanceof, accepts only MRow itself, so a node of
      // any other class skips the whole row chain. The order of the checks below sets precedence:
      // a fenced pair such as (a,b) reaches isInterval before isVector, and a row whose operators
      // are all the same repeating operator reaches rule 10 before the mixed rule 9.
      if (ppeer.getClass() . getName().equals("welmefen.schema.MRow")) {
        // Fences like absolute value are tested first. Inside that branch, isQuotient picks rule
        // 34 only for floor fences around a single fraction; any other abslike row takes rule 1.
        if (PrimaryRuleSet.isAbslike(ppeer))
          if (PrimaryRuleSet.isQuotient(ppeer))
            rule = 34;
          else
            rule = 1;
        else if (PrimaryRuleSet.isInterval(ppeer))
          rule = 28;
        else if (PrimaryRuleSet.isPiecewise(ppeer))
          rule = 27;
        else if (PrimaryRuleSet.isLambdaConstruct(ppeer))
          rule = 29;
        else if (PrimaryRuleSet.isSumProduct(ppeer))
          rule = 12;
        else if (PrimaryRuleSet.isIntegral(ppeer))
          rule = 14;
        else if (PrimaryRuleSet.isDerivative(ppeer))
          rule = 19;
        else if (PrimaryRuleSet.isLimit(ppeer))
          rule = 13;
        else if (PrimaryRuleSet.isLogicConstruct(ppeer))
          rule = 21;
        else if (PrimaryRuleSet.isList(ppeer))
          rule = 22;
        else if (PrimaryRuleSet.isSet(ppeer))
          rule = 23;
        else if (PrimaryRuleSet.isMeanOrMoment(ppeer))
          if (P2CConverter.getContentHint("mean-moment-rule", ppeer).equals("mean"))
            rule = 24;
          else
            rule = 30;
        else if (PrimaryRuleSet.isVector(ppeer))
          rule = 16;
        else if (PrimaryRuleSet.isMatrix(ppeer))
          rule = 17;
        else if (PrimaryRuleSet.isFactorOf(ppeer))
          rule = 31;
        else if (PrimaryRuleSet.isMixedNumberSymbol(ppeer))
          rule = 36;
        else if (PrimaryRuleSet.isRepeatingDecimal(ppeer))
          rule = 37;
        else if (PrimaryRuleSet.isOperator(ppeer))
          if (PrimaryRuleSet.isComplexPolar(ppeer))
            rule = 6;
          else if (PrimaryRuleSet.isComplexCartesian(ppeer))
            rule = 35;
          else if (PrimaryRuleSet.isTrigPower(ppeer))
            rule = 26;
          else if (PrimaryRuleSet.isPreMinus(ppeer))
            rule = 8;
          else if (PrimaryRuleSet.isPreTilde(ppeer))
            rule = 8;
          else if (PrimaryRuleSet.isLog(ppeer))
            rule = 8;
          else if (PrimaryRuleSet.isPrefixFunction(ppeer))
            rule = 8;
          else if (PrimaryRuleSet.isRepeatingInfixOp(ppeer))
            rule = 10;
          else if (PrimaryRuleSet.isBinaryOrMixedInfixOp(ppeer))
            rule = 9;
          else if (PrimaryRuleSet.isUnaryPostfixOp(ppeer))
            rule = 11;
        }
      else if (ppeer instanceof MI && MathMLDictionary.getFunctionKeyword(ppeer.getAData()) != -1)
        rule = 25;
      else if (ppeer instanceof MI)
        rule = 2;
      else if (ppeer instanceof MO)
        rule = 25;
      else if (ppeer . getClass() . getName().equals("welmefen.schema.MN"))
        rule = 3;
      else if (ppeer instanceof MFrac) {
        // A fraction is first tried as a derivative, so a fraction in d over dx form followed by
        // its expression converts by rule 19 and any other fraction by rule 4.
        if (PrimaryRuleSet.isDerivative(ppeer))
          rule = 19;
        else
          rule = 4;
          } // if MFrac
      else if (ppeer instanceof MSqrt || ppeer instanceof MRoot)
        rule = 5;
      else if (PrimaryRuleSet.isHatted(ppeer))
        rule = 20;
      else if (ppeer instanceof MSup && isTrigPower(ppeer))
        rule = 26;
      else if (ppeer instanceof MSub && PrimaryRuleSet.isMomentAbout(ppeer))
        rule = 30;
      else if (ppeer instanceof MSub && PrimaryRuleSet.isSelector(ppeer))
        rule = 32;
      else if (PrimaryRuleSet.isTranspose(ppeer))
        rule = 18;
      else if (PrimaryRuleSet.isExponential(ppeer))
        rule = 33;
      else if (PrimaryRuleSet.isPower(ppeer))
        rule = 7;
      else if (PrimaryRuleSet.isVector(ppeer))
        rule = 16;
      else if (PrimaryRuleSet.isList(ppeer))
          rule = 22;
      else if (PrimaryRuleSet.isMatrix(ppeer))
          rule = 17;

      // For nodes other than MRow the branch order above also matters. isHatted precedes the MSup
      // and MSub tests, and isTranspose and isExponential precede isPower, so a transposed vector
      // or e raised to a power never falls through to the generic power rule 7.
      return  rule;
    }


    /**
     *  Performs a conversion action depending on the specified rule and
     *  the current position in the parse tree.
     *
     *@param  rule                   integer constant representing the rule
     *@param  ppeer                  the presentation node to convert
     *@param  cparent                the content node receiving the result
     *@exception  P2CConverterException  if the node cannot be converted
     */
    public static void applyRule(int rule, Box ppeer, ContentBox cparent) throws P2CConverterException {
      // Every rule number getRuleMatch can return has a case here. A rule of -1, or any number
      // without a case, falls through and adds nothing under cparent. Rule 8 covers several shapes
      // (leading minus, leading tilde, log, prefix function), and all of them go to
      // processFunction.
      switch (rule) {
        case 1: PrimaryRuleSet.processAbslike(ppeer, cparent);
        break;
        case 9: PrimaryRuleSet.processBinaryOrMixedInfixOp(ppeer, cparent);
        break;
        case 35: PrimaryRuleSet.processComplexCartesian(ppeer, cparent);
        break;
        case 6: PrimaryRuleSet.processComplexPolar(ppeer, cparent);
        break;
        case 34: PrimaryRuleSet.processQuotient(ppeer, cparent);
        break;
        case 19: PrimaryRuleSet.processDerivative(ppeer, cparent);
        break;
        case 33: PrimaryRuleSet.processExponential(ppeer, cparent);
        break;
        case 31: PrimaryRuleSet.processFactorOf(ppeer, cparent);
        break;
        case 4: PrimaryRuleSet.processFraction(ppeer, cparent);
        break;
        case 8: PrimaryRuleSet.processFunction(ppeer, cparent);
        break;
        case 20: PrimaryRuleSet.processHatted(ppeer, cparent);
        break;
        case 2: PrimaryRuleSet.processIdentifier(ppeer, cparent);
        break;
        case 14: PrimaryRuleSet.processIntegral(ppeer, cparent);
        break;
        case 28: PrimaryRuleSet.processInterval(ppeer, cparent);
        break;
        case 29: PrimaryRuleSet.processLambda(ppeer, cparent);
        break;
        case 13: PrimaryRuleSet.processLimit(ppeer, cparent);
        break;
        case 21: PrimaryRuleSet.processLogicConstruct(ppeer, cparent);
        break;
        case 17: PrimaryRuleSet.processMatrix(ppeer, cparent);
        break;
        case 24: PrimaryRuleSet.processMeanStruct(ppeer, cparent);
        break;
        case 30: PrimaryRuleSet.processMomentAbout(ppeer, cparent);
        break;
        case 36: PrimaryRuleSet.processMixedNumber(ppeer, cparent);
        break;
        case 3: PrimaryRuleSet.processNumber(ppeer, cparent);
        break;
        case 25: PrimaryRuleSet.processOperator(ppeer, cparent);
        break;
        case 27: PrimaryRuleSet.processPiecewise(ppeer, cparent);
        break;
        case 22: PrimaryRuleSet.processList(ppeer, cparent);
        break;
        case 7: PrimaryRuleSet.processPower(ppeer, cparent);
        break;
        case 10: PrimaryRuleSet.processRepeatingInfixOp(ppeer, cparent);
        break;
        case 37: PrimaryRuleSet.processRepeatingDecimal(ppeer, cparent);
        break;
        case 5: PrimaryRuleSet.processRoot(ppeer, cparent);
        break;
        case 32: PrimaryRuleSet.processSelector(ppeer, cparent);
        break;
        case 23: PrimaryRuleSet.processSet(ppeer, cparent);
        break;
        case 12: PrimaryRuleSet.processSumProduct(ppeer, cparent);
        break;
        case 18: PrimaryRuleSet.processTranspose(ppeer, cparent);
        break;
        case 26: PrimaryRuleSet.processTrigPower(ppeer, cparent);
        break;
        case 11: PrimaryRuleSet.processUnaryPostfixOp(ppeer, cparent);
        break;
        case 16: PrimaryRuleSet.processVector(ppeer, cparent);
        break;
      }
    }

    /********************
    *** PREDICATES ******
    *********************/
    private static int getBinaryOrInfixOp(Box ppeer) {

    	// Returns the dictionary keyword of the binary or mixed infix operator that decides ppeer,
    	// or -1. An MO of operator type 2 answers for itself. A node with two or more children is
    	// decided by its first operator child, read left to right.
    	short result1 = -1;
    	if (ppeer instanceof MO && PrimaryRuleSet.getOperatorType(ppeer) == 2)
    		result1 = MathMLDictionary.getAnyKeyword(ppeer.getUData());
    	else if (ppeer.getNumChildren() > 1) {
    		// Non-operators get -1 from getOperatorType and are skipped. The first operator found
    		// ends the scan: types 2 and 3 yield its keyword, while prefix, postfix or
    		// unrecognized operators (types 1, 4, 0) leave the result at -1. For [a, op, b] with
    		// op of type 2 or 3 the result is op's keyword.
    		for (int i = 0; i < ppeer.getNumChildren(); ++i) {
    			Box child = ppeer.getChild(i);
    			int opType = PrimaryRuleSet.getOperatorType(child);
    			if (opType != -1) {
    				// only the first operator decides
    				if (opType == 2 || opType == 3) {
    					if (result1 == -1)
    						result1 = MathMLDictionary.getAnyKeyword(child.getUData());
    					break;
    				} else {
						result1 = -1;
						break;
    				}
    			}
    		}
    	}
      	return result1;
    }

    /**
     * Returns a keyword only when every operator child is of the repeating type 3 and all of them
     * share that keyword; a lone MO of type 3 answers for itself. Any other case gives -1.
     */
    private static int getRepeatingInfixOp(Box ppeer) {
    	short result1 = -1;
    	if (ppeer instanceof MO && PrimaryRuleSet.getOperatorType(ppeer) == 3) {
    		result1 = MathMLDictionary.getAnyKeyword(ppeer.getUData());
    	} else {
    		short prevAnyKeyword = result1;
    		short anyKeyword = result1;
    		// flag turns true at the first qualifying operator and is cleared by any operator of
    		// another type or with a different keyword. A row with no operators, or with fewer
    		// than two children, therefore yields -1.
    		boolean flag = false;
    		if (ppeer.getNumChildren() > 1) {
    			for (int i = 0; i < ppeer.getNumChildren(); ++i) {
    				Box child = ppeer.getChild(i);
    				int opType = PrimaryRuleSet.getOperatorType(child);
    				if (opType != -1) {
    					if (opType != 3) {
    						flag = false;
    						break;
    					}
    					prevAnyKeyword = anyKeyword;
    					anyKeyword = MathMLDictionary.getAnyKeyword(child.getUData());
    					// all operators of the row must be the same one
    					if (anyKeyword != prevAnyKeyword && prevAnyKeyword != -1) {
    						flag = false;
    						break;
    					}
    					flag = true;
    				}
    			}
    		}
    		if (flag)
    			result1 = anyKeyword;
    	}
      	return result1;
    }

    /**
     * Returns the keyword of an MO or MI token used as a function head. It returns -1 for any
     * other class, for a token without UData, and for keyword 182, which is excluded from function
     * heads. Scripted heads such as an MSub or MSup are neither class, so callers get -1 for them
     * and handle them separately.
     */
    private static short getFunction(Box ppeer) {
      if (!(ppeer instanceof MO) && !(ppeer instanceof MI))
        return -1;
      
      if (ppeer.getUData() != null) {
        short keyword = MathMLDictionary.getAnyKeyword(ppeer.getUData());
        if (keyword == 182)
          return -1;
        else
          return keyword;
      } 
      return -1;
    }

    /**
     *  Classifies an operator token: -1 if ppeer is not an <mo>, 0 if the
     *  operator is not recognized, 1 for prefix operators, 2 for infix,
     *  3 for repeating infix and 4 for unary postfix operators.
     */
    public static int getOperatorType(Box ppeer) {
      int result = 0;
      if (ppeer instanceof MO) {
        short anyKeyword = MathMLDictionary.getAnyKeyword(ppeer.getUData());
        // A switch cannot repeat a case, so each keyword belongs to at most one group. Moving a
        // keyword between groups changes how getBinaryOrInfixOp, getRepeatingInfixOp,
        // getUnaryPostfixOp and addMixedTerms split rows.
        switch (anyKeyword) {
          case 101:
          case 102:
          case 103:
          case 104:
          case 105:
          case 110:
          case 111:
          case 122:
          case 123:
          case 163:
          case 164:
          case 165:
          case 167:
          case 168:
          case 191:
          case 302:
          case 326:
          case 339:
              // Type 3 marks operators that may repeat in one row. When every operator in a row is
              // the same one of these, processRepeatingInfixOp gathers the operands into one
              // apply.
              result = 3;
              break;

          case 106:
          case 107:
          case 108:
          case 109:
          case 112:
          case 118:
          case 119:
          case 121:
          case 162:
          case 166:
          case 198:
          case 199:
          case 266:
          case 267:
          case 277:
          case 278:
          case 279:
          case 301:
          case 303:
          case 304:
          case 305:
          case 306:
          case 307:
          case 308:
          case 309:
          case 310:
          case 311:
          case 312:
          case 313:
          case 314:
          case 320:
          case 321:
          case 322:
          case 323:
          case 324:
          case 325:
          case 327:
          case 328:
          case 330:
          case 331:
          case 332:
          case 349:
              // Type 2 is the binary or mixed infix group. addMixedTerms splits a row at the
              // rightmost such operator.
              result = 2;
              break;

          case 116:
          case 345:
              // Type 4 operators are recognized as postfix by getUnaryPostfixOp when they are the
              // rightmost terminal of a node.
              result = 4;
              break;

          case 124:
          case 125:
          case 126:
          case 128:
          case 137:
          case 138:
          case 139:
          case 140:
          case 141:
          case 142:
          case 143:
          case 144:
          case 145:
          case 146:
          case 147:
          case 148:
          case 149:
          case 150:
          case 151:
          case 161:
          case 273:
          case 275:
          case 276:
          case 290:
          case 291:
          case 292:
          case 293:
          case 294:
          case 295:
          case 296:
          case 297:
          case 298:
          case 346:
          case 347:
          case 348:
              // Type 1 is the prefix group. Among others, it holds all 24 keywords that
              // isTrigPower accepts and processTrigPower pairs.
              result = 1;
              break;
        }

      }
      else
        result = -1;
      return result;
    }


    /**
     *  Determines if ppeer is a trigonometric or hyperbolic function raised
     *  to a power.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isTrigPower(Box ppeer) {
      // For a row, the head is child 0 and child 1 must not be an MO; an MSup is its own head. The
      // head must be a scripted node other than an MSub, and its leftmost terminal must carry one
      // of the listed keywords.
      Box mo = ppeer.getChild(0);
      if (ppeer instanceof MSup)
        mo = ppeer;

      Box exp = ppeer.getChild(1);

      // Don't keep going if ppeer contains other operators.
      if (ppeer instanceof MRow && exp instanceof MO)
        return false;

      if (mo instanceof MSubsup && !(mo instanceof MSub)) {
        // Drill down to left most terminal node
        mo = PrimaryRuleSet.findLeftMostTerminal(mo);
        if (mo instanceof MI || mo instanceof MO) {
          short fn = MathMLDictionary.getAnyKeyword(mo.getUData());
          // These 24 keywords are exactly the ones the switch in processTrigPower maps pairwise:
          // 137–139 with 149–151, and 140–148 with 290–298.
          if (fn == 137 || fn == 138 || fn == 139 ||
              fn == 140 || fn == 141 || fn == 142 ||
              fn == 143 || fn == 144 || fn == 145 ||
              fn == 146 || fn == 147 || fn == 148 ||
              fn == 149 || fn == 150 || fn == 151 ||
              fn == 290 || fn == 291 || fn == 292 ||
              fn == 293 || fn == 294 || fn == 295 ||
              fn == 296 || fn == 297 || fn == 298)
            return true;
        }
      }

      return false;
    }

    /**
     * Matches a row [number, "+", row]. After one single-child row is unwrapped, the inner row
     * must be a number, invisible times and the isImaginaryI symbol, in either order. An example
     * is 3 + 4 times that symbol.
     */
    public static boolean isComplexCartesian(Box ppeer) {
      if (!(ppeer instanceof MRow) || ppeer.getNumChildren() != 3)
        return false;
      if (!(ppeer.getChild(0) instanceof MN) || !ppeer.getChild(1).getUData().equals(String.valueOf('+'))
          || !(ppeer.getChild(2) instanceof MRow))
        return false;

      Box imag = ppeer.getChild(2);
      if (imag instanceof MRow && imag.getNumChildren() == 1)
        imag = imag.getChild(0);

      if (!(imag instanceof MRow) || imag.getNumChildren() != 3 || !PrimaryRuleSet.isInvisibleTimes(imag.getChild(1)))
        return false;
      if (imag.getChild(0) instanceof MN && PrimaryRuleSet.isImaginaryI(imag.getChild(2)))
        return true;
      else if (imag.getChild(2) instanceof MN && PrimaryRuleSet.isImaginaryI(imag.getChild(0)))
        return true;
      else
          return false;
    }

    /**
     * Matches a number, invisible times and an MSup. The MSup base, after one single-child row is
     * unwrapped, must be the isExponentialE symbol. Its exponent, read at child index 2, must be a
     * number, invisible times and the isImaginaryI symbol, in either order.
     */
    public static boolean isComplexPolar(Box ppeer) {
      if (!(ppeer instanceof MRow) || ppeer.getNumChildren() != 3)
        return false;

      Box atom1 = ppeer.getChild(0);
      Box invis = ppeer.getChild(1);
      Box atom2 = ppeer.getChild(2);

      if (atom1 instanceof MN && PrimaryRuleSet.isInvisibleTimes(invis) && atom2 instanceof MSup) {
        Box base = atom2.getChild(0);
        if (base instanceof MRow && base.getNumChildren() == 1)
          base = base.getChild(0);

        if (PrimaryRuleSet.isExponentialE(base)) {
          Box imag = atom2.getChild(2);
          if (imag instanceof MRow && imag.getNumChildren() == 3 && PrimaryRuleSet.isInvisibleTimes(imag.getChild(1))) {
            if (imag.getChild(0) instanceof MN && PrimaryRuleSet.isImaginaryI(imag.getChild(2)))
              return true;
            else if (imag.getChild(2) instanceof MN && PrimaryRuleSet.isImaginaryI(imag.getChild(0)))
              return true;
          }
        }
      }
      return false;
    }

    /**
     *  A mathml construct which has the form |&square;| where | has the same
     *  meaning as absolute value, floor, or ceiling
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isAbslike(Box ppeer) {
      // Only three-child rows qualify. A middle part that is a table, directly or as the only
      // child of a row, is rejected, so |table| reaches the matrix checks instead, since isMatrix
      // also accepts "|" fences.
      if (ppeer instanceof MRow && ppeer.getNumChildren() == 3) {
        Box atom2 = ppeer.getChild(1);
        if (atom2 instanceof MRow && atom2.getNumChildren() == 1)
          atom2 = atom2.getChild(0);

        if (atom2 instanceof MTable)
          return false;

        Box atom1 = ppeer.getChild(0), atom3 = ppeer.getChild(2);

        // Four fence pairs are accepted: two "|", two U+2223, U+2308 with U+2309, and U+230A with
        // U+230B. processAbslike picks the function from the left fence alone.
        if ((atom1 instanceof MO && atom3 instanceof MO) &&
            ((atom1.getUData().equals(String.valueOf('|')) && atom3.getUData().equals(String.valueOf('|'))) ||
            (atom1.getUData().equals(String.valueOf('\u2223')) && atom3.getUData().equals(String.valueOf('\u2223'))) ||
            (atom1.getUData().equals(String.valueOf('\u2308')) && atom3.getUData().equals(String.valueOf('\u2309'))) ||
            (atom1.getUData().equals(String.valueOf('\u230a')) && atom3.getUData().equals(String.valueOf('\u230b'))))) {
          return true;
        } else {
          return false;
        }
      } else {
          return false;
      }
    }


    /**
     *  Returns a keyword specifying a unary postfix operator if one exists
     *  in ppeer, -1 otherwise.
     *
     *@param  ppeer  the node to check
     *@return        a keyword specifying a unary postfix operator
     */
    private static short getUnaryPostfixOp(Box ppeer) {
      // Only the rightmost terminal is inspected. [x, op] with op of type 4 yields op's keyword
      // even when other operators precede it.
      short result = -1;
      ppeer = findRightMostTerminal(ppeer);
      if (PrimaryRuleSet.getOperatorType(ppeer) == 4)
        result = MathMLDictionary.getAnyKeyword(ppeer.getUData());
      return  result;
    }


    /**
     *  Checks if ppeer is a negative expression.
     *
     *@param  ppeer  the node to check
     *@return        true if ppeer is a negative expression
     */
    private static boolean isPreMinus(Box ppeer) {
      // Only child 0 is inspected. A row starting with "-" or U+2212 qualifies whatever follows,
      // and getRuleMatch sends it to processFunction as rule 8.
      if (ppeer instanceof MRow) {
        Box mo = ppeer.getChild(0);
        if (mo != null && mo instanceof MO && (mo.getUData().equals("-") || mo.getUData().equals(String.valueOf('\u2212'))))
          return true;
        else
            return false;
      }
      else
          return false;
    }


    /**
     *  Checks if ppeer starts with a tilde operator.
     */
    private static boolean isPreTilde(Box ppeer) {
      // Same test as isPreMinus for "~" or U+223C; the row is also converted by processFunction.
      if (ppeer instanceof MRow) {
        Box mo = ppeer.getChild(0);
        if (mo != null && mo instanceof MO && (mo.getUData().equals("~") || mo.getUData().equals(String.valueOf('\u223c'))))
          return true;
        else
            return false;
      }
      else
          return false;
    }


    /**
     *  Decides if there any binary-only or mixed infix operators in a
     *  mathml construct.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    private static boolean isBinaryOrMixedInfixOp(Box ppeer) {
        // Also true when the row's first operator is of the repeating type 3, which is why
        // getRuleMatch tests isRepeatingInfixOp first.
        return (getBinaryOrInfixOp(ppeer) != -1);
    }


    /**
     *  Check if the mathml includes an <mover> element with more than 1 child
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    private static boolean isHatted(Box ppeer) {
      // An MOver with a base and an accent becomes rule 20. processHatted then chooses the
      // conversion from the accent character.
      boolean result = false;
      if (ppeer instanceof MOver && ppeer.getNumChildren() > 1)
        result = true;

      return  result;
    }


    /**
     *  Checks if a mathml construct is a limit expression using lim.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    private static boolean isLimit(Box ppeer) {
      boolean result = false;

      // Child 0 must be an MUnder whose leftmost terminal has keyword 136, the keyword
      // processLimit gives its operator node. processLimit then reads the condition from the
      // underscript and the expression from the row's last child.
      Box child = ppeer.getChild(0);
      if (child != null && child instanceof MUnder) {
        Box mi = findLeftMostTerminal(child);
        if (MathMLDictionary.getAnyKeyword(mi.getUData()) == 136)
          result = true;
        else
            result = false;
      }
      return  result;
    }


    /**
     *  Returns true for logic constructs whose first child is a row starting
     *  with a quantifier operator followed by the bound variables.
     *
     *@param  ppeer  the node to check
     *@return        true if ppeer is a logical construct
     */
    public static boolean isLogicConstruct(Box ppeer) {

      // Only an MO heading the first child counts; an MI quantifier, or a quantifier placed
      // directly in ppeer, does not. Keywords 196, 197 and 329 are accepted, and
      // processLogicConstruct treats 329 specially.
      boolean result = false;
      Box child = ppeer.getChild(0);

      if (child != null && child instanceof MRow) {
        Box element = child.getChild(0);
        if (element instanceof MO) {
          short keyword = MathMLDictionary.getAnyKeyword(element.getUData());
          if (keyword == 197 || keyword == 196 || keyword == 329)
            result = true;
          else
              result = false;
        }
      }
      return  result;
    }


    /**
     *  Checks if a mathml construct is log
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isLog(Box ppeer) {
      // Child 0 may be a bare MO, or a scripted head whose leftmost terminal is read. Keyword 129
      // is the one processFunction pairs with processLogBase for a subscripted head.
      Box mo = ppeer.getChild(0);
      short fn = -1;
      if (mo instanceof MO)
        fn = MathMLDictionary.getAnyKeyword(mo.getUData());
      else if (mo instanceof MSubsup) {
        mo = PrimaryRuleSet.findLeftMostTerminal(mo);
        fn = MathMLDictionary.getAnyKeyword(mo.getUData());
      }

      if (fn == 129)
        return true;
      else
          return false;
    }


    /**
     *  Checks if one of the children is an embellished operator whose
     *  <mo> is known to the dictionary.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isOperator(Box ppeer) {
      // Stops at the first embellished-operator child whose leftmost terminal is an MO found in
      // the dictionary. In getRuleMatch this gates the whole operator sub-chain.
      boolean result = false;
      Enumeration elms = ppeer.children.elements();
      while (elms.hasMoreElements() && !result) {
        Box element = (Box) elms.nextElement();
        if (element.isEmbellishedOp()) {
          Box lmst = findLeftMostTerminal(element);

          if (lmst instanceof MO)
            result = (MathMLDictionary.getAnyKeyword(lmst.getUData()) !=  -1);
        }
      }
      return  result;
    }


    /**
     *  Decides if a mathml construct is a transposed vector or matrix.
     *
     *@param  ppeer                  the node to check
     *@return                        boolean
     *@exception  P2CConverterException  if a matrix is malformed
     */
    public static boolean isTranspose(Box ppeer) throws P2CConverterException {

      boolean result = false;

      // The rightmost terminal must carry keyword 160, the operator type processTranspose emits,
      // and the base must pass isVector or isMatrix. Either of those may throw for a table with
      // unequal rows.
      if (ppeer instanceof MSup && MathMLDictionary.getAnyKeyword(findRightMostTerminal(ppeer).getUData()) == 160) {
        Box child = ppeer.getChild(0);
        boolean vector = PrimaryRuleSet.isVector(child);
        boolean matrix = PrimaryRuleSet.isMatrix(child);
        if (vector || matrix)
          result = true;
        else
            result = false;
      }
      return  result;
    }


    /**
     *  Checks if ppeer is the exponential e raised to a power.
     */
    public static boolean isExponential(Box ppeer) {
      // Any chain of single-child rows around the base is unwrapped. The base must be an MI
      // holding "e" or U+2147; the exponent is not examined.
      if (!(ppeer instanceof MSup))
    	  return false;

      Box atom1 = ppeer.getChild(0);
      // skip extraneous <mrow>s
      while (atom1 != null && atom1 instanceof MRow && atom1.getNumChildren() == 1)
    	  atom1 = atom1.getChild(0);
      
      if (atom1 == null)
    	  return false;
      else if (atom1 instanceof MI && (atom1.getUData().equals("e") || atom1.getUData().equals(String.valueOf('\u2147'))))
    	  return true;
      else
          return false;
    }


    /**
     * True for every MSubsup instance whatever its children, which is why getRuleMatch places the
     * more specific scripted checks before it.
     */
    public static boolean isPower(Box ppeer) {
      boolean result = false;
      if (ppeer instanceof MSubsup)
        result = true;
      else
          result = false;
      return  result;
    }


    /**
     *  Checks if a mathml construct is a prefix function: the first child is
     *  an operator, or its next sibling is an apply-function.
     *
     *@param  ppeer  the node to check
     *@return        true if ppeer is a prefix function call
     */
    public static boolean isPrefixFunction(Box ppeer) {

      // The empty check comes first because child 0 is read next. When child 0 is not an operator,
      // the sibling after it, found through its parent and box ID, must be the apply-function
      // character U+2061.
      if (ppeer.getNumChildren() == 0)
        return  false;
      Box child = ppeer.getChild(0);
      if (child . isOperator())
        return  true;
      else {
        Box next = child.getParent().getChild(child.getBoxID() + 1);
        if (next.getUData().equals(String.valueOf('\u2061')))
          return true;
        else
          return false;
      }
    }


    /**
     *  Returns TRUE if ppeer has repeated ocurrence of the same infix operator
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isRepeatingInfixOp(Box ppeer) {
    	return (getRepeatingInfixOp(ppeer) != -1);
    }

    /**
     *  Checks if a mathml construct is one of the summation or product
     *  functions
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isSumProduct(Box ppeer) {
      boolean result = false;

      // The head is child 0 as an MO, or the leftmost terminal of a scripted or under-over head.
      // Both 134 and 135 are accepted, and processSumProduct copies whichever keyword it finds
      // into its operator node.
      short keyword = -1;
      Box child = ppeer.getChild(0);
      if (child instanceof MO)
        keyword = MathMLDictionary.getAnyKeyword(child.getUData());
      else if (child instanceof MSubsup || child instanceof MUnderover)
        keyword = MathMLDictionary.getAnyKeyword(findLeftMostTerminal(child).getUData());

      if (keyword == 134 || keyword == 135)
        result = true;
      else
          result = false;
      return  result;
    }


    /**
     *  Checks if a mathml construct is an integral
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isIntegral(Box ppeer) {
      // Uses the same head lookup as isSumProduct but accepts keyword 130, the type both integral
      // builders give their operator node.
      boolean result = false;
      short keyword = -1;
      Box child = ppeer.getChild(0);
      if (child instanceof MO)
        keyword = MathMLDictionary.getAnyKeyword(child.getUData());
      else if (child instanceof MSubsup || child instanceof MUnderover)
        keyword = MathMLDictionary.getAnyKeyword(findLeftMostTerminal(child).getUData());

      if (keyword == 130)
        result = true;
      else
          result = false;
      return  result;
    }


    /**
     *  Checks if a mathml construct is a derivative
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isDerivative(Box ppeer) {

        // subscripted differential d followed by the expression
        if (ppeer.getNumChildren() == 2 && ppeer.getChild(0) instanceof MSub) {
          // The MSub base must be U+2145. The subscript must be a row alternating MI or MN
          // variables with "," separators, for example [x, ",", y]. An empty row passes; a bare
          // variable that is not a row fails.
          if (!ppeer.getChild(0).getChild(0).getUData().equals(String.valueOf('\u2145')))
        	  return false;
          
          Box vars = ppeer.getChild(0).getChild(1);
          if (!(vars instanceof MRow))
        	  return false;
          for (int i = 0; i < vars.getNumChildren(); i++) {
            Box var = vars.getChild(i);
            if (i % 2 == 0) { // variables
              if (!(var instanceof MI) && !(var instanceof MN))
                return false;
            } else { // separators
              if (!(var instanceof MO) || !var.getUData().equals(","))
                return false;
            }
          }
          return true;
        }

        // fraction notation
        if (!(ppeer instanceof MFrac) && !(ppeer.getChild(0) instanceof MFrac))
          return false;

        boolean result = false;
        // The fraction form starts from the leftmost terminal of ppeer, which must have keyword
        // 131 or 132. A literal "d" is mapped to 131 so that it counts like the dictionary's
        // differential.
        Box dterm = PrimaryRuleSet.findLeftMostTerminal(ppeer);
        short dop = MathMLDictionary.getAnyKeyword(dterm.getUData());
        if (dterm.getUData().equals("d"))
          dop = 131;

        if (dop == 131 || dop == 132) {
          int exponentCount = 0;

          // Walks up from that terminal to find the fraction. exponentCount becomes 1 when the
          // terminal is the whole numerator, or the base of an MSup that is the whole numerator.
          // For a numerator row [d, f], the grandparent is the fraction and exponentCount stays 0.
          // A terminal one level deeper reaches the fraction only at its great-grandparent.
          Box internal = dterm.getParent();

          if (internal instanceof MFrac) {
            exponentCount = 1;
          } else if (internal != null) {
            internal = internal.getParent();
            if (internal instanceof MFrac) {
              if (internal.getChild(0) instanceof MSup && dterm == internal.getChild(0).getChild(0))
                exponentCount = 1;
            } else if (internal != null) {
              internal = internal.getParent();
            }
          }

          // The denominator must begin with the same differential. With exponentCount 1 the
          // expression must follow the fraction: inside ppeer (an embellished fraction then a
          // child of semantic type 5, or invisible times then such a child), or when the fraction
          // is not ppeer and ppeer has more than one child. A lone fraction such as d over dx
          // gives false and becomes a plain fraction. With exponentCount 0 the fraction must not
          // be the first of several children.
          if (internal instanceof MFrac) {
            Box denomTerm = findLeftMostTerminal(internal.getChild(1));
            short denomOp = MathMLDictionary.getAnyKeyword(denomTerm.getUData());
            if (denomTerm.getUData().equals("d"))
              denomOp = 131;
            if (denomOp == dop) {
              if (exponentCount != 0) {
                if (internal == ppeer.getChild(0) && ppeer.getNumChildren() > 1) {
                  if (internal.isEmbellishedOp() && ppeer.getChild(1).getSemanticType() == 5) {
                    result = true;
                  } else if (!internal.isEmbellishedOp() && PrimaryRuleSet.isInvisibleTimes(ppeer.getChild(1)) &&
                        ppeer.getChild(2).getSemanticType() == 5) {
                    result = true;
                  } else
                      result = false;
                } else if (internal != ppeer && ppeer.getNumChildren() != 1) {
                  result = true;
                } else
                    result = false;
              } else {
                if (internal == ppeer.getChild(0) && ppeer.getNumChildren() > 1)
                  result = false;
                else
                    result = true;
              }
            }
          }
        }
        return  result;
      } // End isDerivative

    public static boolean isUnaryPostfixOp(Box ppeer) {
    	return (getUnaryPostfixOp(ppeer) != -1);
    }


    /**
     *  Decides if a mathml construct is an interval, fenced by parentheses
     *  or brackets.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isInterval(Box ppeer) {
	// Needs three children: "(" or "[" on the left, ")" or "]" on the right, and a row [a, ",", b]
	// between. Same-kind fences are ambiguous: (a,b) asks the "vector-interval-rule" hint and
	// [a,b] the "list-interval-rule" hint, and each returns true only for "interval". Mixed fences
	// such as (a,b] are always intervals.
	int num = ppeer.getNumChildren();
	if (num != 3)
	    return false;
	Box atom1 = ppeer.getChild(0);
	if (!(PrimaryRuleSet.isLeftParen(atom1) || PrimaryRuleSet.isLeftBracket(atom1)))
	    return false;
	Box atom3 = ppeer.getChild(num - 1);
	if (!(PrimaryRuleSet.isRightParen(atom3) || PrimaryRuleSet.isRightBracket(atom3)))
	    return false;
	Box atom2 = ppeer.getChild(1);
	if (!(atom2 instanceof MRow))
	    return false;
	if (atom2.getNumChildren() == 3 && atom2.getChild(1) instanceof MO &&
	    atom2.getChild(1).getUData().equals(",")) {
	    if (PrimaryRuleSet.isLeftParen(atom1) && PrimaryRuleSet.isRightParen(atom3)) {
		if (P2CConverter.getContentHint("vector-interval-rule", ppeer).equals("interval"))
		    return true;
		else
		    return false;
	    } else if (PrimaryRuleSet.isLeftBracket(atom1) && PrimaryRuleSet.isRightBracket(atom3)) {
		if (P2CConverter.getContentHint("list-interval-rule", ppeer).equals("interval"))
		    return true;
		else
		    return false;
	    } else {
		return true;
	    }
	} else {
	    return false;
	}
    }



    /**
     *  Decides if a mathml construct is a list in brackets.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isList(Box ppeer) {
	// Accepts "[]" as two children, brackets around an empty row, or brackets around an odd-length
	// row. That row is either a restriction (x, "|" or U+2223, then a row) or items separated by
	// ",". A two-item [a,b] is a list only when the "list-interval-rule" hint says "list". A row
	// holding only a table is left to isMatrix.
	int num = ppeer.getNumChildren();
	if (!PrimaryRuleSet.isLeftBracket(ppeer.getChild(0)))
	    return false;
	if (!PrimaryRuleSet.isRightBracket(ppeer.getChild(num - 1)))
	    return false;
	if (num == 2) {
	    return true;
	}
	if (num != 3)
	    return false;
	Box atom2 = ppeer.getChild(1);
	if (!(atom2 instanceof MRow))
	    return false;
	if (atom2.getNumChildren() == 1 && atom2.getChild(0) instanceof MTable) {
		return false;
	}
	num = atom2.getNumChildren();
	if (num == 0)
	    return true;
	if (num % 2 != 1)
	    return false;
	// treat list comprehension or restriction separately
	// ie. [x | x > 0]
		
	if (num == 3 && atom2.getChild(1) instanceof MO && (atom2.getChild(1).getUData().equals(String.valueOf('\u2223')) || atom2.getChild(1).getUData().equals("|")) && atom2.getChild(2) instanceof MRow) {
	    return true;
	} else {
	    for (int i = 1; i < num; i = i + 2) {
		Box sep = atom2.getChild(i);
		if (sep.getUData().equals(",")) {
		    continue;
		} else {
		    return false;
		}
	    }
	    if (num == 3) {
		if (P2CConverter.getContentHint("list-interval-rule", ppeer).equals("list"))
		    return true;
		else
		    return false;
	    } else
		return true;
	}
    }


    /**
     *  Decides if a mathml construct is a set.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isSet(Box ppeer) {
	// Uses the same shapes as isList with "{" and "}" fences, but consults no hint, so {a, b} is
	// always a set.
	int num = ppeer.getNumChildren();
	Box atom1 = ppeer.getChild(0);
	if (atom1 instanceof MO && atom1.getUData().equals("{")) {
	    Box atom3 = ppeer.getChild(num - 1);
	    if (atom3 instanceof MO && atom3.getUData().equals("}")) {
		if (num == 2) {
		    return true;
		}
		if (num != 3)
		    return false;
		Box atom2 = ppeer.getChild(1);
		if (!(atom2 instanceof MRow))
		    return false;
		num = atom2.getNumChildren();
		if (num == 0)
		    return true;
		if (num % 2 != 1)
		    return false;
		// treat set comprehension or restriction separately
		// ie. {x | x > 0}
		if (num == 3 && atom2.getChild(1) instanceof MO && (atom2.getChild(1).getUData().equals(String.valueOf('\u2223')) || atom2.getChild(1).getUData().equals("|")) && atom2.getChild(2) instanceof MRow) {
		    return true;
		} else {
		    for (int i = 1; i < num; i = i + 2) {
			Box sep = atom2.getChild(i);
			if (sep.getUData().equals(",")) {
			    continue;
			} else {
			    return false;
			}
		    }
		    return true;
		}
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }


    /**
     *  Specifies whether the mathml consists of the pattern
     *  &lang;&square;,&square;...&rang; which may be either the mean or the moment in
     *  content markup.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isMeanOrMoment(Box ppeer) {
	// Matches U+2329, a row of exact class MRow with an odd number of children and "," MOs at the
	// odd indexes, then U+232A. Mean and moment share this shape, so getRuleMatch reads the
	// "mean-moment-rule" hint: "mean" picks rule 24 and anything else rule 30.
	if (ppeer instanceof MRow && ppeer.getNumChildren() == 3) {
	    Box atom1 = ppeer.getChild(0);
	    if (PrimaryRuleSet.isLAngleBracket(atom1) == false) {
		return false;
	    }
	    Box atom3 = ppeer.getChild(2);
	    if (PrimaryRuleSet.isRAngleBracket(atom3) == false) {
		return false;
	    }
	    Box atom2 = ppeer.getChild(1);
	    if (!(atom2.getClass().getName().equals("welmefen.schema.MRow"))) {
		return false;
	    }
	    int n = atom2.getNumChildren();
	    if (n % 2 != 1) {
		return false;
	    }
	    for (int i = 1; i < n; i = i + 2) {
		if (atom2.getChild(i) instanceof MO && atom2.getChild(i).getUData().equals(",")) {
		    continue;
		} else {
		    return false;
		}
	    }
	} else {
	    return false;
	}
	return true;
    }

    /**
     *  Returns TRUE if ppeer is a vector, FALSE otherwise. This is done by
     *  recognizing the pattern (&square;,&square;,....&square;), or a
     *  matrix with a single row or column.
     *
     *@param  ppeer                  the node to check
     *@return                        boolean
     *@exception  P2CConverterException  if a matrix is malformed
     */
    public static boolean isVector(Box ppeer) throws P2CConverterException {
	// A matrix is a vector when its table has one row, or when its first row has a single cell;
	// any other matrix is not a vector. The path ppeer.getChild(1).getChild(0) is valid here
	// because isMatrix has just checked that shape.
	if (PrimaryRuleSet.isMatrix(ppeer)) {
	    // a single row or a single column table is a vector
	    Box mmrow = ppeer.getChild(1).getChild(0);
	    if (mmrow.getChild(0).getNumChildren() == 1)
		return true;
	    else if (mmrow.getNumChildren() == 1)
		return(true);
	    else
		return(false);
	}
	
	// after an apply-function the parentheses are an argument list
	if (ppeer.getBoxID() > 0) {
	    // Parentheses right after an apply-function sibling are an argument list, as in f(a,b),
	    // not a vector. A missing previous sibling also returns false.
	    Box mprev = ppeer.getParent().getChild(ppeer.getBoxID()-1);	// get its prev sibling
	    if (mprev == null || PrimaryRuleSet.isApplyFunction(mprev)) {
		return (false);
	    }	    
	}
        if (ppeer.getNumChildren() != 3)
            return  false;
        Box atom1 = ppeer.getChild(0);
        Box atom3 = ppeer.getChild(2);

        if (PrimaryRuleSet.isLeftParen(atom1)) {
            if (!PrimaryRuleSet.isRightParen(atom3))
                return  false;
        } else {
            return  false;
        }

        Box atom2 = ppeer.getChild(1);

        if (!(atom2 instanceof MRow))
            return  false;

        int n = atom2.getNumChildren();
        // Needs at least two items: an odd child count above one with "," at every odd index. A
        // two-item (a,b) asks the "vector-interval-rule" hint for "vector"; three or more items
        // are always a vector. For example, (1,2,3) has an inner row of five children and passes.
        if (n > 1 && n % 2 == 1) {
            for (int i = 1; i < n; i = i + 2) {
                if (atom2.getChild(i).getUData().equals(",")) {
                    continue;
                } else {
                    return  false;
                }
            }
	    if (n == 3) {
		if (P2CConverter.getContentHint("vector-interval-rule", ppeer).equals("vector"))
                  return true;
            else
		return false;
	    } else 
		return true;
        } else
            return  false;
    }


    /**
     *  Decides if the mathml construct contains a matrix.
     *
     *@param  ppeer                  the node to check
     *@return                        boolean
     *@exception  P2CConverterException  if the rows have different sizes
     */
    public static boolean isMatrix(Box ppeer) throws P2CConverterException {
        // The left fence may be "(", "[" or "|" and the right ")", "]" or "|"; they are checked
        // independently. Between them must be a row holding a single non-empty table. The column
        // count comes from row 0, and a differently sized row is reported through convertError
        // each time this predicate runs, so isVector and isTranspose can raise it as well.
        if (ppeer.getNumChildren() != 3)
            return  false;

        Box atom1 = ppeer.getChild(0);
        if (atom1 instanceof MO && (atom1.getUData().equals("(") || atom1.getUData().equals("[") || atom1.getUData().equals("|"))) {
            Box atom3 = ppeer.getChild(2);
            if (!(atom3 instanceof MO) || !(atom3.getUData().equals(")") || atom3.getUData().equals("]") || atom3.getUData().equals("|")))
                return  false;
        } else {
            return  false;
        }

        Box atom2 = ppeer.getChild(1);
        if (!(atom2 instanceof MRow) || atom2.getNumChildren() != 1)
            return  false;
        Box atom2child = atom2.getChild(0);
        if (!(atom2child instanceof MTable) || atom2child.getNumChildren() == 0)
            return  false;

        int ncolumns = atom2child.getChild(0).getNumChildren();
        if (ncolumns == 0)
            return  false;
        for (int i = 0; i < atom2child.getNumChildren(); i++) {
            if (atom2child.getChild(i).getNumChildren() != ncolumns) {
                convertError(Messages.getString("Matrix with different sized rows"), atom2child);
              }
          }
        return  true;
    }


    /**
     *  Returns true if <mrow> contains expressions matched with condition
     *  in a brace sign.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isPiecewise(Box ppeer) {
      // Needs two children: an MO "{" and a second part that Normalizer.isPiecewiseLike accepts.
      // processPiecewise reads that second child directly as the table of cases.
      if (ppeer instanceof MRow && ppeer.getNumChildren() == 2) {
          Box atom1 = ppeer.getChild(0);
          Box atom2 = ppeer.getChild(1);
          if (atom1 instanceof MO && atom1.getUData().equals("{"))
              return Normalizer.isPiecewiseLike(atom2);
          else
              return false;
      } else
          return false;
    }


    /**
     *  Decides if a mathml construct is a lambda construct of the form
     *  variables &#x21a6; expression
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isLambdaConstruct(Box ppeer) {
        // The variable part may be an MI or a row alternating MI and ","; its child count must be
        // zero or odd. Child 1 must be U+21A6, and child 2 becomes the lambda body.
        if (ppeer.getNumChildren() != 3)
            return  false;

        Box atom1 = ppeer.getChild(0);
        if (atom1 instanceof MRow || atom1 instanceof MI) {
            int count = atom1.getNumChildren();
            if (count == 0 || count % 2 == 1) {
               // proceed
            } else {
                return  false;
            }
            for (int i = 0; i < count; i++) {
                if (i % 2 == 0) {
                    if (!(atom1.getChild(i) instanceof MI))
                        return  false;
                } else {
                    if (!atom1.getChild(i).getUData().equals(","))
                        return  false;
                }
            }
        } else {
            return  false;
        }

        Box atom2 = ppeer.getChild(1);
        if (atom2 instanceof MO && atom2.getUData().equals(String.valueOf('\u21a6')))
            return true;

        return false;
    }


    /**
     *  Decides if a mathml construct is a momentabout.
     *
     *@param  ppeer  the node to check
     *@return        boolean
     */
    public static boolean isMomentAbout(Box ppeer) {
        // The MSub base must be a three-child row fenced by U+2329 and U+232A around a
        // comma-separated inner row of exact class MRow, the same pattern isMeanOrMoment checks.
        // The subscript is not checked here; processMomentAbout converts it into its own node.
        Box atom1 = ppeer.getChild(0);
        if (atom1 instanceof MRow && atom1.getNumChildren() == 3) {
            Box atom11 = atom1.getChild(0);
            if (PrimaryRuleSet.isLAngleBracket(atom11) == false) {
                return false;
            }
            Box atom13 = atom1.getChild(2);
            if (PrimaryRuleSet.isRAngleBracket(atom13) == false) {
                return false;
            }
            Box atom12 = atom1.getChild(1);
            if (!(atom12.getClass().getName().equals("welmefen.schema.MRow"))) {
                return false;
            }
            int n = atom12.getNumChildren();
            if (n % 2 != 1) {
                return false;
            }
            for (int i = 1; i < n; i = i + 2) {
                if (atom12.getChild(i) instanceof MO && atom12.getChild(i).getUData().equals(",")) {
                    continue;
                } else {
                    return false;
                }
            }
            } else {
                return false;
            }
            return true;
    }



    /*
     * Selector construct: a list, vector or matrix subscripted by
     * &square;,&square;, ... &square;
     */
    public static boolean isSelector(Box ppeer) {

       // check container type
	Box box = ppeer.getChild(0);
	// Exceptions from isVector or isMatrix, such as one for unequal table rows, make the node fail
	// the selector test instead of propagating. The subscript, after one single-child row is
	// unwrapped, must then have "," MOs at every odd index; a single index passes with no
	// separators.
	try {
	    if (!(PrimaryRuleSet.isList(box)) && !(PrimaryRuleSet.isVector(box)) &&
		!(PrimaryRuleSet.isMatrix(box))) {
		return false;
	    }
	} catch (Exception ex) {
	    return false;
	}
	box = ppeer.getChild(1);
	if (box instanceof MRow && box.getNumChildren() == 1) {
	    box = box.getChild(0);
	}
	for (int i = 1; i < box.getNumChildren(); i = i + 2) {
	    if (!(box.getChild(i) instanceof MO) || !(box.getChild(i).getUData().equals(","))) {
		return false;
	    }
	}
	return true;
    }



    /*
     * FACTOR RULE: a &#x2223; b
     */

    public static boolean isFactorOf(Box ppeer) {
	// Only child 1 is checked, so both operands may be any boxes. processFactorOf converts
	// children 0 and 2.
	if (ppeer.getNumChildren() == 3 && ppeer.getChild(1) instanceof MO &&
	    ppeer.getChild(1).getUData().equals(String.valueOf('\u2223'))) {
	    return true;
	}
	else
	    return false;
    }



    /*
     * QUOTIENT RULE: a fraction between floor fences
     */

    public static boolean isQuotient(Box ppeer) {
        // Requires U+230A, then a row holding exactly one MFrac, then U+230B. getRuleMatch asks
        // this only after isAbslike has matched, so it refines the floor case of rule 1.
        if (ppeer.getNumChildren() != 3)
            return  false;

	Box lFloor = ppeer.getChild(0);
	if (lFloor instanceof MO && lFloor.getUData().equals(String.valueOf('\u230a'))) {
	    Box rFloor = ppeer.getChild(2);
	    if (rFloor instanceof MO && rFloor.getUData().equals(String.valueOf('\u230b'))) {
		Box box = ppeer.getChild(1);
		if (box instanceof MRow) {
		    if (box.getNumChildren() == 1 && box.getChild(0) instanceof MFrac) {
			return true;
		    } else {
			return false;
		    }
		} else {
		    return false;
		}
	    } else {
		return false;
	    }
	} else {
	    return false;
	}
    }



    /*
     * MIXED NUMBER SYMBOL: a whole number followed by a fraction
     */

    private static boolean isMixedNumberSymbol(Box ppeer) {
	// Only the two-child row shape is checked here. Normalizer judges the whole part and the
	// fraction, which processMixedNumber then reads as children 0 and 1.
	if (ppeer instanceof MRow && ppeer.getNumChildren() == 2) {
	    return Normalizer.isMixedNumberSymbol(ppeer.getChild(0),ppeer.getChild(1));
	}
	else {
	    return false;
	}
    }



    /*
     * Repeating decimal: a decimal followed by its repeating part.
     */

    private static boolean isRepeatingDecimal(Box ppeer) {
	// processRepeatingDecimal later reads the repeating digits as the first child of child 1, and
	// the decimal as child 0.
	if (ppeer instanceof MRow && ppeer.getNumChildren() == 2) {
	    return Normalizer.isRepeatingDecimal(ppeer.getChild(0), ppeer.getChild(1));
	} else {
	    return false;
	}
    }



    /****************************
     ******************************
     ** PREPROCESSOR FUNCTIONS ***
     ******************************
     ******************************/

    private static void processComplexCartesian(Box ppeer, ContentBox cparent) {
      // Builds a single number node of type 170, the type processNumber uses. Its data is the real
      // part, "<sep/>", and the imaginary coefficient, taken from whichever side of the invisible
      // times holds the MN. Example: 3 + 4 times the imaginary symbol gives "3<sep/>4", with
      // attribute key 50 set to "complex-cartesian".
      Box atom1 = ppeer.getChild(0), atom3 = ppeer.getChild(2);
      if (atom3 instanceof MRow && atom3.getNumChildren() == 1)
        atom3 = atom3.getChild(0);

      Box imag;
      if (atom3.getChild(0) instanceof MN)
        imag = atom3.getChild(0);
      else
          imag = atom3.getChild(2);

      ContentBox cn = new ContentBox(cparent, (short) 170, 0);
      ppeer . cpeer = cn;
      cn . ppeer = ppeer;
      cn . empty = false;
      cn . addData(atom1.getAData() + "<sep/>" + imag.getAData());
      cn . setAttributeByKey((short) 50, "complex-cartesian");
      cparent . addChild(cn);
    }


    private static void processComplexPolar(Box ppeer, ContentBox cparent) {
        // The coefficient is child 0. The second number comes from the exponent of the MSup at
        // child 2, taken from child 0 or child 2 of that exponent row. Example: 2, invisible
        // times, then e raised to (3 times the imaginary symbol) yields "2<sep/>3", marked
        // "complex-polar".
        Box atom1 = ppeer.getChild(0);

        Box imag = ppeer.getChild(2);
        imag = imag.getChild(2);
        if (imag.getChild(0) instanceof MN)
          imag = imag.getChild(0);
        else
            imag = imag.getChild(2);

        ContentBox cn = new ContentBox(cparent, (short) 170, 0);
        ppeer . cpeer = cn;
        cn . ppeer = ppeer;
        cn . empty = false;
        cn . addData(atom1.getAData() + "<sep/>" + imag.getAData());
        cn . setAttributeByKey((short) 50, "complex-polar");
        cparent . addChild(cn);
    }


    private static void processAbslike(Box ppeer, ContentBox cparent) throws P2CConverterException {
        // The leftmost terminal is the opening fence, and its first character selects node type
        // 192, 299 or 300. Every non-MO child of the row is then converted as an argument; for an
        // abslike row that is the middle operand alone.
        Box atom = PrimaryRuleSet.findLeftMostTerminal(ppeer);
        
        ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
        ContentBox fn = null;
        switch (atom.getUData().charAt(0)) {
          case '|':
          case '\u2223':
            fn = new ContentBox(cmt, (short) 192, -1);
            break;
          case '\u2308':
            fn = new ContentBox(cmt, (short) 299, -1);
            break;
          case '\u230a':
            fn = new ContentBox(cmt, (short) 300, -1);
            break;
          default:
            convertError(Messages.getString("Fences in abslike expression are not | nor ceil nor floor"), ppeer);
            break;
        }
        atom . cpeer = fn;
        fn . ppeer = atom;
        cmt . addChild(fn);
        for (int i = 0; i < ppeer.getNumChildren(); i++) {
          Box child = ppeer.getChild(i);
          if (!(child instanceof MO)) {
            P2CConverter.processExpression(child, cmt);
            }
          }
      }


    private static void processQuotient(Box ppeer, ContentBox cparent) throws P2CConverterException {
        // The floor fences are dropped. The result applies type 190 to the numerator and then the
        // denominator of the single fraction inside.
        ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);        
        ContentBox fn = new ContentBox(cmt, (short) 190, -1);
        fn.empty = true;
        cmt.addChild(fn);
        Box atom2 = ppeer.getChild(1);        
        Box frac = atom2.getChild(0);
        P2CConverter.processExpression(frac.getChild(0), cmt);
        P2CConverter.processExpression(frac.getChild(1), cmt);
    }


    /**
     *  Processes the mathml construct which contains both binary and mixed
     *  infix operators.
     *
     *@param  ppeer                  the row to convert
     *@param  cparent                the content node receiving the result
     *@exception  P2CConverterException  if an operand or operator is missing
     */
    private static void processBinaryOrMixedInfixOp(Box ppeer, ContentBox cparent) throws P2CConverterException {

      // addMixedTerms starts at the last child index, so the row splits at its rightmost decisive
      // operator and the terms to its left nest as the first operand.
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);      
      PrimaryRuleSet.addMixedTerms(ppeer, ppeer.getNumChildren() - 1, cmt);
    }


    /**
     *  Adds the terms up to initialIndex to cparent. Scanning from the right,
     *  a run of the same repeating infix operator is kept together; the terms
     *  left of it are nested recursively as the first operand.
     */
    private static void addMixedTerms(Box ppeer, int initialIndex, ContentBox cparent) throws P2CConverterException {
      // Scans leftward from initialIndex-1 down to index 1; child 0 is never an operator
      // candidate. A type 3 operator starts a run that continues over further operators with the
      // same keyword. Any other operator, or a different keyword after a run, ends the scan. index
      // ends at the leftmost operator of the run, or at the single operator found.
      int index = -1;
      boolean foundRepeating = false;
      boolean searching = true;
      short keyword = -1;
      for (int i = initialIndex - 1; i > 0; i--) {
        Box child = ppeer.getChild(i);
        int opType = PrimaryRuleSet.getOperatorType(child);
        if (opType != -1) {
          if (foundRepeating) {
            if (MathMLDictionary.getAnyKeyword(child.getUData()) == keyword) {
              index = i;
            } else {
              foundRepeating = false;
              searching = false;
              i = 0; // to stop the looping
            }
          } else if (searching) {
            if (opType == 3) {
              foundRepeating = true;
              index = i;
              keyword = MathMLDictionary.getAnyKeyword(child.getUData());
            } else {
              searching = false;
              index = i;
              i = 0; // to stop the looping
            }
          }
        }
      }

      // An index below 0 means no operator was found. An index at or beyond initialIndex would
      // leave no right operand. Both cases go to convertError.
      if (index < 0)
        convertError(Messages.getString("Infix operator missing"), ppeer);
      else if (index >= initialIndex)
        convertError(Messages.getString("Infix operator appears to be missing an operand on the right"), ppeer);

      // The operator box goes first, then every non-operator child from index through initialIndex
      // in order. Terms left of index are handled below.
      cparent . addChild(PrimaryRuleSet.makeOpBox(ppeer.getChild(index), cparent));
      for (int i = index; i <= initialIndex; i++) {
        Box child = ppeer.getChild(i);
        if (PrimaryRuleSet.getOperatorType(child) == -1)
          P2CConverter.processExpression(child, cparent);
      }

      // Example for [a, R, b, R, c, B, d], with R repeating and B binary. The first call splits at
      // B and adds d. The recursion on index 4 finds the R run at 3 and 1 and adds b and c, and
      // rest 0 places a first, giving apply(B, apply(R, a, b, c), d). The nested apply is inserted
      // at position 1 so that it stays the first operand.
      int rest = index - 1;
      if (rest > 0) {
        ContentBox cmt = new ContentBox(cparent, (short) 171, 0);
        cmt . empty = false;
        cparent . insertChildAt(cmt, 1);
        PrimaryRuleSet.addMixedTerms(ppeer, rest, cmt);
      } else if (rest < 0) {
        convertError(Messages.getString("Infix operator appears to be missing an operand on the right"), ppeer);
      } else {
        // the first operand goes right after the operator
        P2CConverter.processExpression(ppeer.getChild(0), cparent);
        cparent . insertChildAt(cparent.removeChild(), 1);
      }
    }


    /**
     * Creates the operator node from the token's keyword and links both peers. Keywords in the
     * first case list stay a plain operator node. Keyword 112 also gets attribute key 50 from its
     * arrow: "below" for U+2197 or U+2191, "above" for U+2198 or U+2193. Any other keyword becomes
     * a csymbol wrapping a copy of the token, and the peers are relinked to it.
     */
    private static ContentBox makeOpBox(Box ppeer, ContentBox cparent) {
        short c = MathMLDictionary.getAnyKeyword(ppeer.getUData());
        ContentBox ans = new ContentBox(cparent, c, 0);
        ppeer.cpeer = ans;
        ans.ppeer = ppeer;
      switch (c) {
          case 101:
          case 102:
          case 103:
          case 104:
          case 105:
          case 106:
          case 107:
          case 108:
          case 109:
          case 110:
          case 111:
          case 118:
          case 119:
          case 121:
          case 122:
          case 123:
          case 162:
          case 163:
          case 164:
          case 165:
          case 166:
          case 167:
          case 168:
          case 191:
          case 198:
          case 266:
          case 267:
          case 277:
          case 278:
          case 279:
          case 339:
              break;
          case 112:
              String  undo = ppeer.getUData();
              switch (undo.charAt(0)) {
                case '\u2197':
                case '\u2191':
                  ans.setAttributeByKey((short) 50, "below");
                  break;
                case '\u2198':
                case '\u2193':
                  ans.setAttributeByKey((short) 50, "above");
                  break;
              }
              break;
          default:
            // if it's not part of the MathML content markup set, create a symbol
            ans = PrimaryRuleSet.wrapInCsymbol(ppeer.getCopy(), cparent);
            ppeer.cpeer = ans;
            ans.ppeer = ppeer;
              break;
        }
        return  ans;
    }


    /**
     * Adds a type 185 node under cparent, links it to ppeer and converts ppeer into it.
     * processCondition, processLowLimit, processUpLimit and processRootDegree follow the same
     * add-then-convert pattern with types 180, 183, 184 and 186.
     */
    private static void processBVar(Box ppeer, ContentBox cparent) throws P2CConverterException {
        ContentBox cn = new ContentBox(cparent, (short) 185, -1);
        cn . empty = false;
        cn . ppeer = ppeer;
        ppeer . cpeer = cn;
        cparent . addChild(cn);
        P2CConverter.processExpression(ppeer, cn);        
    }


    /**
     * The condition node is added to cparent before its content is converted, so it keeps its
     * place after siblings added earlier.
     */
    private static void processCondition(Box ppeer, ContentBox cparent) throws P2CConverterException {
        ContentBox cn = new ContentBox(cparent, (short) 180, -1);
        cn . empty = false;
        cn . ppeer = ppeer;
        ppeer . cpeer = cn;
        cparent . addChild(cn);
        P2CConverter.processExpression(ppeer, cn);        
    }


    private static void processHatted(Box ppeer, ContentBox cparent) throws P2CConverterException {

     // The accent is the rightmost terminal. "^" gives an estimate. U+00AF asks the
     // "conjugate-mean-rule" hint: "mean" gives processOverbarAverage and anything else
     // processConjugate. U+22C5 or U+00B7 give processPrimeDotDiff, and the four arrow-like
     // characters give processVectorHat. Any other accent gives an identifier node (type 169)
     // holding a copy of the base only, so the accent is dropped.
     String c = PrimaryRuleSet.findRightMostTerminal(ppeer).getUData();

      if (c.equals(String.valueOf('^')))
        PrimaryRuleSet.processEstimate(ppeer, cparent);
      else if (c.equals(String.valueOf('\u00af'))) {
          if (P2CConverter.getContentHint("conjugate-mean-rule", ppeer).equals("mean"))
                PrimaryRuleSet.processOverbarAverage(ppeer, cparent);
          else
             PrimaryRuleSet.processConjugate(ppeer, cparent);
      } else if (c.equals(String.valueOf('\u22c5')) || c.equals(String.valueOf('\u00b7')))
        PrimaryRuleSet.processPrimeDotDiff(ppeer, cparent);
      else if (c.equals(String.valueOf('\ue1c0')) || c.equals(String.valueOf('\u2192')) || c.equals(String.valueOf('\u27f6')) || c.equals(String.valueOf('\u21c0')))
        PrimaryRuleSet.processVectorHat(ppeer, cparent);
      else {
        ContentBox cn = new ContentBox(cparent, (short) 169, 0);
        ppeer . cpeer = cn ;
        cn . ppeer = ppeer;
        cn . empty = false;
        Box  child = ppeer.getChild(0);
        cn . addChild(child.getCopy());        
        cparent . addChild(cn);
        }
    }


    /**
     * Applies type 193 to the converted base at child 0.
     */
    private static void processConjugate(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      ContentBox cn = new ContentBox(cmt, (short) 193, -1);
      cmt . addChild(cn);
      P2CConverter.processExpression(ppeer.getChild(0), cmt);
    }


    /**
     * Works like the fallback in processHatted but sets attribute key 50 to "vector". The base is
     * copied, not converted.
     */
    private static void processVectorHat(Box ppeer, ContentBox cparent) {
      ContentBox cn = new ContentBox(cparent, (short) 169, 0);
      cn . empty = false;
      ppeer . cpeer = cn;
      cn . ppeer = ppeer;
      cn . setAttributeByKey((short) 50, "vector");
      Box  child = ppeer.getChild(0);
      cn . addChild(child.getCopy());      
      cparent . addChild(cn);
    }


    /**
     * Applies a type 131 node with second argument 206 to child 0; processDerivative builds the
     * same node for a "d" denominator. Dot accents and prime exponents both end here.
     */
    private static void processPrimeDotDiff(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      ContentBox cn = new ContentBox(cmt, (short) 131, 206);
      cmt . addChild(cn);
      P2CConverter.processExpression(ppeer.getChild(0), cmt);
   }


    /**
     * A child count other than two goes to convertError. The numerator (first child) and the
     * denominator (last child) are then converted, in that order, under a type 118 apply.
     */
    private static void processFraction(Box ppeer, ContentBox cparent) throws P2CConverterException {
      if (ppeer.getNumChildren() != 2)
        convertError(Messages.getString("Fraction needs two operands"), ppeer);
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      ContentBox cn = new ContentBox(cmt, (short) 118, -1);
      cmt . addChild(cn);
      P2CConverter.processExpression(ppeer.children.firstElement(), cmt);
      P2CConverter.processExpression(ppeer.children.lastElement(), cmt);
    }


    /**
     * The power is read from the head: the MSup itself, or child 0 of a row. A
     * NumberFormatException from FunctionRuleSet.getPower marks a non-integer power, and that
     * exponent box is later converted as it stands.
     */
    private static void processTrigPower(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      Box mo = ppeer.getChild(0);
      if (ppeer instanceof MSup)
        mo = ppeer;

      boolean powerInteger = true;
	int power = 0;
      try {
		power = FunctionRuleSet.getPower(mo);
      } catch (NumberFormatException ex) {
		powerInteger = false;
      }

      short fn = PrimaryRuleSet.getFunction(PrimaryRuleSet.findLeftMostTerminal(mo));

      // A negative integer power swaps the function keyword for its partner: 137–139 with 149–151
      // and 140–148 with 290–298, in both directions. Example: head 137 with power -1 and
      // arguments becomes apply(149, args). With power -2 it becomes apply(120, apply(149, args),
      // 2), where 120 is the power type processPower also uses.
      if (powerInteger && power < 0) {
        // a negative power means the inverse function
        switch (fn) {
          case 137:
            fn = 149;
            break;
          case 138:
            fn = 150;
            break;
          case 139:
            fn = 151;
            break;
          case 140:
            fn = 290;
            break;
          case 141:
            fn = 291;
            break;
          case 142:
            fn = 292;
            break;
          case 143:
            fn = 293;
            break;
          case 144:
            fn = 294;
            break;
          case 145:
            fn = 295;
            break;
          case 146:
            fn = 296;
            break;
          case 147:
            fn = 297;
            break;
          case 148:
            fn = 298;
            break;
          case 149:
            fn = 137;
            break;
          case 150:
            fn = 138;
            break;
          case 151:
            fn = 139;
            break;
          case 290:
            fn = 140;
            break;
          case 291:
            fn = 141;
            break;
          case 292:
            fn = 142;
            break;
          case 293:
            fn = 143;
            break;
          case 294:
            fn = 144;
            break;
          case 295:
            fn = 145;
            break;
          case 296:
            fn = 146;
            break;
          case 297:
            fn = 147;
            break;
          case 298:
            fn = 148;
            break;
        }
      } else if (powerInteger && power == 0) {
        // Power 0 gives a type 195 node, the type processIdentifier gives "id". For a bare MSup
        // that node replaces the apply in cparent; with arguments, the apply receives the node
        // followed by the arguments.
        if (ppeer instanceof MSup)
          cparent.setChild(new ContentBox(cparent, (short) 195, 0), cmt.getBoxID());
        else {
          cmt . addChild(new ContentBox(cmt, (short) 195, 0));
          PrimaryRuleSet.processFunctionParameters(ppeer, cmt);
        }
        return;
      }

      // Power ±1 replaces the apply with the function node alone. Any other integer power becomes
      // apply(120, fn, |power|); for example, a power of 3 gives the number "3" as the exponent.
      if (ppeer instanceof MSup) { // the function alone, without arguments
        if (powerInteger) {
          if (power == 1 || power == -1) {
            cparent.setChild(new ContentBox(cparent, fn, 0), cmt.getBoxID());
            return;
          } else {
		    if (power < 0)
		    	power = -power;
            ContentBox cempty = new ContentBox(cmt, (short) 120, 0);
            cempty . empty = true;
            cmt . addChild(cempty);
            cmt . addChild(new ContentBox(cmt, fn, 0));
            cempty = new ContentBox(cmt, (short) 170, 0);
            cempty . empty = false;
            cempty . addData("" + power);
            cmt . addChild(cempty);
          }
        }
      } else {
        // With arguments, the function is first applied inside tmp. For power ±1, tmp's children
        // move into cmt so no power wraps them. Otherwise tmp becomes the base of a type 120 apply
        // whose exponent is |power| or the converted exponent box.
        ContentBox tmp = new ContentBox(cmt, (short) 171, 0);
        tmp . empty = false;
        ContentBox tmp2 = new ContentBox(tmp, fn, 0);
        tmp . addChild(tmp2);
        PrimaryRuleSet.processFunctionParameters(ppeer, tmp);

        if (powerInteger && (power == 1 || power == -1)) {
          int  count = tmp.getNumChildren();
          for (int i = 0; i < count; i++)
            cmt . addChild(tmp.removeChildAt(0));
        } else {
          cmt . addChild(new ContentBox(cmt, (short) 120, 0));
          cmt . addChild(tmp);
          if (powerInteger) {
		  	if (power < 0)
		  		power = -power;
            ContentBox cint = new ContentBox(cmt, (short) 170, 0);
            cint . empty = false;
            cint . addData("" + power);
            cmt . addChild(cint);
          } else
              P2CConverter.processExpression(mo.getChild(2), cmt);
        }
      }
    }


    /**
     * A one-child row is converted as its only child. Otherwise the head's keyword decides: 122
     * drops the head and converts the rest in place, 327 goes to processPreTilde, a known keyword
     * becomes the operator of a new apply, and -1 leads to the scripted or user-defined handling
     * below. Arguments are added last by processFunctionParameters, except on the max/min paths,
     * which return early.
     */
    private static void processFunction(Box ppeer, ContentBox cparent) throws P2CConverterException {
      if (ppeer.getNumChildren() == 1)
        P2CConverter.processExpression(ppeer.getChild(0), cparent);
      else {
        Box mi = ppeer.getChild(0);
        ContentBox cn;
        short f = PrimaryRuleSet.getFunction(mi);
        if (f == 122) {
          // skip the operator and process the rest
          for (int i = 1; i < ppeer.getNumChildren(); i++)
            P2CConverter.processExpression(ppeer.getChild(i), cparent);
          return;
        }
		if (f == 327) {
			PrimaryRuleSet.processPreTilde(ppeer, cparent);
			return;
		}
        ContentBox ans = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
        if (f != -1) {
          cn = new ContentBox(ans, f, 0);
          switch (f) {
            case 115:
            case 119:
            case 126:
            case 128:
            case 129:
            case 131:
            case 136:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 142:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
            case 148:
            case 149:
            case 150:
            case 151:
            case 154:
            case 156:
            case 157:
            case 159:
            case 160:
            case 161:
            case 192:
            case 268:
            case 269:
            case 270:
            case 273:
            case 274:
            case 275:
            case 276:
            case 290:
            case 291:
            case 292:
            case 293:
            case 294:
            case 295:
            case 296:
            case 297:
            case 298:
            case 333:
            case 334:
            case 335:
              ans . addChild(cn);
              break;
            // Keywords 124 and 125 take their braced operand through processMaxMin, which takes
            // the place of processFunctionParameters.
            case 124:
            case 125:
              ans . addChild(cn);
              PrimaryRuleSet.processMaxMin(ppeer, ans);
              return;
            case 346:
            case 347:
            case 348:
              {
                // Keywords 346–348 are added as a csymbol (type 250) holding a copy of the head
                // token, not as the bare operator node built above.
                ContentBox csymbol = new ContentBox(ans, (short) 250, 0);
                csymbol . addChild(mi.getCopy());
                ans . addChild(csymbol);
                break;
              }
            default:
                convertError(Messages.getString("Unknown prefix operator"), ppeer);
                break;
          }
        } else { // user-defined function
            // getFunction gives -1 for MSup and MSub heads, so they are examined here. A
            // superscripted head with MN exponent "2" and keyword 269 or 154 becomes one node of
            // type 271 or 155. A subscripted head with keyword 129 keeps that operator and gets a
            // type 194 base from processLogBase. Keywords 124 or 125, whose subscript must be an
            // MI, take the max/min path. Any other head is converted as the function operand.
            if (ppeer.getNumChildren() < 2)
                convertError(Messages.getString("Function needs at least a function name and argument list"), ppeer);
            Box next = ppeer.getChild(0);
            Box mo = PrimaryRuleSet.findLeftMostTerminal(next);
            if (next instanceof MSup) {
                short fn = getFunction(mo);
                Box px = next.getChild(2);

                if (fn == 269 && px instanceof MN && px.getUData().equals("2")) {
                    cn = new ContentBox(ans, (short) 271, 0);
                    ans . addChild(cn);
                } else if (fn == 154 && px instanceof MN && px.getUData().equals("2")) {
                    cn = new ContentBox(ans, (short) 155, 0);
                    ans . addChild(cn);
                } else {
                    P2CConverter.processExpression(ppeer.getChild(0), ans, 1);
                }
            } else if (next instanceof MSub) {
                short fn = getFunction(mo);
                if (fn == 129) {
                    cn = new ContentBox(ans, fn, 0);
                    ans . addChild(cn);
                    PrimaryRuleSet.processLogBase(ppeer.getChild(0), ans);
                } else if (fn == 124 || fn == 125) {
                    if (!(next.getChild(1) instanceof MI))
                        convertError(Messages.getString("Wrong format for MAX|MIN prefix operator"), next);
                    cn = new ContentBox(ans, fn, 0);
                    ans . addChild(cn);
                    PrimaryRuleSet.processMaxMin(ppeer, ans);
                    return;
                } else {
                    P2CConverter.processExpression(ppeer.getChild(0), ans, 1);
                }
            } else {
                P2CConverter.processExpression(ppeer.getChild(0), ans);
            }
        }
        PrimaryRuleSet.processFunctionParameters(ppeer, ans);
      }
    }


    /**
     * Converts each child after the head as an argument, skipping apply-function characters. When
     * the function row has more than two children, a row of the form "(", x, ")" contributes x
     * alone. So f, apply-function, (x) yields apply(f, x) with no fences in the argument. Any
     * other row is converted whole.
     */
    private static void processFunctionParameters(Box ppeer, ContentBox cparent) throws P2CConverterException {
      int  count = ppeer.getNumChildren();
      for (int i = 1; i < count; i++) {
        Box atom = ppeer.getChild(i);
        if (atom instanceof MRow) {
          if (count > 2 && atom.getChild(0).isLFence() && "(".equals(atom.getChild(0).getUData()) && atom.getChild(2).isRFence() && ")".equals(atom.getChild(2).getUData())) {
            P2CConverter.processExpression(atom.getChild(1), cparent);
          } else {
            P2CConverter.processExpression(atom, cparent);
          }
        } else if (!PrimaryRuleSet.isApplyFunction(atom)) {
          P2CConverter.processExpression(atom, cparent);
        }
      }
    }


    /**
     * The operand is child 1, or child 2 when child 1 is an apply-function. It must be a row of
     * exact class MRow fenced by "{" and "}", otherwise convertError runs. Inside, x, "|" or
     * U+2223, cond gives, in order: a bound variable from the head's subscript when the head is an
     * MSub, the condition, and the expression x. Any other content is converted whole.
     */
    private static void processMaxMin(Box ppeer, ContentBox cparent) throws P2CConverterException {
        Box op = ppeer.getChild(0);
        Box row = ppeer.getChild(1);
        if (isApplyFunction(row)) // if invisibleapplyfunction, set the row as arg
            row = ppeer.getChild(2);

        if (row == null || !(row.getClass().getName().equals("welmefen.schema.MRow")))
            convertError(Messages.getString("Missing operand for the prefix operator"), ppeer);

        if (row.getNumChildren() == 3 && row.getChild(0) instanceof MO && row.getChild(0).getUData().equals("{") && row.getChild(2) instanceof MO && row.getChild(2).getUData().equals("}") && row.getChild(1).getClass().getName().equals("welmefen.schema.MRow")) {
            row = row.getChild(1);

            if (row.getNumChildren() == 3 && row.getChild(1) instanceof MO && (row.getChild(1).getUData().equals("|") || row.getChild(1).getUData().equals("\u2223"))) {
				if (op instanceof MSub)
					PrimaryRuleSet.processBVar(op.getChild(1), cparent);
                PrimaryRuleSet.processCondition(row.getChild(2), cparent);
                P2CConverter.processExpression(row.getChild(0), cparent);
            } else
                P2CConverter.processExpression(row, cparent);
        } else convertError(Messages.getString("MAX|MIN prefix operator should use {} around the operand"), ppeer);
    }


    /**
     * Maps fixed tokens to constant nodes with no content: U+2124, U+211D, U+211A, U+2115, U+2102,
     * U+2119, "NaN", "true", "false", U+2205, U+03C0, "e" or U+2147, U+2148, U+221E and "id".
     * Characters are compared against UData and words against AData, in this order, and the first
     * match wins. Any other token becomes a type 169 identifier carrying both data strings.
     */
    private static void processIdentifier(Box ppeer, ContentBox cparent) {
        short identType = -1;
        ContentBox cn;

        if (ppeer.getUData().equals(String.valueOf('\u2124')))
            identType = 251;
        else if (ppeer.getUData().equals(String.valueOf('\u211d')))
            identType = 252;
        else if (ppeer.getUData().equals(String.valueOf('\u211a')))
            identType = 253;
        else if (ppeer.getUData().equals(String.valueOf('\u2115')))
            identType = 254;
        else if (ppeer.getUData().equals(String.valueOf('\u2102')))
            identType = 255;
        else if (ppeer.getUData().equals(String.valueOf('\u2119')))
            identType = 256;
        else if (ppeer.getAData().equals("NaN"))
            identType = 259;
        else if (ppeer.getAData().equals("true"))
            identType = 260;
        else if (ppeer.getAData().equals("false"))
            identType = 261;
        else if (ppeer.getUData().equals(String.valueOf('\u2205')))
            identType = 264;
        else if (ppeer.getUData().equals(String.valueOf('\u03c0')))
            identType = 263;
        else if (ppeer.getUData().equals(String.valueOf('\u2147')) || ppeer.getUData().equals("e"))
            identType = 257;
        else if (ppeer.getUData().equals(String.valueOf('\u2148')))
            identType = 258;
        else if (ppeer.getUData().equals(String.valueOf('\u221e')))
            identType = 265;
        else if (ppeer.getAData().equals("id"))
            identType = 195;
        else
          identType = 169;

        cn = new ContentBox(cparent, identType, 0);
        ppeer . cpeer = cn;
        cn . ppeer = ppeer;
        if (identType != 169) {
          cn . empty = true;
        } else {
          cn . setAData(ppeer.getAData());
          cn . setUData(ppeer.getUData());
          cn . empty = false;
        }
        String  token = ppeer.getTokenType();
        if (token != null && !token.equals(""))
          cn . setAttributeByKey((short) 50, token);

        cparent . addChild(cn);
    }


    /**
     * Handles a lone MI with a function keyword, or a lone MO (rule 25). Only the listed function
     * keywords produce a node. Any other known keyword is reported as out of context, and a token
     * that getFunction maps to -1 adds nothing.
     */
    private static void processOperator(Box ppeer, ContentBox cparent) throws P2CConverterException {

      short f = PrimaryRuleSet.getFunction(ppeer);
      if (f != -1) {
        ContentBox cn = new ContentBox(cparent, f, 0);
        switch (f) {
          case 115:
          case 124:
          case 125:
          case 126:
          case 128:
          case 129:
          case 137:
          case 138:
          case 139:
          case 140:
          case 141:
          case 142:
          case 143:
          case 144:
          case 145:
          case 146:
          case 147:
          case 148:
          case 149:
          case 150:
          case 151:
          case 154:
          case 156:
          case 157:
          case 159:
          case 273:
          case 275:
          case 276:
          case 290:
          case 291:
          case 292:
          case 293:
          case 294:
          case 295:
          case 296:
          case 297:
          case 298:
            cparent . addChild(cn);
            break;
          default:
            convertError(Messages.getString("Operator appears to be out of context"), ppeer);
            break;
        }

      }
    }


    /**
     * Fewer than two children go to convertError. The condition is the underscript of child 0. A
     * three-child form x, U+2192, a gives a bound variable and a lower limit; anything else gives
     * a condition. The expression is the row's last child.
     */
    private static void processLimit(Box ppeer, ContentBox cparent) throws P2CConverterException {
      if (ppeer.getNumChildren() < 2)
        convertError(Messages.getString("Limit needs a low limit and an expression"), ppeer);      
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);      
      ContentBox cn = new ContentBox(cmt, (short) 136, 0);
      cmt . addChild(cn);      
      Box mrow = ppeer.getChild(0);
      Box cond = mrow.getChild(1);
      if(cond != null) {
          if(cond.getNumChildren()==3&&cond.getChild(1) instanceof MO&&cond.getChild(1).getUData().equals(String.valueOf('\u2192'))) {
    		  PrimaryRuleSet.processBVar(cond.getChild(0), cmt);
    		  PrimaryRuleSet.processLowLimit(cond.getChild(2), cmt);
    	  } else {
			  PrimaryRuleSet.processCondition(cond, cmt);
    	  }
      }
      P2CConverter.processExpression(ppeer.getChild(ppeer.getNumChildren()-1), cmt);
        
    }

/**
 * Adds a type 194 node holding the converted subscript, but only for an MSub that has a subscript;
 * otherwise nothing is added.
 */
private static void processLogBase(Box ppeer, ContentBox cparent) throws P2CConverterException {
    if (ppeer instanceof MSub && ppeer.getNumChildren() > 1) {
       ContentBox cn =  new ContentBox(cparent, (short) 194, 0);
       cn.empty = false;
       P2CConverter.processExpression(ppeer.getChild(1), cn);
	   cparent.addChild(cn);
    }
}

    /**
     * Lower-limit wrapper of type 183. Unlike processBVar, it does not link the peers.
     */
    private static void processLowLimit(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cn = new ContentBox(cparent, (short) 183, -1);
      cn . empty = false;
      cparent . addChild(cn);
      P2CConverter.processExpression(ppeer, cn);      
    }

    /**
     * Number node of type 170 holding both data strings. Attribute key 50 gets the token type when
     * one is set; processPower adds key 51 for a number written in another base.
     */
    private static void processNumber(Box ppeer, Box cmt) {
      ContentBox cn = new ContentBox(cmt, (short) 170, 0);
      cn . empty = false;
      ppeer . cpeer = cn;
      cn . ppeer = ppeer;
      cn . setAData(ppeer.getAData());
      cn . setUData(ppeer.getUData());
      String  token = ppeer.getTokenType();
      if (token != null && !token.equals(""))
        cn . setAttributeByKey((short) 50, token);
      cmt . addChild(cn);
    }


    /**
     * Only the exponent, the last child, is converted. isExponential has already checked the base,
     * so apply(115, x) stands for e raised to x.
     */
    private static void processExponential(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      ContentBox cn = new ContentBox(cmt, (short) 115, -1);
      cmt . addChild(cn);
      P2CConverter.processExpression(ppeer.children.lastElement(), cmt);      
    }


    /**
     * A prime exponent, found by unwrapping exact MRow children from child 2, turns the node into
     * a derivative through processPrimeDotDiff. For an MSub the converted parts go straight into
     * cparent because a subscript is not a power. Other scripted nodes get an apply with a type
     * 120 operator.
     */
    private static void processPower(Box ppeer, ContentBox cparent) throws P2CConverterException {
      if (ppeer.getNumChildren() < 2)
        convertError(Messages.getString("Power expression needs a root and a power"), ppeer);      
      Box rem = ppeer.getChild(2);
      while (rem.getClass().getName().equals("welmefen.schema.MRow"))
        rem = rem.getChild(0);
      if (rem instanceof MO && rem.getUData().equals(String.valueOf('\u2032'))) {
        PrimaryRuleSet.processPrimeDotDiff(ppeer, cparent);
        return;
      }
      
      ContentBox cmt;
      if (!(ppeer instanceof MSub)) {
        cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);        
        ContentBox cn = new ContentBox(cmt, (short) 120, -1);
        cmt . addChild(cn);
      } else 
	      cmt = cparent;    	
      
      if (!(ppeer instanceof MSup)) {
        Box base = ppeer.getChild(0);
        if (base instanceof MRow && base.getNumChildren() == 1)
          base = base.getChild(0);
        Box exp = ppeer.getChild(1);
        if (exp instanceof MRow && exp.getNumChildren() == 1)
          exp = exp.getChild(0);
        // A number with a number subscript from 2 to 36 is a number written in that base. A
        // subscript that fails to parse leaves mathbase at 0 and is not taken as a base. Example:
        // 101 with subscript 2 yields a type 170 node with data "101" and attribute key 51 set to
        // "2".
        if (base instanceof MN && exp instanceof MN) {
          // a number subscripted by its base
          int mathbase = 0;
          try
          {
            mathbase = Integer.parseInt(exp.getAData());
          } catch (Exception ex) {
          }
          if (mathbase >= 2 && mathbase <= 36) {
            ContentBox tmp = new ContentBox(cparent, (short) 170, 0);
            ppeer . cpeer = tmp;
            tmp . ppeer = ppeer;
            tmp . empty = false;
            tmp . setAData(base.getAData());
            tmp . setUData(base.getUData());
            tmp . setAttributeByKey((short) 51, exp.getAData());
            String  token = base.getTokenType();
            if (token != null && !token.equals(""))
              tmp . setAttributeByKey((short) 50, token);
            cmt . addChild(tmp);
            return;
          }
        }
        // Any other subscript forms one identifier (type 169) whose child is a new MSub of copies
        // of the base and subscript, so x with subscript 1 is one symbol. For a node with both
        // scripts, this identifier becomes the power's base and the superscript, the last child,
        // becomes its exponent.
        ContentBox tmp = new ContentBox(cparent, (short) 169, 0);
        ppeer . cpeer = tmp;
        tmp . ppeer = ppeer;
        tmp . empty = false;
        MSub psub = new MSub(ppeer.getParent());
		psub.addChild(base.getCopy());
		psub.addChild(exp.getCopy());
		tmp.addChild(psub);
        cmt . addChild(tmp);
      } else
            P2CConverter.processExpression(ppeer.children.firstElement(), cmt);
      if (!(ppeer instanceof MSub)) // for MSub, there is no exponent
        P2CConverter.processExpression(ppeer.children.lastElement(), cmt);      
    }


    /**
     * Applies type 160 to the vector or matrix at child 0. The superscript itself is not
     * converted, since isTranspose has already checked it.
     */
    private static void processTranspose(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      ContentBox cn = new ContentBox(cmt, (short) 160, -1);
      cmt . addChild(cn);
      P2CConverter.processExpression(ppeer .children.firstElement(), cmt);
    }


    /**
     * isRepeatingInfixOp has ensured every operator in the row shares one keyword s. Each outer
     * pass builds an apply with that operator, and prev, the apply from the previous pass, becomes
     * the first operand of the next one. Usually all operands land in one apply: [a, op, b, op, c]
     * gives apply(op, a, b, c). For keyword 119 each apply takes one pair, so the same row nests
     * to the left as apply(op, apply(op, a, b), c).
     */
    private static void processRepeatingInfixOp(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox prev = null;
	  int ncount = ppeer.getNumChildren();
	  int i = 0;
	  while (i < ncount - 1) {
		int j=i+1;
		while (j < ncount - 1 && !ppeer.getChild(j).isOperator())
			++j;
		  Box mo = ppeer.getChild(j);
		  short s = MathMLDictionary.getAnyKeyword(mo.getUData());
		  ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
		  ContentBox cn = PrimaryRuleSet.makeOpBox(mo, cmt);
		  cmt.addChild(cn);

		  switch (s) {
		  // When keyword 123 joins only vectors, the operator node is renamed "vectorproduct" with
		  // type 277. The check walks the operands two apart for as long as the operator between
		  // them keeps the same keyword.
		  case 123:
			{
			  // a product of vectors only is a vector product
			  int tempIndex = i;
			  boolean vector;
			  do {
				vector = PrimaryRuleSet.isVector(ppeer.getChild(tempIndex));
				tempIndex = tempIndex + 2;
			  } while (vector && tempIndex < ncount
				  && MathMLDictionary.getAnyKeyword(ppeer.getChild(tempIndex - 1).getUData()) == s);
			  if (vector) {
				cn.name = "vectorproduct";
				cn.type = 277;
			  }
			  break;
			}
		  }
          
		  if (prev != null) {
			prev.setParent(cmt);
			cmt.addChild(prev);
		  } else
			P2CConverter.processExpression(ppeer.getChild(i), cmt);
		  // Advances to the next child that is an operand and converts it. The loop continues
		  // while the following child is the same operator, except for keyword 119.
		  do {
		  i++;
		  while (i < ncount - 1 && !ppeer.getChild(i).isOperand())
			++i;
		  P2CConverter.processExpression(ppeer.getChild(i), cmt);
		  } while (s != 119 && i < ncount - 1 && MathMLDictionary.getAnyKeyword(ppeer.getChild(i+1).getUData()) == s);

		  if (i < ncount)
			prev = cmt;
	  }
	}


    /**
     * An MSqrt converts all its children as the radicand under a type 127 apply. An MRoot converts
     * child 1 as the degree (type 186) before child 0 as the base. More than two children, or an
     * MRoot with fewer than two, go to convertError.
     */
    private static void processRoot(Box ppeer, ContentBox cparent) throws P2CConverterException {
      if (ppeer.getNumChildren() > 2 || !(ppeer instanceof MSqrt) && ppeer.getNumChildren() < 2)
        convertError(Messages.getString("Root needs a degree and an expression (and nothing else)"), ppeer);
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);      
      ContentBox cn = new ContentBox(cmt, (short) 127, -1);
      cmt . addChild(cn);
      if (ppeer instanceof MSqrt) {
        for (int i = 0; i < ppeer.getNumChildren(); i++)
          P2CConverter.processExpression(ppeer.getChild(i), cmt);
      } else {
        PrimaryRuleSet.processRootDegree(ppeer.getChild(1), cmt);
        P2CConverter.processExpression(ppeer.getChild(0), cmt);
      }
    }


    private static void processRootDegree(Box ppeer, ContentBox cmt) throws P2CConverterException {
      ContentBox cn = new ContentBox(cmt, (short) 186, -1);
      cn . empty = false;
      cmt . addChild(cn);
      P2CConverter.processExpression(ppeer, cn);      
    }

	  /**
	   * s comes from the leftmost terminal of the whole row, so the operator node keeps whichever
	   * of keywords 134 and 135 isSumProduct accepted.
	   */
	  private static void processSumProduct(Box ppeer, ContentBox cparent) throws P2CConverterException {

		short s = MathMLDictionary.getAnyKeyword(PrimaryRuleSet.findLeftMostTerminal(ppeer).getUData());
		ContentBox cn = null;
		ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);

		cn = new ContentBox(cmt, s, -1);
		cmt.addChild(cn);

		Box box = ppeer;
		// Descends along first children until child 0 is an MUnderover, a scripted form or an
		// <mo>. That child carries the limits, and child 1 of the same node is the summand.
		while (box.getNumChildren() > 0 && !(box.getChild(0) instanceof MUnderover) && !(box.getChild(0) instanceof MSubsup) && !(box.getChild(0) instanceof MO)) {
		box = box.getChild(0);
		}

		// The lower part is child 1 of the limits node; an MSup or MOver has none, so inner is
		// null. MI, "=", lower gives a bound variable and a lower limit; a lone MI gives only a
		// bound variable; anything else is a condition. Example: a sum with i = 1 underneath and n
		// above yields bvar i, lowlimit 1, uplimit n, then the summand.
		Box limits = box.getChild(0);
		Box inner = (limits instanceof MSup || limits instanceof MOver) ? null : limits.getChild(1);
		if (inner != null) {
		if (inner.getNumChildren() == 3 && inner.getChild(0) instanceof MI && inner.getChild(1) instanceof MO && inner.getChild(1).getUData().equals("=")) {
		  PrimaryRuleSet.processBVar(inner.getChild(0), cmt);
		  PrimaryRuleSet.processLowLimit(inner.getChild(2), cmt);
		} else if (inner instanceof MI) {
		  PrimaryRuleSet.processBVar(inner, cmt);
		} else {
		  PrimaryRuleSet.processCondition(inner, cmt);
		}
		}

		// An MUnder or MSub carries no upper limit.
		if (!(limits instanceof MUnder) && !(limits instanceof MSub) && limits.getChild(2) != null) {
		PrimaryRuleSet.processUpLimit(limits.getChild(2), cmt);
		}

		if (box.getChild(1) != null)
		P2CConverter.processExpression(box.getChild(1), cmt);		
	  }


	  private static void processDerivative(Box ppeer, ContentBox cparent) throws P2CConverterException {

	// Subscripted form: apply(132, variables, expression). The variables are the even-indexed
	// children of the subscript row, collected in a type 175 node, and child 1 of ppeer is the
	// differentiated expression.
	if (ppeer.getChild(0) instanceof MSub) {
	    // subscripted differential: the variables are in the subscript
	    ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
	    cmt.addChild(new ContentBox(cmt, (short) 132, 0));

	    ContentBox vars = new ContentBox(cmt, (short) 175, 0);
	    vars.empty = false;
	    Box varRow = ppeer.getChild(0).getChild(1);
	    for (int i = 0; i < varRow.getNumChildren(); i = i + 2)
		P2CConverter.processExpression(varRow.getChild(i), vars);
	    cmt.addChild(vars);
	    P2CConverter.processExpression(ppeer.getChild(1), cmt);
	    return;
	}

	    // Fraction form: frac is ppeer itself or its first child. The leftmost terminal of the
	    // denominator gives the kind of differential, with a literal "d" counted as 131.
	    // makeDifBvar turns what follows it into bound variables.
	    Box frac = ppeer;

	    if (!(frac instanceof MFrac)) frac=ppeer.getChild(0);

	    if (!(frac instanceof MFrac)) {
		convertError(Messages.getString("Derivative operator is missing"), ppeer);
	    }
	    
	    Box atom = frac.getChild(0);
			
	    Box mo = PrimaryRuleSet.findLeftMostTerminal(frac.getChild(1));
	    short keyword = MathMLDictionary.getAnyKeyword(mo.getUData());
	    if (mo.getUData().equals("d"))
		keyword = 131;
			
	    ContentBox bv;
	    ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
	    if (keyword == 131)
		bv = new ContentBox(cmt, (short) 131, 206);
	    else if (keyword == 132)
		bv = new ContentBox(cmt, (short) 132, 206);
	    else {
		convertError(Messages.getString("Denominator does not start with diff or partialdiff"), ppeer);
		return;
	    }
			
	    cmt.addChild(bv);
	    PrimaryRuleSet.makeDifBvar(mo, cmt, keyword);
	    
	    // An MSup numerator, or a numerator whose first child is an MSup, supplies the order as a
	    // type 186 degree node taken from that superscript.
	    if (atom instanceof MSup) {
		PrimaryRuleSet.processRootDegree(atom.getChild(2), cmt);
	    } else if (atom.getChild(0) instanceof MSup) {
		PrimaryRuleSet.processRootDegree(atom.getChild(0).getChild(2), cmt);
	    }
	    
	    Box row = null, nextk = null;
			
	    // the differentiated expression is either in the numerator or after the fraction
	    if (!(atom instanceof MSup) && atom.getNumChildren() > 1) {
		// A numerator with more than one child holds the expression after its first child,
		// skipping invisible times and apply-function characters. Otherwise the expression is the
		// rest of the fraction's parent after the fraction. Example: in the row [d over dx,
		// invisible times, f], the expression starts at f.
		nextk = atom.getChild(1);
		while (isInvisibleTimes(nextk) || isApplyFunction(nextk))
		    nextk = atom.getChild(nextk.getBoxID() + 1);
		row = new MRow(atom);
	    } else {
		Box nextParent = frac.getParent();
		nextk = nextParent.getChild(frac.getBoxID() + 1);
		while (isInvisibleTimes(nextk) || isApplyFunction(nextk))
		    nextk = nextParent.getChild(nextk.getBoxID() + 1);
		row = new MRow(nextParent);
	    }

	    // All siblings from nextk to the end are gathered into a new MRow and converted as one
	    // expression.
	    if (nextk != null) {
		for (int i = nextk.getBoxID(); i < row.getParent().getNumChildren(); i++)
		    row.addChild(row.getParent().getChild(i));
		P2CConverter.processExpression(row, cmt);
	    } else
		convertError(Messages.getString("Missing operand for derivative"), ppeer);
   }


    /**
     * Child 1 is the integrand, and the differential is looked for at child 2. A bare "d", or
     * keyword 131, at child 2 puts the variable at the next child from index 3 that is not
     * invisible times or an apply-function. Otherwise child 2 must be a two-child node led by
     * keyword 131, and its second child is the variable. The integral symbol is located through
     * removeNestedMRows, and it is definite when that symbol's parent is an MSubsup or MUnderover.
     */
    private static void processIntegral(Box ppeer, ContentBox cparent) throws P2CConverterException {

	Box stripped = PrimaryRuleSet.removeNestedMRows(ppeer);

	Box nk = null;
	if (ppeer.getNumChildren() < 2)
	    convertError(Messages.getString("Wrong number of children in integral"), ppeer);
	
	Box child2 = ppeer.getChild(2);
	if (child2 != null) {
	    short keyword = MathMLDictionary.getAnyKeyword(child2.getUData());
	    if (child2.getUData().equals("d"))
		keyword = 131;
	    
	    if (keyword == 131) {
		// the differential is a separate child: the variable follows it
		nk = ppeer.getChild(3);
		while (isInvisibleTimes(nk) || isApplyFunction(nk))
		    nk = ppeer.getChild(nk.getBoxID() + 1);
	    } else {
		if (child2.getNumChildren() != 2)
		    convertError(Messages.getString("Wrong number of children in dx"), ppeer);
		
		if (MathMLDictionary.getAnyKeyword(child2.getChild(0).getUData()) != 131)
		    convertError(Messages.getString("Could not find <mo>&DifferentialD;</mo>"), ppeer);
		
		nk = child2.getChild(1);
	    }
	}
	if (nk == null)
	    convertError(Messages.getString("No bound variable after differential d"), ppeer);

	// limits on the integral sign make the integral definite
	Box child1 = ppeer.getChild(1);
	Box integral = PrimaryRuleSet.findLeftMostTerminal(stripped);
	Box parent = integral.getParent();
	if (!(parent instanceof MSubsup || parent instanceof MUnderover)) {
	    if (integral instanceof MO) {
		PrimaryRuleSet.processIndefiniteIntegral(ppeer, cparent, nk, child1);
	    } else
		convertError(Messages.getString("Integral missed the integral operator"), ppeer);
	} else {
	    PrimaryRuleSet.processDefiniteIntegral(ppeer, cparent, nk, child1);
	}
    }


    /**
     * Indefinite form: apply(130 with 207, bvar, integrand).
     */
    private static void processIndefiniteIntegral(Box ppeer, ContentBox cparent, Box nk, Box child1) throws P2CConverterException {
      ContentBox bVar = null;
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);      
      cmt . addChild(new ContentBox(cmt, (short) 130, 207));
      bVar = new ContentBox(cmt, (short) 185, 0);
      bVar.empty = false;
      if (nk != null)
      P2CConverter.processExpression(nk, bVar);
      else
          throw new P2CConverterException(Messages.getString("couldn't determine bound variable -- missing differential d?"));
      cmt.addChild(bVar);
      P2CConverter.processExpression(child1, cmt);
    }


    private static void processDefiniteIntegral(Box ppeer, ContentBox cparent, Box nk, Box child1) throws P2CConverterException {
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);      
      cmt . addChild(new ContentBox(cmt, (short) 130, 207));
      if (nk != null) {
        ContentBox bVar = new ContentBox(cmt, (short) 185, 0);
        bVar.empty = false;
        P2CConverter.processExpression(nk, bVar);
        cmt.addChild(bVar);
      }

      // The limits come from child 0. An MSup or MOver gives only an upper limit. An MSub or
      // MUnder gives a condition when the subscript is a non-empty row, a lower limit when it is a
      // number, and otherwise a type 336 node holding an identifier or an identifier wrapping a
      // copy. Any other scripted node with more than one child gives a lower limit from child 1
      // and an upper limit from child 2.
      Box underover = ppeer.getChild(0);

      if (underover.getNumChildren() > 1) {


        if (underover instanceof MSup || underover instanceof MOver) {
          PrimaryRuleSet.processUpLimit(underover.getChild(2), cmt);
        } else if (underover instanceof MSub || underover instanceof MUnder) {

          nk = underover.getChild(1);
          if (nk instanceof MRow && nk.getNumChildren() > 0)
              PrimaryRuleSet.processCondition(nk, cmt);
          else if (nk instanceof MN)
              PrimaryRuleSet.processLowLimit(nk, cmt);
          else {

            ContentBox domain = new ContentBox(cmt, (short) 336, -1);
            domain . empty = false;
            if (nk instanceof MI)
              PrimaryRuleSet.processIdentifier(nk, domain);
            else {

              ContentBox ident = new ContentBox(domain, (short) 169, 0);
              nk . cpeer = ident;
              ident . ppeer = nk;
              ident . empty = false;
              ident . addChild(nk.getCopy());
              domain . addChild(ident);

            }

            cmt . addChild(domain);

          }

        } else {

          PrimaryRuleSet.processLowLimit(underover.getChild(1), cmt);
          PrimaryRuleSet.processUpLimit(underover.getChild(2), cmt);

        }

      }
      P2CConverter.processExpression(child1, cmt);      
    }


    /**
     * The operator is the rightmost terminal. A keyword that MathMLDictionary.getElementName knows
     * becomes an operator node; otherwise a csymbol holds a copy of the token. Only child 0 is
     * converted as the operand, so [x, op] yields apply(op, x).
     */
    private static void processUnaryPostfixOp(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cn;

      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      
      Box prev = ppeer;
      ppeer = PrimaryRuleSet.findRightMostTerminal(ppeer);

      short keynum = MathMLDictionary.getAnyKeyword(ppeer.getUData());
      if(MathMLDictionary.getElementName(keynum)!=null) {
          cn = new ContentBox(cmt, keynum, -1);
          ppeer.cpeer = cn;
          cn.ppeer = ppeer;
          cmt . addChild(cn);
      } else {
          cn = new ContentBox(cmt, (short) 250, -1);
          ppeer.cpeer = cn;
          cn.ppeer = ppeer;
          cn.addChild(ppeer.getCopy());
          cmt.addChild(cn);
      }
      P2CConverter.processExpression(prev.getChild(0), cmt);      
    }


    /**
     * Keyword 329 produces an outer apply with operator type 161, the type processPreTilde also
     * uses, around an inner apply whose operator is renamed "exists" with type 197. Other
     * quantifiers build a single apply. Bound variables come from child 1 of the first child: an
     * MI, a comma row whose even children are variables, or vars, U+2223, condition. The row's
     * last child is the body.
     */
    private static void processLogicConstruct(Box ppeer, ContentBox cparent) throws P2CConverterException {
      Box mo = findLeftMostTerminal(ppeer);
      short keynum = PrimaryRuleSet.getFunction(mo);
      ContentBox cmt = null;
      ContentBox cn = null;
      if (keynum == 329) {
		// wrapped in an outer apply
		cparent = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
		cparent . addChild(new ContentBox(cparent, (short) 161, -1));
		cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      }else {
		cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      }
      cn = new ContentBox(cmt, keynum, -1);
      mo . cpeer = cn;
      cn . ppeer = mo;
      if (keynum == 329) {
        cn.name = "exists";
        cn.type = 197;
      }
      cmt . addChild(cn);
      // now check if there is a bound variable
      Box bv = ppeer.getChild(0).getChild(1);

      // bound variables may be followed by a condition: x &#x2223; condition
      Box ref = null;
      if (bv.getNumChildren() == 3 && bv.getChild(1) instanceof MO && bv.getChild(1).getUData().equals(String.valueOf('\u2223'))) {
        ref = bv.getChild(2);
        bv = bv.getChild(0);
      }

      if (bv instanceof MI)
        PrimaryRuleSet.processBVar(bv, cmt);
      else
          for (int i = 0; i < bv.getNumChildren(); i = i + 2)
              PrimaryRuleSet.processBVar(bv.getChild(i), cmt);

      if (ref != null)
        PrimaryRuleSet.processCondition(ref, cmt);

      P2CConverter.processExpression(ppeer.children.lastElement(), cmt);      
    }


    /**
     * Upper-limit wrapper of type 184, converted after it is added to cparent.
     */
    private static void processUpLimit(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cn = new ContentBox(cparent, (short) 184, -1);
      cn . empty = false;
      cparent . addChild(cn);
      P2CConverter.processExpression(ppeer, cn);
    }


    /**
     * The two endpoints at indexes 0 and 2 of the inner row go into a type 174 node. The fences
     * set attribute key 47: (a,b) gives "open", (a,b] "open-closed" and [a,b) "closed-open"; [a,b]
     * sets no attribute.
     */
    public static void processInterval(Box ppeer, ContentBox cparent) throws P2CConverterException {
	Box leftPar;
	Box rightPar;
	Box atom;

	leftPar = ppeer.getChild(0);
	atom = ppeer.getChild(1);
	rightPar = ppeer.getChild(2);
	
	ContentBox cmt = new ContentBox(cparent, (short) 174, -1);
	cmt.empty = false;
	cparent.addChild(cmt);
	
	P2CConverter.processExpression(atom.getChild(0), cmt);
	P2CConverter.processExpression(atom.getChild(2), cmt);
	if (PrimaryRuleSet.isLeftParen(leftPar) && PrimaryRuleSet.isRightParen(rightPar)) {
	    cmt.setAttributeByKey((short) 47, "open");
	} else if (PrimaryRuleSet.isLeftParen(leftPar) && PrimaryRuleSet.isRightBracket(rightPar)) {
	    cmt.setAttributeByKey((short) 47, "open-closed");
	} else if (PrimaryRuleSet.isLeftBracket(leftPar) && PrimaryRuleSet.isRightParen(rightPar)) {
	    cmt.setAttributeByKey((short) 47, "closed-open");
	}
    }



    /**
     * A three-child inner row whose middle is not "," is a restriction. It gives a bound variable
     * when the first item is an MI, then the condition, then the first item again as the
     * expression. Otherwise every even-indexed child becomes an element, which skips the commas.
     */
    public static void processList(Box ppeer, ContentBox cparent) throws P2CConverterException {
	Box seq = null;

	ContentBox list = new ContentBox(cparent, (short) 175, -1);
	list.empty = false;
	cparent.addChild(list);
	seq = ppeer.getChild(1);
        if (seq.getNumChildren() == 3 && !seq.getChild(1).getUData().equals(",")) {
            // if <list> x | cond </list> -- this is a list restriction
           if (seq.getChild(0) instanceof MI)
              PrimaryRuleSet.processBVar(seq.getChild(0), list);
            PrimaryRuleSet.processCondition(seq.getChild(2), list);
            P2CConverter.processExpression(seq.getChild(0), list);
        } else {
    	    for (int i = 0; i < seq.getNumChildren(); i = i + 2) {
    		P2CConverter.processExpression(seq.getChild(i), list);
    	    }
        }
    }



    /**
     * Builds the same structure as processList inside a type 178 node.
     */
    public static void processSet(Box ppeer, ContentBox cparent) throws P2CConverterException {
	Box seq = null;

	ContentBox set = new ContentBox(cparent, (short) 178, -1);
	set.empty = false;
	cparent.addChild(set);
	seq = ppeer.getChild(1);
	if (seq.getNumChildren() == 3 && !seq.getChild(1).getUData().equals(",")) {
            // if <set> x | cond </set> -- this is a set restriction
            if (seq.getChild(0) instanceof MI)
                PrimaryRuleSet.processBVar(seq.getChild(0), set);
            PrimaryRuleSet.processCondition(seq.getChild(2), set);
            P2CConverter.processExpression(seq.getChild(0), set);
        } else {
	    	for (int i = 0; i < seq.getNumChildren(); i = i + 2)
				P2CConverter.processExpression(seq.getChild(i), set);
	}
    }


    /**
     * apply(153, items), where the items are the even-indexed children of the bracketed row,
     * skipping the commas.
     */
    public static void processMeanStruct(Box ppeer, ContentBox cparent) throws P2CConverterException {
      Box row = null;
      ContentBox cn = null, cmt = null;

      cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      cn = new ContentBox(cmt, (short) 153, -1);
      cn . empty = true;
      cmt . addChild(cn);
      row = ppeer.getChild(1);
      for (int i = 0; i < row.getNumChildren(); i = i + 2) {
        P2CConverter.processExpression(row.getChild(i), cmt);
      }
    }


    /**
     *  Processes a vector construct
     */
    private static void processVector(Box ppeer, ContentBox cmt) throws P2CConverterException {
      // A table-encoded vector, from isVector's single-row or single-column case, converts each
      // table row as one element. Any other vector converts every even-indexed item and skips the
      // commas.
      ContentBox cn = new ContentBox(cmt, (short) 179, -1);
      cn . empty = false;
      cmt . addChild(cn);
      Box row = ppeer.getChild(1);
      if (row.getNumChildren() == 1 && row.getChild(0) instanceof MTable) { // special case for matrix-encoded vectors
        Box table = row.getChild(0);
        for (int i = 0; i < table.getNumChildren(); i++) {
          P2CConverter.processExpression(table.getChild(i), cn);          
        }
      } else
        for (int i = 0; i < row.getNumChildren(); i = i + 2)
              P2CConverter.processExpression(row.getChild(i), cn);      
    }


    /**
     * The table is the only child of the middle row, as isMatrix requires. Two "|" fences give
     * apply(159, matrix); other fences give the matrix node alone. Each table row goes through
     * processRow.
     */
    private static void processMatrix(Box ppeer, ContentBox cmt) throws P2CConverterException {
        Box atom1 = ppeer.getChild(0);
        Box atom3 = ppeer.getChild(2);       
        Box table = ppeer.getChild(1).getChild(0);

        if (atom1.getUData().equals(String.valueOf('|')) && atom3.getUData().equals(String.valueOf('|'))) {
            // vertical bars around a matrix
            ContentBox apply = new ContentBox(cmt, (short) 171, 0);
            ContentBox cn = new ContentBox(apply, (short) 159, 0);
            cn . empty = true;
            apply . addChild(cn);
            cn = new ContentBox(apply, (short) 176, -1);
            cn . empty = false;
            apply . addChild(cn);
            for (int i=0;i<table.getNumChildren();i++) {
              PrimaryRuleSet.processRow(table.getChild(i), cn);
            }
            cmt . addChild(apply);
        } else {
            ContentBox cn = new ContentBox(cmt, (short) 176, -1);
            cn . empty = false;
            cmt . addChild(cn);
            for (int i = 0; i < table.getNumChildren(); i++) {
              PrimaryRuleSet.processRow(table.getChild(i), cn);              
            }
        }
    }

	/**
	 *  Process a matrix row
	 */
    private static void processRow(Box row, ContentBox cmt) throws P2CConverterException {
      // Each cell contributes only its first child, under a type 177 row node.
      Box atom;

      ContentBox cn = new ContentBox(cmt, (short) 177, -1);
      cn . empty = false;
      cmt . addChild(cn);
      for (int i = 0; i < row.getNumChildren(); i++) {
              atom = row.getChild(i);
              P2CConverter.processExpression(atom.getChild(0), cn);          
      }

    }


    /**
     * Each table row holds an expression cell and a condition cell. A condition that, after one
     * single-child row is unwrapped, is one text starting with "otherwise" becomes an otherwise
     * node (type 342) instead of a piece (type 341). It is appended after all pieces, and a later
     * one replaces an earlier one.
     */
    private static void processPiecewise(Box ppeer, ContentBox cparent) throws P2CConverterException {
        ContentBox cn = new ContentBox(cparent, (short) 340, -1);
        cn . empty = false;
        cparent . addChild(cn);
        Box mtable = ppeer.getChild(1);

        Box now, mcond, mexp;
        ContentBox otherwise = null;
        for (int i=0;i<mtable.getNumChildren();i++) {
            now = mtable.getChild(i);
            mexp = now.getChild(0);
            mcond = now.getChild(1);
            if(mcond.getNumChildren()==1&&mcond instanceof MRow)
                mcond = mcond.getChild(0);
            if(mcond.getNumChildren()==1&&mcond.getChild(0) instanceof MText&&mcond.getChild(0).getAData().startsWith("otherwise")) {
                otherwise = new ContentBox(cn, (short) 342, -1);
                otherwise . empty = false;
				P2CConverter.processExpression(mexp, otherwise);
			} else {
				ContentBox pcn = new ContentBox(cn, (short) 341, -1);
				pcn . empty = false;
				P2CConverter.processExpression(mexp, pcn);
				P2CConverter.processExpression(mcond, pcn);
				cn . addChild(pcn);
			}
        } // for
        if (otherwise != null)
        // add <otherwise> to back of tree
          cn . addChild(otherwise);
    }



    /**
     * The bound variables go in first, from an MI or from every even child of the variable row.
     * The body at child 2 then converts into the same type 173 node.
     */
    private static void processLambda(Box ppeer, ContentBox cparent) throws P2CConverterException {
        ContentBox lmb = new ContentBox(cparent, (short) 173, 0);
        lmb . empty = false;
        cparent . addChild(lmb);
      Box vars = ppeer.getChild(0);

      if (vars instanceof MI)
        PrimaryRuleSet.processBVar(vars, lmb);
      else
          for (int i = 0; i < vars.getNumChildren(); i = i + 2)
        PrimaryRuleSet.processBVar(vars.getChild(i), lmb);

      P2CConverter.processExpression(ppeer.getChild(2), lmb);      
    }


    /**
     * Reached as rule 30 for an MSub, or for an angle-bracket row whose hint is not "mean". For an
     * MSub, the base holds the brackets and the subscript goes into a type 337 node. An MSup as
     * the first bracketed item gives a degree (type 186) from its exponent. Each even item is
     * converted, with any superscript stripped.
     */
    private static void processMomentAbout(Box ppeer, ContentBox cparent) throws P2CConverterException {
      Box momExpr = null, momBracket = null, momParam = null;
      ContentBox cn = null;

      momExpr = ppeer;
      momParam = null;
      if (ppeer instanceof MSub) {
        momExpr = ppeer.getChild(0);
        momParam = ppeer.getChild(1);
      }

      cn = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      ContentBox msinfo = new ContentBox(cn, (short) 152, 0);
      msinfo . empty = true;
      cn . addChild(msinfo);
      momBracket = momExpr.getChild(1);
      if (momBracket.getChild(0) instanceof MSup) {
        ContentBox degreeNode = new ContentBox(cn, (short) 186, 0);
        degreeNode . empty = false;
        cn . addChild(degreeNode);
        P2CConverter.processExpression(momBracket.getChild(0).getChild(2), degreeNode);
      }
      if (momParam != null) {
        ContentBox about = new ContentBox(cn, (short) 337, 0);
        about . empty = false;
        cn . addChild(about);
        P2CConverter.processExpression(momParam, about);
      }
      for (int i = 0; i < momBracket.getNumChildren(); i = i + 2) {
        Box node = momBracket.getChild(i);
        if (node instanceof MSup)
                P2CConverter.processExpression(node.getChild(0), cn);
      else
                P2CConverter.processExpression(node, cn);
          }
    }


    /**
     * Builds apply(158, container, indices). The container is converted by the first of
     * processList, processVector or processMatrix whose predicate matches. The indices are the
     * even children of the subscript after one single-child row is unwrapped, or the subscript
     * itself when it has no children.
     */
    private static void processSelector(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cmt;

      cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      ContentBox cn;
      cn = new ContentBox(cmt, (short) 158, 0);
      cn . empty = true;
      cmt . addChild(cn);

      Box mlist = ppeer.getChild(0);
      if (PrimaryRuleSet.isList(mlist))
        PrimaryRuleSet.processList(mlist, cmt);
      else if (PrimaryRuleSet.isVector(mlist))
        PrimaryRuleSet.processVector(mlist, cmt);
      else
          PrimaryRuleSet.processMatrix(mlist, cmt);

      // the indices
      Box indices = ppeer.getChild(1);
      if (indices instanceof MRow && indices.getNumChildren() == 1)
        indices = indices.getChild(0);

      if (indices.getNumChildren() == 0)
        P2CConverter.processExpression(indices, cmt);
      else
          for (int i = 0; i < indices.getNumChildren(); i = i + 2)
            P2CConverter.processExpression(indices.getChild(i), cmt);
    }


    /**
     * Converts a, U+2223, b into apply(338, a, b).
     */
    private static void processFactorOf(Box ppeer, ContentBox cparent) throws P2CConverterException {
      ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
      ContentBox cn = new ContentBox(cmt, (short) 338, 0);
      cn . empty = true;
      cmt . addChild(cn);
      P2CConverter.processExpression(ppeer.getChild(0), cmt);      
      P2CConverter.processExpression(ppeer.getChild(2), cmt);
    }


    /**
     *  Processes a mixed number: the sum of the whole part and the fraction,
     *  together with the presentation form.
     */
    private static void processMixedNumber(Box ppeer, ContentBox cparent) throws P2CConverterException {
        // Builds a type 187 node with two parts. The first is apply(122, whole, rational), where
        // the rational number node holds "numerator<sep/>denominator" with attribute "rational".
        // The second is an annotation node (type 189, key 55 "MathML-Presentation") holding a copy
        // of the presentation. Example: 2 followed by the fraction 3 over 4 gives data "2" and
        // "3<sep/>4".
        ContentBox cn = new ContentBox(cparent, (short) 187, 0);
        cn . empty = false;
        cparent . addChild(cn);
        cn . ppeer = ppeer;
        ppeer . cpeer = cn;
        ContentBox tmp, cmt = new ContentBox(cn, (short) 171, 0);
        cn . addChild(cmt);
        ContentBox plus = new ContentBox(cmt, (short) 122, 0);
        plus . empty = true;
        cmt . addChild(plus);
        Box whole = ppeer.getChild(0);
        Box frac = ppeer.getChild(1);
        Box num = frac.getChild(0);
        Box deno = frac.getChild(1);
        tmp = new ContentBox(cmt, (short) 170, 0);
        tmp . empty = false;
        whole . cpeer = tmp;
        tmp . ppeer = whole;
        tmp . addData(whole.getAData());
        cmt . addChild(tmp);
        tmp = new ContentBox(cmt, (short) 170, 0);
        tmp . empty = false;
        frac . cpeer = tmp;
        tmp . ppeer = frac;
        tmp . setAttributeByKey((short) 50, "rational");
        tmp . addData(num.getAData() + "<sep/>" + deno.getAData());
        cmt . addChild(tmp);
        cmt = new ContentBox(cn, (short) 189, 0);
        cmt . setAttributeByKey((short) 55, "MathML-Presentation");
        cmt . addChild(ppeer.getCopy());
        cn . addChild(cmt);
      }


  /**
    *  Process a repeating decimal and convert it to a fraction.
    */
    private static void processRepeatingDecimal(Box ppeer, ContentBox cparent) throws P2CConverterException {
        // Builds the same two-part node as processMixedNumber. The content part is a single
        // rational number computed from the decimal at child 0 and the repeating digits in the
        // first child of child 1.
        ContentBox cn = new ContentBox(cparent, (short) 187, 0);
        cn . empty = false;
        cparent . addChild(cn);
        cn . ppeer = ppeer;
        ppeer . cpeer = cn;
        
        ContentBox tmp = new ContentBox(cn, (short) 170, 0);
        tmp . empty = false;
        tmp . setAttributeByKey((short) 50, "rational");
        cn . addChild(tmp);
		Box decimal = ppeer.getChild(0);
		Box repeating = ppeer.getChild(1).getChild(0);
		int[] result = PrimaryRuleSet.covertRepeatingDecimalToFraction(decimal.getUData(), repeating.getUData());
		tmp . addData(result[0] + "<sep/>" + result[1]);

        tmp = new ContentBox(cn, (short) 189, 0);
        tmp . setAttributeByKey((short) 55, "MathML-Presentation");
        tmp . addChild(ppeer.getCopy());
        cn . addChild(tmp);
      }

    /**
     *  Process an estimate, a hat over a MathML construct.
     */
    private static void processEstimate(Box ppeer, ContentBox cparent) throws P2CConverterException {
        // Builds apply(csymbol, base), where the csymbol holds a newly created MO; the source
        // accent token is not linked to it.
        ContentBox cmt = PrimaryRuleSet.makeApplyBox(cparent, ppeer);
        ContentBox cn = new ContentBox(cmt, (short) 250, 0);
        // The hat is written as the entity text "&Hat;" in a new <mo>, not copied from the source.
        MO charnode = new MO(cn);
        charnode.addData("&Hat;");
        cn.addChild(charnode);
        cmt.addChild(cn);
    	P2CConverter.processExpression(ppeer.getChild(0), cmt);
	  }


    /**
     *  Process the overbar average. The conjugate-mean hint determines
     *  whether this rule is used.
     */
    private static void processOverbarAverage(Box ppeer, ContentBox cparent) throws P2CConverterException {
        // Builds a type 187 node with apply(153, base) plus the presentation annotation. It is
        // used when the conjugate-mean hint says "mean".
        ContentBox cn = new ContentBox(cparent, (short) 187, 0);
        cn . empty = false;
        cparent . addChild(cn);
        cn . ppeer = ppeer;
        ppeer . cpeer = cn;
        ContentBox cmt = new ContentBox(cn, (short) 171, 0);
        cn . addChild(cmt);
        ContentBox cempty = new ContentBox(cmt, (short) 153, 0);
        cempty . empty = true;
        cmt . addChild(cempty);
        P2CConverter.processExpression(ppeer.getChild(0), cmt);
        cmt = new ContentBox(cn, (short) 189, 0);
        cmt . setAttributeByKey((short) 55, "MathML-Presentation");
        cmt . addChild(ppeer.getCopy());
        cn . addChild(cmt);
    }


    /**
     *  Processes a MathML expression with a tilde as the operator before an
     *  operand, together with the presentation form.
     */
    private static void processPreTilde(Box ppeer, ContentBox cparent)throws P2CConverterException {
        // Builds a type 187 node with apply(161, operand at child 1) plus the presentation
        // annotation. Child 0, the tilde, is not converted.
        ContentBox cn = new ContentBox(cparent, (short) 187, 0);
        cn . empty = false;
        cparent . addChild(cn);
        cn . ppeer = ppeer;
        ppeer . cpeer = cn;
        ContentBox cmt = new ContentBox(cn, (short) 171, 0);
        cn . addChild(cmt);
        ContentBox cempty = new ContentBox(cmt, (short) 161, 0);
        cempty . empty = true;
        cmt . addChild(cempty);
        P2CConverter.processExpression(ppeer.getChild(1), cmt);
        cmt = new ContentBox(cn, (short) 189, 0);
        cmt . setAttributeByKey((short) 55, "MathML-Presentation");
        cmt . addChild(ppeer.getCopy());
        cn . addChild(cmt);
    }


    /**
     *  Wraps ppeer in a <csymbol> node.
     */
    private static ContentBox wrapInCsymbol(Box ppeer, Box cparent) {
        // Adds ppeer as given; makeOpBox passes a copy. The csymbol is returned without being
        // attached to cparent.
        ContentBox cn = new ContentBox(cparent, (short) 250, 0);
        cn . empty = false;
        cn . addChild(ppeer);
        return  cn;
    }


    /**
     * ppeer is the differential in the denominator, and the bound variable is its next sibling
     * after invisible times and apply-function characters. A scripted variable (any MSubsup)
     * splits into child 0 and a degree from child 2 inside the bvar. For partials, the child two
     * places after ppeer is checked for another 132, recursing, so a denominator [p, x, p, y] with
     * both p of keyword 132 yields two bound variables.
     */
    private static void makeDifBvar(Box ppeer, Box cmt, int s) throws P2CConverterException {
        Box parent = ppeer.getParent();
        Box nk = parent.getChild(ppeer.getBoxID() + 1);

        while (isInvisibleTimes(nk) || isApplyFunction(nk))
          nk = parent.getChild(nk.getBoxID() + 1);

        if (nk == null) {
          convertError(Messages.getString("Nothing next to the Diff symbol"), ppeer);
        } else {
          ContentBox cn = new ContentBox(cmt, (short) 185, 0);
          if (isPower(nk)) {
            P2CConverter.processExpression(nk.getChild(0), cn);
            PrimaryRuleSet.processRootDegree(nk.getChild(2), cn);
          } else
              P2CConverter.processExpression(nk, cn);
          cmt . addChild(cn);
          // further partial differentials
          if (s == 132 && parent.getNumChildren() > ppeer.getBoxID() + 3) {
            Box mo = parent.getChild(ppeer.getBoxID() + 2);
            short keyword = MathMLDictionary.getAnyKeyword(mo.getUData());
            if (keyword == 132)
              PrimaryRuleSet.makeDifBvar(mo, cmt, keyword);
          }
        }
    }


    /***************************
     ***************************
     ******* MISCELLANEOUS *****
     ***************************
     ***************************/


    private static boolean isLeftParen(Box atom) {
      // Each of these token tests requires an MO and compares its UData with one exact string, so
      // a fence written as an MI does not match.
      if (atom instanceof MO && atom.getUData().equals("("))
        return true;
      else
          return false;
    }


    private static boolean isRightParen(Box atom) {
      if (atom instanceof MO && atom.getUData().equals(")"))
        return true;
      else
          return false;
    }


    private static boolean isLeftBracket(Box atom) {
      if (atom instanceof MO && atom.getUData().equals("["))
        return true;
      else
          return false;
    }


    private static boolean isRightBracket(Box atom) {
      if (atom instanceof MO && atom.getUData().equals("]"))
        return true;
      else
          return false;
    }


    private static boolean isLAngleBracket(Box atom) {
        if (atom instanceof MO && atom.getUData().equals(String.valueOf('\u2329')))
            return true;
        else
            return false;
    }


    private static boolean isRAngleBracket(Box atom) {
        if (atom instanceof MO && atom.getUData().equals(String.valueOf('\u232a')))
            return true;
        else
            return false;
    }


    private static boolean isInvisibleTimes(Box atom) {
        if (atom instanceof MO && atom.getUData().equals(String.valueOf('\u2062')))
            return true;
        else
            return false;
    }


    private static boolean isApplyFunction(Box atom) {
        if (atom instanceof MO && atom.getUData().equals(String.valueOf('\u2061')))
            return true;
        else
            return false;
    }


    /**
     * Accepts an MO or MI holding U+2147 only. isExponential also accepts a plain "e", but this
     * test does not.
     */
    private static boolean isExponentialE(Box atom) {
        if (!(atom instanceof MO) && !(atom instanceof MI))
            return false;
        if (atom.getUData().equals(String.valueOf('\u2147')))
            return true;
        else
            return false;
    }


    /**
     * Accepts an MO or MI holding U+2148 only.
     */
    private static boolean isImaginaryI(Box atom) {
        if (!(atom instanceof MO) && !(atom instanceof MI))
            return false;
        if (atom.getUData().equals(String.valueOf('\u2148')))
            return true;
        else
            return false;
    }

	/*given the repeating and non-repeating decimal part, convert it into fraction: nonrepeating.repeating
	e.g. 0.96333 = 0.96 + 0.003(333.../999).*/
	private static int[] covertRepeatingDecimalToFraction(String nonrepeating, String repeating) {
		int[] result = new int[2];

		// Counts the digits after the decimal point, found by character code 46; "0.96" gives 2.
		// Without a point, indexOf yields -1 and every character counts.
		int num_decimals1=nonrepeating.length()-nonrepeating.indexOf(46)-1;  // how long non-repeating decimal
		// For k repeating digits and d non-repeating decimals, the denominator is (10^k - 1) *
		// 10^d; one repeating digit after "0.96" gives 9 * 100 = 900.
		int tmp = (int) Math.pow(10.0, repeating.length()) - 1;
		int factor = (int) Math.pow(10.0, num_decimals1);
		int denominator = tmp * factor;


		// The "0" prefix is added after the digit count, so it does not change num_decimals1.
		if (nonrepeating.startsWith("."))
			nonrepeating = "0" + nonrepeating;
		// The scaled non-repeating part is computed in float and truncated by the int cast, then
		// the repeating digits are added. For "0.96" and "3" the numerator is 864 + 3 = 867. With
		// denominator 900 and gcd 3 this reduces to 289/300.
		int numerator = (int) (Float.parseFloat(nonrepeating) * factor * tmp) + Integer.parseInt(repeating);

		// reduce the fraction
		int gcd = getCommonDivisor(numerator, denominator); 
		result[0] = numerator/gcd;  // get new numerator
		result[1] = denominator/gcd;// get new denominator

		return result;
	}

	/*
	 * Binary greatest common divisor, computed on non-positive values.
	 */
	private static int getCommonDivisor(int i, int j) {
		// Binary greatest common divisor. A zero argument returns the absolute value of the other,
		// so (0, 5) gives 5.
		if (i * j == 0) return Math.abs(i) + Math.abs(j);

		// Both values are made non-positive because every int has a non-positive counterpart,
		// while -2^31 has no positive one. Shared factors of 2 are removed and counted in r. r
		// reaching 31 means both values are -2^31, whose gcd 2^31 does not fit in an int.
		int x = i > 0 ? -i : i;
		int y = j > 0 ? -j : j;
		int r = 0;

		while (((x & 0x1) == 0) && ((y & 0x1) == 0) && (r < 31)) {
			x /= 2;
			y /= 2;
			r++;
		}
		if (r == 31)
			throw new ArithmeticException(Messages.getString("overflow: gcd is 2^31"));

		// t starts as y when x is odd, otherwise -(x/2). Each odd t replaces x (as -t) or y, and t
		// becomes half their difference until it is 0; -x times 2^r is then the result. Example
		// (12, 18): x -6, y -9, r 1; t 3 sets x -3 and t -3; t -3 sets y -3 and t 0, returning 3 *
		// 2 = 6.
		int t = (x & 0x1) == 1 ? y : -(x / 2);

		for (;;) {
			if ((t & 0x1) == 0) {
				t /= 2;
			} else {
				if (t > 0) {
					x = -t;
				} else {
					y = t;
				}
				t = (y - x) / 2;
				if (t == 0)
					return -x * (1 << r);
			}
		}
	}
} // end class
