package welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Window;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.TransferHandler;

import welmefen.app.EquationTransferHandler;

/** TabbedToolbar component which extends JPanel and 
 *	implements the toolbar interface
 */
public class TabbedToolbar extends JPanel implements MathFlowToolbarInterface{
	
	private Vector toolbars = new Vector();
	
	private ConfigCallback callBack;

	// Frame that contains this object
	private Window mainFrame;
		
	private String configString;

	private Color myColor;
	
	private TransferHandler eqHandler = new EquationTransferHandler();
	
	private JTabbedPane tabbedPane;

	private static final int BUTTON_HEIGHT = 45; 
	private static final int BUTTON_WIDTH = 70; 
	private static final String INDENTATION = "   ";
	
	/** Constructor for a new toolbar.
	 *
	 *@param callBack a reference to the frame that implements the ConfigCallback interface
	 *       this reference is passed to each button's handler to allow it to notify the
	 *       editor of user input
	 *@param mainFrame the editor's main frame
	 *@param myColor the color used for the toolbars
	 */
	public TabbedToolbar (ConfigCallback callBack, Window mainFrame, Color myColor)
	{
		super ();
    	
    	this.callBack = callBack;

    	this.mainFrame = mainFrame;

		this.myColor = myColor;
		
		this.tabbedPane = new JTabbedPane();
		this.tabbedPane.setTabPlacement(JTabbedPane.TOP);
		
		this.add(tabbedPane);
		
	}
	
	/**
	 * Each tab gets its own ConfigToolbar. It is kept in toolbars for pack as well as added to the
	 * tab pane.
	 */
	public ConfigToolbar createConfigToolbar(String tabName)
	{
	
		// Create a new ConfigToolbar
	
		ConfigToolbar nt = new ConfigToolbar(callBack, mainFrame, myColor);
	   	nt.setFixedButtonHeight(BUTTON_HEIGHT);
		nt.setFixedButtonWidth(BUTTON_WIDTH);
		nt.setButtonImageCentered(true);
		nt.setContextMenuEnabled(true);
		nt.setTransferHandler(eqHandler);
		
		// 8 × 70 = 560 px wide and 45 px high, plus insets. Setting the minimum as well keeps the
		// tab from shrinking below one row of 8 buttons.
		int width = BUTTON_WIDTH*8; // before pack(), we don't know the total button count of each row.
		int height = BUTTON_HEIGHT;	
		
		width += nt.getInsets().left+nt.getInsets().right;
		height += nt.getInsets().top+nt.getInsets().bottom;

		nt.setPreferredSize(new Dimension(width, height));																
		nt.setMinimumSize(new Dimension(width, height));		
		
		toolbars.add(nt);
		
		tabbedPane.addTab(tabName, nt);
		
		return nt;
	
	}

	/**
	 * Images are made before pack. The transfer handler is set after pack, on every child present
	 * then, and each child is cast to JComponent.
	 */
	public void pack ()	{
		ConfigToolbar nt;
		for(int i=0; i<toolbars.size(); i++)
		{
			nt = (ConfigToolbar)toolbars.elementAt(i);
			nt.makeImages();		
			nt.pack();
			
			// Enable the transfer handler
			for (int j=0; j<nt.getComponentCount(); j++)
			{
				((JComponent)nt.getComponent(j)).setTransferHandler(eqHandler);
			}
		}
	}


	/** accepts the configuration string to be displayed in the toolbar
	 *@param config the XML configuration string for this toolbar
	 */
    public void setConfiguration (String config){
    	// Only stored. Nothing here parses it or rebuilds the tabs.
    	configString = config;
    }
	
	
	public String getConfiguration ()
	{
		return this.configString;
	}

	
	/**
	 * Writes <tb><tab name='...'><btn type='mathml'>...</btn></tab></tb> in tab order. Returns
	 * false on any exception. Every tab component is cast to ConfigToolbar.
	 */
	public boolean updateConfigFile(String xmlFile)
	{
		try
		{
			PrintWriter out =
				new PrintWriter(new FileOutputStream(xmlFile));
			
			// Write new config out to file
			out.println ("<tb>");
			for (int i=0; i<tabbedPane.getTabCount(); i++)
			{
				String tabName = tabbedPane.getTitleAt(i);
				ConfigToolbar ct = (ConfigToolbar)tabbedPane.getComponentAt(i);
				Vector tv = ct.getToolbarButtons();
				out.println (INDENTATION+"<tab name='"+escapeAttribute(tabName)+"'>");
				for (int j=0; j<tv.size(); j++)
				{
					ConfigButton cb = (ConfigButton)tv.elementAt(j);
					String toolString = cb.getDisplayMathML();
					String compareString = cb.getInsertMathML();
					// <insertas> is written only when the inserted MathML differs from the
					// displayed MathML. Both strings go out unescaped, as markup.
					if(!toolString.equals(compareString))
					{
						toolString = toolString+"<insertas>"+compareString+"</insertas>";
					}
					out.println (INDENTATION+INDENTATION+"<btn type='mathml'>"+ toolString+"</btn>");
				}
				out.println (INDENTATION+"</tab>");
			}
			out.println ("</tb>");
			out.flush();
			out.close();
			return true;
		}
		catch (Exception ioex)
		{
			ioex.printStackTrace();
			return false;
		}	
	}

	// Escapes text for use inside a single-quoted XML attribute
	private static String escapeAttribute(String value)
	{
		// A null name stays null, and the concatenation then writes the text "null".
		if (value == null)
			return null;
		// & is replaced first so the entities added later are not escaped again. For example,
		// "a&<b" becomes "a&amp;&lt;b".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
}
