/*
 * Presents SsdTableModel's summary array as four columns: kind name, box count, designator and
 * firing arc. Column 1 reads through the superclass, while columns 2 and 3 read and write the
 * summary entries directly.
 */
package gub.plugins.game.sfb;

public class SummarySsdTableModel extends SsdTableModel
{

	public SummarySsdTableModel( TextSSD ssd, boolean orders )
	{
		super( ssd, orders );
	}
	
    public String getColumnName(int col) 
    {
    	if( col == 0 )
    		return super.getColumnName(col);
    	else if( col == 1 )
    		return "Num Of Boxes";
    	else if( col == 2 )
    		return "Designator";
    	else if( col == 3 )
    		return "Firing Arc";
        // Columns past 3 have no name.
        return null;
    }    
    
    public int getColumnCount() 
    { 
        return 4; 
    }    
    
    public Object getValueAt(int row, int col) 
    {
    	if( col == 0 )
    		return SSD.getKindName(summary[row].getKind());	
    	else if( col == 1 )
    		return super.getValueAt(row,col);
    	else if( col == 2 )
    		return summary[row].getDesignation();
    	else if( col == 3 )
    		return SSD.getFiringArcString(summary[row].getFiringArc());

        return null;
    }
    
    /**
     * Edits arrive as strings. Text that does not parse as an integer leaves the box count
     * unchanged, because the exception is caught and the method returns. Column 0 is never
     * written.
     */
    public void setValueAt(Object value, int row, int col) 
    {
    	if( col == 1 )
    	{
        	int i;
        	try
        	{
        		i =  Integer.valueOf((String)value).intValue();
        	}
        	catch( Throwable t )
        	{
        		return;
        	}
        	
			summary[row].setNumOfBoxes(i);
			
    	}
    	else if(  col == 2 )
    	{
    		summary[row].setDesignation((String)value);
    	}
    	
    	if( col == 3 )
    	{
    		// SSD turns the arc text back into an arc value, the reverse of getFiringArcString
    		// used for display.
    		summary[row].setFiringArc(SSD.convertStringToFiringArc((String)value));
    	}
    }
}
