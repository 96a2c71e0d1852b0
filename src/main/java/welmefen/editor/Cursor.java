/*
 * Keeps and moves the editing caret inside the Box tree of one EEquation view, and paints it. The
 * caret's place is a box plus posInBox, atBegin and the text-node offsets. The navigation methods
 * (move, moveLeft, moveRight, moveUp, moveDown, Home and End) rewrite that place through setBox,
 * enter, leave and checkPlaceHolder. Most of them then loop enter or leave until
 * BoxUtilities.isValidInsertionPoint accepts the box. Selection is kept in the shared
 * eq.leftmostSelection, eq.rightmostSelection and eq.haveSelection, which highlight, select and
 * the delete paths read and change. setEEquation must run before navigating, because nearly every
 * method dereferences eq and checkTextMode skips its work while eq is null.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.app.Handler;
import welmefen.array.ArrayDims;
import welmefen.constants.AttributeConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MAlignMark;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MLabeledTr;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPhantom;
import welmefen.schema.MSpace;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.TextNode;
import welmefen.util.BoxUtilities;

/**
 * Cursor model for editing MathML.
 */
public class Cursor extends Box implements AttributeConstants {


    /** Internal instance of debugging flag */
    boolean dbg = false;
    /** Reference to the handler. */
    Handler handler;
    /** Reference to the equation view we are associated with */
    EEquation eq;
    /**  Reference to the node we are in */
    Box box;
    /** True if at beginning of box or child of box */
    boolean atBegin = true;
    /** Flag to indicate if last row should be cut. */
    private boolean cutLastRow = false; 
    /** Flag to indicate if last column should be cut. */
    private boolean cutLastCol = false; 
    /**
     * Set by gotFocus and lostFocus. It picks the caret colour in paint and, when false, makes
     * repaint(boolean) skip the blink redraw.
     */
    private boolean focus = false;
    /**
     * Marks the caret as sitting on the blank line in front of the first forced linebreak at the
     * root's left edge, rather than after that break. Every setBox call clears it, so code that
     * wants it set assigns it after setBox.
     */
    boolean isNewlineOnFirstBlankLine = false;
    /**
     * Character position inside the box's data, from 0 to getDataLength(). A value of i means the
     * caret stands after i characters; setPositionInBox rejects values outside this range.
     */
    int posInBox = 0;
    /**
     * When the cursor is on a TextNode inside a token, this is that node's text-node index plus
     * one. setPositionInBox resets it to 0.
     */
    private int childOffset = 0;
    /**
     * Number of display text nodes to the left of the caret. isAtEnd needs it to equal
     * getNumDisplayTextNodes(), so a caret in front of a trailing text node does not count as the
     * end.
     */
    private int displayChildOffset = 0;
    /**
     * Rectangle drawn by the last paint; it stays null until the first paint. The MText branch of
     * moveRight and deleteBox read its coordinates, so both depend on an earlier paint.
     */
    private Rectangle cursorLoc;
    /**
     * Listeners are told about moves only from paint, and only when the painted rectangle differs
     * from the previous one.
     */
    private Vector<CursorLocationListener> clListeners = new Vector<CursorLocationListener>();
    private boolean blink = false;
    /**
     * Phantom that processPhantom revealed because the mouse hovered over it. The next hover
     * outside its bounds hides it again.
     */
    private MPhantom lastMouseOver;
    /**
     * Deepest box hit by the last move(x, y, b) call, or null when the click hit nothing.
     */
    private Box mousePressNode;
    /**
     * Bounds of the last drawn caret and underline bar, saved so repaint(boolean) can invalidate
     * just those areas. Bar values of 0 mean no bar was drawn.
     */
    private int cursX1, cursY1, cursX2, cursY2, barX1, barY1, barX2, barY2;

    /** Default constructor */
    public Cursor(Box b) {
	// Uses the end=false form of setBox. Since eq is still null here, checkTextMode returns at
	// once; setEEquation must be called before any navigation.
	setBox(b);
    }

    
    /** Accessor for at_begin attribute */
    public boolean isAtBegin() { 
	return atBegin;
    }


    /** Mutator for the at_begin attribute */
    public void setAtBegin(boolean at_begin) {
	// Besides the flag, a box that is not a TextNode has its posInBox snapped to 0 or to its data
	// length. A TextNode keeps its place, because its position comes from getPosInUData.
	this.atBegin = at_begin;
	if(!(box instanceof TextNode))
	    if(atBegin)
		posInBox = 0;
	    else
		posInBox = box.getDataLength();
    }

    
    /** 
     * Tells whether we are at the end of the Box or not. 
     */
    public boolean isAtEnd() {
	// All three conditions are needed. For example, with data length 3, posInBox 3 and one display
	// text node but displayChildOffset 0, the caret sits in front of the trailing text node, so
	// the result is false.
	if(!atBegin && (posInBox == box.getDataLength()) && 
	   (displayChildOffset == box.getNumDisplayTextNodes()))
	    return true;
	return false;
    }


    /** 
     * Resets the EEquation object reference (useful constructing cursors associated with a specific view).
     */
    public void setEEquation(EEquation eq) {
	// The handler is taken from the new view, so eq must be non-null here.
	this.eq = eq;
	this.handler = this.eq.getHandler();
    }


    /** Accesses the box we are in or on.*/
    public Box getBox() {
	return box;
    }



    /** Mutator for current location of cursor. The second argument
     * is the position inside the new Box. */
    public void setBox(Box box, int pos) {
	// end=true first puts the caret at the data end with no text-node lookup. setPositionInBox
	// then applies pos and, for a TextNode inside a token, reads pos against the token's data.
	setBox(box, true); 
	setPositionInBox(pos);
    }

    
    /** Mutator for current location of cursor. */
    public void setBox(Box box) {
	// end=false lets a token be entered at its trailing display text node, when that node sits at
	// the end of the data.
	setBox(box, false);
    }


    /** Mutator for current location of cursor. When the second argument
     * is false, a token is entered at its end (or at its trailing TextNode).
     */
    public void setBox(Box box, boolean end) {
	// A null box leaves the cursor exactly where it was.
	if(box == null) 		  
	    return;
	this.box = box;
	isNewlineOnFirstBlankLine = false;
	
	if(!end) 		  
	{
	    // Entering a token (type 2) at its end: if the last display text node sits at the data
	    // end, the cursor moves onto that node. This puts the caret to the right of the node. The
	    // recursive call takes the TextNode branch below.
	    if(this.box.type == 2)
	    {    
		TextNode text = this.box.getLastDisplayTextNode();
		if((text != null) && (text.getPosInUData() == this.box.getDataLength()))
		{
		    if(this.box instanceof MText)
			((MText)this.box).setTextMode(false);
		    setBox(text);
		    return;
		}
		else
		{
		    // No trailing node at the end, so the caret goes after the last character and after
		    // every display text node, which is the state isAtEnd looks for.
		    posInBox = this.box.getDataLength();
		    displayChildOffset = this.box.getNumDisplayTextNodes();		
		}
	    }
	    else
	    if((this.box instanceof TextNode) && (this.box.getParent().type == 2))
	    {
		// A TextNode in a token takes its position from the node's spot in the parent's data. Both
		// offsets are index plus one, so the node itself counts as left of the caret.
		posInBox = ((TextNode)this.box).getPosInUData();
		displayChildOffset = this.box.getParent().getDisplayTextNodeIndex(this.box)+1;
		childOffset = this.box.getParent().getTextNodeIndex(this.box)+1;
	    }
	    else
	    {		
		// Any other box is entered at its data end, with no display nodes counted before the
		// caret.
		posInBox = this.box.getDataLength();
		displayChildOffset = 0;
	    }
	}
	else
	{
	    posInBox = this.box.getDataLength();
	    displayChildOffset = 0;
	}

	// MSpace and TextNode always end with the caret after them. An MText that has data only turns
	// text mode off and keeps atBegin. For other boxes atBegin is only ever cleared here, never
	// set, so an empty box keeps whatever atBegin value came before.
	if(this.box instanceof MSpace)
	    atBegin=false;     
	else if (this.box instanceof TextNode)
	    atBegin = false;
	else if((this.box instanceof MText) && (this.box.getDataLength() > 0))
	    ((MText)this.box).setTextMode(false);     
	else 
	    if(posInBox > 0 || (this.box.getNumDisplayTextNodes() > 0))
		atBegin = false;
       
	// Keeps the equation's text mode and current template in step with the new box.
	checkTextMode(); 
	
	if(dbg)
	    System.out.println("setBox: "+this.box);
    }


  
 /** Access the parent of the Box we are in or on. */
 @Override
 public Box getParent() {
     // Overrides Box.getParent to return the parent of the box the caret is on, not a parent of
     // the Cursor itself.
     return box.getParent();
 }


 /**
  * Method to obtain the box found at the last mouse click.
  */
 public Box getMousePressNode() {
     return mousePressNode;
 }


 /** Accesses the position that the cursor is at or between in the
  * text-based Box.
  */
 public int getPositionInBox() {
     return posInBox;
 }


 /** Mutator for the position in the text-based box */
 public void setPositionInBox(int pos) {

     // For a TextNode inside a token, pos is taken as a position in the token's data, so the
     // cursor moves up to the token.
     if ((box instanceof TextNode) && 
	 (box.getParent().type == 2))
     {
	 setBox(box.getParent(),pos);	  
	 return;
     }

     /* Don't allow the cursor to go beyond the Box */
     if(pos > box.getDataLength() || pos < 0)
         return;

     // Positions outside 0..getDataLength() have already returned with no change. A valid position
     // puts the caret before any text node at that spot, so both offsets are reset.
     childOffset = 0;
     displayChildOffset = 0;

     // atBegin follows directly from the position: 0 means at the beginning, anything larger means
     // not.
     posInBox = pos;

     /* Is it at the beginning? */
     if(posInBox == 0) 
	 atBegin = true;
     else 
	 atBegin = false;

     
     /* Inside an MText, turn on the text mode */
     if((box instanceof MText) && 
	posInBox > 0 && posInBox <= box.getDataLength())
	 ((MText)box).setTextMode(true);

 }


 /** Accesses the position that the cursor is at or between in the child offset */
 public int getChildOffset() {
     return childOffset;
 }


 /** Mutator for the text child offset*/
 public void setChildOffset(int newCOffset) 
 {     
     // Only a positive offset switches an MText into text mode; setting 0 never switches it off.
     childOffset = newCOffset;     
     if((box instanceof MText) && childOffset > 0)
	 ((MText)box).setTextMode(true);     
 }


 /** Accesses the position that the cursor is at or between in the display text child offset*/
 public int getDisplayChildOffset() {
     return displayChildOffset;
 }


 /** Mutator for the display text child offset*/
 public void setDisplayChildOffset(int newDCOffset) {
     // As with setChildOffset, a positive display offset switches an MText's text mode on and 0
     // leaves it alone.
     displayChildOffset = newDCOffset;
     if((box instanceof MText) && 
	displayChildOffset > 0)
	((MText)box).setTextMode(true);
 }      

    
/**
 * Adds a cursor location listener.
 */
public void addCursorLocationListener(CursorLocationListener listener) {
    // The Vector is synchronized, and paint also locks it while it sends events.
    clListeners.addElement(listener);
}


/**
 * Removes a cursor location listener.
 */
public void removeCursorLocationListener(CursorLocationListener listener) {
    clListeners.removeElement(listener);
}

public void removeCursorLocationListener() {
    // Overload with no argument that drops every registered listener at once.
    clListeners.removeAllElements();
}

/**
 * Accessor for the cursor location
 */
public Rectangle getCursorLocation() { return cursorLoc;
}
	       

 /*****************************************************************************
  *
  * Boxwise navigation methods. All of the methods move by box, and
  * try to find the first valid insertion point.
  ****************************************************************************/
 
 /**
  * Moves the cursor to the box found at the given location.
  */
 public boolean move(int x, int y, Box b) {

      // Mouse click handling: hit-test the click, then place the caret on the nearest valid
      // insertion point of the box found. The result is false only when the click hit nothing
      // inside b.
      if(dbg) {
	 System.out.println("\nentering move with x="+x+" y="+y+" b="+b+
			    " and current_template="+eq.getCurrentTemplateIndex());
      }

      // Find the parent MPhantom if there is one
      Box parentMPhantom = box;
      // Climbs to the nearest MPhantom ancestor; when there is none it stops at the root.
      while((!(parentMPhantom instanceof MPhantom)) && 
	    parentMPhantom.getParent() != null)
	  {
	      parentMPhantom = parentMPhantom.getParent();
	  }
      // A click outside the enclosing phantom's rectangle hides its editable state. A click inside
      // keeps it visible.
      if((parentMPhantom instanceof MPhantom) && (x < parentMPhantom.absleft || y < parentMPhantom.abstop || 
	 x > parentMPhantom.absleft+parentMPhantom.getWidth() || 
	 y > parentMPhantom.abstop+parentMPhantom.getHeight()))
	  {
	      // Make the MPhantom invisible if cursor out of bounds of the phantom
	      ((MPhantom)parentMPhantom).setEditMode(false);
	  }

	// A click to the right of the root's right edge goes to the end of the current line, whatever
	// the y coordinate.
	if(x > (eq.root.absleft+eq.root.getWidth())) {
	if(dbg) System.out.println("move to the end of the current line");
	moveEnd();
	return true;
      }

     // Finds the deepest box under (x, y). The result is remembered as mousePressNode.
     mousePressNode = moveRecursive(x, y, b);
     if(mousePressNode != null) {
	
       // setBox with end=true first puts the caret at the end of the hit box; the branches below
       // then refine the position.
       setBox(mousePressNode, true);

       if(dbg) System.out.println("found closest: box="+box+
				  " w="+box.getWidth()+" x="+x+" l="+
				  box.absleft+" id="+
				  box.getBoxID()+
				  " pc="+
				  (box.getParent().getNumChildren()-1)+
				  " and current_template="+
				  eq.getCurrentTemplateIndex());
       if(box instanceof MSpace) {
	 return true;
       } else if(box instanceof Template) {
	 // A click on a Template always puts the caret at its start.
	 posInBox = 0;
	 atBegin = true;
	 return true;
       } else if(box instanceof TextNode) {
	 Box parent = box.getParent();
	 // Compares the distance to the node's left edge with the distance to its right edge. For
	 // example, with absleft 100, width 20 and x 108, the distances are 8 and 12, so the click
	 // counts as the left half.
	 if(x-box.absleft < (box.absleft + box.getWidth()) - x)
	   {
	     // clicked on the left half
	     if(box.getParent().type != 2)
	       {
		 // A TextNode that is not inside a token: as the first child the caret stays at its left
		 // edge; otherwise it moves to the end of the previous sibling.
		 if(box.getBoxID() == 0) {
		      atBegin = true;
		      return true;
		 }
		 return moveLeftBetweenBox();
	       }
	     else
	       {
		 // Left half of a TextNode inside a token. If the previous display peer sits at the same
		 // data position, the caret goes right of that peer, which is the same spot as the left of
		 // this node.
		 TextNode previousDisplayTextNode = 
		   ((TextNode)box).getPrevDisplayPeer();
		 int position = ((TextNode)box).getPosInUData();
		 if ((previousDisplayTextNode != null) && 
		     (previousDisplayTextNode.getPosInUData() == position))
		   {
		     setBox(previousDisplayTextNode);
		   }
		 else
		   {
		     // Otherwise the caret goes to this node's data position in the token, or to the
		     // token's start when the token is the first child.
		     if (position > 0)
		       {  
			 // previous position in u_data
			 setBox(parent,position);
		       }
		     else if (parent.getBoxID() == 0)
		       {
			 setBox(parent,0);
			 return true;
		       }
		     else
		       {
			 // At position 0 of a token that is not the first child, the caret leaves the token to
			 // the end of the previous sibling. MText text mode is switched off first.
			 box = parent;
			 if(box instanceof MText)
			   ((MText)box).setTextMode(false);
			 return moveLeftBetweenBox();
		       }
		   } 		     	     
	       }	
	   }
	 else
	   {
	     // clicked on the right half
	     atBegin=false;
	   }

	 // Clicks that stay on the TextNode put the enclosing MText into text mode.
	 if (box.getParent() instanceof MText)
	   ((MText)(box.getParent())).setTextMode(true);

	 return true;
       } else if(box.type == 2) {
	 // Token hit: scans every character boundary, taking getDataWidth(idx+1) as the x of the
	 // boundary after idx characters. min starts as the distance to the left edge, so boundary 0
	 // wins unless another is closer.
	 displayChildOffset = 0;
	 int tn_pos = -1;
	 int i = 0;
	 if(box.getNumDisplayTextNodes() > 0) {
	     tn_pos = box.getDisplayTextNode(i).getPosInUData();
	 }
	 TextNode my_text_leaf=null;
	 int min = x - box.absleft;
	 int in_box = 0;
	 int idx = 0;
	 int tmp =0;
	 posInBox = 0;
	 // Worked case: absleft 50, boundaries at 60, 70 and 80, x 72. The distances are 12, then 2,
	 // and at 80 the click is left of the boundary with distance 8 > 2, so the loop stops and
	 // in_box is 2.
	 while(idx < box.getDataLength()) {
	     // skip combining characters
	     if(idx > 0 && BoxUtilities.isCombining(box.getData(idx)))
	 	 {
		    idx++;
	 	    continue;
	 	}
	     tmp = Math.abs(x - (box.absleft + box.getDataWidth(idx+1)));

	   if(tmp < min) {
	       if(dbg) System.out.println("setting min idx to "+idx+
					  " (dist="+tmp+")");
	     min = tmp;
	     in_box = idx+1;
	     my_text_leaf = null;
	   }
	   TextNode tn = null;
	   // Display text nodes at the current boundary compete by their right edges. A closer one
	   // wins and the caret is placed after that node instead of at a character position.
	   while(tn_pos == idx) {	
	     // check the text nodes at this position; there
	     // might be multiple leaf nodes at the same position
	     tn = box.getDisplayTextNode(i);
	     tmp = Math.abs(tn.absleft + tn.getWidth() - x);
	     if(tmp < min) {
	       min = tmp;
	       my_text_leaf = tn;
	     }
	     i++;
	     if(i >= box.getNumDisplayTextNodes()) 
	       break;
	     tn_pos = box.getDisplayTextNode(i).getPosInUData();      // next text node pos
	   }	   
	  
	   // Stops once the click lies left of this boundary and the latest distance is worse than the
	   // best one, since boundaries further right only move away.
	   if(x - (box.absleft + box.getDataWidth(idx+1)) < 0 && tmp > min) {
	     break;
	   } else {
	     idx++;
	   }
	 }

	 if(my_text_leaf != null) 
	 {
	   if(dbg) System.out.println("set box to "+my_text_leaf);
	   setBox(my_text_leaf);
	   return true;
	 }

	 // The left edge is nearest. In the first child the caret stays at the start; otherwise it
	 // goes to the end of the previous sibling.
	 if(in_box == 0) 
	   {
	     if(box.getBoxID() == 0) {
	       if(dbg) System.out.println("set cursor at begin");
	       atBegin = true;
	       return true;
	     } else {
	       atBegin = false;
	       return moveLeftBetweenBox();
	     }	
	   } 
	 
	 if(dbg) System.out.println("set posInBox to "+in_box);
	 
	 // If getData reports a combining character at the chosen index, the caret moves one step
	 // further, so it stays after the mark.
	 posInBox = in_box;
	 if(posInBox > 0 &&
	    BoxUtilities.isCombining(box.getData(posInBox))) 
	   posInBox++;
	 
	 // set the TEXT mode for the MText
	 if(box instanceof MText) 
	   ((MText)box).setTextMode(true);
	 
	 atBegin = false;
	 return true;
       } else if(!BoxUtilities.isValidInsertionPoint(box)) {
	 // A box that is not an insertion point is entered from the side nearer the click. goingLeft
	 // is true for the right half, and enter(true) places the caret at the rightmost child.
	 boolean goingLeft = (x - box.absleft >= (box.absleft + box.getWidth()) - x);
	 boolean check = enter(goingLeft);	
	 while(check && !BoxUtilities.isValidInsertionPoint(box)) {
	   check &= enter(goingLeft);
	 }
	// An MAlignGroup still has no insertion point after entering, so the caret steps on in the
	// same direction.
	if (box instanceof MAlignGroup && !BoxUtilities.isValidInsertionPoint(box))
	    return (goingLeft ? moveLeft() : moveRight());  
	 return check;
       } else {
	 // The caret is already on a valid box. A click within one pixel of its left edge means the
	 // end of the previous sibling.
	 if(x - box.absleft <= 1 && x > 0)
	   return  moveLeftBetweenBox();
	 else
	 return true;
       }
     }

     if(dbg) System.out.println("found no box");
     return false;
 }


