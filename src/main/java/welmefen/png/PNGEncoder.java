package welmefen.png;

import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.Deflater;

import welmefen.resources.Messages;

/**
 * A class to use Java AWT Images to generate a PNG
 */
public class PNGEncoder {

  /**
   * Number of Bits Per Pixel
   * Note: not all values are valid with all Color/Alpha combinations.
   */
  public static final byte DEPTH_1 = 1;
  public static final byte DEPTH_2 = 2;
  public static final byte DEPTH_4 = 4;
  public static final byte DEPTH_8 = 8;
  public static final byte DEPTH_16= 16;
  /**
   * Color type flags
   */
  public static final byte TYPE_PLTE =1;
  public static final byte TYPE_COLOR=2;
  public static final byte TYPE_ALPHA=4;
  /**
   * Only one defined compression method: zlib
   */
  public static final byte COMPRESSION_BASIC = 0;
  /**
   * Only one defined filter method
   */
  public static final byte FILTER_BASIC = 0;
  /**
   * Two values for interlacing
   */
  public static final byte INTERLACING_NONE = 0;
  public static final byte INTERLACING_ADAM7= 1;

  /**
   * Maximum Chunk Size per the spec
   */
  private static final int MAX_SIZE = 2147483647;

  /**
   * The Byte Values for the Chunk Type
   */
  private static final byte [] IHDR={73,72,68,82};
  private static final byte [] IDAT={73,68,65,84};
  private static final byte [] IEND={73,69,78,68};
  private static final byte [] tRNS={116,82,78,83};
  private static final byte [] pHYs={112,72,89,115};
  private static final byte [] tEXt={116,69,88,116};


  private int h; //height
  private int w; //width
  private int pixs[]; //pixel data
    

  /**
   * Transparency
   */
  private boolean hasTransparency = false;
  private byte[] tRNSRGB;

  /**
   * Pixel Size
   */
  private boolean hasResolution = false;
  private int ppux;
  private int ppuy;

  /**
   * Version Data
   */
  private Vector appData=null;
 

  /**
   * Constructor from raw RGB pixel data.  Assume TRUECOLOR at 8 bits.
   */
  public PNGEncoder(int [] rgbdata, int width, int height, int resolution) {
    // pixs must hold width*height pixels row by row, with red, green and blue in the low 24 bits;
    // writeIDAT reads exactly that many.
    this.pixs=rgbdata;
    this.w=width;
    this.h=height;
    setResolution(resolution);
  }

  
  /**
   * A Convenience Constructor.  Assume TRUECOLOR at 8 bits for the image.
   */
  public PNGEncoder(Image realimage) {
    this.h=realimage.getHeight(null);
    this.w=realimage.getWidth(null);
    this.pixs=new int[h*w];
    PixelGrabber pg = new PixelGrabber(realimage, 0, 0, w, h, pixs, 0, w);
    try {
      pg.grabPixels();
    }
    catch (InterruptedException e) {
      // Construction still completes after an interruption, and pixels not yet grabbed stay 0.
      System.out.println("InterruptedException " + e);
      System.out.println(Messages.getString("Cannot continue"));
    }
  }


  /**
   * A Convenience Constructor.  Assume TRUECOLOR at 8 bits for the image. 
   * Takes a triple to signify the transparency
   */
   public PNGEncoder(Image realimage, byte r, byte g, byte b) {
     this(realimage);
     // Pixels are grabbed first; the transparency setting only affects what write() emits.
     setTransparentColor(r,g,b);
   }

   /** 
    * A Convenience Constructor.  Assume TRUECOLOR at 8 bits for the image. 
    * Takes a resolution
    */
   public PNGEncoder(Image real, int res) {
     this(real);
     setResolution(res);
   }

   /** 
    * A Convenience Constructor.  Assume TRUECOLOR at 8 bits for the image. 
    * Takes a triple to signify the transparency and a resolution
    */
   public PNGEncoder(Image real, byte r, byte g, byte b, int res) {
     this(real,r,g,b);
     setResolution(res);
  }


