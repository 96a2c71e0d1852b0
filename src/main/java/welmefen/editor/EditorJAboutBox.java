package welmefen.editor;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

import welmefen.resources.Messages;
import welmefen.util.ApplicationInfo;
import welmefen.util.JAboutBox;
import welmefen.util.VersionInfo;

/**
 * About box of the standalone editor: product, version, and the licensee or the evaluation expiry.
 * @see welmefen.util.JAboutBox
 */
public class EditorJAboutBox extends JAboutBox
{
  public EditorJAboutBox(Frame parent)
  {
    super(parent);
    setResizable(false);
  }

  public EditorJAboutBox(Dialog parent)
  {
    super(parent);
    setResizable(false);
  }

  /**
   * The product and version line, then the licensee name and organisation, or the expiry date of an
   * evaluation edition; one line each.
   */
  protected String getStatusText()
  {
    // Ends in a newline, so either branch continues on the second line.
    String str = VersionInfo.getProduct() + " " + Messages.getString("version {0}",
      VersionInfo.getVersion() + VersionInfo.getRelease()) + "\n";
    // An evaluation edition shows its expiry in place of the licensee.
    if (ApplicationInfo.isEvalEdition())
      return str + Messages.getString("Evaluation edition, expires {0}", ApplicationInfo.getExpirationDate());
    return str + Messages.getString("Licensed to:") + "\n" + ApplicationInfo.getLicenseeName() + "\n"
      + ApplicationInfo.getLicenseeOrg();
  }

  protected void paintCustomText(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setColor(Color.black);
    g2.setFont(new Font("Helvetica", Font.BOLD, 12));
    // The first baseline is at y 60, x 40, and each further line is 20 pixels lower.
    int y = 60;
    // StringTokenizer skips empty tokens, so an empty licensee name or organisation takes no line.
    StringTokenizer line = new StringTokenizer(getStatusText(), "\n");
    while (line.hasMoreTokens())
    {
      g2.drawString(line.nextToken(), 40, y);
      y += 20;
    }
  }

  /**
   * The logo is a blank placeholder image.
   */
  protected void loadImage()
  {
    // A TYPE_INT_ARGB image starts fully transparent.
    logoImage = new BufferedImage(360, 160, BufferedImage.TYPE_INT_ARGB);
  }
}
