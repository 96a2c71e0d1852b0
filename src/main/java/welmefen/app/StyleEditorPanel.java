package welmefen.app;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Shape;

import javax.swing.JPanel;

import welmefen.constants.ColorDictionary;
import welmefen.editor.ActionPropDialog;
import welmefen.editor.AncestryPanel;
import welmefen.editor.ClipboardWindow;
import welmefen.editor.CommonAttrsPropDialog;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.EditorMenuInterface;
import welmefen.editor.FunctionsRecognizedDialog;
import welmefen.editor.InsertMMultiscriptsDialog;
import welmefen.editor.InsertMatrixDialog;
import welmefen.editor.InsertSymbolDialog;
import welmefen.editor.LayoutPropDialog;
import welmefen.editor.LinebreakPreferenceDialog;
import welmefen.editor.LinebreakPropDialog;
import welmefen.editor.MEncloseAttributeDialog;
import welmefen.editor.MSpacePropDialog;
import welmefen.editor.MathFlowToolbar;
import welmefen.editor.MatrixPropDialog;
import welmefen.editor.OpPropDialog;
import welmefen.editor.PalettesToolbar;
import welmefen.editor.StyleFontPropDialog;
import welmefen.editor.StyleGeneralPreferenceDialog;
import welmefen.editor.StyleStatuslinePanel;
import welmefen.editor.Template;
import welmefen.fonts.StylesManager;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.util.EquationUtilities;
import welmefen.util.GraphicsUtilities;
import welmefen.util.JavaHelpWindowAdapter;
import welmefen.util.OptionsInfo;

public class StyleEditorPanel extends EditorPanel {
  /** The statusline panel. */
  protected StyleStatuslinePanel statuslinePanel;
  /** The interface to the main menu */
  protected EditorMenuInterface editorMenu;
  /** The Insert Matrix dialog */
  private InsertMatrixDialog insertMatrixDialog;
  /** The Insert Symbol dialog */
  private InsertSymbolDialog insertSymbolDialog;
  /** The Insert Mmultiscripts dialog */
  private InsertMMultiscriptsDialog insertMMultiscriptsDialog;
  /** The Functions Recognized Settings dialog */
  private FunctionsRecognizedDialog functionsRecSettings;
  /** The Font dialog */
  private StyleFontPropDialog fontPropDialog;
  /** The Operator dialog */
  private OpPropDialog operatorPropDialog;
  /** The Layout dialog */
  private LayoutPropDialog layoutPropDialog;
  /** The Matrix dialog */
  private MatrixPropDialog matrixPropDialog;
  /** The Mspace dialog */
  private MSpacePropDialog mspacePropDialog;
  /** The Common Attributes dialog */
  private CommonAttrsPropDialog commonAttrsPropDialog;
  /** The Action dialog */
  private ActionPropDialog actionPropDialog;
  /** The Menclose Attribute dialog */
  private MEncloseAttributeDialog mencloseAttributeDialog;
  /** The Line break dialog */
  private LinebreakPropDialog linebreakPropDialog;
  /** The General Preference dialog */
  private StyleGeneralPreferenceDialog generalPrefDialog;
  /** The Line Breaking Preference dialog */
  private LinebreakPreferenceDialog linebreakPrefDialog;
  /** The MathFlow Toolbar container */
  protected MathFlowToolbar mfToolbar;
  /** Current box parent */
  String current_parent = "";
  /** Previous box parent */
  String prev_parent = "";
  /** The style configuration information */
  protected StyleConfigurationInfo configInfo;
  ////////////////////////////////////////////////////////////////////////
  /** The GridBag constraints used to arrange the DesignView */
  protected GridBagConstraints gbc;
  /** Indicates whether MathML Ancestry portion in mfToolbar is visible */
  private boolean mathmlAncestryEnabled = true;
  /** The optional run-time options */
  protected OptionsInfo optionsInfo;

  //
  // Output options for the generated MathML
  //
  /** The default Markup type */
  private final int default_markup_type = 1;
  /** The default encoding */
  private final int default_encoding = 0;
  /** The default stripWhitespace flag */
  private final boolean default_strip_whitespace = false;
  /** The default use_declaration flag */
  private final boolean default_use_declaration = false;
  /** The default use_prefix flag */
  private final boolean default_use_prefix = false;
  /** The default Namespace prefix*/
  private final String default_namespace_prefix = "m:";
  /** The default set_clipboard flag */
  private final boolean default_set_clipboard = false;

  /** The markup type */
  int markup_type = default_markup_type;
  /** The clipboard encoding */
  int encoding = default_encoding;
  /** The stripWhtespace flag */
  boolean strip_whitespace = default_strip_whitespace;
  /** The use_declaration flag */
  boolean use_declaration = default_use_declaration;
  /** The use_prefix flag */
  boolean use_prefix = default_use_prefix;
  /** The namespace_prefix */
  String namespace_prefix = default_namespace_prefix;
  /** The clipboard flag */
  boolean set_clipboard = default_set_clipboard;
  /////////////////////////////////////////////////////////////////////

  /** Flag indicated whether the EquationPanel has been initialized */
  private boolean isEPInitialized = false;
  /** The optional EquationOptions set by calling updateProperties(EquationOptions opts) */
  private EquationOptions opts = null;

  /**
   * Constructs the editor panel in mode 2.
   */
  public StyleEditorPanel(Handler h) {
    super(h, 2);
  }
  /**
   * Constructor method. Constructs the editor panel specifying the panel mode.
   * @param	mode	 Specifies the panel mode.
   */
  public StyleEditorPanel(Handler h, int mode) {
    super(h, mode);
  }
  /**
   * Constructor method. Constructs the editor panel with foreground and background colors.
   * @param	mode	 Specifies the panel mode.
   * @param	foreground Color used for rendering equations
   * @param	background Color used for background
   */
  public StyleEditorPanel(Handler h, int mode, Color foreground, Color background) {
    super(h, mode, foreground, background);
  }
  /**
   * Constructor method. Creates a new editor panel with a StyleConfigurationInfo parameter.
   * @param StyleConfigurationInfo The StyleConfigurationInfo containing the construction parameters
   */
  public StyleEditorPanel(Handler h, StyleConfigurationInfo StyleConfigurationInfo) {
    // These constructors set the handler and mode themselves, then run initialize, initUI and
    // initEQ in that order, instead of going through a superclass constructor with arguments.
    handler = h;
    mode = 2;
    configInfo = StyleConfigurationInfo;
    initialize(null, null);
    initUI();
    initEQ();
  }

