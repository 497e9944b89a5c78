/*
 * Holds the persistent state of the "fne" board: the turn phase as a shared attribute, the hex,
 * faction and alliance data in named board lists, per-faction construction and conversion orders,
 * and per-user display options. Older saved games kept hexes, factions and alliances in plain
 * collection fields, so each accessor first calls a convert method that copies any such legacy
 * data into the matching board list. The hex and faction converters then clear their legacy field,
 * which makes the copy happen once. Turn-phase changes always read the stored phase, change that
 * object, and store it again through setSharedAttribute.
 */
package gub.plugins.game.fne;

import gub.GUB;
import gub.GameController;
import gub.board.GameBoardAttributes;
import gub.board.list.BoardList;
import gub.board.list.BoardListEntry;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.ValueUtil;

/**
 * Game board attributes.  This is where all the data that is maintained
 * for a board game will reside.
 *  
 *
 */

public class FNEGameBoardAttributes extends GameBoardAttributes {
	/** Board list for the hex information */
	public static final String HEXINFO_LIST = "HexInfo";
	/** Board list for the faction information */
	public static final String FACTIONS_LIST = "Factions";
	/** Board list for the alliance names */
	public static final String ALLIANCES_LIST = "AllianceNames";

	/**
	 * The serial version id is fixed so that saved and synchronized games can be read back into
	 * this class.
	 */
	static final long serialVersionUID = 52526946L;
	
	/**
	 * Blank default phase, returned by getCurrentTurnPhase while no "current_turn_phase" shared
	 * attribute has been set.
	 */
	protected TurnPhase turnPhase = new TurnPhase("", 0, 0, 0);
	
	/**
	 * Legacy hex data keyed by BoardLocation; it is no longer assigned here and is read only by
	 * convertHexOwnerToBoardList, which sets it to null once copied.
	 */
	protected HashMap hexOwners;
	protected HashMap constructionOrders = new HashMap();
	protected HashMap conversionOrders = new HashMap();
	/**
	 * Legacy faction list; convertFactionsToBoardList copies it into the "Factions" board list and
	 * sets it to null on first use.
	 */
	protected ArrayList factions = new ArrayList();
	/**
	 * Legacy alliance names indexed by side number; convertAlliancesToBoardList copies them only
	 * when the "AllianceNames" list does not exist yet, and never clears this field.
	 */
	protected ArrayList alliances = new ArrayList();
	
	// Options related props
	protected boolean isBattleBoardFloating = false;
	protected boolean isInfoPanelFloating = false;
	// New Manage Fleet dialog props
	protected Rectangle newManageFleetBounds;
	protected int newManageFleetShipsPerRow;
	
	public FNEGameBoardAttributes() {
	}

	/**
	 * Constructor.  Create a new set of game board attributes.
	 * 
	 * @param pluginId
	 */
	public FNEGameBoardAttributes(String pluginId) {
		super(pluginId);
	}

	public void convertSharedAttributes() {
		// Calling each converter moves any legacy hex, alliance and faction data into board lists,
		// so that later shared access sees only the board lists.
		getCurrentTurnPhase();
		convertHexOwnerToBoardList();
		convertAlliancesToBoardList();
		convertFactionsToBoardList();
	}

	/**
	 * Sets the construction order.
	 *
	 * @param factionName
	 * @param constructionOrder
	 */
	public void setConstructionOrder(String factionName, ActivationConstructionEntry[] constructionOrder) {
		// Orders are stored per faction name; setting a faction again replaces its earlier array,
		// and an unknown faction gets null from the getter.
		constructionOrders.put(factionName, constructionOrder);
	}

	/**
	 * Gets the construction order.
	 *
	 * @param factionName
	 * @return ActivationConstructionEntry[]
	 */
	public ActivationConstructionEntry[] getConstructionOrder(String factionName) {
		return (ActivationConstructionEntry[])constructionOrders.get(factionName);
	}

	/**
	 * Sets the conversion order.
	 *
	 * @param factionName
	 * @param conversionOrder
	 */
	public void setConversionOrder(String factionName, ConversionEntry[] conversionOrder) {
		conversionOrders.put(factionName, conversionOrder);
	}

	/**
	 * Gets the conversion order.
	 *
	 * @param factionName
	 * @return ConversionEntry[]
	 */
	public ConversionEntry[] getConversionOrder(String factionName) {
		return (ConversionEntry[])conversionOrders.get(factionName);
	}

	/**
	 * Returns the isInfoPanelFloating.
	 * @return boolean
	 */
	public boolean isInfoPanelFloating() {
		return isInfoPanelFloating;
	}

