/*
 * Presents the PA panel energy for one designation as a two-row, two-column table, with the Panel
 * loaded from the SSD through PaPanelUtil.getPanel and edits written straight into that Panel.
 */
package gub.plugins.game.fc;

import javax.swing.table.AbstractTableModel;

public class PaPanelDamageModel extends AbstractTableModel {
	
	PaPanelUtil.Panel panel;
	String designation;
	/**
	 * Highest energy an edit may set; setValueAt ignores larger values.
	 */
	int currentLevel=10;
	SSD ssd;
	
	public PaPanelDamageModel(SSD ssd, String designation) {
		this.ssd = ssd;
		this.designation = designation;
		panel = PaPanelUtil.getPanel(ssd, designation);
	}
		
	public String getDesignation() {return designation;}
	
	public void setCurrentLevel(int level) { currentLevel = level; }
		
	public void reset() {
		panel = PaPanelUtil.getPanel(ssd, getDesignation());
		fireTableDataChanged();
	}
	
	public String getColumnName(int col) {
    switch(col) {
      case 0:
        return "Panel #";
      case 1:
        return "Energy";
      default:
        return "";
    }
	}
	
	public int getColumnCount() { return 2; }
	public int getRowCount() {
		// A null panel, which getPanel returns when the SSD lacks the needed boxes, gives an empty
		// table.
		if (panel==null) 
			return 0;
		else 
			return 2;
	}
	
	public Object getValueAt(int row, int column) {
		// Row 1 is the total row and shows the same energy as row 0.
		if (row>=1) {
			if (column==0) return "Total"; 
			else return new Integer(panel.getEnergy()).toString();
		}
		
		switch(column) {
      case 0:
        return getDesignation();
      case 1:
        return new Integer(panel.getEnergy()).toString();
      default:
        return "";
		}
	}
	
	public void setValueAt(Object aValue, int row, int col) {
		String str = (String)aValue;
		if (str==null || str.length()==0) return;
		switch(col) {
			case 1:
				try{
					int i = Integer.valueOf(str).intValue();
					// Accepted values also refresh the total row; text that is not an integer is
					// caught and printed, leaving the panel as it was.
					if (i<=currentLevel) {
						panel.setEnergy(i);
						fireTableRowsUpdated(row, row);
						fireTableRowsUpdated(1, 1);
					}
				}catch(Throwable th) {
					th.printStackTrace();
				}				
			break;
		}
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) { 
		if (rowIndex>=1) return false; //last row is total
		switch(columnIndex) {
			case 0: return false;
			case 1: return true;
			case 2: return true;
			case 3: return false;
			default: return false;
		}
	}
	
	
	public PaPanelUtil.Panel getPanelAllocation() { return panel; }
	
	public void setPanelAllocation(PaPanelUtil.Panel p) { 
		panel = p;
		fireTableDataChanged();
	}

}
