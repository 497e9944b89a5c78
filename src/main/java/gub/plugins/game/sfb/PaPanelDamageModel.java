/*
 * Three-column table model that shows each panel's degradation and energy over a panel range,
 * followed by a Total row. Edits and allocateEnergy both keep each panel's degradation plus energy
 * at or below currentLevel. currentLevel defaults to 0, which rejects any positive edit and lets
 * allocateEnergy place nothing, so it should be set first.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class PaPanelDamageModel extends AbstractTableModel {
	PaPanelUtil.Panel[] panels;
	int startPanel,endPanel,currentLevel;
	SSD ssd;
	
	public PaPanelDamageModel(SSD ssd,int startPanel,int endPanel) {
		this.ssd = ssd;
		this.startPanel = startPanel;
		this.endPanel = endPanel;
		panels = PaPanelUtil.getPanels(ssd,startPanel,endPanel);
	}
	
	public int getStartPanel() {
		return startPanel;
	}
	
	public int getEndPanel() {
		return endPanel;
	}
	
	public void setCurrentLevel(int n) {
		currentLevel = n;
	}
	
	public void reset() {
		panels = PaPanelUtil.getPanels(ssd,startPanel,endPanel);
		fireTableDataChanged();
	}
	
	public String getColumnName(int c) {
		switch (c) {
			case 0 : return "Panel #";
			case 1 : return "Degradation";
			case 2 : return "Energy";
		}
		return "";
	}
	
	public int getColumnCount() {
		return 3;
	}
	
	public int getRowCount() {
		if (panels == null) return 0;
		// The extra row holds the totals; a null panels array gives an empty table.
		return panels.length + 1;
	}
	
	public Object getValueAt(int row,int col) {
		// The Total row returns Integer values while panel rows return Strings, and its first
		// column holds the label.
		if (row >= panels.length) {
			if (col == 0) return "Total";
			int total = 0;
			switch (col) {
				case 1 : total = getTotalDegradation(); break;
				case 2 : total = getTotalEnergy(); break;
			}
			return new Integer(total);
		}
		
		switch (col) {
			// Panel rows are numbered from startPanel, so row 0 shows startPanel.
			case 0 : return (new Integer(row + startPanel)).toString();
			case 1 : return (new Integer(panels[row].getDegradation())).toString();
			case 2 : return (new Integer(panels[row].getEnergy())).toString();
		}
		return "";
	}
	
	public void setValueAt(Object value,int row,int col) {
		// Values arrive as Strings. Blank input is ignored, and a non-numeric value is caught and
		// printed, leaving the panel unchanged.
		String v = (String)value;
		if ((v == null) || (v.length() == 0)) return;
		switch (col) {
			case 1 :
					try {
						int n = Integer.valueOf(v);
						// Rejects a degradation that would push the panel over currentLevel. For
						// example, with level 4 and energy 3, at most 1 is accepted.
						if (n + panels[row].getEnergy() > currentLevel) return;
						panels[row].setDegradation(n);
						fireTableRowsUpdated(row,row);
						// Also refreshes the Total row, since its sums depend on this panel.
						fireTableRowsUpdated(panels.length,panels.length);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
			case 2 :
					try {
						int n = Integer.valueOf(v);
						if (n + panels[row].getDegradation() > currentLevel) return;
						panels[row].setEnergy(n);
						fireTableRowsUpdated(row,row);
						fireTableRowsUpdated(panels.length,panels.length);
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
		}
	}
	
	public boolean isCellEditable(int row,int col) {
		if (row >= panels.length) return false;
		switch (col) {
			case 0 :
			case 3 : return false;
			case 1 :
			case 2 : return true;
		}
		return false;
	}
	
	public PaPanelUtil.Panel[] getPanelAllocation() {
		// An empty array is reported as null, the same as no panels.
		if ((panels == null) || (panels.length == 0)) return null;
		return panels;
	}
	
	public void setPanelAllocation(PaPanelUtil.Panel[] p) {
		panels = p;
		fireTableDataChanged();
	}
	
	public int getTotalEnergy() {
		if ((panels == null) || (panels.length == 0)) return 0;
		int total = 0;
		for (int i=0;i<panels.length;i++) 
			total += panels[i].getEnergy();
		return total;
	}
	
	public int getTotalDegradation() {
		if ((panels == null) || (panels.length == 0)) return 0;
		int total = 0;
		for (int i=0;i<panels.length;i++) 
			total += panels[i].getDegradation();
		return total;
	}
	
	/**
	 * Hands out energy one unit at a time to the eligible panel with the lowest degradation plus
	 * energy, taking an empty panel at once. Panels at maximum degradation or at currentLevel are
	 * skipped. It returns whatever cannot be placed. For example, with level 2, two empty panels
	 * and 5 units, each panel ends at 2 and 1 is returned.
	 */
	public int allocateEnergy(int totalEnergy) {
		if (totalEnergy <= 0) return 0;
		
		while (totalEnergy > 0) {
			int min = -1;
			int arrayNum = -1;
			for (int i=0;i<panels.length;i++) {
				if (panels[i].getDegradation() == panels[i].getMaxDegradation()) continue;
				if (panels[i].getDegradation() + panels[i].getEnergy() >= currentLevel) continue;
				if (panels[i].getDegradation() + panels[i].getEnergy() == 0) {
					arrayNum = i;
					break;
				}
				// On a tie the earlier panel wins, since only a strictly smaller total replaces
				// the current pick.
				if ((arrayNum == -1) || (panels[i].getDegradation() + panels[i].getEnergy() < min)) {
					arrayNum = i;
					min = panels[i].getDegradation() + panels[i].getEnergy();
				}
			}

			if (arrayNum == -1) break; // no more can be done
			panels[arrayNum].incrementEnergy();
			totalEnergy--;
		}
		fireTableDataChanged();
		return totalEnergy;
	}
}
