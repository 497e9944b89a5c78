/*
 * Shows a modal dialog where the user edits the panel energy tables of one ship, changes its
 * overall panel level and switches each panel group on or off. init builds one PanelGroup wrapper
 * for each entry in a copy of the ship's panel groups. Each wrapper pairs a PaPanelDamageModel
 * over an SSD panel range with a table and an on/off combo box, and init ends by calling reset to
 * load the ship's saved state. Level and on/off changes set each model's cap, then run
 * releaseEnergy, and the energy that fits nowhere is added to the released field. OK commits any
 * open cell edit and defers DisposeWindow, which writes everything back to the ship and reports it
 * through the plugin.
 */
package gub.plugins.game.sfb;

import gub.gp.GamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Allows the user to view and change the damage allocation panels.
 */
public class PanelManagementDlg extends JDialog implements ActionListener,
		TableModelListener {

	/**
	 * Action command of the Reset button; actionPerformed matches it and calls reset.
	 */
	public static final String ACTION_RESET = "ACTION_RESET";

	/**
	 * Starts true, so Cancel or closing the window reports a cancelled dialog; only the OK branch
	 * sets it to false.
	 */
	private boolean cancelled = true;
	SSD ssd;
	GamePieceAttributes attribs;
	/**
	 * Per-panel cap taken from the level combo: index 0 gives 0, index 1 gives 6 and index 2 gives
	 * 10. A group whose status is 0 uses 0 instead.
	 */
	int currentLevel = 0;

	JComboBox panelLevel;
	/**
	 * True only while reset runs, so the item events fired by its setSelectedIndex calls don't set
	 * levels or release energy from the restored values.
	 */
	boolean processReset = false;

	/**
	 * Working copy of the ship's groups. The on/off switches edit these entries, and DisposeWindow
	 * stores the whole array back on the ship.
	 */
	PaPanelUtil.PanelGroup[] panelGroups;

	/**
	 * Ties one panel group to its table, model and status combo. Its index in groups matches its
	 * index in panelGroups, and reset relies on that match when it rebinds.
	 */
	class PanelGroup {

		public String name;
		public JTable table;
		public JComboBox onOff;
		PaPanelUtil.PanelGroup panelGroup;
		public PaPanelDamageModel model;
	}

	/**
	 * PanelGroup wrappers, added by init in the same order as panelGroups.
	 */
	Vector groups = new Vector();
	/**
	 * Running total of released energy shown to the user; addReleasedEnergy adds to it and reset
	 * sets it back to 0.
	 */
	JTextField energyReleased = new JTextField(5);

	SFBPlugin plugin;

	/**
	 * Constructor
	 * 
	 * @param frame the parent frame
	 * @param attribs the ship
	 */
	public PanelManagementDlg(Frame frame, GamePieceAttributes attribs, SFBPlugin plugin) {
		super(frame, "PA Panel Management", true);
		// Reads the SSD from the ship's attributes under "SSD". Every group's model is built on
		// it, and DisposeWindow writes degradation back into it.
		ssd = (SSD) attribs.getAttribute("SSD");
		this.attribs = attribs;
		this.plugin = plugin;
		init();
	}

	/**
	 * Perform a reset on the dialog.
	 * 
	 */
	protected void reset() {
		processReset = true;
		int looper;
        int level;

		// Reset level button.
		looper = ((SFBShipGamePieceAttributes) attribs).getPanelLevel();
		level = 0;
		currentLevel = 0;

		if (looper == PaPanelUtil.PANEL_STANDARD_LEVEL) {
			level = 1;
			currentLevel = PaPanelUtil.STANDARD_LEVEL;
		} else if (looper == PaPanelUtil.PANEL_REINFORCED_LEVEL) {
			level = 2;
			currentLevel = PaPanelUtil.REINFORCED_LEVEL;
		}
		panelLevel.setSelectedIndex(level);

		// Takes a fresh copy, which throws away on/off edits made to the previous copy. Each
		// wrapper is then rebound to the entry at its own index.
		panelGroups = ((SFBShipGamePieceAttributes) attribs)
				.getPanelGroupsCopy();

		// Reset each panel group
		for (looper = 0; looper < groups.size(); looper++) {
			PanelGroup panel = (PanelGroup) groups.elementAt(looper);
			int realLevel = currentLevel;
			panel.panelGroup = panelGroups[looper];
			panel.model.reset();
            // Status 0 shows "Off" and any other status shows "On". Because processReset is set,
            // OnOffSwitch ignores this change.
            panel.onOff.setSelectedIndex(((panel.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) ? 0
                     : 1));
			panel.table.clearSelection();
			// An off group gets cap 0 whatever the panel level is.
			if (panel.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
				realLevel = 0;
			}
			panel.model.setCurrentLevel(realLevel);
		}
		energyReleased.setText("0");
		processReset = false;
	}

	/**
	 * Initialize the dialog.
	 * 
	 */
	public void init() {
		JPanel panel = null;
		JPanel form = null;
		JPanel allPanels = new JPanel();

		allPanels.setLayout(new BoxLayout(allPanels, BoxLayout.X_AXIS));

		String[] panels = {"Off", "On",};
		String[] levels = {"Off", "Standard", "Reinforced",};

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(allPanels, BorderLayout.CENTER);

		// panelGroups must be filled before the loop, because the loop builds one wrapper per
		// entry.
		panelGroups = ((SFBShipGamePieceAttributes) attribs)
				.getPanelGroupsCopy();

		// Panel levels combo box
		panelLevel = new JComboBox(levels);
		panelLevel.setToolTipText("Panel Levels");
		panelLevel.addItemListener(new PanelLevelSwitch());

		// Create all of the panel groups
		for (int looper = 0; looper < panelGroups.length; looper++) {
			panel = new JPanel(new BorderLayout());
			form = new JPanel(new BorderLayout());
			PanelGroup group = new PanelGroup();
			group.panelGroup = panelGroups[looper];
			// Each model covers the SSD panels from the group's start panel to its end panel.
			group.model = new PaPanelDamageModel(ssd,
					panelGroups[looper].getStartPanel(),
					panelGroups[looper].getEndPanel());

			group.table = new PaPanelTable(group.model);
			JScrollPane scrollPane = new JScrollPane(group.table);
			// Sizes the viewport to the table's full preferred size so the table shows without
			// scrolling. The same step runs again once the table is placed in its panels.
			Dimension realSize = group.table.getPreferredSize();
			group.table.setPreferredScrollableViewportSize(realSize);

			group.onOff = new JComboBox(panels);
			group.onOff.addItemListener(new OnOffSwitch(group));
			group.name = panelGroups[looper].getName();

			JPanel jpanel = new JPanel(new BorderLayout());
			JPanel optionPanel = new JPanel(new BorderLayout());
			JPanel gridPanel = new JPanel(new BorderLayout());
			JLabel label = new JLabel("Panel Status:", JLabel.LEFT);
			group.onOff.setToolTipText("Panel Status for " + group.name);
			label.setLabelFor(group.onOff);
			gridPanel.add(label, BorderLayout.WEST);
			gridPanel.add(group.onOff, BorderLayout.CENTER);
			jpanel.add(new JLabel(group.name, JLabel.LEFT), BorderLayout.WEST);
			optionPanel.add(jpanel, BorderLayout.WEST);
			optionPanel.add(gridPanel, BorderLayout.EAST);
			form.add(optionPanel, BorderLayout.CENTER);
			panel.add(scrollPane, BorderLayout.CENTER);
			panel.add(form, BorderLayout.NORTH);
			group.model.addTableModelListener(this);

            JPanel borderPanel = new JPanel();
            borderPanel.setLayout(new BorderLayout());
            borderPanel.add(panel, BorderLayout.NORTH);
            borderPanel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
			allPanels.add(borderPanel);

			realSize = group.table.getPreferredSize();
			group.table.setPreferredScrollableViewportSize(realSize);

			groups.addElement(group);
		}

		// Create a panel for the All of the rest.
		JPanel everything = new JPanel();
		everything.setLayout(new BoxLayout(everything, BoxLayout.Y_AXIS));

		form = new JPanel(new BorderLayout());
		JPanel gridPanel = new JPanel(new BorderLayout());
		form.add(panelLevel, BorderLayout.WEST);
		gridPanel.add(new JLabel("Panel Level : ", JLabel.LEFT),
				BorderLayout.WEST);
		gridPanel.add(form, BorderLayout.CENTER);

		everything.add(gridPanel);

		form = new JPanel(new BorderLayout());
		JLabel label = new JLabel("Energy Released : ", JLabel.LEFT);
		label.setLabelFor(energyReleased);
		gridPanel = new JPanel(new BorderLayout());

		form.add(energyReleased, BorderLayout.WEST);
		gridPanel.add(label, BorderLayout.WEST);
		gridPanel.add(form, BorderLayout.CENTER);

		everything.add(gridPanel);

		JPanel buttonsPanel = new JPanel();

		JButton btnOk = new JButton("OK");
		btnOk.setActionCommand("OK");
		btnOk.addActionListener(this);
		btnOk.setDefaultCapable(true);
		// Enter in the dialog presses OK.
		getRootPane().setDefaultButton(btnOk);

		// Set the buttons up.
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
		buttonsPanel.add(Box.createHorizontalGlue());
		buttonsPanel.add(btnOk);
		buttonsPanel.add(Box.createHorizontalGlue());

		// The btnOk variable is reused for the Reset button; the OK button already added keeps its
		// command and listener.
		btnOk = new JButton("Reset");
		btnOk.setToolTipText("Reset the Panel Changes");
		btnOk.setActionCommand(PanelManagementDlg.ACTION_RESET);
		btnOk.addActionListener(this);

		buttonsPanel.add(btnOk);
		buttonsPanel.add(Box.createHorizontalGlue());

		JButton btnCancel = new JButton("Cancel");
		btnCancel.setActionCommand("CANCEL");
		btnCancel.addActionListener(this);
		buttonsPanel.add(btnCancel);
		buttonsPanel.add(Box.createHorizontalGlue());

		everything.add(buttonsPanel);

		getContentPane().add(everything, BorderLayout.SOUTH);

		// set the initial state.
		reset();

		setSize(300, 200);
	}

	/**
	 * On an arrow key, Page Up, Page Down or Enter, this starts editing the table's selected cell
	 * and selects the editor's text, so typing replaces the value.
	 */
	class FieldSelect extends KeyAdapter {

		JTable table;

		public FieldSelect(JTable table) {
			this.table = table;
		}

		public void keyReleased(KeyEvent event) {

			if ((event.getKeyCode() == KeyEvent.VK_UP) || // Up arrow
					(event.getKeyCode() == KeyEvent.VK_DOWN) || // Down arrow
					(event.getKeyCode() == KeyEvent.VK_LEFT) || // Left arrow
					(event.getKeyCode() == KeyEvent.VK_RIGHT) || // Right arrow
					(event.getKeyCode() == KeyEvent.VK_PAGE_UP) || // Page up
					(event.getKeyCode() == KeyEvent.VK_PAGE_DOWN) || // Page down
					(event.getKeyCode() == KeyEvent.VK_ENTER) // Enter
			) {
				table.editCellAt(table.getSelectedRow(), table
						.getSelectedColumn());
				// The cast expects a JTextField editor. getEditorComponent returns null when no
				// cell is being edited, which the null check covers.
				JTextField field = (JTextField) table.getEditorComponent();
				if (field != null) {
					field.selectAll();
				}
			}
		}
	}

	/**
	 * Return whether the dialog was cancelled or not.
	 * 
	 * @return true if cancelled.
	 */
	public boolean wasCancelled() {
		return cancelled;
	}

	/**
	 * Handle events from the buttons.
	 * 
	 * @param evt the event
	 */
	public void actionPerformed(ActionEvent evt) {
		// Before closing, writes the text of any cell still open in an editor to the model at the
		// selected row and column. Without this, a value still being typed would be lost.
		if (evt.getActionCommand().equals("OK")) {
			for (int looper = 0; looper < groups.size(); looper++) {
				PanelGroup panel = (PanelGroup) groups.elementAt(looper);
				JTextField field = (JTextField) panel.table
						.getEditorComponent();
				if (field != null) {
					panel.table.getModel()
							.setValueAt(field.getText(),
									panel.table.getSelectedRow(),
									panel.table.getSelectedColumn());
				}
			}
			cancelled = false;
			// DisposeWindow runs later on the event thread, after this handler returns; it does
			// the write-back and disposes the dialog.
			SwingUtilities.invokeLater(new DisposeWindow());
		} else if (evt.getActionCommand().equals("CANCEL")) {
			// Cancel closes with cancelled still true and writes nothing back to the ship.
			dispose();
		} else if (evt.getActionCommand().equals(ACTION_RESET)) {
			reset();
		}
	}

	/**
	 * Release any energy if the panel level is lowered or a group is turned
	 * off.
	 * 
	 * @return the amount of energy released
	 */
	protected int releaseEnergy() {
		// Example of the first pass with cap 6: a panel with degradation 2 and energy 7 totals 9,
		// so diff = 3, its energy drops to 4 and 3 is released. A panel with degradation 7 loses
		// all of its energy.
		int released = 0;

		// Process each group and panel.
		for (int looper = 0; looper < groups.size(); looper++) {
			PanelGroup group = (PanelGroup) groups.elementAt(looper);
			PaPanelUtil.Panel[] panels = group.model.getPanelAllocation();
			int realLevel = currentLevel;
			int groupReleased = 0;

			group.table.clearSelection();
			// A group with status 0 has cap 0, so all of its energy above its degradation is
			// released.
			if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
				realLevel = 0;
			}

			// First, release energy greater than the panel max
			for (int looper2 = 0; looper2 < panels.length; looper2++) {
				// Does the energy exceed the panel max?
				if ((panels[looper2].getDegradation() + panels[looper2]
						.getEnergy()) > realLevel) {
					// If all of the panel energy is above the max, release it
					// all
					if (panels[looper2].getDegradation() >= realLevel) {
						groupReleased += panels[looper2].getEnergy();
						panels[looper2].setEnergy(0);
					} else {
						// Only release enough to meet the max
						int diff = panels[looper2].getDegradation()
								+ panels[looper2].getEnergy() - realLevel;
						groupReleased += diff;
						panels[looper2].setEnergy(panels[looper2].getEnergy()
								- diff);
					}
				}
			}

			// Now, put the released energy back into panels below the max,
			// filling empty panels first, then the least filled one.
			if (groupReleased > 0) {
				// Each pass gives one unit to a panel below the cap. A panel with total 0 is taken
				// at once; otherwise the lowest nonzero total wins, with ties going to the first
				// panel. Example with cap 6, totals [6,0,3] and 2 released: panel 1 goes from 0 to
				// 1, then panel 1 (1 < 3) gets the second unit.
				while (groupReleased > 0) {
					int panelMin = -1;
					int minTotal = -1;
					int looper2;
					for (looper2 = 0; looper2 < panels.length; looper2++) {
						if ((panels[looper2].getDegradation() + panels[looper2]
								.getEnergy()) < realLevel) {
							// Not at zero?
							if ((panels[looper2].getDegradation() + panels[looper2]
									.getEnergy()) != 0) {
								// Use this panel?
								if ((panelMin == -1)
										|| (panels[looper2].getDegradation() + panels[looper2]
												.getEnergy()) < minTotal) {
									minTotal = panels[looper2].getDegradation()
											+ panels[looper2]
													.getEnergy();
									panelMin = looper2;
								}
							} else {
								// Select this panel immediately
								panelMin = looper2;
								break;
							}
						}
					}
					// Was a panel found?
					if (panelMin == -1) {
						break;
					}
					// Add one energy to the chosen panel.
					panels[panelMin].incrementEnergy();
					groupReleased--;
					group.model.fireTableDataChanged();
				}
			}
			// Only energy that found no room in its own group counts toward the dialog's total.
			released += groupReleased;
		}

		invalidate();
		repaint();
		return released;
	}

	/**
	 * Add released energy to its accumulated total.
	 * 
	 * @param value the amount to add
	 */
	public void addReleasedEnergy(int value) {
		// Accumulate the released energy.
		int releasedSoFar = 0;
		// Text that is empty or not a number counts as 0. For example, "3" plus a value of 4 shows
		// "7".
		try {
			releasedSoFar = Integer.valueOf(energyReleased.getText()).intValue();
		} catch (Throwable thr) {

		}
		energyReleased.setText("" + (value + releasedSoFar));
	}

	/**
	 * Handles user changes to the panel level. It sets currentLevel, gives each model the new cap
	 * (0 for groups that are off), then releases energy. Only SELECTED events count, so the
	 * DESELECTED event for the old item is ignored.
	 */
	class PanelLevelSwitch implements ItemListener {
		public void itemStateChanged(ItemEvent evt) {
			int index;

			if ((evt.getStateChange() == ItemEvent.SELECTED)
					&& (processReset == false)) {
				index = ((JComboBox) evt.getSource()).getSelectedIndex();
				if (index == 0) {
					currentLevel = 0;
				} else if (index == 1) {
					currentLevel = PaPanelUtil.STANDARD_LEVEL;
				} else if (index == 2) {
					currentLevel = PaPanelUtil.REINFORCED_LEVEL;
				}

				for (int looper = 0; looper < groups.size(); looper++) {
					PanelGroup group = (PanelGroup) groups.elementAt(looper);

					index = currentLevel;
					group.table.clearSelection();
					if (group.panelGroup.getStatus() == PaPanelUtil.PANEL_OFF) {
						index = 0;
					}
					group.model.setCurrentLevel(index);
				}

				System.out.println("currentLevel = " + currentLevel);
				addReleasedEnergy(releaseEnergy());
			}
		}
	}

	/**
	 * Handles one group's on/off combo. It stores the new status in the group's working entry,
	 * sets the model's cap to currentLevel or 0, then releases energy.
	 */
	class OnOffSwitch implements ItemListener {
		PanelGroup group;

		public OnOffSwitch(PanelGroup group) {
			this.group = group;
		}

		public void itemStateChanged(ItemEvent evt) {

			if ((evt.getStateChange() == ItemEvent.SELECTED)
					&& (processReset == false)) {
				// Combo index 0 stores status 0 (Off), and any other index stores 1.
				group.panelGroup.setStatus((((JComboBox) evt
						.getSource()).getSelectedIndex() == 0) ? PaPanelUtil.PANEL_OFF
						: PaPanelUtil.PANEL_ON);
				group.model
						.setCurrentLevel((group.panelGroup.getStatus() == PaPanelUtil.PANEL_ON) ? currentLevel
								: 0);
				System.out.println("switch = "
						+ ((JComboBox) evt.getSource()).getSelectedIndex());
				addReleasedEnergy(releaseEnergy());
			}
		}
	}

	/**
	 * Runs the OK commit: writes the level, degradation and groups to the ship, sends the before
	 * and after report, fires change events and then disposes the dialog.
	 */
	class DisposeWindow implements Runnable {

		public void run() {
			boolean update = false;
			String what = "";
			// This local array hides the groups field. It is a fresh copy of the ship's groups
			// from before the commit, read only for the "before" status text.
			PaPanelUtil.PanelGroup[] groups = ((SFBShipGamePieceAttributes) attribs)
					.getPanelGroupsCopy();
			List before = new ArrayList();
			List after = new ArrayList();

			// Prepare some messages.
			if (((SFBShipGamePieceAttributes) attribs).getPanelLevel() == 0) {
				what = "Off";
			} else if (((SFBShipGamePieceAttributes) attribs).getPanelLevel() == PaPanelUtil.PANEL_STANDARD_LEVEL) {
				what = "Standard";
			} else if (((SFBShipGamePieceAttributes) attribs).getPanelLevel() == PaPanelUtil.PANEL_REINFORCED_LEVEL) {
				what = "Reinforced";
			}

			before.add("PA Panel Level = " + what);
			if (panelLevel.getSelectedIndex() == 0) {
				((SFBShipGamePieceAttributes) attribs).setPanelLevel(0);
				after.add("PA Panel Level = Off");
			} else if (panelLevel.getSelectedIndex() == 1) {
				((SFBShipGamePieceAttributes) attribs).setPanelLevel(PaPanelUtil.PANEL_STANDARD_LEVEL);
				after.add("PA Panel Level = Standard");
			} else if (panelLevel.getSelectedIndex() == 2) {
				((SFBShipGamePieceAttributes) attribs).setPanelLevel(PaPanelUtil.PANEL_REINFORCED_LEVEL);
				after.add("PA Panel Level = Reinforced");
			}

			for (int looper = 0; looper < PanelManagementDlg.this.groups
					.size(); looper++) {
				PanelGroup panelGroup = (PanelGroup) PanelManagementDlg.this.groups
						.elementAt(looper);
				StringBuffer buffb = new StringBuffer();
				StringBuffer buffa = new StringBuffer();
				int totala = 0;
				int totalb = 0;
				int endTotala = 0;
				int endTotalb = 0;

				before.add("");
				before.add(panelGroup.name
						+ " Panels (Status = "
						+ ((groups[looper].status == PaPanelUtil.PANEL_ON) ? "On"
								: "Off") + ") : ");

				after.add("");
				after.add(panelGroup.name
						+ " Panels (Status = "
						+ ((panelGroup.panelGroup.getStatus() == PaPanelUtil.PANEL_ON) ? "On"
								: "Off") + ") : ");

				// For each panel, the starting string and starting totals make up the "before"
				// line, and the current string and totals make up the "after" line, formatted as
				// "energy e / degradation d".
				PaPanelUtil.Panel[] panels = panelGroup.model
						.getPanelAllocation();
				for (int looper2 = 0; looper2 < panels.length; looper2++) {
					if (looper2 != 0) {
						buffb.append(",");
						buffa.append(",");
					}
					buffb.append(panels[looper2].getStartingString());
					buffa.append(panels[looper2].toString());
					totala += panels[looper2].getStartingEnergy();
					totalb += panels[looper2].getStartingDegradation();
					endTotala += panels[looper2].getEnergy();
					endTotalb += panels[looper2].getDegradation();
				}

				// setPanelDegradation is always called, because it is the left operand. Once any
				// group's call returns true, update stays true for the remaining groups.
				if ((!PaPanelUtil.setPanelDegradation(ssd,
						panelGroup.model.getStartPanel(), panels))
						&& (update == false)) {
					update = false;
				} else {
					update = true;
				}
				before.add(buffb.toString() + " = " + totala + "e/" + totalb
						+ "d");
				after.add(buffa.toString() + " = " + endTotala + "e/"
						+ endTotalb + "d");
			}

			// Send the before and after messages.
			plugin.sendMessage("Before:", "Damage Allocation");
			plugin.sendMessage("-------", "Damage Allocation");
			for (Iterator i = before.iterator(); i.hasNext(); ) {
				plugin.sendMessage((String) i.next(), "Damage Allocation");
			}
			plugin.sendMessage("After:", "Damage Allocation");
			plugin.sendMessage("------", "Damage Allocation");
			for (Iterator i = after.iterator(); i.hasNext(); ) {
				plugin.sendMessage((String) i.next(), "Damage Allocation");
			}

			plugin.sendMessage("", "Damage Allocation");
			plugin.sendMessage("Energy Released = " + energyReleased.getText(),
					"Damage Allocation");

			// Tell the SSD to update if any degradation changed.
			if (update == true) {
				attribs.firePieceChangeEvent("SSD");
			}

			((SFBShipGamePieceAttributes) attribs)
					.setPanelGroups(PanelManagementDlg.this.panelGroups);

			// Now, tell the window that the panel has changed.
			attribs.firePieceChangeEvent("pa_panel");

			// Disposes only after the ship has been updated and its change events fired.
			dispose();
		}
	}

	/**
	 * Table that opens an editor on the selected cell whenever the selection changes, and selects
	 * its text so a new value replaces the old one.
	 */
	class PaPanelTable extends JTable {
		public PaPanelTable(TableModel model) {
			super(model);
			addFieldSelectListener();
		}

		public void addFieldSelectListener() {
			addKeyListener(new FieldSelect());
		}

		public void valueChanged(ListSelectionEvent evt) {
			// The superclass runs first so the selected row and column are current before
			// editCellAt reads them.
			super.valueChanged(evt);

			editCellAt(getSelectedRow(), getSelectedColumn());
			JTextField field = (JTextField) getEditorComponent();
			if (field != null) {
				field.selectAll();
			}
		}

		/**
		 * Same as the outer FieldSelect, but Enter doesn't start an edit here.
		 */
		class FieldSelect extends KeyAdapter {
			public void keyReleased(KeyEvent event) {

				if ((event.getKeyCode() == KeyEvent.VK_UP) || // Up arrow
						(event.getKeyCode() == KeyEvent.VK_DOWN) || // Down arrow
						(event.getKeyCode() == KeyEvent.VK_RIGHT) || // Right arrow
						(event.getKeyCode() == KeyEvent.VK_LEFT) || // Left arrow
						(event.getKeyCode() == KeyEvent.VK_PAGE_UP) || // Page up
						(event.getKeyCode() == KeyEvent.VK_PAGE_DOWN) // Page down
				) {
					editCellAt(getSelectedRow(), getSelectedColumn());
					JTextField field = (JTextField) getEditorComponent();
					if (field != null) {
						field.selectAll();
					}
				}
			}
		}
	}

	/**
	 * Not used.
	 * 
	 * @param evt
	 */
	public void tableChanged(TableModelEvent evt) {

	}
}
