/*
 * Runs a dialog where the player picks the impulse segment for an activity, optionally a
 * structured impulse action, and free-text orders. The dialog closes with an action code: cancel,
 * no activity or execute. Subclasses supply the segment selector. Picking a segment, from that
 * selector or the quick-impulse combo, goes through setActivitySegment, which refills the action
 * combo. Picking an action builds its UI into the Action tab. Execute checks the segment,
 * validates the action, composes orders and a log from the action's saved text plus the typed
 * text, may show a preview, stores board attributes and closes. The flags disableCompUpdate and
 * disableCompCreation let setCurrentAction drive the combo without its listener replacing the
 * action.
 */
package gub.plugins.game.sfb;

import gub.DlgMessageConfirmation;
import gub.Util;
import gub.plugins.game.sfb.iaction.ImpulseAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.text.Document;

public abstract class ActivityDecisionDlg extends DecisionDlg implements ActionListener, ItemListener {

	/**
	 * Segment key behind the "Fire Weapons" quick-impulse entry.
	 */
	public static final String FIRE_DECISION_SEGMENT = "6D1.02";

	public static String ACTION_EXECUTE = "ACTION_EXECUTE";

	public static String ACTION_FIRE = "ACTION_FIRE";

	public static String ACTION_NO_ACTIVITY = "ACTION_NO_ACTIVITY";

	public static String ACTION_CANCEL = "ACTION_CANCEL";

	/**
	 * Action code set by the No Activity button before the dialog closes; EXECUTE is set the same
	 * way by a successful Execute.
	 */
	public static int NO_ACTIVITY = 2;

	public static int EXECUTE = 3;

	protected JTabbedPane tabs;

	protected JComboBox actions;
	protected JComboBox quickImpulse;
	protected JCheckBox showAll;
	protected JTextArea activityOrders;

	/**
	 * Execute accepts a segment only if it sorts strictly after this value by String.compareTo;
	 * null turns that check off.
	 */
	protected String lastSegment = "";
	/**
	 * Key of the chosen segment; empty means none is chosen, which blocks Execute, and No Activity
	 * resets it to empty.
	 */
	private String segment = "";

	/**
	 * Composed in actionPerformed on Execute without the log flag; log below is composed with it
	 * and returned as the private orders.
	 */
	protected ImpulseAction.TextOrder orders;

	protected ImpulseAction.TextOrder log;
	protected String listName;

	protected SFBPlugin plugin;

	/**
	 * Loaded once by the static block; any failure leaves it null and init then skips setting the
	 * icon.
	 */
	static Image actImage;
	static {
		try {
			actImage = Util.loadImage("data/sfbol/icons/acticon.gif", true).getImage();
		} catch (Throwable t) {
		}

	}

	/**
	 * One shared placeholder shown in the Action tab when the blank entry is selected or an action
	 * cannot be created.
	 */
	final static JComponent emptyAction = new JPanel();

	// this panel is part of tabbed pane
	protected JPanel actionPanel;
	/**
	 * The component currently in the CENTER of actionPanel; setCurrentActionComp removes it before
	 * adding a new one.
	 */
	protected JComponent currentActionComp;

	/**
	 * Kept for the subclasses' show, which applies it only after the initial segment is selected,
	 * because selecting a segment rebuilds the action list.
	 */
	protected ImpulseAction initialAction;

	protected ImpulseAction currentAction;

	public ActivityDecisionDlg(SFBPlugin plugin, String listName, String lastSegment, ImpulseAction initialAction, String initialSegment) {
		super(plugin.getGameBoard().notifyFrame(), "Activity Decision", false);

		// Until a button sets another code, the result reads as cancelled.
		setActionCode(CANCEL_DLG);

		this.plugin = plugin;
		this.listName = listName;

		this.lastSegment = lastSegment;

		// A null initialSegment falls back to the plugin's current segment.
		if (initialSegment == null)
			this.segment = plugin.getCurrentSegment();
		else
			this.segment = initialSegment;

		// listName and lastSegment must be set before this call, because init calls
		// createSegmentSelector and the subclasses read both there.
		init(initialAction, plugin.getPreviousOrders());
	}

