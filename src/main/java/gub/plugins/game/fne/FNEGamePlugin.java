/*
 * Connects the FNE game to the host framework. It builds piece definitions for every race and
 * designator from the ship info table, and declares the table columns and filters the UI offers.
 * Local actions such as hex capture, faction edits, battle boards and fleet splits change the
 * board and are broadcast as plugin events, which other clients replay through pluginEvent. Nearly
 * every mutator takes an isNew flag: true means the change started here and must be fired with
 * fireGamePluginEvent, and false means it arrived from another client and is only applied. An
 * optional FNEServer link pushes fleet moves, status changes and captures out, and processEvent
 * maps the server's log entries back onto pieces by server_piece_id. Battle hexes live in one
 * lazily created map keyed by BattleHex.getKey(location, system), which all the battle methods
 * share.
 */
package gub.plugins.game.fne;

import gub.ChatFrame;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.charts.Charts;
import gub.event.GamePluginEvent;
import gub.event.PieceEvent;
import gub.exceptions.LoadFailedException;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePieceSelectorDlg;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.fne.gp.UnitGamePiece;
import gub.plugins.game.fne.gp.UnitGamePieceAttributes;
import gub.plugins.game.fne.server.FNEServer;
import gub.plugins.game.fne.tp.ProvincePieceAttributes;

import java.awt.Frame;
import java.awt.Image;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ToolTipManager;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.HexMapUtil;

public class FNEGamePlugin extends GamePlugin implements FNEServer.FNEServerListener{
    public static final String PLUGIN_ID = "FNE";


	/**
	 * Type keys for plugin events exchanged between clients and dispatched in pluginEvent; the
	 * string value is what travels, so sender and receiver must agree on it exactly.
	 */
	private final static String SET_PHASE = "SET_PHASE";
	private final static String CHANGE_HEXOWNER = "CHANGE_HEXOWNER";
	private final static String CHANGE_PLANETOWNER = "CHANGE_PLANETOWNER";
	private final static String UPDATE_PLANETINFO = "UPDATE_PLANETINFO";
	private final static String ADD_FACTION = "ADD_FACTION";
	private final static String REMOVE_FACTION = "REMOVE_FACTION";
	private final static String SYNC_FACTION = "SYNC_FACTION";
	private final static String SYNC_ALLIANCES = "SYNC_ALLIANCES";

	/**
	 * Style names passed to echoMessage and sendMessage so announcements, piece messages and
	 * battle board messages can be told apart in the chat output.
	 */
	public final static String PHASE_ANNOUNCE_STYLE = "Phase Announcements";
	public final static String GAME_PIECE_STYLE = "Game Piece Style";
	public final static String BATTLEBOARD_STYLE = "Battle Board Style";

	/**
	 * Public event keys for the battle hex protocol: creation, orders and state change requests,
	 * each carrying one of the Serializable payload classes at the end of this class.
	 */
	public final static String CREATE_BATTLE_HEX = "CREATE_BATTLE_HEX";
	public final static String BATTLE_ORDERS = "BATTLE_ORDERS";
	public final static String STATE_CHANGE_REQUEST = "STATE_CHANGE_REQUEST";

	public final static String REMOVE_BATTLE_BOARD = "REMOVE_BATTLE_BOARD";
	public final static String VBIR_CHANGE_EVENT = "VBIR_CHANGE_EVENT";

	public final static String ADD_BATTLE_BOARD = "ADD_BATTLE_BOARD";
	public final static String ADD_SHIPS_TO_BATTLE = "ADD_SHIPS_TO_BATTLE";
	public final static String REMOVE_SHIPS_FROM_BATTLE = "REMOVE_SHIPS_FROM_BATTLE";

	public final static String MANAGE_FLEET = "MANAGE_FLEET";

	/**
	 * Chart name under which load registers misc.chart with Charts; it is prefixed with PLUGIN_ID
	 * to keep it apart from other plugins' charts.
	 */
	public final static String MISC_CHART = PLUGIN_ID + ":misc_chart";

	/**
	 * Filled once by the static initializer; it stays null if the image load threw, so callers of
	 * getDefaultCounterImage must cope with null.
	 */
	static Image defaultImage;

	public static Image getDefaultCounterImage() {
		return defaultImage;
	}
	
