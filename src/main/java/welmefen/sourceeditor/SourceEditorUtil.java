/*
 * Builds the Swing pieces around one SourceEditorTextPane (menus, two kinds of popup menu, a
 * button panel and a status bar) and forwards validation, formatting and content queries to the
 * pane's SourceStyledDocument. createTextPane must run first: it creates the pane, fills the
 * name-to-Action table that the menus and key bindings read, and links the document back to this
 * object. Menu items and key bindings look actions up by name, while the four buttons share one
 * listener that dispatches on their action command. Calls that reach the document are guarded so
 * they do nothing, or return a default, while no document exists.
 */
package welmefen.sourceeditor;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.PopupMenu;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;

/**
 * Creates the Menu and Status bar and button panel for the source Editor
 */
public class SourceEditorUtil {

	/**
	 * One instance serves all four buttons; it finds the owning window from the clicked button and
	 * branches on the action command set in the init*Button methods.
	 */
	protected class MyButtonListener implements ActionListener {
		/**
		 * Action for the button clicks.
		 */
		public void actionPerformed(ActionEvent ev) {
			JButton button = (JButton)ev.getSource();
			Window w = (Window) button.getTopLevelAncestor();
			// Cancel disposes the window after the dialog whatever the answer; only Yes triggers a
			// save first.
			if ("Cancel".equals(ev.getActionCommand())) {
				showConfirm(w);
				w.dispose();
			} else if ("OK".equals(ev.getActionCommand())) {
				// OK writes the tagged document contents to standard output and leaves the window
				// open.
				String content = doc.getTaggedDocContents();
				System.out.println(content);
			} else if ("Validate".equals(ev.getActionCommand())) {
				//validate the source
				validateHighlightText();
			} else if ("Format".equals(ev.getActionCommand())) {
				//Pretty print the source
				writePrettyPrintedString();
			}
		}
	}
	
	/**
	 * Assigned only in createTextPane; the guarded methods below check it for null before that.
	 */
	SourceStyledDocument doc;

	private JPopupMenu popup;
	/**
	 * Never changed in this class, so updateMathFlow() returns true.
	 */
	private boolean updateMathFlow = true;
	private JLabel statusLabel;


	private JButton ok;
	private JButton validate;
	private JButton cancel;
	private JButton format;

	/**
	 * Maps each Action.NAME of the pane's actions to its Action; null until createTextPane runs.
	 */
	private HashMap actions;
	private SourceEditorTextPane textPane;
	protected SourceFindDialog findDialog;

	private MyButtonListener buttonListener;

	/**
	 * Disposed by the File menu's Exit item; left null by the no-argument constructor.
	 */
	Window ownerWindow;

	public SourceEditorUtil() {

		buttonListener = new MyButtonListener();
	}

	public SourceEditorUtil(Window ownerWindow) {
		this.ownerWindow = ownerWindow;

		buttonListener = new MyButtonListener();
	}

	/**
	 * code to initialize the SOurce Text Area.
	 */
	public SourceEditorTextPane createTextPane(){
		textPane = new SourceEditorTextPane();
		textPane.setCaretPosition(0);
		textPane.setMargin(new Insets(5,5,5,5));
		
		// The table is filled from the pane's actions, and doc is taken from the pane rather than
		// created here, so both refer to the pane's own document.
		createActionTable(textPane);
		doc = (SourceStyledDocument) textPane.getDocument();
		// Gives the document a back-reference to this object.
		doc.setEditorUtil(this);
		return textPane;
	}

	public SourceEditorTextPane getTextPane(){
		return textPane;
	}

	/**
	 * Returns null until createTextPane has created the pane.
	 */
	public UndoManager getUndoManger() {
		if (textPane != null) {
			return textPane.getSourceEditorKit().getUndoManager();
		}
		return null;
	}

