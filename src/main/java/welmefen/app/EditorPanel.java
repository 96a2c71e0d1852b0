package welmefen.app;

import com.ms.security.PermissionID;
import com.ms.security.PolicyEngine;

import java.applet.Applet;
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import netscape.security.PrivilegeManager;

import welmefen.action.Message;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.TNormalizationException;
import welmefen.constants.UIConstants;
import welmefen.editor.BlinkAdaptor;
import welmefen.editor.BrowserControl;
import welmefen.editor.ClipboardWindow;
import welmefen.editor.ConfigCallback;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.Cursor;
import welmefen.editor.CursorLocationEvent;
import welmefen.editor.CursorLocationListener;
import welmefen.editor.EditController;
import welmefen.editor.PalettesToolbar;
import welmefen.editor.ProcessCommand;
import welmefen.editor.SelectionAttributes;
import welmefen.editor.SymbolPaletteDialog;
import welmefen.editor.TabbedToolbar;
import welmefen.editor.Template;
import welmefen.editor.WebEQInputHandler;
import welmefen.editor.WebEQScrollPane;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MAlignMark;
import welmefen.schema.MO;
import welmefen.schema.MPhantom;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.Normalizer;
import welmefen.schema.TextNode;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.CharFilter;
import welmefen.util.EquationUtilities;
import welmefen.util.ErrorHandler;
import welmefen.util.ErrorHandlerInterface;
import welmefen.util.ForeignAttributes;
import welmefen.util.HelpInfo;
import welmefen.util.OutputHandler;
import welmefen.util.SystemInfo;
import welmefen.util.VersionInfo;

/**
 * WebEQ editor Swing component
 */
public class EditorPanel extends JPanel implements EditController, ClipboardOwner, AttributeConstants, CommandIDConstants, ConfigCallback, EditorComponent, Serializable {
    /* data members */
    protected Handler handler;
    protected WebEQInputHandler ih;
    protected EEquation eq;
    private Parser parser;
    private Cursor cursor;
    private BlinkAdaptor blinker;

    /**
     * Zoom factors in percent, in ascending order; eqMagnify and eqShrink step through them. The
     * default index 2 gives 150.
     */
    public static final int[] DEFALT_ZOOM_TABLE = new int[]
    {67, 100, 150, 200, 300, 400, 500, 600};
    public static final int DEFAULT_ZOOM_INDEX = 2;
    public static final int DEFAULT_POINTSIZE = BoxUtilities.screenToInternalDPI(12);
    public static final int DEFAULT_ZOOM_FACTOR = DEFALT_ZOOM_TABLE[DEFAULT_ZOOM_INDEX];
    /**
     * This starts as the shared static array, so writing into the array returned by getZoomTable()
     * changes it for every panel still using the default.
     */
    private int[] zoomTable = DEFALT_ZOOM_TABLE;
    protected int zoomIndex = DEFAULT_ZOOM_INDEX;
    private int pointSize = DEFAULT_POINTSIZE;
    private boolean zoomingEnabled = true;

    /**
     * The box from the last cut or copy. eqPaste prefers it over the system clipboard.
     */
    protected Box       clipboard;
    protected Clipboard systemClipboard;

    protected static final int VENDOR_NETSCAPE 		= 1;
    protected static final int VENDOR_MICROSOFT 		= 2;
    protected static final int VENDOR_OTHER 			= 0;
    protected int vendor;

    /**
     * syntaxFlag is true while the equation shows the validation copy; safeRoot then holds the
     * real tree.
     */
    private boolean syntaxFlag = false;
    private boolean syntaxOK = false;
    private Box     safeRoot;

    protected ErrorHandlerInterface errH;

    protected PalettesToolbar palToolbar;
    protected ConfigToolbarParser     toolbarParser = new ConfigToolbarParser();
    protected JPanel           toolbarContainer;
    protected JPanel           designViewPanel;
    protected WebEQScrollPane      scrollpane;
    private SymbolPaletteDialog symbolPaletteDialog;
    protected ClipboardWindow  clipboardWindow;
    protected SelectionAttributes sAttribs = new SelectionAttributes();

    protected String palToolbarConfig = "<tb><incl name=#standard/></tb>";
    protected String toolbarName = "#standard";

    /**
     * Toolbars are cached by name, so switching back reuses the toolbar already built.
     */
    private Hashtable<String, PalettesToolbar> loadedPalToolbars = new Hashtable<String, PalettesToolbar>(10);
    private Hashtable<String, TabbedToolbar> loadedTabToolbars = new Hashtable<String, TabbedToolbar>(10);
    /**
     * Markup set before the equation is shown; startEditing applies it.
     */
    private String mathmlString = null;

    /* Menubar and Contextmenu */
    protected Window        window;
    protected JApplet       ownerApplet;
    JPopupMenu sourcePopupMenu;
    protected SimpleContextMenu contextMenu;
    protected boolean isContextMenuEnabled = true;

    // UI
    protected Color myColor = UIConstants.MAIN_PANEL_BACKGROUND;
    protected Color myColorDark = UIConstants.BUTTON_PANEL_BACKGROUND;

    /* constants */
    public static final Color DEFAULT_FOREGROUND 	= Color.black;
    public static final Color DEFAULT_BACKGROUND 	= Color.white;

    // Key codes not defined in the JDK
    private static final int MS_COMMA    = 188;
    private static final int MS_UNDERSCORE = 189;
    private static final int MS_PERIOD    = 190;

    /**
     * view constants
     */
    protected int currentView = DESIGN_VIEW;
    public static final int DESIGN_VIEW = 0;
    public static final int SOURCE_VIEW = 1;

    /**
     * mode constants
     */
    protected int mode = TOOLBAR_ONLY;
    public static final int TOOLBAR_ONLY     			= 0x0;
    public static final int TOOLBAR_AND_STATUSLINE 	= 0x1;
    public static final int ALL_MODE     				= 0x2;

    /**
     * Equation input/save properties
     */
    protected boolean autoItalics = true;
    protected boolean autoFunctions = false;
    protected boolean autoStretchy = true;
    protected boolean isUpperGreekNormal = true;
    protected int spacebarBehavior = 0;
    protected Color eqBackground = null;
    protected Color eqForeground = null;
    protected String displayStyle = null;

    // host environment
    protected Object host;

    private boolean unsignedClipboardEnabled = false;
    protected boolean scrollbarDisabled = false;
    protected boolean keyboardShortcutEnabled = true;

    protected boolean readOnlyMode = false;
    protected boolean eqInitialized = false;
    protected boolean eqShown = false;
    protected boolean toolbarChanged = false;
    protected boolean tbShown = false; // for intelligent hiding/showing toolbars
    protected boolean isValidMathML;

    private static final String MAIN_HELP_ID = "O606"; // for editor main
    protected static final String EMPTY_EQUATION = "<math><mrow></mrow></math>";
    
    public static final int FILE_LOAD_ERROR = 1;
    public static final int INVALID_MATHML = 2;
    
    protected int defaultXPadding = 1;
    protected int defaultYPadding = 1;
    
    //////////////////////////////////////////////////////////////////////
    // APPLET methods
    //////////////////////////////////////////////////////////////////////
    /**
     * EditorPanel Constructor, normally called in extended class
     *
     */
    public EditorPanel() {
        this(new Handler(), TOOLBAR_ONLY, null, null);
    }

    /**
     * EditorPanel Constructor, normally called in extended class
     *
     * @param Handler	handler	A Handler object
     */
    public EditorPanel(Handler handler) {
        this(handler, TOOLBAR_ONLY, null, null);
    }
    
    /**
     * EditorPanel Constructor, normally called in extended class
     *
     * @param int	mode	Mode of operation, values defined in EditorPanel for now
     */
    public EditorPanel(int mode) {
        this(new Handler(), mode, null, null);
    }

    /**
     *
     * @param Handler	handler	A Handler object
     * @param int	mode	Mode of operation, values defined in EditorPanel for now
     */
    public EditorPanel(Handler handler, int mode) {
        this(handler, mode, null, null);
    }

    /**
     *
     * @param Handler	handler	A Handler object
     * @param int	mode	Mode of operation, values defined in EditorPanel
     * @param Color	color	The main panel background
     * @param Color	colorDark	The button panel background
     */

    public EditorPanel(Handler handler, int mode, Color color, Color colorDark) {
        this.handler = handler;
        this.mode = mode;

        // The order matters. initialize sets up the parser and colors, initUI builds the toolbar
        // with those colors, and initEQ needs the point size and zoom fields. window is still null
        // at this point unless a subclass set it, so the first toolbar is built without a host
        // window.
        initialize(color, colorDark);
        initUI();
        initEQ();
    }
    
    /**
     * initialize the EditorPanel class
     */
    protected void initialize(Color color, Color colorDark) {
        // The handler is linked to this panel before getComponent() is consulted. When it has no
        // component yet, this panel is installed as its component.
        handler.setEditorPanel(this);
	FontBroker.initialize(true);
        if (handler.getComponent() == null) {
            handler.setParameters(this, null);
        }

        parser = new mathml();
        parser.init(handler);

        // The vendor decides how haveClipboard asks for clipboard permission.
        if (SystemInfo.JAVA_VENDOR.indexOf("netscape") != -1) {
            vendor = VENDOR_NETSCAPE;
        } else if (SystemInfo.JAVA_VENDOR.indexOf("microsoft") != -1) {
            vendor = VENDOR_MICROSOFT;
        } else {
            vendor = VENDOR_OTHER;
        }

        // use better UI colors
        if (myColor == null || myColor.getRGB() == Color.white.getRGB()) {
            // A missing or pure white main color is replaced with a platform default, and the dark
            // color follows it.
            if (SystemInfo.isWindowsXP()) {
                myColor = UIConstants.DEFAULT_WINDOWSXP_BACKGROUND;
            } else {
                myColor = UIConstants.DEFAULT_WINDOWS2K_BACKGROUND;
            }
            myColorDark = myColor;
        }
        
        // user customized bgs
        if (color != null) {
            // Colors passed to the constructor override the defaults chosen above.
            myColor = color;
        }
        if (colorDark != null) {
            myColorDark = colorDark;
        }
        
        // set the editor panel for help window
        HelpInfo.setEditorPanel(this);
    }

    /**
     * initialize the user interface
     */
    protected void initUI() {
        setLayout(new BorderLayout());
        initDesignViewUI();
    }

    protected void debugAWTEvent() {
    	Toolkit.getDefaultToolkit().addAWTEventListener(new MyAWTEventListener(), AWTEvent.MOUSE_EVENT_MASK + AWTEvent.MOUSE_MOTION_EVENT_MASK + AWTEvent.FOCUS_EVENT_MASK + AWTEvent.KEY_EVENT_MASK);
    }
    
    /**
     * initialize the design view
     */
    protected void initDesignViewUI() {
        // The toolbar is added first. toolbarContainer is this panel, which addPalToolbar and the
        // toolbar swap methods rely on.
        createMathFlowToolbar();
        add(palToolbar, BorderLayout.NORTH);
        createDesignViewScrollpane();
        add(scrollpane.getScrollPane(), BorderLayout.CENTER);
    }

    /**
     * Creation of ScrollPane
     */
    protected final void createDesignViewScrollpane() {
        try {
        	// Loaded by name, so the class is resolved at run time; any failure leaves scrollpane
        	// null.
        	scrollpane = (WebEQScrollPane) Class.forName("welmefen.editor.SwingScrollPane").newInstance();
        } catch (Exception e) {}
    }

    /**
     * Creation of EEquation
     */
    protected void initEQ() {
    	
        // Builds the equation with one empty MRow under the root and the cursor inside it.
        eq = new EEquation(handler);
        ih = new WebEQInputHandler(this, eq);
        eq.setInputHandler(ih);
        
        if (handler.getComponent() instanceof BrowserControl) {
            eq.setBrowserControl((BrowserControl) handler.getComponent());
        }

        MRow row = new MRow(eq.root);
        
        eq.root.addChild(row);

        cursor = new Cursor(row);
        cursor.setEEquation(eq);
        eq.setECursor(cursor);
        // Needs eq's cursor, so it comes after setECursor.
        registerCursorListener();

        eq.setLeftMargin(10);
        eq.setPadding(3);
        eq.setAllowCut(true);
        eq.setVAlign("edit");
        eq.setAutoLinebreakEnabled(false);
        eq.setPointSize(getBaseFontSize());
        eq.setZoomFactor(getZoomFactor());
        eq.setBackground(DEFAULT_BACKGROUND);
        eq.setForeground(DEFAULT_FOREGROUND);
        eq.initFG();
        eq.initBG();

        // setPointSize and setZoomIndex check this flag before they touch eq.
        eqInitialized = true;
    }


    /**
     * Runs when the component is shown. The equation is added to the scroll pane only now, and
     * markup stored while hidden is parsed here.
     */
    protected void startEditing() {
        scrollpane.add(eq);
        // eqShown has to be true before initDesignViewMathML below, because setMathMLInternal only
        // stores the markup in mathmlString while eqShown is false. Setting it afterwards would
        // store the string again instead of parsing it.
        eqShown = true;
        // MathML set before the equation was shown is applied now
        if(mathmlString == null) {
	        eq.redraw();
	        getParent().repaint();
        } else {
        	initDesignViewMathML(mathmlString);
        }
        

        // Content loaded at startup does not count as an edit.
        eq.setTainted(false);
        eq.setOwnerApplet(ownerApplet);
        if (isContextMenuEnabled) {
            // The context menu is built after the equation is shown. Its paste item follows the
            // system clipboard state at that moment.
            contextMenu = new SimpleContextMenu();
            eq.setContextMenu(contextMenu);
        }
    }
    
    ///////////////////////////////////////////////////
    // Applet
    ///////////////////////////////////////////////////
    public JComponent getContentPane(JApplet ownerApplet) {
        // Climbs from the applet to its enclosing Window; window stays null when there is none.
        Component parent = ownerApplet.getParent();
        while (!(parent instanceof Window) &&  (parent != null )) {
            parent = parent.getParent();
        }
        window = (Window) parent;
        this.ownerApplet = ownerApplet;
        return this;
    }

    ///////////////////////////////////////////////////
    // Application
    ///////////////////////////////////////////////////
    public JComponent getContentPane(Window window) {
        this.window = window;
        return this;
    }

    ///////////////////////////////////////////////////
    // Common
    ///////////////////////////////////////////////////
    /**
     * Cursor and other painting thread should be started here
     */
    public void notifyComponentShown() {
        startEditing();
        startCursorBlinker(); // start a thread, for blinking cursor
    }

    /**
     * Destroys the equation structures and stops the cursor blinker to save resources
     */
    public void notifyComponentHidden() {
        // if symbol palette dialog is still open, just destroy it
        if (symbolPaletteDialog != null) {
            symbolPaletteDialog.dispose();
            symbolPaletteDialog = null;
        }
        
        // this empties the handler and destroys the eq structures
        if (eq != null) {
            // After this, eq and ih are null and eqInitialized is false.
            eq.destroy();
            eq = null;
            eqInitialized = false;
        }
        if (blinker != null) {
            blinker.destroy();
        }
                    
        ih = null;
    }

    /**
     * Gets the current equation in MathML format, font point size in Screen Resolution,
     * foreground color, and background color. Returns equation as an EquationProvider object.
     */
    public EquationProvider getCurrentEquation() {
        String mathml = EquationUtilities.getMathML(eq);
        int pointsize = getPointSize();
        Color fgcolor = ColorDictionary.resolveColor(getEquationForeground());
        Color bgcolor = ColorDictionary.resolveColor(getEquationBackground());
        EquationProvider equation = null;
        try {
            equation = DEquationFactory.instantiateEquationProvider(mathml, pointsize, fgcolor, bgcolor, handler.getComponent());
        } catch (EquationException e) {
            System.out.println(Messages.getString("can't get the current equation"));
            e.printStackTrace();
        }
        // null when DEquationFactory fails; the error is only printed.
        return equation;
    }

    /**
     * Sets the current equation to the equation passed as parameter. Appends the new 
     * equation to the existing equation, so call method clearCurrentEquation before this
     * in order to erase the content of the equation editor.
     */
    public void setCurrentEquation(EquationProvider newEquation) {
        if (!window.isVisible()) {
            System.out.println(Messages.getString("{0} should be called after EditorPanel is visible", "setCurrentEquation()"));
            return;
        }
        if (newEquation == null) {
            System.out.println(Messages.getString("can't set equation to null"));
            return;
        }

        DEquation newEq = (DEquation)newEquation.cloneEquation();
        if (newEq != null) {
            // One undo step covers the append; the existing content stays in place.
            eq.storeUndoInfo();
            eq.appendChild(newEq.root.cloneNode(true));

                // Set equation options
            updateEquationProperties(newEquation.getFontPointSize(),
                newEquation.getForegroundColor(), newEquation.getBackgroundColor());
            // Afterwards the cursor moves to the first template, if there is one.
            if (eq.getNumTemplates() > 0) {
                eq.setCurrentTemplateIndex(0);
                eq.gotoCurrentTemplate();
            }
        }
    }

    /**
     * Empties the content of the current equation.
     */
    public void clearCurrentEquation() {
        if (!window.isVisible()) {
            System.out.println(Messages.getString("{0} should be called after EditorPanel is visible", "clearCurrentEquation()"));
            return;
        }

        if (eq.haveSelection) {
            eq.root.clearSelection();
        }
        Box emptyRoot = new Box(eq);
        emptyRoot.addChild(new MRow(emptyRoot));
        eq.appendChild(emptyRoot);

        // Resets equation options
        updateColors(DEFAULT_FOREGROUND, DEFAULT_BACKGROUND);
        scrollpane.doLayout();
        repaintAll();
        renewFocus();
        // Clearing is not counted as an edit.
        eq.setTainted(false);
    }

