/*
 * Shows the loaded master ship chart as a table filtered by a race combo box, so the user can pick
 * one ship. The constructor builds, packs and shows the dialog, so a modal dialog blocks until OK
 * or Cancel disposes it; the caller then reads getSelectedEntry. Each race change reloads that
 * race's entries, sorts them and passes their property tables to the table model. The sorted
 * vector is kept in ships so a table row maps back to its Entry by index. The chart must have been
 * loaded before this is built.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.HashVectorTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;

public class MasterShipChartDlg extends JDialog implements ActionListener, ItemListener {
	JTable table;
	JComboBox raceList;
	boolean wasCancelled = true;
	Vector ships;
	MasterShipChart.Entry selectedEntry;
	public MasterShipChartDlg(Frame owner, boolean modal) {
		super(owner, "Master Ship Chart", modal);
		init();
		pack();
		show();
	}
	protected void init() {
		Vector races = MasterShipChart.getMasterShipChart().getRaces();
		// Keys must match the property names set by processLine, and hdrs lines up with cols by
		// position.
		String[] cols = { "ship_type", "crew_units", "boarding_parties", "bpv", "breakdown", "movement_cost", 
			"spare_shuttles", "size_class", "turn_mode", "reference_number", "year_in_service", "docking_points", "explosion_strength", "f&e_command_rating", "msc_notes" };
		String[] hdrs = { "<html>Ship<br>Type</html>", "<html>Crew<br>Units</html>", "<html>Boarding<br>Parties</html>", "<html>BPV</html>", "<html>Breakdown</html>", 
			"<html>Movement<br>Cost</html>", "<html>Spare<br>Shuttles</html>", "<html>Size<br>Class</html>", "<html>Turn<br>Mode</html>", 
			"<html>Reference<br>Number</html>", "<html>Year In<br>Service</html>", "<html>Docking<br>Points</html>", "<html>Explosion<br>Strength</html>", 
			"<html>F&E Command<br>Rating</html>", "<html>Notes</html>" 
		};
		
		raceList = new JComboBox(races);
		table = new JTable(new HashVectorTableModel(null, cols, hdrs));
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setToolTipText("Master Ship Chart");
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel pnl = new JPanel();
		pnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnl.add(UIUtil.addField("Race : ", raceList));
		pnl.add(UIUtil.getOkCancelButtons(this, this));
		getContentPane().add(pnl, BorderLayout.SOUTH);
		
		// Fills the table for the first race directly, because the listener is only added
		// afterwards; at least one race must exist or elementAt throws.
		filterMSCList((String)races.elementAt(0));
		raceList.addItemListener(this);
	}
	protected void filterMSCList(String race) {
		ships = MasterShipChart.getMasterShipChart().getEntriesForRace(race);
		Vector data = new Vector();
		
		// Sorts the same vector that actionPerformed indexes later, so table row i is element i of
		// ships.
		SortUtil.bubbleSort(ships, MasterShipChart.getSorting());
		
		for (int ii = 0; ii < ships.size(); ii++) {
			data.addElement(((MasterShipChart.Entry)ships.elementAt(ii)).getProperties());
		}
		((HashVectorTableModel)table.getModel()).setVector(data);
	}
	public MasterShipChart.Entry getSelectedEntry() { return selectedEntry; }
	/**
	 * The combo box fires for both the deselected and the selected item, so the table is rebuilt
	 * twice per change; both rebuilds read the current selection.
	 */
	public void itemStateChanged(ItemEvent ie) {
		filterMSCList((String)raceList.getSelectedItem());
	}
	public void actionPerformed(ActionEvent ae) {
		// OK with no row selected leaves selectedEntry null but still marks the dialog as not
		// cancelled.
		if (ae.getActionCommand().equals("OK")) {
			if (table.getSelectedRow() >= 0) {
                            selectedEntry = (MasterShipChart.Entry)ships.elementAt(table.getSelectedRow());
			}
			wasCancelled = false;
			dispose();
		} else if (ae.getActionCommand().equals("CANCEL")) {
			dispose();
		}
	}
}
