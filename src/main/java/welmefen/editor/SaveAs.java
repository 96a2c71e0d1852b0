/*
 * Shows a dialog with the current export settings for an applet, MathML or an image, with buttons
 * to save or copy, cancel, or edit the preferences. The parent window is kept as an EditTopWindow
 * and is cast to the exporter interface matching the chosen type, both to read the settings shown
 * and to run the export. Save or copy runs the matching export method and then disposes of the
 * dialog. Edit passes a command ID to the parent window and leaves the dialog open, and refresh
 * rebuilds the settings panel from current values. A failed exporter cast is caught in makeOptions
 * and actionPerformed and reported with an error dialog.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;

/** This class is a dialog window which displays option information
 *  about how a file will be saved or copied when the user executes a save
 *  or copy command.
 *
 *  @see EditAppletExporter
 *  @see EditImageExporter
 *  @see EditMathMLExporter
 */
public class SaveAs extends JDialog implements ActionListener
{
    /**
     * Owning window; also cast to EditAppletExporter, EditMathMLExporter or EditImageExporter
     * depending on the file type.
     */
    private EditTopWindow editorWindow;
    private JPanel options;
    private JButton save, cancel, edit;
    /**
     * One of APPLET, MATHML or IMAGE; kept so that refresh, save and edit all act on the type the
     * dialog was built for.
     */
    private int file_type;
    /**
     * True for copy, false for save; it picks the title, the button text, the image settings shown
     * and the export method called.
     */
    private boolean isCopy;

    /** The constant specifying the file type used to export 
     *  an applet.
     *  @see EditAppletExporter */
    public static final int APPLET = 0;
    /** The constant specifying the file type used to export
     *  MathML.
     *  @see EditMathMLExporter */
    public static final int MATHML = 1;
    /** The constant specifying the file type used to export
     *  an image.
     *  @see EditImageExporter */
    public static final int IMAGE = 2;

    /**
     * Labels for the settings panel; each build of the panel creates new ones for the current
     * type.
     */
    private JLabel app_pt_size_label, codebase_url_label, backcolor_label, forecolor_label,
    markup_type_label, char_encoding_label, strip_whitespace_label, use_declaration_label,
    use_prefix_label, namespace_label, image_type_label, image_base_label,
    image_width_label, image_height_label, image_url_label, image_name_label, preserve_scr_label;
    
    /** Constructs a new SaveAs dialog based on the given file type.
     *  @param parent the parent which generated the SaveAs dialog
     *  @param type the file type
     *  @param isCopy true to copy instead of save
     *  @see #APPLET
     *  @see #MATHML
     *  @see #IMAGE
     */
    public SaveAs(Frame parent, int type, boolean isCopy)
    {
	super(parent);
	// The parent must be an EditTopWindow, or this cast throws before the dialog is set up.
	editorWindow = (EditTopWindow) parent;
	this.isCopy=isCopy;
	initUI(type);
    }

