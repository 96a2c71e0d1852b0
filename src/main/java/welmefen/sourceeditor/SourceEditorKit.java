/*
 * Extends the styled editor kit with named actions for a source-text pane: new, open, save, save
 * as, select all, find, format, validate, undo, redo and help. The constructor merges the
 * superclass actions with the local ones into a table keyed by name. It then stores the undo, redo
 * and save-as instances in static fields so the other actions and the edit listener can reach
 * them. An UndoManager fed by MyUndoableEditListener decides whether Undo and Redo are enabled,
 * and one file reference shared by Open, Save, Save As and New decides where Save writes.
 */
package welmefen.sourceeditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TextAction;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

import welmefen.resources.Messages;
import welmefen.util.HelpInfo;

/**
 *  SourceEditorKit provides a customized type of
 *  {@link javax.swing.text.StyledEditorKit StyledEditorKit}
 *  with the actions of the source editor.
 *
 */

public class SourceEditorKit extends StyledEditorKit
{
    /**
     * Shared by every kit and by the static nested actions; each new kit replaces it with an empty
     * manager, so edit history kept in the earlier manager is no longer used.
     */
    static protected UndoManager undoManager;
    static protected UndoAction undoAct;
    static protected RedoAction redoAct;
    /**
     * Created by FindAction on its first use and reused afterwards, so every later Find shows the
     * same dialog, built for the text component of that first call.
     */
    static protected SourceFindDialog find;
    /**
     * Maps each action's NAME value to the action; filled once by createActionTable during
     * construction.
     */
    private HashMap actions;
    /**
     * Target file for Save; while it is null, Save hands over to Save As.
     */
    static File saveFile;
    static SaveAsAction saveAsAct;

    static public final String SELECT_All_ACTION = "SelectAll";
    static public final String FORMAT_ACTION = "Format";
    static public final String VALIDATE_ACTION = "Validate";
    static public final String FIND_ACTION = "Find";
    static public final String UNDO_ACTION = "Undo";
    static public final String REDO_ACTION = "Redo";
    static public final String NEW_ACTION = "New";
    static public final String OPEN_ACTION = "Open";
    static public final String SAVE_AS_ACTION = "SaveAs";
    static public final String SAVE_ACTION = "Save";
    static public final String HELP_ACTION  = "Help";
    static public final String UP_ACTION = "Up";
    static public final String REPLACE_ACTION = "Replace";
    static public final String REPLACEALL_ACTION = "ReplaceAll";
    static public final String FINDNEXT_ACTION = "FindNext";
    static public final String CANCEL_ACTION = "Cancel";
    static public final String OK_ACTION = "OK";
    static public final String DOWN_ACTION = "Down";
    /**
     * One instance of each local action, shared by all kits because the array is static;
     * getActions merges these into the superclass list.
     */
    private static final Action[] defaultActions =
    {
		new NewAction(),
        new OpenAction(),
        new SaveAsAction(),
        new SaveAction(),
        new SelectAllAction(),
        new FindAction(),
        new FormatAction(),
        new ValidateAction(),
        new UndoAction(),
        new RedoAction(),
        new HelpAction()
   };
    public SourceEditorKit()
    {
      super();
      // The manager must exist before any edit reaches MyUndoableEditListener, and the lookups
      // below need the table built first.
      undoManager = new UndoManager();
     createActionTable();
      // These casts rely on the table holding the local actions under these names; the static
      // references let the nested actions and the listener update each other's enabled state.
      undoAct=(UndoAction)getActionByName(UNDO_ACTION);
      redoAct=(RedoAction)getActionByName(REDO_ACTION);
      saveAsAct=(SaveAsAction)getActionByName(SAVE_AS_ACTION);


    }
     /**
     * Fetch the list of actions supported by this editor.  It is implemented
     * to return the list of actions supported by the superclass
     * augmented with the actions defined locally.
     */
    public Action[] getActions()
    {
        // augmentList combines both arrays, and an entry in the second list takes precedence over
        // a superclass action with the same name.
        return TextAction.augmentList(super.getActions(), defaultActions);
    }

	/**
     * get action by given Name
     */
    public Action getActionByName(String name)
    {
        // Returns null for a name that is not in the table.
        return (Action)(actions.get(name));
    }

    /**
     * get UndoManager which controls the editor's undo and redo of edits
     */
    public UndoManager getUndoManager()
    {
        return undoManager;
    }

