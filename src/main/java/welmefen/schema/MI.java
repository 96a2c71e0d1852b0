/*
 * Measures and paints an identifier token made of ExtendedChar glyphs in data, interleaved with
 * display text nodes. Each text node's getPosInUData gives the glyph index it sits before. size()
 * picks the font size, either from a size attribute or from the depth, and takes the maximum
 * ascent and descent and the summed width of glyphs and nodes. position() places the text nodes
 * after the advances of the glyphs that precede them. paint() draws the glyphs while skipping each
 * node's width, and raises a prime by the x-height when primeCheck() holds.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandlerInterface;

public class MI extends Box
{
  /**
   * The token type can be set directly through parser
   *
   * @var String identifierType
   */
  private String identifierType;

  public MI(Box p)
  {
    super(p);
    type = 2;
    kind = KIND_MI;
  }

  public MI()
  {
    super();
    type = 2;
    kind = KIND_MI;
  }

  public MI(Equation view)
  {
    super(view);
    type = 2;
    kind = KIND_MI;
  }

  public void size()
  {
    int a=0, d=0;
    width=0;ascent=0;descent=0;

    // Fills data before any measuring, because every loop below walks it.
    setData();

    // set fonts info inside the extendedChar objects
    String fontsize = getDeprecatedAttributePair((short) 0, (short) 82);
    // Maps the keywords to percentages, e.g. "big" becomes "125%", before processUnits turns the
    // value into an integer size for setRawFont.
    if ( "small".equals(fontsize) ) fontsize = "80%";
    else if ( "normal".equals(fontsize) ) fontsize = "100%";
    else if ( "big".equals(fontsize) ) fontsize = "125%";

    // An explicit size overrides the depth-based size; a size that fails to parse leaves the font
    // unchanged.
    if ( !"".equals(fontsize) ) {
      try {
        setRawFont (Integer.parseInt(processUnits(fontsize, (short) 2, (short) 0, true)));
      }
      catch (NumberFormatException nfe) {
        // ignore an unparsable size
      }
    }
    /* Extra styling for prime  */
    else if (primeCheck()) {
      setFontDepth (depth + 1);
    } else {
      setFontDepth (depth);
    }
    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);

    setCharFonts();
    for(int l=0; l < getNumDisplayTextNodes(); l++)
      getDisplayTextNode(l).layout();
    for (int i = 0; i < data.length; i++)
    {
      ExtendedChar ec = data[i];
      // for the case of primes - should raise above the x-height
      a = (primeCheck()) ? ec.getAscent() + getXHeight() : ec.getAscent();
      d = ec.getDescent();

      if(a > ascent) ascent = a;
      if(d > descent) descent = d;
      // Width is the sum of the glyph widths plus the text-node widths; ascent and descent are the
      // maxima over both.
      width += charWidth(i);
    }

    for(int k=0; k < getNumDisplayTextNodes(); k++)
    {
      Box box = getDisplayTextNode(k);
      a = box.getAscent();
      d = box.getDescent();
      if(a>ascent) ascent = a;
      if(d>descent) descent=d;
      width += box.getWidth();
    }
    height=ascent+descent;
  }

  /**
   * Position TextElementNodes within the MI TokenBox and then position
   * the KeyTextNode(s)
   */
  public void position()
  {
     // Example: a node at index 2 after glyphs with advances 5 and 6 and a first-glyph LSB of 1
     // gets left 12; a second node at index 2 gets 12 plus the first node's width.
     int left_offset = 0;
     int prev_pos = 0;

     for(int l=0; l < getNumDisplayTextNodes(); l++)
     {
       TextNode tn = getDisplayTextNode(l);
       for(int i=prev_pos; i < tn.getPosInUData(); i++)
       {
         if( i == 0 )
           left_offset += BoxUtilities.getLSB(data, 0);

         left_offset += BoxUtilities.getAdvance(data, i);
       }
       tn.setLeft( left_offset );
       prev_pos = tn.getPosInUData();
       left_offset += tn.getWidth();
     }
  }

  public void paint(Graphics gr, int xpos, int ypos)
  {
    paintBackground (gr, xpos, ypos);
    int xp = xpos + left + getPaintingHOffset() + my_view.offsetx;
    int yp = ypos + top + getPaintingVOffset() + my_view.offsety;

    // The left side bearing applies only to glyph 0 and is also added to its advance.
    int left_edge = 0;
    int prv_pos = 0;
    int seq_num = 0;
    int next_seq_num = -1;
    if(getNumDisplayTextNodes() > 0)
      next_seq_num = getDisplayTextNode(0).getPosInUData();
    for (int i = 0; i < data.length; i++)
    {
      ExtendedChar ec = data[i];
      if( i == 0  )
         left_edge = BoxUtilities.getLSB(data, 0);
      else
         left_edge = 0;

      // The loop skips the widths of every text node placed before glyph i, including several at
      // the same index, and stops after the last node.
      while( i == next_seq_num )
      {
        TextNode tn = getDisplayTextNode(seq_num);
        xp += tn.getWidth();
        seq_num++;
        if(seq_num >= getNumDisplayTextNodes())
          break;
        next_seq_num = getDisplayTextNode(seq_num).getPosInUData();
      }
      //for the case of primes - should raise above the x-height
      int yp_dist = (primeCheck()) ? ascent - getXHeight() : ascent;

      // A lone combining character is drawn one advance to the left.
      if(data.length == 1) // only one char
      {
        if (BoxUtilities.isCombining((ec)))
        {
          xp -= ec.getAdvance();
        }
      }
      // Reverse video swaps the foreground and background colours.
      if ( reverse_video )
        CharRender.paint ( gr, ec, xp + left_edge, yp + yp_dist, bgcolor, fgcolor,  my_view.getHandler().getComponent() );
      else
        CharRender.paint ( gr, ec, xp + left_edge, yp + yp_dist, fgcolor, bgcolor,  my_view.getHandler().getComponent() );
      xp += BoxUtilities.getAdvance(data, i) + left_edge;

    }
    // Text nodes paint themselves at the positions set in position().
    for(int k=0; k < getNumDisplayTextNodes(); k++)
      getDisplayTextNode(k).paint(gr, xpos+left, ypos+top);

    absleft = xpos + left;
    abstop = ypos + top;
  }

  /**
   * XLMREWRITER print method to print fresh selected content
   */
  public void printSelected(String spaceBuffer, OutputHandlerInterface output, boolean starttag,
                            boolean attributes , String direction,
                            boolean mathml_selected, int text_selected_start,
                            int text_selected_end, boolean switch_direction )
  {
    // A start-tag request prints nothing unless the token is highlighted.
    if ( starttag && !reverse_video ) return;
      // When a peer is attached, MathML selection output is delegated to it; otherwise one line is
      // printed with the selected range of the Unicode text.
      if(mathml_selected && cpeer != null)
         cpeer.printSelected(spaceBuffer, output, starttag, attributes, direction, mathml_selected,text_selected_start, text_selected_end, switch_direction);
      else
      {
      // write out mathTextNodes
         output.println ( spaceBuffer + makeHead(false, direction, switch_direction) + unicodeData(text_selected_start, text_selected_end, switch_direction) + makeTail(direction, switch_direction) );
      }
  }

  /*
   *  checks for a PRIME case
   */
  private boolean primeCheck(){
    // is the prime character
    try {
      // An empty data array fails here and is caught, so primeCheck() returns false when there are
      // no characters.
      if ( data[0].getChar() != 0x2032 ) return false;
    }  // no characters 
    catch ( Exception e ) {
      return false;
    }
    // prime and in a SUPERSCRIPT
    Box superCheck = getParent();
    // Climbs through MStyle parents with exactly one child; an MSup or MSubsup ancestor gives
    // false, while any other parent, an MStyle with a different child count, or reaching the root
    // gives true.
    while( superCheck != null ) { // no more parents
      if ( superCheck instanceof MSup || superCheck instanceof MSubsup ) {
        break;  // is in a SUPERSCRIPT
      } else if ( superCheck instanceof MStyle ) {   // is in a MSTYLE
        if ( superCheck.getNumChildren() != 1 ) return true;
        superCheck = superCheck.getParent();
      } else {
        return true;
      }
    }
    if ( superCheck != null ) return false;
    return true;
  }
  
  /**
   *  sets the token type -- identifier, operator, etc
   */
  public void setTokenType(String type){
      // Stored only; nothing else in this class reads it.
      identifierType = type;
  }
  public String getTokenType(){
    return identifierType;
  }

}
