/*
 * Builds the source editor's menu bar from menus that SourceEditorUtil creates: File, Edit, Source
 * and Help, added left to right. The constructor stores the util before initUI runs, because every
 * make method reads it, and subclasses can override those methods to change a single menu. The
 * Edit menu gets an extra Find/Replace item bound to the kit's Find action, and initMenu applies
 * one font across the bar, its menus and their items.
 */
package welmefen.sourceeditor;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.resources.Messages;

/**
 *  Base menu class
 *
 *
 */
public class SourceEditorMenu extends JMenuBar
{
    protected SourceEditorUtil editorUtil;
    protected JMenu fileMenu;
    protected JMenu editMenu;
    protected JMenu sourceMenu;
    protected JMenu helpMenu;

    public SourceEditorMenu(SourceEditorUtil editorUtil)
    {
            super();

            this.editorUtil = editorUtil;
            initUI();
    }

    protected void initUI()
    {
            makeFileMenu();
            makeEditMenu();
            makeSourceMenu();
            makeHelpMenu();
            this.add(fileMenu);
            this.add(editMenu);
            this.add(sourceMenu);
            this.add(helpMenu);
    }

    protected void makeFileMenu()
    {
            fileMenu = editorUtil.createFileMenu();
    }

    protected void makeEditMenu()
    {
            editMenu = editorUtil.createEditMenu();
            editMenu.addSeparator();
            // The item is built from the action itself, so it is enabled or disabled along with
            // it; the text set next replaces the action's name as the label, and Ctrl+F triggers
            // it.
            Action fa = editorUtil.getActionByName(SourceEditorKit.FIND_ACTION);
            JMenuItem fm = new JMenuItem(fa);
            fm.setText(Messages.getString("Find/Replace"));
            fm.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
            fm.setMnemonic(KeyEvent.VK_F);
            editMenu.add(fm);
    }

    protected void makeSourceMenu()
    {
            sourceMenu = editorUtil.createSourceMenu();
    }

    protected void makeHelpMenu()
    {
            helpMenu = editorUtil.createHelpMenu();
    }

    /**
     * Initialize Menu property
     */
    public void initMenu(Font f, Color c)
    {

        JMenu menu;
        this.setFont(f);
        this.setBorderPainted(false);

        for (int i = 0; i < this.getMenuCount(); i++)
        {
            menu = this.getMenu(i);
            menu.setFont(f);
            for (int j = 0; j < menu.getItemCount(); j++)
            {
                JMenuItem item = menu.getItem(j);
                // getItem returns null for entries that are not menu items, such as the separator
                // added in the Edit menu, so those are skipped.
                if (item != null)
                    item.setFont(f);
            }
        }
    }
}