    /**
	 * create Action Table
	 */
    private void createActionTable()
    {
        actions = new HashMap();
        Action[] actionsArray = getActions();
        for (int i = 0; i < actionsArray.length; i++)
        {
            Action a = actionsArray[i];
            // Keys are the actions' current NAME values, so constants such as UNDO_ACTION work as
            // lookup keys only while each action keeps its NAME.
            actions.put(a.getValue(Action.NAME), a);
        }
    }

    /**
     *  Listen for any changes made in document and initialize undo and redo
     */
    public static class MyUndoableEditListener implements UndoableEditListener
    {
        //Listen for undo and redo events.
        public void undoableEditHappened(UndoableEditEvent e)
        {
			//Remember the edit and update the menus.
			undoManager.addEdit(e.getEdit());
			// Needs a kit to have been constructed, because undoAct and redoAct are set only in
			// the constructor; a newly added edit discards any redoable edits in the manager, so
			// both states are refreshed.
			undoAct.updateUndoState();
            redoAct.updateRedoState();
		}
	}

    public static class HelpAction extends TextAction
    {
        public HelpAction()
        {
            super("Help");
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent tc = getTextComponent(e);

            // Help is opened for the window that contains the text component.
            Window window = SwingUtilities.getWindowAncestor(tc);

            HelpInfo.launchHelp(window, "O7711", "");
        }

    }

    /**
     *  The Undo action
     */
    public static class UndoAction extends TextAction
    {

        public UndoAction()
        {
            super(UNDO_ACTION);
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent e)
        {
 
            // A failed undo is ignored; the states below are refreshed either way, so the actions
            // still reflect what the manager can do.
            try
            {
                undoManager.undo();
            }
            catch (CannotUndoException ex)
            {
            }
            updateUndoState();
            // Undoing makes a redo possible, so the Redo action's state must be refreshed too.
            redoAct.updateRedoState();
        }

        /**
         * Enables the action only while the manager has something to undo; the NAME is set to the
         * same constant in both branches, so the table key and label stay unchanged.
         */
        protected void updateUndoState()
        {
            if (undoManager.canUndo())
            {
                setEnabled(true);
                putValue(Action.NAME, UNDO_ACTION);
            }
            else
            {
                setEnabled(false);
                putValue(Action.NAME, UNDO_ACTION);
            }
        }
    }

   /**
    * Redo action
    *
    */
    public static class RedoAction extends TextAction
    {
        public RedoAction()
        {
            super(REDO_ACTION);
            setEnabled(false);
        }
        public void actionPerformed(ActionEvent e)
        {
            try
            {
                // As with undo, a failed redo is ignored and both actions are refreshed
                // afterwards.
                undoManager.redo();
            }
            catch (CannotRedoException ex)
            {
            }
            updateRedoState();
            undoAct.updateUndoState();
     	}

     	protected void updateRedoState()
     	{
            if (undoManager.canRedo())
            {
                setEnabled(true);
                putValue(Action.NAME, REDO_ACTION);
            }
            else
            {
                setEnabled(false);
                putValue(Action.NAME, REDO_ACTION);
            }
        }
    }

    public static class FindAction extends TextAction
    {
        private Component hostFrame;
        private JApplet ownerApplet;
        private Window window;
        public FindAction()
        {
            super(FIND_ACTION);
        }