  /**
   * Write the PNG to a file, using the given filename. Returns false if it could not be written.
   */
  public boolean write(String s) {
    FileOutputStream o;
    try {
      o = new FileOutputStream(s);
    }
    catch (IOException e1) {
      System.out.println(Messages.getString("Couldn't open PNG file for output: skipping"));
      System.out.println(e1);
      return false;
    }
    // Delegates to write(OutputStream), which closes the stream.
    return write(o);
  }

  /** 
   * Write the PNG to a File. Returns false if it could not be written.
   */
  public boolean write(File f) {
    FileOutputStream o;
    try {
      o = new FileOutputStream(f);
    }
    catch (IOException e1) {
      System.out.println(Messages.getString("Couldn't open PNG file for output: skipping"));
      System.out.println(e1);
      return false;
    }
    return write(o);
  }

  /**
   * Write the data to an OutputStream as a PNG file.
   * It will close it after writing. Returns false if writing or closing failed.
   */
  public boolean write(OutputStream out) {
    boolean written = true;
    //no interlacing and no grayscale support
    try {
      // Chunk order follows PNG: IHDR first, tRNS and pHYs before the image data, IEND last.
      writeSIG(out);
      writeIHDR(out);
      if (hasTransparency) { writetRNS(out); }
      if (hasResolution) { writepHYs(out); }
      if (appData != null) {
        // Entries are removed as they are written, so a second write() emits no tEXt chunks.
        while (!appData.isEmpty()) { writetEXt(out,(String []) appData.remove(0)); }
      }
      writeIDAT(out);
      writeIEND(out);
    }
    catch (IOException e) {
      System.out.println(Messages.getString("Problems writing the PNG file"));
      System.out.println(e);
      written = false;
    }
    // The stream is closed even when writing failed. Errors are printed and returned, never thrown.
    try {
      out.close();
    }
    catch (IOException f) {
      System.out.println(Messages.getString("Problems closing the PNG file!"));
      System.out.println(f);
      written = false;
    }
    return written;
  }

  /**
   * Set a Transparent Color.
   */
  public void setTransparentColor(byte red, byte green, byte blue) {
    this.hasTransparency=true;
    this.tRNSRGB=new byte[6];
    // For truecolor PNG, tRNS holds three 2-byte big-endian samples. The high bytes stay 0 because
    // the image uses 8 bits per sample.
    tRNSRGB[0]=0;
    tRNSRGB[1]=red;
    tRNSRGB[2]=0;
    tRNSRGB[3]=green;
    tRNSRGB[4]=0;
    tRNSRGB[5]=blue;

  }

  /**
   * Set a Resolution DPI
   */
  public void setResolution(int dpi) {
    this.hasResolution=true;
    // PNG stores pixels per metre: 96 dpi gives 96 / 0.0254 = 3779.5, which rounds to 3780.
    ppux= (int) Math.round((dpi/0.0254)); //conversion to pixels per meter
    ppuy= ppux;
  }

  /**
   * Set an application (version) name/version pair
   */
  public void setApplicationData(String app, String version) {
    if (appData==null) { appData=new Vector(); }
    String [] temp = {app,version};
    appData.add(temp);
  }


  private void writeSIG(OutputStream out) throws IOException {
    //converted to decimal from hex
    out.write(new byte[] {-119, 80, 78, 71, 13, 10, 26, 10});
  }

  private void writeIHDR(OutputStream out) throws IOException {
    // IHDR data is 13 bytes: width and height as 4-byte integers, then depth, colour type,
    // compression, filter and interlace bytes. Depth 8 with TYPE_COLOR matches the 3 bytes per
    // pixel written by writeIDAT.
    Chunk a = new Chunk(IHDR);
    a.add((int) w);
    a.add((int) h);
    a.add((byte) DEPTH_8);
    a.add((byte) TYPE_COLOR);
    a.add((byte) COMPRESSION_BASIC);
    a.add((byte) FILTER_BASIC);
    a.add((byte) INTERLACING_NONE);
    a.write(out);
  }  

