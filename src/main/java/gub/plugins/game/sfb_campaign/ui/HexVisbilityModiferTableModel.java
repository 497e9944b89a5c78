/*
 * Table model over a list of HexVisbilityModifer objects: column 0 shows the hex through the map's
 * formatter, and column 1 shows the numeric modifier, which is the only editable cell. The list
 * passed in is stored itself and changed in place, so getModifiers returns that same list; a null
 * list is replaced by a new empty ArrayList.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.HexVisbilityModifer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import pd.pfranz.map.Map;

public class HexVisbilityModiferTableModel extends AbstractTableModel {
	public static final String[] columns={"Hex", "Modifier"};
	
	List modifiers;
	Map map;
	
	public HexVisbilityModiferTableModel(List modifiers, Map map) {
		this.modifiers=modifiers;
		this.map=map;
		if (this.modifiers==null)
			this.modifiers=new ArrayList();
	}
	
	public int getRowCount() {
		if (modifiers==null) return 0;
		return modifiers.size();
	}
	
	public int getColumnCount() {
		return columns.length;
	}
	
	public String getColumnName(int col) {
		return columns[col];
	}

	public Object getValueAt(int row, int col) {
		HexVisbilityModifer obj=(HexVisbilityModifer)modifiers.get(row);
		
		switch (col) {
		case 0:
			return map.formatBoardLocation(obj.getLocation());
		case 1:
			return ""+obj.getModifier();
		default:
			return "";
		}
	}
	
	/**
	 * Parses the edited text as an int; text such as "abc" throws inside the try and is printed,
	 * which leaves the modifier unchanged and fires no event.
	 */
	public void setValueAt(Object obj, int row, int col) {
		HexVisbilityModifer hvm=(HexVisbilityModifer)modifiers.get(row);
		try {
			hvm.setModifier(Integer.valueOf((String)obj).intValue());
			fireTableCellUpdated(row,col);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public boolean isCellEditable(int row, int col) {
		return col==1;
	}
	
	public List getModifiers() {
		return this.modifiers;
	}
	
	public void setModifiers(List l) {
		this.modifiers=l;
		if (modifiers==null)
			this.modifiers=new ArrayList();
		fireTableDataChanged();
	}
	
	public void addModifier(HexVisbilityModifer hvm) {
		// contains compares with equals, so a modifier equal to one already listed is not added
		// and no row event fires.
		if (!modifiers.contains(hvm)) {
			modifiers.add(hvm);
			fireTableRowsInserted(modifiers.size()-1, modifiers.size()-1);
		}
	}
	
	public void removeModifier(int row) {
		modifiers.remove(row);
		fireTableRowsDeleted(row, row);
	}
}
