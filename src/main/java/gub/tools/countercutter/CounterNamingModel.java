/*
 * Backs a JTable that edits one name per counter in a selection's grid, sized from the selection's
 * row and column counts. Column 0 is a read-only row label, so table column c maps to names column
 * c-1. Edits write straight into the same array that getNames hands out.
 */
package gub.tools.countercutter;

import gub.tools.CounterCutterTool.CounterSelection;

import javax.swing.table.AbstractTableModel;

/**
 * Naming Table for a single counter sheet section
 */
public class CounterNamingModel extends AbstractTableModel {
	/**
	 * Indexed [row][column]; cells stay null until edited and are shown as empty text.
	 */
	String names[][];
	
	CounterSelection selection;
	
	public CounterNamingModel(CounterSelection selection){
		this.selection = selection;
		names = new String[selection.getRows()][selection.getColumns()]; 
	}

	public CounterSelection getSelection() {
		return selection;
	}
	
	public String[][] getNames() {
		return names;
	}

	public int getRowCount() {
		if(names == null ) return 0;
		return names.length;
	}
	
	public int getColumnCount() {
		if(names == null || names.length == 0 ) return 0; 
		return names[0].length + 1;
	}
	
	public Object getValueAt(int r, int c) {
		if(names == null) return ""; 
		if( c == 0 ) return "Row #" + ( r + 1 );
		c--;
		if(names[r][c] == null ) return "";
		return names[r][c];
	}
	



	public void setValueAt(Object obj, int r, int c) {
		if(names == null) return; 
		c--;
		names[r][c] = (String) obj;
		fireTableCellUpdated(r, c + 1);
	}
	
	public boolean isCellEditable(int r, int c) {
		if( c == 0 ) return false; 
		return true;
	}
	
	public String getColumnName(int col){
		if( col == 0 ) return "Row";
		return "" + col;
	}
}
