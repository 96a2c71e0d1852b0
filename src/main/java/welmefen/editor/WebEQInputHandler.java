package welmefen.editor;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import welmefen.app.EEquation;
import welmefen.app.EquationCharacterCountEvent;
import welmefen.constants.AttributeConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MAlignGroup;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MRoot;
import welmefen.schema.MScripts;
import welmefen.schema.MSpace;
import welmefen.schema.MStyle;
import welmefen.schema.MSubsup;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.TextNode;
import welmefen.util.AttributeLinkList;
import welmefen.util.BoxUtilities;
import welmefen.util.EquationUtilities;
import welmefen.util.VersionInfo;

/**
 *  Interprets key input for the WebEQ editor based on the key code and the
 *  character typed, and edits the equation accordingly.
 */
public class WebEQInputHandler extends InputHandler implements AttributeConstants {
    /**
     * The editor is told to enable or disable its undo menu and to refresh after edits; every edit
     * also repaints through it.
     */
    private EditController editController;
    private EEquation equation;
    /**
     * These three fields hold the key event being handled. The private helpers read them instead
     * of taking parameters, so processEvent must set all three before any helper runs.
     */
    private int keyCode;
    private char keyChar;
    private boolean shiftDown;

    /**
     * A space typed after an operand inserts "invisible times"; elsewhere
     * (at the beginning, after an operator or a space-like box) it inserts
     * an "&ThinSpace;" in a new MText element.
     */
    public static final int ITAFTEROPERAND = 0;

    /**
     * A space always inserts an "invisible times" operator, unless the
     * cursor is already on one.
     */
    public static final int ITALWAYS = 1;

    /**
     * A space inserts an "&ThinSpace;" into a new MText element.
     */
    public static final int SPACEALWAYS = 2;

    /**
     * A space inserts nothing.
     *
     * @see #setSpacebarBehavior(int)
     */
    public static final int NONE = 3;

    /**
     * Values outside the four constants are not rejected; such a value makes a space outside
     * text-mode mtext insert nothing and beep.
     */
    private int spacebarBehavior = ITAFTEROPERAND;

    private boolean autoStretchy = true;
    private boolean autoFunctions = false;

    public WebEQInputHandler(EditController editController, EEquation equation) {
        this.editController = editController;
        this.equation = equation;
    }

    /**
     * Only the editor's undo menu state changes here; the undo data itself is stored by the
     * equation before each edit.
     */
    public void saveState() {
        editController.enableUndoMenu();
    }

    public void restoreState() {
        editController.disableUndoMenu();
    }

    public void processEvent(int keyCode, char keyChar, boolean shiftDown) {
        this.keyCode = keyCode;
        this.keyChar = keyChar;
        this.shiftDown = shiftDown;

        // Navigation and deletion keys are tested first, so Backspace and Delete still work once
        // the character limit is reached.
        if (isMovement()) {
            processMovement();
        } else if (isMSubsup()) {

            // Only the WebEQ product builds script templates from the keyboard.
            if (VersionInfo.getProduct().equals("WebEQ")) {
                processMSubsup();
            } else {
                // This branch runs before the character-count check, so these keys still insert
                // characters at the limit.
                if (keyChar == '^')
                    processMO();  // "^" is no longer the msubsup operator
                else
                    processMI();
            }

        } else {
            // stop accepting input once the maximum character count is reached
            if ((equation.getMaximumCharacterCount() > 0) && (equation.getCharacterCount() >= equation.getMaximumCharacterCount())) {
                // The listener is told on every key pressed at the limit, and the key is dropped
                // without a repaint.
                if (equation.getCharacterCountListener() != null) {
                    equation.getCharacterCountListener().maxCharacterCountReached(new EquationCharacterCountEvent(equation, equation.getCharacterCount()));
                }
                return;
            }
            // If we have a single, non letter character, it may be a
            // "terminal" element such as digits, "+", "-", "*", etc..
            if (isMI()) {
                // The order matters: isMI also accepts space characters and Enter, so both are
                // handled by processMI.
                processMI();
            } else if (isMN()) {
                processMN();
            } else if (isMO()) {
                // '^' is listed in isMO but is taken by isMSubsup first; it reaches processMO only
                // through the product check above.
                processMO();
            } else if (Character.isDefined(keyChar)) {  // Use Java2 Character class to check defined.
                // any other defined Unicode character
                processUnicodeData(keyChar);
            }
        }
    }

