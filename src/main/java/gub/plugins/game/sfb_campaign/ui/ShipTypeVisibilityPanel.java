/*
 * Provides the "Type" editor page: a table of visibility ranges per race and ship type, plus a
 * combo box that sets one range for every ship of a chosen kind at once. The table's list is built
 * from ShipTypeVisibility.getShipTypeList for the board's range count and merged with the board's
 * saved settings. Choosing a kind opens a RangePanel and applies the entered value to each master
 * ship chart entry whose notes contain that kind's note. Import merges CSV lines into the current
 * list, export writes one line per row, and save gives the list back to the board.
 */
package gub.plugins.game.sfb_campaign.ui;

import com.cim.dlgedit.loader.DialogResource;

import gub.GameController;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoard;
import gub.plugins.game.sfb_campaign.ShipTypeVisibility;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;

import pd.foam.FoamLoader;

public class ShipTypeVisibilityPanel extends JPanel implements ModifierRangeUI, ItemListener {
	private JComboBox cmbSetFor;
	private JTable tableShipType;
	public static KindOfShip[] kind;
	GameController gc;

	static {
		ArrayList temp = new ArrayList();
		temp.add(new KindOfShip());
		temp.add(new KindOfShip("Drone Bomb.", "DB"));
		temp.add(new KindOfShip("Escorts", "E"));
		temp.add(new KindOfShip("PF Tenders", "P"));
		temp.add(new KindOfShip("Scouts", "t"));
		temp.add(new KindOfShip("Mine Layers", "ML"));
		temp.add(new KindOfShip("Mine Seappers", "MS"));
		temp.add(new KindOfShip("Troopship", "T"));
		temp.add(new KindOfShip("Tug", "TG"));
		temp.add(new KindOfShip("X-Ships", "X"));
		temp.add(new KindOfShip("Nimble", "N", true));
		kind = (KindOfShip[])temp.toArray(new KindOfShip[0]);
	}

	public static class KindOfShip {
		private String name;
		private String note;
		private boolean modifier;

		public KindOfShip() {
		}
		public KindOfShip(String name, String note) {
			this(name, note, false);
		}
		public KindOfShip(String name, String note, boolean modifier) {
			this.name = name;
			this.note = note;
			this.modifier = modifier;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getNote() {
			return note;
		}
		public void setNote(String note) {
			this.note = note;
		}
		public boolean isModifier() {
			return modifier;
		}
		public void setModifier(boolean modifier) {
			this.modifier = modifier;
		}
		/**
		 * Only the no-argument placeholder has both name and note null, so this picks out that
		 * first entry.
		 */
		public boolean isEmpty() {
			return (name == null && note == null);
		}
		public String toString() {
			return name;
		}
	}

	public ShipTypeVisibilityPanel(GameController gc) {
		init(gc);
	}
	protected void init(GameController gc) {
		JPanel panel = FoamLoader.loadResource("forms/sfb_campaign/ShipTypeVisibility.gui_xml");
		cmbSetFor = (JComboBox)DialogResource.getComponentByName(panel, "cmbSetFor");
		tableShipType = (JTable)DialogResource.getComponentByName(panel, "tableShipType");

		cmbSetFor.setModel(new DefaultComboBoxModel(kind));
		cmbSetFor.addItemListener(this);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		this.gc = gc;
		SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
		// Starts from the full race and type list for the board's range count, then overlays the
		// board's saved ranges, so every type appears even when nothing was saved for it.
		List temp = ShipTypeVisibility.getShipTypeList(board.getNumOfRanges());
		ShipTypeVisibility.updateShipTypeList(temp, board.getShipTypeVisibility());
		tableShipType.setModel(new ShipTypeVisibilityTableModel(temp, board.getNumOfRanges()));
	}

	public JComponent getComponent() {
		return this;
	}

	public String getTitle() {
		return "Type";
	}


	public void importFile(String name) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(name));
		SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
		try {
			List newList = new ArrayList();
			String line;
			while ((line = reader.readLine()) != null) {
				// Each row is sized to the board's current range count; lines that give no race
				// after parsing are dropped.
				ShipTypeVisibility stv = new ShipTypeVisibility(board.getNumOfRanges());
				stv.processCSVString(line);
				if (stv.getRace() != null)
					newList.add(stv);
			}
			List temp = ((ShipTypeVisibilityTableModel)tableShipType.getModel()).getShipTypeList();
			// Imported rows are merged into the existing list instead of replacing it, then set
			// back so the model re-sorts and redraws.
			ShipTypeVisibility.updateShipTypeList(temp, newList);
			((ShipTypeVisibilityTableModel)tableShipType.getModel()).setShipTypeList(temp);
		}
		finally {
			reader.close();
		}
	}

	public void exportFile(String name) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(name));
		try {
			List temp = ((ShipTypeVisibilityTableModel)tableShipType.getModel()).getShipTypeList();
			for (int loop = 0; loop < temp.size(); loop++)
				writer.println(((ShipTypeVisibility)temp.get(loop)).getCSVString());
		}
		finally {
			writer.close();
		}
	}

	public void save() {
		((SFBCampaignGameBoard)gc.getGameBoard()).
			setShipTypeVisibility(((ShipTypeVisibilityTableModel)tableShipType.getModel()).getShipTypeList());
	}

	/**
	 * Ignores deselect events, so each change of choice acts only once, for the newly selected
	 * kind.
	 */
	public void itemStateChanged(ItemEvent es) {
		if (es.getStateChange() != ItemEvent.SELECTED)
			return;

		KindOfShip kind = (KindOfShip)cmbSetFor.getSelectedItem();
		// The placeholder entry has no note to match, so it is skipped here.
		if (kind == null || kind.isEmpty())
			return;
		SFBCampaignGameBoard board = (SFBCampaignGameBoard)gc.getGameBoard();
		RangePanel panel = new RangePanel(board.getNumOfRanges());
		int option = JOptionPane.showConfirmDialog(cmbSetFor, 
																							 panel, 
																							 "Select Range for "+kind.getName(),
																							 JOptionPane.OK_CANCEL_OPTION,
																							 JOptionPane.QUESTION_MESSAGE);
		if (option != JOptionPane.OK_OPTION)
			return;

		int rangeNum = 0;
		int range = 0;
		rangeNum = panel.getRangeNum();
		try {
			range = panel.getRange();
		} catch (Throwable ex) {
			JOptionPane.showMessageDialog(cmbSetFor, 
																		"Please enter a valid nuumber",
																		"Invalid Number Format",
																		JOptionPane.ERROR_MESSAGE);
			return;
		}

		// apply the range to every ship whose chart notes contain the selected kind's note
		Vector entries = MasterShipChart.getMasterShipChart().getAllEntries();
		// Chart entries are matched by exact note equality; for example, choosing Scouts affects
		// only entries listing "t".
		for (int loop= 0; loop < entries.size(); loop++) {
			MasterShipChart.Entry entry = (MasterShipChart.Entry)entries.elementAt(loop);
			String[] mscNotes = entry.getMscNotes();
			for (int notes = 0; notes < mscNotes.length; notes++) {
				if (kind.getNote().equals(mscNotes[notes])) {
					((ShipTypeVisibilityTableModel)tableShipType.getModel()).
						setRange(entry.getRace(), entry.getShipType(), rangeNum, range);
					// Stops after the first matching note, so each chart entry sets its range
					// once.
					break;
				}
			}
		}
	}
}
