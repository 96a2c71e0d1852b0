package welmefen.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/**
 * Purpose:  Provides auto-completion capability to an editable combobox.
 *
 */

public class AutoCompletion extends PlainDocument {

	/**
	 * The combo's editor component is given this document in configureEditor, so every edit to the
	 * editor text passes through insertString and remove below.
	 */
	private boolean strict = true;  // if true, only input matching a list entry is accepted
	private JComboBox comboBox;    // reference to combo box
	private ComboBoxModel model;   // reference to model associated with combo box
	private JTextComponent editor; // reference to editor
	
	// flag to indicate if set-selected-item operation is in progress;
	// this is to suppress unnecessary invocation of 
        // highlightCompletedText()
	private boolean selecting = false; 
	// flag to indicate if Backspace key has been pressed;
	// this is to suppress auto-completion 
	private boolean hitBackspace = false;
	// flag to indicate if Backspace key has been pressed on a selected item;
	// derived from hitBackspace 
	private boolean hitBackspaceOnSelection;
	// true if the current text matches an item of the list
	private boolean listContainsSelectedItem;
	
	// listeners
	private KeyListener editorKeyListener;
	/**
	 * Listeners are kept in fields so configureEditor can detach them from the old editor
	 * component when the combo's editor is replaced.
	 */
	private FocusListener editorFocusListener; 
	
	/** Installs auto-completion on an editable combo box (combo
	 * box's dropdown list will display matching entries as you type).
	 * 
	 * @param comboBox Combo box to install auto-completion.
	 * @param strict indicates if auto-completion should be strictly enforced
	 * (weak vs. strict).
	 */
    
