/*
 * Extends the inherited editor menu bar with a Toolbar menu and a View menu for a structure editor
 * panel, and rebuilds the Preferences entries. Each entry is created only when the panel's
 * configuration includes its numbered menu entry, and the same checks gate the event and update
 * methods. Clicks arrive through actionPerformed, which tries the toolbar handler, then the view
 * handler, then the inherited one; the first two pass the choice to the panel. The update methods
 * work the other way, reading the panel's current toolbars, zoom and visibility flags back into
 * the check states. The add and remove methods keep the custom toolbar sections in step as the
 * panel's toolbar lists change.
 */
package welmefen.editor;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.app.StructureConfigurationInfo;
import welmefen.app.StructureEditorPanel;
import welmefen.resources.Messages;

public class StructureEditorJMenu extends StyleEditorJMenu {
    /**
     * The panel whose toolbars, zoom and view flags these menus read and set; the same object is
     * handed to the superclass.
     */
    private StructureEditorPanel eEditorPanel;
    /**
     * Fetched once in each constructor, so every getMenuEntryIncluded check in this class reads
     * the configuration held at that time.
     */
    private StructureConfigurationInfo configInfo;
    
	//View menu
	protected JMenu viewMenu = new JMenu(Messages.getString("View"));
	
    //Zoom menu in View
	protected JMenu zoomMenu = new JMenu(Messages.getString("Zoom"));
	/**
	 * The one zoom item currently checked, or null until updateZoomMenu first runs; both zoom
	 * paths uncheck it before checking another, so only one zoom level stays marked.
	 */
	protected JCheckBoxMenuItem selectedZoomMenu;
	
	//Toolbar menu
	protected JMenu toolbarMenu = new JMenu(Messages.getString("Toolbar"));
	
    //Palettes toolbar menu in Toolbar menu
	protected JMenu palToolbarMenu = new JMenu(Messages.getString("Palettes Toolbar"));
	
	//Tabbed toolbar menu in Toolbar menu
	protected JMenu tabToolbarMenu = new JMenu(Messages.getString("Tabbed Toolbar"));
	
	/**
	 * The checked entry in the palette submenu that matches the panel's current palette toolbar,
	 * or null when no entry matches.
	 */
	protected JCheckBoxMenuItem selectedPalToolbarMenu;
	/**
	 * The same for the tabbed submenu.
	 */
	protected JCheckBoxMenuItem selectedTabToolbarMenu;
	
    /**
     * Set once the separator before the custom entries has been added; addPalToolbarMenu uses it
     * to add that separator only once, and removePalToolbarMenu clears it when it drops the
     * separator.
     */
    protected boolean hasCustomPalToolbar;
    protected boolean hasCustomTabToolbar;
    /**
     * Item index where the custom section begins, counted after the manage entry, its separator
     * and the predefined names. Example: with all three present and one predefined name it is 3,
     * so the custom separator sits at 3 and the first custom label at 4.
     */
    protected int customPalMenuStart;
    /**
     * Same index for the tabbed submenu; with both command entries, their separator and one
     * predefined name it is 4.
     */
    protected int customTabMenuStart;
    
	/**
	 * Display names of predefined palette toolbars, index-aligned with the labels array below;
	 * both arrays are filled by initPredefinedPalToolbar before the submenu is built.
	 */
	protected String[] PREDEFINED_PAL_TOOLBAR_NAMES;
	protected String[] PREDEFINED_PAL_TOOLBAR_LABELS;
	/**
	 * Tabbed counterparts, index-aligned the same way and filled by initPredefinedTabToolbar.
	 */
	protected String[] PREDEFINED_TAB_TOOLBAR_NAMES;
	protected String[] PREDEFINED_TAB_TOOLBAR_LABELS;
	
	public StructureEditorJMenu(JFrame jframe, StructureEditorPanel editor) {
		// Each constructor lets the superclass set up first, then keeps the panel and its
		// configuration; nothing is built until initMenu runs.
		super(jframe, editor);
		eEditorPanel = editor;
		configInfo = editor.getStructureConfigInfo();
	}
	
	public StructureEditorJMenu(JDialog jdialog, StructureEditorPanel editor) {
		super(jdialog, editor);
		eEditorPanel = editor;
		configInfo = editor.getStructureConfigInfo();
	}
	
