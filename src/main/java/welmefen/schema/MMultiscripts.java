/*
 * Lays out a base with columns of subscript/superscript pairs after it (postscripts) and before it
 * (prescripts). Child 0 is the base, then pairs follow with the subscript at an odd index and the
 * superscript at the next even index; numPostscripts is the index of the first prescript. size()
 * must run before position(): it lays out every child, sets base, and fills col_widths and the
 * sub/sup metrics that position() and position_scripts() read. Printing inserts an mprescripts
 * marker before the first prescript and a none element for plain Box placeholders.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.FontBroker;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandlerInterface;

/** 
 * An mmultiscripts is a scripting construction that allows for multiple pre-
 * and/or postscripts.
 */
public class MMultiscripts extends Box {
  /**
   * Italic-correction factor chosen by size(): 0 for an upright base, 0.12 for an italic one;
   * position() multiplies it by the base ascent or descent to slant the scripts.
   */
  double itc = 0;
  boolean stretchy=false;
  /**
   * Scratch field reused as the current child by the loops in size() and position_scripts().
   */
  Box script = null;
  Box base = null;
  /**
   * Index of the first prescript, which is also the count of the base plus the postscripts; 0
   * means unset, and size() then treats every child as a postscript.
   */
  int numPostscripts = 0;
  /**
   * Base width as used for script placement: an upright base gets an extra 0.2 xheight gap, and an
   * embellished operator has its lspace and rspace removed.
   */
  int truebasewidth = 0;
  int lspace = 0;
  int rspace = 0;
  /**
   * Maximum ascent and descent over all subscripts on both sides; the sup_ fields below do the
   * same for superscripts.
   */
  int sub_asc = 0;
  int sub_desc = 0;
  int sup_asc = 0;
  int sup_desc = 0;
  int sub_height = 0;
  int sup_height = 0;
  /**
   * Depth of the subscript bottom below the baseline, so subscript baselines sit sub_bottom -
   * sub_desc below it; sup_top is the height of the superscript top, with baselines sup_top -
   * sup_asc above.
   */
  int sub_bottom = 0;
  int sup_top = 0;
  int pre_width = 0;
  int post_width = 0;
  /**
   * One width per script column, the wider of that column's subscript and superscript.
   */
  int[] col_widths = null;

    public MMultiscripts(Box parent) {
        super(parent);
        type=8;
    }

    public MMultiscripts() {
        super();
        type=8;
    }

    public MMultiscripts(Equation e) {
        super(e);
        type=8;
    }

    // The children present now are the base and the postscripts; any
    // children added later are prescripts.
    public void postscripts_done() {
        // For example, with a base and two postscript pairs present, children.size() is 5, so
        // prescripts start at index 5.
        numPostscripts = children.size();
    }

  public Box getBase() { return base;}
  public int getNumPostscripts() { return numPostscripts; }
  public void setNumPostscripts(int i) { numPostscripts=i; }

