/*
 * Shows an SSD's system box summary as a two-column table of names and remaining box counts, and
 * writes edited counts back to that SSD's boxes. updateSummary rebuilds the summary array whenever
 * the SSD is replaced, and every row is read from that array.
 */
package gub.plugins.game.sfb;

import javax.swing.table.AbstractTableModel;

public class SsdTableModel extends AbstractTableModel
{
    protected SSD ssd;
    protected SSD.SystemBoxSummary[] summary;
    
    protected boolean isEditable;
    
    public SsdTableModel ()
    {
	super ();
    }
    
    public SsdTableModel (SSD ssd)
    {
	super ();
	
	this.ssd = ssd;
	updateSummary ();
    }
    
    public SsdTableModel (SSD ssd, boolean editable)
    {
	super ();
	
	this.ssd = ssd;
	updateSummary ();
	this.isEditable = editable;
    }
    
    public void setEditable (boolean b)
    {
	this.isEditable = b;
	fireTableStructureChanged ();
    }
    public boolean isEditable ()
    {
	return this.isEditable;
    }
    
    public SSD getSsd ()
    {
	return this.ssd;
    }
    
    public void setSsd (SSD ssd)
    {
	this.ssd = ssd;
	updateSummary ();
    }
    
    public SSD.SystemBoxSummary[] getSummary ()
    {
	return this.summary;
    }
    
    public void updateSummary ()
    {
	// With no SSD, the summary is null and the table has no rows.
	if (ssd != null)
	    summary = ssd.createBoxSummary(SSD.SYSTEM_SUMMARY);
	else
	    summary = null;
	fireTableStructureChanged ();
    }
    
    
    //  Table Methods
    public String getColumnName (int col)
    {
	if (col == 0) return "Name";
	else return "Boxes Left";
    }
    
    public int getColumnCount ()
    {
	return 2;
    }
    
    public int getRowCount ()
    {
	if (summary == null)
	    return 0;
	return summary.length;
    }
				  
    public Object getValueAt (int row, int col)
    {
	if (col == 0)
	    return summary[row].getLabel();
	return new Integer(summary[row].getNumOfBoxes());
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
	if (columnIndex == 0) return false;
	return this.isEditable;
    }
    
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	if (columnIndex == 0)
	    return;
	
	int boxThingy = -1;
	try {
	    boxThingy = Integer.valueOf ((String)aValue).intValue();
	} catch (Throwable e) {
	    return;
	}
	
	// Non-numeric input and counts outside 0 to the row's maximum are dropped without any change.
	if (boxThingy < 0 || boxThingy > summary[rowIndex].getMaxBoxes())
	    return;
	
	//  record the new count, then update the SSD's boxes to match
	summary[rowIndex].setNumOfBoxes(boxThingy);
	if (ssd != null)
	{
	    //  find the boxes...
	    SSD.Box boxes[] = ssd.findBoxByDesignation(summary[rowIndex].getKind(),
						    summary[rowIndex].getDesignation());
	    
	    // Spreads the row's maximum over the matching Box objects in order, each holding
	    // getMaxNumOfBoxes slots. With two boxes of 3 and a value of 4, the first box is all state
	    // 1, and the second has one slot at state 1 and two at state 2.
	    int current_box = 0;
	    int j = 0;
	    
	    //  the first boxThingy boxes get state 1, the rest state 2
	    for (int i = 0; i < summary[rowIndex].getMaxBoxes(); i ++)
	    {
		if (i < boxThingy)
		    boxes[current_box].changeState (j, 1);
		else
		    boxes[current_box].changeState (j, 2);
		
		j++;
		
		if (j >= boxes[current_box].getMaxNumOfBoxes())
		{
		    current_box++;
		    j = 0;
		}
	    }
	}
    }
}