	/**
	 * Sets the isInfoPanelFloating.
	 * @param isInfoPanelFloating The isInfoPanelFloating to set
	 */
	public void setIsInfoPanelFloating(boolean isInfoPanelFloating) {
		this.isInfoPanelFloating = isInfoPanelFloating;
	}

	/**
	 * Returns the isBattleBoardFloating.
	 * @return boolean
	 */
	public boolean isBattleBoardFloating() {
		return isBattleBoardFloating;
	}

	/**
	 * Sets the isBattleBoardFloating.
	 * @param isBattleBoardFloating The isBattleBoardFloating to set
	 */
	public void setIsBattleBoardFloating(boolean isBattleBoardFloating) {
		this.isBattleBoardFloating = isBattleBoardFloating;
	}
	
	/**
	 * Convert the old hex owner information to a BoardList.  Note: a BoardList
	 * is backed by a Map so we can easily convert older synchronized games.
	 * 
	 * @return hex owner BoardList
	 */
	protected BoardList convertHexOwnerToBoardList() {
		// With no legacy data the method only makes sure the "HexInfo" list exists, creating it if
		// it is missing.
		if(hexOwners == null) {
			BoardList boardList = getBoardList(HEXINFO_LIST);
			if(boardList == null) {
				boardList = addBoardList(HEXINFO_LIST);
			}
			return boardList;
		}
		
		BoardList boardList = getBoardList(HEXINFO_LIST);
		if(boardList == null) {
			boardList = addBoardList(HEXINFO_LIST);
		}
		
		Set keys = hexOwners.keySet();
		Iterator it = keys.iterator();
		while(it.hasNext()) {
			BoardLocation location = (BoardLocation)it.next();
			
			// Entries are keyed by the location's string form, the same key used by every hex
			// lookup in this class, so a migrated hex is found by getHexInfo.
			boardList.addEntry(location.toString(), hexOwners.get(location));
		}
		
		// Clearing the field makes the migration run only once; later calls take the branch above.
		hexOwners = null;
		return boardList;
	}
	
	/**
	 * Change the owner for the hex at the given board location to the named faction.
	 * 
	 * @param location configured board location
	 * @param factionName name of the faction which now owns the hex
	 * @return BoardListEntry representing the hex
	 */
	public BoardListEntry changeHexOwner(BoardLocation location, String factionName) {
		BoardList boardList = convertHexOwnerToBoardList();
		
		// A hex with no entry gets a new HexInfo created with the new owner, so the owner is set
		// whether the hex existed before or not.
		BoardListEntry entry = boardList.get(location.toString());
		if(entry == null) {
			entry = boardList.addEntry(location.toString(), new HexInfo(location, null, factionName));
		}
		
		HexInfo info = (HexInfo)entry.getValue();
		if(info != null) {
			info.setOwnerRace(factionName);
		}
		
		return entry;
	}
	
	/**
	 * Changes the owner of the planet. If HexInfo does not exist or
	 * planet does not exist, then nothing is done.
	 * 
	 * @param location configured board location
	 * @param planetName name of the planet to change
	 * @param owner name of the planet's owner
	 * @return BoardListEntry
	 */
	public BoardListEntry changePlanetOwner(BoardLocation location, String planetName, String owner) {
		BoardList boardList = convertHexOwnerToBoardList();
		
		BoardListEntry entry = boardList.get(location.toString());
		if(entry == null) {
			// Returns null with no change when the hex has no entry; a missing planet also returns
			// null, while an entry whose value is null is returned unchanged.
			return entry;
		}
		
		HexInfo info = (HexInfo)entry.getValue();
		if(info != null) {
			PlanetInfo planet = info.findPlanet(planetName);
			if(planet == null) {
				return null;
			} else {
				planet.setOwnerRace(owner);
			}
		}
		
		return entry;
	}
	
	/**
	 * Change the planet information on the hex at the given location to that of
	 * the passed in PlanetInfo object.
	 * 
	 * @param location configured board location
	 * @param planet replacement planet object
	 * @return BoardListEntry which has been updated
	 */
	public BoardListEntry updatePlanetInfo(BoardLocation location, PlanetInfo planet) {
		BoardList boardList = convertHexOwnerToBoardList();
		
		BoardListEntry entry = boardList.get(location.toString());
		if(entry == null) {
			// Unlike changePlanetOwner, a missing hex is created here with an empty HexInfo so the
			// planet can be added to it.
			entry = boardList.addEntry(location.toString(), new HexInfo(location));
		}
		
		HexInfo info = (HexInfo)entry.getValue();
		info.updatePlanet(planet);
		
		return entry;
	}