	public StructureEditorJMenu(JApplet japplet, StructureEditorPanel editor) {
		super(japplet, editor);
		eEditorPanel = editor;
		configInfo = editor.getStructureConfigInfo();
	}
	
	@Override
	public void initMenu(Font menufont) {
		// The superclass builds its menus first because the insert positions below come from where
		// propertiesMenu and insertMenu ended up in menubar.
		super.initMenu(menufont);
		
		int insertPalToolbarPos = 0;
		int insertViewPos = 0;
		
		if (configInfo.getMenuEntryIncluded(52)) {
			// getComponentIndex returns -1 when the menu is not in the bar, so the floor of 3 also
			// covers that case: -1 and 1 both become 3.
			insertPalToolbarPos = menubar.getComponentIndex(propertiesMenu);
			if (insertPalToolbarPos < 3)
				insertPalToolbarPos = 3;
			makeToolbarMenu(menufont);
			toolbarMenu.setMnemonic(KeyEvent.VK_T);
			menubar.add(toolbarMenu, insertPalToolbarPos);
		}
		
		// View is inserted after Toolbar, so a View position at or before Toolbar's pushes Toolbar
		// one place right: Toolbar at 3, then View at 2, leaves Toolbar at 4.
		if (configInfo.getMenuEntryIncluded(12)) {
			insertViewPos = menubar.getComponentIndex(insertMenu);
			if (insertViewPos < 2)
				insertViewPos = 2;
			makeViewMenu(menufont);
			viewMenu.setMnemonic(KeyEvent.VK_V);
			menubar.add(viewMenu, insertViewPos);
		}

	}
	
	protected void makeToolbarMenu(Font menufont) {
		// The name arrays must exist before the loops below read them.
		initPredefinedPalToolbar();
		initPredefinedTabToolbar();
		setupTopMenu(toolbarMenu, menufont);
		setupTopMenu(palToolbarMenu, menufont);
		setupTopMenu(tabToolbarMenu, menufont);
		
		toolbarMenu.add(palToolbarMenu);
		toolbarMenu.add(tabToolbarMenu);
		
		JMenuItem menuItem;
		// The manage entry is a plain JMenuItem, so processToolbarMenu, which takes only check-box
		// items, lets its "220" command fall through to the inherited handler.
		if (configInfo.getMenuEntryIncluded(53)) {
			menuItem = new JMenuItem(Messages.getString("Manage Custom Toolbar..."));
			menuItem.setActionCommand("220");
			palToolbarMenu.add(menuItem);
			palToolbarMenu.addSeparator();
		}
		
		if (configInfo.getMenuEntryIncluded(54)) {
			for (int i=0;i<PREDEFINED_PAL_TOOLBAR_NAMES.length;i++) 
	            palToolbarMenu.add(new JCheckBoxMenuItem(PREDEFINED_PAL_TOOLBAR_NAMES[i]));
		}		
		
		// Recorded before the custom separator is added, so this index points at that separator;
		// removePalToolbarMenu searches from here and removes this index when the last custom
		// toolbar goes.
		customPalMenuStart = palToolbarMenu.getItemCount();
        Vector customPalToolbarLabels = eEditorPanel.getPalToolbarLabels();
		// An empty list adds no separator and leaves hasCustomPalToolbar false, so
		// addPalToolbarMenu adds the separator later.
		if (customPalToolbarLabels.size() > 0) {
			palToolbarMenu.addSeparator();
			String label;
			for (int i=0;i<customPalToolbarLabels.size();i++) {
				label = (String) customPalToolbarLabels.elementAt(i);
				palToolbarMenu.add(new JCheckBoxMenuItem(label));
			}
			hasCustomPalToolbar = true;
		}
		
        if (configInfo.getMenuEntryIncluded(55)) {
			menuItem = new JMenuItem(Messages.getString("Manage Custom Toolbar..."));
			menuItem.setActionCommand("221");
			tabToolbarMenu.add(menuItem);
		}
		
        if (configInfo.getMenuEntryIncluded(56)) {
			menuItem = new JMenuItem(Messages.getString("Save Current Toolbar As..."));
			menuItem.setActionCommand("222");
			tabToolbarMenu.add(menuItem);
		}
			
		// The separator appears only when a command entry precedes it, so a submenu with only
		// predefined names does not start with one.
		if (tabToolbarMenu.getMenuComponentCount() > 0)
			tabToolbarMenu.addSeparator();		
		
		if (configInfo.getMenuEntryIncluded(57)) {
			for (int i=0;i<PREDEFINED_TAB_TOOLBAR_NAMES.length;i++) 
	            tabToolbarMenu.add(new JCheckBoxMenuItem(PREDEFINED_TAB_TOOLBAR_NAMES[i]));
		}
		
		// Same role as customPalMenuStart, counted after the commands, their separator and the
		// predefined names.
		customTabMenuStart = tabToolbarMenu.getItemCount();                                                           
        Vector customTabToolbarLabels = eEditorPanel.getTabToolbarLabels();
		if (customTabToolbarLabels.size() > 0) {
			tabToolbarMenu.addSeparator();
			String label;
			for (int i=0;i<customTabToolbarLabels.size();i++) {
				label = (String) customTabToolbarLabels.elementAt(i);
				tabToolbarMenu.add(new JCheckBoxMenuItem(label));
			}
			hasCustomTabToolbar = true;
		}
		
		// Counts are taken after every entry is added, so separators are included.
		setupSubMenu(palToolbarMenu, menufont, palToolbarMenu.getItemCount());
		setupSubMenu(tabToolbarMenu, menufont, tabToolbarMenu.getItemCount());
		// Checks the entries matching the panel's current toolbars straight away.
		updateToolbarMenu();
	}
	
