package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import welmefen.app.StyleEditorPanel;

/**
 * Stacks the palettes toolbar in row 1, the tabbed toolbar in row 2 and the mini toolbar in row 3
 * of a GridBagLayout.
 */
public class MathFlowToolbar extends JPanel
{
    /**
    * Toolbar for palettes.
    */
    private PalettesToolbar palettesToolbar;
    /**
    * Toolbar containing names of palettes.
    */
    private TabbedToolbar tabbedToolbar;
    /**
    * Toolbar containing buttons.
    */
    private ButtonToolbar buttonToolbar;
    /**
    * Toolbar containing combo box of styles.
    */
    private StylesToolbar stylesToolbar;
    /**
    * Panel for ancestry information.
    */
    private AncestryPanel ancestryPanel;
    /**
    * Toolbar containing buttons, combo box and ancestry information.
    */
    private JToolBar miniToolbar;

    private StyleEditorPanel editorPanel;
    /**
    * The background color of MFT.
    */
    private Color toolbarColor;

    // Buttons sizes for the minitoolbar.
    final static int MINITOOLBAR_BUTTON_WIDTH = 18;
    final static int MINITOOLBAR_BUTTON_HEIGHT = 18;

    // Layout for the main panel
    private GridBagConstraints gbc = new GridBagConstraints();

    // Should a border be drawn
    private boolean doBorder = true;

    /**
    * Constructor.
    */
    public MathFlowToolbar(StyleEditorPanel editorPanel, Window owner, Color toolbarColor, boolean flag, boolean withTabbedToolbar) {
	this.editorPanel = editorPanel;
	this.toolbarColor = toolbarColor;
	setBorder(BorderFactory.createEmptyBorder(2,2,2,0));
	setLayout(new GridBagLayout());

	// Don't draw the border if we are in an applet
	try {
	    if (editorPanel.isRunningInApplet()) {
		doBorder = false;
	    }
	}
	catch (Exception e) {
	}
	    
	// Initialize palettes toolbar.
	palettesToolbar = new PalettesToolbar(editorPanel, owner, toolbarColor);
	addPalettesToolbar(palettesToolbar);
	// Initialize tabbed toolbar.
	if (withTabbedToolbar)
	    tabbedToolbar = new TabbedToolbar(editorPanel, owner, toolbarColor);

	// Initialize toolbar.
	miniToolbar = new JToolBar();
	miniToolbar.setFloatable(false);
	// Add styles toolbar.
	if (editorPanel.isStylesToolbarEnabled()) {
	    stylesToolbar = new StylesToolbar(editorPanel, toolbarColor, flag);
	    miniToolbar.add(stylesToolbar);
	}
	// Add button toolbar.
	buttonToolbar = new ButtonToolbar(editorPanel, owner, toolbarColor);
	miniToolbar.add(buttonToolbar);
	miniToolbar.addSeparator();
	// Add ancestry panel.
	ancestryPanel = new AncestryPanel(editorPanel, toolbarColor);
	miniToolbar.add(ancestryPanel);
	// The tabbed and mini toolbars are attached at construction only when getCurrentView() returns
	// 0. Otherwise callers must add them later.
	if (editorPanel.getCurrentView() == 0) {
	    addTabbedToolbar();
	    addMiniToolbar();
	}
    }
    
    /**
     * The whole background is filled here, and the colour is restored before returning.
     */
    protected void paintComponent(Graphics g) {
	Color tmpColor = g.getColor();
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        
        if (doBorder) {
           g.setColor(getBackground().brighter());
           g.drawLine(0,getSize().height-1,getSize().width,getSize().height-1);
           g.setColor(getBackground().darker());
           g.drawLine(0,0,getSize().width,0);
        }
        
     	g.setColor(tmpColor);
    
    }

    /**
    * Returns the palettes toolbar.
    * @return The palettes toolbar.
    */
    public PalettesToolbar getPalettesToolbar() {
	return palettesToolbar;
    }

    /**
    * Removes the palettes toolbar.
    */
    public void removePalettesToolbar() {
	remove(palettesToolbar);
    }

    /**
    * Adds the palettes toolbar.
    * @param toolbar The palettes toolbar to add.
    */
    public void addPalettesToolbar(PalettesToolbar toolbar) {
	gbc.gridx = 0;
	gbc.gridy = 1;
	gbc.weightx = 1.0;
	// Only the palettes row has a vertical weight, so it takes all extra height.
	gbc.weighty = 1.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	// Any previous palettes toolbar is not removed here. Call removePalettesToolbar first, or both
	// occupy row 1.
	add(toolbar, gbc);
	palettesToolbar = toolbar;
	
    }

