/*
 * Styled text pane for source editing that owns one SourceStyledDocument, built with a
 * back-reference to the pane, guarded by a SourceDocumentFilter and read through a
 * SourceEditorKit. Shift+Tab runs SelectTabAction, which indents every line of the selection as
 * one undoable update. selectionIndent is shared state: the tab action adds it to the document's
 * indent width, and a left click resets it to zero.
 */
package welmefen.sourceeditor;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

public class SourceEditorTextPane extends JTextPane implements MouseListener{
	
	SourceStyledDocument styledDoc;
	private  SourceDocumentFilter filter;
	private SourceEditorKit editorKit = new SourceEditorKit();
    private SelectTabAction selTabAction;
    /**
     * Extra spaces on top of the document's indent width; reset to 0 in init and on each left
     * click.
     */
    int selectionIndent;

    /**
     * Constructs an empty <code>SourceEditorTextPane</code>
     * backed by its own <code>SourceStyledDocument</code>.
     */
    public SourceEditorTextPane(){

		// Setting a kit makes the pane create a fresh document from it, so the kit goes in first
		// and styledDoc is set after it.
		setEditorKit(editorKit);
		
		styledDoc = new SourceStyledDocument(this);
		setDocument(styledDoc);
		init();
    }

    private void init() {
    	   	
		filter = new SourceDocumentFilter();
		styledDoc.setDocumentFilter(filter);
		selectionIndent = 0;
		
		addSelectTabAction();
		
		setDragEnabled(true);
				
		List l = new ArrayList();
		// A left tab stop at every multiple of the indent width below 300, so an indent of 4 gives
		// 4, 8, ..., 296; getppIndent() must be positive for the loop to end.
		for (int i = styledDoc.getppIndent(); i < 300; i += styledDoc.getppIndent())
			l.add(new TabStop(i, TabStop.ALIGN_LEFT, TabStop.LEAD_NONE));
		TabStop[] tabs = (TabStop[])l.toArray(new TabStop[]{});
		TabSet tabSet = new TabSet(tabs);
		Style style = getLogicalStyle();
		StyleConstants.setTabSet(style, tabSet);
		setLogicalStyle(style);
    }

    /**
     * Load's a document in this <code>SourceEditorTextPane</code>.
     *
     * @param reader The io stream to read from.
     * @param desc The location of the stream to be noted, or 
     *             <code>null</code> if the location is unknown.
     * @exception IOException Thrown if the stream cannot be read.
     * @see JEditorPane#read
     */
    public void read(Reader reader, Object desc) throws IOException {

	if (desc != null) {
	    styledDoc.putProperty(Document.StreamDescriptionProperty, desc);
	}

	try {
	    // The old text is cleared so the kit reads into an empty document at offset 0, and the
	    // same document instance is kept.
	    styledDoc.remove(0, styledDoc.getLength());
	    editorKit.read(reader, styledDoc, 0);
	    setDocument(styledDoc);
	} catch (BadLocationException e) {
	    throw new IOException(e.getMessage());
	}
    }

	public void mouseClicked(MouseEvent ev) {
		if (ev.getButton() == MouseEvent.BUTTON1) {
			getHighlighter().removeAllHighlights();
			selectionIndent = 0;
			styledDoc.setSelection(false);
		}
	}

	public void mousePressed(MouseEvent ev) {
	}

	public void mouseReleased(MouseEvent ev) {
	}

	public void mouseEntered(MouseEvent ev) {
	}

	public void mouseExited(MouseEvent ev) {
	}
	
	public SourceEditorKit getSourceEditorKit(){
		return editorKit;
	}

	public void addSelectTabAction() {
		InputMap im = getInputMap();
		ActionMap am = getActionMap();
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK), "Tab");
		selTabAction = new SelectTabAction();
		am.put("Tab", selTabAction);
	}

	
	public class SelectTabAction extends AbstractAction {

		public void actionPerformed(ActionEvent ev) {
			
			int indent = selectionIndent;
			String selectedText = getSelectedText();
			String indentString = "";
			String newSelectedText = "";
			
			// Nothing happens without a selection; beginUpdate and endUpdate make the replacement
			// and the rehighlight a single undo step.
			if (selectedText != null) {
				styledDoc.getUndoSupport().beginUpdate();
				int selectionStart = getSelectionStart();
				int selectionEnd = getSelectionEnd();
				int indentTotal = indent + styledDoc.getppIndent();
				//add the spaces the user indicated
				for (int i = 0; i < indentTotal; i++)
					indentString += " ";
				// With indent width 2 and selectionIndent 0, "a\nb" (3 chars) becomes "  a\n  b"
				// (7 chars); a single-line selection only gets the leading spaces.
				if (selectedText.indexOf('\n') < 0) {
					newSelectedText = selectedText;
				} else {
					newSelectedText = insertSpaces(selectedText);
				}
				//concatenate the string to replace the selection
				newSelectedText = indentString + newSelectedText;
				replaceSelection(newSelectedText);
				styledDoc.highlightSyntax();
				// The end shifts by the inserted length, 4 in that example, and the start by the
				// indent width.
				selectionEnd += newSelectedText.length() - selectedText.length();
				select(selectionStart + styledDoc.getppIndent(), selectionEnd);
				styledDoc.getUndoSupport().endUpdate();
			}
		}
		
		/**
		 * Recursively adds the indent after every newline, a trailing one included; without a
		 * newline index is -1, so beforeNewline is empty and the text comes back unchanged.
		 */
		private String insertSpaces(String text) {
			String beforeNewline;
			String afterNewline;
			String newString = "";
			String spaces = "";
			int indentTotal = selectionIndent + styledDoc.getppIndent();
			//add the spaces the user indicated
			for (int i = 0; i < indentTotal; i++)
				spaces += " ";
			int index = text.indexOf('\n');
			beforeNewline = text.substring(0, index + 1);
			afterNewline = text.substring(index+1);
			if (index >= 0) {
				newString = beforeNewline + spaces + insertSpaces(afterNewline);
			} else {
				newString = afterNewline;
			}
			return newString;
		}
	}
}