  /**
   * Constructor method. Creates a new editor panel with a StyleConfigurationInfo and OptionsInfo parameters.
   * @param StyleConfigurationInfo The StyleConfigurationInfo containing the construction parameters
   * @param oi The OptionsInfo containing the construction parameters
   */
  public StyleEditorPanel(Handler h, StyleConfigurationInfo StyleConfigurationInfo, OptionsInfo oi) {
    handler = h;
    mode = 2;
    configInfo = StyleConfigurationInfo;
    optionsInfo = oi;
    initialize(null, null);
    initUI();
    initEQ();
  }

  /**
   * Initializes the Design View Window visual components.
   */
  protected void initDesignViewUI() {
    // The toolbar is created first because createMathFlowToolbar also sets palToolbar and
    // toolbarContainer.
    createMathFlowToolbar();
    add(mfToolbar, BorderLayout.NORTH);

    createDesignViewScrollpane();

    // Mode 0 shows only the scroll pane. Mode 1 adds the status line. Mode 2 also wraps the scroll
    // pane in a GridBag panel. Any other mode adds nothing below the toolbar.
    switch (mode) {
      case 0 :
        add(scrollpane.getScrollPane(), BorderLayout.CENTER);
        break;
      case 1 :
        add(scrollpane.getScrollPane(), BorderLayout.CENTER);
        statuslinePanel = new StyleStatuslinePanel(this);
        add(statuslinePanel, BorderLayout.SOUTH);
        break;
      case 2     :
        designViewPanel = createDesignViewPanel();

        add(designViewPanel, BorderLayout.CENTER);
        statuslinePanel = new StyleStatuslinePanel(this);
        add(statuslinePanel, BorderLayout.SOUTH);
        break;
      default                    :
    }
  }
  /**
   * Creates the Designview panel
   */
  private JPanel createDesignViewPanel() {
    JPanel designViewPanel = new JPanel();

    designViewPanel.setLayout(new GridBagLayout());
    gbc = new GridBagConstraints();
    // The scroll pane is placed in row 1, leaving row 0 empty. The constraints are kept in a field
    // so later layout code can reuse them.
    gbc.gridx = 0; gbc.gridy = 1;
    gbc.weightx = 1.0; gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;

    designViewPanel.add(scrollpane.getScrollPane(), gbc);

    return designViewPanel;
  }
  /**
   * Shows/hides the MathML Ancestry portion
   * in mfToolbar
   * @param mathmlAncestryEnabled boolean - shows/hides the MathML Ancestry portion
   */
  public void setMathMLAncestryEnabled(boolean mathmlAncestryEnabled) {
    // Returns early when nothing changes, so the toolbar is not shown or hidden twice.
    if (this.mathmlAncestryEnabled == mathmlAncestryEnabled) {
      return;
    }

    this.mathmlAncestryEnabled = mathmlAncestryEnabled;

    if (this.mathmlAncestryEnabled == true) {
      mfToolbar.showMathMLAncestry();
    } else {
      mfToolbar.hideMathMLAncestry();
    }
  }
  /**
   * Updates the ancestry pane.
   */
  public void updateAncestry() {
    AncestryPanel ancestryPanel = mfToolbar.getMathMLAncestry();
    if(ancestryPanel == null)
      return;
    // With no single selected top, the ancestry follows the cursor box and nothing is highlighted.
    if ((sAttribs.top == null) || !sAttribs.hasSingleTop()) {
      //  no single selection: use the cursor box
      if (eq.getECursor() != null) {
        ancestryPanel.getAncestry().setAncestry(eq.getECursor().getBox());
      }
    } else if (sAttribs.isWholeSelected() && sAttribs.top.getParent() != null) {
      //  use the top's parent
      ancestryPanel.getAncestry().setAncestry(sAttribs.top.getParent());
      ancestryPanel.getAncestry().highlightAncestor(sAttribs.top.getParent());
    } else {
      //  use the top
      ancestryPanel.getAncestry().setAncestry(sAttribs.top);
      ancestryPanel.getAncestry().highlightAncestor(sAttribs.top);
    }
    ancestryPanel.getAncestry().clearRightDots();
  }
  /**
   * Causes the desired element in the ancestry
   * pane to show in reverse video.
   */
  public void highlightAncestor(Box parent) {
    AncestryPanel ancestryPanel = mfToolbar.getMathMLAncestry();
    if(ancestryPanel == null)
      return;
    ancestryPanel.getAncestry().highlightAncestor(parent);
  }
  /**
   * Update the Ancestry pane.
   */
  public void highlightAncestry() {
    AncestryPanel ancestryPanel = mfToolbar.getMathMLAncestry();
    // Needs an active selection; sAttribs.top is then expected to be non-null.
    if(ancestryPanel == null || !eq.haveSelection)
      return;
    // whole selection: highlight the parent of the top
    if (sAttribs.isWholeSelected()) {
      ancestryPanel.getAncestry().highlightAncestor(sAttribs.top.getParent());
    } else {
      ancestryPanel.getAncestry().highlightAncestor(sAttribs.top);
    }
  }
  /**
   * Creates the MathFlow Toolbar
   */
  protected void createMathFlowToolbar() {
    mfToolbar = new MathFlowToolbar(this, this.window, myColor, false, false);

    palToolbar = mfToolbar.getPalettesToolbar();
    this.toolbarContainer = mfToolbar;
    tbShown = true;
  }