    /**
     * Used to set the behavior of the spacebar key on keyboards.
     * @param spacebarBehavior can be one of ITAFTEROPERAND (default)
     *     ITALWAYS SPACEALWAYS or NONE
     */
    public void setSpacebarBehavior(int spacebarBehavior) {
        this.spacebarBehavior = spacebarBehavior;
    }

    /**
     *  Gets the spacebarBehavior attribute of the WebEQInputHandler
     *  object
     *
     *@return    The spacebarBehavior value
     */
    public int getSpacebarBehavior() {
        return spacebarBehavior;
    }

    /**
     *  Sets the autoStretchy attribute of the WebEQInputHandler object
     *
     *@param  autoStretchy  The new autoStretchy value
     */
    public void setAutoStretchy(boolean autoStretchy) {
        this.autoStretchy = autoStretchy;
    }

    /**
     *  Gets the autoStretchy attribute of the WebEQInputHandler object
     *
     *@return    The autoStretchy value
     */
    public boolean getAutoStretchy() {
        return autoStretchy;
    }

    /**
     *  Sets the autoFunctions attribute of the WebEQInputHandler object
     *
     *@param  autoFunctions  The new autoFunctions value
     */
    public void setAutoFunctions(boolean autoFunctions) {
        this.autoFunctions = autoFunctions;
    }

    /**
     *  Gets the autoFunctions attribute of the WebEQInputHandler object
     *
     *@return    The autoFunctions value
     */
    public boolean getAutoFunctions() {
        return autoFunctions;
    }

    /**
     * Updates the editor after the state of the equation has changed.
     */
    public void stateChanged() {
        editController.updateAll();
    }

    /**
     * The state value is not used; any call just refreshes the editor.
     */
    public void setState(int state) {
        editController.updateAll();
    }

    /**
     *  *********************************************
     *  These private methods are used to  process Movement
     *  and update the cursor.
     *  *********************************************
     */

    private void processMovement() {

        // Left Arrow

        if (keyCode == KeyEvent.VK_LEFT) {
            // If the first step lands at the start of a leading maligngroup, one more step in the
            // same direction skips that position.
            if (shiftDown) {
                equation.getECursor().select(true);
                if (isBadAlignmentLocation(equation.getECursor())) {
                    equation.getECursor().select(true);
                }
            } else {
                equation.getECursor().moveLeft();
                if (isBadAlignmentLocation(equation.getECursor())) {
                    equation.getECursor().moveLeft();
                }
            }

            // Right Arrow

        } else if (keyCode == KeyEvent.VK_RIGHT) {
            if (shiftDown) {
                equation.getECursor().select(false);
                if (isBadAlignmentLocation(equation.getECursor())) {
                    equation.getECursor().select(false);
                }
            } else {
                equation.getECursor().moveRight();
                if (isBadAlignmentLocation(equation.getECursor())) {
                    equation.getECursor().moveRight();
                }
            }

            // Down Arrow

        } else if (keyCode == KeyEvent.VK_DOWN) {
            // Shift with Up or Down moves nothing, but the pane is still repainted below.
            if (!shiftDown) {
                equation.getECursor().moveDown();
                if (isBadAlignmentLocation(equation.getECursor())) {
                    // After a vertical move the cursor is nudged right, not in the direction of
                    // travel, to leave the invalid position.
                    equation.getECursor().moveRight();
                }
            }

            // Up Arrow

        } else if (keyCode == KeyEvent.VK_UP) {
            if (!shiftDown) {
                equation.getECursor().moveUp();
                if (isBadAlignmentLocation(equation.getECursor())) {
                    equation.getECursor().moveRight();
                }
            }

            // Backspace

        } else if (keyCode == KeyEvent.VK_BACK_SPACE) {
            // Undo data is stored before deleting, but the equation is marked changed only if
            // something was removed.
            equation.storeUndoInfo();
            boolean backSpace = equation.getECursor().backSpace();
            if (backSpace) {
                equation.setTainted(true);
            }

            // Delete

        } else if (keyCode == KeyEvent.VK_DELETE) {
            equation.storeUndoInfo();
            boolean delete = equation.getECursor().delete();
            if (delete) {
                equation.setTainted(true);
            }

            // Tab

        } else if (keyCode == KeyEvent.VK_TAB) {
            if (shiftDown) {
                equation.tabTemplateBoxes(true);
            } else {
                equation.tabTemplateBoxes(false);
            }

            // Home

        } else if (keyCode == KeyEvent.VK_HOME) {
            equation.getECursor().moveHome(shiftDown);

            // End

        } else if (keyCode == KeyEvent.VK_END) {
            equation.getECursor().moveEnd(shiftDown);
        }
        // Every key routed here repaints, even one that did nothing.
        editController.repaintAll();
    }

