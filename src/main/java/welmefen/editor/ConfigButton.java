package welmefen.editor;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.JToolTip;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.plaf.synth.Region;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;
import javax.swing.plaf.synth.SynthStyle;

import netscape.security.PrivilegeManager;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.CommandIDDictionary;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.fonts.ExtendedChar;
import welmefen.resources.Messages;
import welmefen.util.BoxUtilities;
import welmefen.util.SystemInfo;

public class ConfigButton extends JButton implements CommandIDConstants, MouseListener, MouseMotionListener {

  private java.awt.Window mainWindow;

  // editor / handler specific attributes
  private ConfigCallback callBack;
  private ConfigToolbar parentBar;
  private ConfigButton parentButton;
  private ConfigButtonPalette buttonPalette;

  // button attributes
  private String label = "";
  private String displayMathML = "";
  private String insertMathML = "";
  private ExtendedChar[] chars = null;
  private int commandID = -1;

  private int imageID = -1;
  private String cue = "";

  private String type = "";
  private int numColumns = 4;

  private Image image = null;
  private URL imageIconURL = null;
  private ImageIcon imageIcon = null;

  private static int width = 40;
  private static int height = 35;

  int inset = 2;
  static final float UPPER_LIMIT = 0.80f;
  static final float LOWER_LIMIT = 0.35f;

  private int maxAscent;
  private int maxDescent;
  private int maxWidth;
  private Vector<Integer> ascents = new Vector<Integer>();
  private Vector<Integer> descents = new Vector<Integer>();
  private Vector<Integer> widths = new Vector<Integer>();
  private boolean ascentAdjusted;
  private boolean descentAdjusted;
  private boolean widthAdjusted;

  int rtWidth = width;
  int rtHeight = height;

  float factor = 1.0f;

  private boolean treatAsImage = false;
  private int xoffset = 0;
  private int yoffset = 0;
  public static Color mycolor = UIConstants.MAIN_PANEL_BACKGROUND;
  public static Color mycolordark = mycolor.darker();
  public static Color mycolorlight = mycolor.brighter();

  private static long buttonPressedTime = 0;

  private boolean isDown = false;
  private boolean isHighlighted = false;
  private boolean highlightDrawn;
  private boolean stayPressed = false;

