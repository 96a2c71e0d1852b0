package welmefen.editor;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import welmefen.app.DEquation;
import welmefen.app.DEquationFactory;
import welmefen.app.EEquation;
import welmefen.app.EquationException;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.EntityNames;
import welmefen.constants.OperatorDictionary;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MO;
import welmefen.util.BoxUtilities;
import welmefen.util.CharFilter;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
* Inserts special character to document's content.
*
*/
public class InsertSymbolDialog
    extends JDialog
    implements ActionListener, ChangeListener {

    // Identifies the choice of unicode format
    private String unicodeType = "hex";

    // Identifies whether character is chosen from Unicode panel.
    private boolean unicodeFlag = false;

    // Contains names of Unicode characters
    private String officialName = null;
    /**
     * Name chosen in the combo box, or null when the character came from the code point field.
     */
    private String selectedName = null;

    // Contains Unicode value for symbol
    private String uniHex = null;
    private int uniDec = 0;

    // Current character whose name/symbol is viewed
    private char currChar = ' ';

    // Index-name items
    private JComboBox name_combo;

    // Equation used by PreviewPane to paint the current char
    DEquation deq;

    // Contains note for character name or Unicode.
    private JLabel message_label1;
    private JLabel message_label2;

    // Text field for Unicode point.
    private JTextField insert_text;

    // Required component panels
    private JTabbedPane tabbed_pane;
    private JPanel combo_panel;
    private JPanel unicode_panel;

    // Format choices for Unicode panel and label for Name panel
    private JRadioButton hex_choice;
    private JRadioButton dec_choice;
    private JLabel combo_label;

    // Preview components and label for Unicode panel
    private JPanel preview_panel;
    private JLabel insert_label1;
    private PreviewPane previewPane = new PreviewPane();

    // Button set
    private JPanel button_panel;
    private JButton ok;
    private JButton cancel;
    private JButton preview;
    private JButton help;

    // Button group
    private ButtonGroup unicode_group;

    // Other strings
    private String INVALIDCHAR;
    private String OFFICIAL;
    private String DSINAME;
    private String NOMATHNAME;

    // Reference to parent frame or dialog.
    private EditTopWindow editorWindow;
    private StyleEditorPanel editorPanel;

    // reference to first focus-capable component to acquire focus after
    // activity in a dialog
    private JComponent firstFocusable;

    /**
    * Constructor
    *
    * @param editorPanel parent StyleEditorPanel
    * @param parent parent frame
    *
    */
    public InsertSymbolDialog(StyleEditorPanel editorPanel, Frame parent) {
        super(parent, Messages.getString("Insert Symbol"), true);

        // initialize components of the dialog
        INVALIDCHAR = Messages.getString("Invalid Character");
        OFFICIAL = Messages.getString("Preferred Name:");
        DSINAME = Messages.getString("Nonstandard Name:");
        NOMATHNAME = Messages.getString("No MathML Name");

        tabbed_pane = new JTabbedPane(JTabbedPane.TOP,
                                      JTabbedPane.SCROLL_TAB_LAYOUT);
        combo_panel = new JPanel();
        name_combo = new JComboBox();
        unicode_panel = new JPanel();
        preview_panel = new JPanel();

        button_panel = new JPanel();
        combo_label = new JLabel(Messages.getString("Character Name:"));
        insert_label1 = new JLabel(Messages.getString("Code Point:"));
        // 4 sets only the visible width in columns. Longer input is still accepted.
        insert_text = new JTextField(4); // Unicode

        hex_choice = new JRadioButton(Messages.getString("hex"), true);
        dec_choice = new JRadioButton(Messages.getString("dec"));
        unicode_group = new ButtonGroup();

        message_label1 = new JLabel(OFFICIAL); // preview_panel
        message_label2 = new JLabel();
        ok = new FixedSizeButton(Messages.getString("OK"));
        cancel = new FixedSizeButton(Messages.getString("Cancel"));
        preview = new FixedSizeButton(Messages.getString("Preview"));
        help = new FixedSizeButton(Messages.getString("Help"));

        this.editorPanel = editorPanel;
        // Without an owner applet, the parent itself must be an EditTopWindow, or the cast throws
        // ClassCastException.
        if (this.editorPanel.getOwnerApplet() != null) {
            // if applet is not null this implies it is called from the
            // standalone application in which case EditTopWindow is
            // passed in as an applet
            editorWindow = (EditTopWindow) this.editorPanel.getOwnerApplet();
        } else {
            editorWindow = (EditTopWindow) parent;
        }
        // The Name tab is shown first, so the combo box gets focus. stateChanged switches this to
        // the text field on the Unicode tab.
        firstFocusable = name_combo;

        initUI();
    }

    /**
    * Constructor
    *
    * @param editorPanel parent StyleEditorPanel
    * @param parent parent dialog
    *
    */
    public InsertSymbolDialog(StyleEditorPanel editorPanel, Dialog parent) {
        super(parent, Messages.getString("Insert Symbol"), true);

        // initialize components of the dialog
        INVALIDCHAR = Messages.getString("Invalid Character");
        OFFICIAL = Messages.getString("Preferred Name:");
        DSINAME = Messages.getString("Nonstandard Name:");
        NOMATHNAME = Messages.getString("No MathML Name");

        tabbed_pane = new JTabbedPane(JTabbedPane.TOP,
                                      JTabbedPane.SCROLL_TAB_LAYOUT);
        combo_panel = new JPanel();
        name_combo = new JComboBox();
        unicode_panel = new JPanel();
        preview_panel = new JPanel();

        button_panel = new JPanel();
        combo_label = new JLabel(Messages.getString("Character Name:"));
        insert_label1 = new JLabel(Messages.getString("Code Point:"));
        insert_text = new JTextField(4); // Unicode

        hex_choice = new JRadioButton(Messages.getString("hex"), true);
        dec_choice = new JRadioButton(Messages.getString("dec"));
        unicode_group = new ButtonGroup();

        message_label1 = new JLabel(OFFICIAL); // preview_panel
        message_label2 = new JLabel();
        ok = new FixedSizeButton(Messages.getString("OK"));
        cancel = new FixedSizeButton(Messages.getString("Cancel"));
        preview = new FixedSizeButton(Messages.getString("Preview"));
        help = new FixedSizeButton(Messages.getString("Help"));

        this.editorPanel = editorPanel;
        if (this.editorPanel.getOwnerApplet() != null) {
            // if applet is not null this implies it is called from the
            // standalone application in which case EditTopWindow is
            // passed in as an applet
            editorWindow = (EditTopWindow) this.editorPanel.getOwnerApplet();
        } else {
            editorWindow = (EditTopWindow) parent;
        }
        firstFocusable = name_combo;

        initUI();
    }

    // Assembles GUI components
    private void initUI() {
        setFont(UIConstants.DIALOG_FONT);
        Container contentpane = getContentPane();
        contentpane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        // Configure Name & Symbol panel
        combo_panel.setLayout(new GridBagLayout());
        name_combo.setKeySelectionManager(new NameSelectionManager());

        addNames(name_combo);

        // JLabel for Name
        gbc.insets = new Insets(1, 5, 1, 5);
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        combo_label.setFont(UIConstants.DIALOG_FONT);
        combo_panel.add(combo_label, gbc);

        gbc.insets = new Insets(5, 8, 3, 5);
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        combo_panel.add(name_combo, gbc);
        name_combo.addActionListener(this);

        tabbed_pane.addTab(Messages.getString("Name"), combo_panel);

        // Configure Unicode panel
        unicode_panel.setLayout(new GridBagLayout());

        // JLabel for code point
        gbc.insets = new Insets(1, 5, 1, 5);
        gbc.weightx = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        insert_label1.setFont(UIConstants.DIALOG_FONT);
        unicode_panel.add(insert_label1, gbc);

        gbc.insets = new Insets(1, 8, 1, 5);
        unicode_group.add(hex_choice);
        unicode_group.add(dec_choice);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        unicode_panel.add(hex_choice, gbc); // hexadecimal choice_button
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        unicode_panel.add(dec_choice, gbc); // decimal choice_button
        hex_choice.addActionListener(this);
        dec_choice.addActionListener(this);

        gbc.insets = new Insets(1, 8, 3, 5);
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        unicode_panel.add(insert_text, gbc); // text field
        insert_text.setFont(new Font("Monospaced", Font.PLAIN, 12));
        insert_text.addActionListener(this);

        gbc.insets = new Insets(0, 3, 8, 3);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.VERTICAL;
        unicode_panel.add(preview, gbc); // preview button

        tabbed_pane.addTab(Messages.getString("Unicode"), unicode_panel);
        tabbed_pane.addChangeListener(this);

        // Add button panel
        button_panel.setLayout(new GridBagLayout());

        // gbc is reused, so weightx 1.0 and fill VERTICAL carry over from the preview button
        // settings.
        gbc.insets = new Insets(0, 0, 0, 3);
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        button_panel.add(ok, gbc); // OK
        gbc.insets = new Insets(0, 3, 0, 3);
        button_panel.add(cancel, gbc); // Cancel
        gbc.insets = new Insets(0, 3, 0, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.EAST;
        button_panel.add(help, gbc); // Help

        // Add all panels to contentpane
        // add tabbed_panel
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        contentpane.add(tabbed_pane, gbc);

        // fill preview panel
        preview_panel.setLayout(new GridBagLayout());
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0;
        gbc.insets = new Insets(0, 0, 5, 0);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        preview_panel.add(previewPane, gbc);
        gbc.insets = new Insets(8, 3, 0, 5);
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        message_label1.setFont(new Font("Helvetica", Font.PLAIN, 10));
        message_label1.setForeground(Color.GRAY);
        message_label2.setFont(UIConstants.DIALOG_FONT);
        message_label2.setForeground(Color.GRAY);
        preview_panel.add(message_label1, gbc);
        gbc.insets = new Insets(0, 5, 8, 5);
        preview_panel.add(message_label2, gbc);

        // add preview_panel to contentpane
        gbc.insets = new Insets(20, 10, 3, 10);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        contentpane.add(preview_panel, gbc);

        // add button_panel to contentpane
        gbc.insets = new Insets(5, 8, 5, 8);
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.anchor = GridBagConstraints.WEST;
        // Explicit grid coordinates put the buttons in column 0 of the second row, under the
        // tabbed pane. The tabbed pane and preview panel share the first row.
        gbc.gridx = 0;
        gbc.gridy = 1;
        contentpane.add(button_panel, gbc);

        // pack it

        pack();
        // pack runs first so the fixed size is the packed one.
        setResizable(false);

        // add an action listener
        ok.addActionListener(this);
        cancel.addActionListener(this);
        preview.addActionListener(this);
        help.addActionListener(this);

        // Add a KeyListener to the buttons.
        ok.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    okButtonClicked();
                }
            }
        });
        cancel.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    cancelButtonClicked();
                }
            }
        });
        preview.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    previewButtonClicked();
                }
            }
        });
        help.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    helpButtonClicked();
                }
            }
        });

        // Add a WindowListener to close the window with window manager
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                cancelButtonClicked();
            }

            public void windowActivated(WindowEvent evt) {
                renewFocus();
                // cleanup clears deq and the character state, so on reactivation the Name tab
                // recomputes the preview from the current combo selection.
                if (!unicodeFlag) {
                        nameSelected();
                        if (officialName != null) {
                            message_label1.setText(OFFICIAL);
                            message_label2.setText(officialName);
                        }
                }
            }
        });
        // Closing with the window manager must go through windowClosing, which calls cleanup to
        // reset and hide the dialog instead of disposing it.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    /**
    * Actionlistener for all buttons.
    *
    * @param evt ActionEvent
    *
    */
    public void actionPerformed(ActionEvent evt) {
        Object the_source = evt.getSource();

        if (the_source == ok) {
            okButtonClicked();
        } else if (the_source == cancel) {
            cancelButtonClicked();
        } else if (the_source == help) {
            helpButtonClicked();
        } else if (the_source == preview || the_source == insert_text) {
            previewButtonClicked();
        } else if (the_source == name_combo) {
            nameSelected();
        } else if (the_source == hex_choice) {
            // Switching radix only redisplays the stored value. It does not convert what is typed
            // in the field.
            unicodeType = "hex";
            insert_text.setText(uniHex);
        } else if (the_source == dec_choice) {
            unicodeType = "dec";
            insert_text.setText(String.valueOf(uniDec));
        }
    }

    /**
    * ChangeListener for tabbed_pane; switches between the Name and
    * Unicode tabs.
    *
    * @param evt ChangeEvent
    *
    */
    public void stateChanged(ChangeEvent evt) {
        Object evtObject = evt.getSource();
        if (evtObject instanceof JTabbedPane) {
            JTabbedPane theTabbedPane = (JTabbedPane) evtObject;
            if (theTabbedPane.getSelectedComponent() == unicode_panel) {
                firstFocusable = insert_text;
                renewFocus();
                unicodeFlag = true;
                // The field is refilled from the stored values so it shows the current character
                // in the chosen radix.
                if (unicodeType.equalsIgnoreCase("hex")) {
                    insert_text.setText(uniHex);
                } else if (unicodeType.equalsIgnoreCase("dec")) {
                    insert_text.setText(String.valueOf(uniDec));
                }
                // Selecting all lets the next keystrokes replace the old code point.
                insert_text.selectAll();
            } else {
                firstFocusable = name_combo;
                renewFocus();
                unicodeFlag = false;
                // Going back to the Name tab restores the name the user picked, or else the
                // preferred name of the character last viewed on the Unicode tab. setSelectedItem
                // fires an action event, which refreshes the preview.
                if (selectedName != null) {
                    name_combo.setSelectedItem(selectedName);
                } else {
                    name_combo.setSelectedItem(officialName);
                }
            }
        }
    }

    //  Implements the OK button action. Collects all data from caller GUI
    //  components, and calls method to insert character to the content.
    //
    void okButtonClicked() {

        String name = "";
        char c;
        // unicodeFlag decides whether OK reads the code point field or the combo box. It is set
        // only by the tab change listener.
        if (unicodeFlag) {
            name = insert_text.getText();

            // more than one character entered - treat it as a code point
            if (name.length() > 1) {
                name = formatUnicode(name);
                name = CharFilter.filterEntityIn(name);
            }
        } else {
            name = ((String) name_combo.getSelectedItem());

            /*
             *  if this is the no-mathml name then just use the
             *  unicode entry of uniHex, else assign the name from the
             *  selected preferred entity.
             */
            if (name.equalsIgnoreCase(NOMATHNAME)) {
                name = formatUnicode(uniHex);
                name = CharFilter.filterEntityIn(name);
            } else {
                name = CharFilter.filterEntityIn(name);
            }
        }

        // get the corresponding Unicode char
        c = EntityNames.get(name);

        // show current char's info on the char panel
        setCharFormats(c, name);

        // represents invalid character
        if (c == '\ufffd') {
            message_label1.setText(INVALIDCHAR);
            message_label2.setText(" ");
            previewPane.repaint();
        } else {
            // make name unique to MathML
            if (name.length() > 1) {
                // Names longer than one character are wrapped as an entity reference, so "alpha"
                // is inserted as "&alpha;". A single literal character is inserted as it is.
                name = "&" + name + ";";
            }

            // get info and add to tree
            EEquation doc = (EEquation) editorPanel.getMathMLDocument();
           Box bx = null;

            // Combining characters go through insertCombining with the name instead of becoming a
            // new MI or MO box.
            if (BoxUtilities.isCombining(c)) {
                editorPanel.insertCombining(name);
            } else {
                // change the presentation type if it is operator
                if (OperatorDictionary.isOperator("" + c) &&
                    c != '\u03c3') {
                    bx = new MO(doc);
                } else {
                    bx = new MI(doc);
                }
                bx.addData(name);
                editorPanel.insertBoxFromToolbar(bx);
            }
            cleanup();
        }
    }

    private   void cleanup() {
        insert_text.setText("");
        // Moving back to the first tab fires stateChanged, and selecting index 0 fires
        // actionPerformed, which calls nameSelected. resetCharFormats runs after both so the state
        // they set is cleared.
        tabbed_pane.setSelectedIndex(0);
        name_combo.setSelectedIndex(0);
        resetCharFormats();
        // Clearing deq leaves the preview blank until a symbol is painted again.
        deq = null;
        this.setVisible(false);
    }

    // This method is called whenever an item is selected from
    // name_combo.
    //
    void nameSelected() {
        String name = ((String)name_combo.getSelectedItem());
        char c = ' ';
        // A null selection is redirected to the "no MathML name" item, which gets no preview of
        // its own.
        if (name == null || name.equalsIgnoreCase(NOMATHNAME)) {
            name_combo.setSelectedItem(NOMATHNAME);
        } else {
            // A one-character name is the symbol itself and needs no entity lookup.
            if (name.length() == 1) {
                c = name.charAt(0);
            } else {
                c = EntityNames.get(CharFilter.filterEntityIn(name));
            }
            setCharFormats(c, name);
            if (c == '\ufffd') {
                message_label1.setText(INVALIDCHAR);
                message_label2.setText(" ");
                previewPane.repaint();
            } else {
                paintSymbol(c);
                name_combo.requestFocusInWindow();

                // A character with a preferred name shows that name. Otherwise the selected name
                // is labelled nonstandard.
                if (officialName != null) {
                    message_label1.setText(OFFICIAL);
                    message_label2.setText(officialName);
                } else {
                    message_label1.setText(DSINAME);
                    message_label2.setText(selectedName);
                }
            }
        }
    }

    // Called whenever Cancel button is pressed.
    //
    void cancelButtonClicked() {
        cleanup();
    }

    // Called whenever Preview button is pressed.
    //
    void previewButtonClicked() {
        String name = insert_text.getText();
        char c = ' ';

        // A single typed character is previewed as itself. Longer text is read as a code point.
        if (name.length() == 1) {
            c = name.charAt(0);
        } else {
            name = formatUnicode(name);
            name = CharFilter.filterEntityIn(name);
            c = EntityNames.get(name);
        }

        // Passing null clears selectedName, so a later switch to the Name tab falls back to the
        // preferred name.
        setCharFormats(c, null);

        if (c == '\ufffd') {
            message_label1.setText(INVALIDCHAR);
            message_label2.setText(" ");
            previewPane.repaint();
        } else {
            if (officialName != null) {
                message_label1.setText(OFFICIAL);
                message_label2.setText(officialName);
            } else {
                message_label1.setText(NOMATHNAME);
                message_label2.setText(" ");
            }

            paintSymbol(c);
            firstFocusable = insert_text;
            renewFocus();
        }
    }

    // Launches help for the Insert Symbol dialog
    //
    void helpButtonClicked() {
        HelpInfo.launchHelp(this, "O562", "InsertSymbol");
    }

    // Formats user-defined text to a numeric entity string.
    //
    String formatUnicode(String buff) {
        // A decimal entry gets "#" and a hex entry gets "#x", so "945" in dec mode becomes "#945"
        // and "3b1" in hex mode becomes "#x3b1". Text already starting with "#x" is returned
        // unchanged.
        if (unicodeType.equalsIgnoreCase("dec") && !buff.startsWith("#")) {
            buff = "#" + buff;
        } else if (!buff.startsWith("#x")) {
            // Only this branch updates uniHex, so the hex radio button can later show the digits
            // the user typed.
            uniHex = buff; // save as hex value
            buff = "#x" + buff;
        }
        return buff;
    }

    // Stores the character together with its names and code point values
    //
    void setCharFormats(char c, String value) {
        selectedName = value;
        currChar = c;
        officialName = EntityNames.getPreferredName(c);
        // hex digits of the code point, without the entity prefix
        uniHex = CharFilter.filterEntityOut("#" + Integer.toString(currChar))
                            .substring(2);
        // Integer.decode reads the hex digits as a number, so uniHex "3b1" gives uniDec 945. If
        // uniHex holds anything but hex digits, decode throws NumberFormatException.
        uniDec = Integer.decode("0x" + uniHex).intValue();
    }

    // Resets format information of the character
    //
    void resetCharFormats() {
        selectedName = null;
        officialName = null;
        currChar = ' ';
        uniHex = null;
        uniDec = 0;
    }

    // Adds names/entities to the combobox.
    //
    void addNames(JComboBox comboBox) {
        // first read the entity from the global definitions
        Vector nameVector = EntityNames.getEntityNames();
        Vector strVector = new Vector();

        for (Iterator it = nameVector.iterator(); it.hasNext(); ) {
            strVector.add (it.next().toString());
        }

        // sort the vector and add it to comboBox
        Collections.sort(strVector, String.CASE_INSENSITIVE_ORDER);

        for (Iterator it = strVector.iterator(); it.hasNext(); ) {
            comboBox.addItem(it.next());
        }
        // This item is added after sorting so it always stays last. Index 0, which cleanup
        // selects, is always the first sorted name.
        comboBox.addItem(NOMATHNAME);
    }

    // Reassigns the focus to first focus-capable component in dialog.
    //
    void renewFocus() {
        firstFocusable.requestFocusInWindow();
    }

    // Renders the given character into the preview pane.
    //
    private void paintSymbol(char c) {
        String rawMathML = "";
        // "&" and "<" must be escaped, or the MathML string would not parse.
        if (c == '&') {
            rawMathML = "<math><mi>&amp;</mi></math>";
        } else if (c == '<') {
            rawMathML = "<math><mi>&lt;</mi></math>";
        } else {
            rawMathML = "<math><mi>" + c + "</mi></math>";
        }

        try {
            deq = (DEquation)DEquationFactory.instantiateEquationProvider(rawMathML, "24", "white", "black", previewPane);
        } catch (EquationException err) {
            System.out.println(err.toString());
        }
        previewPane.repaint();
    }

    // Selects the next item starting with the typed prefix; keys typed
    // within 400 ms of each other extend the prefix.
    //
    class NameSelectionManager implements JComboBox.KeySelectionManager {
        long lastKeyTime = 0;
        String pattern = "";

        public int selectionForKey(char aKey, ComboBoxModel model) {
            int startIndex = 1;
            Object selectedItem = model.getSelectedItem();

             // Find index of selected item
            if (selectedItem != null) {
                for (int i = 0; i < model.getSize(); i++) {
                    if (selectedItem.equals(model.getElementAt(i))) {
                        startIndex = i;
                        break;
                    }
                }
            }

            // Get the current time
            long newTime = System.currentTimeMillis();

            // If last typing was within 400 millis, search string
            // is current pattern plus key. Otherwise, use only key as
            // search string
            if (newTime - lastKeyTime < 400) {
                pattern += ("" + aKey).toLowerCase();
            } else {
                pattern = ("" + aKey).toLowerCase();
            }

            // Save current time
            lastKeyTime = newTime;

            // First search list for match from selected index to end and
            // return if match was found
            for (int i = startIndex + 1; i < model.getSize(); i++) {
                String elementStr = model.getElementAt(i).toString()
                                                         .toLowerCase();
                if (elementStr.startsWith(pattern)) {
                    return i;
                }
            }

            // Search from top of list to selected item
            for (int i = 0; i < startIndex; i++) {
                if (model.getElementAt(i) != null &&
                    model.getElementAt(i).toString().toLowerCase()
                             .startsWith(pattern)) {
                    return i;
                }
             }

            // Element not found
            return -1;
        }
    }

    // Paints an img inside the preview_panel
    private class PreviewPane
            extends JComponent {

        static final int INSET = 10;
        static final int WIDTH = 100;
        static final int HEIGHT = 100;

        public PreviewPane() {
            super();
            setBackground(Color.white);
        }

        public Dimension getPreferredSize() {
            return new Dimension(WIDTH, HEIGHT);
        }

        public Dimension getMinimumSize() {
            return new Dimension(WIDTH, HEIGHT);
        }

        public Dimension getMaximumSize() {
            return new Dimension(WIDTH, HEIGHT);
        }

        protected void paintComponent(Graphics g) {
            // Drawing on a copy of the Graphics and disposing of it keeps the colour change away
            // from the caller's Graphics.
            Graphics2D g2d = (Graphics2D)g.create();

            g2d.clearRect(0,0, getWidth(), getHeight());
            if( currChar != 0xFFFD) {
                if (deq != null) {
                    Image img = deq.getEquationImage(32, 0, "black", "white",
                                                            0, false, "center",
                                                            "center", 3, 0, 0,
                                                            0);
                    float fWidth = img.getWidth(this);
                    float fHeight = img.getHeight(this);
                    // 80 is WIDTH minus two INSETs. The image is shrunk to fit an 80x80 box but
                    // never enlarged. Example: 160x40 scales by 0.5 to 80x20 and is drawn at (10,
                    // 40). A 40x30 image keeps a scale of 1 and is drawn at (30, 35).
                    float fScale = Math.min(80f/fWidth, 80f/fHeight);
                    fScale = Math.min(fScale, 1f);
                    int scaledW = Math.round(fWidth * fScale);
                    int scaledH = Math.round(fHeight * fScale);
                    // Centering uses the WIDTH and HEIGHT constants. This works because the
                    // preferred, minimum and maximum sizes all pin the pane to 100x100.
                    fWidth = (WIDTH - scaledW)/2.0f;
                    fHeight = (HEIGHT - scaledH)/2.0f;
                                            g2d.drawImage(img, Math.round(fWidth),
                                                              Math.round(fHeight),
                                                              scaledW, scaledH,
                                                              this
                                                              );
                }
            } else {
                // An unresolved character is shown as a red box crossed corner to corner, 10
                // pixels in from each edge.
                g2d.setColor(Color.red);
                g2d.drawRect(INSET, INSET, WIDTH - (INSET * 2), HEIGHT - (INSET * 2));
                g2d.drawLine(INSET, INSET, WIDTH - INSET, HEIGHT - INSET);
                g2d.drawLine(INSET, HEIGHT - INSET, WIDTH - INSET, INSET);
            }
            g2d.dispose();
        }
    }
}
