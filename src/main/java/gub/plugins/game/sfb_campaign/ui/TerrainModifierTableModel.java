/*
 * Two-column table model over TerrainVisibility records: a read-only name and an editable integer
 * modifier. Replacing the list with setTerrainModifiers fires a full data change so the table
 * redraws.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.TerrainVisibility;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class TerrainModifierTableModel
	extends AbstractTableModel
{
	public static final String[] columns = {"Terrain Name", "Modifier"};
	List modifiers;
	
	public TerrainModifierTableModel(List modifiers)
	{
		this.modifiers = modifiers;
	}
	public int getRowCount()
	{
		if(modifiers == null) return 0;
		return modifiers.size();
	}
	public int getColumnCount()
	{
		return columns.length;
	}
	public String getColumnName(int col)
	{
		return columns[col];
	}
	public Object getValueAt(int row, int col)
	{
		TerrainVisibility tv = (TerrainVisibility) modifiers.get(row);
		
		switch(col) {
		case 0:
			return tv.getName();
		case 1:
			// The modifier is shown as a String, so an edited cell sends a String back to
			// setValueAt.
			return "" + tv.getModifier();
		default:
			return "";
		}
	}
	public void setValueAt(Object aValue, int row, int col)
	{
		TerrainVisibility tv = (TerrainVisibility) modifiers.get(row);
		try {
			// Every edit sets the modifier whatever the column, which holds because only column 1
			// is editable; text that is not an integer throws and is ignored.
			tv.setModifier(Integer.valueOf((String) aValue));
			fireTableRowsUpdated(row, row);
		}
		catch(Throwable t) {
			;
		}
	}
	public boolean isCellEditable(int row, int col)
	{
		// Only modifiers are editable
		return col == 1;
	}
	public void setTerrainModifiers(List modifiers)
	{
		this.modifiers = modifiers;
		fireTableDataChanged();
	}
	public List getTerrainModifiers()
	{
		return modifiers;
	}
}
