/*
 * Renders a MathML box tree on a Swing panel and also exposes that tree through the W3C DOM
 * Document interface, with a single root Box as the document element. A root is installed by
 * setRoot, appendChild or replaceChild. redraw then lays the tree out, recomputes line breaks,
 * sizes a cached offscreen image and paints the tree into it; paintComponent copies that image
 * onto the panel at offsets derived from align, valign and padding. highlightRect and highlightAll
 * walk the tree to mark boxes in reverse video and record the outermost selected boxes.
 * getEquationImage saves the layout settings, renders once in image mode, restores the settings
 * and redraws.
 */
package welmefen.app;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JPanel;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.w3c.dom.UserDataHandler;

import welmefen.action.ActionHandler;
import welmefen.action.Message;
import welmefen.action.MessageHandler;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.dom.MathMLDOMNodeList;
import welmefen.editor.BrowserControl;
import welmefen.editor.Cursor;
import welmefen.editor.WebEQScrollPane;
import welmefen.fonts.FontBroker;
import welmefen.parser.mathml.P2CConverter;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.LineBreakManager;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MAlignMark;
import welmefen.schema.MEnclose;
import welmefen.schema.MError;
import welmefen.schema.MFenced;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MLabeledTr;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MS;
import welmefen.schema.MScripts;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.schema.Normalizer;
import welmefen.util.BoxUtilities;
import welmefen.util.GraphicsUtilities;
import welmefen.util.SystemInfo;

public class Equation extends JPanel implements org.w3c.dom.Document, AttributeConstants, ClipboardOwner {

  /**
   * Read and written by getEquationImage, which turns it off for the image render and then puts
   * back the previous value.
   */
  protected boolean isNonMMLDisplayable = false;

  /**
   * Display-type bit flags: each named type is a distinct power of two so the flags combine with
   * OR; DISPLAY_NONE has no bits set and DISPLAY_ALL is 2 | 4 | 8 = 14.
   */
  public static final int DISPLAY_NONE = 0;
  
  public static final int DISPLAY_PI = 2;		//display processing instruction
  public static final int DISPLAY_COMMENT = 4;	//display comment
  public static final int DISPLAY_TAGS_AND_DATA = 8;	//display tags and data
  public static final int DISPLAY_ALL = 2 | 4 | 8;

  /**
   * Starts with every display-type bit set; only setNonMMLDisplayTypes changes it.
   */
  protected int nonMMLDisplayTypes = DISPLAY_ALL;
  
  // applet hosting this equation
  public java.applet.Applet applet;
  /**
   * Set together with applet by setBrowserControl, which stores the same object in both fields.
   */
  public BrowserControl browserControl;
  
  /**
   * Holds the text of the last DOMException built by appendChild or replaceChild.
   */
  private String message;

  /**
   * The display tree and its content peer; setRoot and setTainted link them both ways through
   * cpeer and ppeer, and most rendering and DOM methods read root without a null check, so a root
   * must be set before they are called.
   */
  public Box root;
  public ContentBox markupRoot;
  /**
   * Reported by isTainted; setting it true through setTainted also replaces markupRoot with a
   * fresh ContentBox.
   */
  protected boolean tainted = false;
  /**
   * FontBroker.setPointSizes fills this array from a single size; index 0 is what getPointSize
   * reports, and standardPointsize reads indices 0 to 2 and extrapolates from the first two for
   * negative indices.
   */
  protected int pts[] = {12, 8, 6}; // default point sizes
  /**
   * A percentage, so 100 leaves sizes unchanged; standardPointsize multiplies by zoomFactor / 100
   * and processLineBreak scales the break width by the same ratio.
   */
  protected float zoomFactor = 100.0f;
  /**
   * redraw, paintComponent and getEquationImage call handler for the image observer, the component
   * used to create the image, and the saved size, so it must be set before any of them run.
   */
  public Handler handler;
  public ActionHandler ah;
  public MessageHandler mh;

  // cached image
  protected Image my_face = null;
  /**
   * Size the cached image was created at; verifyFaceSize compares the newly wanted size with these
   * and makes a new image only when either differs.
   */
  private int faceWidth = 0;
  private int faceHeight = 0;

  // cached Graphics
  protected Graphics my_graphics = null;

  // data members to launch the image generation
  public boolean generatingImage = false;

  // flag to check if we are in non-GUI environment (headless mode)
  protected boolean isHeadless = false;  // by default we are not headless
  
  // flag set true while wizard is running
  public boolean wizardIsRunning = false;

  // flag indicating whether automatic line breaking is enabled
  public boolean autoLinebreakEnabled = false;

  // allow cut?
  public boolean allow_cut = false;

  // horizontal and vertical alignment
  public String align = "left";
  /**
   * checkCanvasOffsets accepts "center" or "middle" and "right" for align, with any other value
   * treated as left; for valign it accepts "baseline", "edit", "center", "middle", "top" and
   * "bottom", and otherwise parses the value as an integer pixel offset, using 0 when the value
   * does not parse.
   */
  public String valign = "baseline";

  // nominal offset within this drawing box (from edge) of baseline seed
  public int leftMargin = 0;

  // default padding between edge of equation canvas and equation
  protected int xPadding = 0;
  /**
   * setXPadding, setYPadding and setPadding clamp negative values to 0, so both paddings stay zero
   * or positive.
   */
  protected int yPadding = 0;

  /**
   * When true, preferredWidth and preferredHeight define both the minimum size and the size of the
   * cached image instead of the root's measured size; fixSize sets it.
   */
  public boolean fixed_size = false;
  public int preferredWidth = 0;
  public int preferredHeight = 0;

  // do we support overflow?
  public boolean overflowMarkers = false;

  /**
   * When true, redraw skips processLineBreak entirely, so breaks and indents stay empty after the
   * redraw.
   */
  private boolean ignoreLineBreak = false;

  // flag indicating whether dsi:linebreak operator is enabled
  private boolean dsiLinebreakOpEnabled = false;

  // flag indicating whether to enable auto strechy for vertical bars ("|")
  private boolean autoStretchyV = true; // by default it is true

  // default page width in points.
  final static public int DEFAULT_PAGE_WIDTH = 600;
  /**
   * Held in points; setPageWidth ignores zero and negative values, so it stays positive.
   */
  private int pageWidth = DEFAULT_PAGE_WIDTH;
  //
  // highlighting seed
  //

  public boolean haveSelection = false;	// true if highlighted boxes.
  /**
   * Cleared at the start of each highlight pass and set whenever a box's reverse-video flag
   * changes, so after highlightRect it tells whether the selection differs from the previous pass.
   */
  public boolean hilight_change = false;	// true if changes made to screen.

  /**
   * Boxes with the smallest left edge and the largest right edge among those selected in the last
   * pass, compared by absleft and absleft plus width.
   */
  public Box leftmostSelection = null;
  public Box rightmostSelection = null;
  public int cutstartx = 0;
  public int cutstarty = 0;
  public int cutendx = 0;
  public int cutendy = 0;

  //
  // coords
  //

  public int canvas_xoff = 0;
  /**
   * Recomputed by checkCanvasOffsets on each paint; normalVirtualCoords subtracts them together
   * with the padding to map panel coordinates back into layout coordinates.
   */
  public int canvas_yoff = 0;
  /**
   * Edges of the region being highlighted, in the same absolute coordinates as Box.absleft and
   * Box.abstop; highlight compares every box against them.
   */
  public int rectleft = 0;
  public int rectright = 0;
  public int recttop = 0;
  public int rectbottom = 0;

  //
  // clipboard
  //

  public java.awt.datatransfer.Clipboard system_clipboard;	// clipboard support

  /**
   * Dropping the cached clipboard makes the next haveClipboard call fetch the system clipboard
   * again.
   */
  public void lostOwnership(Clipboard clipboard, Transferable contents) {
    system_clipboard = null;
  }

  /**
   * Fetches the system clipboard once and caches it. On a Netscape VM it first requests the
   * clipboard privilege; a refusal is only printed, and the fetch is still attempted. Any failure
   * leaves the field null, so the result is false and the next call tries again.
   */
  protected boolean haveClipboard() {
    if (system_clipboard == null) {
      // The assignment also stores the detected vendor in the field; only the Netscape case needs
      // extra work before the fetch.
      switch (vendor = getVendor()) {
        case VENDOR_NETSCAPE:
          try {
            netscape.security.PrivilegeManager
              .enablePrivilege("UniversalSystemClipboardAccess");
          }

          catch (Exception e5) {
            System.out.println(Messages.getString("User denied access to system clipboard."));
          }
      }

      try {
        system_clipboard = getToolkit().getSystemClipboard();
      }

      catch (Exception e) {
        System.out.println(Messages.getString("couldn't get system clipboard:") + e); //$NON-NLS-1$
      }
    }

    return (system_clipboard != null);
  }

  public static final int VENDOR_NETSCAPE = 1;
  public static final int VENDOR_MICROSOFT = 2;
  public static final int VENDOR_OTHER = 0;

  private int vendor;

  /**
   * Tests the VM vendor string for the lowercase substrings "netscape" and then "microsoft";
   * indexOf is case-sensitive, and any other vendor string gives VENDOR_OTHER.
   */
  private int getVendor() {
    if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {    //$NON-NLS-1$
      vendor = VENDOR_NETSCAPE;
    } else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft") != -1) { //$NON-NLS-1$
      vendor = VENDOR_MICROSOFT;
    } else {
      vendor = VENDOR_OTHER;
    }