	private AutoCompletion (JComboBox comboBox, boolean strict) {
		this.strict = strict;
	
		// store reference to parameter
		this.comboBox = comboBox; 
		// get reference to model
		model = comboBox.getModel(); 
		
		// Clicking or choosing an entry selects the whole text, so the next keystroke replaces it.
		// Events fired by our own setSelectedItem are skipped through the selecting flag.
		comboBox.addActionListener(new ActionListener() {
			public void actionPerformed (ActionEvent evt) {
				if (!selecting) {
					highlightCompletedText (0);
				}
			}
		});
		
		comboBox.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange (PropertyChangeEvent evt) {
				// A new editor gets the listeners and this document. A new model is used by later
				// lookups.
				if (evt.getPropertyName().equals ("editor")) {
					configureEditor ((ComboBoxEditor) evt.getNewValue());
				}
				if (evt.getPropertyName().equals("model")) {
					model = (ComboBoxModel) evt.getNewValue();
				}
			}
		});

		editorKeyListener = new KeyAdapter() {
			public void keyPressed (KeyEvent event) {
				// Guarded so the popup is only requested for a combo that is displayable.
				if (comboBox.isDisplayable()) {
					comboBox.setPopupVisible (true);
				}
				
				// Reset on every key, so remove() only treats a removal as backspace when it comes
				// from the key just pressed.
				hitBackspace = false;
				
				switch (event.getKeyCode()) {
					// determine if the pressed key is backspace (needed by the remove method)
					case KeyEvent.VK_BACK_SPACE :   hitBackspace = true;
					                                // True when a completed tail is highlighted rather
					                                // than just a caret position.
					                                hitBackspaceOnSelection 
					                                  = (editor.getSelectionStart() 
					                                  != editor.getSelectionEnd());
					                                break;
					// ignore delete key for the JTextField in strict mode
					case KeyEvent.VK_DELETE : 
					                                // In strict mode Delete is consumed before it
					                                // reaches remove(). In weak mode it falls through as
					                                // a plain removal.
					                                if (strict) {
					                                    event.consume();
					  		                        alert();
					  		                    }
					  		                    break;
				}
			}
		};

		editorFocusListener = new FocusAdapter() {
			public void focusGained (FocusEvent event) {
				highlightCompletedText (0);
			}

			// when focus is lost, then hide the popup
			public void focusLost (FocusEvent event) {
				comboBox.setPopupVisible (false);
			}
		};
		
		// Must run before setText and highlightCompletedText, which write to this document and use
		// the editor field.
		configureEditor (comboBox.getEditor());
		
		// initialize text field and combo box
		Object selectedItem = comboBox.getSelectedItem();
		if (selectedItem != null) {
			setText (selectedItem.toString());
		}
		highlightCompletedText (0);
	}

	/**
	 * The only the way to set up an AutoCompletion object
	 * @param b 	JComboBox to add AutoCompletetion features to
	 * @param str		boolean flag for level of auto-completion (weak vs. strict)
	 */
	public static void enable(JComboBox b,boolean str)
	{
		   // The combo must be editable before construction, because configureEditor casts the
		   // editor component to JTextComponent. The instance is not stored; it stays reachable
		   // through the listeners and the document it installs.
		   b.setEditable(true);
	   	   new AutoCompletion(b,str);	
	}
	
	/** Initializes the editor with the specified editor.
	 */
	private void configureEditor (ComboBoxEditor newEditor) {
		if (editor != null) {
			editor.removeKeyListener (editorKeyListener);
			editor.removeFocusListener (editorFocusListener);
		}
		
		if (newEditor != null) {
			editor = (JTextComponent) newEditor.getEditorComponent();
			editor.addKeyListener (editorKeyListener);
			editor.addFocusListener (editorFocusListener);
			// From here on the editor's text lives in this document.
			editor.setDocument(this);
		}

		
	}

	/**
	 * Called every time text is removed from the editor
	 * @param offset
	 * @param len
	 * @throws BadLocationException
	 */
	public void remove (int offset, int len) throws BadLocationException {
		// return immediately when selecting an item
		if (selecting) {
			// While the model selection changes, the combo writes the item text into the editor.
			// Ignoring that here leaves setText as the only writer.
			return;
		}
		if(!strict)
		{
			// Backspace over a completion deletes nothing; it shortens the typed prefix by moving
			// the highlight start back. Example: with "He" typed and "llo" of "Hello" highlighted,
			// remove(2,3) makes offset 1, so "ello" is highlighted.
			if (hitBackspace)  {
				if (listContainsSelectedItem) {
					if (offset > 0) {
						// user hit [backspace] -> move back 1 character position and
						// select next character
						if (hitBackspaceOnSelection) {
							offset--;
						}
					} else {
						// User hit [backspace] with the cursor positioned on the start of the
						// text -> alert
						alert();
					}
					
					highlightCompletedText (offset);
							
				} else {
					// no items match text typed so far -> just perform backspace
					super.remove (offset, len);
					
					// After a real deletion the remaining text is looked up again. Without a match
					// it becomes the selected item itself, because weak mode accepts free text.
					String currentText = getText(0, getLength());
					Object selectedItem = lookupItem (currentText);
					if (selectedItem != null) {
						setSelectedItem (selectedItem);
						listContainsSelectedItem = true;
					} else {
						// no item selected
						selectedItem = currentText;
						setSelectedItem (selectedItem);
						listContainsSelectedItem = false;
					}
					// The document is rewritten with the item's text, so the letter case follows
					// the matched item.
					setText (selectedItem.toString());
					// only highlight the completion if the list contains a match
					if (listContainsSelectedItem) {
						highlightCompletedText (offset);
					}
				}
			} else{
				// plain removal: the remaining text becomes the selected item
				super.remove (offset, len);
				// Non-backspace removals in weak mode always leave the remaining text as a
				// free-text selection.
				setSelectedItem (getText(0, getLength()));
				listContainsSelectedItem = false;
				}
		}
		else
		{
			if (hitBackspace)  {
				if (offset > 0) {
					// user hit [backspace] -> move back 1 character position and
					// select next character
					if (hitBackspaceOnSelection) {
						offset--;
					}
				} else {
					// User hit [backspace] with the cursor positioned on the start of the
					// text -> alert	
					alert();
				}

				// In strict mode backspace never shortens the text; only the highlight start
				// moves.
				highlightCompletedText (offset);
			} else{
				// Other removals, such as deleting the selection before typed text replaces it, go
				// straight to the document.
				super.remove (offset, len);
			}
		
		}
	}	
	
	
	/**
	 * Method is called every time someone types a character 
	 * @param offset
	 * @param str
	 * @param a
	 * @throws BadLocationException
	 */
	public void insertString (int offset, String str, AttributeSet a) 
			throws BadLocationException {
		
		// return immediately when selecting an item
		if (selecting) 
			return;
	
		// insert the string into the document
		super.insertString (offset, str, a);		
		// lookup and select a matching item
		Object selectedItem = lookupItem (getText(0, getLength()));
		if (!strict)
		{
			listContainsSelectedItem = true;
				if (selectedItem != null) {
			       	setSelectedItem (selectedItem);
				} else
				{
					selectedItem = getText(0,getLength());
					setSelectedItem(selectedItem);
					listContainsSelectedItem = false;
				}
	
			setText (selectedItem.toString());
			// The highlight starts right after the typed text, so the next character replaces the
			// completed tail.
			if (listContainsSelectedItem) highlightCompletedText (offset + str.length());
		}else
		{
			if (selectedItem != null) {
						setSelectedItem (selectedItem);
			}else {
					// keep old item selected if there is no match
					selectedItem = comboBox.getSelectedItem();
					if (selectedItem == null) {
						// nothing selected: drop the typed characters and keep the previous text
						super.remove (offset, str.length());
						selectedItem = getText(0, getLength());
					}
					// Rejected input: setText drops the typed characters. The highlight then
					// starts at the original offset. Example: typing "x" at offset 2 of "Apple"
					// highlights "ple" again.
					offset -= str.length();
					// provide feedback to the user that his input has been received but can 
					// not be accepted  
					alert();
			}
			setText (selectedItem.toString());
			highlightCompletedText (offset + str.length());			
		}
			
	}
	
	/**
	 * Uses the superclass methods, so the completion logic in the overrides is not run again.
	 */
	private void setText (String text) {
		try {
			// remove all text and insert the completed string
			super.remove (0, getLength());
			super.insertString (0, text, null);
		} catch (BadLocationException e) {
			throw new RuntimeException (e.toString());
		}
	}
	
	private void highlightCompletedText (int start) {
		// The mark is placed at the end and the caret moved back to start, so the text from start
		// onward is selected.
		editor.setCaretPosition (getLength());
		editor.moveCaretPosition (start);
	}
	
	/**
	 * The flag makes insertString, remove and the action listener ignore the editor updates caused
	 * by this change.
	 */
	private void setSelectedItem (Object item) {
		selecting = true;
		model.setSelectedItem (item);
		selecting = false;
	}

	private Object lookupItem (String pattern) {
		// The current selection is preferred while it still matches, even if an earlier list entry
		// also matches. In weak mode it must also be a real list entry, because free text can be
		// selected too.
		Object selectedItem = model.getSelectedItem();
		if (!strict)
		{
			// only search for a different item if the currently selected does not match
			if (selectedItem != null
			    && startsWithIgnoreCase(selectedItem.toString(), pattern)
			    &&  listContainsSelectedItem) {
			
				return selectedItem;
			} else {        
		
				// iterate over all items
				for (int i=0, n=model.getSize(); i < n; i++) {
					Object currentItem = model.getElementAt (i);
					// current item starts with the pattern?
					if (currentItem != null 
					    && startsWithIgnoreCase (currentItem.toString(), pattern)) 
					    	{
						return currentItem;
					}
				}	
			}
		}else
		{
		        // only search for a different item if the currently selected does not match
				if (selectedItem != null
					&& startsWithIgnoreCase(selectedItem.toString(), pattern)) {
			        
					return selectedItem;
				} else {        
					
					// iterate over all items
					for (int i=0, n=model.getSize(); i < n; i++) {
						Object currentItem = model.getElementAt (i);
						// current item starts with the pattern?
						if (currentItem != null 
							&& startsWithIgnoreCase (currentItem.toString(), pattern)) 
								{
							return currentItem;
						}
					}	
				}
			}
		// no item starts with the pattern => return null
		return null;
	}
	
	// checks if str1 starts with str2 
	private boolean startsWithIgnoreCase (String str1, String str2) {
		// Comparison ignores case by upper-casing both strings in the default locale.
		return str1.toUpperCase().startsWith (str2.toUpperCase());
	}
	
	/**
	 * Provides feedback to the user
	 */
	private void alert() {
		UIManager.getLookAndFeel().provideErrorFeedback(comboBox);
	}

}
