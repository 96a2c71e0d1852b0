package welmefen.schema;

import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.OperatorProperty;
import welmefen.util.BoxUtilities;

/******************************************************************************/
/** Line breaking algorithm that picks break points by weighing depth and
 *  line-fill penalties.
 *
 *  The result is applied either to positioned boxes (adjustPositions) or
 *  as offsets (adjustOffsets).
 */
public class LineBreakManager implements AttributeConstants {
  ////----------------------------------
  /// Too-messy-to-tweak constants

  // Modifying the following probably requires a deeper understanding of
  // what the magic numbers mean

  /** Ratio of line width and lineBreakWidth we hope to fill on the current
      line before moving on to dump out things into the next line:  the
      smaller this value is the less likely we have to spend time
      choosing between multiple line-breaking possiblities  */
  private double fillLineRatio = 0.9;

  /** The weighting factor on how much do we value how full the current line
      is.  If close to 1, the algorithm tries to fill up the line.
      Else if close to 0, the algorithm tries to go for depth jumps. */
  private double fillLineWeighting = 0.2;

  /** Percentage of lineBreakWidth as maximum allowable indent */
  private static final float MAX_INDENT = 0.5f;

  /** Percentage of lineBreakWidth for idrefalign maximum allowable indent */
  private static final float MAX_INDENT_ID = 0.4f;

  /**
   * Marks a node where a break is forbidden or not yet chosen; findBestLineBreakStartingAtIthNode
   * compares penalties against this exact value, so it must stay unique and far above any real
   * penalty.
   */
  private static final double UNSET_PENALTY = 1.0e30;

  private static final String DEFAULT_LINEBREAKOP_ID = "%%dsi-linebreakop";
  private String mDSILineBreakId = DEFAULT_LINEBREAKOP_ID;
  
  // Used to speed up getDepthPenalty(int)
  private static final int NUM_DEPTH_PRECOMPUTED_VALS = 16;
  /**
   * Penalty per depth for depths 0 to 15; the values only increase, so breaking at shallow nesting
   * is always cheaper than breaking deep inside an expression.
   */
  private static final double[] DEPTH_PENALTY = {
    0.05, 0.0909091, 0.173554, 0.248685, 0.316987,
    0.379079, 0.435526, 0.486842, 0.533493, 0.575902,
    0.614457, 0.649506, 0.681369, 0.710336, 0.736669,
    0.760608 };

  //--------------
  /// Main data

  /** An MTd or MStyle node that at least is the parent of
   *  an MO with a linebreak attribute */
  private Box lineBreakNode;
  private Equation eq;

  private int lineBreakWidth;
  private int defaultIndent;
  
  /// The following Vectors always have the same size
  // the leaf nodes of the line-breaking subtree
  private Vector<Box> mNodes = new Vector<Box>();
  // the depth of the nodes
  private Vector<Integer> mDepths = new Vector<Integer>();


  /** MTd and MStyle nodes encountered while gathering the nodes. */
  private Vector<Box> mRowNodes = new Vector<Box>();


  //-----------------
  /// Output data

  /** The computed "optimal" line-breaking points. */
  private Vector<Integer> mLineBreaks = new Vector<Integer>();

  /** The computed indentation of each line */
  private Vector<Integer> mIndents = new Vector<Integer>();

  private boolean ignoreWidthForIndent;

  private boolean hasLineBreakOp = false;

  /******************************************************************************/
  /** The "lineBreakNode" is a pointer to the parent node of the "linebreak" MO's.
   *  One MTd can contain several line-breaking MO's, and we want to find the
   *  parent MTd that encompassing them all, so we allow the caller to tell us
   *  which is it.
   *
   *  @param lineBreakNode node points to a node that's an MTd or an MStyle
   *  @param lineBreakWidth The width we want to break up an equation into
   *                        chuncks.
   *  @param defaultIndent when we indent, how much do we indent
   */
  public LineBreakManager(Box lineBreakNode,
                          int lineBreakWidth, int defaultIndent) {
    this.lineBreakNode = lineBreakNode;
    eq = this.lineBreakNode.my_view;

    this.lineBreakWidth = lineBreakWidth;
    this.defaultIndent = defaultIndent;
  }


  //---------------------------------------------------
  //- handleLineBreak
  //---------------------------------------------------
  /******************************************************************************/
  /** Break up the equation at the "best" places with the most even indentation,
   *  and then alter the offsets of the boxes inside this MTd.
   *  @return True if we found meaningful break points, otherwise false
   */
  public boolean handleLineBreak() {
    return handleLineBreak(false);
  }


  
 //---------------------------------------------------
  //- handleLineBreak
  //---------------------------------------------------
  /******************************************************************************/
  /** Break up the equation at the "best" places with the most even indentation,
   *  and then alter the positions of the boxes inside this MTd.
   *  The parameter chooses whether the box positions or the box offsets
   *  are adjusted.
   *  @return True if we found meaningful break points, otherwise false
   */
  