  public void size() {
     sub_asc = 0;
     sub_desc = 0;
     sup_asc = 0;
     sup_desc = 0;
     sub_height = 0;
     sup_height = 0;
     sub_bottom = 0;
     sup_top = 0;
     pre_width = 0;
     post_width = 0;
     truebasewidth = 0;
     lspace = 0;
     rspace = 0;
     // One slot per pair plus one, so a trailing unpaired subscript still has a column: with 6
     // children, (6-1)/2+1 = 3 slots and the subscript at index 5 uses slot 2.
     col_widths = new int[ (children.size() - 1) / 2 + 1];

     // If for some reason numPostscripts wasn't set
     if (numPostscripts == 0)
       numPostscripts = children.size();

     setFontDepth(depth);
     bgcolor = resolveColor((short) 17);
     fgcolor = resolveColor((short) 4);

     // The base is laid out at this box's depth; the scripts below are laid out one level deeper.
     base = getChild(0);
     base.depth = depth;
     base.layout();

     truebasewidth = base.getWidth();
     // An upright base gets a fixed 0.2 xheight gap before the postscripts; an italic base gets
     // none and is slanted through itc instead.
     if (!MScripts.isBaseItalic(base)) {
        truebasewidth += (int) (0.2 * xheight);
        itc = 0;
     } else {
        itc = 0.12;
     }

     // For an embellished operator, take lspace and rspace out of the base width
     if (base.isEmbellishedOp()) {
       // The operator spacing is taken out of truebasewidth and added back at the outer ends of
       // the width, so the scripts hug the operator rather than its spacing.
       MO op = (MO)BoxUtilities.getCoreOperator(base);
       lspace = op.op.lspace;
       rspace = op.op.rspace;
       // The "true" base width is base - spacing
       truebasewidth = truebasewidth - lspace - rspace;
       if (op.op.stretchy)
         stretchy=true;


     }

     for (int i = 1; i < children.size(); i++) {
        script = getChild(i);
        script.depth = depth + 1;
        script.layout();

        // Odd indeces are subscripts
        if (i % 2 != 0) {
           // The subscript overwrites its column width and the superscript that follows only
           // widens it; this relies on ascending i. Indices 3 and 4 both map to column 1, since
           // (3-1)/2 = (4-2)/2 = 1.
           col_widths[ (i - 1) / 2] = script.getWidth();
           if (sub_asc < script.getAscent())
              sub_asc = script.getAscent();
           if (sub_desc < script.getDescent())
              sub_desc = script.getDescent();
           // Even indeces are superscripts
        } else {
           if (col_widths[ (i - 2) / 2] < script.getWidth())
              col_widths[ (i - 2) / 2] = script.getWidth();
           if (sup_asc < script.getAscent())
              sup_asc = script.getAscent();
           if (sup_desc < script.getDescent())
              sup_desc = script.getDescent();
        }
     }
     sup_height = sup_asc + sup_desc;
     sub_height = sub_asc + sub_desc;

     // Postscript columns are 0 up to (numPostscripts-1)/2 - 1 and the rest are prescripts; with
     // numPostscripts 5 and 9 children, columns 0 and 1 are post and columns 2 and 3 are pre.
     for (int i = 0; i < (numPostscripts - 1) / 2; i++)
        post_width += col_widths[i];

     for (int i = (numPostscripts - 1) / 2; i < (children.size() - 1) / 2; i++)
        pre_width += col_widths[i];

     // Example: lspace 0, pre_width 10, truebasewidth 20, itc 0.12 with base height 25 (adds 3),
     // post_width 15 and rspace 0 give width 48.
     width = lspace + pre_width + truebasewidth + (int) (itc * base.getHeight());
     width += post_width + rspace;

     // Because && binds tighter than ||, the box stops being atomic when auto linebreak is on and
     // the base is wider than 8 M-widths, or, whatever that setting, when the width passes the
     // display width minus 1.5 indents.
     if (my_view.autoLinebreakEnabled &&(truebasewidth>8*FontBroker.getMWidth(fm))|| width >
          my_view.getDisplayWidth() - 1.5 * my_view.indent)
        atomic=false;

     if (sub_height != 0) {

        // Sub-script bottom starts at 0.3*xheight + sub_desc, and is moved
        // below a deep base descent
        sub_bottom = (int) (0.3 * this.xheight) + sub_desc;
        // With xheight 10 and sub_desc 3, sub_bottom starts at 6; a base descent of 9 gives 6 < 9
        // - 2, so sub_bottom becomes 9 + 1 = 10.
        if (sub_bottom < base.getDescent() - (int) (0.2 * this.xheight))
           sub_bottom = base.getDescent() + (int) (0.1 * this.xheight);

        // sub_height - sub_bottom is how far the subscripts reach above the baseline; it is capped
        // at 0.65 xheight when superscripts exist and 0.8 otherwise, by pushing the subscripts
        // down.
        if (sup_height != 0) {
           if ( (sub_height - sub_bottom) > (int) (0.65 * this.xheight))
              sub_bottom = sub_height - (int) (0.65 * this.xheight);
        } else {
           if ( (sub_height - sub_bottom) > (int) (0.8 * this.xheight))
              sub_bottom = sub_height - (int) (0.8 * this.xheight);
        }
     }

     if (sup_height != 0) {
        // Top of superscript...
        sup_top = (int) ( ( (base.depth >= 2) ? 0.55 : 0.8) * this.xheight) + sup_asc;

        // Top of superscript must keep up with the base ascent
        if (sup_top < base.getAscent() + sup_asc - (int) (0.8 * this.xheight))
           sup_top = base.getAscent() + sup_asc - (int) (0.8 * this.xheight);

        if (sub_height != 0) {
           // sup_top - sup_height is the superscript bottom above the baseline; it is kept at
           // least 0.8 xheight when there are subscripts to clear, and 0.25 xheight otherwise.
           if (sup_top - sup_height < (int) (0.8 * this.xheight))
              sup_top = sup_height + (int) (0.8 * this.xheight);
        } else {
           if (sup_top - sup_height < (int) (0.25 * this.xheight))
              sup_top = sup_height + (int) (0.25 * this.xheight);
        }
     }

     // The box extends to whichever is larger, the base or the scripts, above and below the
     // baseline.
     ascent = base.getAscent() < sup_top ? sup_top : base.getAscent();
     descent = base.getDescent() < sub_bottom ? sub_bottom : base.getDescent();
     height = ascent + descent;
  }