 /**
  * Returns the deepest box whose rectangle holds (x, y), or null. Boxes are tested top-down, and
  * children are searched before their parent is returned.
  */
 private Box moveRecursive(int x, int y, Box b) {	

 	// An MAction that is not in edit mode passes the test straight to its active child, without
 	// checking the action's own rectangle.
 	if((b instanceof MAction) && !((MAction)b).getEditMode())
 		return moveRecursive(x, y, ((MAction)b).getActiveChild());
     int top = b.abstop;
     int bottom = b.abstop + b.getHeight();
     
     // MI, MO, MN and MSpace directly inside an MRow or the root use the parent's vertical extent.
     // This way clicks above or below a short token still hit it.
     if((b instanceof MI || b instanceof MO || b instanceof MN ||
	     b instanceof MSpace) && (b.getParent().getClass().getName().equals("welmefen.schema.MRow") 
	     || b.getParent() == eq.root)) {
	 top = b.getParent().abstop;
         bottom = top + b.getParent().height;
     }

     if(x >= b.absleft && y >= top && x <= (b.absleft + b.getWidth()) 
	&& y <= bottom) {

	// Rows test the label first (for MLabeledTr), then every column through getCellAt, so cells
	// spanning into this row are found. If no cell contains the point, the row itself is returned.
	if(b instanceof MTr) {	    
	    if(b instanceof MLabeledTr) { // check if we clicked on the label
		Box labelRow = moveRecursive(x, y, b.getChild(0));
		if(labelRow != null) return labelRow;
	    }
	    MTd td = null;
	    MTable matrix = (MTable)b.getParent();
	    for(int i=0; i<matrix.getNumColumns(); i++) {
		td = matrix.getCellAt(b.getBoxID(), i);
		Box bb = moveRecursive(x, y, td);
		if(bb != null) return bb;
	    }
	} else {
	    
	    /* Test for and enable the phantom's editability */
	    if(b instanceof MPhantom)
		if(!((MPhantom)b).isEditMode()) {
		    ((MPhantom)b).setEditMode(true);
		} else if(b == lastMouseOver) {
		    lastMouseOver = null;
		}
	    
	    // Children are tried from last to first, so when rectangles overlap a later sibling wins
	    // over an earlier one.
	    int i = b.getNumChildren()-1;
	    
	    for(; i>=0; i--) {
		Box bb = moveRecursive(x, y, b.getChild(i));
		if(bb != null) return bb;
	    }
	    
	}
	return b;
    }
    return null;
 }

 /**
  * Moves the cursor one step to the left.
  */
 public boolean moveLeft() {
	// With no root child, or an empty first child, there is nothing to move through and the result
	// is false.
	if (eq.root.getNumChildren() == 0 ||
		eq.root.getChild(0).getNumChildren() == 0)
			return false;
     if(dbg) {
       System.out.println("\nmoveLeft cursor starts on box "+box+" at_begin="+atBegin+" in_box="+posInBox);		
     }

     /********************************** deal with selection **************************************/
     
     
     if(eq.haveSelection) {
       if(dbg) System.out.println("moveLeft exiting selection");       
       Box toSelect = eq.leftmostSelection;
       
       // A whole-equation selection is mapped to the first child of the top row.
       if(toSelect == eq.root || toSelect == eq.root.getChild(0))
	   toSelect = (Box)eq.root.getChild(0).getFirstChild();
       
       Box b = null;
       // For a cell in column 1 or higher, the box before it is the cell to its left in the same
       // row, not the previous sibling in the tree.
       if(toSelect instanceof MTd && toSelect.getBoxID() > 0)
	   b = ((MTable)toSelect.getParent().getParent()).
	       getCellAt(((MTd)toSelect).getRowIndex(), 
			 ((MTd)toSelect).getColumnIndex()-1);
       if(b == null) 
	   b = (Box)toSelect.getPreviousSibling(false);
       if(b == null)
	   setBox(toSelect, 0);
       else
	   setBox(b);
       // The selection is cleared before the check, so the recursive moveLeft runs the ordinary,
       // non-selection branches.
       eq.root.clearSelection();
       
       /* Make sure we're on a valid insertion point */
       if(!BoxUtilities.isValidInsertionPoint(box))
	   return moveLeft();

       return true;
     }
     
     
     /*********************************** deal with text nodes *********************************/
     if(box instanceof TextNode)
     {
	 if(dbg) System.out.println("moveLeft in TextNode case");

	 Box parent = box.getParent();
	 int position = ((TextNode)box).getPosInUData();
	 // A TextNode outside a token either stays at its left edge (first child) or hands off to the
	 // previous sibling.
	 if (parent.type != 2)
	     {
		 if(box.getBoxID() == 0)
		     {
			 if(dbg) System.out.println("moveLeft to the left edge of TextNode");
			 setAtBegin(true);		
			 return true;    		
		     }
		 return moveLeftBetweenBox();  
	     }

	 TextNode previousDisplayTextNode = ((TextNode)box).getPrevDisplayPeer();
	 // The first left press on a TextNode in an MText that is not in text mode only switches text
	 // mode on. The caret stays put.
	 if ((parent instanceof MText) && (!((MText)parent).isTextMode()))
	     {
		 ((MText)parent).setTextMode(true);           
	     }
	 else
	     {	
		 // Moving left from a TextNode in a token: first to a peer at the same data position, then
		 // back one character, then at position 0 to the token's start. From the start of a
		 // non-first token the caret carries on to the previous sibling.
		 if ((previousDisplayTextNode != null) && 
		     (previousDisplayTextNode.getPosInUData() == position))
		     {
			 if(dbg) System.out.println("moveLeft to the previous TextNode within token");
			 setBox(previousDisplayTextNode);
			 return true;
		     }
		 else if (position > 0)
		     {  
			 if(dbg) System.out.println("moveLeft to the previous character within token");
			 // previous position in u_data
			 setBox(parent, position);
			 return true;
		     }
		 else
		     {
			 // left edge of in u_data
			 setBox(parent,0);
			 if(box instanceof MText)
			     ((MText)box).setTextMode(false);
			 if(box.getBoxID() > 0)
			     return moveLeftBetweenBox();
			 else 
			     {
				 if(dbg) System.out.println("moveLeft to the left edge of the token element");
				 return true;
			     }
		     } 		     	     
	     }
     }

     // at the end of an MText that is not in text mode, turn the text mode on
     if ((box instanceof MText) &&
	 (!((MText)box).isSpacingChar()) &&
	 (posInBox == box.getDataLength()) &&
	 (!((MText)box).isTextMode()))
     {
	 if(dbg) System.out.println("moveLeft turn on the text mode for MText");
	 
	 ((MText)box).setTextMode(true);	 
	 TextNode lastDisplayTextNode = box.getLastDisplayTextNode();	
	 if((lastDisplayTextNode != null) && 
	    lastDisplayTextNode.getPosInUData() == posInBox)
	     {
		 setBox(lastDisplayTextNode);
	     }
	 return true;
     }

     /*************************** deal with forced 0 position (atBegin) ************************/
     if(atBegin) 
       {
         if(dbg) System.out.println("moveLeft at_begin case");
	 // gp is the parent of the caret's box and gpar its grandparent. The checks below jump across
	 // known layouts before falling back to leave.
	 Box gp = box.getParent();
	 Box gpar = gp.getParent();
	

	 // From the start of an MRoot's base (child 0), moving left jumps to the radix (child 1) and
	 // enters it from the right.
	 if(gpar.getClass().getName().equals("welmefen.schema.MRoot") && gp.getBoxID() == 0) {

	   if(dbg) System.out.println("move left from base to radix in MRoot");
	   setBox(gpar.getChild(1));	    
	   boolean res = enter(true);
	   while(res && !BoxUtilities.isValidInsertionPoint(box)) {
	     res &= enter(true);
	   }
	   return res;
	 }

	 // In a bevelled MFrac, the start of the denominator (child 1) leads to the end of the
	 // numerator.
	 if(gpar instanceof MFrac && ((MFrac)gpar).isBevelled()  && gp.getBoxID() == 1)
	     {
		 if(dbg) System.out.println("move left in bevelled MFrac");
	       	   setBox(gpar.getChild(0));	    
	   	boolean res = enter(true);
	   	while(res && !BoxUtilities.isValidInsertionPoint(box)) {
	     		res &= enter(true);
	   	}
	   	return res;
	  }	 

	 // From a right-aligned label, moving left goes into the last column of the same row.
	 if(gpar instanceof MLabeledTr && gp.getBoxID() == 0 && ((MLabeledTr)gpar).isLabelRightAligned())
	 {
	     if(dbg)
		 System.out.println("move left from right-aligned label in MLabeledTr");
	     MTable tablePar = (MTable)gpar.getParent();
	     MTd target = tablePar.getCellAt(gpar.getBoxID(), tablePar.getNumColumns()-1);
	     if(target != null) {
		setBox(target);
		boolean res = enter(true);
	   	while(res && !BoxUtilities.isValidInsertionPoint(box)) {
	     		res &= enter(true);
	   	}
	   	return res;
	     }
	 }

	 // For a cell past column 0, the target row is rowIndex + rowspan/2. A cell at row 2 spanning
	 // 3 rows targets row 3; an unspanned cell stays on row 2.
	 if(gp instanceof MTd && ((MTd)gp).getColumnIndex() > 0)
	     {
		 if(dbg) System.out.println("move left between table cells");

		 MTd target = ((MTable)(gpar.getParent())).
		     getCellAt(((MTd)gp).getRowIndex()+((MTd)gp).getCellRspan()/2,
			       ((MTd)gp).getColumnIndex()-1);
		 if(target != null)
		 {
 		     setBox(target);
		     boolean res = enter(true);
		     while(res && !BoxUtilities.isValidInsertionPoint(box)) {
			 res &= enter(true);
		     }
		     return res;
		 }
	     }

	 // pt is the MMultiscripts getNumPostscripts() value. Indices pt and pt+1 leave the element to
	 // the left, and 1 or 2 go to the base. Other indices from pt upward step back by 2, and other
	 // indices below pt step back by 2 toward the base. Children whose runtime class is exactly
	 // welmefen.schema.Box are skipped.
	 if(gpar instanceof MMultiscripts) {
	     MMultiscripts ms = (MMultiscripts)gpar;
	     int pt = ms.getNumPostscripts();
	     int myID = box.getParent().getBoxID();
	     if(myID == pt || myID == pt+1)
	     {
	     	// leave the multiscripts to the left
	     	setBox(ms.getChild(0), 0);
		leave(true);
	     }
	     else
	     if(myID < pt && (myID == 1 || myID == 2))
	     {
	     	// from bottom or top to base
	     	setBox(ms.getChild(0));
	     }
	     else
	     if(myID >= pt)
	     {
	     	// move left in the prescripts
	     	int nextLeft = myID -2;
	     	// Steps back by 2 over skipped children. Once the index falls below pt there is
	     	// nothing left in this run and the cursor leaves to the left.
	     	while(nextLeft >= pt && ms.getChild(nextLeft).getClass().getName().equals("welmefen.schema.Box"))
	     	{
	     	    nextLeft -= 2;
	     	}
	     	if(nextLeft >= pt)
	     	{
	     	    setBox(ms.getChild(nextLeft));
	     	}
	     	else
	     	{
	     	    setBox(ms.getChild(0), 0);
		    leave(true);
	     	}
	     }
	     else if(myID > 0)
	     {
	     	// move left in the postscripts
	     	int nextLeft = myID-2;
		while(nextLeft >= 0 && ms.getChild(nextLeft).getClass().getName().equals("welmefen.schema.Box"))
		{
		    nextLeft -= 2;
		}
	     	if(nextLeft >= 0)
	     	{
	     	   setBox(ms.getChild(nextLeft));
	     	}
		else
		{
		   setBox(ms.getChild(0));
		}
	     }
	     else if(myID == 0)
	     {
	     	// from the base to the rightmost prescript
	     	int nextLeft = ms.getNumChildren()-1;
	     	while(nextLeft >= pt && ms.getChild(nextLeft).getClass().getName().equals("welmefen.schema.Box"))
	     	{
	     	    nextLeft -= 2;
	     	}
	     	if(nextLeft >= pt)
	     	{
	     	    setBox(ms.getChild(nextLeft));
	     	}
	     	else
	     	{
		    nextLeft = ms.getNumChildren()-2;
	     	    while(nextLeft >= pt && 
			  ms.getChild(nextLeft).getClass().getName().equals("welmefen.schema.Box"))
	     	    {
		   	nextLeft -= 2;
	     	    }
	     	    if(nextLeft >= pt)
	     	    	setBox(ms.getChild(nextLeft));	
	     	    else
	     	    {
	     	    	setBox(ms.getChild(0), 0);
		    	leave(true);
	     	    }
	     	}
	     }
	     // Whatever multiscript child was chosen, descend from the right until an insertion point
	     // is reached.
	     boolean res = true;
	     while(res && !BoxUtilities.isValidInsertionPoint(box))
	     {
		 res &= enter(true);
	     }
	     checkTextMode();
	     return res;
	 }

	 // A caret at the start of a line uses moveLeftBetweenBox, which keeps the caret from jumping
	 // to the previous line.
	 if (BoxUtilities.isStartOfLine(box))
         {
             return moveLeftBetweenBox();
         }        

         // Climb while the caret is still at a start and not on an insertion point, then descend
         // rightwards until one is found.
         boolean result = leave(true);

         while(result && atBegin && !BoxUtilities.isValidInsertionPoint(box)) {
	       result &= leave(true);
	 }
	
         while(result && !BoxUtilities.isValidInsertionPoint(box)) {
	       result &= enter(true);
	 }

         return result;
       }

     /******************************** deal with tokens **********************************/

     if(box.getNumChildren() > 0 && box.type != 2) {
       if(dbg) System.out.println("moveLeft into container");
       boolean check = enter(true);
       while(check && !BoxUtilities.isValidInsertionPoint(box)) {
	 check &= enter(true);
       }
       return check;
     }
     
     // With posInBox > 1, an operator that is not the first child is skipped whole to the previous
     // sibling. A first-child operator steps inside its data.
     if(posInBox > 1)
       {  	      	   
	    if((box instanceof MO) && box.getBoxID() != 0) // non-first operator
			return moveLeftBetweenBox();
        if((box instanceof MO)&&(box.getBoxID() == 0)) // first operator
             atBegin = true;
		if(dbg) System.out.println("moveLeft doing in_box > 1 case");
		return moveLeftInBox();
       }

     if(box instanceof Template && box.getBoxID() == 0)
     {
     	 if(dbg) System.out.println("moveLeft in template case");
     	 setPositionInBox(0);
	 return true;
     }

     // One character into a leaf that is the first child: step to position 0 rather than leaving.
     if(posInBox == 1 && box.getBoxID() == 0 && box.getNumChildren() == 0)
       {	      	  
	 if(dbg) System.out.println("moveLeft doing in_box=1 to in_box=0 case");
	 return moveLeftInBox();
       }

     /**************************** deal with new paragraph indentation *******************************/
     
     if(posInBox == 0)
       {
        // At position 0 of the first child nothing lies further left. On the first forced
        // linebreak at the root's left edge the caret moves to the blank line before it and
        // returns true. Otherwise a visible box gets atBegin and the result is false.
        if(box.getBoxID() == 0) {	

			if (isFirstNewline(box) && box.absleft==box.my_view.root.absleft) {
				if (isNewlineOnFirstBlankLine==false) {
					isNewlineOnFirstBlankLine = true;
				}
				return true;
	    	}
			if (box.getWidth() > 0)
				atBegin = true;
			return false;
        }
        return moveLeftBetweenBox();
       }

     if(dbg) System.out.println("moveLeft doing in_box=1 case");
     // At position 1 a token with display text nodes steps inside, so it can stop beside them;
     // others go to the previous sibling.
     if(box.getNumDisplayTextNodes() > 0)
	 return moveLeftInBox();
     else return moveLeftBetweenBox(); // go in-between
 }

 /**
  * Steps one character left inside the current box's data, stopping on a display text node when
  * one sits at the new position.
  */
 private boolean moveLeftInBox()
 {
     if(posInBox < 1)
	 return false;
     
     if(dbg) System.out.println("doing moveLeftInBox");

     // The caret counts as left of all display nodes until a node at the new position is matched
     // below.
     displayChildOffset = 0;

     // Moving back from after a combining mark also steps over its base character, because index
     // posInBox is checked for a combining character.
     posInBox--;
		
     // skip a combining character 	
     if(posInBox > 0 && BoxUtilities.isCombining(box.getData(posInBox)))
 	 posInBox--; 	 

     // Scans from the last display node, so among several nodes at one position the caret lands
     // right of the rightmost. The next left press then walks back through them one at a time.
     for(int i=box.getNumDisplayTextNodes()-1; i>= 0; i--)
	 {
	     TextNode textNode = box.getDisplayTextNode(i);
	     if(textNode.getPosInUData() == posInBox)
	     {
		 if(dbg) System.out.println("move to the rightmost TextNode at position "+posInBox);
		 setBox(textNode);
		 return true;
	     }
	 }

     // Reaching position 0 of a box that is not the first child continues to the end of the
     // previous sibling, so the caret never rests at 0 of a later box.
     if(posInBox < 1)
     {
     	setPositionInBox(0);
	if(box.getBoxID() > 0)
		return moveLeftBetweenBox();
     }    
    
     if(dbg) System.out.println("move from position "+(posInBox+1)+" to position "+posInBox);

     if(box instanceof MText) {
	 checkTextMode();
     }

     return true;
 }



 /**
  * Moves the caret to the end of the box before the current one, skipping alignment markers. With
  * no such box it climbs out of the parent.
  */
 private boolean moveLeftBetweenBox()
 {
   if(dbg) System.out.println("doing moveLeftBetweenBox");
	Box b = (Box)box.getPreviousSibling(); 
	// The current box starts a line (and is not a forced break) and the caret is at its end. The
	// caret then goes to the end of a preceding forced break, or else to this box's left edge, so
	// it never crosses onto the previous line.
	if(BoxUtilities.isStartOfLine(box) && !atBegin && !BoxUtilities.isForcedLinebreak(box)) {
		if(BoxUtilities.isForcedLinebreak(b))
			setBox(b); // set to end of the previous element
		else
			setAtBegin(true); // element begins a new line: stay at its left edge
		return true;
	}
    // myID tracks the index of b. For example, from index 3 with alignment markers at 2 and 1, b
    // becomes child 0, and if child 0 is also a marker, b is null.
    int myID = box.getBoxID() - 1;
    while(b instanceof MAlignMark || b instanceof MAlignGroup) {
	if(myID <= 0) {
	    b = null; break;
	}
	b = box.getParent().getChild(myID-1);
	myID--;
    }
    // No earlier sibling: leave leftwards while the caret is at a start and not on an insertion
    // point, then descend rightwards until one is found.
    if(b == null) {
	boolean check = leave(true);	
	while(atBegin && check && !BoxUtilities.isValidInsertionPoint(box)) {
	    check &= leave(true);
	}	
	while(check && !BoxUtilities.isValidInsertionPoint(box)) {
	    check &= enter(true);
	}
	checkTextMode();
	return check;
    } else {
	setBox(b);
	// checkPlaceHolder may redirect into a script or leave the parent. When it returns true no
	// descending is done.
	boolean placeHolder = checkPlaceHolder(true);
	boolean check = true;
	while(check && !placeHolder && !BoxUtilities.isValidInsertionPoint(box)) {
	    check &= enter(true);
	}
	checkTextMode();
	return check;
    }
    
 }
 