    return vendor;
  }
  
  // hashtable of default content hints
  private Hashtable defaultContentHints = new Hashtable();

  //
  // constructor
  //
  public Equation() {
    // Read once here; redraw uses it to skip laying out a scroll pane parent when no display is
    // available.
    isHeadless = GraphicsUtilities.isHeadless();
  }
  
  public Equation(Handler handler) {
    this.handler = handler;
    isHeadless = GraphicsUtilities.isHeadless();
  }

  //
  // methods
  //

  public boolean inHLMode = false;

  /**
   * Only stored by setDataReset and returned by getDataReset.
   */
  private boolean resetData = false;

  /**
   * Recomputed by adjustIndent whenever the point size or zoom changes; processLineBreak uses it
   * as the default indent when the root row has no integer indent attribute.
   */
  public int indent = 0;
  /**
   * Both are zeroed by every redraw and subtracted from the point in normalVirtualCoords when no
   * line breaks apply.
   */
  public int offsetx = 0;
  public int offsety = 0;
  /**
   * -1 means unset; getLineBreakWidth uses a default of 300 whenever this is not positive and
   * automatic breaking is on.
   */
  public int lineBreakWidth = -1;

  // x positions of the line breaks and indents of the broken lines
  public Vector<Integer> breaks = new Vector<>();
  /**
   * Both vectors are cleared at the start of every redraw. normalVirtualCoords treats breaks[i-1]
   * and breaks[i] as the start and end of line i on the unbroken layout, and indents[i] as that
   * line's indent.
   */
  public Vector<Integer> indents = new Vector<>();

  /**
   * Added to the root height in normalVirtualCoords to get the vertical pitch of one broken line;
   * with a root height of 20 each line is 25 units tall.
   */
  public static final int LINE_SPACING = 5;

  /**
   * Installs a new display root and its content peer. The old root's attribute environment is
   * moved onto the new root before the swap, so settings written there (colors, font family) carry
   * over. Because breaks is cleared and messages and actions are reset, nothing computed for the
   * old tree survives until the next redraw.
   */
  public void setRoot(Box root, ContentBox box) {

    // keep the attribute environment of the old root
    if (this.root != null) {
      root.setAttributeEnvironment(this.root.attributeEnvironment);
    }

    this.root = root;
    this.markupRoot = box;
    this.markupRoot.empty = false;
    this.root.cpeer = this.markupRoot;
    this.markupRoot.ppeer = this.root;

    // Without this, normalVirtualCoords would map clicks through break positions measured on the
    // old tree until the next redraw.
    breaks.removeAllElements(); // clear the vector
    resetMessagesAndActions();
  }

  public void setHandler(Handler handler) {
      this.handler = handler;
  }
  
  public Handler getHandler () {
      return this.handler;
  }

  /**
   * A null or empty family is ignored; otherwise the family is written under attribute key 3 of
   * the root's environment, so root must already be set.
   */
  public void initFontFamily(String family) {
    if (family != null && !"".equals(family)) {
      root.attributeEnvironment.setAttribute((short) 3, family);
    }
  }

  /**
   * Uses the panel's background, falling back to white and storing white on the panel when none is
   * set. It then writes the color's keyword under attribute key 17, the key that redraw resolves
   * to fill the image background.
   */
  public void initBG() {
    Color bg = getBackground();
    if (bg == null) {
      bg = Color.white;
      setBackground(bg);
    }
    initBG(bg);
  }

  public void initBG(Color bg) {
    root.attributeEnvironment.setAttribute((short) 17, ColorDictionary.getKeyword(bg));
  }

  /**
   * Same as initBG for the foreground: it falls back to black and writes the keyword under
   * attribute key 4. getEquationImage saves and restores keys 17 and 4 around its render.
   */
  public void initFG() {
    Color fg = getForeground();
    if (fg == null) {
      fg = Color.black;
      setForeground(fg);
    }
    initFG(fg);
  }

  public void initFG(Color fg) {
    root.attributeEnvironment.setAttribute((short) 4, ColorDictionary.getKeyword(fg));
  }

  /**
   * Recursive pass over the display tree. A box that meets the region without containing all of it
   * is selected whole; otherwise its flag is cleared, its children are visited, and afterwards the
   * box is promoted when enough of its children ended up selected. Example: for a box spanning x
   * 10..50 and a region spanning x 40..100, the region runs past the right edge, so the box is
   * selected whole; a region spanning x 20..30 lies inside, so only its children are tested.
   */
  protected void highlight(Box box) {
    int rect_width = box.getWidth();
    int rect_height = box.getHeight();
    int rect_top = box.abstop;
    int rect_bottom = rect_top + rect_height;
    int rect_left = box.absleft;
    int rect_right = rect_left + rect_width;
    // box intersects the region and does not enclose it (or is a leaf): highlight it whole
    if (rect_right > rectleft && rect_left < rectright && rect_top < rectbottom && rect_bottom > recttop
      && (rectleft < rect_left || rectright > rect_right || recttop < rect_top || rectbottom > rect_bottom
        || box.getNumDisplayChildren() == 0)) {
      // A table row is never marked itself; its cells are visited instead, so a row selection is
      // always held by the individual cells or by the whole table.
      if (box instanceof MTr) {
        for (int i = 0; i < box.getNumDisplayChildren(); i++)
          highlight(box.getDisplayChild(i));
      } else if (!box.isReverseVideo()) {
        box.setReverseVideo(true);
        hilight_change = true;
        BoxUtilities.highlightChildren(box);
      }
      // Ties use strict comparisons here, so an earlier box with the same edge is kept. The
      // promotion branches below use <= and >=, so a promoted parent replaces a child that shares
      // its edge.
      if (box.isReverseVideo()) {
        haveSelection = true;
        if (null == leftmostSelection || rect_left < leftmostSelection.absleft) {
          leftmostSelection = box;
        }
        if (null == rightmostSelection || rect_right > rightmostSelection.absleft + rightmostSelection.getWidth()) {
          rightmostSelection = box;
        }
      }
      // A box selected whole skips the child walk and the promotion checks below.
      return;
    }

    // reset if was previously reverse video
    if (box.isReverseVideo()) {
      box.setReverseVideo(false);
      hilight_change = true;
    }

    // tunnel down, if necessary
    if (box instanceof welmefen.schema.MAction
      && ((MAction) box).actionType == 2
      && !((MAction) box).getEditMode()) {
      highlight(((MAction) box).getActiveChild());
    } else {
      for (int i = 0; i < box.getNumDisplayChildren(); i++)
        highlight(box.getDisplayChild(i));
    }
    // tricky piece of logic here in case box is sub, sup, scripts
    int n = 0;

    // For a table, n counts the selected cells and m counts all cells. left, right, top and bottom
    // grow to cover every selected cell including its spans. Example: in a 2x2 table with cells
    // (0,0) and (1,1) selected, each spanning one cell, the result is left 0, right 2, top 0,
    // bottom 2, n 2 and m 4.
    if (box instanceof MTable) {
      // The start values make any selected cell lower left and top and raise right and bottom, so
      // right >= left holds only after at least one selected cell is seen.
      int left = 1000, top = 1000, right = -1, bottom = -1;
      int m = 0;
      boolean setColumn = false;
      int spannedCells = 0;

      for (int i = 0; i < box.getNumChildren(); i++) {
        m += box.getChild(i).getNumChildren();
        // Row flags are cleared on every pass, so a row never keeps reverse video; the selection
        // lives in the cells or in the table.
        box.getChild(i).setReverseVideo(false);
        for (int j = 0; j < box.getChild(i).getNumChildren(); j++) {
          MTd child = (MTd) box.getChild(i).getChild(j);
          if (child.isReverseVideo()) {
            n += 1;
            if (child.getColumnIndex() < left) {
              left = child.getColumnIndex();
            }
            if (child.getColumnIndex() + child.getCellCspan()
              > right) {
              right =
                child.getColumnIndex()
                  + child.getCellCspan();
            }
            if (child.getRowIndex() < top) {
              top = child.getRowIndex();
            }
            if (child.getRowIndex() + child.getCellRspan()
              > bottom) {
              bottom =
                child.getRowIndex() + child.getCellRspan();
            }
            // A cell spanning r rows and c columns adds one to n but covers r*c grid slots, so the
            // extra r*c-1 slots are collected to be removed from the area later; a single 2x2 cell
            // gives area 4, minus 3, which equals n = 1.
            if (child.getCellRspan() > 1 || child.getCellCspan() > 1) {
                setColumn = true;
                spannedCells += (child.getCellRspan() * child.getCellCspan()) - 1;
            }
          }
        }
      }

      // Every cell selected promotes the table as a whole and makes its children reverse video
      // too.
      if (n == m && n > 0) {
        {
          BoxUtilities.highlightChildren(box);
          box.setReverseVideo(true);
              hilight_change = true;
              if (null == leftmostSelection || rect_left <= leftmostSelection.absleft) {
                  leftmostSelection = box;
              }
              if (null == rightmostSelection || rect_right >= rightmostSelection.absleft + rightmostSelection.getWidth()) {
                  rightmostSelection = box;
              }
        }
      } else {
        // check for every cell in range being reverseVideo
        int selectRange = 0;
        // Counts the grid slots the bounding range covers, less the extra slots of spanning cells,
        // so the result can be compared with n.
        if (right >= left && bottom >= top) {
            selectRange = (right - left) * (bottom - top);
            selectRange -= spannedCells;
        }

        // Filled only when a spanning cell is involved and the count is short. Example: a 1x1 cell
        // at (0,0) and a 1x2 cell at (1,1) give left 0, right 3, top 0, bottom 2; the area 6 minus
        // 1 is 5, which is not n = 2, so highlightRegion(0, 3, 0, 2) fills the rectangle.
        if ((setColumn) && (selectRange != n)) {
          ((MTable) box).highlightRegion(left, right, top, bottom);
          hilight_change = true;
        }
      }
    } else if (
      box instanceof MAction
        && ((MAction) box).actionType == 2
        && !((MAction) box).getEditMode()) {
      // Such an MAction follows its active child: it is marked when that child is, and otherwise
      // it and all its descendants are cleared.
      if (((MAction) box).getActiveChild().isReverseVideo()) {
        box.setReverseVideo(true);
        hilight_change = true;
        if (null == leftmostSelection || rect_left <= leftmostSelection.absleft) {
          leftmostSelection = box;
        }
        if (null == rightmostSelection || rect_right >= rightmostSelection.absleft + rightmostSelection.getWidth()) {
          rightmostSelection = box;
        }
      } else {
        // reset all children
        box.setReverseVideoRecursive(false);
      }
    } else {
      // Counts selected children in n. Inside an MStyle or an MTd, a selected child that follows a
      // gap after an earlier selected child fills that gap. Example: with children 0 and 3
      // selected, at i = 1 the gap is noted, and at i = 3 children 1 and 2 are turned on; n counts
      // only the children found selected in the loop, here 2.
      boolean setBox = false;
      for (int i = 0, sequence = -1 ;i < box.getNumChildren(); i++) {
          if (box.getChild(i).isReverseVideo()) {
              if (setBox  && ((box instanceof MStyle) || (box instanceof MTd))) {
                  int j = sequence + 1;
                  while(j < i) {
                      box.getChild(j).setReverseVideo(true);
                      BoxUtilities.highlightChildren(box.getChild(j));
                      j++;
                  }
                  setBox = false;
              }
              sequence = i;  // update sequence position of last highlighted child box
              n++;
          } else if (sequence >= 0) {
              setBox = true;
          }
      }
      //tunneling into a scripts environment requires us to examine all 
      // the children, not just the first
      if ( (box instanceof MScripts || box instanceof MMultiscripts) && n >1 ) {
      	n = box.getNumChildren();
      } 
      // All children selected promotes the box, except for table rows and MEnclose, which are left
      // for their children or their parent to carry.
      if ( n == box.children.size() && n>0 && !(box instanceof MTr) && !(box instanceof MEnclose)) {
        BoxUtilities.highlightChildren(box);
        box.setReverseVideo(true);
        hilight_change = true;
        if (null == leftmostSelection || rect_left <= leftmostSelection.absleft) {
          leftmostSelection = box;
        }
        if (null == rightmostSelection || rect_right >= rightmostSelection.absleft + rightmostSelection.getWidth()) {
          rightmostSelection = box;
        }
      } else if (n == box.children.size() - 1  && 
                     (
                         box instanceof MSub ||
                         box instanceof MSup ||
                         box instanceof MUnder ||
                          box instanceof MOver
                     )
                 ) {
            // base selected together with all but one script: select the whole box
            box.setReverseVideo(true);
            hilight_change = true;
            if (null == leftmostSelection || rect_left <= leftmostSelection.absleft) {
                leftmostSelection = box;
            }
            if (null == rightmostSelection || rect_right >= rightmostSelection.absleft + rightmostSelection.getWidth()) {
              rightmostSelection = box;
            }
      }
    }
  }

  /**
   * Stores the region, clears the selection state and runs one highlight pass from the root;
   * afterwards haveSelection, hilight_change, leftmostSelection and rightmostSelection describe
   * the result.
   */
  public void highlightRect(
    int rect_left,
    int rect_right,
    int rect_top,
    int rect_bottom) {
    rectleft = rect_left;
    rectright = rect_right;
    recttop = rect_top;
    rectbottom = rect_bottom;
    hilight_change = false;
    haveSelection = false;
    leftmostSelection = null;
    rightmostSelection = null;
    highlight(root);
  }

  /**
   * The region starts at 0 and runs to Integer.MAX_VALUE, so a root at (0,0) with positive width
   * meets it and is selected whole. Example: a root 200 wide gives a right edge of 200, which the
   * region's right edge exceeds.
   */
  public void highlightAll() {
    rectleft = 0;
    recttop = 0;
    rectright = Integer.MAX_VALUE;
    rectbottom = Integer.MAX_VALUE;
    hilight_change = false;
    haveSelection = false;
    leftmostSelection = null;
    rightmostSelection = null;
    highlight(root);
  }

  public void directRedraw() {
    redraw();
  }

  public int[] normalVirtualCoords(int x, int y) {
    x -= (canvas_xoff + xPadding);
    y -= (canvas_yoff + yPadding);

    int iLine = 0; // return line number

    // Break positions are used only when forced or automatic breaking is on and the last redraw
    // produced at least one break; otherwise only offsetx and offsety are subtracted.
    if ((((MStyle.allowForcedBreaks) || (autoLinebreakEnabled)) && !breaks.isEmpty())) {
      int line_height = root.getHeight() + Equation.LINE_SPACING; // line height including line spacing
      iLine = y / line_height;
      if (iLine > 0 && iLine <= breaks.size()) {
          y -= iLine*line_height;
      }
      Integer break_x_position = null;
      if (iLine > 0 && iLine <= breaks.size()) {
          break_x_position = breaks.elementAt(iLine - 1);
      }
      if (break_x_position == null) {
          break_x_position = new Integer(0);
      }

      Integer break_x_position_next = null;
      if (iLine >= 0 && iLine < breaks.size()) {
          break_x_position_next = breaks.elementAt(iLine);
      }
      if (break_x_position_next == null) {
          break_x_position_next = new Integer(root.getWidth());
      }

      int indent_pos = 0;
      if (iLine > 0 && iLine < indents.size()) {
          indent_pos =     indents.elementAt(iLine).intValue();
      }
      int actual_start_pos = indent_pos;
      int actual_end_pos =
        break_x_position_next.intValue() - break_x_position.intValue()
          + indent_pos;
        
        if(break_x_position.intValue() ==
          break_x_position_next.intValue()) 
        {
        }
        
      // A point to the right of the line's end is moved right by the full root width, and a point
      // left of the indent is moved left by it, so it lands beyond that end of the unbroken
      // layout.
      if (x > actual_end_pos) {
        x = x + root.getWidth();
        }
      else if (x < actual_start_pos) {
          x = x - root.getWidth();
      } else {
        // hit with the line
        if (iLine > 0) {
          if (iLine <= breaks.size()) {
              x = x + (break_x_position.intValue() - indent_pos);
          } else {
              // A line below the last break lies past every break, so the point is moved beyond
              // the right end.
              x = x + root.getWidth();
          }
        }
      }
    } else {
      x -= offsetx;
      y -= offsety;
    }

    //if the virtual coordinates are below the bottom of the data structure
    if (iLine >= breaks.size()) iLine = breaks.size(); //this will set the cursor
    // at the end of the doc but it will be just before \n in the line of text

    if (iLine < 0) iLine = 0; //only -ve values should be excluded

    int[] array = {
      x,
      y,
      iLine };
    return array;
  }

  /**
   * Fills the whole panel with the background and then copies the cached image, so nothing new is
   * rendered here and the image only changes after redraw. The offsets are computed at paint time,
   * so resizing the panel moves the image without a redraw. Drawing goes through a copy of the
   * Graphics from g.create, which is disposed at the end, so changes to it do not reach the
   * caller's context.
   */
  @Override
