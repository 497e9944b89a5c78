/*
 * Read-only two-column table over an array of stacked system box summaries. setStackedSummary
 * replaces the array and refreshes the whole table; a null array shows no rows.
 */
package gub.plugins.game.fc;

import javax.swing.table.AbstractTableModel;

public class StackSummaryTableModel extends AbstractTableModel {
	SSD.StackedSystemBoxSummary rows[];
	
	public void setStackedSummary( SSD.StackedSystemBoxSummary summary[])
	{
		rows = summary;
		fireTableDataChanged();
	}
	
	public int getRowCount()
	{
		if ( rows == null)
			return 0;
		else
			return rows.length;
	}
	
	public int getColumnCount()
	{
		return 2;
	}
	
	public SSD.StackedSystemBoxSummary getRow( int nn)
	{
		return rows[nn];
	}
	
	public String getColumnName( int col)
	{
		if ( col == 0)
			return "System";
		else
			return "Number";
	}
	
	public Object getValueAt( int row, int col)
	{
		switch( col)
		{
			case 0:
				// Rows whose kind SSD reports as a stacked summary show the kind name and
				// designation list; other rows show their label and box count.
				if ( SSD.isStackedSummaryBox( rows[row].getKind()))
					return SSD.getKindName( rows[row].getKind());
				else
					return rows[row].getLabel();
			case 1:
				if ( SSD.isStackedSummaryBox( rows[row].getKind()))
					return rows[row].getDesignationList();
				else
					return "" + rows[row].getNumOfBoxes();
		}
		
		return "";
	}
	
}