	/**
	 * Creates the the File Menu.
	 *
	 * return JMenu The file menu
	 */
	protected JMenu createFileMenu() {
		JMenu menu = new JMenu(Messages.getString("File"));
		menu.setMnemonic(KeyEvent.VK_F);
		
		JMenuItem item;
		// Open and Save resolve to whatever actions the pane exposes under those names; a name
		// with no match gives a null Action.
		item = new JMenuItem(getActionByName("Open"));
		item.setText(Messages.getString("Open"));
		item.setAccelerator(KeyStroke.getKeyStroke(
		        KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		item.setMnemonic(KeyEvent.VK_O);
		menu.add(item);

		item = new JMenuItem(getActionByName("Save"));
		item.setText(Messages.getString("Save"));
		item.setAccelerator(KeyStroke.getKeyStroke(
		        KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		item.setMnemonic(KeyEvent.VK_S);
		menu.add(item);

		
		// Exit disposes ownerWindow directly, so it relies on the constructor that takes a Window.
		item = new JMenuItem(new AbstractAction(){
				public void actionPerformed(ActionEvent ev){
					ownerWindow.dispose();
				}
		});
		item.setText(Messages.getString("Exit"));
		item.setAccelerator(KeyStroke.getKeyStroke(
		     KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
		item.setMnemonic(KeyEvent.VK_X);
		menu.add(item);

		return menu;
	}
	/**
	 * Creates the the Edit Menu.
	 *
	 * return JMenu The edit menu.
	 */
	protected JMenu createEditMenu() {
		JMenu menu = new JMenu(Messages.getString("Edit"));
		menu.setMnemonic(KeyEvent.VK_E);
		
		JMenuItem item;

		//UNDO
		item = new JMenuItem(getActionByName("Undo"));
		item.setText(Messages.getString("Undo"));
		item.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_Z, ActionEvent.CTRL_MASK));
		item.setMnemonic(KeyEvent.VK_U);
		menu.add(item);

		//REDO
		item = new JMenuItem(getActionByName("Redo"));
		item.setText(Messages.getString("Redo"));
		item.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_Y, ActionEvent.CTRL_MASK));
		item.setMnemonic(KeyEvent.VK_R);
		menu.add(item);

		// The braces after addSeparator form a plain block, so cut, copy and paste sit between the
		// two separators.
		menu.addSeparator();{

			//CUT
			item = new JMenuItem(getActionByName("cut-to-clipboard"));
			item.setText(Messages.getString("Cut"));
			item.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_X, ActionEvent.CTRL_MASK));
			item.setMnemonic(KeyEvent.VK_T);
			menu.add(item);


			//COPY
			item = new JMenuItem(getActionByName("copy-to-clipboard"));
			item.setText(Messages.getString("Copy"));
			item.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_C, ActionEvent.CTRL_MASK));
			item.setMnemonic(KeyEvent.VK_C);
			menu.add(item);
			

			//PASTE
			item = new JMenuItem(getActionByName("paste-from-clipboard"));
			item.setText(Messages.getString("Paste"));
			item.setAccelerator(KeyStroke.getKeyStroke(
					KeyEvent.VK_V, ActionEvent.CTRL_MASK));
			item.setMnemonic(KeyEvent.VK_P);
			menu.add(item);
			