	@Override
	protected void makePreferenceMenu(Font menufont) {
		// Builds Preferences from the three gated entries below; they are plain items, so their
		// numeric commands pass through both handlers here to the inherited actionPerformed.
		setupTopMenu(preferencesMenu, menufont);
		
		JMenuItem menuItem;
		
		if (configInfo.getMenuEntryIncluded(69)) {	
			menuItem = new JMenuItem(Messages.getString("General Editing..."));
			menuItem.setActionCommand("157");
			menuItem.setMnemonic(KeyEvent.VK_G);
			preferencesMenu.add(menuItem);
		}
		
		if (configInfo.getMenuEntryIncluded(70)) {
			menuItem = new JMenuItem(Messages.getString("Line Breaking..."));
			menuItem.setActionCommand("166");
			menuItem.setMnemonic(KeyEvent.VK_L);
			preferencesMenu.add(menuItem);
		}
		
		if (configInfo.getMenuEntryIncluded(71)) {	
			menuItem = new JMenuItem(Messages.getString("Manage Font Styles..."));
			menuItem.setActionCommand("163");
			menuItem.setMnemonic(KeyEvent.VK_M);
			preferencesMenu.add(menuItem);
		}
		
		setupSubMenu(preferencesMenu, menufont, preferencesMenu.getItemCount());
	}
	
