/*
 * A Swing table model lists bases for repair, with location, base type, repair points and cost per
 * row. The constructor wraps each BaseInfo in a RepairBase, which keeps the edited repair and cost
 * values. Editing repair points clamps them to the damage taken and resets the cost to match.
 * getBaseRepairs and getTotal then read the edited rows back out.
 */
package gub.plugins.game.fne;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class RepairBaseTableModel extends AbstractTableModel {
	public static final int LOCATION_COLUMN = 0;
	public static final int KIND_COLUMN = 1;
	public static final int REPAIR_COLUMN = 2;
	public static final int COST_COLUMN = 3;

	/**
	 * Stays null when the constructor gets null infos, so every reader checks it first.
	 */
	RepairBase[] bases;
	ShipInfoTable sit;
	/**
	 * Returns only rows whose repair points are above zero, or null when there are no bases at
	 * all.
	 */
	public RepairBase[] getBaseRepairs() {
		if (bases == null)
			return null;
		Vector v = new Vector();
		for (int i = 0; i < bases.length; ++i) {
			if (bases[i].getRepair() > 0)
				v.addElement(bases[i]);
		}
		RepairBase[] ret = new RepairBase[v.size()];
		v.copyInto(ret);
		return ret;
	}

	/**
	 * Sums the cost of every row, including rows with zero repair.
	 */
	public int getTotal() {
		int total = 0;
		if (bases == null)
			return 0;
		for (int i = 0; i < bases.length; ++i)
			total += bases[i].getCost();
		return total;
	}

	public RepairBaseTableModel(BaseInfo[] infos, ShipInfoTable sit) {
		this.sit = sit;
		if (infos == null)
			return;
		bases = new RepairBase[infos.length];
		for (int i = 0; i < infos.length; ++i)
			bases[i] = new RepairBase(infos[i]);
	}

	public int getColumnCount() {
		return 4;
	}

	public String getColumnName(int col) {
		switch (col) {
			case LOCATION_COLUMN :
				return "Location";
			case KIND_COLUMN :
				return "Type of Base";
			case REPAIR_COLUMN :
				return "Repair Points";
			case COST_COLUMN :
				return "Cost";
			default :
				return "";
		}
	}

	public int getRowCount() {
		if (bases == null)
			return 0;
		return bases.length;
	}

	/**
	 * Repair and cost come back as Strings, so a JTable editor hands Strings back to setValueAt,
	 * which casts and parses them.
	 */
	public Object getValueAt(int row, int col) {
		RepairBase base = bases[row];
		switch (col) {
			case LOCATION_COLUMN :
				return base.getInfo().getLocation();
			case KIND_COLUMN :
				return base.getKind();
			case REPAIR_COLUMN :
				return "" + base.getRepair();
			case COST_COLUMN :
				return "" + base.getCost();
			default :
				return "";
		}
	}

	public void setValueAt(Object val, int row, int col) {
		RepairBase base = bases[row];
		switch (col) {
			case REPAIR_COLUMN :
				// A non-numeric entry makes Integer.valueOf throw NumberFormatException, and the
				// row is left unchanged.
				base.setRepair(Integer.valueOf((String) val).intValue());
				fireTableCellUpdated(row, col);
				// The cost cell also changes, because setRepair overwrites the cost.
				fireTableCellUpdated(row, COST_COLUMN);
				break;
			case COST_COLUMN :
				base.setCost(Integer.valueOf((String) val).intValue());
				fireTableCellUpdated(row, col);
				break;
		}
	}

	// only the repair and cost columns can be edited
	public boolean isCellEditable(int row, int col) {
		return (col != LOCATION_COLUMN && col != KIND_COLUMN);
	}

	static public class RepairBase {
		BaseInfo info;
		int repair;
		int cost;

		public RepairBase(BaseInfo info) {
			this.info = info;
		}

		public BaseInfo getInfo() {
			return this.info;
		}

		public String getKind() {
			return BaseInfo.getKind(info.getBaseType());
		}

		public int getRepair() {
			return this.repair;
		}

		/**
		 * The value is capped at the base's damage taken, and the cost is reset to the capped
		 * value. For example, with 5 damage taken, entering 8 stores repair 5 and cost 5.
		 */
		public void setRepair(int i) {
			if (i > info.getDamageTaken())
				i = info.getDamageTaken();
			if (i < 0)
				i = 0;
			this.repair = i;
			cost = i;
		}

		public int getCost() {
			return this.cost;
		}

		public void setCost(int cost) {
			this.cost = cost;
		}
	}
}