			// Each call adds a new listener to the document's undo support, so building the Edit
			// menu twice registers two; it also needs doc, so createTextPane must come first.
			SourceEditorKit.MyUndoableEditListener ul = new SourceEditorKit.MyUndoableEditListener();
			doc.getUndoSupport().addUndoableEditListener(ul);

		} menu.addSeparator();

		//SELECT ALL
		item = new JMenuItem(getActionByName("SelectAll"));
		item.setText(Messages.getString("Select All"));
		item.setAccelerator(KeyStroke.getKeyStroke(
            KeyEvent.VK_A, ActionEvent.CTRL_MASK));
		item.setMnemonic(KeyEvent.VK_A);
		menu.add(item);

		return menu;
	}

	/**
	 * Actions sharing a name overwrite earlier ones, so the last one returned by getActions wins.
	 */
	private  void createActionTable(JTextComponent textComponent) {
		this.actions = new HashMap();
		Action[] actionsArray = textComponent.getActions();
		for (int i = 0; i < actionsArray.length; i++) {
			Action a = actionsArray[i];
			this.actions.put(a.getValue(Action.NAME), a);
		}
	}

	/**
	 * Returns null for an unknown name; the table itself exists only after createTextPane.
	 */
	public Action getActionByName(String name) {
		return (Action) this.actions.get(name);
	}

	/**
	 * Creates the the Source Menu.
	 *
	 * return JMenu The source menu.
	 */
	protected JMenu createSourceMenu(){
		JMenu menu = new JMenu(Messages.getString("Source"));

		menu.setMnemonic(KeyEvent.VK_S);

		JMenuItem item = new JMenuItem(getActionByName("Format"));
		item.setText(Messages.getString("Format"));
		item.setMnemonic(KeyEvent.VK_F);
		menu.add(item);

		item = new JMenuItem(getActionByName("Validate"));
		item.setText(Messages.getString("Validate"));
		item.setMnemonic(KeyEvent.VK_V);
		menu.add(item);

		return menu;
	}

	/**
	 * Creates the the Help Menu.
	 *
	 * return JMenu The help menu.
	 */
	protected JMenu createHelpMenu(){
		JMenu menu = new JMenu(Messages.getString("Help"));

		menu.setMnemonic(KeyEvent.VK_H);

		JMenuItem item;

		item = new JMenuItem(getActionByName("Help"));
		item.setText(Messages.getString("Source Editor Help"));
		item.setMnemonic(KeyEvent.VK_S);
		menu.add(item);

		return menu;
	}

	/**
	 * Creates the the PopUp Menu.
	 *
	 * return JPopupMenu The PopUp menu.
	 */
	public JPopupMenu createJPopupMenu(){
		JPopupMenu menu = new JPopupMenu();

		JMenuItem item;

		item = new JMenuItem();
		// setAction copies the action's name into the item's text, so the localized label is set
		// after it.
		item.setAction(getActionByName("cut-to-clipboard"));
		item.setText(Messages.getString("Cut"));
		menu.add(item);

		item = new JMenuItem();
		item.setAction(getActionByName("copy-to-clipboard"));
		item.setText(Messages.getString("Copy"));
		menu.add(item);

		item = new JMenuItem();
		item.setAction(getActionByName("paste-from-clipboard"));
		item.setText(Messages.getString("Paste"));
		menu.add(item);

		item = new JMenuItem(Messages.getString("Undo"));
		item.setAction(getActionByName("Undo"));
		menu.add(item);

		item = new JMenuItem(Messages.getString("Redo"));
		item.setAction(getActionByName("Redo"));
		menu.add(item);

		menu.addSeparator();

		//SELECT ALL
		item = new JMenuItem(Messages.getString("Select All"));
		item.setAction(getActionByName("SelectAll"));
		menu.add(item);

		item = new JMenuItem(Messages.getString("Format"));
		item.setAction(getActionByName("Format"));
		menu.add(item);

		return menu;
	}

	/**
	 * AWT counterpart of createJPopupMenu: each Action is added as the item's ActionListener so
	 * selecting the item fires it, and the MenuShortcut key is shown beside the label.
	 */
	public PopupMenu createPopupMenu(){
		PopupMenu menu = new PopupMenu();

		MenuItem item;

		item = new MenuItem(Messages.getString("Cut"), new MenuShortcut('X'));
		item.setFont(UIConstants.MENU_FONT);
		item.addActionListener(getActionByName("cut-to-clipboard"));
		menu.add(item);

		item = new MenuItem(Messages.getString("Copy"), new MenuShortcut('C'));
		item.setFont(UIConstants.MENU_FONT);
		item.addActionListener(getActionByName("copy-to-clipboard"));
		menu.add(item);

		item = new MenuItem(Messages.getString("Paste"), new MenuShortcut('V'));
		item.setFont(UIConstants.MENU_FONT);
		item.addActionListener(getActionByName("paste-from-clipboard"));
		menu.add(item);

		item = new MenuItem(Messages.getString("Undo"), new MenuShortcut('Z'));
		item.setFont(UIConstants.MENU_FONT);
		item.addActionListener(getActionByName("Undo"));
		menu.add(item);

		item = new MenuItem(Messages.getString("Redo"), new MenuShortcut('Y'));
		item.setFont(UIConstants.MENU_FONT);
		item.addActionListener(getActionByName("Redo"));
		menu.add(item);

		menu.addSeparator();

		//SELECT ALL
		item = new MenuItem(Messages.getString("Select All"), new MenuShortcut('A'));
		item.setFont(UIConstants.MENU_FONT);
		item.addActionListener(getActionByName("SelectAll"));
		menu.add(item);

		item = new MenuItem(Messages.getString("Format"), new MenuShortcut('F'));
		item.setFont(UIConstants.MENU_FONT);
		item.addActionListener(getActionByName("Format"));
		menu.add(item);

		return menu;
	}

	/**
	 * Returns the popup in preparation to identify the owner of the menu event.
	 *
	 * return JPopupMenu.
	 */
	public JPopupMenu getPopup() {
		return popup;
	}

	/**
	 * Sets the the popup in preparation to identify the owner of the menu event.
	 */
	public void setPopup(JPopupMenu popup) {
		this.popup = popup;
	}


	/**
	 * Creates fresh buttons on every call, replacing the fields, and lays them out left to right
	 * as Validate, Format, OK, Cancel.
	 */
	public JPanel createButtonPanel(){
		initValidateButton();
		initFormatButton();
		initOKButton();
		initCancelButton();
		JPanel p = new JPanel(new FlowLayout());
		p.add(validate);
		p.add(format);
		p.add(ok);
		p.add(cancel);


		return p;
	}
	void initValidateButton() {
		validate = new JButton(Messages.getString("Validate"));
		validate.setActionCommand("Validate");
		validate.addActionListener(buttonListener);
	}

	void initFormatButton() {
		format = new JButton(Messages.getString("Format"));
		format.setActionCommand("Format");
		format.addActionListener(buttonListener);
	}
	void initOKButton() {
		ok = new JButton(Messages.getString("OK"));
		ok.setActionCommand("OK");
		ok.addActionListener(buttonListener);
	}
	void initCancelButton() {
		cancel = new JButton(Messages.getString("Cancel"));
		cancel.setActionCommand("Cancel");
		cancel.addActionListener(buttonListener);
	}
	
	/**
	 * Creates the button on first use if createButtonPanel has not; the Format and Cancel getters
	 * follow the same pattern.
	 */
	public JButton getValidateButton(){
		if(validate==null)
			initValidateButton();
		return validate;
		}
	
	public JButton getFormatButton(){
			if(format==null)
				initFormatButton();
			return format;
			}
	
	public JButton getCancelButton(){
			if(cancel==null)
				initCancelButton();
			return cancel;
			}
	/**
	 * Unlike the other getters this does not create the button, so it is null until
	 * createButtonPanel or initOKButton runs.
	 */
	public JButton getOkButton(){
	return ok;
	}
	
	public JPanel createStatusPane() {
		JPanel p = new JPanel(new GridLayout(1,1));
		// A single space gives the label a line's height before any message is shown.
		statusLabel = new JLabel(" ");
		p.add(statusLabel);

		p.setBorder(BorderFactory.createCompoundBorder(
				 new TitledBorder(BorderFactory.createEtchedBorder(
						 Color.white, new Color(156, 156, 158))),
		    BorderFactory.createEmptyBorder(0,3,0,3))
			);
		return p;
	}


	public JLabel getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(JLabel statusLabel) {
		this.statusLabel = statusLabel;
	}
	/**
	 * Does nothing when createStatusPane was never called and no label was set.
	 */
	protected void showStatusline(String msg){
		if(statusLabel!=null)
		statusLabel.setText(msg);
	}

	public void showConfirm(final Window w){
		int answer = JOptionPane.showConfirmDialog(w,
				Messages.getString("Do you want to save your changes?"),
				Messages.getString("Confirm cancel"), JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE);

		// 0 is JOptionPane.YES_OPTION; No or closing the dialog skips the save. The Save action
		// gets an event whose source is the window.
		if(answer==0){
			getActionByName("Save").actionPerformed(new ActionEvent(w, ActionEvent.ACTION_PERFORMED, Messages.getString("Save")));
		}
	}




	/**
	 * Binds Ctrl+Z, Ctrl+Y and Ctrl+F on the pane to the table's Undo, Redo and Find actions;
	 * where the table has no action under a name, ActionMap.put with null removes that key
	 * instead.
	 */
	public void addCrtlKeys() {
		InputMap im = textPane.getInputMap();
		ActionMap am = textPane.getActionMap();

		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK), "Undo");
		am.put("Undo", getActionByName("Undo"));
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK), "Redo");
		am.put("Redo", getActionByName("Redo"));

		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_F, KeyEvent.CTRL_MASK), "Find");
		am.put("Find", getActionByName("Find"));
	}


	/**
	 * Binds Ctrl plus key to a under functionName; reusing a functionName replaces the action for
	 * every key already bound to that name.
	 */
	public void addCtrlKey(int key, String functionName, Action a) {
		InputMap im = textPane.getInputMap();
		ActionMap am = textPane.getActionMap();
		im.put(KeyStroke.getKeyStroke(key, KeyEvent.CTRL_MASK), functionName);
		am.put(functionName, a);
	}

	public boolean updateMathFlow() {
		return updateMathFlow;
	}
	
	/**
	 * Returns true when the document validates or when there is no document. A ParseException is
	 * logged, shown in the status line and marked in the text; any other exception only shows a
	 * generic message. Both return false.
	 */
	public boolean validateHighlightText(boolean printSuccessMessage) {
		//throw an exception and get line and col number
		try {
			if (doc != null){
				doc.validateHighlightText();
				if(printSuccessMessage)
				showStatusline(Messages.getString("Validation completed successfully"));
			}
		} catch (welmefen.parser.mathml.ParseException e) {
			String errorMsg = e.getMessage();
			logMessage(errorMsg);
			showStatusline(errorMsg);
			highlightParsingErrors();
			return false;
		}catch (Exception e) {
			showStatusline(Messages.getString("Unknown parsing errors..."));
			return false;
		}
		return true;
	}
	
	/**
	 * Passes true, so a successful validation is reported in the status line.
	 */
	public boolean validateHighlightText() {
		return validateHighlightText(true);
	}
	
	/**
	 * Unlike validateHighlightText, lets a ParseException reach the caller and touches neither the
	 * status line nor the highlights.
	 */
	public void validateMathML() throws welmefen.parser.mathml.ParseException {
		if (doc != null) {
			doc.validateMathML();
		}
	}
	
	public void writePrettyPrintedString() {
		if (doc != null) {
			doc.writePrettyPrintedString();
		}
	}
	
	public void highlightSyntax(){
		if(doc!=null){
			doc.highlightSyntax();
		}
	}
	
	public void highlightParsingErrors() {
		if(doc!=null){
			doc.showParsingErrors();
		}
	}
	
	public void processCursorOrHighlight(){
		if(doc!=null){
			doc.processCursorOrHighlightPI();
		}
	}
	public void setIndent(int indent) {
		if (doc != null) {
			doc.setppIndent(indent);
		}
	}

	/**
	 * Empty hook that validateHighlightText calls with each parse error message.
	 */
	public void logMessage(String msg){
		//can be overridden for logging purposes.
	}

	/**
	 * A missing document counts as empty.
	 */
	public boolean isDocEmpty(){
		int length = 0;
		if(doc!=null){
			length = doc.getLength();
		}
		if(length == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns an empty string rather than null before createTextPane; getDocContents does the
	 * same.
	 */
	public String getTaggedDocContents(){
		if(doc!=null){
			return doc.getTaggedDocContents();
		}
		return "";
	}

	public String getDocContents(){
		if(doc!=null){
			return doc.getDocContents();
		}
		return "";
	}
}