  public boolean handleLineBreak(boolean positioned) {
    if (lineBreakNode instanceof MTd || lineBreakNode instanceof MStyle) {
      clearAllStates();

      if (eq instanceof EEquation) {
        // Fill the whole line for EEquation
        fillLineRatio = 1.0;
      } else {
        // Use a line-fill ratio that drops from 100% to 85% as the line
        // width grows relative to the point size.
        fillLineRatio = 1.1 - 0.0025 * Math.min(
                100, Math.max(40, lineBreakWidth / eq.getPointSize()));
      }

      // The line fill weighting may be overridden by an attribute
      try {
        // When the attribute is absent or not a number, the exception is swallowed and the
        // previous weighting stays in effect.
        fillLineWeighting =
          Double.parseDouble(lineBreakNode.getAttributeByKey((short) 118));
      } catch (Exception e) {
      }

      // Only rows placed directly under the root or in a table take their line width into account
      // for center and right alignment.
      if (lineBreakNode.getParent() == eq.root ||
          lineBreakNode.getParent() instanceof MTable) {
        ignoreWidthForIndent = false;
      } else {
        ignoreWidthForIndent = true;
      }
          
      gatherLineBreakNodes(lineBreakNode, 0);

      // Line-breaking operators are rewritten only when the content does not fit; narrower content
      // is still passed to computeLineBreaks.
      if (lineBreakNode.getWidth() >= lineBreakWidth) {
        handleAutoBreaksOnOps();
      }

      computeLineBreaks();
      
      // No breaks means the whole content fits on one unforced line, and the box offsets stay
      // untouched.
      if (mLineBreaks.size() == 0) return false;
      if (positioned) adjustPositions();
      else adjustOffsets();
    } else {
      return false;
    }
    return true;
  }

  /******************************************************************************/
  /** Recursively goes through the subtree and gather the potential line-breaking
      spots */
  private void gatherLineBreakNodes(Box rootNode, int depth) {
    // mNodes and mDepths are parallel; each leaf adds exactly one entry to both, and later code
    // indexes them with the same index.
    assert(mNodes.size() == mDepths.size());

    if (rootNode instanceof MTd || rootNode instanceof MStyle) {
      mRowNodes.add(rootNode);

      // Only MRow subclasses of MTd or MStyle with two or more children raise the depth.
      if (rootNode instanceof MRow && rootNode.getNumChildren() > 1) {
        // A row with at least two children adds a level of depth
        depth ++;
      }
    }

    // Operator precedence decides the depth of the children, starting one
    // level lower
    boolean inferDepth = BoxUtilities.shouldInferDepth(rootNode);

    Stack stack = new Stack(); // Stack of int's
    if (inferDepth) {
      // Inferred depth starts one level lower so that the first operator push brings it back to
      // the row depth; the 0 sentinel is below any operator precedence.
      depth --;
      stack.push(0);
    }

    Stack fenceStack = new Stack();

    // Go through all my children to see where they should go.
    for (int i=0; i<rootNode.getNumChildren(); i++) {
      Box node = rootNode.getChild(i);
      if (node instanceof MRow || node instanceof MStyle) {
        // A row, thus recursively add the nodes to the corresponding depth
        gatherLineBreakNodes(node, depth);
      } else if (node instanceof MPhantom && ((MPhantom)node).isPhantomMode()) {
        // A phantom in phantom mode, thus also recursively add the nodes to the
        // corresponding depth
        gatherLineBreakNodes(node, depth);
      } else {  // A single node which is not an MRow
        // account for the depth jumps in the operators that imply depth
        // change                            
        Box realNode = BoxUtilities.getEmbellishedNodeBase(node);
        if (inferDepth &&
            realNode instanceof MO) {
          OperatorProperty prop = ((MO)realNode).getOperatorProperty();
          if (prop.isLFence()) {
            fenceStack.push(1);
            depth ++;
          } else {
            if (prop.isRFence()) {
              // A right fence without a matching left fence leaves the depth unchanged, so
              // unbalanced fences cannot push the depth below its start.
              if (fenceStack.size() > 0) {
                depth--;
                fenceStack.pop();
              }
            } else {
              int newDepth = BoxUtilities.getOperatorPrecedence(
                  (MO)realNode);
              int top = ((Integer)stack.peek()).intValue();              
              if (newDepth < top) {
                // Pops every operator of higher precedence, dropping one depth level each, until
                // the stack top is no higher than the new operator; an empty stack counts as equal
                // and ends the loop.
                while (true) {
                  depth --;
                  stack.pop();
                  top = (stack.size() == 0 ?
                         newDepth : ((Integer)stack.peek()).intValue());
                  if (newDepth >= top) break;
                } // while (true)
              }
              // Equal precedence stays at the same depth; only a higher precedence adds a level.
              if (newDepth > top) {
                depth ++;
                stack.push(newDepth);
                
                // Now we need to fix the depth of the last operand if the
                // current node appears to be a relational or binary op
                String op = realNode.getUData();
                // Taken before the current node is added, so this is the operand just to its left.
                Box nodeBefore = mNodes.size()>0 ?
                    mNodes.elementAt(mNodes.size()-1) : null;
                
                if (OperatorDictionary.isRelationalOp(op) ||
                    ((MO)realNode).isBinary()) {
                  // only if the prev node is *not* an operator
                  if (!(BoxUtilities.getEmbellishedNodeBase(nodeBefore)
                          instanceof MO) &&
                      mDepths.size() > 0) {
                    // The preceding operand is pulled to the operator's new depth, so a break
                    // around the operator weighs both sides alike.
                    mDepths.setElementAt(depth,
                                         (mDepths.size()-1));
                                         
                  }
                }
              }              
            }
          }
        }
  
        mNodes.add(node);
        mDepths.add(Integer.valueOf(depth));
      } // else if the node is not an MRow
      // Runs for every child, rows included, after their depth has been recorded.
      if (BoxUtilities.shouldInferFunctionCallBefore(node)) {
        BoxUtilities.markAsFunctionCall(node, false);        
      } else if (BoxUtilities.shouldInferFunctionCallAfter(node)) {
        BoxUtilities.markAsFunctionCall(node, true);        
      }
    }
  }