	protected void makeViewMenu(Font menufont) {
		setupTopMenu(viewMenu,menufont);
		
		JCheckBoxMenuItem menuItem;
		int accelKeycode;
		
		// Zoom items are created in zoom table order, one per factor, so a component's index
		// equals its zoom index; updateZoomMenu and the "zoom:" command both depend on that.
		if (configInfo.getMenuEntryIncluded(13)) {
			zoomMenu.setMnemonic(KeyEvent.VK_Z);
			setupTopMenu(zoomMenu, menufont);

			int[] zoomFactors = eEditorPanel.getZoomTable();
			accelKeycode = KeyEvent.VK_1;
			for (int i=0;i<zoomFactors.length;i++) {
				// A factor of 150 gives the text "150%".
				menuItem = new JCheckBoxMenuItem(zoomFactors[i]+"%"); // NOI18N
				menuItem.setActionCommand("zoom:" + i); // NOI18N
				// Accelerators count up from Ctrl+1: the third factor (i = 2) gets Ctrl+3.
				menuItem.setAccelerator(KeyStroke.getKeyStroke(accelKeycode, InputEvent.CTRL_MASK));
				zoomMenu.add(menuItem);
				accelKeycode++;
			}

			setupSubMenu(zoomMenu, menufont, zoomMenu.getItemCount());
			viewMenu.add(zoomMenu);
			viewMenu.addSeparator();
		}
		
		if (configInfo.getMenuEntryIncluded(14)) {
			// The toggles below are identified by fixed action commands rather than their
			// localized text, so processViewMenu and updateViewMenu match them in any language.
			menuItem = new JCheckBoxMenuItem(Messages.getString("Palettes Toolbar"));
			menuItem.setActionCommand("Palettes Toolbar");
			menuItem.setMnemonic(KeyEvent.VK_P);
			viewMenu.add(menuItem);
		}
		
		if (configInfo.getMenuEntryIncluded(15)) {
			menuItem = new JCheckBoxMenuItem(Messages.getString("Tabbed Toolbar"));
			menuItem.setActionCommand("Tabbed Toolbar");
			menuItem.setMnemonic(KeyEvent.VK_T);
			viewMenu.add(menuItem);
		}
		
		if (configInfo.getMenuEntryIncluded(16)) {
			menuItem = new JCheckBoxMenuItem(Messages.getString("Mini Toolbar"));
			menuItem.setActionCommand("Mini Toolbar");
			menuItem.setMnemonic(KeyEvent.VK_M);
			viewMenu.add(menuItem);
		}
		
		if (configInfo.getMenuEntryIncluded(17)) {
			menuItem = new JCheckBoxMenuItem(Messages.getString("Ruler"));
			menuItem.setActionCommand("Ruler");
			menuItem.setMnemonic(KeyEvent.VK_R);
			viewMenu.add(menuItem);
		}
		
		if (configInfo.getMenuEntryIncluded(18)) {
			menuItem = new JCheckBoxMenuItem(Messages.getString("Statusline"));
			menuItem.setActionCommand("Statusline");
			menuItem.setMnemonic(KeyEvent.VK_S);
			viewMenu.add(menuItem);
		}
		
		setupSubMenu(viewMenu, menufont, viewMenu.getItemCount());
		// Syncs every check state with the panel once the menu is built.
		updateViewMenu();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Each handler returns true only when the source lies inside its own menu, so an event is
		// handled by at most one of the three.
		if (processToolbarMenu(e))
			return;
		
		if (processViewMenu(e))
			return;
		
		super.actionPerformed(e);
	}
	
	public void updateToolbarMenu() {
		// Both submenus exist only under entry 52, so without it there is nothing to sync.
		if (configInfo.getMenuEntryIncluded(52)) {
			updatePalToolbarMenu();
			updateTabToolbarMenu();
		}
	}
	
	public void updatePalToolbarMenu() {
		// The panel reports an internal label; mapping it to the display name lets
		// getNamedMenuItem be asked for the entry by its text. When it returns null, nothing stays
		// checked.
		String menuLabel = palToolbarLabelToName(eEditorPanel.getPalToolbarLabel());
		// The old entry is unchecked first so at most one entry is checked after the call.
		if (selectedPalToolbarMenu != null)
			selectedPalToolbarMenu.setState(false);
		
		selectedPalToolbarMenu = (JCheckBoxMenuItem)getNamedMenuItem(palToolbarMenu, menuLabel);
		if (selectedPalToolbarMenu != null)
			selectedPalToolbarMenu.setState(true);
	}
	
	public void updateTabToolbarMenu() {
		// Same steps as updatePalToolbarMenu for the tabbed submenu.
		String menuLabel = tabToolbarLabelToName(eEditorPanel.getTabToolbarLabel());
		if (selectedTabToolbarMenu != null)
			selectedTabToolbarMenu.setState(false);
		
		selectedTabToolbarMenu = (JCheckBoxMenuItem)getNamedMenuItem(tabToolbarMenu, menuLabel);
		if (selectedTabToolbarMenu != null)
			selectedTabToolbarMenu.setState(true);
	}
    
	// Called when a custom palette toolbar menu entry is added
	public void addPalToolbarMenu(String label, int index) {
		// Does nothing when the toolbar menu was never built.
		if (!configInfo.getMenuEntryIncluded(52))
			return;
		
		// The first custom entry brings the separator dividing it from the predefined ones.
		if (! hasCustomPalToolbar)
			palToolbarMenu.addSeparator();
		// A negative index appends; the count is taken after the separator is added, so the new
		// item lands after it.
		if (index < 0)
			index = palToolbarMenu.getItemCount();
		
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(label);
        // The item is created after makeToolbarMenu ran, so it gets the menubar font and this
        // listener here directly.
        menuItem.setFont(menubar.getFont());
        menuItem.addActionListener(this);
		palToolbarMenu.insert(menuItem, index);
		
		hasCustomPalToolbar = true;
        
		// no need to update tool bar here
	}
    
