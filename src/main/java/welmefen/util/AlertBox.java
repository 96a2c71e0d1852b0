/*
 * Builds a modal message dialog, centered over its parent frame or dialog, that shows the message
 * above either one OK button or a yes/no pair. Every constructor passes into init, which lays out
 * the label, calls the subinit hook, adds the buttons, then packs and centers the dialog. The
 * buttons and the window close box dispose the dialog, and yes, no and close first record a choice
 * in the shared response field. Callers read that field with getResponse after the modal dialog
 * has closed.
 */
package welmefen.util;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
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

public class AlertBox extends JDialog {
    /**
     * Stays 0 when the dialog is closed with the OK button; otherwise it holds YES_OPTION or
     * NO_OPTION.
     */
    int response = 0;

    private boolean needChoose;

    public static final int YES_OPTION = 1;
    public static final int NO_OPTION = 2;

    public AlertBox(Frame parent, String message) {
        this(parent, null, message, false);
    }

    public AlertBox(Frame parent, String title, String message) {
        this(parent, title, message, false);
    }

    public AlertBox(Frame parent, String title, String message,
            boolean needChoose) {
        // Passing true makes the dialog modal, so showing it blocks the caller until dispose runs.
        // The parent must not be null because init reads its bounds for centering.
        super(parent, title, true);
        this.needChoose = needChoose;
        init(message, parent.getBounds());
    }

    public AlertBox(Dialog parent, String message) {
        this(parent, null, message, false);
    }

    public AlertBox(Dialog parent, String title, String message) {
        this(parent, title, message, false);
    }

    public AlertBox(Dialog parent, String title, String message,
            boolean needChoose) {
        super(parent, title, true);
        this.needChoose = needChoose;
        init(message, parent.getBounds());
    }

    private void init(String message, Rectangle parentBounds) {
        setFont(new Font("Dialog", Font.PLAIN, 12));
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();
        gc.insets = new Insets(3, 5, 3, 5);
        gc.anchor = GridBagConstraints.NORTH;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        // REMAINDER puts the label alone on the first row, so anything added later starts on a new
        // row.
        contentPane.add(new JLabel(message), gc);

        // Runs after the label and before the buttons, so any components a subclass adds here
        // appear between them. It runs during construction, before a subclass's own field
        // initializers have run.
        subinit();

        if (needChoose) {
            JPanel panel = new JPanel();
            panel.setLayout(new GridBagLayout());
            JButton yesButton = new FixedSizeButton(Messages.getString("YES"));
            yesButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    response = YES_OPTION;
                    dispose();
                }
            });
            // Enter on the focused button is handled here and has the same effect as a click.
            yesButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        response = YES_OPTION;
                        dispose();
                    }
                }
            });
            gc.insets = new Insets(3, 5, 3, 5);
            gc.anchor = GridBagConstraints.CENTER;
            // RELATIVE places yes in the next-to-last cell of the row, and the REMAINDER set below
            // makes no end that row.
            gc.gridwidth = GridBagConstraints.RELATIVE;
            panel.add(yesButton, gc);

            JButton noButton = new FixedSizeButton(Messages.getString("NO"));
            noButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    response = NO_OPTION;
                    dispose();
                }
            });
            noButton.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        response = NO_OPTION;
                        dispose();
                    }
                }
            });
            gc.gridwidth = GridBagConstraints.REMAINDER;
            panel.add(noButton, gc);

            // gc still holds REMAINDER and CENTER from the no button, so the panel gets its own
            // centered row under the label.
            contentPane.add(panel, gc);
        } else {
            JButton button = new FixedSizeButton(Messages.getString("OK"));
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    dispose();
                }
            });
            button.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        dispose();
                    }
                }
            });
            // In the single-button case the constraints keep the REMAINDER width set for the
            // label, so OK sits alone on its row.
            gc.fill = GridBagConstraints.NONE;
            gc.anchor = GridBagConstraints.SOUTH;
            contentPane.add(button, gc);
        }

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                // Closing the window counts as No in both modes. For an OK-only dialog, response
                // therefore ends as NO_OPTION rather than 0.
                response = NO_OPTION;
                dispose();
            }
        });
        // The listener above does the disposing, so the default close action is turned off to
        // leave it as the only handler.
        setDefaultCloseOperation(javax.swing.JDialog.DO_NOTHING_ON_CLOSE);
        pack();
        Rectangle r = getBounds();
        // Example: a parent at x=100 with width 400 and a packed width of 200 gives x = 100 +
        // (400-200)/2 = 200. A dialog wider than its parent gets a negative offset and starts left
        // of the parent.
        setLocation(
                parentBounds.x + (parentBounds.width - r.width) / 2,
                parentBounds.y + (parentBounds.height - r.height) / 2);

        setResizable(false);
    }

    /**
     * An empty hook that subclasses override to add components to the content pane.
     */
    protected void subinit() {
    }

    public int getResponse() {
        return response;
    }
}
