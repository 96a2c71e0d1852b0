/*
 * Edits the properties of an MAction in a modal dialog, using one card of a CardLayout per editing
 * mode: a toggle card, a mouseover card, and a link card shared by link, statusline and highlight
 * actions. A caller passes the action to updateProperties, which sets type from the action's key
 * 46 attribute and calls refreshData to show the matching card and fill its fields. For the link
 * card, refreshData also follows up to two nested MAction children (level1, level2), records the
 * nesting order in kind, and updateLink enables only the fields that order can hold. OK (click or
 * Enter) writes the fields back through the apply methods and hides the dialog. Simulate buttons
 * preview a highlight by setting and removing keys 80 and 81 on the action's attributeEnvironment,
 * tracked by mouseoverSimOn and linkSimOn so returnToNormalView can undo a preview that is still
 * showing.
 */
package welmefen.editor;

import java.awt.CardLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import welmefen.app.EEquation;
import welmefen.app.StyleEditorPanel;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.UIConstants;
import welmefen.resources.Messages;
import welmefen.schema.MAction;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;

/**
 * The dialog is itself the action and item listener for its buttons and radio buttons.
 * editorPanel, sAttribs and firstFocusable are inherited fields that this class reads and assigns.
 */
public class ActionPropDialog extends PropertiesDialog implements CommandIDConstants
{
	/**
	 * Which card and which apply, simulate and return methods are used; -1 matches no case in any
	 * switch below, so those methods then do nothing.
	 */
	private int type = -1;
	private static final int TOGGLE = 0;
	private static final int MOUSEOVER = 1;
	private static final int LINK = 2;
	private static final int STATUSLINE = 3;
	private static final int HIGHLIGHT = 4;

	/**
	 * Nesting order found by refreshData for link, statusline and highlight actions: the top
	 * action's kind first, then each nested child in order. For example, a statusline action whose
	 * first child is a link action, whose own first child is a highlight action, gives
	 * STATUSLINE_LINK_HIGHLIGHT. updateLink and the apply methods switch on it.
	 */
	private int kind = -1;
	private static final int STATUSLINE_HIGHLIGHT_LINK = 0;
	private static final int STATUSLINE_LINK_HIGHLIGHT = 1;
	private static final int STATUSLINE_HIGHLIGHT = 2;
	private static final int STATUSLINE_LINK = 3;
	private static final int STATUSLINE_ONLY = 4;
	private static final int HIGHLIGHT_LINK_STATUSLINE = 5;
	private static final int HIGHLIGHT_STATUSLINE_LINK = 6;
	private static final int HIGHLIGHT_STATUSLINE = 7;
	private static final int HIGHLIGHT_LINK = 8;
	private static final int HIGHLIGHT_ONLY = 9;
	private static final int LINK_HIGHLIGHT_STATUSLINE = 10;
	private static final int LINK_STATUSLINE_HIGHLIGHT = 11;
	private static final int LINK_STATUSLINE = 12;
	private static final int LINK_HIGHLIGHT = 13;
	private static final int LINK_ONLY = 14;

	// layout
	private CardLayout cl = new CardLayout();

	/**
	 * Action being edited; it stays null until updateProperties is given one, and most handlers
	 * return at once while it is null.
	 */
	private MAction myAction = null;
	/**
	 * First and second nested MAction under myAction; refreshData sets them only when the action
	 * at the level above has an MAction as child 0.
	 */
	private MAction level1 = null;
	private MAction level2 = null;

	// TOGGLE
	private JPanel toggle_pane = new JPanel();
	/**
	 * Show ">>>" beside whichever of the two expressions is active and three spaces beside the
	 * other, so both labels keep the same width.
	 */
	private JLabel t_active_label1 = new JLabel("   ");
	private JLabel t_active_label2 = new JLabel("   ");

	private JLabel t_cue_label1 = new JLabel(Messages.getString("Statusline cue for first expression:"));
	private JLabel t_cue_label2 = new JLabel(Messages.getString("Statusline cue for second expression:"));
	/**
	 * Both cue fields have document listeners, so typing updates the editor prompt while that
	 * expression is active.
	 */
	private JTextField t_cue_text1 = new JTextField(12);
	private JTextField t_cue_text2 = new JTextField(12);
	private JPanel t_button_panel = new JPanel();

	private JButton t_toggle_button = new FixedSizeButton(Messages.getString("Toggle active expression"));
	private JButton t_ok_button = new FixedSizeButton(Messages.getString("OK"));
	private JButton t_help_button = new FixedSizeButton(Messages.getString("Help"));
	/**
	 * Grouped in initToggle, so exactly one is selected; t_checkbox1 selected means edit mode is
	 * on.
	 */
	private JRadioButton t_checkbox1 = new JRadioButton(Messages.getString("show both expressions"), true);
	private JRadioButton t_checkbox2 = new JRadioButton(Messages.getString("show active expression only"), false);

	// MOUSEOVER
	private JPanel mouseover_pane = new JPanel();
	private JLabel m_cue_label = new JLabel(Messages.getString("Statusline cue:"));
	private JTextField m_cue_text = new JTextField(12);
	private JLabel m_color_label = new JLabel(Messages.getString("Mouseover foreground highlight color:"));
	private JTextField m_color_text = new JTextField(12);
	private JLabel m_background_label = new JLabel(Messages.getString("Mouseover background highlight color:"));
	private JTextField m_background_text = new JTextField(12);
	private JButton m_ok_button = new FixedSizeButton(Messages.getString("OK"));
	private JButton m_simulate_button = new FixedSizeButton(Messages.getString("Simulate mouseover"));
	private JButton m_help_button = new FixedSizeButton(Messages.getString("Help"));
	private JPanel m_button_panel = new JPanel();

