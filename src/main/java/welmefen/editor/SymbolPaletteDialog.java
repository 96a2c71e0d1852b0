/*
 * Builds a non-resizable dialog of symbol buttons, each a FrameButton given the editor panel, a
 * symbol name and a type string: "MI" for the letters and constants, "MO" for the operators. The
 * two constructors differ only in whether the owner is a Frame or a Dialog, and both run the same
 * initUI.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;

import javax.swing.JDialog;
import javax.swing.JPanel;

import welmefen.app.EditorPanel;
import welmefen.resources.Messages;
import welmefen.util.VersionInfo;

/**
 *	Popup Dialog box to display available symbols that can be insert
 *	to the equations. 
 *
 */
public class SymbolPaletteDialog extends JDialog 
{
	private EditorPanel editorPanel;
	private JPanel palettePanel;

	public SymbolPaletteDialog(EditorPanel editorPanel, Frame parentFrame)
	{
		// The title comes from the message resources, with the product name substituted for {0}.
		super(parentFrame, 
			  Messages.getString("{0} Symbol Palette", VersionInfo.getProduct()));

		this.editorPanel = editorPanel;
		
		initUI();
	}

	public SymbolPaletteDialog(EditorPanel editorPanel, Dialog parentDialog)
	{
		super(parentDialog, 
			  Messages.getString("{0} Symbol Palette", VersionInfo.getProduct()));

		this.editorPanel = editorPanel;
		
		initUI();
	}

	
	private void initUI()
	{
		palettePanel = new JPanel();
		
		// Zero rows lets the grid add rows as needed with 7 columns; the 16 MI and 12 MO buttons
		// below make 28, filling exactly 4 rows, with the operators starting at the third row's
		// third cell.
		palettePanel.setLayout(new GridLayout(0, 7));
		
		addButton("alpha", "MI");
		addButton("beta", "MI");
		addButton("gamma", "MI");
		addButton("delta", "MI");
		addButton("epsi", "MI");
		addButton("eta", "MI");
		addButton("lambda", "MI");
		addButton("rho", "MI");
		addButton("theta", "MI");
		addButton("phi", "MI");
		addButton("psi", "MI");
		addButton("omega", "MI");
		addButton("Omega", "MI");
		addButton("pi", "MI");
		addButton("empty", "MI");
		addButton("infin", "MI");

		addButton("plus", "MO");
		addButton("minus", "MO");
		addButton("times", "MO");
		addButton("divide", "MO");
		addButton("lt", "MO");		
		addButton("gt", "MO");		
		addButton("le", "MO");		
		addButton("ge", "MO");				
		addButton("cup", "MO");				
		addButton("cap", "MO");						
		addButton("sub", "MO");								
		addButton("sube", "MO");								
		
		getContentPane().add(palettePanel, BorderLayout.CENTER);
		
		setResizable(false);
	}
	
	private void addButton(String label, String type)
	{
		FrameButton fb = new FrameButton(editorPanel, label, type);
		palettePanel.add(fb);
	}
}