	/**
	 * Get the HexInfo for the hex at the indicated board location
	 * 
	 * @param location configured board location
	 * @return HexInfo object for this hex
	 */
	public HexInfo getHexInfo(BoardLocation location) {
		
		// A null location gives null before the board list is touched, so toString is never called
		// on it.
		if(location == null) {
			return null;
		}
		
		BoardList boardList = convertHexOwnerToBoardList();
		
		BoardListEntry entry = boardList.get(location.toString());
		if(entry == null) {
			return null;
		}
		
		return (HexInfo)entry.getValue();
	}
	
	/**
	 * Get the planet information for the given planet and board location.
	 * <ul>
	 * <li>If the hex at the given location is not found then null is returned.</li>
	 * <li>If the planet with the given name is not found on that hex, then null is returned.</li>
	 * </ul>
	 * 
	 * @param location configured board location
	 * @param planetName name of the planet
	 * @return planet information or null if the hex or planet is not found
	 */
	public PlanetInfo getPlanetInfo(BoardLocation location, String planetName) {
		HexInfo info = getHexInfo(location);
		if(info == null) {
			return null;
		}
		
		return info.findPlanet(planetName);
	}
	
	/**
	 * Get the systems at the given board location
	 * 
	 * @param location BoardLocation
	 * @return systems as a String array or null if none found
	 */
	public String[] getSystems(BoardLocation location) {
		HexInfo info = getHexInfo(location);
		if(info == null) {
			return null;
		} else {
			// Returns the hex's own systems array and not a copy, so a caller that changes the
			// array changes the stored hex.
			return info.systems;
		}
	}
	
	/**
	 * Get a list of HexInfo objects which represent all the
	 * nodes which have been allocated to the board.
	 * 
	 * @return list of all HexInfo objects in the board
	 */
	public List<HexInfo> getHexInfo() {
		BoardList boardList = convertHexOwnerToBoardList();
		// The board list's values are BoardListEntry objects; each entry is unwrapped to its
		// HexInfo, so the result has one element per stored hex in the order getValues returns
		// them.
		List<BoardListEntry> entryList = (List<BoardListEntry>)(List)boardList.getValues();
		List<HexInfo> hexList = new ArrayList<HexInfo>();
		
		for(BoardListEntry entry: entryList) {
			hexList.add((HexInfo)entry.getValue());
		}
		
		return hexList;
	}
	
	/**
	 * Convert the old Factions ArrayList to a BoardList.  Note: a BoardList
	 * is backed by a Map so we can easily convert older synchronized games.
	 * 
	 * @return factions BoardList
	 */
	protected BoardList convertFactionsToBoardList() {
		// Same migration pattern as the hex converter, but for the "Factions" list keyed by
		// faction name.
		if(factions == null) {
			BoardList boardList = getBoardList(FACTIONS_LIST);
			if(boardList == null) {
				boardList = addBoardList(FACTIONS_LIST);
			}
			return boardList;
		}
		
		BoardList boardList = getBoardList(FACTIONS_LIST);
		if(boardList == null) {
			boardList = addBoardList(FACTIONS_LIST);
		}
		
		for(FactionInfo factionInfo: (ArrayList<FactionInfo>)factions) {
			// If two legacy factions have the same name, the later one is added under the same
			// key.
			boardList.addEntry(factionInfo.getName(), factionInfo);
		}
		
		factions = null;
		return boardList;
	}
	
	/**
	 * Add a faction to this game.  Duplicates are not allowed.
	 * 
	 * @param factionInfo faction information for this faction
	 * @return newly added BoardListEntry (if successful)
	 */
	public BoardListEntry addFaction(FactionInfo factionInfo) {
		
		// A name that is empty or only whitespace is rejected with an exception before the list is
		// touched.
		if(factionInfo.getName().trim().equals("")) {
			throw new IllegalArgumentException("Faction name can not be null");
		}
		
		BoardList boardList = convertFactionsToBoardList();

		// Duplicates are detected by exact name; a duplicate leaves the existing faction in place
		// and returns null.
		if(!boardList.containsKey(factionInfo.getName())) {
			return boardList.addEntry(factionInfo.getName(), factionInfo);
		}

		return null;
	}
	
	/**
	 * Remove a faction from this game.
	 * 
	 * @param factionInfo faction information for this faction
	 */
	public void removeFaction(FactionInfo factionInfo) {
		BoardList boardList = convertFactionsToBoardList();
		
		if(boardList.containsKey(factionInfo.getName())) {
			boardList.remove(factionInfo.getName());
		}
	}
	