	// Called when a custom palette toolbar menu entry is removed
	public int removePalToolbarMenu(String label) {
		if (!configInfo.getMenuEntryIncluded(52))
			return -1;
		
		JMenuItem menuItem;
		int pos = -1;
		
		// The search starts at the custom section, so a predefined entry with the same text is
		// never removed. getItem returns null for separators, which the null check skips,
		// including the one at customPalMenuStart.
		for (int i=customPalMenuStart;i<palToolbarMenu.getItemCount();i++) {
			menuItem = palToolbarMenu.getItem(i);
			if ((menuItem != null) && menuItem.getText().equals(label)) {
				palToolbarMenu.remove(menuItem);
				// The returned position is the index the item had before removal, or -1 when no
				// custom entry had that text.
				pos = i;
				break;
			}
		}
		// The panel's list is read after the removal, so the panel must already have dropped the
		// label; once it is empty the separator at customPalMenuStart goes as well.
		if (eEditorPanel.getPalToolbarLabels().size() == 0) {
			palToolbarMenu.remove(customPalMenuStart);
			hasCustomPalToolbar = false;
		}
		
		// no need to update tool bar here
         
		return pos;
	}
	
	// Called when a custom tabbed palette toolbar menu entry is added
	public void addTabToolbarMenu(String label, int index) {
		if (!configInfo.getMenuEntryIncluded(52))
			return;
		
		// Same separator rule as addPalToolbarMenu.
		if (! hasCustomTabToolbar)
			tabToolbarMenu.addSeparator();
		if (index < 0)
			index = tabToolbarMenu.getItemCount();
		
		JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(label);
        menuItem.setFont(menubar.getFont());
        menuItem.addActionListener(this);
		tabToolbarMenu.insert(menuItem, index);
		
		hasCustomTabToolbar = true;
        
		// no need to update tool bar here
	}
	
	// Called when a custom tabbed palette toolbar menu entry is removed
	public int removeTabToolbarMenu(String label) {
		if (!configInfo.getMenuEntryIncluded(52))
			return -1;
		
		JMenuItem menuItem;
		int pos = -1;
		
		// Same search as removePalToolbarMenu, starting at the tabbed custom section.
		for (int i=customTabMenuStart;i<tabToolbarMenu.getItemCount();i++) {
			menuItem = tabToolbarMenu.getItem(i);
			if ((menuItem != null) && menuItem.getText().equals(label)) {
				tabToolbarMenu.remove(menuItem);
				pos = i;
				break;
			}
		}
		// As in removePalToolbarMenu, the panel's tabbed list must already be updated.
		if (eEditorPanel.getTabToolbarLabels().size() == 0) {
			tabToolbarMenu.remove(customTabMenuStart);
			hasCustomTabToolbar = false;
		}
		
		// no need to update tool bar here
         
		return pos;
	}
	
	protected boolean processToolbarMenu(ActionEvent e) {
		if (!configInfo.getMenuEntryIncluded(52))
			return false;
		
		// isMenuComponent searches nested submenus, so one test covers items of both submenus;
		// plain items such as the manage commands fail the instanceof test and go on to the other
		// handlers.
		if ((e.getSource() instanceof JCheckBoxMenuItem) && (toolbarMenu.isMenuComponent((Component)e.getSource()))){
			JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();
			String menuLabel;
			boolean ret = false;
			
			if (palToolbarMenu.isMenuComponent(menuItem)) {//Palettes Toolbar menu
				// Predefined names map to internal labels; custom names pass through unchanged
				// because they are their own labels.
				menuLabel = palToolbarNameToLabel(menuItem.getText());
				// The panel is called only when the clicked entry differs from the current
				// selection; otherwise ret stays false and the else branch runs.
				if (selectedPalToolbarMenu !=  menuItem) {
					ret = eEditorPanel.setPalToolbarLabel(menuLabel, true);
                }
				// The state is moved only if the panel accepted the label; a rejected choice just
				// unchecks the clicked item. The previous selection may be null here.
				if (ret) {
					if (selectedPalToolbarMenu != null)
						selectedPalToolbarMenu.setState(false);
					menuItem.setState(true);
					selectedPalToolbarMenu = menuItem;
				} else {
					menuItem.setState(false);
				}
			} else {//tabbed Toolbar menu
				menuLabel = tabToolbarNameToLabel(menuItem.getText());
				if (selectedTabToolbarMenu !=  menuItem) {
					ret = eEditorPanel.setTabToolbarLabel(menuLabel, true);
                }
				if (ret) {
					if (selectedTabToolbarMenu != null)
						selectedTabToolbarMenu.setState(false);
					menuItem.setState(true);
					selectedTabToolbarMenu = menuItem;
				} else {
					menuItem.setState(false);
				}
			}
			// Any check-box entry under the toolbar menu counts as handled, whether or not the
			// panel accepted the label.
			return true;
		}
		
		return false;
	}
	