    /**
     *  Checks whether the cursor is at the beginning of a maligngroup that
     *  is the first child of its parent, which is not a valid cursor
     *  location.
     */
    private boolean isBadAlignmentLocation(Cursor cursor) {
        Box box = cursor.getBox();
        if ((box instanceof MAlignGroup)
                && (box.getBoxID() == 0) && cursor.isAtBegin()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *  *********************************************
     *  Builds a msup ("^") or msub (any other key) template around the box
     *  at the cursor. An empty MRow or MTd gets no script; it only beeps.
     *  *********************************************
     */
    private void processMSubsup() {
        Box box = equation.getECursor().getBox();
        // Exact class names are compared, so subclasses of MRow or MTd do not get the empty-box
        // check.
        String name = box.getClass().getName();

        // if the presently selected box is of type MRow or MTD
        // and empty, we must not create a msubsup construct for it.

        if (((name.equals("welmefen.schema.MRow")) || (name.equals("welmefen.schema.MTd"))) && (box.getNumChildren() == 0)) {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // Create a template

        Box parent = box.getParent();
        // Only '^' and '_' reach this method, so the default case is taken by '_' alone.
        MSubsup obj = null;
        switch (keyChar) {
            case '^':
                obj = Template.makeMSup(parent, equation);
                break;
            case '_':
            default:
                obj = Template.makeMSub(parent, equation);
                break;
        }

        // a function application operator is removed and the script
        // goes on the box before it
        if (box instanceof MO && box.getUData().equals("\u2061")) {
            Box boxParent = box.getParent();
            // The box before the function application is read while the operator is still in
            // place, since removing it shifts the sibling indexes.
            Box child = boxParent.getChild(box.getBoxID() - 1);
            boxParent.removeChildAt(box.getBoxID());
            equation.getECursor().highlight(child);
        } else {
            // Highlight the operand of the msubsup(display the cursor)
            equation.getECursor().highlight(box);
        }
        
        ((ConfigCallback) editController).insertBoxFromToolbar(obj, true);
    }

    /**
     *  *********************************************
     *  Inserts a typed character that is none of the letter, digit or
     *  operator characters handled elsewhere.
     *  *********************************************
     */
    private void processUnicodeData(char typedChar) {
        Cursor eCursor = equation.getECursor();
        // Undo data is stored before the selection is deleted, so one undo restores both the
        // selection and the typed character.
        equation.storeUndoInfo();

        if (equation.haveSelection) {
            // If the selection cannot be deleted, the character is dropped with no repaint.
            if (!eCursor.backSpace()) {
                return;
            }
        }

        // A cursor on a text node is moved to the owning token first, so the position and child
        // offset below refer to that token.
        adjustCursorOwner();

        Box parent = eCursor.getParent();
        Box box = eCursor.getBox();
        Box newBox = null;
        int posInBox = eCursor.getPositionInBox();
        int textNodeIndex = eCursor.getChildOffset();

        // Since && binds tighter than ||, the middle clause needs all three parts: a non-empty
        // first-child mtext with the cursor at its start.
        if (((box.kind != Box.KIND_MI) && (box.kind != Box.KIND_MTEXT)) || (((box instanceof MText) && (box.getBoxID() == 0)) && (box.getAData().length() > 0)) && (eCursor.isAtBegin()) || ((box instanceof MText) && !((MText) box).isTextMode())) {
            //
            // Put the typed character into a new box.
            // After forced line breaks that follow text-mode mtext,
            // the new box is an mtext too.
            //
            Box previous = (Box) box.getPreviousSibling(false);
            if (BoxUtilities.isForcedLinebreak(box)) {
                // Consecutive forced line breaks are skipped to find the box whose type the new
                // box follows.
                while ((previous != null) && BoxUtilities.isForcedLinebreak(previous)) {
                    previous = (Box) previous.getPreviousSibling(false);
                }
                if ((previous != null) && (previous instanceof MText) && ((MText) previous).isTextMode()) {
                    newBox = new MText(parent);
                } else {
                    newBox = new MI(parent);
                }
            } else {
                newBox = new MI(parent);
            }
            newBox.addData(new Character(typedChar).toString());

            // Attributes are read from the box at the cursor and passed to the new box only when
            // splitBox reports a split.
            AttributeLinkList al = box.getAttributeList();

            if (equation.splitBox()) {
                newBox.setAttributeList(al);
            }

            equation.insertBox(newBox);
            if (autoFunctions) {
                equation.mergeFunctions();
            } else {
                equation.mergeBoxes();
            }

        } else {
            // The cursor advances by the count insertData returns, not by one.
            int num = box.insertData(new Character(typedChar).toString(), posInBox, textNodeIndex);

            // We've just inserted a character into this box
            eCursor.setPositionInBox(posInBox + num);
            // Box is displaying child offset zero initially
            eCursor.setDisplayChildOffset(0);
            //
        }

        editController.repaintAll();

        equation.setTainted(true);
    }

    private void processMI() {
        Cursor eCursor = equation.getECursor();
        equation.storeUndoInfo();

        //Remove any selected boxes
        if (equation.haveSelection) {
            if (!eCursor.backSpace()) {
                return;
            }
        }

        Box parent = eCursor.getParent();
        Box box = eCursor.getBox();
        Box newBox = null;

        int posInBox = eCursor.getPositionInBox();
        // Unlike the other handlers, this one does not call adjustCursorOwner. It works out the
        // owning token and offsets itself and leaves the cursor where it is.
        int textNodeIndex = 0;

        if ((box instanceof TextNode) && (parent.type == 2)) {
            posInBox = ((TextNode) box).getPosInUData();
            textNodeIndex = parent.getTextNodeIndex(box) + 1;
            box = parent;
            parent = box.getParent();
        }
        // if keyCode is 10 it's the return key
        if (keyCode == 10) {
            // An invalid location returns after the undo data was stored but without repainting or
            // marking a change.
            if (isValidNewlineLocation(parent) == false) {
                Toolkit.getDefaultToolkit().beep();
                System.out.println(Messages.getString("This is not a valid location for NewLine"));
                return;
            }
            Box space = new MSpace(parent);
            space.setAttributeByKey((short) 73, "newline");
            space.setAttributeByKey((short) 110, "left");
            // The result of splitBox is ignored here, so the newline mspace takes no attributes
            // from the box at the cursor.
            equation.splitBox();
            equation.insertBox(space);
            stateChanged();
            //If the operator is a spacebar and not in Text mode create a new mo or mtext
        } else
            // if the keyCode isn't the carriage return and it is the spacebar
            if ((keyChar == ' ') && ((box instanceof MText == false) || (((MText) box).isTextMode() == false))) {
                switch (spacebarBehavior) {
                    case ITAFTEROPERAND:
                        if (box.isEmbellishedOp() || box.isSpaceLike() || eCursor.isAtBegin() || (box.kind == Box.KIND_TEMPLATE)) {
                            newBox = new MText(parent);
                            newBox.addData("&ThinSpace;");
                        } else {
                            newBox = new MO(parent);
                            newBox.addData("&InvisibleTimes;");
                        }
                        break;
                    case ITALWAYS:
                        // This test keeps a second invisible times from being inserted right after
                        // one.
                        if ((box instanceof MO && box.getUData().length() > 0) && box.getUData().equals(String.valueOf('\u2062'))) {
                            // do nothing
                            newBox = null;
                        } else {
                            newBox = new MO(parent);
                            newBox.addData("&InvisibleTimes;");
                        }
                        break;
                    case SPACEALWAYS:
                        newBox = new MText(parent);
                        newBox.addData("&ThinSpace;");
                        break;
                    case NONE:
                        newBox = null;
                        break;
                }

                // A null box means NONE was set, an invisible times was already at the cursor, or
                // the behavior value was unrecognised.
                if (newBox != null) {
                    AttributeLinkList al = box.getAttributeList();

                    if (equation.splitBox()) {
                        newBox.setAttributeList(al);
                    }
                    equation.insertBox(newBox);
                    stateChanged();
                }
                // nothing to insert for this space
                else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
        // end space check
        // ***************
            else if (((box.kind != Box.KIND_MI) && (box.kind != Box.KIND_MTEXT)) || (((box instanceof MText) && (box.getBoxID() == 0)) && (box.getAData().length() > 0)) && (eCursor.isAtBegin()) || ((box instanceof MText) && !((MText) box).isTextMode())) {
                //
                // Put the typed character into a new box.
                // After forced line breaks that follow text-mode mtext,
                // the new box is an mtext too.
                //
                Box previous = (Box) box.getPreviousSibling(false);
                if (BoxUtilities.isForcedLinebreak(box)) {
                    while ((previous != null) && BoxUtilities.isForcedLinebreak(previous)) {
                        previous = (Box) previous.getPreviousSibling(false);
                    }
                    if ((previous != null) && (previous instanceof MText) && ((MText) previous).isTextMode()) {
                        newBox = new MText(parent);
                    } else {
                        newBox = new MI(parent);
                    }
                } else {
                    newBox = new MI(parent);
                }
                newBox.addData(new Character(keyChar).toString());
                AttributeLinkList al = box.getAttributeList();
                if (equation.splitBox()) {
                    newBox.setAttributeList(al);
                }
                equation.insertBox(newBox);
                if (autoFunctions) {
                    equation.mergeFunctions();
                } else {
                    equation.mergeBoxes();
                }
            } else {

                //
                //  White Spaces and the Space Character:
                //  If you want to enter more than one space, each additional
                //  space should be an entity reference specifying a white space such as &nbsp;
                //  or &ThinSpace;
                //
                if (keyChar == ' ' && posInBox != 0 &&
                        (box.getUData().charAt(posInBox - 1) == 160 ||
                        box.getUData().charAt(posInBox - 1) == ' ')) {
                    int num = box.insertData("&nbsp;", posInBox);
                    eCursor.setPositionInBox(posInBox + num);
                } else if (box.kind == Box.KIND_MI && autoFunctions == true) {
                    newBox = new MI(parent);
                    newBox.addData(new Character(keyChar).toString());
                    AttributeLinkList al = box.getAttributeList();
                    if (equation.splitBox()) {
                        newBox.setAttributeList(al);
                    }
                    equation.insertBox(newBox);
                    equation.mergeFunctions();
                } else {
                    int num = box.insertData(new Character(keyChar).toString(), posInBox, textNodeIndex);

                    // We've just inserted a character into this box
                    eCursor.setPositionInBox(posInBox + num);
                    // Box is displaying child offset zero initially
                    eCursor.setDisplayChildOffset(0);
                    //
                }
            }

        // Every path that gets here, including a space that only beeped, marks the equation as
        // changed.
        editController.repaintAll();

        equation.setTainted(true);
    }

    private void processMN() {
        Cursor eCursor = equation.getECursor();
        equation.storeUndoInfo();

        if (equation.haveSelection) {
            if (!eCursor.backSpace()) {
                return;
            }
        }

        adjustCursorOwner();

        Box parent = eCursor.getParent();
        Box box = eCursor.getBox();
        int posInBox = eCursor.getPositionInBox();
        int textNodeIndex = eCursor.getChildOffset();

        // In text mode, digits are typed into the mtext like any other text.
        if (((box instanceof MText) && ((MText) box).isTextMode())) {
            //
            // In text mode the typed character goes into the mtext.
            //
            int num = box.insertData(new Character(keyChar).toString(), posInBox, textNodeIndex);

            // We've just inserted a character into this box
            eCursor.setPositionInBox(posInBox + num);
            // Box is displaying child offset zero initially
            eCursor.setDisplayChildOffset(0);
        }
        else if (box.kind != Box.KIND_MN) {
            Box newBox = new MN(parent);
            newBox.addData(new Character(keyChar).toString());

            AttributeLinkList al = box.getAttributeList();

            if (equation.splitBox()) {
                newBox.setAttributeList(al);
            }

            equation.insertBox(newBox);
            equation.mergeBoxes();
        } else {
            int num = box.insertData(new Character(keyChar).toString(), posInBox, textNodeIndex);

            // We've just inserted a character into this box
            eCursor.setPositionInBox(posInBox + num);
            // Box is displaying child offset zero initially
            eCursor.setDisplayChildOffset(0);
        }

        editController.repaintAll();
        equation.setTainted(true);
    }

    private void processMO() {
        // create MO element
        Cursor eCursor = equation.getECursor();
        
        equation.storeUndoInfo();
        if (equation.haveSelection) {
            if (!eCursor.backSpace()) {
                return;
            }
        }

        adjustCursorOwner();

        Box parent = eCursor.getParent();
        Box box = eCursor.getBox();
        int posInBox = eCursor.getPositionInBox();
        int textNodeIndex = eCursor.getChildOffset();

        if (((box instanceof MText) && ((MText) box).isTextMode())) {
            //
            // In text mode the typed character goes into the mtext.
            //
            int num = box.insertData(new Character(keyChar).toString(), posInBox, textNodeIndex);

            // We've just inserted a character into this box
            eCursor.setPositionInBox(posInBox + num);
            // Box is displaying child offset zero initially
            eCursor.setDisplayChildOffset(0);
        } else {
            Box newBox;

            // we need to check this here because it is possible to have
            // an empty document
            if (parent == null) {
                newBox = new MO(equation.root);
            } else {
                newBox = new MO(parent);
            }

            // we will automatically replace "<" and ">" with their
            // named entity reference counterparts
            if (keyChar == '<') {
                newBox.addData("&lt;");
            } else if (keyChar == '>') {
                newBox.addData("&gt;");
            } else if (keyChar == '&') {
                newBox.addData("&amp;");
            } else if (keyChar == '\'') {
                newBox.addData("&prime;");
            } else if (keyChar == '-') {
                newBox.addData("&minus;");
            } else {
                newBox.addData(new Character(keyChar).toString());
            }

            // With autoStretchy off, fences and the vertical bar get attribute key 7 set to
            // "false"; with it on they keep their default.
            if (((keyChar == '(') ||
                (keyChar == ')') ||
                (keyChar == '{') ||
                (keyChar == '}') ||
                (keyChar == '[') ||
                (keyChar == ']') ||
                (keyChar == '|')) && !autoStretchy) {
                newBox.setAttributeByKey((short) 7, "false");
            }

            AttributeLinkList al = eCursor.getBox().getAttributeList();

            if (equation.splitBox()) {
                newBox.setAttributeList(al);
            }

            // No merge follows, so each typed operator stays in its own MO.
            equation.insertBox(newBox);
        }
        editController.repaintAll();
        equation.setTainted(true);
    }

    /**
     *  *********************************************
     *  Determine the type of Input.
     *  *********************************************
     */
    private boolean isMovement() {
        return ((keyCode == KeyEvent.VK_LEFT) || (keyCode == KeyEvent.VK_RIGHT) || (keyCode == KeyEvent.VK_UP) || (keyCode == KeyEvent.VK_DOWN) || (keyCode == KeyEvent.VK_TAB) || (keyCode == KeyEvent.VK_BACK_SPACE) || (keyCode == KeyEvent.VK_DELETE) || (keyCode == KeyEvent.VK_HOME) || (keyCode == KeyEvent.VK_END));
    }

    private boolean isMSubsup() {
        return ((keyChar == '^') || (keyChar == '_'));
    }

    /**
     * Character.isSpaceChar accepts every Unicode space separator, so all of them get the spacebar
     * handling in processMI.
     */
    private boolean isMI() {
        return (Character.isLowerCase(keyChar) ||
                Character.isUpperCase(keyChar) ||
                Character.isSpaceChar(keyChar) ||
                (keyCode == KeyEvent.VK_ENTER) ||
                (keyChar == '`') ||
                (keyChar == '@') ||
                (keyChar == '#') ||
                (keyChar == '$'));
    }

    private boolean isMN() {
        // The decimal point is treated as part of a number.
        return (Character.isDigit(keyChar) || (keyChar == '.'));
    }

    private boolean isMO() {
        return ((keyChar == '+') ||
                (keyChar == '-') ||
                (keyChar == '*') ||
                (keyChar == '/') ||
                (keyChar == '(') ||
                (keyChar == ')') ||
                (keyChar == '[') ||
                (keyChar == ']') ||
                (keyChar == '{') ||
                (keyChar == '}') ||
                (keyChar == '=') ||
                (keyChar == '>') ||
                (keyChar == '<') ||
                (keyChar == '!') ||
                (keyChar == '~') ||
                (keyChar == ':') ||
                (keyChar == ';') ||
                (keyChar == '^') ||
                (keyChar == '|') ||
                (keyChar == ',') ||
                (keyChar == '?') ||
                (keyChar == '%') ||
                (keyChar == '&') ||
                (keyChar == '\'') ||
                (keyChar == '\\') ||
                (keyChar == '\"'));
    }

    private boolean isValidNewlineLocation(Box parent) {

        // an mstyle is transparent: check its parent instead
        if (parent instanceof MStyle && parent.getParent() != null) {
            // Nested mstyles are climbed one level per call until a non-mstyle parent or the top
            // is reached.
            return isValidNewlineLocation(parent.getParent());
        }

        // a newline is allowed at root level once there has been input there
        if ((parent == equation.root) && !(EquationUtilities.isEquationEmpty(equation))) {
            return true;
        } else if ((parent instanceof MFrac) || (parent instanceof MScripts) || (parent instanceof MRoot) || (parent instanceof MTd)) {
            return true;
        }

        return false;
    }

    private void adjustCursorOwner() {
        Cursor eCursor = equation.getECursor();
        Box box = eCursor.getBox();
        boolean isTextMode;
        Box parent;
        int posInBox;
        int textNodeIndex;

        // The cursor is moved only when it is on a text node inside a box of type 2. The child
        // offset is one past the node's index.
        if ((box instanceof TextNode) && (box.getParent().type == 2)) {
            parent = box.getParent();
            posInBox = ((TextNode) box).getPosInUData();
            textNodeIndex = parent.getTextNodeIndex(box) + 1;
            isTextMode = false;

            // keep the text mode of the mtext across setBox
            if (parent instanceof MText) {
                // Text mode is read before setBox and written back after it, so moving the cursor
                // never changes it.
                isTextMode = ((MText) parent).isTextMode();
            }
            eCursor.setBox(parent, posInBox);
            eCursor.setChildOffset(textNodeIndex);

            if (parent instanceof MText) {
                ((MText) parent).setTextMode(isTextMode);
            }
        }
    }
}
