/*
 * Groups the fighter panels of one squadron in a four-column grid and tracks them in a map keyed
 * by game piece ID. Add, remove and name updates look panels up by that ID. Renaming instead
 * matches on the label text shown on each panel.
 */
package gub.plugins.game.fc;

import gub.plugins.game.fc.gp.FCShuttleGamePieceAttributes;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

public class FighterSquadronPanel extends JPanel
{
	String	name;
	HashMap	fighters = new HashMap();
	boolean	ownFighters;

	public FighterSquadronPanel(String name, boolean own)
	{
		this.name = name;
		ownFighters = own;
		init();
	}
	protected void init()
	{
		// Zero rows with four columns lets the grid add rows as needed, four fighters per row.
		setLayout(new GridLayout(0, 4, 2, 2));
	}
	public String getSquadronName()
	{
		return name;
	}
	public void addFighter(FCShuttleGamePieceAttributes attributes)
	{
		// A fighter with no system display definition is never shown or counted in the squadron.
		if (attributes==null || attributes.getFighterSSD()==null)
			return;
		FighterSSDPanel panel = new FighterSSDPanel(attributes, ownFighters);
		fighters.put(attributes.getID(), panel);
		add(panel);
	}
	public void removeFighter(FCShuttleGamePieceAttributes attributes)
	{
		if (attributes==null)
			return;
		FighterSSDPanel panel = (FighterSSDPanel)fighters.get(attributes.getID());
		if (panel != null)
		{
			fighters.remove(attributes.getID());
			remove(panel);
		}
	}
	/**
	 * Only the first panel whose shown name equals oldName is renamed. The result tells the caller
	 * whether to keep searching other squadrons.
	 */
	public boolean renameFighterName(String oldName, String newName)
	{
		Iterator iter = fighters.values().iterator();
		while (iter.hasNext())
		{
			FighterSSDPanel fsp = (FighterSSDPanel)iter.next();
			if (oldName.equals(fsp.getFighterName()))
			{
				fsp.setFighterName(newName);
				return true;
			}
		}
		return false;
	}
	public void updateFighterName(FCShuttleGamePieceAttributes attributes)
	{
		if (attributes==null)
			return;
		FighterSSDPanel panel = (FighterSSDPanel)fighters.get(attributes.getID());
		if (panel != null)
			panel.setFighterName(attributes.getLabel());
	}
	public int getNumOfFighters()
	{
		return fighters.size();
	}
	/**
	 * Returns a new list, so callers can change it without touching the map.
	 */
	public List getFighterIds()
	{
		ArrayList list = new ArrayList();
		list.addAll(fighters.keySet());
		return list;
	}
	public boolean isPartOfSquadron(String id)
	{
		return fighters.containsKey(id);
	}
}
