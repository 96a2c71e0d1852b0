/*
 * Shows and edits the MathML export settings that belong to the parent window, which must be an
 * EditMathMLExporter. initUI lays out the controls and loads the editor's current values through
 * its getters called with false. OK turns the control states back into codes, hands them to
 * setMathMLOptions and hides the dialog. Cancel and the window close box reload the editor's
 * stored values before hiding, so unsaved edits are thrown away. Restore Defaults loads the
 * getters' true variants into the controls, and nothing is saved until OK. setValues and
 * okButtonClicked map markup type codes to combo indices and back, and each must stay the inverse
 * of the other.
 */
package welmefen.editor;

import java.awt.Checkbox;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/** Dialog window that allows the user to set the options related to MathML
    export operations.
 */
public class MathMLExportOptionDialog extends JDialog implements ActionListener {

  private JPanel mainPanel = new JPanel();
  private JLabel type_label = new JLabel(Messages.getString("Markup type:"));
  private JComboBox type_choice = new JComboBox();
  private JLabel encoding_label =
              new JLabel(Messages.getString("Character encoding:"));
  private JComboBox encoding_choice = new JComboBox();
  private Checkbox stripWS_box =
              new Checkbox(Messages.getString("Strip extra whitespace"));
  private Checkbox declaration_box =
              new Checkbox(Messages.getString("Include namespace declaration"));
  /**
   * The item listener added in initUI reads this checkbox to enable or disable the prefix label
   * and field.
   */
  Checkbox prefix_box =
              new Checkbox(Messages.getString("Use namespace prefix"));
  private JPanel prefixPanel = new JPanel();
  private JLabel prefix_label = new JLabel(Messages.getString("prefix:"));
  /**
   * Ten columns wide. It is enabled only while prefix_box is checked, and enablePrefix keeps the
   * two in step.
   */
  private TextField prefix_field = new TextField(10);
  private Checkbox setdefault_box =
              new Checkbox(Messages.getString("Set as default clipboard format"));

  private JPanel buttonPanel = new JPanel();
  private JButton okButton = new FixedSizeButton(Messages.getString("OK"));
  private JButton cancelButton =
                              new FixedSizeButton(Messages.getString("Cancel"));
  private JButton defaultsButton =
                         new FixedSizeButton(Messages.getString("Restore Defaults"));
  private JButton helpButton =
                              new FixedSizeButton(Messages.getString("Help"));

  /**
   * Source of every value shown in the dialog and sink of every value saved. It is assigned by
   * casting the parent, so a parent that is not an EditMathMLExporter fails with a
   * ClassCastException at construction.
   */
  private EditMathMLExporter editorWindow = null;
  /**
   * renewFocus sends focus here whenever the window is activated, so the markup type combo is
   * always the starting point.
   */
  private JComponent firstFocusable = type_choice;

  /** Constructor
   */
  public MathMLExportOptionDialog(Frame parent) {
    super(parent, Messages.getString("MathML Export Preferences"));
    // The cast must come before initUI, because initUI ends by reading the current values from
    // editorWindow.
    this.editorWindow = (EditMathMLExporter)parent;
    initUI();
  }


  /** Constructor
   */
  public MathMLExportOptionDialog(Dialog parent) {
    super(parent, Messages.getString("MathML Export Preferences"));
    this.editorWindow = (EditMathMLExporter)parent;
    initUI();
  }

