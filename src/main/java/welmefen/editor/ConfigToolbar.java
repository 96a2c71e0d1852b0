/*
 * Builds a single-row toolbar panel of ConfigButton and separator components, placed by an inner
 * layout that lines every child up left to right at one y. Each button's character metrics arrive
 * through adjustButtonAlignment and go into three lists kept parallel to the buttons vector. The
 * first getMaxAscent, getMaxDescent or getMaxWidth call after a reset folds its list into a shared
 * maximum and flags outlying buttons to be drawn as images; resetAdjustmentState makes those
 * passes run again. Presses on the panel itself close open sub-menus, and an optional popup lets a
 * button's command be sent to the callback or the button be deleted.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;
import welmefen.resources.Messages;
import welmefen.util.SystemInfo;

public class ConfigToolbar
    extends JPanel
    implements MouseListener
{
    /**
     * Loops below are bounded by numButtons rather than by this vector, so that count has to stay
     * equal to its size.
     */
    private Vector<ConfigButton> buttons;
    private int numButtons;
    /**
     * Counted by addSeparator and read only by getPreferredWidth, at 4 pixels each.
     */
    private int numSeparators;
    private ConfigCallback callBack;
    private Window mainFrame;
    /**
     * Set through setMenuOpenMode; mousePressed and a mouseExited through the top edge turn it
     * off.
     */
    private boolean menuOpenMode;
    private String configString;
    private JPopupMenu contextMenu;

    /** Store the maximum ascent of characters used on toolbar buttons */
    private int maxAscent;

    /** Store the maximum descent of characters used on toolbar buttons */
    private int maxDescent;

    /** Store the maximum width of characters used on toolbar buttons */
    private int maxWidth;

    /** List of ascents for character images used on ConfigToolbar buttons (Integer) */
    private Vector<Integer> ascents;

    /** List of descents for character images used on ConfigToolbar buttons (Integer) */
    private Vector<Integer> descents;

    /** List of widths for character images used on ConfigToolbar buttons (Integer) */
    private Vector<Integer> widths;

    /** Have the ascent entries been adjusted? */
    private boolean ascentAdjusted;

    /** Have the descent entries been adjusted? */
    private boolean descentAdjusted;

    /** Have the width entries been adjusted? */
    private boolean widthAdjusted;

    /**
     * Controls the lighter and darker edge lines in paintComponent and the layout's vertical
     * padding; the padding is read once when the layout is built in the constructor, so later
     * changes affect only painting.
     */
    boolean doBorder = false;

    public static final int SMALL_FONTSIZE = 24;
    public static final int BIG_FONTSIZE = 36;

    /**
     * Filled in by the static block with a serif family chosen by operating system;
     * adjustButtonAlignment sets one of the two on each character before measuring it.
     */
    public static Font SMALL_TOOLBAR_FONT;
    public static Font BIG_TOOLBAR_FONT;

    /**
     * -1 means no fixed size has been set; addEquationToToolbar passes these values straight to
     * new buttons.
     */
    private int fixedBtnHeight = -1;
    private int fixedBtnWidth = -1;
    private boolean buttonImgCentered = false;

    /**
     * While false, getContextMenu returns null and the popup is never built.
     */
    private boolean contextMenuEnabled = false;

    static {
        // Mac OS X gets Times, OS names starting with sun or linux get the logical serif font, and
        // anything else gets TimesRoman.
        String fontName;
        if (SystemInfo.isMacOSX()) {
            fontName = "Times";
        } else {
            if (SystemInfo.OS_NAME.startsWith("sun") ||
                SystemInfo.OS_NAME.startsWith("linux")) {
                fontName = "serif";
            } else {
                fontName = "TimesRoman";
            }
        }

        SMALL_TOOLBAR_FONT = new Font(fontName, Font.PLAIN, SMALL_FONTSIZE);
        BIG_TOOLBAR_FONT = new Font(fontName, Font.PLAIN, BIG_FONTSIZE);
    }

    public ConfigToolbar(ConfigCallback configCallback, Window frame,
                         Color backgroundColor) {

        numButtons = 0;
        numSeparators = 0;
        menuOpenMode = false;
        configString = "";
        ascents = new Vector<Integer>();
        descents = new Vector<Integer>();
        widths = new Vector<Integer>();
        callBack = configCallback;
        mainFrame = frame;
        buttons = new Vector<ConfigButton>();
        setBorder(BorderFactory.createEmptyBorder(0, 0, 2, 0));
        // The maxima start at 1 and the process passes only ever raise them with Math.max; neither
        // resetAdjustmentState nor clear lowers them again.
        maxAscent = maxDescent = maxWidth = 1;

        FontBroker.initialize(true);

        // The callback is cast to EditorPanel; if that or the call throws, the empty catch
        // swallows it and doBorder keeps its false default.
        try {
            if (((EditorPanel)callBack).isRunningInApplet()) {
                doBorder = false;
            }
        }
        catch (Exception e) {
        }

        // The layout is created only after doBorder is settled, because its constructor reads
        // doBorder to pick the vertical padding.
        setLayout(new MyFlowLayout(FlowLayout.LEFT, 0, 0));
        // Presses on the panel area beside or between buttons reach mousePressed below.
        addMouseListener(this);
    }

    public ConfigButton addButton() {
        // Clears every button's image flag and marks all three maxima stale before adding, so the
        // next getMax call reclassifies; the labelled overloads skip this step.
        resetAdjustmentState();

        return addButton("");
    }

    public ConfigButton addButton(String labelText) {
        numButtons++;
        ConfigButton button = new ConfigButton(callBack, mainFrame, this, labelText);
        // Appended to both buttons and the panel, so here the two keep the same order.
        buttons.addElement(button);
        this.add(button);
        return button;
    }


    public ConfigButton addButton(String labelText, int position) {
        numButtons++;
        ConfigButton button = new ConfigButton(callBack, mainFrame, this, labelText);
        buttons.addElement(button);
        // The panel position follows the given index, which counts separators too, while buttons
        // still appends at its end, so the two orders can differ after this call.
        add(button, position);
        return button;
    }

    public boolean removeButton(ConfigButton button) {
        int buttonIndex = buttons.indexOf(button);
        // A button not in the toolbar returns false and leaves every list untouched.
        if ( buttonIndex < 0 ) return false;

        buttons.removeElementAt(buttonIndex);
        numButtons--;

        remove(button);

        // The metric lists are trimmed at the button's index, which assumes exactly one
        // adjustButtonAlignment entry was recorded per button in buttons order; a shorter list
        // throws ArrayIndexOutOfBoundsException here.
        ascents.removeElementAt(buttonIndex);
        descents.removeElementAt(buttonIndex);
        widths.removeElementAt(buttonIndex);
        resetAdjustmentState();

        return true;
    }


    public void addSeparator() {
        // Separators go only into the panel, not into buttons, so they have no metric entries.
        add(new ToolbarSeparator(4, this));
        numSeparators++;
    }

    public int getMaxAscent() {
        // The first call after a reset runs processAscents, which both raises maxAscent and marks
        // outlier buttons as images; later calls return the cached value.
        if (ascentAdjusted == false) {
            processAscents();
        }

        return maxAscent;
    }

    public int getMaxDescent() {
        // Same caching as getMaxAscent, using processDescents.
        if (descentAdjusted == false) {
            processDescents();
        }

        return maxDescent;
    }

    public int getMaxWidth() {
        // Same caching as getMaxAscent, using processWidths.
        if (widthAdjusted == false) {
            processWidths();
        }

        return maxWidth;
    }


    private void resetAdjustmentState() {
        for (int index = 0; index < buttons.size(); index++) {
            ConfigButton button = buttons.elementAt(index);
            // Undoes every image flag a process pass set, so the next pass starts with all buttons
            // treated as text.
            button.setTreatAsImage(false);
        }

        ascentAdjusted = descentAdjusted = widthAdjusted = false;
    }

    /** Process all the ascents and pick out the ones that don't fit in */
    private void processAscents() {
        /* First get the mean */
        int total = 0;
        int count = ascents.size();
        for (int index = 0; index < count; index++) {
            total += ascents.elementAt(index).intValue();
        }

        // Population statistics: the mean over all entries, then the square root of the average
        // squared deviation. Ascents 20, 22 and 30 give mean 24 and a standard deviation of about
        // 4.3.
        double mean = (double)total/(double)count;

        /* Next tally up the variance */
        double variance = 0.0;
        for (int index = 0; index < count; index++) {
            variance += ((ascents.elementAt(index).intValue() - mean) *
                         (ascents.elementAt(index).intValue() - mean));
        }

        /* Get the standard deviation */
        double stdDeviation = Math.sqrt(variance/(double)count);

        // The limit comes from the first button only, so every entry is judged against its
        // rtHeight and inset; half the inner height is the allowed ascent.
        ConfigButton button = buttons.elementAt(0);
        double maxCharHeight = (button.rtHeight - 2*button.inset)/2;

        /* Now lop off the ones that are more than one standard deviation above the mean */
        for (int index = 0; index < count; index++) {
            int asc = ascents.elementAt(index).intValue();

            // An ascent is kept when the half-height is more than 0.35 of it, that is when it is
            // under about 2.86 times the half-height; with a half-height of 10, an ascent of 28
            // passes (0.357) but 29 fails (0.345).
            if (maxCharHeight/(double)asc > 0.35f) {
                maxAscent = Math.max(asc, maxAscent);
            }
            else if (asc - mean <= stdDeviation && stdDeviation <= 6) {
                maxAscent = Math.max(asc, maxAscent);
            }
            else {
                // Outliers leave maxAscent unchanged; their button is drawn as an image instead.
                buttons.elementAt(index).setTreatAsImage(true);
            }
        }

        ascentAdjusted = true;
    }

    /** Process all the descents and pick out the ones that don't fit in */
    private void processDescents() {
        /* First get the mean */
        int total = 0;
        int count = descents.size();
        for (int index = 0; index < count; index++) {
            total += descents.elementAt(index).intValue();
        }

        double mean = (double)total/(double)count;

        /* Next tally up the variance */
        double variance = 0.0;
        for (int index = 0; index < count; index++) {
            variance += ((descents.elementAt(index).intValue() - mean) *
                         (descents.elementAt(index).intValue() - mean));
        }

        /* Get the standard deviation */
        double stdDeviation = Math.sqrt(variance/(double)count);

        ConfigButton button = buttons.elementAt(0);
        double maxCharHeight = (button.rtHeight - 2*button.inset)/2;

        /* Now lop off the ones that are more than one standard deviation above the mean */
        for (int index = 0; index < count; index++) {
            int desc = descents.elementAt(index).intValue();

            // Same 0.35 ratio and one-deviation rule as for ascents; with a positive limit, a
            // descent of 0 makes the ratio infinite, so it always passes.
            if (maxCharHeight/(double)desc > 0.35f) {
                maxDescent = Math.max(desc, maxDescent);
            }
            else if (desc - mean <= stdDeviation && stdDeviation <= 6) {
                maxDescent = Math.max(desc, maxDescent);
            }
            else {
                buttons.elementAt(index).setTreatAsImage(true);
            }
        }

        descentAdjusted = true;
    }

    /** Process all the widths and pick out the ones that don't fit in */
    private void processWidths() {
        /* First get the mean */
        int total = 0;
        int count = widths.size();
        for (int index = 0; index < count; index++) {
            total += widths.elementAt(index).intValue();
        }

        double mean = (double)total/(double)count;

        /* Next tally up the variance */
        double variance = 0.0;
        for (int index = 0; index < count; index++) {
            variance += ((widths.elementAt(index).intValue() - mean) *
                         (widths.elementAt(index).intValue() - mean));
        }

        ConfigButton button = buttons.elementAt(0);
        // Widths use the whole inner width of the first button, not half, and have no deviation
        // test: a run wider than about 2.86 times the inner width becomes an image.
        double maxCharWidth = button.rtWidth - 2*button.inset;

        /* Now mark the ones that are too wide for the button as images */
        for (int index = 0; index < count; index++) {
            int wid = widths.elementAt(index).intValue();

            if (maxCharWidth/(double)wid > 0.35f) {
                maxWidth = Math.max(wid, maxWidth);
            }
            else {
                buttons.elementAt(index).setTreatAsImage(true);
            }
        }

        widthAdjusted = true;
    }


    /** The second argument is the total height (ascent plus descent). */
    public void adjustButtonAlignment(int ascent, int height, int width) {
        // Descent is derived, so ascent 25 with height 33 stores descent 8; the three appends keep
        // the lists the same length.
        int descent = height - ascent;
        ascents.addElement(new Integer(ascent));
        descents.addElement(new Integer(descent));
        widths.addElement(new Integer(width));
    }

    /**
     * Measures a button's character run: ascent and descent are the largest over all chars, and
     * width is their sum. Chars of 20/5/12 and 25/8/14 (ascent/descent/width) give ascent 25,
     * height 33 and width 26.
     */
    public void adjustButtonAlignment(ExtendedChar[] chars, ConfigButton button) {
        int ascent = 0;
        int descent = 0;
        int width = 0;

        for (int index = 0; index < chars.length; index++) {
            // A button reporting isSmallSizedButton has its chars measured in the 36-point font,
            // and any other button in the 24-point one.
            if (button.isSmallSizedButton()) {
                chars[index].setFont(BIG_TOOLBAR_FONT);
            }
            else {
                chars[index].setFont(SMALL_TOOLBAR_FONT);
            }

            if (ascent < chars[index].getAscent()) {
                ascent = chars[index].getAscent();
            }

            if (descent < chars[index].getDescent()) {
                descent = chars[index].getDescent();
            }

            width += chars[index].getWidth();
        }

        adjustButtonAlignment(ascent, ascent + descent, width);
    }

    public boolean getMenuOpenMode() {
        return menuOpenMode;
    }

    public void setMenuOpenMode(boolean menuOpenMode) {
        this.menuOpenMode = menuOpenMode;
    }

    public Vector<ConfigButton> getToolbarButtons() {
        // Returns the live vector, so callers that change it bypass numButtons and the metric
        // lists.
        return buttons;
    }

    /**
     * Clears all the highlights from the buttons.
     */

    public void clearHighlights() {
        // Bounded by numButtons, so it relies on that count matching buttons.
        for (int i = 0 ; i < numButtons; i++) {
            buttons.elementAt(i).clearHighlight();
        }
    }

    public void hideAllSubMenus() {
        // Passing null excludes no button, so every button with a palette is considered for
        // hiding.
        hideOtherSubMenus(null);
    }

    public void hideOtherSubMenus(ConfigButton cbutton) {
        try {
            for (int i = 0 ; i < numButtons; i++ ) {
                ConfigButton button = buttons.elementAt(i);
                // The palette's hideOtherSubMenus runs for every button that has one, cbutton
                // included, before the identity test; a true result from the palette keeps that
                // button's sub-menu open.
                if (button.getPalette() != null &&
                    !button.getPalette().hideOtherSubMenus(cbutton) &&
                    button != cbutton)
                    {
                    button.hideSubMenu();
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException arg) {
            // Array bounds errors are ignored.
        }
    }

    public void makeImages() {
        // Two passes: every button builds its images first, then every button is asked to repaint.
        for (int i = 0 ; i < numButtons; i++ )
            buttons.elementAt(i).makeImages();
        for (int i = 0 ; i < numButtons; i++ )
            buttons.elementAt(i).repaint();
    }

    public void pack() {
        for (int i = 0 ; i < numButtons; i++ )
            buttons.elementAt(i).pack();
    }

    public int getPreferredWidth() {
        int w = 0;
        for (int i = 0; i < numButtons ; i++ ) {
            w += buttons.elementAt(i).rtWidth;
        }
        // Sum of button widths plus 4 per separator plus 2, so three 30-pixel buttons and one
        // separator give 90 + 4 + 2 = 96. The layout's own size uses each separator's actual width
        // and the insets instead.
        return w + (4*numSeparators) + 2 ;
    }

    protected void paintComponent(Graphics g) {
        // Fills the whole panel with its background without calling the superclass, then restores
        // the caller's colour on the Graphics.
        Color c = g.getColor();

        g.setColor(this.getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        if (doBorder) {
            // The border is a lighter line along the bottom row and a darker one along the top.
            g.setColor(this.getBackground().brighter());
            g.drawLine(0, this.getSize().height - 1,
                       this.getSize().width, this.getSize().height - 1);

            g.setColor(this.getBackground().darker());
            g.drawLine(0, 0, this.getSize().width, 0);
        }

        g.setColor(c);
    }

    public void mousePressed(MouseEvent mevt) {
        // Reached for presses on the panel itself, not on child buttons; it closes every sub-menu.
        menuOpenMode = false;
        hideAllSubMenus();
    }

    public void mouseReleased(MouseEvent mevt) {
    }

    public void mouseEntered(MouseEvent mevt) {
    }

    public void mouseExited(MouseEvent mevt) {
        // A y of 0 or less means the pointer left through the top edge; leaving any other way
        // keeps menus open.
        if (mevt.getY() <= 0) {
            hideAllSubMenus();
            setMenuOpenMode(false);
        }
    }

    public void mouseClicked(MouseEvent mevt) {
    }

    public void clear() {
        // Empties each button's palette and removes the button from the panel, then drops all
        // buttons and metric entries; the Enumeration is finished before removeAllElements, so the
        // vector is not changed while it is walked.
        Enumeration elements = buttons.elements();
        while (elements.hasMoreElements()) {
            ConfigButton aButton = (ConfigButton)elements.nextElement();
            if (aButton.getPalette() != null) {
                aButton.getPalette().clear();
            }
            remove(aButton);
        }

        buttons.removeAllElements();
        numButtons = 0;
        ascents.removeAllElements();
        descents.removeAllElements();
        widths.removeAllElements();
    }

    public JPopupMenu getContextMenu() {
        if (contextMenuEnabled == false) {
            return null;
        }

        // Built on the first enabled call and then reused, so its owner button is whichever one
        // show last set.
        if (contextMenu == null) {
            contextMenu = new ConfigButtonContextMenu(this);
        }

        return contextMenu;
    }

    public void setConfiguration(String configPath) {
        configString = configPath;
    }

    public String getConfiguration() {
        return configString;
    }

    public void setFixedButtonHeight(int size) {
        fixedBtnHeight = size;
    }

    public int getFixedButtonHeight() {
        return fixedBtnHeight;
    }

    public void setFixedButtonWidth(int size) {
        fixedBtnWidth = size;
    }

    public int getFixedButtonWidth() {
        return fixedBtnWidth;
    }

    public void setButtonImageCentered(boolean toCenter) {
        buttonImgCentered = toCenter;
    }

    public boolean isButtonImageCentered() {
        return buttonImgCentered;
    }

    public void setContextMenuEnabled(boolean isEnabled) {
        contextMenuEnabled = isEnabled;
    }

    /**
     * Adds an image button that both displays and inserts the same MathML. The fixed sizes, -1
     * unless set, and the image flag are applied before makeImages runs, and revalidate makes the
     * layout place the new button.
     */
    public void addEquationToToolbar(String mathML) {
        ConfigButton cbutton = addButton("");

        cbutton.setHeight(fixedBtnHeight);
        cbutton.setWidth(fixedBtnWidth);
        cbutton.setTreatAsImage(true);
        cbutton.setDisplayMathML(mathML);
        cbutton.setInsertMathML(mathML);
        cbutton.determineCommandID();
        cbutton.makeImages();

        revalidate();
    }

    public void addEquationToToolbar(String mathML, ConfigButton after) {
        ConfigButton cbutton = null;

        // Get the index of the given button so we can place the new one there
        int afterIndex = getComponentIndex(after);
        // Adding at after's own index shifts after one place right, so the new button lands just
        // before it; if after is not in the panel, the new button goes to the end.
        if (afterIndex >= 0) {
            cbutton = addButton("", afterIndex);
        }
        else {
            cbutton = addButton("");
        }

        cbutton.setHeight(fixedBtnHeight);
        cbutton.setWidth(fixedBtnWidth);
        cbutton.setTreatAsImage(true);
        cbutton.setDisplayMathML(mathML);
        cbutton.setInsertMathML(mathML);
        cbutton.determineCommandID();
        cbutton.makeImages();

        revalidate();
    }

    /**
     * Searches the panel's components, so the index counts separators, unlike an index into
     * buttons; it returns -1 when the button is absent.
     */
    private int getComponentIndex(ConfigButton button) {
        int index = -1;

        for (int index2 = 0; index2 < getComponentCount(); index2++) {
            if (getComponent(index2) == button) {
                index = index2;
                break;
            }
        }

        return index;
    }


    /**
     * Places children in one unwrapped row and sizes the panel to fit them; these overrides never
     * read the alignment or gaps passed to the superclass.
     */
    private class MyFlowLayout extends FlowLayout {
        private int hPadding = 1;
        private int vPadding = 0;

        /**
         * Creates a flow layout manager with the given alignment and
         * horizontal gap and vertical gap.
         *
         * @param align is one of <CODE>LEFT</CODE>, <CODE>RIGHT</CODE>,
         * <CODE>CENTER</CODE>
         * @param hgap the horizontal gap
         * @param vgap the vertical gap
         */
        public MyFlowLayout(int align, int hgap, int vgap) {
            super (align, hgap, vgap);
            // Read once here: with doBorder false the row sits 1 pixel down, with it true 2
            // pixels.
            vPadding = doBorder ? 2 : 1;
        }

        /**
         * Lays out the toolbar's buttons and separators in a single row.
         * @param target the container.
         */
        public void layoutContainer(Container target) {
            synchronized (target.getTreeLock()) {
                Insets insets = target.getInsets();

                int curX = insets.left + hPadding ;
                int curY = insets.top + vPadding ;

                // Takes the toolbar's children, not target's; the two match because the
                // constructor installs this layout on the toolbar itself.
                Component[] children = getComponents();

                for(int i = 0; i < children.length; i++) {
                    if (children[i] instanceof ConfigButton) {
                        ConfigButton button = (ConfigButton)children[i];
                        // Only the location is set here, not the size, and x advances by rtWidth
                        // rather than by the component's current width; children of any other type
                        // are neither placed nor counted.
                        button.setLocation(curX, curY);

                        curX += button.rtWidth;
                    }
                    else if (children[i] instanceof ToolbarSeparator) {
                        ToolbarSeparator separator = (ToolbarSeparator)children[i];
                        separator.setLocation(curX, curY);

                        curX += (separator.getWidth());
                    }
                }
            }
        }

        /**
         * Returns the minimum dimensions needed to lay out the buttons
         * and separators of the toolbar.
         * @param target the component which needs to be laid out
         */
        public Dimension minimumLayoutSize(Container target) {
            synchronized (target.getTreeLock()) {
                Insets insets = target.getInsets();

                int totalWidth = 0;
                int maxHeight = 0;

                // Two 30x40 buttons and a separator 4 wide, with no insets and vPadding 1, give 30
                // + 30 + 4 + 2 = 66 by 40 + 2 = 42.
                Component[] children = ConfigToolbar.this.getComponents();

                for(int i = 0; i < children.length; i++) {
                    if (children[i] instanceof ConfigButton) {
                        ConfigButton button = (ConfigButton)children[i];

                        totalWidth += button.rtWidth;

                        if (button.rtHeight > maxHeight) {
                            maxHeight = button.rtHeight;
                        }
                    }
                    else if (children[i] instanceof ToolbarSeparator) {
                        ToolbarSeparator separator = (ToolbarSeparator)children[i];

                        totalWidth += separator.getWidth();
                    }
                }

                return new Dimension(totalWidth + insets.left + insets.right + 2*hPadding,
                                     maxHeight + insets.top + insets.bottom + 2*vPadding);
            }
        }

        /**
         * Returns the preferred dimensions for this layout, which are
         * the same as the minimum dimensions.
         * @param target the component which needs to be laid out
         */
        public Dimension preferredLayoutSize(Container target) {
            return minimumLayoutSize(target);
        }
    }


    /**
     * Popup for a toolbar button: Insert sends that button's command to the callback, and Delete
     * removes the button from the toolbar.
     */
    private class ConfigButtonContextMenu
        extends JPopupMenu
        implements ActionListener, CommandIDConstants
    {
        private ConfigToolbar toolbar;

        private ConfigButton ownerButton;

        public ConfigButtonContextMenu(ConfigToolbar owner) {
            toolbar = owner;

            initUI();
        }

        public void actionPerformed(ActionEvent aevt) {
            // The menu hides first, then the action command set in initUI picks the action; any
            // other command only hides it.
            setVisible(false);

            String name = aevt.getActionCommand();

            if (name.equals("Insert")) {
                insertButton();
            }
            else if (name.equals("Delete")) {
                removeButton();
            }
            else if (name.equals("Properties")) {
                showButtonProperties();
            }
        }

        public void show(Component invoker, int x, int y) {
            // The invoker is cast to ConfigButton, so showing this menu on any other component
            // throws ClassCastException; the stored button is what Insert and Delete act on.
            ownerButton = (ConfigButton)invoker;
            super.show(invoker, x, y);
        }

        private void initUI() {
            JMenuItem menuItem = new JMenuItem(Messages.getString("Insert"));
            menuItem.setActionCommand("Insert");
            menuItem.setFont(UIConstants.MENU_FONT);
            menuItem.addActionListener(this);
            add(menuItem);

            menuItem = new JMenuItem(Messages.getString("Delete"));
            menuItem.setActionCommand("Delete");
            menuItem.setFont(UIConstants.MENU_FONT);
            menuItem.addActionListener(this);
            add(menuItem);
        }


        private void insertButton() {
            // MATHML buttons send their insert MathML with the command ID; others send their
            // entity label.
            if (ownerButton.getType().equals("MATHML")) {
                callBack.processCommandID(ownerButton.getCommandID(),
                                          ownerButton.getInsertMathML());
            }
            else {
                callBack.processCommandID(ownerButton.getCommandID(),
                                          ownerButton.getEntityLabel());
            }
        }

        private void removeButton() {
            // Only top-level buttons are removed; for a button with a parent button nothing is
            // removed, but the toolbar is still revalidated and repainted.
            if (ownerButton.getParentButton() == null) {
                toolbar.removeButton(ownerButton);
            }

            toolbar.revalidate();
            toolbar.repaint();
        }

        private void showButtonProperties() {
        }
    }
}
