/*
 * Adds a unit label and a zoom label to the inherited status line, each drawn as a bevelled
 * BorderedLabel with its own popup of check-box menu items. A popup-trigger or right click on
 * either label opens its popup, and a choice arrives in actionPerformed, which forwards the unit
 * to the host window or editor panel and the zoom index to the editor panel. setUnitText and
 * setZoomIndex run the other way, syncing the labels and check marks from outside. Both setters
 * use the labels and menus built in initUI, so initUI must have run first.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import welmefen.app.StructureEditorPanel;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;

/**
 * Customized StatuslinePanel (math status and cue) that include Zoom Panel and unit display Panel
 */

public class StructureStatuslinePanel extends StyleStatuslinePanel implements 
		ActionListener, MouseListener {
		
	private StructureEditorPanel eEditorPanel;

	private JLabel zoomLabel;

	private JLabel unitLabel;	
	
	private JPopupMenu unitPopup;
		
	private JPopupMenu zoomPopup;
	
	private JCheckBoxMenuItem inMenu, cmMenu, ptMenu, pcMenu;

	/**
	 * The one unit item shown as checked; setUnitText and actionPerformed clear the previous item
	 * by hand, so the four items act like radio buttons.
	 */
	private JCheckBoxMenuItem selectedUnitMenu;
	
	private JCheckBoxMenuItem selectedZoomMenu;
	
	private String rulerUnit;
	
	/**
	 * Stays -1 until setZoomIndex is called, so getZoomIndex returns -1 before any zoom has been
	 * set.
	 */
	private int zoomIndex = -1;	
	
	/**
	 * Zoom percentages taken from the editor panel; entry i matches popup item i and the action
	 * command "zoom:i".
	 */
	private int[] zoomTable;
		

	/**
	 * Creates statusline
	 */
	public StructureStatuslinePanel(StructureEditorPanel ep) {
		super(ep);
		eEditorPanel = ep;
	}

	/**
	 * Set unit display for the given unit name
	 */
	public void setUnitText(String newUnit) {
		// Any name other than the four handled below leaves rulerUnit and the selected item
		// unchanged, so the label shows the previous unit again.
		JCheckBoxMenuItem prevUnitMenu = selectedUnitMenu;
		if (newUnit.equals("Inches")){		
			rulerUnit = Ruler.U_IN;
			selectedUnitMenu = inMenu;		
		} 
		else if (newUnit.equals("Centimeters")) {
			rulerUnit = Ruler.U_CM;
			selectedUnitMenu = cmMenu;
		} 
		else if (newUnit.equals("Points")) {
			rulerUnit = Ruler.U_PT;
			selectedUnitMenu = ptMenu;
		}
		else if (newUnit.equals("Picas")) {
			rulerUnit = Ruler.U_PC;
			selectedUnitMenu = pcMenu;
		}
		selectedUnitMenu.setState(true);
		// The previous item is cleared only when it differs, so setting the same unit again leaves
		// it checked.
		if ((prevUnitMenu != null) && (prevUnitMenu!=selectedUnitMenu))
			prevUnitMenu.setState(false);
		unitLabel.setText(Messages.getString("Unit: {0}", rulerUnit)); //$NON-NLS-1$
	}
	
	/**
	 * Set zoom index for the current zoom factor
	 * @param index new zoom index
	 */
	public void setZoomIndex(int index) {
		zoomIndex = index;
		JCheckBoxMenuItem prevZoomMenu = selectedZoomMenu;
		// The index doubles as the position in zoomPopup, which holds because addZoomMenu adds
		// only items, in zoomTable order; an index outside the table throws.
		selectedZoomMenu = (JCheckBoxMenuItem) zoomPopup.getComponent(zoomIndex);
		selectedZoomMenu.setState(true);
		if ((prevZoomMenu != null) && (prevZoomMenu!=selectedZoomMenu))
			prevZoomMenu.setState(false);
		// If zoomTable[index] is 150, the label reads "Zoom: 150%", the same text as the initial
		// label.
		zoomLabel.setText(Messages.getString("Zoom: {0}%", zoomTable[zoomIndex] + ""));						 //$NON-NLS-1$
	}

	/**
	 * Get current zoom index
	 * @return the index of zoom factor in zoom table.
	 */
	 
	public int getZoomIndex() {
		return zoomIndex;
	}

	/**
	 * Enable / disable the unit label
	 * @param enabled whether the unit label is enabled
	 */
	public void setUnitEnabled(boolean enabled) {
		unitLabel.setEnabled(enabled);
	}
	
	/**
	 * Enable / disable the zoom label
	 * @param enabled whether the zoom label is enabled
	 */
	public void setZoomEnabled(boolean enabled) {
		zoomLabel.setEnabled(enabled);
	}
	
	/**
	 * Enable / disable the unit label
	 * @param enabled whether the unit label is enabled
	 */
	public void setUnitLabelEnabled(boolean enabled) {
		unitLabel.setEnabled(enabled);
	}

	/**
	 * Get the JLabel contains cue string of the focused Box
	 * 
	 * @return JLabel contained in statusline
	 */
	public JLabel getStatusLabel() {
		return cueLabel;
	}
	
	
	public void mouseClicked(MouseEvent e) {
		// Matches the platform popup trigger, or modifiers exactly equal to BUTTON3_MASK; the
		// popup opens just below the label, 1 pixel in from its left edge.
		if (e.isPopupTrigger()||(e.getModifiers() == MouseEvent.BUTTON3_MASK)) {
			if (e.getSource() == unitLabel) {
				unitPopup.show(unitLabel, 1, unitLabel.getHeight());
			} else if (e.getSource() == zoomLabel) {
				zoomPopup.show(zoomLabel, 1, zoomLabel.getHeight());
			}
		}
	}
	
	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}
		
	public void actionPerformed(ActionEvent e) {
		// The cast relies on this listener being registered only on the check-box menu items built
		// in this class.
		JCheckBoxMenuItem chooseItem = (JCheckBoxMenuItem)e.getSource();
		String actionCommand = chooseItem.getActionCommand();
		// Removes the five-character "unit:" or "zoom:" prefix, so "zoom:3" gives "3" and
		// "unit:Picas" gives "Picas".
		String target = actionCommand.substring(5);
		if (actionCommand.startsWith("unit")) {
				if (selectedUnitMenu != chooseItem){
					selectedUnitMenu.setState(false);
					
					// The unit goes to the host window when it is a StructureEditTopWindow,
					// otherwise to the editor panel itself.
					if (editorPanel.getHostWindow() instanceof StructureEditTopWindow) {
						((StructureEditTopWindow)
							(editorPanel.getHostWindow())).setRulerUnit(target);
					}else {
						eEditorPanel.setRulerUnit(target);
					}
				}
				// A click toggles a JCheckBoxMenuItem, so clicking the already-checked item would
				// clear it; forcing true keeps one item checked.
				chooseItem.setState(true);
				selectedUnitMenu = chooseItem;

		} else if (actionCommand.startsWith("zoom")) {
				
				if (selectedZoomMenu != chooseItem) {
					selectedZoomMenu.setState(false);
					// Sets the parsed index, repaints the equation at the new zoom and refreshes
					// the editor's own zoom menu; choosing the current item does none of this.
					editorPanel.setZoomIndex(Integer
						.parseInt(target));
					editorPanel.repaintEquation();				
					((StructureEditorPanel)editorPanel).updateZoomMenu();
				}
				chooseItem.setState(true);
				selectedZoomMenu = chooseItem;
		}
	}

	/**
	 * Lay out all components inside statusline.
	 */
	protected void initUI() {
		super.initUI();
		// Both labels reuse the inherited constraints and reset them, and the unit label is added
		// first, so it sits left of the zoom label.
		initUnitLabel(gbc);
		initZoomLabel(gbc);
	}


	/**
	 * Create unit label.
	 */
	private void initUnitLabel(GridBagConstraints gbc) {
		unitLabel = new BorderedLabel(Messages.getString("Unit: in"), SwingConstants.CENTER); //$NON-NLS-1$ 
		unitLabel.setFont(UIConstants.FRAME_FONT);
		unitLabel.setForeground(Color.black);
		unitLabel.addMouseListener(this);
		// The popup is created after the label because initUnitPopup attaches it to unitLabel.
		initUnitPopup();
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.ipadx = 10;
		gbc.ipady = 10;
		add(unitLabel, gbc);
	}
	
	/**
	 * Create unit popup menu.
	 */
	private void initUnitPopup() {
		// Menu text comes from the Ruler labels, while the action commands carry the plain unit
		// names that actionPerformed passes to setRulerUnit.
		inMenu = new JCheckBoxMenuItem(Ruler.U_INCHES);
		inMenu.setActionCommand("unit:Inches");
		inMenu.addActionListener(this);
		cmMenu = new JCheckBoxMenuItem(Ruler.U_CENTIMETERS);
		cmMenu.setActionCommand("unit:Centimeters");
		cmMenu.addActionListener(this);
		ptMenu = new JCheckBoxMenuItem(Ruler.U_POINTS);
		ptMenu.setActionCommand("unit:Points");
		ptMenu.addActionListener(this);
		pcMenu = new JCheckBoxMenuItem(Ruler.U_PICAS);
		pcMenu.setActionCommand("unit:Picas");
		pcMenu.addActionListener(this);
		
		unitPopup = new JPopupMenu();
		unitPopup.add(inMenu);
		unitPopup.add(cmMenu);
		unitPopup.add(ptMenu);
		unitPopup.add(pcMenu);	
		unitLabel.add(unitPopup);
	}
	
	/**
	 * Create zoom label.
	 */
	private void initZoomLabel(GridBagConstraints gbc) {
		zoomLabel = new BorderedLabel(Messages.getString("Zoom: 150%"), SwingConstants.CENTER); //$NON-NLS-1$ 
		zoomLabel.setFont(UIConstants.FRAME_FONT);
		zoomLabel.setForeground(Color.black);
		zoomLabel.addMouseListener(this);
		initZoomPopup();	
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.NONE;
		gbc.weightx = 0;
		gbc.insets = new Insets(0, 0, 0, 0);
		gbc.ipadx = 10;
		gbc.ipady = 10;
		add(zoomLabel, gbc);
	}
	
	/*
	 * Create zoom popup menu.
	 */
	private void initZoomPopup() {
		zoomPopup = new JPopupMenu();
		// init zoomTable
		zoomTable = editorPanel.getZoomTable();
		
		for (int i = 0; i < zoomTable.length; i++) {
			addZoomMenu(i);
		}
		zoomLabel.add(zoomPopup);
	}

	private void addZoomMenu(int i){

		JCheckBoxMenuItem zoomMenu = new JCheckBoxMenuItem();
		zoomMenu.setText(Messages.getString("Zoom: {0}%", zoomTable[i] + "")); //$NON-NLS-1$ //$NON-NLS-2$
		zoomMenu.setActionCommand("zoom:" + i);
		zoomMenu.addActionListener(this);
		zoomPopup.add(zoomMenu);
	}

	/**
	 * Paints a one-pixel bevel over the normal label: brighter outer lines on the top, left and
	 * right edges, darker inner lines just inside the top and left, and a brighter line near the
	 * bottom.
	 */
	private class BorderedLabel extends JLabel {

		public BorderedLabel(String text, final int horizontalAlignment) {
			super(text, horizontalAlignment);			
		}
	
		/* (non-Javadoc)
		 * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
		 */
		protected void paintComponent(final Graphics g) {
			super.paintComponent(g);
			// The incoming Graphics colour is saved here and restored at the end so painting after
			// this component is unaffected.
			final Color c = g.getColor();
			
			// top and bottom borders and padding
			g.setColor(getBackground().brighter());
			g.drawLine(0, 0, getSize().width, 0);
			g.setColor(getBackground().darker());
			g.drawLine(0, 1, getSize().width, 1);
			
			g.setColor(getBackground().brighter());
			g.drawLine(1, getSize().height - 2, getSize().width - 1, getSize().height - 2);
			
			// left and right borders and padding
			g.setColor(getBackground().brighter());
			g.drawLine(0, 1, 0, getSize().height - 2);
			g.setColor(getBackground().darker());
			g.drawLine(1, 1, 1, getSize().height - 2);
			
			g.setColor(getBackground().brighter());
			g.drawLine(getSize().width - 1, 1, getSize().width - 1, getSize().height - 1);
			
			// restore the color
			g.setColor(c);
		}

	}


}