  public PalettesToolbar getPaletteToolbar() {
    return palToolbar;
  }
  public void setPaletteToolbar(PalettesToolbar netscapeTB) {
    // The old palette is removed before the new one is added, so only one palette toolbar sits in
    // the container. The layout is then validated and repainted.
    mfToolbar.remove(this.palToolbar);
    this.palToolbar = netscapeTB;
    this.toolbarName = "custom";
    mfToolbar.addPalettesToolbar(this.palToolbar);
    this.mfToolbar.validate();
    this.mfToolbar.repaint();
    renewFocus();
  }
  /**
   * Returns the definition for a toolbar in MathFlow format.
   * @param tbName - the Toolbar Name
   **/
  protected String getToolbarDefByName(String tbName) {
    return ConfigToolbarParser.getToolbarDefinition(tbName);
  }
  /**
   * Places a PalettesToolbar in the MathFlow Toolbar.
   * @param tb - the Toolbar object to place
   **/
  protected void addPalToolbar(PalettesToolbar tb) {
    mfToolbar.addPalettesToolbar(tb);
  }
  /**
   * Checks if StyleEditorPanel StylesToolbar is enabled
   * @return boolean - true if the StyleEditorPanel StylesToolbar is  enabled by
   * configuration; otherwise false.
   */
  public boolean isStylesToolbarEnabled() {
    if (configInfo != null) {
      return configInfo.includeStylesToolbar();
    } else {
      // No configuration specified - default is true
      return true;
    }
  }
  /**
   * The general apply style wrapper method
   * @param style The style string
   */
  protected boolean applyStyleWrapper(String style) {

    // boolean status to indicate if the operation succeeded.
    boolean success = false;

    // Undo state is stored before the tree is changed, so the wrapping below and the attribute
    // change are undone together.
    eq.storeUndoInfo();
    MStyle mstyle = null;

    if (!eq.haveSelection) {
      // Return if INHERITED
      if (style.equals(INHERITED)) {
        // An INHERITED style with no selection returns false before anything is inserted.
        return success;
      }
      processCommandID(11);
      // This cast assumes that after command 11 the cursor's grandparent is an MStyle; any other
      // box type throws ClassCastException here.
      mstyle = (MStyle)eq.getECursor().getParent().getParent();
    } else {
      // If one item is selected
      if (eq.leftmostSelection == eq.rightmostSelection) {
        // if the selected item is an MStyle, process it
        if (eq.leftmostSelection.getClass().getName().equals("welmefen.schema.MStyle")) {
          mstyle = (MStyle)eq.leftmostSelection;
        }
        // if the selected item is the parent of an MStyle
        else {
          // Check to see if it's an MStyle.
          if (eq.leftmostSelection.getNumChildren() == 1 &&
            eq.leftmostSelection.getChild(0).getClass().getName().equals("welmefen.schema.MStyle")) {
            // Make the MStyle the  child of the leftmostSelection.
            mstyle = (MStyle)eq.leftmostSelection.getChild(0);
          }
          // otherwise wrap that item in an MStyle
          else {
            Box parent, sibling;
            int index;
            sibling = eq.leftmostSelection;
            parent = sibling.getParent();
            index = sibling.getBoxID();

            // A selected box with no parent is the root. Its first child is wrapped instead, and
            // the MStyle is inserted inside the root at index 0.
            if (parent == null) {
              parent = sibling;
              index = 0;
            }
            mstyle = new MStyle(parent);
            // The child is removed before the MStyle is inserted, so the index still points at the
            // selected box when the MStyle goes in.
            mstyle.addChild(parent.removeChildAt(index));
            parent.insertChildAt(mstyle, index);
          }
        }

      } else {
        // One level of siblings is selected, so create a new parent.
        Box parent, sibling;
        int start_index;
        int end_index;

        sibling = eq.leftmostSelection;
        parent = sibling.getParent();
        start_index = eq.leftmostSelection.getBoxID();
        end_index = eq.rightmostSelection.getBoxID();

        // Wrap all the children in one MStyle
        mstyle = new MStyle(parent);

        // Each pass removes at start_index, because removing a child shifts the later siblings
        // left. The loop runs end_index - start_index + 1 times: for start 2 and end 4, three
        // children are moved in their original order.
        for (int i = start_index; i <= end_index; i++) {
          Box child = parent.getChild(start_index);
          parent.removeChildAt(start_index);
          mstyle.addChild(child);
        }
        // The new MStyle takes the slot of the first moved child, so the styled run keeps its
        // position among the remaining siblings.
        parent.insertChildAt(mstyle, start_index);

      }
    }
    // Set its attributes.

    if (mstyle == null) {
      return true;
    }
    // The attribute for the Initial pulldown
    if (StylesManager.isMathVariantLabel(style)) {
      // After either branch only one of keys 83, 64 and 3 remains on the MStyle, so a math-variant
      // label and a font label never coexist on the same box.
      mstyle.removeAttributeByKey((short) 3);
      mstyle.removeAttributeByKey((short) 64);
      checkUpdate(mstyle, (short) 83, StylesManager.convertLabelToAttr(style));

    } else if (StylesManager.isFontLabel(style)) {
      mstyle.removeAttributeByKey((short) 83);
      mstyle.removeAttributeByKey((short) 3);
      checkUpdate(mstyle, (short) 64, style);
    } else {
      // A style that is neither a math-variant label nor a font label returns false without
      // setting attributes.
      return success;
    }

    // if we have a selection, select the styled box

    if (eq.haveSelection) {
      // The selection is moved onto the MStyle so the highlight and later commands cover the whole
      // styled group, not the boxes inside it.
      sAttribs.top = mstyle;
      mstyle.setReverseVideo(true);
      eq.leftmostSelection = mstyle;
      eq.rightmostSelection = mstyle;
      eq.requestFocus();
    }

    return success = true;

  }
  /**
   * Set (or remove) an attribute value in this box. If the new value is the same
   * as the current value, then do nothing. If the value is null or "", remove the
   * attribute.
   *
   * @param	b			The box to change
   * @param	key			The attribute key
   * @param	newvalue		The new value for this key (as a string)
   */
  public void checkUpdate(Box b, short key, String newvalue) {
    checkUpdate(b, key, newvalue, false);
  }
  /**
   * Set (or remove) an attribute value in this box. If the new value is the same
   * as the current value, and "override" is false, then do nothing. If pf "override"
   * is true, always set the attribute value.
   * If the value is null or "", remove the attribute.
   *
   * @param	b			The box to change
   * @param	key			The attribute key
   * @param	newvalue		The new value for this key (as a string)
   * @param	override		Set to true to bypass the check for current value
   */
  protected void checkUpdate(Box b, short key, String newvalue, boolean override) {
    // Null, empty, INHERITED and AUTOMATIC all remove the key, so the box inherits the value
    // instead of storing a marker string.
    if ((newvalue == null) || newvalue.equals("") || newvalue.equals(INHERITED) || newvalue.equals(AUTOMATIC)) {
      // removing the attribute makes it inherited
      b.removeAttributeByKey(key);
      return;
    }

    if (override) {
      b.setAttributeByKey(key, newvalue);
    } else if (!newvalue.equals(b.getAttributeAsString(key))) {
      b.setAttributeByKey(key, newvalue);
    }

  }
  /**
   * Inserts the default style if the equation is empty.
   *
   * @param	style	The style to insert
   */
  public void insertDefaultStyle(String style) {
    if (EquationUtilities.isEquationEmpty(eq)) {
      applyStyleWrapper(style);
      updateAll();
    }
  }
  /**
   * Clears all contents from the editor and starts a new equation.
   */
  public void eqNew() {
    this.resetState();
    clearCurrentEquation();
    // auto insert math variant to style
    String defaultStyle = (configInfo != null) ? configInfo.getDefaultStyle() : null;
    // Only a math-variant label is inserted on a new equation. insertDefaultStyle acts only while
    // the equation is empty, and it was just cleared.
    if (defaultStyle != null && StylesManager.isMathVariantLabel(defaultStyle)) {
      insertDefaultStyle(defaultStyle);
    }
    // reset clipboard
    resetClipboard();
  }
  /**
   * Close the whole window.
   */
  public void eqQuit() {
    // The cursor is destroyed before the window is disposed.
    eq.getECursor().destroy();
    window.dispose();
  }
  /**
   * Returns the MathML string suitable for the generated image or for the clipboard.
   */
  protected String getMathMLTags(boolean global, boolean forClipboard) {
    String MathML = "";
    if (optionsInfo != null) {
      String ss = optionsInfo.getOption("markuptype");
      if (ss != null) {
        // Options are read again on every call and stay in the fields, so an option removed later
        // keeps its last value. A value that is not numeric makes Integer.parseInt throw
        // NumberFormatException.
        markup_type = Integer.parseInt(ss);
      }

      ss = optionsInfo.getOption("encoding");
      if (ss != null) {
        encoding = Integer.parseInt(ss);
      }

      ss = optionsInfo.getOption("stripws");
      if (ss != null) {
        strip_whitespace = ss.equals("true");
      }

      ss = optionsInfo.getOption("usedecl");
      if (ss != null) {
        use_declaration = ss.equals("true");
      }

      ss = optionsInfo.getOption("useprefix");
      if (ss != null) {
        use_prefix = ss.equals("true");
      }

      ss = optionsInfo.getOption("prefix");
      if (ss != null) {
        namespace_prefix = ss;
      }

      ss = optionsInfo.getOption("setclipboard");
      if (ss != null) {
        set_clipboard = ss.equals("true");
      }

      int stripWhiteSpace = strip_whitespace ? 1 : 0;
      // The prefix is used only when useprefix is true; otherwise an empty prefix is passed
      // whatever the prefix option holds.
      String prefix = use_prefix ? namespace_prefix : "";
      int global_ = global ? 1 : 0;

      if (forClipboard) {
        if (set_clipboard) {
          MathML = EquationUtilities.getFormattedMathML(this.eq, markup_type, stripWhiteSpace, use_declaration, prefix, encoding, global_, true, false, false);
        } else {
          // Without setclipboard, clipboard output ignores every run-time option and uses markup
          // type 1, no whitespace stripping, no declaration, no prefix and encoding 0.
          MathML = EquationUtilities.getFormattedMathML(this.eq, 1, 0, false, "", 0, global_, true, false, false);
        }
      } else {
        MathML = EquationUtilities.getFormattedMathML(this.eq, markup_type, stripWhiteSpace, use_declaration, prefix, encoding, global_, false, false, false);
      }

    } else {
      // No run-time options
      MathML = super.getMathMLTags(global, forClipboard);
    }
    return MathML;
  }
  /**
   * Process a command item, using the id number of that command.
   *
   * @param cmd		The menu item's action command (integer)
   * @param style   The style command flag
   */
  public void processCommandID(int cmd, String style) {
    switch (cmd) {
      case 158     : // insert symbol
        // Each dialog is built once on first use and reused afterwards. Its owner is the window
        // cast to Frame or Dialog, so a window of any other type throws ClassCastException.
        if (insertSymbolDialog == null) {
          if (window instanceof Frame) {
            insertSymbolDialog = new InsertSymbolDialog(this, (Frame)window);
          }
          else {
            insertSymbolDialog = new InsertSymbolDialog(this, (Dialog)window);
          }
          insertSymbolDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        adjustDialogLocation(insertSymbolDialog);
        insertSymbolDialog.setVisible(true);
        break;
      case 47     : // insert matrix
        if (insertMatrixDialog == null) {
          if (window instanceof Frame) {
            insertMatrixDialog = new InsertMatrixDialog(this, (Frame)window);
          }
          else {
            insertMatrixDialog = new InsertMatrixDialog(this, (Dialog)window);
          }
          insertMatrixDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        adjustDialogLocation(insertMatrixDialog);
        insertMatrixDialog.setVisible(true);
        break;
      case 160	 : // insert mmultiscripts
        if (insertMMultiscriptsDialog == null) {
          if (window instanceof Frame) {
            insertMMultiscriptsDialog = new InsertMMultiscriptsDialog(this, (Frame)window);
          }
          else {
            insertMMultiscriptsDialog = new InsertMMultiscriptsDialog(this, (Dialog)window);
          }
          insertMMultiscriptsDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        adjustDialogLocation(insertMMultiscriptsDialog);
        insertMMultiscriptsDialog.setVisible(true);
        break;
        // Properties
        // ----------
      case 152     : // font properties
        if (fontPropDialog == null) {
          if (window instanceof Frame) {
            fontPropDialog = new StyleFontPropDialog(this, (Frame)window);
          }
          else {
            fontPropDialog = new StyleFontPropDialog(this, (Dialog)window);
          }
          fontPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        // The selection is scanned into sAttribs before the dialog reads it, so the dialog shows
        // the current selection rather than the one from an earlier call.
        updateProperties();
        fontPropDialog.updateProperties(sAttribs);
        setPromptString("");
        adjustDialogLocation(fontPropDialog);
        fontPropDialog.setVisible(true);
        break;
      case 153     : // operator properties
        if (operatorPropDialog == null) {
          if (window instanceof Frame) {
            operatorPropDialog = new OpPropDialog(this, (Frame)window);
          }
          else {
            operatorPropDialog = new OpPropDialog(this, (Dialog)window);
          }
          operatorPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        operatorPropDialog.updateProperties(sAttribs);
        adjustDialogLocation(operatorPropDialog);
        operatorPropDialog.setVisible(true);
        break;
      case 154     : // matrix properties
        if (matrixPropDialog == null) {
          if (window instanceof Frame) {
            matrixPropDialog = new MatrixPropDialog(this, (Frame)window);
          }
          else {
            matrixPropDialog = new MatrixPropDialog(this, (Dialog)window);
          }
          matrixPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        matrixPropDialog.updateProperties(sAttribs);
        adjustDialogLocation(matrixPropDialog);
        matrixPropDialog.setVisible(true);
        break;
      case 155     : // layout properties
        if (layoutPropDialog == null) {
          if (window instanceof Frame) {
            layoutPropDialog = new LayoutPropDialog(this, (Frame)window);
          }
          else {
            layoutPropDialog = new LayoutPropDialog(this, (Dialog)window);
          }
          layoutPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        layoutPropDialog.updateProperties(sAttribs);
        adjustDialogLocation(layoutPropDialog);
        layoutPropDialog.setVisible(true);
        break;
      case 161     : // mspace properties
        if (mspacePropDialog == null) {
          if (window instanceof Frame) {
            mspacePropDialog = new MSpacePropDialog(this, (Frame)window);
          }
          else {
            mspacePropDialog = new MSpacePropDialog(this, (Dialog)window);
          }
          mspacePropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        mspacePropDialog.updateProperties(sAttribs);
        adjustDialogLocation(mspacePropDialog);
        mspacePropDialog.setVisible(true);
        break;
      case 162     : // common attributes properties
        if (commonAttrsPropDialog == null) {
          if (window instanceof Frame) {
            commonAttrsPropDialog = new CommonAttrsPropDialog(this, (Frame)window);
          }
          else {
            commonAttrsPropDialog = new CommonAttrsPropDialog(this, (Dialog)window);
          }
          commonAttrsPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        commonAttrsPropDialog.updateProperties(sAttribs);
        adjustDialogLocation(commonAttrsPropDialog);
        commonAttrsPropDialog.setVisible(true);
        break;
      case 156     : // maction properties
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame)window);
          }
          else {
            actionPropDialog = new ActionPropDialog(this, (Dialog)window);
          }
          actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        actionPropDialog.updateProperties(sAttribs);
        adjustDialogLocation(actionPropDialog);
        actionPropDialog.setVisible(true);
        break;
      case 164	 : // menclose properties
      case 224	 : // insert menclose
        if (mencloseAttributeDialog == null) {
          if (window instanceof Frame) {
            mencloseAttributeDialog = new MEncloseAttributeDialog(this, (Frame)window);
          }
          else {
            mencloseAttributeDialog = new MEncloseAttributeDialog(this, (Dialog)window);
          }
          mencloseAttributeDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        switch (cmd) {
          case 224	:
            {
              // For the insert command the new MEnclose is inserted first, and the dialog edits
              // that box; for the properties command it edits the current selection.
              Box menclose = Template.makeMEnclose(eq.getECursor().getParent(), eq);
              insertBoxFromToolbar(menclose, true);
              mencloseAttributeDialog.updateProperties((MEnclose)menclose);
              break;
            }
          case 164	 :
            {
              mencloseAttributeDialog.updateProperties(sAttribs);
              break;
            }
        }
        adjustDialogLocation(mencloseAttributeDialog);
        mencloseAttributeDialog.setVisible(true);
        break;

      case 157     : // general settings
        if (generalPrefDialog == null) {
          // With an owner applet, the window is cast to Frame whatever its actual type.
          if (ownerApplet != null) {
            generalPrefDialog = new StyleGeneralPreferenceDialog((Frame)window, ownerApplet, this.getStyleConfigInfo());
          }
          else if (window instanceof Frame) {
            generalPrefDialog = new StyleGeneralPreferenceDialog((Frame)window, this.getStyleConfigInfo());
          }
          else {
            generalPrefDialog = new StyleGeneralPreferenceDialog((Dialog)window, this.getStyleConfigInfo());
          }
          generalPrefDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        adjustDialogLocation(generalPrefDialog);
        generalPrefDialog.show();
        break;
      case 165: // functions recognized settings
        if (functionsRecSettings == null) {
          if (ownerApplet != null) {
            functionsRecSettings = new FunctionsRecognizedDialog((Frame)window, true);
          }
          else if (window instanceof Frame) {
            functionsRecSettings = new FunctionsRecognizedDialog((Frame)window, false);
          }
          else {
            functionsRecSettings = new FunctionsRecognizedDialog((Dialog)window);
          }
          functionsRecSettings.addWindowListener(new JavaHelpWindowAdapter());
        }
        adjustDialogLocation(functionsRecSettings);
        functionsRecSettings.setVisible(true);
        break;
      case 166	 : // line breaking settings
        if (linebreakPrefDialog == null) {
          if (ownerApplet != null) {
            linebreakPrefDialog =
              new LinebreakPreferenceDialog((Frame)window, ownerApplet);
          }
          else if (window instanceof Frame) {
            linebreakPrefDialog =
              new LinebreakPreferenceDialog((Frame)window);
          }
          else {
            linebreakPrefDialog =
              new LinebreakPreferenceDialog((Dialog)window);
          }
          linebreakPrefDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        adjustDialogLocation(linebreakPrefDialog);
        linebreakPrefDialog.show();
        break;

      case 167     : // line break properties
        if (linebreakPropDialog == null) {
          if (window instanceof Frame) {
            linebreakPropDialog = new LinebreakPropDialog(this, (Frame)window);
          }
          else {
            linebreakPropDialog = new LinebreakPropDialog(this, (Dialog)window);
          }
          linebreakPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        updateProperties();
        linebreakPropDialog.updateProperties(sAttribs);
        adjustDialogLocation(linebreakPropDialog);
        linebreakPropDialog.setVisible(true);
        break;

        // Inserts
        // -------
      case 217     : // insert space
        if (mspacePropDialog == null) {
          if (window instanceof Frame) {
            mspacePropDialog = new MSpacePropDialog(this, (Frame)window);
          }
          else {
            mspacePropDialog = new MSpacePropDialog(this, (Dialog)window);
          }
          mspacePropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        // The MSpace is bound to the dialog before insertion. The action inserts below bind their
        // box after insertion.
        MSpace mspace = new MSpace(eq.getECursor().getParent());
        mspacePropDialog.updateProperties(mspace);
        insertBoxFromToolbar(mspace);
        adjustDialogLocation(mspacePropDialog);
        mspacePropDialog.setVisible(true);
        break;
      case 203	: // insert link
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame)window);
          }
          else {
            actionPropDialog = new ActionPropDialog(this, (Dialog)window);
          }
          actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        MAction link = Template.makeLink(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(link);
        actionPropDialog.updateProperties(link);
        adjustDialogLocation(actionPropDialog);
        actionPropDialog.setVisible(true);
        break;
      case 204 : // insert mouseover
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame)window);
          }
          else {
            actionPropDialog = new ActionPropDialog(this, (Dialog)window);
          }
          actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        MAction mouseover = Template.makeMouseover(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(mouseover);
        actionPropDialog.updateProperties(mouseover);
        adjustDialogLocation(actionPropDialog);
        actionPropDialog.setVisible(true);
        break;
      case 213	: // insert statusline
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame)window);
          }
          else {
            actionPropDialog = new ActionPropDialog(this, (Dialog)window);
          }
          actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        MAction statusline = Template.makeStatusline(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(statusline);
        actionPropDialog.updateProperties(statusline);
        adjustDialogLocation(actionPropDialog);
        actionPropDialog.setVisible(true);
        break;
      case 215	: // insert nested action
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame)window);
          }
          else {
            actionPropDialog = new ActionPropDialog(this, (Dialog)window);
          }
          actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        MAction nested_action = Template.makeNestedAction(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(nested_action);
        actionPropDialog.updateProperties(nested_action);
        adjustDialogLocation(actionPropDialog);
        actionPropDialog.setVisible(true);
        break;
      case 214: // insert highlight
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame)window);
          }
          else {
            actionPropDialog = new ActionPropDialog(this, (Dialog)window);
          }
          actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        MAction highlight = Template.makeHighlight(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(highlight);
        actionPropDialog.updateProperties(highlight);
        adjustDialogLocation(actionPropDialog);
        actionPropDialog.setVisible(true);
        break;
      case 202	: // insert toggle
        if (actionPropDialog == null) {
          if (window instanceof Frame) {
            actionPropDialog = new ActionPropDialog(this, (Frame)window);
          }
          else {
            actionPropDialog = new ActionPropDialog(this, (Dialog)window);
          }
          actionPropDialog.addWindowListener(new JavaHelpWindowAdapter());
        }
        MAction toggle = Template.makeToggle(eq.getECursor().getParent(), eq);
        insertBoxFromToolbar(toggle);
        actionPropDialog.updateProperties(toggle);
        adjustDialogLocation(actionPropDialog);
        actionPropDialog.setVisible(true);
        break;
      case 225: // apply style
        boolean success = applyStyleWrapper(style);
        if(eq != null) {
        	// The panel is marked tainted only when a style was applied, but the equation is
        	// repainted and the menus updated in either case.
        	if(success) setTainted(true);
			// force repaint of the whole equation
            forceRepaintEquation();
			updateAll();
            repaint();
        }
        break;
      default                  :
        super.processCommandID(cmd, style);
    }
  }
  ////////////// Miscellaneous //////////

  protected Frame getParentFrame(Component c) {
    Container parent = c.getParent();
    // The component needs a Frame ancestor. Without one, the recursion reaches a null parent and
    // throws NullPointerException.
    if (parent instanceof Frame)
      return (Frame)parent;
    else
      return getParentFrame(parent);
  }

  ////////////// Status indicator info ////////////
  /**
   * Set the prompt string in the statusline.
   */
  protected void setPromptString(String s, int seconds) {
    if (statuslinePanel != null) {
      // A positive duration shows a persistent cue for that many seconds; zero or less shows an
      // ordinary cue.
      if (seconds > 0) {
        statuslinePanel.setPersistantCueText(s, seconds);
      }
      else {
        statuslinePanel.setCueText(s);
      }
    }
  }
  /**
   * Disable the undo Menu
   */
  public void disableUndoMenu() {

    // The superclass state is updated first; the menu and toolbar are updated only when they
    // exist.
    super.disableUndoMenu();
    if (editorMenu != null) {
      editorMenu.disableUndoMenu();
    }
    if (mfToolbar != null) {
      mfToolbar.disableUndoButton();
    }

  }
  /**
   * Enables the Undo Menu
   */
  public void enableUndoMenu() {

    super.enableUndoMenu();
    if (editorMenu != null) {
      editorMenu.enableUndoMenu();
    }

    if (mfToolbar != null) {
      mfToolbar.enableUndoButton();
    }

  }
  /**
   * Disable the paste Menu
   */
  public void disablePasteMenu() {

    super.disablePasteMenu();
    if (editorMenu != null) {
      editorMenu.disablePasteMenu();
    }
    if (mfToolbar != null) {
      mfToolbar.disablePasteButton();
    }

  }
  /**
   * Enables the Paste Menu
   */
  public void enablePasteMenu() {

    super.enablePasteMenu();
    if (editorMenu != null) {
      editorMenu.enablePasteMenu();
    }

    if (mfToolbar != null) {
      mfToolbar.enablePasteButton();
    }

  }
  /**
   * Disable all the Menus
   */
  public void disableAllMenus() {

    if (editorMenu != null) {
      editorMenu.disableAllMenus();
    }

  }
  /**
   * Enables all the Menus
   */
  public void enableAllMenus() {

    if (editorMenu != null) {
      editorMenu.enableAllMenus();
    }
  }

  public void updateProperties() {
    if (!eq.haveSelection) {
      // With no selection the top is cleared, so ancestry and property dialogs fall back to the
      // cursor box.
      sAttribs.top = null;
      if (editorMenu != null) {
        editorMenu.disableProperties();
      }
    } else {
      sAttribs.scan(eq.root);
      if (editorMenu != null) {
        editorMenu.updateProperties(sAttribs);
      }
    }
  }
  /**
   * Set the apporopriate menus active or disabled.
   */
  public void updateMenu() {
    super.updateMenu();
    if (editorMenu != null) {
      // Disable Group, Ungroup, and Cut and Copy if no selection
      if (!eq.haveSelection) {
        editorMenu.disableCharsGroupMenu();
        editorMenu.disableCharsUngroupMenu();
        editorMenu.disableCutMenu();
        editorMenu.disableCopyMenu();
        if (mfToolbar != null) {
          mfToolbar.disableCutButton();
          mfToolbar.disableCopyButton();
        }
      } else {
        if (eq.canGroup()) {
          editorMenu.enableCharsGroupMenu();
        } else {
          editorMenu.disableCharsGroupMenu();
        }
        if (eq.canUngroup()) {
          editorMenu.enableCharsUngroupMenu();
        } else {
          editorMenu.disableCharsUngroupMenu();
        }

        editorMenu.enableCutMenu();
        editorMenu.enableCopyMenu();
        if (mfToolbar != null) {
          mfToolbar.enableCutButton();
          mfToolbar.enableCopyButton();
        }
      }

      // The previous parent is kept before recomputing. When the cursor is at the top,
      // current_parent is left unchanged, so both values are equal.
      prev_parent = current_parent;

      if (eq.isAtTop() == false) {
        Box b;
        b = eq.getECursor().getBox();

        // At the root the root's own class is used, because the root has no parent to name.
        if (b == eq.root) {
          current_parent = b.getClass().getName();
        } else {
          current_parent = b.getParent().getClass().getName();
        }
      }
      editorMenu.update(current_parent, prev_parent);
    }

  }
  /**
   * Update the style toolbar state
   */
  public void updateStyleToolbar() {
    // Get the style for the selected branch if any

    String selStyle;
    if (eq.haveSelection) {
      selStyle = StylesManager.getStyleForSelected(eq);
      // A selection with no single style leaves the pulldown showing its previous label.
      if (selStyle == null) {
        return;
      }
    } else {
      selStyle = StylesManager.findInheritedStyle(eq.getECursor().getParent());
    }

    // update toolbar pulldown with the style label
    mfToolbar.updateStylesToolbar(StylesManager.convertAttrToLabel(selStyle));

  }
  /**
   * Update the apporopriate format information.
   */
  public void updateAll() {
    // Properties are updated first because updateAncestry reads sAttribs.top, which that scan sets
    // or clears.
    updateProperties();
    updateAncestry();
    updateMenu();
    updateStyleToolbar();
  }
  /**
   * Sets the Menu Interface object.
   * @param menuIFC Menu Interface object
   */
  public void setEditorMenu(EditorMenuInterface menuIFC) {
    editorMenu = menuIFC;
  }

  public StyleConfigurationInfo getStyleConfigInfo() {
    // A default configuration is created on first request, so later calls see the same object.
    if (configInfo == null) configInfo = new StyleConfigurationInfo();
    return configInfo;
  }

  public Box getClipboardBox() {
    return clipboard;
  }
  public ClipboardWindow getClipboardWindow() {
    return clipboardWindow;
  }
  public int getFontPointSize() {
    return getPointSize();
  }
  public Color getForegroundColor() {
    return ColorDictionary.resolveColor(getEquationForeground());
  }
  public Color getBackgroundColor() {
    return ColorDictionary.resolveColor(getEquationBackground());
  }
  public Dimension getEquationSize() {
    // The first size query lays out the equation lazily, so size and ascent are never read before
    // a layout.
    if (!isEPInitialized) {
      layoutEquation();
    }
    return new Dimension(getPreferredWidth(), getPreferredHeight());
  }
  public int getEquationAscent() {
    if (!isEPInitialized) {
      layoutEquation();
    }
    return getPreferredAscent();
  }
  public Image instantiateImage() {
    if (!isEPInitialized) {
      initialize();
    }
    boolean nonMMLDisplayable = eq.isNonMMLDisplayable();
    // Both the display flag and generatingImage are changed only for this redraw and restored
    // afterwards, so the interactive view keeps its settings.
    eq.setNonMMLDisplayable(false);

    eq.generatingImage = true;

    eq.redraw();

    eq.generatingImage = false;
    Image face = eq.getFace();

    eq.setNonMMLDisplayable(nonMMLDisplayable);
    // The cached face is cleared after it is taken, so the image returned here is not the one the
    // next redraw works on.
    eq.my_face = null;
    return face;
  }

  public void updateProperties(int fontSize, Color foreground, Color background) {
    // Clearing opts makes cloneEquation use the explicit size and colors instead of a stale
    // EquationOptions.
    opts = null;
    setPointSize(fontSize);
    setEquationForeground(ColorDictionary.getKeyword(foreground));
    setEquationBackground(ColorDictionary.getKeyword(background));
    layoutEquation();
  }
  public void updateProperties(EquationOptions opts) {
    this.opts = opts;
    setPointSize(opts.getPointsize());
    setEquationForeground(ColorDictionary.getKeyword(opts.getForegroundColor()));
    setEquationBackground(ColorDictionary.getKeyword(opts.getBackgroundColor()));
    layoutEquation();
  }
  public EquationProvider cloneEquation() {
    String mathml = EquationUtilities.getMathML(eq);
    int size = getFontPointSize();
    Color fg = getForegroundColor();
    Color bg = getBackgroundColor();
    Handler handler = getHandler();
    EquationProvider eep = null;
    try {
      if (opts != null) {
        // Returns null when EquationException is thrown, so callers must check the result.
        eep = DEquationFactory.instantiateEquationProvider(mathml, opts, handler.getComponent());
      } else {
        eep = DEquationFactory.instantiateEquationProvider(mathml, size, fg, bg, handler.getComponent());
      }
    } catch (EquationException ee) {
      // The error is only printed; the caller gets null.
      System.out.println(Messages.getString("Equation cloning problem:") + ee);
      ee.printStackTrace();
    }
    return eep;
  }
  public void paintEquation(Graphics g, int dx, int dy, boolean fillBackground) {
    if (!isEPInitialized) {
      layoutEquation();
    }
    int width = getPreferredWidth();
    int height = getPreferredHeight();
    int ascent = getPreferredAscent();

    // The caller's clip is saved here and restored at the end, and the translation is undone, so
    // the Graphics is returned unchanged.
    Shape shape = g.getClip();
    // Need to translate the Graphics for eq.paint
    g.translate(dx, dy);
    // The equation is drawn with its baseline at dy. The top edge sits at ascent - 1 above it: an
    // ascent of 12 puts the top at dy - 11.
    g.clipRect(0, -ascent + 1, width, height);
    if (fillBackground) {
      g.setColor(eq.root.resolveColor((short) 17));

      g.fillRect(0, -ascent + 1, width, height);
    }
    g.setColor(Color.black);
    eq.offsetx = 0;
    eq.offsety = 0;
    eq.breaks.removeAllElements();
    try {
      // A rendering exception is printed and swallowed, so the translation and clip are still
      // restored below.
      eq.root.paint(g, 0, -ascent + 1);
    } catch (Exception e) {
      System.out.println(Messages.getString("Equation rendering error:") + e);
      e.printStackTrace();
    }
    g.translate(-dx, -dy);
    g.setClip(shape);
  }
  private void initialize() {
    setPointSize(getFontPointSize());
    eq.initBG(getBackgroundColor());
    eq.initFG(getForegroundColor());
    if (opts != null) {
      eq.setPadding(opts.getPadding());
      eq.setLeftMargin(opts.getLeftMargin());
      eq.setOverflow(opts.getOverflow());
      eq.setAllowCut(opts.getAllowCut());
      eq.setAlign(opts.getAlign());
      eq.setVAlign(opts.getVAlign());

      // A fixed size needs both width and height above zero. Otherwise a break width alone sets
      // the panel to that width and a height of 100.
      if (opts.getWidth() > 0 && opts.getHeight() > 0) {
        eq.fixSize(opts.getWidth(), opts.getHeight());
      } else if (opts.getBreakWidth() > 0) {
        setSize(opts.getBreakWidth(), 100);
      }
      if (opts.getBreakWidth() > 0) {
        eq.setAutoLinebreakEnabled(true);
        // This runs after setAlign(opts.getAlign()) above, so with auto line breaking enabled the
        // configured alignment is always replaced by "top".
        eq.setAlign("top");// breaking requires that the alignment be "top"
      }
      if (opts.getPageWidth() > 0) {
        eq.setPageWidth(opts.getPageWidth());
      }
    }
    // A 0x0 panel is grown to 1x1 so layout and painting never start from an empty size.
    if (getSize().width == 0 && getSize().height == 0) {
      setSize(1,1);
    }
  }
  /**
   * Synchronized so two callers cannot lay out and paint the shared equation at the same time.
   */
  synchronized private void layoutEquation() {
    initialize();
    try {
      eq.root.layout();
    } catch (Exception e) {
      System.out.println(Messages.getString("Equation layout error:") + e);
      e.printStackTrace();
    }

    // After layout, a paint pass runs on a 1x1 scratch image. The preferred size is read only
    // after that pass.
    Image offScreenImage = GraphicsUtilities.createImage(1, 1, handler.getComponent());
    // Offsets and breaks are cleared before every paint pass, as in paintEquation, so values from
    // a previous pass are not reused.
    eq.offsetx = 0;
    eq.offsety = 0;
    eq.breaks.removeAllElements();
    Graphics offGraphics = offScreenImage.getGraphics();
    eq.root.paint(offGraphics, 0, 0);

    // clean up
    offGraphics.dispose();
    offGraphics = null;
    offScreenImage = null;
    // One pixel is added in each direction to the preferred width and height. For a 40x20 equation
    // the panel becomes 41x21.
    setSize(getPreferredWidth()+1, getPreferredHeight()+1);
    // Only this method sets the flag. initialize() alone, as called from instantiateImage, leaves
    // it false, so later size queries still run a layout.
    isEPInitialized = true;
  }
}
