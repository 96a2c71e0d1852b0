package welmefen.editor;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Collection of config toolbars within a panel.
 */
public class PalettesToolbar extends JPanel implements MathFlowToolbarInterface{

  	private Vector<ConfigToolbar> toolbars = new Vector<ConfigToolbar>();
	
	private ConfigCallback callBack;
	private Window mainFrame;
	private Color myColor;
	private String configString;
	private int maxRowWidth;
	
	
	/**
	 * Constructor 
	 * @param callBack the callback passed to each config toolbar
	 * @param mainFrame the window passed to each config toolbar
	 * @param colorArg the background color of the window this
	 * is a component of.
	 */
	public PalettesToolbar(ConfigCallback callBack,Window mainFrame,Color colorArg){
		this.callBack = callBack; 
		this.mainFrame = mainFrame;
		
		myColor = colorArg;
		
		// Zero rows and one column: each added toolbar becomes a new full-width row, however many
		// there are.
		setLayout(new GridLayout(0,1));
	}

	/**
	 * Creates a new config toolbar for this instance
	 */
	public ConfigToolbar createConfigToolbar(String comma_line){
		
		ConfigToolbar temp = new ConfigToolbar(callBack,mainFrame,myColor);
		
		// The vector and the panel receive toolbars in the same order, so index i in toolbars is
		// row i.
		toolbars.addElement(temp);
		
		add(temp);
		
		return temp;
	}

  /**
   * Causes all the Config Toolbar objects to be packed and their images to be made.
   */
      public void pack(){
        
        for(int i = 0;i < toolbars.size(); i++){
                ConfigToolbar temp = toolbars.elementAt(i);
                // Images are made before pack so that pack can measure the toolbar with its
                // images.
                temp.makeImages();
                temp.pack();
                
                // maxRowWidth only ever grows and is never reset. A later pack keeps the earlier
                // maximum even if the rows got narrower.
                if(temp.getPreferredWidth() > maxRowWidth){
                    maxRowWidth = temp.getPreferredWidth();
                }
            }
    }

    /**
     * Sets the configuration string for this instance
     */
    public void setConfiguration(String arg){
        configString = arg;
    }

    /**
     * Gets the configuration string for this instance
     */
    public String getConfiguration(){
        // Returns null until setConfiguration has been called.
        return configString;
    }

    /**
     * Returns the maximum width of all the rows in toolbar.
     */
    public int getMaxRowWidth(){
        // Stays 0 until pack has run on at least one toolbar.
        return maxRowWidth;
    }
    
    /**
    * Forces all ConfigToolbars associated with this Palette to collapse
    * their submenu images and leave menu open mode.
    */
   public void hideSubMenus(){
        for(int i = 0; i < toolbars.size() ; i++) 
        {
            ConfigToolbar toolbar = toolbars.elementAt(i);
            toolbar.hideAllSubMenus();
            toolbar.setMenuOpenMode(false);
        }
    }
        
        
    public void setToolbarsEnabled(boolean state)
    {
       // Enables or disables each toolbar, not this panel itself.
       for (int i = 0; i < toolbars.size(); ++i)
          toolbars.elementAt(i).setEnabled(state);
        
    }
        
}