 /**
  * Moves the cursor one step to the right.
  */
 public boolean moveRight() {
	// Same empty-equation guard as moveLeft.
	if (eq.root.getNumChildren() == 0 ||
		eq.root.getChild(0).getNumChildren() == 0)
			return false;
     if(dbg) {
	 System.out.println("\nentering moveRight cursor on "+box+" at_begin="+
			    atBegin+" in_box="+posInBox+
			    " children="+box.getNumChildren()+
			    " box.dl="+box.getDataLength());
     }

     /********************************** deal with selection **************************************/
     if(eq.haveSelection) {
       if(dbg) System.out.println("moveRight exiting selection");
       // A selection collapses to the right: the caret goes to the end of the rightmost selected
       // box, or of the row's last child for a whole-equation selection.
       Box toSelect = eq.rightmostSelection;
       if(toSelect == eq.root || toSelect == eq.root.getChild(0))
	   toSelect = (Box)eq.root.getChild(0).getLastChild();
       setBox(toSelect);
       eq.root.clearSelection(); 
       
       /* Make sure we're on a valid insertion point */
       if(!BoxUtilities.isValidInsertionPoint(box))
	   return moveRight(); 
       
       return true;
     }
   
     // cursor on the first newline at the start of the equation
     if ((isFirstNewline(box)) && (box.absleft==box.my_view.root.absleft)) 
     {
     	if (isNewlineOnFirstBlankLine)
     	{
     		isNewlineOnFirstBlankLine = false;
     		return true;
     	}
     	else
     		return moveRightBetweenBox();
     } 
	     
    /******************* TextNode inside a token ******************************/
    
    if(( box instanceof TextNode ) && 
       (box.getParent().type == 2))
	{	    

	    // TextNode in a token: move to a peer at the same position, else one character further. At
	    // the data end, MText text mode is turned off first, then the caret moves to the next
	    // sibling or out of the parent.
	    Box parent = box.getParent();
	    int position = ((TextNode)box).getPosInUData();
	    int tni = parent.getDisplayTextNodeIndex(box);
	    if(tni < (parent.getNumDisplayTextNodes()-1))
	    { 
		TextNode next = parent.getDisplayTextNode(tni+1);
		if(next.getPosInUData() == position)
		    setBox(next); 	
		// same position
		else if(position < parent.getDataLength())
		{
		    // same token next position
		    setBox(parent,position+1);
		}
	    }
	    else if (position < parent.getDataLength())
	    {    
		setBox(parent,position+1);
	    }
	    else
	    {
		if ((parent instanceof MText) && 
		    (((MText)parent).isTextMode()))
		{
		    if(dbg)
			System.out.println("moveRight turn off the text mode for MText");		    
		    ((MText)parent).setTextMode(false);	
		}
		else if(parent.getBoxID() < 
			parent.getParent().getNumChildren()-1)
		{
		    box = parent;
		    atBegin=false;
		    if(dbg)
			System.out.println("moveRight between boxes case");
		    return moveRightBetweenBox();
		}
		else
		    return moveRightOutsideBox();
	    }
	    return true;	     
	}

  // At the start of a box: containers are entered from the left. An operator is crossed whole. A
  // zero-width box goes to the next sibling, and other leaves step one character in.
  if(atBegin) {
    
    if(box.getNumChildren() > 0 && box.type != 2)
    {	
      if(dbg) System.out.println("moveRight from at_begin case");
      boolean check = enter(false); 
      while(check && !BoxUtilities.isValidInsertionPoint(box)) {
	check &= enter(false);
      }
      return check;
      
    }

    atBegin = false;
    if (box instanceof MO)
    {    		   
    	posInBox = box.getDataLength();    	   	   
    }
    else 
    {
    	if (box.getWidth() == 0)
    		return moveRightBetweenBox();
		posInBox = 0;
		moveRightInBox();
    }
    
    checkTextMode();
    return true;
    
  }  
  else if((box instanceof MText) && 
	  (posInBox == box.getDataLength()) && 
	  (((MText)box).isTextMode()) )
  {      
       // Converts the painted caret x back into equation coordinates, so it needs cursorLoc from
       // an earlier paint. A display node at the end position and at or right of the caret is the
       // next stop.
       int pos = cursorLoc.x - eq.canvas_xoff 
	       	- eq.getXPadding();
     
      // get the leaf node right after the last char of the token
       for(int i=0; i<box.getNumDisplayTextNodes(); i++) 
       {
	   TextNode textNode = box.getDisplayTextNode(i);
	   // move to the TextNode exactly right to the caret
	   if((textNode.getPosInUData() == posInBox) &&
	      (pos <= textNode.absleft))
	   {
	       if(dbg)
		   System.out.println("moveRight to the TextNode right after the last character of MText");
	       
	       setBox(textNode);			  
	       return true;
	   }
       }      
      // cursor is at the end of the MText, get out of the text mode
      if(dbg)
	  System.out.println("moveRight turn off the text mode for MText");		    
      ((MText)box).setTextMode(false);	
      return true;
  
  } 
  	 
   else if(!atBegin && posInBox >= box.getDataLength() && box.getBoxID() == box.getParent().getNumChildren()-1) {
       if(box.type == 2 &&
		  posInBox == box.getDataLength() && 
		  (box.getNumDisplayTextNodes() > 0))
      {
	     // get the leaf node right after the last char of the token
	      for(int i=0; i<box.getNumDisplayTextNodes(); i++) 
	      {
		  TextNode textNode = box.getDisplayTextNode(i);
		  if(textNode.getPosInUData() == posInBox)
		  {
		      if(dbg)
			  System.out.println("moveRight to the TextNode right after the last character of token");
		      setBox(textNode);			  
		      return true;
		  }
	      }     
       } 
       return moveRightOutsideBox();
   } 
   else if(posInBox < box.getDataLength()) 
     {
     if(dbg) System.out.println("moveRight within token case");
       return moveRightInBox();
     } 
   else if(posInBox == box.getDataLength() &&
	   box.type == 2 &&
	   (box.getNumDisplayTextNodes() > 0) )
     {
      // check if there is a TextNode before the next character

      for(int i=0; i<box.getNumDisplayTextNodes(); i++) 
      {
	  TextNode textNode = box.getDisplayTextNode(i);
	  if(textNode.getPosInUData() == posInBox)
	  {
	      if(dbg)
		  System.out.println("moveRight to the TextNode right after the last character of token");
	      setBox(textNode);			  
	      return true;
	  }
      }     
      if(dbg) System.out.println("moveRight between boxes case");
      return moveRightBetweenBox();
      }
   else 
     {  
       if(dbg) System.out.println("moveRight between boxes case");
       return moveRightBetweenBox();
     } 
  
 }
 

/**
 * Finds where the caret goes after the end of its parent's last child. Some layouts jump to a
 * sibling child, and the rest leave upward.
 */
private boolean moveRightOutsideBox()
{
	Box gpar = null;
       // gpar is the grandparent of the caret's box, or the token's parent for a TextNode inside a
       // token.
       if((box instanceof TextNode) && (box.getParent().type == 2))
         gpar = box.getParent().getParent().getParent();  // the token's parent
       else
         gpar = box.getParent().getParent();

       if(gpar == null) return false;

       // From the end of an MRoot's radix (child 1), moving right jumps to the start of the base.
       if(gpar.getClass().getName().equals("welmefen.schema.MRoot") && box.getParent().getBoxID() == 1) 
       {
           if(dbg) System.out.println("move right from radix to base in MRoot");

	   setBox(gpar.getChild(0));        
	   boolean check = enter(false);       
	   while(check && !BoxUtilities.isValidInsertionPoint(box)) {
	       check &= enter(false);
	   }

           return check;
       }
       else if(gpar instanceof MFrac && ((MFrac)gpar).isBevelled()  && box.getParent().getBoxID() == 0) 
       {
       	   if(dbg) System.out.println("move right in bevelled MFrac");
           setBox(gpar.getChild(1));        
	   boolean check = enter(false);        
	   while(check && !BoxUtilities.isValidInsertionPoint(box)) {
	       check &= enter(false);
	   }
           return check;
       }   
       else if(gpar instanceof MTr) {	
	   MTd td = (MTd)box.getParent();
	   MTable matrix = (MTable)gpar.getParent();
	  	   
	   // ct picks the row a spanning cell belongs to for sideways moves. For example, row 1 with
	   // rowspan 2 gives row 2.
	   int ct = td.getRowIndex()+td.getCellRspan()/2; // handle vertical spanning
	   int cl = td.getColumnIndex();

	   /* Handle label */
	   if( (gpar instanceof MLabeledTr) && td.getBoxID() == 0) 
	   {	
	       if(dbg) System.out.println("We are at the right edge of the label in MLabeledTr");

	       if( ((MLabeledTr)gpar).isLabelRightAligned()) {
		   if(dbg) System.out.println("label is right-aligned, moving right leaves the table");
		   boolean check = leave(false);
		   while(check && !BoxUtilities.isValidInsertionPoint(box)) {
		     	check &= leave(false);
		   }
		   return check;
	       }

	       if(dbg) System.out.println("label is left-aglined, move right to the first table cell in the same row");
	       
	       setBox(matrix.getCellAt(ct, 0));		
	       boolean check = enter(false);		
	       while(check && !BoxUtilities.isValidInsertionPoint(box)) {
		   check &= enter(false);
	       }
	       return check;
		
	    }
	    else if(cl+td.getCellCspan() < matrix.getNumColumns()) 
	    {
		MTd right = matrix.getCellAt(ct, cl+td.getCellCspan());
		if(right != null) {
		    if(dbg) System.out.println("move right to spanning cell from previous mtr");
		    
		    setBox(right);		 
		    boolean check = enter(false);		    
		    while(check && !BoxUtilities.isValidInsertionPoint(box)) {
			check &= enter(false);
		    }		    
		    return check;
		}	    
	    }
	    else if(matrix.getChild(ct) instanceof MLabeledTr && // last column: move to a right-aligned label
		    ((MLabeledTr)(matrix.getChild(ct))).isLabelRightAligned()) {
		if(dbg) System.out.println("move right to the label in MLabeledTr");
		setBox(matrix.getChild(ct).getChild(0));
		boolean check = enter(false);		
		while(check && !BoxUtilities.isValidInsertionPoint(box)) {
		    check &= enter(false);
		}		
		return check;
	    }        
	}
 
	// from the last prescript to the base
	if(gpar instanceof MMultiscripts &&
	   box.getParent().getBoxID() == gpar.getNumChildren()-1 &&
	   box.getParent().getBoxID() >= ((MMultiscripts)gpar).getNumPostscripts())
	{ 
	     	setBox(gpar.getChild(0));
	     	boolean check = true;
		while(check && !BoxUtilities.isValidInsertionPoint(box)) 
		{
		    check &= enter(false);
		}
		checkTextMode();
		return check;
        }

       if(dbg) System.out.println("moveRight at end of parent case");
	
       // Climb out to the right edge of the parent, and keep climbing while the caret ends the
       // last child and still has no insertion point.
       boolean check = leave(false);
	
       if(!check) return false;

       while(!atBegin && box.getBoxID() == 
		 box.getParent().getNumChildren()-1 && 
		 !BoxUtilities.isValidInsertionPoint(box)) {
	   if(dbg) System.out.println("looping: at_begin="+atBegin+" box.getBoxID()="+box.getBoxID()+
				      " nc="+(box.getParent().getNumChildren()-1)+
				      " vip="+BoxUtilities.isValidInsertionPoint(box));
	   check &= leave(false);
       }

       // Still no insertion point after climbing: move right again from the new place.
       if(!BoxUtilities.isValidInsertionPoint(box)) {
	   return moveRight();
       }
       
       return check;
 }

 private boolean moveRightInBox()
 {  
   // At the data end the only stop left is a display node at that position. An empty box goes to
   // its first display node, if it has one; otherwise the result is false.
   if(posInBox == box.getDataLength())
   {   
	   if(box.getDataLength() == 0)
	   {   
	   	 if(box.getNumDisplayTextNodes() > 0)
	   	 {
	   	     setBox(box.getDisplayTextNode(0));
	   	     return true;
	   	 }
	   
	   	 return false;
	   }
	   else
	   {	   
	   	  if(box.getNumDisplayTextNodes() > 0)
	  	 {   
	  	     for(int i=0; i<box.getNumDisplayTextNodes(); i++) {
	  	 	    TextNode textNode = box.getDisplayTextNode(i);	
	  	 	    if(textNode.getPosInUData() == posInBox)
	  	 	{
	  	 		setBox(textNode);
	  	 		return true;
	  	 	}	    		
	  	     }  
	  	 }
	   
	  	 return false;
	}      
   } 
   else if(posInBox > box.getDataLength()) 
     return false;
   else 
   { 
     displayChildOffset = 0;
	     
     // Advances one character, and one more over a combining mark, but never past the data end.
     posInBox++;
     
     // skip combining character
     if(BoxUtilities.isCombining(box.getData(posInBox)) && posInBox < box.getDataLength()) 
	 posInBox++;	
     
     // A display node at position p is reached when the caret goes from p to p+1. setBox then sets
     // posInBox back to p, so the caret stops right of the node before crossing the next
     // character.
     for(int i=0; i< box.getNumDisplayTextNodes(); i++)
     {    	 
	 TextNode textNode = box.getDisplayTextNode(i);
	 if(posInBox == textNode.getPosInUData()+1) 
	 { 
	     if(dbg) System.out.println("moveRight to the TextNode within token case");
	     
	     setBox(textNode);
	     return true; 
	 }
     }
     if(dbg) System.out.println("moveRight to the next character within token case");
     atBegin = false;
     return true;
   }
 }

 /**
  * Moves the caret to the start of the box after the current one, following table cells and
  * multiscript order, skipping alignment markers, and leaving the parent when nothing follows.
  */
 private boolean moveRightBetweenBox() {
    
    Box b = null;
    // A cell's right neighbour is the cell in the next column of the same row.
    if(box instanceof MTd) 
    	 b = ((MTable)(box.getParent().getParent())).getCellAt(((MTd)box).getRowIndex(), ((MTd)box).getColumnIndex()+1);        
    else
    if(box.getParent() instanceof MMultiscripts)
    {
    	    MMultiscripts ms = (MMultiscripts)(box.getParent());
            int pt = ms.getNumPostscripts();
            // In MMultiscripts, index pt-1 or pt-2 leaves the element rightwards. The last two
            // children go to the base. Other indices from pt upward move forward by 2, falling
            // back to the base, and indices below pt move forward by 2 or leave. Children of the
            // exact class Box are skipped.
            if(box.getBoxID() == pt-1 || box.getBoxID() == pt-2)
            {
				// last postscript: leave the multiscripts
				leave(false);	
                boolean check = true;
				while(check && !BoxUtilities.isValidInsertionPoint(box)) {
					check &= enter(false);
				}
				checkTextMode();
				return check;
	    }
	    else if(box.getBoxID() >= pt &&
		    (box.getBoxID() == ms.getNumChildren()-1 || box.getBoxID() == ms.getNumChildren()-2))
            {
            	// last prescript: move to base
            	b = ms.getChild(0);
            }
            else if(box.getBoxID() >= pt)
            {
                int nextRight = box.getBoxID()+2;
                while(nextRight < ms.getNumChildren() && ms.getChild(nextRight).getClass().getName().equals("welmefen.schema.Box"))
	    	{
		   nextRight += 2;
	    	}    
	    	if(nextRight < ms.getNumChildren())
	    	{
	    	    b = ms.getChild(nextRight);
	    	}
		else 
		{
		    b = ms.getChild(0);
		}    	
	    }
	    else if(box.getBoxID() > 0)
	    {
		int nextRight = box.getBoxID()+2;
		while(nextRight < pt && ms.getChild(nextRight).getClass().getName().equals("welmefen.schema.Box"))
		{
		    nextRight += 2;
		}
		if(nextRight < pt)
		{
		    b = ms.getChild(nextRight);
		}
		else
		{
				leave(false);	
				boolean check = true;
				while(check && !BoxUtilities.isValidInsertionPoint(box)) {
					check &= enter(false);
				}
				checkTextMode();
				return check;
		}
	    }
	    else if(box.getBoxID() == 0)
	    {
		// From the base, the search starts at index 2 and steps by 2 below pt, then retries from
		// index 1. With nothing found, the caret leaves the element.
		int rightmostPreScript = 2;
		while(rightmostPreScript < pt && ms.getChild(rightmostPreScript).getClass().getName().equals("welmefen.schema.Box"))
		{
		    rightmostPreScript += 2;
		}
		if(rightmostPreScript < pt)
		{
		    b = ms.getChild(rightmostPreScript);
		}
		else
		{
		    int nextRight = 1;
			while(nextRight < pt && ms.getChild(nextRight).getClass().getName().equals("welmefen.schema.Box"))
		    	{
		    	    nextRight += 2;
		    	}
		    	if(nextRight < pt)
		    	{
				b = ms.getChild(nextRight);
		    	}
		    	else
		    	{
				leave(false);	
				boolean check = true;
				while(check && !BoxUtilities.isValidInsertionPoint(box)) {
					check &= enter(false);
				}
				checkTextMode();
				return check;
		    	}
		}
	    }
        }
    
    if(b == null) {
    	b = (Box)box.getNextSibling();		
		
	// When the next sibling begins a line and neither box is a forced break, the caret stops at
	// that sibling's left edge instead of entering it.
	if(b != null && BoxUtilities.isStartOfLine(b) && !BoxUtilities.isForcedLinebreak(b) && !BoxUtilities.isForcedLinebreak(box) )
	{	
		setBox(b);
		setAtBegin(true); // the next element starts a new line: go to its left edge
		return true;
	}

        // Skips alignment markers forward. Past the last child, b becomes null and the caret moves
        // outside.
        int myID = box.getBoxID() + 1;
        while(b instanceof MAlignMark || b instanceof MAlignGroup) {
            if(box.getParent().getNumChildren() <= myID+1) {
                b = null; break;
            }
            b = box.getParent().getChild(myID+1);
            myID++;
        }
        
    }
    if(b == null) {
        return moveRightOutsideBox();
    } 
    
    setBox(b);
    
    // Unless checkPlaceHolder redirected the caret, enter the new box once from the left, then
    // keep entering until an insertion point is reached.
    boolean placeHolder = checkPlaceHolder(false);
    boolean check = true;
    if(!placeHolder)
        check &= enter(false);
    
    while(check && !BoxUtilities.isValidInsertionPoint(box)) {
        check &= enter(false);
    }
    
    checkTextMode();
    return check;

 }

