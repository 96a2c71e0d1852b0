/*
 * Shows a label and a combo box of style names and passes the user's pick to the owning
 * StyleEditorPanel as a command carrying the chosen name. The combo holds the math variants from
 * StylesManager. When styles are configurable, it also holds a separator line and the font labels,
 * and a Configure button is added whose click sends another command. The field selection mirrors
 * the accepted combo value; itemStateChanged uses it to ignore repeats and undo separator picks.
 * updateSelected moves the combo with listenItemChange off, so no command is sent back.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

import welmefen.app.StyleEditorPanel;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.fonts.StylesManager;
import welmefen.resources.Messages;
import welmefen.util.DecoratedJButton;
import welmefen.util.DecoratedJToggleButton;

public class StylesToolbar extends  JToolBar implements 
												ActionListener, 
												MouseListener, 
												ItemListener, 
												CommandIDConstants, 
												AttributeConstants

{

	
	// Owning editor panel
	private StyleEditorPanel	editorPanel;

	private static final int	DEFAULT_FONTSIZE = 24;
	/**
	 * Last accepted combo value; starts as the first math variant and is what a separator pick is
	 * rolled back to.
	 */
	private Object				selection;
	
	private Font toolbarFont = new Font("TimesRoman", Font.PLAIN, DEFAULT_FONTSIZE);
	private Color myColor = null;

	JLabel		styleLabel = new JLabel(Messages.getString("Style:"));
	JComboBox	styleCombo = new JComboBox();

	/**
	 * Not a real style: choosing it reverts the combo to the previous selection without sending a
	 * command.
	 */
	private static final String LIST_SEPARATOR = "----------------";	

	// Flag to denote if we will support font configuration
	private boolean isStyleConfigurable = false;
	
	// This is to distinguish user select from change caused by toolbar update.
	private boolean	listenItemChange = true;


	public StylesToolbar(StyleEditorPanel editorPanel, 
						 Color myColor, 
						 boolean isStyleConfigurable)
	{
		super();
	
		this.editorPanel = editorPanel;				 
		this.myColor = myColor;
		this.isStyleConfigurable = isStyleConfigurable;
		initUI();
	}

	private void initUI()
	{
		setPreferredSize( new Dimension( 180, 20 ) );
		setFloatable( false );

		setFont(toolbarFont);		
		
		int width = 0;
		String[] mathVariants = StylesManager.getMathVariants();
		for (int i=0; i< mathVariants.length; i++)
		{
			styleCombo.addItem(mathVariants[i]);
		}
		selection = styleCombo.getItemAt(0);
		// The listener is registered only after the math variants are added, so the model's
		// automatic selection of the first added item never reaches itemStateChanged.
		styleCombo.addItemListener(this);
		styleCombo.addMouseListener(this);
		
		if (isStyleConfigurable)
		{
			styleCombo.addItem(LIST_SEPARATOR);
			Iterator labels = StylesManager.getFontLabels();
			while (labels.hasNext())
			{
				styleCombo.addItem(labels.next());
			}
		}

		add(styleLabel);
		add(styleCombo);
		
		// Width is summed by hand: label plus combo, then 20 for the Configure button when present
		// and 4 for the trailing separator; e.g. label 40 and combo 120 with configuration on
		// gives 184 before insets.
		width = styleLabel.getPreferredSize().width
			   +  styleCombo.getPreferredSize().width;

	
		int height = 18; // default
		
		if (isStyleConfigurable)
		{
			add(new ToolbarSeparator(2, this));
			
			AbstractButton button;
			button = makeImageButton( false, 
				                      "wrench.gif",  
									  "cut", 
									  Messages.getString("Configure Styles"), 
									  Messages.getString("Configure"));
			// The false first argument asks makeImageButton for a non-toggle button, which this
			// cast relies on.
			add((JButton)button);
			width += 20;
		}

		add(new ToolbarSeparator(4, this));
		width += 4;

		// The border insets are added so the content keeps the summed size, and the same size is
		// set as maximum so layouts do not stretch the toolbar.
		int totalWidth = width  + (getInsets().left+getInsets().right);
		int totalHeight = height + (getInsets().top+getInsets().bottom);
	
		setPreferredSize( new Dimension( totalWidth, totalHeight ) );
		setMaximumSize( new Dimension(totalWidth,totalHeight) );		
	}

	//
	//	ItemListener Interface
	//
	
	public void itemStateChanged(ItemEvent ie) {
		// False only while updateSelected sets the combo itself, so programmatic changes are not
		// echoed to the panel as commands.
		if (!listenItemChange)
			return;
			
		// A change fires DESELECTED for the old item and SELECTED for the new one; only the latter
		// is handled, so each pick is processed once.
		if (ie.getStateChange() == ItemEvent.DESELECTED) {
			return;
		}
			
		Object source = ie.getSource();
		if (source instanceof JComboBox) {
			JComboBox cb = (JComboBox) source;

			// Resetting the combo here fires a SELECTED event of its own, which the equality check
			// below then drops.
			if (cb.getSelectedItem().toString().equals(LIST_SEPARATOR))
			{
				cb.setSelectedItem( selection );
				return;
			}
			
			// Already the current selection, nothing to do.
			if (selection.equals(cb.getSelectedItem()))
				return;

			selection = cb.getSelectedItem();			
			// selection is updated before the panel is told, so later events for the same item
			// return early.
			editorPanel.processCommandID(225, selection.toString());

		}
	}
	
	public void actionPerformed( ActionEvent evt ) {
		
		AbstractButton button = (AbstractButton)evt.getSource();
        boolean isDown = button.getModel().isSelected();
		// A selected button is drawn sunken and any other raised; the command is sent either way.
		if ( isDown )
		{
			button.setBorder( new SoftBevelBorder(SoftBevelBorder.LOWERED) );
		}
		else
		if ( !isDown )
		{
			button.setBorder( new SoftBevelBorder(SoftBevelBorder.RAISED) );
		}
		
		editorPanel.processCommandID( 163 );
			   
	}

	

	// MouseListener
	public void mouseClicked(MouseEvent e) {
	}
        
	/**
	 * Buttons show their tooltip as the panel prompt and get an etched border tinted from myColor;
	 * the combo shows a fixed prompt instead.
	 */
	public void mouseEntered(MouseEvent e) {
		Component c = e.getComponent();
		if ( c instanceof AbstractButton)
		{
			AbstractButton aButton = (AbstractButton)c;
			String toolTipText =  aButton.getToolTipText();
			editorPanel.setPromptString(toolTipText);
			EtchedBorder eborder = new EtchedBorder(EtchedBorder.LOWERED, myColor.brighter(), myColor.darker());
			aButton.setBorder(eborder);
		}
		else if ( c instanceof JComboBox) 
		{
			editorPanel.setPromptString(Messages.getString("Font Style"));
		}

	}
        
	/**
	 * Restores the raised border set by makeImageButton; the prompt string is left unchanged.
	 */
	public void mouseExited(MouseEvent e) {
		Component c = e.getComponent();
		if ( c instanceof AbstractButton) 
		{
			AbstractButton aButton = (AbstractButton)c;
			SoftBevelBorder border = new SoftBevelBorder(SoftBevelBorder.RAISED);
			aButton.setBorder(border);
		}
		
	}
	public void mousePressed(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}
	
	
	/**
	 * Appends only names that are font labels and not math variants, so new entries go after the
	 * existing font labels and a math variant is never listed twice.
	 */
	public void addStyleEntry(String styleName)
	{
		if (!StylesManager.isMathVariantLabel(styleName) && 
			StylesManager.isFontLabel(styleName))
		{
			styleCombo.addItem(styleName);
		}

	}

	/**
	 * A name not in the list leaves the combo unchanged.
	 */
	public void removeStyleEntry(String styleName)
	{
		styleCombo.removeItem(styleName);

	}
	
	/**
	 * Ids that are neither math variants nor font labels are ignored.
	 */
	public void updateSelected(String id)
	{
		// Already selected.
		if (selection.equals(id))
			return;

		if ( StylesManager.isMathVariantLabel(id) ||
		 	 StylesManager.isFontLabel(id) )
		{
			listenItemChange = false;
			styleCombo.setSelectedItem(id);
			listenItemChange = true;
			// Read back from the combo rather than copied from id, so selection always matches
			// what the combo shows.
			selection = styleCombo.getSelectedItem();	
		}
	}
	
	
	// Builds a toolbar button with an icon, falling back to text if the image is missing
	protected AbstractButton makeImageButton( boolean toggle, 
											  String imgFileName, 
											  String actionCommand, 
											  String toolTipText, 
                                              String altText ) 
	{

        URL imgURL = null;
        AbstractButton button;
        imgURL = ButtonToolbar.class.getResource( imgFileName );

        if ( toggle )
		{
            // Create a toggle button
            button = new DecoratedJToggleButton();
        }
		else
		{
            // normal button
            button = new DecoratedJButton();            
        }
        
        button.setActionCommand( actionCommand );
        button.setToolTipText( toolTipText );

        // Without an image the button shows altText, and the missing file name goes to standard
        // error.
        if ( imgURL != null )
		{
            button.setIcon( new ImageIcon( imgURL, altText ) );
        } else {
            // no image found
            button.setText( altText );
            System.err.println( Messages.getString("Resource not found:") + imgFileName );
        }

		// Fixed at 18 by 18 and capped there, so the toolbar layout does not enlarge the button.
		button.setPreferredSize(new Dimension(18, 18));
        button.setMaximumSize( button.getPreferredSize() );
        button.setFont(toolbarFont);

        SoftBevelBorder border=new SoftBevelBorder(SoftBevelBorder.RAISED);
        button.setBorder(border);


        button.addActionListener( this );
        button.addMouseListener(this);

        return button;

	}

	
}
