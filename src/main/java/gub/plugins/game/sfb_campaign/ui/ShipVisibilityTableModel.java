/*
 * Table model over a list of ShipVisibility rows. Column 0 is the read-only ship name, and columns
 * 1 to numOfRanges map to range index col - 1. The list is sorted with ShipVisibility.getCompare
 * each time it is set, and edits are written straight into the shared ShipVisibility objects.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.ShipVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.util.SortUtil;

public class ShipVisibilityTableModel
	extends AbstractTableModel
{
	public static final String[] columns = {"Name"};
	List ships;
	int numOfRanges;
	
	public ShipVisibilityTableModel(List ships, int numOfRanges)
	{
		this.ships = ships;
		this.numOfRanges = numOfRanges;

		// The sort works in place, so the caller's list is reordered too.
		SortUtil.bubbleSort(ships, ShipVisibility.getCompare());
	}
	public int getRowCount()
	{
		if(ships == null) return 0;
		return ships.size();
	}
	public int getColumnCount()
	{
		return columns.length + numOfRanges;
	}
	public String getColumnName(int col)
	{
		// With one fixed column, column 1 is labelled "Range #0", which matches the range index
		// that getValueAt and setValueAt use.
		if(col >= columns.length)
			return "Range #" + (col - 1);
		return columns[col];
	}
	public Object getValueAt(int row, int col)
	{
		ShipVisibility s = (ShipVisibility) ships.get(row);
		
		switch(col) {
		case 0:
			return s.getName();
		default:
			// A range that is not defined shows as an empty cell rather than a number.
			if(!s.isRangeDefined(col - 1)) return "";
			else return "" + s.getRange(col - 1);
		}
	}
	public void setValueAt(Object aValue, int row, int col)
	{
		ShipVisibility s = (ShipVisibility) ships.get(row);
		// ** not ** a name change
		
		try {
			// Text that is not a number makes Integer.valueOf throw; the throw is swallowed and
			// the old value stays.
			s.setRange(col - 1, Integer.valueOf((String) aValue));
			fireTableRowsUpdated(row, row);
		}
		catch(Throwable t) {
			;
		}
	}
	public boolean isCellEditable(int row, int col)
	{
		// All but the name are editable
		return col > 0;
	}
	public List getShipList()
	{
		return ships;
	}
	public void setShipList(List shipList)
	{
		ships = shipList;
		// sort
		SortUtil.bubbleSort(ships, ShipVisibility.getCompare());
		fireTableDataChanged();
	}
}