 /****************************************************************************
  *
  * Extends or shrinks the selection by one box, or selects a box if nothing is selected.
  ****************************************************************************/
public synchronized void select(boolean goingLeft) {
	// Keyboard selection by one box, steered by atBegin. A caret at the left edge grows or shrinks
	// the left side of the selection; otherwise the right side changes.
	if (eq.root.getNumChildren() == 0 ||
		eq.root.getChild(0).getNumChildren() == 0)
			return;

	/************************ deal with moving left ************************/
    if(goingLeft) {
	if(eq.haveSelection) {
        // Caret at the left edge, going left: the selection grows by the nearest earlier sibling
        // that has nonzero width and height. If there is none, the whole parent is highlighted.
        if(atBegin) {
		  if(dbg)
	      		System.out.println("cursor at the left edge of selection, moving left extends the current selection");

	      // A whole-equation selection cannot grow further.
	      if(eq.leftmostSelection == eq.root
	      		|| eq.leftmostSelection == eq.root.getChild(0))
	      		return;
	      
	      int min = eq.leftmostSelection.getBoxID();
	      Box toSelect = eq.leftmostSelection.getParent();
	      while((min   > 0) &&
		    (toSelect.getChild(min-1).width == 0 || toSelect.getChild(min-1).height == 0))
		min--;

	      if((min > 0)) {
		if(dbg) {
		  System.out.println("at begin case, boxID > 0:");
		  System.out.println("moving left adds the previous sibling to current selection"); 
		}
		
		Rectangle rect = findRect(toSelect.getChild(min-1), eq.rightmostSelection);
		eq.highlightRect(rect.x, rect.x + rect.width, rect.y, rect.y + rect.height);
	      } 
	      else {
		if(dbg) {
		  System.out.println("at begin case, boxID = 0:");
		  System.out.println("moving left highlight the parent"); 
        }
        
		highlight(toSelect);
	      }
	      
	      if(eq.leftmostSelection == eq.root ||
		 eq.leftmostSelection == eq.root.getChild(0))
		setBox((Box)eq.root.getChild(0).getFirstChild(), 0);
	      else if(eq.leftmostSelection != null)
		setBox(eq.leftmostSelection, 0);
	    } 
	    else {

              if(dbg) {
            	  System.out.println("cursor at the right edge of selection, moving left shrinks the current selection");
              }
          
              // Caret at the right edge, going left: shrink from the right. The root as rightmost
              // is first narrowed to the top row.
              if(eq.rightmostSelection == eq.root) {
            	  eq.leftmostSelection = eq.root.getChild(0);
            	  eq.rightmostSelection = eq.root.getChild(0);
              }
          
              if(eq.leftmostSelection == eq.rightmostSelection ) {
             	 
            	  if(dbg) System.out.println("leftmost selection = rightmost selection case");
            	
	  	  Box toUnhighlight = eq.rightmostSelection;
			
            	  // For a single selected MRow, the highlight is set to span from the row's left
            	  // edge to its last child's left edge, which drops the last child. Any other
            	  // single box gets a zero-width rectangle.
            	  if( (toUnhighlight.getClass().getName().equals("welmefen.schema.MRow")) && (toUnhighlight.getNumChildren() > 0) ) {
              		if(dbg) System.out.println("tunnel into the wrapper MRow");
              
              		Box foremostSelectedChild = (Box)toUnhighlight.getLastChild();
              		eq.highlightRect(toUnhighlight.absleft, foremostSelectedChild.absleft, toUnhighlight.abstop, toUnhighlight.abstop + toUnhighlight.height);
            	  } else {
              		if(dbg) System.out.println("clear the current selection");
				eq.highlightRect(toUnhighlight.absleft, toUnhighlight.absleft, toUnhighlight.abstop, toUnhighlight.abstop + toUnhighlight.height);
            		}
			} 
			else {
				// With several boxes selected, the rectangle ends at the rightmost box's left
				// edge, which drops that box.
				eq.highlightRect(eq.leftmostSelection.absleft,eq.rightmostSelection.absleft,eq.leftmostSelection.abstop,eq.leftmostSelection.abstop+eq.leftmostSelection.height);
			}

              if(eq.rightmostSelection == eq.root ||
                 eq.rightmostSelection == eq.root.getChild(0))
                setBox((Box)eq.root.getChild(0).getLastChild());
              else if(eq.rightmostSelection != null)
                setBox(eq.rightmostSelection);
              else {
            		Box toSelect = (Box)(box.getPreviousSibling(false));
            	
            		if(toSelect == null) setBox(box, 0);
            		else setBox(toSelect);
		      }
            }
          }
	else if(atBegin)
        {  
          if(dbg) {
            System.out.println("no selection, at begin case:");
          }

          // No selection and caret at a start: select the nearest earlier sibling with nonzero
          // size, or else the parent, and put the caret at its start.
          Box toSelect = (Box)(box.getPreviousSibling(false));
          while( (toSelect != null) &&
                 (toSelect.width == 0 || toSelect.height == 0))  {
            toSelect = (Box)(toSelect.getPreviousSibling(false));
          }

          if(toSelect != null) {
            if(dbg) {
              System.out.println("moving left highlight the previous sibling");
            }
            highlight(toSelect);           
            setBox(toSelect, 0);                        
	      } 
	      else {
            if(dbg) {
              System.out.println("moving left highlight the parent");
            }
          
            highlight(box.getParent());                        
            setBox(box.getParent(), 0);
          }
          
	    }
        else{
	      if(dbg) {
	    	System.out.println("no selection, at end case:");
            System.out.println("moving left highlight the current cursor box");
	      }
          // No selection, caret at an end: select the current box (for a TextNode in a token, the
          // token) and put the caret at its start. For a zero-sized box, setBox(box, 0) sets
          // atBegin, so the retry takes the at-start branch.
          if((box.width !=0) && (box.height!=0)) {
        	  if((box instanceof TextNode) && (box.getParent().type == 2))
			  {
			    Box parent = box.getParent();	
                          highlight(parent); 
			  setBox(parent, 0);
			  }
	      	  else
			  {
			    highlight(box); 
			    setBox(box, 0);
			  }
          }                   
	      else{
            setBox(box, 0);
            select(goingLeft);
          }
        }
    } else {
	/************************ deal with moving right ************************/
        if(eq.haveSelection) {
          if(atBegin) {
		if(dbg) {
		    System.out.println("cursor at the left edge of selection, moving right shrinks the current selection");
		}

		// Caret at the left edge, going right: shrink from the left. The root as leftmost is first
		// narrowed to the top row.
		if(eq.leftmostSelection == eq.root) {
		    eq.leftmostSelection = eq.root.getChild(0);
		    eq.rightmostSelection = eq.root.getChild(0);
		}
		
		if(eq.leftmostSelection == eq.rightmostSelection) {
		    if(dbg) {
			System.out.println("leftmost selection = rightmost selection case");
		    }
		    
		    Box toUnhighlight = eq.leftmostSelection;
		    
		    // A single selected MRow loses its first child: the highlight runs from that child's
		    // right edge to the row's right edge.
		    if(toUnhighlight.getClass().getName().equals("welmefen.schema.MRow") && toUnhighlight.getNumChildren() > 0)
		    {
			if(dbg)
			    System.out.println("tunnel into the wrapper MRow");
			
			Box foremostSelectedChild = toUnhighlight.getChild(0);
			eq.highlightRect(foremostSelectedChild.absleft + foremostSelectedChild.width, toUnhighlight.absleft + toUnhighlight.width, toUnhighlight.abstop, toUnhighlight.abstop + toUnhighlight.height);
		    }
		    else {
			if(dbg) {
			    System.out.println("clear the current selection");
			}
			eq.highlightRect(toUnhighlight.absleft, toUnhighlight.absleft, toUnhighlight.abstop, toUnhighlight.abstop + toUnhighlight.height);
		    }
		    
		}
		
		else {
			// With several boxes selected, the highlight starts at the sibling after the leftmost
			// box. If there is none, it starts at the leftmost box's right edge.
			Box toUnhighlight = eq.leftmostSelection.getParent().getChild(eq.leftmostSelection.getBoxID()+1);
			if(toUnhighlight != null) {
				Rectangle rect = findRect(toUnhighlight, eq.rightmostSelection);
				eq.highlightRect(rect.x, rect.x + rect.width, rect.y, rect.y + rect.height);	
			}
			else {
				eq.highlightRect(eq.leftmostSelection.absleft+eq.leftmostSelection.width,eq.rightmostSelection.absleft + eq.rightmostSelection.width,eq.leftmostSelection.abstop,eq.leftmostSelection.abstop+eq.leftmostSelection.height);
			}
		}

		if(eq.leftmostSelection == eq.root ||
                 eq.leftmostSelection == eq.root.getChild(0))
                setBox((Box)eq.root.getChild(0).getFirstChild(), 0);
              else if(eq.leftmostSelection != null)
                setBox(eq.leftmostSelection, 0);
              else
            	setBox(box);
            } 
            else {

              if(dbg) {
            	  System.out.println("cursor at the right edge of selection, moving right extends the current selection");
              }
          
              // Caret at the right edge, going right: grow by the next sibling with nonzero size,
              // or highlight the whole parent. A whole-equation selection stays as it is.
              if(eq.rightmostSelection == eq.root)
            	  return;
          
              int bb = eq.rightmostSelection.getBoxID();
              Box toSelect = eq.rightmostSelection.getParent();         
              
              while((bb < (toSelect.getNumChildren() - 1)) &&
		    (toSelect.getChild(bb+1).width == 0 || toSelect.getChild(bb+1).height == 0))
          		bb++;

          if(bb < (toSelect.getNumChildren() - 1))
          {
        	  if(dbg) System.out.println("rightmost selection not the last child case");
          
        	  Rectangle rect = findRect(eq.leftmostSelection, toSelect.getChild(bb+1));
		eq.highlightRect(rect.x, rect.x + rect.width, rect.y, rect.y + rect.height);
          }
          
          else {
        	  highlight(toSelect);
          }

          if(eq.rightmostSelection == eq.root || eq.rightmostSelection == eq.root.getChild(0))
                setBox((Box)eq.root.getChild(0).getLastChild());
          else if(eq.rightmostSelection != null)
                	setBox(eq.rightmostSelection);
          
        }
      } else if(atBegin) {
          if(dbg) {
            System.out.println("no selection, at begin case:");
            System.out.println("moving right highlight the current cursor box");
          }
      
          // No selection, caret at a start: select the current box, or its token for a TextNode. A
          // zero-sized box is retried with atBegin false, which takes the at-end branch.
          if((box.width !=0) && (box.height!=0)) 
          {
        	  if((box instanceof TextNode) && (box.getParent().type == 2))
        	  {
				  // the entire token will be highlighted
        		  Box parent = box.getParent();	
                  highlight(parent); 
                  setBox(parent);
        	  }
        	  else
        	  {
                  highlight(box); 
                  setBox(box);
        	  }          
          } 
          else {
            setBox(box);
            setAtBegin(false);
            select(goingLeft);
          }
      } else if(posInBox < box.getDataLength()) {
          if(dbg) {
            System.out.println("no selection, in the middle of token case:"); 
            System.out.println("moving right highlight the current cursor box");
	      }
          
    	  highlight(box); 
          setBox(box);
      } else {
          if(dbg) {
        	  System.out.println("no selection, at end case:");
          }
          
          // Caret at an end: select the next sibling with nonzero size, or else the parent, whose
          // last child then receives the caret.
          Box toSelect = (Box)(box.getNextSibling(false));
          while( (toSelect != null) &&         
                 (toSelect.width == 0 || toSelect.height == 0))  {
            toSelect = (Box)(toSelect.getNextSibling(false));
          }
          
          if(toSelect == null) {
            if(dbg) {
              System.out.println("moving right highlight the parent");              
        	}
            highlight(box.getParent());            
            setBox((Box)box.getParent().getLastChild());
	      } 
	      else {
            if(dbg) {
              System.out.println("moving right highlight the next sibling");
        	}
          
            highlight(toSelect);   
            setBox(toSelect);
          }
        }
      }
      return;
  }


   ///////////// More utilities for navigation up and down: //////////////

   /**
    * Cursor directly enters the contents of the current Box, with the
    * leftmost cursor insertion point as the initial location.
    */
   public boolean enter() {
       // Descends with the caret at the leftmost insertion point.
       return enter(false); 
   }


   /**
    * Cursor directly enters the contents of the current Box. The flag
    * determines the cursor insertion point when the cursor actually
    * enters the Box: true for rightmost insertion point and false for
    * leftmost insertion point.
    */
   public boolean enter(boolean moveLeft) {

       // Goes one level down from the current box. The return value tells the callers' loops
       // whether entering happened.
       if(dbg) {
	   System.out.println("enter (goingLeft="+moveLeft+") box="+box);
       }
       
       // if there is a selection, clear it
         if(eq.haveSelection) {
             eq.root.clearSelection();
         }
         
       // Entering rightwards from a TextNode at the end of its token acts on the token itself.
       Box tokenParent = box.getParent();
       if((box instanceof TextNode) &&
           (tokenParent.type == 2) &&
           ((TextNode)box).getPosInUData() == tokenParent.getDataLength() && !moveLeft)
               box = tokenParent;

       
       // Leaves and tokens have nothing to enter, so the result is always false, which ends the
       // callers' loops. Going right still moves the caret: to the start of a first child, to the
       // end of an operator, or one character into other leaves.
       if(box.getNumChildren() == 0 || box.type == 2) 
       {
	   if(dbg) System.out.println("enter found no children to go into");

	   if(moveLeft == false) {
	    if(box.getBoxID() == 0) {
	      atBegin = true;
	      posInBox = 0;
	    }
	    else
		{
	     atBegin = false;
             if(box instanceof MO)
			{
			  posInBox = box.getDataLength();
			  displayChildOffset = box.getNumDisplayTextNodes();
			}
			else
			  {			    
			    posInBox = 0;
			    displayChildOffset = 0;
			    moveRightInBox();
			  }
		}
            eq.redraw();
       	    eq.repaint();
       	}
       	return false;
       } else {
	   if(box instanceof MTable) {
	     
	     if(dbg) System.out.println("enter moving cursor to middle matrix row");

	     int nc = box.getNumChildren();
	     // A table is entered at its middle row: 4 rows give row 1 and 5 rows give row 2. The
	     // callers' loops then enter the row.
	     int midpoint = (nc % 2 == 0 ? nc/2 -1 : (nc-1)/2);
	    
	     setBox(box.getChild(midpoint));

	   } else {
	     if(box instanceof MAction) {
		 // An MAction whose attribute 46 is "toggle" is entered through child active_toggle; any
		 // other MAction through child 0. The recursion keeps descending.
		 String actionType = box.getAttributeByKey((short) 46);
		 if(dbg) System.out.println("looking at MAction in enter()");
		 if ("toggle".equals(actionType)){
		 	if (dbg) System.out.println("enter moving cursor into active child for toggle");
			int t = ((MAction)box).active_toggle;
			setBox(box.getChild(t)); 
		 	return enter(moveLeft);

		 }
		 else
	       {
	         if(dbg) System.out.println("enter moving cursor into only child");
	         setBox(box.getChild(0));
	         return enter(moveLeft);
	       }
	     }      

	     if(moveLeft == true) {
		 
		 if(dbg) System.out.println("enter moving cursor to rightmost child");

	       Box newBox = null;
	       if(box instanceof MTr) {
		   MTable p = (MTable)box.getParent();
		   if(p.getArrayDims() !=null)
		   {
		       // Entering a row from the right targets its last-column cell. An MLabeledTr whose
		       // label side is 3 or 16 targets the label instead.
		       newBox = p.getCellAt(box.getBoxID(), p.getNumColumns()-1);
		       if(box instanceof MLabeledTr) { // so labels can get selected
			   ArrayDims ad = p.getArrayDims();
			   if(ad.getLabelSide() == 3 || ad.getLabelSide() == 16)
			       newBox = box.getChild(0);
		       }
		   }
		   
	       } else if( (box instanceof MMultiscripts)) {
		 MMultiscripts ms = (MMultiscripts)box;
		 // From the right, multiscripts try index pt-1 downward by 2, skipping exact Box children.
		 // Then they try index pt-2 downward, and finally the base; with pt 1 the base is used
		 // directly. For example, pt 5 tries 4 and 2, then 3 and 1.
		 int op = ms.getNumPostscripts()-1;

			while ((op > 0) && (ms.getChild(op).getClass().getName().equals("welmefen.schema.Box")))
				op -= 2; 

                 if(op > 0)
		 	newBox = box.getChild(op);
		 else
		 if(ms.getNumPostscripts() == 1)
			 {
			   newBox = box.getChild(0);
			 }
		 else
		 {
		 	int op2 = ms.getNumPostscripts()-2;

		 		while ((op2 > 0) && (ms.getChild(op2).getClass().getName().equals("welmefen.schema.Box")))
					op2 -= 2; 

		 		if(op2 > 0)
			 	{
		 			newBox = ms.getChild(op2);
		 		}
		 		else 
               		{
		 			newBox = ms.getChild(0);
               		}
		 }
		 
	       } else if(this.box instanceof MPhantom) {
		   ((MPhantom) this.box).setEditMode(true);
	       }

	       // Default target is the last child, stepping back over alignment markers. It is null
	       // when only markers remain.
	       if(newBox == null) {
		   newBox = box.getChild(box.getNumChildren()-1);
		   int myID = box.getNumChildren()-1;

		   while(newBox instanceof MAlignMark || newBox instanceof MAlignGroup) {
		       if(myID <= 0) {
			   newBox = null; break;
		       }
		       newBox = box.getChild(myID-1);
		       myID--;
		   }		   
	       }
	       
	       if(newBox != null) {  
		 
		 // The caret lands at the new box's end after checkPlaceHolder has had its say. A
		 // Template's end is position 1.
		 setBox(newBox);		
		 checkPlaceHolder(moveLeft);
		 atBegin = false;
		 if (box instanceof Template){
		     posInBox = 1;
		 }
		 else
		     posInBox = box.getDataLength();
	       
	       }
	   } else {
	       if(dbg) System.out.println("enter moving cursor to leftmost child");

	     Box newBox = null;
	     // From the left a row targets its first cell. An MLabeledTr whose label side is 1 or 15
	     // targets the label instead.
	     if(box instanceof MTr) { 
	    	 MTable tbl = (MTable)box.getParent();
		 newBox = tbl.getCellAt(box.getBoxID(), 0);
		 // left-aligned labels get hit with the cursor first
		 if(tbl.getArrayDims() != null
		    && box instanceof MLabeledTr) {
		     ArrayDims ad2 = tbl.getArrayDims();
		     if(ad2.getLabelSide() == 1 || ad2.getLabelSide() == 15)
			 newBox = box.getChild(0);
		 }
	        } else if(box instanceof MMultiscripts) {
		 MMultiscripts ms = (MMultiscripts)box;

                 // From the left, multiscripts try index pt+1 upward by 2, skipping exact Box
                 // children, then index pt upward, then the base. For example, with pt 3 and 7
                 // children the order is 4, 6, 3, 5.
                 int op = ms.getNumPostscripts()+1;

                 while (op < ms.getNumChildren() && (ms.getChild(op).getClass().getName().equals("welmefen.schema.Box")))
                                op += 2;

                 if(op < ms.getNumChildren())
	 			 {
		         		newBox = ms.getChild(op);
	 			 }
                 else
                 { 
			 if (ms.getNumPostscripts() == ms.getNumChildren())
				newBox = ms.getChild(0);
			 else
			 {
			        op = ms.getNumPostscripts();

		        	while (op < ms.getNumChildren() && (ms.getChild(op).getClass().getName().equals("welmefen.schema.Box")))
                                	op += 2;

				if(op < ms.getNumChildren())
			 	{
		         		newBox = ms.getChild(op);
			 	}		        
                 		else 
                 		{
					newBox = ms.getChild(0);
                 		}
			 }		
	    	}
	     }
	     /* Move onto the radix of the root */
	     else if(box.getClass().getName().equals("welmefen.schema.MRoot"))
	     {
	         newBox = box.getChild(1);
	     }
	     else if(this.box instanceof MPhantom)
		 ((MPhantom) this.box).setEditMode(true);
	     
	     // Default target is child 0, stepping forward over alignment markers.
	     if(newBox == null) { 
		 
		 newBox = box.getChild(0);
		 int myID = 0;
		 
		 /* Skip alignment marks and groups */
		 while(newBox instanceof MAlignMark || newBox instanceof MAlignGroup) {
		     if(box.getNumChildren() <= myID+1) {
			 newBox = null; break;
		     }
		     newBox = box.getChild(myID+1);
		     myID++;
		 } 		 
	     }
	     
	     if(newBox != null) { 
		 setBox(newBox);		
		 atBegin = true;
		 posInBox = 0;
	     }  
	 }  		    
		    
	   }
       } // end if has children
        // Returns true whenever the box had children and was not a token, even when no target
        // child was found.
        checkTextMode();
        return true;
  }
   
   /**
    * Finds and sets the cursor into the parent Box of the current
    * cursor box or, for a TextNode inside a token, the token's parent.
    * Defaults to the right edge of the parent.
    */
    public boolean leave() {
	// Climbs with the caret placed at the parent's right edge.
	return leave(false);
    }
   
   /**
    * Finds and sets the cursor into the parent Box of the current
    * cursor box or, for a TextNode inside a token, the token's parent.
    * The flag determines where the cursor goes: true moves to the left
    * edge (or the left sibling), false to the right edge.
    */
 
