/*
 * Lays out a table row whose child 0 is a label cell drawn outside the cell grid, while the
 * remaining children are ordinary cells. size() lays out the label and fits each other cell into
 * the shared dims grid starting at column 0, so the label takes no column; COL[i-1] records the
 * column of child i. position() places the cells from dims and places the label with
 * setLabelPosition(). The label side comes from dims (1 or 15 on the left, 3 or 16 on the right),
 * and the parent MTable's border width is treated as the width of the label strip.
 */
package welmefen.schema;

import java.util.StringTokenizer;

import welmefen.app.Equation;

/**
 * An mtr element in an mtable can have an optional child mtd that is used
 * for labeling.
 */

public class MLabeledTr extends MTr
{

    private String labelColAlign;
    private String labelRowAlign;
    /**
     * Never changed in this class, so the span loops in setLabelPosition() run exactly once.
     */
    private int labelRowSpan = 1;
    /**
     * Gap in pixels between the label and the outer edge of the table for the default alignments.
     */
    static int labelPadding = 5;
    private MTd label;

    public MLabeledTr ()
    {
      super();
      type = 68;
      kind = KIND_MTR;
    }

    public MLabeledTr ( Box p )
    {
      super(p);
    }

    public MLabeledTr ( Equation v )
    {
      super(v);
    }

    public void size()
    {
      bgcolor = resolveColor((short) 17);
      fgcolor = resolveColor((short) 4);

      useLinearForm = false;
      int newcol = 0;

      storeColAlign();

      storeGroupAlign();

      // The label is laid out at the row's depth and indexed at column 0, but it is not recorded
      // in dims.
      label = (MTd)getChild(0);
      label.setIndex(row, 0); //label has no colspan
      label.depth = depth;
      label.layout();

      if(children.size() == 0)
      {
        dims.setCellSpan(row, fitCol(row,0,1), null, 1, 1);
      }
      else
        //must use one less column because label column flows
        //into columns without adding a new column
        COL = new int[children.size()-1];

      for(int i=1; i<children.size();i++)
      {
        MTd child = (MTd)getChild(i);

        // newcol moves past each cell's span, so the next cell is fitted no earlier than the
        // column after it.
        COL[i-1] = fitCol(row,newcol, child.getCellCspan());
        newcol = COL[i-1]+child.getCellCspan();

        //get padding and alignment
        child.setIndex(row, COL[i-1]);
        child.depth = depth;
        child.layout();
        dims.setCellDims(row, COL[i-1], child);
        updateColAlign(row, COL[i-1]);
        updateGroupAlign(row, COL[i-1]);
      }

      // Row alignment is applied after all cells are in dims, then each cell aligns itself.
      updateRowAlign(fetchRowAlign());

      for(int m=1; m<children.size(); m++)
       ((MTd)getChild(m)).setCellAlign();

      // The label's own row alignment wins; otherwise the inherited value is used.
      labelRowAlign = label.getExplicitAttribute((short) 30);
      if(labelRowAlign == null) labelRowAlign = getAttributeByKey((short) 30);

      // An explicit column alignment on the label overrides the first token taken by
      // storeColAlign().
      if(label.getExplicitAttribute((short) 31) != null)
       labelColAlign = label.getExplicitAttribute((short) 31);

    }

//set relative to table
    public void position()
    {
//left offset for outside labels
      int left_offset = 0;
      //labels on the left shift the cells by the border width
      if(dims.getLabelSide() == 1 || dims.getLabelSide() == 15)
      {
        // With the label on the left, cells are shifted right by the label strip width.
        setLeft(0);
        left_offset = ((MTable)getParent()).getBorderWidth();
      }

      //label positioned according to label col and row alignment
      setLabelPosition();

      for(int i=1; i<children.size(); i++)
      {
        MTd child = (MTd)getChild(i);
        child.setTop(dims.getCellTop(row, COL[i-1]));
        child.setLeft( left_offset + dims.getCellLeft(row, COL[i-1]));
      }
    }

