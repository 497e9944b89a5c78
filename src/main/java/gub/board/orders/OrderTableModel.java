/*
 * Shows a list of Order objects as a three-column Swing table and lets callers consume the orders
 * from the front. The model keeps the caller's list itself, not a copy. Each removal fires the
 * matching row-deletion event so the table stays in step.
 */
package gub.board.orders;

import java.util.List;

import javax.swing.table.AbstractTableModel;

public class OrderTableModel extends AbstractTableModel
{
	public final String[] columns = {"Type Of Order", "Unit", "Parameters"};
	public final int ORDER_TYPE_COLUMN = 0;
	public final int UNIT_NAME_COLUMN = 1;
	public final int PARAMETERS_COLUMN = 2; 
	
	List orders;

	public OrderTableModel(List orders)
	{
		this.orders = orders;		
	}
	
	@Override
	public int getRowCount() 
	{
		if (orders == null)
			return 0;
		
		return orders.size();
	}

	@Override
	public int getColumnCount() 
	{
		return columns.length;
	}

	@Override
	public String getColumnName(int column) 
	{
		return columns[column];
	}

	/**
	 * Expects at least one order to be present.
	 */
	public void deleteTopOrder() 
	{
		orders.remove(0);
		fireTableRowsDeleted(0, 0);
        
	}

	public Order getTopOrder() 
	{
		if (orders == null || orders.size() == 0)
			return null;
		
		return (Order)orders.get(0);
	}
	
	public List getOrders()
	{
		return orders;
	}

	public void clearOrders()
	{
		int size = orders.size();
		orders.clear();
		if (size > 0)
			fireTableRowsDeleted(0, size-1);
	}
	
	/**
	 * Drops every order up to and including the first SyncPoint matching this unit and point. If
	 * none matches, nothing changes. With the match at index 2, three orders are removed and rows
	 * 0 to 2 are reported deleted.
	 */
	public void removeUpToSyncPt(String unitName, String syncPt) 
	{
		Order o;
		int i;
		for (i = 0; i < orders.size(); i++)
		{
			o = (Order)orders.get(i);
			// Every SyncPoint order checked must carry at least one parameter, the name of the
			// point.
			if ("SyncPoint".equals(o.getOrderType()) &&
					unitName.equals(o.getUnitName()) &&
					syncPt.equals(o.getParameters()[0]))
				break;
		}
		if (i >= orders.size())
		{
			return;
		}
		else
		{
			for (int j = i; j >= 0; j--)
				orders.remove(0);
        
			fireTableRowsDeleted(0, i);
		}
	}
	
	public boolean syncPtExists(String unitName, String syncPt)
	{
		Order o;
		for (int i = 0; i < orders.size(); i++)
		{
			o = (Order)orders.get(i);
			if ("SyncPoint".equals(o.getOrderType()) &&
					unitName.equals(o.getUnitName()) &&
					syncPt.equals(o.getParameters()[0]))
				return true;
		}
		return false;
	}
	

	/**
	 * Column indexes follow the columns array, and any other column gives an empty string.
	 */
	@Override
	public Object getValueAt(int row, int col) 
	{
		Order o;
		
        o = (Order)orders.get(row);
        
        switch (col)
        {
        case ORDER_TYPE_COLUMN:
        	return o.getOrderType();
        case UNIT_NAME_COLUMN:
        	return o.getUnitName();
        case PARAMETERS_COLUMN:
        	return o.getParameterString();
        default:
        	return "";
        }
	}

}