    public boolean leave(boolean moveLeft) { 

     Box parent = null;
      // parent here is the grandparent of the caret's box (one level higher for a TextNode in a
      // token). It is used only to decide whether leaving is allowed and how.
      if((box instanceof TextNode) &&
          (box.getParent().type == 2))
          parent = box.getParent().getParent().getParent();
      else
        parent = box.getParent().getParent(); // grandparent

     
     if(dbg) System.out.println("leave: box="+box.getClass().getName()+" par="+box.getParent().getClass().getName()+" gpar="+
				parent.getClass().getName()+  " gp="+parent);

     // if there is a selection, clear it
     if(eq.haveSelection) {
         eq.root.clearSelection();
     }

	 // No grandparent, or a grandparent of the exact class Box, means the top has been reached.
	 // The view is repainted and the result is false.
	 if(parent == null || parent.getClass().getName().equals("welmefen.schema.Box")) {
	        if(dbg) System.out.println("refusing to leave");

	        eq.redraw();
        	eq.repaint();
	    	return false;
     }

     // An MStyle grandparent whose own parent is missing or exactly Box is the top-level style
     // wrapper, which the caret may not leave.
     if(parent.getClass().getName().equals("welmefen.schema.MStyle")) {
        Box styleParent = parent.getParent();
        if(styleParent == null || styleParent.getClass().getName().equals("welmefen.schema.Box")) {
     		if(dbg) System.out.println("refusing to leave top-level style wrapper");
	        eq.redraw();
        	eq.repaint();
	    	return false;
        }
     }
     
     // The caret moves onto its parent; for a TextNode in a token this is the token.
     setBox(box.getParent());
     
    if(dbg) System.out.println("leave setting box to "+box+" boxID="+box.getBoxID());
     if(box instanceof MPhantom)
         ((MPhantom) box).setEditMode(false);
     
     // The child level of an MAction is never a stopping point, so leaving continues one level
     // further.
     if(parent instanceof MAction) {
     	if(dbg)
	 	System.out.println("leave() is intervening with MAction");
	 return leave(moveLeft);
     }

	 if(parent.getClass().getName().equals("welmefen.schema.MStyle"))
     {

     }
       
    if(moveLeft) {
	// Going left from a non-first child: the rest of some layouts are skipped by climbing again.
	// These are an MUnder's index 1, any non-base child of MUnderover or MRoot, an MFrac
	// denominator, index 1 of a right-labelled row, and whole rows. Any other case goes to the
	// previous sibling.
	if(box.getBoxID() > 0) {        
	  if (parent instanceof MUnder && box.getBoxID() == 1) {
		    return leave(moveLeft);
	    } else if ((parent.getClass().getName().equals("welmefen.schema.MUnderover")) &&
		       ( box.getBoxID() >= 1)){
		    return leave(moveLeft);
	    } else if ((parent.getClass().getName().equals("welmefen.schema.MRoot"))){
            return leave(moveLeft);
        } else if (parent instanceof MFrac && box.getBoxID() == 1){
            return leave(moveLeft);
        } else if (parent instanceof MLabeledTr && ((MLabeledTr)parent).isLabelRightAligned() && box.getBoxID() == 1){
            return leave(moveLeft);
        } else if (box instanceof MTr){
		    return leave(moveLeft);
	    }
        
        if(dbg) System.out.println("leave moving cursor over to left sibling of parent");
		
		moveLeftBetweenBox();
	} else {	  	    	
      if(dbg) System.out.println("leave moving cursor over to left edge of parent");
		
		// As first child the caret takes the parent's left edge, after checkPlaceHolder may have
		// moved it.
		checkPlaceHolder(moveLeft);
		atBegin = true;
		posInBox = 0;
	}  
	} else {
		
	// Rows are not stopping points when leaving rightwards either.
	if(box instanceof MTr)
		return leave(moveLeft);

	if(dbg) System.out.println("leave moving cursor to right edge of parent");
	
	atBegin = false;
	posInBox = box.getDataLength();
	}

    checkTextMode();
    return true;
    }
    
   
   /**
    * Moves the cursor to the box above the current cursor box, or to the
    * previous line of a linebroken equation.
    */
    public boolean moveUp() 
    {
	// Same empty-equation guard as the other moves.
	if (eq.root.getNumChildren() == 0 ||
		eq.root.getChild(0).getNumChildren() == 0)
			return false;
    	// A selection collapses to the end of the box before its leftmost box, or to the start of
    	// the selection.
    	if(eq.haveSelection) {
			if(dbg) System.out.println("moveUp exiting selection");      
			Box toSelect = eq.leftmostSelection;
			if(toSelect == eq.root || toSelect == eq.root.getChild(0))
		    	toSelect = (Box)eq.root.getChild(0).getFirstChild();
			
			Box b = (Box)toSelect.getPreviousSibling(false);
			if(b == null)
		    	setBox(toSelect, 0);
			else
		    	setBox(b);
			eq.root.clearSelection();
			return true;
    	}

	// A structural upper neighbour (numerator, superscript, radix, cell above, ...) is tried
	// first, before line-based movement.
	Box neighbor = getUpperNeighbor(box); 
	
	if(neighbor != null) {
		
		setBox(neighbor);

		if(dbg) System.out.println("moveUp found upperNeighbor="+neighbor);
		
		boolean check = enter(false);
		
		while(check && !BoxUtilities.isValidInsertionPoint(box))
		{
			check &= enter(false);
		}
		checkTextMode();
		
		return check;
    }

   // eq.breaks holds x offsets where the single-row layout is split into painted lines. Vertical
   // movement therefore turns into a horizontal jump within that row.
   if (eq.breaks.size() > 0) 
   {			
		// cursor on a forced linebreak
		if ((BoxUtilities.isForcedLinebreak(box))) {
				// On a forced break, its index is found among all forced breaks in document order.
				Vector<Box> newlineChildren = findForcedLinebreaks();	  
				int FL_index=0;
				for (int j = 0; j < newlineChildren.size(); j++) {
						if (newlineChildren.elementAt(j) == box) {
							FL_index=j;
							break;
						}
				}
			
				// The first forced break at the root's left edge moves to the start of the
				// equation.
				if ((FL_index==0)&&(box.absleft == eq.root.absleft)) {
					moveEquationHome();
					return true;
				}
		
				// A previous forced break at the same x, as with consecutive breaks that form
				// blank lines, is the line above.
				if (FL_index > 0){
					Box lastChild = newlineChildren.elementAt(FL_index-1);
					if (box.absleft == lastChild.absleft)
					{
						setBox(lastChild);
						return true;
					}
				}

				// Otherwise the break's own index in eq.breaks (0 if none matches) sets the jump
				// to the same place on the previous line.
				int brk_index = 0;
				for (int j = 0; j < eq.breaks.size(); j++) {
					if (box.absleft == eq.breaks.elementAt(j).intValue()) {
						brk_index = j;
						break;
					}
				}
				return move(box.absleft + getLineOffset(brk_index, true) + getIndentOffset(brk_index, true),
						eq.root.getHeight()/2, eq.root);
		}
			
			
		int in_offset;
		
		// in_offset is the caret's x in the single-row layout. It is the right edge minus 1 by
		// default, the left edge at a start or on a zero-width box, or a character boundary inside
		// a token.
		in_offset = box.absleft + box.width - 1;
		if (atBegin || box.width == 0)
			in_offset = box.absleft;
		else {
			if(box.type == 2) {
				if (posInBox > 0 && posInBox < box.getDataLength())
					in_offset  = box.absleft + box.getDataWidth(posInBox);
			}
		}
			
		int off_x=0;
		int in_offset_add = 0; // lspace of the operator following a linebreak
		// The lspace of an operator right after a forced break is added, so the operator is
		// counted on the line after the break.
		if (BoxUtilities.isForcedLinebreak(box))
		{
			Box Next_Sib = (Box)box.getNextSibling(false);
			if ((Next_Sib != null) && (Next_Sib instanceof MO)) {
				off_x = ((MO) Next_Sib).getLSpace();
				in_offset +=off_x;  
				in_offset_add=off_x;
			}
		} 
		else if ((box instanceof MO) && (BoxUtilities.isForcedLinebreak((Box)box.getPreviousSibling(false)))) 
		{
			off_x = ((MO)box).getLSpace();
			in_offset -= off_x;
			in_offset_add=off_x;
		} 
		// Half the root height keeps the hit test inside the single row.
		int line_top = eq.root.getHeight()/2;
			
	        // From the last break down, finds the line holding the box. A box before break 0 is on
	        // the first line, so there is nothing above and the result is false.
	        for(int i=eq.breaks.size()-1; i>=0; i--) 
		{
			int bk_off = eq.breaks.elementAt(i).intValue();
			int pre_off = 0;
				
			/* Loop to the line the cursor is on */
			if((box.absleft+in_offset_add) < bk_off) {
				if(i == 0)
					return false;
				continue;
			} 
				
			in_offset = in_offset + getLineOffset(i,true)+getIndentOffset(i,true);
				
			bk_off = eq.breaks.elementAt(i).intValue() - getLinebreakTweak(i);
				
			if(i != 0)
				pre_off = eq.breaks.elementAt(i-1).intValue() - getLinebreakTweak(i-1);		
		
			// The line above starts where the current one does (after tweaks), which means it is
			// the blank line of consecutive forced breaks. The caret goes to the break that makes
			// it, or to the first blank line when i is 0.
			if(bk_off == pre_off){
				// the previous line is a blank line of a forced break
				if (i==0){
					setNewlineIndex(0);
					isNewlineOnFirstBlankLine=true;
					return true;
				}
				else {
					Box nl = findForcedLinebreakAtLoc(bk_off,true);
					if (nl != null){
						setBox(nl);
						return true;
					}
					else return false;
				}
			}
			
			// Clamps x strictly inside the previous line, between pre_off and bk_off. With a line
			// ending at 250, an x of 260 becomes 249.
			if(in_offset >= bk_off) {
				in_offset = bk_off - 1;
			}
			
			if(in_offset <= pre_off) {
				in_offset = pre_off + 1;
			}	      	
				
			break;
		}
			
		if(dbg) System.out.println("In linebreaking case, moveUp goes to the previous line");
		return move(in_offset, line_top, eq.root);
			

   	} 
	else 
	{
		return false;
   	}
 }

/**
 * Horizontal distance between a line's start and a neighbour line's start. Going up with breaks
 * [100, 250, 400], i=2 gives -150 and i=0 gives -100; going down, i=0 gives 150. Values of i out
 * of range give 0.
 */
private int getLineOffset(int i, boolean go_up){
	int y_offset = 0;
	if(go_up){
		if (i==0) y_offset = 0 - eq.breaks.elementAt(0).intValue();
		else if (i<eq.breaks.size()){
			y_offset = eq.breaks.elementAt(i-1).intValue() - eq.breaks.elementAt(i).intValue();
		}
	}
	else{
		if (i<eq.breaks.size()-1){
			y_offset = eq.breaks.elementAt(i+1).intValue() - eq.breaks.elementAt(i).intValue();
		}
	}
	return y_offset;		
}

/**
 * Indent difference between line i and line i+1, sign depending on direction. An i outside
 * 0..indents.size()-2 gives 0.
 */
private int getIndentOffset(int i, boolean go_up){
    int x_offset =0;
    if (go_up){
           if ((i<eq.indents.size()-1) && (i>=0))
		    x_offset = eq.indents.elementAt(i+1).intValue()
			- eq.indents.elementAt(i).intValue();
	}
	else{
	    if ((i<eq.indents.size()-1) && (i>=0))
	       x_offset = eq.indents.elementAt(i).intValue() -
		   eq.indents.elementAt(i+1).intValue();
	   }
    return x_offset;
}
	
    /**
     * Returns the sibling to move to when going up from b, climbing through ancestors when b's
     * parent has no such relation. It returns null within two levels of the root.
     */
    private Box getUpperNeighbor(Box b)
    {
    	Box gpar = b.getParent();
	String gparClass = gpar.getClass().getName();
	int bbid = b.getBoxID();
	
	if(gpar.getParent() == null || gpar.getParent().getParent() == null) return null;
	
	// The lower child of MFrac, MUnder or MUnderover (index 1) goes up to child 0. The same holds
	// for an MAction with actionType 2 that is in edit mode.
	if((gpar instanceof MFrac && (bbid == 1)) ||
	   (gpar instanceof MUnder && (bbid == 1)) ||
	   ((gpar instanceof MAction) && bbid == 1 && ((MAction)gpar).actionType == 2 && ((MAction)gpar).getEditMode()) ||
	   (gparClass.equals("welmefen.schema.MUnderover") && (bbid == 1)))
	{
	    return gpar.getChild(0);
	}	    	
	if(gparClass.equals("welmefen.schema.MRoot") && bbid == 0)
	{		
	    return gpar.getChild(1);
	}
	// Bases of MOver, MUnderover and MSubsup, and MSubsup's index 1, go up to child 2.
	if((gpar instanceof MOver && bbid == 0) ||
	   (gparClass.equals("welmefen.schema.MSubsup") && bbid <= 1) ||
	   (gparClass.equals("welmefen.schema.MUnderover") && bbid == 0))
	{		
	    return gpar.getChild(2);
	}
	if(gpar instanceof MTd) {
	    return moveMtdUp(b);
	}
	// In MMultiscripts only odd indices have an upper partner, at index+1. The base, even indices
	// and exact-Box partners give null without climbing.
	if(gpar instanceof MMultiscripts) {
	     if(bbid == 0)
	     	 return null;
	     if(bbid % 2 == 0)
		 return null;
	     Box temp = gpar.getChild(bbid+1);
	     if(temp.getClass().getName().equals("welmefen.schema.Box"))
		return null;
	     return temp;
	}	
	// otherwise, look further up
	return getUpperNeighbor(gpar);
    }
    
    
   /**
    * Moves the cursor to the box below the current cursor box, or to the
    * next line of a linebroken equation.
    */
    public boolean moveDown() {         
        	// Mirror of moveUp for the next line down.
        	if (eq.root.getNumChildren() == 0||
        		eq.root.getChild(0).getNumChildren() == 0)
        			return false;
        	// A selection collapses to the end of its rightmost box.
        	if(eq.haveSelection) {
			if(dbg) System.out.println("moveDown exiting selection");      
			Box toSelect = eq.rightmostSelection;

			if(toSelect == eq.root || toSelect == eq.root.getChild(0))
		    	toSelect = (Box)eq.root.getChild(0).getLastChild();
			setBox(toSelect);
			eq.root.clearSelection();
			return true;
    	}
	// A structural lower neighbour (denominator, subscript, base under a radix, cell below, ...)
	// is tried first.
	Box neighbor = getLowerNeighbor(box);
	
	if(dbg) System.out.println("moveDown found lowerNeighbor="+neighbor);
	
	if(neighbor != null) {
		setBox(neighbor);

		if(dbg) System.out.println("moveDown should tunnel now");
		
		boolean check = enter(false);
	
		while(check && !BoxUtilities.isValidInsertionPoint(box))
		{
			check &= enter(false);
		}
		
		checkTextMode();
		
		return check;		
	}
	
   if (eq.breaks.size() > 0) 
   {			
		// cursor on a forced linebreak
		if ((BoxUtilities.isForcedLinebreak(box))) {
				// On a forced break, its last matching index among all forced breaks is found.
				Vector<Box> newlineChildren = findForcedLinebreaks();	  
				int FL_index=0;
				
				for (int j = 0; j < newlineChildren.size(); j++) {
						if (newlineChildren.elementAt(j) == box) {
							FL_index=j;
						}
				}
			
				// From the first blank line at the root's left edge, moving down only clears the
				// flag, putting the caret after the break.
				if ((FL_index==0)&&(box.absleft == eq.root.absleft)&& (isNewlineOnFirstBlankLine)) {
					isNewlineOnFirstBlankLine = false;
					return true;
				}
                else{
                    // go to the next forced linebreak at the same location
                    if (FL_index < newlineChildren.size()-1){
                        // A following forced break at the same x is the line below.
                        Box nextOverChild = newlineChildren.elementAt(FL_index+1);
                        if (box.absleft == nextOverChild.absleft) {
                                setBox(nextOverChild);
                                return true;
                            }
                        }
                    }
                }

		// Same caret x calculation as in moveUp, using the single-row layout.
		int in_offset;
		in_offset = box.absleft + box.width - 1;
		if (atBegin || box.width == 0)
			in_offset = box.absleft;
		else {
			if(box.type == 2) {
				if (posInBox > 0 && posInBox < box.getDataLength())
					in_offset  = box.absleft + box.getDataWidth(posInBox);
			}
		}
			
		int off_x=0;
		int in_offset_add = 0; // lspace of the operator following a linebreak
		if (BoxUtilities.isForcedLinebreak(box))
		{
			Box Next_Sibling = (Box)box.getNextSibling(false);
			if ((Next_Sibling != null) && (Next_Sibling instanceof MO)) {
				off_x = ((MO) Next_Sibling).getLSpace();
				in_offset +=off_x;
				in_offset_add=off_x;
			}			
		} 
		else if ((box instanceof MO) && (BoxUtilities.isForcedLinebreak((Box)box.getPreviousSibling(false)))) 
		{
			off_x = ((MO)box).getLSpace();
			in_offset -= off_x;
			in_offset_add=off_x;
		} 
		int line_top = eq.root.getHeight()/2;
			
		    for(int i=eq.breaks.size()-1; i>=0; i--) {
			
			int bk_off = eq.breaks.elementAt(i).intValue();
				
			/* Loop to the line the cursor is on */
			if((box.absleft+in_offset_add) < bk_off) {
			     if(i==0){
				 in_offset = in_offset +
					 eq.breaks.elementAt(0).intValue()+
					 getIndentOffset(0,false);
				 int line_off = eq.breaks.elementAt(0).intValue() - getLinebreakTweak(0);
				 int next_off;
				 if(eq.breaks.size() > 1)
					next_off = eq.breaks.elementAt(1).intValue() - getLinebreakTweak(1);
				 else next_off = eq.root.getWidth();
				 if(next_off == line_off) {
				     Box forcedLineBox = findForcedLinebreakAtLoc(next_off,false);
				     if (forcedLineBox != null){
					setBox(forcedLineBox);
					return true;
				     }
				     else return false;
				 }
					
				 if(in_offset >= next_off) {
				     in_offset = next_off - 1; }
				 else if(in_offset <= line_off) {
				     in_offset = line_off + 1;
				 }
			     }	
			     continue;
		        } 	
		    	// The box is past the last break, so it is on the last line and nothing lies
		    	// below.
		    	if(i == eq.breaks.size()-1)
				return false; // already on the last line

			// Shifts x onto the next line. For example, with breaks [100, 250] and the caret at
			// 150 (i=0), the offset is 150, giving 300, which lies after line_off 250.
			in_offset = in_offset + getLineOffset(i,false)+
				getIndentOffset(i+1,false);
			int line_off = eq.breaks.elementAt(i+1).intValue() - getLinebreakTweak(i+1);
			int next_off;
			if(i < eq.breaks.size()-2)
			    next_off = eq.breaks.elementAt(i+2).intValue() - getLinebreakTweak(i+2);
			else next_off = eq.root.getWidth();
			// The next line has zero length: it is a blank line of consecutive forced breaks, and
			// the break at that location becomes the target.
			if(next_off == line_off) {

			    Box forcedLineBox = findForcedLinebreakAtLoc(next_off,false);
			    if (forcedLineBox != null){
				setBox(forcedLineBox);
				return true;
			    }
			    else return false;
			}
			
			// Clamps x strictly inside the target line, between line_off and next_off.
			if(in_offset >= next_off) {
			    in_offset = next_off - 1;
			}
			else if(in_offset <= line_off) {
			    in_offset = line_off + 1;
				}	      
			break;
		    }
			
		    if(dbg) System.out.println("In linebreaking case, moveDown goes to the next line");
		    return move(in_offset, line_top, eq.root);
		    
	}
		else {
		    return false;
		}
    }
	
    /**
     * Returns the sibling to move to when going down from b, climbing through ancestors when
     * needed. It returns null within two levels of the root.
     */
    private Box getLowerNeighbor(Box b)
    {
    	Box gpar = b.getParent();
	String gparClass = gpar.getClass().getName();
	int bbid = b.getBoxID();
	if(gpar.getParent() == null || gpar.getParent().getParent() == null) {
	    if(dbg) System.out.println("gln thinks its at the top -- returning null");
	    return null;
	} 
	
	// Index 0 of MFrac, MUnder, MSubsup and MUnderover goes down to child 1. The same holds for an
	// MAction with actionType 2 that is in edit mode.
	if((gpar instanceof MFrac && (bbid == 0)) ||
	   (gpar instanceof MUnder && (bbid == 0)) ||
	   ((gpar instanceof MAction) && bbid == 0 && ((MAction)gpar).actionType == 2 && ((MAction)gpar).getEditMode()) ||
	   (gparClass.equals("welmefen.schema.MSubsup") && (bbid == 0)) ||
	   (gparClass.equals("welmefen.schema.MUnderover") && (bbid == 0)))
	{
	    return gpar.getChild(1);
	}	    
	if(gparClass.equals("welmefen.schema.MRoot") && bbid == 1)
	{		
	    return gpar.getChild(0);
	}
	// The upper child (index 2) of MOver or MUnderover goes down to the base. MSubsup's index 2
	// goes down to index 1.
	if((gpar instanceof MOver && bbid == 2) || (gparClass.equals("welmefen.schema.MUnderover") && bbid == 2))
	{		
	    return gpar.getChild(0);
	}
	if(gparClass.equals("welmefen.schema.MSubsup") && bbid == 2)
	{		
	    return gpar.getChild(1);
	}
	if(gpar instanceof MTd) {
	    return moveMtdDown(b);
	}
	// In MMultiscripts only even indices above 0 have a lower partner, at index-1. Other indices
	// give null without climbing.
	if(gpar instanceof MMultiscripts) {
	     if(bbid == 0)
	     	return null;
	     if(bbid % 2 == 1)
	     	return null;
	     Box temp = gpar.getChild(bbid-1);
	     if(temp.getClass().getName().equals("welmefen.schema.Box"))
		return null;
	     return temp;
	}        
	// otherwise, look further up
	return getLowerNeighbor(gpar);
    }
    

   /**
    * Moves the cursor to the start of the current line, or of the
    * equation if it is not linebroken.
    */
    public void moveHome() { moveHome(false); }
    
    /**
     * Moves the cursor to the start of the current line, or of the
     * equation if it is not linebroken. Or extends the selection there
     * when the argument is true.
     */
    public void moveHome(boolean extendSelection) {
	// Any selection is cleared first, also when extending, so only the new highlight remains.
	if(eq.haveSelection) {
	    eq.root.clearSelection();
	}
	
	if (eq.breaks.size() == 0)
    {
    	if(dbg) System.out.println("In non-linebreaking case, moveHome goes to the start of equation");
        moveEquationHome(extendSelection);
        return;		
    }

	// On a forced linebreak Home does nothing.
	if (BoxUtilities.isForcedLinebreak(box))
		return;

	int off_x=0;
	if (BoxUtilities.isForcedLinebreak(box)) {
		Box Next_Sib = (Box) box.getNextSibling(false);
		if ((Next_Sib != null) && (Next_Sib instanceof MO)) {
			off_x = ((MO) Next_Sib).getLSpace();
		}
	} else if ((box instanceof MO)
			&& (BoxUtilities.isForcedLinebreak((Box) box
					.getPreviousSibling(false)))) {
		off_x = ((MO) box).getLSpace();
	}

	// The line start is the largest break at or before the box's x, with an operator's lspace
	// counted after a break, or 0 on the first line.
	int prv_offset = 0;

	int line_top = eq.root.getHeight() / 2;
	for (int i = eq.breaks.size() - 1; i >= 0; i--) {
		int bk_off = eq.breaks.elementAt(i).intValue();
		if ((box.absleft + off_x) >= bk_off) {
			prv_offset = bk_off;
			break;
		}
	}
	
	// When extending, everything from the line start to the caret is highlighted, from y 0 down to
	// the box's bottom.
	if(extendSelection)
	{
		if(dbg) System.out.println("In linebreaking case, moveHome select from current cursor location to the start of current line");
		if(atBegin) { 
			eq.highlightRect(prv_offset,box.absleft , 0, box.abstop+box.height);
		}
		else {
			eq.highlightRect(prv_offset,box.absleft+box.width , 0, box.abstop+box.height);
		}
	}
	else
	{
		if(dbg) System.out.println("In linebreaking case, moveHome goes to the start of current line");
		// The move goes to the line start at the mid-height of the row.
		move(prv_offset, line_top, eq.root);
	}
}
	
	/**
	 * Moves the cursor to the end of the current line, or of the
	 * equation if it is not linebroken.
	 */
	public void moveEnd() {
		moveEnd(false);
	}
	
