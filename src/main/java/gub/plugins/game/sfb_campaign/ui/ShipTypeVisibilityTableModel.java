/*
 * Backs the ship type visibility table with a list of ShipTypeVisibility rows shown as Race, Type
 * and then one column per range. The list passed in is stored, resized to the range count and
 * sorted with SortUtil.bubbleSort using ShipTypeVisibility.getCompare. getShipTypeList returns
 * that same list object, which the panel exports and saves.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.ShipTypeVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class ShipTypeVisibilityTableModel extends AbstractTableModel {
	public static final String[] columns = { "Race", "Type" };
	List shipTypes;
	int numOfRanges;

	public ShipTypeVisibilityTableModel(List shipTypes, int numOfRanges) {
		this.numOfRanges = numOfRanges;
		this.shipTypes = shipTypes;
		// Makes every row carry exactly numOfRanges values so that the range columns line up.
		updateRange();
		SortUtil.bubbleSort(this.shipTypes, ShipTypeVisibility.getCompare());
	}
	protected void updateRange() {
		for (int loop = 0; loop < shipTypes.size(); loop++)
			((ShipTypeVisibility)shipTypes.get(loop)).setNumOfRanges(numOfRanges);
	}

	public int getRowCount() {
		if (shipTypes == null)
			return 0;
		return shipTypes.size();
	}

	public int getColumnCount() {
		return columns.length + numOfRanges;
	}

	public String getColumnName(int col) {
		if (col >= columns.length)
			return "Range #"+(col-(columns.length-1));
		return columns[col];
	}

	public Object getValueAt(int row, int col) {
		ShipTypeVisibility stv = (ShipTypeVisibility)shipTypes.get(row);
		switch (col) {
		case 0:
			return stv.getRace();
		case 1:
			return stv.getType();
		default:
			// Range values are shown as strings and edited as strings.
			return ""+stv.getRange(col-2);
		}
	}

	public void setValueAt(Object value, int row, int col) {
		ShipTypeVisibility stv = (ShipTypeVisibility)shipTypes.get(row);
		try {
			// Text that does not parse as an integer is ignored without any message, and the cell
			// keeps its old value.
			stv.setRange(col-2, Integer.valueOf((String)value).intValue());
			this.fireTableCellUpdated(row, col);
		} catch (Throwable ex) {
		}
	}

	public boolean isCellEditable(int row, int col) {
		return col > 1;
	}
	public void setRange(String race, String type, int rangeNum, int range) {
		if (shipTypes == null)
			return;
		for (int loop = 0; loop < shipTypes.size(); loop++) {
			ShipTypeVisibility stv = (ShipTypeVisibility)shipTypes.get(loop);
			// A null race or type matches every row, so passing both as null sets that range on
			// all rows.
			if (!(
						(race == null || race.equals(stv.getRace())) 
						&&
						(type == null || type.equals(stv.getType()))
						))
				continue;
			stv.setRange(rangeNum, range);
			// Fires an update for the range column only, offset by the two fixed columns.
			fireTableCellUpdated(loop, rangeNum + 2);
		}
	}

	public List getShipTypeList() {
		return shipTypes;
	}
	public void setShipTypeList(List shipTypes) {
		// Sorts the new list and fires a full data change, because the row order and count may
		// both differ from before.
		this.shipTypes = shipTypes;
		SortUtil.bubbleSort(this.shipTypes, ShipTypeVisibility.getCompare());
		fireTableDataChanged();
	}
}