	protected void init(ImpulseAction initialAction, String prevOrders) {
		// Tab order matters: other methods switch with index 0 for "Text Order" and index 1 for
		// "Action".
		tabs = new JTabbedPane();

		actionPanel = new JPanel(new BorderLayout());
		tabs.addTab("Text Order", createOrderPanel(prevOrders));
		tabs.addTab("Action", actionPanel);

		JPanel result = createTextOrderPanel(createSegmentSelector(), tabs);

		if (actImage != null)
			setIconImage(actImage);

		showAll = new JCheckBox("Show All");

		actions = new JComboBox();

		// This local panel shadows the field. It holds the label, the combo and Show All, and it
		// goes NORTH in the field's panel, which leaves CENTER for action components.
		JPanel actionPanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Action: ");
		label.setDisplayedMnemonic('A');
		label.setLabelFor(actions);
		actionPanel.add(showAll, BorderLayout.EAST);
		actionPanel.add(actions, BorderLayout.CENTER);
		actionPanel.add(label, BorderLayout.WEST);
		this.actionPanel.add(actionPanel, BorderLayout.NORTH);

		// The combo starts empty; updateActionList fills it later, when a segment is set.
		actions.addItemListener(this);
		showAll.addItemListener(this);

		this.initialAction = initialAction;

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(result, BorderLayout.CENTER);
		getContentPane().add(createButtons(), BorderLayout.SOUTH);
	}