  /******************************************************************************/
  /** Handles the line-breaking operators when the equation is wider than
      the line.  The first line-breaking operator supplies the id that
      later ones align to; later operators marked "dsi-linebreakop" become
      forced newlines, and those with "auto" alignment are aligned to
      that id.
  */
  private void handleAutoBreaksOnOps() {
    boolean first = true;
    for (int i=0; i<mNodes.size(); i++) {
      Box realNode = BoxUtilities.getEmbellishedNodeBase (
          mNodes.elementAt(i));

      if (realNode instanceof MO) {
        if (((MO)realNode).getOperatorProperty().isLineBreakOp()) {
          if (first) {
            first = false;
            // Always use the first linebreakop's identifierpos as the
            // id to interpret all the other linebreakops whose
            // linebreakstyle is auto
            String dsiLineBreakId = realNode.getAttributeByKey(
                (short) 66);
            // An identifierpos already set on the first operator becomes the shared id; otherwise
            // the default id is written onto it so later operators can find it.
            if (dsiLineBreakId.length() > 0) {
              mDSILineBreakId = dsiLineBreakId;
            } else {
              // Give the first linebreakop the current id
              realNode.setInternalAttributeByKey(
                  (short) 66, mDSILineBreakId); // identifierpos
            }

            hasLineBreakOp = true;
          }
          else {
            // Turn "dsi-linebreakop" into a forced newline
            if (realNode.getAttributeByKey((short) 73).
                             equals("dsi-linebreakop")) {
              realNode.setInternalAttributeByKey(
                  (short) 73, "newline");
            }
            
            // If linebreakstyle=auto, then change the operator's
            // alignment to "id" with idrefpos set to the current id, so that
            // all the following linebreak operators will break in alignment.
            if (realNode.getAttributeByKey((short) 110).equals("auto")) {
              realNode.setInternalAttributeByKey((short) 110, "id");
              realNode.setInternalAttributeByKey(
                  (short) 112, mDSILineBreakId); // idrefpos
            }
          }
        } 
      } // if Node is MO
    } // for each child
  }
  
  //---------------------------------------------------
  //- computeLineBreaks
  //---------------------------------------------------
  /******************************************************************************/
  /** Computes the line-breaking information:
      the node after which we must break the equation and
      the # of pixels we're supposed to indent each line.
      
      Modifies the following instance vars:
      mLineBreaks, mIndents.
   */
  private void computeLineBreaks() {

    assert(mNodes.size() == mDepths.size());

    // startNodeIdx is the first node of the current line, lastEndNodeIdx the
    // end node found for the previous line and nextIdx the node where the
    // search for the next break starts
    int startNodeIdx = 0, endNodeIdx = 0, lastEndNodeIdx = 0;
    int breakIdx = -1;
    int numNodes = mNodes.size();
    int nextIdx = 0;

    // Each pass produces one line: one indent and at most one break entry.
    while (nextIdx < numNodes) {
      lastEndNodeIdx = endNodeIdx;
      // The next line starts right after the previous break, which can lie before the previous end
      // node when breaking before a node.
      startNodeIdx = breakIdx + 1;
      String[] ret = getAlignmentAndOffset(lastEndNodeIdx, false);
      String alignment = ret[0];
      String offset = ret[1];
      int indent = getIndentation(startNodeIdx, 0, lastEndNodeIdx,
                                  alignment, offset);

      mIndents.add(Integer.valueOf(indent));

      // When the previous break ended before its end node, the search restarts right after the
      // break so the skipped nodes are considered again.
      if (breakIdx > 0 && breakIdx < endNodeIdx &&
          mNodes.elementAt(endNodeIdx).getWidth() > 0) {
        nextIdx = breakIdx + 1;
      }

      int[] bestBreakIdx = findBestLineBreakStartingAtIthNode(
          startNodeIdx, nextIdx, indent, lineBreakWidth);
      breakIdx = bestBreakIdx[0];
      endNodeIdx = bestBreakIdx[1];

      // Center and right indents depend on the line's width, which is only known once the break is
      // chosen, so the first indent is replaced.
      if (alignment.equals("center") || alignment.equals("right")) {
        // Center or right alignment depends on the width of the line
        indent = getIndentation(startNodeIdx, breakIdx, lastEndNodeIdx,
                                alignment, offset);
        mIndents.setElementAt(Integer.valueOf(indent), mIndents.size() - 1);
      }

      assert(breakIdx <= numNodes);
      // A single line that reaches the last node without a forced break means no breaking is
      // needed, so its indent is dropped to keep both vectors empty.
      if (mLineBreaks.size() == 0 && breakIdx == numNodes - 1 &&
          !BoxUtilities.isForcedLinebreak(mNodes.elementAt(breakIdx))) {
        mIndents.removeAllElements();
      } else {
        mLineBreaks.add(Integer.valueOf(breakIdx));
      }

      // Advances the search past the end node; this keeps the loop moving forward.
      nextIdx = endNodeIdx + 1;
    }
    
    // With more than one line, the last line uses the last-line
    // alignment and indent shift.
    if (mLineBreaks.size() > 1) {
      // Recomputes the last line with the last-line alignment attributes, which the loop cannot
      // know in advance.
      String[] ret = getAlignmentAndOffset(lastEndNodeIdx, true);
      String alignment = ret[0];
      String offset = ret[1];
      int indent = getIndentation(startNodeIdx, breakIdx, lastEndNodeIdx,
                                  alignment, offset);
      mIndents.setElementAt(Integer.valueOf(indent),
          mIndents.size() - 1);
    }
    
  }

