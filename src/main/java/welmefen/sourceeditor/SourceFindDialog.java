/*
 * Implements find and replace over the text component passed to a constructor, whose document must
 * be a SourceStyledDocument. Every button and radio button routes through actionPerformed, which
 * re-reads both text fields before dispatching. Find Next searches case-insensitively from the
 * caret or from the gray highlight of the previous match, marks the new match and records its
 * offset and length in index and matchLength. Replace consumes that pair once, and Replace All
 * rewrites the whole document. An inner document listener on the replace field turns the Replace
 * buttons on and off as that field fills or empties.
 */
package welmefen.sourceeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

import welmefen.resources.Messages;

public class SourceFindDialog extends JDialog implements ActionListener { //Find and replace dialog for a text component

    private String findWord;
    private String replaceWord;
    private JTextField findText;
    private JTextField replaceText;
    JButton replace, replaceAll;
    private String searchDir;
    /**
     * The component's own highlighter, so removeAllHighlights later clears every highlight on the
     * component, not only ones added here.
     */
    Highlighter hiLite;
    private JTextComponent textPane;
    private SourceStyledDocument doc;
    /**
     * Offset of the match found by the last Find Next, or -1 when there is none; highlightWord
     * sets it and replaceWord consumes it and resets it.
     */
    int index; //for replace
    private int matchLength; //length of the text matched by the last Find Next

    public SourceFindDialog(java.awt.Dialog dialog, JTextComponent textPane) throws java.awt.HeadlessException {
        super(dialog);
        setTitle(Messages.getString("Find")); //$NON-NLS-1$
        this.textPane = textPane;
        init();
    }

    public SourceFindDialog(java.awt.Frame frame, JTextComponent textPane) throws java.awt.HeadlessException {
        super(frame);
        setTitle(Messages.getString("Find")); //$NON-NLS-1$
        this.textPane = textPane;
        init();
    }

    private void init() {
        // Starts as "Down" to agree with the down radio button selected below.
        searchDir = "Down"; //$NON-NLS-1$
        findWord = ""; //$NON-NLS-1$
        replaceWord = ""; //$NON-NLS-1$
        hiLite = textPane.getHighlighter();
        // The cast requires the component's document to be a SourceStyledDocument; any other
        // document fails here at construction.
        doc = (SourceStyledDocument) textPane.getDocument();
        index = -1;

        JLabel findTextLabel = new JLabel(Messages.getString("Find:")); //$NON-NLS-1$
        Component s = Box.createRigidArea(new Dimension(36, 15));
        findText = new JTextField(20);

        JLabel replaceTextLabel = new JLabel(Messages.getString("Replace with:")); //$NON-NLS-1$
        replaceText = new JTextField(20);
        replaceText.setActionCommand("Replace");
        replaceText.getDocument().addDocumentListener(new MyDocumentListener());


        JPanel findPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JPanel replacePanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        findPanel.add(findTextLabel);
        findPanel.add(s);
        findPanel.add(findText);
        replacePanel.add(replaceTextLabel);
        replacePanel.add(replaceText);


        JPanel midPanel = new JPanel();
        midPanel.setLayout(new BoxLayout(midPanel, BoxLayout.Y_AXIS));
        midPanel.add(findPanel);
        midPanel.add(replacePanel);


        JRadioButton upButton = new JRadioButton(Messages.getString("Up")); //$NON-NLS-1$
        upButton.setActionCommand("Up"); //$NON-NLS-1$
        JRadioButton downButton = new JRadioButton(Messages.getString("Down")); //$NON-NLS-1$
        downButton.setActionCommand("Down"); //$NON-NLS-1$
        downButton.setSelected(true);
        ButtonGroup group = new ButtonGroup();
        group.add(upButton);
        group.add(downButton);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(upButton);;
        buttonPanel.add(downButton);

        JButton find = new JButton(Messages.getString("Find Next")); //$NON-NLS-1$
        find.setActionCommand("FindNext"); //$NON-NLS-1$

        replace = new JButton(Messages.getString("Replace")); //$NON-NLS-1$
        replace.setActionCommand("Replace"); //$NON-NLS-1$
        // Both replace buttons start disabled; Find Next enables Replace, and the replace field's
        // listener enables them as text is typed.
        replace.setEnabled(false);

        replaceAll = new JButton(Messages.getString("Replace All")); //$NON-NLS-1$
        replaceAll.setActionCommand("ReplaceAll"); //$NON-NLS-1$
        replaceAll.setEnabled(false);

        JButton cancel = new JButton(Messages.getString("Cancel")); //$NON-NLS-1$
        cancel.setActionCommand("Cancel"); //$NON-NLS-1$

        find.addActionListener(this);
        replace.addActionListener(this);
        replaceAll.addActionListener(this);
        cancel.addActionListener(this);
        upButton.addActionListener(this);
        downButton.addActionListener(this);


        JPanel buttonPanel2 = new JPanel(new FlowLayout());
        buttonPanel2.add(find);
        buttonPanel2.add(replace);
        buttonPanel2.add(replaceAll);
        buttonPanel2.add(cancel);


        getContentPane().add(midPanel, BorderLayout.NORTH);
        getContentPane().add(buttonPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel2, java.awt.BorderLayout.SOUTH);


    }