    protected void storeColAlign()
   {
     // The first token of key 31 goes to the label and the rest go to the cells: "right left
     // center" gives label "right" and cells [left, center]; a single token such as "center" is
     // used for both.
     dims.MTrColAlignValues.removeAllElements();
     String ca = attributeList.getAttribute((short) 31);

     //don't do anything for default element - could use default without storing
     if(ca == null || ca.length() == 0)
       labelColAlign = null;

     else
     {
       StringTokenizer x = null;
       x = new StringTokenizer(ca.toLowerCase());

       labelColAlign = x.nextToken();

       if(x.countTokens() == 0) // only one pos override
       {
         dims.MTrColAlignValues.addElement(labelColAlign);
         return;
       }

       while(x.hasMoreTokens())
       {
         String temp = x.nextToken();
         dims.MTrColAlignValues.addElement(temp);
       }
     }
   }

   private void setLabelPosition()
   {
     int x = 0;
     int b = ((MTable)getParent()).getBorderWidth();
     int s = dims.getLabelSide();
     // Example with strip 40, label 20, minimum spacing 4 on the left side: "right" gives 16,
     // "center" gives 10 and the default gives 5, each capped at 16.
     int ss = dims.getMinLabelSpacing();

     switch(s)
     {
         case 1:
         case 15:

         //if label column alignment is other than left
         if(labelColAlign == null || labelColAlign.equals("left"))
           x = labelPadding;
         else if(labelColAlign.equals("right"))
           x = b - label.getWidth() - ss;
         else if(labelColAlign.equals("center"))
           x = (b - label.getWidth())/2;
         // Keeps at least the minimum label spacing between the label and the cells.
         if(x > (b - label.getWidth() - ss))
           x = b - label.getWidth() - ss;
         break;

     case 3:
     case 16:
         // On the right side, x starts at the grid width; by default the label ends labelPadding
         // short of the strip's outer edge.
         if(labelColAlign == null || labelColAlign.equals("right"))
           x = dims.getWidth() + b - label.getWidth() - labelPadding;
         else if(labelColAlign.equals("left"))
           x = dims.getWidth() + ss;
         else if(labelColAlign.equals("center"))
           x = dims.getWidth() + (b - label.getWidth())/2;
         // Keeps the label at least the minimum spacing past the cells; for any other side value,
         // x stays 0.
         if(x < (dims.getWidth() + ss))
           x = dims.getWidth() + ss;
         break;
     }

      label.setLeft(x);
      int y = 0;
      // Axis alignment lowers the label by 0.6 x-height from baseline alignment.
      int ax = (int)(0.6*xheight);
      int rs = 0;

      // Any row alignment other than the five handled here leaves the label at the top of the row.
      if(labelRowAlign.equals("top"))
        y += 0;
      else if(labelRowAlign.equals("center"))
      {
        // rs sums the spanned row heights and the separators between them, and the label is
        // centred in that height.
        for(int i=0; i<labelRowSpan; i++)
        {
          rs += dims.getRowHeight(row+i); //add height for slot
          if(i>0) rs += dims.getRowSepHeight(row+i-1); //add height for sep
        }
        y += (rs - label.getHeight())/2;
      }
      else if(labelRowAlign.equals("bottom"))
      {
        for(int i=0; i<labelRowSpan; i++)
        {
          rs += dims.getRowHeight(row+i); //add height for slot
          if(i>0) rs += dims.getRowSepHeight(row+i-1); //add height for sep
        }
        y += rs - label.getHeight();
      }
      else if(labelRowAlign.equals("axis"))
      {
        if(labelRowSpan == 1)
          y += dims.getRowAscent(row) - label.getAscent() - ax;
        else
        {
          for(int i=0; i<labelRowSpan; i++)
          {
            rs += dims.getRowHeight(row+i);
            if(i>0) rs += dims.getRowSepHeight(row+i-1);
          }
          y += (rs-label.getHeight())/2;
        }
      }
      else if(labelRowAlign.equals("baseline"))
        if(labelRowSpan == 1)
          y += dims.getRowAscent(row) - label.getAscent();
        else
        {
          for(int i=0; i<labelRowSpan; i++)
          {
            rs += dims.getRowHeight(row+i);
            if(i>0) rs += dims.getRowSepHeight(row+i-1);
          }
          y += (rs-label.getHeight())/2;
        }
      label.setTop(y);
   }

   public boolean isLabelRightAligned()
   {
      // Labels on side 3 or 16 count as right-aligned.
      if(dims.getLabelSide() == 3 || dims.getLabelSide() == 16)
        return true;
      else
        return false;
   }
}
