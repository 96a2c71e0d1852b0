/*
 * Shows the about box for the math editor add-on and paints the version and the license status
 * over the logo image. Both constructors run thisinitUI and then center the box, over the parent
 * dialog or over the screen. Closing the window only hides it, so one instance can be shown again
 * and again. windowShow records the host editor's active window, and windowHide brings that window
 * back to the front. A mouse press over the host id area can copy MathFlowLicense.getHostID() to
 * the system clipboard.
 */
package welmefen.epic;

import com.arbortext.epic.Application;
import com.arbortext.epic.ui.Window;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import welmefen.resources.Messages;
import welmefen.util.DSIProductInfo;
import welmefen.util.ErrorMessage;
import welmefen.util.JAboutBox;
import welmefen.util.SystemInfo;
import welmefen.util.UIManager;
import welmefen.util.VersionInfo;

/**
 * MathFlowJAboutBox - a version of <code>JAboutBox</code>
 * tailored to work with the MathFlow edwebeq
 * @see welmefen.util.JAboutBox
 */
public class MathFlowJAboutBox extends JAboutBox
{
  /**
   * The look and feel is set up once, when the class loads, so it is in place before any about box
   * is built.
   */
  static
  {
    UIManager.initMathFlowLookAndFeel();
  }

  /**
   * Fetched on the first confirmed copy and then kept. If a SecurityException leaves it null, the
   * copy is skipped.
   */
  Clipboard systemClipboard = null;

  /**
   * Set by windowShow only when the parent is not a MathFlowJDialog. windowHide uses it and then
   * clears it.
   */
  private Window epicwindow;

  public MathFlowJAboutBox(JDialog parent)
  {
    super(parent);
    thisinitUI();

    // Centers the box over the parent; for example, a 600x400 parent at (100,100) and a 300x200
    // box give the location (250,200).
    Rectangle childBounds = this.getBounds();
    Rectangle parentBounds = parent.getBounds();

    setLocation(parentBounds.x + (parentBounds.width - childBounds.width)/2,
      parentBounds.y + (parentBounds.height - childBounds.height)/2);
  }

  public MathFlowJAboutBox()
  {
    // Cludge: if there is no parent, create a bogus one.
    super(new JFrame());
    thisinitUI();
    // With no real parent, the box is centered on the screen instead.
    Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dlgSize = this.getSize();
    this.setLocation( (scrnSize.width - dlgSize.width) / 2,
      (scrnSize.height - dlgSize.height) / 2);
  }

  private void thisinitUI()
  {
  	// toFront is skipped when the OS name starts with "sun".
  	if (!SystemInfo.OS_NAME.startsWith("sun")) {
    	toFront();
		}

    // Any failure here, such as a missing icon resource or a parent that is not a JFrame, is
    // ignored, and the icon stays unchanged.
    try {
     ImageIcon ii = new ImageIcon(getClass().getResource("MF-icon.gif"));
      ((JFrame)(this.getParent())).setIconImage(ii.getImage());
    } catch (Exception e) {
    }
    addWindowListener(new WindowAdapter()
    {
      public void windowClosing(WindowEvent we)
      {
        MathFlowJAboutBox.this.windowHide();
      }

      public void windowActivated(WindowEvent we)
      {
        Component comp = (Component)(we.getSource());
        comp.repaint();
      }
    }
    );
    // Together with the windowClosing handler, this makes the close button hide the box rather
    // than dispose it, so the cached instance stays usable.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    this.addMouseListener(new MouseAdapter()
    {
      public void mousePressed(MouseEvent e)
      {
        double xdim = e.getPoint().getX();
        double ydim = e.getPoint().getY();
        // a click on the host id area offers to copy it to the clipboard
        if (ydim > 125 && ydim < 155 && xdim > 85 && xdim < 200)
        {
          int flag = JOptionPane.showConfirmDialog(MathFlowJAboutBox.this,
              Messages.getString("Copy HOSTID for pasting?"), Messages.getString("Copy and Paste"), JOptionPane.YES_NO_OPTION);
          if (flag == JOptionPane.YES_OPTION)
          {
            if (systemClipboard == null)
            {
              try
              {
                systemClipboard = getToolkit().getSystemClipboard();
              }
              catch (SecurityException e2) { }
            }
            if (systemClipboard != null)
            {
              StringSelection stringSelection =
                new StringSelection(MathFlowLicense.getHostID());
              systemClipboard.setContents(stringSelection, null);
            }
          }


        }
      }

    }
    );
    setResizable(false);
  }

  /**
   * Draws the version at (55,80), then each line of the license status from y=120 down. Each line
   * goes through wrapto, and tab-separated fields in a piece are placed 180 pixels apart; for
   * example, "Editor\tvalid" draws at x=40 and x=220.
   */
  protected void paintCustomText(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
		  RenderingHints.VALUE_ANTIALIAS_ON);

    String str = MathFlowLicense.reportStatus();
    g2.setColor(Color.black);
    g2.setFont(new Font("Helvetica", Font.BOLD, 12));
    String vString = VersionInfo.getVersion() + VersionInfo.getRelease();
	String versionStr = Messages.getString("version {0}",
	  vString);

    g2.drawString(versionStr, 55, 80);

    g2.setColor(new Color(77,77,77));
    g2.setFont(new Font("Helvetica", Font.BOLD, 11));
    int lineheight = g2.getFontMetrics().getHeight();

    int y = 120;
    int spaceCount = 0;
    StringTokenizer line = new StringTokenizer(str,"\n");
    while (line.hasMoreTokens())
    {
      String wline = wrapto(line.nextToken());
      StringTokenizer lineElements = new StringTokenizer(wline,"\n");
      // wrapped continuation lines are indented slightly
      int x = 40;
      while (lineElements.hasMoreTokens())
      {
        String element = lineElements.nextToken();

        StringTokenizer wordTokens = new StringTokenizer(element,"\t");
        while (wordTokens.hasMoreTokens())
        {
          String word = wordTokens.nextToken();
          g2.drawString(word + " ",x,y);
          x += 180;
        }
        // spaceCount stays 0, so the lines are spaced by exactly the font height.
        y += (lineheight + spaceCount);
        x = 50;
      }
    }
  }


  /**
   * Override superclass loadImage to load image from a different URL
   */
  protected void loadImage()
  {
    logoImage = (new ImageIcon(getClass().getResource("MF-aboutbox.png"))).getImage();
  }

  /**
   * Hides the box rather than disposing it, then returns focus to the host window that windowShow
   * recorded, if there is one.
   */
  void windowHide()
  {
    setVisible(false);

    if (null != epicwindow) {
      epicwindow.bringToFront();
      epicwindow = null;
    }
  }


  /**
   * When the box belongs to the editor dialog, no host window is recorded, so windowHide leaves
   * focus alone.
   */
  void windowShow()
  {
    if (!(this.getParent() instanceof MathFlowJDialog))
    {
      epicwindow = Application.getActiveWindow();
    }
    setVisible(true);
  }

  /**
   * Stand-alone harness: args[0] is the license source, and the process exits right after
   * setVisible returns.
   */
  public static void main(String[] args)
  {
    DSIProductInfo.setLicenseSource(args[0]);
    DSIProductInfo.setVersionInfo(3,0);
    DSIProductInfo.setEpicCustomDir("C:\\tmp\\MF2.0-AE6.0");
    ErrorMessage.setWarnErrors(false);
    MathFlowJAboutBox ejab = new MathFlowJAboutBox();
    ejab.setVisible(true);
    System.exit(0);
  }
}
