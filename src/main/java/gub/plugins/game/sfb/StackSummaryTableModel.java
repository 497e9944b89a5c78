/*
 * Shows an array of stacked system box summaries as a two-column Swing table with one row per
 * element. setStackedSummary replaces the whole array and refreshes every view. Cell values depend
 * on whether SSD reports the row's kind as a stacked summary box.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class StackSummaryTableModel extends AbstractTableModel
{
	/**
	 * Null until setStackedSummary is called; getRowCount reports zero in that case.
	 */
	SSD.StackedSystemBoxSummary rows[];
	
	public void setStackedSummary( SSD.StackedSystemBoxSummary ssbs[] )
	{
		rows = ssbs;
		fireTableDataChanged();
	}
	
	public SSD.StackedSystemBoxSummary getRow( int rowIndex )
	{
		return rows[rowIndex];
	}
	
    public int getRowCount()
    {
        if( rows == null )
            return 0;
        else	
        	return rows.length;
    }
    
    public int getColumnCount()
    {
        return 2;
    }    
    
    public String getColumnName( int col )
    {
    	if( col == 0 )
    		return "System";
    	else
    		return "Number";
    }
    
    public Object getValueAt( int rowIndex, int colIndex )
    {
        switch ( colIndex ) 
        {
        case 0:
        	// Stacked summary kinds show the kind name and the designation list; other rows show
        	// their label and their box count as text.
        	if( SSD.isStackedSummaryBox( rows[rowIndex].getKind() ))
        		return  SSD.getKindName(rows[rowIndex].getKind());
        	else
        		return rows[rowIndex].getLabel();
        	
        case 1:
        	if( SSD.isStackedSummaryBox( rows[rowIndex].getKind() ))
        		return rows[rowIndex].getDesignationList();
        	else
        		return "" + rows[rowIndex].getNumOfBoxes();
        }
        
        return "";
    }	
}
