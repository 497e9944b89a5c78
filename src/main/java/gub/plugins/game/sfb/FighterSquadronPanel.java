/*
 * Holds the panels of one squadron's fighters in a four-column grid and indexes them by game piece
 * ID, so they can be found for removal, renaming and refresh. addFighter skips attributes that are
 * null or have no fighter SSD. The map and the container's children are added to and removed from
 * together, so the two stay in step.
 */
package gub.plugins.game.sfb;

import gub.plugins.game.sfb.gp.SFBShuttleGamePieceAttributes;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

/************************************************************************************************************
 *
 * FighterSquadronPanel
 * 
 * A FighterSquadronPanel represents several FighterSSDPanels, and is used to represent a squadron in the 
 * view panel.
 *
 ************************************************************************************************************/
public class FighterSquadronPanel extends JPanel 
{
	
	String name;
	/**
	 * Maps an attributes ID to its FighterSSDPanel. Adding the same ID again replaces the map
	 * entry, but the earlier panel stays in the grid.
	 */
	HashMap fighters;
	boolean ownFighters;
	
	/************************************************************************************
	 *
	 * FighterSquadronPanel - Constructor
	 *
	 ************************************************************************************/
	public FighterSquadronPanel( String name, boolean ownFighters )
	{
		this.fighters = new HashMap();
		this.name = name;
		this.ownFighters = ownFighters;
		init();
	}
	
	/************************************************************************************
	 *
	 * init()
	 *
	 ************************************************************************************/
	protected void init()
	{
		// Any number of rows, four columns and 2-pixel gaps. For example, six fighters fill one
		// row of four and a second row of two.
		setLayout( new GridLayout( 0, 4, 2, 2) );
	}

	public String getSquadronName()
	{
		return name;
	}
	
	public void addFighter( SFBShuttleGamePieceAttributes attributes )
	{
		if ( attributes == null || attributes.getFighterSSD() == null )
		{
			return;
		}
		FighterSSDPanel panel = new FighterSSDPanel( attributes, ownFighters);
		fighters.put( attributes.getID(), panel );
		add( panel );
	}
	
	public void removeFighter( SFBShuttleGamePieceAttributes attributes )
	{
		if ( attributes == null ) return;
		FighterSSDPanel fighter = (FighterSSDPanel)fighters.get( attributes.getID() );
		if ( fighter != null )
		{
			fighters.remove( attributes.getID() );
			remove( fighter );
		}
	}
	
	/**
	 * Matches by the label shown on the panel, not by ID, and renames only the first match in the
	 * map's iteration order, which is unspecified. With duplicate labels, which panel changes is
	 * not fixed. Returns false when no label matches.
	 */
	public boolean renameFighterName( String oldLabel, String newLabel )
	{
		for ( Iterator it = fighters.values().iterator(); it.hasNext(); )
		{
			FighterSSDPanel panel = (FighterSSDPanel)it.next();
			if ( oldLabel.equals( panel.getFighterName()) )
			{
				panel.setFighterName( newLabel );
				return true;
			}
		}
		return false;
	}
	
	public void updateFighterName( SFBShuttleGamePieceAttributes attributes )
	{
		if ( attributes == null ) return;
		FighterSSDPanel fighter = (FighterSSDPanel)fighters.get( attributes.getID() );
		if ( fighter != null )
		{
			fighter.setFighterName( attributes.getLabel() );
		}
	}

	/**
	 * Only the ID is taken from the argument. The panel refreshes from the attributes object it
	 * was built with.
	 */
	public void updateFighterAttributes( SFBShuttleGamePieceAttributes attributes )
	{
		if ( attributes == null ) return;
		FighterSSDPanel fighter = (FighterSSDPanel)fighters.get( attributes.getID() );
		if ( fighter != null )
		{
			fighter.updateSSD();
		}
	}
	public int getNumOfFighters()
	{
		return fighters.size();
	}
	
	/**
	 * Returns a new list of the IDs in no particular order. Changing that list does not change the
	 * squadron.
	 */
	public List getFighterIds()
	{
		ArrayList names = new ArrayList();
		names.addAll( fighters.keySet() );
		return names;
	}
	
	public boolean isPartOfSquadron( String id )
	{
		return fighters.containsKey( id );
	}
}
