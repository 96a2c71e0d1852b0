/*
 * Lets the user edit, in a modal dialog, the set of names the formula editor turns into functions
 * automatically, and keeps that set in static state that all dialogs share. When the class loads,
 * an OptionsInfo is opened on the preferences file if a preferences directory exists.
 * readFunctionsFromFile and readFunctionsFromString parse a comma list into functionListCust and,
 * when it is non-empty, pass it to BoxUtilities. Each dialog builds a fresh sorted model, stores
 * it in the static list_model and fills it from the custom list or the defaults. OK hands the
 * model's contents to BoxUtilities, Cancel reloads from BoxUtilities, and getCommaSepList and
 * writeFunctions serialize whichever list is current.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;

import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.util.ApplicationInfo;
import welmefen.util.BoxUtilities;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;
import welmefen.util.OptionsInfo;

/**
 * Dialog editing the list of functions that are recognized by WebEQ when typed
 * into a formula.
 */
public class FunctionsRecognizedDialog extends JDialog
        implements ActionListener {

    /**
     * Orders entries by their toString text with a Collator for the default locale, fetched on
     * each call. The TreeSet in SortedListModel also uses it for equality, so it keeps only one of
     * any two names the collator rates equal.
     */
    private static Comparator USEFUL_COMPARATOR = new Comparator() {
        public int compare(Object a, Object b) {
            String sa = a.toString(), sb = b.toString();
            Collator col = Collator.getInstance();
            return col.compare(sa, sb);
        }
    };

    /**
     * Fallback names, used when no custom list has been read.
     */
    private static String[] functionListDefault = BoxUtilities.DEFAULT_FUNCTION_NAMES;
    /**
     * Names parsed from the options file or from a string. It starts empty, and an empty array
     * means no custom list, so initUI and getCommaSepList fall back to the defaults.
     */
    private static String[] functionListCust = new String[0];
    /**
     * Stays null when the preferences directory string is empty, which makes reading and writing
     * the options file do nothing.
     */
    private static OptionsInfo fileInfo;

    private JPanel button_panel = new JPanel();
    private JButton ok = new FixedSizeButton(Messages.getString("OK")),
            cancel = new FixedSizeButton(Messages.getString("Cancel")),
            help = new FixedSizeButton(Messages.getString("Help")),
            remove = new FixedSizeButton(Messages.getString("Remove")), restore_defaults = new FixedSizeButton(
                    Messages.getString("Restore Defaults"));

    private JPanel list_panel = new JPanel();
    private JLabel list_label = new JLabel(Messages.getString("Functions:"));
    /**
     * Static and replaced by each initUI, so the static helpers and getCommaSepList work on the
     * model of the most recently built dialog; it is null until the first dialog is built.
     */
    private static SortedListModel list_model;
    private JList function_list;
    private JScrollPane list_scroll;

    private JPanel addnew_panel = new JPanel();
    private JLabel addnew_label = new JLabel(
            Messages.getString("New function:"));
    DefaultComboBoxModel combo_model = new DefaultComboBoxModel();
    private JComboBox addnew_combo = new JComboBox(combo_model);
    private JButton add = new FixedSizeButton(Messages.getString("Add"));

    /**
     * False unless the Frame constructor is told it runs in an applet.
     */
    private boolean isInApplet = false;

    static {
        // read from file the first time
        if (ApplicationInfo.getPrefDir().length() > 0)
            fileInfo = new OptionsInfo(getFunctionsFilePath());
    }

    /**
     * Create the modal dialog for editing the recognized functions.
     * 
     * @param parent Dialog which is the parent of "this".
     */
    public FunctionsRecognizedDialog(Dialog parent) {
        // The third argument true makes the dialog modal, so setVisible(true) blocks the caller
        // until OK or Cancel hides it.
        super(parent, Messages.getString("Functions Recognized"), true);
        initUI();
    }

    /**
     * Create the modal dialog for editing the recognized functions.
     * 
     * @param parent Frame which is the parent of "this".
     * @param appletLaunched true if running inside an applet, in which case
     *            no functions file is read.
     */
    public FunctionsRecognizedDialog(Frame parent, boolean appletLaunched) {
        super(parent, Messages.getString("Functions Recognized"), true);
        // Assigned before initUI, which reads it. The Dialog constructor leaves it false, so that
        // path always reads the options file.
        isInApplet = appletLaunched;
        initUI();
    }

    /**
     * Builds the model and widgets, loads the names, then lays out three panels: the list on the
     * west, the buttons on the east and the add row on the south. One GridBagConstraints object is
     * reused across all three panels, so each setting carries over until it is changed; for
     * example, fill stays HORIZONTAL from the list panel onward.
     */
    private void initUI() {
        list_model = new SortedListModel();
        function_list = new JList(list_model);
        list_scroll = new JScrollPane(function_list,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // only read in from a file of stored functions if application
        if (!isInApplet)
            readFunctionsFromFile();

        // The file read just above may have replaced functionListCust, so this choice sees the
        // newest custom list.
        if (functionListCust.length != 0) {
            // previous user chosen functionList exists
            fillList(functionListCust);
        } else {
            fillList(functionListDefault);
        }

        setFont(UIConstants.DIALOG_FONT);

        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        GridBagConstraints c = new GridBagConstraints();

        // set up the list panel

        function_list.setBorder(new EmptyBorder(1, 3, 0, 3));

        list_panel.setLayout(new GridBagLayout());

        list_scroll.setPreferredSize(new Dimension(155, 180));

        c.insets = new Insets(5, 5, 3, 5);
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        list_label.setFont(UIConstants.DIALOG_FONT);
        // REMAINDER puts the label and the scroll pane on separate rows of a single column.
        c.gridwidth = GridBagConstraints.REMAINDER;
        list_panel.add(list_label, c);
        c.insets = new Insets(3, 5, 3, 5);
        list_panel.add(list_scroll, c);

        content.add(list_panel, BorderLayout.WEST);

        // set up the button panel

        button_panel.setLayout(new GridBagLayout());

        c.weightx = 0.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 0, 3, 5);
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        button_panel.add(ok, c);

        c.insets = new Insets(1, 0, 3, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        button_panel.add(cancel, c);

        c.insets = new Insets(1, 0, 3, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        button_panel.add(help, c);

        c.insets = new Insets(3, 0, 3, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        JPanel filler = new JPanel();

        // The filler is an empty gap between Help and Remove. It is as wide as Help and 40 pixels
        // taller, so if Help prefers 25 pixels the gap is 65 high.
        int width = help.getPreferredSize().width;
        int extra_height = help.getPreferredSize().height + 40;

        filler.setPreferredSize(new Dimension(width, extra_height));
        filler.setMinimumSize(help.getMinimumSize());
        button_panel.add(filler, c);

        c.insets = new Insets(1, 0, 3, 5);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.CENTER;
        button_panel.add(remove, c);

        c.insets = new Insets(1, 0, 0, 5);
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        button_panel.add(restore_defaults, c);

        content.add(button_panel, BorderLayout.EAST);

        // set up the "add new" panel

        addnew_panel.setLayout(new GridBagLayout());

        // add the list label

        c.insets = new Insets(3, 5, 3, 5);
        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        addnew_label.setFont(UIConstants.DIALOG_FONT);
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        addnew_panel.add(addnew_label, c);

        c.weightx = 0.0;
        // RELATIVE makes the combo box the next-to-last cell, so the Add button, set with
        // REMAINDER, lands beside it on the same row.
        c.gridwidth = GridBagConstraints.RELATIVE;
        addnew_combo.setPreferredSize(new Dimension(152, 20));
        addnew_combo.setEditable(true);
        c.insets = new Insets(0, 5, 5, 5);
        addnew_panel.add(addnew_combo, c);
        c.gridwidth = GridBagConstraints.REMAINDER;

        // Add takes Help's sizes so that it matches the button column.
        add.setPreferredSize(help.getPreferredSize());
        add.setMinimumSize(help.getMinimumSize());
        addnew_panel.add(add, c);

        content.add(addnew_panel, BorderLayout.SOUTH);

        // add listeners
        ok.addActionListener(this);
        cancel.addActionListener(this);
        help.addActionListener(this);
        remove.addActionListener(this);
        restore_defaults.addActionListener(this);
        add.addActionListener(this);

        // pack sizes the dialog to the preferred sizes set above before resizing is switched off.
        pack();

        setResizable(false);
    }

    /**
     * Dispatches by comparing the event source with each button by identity; the combo-box branch
     * does nothing.
     */
    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();

        if (source == ok)
            okButtonClicked();
        else if (source == cancel)
            cancelButtonClicked();
        else if (source == help)
            helpButtonClicked();
        else if (source == remove)
            removeButtonClicked();
        else if (source == restore_defaults)
            restoreButtonClicked();
        else if (source == add)
            addButtonClicked();
        else if (source == addnew_combo) {
        }
    }

    /**
     * The model's iterator walks the TreeSet in collator order, so BoxUtilities receives the names
     * sorted. A model holding cos, sin and tan yields an array of length 3 in that order.
     */
    void okButtonClicked() {
        // copy from the list to a string array
        String[] fcns = new String[list_model.getSize()];
        Iterator it = list_model.iterator();
        int counter = 0;
        while (it.hasNext()) {
            fcns[counter++] = it.next().toString();
        }
        BoxUtilities.setAutoFunctionNameList(fcns);

        this.setVisible(false);
    }

    /**
     * The shared list_model goes back to the names in use, so getCommaSepList and writeFunctions
     * don't see edits made before Cancel.
     */
    void cancelButtonClicked() {
        // Clears first because fillList only adds, and the set would otherwise keep names added
        // during the session.
        list_model.clear();
        fillList(BoxUtilities.getAutoFunctionNameList());
        this.setVisible(false);
        return;
    }

    void helpButtonClicked() {
        // Opens help with this dialog passed as the owner, along with two fixed identifiers.
        HelpInfo.launchHelp(this, "O8402", "InsertSymbol");
    }

    /**
     * Moves each selected name from the list into the combo box, so it can be picked again for
     * Add. The combo is rebuilt rather than appended to, so old and new entries end up in one
     * case-insensitive order.
     */
    void removeButtonClicked() {
        // place those removed into vector and then add to
        // combo box. sort
        Object[] toRemove = function_list.getSelectedValues();
        Vector removeNames = new Vector();
        for (int i = 0; i < toRemove.length; i++) {
            // Selected values come from the model's set and are cast to String.
            String curString = (String) toRemove[i];
            removeFunction(curString);
            removeNames.addElement(curString);
        }

        // add existing combo box values to the vector, sort
        // all, and then clear and re-add to combo box
        for (int i = 0; i < combo_model.getSize(); i++) {
            removeNames.addElement((String) combo_model.getElementAt(i));
        }

        addnew_combo.removeAllItems();

        // For example, removing Sin while cos and tan are already in the combo yields cos, Sin,
        // tan, because CASE_INSENSITIVE_ORDER ignores case.
        Collections.sort(removeNames, String.CASE_INSENSITIVE_ORDER);
        Iterator it = removeNames.iterator();
        while (it.hasNext())
            combo_model.addElement(it.next());

        // Index -1 leaves no item selected, so the editor does not show a name that Add would put
        // straight back.
        addnew_combo.setSelectedIndex(-1);
        function_list.clearSelection();
        return;
    }

    void restoreButtonClicked() {
        // Clears first because addAll only adds, so afterwards the list holds exactly the
        // defaults. BoxUtilities is not changed until OK.
        list_model.clear();
        list_model.addAll(functionListDefault);
    }

    void addButtonClicked() {
        // Because the combo is editable, the selected item can be typed text as well as a picked
        // entry.
        String value = (String) addnew_combo.getSelectedItem();
        // nothing entered or selected
        if (value == null || value.trim().length() == 0)
            return;
        // The untrimmed value is added; the trim above only rejects blank input. If the name is
        // already in the set, addElement changes nothing, but the name is still selected.
        addFunction(value);
        // Drops the name from the combo if it came from there. DefaultComboBoxModel.removeElement
        // does nothing for typed text that is not an entry.
        combo_model.removeElement(value);
        addnew_combo.setSelectedIndex(-1);
    }

    protected void addFunction(String function) {
        list_model.addElement(function);
        // select to make easy removal
        function_list.setSelectedValue(function, true);
    }

    protected void removeFunction(String function) {
        list_model.removeElement(function);
    }

    /**
     * Static, but it uses the static list_model, so it works only after initUI has created a
     * model.
     */
    protected static void fillList(String[] functionList) {
        list_model.addAll(functionList);
    }

    /**
     * Joins names with commas and no spaces, taking the first source available: the live model if
     * a dialog has been built, else the custom list, else the defaults. A model holding cos, sin
     * and tan gives "cos,sin,tan", and an empty live model gives the empty string even when the
     * custom list has names.
     */
    public static String getCommaSepList() {
        String sepFormat = "";

        if (list_model != null) {
            // get from the list_model that is up and running
            Iterator it = list_model.iterator();
            if (it.hasNext())
                sepFormat = it.next().toString();
            while (it.hasNext()) {
                sepFormat = sepFormat + "," + it.next().toString();
            }
        }
        // dialog not built yet: use custom automatic names if any
        else if (functionListCust.length > 0) {
            sepFormat = functionListCust[0];
            for (int i = 1; i < functionListCust.length; i++)
                sepFormat = sepFormat + "," + functionListCust[i];
        }
        // final fallback: get list of defaults for use.
        else {
            sepFormat = functionListDefault[0];
            for (int i = 1; i < functionListDefault.length; i++)
                sepFormat = sepFormat + "," + functionListDefault[i];
        }

        return sepFormat;
    }

    /*
     * Read options in from the options file, if there is one.
     */
    public static void readFunctionsFromFile() {
        // Re-reads the options file on every call, so a dialog built later sees changes written
        // since.
        if (fileInfo != null) {
            fileInfo.readOptions();
            String list = fileInfo.getOption("functions");
            if (list != null) {
                functionListCust = processFunctionsList(list);
                // An empty list leaves BoxUtilities on its previous names, while functionListCust
                // still becomes empty.
                if (functionListCust.length > 0)
                    BoxUtilities.setAutoFunctionNameList(functionListCust);
            }
        }
    }

    /**
     * Same parsing as the file path, but from a given string and without touching the options
     * file.
     */
    public static void readFunctionsFromString(String list) {
        functionListCust = processFunctionsList(list);
        if (functionListCust.length > 0)
            BoxUtilities.setAutoFunctionNameList(functionListCust);
    }

    /**
     * StringTokenizer yields no empty tokens between adjacent commas, so " sin , cos,,tan" gives
     * three trimmed names: sin, cos and tan. A token made only of spaces survives as an empty
     * string after trim.
     */
    private static String[] processFunctionsList(String list) {
        StringTokenizer st = new StringTokenizer(list, ",");
        String[] functList = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreTokens()) {
            functList[i++] = st.nextToken().trim();
        }
        return functList;
    }

    /*
     * Write automatic function list in current session back to the options
     * file. Returns true if writing succeeded, false if there is an error or
     * no options file.
     */
    public static boolean writeFunctions(Component parent) {
        // Writes whatever getCommaSepList returns.
        String value = getCommaSepList();
        // Returns false when no options file is set; otherwise it returns whatever writeOptions
        // reports.
        boolean noError = false;
        if (fileInfo != null) {
            fileInfo.setOption("functions", value);
            noError = fileInfo.writeOptions();
        }
        return noError;
    }

    /*
     * Return the location where a preferences file should be placed.
     */
    public static String getFunctionsFilePath() {
        // Concatenates the directory and the file name with no separator added between them.
        return ApplicationInfo.getPrefDir()
                + ApplicationInfo.getfunctionFileName();
    }

    /**
     * List model kept sorted by storing its entries in a TreeSet. Each change fires
     * contentsChanged over the whole range, so the JList refreshes every row.
     */
    private class SortedListModel extends AbstractListModel {
        // sorted storage of the entries
        private TreeSet model;

        public SortedListModel() {
            model = new TreeSet(USEFUL_COMPARATOR);
        }

        // ListModel methods
        public int getSize() {
            return model.size();
        }

        public Object getElementAt(int index) {
            // Copies the set to an array on every call, so each lookup takes time linear in the
            // set's size.
            return model.toArray()[index];
        }

        // Other methods
        public void addElement(Object element) {
            // add returns false for a name already present, so a duplicate fires no event.
            if (model.add(element)) {
                fireContentsChanged(this, 0, getSize());
            }
        }

        public void addAll(Object elements[]) {
            List c = Arrays.asList(elements);
            // Duplicates within the array, and names already present, are dropped by the set.
            model.addAll(c);
            fireContentsChanged(this, 0, getSize());
        }

        public void clear() {
            model.clear();
            fireContentsChanged(this, 0, getSize());
        }

        public boolean contains(Object element) {
            return model.contains(element);
        }

        /**
         * Throws NoSuchElementException when the set is empty, as TreeSet.first does.
         */
        public Object firstElement() {
            // Return first from sorted set
            return model.first();
        }

        public Iterator iterator() {
            return model.iterator();
        }

        public Object lastElement() {
            // Return last from sorted set
            return model.last();
        }

        public boolean removeElement(Object element) {
            boolean removed = model.remove(element);
            if (removed) {
                fireContentsChanged(this, 0, getSize());
            }
            return removed;
        }
    } // end SortedListModel
}