	// LINK
	private JPanel link_pane = new JPanel();
	private JLabel l_url_label = new JLabel(Messages.getString("URL:"));
	private JTextField l_url_text = new JTextField(12);
	private JLabel l_cue_label = new JLabel(Messages.getString("Statusline cue:"));
	private JTextField l_cue_text = new JTextField(12);
	private JLabel l_color_label = new JLabel(Messages.getString("Mouseover foreground highlight color:"));
	private JTextField l_color_text = new JTextField(12);
	private JLabel l_background_label = new JLabel(Messages.getString("Mouseover background highlight color:"));
	private JTextField l_background_text = new JTextField(12);
	private JButton l_ok_button = new FixedSizeButton(Messages.getString("OK"));
	private JButton l_simulate_button = new FixedSizeButton(Messages.getString("Simulate mouseover"));
	private JButton l_help_button = new FixedSizeButton(Messages.getString("Help"));
	private JPanel l_button_panel = new JPanel();

	/**
	 * True while a preview from the mouseover card (mouseoverSimOn) or the link card (linkSimOn)
	 * is applied; each also decides the simulate button's label.
	 */
	private boolean mouseoverSimOn = false;
	private boolean linkSimOn = false;

	/**
	 * Set when a non-nested link action has its own key 70, 68 or 69 attribute; then all four link
	 * fields are enabled and applyLink writes all four onto myAction.
	 */
	private boolean oldStyle = false;

	/**
	 * Both constructors build every card right after the superclass is set up, so all panes exist
	 * before updateProperties shows one.
	 */
	public ActionPropDialog(StyleEditorPanel p, Frame parent)
	{
		super(p, parent);
		initUI();
	}
	public ActionPropDialog(StyleEditorPanel p, Dialog parent)
	{
		super(p, parent);
		initUI();
	}

	/**
	 * pack runs after all three cards are added, so the dialog is sized for the largest card, and
	 * resizing is then turned off.
	 */
	private void initUI()
	{
		setModal(true);
		setFont(UIConstants.DIALOG_FONT);
		getContentPane().setLayout(cl);

		initToggle();
		initMouseover();
		initLink();

		pack();
		setResizable(false);
	}