	protected void initPredefinedPalToolbar() {
		// Index 0 of the names pairs with index 0 of the labels.
		PREDEFINED_PAL_TOOLBAR_NAMES = new String[]{
			Messages.getString("Standard")
		};
		
		PREDEFINED_PAL_TOOLBAR_LABELS = new String[]{
			"#mathflow_standard_tworow"
		};
	}
    
	/**
	 * Name to label: the localized "Standard" maps to the first label; any other text is returned
	 * as it is.
	 */
	protected String palToolbarNameToLabel(String menuName) {
		for (int i=0;i<PREDEFINED_PAL_TOOLBAR_NAMES.length;i++) {
			if (PREDEFINED_PAL_TOOLBAR_NAMES[i].equals(menuName))
				return PREDEFINED_PAL_TOOLBAR_LABELS[i];
		}
		return menuName;
	}
	
	/**
	 * The reverse lookup, used when the panel reports its current label.
	 */
	protected String palToolbarLabelToName(String label) {
		for (int i=0;i<PREDEFINED_PAL_TOOLBAR_LABELS.length;i++) {
			if (PREDEFINED_PAL_TOOLBAR_LABELS[i].equals(label))
				return PREDEFINED_PAL_TOOLBAR_NAMES[i];
		}
		return label;
	}
	
	protected void initPredefinedTabToolbar() {
		PREDEFINED_TAB_TOOLBAR_NAMES = new String[]{
			Messages.getString("Standard")
		};
		
		PREDEFINED_TAB_TOOLBAR_LABELS = new String[]{
			"#mathflow_standard_tab"
		};
	}
	
	/**
	 * Tabbed counterpart of palToolbarNameToLabel.
	 */
	protected String tabToolbarNameToLabel(String menuName) {
		for (int i=0;i<PREDEFINED_TAB_TOOLBAR_NAMES.length;i++) {
			if (PREDEFINED_TAB_TOOLBAR_NAMES[i].equals(menuName))
				return PREDEFINED_TAB_TOOLBAR_LABELS[i];
		}
		return menuName;
	}
	
	/**
	 * Tabbed counterpart of palToolbarLabelToName.
	 */
	protected String tabToolbarLabelToName(String label) {
		for (int i=0;i<PREDEFINED_TAB_TOOLBAR_LABELS.length;i++) {
			if (PREDEFINED_TAB_TOOLBAR_LABELS[i].equals(label))
				return PREDEFINED_TAB_TOOLBAR_NAMES[i];
		}
		return label;
	}
	