        public void actionPerformed(ActionEvent e)
        {

            JTextComponent tc = getTextComponent(e);
            Component c = tc.getTopLevelAncestor();
            Rectangle parentBounds = null;
            Rectangle bounds = null;
           
            // The dialog's owner depends on the top-level container: a JDialog or JFrame owns it
            // directly, while an applet or any other container gets a new JFrame, never made
            // visible here, as owner.
            if (c instanceof JApplet)
            {
                // find the window enclosing the applet
                ownerApplet = (JApplet) c;
                // Walks up the parent chain until a Window is found or the chain ends; the
                // applet's own bounds are then used for centering.
                hostFrame = ownerApplet.getParent();
                while (!(hostFrame instanceof Window) && hostFrame != null)
                {
                    hostFrame = hostFrame.getParent();
                }
                window = (Window) hostFrame;
                parentBounds = ((JApplet) c).getBounds();
            }
            if (c instanceof JDialog)
            {
                // parentBounds is set here only when the dialog is first created, so later calls
                // from a dialog or frame skip repositioning and the dialog keeps its previous
                // location.
                if (find == null)
                {
                    parentBounds = ((JDialog) c).getBounds();
                    find = new SourceFindDialog((JDialog) c, tc);
                }
            }
            else if (c instanceof JFrame)
            {
                if (find == null)
                {
                    parentBounds = ((JFrame) c).getBounds();
                    find = new SourceFindDialog((JFrame) c, tc);
                }
            }
            else
            {
                if (find == null)
                {
                    JFrame frame = new JFrame();
                    find = new SourceFindDialog(frame, tc);
                }
            }

            find.pack();
            bounds = find.getBounds();
            // Centers the dialog over its host: with host x=100, width 800 and dialog width 300, x
            // = 100 + (800 - 300) / 2 = 350, and y is computed the same way from the heights.
            if (parentBounds != null)
            {

             // Applet bounds are relative to the applet's container, so its on-screen location is
             // added, except when the enclosing window is the applet viewer, where the plain
             // bounds are used.
             if ((ownerApplet!=null)&&(!(window.getClass().getName().equals("sun.applet.AppletViewer"))))
                {
                    Point cloc = ownerApplet.getLocationOnScreen();
                    find.setLocation(cloc.x + ((parentBounds.x +
                    (parentBounds.width - bounds.width) / 2)),
                    cloc.y + ((parentBounds.y +
                    (parentBounds.height - bounds.height) / 2)));
                }
                else
                {
                     find.setLocation(((parentBounds.x +
                    (parentBounds.width - bounds.width) / 2)),
                    ((parentBounds.y +
                    (parentBounds.height - bounds.height) / 2)));
                }
            }
            find.setVisible(true);
        }
    }

    public static class ValidateAction extends TextAction
    {
        public ValidateAction()
        {
            super(VALIDATE_ACTION);
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent tc = getTextComponent(e);
            Document doc = tc.getDocument();
            // Validation applies only to a SourceStyledDocument; for any other document the action
            // does nothing.
            if (doc instanceof SourceStyledDocument)
            {
                SourceEditorUtil sutil = ((SourceStyledDocument) doc).getEditorUtil();
                sutil.validateHighlightText();
            }
        }
    }

    public static class FormatAction extends TextAction
    {

        public FormatAction()
        {
            super(FORMAT_ACTION);
        }

        public void actionPerformed(ActionEvent e)
        {
            JTextComponent tc = getTextComponent(e);
            // Reformatting happens only for a SourceStyledDocument; with any other document the
            // action does nothing.
            if (tc.getDocument() instanceof SourceStyledDocument)
            {
                ((SourceStyledDocument) tc.getDocument()).writePrettyPrintedString();
            }
        }
    }

    public static class SelectAllAction extends TextAction
    {

        /**
         * Constructs this action.
         *
         */
        SelectAllAction()
        {
            super(SELECT_All_ACTION);
        }

        /**
         * Selects the text in the text component.
         *
         * @param e  the event that fired the action
         */
        public void actionPerformed(ActionEvent e)
        {
            JTextComponent target = getTextComponent(e);
            if (target != null)
            {
                // Takes focus, then sets the mark at 0 and moves the dot to the end, so the
                // selection spans the whole document; an empty document gives an empty selection.
                target.requestFocusInWindow();

                Document doc = target.getDocument();
                target.setCaretPosition(0);
                target.moveCaretPosition(doc.getLength());
            }
        }
    }

    /**
     *  Save action writes the text to the file opened before,
     *  or asks for a file if there is none.
     */
    public static class SaveAction extends TextAction
    {
        public SaveAction()
        {
            super(SAVE_ACTION);

        }
        public void actionPerformed(ActionEvent e)
        {
            JTextComponent tp = getTextComponent(e);
            Container frame = tp.getTopLevelAncestor();

            // saveFile is set by OpenAction and SaveAsAction and cleared by NewAction, so Save falls
            // back to Save As until a file has been opened or saved.
            if (saveFile != null)
            {
                // On a write failure the error is reported and saveFile stays unchanged; the
                // writer is closed in finally whether or not writing succeeded, and errors on
                // close are ignored.
                FileWriter out = null;
                try
                {
                    out = new FileWriter(saveFile);
                    tp.write(out);
                }
                catch (IOException ex)
                {
                    JOptionPane.showMessageDialog(frame,
                    Messages.getString("File Not Saved"),
                    Messages.getString("Error"),
                    JOptionPane.ERROR_MESSAGE);
                }
                finally
                {
                    try
                    {
                        if (out != null)
                        {
                            out.close();
                        }
                    }
                    catch (IOException ex)
                    {}
                }
            }
            else
            {
                // Delegates to the shared Save As instance with the same event, so a file chosen
                // there becomes saveFile for later saves.
                saveAsAct.actionPerformed(e);
            }


        }
    }

