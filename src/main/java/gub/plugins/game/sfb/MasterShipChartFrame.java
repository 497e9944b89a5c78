/*
 * A non-modal window that shows the master ship chart filtered by race, with no selection result.
 * It uses the same race filtering, sorting and column setup as the chooser dialog, but has only a
 * Close button. Closing it, by that button or by the window control, hides the frame so it can be
 * shown again with its last race and table intact. The chart must be loaded before the frame is
 * built, and it needs at least one race.
 */
package gub.plugins.game.sfb;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import pd.pfranz.ui.HashVectorTableModel;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.SortUtil;

public class MasterShipChartFrame extends JFrame implements ActionListener, ItemListener {
	JTable table;
	JComboBox raceList;
	boolean wasCancelled = true;
	Vector ships;
	public MasterShipChartFrame() {
		super("Master Ship Chart");
		init();
		pack();
	}
	protected void init() {
		Vector races = MasterShipChart.getMasterShipChart().getRaces();
		// Keys must match processLine's property names; hdrs lines up with cols by position.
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
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel pnl = new JPanel();
		pnl.setLayout(new FlowLayout(FlowLayout.LEFT));
		pnl.add(UIUtil.addField("Race : ", raceList));
		// The Close button reuses the "CANCEL" command that actionPerformed checks for.
		JButton btn = new JButton("Close");
		btn.setActionCommand("CANCEL");
		btn.addActionListener(this);
		pnl.add(btn);
		getContentPane().add(pnl, BorderLayout.SOUTH);
		
		// Filled directly because the item listener is attached only on the next line.
		filterMSCList((String)races.elementAt(0));
		raceList.addItemListener(this);
		// Hides instead of disposing, matching the Close button, so the same frame can be
		// reopened.
		this.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
	}
	protected void filterMSCList(String race) {
		ships = MasterShipChart.getMasterShipChart().getEntriesForRace(race);
		Vector data = new Vector();
		
		// Sorts in place, so ships keeps the same order as the table rows.
		SortUtil.bubbleSort(ships, MasterShipChart.getSorting());
		
		for (int ii = 0; ii < ships.size(); ii++) {
			data.addElement(((MasterShipChart.Entry)ships.elementAt(ii)).getProperties());
		}
		((HashVectorTableModel)table.getModel()).setVector(data);
	}
	public void itemStateChanged(ItemEvent ie) {
		filterMSCList((String)raceList.getSelectedItem());
	}
	public void actionPerformed(ActionEvent ae) {
		if (ae.getActionCommand().equals("CANCEL")) {
			hide();
		}
	}
}