  //------------------------------------------------
  // Adjust Node Positions
  // ------------------------------------------------
  private void adjustPositions() {
    assert(mLineBreaks.size() == mIndents.size());

    int numLines = mLineBreaks.size();
    int lineHeight= lineBreakNode.getHeight();
    Rectangle r = new Rectangle();
    int originX = lineBreakNode.getLeft();
    int originY = lineBreakNode.getTop();
    r.x = originX;          // old top/left x position
    r.y = originY;
    int currentOffset = 0;
    int nodeIdx = 0;

    for (int l=0; l<numLines; l++) {
      int bNodeIdx = mLineBreaks.elementAt(l).intValue();
      int lineShift = mIndents.elementAt(l).intValue();

      // Determine the bounding box for the updated line.
      Box fNode = mNodes.elementAt(nodeIdx);
      Box lNode = mNodes.elementAt(bNodeIdx);

      int newWidth = lNode.getLeft() + lNode.getWidth() - fNode.getLeft() +
                     lineShift;

      // The box grows only; it is never narrowed below its earlier width.
      if (newWidth > r.x + r.width) {
        r.width = newWidth - r.x;
      }

      if (l == numLines-1) {
        r.height = currentOffset + lineHeight - r.y;
      }

      // Moves the first node of the line to the origin plus the indent, keeping the spacing inside
      // the line.
      int shift = originX + lineShift - fNode.getLeft();
      for (int n=nodeIdx; n <= bNodeIdx; n++) {
        mNodes.elementAt(n).left += shift;
        mNodes.elementAt(n).top += currentOffset;
      }
      // Each following line sits one line height plus 5 pixels lower.
      currentOffset += (lineHeight + 5);
      nodeIdx = bNodeIdx + 1;
    }

    lineBreakNode.updateLineBreakInfo(r);
  }

  
  //------------------------------------------------
  // Adjust Node Offsets
  // ------------------------------------------------
  private void adjustOffsets() {
    assert(mLineBreaks.size() == mIndents.size());

    int numLines = mLineBreaks.size();
    Equation eq = lineBreakNode.my_view;
    int lineHeight= eq.root.getHeight();
    Rectangle r = new Rectangle();
    int originX = lineBreakNode.getHPos();
    int originY = lineBreakNode.getVPos();
    r.x = originX;          // old top/left x position
    r.y = originY;
    int currentOffset = 0;
    int nodeIdx = 0;

    for (int l=0; l<numLines; l++) {
      int bNodeIdx = mLineBreaks.elementAt(l).intValue();
      int lineShift = mIndents.elementAt(l).intValue();

      // Determine the bounding box for the updated line.
      Box fNode = mNodes.elementAt(nodeIdx);
      Box lNode = mNodes.elementAt(bNodeIdx);
      // Break and indent lists on the equation are appended to, not cleared here.
      eq.breaks.add(lNode.getRight());
      eq.indents.add(lineShift);

      int newWidth = lNode.getRight() - fNode.getHPos() + lineShift;
      if (newWidth > r.x + r.width) {
        r.width = newWidth - r.x;
      }

      if (l == numLines-1) {
        r.height = currentOffset + lineHeight - r.y;
      }

      // Horizontal shift for the nodes on this line
      int shift = originX + lineShift - fNode.getHPos();
      for (int n=nodeIdx; n <= bNodeIdx; n++) {
        mNodes.elementAt(n).setHOffset(shift);
        mNodes.elementAt(n).setVOffset(currentOffset);
      }
      currentOffset += (lineHeight + 5);
      nodeIdx = bNodeIdx + 1;
    }

    eq.setTrueBoundingBox(r);
  }


//---------------------------------------------------------------------
// GetAlignmentAndOffset
//---------------------------------------------------------------------
  /******************************************************************************/
  /***
   * Get the alignment and the indent shift for the line starting at the
   * given node (first, middle or last line)
   */
  private String[] getAlignmentAndOffset(int bestIndex, boolean isLast) {
    // handle the alignment and indenting
    // Use the indent values of the node's embellished base
    String alignment;
    String offset;
    String[] ret = new String[2];
    Box boxNode = BoxUtilities.getEmbellishedNodeBase(
        mNodes.elementAt(bestIndex));

    // Index 0 is the first line, which reads the first-line attributes, falling back to the
    // general ones when they say indentalign or indentshift.
    if (bestIndex==0) {
      alignment = boxNode.getAttributeByKey((short) 113);
      if (alignment.equals("indentalign")) {
        alignment = boxNode.getAttributeByKey((short) 110);
      }
      offset = boxNode.getAttributeByKey((short) 114);
      if (offset.equals("indentshift")) {
        offset = boxNode.getAttributeByKey((short) 111);
      }
    } else if (!isLast) {
      alignment = boxNode.getAttributeByKey((short) 110);
      offset = boxNode.getAttributeByKey((short) 111);
    } else {
      alignment = boxNode.getAttributeByKey((short) 115);
      if (alignment.equals("indentalign")) {
        alignment = boxNode.getAttributeByKey((short) 110);
      }
      offset = boxNode.getAttributeByKey((short) 116);
      if (offset.equals("indentshift")) {
        offset = boxNode.getAttributeByKey((short) 111);
      }
    }   
  
    // An auto-aligned linebreakop is turned into an id alignment on the shared id and the change
    // is written back to the node.
    if (alignment.equals("auto") &&
        boxNode.getAttributeByKey((short) 73).
                    equals("dsi-linebreakop")) {
      alignment = "id"; // idref
      boxNode.setInternalAttributeByKey((short) 110, "id");
      boxNode.setInternalAttributeByKey(
          (short) 112, mDSILineBreakId); // idrefpos
    }
    ret[0] = alignment;
    ret[1] = offset;
    return ret;
  }
  