  public void position() {
     // Places the base so that its baseline lies on this box's baseline.
     base.setTop(ascent - base.getAscent());

    int correction;
    // An upright base is shifted by half of its 0.2 xheight gap; an italic base is shifted by its
    // italic offset instead.
    if (this.itc==0) correction=(int) (0.1*this.xheight);
    else correction=(int)(itc*base.getDescent());
    base.setLeft(pre_width+correction);

    // Prescripts start at the left edge after lspace and postscripts start after the prescripts
    // and the base; the italic offset added here is taken off again for subscripts in
    // position_scripts.
    position_scripts(numPostscripts, children.size(), lspace+(int)(itc*base.getDescent()));
    position_scripts(1, numPostscripts,
        pre_width + truebasewidth + lspace + (int) (itc * base.getDescent()));
  }

  // The second argument is always one greater than the last script index
  // (i.e., it is children.size() or numPostscripts).
  void position_scripts(int beg, int end, int curx) {
        // curx advances only after a superscript (even index), so a sub/sup pair shares one column
        // and a trailing unpaired subscript does not advance it.
        for (int i = beg; i < end; i++) {
           script = getChild(i);
           if (i % 2 !=0 ) {
              script.setTop(ascent + sub_bottom - sub_desc - script.getAscent());
              // If calculating position of pre-scripts, the subscripts' x positions
              // are right-aligned within their column.
              if ( i >= numPostscripts) {
                  // A prescript subscript is right-aligned in its column; for example, in a column
                  // 12 wide a script 8 wide is shifted right by 4.
                  script.setLeft(curx + (col_widths[(i - 1) / 2] - script.getWidth()) - (int)(itc*base.getDescent()));
              } else {
                  script.setLeft(curx - (int)(itc*base.getDescent()));
              }
           } else {
              script.setTop(ascent - sup_top + sup_asc - script.getAscent());
              // If calculating position of pre-scripts, the superscripts' x positions
              // are right-aligned.
              if ( i >= numPostscripts) {
                  // For an even i, (i-1)/2 equals (i-2)/2 in integer division, so this reads the
                  // same column as the advance below.
                  script.setLeft(curx + (col_widths[(i - 1) / 2] - script.getWidth()) + (int)(itc*base.getAscent()));
              } else {
                  script.setLeft(curx + (int)(itc*base.getAscent()));
              }
              curx += col_widths[(i - 2) / 2];
           }
        }
  }

  // Stretching is only passed on to an embellished-operator base.
  public boolean stretchTo(int w, int h) {
    boolean retval=false;
    Box base=getChild(0);
    if (base.isEmbellishedOp()) {
         // The local base shadows the field; after the base stretches, size() and position() rerun
         // so the scripts follow the base's new dimensions. A base that is not an embellished
         // operator leaves everything as it was and returns false.
         retval|=base.stretchTo(w,h);
         size();
         position();
    }
    return retval;
  }

