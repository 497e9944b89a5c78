/*
 * Game board for the campaign plugin that keeps its rule settings in an
 * SFBCampaignGameBoardAttributes object and computes visibility values from them. Each getter and
 * setter casts the inherited attribs field to that type and passes the call through, so attribs
 * must hold that type (createAttributes builds one) or every accessor throws ClassCastException.
 * Hex visibility is taken from a per-hex rule when one matches, otherwise from the terrain rule
 * named by the map overlay's legend entry. Ship visibility range comes from the first ship-type
 * rule matching race and unit type.
 */
package gub.plugins.game.sfb_campaign;

import gub.GameController;
import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.GameBoardPopupMenu;

import java.util.List;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;

public class SFBCampaignGameBoard extends GameBoard
{
	public SFBCampaignGameBoard(GameController controller)
	{
		super(controller);
	}

	public GameBoardPopupMenu createPopupMenu()
	{
		return new SFBCampaignGameBoardPopupMenu(this);
	}

	public GameBoardAttributes createAttributes()
	{
		// The new attributes are keyed by the id of this plugin's definition.
		return new SFBCampaignGameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
	}

	public int getPulsesPerTurn()
	{
		return ((SFBCampaignGameBoardAttributes) attribs).getPulsesPerTurn();
	}

	public void setPulsesPerTurn(int pulsesPerTurn)
	{
		((SFBCampaignGameBoardAttributes) attribs).setPulsesPerTurn(pulsesPerTurn);
	}

	public int getMovesPerPulse()
	{
		return ((SFBCampaignGameBoardAttributes) attribs).getMovesPerPulse();
	}

	public void setMovesPerPulse(int movesPerPulse)
	{
		((SFBCampaignGameBoardAttributes) attribs).setMovesPerPulse(movesPerPulse);
	}

	public List getShipTypeVisibility()
	{
		return ((SFBCampaignGameBoardAttributes) attribs).getShipTypeVisibility();
	}

	public void setShipTypeVisibility(List shipTypeVisibility)
	{
		((SFBCampaignGameBoardAttributes) attribs).setShipTypeVisibility(shipTypeVisibility);
	}

	public List getTerrainVisibility()
	{
		return ((SFBCampaignGameBoardAttributes) attribs).getTerrainVisibility();
	}

	public void setTerrainVisibility(List terrainVisibility)
	{
		((SFBCampaignGameBoardAttributes) attribs).setTerrainVisibility(terrainVisibility);
	}

	public List getHexVisibility()
	{
		return ((SFBCampaignGameBoardAttributes) attribs).getHexVisibility();
	}

	public void setHexVisibility(List hexVisibility)
	{
		((SFBCampaignGameBoardAttributes) attribs).setHexVisibility(hexVisibility);
	}

	public int getTerrainModOption()
	{
		return ((SFBCampaignGameBoardAttributes) attribs).getTerrainModOption();
	}

	public void setTerrainModOption(int terrainModOption)
	{
		((SFBCampaignGameBoardAttributes) attribs).setTerrainModOption(terrainModOption);
	}

	public int getNumOfRanges()
	{
		return ((SFBCampaignGameBoardAttributes) attribs).getNumOfRanges();
	}

	public void setNumOfRanges(int numOfRanges)
	{
		((SFBCampaignGameBoardAttributes) attribs).setNumOfRanges(numOfRanges);
	}

	public int[] getActions()
	{
		return ((SFBCampaignGameBoardAttributes) attribs).getActions();
	}

	public void setActions(int[] actions)
	{
		((SFBCampaignGameBoardAttributes) attribs).setActions(actions);
	}

	/**
	 * Returns the modifier of the first hex rule whose location equals the given one, with no
	 * terrain modifier added; otherwise returns the modifier of the first terrain rule named after
	 * the overlay legend entry at the location, or 0 when there is no overlay, no terrain list or
	 * no legend entry.
	 */
	public int calcVisibilityModifierForHex(BoardLocation location)
	{
		int modifier = 0;
		//check rules for specific hex;
		List hexVisibility = getHexVisibility();
		if (hexVisibility != null)
		{
			for (int i = 0; i < hexVisibility.size(); i++)
			{
				HexVisbilityModifer hvm = (HexVisbilityModifer) hexVisibility.get(i);
				// The location argument must be non-null because equals is called on it.
				if (location.equals(hvm.getLocation()))
				{
					// A matching hex rule overrides terrain completely, e.g. a hex rule of +2 on a
					// hex whose terrain rule is -1 returns 2, not 1.
					return hvm.getModifier();
				}
			}
		}
		if(getMapOverlay()!=null)
		{
		List terrainVisibility = getTerrainVisibility();
		if (terrainVisibility == null)
			return modifier;
		MapOverlay.LegendEntry entry = getMapOverlay().findLegendEntry(location);
		if (entry == null)
			return modifier;
		for (int i = 0; i < terrainVisibility.size(); i++)
		{
			TerrainVisibility tv = (TerrainVisibility) terrainVisibility.get(i);
			if (entry.getDescription().equals(tv.getName()))
			{
				modifier += tv.getModifier();
				// Only the first terrain rule with a matching name counts, so duplicate names
				// never add up.
				break;
			}
		}
		}
		return modifier;
	}

	/**
	 * The ship-type list is not null-checked, so it must be set before this is called, and race
	 * and type must be non-null; Integer.MIN_VALUE means no rule matched and must be tested before
	 * the result is used as a range.
	 */
	public int getVisibilityForShipType(String race, String type, int modifier)
	{
		List shipTypeVisibility = getShipTypeVisibility();
		for (int i = 0; i < shipTypeVisibility.size(); i++)
		{
			ShipTypeVisibility stv = (ShipTypeVisibility) shipTypeVisibility.get(i);
			if (race.equals(stv.getRace()))
			{
				if (type.equals(stv.getType()))
				{
					// The first rule matching both race and type converts the modifier into a
					// range; later duplicates are ignored.
					return stv.getRange(modifier);
				}
			}
		}
		return Integer.MIN_VALUE;
	}
}