  //---------------------------------------------------
  //- getIndentation
  //---------------------------------------------------
  /******************************************************************************/
  /** The actual indentation will be within the range
      [0..(lineBreakWidth-lineWidth)], where the line width is measured
      from the node at startIdx to the end of the node at breakIdx.
      
      @return indentation The number of pixels to indent.
   */
  private int getIndentation(int startIdx, int breakIdx, int endIdx,
                             String alignment, String offset) {
    // endIdx is the end node of the previous line, so the line starts at it or just after it.
    assert(startIdx == endIdx || startIdx == endIdx + 1);

    int indentation = 0;
    Box boxNode = mNodes.elementAt(endIdx);

    // Compute the length of the line starting at startIdx
    int lineWidth = mNodes.elementAt(breakIdx).getHPos()
                    + mNodes.elementAt(breakIdx).getWidth()
                    - mNodes.elementAt(startIdx).getHPos();

    // Compute how much to indent in terms of pixels
    int amt = defaultIndent; 
    if (boxNode.hasAttribute("dsi:indentamount")) {
      try {
        amt = Integer.parseInt(boxNode.getAttributeByKey((short) 119));
      } catch (NumberFormatException e) {
      }
    }

    // When at higher depths, we should indent the left by bigger amounts
    indentation = mDepths.elementAt(endIdx).intValue() * amt;

    // And cut it off at a reasonable limit
    if (indentation > MAX_INDENT * lineBreakWidth) {
      indentation = Math.round(MAX_INDENT * lineBreakWidth);
    }

    if (alignment.equals("auto")) {
      // Auto leaves the first line unindented and keeps the depth indent on later lines.
      if (startIdx == 0) {  // first line
        indentation = 0;
      }
    } else if (alignment.equals("left")) {
      // Align each line to the left margin
      indentation = 0;
    } else if (alignment.equals("center")) {
      // Center each line
      if (breakIdx > startIdx && !ignoreWidthForIndent) {
        indentation = (lineBreakWidth - lineWidth) / 2;
      } else {
        indentation = 0;
      }
    } else if (alignment.equals("right")) {
      // Right justify the lines
      if (breakIdx > startIdx && !ignoreWidthForIndent) {
        indentation = lineBreakWidth - lineWidth;
      } else {
        indentation = 0;
      }
    } else if (alignment.equals("id")) {
      if (isOnFirstLine(startIdx)) {
        // The first line is not indented
        indentation = 0;
      } else {
        // Indent to the position of the node with the referenced id
        assert(mLineBreaks.size() > 0);
        assert(endIdx >= mLineBreaks.elementAt(0).intValue());
        Box realNode = BoxUtilities.getEmbellishedNodeBase(boxNode);

        indentation =
            getIndentToID(realNode,
                          realNode.getAttributeByKey((short) 112),
                          endIdx,
                          indentation,
                          amt);

        if (indentation > MAX_INDENT_ID * lineBreakWidth) {
          // Cut the indentation off at reasonable limit
          indentation = Math.round(MAX_INDENT_ID * lineBreakWidth);
        }
      }
    }

    // Shift the indentation by the user specified amount
    try {
      // A non-numeric offset is printed and ignored, leaving the indent as computed.
      indentation += Integer.parseInt(offset);
    } catch (NumberFormatException e) {
      System.out.println(e);
    }

    // Cut off the indentation at 0 and the maximum allowable length of line
    if (indentation < 0) {
      indentation = 0;
    } else if (indentation + lineWidth > lineBreakWidth) {
      indentation = Math.max(0, lineBreakWidth - lineWidth);
    }

    return indentation;
  }