  public void printSelected(String indent,
                           OutputHandlerInterface out,
                           boolean verbatim,
                           boolean pretty,
                           String prefix,
                           boolean showDummies,
                           int hi,
                           int lo,
                           boolean escapeDescendants) {

    // Verbatim output outside reverse video prints only the children, without this element's own
    // tags.
    if (verbatim && ! (this.reverse_video) ) {
      boolean dummies = true;
      boolean viewOutput = true;
      printSelectedNodes(indent, out, verbatim, pretty, prefix, showDummies,
                         hi, lo, escapeDescendants, ALL_CHILDREN, 0, getNumChildren(),
                         dummies, viewOutput);
    } else {
      if (showDummies && (this.cpeer != null)) {
        // Print the content peer instead
        this.cpeer.printSelected(indent, out, verbatim, pretty, prefix,
                                 showDummies, hi, lo, escapeDescendants);
      } else {
        // Show the entire contents of the Element, with full tags
        if (this.getNumChildren() == 0 && this.getNumTextNodes() == 0) {
      // An element with no children and no text nodes prints its head and tail on one line.
      out.println(indent + makeHead(false, prefix, escapeDescendants) + makeTail(prefix, escapeDescendants));
      } else {
      out.println(indent + makeHead(false, prefix, escapeDescendants));

      boolean dummies = true;
      boolean viewOutput = true;
      printSelectedNodes(indent + "  ", out, verbatim, pretty, prefix,
                           showDummies, hi, lo, escapeDescendants, ALL_CHILDREN, 0,
                           getNumChildren(), dummies, viewOutput);
      out.println(indent + makeTail(prefix, escapeDescendants));
      }
      }
    }
  }

  protected boolean printSelectedNodesHelper(Box child,
                                             int index,
                                             String indent,
                                             OutputHandlerInterface out,
                                             boolean verbatim,
                                             boolean pretty,
                                             String prefix,
                                             boolean showDummies,
                                             int hi,
                                             int lo,
                                             boolean escapeDescendants) {

    // The prefix gets a trailing colon so that the generated tags come out as prefix:mprescripts
    // and prefix:none.
    if (prefix != null && !prefix.equals("") && !prefix.endsWith(":")) {
      prefix += ":";
    }
    // Before we print the child, print mprescripts at child == numPostscripts
    if (index == numPostscripts)
      out.println(indent + "  " + "<" + prefix+"mprescripts/>");

    // If the child is a plain Box placeholder, print a none element.
    if ( (child.getClass().getName().equals("welmefen.schema.Box"))) {
      out.println(indent + "  " + "<" + prefix + "none/>");
    } else {
      child.printSelected(indent + "  ",
                          out,
                          verbatim,
                          pretty,
                          prefix,
                          showDummies,
                          hi,
                          lo,
                          escapeDescendants);
    }

    return false;
  }

   public void paint(Graphics gc, int x, int y) {
      paintBackground(gc, x, y);
      for (int c = 0; c < children.size(); c++) {
         Box child = getChild(c);
         // Children are painted relative to this box's position, and the absolute position is
         // recorded afterwards.
         child.paint(gc, x + left, y + top);
      }
      absleft = x + left;
      abstop = y + top;
   }

   public boolean isEmbellishedOp() {
    Box child = getChild(0);
    // Follows the base; with no child at index 0, the cached embellished_op value is returned
    // unchanged.
    if (child != null) {
       embellished_op = child.isEmbellishedOp();
    }
    return embellished_op;
  }

  // We have to overload this, because we need to put the numPostscripts in
  // there.
  public Box getCopy() {
     MMultiscripts newnode = (MMultiscripts)super.getCopy();
     // Carries the pre/postscript split over, so the copy's size() does not fall back to treating
     // every child as a postscript.
     newnode.setNumPostscripts(this.getNumPostscripts());
     return newnode;
  }

}