	/**
	 * Get the faction information for the given faction name.
	 * 
	 * @param factionName name of the faction
	 * @return corresponding faction information or null if none found
	 */
	public FactionInfo getFaction(String factionName) {
		BoardList boardList = convertFactionsToBoardList();
		BoardListEntry entry = boardList.get(factionName);
		if(entry != null) {
			return(FactionInfo)entry.getValue();
		} else {
			return null;
		}
	}
	
	/**
	 * Get the faction information for the given faction name
	 * or abbreviation.
	 * 
	 * @param factionNameOrAbbr name of the faction or one of its abbreviations
	 * @return corresponding faction information or null if none found
	 */
	public FactionInfo resolveFaction(String factionNameOrAbbr) {
		// Lookup order is exact name first, then a pass over all factions for a getAbbr3 match,
		// then a second pass for a getAbbr1 match, so any getAbbr3 match wins over any getAbbr1
		// match. Null is returned when nothing matches.
		FactionInfo factionInfo = getFaction(factionNameOrAbbr);
		if(factionInfo != null) {
			return factionInfo;
		}
		
		BoardList boardList = convertFactionsToBoardList();
		List<BoardListEntry> entries = (List<BoardListEntry>)(List)boardList.getValues();
		
		for(BoardListEntry entry: entries) {
			factionInfo = (FactionInfo)entry.getValue();
			if(factionInfo.getAbbr3().equals(factionNameOrAbbr)) {
				return factionInfo;
			}
		}
		
		for(BoardListEntry entry: entries) {
			factionInfo = (FactionInfo)entry.getValue();
			if(factionInfo.getAbbr1().equals(factionNameOrAbbr)) {
				return factionInfo;
			}
		}
		
		return null;
	}
	
	/**
	 * Get a list of all faction names for this game
	 * 
	 * @return list of all factions by name
	 */
	public List<String> getFactionList() {
		BoardList boardList = convertFactionsToBoardList();
		return boardList.getKeys();
	}
	
	/**
	 * Get the current turn phase of this game
	 * 
	 * @return current turn phase of the game
	 */
	public TurnPhase getCurrentTurnPhase() {
		// Returns the stored shared attribute, or the blank default field if none has been set;
		// callers change the returned object in place before storing it again.
		return (TurnPhase)getSharedAttribute("current_turn_phase", turnPhase);
	}
	
	/**
	 * Get the current side for this game
	 * 
	 * @return number of the current side
	 */
	public int getCurrentSide() {
		return getCurrentTurnPhase().getSide();
	}
	
	/**
	 * Get the current turn for this game
	 * 
	 * @return number of the current turn
	 */
	public int getCurrentTurn() {
		return getCurrentTurnPhase().getTurn();
	}
	
	/**
	 * Get the current phase for this game
	 * 
	 * @return number of the current phase
	 */
	public int getCurrentPhase() {
		return getCurrentTurnPhase().getPhase();
	}
	
