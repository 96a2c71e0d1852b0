/*
 * Paints one symbol as a 45 by 40 clickable tile and forwards clicks to an EditorPanel. The
 * constructor maps the label through EntityNames and FontMapper to an ExtendedChar, renders it at
 * 36 points and centers the image. Mouse handlers track pressed and hover states and draw a bevel
 * directly onto the component's graphics. On release they send a command ID with the label wrapped
 * as an entity reference, such as &x; for label x.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.fonts.CharRender;
import welmefen.fonts.ExtendedChar;

/**
* A button object for the SymbolFrame.
*/

public class FrameButton extends JComponent
  implements CommandIDConstants, MouseListener {
  private EditorPanel ephic = null;
  private String label = "";
  private ExtendedChar extChar = null;
  private int commandID = -1;
  private Image image;

  /**
   * Shared by all instances; painting and bevel drawing use these bounds rather than the
   * component's actual size.
   */
  private static int width = 45;
  private static int height = 40;
  private int rtWidth;
  private int rtHeight;
  private int xoffset = 0; //offsets of centering the character image
  private int yoffset = 0;
  private boolean isDown = false;
  private boolean isHighlighted = false;

  public FrameButton(EditorPanel ephic, String label, String str) {
    this.ephic = ephic;
    this.label = label;
    // Type string MI gives command 205, MN gives 206, and any other value gives 207.
    if (str.equals("MI"))
      commandID = 205;
    else if (str.equals("MN"))
      commandID = 206;
    else
      commandID = 207;
    extChar = FontMapper.get(EntityNames.get(this.label));
    extChar.setFont(new Font("TimesRoman", Font.PLAIN, 36));
    image = CharRender.getCharImage(extChar, Color.black, ConfigButton.mycolor);
    rtWidth = extChar.getCharInfo().w;
    rtHeight = extChar.getCharInfo().getHeight();

    // Centers the glyph: a glyph 25 pixels wide gets xoffset (45 - 25) / 2 = 10, and one wider
    // than 45 gets a negative offset and is clipped on both sides.
    xoffset = (width - rtWidth)/2;
    yoffset = (height - rtHeight)/2;

    this.setSize(width,height);
    addMouseListener(this);
  }

  protected void paintComponent(Graphics g) {
    if (image == null)
      return;
    Color color = g.getColor();
    g.setColor(ConfigButton.mycolor);
    g.fillRect(0, 0, width,  height);
    g.drawImage(image, xoffset, yoffset,this);
    // The bevel is drawn after the background and glyph so that it stays on top of them.
    setHighlight();
    g.setColor(color);
  }

  public void setHighlight() {
    Graphics g = getGraphics();
    // Pressed: dark top and left edges with light bottom and right edges give a sunken look. Hover
    // reverses the colors for a raised look, and with neither state nothing is drawn.
    if (isDown) {
      g.setColor(ConfigButton.mycolordark);
      g.drawLine(0, 0, width, 0);
      g.drawLine(1, 1, width-1, 1);
      g.drawLine(0, 0, 0, height);
      g.drawLine(1, 1, 1, height-1);

      g.setColor(ConfigButton.mycolorlight);
      g.drawLine(0, height, width, height);
      g.drawLine(1, height-1, width-1, height-1);
      g.drawLine(width, 0, width, height);
      g.drawLine(width-1, 1, width-1, height-1);
    }
    else if (isHighlighted) {
      g.setColor(ConfigButton.mycolorlight);
      g.drawLine(0, 0, width, 0);
      g.drawLine(0, 0, 0, height);

      g.setColor(ConfigButton.mycolordark);
      g.drawLine(0, height, width, height);
      g.drawLine(1, height-1, width-1, height-1);
      g.drawLine(width, 0, width, height);
      g.drawLine(width-1, 1, width-1, height-1);
    }
  }

  /**
   * Erases any bevel by redrawing both outer line pairs in the background color, and returns early
   * when no graphics context is available yet.
   */
  public void clearHighlight() {
    Graphics g = getGraphics();
    if (g == null)
      return;
    g.setColor(ConfigButton.mycolor);
    g.drawLine(0, 0, width, 0);
    g.drawLine(1, 1, width-1, 1);
    g.drawLine(0, 0, 0, height);
    g.drawLine(1, 1, 1, height-1);
    g.drawLine(0, height, width, height);
    g.drawLine(1, height-1, width-1, height-1);
    g.drawLine(width, 0, width, height);
    g.drawLine(width-1, 1, width-1, height-1);
  }

  public void mousePressed(MouseEvent evt) {
    isDown = true;
    clearHighlight();
    repaint();
  }
 
  public void mouseReleased(MouseEvent evt) {
    isDown = false;
    repaint();
    // The command is sent only after the pressed state has been cleared, and focus then goes back
    // to the panel.
    ephic.processCommandID(commandID, "&" + label + ";");
    ephic.renewFocus();
  }
 
  public void mouseClicked(MouseEvent evt) {
 
  }
 
  public void mouseEntered(MouseEvent evt) {
    isHighlighted = true;
    setHighlight();
    if (extChar != null) {
      ephic.setPromptString("&" + label + ";");
    }
  }

  public void mouseExited(MouseEvent evt)   {
    isHighlighted = false;
    setHighlight();
    // Once both flags are false setHighlight draws nothing, so clearHighlight is the step that
    // removes the raised bevel.
    clearHighlight();
    ephic.setPromptString("");
  }

}