    /**
     *  Save As action asks for a file and writes the text to it
     */
    public static class SaveAsAction extends TextAction
    {
        public SaveAsAction()
        {
            super(SAVE_AS_ACTION);
        }

        public void actionPerformed(ActionEvent e)
        {
            JFileChooser chooser;
            JTextComponent tp = getTextComponent(e);
            Container frame = tp.getTopLevelAncestor();

            chooser = new JFileChooser();

            // Cancelling or closing the chooser, or having no selected file, ends the action
            // without writing anything.
            if (chooser.showSaveDialog(frame) != JFileChooser.APPROVE_OPTION)
            {
                return;
            }

            File file = chooser.getSelectedFile();
            if (file == null)
            {
                return;
            }
            FileWriter out = null;
            try
            {
                out = new FileWriter(file);
                tp.write(out);
                // Assigned only after a successful write, so a failed Save As keeps the previous
                // target.
                saveFile = file;
            }
            catch (IOException ex)
            {
                JOptionPane.showMessageDialog(frame,
                Messages.getString("File Not Saved"),
                Messages.getString("Error"),
                JOptionPane.ERROR_MESSAGE);
            }
            finally
            {
                try
                {
                    if (out != null)
                    {
                        out.close();
                    }
                }
                catch (IOException ex)
                {}
            }
        }
    }

    /**
     * Open action reads a chosen file into the text pane
     */
    public static class OpenAction extends TextAction
    {
        /**
         * Create this action with the appropriate identifier.
         */
        public OpenAction()
        {
            super(OPEN_ACTION);
        }

        public void actionPerformed(ActionEvent e)
        {
            JFileChooser chooser;
            // The cast requires the action to be fired from a JTextPane.
            JTextPane tp = (JTextPane) getTextComponent(e);
            Container frame = tp.getTopLevelAncestor();

            chooser = new JFileChooser();

            if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION)
            {
                return;
            }

            File file = chooser.getSelectedFile();
            FileReader in = null;
            if (file == null)
            {
                return;
            }

            // saveFile is set before reading, so it names the chosen file even if the read then
            // fails.
            saveFile = file;

            try
            {
                in = new FileReader(file);
                // Loads the file's characters into the pane; an IOException while opening or
                // reading shows the not-found message.
                tp.read(in, null);
            }
            catch (IOException ex)
            {
                JOptionPane.showMessageDialog(frame,
                Messages.getString("File Not Found"),
                Messages.getString("Error"),
                JOptionPane.ERROR_MESSAGE);
            }
            finally
            {
                try
                {
                    if (in != null)
                    {
                        in.close();
                    }
                }
                catch (IOException ex)
                {}
            }
        }

	}

    /**
    ** NewAction.
    *
    * An action to clear the pane so that a new document can be
    * edited from scratch.
    */
     public static class NewAction extends TextAction
     {

     	/**
     	* Constructs this action.
     	*
     	**/
     	NewAction()
     	{
			super(NEW_ACTION);
		}

	/**
	* Clears the contents of the text component.
     	*
     	* @param e  The event that fired the action.
     	**/
             public void actionPerformed (ActionEvent e)
             {
                 JTextComponent target = getTextComponent(e);

		/* Clear the text and focus.  */
                 if (target != null)
                 {
                     Document doc = target.getDocument();
                     try
                     {
                         // Removing from 0 to the full length clears the document, and an empty
                         // document removes zero characters; saveFile is cleared only when removal
                         // succeeds, so the next Save asks for a file.
                         doc.remove(0, doc.getLength());
                         saveFile = null;
                         target.requestFocusInWindow();

                     }
                     catch (BadLocationException ble)
                     {
                         JOptionPane.showMessageDialog(
			     target,   // The pane
			     Messages.getString("Could not clear the text in the text pane."),  // The message
			     Messages.getString("Operation Failed"), // Title
			     JOptionPane.ERROR_MESSAGE);   // Icon
                     }
                 }
             }
         }// NewAction
}
