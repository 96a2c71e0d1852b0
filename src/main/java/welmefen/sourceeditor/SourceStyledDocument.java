package welmefen.sourceeditor;

import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import welmefen.app.Equation;
import welmefen.parser.mathml.MathMLDictionary;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.sourceeditor.SourceStyler.StyledText;

/**
 * Styled text document for MathML source: validates it with the mathml parser, colours tokens from
 * SourceStyler, pretty-prints by indent level, and marks caret or selection with processing
 * instructions.
 */
public class SourceStyledDocument extends DefaultStyledDocument
{
	
	private int ppIndent = 4;
	private boolean isStandAlone = false;
	private SourceStyler styler;
	private SourceEditorTextPane textPane;
	private SourceEditorUtil editorUtil;
	
	private Vector tokens;
	private mathml parser;
	private Equation eq;
	private int errOffset;
	private boolean selection;		
	private int selectionOffset;
	private int selectionEnd;
	private int selectionLength;

	private UndoableEditSupport undoSupport;
	
	
	public SourceStyledDocument(SourceEditorTextPane textPane)
	{
		super();
		this.textPane = textPane;
		init();
	}
	
	private void init()
	{
		this.addDocumentListener(new SourceDocumentListener());
		styler = new SourceStyler();
		parser = new mathml();
		initEq();	
		errOffset = -1;	
		selection = false;	
		selectionOffset = 0;	
		selectionLength = 0;
		undoSupport = new UndoableEditSupport(this);	
	}
	
	private void initEq()
	{
        eq = new Equation();
        eq.setRoot(new Box(eq), new ContentBox(eq));
        eq.initBG();
        eq.initFG();
	}
	
	protected class SourceDocumentListener implements DocumentListener
	{
        public void insertUpdate(DocumentEvent event)
        {
        }
        
        public void removeUpdate(DocumentEvent event)
        {
        }
        
        public void changedUpdate(DocumentEvent event)
        {
        }

        private void displayEditInfo(DocumentEvent event)
        {
        	String text = "";
            
        	try
        	{
        		text = getText(event.getOffset(), event.getLength());
        	}
        	catch (BadLocationException e)
        	{
        		event.toString();
        	}
			
            System.out.print(text);
		}
    }
	
	/**
	 * Each edit is forwarded to undoSupport as well, so edits made between beginUpdate and
	 * endUpdate join one compound edit for listeners.
	 */
	protected void fireUndoableEditUpdate(UndoableEditEvent event)
	{
		super.fireUndoableEditUpdate(event);
		UndoableEdit edit = event.getEdit();
		
		if(undoSupport != null)
		{
			undoSupport.postEdit(edit);
		}
	}
	
	public void validateHighlightText() throws ParseException
	{
		validateMathML();	//parse document and show errors, if any

		//ParseException is thrown if mathml does no validate

		highlightSyntax();	//highlight document if mathml is valid
	}
	
	public void validateMathML() throws ParseException
	{
		try
		{
			// A fresh Equation is built before each parse so the markup tree never keeps nodes
			// from an earlier parse.
			initEq();
			
			//clear the markup tree
			parser.parse(getDocContents(), eq.markupRoot);		// parse document -> eq root populated
		}
		catch (ParseException e)
		{
			// The error colouring is grouped into one undoable edit, and the exception is rethrown
			// so validateHighlightText skips the normal highlight pass.
			undoSupport.beginUpdate();			
			errOffset = e.getErrorOffset();
			highlightSyntax();
			showParsingErrors();	// find error, red highlight and set cursor
			undoSupport.endUpdate();
			throw e;
		}
		catch (Exception e)
		{	
		}
	}
	
