/*
 * Table model for a list of UserAction rows, each holding a user name and an action index into
 * SFBCampaignGameBoardAttributes.rangeActions, which is shown by its label. Rows are added blank
 * and filled in by editing. getActionsList then returns only the rows with a user name, so blank
 * rows never leave the table.
 */
package gub.plugins.game.sfb_campaign.ui;

import gub.gp.GamePieceAttributes.UserAction;
import gub.plugins.game.sfb_campaign.SFBCampaignGameBoardAttributes;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class UserActionTableModel
	extends AbstractTableModel
{
	static final String[] colNames = {"User", "Action"};
	List users;
	
	public UserActionTableModel(List users)
	{
		this.users = users;
	}
	public void addRow()
	{
		if(users == null) users = new ArrayList();
		// A new row has an empty name and action 0, and it stays out of getActionsList until a
		// name is entered.
		users.add(new UserAction("", 0));
		fireTableRowsInserted(users.size() - 1, users.size() - 1);
	}
	public void deleteRow(int row)
	{
		// API does not delete row right now...
		fireTableRowsDeleted(row,row);
	}
	public int getRowCount()
	{
		if(users == null) return 0;
		return users.size();
	}
	public int getColumnCount()
	{
		return colNames.length;
	}
	public String getColumnName(int col)
	{
		return colNames[col];
	}
	public Object getValueAt(int row, int col)
	{
		UserAction a = (UserAction) users.get(row);
		
		switch(col) {
		case 0:
			return a.getUsername();
		case 1:
			// The stored action must be a valid index into rangeActions, or this lookup throws.
			return SFBCampaignGameBoardAttributes.rangeActions[a.getAction()];
		default:
			return "";
		}
	}
	public boolean isCellEditable(int row, int col)
	{
		return true;
	}
	public void setValueAt(Object aValue, int row, int col)
	{
		UserAction a = (UserAction) users.get(row);
		int i;

		// A null value changes nothing and fires no event.
		if(aValue == null) return;

		if(col == 0) {
			a.setUsername((String) aValue);
			fireTableCellUpdated(row, col);
			return;
		}
		if(col == 1) {
			// The edited label is looked up in rangeActions and its index is stored: a value equal
			// to rangeActions[2] sets action 2. A value that matches no label leaves the action as
			// it was and fires no event.
			for(i = 0; i < SFBCampaignGameBoardAttributes.rangeActions.length; ++i) {
				if(aValue.equals(SFBCampaignGameBoardAttributes.rangeActions[i])) {
					a.setAction(i);
					fireTableCellUpdated(row, col);
					return;
				}
			}
		}
	}
	public List getActionsList()
	{
		// The returned list is new, but it holds the same UserAction objects the table edits.
		List usersList = new ArrayList();
		
		if(users == null) return usersList;
		
		for(int i = 0; i < users.size(); ++i) {
			UserAction a = (UserAction) users.get(i);
			if(!"".equals(a.getUsername()) && a.getUsername() != null)
				usersList.add(a);
		}
		
		return usersList;
	}
}
