/*
 * Modal dialog that lets the user choose how to save the equation: MathML, which is preselected,
 * HTML applet, or image. The owner Frame or Dialog is stored as an EditTopWindow. On OK the owner
 * is cast to the matching exporter interface, its save method is called, and the dialog then
 * disposes itself. Cancel, Enter on Cancel, or closing the window only disposes the dialog.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;

public class EqSaveDialog extends JDialog implements ActionListener
{
  private EditTopWindow editorWindow;
  private JRadioButton appletCheckbox;
  private JRadioButton imageCheckbox;
  private JRadioButton mathmlCheckbox;
  private JButton okButton, cancelButton;

  public EqSaveDialog (Frame f)
  {
    super(f, Messages.getString("Save as..."), true);
    // Throws ClassCastException unless the owner implements EditTopWindow; okButtonClicked further
    // requires it to implement whichever exporter interface matches the chosen format.
    editorWindow = (EditTopWindow)f;
    initUI();
  }//end constructor

  public EqSaveDialog (Dialog d)
  {
    super(d, Messages.getString("Save as..."), true);
    editorWindow = (EditTopWindow)d;
    initUI();
  }//end constructor

  private void initUI()
  {
    setFont(new Font("Dialog", Font.PLAIN, 12));
    getContentPane().setLayout(new BorderLayout());

    // The ButtonGroup keeps exactly one format selected, so the final else in okButtonClicked is
    // reached only when MathML is chosen.
    ButtonGroup group = new ButtonGroup();
    appletCheckbox = new JRadioButton (Messages.getString("Save as HTML Applet"), false);
    imageCheckbox = new JRadioButton (Messages.getString("Save as Image"), false);
    mathmlCheckbox = new JRadioButton (Messages.getString("Save as MathML"), true);
    group.add(appletCheckbox);
    group.add(imageCheckbox);
    group.add(mathmlCheckbox);

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JPanel checkPanel = new JPanel();
    checkPanel.setLayout(layout);
    c.insets = new Insets(3, 3, 3, 3);
    // REMAINDER puts each radio button on its own row, aligned to the left.
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.WEST;
    checkPanel.add(mathmlCheckbox, c);
    checkPanel.add(appletCheckbox, c);
    checkPanel.add(imageCheckbox, c);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(layout);
    // The same constraints object is changed in place for the button row: RELATIVE places OK in
    // the next-to-last cell, then REMAINDER closes the row with Cancel.
    c.insets = new Insets(10, 3, 3, 3);
    c.gridwidth = GridBagConstraints.RELATIVE;
    c.anchor = GridBagConstraints.CENTER;
    okButton = new FixedSizeButton(Messages.getString("OK"));
    // Enter on the focused OK button acts like a click.
    okButton.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ev)
      {
        if (ev.getKeyCode() == KeyEvent.VK_ENTER)
          okButtonClicked();
      }
    });
    buttonPanel.add(okButton, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    cancelButton = new FixedSizeButton(Messages.getString("Cancel"));
    buttonPanel.add(cancelButton, c);
    cancelButton.addKeyListener(new KeyAdapter()
    {
      public void keyPressed(KeyEvent ev)
      {
        if (ev.getKeyCode() == KeyEvent.VK_ENTER)
          dispose();
      }
    });

    Container cp = getContentPane();
    cp.add(checkPanel, BorderLayout.CENTER);
    cp.add(buttonPanel, BorderLayout.SOUTH);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    setResizable(false);
    setSize(250, 150);
  }//end initUI

  public void actionPerformed(ActionEvent ev)
  {
    if (ev.getSource() == okButton)
    {
      okButtonClicked();
    }
    else if (ev.getSource() == cancelButton)
    {
      this.dispose();
    }
  }//end actionPerformed

  /**
   * Tests applet first, then image, and otherwise saves as MathML; the dialog is disposed after
   * the export call returns.
   */
  void okButtonClicked()
  {
    if (appletCheckbox.isSelected() )
    {
      ((EditAppletExporter)editorWindow).eqSaveAsApplet();
    }
    else if (imageCheckbox.isSelected())
    {
      ((EditImageExporter)editorWindow).eqSaveAsImage();
    }
    else
    {
      ((EditMathMLExporter)editorWindow).eqSaveAsMathML();
    }
    this.dispose();
  }//end okButtonClicked

}//end EqSaveDialog
