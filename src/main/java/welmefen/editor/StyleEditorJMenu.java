package welmefen.editor;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.StyleConfigurationInfo;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.resources.Messages;
import welmefen.schema.MAction;
import welmefen.schema.MEnclose;
import welmefen.schema.MO;
import welmefen.schema.MSpace;
import welmefen.util.DSIProductInfo;
import welmefen.util.VersionInfo;

/**
 * Creates the Java menu bar that displays the menus pertaining to a given
 * style.
 */
public class StyleEditorJMenu implements ActionListener, CommandIDConstants,
    EditorMenuInterface {

  /**
   * The owner must be a JFrame, JDialog or JApplet, since initMenu attaches the bar only to those
   * three types. Each constructor guarantees one of them.
   */
  protected Container menuOwner;
  protected StyleEditorPanel editorPanel;

  /**
   * Each *_MENU field holds a position inside its parent menu, or -1 when the entry was left out
   * by the style configuration. Every enable/disable method checks for a value of 0 or more before
   * touching the item. The position counts separators too, because JMenu.getItemCount includes
   * them. For example, Undo is at 0, its separator at 1 and Characters at 2.
   */
  protected int UNDO_MENU = -1;

  protected int CHARS_MENU = -1;

  /**
   * GROUP_MENU and UNGROUP_MENU are positions inside the Characters submenu, not inside the Edit
   * menu. They are only meaningful while CHARS_MENU is 0 or more.
   */
  protected int GROUP_MENU = -1;

  protected int UNGROUP_MENU = -1;

  protected int CUT_MENU = -1;

  protected int COPY_MENU = -1;

  protected int PASTE_MENU = -1;

  /**
   * LAYOUTS_MENU, SPACE_LIKE_MENU, SCRIPTS_MENU, SYMBOL_MENU and MTABLE_MENU are positions inside
   * insertMenu. The per-item fields such as MFRAC_MENU or MSUB_MENU are positions inside their own
   * submenus.
   */
  protected int LAYOUTS_MENU = -1;

  protected int SCRIPTS_MENU = -1;

  protected int SPACE_LIKE_MENU = -1;

  protected int MROW_MENU = -1;

  protected int MFRAC_MENU = -1;

  protected int MSQRT_MENU = -1;

  protected int MROOT_MENU = -1;

  protected int MSUB_MENU = -1;

  protected int MSUP_MENU = -1;

  protected int MSUBSUP_MENU = -1;

  protected int MMULTI_MENU = -1;

  protected int MUNDER_MENU = -1;

  protected int MOVER_MENU = -1;

  protected int MUNDEROVER_MENU = -1;

  protected int MTABLE_MENU = -1;

  protected int SYMBOL_MENU = -1;

  protected int MSTYLE_MENU = -1;

  protected int MTEXT_MENU = -1;

  protected int PAREN_MENU = -1;

  protected int MENCLOSE_MENU = -1;

  protected int MPHANTOM_MENU = -1;

  protected int MSPACE_MENU = -1;

  protected int ACTION_MENU = -1;

  /**
   * The *_PROP_MENU and *_ATTR_MENU fields are positions inside propertiesMenu. updateProperties
   * reads them directly to switch those items on and off.
   */
  protected int FONT_PROP_MENU = -1;

  protected int OP_PROP_MENU = -1;

  protected int LAYOUT_PROP_MENU = -1;

  protected int TABLE_PROP_MENU = -1;

  protected int MSPACE_PROP_MENU = -1;

  protected int ACTION_PROP_MENU = -1;

  protected int COMMON_ATTR_MENU = -1;

  protected int MENCLOSE_ATTR_MENU = -1;

  protected int LINEBREAK_ATTR_MENU = -1;

  protected JMenuBar menubar = new JMenuBar();

  protected JMenu fileMenu = new JMenu(Messages.getString("File")); //$NON-NLS-1$

  protected JMenu editMenu = new JMenu(Messages.getString("Edit")); //$NON-NLS-1$

  protected JMenu insertMenu = new JMenu(Messages.getString("Insert")); //$NON-NLS-1$

  protected JMenu propertiesMenu = new JMenu(Messages.getString("Properties")); //$NON-NLS-1$

  protected JMenu preferencesMenu = new JMenu(Messages.getString("Preferences")); //$NON-NLS-1$

  protected JMenu helpMenu = new JMenu(Messages.getString("Help")); //$NON-NLS-1$

  /**
   * The style configuration to which menu actions should respond.
   */
  private StyleConfigurationInfo configInfo;

  /**
   * Construct the editor menu
   *
   * @param menuOwner    the JFrame having this menu bar
   * @param editorPanel  the pointer to the EditorPanel
   */
  public StyleEditorJMenu(JFrame menuOwner, StyleEditorPanel editorPanel) {
    this.menuOwner = menuOwner;
    this.editorPanel = editorPanel;
    // The configuration is read once, here. Later changes to the panel's configuration do not
    // affect which entries are built. editorPanel must not be null.
    configInfo = editorPanel.getStyleConfigInfo();
  }

  /**
   * Construct the editor menu
   *
   * @param menuOwner    the JDialog having this menu bar
   * @param editorPanel  the pointer to the EditorPanel
   */
  public StyleEditorJMenu(JDialog menuOwner, StyleEditorPanel editorPanel) {
    this.menuOwner = menuOwner;
    this.editorPanel = editorPanel;
    configInfo = editorPanel.getStyleConfigInfo();
  }

  /**
   * Construct the editor menu
   *
   * @param menuOwner    the JApplet having this menu bar
   * @param editorPanel  the pointer to the EditorPanel
   */
  public StyleEditorJMenu(JApplet menuOwner, StyleEditorPanel editorPanel) {
    this.menuOwner = menuOwner;
    this.editorPanel = editorPanel;
    configInfo = editorPanel.getStyleConfigInfo();
  }

  /**
   * Initializes menus for this StyleEditorPanel.
   */
  public void initMenu(Font font) {
    // set menu
    if (menuOwner instanceof JFrame) {
      ((JFrame) menuOwner).setJMenuBar(menubar);
    }
    else if (menuOwner instanceof JDialog) {
      ((JDialog) menuOwner).setJMenuBar(menubar);
    }
    else if (menuOwner instanceof JApplet) {
      ((JApplet) menuOwner).setJMenuBar(menubar);
    }

    // set menu layout
    menubar.setFont(font);
    // All menu entries below are gated on configInfo.getMenuEntryIncluded. A parent entry that is
    // switched off hides its whole subtree, whatever its children's flags say.
    menubar.setBorderPainted(false);

    // add the File menu
    if (configInfo.getMenuEntryIncluded(1) &&
        makeFileMenu(font)) {
      fileMenu.setMnemonic( (int) 'F');
      menubar.add(fileMenu);
    }

    // add the Edit menu
    if (configInfo.getMenuEntryIncluded(4)) {
      makeEditMenu(font);
      editMenu.setMnemonic( (int) 'E');
      menubar.add(editMenu);
    }

    // add the Insert menu
    if (configInfo.getMenuEntryIncluded(19)) {
      makeInsertMenu(font);
      insertMenu.setMnemonic( (int) 'I');
      menubar.add(insertMenu);
    }

    // add the Properties menu
    if (configInfo.getMenuEntryIncluded(58)) {
      makePropertyMenu(font);
      propertiesMenu.setMnemonic( (int) 'P');
      menubar.add(propertiesMenu);
    }

    // add the Preferences menu
    if (configInfo.getMenuEntryIncluded(68)) {
      makePreferenceMenu(font);
      // 'R' is used as the mnemonic rather than 'P', which the Properties menu already uses.
      preferencesMenu.setMnemonic( (int) 'R');

      // only add Preferences menu if it is not empty
      if (preferencesMenu.getItemCount() > 0) {
        menubar.add(preferencesMenu);
      }
    }

    // add the Help menu
    if (configInfo.getMenuEntryIncluded(72)) {
      makeHelpMenu(font);
      helpMenu.setMnemonic( (int) 'H');
      menubar.add(helpMenu);
    }
  }

  /********************** FILE MENU **********************/

  /**
   * Creates the File menu.  Subclasses should replace this method to add
   * menu entries specific to the menu's style.
   */
  protected boolean makeFileMenu(Font font) {
    // Each make*Menu method follows the same order: set the top font, add the items, then call
    // setupSubMenu. setupSubMenu only wires the items present at that moment, so anything added
    // after it gets no font and no action listener.
    setupTopMenu(fileMenu, font);

    if (configInfo.getMenuEntryIncluded(2)) {
      // New Menu Item
      JMenuItem item = new JMenuItem(Messages.getString("New")); //$NON-NLS-1$
      // Action commands are fixed, untranslated keys matched in actionPerformed. Only the label
      // passes through Messages.
      item.setActionCommand("New"); // don't i18n //$NON-NLS-1$
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
          ActionEvent.CTRL_MASK));
      item.setMnemonic( (int) 'N');
      fileMenu.add(item);
      // The separator follows New only when New is present, so a File menu holding just Exit
      // carries no stray separator.
      fileMenu.addSeparator();
    }

    if (configInfo.getMenuEntryIncluded(3)) {
      // Exit Menu Item
      JMenuItem item = new JMenuItem(Messages.getString("Exit")); //$NON-NLS-1$
      item.setActionCommand("Exit"); // don't i18n //$NON-NLS-1$
      item.setMnemonic( (int) 'X');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
          ActionEvent.CTRL_MASK));
      fileMenu.add(item);
    }

    setupSubMenu(fileMenu, font, fileMenu.getItemCount());
    return true;
  }

  /********************** EDIT MENU **********************/

  /**
   * Creates the Edit menu.  Subclasses should replace this method to add
   * menu entries specific to the menu's style.
   */
  protected void makeEditMenu(Font font) {
    setupTopMenu(editMenu, font);

    // UNDO menu item
    if (configInfo.getMenuEntryIncluded(5)) {
      JMenuItem item = new JMenuItem(Messages.getString("Undo")); //$NON-NLS-1$
      item.setActionCommand("Undo"); // don't i18n  //$NON-NLS-1$
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
          ActionEvent.CTRL_MASK));
      item.setMnemonic( (int) 'U');
      editMenu.add(item);
      // The index is taken right after add and before addSeparator, so it points at the item and
      // not at the separator.
      UNDO_MENU = editMenu.getItemCount() - 1;
      editMenu.addSeparator();
    }

    // CHARS menu
    if (configInfo.getMenuEntryIncluded(6)) {
      JMenu menu = new JMenu(Messages.getString("Characters")); //$NON-NLS-1$
      menu.setMnemonic( (int) 'H');

      // GROUP menu item
      JMenuItem item = new JMenuItem(Messages.getString("Group")); //$NON-NLS-1$
      item.setActionCommand("Group"); // don't i18n  //$NON-NLS-1$
      menu.add(item);
      // This index counts within the submenu. It is recorded before the accelerator is set, which
      // does not change item positions.
      GROUP_MENU = menu.getItemCount() - 1;
      item.setMnemonic( (int) 'G');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BRACERIGHT,
          ActionEvent.CTRL_MASK));

      // UNGROUP menu item
      item = new JMenuItem(Messages.getString("Ungroup")); //$NON-NLS-1$
      item.setActionCommand("Ungroup"); // don't i18n  //$NON-NLS-1$
      menu.add(item);
      UNGROUP_MENU = menu.getItemCount() - 1;
      item.setMnemonic( (int) 'U');
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BRACELEFT,
          ActionEvent.CTRL_MASK));

      // Submenu items must be wired by their own setupSubMenu call. The later setupSubMenu on
      // editMenu only reaches top-level entries, and the Characters JMenu is one of them.
      setupSubMenu(menu, font, menu.getItemCount());
      editMenu.add(menu);
      CHARS_MENU = editMenu.getItemCount() - 1;
      editMenu.addSeparator();
    }

    // CUT menu item
    if (configInfo.getMenuEntryIncluded(7)) {
      JMenuItem item = new JMenuItem(Messages.getString("Cut")); //$NON-NLS-1$
      item.setActionCommand("Cut"); // don't i18n  //$NON-NLS-1$
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
          ActionEvent.CTRL_MASK));
      item.setMnemonic( (int) 'T');
      editMenu.add(item);
      CUT_MENU = editMenu.getItemCount() - 1;
    }

    // COPY menu item
    if (configInfo.getMenuEntryIncluded(8)) {
      JMenuItem item = new JMenuItem(Messages.getString("Copy")); //$NON-NLS-1$
      item.setActionCommand("Copy"); // don't i18n  //$NON-NLS-1$
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
          ActionEvent.CTRL_MASK));
      item.setMnemonic( (int) 'C');
      editMenu.add(item);
      COPY_MENU = editMenu.getItemCount() - 1;
    }

    // PASTE menu item
    if (configInfo.getMenuEntryIncluded(9)) {
      JMenuItem item = new JMenuItem(Messages.getString("Paste")); //$NON-NLS-1$
      item.setActionCommand("Paste"); // don't i18n  //$NON-NLS-1$
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
          ActionEvent.CTRL_MASK));
      item.setMnemonic( (int) 'P');
      editMenu.add(item);
      PASTE_MENU = editMenu.getItemCount() - 1;
    }

    // Select All menu item
    if (configInfo.getMenuEntryIncluded(10)) {
      JMenuItem item = new JMenuItem(Messages.getString("Select All")); //$NON-NLS-1$
      // Numeric action commands are parsed with Integer.parseInt in actionPerformed and passed to
      // editorPanel.processCommandID.
      item.setActionCommand("212"); // don't i18n  //$NON-NLS-1$
      item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
          ActionEvent.CTRL_MASK));
      item.setMnemonic( (int) 'A');
      editMenu.add(item);
    }

    if (configInfo.getMenuEntryIncluded(11)) {
      editMenu.addSeparator();
      JMenuItem item = new JMenuItem(Messages.getString( //$NON-NLS-1$
          "Show System Clipboard")); //$NON-NLS-1$
      item.setActionCommand("148"); // don't i18n
      item.setMnemonic( (int) 'S');
      editMenu.add(item);
    }

    // disable beginning items
    disableUndoMenu();
    disableCutMenu();
    disableCopyMenu();
    // Passing getItemCount makes the call cover every item built above. Separators are skipped
    // inside setupSubMenu.
    setupSubMenu(editMenu, font, editMenu.getItemCount());
  }

  /********************** INSERT MENU **********************/

  /**
   * Creates the Insert menu.  Subclasses should replace this method to add
   * menu entries specific to the menu's style.
   */
  protected void makeInsertMenu(Font font) {
    setupTopMenu(insertMenu, font);

    // LAYOUTS menu
    if (configInfo.getMenuEntryIncluded(20)) {
      JMenu menu = new JMenu(Messages.getString("Layouts")); //$NON-NLS-1$
      menu.setMnemonic( (int) 'L');

      // Fraction menu item
      if (configInfo.getMenuEntryIncluded(21)) {
        JMenuItem item = new JMenuItem(Messages.getString("Fraction")); //$NON-NLS-1$
        // The command number is passed to processCommandID as an id. The label and mnemonic are
        // independent of it.
        item.setActionCommand("7"); // don't i18n  //$NON-NLS-1$
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,
            ActionEvent.CTRL_MASK));
        item.setMnemonic( (int) 'F');
        menu.add(item);
        MFRAC_MENU = menu.getItemCount() - 1;
      }

      // Square Root menu item
      if (configInfo.getMenuEntryIncluded(22)) {
        JMenuItem item = new JMenuItem(Messages.getString("Square Root")); //$NON-NLS-1$
        item.setActionCommand("8"); // don't i18n  //$NON-NLS-1$
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
            ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK));
        item.setMnemonic( (int) 'Q');
        menu.add(item);
        MSQRT_MENU = menu.getItemCount() - 1;
      }

      // Radical menu item
      if (configInfo.getMenuEntryIncluded(23)) {
        JMenuItem item = new JMenuItem(Messages.getString("Radical")); //$NON-NLS-1$
        item.setActionCommand("9"); // don't i18n  //$NON-NLS-1$
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
            ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK));
        item.setMnemonic( (int) 'R');
        menu.add(item);
        MROOT_MENU = menu.getItemCount() - 1;
      }

      // Style Change menu item
      if (configInfo.getMenuEntryIncluded(24)) {
        JMenuItem item = new JMenuItem(Messages.getString("Style Change")); //$NON-NLS-1$
        item.setActionCommand("11"); // don't i18n  //$NON-NLS-1$
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
            ActionEvent.CTRL_MASK));
        item.setMnemonic( (int) 'Y');
        menu.add(item);
        MSTYLE_MENU = menu.getItemCount() - 1;
      }

      // Text menu item
      if (configInfo.getMenuEntryIncluded(25)) {
        JMenuItem item = new JMenuItem(Messages.getString("Text")); //$NON-NLS-1$
        item.setActionCommand("12"); // don't i18n  //$NON-NLS-1$
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T,
            ActionEvent.CTRL_MASK));
        item.setMnemonic( (int) 'T');
        menu.add(item);
        MTEXT_MENU = menu.getItemCount() - 1;
      }

      // Expression Group menu item
      if (configInfo.getMenuEntryIncluded(26)) {
        JMenuItem item = new JMenuItem(Messages.getString( //$NON-NLS-1$
            "Expression Group")); //$NON-NLS-1$
        item.setActionCommand("10"); // don't i18n  //$NON-NLS-1$
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
            ActionEvent.CTRL_MASK));
        item.setMnemonic( (int) 'E');
        menu.add(item);
        MROW_MENU = menu.getItemCount() - 1;
      }

      // Parenthesized Expression menu item
      if (configInfo.getMenuEntryIncluded(27)) {
        JMenuItem item = new JMenuItem(Messages.getString( //$NON-NLS-1$
            "Parenthesized Expression")); //$NON-NLS-1$
        item.setActionCommand("14"); // don't i18n  //$NON-NLS-1$
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
            ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK));
        item.setMnemonic( (int) 'P');
        menu.add(item);
        PAREN_MENU = menu.getItemCount() - 1;
      }

      // Borders and Strikethroughs (MEnclose) menu item
      if (configInfo.getMenuEntryIncluded(28)) {
        JMenuItem item = new JMenuItem(Messages.getString( //$NON-NLS-1$
            "Borders and Strikethroughs...")); //$NON-NLS-1$
        item.setActionCommand("224"); // don't i18n  //$NON-NLS-1$

        // Shift accelerator for ACS only
        if (DSIProductInfo.isACSFeaturesEnabled()) {
          item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
              ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK));
        }
        else {
          item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
              ActionEvent.CTRL_MASK));
        }

        item.setMnemonic( (int) 'B');
        menu.add(item);
        MENCLOSE_MENU = menu.getItemCount() - 1;
      }

      // Each submenu is wired before it is added to insertMenu. The final setupSubMenu on
      // insertMenu then gives the submenu entries themselves their font and listener as well.
      setupSubMenu(menu, font, menu.getItemCount());
      insertMenu.add(menu);
      // The index is read after insertMenu.add, so it is the position of this submenu. update()
      // casts the item at this position back to JMenu.
      LAYOUTS_MENU = insertMenu.getItemCount() - 1;
    }

    // SPACE LIKE menu
    if (configInfo.getMenuEntryIncluded(29)) {
      JMenu menu = new JMenu(Messages.getString("Space-like")); //$NON-NLS-1$
      menu.setMnemonic( (int) 'S');

      // MSPACE menu item
      if (configInfo.getMenuEntryIncluded(30)) {
        JMenuItem item = new JMenuItem(Messages.getString("MSpace...")); //$NON-NLS-1$
        item.setActionCommand("217"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'S');
        menu.add(item);
        MSPACE_MENU = menu.getItemCount() - 1;
      }

      // MPHANTOM menu item
      if (configInfo.getMenuEntryIncluded(31)) {
        JMenuItem item = new JMenuItem(Messages.getString("MPhantom")); //$NON-NLS-1$
        item.setActionCommand("216"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'P');
        menu.add(item);
        MPHANTOM_MENU = menu.getItemCount() - 1;
      }

      setupSubMenu(menu, font, menu.getItemCount());
      insertMenu.add(menu);
      SPACE_LIKE_MENU = insertMenu.getItemCount() - 1;
    }

    // SCRIPTS menu
    if (configInfo.getMenuEntryIncluded(32)) {
      JMenu menu = new JMenu(Messages.getString("Scripts")); //$NON-NLS-1$
      menu.setMnemonic( (int) 'C');

      // Subscript menu item
      if (configInfo.getMenuEntryIncluded(33)) {
        JMenuItem item = new JMenuItem(Messages.getString("Subscript")); //$NON-NLS-1$
        item.setActionCommand("1"); // don't i18n  //$NON-NLS-1$

        // Shift accelerator for ACS only
        if (DSIProductInfo.isACSFeaturesEnabled()) {
          item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
              ActionEvent.SHIFT_MASK + ActionEvent.CTRL_MASK));
        }
        else {
          item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,
              ActionEvent.CTRL_MASK));
        }

        item.setMnemonic( (int) 'B');
        menu.add(item);
        MSUB_MENU = menu.getItemCount() - 1;
      }

      // Superscript menu item
      if (configInfo.getMenuEntryIncluded(34)) {
        JMenuItem item = new JMenuItem(Messages.getString("Superscript")); //$NON-NLS-1$
        item.setActionCommand("2"); // don't i18n  //$NON-NLS-1$
        item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
            ActionEvent.CTRL_MASK));
        item.setMnemonic( (int) 'P');
        menu.add(item);
        MSUP_MENU = menu.getItemCount() - 1;
      }

      // Sub and Superscript menu item
      if (configInfo.getMenuEntryIncluded(35)) {
        JMenuItem item = new JMenuItem( (Messages.getString( //$NON-NLS-1$
            "Sub- and Superscript"))); //$NON-NLS-1$
        item.setActionCommand("3"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'A');
        menu.add(item);
        MSUBSUP_MENU = menu.getItemCount() - 1;
      }

      // Multiscripts menu item
      if (configInfo.getMenuEntryIncluded(39)) {
        JMenuItem item = new JMenuItem(Messages.getString("Multiscripts...")); //$NON-NLS-1$
        item.setActionCommand("160"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'M');
        menu.add(item);
        MMULTI_MENU = menu.getItemCount() - 1;
      }

      // Underscript menu item
      if (configInfo.getMenuEntryIncluded(40)) {
        JMenuItem item = new JMenuItem(Messages.getString("Underscript")); //$NON-NLS-1$
        item.setActionCommand("4"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'U');
        menu.add(item);
        MUNDER_MENU = menu.getItemCount() - 1;
      }

      // Overscript menu item
      if (configInfo.getMenuEntryIncluded(41)) {
        JMenuItem item = new JMenuItem(Messages.getString("Overscript")); //$NON-NLS-1$
        item.setActionCommand("5"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'O');
        menu.add(item);
        MOVER_MENU = menu.getItemCount() - 1;
      }

      // Under and Overscript menu item
      if (configInfo.getMenuEntryIncluded(42)) {
        JMenuItem item = new JMenuItem( (Messages.getString( //$NON-NLS-1$
            "Under- and Overscript"))); //$NON-NLS-1$
        item.setActionCommand("6"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'D');
        menu.add(item);
        MUNDEROVER_MENU = menu.getItemCount() - 1;
      }

      setupSubMenu(menu, font, menu.getItemCount());
      insertMenu.add(menu);
      SCRIPTS_MENU = insertMenu.getItemCount() - 1;
    }

    // SYMBOL menu item
    if (configInfo.getMenuEntryIncluded(43)) {
      JMenuItem item = new JMenuItem(Messages.getString("Symbol...")); //$NON-NLS-1$
      item.setActionCommand("158"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'Y');
      insertMenu.add(item);
      SYMBOL_MENU = insertMenu.getItemCount() - 1;
    }

    // TABLE menu item
    if (configInfo.getMenuEntryIncluded(44)) {
      JMenuItem item = new JMenuItem(Messages.getString("Table...")); //$NON-NLS-1$
      item.setActionCommand("47"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'B');
      insertMenu.add(item);
      MTABLE_MENU = insertMenu.getItemCount() - 1;
      // The separator comes after the Table item, so the Actions submenu sits below it.
      // MTABLE_MENU is still the index of the item itself.
      insertMenu.addSeparator();
    }

    // ACTIONS menu
    if (configInfo.getMenuEntryIncluded(45)) {
      JMenu menu = new JMenu(Messages.getString("Actions")); //$NON-NLS-1$
      menu.setMnemonic( (int) 'A');
      // This is read before the Actions submenu is added to insertMenu.
      ACTION_MENU = insertMenu.getItemCount() - 1;

      // Toggle menu item
      if (configInfo.getMenuEntryIncluded(46)) {
        JMenuItem item = new JMenuItem(Messages.getString("Toggle...")); //$NON-NLS-1$
        item.setActionCommand("202"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'T');
        menu.add(item);
      }

      // Statusline menu item
      if (configInfo.getMenuEntryIncluded(47)) {
        JMenuItem item = new JMenuItem(Messages.getString("Statusline...")); //$NON-NLS-1$
        item.setActionCommand("213"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'S');
        menu.add(item);
      }

      // Highlight menu item
      if (configInfo.getMenuEntryIncluded(48)) {
        JMenuItem item = new JMenuItem(Messages.getString("Highlight...")); //$NON-NLS-1$
        item.setActionCommand("214"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'H');
        menu.add(item);
      }

      // Link menu item
      if (configInfo.getMenuEntryIncluded(49)) {
        JMenuItem item = new JMenuItem(Messages.getString("Link...")); //$NON-NLS-1$
        item.setActionCommand("203"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'L');
        menu.add(item);
        // The separator splits Toggle, Statusline, Highlight and Link from Mouseover and Nested
        // Actions. It is added only when Link is present.
        menu.addSeparator();
      }

      // Mouseover menu item
      if (configInfo.getMenuEntryIncluded(50)) {
        JMenuItem item = new JMenuItem(Messages.getString("Mouseover...")); //$NON-NLS-1$
        item.setActionCommand("204"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'M');
        menu.add(item);
      }

      // Nested Action menu item
      if (configInfo.getMenuEntryIncluded(51)) {
        JMenuItem item = new JMenuItem(Messages.getString("Nested Actions...")); //$NON-NLS-1$
        item.setActionCommand("215"); // don't i18n  //$NON-NLS-1$
        item.setMnemonic( (int) 'N');
        menu.add(item);
      }

      setupSubMenu(menu, font, menu.getItemCount());
      insertMenu.add(menu);
    }
    // This wires the top-level Insert entries, including Symbol and Table, which are not in any
    // submenu.
    setupSubMenu(insertMenu, font, insertMenu.getItemCount());
  }

  /********************** PROPERTIES MENU **********************/

  protected void makePropertyMenu(Font font) {
    setupTopMenu(propertiesMenu, font);

    // FONT_PROP menu item
    if (configInfo.getMenuEntryIncluded(59)) {
      JMenuItem item = new JMenuItem(Messages.getString("Font Properties...")); //$NON-NLS-1$
      item.setActionCommand("152"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'F');
      propertiesMenu.add(item);
      FONT_PROP_MENU = propertiesMenu.getItemCount() - 1;
    }

    // OP_PROP menu item
    if (configInfo.getMenuEntryIncluded(60)) {
      JMenuItem item = new JMenuItem(Messages.getString("Operator Properties...")); //$NON-NLS-1$
      item.setActionCommand("153"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'O');
      propertiesMenu.add(item);
      OP_PROP_MENU = propertiesMenu.getItemCount() - 1;
    }

    // LAYOUT_PROP menu item
    if (configInfo.getMenuEntryIncluded(61)) {
      JMenuItem item = new JMenuItem(Messages.getString("Layout Properties...")); //$NON-NLS-1$
      item.setActionCommand("155"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'L');
      propertiesMenu.add(item);
      LAYOUT_PROP_MENU = propertiesMenu.getItemCount() - 1;
    }

    // TABLE_PROP menu item
    if (configInfo.getMenuEntryIncluded(62)) {
      JMenuItem item = new JMenuItem(Messages.getString("Table Properties...")); //$NON-NLS-1$
      item.setActionCommand("154"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'T');
      propertiesMenu.add(item);
      TABLE_PROP_MENU = propertiesMenu.getItemCount() - 1;
    }

    // MSPACE_PROP menu item
    if (configInfo.getMenuEntryIncluded(63)) {
      JMenuItem item = new JMenuItem(Messages.getString( //$NON-NLS-1$
          "MSpace Properties...")); //$NON-NLS-1$
      item.setActionCommand("161"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'M');
      propertiesMenu.add(item);
      MSPACE_PROP_MENU = propertiesMenu.getItemCount() - 1;
    }

    // ACTION_PROP menu item
    if (configInfo.getMenuEntryIncluded(64)) {
      JMenuItem item = new JMenuItem(Messages.getString("Action Properties...")); //$NON-NLS-1$
      item.setActionCommand("156"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'A');
      propertiesMenu.add(item);
      ACTION_PROP_MENU = propertiesMenu.getItemCount() - 1;
    }

    // COMMON_ATTR menu item
    if (configInfo.getMenuEntryIncluded(65)) {
      JMenuItem item = new JMenuItem(Messages.getString("Common Attributes...")); //$NON-NLS-1$
      item.setActionCommand("162"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'C');
      propertiesMenu.add(item);
      COMMON_ATTR_MENU = propertiesMenu.getItemCount() - 1;
    }

    // MENCLOSE_ATTR menu item
    if (configInfo.getMenuEntryIncluded(66)) {
      JMenuItem item = new JMenuItem( (Messages.getString( //$NON-NLS-1$
          "Border and Strikethrough Properties..."))); //$NON-NLS-1$
      item.setActionCommand("164"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'B');
      propertiesMenu.add(item);
      MENCLOSE_ATTR_MENU = propertiesMenu.getItemCount() - 1;
    }

    // LINEBREAK_ATTR menu item
    if (configInfo.getMenuEntryIncluded(67)) {
      JMenuItem item = new JMenuItem(Messages.getString( //$NON-NLS-1$
          "Linebreak Attributes...")); //$NON-NLS-1$
      item.setActionCommand("167"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'K');
      propertiesMenu.add(item);
      LINEBREAK_ATTR_MENU = propertiesMenu.getItemCount() - 1;
    }

    setupSubMenu(propertiesMenu, font, propertiesMenu.getItemCount());
  }

  /********************** PREFERENCES MENU **********************/

  protected void makePreferenceMenu(Font font) {
    setupTopMenu(preferencesMenu, font);

    // General Editing menu item
    if (configInfo.getMenuEntryIncluded(69)) {
      JMenuItem item = new JMenuItem(Messages.getString("General Editing...")); //$NON-NLS-1$
      item.setActionCommand("157"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'G');
      preferencesMenu.add(item);
    }

    // Line Breaking menu item
    if (configInfo.getMenuEntryIncluded(70)) {
      JMenuItem item = new JMenuItem(Messages.getString("Line Breaking...")); //$NON-NLS-1$
      item.setActionCommand("166"); // don't i18n  //$NON-NLS-1$
      item.setMnemonic( (int) 'L');
      preferencesMenu.add(item);
    }

    setupSubMenu(preferencesMenu, font, preferencesMenu.getItemCount());
  }

  /**
   * Creates the Help menu.  Subclasses should replace
   * this method to add menu entries specific to the menu's style.
   */
  protected void makeHelpMenu(Font font) {
    setupTopMenu(helpMenu, font);

    // equation help menu item
    if (configInfo.getMenuEntryIncluded(73)) {
      // The product name from VersionInfo fills the {0} placeholder, so the localized label
      // carries the running product's name.
      JMenuItem item = new JMenuItem(Messages.getString(
          "{0} Editor Help", VersionInfo.getProduct())); //$NON-NLS-1$

      item.setActionCommand("119"); // don't i18n //$NON-NLS-1$
      item.setMnemonic( (int) 'E');
      helpMenu.add(item);
      // The separator follows Help only when Help is present, so About is never preceded by a lone
      // separator.
      helpMenu.addSeparator();
    }

    // about the equation menu item
    if (configInfo.getMenuEntryIncluded(74)) {
      JMenuItem item = new JMenuItem(Messages.getString(
          "About {0} Editor", VersionInfo.getProduct())); //$NON-NLS-1$

      item.setActionCommand("140"); // don't i18n //$NON-NLS-1$
      item.setMnemonic( (int) 'A');
      helpMenu.add(item);
    }

    setupSubMenu(helpMenu, font, helpMenu.getItemCount());
  }

  /**
   * Turn off the Paste menu
   */
  public void disablePasteMenu() {
    if (PASTE_MENU >= 0) {
      // getItem returns the JMenuItem at the recorded index. This only holds while the Edit menu
      // keeps the layout built in makeEditMenu.
      editMenu.getItem(PASTE_MENU).setEnabled(false);
    }
  }

  /**
   * Turn on the Paste menu
   */
  public void enablePasteMenu() {
    if (PASTE_MENU >= 0) {
      editMenu.getItem(PASTE_MENU).setEnabled(true);
    }
  }

  /**
   * Turn off the Undo menu
   */
  public void disableUndoMenu() {
    if (UNDO_MENU >= 0) {
      editMenu.getItem(UNDO_MENU).setEnabled(false);
    }
  }

  /**
   * Turn on the Undo menu
   */
  public void enableUndoMenu() {
    if (UNDO_MENU >= 0) {
      editMenu.getItem(UNDO_MENU).setEnabled(true);
    }
  }

  /**
   * Turn off the Cut menu
   */
  public void disableCutMenu() {
    if (CUT_MENU >= 0) {
      editMenu.getItem(CUT_MENU).setEnabled(false);
    }
  }

  /**
   * Turn on the Cut menu
   */
  public void enableCutMenu() {
    if (CUT_MENU >= 0) {
      editMenu.getItem(CUT_MENU).setEnabled(true);
    }
  }

  /**
   * Turn off the Copy menu
   */
  public void disableCopyMenu() {
    if (COPY_MENU >= 0) {
      editMenu.getItem(COPY_MENU).setEnabled(false);
    }
  }

  /**
   * Turn on the Copy menu
   */
  public void enableCopyMenu() {
    if (COPY_MENU >= 0) {
      editMenu.getItem(COPY_MENU).setEnabled(true);
    }
  }

  /**
   * Turn off the Group menu
   */
  public void disableCharsGroupMenu() {
    if (CHARS_MENU >= 0) {
      // The Characters entry is a JMenu stored among editMenu's items, so the cast holds whenever
      // CHARS_MENU is 0 or more. GROUP_MENU is then an index into that submenu.
      JMenu menu = (JMenu) editMenu.getItem(CHARS_MENU);
      menu.getItem(GROUP_MENU).setEnabled(false);
    }
  }

  /**
   * Turn on the Group menu
   */
  public void enableCharsGroupMenu() {
    if (CHARS_MENU >= 0) {
      JMenu menu = (JMenu) editMenu.getItem(CHARS_MENU);
      menu.getItem(GROUP_MENU).setEnabled(true);
    }
  }

  /**
   * Turn off the Ungroup menu
   */
  public void disableCharsUngroupMenu() {
    if (CHARS_MENU >= 0) {
      JMenu menu = (JMenu) editMenu.getItem(CHARS_MENU);
      menu.getItem(UNGROUP_MENU).setEnabled(false);
    }
  }

  /**
   * Turn on the Ungroup menu
   */
  public void enableCharsUngroupMenu() {
    if (CHARS_MENU >= 0) {
      JMenu menu = (JMenu) editMenu.getItem(CHARS_MENU);
      menu.getItem(UNGROUP_MENU).setEnabled(true);
    }
  }

  /**
   * Disable all menus
   */
  public void disableAllMenus() {
    // Only the top-level menus change state. Each item keeps its own enabled flag and shows it
    // again once its menu is re-enabled.
    for (int i = 0; i < menubar.getMenuCount(); i++) {
      menubar.getMenu(i).setEnabled(false);
    }
  }

  /**
   * Enable all menus
   */
  public void enableAllMenus() {
    for (int i = 0; i < menubar.getMenuCount(); i++) {
      menubar.getMenu(i).setEnabled(true);
    }
  }

  /**
   * Disables all menu options in the Properties menu.
   */
  public void disableProperties() {
    // Disable all menu options in the Properties menu
    for (int i = 0; i < propertiesMenu.getItemCount(); i++) {
      // This loop assumes propertiesMenu has no separators, because getItem returns null for a
      // separator. makePropertyMenu adds none.
      propertiesMenu.getItem(i).setEnabled(false);
    }
  }

  /**
   * This method is called to update the menu states based on the current
   * selection attributes. It can be overridden by style-specific subclasses.
   *
   * @param attributes   information about this editor's current selection
   *
   * @see SelectionAttributes
   */
  public void updateProperties(SelectionAttributes attributes) {
    // enable or disabled Common Attributes menu option
    if (COMMON_ATTR_MENU >= 0) {
      // Common Attributes needs some top-level selected element (attributes.top not null).
      if (attributes.top != null) {
        propertiesMenu.getItem(COMMON_ATTR_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(COMMON_ATTR_MENU).setEnabled(false);
      }
    }

    // enable or disable Font Properties menu option
    if (FONT_PROP_MENU >= 0) {
      // Font Properties applies when the selection contains text or an operator anywhere, not only
      // at the top.
      if (attributes.hasText || attributes.hasOp) {
        propertiesMenu.getItem(FONT_PROP_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(FONT_PROP_MENU).setEnabled(false);
      }
    }

    // enable or disable Operator Properties menu option
    if (OP_PROP_MENU >= 0) {
      // Operator Properties needs exactly one top element, and it must be an MO.
      if ( (attributes.top instanceof MO) && (attributes.hasSingleTop())) {
        propertiesMenu.getItem(OP_PROP_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(OP_PROP_MENU).setEnabled(false);
      }
    }

    // enable or disable Layout Properties menu option
    if (LAYOUT_PROP_MENU >= 0) {
      if (attributes.hasRow || attributes.hasFrac || attributes.hasUnder ||
          attributes.hasOver) {
        propertiesMenu.getItem(LAYOUT_PROP_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(LAYOUT_PROP_MENU).setEnabled(false);
      }
    }

    // enable or disable Table Properties menu option
    if (TABLE_PROP_MENU >= 0) {
      if (attributes.hasMatrix || attributes.hasMTr) {
        propertiesMenu.getItem(TABLE_PROP_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(TABLE_PROP_MENU).setEnabled(false);
      }
    }

    // enable or disable MSpace Properties menu option
    if (MSPACE_PROP_MENU >= 0) {
      if (attributes.top instanceof MSpace) {
        propertiesMenu.getItem(MSPACE_PROP_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(MSPACE_PROP_MENU).setEnabled(false);
      }
    }

    // enable or disable Action Properties menu option
    if (ACTION_PROP_MENU >= 0) {
      // Action Properties is also enabled when the selection lies inside an action
      // (actionContainer), even if the top element is not an MAction itself.
      if ( (attributes.top instanceof MAction) ||
          (attributes.actionContainer != null)) {
        propertiesMenu.getItem(ACTION_PROP_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(ACTION_PROP_MENU).setEnabled(false);
      }
    }

    // enable or disable MEnclose Properties menu option
    if (MENCLOSE_ATTR_MENU >= 0) {
      if (attributes.top instanceof MEnclose) {
        propertiesMenu.getItem(MENCLOSE_ATTR_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(MENCLOSE_ATTR_MENU).setEnabled(false);
      }
    }

    // enable or disable Linebreak Properties menu option
    if (LINEBREAK_ATTR_MENU >= 0) {
      // Linebreak Attributes needs a single top element that is either wholly selected, an MSpace
      // or an MO.
      if ( (attributes.hasSingleTop()) &&
          (attributes.isWholeSelected() || (attributes.top instanceof MSpace) ||
          (attributes.top instanceof MO))) {
        propertiesMenu.getItem(LINEBREAK_ATTR_MENU).setEnabled(true);
      }
      else {
        propertiesMenu.getItem(LINEBREAK_ATTR_MENU).setEnabled(false);
      }
    }
  }

  /**
   * Updates the Insert menu based on the selected or focused component.
   * Enables or disables menu options as appropriate.
   *
   * @param currentType  String representing the current active element in the
   *     equation.
   * @param previousType String name of the previously selected element.
   */
  public void update(String currentType, String previousType) {
    //// disable current menu items ////
    if (previousType.equals("welmefen.schema.MRow") || previousType.equals(
        "welmefen.schema.MStyle") ||
        previousType.equals("welmefen.schema.Box") ||
        previousType.equals("welmefen.schema.MTd")) {

      // disable Layouts menu options
      if (LAYOUTS_MENU >= 0) {
        // The cast relies on LAYOUTS_MENU pointing at the Layouts JMenu inside insertMenu.
        JMenu menu = (JMenu) insertMenu.getItem(LAYOUTS_MENU);
        for (int i = 0; i < menu.getItemCount(); i++) {
          JMenuItem item = menu.getItem(i);
          // skip separator bars
          if (item != null) {
            item.setEnabled(false);
          }
        }
      }

      // disable Space-like menu options
      if (SPACE_LIKE_MENU >= 0) {
        JMenu menu = (JMenu) insertMenu.getItem(SPACE_LIKE_MENU);
        for (int i = 0; i < menu.getItemCount(); i++) {
          JMenuItem item = menu.getItem(i);
          // skip separator bars
          if (item != null) {
            item.setEnabled(false);
          }
        }
      }

      // disable Scripts menu options
      if (SCRIPTS_MENU >= 0) {
        JMenu menu = (JMenu) insertMenu.getItem(SCRIPTS_MENU);
        for (int i = 0; i < menu.getItemCount(); i++) {
          JMenuItem item = menu.getItem(i);
          // skip separator bars
          if (item != null) {
            item.setEnabled(false);
          }
        }
      }

      // disable Table menu option
      if (MTABLE_MENU >= 0) {
        // Symbol and Actions are not toggled here. They stay enabled whatever type is selected.
        insertMenu.getItem(MTABLE_MENU).setEnabled(false);
      }
    }

    //// enable new menu items ////
    if (currentType.equals("welmefen.schema.MRow") || currentType.equals(
        "welmefen.schema.MStyle") ||
        currentType.equals("welmefen.schema.Box") ||
        currentType.equals("welmefen.schema.MTd")) {

      // enable Layouts menu options
      if (LAYOUTS_MENU >= 0) {
        JMenu menu = (JMenu) insertMenu.getItem(LAYOUTS_MENU);
        for (int i = 0; i < menu.getItemCount(); i++) {
          JMenuItem item = menu.getItem(i);
          // skip separator bars
          if (item != null) {
            item.setEnabled(true);
          }
        }
      }

      // enable Space-like menu options
      if (SPACE_LIKE_MENU >= 0) {
        JMenu menu = (JMenu) insertMenu.getItem(SPACE_LIKE_MENU);
        for (int i = 0; i < menu.getItemCount(); i++) {
          JMenuItem item = menu.getItem(i);
          // skip separator bars
          if (item != null) {
            item.setEnabled(true);
          }
        }
      }

      // enable Scripts menu options
      if (SCRIPTS_MENU >= 0) {
        JMenu menu = (JMenu) insertMenu.getItem(SCRIPTS_MENU);
        for (int i = 0; i < menu.getItemCount(); i++) {
          JMenuItem item = menu.getItem(i);
          // skip separator bars
          if (item != null) {
            item.setEnabled(true);
          }
        }
      }

      // enable Table menu option
      if (MTABLE_MENU >= 0) {
        insertMenu.getItem(MTABLE_MENU).setEnabled(true);
      }
    }
  }

  /**
   * Invoked when an action occurs.
   */
  public void actionPerformed(ActionEvent e) {

    // Syntax highlighting is switched off before every menu command, including unrecognised ones.
    editorPanel.highlightSyntax(false); // Turn off syntax highlighting

    // get menu command
    String command = e.getActionCommand();

    // new equation
    if (command.equals("New")) {
      editorPanel.eqNew();
    }

    // exit application menu command
    else if (command.equals("Exit")) {
      editorPanel.eqQuit();
    }

    // undo menu command
    else if (command.equals("Undo")) {
      editorPanel.eqUndo();
    }

    // group... menu command
    else if (command.equals("Group")) {
      editorPanel.charGroup();
    }

    // ungroup... menu command
    else if (command.equals("Ungroup")) {
      editorPanel.charUngroup();
    }

    // cut menu command
    else if (command.equals("Cut")) {
      editorPanel.eqCut();
    }

    // copy menu command
    else if (command.equals("Copy")) {
      editorPanel.eqCopy();
    }

    // paste menu command
    else if (command.equals("Paste")) {
      editorPanel.eqPaste();
    }

    // check for a command id menu selection, call the respective command process method
    else {
      // Any command that is neither a named command above nor an integer is ignored. So is any
      // exception thrown by processCommandID, because the catch covers that call too.
      try {
        int id = Integer.parseInt(command);
        editorPanel.processCommandID(id);
      }
      catch (Exception ex) {
        // do nothing
      }
    }
  }

  /**
   * Sets the properties of the menu
   *
   * @param menu the top menu
   * @param font the menu font
   */
  protected void setupTopMenu(JMenu menu, Font font) {
    menu.setFont(font);
  }

  /**
   * Sets the font of the menu's items and registers this object as their
   * action listener.
   * @param menu  the menu
   * @param font  the menu font
   * @param size  the number of items to set up
   */
  protected void setupSubMenu(JMenu menu, Font font, int size) {
    // size is clamped to the actual item count, so a too-large value cannot make getItem run past
    // the end.
    if (size > menu.getItemCount()) {
      size = menu.getItemCount();
    }
    for (int i = 0; i < size; i++) {
      JMenuItem item = menu.getItem(i);
      // skip separator bars
      if (item != null) {
        item.setFont(font);
        // The listener is added each time this runs. Running it twice on the same menu makes every
        // command fire twice.
        item.addActionListener(this);
      }
    }
  }

  /**
   * Searches the menu tree for the option with a given name.
   *
   * @param menu       the menu to search in
   * @param optionName the option name
   */
  protected JMenuItem getNamedMenuItem(JMenu menu, String optionName) {
    // The search is depth-first through submenus and returns the first match, or null if nothing
    // matches.
    for (int i = 0; i < menu.getItemCount(); i++) {
      JMenuItem item = menu.getItem(i);
      // recurse when item is a menu
      if (item instanceof JMenu) {
        JMenuItem submenuItem = getNamedMenuItem( (JMenu) item, optionName);
        if (submenuItem != null) {
          return submenuItem;
        }
      }
      else if (item != null && item.getText().equals(optionName)) {
        return item;
      }
    }
    return null;
  }

  /**
   * Gets the JMenuBar.
   */
  public JMenuBar getJMenuBar() {
    return menubar;
  }

}