	/**
	 * Default layout: label and selector above, the tab pane below, in a vertical split.
	 */
	protected JPanel createTextOrderPanel(JComponent segmentSelector, JComponent right) {
		JPanel result = new JPanel(new BorderLayout());

		JPanel left = new JPanel(new BorderLayout());
		left.add(new JLabel("Select the impulse segment where activity occurs: "), BorderLayout.NORTH);
		left.add(segmentSelector, BorderLayout.CENTER);

		result.add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, left, right), BorderLayout.CENTER);

		return result;
	}

	protected abstract JComponent createSegmentSelector();

	protected JPanel createOrderPanel(String prevOrders) {
		JPanel result = new JPanel();

		activityOrders = new JTextArea(4, 0);
		activityOrders.setText(prevOrders);
		activityOrders.setLineWrap(true);
		activityOrders.setWrapStyleWord(true);

		result.setLayout(new BorderLayout());
		result.add(new JLabel("Enter Activity Order: "), BorderLayout.NORTH);
		result.add(new JScrollPane(activityOrders), BorderLayout.CENTER);
		return result;
	}

	/**
	 * Combo entry pairing a segment key with a label. toString returns the label so the combo
	 * shows it, and a null impulse marks the blank entry.
	 */
	static class QuickImpulse {
		private String impulse;
		private String description;

		public QuickImpulse(String impulse, String description) {
			this.impulse = impulse;
			this.description = description;
		}

		/**
		 * @return the impulse
		 */
		public String getImpulse() {
			return impulse;
		}

		/**
		 * @param impulse
		 *            the impulse to set
		 */
		public void setImpulse(String impulse) {
			this.impulse = impulse;
		}

		/**
		 * @return the description
		 */
		public String getDescription() {
			return description;
		}

		/**
		 * @param description
		 *            the description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}

		@Override
		public String toString() {
			return getDescription();
		}

		public boolean isEmpty() {
			return impulse == null;
		}
	}

	protected ComboBoxModel createQuickImpulseModel() {
		Vector<QuickImpulse> impulses = new Vector<QuickImpulse>();

		// The blank first entry keeps any real segment from being preselected; itemStateChanged
		// ignores it.
		impulses.add(new QuickImpulse(null, ""));

		impulses.add(new QuickImpulse("6A4.02", "Change Speed"));
		impulses.add(new QuickImpulse("6B04.04", "Tractor"));
		impulses.add(new QuickImpulse("6B04.06", "Lab"));
		impulses.add(new QuickImpulse("6B06.03", "Launch Plasma"));
		impulses.add(new QuickImpulse("6B06.05", "Launch Drone"));
		impulses.add(new QuickImpulse("6B07.03", "Transport"));
		impulses.add(new QuickImpulse("6B08.05", "Launch Shuttle"));
		impulses.add(new QuickImpulse(FIRE_DECISION_SEGMENT, "Fire Weapons"));
		impulses.add(new QuickImpulse("6D2.05.01", "Aegis Fire #2"));
		impulses.add(new QuickImpulse("6D2.05.02", "Aegis Fire #3"));
		impulses.add(new QuickImpulse("6D2.05.03", "Aegis Fire #4"));

		return new DefaultComboBoxModel(impulses);
	}

	protected JPanel createButtons() {
		JPanel buttons = new JPanel();
		JPanel result = new JPanel();

        // Construct the panel of "Quick Impulses".

		ComboBoxModel m = createQuickImpulseModel();
		// A null model leaves quickImpulse null, so itemStateChanged never matches it, and the row
		// keeps JPanel's default FlowLayout.
		if (m != null) {
			this.quickImpulse = new JComboBox(m);
			buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
			buttons.add(quickImpulse);
			quickImpulse.addItemListener(this);
		}

		buttons.add(Box.createHorizontalStrut(30));
		JButton b = new JButton("Execute");
		buttons.add(b);
		b.addActionListener(this);
		b.setActionCommand(ACTION_EXECUTE);
		b.setMnemonic('E');

		b = new JButton("No Activity");
		buttons.add(b);
		b.addActionListener(this);
		b.setActionCommand(ACTION_NO_ACTIVITY);
		b.setMnemonic('N');

		b = new JButton("Cancel");
		buttons.add(b);
		b.addActionListener(this);
		b.setActionCommand(ACTION_CANCEL);
		b.setMnemonic('C');

		result.setLayout(new FlowLayout(FlowLayout.CENTER));
		result.add(buttons);
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Compares against the command strings that createButtons assigns to each button.
		if (e.getActionCommand().equals(ACTION_CANCEL)) {
			setActionCode(CANCEL_DLG);
			closeDlg();
		} else if (e.getActionCommand().equals(ACTION_NO_ACTIVITY)) {
			segment = "";
			setActionCode(NO_ACTIVITY);
			closeDlg();
		} else if (e.getActionCommand().equals(ACTION_EXECUTE)) {
			// Each check returns early and leaves the dialog open, in this order: a segment is
			// chosen, it is past lastSegment, the action validates, the orders are non-empty, the
			// preview is confirmed.
			if ("".equals(segment)) {
				JOptionPane.showMessageDialog(this, "You need to select the segment where your orders will take place.", "User Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Plain string order, character by character: with lastSegment "6B06.03", "6D1.02"
			// passes because 'D' > 'B', while "6B06.03" itself fails.
			if (lastSegment != null && segment.compareTo(lastSegment) <= 0) {
				JOptionPane.showMessageDialog(this, "You need to select a segment that is past segment " + lastSegment + " .", "User Error",
						JOptionPane.ERROR_MESSAGE);
				return;
			}

			activityOrders.requestFocus();

			if (currentAction != null) {
				if (currentAction.validate((SFBGameBoardController) plugin.getGameController(), currentActionComp) == false)
					return;
			}

			orders = getCalcActivityOrder();
			// A null result means getOrderInformation caught an exception.
			if (orders == null || orders.isEmpty()) {
				JOptionPane.showMessageDialog(this, "Please enter activity order or press 'No Activity'.", "User Error", JOptionPane.ERROR_MESSAGE);
				return;
			}

			if (!previewOrders(orders))
				return;

			// The log is composed only after the preview is accepted, and saveOrders runs only on
			// this path.
			log = getCalcActivityLog();
			saveOrders();

			setActionCode(EXECUTE);
			closeDlg();
		}
	}

	/**
	 * Selects the combo entry whose definition isSame the action and shows its UI. The flags make
	 * itemStateChanged reuse this action instead of creating a new one from the definition.
	 */
	public void setCurrentAction(ImpulseAction action) {
		try {
			disableCompCreation = true;

			// Passing the action already current makes the listener return at once, so its
			// existing component stays.
			if (currentAction == action)
				disableCompUpdate = true; // avoid component recreation

			this.currentAction = action;

			for (int i = 0; i < actions.getItemCount(); i++) {
				ImpulseAction.Definition def = (ImpulseAction.Definition) actions.getItemAt(i);
				if (def.isSame(action)) {
					// Changing the index fires itemStateChanged, which builds the UI from
					// currentAction because disableCompCreation is set.
					if (actions.getSelectedIndex() != i) {
						actions.setSelectedIndex(i);
						tabs.setSelectedIndex(1);
					} else {
						// The entry is already selected, so no item event fires and the component
						// has to be built here.
						ImpulseAction a = currentAction;

						if (a == null) {
							setCurrentActionComp(emptyAction);
							tabs.setSelectedIndex(0);
						} else {
							JComponent c = a.getUI((SFBGameBoardController) plugin.getGameController());
							setCurrentActionComp(c);
							tabs.setSelectedIndex(1);
						}
					}

					return;
				}
			}

			// did not find appropriate action, let's reset
			if (actions.getItemCount() > 0)
				actions.setSelectedIndex(0);

		} finally {
			// The flags are reset even if getUI throws, so later user selections create fresh
			// actions again.
			disableCompUpdate = false;
			disableCompCreation = false;
		}
	}

	boolean disableCompUpdate;
	boolean disableCompCreation;

	public void itemStateChanged(ItemEvent e) {
		// Three sources share this listener: SELECTED events of the action combo, Show All toggles
		// and quick-impulse changes.
		if ((e.getSource() == actions) && (e.getStateChange() == ItemEvent.SELECTED)) {
			ImpulseAction.Definition def = (ImpulseAction.Definition) actions.getSelectedItem();

			// suppress ui recreation
			if (disableCompUpdate)
				return;

			// The blank definition only swaps in the placeholder; currentAction is not changed
			// here.
			if (def.isEmpty()) {
				setCurrentActionComp(emptyAction);
			} else {
				// Normally every selection creates a new action from its definition; while
				// setCurrentAction runs, the preset currentAction is kept.
				if (!disableCompCreation)
					currentAction = def.createImpulseAction();
				if (currentAction == null) {
					System.out.println("Unable to create action " + def.getDescription());
					setCurrentActionComp(emptyAction);
					tabs.setSelectedIndex(0);
				} else {
					System.out.println("Action " + def.getDescription() + " created.");

					JComponent c = currentAction.getUI((SFBGameBoardController) plugin.getGameController());
					setCurrentActionComp(c);
					tabs.setSelectedIndex(1);
				}
			}
		} else if (e.getSource() == showAll) {
			ImpulseAction previous = currentAction;
			updateActionList();
			if (previous != null) {
				setCurrentAction(previous);
			}
		} else if (e.getSource() == quickImpulse) {
			QuickImpulse i = (QuickImpulse) quickImpulse.getSelectedItem();
			// Choosing the blank entry leaves the segment unchanged.
			if (i.isEmpty())
				return;

			setActivitySegment(i.getImpulse());
		}
	}

	protected void setCurrentActionComp(JComponent comp) {
		// Skipping the same component avoids a pointless remove and re-add.
		if (currentActionComp == comp)
			return;

		if (currentActionComp != null)
			actionPanel.remove(currentActionComp);

		currentActionComp = comp;

		actionPanel.add(currentActionComp, BorderLayout.CENTER);

		Window window = this;
		if (window != null) {
			// The window is laid out again for the new component, then its previous size is set
			// back.
			final Dimension size = window.getSize();

			window.validate();
			window.setSize(size);
			window.invalidate();
			window.repaint();
		}
	}

	/**
	 * Stores the raw typed text, not the composed order, under SFB.prevActOrders, and the segment
	 * under SFB.prevActSegment; a null text is stored as "".
	 */
	protected void saveOrders() {
		String order = activityOrders.getText();
		if (order == null)
			order = "";

		plugin.getGameController().setGameBoardAttribute("SFB.prevActOrders", order);
		plugin.getGameController().setGameBoardAttribute("SFB.prevActSegment", segment);
	}

	/**
	 * Returns true without asking when SFB.ignorePreview is "Y". Otherwise it shows the full
	 * details and returns false on cancel. It records the "do not show" choice as "Y" or "N" for
	 * later calls.
	 */
	protected boolean previewOrders(ImpulseAction.TextOrder orders) {
		if ("Y".equals(plugin.getGameController().getGameBoardAttribute("SFB.ignorePreview", ""))) {
			return true;
		}

		DlgMessageConfirmation dlg = new DlgMessageConfirmation(Util.getFirstFrame(this), "Confirm Orders", orders.getFullDetails());
		dlg.setVisible(true);

		if (dlg.wasCancelled()) {
			return false;
		}

		plugin.getGameController().setGameBoardAttribute("SFB.ignorePreview", dlg.isDoNotShowInFuture() ? "Y" : "N");

		return true;
	}

	protected ImpulseAction.TextOrder getCalcActivityOrder() {
		return getOrderInformation(false /* is log */);
	}

	protected ImpulseAction.TextOrder getCalcActivityLog() {
		return getOrderInformation(true /* is log */);
	}

	/**
	 * With an action, its saved TextOrder is used, with the typed text added to the details after
	 * a newline, or used as the details if there are none; the summary is kept. For example,
	 * details "Speed 12" and typed "hold fire" give "Speed 12\nhold fire". Without an action, the
	 * typed text alone is used. Any exception is printed and null returned.
	 */
	protected ImpulseAction.TextOrder getOrderInformation(boolean log) {
		ImpulseAction.TextOrder text = null;

		try {
			Document doc = activityOrders.getDocument();
			String order = doc.getText(0, doc.getLength());

			if (currentAction != null) {
				ImpulseAction.TextOrder t = currentAction.save((SFBGameBoardController) plugin.getGameController(), this.currentActionComp, log);

				if (order != null && order.length() > 0) {
					String details = t.getDetails();
					if (details != null && details.length() > 0) {
						details += "\n" + order;
					} else {
						details = order;
					}
					t = new ImpulseAction.TextOrder(t.getSummary(), details);
				}

				text = t;

			} else {
				text = new ImpulseAction.TextOrder(order);
			}

		} catch (Throwable t) {
			t.printStackTrace();
		}

		return text;
	}

	protected ImpulseAction.TextOrder getActivityOrders() {
		return orders;
	}

	protected void setActivitySegment(String segment) {
		this.segment = segment;
		updateActionList();
	}

	/**
	 * Rebuilds the combo with the blank emptyDef first, then either every action or those for the
	 * current segment.
	 */
	protected void updateActionList() {
		// Guards calls made before init has created the combo.
		if (actions == null)
			return;

		List d;
		if (showAll.isSelected()) {
			d = ImpulseAction.getAllImpulseActions();
		} else {
			d = ImpulseAction.getImpulseActions(segment);
		}

		final List lst = new ArrayList();

		lst.add(ImpulseAction.emptyDef);
		lst.addAll(d);

		System.out.println("updateActionList: setModel");
		actions.setModel(new DefaultComboBoxModel(lst.toArray()));

		// avoid using 'current action', try simply select first real action if any
		if (lst.size() == 2) {
			actions.setSelectedIndex(1);
		} else
			setCurrentAction(null);

	}

	public String getActivitySegment() {
		return segment;
	}

	public ImpulseAction.TextOrder getActivityOrder() {
		return orders;
	}

	public ImpulseAction.TextOrder getActivityPrivateOrders() {
		return log;
	}

	public ImpulseAction getImpulseAction() {
		return currentAction;
	}

	@Override
	public void closeDlg() {

		// The bounds are saved in the board attributes so the next show reuses them; plugin is
		// nulled after the parent closes the dialog.
		SFBGameBoardAttributes b = (SFBGameBoardAttributes) plugin.getGameBoard().getBoardAttributeObject();
		b.setActivityDlgBounds(getBounds());

		if (plugin != null)
			plugin.endActivityDlg();
		super.closeDlg();
		plugin = null;
	}

	/**
	 * Read-only order text above a checkbox whose state doNotShowInFuture reports.
	 */
	public static class OrderCheckPanel extends JPanel {

		JTextArea area;
		JCheckBox doNotShowInTheFuture;

		public OrderCheckPanel(String msg) {
			init(msg);
		}

		protected void init(String msg) {
			setLayout(new BorderLayout());

			area = new JTextArea(msg);
			area.setEditable(false);

			doNotShowInTheFuture = new JCheckBox("Do not show in the Future");

			add(new JLabel("Orders:"), BorderLayout.NORTH);
			add(new JScrollPane(area), BorderLayout.CENTER);
			add(doNotShowInTheFuture, BorderLayout.SOUTH);
		}

		public boolean doNotShowInFuture() {
			return doNotShowInTheFuture.isSelected();
		}
	}
}
