/*
 * Holds the campaign rule settings saved with a board: pulses per turn, moves per pulse, the
 * number of ranges and their actions, the terrain modifier option, and the ship-type, terrain and
 * hex visibility rule lists. When a game is loaded by anyone other than the game owner, and ranges
 * are set, the on-board, off-board and discarded piece vectors are rewritten in place. Unseen
 * pieces are dropped, others become generic contact counters or per-location summary counters, and
 * the rest are handed to the owner "nobody". SummaryContact tracks one summary counter and
 * rewrites its label as more units at its location are folded in.
 */
package gub.plugins.game.sfb_campaign;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoardAttributes;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.MasterShipChart;
import gub.plugins.game.sfb_campaign.gp.UnitGamePieceAttributes;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class SFBCampaignGameBoardAttributes extends GameBoardAttributes
{
	/**
	 * A fixed serialVersionUID keeps serialized attributes readable after compatible class
	 * changes.
	 */
	static final long serialVersionUID = -7264241855930948088L;
	/**
	 * The order matches the RANGE_ACTION_ values 0 to 5 below; RANGE_ACTION_UNSEEN has no name
	 * here.
	 */
	public static final String[] rangeActions =
	{"Use Normal Counter",
		"Use Contact Counter",
		"Use Contact Counter per Unit w/MC",
		"Use Contact Counter per Unit",
		"Use Total MC Counter",
		"Use Num Of Units"};

	/**
	 * Codes returned by a piece's getVisibilityAction and handled in limitVision; UNSEEN removes
	 * the piece entirely.
	 */
	public static final int RANGE_ACTION_UNSEEN = -1;
	public static final int RANGE_ACTION_NORMAL = 0;
	public static final int RANGE_ACTION_CONTACT = 1;
	public static final int RANGE_ACTION_UNIT_CONTACT_MC = 2;
	public static final int RANGE_ACTION_UNIT_CONTACT = 3;
	public static final int RANGE_ACTION_MC = 4;
	public static final int RANGE_ACTION_NUMBER = 5;

	public static final int TERRAIN_MOD_TARGET = 0;
	public static final int TERRAIN_MOD_VIEWER = 1;
	public static final int TERRAIN_MOD_BOTH = 2;
	/**
	 * Zero means no range rules are set, which makes loaded skip vision limiting altogether.
	 */
	private int numOfRanges = 0;
	private int[] actions;
	private int pulsesPerTurn = 1;
	private int movesPerPulse = 1;
	private int terrainModOption = TERRAIN_MOD_TARGET;
	private List shipTypeVisibility;
	private List terrainVisibility;
	private List hexVisibility;

	public SFBCampaignGameBoardAttributes()
	{
	}

	public SFBCampaignGameBoardAttributes(String pluginId)
	{
		super(pluginId);
	}

	/**
	 * The finally block runs super.loaded on every path, including the early returns, so the game
	 * owner and boards without ranges load the unfiltered piece lists.
	 */
	public void loaded(GameController controller)
	{
		try
		{
			if (isGameOwner(GUB.getGUB().getUserName()))
				return;
			if ( getNumOfRanges() == 0)
			{
				return;
			}
			// Each call starts its own numbering and location maps, so summaries never merge
			// pieces across the three vectors.
			limitVision(controller, onBoardPieces);
			limitVision(controller, offBoardPieces);
			limitVision(controller, discardedPieces);
		}
		finally
		{
			super.loaded(controller);
		}
	}

	// Replaces pieces the local user may not fully see with contact counters, according to each piece's visibility action
	protected void limitVision(GameController controller, Vector onBoardPieces)
	{
		// The contact definition is looked up once and used to build every replacement counter.
		GamePlugin.GamePieceDefinition gpd = controller.getGamePlugin().getGamePieceDefUsingBreakdown("General/CONTACT");
		// Running count of replacements, used in IDs and labels, e.g. the third counter made
		// becomes ID "nobody:3" labelled "Contact #3".
		int num = 0;
		// Both maps go from board location to the SummaryContact already placed there, one for the
		// NUMBER action and one for the MC action.
		HashMap summary = new HashMap();
		HashMap mcSummary = new HashMap();
		// Locations that already received a counter under the CONTACT action.
		HashSet seenLocations = new HashSet();
		for (int i = 0; i < onBoardPieces.size(); i++)
		{
			UnitGamePieceAttributes attribute = (UnitGamePieceAttributes) onBoardPieces.elementAt(i);
			// The piece stays frozen while examined and is unfrozen in the finally block, even on
			// continue.
			attribute.setIsFrozen(true);
			try
			{
				// The local user's own pieces stay in place, with only their visible-to list
				// cleared.
				if (attribute.isLocal())
				{
					attribute.clearVisibleTo();
					continue;
				}
				// Existing contact counters pass through unchanged.
				if ("General".equals(attribute.getRace()) && "CONTACT".equals(attribute.getUnitType()))
				{
					continue;
				}

				int action = attribute.getVisibilityAction(GUB.getGUB().getUserName());
				if (action == RANGE_ACTION_UNSEEN)
				{
					// Removing shifts the next element into index i, so i-- keeps the loop from
					// skipping it; every removal below uses the same pattern.
					onBoardPieces.removeElementAt(i--);
					continue;
				}
				else if (action == RANGE_ACTION_UNIT_CONTACT || action == RANGE_ACTION_CONTACT)
				{
					// CONTACT gives one counter per location while UNIT_CONTACT gives one per
					// unit, e.g. three CONTACT pieces in one hex yield one counter but three
					// UNIT_CONTACT pieces yield three.
					if (action == RANGE_ACTION_CONTACT)
					{
						if (seenLocations.contains(attribute.getBoardLocation()))
						{
							onBoardPieces.removeElementAt(i--);
							continue;
						}
						seenLocations.add(attribute.getBoardLocation());
					}
					GamePieceAttributes npc = gpd.createGamePieceAttribute();
					num++;
					npc.setIsFrozen(true);
					npc.setID("nobody:" + num);
					npc.setLabel("Contact #" + num);
					npc.setBoardLocation(attribute.getBoardLocation());
					npc.setIsFrozen(false);
					// The counter replaces the piece at the same index, so the loop continues with
					// the next original piece.
					onBoardPieces.setElementAt(npc, i);
				}
				else if (action == RANGE_ACTION_UNIT_CONTACT_MC)
				{
					GamePieceAttributes npc = gpd.createGamePieceAttribute();
					num++;
					npc.setIsFrozen(true);
					npc.setID("nobody:" + num);
					npc.setBoardLocation(attribute.getBoardLocation());
					// The label adds the unit's movement cost only when the master ship chart has
					// an entry for its race and type.
					MasterShipChart.Entry entry = MasterShipChart.getMasterShipChart().getEntry(attribute.getRace(), attribute.getUnitType());
					if(entry!=null)
						npc.setLabel("Contact #" + num + "(" + entry.getMovementCost() + " MC)");
					else
						npc.setLabel("Contact #" + num);
					npc.setIsFrozen(false);
					onBoardPieces.setElementAt(npc, i);
				}
				else if (action == RANGE_ACTION_NUMBER)
				{
					// The first piece at a location becomes the counter and later ones only
					// increment it, e.g. three units in a hex give one counter labelled "Contact
					// #n (3)" and the other two pieces are removed.
					if (summary.containsKey(attribute.getBoardLocation()))
					{
						((SummaryContact) summary.get(attribute.getBoardLocation())).increment();
						onBoardPieces.removeElementAt(i--);
						continue;
					}
					GamePieceAttributes npc = gpd.createGamePieceAttribute();
					num++;
					npc.setIsFrozen(true);
					npc.setID("nobody:" + num);
					npc.setLabel("Contact #" + num);
					npc.setBoardLocation(attribute.getBoardLocation());
					npc.setIsFrozen(false);
					onBoardPieces.setElementAt(npc, i);
					summary.put(attribute.getBoardLocation(), new SummaryContact(npc, true));
				}
				else if (action == RANGE_ACTION_MC)
				{
					// Movement costs at a location are summed into one counter, e.g. units costing
					// 1.0 and 0.5 give "Contact #n (1.5 MC)"; a unit with no chart entry adds
					// nothing.
					if (mcSummary.containsKey(attribute.getBoardLocation()))
					{
						SummaryContact sc = (SummaryContact) mcSummary.get(attribute.getBoardLocation());
						MasterShipChart.Entry entry = MasterShipChart.getMasterShipChart().getEntry(attribute.getRace(), attribute.getUnitType());
						if(entry!=null)
							sc.addMovementCost(entry.getMovementCost());
						onBoardPieces.removeElementAt(i--);
						continue;
					}
					GamePieceAttributes npc = gpd.createGamePieceAttribute();
					num++;
					npc.setIsFrozen(true);
					npc.setID("nobody:" + num);
					npc.setLabel("Contact #" + num);
					npc.setBoardLocation(attribute.getBoardLocation());
					npc.setIsFrozen(false);
					onBoardPieces.setElementAt(npc, i);
					SummaryContact sc = new SummaryContact(npc,false);
					MasterShipChart.Entry entry = MasterShipChart.getMasterShipChart().getEntry(attribute.getRace(), attribute.getUnitType());
					if(entry!=null)
						sc.addMovementCost(entry.getMovementCost());
					mcSummary.put(attribute.getBoardLocation(), sc);
				}
				else
				{
					// NORMAL and any other code keep the piece, copying its owner into player and
					// setting the owner to "nobody".
					attribute.clearVisibleTo();
					attribute.setPlayer(attribute.getOwner());
					attribute.setOwner("nobody");
				}
			}
			finally
			{
				attribute.setIsFrozen(false);
			}
		}
	}

	public boolean showPieceTrails()
	{
		// Piece trails are always off on campaign boards.
		return false;
	}

	public int getPulsesPerTurn()
	{
		return pulsesPerTurn;
	}

	public void setPulsesPerTurn(int pulsesPerTurn)
	{
		this.pulsesPerTurn = pulsesPerTurn;
	}

	public int getMovesPerPulse()
	{
		return movesPerPulse;
	}

	public void setMovesPerPulse(int movesPerPulse)
	{
		this.movesPerPulse = movesPerPulse;
	}

	public List getShipTypeVisibility()
	{
		return shipTypeVisibility;
	}

	public void setShipTypeVisibility(List shipTypeVisibility)
	{
		this.shipTypeVisibility = shipTypeVisibility;
	}

	public List getTerrainVisibility()
	{
		return terrainVisibility;
	}

	public void setTerrainVisibility(List terrainVisibility)
	{
		this.terrainVisibility = terrainVisibility;
	}

	public List getHexVisibility()
	{
		return hexVisibility;
	}

	public void setHexVisibility(List hexVisibility)
	{
		this.hexVisibility = hexVisibility;
	}

	public int getTerrainModOption()
	{
		return terrainModOption;
	}

	public void setTerrainModOption(int terrainModOption)
	{
		this.terrainModOption = terrainModOption;
	}

	public int getNumOfRanges()
	{
		return numOfRanges;
	}

	public void setNumOfRanges(int numOfRanges)
	{
		this.numOfRanges = numOfRanges;
	}

	public int[] getActions()
	{
		return actions;
	}

	public void setActions(int[] actions)
	{
		this.actions = actions;
	}

	/**
	 * The label is rebuilt from the text captured at construction, so repeated updates replace the
	 * suffix rather than stacking it.
	 */
	public static class SummaryContact
	{
		private int num;
		private GamePieceAttributes attribute;
		private double mc;
		private boolean numBased;
		private String baseLabel;

		public SummaryContact(GamePieceAttributes attribute, boolean numBased)
		{
			// The count starts at 1 because the counter already stands for the first unit at its
			// location.
			this.num = 1;
			this.attribute = attribute;
			this.baseLabel = attribute.getLabel();
			this.numBased = numBased;
			updateLabel();
		}

		public void increment()
		{
			num++;
			updateLabel();
		}

		/**
		 * Shows the count or the MC total, e.g. base "Contact #4" gives "Contact #4 (3)" for three
		 * units or "Contact #4 (2.5 MC)" for a total of 2.5.
		 */
		protected void updateLabel()
		{
			attribute.setIsFrozen(true);
			if (numBased)
			{
				attribute.setLabel(baseLabel + " (" + num + ")");
			}
			else
			{
				attribute.setLabel(baseLabel + " (" + mc + " MC)");
			}
			attribute.setIsFrozen(false);
		}

		public void addMovementCost(double movementCost)
		{
			mc += movementCost;
			updateLabel();
		}

		public int getNum()
		{
			return num;
		}

		/**
		 * setNum and setMc do not call updateLabel, so the label shows the new value only after
		 * the next increment or addMovementCost.
		 */
		public void setNum(int num)
		{
			this.num = num;
		}

		public GamePieceAttributes getAttribute()
		{
			return attribute;
		}

		public void setAttribute(GamePieceAttributes attribute)
		{
			this.attribute = attribute;
		}

		public double getMc()
		{
			return mc;
		}

		public void setMc(double mc)
		{
			this.mc = mc;
		}
	}
}
