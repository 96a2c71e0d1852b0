/*
 * Shows text in a modal, resizable dialog, with a read-only 15-row by 50-column text area inside a
 * bevel-bordered scroll pane. The dialog can have either a Frame or a Dialog as its owner. It does
 * not read any clipboard itself: the caller passes the text through setContents.
 */
package welmefen.editor;

import java.awt.Dialog;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;

import welmefen.resources.Messages;

/**
 * Purpose  Provides a read-only window showing the system clipboard contents
 */

public class ClipboardWindow extends JDialog
{

    private JTextArea clipboard_text;

    public ClipboardWindow(Frame frame)
    {
        super(frame, Messages.getString("System Clipboard Contents"), true);
        initUI();
    }

    public ClipboardWindow(Dialog dialog)
    {
        super(dialog, Messages.getString("System Clipboard Contents"), true);
        initUI();
    }

    private void initUI()
    {
    	CompoundBorder border = BorderFactory.createCompoundBorder(
                BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createLoweredBevelBorder());

        clipboard_text = new JTextArea(15, 50);
        clipboard_text.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(clipboard_text);
        scrollPane.setBorder(border);
        setContentPane(scrollPane);
        setResizable(true);
        // pack sizes the dialog from the text area's preferred size, which comes from its row and
        // column counts.
        pack();
    }

    /**
     * Replaces all text shown in the text area.
     */
    public void setContents(String text)
    {
        clipboard_text.setText(text);
    }
}