  public ConfigButton(ConfigCallback callBack, java.awt.Window mainWindow, ConfigToolbar parentBar, String label) {
    // set this button's data
    this.parentBar = parentBar;
    this.callBack = callBack;
    this.mainWindow = mainWindow;
    this.label = label;

    // setup a soft bevel border
    setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.SoftBevelBorder.RAISED));

    // add the mouse listeners
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  public ConfigButton(ConfigCallback callBack, java.awt.Window mainWindow, ConfigToolbar parentBar, ConfigButton parentButton, String label) {
    // set this button's data
    this.parentButton = parentButton;
    this.parentBar = parentBar;
    this.callBack = callBack;
    this.mainWindow = mainWindow;
    this.label = label;

    // add the mouse listeners
    addMouseListener(this);
    addMouseMotionListener(this);

  }

  /**
   * Must run after determineCommandID and after the parent's metrics are complete, because the
   * offsets read the parent's max ascent and descent.
   */
  public void makeImages() {
    setSize(rtWidth, rtHeight);
    setName("MathFlowConfigButton");

    // check if an Icon was specified
    if (imageIconURL != null) {
      imageIcon = new ImageIcon(imageIconURL);

      //scaling the icon to fit button size
      Image im = imageIcon.getImage();
      // An icon is scaled by the smaller of the two axis ratios so it fits inside the insets. A
      // factor above 0.95 is treated as 1 so the icon is not resampled by a trivial amount.
      float fx = (float) (rtWidth - 2  * inset) / imageIcon.getIconWidth();
      float fy = (float) (rtHeight - 2 * inset) / imageIcon.getIconHeight();
      float f;

      //seeking min scal factor
      if (fx < fy) {
        f = fx;
      } else {
        f = fy;
      }

      //scaling the image to fit button
      if (f > 0.95) {
        f = 1.0f;
      }

      Image im1 = im.getScaledInstance((int) (f * imageIcon.getIconWidth()), (int) (f * imageIcon.getIconHeight()), Image.SCALE_SMOOTH);
      imageIcon.setImage(im1);

      return;
    }

    // determine an appropriate scaling factor for the button label
    if (!treatAsImage) {
      // A button marked as an image keeps its current factor (1 by default) rather than being
      // shrunk to the parent's common scale.
      factor = calculateScaleFactor();
    }

    //get the image, corresponding to button label
    TemplateImage img = TemplateImageFactory.getButtonImage(this);
    // set the button image
    image = img.image;

    // if no cue string was set, set the tool tip to given cue
    if (cue.length() == 0 && img.cue != null) {
      setCue(img.cue);
    }

    //
    //Now, calculate the proper values of x- and y-offsets, used for image-drawing
    //
    //Calculates the available height for top-padding space and then splits it
    // between top and bottom paddings
    int parentHeight = 0;
    if (parentButton == null) {
      parentHeight = parentBar.getMaxAscent() + parentBar.getMaxDescent();
    } else {
      parentHeight = parentButton.getMaxAscent() + parentButton.getMaxDescent();
    }

    int toppadding = 0;
    // Vertically centres the parent's scaled line box within the usable height. For example, a
    // height of 35, inset 2, parent height 40 and factor 0.6 give (31 - 24) / 2 = 3.
    if (parentHeight * factor < rtHeight - 2 * inset) {
      toppadding = (int) ((rtHeight - 2 * inset - parentHeight * factor) / 2.0f);
    }

    // Image IDs of 111 and above, and images that fill the whole usable height, are drawn without
    // top padding.
    if (img.height == rtHeight - 2 * inset || imageID >= 111) {
      toppadding = 0;
    } else if (label.equals("%") && isSmallSizedButton()) {
      // %-button glyph is positioned a bit higher than it should be
      toppadding += 2;
    }

    //computes y-offset
    if (treatAsImage) {
      yoffset = (rtHeight - img.height) / 2;
    } //compare parent ascent and current imge ascent
    else if (parentButton == null) {
      // Aligns baselines: each glyph is placed so that its ascent meets the parent's shared scaled
      // ascent, which keeps all the labels in a bar on one baseline.
      yoffset = inset + toppadding + (int) (parentBar.getMaxAscent() * factor) - img.ascent;
    } else {
      yoffset = inset + toppadding + (int) (parentButton.getMaxAscent() * factor) - img.ascent;
    }

    //computes x-offset
    xoffset = (rtWidth - img.width) / 2;
    // A button that opens a palette issues no command of its own.
    if (buttonPalette != null) {
      commandID = -1;
    }
  }

  public void setImageIconURL(String url) {
    try {
      if (url.startsWith("http:")) {
        imageIconURL = new URL(url);
      } else {
        imageIconURL = ClassLoader.getSystemResource(url);
      }
    } catch (MalformedURLException mue) {
      imageIconURL = null;
    }
  }

  /**
   * Determines an appropriate factor used to scale the image. Available
   * horizontal space constraint is met orthogonally to available vertical
   * space.
   *
   * @return Factor to scale the button image.
   */
  private float calculateScaleFactor() {
    // find the delta of the available space
    int avaliableWidthSpace = rtWidth - 2 * inset;
    int avaliableHeightSpace = rtHeight - 2 * inset;

    // initialize the horizontal and vertical scaling factors
    float hscale, vscale;

    // determine the scaling factors based on the parent's dimensions
    if (parentButton == null) {
      hscale = (float) avaliableWidthSpace / parentBar.getMaxWidth();
      vscale = (float) avaliableHeightSpace / (parentBar.getMaxAscent() + parentBar.getMaxDescent());
    } else {
      hscale = (float) avaliableWidthSpace / parentButton.getMaxWidth();
      vscale = (float) avaliableHeightSpace / (parentButton.getMaxAscent() + parentButton.getMaxDescent());
    }

    // initialize the return value to the smaller of the two scaling factors
    float retval = ((hscale < vscale) ? hscale : vscale);

    // impose an upper bound for the scaling factor
    if ((retval) > UPPER_LIMIT) {
      retval = UPPER_LIMIT;
    }

    return retval;
  }

  /**
   * Classifies the label in this order: a command name, a MathML type, a quoted string, then an
   * entity name. It sets commandID and sends the label's metrics to the parent. It returns false
   * only when the button is disabled in view 0 and may be removed. An unknown entity returns true
   * with commandID -1.
   */
  public boolean determineCommandID() {
    // check if the label is a command
    int commandID = CommandIDDictionary.getCommandID(label);
    if (commandID != -1) {
      this.commandID = commandID;
      imageID = TemplateImageFactory.imgID(commandID);
      // Image IDs of 111 and above have no metric table entry, so they are drawn as plain images
      // and take no part in alignment.
      if (imageID < 111) {
        if (parentButton == null) {
          parentBar.adjustButtonAlignment(TemplateImageFactory.ascents[imageID],
                  TemplateImageFactory.heights[imageID],
                  TemplateImageFactory.widths[imageID]);
        } else {
          parentButton.adjustButtonAlignment(TemplateImageFactory.ascents[imageID],
                  TemplateImageFactory.heights[imageID],
                  TemplateImageFactory.widths[imageID]);
        }
      } else {
        treatAsImage = true;
      }
      if (((EditorPanel) callBack).getCurrentView() == 0) {
        if (commandID == REDO || commandID == FORMATSOURCE) {
          setEnabled(false);
          return false; // button can be deleted
        } else if (!((EditorPanel) callBack).isZoomingEnabled() && (commandID == BIGGER || commandID == SMALLER)) {
          setEnabled(false);
          return false; // button can be deleted
        }
      }
    } else // check if it's a mathml button
    if (type.equals("MATHML")) {
      // get the dimensions for the image representing the button
      int[] dims = TemplateImageFactory.getImageDimension(this);
      // update map of template information
      if (parentButton == null) {
        parentBar.adjustButtonAlignment(dims[0], dims[1], dims[2]);
      } else {
        parentButton.adjustButtonAlignment(dims[0], dims[1], dims[2]);
      }

      // set command id for inserting mathml
      this.commandID = 219;
    } else {
      // the label is an extended character
      char ch = '\uFFFD';
      // A quoted label such as "\"abc\"" needs at least three characters, and its inner text
      // becomes the cue that parseCue reads.
      if (label.length() > 2 && label.charAt(0) == '\"' && label.charAt(label.length() - 1) == '\"') {
        cue = label.substring(1, label.length() - 1);
        this.chars = parseCue();
        if (parentButton == null) {
          parentBar.adjustButtonAlignment(this.chars, this);
        } else {
          parentButton.adjustButtonAlignment(this.chars, this);
        }
      } else {
        ch = EntityNames.get(label);
        if (ch == '\uFFFD') {
          this.commandID = -1;
          return true;
        }

        // determine the appropriate mathml extended char corresponding to the
        // unicode value
        ExtendedChar ec = FontMapper.get(ch);

        if (ec.getFontBlock() == 0) {
          if (cue.length() == 0 && ec.getChar() != '\u00b0') {
            cue = label; // display the entity name if no cue specified in config
          }
        }

        // check if the character needs special handling
        if (BoxUtilities.isCombining(ec)) { // then we need an additional space character
          // A combining mark needs a leading space to combine with, or it would render on its own.
          chars = new ExtendedChar[2];
          chars[0] = new ExtendedChar((char) 32, 1);
          chars[1] = ec;
        } else {
          chars = new ExtendedChar[1];
          chars[0] = ec;
        }

        // update map of template information
        if (parentButton == null) {
          parentBar.adjustButtonAlignment(chars, this);
        } else {
          parentButton.adjustButtonAlignment(chars, this);
        }
      }

      // determine the appropriate command id
      if (type.equalsIgnoreCase("MI")) {
        this.commandID = 205;
      } else if (type.equalsIgnoreCase("MN")) {
        this.commandID = 206;
      } else if (type.equalsIgnoreCase("MO")) {
        this.commandID = 207;
      } // button is mi if the label is enclosed in double quotes
      else if (label.length() > 1 && label.charAt(0) == '\"' && label.charAt(label.length() - 1) == '\"') {
        this.commandID = 205;
      } // combining characters get their own command id
      else if (BoxUtilities.isCombining(ch)) {
        this.commandID = 218;
      } // button is mo if the character is a mathml operator
      else if ((OperatorDictionary.isOperator("" + ch)) && ch != '\u03c3') {
        this.commandID = 207;
      } // button is mn if the label is a number
      else {
        try {
          Integer.parseInt(label);
        } catch (NumberFormatException nfe) {
          this.commandID = 205;
          return true;
        }
        this.commandID = 206;
      }
    }
    return true;
  }

  public ConfigButton addButton(String label) {
    if (buttonPalette == null) {
      addPalette();
    }
    return buttonPalette.addButton(label);
  }

  public ConfigButton addSibling(String label) {
    if (parentButton != null) {
      return parentButton.addButton(label);
    }
    return parentBar.addButton(label);
  }

  public ConfigButtonPalette addPalette() {
    // check if running on netscape
    if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
      try {
        PrivilegeManager.enablePrivilege("UniversalTopLevelWindow");
      } catch (Exception e) {
        System.out.println(Messages.getString("couldn't get permission to open top level windows w/o warnings"));
      }
    } // check if running on microsoft java
    else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft") != -1) {
      try {
        PolicyEngine.assertPermission(PermissionID.SYSTEM);
      } catch (Exception e) {
        System.out.println(Messages.getString("couldn't get permission to open top level windows w/o warnings"));
      }
    }

    buttonPalette = new ConfigButtonPalette(callBack, mainWindow, parentBar, this);
    return buttonPalette;
  }

  public ConfigButtonPalette getPalette() {
    return buttonPalette;
  }

  public ConfigButton getParentButton() {
    return parentButton;
  }

  public ConfigToolbar getToolbar() {
    return parentBar;
  }

  public ConfigCallback getConfigCallback() {
    return callBack;
  }

  public Dimension getPreferredSize() {
    return new Dimension(rtWidth, rtHeight);
  }

  public Dimension getMinimumSize() {
    return getPreferredSize();
  }

  public void setHeight(int h) {
    rtHeight = h;
  }

  public void setWidth(int w) {
    rtWidth = w;
  }

  public void setInset(int i) {
    inset = i;

  }

  public String getCue() {
    return cue;
  }

  /**
   * The stored cue is the localized text, but the tooltip receives the raw key.
   */
  public void setCue(String cue) {
    this.cue = Messages.getString(cue);
    if (cue != null && cue.trim().length() > 0) {
      setToolTipText(cue);
    }
  }

  public void setNumberColumns(int numColumns) {
    this.numColumns = numColumns;
  }

  public int getNumberColumns() {
    return numColumns;
  }

  public int getCommandID() {
    return commandID;
  }

  /**
   * A quoted label yields its inner text. Any other label longer than one character is wrapped as
   * an entity reference "&name;". A label of one character or less is returned unchanged.
   */
  public String getEntityLabel() {
    if (label.length() > 2 && label.charAt(0) == '\"' && label.charAt(label.length() - 1) == '\"') {
      return label.substring(1, label.length() - 1);
    } else if (label.length() > 1) { // treat the label as an entity name
      return "&" + label + ";";
    } else {
      return label;
    }
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getLabel() {
    return label;
  }

  public String getDisplayMathML() {
    return displayMathML;
  }

  public void setDisplayMathML(String displayMathML) {
    this.displayMathML = displayMathML;
    type = "MATHML";
  }

  public String getInsertMathML() {
    return insertMathML;
  }

  public void setInsertMathML(String insertMathML) {
    this.insertMathML = insertMathML;
  }

  public String getType() {
    return type.toUpperCase();
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setTreatAsImage(boolean treatAsImage) {
    this.treatAsImage = treatAsImage;
  }

  public boolean shouldTreatAsImage() {
    return treatAsImage;
  }

  public ExtendedChar[] getExtendedChar() {
    return chars;
  }

  /**
   * This returns false without painting unless a Synth look and feel is active. Otherwise it
   * paints the normal, mouse-over or pressed background. An open palette keeps the button drawn as
   * pressed.
   */
  private boolean drawSynthHighlight(Graphics g) {
    if (!(UIManager.getLookAndFeel() instanceof SynthLookAndFeel)) {
      return false;
    }

    Region region = SynthLookAndFeel.getRegion(this);
    SynthStyle style = SynthLookAndFeel.getStyle(this, region);

    if (!isDown && (buttonPalette == null || !buttonPalette.isVisible())) {
      if (isHighlighted) {
        SynthContext context = new SynthContext(this, region, style, SynthConstants.MOUSE_OVER);
        SynthPainter painter = style.getPainter(context);
        painter.paintButtonBackground(context, g, 0, 0, rtWidth, rtHeight);
        highlightDrawn = true;
      } else {
        SynthContext context = new SynthContext(this, region, style, SynthConstants.ENABLED);
        SynthPainter painter = style.getPainter(context);
        painter.paintButtonBackground(context, g, 0, 0, rtWidth, rtHeight);
        highlightDrawn = false;
      }
    } else {
      SynthContext context = new SynthContext(this, region, style, SynthConstants.PRESSED);
      SynthPainter painter = style.getPainter(context);
      painter.paintButtonBackground(context, g, 0, 0, rtWidth, rtHeight);
      highlightDrawn = true;
    }
    return true;
  }

  /**
   * When this button is in a toolbar (it has no parentButton), the border is swapped to show its
   * state: etched while hovered, raised soft bevel when idle, lowered when pressed. A new border
   * is set only when the type differs, which avoids needless revalidation.
   */
  private void drawHighlight(Graphics g) {
    if (!isDown && (buttonPalette == null || !buttonPalette.isVisible())) {
      if (isHighlighted) {
        g.setColor(mycolorlight);
        drawTopLeft(g);
        // change the button border
        if (parentButton == null) {
          Border border = getBorder();
          int bevelType = -1;
          if (border instanceof BevelBorder) {
            bevelType = ((BevelBorder) border).getBevelType();
          }
          // use etched border if not already in use
          if (!(border instanceof EtchedBorder)) {
            setBorder(new EtchedBorder(EtchedBorder.LOWERED, mycolorlight, mycolordark));
          }
        }
        g.setColor(mycolordark);
        drawBottomRight(g);
        highlightDrawn = true;
      } else {
        if (parentButton == null) {
          Border border = getBorder();
          int bevelType = -1;
          if (border instanceof BevelBorder) {
            bevelType = ((BevelBorder) border).getBevelType();
          }
          // use raised soft bevel if not already in use
          if (!(border instanceof SoftBevelBorder) || bevelType != BevelBorder.RAISED) {
            setBorder(new SoftBevelBorder(BevelBorder.RAISED));
          }
          g.setColor(mycolorlight);
          drawTopLeft(g);
          g.setColor(mycolordark);
          drawBottomRight(g);
          highlightDrawn = false;
        } else {
          highlightDrawn = false;
        }
      }
    } else {
      g.setColor(mycolordark);
      drawTopLeft(g);
      g.drawLine(1, 1, rtWidth - 1, 1);
      g.setColor(mycolorlight);
      drawBottomRight(g);
      // change the button border
      if (parentButton == null) {
        Border border = getBorder();
        int bevelType = -1;
        if (border instanceof BevelBorder) {
          bevelType = ((BevelBorder) border).getBevelType();
        }
        // use softened bevel if not already in use
        if (!(border instanceof SoftBevelBorder) || bevelType != BevelBorder.LOWERED) {
          setBorder(new SoftBevelBorder(BevelBorder.LOWERED));
        }
      } else {
        g.drawLine(rtWidth - 2, 2, rtWidth - 2, rtHeight - 2);
      }
      highlightDrawn = true;
    }
  }

  synchronized public void setHighlight() {
    repaint(); // let paintComponent do the repainting job
  }

  /**
   * A bold or italic button that is stuck down stays down. A repaint is requested only if a
   * highlight is actually shown.
   */
  synchronized public void clearHighlight() {
    if (!stayPressed) {
      isDown = false;
    }
    isHighlighted = false;
    if (highlightDrawn) {
      repaint();
    }
  }

  private void drawBottomRight(Graphics g) {
    g.drawLine(0, rtHeight, rtWidth, rtHeight);
    g.drawLine(1, rtHeight - 1, rtWidth - 1, rtHeight - 1);
    g.drawLine(rtWidth, 0, rtWidth, rtHeight);
    g.drawLine(rtWidth - 1, 1, rtWidth - 1, rtHeight - 1);
  }

  private void drawTopLeft(Graphics g) {
    g.drawLine(0, 0, rtWidth, 0);
    g.drawLine(0, 0, 0, rtHeight);

  }

  public void showSubMenu() {
    // check if there is a button palette associated with this button
    if (buttonPalette == null) {
      return;
    }

    // update the location of the button palette
    updateSubMenuLocation();

    // check if the button palette is visible
    if (!buttonPalette.isVisible()) {
      buttonPalette.setVisible(true);
      setHighlight();
      if (label.equals("TOOLBOX")) {
        for (int bp = 0; bp < buttonPalette.getNumButtons(); bp++) {
          ConfigButton btn = buttonPalette.getButton(bp);
          if (btn.getCommandID() == 109 || btn.getCommandID() == 110) {
            btn.updateStyleButtonState();
          }
        }
      }
    }
  }

  public void updateSubMenuLocation() {
    // check if there is a button palette associated with this button or
    // if this button is still active
    if (buttonPalette == null || !isVisible()) {
      return;
    }

    Point loc = getLocationOnScreen();
    // Places the palette directly below the button, shifted 2 pixels right.
    buttonPalette.setLocation(loc.x + 2, loc.y + rtHeight);
  }

  public void hideSubMenu() {
    // check if there is a button palette associated with this button
    if (buttonPalette == null) {
      return;
    }

    // check if the button palette is visible
    if (buttonPalette.isVisible()) {
      buttonPalette.hideAllSubMenus();
      buttonPalette.setVisible(false);
      buttonPalette.cancelDragEventForwarding();
      clearHighlight();
    }
  }

  public boolean isInExtendedButtonArea(Point p) {
    if (contains(p)) {
      return true;
    } else if (buttonPalette != null && buttonPalette.isVisible()) {
      Point myLoc = getLocationOnScreen();
      Point pbutLoc = buttonPalette.getLocationOnScreen();

      // Translates p into the palette's coordinate space. This changes the caller's Point.
      p.translate(myLoc.x - pbutLoc.x, myLoc.y - pbutLoc.y);
      return buttonPalette.isInExtendedButtonArea(p);
    }
    return false;
  }

  @Override
  protected void paintComponent(Graphics g) {
    // if there is an image icon, set it and call base class paint func. for it
    if (imageIcon != null) {
      setIcon(imageIcon);
      super.paintComponent(g);
      return;
    }
    // make sure we have some image to show
    if (image == null) {
      return;
    }

    Graphics2D g2 = (Graphics2D)g.create();
    // clear the graphics
    g2.setColor(getParent().getBackground());
    g2.fillRect(0, 0, rtWidth, rtHeight);
    // draw highlight/selection for this button
    drawHighlight(g2);
    drawSynthHighlight(g2);
    // draw the image representing this button
    g2.drawImage(image, xoffset, yoffset, this);
    // check if the button is responsible for a sub menu
    if (buttonPalette != null) {
      // draw a popup indicator for submenus
      g2.setColor(new Color(100, 100, 100));
      // The arrow uses the static default size, not the real button size, so on resized buttons it
      // can sit away from the corner.
      g2.drawLine(width - 8, height - 7, width - 4, height - 7);
      g2.drawLine(width - 7, height - 6, width - 5, height - 6);
      g2.drawLine(width - 6, height - 5, width - 6, height - 5);
    }
    g2.dispose();
  }

  //
  // Packs the button palette belonging to this button
  //
  public void pack() {
    if (buttonPalette != null) {
      buttonPalette.pack();
    }
  }

  public JToolTip createToolTip() {
    JToolTip retval = super.createToolTip();
    if (welmefen.util.UIManager.getToolTipDecorator() != null) {
      welmefen.util.UIManager.getToolTipDecorator().decorate(retval);
    }
    return retval;
  }

  /**
   * A right-click is left for mouseClicked's context menu. A press toggles this button's palette
   * and the bar's menu-open mode. The time is stored for mouseReleased's hold test.
   */
  public void mousePressed(MouseEvent e) {
    if (!parentBar.isEnabled()) {
      return;
    }

    // check for popup trigger
    if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
      return;
    }

    isDown = true;
    isHighlighted = false;
    repaint();

    e.consume();
    buttonPressedTime = e.getWhen();

    // check for sub menu control
    if (buttonPalette != null) {
      if (buttonPalette.isVisible()) {
        parentBar.setMenuOpenMode(false);
        buttonPalette.setVisible(false);
      } else {
        parentBar.setMenuOpenMode(true);
        showSubMenu();
      }
    }
  }

  public void mouseReleased(MouseEvent e) {
    if (!parentBar.isEnabled()) {
      return;
    }

    // check for popup trigger
    if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
      return;
    }

    // check if the mouse is being held down
    boolean toolMode = false;
    // A release more than 300 ms after the press counts as press-drag-release tool selection
    // through the palette.
    if (e.getWhen() - buttonPressedTime > 300) {
      toolMode = true;
    }

    // hide all submenus and unpress the button, if its not either bold nor italic
    if (commandID != 109 && commandID != 110) {
      isDown = false;
      isHighlighted = false;
      repaint();

      // perform the action
      if (contains(new Point(e.getX(), e.getY()))) {
        if (type.equals("MATHML")) {
          callBack.processCommandID(commandID, getInsertMathML());
        } else {
          callBack.processCommandID(commandID, getEntityLabel());
        }
      }

      // check for tool selection
      if (toolMode) {
        if (buttonPalette != null) {
          buttonPalette.processDragRelease(e);
        } else {
          parentBar.hideAllSubMenus();
          parentBar.setMenuOpenMode(false);
        }
        parentBar.setMenuOpenMode(false);
      } else {
        // BIGGER and SMALLER leave menus open so that they can be clicked repeatedly.
        if (buttonPalette == null
                && !label.equals("BIGGER")
                && !label.equals("SMALLER")) {
          parentBar.setMenuOpenMode(false);
          parentBar.hideAllSubMenus();
        }
      }
    } else { // handle the bold and italic buttons
      // get the element tree and the selection
      EditorPanel ep = (EditorPanel) callBack;
      String styleName = (commandID == BOLD) ? "bold" : "italic";
      if (ep.hasSelection()) {
        // determine the selection's style
        if (!stayPressed) {
          if (ep.applyStyle(styleName)) {
            stayPressed = true;
          }
        } else {
          ep.removeStyle(styleName);
          stayPressed = false;
        }
      } else {
        stayPressed = false;
      }

      if (stayPressed) {
        isDown = true;
      } else {
        isDown = false;
      }
      isHighlighted = false;
      repaint();

    }
  }

  public void mouseEntered(MouseEvent e) {
    if (!parentBar.isEnabled()) {
      return;
    }

    // clear highlights and hide submenus
    if (parentButton == null) {
      parentBar.hideOtherSubMenus(this);
    } else {
      parentButton.getPalette().hideOtherSubMenus(this);
    }

    // display a cue string
    if (cue != null && cue.length() > 0) {
      callBack.setPromptString(cue);
    } else if (chars != null && getEntityLabel().length() > 0) {
      callBack.setPromptString(getEntityLabel());
    }

    // show the submenu if appropriate
    if (parentBar.getMenuOpenMode()) {
      showSubMenu();
    }

    // highlight the button
    isHighlighted = true;
    if (!stayPressed) {
      isDown = false;
    }
    setHighlight();
  }

  public void mouseExited(MouseEvent e) {
    if (!parentBar.isEnabled()) {
      return;
    }

    isHighlighted = false;
    if (!stayPressed) {
      isDown = false;
    }

    // check additional conditions
    Point p = new Point(e.getX(), e.getY());
    // Moves the point into the palette's frame, which sits 2 pixels right and one button height
    // below, so a move into the open palette keeps it showing.
    p.translate(-2, -getSize().height);
    if (buttonPalette == null
            || !buttonPalette.isVisible()
            || !buttonPalette.contains(p)) {
      // clear the highlight if appropriate
      if (buttonPalette == null || !buttonPalette.isVisible()) {
        clearHighlight();
        callBack.setPromptString("");
      }

      // clear the menu and hide all submenus is appropriate
      if (!parentBar.getMenuOpenMode()) {
        parentBar.hideOtherSubMenus(parentButton);
      } // special case when the mouse is inside the applet but outside the
      // toolbar in the MACOS 9
      else {
        // On classic Mac OS applets, exit events arrive one button height late, so the bar's menus
        // close only after the pointer has moved two heights above the bar.
        boolean appletOnMac9 = false;
        if (((EditorPanel) callBack).getHandler().getComponent() instanceof Applet
                && SystemInfo.OS_NAME.startsWith("mac")
                && SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
          appletOnMac9 = true;
        }

        if (appletOnMac9) {
          if (parentButton == null
                  && (p.y + 2 * getSize().height) <= 0) {
            parentBar.hideAllSubMenus();
            parentBar.setMenuOpenMode(false);
          }
        } else if (parentButton == null
                && (p.y + getSize().height) <= 0) {
          parentBar.hideAllSubMenus();
          parentBar.setMenuOpenMode(false);
        }
      }
    }
  }

  public void mouseClicked(MouseEvent e) {
    if (!parentBar.isEnabled()) {
      return;
    }

    if (e.isPopupTrigger() || e.getModifiers() == InputEvent.BUTTON3_MASK) {
      JPopupMenu contextMenu = parentBar.getContextMenu();
      if (contextMenu != null) {
        contextMenu.show(this, e.getX(), e.getY());
      }
    }
  }

  public void mouseDragged(MouseEvent e) {
    if (!parentBar.isEnabled()) {
      return;
    }

    if (buttonPalette != null) {
      buttonPalette.processDragEvent(e);
    }
  }

  public void mouseMoved(MouseEvent e) {
  }

  /**
   * This value stays cached after the first call. Metrics added later are ignored.
   */
  public int getMaxAscent() {
    if (ascentAdjusted == false) {
      processAscents();
    }

    return maxAscent;
  }

  public int getMaxDescent() {
    if (descentAdjusted == false) {
      processDescents();
    }

    return maxDescent;
  }

  public int getMaxWidth() {
    if (widthAdjusted == false) {
      processWidths();
    }

    return maxWidth;
  }

  /**
   * Computes the maximum ascent across the children, lazily and only once. It needs a palette
   * holding at least one button. With no recorded ascents the mean is NaN and maxAscent stays 0. A
   * child whose ascent is more than the half-height divided by LOWER_LIMIT, and that is also an
   * outlier (more than one standard deviation above the mean, or the deviation exceeds 6), is not
   * counted and is flagged to draw as an image instead.
   */
  private void processAscents() {
    // determine the mean ascent
    int N = 0;
    int size = ascents.size();
    for (int i = 0; i < size; i++) {
      N += ascents.elementAt(i);
    }

    double mean = N / (double) (size);
    double stdDev = 0;
    for (int i = 0; i < size; i++) {
      stdDev += ((ascents.elementAt(i)) - mean) * ((ascents.elementAt(i)) - mean);
    }

    stdDev /= size;

    // compare each ascent relative to the mean
    ConfigButton b = buttonPalette.buttons.elementAt(0);
    // Half the usable height of the first child, which stands for all children. For example, with
    // height 35 and inset 2 this gives (35 - 4) / 2 = 15, so ascents up to about 42 always count.
    int h = (b.rtHeight - 2 * b.inset) / 2;
    stdDev = Math.sqrt(stdDev);
    for (int i = 0; i < size; i++) {
      int p = ascents.elementAt(i).intValue();
      // check for an upper bound
      if (h / (double) (p) > LOWER_LIMIT) {
        maxAscent = Math.max(p, maxAscent);
      } else if ((p - mean <= stdDev) && (stdDev <= 6)) {
        maxAscent = Math.max(p, maxAscent);
      } else {
        // correct the data
        buttonPalette.buttons.elementAt(i).setTreatAsImage(true);
      }
    }
    ascentAdjusted = true;
  }

  /**
   * Mirrors processAscents for descents, with the same half-height bound and the same outlier
   * rule.
   */
  private void processDescents() {
    // determine the mean descent
    int N = 0;
    int size = descents.size();
    for (int i = 0; i < size; i++) {
      N += descents.elementAt(i);
    }

    double mean = N / (double) (size);
    double stdDev = 0;
    for (int i = 0; i < size; i++) {
      stdDev += ((descents.elementAt(i)) - mean) * ((descents.elementAt(i)) - mean);
    }

    stdDev /= size;

    // compare each descent relative to the mean
    ConfigButton b = buttonPalette.buttons.elementAt(0);
    int h = (b.rtHeight - 2 * b.inset) / 2;
    stdDev = Math.sqrt(stdDev);
    for (int i = 0; i < size; i++) {
      int p = descents.elementAt(i).intValue();
      // check for an upper bound
      if (h / (double) (p) > LOWER_LIMIT) {
        maxDescent = Math.max(p, maxDescent);
      } else if ((p - mean <= stdDev) && (stdDev <= 6)) {
        maxDescent = Math.max(p, maxDescent);
      } else {
        // correct the data
        buttonPalette.buttons.elementAt(i).setTreatAsImage(true);
      }
    }
    descentAdjusted = true;
  }

  /**
   * Computes the maximum width across the children. It uses no outlier test: the sum of squares
   * below is calculated but never read. A child counts while its width is at most the usable width
   * divided by LOWER_LIMIT. For example, with width 40 and inset 2 the usable width is 36, so
   * widths up to about 102 count.
   */
  private void processWidths() {
    // determine the mean width
    int N = 0;
    int size = widths.size();
    for (int i = 0; i < size; i++) {
      N += widths.elementAt(i);
    }

    double mean = N / (double) (size);
    double stdDev = 0;
    for (int i = 0; i < size; i++) {
      stdDev += ((widths.elementAt(i)) - mean) * ((widths.elementAt(i)) - mean);
    }

    // compare each width relative to the maximum width
    ConfigButton b = buttonPalette.buttons.elementAt(0);
    int w = b.rtWidth - 2 * b.inset;
    for (int i = 0; i < size; i++) {
      int p = widths.elementAt(i).intValue();
      // check for an upper bound
      if (w / (double) (p) > LOWER_LIMIT) {
        maxWidth = Math.max(p, maxWidth);
      } else {
        buttonPalette.buttons.elementAt(i).setTreatAsImage(true);
      }
    }
    widthAdjusted = true;
  }

  /**
   * Stores one child's metrics. The second argument arrives as ascent plus descent, so it is
   * reduced back to a plain descent here. For example, (12, 16, 20) records ascent 12, descent 4
   * and width 20. The three vectors grow in step, one entry per child, and their index must match
   * the child's index in buttonPalette.buttons.
   */
  public void adjustButtonAlignment(int ascent, int descent, int width) {
    // adjust the font ascent, descent and width for this character
    descent -= ascent;

    ascents.addElement(new Integer(ascent));
    descents.addElement(new Integer(descent));
    widths.addElement(new Integer(width));
  }

  /**
   * Metrics for a glyph run: the tallest ascent, the deepest descent and the summed width. Each
   * glyph's font is set as a side effect. A small button (height 25 or less) gets BIG_TOOLBAR_FONT
   * and a larger one gets SMALL_TOOLBAR_FONT, and this choice depends on amc, not on this button.
   */
  public void adjustButtonAlignment(ExtendedChar[] c, ConfigButton amc) {

    // adjust the font ascent, descent and width for these characters
    int inset = 0;
    int descent = 0;
    int width = 0;
    for (int i = 0; i < c.length; i++) {

      // build the font for this character
      if (amc.isSmallSizedButton()) {
        c[i].setFont(ConfigToolbar.BIG_TOOLBAR_FONT);
      } else {
        c[i].setFont(ConfigToolbar.SMALL_TOOLBAR_FONT);
      }

      if (inset < c[i].getAscent()) {
        inset = c[i].getAscent();
      }

      if (descent < c[i].getDescent()) {
        descent = c[i].getDescent();
      }

      width += c[i].getWidth();
    }

    // Passes ascent plus descent because the three-argument overload subtracts the ascent again.
    adjustButtonAlignment(inset, inset + descent, width);
  }

  /**
   * Same as the ExtendedChar[] overload, but it maps each character of the string itself and uses
   * this button's size to pick the font.
   */
  public void adjustButtonAlignment(String entityString) {

    // adjust the font ascent, descent and width for this character
    int inset = 0;
    int descent = 0;
    int width = 0;
    for (int i = 0; i < entityString.length(); i++) {

      // build the font for this character
      ExtendedChar ec = FontMapper.get(entityString.charAt(i));

      if (isSmallSizedButton()) {
        ec.setFont(ConfigToolbar.BIG_TOOLBAR_FONT);
      } else {
        ec.setFont(ConfigToolbar.SMALL_TOOLBAR_FONT);

      }

      if (inset < ec.getAscent()) {
        inset = ec.getAscent();
      }

      if (descent < ec.getDescent()) {
        descent = ec.getDescent();
      }

      width += ec.getWidth();
    }

    adjustButtonAlignment(inset, inset + descent, width);
  }

  /**
   * Parses the cue into glyphs. "#x" is followed by exactly four hex digits and a bare "#" by
   * exactly four decimal digits, so "#x03B1" and "#0945" each become one character. A code that
   * fails to parse falls back to the literal '#', and the digits after it are then read as plain
   * characters. A '#' too close to the end of the cue throws StringIndexOutOfBoundsException,
   * which this loop does not catch.
   */
  protected ExtendedChar[] parseCue() {

    Vector cueVector = new Vector();

    // parse the string and add math characters to the extended char vector
    for (int i = 0; i < cue.length(); i++) {
      if (cue.charAt(i) == '#') {
        try {

          // handle a hexadecimal code
          if (cue.charAt(i + 1) == 'x') {
            cueVector.addElement(FontMapper.get((char) Integer.parseInt(cue.substring(i + 2, i + 6), 16)));
            // Skips the 'x' and the four hex digits; the loop's own i++ then steps past the last
            // digit.
            i += 5;
          } // handle a decimal code
          else {
            cueVector.addElement(FontMapper.get((char) Integer.parseInt(cue.substring(i + 1, i + 5))));
            // Skips the four decimal digits; the loop's own i++ moves on to the next character.
            i += 4;
          }
        } catch (NumberFormatException nfe) {
          // The substring shown in this message can itself throw when fewer than six characters
          // remain after i.
          System.out.println(Messages.getString("Malformed numerical code {0} in Toolbar button. Treating as literal string",cue.substring(i, i + 6)));
          cueVector.addElement(FontMapper.get(cue.charAt(i)));
        }
      } // plain character
      else {
        cueVector.addElement(FontMapper.get(cue.charAt(i)));
      }
    }

    ExtendedChar[] retval = new ExtendedChar[cueVector.size()];
    for (int i = 0; i < retval.length; i++) {
      retval[i] = (ExtendedChar) cueVector.elementAt(i);
    }

    return retval;
  }

  /**
   * Syncs the pressed state of bold (109) and italic (110) with the current selection's style, and
   * repaints only on a change.
   */
  public void updateStyleButtonState() {
    boolean oldState = stayPressed;
    String state = ((EditorPanel) callBack).getSelectionStyle();
    if (commandID == BOLD && state.indexOf("bold") > -1) {
      stayPressed = true;
    } else if (commandID == ITALIC && state.indexOf("italic") > -1) {
      stayPressed = true;
    } else {
      stayPressed = false;
    }

    if (stayPressed != oldState) {
      isDown = stayPressed;
      repaint();
    }
  }

  /**
   * A height of 25 or less counts as small, and such a button deliberately gets the big toolbar
   * font.
   */
  public boolean isSmallSizedButton() {
    if (rtHeight <= 25) {
      return true;
    }
    return false;
  }
}
