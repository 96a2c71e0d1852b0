/*
 * Splits markup source text into styled runs for an editor. splitText scans the text once and
 * returns runs for tags, for text between tags and for unfinished tags. Quoted values found inside
 * tags go into a separate list that getAttArray returns. Each run carries a style code, and
 * getAttr maps that code to a foreground color built by initAttributes. Both lists are rebuilt on
 * every splitText call, so getAttArray reflects only the last call.
 */
package welmefen.sourceeditor;

import java.awt.Color;
import java.util.Vector;

import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class SourceStyler
{
	/**
	 * Style codes double as indexes into attrs, and NUM_ATTRS is its size, so any new code must
	 * stay below it.
	 */
	static final int PLAIN_TEXT = 0;
	static final int TAG = 1;
	static final int ATTRIBUTE = 2;
	static final int ERROR = 3;
	static final int WHITESPACE = 4;
	static final int NUM_ATTRS = 5;

	private Vector mathmlArray;
	private Vector attArray;

 	/**
 	 * Static, so all instances share one table, and each constructor call replaces it with fresh
 	 * sets.
 	 */
 	protected static SimpleAttributeSet[] attrs;
	
	public SourceStyler () 
	{
		initAttributes();
	}

	protected void initAttributes()
	{
		//initialize default char attributes
		attrs = new SimpleAttributeSet[NUM_ATTRS];
		attrs[PLAIN_TEXT] = new SimpleAttributeSet();
		StyleConstants.setForeground(attrs[PLAIN_TEXT], Color.black);

		attrs[WHITESPACE] = new SimpleAttributeSet();
		StyleConstants.setForeground(attrs[WHITESPACE], Color.black);	

		attrs[TAG] = new SimpleAttributeSet();
		StyleConstants.setForeground(attrs[TAG], Color.blue);	

		attrs[ATTRIBUTE] = new SimpleAttributeSet();
		StyleConstants.setForeground(attrs[ATTRIBUTE], new Color(0x78, 0x00, 0x41));

    	attrs[ERROR] = new SimpleAttributeSet();
    	StyleConstants.setForeground(attrs[ERROR], Color.RED);
	}//end init

	/**
	 * Pass one of the style constants; anything outside 0 to NUM_ATTRS-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public SimpleAttributeSet getAttr(int attrIndex) 
	{
		return attrs[attrIndex];
	}//end getAttr

	/**
	* @return Returns the attArray.
	*/
	public Vector getAttArray() {
		return attArray;
	}
	/**
	* @param attArray The attArray to set.
	*/
	public void setAttArray(Vector attArray) {
		this.attArray = attArray;
		}

	/**
	 * Drops every match by splitting around it and joining the pieces, so "<mi\n>" with "\n" gives
	 * "<mi>"; dataToFind is read as a regular expression.
	 */
	private String removeChar(String source, String dataToFind) 
	{
		StringBuffer result = new StringBuffer();

		String[] st = source.split(dataToFind);
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < st.length; i++) 
		{
			strBuffer.append(st[i]);
		}//end for
		return strBuffer.toString();
	}//end removeChar

	/**
	 * Keeps up to three open runs: a tag from '<' to '>', plain text from the first character
	 * outside a tag that is not a space or '\n' up to the next '<', and a quoted value inside a
	 * tag. For "<mi>x</mi>" it returns TAG "<mi>" at 0, PLAIN_TEXT "x" at 4 and TAG "</mi>" at 5.
	 */
	public Vector splitText (String text )
	{
		boolean tag 		= false;
		// True means the next quote of this kind opens a value; false means it closes the open
		// one.
		boolean quoteDouble = true;
		boolean quoteSingle = true;
		mathmlArray			= new Vector();
		attArray			= new Vector();
		StyledText tagText			= null;
		StyledText plainText		= null;
		StyledText attText			= null;
		int counter			= 0;
		int i				= 0;
		char[] data = text.toCharArray();
        	
		for(i = 0; i<data.length; i++)
		{
			char ch = data[i];
			switch(ch)			
			{
				case '"':
					if(tag && quoteDouble)
					{//begining of Attribute:
						attText = new StyledText();
						attText.setIndex(i);
						attText.setAttr(ATTRIBUTE);						
						quoteDouble = false;
					}
					else if(tag && attText != null)
					{//end of Attribute:
						// The length counts both quote marks, so the stored content keeps them.
						attText.setLength(i - attText.getIndex() + 1);
						String st = text.substring(attText.getIndex(), attText.getIndex() + attText.getLength());
						attText.setContent(st);
						attArray.add(attText);
						quoteDouble = true;
						attText = null;
					}//end else
					break;
				case '\'':
					if(tag && quoteSingle)
					{
						attText = new StyledText();
						attText.setIndex(i);
						attText.setAttr(ATTRIBUTE);
						quoteSingle = false;
					}
					else if(tag && !quoteSingle && attText != null )
					{
						attText.setLength(i - attText.getIndex() + 1);
						String st = text.substring(attText.getIndex(), attText.getIndex() + attText.getLength());
						attText.setContent(st);						
						attArray.add(attText);
						quoteSingle = true;
						attText = null;
					}//end if
					break;
				case '<':
					// A second '<' before any '>' means the open tag never closed, so its text up
					// to just before this '<' is emitted as PLAIN_TEXT and a new tag starts here.
					if(tag == true)
					{//ERROR ATT:
						StyledText nonMathmlAtt = new StyledText();
						nonMathmlAtt.setIndex(tagText.getIndex());
						nonMathmlAtt.setAttr(PLAIN_TEXT);
						nonMathmlAtt.setLength(i - tagText.getIndex());
						String st = text.substring(nonMathmlAtt.getIndex(), nonMathmlAtt.getIndex() + nonMathmlAtt.getLength());
						nonMathmlAtt.setContent(st);
						mathmlArray.add(nonMathmlAtt);
						plainText = null;
					}//end if
					if(plainText != null)
					{
						// trailing spaces and line breaks are left out of the run
						int end = i;
						while(data[end-1] == ' ' || data[end-1] == '\n') end--;
						// The trim stops at the run's first character, which is never a space or
						// '\n'; "x  <" from 0 gives length 1.
						plainText.setLength(end - plainText.getIndex());
						String st = text.substring(plainText.getIndex(), plainText.getIndex() + plainText.getLength());
						plainText.setContent(st);
						mathmlArray.add(plainText);
						plainText = null;
					}//end else
					tag = true;
					tagText = new StyledText();
					tagText.setIndex(i);
					tagText.setAttr(TAG);	

					break;
				case '>':
					// A '>' outside a tag opens a plain run, so stray '>' characters show as plain
					// text.
					if(!tag && plainText == null)
					{
						plainText = new StyledText();
						plainText.setIndex(i);
						plainText.setAttr(PLAIN_TEXT);
					}

					if (tagText != null){
						tag = false;
						tagText.setLength(i - tagText.getIndex() + 1);
						
						String st = new String (text.substring(tagText.getIndex(), tagText.getIndex() + tagText.getLength()));
						st = removeChar(st, "\n");
						st = removeChar(st, "\r");	
						
						tagText.setContent(st);
						// The length is reset to the stripped content, so "<mi\n>" at 0 spans 5
						// source characters but gets length 4.
						tagText.setLength(st.length());
						mathmlArray.add(tagText);
						tagText = null;
					}//end if
					break;			

				default:
					if (!"\n".equals(String.valueOf(ch)) && !" ".equals(String.valueOf(ch))){
						if(!tag && plainText == null)	{
							plainText = new StyledText();
							plainText.setIndex(i);
							plainText.setAttr(PLAIN_TEXT);
						}//end if	
					}//end if
					break;
					
		    }//end switch		 	

		}//end for

		// Here i equals data.length, so an open plain run ends at the end of the text with the
		// same trim.
		if(plainText != null) 
		{
			int end = i;
			while(data[end-1] == ' ' || data[end-1] == '\n') end--;
			plainText.setLength(end - plainText.getIndex());
			String st = text.substring(plainText.getIndex(), plainText.getIndex() + plainText.getLength());
			plainText.setContent(st);
			mathmlArray.add(plainText);			
			counter = 0;
			plainText = null;
		}//end if

		else if(tagText != null)
		{
			// A tag still open at the end becomes PLAIN_TEXT running to the end of the text.
			StyledText nonMathmlAtt = new StyledText();
			nonMathmlAtt.setIndex(tagText.getIndex());
			nonMathmlAtt.setAttr(PLAIN_TEXT);
			nonMathmlAtt.setLength(i - tagText.getIndex());
			String st = text.substring(nonMathmlAtt.getIndex(), nonMathmlAtt.getIndex() + nonMathmlAtt.getLength());
			nonMathmlAtt.setContent(st);
			mathmlArray.add(nonMathmlAtt);
			counter = 0;
			plainText = null;
			tagText = null;
		}//end else if

		return mathmlArray;
	}//end splitText()

	/**
	 * One run: start index into the source, length, style code and content; splitText never sets
	 * indent or endTag.
	 */
	protected class StyledText
    {
    	private int index;
		private int length;
		private int attr;
		private String content;
		private int indent;
		private boolean endTag = false;
		
		StyledText()
		{
			index = -1;
			length = 0;
			attr = -1;
			content = "";
			indent = 0;
		}
		
		public int getAttr() {
			return attr;
		}
		
		public void setAttr(int attr)
		{
			this.attr = attr;
		}

		public int getIndex() {
			return index;
		}
		
		public void setIndex(int index) {
			this.index = index;
		}
		
		public int getLength() {
			return length;
		}
		
		public void setLength(int length) {
			this.length = length;
		}

		public String getContent() {
			return content;
		}
		
		/**
		 * Content made only of whitespace switches the style to WHITESPACE, overriding any earlier
		 * style; empty content counts, since isWhiteSpace then finds nothing else.
		 */
		public void setContent(String content) 
		{
			this.content = content;
			if(this.isWhiteSpace(this.content))
				setAttr(WHITESPACE);
		}
		
		public int getIndent() {
			return indent;
		}

		public void setIndent(int indent) {
			this.indent = indent;
		}

		public boolean isEndTag() {
			return endTag;
		}

		public void setEndTag(boolean endTag) {
			this.endTag = endTag;
		}
		
		
		private boolean isWhiteSpace(String s) 
		{
			for (int i = 0; i < s.length(); i++) {
				if (! Character.isWhitespace(s.charAt(i))) {
					return false;
				  }
			}
			return true;
		}

		
		public String toString()
		{
			return "content="+ this.content +" index="+ this.index +" attr="+this.attr;
		}
    }//end of inner class
}//end SourceStyler