	static {
		// Each master resource is loaded in its own try block so that a failure in one does not
		// stop the others; failures are only printed, so class initialization still completes and
		// later callers see whatever state the failed loader left behind.
		try {
			ShipInfoTable.loadMasterShipChartXml("sit.chart.xml", "data/fne",true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			TurnPhase.loadPhaseChart("phases.chart", "data/fne", true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		try {
			defaultImage = Util.loadImage("data/fne/default.gif",true).getImage();	
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lazily created by getBattleHex, reset to null by clearBattleHexes, and shrunk by
	 * removeBattleBoard when a hex loses its last side.
	 */
	protected HashMap battleHexes=null;

	public FNEGamePlugin() {
		// Reads the dismiss delay preference with a default of 8000 ms and writes the same value
		// back, so the property exists in the user info after the first run even if it was never
		// set.
		ToolTipManager.sharedInstance().setDismissDelay(GUB.getUserInfoPropInt("ToolTipDismissDelay", 8000));
		GUB.setUserInfoProp("ToolTipDismissDelay", GUB.getUserInfoPropInt("ToolTipDismissDelay", 8000));
		setGameDefinition(new FNEGameDefinition());
		// load is static and guarded by the loaded flag, so only the first plugin instance in the
		// JVM actually reads misc.chart; later constructors return at once.
		load(getPluginDir());
	}

	private static synchronized boolean isLoaded() {
		return loaded;
	}

	/**
	 * Synchronized on the class together with isLoaded, so two constructors running at the same
	 * time cannot both register the chart before loaded is set.
	 */
	private static synchronized void load(String pluginDir) {
		if (isLoaded())
			return;
		Charts.loadCharts(MISC_CHART,Util.getFullPath(pluginDir,"misc.chart",GUB.loadFilesAsResource()));
		loaded = true;
	}

	private static boolean loaded = false;

	public String getShownEventKey() {
		return "1";
	}

	public String getLockEventKey() {
		return "";
	}

	public String getVersion() {
		return "0.9.15";
	}

	public void plugin() {
	}

	public GamePanel createGamePanel(ChatFrame cf,GamePanel.Configuration config) {
		return new FNEGamePanel(cf,config);
	}
	/**
	 * Appends one definition to the plugin's definition array by copying the current array into a
	 * Vector, adding the new entry and replacing the whole array. It does not check for
	 * duplicates, so callers in this class first try getGamePieceDefUsingBreakdown and only add
	 * when that returns null. The new definition is returned so it can be used at once.
	 */
	public GamePieceDefinition addGamePieceDefinition(String race,String designator) {
		Vector defs = new Vector();
		GamePieceDefinition gpd[] = getGamePieceDefs();
		if (gpd!=null) {
			// setSize followed by setElementAt keeps the existing order; a null array from
			// getGamePieceDefs simply starts the list empty.
			defs.setSize(gpd.length);
			for (int i=0;i<gpd.length;i++) {
				defs.setElementAt(gpd[i], i);
			}
		}
		GamePieceDefinition gp = createGamePieceDefinition(race, designator);
		defs.addElement(gp);
		gpd = new GamePieceDefinition[defs.size()];
		defs.copyInto(gpd);
		setGamePieceDefs(gpd);
		return gp;
	}
	protected String getPiecesFilename() {
		return null;
	}

	/**
	 * Single ship definitions default to the UnitGamePiece class; the three-argument overload may
	 * still replace this for fleets.
	 */
	protected GamePieceDefinition createGamePieceDefinition(String race, String designator) {
		return createGamePieceDefinition(race, designator, "gub.plugins.game.fne.gp.UnitGamePiece");
	}

	/**
	 * Builds the definition's code string, display name, breakdown key and image pattern from race
	 * and designator. Example with race R and designator D+: des becomes Dplus, the code starts
	 * with "||R/Dplusfront.gif" and ends "|R|D+|3", the name is "R - D+", the pattern is
	 * "R/Dplus#.gif" and the key stays "R/D+". For Fleet the code uses "R/Fleet.gif" and ends in
	 * 1, the name is "R Fleet" and the class is forced to FleetGamePiece. For Group it ends in 2,
	 * the name is "R Group" and the pattern is "R/Group.gif".
	 */
	protected GamePieceDefinition createGamePieceDefinition(String race, String designator, String className) {
		StringBuffer code = new StringBuffer();
		code.append("||");
		// Image file names carry "plus" wherever the designator has '+', while the breakdown key
		// and the code's designator field keep the raw designator.
		String des = Util.replaceString(designator,"+","plus");
		code.append(race);
		code.append('/');
		code.append(des);
		if (!"Fleet".equals(des)) {
			code.append("front.gif");			
		} else {
			code.append(".gif");
		}
		code.append("|local:32|White|Black|Blue|Black|false|false|true|true|0");
		code.append('|');
		code.append(race);
		code.append('|');
		code.append(designator);
		code.append('|');
		// The trailing digit is the unit type used throughout this class: 1 for a fleet, 2 for a
		// group, 3 for a single ship, matching setUnitType and the default filters.
		if ("Fleet".equals(des)) {
			code.append("1");
		} else {
			if ("Group".equals(des)) {
				code.append("2");
			} else {
				code.append("3");
			}
		}
		
		String name,graphicsName;
		if ("Fleet".equals(des)) {
			name = race + " Fleet";				
			graphicsName = race + "/Fleet#.gif";
			// Any class name passed in is overridden for fleets, so every Fleet definition is
			// built with FleetGamePiece.
			className = "gub.plugins.game.fne.gp.FleetGamePiece";
		} else {
			if ("Group".equals(des)) {
				name = race + " Group";
				graphicsName = race + "/Group.gif";
			} else {
				name = race + " - " + designator;				
				graphicsName = race + "/"+des+"#.gif";
			}
		}
		return new GamePieceDefinition(this,name,className,race+"/"+designator,graphicsName,code.toString());
	}

	/**
	 * Builds the initial definition set from the ship info table: one definition per entry that
	 * has a designator, created with the entry's own class name, followed by one Fleet definition
	 * per race. Race and designator are trimmed so the breakdown keys match the "race/designator"
	 * lookups used elsewhere. Entries without a designator produce nothing.
	 */
	protected GamePieceDefinition[] loadGamePieces() {
		ShipInfoTable sit = ShipInfoTable.getShipInfoTable();
		Vector allEntries = sit.getAllEntries();
		Vector gamePieces = new Vector(allEntries.size());
		for (int i=0;i<allEntries.size();i++) {
			ShipInfoTable.Entry entry = (ShipInfoTable.Entry)allEntries.elementAt(i);
			if (entry.getDesignator()!=null) {
				gamePieces.addElement(createGamePieceDefinition(entry.getRace().trim(), entry.getDesignator().trim(),entry.getClassName()));
				entry = null;
			}
		}
		Vector races = sit.getRaces();
		for (int i=0;i<races.size();i++) {
			gamePieces.addElement(createGamePieceDefinition(((String)races.elementAt(i)).trim(), "Fleet"));
		}

		GamePieceDefinition[] gpd = new GamePieceDefinition[gamePieces.size()];
		gamePieces.copyInto(gpd);
		return gpd;
	}

	/**
	 * Adds the FNE unit attributes to the piece table after the parent's columns; the first
	 * argument of each ColumnDescription is the attribute key, the same key that filters such as
	 * "status" and "unit_type" read.
	 */
	protected void getInternalColumns(ColumnDescriptionList columns) {
		super.getInternalColumns(columns);

		columns.addColumn(new ColumnDescription("race", "Race", String.class,true));
		columns.addColumn(new ColumnDescription("designator", "Designator", String.class,true));
		columns.addColumn(new ColumnDescription("status", "Status", String.class,true));
		columns.addColumn(new ColumnDescription("attack", "Attack", Integer.class));
		columns.addColumn(new ColumnDescription("defense", "Defense", Integer.class));
		columns.addColumn(new ColumnDescription("command_rating", "Command Rating", Integer.class));
		columns.addColumn(new ColumnDescription("is_fast", "Fast", Boolean.class));
		columns.addColumn(new ColumnDescription("is_tug", "Tug", Boolean.class));
		columns.addColumn(new ColumnDescription("is_scout", "Scout", Boolean.class));
		columns.addColumn(new ColumnDescription("ew_factors", "EW", Integer.class));
		columns.addColumn(new ColumnDescription("fighters", "Fighters", Float.class));
		columns.addColumn(new ColumnDescription("num_of_pfs", "PFs", Integer.class));
		columns.addColumn(new ColumnDescription("insupply", "In Supply", Boolean.class,true,true));
		columns.addColumn(new ColumnDescription("movement_phase", "Movement This Phase", Integer.class));
		columns.addColumn(new ColumnDescription("movement_turn", "Movement This Turn", Integer.class));
		columns.addColumn(new ColumnDescription("heavy_fighters", "Hvy Fighters", Integer.class));
		columns.addColumn(new ColumnDescription("drone_factors", "Drones", Integer.class));
		columns.addColumn(new ColumnDescription("pf_capacity", "PF Capacity", Integer.class));
		columns.addColumn(new ColumnDescription("resupply_fighters", "Resupply Fighters Capacity", Integer.class));
		columns.addColumn(new ColumnDescription("resupply_heavy_fighters", "Resupply Heavy Fighter Capacity", Integer.class));
	}

	/**
	 * Terrain columns for provinces and planets, added after the parent's; the ownership and
	 * capture keys come from ProvincePieceAttributes so they match the attributes those pieces
	 * store.
	 */
	protected void getInternalTerrainColumns(ColumnDescriptionList columns) {
		super.getInternalTerrainColumns(columns);

		columns.addColumn(new ColumnDescription("boardLocationGroupAsString", "Hexes", String.class));
		columns.addColumn(new ColumnDescription(ProvincePieceAttributes.ORIGINAL_OWNER_ATTRIBUTE, "Original Owner", String.class));
		columns.addColumn(new ColumnDescription(ProvincePieceAttributes.CURRENT_OWNER_ATTRIBUTE, "Current Owner", String.class));
		columns.addColumn(new ColumnDescription(ProvincePieceAttributes.TURN_PHASE_OF_CAPTURE, "Captured", TurnPhase.class));
		columns.addColumn(new ColumnDescription(ProvincePieceAttributes.LONG_TERM_CAPTURE, "Long Term?", Boolean.class));
		columns.addColumn(new ColumnDescription("TurnDevestated", "Turn Devestated", String.class));
		columns.addColumn(new ColumnDescription("devestated", "Devestated", Boolean.class));
		columns.addColumn(new ColumnDescription("planetType", "Planet Type", String.class));
		columns.addColumn(new ColumnDescription("owningEmpire", "Owning Empire", String.class));
	}
	/**
	 * Adds six preset filters to the parent's list. f3 is the negation of "fleet or group", so it
	 * keeps every piece whose unit_type is neither 1 nor 2. f6 keeps only the Normal and Crippled
	 * statuses, so Destroyed pieces and any other status are hidden.
	 */
	protected List createDefaultFilterList() {
		List filters = super.createDefaultFilterList();
		Filter f1 = UnitGamePieceAttributes.createAttributeFilter("unit_type", new Integer(UnitGamePieceAttributes.FLEET_PIECE));
		f1.setName("Show Only Fleets");
		filters.add(f1);
		Filter f2 = UnitGamePieceAttributes.createAttributeFilter("unit_type", new Integer(UnitGamePieceAttributes.GROUP_PIECE));
		f2.setName("Show Only Groups");
		filters.add(f2);
		Filter f3 = f1.or(f2).not();
		f3.setName("Show Only Single Units");
		filters.add(f3);
		Filter f4 = UnitGamePieceAttributes.createAttributeFilter("status", "Normal");
		f4.setName("Show Only Non-Crippled Units");
		filters.add(f4);
		Filter f5 = UnitGamePieceAttributes.createAttributeFilter("status", "Crippled");
		f5.setName("Show Only Crippled Units");
		filters.add(f5);
		Filter f6 = f4.or(f5);
		f6.setName("Show Non-Destroyed Units");
		filters.add(f6);
		return filters;
	}
	/**
	 * Gets the breakdown of piece definitions, adding race and designator.
	 */
	public Vector getGamePieceDefBreakdown() {
		// Race and Designator are appended after the parent's breakdown levels; the lookups in
		// this class use keys of the form "race/designator", for example "R/Fleet".
		Vector v = super.getGamePieceDefBreakdown();
		v.addElement("Race");
		v.addElement("Designator");
		return v;
	}
	public Vector getMassiveAddFields() {
		return super.getMassiveAddFields();
	}
	/**
	 * Massive add groups the new pieces under a Fleet stack; getMassiveAddStackTypes supplies one
	 * Fleet definition per faction.
	 */
	public String getMassiveAddStackTypeName() {
		return "Fleet";
	}
	public String getMassiveAddClass() {
		return "gub.plugins.game.fne.gp.UnitGamePiece";
	}
	/**
	 * Decides whether a stack already matches the candidate piece: the label and board location
	 * must both be equal, and when both pieces are UnitGamePiece the race must match too. Two
	 * fleets named "1st" in the same hex but of different races therefore count as distinct; for
	 * non-unit pieces label and location alone decide.
	 */
	public Filter getMassiveAddStackUniquenessFilter(final GamePiece possiblePiece) {
		return new Filter(false) {
			public boolean isSelected(GamePiece gp) {
				if(possiblePiece.getLabel().equals(gp.getLabel()) && possiblePiece.getBoardLocation().equals(gp.getBoardLocation())) {
					if(gp instanceof UnitGamePiece && possiblePiece instanceof UnitGamePiece) {
						UnitGamePiece ugp = (UnitGamePiece)gp;
						UnitGamePiece pgp = (UnitGamePiece)possiblePiece;
						if(ugp.getRace().equals(pgp.getRace()))
							return true;
					} else
						return true;
				}
				return false;
			}
		};
	}
	/**
	 * Returns one Fleet definition for each faction on the board, in faction list order, creating
	 * and registering any definition that is missing, so the list always has the same length as
	 * the faction list.
	 */
	public List getMassiveAddStackTypes() {
		List stackTypes = new ArrayList();
		List races = ((FNEGameBoardAttributes)getGameBoard().getBoardAttributeObject()).getFactionList();
		for(int race = 0;race < races.size();race++) {
			GamePieceDefinition gpd = getGamePieceDefUsingBreakdown((String)races.get(race)+"/Fleet");
			if(gpd == null) {
				gpd = addGamePieceDefinition((String)races.get(race),"Fleet");
			}
			stackTypes.add(gpd);
		}
		return stackTypes;
	}
	public String getGameReaderExtension() {
		return "FNEGR";
	}
    /**
     * Reuses an existing selector dialog by showing it again and, when the board has a pending add
     * location, pointing it at that position. A new dialog is only built when none exists and a
     * game frame is open for this plugin; with no frame the call does nothing.
     */
    public void selectPiece(Frame frame) {
        Object attr = null;
        GameFrame gf = GUB.getGUB().getUI().getGameFrame(this);
        if(selectorDlg != null) {
        	selectorDlg.setVisible(true);
        	if(getGameBoard().getAddPieceLocation() != null)
        		selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
        	return;
        } else if(gf == null)
        	return;
        GameController controller = gf.getGamePanel().getGameController();
        selectorDlg = new GamePieceSelectorDlg(frame,controller,false,true);
    }
	public ShipInfoTable getShipInfoTable() {
		return ShipInfoTable.getShipInfoTable();
	}

	/**
	 * Allows someone to create the a GamePiece from the various attributes.
	 * @param race The race of the piece.
	 * @param shipType The type of ship.
	 * @param location Where the piece should live on the game board 
	 * @param note Any note to put on the piece.
	 * @param label The ID of the stack piece to put the piece into.
	 * @param status The status of the piece (i.e., Normal, Crippled, destroyed)
	 */
	public GamePiece createShipPiece(String race, String shipType, BoardLocation location, String note, String label, String status) {
		// The shipType is used as the designator, so the definition key is "race/shipType" and a
		// missing definition is registered on the fly. note, label and status must not be null,
		// because each is compared with equals; an empty string means leave the value unset, and
		// an empty status becomes Normal. The piece is always created as a single ship, unit type
		// 3, and is added to the board before it is returned.
		GamePieceDefinition pieceDef = getGamePieceDefUsingBreakdown(race  + "/" + shipType);
		GamePiece gp;
		if(pieceDef == null) {
			pieceDef = addGamePieceDefinition(race,shipType);
		}
		gp = pieceDef.createGamePiece();
		// When the image pattern contains "front", its first occurrence is replaced with "#", for
		// example "R/Dplusfront.gif" becomes "R/Dplus#.gif", the same form as the graphics name
		// built by createGamePieceDefinition.
		if (((UnitGamePiece)gp).getImagePatternName().indexOf("front")>=0) {
			((UnitGamePiece)gp).setImagePatternName(((UnitGamePiece)gp).getImagePatternName().replaceFirst("front", "#"));
			System.err.println("STB:IMAGE:Had to replace front:"+((UnitGamePiece)gp).getImagePatternName());
		}
		// Attributes are set while the piece is frozen, and it is unfrozen before addPieceToBoard,
		// so the controller receives the piece fully filled in.
		gp.setIsFrozen(true);
		gp.setBoardLocation(location);
		if (!note.equals(""))
			gp.setNote(note);
		((UnitGamePiece)gp).setUnitType(3);
		if (!label.equals(""))
			gp.setStackPiece(label);
		if (!status.equals(""))
			((UnitGamePiece)gp).setStatus(status);
		else
			((UnitGamePiece)gp).setStatus("Normal");
		gp.setIsFrozen(false);
		this.getGameController().addPieceToBoard(gp);
		return gp;
	}


	public boolean areTeamsSupported() {
		return true;
	}

	/**
	 * server stays null until connectToFNEServer, and isConnectedToFNEServer tests only that.
	 * lastLog holds the entry number of the last server event seen. serverUsername is compared
	 * with each event's user so this client skips its own actions.
	 */
	FNEServer server;
	int lastLog;
	String serverUsername;

	public boolean isConnectedToFNEServer() {
		return server!=null;
	}

	/**
	 * Creates and connects the server object once; later calls do nothing. It returns true
	 * whatever connect did, so success can only be judged through later server calls.
	 */
	public boolean connectToFNEServer() {
		if(server == null) {
			server = new FNEServer();
			server.connect();
		}
		return true;
	}

	/**
	 * Any Throwable from the server is printed and rethrown as LoadFailedException; this includes
	 * the NullPointerException raised when no connection was made first.
	 */
	public FNEServer.GameInfo[] getGameListFromFNEServer() throws LoadFailedException {
		try {
			return server.getGameList();
		} catch(Throwable t) {
			t.printStackTrace();
			throw new LoadFailedException("Load Failed: " + t);
		}
	}

	public void logIntoFNEServer(String user,String pass,FNEServer.GameInfo info) throws LoadFailedException {
		server.login(user, pass, info.getGameId());
		serverUsername = user;
		createFleetShipAndGroupPieces(server.getFleetInfo(), server.getShipInfo());
		server.addListener(this);
		try {
			server.startEventProcessing();
		} catch(java.io.IOException e) {
			throw new LoadFailedException("Cannot read the server log", e);
		}
	}
	/**
	 * Creates fleet game pieces for the given fleet info array and the 
	 * given ship info.
	 * 
	 * @param fleetInfo the fleets to create
	 * @param shipInfo the ships and groups to put into the fleets
	 */
	public GamePiece[] createFleetShipAndGroupPieces(FNEServer.FleetInfo[] fleetInfo,FNEServer.ShipInfo[] shipInfo) {
		ArrayList list = new ArrayList();
		Hashtable tempFleetRefTable = new Hashtable();
		Hashtable groupRefTable = new Hashtable();
		//First create the fleets.
		for (int i=0;i<fleetInfo.length;i++) {
			//Now create the piece from fleet info.
			GamePieceDefinition tempPieceDef = this.getGamePieceDefUsingBreakdown(fleetInfo[i].getRaceOwner() + "/Fleet");
			// Fleet definitions are looked up by "race/Fleet" and registered on demand, so a race
			// missing from the ship info table still gets a fleet.
			System.out.println("Was able to get definition.");
			if(tempPieceDef == null) {
				tempPieceDef = addGamePieceDefinition(fleetInfo[i].getRaceOwner(),"Fleet");
			}
			GamePiece gp = tempPieceDef.createGamePiece();
			System.out.println("Created Game piece.");
			gp.setIsFrozen(true);
			gp.setLabel(fleetInfo[i].getName());
			gp.setBoardLocation(fleetInfo[i].getLocation());
			gp.setNote(fleetInfo[i].getComment());
			// The boolean overload marks this piece as a stack holder; ships use the String
			// overload, which names the stack that holds them.
			gp.setStackPiece(true);
			((UnitGamePiece)gp).setServerPieceId(fleetInfo[i].getFleetNum());
			((UnitGamePiece)gp).setUnitType(1);
			list.add(gp);
			gp.setIsFrozen(false);
			getGameController().addPieceToBoard(gp);
			// Key for the second pass: a ship's getFleetNum is matched against this fleet number.
			// Ships whose fleet was not in fleetInfo are skipped.
			tempFleetRefTable.put(new Integer(fleetInfo[i].getFleetNum()),gp);
		}

		//Now for the ships
		Hashtable tempShipRefTable = new Hashtable();
		for (int i=0;i<shipInfo.length;i++) {
			if(!shipInfo[i].isPartOfGroup()) {
				GamePiece fleet = (GamePiece)tempFleetRefTable.get(new Integer(shipInfo[i].getFleetNum()));
				if (fleet == null) 
					continue;
				GamePiece sdPiece = createPieceFromShipInfo(shipInfo[i],fleet);
				if (shipInfo[i].isGroup() && sdPiece!=null)
					groupRefTable.put(new Integer(shipInfo[i].getGroupReferenceNum()),sdPiece);
			}
		}
		//Now create ones that are in the groups or fleets.
		while (groupRefTable.size()>0) {
			Hashtable tempGroupRefTable = new Hashtable();
			for (int i=0;i<shipInfo.length;i++) {
				if(shipInfo[i].isPartOfGroup()) {
					GamePiece gpGroup = (GamePiece)groupRefTable.get(new Integer(shipInfo[i].getGroupNum()));
					if (gpGroup == null) {
						continue;
					}							
					GamePiece sdPiece = createPieceFromShipInfo(shipInfo[i],gpGroup);
					if (shipInfo[i].isGroup() && sdPiece!=null)
						tempGroupRefTable.put(new Integer(shipInfo[i].getGroupReferenceNum()),sdPiece);
				}
			}
			//Now switch out the group ref table and continue to loop until we get all the pieces.
			groupRefTable = tempGroupRefTable;
		}
		return (GamePiece[])list.toArray(new GamePiece[0]);
	}
	/**
	 * Creates a piece from a ship info object and adds it to the given stack piece.
	 * 
	 * @param shipInfo the ship or group to create
	 * @param stackPiece the fleet or group that holds the piece
	 */
	protected GamePiece createPieceFromShipInfo(FNEServer.ShipInfo shipInfo, GamePiece stackPiece) {
		//First see if we can create a game piece from it.
		GamePiece gp;
		GamePieceDefinition tempPieceDef;
		GameController gc = getGameController();
		BoardLocation trashPileLocation = new BoardLocation(0,0);
		
		//Now figure out what type of piece we need to create.
		String shipClassOrGroupName = "";
		String key  = shipInfo.getRace() + "/";
		
		if (shipInfo.isGroup())
			shipClassOrGroupName = "Group";
		else
			shipClassOrGroupName = shipInfo.getShipType();
		key += shipClassOrGroupName;		
		tempPieceDef = getGamePieceDefUsingBreakdown(key);
		if(tempPieceDef == null) {
			if (shipInfo.isGroup())
				tempPieceDef = addGamePieceDefinition(shipInfo.getRace(),"Group");
			else
				tempPieceDef = addGamePieceDefinition(shipInfo.getRace(),shipInfo.getShipType());
		}
		gp = tempPieceDef.createGamePiece();
		// Same "front" to "#" image pattern replacement as in createShipPiece, applied without the
		// log line.
		if (((UnitGamePiece)gp).getImagePatternName().indexOf("front")>=0) {
			((UnitGamePiece)gp).setImagePatternName(((UnitGamePiece)gp).getImagePatternName().replaceFirst("front", "#"));
		}
		gp.setIsFrozen(true);
		gp.setLabel(key + "-" + shipInfo.getShipNum());
		gp.setBoardLocation(stackPiece.getBoardLocation());
		gp.setNote(shipInfo.getComment());
		((UnitGamePiece)gp).setServerPieceId(shipInfo.getShipNum());
		if (shipInfo.isGroup())
			((UnitGamePiece)gp).setUnitType(2);
		else
			((UnitGamePiece)gp).setUnitType(3);
		gp.setStackPiece(stackPiece.getID());
		if (shipInfo.getStatus().equals(" "))
			((UnitGamePiece)gp).setStatus("Normal");
		if (shipInfo.getStatus().equals("C"))
			((UnitGamePiece)gp).setStatus("Crippled");
		if (shipInfo.getStatus().equals("D"))
			((UnitGamePiece)gp).setStatus("Destroyed");
		// Placement depends on the location copied from the stack. Exactly (0,0) sends the piece
		// to the discard pile. Any other location with x or y equal to 0, or beyond the board's
		// width or height, is placed off board. Example: (0,5) goes off board, (0,0) is discarded,
		// and (3,4) on a 10 by 10 board goes on the board.
		if (trashPileLocation.equals(gp.getBoardLocation()))
			gc.addPieceToDiscardPile(gp);
		else
			if (gp.getBoardLocation().x == 0 ||
				gp.getBoardLocation().y == 0 || 
				gp.getBoardLocation().x > getGameBoard().getSize().width || 
				gp.getBoardLocation().y > getGameBoard().getSize().height)
				gc.addPieceOffBoard(gp);
			else
				gc.addPieceToBoard(gp);
		gp.setIsFrozen(false);
		// The stack is told about the child only after the piece has been added and unfrozen,
		// using the ID the controller now knows.
		stackPiece.addPieceToStack(gp.getID());
		return gp;
	}

	/**
	 * Maps a status change to the matching server call for this one piece's server id; any status
	 * other than Crippled, Normal or Destroyed sends nothing. It requires a connection, since
	 * server is used without a null check.
	 */
	public void sendStatusChangeToFNEServer(UnitGamePiece gp,String oldStatus,String newStatus) {
		int[] ids = new int[]{gp.getServerPieceId()};
		if("Crippled".equals(newStatus)) {
			server.crippleShips(ids);
		} else if("Normal".equals(newStatus)) {
			server.repairShips(ids);
		} else if("Destroyed".equals(newStatus)) {
			server.destroyShips(ids);
		}
	}
	public void sendMessageToFNEServer(String message) {
		server.sendMessage(message);
	}
	/**
	 * Only fleets, unit type 1, are sent; ships and groups return without contacting the server.
	 */
	public void sendSystemChangeToFNEServer(UnitGamePiece gp, String oldSystem, String newSystem) {
		int[] ids = new int[]{gp.getServerPieceId()};
		if(gp.getUnitType() != 1)
			return;	//Only Fleets can have a system change.
		server.changeSystemForFleet(ids, newSystem);
	}
	/**
	 * Sends a fleet move to the server. Pieces without a server id (negative) and non-fleets are
	 * ignored, and so is every move while disconnected. A move of range 1 is sent as a direction 0
	 * to 5 that undoes moveLocation; longer moves send the target location.
	 */
	public void sendMoveToFNEServer(UnitGamePiece gp, BoardLocation from, BoardLocation to) {
		if(gp.getServerPieceId() < 0 || gp.getUnitType() != 1)
			return;
		if(server != null) {
			//Adjacent hexes are sent as a direction, anything further as a location.
			if(HexMapUtil.range(from,to) == 1) {
				int direction = 0;
				// Same column: a smaller y is direction 0 and a larger y is direction 3.
				if(from.x == to.x) {
					if(to.y < from.y) {
						direction = 0;
					} else
						direction = 3;
				} else {
					if(to.x > from.x) {
						if(to.y > from.y)
							direction = 2;
						else if(to.y < from.y)
							direction = 1;
						else {
							// A same-row neighbour to the right depends on column parity. From odd
							// column (3,5) to (4,5) it is direction 2; from even column (4,5) to
							// (5,5) it is direction 1. moveLocation maps both back to the same
							// target.
							if((from.x & 1) == 1)
								direction = 2;
							else
								direction = 1;
						}
					} else {
						if(to.y > from.y)
							direction = 4;
						else if(to.y < from.y)
							direction = 5;
						else {
							// Mirror case on the left: odd columns give 4 and even columns give 5,
							// again matching moveLocation.
							if((from.x & 1) == 1)
								direction = 4;
							else
								direction = 5;
						}
					}
				}
				server.moveFleet(gp.getServerPieceId(),direction);
			} else {
				server.moveFleet(gp.getServerPieceId(),to);
			}
		}
	}

	/**
	 * Applies one server log entry locally. lastLog is updated before the username check, so this
	 * client's own entries still advance it. Entries are dispatched by type: STRATMOVE moves a
	 * fleet to a location, MOVE moves it one hex in a direction, CRIPPLE and REPAIR change a
	 * ship's status, OWNER captures a hex, and CHATLOG is shown in the chat. Any other type is
	 * ignored. Pieces are found by their server_piece_id attribute.
	 */
	public void processEvent(FNEServer.FNEServerEvent serverEvent) {
		lastLog = serverEvent.getEntryNum();
		System.out.println("STBTMP - FNEGamePlugin.processEvent - event is /" + serverEvent.toString() + "/");
		if(serverUsername != null && serverUsername.equals(serverEvent.getUsername()))
			return;	//This event occurred on this client so it doesn't care anymore.
		if("STRATMOVE".equals(serverEvent.getType())) {
			FNEServer.StrategicMovementEvent sme = (FNEServer.StrategicMovementEvent)serverEvent;
			Vector pieces = getGameController().findGamePieceExistsByAttribute("server_piece_id",new Integer(sme.getFleetId()),255);
			for(int e = 0;e < pieces.size();e++) {
				notifyMovement((UnitGamePiece)pieces.elementAt(e),sme.getLocation(),sme.getUsername());
			}
		} else if("MOVE".equals(serverEvent.getType())) {
			FNEServer.MovementEvent me = (FNEServer.MovementEvent)serverEvent;
			Vector pieces = getGameController().findGamePieceExistsByAttribute("server_piece_id",new Integer(me.getFleetId()),255);
			System.out.println("STBTMP - FNEGamePlugin.processEvent - Number of pieces is " + pieces.size());
			for(int e = 0;e < pieces.size();e++) {
				UnitGamePiece gp = (UnitGamePiece)pieces.elementAt(e);
				// The target is computed from each piece's current location, so applying the same
				// MOVE entry twice would move the fleet two hexes.
				BoardLocation bl = moveLocation(gp.getBoardLocation(),me.getDirection());
				System.out.println("STBTMP - FNEGamePlugin.processEvent - Game piece ID is " + gp.getID());
				System.out.println("STBTMP - FNEGamePlugin.processEvent - Game piece UnitType is " + gp.getUnitType());
				notifyMovement((UnitGamePiece)pieces.elementAt(e),bl,me.getUsername());
			}
		} else if("CRIPPLE".equals(serverEvent.getType())) {
			FNEServer.CrippleShipEvent cse = (FNEServer.CrippleShipEvent)serverEvent;
			Vector pieces = getGameController().findGamePieceExistsByAttribute("server_piece_id",new Integer(cse.getShipId()),255);
			System.out.println("STBTMP - FNEGamePlugin.processEvent - Number of pieces is " + pieces.size());
			for(int e = 0;e < pieces.size();e++) {
				notifyStatusChange((UnitGamePiece)pieces.elementAt(e),"Crippled",cse.getUsername());
			}
		} else if("REPAIR".equals(serverEvent.getType())) {
			FNEServer.RepairShipEvent rse = (FNEServer.RepairShipEvent)serverEvent;
			Vector pieces = getGameController().findGamePieceExistsByAttribute("server_piece_id",new Integer(rse.getShipId()),255);
			for(int e = 0;e < pieces.size();e++) {
				notifyStatusChange((UnitGamePiece)pieces.elementAt(e),"Normal",rse.getUsername());
			}
		} else if("OWNER".equals(serverEvent.getType())) {
			FNEServer.SetHexOwnershipEvent she = (FNEServer.SetHexOwnershipEvent)serverEvent;
			System.out.println("change hex owner for " + she.getLocation() + " to " + she.getRace());
			// Both flags are false, so the capture is neither rebroadcast to other clients nor
			// sent back to the server it came from.
			changeHexOwner(she.getLocation(),she.getRace(),false,false);
		} else if("CHATLOG".equals(serverEvent.getType())) {
			FNEServer.ChatLogEvent cle = (FNEServer.ChatLogEvent)serverEvent;
			getGamePanel().appendNickText(cle.getUsername(),cle.getComment() + "\n");
		}
	}

	/**
	 * Returns the neighbouring hex in direction 0 to 5 on an offset-column grid: 0 is y-1 and 3 is
	 * y+1. Directions 1 and 5 step right and left and also move up one row only from odd columns;
	 * directions 2 and 4 step right and left and also move down one row only from even columns.
	 * Example: from (3,5), direction 1 gives (4,4); from (4,5) it gives (5,5). Any other direction
	 * value returns a new location equal to the input.
	 */
	public static BoardLocation moveLocation(BoardLocation loc,int direction) {
		int gx,gy;
		gx = loc.x;
		gy = loc.y;
		if(direction == 0) {
			gy--;
		}
		if(direction == 5) {
			if(gx % 2 == 1)
				gy--;
			gx--;
		}
		if(direction == 1) {
			if(gx % 2 == 1)
				gy--;
			gx++;
		}
		if(direction == 3) {
			gy++;
		}
		if(direction == 4) {
			if(gx % 2 == 0)
				gy++;
			gx--;
		}
		if(direction == 2) {
			if(gx % 2 == 0)
				gy++;
			gx++;
		}
		return new BoardLocation(gx,gy);
	}
	
	/**
	 * Moves a fleet and everything stacked in it by feeding the controller one PIECE_UPDATE per
	 * piece on "boardLocation", each marked non-local and stamped with the server user. Only unit
	 * type 1 is handled, so a MOVE that matches a ship or group id does nothing. Ids the
	 * controller no longer knows are skipped.
	 */
	protected void notifyMovement(UnitGamePiece gp,BoardLocation loc,String sentBy) {
		System.out.println("STBTMP - FNEGamePlugin.notifyMovement - " + gp.toString() + " - " + loc.toString());
		if(gp.getUnitType() == 1) {
			Vector stack = gp.getAllStackPieceIds();
			if(stack == null)
				stack = new Vector();
			// The fleet's own ID is appended so the holder moves along with its contents; a null
			// stack list is replaced first so a fleet with no ships still moves.
			stack.addElement(gp.getID());
			for(int s = 0;s < stack.size();s++) {
				UnitGamePiece gp2 = (UnitGamePiece)getGameController().getGamePiece((String)stack.elementAt(s));
				if(gp2 != null) {
					PieceEvent pev = new PieceEvent(gp2.getAttributeObject(),PieceEvent.PIECE_UPDATE,"boardLocation",gp2.getBoardLocation(),loc);
					pev.setSentBy(sentBy);
					pev.setLocal(false);
					getGameController().processEvent(pev);
				}
			}
		}
	}
	
	/**
	 * Only single ships, unit type 3, receive remote status changes; the event carries the old and
	 * new status the same way notifyMovement carries locations.
	 */
	protected void notifyStatusChange(UnitGamePiece gp,String status,String sentBy) {
		if(gp.getUnitType() == 3) {
			PieceEvent pev = new PieceEvent(gp.getAttributeObject(),PieceEvent.PIECE_UPDATE,"status",gp.getStatus(),status);
			pev.setSentBy(sentBy);
			pev.setLocal(false);
			getGameController().processEvent(pev);
		}
	}
    /**
     * Announces the board's current turn phase in the phase style; it does nothing when no board
     * is loaded.
     */
    protected void echoPhase() {
    	FNEGameBoard gb = (FNEGameBoard)getGameBoard();
    	if(gb==null)
    		return;
    	echoMessage("Phase "+gb.getCurrentTurnPhase().toUserString()+": ",PHASE_ANNOUNCE_STYLE);
    }
    /**
     * The event object must be the BoardLocation of the reorganized hex; only a chat announcement
     * is produced here.
     */
    protected void processManageFleet(GamePluginEvent pe) {
    	BoardLocation loc = (BoardLocation)pe.getObject();

    	echoMessage(
    			"Fleet reorganization has occurred in hex "+
    			getGameBoard().formatBoardLocation(loc), FNEGamePlugin.PHASE_ANNOUNCE_STYLE);
    }
    /**
     * Phase changes are only allowed in player mode; the board advances first so echoPhase reports
     * the new phase.
     */
    public void nextPhase() {
    	FNEGameBoard gb = (FNEGameBoard)getGameBoard();
    	if(!isInPlayerMode()) return;
    	gb.nextPhase();
    	echoPhase();
    }
    public void previousPhase() {
    	FNEGameBoard gb = (FNEGameBoard)getGameBoard();
    	if(!isInPlayerMode()) return;
    	gb.previousPhase();
    	echoPhase();
    }

	/**
	 * Payload for ADD_FACTION, REMOVE_FACTION and SYNC_FACTION; it is Serializable because it
	 * travels inside plugin events to other clients.
	 */
	public static class FactionEvent implements Serializable {
		FactionInfo faction;
		
		public FactionEvent(FactionInfo faction) {
			this.faction = faction;
		}
		
		public FactionInfo getFaction() {
			return faction;
		}
	}
	
	/**
	 * Payload for CHANGE_HEXOWNER, pairing the hex with its new owner.
	 */
	public static class ChangeOwnership implements Serializable {
		BoardLocation location;
		String owner;
		
		public ChangeOwnership(BoardLocation location,String owner) {
			this.location = location;
			this.owner = owner;
		}
		
		public BoardLocation getLocation() {
			return location;
		}
		
		public String getOwner() {
			return owner;
		}
	}
	
	/**
	 * Adds the planet id within the hex; fired by changePlanetOwner under CHANGE_PLANETOWNER.
	 */
	public static class ChangePlanetOwnership extends ChangeOwnership {
		String planetId;
		
		public ChangePlanetOwnership(BoardLocation location,String planetId,String owner) {
			super(location,owner);
			this.planetId = planetId;
		}
		
		public String getPlanetId() {
			return planetId;
		}
	}

	public static class UpdatePlanet implements Serializable {
		BoardLocation location;
		PlanetInfo planet;
		
		public UpdatePlanet(BoardLocation location,PlanetInfo planet) {
			this.location = location;
			this.planet = planet;
		}
		
		public BoardLocation getLocation() {
			return location;
		}
		
		public PlanetInfo getPlanet() {
			return planet;
		}
	}

	/**
	 * Replays an event from another client after the parent has handled it. Every branch passes
	 * isNew false, so applying a received change never broadcasts it again. The event object must
	 * be the payload class that matches the type, because each branch casts it directly.
	 */
	public void pluginEvent(GamePluginEvent pe) {
		super.pluginEvent(pe);

		if (CREATE_BATTLE_HEX.equals(pe.getType())) {
			BattleHexEvent bhe = (BattleHexEvent)pe.getObject();
			// The creating client has already fired CREATE_BATTLE_HEX, so the view is built with
			// isNew false and only the chat announcement names who created it.
			BattleHex hex = createBattleHex(bhe.getLoc(), bhe.getSystem());
	    	resolveBattleHex(hex, false);
	    	sendMessage(getBattleHexMessagePrefix(hex)+"Created by " + pe.getSentBy() + ".", BATTLEBOARD_STYLE);
		} else if (CHANGE_HEXOWNER.equals(pe.getType())) {
			ChangeOwnership co = (ChangeOwnership)pe.getObject();
			changeHexOwner(co.getLocation(),co.getOwner(),false,false);
		} else if (ADD_FACTION.equals(pe.getType())) {
			addFaction(((FactionEvent)pe.getObject()).getFaction(),false);
		} else if (REMOVE_FACTION.equals(pe.getType())) {
			removeFaction(((FactionEvent)pe.getObject()).getFaction(),false);
		} else if (SYNC_FACTION.equals(pe.getType())) {
			syncFaction(((FactionEvent)pe.getObject()).getFaction(),false);
		} else if (BATTLE_ORDERS.equals(pe.getType())) {
			BattleOrders object = (BattleOrders)pe.getObject();
			System.out.println("FNEGamePlugin:pluginEvent:Battle Orders received.");
			assignBattleOrders(pe.getSentBy(),object.getBoardLocation(), object.getSystem(), object.getSide(), object.getBattleOrders());
		} else if (STATE_CHANGE_REQUEST.equals(pe.getType())) {
			StateChangeRequest object = (StateChangeRequest)pe.getObject();
			markBattleStateRequest(object.getLoc(), object.getSystem(), object.getPlayingSide(), object.getStateRequested());
		} else if (VBIR_CHANGE_EVENT.equals(pe.getType())) {
			VBIRChangeEvent object = (VBIRChangeEvent)pe.getObject();
			// The hex must already exist on this client; a VBIR change for an unknown hex throws
			// NullPointerException here.
			BattleHex hex = (BattleHex)battleHexes.get(BattleHex.getKey(object.getLoc(), object.getSystem()));
			hex.setVbir(object.getVBIR());
			((FNEGamePanel)getGamePanel()).changeVBIR(hex);
		} else if (ADD_BATTLE_BOARD.equals(pe.getType())) {
			BattleBoardEvent bbe = (BattleBoardEvent) pe.getObject();
			addBattleBoard(bbe.getLoc(), bbe.getSystem(), bbe.getSide(), pe.getSentBy(), false, false);
		} else if (ADD_SHIPS_TO_BATTLE.equals(pe.getType())) {
			AddShipsToBattleEvent object = (AddShipsToBattleEvent)pe.getObject();
			addShipsToBattle(object.getLoc(), object.getSystem(), object.getSide(), object.getPieces(getGameController()), false);
		} else if (REMOVE_SHIPS_FROM_BATTLE.equals(pe.getType())) {
			RemoveShipsFromBattleEvent object = (RemoveShipsFromBattleEvent)pe.getObject();
			removeShipsFromBattle(object.getLoc(), object.getSystem(), object.getSide(), object.getPieces(getGameController()), false);
		} else if (REMOVE_BATTLE_BOARD.equals(pe.getType())) {
			BattleBoardEvent bbe = (BattleBoardEvent) pe.getObject();
			removeBattleBoard(bbe.getLoc(), bbe.getSystem(), bbe.getSide(), pe.getSentBy(), false, false);
		} else if (MANAGE_FLEET.equals(pe.getType())) {
			processManageFleet(pe);
		}
	}

	/**
	 * Get-or-create; getBattleHex builds the map first when it is null, so the put below never
	 * sees a null map. Creating does not fire any event, and resolveBattleHex does that when
	 * needed.
	 */
	public BattleHex createBattleHex(BoardLocation loc, String system) {
		BattleHex battleHex = getBattleHex(loc, system);
		if (battleHex == null) {
			battleHex = new BattleHex(loc, system);
			battleHexes.put(battleHex.getKey(),battleHex);
		}
		return battleHex;
	}
	
	/**
	 * Key lookup by location and system; as a side effect it creates the empty map on first use.
	 */
	public BattleHex getBattleHex(BoardLocation location, String system) {
		BattleHex battleHex = null;
		if (battleHexes == null)
			battleHexes = new HashMap();
		String key = BattleHex.getKey(location, system);
		return (BattleHex)battleHexes.get(key);
	}
	
	/**
	 * Unlike getBattleHex this never creates the map; a null map simply means no hex is being
	 * played.
	 */
	public boolean isBattleHexBeingPlayed(BoardLocation location,String system) {
		if (battleHexes==null) 
			return false;
		else {
			BattleHex hex = (BattleHex)battleHexes.get(BattleHex.getKey(location,system));
			if (hex==null) {
				return false;
			} else {
				return true;
			}
		}
	}
	
	/**
	 * Drops every battle hex; the next getBattleHex call starts an empty map. No views or events
	 * are touched.
	 */
	public void clearBattleHexes() {
		this.battleHexes = null;
	}

	public void resolveBattleHex(BoardLocation location, String system) {
		resolveBattleHex(location, system, true);
	}

	/**
	 * A hex that is missing is created and resolved with the caller's isNew, so the creating
	 * client announces it. An existing hex is always resolved with false, so resolving it again
	 * never fires a second CREATE_BATTLE_HEX.
	 */
	public void resolveBattleHex(BoardLocation location, String system, boolean isNew) {
		BattleHex battleHex = getBattleHex(location, system);
		if (battleHex == null) {
			BattleHex hex = createBattleHex(location,system);
			resolveBattleHex(hex, isNew);
		} else
			resolveBattleHex(battleHex, false);
	}

	/**
	 * Builds the battle view on the panel before broadcasting, so the local view exists whether or
	 * not other clients respond.
	 */
	public void resolveBattleHex(BattleHex battleHex, boolean isNew) {
		((FNEGamePanel)getGamePanel()).createBattleView(battleHex,isNew);
    	if (isNew)
    		fireGamePluginEvent(CREATE_BATTLE_HEX, new BattleHexEvent(battleHex));
	}

	/**
	 * The hex must already exist, or a RuntimeException is thrown. addSide returns the name the
	 * panel shows, which is passed to the panel, while the broadcast event carries the requested
	 * sideName, so each receiving client calls addSide itself.
	 */
	public void addBattleBoard(BoardLocation location, String system, String sideName, String playerName, boolean isRealBoard, boolean isNew) {
		BattleHex bh = getBattleHex(location,system);
		if (bh == null) {
			throw new RuntimeException("Somehow a board was attempted to be added to a non-existent combat hex.");
		}
		String newName = bh.addSide(sideName,playerName);
		((FNEGamePanel)getGamePanel()).addBattleBoard(bh,newName,isRealBoard);
    	if (isNew)
    		fireGamePluginEvent(ADD_BATTLE_BOARD, new BattleBoardEvent(bh,sideName));
	}

	/**
	 * Both the hex and the named side must exist. New ships always go to the side's "reserve"
	 * position, and the event carries piece IDs that the receiver resolves through its own
	 * controller.
	 */
	public void addShipsToBattle(BoardLocation location, String system, String side, UnitGamePiece[] pieces, boolean isNew) {
		BattleHex bh = getBattleHex(location,system);
		if (bh == null) {
			throw new RuntimeException("Somehow ships were attempted to be added to a non-existent combat hex.");
		} else if (bh.getSide(side) == null) {
			throw new RuntimeException("Somehow ships were attempted to be added to a non-existent side of a combat hex.");
		}
		bh.getSide(side).addShipsToPosition("reserve", Arrays.asList(pieces));
		((FNEGamePanel)getGamePanel()).addShipsToBattle(bh, side, pieces);
    	if (isNew)
    		fireGamePluginEvent(ADD_SHIPS_TO_BATTLE, new AddShipsToBattleEvent(bh, side, pieces));
	}

	/**
	 * A failed removeSide is only logged; the panel is still told to remove the board and the
	 * event is still fired. When the last side is gone the hex leaves the map and its view is
	 * removed, so a later createBattleHex for the same location and system starts fresh.
	 */
	public void removeBattleBoard(BoardLocation location, String system, String side, String playerName, boolean isRealBoard, boolean isNew) {
		System.out.println("STBTMP:removeBattleBoard:removing board "+this.getGameBoard().formatBoardLocation(location)+" side "+side);
		BattleHex bh = getBattleHex(location,system);
		if (bh == null) {
			throw new RuntimeException("Somehow a board was attempted to be removed from a non-existent combat hex.");
		}
		System.out.println("STBTMP:removeBattleBoard:sides before removal "+bh.getNumSides());
		if(!bh.removeSide(side)) {
			System.out.println("STBTMP:removeBattleBoard:Removal of side from hex failed.");
		}
		((FNEGamePanel)getGamePanel()).removeBattleBoard(bh,side);
    	if (isNew)
    		fireGamePluginEvent(REMOVE_BATTLE_BOARD, new BattleBoardEvent(bh,side));
    	System.out.println("STBTMP:removeBattleBoard:sides after removal "+bh.getNumSides());
		//Do a check to see if the battle hex has any more battle boards associated with it.
		if (bh.getNumSides() == 0) {
			battleHexes.remove(bh.getKey());
			((FNEGamePanel)getGamePanel()).removeBattleView(bh);
		}
	}

	/**
	 * Mirror of addShipsToBattle: the hex and the side must exist, and the pieces are removed from
	 * the side before the panel is updated.
	 */
	public void removeShipsFromBattle(BoardLocation location, String system, String side, UnitGamePiece[] pieces, boolean isNew) {
		BattleHex bh = getBattleHex(location,system);
		if (bh == null) {
			throw new RuntimeException("Somehow ships were attempted to be removed from a non-existent combat hex.");
		} else if (bh.getSide(side) == null) {
			throw new RuntimeException("Somehow ships were attempted to be removed from a non-existent side of a combat hex.");
		}
		bh.getSide(side).removeShips(Arrays.asList(pieces));
		((FNEGamePanel)getGamePanel()).removeShipsFromBattle(bh, side, pieces);
    	if (isNew)
    		fireGamePluginEvent(REMOVE_SHIPS_FROM_BATTLE, new RemoveShipsFromBattleEvent(bh, side, pieces));
	}

	/**
	 * Default for local callers: broadcast to other clients and update the server.
	 */
	public void changeHexOwner(BoardLocation location,String owner) {
		changeHexOwner(location,owner,true);
	}
	public void changeHexOwner(BoardLocation location,String owner,boolean isNew) {
		changeHexOwner(location,owner,isNew,true);
	}
    /**
     * The board is updated first, then other clients through the event, then the server only while
     * connected. Remote replays pass false for both flags so the change is not echoed.
     */
    public void changeHexOwner(BoardLocation location,String owner,boolean isNew,boolean updateServer) {
    	((FNEGameBoard)getGameBoard()).changeHexOwner(location,owner);
    	if(isNew) 
	    	fireGamePluginEvent(CHANGE_HEXOWNER,new ChangeOwnership(location,owner));
    	if(updateServer) {
    		if(isConnectedToFNEServer()) {	//Only bother updating the server if we are connected.
    			server.captureHex(location,owner);
    		}
    	}
    }

    /**
     * Local entry points pass isNew true; pluginEvent calls the two-argument forms with false.
     */
    public void addFaction(FactionInfo faction) {
    	addFaction(faction,true);
    }
    public void addFaction(FactionInfo faction,boolean isNew) {
    	((FNEGameBoardAttributes)getGameBoard().getBoardAttributeObject()).addFaction(faction);
    	if(isNew)
    		fireGamePluginEvent(ADD_FACTION,new FactionEvent(faction));
    }
    public void removeFaction(FactionInfo faction) {
    	removeFaction(faction,true);
    }
    public void removeFaction(FactionInfo faction,boolean isNew) {
    	((FNEGameBoardAttributes)getGameBoard().getBoardAttributeObject()).removeFaction(faction);
    	if(isNew)
    		fireGamePluginEvent(REMOVE_FACTION,new FactionEvent(faction));
    }
    public void syncFaction(FactionInfo faction) {
    	syncFaction(faction,true);
    }
    /**
     * A faction not known by name is added without firing ADD_FACTION, because the SYNC_FACTION
     * event below already carries it. A known faction that is the same object needs no copy;
     * otherwise the stored record is updated in place through sync, so existing references to it
     * stay valid.
     */
    public void syncFaction(FactionInfo faction,boolean isNew) {
    	FactionInfo storedFaction = ((FNEGameBoardAttributes)getGameBoard().getBoardAttributeObject()).getFaction(faction.getName());
    	if(storedFaction == null) {
    		addFaction(faction,false);
    	} else {
    		if(storedFaction != faction)
    			storedFaction.sync(faction);
    	}
    	if(isNew)
    		fireGamePluginEvent(SYNC_FACTION,new FactionEvent(faction));
    }

    public void changePlanetOwner(BoardLocation location,String id,String owner) {
    	changePlanetOwner(location,id,owner,true);
    }
    /**
     * The board changes the planet's owner before the event is fired, matching changeHexOwner's
     * order.
     */
    public void changePlanetOwner(BoardLocation location,String id,String owner,boolean isNew) {
    	((FNEGameBoard)getGameBoard()).changePlanetOwner(location,id,owner);
    	if(isNew)
    		fireGamePluginEvent(CHANGE_PLANETOWNER,new ChangePlanetOwnership(location,id,owner));
    }

    public String getUniqueFleetName(String race,String nameBase) {
    	return getUniqueFleetName(race,nameBase,0);
    }
    /**
     * Appends "_num" until no fleet of the same race uses the label. Example: with fleets "Alpha"
     * and "Alpha_1" present, the first call finds "Alpha" and recurses with 1, finds "Alpha_1" and
     * recurses with 2, and returns "Alpha_2". Fleets of other races and non-fleet pieces never
     * conflict.
     */
    public String getUniqueFleetName(String race,String nameBase,int num) {
    	String name = nameBase;
    	if(num != 0)
    		name = nameBase + "_" + num;
    	Filter fil = GamePieceAttributes.createAttributeFilter("Label",name).and(GamePieceAttributes.createAttributeFilter("unit_type",new Integer(UnitGamePieceAttributes.FLEET_PIECE))).and(GamePieceAttributes.createAttributeFilter("race",race));
    	Vector pcs = getGameController().filterGamePiecesByFilter((GamePiece[])getGameBoard().getGamePieces(false).toArray(new GamePiece[0]),fil);
    	for(int p = 0;p < pcs.size();p++) {
    		GamePiece gp = (GamePiece)pcs.elementAt(p);
    		// The filter already selects on Label, but the exact equals test here is what decides
    		// whether the name is taken.
    		if(gp.getLabel().equals(name))
    			return getUniqueFleetName(race,nameBase,num + 1);
    	}
    	return name;
    }
    
    /**
     * Creates an empty fleet stack at loc under a unique label and adds it to the board; the
     * server, when asked and connected, is told with the name as given. A negative id from the
     * server is not stored, so the piece keeps its default id and sendMoveToFNEServer then skips
     * its moves. Returns the controller ID of the new piece.
     */
    public String createFleet(String race,String name,BoardLocation loc,boolean updateServer) {
		GamePieceDefinition pieceDef = this.getGamePieceDefUsingBreakdown(race + "/Fleet");
		String uniqueName = getUniqueFleetName(race,name);
		if(pieceDef == null) {
			pieceDef = addGamePieceDefinition(race,"Fleet");
		}
		GamePiece newPiece = pieceDef.createGamePiece();
		newPiece.setLabel(uniqueName);
		newPiece.setBoardLocation(loc);
		newPiece.setStackPiece(true);
		((UnitGamePiece)newPiece).setUnitType(1);
		this.getGameController().addPieceToBoard(newPiece);
		if(updateServer) {
			if(isConnectedToFNEServer()) {
				int serverId = server.createFleet(race,name,loc,"");
				if(serverId >= 0)
					((UnitGamePiece)newPiece).setServerPieceId(serverId);
			}
		}
        return newPiece.getID();
    }
    public String[] getPlayableSides() {
    	return new String[]{};
    }
    /**
     * Returns the index of side in getPlayableSides or -1. Here the list is empty, so every side
     * gives -1; the RuntimeException is only reachable when an override returns null.
     */
    public int getSideNumber(String side) {
    	String[] sides = getPlayableSides();
    	if(sides == null) {
    		throw new RuntimeException("There are no sides to this game.");
    	}
    	for(int s = 0;s < sides.length;s++) {
    		if(sides[s].equals(side))
    			return s;
    	}
    	return -1;
    }
    public String createFleet(String race,String name,BoardLocation loc) {
    	return createFleet(race,name,loc,true);
    }
    /**
     * The local name changes only when it differs, but the server rename is sent whenever the
     * piece exists and a connection is open, even if the name did not change. An unknown id does
     * nothing.
     */
    public void updateFleetName(String id,String newName) {
    	UnitGamePiece gp = (UnitGamePiece)getGameController().getGamePiece(id);
		boolean isUpdated = false;
		if(gp == null) {
			isUpdated = true;
		} else {
			isUpdated = !newName.equals(gp.getPieceName());
			if(isUpdated) {
				gp.setPieceName(newName);
			}
		}
    	if(gp != null && isConnectedToFNEServer()) {
    		server.renameFleet(gp.getServerPieceId(),newName);
    	}
    }
    /**
     * An unknown ID is ignored; otherwise the controller moves the piece to the discard pile.
     */
    public void removeFleet(String piece) {
    	GamePiece gp = getGameController().getGamePiece(piece);
    	if(gp != null) {
    		getGameController().movePieceToDiscardPile(gp);
    	}
    }

    public String splitFleet(String race,String sourceFleetID,String newFleetName,ArrayList shipsToMove) {
    	return splitFleet(race,sourceFleetID,newFleetName,shipsToMove,true);
    }
    /**
     * Creates the new fleet in the source fleet's hex and then moves the listed ship IDs into it,
     * with the same server flag for both steps. Returns null when the source fleet is unknown, and
     * the new fleet's ID otherwise.
     */
    public String splitFleet(String race,String sourceFleetID,String newFleetName,ArrayList shipsToMove,boolean updateServer) {
    	UnitGamePiece fleet = (UnitGamePiece)getGameController().getGamePiece(sourceFleetID);
    	if(fleet == null)
    		return null;
    	String newID = createFleet(race,newFleetName,fleet.getBoardLocation(),updateServer);
    	moveShipsToFleet(sourceFleetID,newID,shipsToMove,updateServer);
    	return newID;
    }
    /**
     * Moves ships, given by piece ID, from one fleet stack to another. The target and the list are
     * required; a missing source is tolerated and only skips the removal. Server ids are collected
     * in list order for one reassignShipsToFleet call; a position whose piece is unknown stays 0.
     * Example: moving ships with server ids 5 and 9 into a fleet with server id 2 sends [5, 9] and
     * 2.
     */
    protected void moveShipsToFleet(String source,String target,ArrayList shipsToMove,boolean updateServer) {
    	UnitGamePiece source_gp = (UnitGamePiece)getGameController().getGamePiece(source);
    	UnitGamePiece target_gp = (UnitGamePiece)getGameController().getGamePiece(target);
    	if(target_gp == null || shipsToMove == null)
    		return;
    	int target_id = target_gp.getServerPieceId();
    	int[] shipIds = null;
    	if(target_gp != null && shipsToMove != null) {
    		if(updateServer)
    			shipIds = new int[shipsToMove.size()];
	    	for(int s = 0;s < shipsToMove.size();s++) {
	    		UnitGamePiece gp = (UnitGamePiece)getGameController().getGamePiece((String)shipsToMove.get(s));
	    		// Removal from the source runs even when the ship piece itself cannot be found, so
	    		// a stale ID is still dropped from the source stack.
	    		if(source_gp != null)
	    			source_gp.removeFromStack((String)shipsToMove.get(s));
	    		if(gp != null) {
	    			if(shipIds != null)
	    				shipIds[s] = gp.getServerPieceId();
		    		gp.setStackPiece(target);
		    		target_gp.addPieceToStack(gp.getID());
	    		}
	    	}
	    	if(updateServer && isConnectedToFNEServer() && shipIds != null)
	    		server.reassignShipsToFleet(shipIds,target_id);
    	}
    }
    public void moveShipsToFleet(String source,String target,ArrayList shipsToMove) {
    	moveShipsToFleet(source,target,shipsToMove,true);
    }

    /**
     * The hex must exist, or this throws NullPointerException; an unknown side is ignored.
     * Existing orders are cleared before the new ones are set, so orders are replaced rather than
     * merged, and the panel then redraws that side.
     */
    public void assignBattleOrders(String playerName, BoardLocation location,String system, String side,Hashtable orders) {
    	BattleHex bh = (BattleHex)battleHexes.get(BattleHex.getKey(location, system));
    	BattleHex.Side battleSide = bh.getSide(side);
    	if (battleSide != null) {
        	battleSide.clearOrders();
        	System.out.println("FNEGamePlugin:assignBattleOrders:Assigning the orders in the hex.");
        	battleSide.setOrders(orders);
        	System.out.println("FNEGamePlugin:assignBattleOrders:Assigning the orders on the board.");
        	((FNEGamePanel)getGamePanel()).assignBattleOrders(bh, side);
    	}
	}
	/**
	 * Records one side's requested state on the hex, creating the hex if this client has not seen
	 * it, then updates the panel. The named side must exist. Once every side is ready the state
	 * changes, and this client sends the orders for each side it plays other than the requesting
	 * one, so the requester's orders are not sent twice.
	 */
	public void markBattleStateRequest(BoardLocation loc,String system,String playingSide,String stateRequested) {
		//Lets mark that the state has been requested from the combat hex.
		BattleHex bh = getBattleHex(loc,system);
		if (bh == null) {
			System.err.println("For some reason, we had to create the battle hex for "+loc.toString()+"/"+system);
			bh = createBattleHex(loc,system);
		}
		bh.getSide(playingSide).setAskedState(BattleBoardState.getStateByDesc(stateRequested));

    	((FNEGamePanel)getGamePanel()).markBattleStateRequest(loc, system, playingSide, stateRequested);
    	if (bh.isReadyToChangeState()) {
    		changeBattleState(bh);
    		//Now send the orders for each side that this user controls.
    		System.out.println("FNEGamePlugin:markBattleStateRequest:User is "+GUB.getGUB().getUserName());
    		Iterator iter = bh.getSideIterator();
    		while(iter.hasNext()) {
    			BattleHex.Side side = (BattleHex.Side)iter.next();
    			System.out.println("FNEGamePlugin:markBattleStateRequest:Side "+side.getName()+" player "+side.getPlayer()+".");
    			if (side.getPlayer().equals(GUB.getGUB().getUserName())) {
    				if (!side.getName().equals(playingSide))
    					sendAllBattleOrders(bh,side.getName());
    			}
    		}
    	}
	}
	/**
	 * The asked states are cleared right after the change so the next round of requests starts
	 * empty; the announcement is sent with false as its third argument.
	 */
	public void changeBattleState(BattleHex battleHex) {
		battleHex.changeState();
		battleHex.clearStates();
		((FNEGamePanel)this.getGamePanel()).changeBattleState(battleHex);
    	sendMessage(this.getBattleHexMessagePrefix(battleHex)+"State has changed to "+battleHex.getState().getDescription()+".", FNEGamePlugin.BATTLEBOARD_STYLE,false);
    }
    /**
     * Example output: "BattleHex:<formatted hex>,Sys:" or, when the system is null or empty,
     * just "BattleHex:<formatted hex>:".
     */
    private String getBattleHexMessagePrefix(BattleHex hex) {
        String output = "BattleHex:"+this.getGameBoard().formatBoardLocation(hex.getLoc());
        if (hex.getSystem() != null && !hex.getSystem().equals(""))
        	output += ","+hex.getSystem();
        output += ":";
    	return output;
    }

	/**
	 * The side must exist on the hex; its orders are taken from the hex and broadcast under the
	 * side's own name.
	 */
	public void sendAllBattleOrders(BattleHex bh, String side) {
		BattleHex.Side b_side = bh.getSide(side);
		this.sendBattleOrders(bh.getLoc(),bh.getSystem(), b_side.getName(),bh.getOrders(b_side));
	}
	
	/**
	 * The Hashtable is flattened into a string by BattleOrders before it is sent, so keys and
	 * values must be Strings.
	 */
	public void sendBattleOrders(BoardLocation location, String system, String side,Hashtable orderHash) {
		fireGamePluginEvent(BATTLE_ORDERS, new BattleOrders(orderHash,location,system,side));
	}
	/**
	 * Broadcasts this side's request and then checks readiness locally too, so the sender changes
	 * state and sends its orders as soon as its own request completes the set.
	 */
	public void sendStateChangeRequest(BattleHex hex, BattleHex.Side side) {
		fireGamePluginEvent(STATE_CHANGE_REQUEST, new StateChangeRequest(hex.getLoc(), hex.getSystem(), side.getName(), side.getAskedState().getDescription()));
		if (hex.isReadyToChangeState()) {
			changeBattleState(hex);
			sendAllBattleOrders(hex, side.getName());
		}
	}

	/**
	 * Rolls one die and maps it to a modifier: 1 gives -2, 2 gives -1, 3 and 4 give 0, 5 gives +1
	 * and 6 gives +2. The roll and the result are announced, applied to the hex and panel, then
	 * broadcast; receivers apply the stored vbir without rolling again.
	 */
	public void setVBIR(BattleHex hex) {
		int rolls[] = Util.rollDice(1,6);
		int vbir = 0;
		int roll = rolls[0];
		switch(roll) {
			case 1:
				vbir -= 2;
				break;
			case 2:	
				vbir--;
				break;
			case 5:
				vbir++;
				break;
			case 6:
				vbir += 2;
				break;
			default:
		}
		hex.setVbir(vbir);
		sendMessage("A " + roll + " was rolled for a vbir of " + vbir, "Roll Dice");
		((FNEGamePanel)this.getGamePanel()).changeVBIR(hex);
    	fireGamePluginEvent(VBIR_CHANGE_EVENT, new VBIRChangeEvent(hex, roll,vbir));
	}
	/**
	 * Rolls one die and adds bir. A total of 0 or less gives 10 percent, 16 or more gives 50
	 * percent, and anything between gives 10 percent plus 2.5 percent per point, which meets both
	 * ends. Example: roll 4 with bir 2 gives 6, so 0.25; with compot 20 and adjustment 1 the
	 * damage is 6.0. The result is only announced, shown truncated to an int, and no piece or hex
	 * is changed.
	 */
	public void rollForDamage(BattleHex hex, String side, int compot, int bir, int compotAdjustment, String comment) {
		int rolls[] = Util.rollDice(1,6);
		int bir_total = rolls[0] + bir;
		double damage_perc = 0.10d;
		if (bir_total <= 0)
			damage_perc = 0.10d;
		else if (bir_total >= 16)
			damage_perc = 0.50d;
		else
			damage_perc += (bir_total*0.025d);
		double damage = damage_perc * (double)compot + (double)compotAdjustment;
		sendMessage("BattleHex:"+getGameBoard().formatBoardLocation(hex.getLoc())+" Side:"+side+": A damage roll of " + rolls[0] + " was rolled against" +
				" a bir of " + bir + " with compot of "+compot+" and adjusted by "+compotAdjustment+" for " + (int)damage + " damage. (" + damage_perc +
				"*"+compot+"="+ damage+")", "Roll Dice");	
		if (!comment.equals(""))
			sendMessage("BattleHex:"+getGameBoard().formatBoardLocation(hex.getLoc())+" Side:"+side+":A comment of " + comment + " was indicated.", "Roll Dice");	
	}

	//These classes are messages that are sent to other players so that
	//actions taken on one client can be replicated on the other clients.
	static class VBIRChangeEvent implements Serializable {
		/**
		 * Each payload copies the hex's location and system rather than holding the BattleHex, so
		 * the receiver looks the hex up in its own map by BattleHex.getKey.
		 */
		BoardLocation loc;
		public BoardLocation getLoc() {return loc;}
		
		String system="";
		public String getSystem() {return system;}
		
		int roll = 0;
		public int getRoll() {return roll;}
		
		int vbir = 0;
		public int getVBIR() {return vbir;}
		
		public VBIRChangeEvent(BattleHex hex,int roll,int vbir) {
			this.loc = hex.getLoc();
			this.system = hex.getSystem();
			this.roll = roll;
			this.vbir = vbir;
		}
	}
	static class BattleHexEvent implements Serializable {
		BoardLocation loc;
		public BoardLocation getLoc() {return loc;}
		
		String system="";
		public String getSystem() {return system;}
		
		
		public BattleHexEvent(BattleHex hex)  {
			this.loc = hex.getLoc();
			this.system = hex.getSystem();
		}
	}
	static class BattleBoardEvent implements Serializable {
		BoardLocation loc;
		public BoardLocation getLoc() {return loc;}
		
		String system="";
		public String getSystem() {return system;}
		
		String side = "";
		public String getSide() {return side;}
		
		public BattleBoardEvent(BattleHex hex, String side) {
			this.loc = hex.getLoc();
			this.system = hex.getSystem();
			this.side = side;
		}
	}
	static class AddShipsToBattleEvent implements Serializable {
		BoardLocation loc;
		public BoardLocation getLoc() {return loc;}
		
		String system="";
		public String getSystem() {return system;}
		
		String side = "";
		public String getSide() {return side;}
		
		/**
		 * Pieces travel as controller IDs; getPieces resolves them on the receiving client, and an
		 * ID that client does not know becomes a null entry in the array.
		 */
		Vector piecesVector = new Vector();
		public UnitGamePiece[] getPieces(GameController gc) {
			UnitGamePiece[] pieces = new UnitGamePiece[piecesVector.size()];
			for (int i=0;i<piecesVector.size();i++) {
				pieces[i] = (UnitGamePiece)gc.getGamePiece((String)piecesVector.get(i));
			}
			return pieces;
		}
		public AddShipsToBattleEvent(BattleHex hex, String side, UnitGamePiece[] pieces) {
			this.loc = hex.getLoc();
			this.system = hex.getSystem();
			this.side = side;
			piecesVector = new Vector();
			for(int p=0;p<pieces.length;p++) {	
				piecesVector.add(pieces[p].getID());				
			}
		}
	}
	static class RemoveShipsFromBattleEvent implements Serializable {
		BoardLocation loc;
		public BoardLocation getLoc() {return loc;}
		
		String system="";
		public String getSystem() {return system;}
		
		String side = "";
		public String getSide() {return side;}
		
		Vector piecesVector = new Vector();
		public UnitGamePiece[] getPieces(GameController gc) {
			UnitGamePiece[] pieces = new UnitGamePiece[piecesVector.size()];
			for (int i=0;i<piecesVector.size();i++) {
				pieces[i] = (UnitGamePiece)gc.getGamePiece((String)piecesVector.get(i));
			}
			return pieces;
		}
		public RemoveShipsFromBattleEvent(BattleHex hex, String side, UnitGamePiece[] pieces) {
			this.loc = hex.getLoc();
			this.system = hex.getSystem();
			this.side = side;
			piecesVector = new Vector();
			for(int p=0;p<pieces.length;p++) {	
				piecesVector.add(pieces[p].getID());				
			}
		}
	}

    /**
     * Carries battle orders as one string of "key;value" pairs joined by commas, for example {a=1,
     * b=2} becomes "a;1,b;2" in the Hashtable's enumeration order. The trailing comma is trimmed,
     * and an empty table gives an empty string.
     */
    static class BattleOrders implements Serializable {
    	StringBuffer orders;
    	BoardLocation loc;
    	String system;
    	String side;
    	public BattleOrders(Hashtable hash,BoardLocation loc, String system,String side) {
    		super();
    		this.loc = loc;
    		this.system = system;
    		this.orders = createStringBuffer(hash);
    		this.side = side;
    	}
    	public BattleOrders(Hashtable hash,BattleHex bh,String side) {
    		this(hash,bh.getLoc(),bh.getSystem(),side);
    	}
    	/**
    	 * For the string to be read back, keys must not contain ';' or ',' and values must not
    	 * contain ','. A value may contain ';', because getBattleOrders splits each pair at its
    	 * first ';'.
    	 */
    	protected StringBuffer createStringBuffer(Hashtable hash) {
    		Enumeration keysEnum = hash.keys();
    		StringBuffer buffer = new StringBuffer();
    		while(keysEnum.hasMoreElements()) {
    			String key = (String)keysEnum.nextElement();
    			buffer.append(key);
    			buffer.append(";");
    			buffer.append((String)hash.get(key));
    			buffer.append(",");
    		}
    		if (buffer.length()>0)
    			buffer.setLength(buffer.length()-1);
    		return buffer;
    	}
    	
    	
    	public BoardLocation getBoardLocation() { return this.loc;}
    	public String getSystem() { return this.system;}
    	public String getSide() { return this.side;}
    	/**
    	 * Rebuilds a new Hashtable on every call by splitting on ',' and then at the first ';' of
    	 * each token; a token "k;" yields an empty value, and an empty string yields an empty
    	 * table.
    	 */
    	public Hashtable getBattleOrders() {
    		StringTokenizer tokenizer = new StringTokenizer(this.orders.toString(),",");
    		String token;
    		int seperator = 0;
    		Hashtable returnHash = new Hashtable();
    		while(tokenizer.hasMoreTokens()) {
    			token = tokenizer.nextToken();
    			seperator = token.indexOf(';');
    			returnHash.put(token.substring(0,seperator), token.substring(seperator+1));
    		}
    		return returnHash;
    	}
    }
    
    /**
     * The requested state travels as its description string; markBattleStateRequest turns it back
     * into a state with BattleBoardState.getStateByDesc.
     */
    static class StateChangeRequest implements Serializable {
    	private BoardLocation loc;
    	public BoardLocation getLoc() {
    	    return this.loc;
    	  }
    	private String system;
    	public String getSystem() {
    		return this.system;
    	}
    	private String playingSide;
    	public String getPlayingSide() {
    		return this.playingSide;
    	}
    	private String stateRequested;
    	public String getStateRequested() {
    		return this.stateRequested;
    	}
    	public StateChangeRequest(BoardLocation loc, String system, String playingSide, String state) {
    		this.loc = loc;
    		this.system = system;
    		this.playingSide = playingSide;
    		this.stateRequested = state;
    	}
    }
}
