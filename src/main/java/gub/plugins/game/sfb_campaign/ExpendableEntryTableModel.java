/*
 * Two-column table model over a Vector of ExpendableEntry: the item count and the description. All
 * cells are editable. Changes are written into the shared Vector, and row insert and delete events
 * keep the JTable in step.
 */
package gub.plugins.game.sfb_campaign;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ExpendableEntryTableModel extends AbstractTableModel 
{
	Vector vec;
	public final static int NUM_COLUMN = 0;
	public final static int DESC_COLUMN = 1;
	
	public ExpendableEntryTableModel(Vector x)
	{
		super();
		vec = x;
	}
	
	public void addEntry()
	{
		vec.addElement(new ExpendableEntry());
		// The new row always goes at the end, so the event reports only the last index.
		this.fireTableRowsInserted(vec.size() - 1, vec.size() - 1);
	}
	
	public void deleteEntry(int x)
	{
		vec.removeElementAt(x);
		this.fireTableRowsDeleted(x, x);
	}
	
	public Vector getEntries()
	{
		return vec;
	}
	
	public String getColumnName(int col)
	{
		if (col == NUM_COLUMN)
			return "# Of Item";
		else if (col == DESC_COLUMN)
			return "Description";
		return "";
	}
	
	public int getColumnCount()
	{
		// A null vector shows as an empty table with no columns.
		if (vec == null)
			return 0;
		return 2;
	}

	public int getRowCount()
	{
		if (vec == null)
			return 0;
		return vec.size();
	}

	public Object getValueAt(int row, int col)
	{
		ExpendableEntry ee = (ExpendableEntry)vec.elementAt(row);
		if (col == NUM_COLUMN)
			return "" + ee.getNumOfItem();
		else if (col == DESC_COLUMN)
		{
			if (ee.getDescription() == null)
				return "";
			return ee.getDescription();
		}
		else
			return null;
	}
	
	public boolean isCellEditable(int row, int col)
	{
		return true;
	}
	
	public void setValueAt(Object value, int row, int col)
	{
		ExpendableEntry ee = (ExpendableEntry)vec.elementAt(row);
		if (col == NUM_COLUMN)
		{
			try
			{
				// Input that is not an integer is ignored, and the old count stays: typing "abc"
				// over 3 leaves 3.
				ee.setNumOfItem(java.lang.Integer.valueOf((String)value).intValue());
			}
			catch (Throwable t) {}
		}
		else if (col == DESC_COLUMN)
		{
			ee.setDescription((String)value);
		}
	}
}
