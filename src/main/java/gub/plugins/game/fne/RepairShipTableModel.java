/*
 * A Swing table model lists ships for repair, with location, race, designation, a repair checkbox
 * and cost. Ticking the checkbox sets the cost from the ShipInfoTable entry for the ship's race
 * and designator. getShipRepairs and getTotal read the results back. Inside this class, RepairShip
 * means the nested class below, because a member class hides the top-level class of the same name
 * in the package.
 */
package gub.plugins.game.fne;

import gub.plugins.game.fne.gp.UnitGamePiece;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RepairShipTableModel extends AbstractTableModel {
	public static final int LOCATION_COLUMN = 0;
	public static final int RACE_COLUMN = 1;
	public static final int DESIGNATOR_COLUMN = 2;
	public static final int REPAIR_COLUMN = 3;
	public static final int COST_COLUMN = 4;

	RepairShip[] ships;
	ShipInfoTable sit;
	/**
	 * Returns the pieces whose repair box is ticked, or null when the model was built with null
	 * pieces.
	 */
	public UnitGamePiece[] getShipRepairs() {
		if (ships == null)
			return null;
		Vector v = new Vector();
		for (int i = 0; i < ships.length; ++i) {
			if (ships[i].isRepair())
				v.addElement(ships[i].getPiece());
		}
		UnitGamePiece[] ret = new UnitGamePiece[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * Adds the cost of every row whose repair box is ticked.
	 */
	public int getTotal() {
		int total = 0;
		if (ships == null)
			return 0;
		for (int i = 0; i < ships.length; ++i)
			if (ships[i].isRepair())
				total += ships[i].getCost();
		return total;
	}

	public RepairShipTableModel(UnitGamePiece[] pieces, ShipInfoTable sit) {
		this.sit = sit;
		if (pieces == null)
			return;
		ships = new RepairShip[pieces.length];
		for (int i = 0; i < pieces.length; ++i)
			ships[i] = new RepairShip(pieces[i]);
	}

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int col) {
		switch (col) {
			case LOCATION_COLUMN :
				return "Location";
			case RACE_COLUMN :
				return "Race";
			case DESIGNATOR_COLUMN :
				return "Designation";
			case REPAIR_COLUMN :
				return "Repair?";
			case COST_COLUMN :
				return "Cost";
			default :
				return "";
		}
	}

	public int getRowCount() {
		if (ships == null)
			return 0;
		return ships.length;
	}

	/**
	 * Returning Boolean.class for the repair column makes JTable draw and edit it as a checkbox.
	 */
	public Class getColumnClass(int col) {
		if (col == REPAIR_COLUMN)
			return Boolean.class;
		else
			return Object.class;
	}

	public Object getValueAt(int row, int col) {
		RepairShip ship = ships[row];
		switch (col) {
			case LOCATION_COLUMN :
				return ship.getPiece().getBoardLocationString();
			case RACE_COLUMN :
				return ship.getPiece().getRace();
			case DESIGNATOR_COLUMN :
				return ship.getPiece().getDesignator();
			case REPAIR_COLUMN :
				return ship.isRepair();
			case COST_COLUMN :
				return "" + ship.getCost();
			default :
				return "";
		}
	}

	public void setValueAt(Object val, int row, int col) {
		RepairShip ship = ships[row];
		switch (col) {
			case REPAIR_COLUMN :
				ship.setRepair(((Boolean) val).booleanValue());
				fireTableCellUpdated(row, col);
				// The cost cell is refreshed as well, because setRepair may recompute the cost.
				fireTableCellUpdated(row, COST_COLUMN);
				break;
			case COST_COLUMN :
				// shortValue drops the high bits of large numbers, so 70000 is stored as 4464.
				ship.setCost(Integer.valueOf((String) val).shortValue());
				fireTableCellUpdated(row, col);
				break;
		}
	}

	// only the repair and cost columns can be edited
	public boolean isCellEditable(int row, int col) {
		return (col != LOCATION_COLUMN && col != RACE_COLUMN && col != DESIGNATOR_COLUMN);
	}

	public class RepairShip {
		UnitGamePiece piece;
		boolean repair;
		short cost;

		public RepairShip(UnitGamePiece piece) {
			this.piece = piece;
		}

		public UnitGamePiece getPiece() {
			return this.piece;
		}

		public boolean isRepair() {
			return this.repair;
		}

		/**
		 * Each toggle recomputes the cost as defensive potential minus crippled defensive
		 * potential, so 12 and 6 give a cost of 6. The cost is left unchanged when the table has
		 * no entry for the ship.
		 */
		public void setRepair(boolean b) {
			this.repair = b;
			ShipInfoTable.Entry entry = sit.getEntry(piece.getRace(), piece.getDesignator());
			if (entry == null)
				return;
			cost = (short) (entry.getDefensivePotential() - entry.getCrippledDefensivePotential());
		}

		public short getCost() {
			return this.cost;
		}

		public void setCost(short cost) {
			this.cost = cost;
		}
	}

}