  private void writetRNS(OutputStream out) throws IOException {
    Chunk a = new Chunk(tRNS);
    a.add(tRNSRGB);
    a.write(out);
  }

  private void writepHYs(OutputStream out) throws IOException {
    Chunk a = new Chunk(pHYs);
    a.add(ppux);
    a.add(ppuy);
    // pHYs data is 9 bytes: x and y pixels per unit, then the unit byte.
    a.add((byte) 1); //unit: meter
    a.write(out);
  }
  
  private void writetEXt(OutputStream out, String [] s) throws IOException {
    if (s==null) { return;}

    // Incomplete entries are skipped without error. Keyword and text are encoded with the platform
    // default charset.
    if (s.length<2 || s[0]==null || s[1]==null) { return;}    
  
    Chunk a = new Chunk(tEXt);
    a.add(s[0].getBytes());
    a.add((byte) 0);  //separator
    a.add(s[1].getBytes());
    a.write(out);
  }


  // -- The IEND Chunk the always follows the IDAT chunk --
  private void writeIEND(OutputStream out) throws IOException {
    new Chunk(IEND).write(out);
  }
  
  // --- the IDAT chunk --- and the heart and soul of the exercise ---
  private void writeIDAT(OutputStream out) throws IOException {
    /**
     * Prepare the data for the IDAT chunks: each row is prefixed with
     * a filter-type byte followed by the RGB bytes of its pixels.
     * The alpha is ignored.
     */
    byte [] temp = new byte[pixs.length*3+h]; //a cycle is width * 3 bytes and expand by h for filters
    int zpos=0;  //position in the filtered byte array
    int ppos=0;
    for (int y=0;y<h;y++) {
      // Filter type 0 stores the row bytes unfiltered.
      temp[zpos]=FILTER_BASIC;
      for (int x=0;x<w;x+=1) {
        // Bits 16-23, 8-15 and 0-7 of each pixel give red, green and blue; the top byte is
        // dropped.
        temp[zpos+3*x+1]=(byte) ((pixs[ppos]>>16)&0xff);
        temp[zpos+3*x+2]=(byte) ((pixs[ppos]>>8)&0xff);
        temp[zpos+3*x+3]=(byte) ((pixs[ppos])&0xff);
        ppos+=1;
      }
      zpos+=(3*w+1);
    }
    /** End of initial prep  --- Now it's ready for the Chunks.*/
    
    /**
     * Cycle through now for the chunks, compressing at most MAX_SIZE
     * bytes per chunk.
     */
    Deflater com = new Deflater(); //default values
    byte [] out2=null;
    int grouping=MAX_SIZE; 
    // With MAX_SIZE equal to Integer.MAX_VALUE, chunks is 0 for any array that fits, so one IDAT
    // is written. The <= guarantees at least one.
    int chunks=temp.length/grouping;
    for (int a=0;a<=chunks;a+=1) {  //note the <=
      Chunk cur = new Chunk(IDAT);
      int len=Math.min(MAX_SIZE,temp.length-a*MAX_SIZE);
   
      // Each chunk is deflated from a reset Deflater, and finish() lets deflate drain all
      // remaining output.
      com.reset();
      com.setInput(temp,a*MAX_SIZE,len);
      com.finish();
      out2 = new byte[300]; //arbitrary buffer size
      int end=out2.length;
      while (end==out2.length) {
        // A full 300-byte result may mean more output is pending, and a shorter one means the
        // stream is done. A final zero-length call adds nothing.
        end=com.deflate(out2);
        cur.add(out2,0,end); 
      }
      cur.write(out);
    }
  }
}
