/*
 * Every insert and replace goes through DocumentFilter's default behaviour, which passes the
 * change to the FilterBypass unchanged; remove is not overridden, so it passes through unchanged
 * as well.
 */
package welmefen.sourceeditor;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 *  Document filter that passes all changes through unchanged.
 */
public class SourceDocumentFilter extends DocumentFilter
{
	public SourceDocumentFilter()
	{
		super();
	}
	public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) throws BadLocationException
	{
			super.insertString(fb,offset,string,attr);
	}

	 public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException
	 {         
            super.replace(fb, offset, length, text, attrs);
	}
}