protected void paintComponent(Graphics g) {
      Graphics2D g2d = (Graphics2D) g.create();

      // fill background with background color
      g2d.setColor(getBackground());
      g2d.fillRect(0, 0, getWidth(), getHeight());
      if (my_face != null) {
          checkCanvasOffsets();
          g2d.drawImage(my_face, canvas_xoff + xPadding, canvas_yoff
                  + yPadding, handler.getImageObserver());
      }

      postPaint(g2d);
      // Starts the message handler only when it exists and has messages queued.
      if ((mh != null) && mh.hasMessages()) mh.startIfNecessary();
      g2d.dispose();
  }
  
  /**
   * Rebuilds the cached image. Layout runs first because line breaking and image sizing read box
   * sizes; break state and box offsets are reset before line breaking; the image is sized after
   * line breaking; then the background is filled and the tree painted. Exceptions from layout and
   * painting are printed and the redraw continues.
   */
  public void redraw() {
    try {
      root.layout();
    } catch (Exception e) {
      System.out.println(Messages.getString("layout errors -- rendering failed")); //$NON-NLS-1$
      e.printStackTrace();
    }
    // Clearing it makes the preferred sizes fall back to the root's measured size unless
    // setTrueBoundingBox is called again.
    boundingBox = null;
    breaks.removeAllElements(); // clear the vector
    indents.removeAllElements(); // clear indents vector

    //reset offsets
    resetLinebreakOffsets(root);
    if (!ignoreLineBreak) {
      processLineBreak();
    }
    // Called after line breaking because the preferred size it uses is taken from the root as it
    // stands after that step.
    verifyFaceSize();

    // Stays null only when creating the image failed.
    if (my_face == null)
      return;

    my_graphics = my_face.getGraphics();

    // paint background color of face
    my_graphics.setColor(root.resolveColor((short) 17));
    my_graphics.fillRect(0, 0, faceWidth, faceHeight);
    my_graphics.setColor(Color.black);

    // Only image mode translates the drawing; on screen, placement comes from the canvas offsets
    // in paintComponent instead.
    if (generatingImage) {
      checkGraphicsOffsets(my_graphics);
    }
    offsetx = 0;
    offsety = 0;

    // paint foreground of face
    try {
      root.paint(my_graphics, 0, 0);
    } catch (Exception e) {
      System.out.println(Messages.getString("graphics error painting equation")); //$NON-NLS-1$
    }

    // Makes a scroll pane parent pick up the new size; skipped while rendering an image and when
    // headless.
    if (getParent() instanceof WebEQScrollPane
            && !generatingImage && !isHeadless) { // if not in Headless mode..
        getParent().doLayout();
    }

    my_graphics.dispose();
  }

  /**
   * Ensures the root has one row child before breaking: a lone MStyle is used as it is, otherwise
   * all children and text nodes are moved into a new MRow, which stays in the tree. The break
   * width is converted from points to pixels and scaled by zoom, e.g. by 1.5 at 150 percent, or
   * set to Integer.MAX_VALUE when automatic breaking is off. Returns false for an empty root, else
   * the result of LineBreakManager.
   */
  protected boolean processLineBreak() {
    if (root.getNumChildren() == 0) { // root is empty, nothing to be done
      return false;
    }
    Box rootRow = null;
    if (root.getNumChildren() == 1 && root.getChild(0) instanceof MStyle) {
      // root already wrapped by a single MStyle
      rootRow = root.getChild(0);
    } else {
      // wrap root in an MRow
      rootRow = new MRow(root);
      for (int i = 0; i < root.getNumChildren(); i++) {
        rootRow.addChild(root.getChild(i));
      }
      root.removeAllChildren();
      root.addChild(rootRow);
      for (int i = 0; i < root.getNumTextNodes(); i++) {
        rootRow.addTextNode(root.getTextNode(i));
      }
      root.removeAllTextNodes();
    }
    if (rootRow == null) {
      // Should not happen
      return false;
    }

    // Convert line break width from points to pixels
    int maxWidth = BoxUtilities.convertPtToPxs(getLineBreakWidth());
    double k = (double) zoomFactor / 100;
    if (autoLinebreakEnabled) {
      maxWidth *= k;
    } else {
      // set to infinity
      maxWidth = Integer.MAX_VALUE;
    }

    // An EEquation always uses 0. Otherwise attribute key 119 of the root row is parsed as an
    // integer, so "20" gives 20, while a missing or non-numeric value falls back to the indent
    // field.
    int defaultIndent;
    if (this instanceof EEquation) {
        // no indent for EEquation
        defaultIndent = 0;
    } else {
        // Get the indent from the node's indent attribute
        try {
            String indentAlign = rootRow.getAttributeByKey((short) 119);
            defaultIndent = Integer.parseInt(indentAlign);
        } catch (Exception cantParseInt) {
            // use indent as default value if the attribute isn't an integer
            defaultIndent = indent;
        }
    }
    return new LineBreakManager(rootRow, maxWidth, defaultIndent).handleLineBreak();
  }
    
  /*
   * Reset all line break offsets to zero.
   */
  private void resetLinebreakOffsets(Box box) {
      box.setHOffset(0);
      box.setVOffset(0);
      for (int i = 0; i < box.getNumChildren(); i++) {
          resetLinebreakOffsets(box.getChild(i));
      }
  }

  /**
   * Places the image within the panel. Example: with the panel 400 wide, xPadding 10 and the image
   * 200 wide, center gives (400 - 20 - 200) / 2 = 90, and a negative result is clamped to 0.
   * baseline with the panel 100 tall and a root ascent of 30 gives y 20.
   */
  private void checkCanvasOffsets() {
    if ((align.equals("center")) || (align.equals("middle"))) { //$NON-NLS-1$ //$NON-NLS-2$
      canvas_xoff = (getSize().width - 2 * xPadding - faceWidth) / 2;
      if (canvas_xoff < 0)
        canvas_xoff = 0;
    } else if (align.equals("right")) { //$NON-NLS-1$
      canvas_xoff = (getSize().width - xPadding - faceWidth);
    } else {
      canvas_xoff = leftMargin;
    }

    if (valign.equals("baseline")) { //$NON-NLS-1$
      canvas_yoff = ((getSize().height / 2) - root.getAscent());
    } else if (valign.equals("edit")) { //$NON-NLS-1$
      // adjust for pntsz
      int ebase = (int) (1.2 * standardPointsize(0));
      if (ebase < 14)
        ebase = 14;
      if (ebase > 55)
        ebase = 55;

      canvas_yoff =
        (ebase > root.getAscent() ? (ebase - root.getAscent() + 1) : 1);
    } else if ((valign.equals("center")) || (valign.equals("middle"))) { //$NON-NLS-1$ //$NON-NLS-2$
      canvas_yoff = ((getSize().height - 2 * yPadding - faceHeight) / 2);
    } else if (valign.equals("top")) { //$NON-NLS-1$
      canvas_yoff = 0;
    } else if (valign.equals("bottom")) { //$NON-NLS-1$
      canvas_yoff = (getSize().height - yPadding - faceHeight);
    } else {
      int offset;
      try {
        offset = Integer.parseInt(valign);
      } catch (NumberFormatException nfe) {
        offset = 0;
      }
      canvas_yoff = offset;
    }
  }

  /**
   * Translates the image's Graphics by the padding. Only a fixed size adds alignment within
   * preferredWidth and preferredHeight. Example: preferredWidth 300 and a measured width of 200
   * with center add (300 - 200) / 2 = 50 to xPadding; with right the x shift is 300 + xPadding -
   * 200.
   */
  private void checkGraphicsOffsets(Graphics graphics) {
    int adjustedXPadding = xPadding;
    int adjustedYPadding = yPadding;

    if (fixed_size) {
      if ((align.equals("center")) || (align.equals("middle"))) { //$NON-NLS-1$ //$NON-NLS-2$
        int canvasOffset = (preferredWidth - getPreferredWidth()) / 2;
        if (canvasOffset < 0) {
          canvasOffset = 0;
        }
        adjustedXPadding += canvasOffset;
      } else if (align.equals("right")) { //$NON-NLS-1$
        adjustedXPadding = preferredWidth + xPadding - getPreferredWidth();
      } else {
        adjustedXPadding += leftMargin;
      }

      if (valign.equals("baseline")) { //$NON-NLS-1$
        adjustedYPadding += preferredHeight / 2 - root.getAscent() - yPadding;
      } else if ((valign.equals("center")) || (valign.equals("middle"))) { //$NON-NLS-1$ //$NON-NLS-2$
        adjustedYPadding += (preferredHeight - getPreferredHeight()) / 2;
      } else if (valign.equals("bottom")) { //$NON-NLS-1$
        adjustedYPadding = preferredHeight + yPadding - getPreferredHeight();
      } else {
        int offset;
        try {
          offset = Integer.parseInt(valign);
        } catch (NumberFormatException nfe) {
          offset = 0;
        }
        adjustedYPadding += offset;
      }
    }

    graphics.translate(
            adjustedXPadding,
            adjustedYPadding);
  }

  
  /**
   * The locals shadow the size fields, and this. picks out the cached size. With a fixed size of
   * 300x100 and padding 10, the image is 280x80 on screen, where the panel itself is set to
   * 300x100, and 300x100 in image mode. Otherwise the preferred size, which already includes
   * padding, is used. Any failure is printed and the current image is kept.
   */
  private void verifyFaceSize() {
    int faceWidth = 0;
    int faceHeight = 0;

    try {
      if (fixed_size) {
        faceWidth = preferredWidth;
        faceHeight = preferredHeight;

        if (!generatingImage) {
          faceWidth -= 2 * xPadding;
          faceHeight -= 2 * yPadding;

          this.setSize(preferredWidth, preferredHeight);
        }
      } else {
        faceWidth = getPreferredWidth();
        faceHeight = getPreferredHeight();
      }

      // must have at least a 1x1 image to cache
      if (faceWidth <= 0) faceWidth = 1;
      if (faceHeight <= 0) faceHeight = 1;


      if ( my_face == null
        || this.faceWidth != faceWidth
        || this.faceHeight != faceHeight) {
        my_face =
        		GraphicsUtilities.createImage(faceWidth, faceHeight, handler.getComponent());
        this.faceWidth = faceWidth;
        this.faceHeight = faceHeight;
      }
    } catch (Exception e) {
      System.out.println(Messages.getString("error verifying equation image size")); //$NON-NLS-1$
    }
  }

  /**
   *  Overridable method by which to paint things on the top of the Equation
   */
  public void postPaint(Graphics g) {
  }


  /**
   * Null before the first successful redraw; getEquationImage returns this object.
   */
  public Image getFace() {
    return my_face;
  }

  // full image generation
  public Image getEquationImage(int ptsize,
    int resolution,
    String fg_name,
    String bg_name,
    int left_margin,
    boolean overflow_markers,
    String align,
    String valign,
    int padding,
    int line_width,
    int fixed_width,
    int fixed_height) {
    // Uses the single padding value for both the horizontal and the vertical padding.
    return getEquationImage(ptsize,
      resolution,
      fg_name,
      bg_name,
      left_margin,
      overflow_markers,
      align,
      valign,
      padding,
      padding,
      line_width,
      fixed_width,
      fixed_height);
  }

  /**
   * Padding after clamping, as applied in the last getEquationImage call.
   */
  public int getImageXPadding() {
    return this.imgXPadding;
  }

  public int getImageYPadding() {
    return this.imgYPadding;
  }

  private int imgXPadding;
  private int imgYPadding;

  /**
   * Renders the tree to an image with the given settings and then puts the panel back as it was.
   * Each setting is saved, replaced and restored in turn. A zero fixed width or height means no
   * fixed size, and a positive line_width turns on automatic breaking. Unknown color names fall
   * back to white and black.
   */
  public Image getEquationImage(int ptsize,
    int resolution,
    String fg_name,
    String bg_name,
    int left_margin,
    boolean overflow_markers,
    String align,
    String valign,
    int x_padding,
    int y_padding,
    int line_width,
    int fixed_width,
    int fixed_height) {

    //
    // make note of old values.
    //

    int old_ps = pts[0];
    float old_zoomfactor = this.zoomFactor;
    String old_bg = root.attributeEnvironment.getAttribute((short) 17);
    String old_fg = root.attributeEnvironment.getAttribute((short) 4);
    int old_xpadding = this.xPadding;
    int old_ypadding = this.yPadding;
    int old_left_margin = this.leftMargin;
    boolean old_overflow_markers = this.overflowMarkers;
    String old_align = this.align;
    String old_valign = this.valign;
    boolean old_fixed_size = this.fixed_size;
    int old_preferred_width = this.preferredWidth;
    int old_preferred_height = this.preferredHeight;
    int old_line_width = this.lineBreakWidth;

    //
    // set new values
    //

    // set point size
    setPointSize(ptsize);

    // set resolution
    if (resolution == 0) {
      // Resolution 0 means screen resolution at 100 percent; any other value is taken in dots per
      // inch relative to 72, so 144 gives a zoom of 200.
      setZoomFactor( BoxUtilities.screenToInternalDPI(100)); // screen resolution at 100% zoom
    } else {
      setZoomFactor( 100.0f * resolution / 72.0f);
    }

    // set bg color
    Color bg = ColorDictionary.resolveColor(bg_name);
    if (bg == null)
      bg = Color.white;
    root.attributeEnvironment.setAttribute((short) 17, ColorDictionary.getKeyword(bg));

    // set fg color
    Color fg = ColorDictionary.resolveColor(fg_name);
    if (fg == null)
      fg = Color.black;
    root.attributeEnvironment.setAttribute((short) 4, ColorDictionary.getKeyword(fg));

    // set padding
    setXPadding(x_padding);
    setYPadding(y_padding);
    this.imgXPadding = this.xPadding;
    this.imgYPadding = this.yPadding;

    // set left margin
    setLeftMargin(left_margin);

    // set overflow flag
    setOverflow(overflow_markers);

    // set horizontal
    setAlign(align);

    // set vertical
    setVAlign(valign);

    // save this Equation's size
    boolean old_autoLB = autoLinebreakEnabled;
    // The handler's current size is saved here and applied to this panel with setSize at the end.
    int old_x = handler.getSize().width;
    int old_y = handler.getSize().height;

    //fix the bounds using fixed_width and fixed_height
    if (((fixed_width == 0) || (fixed_height == 0))) {
      this.fixed_size = false;
    } else {
      fixSize(fixed_width, fixed_height);
    }

    // set line width
    if (line_width > 0) {
      // The panel is made the line width plus the padding on both sides. The break width is
      // shifted by the change in padding and margin; e.g. 400 with padding 10 (was 0) and margin 5
      // (was 0) gives 415. Top and left alignment are forced for the render.
      setSize(line_width + 2 * this.xPadding, 100); // 100 is an arbitrary height

      setAutoLinebreakEnabled(true);
      setLineBreakWidth(
        line_width
          + (x_padding - old_xpadding)
          + (left_margin - old_left_margin));
      setVAlign("top");
      setAlign("left");

    } else {
      // no line breaking
      setAutoLinebreakEnabled(false);
    }

    // save setting
    boolean old_nonMMLDisplayable = isNonMMLDisplayable();
    setNonMMLDisplayable(false); // turn OFF to secure correct image when save image

    // reset selection if you have one
    if (haveSelection)
      root.clearSelection();

    // redraw!
    generatingImage = true;
    redraw();
    generatingImage = false;

    // restore setting
    setNonMMLDisplayable(old_nonMMLDisplayable);

    // get face for return value
    Image image = getFace();

    // reset to old values
    setPointSize(old_ps);
    setZoomFactor(old_zoomfactor);
    root.attributeEnvironment.setAttribute((short) 17, old_bg);
    root.attributeEnvironment.setAttribute((short) 4, old_fg);
    setXPadding(old_xpadding);
    setYPadding(old_ypadding);
    setLeftMargin(old_left_margin);
    setOverflow(old_overflow_markers);
    setAlign(old_align);
    setVAlign(old_valign);
    // The flag is restored directly because fixSize would also set it true, and the preferred size
    // is restored on its own on the next line.
    this.fixed_size = old_fixed_size;
    setPreferredSize(old_preferred_width, old_preferred_height);
    setAutoLinebreakEnabled(old_autoLB);
    setLineBreakWidth(old_line_width);
    // set size back
    setSize(old_x, old_y);

    // set the face/image back
    my_face = null;
    redraw();

    return image;
  }

  public void setDataReset(boolean dataReset) {
    resetData = dataReset;
  }

  public boolean getDataReset() {
    return resetData;
  }

  /**
   * Walks the whole tree and registers every MAction with ah, creating ah on the first one found
   * if none exists yet.
   */
  public void registerActions() {
    recursiveRegisterActions(root);
  }

  private void recursiveRegisterActions(Box b) {

    // check to see if this box is an MAction
    int n = b.children.size();

    if (b instanceof MAction) {
      if (null == ah) {
        ah = new ActionHandler(this);
      }
      ah.registerAction((MAction) b);
    }

    // check the child boxes
    for (int i = 0; i < n; i++) {
      Box child = b.getChild(i);
      recursiveRegisterActions(child);
    }
  }

  /**
   * Creates mh on first use, so messages can be registered before any exist.
   */
  public void registerMessage(Message msg) {

    if (null == mh) {
        mh = new MessageHandler(this);
    }
    mh.registerMessage(msg);

  }

  /**
   * Disposes and drops mh, and resets ah or creates it, so ah is never null afterwards. setRoot
   * calls this so that nothing registered for the old tree remains.
   */
  public void resetMessagesAndActions() {

    if (null != mh) {
      mh.dispose();
      mh = null;
    }

    if (ah != null) {
      ah.reset();
    } else {
      ah = new ActionHandler(this);
    }

  }

  public String getAlign() {
    return this.align;
  }

  public void setAlign(String alignment) {
    this.align = alignment;
  }

  public String getVAlign() {
    return this.valign;
  }

  public void setVAlign(String alignment) {
    this.valign = alignment;
  }

  public int getLeftMargin() {
    return this.leftMargin;
  }

  public void setLeftMargin(int leftMargin) {
    this.leftMargin = leftMargin;
  }

  public int getXPadding() {
    return this.xPadding;
  }

  public int getYPadding() {
    return this.yPadding;
  }

  public void setXPadding(int xPadding) {
    if (xPadding < 0)
      xPadding = 0;
    this.xPadding = xPadding;
  }
  public void setYPadding(int yPadding) {
    if (yPadding < 0)
      yPadding = 0;
    this.yPadding = yPadding;
  }

  /**
   * use this method to set the same padding to both sides
   *
   * @param padding
   */
  public void setPadding(int padding) {
    if (padding < 0)
      padding = 0;
    this.xPadding = padding;
    this.yPadding = padding;
  }

  public void setAutoLinebreakEnabled(boolean autoLinebreakEnabled) {
    this.autoLinebreakEnabled = autoLinebreakEnabled;
  }

  public boolean isAutoLinebreakEnabled() {
    return this.autoLinebreakEnabled;
  }

  public void setDSILinebreakOpEnabled(boolean b) {
      // no op
  }

  public void setIgnoreLineBreak(boolean b) {
    this.ignoreLineBreak = b;
  }

  public void setAllowCut(boolean b) {
    this.allow_cut = b;
  }
  public void setOverflow(boolean b) {
    this.overflowMarkers = b;
  }

  public int getPointSize() {
    return pts[0];
  }

  /**
   * The indent depends on the base point size, so it is recomputed after FontBroker fills pts.
   */
  public void setPointSize(int size) {
    FontBroker.setPointSizes(size, pts);
    adjustIndent();
  }

  public float getZoomFactor() {
    return this.zoomFactor;
  }

  /**
   * standardPointsize scales by zoom, so the indent is recomputed here too.
   */
  public void setZoomFactor(float factor) {
    this.zoomFactor = factor;
    adjustIndent();
  }

  /**
   * Without a fixed size the left margin is added on both sides; e.g. a minimum width of 200 with
   * margin 5 gives 210.
   */
  public Dimension getPreferredSize() {
    Dimension rs = getMinimumSize();
    if (fixed_size) {
        return rs;
    } else {
        return new Dimension(rs.width + 2 * leftMargin, rs.height);
    }
  }

  public void setPreferredSize(int width, int height) {
    preferredWidth = width;
    preferredHeight = height;
  }

  public void setLineBreakWidth(int width) {
    this.lineBreakWidth = width;
  }

  /**
   * With automatic breaking off this returns Integer.MAX_VALUE; with it on, a positive
   * lineBreakWidth is returned as it is, and anything else gives 300.
   */
  public int getLineBreakWidth() {
    if (this.autoLinebreakEnabled) {
        if (lineBreakWidth > 0) {
            return lineBreakWidth;
        }
        return 300; // Return default width, if lineBreakWidth is set to invalid value
    }
    return Integer.MAX_VALUE; // Return infinity if autoLinebreakEnabled is false
  }

  /**
   * Normally the panel width minus the padding on both sides. If that leaves no room after the
   * indent, the image width is tried instead, and failing that 100 plus the indent is used.
   * Example: panel width 0, image 300, padding 10, indent 16: 300 - 20 - 16 = 264 > 0, so 280 is
   * returned.
   */
  public int getDisplayWidth() {
    if((this.getSize().width - 2 * xPadding - indent) <= 0) {
      if((this.faceWidth - 2 * xPadding - indent) > 0) {
        return this.faceWidth - 2 * xPadding;
      } else {
        return 100 + indent;
      }
    } 
    else
    {
      return this.getSize().width - 2 * xPadding;
    }
  }
  
  /**
   * Get page width in points.
   * @return pageWidth in points.
   */
  public int getPageWidth() {
      return pageWidth;
  }

  /**
   * Set page width. pageWidthInPt must be greater than zero.
   *
   * @param pageWidthInPt in points.
   */
  public void setPageWidth(int pageWidthInPt) {
      if (pageWidthInPt > 0) {
          this.pageWidth = pageWidthInPt;
      }
  }

  /**
   * A fixed size reports the preferred size as set by fixSize; otherwise the measured size
   * including padding.
   */
  public Dimension getMinimumSize() {
    Dimension rs;
    if (fixed_size) {
        rs = new Dimension(preferredWidth, preferredHeight);
    } else {
        rs = new Dimension(getPreferredWidth(), getPreferredHeight());
    }
    return rs;
  }

  /**
   * For baseline the ascent is the larger of the root's ascent and descent, plus yPadding, which
   * is half of what getPreferredHeight reports, so the baseline falls at the vertical middle.
   * Example: ascent 20, descent 8 and padding 4 give 24, and the height is 48.
   */
  public int getPreferredAscent() {
    if (valign.equals("baseline")) { //$NON-NLS-1$
      // the 1.0 * and + yPadding is just in case we want to
      // change how y padding is calculated (for example, multiplying it by
      // some factor) without having to do anything to this method
      int lineMiddle =
        (int) (1.0
          * (root.getAscent() > root.getDescent()
            ? root.getAscent()
            : root.getDescent()))
          + yPadding;
      return lineMiddle;
    } else {
      return root.getAscent() + yPadding;
    }
  }

  /**
   * Set through setTrueBoundingBox and cleared by every redraw; while set, both preferred sizes
   * are taken from it instead of from the root.
   */
  private Rectangle boundingBox;

  public void setTrueBoundingBox(Rectangle rect) {
    boundingBox = rect;
  }

  /**
   * An EEquation on screen also adds canvas_yoff to the bounding-box height. For baseline without
   * a bounding box the height is twice the larger of ascent and descent plus padding, so ascent
   * 20, descent 8 and padding 4 give 48.
   */
  public int getPreferredHeight() {
    if (boundingBox != null) {
      if (!generatingImage && this instanceof EEquation) {
        return (boundingBox.height + 2 * yPadding + canvas_yoff);
      }
      return (boundingBox.height + 2 * yPadding);
    } else if (valign.equals("baseline")) { //$NON-NLS-1$
      int doubleLineMiddle = 2
          * ((root.getAscent() > root.getDescent() ? root.getAscent() : root
                  .getDescent()) + yPadding);
      return doubleLineMiddle;
    } else {
      return root.getHeight() + 2 * yPadding;
    }
  }

  public int getPreferredWidth() {
    int width;
    if (boundingBox != null) {
      width = boundingBox.width + 2 * xPadding;
    } else {
      width = root.getWidth() + 2 * xPadding;
    }
    return width;
  }

  public boolean isTainted() {
    return tainted;
  }

  /**
   * Does nothing, not even updating the flag, when there is no root. Setting it true resets the
   * content peers and links a fresh ContentBox as markupRoot; setting it false only updates the
   * flag.
   */
  public void setTainted(boolean tainted) {
    if (root == null)
      return;
    if (tainted) {
      BoxUtilities.resetContentPeers(root);
      markupRoot = new ContentBox(this);
      markupRoot.empty = false;
      root.cpeer = markupRoot;
      markupRoot.ppeer = root;
    }

    this.tainted = tainted;
  }

  /**
   * @return whether the non-MML element that can be displayable
   * by NonMML renderer
   * @see #setNonMMLDisplayable(boolean)
   */
  public boolean isNonMMLDisplayable() {
    return isNonMMLDisplayable;
  }

  /**
   * If the given boolean is true, Box that
   * can be displayed using NonMML renderer is displayed in the image,
   * otherwise only the MML disaplyable Box is displayed in image.
   *
   * @param b
   * @see #isNonMMLDisplayable()
   */

  public void setNonMMLDisplayable(boolean b) {
    isNonMMLDisplayable = b;
  }

  /**
   * A combination of the DISPLAY_ bit flags, stored and returned as given.
   */
  public void setNonMMLDisplayTypes(int nonMMLDisplayTypes) {
    this.nonMMLDisplayTypes = nonMMLDisplayTypes;
  }

  public int getNonMMLDisplayTypes() {
    return nonMMLDisplayTypes;
  }

  /**
   * setVerticalBarAutoStretchy(boolean s) will enable ("true") or disable
   * ("false") auto-stretchy phase of layout(). Defaults are ("true").
   */
  public void setVerticalBarAutoStretchy(boolean s) {
    autoStretchyV = s;
  }

  /**
   * isVerticalBarAutoStretchy()returns whether ("true") the operator "|" is
   * auto stretchy or ("false") not?
   */
  public boolean isVerticalBarAutoStretchy() {
    return autoStretchyV;
  }

  /**
   * Accepts only an object whose class is exactly welmefen.schema.Box with tag "math"; subclasses
   * are rejected. A node owned by another document is refused. The document stores a copy, not the
   * argument, and the copy is what is returned.
   */
  public Node appendChild(Node parm1) throws DOMException {
    // The argument's owner is checked before anything is copied, so a foreign node leaves the
    // document unchanged. setRoot runs before initBG and initFG because they write into the new
    // root. For an EEquation the tree is then given a single MRow child, wrappers are inserted,
    // and the editing cursor is placed and tunnelled before the templates are rebuilt from the new
    // root.
    if ( parm1 != null && 
         (parm1.getClass().getName().equals("welmefen.schema.Box")) &&
         (((Box) parm1).getTagName().equals("math")) ) {
      if (parm1.getOwnerDocument() == null) { // set ownerdocument to this document if null
        ((Box) parm1).setOwnerDocument(this);
      } else if (parm1.getOwnerDocument() != this) { // if the owner document of parm1 is not null
        // and a different document from this document, this is wrong_document_error
        message = Messages.getString("Atempting to append a node created from another document");
        throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message); 
      }

      Box child = ((Box) parm1).getCopy();
      child.setAllOwner(this);

      this.setRoot(child, new ContentBox(this));
      initBG();
      initFG();
      if (this instanceof EEquation) {
        if (this.root.getNumChildren() > 0) {
          // Wrapping happens when there are several children or a single child whose class is not
          // exactly MRow, so a lone MRow subclass is wrapped as well.
          if ((this.root.getNumChildren() > 1)
            || ((this.root.getNumChildren() == 1)
              && !this.root.getChild(0).getClass().getName().equals(
                "welmefen.schema.MRow"))) {
            Box newRow = new MRow(this.root);
            for (int i = 0; i < this.root.getNumChildren(); i++) {
              newRow.addChild(this.root.getChild(i));
            }
            this.root.removeAllChildren();
            this.root.addChild(newRow);
            for (int i = 0; i < this.root.getNumTextNodes(); i++) {
              newRow.addTextNode(this.root.getTextNode(i));
            }
            this.root.removeAllTextNodes();
          }
          Normalizer.insertWrappers(this.root);
          // A non-empty row puts the cursor on its last child, below the top; an empty row puts it
          // on the row itself, at the top.
          if (this.root.getFirstChild().hasChildNodes()) {
            ((EEquation) this).getECursor().setBox(
              (Box) root.getFirstChild().getLastChild());
            ((EEquation) this).setAtTop(false);
          } else {
            ((EEquation) this).getECursor().setBox(
              (Box) this.root.getFirstChild());
            ((EEquation) this).setAtTop(true);
          }
          ((EEquation) this).getECursor().tunnel();
          ((EEquation) this).removeAllTemplates();
          ((EEquation) this).addAllTemplates(child);
        } else { // empty math: start with an empty row
          MRow row = new MRow(this.root);
          this.root.addChild(row);
          Cursor myC = new Cursor(row);
          myC.setEEquation((EEquation) this);
          ((EEquation) this).setECursor(myC);
          ((EEquation) this).setAtTop(true);
        }
      }

      return (Node) child;
    } else {

      message = Messages.getString("The child must not be null and must be a <math> node"); 
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message);

    }

  }

  /**
   * @see org.w3c.dom.Node#cloneNode(boolean)
   */
  public Node cloneNode(boolean deep) {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#createAttribute(String)
   */
  public Attr createAttribute(String name) throws DOMException {
    // The only create method here that builds an attribute; it ties the attribute to this
    // document.
    return new MathMLDOMAttribute(this, name);
  }

  /**
   * @see org.w3c.dom.Document#createAttributeNS(String, String)
   */
  public Attr createAttributeNS(String namespaceURI, String qualifiedName)
    throws DOMException {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#createComment(String)
   */
  public Comment createComment(String data) {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#createCDATASection(String)
   */
  public CDATASection createCDATASection(String data) throws DOMException {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#createDocumentFragment()
   */
  public DocumentFragment createDocumentFragment() {
    return null;
  }

  /**
   * Create an element of a specified type
   * @see org.w3c.dom.Document#createElement(String)
   */
  public Element createElement(String tagName) throws DOMException {
    // The tag is lowercased first, so "MROW" and "mrow" both give an MRow. "math" gives a plain
    // Box, the only class appendChild and replaceChild accept. Unknown tags throw
    // NOT_SUPPORTED_ERR, and every created element is owned by this document.
    Element element = null;

    String tag = tagName.toLowerCase();
    if (tag.equals("math")) { //$NON-NLS-1$
      element = new Box();
    } else

      if (tag.equals("mrow")) { //$NON-NLS-1$
        element = new MRow();
      } else

        if (tag.equals("mi")) { //$NON-NLS-1$
          element = new MI();
        } else

          if (tag.equals("mn")) { //$NON-NLS-1$
            element = new MN();
          } else

            if (tag.equals("mo")) { //$NON-NLS-1$
              element = new MO();
            } else

              if (tag.equals("maction")) { //$NON-NLS-1$
                element = new MAction();
              } else

                if (tag.equals("menclose")) { //$NON-NLS-1$
                  element = new MEnclose();
                } else

                  if (tag.equals("merror")) { //$NON-NLS-1$
                    element = new MError();
                  } else

                    if (tag.equals("mfenced")) { //$NON-NLS-1$
                      element = new MFenced();
                    } else

                      if (tag.equals("mfrac")) { //$NON-NLS-1$
                        element = new MFrac();
                      } else

                        if (tag.equals("mmultiscripts")) { //$NON-NLS-1$
                          element = new MMultiscripts();
                        } else

                          if (tag.equals("mover")) { //$NON-NLS-1$
                            element = new MOver();
                          } else

                            if (tag.equals("mpadded")) { //$NON-NLS-1$
                              element = new MPadded();
                            } else

                              if (tag.equals("mphantom")) { //$NON-NLS-1$
                                element = new MPhantom();
                              } else

                                if (tag.equals("mroot")) { //$NON-NLS-1$
                                  element = new MRoot();
                                } else

                                  if (tag.equals("ms")) { //$NON-NLS-1$
                                    element = new MS();
                                  } else

                                    if (tag.equals("mspace")) { //$NON-NLS-1$
                                      element = new MSpace();
                                    } else

                                      if (tag.equals("msqrt")) { //$NON-NLS-1$
                                        element = new MSqrt();
                                      } else

                                        if (tag.equals("mstyle")) { //$NON-NLS-1$
                                          element = new MStyle();
                                        } else

                                          if (tag.equals("msub")) { //$NON-NLS-1$
                                            element = new MSub();
                                          } else

                                            if (tag.equals("msubsup")) { //$NON-NLS-1$
                                              element = new MSubsup();
                                            } else

                                              if (tag.equals("msup")) { //$NON-NLS-1$
                                                element = new MSup();
                                              } else

                                                if (tag.equals("mtable")) { //$NON-NLS-1$
                                                  element = new MTable();
                                                } else

                                                  if (tag.equals("mtd")) { //$NON-NLS-1$
                                                    element = new MTd();
                                                  } else

                                                    if (tag.equals("mtext")) { //$NON-NLS-1$
                                                      element = new MText();
                                                    } else

                                                      if (tag.equals("mtr")) { //$NON-NLS-1$
                                                        element = new MTr();
                                                      } else
                                                        if (tag.equals("mlabeledtr")) { //$NON-NLS-1$
                                                          element = new MLabeledTr();
                                                        } else

                                                          if (tag.equals("munder")) { //$NON-NLS-1$
                                                            element = new MUnder();
                                                          } else

                                                            if (tag.equals("munderover")) { //$NON-NLS-1$
                                                              element = new MUnderover();
                                                            } else

                                                              if (tag.equals("maligngroup")) {//$NON-NLS-1$
                                                                element = new MAlignGroup();
                                                              } else

                                                                if (tag.equals("malignmark")) {//$NON-NLS-1$
                                                                  element = new MAlignMark();
                                                                } else
                                                                  throw new DOMException(DOMException.NOT_SUPPORTED_ERR, Messages.getString("Unknown MathML tag")); //$NON-NLS-1$
    ((Box) element).setOwnerDocument(this);
    return element;
  }

  /**
   * @see org.w3c.dom.Document#createElementNS(String, String)
   */
  public Element createElementNS(String namespaceURI, String qualifiedName)
    throws DOMException {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#createEntityReference(String)
   */
  public EntityReference createEntityReference(String name) throws DOMException {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#createProcessingInstruction(String, String)
   */
  public ProcessingInstruction createProcessingInstruction(
    String target,
    String data)
    throws DOMException {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#createTextNode(String)
   */
  public Text createTextNode(String data) {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getAttributes()
   */
  public NamedNodeMap getAttributes() {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getChildNodes()
   */
  public NodeList getChildNodes() {
      // A fresh list holding root as its only entry on every call.
      MathMLDOMNodeList list = new MathMLDOMNodeList();
      list.addNode(root);
      return list;
  }

  /**
   * @see org.w3c.dom.Document#getDoctype()
   */
  public DocumentType getDoctype() {
    return null;
  }

  /**
   * root is also returned as both the first and the last child, since the document holds nothing
   * else.
   */
  public Element getDocumentElement() {
    return root;
  }

  /**
   * @see org.w3c.dom.Document#getElementById(String)
   */
  public Element getElementById(String elementId) {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getElementsByTagName(String)
   */
  public NodeList getElementsByTagName(String tagname) {
    return root.getElementsByTagName(tagname);
  }

  /**
   * @see org.w3c.dom.Document#getElementsByTagNameNS(String, String)
   */
  public NodeList getElementsByTagNameNS(String arg0, String arg1) {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getFirstChild()
   */
  public Node getFirstChild() {
    return root;
  }

  /**
   * @see org.w3c.dom.Document#getImplementation()
   */
  public DOMImplementation getImplementation() {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getLastChild()
   */
  public Node getLastChild() {
    return root;
  }

  /**
   * @see org.w3c.dom.Document#getLocalName()
   */
  public String getLocalName() {
    return getNodeName();
  }

  /**
   * @see org.w3c.dom.Document#getNamespaceURI()
   */
  public String getNamespaceURI() {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getNextSibling()
   */
  public Node getNextSibling() {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getNodeName()
   */
  public String getNodeName() {
    return "#mathml_document"; //$NON-NLS-1$
  }

  /**
   * @see org.w3c.dom.Document#getNodeType()
   */
  public short getNodeType() {
    return DOCUMENT_NODE;
  }

  /**
   * @see org.w3c.dom.Document#getNodeValue()
   */
  public String getNodeValue() throws DOMException {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#setNodeValue(String)
   */
  public void setNodeValue(String nodeValue) throws DOMException {
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR, Messages.getString("Document doesn't have a value property")); //$NON-NLS-1$
  }

  /**
   * @see org.w3c.dom.Document#getOwnerDocument()
   */
  public Document getOwnerDocument() {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getParentNode()
   */
  public Node getParentNode() {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#getPrefix()
   */
  public String getPrefix() {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#setPrefix(String)
   */
  public void setPrefix(String prefix) throws DOMException {
  }

  /**
   * @see org.w3c.dom.Document#getPreviousSibling()
   */
  public Node getPreviousSibling() {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#hasAttributes()
   */
  public boolean hasAttributes() {
    return false;
  }

  /**
   * @see org.w3c.dom.Document#hasChildNodes()
   */
  public boolean hasChildNodes() {
    // True exactly when a root is installed.
    return (root != null);
  }

  /**
   * @see org.w3c.dom.Document#importNode(Node, boolean)
   */
  public Node importNode(Node importedNode, boolean deep) throws DOMException {
    return null;
  }

  /**
   * @see org.w3c.dom.Document#insertBefore(Node, Node)
   */
  public org.w3c.dom.Node insertBefore(Node newChild, Node refChild)
    throws DOMException {
    // Always throws: the document holds a single root, which is changed only through appendChild
    // or replaceChild.
    throw new DOMException(
      DOMException.HIERARCHY_REQUEST_ERR,
      Messages.getString("Cannot insert an additional root node into the document"));
  }

  /* (non-Javadoc)
   * @see org.w3c.dom.Document#normalize()
   */
  public void normalize() {
  }

  /**
   * @see org.w3c.dom.Document#replaceChild(Node, Node)
   */
  public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
    // Uses the same class, tag and owner checks as appendChild, and also requires oldChild to be
    // the current root, compared by identity; the owner check runs first. On success the new root
    // is set up as in appendChild, and the old root is detached and returned.
    if ( newChild != null &&
         (newChild.getClass().getName().equals("welmefen.schema.Box")) &&
         (((Box) newChild).getTagName().equals("math")) ) {
      if (newChild.getOwnerDocument() == null) { // set ownerdocument to this document if null
        ((Box) newChild).setOwnerDocument(this);
      } else if (newChild.getOwnerDocument() != this) { // if the owner document of newChild is not null
        // and a different document from this document, this is wrong_document_error
        message = Messages.getString("Atempting to replace with a node created from other document");
        throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, message);
      }

      if (oldChild != this.root) { // only the root node can be replaced
        message = Messages.getString("Node to replace is not the root node of this document");
        throw new DOMException(DOMException.NOT_FOUND_ERR, message);
      }

      Box child = ((Box) newChild).getCopy();
      child.setAllOwner(this);

      this.setRoot(child, new ContentBox(this));
      initBG();
      initFG();
      if (this instanceof EEquation) {
        if (this.root.getNumChildren() > 0) {
          if ((this.root.getNumChildren() > 1)
            || ((this.root.getNumChildren() == 1)
              && !this.root.getChild(0).getClass().getName().equals(
                "welmefen.schema.MRow"))) {
            Box newRow = new MRow(this.root);
            for (int i = 0; i < this.root.getNumChildren(); i++) {
              newRow.addChild(this.root.getChild(i));
            }
            this.root.removeAllChildren();
            this.root.addChild(newRow);
            for (int i = 0; i < this.root.getNumTextNodes(); i++) {
              newRow.addTextNode(this.root.getTextNode(i));
            }
            this.root.removeAllTextNodes();
          }
          Normalizer.insertWrappers(this.root);
          if (this.root.getFirstChild().hasChildNodes()) {
            ((EEquation) this).getECursor().setBox(
              (Box) this.root.getFirstChild().getLastChild());
            ((EEquation) this).setAtTop(false);
          } else

          {
            ((EEquation) this).getECursor().setBox(
              (Box) this.root.getFirstChild());
            ((EEquation) this).setAtTop(true);
          }

          ((EEquation) this).getECursor().tunnel();
          ((EEquation) this).removeAllTemplates();
          ((EEquation) this).addAllTemplates(child);
        } else { // empty math: start with an empty row
          MRow row = new MRow(this.root);
          this.root.addChild(row);
          Cursor myC = new Cursor(row);
          myC.setEEquation((EEquation) this);
          ((EEquation) this).setECursor(myC);
          ((EEquation) this).setAtTop(true);
        }
      }

      ((Box) oldChild).setParent(null);
      return oldChild;
    } else {
      message =
    		  Messages.getString("Attempting to replace with a null node or the node of the wrong type.") +
    		  Messages.getString("The node must be a <math> node.");
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message );
    }
  }

  /*
   * @see org.w3c.dom.Document#removeChild(Node)
   */
  public Node removeChild(Node oldChild) throws DOMException {
    // Always throws, because the document must keep its root.
    throw new DOMException(
      DOMException.HIERARCHY_REQUEST_ERR,
      Messages.getString("Can't remove the root node"));
  }

  /**
   * @see org.w3c.dom.Document#isSupported(String, String)
   */
  public boolean supports(String feature, String version) {
    return false;
  }

  /*
   * @see org.w3c.dom.Document#isSupported(String, String)
   */
  public boolean isSupported(String arg0, String arg1) {
    return false;
  }
    
    
    /**
     * These Document and Node methods return null, false or 0, or do nothing.
     */
    public Node adoptNode(Node source) throws DOMException {
        return null;
    }


    public String getDocumentURI() {
        return null;
    }


    public DOMConfiguration getDomConfig() {
        return null;
    }


    public String getInputEncoding() {
        return null;
    }


    public boolean getStrictErrorChecking() {
        return false;
    }


    public String getXmlEncoding() {
        return null;
    }


    public boolean getXmlStandalone() {
        return false;
    }


    public String getXmlVersion() {
        return null;
    }


    public void normalizeDocument() {
        
    }


    public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
        return null;
    }


    public void setDocumentURI(String documentURI) {
        
    }


    public void setStrictErrorChecking(boolean strictErrorChecking) {
        
    }


    public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
        
    }


    public void setXmlVersion(String xmlVersion) throws DOMException {
        
    }


    public short compareDocumentPosition(Node other) throws DOMException {
        return 0;
    }


    public String getBaseURI() {
        return null;
    }


    public Object getFeature(String feature, String version) {
        return null;
    }


    public String getTextContent() throws DOMException {
        return null;
    }


    public Object getUserData(String key) {
        return null;
    }


    public boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }


    public boolean isEqualNode(Node arg) {
        return false;
    }


    public boolean isSameNode(Node other) {
        return false;
    }


    public String lookupNamespaceURI(String prefix) {
        return null;
    }


    public String lookupPrefix(String namespaceURI) {
        return null;
    }


    public void setTextContent(String textContent) throws DOMException {
        
    }


    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return null;
    }
  
  
  // utilities

  public void setBrowserControl(BrowserControl s) {
      // The same object is stored as the applet, so it must be an Applet, or the cast throws
      // ClassCastException.
      browserControl = s;	
      applet = (Applet)s;
  }
  
  public BrowserControl getBrowserControl() {
      return browserControl;
  }
  
  public void setApplet (Applet s) {
      applet = s;	
  }

 
  /**
   * Sets the fixed flag and the preferred size together, so getMinimumSize and verifyFaceSize use
   * w and h from then on.
   */
  public void fixSize(int w, int h) {
      fixed_size = true;
      // make sure to resize preferred image size at getPreferredSize()
      setPreferredSize(w,h);
  }
  
  
  
  public void fullSize() {
  }
  
  
 
  // hand code di_factor bounds
  public int standardPointsize(int i) {
	// Indices above 2 are clamped to 2, and negative indices extrapolate geometrically from the
	// first two sizes; the result is scaled by zoom and rounded half up. Example: with {12, 8, 6},
	// i = -1 gives 12 * (8/12)^-1 = 18, i = 0 at 150 percent gives 18, and i = 1 at 100 percent
	// gives 8.
	if ( i > 2 ) i = 2;
	double pt_size;
	if ( i < 0 ) pt_size = pts[0] * Math.pow((double)pts[1]/pts[0], (double)i);
	else pt_size = pts[i];
	return((int)(pt_size * zoomFactor / 100.0 + 0.5));
  }

    /**
     * Releases only the message handler; the trees, ah and the image are released by destroy.
     */
    public void dispose() {
    	if (null != mh) {
            mh.dispose();
            mh = null;
        }
    }
          

  // destructor
  public void destroy() {
	// Releases the trees, ah, the break list, the point sizes, the image and its Graphics.
	// Afterwards root and pts are null, so redraw, standardPointsize and the other methods that
	// read them can no longer be used.
	if (root != null)
	  root.destroy();
	if (markupRoot != null)
	  markupRoot.destroy();
	root = null;
	markupRoot = null;

    if(null != ah)
      ah.destroy();
	ah = null;
	if (breaks != null && !breaks.isEmpty())
      breaks.removeAllElements();
	breaks = null;

	pts = null;

	if (my_face != null) {
	    my_face.flush();
        my_face = null;
      }

    if (my_graphics != null) {
      my_graphics.dispose();
      my_graphics = null;
    }
  }


  // calculate indentation width based on point size
  private void adjustIndent() {
    // Font metrics are cached in FontBroker under a key built from the font name, size and style,
    // so each size is measured once. The indent is 1.3 times the width of M, rounded; an M width
    // of 10 gives 13.
    String fontName = "TimesRoman"; //$NON-NLS-1$
    int pntsizes = standardPointsize(0);
    int pntstyle=0;

  	String key = fontName + "-p"+pntsizes+"-s"+pntstyle;
  	FontMetrics fm = FontBroker.getFontMetrics(key);
    if (fm == null) {
	    Font f = new Font(fontName, pntstyle, pntsizes);
	    fm = GraphicsUtilities.getFontMetrics(f);
    	FontBroker.registerFontMetrics(key,fm);
    }
    
    indent = Math.round(((float) 1.3 * (float) FontBroker.getMWidth(fm)));
  
  }

  /**
   * Parses hints are stores them as hashtable of default content hints.
   * Comma separated list of &lt;property&gt;:&lt;hint&gt; pairs.
   * &lt;property&gt; is not validated. Only valid content hints are kept.
   * @param hints - list of hints
   */
  public void setDefaultContentHints(String hints) {

    // parse hints where each hint is in format <property>:<hint>
    // and split by comma. Example: property:hint, property2:hint2
    StringTokenizer st = new StringTokenizer(hints.toLowerCase(), ",");
    // The whole string is lowercased before splitting on commas. A token with no colon, or with
    // the colon first, is skipped, and a later valid pair for the same property replaces an
    // earlier one. Example: "Times:Cross, :x, foo" keeps "times" to "cross" if P2CConverter
    // accepts it and skips the other two tokens.
    while (st.hasMoreTokens()) {
      // trim before check, check before validation to avoid not needed work
      String propertyAndHint = st.nextToken().trim();
      int index = propertyAndHint.indexOf(":");
      if (index > 0) {
        String property = propertyAndHint.substring(0, index).trim();
        String hint = propertyAndHint.substring(index+1).trim();
        if (P2CConverter.isValidContentHint(property, hint)) {
          // put into defaultContentHints hashtable
          defaultContentHints.put(property, hint);
        }
      }
    }
  }

  /**
   * Get default content hint for the given property.
   * If no hint is stored, null is returned.
   * @see #setDefaultContentHints(String)
   * @param property in string format
   * @return stored hint in string format.
   */
  public String getDefaultContentHint(String property) {
    // Returns null when nothing is stored; keys were lowercased when stored, so a lookup matches
    // only a lowercase property.
    return (String)defaultContentHints.get(property);
  }
}