	/**
	 * Set the current turn phase for this game
	 * 
	 * @param turnPhase current turn phase
	 */
	protected void setCurrentTurnPhase(TurnPhase turnPhase) {
		try {
			if(turnPhase != null) {
				// The clone, not the passed object, is stored as the shared attribute. If cloning
				// fails the stack trace is printed and the attribute is left as it was.
				setSharedAttribute("current_turn_phase", turnPhase.clone());
			} else {
				setSharedAttribute("current_turn_phase", null);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set the current turn phase for this game
	 * 
	 * @param controller game controller
	 * @param turnPhase current turn phase
	 */
	public void setCurrentTurnPhase(GameController controller, TurnPhase turnPhase) {
		// The stored phase is changed in place using the alliance names and then stored again,
		// which stores a clone under the same key.
		TurnPhase turnPhaseTemp = getCurrentTurnPhase(); 
		turnPhaseTemp.set(controller, turnPhase, getAllianceNames());
		setCurrentTurnPhase(turnPhaseTemp);
	}

	/**
	 * Go to the next turn phase
	 */
	public void nextPhase(GameController controller) {
		TurnPhase turnPhaseTemp = getCurrentTurnPhase(); 
		turnPhaseTemp.nextPhase(controller, getAllianceNames());
		setCurrentTurnPhase(turnPhaseTemp);
	}

	/**
	 * Go back to the previous turn phase
	 */
	public void previousPhase(GameController controller) {
		TurnPhase turnPhaseTemp = getCurrentTurnPhase(); 
		turnPhaseTemp.previousPhase(controller, getAllianceNames());
		setCurrentTurnPhase(turnPhaseTemp);
	}

	/**
	 * Convert the old Alliances ArrayList to a BoardList.  Note: a BoardList
	 * is backed by a Map so we can easily convert older synchronized games.
	 * 
	 * @return alliances BoardList
	 */
	private BoardList convertAlliancesToBoardList() {
		// An existing "AllianceNames" list is returned at once, so the legacy list is copied only
		// the first time the board list is created.
		BoardList boardList = getBoardList(ALLIANCES_LIST);
		if(boardList != null) {
			return boardList;
		}
		
		boardList = addBoardList(ALLIANCES_LIST);
		if(alliances == null) {
			return boardList;
		}
		
		for(int i = 0; i < alliances.size(); i++) {
			// Each legacy alliance is keyed by its index as a string; for example a list of two
			// names gives the keys "0" and "1", the same form setAlliance uses for side numbers.
			boardList.addEntry(i + "", alliances.get(i));
		}
		
		return boardList;
	}
	
	/**
	 * Set a name for the designated side
	 * 
	 * @param side configured side number
	 * @param name name of the alliance
	 */
	public void setAlliance(int side, String name) {
		// Setting a side that already has a name stores the new name under the same side key.
		convertAlliancesToBoardList().addEntry(side + "", name);
		
		TurnPhase turnPhaseTemp = getCurrentTurnPhase(); 
		// After the alliance names change, the stored phase is reconciled with them and stored
		// again so that the phase and the alliance names stay consistent.
		turnPhaseTemp.reconcileSides(getAllianceNames());
		setCurrentTurnPhase(turnPhaseTemp);
	}

	/**
	 * Get a Map of side ids versus alliance names.
	 *
	 * @return Map
	 */
	public Map<String,String> getAllianceNames() {
		BoardList boardList = convertAlliancesToBoardList();
		Map<String,String> alliances = new HashMap<String,String>();
		
		// The converter always returns a list, so this check never returns early; when no
		// alliances are stored the map comes back empty.
		if(boardList == null) {
			return alliances;
		}

		List<BoardListEntry> entryList = (List<BoardListEntry>)(List)boardList.getValues();
		
		for(BoardListEntry entry: entryList) {
			// The result maps side-number strings to alliance names and is a new map, so changing
			// it does not change the stored alliances.
			alliances.put(entry.getKey(), (String)entry.getValue());
		}

		return alliances;
	}

	/**
	 * Returns the newManageFleetBounds.
	 * @return Rectangle
	 */
	public Rectangle getNewManageFleetBounds() {
		return newManageFleetBounds;
	}

	/**
	 * Sets the newManageFleetBounds.
	 * @param newManageFleetBounds The newManageFleetBounds to set
	 */
	public void setNewManageFleetBounds(Rectangle newManageFleetBounds) {
		this.newManageFleetBounds = newManageFleetBounds;
	}

	/**
	 * Returns the newManageFleetShipsPerRow.
	 * @return int
	 */
	public int getNewManageFleetShipsPerRow() {
		return newManageFleetShipsPerRow;
	}

	/**
	 * Sets the newManageFleetShipsPerRow.
	 * @param newManageFleetShipsPerRow The newManageFleetShipsPerRow to set
	 */
	public void setNewManageFleetShipsPerRow(int newManageFleetShipsPerRow) {
		this.newManageFleetShipsPerRow = newManageFleetShipsPerRow;
	}

	/**
	 * Read our defaults ...
	 */
	public void readDefaults() {
		super.readDefaults();
		
		// The cell size is read from the plugin-prefixed user property, with "45" used when the
		// property is not set.
		cellSize = ValueUtil.getIntValue(GUB.getUserInfoProp(pluginId + ".cellSize", "45"));
		
		newManageFleetBounds = GUB.getUserInfoPropRectangle(pluginId + ".newManageFleetBounds", null);
		// With no stored values the bounds stay null and the ships per row default to 10.
		newManageFleetShipsPerRow = GUB.getUserInfoPropInt(pluginId + ".newManageFleetShipsPerRow", 10);
	}
	
	/**
	 * Save our defaults ...
	 */
	public void saveDefaults() {
		// Both dialog settings are written under the plugin id prefix before the superclass saves
		// its own defaults.
		GUB.setUserInfoProp(pluginId + ".newManageFleetBounds", newManageFleetBounds);
		GUB.setUserInfoProp(pluginId + ".newManageFleetShipsPerRow", newManageFleetShipsPerRow);
		
		super.saveDefaults();
	}
}
