/*
 * Restructures a tree of Box nodes in place so that rows carry explicit operator structure. The
 * public normalize entry runs fixed passes in order: it strips single-child MRow wrappers, handles
 * whitespace, gives each node a semantic type and then a form and precedence from
 * OperatorDictionary, turns identifiers used as function names into operators, repairs markup, and
 * finally, in normalizeNodes, groups fenced parts, inserts invisible function-application and
 * multiplication operators and nests each row by operator precedence. Later passes read the
 * semantic fields written by earlier ones, so the order matters. The mode integer sets strictness:
 * at 3 or below errors surface as TNormalizationException, while 4 logs and defaults many of them.
 */
package welmefen.schema;

import welmefen.action.SyntaxInfo;
import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.constants.ActionConstants;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorFormInfo;
import welmefen.constants.OperatorProperty;
import welmefen.constants.SemanticConstants;
import welmefen.constants.TNormalizationException;
import welmefen.editor.Cursor;
import welmefen.editor.Template;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.parser.mathml.PrimaryRuleSet;
import welmefen.resources.Messages;
import welmefen.util.BoxUtilities;
import welmefen.util.IntSet;

public class Normalizer
      implements ActionConstants, AttributeConstants, SemanticConstants {

   /**
    * Counts the subrows made by precedenceParse anywhere in the tree since normalize last set it
    * to zero; once it passes 8, precedenceParse raises an error. Being static, it is shared by
    * every caller of this class.
    */
   private static int      recursionDepth   = 0;

   /**
    * Names accepted by isValidFunctionName in addition to the dictionary's function keywords;
    * setFunctionNameList replaces the whole array.
    */
   private static String[] functionNameList = {"f", "g"};

   /**
    * Uses mode 3, so every normalization error reaches the caller.
    */
   public final static void normalize(Box b)
         throws TNormalizationException {
      normalize(b, 3);
   }

   /**
    * Within this method the mode decides two things: above 3, errors from setChildSemantics and
    * normalizeNodes are logged instead of thrown, and at exactly 4 flagFunctions is skipped.
    * setChildSemantics must come before functionCheck, which reads the semantic form, and before
    * normalizeNodes, whose fence and precedence passes read type, form and precedence.
    */
   public final static void normalize(Box b, int require_schema_validity)
         throws TNormalizationException {

      // The exact class-name match means only a plain Box root, not a subclass, is treated like a
      // row here. If it has several children, or a single child that is not an MRow, all of them
      // move into one new MRow; a root holding a, +, b ends up holding MRow[a, +, b]. A root with
      // one MRow child or no children is left alone.
      int N = b.getNumChildren();
      String root_class_name = "welmefen.schema.Box";
      String b_class_name =  b.getClass().getName();
      /*
       * We want the top-level box to behave as if it were an mrow.
       */
      if ( ((b_class_name.equals(root_class_name)) &&
       (N > 1
         || (
             N == 1
             && !(b.getChild(0) instanceof MRow)
            )
       ) ) )
         encapsulateChildrenIntoSubrow(b, 0, N - 1);


      // Children are unwrapped before any classification, so the sibling lookups in setChildTypes
      // and later passes see the contents of redundant single-child rows directly.
      stripWrappers(b);
      processWhitespace(b, require_schema_validity);
      try {
         setChildSemantics(b, require_schema_validity);
      } catch (TNormalizationException tne) {
         if (require_schema_validity <= 3)
            throw tne;
         else
            debugLog("+++++++++ discarding scs error");
      }
      functionCheck(b);
      if (require_schema_validity != 4)
         flagFunctions(b);
      fixMarkupProblems(b, require_schema_validity);
      // precedenceParse increments this counter for every subrow it makes, so it is reset right
      // before the node pass to give each call its own limit.
      recursionDepth = 0;
      try {
         normalizeNodes(b, require_schema_validity);
      } catch (TNormalizationException tne) {
         if (require_schema_validity <= 3)
            throw tne;
         else
            debugLog("+++++++++ handling nn error" + tne.getString());
      }
   }

   /**
    * Only an EEquation owner has an editing cursor; for any other Equation this returns null, and
    * callers check for that before moving the cursor.
    */
   private final static Cursor getCursor(Box b) {
      Equation eq = (Equation) b.getOwnerDocument();
      if (eq instanceof EEquation)
         return ((EEquation) eq).getECursor();
      else
         return null;
   }

   /**
    * True when the left neighbour can end an operand (isLeftOperand) and the right one cannot
    * start one. A null neighbour counts as neither, so an operator with an atom on its left and
    * nothing on its right qualifies as postfix.
    */
   private final static boolean arePostfixOperatorSiblings(Box aLeft, Box aRight) {
      return ( isLeftOperand(aLeft)
           && !isRightOperand(aRight)
         );
   }

   /**
    * Mirror of arePostfixOperatorSiblings: the right neighbour starts an operand and the left one
    * cannot end one, as for an operator at the start of a row followed by an atom.
    */
   private final static boolean arePrefixOperatorSiblings(Box aLeft, Box aRight) {
      return ( isRightOperand(aRight)
           && !isLeftOperand(aLeft)
         );
   }

   /*
    * Gather several children under a single MRow.
    */
   private final static void checkMRowEmbedding(Box aBox) throws TNormalizationException {
      // Rows with zero or one child are left as they are.
      int N = aBox.getNumChildren();
      if (N > 1)
         encapsulateChildrenIntoSubrow(aBox, 0, N-1);
   }

   /**
    * Pairs the children of semantic type 6, which setChildTypes gives to operators that are both a
    * left and a right fence, turning each pair into type 2 and type 3. It tries the first such
    * child against each later one, accepts a pair only when isValidAtom approves what lies
    * between, and recurses on the whole row to settle the rest, undoing the pair if that fails.
    * Returns true when no type-6 child remains and false when one cannot be matched. For seven
    * children fence, a, fence, +, fence, b, fence it pairs 0 with 2, then 4 with 6, and returns
    * true.
    */
   private final static boolean disambiguateFences( Box b )
   {
      int n = b.getNumChildren();
      int start, stop;
      for ( start=0; start<n; ++start ) {
         if ( b.getChild(start).getSemanticType() == 6 )
            break;
      }
      // No ambiguous fence at all counts as success.
      if ( start >= n )
         {
            return true;
         }
      while (true) {
         for ( stop=(start+1); stop<n; ++stop ) {
            if ( b.getChild(stop).getSemanticType() == 6 )
               break;
         }
         // The fence at start has no partner to its right, so this path fails and the caller
         // undoes its own pairing.
         if ( stop >= n )
            return false;
         // Adjacent fences give an empty range, which isValidAtom rejects because it finds no
         // atom.
         if ( isValidAtom(b, start+1, stop-1) )
            {
               b.getChild(start).setSemanticType(2);
               b.getChild(stop).setSemanticType(3);
               if ( disambiguateFences(b) )
                  return true;
            }
         // Restores both to type 6, whether or not they were paired, before stop becomes the next
         // candidate opening fence.
         b.getChild(start).setSemanticType(6);
         b.getChild(stop).setSemanticType(6);
         start = stop;
      }
   }

   /**
    * Moves children start_index..stop_index inclusive, in order, into a new MRow inserted where
    * the first of them was. Each step removes at start_index because the following children shift
    * left. The new row gets semantic type 5, the type setChildTypes gives atoms, so later passes
    * treat the group as one operand; it is reverse video only when every moved child was. On a, +,
    * b, *, c with range 2..4 the row becomes a, +, MRow[b, *, c].
    */
   private final static void encapsulateChildrenIntoSubrow(Box b,
         int start_index, int stop_index) {
      MRow    subrow = new MRow(b);
      boolean all_rv = true;
      try {
         // The back pointer comes from the last child of the range and is read before any child
         // moves.
         subrow.backPtr = b.getChild(stop_index).getBackPtr();
         for (int i = start_index; i <= stop_index; i++) {
            Box child = b.getChild(start_index);
            b.removeChildAt(start_index);
            child.setParent(subrow);
            subrow.addChild(child);
            all_rv = (child.isReverseVideo() && all_rv);
         }
      } catch (NullPointerException npe) {
         // stop at a missing child
      }
      // Insertion happens even after an early stop, so the children moved so far stay together in
      // the new row.
      b.insertChildAt(subrow, start_index);
      subrow.setSemanticType(5);
      subrow.setSyntaxInfo(new SyntaxInfo(2));
      if (all_rv)
         subrow.setReverseVideo(true);
   }

   /**
    * Works on the first three children as processFences leaves them: left fence, fenced content,
    * and an MSubsup whose base holds the closing fence. They are rebuilt as a single MSubsup whose
    * base is MRow[left fence, content, closing fence], so ( x )_a^b becomes MSubsup(MRow[(, x, )],
    * a, b), taking the place of all three. When the third child is not an MSubsup nothing changes.
    */
   private final static void subSupFenced(Box aBox) {
      // move the fenced expression into the base of the trailing script
      if (!(aBox.getChild(2) instanceof MSubsup))
         return;
      // Removal runs from the highest index down so that indices 1 and 0 still name the same
      // children.
      MSubsup ms = (MSubsup) aBox.removeChildAt(2);
      // remove the elements
      Box msup = aBox.removeChildAt(1);
      Box mlp = aBox.removeChildAt(0);
      Box mbase = ms.removeChildAt(0);
      // find the closing fence operator inside the old base
      while (!(mbase instanceof MO))
         mbase = mbase.getChild(0).getCopy();
      MRow mr = new MRow(ms);
      mr.setReverseVideo(msup.isReverseVideo());
      // build the fenced row
      mr.addChild(mlp);
      mr.addChild(msup);
      mr.addChild(mbase);
      ms.insertChildAt(mr, 0);
      // modify the msubsup
      aBox.insertChildAt(ms, 0);
      ms.setSemanticType(5);
      mr.setSemanticType(5);
      ms.setSemanticForm(0);
   }

   /**
    * Gives SyntaxInfo(3) to each function name (see isFunctionName) directly followed by an MO
    * holding U+2061, the character the code writes as &ApplyFunction;, and recurses into every
    * child whether or not it matched. normalize skips this pass in mode 4.
    */
   private final static void flagFunctions(Box b) {
      int N = b.getNumChildren();
      for (int i = 0; i < N; i++) {
         Box front_child = b.getChild(i);
         Box back_child = b.getChild(i + 1);
         if (isFunctionName(front_child)
               && back_child instanceof MO && back_child != null
               && back_child.getUData().equals(String.valueOf('\u2061'))) {
            front_child.setSyntaxInfo(new SyntaxInfo(3));
         }

         flagFunctions(front_child);
      }
   }

   /**
    * Decides, for each MI whose semantic form is 2 (the prefix form), whether it is applied to an
    * argument or stands as an operator on its own. An MI followed by U+2061 with a non-space box
    * after that is an application: the method returns at once, leaving it and all later children
    * of this row as they are. If nothing but spaces follows the U+2061, that operator is dropped;
    * if the next box is ")" or an infix (form 1) operator, the method also returns. Otherwise the
    * MI is rebuilt as an MO with the same view, attributes, data and semantics.
    */
   private final static void functionCheck        (Box pbox) {
      for (int i = 0; i < pbox.getNumChildren(); i++) {
         Box c = pbox.getChild(i);
         if (c instanceof MI) {
            int scs = c.getSemanticForm();
            if (scs == 2) {
               Box temp = (i + 1 < pbox.getNumChildren()
                     ? pbox.getChild(i + 1)
                     : null);
               if (temp != null
                     && temp instanceof MO
                     && temp.getUData().equals(String.valueOf('\u2061'))
                    ) {
                  // remove the function application operator
                  Box parent = temp.getParent();
                  // loc counts steps to the right of the U+2061 operator, passing space-like boxes
                  // until a real box or the end of the row (a null child) is reached.
                  int loc = 1;
                  Box newTemp = parent.getChild(temp.getBoxID() + loc);
                  while ((newTemp != null)
                        && (newTemp.isSpaceLike())) {
                     loc++;
                     newTemp = pbox.getChild(temp.getBoxID() + loc);
                  }
                  if (newTemp != null)
                     return;
                  parent.removeChildAt(temp.getBoxID());
               } else if (temp != null
                     && (temp.getUData().equals(")")
                           || temp.getSemanticForm() == 1))
                  return;

               // Transform the MI into the proper MO
               MO op = new MO(pbox);
               op.backPtr = pbox;
               op.setReverseVideo(c.isReverseVideo());

               op.my_view = c.my_view;

               op.setAttributeList(c.attributeList);
               op.udata = c.udata;
               op.adata = c.adata;
               op.semantic_type = c.semantic_type;
               op.semantic_form = c.semantic_form;
               op.semantic_prec = c.semantic_prec;

               // set syntax
               if ("lim".equals(op.getAData()))
                  op.setSyntaxInfo(new SyntaxInfo(1));
               else
                  op.setSyntaxInfo(new SyntaxInfo(3));

               // The new MO takes the MI's index; "lim" has received SyntaxInfo(1) and any other
               // name SyntaxInfo(3) just above, and the ancestors are then updated so the wrapped
               // operator is seen from outside.
               pbox.setChild(op, i);

               propagateEmbellishedOpStatus(op);
            }
         } else if (c.isEmbellishedOp()) {
            // An embellished operator loses a directly following U+2061 operator; the rest shifts
            // left and the loop goes on with the child that moved up.
            Box temp = (i + 1 < pbox.getNumChildren()
                  ? pbox.getChild(i + 1)
                  : null);
            if (temp != null
                  && temp instanceof MO
                  && temp.getUData().equals(String.valueOf('\u2061'))) {
               pbox.removeChildAt(i + 1);
            }

         } else {
            // Only boxes that are neither MI nor embellished operators are searched for nested
            // rows, and only when they have children.
            if (c.children != null && c.children.size() > 0)
               functionCheck(c);
         }
      }
   }

   /**
    * Climbs from b while BoxUtilities.parentCheck(current, true) holds, marking each ancestor as
    * an embellished operator and copying b's semantic type, form and precedence to it, so
    * precedenceParse, which reads the core operator of embellished boxes, sees the wrapped
    * operator as one operator. A U+2061 operator right after any such ancestor is removed from
    * that ancestor's parent.
    */
   private final static void propagateEmbellishedOpStatus(Box b) {
      Box current = b;
      while (BoxUtilities.parentCheck(current, true)) {
         Box parent = current.getParent();
         // this box is now an embellished op
         parent.embellished_op = true;
         // patch up the semantics
         parent.semantic_type = b.semantic_type;
         parent.semantic_form = b.semantic_form;
         parent.semantic_prec = b.semantic_prec;
         // drop a function application operator that follows this row
         Box func_appl = (Box) parent.getNextSibling(false);
         if (func_appl != null
               && func_appl instanceof MO
               && func_appl.getUData().equals(String.valueOf('\u2061'))) {
            Box temp_parent = func_appl.getParent();
            temp_parent.removeChildAt(func_appl.getBoxID());
         }
         // set up to travel up the parent link
         current = parent;
      }
   }

   /**
    * Walks adjacent non-space pairs (left, right) and inserts a U+2061 operator between a function
    * and its argument. The pair counts as an application when isSimpleFunctionForm holds, when a
    * function name is followed by a row opening with "(" or by an abs-like box, or when a
    * parenthesized complex prefix function is followed by an atom. Other pairs are only regrouped
    * by fixWrapperMRow when the name already has an argument. Children f, MRow[(, x, )], +, 1
    * become MRow[f, U+2061, MRow[(, x, )]], +, 1.
    */
   private final static void insertApplyFunction(Box aBox) {
      int count = aBox.getNumChildren();
      for (int i = 0; i < count - 1; i++) {
         Box left = aBox.getChild(i);
         // Space-like boxes are skipped on both sides; the bounds keep right inside the row, so
         // right may still be a space when nothing else follows.
         while ((left.isSpaceLike()) && (i < (count - 2))) {
            i++;
            left = aBox.getChild(i);
         }
         int stepl = 1; // step from left
         Box right = aBox.getChild(i + stepl);
         while ((right.isSpaceLike()) && (i + stepl < (count - 1))) {
            stepl++;
            right = aBox.getChild(i + stepl);
         }
         if (!isSimpleFunctionForm(left, right)
               && (!isFunctionName(left)
                     || !isMetaLParen(right))
               && (!isFunctionName(left)
                     || !PrimaryRuleSet.isAbslike(right))
               && (!isComplexPrefixFunction(left)
                     || right.getSemanticType() != 5)) {
            // An MI already followed by U+2061: look past spaces for the argument and, when it is
            // an atom (type 5), group the name, operator and argument.
            if (left instanceof MI
                  && right instanceof MO
                  && right.getUData().equals(String.valueOf('\u2061'))) {
               int stepl_2 = 1; // step from left
               right = aBox.getChild(i + stepl + stepl_2);
               while ((right != null)
                     && (right.isSpaceLike())
                     && (i + stepl + stepl_2 < aBox.getNumChildren() - 1)) {
                  stepl_2++;
                  right = aBox.getChild(i + stepl + stepl_2);
               }
               if (right != null
                     && right.getSemanticType() == 5) {
                  fixWrapperMRow(left, right);
                  // count is reread because fixWrapperMRow may fold several children into one.
                  count = aBox.getNumChildren();
               }
            } else if (left instanceof MO
                  && BoxUtilities.isAutoFunctionName(left.getUData())
                  && left.getSemanticForm() == 2
                  && (isMetaLParen(right)
                        || (right.getSemanticType() == 5 && !isFunctionName(right)))) {
               // Reached for an MO whose text BoxUtilities lists as an automatic function name, in
               // prefix form, before a parenthesized row or a non-function atom: it is grouped
               // with that operand and nothing is inserted.
               fixWrapperMRow(left, right);
               count = aBox.getNumChildren();
            }
            continue;
         }

         // a function applied to its argument: mark the name and
         // insert the invisible function application operator
         left.setSemanticForm(2);
         // The name now has the prefix form and the same SyntaxInfo(3) that flagFunctions gives to
         // function names.
         left.setSyntaxInfo(new SyntaxInfo(3));

         // The inserted operator is typed as an infix operator (type 1, form 1) with the
         // dictionary precedence of U+2061, so precedenceParse groups around it like any other
         // infix operator.
         MO op = new MO(aBox);
         op.backPtr = left.getBackPtr();
         op.setReverseVideo(left.isReverseVideo());
         op.setSemanticType(1);
         op.setSemanticForm(1);
         op.setSemanticPrecedence(OperatorDictionary.simpleLookUp(
               '\u2061').precedence);
         op.setUData(String.valueOf('\u2061'));
         op.setAData("&ApplyFunction;");
         aBox.insertChildAt(op, i + 1);
         count++;
         // Together with the loop's increment this steps over the inserted operator;
         // fixWrapperMRow may then regroup, which is why count is reread.
         i++;
         fixWrapperMRow(left, right);
         count = aBox.getNumChildren();
      }
   }

   /**
    * Inserts a U+2062 operator (written &InvisibleTimes;) between each pair of adjacent non-space
    * atoms (type 5). Pairs forming a mixed number such as 2 before the fraction 1/2, a repeating
    * decimal, or a for-all or exists clause matched by isForallOrExistsExpression are left
    * untouched. Children 2, x, y become 2, U+2062, x, U+2062, y: after each insertion i steps over
    * the new operator, so the right atom becomes the next left one.
    */
   private final static void insertInvisibleTimes(Box aBox) {
      MO times;
      int count = aBox.getNumChildren();
      for (int i = 0; i < count - 1; i++) {
         Box left = aBox.getChild(i);
         while ((left.isSpaceLike()) && (i < (count - 2))) {
            i++;
            left = aBox.getChild(i);
         }
         int stepl = 1; // step from left
         Box right = aBox.getChild(i + stepl);
         while ((right.isSpaceLike()) && (i + stepl < (count - 1))) {
            stepl++;
            right = aBox.getChild(i + stepl);
         }
         if (!isMixedNumberSymbol(left, right)
               && !isRepeatingDecimal(left, right)
               && left.getSemanticType() == 5
               && right.getSemanticType() == 5
               && !isForallOrExistsExpression(left, right)) {
            times = new MO(aBox);
            times.backPtr = left.getBackPtr();
            // The operator is reverse video only when both neighbours are.
            times.setReverseVideo(left.isReverseVideo() && right.isReverseVideo()
               );

            times.setSemanticType(1);
            times.setSemanticForm(1);
            times.setSemanticPrecedence(OperatorDictionary.simpleLookUp(
                  '\u2062').precedence);
            times.setUData(String.valueOf('\u2062'));
            times.setAData("&InvisibleTimes;");
            times.setSyntaxInfo(new SyntaxInfo(1));
            aBox.insertChildAt(times, i + 1);
            count++;
            i++;
         }
      }
   }

   /**
    * Either throws TNormalizationException, with a message naming the missing side, or returns
    * true; it never returns false. A side is missing when it fails isLeftOperand or
    * isRightOperand, which also covers a null neighbour at a row end.
    */
   private final static boolean insureAreInfixOperatorSiblings
         (Box aLeft, Box aCenter, Box aRight) throws TNormalizationException
   {
      boolean has_left_operand = isLeftOperand(aLeft);
      boolean has_right_operand = isRightOperand(aRight);

      boolean error = (! has_left_operand) || (! has_right_operand);

      if (error) {
         String msg = null;
         if (!has_left_operand && has_right_operand)
            msg = Messages.getString("infix operator seems to be missing its left operand");
         if (has_left_operand && !has_right_operand)
            msg = Messages.getString("infix operator seems to be missing its right operand");
         if (!has_left_operand && !has_right_operand)
            msg = Messages.getString("infix operator seems to be missing both its operands");

         tNormalizeError(msg, aCenter);
      }
      return true;
   }

   /*
    * Return true iff the argument is an MI naming a function, or an MSubsup
    * or MUnderover whose script base is one.
    */
   private final static boolean isFunctionName(Box b) {
      boolean result = b instanceof MI && isValidFunctionName(b.getAData());
      if (result)
         return true;
      else if (b instanceof MSubsup || b instanceof MUnderover) {
         Box base_box = b.getChild(0);
         // Rows of one child around the script base are looked through, so a base written as
         // MRow[MRow[f]] still counts as the name f.
         while (base_box != null
               && base_box instanceof MRow
               && base_box.getNumChildren() == 1)
            base_box = base_box.getChild(0);
         return (base_box != null
               && base_box instanceof MI && isValidFunctionName(base_box.getAData()));
      }
      return false;
   }

   /*
    * Return true iff the argument is a parenthesized row holding only
    * function names, fence operators and such rows.
    */
   private final static boolean isComplexPrefixFunction(Box b) {
      // Needs an MRow whose first child is the MO "(" and whose last is the MO ")"; a one-child
      // row fails because one child would have to be both.
      if (!(b instanceof MRow))
         return false;
      Box b_child =  b.getChild(0);
      String left_paren_data = "(";
      String right_paren_data = ")";
      if (! (b_child instanceof MO ))
         return false;
      if (! (b_child.getUData().equals(left_paren_data)))
         return false;

      b_child =  b.getChild(b.getNumChildren()-1);
      if (! (b_child instanceof MO ))
         return false;
      if (! (b_child.getUData().equals(right_paren_data)))
         return false;

      for (int i = 1; i<(b.getNumChildren()-1); i++) {
         Box child = b.getChild(i);
         if (child instanceof MRow) {
            if (!isComplexPrefixFunction(child))
               return false;

         } else if (child instanceof MSubsup || child instanceof MUnderover) {
            Box sup_base  = child.getChild(0);
            while (sup_base instanceof MRow && sup_base.getNumChildren() == 1)
               sup_base = sup_base.getChild(0);

            // Script bases and bare identifiers count only if an earlier pass gave them SyntaxInfo
            // type 3, as flagFunctions and setChildTypes do for some identifiers; nested rows must
            // pass this same test.
            if (!(sup_base instanceof MI) || !(sup_base.getSyntaxInfo().type == 3))
               return false;
         } else if (child instanceof MI) {
            if (child.getSyntaxInfo().type != 3)
               return false;
         } else if (child instanceof MO) {
            // Operators inside must have PrimaryRuleSet operator type 2 or 3; any other kind of
            // child ends the test with false.
            int meta_op_type = PrimaryRuleSet.getOperatorType(child);
            if (meta_op_type != 2 && meta_op_type != 3)
               return false;
         } else {
            return false;
         }
      }
      return true;
   }

   /**
    * A box can close a left operand when it is a right fence (3), an atom (5), an unpaired
    * two-sided fence (6) or a postfix operator (type 1, form 3); null, left fences and spaces (4)
    * cannot.
    */
   private final static boolean isLeftOperand(Box aBox) {
      if (aBox == null)
         return false;
      switch (aBox.getSemanticType()) {
      case 3:
      case 5:
      case 6:
         return true;
      case 1:
         return (aBox.getSemanticForm() == 3);
      default:
         return false;
      }
   }

   /**
    * True for the MO "(" itself or for an MRow whose chain of first children ends in that MO; an
    * empty row gives a null first child and so false.
    */
   private final static boolean isMetaLParen(Box b) {
      if (b == null)
         return false;
      if (b instanceof MO && b.getUData().equals("("))
         return true;
      if (!(b instanceof MRow))
         return false;
      return isMetaLParen(b.getChild(0));
   }

   /**
    * Counterpart of isLeftOperand: a left fence (2), an atom (5), a type-6 fence or a prefix
    * operator (type 1, form 2) can open a right operand.
    */
   private final static boolean isRightOperand(Box aBox) {
      if (aBox == null)
         return false;
      switch (aBox.getSemanticType()) {
      case 2:
      case 5:
      case 6:
         return true;
      case 1:
         return (aBox.getSemanticForm() == 2);
      default:
         return false;
      }
   }

   /**
    * Scans n1..n2 inclusive. The range is acceptable when it holds at least one atom (type 5) and
    * no type-6 fence; operators, paired fences and spaces neither help nor hurt, and an empty
    * range (n1 > n2) fails. a, +, b passes, while a, then a type-6 fence, then b does not.
    */
   private final static boolean isValidAtom(Box b, int n1, int n2) {
      boolean found = false;
      boolean foundOp = false;

      for (; n1 <= n2; n1++) {
         switch (b.getChild(n1).getSemanticType()) {
         case 6:
            foundOp = true;
            break;
         case 5:
            found = true;
            break;
         default:
            break;
         }
      }

      return !foundOp && found;

   }

   /**
    * For boxes whose type field is 2, deletes a combining character at the start of the data and
    * every combining character that directly follows another, so data a, c1, c2 with c1 and c2
    * combining shrinks to a, c1. Other boxes pass the same cleanup down to each child.
    */
   public final static void fixCombining(Box b) {
      if (b.type == 2) {
         for (int i=0; i<b.getDataLength(); ++i) {
            if (i==0 && BoxUtilities.isCombining(b.getData(0)) ) {
               b.removeData(0);
               // Stepping i back makes the loop recheck the same index, which now holds the next
               // character.
               --i;
            } else if ( BoxUtilities.isCombining(b.getData(i)) &&
                BoxUtilities.isCombining(b.getData(i-1)) ) {
               b.removeData(i);
               --i;
            }
         }
      }
      else {
         int num = b.getNumChildren();
         for (int i=0; i<num; ++i)
            fixCombining( b.getChild(i) );
      }
   }

   /**
    * Post-order: children are repaired before their parent, so the four fixes on b see already
    * repaired children. The child count is read once, before any child is repaired.
    */
   private final static void fixMarkupProblems(Box b, int mode) {
      int num = b.getNumChildren();
      for (int i=0; i<num; ++i) {
         Box b_kid = b.getChild(i);
         fixMarkupProblems(b_kid, mode);
      }
      fixFunctionArg(b);
      fixDegenerateScripts(b);
      fixAngleIdentifier(b);
      checkSpecialConstruct(b);
   }

   /**
    * Handles an MSubsup that is neither an MSub nor an MSup, or an MUnderover that is neither an
    * MUnder nor an MOver. Each script that is an empty MRow is replaced by a plain Box. When
    * exactly one script was empty, the node is rebuilt as the two-part kind keeping the other
    * script: an empty subscript gives MSup, an empty underscript MOver, and the reverse cases MSub
    * or MUnder. The cursor is moved off a removed script and onto the new node. msubsup(x, empty
    * row, 2) becomes MSup(x, Box, 2).
    */
   private final static void fixDegenerateScripts(Box aBox) {
      int script_mode = -1; // unknown ...
      if (aBox instanceof MSubsup && !(aBox instanceof MSub) && !(aBox instanceof MSup))
         script_mode = 1;
      if (aBox instanceof MUnderover && !(aBox instanceof MUnder) && !(aBox instanceof MOver))
         script_mode = 2;
      if (script_mode == -1)
         return;

      Cursor cursor = getCursor(aBox);

      Box b1 = aBox.getChild(1);
      Box b2 = aBox.getChild(2);
      boolean fix_1 = false;
      boolean fix_2 = false;
      Box undead = null;
      if (b1 instanceof MRow && b1.getNumChildren() == 0) {
         fix_1 = true;
         undead = aBox.removeChildAt(1);
         aBox.insertChildAt(new Box(aBox), 1);
      }
      if (b2 instanceof MRow && b2.getNumChildren() == 0) {
         fix_2 = true;
         undead = aBox.removeChildAt(2);
         aBox.insertChildAt(new Box(aBox), 2);
      }
      if (cursor != null && cursor.getBox() == undead)
         cursor.setBox(aBox.getChild(0));

      Box correct_script = null;

      // With both scripts empty neither branch applies; the node stays, holding two plain Box
      // placeholders.
      if (fix_1 && !fix_2)
         if (script_mode == 1)
            correct_script = new MSup(aBox);
         else
            correct_script = new MOver(aBox);
      if (fix_2 && !fix_1)
         if (script_mode == 1)
            correct_script = new MSub(aBox);
         else
            correct_script = new MUnder(aBox);

      if (correct_script != null) {
         correct_script.setReverseVideo(aBox.isReverseVideo());
         correct_script.backPtr = aBox.getBackPtr();
         // All three children move over, including the placeholder Box, so the script the new node
         // keeps still sits at its original index.
         for (int i=0; i<3; i++) {
            Box theChild= aBox.getChild(i);
            correct_script.addChild(theChild);
         }
         if (cursor != null && cursor.getBox() == aBox)
            cursor.setBox(correct_script);
         // The new node takes the old node's position in its parent.
         Box theParent = aBox.getParent();
         theParent.removeChildAt(aBox.getBoxID());
         theParent.insertChildAt(correct_script, aBox.getBoxID());
      }
   }

   /**
    * Applies to an MRow (exact class) directly inside another MRow whose first child is a left
    * fence (type 2). It counts nesting of that fence type across the interior children; when the
    * opening fence is closed before the last child, every child after the closing fence moves out
    * to the parent, right after b. b = MRow[(, x, ), y, z] becomes MRow[(, x, )] followed by y and
    * z in the parent. Children are handled first, bottom-up.
    */
   private final static void fixFunctionArg(Box b) {
      int paren_count = 1;
      int num = b.getNumChildren();

      // fix the children first
      for (int i=0; i<num; ++i) {
         Box b_kid = b.getChild(i);
         fixFunctionArg(b_kid);
      }

      if (num <= 0)
         return;
      String this_class_name = "welmefen.schema.MRow";
      String parent_class_name = "welmefen.schema.MRow";
      if (! b.getClass().getName().equals(this_class_name) )
         return;
      if (! ( b.getParent().getClass().getName().equals(parent_class_name) ))
         return;

      Box beg = b.getChild(0);
      if (beg.getSemanticType() != 2)
         return;
      int expected_type = beg.getSemanticFenceType();
      // The last child is never examined, so a row ending at its matching fence is left whole.
      for (int i=1; i<(num-1); ++i) {
         Box kid = b.getChild(i);
         if (kid.getSemanticType() == 2 && kid.getSemanticFenceType() == expected_type)
            ++paren_count;
         if (kid.getSemanticType() == 3 && kid.getSemanticFenceType() == expected_type)
            --paren_count;
         if (paren_count == 0) {
            // move what follows the matching fence out to the parent row
            int insert_index=b.getBoxID()+1;
            // Removing at i + 1 each time takes the children in order, and inserting at a rising
            // index keeps that order in the parent.
            for (int j=i; j<(num-1); ++j) {
               Box shift = b.removeChildAt(i+1);
               b.getParent().insertChildAt(shift, insert_index++);
            }
            // Lowering num to i ends the scan, since nothing after the closing fence remains.
            num = i;
         }
      }
   }

   /**
    * Looks for the angle sign U+2220 followed, after any spaces, by three single-letter
    * identifiers of the same case, and merges those letters into one MI. x, =, angle, A, B, C, +,
    * 1 becomes x, =, MRow[angle, ABC], +, 1. The angle and the new MI are grouped into a subrow
    * unless b is an MRow they fill completely.
    */
   private final static void fixAngleIdentifier(Box b) {
      int num = b.getNumChildren();
      // The bound ensures three more children follow the starting position, before any spaces are
      // skipped.
      for (int i=0; i<(num-3); ++i) {
         Box b_kid = b.getChild(i);
         while (b_kid != null && b_kid.isSpaceLike())
            b_kid = (Box) b_kid.getNextSibling(false);
         if (b_kid instanceof MO) {
            if (! b_kid.getUData().equals(String.valueOf('\u2220')))
               continue;
            Box b1 = (Box) b_kid.getNextSibling(false);
            while (b1 != null && b1.isSpaceLike())
               b1 = (Box) b1.getNextSibling(false);
            Box b2 = (Box) b1.getNextSibling(false);
            Box b3 = (Box) b2.getNextSibling(false);
            // isSameCaseLetters accepts only three MI boxes each holding one letter, all lower
            // case or all upper case.
            if (isSameCaseLetters(b1, b2, b3)) {
               // merge the three letters into one identifier
               MI mi = new MI(b);
               // The new MI's data joins the three letters in order; b3 is removed before b2 so
               // b2's index still holds, and the MI then replaces b1.
               mi.addData(b1.getAData() + b2.getAData() + b3.getAData());
               b.removeChildAt(b3.getBoxID());
               b.removeChildAt(b2.getBoxID());
               b.setChild(mi, b1.getBoxID());
               if (!b.getClass().getName().equals("welmefen.schema.MRow")
                     || b_kid.getBoxID() != 0
                     || mi.getBoxID() != (b.getNumChildren() - 1)) {
                  encapsulateChildrenIntoSubrow(b, b_kid.getBoxID(), mi
                        .getBoxID());
                  // num is reread because grouping shortens the row.
                  num = b.getNumChildren();
               }
            }
         }
      }

   }

   /**
    * Wraps each adjacent non-space pair forming a mixed number or a repeating decimal, with any
    * spaces between them, into a subrow, which gets the atom type and so acts as one operand
    * later. x, +, 2, frac(1, 2) becomes x, +, MRow[2, frac(1, 2)]. A pair already making up a
    * whole MRow is left alone.
    */
   private final static void checkSpecialConstruct(Box b) {
      int N = b.getNumChildren();
      for (int i1 = 0; i1 < (N - 1); i1++) {
         Box leftBox = b.getChild(i1);
         while (leftBox.isSpaceLike() && i1 < (N - 2)) {
            i1++;
            leftBox = b.getChild(i1);
         }
         int stepLeft = 1;
         Box rightBox = b.getChild(i1 + stepLeft);
         while (rightBox.isSpaceLike() && (i1 + stepLeft < (N - 1))) {
            stepLeft++;
            rightBox = b.getChild(i1 + stepLeft);
         }

         if (!isMixedNumberSymbol(leftBox, rightBox)
               && !isRepeatingDecimal(leftBox, rightBox))
            continue;
         String temp_class_name = "welmefen.schema.MRow";
         if (b.getClass().getName().equals(temp_class_name) &&
               leftBox.getBoxID() == 0 &&
               rightBox.getBoxID() == (b.getNumChildren() - 1))
            continue;
         encapsulateChildrenIntoSubrow(b, i1, i1 + stepLeft);
         N = b.getNumChildren();
      }
   }

   /**
    * For an MRow the passes run in a fixed order: fence pairing, fence grouping, U+2061 insertion,
    * U+2062 insertion, then precedence grouping. insertApplyFunction looks for the parenthesized
    * rows processFences builds, and precedenceParse needs the operators the two insertion steps
    * add. MSqrt content, and the content of MStyle, MTd, MPadded and MPhantom, is gathered under
    * one row.
    */
   private final static void normalizeNodes(Box b, int mode)
   throws TNormalizationException {
      if (b instanceof MRow) {
         if (!disambiguateFences(b)) {
            tNormalizeError
            (Messages.getString("can't make sense of absolute values"),
                  b);
         }

         processFences(b, mode);
         insertApplyFunction(b);
         insertInvisibleTimes(b);
         precedenceParse(b);
      } else if (b instanceof MSqrt) {
         normalizeSqrt(b);
      } else if (b instanceof MStyle || b instanceof MTd
            || b instanceof MPadded || b instanceof MPhantom) {
         // For all these tags, their contents should
         // be under one mrow
         checkMRowEmbedding(b);
      }

      // Children are read after the rewrite, so newly made subrows are normalized too; above mode
      // 3 a child's error is logged and the next child is tried.
      int num = b.getNumChildren();
      for (int i=0; i<num; ++i) {
         Box child = b.getChild(i);
         try {
            normalizeNodes(child, mode);
         } catch (TNormalizationException tne) {
            if (mode <= 3)
               throw tne;
            else
               debugLog("+++++++ discarding child normalization problem");
         }
      }
      return;
   }

   /**
    * Gathers the children into one MRow unless exactly one remains, leaving out a last child whose
    * class is exactly Box. a, +, b becomes MRow[a, +, b]; a, Box is unchanged; a, b, Box becomes
    * MRow[a, b], Box.
    */
   private final static void normalizeSqrt( Box b )
   throws TNormalizationException
   {
      int n = b.getNumChildren();
      switch (n) {
      case 0:
         return;
      default:
         String nodeName = b.getChild(n-1).getClass().getName();
         String root_cl_nm = "welmefen.schema.Box";
         boolean is_root = nodeName.equals(root_cl_nm);
         int startChild = (is_root ? 1 : 0);

         if ( ( n != 1 + startChild ) )
            encapsulateChildrenIntoSubrow( b, 0, n-1-startChild );
      }
   }

   /**
    * Repeatedly groups the operands around the strongest operator until all embellished operators
    * left in the row share one precedence. Each round finds the highest precedence and the last
    * run of consecutive operators having it, from farthest_yet to farthest_significant, extends
    * that run to its operands according to the operators' forms, and wraps the stretch into a
    * subrow. With + and - at 2 and * at 3, a, +, b, *, c, *, d, -, e becomes a, +, MRow[b, *, c,
    * *, d], -, e, after which only precedence 2 remains.
    */
   private final static void precedenceParse( Box b )
   throws TNormalizationException
   {
      boolean has_multiple_distinct_precedence;
      IntSet  precedence_set = new IntSet();
      int     most_recent, most_significant, farthest_significant;

      do {
         most_recent           = -2;
         most_significant      = -2;
         farthest_significant  = -2;
         int farthest_yet      = -2;
         precedence_set.clear();
         int num = b.getNumChildren();
         for (int i=0; i<num; ++i ) {
            Box b_kid = b.getChild(i);
            // Only embellished operators count, judged by their core operator; their precedence
            // enters the set even when zero or less, while only positive ones can become the
            // strongest.
            Box embedded_op =  b_kid.isEmbellishedOp() ?
                  BoxUtilities.getCoreOperator(b_kid) : null;
            if ( embedded_op != null )
               {
                  int retrieved_precedence = embedded_op.getSemanticPrecedence();

                  if ( retrieved_precedence > 0 )
                     {
                        if ( retrieved_precedence >= most_significant ) {
                           most_significant = retrieved_precedence;

                           // A run continues only while the previous positive-precedence operator
                           // had the same value; otherwise a new run starts at i, so equal
                           // operators split by a weaker one form separate runs and the last one
                           // wins.
                           if (retrieved_precedence != most_recent)
                              farthest_significant = farthest_yet = i;
                           else
                              farthest_significant = i;
                        }
                        most_recent = retrieved_precedence;
                     }

                  precedence_set.addElement(retrieved_precedence);
               }
         }


         // More than one distinct precedence, zero or negative ones included, means another round.
         has_multiple_distinct_precedence = (precedence_set.size() > 1);

         if ( has_multiple_distinct_precedence )
            {
               int receding_index, advancing_index;
               // A postfix or infix operator opening the run needs an operand to its left: the
               // search stops at the nearest atom or operator and fails at the row's start. A
               // prefix operator starts the group itself.
               int leading_form = b.getChild(farthest_yet).getSemanticForm();
               int trailing_form = b.getChild(farthest_significant).getSemanticForm();

               if ( leading_form == 3 || leading_form == 1 )
                  {
                     receding_index = farthest_yet - 1;
                     while ( (receding_index >= 0)
                           && (b.getChild(receding_index)
                                 .getSemanticType()
                                 != 5 )
                           && (b.getChild(receding_index)
                                 .getSemanticType()
                                 != 1) )
                        --receding_index;
                     if ( receding_index < 0 )
                        tNormalizeError
                        ( Messages.getString
                            ("infix or postfix operator seems to be at beginning of row"),
                               b );

                  }
               else
                  receding_index = farthest_yet;

               // A prefix or infix operator closing the run needs operands to its right:
               // identifyTrailingArgsAndBvars gives how many, the search moves to the first atom
               // and fails on an operator, and the group reaches delta - 1 children further. A
               // postfix operator ends the group itself.
               if ( trailing_form == 2 || trailing_form == 1 )
                  {
                     int delta = identifyTrailingArgsAndBvars(b, farthest_significant);

                     advancing_index = farthest_significant + 1;

                     while ( advancing_index < num
                           && b.getChild(advancing_index)
                              .getSemanticType()
                              != 5 )
                        if ( b.getChild(advancing_index)
                              .getSemanticType()
                              == 1 )
                           tNormalizeError
                           ( Messages.getString
                               ("infix or prefix operator is missing right operand"),
                                  b );
                        else
                           ++advancing_index;
                     // Checks that the first operand exists and that the row is long enough for
                     // any extra ones.
                     if ( advancing_index >= num
                           || (advancing_index + delta - 1 >= num) )
                        tNormalizeError
                        ( Messages.getString
                            ("infix or prefix operator is missing right operand"),
                               b );

                     advancing_index += delta - 1;
                  }
               else
                  advancing_index = farthest_significant;

               encapsulateChildrenIntoSubrow( b,
                     receding_index,
                     advancing_index );
               // Counted across the whole tree, not per row: the ninth grouping in one normalize
               // call raises an error.
               ++recursionDepth;
               if ( recursionDepth > 8 )
                  tNormalizeError
                  (Messages.getString("recursion depth exceeded -- couldn't normalize expression"),
                        b);
            }
      }
      while ( has_multiple_distinct_precedence );
   }

   /**
    * Groups the fenced parts of a row. When the whole row is one fenced expression, its interior
    * becomes a single subrow between the fences. Otherwise it repeatedly takes the leftmost left
    * fence, finds its matching right fence and wraps both with everything between into a subrow;
    * since subrows get the atom type, they are not found again. A "{" without a partner followed
    * by a piecewise-like table is grouped with that table, and some mixed fence pairs around "a ,
    * b" are accepted as intervals. Any fence left unmatched raises an error.
    */
   private final static void processFences(Box b, int mode)
   throws TNormalizationException {
      int num = b.getNumChildren();
      if (num == 0)
         return;
      // A right fence may open a row only when it is the only child.
      if (b.getChild(0).getSemanticType() == 3)
         if (b.getNumChildren() <= 1)
            return;
         else
            tNormalizeError(Messages.getString("right fence can't be the first thing in a row"),
               b.getChild(0));

      Box first = b.getChild(0);
      Box last = b.getChild(num - 1);
      boolean fence_homog = false;
      // The row counts as one fenced expression only if the opening fence of its first child stays
      // open until the last: nesting of that fence type must never drop to zero inside. (, a, ),
      // +, (, b, ) fails at index 2, while (, a, +, b, ) passes.
      if (first.getSemanticType() == 2 &&
            last.getSemanticType() == 3 &&
            first.getSemanticFenceType() == last.getSemanticFenceType()) {
         fence_homog = true;
         int expected_type = first.getSemanticFenceType();
         int nest = 1;
         for (int i=1; i<(num-1); ++i) {
            Box kid = b.getChild(i);
            if (kid.getSemanticType() == 2
                  && kid.getSemanticFenceType() == expected_type)
               ++nest;
            if (kid.getSemanticType() == 3
                  && kid.getSemanticFenceType() == expected_type)
               --nest;
            if (nest == 0) {
               fence_homog = false;

            }
         }
         // nest counts only fences of the same fence type, so an interior imbalance of that type
         // is reported here.
         if (fence_homog && nest != 1)
            tNormalizeError(Messages.getString("Fence nesting level mismatch [1]"),
               b);
      }

      if (fence_homog) {
         if (num > 2) {
            // An interior already held in a single MRow is not wrapped again; rows of two
            // children, such as an empty pair of fences, are left as they are.
            if (!( (num == 3 && b.getChild(1) instanceof MRow)) ) {
               encapsulateChildrenIntoSubrow(b, 1, num - 2);
               setChildFormAndPrecedences(b.getChild(1), mode);
            }
            subSupFenced(b);
         }
         return;
      }else {
         Box last_open_fence = null;
         do {
            int num_elements = b.getNumChildren();
            boolean found_the_left_fence = false;
            boolean found_the_right_fence = false;
            int nest = 0;
            int openFenceType = -1;
            int stepLeft = 0;

            // last_open_fence is a "{" grouped with a table in an earlier round; skipping it lets
            // the search move on to the next left fence.
            for (stepLeft = 0; stepLeft < num_elements; stepLeft++) {
               Box kid = b.getChild(stepLeft);
               if (kid.getSemanticType() == 2
                     && (last_open_fence == null
                           || b.getChild(stepLeft) != last_open_fence)) {
                  found_the_left_fence = true;
                  openFenceType = b.getChild(stepLeft).getSemanticFenceType();
                  break;
               }
            }
            int stepRight = 0;
            // nest counts left fences of any fence type opened after stepLeft; only a right fence
            // seen at nest 0 closes the candidate.
            for (stepRight = stepLeft + 1; stepRight < num_elements;
                  ++stepRight) {
               Box b_kid = b.getChild(stepRight);
               int type = b_kid.getSemanticType();
               if (type == 2) {
                  nest++;
               }
               if (type == 3) {
                  if (nest == 0) {
                     int closeFenceType = b.getChild(stepRight).getSemanticFenceType();
                     // Fence types 1 and 2 may close each other only as an interval. The interior
                     // must hold one comma with at least one non-space box before it and after it,
                     // and no second comma; a side longer than one child is first wrapped into its
                     // own subrow. With a type-1 fence at index 0, then 0, a comma, 1, and a
                     // type-2 fence at index 4, both sides are single, so children 1..3 become one
                     // subrow.
                     if (closeFenceType != openFenceType) {
                        boolean is_interval = false;
                        // mixed fence types may still form an interval "a , b"
                        if (openFenceType == 1 && closeFenceType == 2
                              || openFenceType == 2 && closeFenceType == 1) {
                           Box item = b.getChild(stepLeft + 1);
                           int left_count = 0;
                           while (!isCommaSeperator(item) && item.getBoxID() < stepRight - 1) {
                              if (!item.isSpaceLike())
                                 left_count++;
                              item = b.getChild(item.getBoxID() + 1);
                           }
                           if (isCommaSeperator(item) && left_count > 0) {
                              int comma = item.getBoxID();
                              int right_count = 0;
                              if (comma < stepRight - 1) {
                                 item = b.getChild(comma + 1);
                                 while (!isCommaSeperator(item) && item.getBoxID() < stepRight) {
                                    if (!item.isSpaceLike())
                                       right_count++;
                                    item = b.getChild(item.getBoxID() + 1);
                                 }
                              }
                              if (!isCommaSeperator(item) && right_count > 0) {
                                 // comma - stepLeft > 2 means more than one child lies between the
                                 // opening fence and the comma; after wrapping them, the comma
                                 // sits at stepLeft + 2 and stepRight moves left by the number of
                                 // children removed.
                                 if (comma - stepLeft > 2) {
                                    int removed = comma - 1 - (stepLeft + 1);
                                    encapsulateChildrenIntoSubrow(b, stepLeft + 1, comma - 1);
                                    setChildFormAndPrecedences(b.getChild(stepLeft + 1), mode);
                                    comma = stepLeft + 2;
                                    stepRight -= removed;
                                 }
                                 if (stepRight - comma > 2) {
                                    encapsulateChildrenIntoSubrow(b, comma + 1, stepRight - 1);
                                    setChildFormAndPrecedences(b.getChild(comma + 1), mode);
                                    stepRight = comma + 2;
                                 }
                                 is_interval = true;
                              }
                           }
                        }
                        // After grouping an interval the method returns at once, so fences later
                        // in the row are not handled by this call.
                        if (is_interval) {
                           encapsulateChildrenIntoSubrow(b, stepLeft + 1, stepRight - 1);
                           setChildFormAndPrecedences(b.getChild(stepLeft + 1), mode);
                           subSupFenced(b);
                           return;
                        }
                        // Differing fence types that do not form an interval are an error.
                        tNormalizeError(Messages.getString("Fence nesting error (overlap?)"),
                           b.getChild(stepRight));
                     }
                     found_the_right_fence = true;
                     break;
                  }
                  nest--;
               }
            }
            if (found_the_left_fence) {
               if (found_the_right_fence) {
                  if (stepLeft >= stepRight)
                     tNormalizeError(Messages.getString("Unable to match fences here"),
                        b);
                  // The matched pair and its content become one subrow at stepLeft, and
                  // setChildFormAndPrecedences then settles the forms of the operators inside it.
                  encapsulateChildrenIntoSubrow(b, stepLeft, stepRight);
                  setChildFormAndPrecedences(b.getChild(stepLeft), mode);
               } else if (b.getChild(stepLeft).getUData().equals("{")
                     && isPiecewiseLike(b.getChild(stepLeft + 1))) {
                  last_open_fence = b.getChild(stepLeft);
                  // With exactly two children the brace and table already fill the row, so no
                  // subrow is made.
                  if (b.getNumChildren() != 2) {
                     encapsulateChildrenIntoSubrow(b, stepLeft, stepLeft + 1);
                     setChildFormAndPrecedences(b.getChild(stepLeft), mode);
                  }
               } else
                  tNormalizeError(Messages.getString("left fence has no matching right one"),
                     b.getChild(stepLeft));
            }


            // The loop ends only when no left fence other than last_open_fence remains.
            if (!found_the_left_fence)
               break;
         }
         while (true);
         {
            // Matched right fences now sit inside subrows, so a type-3 child still at this level
            // had no left partner.
            int num_elements = b.getNumChildren();
            for (int i=0; i<num_elements; ++i) {
               Box bi = b.getChild(i);
               if (bi.getSemanticType() == 3) {
                  tNormalizeError(Messages.getString("right fence has no matching left one"),
                        bi);
               }
            }
         }
      }
   }

   /**
    * True only for an MO whose text is ","; a null box fails the instanceof test.
    */
   private static boolean isCommaSeperator(Box b){
      if(b instanceof MO && b.getUData().equals(",")){
         return true;
      }else{
         return false;
      }
   }

   /**
    * Mode 4 removes whitespace children outright (see isRemovableWhitespace); other modes replace
    * an MI holding whitespace with a space-like MText that keeps its view, attributes and data.
    * Other children are searched recursively. After a removal i and N step back so the child that
    * moved into slot i is examined next.
    */
   private final static void processWhitespace(Box b, int mode) {
      int N = b.getNumChildren();
      for (int i = 0; i < N; i++) {
         Box c = b.getChild(i);
         if (isRemovableWhitespace(c, mode)) {
            b.removeChildAt(i);
            i--;
            N--;
         } else {
            if (isNonTextWhitespace(c, mode)) {
               MText newMText = new MText(b);
               newMText.setReverseVideo(c.isReverseVideo());
               newMText.is_spacelike = true;
               newMText.backPtr = b;

               newMText.my_view = c.my_view;

               newMText.setAttributeList(c.attributeList);
               newMText.udata = c.udata;
               newMText.adata = c.adata;
               b.setChild(newMText, i);
            } else {
               if (c.getNumChildren() > 0)
                  processWhitespace(c, mode);
            }
         }
      }
   }

   /**
    * Only mode 4 removes anything. MI and MText count when BoxUtilities.hasWhitespaceUdata says
    * so, an MAction only when all its children are removable (so an empty MAction is), and any
    * other box when BoxUtilities.isAllSpace holds.
    */
   private final static boolean isRemovableWhitespace(Box c, int mode) {
      if (mode == 4) {
         if (c instanceof MI || c instanceof MText) {
            return BoxUtilities.hasWhitespaceUdata(c);
         } else if (c instanceof MAction) {
            for (int i = 0; i < c.getNumChildren(); i++)
               if (!isRemovableWhitespace(c.getChild(i), mode))
                  return false;
            return true;
         } else {
            return BoxUtilities.isAllSpace(c);
         }
      }
      return false;
   }

   /**
    * Outside mode 4 only an MI with whitespace data is turned into text; in mode 4 such boxes are
    * removed instead.
    */
   private final static boolean isNonTextWhitespace(Box c, int mode) {
      if (mode == 4) {
         return false;
      } else if (c instanceof MI) {
         return BoxUtilities.hasWhitespaceUdata(c);
      } else {
         return false;
      }
   }

   /**
    * All semantic types in the whole tree are set before any form, because choosing a form
    * (prefix, postfix or infix) looks at the types of the neighbours.
    */
   private final static void setChildSemantics(Box aBox, int require_schema_validity)
         throws TNormalizationException {
      setChildTypes(aBox, require_schema_validity);
      setChildFormAndPrecedences(aBox, require_schema_validity);
   }

   /**
    * Gives each descendant a semantic type from OperatorDictionary.formLookUp on its lookup
    * string: fences (2 left, 3 right, 6 both), operators (1), spaces (4), and atoms (5) for
    * everything else. Only MI boxes with a dictionary entry and embellished operators are treated
    * as operators. A single-form operator also gets its form and precedence now; a multi-form one
    * gets form 0 until setChildFormAndPrecedences picks one. A SyntaxInfo chosen from the type is
    * then set and the children are processed in turn.
    */
   private final static void setChildTypes(Box b, int require_schema_validity)
         throws TNormalizationException {
      int N = b.getNumChildren();
      for (int i = 0; i < N; i++) {
         Box c = b.getChild(i);
         OperatorFormInfo mfo =
         OperatorDictionary.formLookUp(c.opLookupString());
         if ((c instanceof MI && mfo != null)
               || c.isEmbellishedOp()) {
            // Only an embellished operator can reach here without an entry; modes up to 3 reject
            // it, higher modes make it an operator with form 0.
            if (mfo == null)
               if (require_schema_validity <= 3) {
                  tNormalizeError(Messages.getString("Unknown operator"), c);
               } else {
                  c.setSemanticType(1);
                  c.setSemanticForm(0);
                  mfo = new OperatorFormInfo(1,
                        new OperatorProperty(0, 3, 3, 1));
                  debugLog("+++++++ defaulting type and form");
               }
            else if (mfo.nforms == 1) {
               // Fence flags take priority over the operator reading; the fence type from the
               // dictionary is kept for matching in processFences and fixFunctionArg.
               if (mfo.op.isLFence() && mfo.op.isRFence()) {
                  c.setSemanticType(6);
                  c.setSemanticFenceType(mfo.op.fencetype);
               } else if (mfo.op.isLFence()) {
                  c.setSemanticType(2);
                  c.setSemanticFenceType(mfo.op.fencetype);
               } else if (mfo.op.isRFence()) {
                  c.setSemanticType(3);
                  c.setSemanticFenceType(mfo.op.fencetype);
               } else {
                  // An MI whose only dictionary form is 2 becomes an atom in some contexts: U+03C3
                  // always, with SyntaxInfo(2); otherwise, with SyntaxInfo(3), when the next
                  // sibling of the MI, or of the script whose base it is, is a PrimaryRuleSet
                  // operator of type 2 or 3 or ")", or, with no next sibling, when the previous
                  // one has type -1, 2 or 3. Each of these continues the loop, skipping the syntax
                  // switch below and the recursion into that MI.
                  if (c instanceof MI
                        && mfo.form == 2) {
                     if(c.getUData().equals(String.valueOf('\u03c3'))){
                        c.setSemanticType(5);
                        c.setSemanticForm(0);
                        c.setSyntaxInfo(new SyntaxInfo(2));
                        continue;
                     }
                     // walk_up climbs while the parent is a function name, so for a script whose
                     // base is this MI the neighbours of the whole script are tested.
                     Box walk_up = c;
                     // perform look aheads for atom classification
                     while (isFunctionName(walk_up.getParent()))
                        walk_up = walk_up.getParent();
                     Box rightSibling = (Box) walk_up.getNextSibling(false);
                     if (rightSibling != null) {
                        int right_operator_type =
                        PrimaryRuleSet.getOperatorType(rightSibling);
                        if (right_operator_type == 2
                              || right_operator_type == 3
                              || (rightSibling.getUData().equals(")"))) {
                           c.setSemanticType(5);
                           c.setSemanticForm(0);
                           c.setSyntaxInfo(new SyntaxInfo(3));
                           continue;
                        }
                     } else {
                        Box leftSibling = (Box) walk_up.getPreviousSibling(false);
                        if (leftSibling != null) {
                           int left_operator_type =
                           PrimaryRuleSet.getOperatorType(leftSibling);
                           if (left_operator_type == -1
                                 || left_operator_type == 2
                                 || left_operator_type == 3) {
                              c.setSemanticType(5);
                              c.setSemanticForm(0);
                              c.setSyntaxInfo(new SyntaxInfo(3));
                              continue;
                           }
                        }
                     }
                  }
                  c.setSemanticType(1);
               }
               // Form and precedence of a single-form operator come straight from the dictionary
               // entry.
               c.setSemanticForm(mfo.form);
               c.setSemanticPrecedence(mfo.op.precedence);
            } else {
               // With several forms the form stays 0 here and is resolved from the neighbours in
               // setChildFormAndPrecedences.
               c.setSemanticType(1);
               c.setSemanticForm(0);
            }
         } else if (c.isSpaceLike()) {
            c.setSemanticType(4);
         } else {
            c.setSemanticType(5);
         }

         // Types 2, 3 and 6 share one SyntaxInfo; any type not listed, such as spaces (4), gets
         // SyntaxInfo(4).
         switch (c.getSemanticType()) {
         case 1:
            c.setSyntaxInfo(new SyntaxInfo(1));
            break;
         case 5:
            c.setSyntaxInfo(new SyntaxInfo(2));
            break;
         case 2:
         case 3:
         case 6:
            c.setSyntaxInfo(new SyntaxInfo(5));
            break;
         default:
            c.setSyntaxInfo(new SyntaxInfo(4));
         }

         // recurse
         setChildTypes(c, require_schema_validity);

      }
   }

   /**
    * Resolves the form of each multi-form operator from its non-space neighbours: the "_pre_"
    * entry when only the right neighbour can be an operand, the "_post_" entry when only the left
    * one can, and otherwise the plain entry as infix, which needs operands on both sides. Children
    * that are not top-level embellished operators take their parent's form and precedence and are
    * not descended into. An operator with a "_pre_" entry at the start of a row before an atom
    * gets form 2 and that entry's precedence.
    */
   private final static void setChildFormAndPrecedences(Box b, int require_schema_validity)
   throws TNormalizationException {
      int N = b.getNumChildren();
      for (int i = 0; i < N; i++) {
         Box c = b.getChild(i);

         if (!BoxUtilities.isTopLevelEmbellishedOp(c)) {
            c.setSemanticForm(b.getSemanticForm());
            c.setSemanticPrecedence(b.getSemanticPrecedence());
            continue;
         }

         if ( c.getSemanticType() == 1 &&
             OperatorDictionary.isMultiForm( c.opLookupString() )    )
            {
               // find the nearest non-space neighbours on each side
               Box left = null;
               // Spaces are skipped on both sides; a side with no non-space box leaves its
               // neighbour null.
               for (int l = i - 1; left == null && l >= 0; l--) {
                  if (!b.getChild(l).isSpaceLike()) {
                     left = b.getChild(l);
                  }
               }
               Box right = null;
               for (int r = i + 1; right == null && r < N; r++) {
                  if (!b.getChild(r).isSpaceLike())
                     right = b.getChild(r);
               }

               OperatorProperty op;

               if (( op =
                  OperatorDictionary.simpleLookUp("_pre_"+c.opLookupString()) )
               != null
               && arePrefixOperatorSiblings(left, right) )
                  {
                     c.setSemanticForm(2);
                     c.setSemanticPrecedence(op.precedence);
                     continue;
                  }
               else if (( op =
                  OperatorDictionary.simpleLookUp("_post_"+c.opLookupString()) )
               != null
               && arePostfixOperatorSiblings(left, right) )
                  {
                     c.setSemanticForm(3);
                     c.setSemanticPrecedence(op.precedence);
                     continue;
                  }
               else
                  {
                     // Neither prefix nor postfix applies, so the plain dictionary entry is taken
                     // as the infix form.
                     op = OperatorDictionary.simpleLookUp(c.opLookupString());

                     if ( op == null ) {
                        // Above mode 3 a missing infix entry falls back to form 1 with precedence
                        // 1.
                        if (require_schema_validity <= 3)
                           tNormalizeError
                           ( Messages.getString
                               ("this operator does not have an infix form"),
                                  c);
                        else {
                           c.setSemanticForm(1);
                           c.setSemanticPrecedence(1);
                           debugLog("+++++++ defaulting form and precedence");
                        }
                     } else {
                        try {
                           if (insureAreInfixOperatorSiblings(left, c, right)) {
                              c.setSemanticForm(1);
                              c.setSemanticPrecedence(op.precedence);
                           }
                        } catch (TNormalizationException tne) {
                           // Only mode 4 recovers from missing operands, again with form 1 and
                           // precedence 1; other modes rethrow.
                           if (require_schema_validity != 4)
                              throw tne;
                           c.setSemanticForm(1);
                           c.setSemanticPrecedence(1);
                           debugLog("+++++++ defaulting form and precedence");
                        }
                     }
                  }
            }
         setChildFormAndPrecedences(c, require_schema_validity);
      }
   }



   /*
    * Returns how many operands follow the operator at step: an integral
    * sign with an operand two places to its right takes two (and that
    * operand is marked), everything else takes one.
    */
   private final static int identifyTrailingArgsAndBvars( Box b, int step )
   {
      int result = 1;
      char testChar = 0;
      char opChar = 0;
      Box testBox;
      Box opBox = b.getChild(step);
      // An infix operator takes one operand here; only prefix and postfix operators are checked
      // further.
      if (opBox.getSemanticForm() == 1)
         return result;
      // opChar is the first character of the core operator; it stays 0 for a box that is not an
      // embellished operator or whose core text is empty, and 0 matches no case below.
      if ( opBox.isEmbellishedOp() )
         {
            Box test = BoxUtilities.getCoreOperator(opBox);
            opChar = (test.getUData().length() > 0) ?
                  test.getUData().charAt(0) : 0;
         }

      // testChar is read from the box itself or its first child and only feeds the debug message
      // below; the switch relies on opChar.
      if ( opBox.children.size() != 0 )   // embellished operator row
         {
            testBox = opBox.getChild(0);
            testChar = (testBox.getUData().length() > 0) ?
                  testBox.getUData().charAt(0) : 0;

         }
      else
         // operator
         testChar = opBox.getUData().charAt(0);

      if (testChar!=opChar)
         debugLog("+++++++++++  opChars differ: testChar = "+(int)testChar+
            " opchar="+(int)opChar);

      switch (opChar)
      {
      case ('\u222b'):
         // The marked operand lies two places right of the integral sign, with one child between.
         // For integral, f, dx at step 0, dx at index 2 gets semantic type 7 and 2 is returned, so
         // precedenceParse extends the group over f and dx.
         int right_operand_cursor = step+2;
         if (right_operand_cursor >= b.getNumChildren())
            return result;
         Box right_operand = b.getChild(right_operand_cursor);
         if (right_operand.getSemanticType() != 5)
            return result;
         result++;
         right_operand.semantic_type = 7;
         break;
      default:
         break;
      }
      return result;
   }

   /**
    * Always throws, so callers may carry on after it as if the call did not return.
    */
   public final static void tNormalizeError(String err, Box target)
   throws TNormalizationException
   {
      throw new TNormalizationException(err, target);
   }

   /**
    * Non-strict: each single-child MRow that has a parent is unwrapped.
    */
   public final static void stripWrappers(Box b) {
      stripWrappers(b,false);
   }

   /**
    * Post-order: children are unwrapped first, then b itself, if it is an MRow (exact class) with
    * exactly one child and a parent, is replaced in the parent by that child; in strict mode only
    * when the child is itself exactly an MRow. The root, having no parent, is never removed.
    * Non-strict, MRow[MRow[x]] inside a row collapses to x there.
    */
   public final static void stripWrappers(Box b, boolean strictly) {
      for (int i = 0; i < b.children.size(); i++) {
         stripWrappers(b.getChild(i),strictly);
      }
      if (b.getNumChildren() != 1)
         return;
      if (b.getParent() == null)
         return;
      String this_class_name = "welmefen.schema.MRow";
      String child_class_name= "welmefen.schema.MRow";
      if (! b.getClass().getName().equals(this_class_name))
         return;

      if (!strictly || (b.getChild(0).getClass().getName().equals(child_class_name) )) {
         int i = b.getBoxID();
         b.getParent().removeChildAt(i);
         Box unwrap = b.removeChildAt(0);
         b.getParent().insertChildAt(unwrap, i);
         // The removed row's attributes are appended to those of the child taking its place, so
         // they are not lost.
         if (b.getAttributeList() != null)
            unwrap.appendAttributeList(b.getAttributeList());
      }
   }

   /**
    * Makes sure content sits inside MRow boxes, roughly the reverse of stripWrappers. Templates,
    * text nodes and plain Box nodes other than the view root are skipped. MAction and MFenced get
    * their own handling and return early; other boxes except MRow, MTable, MTr and MTd either have
    * all children gathered into one MRow (classes without a child limit) or each child wrapped on
    * its own (classes with a fixed count). Recursion then covers each child whose type field is
    * not 2.
    */
   public final static void insertWrappers(Box b) {
      if (b instanceof Template || b instanceof TextNode)
         return;

      String this_class_name = "welmefen.schema.Box";

      if ((b.getClass().getName().equals(this_class_name)) &&
      ( b != b.my_view.root))
         return;

      if (b instanceof MAction) {
         int actionType = ((MAction) b).getActionType();
         // Action type 2 wraps each non-MRow child separately; other types gather several children
         // into one row, except type 1, which like a single-child action only wraps the active
         // child. Only that row is then descended into.
         if (actionType == 2) {
            for (int i = 0; i < b.getNumChildren(); i++) {
               if (!b.getChild(i).getClass().getName().equals("welmefen.schema.MRow")) {
                  MRow newMRow = new MRow(b);
                  newMRow.addChild(b.getChild(i));
                  if (b.getChild(i).isReverseVideo())
                     newMRow.setReverseVideo(true);
                  b.setChild(newMRow, i);
               }
            }
         } else {
            Box subrow;
            if (b.getNumChildren() > 1 && actionType != 1) {
               MRow newMRow = new MRow(b);
               for (int i = 0; i < b.getNumChildren(); i++)
                  newMRow.addChild(b.getChild(i));
               b.removeAllChildren();
               b.addChild(newMRow);
               subrow = newMRow;
            } else {
               // An active child that is neither an MRow nor an MAction gets a new MRow around it;
               // subrow still names the child itself, so recursion starts inside it.
               subrow = ((MAction) b).getActiveChild();
               if (!subrow.getClass().getName().equals("welmefen.schema.MRow") &&
                !(subrow instanceof MAction)) {
                  MRow newMRow = new MRow(b);
                  newMRow.addChild(subrow);
                  b.setChild(newMRow, 0);
                  if (subrow.isReverseVideo())
                     newMRow.setReverseVideo(true);
               }

            }
            if (subrow != null && subrow.getNumChildren() > 0)
               insertWrappers(subrow);
         }
         return;
      }
      String cl_nam = b.getClass().getName();
      int num = b.getNumChildren();

      // An MFenced is replaced in its parent by the box MFenced.createDisplayPeer builds, which is
      // processed instead; the old node is detached, and a cursor on it moves to the replacement.
      if (cl_nam.equals("welmefen.schema.MFenced")) {
         Box newFence = MFenced.createDisplayPeer(b);
         b.getParent().setChild(newFence, b.getBoxID());
         if (b.isReverseVideo())
               newFence.setReverseVideo(true);
         insertWrappers(newFence);
         b.setParent(null);
         Cursor cursor = getCursor(b);
         if (cursor != null && cursor.getBox() == b)
            cursor.setBox(newFence);
         return;
      }

      if ( !cl_nam.equals("welmefen.schema.MRow") &&
            !(b instanceof MTable) &&
            !(b instanceof MTr) &&
            !(b instanceof MTd)) {

         // A limit of Integer.MAX_VALUE or more from EEquation.getMaxNumChildren marks a class
         // taking any number of children; MMultiscripts is handled like the fixed-count classes.
         if (EEquation.getMaxNumChildren(cl_nam) >= Integer.MAX_VALUE &&
               !cl_nam.equals("welmefen.schema.MMultiscripts")) {
            // A single child that is already an MRow, MStyle or plain Box is left as it is.
            if (!(num == 1 &&(
                  b.getChild(0).getClass().getName().equals("welmefen.schema.MRow") ||
                  b.getChild(0).getClass().getName().equals("welmefen.schema.MStyle") ||
                  b.getChild(0).getClass().getName().equals("welmefen.schema.Box")))) {
               boolean subrow = false;
               // With several children of which only one is not a plain Box, nothing is wrapped;
               // plain Box children do not count.
               if (num > 1) {
                  int num_true_kids = 0;
                  for (int i = 0; i < num; i++)
                     if (!b.getChild(i).getClass().getName().equals("welmefen.schema.Box"))
                        num_true_kids++;
                  if (num_true_kids == 1)
                     subrow = true;
               }

               if (subrow == false) {
                  MRow newMRow = new MRow(b);
                  for (int i = 0; i < num; i++)
                     newMRow.addChild(b.getChild(i));
                  fixReverseVideo(newMRow);
                  b.removeAllChildren();
                  b.addChild(newMRow);
                  // Text nodes move with the children into the new row.
                  for (int i = 0; i < b.getNumTextNodes(); i++)
                     newMRow.addTextNode(b.getTextNode(i));
                  b.removeAllTextNodes();
               }
            }
         } else {
            // Fixed-count classes: each child that is not an MRow, MStyle or plain Box gets its
            // own MRow at the same index, copying its reverse video.
            for (int i = 0; i < num; i++) {
               String child_cl_nam = b.getChild(i).getClass().getName();
               if (!child_cl_nam.equals("welmefen.schema.MRow") &&
                     !child_cl_nam.equals("welmefen.schema.MStyle") &&
                     !child_cl_nam.equals("welmefen.schema.Box")) {
                  MRow newRow = new MRow(b);
                  newRow.addChild(b.getChild(i));
                  if (b.getChild(i).isReverseVideo())
                     newRow.setReverseVideo(true);
                  b.setChild(newRow, i);
               }

            }
         }
      }
      for (int index = 0; index < b.getNumChildren(); index++) {
         if (b.getChild(index).type == 2)
            continue;
         insertWrappers(b.getChild(index));
      }
   }

   /**
    * True for a non-empty MTable in which each row has exactly two cells and the second cell
    * begins, possibly inside one MRow, with an MText whose text starts with "if" or "otherwise".
    * processFences uses it to accept a lone "{" before such a table.
    */
   public final static boolean isPiecewiseLike(Box b) {
      if (!(b instanceof MTable) || b.getNumChildren() == 0)
         return false;
      for (int i = 0; i < b.getNumChildren(); i++) {
         Box tr = b.getChild(i);
         if (tr.getNumChildren() != 2)
            return false;
         Box td2 = tr.getChild(1);
         if ((td2.getNumChildren() == 1) && (td2.getChild(0) instanceof MRow))
            td2 = td2.getChild(0);
         // An empty second cell yields a null first child, which fails the instanceof test.
         if (!((td2.getChild(0)) instanceof MText)
               || !(((td2.getChild(0).getAData().startsWith("if"))) || ((td2
                     .getChild(0).getAData().startsWith("otherwise")))))
            return false;

      }
      return true;
   }

   /**
    * Turns reverse video on for the row when every child other than a plain Box has it, so a row
    * of only plain Box children is turned on too. It never turns reverse video off, and an empty
    * row is left unchanged.
    */
   public final static void fixReverseVideo(Box mrow) {
      if (mrow.getNumChildren() == 0)
         return;

      boolean turnOnRV = true; //assuming it
      for (int i = 0; i < mrow.getNumChildren(); i++) {
         Box theChild = mrow.getChild(i);
         String child_class_name = "welmefen.schema.Box";
         if (!(theChild.getClass().getName().equals(child_class_name)))
            if (!theChild.isReverseVideo()) {
               turnOnRV = false;
               break;
            }
      }

      if (turnOnRV)
         if (!mrow.isReverseVideo())
            mrow.setReverseVideo(true);
   }

   /**
    * Groups the boxes from wrapper through operand_root, both children of one parent with
    * operand_root to the right, into a new MRow at wrapper's position, but only when something
    * other than space stands before wrapper or after operand_root; if the two already span the
    * row's content, nothing changes. The new row has the atom type (5) and is reverse video only
    * if wrapper and every box up to operand_root are.
    */
   public final static void fixWrapperMRow(Box wrapper, Box operand_root) {
      boolean get_out_of_jail = false;
      boolean right_get_out_of_jail = false;
      Box parent = wrapper.getParent();
      int position = wrapper.getBoxID();

      for (int i = 0; i < position; i++) {
         // something other than space precedes the wrapper
         get_out_of_jail |= (!parent.getChild(i).isSpaceLike());
      }

      for (int i = (operand_root.getBoxID() + 1); i < parent.getNumChildren(); i++) {
         // something other than space follows the operand
         right_get_out_of_jail |= (!parent.getChild(i).isSpaceLike());
      }

      boolean reverse_video_flag = wrapper.isReverseVideo();
      for (int child_step = wrapper.getBoxID() + 1; child_step <= operand_root.getBoxID();
      child_step++) {
         reverse_video_flag &= parent.getChild(child_step).isReverseVideo();
         if (!reverse_video_flag)
            break;
      }

      if (get_out_of_jail || right_get_out_of_jail) {
         MRow subrow = new MRow(parent);
         subrow.backPtr = wrapper.getBackPtr();
         subrow.setReverseVideo(reverse_video_flag);
         subrow.setSemanticType(5);
         // Children are removed at the same position until operand_root arrives there, then it is
         // moved too, so their order is kept.
         while (parent.getChild(position) != operand_root)
            subrow.addChild(parent.removeChildAt(position));

         subrow.addChild(parent.removeChildAt(position));
         parent.insertChildAt(subrow, position);
      }
   }

   /**
    * Replaces the shared list for all later calls; the array itself is kept, so later changes to
    * its elements are seen as well.
    */
   public static final void setFunctionNameList(String[] functionNameList) {
      Normalizer.functionNameList = functionNameList;
   }

   /**
    * True if MathMLDictionary knows the name as a function keyword or the name is in
    * functionNameList. The keyword test runs inside the loop, so with an empty list the result is
    * false.
    */
   private static final boolean isValidFunctionName( String fn_name ) {
      for (int i = 0; i < functionNameList.length; i++) {
         if (MathMLDictionary.getFunctionKeyword(fn_name) != -1)
            return true;
         else if (functionNameList[i].equals(fn_name))
            return true;
      }
      return false;
   }

   /**
    * Only a left box whose chain of MRow first children ends in the for-all operator U+2200 or the
    * exists operator U+2203 qualifies. The nearest non-whitespace box before right must then have
    * the exact adata ", then&nbsp;" for for-all or ", for which&nbsp;" for exists;
    * insertInvisibleTimes then inserts nothing between the two.
    */
   private static boolean isForallOrExistsExpression(Box left, Box right)
   {
      Box current_left = left;
      while (current_left != null && current_left.getClass().getName().equals(
      "welmefen.schema.MRow"))
         current_left = current_left.getChild(0);

      if ((current_left instanceof MO)
            && (current_left.getUData().equals(String.valueOf('\u2200')))) {
         // The search steps left from the box just before right, over whitespace as
         // BoxUtilities.isWhiteSpace judges it.
         Box current_right = right.getParent().getChild(right.getBoxID()-1);
         while ((current_right!=null)&&(BoxUtilities.isWhiteSpace(current_right))) {
            current_right = right.getParent().getChild(current_right.getBoxID() - 1);
         }
         if (current_right.getAData().equals(", then&nbsp;")) {
            return true;
         }
      } else if ((current_left instanceof MO)
            && (current_left.getUData().equals(String.valueOf('\u2203')))) {
         Box current_right = right.getParent().getChild(right.getBoxID()-1);
         while ((current_right!=null)&&(BoxUtilities.isWhiteSpace(current_right))) {
            current_right = right.getParent().getChild(current_right.getBoxID() - 1);
         }
         if (current_right.getAData().equals(", for which&nbsp;")) {
            return true;
         }
      }
      return false;
   }

   /**
    * debugging is a constant false, so every message is dropped.
    */
   private static void debugLog(String msg) {
      final boolean debugging = false;
      if (debugging)
         System.out.println(msg);
   }

   /**
    * True for the shape f(x): the name is a one-character MI, and right is "(" or a row leading to
    * it through first children, followed, skipping spaces, by a one-character MI or MN and then
    * ")". f, MRow[(, x, )] passes; sin(x) fails on the three-character name, and f(x+1) fails
    * because "+" follows x.
    */
   private static boolean isSimpleFunctionForm(Box mi_function_name, Box possible_mo) {
      Box mo_left = possible_mo;

      if (isMetaLParen(mo_left))
         while (mo_left != null &&
                !mo_left.getUData().equals("("))
            mo_left = mo_left.getChild(0);
      if (mo_left == null)
         return false;


      // The argument and closing parenthesis are sought among the siblings of the "(" found, not
      // in the row holding the name.
      Box parent = mo_left.getParent();
      Box mi_or_mn_arg = parent.getChild(mo_left.getBoxID() + 1);

      while ((mi_or_mn_arg != null) &&
             (mi_or_mn_arg.isSpaceLike()) &&
             (mi_or_mn_arg.getBoxID() < (parent.getNumChildren() - 2)))
         mi_or_mn_arg = parent.getChild(mi_or_mn_arg.getBoxID() +  1);

      if (mi_or_mn_arg == null)
         return false;

      Box mo_right = parent.getChild(mi_or_mn_arg.getBoxID() + 1);

      while ((mo_right != null) &&
             (mo_right.isSpaceLike()) &&
             (mo_right.getBoxID() < (parent.getNumChildren() - 1)))
         mo_right = parent.getChild(mo_right.getBoxID() +  1);

      if (mo_right == null)
         return false;
      if ((mi_function_name instanceof MI) &&
          (mi_function_name.getAData().length() == 1) &&
          (((mi_or_mn_arg instanceof MI) ||
           (mi_or_mn_arg instanceof MN))) &&
          (mi_or_mn_arg.getAData().length() == 1) &&
          (mo_left instanceof MO) &&
          (mo_left.getUData().equals("(") &&
           (mo_right instanceof MO) &&
           (mo_right.getUData().equals(")"))))
         return true;
      else
         return false;
   }

   private static boolean isSameCaseLetters(Box b1, Box b2,Box b3){
      if( b1 instanceof MI &&  b2 instanceof MI &&   b3 instanceof MI){
         char char1 = '0';
         char char2 = '0';
         char char3 = '0';
         // A multi-character udata leaves the placeholder '0', which is neither lower nor upper
         // case, so such a box fails; A, B, C and a, b, c pass, while A, b, C fails.
         if(b1.getUData().length() == 1) char1 = b1.getUData().charAt(0) ;
         if(b2.getUData().length() == 1) char2 = b2.getUData().charAt(0) ;
         if(b3.getUData().length() == 1) char3 = b3.getUData().charAt(0) ;

         if( (Character.isLowerCase(char1) && Character.isLowerCase(char2)
              && Character.isLowerCase(char3) )
            ||  (Character.isUpperCase(char1) && Character.isUpperCase(char2)
              && Character.isUpperCase(char3) ) )
            return true;
      }
      return false;
   }

   /**
    * True for an integer MN followed by an MFrac whose numerator and denominator are integer MN
    * boxes, as in 2 before 1/2; insertInvisibleTimes and checkSpecialConstruct treat such a pair
    * as one number.
    */
   public static boolean isMixedNumberSymbol(Box b1, Box b2) {
      if ( (b1 instanceof MN) &&
          BoxUtilities.isInteger(b1.getUData()) &&
          (b2 instanceof MFrac) &&
          ( b2.getChild(0) instanceof MN)  &&
          BoxUtilities.isInteger(b2.getChild(0).getUData()) &&
          ( b2.getChild(1) instanceof MN) &&
          BoxUtilities.isInteger(b2.getChild(1).getUData()) )  {
         return true;
      }
      return false;
   }

   /**
    * True for a decimal MN followed by an MOver whose base is an integer MN and whose child at
    * index 2 is the MO U+00AF, matching the layout fixDegenerateScripts gives MOver, with a
    * placeholder at index 1.
    */
   public static boolean isRepeatingDecimal(Box b1, Box b2) {
      if ( (b1 instanceof MN) &&
          BoxUtilities.isDecimal(b1.getUData()) &&
          (b2 instanceof MOver) &&
          ( b2.getChild(0) instanceof MN)  &&
          BoxUtilities.isInteger(b2.getChild(0).getUData()) &&
          (b2.getChild(2) instanceof MO) &&
          b2.getChild(2).getUData().equals(String.valueOf('\u00af')))  {
         return true;
      }
      return false;
   }
}
