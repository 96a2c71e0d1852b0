package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.util.VersionInfo;

/**
 * The main StyleStatuslinePanel
 */
public class StyleStatuslinePanel extends JPanel {
  protected StyleEditorPanel editorPanel;
  protected GridBagConstraints gbc;
  protected JLabel cueLabel;

  /** Store end time to display cuelabel */
  private long endCueTime = 0;

  /** 
   * Create an instance with the editorPanel that is
   * being implemented for.
   * 
   * @param editorPanel
   */
  public StyleStatuslinePanel(StyleEditorPanel editorPanel) {
    this.editorPanel = editorPanel;
    initUI();
  }

  /** 
   * Set text on the cue label
   * 
   * @param str text to display on the cue label
   */
  public void setCueText(String str) {
    // A zero endCueTime means no persistent cue is active. While one is active, ordinary cues are
    // dropped until its deadline passes, and the first cue after that clears the deadline.
    if (endCueTime == 0) {
      cueLabel.setText(" " + str);  // NOTRANS
    } 
    else if (System.currentTimeMillis() > endCueTime) {
      cueLabel.setText(" " + str);  // NOTRANS
      endCueTime = 0;
    }
  }

  /** 
   * Set text on the cue label
   * 
   * @param str
   *          text to display on the cue label
   * @param time
   *          the display duration in <b>ms</b>
   */
  public void setPersistantCueText(String str, int time) {
    // Example: time 3000 keeps this text for about 3 seconds against later setCueText calls. A
    // later persistent cue replaces the deadline immediately.
    endCueTime = System.currentTimeMillis() + time;
    cueLabel.setText(" " + str);  // NOTRANS
  }

  /**
   * Initialize the UI.
   */
  protected void initUI() {
    setLayout(new GridBagLayout());
    // Component layout is managed by a GridBagConstraints object.
    gbc = new GridBagConstraints();
    initCueLabel(gbc);
  }

  /**
   * Initialize the cue or help label.
   * 
   * @param gbc the {@link GridBagConstraints} of which panel to be initialized
   */
  protected void initCueLabel(GridBagConstraints gbc) {
    // the label paints its own border lines
    cueLabel = new BorderedLabel(VersionInfo.getProductAndVersion(), SwingConstants.LEFT);
    cueLabel.setFont(UIConstants.FRAME_FONT);
    
    cueLabel.setForeground(Color.black);

    gbc.anchor = GridBagConstraints.WEST;  // put the label at left
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.insets = new Insets(0, 1, 0, 0);
    // The internal padding adds 5 px of width and 10 px of height to the label's preferred size,
    // which leaves room for the border lines painted inside it.
    gbc.ipadx = 5;
    gbc.ipady = 10;
    add(cueLabel, gbc);
  }

  /**
   * BorderedLabel to provide a JLabel with light and dark border lines
   * drawn around it for visual styling.
   */
  private class BorderedLabel extends JLabel {
    public BorderedLabel(String text, int horizontalAlignment) {
      super(text, horizontalAlignment);
    }

    @Override
    protected void paintComponent(Graphics g) {
      // Drawing goes to a copy of the graphics context, so color changes do not carry into
      // super.paintComponent. The copy must be disposed.
      Graphics2D g2d = (Graphics2D) g.create();

      // These lines draw light and dark edges in tints of the background color, a pair across the
      // top and a pair down the left side, with single light lines on the bottom and right. The
      // label text is painted over them afterward.
      g2d.setColor(getBackground().brighter());
      g2d.drawLine(0, 0, getSize().width, 0);
      g2d.setColor(getBackground().darker());
      g2d.drawLine(0, 1, getSize().width, 1);
      g2d.setColor(getBackground().brighter());
      g2d.drawLine(1, getSize().height - 2, getSize().width - 1, getSize().height - 2);
      g2d.setColor(getBackground().brighter());
      g2d.drawLine(0, 1, 0, getSize().height - 2);
      g2d.setColor(getBackground().darker());
      g2d.drawLine(1, 1, 1, getSize().height - 2);
      g2d.setColor(getBackground().brighter());
      g2d.drawLine(getSize().width - 1, 1, getSize().width - 1, getSize().height - 1);

      g2d.dispose();
      super.paintComponent(g);
    }
  }
}