	/**
	 * Moves the cursor to the end of the current line, or of the
	 * equation if it is not linebroken. Or extends the selection there
	 * when the argument is true.
	 */
	public void moveEnd(boolean extendSelection) {
		if (eq.haveSelection) {
			eq.root.clearSelection();
		}
		
		if (eq.breaks.size() == 0)
		{
        	if(dbg) System.out.println("In non-linebreaking case, moveEnd goes to the end of equation");
            moveEquationEnd(extendSelection);
			return;
		}
	    
		
		// On a forced break, End does nothing when its attribute 108 is "after", when the caret is
		// on the first blank line, or when the next forced break sits at the same x. The only
		// forced break of a single-break equation goes to the equation end.
		if (BoxUtilities.isForcedLinebreak(box))
		{
			if (box.getAttributeByKey((short) 108).equals("after"))
				return;
		    if (isNewlineOnFirstBlankLine(box)) {
		    	return;
	            } 
			Vector<Box> FL = findForcedLinebreaks();
			int FL_index=0;
			for (int j = 0; j < FL.size(); j++) {
				if (FL.elementAt(j) == box) {
					FL_index=j;
				}
			}
			if (FL_index == FL.size()-1) {
				if (eq.breaks.size() == 1)
				{
					// only a single forced linebreak
					moveEquationEnd(extendSelection);
					return;
				}
			}
			else
			{
				Box nextFL = FL.elementAt(FL_index+1);
				if (box.absleft == nextFL.absleft)
				{
					return;
				}
			}
		}
		
		
		int off_x=0;
		if (BoxUtilities.isForcedLinebreak(box)) {
			Box Next_Sib = (Box) box.getNextSibling(false);
			if ((Next_Sib != null) && (Next_Sib instanceof MO)) {
				off_x = ((MO) Next_Sib).getLSpace();
			}
		} else if ((box instanceof MO)
				&& (BoxUtilities.isForcedLinebreak((Box) box
						.getPreviousSibling(false)))) {
			off_x = ((MO) box).getLSpace();
		}
		
		int prv_offset = 0;
		
		int line_top = eq.root.getHeight() / 2;
		// The line end is the next break minus its tweak minus 1, or the root width minus 1 on the
		// last line. For example, with breaks [100, 250], a box at 120 ends at 249 minus the
		// tweak.
		for (int i = eq.breaks.size() - 1; i >= 0; i--) {
			int bk_off = eq.breaks.elementAt(i).intValue();
			if ((box.absleft + off_x) >= bk_off) {
				if (i == eq.breaks.size()-1)
					prv_offset = eq.root.getWidth()-1;
				else
					prv_offset = eq.breaks.elementAt(i+1).intValue() - getLinebreakTweak(i+1)-1;
				break;
			}
			else if (i==0)
			{
				prv_offset = eq.breaks.elementAt(0).intValue() - getLinebreakTweak(0)-1;
			}
		}
		
		if(extendSelection){
			if(dbg) System.out.println("In linebreaking case, moveEnd select from current cursor location to the end of current line");
			if(atBegin) { 
				eq.highlightRect(box.absleft,prv_offset, 0, box.abstop+box.height);
			}
			else {
				eq.highlightRect(box.absleft+box.width,prv_offset, 0, box.abstop+box.height);
	  		}
		}
		else
		{
			if(dbg) System.out.println("In linebreaking case, moveEnd goes to the end of current line");
			move(prv_offset, line_top, eq.root);
		}
	}
    
    
   /**
    * Moves the cursor to the "home" of the overall equation.
    */
    public void moveEquationHome() {
	moveEquationHome(false);
    }
    
    /**
    * Moves the cursor to the "home" of the overall equation. Or extends the selection there when the argument is true.
    */
    public void moveEquationHome(boolean extendSelection) {
    // On the first forced break at the root's left edge, Home only marks the blank line in front
    // of it.
    if (isFirstNewline(box) && (box.absleft==box.my_view.root.absleft)) 
    	{
    		if ( !isNewlineOnFirstBlankLine)				
    		{
    			isNewlineOnFirstBlankLine = true;
    		}
    		return;		
    	}
		
		/* Find the enclosing MPhantom, if any */
		Box p = box;
		// The enclosing phantom, if any, is remembered so it can be hidden if the caret leaves it.
		while(!(p instanceof MPhantom) && p.getParent() != null)
		{
		    p = p.getParent();
		}
		
		Box b = eq.root.getChild(0);
		/* Find the innermost MRow wrapper */
		while(b != null && !b.getClass().getName().equals("welmefen.schema.MRow")) {
			b = b.getChild(0);
		} 

		if(b.getNumChildren() > 0)
		    b = b.getChild(0); // set to the leftmost child of the MRow
		
	
		// When extending, the highlight spans from that first box to the caret; otherwise the
		// caret moves to its start.
		if(extendSelection)
		{
			if(atBegin) { 
				eq.highlightRect(b.absleft,box.absleft, b.abstop, box.abstop+box.height);
			}
			else {
				eq.highlightRect(b.absleft,box.absleft+box.width, b.abstop, box.abstop+box.height);
			}
		}
		else
		{
			setBox(b,0);
		}
		
		
		// A phantom that no longer contains the caret's box goes back to its hidden state.
		if(p instanceof MPhantom && !BoxUtilities.hasChildInTree(p, box))
		    ((MPhantom) p).setEditMode(false);
    }

    /**
     * Moves the cursor to the "end" of the overall equation
     */
    public void moveEquationEnd() {
		moveEquationEnd(false);
    }

    /**
     * Moves the cursor to the "end" of the overall equation. Or extends the selection there when the argument is true.
     */
    public void moveEquationEnd(boolean extendSelection) {
	
		/* Find the enclosing MPhantom, if any */
		Box p = box;
		// Same phantom bookkeeping as moveEquationHome.
		while(!(p instanceof MPhantom) && p.getParent() != null)
		    p = p.getParent();

		Box b = eq.root.getChild(0);
		/* Find the innermost MRow wrapper */
		while(!b.getClass().getName().equals("welmefen.schema.MRow")) {
		    b = b.getChild(0);
		} 
		
		if(b.getNumChildren() > 0)
		    b = b.getChild(b.getNumChildren()-1); // set to the rightmost child of the MRow
		
		
		// When extending, the highlight spans from the caret to that last box's right edge;
		// otherwise the caret moves to its end.
		if(extendSelection)
		{
			if(atBegin) { 
				eq.highlightRect(box.absleft,b.absleft + b.width , 0, b.abstop+b.height);
			}
			else {
				eq.highlightRect(box.absleft+box.width,b.absleft + b.width , 0, b.abstop+b.height);
			}
		}
		else
		{
			setBox(b);
		}

		
		if(p instanceof MPhantom && !BoxUtilities.hasChildInTree(p, box))
		    ((MPhantom) p).setEditMode(false);
    }
   

   /**
    * Descends to the leftmost child of the current cursor Box.
    */
   public void tunnel() {
       tunnel(false);
   }

   /**
    * Descends recursively into the first (or last) child of the current
    * Box until a token or a Box without children is reached.
    */
   public void tunnel(boolean rightmostChild) {
       if(dbg) {
	   System.out.println("tunnel() into "+box);
       }
   	// Descends only while the box's type has both low bits (1 and 2) clear and it has children.
   	// The recursion stops at the first box that fails this, which then gets its text mode checked.
   	if (((box.type & 2) == 0) && ((box.type & 1) == 0)&& (box.getNumChildren() > 0) ) { 
        if(rightmostChild)
            setBox(box.getChild(box.children.size()-1));
        else
	    setBox(box.getChild(0));
	    
	    tunnel(rightmostChild);
    }  
    else
    {
    	checkTextMode();
    }
 }
 

   /**
     * Returns the cell above the cursor box's cell, or null.
     */
public Box moveMtdUp(Box b) {

	// b's parent must be a table cell, whose grandparent is the table.
	if(dbg) System.out.println("entering moveMtdUp");

	MTd current = (MTd)b.getParent();        
	MTable tmatrix = (MTable)current.getParent().getParent();
	
	// A label cell (child 0 of an MLabeledTr) moves to the nearest label above.
	if((current.getParent() instanceof MLabeledTr) && (current.getBoxID()==0))
	    return getUpperLabel(current);
	
	int r  = current.getRowIndex();
	int c = current.getColumnIndex();
	
	// Moves to the same column one row up; row 0 gives null.
	if(r > 0) {
	    return tmatrix.getCellAt(r-1, c);
	}
	
	return null;
    }
    
    /**
     * Returns the cell below the cursor box's cell, or null.
     */
    public Box moveMtdDown(Box b) {

	if(dbg) System.out.println("entering moveMtdDown");

	MTd current = (MTd)b.getParent();        
	MTable tmatrix = (MTable)current.getParent().getParent();
	
	// A label cell moves to the nearest label below.
	if((current.getParent() instanceof MLabeledTr) && (current.getBoxID()==0))
	    return getLowerLabel(current);
	
	// Moves to the row after the cell's span, so a cell at row 1 spanning 2 rows goes to row 3
	// when the table has more than 3 rows.
	if(current.getRowIndex()+current.getCellRspan() < tmatrix.getNumChildren()) {
	    // skip vertically spanning cells
	    return tmatrix.getCellAt(current.getRowIndex()+current.getCellRspan(), current.getColumnIndex());
	}	
	
	return null;
    }
    
    /**
     * Scans rows above the cell's row for the nearest MLabeledTr and returns its label (child 0),
     * or null.
     */
    private Box getUpperLabel(MTd cell) {
	int row = cell.getRowIndex();
	Box table = cell.getParent().getParent();
	Box toReturn = null;
	int newR = row - 1;
	while(newR >= 0) {
	    if(table.getChild(newR) instanceof MLabeledTr) {
		toReturn = table.getChild(newR).getChild(0);
		break;
	    }
	    newR--;
	}
	
	return toReturn;
    }
    
