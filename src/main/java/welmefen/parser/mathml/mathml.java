package welmefen.parser.mathml;

import java.io.StringReader;
import java.util.Stack;

import org.w3c.dom.Document;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.EntityNames;
import welmefen.editor.Template;
import welmefen.parser.Parser;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MAlignMark;
import welmefen.schema.MEnclose;
import welmefen.schema.MError;
import welmefen.schema.MFenced;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MLabeledTr;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MS;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.schema.TextNode;
import welmefen.util.ErrorHandlerInterface;
import welmefen.util.ForeignAttributes;

/**
 * This class is responsible for parsing MathML markup.
 */
public class mathml extends Parser implements MathMLConstants,
        AttributeConstants {

    // the tokenizer that we use
    Tokenizer st = null;

    // the copyright
    static final String copyright = "MathML parser: Copyright (c) 1997 Sample Parser Group";

    // start tag stack
    private Stack start_tag_stack = new Stack();

    /**
     * Cursor and highlight instructions ("<?cursor?>", "<?hlstart?>", "<?hlend?>") that have been
     * read but not yet tied to an element; parseSequence appends to it and it is cleared once a
     * box takes the instructions. An empty string means nothing is pending, so several
     * instructions in a row build up here, e.g. "<?hlstart?><?cursor?>".
     */
    private String piData = "";

    /**
     * True from an applied hlstart until an hlend is processed. While it is set, parseSequence
     * shows every box it enters in reverse video and marks closed containers as the left end of
     * the selection.
     */
    private boolean inHLMode;

    /**
     * Set when the math element (key 1) starts and cleared at its end tag. processNonMathMLElement
     * records comments, instructions and foreign elements only while it is true, so such text
     * before or after the math element is dropped.
     */
    private boolean inMathMode;

    /**
     * Guards the println tracing of cursor and selection decisions; setting it to true prints
     * which box became cursor owner or selection end.
     */
    private boolean debug = false;

    /**
     * Parse the given input and add the result to the document fragment rooted
     * at 'box'.
     * 
     * @param input
     *            a <code>String</code> value containing the input
     * @param box
     *            the root of the document fragment <code>Box</code>
     * @exception ParseException
     *                if a parse error occurs.
     */
    public void parse(String input, Box box) throws ParseException {
        // Parsing with a null error handler still throws ParseException on bad input; only the
        // printed report through a handler is skipped.
        parse(input, null, box, null);
    }

    /**
     * Parse the provided input, using the specified error handler to report
     * errors.
     * 
     * @param input
     *            the input stream
     * @param filename
     *            name to use in any error messages
     * @param box
     *            the root of the Box document fragment tree
     * @param errorHandler
     *            the error handler to be used in reporting errors
     * @exception ParseException
     * @see welmefen.parser.Parser
     * @see welmefen.util.ErrorHandlerInterface
     */
    @Override
    public void parse(String input, String filename, Box box,
            ErrorHandlerInterface errorHandler) throws ParseException {

        // A new reader and tokenizer are made on each call, so st always reads the current input;
        // the parser state otherwise lives in fields, so one instance should run one parse at a
        // time.
        StringReader r = new StringReader(input);

        st = new Tokenizer(r);
        try {
            // Both modes are reset so a previous run that ended inside a highlight or inside the
            // math element cannot change how this input is read.
            inHLMode = false;
            inMathMode = false;
            // The root box has no end tag of its own, so this top-level parseSequence runs until
            // the </math> end tag or EOF; the math start tag writes its attributes onto this same
            // root box, which is why they are read from box below.
            parseSequence(box);
            // Key 88 is checked first and key 89 is used only when 88 is absent. For example, a
            // value of "block" or "display" sets environment key 21 to "true"; any other value, or
            // none, leaves key 21 untouched here.
            String displayAttr = box.getExplicitAttribute((short) 88);
            if (displayAttr == null) {
                displayAttr = box.getExplicitAttribute((short) 89);
            }
            if (displayAttr != null
                    && (displayAttr.equals("block") || displayAttr
                            .equals("display"))) {
                box.ppeer.attributeEnvironment.setAttribute((short) 21,
                        "true");
            }
            // Key 73 is copied to the environment only when its value is exactly
            // "dsi-linebreakop"; any other value is ignored.
            String dsi_linebreakop = box.getExplicitAttribute((short) 73);
            if (dsi_linebreakop != null
                    && dsi_linebreakop.equals("dsi-linebreakop")) {
                box.ppeer.attributeEnvironment.setAttribute((short) 73,
                        dsi_linebreakop);
            }
            // copy the remaining explicit attributes to the environment
            String attrVal = box.getExplicitAttribute((short) 107);
            // Keys 107 through 116 are each copied unchanged when they were set explicitly on the
            // root; an absent key leaves whatever the environment already holds.
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 107,
                        attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 108);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 108,
                        attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 109);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 109,
                        attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 110);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 110,
                        attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 111);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 111, attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 112);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 112,
                        attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 113);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 113,
                        attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 114);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 114, attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 115);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 115,
                        attrVal);
            }
            attrVal = box.getExplicitAttribute((short) 116);
            if (attrVal != null) {
                box.ppeer.attributeEnvironment.setAttribute((short) 116,
                        attrVal);
            }
            // processCSS runs after the explicit attributes, and both write the same environment,
            // so a style rule wins: display="block" with style "display:inline" ends with
            // environment key 21 set to "false".
            processCSS(box);
        } catch (ParseException e) {
            // A parse error is reported through the handler when one is given, the open-tag stack
            // is emptied so the next parse does not see stale tags, and the exception is rethrown
            // to the caller.
            if (errorHandler != null) {
                e.printError(errorHandler);
            }
            start_tag_stack.removeAllElements();

            throw e;
        } catch (Exception e) {
            // Any other exception is printed and swallowed: the stack is emptied and the method
            // returns normally, leaving the box with whatever had been built, so a caller learns
            // of the problem only through the handler message.
            e.printStackTrace();
            if (errorHandler != null) {
                errorHandler.println(Messages
                        .getString("Unknown parsing problem..."));
            }
            start_tag_stack.removeAllElements();
            return;
        } finally {
            // The reader is closed on every exit path, including the error paths above.
            r.close();
        }
    }

    /**
     * Parse the parameters of a start tag up to its closing '&gt;' or '/&gt;'.
     * 
     * @return true if the tag was an empty element
     */
    private boolean parseParam(Box box, String tag, boolean empty)
            throws ParseException {
        // Each pass of the outer loop reads one name=value pair; the inner loop joins tokens into
        // the name until '=' and ends the tag at '>' or "/>". A true result means the element was
        // closed with "/>", and in that case the tag name pushed by parseTag is popped here
        // because no end tag will follow.
        Token tk;
        boolean e = false;

        while (true) {
            String param = "";
            boolean value_done = false;

            while (true) {
                tk = st.nextToken();

                // An '=' before any name token, as in <mi ="x">, is rejected.
                if (tk.ttype == '=') {
                    if (param.length() > 0)
                        break;

                    throw new ParseException(Messages.getString(
                            "missing parameter name in {0}", tag), st);
                }

                // if EOF then error
                if (tk.ttype == -1) {
                    throw new ParseException(Messages
                            .getString("unexpected EOF: malformed tag?"), st);
                }

                // if > then done
                if (tk.ttype == '>') {
                    // With empty set, the tag must end with "/>"; only process_sep passes true, so
                    // <sep> written with a plain '>' fails here.
                    if (empty)
                        throw new ParseException(Messages
                                .getString("malformed empty element"), st);

                    // A name with no '=' before the tag closes, as in <mi foo>, is an error rather
                    // than a boolean attribute.
                    if (param.length() > 0)
                        throw new ParseException(Messages.getString(
                                "missing '=' in parameter in {0}", tag), st);

                    value_done = true;
                    break;
                }

                // if / then done
                if (tk.ttype == '/') {
                    // '/' must be followed directly by '>' to close an empty element; "/ >" or
                    // "/x" is rejected.
                    Token tk2 = st.nextToken();

                    if (tk2.ttype != '>')
                        throw new ParseException(Messages
                                .getString("malformed empty element"), st);

                    // pop tag
                    start_tag_stack.pop();
                    e = true;
                    value_done = true;
                    break;
                }

                // if it is not a word then we hit an error
                if (param.length() == 0 && tk.ttype != -3) {
                    // Only the first token of a name must be a word token; once a name has
                    // started, later tokens are appended whatever their type.
                    throw new ParseException(Messages
                            .getString("parameters to tags must start with words"),
                            st);
                }

                // otherwise keep building the parameter...
                param = param + tk.sval;
            }

            // the tag is closed; no more parameters
            if (value_done)
                return e;

            // param is the name; get a lower case param name
            String param_name = param.toLowerCase();
            // Names are lower-cased before lookup, so WIDTH and width are the same attribute,
            // while the value keeps its case.
            String param_value = "";

            tk = st.nextToken();

            // if the value is quoted then get the value until we hit
            // the matching quote or eof
            if (tk.ttype == '\'' || tk.ttype == '\"') {
                // A quoted value is read with nextTokenOrSep so spaces inside the quotes are kept,
                // and only the same quote character ends it: title="it's x" yields "it's x".
                int quote_type = tk.ttype;
                tk = st.nextTokenOrSep();

                while (tk.ttype != -1 && tk.ttype != quote_type) {
                    param_value = param_value + tk.sval;
                    tk = st.nextTokenOrSep();
                }

            } else {

                // otherwise we get values until we hit
                // EOF or whitespace
                while (true) {

                    // if it is EOF then quit
                    if (tk.ttype == -1 || tk.ttype == -2)
                        break;

                    // if it is > or / then the value ends here;
                    // an empty value is an error
                    if (tk.ttype == '>' || tk.ttype == '/') {
                        // An unquoted value that is empty when the tag ends, as in <mi w=>, is an
                        // error.
                        if ("".equals(param_value))
                            throw new ParseException(Messages
                                    .getString("missing parameter value"), st);

                        st.pushBack();
                        break;
                    }

                    // otherwise append and get the next token
                    param_value = param_value + tk.sval;

                    // get the next token
                    tk = st.nextTokenOrSep();
                }
            }

            // Reaching EOF inside a value, quoted or not, means the tag was never closed.
            if (tk.ttype == -1) {
                throw new ParseException(Messages
                        .getString("run away parameter value?"), st);
            }

            // Dictionary attributes are stored by key; other names are stored by name only if
            // ForeignAttributes allows them. Anything else is an error unless lax parsing is on or
            // the name starts with "xml" or "xlink", in which case it is dropped. Values pass
            // through toUnicode first so entity references become characters.
            if (MathMLDictionary.AttributeTypes.containsKey(param_name)) {
                box
                        .setAttributeByKey(MathMLDictionary
                                .getAttribute(param_name),
                                toUnicode(param_value));
            } else {
                if (ForeignAttributes.isAllowedAttribute(param_name)) {
                    box.setAttributeByName(param_name, toUnicode(param_value));
                } else if (!ForeignAttributes.isLaxAttributeParsing()
                        && !(param_name.startsWith("xml") || param_name
                                .startsWith("xlink"))) {
                    throw new ParseException(Messages.getString(
                            "{0} is an invalid parameter name", param_name), st);
                }
            }
        }
    }

    /**
     * This method is used to parse content between the start tag and the
     * matching end tag. This would not include the &lt;start_tag&gt; or
     * &lt;/end_tag&gt;.
     * 
     * @param b
     *            the box into which the results are placed.
     */
    private void parseSequence(Box b) throws ParseException {
        // Character data for MathML elements collects in buf and text inside foreign elements in
        // ebuf; every markup token flushes both before acting so stored text keeps document order.
        // The loop ends at this box's matching end tag or at EOF when no tag is open. Afterwards
        // the child count is checked by element name, and for the root box any instruction left
        // after the end tag is applied.
        Token tk;
        boolean done = false;
        String buf = "";
        String ebuf = "";
        // cursor_pos and cursor_child record where a <?cursor?> instruction appeared inside this
        // element, so that the end-tag branch can place the cursor there rather than at the end.
        int cursor_pos = 0;
        TextNode cursor_child = null;
        // A highlight started in an ancestor covers every box entered while it is on, so the new
        // box's peer is reversed as soon as its content starts.
        if (inHLMode && b.ppeer != null
                && b.ppeer.my_view instanceof EEquation) {
            b.ppeer.setReverseVideoRecursive(true);
        }

        while (!done) {

            // get the token
            tk = st.nextTokenOrSep();

            switch (tk.ttype) {
            case -1:
                // EOF is accepted only when no start tag is open; otherwise the input is missing
                // at least one end tag.
                if (!start_tag_stack.empty()) {
                    throw new ParseException(Messages
                            .getString("unexpected EOF: missing end tag ?"), st);
                }
                done = true;
                break;

            case '<':
                // The token after '<' decides the kind of markup: '!' for a comment or doctype,
                // '?' for a processing instruction, '/' for an end tag, and anything else for a
                // start tag, whose name is pushed back for parseTag.
                Token tmpTk = st.nextToken();

                if (tmpTk.ttype == '!') {
                    // The comment or doctype text, spaces included, is collected up to the first
                    // '>' token and kept whole so it can be stored as a text node.
                    String comment_tmp = "<!";
                    boolean comment_state = true;

                    while (comment_state == true && tmpTk.ttype != -1) {
                        tmpTk = st.nextTokenOrSep();
                        comment_tmp += tmpTk.getValue();

                        if (tmpTk.ttype == '>') {
                            comment_state = false;
                            break;
                        }

                    }

                    // handle runaway comment or doctype
                    if (comment_state == true) {
                        throw new ParseException(Messages
                                .getString("unexpected EOF: runaway comment or doctype?"),
                                st);
                    }

                    // Before the comment is stored, buf is flushed: a leading space is dropped
                    // only when the box holds no data yet, and a trailing space is cut and kept in
                    // buf so it rejoins the following text. For " x " in an empty box, "x" is
                    // added and buf becomes " "; a single " " is added as it stands.
                    if (buf.length() > 0) {
                        String temp = "";
                        if (b.getAData().length() == 0 && buf.length() > 1
                                && buf.charAt(0) == ' ') {
                            buf = buf.substring(1);
                        }
                        if (buf.length() > 1
                                && buf.charAt(buf.length() - 1) == ' ') {
                            buf = buf.substring(0, buf.length() - 1);
                            temp = " ";
                        }
                        b.addData(buf);
                        buf = temp;
                    }

                    // Pending foreign-element text is stored (kind 11) before the comment itself
                    // (kind 10) so their order in the box matches the input.
                    if (ebuf.length() > 0) {
                        this.processNonMathMLElement(b, ebuf, 11);
                        ebuf = "";
                    }

                    this.processNonMathMLElement(b, comment_tmp, 10);

                    // Pending instructions attach just before the comment's text node only when
                    // the box is not an mi, mn or mtext element and the node is displayable;
                    // otherwise they stay pending for a later element.
                    TextNode bTextNode = b.ppeer.getLastTextNode();
                    if (piData != null && piData.length() > 0) {
                        if (!isTokenElement((ContentBox) b)
                                && bTextNode.isDisplayable())
                        // skip the branch when cursor is located in the token
                        // element that directly owns B
                        {
                            processInternalPIBeforeElement(piData, bTextNode);
                            piData = "";
                        }
                    }

                    break;
                } else if (tmpTk.ttype == '?') {
                    // An instruction ends only at a '>' whose preceding token ends with '?', so a
                    // '>' inside the instruction text does not end it; for example "<?cursor?>"
                    // ends at its final '>'.
                    String pi_tmp = "<?";
                    Token prevTk;
                    boolean processing_instruction = true;
                    while (processing_instruction == true && tmpTk.ttype != -1) {
                        prevTk = tmpTk;
                        tmpTk = st.nextTokenOrSep();
                        pi_tmp += tmpTk.sval;
                        if (tmpTk.ttype == '>') {
                            // the instruction only ends with "?>"
                            String tmpStr = prevTk.sval;
                            if (tmpStr.length() > 1)
                                tmpStr = tmpStr
                                        .substring(tmpStr.length() - 1);
                            if (tmpStr.equals("?")) {
                                processing_instruction = false;
                                break;
                            }
                        }
                    }

                    // handle runaway processing instruction
                    if (processing_instruction == true) {
                        throw new ParseException(
                                Messages
                                        .getString("unexpected EOF: runaway processing instruction?"),
                                st);
                    }

                    if (buf.length() > 0) {
                        String temp = "";
                        if (b.getAData().length() == 0 && buf.length() > 1
                                && buf.charAt(0) == ' ') {
                            buf = buf.substring(1);
                        }
                        if (buf.length() > 1
                                && buf.charAt(buf.length() - 1) == ' ') {
                            buf = buf.substring(0, buf.length() - 1);
                            temp = " ";
                        }
                        b.addData(buf);
                        buf = temp;
                    }

                    // The length of ebuf is taken before the flush: when a cursor instruction sits
                    // inside a foreign element, this length is the cursor offset within that
                    // element's text.
                    int piStartPos = ebuf.length();
                    if (piStartPos > 0) {
                        this.processNonMathMLElement(b, ebuf, 11);
                        ebuf = "";
                    }

                    // Only these three exact strings are interpreted; any other instruction,
                    // including spelling variants with spaces, is stored as a kind 9 text node.
                    if (pi_tmp.equals("<?cursor?>") || pi_tmp.equals("<?hlstart?>")
                            || pi_tmp.equals("<?hlend?>")) {
                        // record the PI; it takes effect on an element later
                        piData = piData + pi_tmp;
                        if (pi_tmp.equals("<?cursor?>")) {
                            // Inside a foreign element the cursor offset is the foreign text
                            // length; otherwise it is the box's UData length so far, and the last
                            // text node is remembered when it sits exactly at that offset, so the
                            // end-tag branch can choose it as owner.
                            if (!start_tag_stack.isEmpty()) {
                                if (MathMLDictionary
                                        .getKeyword((String) start_tag_stack
                                                .peek()) == -1) {
                                    // the PI is within a non-MathML element
                                    cursor_pos = piStartPos;
                                } else {
                                    // otherwise, the PI is within or before a
                                    // MathML element
                                    cursor_pos = b.getUData().length();
                                    if (b.ppeer != null
                                            && b.ppeer.getNumTextNodes() > 0) {
                                        TextNode lastTextNode = b.ppeer
                                                .getLastTextNode();
                                        if (lastTextNode.getPosInUData() == cursor_pos) {
                                            cursor_child = lastTextNode;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        processNonMathMLElement(b, pi_tmp, 9);

                        TextNode bTextNode = b.ppeer.getLastTextNode();
                        if (piData != null && piData.length() > 0) {
                            if (!isTokenElement((ContentBox) b)
                                    && bTextNode.isDisplayable())
                            // skip the branch when cursor is located in the
                            // token element that directly owns B
                            {
                                processInternalPIBeforeElement(piData,
                                        bTextNode);
                                piData = "";
                            }
                        }

                    }
                    break;

                } else if (tmpTk.ttype == '/') {
                    // an end tag must match the last start tag
                    String[] informationInTheTag = processTagWithNamespace(true);
                    String end_tag = informationInTheTag[0];
                    String tmpStr1 = informationInTheTag[1];

                    tmpTk = st.nextToken();

                    if (tmpTk.ttype != '>') {
                        throw new ParseException(Messages
                                .getString("missing closing '>'"), st);
                    }
                    tmpStr1 += '>';

                    // An end tag with no open start tag, or one whose name differs from the most
                    // recent start tag, is rejected, so <mi></mn> fails here.
                    if (start_tag_stack.isEmpty()) {
                        throw new ParseException(Messages.getString(
                                "unexpected EOF: cannot find matching start tag for </{0}>",
                                end_tag), st);
                    }

                    String start_tag = (String) start_tag_stack.pop();

                    if (!start_tag.equals(end_tag)) {
                        throw new ParseException(
                                Messages
                                        .getString(
                                                "unexpected EOF: cannot find matching start tag for </{0}>",
                                                end_tag), st);
                    }

                    short key = MathMLDictionary.getKeyword(end_tag);

                    // A foreign element's content is read by this same loop, because parseTag does
                    // not recurse for it; its end tag is stored as kind 11 text and the loop goes
                    // on reading the enclosing element without setting done.
                    if (key == -1) { // non-MathML element
                        if (ebuf.length() > 0) {
                            this.processNonMathMLElement(b, ebuf, 11);
                            ebuf = "";
                        }

                        this.processNonMathMLElement(b, tmpStr1, 11);

                        TextNode bTextNode = b.ppeer.getLastTextNode();
                        if (piData != null && piData.length() > 0) {
                            if (bTextNode.isDisplayable()) {
                                processInternalPIWithinElement(piData,
                                        bTextNode, cursor_pos, null);

                                // don't need to check whether they are inside
                                // the token element

                                piData = "";
                            }
                        }

                        break;
                    }

                    // Pending instructions apply to the element being closed, using the cursor
                    // offset and text node recorded when the cursor instruction was read; content
                    // elements are not valid owners, so their instructions remain pending.
                    if (piData != null && piData.length() > 0) {
                        if (isValidPIOwner(key)) {
                            // pass cursor_pos and cursor_child so that
                            // multiple ending tags or character data
                            // are not confused
                            processInternalPIWithinElement(piData, b.ppeer,
                                    cursor_pos, cursor_child);
                            piData = "";
                        }
                    }

                    // made it here; now things are ok
                    if (buf.length() > 0) {
                        // The last flush trims one leading space when the box has no data yet and
                        // one trailing space, without carrying it over, since no further text
                        // follows in this element.
                        if (b.getAData().length() == 0 && buf.length() > 1
                                && buf.charAt(0) == ' ') {
                            buf = buf.substring(1);
                        }
                        if (buf.length() > 1
                                && buf.charAt(buf.length() - 1) == ' ') {
                            buf = buf.substring(0, buf.length() - 1);
                        }
                        b.addData(buf);
                    }

                    // postprocess the selected data for an EEquation
                    if (b.ppeer != null && b.ppeer.my_view instanceof EEquation
                            && b.ppeer.getNumChildren() > 0)// box is not a token
                    // element
                    {
                        // A container that was reversed while it was open is selected as a whole
                        // and becomes the right end of the selection; one that is only under an
                        // active highlight becomes the left end.
                        EEquation equation = (EEquation) b.ppeer.my_view;
                        if (b.ppeer.isReverseVideo()) {
                            b.ppeer.setReverseVideoRecursive(true);
                            equation.rightmostSelection = b.ppeer;
                            if (debug) {
                                System.out.println("select full house: " + b.ppeer);
                            }

                        } else if (inHLMode == true) {
                            b.ppeer.setReverseVideoRecursive(true);
                            equation.leftmostSelection = b.ppeer;
                            if (debug) {
                                System.out.println("select full house: " + b.ppeer);
                            }

                        }
                    }

                    // Closing the math element (key 1) ends math mode, so later comments and
                    // foreign text are no longer recorded.
                    if (key == 1) {
                        inMathMode = false;
                    }
                    done = true;
                    break;
                }
                // add the data to the box
                if (buf.length() != 0) {
                    // Before a start tag, buf loses one leading and one trailing space whatever
                    // the box already holds, so " a " is added as "a" and nothing is carried over.
                    if (buf.length() > 1 && buf.charAt(0) == ' ')
                        buf = buf.substring(1);
                    if (buf.length() > 1 && buf.charAt(buf.length() - 1) == ' ')
                        buf = buf.substring(0, buf.length() - 1);
                    b.addData(buf);
                    buf = "";
                }
                if (ebuf.length() > 0) {
                    this.processNonMathMLElement(b, ebuf, 11);
                    ebuf = "";
                }

                // The name token is pushed back so parseTag can read it through
                // processTagWithNamespace; pending instructions are passed along so they can
                // attach to the element about to be built.
                st.pushBack();
                if (piData != null && piData.length() > 0) {
                    parseTag(b, piData);
                } else {
                    parseTag(b);
                }
                break;

            default:
                // Text before any start tag is discarded; text whose innermost open tag is not in
                // the dictionary goes to ebuf and is stored as foreign text.
                if (start_tag_stack.isEmpty())
                    break;

                // text inside a non-MathML element is collected separately
                if (MathMLDictionary.getKeyword((String) start_tag_stack
                        .peek()) == -1) {
                    ebuf = ebuf + tk.sval;
                } else {
                    buf = buf + tk.sval;
                }

                break;

            }
        }

        // base on element type check number of children
        String tagname = ((ContentBox) b).name;
        // Child counts are checked only after the content is read: an mfrac with one child or an
        // msubsup with two fails, and an maction with no children fails. The root box has no name
        // and skips these checks.
        if (tagname != null) {

            if (tagname.equals("mfrac") || tagname.equals("mroot")
                    || tagname.equals("msub") || tagname.equals("msup")
                    || tagname.equals("munder") || tagname.equals("mover")) {
                if (b.getNumChildren() != 2) {
                    throw new ParseException(Messages.getString(
                            "The <{0}> element requires exactly two children",
                            tagname), st);
                }
            } else if (tagname.equals("msubsup") || tagname.equals("munderover")) {
                if (b.getNumChildren() != 3) {
                    throw new ParseException(Messages.getString(
                            "The <{0}> element requires exactly three children",
                            tagname), st);
                }
            } else if (tagname.equals("maction") || tagname.equals("mlabeledtr")
                    || tagname.equals("mmultiscripts")) {
                if (b.getNumChildren() == 0) {

                    throw new ParseException(
                            Messages
                                    .getString(
                                            "The <{0}> element must contain at least one child",
                                            tagname), st);
                }
            }
        } else {
            // On the root, parsing can stop at </math> with input left over; the rest is read to
            // EOF, and if it is exactly "<?cursor?>" the cursor is placed at the end of the root.
            if (b.ppeer == b.my_view.root) {
                // remaining tokens are processed here
                String remaining = "";
                tk = st.nextToken();
                while (tk != null) {
                    if (tk.ttype == -1) {
                        break;
                    }
                    remaining += tk.sval;
                    tk = st.nextToken();
                }

                if (remaining.startsWith("<?") && remaining.endsWith("?>")) {
                    if (remaining.equals("<?cursor?>")
                            && b.my_view instanceof EEquation) {
                        EEquation equation = (EEquation) b.my_view;
                        equation.setCursorOwner(b.ppeer);
                        equation.setCursorAtBegin(false);
                    }
                }
            }
        }

    }

    private void parseTag(Box b) throws ParseException {
        // Used when no instructions are pending; it is the same as passing null.
        parseTag(b, null);
    }

    /**
     * The tag name is pushed before anything else, so that an empty element can be popped by
     * parseParam or the foreign-element branch, and so that the end-tag branch of parseSequence
     * can match it.
     */
    private void parseTag(Box b, String tagWithPI) throws ParseException {
        // get the tag name with namespace data allowed
        String[] tagData = processTagWithNamespace(false);
        String tmpS = tagData[0];
        String info_tmp = tagData[1];
        short key = MathMLDictionary.getKeyword(tmpS);
        start_tag_stack.push(tmpS);
        Token tk;

        // For a foreign start tag the raw text, attributes included, is collected up to '>'; "/>"
        // pops the tag because no end tag will follow, and reaching '<' or EOF first is an error.
        if (key == -1) {
            // collect the whole start tag of a non-MathML element
            boolean done = false;

            tk = st.nextTokenOrSep();
            while (tk.ttype != '<' && tk.ttype != -1) {
                info_tmp += tk.sval;
                if (tk.ttype == '>') {
                    done = true;
                    break;
                }
                if (tk.ttype == '/') {
                    done = true;
                    tk = st.nextToken();
                    if (tk.ttype != '>')
                        throw new ParseException(Messages
                                .getString("malformed empty element"), st);
                    info_tmp += ">";
                    // pop tag
                    start_tag_stack.pop();
                    break;
                }
                tk = st.nextTokenOrSep();
            }

            if (done == false) {
                throw new ParseException(Messages
                        .getString("missing closing '>'"), st);
            }
        }

        // skip the branches
        // when the cursor is located in the token element that directly owns B
        // or in the parent of B
        if (key == -1 && isTokenElement((ContentBox) b)) {
            // A foreign element directly inside an mi, mn or mtext box keeps the instructions
            // pending in piData for that box's end tag; otherwise the pending copy is cleared,
            // because tagWithPI now carries them to this element.
            tagWithPI = null;
        } else {
            if (tagWithPI != null)
                piData = "";
        }

        // An hlstart before a valid owner switches highlight mode on, so boxes entered from here
        // on are reversed as parseSequence reaches them.
        if (tagWithPI != null && isValidPIOwner(key)) {
            // the start of highlighted area denotes an element as a whole
            if (tagWithPI.indexOf("<?hlstart?>") > -1) {
                this.inHLMode = true;
                if (debug) {
                    System.out.println("in parseTag()...");
                    System.out.println("start the highlight mode for "
                            + tmpS);
                    System.out.println("real selection for this node will happen later");
                }
            }
        }

        ContentBox cb;
        switch (key) {
        case 1: // math
            // The math element's attributes are stored on the current box rather than on a new
            // child and copied to its peer, and no parseSequence is started, so the math content
            // is read by the caller's loop.
            parseParam(b, tmpS, false);
            if (b.ppeer != null) {
                b.ppeer.setAttributeList(b.getAttributeList());
            }
            inMathMode = true;
            break;

        // presentation elements
        case 2:
        // These presentation keys each build a ContentBox with -1 as its third argument and go to
        // process_pr, which chooses the peer class by the same key.
        case 3:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 72:
        case 73:
        case 343:
            process_pr(b, new ContentBox(b, key, -1), tmpS);
            break;

        case 23: // table: wrap stray children into rows
            // After the table content is parsed, each child that is not an MTr is wrapped in its
            // own row and cell, so <mtable><mi>x</mi></mtable> becomes mtable, mtr, mtd, mi.
            cb = new ContentBox(b, key, -1);
            process_pr(b, cb, tmpS);
            wrapMatrixRows(cb.ppeer);
            break;

        case 24: // rows: wrap stray children into cells
        case 31:
            // Keys 24 and 31 both wrap stray children into cells; process_pr builds an MTr for 24
            // and an MLabeledTr for 31.
            cb = new ContentBox(b, key, -1);
            process_pr(b, cb, tmpS);
            wrapMatrixCells(cb.ppeer);
            break;

        case 25: // cell
            cb = new ContentBox(b, key, -1);
            process_pr(b, cb, tmpS);
            // The check runs once the whole cell is built, so a <maligngroup/> placed after other
            // content anywhere in the cell fails.
            if (!checkGroupAlignPositions(cb.ppeer)) {
                throw new ParseException(Messages
                        .getString("<maligngroup/> must precede other content in <mtd>"),
                        st);
            }
            break;

        case 70: // none
            if (!((ContentBox) b).name.equals("mmultiscripts")) {
                throw new ParseException(Messages
                        .getString("<none/> encountered outside of mmultiscripts environment"),
                        st);
            }
            process_pr(b, new ContentBox(b, key, -1), tmpS);
            break;

        case 71: // mprescripts
            // <mprescripts/> is likewise accepted only directly inside mmultiscripts; process_pr
            // then marks the end of the postscripts instead of adding a peer.
            if (((ContentBox) b).name.equals("mmultiscripts")) {
                process_pr(b, new ContentBox(b, key, -1), tmpS);
                break;
            }
            throw new ParseException(Messages
                    .getString("<mprescripts/> encountered outside of mmultiscripts environment"),
                    st);

        // content elements
        case 101:
        // Content keys are grouped by the third argument given to the ContentBox; each group goes
        // to process_empty_ct, which parses attributes and content the same way as process_ct.
        case 102:
        case 103:
        case 104:
        case 105:
        case 109:
        case 110:
        case 111:
            process_empty_ct(b, new ContentBox(b, key, 201), tmpS);
            break;

        case 106:
        case 107:
        case 108:
        case 112:
        case 162:
        case 198:
            process_empty_ct(b, new ContentBox(b, key, 200), tmpS);
            break;

        case 113:
        case 115:
        case 116:
        case 128:
        case 137:
        case 138:
        case 139:
        case 140:
        case 141:
        case 142:
        case 143:
        case 144:
        case 145:
        case 146:
        case 147:
        case 148:
        case 149:
        case 150:
        case 151:
        case 159:
        case 160:
        case 161:
        case 192:
        case 193:
        case 195:
        case 196:
        case 197:
        case 268:
        case 269:
        case 270:
        case 271:
        case 272:
        case 275:
        case 276:
        case 290:
        case 291:
        case 292:
        case 293:
        case 294:
        case 295:
        case 296:
        case 297:
        case 298:
        case 299:
        case 300:
        case 333:
        case 334:
        case 335:
            process_empty_ct(b, new ContentBox(b, key, 203), tmpS);
            break;

        case 114: // sep
            // The sep element builds a ContentBox but is handled by process_sep, which adds no
            // child.
            process_sep(b, new ContentBox(b, key, 202), tmpS);
            break;

        case 117:
        case 118:
        case 119:
        case 120:
        case 121:
        case 166:
        case 190:
        case 267:
        case 277:
        case 278:
        case 279:
        case 338:
            process_empty_ct(b, new ContentBox(b, key, 204), tmpS);
            break;

        case 122:
        case 123:
        case 124:
        case 125:
        case 126:
        case 153:
        case 154:
        case 155:
        case 156:
        case 157:
        case 158:
        case 163:
        case 164:
        case 165:
        case 167:
        case 168:
        case 191:
        case 266:
        case 273:
        case 274:
        case 339:
            process_empty_ct(b, new ContentBox(b, key, 205), tmpS);
            break;

        case 127:
        case 129:
        case 136:
        case 152:
            process_empty_ct(b, new ContentBox(b, key, 208), tmpS);
            break;

        case 130:
        case 134:
        case 135:
            process_empty_ct(b, new ContentBox(b, key, 207), tmpS);
            break;

        case 131:
        case 132:
        case 133:
            process_empty_ct(b, new ContentBox(b, key, 206), tmpS);
            break;

        case 169:
        case 170:
        case 171:
        case 172:
        case 173:
        case 174:
        case 175:
        case 176:
        case 177:
        case 178:
        case 179:
        case 180:
        case 181:
        case 182:
        case 183:
        case 184:
        case 185:
        case 186:
        case 187:
        case 188:
        case 189:
        case 194:
        case 250:
        case 336:
        case 337:
        case 340:
        case 341:
        case 342:
            // These content keys use 0 as the third argument and process_ct.
            process_ct(b, new ContentBox(b, key, 0), tmpS);
            break;

        case 251:
        case 252:
        case 253:
        case 254:
        case 255:
        case 256:
        case 257:
        case 258:
        case 259:
        case 260:
        case 261:
        case 262:
        case 263:
        case 264:
        case 265:
            process_empty_ct(b, new ContentBox(b, key, 0), tmpS);
            break;

        // MathML 3 elementary math elements
        case 350:
        case 351:
        case 352:
        case 353:
        case 354:
        case 355:
        case 356:
            // Keys 350 to 356 are rejected outright, so any such element ends the parse with an
            // error.
            throw new ParseException(Messages
                    .getString("The new MathML 3 elementary math elements are not yet supported"), st);

        default:
            // keep the unknown tag as a text node and continue parsing
            processNonMathMLElement(b, info_tmp, 11);
            break;
        }

        if (tagWithPI != null) {
            if (isValidPIOwner(key)) {
                Box bBox = null;
                // For the math element the instructions apply to the root peer; otherwise they
                // apply to the last thing added under b's peer, which is the trailing text node
                // when it sits after every child and the last child box otherwise.
                if (key == 1) // root of an equation, pointed by B.ppeer
                    bBox = b.ppeer;
                else {
                    // B is a ContentBox
                    Box c = null;
                    TextNode f = null;

                    c = (Box) b.ppeer.getLastChild();
                    if (b.ppeer.canDisplayTextNode()) {
                        f = b.ppeer.getLastTextNode();
                    }
                    if (f != null
                            && f.getPosInChildren() == b.ppeer.getNumChildren()) {
                        bBox = f;
                    } else {
                        bBox = c;
                    }
                }
                processInternalPIBeforeElement(tagWithPI, bBox);
            }
        }

    }

    // make the nodes...
    private void process_ct(Box b, ContentBox t, String tag, boolean empty)
            throws ParseException {

        t.name = tag;
        b.addChild(t);
        // The empty argument is not read; whether the element is empty comes from parseParam's
        // result, which is true only for "/>".
        boolean e = parseParam(t, tag, false);

        // apply tags always have children.. so
        // if an apply has no children then it is an error
        if (e & tag.equals("apply")) {
            throw new ParseException(Messages
                    .getString("The <apply> element requires at least one child."),
                    st);
        }
        t.empty = e;

        // add a copy to the presentation tree and link the two
        Box parentPeer = b.ppeer;
        // The presentation node is a copy of t added under the parent's peer, and t and the copy
        // point at each other through ppeer and cpeer.
        ContentBox pptb = (ContentBox) t.getCopy();
        parentPeer.addChild(pptb);

        // now make the copy the peer
        t.ppeer = pptb;
        pptb.cpeer = t;

        if (!e) {
            // The content is parsed into t, and t's accumulated character data is then copied onto
            // the presentation copy.
            parseSequence(t);
            pptb.addData(t.getAData());
        }

        try {
            // PeerConverter turns the presentation copy into its presentation form; its
            // PeerException is rethrown as a ParseException so callers see one error type with a
            // tokenizer position.
            PeerConverter.makeEquiv(pptb);
        } catch (PeerException e2) {
            throw new ParseException(e2.getMessage(), st);
        }
    }

    private void process_ct(Box b, ContentBox t, String tag)
            throws ParseException {
        // Passes false as the empty flag, which process_ct does not read.
        process_ct(b, t, tag, false);
    }

    private void process_empty_ct(Box b, ContentBox t, String tag)
            throws ParseException {
        // Passes true as the empty flag, which process_ct does not read, so these keys are parsed
        // the same way as the process_ct keys.
        process_ct(b, t, tag, true);
    }

    /**
     * Parse a presentation element and create its presentation peer.
     */
    private void process_pr(Box b, ContentBox t, String tag)
            throws ParseException {
        // t joins the content tree before its attributes are read, so parseParam writes onto a box
        // that is already in place.
        b.addChild(t);

        // empty is true only for "/>"; elements that need children (see isValidEmptyElement) may
        // not use that form.
        boolean empty = parseParam(t, tag, false);

        // check whether the empty element is allowed here,
        // if the 'empty' variable is true.

        if (empty && !isValidEmptyElement(tag))
            throw new ParseException(Messages.getString(
                    "The <{0}> element cannot be empty", tag), st);

        // The switch is on t.type, and its cases match the keys parseTag sends here.
        int key = t.type;
        boolean text_included = false;

        t.name = tag;
        Box parentPeer = b.ppeer;
        Box peer = null;
        // t.empty is reset and then set to true only for the kinds below that never hold content,
        // whatever syntax closed the tag.
        t.empty = false;

        // create the presentation peer of t
        switch (key) {
        // token elements
        case 2:
            // Token elements set text_included, so their character data is copied to the peer
            // after the content is parsed.
            text_included = true;
            peer = new MI(parentPeer);
            break;

        case 3:
            text_included = true;
            peer = new MN(parentPeer);
            break;

        case 4:
            text_included = true;
            peer = new MO(parentPeer);
            break;

        case 6:
            text_included = true;
            peer = new MText(parentPeer);
            break;

        case 7:
            t.empty = true;
            peer = new MSpace(parentPeer);
            break;

        case 8:
            text_included = true;
            peer = new MS(parentPeer);
            break;

        // generic container tags
        case 9:
            peer = new MStyle(parentPeer);
            break;
        case 10:
            peer = new MError(parentPeer);
            break;
        case 11:
            peer = new MPhantom(parentPeer);
            break;
        case 12:
            peer = new MRow(parentPeer);
            break;
        case 13:
            peer = new MFrac(parentPeer);
            break;
        case 14:
            peer = new MSqrt(parentPeer);
            break;
        case 15:
            peer = new MRoot(parentPeer);
            break;

        case 16:
            peer = new MSub(parentPeer);
            break;
        case 17:
            peer = new MSup(parentPeer);
            break;
        case 18:
            peer = new MSubsup(parentPeer);
            break;
        case 19:
            peer = new MUnder(parentPeer);
            break;
        case 20:
            peer = new MOver(parentPeer);
            break;
        case 21:
            peer = new MUnderover(parentPeer);
            break;
        case 22:
            peer = new MMultiscripts(parentPeer);
            break;

        case 23:
            peer = new MTable(parentPeer);
            break;

        case 24:
            peer = new MTr(parentPeer);
            break;

        case 25:
            peer = new MTd(parentPeer);
            break;

        case 26:
            peer = new MAction(parentPeer);
            break;

        case 27:
            peer = new MFenced(parentPeer);
            break;

        case 28:
            peer = new MPadded(parentPeer);
            break;

        case 29:
            peer = new MEnclose(parentPeer);
            break;

        case 30:
            t.empty = true;
            peer = new MSpace(parentPeer);
            break;

        case 31:
            peer = new MLabeledTr(parentPeer);
            break;

        case 70:
            t.empty = true;
            // none and mprescripts get plain Box peers.
            peer = new Box(parentPeer);
            break;

        case 71:
            t.empty = true;
            peer = new Box(parentPeer);
            break;

        case 72:
            t.empty = true;
            peer = new MAlignGroup(parentPeer);
            break;

        case 73:
            t.empty = true;
            peer = new MAlignMark(parentPeer);
            break;

        case 343:
            t.empty = true;
            // A template peer is registered with its owning EEquation, when there is one, as well
            // as added to the tree below.
            Template template = new Template(parentPeer);
            peer = template;
            Document doc = parentPeer.getOwnerDocument();
            if (doc instanceof EEquation) {
                EEquation eeq = (EEquation) doc;
                eeq.addTemplate(template);
            }
            break;

        default:
            break;
        }

        // mprescripts is not put in the presentation tree; it tells the enclosing MMultiscripts
        // peer that the postscripts are finished and leaves t without a peer. The cast relies on
        // the mmultiscripts check in parseTag.
        if (key != 71) {
            parentPeer.addChild(peer);
            t.ppeer = peer;
            peer.cpeer = t;
        } else {
            ((MMultiscripts) parentPeer).postscripts_done();
            t.ppeer = null;
        }

        // Attributes are copied to the peer before the content is parsed, so children built later
        // see a fully configured parent.
        peer.setAttributeList(t.getAttributeList());

        if (t.empty)
            peer.setEmptyElement(true);

        // MAction is initialised after its attributes are set but before its children are parsed.
        if (t.type == 26)
            ((MAction) peer).init();

        // Content is parsed only when the tag was not closed with "/>"; a token element's text
        // reaches its peer only through this path.
        if (!empty) {
            parseSequence(t);

            if (text_included)
                peer.addData(t.getAData());
        }
    }

    private void process_sep(Box b, ContentBox t, String tag)
            throws ParseException {
        // parseParam is called with empty set, so sep must be written as "<sep/>"; it is recorded
        // as the literal text "<sep/>" in the parent's data and t is never added to the tree.
        parseParam(t, tag, true);
        b.addData("<sep/>");
    }

    private void wrapMatrixRows(Box matrix) {
        Box row = null;

        // Each stray child is removed, wrapped in a new MTr whose contents are wrapped into cells,
        // and put back at the same index, so the child count stays the same and i stays valid. Two
        // adjacent stray children become two separate rows.
        for (int i = 0; i < matrix.getNumChildren(); i++) {

            if (!(matrix.getChild(i) instanceof MTr)) {

                // wrap this child in an MTr
                Box newChild = matrix.removeChildAt(i);
                row = new MTr(matrix);
                newChild.setParent(row);
                row.addChild(newChild);

                wrapMatrixCells(row);

                matrix.insertChildAt(row, i);
            }
        }
    }

    private String toUnicode(String theValue) {
        StringBuffer returnText = new StringBuffer();

        // Each "&name;" is replaced by EntityNames.get(name) and the index jumps to the ';', so
        // "a&lt;b" becomes "a", the lookup for "lt", then "b"; other characters are copied one by
        // one.
        for (int a = 0; a < theValue.length(); a++) {
            char thisChar = theValue.charAt(a);
            if (thisChar != '&') {
                returnText.append(thisChar);
            } else {
                // replace an entity reference by its character
                int semiColonPos = theValue.indexOf(';', a);
                if (semiColonPos > 0) {
                    returnText.append(EntityNames.get(theValue.substring(a + 1,
                            semiColonPos)));
                    a = semiColonPos;
                } else {
                    a += 1;
                }
            }
        }

        return returnText.toString();
    }

    /**
     * Wrap every child of the given row that is not an MTd into an MTd.
     * 
     * @param row
     *            the row to fix
     */
    private void wrapMatrixCells(Box row) {
        Box cell = null;

        // As with rows, a stray child is replaced in place at the same index by a new MTd that
        // holds it, so each stray child gets its own cell and the loop index stays valid.
        for (int i = 0; i < row.getNumChildren(); i++) {

            if (!(row.getChild(i) instanceof MTd)) {

                // wrap this child in an MTd
                Box newChild = row.removeChildAt(i);
                cell = new MTd(row);
                newChild.setParent(cell);
                cell.addChild(newChild);
                row.insertChildAt(cell, i);
            }
        }
    }

    /**
     * Check all children of the given cell for group aligns and if present, check
     * that a group align comes first in the cell.
     *  
     * @param mtd the mtd cell to check.
     * @return true if the cell has no group align, or if the first child or its
     *         leftmost descendant is a group align.
     */
    private boolean checkGroupAlignPositions(Box mtd) {
        // First the whole cell is searched; only if an align group exists must the first child
        // lead to one. For an mtd holding an mrow that starts with maligngroup the result is true,
        // and for mi followed by maligngroup it is false. An empty cell never reaches getChild(0)
        // and passes.
        boolean hasGroupAlign = false;
        for (int i = 0; i < mtd.getNumChildren(); i++) {
            hasGroupAlign |= hasAlignGroups(mtd.getChild(i));
        }
        if (hasGroupAlign) {
            return isAlignGroupFirst(mtd.getChild(0));
        }
        return true;
    }

    /**
     * Check if a given group or any descendants is a group align.
     * @param box the group to check.
     * @return true if the group is a group align or contains a group align,
     *         otherwise false. 
     */
    private boolean hasAlignGroups(Box box) {
        // Depth-first search that returns as soon as any align group is found.
        if (box instanceof MAlignGroup) {
            return true;
        }
        for (int i = 0; i < box.getNumChildren(); i++) {
            if (hasAlignGroups(box.getChild(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check whether the given element or its left most descendant is a group 
     * align.
     * @param box the element to check.
     * @return true if the given element or its left most descendant is
     *         a group align, otherwise false.  
     */
    private boolean isAlignGroupFirst(Box box) {
        // Follows only first children, so an align group nested as the second child of the first
        // child does not count as first.
        if (box instanceof MAlignGroup) {
            return true;
        }
        if (box.getNumChildren() > 0) {
            return isAlignGroupFirst(box.getChild(0));
        }
        return false;
    }

    // check the value of the style attribute and parse its content if it's necessary
    private void processCSS(Box box) {
        // The style text (key 65) is first copied to the peer. Rules are split on ';' only when
        // the text before the first '{' is all whitespace, which includes text with no '{' at all;
        // every piece, and the tail after the last ';', goes to processCSSRule. For example
        // "color:red; font-size:12pt" yields two rules.
        String styleClassData = box.getExplicitAttribute((short) 65);

        if (styleClassData != null && styleClassData.length() != 0) {
            box.ppeer.setAttributeByKey((short) 65, styleClassData);
            // only rules with nothing but whitespace before '{' are processed
            int index = styleClassData.indexOf("{");
            for (int i = 0; i < index; i++) {
                char c = styleClassData.charAt(i);
                if (!Character.isWhitespace(c)) {
                    return;
                }
            }

            int index0 = 0;
            index = styleClassData.indexOf(";");
            while (index > 0) //index is the ending position
            {
                String tmpS = styleClassData.substring(index0, index);
                index0 = index + 1;
                index = styleClassData.indexOf(";", index + 1);
                processCSSRule(box, tmpS);
            }
            String tmpS = styleClassData.substring(index0);
            processCSSRule(box, tmpS);
        }
    }

    private void processCSSRule(Box box, String oneRule) {
        String attrName = "";
        String attrValue = "";
        // Normalisation yields "name:value" or "" for a malformed rule; an empty result leaves
        // attrName empty, so none of the branches below match and the rule is ignored.
        oneRule = normalizeRule(oneRule);

        if (oneRule.length() > 0) {
            //get the attribute name and value
            int index0;
            index0 = oneRule.indexOf(":");
            attrName = oneRule.substring(0, index0);
            attrValue = oneRule.substring(index0 + 1);
        }

        // unsupported rules are ignored
        if (attrName.equals("font-family")) {
            box.ppeer.attributeEnvironment.setAttribute((short) 3, attrValue);
        } else if (attrName.equals("font-style")) {
            if ("oblique".equals(attrValue))
                attrValue = "italic";
            box.ppeer.attributeEnvironment.setAttribute((short) 2, attrValue);
        } else if (attrName.equals("font-weight")) {
            if ("lighter".equals(attrValue) || "100".equals(attrValue)
                    || "200".equals(attrValue) || "300".equals(attrValue)
                    || "400".equals(attrValue))
                attrValue = "normal";
            box.ppeer.attributeEnvironment.setAttribute((short) 1, attrValue);
        } else if (attrName.equals("font-size")) {
            box.ppeer.attributeEnvironment.setAttribute((short) 0, attrValue);
        } else if (attrName.equals("color")) {
            box.ppeer.attributeEnvironment.setAttribute((short) 4, attrValue);
        } else if (attrName.equals("background")) {
            box.ppeer.attributeEnvironment.setAttribute((short) 17, attrValue);
        } else if (attrName.equals("display")) {
            String tmpValue = ("inline".equals(attrValue)) ? "false" : "true";
            box.ppeer.attributeEnvironment.setAttribute((short) 21, tmpValue);
        }

    }

    /**
     * Reduce a CSS rule to the form "name:value", or return "" if the rule is
     * not well formed.
     */
    private String normalizeRule(String oneRule) {
        // Only the first ':' is used. For " { color : red } ", the name is read backwards from ':'
        // past spaces up to a space or '{', giving "color"; the value skips leading spaces and
        // drops trailing spaces and '}', giving "red", so the result is "color:red".
        if (oneRule == null) {
            return "";
        }

        int index0;
        int index00 = 0;
        int index01;
        boolean flag1 = false;
        char c1;
        StringBuffer sb1 = new StringBuffer();

        index0 = oneRule.indexOf(":");
        // No ':' at all means the text is not a rule.
        if (index0 == -1) {
            // illegal format of CSS rules
            oneRule = "";
            return oneRule;
        }
        // rectify the name part of a CSS rule
        index01 = index0 - 1;
        while (index01 > -1 && flag1 == false) {
            c1 = oneRule.charAt(index01);

            if (!Character.isWhitespace(c1) && index00 == 0)
                index00 = 1;
            if ((Character.isWhitespace(c1) || c1 == '{') && index00 != 0)
                flag1 = true;
            if (index00 != 0 && flag1 == false)
                sb1.insert(0, c1);
            index01--;
        }
        // Only whitespace before the ':' means there is no name, as in " : red".
        if (index01 == -1 && index00 == 0) {
            // illegal CSS rule
            oneRule = "";
            return oneRule;
        } else {
            sb1.append(':');
        }

        //rectify the value part of a CSS rule
        index01 = index0 + 1;
        while (index01 < oneRule.length()
                && Character.isWhitespace(oneRule.charAt(index01)))
            index01++;

        // Only whitespace after the ':' means there is no value.
        if (index01 == oneRule.length()) {
            oneRule = "";
            return oneRule;
        }

        index00 = index01;
        index01 = oneRule.length() - 1;
        // Trailing '}' and whitespace are trimmed, but the scan stops at the ':'; reaching it, as
        // in "color:}", means the value was empty.
        while ((oneRule.charAt(index01) == '}' || Character
                .isWhitespace(oneRule.charAt(index01)))
                && oneRule.charAt(index01) != ':') {
            index01--;
        }

        if (oneRule.charAt(index01) == ':') {
            oneRule = "";
            return oneRule;
        }

        sb1.append(oneRule.substring(index00, index01 + 1));

        return sb1.toString();
    }

    private boolean isValidPIOwner(short tagKey) {
        // Foreign elements (-1), the math element and the presentation keys can own cursor and
        // highlight instructions; content keys and none (70) return false, so instructions before
        // or inside them stay pending.
        switch (tagKey) {
        case -1:
            return true;
        case 1:
        case 2:
        case 3:
        case 4:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 18:
        case 19:
        case 20:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 30:
        case 31:
        case 71:
        case 72:
        case 73:
        case 343:
            return true;
        default:
            return false;
        }
    }

    /**
     * Apply the cursor and highlight processing instructions in tagWithPI to
     * the element whose end tag has just been read.
     */
    private void processInternalPIWithinElement(String tagWithPI,
            Box finalSelection, int cursor_pos, TextNode realCursorLocation) {
        // A cursor instruction takes precedence over any highlight instruction in the same string.
        // A box with no children owns the cursor itself: for type 2 a displayable text node at the
        // recorded spot is preferred, otherwise the recorded offset is used; other leaves put the
        // cursor at the start only when the offset is 0.
        if (tagWithPI.indexOf("<?cursor?>") > -1) {
            if (finalSelection != null
                    && finalSelection.my_view instanceof EEquation) {
                EEquation t = (EEquation) finalSelection.my_view;
                if (finalSelection.getNumChildren() == 0) {
                    // token box
                    t.setCursorOwner(finalSelection);
                    if (finalSelection.type == 2) {
                        TextNode selectedTn = findValidCursorOwner(realCursorLocation);
                        if (selectedTn != null) {
                            t.setCursorOwner(selectedTn);
                        } else {
                            t.setCursorPosInOwner(cursor_pos);
                        }

                    } else {
                        if (cursor_pos == 0) {
                            t.setCursorAtBegin(true);
                        } else {
                            t.setCursorAtBegin(false);
                        }
                    }
                } else // proper box
                {
                    // prefer a displayable text node at the end of the box,
                    // otherwise the last child
                    TextNode possibleOwner = null;
                    // A container gives the cursor to its trailing text node when that node comes
                    // after every child and is displayable, or to a displayable peer at the same
                    // spot, and otherwise to its last child.
                    TextNode tailTn = finalSelection.getLastTextNode();
                    if (tailTn != null
                            && tailTn.getPosInChildren() == finalSelection
                                    .getNumChildren()) {
                        possibleOwner = findValidCursorOwner(tailTn);
                    }
                    if (possibleOwner != null) {
                        t
                                .setCursorOwner(possibleOwner);
                    } else {
                        t.setCursorOwner((Box) finalSelection.getLastChild());
                    }
                }

                if (debug) {
                    System.out.println("set the cursor owner: " + t.getCursorOwner());
                    System.out.println("cursor position in data: " + t.getCursorPosInOwner());
                }
            }
        } else if (tagWithPI.indexOf("<?hlstart?>") > -1
                && tagWithPI.indexOf("<?hlend?>") > -1) {
            // hlstart and hlend inside the same element select just that element as both ends of
            // the selection, and highlight mode is not changed.
            if (finalSelection != null
                    && finalSelection.my_view instanceof EEquation) {
                EEquation t = (EEquation) finalSelection.my_view;
                finalSelection.setReverseVideoRecursive(true);
                t.haveSelection = true;
                t.leftmostSelection = finalSelection;
                t.rightmostSelection = finalSelection;
                if (debug) {
                    System.out.println("select part of the data: " + finalSelection);
                }
            }
        } else if (tagWithPI.indexOf("<?hlstart?>") > -1) {
            // A lone hlstart starts the selection at this element and turns highlight mode on so
            // that following boxes are reversed as they are entered.
            if (finalSelection != null
                    && finalSelection.my_view instanceof EEquation) {
                EEquation t = (EEquation) finalSelection.my_view;
                finalSelection.setReverseVideoRecursive(true);
                t.haveSelection = true;
                t.leftmostSelection = finalSelection;
                inHLMode = true;
                if (debug) {
                    System.out.println("in parseSequence()...");
                    System.out
                            .println("select the start of selection: " + finalSelection);
                }
            }
        } else if (tagWithPI.indexOf("<?hlend?>") > -1) {
            if (finalSelection != null
                    && finalSelection.my_view instanceof EEquation) {
                EEquation t = (EEquation) finalSelection.my_view;
                // A lone hlend on a leaf reverses only that leaf and makes it the right end of the
                // selection.
                if (finalSelection.getNumChildren() == 0) {
                    finalSelection.setReverseVideo(true);
                    t.rightmostSelection = finalSelection;
                    System.out.println("in parseSequence()...");
                    System.out
                            .println("select the end of selection: " + finalSelection);
                } else {
                    // the simple situation
                    if (finalSelection.isReverseVideo()) {
                        finalSelection.setReverseVideoRecursive(true);
                        t.rightmostSelection = finalSelection;
                    } else {
                        String parentClass = finalSelection.getClass().getName();
                        if (t.leftmostSelection == finalSelection.getChild(0)
                                && !parentClass
                                        .equals("welmefen.schema.MSqrt")
                                && !parentClass
                                        .equals("welmefen.schema.MEnclose")) {
                            finalSelection.setReverseVideoRecursive(true);
                            t.leftmostSelection = finalSelection;
                            t.rightmostSelection = finalSelection;
                        } else {
                            t.rightmostSelection = (Box) finalSelection
                                    .getLastChild();
                        }
                    }
                }

                // Highlight mode ends whichever branch ran above.
                inHLMode = false;
            }
        }
    }

    private void processInternalPIBeforeElement(String tagWithPI, Box box) {
        // d is the parent, f its last child and h its last text node; together they are used to
        // find p, the selectable node that stands just before box in d.
        Box d = box.getParent();
        Box f = null;
        TextNode h = null;
        if (d != null) {
            f = (Box) d.getLastChild();
            if (d.canDisplayTextNode()) {
                h = d.getLastTextNode();
            }
        }

        // the selectable node of d that stands right before box
        Box p = null;
        // For a text node, a displayable peer at the same child index is used, otherwise the last
        // child of d whose box ID is below the node's child index. For an element, text nodes
        // after it are skipped, a displayable one at its index is used, and otherwise its previous
        // sibling.
        if (box instanceof TextNode) {
            TextNode ttn = findValidCursorOwner(((TextNode) box)
                    .getPrevPeer());
            if (ttn != null
                    && ttn.getPosInChildren() == ((TextNode) box)
                            .getPosInChildren()) {
                p = ttn;
            } else {
                p = f;

                while (p != null
                        && p.getBoxID() >= ((TextNode) box).getPosInChildren())
                    p = (Box) p.getPreviousSibling(false);
            }
        } else {
            if (d != null) {
                while (h != null
                        && h.getPosInChildren() > box.getBoxID())
                {
                    h = h.getPrevPeer();
                }

                TextNode ttn = findValidCursorOwner(h);
                if (ttn != null
                        && ttn.getPosInChildren() == box.getBoxID()) {
                    p = ttn;
                } else {
                    p = (Box) box
                            .getPreviousSibling(false);
                }
            }
        }

        if (tagWithPI.indexOf("<?cursor?>") > -1) {
            if (box != null && box.my_view instanceof EEquation) {
                EEquation t0 = (EEquation) box.my_view;

                // Cursor placement: with no parent, at the start of box; with a node before it, at
                // the end of that node; for a non-displayable text node, at the start of the
                // parent; otherwise at the start of box.
                if (d == null) {
                    t0.setCursorOwner(box);
                    t0.setCursorAtBegin(true);
                } else if (p != null) {
                    t0.setCursorOwner(p);
                    t0.setCursorAtBegin(false);
                } else if (box instanceof TextNode
                        && ((TextNode) box).isDisplayable() == false) {
                    t0.setCursorOwner(d);
                    t0.setCursorAtBegin(true);
                } else {
                    t0.setCursorOwner(box);
                    t0.setCursorAtBegin(true);

                }

                if (debug) {
                    System.out.println("set the cursor owner: " + t0.getCursorOwner());
                    System.out.println("cursor at begin: " + t0.isCursorAtBegin());
                }
            }
        } else if (tagWithPI.indexOf("<?hlstart?>") > -1) {
            if (box != null && box.my_view instanceof EEquation) {
                EEquation t0 = (EEquation) box.my_view;
                boolean status1a = true;
                // A non-displayable text node is not marked as the selection start, but the debug
                // trace still reports it.
                if (box instanceof TextNode
                        && ((TextNode) box).isDisplayable() == false) {
                    status1a = false;
                }

                if (status1a == true) {
                    box.setReverseVideoRecursive(true);
                    t0.haveSelection = true;
                    t0.leftmostSelection = box;
                }
                if (debug) {
                    System.out.println("in parseTag()...");
                    System.out.println("select the start of selection (delayed): " + box);
                }

            }
        } else if (tagWithPI.indexOf("<?hlend?>") > -1) {
            if (box != null && box.my_view instanceof EEquation) {
                EEquation t0 = (EEquation) box.my_view;
                // The end of the selection is the node just before box, and box itself is
                // un-reversed because it lies after the highlighted range; highlight mode then
                // ends.
                if (p != null) {
                    t0.rightmostSelection = p;
                }
                box.setReverseVideoRecursive(false);

                inHLMode = false;
                if (debug) {
                    System.out.println("in parseTag()...");
                    System.out.println("signal the end of selection: " + p);
                }
            }
        }
    }

    private TextNode findValidCursorOwner(TextNode startTN) {
        // A displayable node is returned as it is. Otherwise the search walks back through earlier
        // peers only while they share the same UData offset and child index, returns the first
        // displayable one, and gives null at the first peer in another spot or when the input is
        // null.
        if (startTN != null) {
            if (startTN.isDisplayable() == true) {
                return startTN;
            } else {
                // look back among peers at the same position
                TextNode ttn = startTN;
                int a1 = ttn.getPosInUData();
                int a2 = ttn.getPosInChildren();
                for (ttn = ttn.getPrevPeer(); ttn != null; ttn = ttn
                        .getPrevPeer()) {
                    if (a1 == ttn.getPosInUData()
                            && a2 == ttn.getPosInChildren()) {
                        if (ttn.isDisplayable() == true) {
                            return ttn;
                        }
                    } else {
                        return null;
                    }
                }
            }
        }
        return null;
    }

    private void processNonMathMLElement(Box b, String info, int info_type) {
        // The text is recorded on both the content box and its peer, so it needs a peer, math mode
        // and text other than a single space. Callers pass kind 9 for instructions, 10 for
        // comments or doctypes and 11 for foreign element text.
        Box bb = b.ppeer; // get the presentation peer
        if (bb == null)
            return;
        if (inMathMode == false)
            return;
        if (info.equals(" "))
            return;

        // The new node is placed by b's AData and UData lengths and its child count at this
        // moment, which fixes where the text sits among the character data and children.
        int pos1 = b.getAData().length();
        int pos2 = b.getUData().length();
        TextNode tlast = b.getLastTextNode();

        // append to the last text node if it is of the same kind and
        // at the same position
        if (tlast != null && tlast.getKind() == info_type) {
            if (bb.type == 2) {
                if (tlast.getPosInUData() == pos2) {
                    tlast.appendText(info);
                    ((TextNode) tlast.ppeer).appendText(info);
                    return;
                }
            } else {
                if (tlast.getPosInChildren() == bb.getNumChildren()) {
                    tlast.appendText(info);
                    ((TextNode) tlast.ppeer).appendText(info);
                    return;
                }
            }
        }

        TextNode t;

        t = new TextNode(b);
        t.setKind(info_type);
        t.setText(info);
        t.setPosInAData(pos1);
        t.setPosInUData(pos2);
        t.setPosInChildren(b.getNumChildren());
        b.addTextNode(t);

        TextNode ttokenElemental = new TextNode(bb);
        ttokenElemental.setKind(info_type);
        ttokenElemental.setText(info);
        ttokenElemental.setPosInAData(pos1);
        ttokenElemental.setPosInUData(pos2);
        ttokenElemental.setPosInChildren(bb.getNumChildren());
        bb.addTextNode(ttokenElemental);
        // The content-side node points at its presentation twin so later merges can append to
        // both.
        t.ppeer = ttokenElemental;
    }

    private boolean isTokenElement(ContentBox box) {
        // Only types 2, 3 and 6 (built as MI, MN and MText by process_pr) count; MO and MS do not.
        if (box.type != 2 && box.type != 3 && box.type != 6) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The returned array contains two values: tag name and tag text
     */
    private String[] processTagWithNamespace(boolean isEndTag)
            throws ParseException {
        // The name is lower-cased, and further tokens are joined until '>', '/', whitespace or
        // EOF. A ':' drops the prefix, so "<m:MFrac" gives the name "mfrac" while the raw text
        // keeps "<m:MFrac".
        Token tk = st.nextToken();
        String tagName = tk.sval;
        tagName = tagName.toLowerCase();
        String result = "<";
        String closing = "";
        if (isEndTag) {
            closing = "/";
        }
        result = result + closing + tk.sval;
        Token tmpTk = st.nextTokenOrSep();
        while (tmpTk.ttype != '>' && tmpTk.ttype != '/' && tmpTk.ttype != -2
                && tmpTk.ttype != -1) {

            if (tmpTk.ttype == (int) ':') {
                // a namespace prefix: the local name follows
                tk = st.nextToken();
                if (tk.ttype != -3) {
                    throw new ParseException(Messages
                            .getString("missing tag name"), st);
                } else {
                    tagName = tk.sval;
                    tagName = tagName.toLowerCase();
                    result = result + ":" + tk.sval;
                    tmpTk = st.nextTokenOrSep();
                }
            } else {
                tagName = tagName + tmpTk.sval.toLowerCase();
                result = result + tmpTk.sval;
                tmpTk = st.nextTokenOrSep();
            }
        }

        // Here, tmpTk must be ">", "/" or whitespace
        if (tmpTk.ttype == '>' || tmpTk.ttype == '/' || tmpTk.ttype == -2) {
            // The terminator is pushed back so the caller can read the attributes or the closing
            // '>'; EOF here means the tag was never closed.
            st.pushBack();
        } else {
            throw new ParseException(Messages.getString("missing closing '>'"),
                    st);
        }

        // tk is the first name token, or the local name after a ':', and it must be a word token.
        if (tk.ttype != -3) {
            throw new ParseException(Messages.getString("malformed tag name"), st);
        }

        String[] returned = { tagName, result };
        return returned;
    }

    private boolean isValidEmptyElement(String tag) {
        // These elements need children, so "/>" is refused for them by process_pr; all other tags,
        // mi and mrow included, may be empty.
        if (tag.equals("mfrac") || tag.equals("mroot") || tag.equals("msub")
                || tag.equals("msup") || tag.equals("munder")
                || tag.equals("mover") || tag.equals("msubsup")
                || tag.equals("munderover") || tag.equals("maction")
                || tag.equals("mlabeledtr") || tag.equals("mmultiscripts")) {
            return false;
        }
        return true;
    }
}
