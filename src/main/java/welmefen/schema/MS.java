package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandlerInterface;

/**
 * MathML DOM class corresponding to ms.
 */
public class MS extends Box {
  
  // Lchars and rchars are left and right side elements of the string,
  //   respectively.
  ExtendedChar[] lchars = null, rchars = null;
  
  public MS(Box par) {
    super(par);
    type = 2;
  }

  public MS() {
    super();
    type = 2;
  }

  public MS(Equation e) {
    super(e);
    type = 2;
  }

  /**
   * Prepare the quote characters and the data, and size them.
   */
  public void size() {
    // Cleared first so a failure below cannot leave stale quote arrays.
    lchars = rchars = null;
    setData();
    
    // Resolve the font size
    String fontsize = getDeprecatedAttributePair((short) 0, (short) 82);
    // Named sizes are mapped to percentages before unit processing.
    if ("small".equals(fontsize)) {
      fontsize = "80%";
    } else if ("normal".equals(fontsize)) {
      fontsize = "100%";
    } else if ("big".equals(fontsize)) {
      fontsize = "125%";
    }
    // A value that does not parse as an integer leaves the current font size unchanged.
    if (!"".equals(fontsize)) {
      try {
        String el = processUnits(fontsize, (short) 2, (short) 0, true);
        setRawFont(Integer.parseInt(el));
      } catch (NumberFormatException e) {
	// leave the font size alone. No choice
      }
    }
    else // There was no "font-size", so use depth.
      setFontDepth(depth);
  
    fgcolor = resolveColor((short) 4);
    bgcolor = resolveColor((short) 17);

    String lquote = getAttributeByKey((short) 18);
    String rquote = getAttributeByKey((short) 19);

    // The quote strings become glyph arrays, one per character; an empty quote gives an empty
    // array.
    lchars = new ExtendedChar[lquote.length()];
    rchars = new ExtendedChar[rquote.length()];

    for (int i = 0; i < lquote.length(); i++)
        lchars[i] = FontMapper.get(lquote.charAt(i));
    for (int i = 0; i < rquote.length(); i++)
        rchars[i] = FontMapper.get(rquote.charAt(i));

    // Ascent, descent and width accumulate across left quote, data and right quote in that order.
    size_helper(lchars);
    size_helper(data);
    size_helper(rchars);
    height = ascent + descent;
  }

  /** Paint the children **/
  public void paint(Graphics g,int ox, int oy) {
    paintBackground(g,ox,oy);

    int xpos = ox + left + my_view.offsetx;
    int ypos = oy + top  + my_view.offsety;
    int xad = 0;

    for (int x = 0; x < lchars.length; x++) {
      ExtendedChar thischar = lchars[x];
      // A combining character is moved back by its own advance.
      if (data.length == 1 && BoxUtilities.isCombining(thischar))
        xad += -thischar.getAdvance();
      if (reverse_video)
        CharRender.paint(g, thischar, xad + xpos, ypos + ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
      else
        CharRender.paint(g, thischar, xad + xpos, ypos + ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
      // Each quote glyph is advanced by its own width.
      xad += BoxUtilities.getAdvance(lchars, x);
    }

    for (int x = 0; x < data.length; x++) {
      ExtendedChar thischar = data[x];
      if (reverse_video)
        CharRender.paint(g, thischar, xad + xpos,ypos + ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
      else
        CharRender.paint(g, thischar, xad + xpos,ypos + ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
      xad += BoxUtilities.getAdvance(data, x);
    }

    for (int x = 0; x < rchars.length; x++) {
      ExtendedChar thischar = rchars[x];
      if (reverse_video)
        CharRender.paint(g, thischar, xad + xpos,ypos + ascent, bgcolor, fgcolor, my_view.getHandler().getComponent());
      else
        CharRender.paint(g, thischar, xad + xpos,ypos + ascent, fgcolor, bgcolor, my_view.getHandler().getComponent());
      xad += BoxUtilities.getAdvance(rchars, x);
    }

    absleft = ox + left;
    abstop = oy + top;
  }

  /** Helper function for size(). **/
  private void size_helper(ExtendedChar[] s) {
    for (int x = 0; x < s.length; x++) {
      ExtendedChar thischar = s[x];
      thischar.setFont(fn, font_prec);
      int a = thischar.getAscent();
      int d = thischar.getDescent();
      if (a > ascent) ascent  = a;
      if (d > descent) descent = d;
      // Width uses the advance of the same array at the same index, matching paint().
      width += BoxUtilities.getAdvance(s, x);
    }
  }

 /**
  * Prints this element unless it is selected without being highlighted.
  *   For Unicode output the peer prints itself when there is one;
  *   otherwise the element is printed as head, data and tail.
  */
  public void printSelected(String pad, OutputHandlerInterface ohi, boolean select, boolean isRaw, String ws, boolean isUnicode, int lparIndex, int rparIndex, boolean useEntity) {
    // Output is skipped only when the element is selected but not highlighted.
    if (!select || reverse_video) {
      if (isUnicode && cpeer != null)
        cpeer.printSelected(pad, ohi, select, isRaw, ws, isUnicode, lparIndex, rparIndex, useEntity);
      else
        ohi.println(pad + makeHead(false, ws, useEntity) + unicodeData(lparIndex, rparIndex, useEntity) + makeTail(ws, useEntity));
    }
  }
}