    /**
     * Scans rows below the cell's row for the nearest MLabeledTr and returns its label (child 0),
     * or null.
     */
    private Box getLowerLabel(MTd cell) {	
	int row = cell.getRowIndex();
	Box table = cell.getParent().getParent();
	Box toReturn = null;
	int newR = row + 1;
	while(newR < table.getNumChildren()) {
	    if(table.getChild(newR) instanceof MLabeledTr) {
		toReturn = table.getChild(newR).getChild(0);
		break;
	    }
	    newR++;
	}
	
	return toReturn;
    }
   
  
    /**
     * Deletes to the left of the caret. Any selection is cut first and goes through the non-MathML
     * checks.
     */
    public boolean backSpace() {
        if(dbg) {
	    System.out.println("\nbackSpace cursor starts on box "+box+" at_begin="+atBegin+" in_box="+posInBox);
	}
	
        // Removes the current selection, if there is one, and returns it; otherwise it returns
        // null.
        Box bb = eq.root.cutSelected();
        if(dbg) System.out.println("backspace got "+bb+" from cutSelected()");

        /* If there isn't a selection */
        if(bb == null) {
            
	    // At a start there is nothing to delete on the left, except when the caret is on a forced
	    // linebreak.
	    if(atBegin && !BoxUtilities.isForcedLinebreak(box))  return false;

        // TextNodes cannot be deleted here; the user is warned and nothing changes.
        if(this.box instanceof TextNode)
        {
        	displayWarningMessage(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."));
        	return false;
        }
        
	    // Tokens with more than one unit of data lose one character. Single-character tokens fall
	    // through to deleteBox.
	    if(this.box.type == 2 && this.box.getTotalDataLength() > 1 ) {
				if(dbg) System.out.println("pre del In position "+posInBox+" of "+this.box.getDataLength()+ ", in a box: "+this.box.getClass().getName()); 
				if(posInBox < 1) {
					return false;
	    		}

				if((box instanceof MText) && isAtEnd())
					((MText)box).setTextMode(true);
			
	    		// see if a TextNode is next to the caret
	    		TextNode text_node = null;
				// Looks for a display node right before the deleted character, scanning from the
				// right and stopping below it. After deletion the caret lands right of that node,
				// so it stays next to it.
				if(this.box.getNumDisplayTextNodes() > 0) {
					for(int i=this.box.getNumDisplayTextNodes()-1; i>= 0; i--) {
						TextNode temp = this.box.getDisplayTextNode(i);
		    			if(temp.getPosInUData() == posInBox-1) {
							text_node=temp;
							break;
		    			} else if(temp.getPosInUData() < posInBox-1) {
							break;
	    				}
					}
				}
				
	    		// Example: data "abc" with the caret at 2 removes 'b' and leaves the caret at 1.
	    		this.box.removeData(posInBox-1);
				posInBox--;				
	    		
				if(dbg) System.out.println("post del In position "+posInBox+
								" of "+this.box.getDataLength()+ ", in a box: "+this.box.getClass().getName());
				if(text_node != null)
		    		setBox(text_node);
				else if(posInBox == 0)
				moveLeft();
				return true;
            }

            // A container is first only selected; the next backspace deletes it through the
            // selection path.
            if(this.box.getNumChildren() > 0) {
            	highlight(this.box);
            	setBox(this.box);
            	eq.redraw();
            	eq.repaint();

            	return true;
            }

            return deleteBox();
        }
	
	// A selection without non-MathML parts is deleted directly. If its subtree contains such
	// parts, a confirmation is asked, and an answer of 1 undoes the earlier cut.
	if(!BoxUtilities.hasNonMathMLElementSelected(bb))
	{
    	if(!BoxUtilities.hasNonMathMLElementInTree(bb))
    	    	return deleteBox(bb);
    	else
    	{
    		if(displayWarningDialog(Messages.getString("This expression contains non-MathML elements, do you really want to delete it?")) == 1)
    		{
    			handler.getEditorPanel().eqUndo();
    			return false;
    		}
    		else
    		{
    			return deleteBox(bb);
    		}
    	}
	}
	else
	{
		displayWarningMessage(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."));
		// A selection that contains non-MathML elements directly is refused after the warning.
		handler.getEditorPanel().eqUndo(); // roll back the deletion already performed by cutSelected() above
		return false;
	}
    }

   

   
   /**
    * Deletes to the right of the caret, mirroring backSpace. Any selection is cut first.
    */
   public boolean delete() {
       if(dbg) {
	   System.out.println("\ndelete cursor starts on box "+box+" at_begin="+atBegin+" in_box="+posInBox);
       } 

       Box bb = eq.root.cutSelected();
       if(bb == null) {
	       // A container at its start is only selected; a second delete removes it.
	       if((this.box.getNumChildren() > 0) && atBegin) {
		       highlight(this.box);
		       setBox(this.box, 0);
		       eq.redraw();
		       eq.repaint();
		       return true;
	       }else if(this.box instanceof TextNode && atBegin)
	       {
	    	   	displayWarningMessage(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."));
	    	   	return false;
	       }

    	   else if((this.box instanceof TextNode) &&
     	          (this.box.getParent().type == 2))
    	   {
    		   Box parent = this.box.getParent();
			   int position = ((TextNode)box).getPosInUData();
			   
			   // A display peer at the same position lies right of the caret, and it may not be
			   // deleted.
			   TextNode nextDisplayTextNode = ((TextNode)box).getNextDisplayPeer();
			   if((nextDisplayTextNode != null) && 
				            (nextDisplayTextNode.getPosInUData() == position))
			   {
				   	displayWarningMessage(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."));
 		        	return false;
			   }
			   else if (position< parent.getDataLength())
			   { 		
				   // The character after the caret is removed, unless getData reports a combining
				   // mark at position+1, in which case that entry is removed.
				   if(BoxUtilities.isCombining(parent.getData(position+1)))
					   parent.removeData(position+1);
				   else
					   parent.removeData(position);
				   return true;
			   }
			   else if (parent.getBoxID() < parent.getParent().getNumChildren()-1)
			   {
				   // At the token's end, delete works on the next sibling. A container is
				   // selected; a leaf is handled by stepping right and using backSpace.
				   Box b = parent.getParent().getChild(parent.getBoxID()+1);       
				   if(b.getNumChildren() > 0)
				    {
				      highlight(b);
				      setBox(b, 0);
				      eq.redraw();
				      eq.repaint();
				
				      return true;
				    }
				    else
				    {
					moveRight();
					// When posInBox is 2 after moveRight (for example after stepping over a
					// combining mark), the caret is reset to that box's start and moved back left.
					// A failed backSpace also moves the caret back.
					int a = posInBox;
					boolean result = backSpace();
					if (result && a==2)
					{
						setPositionInBox(0);
						moveLeft();
					}
					else if (result ==false)
						moveLeft();
					return result;
				    }
			   }
			   else {
			   	//at end of expression
				return false;
			   }
    		   
    	   }
    	   else if(this.box.type == 2 && !isAtEnd()) {
				/* normal cursor delete */
				TextNode next = null;       		
	    		
	    		// Finds a display node at the caret's position; such a node lies right of the
	    		// caret and blocks the delete.
	    		for(int i=0; i<this.box.getNumDisplayTextNodes(); i++) {
					TextNode temp = this.box.getDisplayTextNode(i);

					if(temp.getPosInUData() == posInBox) {
			    		next = temp;
					} 

					else if(temp.getPosInUData() > posInBox) {
			    		break;
					}
	    		}
           	
				if(next != null) {               	      					
					displayWarningMessage(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."));
 		        	return false;
				}
	    			
				if(BoxUtilities.isCombining(this.box.getData(posInBox+1))) // for combining
			 		this.box.removeData(posInBox+1);
				else
		    		this.box.removeData(posInBox);
	    		
	    		if(dbg) System.out.println("deleted datum b.dl="+this.box.getDataLength()+" in_box="+posInBox+
					       " box="+this.box+" b.nc="+this.box.getNumChildren());
	    			
				/* Remove the token once it is empty */
				if((this.box.getDataLength() == 0) && 
	       				(this.box.getNumDisplayTextNodes() == 0) &&
	       				(posInBox == 0) &&
	       				(this.box.getNumChildren() == 0)) {	  
		    			  if(dbg) System.out.println("and then removing box");
		    			  Box nextSib = (Box)this.box.getNextSibling(false);
		    			  boolean res = deleteBox();		      
		    		  
						if(!res) return res;
		    
						if(nextSib != null) setPositionInBox(0);
	    		} 	    	
			if(dbg) System.out.println("returning after datum delete");
	    		return true; 
		} else if(this.box.getBoxID() < this.box.getParent().getNumChildren()-1) {	   	
	    	Box b = this.box.getParent().getChild(this.box.getBoxID()+1);

			if(dbg) System.out.println("next box delete:"+b);
	    	
	    	if(b.getNumChildren() > 0) {
	    		
	    		highlight(b);
	    		setBox(b, 0);
	    		eq.redraw();
	    		eq.repaint();
	    		
	    		return true;
	    	} 
	    	else {
				if(dbg) System.out.println("moveRight and backSpace");

                		// A next sibling whose first display node sits at position 0 starts with a
                		// non-MathML element, so the delete is refused.
                		TextNode textNode = b.getDisplayTextNode(0);
                		if(textNode != null) 
                		{
				    	if(textNode.getPosInUData() == 0)
					{
						displayWarningMessage(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."));
 		        			return false;
					} 
				}
				// Same step-right-then-backSpace approach as the TextNode case above.
				moveRight();
				int a = posInBox;

				boolean result = backSpace();
				if (result && a==2)
				{
					setPositionInBox(0);
					moveLeft();
				}
				else if (result ==false)
					moveLeft();
				return result;
	    	} 
	    } else {
			//at end of expression
			return false;
	    	}
	} 
	else {
		// Same selection handling as in backSpace.
		if(!BoxUtilities.hasNonMathMLElementSelected(bb))
		{
			if(!BoxUtilities.hasNonMathMLElementInTree(bb))
	    	{
	    		return deleteBox(bb);
	    	}
	    	else
	    	{
	    		if(displayWarningDialog(Messages.getString("This expression contains non-MathML elements, do you really want to delete it?")) == 1)
	    		{
	    			handler.getEditorPanel().eqUndo();
	    			return false;
	    		}
	    		else
	    		{
	    			return deleteBox(bb);			
	    		}
	    	}	
		}
		else
		{
			displayWarningMessage(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."));
			handler.getEditorPanel().eqUndo(); // roll back the deletion already performed by cutSelected() above
			return false;
		}
	}
   }

  public boolean deleteBox()
  {
  	// Deletes the box under the caret.
  	return deleteBox(null);
  }   

    /*
     * Deletes a box (the current one if null is passed), inserting the
     * necessary templates and placing the cursor next to the deleted region.
     */
public boolean deleteBox(Box b)
 {
     // With no argument the current box is detached from its parent. A box without a parent cannot
     // be removed.
     if(b==null) {
	 if (this.box == null || this.box.getParent() == null) {
		  return false;
	 }
	
	b = this.box.getParent().removeChildAt(this.box.getBoxID());
     }


     /* Clear any template markers from this subtree. */
     eq.removeAllTemplates(b);
     
     /* Insert MathML templates as necessary. */
     Box replacement = eq.insertNecessaryTemplates(b);
     // Notes whether the removed box was the first child, a forced break now leads the parent, and
     // the caret was drawn on the top line. In that case the blank-line flag is restored
     // afterwards.
     boolean lineTop = false;
     if (b.getParent()!=null && b.getBoxID()==0 && 
     		BoxUtilities.isForcedLinebreak(b.getParent().getChild(0)) &&
     		cursorLoc.y == eq.canvas_yoff + eq.getYPadding())
     {
     	lineTop = true;
     }
     
     // No template was inserted. A table nested in a table puts the caret in the cell at its saved
     // row and column, clamped to the outer table. The clamp also sets cutLastRow or cutLastCol.
     if(replacement == null)
     {
     	 if(b instanceof MTable && b.getParent() instanceof MTable)
     	 {
     	     Box tpar = b.getParent();
		     int tRow = ((MTable)b).savedCursorTop;
		     int tCol = ((MTable)b).savedCursorLeft;
		     cutLastRow = false;
		     cutLastCol = false;
		     if(tRow > tpar.getNumChildren()-1)
		     {
			     // Example: savedCursorTop 4 with 3 rows becomes row 2, and cutLastRow is set.
			     tRow = tpar.getNumChildren()-1;
			 cutLastRow = true;
		     }
		     if(tCol > tpar.getChild(tRow).getNumChildren()-1)
		     {
			     tCol = tpar.getChild(tRow).getNumChildren()-1;		     
		     	 cutLastCol = true;
		     }        		     	    
		     replacement = tpar.getChild(tRow).getChild(tCol).getChild(0);	 		
         }
	
         else
     	 {
             // Other boxes fall back to the box before the removed index, with the caret at its
             // end.
             replacement = b.getParent().getChild(b.getBoxID()-1);
             atBegin = false;
         }
     }
     
     // Last fallbacks are the box now at the removed index, then the parent.
     if(replacement==null) {
      replacement = b.getParent().getChild(b.getBoxID());
      if (replacement==null) {
	  replacement = b.getParent();
      }
     } 
     setBox(replacement); 

     if (BoxUtilities.isForcedLinebreak(replacement) && lineTop){
     	isNewlineOnFirstBlankLine = true;
    }
           
     /* Do the appropriate coalescings and removals for MI's, MN's, and MO's */
     eq.mergeBoxes();

     // Removing a first child puts the caret at the start of whatever replaced it.
     if(b.getBoxID() == 0){
     	setAtBegin(true);
     }

     if(eq.haveSelection)
     {
     	eq.root.clearSelection();
     }     
      
     return true;
 }
 
    
    ///////////////////////// Utilities: ////////////////////////////

    public void highlight(Box m) {
    	// Marks m and its displayed descendants in reverse video and widens eq's selection bounds.
    	int left, right;
    	left = m.absleft;
        right = left+m.getWidth();

    	eq.haveSelection = true;
        m.setReverseVideo(true);
        
        // A non-editing MAction of type 2 highlights only its active child.
        if((m instanceof MAction) && m.type == 2 && !((MAction)m).getEditMode())
        	highlight(((MAction)m).getActiveChild());
        else
        	for(int i=0; i<m.getNumDisplayChildren(); i++) {
        		highlight(m.getChild(i));
        	}
    	
        // Descendants are visited before this check, so a parent that starts at its first child's
        // x replaces it as leftmost. Likewise it replaces a child ending at its right edge as
        // rightmost. Highlighting one box thus makes that box both bounds.
        if(eq.leftmostSelection == null || left <= eq.leftmostSelection.absleft)
    		eq.leftmostSelection = m;
        if(eq.rightmostSelection == null || 
	   right >= eq.rightmostSelection.absleft + eq.rightmostSelection.getWidth())
    	    eq.rightmostSelection = m;        
    }
    
    
    // finds the bounding box of 2 boxes
    private Rectangle findRect(Box b1, Box b2) {
        // Returns the smallest rectangle holding both boxes. For example, (10,5,20,10) and
        // (40,0,10,10) give (10,0,40,15).
        int x1 = 0, x2 = 0, y1 = 0, y2 = 0;
        x1 = b1.absleft < b2.absleft ? b1.absleft : b2.absleft;
        x2 = (b1.absleft+b1.width > b2.absleft + b2.width ? 
	      b1.absleft+b1.width : b2.absleft + b2.width);
        
        y1 = b1.abstop < b2.abstop ? b1.abstop : b2.abstop;
        y2 = (b1.abstop + b1.height > b2.abstop + b2.height ? 
	      b1.abstop + b1.height : b2.abstop + b2.height);

        return new Rectangle(x1, y1, x2 - x1, y2 - y1);
    }

    protected void unHighlight(Box b) {
	
      // Removing the root clears the whole selection through the box itself.
      if(b == eq.root) {
            b.clearSelection();
            return;
      }
	
      // Removing the only selected box resets every selection field on eq.
      if(eq.leftmostSelection == eq.rightmostSelection && b == eq.leftmostSelection) 
      {	
          clearSelection(b);          
          eq.haveSelection = false;  
          eq.leftmostSelection = null;
          eq.rightmostSelection = null;
      }
      else if(b == eq.leftmostSelection) 
      { 
          // Removing an edge box narrows the selection to its neighbouring sibling on that side.
          clearSelection(b);
          eq.leftmostSelection = b.getParent().getChild(b.getBoxID()+1);
      }
      else if(b == eq.rightmostSelection)
      { 
          clearSelection(b);
          eq.rightmostSelection = b.getParent().getChild(b.getBoxID()-1);
      }
    }
    
    /**
     * Clears reverse video on b and all its displayed descendants.
     */
    private void clearSelection(Box b)
    {
        if(b.isReverseVideo())
	    b.setReverseVideo(false);
        for(int i=0; i<b.getNumDisplayChildren(); i++) {
            clearSelection(b.getChild(i));
    	}
    }

    /** Just tells whether we should cut off the last row of an EEquation. */
    public boolean cutLastRow() {
	// Set by deleteBox when the saved row of a removed nested table had to be clamped.
	return cutLastRow;
    }

    /** Just tells whether we should cut off the last column of an EEquation. */
    public boolean cutLastCol() {
	// Set by deleteBox when the saved column of a removed nested table had to be clamped.
	return cutLastCol;
    }
    
    /** 
     * Paint the cursor at the current location.
     */
    public synchronized void paint(Graphics g) {
        paint(g, false);
    }

    /** 
     * Paint the cursor at the current location. 
     */
    public synchronized void paint(Graphics g, boolean blinker) {
    	// No caret is drawn while a selection is shown.
    	if(eq.haveSelection)
    		return;
        if (dbg) {
            System.out.println("\n--------");
            System.out.println("painting cursor box=" + box+"  fromBlinker="+blinker);
            System.out.println("at_begin=" + atBegin);
            System.out.println("eq=" + eq);
        }
	
	if(dbg) {
	    System.out.println("box="+box+" previous="+box.getPreviousSibling(false)+" next="+box.getNextSibling(false));
	    System.out.println("number of breaks: "+eq.breaks.size());
	    for(int i=0; i<eq.breaks.size(); i++) {
		System.out.println("break "+(i+1)+" :"+eq.breaks.elementAt(i));
            }
        }

        // Line-break offsets, caret height and in-box offset are all computed from the current box
        // at this moment.
        CursorPositionProcessor cursorPositionProcessor = new CursorPositionProcessor();
        cursorPositionProcessor.process();
        
        int w = cursorPositionProcessor.getW();
        Box parent = cursorPositionProcessor.getParent();
        int in_offset = cursorPositionProcessor.getIn_offset();
        
        int abstop = cursorPositionProcessor.getAbstop();
        
        int h = cursorPositionProcessor.getH();
        int ofy = cursorPositionProcessor.getOfy();
        int ofx = cursorPositionProcessor.getOfx();
        
        int absleft = cursorPositionProcessor.getAbsleft();
        boolean firstLine = cursorPositionProcessor.isFirstLine();
        
        int trailing_brk = cursorPositionProcessor.getTrailing_break();
        
        // The caret is a 2-pixel-wide bar whose left column is one pixel left of the computed x.
        Rectangle rect = new Rectangle(absleft + in_offset + ofx - 1, 
                                      abstop + ofy, 2, h);
	
       /* Tell the cursor location listeners if they exist */
	    if(clListeners != null && clListeners.size() > 0) {
		// Listeners hear only real moves. The comparison uses the previous rectangle, which is
		// null on the first paint.
		if(!rect.equals(cursorLoc)){
		    synchronized(clListeners){
			for(int i=0; i<clListeners.size(); i++) {
			    clListeners.elementAt(i).cursorLocationChanged(new CursorLocationEvent(this,rect));
			}
		    }
		}
	    }

	cursorLoc = rect;

        if (dbg){
            System.out.println("absleft=" + absleft + " in_offset=" + in_offset +
                   " ofx=" + ofx);
            System.out.println("drawing cursor at" + (absleft+in_offset+ofx) + ", " +
                   (abstop+ ofy) + ", " +
                (absleft + in_offset + ofx) + ", " + (abstop + h + ofy) );
        }

	// The blink phase draws in light gray; otherwise eq picks a colour that contrasts with the
	// box's colours and reflects focus.
	if(blinker)
	    g.setColor(Color.lightGray);
	else
	    g.setColor(eq.pickGoodCursorColor(box.getBG(),box.getFG(), focus));

	/* Save the rectangle for later clearing */
	cursX1 = absleft + in_offset + ofx - 3;
	cursY1 = abstop + ofy - 1;
	cursX2 = absleft + in_offset + ofx + 2;
	cursY2 = abstop + h + ofy + 1;

	// Bar bounds are reset each paint, so a stale bar is never repainted.
	barX1 = 0; barY1 = 0; barX2 = 0; barY2 = 0;

	g.drawLine(absleft + in_offset + ofx - 1, abstop + ofy, 
		   absleft + in_offset + ofx - 1, 
		   abstop + h + ofy);
	g.drawLine(absleft + in_offset + ofx,  abstop + ofy, 
		   absleft + in_offset + ofx, abstop + h + ofy);
	// A box containing text nodes also gets a small triangle at the caret's foot.
	drawForeignMarkupWidget(g, absleft + in_offset + ofx, abstop + h + ofy, box);


	/**** Draw underline cursor bar if necessary ****/
	boolean drawBar = false;
	// An MI or MN shows an underline bar when the caret is strictly inside its data, or at its end
	// right of a trailing display node.
	if(box.kind == Box.KIND_MI || box.kind == Box.KIND_MN) {
	    if ((posInBox < box.getDataLength()) && (posInBox > 0)) { 
		drawBar = true;
	    } else if(box.getDataLength() > 0 && posInBox == box.getDataLength()) {
	    	TextNode lastNode = box.getLastDisplayTextNode();
	    	if(lastNode != null && lastNode.getPosInUData() == posInBox)
	    		drawBar = true;
	    }
	} else if((box instanceof TextNode) && (parent.kind == Box.KIND_MI || 
						parent.kind == Box.KIND_MN)) {
	    // For a TextNode in an MI or MN, the bar shows when its position is inside the data. It
	    // also shows at position 0 when it is not the first display node or the caret is after it,
	    // and at the end when it is not the last display node.
	    int posInParent = ((TextNode)box).getPosInUData();
	    if (posInParent > 0 && posInParent < parent.getDataLength()) {
		drawBar = true;
	    } else if(posInParent == 0 && parent.getDataLength() > 0) {
		if(parent.getDisplayTextNodeIndex(box) > 0) drawBar = true;
		else if(!atBegin) drawBar = true;
	    } else if(posInParent == parent.getDataLength() && 
		      parent.getDisplayTextNodeIndex(box) < parent.getNumDisplayTextNodes()-1) {
		/* If it is at the end, but it isn't the last TextNode, then draw */
		drawBar = true;
	    }
	} 

	// In MText text mode the caret gets short horizontal caps, two lines each at top and bottom,
	// instead of the underline bar.
	if((box instanceof MText && ((MText)box).isTextMode()) ||
	   (parent instanceof MText && ((MText)parent).isTextMode()) )
	{
	    /**** Draw double solid cursor for the text mode ****/ 
	    g.drawLine(absleft + in_offset + ofx - 3, abstop + ofy, 
		       absleft + in_offset + ofx + 2, abstop + ofy);
	    g.drawLine(absleft + in_offset + ofx - 3, abstop + ofy - 1, 
		       absleft + in_offset + ofx + 2, abstop + ofy - 1);
	    g.drawLine(absleft + in_offset + ofx - 3, abstop + h + ofy, 
		       absleft + in_offset + ofx + 2, abstop + h + ofy);
	    g.drawLine(absleft + in_offset + ofx - 3, abstop + h + ofy + 1, 
		       absleft + in_offset + ofx + 2, abstop + h + ofy + 1);
	}
	else if(drawBar) {
	    // A TextNode's bar spans its whole token; a token's bar spans its own width w.
	    if(box instanceof TextNode) {
		barX1 = parent.absleft + ofx;
		barY1 = abstop + h + ofy;
		barX2 = parent.absleft + parent.getWidth() + ofx;
		barY2 = abstop + h + ofy + 1;
	    } else{
		barX1 = absleft + ofx;
		barY1 = abstop + h + ofy;
		barX2 = absleft + w + ofx;
		barY2 = abstop + h + ofy + 1;
	    }

	    g.drawLine(barX1, barY1, barX2, barY1);
	    g.drawLine(barX1, barY2, barX2, barY2);
	}
		
	// On the first blank line before a forced break, no parent outline is drawn.
	if (isFirstNewline(box) && isNewlineOnFirstBlankLine)
	{
		return;			
	}
		
	// For a TextNode in a token, the outline goes around the token's parent.
	if((box instanceof TextNode) && (parent.type == 2))
	    parent = parent.getParent();

	/* Outline the parent box */
	if (parent!=null && parent.getSyntaxInfo()==null && 
			!blinker) 
	{		
	    // The outline is drawn in XOR mode, so drawing it twice restores the pixels.
	    g.setXORMode(Color.lightGray);
	    g.setColor(Color.white);
	    if(dbg) { 
		System.out.println("\n***********************");
		System.out.println("drawing outline for "+box);
		System.out.println("Its parent is "+parent);
		System.out.println("Its EEquation is "+eq);
	    }
		
	    int left = parent.absleft + ofx;
	    int top = parent.abstop + ofy;
	    
	    int xOff = 0;
	    boolean clipped = false;
	    // The outline counts as clipped when a break sits at 0 or falls inside the parent, except
	    // a break at the root's right edge.
	    for(int i=0; i<eq.breaks.size(); i++) {
	      int bk_off = eq.breaks.elementAt(i).intValue();
	      if(bk_off == 0) {
		clipped = true;
		break;
	      }
	      
	      // a break falls inside the parent
	      if(parent.absleft < bk_off && parent.absleft + parent.getWidth() >= bk_off) {
		clipped = true;
		
		if(bk_off == eq.root.absleft + eq.root.width)
		    clipped = false;
		break;
	      } 
	    }
	    
	    // On a later line a clipped outline is pushed left past its start. For example, left 40
	    // gives xOff 41, so the rectangle starts at -1 and is 41 pixels wider.
	    if(!firstLine && clipped && left > 0) xOff = left + 1;
		
        // A parent reaching past the next break is outlined only up to the break, with an extra
        // vertical line marking the split.
        if((parent.absleft + parent.getWidth()) > trailing_brk) {
	    
	    assert(trailing_brk > parent.absleft);
	    int splitWidth = trailing_brk - parent.absleft;
	    
	    g.drawRect(left - xOff, 
		       top, splitWidth + xOff, 
		       parent.getHeight());
	    
	    g.drawLine(parent.absleft + splitWidth + ofx, parent.abstop + ofy, 
		       parent.absleft + splitWidth+ofx, 
		       parent.abstop + parent.getHeight()+ofy);
        }
        else {
	    g.drawRect(left - xOff, 
		       top, parent.getWidth() + xOff, 
		       parent.getHeight());
        }

    }
    
  }

 /** draws a small triangle to indicate a foreign markup token */
 private void drawForeignMarkupWidget(Graphics g, int absleft, int abstop, Box box){
   
    // Only boxes with text nodes get the triangle. Its tip is at the caret's foot, it is 10 pixels
    // wide and tall before scaling, and it uses alpha 150.
    if(box.getNumTextNodes() > 0){
     float re = resize();

     Polygon wid = new Polygon();
     wid.addPoint(absleft, abstop);
     wid.addPoint(absleft - (int)(5*re), abstop + (int)(10*re));
     wid.addPoint(absleft + (int)(5*re), abstop + (int)(10*re));

     Color saveColor = g.getColor();
     Color color = eq.pickGoodCursorColor(eq.getBackground(), eq.getForeground(), focus);
     g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 150));
     g.fillPolygon(wid);
     g.setColor(saveColor);
    }
  }  

 
  /**  display statusline warning when mouse X, Y is inside the triangle */
      public void warnAboutNonMathMLElement(int mouseX, int mouseY)
      {
      	// Rebuilds the same triangle that paint draws and shows a status message naming the box's
      	// lowercase class name when the mouse is inside it.
      	if(box != null && box.getNumTextNodes() > 0) 
        {		
             CursorPositionProcessor cursorPositionProcessor = new CursorPositionProcessor();
             cursorPositionProcessor.process();

             float re = resize();

             int absleft = cursorPositionProcessor.getAbsleft();
             int abstop = cursorPositionProcessor.getAbstop();
             
             int ofx = cursorPositionProcessor.getOfx();
             int ofy = cursorPositionProcessor.getOfy();
             
             int in_offset = cursorPositionProcessor.getIn_offset();
             
             int h = cursorPositionProcessor.getH();

             Polygon wid = new Polygon();			
             wid.addPoint(absleft + in_offset + ofx, abstop + h + ofy);
             wid.addPoint(absleft + in_offset + ofx - (int)(5*re), 
                             abstop + h + ofy + (int)(10*re));
             wid.addPoint(absleft + in_offset + ofx + (int)(5*re),  
                             abstop + h + ofy + (int)(10*re));
             
             if(wid.contains(mouseX, mouseY))
             {
                 // Example: a class named welmefen.schema.MRow yields "mrow".
                 String name = box.getClass().getName().toLowerCase();
    			 name = name.substring(name.lastIndexOf(".")+1);

    			 handler.showStatus(Messages.getString("A non-MathML element is contained in {0}", name));
             }
          }
      }

    /** Figures out the widget scale for the zoom factor. */
    private float resize() {
	// Zoom up to 150 gives 1.0, up to 200 gives 1.5, up to 400 gives 2.0 and up to 600 gives 3.0.
	// Above 600 no branch matches and the factor stays 1.0.
	float factor = (float)1.0;
	float zoomFactor = eq.getZoomFactor();
        if (zoomFactor <= 150) factor = (float)1.0;
        else if (zoomFactor <= 200) factor = (float)1.5;
        else if (zoomFactor <= 400) factor = (float)2.0;
        else if (zoomFactor <= 600) factor = (float)3.0;      

        return factor;
    }
 
 public void lostFocus() {
     focus = false;     
 }
 
 public void gotFocus() {
     focus = true;
 }
 
 @Override
 public String toString() {
 	// Serialises the caret's box as markup: the head, plus the tail unless the box is an empty
 	// element.
 	String tmp = box.makeHead();

 	if(!box.isEmptyElement())	
 		tmp += box.makeTail();
 	return tmp;
 }

 /****************************************************************************
  * Updates the equation's text mode and the text mode of the MText the cursor is in.
  ****************************************************************************/
 private void checkTextMode(){   
     // Without a view there is nothing to update.
     if(eq == null) return;

     // A Template sets the equation's text mode to 2 and becomes the current template; every other
     // box sets mode 1.
     if((box instanceof Template))
     {
         eq.setTextMode(2);
         eq.setCurrentTemplate((Template)box);
     }
     else
     {
         eq.setTextMode(1);
     }
     if(box instanceof MText)
     {
	 // An MText with the caret at 0 and some data leaves text mode. Inside the data, or at the end
	 // of one-character data, it enters text mode. For example, length 1 at position 1 turns it
	 // on, and length 3 at position 3 changes nothing.
	 if((posInBox == 0) && (box.getDataLength() > 0))
	 {	 	
             ((MText)box).setTextMode(false);
	 }
	 else if((posInBox < box.getDataLength()) ||
		 ((box.getDataLength() == 1) && (posInBox == 1))) {
	     ((MText)box).setTextMode(true);
	 }
     }
     else if(box instanceof TextNode)
     { 
     	// A TextNode not at the end of its MText keeps that MText in text mode.
     	if((box.getParent() instanceof MText) && 
	   !((TextNode)box).isAtEndOfToken())
		((MText)box.getParent()).setTextMode(true);
     }     
 }

 
	/**
	 * Adjusts the cursor box inside scripts, fractions and roots.
	 * Returns true if the cursor left the parent.
	 */
	private boolean checkPlaceHolder(boolean moveLeft) {

		// Adjusts the caret's box for its parent's layout by picking another child index, or
		// leaving the parent. Parents are matched by class name.
		String parClass = box.getParent().getClass().getName();
		int newID = box.getBoxID();
		
		// In an MSup, index 1 shifts to index 2 going right and to index 0 going left.
		if(parClass.equals("welmefen.schema.MSup"))
		{
			if(box.getBoxID() == 1)
			{
				if(dbg) System.out.println("doing msup correction ");
				
				if(!moveLeft)
				{
				  newID++;
				} 
				else
				{
				  newID--;
				}
			}
		}
		
		else if(parClass.equals("welmefen.schema.MOver"))
			{
				if(dbg) System.out.println("doing mover correction ");
			
				// In an MOver, going right from index 1 or more leaves the element. Going left,
				// index 1 leaves and index 2 goes to the base.
				if ((newID >= 1) && (!moveLeft))
				{
					leave(false);
					return true;
				} 
				else if (moveLeft) 
				{
					if (newID == 1)
					{
						leave(moveLeft);
						return true;
					}
					else if (newID == 2)
						newID = 0;
				}
			}		
		
		else if(parClass.equals("welmefen.schema.MSub"))
		{
			// In an MSub, index 2 leaves when going right and shifts to index 1 going left.
			if(box.getBoxID() == 2)
			{
				if(dbg) System.out.println("doing msub correction");
			
				if(!moveLeft)
				{
					leave(moveLeft);
					return true;
				}
				
				newID--;
			}
		}
		
		else if(parClass.equals("welmefen.schema.MUnder"))
			{
				if(dbg) System.out.println("doing munder correction newid="+newID);
				
				// In an MUnder, going right from index 1 or more leaves; going left from index 2
				// goes to the base.
				if (newID >= 1 && !moveLeft)
				{
					if(dbg) System.out.println("leaving...");
					leave(false);
					return true;
				} 
				else if ((moveLeft) && (newID == 2))
						newID = 0;
			}
		
			   
		else if(parClass.equals("welmefen.schema.MSubsup"))
		{
			if(dbg) System.out.println("doing MSubsup superscript correction");
			// In an MSubsup, index 1 shifts to 0 going left or 2 going right; index 2 leaves going
			// right.
			if(box.getBoxID() == 1)
			{
				if(moveLeft)
				{
					newID--;
				}
				else
				{
					newID++;
				}
			}
			
			else if((box.getBoxID() == 2) && 
				(!moveLeft))
			{
				leave(moveLeft);
				return true;
				
			}
		}
		
		else if(parClass.equals("welmefen.schema.MUnderover"))
			{
				if(dbg) System.out.println("doing Underover correction ");
				
				// In an MUnderover, any script index goes to the base going left and leaves going
				// right.
				if((box.getBoxID() >= 1) && (moveLeft))
				{
					newID = 0;
				}
				else if(((box.getBoxID() >= 1)) && (!moveLeft))
				{
					leave(moveLeft);
					return true;
				}
			 }			
  
		else if(parClass.equals("welmefen.schema.MSqrt"))
		{
		if(dbg)	System.out.println("doing msqrt correction ");
			// In an MSqrt, index 1 leaves going right and shifts to index 0 going left.
			if(box.getBoxID() == 1)
			{
				if(!moveLeft)
				{
					leave(moveLeft);
					return true;
				}
				else
				{
				    newID--;
				}
			}
		}	
					 
		// the cursor goes from the base to the index and vice versa
		else if(parClass.equals("welmefen.schema.MRoot"))
		{
			if(dbg) System.out.println("doing mroot correction ");
			// In an MRoot, index 1 goes to the base going left and leaves going right.
			if(moveLeft) {
				if(box.getBoxID() == 1)
			    {
					newID = 0;
				}
			} 
			else if(box.getBoxID() == 1) {
				leave(false);				
				return true;
			}
		}
		
		else if(box.getParent() instanceof MFrac)
		{
		if(dbg)	System.out.println("doing mfrac correction ");
		    MFrac mf = (MFrac)box.getParent();
			// In an MFrac, index 1 goes to the numerator going left (only when not bevelled) and
			// leaves going right.
			if(box.getBoxID() == 1 && moveLeft &&
	       	    (!mf.isBevelled())) {
				newID--;
			} 
			else if((box.getBoxID() == 1) && (!moveLeft)) {
				leave(false);				
				return true;
			}
		}

		// The redirected child is placed with setBox's default end placement. Returning false
		// means the caret is still inside the parent.
		if(newID != box.getBoxID()) {
		    setBox(box.getParent().getChild(newID));
		}

		return false;
	}
 
	/**
	 * Disconnects listeners and releases references.
	 */
	@Override
	public synchronized void destroy() {
		
	    // Drops listeners and the fields inherited from Box.
	    if( (clListeners != null) && (!clListeners.isEmpty()) ) {
	    	clListeners.removeAllElements();
	    } 
		clListeners = null;
		attributeList = null;
	    attributeMap = null;
	    children = null;
	}
	
	public boolean isAtEquationEnd()
	{
		// True when the caret is at the end, not the start, of the last child of the innermost
		// MRow reached through first children.
		Box p = eq.root.getChild(0);
		while(!(p.getClass().getName().equals("welmefen.schema.MRow")))
		{
			p  = p.getChild(0);			
		} 
		if (p.getNumChildren() > 0) p = p.getChild(p.getNumChildren()-1);		
		if ( (box == p) && !atBegin)
			return true;
		else return false;
	}

	public boolean isAtEquationHome()
	{		
		
		// True when the caret is at the start of the first child of the root's first child, or
		// whenever its box sits directly under the root.
		Box p = eq.root.getChild(0);
		
		if (p.getNumChildren() > 0) p = p.getChild(0);		
		if ( (box == p) && atBegin || (box.getParent() == eq.root))
			return true;
		else return false;
	}



	
	/* collects all forced linebreaks of the equation in document order */
	private Vector<Box> findForcedLinebreaks()
	{
  		// Collects forced breaks in pre-order, only when the layout has breaks at all.
  		Vector<Box> newlineChildren = new Vector<Box>();
  		if (eq.breaks.size() > 0)
	   	   addNewlineRecursive(eq.root, newlineChildren);
	   	return newlineChildren; 
	}	

	/* sets box to the forced linebreak with the given index */ 
	public void setNewlineIndex(int index){
	    // Indexes outside the list leave the cursor unchanged.
	    Vector<Box> newlineChildren = findForcedLinebreaks();	  	
	    if (newlineChildren.isEmpty())
		return;
	    else if (index < newlineChildren.size()) {
		setBox(newlineChildren.elementAt(index));
	    } 
	}
	    
 // returns the forced linebreak whose absleft equals loc
 // (going up: the one before it)
 public Box findForcedLinebreakAtLoc(int loc, boolean go_up){
	    Vector<Box> newlineChildren = findForcedLinebreaks();	  
	    // Searching upward returns the break before the last one found at loc, and never the first
	    // break itself. Searching downward returns the first break at loc.
	    if (go_up)
	        for (int j = newlineChildren.size()-1; j >=0; j--)
		{
		    Box tmp = newlineChildren.elementAt(j);
		    if (tmp.absleft == loc && j > 0){
			    return newlineChildren.elementAt(j-1);
		    }
		}
	    else
		for (int j = 0; j < newlineChildren.size(); j++) {
		    Box tmp = newlineChildren.elementAt(j);
		    if (tmp.absleft == loc)
			return tmp;
		}
	    return null;
	    
	}			
	
    public int getLinebreakTweak(int i) {

			// Returns the lspace of an MO directly after the i-th forced break in document order.
			// Without such an operator, or for an index out of range, it returns 0.
			Vector<Box> newlineChildren = findForcedLinebreaks();	  
			int retval;
			if (i >=0 && i<=newlineChildren.size()-1 )
			{
		
				Box newline =  newlineChildren.elementAt(i);
				Box Next_Sib  = (Box)(newline.getNextSibling(false));	
				retval = 0;
				if ((Next_Sib != null) && (Next_Sib instanceof MO))
					retval = ((MO)Next_Sib).getLSpace();
			}
			else
				retval = 0;
			
			return retval;
		}
	
	private void addNewlineRecursive(Box box, Vector<Box> storage)
	{
		// Pre-order walk: a break is added before its own children are searched.
		if (BoxUtilities.isForcedLinebreak(box))
		{
		        storage.addElement(box);
		}
		for (int j = 0; j < box.getNumChildren(); j++) 
		{
			addNewlineRecursive(box.getChild(j), storage);
		}
	}
    

    /** Redraws the cursor area for the blinking caret. */   
    public synchronized void repaint(boolean blink2) {	
    	// Only a focused caret blinks; otherwise nothing is invalidated.
    	if(!this.focus)
    		return;
	blink = blink2;

	// The +1 makes the repainted area include both saved corner coordinates.
	eq.repaint(cursX1, cursY1, cursX2-cursX1+1, cursY2-cursY1+1);

	// The bar area is invalidated only when none of its saved coordinates is 0.
	if(barX1 != 0 && barY1 != 0 && barX2 != 0 && barY2 != 0)
	    eq.repaint(barX1, barY1, barX2-barX1+1, barY2-barY1+1);
    }
    
    public boolean isCursorFocused()
    {
    	return focus;
    }
    
	// To make the phantom visible - return true if changes have been made
	public boolean processPhantom(int mouseX, int mouseY) 
	{
		// Reveals the MPhantom under the mouse and hides the previous one. It returns true when
		// the view needs repainting.
		boolean needRepaint = false;						
		// While the mouse stays inside the revealed phantom, nothing changes and no repaint is
		// needed.
		if(lastMouseOver != null) 
		{
		  if((mouseX         >= lastMouseOver.absleft) && (mouseY          >= lastMouseOver.abstop) &&
		     (mouseX         <= (lastMouseOver.absleft + lastMouseOver.getWidth())) && 
                     (mouseY         <= (lastMouseOver.abstop + lastMouseOver.getHeight())))
		   {
			return false;
		   }
		  if(lastMouseOver.isEditMode()) {
		    lastMouseOver.setEditMode(false);
		    needRepaint = true;
		    handler.showDefaultStatus();
		  }
		}				
		      
		// Searches the whole tree for a hidden phantom under the mouse.
		lastMouseOver  = findPhantomRecursive(mouseX, mouseY, eq.root);
		      
		if(lastMouseOver != null)
		{
		    lastMouseOver.setEditMode(true);
		    needRepaint = true;
		    handler.showStatus(Messages.getString("Click on the grey text to edit the MPhantom element."));
		}
		else {
		    handler.showDefaultStatus();
		}
		  
		return needRepaint;
	    }

    private MPhantom findPhantomRecursive(int mouseX, int mouseY, Box b) {

        // Returns the first hidden phantom containing the point, trying children from last to
        // first. A phantom already in edit mode is searched through, not returned.
        if((mouseX <= (b.absleft + b.getWidth())) &&
           (mouseY >= b.abstop) && (mouseY <= (b.abstop + b.getHeight())) && 
            (mouseX >= b.absleft)) { 
		    	
    	    if((b instanceof MPhantom) && !((MPhantom)b).isEditMode())
    	  		    return (MPhantom)b;
    	
            int lc = b.getNumChildren()-1;
            for(int i=lc; i>=0; i--) {
                MPhantom toReturn = findPhantomRecursive(mouseX, mouseY, b.getChild(i));
    	    	if(toReturn != null) 
                	   return toReturn;
            }		    
        }
        return null;
    }

    private void displayWarningMessage(String warning)
    {
		// Shows the warning in the status line with argument 100 and sounds a system beep.
		handler.showStatus(warning, 100);
		Toolkit.getDefaultToolkit().beep();
    }
    private int displayWarningDialog(String warning)
    {
    	// Returns the handler's dialog result; the delete paths treat 1 as a refusal.
    	return handler.showWarningDialog(warning);
    }
    
    // computes the cursor position from the cursor's box and its parent
    private class CursorPositionProcessor
    {
        private int w = box.getWidth();
        private Box parent = box.getParent();
        private int absleft = box.absleft; 
    
        /**
         * ofx and ofy start as canvas offset plus padding, and process() adds the line-break
         * shifts to them.
         */
        private int ofx = eq.canvas_xoff + eq.getXPadding();
        private int ofy = eq.canvas_yoff + eq.getYPadding();
        /**
         * Vertical step from one painted line to the next: the root's height plus 5 pixels.
         */
        private int ht = 5+eq.root.getHeight();
        private int in_offset = 0;
        private int trailing_break = -1;

        private boolean firstLine = true;
       
        private int h;
        private int abstop;
        
        public int getAbsleft() {
            return absleft;
        }
    
        public void setAbsleft(int absleft) {
            this.absleft = absleft;
        }
    
        public boolean isFirstLine() {
            return firstLine;
        }
    
        public void setFirstLine(boolean firstLine) {
            this.firstLine = firstLine;
        }
    
    
        public int getHt() {
            return ht;
        }
    
        public void setHt(int ht) {
            this.ht = ht;
        }
    
        public int getIn_offset() {
            return in_offset;
        }
    
        public void setIn_offset(int in_offset) {
            this.in_offset = in_offset;
        }
    
        public int getOfx() {
            return ofx;
        }
    
        public void setOfx(int ofx) {
            this.ofx = ofx;
        }
    
        public int getOfy() {
            return ofy;
        }
    
        public void setOfy(int ofy) {
            this.ofy = ofy;
        }
    
        public Box getParent() {
            return parent;
        }
    
        public void setParent(Box parent) {
            this.parent = parent;
        }
    
        public int getTrailing_break() {
            return trailing_break;
        }
    
        public void setTrailing_break(int trailing_break) {
            this.trailing_break = trailing_break;
        }
    
        public int getW() {
            return w;
        }
    
        public void setW(int w) {
            this.w = w;
        }      
      
        public int getAbstop() {
            return abstop;
        }

        public void setAbstop(int abstop) {
            this.abstop = abstop;
        }
        
        public int getH() {
            return h;
        }

        public void setH(int h) {
            this.h = h;
        }     
        
        /** computes positions of the cursor */
        public void process() {
            int i;
            ht = 5+eq.root.getHeight();
            int breakNum = eq.breaks.size();
            int ofManFlag = 1;
            int bk_off = 0;

            // A caret on a forced break finds the matching break index, then counts further
            // consecutive forced breaks at the same x, so it paints on the matching later line.
            if((breakNum) > 0 && (BoxUtilities.isForcedLinebreak(box)))
            {
                Box temp = box;
                int tmpIndex = 0;
                for (int j = 0; j < eq.breaks.size(); j++) {
                    bk_off = eq.breaks.elementAt(j).intValue();
                    if (box.absleft == bk_off) {
                        tmpIndex = j;
                        break;
                    }
                }
            
                Box prev = (Box)temp.getPreviousSibling(false);

                // consecutive forced linebreaks at the same location
                while(BoxUtilities.isForcedLinebreak(prev) && prev.absleft == bk_off)
                {
                     prev = (Box)prev.getPreviousSibling(false);
                     tmpIndex++;
                }
                int orDx = 0;
                  
                // orDx is the indent of the following line, or of the last line when tmpIndex is
                // already the last index.
                if(tmpIndex < (breakNum-1))
                  orDx = eq.indents.elementAt(tmpIndex+1).intValue();
                else
                  orDx = eq.indents.elementAt(tmpIndex).intValue();
                // The line starting at bk_off is shifted left by bk_off and right by its indent.
                ofx = eq.canvas_xoff + eq.getXPadding() + orDx - bk_off;
      
                // Moves down tmpIndex+1 lines, unless the caret is on the first blank line, which
                // keeps the top line.
                if(!isNewlineOnFirstBlankLine) 
                    ofy += (tmpIndex+1)*ht;
                  
                // No further break exists, so a large value stands as the right limit and disables
                // the split outline.
                if(tmpIndex == (breakNum-1))
                    trailing_break = 100000;
                else trailing_break = eq.breaks.elementAt(tmpIndex+1).intValue();
                firstLine = false;
            }
            else
            {
                // Each break the box reaches shifts the caret one line down and left to that
                // line's start. The loop stops after the first break the box does not reach, and
                // that break's offset stays as trailing_break.
                for(i=0; i<breakNum && (ofManFlag !=0); i++) {
                    bk_off = eq.breaks.elementAt(i).intValue();
                    int orDx = 0;
                    if(i < (breakNum-1))
                        orDx = eq.indents.elementAt(i+1).intValue();
                    else {
                        orDx = eq.indents.elementAt(i).intValue();
                    }
                    if(ofManFlag !=0) {
                        trailing_break = bk_off;
                        ofManFlag = 0;
                    }
                    if(dbg) System.out.println("looking at break["+i+"]="+bk_off+" absleft="+absleft);
                    int l_offset = 0;
                    // l_offset is the lspace of a following MO, or the box's own lspace if it is
                    // an MO. A break counts as reached when it lies at or before the box's x plus
                    // l_offset, or before the box's right edge.
                    if(parent != null &&
                        	    box.getBoxID() < parent.getNumChildren()-1) {
                        Box next = parent.getChild(box.getBoxID()+1);
                        if(next instanceof MO)
                	         l_offset = ((MO)next).getLSpace();
                    }           	     
            	  
                    if((box instanceof MO) && (l_offset == 0))
                        l_offset = ((MO)box).getLSpace();
            	  
                    // Example: breaks [100, 250] and a box at 120 of width 10. Break 0 is reached,
                    // so the caret is shifted and moved down; break 1 is not, so trailing_break is
                    // 250.
                    if ((bk_off <= (absleft + l_offset)) || 
		                                 bk_off < (absleft+w)) {
                        ofx = eq.canvas_xoff + eq.getXPadding() + orDx - bk_off;
                        ofy += ht;
                        ofManFlag = 1;
                    }
	            }
                 
                if(ofManFlag !=0)
                    trailing_break = 100000;
                
                // firstLine is false when the only break was reached, or when the loop went past
                // break 0. A box before break 0 keeps firstLine true.
                if(breakNum == 1 &&(ofManFlag !=0))
                    firstLine = false;
                else if(i >1) // more than one line
                    firstLine = false;
            }
          /* Process in_offset */
          if(((box instanceof MI) || (box instanceof MN))) {
            // In MI and MN the x offset is the width of the data before the caret, or the full
            // width at the end; other boxes use 0 at the start and w otherwise.
            if(isAtEnd())
                in_offset  = w;
            else
                in_offset = box.getDataWidth(posInBox);

          } else {
            if(!atBegin) 
          	in_offset = w;
          }
          
          determineCursorHeight();
        }
        
        private void determineCursorHeight() {   
        Box parent = box.getParent(); 
          
        // Templates, fractions and rows draw the caret over their own full height.
        if((box.kind == Box.KIND_TEMPLATE) || (box instanceof MFrac) || (box instanceof MTr)) {                  
            h = box.getHeight();
            abstop = box.abstop;          	
        } 
        else if(parent instanceof MFrac && box.getSyntaxInfo() != null) {
            h = box.getHeight();
            abstop = box.abstop;
        }     
        else if( box instanceof TextNode && parent.type == 2) {
            // TextNode inside a token: use the line of the token's parent
            h = parent.getParent().getSingleLineHeight();
            abstop = parent.getParent().abstop;
            if(parent.getParent().isLineWrapped()) {
                int broken = parent.abstop / (h + 5);
                abstop += (broken * (h+5));
            }

        } 
        else {
            // Other boxes use the parent's single-line height and top. In wrapped parents the
            // box's offset from the parent's top selects the row the same way.
            h = parent.getSingleLineHeight();
            abstop = parent.abstop;
            if(parent.isLineWrapped()) {
                int broken = (box.abstop - parent.abstop) / (h + 5);
                abstop += (broken * (h+5));
            }
        } 

        // A zero or negative height falls back to the x-height plus 2, placed above the computed
        // top.
        if(h<1) {
            h = box.getXHeight()+2;
            abstop -= h;
        }
        }
        
	    //for debug purpose
	    @Override
	    public String toString()
	    {
	    	return
	    	" w " + w +
	    	" parent " + parent +
	    	" ofx " + ofx +
	    	" ofy " + ofy +
	    	" ht " + ht +
	    	" in_offset " + in_offset +
	    	" trailing_break " + trailing_break +
	    	" firstLine " + firstLine +
	    	" h " + h +
	    	" abstop " + abstop;
	    }
	    
    }
    
    /**
     * True only on the first forced break at the root's left edge while the blank-line flag is
     * set.
     */
    public boolean isNewlineOnFirstBlankLine(Box box){
     	if (isFirstNewline(box) && ( box.absleft == box.my_view.root.absleft) && (isNewlineOnFirstBlankLine))  	 
     		return true;
     	else
     		return false;
     }

   /* check if box is the first newline of the tree*/

     private boolean isFirstNewline(Box box){
    	 // True only for a forced break that is the first one in document order.
    	 if ( BoxUtilities.isForcedLinebreak(box) )
    	 {
    		 Vector<Box> newlineChildren = findForcedLinebreaks();	  
			 if (!newlineChildren.isEmpty() && box == newlineChildren.elementAt(0)) {
				 return true;
    		 }
    	 }
    	 return false;
     }

}
