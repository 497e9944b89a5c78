/*
 * A Swing table model over a Vector of ConversionEntry rows with columns #, Type, Convert To, Cost
 * and Total. Edits arrive as strings through setValueAt, which parses them and repaints the edited
 * cell together with the derived Total. getTotal sums every row's total for a grand figure.
 */
package gub.plugins.game.fne;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class ConversionTableModel extends AbstractTableModel
{
	public static final int NUMBER_COLUMN = 0;
	public static final int TYPE_COLUMN = 1;
	public static final int CONVERT_TO_COLUMN = 2;
	public static final int CONVERT_COST_COLUMN = 3;
	public static final int TOTAL_COLUMN = 4;

	/**
	 * Returned directly by getShips. Changes made through that reference fire no table events.
	 */
	Vector ships = new Vector();

	public ConversionTableModel()
	{
	}
	
	public Vector getShips()
	{
		return ships;
	}

	public void addRow()
	{
		ships.addElement( new ConversionEntry() );
		// The new row is always the last, so the inserted range is that one index.
		fireTableRowsInserted( ships.size()-1, ships.size()-1 );
	}

	public void deleteRow(int row)
	{
		// The row must be in range, or removeElementAt throws.
		ships.removeElementAt( row );
		fireTableRowsDeleted(row, row);
	}
	
	public void setConversionCost(int r, float fc, float fh)
	{
		ConversionEntry c = (ConversionEntry) ships.elementAt( r );
		c.setConvertCost( fc );
		c.setConvertFighterCost( fh );
		// Total depends on the cost, so it is repainted together with it.
		fireTableCellUpdated(r, CONVERT_COST_COLUMN);
		fireTableCellUpdated(r, TOTAL_COLUMN);		
	}
	
	/**
	 * Adds up each row's truncated total; an empty table gives 0.
	 */
	public int getTotal()
	{
		int i = 0;
		for( int x=0; x < ships.size(); x++ )
		{
			i += ((ConversionEntry)ships.elementAt(x)).getTotalConvertCost();
		}
		return i;
	}

    //------- Table Model methods ----------------------------------------------------------------

	public int getRowCount()
	{
		return ships.size();
	}

	public String getColumnName( int ii)
	{
		switch(ii)
		{
			case NUMBER_COLUMN: return "#";
			case TYPE_COLUMN: return "Type";
			case CONVERT_TO_COLUMN: return "Convert To";
			case CONVERT_COST_COLUMN: return "Cost";
			case TOTAL_COLUMN: return "Total";
			default:return "";
		}
	}

    public int getColumnCount() 
    {
    	return 5;
    }


	public Object getValueAt( int r, int c)
	{
		ConversionEntry s = (ConversionEntry) ships.elementAt(r);

		switch(c)
		{
			case NUMBER_COLUMN:			return new Integer( s.getNumOfType() );
			case TYPE_COLUMN:			return s.getType();
			case CONVERT_TO_COLUMN:		return s.getConvertTo();
			case CONVERT_COST_COLUMN:	return s.getFormattedConversionCost();
			case TOTAL_COLUMN:			return new Integer( s.getTotalConvertCost() );
			default:					return "";
		}
	}

	public void setValueAt( Object aValue, int r, int c)
	{
		ConversionEntry s = (ConversionEntry) ships.elementAt(r);

		switch(c)
		{
			case NUMBER_COLUMN:
				// Text that is not a number, or a value that is not a String, leaves the count
				// unchanged because the exception is swallowed. shortValue wraps large numbers, so
				// 40000 becomes -25536.
				try { s.setNumOfType( Integer.valueOf( (String) aValue).shortValue() ); }
				catch(Throwable t) { }
				break;
			case TYPE_COLUMN:
				s.setType( (String) aValue );
				break;
			case CONVERT_TO_COLUMN:
				s.setConvertTo( (String) aValue );
				break;
			case CONVERT_COST_COLUMN:
				// An unparseable cost is ignored, and the old cost stays.
				try { s.setConversionCost( (String) aValue ); }
				catch(Throwable t) { }
				break;
		}
		// Fired even when the edit was rejected, so the view redraws the kept value.
		fireTableCellUpdated( r, c );
		if ( c == CONVERT_COST_COLUMN || c == NUMBER_COLUMN )
			fireTableCellUpdated( r, TOTAL_COLUMN );
	}

	/**
	 * Total is the only read-only column because it is derived from the count and the cost.
	 */
	public boolean isCellEditable(int r, int c)
	{
		if ( c == TOTAL_COLUMN )
			return false;
		else
			return true;
	}
	
}
