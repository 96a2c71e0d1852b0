/*
 * Replaces the structure editor menu bar's Help menu with two items labelled with the SDK product
 * name, split by a separator. The three constructors only pass the owning frame, dialog or applet
 * and the editor panel up to the superclass.
 */
package com.telberen.mathflow.sdk.editor;

import java.awt.Font;

import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;

import welmefen.app.StructureEditorPanel;
import welmefen.editor.StructureEditorJMenu;
import welmefen.resources.Messages;

/**
 * StructureEditorMenu adds a custom Help menu to StructureEditorJMenu.
 */
public class StructureEditorMenu extends StructureEditorJMenu {

    /** Constructor. */
    public StructureEditorMenu(JFrame ownerFrame, StructureEditorPanel editor) {
        super(ownerFrame, editor);
    }

    /** Constructor. */
    public StructureEditorMenu(JDialog ownerDialog, StructureEditorPanel editor) {
        super(ownerDialog, editor);
    }

    /** Constructor. */
    public StructureEditorMenu(JApplet ownerApplet, StructureEditorPanel editor) {
        super(ownerApplet, editor);
    }

    /**
     *  Makes the pull-down menu for the Help, replacing the super class version.
     */
    protected void makeHelpMenu(Font font) {
        // The inherited helpMenu is prepared with the font before any items are added, so the item
        // setup must stay between this call and setupSubMenu.
        setupTopMenu(helpMenu, font);

        // The second argument is passed for the {0} placeholder, so both labels carry the same
        // product string.
        JMenuItem mi = new JMenuItem(Messages.getString("{0} Help", "MathFlow SDK"));
        helpMenu.add(mi);

        helpMenu.addSeparator();
        mi = new JMenuItem(Messages.getString("About {0}", "MathFlow SDK"));
        helpMenu.add(mi);

        // Runs last so the count it gets covers all entries: two items plus the separator, which
        // JMenu.getItemCount also counts, gives 3.
        setupSubMenu(helpMenu, font, helpMenu.getItemCount());
    }

}