    /**
     * Sets equations options
     */
    public void updateEquationProperties(int pointsize, Color fgcolor, Color bgcolor) {
        // window is set only by getContentPane. Like setCurrentEquation and clearCurrentEquation,
        // this does nothing until the window is visible.
        if (!window.isVisible()) {
            System.out.println(Messages.getString("{0} should be called after EditorPanel is visible", "updateEquationProperties()"));
            return;
        }
        // The point size is converted, and the zoom resets to 100 % (see setScreenFontSize) before
        // the equation is updated.
        setScreenFontSize(BoxUtilities.convertPointSize(pointsize));
        eq.setPointSize(pointSize);
        eq.setZoomFactor(getZoomFactor());

        updateColors(fgcolor, bgcolor);
        repaintAll();
    }

    /**
     * Assigns the foreground and background colors.
     */
    private void updateColors(Color fgcolor, Color bgcolor) {
        eq.setForeground(fgcolor);
        eq.setBackground(bgcolor);
        eq.initFG(fgcolor);
        eq.initBG(bgcolor);
    }

    /**
     * if cursor location changed, then update viewport
     */
    private void registerCursorListener() {
        // Keeps the cursor visible: whenever it moves, the viewport scrolls just enough to bring
        // the cursor's bottom-right corner into view. The work is synchronized on the cursor
        // object.
        eq.getECursor().addCursorLocationListener(new CursorLocationListener() {
                public void cursorLocationChanged(CursorLocationEvent event) {
                    synchronized(eq.getECursor()) {
                        JViewport viewport = ((JScrollPane)(scrollpane.getScrollPane())).getViewport();

                        // get current cursor location
                        Rectangle cursorLocation = event.getCursorLocation();
                        // Only the bottom-right corner of the cursor rectangle is tested against
                        // the visible area.
                        Point point = new Point(cursorLocation.x + cursorLocation.width,
                                                cursorLocation.y + cursorLocation.height);
                        Rectangle viewRect = viewport.getViewRect();

                        // new rectangle of current cursor location + viewport
                        Rectangle rectangle = new Rectangle(viewRect);
                        rectangle.add(point);

                        // calculate new viewport location
                        Point newViewPosition = null;
                        if (!viewRect.contains(point)) {
                            int x = 0, y = 0;
                            if (point.x < viewport.getViewPosition().x) {
                                // Scrolling left puts the cursor's own left edge at the view edge;
                                // the vertical case below does the same with the top edge.
                                x = cursorLocation.x;
                            } else {
                                // Scrolling right or down aligns the far edge of the view with the
                                // point. Example: with the view at x 0 and width 200, and the
                                // cursor at x 250 with width 2, the union spans 0..252, so x = 0 +
                                // 252 - 200 = 52.
                                x = rectangle.x + rectangle.width - viewRect.width;
                            }

                            if (point.y < viewport.getViewPosition().y) {
                                y = cursorLocation.y;
                            } else {
                                y = rectangle.y + rectangle.height - viewRect.height;
                            }

                            newViewPosition = new Point(x, y);
                        }

                        // the cursor location may change before the viewport setPosition, if so
                        // don't change viewport position
                        scrollpane.doLayout();
                        if (newViewPosition != null) {
                            // setViewPosition is posted to the event queue, after doLayout above
                            // has resized the view.
                            SwingUtilities.invokeLater(new ViewPositionSetter(viewport,
                                                                              newViewPosition));
                        }
                        scrollpane.repaint();
                    }
                }
            });
    }