	public void highlightSyntax()
	{
		try
		{
			String selectionText;

			if(isStandAlone)
			{
				selectionText = textPane.getSelectedText();
				
				if(selectionText != null)
				{
					selection = true;
					selectionOffset = textPane.getSelectionStart();
					selectionEnd = textPane.getSelectionEnd();
					selectionLength = selectionEnd - selectionOffset;

					tokens = styler.splitText(selectionText);
				}
				else
				{
					selection = false;
					selectionOffset = 0;
					selectionLength = 0;
					tokens = styler.splitText(getText(0, getLength()));
				}
			}
			else
			{
				tokens = styler.splitText(getText(0, getLength()));
			}				

			// All attribute changes are grouped into one compound edit so a single undo restores
			// the old colouring.
			undoSupport.beginUpdate();

			for(Iterator i=tokens.iterator(); i.hasNext();)
			{
				StyledText text = (StyledText)i.next();
				// Token indices are relative to the split text, so selectionOffset is added to map
				// them back to document positions; it stays 0 when the whole document was split.
				setCharacterAttributes(text.getIndex()+selectionOffset, text.getLength(), styler.getAttr(text.getAttr()), true);
			}

			// The attribute runs are applied after the token runs so they overwrite the colouring
			// of the tags that hold them.
			for(Iterator i=styler.getAttArray().iterator(); i.hasNext();)
			{
				StyledText text = (StyledText)i.next();
				setCharacterAttributes(text.getIndex()+selectionOffset, text.getLength(), styler.getAttr(text.getAttr()), true);
			}

			undoSupport.endUpdate();
		}
		catch(BadLocationException e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Assigns an indent to every token with a stack of open tags, then rebuilds and replaces the
	 * text through createPPString. With ppIndent 4, <math><mi>x</mi></math> gives indents 0, 4, 8
	 * for "x", 4 and 0.
	 */
	public void writePrettyPrintedString()
	{
		int prevIndent = -1;
		int indentCount = 0;
		int count = 0;
		StyledText curTag = null;
		Stack tagStack = new Stack();
		String openTag = "";
		
		try
		{			
			String selectionText;
			if(isStandAlone)
			{
				selectionText = textPane.getSelectedText();
				if(selectionText != null)
				{
					selection = true;
					selectionOffset = textPane.getSelectionStart();
					selectionEnd = textPane.getSelectionEnd();
					selectionLength = selectionEnd - selectionOffset;
					tokens = styler.splitText(selectionText);
				}
				else
				{
					selection = false;
					selectionOffset = 0;
					selectionLength = 0;
					tokens = styler.splitText(getText(0, getLength()));
				}
			}
			else
			{
				tokens = styler.splitText(getText(0, getLength()));
			}				
		}
		catch(BadLocationException e)
		{
			e.printStackTrace();
		}	

		// Iterate through the vector of styled text and change indent levels
		for(Iterator iter=tokens.iterator(); iter.hasNext();)
		{
			boolean specialTag = false;
			StyledText text = (StyledText)iter.next();

			// Every token is pushed, not only tags, so the stack holds text tokens too; the
			// backward search below checks getAttr to skip them.
			tagStack.push(text);
			
			if(text.getAttr() == 1) //tag
			{
				if(tagStack.size() == 1) //first open tag
				{
					indentCount = 0;
					text.setIndent(indentCount);
				}
				else //follows an existing tag
				{
					int i;
					int index = tagStack.indexOf(text);

					for(i=index-1; i>=0; i--)
					{
						StyledText comp = (StyledText)tagStack.get(i);

						if(comp.getAttr() == 1) //tag
						{
							if(comp.getLength() > 1)
							{
								// Strips the angle brackets: "<mrow>" becomes "mrow", used to
								// match the later end tag by substring.
								openTag = comp.getContent().substring(1, comp.getLength()-1);
							}

							if(text.getContent().indexOf('/') == 1) //end tag
							{
								text.setEndTag(true); //flag as end tag
								
								// Matching uses indexOf, so an end tag matches any open tag whose
								// name contains it, such as "</mi>" inside "<mi mathvariant=...>".
								if(openTag.indexOf(text.getContent().substring(2, text.getLength()-1)) != -1) //found open tag in stack
								{
									text.setIndent(comp.getIndent());
									// The closing tag takes its opening tag's indent, and the next
									// sibling continues one level less, since 287 adds ppIndent
									// again.
									indentCount = comp.getIndent()-ppIndent;

									// Pops the matched opening tag and everything above it, so the
									// stack does not grow with siblings that are closed.
									while(tagStack.size() > i)
									{
										tagStack.pop();
									}

									specialTag = true;
									i = -1; //exit for loop
								}
							}
						}
					}

					if(!specialTag) //not found as end tag
					{
						int end = text.getContent().indexOf('/');
						int valInd = text.getContent().indexOf("?>");

						// A tag counts as self-closing when '/' is its second-last character, as
						// in "<mspace/>"; "?>" marks a processing instruction, handled the same
						// way.
						if(end != text.getLength()-2 && valInd == -1) //<tag>
						{
							indentCount = indentCount + ppIndent;
							text.setIndent(indentCount);
						}
						else //<tag/>
						{
							text.setEndTag(true);
							tagStack.pop();
							indentCount = indentCount+ppIndent;
							text.setIndent(indentCount);
							indentCount = indentCount-ppIndent;
						}
					}
				} 
			}
			else if(text.getAttr() == 0)
			{
				// Text content is indented one level deeper than the current level without
				// changing that level.
				indentCount = indentCount+ppIndent;
				text.setIndent(indentCount);
				indentCount = indentCount-ppIndent;
			} 
		} 
		
		createPPString();
	}
	
	//builds the formatted document string
	private String createPPString()
	{
		String newline = "\n";
		String returnString = "";
		String indent = "";
		
		boolean specialTag = false;
		boolean checkTag = false;

		for(Iterator iter=tokens.iterator(); iter.hasNext();)
		{
			StyledText token = (StyledText)iter.next();

			for(int x=0; x<token.getIndent(); x++)
			{
				indent += " ";
			}

			checkTag = false;
			specialTag = false;

			if(token.getAttr() == 1) //tag
			{
				checkTag = checkSpecialTag(token.getContent());
				specialTag = doesSpecialApply(token);

				// Processing instructions inside an element stay inline. Elsewhere they get their
				// own line.
				if(token.getContent().indexOf("<?") != -1) //check for PIs
				{
					if(isInTag(token)) //found a PI in a start tag
					{
						returnString += token.getContent();
					}
					else
					{
						returnString += indent + token.getContent() + newline;
					}
				}
				else if(!token.isEndTag() && checkTag && specialTag) //tag starts special -> don't go to newline
				{
					returnString += indent + token.getContent();
				}
				else if(token.isEndTag() && checkTag && specialTag) //tag ends special -> go to newline
				{
					returnString += token.getContent() + newline;
				}
				else //everything else with a newline
				{
					// Tags containing "mglyph" or "sep" are written inline with no indent or
					// newline.
					if(token.getContent().indexOf("mglyph") == -1 && token.getContent().indexOf("sep") == -1)
					{
						returnString += indent + token.getContent() + newline;
					}
					else
					{
						returnString += token.getContent();
					}
				}
			}
			else if(token.getAttr() == 2) //tag content
			{
				returnString += token.getContent();
			} 
			else
			{
				returnString += token.getContent();
			}

			indent = "";
		}

		try
		{
			undoSupport.beginUpdate();

			if(returnString != null)
			{
				// When only a selection was formatted, checkForNewline decides whether a leading
				// newline is added or the trailing one dropped, so the replaced text fits the
				// lines around it.
				if(selection) //if there is a selection
				{
					String newlineResult = checkForNewline();

					if(newlineResult.equalsIgnoreCase("none")) //no newlines around selection
					{
						returnString = newline + returnString;
					}
					else if(newlineResult.equalsIgnoreCase("before")) //newline at selection start
					{
						//do nothing
					}
					else if(newlineResult.equalsIgnoreCase("after"))
					{
						returnString = newline + returnString.substring(0,returnString.length()-1);
					}
					else if(newlineResult.equalsIgnoreCase("both"))
					{
						returnString = returnString.substring(0,returnString.length()-1);
					}

					replace(selectionOffset, selectionLength, returnString, null);
				}
				else
				{
					// Without a selection the whole document is replaced by the formatted text.
					replace(0, getLength(), returnString, null);
				}

				selection = false;
				selectionOffset = 0;
				selectionLength = 0;
			}
		}
		catch (BadLocationException ex)
		{
		}	
		// Replacing the text loses its styling, so it is highlighted again inside the same
		// compound edit.
		highlightSyntax();		// highlight PP’d document
		
		undoSupport.endUpdate();

		return returnString;
	}
	
	/**
	 * Colours the text from the last '<' at or before errOffset to the next '>' with style 3 and
	 * moves the caret there. errOffset is reset to -1, so a second call does nothing.
	 */
	public void showParsingErrors()
	{
		int bCaret = 0;
		int eCaret = 0;
		String gtText = "";

		if(errOffset != -1)
		{
			undoSupport.beginUpdate();
			
			try
			{
				//if error offset==0, the "<" search is skipped and only
				//the first character gets highlighted
				if(errOffset != 0)
				{
					// The loop stops above 0, so a '<' at offset 0 is never found; bCaret then
					// stays 0, which gives the same start anyway.
					for(int i=errOffset; i>0; i--) //for finding <
					{
						gtText = getText(i, 1);

						if(gtText.equals("<"))
						{
							bCaret = i;
							i = 0;
						}
					}

					for(int j=errOffset-1; j<getLength(); j++) //for finding the next > char in the markup
					{
						gtText = getText(j, 1);

						if(gtText.equals(">"))
						{
							// eCaret is a length from bCaret. For '<' at 10 and '>' at 15 it is 5,
							// and replace covers 6 characters.
							eCaret = j-bCaret; //distance from < to >
							j = getLength();
						}
					}
				}

				// Replacing text with itself and style 3 gives the error colouring as one undoable
				// edit.
				replace(bCaret, eCaret+1, getText(bCaret, eCaret+1), styler.getAttr(3));
				textPane.setCaretPosition(bCaret);
			}
			catch(BadLocationException e)
			{
				System.out.println("Can't find parsing error");
				e.printStackTrace();
			}
			
			errOffset = -1;
			undoSupport.endUpdate();
		}
	}
	
	/**
	 * Pulls the element name out of a tag string, skipping a two-character namespace prefix such
	 * as "m:" and a leading '/'. Returns true when its dictionary key is in the special list.
	 */
	private boolean checkSpecialTag(String patternStr)
	{
		boolean specialTag = false;
		int indBracket = 0;
		int indSpace = 0;
		int end = 0;
		String subStr = "";

		indBracket = patternStr.indexOf(":");
		end = patternStr.indexOf("/");
		
		if(indBracket != 2 && end != 1)
			indBracket = -1;
		
		if(indBracket == -1)
		{
			indBracket = patternStr.indexOf("/");
			
			if(indBracket==-1 || indBracket>1)
			{
				indBracket = patternStr.indexOf("<");
			}
		}

		indSpace = patternStr.indexOf(" ");

		
		if(indSpace == -1)
		{
			indSpace = patternStr.indexOf("/");
			
			if(indSpace==-1 || indSpace==1)
				indSpace = patternStr.indexOf(">");
		}		

		// Example: "<mi>" gives name start 0 and end 3, so subStr is "mi"; "</mi>" uses '/' at 1
		// as the start.
		subStr = patternStr.substring(indBracket+1, indSpace);

		short subStrKey = MathMLDictionary.getAnyKeyword(subStr);		

		//dictionary keys of the tags whose content stays on the tag's line
		short[] specialTags = {2, 4, 3, 169, 170, 6, 250};

		if(subStrKey == -1)
		{
			specialTag = false;
		}
		else
		{
			for(int i=0; i<specialTags.length; i++)
			{
				if(subStrKey == specialTags[i])
					specialTag = true;
			}
		}
		return specialTag;
	}
	
	/**
	 * A special tag keeps its content inline only if the next token, for an opening tag, or the
	 * previous one, for a closing tag, is not a tag. The first or last token would go out of range
	 * here.
	 */
	private boolean doesSpecialApply(StyledText token)
	{
		boolean specialApplies = true;
		int tokenIndex = tokens.indexOf(token);
		StyledText toCompare = null;

		if(!token.isEndTag()) //token is a beginning tag
		{
			toCompare = (StyledText)tokens.get(tokenIndex+1);
		}
		else //token is a closing tag
		{
			toCompare = (StyledText)tokens.get(tokenIndex-1);
		}

		if(toCompare.getAttr() == 1) //tag beside us
		{
			specialApplies = false;
		}	
		return specialApplies;
	}
	
	//checks if tag is inside of a different tag
	private boolean isInTag(StyledText token)
	{
		boolean inTag = false;
		StyledText st = null;
		int tokenIndex = tokens.indexOf(token);
		int numTokens = tokens.size();
		boolean beginFound = false;
		boolean endFound = false;

		// A PI as the first or last token is never inside an element.
		if(tokenIndex != numTokens-1 && tokenIndex != 0) //check for PI in footer
		{
			for(int i=tokenIndex-1; i>0; i--) //go backwards to tag
			{
				st = (StyledText)tokens.get(i);
				
				if(st.isEndTag()) //closing token
				{
					if(st.getContent().indexOf("<?") == -1) //not a PI
					{
						return inTag; //cancel out if we hit another tag
					}
				}
				else //not an end tag
				{
					if(st.getContent().indexOf("<?") == -1 && st.getAttr() != 0) //not PI or string
					{
						beginFound = true; //found beginning tag
						i=0; //exit
					}
				}
			}
			
			for(int i=tokenIndex+1; i<numTokens-1; i++) //now go forwards to find the end tag
			{
				st = (StyledText)tokens.get(i);
				
				if (st.isEndTag()) // closing token
				{
					if(st.getContent().indexOf("/>") == -1 && st.getContent().indexOf("/>") == -1) //not an empty tag
					{
						endFound = true; //found end tag
						i=numTokens; //exit
					}
				}
			}
			if(beginFound && endFound) //found beg and end tags around PI
			{
				inTag = true;
			}
		}
		return inTag;
	}
	
	//returns how [\n] shows up with/around the selected text:
	//none, before, after or both
	private String checkForNewline()
	{
		String returnVal = "none"; //start off with the given option
		String tokenStr = "";
		int bCaret = selectionOffset;
		
		try
		{	
			//first check for a newline at the beginning of selection
			if(selectionOffset == 0)
			{
				returnVal = "before";
			}
			else if(getText(selectionOffset, 1).equalsIgnoreCase("\n"))
			{
				returnVal = "before";
			}
			else
			{
				// The loop stops above 0, so character 0 is never examined.
				for(int k=selectionOffset-1; k>0; k--)
				{
					tokenStr = getText(k, 1);
					
					if(tokenStr.equals("\n")) //check for newline
					{
						returnVal = "before";
						k = 0;
					}
					else if(tokenStr.equalsIgnoreCase(" ")) //found a space before selection
					{
						bCaret--;
					}
					else //newline not found
					{
						k = 0;
					}
				}
			}

			//now check for a newline at the end of selection
			if(getText(selectionEnd, 1).equalsIgnoreCase("\n"))
			{
				if(returnVal.equalsIgnoreCase("before"))
				{
					returnVal = "both";
				}
				else
				{
					returnVal = "after";
				}
			}
			else
			{
				for(int m=selectionEnd; m<getLength(); m++)
				{
					tokenStr = getText(m, 1);
					
					if(tokenStr.equals("\n")) //check for newline
					{
						if(returnVal.equalsIgnoreCase("before"))
						{
							returnVal = "both";
						}
						else
						{
							returnVal = "after";
						}
						m = getLength();
					}
					else if(tokenStr.equals(" ") || tokenStr.equalsIgnoreCase("\n")) //found a space after selection
					{
					}
					else
					{
						m = getLength();
					}
				}
			}
		}
		catch (BadLocationException ex)
		{			
		}

		selectionOffset = bCaret;
		selectionLength = selectionEnd - selectionOffset;
		
		return returnVal;
	}
	
	public String getDocContents()
	{
		String docContents = "";
		
		try
		{
			docContents = getText(0, getLength());
		}
		catch (BadLocationException e)
		{
		}
		
		//eliminate leading white space
		while(Character.isWhitespace(docContents.charAt(0)))
		{
			docContents = docContents.substring(1);
		}
		
		return docContents;				
	}
	
	//return the doc text, placing <?cursor?> at the caret if there is no selection
	//if there is a selection, <?hlstart?> at selection start and <?hlend?> at selection end
	public String getTaggedDocContents()
	{	
		String contents = "";
		String before = "";
		String after = "";
		String hlStart = "<?hlstart?>";
		String hlEnd = "<?hlend?>";
		
		int caretFlg = 0;
		int foundCaret = 0;
		int foundStart = 0;
		int foundEnd = 0;

		StyledText token;
		StyledText prevToken;
		
		int selectStart = textPane.getSelectionStart();
		int selectEnd = textPane.getSelectionEnd();
		int dotposition = textPane.getCaret().getDot();		
		
		// have text and caret position of selected text
		if(selectStart == selectEnd)
		{
			selectStart = -1;
			selectEnd = -1;
		}
		else
		{
			dotposition = -1;
		}
				
		try
		{
			contents = getText(0, getLength());
		}
		catch(BadLocationException e)
		{
			e.printStackTrace();
		}
		
		//have document contents
		
		tokens = styler.splitText(contents);
		
		// have tokens
		
		for(Iterator iter=tokens.iterator(); iter.hasNext();)
		{
			token = (StyledText)iter.next();
			
			if(selectStart != -1) //using <?hlstart?> instead of cursor
			{
				if(selectStart != 0) //need to find a sep or word somewhere after tag
				{
					if(token.getIndex() > selectStart && foundStart == 0) //selectStart lies before this token
					{
						prevToken = (StyledText)tokens.get(tokens.indexOf(token)-1);
						
						if(selectStart >= (prevToken.getIndex() + prevToken.getLength()) && selectStart <= token.getIndex()) //selectStart between previous token and this token
						{
							if(selectEnd >= (prevToken.getIndex() + prevToken.getLength()) && selectEnd <= token.getIndex()) //whole selection between the two tokens
							{
								selectEnd = -1;
								selectStart = -1;
								
								dotposition = token.getIndex();
								foundCaret = 1;
							}
							else
							{
								// selection starts in the gap before this token,
								// place <?hlstart?> at the beginning of this token
								selectStart = token.getIndex();
								foundStart = 1;
							}
						}
						else // selectStart inside previous token
						{
							// place <?hlstart?> before the previous token
							selectStart = prevToken.getIndex();
							foundStart = 1;
						}
					}
					else if(token.getIndex() == selectStart && foundStart == 0) //using <?hlstart?> instead of caret
					{
						selectStart = token.getIndex();
						foundStart = 1;
					} 
				} 

				//use <?hlend?> instead of caret
				
				int tokenIndex = tokens.indexOf(token);
				int numTokens = tokens.size();

				if(selectEnd != -1) 
				{	
					if(selectEnd == getLength() || tokenIndex == numTokens-1) //using <?hlend?> instead of caret
					{
						if(selectEnd == getLength() && foundEnd == 0) //last token case 
						{
							// Adds the length of "<?hlstart?>", which is inserted before selectEnd
							// first and so moves the end position.
							selectEnd += hlStart.length();
							foundEnd = 1;
						} 
						else
						{
							if(foundEnd == 0)
							{
								// Adds up to getLength() plus the marker length, so <?hlend?> goes
								// at the end of the text.
								selectEnd = selectEnd + hlStart.length() + (getLength() - selectEnd);
							}
						}
					}
					else
					{
						if(token.getIndex() >= selectEnd && foundEnd == 0) //using <?hlend?> instead of caret
						{
							selectEnd = token.getIndex() + hlStart.length();
							foundEnd = 1;
						}
					}
				}
			}
			else if (foundCaret == 0 && dotposition > token.getIndex() && dotposition <= (token.getIndex() + token.getLength())) 
			{
				if(caretFlg != 0) //print output statements
				{
					if(token.getAttr() == 0) //pcdata
					{
						System.out.println("this is data: " + token);
					} 
					else if(token.getAttr() == 4) //whitespace
					{
						System.out.println("this is whitespace: " + token);
					} 
					else if(token.getAttr() == 1) //tag
					{
						System.out.println("this is tag: " + token);
					}
				}
				
				// A caret inside a tag or whitespace moves to the token end. In text, a caret
				// inside "&alpha;" moves past the ';'.
				if(token.getAttr() != 0) //if not on string, put caret at end of token
					dotposition = token.getIndex() + token.getLength();
				else
				{
					String tokenContent = token.getContent();		
					String before2 = tokenContent.substring(0, (dotposition-token.getIndex()));
					int begAmp = before2.lastIndexOf("&");
					
					if(begAmp > -1)
					{
						int endAmp = tokenContent.indexOf(";", begAmp);
					
						
						// If no ';' follows, endAmp is -1 and the check uses a position before the
						// '&'.
						if(token.getIndex()+endAmp >= dotposition)
						{	
							dotposition = token.getIndex()+endAmp+1;
						}
					}
				}
				
				foundCaret = 1; //found caret position
			} 
		}
		
		if(selectStart != -1) 
		{
			before = contents.substring(0, selectStart);
			after = contents.substring(selectStart, contents.length());
			contents = before + hlStart + after;
			
			before = contents.substring(0, selectEnd);
			after = contents.substring(selectEnd, contents.length());
			contents = before + hlEnd + after;
		}
		else
		{
			before = contents.substring(0, dotposition);
			after = contents.substring(dotposition, contents.length());
			contents = before + "<?cursor?>" + after;
		}
	
		//******* eliminate leading white space *****
		
		while(Character.isWhitespace(contents.charAt(0)))
		{
			contents = contents.substring(1);
		}
		
		return contents;
	}

	public void switchToSystemNewlines()
	{
		String converted = "";	
		
		String sysNewline = System.getProperty("line.separator");
		
		try
		{
			converted = getText(0,getLength());
			
			// The document model stores only "\n", so this is meant before writing out;
			// switchToDefaultNewline reverses it.
			converted = converted.replaceAll("\n", sysNewline);
			replace(0,getLength(),converted, null);
		}
		catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}

	public void switchToDefaultNewline()
	{
		String converted = "";	
		
		String sysNewline = System.getProperty("line.separator");
		
		try
		{
			converted = getText(0,getLength());
			converted = converted.replaceAll(sysNewline, "\n");
			replace(0,getLength(),converted, null);
		}
		catch (BadLocationException ex)
		{
			ex.printStackTrace();
		}

	}

	public boolean isSelection() {
		return selection;
	}

	public void setSelection(boolean selection) {
		this.selection = selection;
	}

	public int getppIndent() {
		return ppIndent;
	}

	public void setppIndent(int ppIndent) {
		this.ppIndent = ppIndent;
	}

	public UndoableEditSupport getUndoSupport() {
		return undoSupport;
	}

	public void setUndoSupport(UndoableEditSupport undoSupport) {
		this.undoSupport = undoSupport;
	}

	public SourceEditorUtil getEditorUtil() {
		return editorUtil;
	}

	public void setEditorUtil(SourceEditorUtil editorUtil) {
		this.editorUtil = editorUtil;
	}

	/**
	 * @param isStandAlone The isStandAlone to set.
	 */
	public void setStandAlone(boolean isStandAlone)
	{
		this.isStandAlone = isStandAlone;
	}
	
	public static void main(String[] args)
	{
	}

	/**
	 * Undoes getTaggedDocContents: removes the markers and sets caret or selection there.
	 * <?hlend?> is searched after <?hlstart?> is removed, so its index is already correct.
	 */
	public void processCursorOrHighlightPI()
	{
		try
		{
			String contents = this.getText(0, getLength());
			int startIndex;
			int endIndex;

			if(contents.indexOf("<?cursor?>") > -1)	// if doc has <?cursor?>
			{
				startIndex = contents.indexOf("<?cursor?>");
				this.remove(startIndex, "<?cursor?>".length());
				textPane.setCaretPosition(startIndex);
			}
			else if(contents.indexOf("<?hlstart?>") > -1)
			{
				startIndex = contents.indexOf("<?hlstart?>");
				this.remove(startIndex, "<?hlstart?>".length());
				textPane.setSelectionStart(startIndex);

				contents = this.getText(0, getLength());
				endIndex = contents.indexOf("<?hlend?>");				
				this.remove(endIndex, "<?hlend?>".length());
				textPane.setSelectionEnd(endIndex);
			}
			
			highlightSyntax();

		}
		catch(BadLocationException ex)
		{			
		}
	}
}