  /******************************************************************************/

  private boolean isOnFirstLine(int nodeIdx) {
    // With no breaks yet recorded, every node counts as on the first line.
    if (mLineBreaks.size() == 0 ||
        nodeIdx <= mLineBreaks.elementAt(0).intValue()) {
      return true;
    }
    return false;
  }




  /******************************************************************************/

  private int getIndentToID(Box realNode,
                            String id,
                            int endIdx,
                            int indentation,
                            int indentAmount) {
    // Don't do indent to id when there is no line breaks.
    if (mLineBreaks.size() == 0) return indentation;

    // The first matching node on or before the end node decides the indent.
    for (int i=0; i<=endIdx; i++) {
      Box actNode = mNodes.elementAt(i);
      int newIndentation = getIndentToIDRecursive(actNode, id, i);
      if (newIndentation >= 0) {
        indentation = newIndentation;

        // Breaks on "dsi-linebreakop" get an indentation based on the
        // indent amount
        if (realNode.getAttributeByKey((short) 73).equals(
                        "dsi-linebreakop")) {
          if (BoxUtilities.isRootLevelLineBreak(
              lineBreakNode)) {
            // A match before the end node indents one amount past the id position; a match at the
            // end node itself uses a fixed indent amount.
            if (i < endIdx && i < mNodes.size()) {
              indentation += indentAmount;
            } else {
              if (realNode instanceof MO &&
                  ((MO)realNode).getOperatorProperty().isLineBreakOp()) {
                indentation = indentAmount;
              } else {
                if (hasLineBreakOp) {
                  // Other breaks get double the amount when line-breaking operators were handled,
                  // which sets them apart from those operator breaks.
                  indentation = 2 * indentAmount;
                } else {
                  indentation = indentAmount;
                }
              }
            }
          } else {
            indentation = 0;
          }
        } 

        return indentation;
      }
    }

    // Look for the id in the previous siblings of the line-breaking node
    // and of its ancestors.
    Box Node = lineBreakNode;
    while (Node != null) {
      Box prevSibling = (Box)Node.getPreviousSibling(false);
      while (prevSibling != null) {
        int newIndentation = getIndentToIDRecursive(prevSibling, id,
                                                    mNodes.size());
        if (newIndentation >= 0) {
          return newIndentation;
        }
        prevSibling = (Box)prevSibling.getPreviousSibling(false);
      }
      Node = Node.getParent();
    }

    // Didn't find any ID's, so just return the given indentation
    return indentation;
  }



  /******************************************************************************/
  /**
   * @return relative pixel offset (to the left)indent amount required, -1 if
   * id not found.
   */
  private int getIndentToIDRecursive(Box actNode, String id, int endIdx) {

    String identifierpos = actNode.getAttributeByKey((short) 66);
    if (identifierpos.length() > 0 && identifierpos.equals(id)) {
      // Nodes outside the gathered list return their horizontal position.
      if (endIdx == mNodes.size()) {
        // Node outside the line-breaking nodes: use its own position
        return actNode.getHPos();
      }

      // Don't consider alignment after the last line break
      if (endIdx >
       mLineBreaks.elementAt(mLineBreaks.size()-1).intValue()) {
        return -1;
      }

      // Look for which line the endIdx is on, and base off from there
      for (int l=0; l<mLineBreaks.size(); l++) {
        if (endIdx <= mLineBreaks.elementAt(l).intValue()) {
          // The indent is the node's position relative to the start of its line plus that line's
          // indent; line 0 counts from position 0.
          int newline = ((l>0) ?
            mNodes.elementAt(
            mLineBreaks.elementAt(l-1).intValue()+1).getHPos() :
            0);

          return (mIndents.elementAt(l).intValue() +
                  actNode.getHPos() - newline);
        }
      }
      return -1;
    } else {
      for (int i=0; i<actNode.getNumChildren(); i++) {
        int newIndentation = getIndentToIDRecursive(
                                        actNode.getChild(i), id, endIdx);
        // A child match at position 0 is treated as not found.
        if (newIndentation > 0) return newIndentation;
      }
    }


    return -1;
  }