  //  constructor for a JDialog parent
  public SaveAs(Dialog parent, int type, boolean isCopy)
  {
      super(parent);
      // Same setup as the Frame constructor, for a parent that is a Dialog.
      editorWindow = (EditTopWindow) parent;
      this.isCopy=isCopy;
      initUI(type);
  }
  

private void initUI(int type)
{
    setBackground (editorWindow.getSchemeColor());
    setFont(UIConstants.DIALOG_FONT);
    // Any type other than APPLET or IMAGE gets the MathML title.
    if (isCopy){
    	switch (type) {
    	case APPLET: setTitle (Messages.getString("Copy As Applet")); break; //$NON-NLS-1$
    	case IMAGE: setTitle (Messages.getString("Copy As Image")); break; //$NON-NLS-1$
    	default:    setTitle (Messages.getString("Copy As MathML")); break; //$NON-NLS-1$
    	}    	
    }
    else{
    	switch (type) {
    	case APPLET: setTitle (Messages.getString("Save As Applet")); break; //$NON-NLS-1$
    	case IMAGE: setTitle (Messages.getString("Save As Image")); break; //$NON-NLS-1$
    	default:    setTitle (Messages.getString("Save As MathML")); break; //$NON-NLS-1$
    	}	
    }
    file_type = type;
    
    JPanel buttons = new JPanel();
    buttons.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    
    if (isCopy){
		save = new FixedSizeButton(Messages.getString("Copy")); //$NON-NLS-1$
    }
    else{
        save = new FixedSizeButton(Messages.getString("Save...")); //$NON-NLS-1$		
    }
    // Enter on the focused Save or Copy button runs the same action as a click.
    save.addKeyListener(new KeyAdapter(){
        public void keyPressed(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                saveButtonClicked();
            }
        }
    });
    cancel = new FixedSizeButton(Messages.getString("Cancel")); //$NON-NLS-1$
    // Enter on Cancel closes the dialog without exporting.
    cancel.addKeyListener(new KeyAdapter(){
        public void keyPressed(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                dispose();
            }
        }
    });
    
    edit = new FixedSizeButton(Messages.getString("Edit Export Preferences...")); //$NON-NLS-1$
    edit.addKeyListener(new KeyAdapter(){
        public void keyPressed(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                editButtonClicked();
            }
        }
    });
    
    // The three buttons share one set of constraints, so they sit in one row with equal padding.
    gbc.insets = new Insets(3, 3, 3, 3);
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    buttons.add(save, gbc);
    buttons.add(cancel, gbc);
    buttons.add(edit, gbc);

    // Settings panel goes in the centre and buttons at the bottom, and pack sizes the dialog to
    // fit both.
    options = makeOptions(file_type);
    Container content = getContentPane();
    content.add(options, BorderLayout.CENTER);
    content.add(buttons, BorderLayout.SOUTH);

    pack();
    setResizable(false);
    // The listeners are added once the layout is complete, and clicks go through actionPerformed.
    save.addActionListener(this);
    cancel.addActionListener(this);
    edit.addActionListener(this);
    // Closing the window disposes of the dialog just as Cancel does.
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);	
}
    /** Processes command button actions from the SaveAs dialog. */
    public void actionPerformed(ActionEvent event)
    {
    	// A parent that does not implement the exporter for this type makes a cast fail, and that
    	// failure is shown as an error dialog.
    	try {
        	if (event.getSource() == cancel)
            	dispose();
        	else if (event.getSource() == save)
            	saveButtonClicked();
        	else if (event.getSource() == edit)
        		editButtonClicked();
        }
    	catch(ClassCastException e){
    		System.err.println(Messages.getString("Operation not supported:") + e.toString()); //$NON-NLS-1$
    		JOptionPane.showMessageDialog(this, 
    				Messages.getString("The operation requested is not supported."), //$NON-NLS-1$
    				Messages.getString("Error"), //$NON-NLS-1$
    				JOptionPane.ERROR_MESSAGE);
    	}
    }
    /** Recreates and redisplays the options on the dialog window.
     *  This method should be called when attributes of the exported
     *  files are modified and need to be redisplayed. */
    public void refresh()
    {
	Container content = getContentPane();
	// Swaps in a freshly built panel and revalidates, since the labels hold text copied when the
	// panel was built.
	content.remove(options);

	options = makeOptions(file_type);
	content.add(options, BorderLayout.CENTER);
	validate(); repaint();
    }
    private JPanel makeOptions(int type)
    {
	// A single column with any number of rows and a 3-pixel gap, one label per setting.
	JPanel options = new JPanel();
	options.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
	options.setLayout(new GridLayout(0, 1, 0, 3));

	try {
        	switch (type) {
	    	case APPLET: 
	    		EditAppletExporter eae = (EditAppletExporter) editorWindow;
	    		// Each getter is called with false, and the value is put in place of the {0} in
	    		// the localised message.
	    		app_pt_size_label = new JLabel(Messages.getString("Default point size:           {0}", ""+eae.getAppletPtSize(false))); //$NON-NLS-1$
	    		codebase_url_label = new JLabel(Messages.getString("Codebase URL:                 {0}", eae.getCodebaseURL(false))); //$NON-NLS-1$
	    		backcolor_label = new JLabel(Messages.getString("Background color:             {0}", eae.getBackgroundColor(false))); //$NON-NLS-1$
	    		forecolor_label = new JLabel(Messages.getString("Foreground color:             {0}", eae.getForegroundColor(false))); //$NON-NLS-1$
	    		options.add(app_pt_size_label); options.add(codebase_url_label); options.add(backcolor_label); options.add(forecolor_label);
	    		break;
	    	case MATHML: 
	    		EditMathMLExporter eme = (EditMathMLExporter) editorWindow;
	    		// Markup codes 1, 2 and 3 give presentation, content and normalised presentation.
	    		switch(eme.getMarkupType(false)){
	    		case 1:
	    			markup_type_label = new JLabel(Messages.getString("Markup type: presentation")); //$NON-NLS-1$
	    			break;
	    		case 2:
	    			markup_type_label = new JLabel(Messages.getString("Markup type: content")); //$NON-NLS-1$
	    			break;
	    		case 3:
	    			markup_type_label = new JLabel(Messages.getString("Markup type: normalized presentation")); //$NON-NLS-1$
	    			break;
	    		default:
	    			break;
	    		}
	    		options.add(markup_type_label);
	    		
	    		// Encoding codes 0, 1 and 2 give entity names, numerical references and UTF8.
	    		switch(eme.getCharEncoding(false)){
	    		case 0:
	    			char_encoding_label = new JLabel(Messages.getString("Character encoding:  entity names")); //$NON-NLS-1$
	    			break;
	    		case 1:
	    			char_encoding_label = new JLabel(Messages.getString("Character encoding:  numerical references")); //$NON-NLS-1$
	    			break;
	    		case 2:
	    			char_encoding_label = new JLabel(Messages.getString("Character encoding:  UTF8")); //$NON-NLS-1$
	    			break;
	    		default:
	    			break;
	    		}
	    		options.add(char_encoding_label);
	    		
	    		if (eme.getStripWhitespace(false)){
	    			strip_whitespace_label = new JLabel(Messages.getString("Strip extra whitespace:  true")); //$NON-NLS-1$
	    		}
	    		else{
	    			strip_whitespace_label = new JLabel(Messages.getString("Strip extra whitespace:  false")); //$NON-NLS-1$
	    		}
	    		options.add(strip_whitespace_label);
	    		
	    		if (eme.getUseNSDeclaration(false)){
	    			use_declaration_label = new JLabel(Messages.getString("Include namespace declaration:  true")); //$NON-NLS-1$
	    		}
	    		else{
	    			use_declaration_label = new JLabel(Messages.getString("Include namespace declaration:  false")); //$NON-NLS-1$
	    		}
	    		options.add(use_declaration_label);
	    		
	    		// The prefix itself is shown only when prefixes are on.
	    		if (eme.getUseNSPrefix(false)){
	    			use_prefix_label = new JLabel(Messages.getString("Use namespace prefix:  true")); //$NON-NLS-1$
	    			namespace_label = new JLabel(Messages.getString("Namespace prefix:")+eme.getNamespacePrefix(false)); //$NON-NLS-1$
	    			//label has two parts: label and user-defined namespace
	    			options.add(use_prefix_label);
	    			options.add(namespace_label);
	    		}
	    		else{
	    			use_prefix_label = new JLabel(Messages.getString("Use namespace prefix:  false")); //$NON-NLS-1$
	    			options.add(use_prefix_label);
	    		}
	    		break;
	    	case IMAGE: 
	    		EditImageExporter eie = (EditImageExporter) editorWindow;
	    		// Copying shows width, height, URL and name; saving shows type, base name and
	    		// screen magnification instead.
	    		if (isCopy){
	    			image_width_label=new JLabel(Messages.getString("Image width:    {0}",eie.getImageWidth(false))); //$NON-NLS-1$
	    			image_height_label=new JLabel(Messages.getString("Image height:    {0}",eie.getImageHeight(false))); //$NON-NLS-1$
	    			image_url_label=new JLabel(Messages.getString("Image URL:    {0}",eie.getImageURL(false))); //$NON-NLS-1$
	    			image_name_label=new JLabel(Messages.getString("Image name:    {0}",eie.getImageName())); //$NON-NLS-1$
	    			options.add(image_width_label);
	    			options.add(image_height_label);
	    			options.add(image_url_label);
	    			options.add(image_name_label);
	    		}
	    		else{
	    			// Here the value is appended after the localised message, not passed as its
	    			// {0} argument.
	    			image_type_label = new JLabel(Messages.getString("Type of image:        {0}")+ eie.getImageType(false)); //$NON-NLS-1$
	    			image_base_label = new JLabel(Messages.getString("Image base name:      {0}")+ eie.getImageBase(false)); //$NON-NLS-1$
	    			preserve_scr_label= new JLabel(Messages.getString("Preserve screen magnification:        {0}")+eie.getScreenPreserved(false)); //$NON-NLS-1$
	    			options.add(image_type_label); options.add(image_base_label); options.add(preserve_scr_label);
	    		}	    		
	    		break;
	    	default:
	    		break;
        	}
    	}
    	catch(ClassCastException e){
    		// The panel is still returned, holding whatever labels were added before the failed
    		// cast.
    		System.err.println(Messages.getString("Operation not supported:") + e.toString()); //$NON-NLS-1$
    		JOptionPane.showMessageDialog(this, 
    				Messages.getString("The operation requested is not supported."), //$NON-NLS-1$
    				Messages.getString("Error"), //$NON-NLS-1$
    				JOptionPane.ERROR_MESSAGE);
    	}
	// Returns the panel so the caller can add it to the content pane.
	return options;
    }
    void saveButtonClicked()
    {
	// Copy or save runs through the exporter that matches file_type; a failed cast propagates to
	// the caller and skips dispose.
	if(isCopy){
            switch (file_type) {
                case APPLET:  ((EditAppletExporter)editorWindow).eqCopyAsApplet();  break;
                case MATHML:  ((EditMathMLExporter)editorWindow).eqCopyAsMathML();  break;
                case IMAGE:   ((EditImageExporter)editorWindow).eqCopyAsImage();    break;
                default:      break;
            }
        }
	else {
            switch (file_type) {
                case APPLET:  ((EditAppletExporter)editorWindow).eqSaveAsApplet();  break;
                case MATHML:  ((EditMathMLExporter)editorWindow).eqSaveAsMathML();  break;
                case IMAGE:   ((EditImageExporter)editorWindow).eqSaveAsImage();    break;
                default:      break;
            }
        }
	// The dialog is closed only after the export call returns.
	dispose();
    }
    /**
     * Passes a fixed command ID to the parent window and leaves the dialog open; image preferences
     * use a different ID for copy than for save.
     */
    void editButtonClicked()
    {
	// opens the matching export preferences
	switch (file_type) {
	case APPLET:  editorWindow.processCommandID(141); break;
	case MATHML:  editorWindow.processCommandID(144); break;
        case IMAGE:   if (isCopy)
            editorWindow.processCommandID(159);
                      else 
                editorWindow.processCommandID(143);
    	  			break;
	default:      break;
	}	
    }
}
