/*
 * Lays out and paints a number token made of ExtendedChar glyphs in data mixed with display text
 * nodes, each node anchored at an index into data. size() resolves the font from the size
 * attribute or the depth, then sums the glyph and node widths and takes the largest ascent and
 * descent. position() and paint() walk data the same way, adding glyph advances up to each anchor
 * and stepping over each node's width there, so the two stay consistent. widthToDecimalPoint()
 * measures the glyphs before the first '.'.
 */
package welmefen.schema;

import java.awt.Graphics;

import welmefen.app.Equation;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;
import welmefen.util.BoxUtilities;
import welmefen.util.OutputHandlerInterface;

/** MN is a MathMLtoken which holds a number.
 */
public class MN extends Box {
  /**
   * Set and read only through setTokenType/getTokenType; layout and painting do not use it.
   */
  private String numberType;
  
  public MN(Box parent) {
      super(parent);
      type=2;
      kind=KIND_MN;
  }

  public MN() {
    super();
    type=2;
    kind=KIND_MN;
  }

  public MN(Equation e) {
    super(e);
    type=2;
    kind=KIND_MN;
  }


  public void size() {
     setData();

     String sz=
        getDeprecatedAttributePair((short)0, (short)82);

     // The named sizes become percentages before unit processing: small is 80%, normal 100% and
     // big 125%.
     if ("small".equals(sz))
       sz="80%";
     else if ("normal".equals(sz))
       sz="100%";
     else if ("big".equals(sz))
       sz="125%";

     // An empty value falls back to the depth font; a result that does not parse as an integer is
     // ignored, leaving the font untouched.
     if (!"".equals(sz)) {
        try {
           sz=processUnits(sz, (short)2, (short)0, true);
           setRawFont(Integer.parseInt(sz));
        } catch (NumberFormatException e) {}
     } else {
       setFontDepth(depth);
     }

     fgcolor = resolveColor((short) 4);
     bgcolor = resolveColor((short) 17);
     setCharFonts();


     // Force TextNode layout - the font may not be set yet.
     for (int i=0;i<getNumDisplayTextNodes();i++) {
       getDisplayTextNode(i).layout();
     }

     // Compute height & width.
     for (int i=0; i < data.length; ++i) {
        ExtendedChar c=data[i];
        int a = c.getAscent();
        int d = c.getDescent();
        if (a>ascent) ascent = a;
        if (d>descent) descent = d;
        width += charWidth(i);
     }
     for (int i=0; i<getNumDisplayTextNodes(); ++i) {
       Box node=getDisplayTextNode(i);
       int a=node.getAscent();
       int d=node.getDescent();
       if (a>ascent) ascent=a;
       if (d>descent) descent=d;
       width+=node.getWidth();
     }
     height = ascent+descent;
  }

  public void position() {
    int left=0;
    int pos=0;
    for (int i=0; i<getNumDisplayTextNodes(); i++) {
      TextNode node=getDisplayTextNode(i);

      // Now add the widths of the chars, up to where the text block starts
      for (int k=pos; k<node.getPosInUData(); k++) {
          if (k==0) {
              left+= BoxUtilities.getLSB(data,0);
          }
          left+=BoxUtilities.getAdvance(data,k);
      }

      node.setLeft(left);
      pos=node.getPosInUData();
      left+=node.getWidth();
    }
  }


  /** Paint an MN */
  public void paint(Graphics gc, int x, int y) {
     paintBackground(gc, x, y);
     int startxpos=x+left+getPaintingHOffset() + my_view.offsetx;
     int ypos = y + top+getPaintingVOffset() +my_view.offsety;
     int textdex=0;

     // Index in data of the next text-node anchor; -1 when there are none, so the skip loop never
     // fires.
     int next_op=-1;
     if (getNumDisplayTextNodes()>0)
       next_op=getDisplayTextNode(0).getPosInUData();

     for (int i=0; i < data.length; ++i) {
       ExtendedChar ch = data[i];
       int offset=0;
       if (i==0) offset=BoxUtilities.getLSB(data,0);

       // Note that i is the index into the ExtendedChar array, not the index
       // into the chars. Skip over every text node that starts here.
       while (i==next_op) {
         startxpos+=this.getDisplayTextNode(textdex).getWidth();
         textdex++;
         if (textdex>=this.getNumDisplayTextNodes()) {
           break;
         }
         next_op=getDisplayTextNode(textdex).getPosInUData();
      }

      // A lone combining char is shifted back by its advance.
      if ((data.length==1)&&(BoxUtilities.isCombining(ch))) {
          startxpos += 0 -ch.getAdvance();
      }

      // Reverse video swaps the foreground and background colors.
      if (this.reverse_video)
         CharRender.paint(gc, ch, startxpos+offset, ypos+ascent,bgcolor,
                          fgcolor,my_view.getHandler().getComponent());
      else {
         CharRender.paint(gc, ch, startxpos+offset, ypos+ascent,
                          fgcolor,bgcolor,my_view.getHandler().getComponent());
      }

      // The first glyph's left side bearing is added along with its advance, matching the offset
      // used in position().
      startxpos+=BoxUtilities.getAdvance(data,i)+offset;
    }

    for (int i=0; i<getNumDisplayTextNodes(); ++i) {
      // Text nodes paint themselves from the box origin, using the left offsets set in position().
      getDisplayTextNode(i).paint(gc,x+left,y+top);
    }
    absleft = x+left;
    abstop = y+top;
  }

  public void printSelected(String spacer,
                            OutputHandlerInterface out,
                            boolean verbatim,
                            boolean selectScript,
                            String namespace,
                            boolean selectSource,
                            int hi,
                            int lo,
                            boolean escapeStuff) {
    // In verbatim mode, output happens only for a reverse-video token; otherwise a selected source
    // peer prints in its place, or the full element with its text is printed.
    if ( (!verbatim) || (this.reverse_video) ) {
    if (selectSource && (this.cpeer != null)) {
      cpeer.printSelected(spacer, out, verbatim, selectScript, namespace,
                          selectSource, hi, lo, escapeStuff);
      return;
    }
      out.println(spacer + makeHead(false, namespace, escapeStuff) +
                  unicodeData(hi, lo, escapeStuff) +
                  makeTail(namespace, escapeStuff));
    }
  }

  public void setTokenType(String s) { numberType=s; }
  public String getTokenType() { return numberType; }

  /** 
   * Calculate the width, in pixels, of the number up to but excluding the
   * decimal point.
   * @return number of pixels up to but not including the decimal point   
   */
  public int widthToDecimalPoint() {
     int i = 0;
     int pixels = 0;
     boolean stop = false;
     
     // Stops at the first '.', or sums the whole number if there is none; for "12.5" only '1' and
     // '2' are counted.
     while( i < data.length && !stop ){
         if ( data[i].getChar() != '.' ) {
             pixels += charWidth(i);
         }
         else {
             stop = true;
         }
         i++;
     }
      
     return pixels;
  }
  
}
