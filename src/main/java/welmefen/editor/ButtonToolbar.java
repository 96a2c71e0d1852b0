/*
 * Builds a fixed-size, non-floating toolbar of eight 18-pixel image buttons split by separators,
 * and turns their clicks into command IDs that it passes to the owning EditorPanel. Each button
 * reports both its clicks and its mouse hover back to this toolbar. Hovering shows the tooltip
 * text as the panel's prompt and changes the button's border. initUI records the child indices of
 * the undo, cut, copy and paste buttons, and the enable and disable methods later use those
 * indices to switch the buttons on or off.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;
import javax.swing.border.SoftBevelBorder;

import welmefen.app.EditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.resources.Messages;
import welmefen.util.DecoratedJButton;
import welmefen.util.DecoratedJToggleButton;

/*
  Purpose:  This is the main toolbar for HTML/cut-copy-paste buttons

  A minimalistic button toolbar with mouse over prompt
*/

public class ButtonToolbar extends JToolBar
    implements ActionListener, CommandIDConstants, MouseListener
{
    public EditorPanel editorPanel;

    public Window mainFrame;

    public static final int DEFAULT_FONTSIZE = 24;

    /**
     * Child indices recorded in initUI: undo, cut, copy and paste are added first, so they take
     * indices 0, 1, 2 and 3.
     */
    protected int UNDO_BUTTON;

    protected int CUT_BUTTON;

    protected int COPY_BUTTON;

    protected int PASTE_BUTTON;

    /**
     * Shared with every button through makeImageButton.
     */
    Font toolbarFont = new Font( "TimesRoman", Font.PLAIN, DEFAULT_FONTSIZE );
    /**
     * Background color supplied by the caller; mouseEntered uses its lighter and darker shades for
     * the hover border.
     */
    private Color myColor=null;

    public ButtonToolbar(EditorPanel editorPanel, Window mainFrame, Color backgroundColor)
    {
        this.editorPanel = editorPanel;
        this.mainFrame = mainFrame;
        this.myColor  = backgroundColor;
        initUI();
    }

    private void initUI()
    {
        setFloatable( false );

        setFont( toolbarFont );
        setRollover( false );

        AbstractButton b;

        // w adds up the preferred width as each child is added: 18 per button and the argument
        // given to each separator.
        int ButtonHeight = 18,
            w = 0;

        b = makeImageButton( false, "undo.gif", "undo",
                     Messages.getString("Undo"), Messages.getString("Undo"));
        // getComponentCount is read before add, so the count equals the index the button is about
        // to take; adding any component ahead of these buttons would shift every stored index.
        UNDO_BUTTON = getComponentCount();
        add( b );
        w+=18;

        b = makeImageButton( false, "cut.gif", "cut",
                             Messages.getString("Cut"), Messages.getString("Cut"));
        CUT_BUTTON = getComponentCount();
        add( b );
        w+=18;

        b = makeImageButton( false, "copy.gif", "copy",
                             Messages.getString("Copy"), Messages.getString("Copy"));
        COPY_BUTTON = getComponentCount();
        add( b );
        w+=18;

        b = makeImageButton( false, "paste.gif", "paste",
                             Messages.getString("Paste"), Messages.getString("Paste"));
        PASTE_BUTTON = getComponentCount();
        add( b );
        w+=18;

        add( new ToolbarSeparator(4,this));
        w+=4;

        add( makeImageButton( false, "check.gif", "checksyntax",
        		Messages.getString("Verify"), Messages.getString("Verify") ));
        w+=18;

        add( new ToolbarSeparator(4,this));
        w+=4;

        add( makeImageButton( false, "magnify.gif", "bigger",
                Messages.getString("Magnify"), Messages.getString("Magnify") ));
        w+=18;

        add( makeImageButton( false, "shrink.gif", "smaller",
                Messages.getString("Shrink"), Messages.getString("Shrink") ));
        w+=18;

        add( new ToolbarSeparator(4,this));
        w+=4;

        add( makeImageButton( false, "help.gif", "showeditorhelp",
                Messages.getString("Help"), Messages.getString("Help") ));
        w+=18;

        add( new ToolbarSeparator(2,this));

        w+=2;

        // With no insets, 8 buttons at 18 plus separators of 4, 4, 4 and 2 give w = 158 and a
        // height of 18; the insets are then added to both.
        w+= getInsets().left + getInsets().right;
        ButtonHeight+= getInsets().top + getInsets().bottom;

        // The maximum is set to the preferred size so layouts cannot stretch the toolbar past its
        // computed width.
        setPreferredSize( new Dimension( w, ButtonHeight));
        setMaximumSize( new Dimension( w, ButtonHeight));

    }  // end of private void initUI

    public void mouseClicked(MouseEvent e) {

    }

    /**
     * Copies the hovered button's tooltip into the editor panel's prompt line and gives the button
     * a lowered etched border.
     */
    public void mouseEntered(MouseEvent e)
    {
       Component component = e.getComponent();
        if(component instanceof AbstractButton)
        {
              AbstractButton b = (AbstractButton)component;
              String moTip =  b.getToolTipText();
              editorPanel.setPromptString(moTip);
              b.setBorder(new EtchedBorder(EtchedBorder.LOWERED,myColor.brighter(),myColor.darker()));
         }
    }

     /**
      * Restores the raised bevel that makeImageButton gives every button.
      */
     public void mouseExited(MouseEvent e)
    {
        Component component = e.getComponent();
        if(component instanceof AbstractButton)
        {
              AbstractButton ab  = (AbstractButton) component;
               ab.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        }

    }

    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}

     /**
      * Sets the border from the button's selection state, maps the action command to a command ID,
      * and returns focus to the editor panel even when no command matches.
      */
     public void actionPerformed( ActionEvent evt )
    {
        AbstractButton b = (AbstractButton) evt.getSource();
        String actionCommand = b.getActionCommand();
        boolean selected = b.getModel().isSelected();
        if(selected)
              b.setBorder(new SoftBevelBorder(SoftBevelBorder.LOWERED));
        else if (!selected)
              b.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));

        // The comparison ignores case, so "Cut" and "cut" both reach the CUT command.
        if( actionCommand.equalsIgnoreCase("cut") )
        {
            editorPanel.processCommandID( CUT );
        }
        else if( actionCommand.equalsIgnoreCase("copy") )
        {
            editorPanel.processCommandID( COPY );
        }
        else if( actionCommand.equalsIgnoreCase("paste") )
        {
            editorPanel.processCommandID( PASTE );
        }
        else if( actionCommand.equalsIgnoreCase("undo") )
        {
            editorPanel.processCommandID( UNDO );
        }
        else if( actionCommand.equalsIgnoreCase("bigger") )
        {
            editorPanel.processCommandID( BIGGER );
        }
        else if( actionCommand.equalsIgnoreCase("smaller") )
        {
            editorPanel.processCommandID( SMALLER );
        }
        else if( actionCommand.equalsIgnoreCase("checksyntax") )
        {
            editorPanel.processCommandID( CHECKSYNTAX );
        }
        else if( actionCommand.equalsIgnoreCase("showeditorhelp") )
        {
            editorPanel.processCommandID( SHOWEDITORHELP );
        }
        editorPanel.renewFocus();
    }

    /**
     * enableState chooses a toggle button over a plain one, and every call in initUI passes false.
     * When the image resource is not found, the button shows altText and a message is printed to
     * standard error. Each button is fixed at 18 by 18 pixels to match the width tally in initUI.
     */
    protected AbstractButton makeImageButton( boolean enableState, String imageName, String ActionCommandName,
                     String toolTipText, String altText )
    {
        AbstractButton b = null;
        String imgLocation = null;
        URL imageURL = null;

        imgLocation = imageName;
        // The image name is resolved relative to this class's package.
        imageURL = ButtonToolbar.class.getResource( imgLocation );

        if( enableState )
         b = new DecoratedJToggleButton();
        else
         b = new DecoratedJButton();

        b.setActionCommand( ActionCommandName );
        b.setToolTipText( toolTipText ); // The Tool Tips header
        // The component name is set to the action command, which lets the button be identified by
        // name as well.
        b.setName(ActionCommandName);

        if( imageURL != null )
        {   // image found
            b.setIcon( new ImageIcon( imageURL, altText) );
        }
        else
        { // no image found
            b.setText( altText );
            System.err.println( Messages.getString("Resource not found:")
                    + imgLocation );
        }
        b.setPreferredSize(new Dimension(18, 18));
        b.setMaximumSize(b.getPreferredSize());
        b.setFont( toolbarFont );
        b.setBorder(new SoftBevelBorder(SoftBevelBorder.RAISED));
        // Both listeners are this toolbar, so clicks go to actionPerformed and hover events go to
        // mouseEntered and mouseExited.
        b.addActionListener(this);
        b.addMouseListener(this);
        return b;
    }

    /**
     * Depends on PASTE_BUTTON still pointing at the paste button, which is index 3 after initUI.
     */
    public void disablePasteButton()
    {
        getComponentAtIndex( PASTE_BUTTON).setEnabled(false);
    }

    public void enablePasteButton()
    {
        getComponentAtIndex( PASTE_BUTTON).setEnabled(true);
    }

    /**
     * Uses the index stored for the undo button, the first child added in initUI.
     */
    public void disableUndoButton()
    {
        getComponentAtIndex( UNDO_BUTTON).setEnabled(false);
    }

    public void enableUndoButton()
    {
        getComponentAtIndex( UNDO_BUTTON).setEnabled(true);
    }

    public void disableCutButton()
    {
        getComponentAtIndex( CUT_BUTTON).setEnabled(false);
    }

    public void enableCutButton()
    {
        getComponentAtIndex( CUT_BUTTON).setEnabled(true);
    }

    public void disableCopyButton()
    {
        getComponentAtIndex( COPY_BUTTON).setEnabled(false);
    }

    public void enableCopyButton()
    {
        getComponentAtIndex( COPY_BUTTON).setEnabled(true);
    }

}  // end of public Class ButtonToolbar
