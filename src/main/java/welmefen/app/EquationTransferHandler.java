/*
 * Moves MathML as plain strings by drag and drop. An EEquation source exports its current
 * selection. Only a configurable toolbar, or one of its buttons, accepts a drop and adds the
 * dropped string to the toolbar as an equation.
 */
package welmefen.app;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import welmefen.editor.ConfigButton;
import welmefen.editor.ConfigToolbar;
import welmefen.resources.Messages;

/**
 * Transfers MathML between components. Handles Drag 'n' Drop.
 */
public class EquationTransferHandler extends TransferHandler
{
	/** Default "MathML" flavor. */
	DataFlavor equationFlavor = DataFlavor.stringFlavor;
	
	/**
	 * Executes drop or copy.
	 */
	public boolean importData( JComponent c, Transferable t )
	{
		// Repeats the canImport check, so a drop on any other component returns false without
		// reading the transfer data.
		if (canImport(c, t.getTransferDataFlavors()))
		{
			if (c instanceof ConfigToolbar)
			{
				ConfigToolbar toolBar = (ConfigToolbar) c;
				try
				{
					String s = (String) t.getTransferData(equationFlavor);
					toolBar.addEquationToToolbar(s);
					return true;
				}
				catch (UnsupportedFlavorException ufe)
				{
					System.out.println(Messages.getString("importData: unsupported data flavor"));
					return false;
				}
				catch (IOException ieo)
				{
					System.out.println(Messages.getString("importData: I/O exception"));
					return false;
				}
			}
			else if (c instanceof ConfigButton)
			{
				ConfigButton button = (ConfigButton) c;
				try
				{
					String s = (String) t.getTransferData(equationFlavor);
					// A drop on a button passes that button along with the string, unlike a drop
					// on the bare toolbar.
					button.getToolbar().addEquationToToolbar(s, button);
					return true;
				}
				catch (UnsupportedFlavorException ufe)
				{
					System.out.println(Messages.getString("importData: unsupported data flavor"));
					return false;
				}
				catch (IOException ieo)
				{
					System.out.println(Messages.getString("importData: I/O exception"));
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Creates the transferrable.
	 */
	protected Transferable createTransferable( JComponent c )
	{
		// Components that are not an EEquation yield null, so Swing starts no export from them.
		if (c instanceof EEquation)
			return new EquationTransferable((EEquation) c);
	    return null;
	}

	/**
	 * Makes a source action the default of COPY_OR_MOVE.
	 */
	public int getSourceActions( JComponent c )
	{
		return COPY_OR_MOVE;
	}
	
	/**
	 * Verifies if the data transfer is supported.
	 */
	public boolean canImport( JComponent c, DataFlavor[] flavor )
	{
		if ( c instanceof ConfigToolbar || c instanceof ConfigButton )
		{
			// Accepts if any one of the offered flavors equals the string flavor, so extra flavors
			// do not block the drop.
			for ( int i = 0; i < flavor.length; i++ ) 
			{
				if ( equationFlavor.equals(flavor[i]) )
					return true;
			}
		}
		return false;
    }

	/**
	 * Transferrable object.
	 */
	class EquationTransferable implements Transferable
	{
		private EEquation equation;

		EquationTransferable( EEquation e)
		{
			equation = e;
		}

		public Object getTransferData( DataFlavor flavor ) throws UnsupportedFlavorException
		{
			if ( !isDataFlavorSupported(flavor) )
				throw new UnsupportedFlavorException( flavor );
			// The selection is read when the data is requested, not when this transferable was
			// created.
			return equation.getSelection();
		}

		public DataFlavor[] getTransferDataFlavors()
		{
			return new DataFlavor[] { equationFlavor };
		}

		public boolean isDataFlavorSupported( DataFlavor flavor )
		{
 			return (equationFlavor.equals(flavor));
		}
	}
	
}