    /**
     * starts the thread that makes the cursor blink
     */
    private void startCursorBlinker() {
    	// no blinking cursor on Netscape's 1.1 VM
    	if (SystemInfo.JAVA_VENDOR.startsWith("netscape") && SystemInfo.JAVA_VERSION.startsWith("1.1")) {
    		// 1.1 and 1.2 VMs use MSBlinkAdaptor and later ones SunBlinkAdaptor; Netscape's 1.1 VM
    		// gets none. A load failure leaves blinker null, and the cursor does not blink.
    		return;
    	}
        // for JDK 1.1 and 1.2
        if (SystemInfo.JAVA_VERSION.startsWith("1.1")  || SystemInfo.JAVA_VERSION.startsWith("1.2")) {
            try {
                blinker = (BlinkAdaptor)Class.forName("welmefen.editor.MSBlinkAdaptor").newInstance();
                blinker.setOwner(this);
            } catch (Exception e) {
            }
        } else {    // for later JDKs
            try {
                blinker = (BlinkAdaptor)Class.forName("welmefen.editor.SunBlinkAdaptor").newInstance();
                blinker.setOwner(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Draws the cursor at its blinking proportions
     */
    public void drawCursor() {
        // No cursor painting while the host window is hidden or the editor is read-only.
        if (!window.isVisible() || isReadOnlyMode()) {
            return;
        }
        
        eq.getECursor().repaint(true);
    }

    /**
     * Removes the cursor from the display
     */
    public void eraseCursor() {
        if (!window.isVisible() || isReadOnlyMode()) {
            return;
        }

        eq.getECursor().repaint(false);
    }


    /**
     *	Method to place cursor at begining position
     */
    private void placeCursorAtBegin() {
        // Child 0 of the root is the top-level row. A text node at position 0 comes before the
        // first child, so the cursor goes in front of it. An empty row takes the cursor itself and
        // sets atTop.
        Box mstyle = eq.root.getChild(0);
        if (mstyle.getNumChildren() > 0 || mstyle.getNumDisplayTextNodes() > 0) {
            // if the first thing in the equation is a text node, put the cursor before it
            TextNode firstText = mstyle.getDisplayTextNode(0);
            if (null != firstText && firstText.getPosInChildren() == 0) {
                eq.getECursor().setBox(firstText, 0);
            } else {
                eq.getECursor().setBox(mstyle.getChild(0), 0);
            }
            eq.setAtTop(false);
        } else {
            eq.getECursor().setBox(mstyle); // set empty row instead of style
            eq.setAtTop(true);
        }
    }

    /**
     * Method to place cursor at end position
     */
    private void placeCursorAtEnd() {
        Box mstyle = eq.root.getChild(0);
        if (mstyle.getNumChildren() > 0 || mstyle.getNumDisplayTextNodes() > 0) {
            Box lastChild = mstyle.getChild(mstyle.getNumChildren() - 1);
            // if the last thing in the equation is a text node, put the cursor after it
            TextNode lastText = mstyle.getLastDisplayTextNode();
            // A text node whose position equals the child count follows the last child, so the
            // cursor goes after it.
            if (null != lastText && lastText.getPosInChildren() == mstyle.getNumChildren()) {
                eq.getECursor().setBox(lastText);
            } else {
                eq.getECursor().setBox(lastChild);
            }
            eq.setAtTop(false);
        } else {
            eq.getECursor().setBox(mstyle); // set empty row instead of style
            eq.setAtTop(true);
        }
    }

    /**
     * If the cursor is in a text node of a token box, move it to the owning box and rebuild it.
     * This makes the cursor behave consistently when it gets inserted into.
     */
    protected void adjustCursorOwner() {
        Cursor theCursor = eq.getECursor();
        Box cursorBox = theCursor.getBox();
        if (cursorBox instanceof TextNode &&
           cursorBox.getParent().type == 2) {
            // Moving from the text node to its owner rebuilds the owner, so MText's text mode is
            // saved before and restored after. The child offset is the text node's index plus one,
            // just after that node.
            Box owner = cursorBox.getParent();
            int myOffset = ((TextNode)cursorBox).getPosInUData();
            int parentOffset = owner.getTextNodeIndex(cursorBox) + 1;
            boolean savedTextMode = false;
            if (owner instanceof MText) {
                savedTextMode = ((MText)owner).isTextMode();
            }
            // This rebuilds it
            theCursor.setBox(owner, myOffset);
            // Now have to put the child offset back
            theCursor.setChildOffset(parentOffset);

            if (owner instanceof MText) {
                ((MText)owner).setTextMode(savedTextMode);
            }					
        }
    }

    ///////////////////////////////////////////////////
    // start of  custom toolbar support
    ///////////////////////////////////////////////////
    /**
     * Return the current toolbar configuration string.
     */
    public String getToolbarString() {
        return palToolbarConfig;
    }

    /**
     * Set the toolbar to have a new configuration. Returns false if the toolbar
     * could not be built (eg. because of config string errors). Note that when you
     * call this, the toolbar can no longer be looked up by name.
     */
    public boolean setToolbarString(String newConfig) {
        // The old string is restored when building fails, so getToolbarString keeps describing the
        // installed toolbar.
        String oldPalToolbarConfig = palToolbarConfig;
        palToolbarConfig = newConfig;
        boolean success = rebuildPalToolbar(newConfig, true);
        if (!success) {
            palToolbarConfig = oldPalToolbarConfig;
        }
        return success;
    }

    /**
     * Get the name of the current toolbar.
     */
    public String getToolbarName() {
        return toolbarName;
    }

    /**
     * Set the toolbar to have a new name, and (if name is "custom") a config file to
     * find it in. The toolbar is cached so multiple calls aren't costly. Returns false
     * if the toolbar could not be built.
     */
    public boolean setToolbarNameAndConfig(String newName, String configFile) {
        return setToolbarNameAndConfig(newName, configFile, false);
    }

    /**
     * Set the toolbar to have a new name, and (if name is "custom") a config file to
     * find it in. Returns false if the toolbar could not be built. If called from a
     * button, the window must be updated.
     */
    public boolean setToolbarNameAndConfig(String newName, String configFile, boolean callFromButton) {
        // First, do a few checks on the params.
        if (newName == null || newName.length() == 0) {
            // Empty names, and "custom" without a config file, are refused before anything
            // changes.
            return false;
        }
        if (newName.equals("custom") && (configFile == null || configFile.length() == 0)) {
            return false;
        }

        // Next, check the cached table to get the toolbar
        PalettesToolbar theToolbar = getCachedPalToolbar(newName);
        if (theToolbar != null) {
            // Found it. Swap out the current one.
            if (!toolbarName.equals(newName) || newName.equals("custom")) {
                // The installed toolbar is swapped only for a different name, or always for
                // "custom".
                toolbarContainer.remove(palToolbar);
                palToolbar = theToolbar;
                addPalToolbar(palToolbar);
                toolbarContainer.validate();
                if (callFromButton) {
                    toolbarContainer.repaint();
                    renewFocus();
                }
            }
            toolbarName = newName;
            palToolbarConfig = theToolbar.getConfiguration();
            rebuildPalToolbar(palToolbarConfig, true); // force the components to rebuild
            return true;
        }

        // No cached version; next move is to make the toolbar config string, either
        // from a custom file or from the toolbar definitions.
        String theConfigString = "";
        if (newName.equals("custom")) {
            // Get a custom toolbar from the file
            try {
                BufferedReader toolbarFileReader = new BufferedReader(new FileReader(configFile));
                try {
                    String nextLine;
                    while ((nextLine = toolbarFileReader.readLine()) != null) {
                        // Lines are joined without separators, so the config must not depend on
                        // line breaks.
                        theConfigString += nextLine;  		// don't need or want newlines
                    }
                } finally {
                    toolbarFileReader.close();
                }	// finally
            } catch (Exception e) {  // couldn't read the config file
                showMessageBox(Messages.getString("can't load custom toolbar configuration file:") + configFile, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);

                // An unreadable file leaves the current toolbar and name unchanged.
                return false;
            }
        } else {
            // Get the config from the toolbar definitions.
            theConfigString = getToolbarDefByName(newName);
        }

        // Now theConfigString is available, make and install the toolbar. Returns false if it fails.
        boolean result = rebuildPalToolbar(theConfigString, false);
        // Only a successfully built toolbar is cached under its name and becomes current.
        if (result) {
            // Success, so cache it
            setCachedPalToolbar(newName, palToolbar);
            // Store the configuration with the newly created toolbar
            palToolbarConfig = theConfigString;
            toolbarName = newName;
        }
        return result;
    }

    /**
     * Access the current defintions for the built-in toolbars.
     */
    protected String getToolbarDefByName(String name) {
        // Built-in definitions are looked up with "_onerow" appended, so "#standard" becomes
        // "#standard_onerow".
        return ConfigToolbarParser.getToolbarDefinition(name + "_onerow");
    }

    /**
     * This method generates a new toolbar out of the config string, and replaces the
     * current toolbar. If the new one can't be built (or the params are illegal), the
     * current toolbar is left intact.
     */
    protected boolean rebuildPalToolbar(String palToolbarConfig, boolean nameFromString) {
        // The new toolbar is built separately; the installed one is replaced only when
        // buildToolbar returns true.
        PalettesToolbar newToolbar = new PalettesToolbar(this, window, myColor);
        boolean result;
        try {
            result = toolbarParser.buildToolbar(palToolbarConfig, newToolbar, 1);
        } catch (ParseException e) {
            showMessageBox(Messages.getString("Toolbar Configuration Error:") + e.getMessage(), Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
            return false;					// can't work - show error
        }

        if (result) {
            toolbarContainer.remove(palToolbar);
            // With nameFromString, the outgoing toolbar's cache entry is dropped, so it can no
            // longer be found by name.
            if (nameFromString) { // if we're rebuilding a config string toolbar, kill it in the cache
                removeCachedPalToolbar(palToolbar);
            }
            palToolbar = newToolbar; 	// only replace if successful
            addPalToolbar(palToolbar);
            toolbarContainer.validate();
            return true;
        }

        return false;
    }

    /**
     * Force the toolbar to hide its open submenus.
     */
    public void hideToolbarSubMenus() {
        if (palToolbar != null) {
            palToolbar.hideSubMenus();
        }
    }

    /**
     * Ask the toolbar parser how wide the current toolbar would be.
     */
    public int getPreferredToolbarWidth() {
        return toolbarParser.computeToolbarWidth(palToolbarConfig);
    }

    /**
     * utility method used by ctor;
     */
    protected void createMathFlowToolbar() {
        palToolbar = new PalettesToolbar(this, window, myColor);
        // This panel itself holds the toolbar in BorderLayout.NORTH.
        toolbarContainer = this;
        tbShown = true;
    }

    protected void addPalToolbar(PalettesToolbar toolbar) {
        toolbarContainer.add(palToolbar, BorderLayout.NORTH);
    }

    /**
     * These methods support the Toolbar cache.
     */
    public PalettesToolbar getCachedPalToolbar(String name) {
        return loadedPalToolbars.get(name);
    }

    public void setCachedPalToolbar(String name, PalettesToolbar toolbar) {
        loadedPalToolbars.put(name, toolbar);
    }

    // remove a no-longer-valid toolbar from cache
    private void removeCachedPalToolbar(PalettesToolbar oldToolbar) {
        // Walk the table to find it
        Enumeration enumeration = loadedPalToolbars.keys();
        String possibleKey;
        while (enumeration.hasMoreElements()) {
            possibleKey = (String)enumeration.nextElement();
            // Matched by identity; only the first key mapping to this toolbar is removed.
            if (loadedPalToolbars.get(possibleKey) == oldToolbar) {
                loadedPalToolbars.remove(possibleKey);
                break;
            }
        }
    }

    protected void removeCachedPalToolbarByName(String name) {
        loadedPalToolbars.remove(name);
    }
    
   protected TabbedToolbar getCachedTabToolbar(String name) {
    	return loadedTabToolbars.get(name);
    }

    public void setCachedTabToolbar(String name, TabbedToolbar toolbar) {
        loadedTabToolbars.put(name, toolbar);
    }

    protected void removeCachedTabToolbar(TabbedToolbar oldToolbar) {
        // Walk the table to find it
        Enumeration enumeration = loadedTabToolbars.keys();
        String possibleKey;
        while (enumeration.hasMoreElements()) {
            possibleKey = (String)enumeration.nextElement();
            if (loadedTabToolbars.get(possibleKey) == oldToolbar) {
                loadedTabToolbars.remove(possibleKey);
                break;
            }
        }
    }

    protected void removeCachedTabToolbarByName(String name) {
        loadedTabToolbars.remove(name);
    }

    ///////////////////////////////////////////////////
    // end of  custom toolbar support
    ///////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    // EditController methods
    //////////////////////////////////////////////////////////////////////
    public void charUngroup() {
        // Undo information is stored even when ungroup changes nothing.
        eq.storeUndoInfo();
        if (eq.ungroup()) {
            repaintAll();
        }
    }

    public void charGroup() {
        eq.storeUndoInfo();
        if (eq.group()) {
            repaintAll();
        }
    }

    public void eqNew() {
        resetClipboard();
    }

    public void eqOpen() {
    }

    public void eqSave() {
    }

    public void eqQuit() {
    }

    public void eqUndo() {
        eq.undo();
        // Registers the viewport listener on the cursor the equation holds after the undo.
        registerCursorListener();
        repaintAll();
    }

    public void eqCut() {
        // The MathML text is taken before the cut, while the selection is still in the tree. With
        // no text there is nothing to cut.
        String mathml = getMathMLTags(false, true);

        if (mathml == null || mathml.length() == 0) {
            return;
        }

        // Undo information is stored first, so the eqUndo calls below put the cut selection back.
        eq.storeUndoInfo();
        Box cutBox = eq.root.cutSelected();

        if (cutBox == null) {
            return;
        }

        // not allow select non-MathML elements directly
        if (BoxUtilities.hasNonMathMLElementSelected(cutBox)) {
            setPromptString(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."), 1000);
            Toolkit.getDefaultToolkit().beep();
            eqUndo();
            return;
        }

        // ask user if they really wants to delete non-MathML elements inside MathML tags
        if (BoxUtilities.hasNonMathMLElementInTree(cutBox)) {
            // No (1) restores the selection; Yes, or closing the dialog, continues the cut.
            if (showWarningDialog(Messages.getString("This expression contains non-MathML elements, do you really want to delete it?")) == 1) {
                eqUndo();
                return;
            }
        }
        
        if (haveClipboard()) {
            // Only when the system clipboard is available. Otherwise, if unsignedClipboardEnabled
            // is set, the markup is shown in a 400x400 output window at (200, 150).
            mathml = OutputHandler.convertNewline(mathml, "\n"); // convert newline mode to UNIX style
            StringSelection clipboardData = new StringSelection(mathml);
            systemClipboard.setContents(clipboardData, this);
        } else if(unsignedClipboardEnabled) {
            OutputHandler output = new OutputHandler(myColor, Messages.getString("{0} MathML Output", VersionInfo.getProduct()));
            output.print(mathml);
            output.setSize(400, 400);
            output.setLocation(200, 150);
            output.setVisible(true);
        }

        eq.root.clearSelection();
        cutBox.clearSelection();
        // The cut box also goes to the internal clipboard, which eqPaste prefers over the system
        // clipboard.
        clipboard = cutBox;
        // Foreign attributes marked clear-on-move are stripped from the whole stored subtree.
        clearForeignAttrsOnMove(clipboard);
        enablePasteMenu();
        eq.getECursor().deleteBox(cutBox);
        repaintAll();
        eq.setTainted(true);
    }

    public void eqCopy() {
    	
        // Copy stores no undo information. The text goes to the system clipboard even when
        // copySelected returns null.
        String mathml = getMathMLTags(false, true);
        Box copyBox = eq.root.copySelected();
        if (copyBox != null) {
            clipboard = copyBox;
            // Foreign attributes marked clear-on-copy are stripped from the internal copy only;
            // the text taken above keeps them.
            clearForeignAttrsOnCopy(clipboard);
            enablePasteMenu();
        }

        if (haveClipboard()) {
            mathml = OutputHandler.convertNewline(mathml, "\n"); // convert newline mode to UNIX style
            StringSelection clipboardData = new StringSelection(mathml);
            systemClipboard.setContents(clipboardData, this);
        } else if (unsignedClipboardEnabled) {
            OutputHandler output = new OutputHandler(myColor, Messages.getString("{0} MathML Output", VersionInfo.getProduct()));
            output.print(mathml);
            output.setSize(400, 400);
            output.setLocation(200, 150);
            output.setVisible(true);
        }
    }

    /**
     * There are two sources. The internal clipboard box is used when it is set; otherwise the text
     * from the system clipboard. The system path returns the new box, or eq.root when the whole
     * equation was replaced. The internal path and every refusal return null.
     */
    public Box eqPaste() {
        // The paste is refused before anything changes when the equation is already at its maximum
        // character count. A maximum of 0 or less disables the check.
        if (eq.getMaximumCharacterCount() > 0 &&
            eq.getCharacterCount() >= eq.getMaximumCharacterCount()) {
            if (eq.getCharacterCountListener() != null) {
                eq.getCharacterCountListener().maxCharacterCountReached(
                    new EquationCharacterCountEvent(eq, eq.getCharacterCount()));
            }
            return null;
        }

        boolean isEmpty = true;

        String mathml;
        if (clipboard != null) {
        	
            if (BoxUtilities.hasNonMathMLElementSelected(clipboard)) {
                setPromptString(Messages.getString("You can not paste non-MathML elements directly in safe mode. Please switch to source view to edit it."), 1000);
                Toolkit.getDefaultToolkit().beep();
                return null;
            }
            
            // The paste is also refused when the clipboard would overflow the limit. Example: with
            // a maximum of 100, 95 characters present and a 10-character clipboard, 105 > 100.
            if (eq.getMaximumCharacterCount() > 0 &&
                eq.getCharacterCount() + BoxUtilities.getCharacterCount(clipboard) > eq.getMaximumCharacterCount()) {
                if (eq.getCharacterCountListener() != null) {
                    eq.getCharacterCountListener().maxCharacterCountReached(
                        new EquationCharacterCountEvent(eq, eq.getCharacterCount()));
                }
                return null;
            }
        	
            // use the internal clipboard
            clipboard = clipboard.getCopy();  // make a copy of the clipboard
            // Undo information is stored before the selection is deleted, so one undo reverts both
            // the deletion and the paste.
            eq.storeUndoInfo();
            if (eq.haveSelection) {
                // A selection is replaced: it is removed with backSpace first. isEmpty then
                // becomes false, which changes how pasteMatrix inserts whole rows or columns.
                boolean selectionCleared = eq.getECursor().backSpace();
                isEmpty = false;
                if (!selectionCleared) { // back out if backspace fails
                    return null;
                }
            }
            // adjustCursorOwner moves a cursor that sits in a text node to its owning token box
            // before splitBox runs. savedAttributes are read from that box before the split.
            adjustCursorOwner();
            
	        AttributeLinkList savedAttributes = eq.getECursor().getBox().getAttributeList();    	
	        boolean insertedIntoExistingBox = eq.splitBox();
	               
	        // Check for a matrix
	        if (clipboard instanceof MTable) {
	             pasteMatrix(isEmpty);
	        } else { // regular paste
	            Vector clipBoxes;
	            // if ungroup is needed, box will be mstyle or mrow with attributes
	            if (clipboard.getClass().getName().equals("welmefen.schema.Box") &&
	                clipboard.getNumChildren() == 1) {
	                // A bare Box (class exactly welmefen.schema.Box) holding one child is unwrapped,
	                // and that child's children are inserted one by one.
	                clipBoxes = clipboard.getChild(0).children;
	                
	            } else if (clipboard.kind == Box.KIND_MROW) {
	                // kind 3 boxes are also unwrapped into their children.
	                clipBoxes = clipboard.children;
	                
	            } else { // single box
	                clipBoxes = new Vector();
	                clipBoxes.addElement(clipboard);
	                
	                // if single content box put attributes in clipboard
	                // don't do this for toggle boxes
	                if (insertedIntoExistingBox &&
	                    clipboard.type == 2 &&
	                    clipboard.kind != Box.KIND_MSPACE) {
	                    // The attributes of the split box are carried over only when the paste
	                    // split an existing box, the clipboard is a type 2 box, and its kind is
	                    // not 8.
	                    clipboard.setAttributeList(savedAttributes);
	                }
	            }
	                
	            for (int i = 0; i < clipBoxes.size(); i++) {
	                eq.insertBox((Box)clipBoxes.elementAt(i));
	                // mergeBoxes runs after the first and the last insertion only. With a single
	                // box both conditions hold at once, so it runs once.
	                if (i == 0 || i == clipBoxes.size() - 1) {
	                    eq.mergeBoxes();
	                }
	            }
	        }

	        // pasting from the clipboard needs the template list updated
	        eq.addAllTemplates(clipboard);

        eq.root.clearSelection();
    
        repaintAll();
        eq.setTainted(true);
            
        } else {
            // Reached only when the internal clipboard is empty, for example after lostOwnership
            // or resetClipboard.
            mathml = getMathMLFromClipboard();
    
            // Make a box containing what was pasted.
            if (mathml != null && mathml.length() > 0) {
                Box newContent = null;
                Box math = null;
                try { // paste can fail after type switch
                    // An empty equation is replaced outright. setMathML with mustSupportCF true
                    // applies the combining-character and length checks and marks the equation
                    // tainted.
                    if (EquationUtilities.isEquationEmpty(eq)) {
                        setMathML(mathml, true);
                        newContent = eq.root;
                        return newContent;
                    }
                    // if the whole equation is selected
                    if (eq.leftmostSelection == eq.root) {
                        // if the equation has non-MathML content, ask user for permission to replace
                        if (BoxUtilities.hasNonMathMLElementInTree(eq.root) &&
                            showWarningDialog(Messages.getString("This expression contains non-MathML elements, do you really want to delete it?")) == 1) {
                            // When the whole equation is selected and contains non-MathML
                            // elements, answering No (1) keeps it. Yes (0) or closing the dialog
                            // (-1) replaces it.
                            return null;
                        }
    
                        setMathML(mathml, true);
                        newContent = eq.root;
                        
                        return newContent;
                    }

                    // ok, it's not the whole equation and there exists some MathML -
                    // make a box and put the content into it.
                    math = new Box(eq.getECursor().getParent());
                    // The parse target is a Box/ContentBox pair under the cursor's parent, linked
                    // both ways through math.cpeer and cpeer.ppeer before parsing.
                    // resetContentPeers is called on the result before it is inserted.
                    ContentBox cpeer = new ContentBox(eq.getECursor().getParent(), (short) 0, 0);
                    cpeer.empty = false;
                    cpeer.ppeer = math;
                    math.cpeer = cpeer;
                    
                    if (errH == null) {
                        errH = new ErrorHandler(myColor);
                    }
                    parser.parse(mathml, null, cpeer, errH);
                    
                    BoxUtilities.resetContentPeers(math);

                    // insert it at the current cursor location
                    if (!insertBoxAtCursor(math, false, true)) {
                        return null;
                    }
                    
                    eq.setTainted(true);
                    newContent = math;
                    repaintAll();
                    return newContent;
                } catch (Exception e) {
                    // Any failure during parsing or insertion drops the paste and returns null
                    // without a message.
                    return null;
                }
            }
        }
        return null;
    }

    protected void eqSelectAll() {
        highlight(eq.root);
        repaintAll();
    }

    protected void eqMagnify() {
        // Clamped at the ends: with the default 8 entries, magnify stops at index 7 (600).
        zoomIndex = (++zoomIndex > zoomTable.length - 1) ? zoomTable.length - 1 : zoomIndex;
        eq.setZoomFactor(zoomTable[zoomIndex]);
        repaintEquation();
    }

    protected void eqShrink() {
        // Shrink stops at index 0, which is 67 in the default table.
        zoomIndex = (--zoomIndex < 0) ? 0 : zoomIndex;
        eq.setZoomFactor(zoomTable[zoomIndex]);
        repaintEquation();
    }

    protected void eqValidate() {
        if (syntaxFlag) {
            highlightSyntax(false);
        } else {
            highlightSyntax(true);
        }
    }

    /**
     * Inserts markup passed to insertMathMLAtCursor. An empty equation is replaced through
     * setMathML; otherwise the parsed box goes in at the cursor with normalization. Returns null
     * when parsing or insertion fails.
     */
    private Box eqInsert(String data, boolean replaceMode) {
        if (syntaxFlag == true) {
            returnToNormalMode();
        }

        // On the empty-equation path, setMathMLInternal applies CharFilter.filterIn a second time.
        String mathml = CharFilter.filterIn(data);

        if (EquationUtilities.isEquationEmpty(eq)) {
            setMathML(mathml, true);
            return eq.root;
        }

        // Make a box containing what was pasted.
        Box math = null;
        try { // paste can fail after type switch

            // A cursor box without a parent gets the new content under the box itself; otherwise
            // the content goes under the cursor's parent.
            if (eq.getECursor().getBox().getParent() == null) { // replacing inside a box
                math = new Box(eq.getECursor().getBox());
                ContentBox cpeer = new ContentBox(eq.getECursor().getBox(), (short) 0, 0);
 
                cpeer.empty = false;
                cpeer.ppeer = math;
                math.cpeer = cpeer;
                
                if (errH == null) {
                    errH = new ErrorHandler(myColor);
                }
                parser.parse(mathml, null, cpeer, errH);
            } else {
                math = new Box(eq.getECursor().getParent());
                ContentBox cpeer = new ContentBox(eq.getECursor().getParent(), (short) 0, 0);
                
                cpeer.empty = false;
                cpeer.ppeer = math;
                math.cpeer = cpeer;
                
                if (errH == null) {
                    errH = new ErrorHandler(myColor);
                }
                parser.parse(mathml, null, cpeer, errH);
            }
        } catch (ParseException e) {
            // parse failure, back out
            return null;
        } catch (Exception e) {
            return null;
        }
 
        BoxUtilities.resetContentPeers(math);

        if (!insertBoxAtCursor(math, replaceMode, true)) {
            return null;
        }
		
		// After a replace that left only an empty top row, the cursor is marked as at top.
		if (eq.root.getNumChildren() == 1 && eq.root.getChild(0) instanceof MRow && eq.root.getChild(0).getNumChildren() == 0) {
			eq.setAtTop(true);
		}
    
		eq.setTainted(true);
		repaintAll();
		renewFocus();
        return math;
    }

    /**
     *Resets the undo information
     */
    public void eqClearUndoInfo() {
    	if (eq != null) {
    		eq.clearUndoInfo();
    	}
    }
    
    /**
     * Reset the editing state of the equation.
     */
    public void resetState() {
        eq.setLeftMargin(10);
        eq.setPadding(3);
        eq.setAllowCut(true);
        eq.setVAlign("edit");
        eq.setAutoLinebreakEnabled(false);
    }

    /**
     * Insert the box at the current cursor location
     */
    protected boolean insertBoxAtCursor(Box newInsertBox, boolean replaceMode, boolean normalize) {	
        // a single combining character is inserted into the current token box
        String combiningStr = getCombiningChar(newInsertBox);
        // Inserts newInsertBox at the cursor and returns false when nothing was inserted. A box
        // that reduces to one combining character goes into the current token's text instead,
        // through insertCombining, which stores its own undo step.
        if (combiningStr != null) {
			return insertCombining(combiningStr);
        }
        
        // Stored before any deletion, so every eqUndo call below returns to the state before this
        // insertion.
        eq.storeUndoInfo();
        Box cutBox = null;
        Template cutTemplate = null; // handle replacing selected templates
        if (eq.haveSelection) {
            if (replaceMode) {
                cutTemplate = eq.getCurrentTemplate();
                // In replace mode the selection is cut and the current template remembered, so the
                // cut content can be placed into that template at the end.
                cutBox = eq.root.cutSelected();
                // not allow select non-MathML elements directly
                if (cutBox != null && BoxUtilities.hasNonMathMLElementSelected(cutBox)) {
                    // Boxes that are themselves non-MathML elements are never deleted here; the
                    // undo puts the cut selection back.
                    setPromptString(Messages.getString("You can not delete non-MathML elements directly in safe mode. Please switch to source view to edit it."), 100);
                    Toolkit.getDefaultToolkit().beep();
                    eqUndo();

                    return false;
                }
 
                // ask user if they really want to delete non-MathML elements inside MathML tags
                if (cutBox != null && BoxUtilities.hasNonMathMLElementInTree(cutBox)) {
                    // Non-MathML elements nested inside the selection need confirmation. No (1)
                    // undoes the cut and returns false.
                    if (showWarningDialog(Messages.getString("This expression contains non-MathML elements, do you really want to delete it?")) == 1) {
                        eqUndo();
                        return false;
                    }
                }
                eq.getECursor().deleteBox(cutBox);
            } else if (!eq.getECursor().backSpace()) {
                // Without replace mode the selection is removed by backSpace; if that fails,
                // nothing is inserted.
                return false;
            }
        }
		
        adjustCursorOwner();
		
        AttributeLinkList savedAttributes = eq.getECursor().getBox().getAttributeList();		
        boolean insertedIntoExistingBox = eq.splitBox();
		
        Vector newBoxes = new Vector();
        Vector newTextNodes = new Vector();
                
        // A bare Box is inserted as its children, one level deeper when its only child is kind 3.
        // Its text nodes are collected alongside, so they can be put back between the children.
        if (newInsertBox.getClass().getName().equals("welmefen.schema.Box")) { // if igroup or off, ungroup
            if (newInsertBox.getNumChildren() == 1 &&
                newInsertBox.getChild(0).kind == Box.KIND_MROW) {
                newBoxes = newInsertBox.getChild(0).getAllChildren();
                newTextNodes = newInsertBox.getChild(0).getAllTextNodes();
            } else {
                newBoxes = newInsertBox.getAllChildren();
                newTextNodes = newInsertBox.getAllTextNodes();
            }
        } else {
            // Any other box is inserted as a single element.
            newBoxes.addElement(newInsertBox); // make a vector with 1
        }
                
        // If we've got exactly one box to add, and it supports it, set the pasted-in box attributes
        if (newBoxes.size() == 1) {
            // A single inserted type 2 box that is not kind 8, and that split an existing box,
            // takes over the attributes of the box it went into.
            Box theChild = (Box)newBoxes.elementAt(0);
            if (insertedIntoExistingBox &&
                theChild.type == 2 &&
                theChild.kind != Box.KIND_MSPACE) {
                theChild.setAttributeList(savedAttributes);
            }
        }

        // add the children, merge the first and last
        TextNode nextTextNode = null;
        int textNodeIndex = 0;
        if (!newTextNodes.isEmpty()) {
            nextTextNode = (TextNode)newTextNodes.elementAt(textNodeIndex);
        }
        for (int i = 0; i < newBoxes.size(); i++) {
            int textMode = eq.getTextMode();
            // Text nodes whose getPosInChildren() equals i belong before child i, so they are
            // inserted first. The list is consumed in order, so it has to be sorted by position
            // for every node to be placed.
            while (null != nextTextNode && nextTextNode.getPosInChildren() == i) {
                eq.insertBox(nextTextNode);
                textNodeIndex++;
                if (textNodeIndex < newTextNodes.size()) {
                    nextTextNode = (TextNode)newTextNodes.elementAt(textNodeIndex);
                } else {
                    nextTextNode = null;
                }
            }
            // Text mode is restored after the text nodes, so child i is inserted in the mode that
            // was active before them.
            eq.setTextMode(textMode);
            Box childBox = (Box)newBoxes.elementAt(i);
            String singleCombining = getCombiningChar(childBox);
            // A child that reduces to a single combining character is added to the preceding token
            // without a separate undo step.
            if (singleCombining != null) {
                insertCombining(singleCombining, false);
            } else {
                eq.insertBox(childBox);
            }

            if (i < newBoxes.size() - 1) {
                // Between children the text mode is set to 1; the last child keeps the mode
                // restored above.
                eq.setTextMode(1);
            }
            if (i == 0 || i == newBoxes.size() - 1) {
                eq.mergeBoxes();
            }

            if (i < newBoxes.size() - 1 &&
                newBoxes.elementAt(i) instanceof Template) {
                // After a template that is not the last child, the cursor is taken off the
                // template's beginning before the next child goes in.
                eq.getECursor().setAtBegin(false);	// correct position after pasting a template
            }
        }
          	
        if (normalize) {
            // Only normalized insertions (eqPaste and eqInsert) get combining characters repaired,
            // the cursor moved to the end of its box data, and wrappers inserted. Toolbar
            // insertions skip this.
            Normalizer.fixCombining(eq.root);
            eq.getECursor().setPositionInBox(eq.getECursor().getBox().getDataLength());
            Normalizer.insertWrappers(eq.root);
        }

        if (replaceMode && cutBox != null) {
            // if replacing an mi with text, put the text in the mi
            if (newInsertBox instanceof MText) {
                // Replacing a selection with an MText puts the selection's text into the new box.
                // If concatMIData returns null, the whole operation is undone.
                String cutData = eq.concatMIData(cutBox);
                if (cutData != null) {
                    newInsertBox.addData(cutData);
                } else {
                    showMessageBox(Messages.getString("Can't convert selection to MText"), Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    eq.undo();
                }
            } else {
                // Otherwise the cut content is placed into the template remembered before the cut.
                eq.setCurrentTemplate(cutTemplate);
                eq.replaceCurrentTemplate(cutBox);
                eq.root.clearSelection();
            }
        }

        // undo the insertion if it exceeds the maximum character count
        if (eq.getMaximumCharacterCount() > 0 &&
            BoxUtilities.getCharacterCount(eq.root) > eq.getMaximumCharacterCount()) {
            if (eq.getCharacterCountListener() != null) {
                eq.getCharacterCountListener().maxCharacterCountReached(
                    new EquationCharacterCountEvent(eq, eq.getCharacterCount()));
            }
            // The limit is checked after insertion against the whole tree. Exceeding it undoes
            // everything since the storeUndoInfo call above.
            eqUndo();
            return false;
        }
		
	// move to selected template 
        if (BoxUtilities.hasTemplate(newInsertBox)) {
    		// Only normalized insertions jump to the leftmost template of the new content; toolbar
    		// insertions go to the current template.
    		if (normalize) {
    		   eq.setCurrentTemplateIndex(eq.findLeftmostTemplate(newInsertBox));
    		}
            eq.gotoCurrentTemplate();
        }

		// A cursor that ends up inside an MPhantom switches it to edit mode, as setMathMLInternal
		// also does.
		Box myCursorOwner = eq.getECursor().getBox();
		Box myPhantom = BoxUtilities.findAncestor(myCursorOwner, "welmefen.schema.MPhantom");
		if (myPhantom != null) {
			((MPhantom)myPhantom).setEditMode(true);
		}
   
		return true;
    }

    /**
     * Pastes an MTable clipboard. Inside a matrix it inserts whole columns when the clip has as
     * many rows as the matrix, and whole rows when it has as many columns. Otherwise it goes cell
     * by cell into empty template cells. Outside a matrix the table is inserted as one box.
     */
    private void pasteMatrix(boolean isEmpty) {
        // Is cursor in a box?
        boolean handledOne = false;
        Object[] matrixPlace = inMatrix(eq.getECursor().getBox());
        if (matrixPlace != null) {
            // The column count comes from the first row of the clipboard.
            int clipRows = clipboard.getNumChildren();
            int clipCols = clipboard.getChild(0).getNumChildren();
            // Cursor is in a matrix, see about row/col paste
            int cursorRow = ((Integer)matrixPlace[0]).intValue();
            int cursorCol = ((Integer)matrixPlace[1]).intValue();
            int matRows = ((Integer)matrixPlace[2]).intValue();
            int matCols = ((Integer)matrixPlace[3]).intValue();
            Box theMatrix = (Box)matrixPlace[4];

            // A one-row clip that replaced a selection (isEmpty false) is not taken as a column
            // insert here, but it can still match the row case below.
            if (clipRows == matRows &&
                (isEmpty || clipRows != 1)) {
                // the clip spans all rows: insert its columns
                if (eq.getECursor().cutLastCol() && !isEmpty) {
                    // When cutLastCol returns true and a selection was removed, the insert index
                    // moves one to the right.
                    cursorCol += 1;
                }

                for (int i = 0; i < clipRows; i++) {
                    // Columns are inserted from last to first at the same index, which keeps their
                    // order. For clip columns A and B at column 2, B goes in at 2, then A at 2,
                    // giving A, B.
                    for (int j = clipCols - 1; j >= 0; j--) {
                        theMatrix.getChild(i).insertChildAt(clipboard.getChild(i).getChild(j), cursorCol);
                    }
                }

                handledOne = true;
            } else if (clipCols == matCols) {
                // the clip spans all columns: insert its rows

                if (eq.getECursor().cutLastRow() && !isEmpty) {
                    // The same shift as for columns applies to the row index.
                    cursorRow += 1;
                }

                // Rows are inserted in reverse at cursorRow, for the same ordering reason as the
                // columns above.
                for (int i = clipRows - 1; i >= 0; i--) {
                    theMatrix.insertChildAt(clipboard.getChild(i), cursorRow);
                }

                handledOne = true;
            } else {
                // Maybe the clip fits into empty template cells?
                boolean isSameSize = true;
                // The cell-by-cell case needs the clip to fit from the cursor cell. For example, 3
                // matrix rows with the cursor in row 1 leave room for 2 clip rows. Every target
                // cell must hold exactly one Template.
                if (clipRows <= (matRows - cursorRow) &&
                    clipCols <= (matCols - cursorCol)) {
                    for (int i = 0; i < clipRows; i++) {
                        for (int j = 0; j < clipCols; j++) {
                            Box theCell = theMatrix.getChild(cursorRow + i).getChild(cursorCol + j);
                            if (theCell.getNumChildren() != 1 ||
                                (!(theCell.getChild(0) instanceof Template))) {
                                isSameSize = false;
                            }
                        }
                    }
                } else {
                    isSameSize = false;
                }

                if (isSameSize) {
                    for (int row = 0; row < clipRows; row++) {
                        for (int col = 0; col < clipCols; col++) {
                            Box theDestCell = theMatrix.getChild(cursorRow + row).getChild(cursorCol + col);
                            Box theSrcCell  = clipboard.getChild(row).getChild(col);
                            // Each target's template is removed from the cell and from the
                            // equation's template list before the source cell's children are moved
                            // in.
                            Box theTemplate = theDestCell.removeChildAt(0);
                            eq.removeTemplate((Template)theTemplate);
                            for (int j = 0; j < theSrcCell.getNumChildren(); j++) {
                                theDestCell.addChild(theSrcCell.getChild(j));
                            }
                        }
                    }
                    handledOne = true;
                } else {
                    showMessageBox(Messages.getString("Can't paste: rows and columns don't fit available space."), Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    // handledOne is also set in the error case, so the table is not inserted as a
                    // whole after the message.
                    handledOne = true;		// we told the user already!
                }
            }
            // The cursor ends in the cell at the original, possibly shifted, row and column.
            eq.getECursor().setBox(theMatrix.getChild(cursorRow).getChild(cursorCol));
            eq.getECursor().tunnel();
        }

        if (!handledOne) {
            eq.insertBox(clipboard);
        }
    }

    /**
     * This method tells if a given Box is inside a matrix. If it is, it returns
     * an Object[] containing the row and column of the box in the matrix, the
     * number of rows and columns, and the matrix; otherwise it returns null.
     */
    private Object[] inMatrix(Box cursorBox) {
        if (cursorBox == null) {
            return null;		// escape if not in an MTable
        }
        // Walks up from cursorBox to the nearest MTd; once the parent chain ends, the result is
        // null.
        if (cursorBox instanceof MTd) {

            Object[] retValue = new Object[5];
            // Index 0 is the row and index 1 the column, taken from the box IDs of the row and the
            // cell. Index 2 is the row count, index 3 the cell count of this row, and index 4 the
            // table.
            retValue[1] = new Integer(cursorBox.getBoxID());		// cell col
            retValue[0] = new Integer(cursorBox.getParent().getBoxID()); // row
            retValue[2] = new Integer(cursorBox.getParent().getParent().getNumChildren()); // rows
            retValue[3] = new Integer(cursorBox.getParent().getNumChildren()); // cols
            retValue[4] = cursorBox.getParent().getParent();		// table
            return retValue;
        }
        // If we didn't get one, look up the tree
        return inMatrix(cursorBox.getParent());
    }

    // Clipboard methods
    public void lostOwnership(Clipboard c, Transferable t) {
        // let other clipboard to use system clipboard
        systemClipboard = null;
        // The internal clipboard is dropped together with the system one, so the next paste reads
        // the other application's text.
        clipboard = null; // reset clipboard
    }

    public void resetClipboard() {
    	if (eq != null) {
    		// Resetting the clipboard also clears the undo history.
    		eq.clearUndoInfo();
    	}
        clipboard = null;
        disableUndoMenu();
    }

    public Clipboard getSystemClipboard() {
        if (haveClipboard()) {
            return systemClipboard;
        } else {
            return null;
        }
    }

    /**
     * Fetches the system clipboard on first use and caches it; lostOwnership clears the cache, so
     * the next call asks again. Returns false when getSystemClipboard throws a SecurityException.
     */
    protected boolean haveClipboard() {
        if (systemClipboard == null) {
            // problem with clipboard to access in applet
            // if no clipboard, treat it as a missing feature
            switch (vendor) {
                case EditorPanel.VENDOR_NETSCAPE: // Netscape
                    try {
                        PrivilegeManager.enablePrivilege("UniversalSystemClipboardAccess");
                    } catch (Exception e) {
                        // A Netscape refusal is reported, but getSystemClipboard is still
                        // attempted below.
                        showMessageBox(Messages.getString("User denied access to system clipboard."), Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
                    }
                    break;
                case EditorPanel.VENDOR_MICROSOFT:  // Microsoft
                    // On a Microsoft VM the UI permission is asserted before the clipboard is
                    // fetched.
                    PolicyEngine.assertPermission(PermissionID.UI);
                    break;
                case EditorPanel.VENDOR_OTHER: // Others
                default:
                    break;
            }

            try {
                systemClipboard = getToolkit().getSystemClipboard();
            } catch (SecurityException e) {
                return false;
            }
        }
        return (systemClipboard != null);
    }

    ////////////////////////////////////////////////////////
    // Context Menu
    ////////////////////////////////////////////////////////
    public void enableUndoMenu() {
        if (contextMenu != null) {
            contextMenu.enableUndoMenu();
        }
    }

    public void disableUndoMenu() {
        if (contextMenu != null) {
            contextMenu.disableUndoMenu();
        }
    }

    public void enablePasteMenu() {
        if (contextMenu != null) {
            contextMenu.enablePasteMenu();
        }
    }

    public void disablePasteMenu() {
        if (contextMenu != null) {
            contextMenu.disablePasteMenu();
        }
    }

    public void disableAllMenus() {
    }

    public void enableAllMenus() {
    }

    public void updateAll() {
        updateMenu();
    }

    public void updateProperties() {
    }

    public void updateMenu() {
        if (contextMenu != null) {
            if (!eq.haveSelection) {
                contextMenu.disableCutMenu();
                contextMenu.disableCopyMenu();
            } else {
                contextMenu.enableCutMenu();
                contextMenu.enableCopyMenu();
            }
        }
    }

    ////////////////////////////////////////////////////////
    // JavaEditorInterface methods
    ////////////////////////////////////////////////////////
    public void showStatusline(String prompt) {
        setPromptString(prompt);
    }

    public void repaintAll() {
        if (eq != null) {
            repaintEquation();
            updateAll();
            repaint();
        }
    }

    public void repaintEquation() {
        if (eq != null) {
            eq.redraw();
            eq.repaint();
        }
    }

    public void forceRepaintEquation() {
        if (eq != null) {
            // Data reset is on only for this one redraw.
            eq.setDataReset(true);
            repaintEquation();
            eq.setDataReset(false);
        }
    }
    
    public void renewFocus() {
        // The applet gets focus first, then the equation inside it.
        if (ownerApplet != null)
            ownerApplet.requestFocus(); // for applet
        if (eq != null) {
            eq.requestFocusInWindow();
        }
    }

    public void processCommandID(int cmd) {
        processCommandID(cmd, "");
    }

    public void processCommandID(int cmd, char charParam) {
        processCommandID(cmd, "" + charParam);
    }

    /**
     * ProcessCommand.process sees every command first; the switch below then runs this panel's own
     * handling for the same ID.
     */
    public void processCommandID(int cmd, String param) {
        ProcessCommand.process(cmd, param, eq, this);
 		switch (cmd) {
        case 115: // undo
            eqUndo();
            break;
        case 112: // cut
            eqCut();
            break;

        case 113: // copy
            eqCopy();
            break;

        case 114: // paste
            eqPaste();
            break;

        case 212: // select all
            eqSelectAll();
            break;

        case 116: // magnify
            if (isZoomingEnabled()) {
                eqMagnify();
            }
            break;

        case 117: // shrink
            if (isZoomingEnabled()) {
                eqShrink();
            }
            break;

        case 118: // validate
            eqValidate();
            break;

        case 119: // help
            launchHelp(getMainJavaHelpID());            
            break;

        case 140: // about
            showAboutBox();
            break;

       case 148: // pastebuffer
            // The clipboard window is created once and owned by the host window; a window that is
            // not a Frame is cast to Dialog.
            if (clipboardWindow == null) {
                if (window instanceof Frame) {
                    clipboardWindow = new ClipboardWindow((Frame)window);
                } else {
                    clipboardWindow = new ClipboardWindow((Dialog)window);
                }
            }

            if (haveClipboard()) {
                try {
                    // A failure to read text from the system clipboard is ignored, and the window
                    // opens with its previous contents.
                    Transferable transferable = systemClipboard.getContents(this);
                    String value = (String)transferable.getTransferData(DataFlavor.stringFlavor);
                    clipboardWindow.setContents(value);
                } catch (Exception e) {
                }
            }
                
            adjustDialogLocation(clipboardWindow);
            clipboardWindow.setVisible(true);
            clipboardWindow.toFront();	// on top
            break;

        case 65: // symbol palette
            // Created once and reused; notifyComponentHidden disposes it and clears the field.
            if (symbolPaletteDialog == null) {
                if (window instanceof Frame) {
                    symbolPaletteDialog = new SymbolPaletteDialog(this, (Frame)window);
                } else if (window instanceof Dialog) {
                    symbolPaletteDialog = new SymbolPaletteDialog(this, (Dialog)window);
                }
                symbolPaletteDialog.pack();
            }
            //--- Show symbol palette dialog box
            symbolPaletteDialog.setVisible(true);
            break;

        default:
            break;
        }
    }

    /**
     * Adds theChar to the token box at the cursor. Returns false, with a prompt, when the cursor
     * is not in a type 2 box, is at offset 0, or sits right after another combining character.
     * Example: in "e" with the cursor at offset 1, the mark goes in at offset 1 and the cursor
     * moves to 2.
     */
    public boolean insertCombining (String theChar, boolean doUndo) {
        Box cursorBox = eq.getECursor().getBox();
        int offset = eq.getECursor().getPositionInBox();
        boolean success = false;

        // Make sure we're inserting into a token box
        if (cursorBox.type != 2) {
            setPromptString(Messages.getString("Combining characters can only be inserted in token boxes"), 5000);
            return success;
        }

        // Only one combining character may follow a regular character
        if (offset > 0) {
            if (!BoxUtilities.isCombining(cursorBox.getData(offset - 1))) {
        		if (doUndo) {
                	// Skipped when doUndo is false, as when insertBoxAtCursor calls this after it
                	// has stored undo information.
                	eq.storeUndoInfo();	// this is a single op
                }
                cursorBox.insertData(theChar, offset);
                eq.getECursor().setPositionInBox(offset + 1);
                eq.setTainted(true);
                repaintAll();
                renewFocus();
        		success = true;
            } else {
                setPromptString(Messages.getString("Only one combining character at a time is allowed"), 5000);
            }
        } else {
            setPromptString(Messages.getString("Combining characters can only be inserted after a regular character"), 5000);
        }
        return success;
    }

    public boolean insertCombining (String theChar) {
    	return insertCombining(theChar, true);
    }
    
    public boolean insertBoxFromToolbar(Box eqBox) {
        return insertBoxFromToolbar(eqBox, false);
    }

    public boolean insertBoxFromToolbar(Box eqBox, boolean replaceSelection) {
        if (syntaxFlag) {
            returnToNormalMode();
        }
        // Toolbar insertions are not normalized.
        boolean success = insertBoxAtCursor(eqBox, replaceSelection, false);
        if (success) {
            eq.setTainted(true);
            repaintAll();
            renewFocus();
        }
        return success;
    }

    // Put the cursor back to the current template location to continue editing
    public void gotoTemplate() {
        eq.gotoCurrentTemplate();
        repaintAll();
        renewFocus();
    }

    /**
     * display message on statusline with zero timeout
     */
    public void setPromptString(String str) {
        setPromptString(str, 0);
    }
    
    /**
     * Set the contents of the prompt string area.
     */
    protected void setPromptString(String str, int timeout) {
    	; // empty body in editor panel, where there is no status area to display to
    }

    /**
     * Printable characters are left to processKeyType. Shortcuts are checked in the order ctrl,
     * meta, F1, Escape, Alt+F4, and all of them need keyboardShortcutEnabled. Non-character keys
     * reach the input handler even when shortcuts are off.
     */
    public void processKeyPress(int keyCode,
                                char keyChar,
                                boolean shiftDown,
                                boolean altDown,
                                boolean ctrlDown,
                                boolean metaDown) {
        // Any key first leaves syntax mode, so input goes into the real tree and not the
        // validation copy.
        if (syntaxFlag) {
            returnToNormalMode();
        }

        // meta (alias 'Command') is used for Macintosh
        if (keyboardShortcutEnabled && ctrlDown) {
            processControlShortcut(keyCode, shiftDown);
        } else if (keyboardShortcutEnabled && metaDown) {
            processMetaShortcut(keyCode);
        } else if (keyboardShortcutEnabled && keyCode == KeyEvent.VK_F1) {
            processCommandID(119);
        } else if (keyboardShortcutEnabled && keyCode == KeyEvent.VK_ESCAPE) {
            eqQuit();
        } else if (keyboardShortcutEnabled && keyCode == KeyEvent.VK_F4
                   && altDown && SystemInfo.OS_NAME.startsWith("windows")) { // alt+F4 close windows, quit itself
            eqQuit();
        } else if (Character.getType(keyChar) == Character.CONTROL
                   || Character.getType(keyChar) == Character.UNASSIGNED) { // non-character keys
            // Control and unassigned characters reach the input handler by key code, with
            // CHAR_UNDEFINED.
            ih.processEvent(keyCode, KeyEvent.CHAR_UNDEFINED, shiftDown);
        }    
    }
	
	public void processKeyType(char keyChar,
                               boolean shiftDown,
                               boolean altDown,
                               boolean ctrlDown,
                               boolean metaDown) {
        if (syntaxFlag) {
            returnToNormalMode();
        }
        // Ctrl and meta combinations were already handled in processKeyPress, so they are not
        // typed again here.
        if (ctrlDown || metaDown) { // handled as shortcuts
            return;
        }
        // This is the complement of the test in processKeyPress, so each key reaches the input
        // handler through only one of the two methods.
        if (Character.getType(keyChar) != Character.UNASSIGNED
            && Character.getType(keyChar) != Character.CONTROL) {
			ih.processEvent(0, keyChar, shiftDown);	
		}
    }

    /**
     *  Handles ctrl+key bindings.
     *  @return true if a keybinding was found and processed
     */
    protected boolean processControlShortcut(int key, boolean shiftDown) {
        // Returns true when the key was consumed. ctrl+- and ctrl+6 without shift fall through and
        // return false.
        switch (key) {
        case KeyEvent.VK_M:// ctrl+m
            processCommandID(224);
            return true;

        case KeyEvent.VK_N:// ctrl+n
            eqNew();
            return true;

        case KeyEvent.VK_O:// ctrl+o
            eqOpen();
            return true;

        case KeyEvent.VK_Q:// ctrl+q
            if (shiftDown) {
                Box theParent = eq.getECursor().getParent();
                Box boxTemplate = Template.makeMSqrt(theParent, eq);
                insertBoxFromToolbar(boxTemplate, true);
            } else {
                eqQuit();
            }
            return true;

        case KeyEvent.VK_R:// ctrl+r
            if (shiftDown) {
                Box theParent = eq.getECursor().getParent();
                Box boxTemplate = Template.makeMRoot(theParent, eq);
                insertBoxFromToolbar(boxTemplate, true);
            } else {
                // Make an mrow
                Box theParent = eq.getECursor().getParent();
                Box boxTemplate = Template.makeMRow(theParent, eq);
                insertBoxFromToolbar(boxTemplate, true);
            }
            return true;

        case KeyEvent.VK_S:// ctrl+s
            eqSave();
            return true;

        case KeyEvent.VK_C:// ctrl+c
            eqCopy();
            return true;

        case KeyEvent.VK_T:// ctrl+t
            {
                Box parent = eq.getECursor().getParent();
                Box template = Template.makeMText(parent);
                insertBoxFromToolbar(template, true);
                return true;
            }

        case KeyEvent.VK_V:// ctrl+v
            eqPaste();
            return true;

        case KeyEvent.VK_Y:// ctrl+y
            {
                Box theParent = eq.getECursor().getParent();
                Box boxTemplate = Template.makeMStyle(theParent, eq);
                insertBoxFromToolbar(boxTemplate, true);
                return true;
            }

        case KeyEvent.VK_X:// ctrl+x
            eqCut();
            return true;

        case KeyEvent.VK_A:// ctrl+a
            eqSelectAll();
            return true;

        case KeyEvent.VK_P:// ctrl+p: foo^x
            if (shiftDown) {
                Box theParent1 = eq.getECursor().getParent();
                Box boxTemplate1 = Template.makeParen(theParent1, eq);
                insertBoxFromToolbar(boxTemplate1, true);
            } else {
                Box theParent1 = eq.getECursor().getParent();
                Box boxTemplate1 = Template.makeMSup(theParent1, eq);
                insertBoxFromToolbar(boxTemplate1, true);
            }

            return true;

        case KeyEvent.VK_U:// ctrl+u
            eqUndo();
            return true;

        case KeyEvent.VK_Z:// ctrl+z
            eqUndo();
            return true;

        case KeyEvent.VK_MINUS:// ctrl+-
        case MS_UNDERSCORE:// ctrl+_ (PC)
            if (shiftDown) {
                Box theParent1 = eq.getECursor().getParent();
                Box boxTemplate1 = Template.makeMSub(theParent1, eq);
                insertBoxFromToolbar(boxTemplate1, true);

                return true;
            }
            break;// otherwise continue

        case KeyEvent.VK_B:// ctrl+b
            {
                Box theParent1 = eq.getECursor().getParent();
                Box boxTemplate1 = Template.makeMSub(theParent1, eq);
                insertBoxFromToolbar(boxTemplate1, true);
                return true;
            }

        case KeyEvent.VK_6:// ctrl+6
            if (shiftDown) {
                Box theParent2 = eq.getECursor().getParent();
                Box boxTemplate2 = Template.makeMSup(theParent2, eq);
                insertBoxFromToolbar(boxTemplate2, true);

                return true;
            }
            break;

        case KeyEvent.VK_F:// ctrl+f
        case KeyEvent.VK_SLASH:// ctrl+/
            {
                Box theParent3 = eq.getECursor().getParent();
                Box boxTemplate3 = Template.makeMFrac(theParent3, eq);
                insertBoxFromToolbar(boxTemplate3, true);

                return true;
            }
                
        case KeyEvent.VK_I:// ctrl+i: definite integral
            {
                Box theParent4 = eq.getECursor().getParent();
                Box definiteIntegralTemplate = Template.makeDefiniteIntegral(theParent4, eq);
                insertBoxFromToolbar(definiteIntegralTemplate, true);
                return true;
            }

        case KeyEvent.VK_0:// ctrl+0: (x)
        case KeyEvent.VK_9:// ctrl+9: (x)
            {
                Box theParent2 = eq.getECursor().getParent();
                Box boxTemplate2 = Template.makeParen(theParent2, eq);
                insertBoxFromToolbar(boxTemplate2, true);

                return true;
            }

            // ctrl+h: foo^x, ctrl+j: foo_y^x, ctrl+l: foo_y
        case KeyEvent.VK_H:// ctrl+h
        case KeyEvent.VK_J:// ctrl+j
        case KeyEvent.VK_L:// ctrl+l
            {
                // ctrl+h, ctrl+j and ctrl+l use the box at the cursor as the base of a
                // superscript, sub/superscript or subscript template. The box is highlighted and
                // the template inserted in replace mode.
                Box focusOffset = eq.getECursor().getBox();

                String sty1 = focusOffset.getClass().getName();
                if (sty1.equals("welmefen.schema.MRow")
                    || sty1.equals("welmefen.schema.MTd")) {
                    // An empty MRow or MTd has no base to use, so only a beep is given.
                    if (focusOffset.getNumChildren() == 0) {
                        Toolkit.getDefaultToolkit().beep();
                    } else {
						MSubsup boxTemplate4 = null;
                        if (key == KeyEvent.VK_H) {
							boxTemplate4 = Template.makeMSup(eq.getECursor().getParent(), eq);
                        } else if (key == KeyEvent.VK_L) {
							boxTemplate4 = Template.makeMSub(eq.getECursor().getParent(), eq); 
                        } else {
						    boxTemplate4 = Template.makeMSubsup(eq.getECursor().getParent(), eq);
						}
						// An MO holding U+2061 FUNCTION APPLICATION is removed, and the box before
						// it becomes the base instead.
						if (focusOffset instanceof MO && focusOffset.getUData().equals("\u2061")) {
                        	Box myParent = focusOffset.getParent();
                        	// The operator's box ID minus one is its left neighbour in the same
                        	// parent.
                        	Box toHighlight = myParent.getChild(focusOffset.getBoxID()-1);
                        	myParent.removeChildAt(focusOffset.getBoxID());
                        	eq.getECursor().highlight(toHighlight);
                        } else {
	                        eq.getECursor().highlight(focusOffset);
                        }
                        insertBoxFromToolbar(boxTemplate4, true);
                    }
                } else {
                    MSubsup boxTemplate4 = null;
                    if (key == KeyEvent.VK_H) {
						boxTemplate4 = Template.makeMSup(eq.getECursor().getParent(), eq);
                    } else if (key == KeyEvent.VK_L) {
                        boxTemplate4 = Template.makeMSub(eq.getECursor().getParent(), eq);
				    } else {
						boxTemplate4 = Template.makeMSubsup(eq.getECursor().getParent(), eq);
				    }
				    if (focusOffset instanceof MO && focusOffset.getUData().equals("\u2061")) {
                       	Box myParent = focusOffset.getParent();
                       	Box toHighlight = myParent.getChild(focusOffset.getBoxID()-1);
                       	myParent.removeChildAt(focusOffset.getBoxID());
                       	eq.getECursor().highlight(toHighlight);
                    } else {
                        eq.getECursor().highlight(focusOffset);
                    }
                    insertBoxFromToolbar(boxTemplate4, true);
                }

                return true;
            }

        case KeyEvent.VK_OPEN_BRACKET:// ctrl+[
        case KeyEvent.VK_BRACELEFT:
            charUngroup();
            return true;

        case KeyEvent.VK_CLOSE_BRACKET:// ctrl+]
        case KeyEvent.VK_BRACERIGHT:
            charGroup();
            return true;

        case KeyEvent.VK_LEFT:
        case KeyEvent.VK_COMMA:
        case MS_COMMA:
            if (isZoomingEnabled()) {
                eqShrink();
            }
            return true;

        case KeyEvent.VK_RIGHT:
        case KeyEvent.VK_PERIOD:
        case MS_PERIOD:
            if (isZoomingEnabled()) {
                eqMagnify();
            }
            return true;

        case KeyEvent.VK_HOME:// ctrl+home
            eq.getECursor().moveEquationHome();
            repaintAll();
            return true;

        case KeyEvent.VK_END:// ctrl+end
            eq.getECursor().moveEquationEnd();
            repaintAll();
            return true;

        default:
            break;
        }
        
        return false;
    }
    
    /**
       process command+key shortcuts on Macintosh
    */
    protected void processMetaShortcut(int key) {
        // match menu shortcut on macintosh
        if (SystemInfo.OS_NAME.startsWith("mac")) {
            // Command-key shortcuts work only on Mac OS; elsewhere meta keys do nothing here.
            switch (key) {
            case KeyEvent.VK_N:
                eqNew();
                break;
            case KeyEvent.VK_O:
                eqOpen();
                break;
            case KeyEvent.VK_S:
                eqSave();
                break;
            case KeyEvent.VK_Q:
            case KeyEvent.VK_W:
                eqQuit();
                break;
            case KeyEvent.VK_X:
                eqCut();
                break;
            case KeyEvent.VK_C:
                eqCopy();
                break;
            case KeyEvent.VK_V:
                eqPaste();
                break;
            case KeyEvent.VK_Z:
                eqUndo();
                break;
            case KeyEvent.VK_A:
                eqSelectAll();
                break;
            default:
                break;
            }
        }
    }

    //////////////////////////////////////////////////////////////////////
    // EditorComponent methods
    //////////////////////////////////////////////////////////////////////

    /**
     * Gets the zoom corrected font point size
     */
    public int getPointSize() {
        return getScreenFontSize();
    }

    /**
     * Sets the zoom corrected font point size
     */
    public void setPointSize(int pointSize) {
        int lastPointSize = getZoomFactor() * this.pointSize;
        setScreenFontSize(BoxUtilities.convertPointSize(pointSize));
        if (eqInitialized && (this.pointSize != lastPointSize)) {
            eq.setPointSize(this.pointSize);
            eq.setZoomFactor(getZoomFactor());
        }
    }

    /**
     *  Gets the point size value for EEquation
     */
    public int getBaseFontSize() {
        return pointSize;
    }

    /**
     * Sets the point size value for EEquation
     * @param int	pointSize	point size value
     */
    public void setBaseFontSize(int pointSize) {
        this.pointSize = pointSize;
    }

    /**
     * Get the screen font size with current zoom used
     */
    public int getScreenFontSize() {
        // An integer percentage of the base size. 150 % of 20 gives 30, and 67 % of 13 gives 871 /
        // 100 = 8.
        return zoomTable[zoomIndex] * pointSize / 100;
    }

    private void setScreenFontSize(int pointSize) {
        this.pointSize = pointSize;
        // Any size change resets the zoom to the entry equal to 100 (index 1 in the default
        // table), or to index 0 when the table has no 100.
        zoomIndex = getOriginalSizeIndex();
    }

    /**
     * false leaves syntax mode if it is active; true enters it only once. Entering swaps in a copy
     * of the tree, so the validation messages and cleared backgrounds never reach the real
     * equation.
     */
    public void highlightSyntax(boolean flag) {
        if (flag == false) {
            if (syntaxFlag) {
                returnToNormalMode();
                repaintAll();
                renewFocus();
            }
            return;
        }

        if (syntaxFlag) {
            return;
        }

        // switch to safemode
        if (eq.haveSelection) {
            eq.root.clearSelection();
        }

        // safeRoot keeps the real tree for returnToNormalMode. The selection was cleared above, so
        // the copy carries no selection.
        safeRoot = eq.root;
        Box fhWhiteRoot = eq.root.getCopy();
        eq.setRoot(fhWhiteRoot, new ContentBox(eq));
        // The cursor moves to the box of the copy that matches its old box, keeping its offset.
        Box targetBox = BoxUtilities.findPeerInTree(safeRoot, eq.root, eq.getECursor().getBox());
        eq.getECursor().setBox(targetBox, eq.getECursor().getPositionInBox());

        eq.initBG(Color.white);
        // Removes attributes 17 and 81 from every box of the copy; these are the keys
        // getEquationBackground reads.
        clearBackground(eq.root);

        String msg;
        try {
            // Both exception types register a message on the offending box and supply the prompt
            // text.
            P2CConverter.validateSyntax(eq);            // if invalid a P2CConverterException is thrown.
            syntaxOK = true;
            msg = Messages.getString("Syntax OK");
        } catch (TNormalizationException e) {
            eq.registerMessage(new Message(e.getBox(), e.getString()));
            syntaxOK = false;
            msg = e.getString();
        } catch (P2CConverterException e) { // feedback of error states
            eq.registerMessage(new Message(e.getBox(), e.getString()));
            syntaxOK = false;
            msg = e.getString();
        }

        if (!syntaxOK) {
            Toolkit.getDefaultToolkit().beep();
        }

        setPromptString(msg, 5000);
        repaintAll();
        renewFocus();
        syntaxFlag = true;
    }

    ////////////////////////////////////////////////////////////
    // EditorComponent methods for WebEQ specific stuff
    ////////////////////////////////////////////////////////////
    /**
     * Get the equation image based on current equation point size
     * @return Image	image of the equation
     */
    public Image getEquationImage() {
        // getScreenFontSize is in internal units; it is converted to screen DPI for the image.
        return getEquationImage(BoxUtilities.internalToScreenDPI(getScreenFontSize()), "#ffffff");
    }

    /**
     * Get the equation image based on specified equation point size
     * @param int	size	font point size
     * @return Image	image of the equation
     */
    public Image getEquationImage(int size) {
        return getEquationImage(size, "#ffffff");
    }

    /**
     * Get the equation image based on specified equation point size, and specified background color
     * @param int	fontSize	font point size
     * @param String	bgColor	background color
     * @return Image	image of the equation
     */
    public Image getEquationImage(int fontSize, String bgColor) {
        return getEquationImage(fontSize, 0, "black",
                                bgColor,
                                "left",
                                "top",
				defaultXPadding, defaultYPadding,
                                eq.lineBreakWidth,
                                0, 0);
    }


    /**
     * Get the equation image based user specified settings
     *
     * @param int 		fontSize	font point size
     * @param int 		imageType	image type
     * @param String 	fgColor		foreground color
     * @param String 	bgColor		background color
     * @param String 	halign		horizontal alignment
     * @param String 	valign		vertical alignment
     * @param int 	padding		padding
     * @param int 	lineBreakWidth	linebreak width
     * @param int 	gamma		gamma corretion
     * @param int 	grayScale	grayscale
     * @return Image	image of the equation
     */
    public Image getEquationImage(
        int fontSize, int imageType, String fgColor, String bgColor,
        String halign, String valign, int padding, int lineBreakWidth,
        int gamma, int grayScale) {
        return getEquationImage(fontSize, imageType, fgColor, bgColor,
                                halign, valign, padding, padding, lineBreakWidth,
                                gamma, grayScale);
    }
    /**
     * Get the equation image based user specified settings
     *
     * @param int 		fontSize	font point size
     * @param int 		imageType	image type
     * @param String 	fgColor		foreground color
     * @param String 	bgColor		background color
     * @param String 	halign		horizontal alignment
     * @param String 	valign		vertical alignment
     * @param int 	xPadding	horizontal padding
     * @param int 	yPadding	vertical padding
     * @param int 	lineBreakWidth	linebreak width
     * @param int 	gamma		gamma corretion
     * @param int 	grayScale	grayscale
     * @return Image	image of the equation
     */
    public Image getEquationImage(
        int fontSize, int imageType, String fgColor, String bgColor,
        String halign, String valign, int xPadding, int yPadding, 
        int lineBreakWidth, int gamma, int grayScale) {
        return eq.getEquationImage(fontSize, imageType, fgColor, bgColor, 0,
                                   false, halign, valign, xPadding, yPadding,
                                   lineBreakWidth, gamma, grayScale);
    }

    /**
     * Set the MathML markup only, without normalizing or placing the cursor
     */
    protected boolean setMathMLSourceOnly(String data) {
        try {
            // Replaces the root and parses with no undo step, no normalization and no cursor
            // placement. Returns false on any failure.
            eq.setRoot(new Box(eq), new ContentBox(eq));
            eq.initFG();
            eq.initBG();
            
            if (errH == null) {
                errH = new ErrorHandler(myColor);
            }
            parser.parse(data, null, eq.markupRoot, errH);
            return true;
        } catch (ParseException e) {
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Set the initial MathML of the design view, without storing undo information
     */
    public boolean initDesignViewMathML(String mathml) {
    	return initDesignViewMathML(mathml, true);
    }
    
    /**
     * Set the initial MathML of the design view, without storing undo information
     */
    public boolean initDesignViewMathML(String mathml, boolean dirty) {	
        // No undo information is stored. Before the equation is shown, the markup is only stored
        // and neither branch below runs. With dirty true, the view is repainted and tainted
        // cleared; with false, only tainted is set.
        boolean result = setMathMLInternal(mathml, false, false);
        if(eqShown) {
	        if (dirty) { 
	            repaintAll();
	            renewFocus();	
	            eq.setTainted(false);
	        } else {
	        	eq.setTainted(true);
	        }
        }
        return result;
    }
    
    /**
     * Set the MathML of the equation
     */
    public boolean setMathML(String mathml) {
        return setMathML(mathml, false);
    }

    /**
     * Set the MathML of the equation
     */
    public boolean setMathML(String mathml, boolean mustSupportCF) {
        boolean result = setMathMLInternal(mathml, mustSupportCF, true);
        if (eqShown) {
	        repaintAll();
	        renewFocus();
        }
        // mustSupportCF marks the equation as changed; a plain load leaves it unchanged.
        if (mustSupportCF) {
            eq.setTainted(true);
        } else {
            eq.setTainted(false);
        }

        return result;
    }

    protected boolean setMathMLInternal(String mathml, boolean mustSupportCF, boolean storeState) {
    	// if equation not yet shown, cache the MathML until construction is complete
    	if (!eqShown) {
    		// Until startEditing has run, the markup is only kept here and true is returned
    		// without parsing. Each call overwrites the previous one, so only the last string is
    		// applied, and invalid markup is not noticed until then.
    		mathmlString = mathml;
    		return true;
    	}
    	
        String data = CharFilter.filterIn(mathml);
        try {
			// Undo information is saved before the root is replaced, so eq.undo() in the
			// combining-character check below can bring the previous equation back.
			// initDesignViewMathML passes false, so loading content leaves no undo step.
			if (storeState) {
            	eq.storeUndoInfo();
			}
            eq.root.clearSelection();
            eq.clearCursorPIInfo();		//for <maction> navigation
            // The previous tree is dropped here; everything after this works on the freshly parsed
            // root.
            eq.setRoot(new Box(eq), new ContentBox(eq));
            eq.initBG();
            eq.initFG();
            
            if (errH == null) {
                errH = new ErrorHandler(myColor);
            }
            parser.parse(data, null, eq.markupRoot, errH);

            // See if we have combining chars
            if (mustSupportCF && getCombiningChar(eq.root) != null) {
                // With mustSupportCF, markup that reduces to a single combining character (see
                // getCombiningChar) is refused and the parse is undone.
                setPromptString(Messages.getString("Combining characters can only be inserted after a regular character"), 5000);
                eq.undo(); // undo changes
                return false;
            }

            // A maximum of 0 or less means no limit. For example, with a maximum of 50, markup
            // counting 60 characters fires maxCharacterCountReached and returns false.
            if (mustSupportCF && eq.getMaximumCharacterCount() > 0 &&
                BoxUtilities.getCharacterCount(eq.root) > eq.getMaximumCharacterCount()) {
                if (eq.getCharacterCountListener() != null) {
                    eq.getCharacterCountListener().maxCharacterCountReached(
                        new EquationCharacterCountEvent(eq, eq.getCharacterCount()));
                }
                eq.undo(); // undo changes
                return false; // mathml not set
            }

            // placeCursorAtBegin, placeCursorAtEnd and highlight read eq.root.getChild(0) as the
            // single top-level row. An empty parse gets a new MRow, and any bare text nodes of the
            // root are moved into it.
            if (eq.root.getNumChildren() == 0) {
                MRow mrow = new MRow(eq.root);
                eq.root.addChild(mrow);
                // This should do something only if no children but text nodes
                // (probably won't happen, but if so don't lose them!)
                for (int count = 0; count < eq.root.getNumTextNodes(); count++) {
                    mrow.addTextNode(eq.root.getTextNode(count));
                }
                // If any text nodes we've got to remove them.
                eq.root.removeAllTextNodes();
                if (eq.haveSelection && eq.root.isReverseVideo()) {
                    mrow.setReverseVideo(true);
                }
            } else if (eq.root.getNumChildren() > 1 ||
                       (!eq.root.getChild(0).getClass().getName().equals("welmefen.schema.MRow") &&
                        !eq.root.getChild(0).getClass().getName().equals("welmefen.schema.MStyle"))) {
                // If multiple top-level boxes, or top is not mrow or mstyle
                MRow mrow = new MRow(eq.root);
                // More than one top-level box, or one that is neither MRow nor MStyle, is wrapped.
                // For example, a root holding mi, mo, mi becomes root > mrow(mi, mo, mi). Children
                // and text nodes are copied into the mrow before the root's own lists are cleared.
                for (int count = 0; count < eq.root.getNumChildren(); count++) {
                    mrow.addChild(eq.root.getChild(count));
                }
                eq.root.removeAllChildren();
                eq.root.addChild(mrow);

                for (int count = 0; count < eq.root.getNumTextNodes(); count++) {
                    mrow.addTextNode(eq.root.getTextNode(count));
                }
                eq.root.removeAllTextNodes();
                if (eq.haveSelection) {
                    Normalizer.fixReverseVideo(mrow);
                }
            }
            // The steps run in this order: fixCombining, then the cursor moves to the end of its
            // box data, then insertWrappers and stripWrappers. insertBoxAtCursor uses the same
            // order when normalizing.
            Normalizer.fixCombining(eq.root); // make sure combining text nodes in text boxes
            eq.getECursor().setPositionInBox(eq.getECursor().getBox().getDataLength());
            Normalizer.insertWrappers(eq.root);
            Normalizer.stripWrappers(eq.root, true);

            // The template list is rebuilt from the new tree, because the templates of the old
            // root are gone.
            eq.removeAllTemplates();
            eq.addAllTemplates(eq.root);
            eq.root.checkTextNodesRecursive();
			
            // A selection survives the reparse only if EquationUtilities.isEquationSelectable
            // allows it. The cursor then goes to the right end of the selection, the same way
            // highlight() places it.
            if (eq.haveSelection) {
                if (EquationUtilities.isEquationSelectable(eq)) {
					if (eq.rightmostSelection == eq.root || eq.rightmostSelection == eq.root.getChild(0)) {

                    	// move cursor at the end of the expression
                    	eq.getECursor().setBox((Box)eq.root.getChild(0).getLastChild());
                    } else {
                    	eq.getECursor().setBox(eq.rightmostSelection);
                    }
                } else { // clear the selection if the equation should not have one
                    eq.root.clearSelection();
                    placeCursorAtEnd();
                }
            } else if (eq.getCursorOwner() != null) {
                // The cursor owner may still carry the reverse video of a previous selection;
                // since it is now outside the selection, remove it.
                eq.getCursorOwner().setReverseVideoRecursive(false);
                // The branches below move the cursor off boxes that the reparse replaced. They
                // try, in turn: the root, an alignment group or mark, a cursor at the start of its
                // owner, and otherwise the owner itself.
                Cursor theCursor = eq.getECursor();
                Box cursorOwner = eq.getCursorOwner();
                
                // The root node is overwritten, so the cursor needs to select new children of root
                if (cursorOwner == eq.root) {
                	if (eq.isCursorAtBegin()) {
                    	placeCursorAtBegin();
                    } else {
                    	placeCursorAtEnd();
                    }
                } else if (cursorOwner instanceof MAlignGroup || cursorOwner instanceof MAlignMark) {
                    // If it's got one, next sibling, else preceeding sibling
                    Box theSib = (Box)cursorOwner.getNextSibling(false);
                    // MAlignGroup and MAlignMark do not keep the cursor. The next sibling takes
                    // it, with the cursor at its start; failing that, the previous sibling.
                    if (theSib != null) {
                        theCursor.setBox(theSib);
                        theCursor.setAtBegin(true);
                    } else {

                        theSib = (Box)cursorOwner.getPreviousSibling(false);
                        if (theSib != null) {
                            theCursor.setBox(theSib);
                        }
                    }
                } else if (eq.isCursorAtBegin() || eq.getCursorPosInOwner() == 0) {
                    // At the start of its owner, the cursor moves onto whatever precedes it. That
                    // is a text node displayed at the owner's index, otherwise the previous
                    // sibling, otherwise the owner itself with the cursor at its beginning.
                    Box cursorParent = cursorOwner.getParent();
                    // If it's at the beginning, walk to the numerical predecessor.

                    Box theSib = (Box)cursorOwner.getPreviousSibling(false);
                    // If a text node sits right before the owner, stop at it.
                    TextNode foundText = null;
                    if (cursorParent != null) {
                        if (cursorParent.canDisplayTextNode()) {
                            // Display text nodes are scanned from the last one back. The scan
                            // stops at the first node positioned before the owner, so only nodes
                            // at exactly the owner's index can match.
                            for (int i = cursorParent.getNumDisplayTextNodes() - 1; i >= 0; i--) {
                                TextNode theTN = cursorParent.getDisplayTextNode(i);
                                if (theTN.getPosInChildren() == cursorOwner.getBoxID()) {
                                    foundText = theTN;
                                    break;
                                } else if (theTN.getPosInChildren() < cursorOwner.getBoxID()) {
                                    break;	// quit immediately if no find
                                }
                            }
                        }
                    }
                    if (foundText != null) {
                        theCursor.setBox(foundText);
                    } else if (theSib != null) {
                        theCursor.setBox(theSib);
                    } else {
                        // if no box before, put cursor at beginning
                        theCursor.setBox(cursorOwner);
                        theCursor.setAtBegin(true);
                    }
                } else {
                    theCursor.setBox(cursorOwner);
                }

                // Inside a toggle <maction>, keep the cursor within the active child.
                MAction myAction = (MAction)BoxUtilities.findAncestor(theCursor.getBox(), "welmefen.schema.MAction");
                // Action type 2 is the toggle case named above. The cursor is moved into the
                // active child when it is not already inside it.
                if (myAction != null && myAction.getActionType() == 2) {
                   Box activeChild = myAction.getActiveChild();
                   if (!BoxUtilities.hasChildInTree(activeChild, theCursor.getBox())) {
                   		theCursor.setBox(activeChild);
                   }
                }
                
                // Restore the cursor position
                if (eq.getCursorPosInOwner() > 0) {
                    // setBox already leaves the cursor at position 0, so only positive offsets are
                    // restored.
                    theCursor.setPositionInBox(eq.getCursorPosInOwner());
                }
                
                //need to make sure the new cursor owner is a valid insertion point
                if (!BoxUtilities.isValidInsertionPoint(theCursor.getBox())) {
                		// The cursor descends with enter() until it reaches a valid insertion
                		// point or a box without children. The direction follows isAtBegin, so the
                		// cursor keeps its side of the original box.
                		if (theCursor.isAtBegin()) {
                			theCursor.enter(false);
                			while (!BoxUtilities.isValidInsertionPoint(theCursor.getBox()) && theCursor.getBox().getNumChildren() != 0) {
                				theCursor.enter(false);
                			}
                		} else {
                			theCursor.enter(true);
			                while (!BoxUtilities.isValidInsertionPoint(theCursor.getBox()) && theCursor.getBox().getNumChildren() != 0) {
                    			theCursor.enter(true);
                			}
                		}	
                }

                // atTop is true only when the cursor ends on the top-level row itself.
                if (theCursor.getBox() == eq.root.getChild(0)) {
                	eq.setAtTop(true);
                } else {
                	eq.setAtTop(false);
                }
               
            } else {
                // Not in an owner -- if we have templates, go to first one.
                if (eq.getNumTemplates() > 0) {
                    // With no cursor owner, the first template gets the cursor. Otherwise
                    // mustSupportCF leaves the cursor at the end, and other loads leave it at the
                    // beginning.
                    eq.setCurrentTemplateIndex(0);
                    eq.gotoCurrentTemplate();
                    eq.setAtTop(false);
                } else if (mustSupportCF) {
                    placeCursorAtEnd();
                } else {
                    placeCursorAtBegin();
                }
            }

            // Make sure a cursor inside an mphantom is editable
            Box curBox = eq.getECursor().getBox();
            Box myPhantom = BoxUtilities.findAncestor(curBox, "welmefen.schema.MPhantom");
            if (myPhantom != null) {
                ((MPhantom)myPhantom).setEditMode(true);
            }

            // correctMathNode is an empty hook here. Subclasses see the fully normalized tree with
            // the cursor already placed.
            correctMathNode();
            return true;
        } catch (ParseException e) {
			// parse failed, set again with empty math
			setMathMLInternal(EMPTY_EQUATION, false, false); // Previous expression will be lost
			// The call above has already replaced the equation with EMPTY_EQUATION and stored no
			// undo information, so the previous expression cannot be restored. false still reports
			// the failed parse.
			return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    ////////////////////////////////////////////////////////////
    // end of EditorComponent
    ////////////////////////////////////////////////////////////

    /**
     * Insert the MathMl Expression at the cursor location.
     * Called when the insert javascript methods are called.
     */
    public void insertMathMLAtCursor(String data) {
		insertMathMLAtCursor(data, false);
	}
    
    /**
     * Insert the MathMl Expression at the cursor location.
     * Called when the insert javascript methods are called.
     */
    public void insertMathMLAtCursor(String data, boolean replace) {
        try {
            eqInsert(data, replace);
        } catch (Exception ex) {
            System.out.println(Messages.getString("Problem with JavaScript insertMathMLAtCursor call:")+ex);
            ex.printStackTrace();
        }
    }

    /**
     * calculate applet height that fits the format
     * @return int h in pixel
     */
    public int getAppletHeight() {  // for baseline align, padding = 1
        // Measures with padding 1 and baseline alignment, then restores the previous values.
        // generatingImage is on only during the measurement.
        int xPadding = eq.getXPadding();
        int yPadding = eq.getYPadding();
        String oldValign = eq.getVAlign();
        eq.setPadding(1);
        eq.setVAlign("baseline");
        eq.generatingImage = true;
        int h = eq.getPreferredHeight();
        eq.setXPadding(xPadding);
        eq.setYPadding(yPadding);
        eq.setVAlign(oldValign); // restore align and padding
        eq.generatingImage = false;
        return h;
    }

    /**
     * calculate applet height that fits the format
     * @return int h	h in pixel
     */
    public int getAppletHeight(int point) {  // for baseline align, padding = 1
        int anchorPointSize = eq.getPointSize();
        float anchorZoom = eq.getZoomFactor();
        int xPadding = eq.getXPadding();
        int yPadding = eq.getYPadding();
        String oldValign = eq.getVAlign();
        eq.setPointSize(point);
        // At zoom 100 the given point size is measured as is. Layout is redone after the old size
        // and zoom are restored.
        eq.setZoomFactor(100.0f);
        eq.setPadding(1);
        eq.setVAlign("baseline");
        eq.generatingImage = true;
        eq.root.layout();
        int h = eq.getPreferredHeight();
        eq.setPointSize(anchorPointSize);
        eq.setZoomFactor(anchorZoom);
        eq.setXPadding(xPadding);
        eq.setYPadding(yPadding);
        eq.setVAlign(oldValign); // restore align and padding
        eq.generatingImage = false;
        eq.root.layout();
        return h;
    }

    /**
     * calculate preferred height
     * @return int h	h in pixel
     */
    public int getPreferredHeight() {
        int yPadding = eq.getYPadding();
        eq.setYPadding(defaultYPadding);
        eq.generatingImage = true;
        int h = eq.getPreferredHeight();
        eq.setYPadding(yPadding);
        eq.generatingImage = false;
        return h;
    }

    /**
     * calculate preferred height at the given point size
     * @return int h	h in pixel
     */
    public int getPreferredHeight(int point) {
        int h;
        // The equation is re-laid out only when the point size differs from the current screen
        // size.
        if (point != getScreenFontSize()) {
            int anchorPointSize = eq.getPointSize();
            float anchorZoom = eq.getZoomFactor();
            int yPadding = eq.getYPadding();
            eq.setPointSize(point);
            eq.setZoomFactor(100.0f);
            eq.setYPadding(defaultYPadding);
            eq.generatingImage = true;
            eq.redraw();
            h = eq.getPreferredHeight();
            // restore size and padding
            eq.setPointSize(anchorPointSize);
            eq.setZoomFactor(anchorZoom);
            eq.setYPadding(yPadding);
            eq.generatingImage = false;
            eq.redraw();
        } else {
            h = getPreferredHeight();
        }
        return h;
    }

    /**
     * calculate preferred width
     * @return int w	w in pixel
     */
    public int getPreferredWidth() {
        int xPadding = eq.getXPadding();
        eq.setXPadding(defaultXPadding);
        int w = eq.getPreferredWidth();
        eq.setXPadding(xPadding);
        return w;
    }

    /**
     * calculate preferred width at the given point size
     * @param int point	pointsize
     * @return int w	w in pixel
     */
    public int getPreferredWidth(int point) {
        int w;
        // The same temporary resizing as in getPreferredHeight(int), for width.
        if (point != getScreenFontSize()) {

            int anchorPointSize = eq.getPointSize();
            float anchorZoom = eq.getZoomFactor();
            int xPadding = eq.getXPadding();
            eq.setPointSize(point);
            eq.setZoomFactor(100.0f);
            eq.setXPadding(defaultXPadding);
            eq.generatingImage = true;
            eq.redraw();
            w = eq.getPreferredWidth();
            // restore size and padding
            eq.setPointSize(anchorPointSize);
            eq.setZoomFactor(anchorZoom);
            eq.setXPadding(xPadding);
            eq.generatingImage = false;
            eq.redraw();
        } else {
            w = getPreferredWidth();
        }
        return w;
    }

    /**
     * calculate preferred ascent
     * @return int ascent
     */
    public int getPreferredAscent() {
        return eq.root.getAscent();
    }

    /**
     * calculate preferred ascent at the given point size
     */
    public int getPreferredAscent(int point) {
        int ascent;
        if (point != getScreenFontSize())  {
            int anchorPointSize = eq.getPointSize();
            float anchorZoom = eq.getZoomFactor();

            eq.setPointSize(point);
            eq.setZoomFactor(100.0f);
            eq.generatingImage = true;
            eq.redraw();
            ascent = eq.root.getAscent();
            // restore size
            eq.setPointSize(anchorPointSize);
            eq.setZoomFactor(anchorZoom);
            eq.generatingImage = false;
            eq.redraw();
        } else {
            ascent = getPreferredAscent();
        }
        return ascent;
    }

    /**
     *  Hide the palette toolbar
     */
    public void hideToolbar() {
        if (tbShown) {
            toolbarContainer.remove(palToolbar);
            toolbarContainer.validate();
            tbShown = false;
        }
        renewFocus();
    }

    /**
     *  Show the palette toolbar
     */
    public void showToolbar() {
        if (!tbShown) {
            addPalToolbar(palToolbar);
            toolbarContainer.validate();
            tbShown = true;
        }
        renewFocus();
    }

    /**
     * Get EEquation object
     * @return EEquation	eq	EEquation object used by the editor
     */
    public Equation getMathMLDocument() {
        return eq;
    }
    
    /**
     * Get equation in String format
     */ 
    protected String getMathMLTags(boolean pretty, boolean newlineStyle) {
        int escapeLevel;
        
        if (pretty) {
            escapeLevel = 1;
        } else {
            escapeLevel = 0;
        }
        // pretty selects escape level 1 or 0; newlineStyle is not used here.
        return EquationUtilities.getFormattedMathML(eq, 1, 0, false,
            "", 0, escapeLevel, true, false, false);
    }

    // extract pure MathML markup from clipboard text of other applications
    private String extractMathML(String mathml) {
        // Cuts the first math element, with an optional letters-only prefix, out of clipboard
        // text. Returns null when there is no '<', no "math" after it, or no end tag.
        String extracted = null;
        String namespace = "";

        int startPos = mathml.indexOf("<");
        int nsPos = mathml.indexOf("math", startPos);
        // nsPos is -1 when "math" does not occur after the first '<'. A negative startPos is
        // caught here as well.
        if (startPos < 0 || nsPos <= startPos) {
            return null;
        }

        //extract namespace
        boolean hasNamespace = true;
        // A prefix is recognized only when "math" directly follows ':' and every character between
        // '<' and ':' is a letter, as in "<m:math>".
        if (mathml.charAt(nsPos - 1) != ':') {
            hasNamespace = false;
        }

        for (int i = startPos + 1;i < nsPos - 1; i++) {
            if (!Character.isLetter(mathml.charAt(i))) {
                hasNamespace = false;
            }
        }

        // namespace keeps the colon, for example "m:", so the end tag searched for is "</m:math>".
        if (hasNamespace == true) {
            namespace = mathml.substring(startPos + 1, nsPos);
        }

        String eq = mathml.substring(startPos);
        int endPos = eq.indexOf("</" + namespace + "math>");

        if (endPos > 0) {
            // The end tag is 2 + prefix + 5 characters long. For "</m:math>" that is 7 + 2 = 9, so
            // the result ends with the tag. Text after the first end tag is dropped.
            extracted = eq.substring(0, endPos + 7 + namespace.length());
        }

        return extracted;
    }

    /**
     *  is there a selection
     */
    public boolean hasSelection() {
        return eq.haveSelection;
    }

    /**
     * clear highlightSelection
     */
    public void clearSelection() {
        if (eq.haveSelection) {
            eq.root.clearSelection();
        }
    }

    /**
     * highlight the specified box content, MUST NORMALIZE bare box before pass as parameter
     */
    public void highlight(Box highlightBox) {
        // Selecting the root goes through highlightAll; any other box replaces the current
        // selection. The cursor then moves to the right end of the selection, or to the last child
        // of the top row when the selection reaches the root or that row.
        if (highlightBox == eq.root) {
            eq.highlightAll();
        } else {
            if (eq.haveSelection) {
                eq.root.clearSelection();
            }
            eq.getECursor().highlight(highlightBox);
        }
		// put the cursor at the end of the selection
        if (eq.rightmostSelection == eq.root || eq.rightmostSelection == eq.root.getChild(0)) {

			// move cursor at the end of the expression
            eq.getECursor().setBox((Box)eq.root.getChild(0).getLastChild());
        } else {
            eq.getECursor().setBox(eq.rightmostSelection);
        }
    }

    /**
     * get the color string of forground
     */
	public String getEquationForeground() {
		try {
        	// Any failure while reading the attribute gives "black"; the background falls back to
        	// "white" the same way.
        	return eq.root.getDeprecatedAttributePair((short) 4, (short) 80);
        } catch (Exception e) {
        	return "black";
        }
    }

    /**
     * Set the equation foreground color using an RGB string value, overrides default
     */
    public void setEquationForeground(String fgColorStr) {
        Color fgColor = ColorDictionary.resolveColor(fgColorStr);
        // Unresolvable color strings are ignored. The color is kept in eqForeground even before eq
        // exists.
        if (fgColor == null) {
            return;
        }

        eqForeground = fgColor;

        if (eq != null) {
            eq.setForeground(fgColor);
            eq.initFG();
        }
    }

    /**
     * get the color string of background
     */
	public String getEquationBackground() {
		try {
        	return eq.root.getDeprecatedAttributePair((short) 17, (short) 81);
        } catch (Exception e) {
        	return "white";
        }
    }

    /**
     * Set the equation background color using an RGB string value, overrides default
     */
    public void setEquationBackground(String bgColorStr) {
        Color bgColor = ColorDictionary.resolveColor(bgColorStr);
        if (bgColor == null) {
            return;
        }

        eqBackground = bgColor;

        if (eq != null) {
            eq.setBackground(bgColor);
            eq.initBG();
        }
    }

	/**
	 * Sets the background of the panel and of the equation.
	 */
	@Override
	public void setBackground(Color bgcolor)
	{
		super.setBackground(bgcolor);
		if (eq != null)
		{
			eq.setBackground(bgcolor);
			eq.initBG();
		}
	}
	
	
	/**
	 * Sets the foreground of the panel and of the equation.
	 */
	@Override
	public void setForeground(Color fgColor) {
		super.setForeground(fgColor);
		if (eq != null) {
			eq.setForeground(fgColor);
			eq.initFG();
		}
	}

    ///////////////////////////////////////////////////////////
    // get/set equation input and save preperties
    ///////////////////////////////////////////////////////////

	public boolean getAutoItalics() {
        return autoItalics;
    }

    public void setAutoItalics(boolean autoItalics) {
        this.autoItalics = autoItalics;

        if (eq != null) {
            eq.setAutoItalics(autoItalics);
        }
    }

	public boolean getUpperGreekNormal() {
		return isUpperGreekNormal;
	}
	
	public void setUpperGreekNormal(boolean isUpperGreekNormal) {
		this.isUpperGreekNormal = isUpperGreekNormal;
		if (eq != null) {
			eq.setUpperGreekNormal(isUpperGreekNormal);
		}
	}
	
    public boolean getAutoStretchy() {
        return autoStretchy;
    }

    public void setAutoStretchy(boolean autoStretchy) {
        this.autoStretchy = autoStretchy;

        if (ih != null) {
            ih.setAutoStretchy(autoStretchy);
        }
    }

	public int getSpacebarBehavior() {
		return spacebarBehavior;
	}
	
	public void setSpacebarBehavior(int spacebarBehavior) {
		this.spacebarBehavior = spacebarBehavior;
		if (ih != null) {
			ih.setSpacebarBehavior(spacebarBehavior);
		}
	}
	
    public boolean getAutoFunctions() {
        return autoFunctions;
    }

    public void setAutoFunctions(boolean autoFunctions) {
        this.autoFunctions = autoFunctions;

        if (ih != null) {
            ih.setAutoFunctions(autoFunctions);
        }
        if (eq != null) {
            eq.setAutoFunctions(autoFunctions);
        }
    }

    public boolean getDisplayStyle() {
        // Attribute 21 is compared with "true"; any other value reads as false.
        if (eq.root.getAttributeAsString((short) 21).equals("true")) {
        	return true;
        } else {
        	return false;
        }
    }

    public void setDisplayStyle(boolean displayStyle) {
        if(displayStyle) {
            this.displayStyle = "true";
        } else {
            this.displayStyle= "false";
        }
        
        if (eq != null) {
            eq.root.attributeEnvironment.setAttribute((short) 21, this.displayStyle);                
        }
    }

	/**
     * Take a comma separated string of function names and set it into the normalizer
     */
	public void setFunctionNameList(String functionNames) {
        // StringTokenizer skips empty tokens, so "sin,,cos " gives {"sin", "cos"}. The list is set
        // on the Normalizer class, not on this panel.
        StringTokenizer parser = new StringTokenizer(functionNames, ",");
        String[] functionArray = new String[parser.countTokens()];
        int index = 0;
        while (parser.hasMoreTokens()) {
            functionArray[index++] = parser.nextToken().trim();
        }

        Normalizer.setFunctionNameList(functionArray);
	}

    /**
     * Supply the error handler from outside.
     */

	public void setErrorHandler(ErrorHandlerInterface theHandler) {
		errH = theHandler;
	}

    /**
     * Supply the closeErrorHandler method
     */

	public void closeErrorHandler() {
		if (errH != null) {
			errH.close();
		}
	}

    /**
     * setDefaultContentHints implementation
     */
    public void setDefaultContentHints(String contentHints) {
        if (eq != null) {
            eq.setDefaultContentHints(contentHints);
        }
    }

    /**
     * setDefaultEquationFont implementation
     */
    public void setDefaultEquationFont(Font defaultEqFont) {
        FontBroker.setDefaultFont(defaultEqFont);
    }

    /**
     * setDefaultEquationStyle implementation
     */
    public void setDefaultEquationStyle(String fontFamily, int fontSize,
        String foreColor, String backgroundColor) {
        
        // The size is stored as a decimal string, so 12 becomes "12".
        eq.root.attributeEnvironment.setAttribute((short) 3, fontFamily);
        eq.root.attributeEnvironment.setAttribute((short) 0, (fontSize + ""));
        eq.root.attributeEnvironment.setAttribute((short) 4, foreColor);
        eq.root.attributeEnvironment.setAttribute((short) 17, backgroundColor);
    }

    /**
     * enable/disable the multi-line
     */
    public void setAutoLineBreakEnabled(boolean autoLineBreakEnabled) {
        eq.setAutoLinebreakEnabled(autoLineBreakEnabled);
    }

    /**
     * check if multi-line turned on
     */
    public boolean isAutoLineBreakEnabled() {
        return eq.isAutoLinebreakEnabled();
    }
    
    /**
     * set multi-line width
     */
    public void setLineBreakWidth(int breakWidth) {
        eq.setLineBreakWidth(breakWidth);
    }

    /**
     * get multi-line width
     */
    public int getLineBreakWidth() {
        return eq.getLineBreakWidth();
    }

    /**
     * set display style linebreak
     */
    public void setDSILinebreakOpEnabled(boolean value) {
        eq.setDSILinebreakOpEnabled(value);
    }

    /**
     * set eq to readOnly mode
     */
    public void setReadOnlyMode(boolean readOnlyMode) {
        eq.setReadOnlyMode(readOnlyMode);
        // Read-only mode disables the toolbars and removes the context menu. Leaving it puts
        // contextMenu back, which is null until startEditing has run.
        palToolbar.setToolbarsEnabled(!readOnlyMode); // disable toolbars

		if (readOnlyMode) {
			eq.setContextMenu(null); // don't want this anymore
		} else {
			eq.setContextMenu(contextMenu); // put back if necessary
		}
        
        this.readOnlyMode = readOnlyMode;
    }

    public boolean isReadOnlyMode() {
        return readOnlyMode;
    }

    /**
     * whether keyboard shortcuts are enabled
     */
    public boolean isKeyboardShortcutEnabled() {
        return keyboardShortcutEnabled;
    }

    protected void showAboutBox() {
        // sub-class should implement this
    }

    public int showWarningDialog(String msg) {
        Object[] buttons = { Messages.getString("Yes"), Messages.getString("No") };

        // Returns 0 for Yes, 1 for No, and JOptionPane.CLOSED_OPTION (-1) when the dialog is
        // closed. Callers treat only 1 as refusal.
        return JOptionPane.showOptionDialog(
            this, msg, Messages.getString("Warning"), JOptionPane.YES_NO_OPTION,
            JOptionPane.WARNING_MESSAGE, null, buttons, buttons[0]);
    }
    
    /**
     * A handy way to display error messages.
     */
    public void showMessageBox(String message, String title, int messageType) {
            JOptionPane.showMessageDialog(this, message, title, messageType);
    }

    protected void adjustDialogLocation(Dialog d) {
        Rectangle windowBounds = window.getBounds();
        // use its parent's bounds to adjust dialog
        Rectangle dialogBounds = d.getBounds();
        // Centers d over the host window. Inside an applet, other than in the appletviewer, the
        // applet's screen location is added. Example: a window at x 100 that is 800 wide and a
        // dialog 200 wide give x = 100 + (800 - 200) / 2 = 400.
        if (ownerApplet != null && !(window.getClass().getName().equals("sun.applet.AppletViewer"))) { // don't use owner applet for appletviewer window!
            // called from applet
            Point location = ownerApplet.getLocationOnScreen();
            d.setLocation(location.x + (windowBounds.x + (windowBounds.width - dialogBounds.width) / 2),
                          location.y + (windowBounds.y + (windowBounds.height - dialogBounds.height) / 2));
        } else {
            d.setLocation(windowBounds.x + (windowBounds.width - dialogBounds.width) / 2,
                          windowBounds.y + (windowBounds.height - dialogBounds.height) / 2);
        }
    }

    protected String getEquationFromFile(String fname) throws IOException {
        BufferedReader source = null;
        String mathml = "";
        String line = "";

        try {
			// try to open the file in utf-8 encoding, falling back to the
			// default encoding if utf-8 is unsupported.
      		try {
        		// UTF-8 is tried first; the platform default encoding is used only if UTF-8 is
        		// unsupported. Line breaks are dropped, and an I/O failure shows a message and is
        		// rethrown.
        		source = new BufferedReader(new InputStreamReader(new FileInputStream(fname), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
        		source = new BufferedReader(new InputStreamReader(new FileInputStream(fname)));
            }

            try {
                if (source != null) {
                    while ((line = source.readLine()) != null) {
                        mathml += line;
                    }
                }
            } finally {
                source.close();
            }
            return mathml;
        } catch (IOException ex) {
			showMessageBox(Messages.getString("Can't load source file:") + fname, Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
			throw ex;
        }
    }

    /**
     * Load an equation from a named file.
     * Returns 0 if the equation was loaded, FILE_LOAD_ERROR if the file
     * can't be loaded, INVALID_MATHML if the MathML is invalid
     */
    public int loadEquation(String fname) {
        String mathml = "";
        try {
            mathml = getEquationFromFile(fname);
        } catch (IOException ex) {
            return FILE_LOAD_ERROR;
        }

        // dirty is true here, so a freshly loaded equation is not tainted. Before the equation is
        // shown, the markup is only stored and 0 is returned without parsing.
        if (!initDesignViewMathML(mathml)) {
            return INVALID_MATHML;
        }
        return 0;
    }

    public final boolean isTainted() {
        // With no equation (before initEQ, or after notifyComponentHidden), the content reads as
        // unchanged.
        if (eq != null) {
            return eq.isTainted();
        }
        return false;
    }
	public final void setTainted(boolean tainted) {
		if (eq != null) {
			eq.setTainted(tainted);
		}
	}

    /**
     * enable unsigned clipboard
     */
    public void setUnsignedClipboardEnabled(boolean enabled) {
        unsignedClipboardEnabled = enabled;
    }

    public final boolean isRunningInApplet() {
        if (handler.getComponent() instanceof Applet) {
            return true;
        }

        return false;
    }

    public Window getHostWindow() {
        return window;
    }

    public int getCurrentView() {
        return currentView;
    }

    /**
     * Hook for subclasses to correct the math node after MathML has been set
     */
    protected void correctMathNode() { }
      
    /**
     * Switch to normal mode after exit syntax mode, a common method
     */
    public void returnToNormalMode() {
        // Puts back the tree saved in safeRoot; whatever happened to the copy is discarded. The
        // cursor returns to the original box behind its copy through getBackPtr, keeping the
        // offset.
        if (syntaxFlag) {
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box oldCursorOwner = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().setBox(oldCursorOwner, eq.getECursor().getPositionInBox());
            syntaxFlag = false;
        }
    }

    /**
     * Get the equation panel minimum height
     * @return int	h 	minimum height
     */
  	public int getCompactHeight() {
  		int h = eq.getPreferredSize().height;
  		Insets insets = scrollpane.getInsets();
        h += (insets.top + insets.bottom);
        insets = getInsets();
        h += (insets.top + insets.bottom);
        // The preferred equation height plus the scroll pane and panel insets, canvas_yoff and 2
        // pixels.
        h += + eq.canvas_yoff  + 2;
  		return h;
  	}
  
    /**
     * Get the equation panel minimum width
     * @return int w 	minimum width
     */
  	public int getCompactWidth() {
  		int w = eq.getPreferredSize().width;
  		Insets insets = scrollpane.getInsets();
  		w += (insets.left + insets.right);
		insets = getInsets();
		w += (insets.left + insets.right);
  		return w;
  	}
  
    /**
     * Get the equation panel minimum size
     * @return Dimension d minimum size
     */
  	public Dimension getCompactSize() {
  		return new Dimension(getCompactWidth(), getCompactHeight());
  	}

    /**
     * Get the equation panel Handler
     */
    public Handler getHandler() {
        return handler;
    }

    /** 
     * Set zoom index
     */
    public void setZoomIndex(int index) {
        // index must lie within zoomTable, because getZoomFactor indexes it directly. The equation
        // is updated only when the index changes and initEQ has run.
        int oldIndex = zoomIndex;
        zoomIndex = index;
        if (eqInitialized && (zoomIndex != oldIndex)) {
            eq.setZoomFactor(getZoomFactor());
        }
    }

    /**
     * Get zoom index
     */
    public int getZoomIndex() {
        return zoomIndex;
    }

    /**
     * Set zoom table
     */
    public void setZoomTable(int[] zoomTable) {
      // zoomIndex is not adjusted, so it must still be a valid index of the new table.
      this.zoomTable = zoomTable;
    }

    /**
     * Get zoom table
     */
    public int[] getZoomTable() {
        return zoomTable;
    }

    /**
     * Get zoom factor
     */
    public int getZoomFactor() {
        return zoomTable[zoomIndex];
    }
    
    /**
     * Set the flag used to enable zooming
     */
    public void setZoomingEnabled(boolean enabled) {
    	zoomingEnabled = enabled;
    }

    /**
     * Return the flag used to enable zooming
     */
    public boolean isZoomingEnabled() {
    	return zoomingEnabled;
    }

    /**
     * The first index holding 100, otherwise 0.
     */
    private int getOriginalSizeIndex() {
        int originalSizeIndex = 0;
        for (int i = 0; i < zoomTable.length; i++) {
            if (zoomTable[i] == 100) {
                originalSizeIndex = i;
                break;
            }
        }
        return originalSizeIndex;
    }

    public JApplet getOwnerApplet() {
        return ownerApplet;
    }

    public Object getHost() {
        return host;
    }
    public void setHost(Object host) {
        this.host = host;
    }
    
    protected String getMainJavaHelpID() {
        return MAIN_HELP_ID;
    }
    
    protected void launchHelp(String id) {
        HelpInfo.launchHelp(window, id, "EditorMain"); 
    }
    
    protected String getMathMLFromClipboard() {
        // Text is read only when the system clipboard is available; a failed read returns null.
        String mathml = null;
        if (haveClipboard()) {
            try {
                // read the clipboard as text; the <math> markup is extracted below
                Transferable contents = systemClipboard.getContents(this);
                mathml = (String)contents.getTransferData(DataFlavor.stringFlavor);
            } catch (Exception e) {
                return null;
            }
        }

        if (mathml != null && mathml.length() > 0) {
            // Only the extracted math element is passed through CharFilter.filterIn.
            mathml = CharFilter.filterIn(extractMathML(mathml));
        }
        return mathml;
    }

    /**
     * a method to add style to a selection; the return value indicates 
     * whether the add was successful or not
     */
    public boolean applyStyle(String style) {
        // Returns false without a selection, when the style is already there, or when the existing
        // value of attribute 83 has no combined form below.
        if (eq.haveSelection == false) {
            return false;
        }
        
        Box mstyle = null;
        Box leftMost = eq.leftmostSelection;
        Box rightMost = eq.rightmostSelection;
        // The target is the top row when the whole equation is selected, or the single box when
        // one box is selected. Otherwise a new MStyle is placed around the selected range.
        if (leftMost == eq.root) { // if everything selected
            mstyle = eq.root.getChild(0);
        } else if (leftMost == rightMost) { // only one box selected
            mstyle = leftMost;
        }
        
        if (mstyle == null) { // several boxes are selected
            Box commonParent = leftMost.getParent();
            int insertPos = leftMost.getBoxID();
            int posEnd = rightMost.getBoxID();
            
            // create <mstyle> with those boxes as children
            Box tempStyle = new MStyle(commonParent);
            // Each pass removes at insertPos, because the remaining siblings shift left. Selecting
            // children 2..4 removes index 2 three times. Both ends of the selection are taken to
            // share commonParent.
            for (int i = insertPos; i <= posEnd; i++) {
                Box removed = commonParent.getChild(insertPos);
                commonParent.removeChildAt(insertPos);
                tempStyle.addChild(removed);
            }
            commonParent.insertChildAt(tempStyle, insertPos);
            // The new MStyle is marked reverse video, like the selection it now wraps.
            tempStyle.setReverseVideo(true);
        } else {
            if (mstyle.getClass().getName().equals("welmefen.schema.MStyle")) {
                String value = mstyle.getExplicitAttribute((short) 83);
                if (value == null || value.length() == 0) {
                    // set mathvariant value because originally there's none
                    mstyle.setAttributeByKey((short) 83, style);					
                } else {
                    // An existing bold or italic value becomes bold-italic for any other style.
                    // Sans-serif becomes bold-sans-serif or sans-serif-italic. bold-sans-serif
                    // with italic, and sans-serif-italic with bold, become sans-serif-bold-italic.
                    // A value equal to the style, bold-italic, or any other pairing returns false.
                    if (value.equals(style) || value.equals("bold-italic")) {
                    	return false;
                    } else if (value.equals("normal")) {
                        // "normal" is simply overwritten by the new style.
                        mstyle.setAttributeByKey((short) 83, style);										
                    } else if (value.equals("bold") || value.equals("italic")) {
                        mstyle.setAttributeByKey((short) 83, "bold-italic");
                    } else if (value.equals("sans-serif")) {
                        // Any style other than "bold" on sans-serif gives sans-serif-italic.
                        if (style.equals("bold")) {
                            mstyle.setAttributeByKey((short) 83, "bold-sans-serif");
                        } else {
                            mstyle.setAttributeByKey((short) 83, "sans-serif-italic");
                        }
                    } else if (value.equals("bold-sans-serif") && style.equals("italic")) {
                        mstyle.setAttributeByKey((short) 83, "sans-serif-bold-italic");
                    } else if (value.equals("sans-serif-italic") && style.equals("bold")) {
                        mstyle.setAttributeByKey((short) 83, "sans-serif-bold-italic");
                    } 
                    else {
                        return false;
                    }
                }
            } else {
                // A single box that is not an MStyle is wrapped in a new MStyle at its own
                // position, and the style goes on the wrapper.
                Box parent = mstyle.getParent();
                Box tempStyle = new MStyle(parent);
                int insertPos = mstyle.getBoxID();
                tempStyle.addChild(mstyle);
                parent.setChild(tempStyle, insertPos);
                tempStyle.setAttributeByKey((short) 83, style);
                tempStyle.setReverseVideo(true);
            }
        }

        return true;
    }

    /**
     * a method to remove style from a selection
     */
    public void removeStyle(String style) {
        // The inverse of applyStyle for a single MStyle target: removing one part of a combined
        // value leaves the other. Example: bold-italic minus bold gives italic, and
        // sans-serif-bold-italic minus italic gives bold-sans-serif. A range of several selected
        // boxes is left unchanged.
        if (eq.haveSelection == false) {
            return;
        }

        Box mstyle = null;
        Box leftMost = eq.leftmostSelection;
        if (leftMost == eq.root) {
            mstyle = eq.root.getChild(0);
        } else if (leftMost == eq.rightmostSelection) {
            mstyle = leftMost;
        }

        if (mstyle != null && mstyle.getClass().getName().equals("welmefen.schema.MStyle")) {
            String value = mstyle.getExplicitAttribute((short) 83);
            if (value == null || value.length() == 0) {
                return;
            }
            if (value.equals(style)) {
                mstyle.removeAttributeByKey((short) 83);
            } else if (value.equals("bold-italic")) {
                // Any style other than "bold" removes the italic part.
                if (style.equals("bold")) {
                    mstyle.setAttributeByKey((short) 83, "italic");
                } else {
                    mstyle.setAttributeByKey((short) 83, "bold");
                }
            } else if (value.equals("sans-serif-bold-italic")) {
                if (style.equals("bold")) {
                    mstyle.setAttributeByKey((short) 83, "sans-serif-italic");
                } else {
                    mstyle.setAttributeByKey((short) 83, "bold-sans-serif");
                }
            }  else if (value.equals("bold-sans-serif") && style.equals("bold")) {
                mstyle.setAttributeByKey((short) 83, "sans-serif");
            } else if (value.equals("sans-serif-italic") && style.equals("italic")) {
                mstyle.setAttributeByKey((short) 83, "sans-serif");
            }
        }
    }
	
    /**
     * Determine the value of mathvariant and return the text description of it
     */
    public String getSelectionStyle() {
        if (eq.haveSelection == false) {
            return "";
        }
        
        Box mstyle = null;
        Box leftMost = eq.leftmostSelection;
        Box rightMost = eq.rightmostSelection;
        if (leftMost == eq.root) { // if everything selected
            mstyle = eq.root.getChild(0);
        } else if (leftMost == rightMost) { // only one box selected
            mstyle = leftMost;
        }
        
        String result = "";
        if (mstyle != null && mstyle.getClass().getName().equals("welmefen.schema.MStyle")) {
            String value = mstyle.getExplicitAttribute((short) 83);
            if (value == null || value.length() == 0) {
                return "";
            }
            // Sans-serif variants report only their bold or italic part; values such as "normal"
            // or "sans-serif" give "".
            if (value.equals("bold") || value.equals("bold-sans-serif")) {
                result = "bold";
            } else if (value.equals("italic") || value.equals("sans-serif-italic")) {
                result = "italic";
            } else if (value.equals("bold-italic") || value.equals("sans-serif-bold-italic")) {
                result = "bold italic";
            }
        }

        return result;
    }

    /**
     * Clear the foreign attributes that request to be cleared on move.
     */
    private void clearForeignAttrsOnMove(Box theBox) {

        String[][] attrArrays = theBox.getAttributeList().getAttributeInfos();

        for (int i = 0; i < theBox.getNumAttributes(); i++ ) {
            String attrName = attrArrays[0][i];
            if (ForeignAttributes.isClearOnMove(attrName)) {
                theBox.removeAttribute(attrName);
            }
        }

        // Have to recurse
        for (int i = 0; i < theBox.getNumChildren(); i++) {
            // Applies to the whole subtree.
            clearForeignAttrsOnMove(theBox.getChild(i));
        }
    }

    /**
     * Clear the foreign attributes that request to be cleared on copy.
     */
    private void clearForeignAttrsOnCopy(Box theBox) {
        String[][] attrArrays = theBox.getAttributeList().getAttributeInfos();

        for (int i = 0; i < theBox.getNumAttributes(); i++ ) {
            String attrName = attrArrays[0][i];
            if (ForeignAttributes.isClearOnCopy(attrName)) {
                theBox.removeAttribute(attrName);
            }
        }

        // Have to recurse
        for (int i = 0; i < theBox.getNumChildren(); i++) {
            clearForeignAttrsOnCopy(theBox.getChild(i));
        }

    }
    /**
     * Removes keys 17 and 81, the pair getEquationBackground reads, from every box in the subtree.
     */
    private void clearBackground(Box theBox) {
        theBox.removeAttributeByKey((short) 17);
        theBox.removeAttributeByKey((short) 81);
        for (int i = 0; i < theBox.getNumChildren(); i++) {
            clearBackground(theBox.getChild(i));
        }
    }

    /**
     * Returns the character as a string when theBox reduces to exactly one combining character,
     * otherwise null. It descends through a bare Box or a kind 3 box only while that box has
     * exactly one child.
     */
    private String getCombiningChar(Box theBox) {
        String resultStr = null;
        int childCount = theBox.getNumChildren();
        if (theBox.getClass().getName().equals("welmefen.schema.Box") && childCount == 1) {
            resultStr = getCombiningChar(theBox.getChild(0));
        } else if (theBox.kind == Box.KIND_MROW && childCount == 1) {
            resultStr = getCombiningChar(theBox.getChild(0));
        } else if (theBox.type == 2 && theBox.getDataLength() == 1 &&
                   BoxUtilities.isCombining(theBox.getUData().charAt(0))) {
            // The leaf must be a type 2 box with data length 1 whose character is combining.
            resultStr = theBox.getAData();
        }
        return resultStr;
    }

    /**
     * Sets the viewport position; run later on the event thread
     */
    protected class ViewPositionSetter implements Runnable {
        JViewport viewport;
        Point position;

        public ViewPositionSetter(JViewport port, Point pos) {
            viewport = port;
            position = pos;
        }

        public void run() {
            viewport.setViewPosition(position);
        }
    }

    /**
     * A popup with Cut, Copy, Paste, Undo and Select All. The first four call the eq* methods
     * directly, and Select All passes 212 to processCommandID.
     */
    protected class SimpleContextMenu extends JPopupMenu implements ActionListener {
        private JMenuItem cutMenu;
        private JMenuItem copyMenu;
        private JMenuItem pasteMenu;
        private JMenuItem undoMenu;
        private JMenuItem selectMenu;
        private JMenuItem addMenu;

        public SimpleContextMenu() {
            initUI();
        }

        public void disableCutMenu() {
            cutMenu.setEnabled(false);
        }

        public void enableCutMenu() {
            cutMenu.setEnabled(true);
        }

        public void disableCopyMenu() {
            copyMenu.setEnabled(false);
        }

        public void enableCopyMenu() {
            copyMenu.setEnabled(true);
        }

        public void disablePasteMenu() {
            pasteMenu.setEnabled(false);
        }

        public void enablePasteMenu() {
            pasteMenu.setEnabled(true);
        }

        public void disableUndoMenu() {
            undoMenu.setEnabled(false);
        }

        public void enableUndoMenu() {
            undoMenu.setEnabled(true);
        }

        public void actionPerformed(ActionEvent e) {
            String command = e.getActionCommand();
            if (command.equals("Cut")) {
                eqCut();
            } else if (command.equals("Copy")) {
                eqCopy();
            } else if (command.equals("Paste")) {
                eqPaste();
            } else if (command.equals("Undo")) {
                eqUndo();
            } else if (command.equals("212")) {
                processCommandID(212);
            }
        }

        // Hardwired menus
        private void initUI() {
            // Build menu items
            addMenusWithoutShortcut();

            // Initialize menu item states
            cutMenu.setEnabled(false);
            // updateMenu switches Cut and Copy according to the selection; Undo stays off until
            // enableUndoMenu.
            copyMenu.setEnabled(false);
            undoMenu.setEnabled(false);

            // Set the paste menu
            Clipboard clipboard = getSystemClipboard();
            // Paste starts disabled when the system clipboard is unavailable or empty. eqCut and
            // eqCopy turn it on through enablePasteMenu.
            if (clipboard == null || clipboard.getContents(null) == null) {
                pasteMenu.setEnabled(false);
            }

        }

        // Add context menu items with keyboard accelerators
        private void addMenusWithShortcut() {
            cutMenu = new JMenuItem(Messages.getString("Cut"));
            cutMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_MASK));
            cutMenu.setFont(UIConstants.MENU_FONT);
            cutMenu.setActionCommand("Cut");
            cutMenu.addActionListener(this);
            this.add(cutMenu);

            copyMenu = new JMenuItem(Messages.getString("Copy"));
            copyMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK));
            copyMenu.setFont(UIConstants.MENU_FONT);
            copyMenu.setActionCommand("Copy");
            copyMenu.addActionListener(this);
            this.add(copyMenu);

            pasteMenu = new JMenuItem(Messages.getString("Paste"));
            pasteMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
            pasteMenu.setFont(UIConstants.MENU_FONT);
            pasteMenu.setActionCommand("Paste");
            pasteMenu.addActionListener(this);
            this.add(pasteMenu);

            undoMenu = new JMenuItem(Messages.getString("Undo"));
            undoMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, KeyEvent.CTRL_MASK));
            undoMenu.setFont(UIConstants.MENU_FONT);
            undoMenu.setActionCommand("Undo");
            undoMenu.addActionListener(this);
            this.add(undoMenu);
            addSeparator();

            selectMenu = new JMenuItem(Messages.getString("Select All"));
            selectMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK));
            selectMenu.setFont(UIConstants.MENU_FONT);
            selectMenu.setActionCommand("212");
            selectMenu.addActionListener(this);
            this.add(selectMenu);
        }

        private void addMenusWithoutShortcut() {
            cutMenu = new JMenuItem(Messages.getString("Cut"));
            cutMenu.setFont(UIConstants.MENU_FONT);
            cutMenu.setActionCommand("Cut");
            cutMenu.addActionListener(this);
            this.add(cutMenu);

            copyMenu = new JMenuItem(Messages.getString("Copy"));
            copyMenu.setFont(UIConstants.MENU_FONT);
            copyMenu.setActionCommand("Copy");
            copyMenu.addActionListener(this);
            this.add(copyMenu);

            pasteMenu = new JMenuItem(Messages.getString("Paste"));
            pasteMenu.setFont(UIConstants.MENU_FONT);
            pasteMenu.setActionCommand("Paste");
            pasteMenu.addActionListener(this);
            this.add(pasteMenu);

            undoMenu = new JMenuItem(Messages.getString("Undo"));
            undoMenu.setFont(UIConstants.MENU_FONT);
            undoMenu.setActionCommand("Undo");
            undoMenu.addActionListener(this);
            this.add(undoMenu);
            addSeparator();

            selectMenu = new JMenuItem(Messages.getString("Select All"));
            selectMenu.setFont(UIConstants.MENU_FONT);
            selectMenu.setActionCommand("212");
            selectMenu.addActionListener(this);
            this.add(selectMenu);
        }
    }

    private class MyAWTEventListener implements AWTEventListener{
    	public void eventDispatched(AWTEvent ev){
  		if(ev.getID() == FocusEvent.FOCUS_GAINED){
        		System.out.println("focus gained at " + ev.getSource());
        	} else if(ev.getID() == FocusEvent.FOCUS_LOST){
        		System.out.println("focus lost at " + ev.getSource());
        	} else if(ev.getID() == MouseEvent.MOUSE_PRESSED){
        		System.out.println("mouse pressed on " + ev.getSource());
        	} else if(ev.getID() == MouseEvent.MOUSE_CLICKED){
        		System.out.println("mouse clicked on " + ev.getSource());
        	} else if(ev.getID() == MouseEvent.MOUSE_RELEASED){
        		System.out.println("mouse released on " + ev.getSource());
        	} else if(ev.getID() == MouseEvent.MOUSE_DRAGGED){
        		System.out.println("mouse dragged on " + ev.getSource());
        	} else if(ev.getID() == MouseEvent.MOUSE_MOVED){
        		System.out.println("mouse moved on " + ev.getSource());
        	} else if(ev.getID() == KeyEvent.KEY_PRESSED){
        		System.out.println("key pressed on " + ev.getSource());
        	}
    	}
    }
}