	protected boolean processViewMenu(ActionEvent e) {
		if (!configInfo.getMenuEntryIncluded(12))
			return false;
		
		// Same nested membership test as processToolbarMenu.
		if ((e.getSource() instanceof JCheckBoxMenuItem) && (viewMenu.isMenuComponent((Component)e.getSource()))){
			JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)e.getSource();
			String actionCmd = e.getActionCommand();
			
			// Zoom items are matched by membership before the command checks; clicking the already
			// selected item calls nothing.
			if (zoomMenu.isMenuComponent(menuItem)) {//Zoom menu
				if (selectedZoomMenu !=  menuItem) {
					// Relies on selectedZoomMenu having been set, which makeViewMenu does through
					// updateViewMenu.
					selectedZoomMenu.setSelected(false);
					menuItem.setSelected(true);
					selectedZoomMenu = menuItem;
					// action command is "zoom:<index>"
					int index = Integer.parseInt(menuItem.getActionCommand().substring(5));

					// The index is set first, then the equation is repainted so the new zoom shows
					// at once.
					eEditorPanel.setZoomIndex(index);
					eEditorPanel.repaintEquation();
				}
			}
			else if (actionCmd.equals("Palettes Toolbar")) {//Palettes Toolbar menu
				// The state read here is the one Swing has already toggled for this click, passed
				// straight to the panel.
				if (menuItem.isSelected())
					eEditorPanel.setPalettesToolbarEnabled(true);
				else
					eEditorPanel.setPalettesToolbarEnabled(false);
			}
			else if (actionCmd.equals("Tabbed Toolbar")) {//Tabbed Toolbar menu
				if (menuItem.isSelected())
					eEditorPanel.setTabbedToolbarEnabled(true);
				else
					eEditorPanel.setTabbedToolbarEnabled(false);
			}
			else if (actionCmd.equals("Mini Toolbar")) {//Mini Toolbar menu
				if (menuItem.isSelected())
					eEditorPanel.setMiniToolbarEnabled(true);
				else
					eEditorPanel.setMiniToolbarEnabled(false);
			}
			else if (actionCmd.equals("Ruler")) {//Ruler menu
				if (menuItem.isSelected())
					eEditorPanel.setRulerEnabled(true);
				else
					eEditorPanel.setRulerEnabled(false);
			}
			else if (actionCmd.equals("Statusline")) {//Statusline menu
				if (menuItem.isSelected())
					eEditorPanel.setStatuslineEnabled(true);
				else
					eEditorPanel.setStatuslineEnabled(false);
			}
			// Every check-box item under View counts as handled, even one whose command matches no
			// branch.
			return true;
		}
		return false;
	}
	
	public void updateViewMenu() {
		if (!configInfo.getMenuEntryIncluded(12))
			return;
		
		JCheckBoxMenuItem menuItem;
		String menuname;
		
		// Zoom is synced separately; the loop below sees only top-level components, and the zoom
		// submenu and separator are not check-box items, so they are skipped.
		updateZoomMenu();
		
		for (int i=0;i<viewMenu.getMenuComponentCount();i++) {
			if (viewMenu.getMenuComponent(i) instanceof JCheckBoxMenuItem) {
				menuItem = (JCheckBoxMenuItem)viewMenu.getMenuComponent(i);
				// Matching by action command keeps this in step with the commands set in
				// makeViewMenu.
				menuname = menuItem.getActionCommand();
				
				if (menuname.equals("Palettes Toolbar"))
					menuItem.setSelected(eEditorPanel.isPalettesToolbarEnabled());
				else if (menuname.equals("Tabbed Toolbar"))
					menuItem.setSelected(eEditorPanel.isTabbedToolbarEnabled());
				else if (menuname.equals("Mini Toolbar"))
					menuItem.setSelected(eEditorPanel.isMiniToolbarEnabled());
				else if (menuname.equals("Ruler"))
					menuItem.setSelected(eEditorPanel.isRulerEnabled());
				else if (menuname.equals("Statusline"))
					menuItem.setSelected(eEditorPanel.isStatuslineEnabled());
			}
		}
	}
	
	public void updateZoomMenu() {
		if (!configInfo.getMenuEntryIncluded(13))
			return;

		int zoomIndex = eEditorPanel.getZoomIndex();
		
		// The panel's zoom index is used directly as a component index, which holds because
		// zoomMenu contains only the zoom items, in table order.
		JCheckBoxMenuItem menuItem = (JCheckBoxMenuItem)zoomMenu.getMenuComponent(zoomIndex);
		// When the panel's zoom is already the checked item nothing changes; otherwise the new
		// item is checked and the previous one, if any, unchecked.
		if (selectedZoomMenu != menuItem) {
			menuItem.setSelected(true);
			if (selectedZoomMenu == null)
				selectedZoomMenu = menuItem;
			else {
				selectedZoomMenu.setSelected(false);
				selectedZoomMenu = menuItem;
			}
		}
	}
	
}