  /**
   * Returns {index of the last node on the line, index of the node the break was chosen at}; these
   * differ when breaking before a node.
   */
  private int[] findBestLineBreakStartingAtIthNode(int begNodeIdx,
                                                   int i,
                                                   int lineShift,
                                                   int lineBreakWidth) {

    String lineBreakClass;
    double lowestPenalty = UNSET_PENALTY;
    double highestPenalty = UNSET_PENALTY;
    double nodePenalty;

    int returnVal[] = new int[2];
    int startIdx = i;
    int bestIndex = i;
    int bestNodeIdx = i;
    int maxNodeIdx = begNodeIdx;

    int startNodeHPos = mNodes.elementAt(i).getHPos();
    int lineEndIdxX = lineShift +
                      mNodes.elementAt(i).getRight() -
                      startNodeHPos;
    Box currentNode;

    // Continue while the line still fits, or no breakable node was found yet
    while (lowestPenalty > 0.0 &&
           (lineEndIdxX <= lineBreakWidth * fillLineRatio ||
            maxNodeIdx == begNodeIdx)) {
      currentNode = mNodes.elementAt(i);

      lineBreakClass = BoxUtilities.getLineBreakStyle(currentNode);

      // We have to make sure the neighbouring nodes don't have
      // dsi:break=nobreak
      boolean prevNextCombo = false;
      // A non-operator next to a nobreak node cannot take a break itself.
      if (!(currentNode instanceof MO) &&
          !(currentNode instanceof MSpace)) {
        if (i > 0) {
          Box prevNode = mNodes.elementAt(i-1); 
          if (prevNode.getAttributeByKey((short) 73).equals(
                "nobreak")) {
            prevNextCombo = true;
          }
        }
        if (!prevNextCombo && i < mNodes.size()-1) {
          Box nextNode = mNodes.elementAt(i+1); 
          if (nextNode.getAttributeByKey((short) 73).equals(
                "nobreak")) {
            prevNextCombo = true;
          }
        }
      }

      if (lineBreakClass != null) {
        if (prevNextCombo) {
          nodePenalty = UNSET_PENALTY;
        } else {
          int prevIdx = i-1;
          int nextIdx = i+1;
          nodePenalty = computePenalty(
              prevIdx >= begNodeIdx ?
                mNodes.elementAt(prevIdx): null,
              currentNode,
              nextIdx < mNodes.size() ? mNodes.elementAt(nextIdx) : null,
              mDepths.elementAt(i).intValue(),
              lineEndIdxX,
              lineBreakClass);
        }

        // Remember the last node where a break is possible at all
        if (nodePenalty != UNSET_PENALTY) {
          maxNodeIdx = i;
        }

        // With the same penalty, the later node wins, so that as much as
        // possible goes on the current line
        if (nodePenalty <= lowestPenalty &&
            !(i == startIdx && lineBreakClass.equals("before"))) {
          lowestPenalty = nodePenalty;
          bestNodeIdx = i;

          // If we're breaking before the node, the line ends at the node before
          bestIndex = (lineBreakClass.equals("before") ? (i-1) : i);
        }
      }

      i++;

      if (i < mNodes.size()) {
        // If the next node breaks before itself, the line ends at the
        // previous node
        if (BoxUtilities.getLineBreakStyle(
              mNodes.elementAt(i)).equals("before")) {
          lineEndIdxX = lineShift +
                        mNodes.elementAt(i-1).getRight() -
                        startNodeHPos;
        } else {
          lineEndIdxX = lineShift +
                        mNodes.elementAt(i).getRight() -
                        startNodeHPos;
        }
      } else {
        lineEndIdxX = lineShift +
                      mNodes.elementAt(i-1).getRight() -
                      startNodeHPos;
        // We reached the end of the list.  If the rest fits, it all goes
        // on this line.
        if (lineEndIdxX <= lineBreakWidth) {
          lowestPenalty = 0.0;
          bestNodeIdx = mNodes.size()-1;
          bestIndex = mNodes.size()-1;
        }
        break;
      }
    }
    // When every allowed break was worse than unset but the line overflowed, the last allowed
    // break is used rather than none.
    if (lowestPenalty == UNSET_PENALTY && // Nothing is a good breaking point
        lineEndIdxX > lineBreakWidth &&     // have exceeded the window
        maxNodeIdx != begNodeIdx)        // Not one bad iteration
    {
      // Just break at the last node where a break was possible
      bestIndex = maxNodeIdx;
      bestNodeIdx = maxNodeIdx;
    }

    // May get bestIndex before the start node when breaking before it,
    // so we need to correct it.
    if (bestIndex < startIdx) {
      bestIndex = startIdx;
    }

    returnVal[0] = bestIndex;
    returnVal[1] = bestNodeIdx;
    return returnVal;
  }