	/**
	 * Builds the toggle card: the two cue rows (each with its active marker), the radio buttons on
	 * row 4, and a button row. Each button gets a key listener so Enter on a focused button does
	 * the same job as a click.
	 */
	private void initToggle()
	{
		toggle_pane.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		// two checkboxes act as one
		ButtonGroup bgroup = new ButtonGroup();
		bgroup.add(t_checkbox1);
		bgroup.add(t_checkbox2);

		gc.insets = new Insets(1, 5, 1, 5);
		gc.weightx = 0;
		gc.weighty = 0;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 3;
		gc.anchor = GridBagConstraints.WEST;
		toggle_pane.add(t_cue_label1, gc);

		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		toggle_pane.add(t_active_label1, gc);
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.HORIZONTAL;
		toggle_pane.add(t_cue_text1, gc);
		gc.fill = GridBagConstraints.NONE;

		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 3;
		toggle_pane.add(t_cue_label2, gc);

		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 1;
		toggle_pane.add(t_active_label2, gc);
		gc.gridx = 1;
		gc.gridy = 3;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.HORIZONTAL;
		toggle_pane.add(t_cue_text2, gc);
		gc.fill = GridBagConstraints.NONE;

		gc.insets = new Insets(5, 5, 1, 5);
		gc.gridx = 0;
		gc.gridy = 4;
		gc.anchor = GridBagConstraints.WEST;
		// RELATIVE then REMAINDER put both radio buttons on row 4, the first anchored west and the
		// second east.
		gc.gridwidth = GridBagConstraints.RELATIVE;
		gc.fill = GridBagConstraints.NONE;
		toggle_pane.add(t_checkbox1, gc);
		gc.gridx = 0;
		gc.gridy = 4;
		gc.anchor = GridBagConstraints.EAST;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		toggle_pane.add(t_checkbox2, gc);

		t_button_panel.setLayout(new GridBagLayout());

		gc.insets = new Insets(1, 3, 3, 3);
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.NONE;
		t_button_panel.add(t_ok_button, gc);
		t_ok_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					// Enter goes through apply, which dispatches on type; a mouse click reaches
					// applyToggle through actionPerformed instead.
					ActionPropDialog.this.apply();
				}
			}
		});
		gc.gridx = 1;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		t_button_panel.add(t_toggle_button, gc);
		t_toggle_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					ActionPropDialog.this.simulateToggle();
				}
			}
		});
		gc.gridx = 2;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		t_button_panel.add(t_help_button, gc);
		// actionPerformed checks for the "Help" command before anything else, so this string must
		// match that check.
		t_help_button.setActionCommand("Help");
		t_help_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					ActionPropDialog.this.helpButtonClicked();
				}
			}
		});

		// Weights of 1 let the button row take any spare space, keeping the buttons at the bottom
		// of the card.
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.SOUTH;
		gc.insets = new Insets(10, 2, 3, 2);
		gc.weightx = 1;
		gc.weighty = 1;
		gc.gridx = 0;
		gc.gridy = 5;
		gc.gridwidth = 4;
		toggle_pane.add(t_button_panel, gc);

		getContentPane().add(toggle_pane, "toggle");

		// Listeners are added after layout. Programmatic setSelected calls in refreshData also
		// fire item events when the selection changes.
		t_checkbox1.addItemListener(this);
		t_checkbox2.addItemListener(this);
		t_cue_text1.getDocument().addDocumentListener(new MyDocumentListener(t_cue_text1));
		t_cue_text2.getDocument().addDocumentListener(new MyDocumentListener(t_cue_text2));
		t_ok_button.addActionListener(this);
		t_toggle_button.addActionListener(this);
		t_help_button.addActionListener(this);
	}

	/**
	 * Builds the mouseover card: cue, foreground and background rows, then OK, Simulate and Help
	 * in a row of their own.
	 */
	private void initMouseover()
	{
		mouseover_pane.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.insets = new Insets(0, 5, 5, 0);
		gc.weightx = 0;
		gc.weighty = 0;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		mouseover_pane.add(m_cue_label, gc);

		gc.insets = new Insets(0, 0, 5, 5);
		gc.gridx = 1;
		gc.gridy = 0;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		gc.fill = GridBagConstraints.HORIZONTAL;
		mouseover_pane.add(m_cue_text, gc);

		gc.insets = new Insets(5, 5, 5, 0);
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		mouseover_pane.add(m_color_label, gc);

		gc.insets = new Insets(5, 0, 5, 5);
		gc.gridx = 2;
		gc.gridy = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		mouseover_pane.add(m_color_text, gc);

		// add background color input field to mouseover pane
		gc.insets = new Insets(5, 5, 5, 0);
		gc.gridx = 0;
		gc.gridy = 2;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		gc.gridwidth = 2;
		mouseover_pane.add(m_background_label, gc);

		gc.insets = new Insets(5, 0, 5, 5);
		gc.gridx = 2;
		gc.gridy = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		mouseover_pane.add(m_background_text, gc);

		m_button_panel.setLayout(new GridBagLayout());

		gc.insets = new Insets(5, 0, 0, 5);
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.NONE;
		m_button_panel.add(m_ok_button, gc);
		m_ok_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					ActionPropDialog.this.apply();
				}
			}
		});
		gc.insets = new Insets(5, 5, 0, 5);
		gc.gridx = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		m_button_panel.add(m_simulate_button, gc);
		m_simulate_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					ActionPropDialog.this.simulateMouseover();
				}
			}
		});
		gc.insets = new Insets(5, 5, 0, 0);
		gc.gridx = 2;
		gc.anchor = GridBagConstraints.EAST;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		m_button_panel.add(m_help_button, gc);
		m_help_button.setActionCommand("Help");
		m_help_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					ActionPropDialog.this.helpButtonClicked();
				}
			}
		});

		gc.insets = new Insets(20, 0, 0, 0);
		gc.gridx = 0;
		gc.gridy = 3;
		gc.weightx = 1;
		gc.gridwidth = 3;
		gc.anchor = GridBagConstraints.WEST;
		gc.fill = GridBagConstraints.HORIZONTAL;
		mouseover_pane.add(m_button_panel, gc);

		getContentPane().add(mouseover_pane, "mouseover");

		// Only the cue field is listened to; the color fields take effect only when simulate or OK
		// reads them.
		m_cue_text.getDocument().addDocumentListener(new MyDocumentListener(m_cue_text));
		m_ok_button.addActionListener(this);
		m_simulate_button.addActionListener(this);
		m_help_button.addActionListener(this);
	}

	/**
	 * Builds the card shared by link, statusline and highlight actions: URL, cue, foreground and
	 * background rows above the button row. updateLink enables whichever of these the current kind
	 * uses.
	 */
	private void initLink()
	{
		link_pane.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		gc.insets = new Insets(10, 5, 2, 5);
		gc.weightx = 0;
		gc.weighty = 0;

		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.anchor = GridBagConstraints.WEST;
		link_pane.add(l_url_label, gc);

		gc.gridx = 1;
		gc.gridy = 0;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		link_pane.add(l_url_text, gc);

		gc.insets = new Insets(2, 5, 2, 5);
		gc.gridx = 0;
		gc.gridy = 1;
		gc.fill = GridBagConstraints.NONE;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.WEST;
		link_pane.add(l_cue_label, gc);

		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		link_pane.add(l_cue_text, gc);

		gc.gridx = 0;
		gc.gridy = 2;
		gc.fill = GridBagConstraints.NONE;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.WEST;
		link_pane.add(l_color_label, gc);

		gc.gridx = 2;
		gc.gridy = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = 1;
		link_pane.add(l_color_text, gc);

		// add background color input field to link pane
		gc.gridx = 0;
		gc.gridy = 3;
		gc.fill = GridBagConstraints.NONE;
		gc.gridwidth = 2;
		gc.anchor = GridBagConstraints.WEST;
		link_pane.add(l_background_label, gc);

		gc.gridx = 2;
		gc.gridy = 3;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = 1;
		link_pane.add(l_background_text, gc);

		l_button_panel.setLayout(new GridBagLayout());

		gc.insets = new Insets(1, 5, 5, 5);
		gc.gridx = 0;
		gc.gridwidth = 1;
		gc.anchor = GridBagConstraints.CENTER;
		gc.fill = GridBagConstraints.NONE;
		l_button_panel.add(l_ok_button, gc);
		l_ok_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					ActionPropDialog.this.apply();
				}
			}
		});
		gc.gridx = 1;
		gc.gridwidth = GridBagConstraints.RELATIVE;
		l_button_panel.add(l_simulate_button, gc);
		l_simulate_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					ActionPropDialog.this.simulateLink();
				}
			}
		});
		gc.gridx = 2;
		gc.gridwidth = GridBagConstraints.REMAINDER;
		l_button_panel.add(l_help_button, gc);
		l_help_button.setActionCommand("Help");
		l_help_button.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				if (e.getKeyCode() == KeyEvent.VK_ENTER)
				{
					ActionPropDialog.this.helpButtonClicked();
				}
			}
		});

		gc.insets = new Insets(15, 0, 0, 0);
		gc.weightx = 1;
		gc.gridx = 0;
		gc.gridy = 4;
		gc.gridwidth = 3;
		gc.anchor = GridBagConstraints.SOUTH;
		link_pane.add(l_button_panel, gc);

		getContentPane().add(link_pane, "link");

		// As on the other cards, only the cue field updates the prompt live.
		l_cue_text.getDocument().addDocumentListener(new MyDocumentListener(l_cue_text));
		l_ok_button.addActionListener(this);
		l_simulate_button.addActionListener(this);
		l_help_button.addActionListener(this);
	}

	/**
	 * Shows the card for type, sets the title and fills the fields from myAction and its nested
	 * actions. For the link card it also sets kind and calls updateLink, so kind must be set
	 * before that call.
	 */
	public void refreshData()
	{
		if (myAction == null) return;

		Container c = getContentPane();

		switch (type)
		{
			// TOGGLE
			case TOGGLE:
				cl.show(c, "toggle");
				setTitle(Messages.getString("Toggle Action Properties"));

				// The field is replaced only when a value exists and differs, because setText
				// fires document events that run textChanged and rewrite the prompt.
				String cue1 = myAction.getAttributeByKey((short)70);
				if (cue1 != null && !cue1.equals(t_cue_text1.getText())) t_cue_text1.setText(cue1);

				String cue2 = myAction.getAttributeByKey((short)71);
				if (cue2 != null && !cue2.equals(t_cue_text2.getText())) t_cue_text2.setText(cue2);

				// active_toggle 0 marks the first expression; any other value marks the second,
				// and the prompt shows that expression's cue.
				if (myAction.active_toggle == 0)
				{
					t_active_label1.setText(">>>");
					t_active_label2.setText("   ");
					editorPanel.setPromptString(Messages.getString("toggle statusline cue:") + t_cue_text1.getText());
				}
				else
				{
					t_active_label1.setText("   ");
					t_active_label2.setText(">>>");
					editorPanel.setPromptString(Messages.getString("toggle statusline cue:") + t_cue_text2.getText());
				}

				// The matching radio button is selected from the action's edit mode; if this
				// changes the selection, itemStateChanged runs.
				if (myAction.getEditMode()) t_checkbox1.setSelected(true);
				else t_checkbox2.setSelected(true);

				firstFocusable = t_cue_text1;
				break;

				// MOUSEOVER
			case MOUSEOVER:
				cl.show(c, "mouseover");
				setTitle(Messages.getString("Mouseover Action Properties"));

				m_cue_text.setText(myAction.getAttributeByKey((short)70));
				m_color_text.setText(myAction.getAttributeByKey((short)68));
				m_background_text.setText(myAction.getAttributeByKey((short)69));

				editorPanel.setPromptString("");

				firstFocusable = m_cue_text;
				break;

				// LINK
			case LINK:
				cl.show(c, "link");

				editorPanel.setPromptString("");
				// Reset before the nesting check so a previous link's state does not carry over;
				// only the non-nested branch below can set it again.
				oldStyle = false;

				// An MAction as child 0 means a nested action. Each level's key 46 attribute names
				// its kind, compared against "statusline", "highlight" and "link".
				if (myAction.getChild(0) instanceof MAction)
				{
					setTitle(Messages.getString("Nested Action Properties"));

					level1 = (MAction)myAction.getChild(0);
					String firstAction = level1.getAttributeByKey((short)46);

					if (level1.getChild(0) instanceof MAction)
					{
						level2 = (MAction)level1.getChild(0);
						String secondAction = level2.getAttributeByKey((short)46);

						// With two nested levels, the order decides where each field comes from:
						// for statusline then highlight, the cue comes from level1 and the colors
						// from level2.
						if (firstAction.equals("statusline") && secondAction.equals("highlight"))
						{
							kind = LINK_STATUSLINE_HIGHLIGHT;

							l_url_text.setText(myAction.getAttributeByKey((short)72));
							l_cue_text.setText(level1.getAttributeByKey((short)70));
							l_color_text.setText(level2.getAttributeByKey((short)68));
							l_background_text.setText(level2.getAttributeByKey((short)69));
						}
						else if (firstAction.equals("highlight") && secondAction.equals("statusline"))
						{
							kind = LINK_HIGHLIGHT_STATUSLINE;

							l_url_text.setText(myAction.getAttributeByKey((short)72));
							l_color_text.setText(level1.getAttributeByKey((short)68));
							l_background_text.setText(level1.getAttributeByKey((short)69));
							l_cue_text.setText(level2.getAttributeByKey((short)70));
						}
					}
					else
					{
						// With one nested level, only that level's fields are filled and the other
						// field is cleared.
						if (firstAction.equals("highlight"))
						{
							kind = LINK_HIGHLIGHT;

							l_url_text.setText(myAction.getAttributeByKey((short)72));
							l_color_text.setText(level1.getAttributeByKey((short)68));
							l_background_text.setText(level1.getAttributeByKey((short)69));
							l_cue_text.setText("");
						}
						else if (firstAction.equals("statusline"))
						{
							kind = LINK_STATUSLINE;

							l_url_text.setText(myAction.getAttributeByKey((short)72));
							l_cue_text.setText(level1.getAttributeByKey((short)70));
							l_color_text.setText("");
							l_background_text.setText("");
						}
					}
				}
				else
				{
					// Non-nested link: the URL comes from myAction, and any of the three other
					// fields that the action holds explicitly is shown and marks oldStyle.
					kind = LINK_ONLY;
					setTitle(Messages.getString("Link Action Properties"));

					l_url_text.setText(myAction.getAttributeByKey((short)72));

					if (myAction.getExplicitAttribute((short)70) != null)
					{
						oldStyle = true;
						l_cue_text.setText(myAction.getExplicitAttribute((short)70));
					}
					else l_cue_text.setText("");

					if (myAction.getExplicitAttribute((short)68) != null)
					{
						oldStyle = true;
						l_color_text.setText(myAction.getExplicitAttribute((short)68));
					}
					else l_color_text.setText("");

					if (myAction.getExplicitAttribute((short)69) != null)
					{
						oldStyle = true;
						l_background_text.setText(myAction.getExplicitAttribute((short)69));
					}
					else l_background_text.setText("");
				}

				// Enabling depends on kind and oldStyle, both settled above.
				updateLink();

				break;

				// STATUSLINE
			case STATUSLINE:
				// Statusline actions reuse the link card; here the cue always comes from myAction
				// and the other fields from the nested levels.
				cl.show(c, "link");

				editorPanel.setPromptString("");

				if (myAction.getChild(0) instanceof MAction)
				{
					setTitle(Messages.getString("Nested Action Properties"));

					level1 = (MAction)myAction.getChild(0);
					String firstAction = level1.getAttributeByKey((short)46);

					if (level1.getChild(0) instanceof MAction)
					{
						level2 = (MAction)level1.getChild(0);
						String secondAction = level2.getAttributeByKey((short)46);

						if (firstAction.equals("highlight") && secondAction.equals("link"))
						{
							kind = STATUSLINE_HIGHLIGHT_LINK;

							l_cue_text.setText(myAction.getAttributeByKey((short)70));
							l_color_text.setText(level1.getAttributeByKey((short)68));
							l_background_text.setText(level1.getAttributeByKey((short)69));
							l_url_text.setText(level2.getAttributeByKey((short)72));
						}
						else if (firstAction.equals("link") && secondAction.equals("highlight"))
						{
							kind = STATUSLINE_LINK_HIGHLIGHT;

							l_cue_text.setText(myAction.getAttributeByKey((short)70));
							l_url_text.setText(level1.getAttributeByKey((short)72));
							l_color_text.setText(level2.getAttributeByKey((short)68));
							l_background_text.setText(level2.getAttributeByKey((short)69));
						}
					}
					else
					{
						if (firstAction.equals("link"))
						{
							kind = STATUSLINE_LINK;

							l_cue_text.setText(myAction.getAttributeByKey((short)70));
							l_url_text.setText(level1.getAttributeByKey((short)72));
							l_color_text.setText("");
							l_background_text.setText("");
						}
						else if (firstAction.equals("highlight"))
						{
							kind = STATUSLINE_HIGHLIGHT;

							l_cue_text.setText(myAction.getAttributeByKey((short)70));
							l_color_text.setText(level1.getAttributeByKey((short)68));
							l_background_text.setText(level1.getAttributeByKey((short)69));
							l_url_text.setText("");
						}
					}
				}
				else
				{
					// Nothing nested, so only the cue is filled and the other three fields are
					// cleared.
					kind = STATUSLINE_ONLY;
					setTitle(Messages.getString("Statusline Action Properties"));

					l_cue_text.setText(myAction.getAttributeByKey((short)70));
					l_url_text.setText("");
					l_color_text.setText("");
					l_background_text.setText("");
				}

				updateLink();

				break;

				// HIGHLIGHT
			case HIGHLIGHT:
				// Highlight actions also reuse the link card; the two color fields always come
				// from myAction.
				cl.show(c, "link");

				editorPanel.setPromptString("");

				if (myAction.getChild(0) instanceof MAction)
				{
					setTitle(Messages.getString("Nested Action Properties"));

					level1 = (MAction)myAction.getChild(0);
					String firstAction = level1.getAttributeByKey((short)46);

					if (level1.getChild(0) instanceof MAction)
					{
						level2 = (MAction)level1.getChild(0);
						String secondAction = level2.getAttributeByKey((short)46);

						if (firstAction.equals("statusline") && secondAction.equals("link"))
						{
							kind = HIGHLIGHT_STATUSLINE_LINK;

							l_color_text.setText(myAction.getAttributeByKey((short)68));
							l_background_text.setText(myAction.getAttributeByKey((short)69));
							l_cue_text.setText(level1.getAttributeByKey((short)70));
							l_url_text.setText(level2.getAttributeByKey((short)72));
						}
						else if (firstAction.equals("link") && secondAction.equals("statusline"))
						{
							kind = HIGHLIGHT_LINK_STATUSLINE;

							l_color_text.setText(myAction.getAttributeByKey((short)68));
							l_background_text.setText(myAction.getAttributeByKey((short)69));
							l_url_text.setText(level1.getAttributeByKey((short)72));
							l_cue_text.setText(level2.getAttributeByKey((short)70));
						}
					}
					else
					{
						if (firstAction.equals("link"))
						{
							kind = HIGHLIGHT_LINK;

							l_color_text.setText(myAction.getAttributeByKey((short)68));
							l_background_text.setText(myAction.getAttributeByKey((short)69));
							l_url_text.setText(level1.getAttributeByKey((short)72));
							l_cue_text.setText("");
						}
						else if (firstAction.equals("statusline"))
						{
							kind = HIGHLIGHT_STATUSLINE;

							l_color_text.setText(myAction.getAttributeByKey((short)68));
							l_background_text.setText(myAction.getAttributeByKey((short)69));
							l_cue_text.setText(level1.getAttributeByKey((short)70));
							l_url_text.setText("");
						}
					}
				}
				else
				{
					// Nothing nested, so only the two color fields are filled.
					kind = HIGHLIGHT_ONLY;
					setTitle(Messages.getString("Highlight Action Properties"));

					l_color_text.setText(myAction.getAttributeByKey((short)68));
					l_background_text.setText(myAction.getAttributeByKey((short)69));
					l_cue_text.setText("");
					l_url_text.setText("");
				}

				updateLink();

				break;
		}
	}

	/**
	 * Button clicks arrive here. Help is handled before the type switch. Within a type, the card's
	 * OK button applies and any other registered source on that card (toggle or simulate button)
	 * runs the simulation.
	 */
	public void actionPerformed(ActionEvent e)
	{
		if (myAction == null) return;

		if (e.getActionCommand().equals("Help"))
		{
			helpButtonClicked();
			return;
		}

		switch (type)
		{
			case TOGGLE:
				if (e.getSource() == t_ok_button) applyToggle();
				else simulateToggle();
				break;

			case MOUSEOVER:
				if (e.getSource() == m_ok_button) applyMouseover();
				else simulateMouseover();
				break;

			case STATUSLINE:
				if (e.getSource() == l_ok_button) applyStatusline();
				else simulateLink();
				break;

			case HIGHLIGHT:
				if (e.getSource() == l_ok_button) applyHighlight();
				else simulateLink();
				break;

			case LINK:
				if (e.getSource() == l_ok_button) applyLink();
				else simulateLink();
				break;
		}
	}

	/**
	 * Radio button changes set edit mode from t_checkbox1 rather than from the event, so the
	 * result is the same whichever button fired. The cursor is then moved into the active child
	 * and tunneled, and the editor is repainted and refocused.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		myAction.setEditMode(t_checkbox1.isSelected());
		EEquation doc = (EEquation) editorPanel.getMathMLDocument();
		doc.getECursor().setBox(myAction.getActiveChild());
		doc.getECursor().tunnel();
		editorPanel.clearSelection();
		editorPanel.repaintAll();
		editorPanel.renewFocus();
	}

	// updates properties - does some checking & figures out correct action box
	public void updateProperties(SelectionAttributes sAttribs)
	{
		this.sAttribs = sAttribs;

		if (this.sAttribs.actionContainer != null) myAction = (MAction)this.sAttribs.actionContainer;
		else if (this.sAttribs.top instanceof MAction) myAction = (MAction)this.sAttribs.top;

		updateProperties(myAction);
	}

	// does no error-checking on input box
	public void updateProperties(MAction a)
	{
		myAction = a;

		if (myAction != null)
		{
			String action = myAction.getAttributeByKey((short)46);

			if ("toggle".equals(action)) type = TOGGLE;
			else if ("highlight".equals(action)) type = HIGHLIGHT;
			else if ("statusline".equals(action)) type = STATUSLINE;
			else if ("mouseover".equals(action)) type = MOUSEOVER;
			else if ("link".equals(action)) type = LINK;
			else type = -1;

			refreshData();
		}
	}

	/**
	 * Reached from Enter on an OK button; dispatches to the same apply method a click would use.
	 */
	protected void apply()
	{
		switch (type)
		{
			case TOGGLE:
				applyToggle();
				break;

			case MOUSEOVER:
				applyMouseover();
				break;

			case STATUSLINE:
				applyStatusline();
				break;

			case HIGHLIGHT:
				applyHighlight();
				break;

			case LINK:
				applyLink();
				break;
		}
	}

	/**
	 * Undoes a preview that is still showing by removing keys 80 and 81 and restoring the prompt
	 * and button label. Statusline, highlight and link share linkSimOn because they share one card
	 * and one simulate button.
	 */
	protected void returnToNormalView()
	{
		if (myAction == null) return;

		switch (type)
		{
			case MOUSEOVER:
				if (mouseoverSimOn)
				{
					myAction.attributeEnvironment.removeAttribute((short)80);
					myAction.attributeEnvironment.removeAttribute((short)81);
					editorPanel.repaintEquation();
					editorPanel.setPromptString("");
					mouseoverSimOn = false;
					m_simulate_button.setText(Messages.getString("Simulate mouseover"));
				}
				break;

			case STATUSLINE:
			case HIGHLIGHT:
			case LINK:
				if (linkSimOn)
				{
					myAction.attributeEnvironment.removeAttribute((short)80);
					myAction.attributeEnvironment.removeAttribute((short)81);
					editorPanel.repaintEquation();
					editorPanel.setPromptString("");
					linkSimOn = false;
					l_simulate_button.setText(Messages.getString("Simulate mouseover"));
				}
		}
	}

	/**
	 * Enables each link-card field the current kind holds and disables the rest, and picks the
	 * first field to focus. For example, HIGHLIGHT_LINK disables the cue and focuses the URL
	 * field.
	 */
	private void updateLink()
	{
		switch (kind)
		{
			case STATUSLINE_HIGHLIGHT_LINK:
			case STATUSLINE_LINK_HIGHLIGHT:
			case HIGHLIGHT_LINK_STATUSLINE:
			case HIGHLIGHT_STATUSLINE_LINK:
			case LINK_HIGHLIGHT_STATUSLINE:
			case LINK_STATUSLINE_HIGHLIGHT:

				l_cue_label.setEnabled(true);
				l_cue_text.setEnabled(true);

				l_url_label.setEnabled(true);
				l_url_text.setEnabled(true);

				l_color_label.setEnabled(true);
				l_color_text.setEnabled(true);

				l_background_label.setEnabled(true);
				l_background_text.setEnabled(true);

				l_simulate_button.setEnabled(true);

				firstFocusable = l_cue_text;

				break;

			case STATUSLINE_HIGHLIGHT:
			case HIGHLIGHT_STATUSLINE:

				l_cue_label.setEnabled(true);
				l_cue_text.setEnabled(true);

				l_url_label.setEnabled(false);
				l_url_text.setEnabled(false);

				l_color_label.setEnabled(true);
				l_color_text.setEnabled(true);

				l_background_label.setEnabled(true);
				l_background_text.setEnabled(true);

				l_simulate_button.setEnabled(true);

				firstFocusable = l_cue_text;

				break;

			case STATUSLINE_LINK:
			case LINK_STATUSLINE:

				l_cue_label.setEnabled(true);
				l_cue_text.setEnabled(true);

				l_url_label.setEnabled(true);
				l_url_text.setEnabled(true);

				l_color_label.setEnabled(false);
				l_color_text.setEnabled(false);

				l_background_label.setEnabled(false);
				l_background_text.setEnabled(false);

				// With no color fields enabled there is nothing to preview, so the simulate button
				// is disabled too.
				l_simulate_button.setEnabled(false);

				firstFocusable = l_cue_text;

				break;

			case STATUSLINE_ONLY:

				l_cue_label.setEnabled(true);
				l_cue_text.setEnabled(true);

				l_url_label.setEnabled(false);
				l_url_text.setEnabled(false);

				l_color_label.setEnabled(false);
				l_color_text.setEnabled(false);

				l_background_label.setEnabled(false);
				l_background_text.setEnabled(false);

				l_simulate_button.setEnabled(false);

				firstFocusable = l_cue_text;

				break;

			case HIGHLIGHT_LINK:
			case LINK_HIGHLIGHT:

				l_cue_label.setEnabled(false);
				l_cue_text.setEnabled(false);

				l_url_label.setEnabled(true);
				l_url_text.setEnabled(true);

				l_color_label.setEnabled(true);
				l_color_text.setEnabled(true);

				l_background_label.setEnabled(true);
				l_background_text.setEnabled(true);

				l_simulate_button.setEnabled(true);

				firstFocusable = l_url_text;

				break;

			case HIGHLIGHT_ONLY:

				l_cue_label.setEnabled(false);
				l_cue_text.setEnabled(false);

				l_url_label.setEnabled(false);
				l_url_text.setEnabled(false);

				l_color_label.setEnabled(true);
				l_color_text.setEnabled(true);

				l_background_label.setEnabled(true);
				l_background_text.setEnabled(true);

				l_simulate_button.setEnabled(true);

				firstFocusable = l_color_text;

				break;

			case LINK_ONLY:

				// Old-style links show every field; otherwise a plain link edits only its URL.
				if (oldStyle)
				{
					l_cue_label.setEnabled(true);
					l_cue_text.setEnabled(true);

					l_url_label.setEnabled(true);
					l_url_text.setEnabled(true);

					l_color_label.setEnabled(true);
					l_color_text.setEnabled(true);

					l_background_label.setEnabled(true);
					l_background_text.setEnabled(true);

					l_simulate_button.setEnabled(true);

					firstFocusable = l_cue_text;
				}
				else
				{
					l_cue_label.setEnabled(false);
					l_cue_text.setEnabled(false);

					l_url_label.setEnabled(true);
					l_url_text.setEnabled(true);

					l_color_label.setEnabled(false);
					l_color_text.setEnabled(false);

					l_background_label.setEnabled(false);
					l_background_text.setEnabled(false);

					l_simulate_button.setEnabled(false);

					firstFocusable = l_url_text;
				}

				break;
		}
	}

	/**
	 * Writes both toggle cues to myAction and hides the dialog; toggle has no preview state, so
	 * returnToNormalView is not needed.
	 */
	private void applyToggle()
	{
		String newCue1 = t_cue_text1.getText();

		//Don't set the attribute to an empty string

		if ((newCue1 == null) || (newCue1.length() == 0))
		{
			// Empty text removes the key instead of storing an empty value.
			myAction.removeAttributeByKey((short)70);
		}
		else
		{
			myAction.setAttributeByKey((short)70, t_cue_text1.getText());
		}
		
		String newCue2 = t_cue_text2.getText();		
		if ((newCue2 == null) || (newCue2.length() == 0))
		{
			myAction.removeAttributeByKey((short)71);	
		}
		else
		{
			myAction.setAttributeByKey((short)71, t_cue_text2.getText());
		}
		setVisible(false);
	}

	/**
	 * Flips the active expression, updates the markers and the prompt to the newly active cue, and
	 * puts the cursor inside the child at index active_toggle before repainting.
	 */
	void simulateToggle()
	{
		editorPanel.clearSelection();

		myAction.toggle();

		if (myAction.active_toggle == 0)
		{
			t_active_label1.setText(">>>");
			t_active_label2.setText("   ");
			editorPanel.setPromptString(Messages.getString("toggle statusline cue:") + t_cue_text1.getText());
		}
		else
		{
			t_active_label1.setText("   ");
			t_active_label2.setText(">>>");
			editorPanel.setPromptString(Messages.getString("toggle statusline cue:") + t_cue_text2.getText());
		}

		EEquation doc = (EEquation) editorPanel.getMathMLDocument();
		doc.getECursor().setBox(myAction.getChild(myAction.active_toggle));
		doc.getECursor().tunnel();

		editorPanel.repaintAll();
	}

	/**
	 * Stores all three fields, empty ones included, then hides the dialog and clears any preview
	 * that is still showing.
	 */
	private void applyMouseover()
	{
		myAction.setAttributeByKey((short)70, m_cue_text.getText());
		myAction.setAttributeByKey((short)68, m_color_text.getText());
		myAction.setAttributeByKey((short)69, m_background_text.getText());

		setVisible(false);

		returnToNormalView();
	}

	/**
	 * Each call alternates between applying the preview colors through attributeEnvironment keys
	 * 80 and 81, with the cue shown in the prompt, and removing them. The action's own keys 68 and
	 * 69 are not touched here.
	 */
	void simulateMouseover()
	{
		editorPanel.clearSelection();

		if (!mouseoverSimOn)
		{
			myAction.attributeEnvironment.setAttribute((short)80, m_color_text.getText());
			myAction.attributeEnvironment.setAttribute((short)81, m_background_text.getText());
			editorPanel.repaintEquation();
			editorPanel.setPromptString(Messages.getString("mouseover statusline cue:") + m_cue_text.getText());
			mouseoverSimOn = true;
			m_simulate_button.setText(Messages.getString("Return to normal view"));
		}
		else
		{
			myAction.attributeEnvironment.removeAttribute((short)80);
			myAction.attributeEnvironment.removeAttribute((short)81);
			editorPanel.repaintEquation();
			editorPanel.setPromptString("");
			mouseoverSimOn = false;
			m_simulate_button.setText(Messages.getString("Simulate mouseover"));
		}
	}

	/**
	 * Old-style links write all four fields onto myAction. Otherwise each value goes to the level
	 * that holds it: the URL to myAction, the cue through setStatuslineCue on the statusline
	 * level, and the colors to the highlight level.
	 */
	private void applyLink()
	{
		if (oldStyle)
		{
			myAction.setAttributeByKey((short)70, l_cue_text.getText());
			myAction.setAttributeByKey((short)72, l_url_text.getText());
			myAction.setAttributeByKey((short)68, l_color_text.getText());
			myAction.setAttributeByKey((short)69, l_background_text.getText());
		}
		else
		{
			switch (kind)
			{
				// Statusline then highlight: the cue goes to level1 and the colors to level2.
				case LINK_STATUSLINE_HIGHLIGHT:
					myAction.setAttributeByKey((short)72, l_url_text.getText());
					level1.setStatuslineCue(l_cue_text.getText());
					level2.setAttributeByKey((short)68, l_color_text.getText());
					level2.setAttributeByKey((short)69, l_background_text.getText());
					break;

				case LINK_HIGHLIGHT_STATUSLINE:
					myAction.setAttributeByKey((short)72, l_url_text.getText());
					level1.setAttributeByKey((short)68, l_color_text.getText());
					level1.setAttributeByKey((short)69, l_background_text.getText());
					level2.setStatuslineCue(l_cue_text.getText());
					break;

				case LINK_HIGHLIGHT:
					myAction.setAttributeByKey((short)72, l_url_text.getText());
					level1.setAttributeByKey((short)68, l_color_text.getText());
					level1.setAttributeByKey((short)69, l_background_text.getText());
					break;

				// A plain link holds only its URL; the other fields are disabled for this kind.
				case LINK_ONLY:
					myAction.setAttributeByKey((short)72, l_url_text.getText());
					break;

				case LINK_STATUSLINE:
					myAction.setAttributeByKey((short)72, l_url_text.getText());
					level1.setStatuslineCue(l_cue_text.getText());
					break;
			}
		}

		setVisible(false);
		returnToNormalView();
	}

	/**
	 * Same toggling preview as simulateMouseover but for the link card. The prompt is written only
	 * when the cue field is enabled, so a kind without a cue leaves the prompt as it was.
	 */
	void simulateLink()
	{
		editorPanel.clearSelection();

		if (!linkSimOn)
		{
			myAction.attributeEnvironment.setAttribute((short)80, l_color_text.getText());
			myAction.attributeEnvironment.setAttribute((short)81, l_background_text.getText());
			editorPanel.repaintEquation();
			if (l_cue_text.isEnabled()) editorPanel.setPromptString(Messages.getString("link statusline cue:") + l_cue_text.getText());
			linkSimOn = true;
			l_simulate_button.setText(Messages.getString("Return to normal view"));
		}
		else
		{
			myAction.attributeEnvironment.removeAttribute((short)80);
			myAction.attributeEnvironment.removeAttribute((short)81);
			editorPanel.repaintEquation();
			editorPanel.setPromptString("");
			linkSimOn = false;
			l_simulate_button.setText(Messages.getString("Simulate mouseover"));
		}
	}

	/**
	 * The cue always goes to myAction; the URL and colors go to whichever nested level holds them
	 * for this kind.
	 */
	private void applyStatusline()
	{
		switch (kind)
		{
			case STATUSLINE_HIGHLIGHT_LINK:
				myAction.setStatuslineCue(l_cue_text.getText());
				level1.setAttributeByKey((short)68, l_color_text.getText());
				level1.setAttributeByKey((short)69, l_background_text.getText());
				level2.setAttributeByKey((short)72, l_url_text.getText());
				break;

			case STATUSLINE_LINK_HIGHLIGHT:
				myAction.setStatuslineCue(l_cue_text.getText());
				level1.setAttributeByKey((short)72, l_url_text.getText());
				level2.setAttributeByKey((short)68, l_color_text.getText());
				level2.setAttributeByKey((short)69, l_background_text.getText());
				break;

			case STATUSLINE_LINK:
				myAction.setStatuslineCue(l_cue_text.getText());
				level1.setAttributeByKey((short)72, l_url_text.getText());
				break;

			case STATUSLINE_HIGHLIGHT:
				myAction.setStatuslineCue(l_cue_text.getText());
				level1.setAttributeByKey((short)68, l_color_text.getText());
				level1.setAttributeByKey((short)69, l_background_text.getText());
				break;

			case STATUSLINE_ONLY:
				myAction.setStatuslineCue(l_cue_text.getText());
				break;
		}

		setVisible(false);
		returnToNormalView();
	}

	/**
	 * The colors always go to myAction; the URL and cue go to whichever nested level holds them
	 * for this kind.
	 */
	private void applyHighlight()
	{
		switch (kind)
		{
			case HIGHLIGHT_LINK_STATUSLINE:
				myAction.setAttributeByKey((short)68, l_color_text.getText());
				myAction.setAttributeByKey((short)69, l_background_text.getText());
				level1.setAttributeByKey((short)72, l_url_text.getText());
				level2.setStatuslineCue(l_cue_text.getText());
				break;

			case HIGHLIGHT_STATUSLINE_LINK:
				myAction.setAttributeByKey((short)68, l_color_text.getText());
				myAction.setAttributeByKey((short)69, l_background_text.getText());
				level1.setStatuslineCue(l_cue_text.getText());
				level2.setAttributeByKey((short)72, l_url_text.getText());
				break;

			case HIGHLIGHT_LINK:
				myAction.setAttributeByKey((short)68, l_color_text.getText());
				myAction.setAttributeByKey((short)69, l_background_text.getText());
				level1.setAttributeByKey((short)72, l_url_text.getText());
				break;

			case HIGHLIGHT_STATUSLINE:
				myAction.setAttributeByKey((short)68, l_color_text.getText());
				myAction.setAttributeByKey((short)69, l_background_text.getText());
				level1.setStatuslineCue(l_cue_text.getText());
				break;

			case HIGHLIGHT_ONLY:
				myAction.setAttributeByKey((short)68, l_color_text.getText());
				myAction.setAttributeByKey((short)69, l_background_text.getText());
				break;
		}

		setVisible(false);
		returnToNormalView();
	}

	/**
	 * Updates the prompt live only when the edited cue is the one on show: a toggle cue while its
	 * expression is active, or a mouseover or link cue while that card's preview is on. For
	 * example, typing in t_cue_text2 while active_toggle is 0 changes nothing.
	 */
	void textChanged(JTextField t)
	{
		if (myAction == null) return;

		String s = t.getText();

		if (t == t_cue_text1)
		{
			if (myAction.active_toggle == 0) editorPanel.setPromptString(Messages.getString("toggle statusline cue:") + s);
		}
		else if (t == t_cue_text2)
		{
			if (myAction.active_toggle == 1) editorPanel.setPromptString(Messages.getString("toggle statusline cue:") + s);
		}
		else if (t == m_cue_text)
		{
			if (mouseoverSimOn) editorPanel.setPromptString(Messages.getString("mouseover statusline cue:") + s);
		}
		else if (t == l_cue_text)
		{
			if (linkSimOn) editorPanel.setPromptString(Messages.getString("link statusline cue:") + s);
		}
	}

	protected void helpButtonClicked()
	{
		// Opens help with this dialog as parent and fixed topic identifiers.
		HelpInfo.launchHelp(this, "O384", "ActionProp");
	}

	/**
	 * Sends every text insertion and removal in a cue field to textChanged, passing the field it
	 * was built for.
	 */
	private class MyDocumentListener implements DocumentListener
	{
		JTextField source;
		public MyDocumentListener(JTextField source)
		{
			this.source = source;
		}
		public void insertUpdate(DocumentEvent e)
		{
			textChanged(source);
		}
		public void removeUpdate(DocumentEvent e)
		{
			textChanged(source);
		}
		/**
		 * Attribute-only changes leave the text unchanged, so there is nothing to update.
		 */
		public void changedUpdate(DocumentEvent e)
		{}
	}
}
