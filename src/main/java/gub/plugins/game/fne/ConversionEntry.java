/*
 * One row of a ship conversion list: how many ships of a type, what they become, and a cost split
 * into base, heavy fighter and fighter parts. Cost text is produced and parsed by ShipInfoTable's
 * formatted-cost helpers, and the row total scales the summed cost by the count.
 */
package gub.plugins.game.fne;

import java.io.Serializable;

public class ConversionEntry implements Serializable
{
	/**
	 * Defaults to 1, so a new row counts its cost once.
	 */
	short numOfType = 1;
	String type = "";
	String convertTo = "";
	float convertCost;
	float convertHeavyFighterCost;
	float convertFighterCost;
	
	public ConversionEntry()
	{
	}
	
    public String getFormattedConversionCost()
    {
        return gub.plugins.game.fne.ShipInfoTable.getFormattedCost(convertCost, convertHeavyFighterCost, convertFighterCost);
    }
    
    /**
     * A string that ShipInfoTable cannot parse returns null and leaves all three cost parts
     * unchanged.
     */
    public void setConversionCost(String s)
    {
    	ShipInfoTable.Cost c = ShipInfoTable.processFormattedCost( s );
    	if ( c == null )
    		return;
    	setConvertCost( c.getCost() );
    	setConvertHeavyFighterCost( c.getHeavyFighterCost() );
    	setConvertFighterCost( c.getFighterCost() );
    }

	public short getNumOfType()
	{
		return numOfType;
	}

	public void setNumOfType(short numOfType)
	{
		this.numOfType = numOfType;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getConvertTo()
	{
		return convertTo;
	}

	public void setConvertTo(String convertTo)
	{
		this.convertTo = convertTo;
	}

	public float getConvertCost()
	{
		return convertCost;
	}

	public void setConvertCost(float convertCost)
	{
		this.convertCost = convertCost;
	}

	public int getTotalConvertCost()
	{
		// The three parts are summed, cut to an int, and only then multiplied. For example, 2.5 +
		// 1 + 0.5 gives 4, and with 3 ships the total is 12; 1.7 + 0 + 0 gives 1, and with 2 ships
		// the total is 2.
		return (int)(convertCost + convertHeavyFighterCost + convertFighterCost) * numOfType;
	}

	public float getConvertFighterCost()
	{
		return convertFighterCost;
	}

	public void setConvertFighterCost(float convertFighterCost)
	{
		this.convertFighterCost = convertFighterCost;
	}

	public float getConvertHeavyFighterCost()
	{
		return convertHeavyFighterCost;
	}

	public void setConvertHeavyFighterCost(float convertHeavyFighterCost)
	{
		this.convertHeavyFighterCost = convertHeavyFighterCost;
	}
	
}
