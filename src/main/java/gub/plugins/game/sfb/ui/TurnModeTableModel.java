/*
 * Shows a turn mode as a single row with one column per entry in its mode array, headed 1, 2, 3
 * and so on.
 */
package gub.plugins.game.sfb.ui;

import gub.plugins.game.sfb.TurnModeChart;

import javax.swing.table.AbstractTableModel;

public class TurnModeTableModel extends AbstractTableModel {
	TurnModeChart.TurnMode turnMode;
	
	public TurnModeTableModel(TurnModeChart.TurnMode gameTurnMode) {
		this.turnMode =gameTurnMode;
	}
	
	/**
	 * Fires a structure change because the column count follows the new mode's length. While no
	 * mode is set the table has no columns, so getValueAt is never asked for a cell.
	 */
	public void setTurnMode(TurnModeChart.TurnMode gameTurnMode) {
		this.turnMode =gameTurnMode;
		fireTableStructureChanged();
	}
	
	public String getColumnName(int column) {
		return (""+(column+1));
	}
	
	public int getRowCount() {
		return 1;
	}
	
	public int getColumnCount() {
		if (turnMode ==null)
			return 0;
		return (turnMode.getMode().length);
	}
	
	public Object getValueAt(int row, int col) {
		return turnMode.getMode()[col];
	}
}
