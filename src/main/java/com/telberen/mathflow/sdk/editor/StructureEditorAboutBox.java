package com.telberen.mathflow.sdk.editor;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;

import com.telberen.mathflow.sdk.license.TrialLicense;

import welmefen.resources.Messages;
import welmefen.util.JAboutBox;
import welmefen.util.VersionInfo;

/**
 * About box of the SDK editor windows: product, version, and the days left of a trial.
 * @see welmefen.util.JAboutBox
 */
public class StructureEditorAboutBox extends JAboutBox
{
  public StructureEditorAboutBox(Frame parent)
  {
    super(parent);
    setResizable(false);
  }

  public StructureEditorAboutBox(Dialog parent)
  {
    super(parent);
    setResizable(false);
  }

  /**
   * The product and version line, then the trial days left when a trial marker is stored.
   */
  protected String getStatusText()
  {
    String str = VersionInfo.getProduct() + " " + Messages.getString("version {0}",
      VersionInfo.getVersion() + VersionInfo.getRelease());
    int days = TrialLicense.getDaysRemaining("Structure");
    if (days >= 0)
      str += "\n" + Messages.getString("Trial version: {0} days remaining", String.valueOf(days));
    return str;
  }

  protected void paintCustomText(Graphics g)
  {
    Graphics2D g2 = (Graphics2D)g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
      RenderingHints.VALUE_ANTIALIAS_ON);
    g2.setColor(Color.black);
    g2.setFont(new Font("Helvetica", Font.BOLD, 12));
    int y = 60;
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
    logoImage = new BufferedImage(360, 160, BufferedImage.TYPE_INT_ARGB);
  }
}
