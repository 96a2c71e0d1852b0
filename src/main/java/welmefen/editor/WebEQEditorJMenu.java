package welmefen.editor;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.StyleEditorPanel;
import welmefen.resources.Messages;

/**
 * Builds the File, Edit and Preferences menus of the WebEQ editor and
 * dispatches their actions to the editor panel.
 */

public class WebEQEditorJMenu extends StyleEditorJMenu 
{					
	private EditorFrame editorFrame;
	protected int SAVE_MENU;	
		
	public WebEQEditorJMenu( EditorFrame ef, StyleEditorPanel panel ) {
		
		super(ef, panel);		
				
		this.editorFrame = ef;		
	
	}
	
	protected boolean makeFileMenu( Font font ) {
		
		setupTopMenu( fileMenu, font );							
		
		JMenuItem menuItem = new JMenuItem( Messages.getString( "New" ) );
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, ActionEvent.CTRL_MASK));
        menuItem.setMnemonic(KeyEvent.VK_N);
        fileMenu.add(menuItem);
        
        fileMenu.addSeparator();
        
        menuItem = new JMenuItem( Messages.getString( "Open MathML..." ) );
        menuItem.setMnemonic(KeyEvent.VK_O);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
        fileMenu.add(menuItem);        
        
        menuItem = new JMenuItem( Messages.getString( "Save" ) );        
        menuItem.setMnemonic(KeyEvent.VK_S);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
        fileMenu.add(menuItem);
        // Index of Save within fileMenu, read after the add so it points at the item just added.
        // Separators count as items, so New, separator, Open, Save gives 3. Inserting anything
        // above Save shifts this value.
        SAVE_MENU = fileMenu.getItemCount() - 1;
        
        fileMenu.addSeparator();
        
        menuItem = new JMenuItem( Messages.getString("Save As HTML Applet...") );        
        menuItem.setMnemonic(KeyEvent.VK_H);        
        fileMenu.add(menuItem);
        
        menuItem = new JMenuItem( Messages.getString("Save As Image...") );  
        menuItem.setMnemonic(KeyEvent.VK_I);
        fileMenu.add(menuItem);        
        
        menuItem = new JMenuItem( Messages.getString("Save As MathML...") );        
        menuItem.setMnemonic(KeyEvent.VK_M);
        fileMenu.add(menuItem);
        
        fileMenu.addSeparator();        
                        
        menuItem = new JMenuItem( Messages.getString( "Quit" ) );
        menuItem.setActionCommand("Exit"); // don't i18n
        menuItem.setMnemonic(KeyEvent.VK_Q);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
        fileMenu.add(menuItem);
                                        
        // The Save item starts disabled. updateSaveMenu enables it once it gets non-empty text.
        disableSaveMenu(); // save menu is not enabled at the startup
        
        // Run last so that every item added above, counted by getItemCount(), gets set up
        // together.
        setupSubMenu( fileMenu, font, fileMenu.getItemCount() );
                
        return true;
	}
	
	protected void makeEditMenu( Font font ) {  
	                         
        setupTopMenu( editMenu, font );
                
        
        JMenuItem menuItem = new JMenuItem( Messages.getString("Undo") );
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK));
        menuItem.setMnemonic(KeyEvent.VK_U);
        editMenu.add(menuItem); 
        // Undo is the first item added, so this is 0; later items in the edit menu do not move it.
        UNDO_MENU = editMenu.getItemCount() - 1;
                        
        editMenu.addSeparator();
        
        JMenu subMenu = new JMenu( Messages.getString("Characters") );
        subMenu.setMnemonic(KeyEvent.VK_H);
        menuItem = new JMenuItem( Messages.getString("Group") );
        subMenu.add(menuItem);
        // These indices refer to the Characters submenu, not editMenu: Group is 0 and Ungroup is
        // 1.
        GROUP_MENU = subMenu.getItemCount() - 1;
        menuItem.setMnemonic(KeyEvent.VK_G);        
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BRACERIGHT, ActionEvent.CTRL_MASK));
        
        menuItem = new JMenuItem( Messages.getString("Ungroup") );
        subMenu.add(menuItem);
        UNGROUP_MENU = subMenu.getItemCount() - 1;
        menuItem.setMnemonic(KeyEvent.VK_U);        
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BRACELEFT, ActionEvent.CTRL_MASK));
        
        // The submenu is set up before it is attached, while its item count covers only Group and
        // Ungroup.
        setupSubMenu( subMenu, font, subMenu.getItemCount() );
        
        editMenu.add(subMenu);        
        // Index of the Characters submenu itself within editMenu. It is read after the separator
        // that follows Undo, so it is 2.
        CHARS_MENU = editMenu.getItemCount() - 1;
        editMenu.addSeparator();
                  
        
        menuItem = new JMenuItem( Messages.getString( "Cut" ) );
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, ActionEvent.CTRL_MASK));
        menuItem.setMnemonic(KeyEvent.VK_T);
        editMenu.add(menuItem); 
        // Cut, Copy and Paste indices are read right after each add, so they stay valid only while
        // nothing is inserted above them.
        CUT_MENU = editMenu.getItemCount() - 1;
                
        menuItem = new JMenuItem( Messages.getString( "Copy" ) );
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK));
        menuItem.setMnemonic(KeyEvent.VK_C);
        editMenu.add(menuItem); 
        COPY_MENU = editMenu.getItemCount() - 1;
                
        menuItem = new JMenuItem( Messages.getString( "Paste" ) );
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, ActionEvent.CTRL_MASK));
        menuItem.setMnemonic(KeyEvent.VK_P);        
        editMenu.add(menuItem);
        PASTE_MENU = editMenu.getItemCount() - 1;
        
        menuItem = new JMenuItem( Messages.getString( "Select All" ) );
        menuItem.setActionCommand("212"); // don't i18n
        menuItem.setMnemonic(KeyEvent.VK_A);
        menuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, ActionEvent.CTRL_MASK));
        editMenu.add(menuItem);
                                                                        
        subMenu = new JMenu( Messages.getString( "Copy Special" ) );
        subMenu.setMnemonic(KeyEvent.VK_Y);
        
        menuItem = new JMenuItem( Messages.getString( "Copy As HTML Applet Tag..." ) );
        menuItem.setMnemonic(KeyEvent.VK_H);
        subMenu.add(menuItem);
        
        menuItem = new JMenuItem( Messages.getString( "Copy As MathML..." ) );
        menuItem.setMnemonic(KeyEvent.VK_M);
        subMenu.add(menuItem);                        
        
        subMenu.addSeparator();
        
        menuItem = new JMenuItem( Messages.getString( "Copy MathPlayer Declaration" ) );
        menuItem.setMnemonic(KeyEvent.VK_T);
        subMenu.add(menuItem);        
        
        menuItem = new JMenuItem( Messages.getString( "Copy Math Stylesheet Declaration" ) );
        menuItem.setMnemonic(KeyEvent.VK_S);
        subMenu.add(menuItem);
        
        menuItem = new JMenuItem( Messages.getString( "Copy Firefox Declaration" ) );
        menuItem.setMnemonic(KeyEvent.VK_F);
        subMenu.add(menuItem);
        
        setupSubMenu( subMenu, font, subMenu.getItemCount() );
        editMenu.add(subMenu);        
                                              
        editMenu.addSeparator();
        
        menuItem = new JMenuItem( Messages.getString( "Show System Clipboard" ) );
        menuItem.setActionCommand("148"); // don't i18n
        menuItem.setMnemonic(KeyEvent.VK_S);                
        editMenu.add(menuItem);
                                                                                                                                                                                                               
        // Undo, cut and copy start disabled; paste and the other items start enabled.
        disableUndoMenu();
        disableCutMenu();
        disableCopyMenu();
        
        setupSubMenu( editMenu, font, editMenu.getItemCount() );
    }
	
	protected void makePreferenceMenu( Font font ) {
		
		setupTopMenu( preferencesMenu, font );
        
        JMenuItem menuItem = new JMenuItem( Messages.getString( "Applet Export..." ) );
        menuItem.setMnemonic(KeyEvent.VK_A);        
        preferencesMenu.add(menuItem);
                        
        menuItem = new JMenuItem( Messages.getString( "Image Export..." ) );
        menuItem.setMnemonic(KeyEvent.VK_I);        
        preferencesMenu.add(menuItem);
        
	    menuItem = new JMenuItem( Messages.getString( "MathML Export..." ) );   
	    menuItem.setMnemonic(KeyEvent.VK_M);        
	    preferencesMenu.add(menuItem);	              
               
	    preferencesMenu.addSeparator();
	    
	    menuItem = new JMenuItem( Messages.getString( "General Editing..." ) );
	    menuItem.setActionCommand("157"); // don't i18n
	    menuItem.setMnemonic(KeyEvent.VK_G);        
        preferencesMenu.add(menuItem);                        
                                                                                        
        setupSubMenu( preferencesMenu, font, preferencesMenu.getItemCount() );
	}
	
	public void actionPerformed( ActionEvent a ) {
		
		// All menu actions are ignored while the about box is showing. Checks that look for the
		// about box go through isMenuEnabled.
		if (!isMenuEnabled()) return; // disable all menu during about box is showing

		String c = a.getActionCommand();

		// Commands are matched by prefix against localized labels, so a label that ends in "..."
		// still matches its stem. Order matters wherever one stem is a prefix of another; the
		// first match wins.
		if (c.startsWith(Messages.getString("Open MathML"))) {

			editorPanel.eqOpen();

		} else if (c.startsWith(Messages.getString("Save As HTML Applet"))) {
			editorPanel.processCommandID( 149 );			
		} else if (c.startsWith(Messages.getString("Save As Image"))) {
			editorPanel.processCommandID( 150 );			
		} else if (c.startsWith(Messages.getString("Save As MathML"))) {
			editorPanel.processCommandID( 151 );						
		} else if (c.startsWith(Messages.getString("Save"))) {
			editorPanel.eqSave();	
		} else if (c.startsWith(Messages.getString("Copy As MathML"))) {									
			editorPanel.processCommandID( 146 );			
		} else if (c.startsWith(Messages.getString("Copy As HTML Image"))) {									
			editorPanel.processCommandID( 147 );
		} else if (c.startsWith(Messages.getString("Copy As HTML Applet"))) {										
			editorPanel.processCommandID( 145 );
		} else if (c.startsWith(Messages.getString("Copy MathPlayer Declaration"))) {										
			editorPanel.processCommandID( 209 );
		} else if (c.startsWith(Messages.getString("Copy Math Stylesheet Declaration"))) {										
			editorPanel.processCommandID( 210 );
		} else if (c.startsWith(Messages.getString("Copy Firefox Declaration"))) {										
			editorPanel.processCommandID( 211 );
		} else if (c.startsWith(Messages.getString("Image Export"))) {																						
			editorPanel.processCommandID( 143 );
		} else if (c.startsWith(Messages.getString("MathML Export"))) {										
			editorPanel.processCommandID( 144 );
		} else if (c.startsWith(Messages.getString("Applet Export"))) {	
			editorPanel.processCommandID( 141 );
		} else super.actionPerformed(a);
	}
	
	protected boolean isMenuEnabled() {		
		if (editorFrame.isAboutBoxShowing()) return false;
		return true;
	}
	
	/**
	 * The Save label is rebuilt from the "Save {0}" message with text in its place. Empty text
	 * leaves Save disabled, and any non-empty text enables it. text must not be null, because
	 * length() is called on it.
	 */
	public void updateSaveMenu(String text) {
		fileMenu.getItem(SAVE_MENU).setText(
				Messages.getString("Save {0}", text)
		);
		
		if (text.length() > 0)
			enableSaveMenu();
		else
			disableSaveMenu();
	}
	
	private void disableSaveMenu() {
		fileMenu.getItem(SAVE_MENU).setEnabled( false );
	}
	
	private void enableSaveMenu() {
		fileMenu.getItem(SAVE_MENU).setEnabled( true );
	}		
}