  private double computePenalty(Box prevNode, Box breakNode, Box nextNode,
                                int depth, int lineEndX,
                                String lineBreakClass) {
    String realClass;
    prevNode = BoxUtilities.getEmbellishedNodeBase(prevNode);
    breakNode = BoxUtilities.getEmbellishedNodeBase(breakNode);
    nextNode = BoxUtilities.getEmbellishedNodeBase(nextNode);


    // The node's own linebreak attribute, which the checks below may override.
    realClass = breakNode.getAttributeByKey((short) 73);
    double nodePenalty;

    // Weighted mix of the depth and line-fill penalties
    nodePenalty =
      ((1-fillLineWeighting) * getDepthPenalty(depth)) +
      fillLineWeighting * getLineFillPenalty(lineEndX);
    if (BoxUtilities.isForcedLinebreak(
        breakNode)) {
      // Forced line breaks always break
      realClass = "newline";
    } else if (BoxUtilities.isInvisibleTimesBreak(
        lineBreakClass, prevNode, nextNode)) {
      realClass = "nobreak";
    } else if (BoxUtilities.isApplyFunctionPenalty(
        lineBreakClass, prevNode, breakNode, nextNode)) {
      realClass = "badbreak";
    } else {
      // Prefer breakups that don't have close to open parenthesis
      if (BoxUtilities.isOpenClosePenalty(prevNode, nextNode)) {
        // Breaking between a closing and an opening fence costs 40% more.
        nodePenalty *= 1.4;
      } else if (BoxUtilities.isConsequetiveLargeOpPenalty(prevNode, breakNode)) {
        // Prefer breakups on non-consecutive large ops
        nodePenalty *= 1.7;
      }

      // On lines past 40% of the width, shared-id linebreakops become forced breaks when the whole
      // content is too wide.
      if (lineEndX > lineBreakWidth * MAX_INDENT_ID) {
        // If the whole equation is wider than the line, always break on
        // the linebreak operators carrying the current id
        if ( (mNodes.elementAt(mNodes.size()-1).getRight() -
              mNodes.elementAt(0).getLeft()) > lineBreakWidth) {
          if (breakNode.getAttributeByKey((short) 73).equals(
                            "dsi-linebreakop") &&
              breakNode.hasAttribute("id") &&
              breakNode.getAttribute("id").equals(mDSILineBreakId)) {
            realClass = "newline";
          }
        }
      }
      
      if (lineBreakClass.equals("unset")) {
        String prevNodeBreakStyle = "";
        String nextNodeBreakStyle = "";
        if (prevNode != null)
          prevNodeBreakStyle = prevNode.getAttributeByKey((short) 73);
        if (nextNode != null)
          nextNodeBreakStyle = nextNode.getAttributeByKey((short) 73);
        if (prevNodeBreakStyle.equals("nobreak") ||
                        nextNodeBreakStyle.equals("nobreak")) {
          realClass = "nobreak";
        } else {
          if (prevNodeBreakStyle.equals("badbreak") ||
              nextNodeBreakStyle.equals("badbreak")
          ) {
            realClass = "badbreak";
          }
        }
      }
    }

    if (realClass.equals("newline") ||
                    realClass.equals("indentingnewline")) {
      // Newline classes cost 0, which also stops the search loop at once.
      nodePenalty = 0;
    } else if (realClass.equals("goodbreak")) {
      nodePenalty *= 0.25;
    } else if (realClass.equals("badbreak")) {
      nodePenalty *= 4.0;
    } else if (realClass.equals("nobreak")) {
      nodePenalty = UNSET_PENALTY;
    } else if (realClass != null && realClass.length() == 0) {
      // No break class: keep the default penalty
    }

    // Unset breaks cost 25% more than the same break given an explicit style.
    if (lineBreakClass.equals("unset") &&
        nodePenalty != UNSET_PENALTY) {
      nodePenalty *= 1.25;
    }

    return nodePenalty;
  }


  //-----------------------
  // Utilities for penalty
  private double getDepthPenalty(int depth) {
    // Depths below zero are not handled here; a negative depth would index outside the table.
    if (depth < NUM_DEPTH_PRECOMPUTED_VALS)
      return DEPTH_PENALTY[depth];
    // Continues the table for deeper nodes; at depth 16 this gives 1 - 3.482066/16 = 0.7824, just
    // above the last table entry 0.760608, and it tends to 1 as depth grows.
    return 1.0 - 3.482066/depth;
  }

  private double getLineFillPenalty(int val) {
    // Zero when the line ends exactly at the target fill width, growing quadratically either side;
    // for example, with lineBreakWidth 500 and fillLineRatio 0.9, a line ending at 360 gives
    // (360/450 - 1)^2 = 0.04.
    double x = ((double) val)/(lineBreakWidth * fillLineRatio) - 1.0;
    return x*x;
  }


  private void clearAllStates() {
    mNodes.removeAllElements();
    mDepths.removeAllElements();
    mRowNodes.removeAllElements();
    mLineBreaks.removeAllElements();
    mIndents.removeAllElements();

    hasLineBreakOp = false;
    mDSILineBreakId = DEFAULT_LINEBREAKOP_ID;
  }
}
