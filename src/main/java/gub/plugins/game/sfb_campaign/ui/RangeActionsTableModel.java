/*
 * Backs a one-row table with one column per range, where each cell holds an index into
 * SFBCampaignGameBoardAttributes.rangeActions. The cell shows the action string at that index, and
 * editing matches the chosen string back to its index. setNumOfRanges grows or shrinks the array
 * while keeping the leading entries.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import javax.swing.table.AbstractTableModel;

public class RangeActionsTableModel extends AbstractTableModel {
	int[] actions;

	public RangeActionsTableModel(int[] actions) {
		this.actions = actions;
	}
	public void setNumOfRanges(int numOfRanges) {
		// New slots start at 0, so they show rangeActions[0]; growing from 3 to 5 keeps the first
		// three values and adds two zeros.
		if (actions == null) {
			actions = new int[numOfRanges];
			fireTableStructureChanged();
		}
		else if (numOfRanges > actions.length){
			int[] newActions = new int[numOfRanges];
			System.arraycopy(actions, 0, newActions, 0, actions.length);
			actions = newActions;
			fireTableStructureChanged();
		}
		else if (numOfRanges < actions.length) {
			int[] newActions = new int[numOfRanges];
			// Shrinking keeps only the first numOfRanges values; for example, going from 5 to 3
			// drops the last two.
			System.arraycopy(actions, 0, newActions, 0, newActions.length);
			actions = newActions;
			fireTableStructureChanged();
		}
		else
			return;
	}
	public int[] getRangeActions() {
		return actions;
	}
	public int getRowCount() {
		return 1;
	}

	public int getColumnCount() {
		if (actions == null)
			return 0;
		return actions.length;
	}

	public String getColumnName(int index) {
		return "Range #"+(index+1);
	}

	public Object getValueAt(int row, int col) {
		// The row is ignored because the model has a single row.
		return SFBCampaignGameBoardAttributes.rangeActions[actions[col]];
	}
	public boolean isCellEditable(int row, int col) {
		return true;
	}
	public void setValueAt(Object newVal, int row, int col) {
		if (newVal == null)
			return;
		// Values that match no action string leave the cell unchanged.
		for (int loop = 0; loop < SFBCampaignGameBoardAttributes.rangeActions.length; loop++) {
			if (newVal.equals(SFBCampaignGameBoardAttributes.rangeActions[loop])) {
				actions[col] = loop;
				fireTableCellUpdated(row, col);
				return;
			}
		}
	}
}
