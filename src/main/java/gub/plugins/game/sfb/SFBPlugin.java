/*
 * A game plugin for a hex-map ship game built on the GUB framework. It loads shared rule data
 * once, builds pieces from the plugin library and runs the turn through its impulses. Players
 * coordinate through named plugin events: pluginEvent receives each one and posts a Runnable to
 * the Swing thread, and those runnables open confirm dialogs, show the collected orders or change
 * pieces. Fire rounds and activity rounds share one state (kindOfOrders, owners, orders, dlg). A
 * round is opened by simultaneousDecision or activityDecision, each client's Order is stored and
 * broadcast, and once allOrdersIn holds the orders are looped back for display. Tractor links are
 * kept as group names on the pieces involved, while hit-and-run raids and damage allocation roll
 * dice, change SSD boxes and report through chat and the event log.
 */
package gub.plugins.game.sfb;

import gub.ChatFrame;
import gub.GUB;
import gub.GUBUI;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameControlPanel;
import gub.board.alarm.AlarmDefinition;
import gub.board.eventlog.EventLog;
import gub.charts.Charts;
import gub.event.GamePluginEvent;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.GamePieceLink;
import gub.gp.SelectPieceDlg;
import gub.gp.filter.BeanShellFilter;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.sfb.event.DamageEvent;
import gub.plugins.game.sfb.event.DamageListener;
import gub.plugins.game.sfb.expendable.DroneDefLibrary;
import gub.plugins.game.sfb.expendable.ExpendableBoxDef;
import gub.plugins.game.sfb.expendable.ExpendableType;
import gub.plugins.game.sfb.expendable.ExpendableTypeDef;
import gub.plugins.game.sfb.gp.SFBBaseGamePiece;
import gub.plugins.game.sfb.gp.SFBGenericUnit;
import gub.plugins.game.sfb.gp.SFBMiscGamePiece;
import gub.plugins.game.sfb.gp.SFBMovingGamePiece;
import gub.plugins.game.sfb.gp.SFBSeekingWeaponGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePiece;
import gub.plugins.game.sfb.gp.SFBShipGamePieceAttributes;
import gub.plugins.game.sfb.gp.SFBShuttleGamePiece;
import gub.plugins.game.sfb.iaction.ImpulseAction;
import gub.plugins.game.sfb.iaction.SetImpulseAction;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.ui.ModelessConfirmDialog;
import pd.pfranz.util.HexMapUtil;
import pd.sgbeal.util.OrderedHash;

/**
 * Implements ActionListener so that the hot keys registered in assignHotKeys arrive in
 * actionPerformed.
 */
public class SFBPlugin extends GamePlugin implements ActionListener {

	public static final String PLUGIN_ID = "SFB";
	public static final String SET_IMPULSE = "SET_IMP";
	public static final String SET_IMPULSE_SEGMENT = "SET_IMP_SEGMENT";
	
	/**
	 * Event type names exchanged between clients through fireGamePluginEvent. pluginEvent compares
	 * incoming types against these same strings, so every client must use identical values.
	 */
	public static final String FIRE_DECISION = "FIRE_DECISION";
	public static final String ACTIVITY_DECISION = "ACTIVITY_DECISION";
	public static final String SET_FIRE_DECISION = "SET_FIRE_DECISION";
	private static final String SET_ACTIVITY_DECISION = "SET_ACTIVITY_DECISION";
	private static final String REMOVE_ACTIVITY_DECISION = "REMOVE_ACTIVITY_DECISION";
	private static final String CANCEL_FIRE_DECISION = "CANCEL_FIRE_DECISION";
	private static final String CANCEL_ACTIVITY_DECISION = "CANCEL_ACTIVITY_DECISION";
	private static final String DISPLAY_FIRE_ORDERS = "DISPLAY_FIRE_ORDERS";
	private static final String DISPLAY_ACTIVITY_ORDERS = "DISPLAY_ACTIVITY_ORDERS";

	/**
	 * Action commands bound to keystrokes in assignHotKeys and matched in actionPerformed.
	 */
	private static final String ACTION_NEXT_IMPULSE = "ACTION_NEXT_IMPULSE";
	private static final String ACTION_PREV_IMPULSE = "ACTION_PREV_IMPULSE";
	private static final String ACTION_FIRE = "ACTION_FIRE";
	private static final String ACTION_IMPULSE_ACTIVITY = "ACTION_IMPULSE_ACTIVITY";

	/**
	 * Handshake event types. The requester fires a *_REQUEST event carrying a TractorRequest or
	 * HitRunRequest, and the client that owns the affected units answers with the matching
	 * *_RESPONSE.
	 */
	private static final String TRACTOR_UNIT_REQUEST = "TRACTOR_UNIT_REQUEST";
	private static final String TRACTOR_UNIT_RESPONSE = "TRACTOR_UNIT_RESPONSE";
	private static final String UNTRACTOR_UNIT_REQUEST = "UNTRACTOR_UNIT_REQUEST";
	private static final String UNTRACTOR_UNIT_RESPONSE = "UNTRACTOR_UNIT_RESPONSE";
	private static final String HR_RAID_REQUEST = "HR_RAID_REQUEST";
	private static final String HR_RAID_RESPONSE = "HR_RAID_RESPONSE";

	public static final String COPYRIGHT_MESSAGE =
		"Copyrighted By Amrillo Design Bureau";

	// impulse activity lists
	public static final String FULL_IMP_ACT_LIST = "Full List";
	/**
	 * Names under which load registers the two ImpulseSegment lists; later lookups and dialogs
	 * pass the same names back.
	 */
	public static final String ACT_DECISION_LIST = "Activity Decision List";
	/**
	 * Prefix of the group name that records one tractor link: TRACTOR_LINK + fromId + "&" + toId.
	 * The code finds the links a unit holds by matching the prefix TRACTOR_LINK + id + "&". The
	 * "&" keeps unit "1" from matching a link such as TractorLink_12&5 that belongs to unit "12".
	 */
	public static final String TRACTOR_LINK = "TractorLink_";

	// text styles
	public static final String DMG_ALLOC_STYLE = "Damage Allocation";
	/**
	 * Style names passed to sendMessage and gameFrame.message in this class; getTextStyles appends
	 * every one of them to the base list.
	 */
	public static final String IMP_ACT_STYLE = "Impulse Activity";
	public static final String FIRE_ACT_STYLE = "Fire Activity";
	public static final String EAF_ANNOUNCE_STYLE = "EAF Announcements";
	public static final String IMP_ANNOUNCE_STYLE = "Impulse Announcements";
	public static final String TRACTOR_ANNOUNCE_STYLE = "Tractor Announcements";
	public static final String MOVEMENT_STYLE = "Movement Announcements";
	public static final String SPEED_STYLE = "Speed Announcements";
	public static final String EW_STYLE = "EW Announcements";
	public static final String DOUBLING_STATUS_STYLE =
		"Doubling Status Announcements";
	public static final String MOVEMENT_COUNT_STYLE =
		"Movement Count Announcements";
	public static final String GAME_PIECE_STYLE = "Game Piece Announcements";
	public static final String HR_RAID_STYLE = "Hit and Run Raid Announcements";

	// kinds of orders
	public static final String ACTIVITY_ORDERS = "Activity";
	/**
	 * Values kindOfOrders takes while a round is open; null means no round is in progress on this
	 * client.
	 */
	public static final String FIRE_ORDERS = "Fire";

	// Charts
	public static final String WEAPONS_CHART = "SFB:weapons";
	/**
	 * Keys passed to Charts.loadCharts in load, each paired with its own chart file.
	 */
	public static final String OMEGA_WEAPONS_CHART = "SFB:omega_weapons";
	public static final String LMC_WEAPONS_CHART = "SFB:lmc_weapons";
	public static final String MISC_CHART = "SFB:misc_chart";
	public static final String Y_WEAPONS_CHART = "SFB:y_weapons";
	public static final String E2_WEAPONS_CHART = "SFB:e2_weapons";
	public static final String E3_WEAPONS_CHART = "SFB:e3_weapons";
	public static final String C6_WEAPONS_CHART = "SFB:c6_weapons";

	public static final String ECM_DRONE = "C";
	public static final String ECP_TORP = "ECP";
	public static final String PSEUDO_TORP = "Pseudo";
	public static final String STANDARD_TORP = "Standard";

	/**
	 * Impulses per turn. getNumberOfImpulses returns it, getSpeedList passes it as maxImpulse, and
	 * checkForUnSubmittedEas treats it as the last impulse of the turn.
	 */
	public static final int NUM_OF_IMPULSES = 32;
	public static final int NUM_OF_SW_DIGITS = 3;
	public static final int NUM_OF_SHUTTLE_DIGITS = 2;

	/**
	 * Set true at the end of load and never reset, so the shared static data is read once per JVM
	 * even when several plugin instances are created.
	 */
	private static boolean loaded = false;
	/**
	 * Cached user preferences. Until load has finished, the getters below reread them from the
	 * user properties on every call.
	 */
	private static boolean autoHullSelection;
	private static boolean useTextBaseSSD;

	/**
	 * Static accessors for the alarm definitions declared further down; they return the shared
	 * instances.
	 */
	static public AlarmDefinition getImpulseAlarmDef() {
		return impAlarm;
	}
	static public AlarmDefinition getChangeSpeedAlarmDef() {
		return changeAlarm;
	}
	static public AlarmDefinition getBaseRotateAlarmDef() {
		return baseRotateAlarm;
	}
	/**
	 * Drone library files are looked up first in the application root directory; loadDroneLibrary
	 * falls back to the plugin directory.
	 */
	static public String getExpendableLibDir() {
		return GUB.getRootDir();
	}

	/**
	 * Default mine list, filled once by the static block below. getDefaultMines returns this same
	 * Vector, so a change made by any caller is seen by all later callers.
	 */
	static Vector defaultMines = new Vector();
	static
	{
		Vector v = new Vector();
		v.addElement(" ");
		defaultMines.addElement(new ExpendableTypeDef("NSM", " ", v));

		v = new Vector();
		v.addElement(" ");
		defaultMines.addElement(new ExpendableTypeDef("T-Bomb", " ", v));

		v = new Vector();
		v.addElement("D");
		defaultMines.addElement(new ExpendableTypeDef("T-Bomb", " ", v));
	}

	static public Vector getDefaultMines() {
		return defaultMines;
	}
	/**
	 * Builds a new definition on every call and passes a null list, where the other defaults pass
	 * a one-element Vector.
	 */
	static public ExpendableTypeDef createDefaultAntiDrone() {
		return new ExpendableTypeDef("ADD", " ", null);
	}
	static public ExpendableTypeDef createDefaultPlasmaRackAmmo() {
		Vector v = new Vector();
		v.addElement(" ");
		return new ExpendableTypeDef("Plasma-D", " ", v);
	}

