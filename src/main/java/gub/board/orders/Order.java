/*
 * Represents one line of an orders file as an order type, a unit name and any remaining
 * parameters, split on commas. loadOrders reads a file line by line into Order objects. The
 * executors and the table model read the fields back through the getters.
 */
package gub.board.orders;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import pd.pfranz.util.StringSplitter;

public class Order
{
	String orderType;
	String unitName;
	String parameters[];
	
	/**
	 * Returns the orders in file order. The reader is closed in the finally block even when
	 * reading fails, and a failure while closing is ignored.
	 */
	public static List loadOrders(String filename) throws IOException
	{
        ArrayList orders = new ArrayList();
        BufferedReader in = null;
        String line;
        
        try
        {
            in = new BufferedReader(new FileReader(filename));
            // Blank lines are skipped; every other line becomes an order.
            while ((line = in.readLine()) != null)
            {
                if (line.trim().length() == 0)
                    continue;
                Order order = new Order();
                order.processLine(line);
                orders.add(order);
            }
            return(orders);
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
            }
        }
	}
	
	public void processLine(String line)
	{
        Vector inputs = StringSplitter.splitString(line, ",");
        // A line needs at least two fields, the type and then the unit; with fewer, elementAt
        // throws. Every field after the second becomes a parameter, in order.
        orderType = (String)inputs.elementAt(0); 
        unitName = (String)inputs.elementAt(1); 
        
        ArrayList param = new ArrayList();
        for (int i = 2; i < inputs.size(); i++)
        {
            param.add(inputs.elementAt(i)); 
        }
        parameters = (String[])param.toArray(new String[0]);
	}
	
	public String getOrderType() {
		return orderType;
	}
	
	public String getUnitName() {
		return unitName;
	}
	
	public String[] getParameters() {
		return parameters;
	}
	
	/**
	 * Joins the parameters back with commas, and gives an empty string when there are none.
	 */
	public String getParameterString() {
		if (parameters == null)
			return "";
		
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parameters.length; i++)
		{
			if (i > 0)
				sb.append(",");
			sb.append(parameters[i]);
		}
		return sb.toString();
	}
}