    public void actionPerformed(ActionEvent evt) {
        // Both fields are read on every event, radio clicks included, so each search and replace
        // uses the current field text.
        findWord = findText.getText();
        replaceWord = replaceText.getText();

        if ("Cancel".equals(evt.getActionCommand())) {
            dispose(); //Cancel Button
        } else if ("FindNext".equals(evt.getActionCommand())) {
            highlightWord(); //Find Next Button
        }else if ("Replace".equals(evt.getActionCommand())) {
            replaceWord(); //Replace Button
        }else if ("ReplaceAll".equals(evt.getActionCommand())) {
            replaceAll(); //Replace All Button
        }  else {
            // The only remaining commands come from the radio buttons, "Up" and "Down", which
            // become the direction used by searchFromIndex.
            searchDir = evt.getActionCommand(); //up,down radio buttons

        }

    }

    /*
     * method responsible for highlighting next instance of findword from caret
     */
    private void highlightWord() {

        String text = ""; //$NON-NLS-1$
        int caretPos = 0;
        // Reset first so that a failed search leaves Replace with no pending match.
        index = -1;
        try {
            text = doc.getText(0, doc.getLength());
            caretPos = textPane.getCaretPosition();

        } catch (BadLocationException e) {
        }


        Highlighter.Highlight[] highlights = hiLite.getHighlights();
        // With no highlight there is no previous match, so the search starts at the caret.
        if (highlights.length == 0) { //if no highlight has been added

            index = searchFromIndex(caretPos, text);
        } else {
            Highlighter.Highlight old = null;
            String oldWord = ""; //$NON-NLS-1$
            int newPos = 0;
            // Looks for the first highlight whose text equals findWord ignoring case, taken as the
            // previous match; setting i to the length ends the loop.
            for (int i = 0; i < highlights.length; i++) {
                old = highlights[i];

                oldWord = text.substring(old.getStartOffset(),
                        old.getEndOffset());

                if (oldWord.equalsIgnoreCase(findWord)) {

                    // Starting at the previous match's start (Up) or end (Down) steps past it; in
                    // "abcabc" with "abc" highlighted at 3 to 6, Up searches "abc" and finds 0,
                    // while Down searches from 3.
                    if (searchDir.equals("Up")) { //$NON-NLS-1$
                        newPos = old.getStartOffset();
                    } else {
                        newPos = old.getEndOffset();
                    }
                    i = highlights.length;
                }
            }
            // A position of zero counts as no previous match, so an Up search from a match at
            // offset 0 starts again from the caret.
            if (newPos != 0) {
                index = searchFromIndex(newPos, text);
            } else {
                index = searchFromIndex(caretPos, text);
            }
        }

        if (index == -1) {
            JOptionPane.showMessageDialog(this, Messages.getString("Cannot find \"{0}\"", findWord), Messages.getString("Not Found"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
        } else {
            // Clearing everything leaves the new match as the only highlight, which the loop above
            // finds on the next Find Next.
            hiLite.removeAllHighlights();
            try {

                hiLite.addHighlight(index, index
                        + findWord.length(),
                        new DefaultHighlighter.DefaultHighlightPainter(
                        Color.GRAY));
                // Placing the caret after the match gives the next search a start point if the
                // highlight is gone.
                textPane.setCaretPosition(index + findWord.length());
                // Length is kept apart from findWord because the find field may be edited before
                // Replace is clicked, and actionPerformed re-reads it on each event.
                matchLength = findWord.length();
                replace.setEnabled(true);

               
            } catch (BadLocationException x) {
            }

        }
    }
    /*
     * Method that searches the text for findword, case-insensitively, starting from the pos passed in
     * Based on search direction, it calls lastIndexOf on the text before pos or indexOf from pos,
     * and returns the next matching findword index, or -1 if there is none.
     */

    private int searchFromIndex(int pos, String text) {

        int find = 0; 
        // Up cuts the text at pos, so only matches ending at or before pos are found; for an empty
        // findWord both branches return pos, a zero-length match.
        if (searchDir.equals("Up")) { //$NON-NLS-1$
            text = text.substring(0, pos);
            find = text.toLowerCase().lastIndexOf(findWord.toLowerCase());
        } else {
            find = text.toLowerCase().indexOf(findWord.toLowerCase(), pos);
        }

        return find;

    }

    private void replaceWord() {

        try {
            // Replaces the span found by the last Find Next, taking the length of the text that
            // was matched, and only once per match.
            if (index == -1) {
                // Nothing is pending when no match was found or the last match was already
                // replaced.
                return;
            }
            doc.replace(index, matchLength, replaceWord, null);
            // The replacement is highlighted so the next Find Next continues after it when it
            // still equals findWord, and otherwise from the caret placed at its end.
            hiLite.addHighlight(index, index
                        + replaceWord.length(),
                        new DefaultHighlighter.DefaultHighlightPainter(
                        Color.GRAY));
                textPane.setCaretPosition(index + replaceWord.length());
            // Clearing the offset makes a second Replace do nothing until Find Next runs again.
            index = -1;

        } catch (BadLocationException e) {
        }

    }
/*
 * Search doc for matches of findword
 * if it exists, replace with replaceword
 */
    private void replaceAll() {

        try {
            String text = doc.getText(0, doc.getLength());
            // This check and the replace below are case-sensitive, unlike Find Next; an empty
            // findWord is refused because String.replace with an empty target inserts the
            // replacement between every character.
            if (findWord.length() == 0 || text.indexOf(findWord) == -1) {
                JOptionPane.showMessageDialog(this, Messages.getString("Cannot find \"{0}\"", findWord), Messages.getString("Not Found"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            } else{
            text = text.replace(findWord, replaceWord);
            // The whole document is swapped for the rewritten text in a single replace call.
            doc.replace(0, doc.getLength(), text, null);
            }

        } catch (BadLocationException e) {
        }
    }

    public String getFindWord() {
        // Holds the find field text read by the last action event, or "" before any event.
        return findWord;
    }
/*
 * class that enables or disables the replace buttons as the replace text changes
*/

    private class MyDocumentListener implements DocumentListener {

        /**
         * Replace is enabled only while the component has some highlight, which it gets from a
         * Find Next match; Replace All needs none.
         */
        public void insertUpdate(DocumentEvent e) {
              if(hiLite.getHighlights().length != 0){
              replace.setEnabled(true);
                }
            replaceAll.setEnabled(true);
        }

        public void removeUpdate(DocumentEvent e) {
            // Both buttons go off only when the replace field becomes empty; deleting part of its
            // text leaves them as they are.
            if(e.getDocument().getLength() ==0){
            replace.setEnabled(false);
            replaceAll.setEnabled(false);
            }
        }

        /**
         * Attribute changes are handled like insertions.
         */
        public void changedUpdate(DocumentEvent e) {
           if(hiLite.getHighlights().length != 0){
              replace.setEnabled(true);
                }
            replaceAll.setEnabled(true);
        }
    }
}