	/**
	 * Tests whether a one-hex move from "from" to "to" is sideways for the given facing (0 to 5;
	 * (facing + 3) % 6 is the reverse direction). A target more than one hex away gives false, and
	 * so do the hex straight ahead and the hex straight behind. The other four neighbours give
	 * true. A zero-length move (to equal to from) matches neither forward nor behind, so it also
	 * returns true.
	 */
	public static boolean isSideSlip(BoardLocation from, BoardLocation to, int facing) {
		BoardLocation forward = HexMapUtil.moveOne(from, facing);
		BoardLocation behind = HexMapUtil.moveOne(from, (facing + 3) % 6);
		if (HexMapUtil.range(from, to) > 1) {
			return false;
		} else if (forward.x == to.x && forward.y == to.y) {
			return false;
		} else if (behind.x == to.x && behind.y == to.y) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Before load has finished, this reads the preference on every call, with true as the default.
	 * Afterwards it returns the value that load or the setter cached.
	 */
	public static boolean isAutoHullSelection() {
		if (!loaded) {
			autoHullSelection = GUB.getUserInfoPropBoolean("SFB.autoHullSelection", true);
		}
		return autoHullSelection;
	}

	/**
	 * Writes the user property first and then the cache, so the next read agrees whether or not
	 * load has run yet.
	 */
	public static void setAutoHullSelection(boolean autoHullSelection) {
		GUB.setUserInfoProp("SFB.autoHullSelection", autoHullSelection);
		SFBPlugin.autoHullSelection = autoHullSelection;
	}

	/**
	 * Same caching rule as isAutoHullSelection, but the default is false.
	 */
	public static boolean isTextBasedSSDs() {
		if (!loaded) {
			useTextBaseSSD = GUB.getUserInfoPropBoolean("SFB.textBasedSSDs", false);
		}
		return useTextBaseSSD;
	}

	public static void setTextBasedSSDs(boolean useTextBaseSSD) {
		GUB.setUserInfoProp("SFB.textBasedSSDs", useTextBaseSSD);
		SFBPlugin.useTextBaseSSD = useTextBaseSSD;
	}

	/**
	 * Counts the hexes moved in the given 1-based impulse for a speed spread over maxImpulse
	 * impulses. Each full maxImpulse of speed adds one move to every impulse. The remainder r
	 * moves when (r * impulse) % maxImpulse < r, which spreads r moves evenly. Example with
	 * maxImpulse 32: speed 8 moves at impulses 4, 8, ..., 32. Speed 40 gives 2 moves at impulse 4
	 * and 1 at impulse 5. Negative speeds count as their absolute value, and speed 0 never moves.
	 */
	public static int getMovementCountThisImpulse(int speed, int impulse, int maxImpulse) {
		speed = Math.abs(speed);
		int count = 0;
		// The strict > leaves an exact multiple for the test below. Speed 32 skips the loop, and
		// (32 * impulse) % 32 is 0, which is below 32, so it moves once every impulse. Speed 64
		// loops once and then gets the same extra move, for 2 moves per impulse.
		while (speed > maxImpulse) {
			count++;
			speed -= maxImpulse;
		}

		if (((speed*impulse) % maxImpulse) < speed) {
			count++;
		}
		return count;
	}
	public static boolean doesSpeedMoveThisImpulse(int speed, int impulse, int maxImpulse) {
		return (getMovementCountThisImpulse(speed, impulse, maxImpulse) > 0);
	}

	/**
	 * Synchronized like load, so a caller sees the flag that load last wrote.
	 */
	private static synchronized boolean isLoaded() {
		return loaded;
	}

	/**
	 * Filled once by load and never replaced afterwards; getTurnModeChart returns it.
	 */
	static TurnModeChart turnModeChart;

	/**
	 * Reads every rule, segment, chart and option file from dir into static holders, once per JVM.
	 * The method is synchronized and returns at once when loaded is set. Most paths are resolved
	 * with GUB.loadFilesAsResource(), but the option and impulse-action files always pass true,
	 * and only those two steps catch their exceptions. loaded is set only after every step has
	 * returned, so if an exception escapes, the next constructor runs the whole load again.
	 */
	private static synchronized void load(String dir) {
		if (isLoaded()) {
			return ;
		}
		// Only the turn-mode chart has its own null check; if a load is repeated, a chart already
		// read is kept.
		if (turnModeChart == null) {
			turnModeChart =
				TurnModeChart.loadChart(
					Util.getFullPath(dir, "turnmode.chart", GUB.loadFilesAsResource()));
		}

		// stime feeds only the timing line printed at the end.
		long stime = System.currentTimeMillis();
		ExpendableType.loadTypes(Util.getFullPath(dir, "expendable.types", GUB.loadFilesAsResource()), dir , GUB.loadFilesAsResource());
		ExpendableBoxDef.loadExpendable(Util.getFullPath(dir, "expendable.box_def",GUB.loadFilesAsResource()));
		SSD.loadDefaultHitTypes(Util.getFullPath(dir, "default.hittypes", GUB.loadFilesAsResource()));
		ImpulseSegment.loadImpulseSegments(
			FULL_IMP_ACT_LIST,
			Util.getFullPath(dir, "imp.act", GUB.loadFilesAsResource()));
		ImpulseSegment.loadImpulseSegments(
			ACT_DECISION_LIST,
			Util.getFullPath(dir, "decision.act", GUB.loadFilesAsResource()));
		SSD.loadKindNames(Util.getFullPath(dir, "boxtypes.names", GUB.loadFilesAsResource()));
		AbbrevSSD.loadAbbrevKindNames(
			Util.getFullPath(dir, "abbrev_boxtypes.names", GUB.loadFilesAsResource()));
		SSD.loadHitTypeNames(Util.getFullPath(dir, "hittypes.names", GUB.loadFilesAsResource()));
		SSD.loadPowerBoxTypes(Util.getFullPath(dir, "powertype.boxes", GUB.loadFilesAsResource()));
		SSD.loadBoxDefinitions(Util.getFullPath(dir, "boxtype.defs", GUB.loadFilesAsResource()));
		Charts.loadCharts(WEAPONS_CHART, Util.getFullPath(dir, "weapons.chart", GUB.loadFilesAsResource()));
		Charts.loadCharts(OMEGA_WEAPONS_CHART,
			Util.getFullPath(dir, "omega_weapons.chart", GUB.loadFilesAsResource()));
		Charts.loadCharts(LMC_WEAPONS_CHART, Util.getFullPath(dir, "lmc_weapons.chart", GUB.loadFilesAsResource()));
		Charts.loadCharts(Y_WEAPONS_CHART, Util.getFullPath(dir, "module_y_weapons.chart", GUB.loadFilesAsResource()));
		Charts.loadCharts(E2_WEAPONS_CHART, Util.getFullPath(dir, "module_e2_weapons.chart", GUB.loadFilesAsResource()));
		Charts.loadCharts(E3_WEAPONS_CHART, Util.getFullPath(dir, "module_e3_weapons.chart", GUB.loadFilesAsResource()));
		Charts.loadCharts(C6_WEAPONS_CHART, Util.getFullPath(dir, "module_c6_weapons.chart", GUB.loadFilesAsResource()));
		Charts.loadCharts(MISC_CHART, Util.getFullPath(dir, "misc.chart",GUB.loadFilesAsResource()));

		// A missing options file or impulse-actions file is printed and skipped, so the plugin
		// starts without those lists.
		try {
			OptionSelection.loadOptions(Util.getFullPath(dir, "options.list", true), dir);
			OptionSelection.loadOptionAbbreviations(Util.getFullPath(dir, "option.letters", true));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		try {
			ImpulseAction.loadImpulseActions(Util.getFullPath(dir, "impulse.actions", true));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// From here on, isAutoHullSelection and isTextBasedSSDs return these cached values instead
		// of rereading the properties.
		autoHullSelection = GUB.getUserInfoPropBoolean("SFB.autoHullSelection", true);
		useTextBaseSSD = GUB.getUserInfoPropBoolean("SFB.textBasedSSDs", false);

		System.out.println("Chart Load time = " + (System.currentTimeMillis() - stime));
		// Set only after every step above has returned.
		loaded = true;
	}

	public static TurnModeChart getTurnModeChart() {
		return turnModeChart;
	}

	/**
	 * Default counter images, filled lazily by the getters below and shared by all instances.
	 */
	static protected ImageIcon defaultShipImageIcon;
	static protected Image defaultShipImage;
	static protected Image defaultDroneImage;
	static protected Image defaultPlasmaImage;
	static protected Image defaultShuttleImage;
	static protected Image defaultMineImage;

	/**
	 * Wraps the default ship image in an icon. If this throws, the error is printed and null is
	 * returned, and the next call tries again because the field stays null.
	 */
	public static ImageIcon getDefaultShipCounterImageIcon() {
		if (defaultShipImageIcon == null) {
			try {
				defaultShipImageIcon = new ImageIcon(getDefaultShipCounterImage());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return defaultShipImageIcon;
	}
	/**
	 * Loads the image on first use. On failure the error is printed, null is returned, and later
	 * calls retry because the field is still null.
	 */
	public static Image getDefaultShipCounterImage() {
		if (defaultShipImage == null) {
			try {
				defaultShipImage = Util.loadImage("data/sfbol/images/genshpa.gif", true).getImage();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return defaultShipImage;
	}

	/**
	 * The drone, plasma, shuttle and mine getters follow the same lazy, retry-on-failure pattern
	 * as the ship image.
	 */
	public static Image getDefaultDroneCounterImage() {
		if (defaultDroneImage == null) {
			try {
				defaultDroneImage = Util.loadImage("data/sfbol/images/gendrna.gif", true).getImage();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return defaultDroneImage;
	}
	public static Image getDefaultPlasmaCounterImage() {
		if (defaultPlasmaImage == null) {
			try {
				defaultPlasmaImage = Util.loadImage("data/sfbol/images/genplsa.gif", true).getImage();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return defaultPlasmaImage;
	}
	public static Image getDefaultShuttleCounterImage() {
		if (defaultShuttleImage == null) {
			try {
				defaultShuttleImage = Util.loadImage("data/sfbol/images/genshta.gif", true).getImage();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return defaultShuttleImage;
	}

	public static Image getDefaultMineCounterImage() {
		if (defaultMineImage == null) {
			try {
				defaultMineImage = Util.loadImage("data/sfbol/images/gentbm.gif", true).getImage();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		return defaultMineImage;
	}

	/**
	 * Sets the game definition first, then loads the shared rule data from this plugin's
	 * directory; after the first successful load that call returns at once.
	 */
	public SFBPlugin() {
		super();
		setGameDefinition(new SFBGameDefinition());

		load(getPluginDir());
	}

	public void plugin() {
	}
	public int getNumberOfImpulses() {
		return NUM_OF_IMPULSES;
	}

	/**
	 * Alarm definitions shared by every instance. Each has a distinct short id and the fully
	 * qualified class name of its alarm implementation.
	 */
	static final AlarmDefinition impAlarm =
		new AlarmDefinition(
			(short) 2,
			"Impulse",
			"Impulse Alarm",
			"gub.plugins.game.sfb.alarm.ImpulseAlarm");
	static final AlarmDefinition changeAlarm =
		new AlarmDefinition(
			(short) 3,
			"Change Speed",
			"Change Speed Alarm",
			"gub.plugins.game.sfb.alarm.ChangeSpeedAlarm");
	static final AlarmDefinition baseRotateAlarm =
		new AlarmDefinition(
			(short) 4,
			"Base Rotate",
			"Base Rotate Alarm",
			"gub.plugins.game.sfb.alarm.BaseRotateAlarm");
	/**
	 * Appends the impulse alarm and the change-speed alarm to the list the base class builds.
	 */
	@Override
	public List getAlarmDefinitionList() {
		List list = super.getAlarmDefinitionList();
		list.add(impAlarm);
		list.add(changeAlarm);
		return list;
	}

	/**
	 * Adds named filters to the base list. All but the last are BeanShell scripts that read piece
	 * and set selected to true when the unit type matches. The My and Enemy variants also test
	 * isLocalOwner. The unit-type strings in the scripts must match what pieces return from
	 * getUnitType.
	 */
	@Override
	protected List<Filter> createDefaultFilterList() {
		List list = super.createDefaultFilterList();

		// "Units" here means drones, plasma, ships, shuttles and fighters; misc counters and mines
		// never match.
		Filter f =
			new BeanShellFilter(
			"if (piece.getUnitType().equals(\"Drone\") || "
				+ "piece.getUnitType().equals(\"Plasma\") || "
				+ "piece.getUnitType().equals(\"Ship\") || "
				+ "piece.getUnitType().equals(\"Shuttle\") || "
				+ "piece.getUnitType().equals(\"Fighter\")) "
				+ "{selected = true;};");
		f.setName("Show Only Units");
		list.add(f);

		f =
			new BeanShellFilter(
			"if ((piece.getUnitType().equals(\"Drone\") || "
				+ "piece.getUnitType().equals(\"Plasma\") || "
				+ "piece.getUnitType().equals(\"Ship\") || "
				+ "piece.getUnitType().equals(\"Shuttle\") || "
				+ "piece.getUnitType().equals(\"Fighter\")) && piece.isLocalOwner()) "
				+ "{selected = true;};");
		f.setName("Show Only My Units");
		list.add(f);

		f =
			new BeanShellFilter(
			"if ((piece.getUnitType().equals(\"Drone\") || "
				+ "piece.getUnitType().equals(\"Plasma\") || "
				+ "piece.getUnitType().equals(\"Ship\") || "
				+ "piece.getUnitType().equals(\"Shuttle\") || "
				+ "piece.getUnitType().equals(\"Fighter\")) && !piece.isLocalOwner()) "
				+ "{selected = true;};");
		f.setName("Show Only Enemy Units");
		list.add(f);

		f =
			new BeanShellFilter(
			"if (piece.getUnitType().equals(\"Ship\")) "
				+ "{selected = true;};");
		f.setName("Show Only Ships");
		list.add(f);

		f =
			new BeanShellFilter(
			"if (piece.getUnitType().equals(\"Drone\") || "
				+ "piece.getUnitType().equals(\"Plasma\")) " + "{selected = true;};");
		f.setName("Show Only Seeking Weapons");
		list.add(f);

		f =
			new BeanShellFilter(
			"if (piece.getUnitType().equals(\"Shuttle\") || "
				+ "piece.getUnitType().equals(\"Fighter\")) {selected = true;};");
		f.setName("Show Only Shuttles/Fighter");
		list.add(f);

		f =
			new BeanShellFilter(
			"if (piece.getUnitType().equals(\"Ship\") && piece.isLocalOwner()) "
				+ "{selected = true;};");
		f.setName("Show Only My Ships");
		list.add(f);

		f =
			new BeanShellFilter(
			"if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\")) && piece.isLocalOwner()) "
				+ "{selected = true;};");
		f.setName("Show Only My Seeking Weapons");
		list.add(f);

		f =
			new BeanShellFilter(
			"if ((piece.getUnitType().equals(\"Shuttle\") || "
				+ "piece.getUnitType().equals(\"Fighter\")) && piece.isLocalOwner()) {selected = true;};");
		f.setName("Show Only My Shuttles/Fighter");
		list.add(f);

		f =
			new BeanShellFilter(
			"if (piece.getUnitType().equals(\"Ship\") && !piece.isLocalOwner()) "
				+ "{selected = true;};");
		f.setName("Show Only Enemy Ships");
		list.add(f);

		f =
			new BeanShellFilter(
			"if ((piece.getUnitType().equals(\"Drone\") "
				+ "|| piece.getUnitType().equals(\"Plasma\")) && !piece.isLocalOwner()) "
				+ "{selected = true;};");
		f.setName("Show Only Enemy Seeking Weapons");
		list.add(f);

		f =
			new BeanShellFilter(
			"if ((piece.getUnitType().equals(\"Shuttle\") "
				+ "|| piece.getUnitType().equals(\"Fighter\")) && !piece.isLocalOwner()) "
				+ "{selected = true;};");
		f.setName("Show Only Enemy Shuttles/Fighter");
		list.add(f);

		f = new UnmovedUnitTurnFilter();
		f.setName("Show Only Un-moved Units");
		list.add(f);

		return list;
	}
	/**
	 * Selects moving pieces that have not moved this turn, except those with no movement cost that
	 * are attached by tractor. For example, a tractored unit with cost 0 is hidden, while an
	 * untractored unit with cost 0 is shown.
	 */
	static class
	UnmovedUnitTurnFilter extends Filter {
		public UnmovedUnitTurnFilter() {
			super(true);
		}
		/**
		 * Pieces that are not SFBMovingGamePiece, such as plain counters, are never selected.
		 */
		public boolean isSelected(GamePiece gp) throws Exception {
			if (gp instanceof SFBMovingGamePiece) {
				SFBMovingGamePiece mp = (SFBMovingGamePiece) gp;
				if (!mp.getMovedThisTurn() &&
					(mp.getMovementCost() > 0 || !mp.isTractorAttached())) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Adds facing to the list of fields the base class offers when pieces are added in bulk.
	 */
	public Vector getMassiveAddFields() {
		Vector v = super.getMassiveAddFields();
		v.addElement("facing");
		return v;
	}

	public
	void setAutoFocusCommandLine(boolean afcl) {
		autoFocusCmdLine = afcl;
	}
	
	/**
	 * Auto focus applies only when the game panel and the board share one frame; otherwise this
	 * reports false whatever was set.
	 */
	public
	boolean isAutoFocusCommandLine() {
		if (!getGamePanel().sameFrame(getGameBoard())) {
			return false;
		}
		return autoFocusCmdLine;
	}

    /**
     * Name of the segment list that getShownEventKey offers in its dialog.
     */
    public
    String getSelectImpSegmentList() {
        return FULL_IMP_ACT_LIST;
	}

	/**
	 * Builds an event-log key for one segment of the current impulse: the lock key, a dot, then
	 * the segment.
	 */
	public String
	getShownEventKey(String segment) {
		return getLockEventKey() + "." + segment;
	}
 
	/**
	 * Asks the user to pick a segment. Returns null when the dialog gives none; otherwise returns
	 * the same key the one-argument form builds.
	 */
	public String
	getShownEventKey() {
		String segment =
			new SelectImpulseSegmentDlg(
				getGamePanel().getFrame(),
				"Select Impulse Segment",
				getSelectImpSegmentList()).getActivitySegment();
		if (segment == null) {
			return segment;
		}
		return getLockEventKey() + "." + segment;
	}

	/**
	 * Key of the current turn and impulse, taken from the board; the cast assumes the board is an
	 * SFBGameBoard.
	 */
	public
	String getLockEventKey() {
		return ((SFBGameBoard) getGameBoard()).getCurrentTurnImpulse().toEventKey();
	}

	public String getVersion() {
		return "4.2.4";
	}

	/**
	 * Binds N, P, F and I, with the platform hot-key mask, to the four action commands. The
	 * strokes fire on key release whenever the component's window has focus. actionPerformed first
	 * checks for an open round, so during a round any of these keys cancels the round instead of
	 * running its command.
	 */
	@Override
	public void assignHotKeys(JComponent component) {
		super.assignHotKeys(component);
		// The base class still receives a null component; only this plugin's own bindings are
		// skipped.
		if (component == null) {
			return;
		}
		component.registerKeyboardAction(this, ACTION_NEXT_IMPULSE, KeyStroke.getKeyStroke(
				KeyEvent.VK_N, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(this, ACTION_PREV_IMPULSE, KeyStroke.getKeyStroke(
				KeyEvent.VK_P, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(this, ACTION_FIRE, KeyStroke.getKeyStroke(
				KeyEvent.VK_F, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		component.registerKeyboardAction(this, ACTION_IMPULSE_ACTIVITY, KeyStroke.getKeyStroke(
				KeyEvent.VK_I, GUBUI.getHotKeyMask(), true), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
	}
	/**
	 * Lists possible targets among all pieces. With enemyOnly the local player's pieces are
	 * skipped, and turn markers and slip markers are always skipped.
	 */
	public Vector getTargets(boolean enemyOnly) {
		Vector gps = getGameController().getGamePieces(true);
		Vector v = new Vector();
		for (int i = 0; i < gps.size(); i++) {
			GamePiece gp = (GamePiece) gps.elementAt(i);
			if (enemyOnly && gp.isLocalOwner()) {
				continue;
			}
			if (gps.elementAt(i) instanceof SFBMiscGamePiece) {
				String type = ((SFBMiscGamePiece) gps.elementAt(i)).getType();
				if ("Point of Turn".equals(type) || "Point of Slip".equals(type)) {
					continue;
				}
			}
			v.addElement(gps.elementAt(i));
		}
		return v;
	}

	/**
	 * One selectable piece found in the plugin library: its label, race, type, kind, SSD or
	 * fighter definition file, and counter image file. createGamePiece turns it into a real game
	 * piece through the user-defined piece definitions.
	 */
	public class LibraryGamePiece
		implements GamePieceInfo {
		String race;
		String name;
		String type;
		String counterFile;
		String shipDefFile;
		String kindOfPiece;
		ImageIcon image;

		/**
		 * name is the label shown in lists; createLibraryPiecesList builds it from race, type and
		 * description.
		 */
		public LibraryGamePiece(
			String name,
			String type,
			String race,
			String shipDefFile,
			String counterFile,
			String kind) {
			this.name = name;
			this.type = type;
			this.race = race;
			this.shipDefFile = shipDefFile;
			this.counterFile = counterFile;
			kindOfPiece = kind;
		}

		@Override
		public boolean
		isLibraryPiece() {
			return true;
		}
        public String
        getPieceName() {
            return name;
        }
		/**
		 * Without a counter file, a new icon of the default ship image is built on every call.
		 * With one, the library image is loaded once and cached. If loading throws, the default
		 * icon is returned, nothing is cached, and the next call tries again.
		 */
		public ImageIcon getImageIcon() {
			if (counterFile == null) {
				image = new ImageIcon(getDefaultShipCounterImage());
			} 
			if (image == null && counterFile != null) {
				try {
					image =
						Util.loadLibraryImage(getPluginId(), counterFile);
				} catch (IOException ioe) {
					ioe.printStackTrace();
					return getDefaultShipCounterImageIcon();
				}
			}
			return image;
		}

		public String getRace() {
			return race;
		}

		public String getType() {
			return type;
		}

		public String getShipDefFile() {
			return shipDefFile;
		}

		public String getCounterFile() {
			return counterFile;
		}

		public String getKindOfPiece() {
			return kindOfPiece;
		}

		/**
		 * Maps kindOfPiece through userDefinedType to a piece definition name, and returns null
		 * when no definition exists. The new piece is then set up by kind: seeking weapons and
		 * counters get their type, ships and fighters get their definition file, and shuttles get
		 * a built-in fighter definition. Returns null when an SSD or fighter file is named but
		 * missing from the library.
		 */
		public GamePiece createGamePiece() {
			String newPieceType = userDefinedType.get(kindOfPiece);
			GamePieceDefinition def = getGamePieceDef(newPieceType);
			if (def == null) {
				return null;
			}

			GamePiece gp = def.createGamePiece();
			// These casts assume that the definition named in userDefinedType creates the matching
			// subclass; a new entry in that map needs a matching cast here.
			if (newPieceType.equals("User-Defined Seeking Weapon")) {
				((SFBSeekingWeaponGamePiece) gp).setSeekingWeaponType(kindOfPiece);
			} else if (newPieceType.equals("User-Defined Counter")) {
				((SFBMiscGamePiece) gp).setType(kindOfPiece);
			}

            GamePluginLibrary library = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();

			if (getShipDefFile()!= null && ! library.fileExist(getShipDefFile())) {
				return null;
			}

			// A file from the library wins. A plain "Shuttle" falls back to the Admin definition,
			// and the known shuttle kinds fall back to shuttles/<kind>.fighter_def in the plugin
			// directory.
			if (getShipDefFile() != null) {
				if (getKindOfPiece().equals("Fighter Definition")) {
					((SFBShuttleGamePiece) gp).setFighterDefFilename(getShipDefFile());
				} else {
					((SFBShipGamePiece) gp).setShipDefFilename(getShipDefFile());
				}
			} else if (getKindOfPiece().equals("Shuttle")) {
				((SFBShuttleGamePiece) gp).setFighterDefFilename(
					"shuttles/Admin.fighter_def", getPluginDir(), true);
			} else if (shuttleTypes.contains(getKindOfPiece())) {
				((SFBShuttleGamePiece) gp).setFighterDefFilename(
					"shuttles/" + getKindOfPiece() + ".fighter_def", getPluginDir(), true);
			}
			// The counter file is stored only when its image actually loads; a broken image leaves
			// the piece without a counter file.
			if (getCounterFile() != null && getImageIcon() != null) {
				((SFBGenericUnit) gp).setCounterFile(getCounterFile());
			}
			// User-defined counters always start at facing 0.
			if (newPieceType.equals("User-Defined Counter")) {
				((SFBMiscGamePiece) gp).setFacing(0);
			}
			return gp;
		}
	}

	/**
	 * Collects distinct race names, compared case-sensitively and kept in first-seen order.
	 * Library pieces come first, then the first breakdown of each game piece definition. In demo
	 * mode library pieces are skipped, and definitions outside the three races listed are left
	 * out.
	 */
	public List getRaceList() {
		ArrayList race = new ArrayList();
		boolean demo = isDemoMode();
		if (!demo) {
			LibraryGamePiece[] gps = getLibraryGamePieces();
			for (int i = 0; i < gps.length; i++) {
				if (!race.contains(gps[i].getRace())) {
					race.add(gps[i].getRace());
				}
			}
		}
		GamePieceDefinition[] def = getGameController().getGamePieceDefs();
		if (def != null) {
			for (int i = 0; i < def.length; i++) {
				if (demo) {
					if (!def[i].getFirstBreakdown().equals("Fed") &&
						!def[i].getFirstBreakdown().equals("Federation") &&
						!def[i].getFirstBreakdown().equals("Klingon")) {
						continue;
					}
				}
				if (!race.contains(def[i].getFirstBreakdown())) {
					race.add(def[i].getFirstBreakdown());
				}
			}
		}

		return race;
	}

	/**
	 * Returns the spelling from getRaceList that matches race ignoring case, so input in any case
	 * becomes the listed spelling. With no match, the input comes back unchanged.
	 */
	public String getActualRace(String race) {
		List races = getRaceList();
		String nextRace;

		for (int i = 0; i < races.size(); i++) {
			nextRace = (String) races.get(i);
			if (nextRace.equalsIgnoreCase(race)) {
				return nextRace;
			}
		}
		return race;
	}

	/**
	 * Maps a library "Kind Of File" value to the name of the piece definition used to build it.
	 * The shuttleTypes static block adds every shuttle kind to this map. That works only because
	 * this block comes first in the source, since static initialisers run top to bottom.
	 */
	static final HashMap<String,String> userDefinedType = new HashMap<String,String>();
	static {
		userDefinedType.put("Ship", "User-Defined Ship");
		userDefinedType.put("Shuttle", "User-Defined Shuttle");
		userDefinedType.put("Fighter Definition", "User-Defined Shuttle");
		userDefinedType.put("Drone", "User-Defined Seeking Weapon");
		userDefinedType.put("Plasma", "User-Defined Seeking Weapon");
		userDefinedType.put("Misc", "User-Defined Counter");
		userDefinedType.put("Point of Turn", "User-Defined Counter");
		userDefinedType.put("Point of Slip", "User-Defined Counter");
		userDefinedType.put("T-Bomb", "User-Defined Mine");
		userDefinedType.put("Mine", "User-Defined Mine");
	}

	/**
	 * Cache of library pieces. createLibraryPiecesList rebuilds it when the library's last-update
	 * stamp differs from lastLibraryUpdate.
	 */
	LibraryGamePiece[] libraryPieces;
	long lastLibraryUpdate;

	/**
	 * Shuttle kinds that have a built-in fighter definition; createGamePiece builds the file name
	 * shuttles/<kind>.fighter_def from them.
	 */
	static final Set<String> shuttleTypes = new HashSet<String>();
	static
	{
		shuttleTypes.add("A-Admin");
		shuttleTypes.add("A-GAS");
		shuttleTypes.add("A-GBS");
		shuttleTypes.add("A-HAS");
		shuttleTypes.add("A-HTS");
		shuttleTypes.add("A-MLS");
		shuttleTypes.add("A-MSS");
		shuttleTypes.add("Admin");
		shuttleTypes.add("GAS");
		shuttleTypes.add("GBS");
		shuttleTypes.add("HAS");
		shuttleTypes.add("HFS");
		shuttleTypes.add("HRS");
		shuttleTypes.add("HTS");
		shuttleTypes.add("LVP");
		shuttleTypes.add("MLS");
		shuttleTypes.add("MSS");
		shuttleTypes.add("Prosp");
		shuttleTypes.add("RS");
		shuttleTypes.add("RSH");
		shuttleTypes.add("SVS");
		shuttleTypes.add("VFS");
		shuttleTypes.add("VIP");
		shuttleTypes.add("Y-Admin");
		shuttleTypes.add("Y-GAS");
		// Each shuttle kind also maps to "User-Defined Shuttle", so library entries of these kinds
		// become shuttle pieces.
		for (Iterator iterator = shuttleTypes.iterator();
			iterator.hasNext();
			) {
			String shuttle = (String) iterator.next();
			userDefinedType.put(shuttle, "User-Defined Shuttle");
		}
	}
	public static Set getShuttleTypes() {
		return shuttleTypes;
	}

	/**
	 * Refreshes the cache, then returns the first piece whose race matches ignoring case and whose
	 * type equals the trimmed pieceType exactly. Returns null if there is none or no library
	 * exists.
	 */
	public LibraryGamePiece findLibraryGamePiece(String race, String pieceType) {
		createLibraryPiecesList();
		if (libraryPieces == null) {
			return null;
		}
		pieceType = pieceType.trim();
		for (int i = 0; i < libraryPieces.length; i++) {
			if (libraryPieces[i].getRace().equalsIgnoreCase(race)
				&& libraryPieces[i].getType().equals(pieceType)) {
				return libraryPieces[i];
			}
		}
		return null;
	}

	/**
	 * A null race matches every race. Returns null when there is no library; otherwise returns a
	 * list, which may be empty.
	 */
	public List findKindOfLibraryGamePieces(String race, String pieceCategory) {
		createLibraryPiecesList();
		if (libraryPieces == null) {
			return null;
		}

		ArrayList check = new ArrayList();
		pieceCategory = pieceCategory.trim();
		for (int i = 0; i < libraryPieces.length; i++) {
			if (race == null || libraryPieces[i].getRace().equalsIgnoreCase(race)) {
				if (libraryPieces[i].getKindOfPiece().equals(pieceCategory)) {
					check.add(libraryPieces[i]);
				}
			}
		}
		return check;
	}

	/**
	 * Returns the first piece whose label equals name ignoring case, or null.
	 */
	public LibraryGamePiece findKindOfLibraryGamePieceByName(String name) {
		createLibraryPiecesList();
		if (libraryPieces == null) {
			return null;
		}
		for (int i = 0; i < libraryPieces.length; i++) {
			if (libraryPieces[i].getPieceName().equalsIgnoreCase(name)) {
				return libraryPieces[i];
			}
		}
		return null;
	}

	public LibraryGamePiece[] getLibraryGamePieces() {
		createLibraryPiecesList();
		return libraryPieces;
	}
	/**
	 * Rebuilds libraryPieces from the plugin library unless the cached array is current. Entries
	 * whose kind contains "SSD" become Ship pieces with their definition file and a counter file,
	 * and "Fighter Definition" entries keep their kind. Entries whose kind is a key of
	 * userDefinedType become counter-only pieces. An exception inside one entry, for example from
	 * a path with no dot, is printed and drops only that entry.
	 */
	public void createLibraryPiecesList() {
		GamePluginLibrary library = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
		if (library == null) {
			return;
		}

		if (libraryPieces != null && lastLibraryUpdate == library.getLastUpdate()) {
			return;
		}

		GamePluginLibrary.LibraryEntry[] entries = library.getLibraryEntries();
		long libraryUpdate = library.getLastUpdate();
		Vector v = new Vector();

		// When the library reports null entries, the method returns here and the previously cached
		// array stays in place.
		if (entries == null) {
			return;
		}
		for (int i = 0; i < entries.length; i++) {
			try {
				if (entries[i].getValue("Kind Of File") == null) {
					continue;
				}
				// For an SSD entry, the counter is the first later entry with the same Description
				// and the same path without its extension; for example, a/b.ssd pairs with
				// a/b.gif. Only entries after this one are searched.
				if (entries[i].getValue("Kind Of File").indexOf("SSD") >= 0
					|| entries[i].getValue("Kind Of File").equals("Fighter Definition")) {
					String kindOfPiece = entries[i].getValue("Kind Of File");
					if (!kindOfPiece.equals("Fighter Definition")) {
						kindOfPiece = "Ship";
					}
					String race = entries[i].getValue("Race");
					String description = entries[i].getValue("Description");
					String type = entries[i].getValue("Ship Type");
					String label = race + " " + type + " - " + description;
					String file = entries[i].getValue("path");
					String fileBase = file.substring(0, file.lastIndexOf("."));
					String counterFile = null;
					// look for the counter file that belongs to this SSD
					for (int j = i + 1; j < entries.length; j++) {
						String counter = entries[j].getValue("path");
						String counterBase = counter.substring(0, counter.lastIndexOf("."));
						if (i == j) {
							continue;
						}
						if (!description.equals(entries[j].getValue("Description"))
							|| !fileBase.equals(counterBase)) {
							continue;
						}
						counterFile = counter;
						break;
					}
					v.addElement(new LibraryGamePiece(label, type, race, file, counterFile, kindOfPiece));
				} else if (userDefinedType.get(entries[i].getValue("Kind Of File")) != null) {
					String race = entries[i].getValue("Race");
					String type = entries[i].getValue("Ship Type");
					String label = race + " " + type + " - " + entries[i].getValue("Description");
					String file = entries[i].getValue("path");
					v.addElement(new LibraryGamePiece(label, type, race, null, file, entries[i].getValue("Kind Of File")));
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// The array is replaced in one step after the loop, and the stamp read before the scan is
		// recorded with it.
		libraryPieces = new LibraryGamePiece[v.size()];
		v.copyInto(libraryPieces);
		lastLibraryUpdate = libraryUpdate;
	}

	/**
	 * Deletes the speed-plot alarms of the local player's moving pieces.
	 */
	public void cleanupSpeedAlarms() {
		Vector gps = getGameController().getMyGamePieces(false);
		for (int i = 0; i < gps.size(); i++) {
			if (gps.elementAt(i) instanceof SFBMovingGamePiece) {
				((SFBMovingGamePiece) gps.elementAt(i)).deleteSpeedPlotAlarms();
			}
		}
	}

	/**
	 * For each of the local player's pieces, shows the EW status, resets loaned EW, and announces
	 * the status. Every piece is cast to SFBBaseGamePiece.
	 */
	public void revealEW() {
		Vector massGp = getGameController().getMyGamePieces(true);

		for (int i = 0; i < massGp.size(); i++) {
			SFBBaseGamePiece gp = (SFBBaseGamePiece) massGp.elementAt(i);
			gp.showEWStatus();
			gp.resetLoanedEW();
			String ewStatus = gp.getEWStatus();
			// A null, blank or "0/0" status is not announced.
			if (ewStatus != null && !"0/0".equals(ewStatus.trim()) && !"".equals(ewStatus.trim())) {
				sendMessage(gp.getLabel() + " EW Status is " +
							ewStatus.trim(), EW_STYLE);
			}
		}
	}

	/**
	 * Same pattern for doubling status, limited to ships; blank statuses are not announced.
	 */
	public void revealDoublingStatus() {
		Vector massGp = getGameController().getMyGamePieces(true);

		for (int i = 0; i < massGp.size(); i++) {
			if (massGp.elementAt(i) instanceof SFBShipGamePiece) {
				SFBShipGamePiece gp = (SFBShipGamePiece) massGp.elementAt(i);
				gp.showDoublingStatus();
				String dblStatus = gp.getDoublingStatus();
				if (dblStatus != null && !"".equals(dblStatus.trim())) {
					sendMessage(gp.getLabel() + " Doubling Status is " +
								dblStatus.trim(), DOUBLING_STATUS_STYLE);
				}
			}
		}
	}

	/**
	 * Makes two passes over the local player's moving pieces. The first pass announces and logs
	 * plot.getSpeed(1), and the second sets that value as the actual speed, so every announcement
	 * goes out before any speed changes.
	 */
	public void revealInitialSpeed() {
		Vector massGp = getGameController().getMyGamePieces(true);

		for (int i = 0; i < massGp.size(); i++) {
			if (massGp.elementAt(i) instanceof SFBMovingGamePiece) {
				SFBMovingGamePiece gp = (SFBMovingGamePiece) massGp.elementAt(i);
				// Pieces without a speed plot are skipped in both passes.
				if (gp.getSpeedPlot() == null || "".equals(gp.getSpeedPlot())) {
					continue;
				}
				SpeedPlot plot = new SpeedPlot(gp.getSpeedPlot());
				String speed = gp.getLabel() + " initial speed is " + plot.getSpeed(1);
				sendMessage(speed, SPEED_STYLE);
				// The lock key is used for both keys, so the entry is filed under the impulse
				// itself rather than under a segment.
				EventLog.Entry ev = new EventLog.Entry(getLockEventKey(), getLockEventKey(), 
					speed, true);
				getGameController().addLogEntry(ev, true, true);
			}
		}
		for (int i = 0; i < massGp.size(); i++) {
			if (massGp.elementAt(i) instanceof SFBMovingGamePiece) {
				SFBMovingGamePiece gp = (SFBMovingGamePiece) massGp.elementAt(i);
				if (gp.getSpeedPlot() == null || "".equals(gp.getSpeedPlot())) {
					continue;
				}
				SpeedPlot plot = new SpeedPlot(gp.getSpeedPlot());
				gp.setActualSpeed(plot.getSpeed(1));
			}
		}
	}

	/**
	 * Compares with exact double equality; a subclass can override it to compare differently.
	 */
	public boolean isSameMovementCost(double s1, double s2) {
        return (s1 == s2);
	}      
    /**
     * Sets target's impulse flags and recomputes its speed from the combined movement cost of the
     * units joined to it by tractor. useImpulse takes sourceImpulse. ignoreUseImpulse depends on
     * size class and cost. With equal size class and equal cost it takes targetImpulse. With equal
     * size class and different costs it is true when the target is cheaper. With different size
     * classes it is true when the target's size class number is larger.
     */
    protected void
    calcTractorSpeed(SFBMovingGamePiece source, SFBMovingGamePiece target,
        boolean sourceImpulse, boolean targetImpulse)
    {
        target.setUseImpulse(sourceImpulse);
        
        if (source.getSizeClass() == target.getSizeClass()) {
            if (isSameMovementCost(target.getMovementCost(), source.getMovementCost())) {
                target.setIgnoreUseImpulse(targetImpulse);
            } else {
             target.setIgnoreUseImpulse(target.getMovementCost() < source.getMovementCost());
            }
        } else {
            target.setIgnoreUseImpulse(target.getSizeClass() >  source.getSizeClass());
        }

        double speed = 0;
        List<GamePiece> ships = getConnectedUnits(target);
        boolean isInList = false;
        // With more than two connected units, only the two with the largest positive movement cost
        // count. Example with costs A=1, B=0.5, C=2 in that order: A and B fill the list, making
        // smallest 0.5. C is larger, so B is dropped and smallest becomes 1, giving a sum of 3.
        // Units with cost 0 or less, and pieces that are not moving pieces, never enter the list.
        if (ships.size() > 2) {
            // keep only the two units with the largest movement cost
            List<TractorShipInfo> remain = new ArrayList<TractorShipInfo>();
            // 1000 stands for "no smallest yet"; this assumes no movement cost reaches that value.
            double smallest = 1000;
            for (GamePiece gp : ships) {
                if (gp instanceof SFBMovingGamePiece) {
                    SFBMovingGamePiece msgp = (SFBMovingGamePiece) gp;
                    if (remain.size() < 2) {
                        if (msgp.getMovementCost() > 0) {
                            remain.add(new TractorShipInfo(msgp.getID(),
                                msgp.getTurnMode(), msgp.getMovementCost()));
                            if (msgp.getMovementCost() < smallest) {
                                smallest = msgp.getMovementCost();
                            }
                        }
                    } else if (msgp.getMovementCost() > smallest &&
                                msgp.getMovementCost() > 0) {
                        for (int i = 0; i < remain.size(); i++) {
                            // Only the first entry equal to smallest is replaced, so a tie drops
                            // just one unit.
                            if (smallest == remain.get(i).movementCost) {
                                remain.remove(i);
                                remain.add(new TractorShipInfo(msgp.getID(),
                                msgp.getTurnMode(), msgp.getMovementCost()));
                                break;
                            }
                        }
                        smallest = 1000;
                        for (TractorShipInfo ship : remain) {
                            if (ship.movementCost < smallest &&
                                ship.movementCost > 0) {
                                smallest = ship.movementCost;
                            }
                        }
                    }
                }
            }
            // Maps the kept ids back to their pieces, in the order of remain.
            List<GamePiece> newShipList = new ArrayList();
            for (TractorShipInfo tsi : remain) {
                for (GamePiece gp : ships) {
                    if (gp.getID().equals(tsi.id)) {
                        newShipList.add(gp);
                    }
                }
            }
            ships = newShipList;
        }
        for (GamePiece ship : ships) {
            if (ship instanceof SFBMovingGamePiece) {
                SFBMovingGamePiece msgp = (SFBMovingGamePiece) ship;
                speed += msgp.getMovementCost();
                if (ship.getID().equals(target.getID())) {
                    isInList = true;
                }
            }
        }
        // If the target is not among the counted units, -1 is passed as its total. With two or
        // fewer connected units, every moving piece counts.
        double totalMovementCost = isInList ? speed : -1;
        target.setTotalMovementCost(totalMovementCost);
        target.calcCurrentSpeed();
    }

    /**
     * Snapshot of one candidate while the two costliest units are chosen; id links it back to its
     * piece.
     */
    static class TractorShipInfo {
        public String id;
        public String turnMode;
        public double movementCost;
        
        public TractorShipInfo(String id, String turnMode, double movementCost) {
            this.id = id;
            this.turnMode = turnMode;
            this.movementCost = movementCost;
        }
    }

	/**
	 * Lets the local player attach tractors from ship gp to other moving pieces. Candidates
	 * exclude gp itself and pieces it already tractors. For each chosen unit, the link groups are
	 * either added at once (for an own or ownerless unit) or a TRACTOR_UNIT_REQUEST goes to the
	 * owner, whose answer adds the link later. gp is cast to SFBShipGamePiece without a check.
	 */
	public void tractor(Frame frame, GamePiece gp) {
		Vector massGp = getGameController().getGamePieces(true);
		Vector v = new Vector();
		String currentLink = TRACTOR_LINK + gp.getID() + "&";
		SFBShipGamePiece shipGp = (SFBShipGamePiece) gp;

		for (int i = 0; i < massGp.size(); i++) {
			if (!gp.getID().equals(((GamePiece) massGp.elementAt(i)).getID())) {
				Vector groups = ((GamePiece) massGp.elementAt(i)).getGroups();
				boolean tractorFound = false;
				for (int j = 0; j < groups.size(); j++) {
					if (((String) groups.elementAt(j)).startsWith(currentLink)) {
						tractorFound = true;
						break;
					}
				}
				if (!tractorFound && massGp.elementAt(i) instanceof SFBMovingGamePiece) {
					v.addElement(massGp.elementAt(i));
				}
			}
		}
		// Nothing eligible: the user is told and the method stops before any dialog opens.
		if (v.size() == 0) {
			JOptionPane.showMessageDialog(
				gp.notifyParentComponent(),
				"Sorry " + gp.getLabel() + " has nothing to tractor", 
				"Nothing to Tractor", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		SelectPieceDlg sdlg = new SelectPieceDlg(frame, "Attach Tractor To What?", v);
		GamePiece[] selectedGp = sdlg.getSelectedPieces();
		if (selectedGp == null) {
			return;
		}
		String newLink = null;

		boolean movementConfirmed = false;
		boolean useImpulse = false;

		// The impulse question is asked only when some chosen unit has positive movement cost; the
		// candidate filter guarantees the cast to SFBMovingGamePiece. Cancel aborts the whole
		// attach, while No continues with useImpulse false.
		for (int i = 0; i < selectedGp.length; i++) {
			if (((SFBMovingGamePiece) selectedGp[i]).getMovementCost() > 0) {
				movementConfirmed = true;
				break;
			}
		}
		if (movementConfirmed) {
			int n =
				JOptionPane.showConfirmDialog(
					gp.notifyParentComponent(),
					"Is the " + gp.getLabel() + " using impulse for movement?",
					"Impulse for Movement",
					JOptionPane.YES_NO_CANCEL_OPTION
					);
			if (n == JOptionPane.CANCEL_OPTION) {
				return;
			} else if (n == JOptionPane.YES_OPTION) {
				useImpulse = true;
			}
		}

        // Stored on gp now, so TractorUnitResponse can read it back with getUseImpulse when the
        // owner accepts later.
        shipGp.setUseImpulse(useImpulse);

		boolean calc = false;
        boolean targetImpulse = false;
        SFBShipGamePiece calcShipGp = null;
		for (int i = 0; i < selectedGp.length; i++) {
			// Link name that identifies this tractor on both pieces.
			newLink = currentLink + selectedGp[i].getID();

			if (!selectedGp[i].isLocalOwner() && !"nobody".equals(selectedGp[i].getOwner())) {
				// the owner of the other unit has to agree first
				fireGamePluginEvent(
                    TRACTOR_UNIT_REQUEST, 
                    new TractorRequest(gp.getID(), selectedGp[i].getID(), useImpulse));
			} else {
				sendMessage(gp.getLabel() + " tractors " +
					selectedGp[i].getLabel(), TRACTOR_ANNOUNCE_STYLE);
				// The group is added to both pieces; getTractorList finds it on either one.
				selectedGp[i].addGroup(newLink, true);
				gp.addGroup(newLink, true);

                // Only ship targets get the impulse question and a speed recalculation; other
                // moving pieces are linked without either.
                if (selectedGp[i] instanceof SFBShipGamePiece) {
                    int n =
                        JOptionPane.showConfirmDialog(
                            gp.notifyParentComponent(),
                            "Is the " + selectedGp[i].getLabel() + " using impulse for movement?",
                            "Impulse for Movement",
                            JOptionPane.YES_NO_OPTION);
                    targetImpulse = (n == JOptionPane.YES_OPTION);
                    calcShipGp = (SFBShipGamePiece) selectedGp[i];
                    calcTractorSpeed(shipGp, calcShipGp, targetImpulse, targetImpulse && useImpulse);
                    calc = true;
                }
			}
		}

		// After the loop, gp's own speed is recomputed once, using the last ship target as the
		// source, and only if that ship has positive movement cost.
		if (calc && calcShipGp.getMovementCost() > 0) {
			calcTractorSpeed(calcShipGp, shipGp, useImpulse, targetImpulse && useImpulse);
		}
	}

	/**
	 * Returns smgp first, then every unit reachable over tractor links in either direction, ring
	 * by ring outwards; for null it returns an empty list. tractoredUnits holds units already
	 * expanded and nextUnits holds the next ring, which stops the walk from circling around
	 * cycles.
	 */
	public List<GamePiece> getConnectedUnits(
		SFBMovingGamePiece smgp) 
    {
		List<GamePieceLink> currentLink = getTractorList();
		List<GamePiece> connected = new ArrayList();
		Set<String> currentUnits = new HashSet();
		Set<String> tractoredUnits = new HashSet();

		if (smgp == null) {
			return connected;
		}
		tractoredUnits.add(smgp.getID());
		connected.add(smgp);
		// First ring: units directly linked to smgp, whether smgp is the source or the target.
		for (GamePieceLink link : currentLink) {
			if (link.getFrom().getID().equals(smgp.getID())) {
				connected.add(link.getTo());
				currentUnits.add(link.getTo().getID());
			}
			if (link.getTo().getID().equals(smgp.getID())) {
				connected.add(link.getFrom());
				currentUnits.add(link.getFrom().getID());
			}
		}

		// walk the tractor links outwards until no new units are found
		while (currentUnits.size() > 0) {
			Iterator<String> unitIter = currentUnits.iterator();
			Set<String> nextUnits = new HashSet<String>();

			while (unitIter.hasNext()) {
				String unitId = unitIter.next();
				tractoredUnits.add(unitId);
				for (GamePieceLink link : currentLink) {
					if (link.getFrom().getID().equals(unitId) &&
						!tractoredUnits.contains(link.getTo().getID()) &&
						!nextUnits.contains(link.getTo().getID())) {
						connected.add(link.getTo());
						nextUnits.add(link.getTo().getID());
					}
					if (link.getTo().getID().equals(unitId) &&
						!tractoredUnits.contains(link.getFrom().getID()) &&
						!nextUnits.contains(link.getFrom().getID())) {
						connected.add(link.getFrom());
						nextUnits.add(link.getFrom().getID());
					}
				}
			}
			// The new ring replaces the current one; the loop ends when a ring adds no unit.
			currentUnits = nextUnits;
		}
		return connected;
	}
	/**
	 * Collects every tractor link on the board as a from-to pair. For each piece gp, every piece's
	 * groups are searched for names starting with TRACTOR_LINK + gp's id + "&", and the rest of
	 * the name is the tractored id. The link group sits on both pieces, so each link is found
	 * twice; the contains check drops the repeat according to GamePieceLink's equals. Ids of
	 * pieces no longer on the board are skipped.
	 */
	public List<GamePieceLink> getTractorList() {
		List<GamePieceLink> currentLink = new ArrayList();
		List<GamePiece> gamePieces = getGameController().getGamePieces(true);

		for (GamePiece gp : gamePieces) {
			String link = TRACTOR_LINK + gp.getID() + "&";

			for (GamePiece newGp : gamePieces) {
				Vector<String> groups = newGp.getGroups();
				for (String group : groups) {
					if (group.startsWith(link)) {
						String id = group.substring(link.length());
						GamePiece tractorGp = getGameController().getGamePiece(id);
						if (tractorGp != null) {
							GamePieceLink gl = new GamePieceLink(gp, tractorGp);
							if (!currentLink.contains(gl)) {
								currentLink.add(gl);
							}
						}
					}
				}
			}
		}
		return currentLink;
	}

	/**
	 * One link per seeking weapon, from the weapon to its target. The target is null when the
	 * weapon has no target id or that piece is not found.
	 */
	public List<GamePieceLink> getSeekingWeaponList() {
		List<GamePieceLink> currentLink = new ArrayList();
		GamePiece target;

		for (Object object : getGameController().getGamePieces(true)) {
			if (!(object instanceof SFBSeekingWeaponGamePiece)) {
				continue;
			}
			SFBSeekingWeaponGamePiece swgp = (SFBSeekingWeaponGamePiece) object;
			String targetId = swgp.getTargetId();
			target = null;
			if (targetId != null) {
				target = getGameController().getGamePiece(targetId);
			}
			currentLink.add(new GamePieceLink(swgp, target));
		}
		return currentLink;
	}

	/**
	 * Releases tractors that gp holds on chosen units, found through gp's own link groups. The
	 * link name is removed from both pieces. A locally owned target gets its speed recomputed
	 * here; for any other target, its owner is sent UNTRACTOR_UNIT_REQUEST to do the same on their
	 * side.
	 */
	public void releaseTractor(Frame frame, GamePiece gp) {
		Vector groups = gp.getGroups();
		Vector v = new Vector();
		GamePiece tractoredGp;
		String currentLink = TRACTOR_LINK + gp.getID() + "&";

		for (int i = 0; i < groups.size(); i++) {
			if (((String) groups.elementAt(i)).startsWith(currentLink)) {
				String id = ((String) groups.elementAt(i)).substring(currentLink.length());
				tractoredGp = getGameController().getGamePiece(id);
				if (tractoredGp != null) {
					v.addElement(tractoredGp);
				}
			}
		}

		if (v.size() == 0) {
			JOptionPane.showMessageDialog(
				gp.notifyParentComponent(),
				"Sorry " + gp.getLabel() + " has nothing tractored.",
                "Nothing to Release", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		SelectPieceDlg sdlg = new SelectPieceDlg(frame, "Release Tractor from what?", v);
		GamePiece[] selectedGp = sdlg.getSelectedPieces();

		if (selectedGp != null) {
			String newLink;
			String message;
			boolean movementConfirmed = false;
			boolean useImpulse = false;

			currentLink = TRACTOR_LINK + gp.getID() + "&";
			for (int i = 0; i < selectedGp.length; i++) {
				if (((SFBMovingGamePiece) selectedGp[i]).getMovementCost() > 0) {
					movementConfirmed = true;
					break;
				}
			}
			// If any released unit has positive movement cost, gp's total is reset to its own
			// movement cost and its speed is recomputed once. gp is cast to SFBMovingGamePiece
			// here.
			if (movementConfirmed) {
				SFBMovingGamePiece ship = (SFBMovingGamePiece) gp;
				ship.setTotalMovementCost(ship.getMovementCost());
				ship.calcCurrentSpeed();
			}

			for (int i = 0; i < selectedGp.length; i++) {
				newLink = currentLink + selectedGp[i].getID();
				message = gp.getLabel() + " releases a tractor on " + selectedGp[i].getLabel();
				sendMessage(message, TRACTOR_ANNOUNCE_STYLE);

				gp.removeGroup(newLink);
				selectedGp[i].removeGroup(newLink);

				// A released target with no movement cost keeps its current total.
				if (selectedGp[i].isLocalOwner()) {
					SFBMovingGamePiece ship = (SFBMovingGamePiece) selectedGp[i];
					if (ship.getMovementCost() > 0) {
						ship.setTotalMovementCost(ship.getMovementCost());
						ship.calcCurrentSpeed();
					}
					continue;
				}

				// The release request always carries useImpulse false.
				fireGamePluginEvent(
					UNTRACTOR_UNIT_REQUEST, 
					new TractorRequest(gp.getID(), selectedGp[i].getID(), useImpulse));
			}
		}
	}

	/**
	 * Sent inside plugin events, so both clients need the same fields and serialVersionUID for
	 * Java serialization to read it.
	 */
	static class TractorRequest implements Serializable {
		static final long serialVersionUID = 1024;

		String fromId;
		String toId;
		boolean fromImpulse;

		public TractorRequest(String fromId, String toId, boolean fromImpulse) {
			this.fromId = fromId;
			this.toId = toId;
			this.fromImpulse = fromImpulse;
		}
		public String getFromId() {
			return fromId;
		}
		public void setFromId(String fromId) {
			this.fromId = fromId;
		}
		public String getToId() {
			return toId;
		}
		public void setToId(String toId) {
			this.toId = toId;
		}
		public boolean isFromImpulse() {
			return fromImpulse;
		}
		public void setFromImpulse(boolean fromImpulse) {
			this.fromImpulse = fromImpulse;
		}
	}
	/**
	 * Answer to a TractorRequest, built by TractorUnitExec: whether it was accepted, plus the
	 * impulse choice of each side.
	 */
	static class TractorResponse implements Serializable {
		static final long serialVersionUID = 1025;

		String fromId;
		String toId;
		boolean fromImpulse;
		boolean toImpulse;
		boolean accepted;

		public TractorResponse(String fromId, String toId, 
			boolean fromImpulse, boolean toImpulse, boolean accepted) {
			this.fromId = fromId;
			this.toId = toId;
			this.fromImpulse = fromImpulse;
			this.toImpulse = toImpulse;
			this.accepted = accepted;
		}

		public String getFromId() {
			return fromId;
		}
		public void setFromId(String fromId) {
			this.fromId = fromId;
		}
		public String getToId() {
			return toId;
		}
		public void setToId(String toId) {
			this.toId = toId;
		}
		public boolean isFromImpulse() {
			return fromImpulse;
		}
		public void setFromImpulse(boolean fromImpulse) {
			this.fromImpulse = fromImpulse;
		}
		public boolean isToImpulse() {
			return toImpulse;
		}
		public void setToImpulse(boolean toImpulse) {
			this.toImpulse = toImpulse;
		}
		public boolean isAccepted() {
			return accepted;
		}
		public void setAccepted(boolean accepted) {
			this.accepted = accepted;
		}
	}

	/**
	 * Runs on the Swing thread on every client that receives TRACTOR_UNIT_REQUEST. Only the client
	 * owning the target asks its user, through a modeless dialog whose answer goes to
	 * TractorUnitExec; every other client returns.
	 */
	class TractorUnit
		implements Runnable {
		TractorRequest req;
		public TractorUnit(TractorRequest req) {
			this.req = req;
		}

		@Override
		public void run() {
			GamePiece from = getGameController().getGamePiece(req.getFromId());
			GamePiece to = getGameController().getGamePiece(req.getToId());
			if (!to.isLocalOwner()) {
				return;
			}
			ModelessConfirmDialog.showConfirmDialog(
				getGameBoard(),
				"Do you wish to allow " + from.getLabel()
				+ " to tractor " + to.getLabel()
				+ " ?\n",
				"Request to Tractor to " + to.getLabel(),
				JOptionPane.YES_NO_OPTION,
				new TractorUnitExec(req));
		}
	}

	/**
	 * Runs where the request started. When the owner accepted and this client owns the tractoring
	 * unit, it adds the link on that side; the owner already added it on the target. It then
	 * recomputes the ship's speed with the target as source, if the target has positive cost,
	 * using the impulse flag that tractor stored on the ship.
	 */
	class TractorUnitResponse
		implements Runnable {
		TractorResponse resp;

		public TractorUnitResponse(TractorResponse resp) {
			this.resp = resp;
		}

		@Override
		public void run() {
			GamePiece from = getGameController().getGamePiece(resp.getFromId());

			if (resp.isAccepted() && from != null) {
				if (!from.isLocalOwner()) {
					return;
				}
				from.addGroup(TRACTOR_LINK + resp.getFromId() + "&" + resp.getToId(), true);
				if (from instanceof SFBShipGamePiece) {
					SFBShipGamePiece ship = (SFBShipGamePiece) from;
					SFBMovingGamePiece calc = (SFBMovingGamePiece) getGameController().getGamePiece(resp.getToId());
					if (calc.getMovementCost() > 0) {
						calcTractorSpeed(calc, ship, ship.getUseImpulse(),
							resp.isFromImpulse() && resp.isToImpulse());
					}
				}
			}
		}
	}

	/**
	 * Runs on every client after UNTRACTOR_UNIT_REQUEST. The client owning the target resets its
	 * total to the target's own movement cost and recomputes speed, if that cost is positive.
	 */
	class ReleaseTractorUnit
		implements Runnable {
		TractorRequest req;

		public ReleaseTractorUnit(TractorRequest req) {
			this.req = req;
		}
		@Override
		public void run() {
			SFBMovingGamePiece from = (SFBMovingGamePiece) getGameController().getGamePiece(req.getFromId());
			SFBMovingGamePiece to = (SFBMovingGamePiece) getGameController().getGamePiece(req.getToId());

			if (to != null) {
				if (!to.isLocalOwner()) {
					return;
				}
				if (to.getMovementCost() > 0) {
					to.setTotalMovementCost(to.getMovementCost());
					to.calcCurrentSpeed();
				}
			}
		}
	}

	/**
	 * On an accepted release response, removes the link name from the tractoring piece on this
	 * client.
	 */
	class ReleaseTractorUnitResponse
		implements Runnable {
		TractorResponse resp;

		public ReleaseTractorUnitResponse(TractorResponse resp) {
			this.resp = resp;
		}

		@Override
		public void run() {
			if (resp.isAccepted()) {
				GamePiece gp = getGameController().getGamePiece(resp.getFromId());
				if (gp != null) {
					gp.removeGroup(TRACTOR_LINK + resp.getFromId() + "&" + resp.getToId());
				}
			}
		}
	}

	/**
	 * Sends the raid request to the other clients; null does nothing. Each receiver answers only
	 * for the ships it owns.
	 */
	public void attemptHitAndRun(HitRunRequest req) {
		if (req == null) {
			return;
		}
		fireGamePluginEvent(HR_RAID_REQUEST, req);
	}

	public void sendHitAndRunResponse(HitRunResponse resp) {
		if (resp == null) {
			return;
		}
		fireGamePluginEvent(HR_RAID_RESPONSE, resp);
	}

	/**
	 * Raid request holding one ShipHitRunRequest per ship to be raided, sent as a whole in the
	 * HR_RAID_REQUEST event.
	 */
	public static class HitRunRequest
		implements Serializable {
		static final long serialVersionUID = 7555060266372086701L;

		ArrayList requests = new ArrayList();

		public List getShipRequests() {
			return requests;
		}

		public void add(ShipHitRunRequest req) {
			requests.add(req);
		}
	}
	/**
	 * Reply to a raid request. from names the user who asked, and only that user's client handles
	 * the reply. HitAndRunRaidExec sets the boolean to true when the defender's answer was not
	 * Yes, and the reply then reports the raids as cancelled.
	 */
	public static class HitRunResponse
		implements Serializable {
		static final long serialVersionUID = 903224156921931796L;

		ArrayList ships;
		String from;
		boolean rollforRaids;

		public HitRunResponse(String from, ArrayList ships, boolean rollforRaids) {
			this.from = from;
			this.ships = ships;
			this.rollforRaids = rollforRaids;
		}
		public List getShips() {
			return ships;
		}
		public String getFrom() {
			return from;
		}
		public boolean isRollForRaids() {
			return rollforRaids;
		}
	}
	/**
	 * One target ship, given by id, plus the raid positions in the form that the ship's SSD
	 * createGuardPositions reads. equals compares ids only and ignores the positions.
	 */
	public static class ShipHitRunRequest
		implements Serializable {
		static final long serialVersionUID = -3100713624722178421L;
		String id;
		StringBuffer hrRaidPositions;

		public ShipHitRunRequest(String id, StringBuffer hrRaidPositions) {
			this.id = id;
			this.hrRaidPositions = hrRaidPositions;
		}
		public String getId() {
			return id;
		}
		public StringBuffer getHitRunRaidPositions() {
			return hrRaidPositions;
		}
		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (o instanceof ShipHitRunRequest) {
				// The same reference, or two null ids, counts as equal before the string
				// comparison.
				if (id == ((ShipHitRunRequest) o).getId()) {
					return true;
				}
				if (id == null) {
					return false;
				}
				return id.equals(((ShipHitRunRequest) o).getId());
			} else {
				return false;
			}
		}

	}

	/**
	 * Runs on the Swing thread on each client that gets HR_RAID_REQUEST. Ships in the request that
	 * are owned here are locked against guard reassignment and listed. If there are any, the user
	 * is asked whether sender may raid them, and HitAndRunRaidExec handles the answer. Ships owned
	 * elsewhere are ignored, so each owner answers only for their own.
	 */
	class HitAndRunRaid implements Runnable {
		String sender;
		HitRunRequest req;

		public HitAndRunRaid(String sender, HitRunRequest req) {
			this.sender = sender;
			this.req = req;
		}

		@Override
		public void run() {
            SFBShipGamePiece ship;
			List shipRequests = req.getShipRequests();
			ShipHitRunRequest shipRequest;
			ArrayList ships = new ArrayList();
			StringBuffer shipList = new StringBuffer();

			System.out.println("Hit and Rand Raid");
			for (int i = 0; i < shipRequests.size(); i++) {
				shipRequest = (ShipHitRunRequest) shipRequests.get(i);
				ship = (SFBShipGamePiece) getGameController().getGamePiece(shipRequest.getId());

				if (ship != null && ship.isLocalOwner()) {
					System.out.println("HitAndRunRaid: ship " + ship.getLabel());
					if (shipList.length() > 0) {
						shipList.append(',');
					}
					// The ship stays locked while the question is open; HitAndRunRaidExec unlocks
					// it after the answer.
					ship.setAssignGuardLocked(true);
                    ships.add(shipRequest);
					shipList.append(ship.getLabel());
				}
			}
			if (ships.size() > 0) {
				ModelessConfirmDialog.showConfirmDialog(
					getGameBoard(),
					"Do you wish to allow " + sender
					+ " to attempt H&R Raids against " + shipList.toString()
					+ " ?\n",
					"Request to H&R Raid",
					JOptionPane.YES_NO_OPTION,
					new HitAndRunRaidExec(sender, ships));
			}
		}
	}

	/**
	 * Sends the response before unlocking. Any answer other than YES_OPTION sets the cancelled
	 * flag.
	 */
	class HitAndRunRaidExec
		implements ModelessConfirmDialog.ConfirmExec {
		String from;
		ArrayList ships;

		public HitAndRunRaidExec(String from, ArrayList ships) {
			this.from = from;
			this.ships = ships;
		}
		public void execute(int opt) {
			sendHitAndRunResponse(new HitRunResponse(from, ships, opt != JOptionPane.YES_OPTION));
			ShipHitRunRequest shipRequest;
            SFBShipGamePiece ship;
			for (int i = 0; i < ships.size(); i++) {
				shipRequest = (ShipHitRunRequest) ships.get(i);
				ship = (SFBShipGamePiece) getGameController().getGamePiece(shipRequest.getId());
				// Every listed ship is unlocked whatever the answer; this assumes the piece still
				// exists on this client.
				ship.setAssignGuardLocked(false);
			}
		}
	}

	/**
	 * Runs only on the client of the user who asked for the raids, so dice are rolled there once.
	 * For each raided ship the positions become guard positions. If the defender declined, a
	 * cancellation is announced; otherwise each position that lands on an SSD box is resolved and
	 * reported in one message.
	 */
	class HitAndRunRaidResponse
		implements Runnable {
		HitRunResponse resp;

		public HitAndRunRaidResponse(HitRunResponse resp) {
			this.resp = resp;
		}
		@Override
		public void run() {
			List shipRequests = resp.getShips();
			List guards;
			ShipHitRunRequest shipRequest;
            SFBShipGamePiece ship;
			for (int i = 0; i < shipRequests.size(); i++) {
				shipRequest = (ShipHitRunRequest) shipRequests.get(i);
				ship = (SFBShipGamePiece) getGameController().getGamePiece(shipRequest.getId());

				guards = ship.getSSD().createGuardPositions(shipRequest.getHitRunRaidPositions());
				int [] rolls;
                SSD ssd = ship.getSSD();
                boolean changed = false;
                StringBuffer message = new StringBuffer();
				if (resp.isRollForRaids()) {
                    message.append("H&R Raids cancelled against " + ship.getLabel());
                    message.append("\n");
                    sendMessage(message.toString(), HR_RAID_STYLE);
				} else {
					message.append("H&R Raids against: " + ship.getLabel());
					message.append("\n");
					for (int j = 0; j < guards.size(); j++) {
						SSD.Box box = ssd.findBoxByExactLocation(((SSD.GuardPosition) guards.get(j)).getX(),
							((SSD.GuardPosition) guards.get(j)).getY());
                        // A position that does not land exactly on a box is skipped without a
                        // roll.
                        if (box == null) {
                            continue;
                        }
						message.append(box.getLabel());
						if (ship.isGuarded((SSD.GuardPosition) guards.get(j))) {
							message.append(" (Guarded): Roll ");
							// A guarded position rolls two dice. The second die is the guard
							// check: 1 to 3 destroys the BP, 4 or 5 returns it, and 6 lets the
							// raid go on. The first die is then the raid roll. An unguarded
							// position rolls a single die and uses it as the raid roll.
							rolls = Util.rollDice(2, 6);
							message.append(rolls[1]);
							if (rolls[1] < 4) {
								message.append(" (BP Destroyed)");
							} else if (rolls[1] < 6) {
								message.append(" (BP Returns)");
							} else {
								message.append(" (Conduct H&R)");
							}
							// only a guard roll of 6 lets the raid go on
							if (rolls[1] != 6) {
								message.append("\n");
								continue ;
							}
						} else {
							message.append(" :");
							rolls = Util.rollDice(1, 6);
						}
						// Raid roll: 1 and 2 damage the system, while 3 to 6 leave it undamaged.
						// Only rolls below 3 change the box; for example, a roll of 2 sets that
						// box position's state to 2 and marks the SSD changed.
						message.append(" H&R Roll ");
						message.append(rolls[0]);
						if (rolls[0] == 1) {
							message.append(" (System Destroyed & BP Returns)\n");
						} else if (rolls[0] == 2) {
							message.append(" (System & BP Destroyed)\n");
						} else if (rolls[0] >= 3 && rolls[0] <= 5) {
							message.append(" (System Undamaged & BP Destroyed)\n");
						} else {
							message.append(" (System Undamaged & BP Returns)\n");
						}
						if (rolls[0] < 3) {
                            changed = true;
							box.changeState(((SSD.GuardPosition) guards.get(j)).getPosition(), 2);
						}
					}
                    // Sends one change event and one status update per ship, and only if some box
                    // changed.
                    if (changed) {
                        ship.getAttributeObject().firePieceChangeEvent("SSD");
                        ship.updateSystemBoxStatus();
                    }
                    message.append("\n");
					sendMessage(message.toString(), HR_RAID_STYLE);
				}

			}
		}
	}

	/**
	 * Shows the piece selector. An existing dialog is shown again and moved to the board's add
	 * location when one is set. Otherwise a dialog is created, but only when this plugin has a
	 * game frame.
	 */
	public void selectPiece(Frame frame) {

		GameFrame gameFrame = null;
		gameFrame = GUB.getGUB().getUI().getGameFrame(this);
		if (selectorDlg != null) {
			selectorDlg.setVisible(true);
			if (getGameBoard().getAddPieceLocation() != null) {
				selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
			}
			return;
		}
		if (gameFrame == null) {
			return;
		}
		GameController gc = gameFrame.getGamePanel().getGameController();
		if (selectorDlg == null) {
			selectorDlg = new SFBGamePieceSelectorDlg(frame, gc, false);
		}
	}

	/**
	 * Factory methods the framework calls to get this plugin's own control panel and game panel
	 * classes.
	 */
	public GameControlPanel
	createGameControlPanel(ChatFrame chatFrame) {
		return new SFBGameControlPanel(getGameController(), chatFrame);
	}

	public GamePanel
	createGamePanel(ChatFrame chatFrame, GamePanel.Configuration configuration) {
		return new SFBGamePanel(chatFrame, configuration);
	}

	/**
	 * Path of the pieces file in the plugin's definition directory; null when there is no
	 * definition.
	 */
	protected String getPiecesFilename() {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		return def.getDir() + "/test.pieces";
	}

	/**
	 * Appends a column for each attribute key the plugin's pieces use, after the base class's
	 * columns.
	 */
	protected
	void
	getInternalColumns(GamePlugin.ColumnDescriptionList rv) {
		super.getInternalColumns(rv);

		rv.addColumn(
			new GamePlugin.ColumnDescription(
				"ew_status",
				"ECM/ECCM",
				String.class,
				false,
				true));
		rv.addColumn(
			new GamePlugin.ColumnDescription(
				"loaned_ew",
				"Loaned ECM/ECCM",
				String.class,
				false,
				true));
		rv.addColumn(new GamePlugin.ColumnDescription("total_ew", "Total ECM/ECCM", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("race", "Race", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("bpv", "BPV", Integer.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("explosion_strength", "Explosion Strength", Integer.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("damage_taken", "Damage Taken", Integer.class, false, true));
		rv.addColumn(
			new GamePlugin.ColumnDescription("current_speed", "Speed", Integer.class, true, true));
		rv.addColumn(new GamePlugin.ColumnDescription("turn_mode", "Turn Mode", String.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("displacement_hex", "DisDev Target Hex", BoardLocation.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("impulse_activated", "Impulse Activated", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("impulse_cast", "Impulse Cast", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("energy", "Energy", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("radius", "Radius", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("deck_crews", "Deck Crews", Integer.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("replacement_crew_units", "Replacement Crews", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("crew_units", "Crew Units", Integer.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("heavy_weapons_squads", "HW Sqads", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("commandos", "Commandos", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("boarding_parties", "BPs", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("type", "Type", String.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("impulse_launched", "Impulse Launched", String.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("activation_radius", "Activation Radius", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("pseudo", "Pseudo", Boolean.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("seeking_type", "Seeking Weapon Type", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("special_orders", "Special Orders", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("target", "Target", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("target_id", "Target ID", String.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("launch_unit_id", "Launching Unit Id", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("launched_from", "Launched Using", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("shuttle_type", "Shuttle Type", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("mission", "Mission", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("panel_level", "PA Panel Level", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("attached_to", "Attached Units", String.class));

		rv.addColumn(new GamePlugin.ColumnDescription("unit_type", "Unit Type", String.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("strength_left", "Strength Left", Integer.class, false, true));
		rv.addColumn(new GamePlugin.ColumnDescription("complete_loadout", "Complete Loadout", String.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("drone_storage", "Drone Storage", Vector.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("drone_racks", "Drone Racks", Vector.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("plasma_launchers", "Plasma Launchers", Vector.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription(
				"shuttle_assignments",
				"Shuttle Box Assignments",
				Vector.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("boardLocation", "Hex", BoardLocation.class, false, true));
		rv.addColumn(new GamePlugin.ColumnDescription("full_location", "Pos.", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("apr*", "APR*", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("nwos", "NWOS", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("num_of_moves", "Moves", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("num_of_pulses", "# of Pulses", Integer.class));
		rv.addColumn(
			new GamePlugin.ColumnDescription("num_of_imp_moves", "Moves This Impulse", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("speed_plot", "Speed Plot", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("skip_count", "Skip Count", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("size_classes", "Size Classes", Integer.class));
		rv.addColumn(new GamePlugin.ColumnDescription("option_mounts", "Option Mounts", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("ship_type", "Designation", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("movement_status", "Move Status", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("msc_notes", "MSC Notes", String.class));
		rv.addColumn(new GamePlugin.ColumnDescription("doubling_status", "Doubling Status", String.class));

		rv.addColumn(new GamePlugin.ColumnDescription("Eaf", "Energy Allocation", Eaf.class));
		rv.addColumn(new GamePlugin.ColumnDescription("SSD", "SSD", SSD.class));
		rv.addColumn(new GamePlugin.ColumnDescription("strength", "Strength", Integer.class));

	}

	/**
	 * Appends every style constant used in this class to the base list.
	 */
	public Vector getTextStyles() {
		Vector v = super.getTextStyles();
		v.addElement(DMG_ALLOC_STYLE);
		v.addElement(IMP_ACT_STYLE);
		v.addElement(FIRE_ACT_STYLE);
		v.addElement(EAF_ANNOUNCE_STYLE);
		v.addElement(IMP_ANNOUNCE_STYLE);
		v.addElement(TRACTOR_ANNOUNCE_STYLE);
		v.addElement(MOVEMENT_STYLE);
		v.addElement(SPEED_STYLE);
		v.addElement(EW_STYLE);
		v.addElement(DOUBLING_STATUS_STYLE);
		v.addElement(MOVEMENT_COUNT_STYLE);
		v.addElement(GAME_PIECE_STYLE);
		v.addElement(HR_RAID_STYLE);

		return v;
	}

	/**
	 * Adds Race as a breakdown level; getRaceList treats each definition's first breakdown as its
	 * race.
	 */
	public Vector getGamePieceDefBreakdown() {
		Vector v = super.getGamePieceDefBreakdown();
		v.addElement("Race");
		return v;
	}

	/**
	 * Adds the two dice-roll actions to the player toolbar.
	 */
	public Vector
	getPlayerToolbarActions() {
		Vector v = super.getPlayerToolbarActions();
		v.addElement("ACTION_ROLL_2DICE");
		v.addElement("ACTION_ROLL_1DIE");
		return v;
	}



	/**
	 * Resolves dacFilename in the plugin's definition directory; null when there is no definition.
	 */
	public String getDACFilePath(String dacFilename) {
		GamePluginDefinition def = getGamePluginDefinition();
		if (def == null) {
			return null;
		}
		return Util.getFullPath(def.getDir()	, dacFilename, GUB.loadFilesAsResource());
	}

	/**
	 * droneLibs records for each base name whether the loaded library may be edited;
	 * loadedDroneLibs caches the library itself.
	 */
	HashMap droneLibs = new HashMap();
	HashMap loadedDroneLibs = new HashMap();

	public DroneDefLibrary loadDroneLibrary(String baseName)
		throws java.io.FileNotFoundException, java.io.IOException {
		return loadDroneLibrary(baseName, false);
	}
	/**
	 * Returns the cached library for baseName unless reload is set. Lookup order: baseName.lib in
	 * the root directory (editable). With a plugin definition it then tries baseName.default_lib
	 * in the plugin directory (editable), and finally baseName.lib there (not editable). A
	 * FileNotFoundException from the last step reaches the caller.
	 */
	public DroneDefLibrary loadDroneLibrary(String baseName, boolean reload)
		throws java.io.FileNotFoundException, java.io.IOException {
		if (loadedDroneLibs.containsKey(baseName) && !reload) {
			return (DroneDefLibrary) loadedDroneLibs.get(baseName);
		}
		DroneDefLibrary lib = new DroneDefLibrary();
		GamePluginDefinition def = getGamePluginDefinition();
		String dirName = getExpendableLibDir();

		if (def == null) {
			// Without a plugin definition, only the root-directory file is tried, and a missing
			// file goes straight to the caller. This first try reads a plain file (false), while
			// the plugin-directory fallbacks read as resources (true).
			lib.load(Util.getFullPath(dirName, baseName + ".lib", false), false);
			droneLibs.put(baseName, Boolean.TRUE);
			loadedDroneLibs.put(baseName, lib);
		} else {
			try {
				lib.load(Util.getFullPath(dirName, baseName + ".lib", false), false);
				droneLibs.put(baseName, Boolean.TRUE);
				loadedDroneLibs.put(baseName, lib);
			} catch (java.io.FileNotFoundException ex1) {
				try {
					lib = new DroneDefLibrary();
					lib.load(
						Util.getFullPath(def.getDir(), baseName + ".default_lib", true), true);
					droneLibs.put(baseName, Boolean.TRUE);
					loadedDroneLibs.put(baseName, lib);
				} catch (java.io.FileNotFoundException ex) {
					lib = new DroneDefLibrary();
					lib.load(
						Util.getFullPath(def.getDir(), baseName + ".lib", true), true);
					droneLibs.put(baseName, Boolean.FALSE);
					loadedDroneLibs.put(baseName, lib);
				}
			}
		}
		return lib;
	}

	/**
	 * A null name is not editable. A library not yet looked up is loaded first; a failed load, or
	 * a name still unrecorded afterwards, counts as editable.
	 */
	public boolean isDroneLibraryEditable(String baseName) {
		if (baseName == null) {
			return false;
		}
		Boolean res = (Boolean) droneLibs.get(baseName);
		if (res == null) {
			try {
				loadDroneLibrary(baseName);
			} catch (java.io.FileNotFoundException ex) {
				return true;
			} catch (java.io.IOException ex) {
				return true;
			}
			res = (Boolean) droneLibs.get(baseName);
		}
		if (res != null) {
			return res.booleanValue();
		} else {
			return true;
		}
	}
    public SFBGameBoardAttributes.TurnImpulse getCurrentTurnImpulse() {
        return ((SFBGameBoard) getGameBoard()).getCurrentTurnImpulse();
    }

	/**
	 * Dispatches incoming plugin events after the base class has seen them. UI work is posted to
	 * the Swing thread. Order bookkeeping (addOrder, removeOrder, allOrdersIn) runs here on the
	 * calling thread, and those methods are synchronized on the plugin.
	 */
	public void pluginEvent(GamePluginEvent gpe) {
		super.pluginEvent(gpe);

		// Another player opened a round. These Runnables call the non-user-requested path, which
		// opens the local dialog without broadcasting again.
		if (FIRE_DECISION.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new Fire());
		} else if (ACTIVITY_DECISION.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new Activity());
		} else if (CANCEL_FIRE_DECISION.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new CancelFire());
		} else if (CANCEL_ACTIVITY_DECISION.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new CancelActivity());
		} else if (SET_FIRE_DECISION.equals(gpe.getType())) {
			// Fire orders that arrive while no round is open on this client are dropped; activity
			// orders below are stored even then.
			if (getKindOfOrders() == null) {
				return;
			}
			addOrder(gpe.getSentBy(), (Order) gpe.getObject());
			// When this order completes the set, the display event is looped back with the
			// collected orders; otherwise the waiting dialog's list is refreshed.
			if (allOrdersIn()) {
				loopbackGamePluginEvent(DISPLAY_FIRE_ORDERS, orders, false);
			} else {
				SwingUtilities.invokeLater(new UpdateWaitingDlg());
			}
		} else if (SET_ACTIVITY_DECISION.equals(gpe.getType())) {
			addOrder(gpe.getSentBy(), (Order) gpe.getObject());

			if (allOrdersIn()) {
				loopbackGamePluginEvent(DISPLAY_ACTIVITY_ORDERS, orders, false);
			} else {
				SwingUtilities.invokeLater(new UpdateWaitingDlg());
			}
		} else if (REMOVE_ACTIVITY_DECISION.equals(gpe.getType())) {
			// A player withdrew their pending activity order; cancelNextImpulse sends this.
			removeOrder(gpe.getSentBy());
		} else if (DISPLAY_FIRE_ORDERS.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new DisplayFireOrders((OrderedHash) gpe.getObject()));
		} else if (DISPLAY_ACTIVITY_ORDERS.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new DisplayActivityOrders((OrderedHash) gpe.getObject()));
		} else if (TRACTOR_UNIT_REQUEST.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new TractorUnit((TractorRequest) gpe.getObject()));
		} else if (TRACTOR_UNIT_RESPONSE.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new TractorUnitResponse((TractorResponse) gpe.getObject()));
		} else if (UNTRACTOR_UNIT_REQUEST.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new ReleaseTractorUnit((TractorRequest) gpe.getObject()));
		} else if (UNTRACTOR_UNIT_RESPONSE.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new ReleaseTractorUnitResponse((TractorResponse) gpe.getObject()));
		} else if (HR_RAID_REQUEST.equals(gpe.getType())) {
			SwingUtilities.invokeLater(new HitAndRunRaid(gpe.getSentBy(), (HitRunRequest) gpe.getObject()));
		} else if (HR_RAID_RESPONSE.equals(gpe.getType())) {
			// Only the client whose user asked for the raids resolves the response.
			HitRunResponse resp = (HitRunResponse) gpe.getObject();
			if (GUB.getGUB().getUserName().equals(resp.getFrom())) {
				SwingUtilities.invokeLater(new HitAndRunRaidResponse(resp));
			}
		}
	}

	/**
	 * Opens the local fire dialog in response to another player's FIRE_DECISION.
	 */
	class Fire
		implements Runnable {
		public void run() {
			simultaneousDecision(false);
		}
	}

	class UpdateWaitingDlg
		implements Runnable {
		public UpdateWaitingDlg() {
		}
		public void run() {
			updateWaitingDlg();
		}
	}

	class Activity
		implements Runnable {
		public void run() {
			activityDecision(false);
		}
	}

	/**
	 * Closes the round locally, cancels the open decision dialog if there is one, and hides the
	 * waiting dialog.
	 */
	class CancelFire
		implements Runnable {
		public void run() {
			setKindOfOrders(null);
			if (dlg != null) {
				dlg.cancelDlg();
			}
			hideWaitingDlg();
		}
	}
	class CancelActivity
		implements Runnable {
		public void run() {
			setKindOfOrders(null);
			if (dlg != null) {
				dlg.cancelDlg();
			}
			hideWaitingDlg();
		}
	}

	/**
	 * Shows every player's fire orders. The constructor runs inside pluginEvent before the
	 * Runnable is queued, so the round closes at once and later fire orders are dropped. run
	 * prints each owner's order, logs the local user's own order, and then clears owners and
	 * orders.
	 */
	class DisplayFireOrders
		implements Runnable {
		OrderedHash orders;
		public DisplayFireOrders(OrderedHash newOrders) {
			setKindOfOrders(null);
			orders = newOrders;
		}
		public void run() {
			GameFrame gameFrame = getGameFrame();
			Vector ownerList = orders.getKeys();
			Order order;

			hideWaitingDlg();

			gameFrame.message(1, "Simultaneous Orders:", FIRE_ACT_STYLE);

			for (int i = 0; i < ownerList.size(); i++) {
				order = (Order) orders.get(ownerList.elementAt(i));
				gameFrame.message(
					1,
					ownerList.elementAt(i) + " orders are:",
					FIRE_ACT_STYLE);
				// A player with an empty order is shown as "No Orders" and is not logged.
				if (order.isEmpty()) {
					gameFrame.message(1, "No Orders", FIRE_ACT_STYLE);
				} else {
					if (ownerList.get(i).equals(GUB.getGUB().getUserName())) {
						// Each client logs only its own user's order, with the details attached.
						EventLog.Entry ev =
							new EventLog.Entry(
								getLockEventKey(),
								getShownEventKey("6D1.03"),
								"Simul. Order (" + ownerList.elementAt(i) + "):" + order.getSummary(),
								true);
						ev.setEventDetails(order.getDetails());
						getGameController().addLogEntry(ev, true, true);
					}
					gameFrame.message(1, order.getSummary(), FIRE_ACT_STYLE);
					if (order.getDetails().length() > 0) {
						gameFrame.message(1, order.getDetails(), FIRE_ACT_STYLE);
					}
				}
				gameFrame.message(1, "", FIRE_ACT_STYLE);
			}

			gameFrame.message(1, "End Of Orders.", FIRE_ACT_STYLE);
			// Clearing owners and orders ends the round for the next allOrdersIn check.
			clearOwners();
			clearOrders();
		}
	}

	/**
	 * Resolves an activity round. The order with the earliest segment wins and is shown together
	 * with any others at that same segment; if every order is no activity, that is announced. Only
	 * the local player's stored impulse action can run, and only when their own order is at the
	 * winning segment.
	 */
	class DisplayActivityOrders
		implements Runnable {
		OrderedHash orders;
		public DisplayActivityOrders(OrderedHash newOrders) {
			setKindOfOrders(null);
			orders = newOrders;
		}

		public void run() {
			GameFrame gameFrame = getGameFrame();
			Vector ownerList = orders.getKeys();
			String owner;
			ActivityOrder order = null;
			ActivityOrder ownerOrder = null;
			ActivityOrder myOrder = null;
			OrderedHash selected = new OrderedHash();

			hideWaitingDlg();

			if (ownerList.size() == 0) {
				return;
			}
			owner = (String) ownerList.elementAt(0);
			order = (ActivityOrder) orders.get(owner);
			myOrder = (ActivityOrder) orders.get(GUB.getGUB().getUserName());
			selected.put(owner, order);
			System.out.println("DisplayActivity:");
			// the earliest segment with an activity wins
			for (int i = 1; i < ownerList.size(); i++) {
				// Segments are compared as strings. A later order takes over when its segment
				// sorts lower and it has an activity, or whenever the current best is no activity;
				// an equal segment joins selected. Example: A at seg2 with no activity, B at seg1
				// with a move, C at seg1 with a move. B replaces A, then C joins, so B and C are
				// shown.
				ownerOrder = (ActivityOrder) orders.get(ownerList.elementAt(i));
				int compare = ownerOrder.getSegment().compareTo(order.getSegment());
				System.out.println("compare = " + compare);
				System.out.println("firstSegment = " + order.getSegment());
				System.out.println("currentSegment  = " + ownerOrder.getSegment());
				if (compare < 0 && ownerOrder.getActionCode() != ActivityDecisionDlg.NO_ACTIVITY ||
					order.getActionCode() == ActivityDecisionDlg.NO_ACTIVITY) {
					owner = (String) ownerList.elementAt(i);
					order = ownerOrder;
					selected.clear();
					selected.put(owner, order);
				} else if (compare == 0) {
					selected.put((String) ownerList.elementAt(i), ownerOrder);
				}
			}

			SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
			// No player chose an activity. In impulse UI 2 the local player's stored action, such
			// as the SetImpulseAction that nextImpulse stores, still runs here.
			if (order.getActionCode() == ActivityDecisionDlg.NO_ACTIVITY) {
				gameFrame.message(
					1,
					"No activity was chosen by any player",
					IMP_ACT_STYLE);
				if (gameBoard.getImpulseUI() == 2 && gameBoard.getMyImpulseAction() != null) {
					gameBoard.getMyImpulseAction().execute((SFBGameBoardController) getGameController());
				}
			} else {
				ownerList = selected.getKeys();
				// Looks up the segment's name in the activity decision list for the heading;
				// without a match, only the segment code is shown.
				ImpulseSegment segmentSelected =
					ImpulseSegment.findImpulseSegment(getActivityDecisionAbbrevList(), order.getSegment());
				System.out.println("selected: firstSegment = " + order.getSegment());

				if (segmentSelected != null) {
					gameFrame.message(
						1,
						"Activity Orders (Segment: "
							+ order.getSegment()
							+ ", "
							+ segmentSelected.getName()
							+ ")"
							+ " :",
						IMP_ACT_STYLE);
				} else {
					gameFrame.message(
						1,
						"Activity Orders (Segment: " + order.getSegment() + ")" + " :",
						IMP_ACT_STYLE);
				}

				// The board remembers the winning segment; nextImpulse and previousImpulse compare
				// against it.
				gameBoard.setLastSegment(order.getSegment());
				for (int i = 0; i < ownerList.size(); i++) {
					Order shownOrder = (Order) orders.get(ownerList.elementAt(i));

					if (ownerList.get(i).equals(GUB.getGUB().getUserName())) {
						// The log uses the private text order kept on the board, not the public
						// order that was broadcast.
						ImpulseAction.TextOrder impOrder = gameBoard.getMyImpulseTextOrder();
						String summary = impOrder.getSummary();
						if (summary == null) {
							summary = "";
						}
						String details = impOrder.getDetails();
						if (details == null) {
							details = "";
						}
						EventLog.Entry ev = new EventLog.Entry(
								getLockEventKey(),
								getShownEventKey(order.getSegment()),
								"Activity ("
								+ ownerList.elementAt(i)
								+ "): "
								+ summary,
								true);
						ev.setEventDetails(details);
						getGameController().addLogEntry(ev, true, true);
					}

					gameFrame.message(
						1,
						ownerList.elementAt(i) + " orders are:",
						IMP_ACT_STYLE);
					gameFrame.message(1, shownOrder.getSummary(), IMP_ACT_STYLE);
					if (shownOrder.getDetails().length() > 0) {
						gameFrame.message(1, shownOrder.getDetails(), IMP_ACT_STYLE);
					}
					gameFrame.message(1, "", IMP_ACT_STYLE);
				}

				gameFrame.message(1, "End Of Orders.", IMP_ACT_STYLE);
				// When the local player's order is at the winning segment, their stored action
				// runs once, is then cleared, and the previous-orders attribute is emptied.
				if (myOrder != null && myOrder.getSegment().equals(order.getSegment())) {
					System.out.println("execute My Order");
					if (((SFBGameBoard) getGameBoard()).getMyImpulseAction() != null) {
						System.out.println("executeAction");
						gameBoard.getMyImpulseAction().execute((SFBGameBoardController) getGameController());
						gameBoard.setMyImpulseAction(null);
					}
					clearPreviousOrders();
				}
				gameBoard.disableCancelButton();
	
				clearOwners();
				clearOrders();
			}
		}
	}

	/**
	 * Callback of the target owner's tractor dialog. On Yes it asks whether a target ship uses
	 * impulse, announces the tractor, links the target's side, and recomputes the target's speed
	 * with the tractoring ship as source. On No it announces a refusal. Either way a
	 * TRACTOR_UNIT_RESPONSE tells the requester, whose TractorUnitResponse adds the link on the
	 * other side.
	 */
	class TractorUnitExec implements ModelessConfirmDialog.ConfirmExec {
		TractorRequest req;
		public TractorUnitExec(TractorRequest req) {
			this.req = req;
		}
		public void execute(int opt) {
			boolean useImpulse = false;

			SFBShipGamePiece from = (SFBShipGamePiece) getGameController().getGamePiece(req.getFromId());
			GamePiece to = getGameController().getGamePiece(req.getToId());

			if (opt == JOptionPane.YES_OPTION) {
				if (to instanceof SFBShipGamePiece) {
					int n =
						JOptionPane.showConfirmDialog(
							null,
							"Is the " + to.getLabel() + " using impulse for movement?",
							"Impulse for Movement",
							JOptionPane.YES_NO_OPTION
							);
					if (n == JOptionPane.YES_OPTION) {
						useImpulse = true;
					}
				}
				sendMessage(from.getLabel() + " tractors " + to.getLabel(), TRACTOR_ANNOUNCE_STYLE);
			} else {
				sendMessage(GUB.getGUB().getUserName() + "cancels tractoring from " +
				from.getLabel() + " to " + to.getLabel(), TRACTOR_ANNOUNCE_STYLE);
			}
			// Sent before the local link is added; the requester acts only when accepted is true.
			fireGamePluginEvent(TRACTOR_UNIT_RESPONSE, 
				new TractorResponse(req.getFromId(), req.getToId(), req.isFromImpulse(), useImpulse, opt == JOptionPane.YES_OPTION));

			if (opt == JOptionPane.YES_OPTION) {
				to.addGroup(TRACTOR_LINK + req.getFromId() + "&" + req.getToId(), true);
				if (! (to instanceof SFBShipGamePiece)) {
					return;
				}
                calcTractorSpeed(from, (SFBShipGamePiece) to, useImpulse, req.isFromImpulse()
						&& useImpulse);
			}

		}
	}

	/**
	 * Creates the waiting dialog once, and registers the plugin as a listener on every call;
	 * hideWaitingDlg removes it again. When the board suppresses waiting, the dialog stays hidden
	 * but the listener is still added. Cancel is enabled only in player mode.
	 */
	protected synchronized void showWaitingDlg() {
		if (waitDlg == null) {
			waitDlg = new WaitingDlg(getGamePanel().getFrame());
		}
		waitDlg.addListener(this);

		if (!((SFBGameBoard) getGameBoard()).isSuppressWaiting()) {
			waitDlg.setVisible(true);
			waitDlg.setCancelEnabled(isInPlayerMode());
			updateWaitingDlg();
		}
	}
	/**
	 * Also re-enables the activity and fire buttons that simultaneousDecision and activityDecision
	 * disabled, and returns focus to the command line when auto focus applies.
	 */
	protected synchronized void hideWaitingDlg() {
		((SFBGameBoard) getGameBoard()).enableActivityFireButtons();
		if (waitDlg != null) {
			waitDlg.removeListener(this);
			waitDlg.setVisible(false);
		}
		if (isAutoFocusCommandLine()) {
			getGameFrame().getGamePanel().requestFocusForCommandLine();
		}
	}
	/**
	 * Shows who is expected to answer (owners) and who has answered (the keys of orders).
	 */
	protected synchronized void updateWaitingDlg() {
		if (waitDlg != null) {
			waitDlg.setOrdersOwners(getOwners(), getOrdersOwners());
		}
	}

    public int getCurrentImpulse() {
        return ((SFBGameBoard) getGameBoard()).getCurrentImpulse();
    }

	/**
	 * Both hooks return the same list name; a subclass may supply a separate abbreviation list.
	 */
	public String getActivityDecisionList() {
		return ACT_DECISION_LIST;
	}
	public String getActivityDecisionAbbrevList() {
		return ACT_DECISION_LIST;
	}

	public void sendStartOfEafMessage() {
		sendMessage(GUB.getGUB().getUserName() + " has started Energy Allocation",
			EAF_ANNOUNCE_STYLE);
	}

	/**
	 * Marks the local EA as submitted on the board before telling the others; without a board
	 * nothing is sent.
	 */
	public void sendSubmitEafMessage() {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		if (gameBoard == null) {
			return;
		}
		gameBoard.submitEa();
		sendMessage(GUB.getGUB().getUserName() + " has finished Energy Allocation",
			EAF_ANNOUNCE_STYLE);
	}
	/**
	 * Announces the current impulse with the speeds that move in it, one line per unit category. A
	 * category with no speeds adds no line.
	 */
	protected void echoImpulse() {
		SFBGameBoard board = (SFBGameBoard) getGameBoard();
		if (board == null) {
			return;
		}
		StringBuffer text = new StringBuffer(
			"Impulse "
				+ board.getCurrentTurnImpulse().toUserString()
				+ ":\n");
		List<Integer> speeds = board.getCurrentSpeeds(true, "", SFBGameBoard.IGNORE_NIMBLE_ONLY, SFBGameBoard.IGNORE_X_SHIP_ONLY);

		if (speeds != null && speeds.size() > 0) {
			text.append("   Misc. Speed(s): ");
			text.append(getSpeedList(speeds));
			text.append("\n");
		}
		speeds = board.getCurrentSpeeds(true, "Ship", SFBGameBoard.NON_NIMBLE_ONLY, SFBGameBoard.NON_X_SHIP_ONLY);
		if (speeds != null && speeds.size() > 0) {
			text.append("   Ship Speed(s): ");
			text.append(getSpeedList(speeds));
			text.append("\n");
		}
		speeds = board.getCurrentSpeeds(true, "Ship", SFBGameBoard.NIMBLE_ONLY, SFBGameBoard.NON_X_SHIP_ONLY);
		if (speeds != null && speeds.size() > 0) {
			text.append("   Nimble Ship Speed(s): ");
			text.append(getSpeedList(speeds));
			text.append("\n");
		}
		speeds = board.getCurrentSpeeds(true, "Ship", SFBGameBoard.NON_NIMBLE_ONLY, SFBGameBoard.X_SHIP_ONLY);
		if (speeds != null && speeds.size() > 0) {
			text.append("   X-Ship Speed(s): ");
			text.append(getSpeedList(speeds));
			text.append("\n");
		}
		speeds = board.getCurrentSpeeds(true, "Ship", SFBGameBoard.NIMBLE_ONLY, SFBGameBoard.X_SHIP_ONLY);
		if (speeds != null && speeds.size() > 0) {
			text.append("   Nimble X-Ship Speed(s): ");
			text.append(getSpeedList(speeds));
			text.append("\n");
		}
		speeds = board.getCurrentSpeeds(true, "Shuttle", SFBGameBoard.IGNORE_NIMBLE_ONLY, SFBGameBoard.IGNORE_X_SHIP_ONLY);
		if (speeds != null && speeds.size() > 0) {
			text.append("   Shuttle/Fighter Speed(s): ");
			text.append(getSpeedList(speeds));
			text.append("\n");
		}
		speeds = board.getCurrentSpeeds(true, "Seeking Weapon", 3, 3);
		if (speeds != null && speeds.size() > 0) {
			text.append("   Seeking Weapon Speed(s): ");
			text.append(getSpeedList(speeds));
			text.append("\n");
		}
		echoMessage(text.toString(), IMP_ANNOUNCE_STYLE);
	}
	/**
	 * Joins speeds in reverse list order, and adds the move count in brackets when a speed moves
	 * more than once this impulse. The board's current impulse plus one is the impulse number
	 * passed on. Example: at current impulse 3 with speeds [8, 40], the result is "40 (2), 8".
	 */
	protected String getSpeedList(List speeds) {
		StringBuffer rv = new StringBuffer();
        int numOfMoves = 0;
		Integer speed;
        int maxImpulses = getNumberOfImpulses();
        int impulse = ((SFBGameBoard) getGameBoard()).getCurrentImpulse() + 1;

		if (speeds != null) {
			for (int i = speeds.size() - 1; i >= 0; i--) {
				speed = (Integer) speeds.get(i);
                numOfMoves = getMovementCountThisImpulse(speed.intValue(), impulse, maxImpulses);
				rv.append(speed.intValue());
				if (numOfMoves > 1) {
					rv.append(" (");
					rv.append(numOfMoves);
					rv.append(")");
				}
				if (i > 0) {
					rv.append(", ");
				}
			}
		}
		return rv.toString();
	}

	/**
	 * The current activity segment is kept as a shared game-board attribute, "" when there is
	 * none; allocateDamage files its log entry under it.
	 */
	public String getCurrentSegment() {
		return (String) getGameController().getGameBoardAttribute("SFB.prevActSegment", "");
	}
	public void setCurrentSegment(String segment) {
		getGameController().setGameBoardAttribute("SFB.prevActSegment", segment);
	}
	public void clearCurrentSegment() {
		setCurrentSegment("");
	}

	/**
	 * The previous-orders text is kept as a game-board attribute, "" when cleared;
	 * DisplayActivityOrders clears it after running the local action.
	 */
	public void
    setPreviousOrders(String ordersShown) {
		getGameController().setGameBoardAttribute("SFB.prevActOrders", ordersShown);
	}
	public String
    getPreviousOrders() {
		return (String) getGameController().getGameBoardAttribute("SFB.prevActOrders", "");
	}
	public void clearPreviousOrders() {
		setPreviousOrders("");
	}

	/**
	 * Returns true when all units have moved or the user confirms going on anyway.
	 */
	protected boolean checkForUnmovedPieces(String title) {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();

		if (!gameBoard.haveAllUnitsMoved()) {
			Vector notMoved = gameBoard.getUnmovedUnits();
			StringBuffer buf = new StringBuffer("The follwing units have not moved:\n");

			for (int i = 0; i < notMoved.size(); i++) {
				buf.append(((GamePiece) notMoved.elementAt(i)).getLabel());
				buf.append("\n");
			}
			buf.append("\nDo you want continue anyway?");
			// The non-opaque text area lets the multi-line list appear as plain dialog text.
			JTextArea area = new JTextArea(buf.toString());
			area.setOpaque(false);
			int n =
				JOptionPane.showConfirmDialog(
					getGameBoard().notifyParentComponent(),
					area,
					title,
					JOptionPane.YES_NO_OPTION);
			if (n != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Unsubmitted EAs are checked only on the first impulse and on the last impulse of the turn,
	 * where the user impulse equals the impulse count; other impulses pass at once.
	 */
	protected boolean checkForUnSubmittedEas(String title) {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		SFBGameBoardAttributes.TurnImpulse turnImpulse = gameBoard.getCurrentTurnImpulse();

		if (!gameBoard.isFirstImpulse() && turnImpulse.getUserImpulse() != getNumberOfImpulses()) {
			return true;
		}
		Vector owners = getGameController().getGamePieceOwners();
		List unSubmited = new ArrayList();
		for (int i = 0; i < owners.size(); i++) {
			String owner = (String) owners.get(i);
			if (!gameBoard.isEaSubmitted(owner)) {
				unSubmited.add(owner);
			}
		}

		if (unSubmited.size() > 0) {
			StringBuffer buf = new StringBuffer("The follwing players have not submitted EAFs:\n");
			for (int i = 0; i < unSubmited.size(); i++) {
				buf.append((String) unSubmited.get(i));
				buf.append("\n");
			}
			// The missing players are announced to everyone before the local user is asked.
			sendMessage(buf.toString(), EAF_ANNOUNCE_STYLE);
			buf.append("\nDo you want continue anyway?");
			JTextArea area = new JTextArea(buf.toString());
			area.setOpaque(false);
			int n =
				JOptionPane
					.showConfirmDialog(getGameBoard().notifyParentComponent(), area, title, JOptionPane.YES_NO_OPTION);
			if (n != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Advances the impulse according to the board's impulse UI setting. In UI 1, the first press
	 * after an impulse starts opens an activity round at "6D1.02" instead of advancing; once the
	 * last segment is at or past "6D1.02", the next press advances. In UI 2, the local player
	 * submits a no-activity order carrying a SetImpulseAction, and the impulse advances when
	 * DisplayActivityOrders runs it. Any other setting advances at once.
	 */
	public void nextImpulse() {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		if (!isInPlayerMode()) {
			return;
		}
		if (!checkForUnmovedPieces("Next Impulse")) {
			return;
		}
		if (!checkForUnSubmittedEas("Next Impulse")) {
			return;
		}

		if (gameBoard.getImpulseUI() == 1) {
			// On the first impulse the round is skipped and the impulse advances directly.
			if (!gameBoard.isFirstImpulse() &&
				(gameBoard.getLastSegment() == null ||
				"6D1.02".compareTo(gameBoard.getLastSegment()) > 0)) {
				gameBoard.setLastSegment("6D1.02");
				activityDecision(true);
			} else {
				nextImpulseInternal();
			}
		} else if (gameBoard.getImpulseUI() == 2) {
			fireActivityOrder(ActivityDecisionDlg.NO_ACTIVITY, "6D1.02", null, null,
				new SetImpulseAction(gameBoard.getNextImpulse()));
			// The cancel button lets the player withdraw the request through cancelNextImpulse.
			gameBoard.enableCancelButton();
		} else {
			nextImpulseInternal();
		}
	}
	/**
	 * Undoes a UI 2 next-impulse request: drops the stored action and the local order, and tells
	 * the others to drop that order too.
	 */
	public void cancelNextImpulse() {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		gameBoard.disableCancelButton();
		gameBoard.setMyImpulseAction(null);
		removeOrder(GUB.getGUB().getUserName());
		fireGamePluginEvent(REMOVE_ACTIVITY_DECISION, null);
	}
	/**
	 * Resets the per-impulse state after an advance: moved flags, EA submissions, and the round's
	 * owners and orders.
	 */
	public void clearImpulseStatus() {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		gameBoard.clearMovedFlag();
		gameBoard.disableCancelButton();
		gameBoard.clearEaSubmits();
		clearOwners();
		clearOrders();
	}

	public void
	setTurnImpulse(SFBGameBoardAttributes.TurnImpulse impulse, boolean force) {
		((SFBGameBoard) getGameBoard()).setCurrentTurnImpulse(impulse, force);
	}
	/**
	 * Advances the board, then resets impulse status and clears the shared segment.
	 */
	protected void nextImpulseInternal() {
		((SFBGameBoard) getGameBoard()).nextImpulse();
        clearImpulseStatus();
		clearCurrentSegment();
	}

	/**
	 * Steps back. In UI 1, if the last segment is at or past "6D1.02", only that mark is cleared
	 * and the impulse stays. Otherwise the previous impulse is set, marked at "6D1.02", announced,
	 * and an activity round is opened. Other settings simply step back and announce.
	 */
	public void previousImpulse() {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		if (!isInPlayerMode()) {
			return;
		}

		if (gameBoard.getImpulseUI() == 1) {
			if (gameBoard.getLastSegment() != null &&
				"6D1.02".compareTo(gameBoard.getLastSegment()) <= 0) {
				gameBoard.setLastSegment(null);
			} else {
				gameBoard.previousImpulse();
				gameBoard.setLastSegment("6D1.02");
				echoImpulse();
				activityDecision(true);
			}
		} else {
			gameBoard.previousImpulse();
			echoImpulse();
		}
	}

	/**
	 * Fire calls go through the activity dialog, preset to segment "6D1.02".
	 */
	public void fireDecision() {
		activityDecision(true, "6D1.02");
	}
	public void simultaneousDecision() {
		simultaneousDecision(true);
	}


	/**
	 * Opens a fire round. A user request must come from a player who has pieces; it broadcasts
	 * FIRE_DECISION so that every client opens its own round, then opens the local one. If another
	 * player started the round and this user has no pieces, this client only records the round and
	 * shows the waiting dialog. If a round is already open, its dialog is brought forward, or the
	 * user is told.
	 */
	public void simultaneousDecision(boolean userRequested) {
		boolean userHasNoPieces =
			!getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName());

		if (getGameController().isPlayingBack()) {
			return;
		}

		if (userRequested) {
			if (!isInPlayerMode()) {
				return;
			}

			if (userHasNoPieces) {
				JOptionPane.showMessageDialog(
					getGameFrame().getContainer(),
					"You need to have a piece on the board to call for fire",
					"User Error",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			fireGamePluginEvent(FIRE_DECISION, null);
		} else if (userHasNoPieces) {
			// A watcher without pieces joins the round without a dialog of their own.
			setKindOfOrders(FIRE_ORDERS);
			resetOwners();
			clearOrders();
			showWaitingDlg();
			return;
		}

		String lastOrder = getKindOfOrders();

		if (lastOrder != null) {
			if (dlg != null) {
				dlg.toFront();
			} else {
				JOptionPane.showMessageDialog(
					getGameFrame().getContainer(),
					"You already in the middle of asking for " + lastOrder + " orders",
					"User Error",
					JOptionPane.INFORMATION_MESSAGE);
			}

			return;
		}

		setKindOfOrders(FIRE_ORDERS);
		resetOwners();
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();

		// In impulse UI 2, orders already received are kept when the round opens; otherwise the
		// round starts empty.
		if (gameBoard.getImpulseUI() != 2) {
			clearOrders();
		}
		gameBoard.disableActivityFireButtons();

		dlg = new FireDecisionDlg(this);
		dlg.show();
		// If a modal dialog is already up, the fire dialog is iconified and two beeps alert the
		// user, instead of the dialog stacking over it.
		if (Util.isModalDlgUp(getGameBoard().notifyFrame())) {
			dlg.setState(Frame.ICONIFIED);
			Toolkit.getDefaultToolkit().beep();
			Toolkit.getDefaultToolkit().beep();
		} else {
			dlg.setState(Frame.NORMAL);
			dlg.toFront();
		}
	}
	/**
	 * Closes the fire round on this client and re-enables the buttons. With fromDlg true,
	 * CANCEL_FIRE_DECISION goes through loopbackGamePluginEvent; with false, it is sent with
	 * fireGamePluginEvent.
	 */
	public void cancelFireDecision(boolean fromDlg) {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		setKindOfOrders(null);
		if (fromDlg) {
			loopbackGamePluginEvent(CANCEL_FIRE_DECISION, null, true);
		} else {
			fireGamePluginEvent(CANCEL_FIRE_DECISION, null);
		}
		gameBoard.enableActivityFireButtons();
	}
	/**
	 * Handles the closed fire dialog by its action code. A user cancel is announced and broadcast.
	 * OUTSIDE_CANCEL_DLG only re-enables the buttons. Any other code becomes this user's Order,
	 * which is stored and broadcast, after which the orders are shown if complete or the waiting
	 * dialog opens. dlg is cleared last in every case.
	 */
	public void endFireDlg() {
		if (this.dlg.getActionCode() == DecisionDlg.CANCEL_DLG) {
			sendMessage(
				GUB.getGUB().getUserName()
					+ " cancelled simulataneous decision window.\n",
				IMP_ANNOUNCE_STYLE);
			cancelFireDecision(false);
			hideWaitingDlg();
		} else if (this.dlg.getActionCode() == DecisionDlg.OUTSIDE_CANCEL_DLG) {
			((SFBGameBoard) getGameBoard()).enableActivityFireButtons();
		} else {
			FireDecisionDlg dlg = (FireDecisionDlg) this.dlg;
			Order order =
				new Order(
					dlg.getActionCode(),
					dlg.getFireOrder());
			addOrder(GUB.getGUB().getUserName(), order);
			fireGamePluginEvent(SET_FIRE_DECISION, order);

			if (allOrdersIn()) {
				loopbackGamePluginEvent(DISPLAY_FIRE_ORDERS, orders, false);
			} else {
				showWaitingDlg();
			}
		}

		if (isAutoFocusCommandLine()) {
			getGameFrame().getGamePanel().requestFocusForCommandLine();
		}
		this.dlg = null;
	}

	public ActivityDecisionDlg
	createActivityDlg(String activityList) {
		return createActivityDlg(activityList, null);
	}
	/**
	 * Passes the board's last segment, its pending impulse action and the optional preset segment
	 * to the dialog.
	 */
	public ActivityDecisionDlg
	createActivityDlg(String activityList, String segment) {
		return new ActivityDecisionLongDlg(this, activityList,
			((SFBGameBoard) getGameBoard()).getLastSegment(),
			((SFBGameBoard) getGameBoard()).getMyImpulseAction(),
			segment);
	}
	/**
	 * Entry point for the hot key: units that have not moved must be confirmed before the round
	 * opens.
	 */
	public void activityDecision() {
		if (!checkForUnmovedPieces("Impulse Activity")) {
			return;
		}
		activityDecision(true);
	}
	public void activityDecision(boolean userRequested) {
		activityDecision(userRequested, null);
	}

	/**
	 * Allow the user to decide if there's any action that
	 * needs to be taken during this impulse.
	 * All of the player in the same game will get polled.
	 */
	public void activityDecision(boolean userRequested, String segment) {
		// Mirrors simultaneousDecision with three differences. In impulse UI 2 a user request is
		// not broadcast. A watcher without pieces sets up the round without a waiting dialog. With
		// the board in no-fire mode and the last segment at "6D1.02", a no-activity order is
		// submitted without any dialog.
		boolean userHasPieces =
			getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName());

		if (getGameController().isPlayingBack()) {
			return;
		}
		if (userRequested) {
			if (!isInPlayerMode()) {
				return;
			}

			if (!userHasPieces) {
				JOptionPane.showMessageDialog(
					getGameFrame().getContainer(),
					"You need to have a piece on the board to call for activity",
					"User Error",
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (((SFBGameBoard) getGameBoard()).getImpulseUI() != 2) {
				fireGamePluginEvent(ACTIVITY_DECISION, null);
			}
		} else if (!userHasPieces) {
			setKindOfOrders(ACTIVITY_ORDERS);
			resetOwners();
			clearOrders();
			return;
		}

		String lastOrder = getKindOfOrders();

		if (lastOrder != null) {
			if (dlg != null) {
				dlg.toFront();
			} else {
				JOptionPane.showMessageDialog(
					getGameFrame().getContainer(),
					"You already in the middle of asking for " + lastOrder + " orders",
					"User Error",
					JOptionPane.INFORMATION_MESSAGE);
			}

			return;
		}
		setKindOfOrders(ACTIVITY_ORDERS);
		resetOwners();
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		if (gameBoard.getImpulseUI() != 2) {
			clearOrders();
		}
		gameBoard.disableActivityFireButtons();

		// In this case the round is answered at once and the dialog below is never created.
		if (gameBoard.isNoFire() &&
			"6D1.02".equals(gameBoard.getLastSegment())) {
			fireActivityOrder(ActivityDecisionDlg.NO_ACTIVITY,
				"6D1.02", null, null, null);

			return;
		}
		dlg = createActivityDlg(getActivityDecisionList(), segment);

		dlg.setVisible(true);
		if (Util.isModalDlgUp(getGameBoard().notifyFrame())) {
			dlg.setState(Frame.ICONIFIED);
			Toolkit.getDefaultToolkit().beep();
			Toolkit.getDefaultToolkit().beep();
		} else {
			dlg.setState(Frame.NORMAL);
			dlg.toFront();
		}
	}

	/**
	 * Cancels whichever kind of round is open; with no round open it does nothing.
	 */
	public void cancelAction() {
		if (FIRE_ORDERS.equals(getKindOfOrders())) {
			cancelFireDecision(true);
		} else if (ACTIVITY_ORDERS.equals(getKindOfOrders())) {
			cancelActivityDecision(true);
		}
	}

	/**
	 * Same as cancelFireDecision, except that in impulse UI 2 a cancel with fromDlg false is not
	 * sent to the others.
	 */
	public void cancelActivityDecision(boolean fromDlg) {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		setKindOfOrders(null);
		if (fromDlg) {
			loopbackGamePluginEvent(CANCEL_ACTIVITY_DECISION, null, true);
		} else if (gameBoard.getImpulseUI() != 2) {
			fireGamePluginEvent(CANCEL_ACTIVITY_DECISION, null);
		}
		gameBoard.enableActivityFireButtons();
	}

	/**
	 * Submits the local user's activity order. Only the public text order goes into the broadcast
	 * ActivityOrder; the private text order and the action stay on the board for
	 * DisplayActivityOrders to log and run. The orders are displayed once complete; otherwise the
	 * waiting dialog opens, except in impulse UI 2.
	 */
	public void fireActivityOrder(int actionCode, String segment,
		ImpulseAction.TextOrder impulseOrder, 
		ImpulseAction.TextOrder impulseOrderPriv,
		ImpulseAction action) {
		String gameOrder = null;
		String gameDetails = null;
		if (impulseOrder != null) {
			gameOrder = impulseOrder.getSummary();
			gameDetails = impulseOrder.getDetails();
		}
		ActivityOrder order =
			new ActivityOrder(actionCode, segment, gameOrder, gameDetails);

		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		// Replaces any action stored earlier, including with null, so only the latest submission
		// can run.
		gameBoard.setMyImpulseAction(action);
		gameBoard.setMyImpulseTextOrder(impulseOrderPriv);
		addOrder(GUB.getGUB().getUserName(), order);
		fireGamePluginEvent(SET_ACTIVITY_DECISION, order);
		if (allOrdersIn()) {
			loopbackGamePluginEvent(DISPLAY_ACTIVITY_ORDERS, orders, false);
		} else {
			if (gameBoard.getImpulseUI() != 2) {
				showWaitingDlg();
			}
		}
	}
	/**
	 * Handles the closed activity dialog like endFireDlg: cancel, outside cancel, or submit
	 * through fireActivityOrder. In impulse UI 2, a cancel is neither announced nor followed by
	 * hiding the waiting dialog.
	 */
	public void endActivityDlg() {
		SFBGameBoard gameBoard = (SFBGameBoard) getGameBoard();
		if (this.dlg.getActionCode() == DecisionDlg.CANCEL_DLG) {
			cancelActivityDecision(false);
			if (gameBoard.getImpulseUI() != 2) {
				sendMessage(
					GUB.getGUB().getUserName()
						+ " cancelled activity decision window.\n",
					IMP_ANNOUNCE_STYLE);
				hideWaitingDlg();
			}
		} else if (this.dlg.getActionCode() == DecisionDlg.OUTSIDE_CANCEL_DLG) {
			gameBoard.enableActivityFireButtons();
		} else {
			ActivityDecisionDlg dlg = (ActivityDecisionDlg) this.dlg;
			fireActivityOrder(dlg.getActionCode(), dlg.getActivitySegment(), dlg.getActivityOrder(),
				dlg.getActivityPrivateOrders(),
				dlg.getImpulseAction());
		}
		if (isAutoFocusCommandLine()) {
			getGameFrame().getGamePanel().requestFocusForCommandLine();
		}
		this.dlg = null;
	}

	public Vector getPlayerMenuActions() {
		return super.getPlayerMenuActions();
	}

	public Vector getPlayerPopupMenuActions() {
		return super.getPlayerPopupMenuActions();
	}

	public Vector getPlayerPieceMenuActions() {
		return super.getPlayerPieceMenuActions();
	}

	/**
	 * Receives the hot keys from assignHotKeys. While a fire or activity round is open, any of
	 * them cancels that round and announces it, and the command itself is ignored.
	 */
	public void
	actionPerformed(ActionEvent e) {
		if (FIRE_ORDERS.equals(getKindOfOrders())) {
			sendMessage(
				GUB.getGUB().getUserName()
					+ " cancelled simultaneos decision window.\n",
				IMP_ANNOUNCE_STYLE);
			cancelFireDecision(true);
		} else if (ACTIVITY_ORDERS.equals(getKindOfOrders())) {
			sendMessage(
				GUB.getGUB().getUserName() + " cancelled activity decision window.\n",
				IMP_ANNOUNCE_STYLE);
			cancelActivityDecision(true);
		} else if (ACTION_NEXT_IMPULSE.equals(e.getActionCommand())) {
			nextImpulse();
		} else if (ACTION_PREV_IMPULSE.equals(e.getActionCommand())) {
			previousImpulse();
		} else if (ACTION_FIRE.equals(e.getActionCommand())) {
			fireDecision();
		} else if (ACTION_IMPULSE_ACTIVITY.equals(e.getActionCommand())) {
			activityDecision();
		}
	}

	/**
	 * The single decision dialog open on this client, or null between rounds; endFireDlg and
	 * endActivityDlg read its action code and then clear it.
	 */
	protected DecisionDlg dlg;
	protected WaitingDlg waitDlg;

	/**
	 * Orders of the current round, keyed by user name. clearOrders assigns a new OrderedHash
	 * instead of emptying this one, so a map already handed to a display event keeps its contents.
	 */
	protected OrderedHash orders = new OrderedHash();
	/**
	 * Users expected to send an order this round; allOrdersIn checks them against the keys of
	 * orders.
	 */
	protected Vector owners = new Vector();
	/**
	 * FIRE_ORDERS or ACTIVITY_ORDERS while a round is open, otherwise null. It blocks a second
	 * round and decides what a cancel or hot key does.
	 */
	protected String kindOfOrders;
	/**
	 * Set by setAutoFocusCommandLine and read through isAutoFocusCommandLine, which also requires
	 * the panel and the board to share one frame.
	 */
	protected boolean autoFocusCmdLine;
	protected synchronized String getKindOfOrders() {
		return kindOfOrders;
	}
	protected synchronized void setKindOfOrders(String order) {
		kindOfOrders = order;
	}
	/**
	 * The map's keys, which the waiting dialog shows as the users who have answered.
	 */
	protected synchronized Vector getOrdersOwners() {
		return orders.getKeys();
	}
	protected synchronized void clearOwners() {
		owners.clear();
	}
	protected synchronized Vector getOwners() {
		return owners;
	}
	/**
	 * Takes the expected users from the current piece owners, fetched fresh from the controller.
	 */
	protected synchronized void resetOwners() {
		owners = getGameController().getGamePieceOwners();
		if (GUB.getGUB().isWorkOffline()) {
			return;
		}
		String[] realOwners = null;

		if (realOwners == null) {
			return ;
		}

		for (int ii = 0; ii < owners.size(); ii++) {
			String owner = (String) owners.elementAt(ii);
			int jj;
			for (jj = 0; jj < realOwners.length; jj++) {
				if (owner.equals(realOwners[jj])) {
					break;
				}
			}
			if (jj < realOwners.length) {
				continue;
			}
			owners.removeElementAt(ii);
			ii--;
		}

	}
	/**
	 * True when every expected owner has an order in; orders from other users do not matter. If
	 * owners is empty it is filled first, and if it stays empty the round counts as complete.
	 * Example: owners [a, b] with orders from a and c gives false.
	 */
	protected synchronized boolean allOrdersIn() {
		Vector ordersOwner = orders.getKeys();

		if (owners.size() == 0) {
			resetOwners();
		}
		System.out.println("allOrdersIn: owners.size = " + owners.size());
		System.out.println("allOrdersIn: ordersOwner.size = " + ordersOwner.size());
		for (int i = 0; i < owners.size(); i++) {
			if (!ordersOwner.contains(owners.elementAt(i))) {
				return false;
			}
		}
		return true;
	}
	/**
	 * A newer order from the same owner replaces the earlier one; orders is recreated if it is
	 * null.
	 */
	protected synchronized void addOrder(String owner, Order newOrder) {
		if (orders == null) {
			orders = new OrderedHash();
		}
		orders.put(owner, newOrder);
	}
	protected synchronized void removeOrder(String owner) {
		if (orders == null) {
			return;
		}
		orders.remove(owner);
	}
	protected synchronized void clearOrders() {
		orders = new OrderedHash();
	}

	public boolean allocateDamage(DACAllocator dac, GamePieceAttributes attr, int internals) {
		return allocateDamage(dac, attr, internals, false);
	}

	/**
	 * Rolls and allocates internals hits against the ship in attr through dac, echoing each hit
	 * through LogDamage. Returns true only when dac reports the ship destroyed. Returns false when
	 * nothing is done, after a normal allocation, or when an exception is caught. The finally
	 * block runs on every path, including the true returns: it detaches the listener, logs the
	 * damage under the current segment, and moves each attached ship's change buffer into its undo
	 * list.
	 */
	public boolean allocateDamage(DACAllocator dac, GamePieceAttributes attr, int internals, boolean unused) {
		// Nothing happens for a null allocator, null attributes, zero internals, or a piece
		// without an SSD; attr must be an SFBShipGamePieceAttributes.
		if (dac == null || attr == null || internals == 0) {
			return false;
		}
		if ((SSD) attr.getAttribute("SSD") == null) {
			return false;
		}
		SFBShipGamePieceAttributes shipAttr = (SFBShipGamePieceAttributes) attr;
		LogDamage log = new LogDamage(attr.getLabel(), true);
		sendMessage("Total # of Internals = " + internals, DMG_ALLOC_STYLE);
		Vector attached = shipAttr.getAttachedPriority();
		// collect the SSD changes of all attached units so they can be undone
		for (int i = 0; i < attached.size(); i++) {
			// Each attached unit gets a fresh change buffer, so the SSD changes made during
			// allocation can be stored as undo damage in finally.
			Object attachedAttr =
				getGameController().getGamePiece((String) attached.elementAt(i)).getAttributeObject();
			if (attachedAttr instanceof SFBShipGamePieceAttributes) {
				((SFBShipGamePieceAttributes) attachedAttr).getSSD().setChangeBuffer(new StringBuffer());
			}
		}
		dac.addDamageListener(log);
		try {
			// Rolls getNumOfDice dice per internal, so 3 internals on a two-dice chart roll 6
			// dice.
			int[] rolls = Util.rollDice(internals * dac.getNumOfDice(), 6);
			dac.startDamage();
			// When rollDice gives null, each internal is allocated with roll 0.
			if (rolls == null) {
				for (int i = 0; i < internals; i++) {
					if (!dac.allocateHit(0)) {
						JOptionPane.showMessageDialog(getGameFrame().getContainer(), "Ships goes BOOM!!!",
							"Ship Blows Up", JOptionPane.INFORMATION_MESSAGE);
						dac.endDamage();
						shipAttr.updateSystemBoxStatus();
						sendMessage(shipAttr.getLabel() + " is destroyed.", DMG_ALLOC_STYLE);
						return true;
					}
				}
			} else {
				// Dice are summed in groups of getNumOfDice. With two dice, internal 1 uses
				// rolls[0] + rolls[1], internal 2 uses rolls[2] + rolls[3], and so on.
				for (int i = 0; i < rolls.length; i += dac.getNumOfDice()) {
					int roll = 0;
					for (int j = 0; j < dac.getNumOfDice(); j++) {
						roll += rolls[i + j];
					}
					// allocateHit returning false means the ship is destroyed: the user is told,
					// damage is ended and the box status updated before true is returned.
					if (!dac.allocateHit(roll)) {
						JOptionPane.showMessageDialog(getGameFrame().getContainer(), "Ships goes BOOM!!!",
							"Ship Blows Up", JOptionPane.INFORMATION_MESSAGE);
						System.out.println("Ships goes BOOM!!!");
						dac.endDamage();
						shipAttr.updateSystemBoxStatus();
						sendMessage(shipAttr.getLabel() + " is destroyed.", DMG_ALLOC_STYLE);
						return true;
					}
				}
			}
			dac.endDamage();
			shipAttr.updateSystemBoxStatus();
		} catch (Throwable t) {
			t.printStackTrace();
			return false;
		} finally {
			// The listener is removed and the log entry written even when allocation threw or the
			// ship blew up.
			dac.removeDamageListener(log);
			EventLog.Entry ev = new EventLog.Entry(getLockEventKey(), getShownEventKey(getCurrentSegment()),
				shipAttr.getLabel() + " takes " + internals + " internal(s)", true);
			ev.setEventDetails(log.getLog());
			getGameController().addLogEntry(ev, true, true);
			for (int i = 0; i < attached.size(); i++) {
				Object attachedAttr =
					getGameController().getGamePiece((String) attached.elementAt(i)).getAttributeObject();
				if (attachedAttr instanceof SFBShipGamePieceAttributes) {
					SFBShipGamePieceAttributes attachedShip = (SFBShipGamePieceAttributes) attachedAttr;
					attachedShip.addUndoDamage(attachedShip.getSSD().getChangeBuffer());
					attachedShip.getSSD().setChangeBuffer(null);
				}
			}
		}
		return false;
	}

	/**
	 * Listens to the allocator and keeps every hit event. With immediateEcho it also sends each
	 * hit to chat as it happens. getLog rebuilds the full text for the event log.
	 */
	class LogDamage implements DamageListener {
		int internalNum;
		String label;
		boolean immediateEcho;
		Vector events = new Vector();

		public LogDamage(String label, boolean immediateEcho) {
			this.label = label;
			this.immediateEcho = immediateEcho;
			if (immediateEcho) {
				sendMessage("Internals to: " + label, DMG_ALLOC_STYLE);
			}
		}

		@Override
		public void startDamage() {
		}

		@Override
		public void endDamage() {
		}

		@Override
		public void hitAllocated(DamageEvent event) {
			events.addElement(event);
			if (immediateEcho) {
				sendMessage(getEventLog(event, internalNum++), DMG_ALLOC_STYLE);
			}
		}

		/**
		 * Numbers hits from 1. A negative roll is labelled as an internal without a roll;
		 * otherwise the roll is shown. Example: index 0 with roll 7 gives "Roll #1 (7): " followed
		 * by the label of the box hit.
		 */
		public String getEventLog(DamageEvent event, int index) {
			StringBuffer buf = new StringBuffer();
			String boxLabel = event.getBox().getLabel(event.getHitOffset());
			if (event.getRoll() < 0) {
				buf.append("Internal #" + (index + 1) + " : ");
			} else {
				buf.append("Roll #" + (index + 1) + " (" + event.getRoll() + "): ");
			}
			buf.append(boxLabel);
			return buf.toString();
		}

		public Vector getEvents() {
			return events;
		}

		/**
		 * Numbering restarts from the event index, so the log matches the chat echo when all hits
		 * were echoed.
		 */
		public String getLog() {
			StringBuffer buf = new StringBuffer();
			buf.append("Internals to: " + label);
			buf.append("\n");
			for (int i = 0; i < events.size(); i++) {
				buf.append(getEventLog((DamageEvent) events.elementAt(i), i));
				buf.append("\n");
			}
			return buf.toString();
		}
	}

	/**
	 * One player's order in a fire or activity round, serialized into plugin events. order holds
	 * the summary and details combined when both exist.
	 */
	static class Order implements java.io.Serializable {

		static final long serialVersionUID = -8024395621823280048L;
		int actionCode;
		String order;
		String summary;
		String details;

		public Order(int code, String newSummary) {
			actionCode = code;
			summary = newSummary;
		}
		/**
		 * order becomes summary + "\n" + details when both are present, and details alone when
		 * summary is empty or null. It stays null when only summary is given.
		 */
		public Order(int code, String newSummary, String newDetails) {
			actionCode = code;
			summary = newSummary;
			details = newDetails;
			if (summary != null && summary.length() > 0) {
				if (details != null) {
					order = summary + "\n" + details;
				}
			} else {
				order = details;
			}
		}

		/**
		 * Falls back to the combined order text when summary is empty, so this never returns null.
		 */
		public String getSummary() {
			if (summary != null && summary.length() > 0) {
				return summary;
			} else if (summary == null || summary.length() == 0) {
				return getOrder();
			}
			return "";
		}

		public int getActionCode() {
			return actionCode;
		}

		/**
		 * Empty only when order, details and summary are all empty; DisplayFireOrders then prints
		 * "No Orders".
		 */
		public boolean isEmpty() {
			return getOrder().length() == 0 && getDetails().length() == 0 && getSummary().length() == 0;
		}

		public String getOrder() {
			return order == null ? "" : order;
		}
		public String getDetails() {
			return details == null ? "" : details;
		}
	}
	/**
	 * An Order tagged with the segment it applies to; DisplayActivityOrders compares segments as
	 * strings to pick the earliest.
	 */
	static class ActivityOrder extends Order implements java.io.Serializable {
		static final long serialVersionUID = 7319438617368036571L;
		String segment;

		/**
		 * This form leaves order and details null, so getSummary returns newOrder, or "" when
		 * newOrder is empty or null.
		 */
		public ActivityOrder(int code, String newSegment, String newOrder) {
			super(code, newOrder);
			segment = newSegment;
		}
		public ActivityOrder(int code, String newSegment, String newOrder, String newDetails) {
			super(code, newOrder, newDetails);
			segment = newSegment;
		}
		public String getSegment() {
			return segment;
		}
	}
}