  /** Initialize the UI
   */
  private void initUI() {
    setFont(UIConstants.DIALOG_FONT);

    // set up main panel
    mainPanel.setLayout(new GridBagLayout());
    // One constraints object is reused for both panels and the content pane. Each section resets
    // only the fields it changes, and everything else carries over; for example, the 2-pixel
    // insets still apply to the buttons.
    GridBagConstraints gbc = new GridBagConstraints();
    gbc.insets = new Insets(2,2,2,2);
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    // markup type
    gbc.anchor = GridBagConstraints.WEST;
    // RELATIVE places the label in the next-to-last cell and REMAINDER then closes the row with
    // the combo, giving a label and control pair on each row.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    mainPanel.add(type_label, gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // The order of these items fixes the index meaning used by the switches in setValues and
    // okButtonClicked. Reordering them requires changing both switches.
    type_choice.addItem(Messages.getString("Content markup"));
    type_choice.addItem(Messages.getString("Presentation markup"));
    type_choice.addItem(Messages.getString("Normalized presentation markup"));
    mainPanel.add(type_choice, gbc);
    // char encoding
    gbc.weightx = 0.0D;
    gbc.weighty = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    mainPanel.add(encoding_label, gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // These indices 0, 1 and 2 equal the encoding codes directly.
    encoding_choice.addItem(Messages.getString("Entity names"));
    encoding_choice.addItem(Messages.getString("Numerical references"));
    encoding_choice.addItem(Messages.getString("UTF-8"));
    mainPanel.add(encoding_choice, gbc);
    // strip extra whitespace
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    mainPanel.add(stripWS_box, gbc);
    // namespace declaration
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    mainPanel.add(declaration_box, gbc);
    // namespace prefix
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    mainPanel.add(prefix_box, gbc);
    // Keeps the prefix field's enabled state in step when the user toggles the checkbox. An AWT
    // Checkbox does not fire an ItemEvent on setState, so setValues has to call enablePrefix
    // itself.
    prefix_box.addItemListener(
           new ItemListener() {
             public void itemStateChanged(ItemEvent evt) {
               enablePrefix(prefix_box.getState());
             }
           }
    );
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // Left alignment with a 1-pixel horizontal gap and no vertical gap keeps the prefix label
    // tight against its field.
    prefixPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
    prefixPanel.add(prefix_label);
    prefixPanel.add(prefix_field);
    mainPanel.add(prefixPanel, gbc);
    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    mainPanel.add(setdefault_box, gbc);

    // set up button panel
    buttonPanel.setLayout(new GridBagLayout());
    // The first three buttons get one cell each and are centered. The help button takes the rest
    // of the row with weight 1 and an east anchor, which pushes it to the right, away from the
    // others.
    gbc.weightx = 0.0D;
    gbc.weighty = 0.0D;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    buttonPanel.add(okButton, gbc);
    buttonPanel.add(cancelButton, gbc);
    buttonPanel.add(defaultsButton, gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    buttonPanel.add(helpButton, gbc);
    // These key listeners let Enter activate whichever button has focus, in addition to the action
    // listeners registered below.
    okButton.addKeyListener(new KeyAdapter() {
                              public void keyPressed(KeyEvent e) {
                                int code = e.getKeyCode();
                                if( code == KeyEvent.VK_ENTER ) {
                                  okButtonClicked();
                                }
                              } } );
    cancelButton.addKeyListener(new KeyAdapter() {
                                  public void keyPressed(KeyEvent e) {
                                  int code = e.getKeyCode();
                                  if( code == KeyEvent.VK_ENTER ) {
                                    cancelButtonClicked();
                                  }
                                } } );
    defaultsButton.addKeyListener(new KeyAdapter() {
                                  public void keyPressed(KeyEvent e) {
                                  int code = e.getKeyCode();
                                  if( code == KeyEvent.VK_ENTER ) {
                                    defaultsButtonClicked();
                                  }
                                } } );
    helpButton.addKeyListener(new KeyAdapter() {
                                  public void keyPressed(KeyEvent e) {
                                  int code = e.getKeyCode();
                                  if( code == KeyEvent.VK_ENTER ) {
                                    helpButtonClicked();
                                  }
                                } } );
    // actionPerformed tells the four buttons apart by event source.
    okButton.addActionListener(this);
    cancelButton.addActionListener(this);
    defaultsButton.addActionListener(this);
    helpButton.addActionListener(this);

    // set up content pane
    Container contentPane = getContentPane();
    contentPane.setLayout(new GridBagLayout());
    // gridwidth is still REMAINDER from the help button, so the main panel and the button panel
    // each get their own row.
    gbc.insets = new Insets(5,3,5,3);
    gbc.weightx = 1.0D;
    gbc.weighty = 1.0D;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    contentPane.add(mainPanel, gbc);
    // fill is still HORIZONTAL, so the button panel spans the dialog's width and the help button
    // ends up at the right edge.
    gbc.insets = new Insets(0,0,0,0);
    gbc.weightx = 0.0D;
    gbc.weighty = 0.0D;
    gbc.anchor = GridBagConstraints.WEST;
    contentPane.add(buttonPanel, gbc);

    // make dialog window
    pack();
    setResizable(false);
    // windowActivated restores focus to the type combo on every activation. windowClosing sends
    // the close box through the cancel path, so the controls are reset before hiding.
    addWindowListener(new WindowAdapter() {
                        public void windowActivated(WindowEvent e) {
                          renewFocus();
                        }
                        public void windowClosing(WindowEvent e) {
                          cancelButtonClicked();
                        }
                      } );
    // Without this setting the close box would hide the dialog by itself. The windowClosing
    // handler above does the hiding instead.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    // set values from the editor
    setValues(editorWindow.getMarkupType(false), editorWindow.getCharEncoding(false),
                            editorWindow.getStripWhitespace(false),
                            editorWindow.getUseNSDeclaration(false),
                            editorWindow.getUseNSPrefix(false),
                            editorWindow.getNamespacePrefix(false),
                            editorWindow.getSetClipboardFormat(false) );
  }

  /** Handle actionPerformed events
   */
  public void actionPerformed(ActionEvent evt) {
    // Any source other than the four buttons is ignored.
    if( evt.getSource() == okButton ) {
      okButtonClicked();
    } else if( evt.getSource() == cancelButton ) {
      cancelButtonClicked();
    } else if( evt.getSource() == helpButton ) {
      helpButtonClicked();
    } else if( evt.getSource() == defaultsButton ) {
      defaultsButtonClicked();
    }
  }


  /** Enable/disable prefix choice
   */
  void enablePrefix(boolean enable) {
    // Disabling keeps the field's text, and okButtonClicked still reads and saves that text even
    // when the prefix box is unchecked.
    prefix_label.setEnabled(enable);
    prefix_field.setEnabled(enable);
  }


  /**
   * Loads a set of option values into the controls. A type or encoding code with no matching case
   * leaves that combo's current selection unchanged.
   */
  private void setValues(int type, int encoding,
                         boolean stripWS,
                         boolean useNSDecl, boolean useNSPrefix,
                         String namespacePrefix,
                         boolean setClipboard) {
    // map the exporter's markup type code to a combo box index
    switch( type ) {
    // Type codes map to indices out of order. For example, type 2 selects index 0, "Content
    // markup", and type 3 selects index 2, "Normalized presentation markup".
    case 1:
      type_choice.setSelectedIndex(1);
      break;
    case 2:
      type_choice.setSelectedIndex(0);
      break;
    case 3:
      type_choice.setSelectedIndex(2);
      break;
    }

    switch( encoding ) {
    case 0:
      encoding_choice.setSelectedIndex(0);
      break;
    case 1:
      encoding_choice.setSelectedIndex(1);
      break;
    case 2:
      encoding_choice.setSelectedIndex(2);
      break;
    }

    stripWS_box.setState(stripWS);
    declaration_box.setState(useNSDecl);
    prefix_box.setState(useNSPrefix);
    // The prefix text is set before the enabled state, so it is already in place when the field
    // becomes editable.
    prefix_field.setText(namespacePrefix);
    // Needed because the setState call above does not trigger the prefix item listener.
    enablePrefix(useNSPrefix);
    setdefault_box.setState(setClipboard);
  }


  /** Handle OK button pressed
   */
  void okButtonClicked() {
    // With no selection, getSelectedIndex returns -1 and matches no case, so both values stay 0.
    int type = 0;
    int encoding = 0;

    // map the combo box index back to the exporter's markup type code
    switch( type_choice.getSelectedIndex() ) {
    // Inverse of the mapping in setValues: index 0 becomes code 2, index 1 becomes code 1, and
    // index 2 becomes code 3.
    case 0:
      type = 2;
      break;
    case 1:
      type = 1;
      break;
    case 2:
      type = 3;
      break;
    }

    // The encoding index passes through unchanged as the code.
    switch( encoding_choice.getSelectedIndex() ) {
    case 0:
      encoding = 0;
      break;
    case 1:
      encoding = 1;
      break;
    case 2:
      encoding = 2;
      break;
    }

    boolean useStripWS = stripWS_box.getState();
    boolean useNSDecl = declaration_box.getState();
    boolean useNSPrefix = prefix_box.getState();
    // The prefix text is sent whether or not prefix_box is checked.
    String namespacePrefix = prefix_field.getText();
    boolean setClipboard = setdefault_box.getState();
    // All seven values go to the editor in a single call, in the same order the getters are read
    // in initUI.
    editorWindow.setMathMLOptions(type, encoding, useStripWS, useNSDecl,
                                  useNSPrefix, namespacePrefix, setClipboard);
    // Hiding rather than disposing lets the same dialog be shown again with its controls as left.
    this.setVisible(false);
  }


  /** Handle cancel button pressed
   */
  void cancelButtonClicked() {
    // return values contained in the editor (no change)
    setValues(editorWindow.getMarkupType(false), editorWindow.getCharEncoding(false),
                            editorWindow.getStripWhitespace(false),
                            editorWindow.getUseNSDeclaration(false),
                            editorWindow.getUseNSPrefix(false),
                            editorWindow.getNamespacePrefix(false),
                            editorWindow.getSetClipboardFormat(false) );
    // The controls were reset from the editor first, so the next showing displays the stored
    // settings rather than the abandoned edits.
    this.setVisible(false);
  }


  /** Handle "set defaults" button pressed
   */
  void defaultsButtonClicked() {
    // show the editor's default values
    setValues(editorWindow.getMarkupType(true), editorWindow.getCharEncoding(true),
                            editorWindow.getStripWhitespace(true),
                            editorWindow.getUseNSDeclaration(true),
                            editorWindow.getUseNSPrefix(true),
                            editorWindow.getNamespacePrefix(true),
                            editorWindow.getSetClipboardFormat(true) );
  }


  /** Handle help button pressed
   */
  void helpButtonClicked() {
    // Opens the help topic "MathMLExportOption", passing this dialog to the help launcher.
    HelpInfo.launchHelp(this, "", "MathMLExportOption");
  }


  /** Renew focus
   */
  void renewFocus() {
    // requestFocusInWindow asks for focus only within this window and does not bring it to the
    // front.
    firstFocusable.requestFocusInWindow();
  }

}
