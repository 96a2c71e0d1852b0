/*
 * Builds the File menu of the source editor view: a New item driven by the editor's named action,
 * and an Exit item that hands control back to the owner that created this menu. Each constructor
 * sets exactly one of the three owner fields and leaves the other two null, and the Exit handler
 * chooses its target by testing which field is non-null.
 */
package com.telberen.mathflow.sdk.editor;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import welmefen.resources.Messages;
import welmefen.sourceeditor.SourceEditorMenu;
import welmefen.sourceeditor.SourceEditorUtil;

/**
 *  MathFlow SDK edition of SourceEditorMenu.
 */
public class StructureEditorSourceMenu extends SourceEditorMenu {

    /**
     * Only the field matching the constructor used is set; the other two stay null.
     */
    protected StructureEditorFrame ownerFrame;
    protected StructureEditorDialog ownerDialog;
    protected StructureEditorApplet ownerApplet;

    /** Constructor. */
    public StructureEditorSourceMenu(SourceEditorUtil editorUtil, StructureEditorFrame ownerFrame) {
        super(editorUtil);
        this.ownerFrame = ownerFrame;
    }

    /** Constructor. */
    public StructureEditorSourceMenu(SourceEditorUtil editorUtil, StructureEditorDialog ownerDialog) {
        super(editorUtil);
        this.ownerDialog = ownerDialog;
    }

    /** Constructor. */
    public StructureEditorSourceMenu(SourceEditorUtil editorUtil, StructureEditorApplet ownerApplet) {
        super(editorUtil);
        this.ownerApplet = ownerApplet;
    }

    /**
     * Construct the File menu.
     */
    protected void makeFileMenu() {
        fileMenu = new JMenu(Messages.getString("File"));
        fileMenu.setMnemonic(KeyEvent.VK_F);

        // New reuses the action registered under that name in the editor utility, and its label is
        // then replaced with the localized text.
        JMenuItem mi = new JMenuItem(editorUtil.getActionByName("New"));
        mi.setText(Messages.getString("New"));
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
        mi.setMnemonic(KeyEvent.VK_N);
        fileMenu.add(mi);

        fileMenu.addSeparator();

        mi = new JMenuItem(new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                // Exit goes through the owner's OK-button handler, so leaving from this menu acts
                // like pressing OK; the frame is tested before the dialog.
                if (ownerFrame != null)
                    ownerFrame.okButtonActionPerformed();
                else if (ownerDialog != null)
                    ownerDialog.okButtonActionPerformed();
            }
        });
        mi.setText(Messages.getString("Exit"));
        mi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, InputEvent.CTRL_MASK));
        // The mnemonic is X, the letter in Exit, while the accelerator uses Q.
        mi.setMnemonic(KeyEvent.VK_X);
        fileMenu.add(mi);
    }
}
