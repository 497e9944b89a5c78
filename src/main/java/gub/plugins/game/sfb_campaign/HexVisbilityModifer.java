/*
 * Serializable pairing of a board location with an integer visibility modifier, stored as a
 * two-field CSV line "location,modifier". The map converts the location to and from text. Two
 * instances are equal when their locations are equal, whatever their modifiers.
 */
package gub.plugins.game.sfb_campaign;

import java.io.Serializable;
import java.util.Vector;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.util.StringSplitter;

public class HexVisbilityModifer implements Serializable
{
	private BoardLocation location;
	private int modifier;
	
	public BoardLocation getLocation()
	{
 		return location;
	}
	
	public void setLocation(BoardLocation x)
	{
		location = x;
	}
	
	public int getModifier() 
	{
	 	return modifier;
	}
	
	public void setModifier(int x)
	{
		modifier = x;
	}
	
	/**
	 * The first CSV field becomes the location. If the second field is missing or not an integer,
	 * the previous modifier stays.
	 */
	public void processCSVString(Map map, String str)
	{
		Vector vec = StringSplitter.processCSVLine(str);
		
		this.location = map.convertStringToBoardLocation((String)vec.get(0));
		try
		{
			modifier = Integer.valueOf((String)vec.get(1)).intValue();
		}
		catch (Throwable t) {}
	}
	
	public String getCSVString(Map map)
	{
		// Writes the same two-field form that processCSVString reads back.
		return map.formatBoardLocation(location) + "," + modifier;
	}
	
	public boolean equals(Object o)
	{
		if (o != null && (o instanceof HexVisbilityModifer))
		{
			HexVisbilityModifer hvm = (HexVisbilityModifer)o;
			// The same reference, or both locations null, counts as equal; the two checks below
			// handle exactly one null.
			if (hvm.location == this.location)
				return true;
			if (this.location != null && hvm.location == null)
				return false;
			if (this.location == null && hvm.location != null)
				return false;
			return this.location.equals(hvm.location);
		}
		return false;
	}
}