    /**
    * Returns the tabbed toolbar.
    * @return The tabbed toolbar.
    */
    public TabbedToolbar getTabbedToolbar() {
	return tabbedToolbar;
    }

    /**
    * Removes the tabbed toolbar.
    */
    public void removeTabbedToolbar() {
	remove(tabbedToolbar);
    }

    /** 
    * Adds the tabbed toolbar.
    */
    public void addTabbedToolbar() {
	if (tabbedToolbar != null) {
	    addTabbedToolbar(tabbedToolbar);
	}
    }

    /** 
    * Adds the tabbed toolbar.
    * @param toolbar The tabbed toolbar to add.
    */
    public void addTabbedToolbar(TabbedToolbar toolbar) {
	gbc.gridx = 0;
	gbc.gridy = 2;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	add(toolbar, gbc);
	tabbedToolbar = toolbar;
    }

    /** 
    * Removes the mini toolbar.
    */
    public void removeMiniToolbar() {
	remove(miniToolbar);
    }

    /** 
    * Adds the mini toolbar.
    */
    public void addMiniToolbar() {
	gbc.gridx = 0;
	gbc.gridy = 3;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.anchor = GridBagConstraints.WEST;
	gbc.fill = GridBagConstraints.NONE;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	add(miniToolbar, gbc);
    }

    /**
    * Enables and disables buttons of the button toolbar.
    */
    public void disablePasteButton() {
	if (buttonToolbar != null) {
	    buttonToolbar.disablePasteButton();
	}
    }

    public void enablePasteButton() {
	if (buttonToolbar != null) {
	    buttonToolbar.enablePasteButton();
	}
    }
    public void disableUndoButton() {
	if (buttonToolbar != null) {
	    buttonToolbar.disableUndoButton();
	}
    }

    public void enableUndoButton() {
	if (buttonToolbar != null) {
	    buttonToolbar.enableUndoButton();
	}
    }

    public void disableCutButton() {
	if (buttonToolbar != null) {
	    buttonToolbar.disableCutButton();
	}
    }

    public void enableCutButton() {
	if (buttonToolbar != null) {
	    buttonToolbar.enableCutButton();
	}
    }

    public void disableCopyButton() {
	if (buttonToolbar != null) {
	    buttonToolbar.disableCopyButton();
	}
    }

    public void enableCopyButton() {
	if (buttonToolbar != null) {
	    buttonToolbar.enableCopyButton();
	}
    }

    /** 
    * Updates the styles toolbar.
    * @param name The name of style to show in selected state.
    */
    public void updateStylesToolbar(String name) {
	if (stylesToolbar != null) {
	    stylesToolbar.updateSelected(name);
	}
    }

    /** 
    * Adds an entry to the styles toolbar.
    * @param name The name of the entry to add.
    */ 
    public void addStylesToolbarEntry(String name) {
	if (stylesToolbar != null) {
	    stylesToolbar.addStyleEntry(name);
	}
    }
    
    /** 
    * Removes an entry from the styles toolbar.
    * @param name The name of the entry to remove.
    */ 
    public void removeStylesToolbarEntry(String name) {
	if (stylesToolbar != null) {
	    stylesToolbar.removeStyleEntry(name);
	}
    }

    /**
    * Hides the MathML ancestry information.
    */
    public void hideMathMLAncestry() {
	if (ancestryPanel == null) {
	    return;
	}
	if (miniToolbar != null) {
	    // Revalidation happens only while the mini toolbar is visible.
	    miniToolbar.remove(ancestryPanel);
	    if (miniToolbar.isVisible()) {
		miniToolbar.validate();
	    }
	}
    }

    /**
    * Shows the MathML ancestry information.
    */
    public void showMathMLAncestry() {
	if (ancestryPanel == null) {
	    ancestryPanel = new AncestryPanel(editorPanel, toolbarColor);
	}
	if (ancestryPanel != null && miniToolbar != null) {
	    // The panel is appended at the end of the mini toolbar. Adding it again moves it there
	    // rather than duplicating it.
	    miniToolbar.add(ancestryPanel);
	    if (miniToolbar.isVisible()) {
		miniToolbar.validate();
	    }
	}
    }

    /**
    * Returns the MathML ancestry panel.
    * @return A panel for ancestry information.
    */
    public AncestryPanel getMathMLAncestry() {
	return ancestryPanel;
    }
}
