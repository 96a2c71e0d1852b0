/*
 * Modal dialog asking whether a changed equation should be saved, with the answers OK, NO or
 * CANCEL. The caller shows it, which blocks until a handler records the answer in state and hides
 * the window; the caller then reads getAnswer. Clicks, Enter on a focused button and closing the
 * window all end the dialog the same way.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.VersionInfo;

/**
 * Confirmation Dialog asks whether the changes to the
 * equation should be saved.
 *
 */
public class ConfirmDialog extends JDialog implements ActionListener {

    /**
     * Save answer
     */
    public final static int OK = 0;

    /**
     * Don't save answer
     */
    public final static int NO = 1;

    /**
     * Cancel answer
     */
    public final static int CANCEL = 2;


    //-----------------------------------------------------------------//
    //-------------------------Instance variables-----------------------//
    //-----------------------------------------------------------------//
    int state;
    /**
     * Compared by identity in actionPerformed to tell which answer was clicked.
     */
    private JButton okButton;
    private JButton cancelButton;
    private JButton noButton;


    //-----------------------------------------------------------------//
    //----------------------------Constructors--------------------------//
    //-----------------------------------------------------------------//

    /**
     * Constructor for this class given the frame object.
     * @param frame     The frame main window.
     */
    public ConfirmDialog(Frame frame) {
        // The true flag makes the dialog modal, so setVisible(true) does not return until a
        // handler hides it; the product name is passed as the argument for the {0} placeholder in
        // the title.
        super(frame, Messages.getString("{0}: Are you sure?", VersionInfo.getProduct()), true);
        initUI();
    }

    /**
     * Constructor for this class given the dialog object.
     * @param dialog    The dialog window.
     */
    public ConfirmDialog(Dialog dialog) {
        super(dialog, Messages.getString("{0}: Are you sure?", VersionInfo.getProduct()), true);
        initUI();
    }

    //-----------------------------------------------------------------//
    //---------------------------User interface-------------------------//
    //-----------------------------------------------------------------//

    /**
     * initialize user interface
     */
    private void initUI() {
        // Initialize our font.
        setFont(new Font("Dialog", Font.PLAIN, 12));

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // The message goes on top and the three buttons sit in a row below it, with 10-pixel gaps.
        JPanel labelPanel = new JPanel();
        labelPanel.add(new JLabel(Messages.getString("Equation has changed. Do you want to save the changes?")));
        contentPane.add(labelPanel, BorderLayout.NORTH);

        JPanel controlPanel = new JPanel();
        FlowLayout fl = new FlowLayout();
        fl.setHgap(10);
        controlPanel.setLayout(fl);
        contentPane.add(controlPanel, BorderLayout.SOUTH);

        okButton = new FixedSizeButton(Messages.getString("Save"));
        // Enter while this button has focus gives the same answer as clicking it; each button has
        // its own listener with its own answer.
        okButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent kevt) {
                    if (kevt.getKeyCode() == KeyEvent.VK_ENTER) {
                        state = OK;
                        setVisible(false);
                    }
                }
            });

        noButton = new FixedSizeButton(Messages.getString("Don't Save"));
        noButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent kevt) {
                    if (kevt.getKeyCode() == KeyEvent.VK_ENTER) {
                        state = NO;
                        setVisible(false);
                    }
                }
            });

        cancelButton = new FixedSizeButton(Messages.getString("Cancel"));
        cancelButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent kevt) {
                    if (kevt.getKeyCode() == KeyEvent.VK_ENTER) {
                        state = CANCEL;
                        setVisible(false);
                    }
                }
            });

        controlPanel.add(okButton);
        controlPanel.add(noButton);
        controlPanel.add(cancelButton);

        // Packed after every component is added, so the fixed size fits the label and buttons.
        pack();
        setResizable(false);

        // Closing from the title bar counts as Cancel.
        addWindowListener( new WindowAdapter() {
                public void windowClosing( WindowEvent e) {
                    state = CANCEL;
                    setVisible( false );
                }
            } );

        // Swing then leaves the window open on a close request, so the listener above is what
        // hides it; this class hides the dialog but never disposes it.
        setDefaultCloseOperation( javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE );
        okButton.addActionListener( this );
        noButton.addActionListener( this );
        cancelButton.addActionListener( this );
    }


    //-----------------------------------------------------------------//
    //--------------------Instance methods (public)--------------------//
    //-----------------------------------------------------------------//

    /**
     * Event handler of this class for the button actions.
     * @param aevt      An instance of ActionEvent.
     */
    public void actionPerformed(ActionEvent aevt) {
        // Any source other than Save or Don't Save, Cancel included, maps to CANCEL.
        if( aevt.getSource() == okButton )
            state = OK;
        else if( aevt.getSource() == noButton )
            state = NO;
        else
            state = CANCEL;
        setVisible( false );
    }

    /**
     * Gets the user option of this class.
     * @return an integer for the user option to exit.
     */
    public int getAnswer() {
        // state starts at 0, the value of OK, so reading it before any handler has run returns OK.
        return state;
    }
}
