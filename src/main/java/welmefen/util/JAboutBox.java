package welmefen.util;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;

import welmefen.symfonts.GIFData;

/**
 * Base class for About boxes. Derived classes should implement specifics such as
 * where the image is located and info logic for displaying. This class provides
 * basic image display and closing with the Escape key.
 * 
 */

public abstract class JAboutBox extends JDialog {

  protected GraphicsCanvas graphicsCanvas;
  protected int[] imgDataArray;
  protected int numBytes;
  protected Image logoImage;

  /**
   * Modal dialog constructor
   */
  public JAboutBox(Frame parent) {
    super(parent, true);
    initUI();
  }

  public JAboutBox(Dialog parent) {
    super(parent, true);
    initUI();
  }

  /**
   * General constructor
   */
  public JAboutBox(Frame parent, boolean modal) {
    super(parent, modal);
    initUI();
  }

  public JAboutBox(Dialog parent, boolean modal) {
    super(parent, modal);
    initUI();
  }

  /**
   * Init the gui including the graphics canvas which treats the splash image as a
   * canvas.
   */
  protected void initUI() {
    // The canvas constructor calls loadImage() while the JAboutBox constructor runs, before
    // subclass field initializers. Overrides must not rely on subclass state set there.
    graphicsCanvas = new GraphicsCanvas();
    getContentPane().add(graphicsCanvas, BorderLayout.CENTER);
    addButtonPanel();

    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent keyevent) {
        if (keyevent.getKeyCode() == KeyEvent.VK_ESCAPE) {
          // Escape only hides the dialog and does not dispose it.
          setVisible(false);
        } else
          Toolkit.getDefaultToolkit().beep();
      }
    });
    addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent e) {
        toFront();
      }
    });

    // Packs after the canvas has set its preferred size, so the dialog fits the image.
    this.pack();
  }

  /**
   * Hook for adding a button panel; does nothing by default.
   */
  protected void addButtonPanel() {
  }

  /**
   * Paints the product text.
   * 
   * @param g
   *          The graphics object to paint against
   */
  protected void paintDSIText(java.awt.Graphics g) {
  }

  /**
   * Performs any drawing necessary customary to a specific template.
   */
  protected void paintCustomText(java.awt.Graphics g) {
  }

  /**
   * Loads the logo image from the GIF data in imgDataArray.
   */
  protected void loadImageFromData() {
    // create the GIF image data
    GIFData gd = new GIFData();
    gd.setInts(imgDataArray, numBytes);
    logoImage = gd.getImage();

    try {
      // wait until it's loaded
      MediaTracker image_loader = new MediaTracker(this);
      image_loader.addImage(logoImage, 0);
      // An interrupt is ignored and the image may be incomplete.
      image_loader.waitForID(0);
    } catch (InterruptedException ex) {

    }
  }

  /**
   * Called to load the logoImage from data or file or whatever.
   */
  protected abstract void loadImage();

  /**
   * Breaks the string after file separators into lines of about wordCount
   * characters.
   */
  protected String wrapto(String s, int wordCount) {
    String str = "";
    int breakpoint = wordCount;

    while (s.length() > wordCount) {
      // The separator stays at the line end. Example with width 10: "/usr/local/share/x" becomes
      // "/usr/local/" and "share/x".
      breakpoint = s.lastIndexOf(System.getProperty("file.separator"), wordCount) + 1;
      if (breakpoint == 0)
        breakpoint = wordCount + 1; // no separator found, break hard
      str += s.substring(0, breakpoint) + "\n";
      s = s.substring(breakpoint);
    }
    return str + s;
  }

  /**
   * Does the break for a line length of 60
   */
  protected String wrapto(String s) {
    // default to 60 characters per line
    return wrapto(s, 60);
  }

  /**
   * Fills the main part of the dialog with the logo image and the text drawn on
   * top of it.
   * 
   */
  private class GraphicsCanvas extends JComponent {
    public GraphicsCanvas() {
      // load the image if it isn't there yet
      if (logoImage == null) {
        loadImage();
      }

      // loadImage() must leave logoImage non-null. Waiting in loadImageFromData makes the real
      // width and height known here.
      setPreferredSize(new Dimension(logoImage.getWidth(this), logoImage.getHeight(this)));

      registerListeners();
    }

    protected void paintComponent(Graphics g) {
      // load the image if it isn't there yet
      if (logoImage == null) {
        loadImage();
      }

      // Works on a copy so subclass painting leaves g untouched. The image is drawn first and the
      // text over it.
      Graphics2D g2 = (Graphics2D) g.create();
      // draw the background image of this dialog box
      g2.drawImage(logoImage, 0, 0, this);

      paintDSIText(g2);
      paintCustomText(g2);
      g2.dispose();
    }

    /**
     * Hook for setting up event listeners on the canvas; registers none.
     */
    private void registerListeners() {
    }
  }

}
