/*
 * Serializable record of one expendable item: a count, defaulting to 0, and a description,
 * defaulting to null, edited as one row of ExpendableEntryTableModel.
 */
package gub.plugins.game.sfb_campaign;

import java.io.Serializable;

public class ExpendableEntry implements Serializable
{
	static final long serialVersionUID = 3929598141463573734L;
	protected int numOfItem;
	protected String description;
	
	public int getNumOfItem()
	{
		return numOfItem;
	}
	
	public void setNumOfItem(int i)
	{
		numOfItem = i;
	}
	
	public String getDescription()
	{
		return description;
	}

	public void setDescription(String i)
	{
		description = i;
	}
}
