/*
 * Game plugin for a hex-map starship game. The first constructor loads the shared box, hit-type,
 * chart, option and weapon-state files once, and every instance adds its own columns, text styles,
 * filters, alarms and hotkeys on top of GamePlugin. Turn flow goes through
 * nextImpulse/previousImpulse, which check unmoved units, incomplete energy allocations and cloak
 * costs before the board advances. Actions between players (tractoring, hit-and-run raids,
 * simultaneous decisions, energy-allocation notices) travel as GamePluginEvents with small
 * serializable payloads. pluginEvent dispatches them, mostly onto the Swing thread through inner
 * Runnable classes. Simultaneous-decision state (owners, orders, kindOfOrders) is kept behind
 * synchronized accessors, and tractor links are stored as piece groups named TRACTOR_LINK + towing
 * id + "&" + towed id.
 */
package gub.plugins.game.fc;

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
import gub.gp.SelectPieceDlg;
import gub.gp.filter.BeanShellFilter;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.GamePluginLibrary;
import gub.plugins.game.fc.event.DamageEvent;
import gub.plugins.game.fc.event.DamageListener;
import gub.plugins.game.fc.expendable.Drone;
import gub.plugins.game.fc.expendable.ExpendableBoxDef;
import gub.plugins.game.fc.expendable.ExpendableTypeDef;
import gub.plugins.game.fc.expendable.Plasma;
import gub.plugins.game.fc.gp.FCGenericUnit;
import gub.plugins.game.fc.gp.FCMiscGamePiece;
import gub.plugins.game.fc.gp.FCMovingGamePiece;
import gub.plugins.game.fc.gp.FCSeekingWeaponGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePiece;
import gub.plugins.game.fc.gp.FCShipGamePieceAttributes;
import gub.plugins.game.fc.gp.FCShuttleGamePiece;
import gub.plugins.game.fc.ui.MultiTargetSelection;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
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
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.OrderedHash;

/**
 * 
 * Manages the interactions between the game piece, historical tx logs, the UI,
 * the command line, the various events and the game state.
 * 
 */
public class FCPlugin extends GamePlugin implements ActionListener
{
  public static final String PLUGIN_ID = "FC";

  /**
   * Prefix of the group name that links a towing piece to a towed one. The full name is
   * TRACTOR_LINK + towing id + "&" + towed id and is added to both pieces; releaseTractor recovers
   * the towed id by stripping "TractorLink_<id>&" from the group name.
   */
  public static final String TRACTOR_LINK = "TractorLink_";

  /**
   * Text style names. getTextStyles appends each one to the base plugin's list, and messages are
   * sent under them so each kind of announcement can be styled on its own.
   */
  public static final String DMG_ALLOC_STYLE = "Damage Allocation";

  public static final String EAF_ANNOUNCE_STYLE = "EAF Announcements";

  public static final String IMP_ANNOUNCE_STYLE = "Impulse Announcements";

  public static final String TRACTOR_ANNOUNCE_STYLE = "Tractor Announcements";

  public static final String MOVEMENT_STYLE = "Movement Announcements";

  public static final String MOVEMENT_COUNT_STYLE = "Movement Count Announcements";

  public static final String SPEED_STYLE = "Speed Announcements";
  
  public static final String GAME_PIECE_STYLE = "Game Piece Announcements";

  public static final String HR_RAID_STYLE = "Hit and Run Raid Announcements";

  public static final String RELOAD_STYLE = "Drone Reload Announcements";

  public static final String CLOAK_STYLE = "Cloak Announcements";

  public static final String SIMUL_ACT_STYLE = "Simulatenous Announcements";
  
  public static final String FIRE_STYLE = "Fire Announcements";

  public static final String PSEUDO_TORP = "Pseudo";

  public static final String STANDARD_TORP = "Standard";

  public static final int NUM_OF_IMPULSES = 32;

  /**
   * Event type strings exchanged between players. pluginEvent compares each incoming event's type
   * against them with equals, so the strings must match exactly on every client.
   */
  private static final String TRACTOR_UNIT_REQUEST = "TRACTOR_UNIT_REQUEST";

  private static final String TRACTOR_UNIT_RESPONSE = "TRACTOR_UNIT_RESPONSE";

  private static final String UNTRACTOR_UNIT_REQUEST = "UNTRACTOR_UNIT_REQUEST";

  private static final String UNTRACTOR_UNIT_RESPONSE = "UNTRACTOR_UNIT_RESPONSE";

  private static final String HR_RAID_REQUEST = "HR_RAID_REQUEST";

  private static final String HR_RAID_RESPONSE = "HR_RAID_RESPONSE";

  private static final String SET_IMPULSE = "SET_IMPULSE";

  /**
   * START_EA and END_EA only announce the sender. On receipt, END_EA also makes each player check
   * whether every ship has finished its energy allocation for the turn.
   */
  private static final String START_EA = "START_EA";

  private static final String END_EA = "END_EA";

  /**
   * The simultaneous-decision protocol. SIMUL_DECISION opens the decision on every player,
   * SET_SIMUL_DECISION carries one player's Order, CANCEL_SIMUL_DECISION ends the session, and
   * DISPLAY_SIMUL_ORDERS carries the whole OrderedHash once every expected owner has answered.
   */
  public static final String SIMUL_DECISION = "SIMUL_DECISION";

  public static final String SET_SIMUL_DECISION = "SET_SIMUL_DECISION";

  private static final String CANCEL_SIMUL_DECISION = "CANCEL_SIMUL_DECISION";

  private static final String DISPLAY_SIMUL_ORDERS = "DISPLAY_SIMUL_ORDERS";

  /**
   * Value kept in kindOfOrders while a simultaneous decision is running. A null kindOfOrders means
   * no session, and incoming orders are then ignored.
   */
  public static final String SIMUL_ORDERS = "Simultaneous";

  /**
   * Action commands that assignHotKeys binds to keys and that actionPerformed routes to
   * nextImpulse and previousImpulse.
   */
  private static final String ACTION_NEXT_IMPULSE = "ACTION_NEXT_IMPULSE";

  private static final String ACTION_PREV_IMPULSE = "ACTION_PREV_IMPULSE";

  /**
   * Keys under which load registers the weapons and misc chart files with Charts.
   */
  public static final String WEAPONS_CHART = "FC:weapons";

  public static final String MISC_CHART = "FC:misc";

  /**
   * Extra alarm appended by getAlarmDefinitionList. The last argument names the class that
   * implements the alarm.
   */
  static final AlarmDefinition impAlarm = new AlarmDefinition((short) 2, "Impulse",
      "Impulse Alarm", "gub.plugins.game.fc.alarm.ImpulseAlarm");

  /**
   * The open decision dialog, or null. endFireDlg reads its action code and then clears it, so the
   * next decision builds a new dialog.
   */
  protected DecisionDlg dlg;

  /**
   * Created lazily by showWaitingDlg and kept for reuse. It lists the expected owners and those
   * who have already sent orders.
   */
  protected WaitingDlg waitDlg;

  /**
   * Players expected to submit simultaneous orders. resetOwners replaces the vector and
   * DisplaySimultaneousOrders clears it once the orders are shown.
   */
  protected Vector owners = new Vector();

  /**
   * Player name to Order for the current decision, kept in arrival order. clearOrders replaces it
   * with a fresh map instead of emptying it.
   */
  protected OrderedHash orders = new OrderedHash();

  protected String kindOfOrders;

  /**
   * When set, focus returns to the command line after a decision ends or the waiting dialog hides.
   * isAutoFocusCommandLine honours it only while the game panel shares a frame with the board.
   */
  protected boolean autoFocusCmdLine;

  /**
   * Read from the user property FC.autoHullSelection, default true. load sets it, and
   * isAutoHullSelection reads it directly until load has finished.
   */
  static boolean autoHullSelection;

  /**
   * Set only as the last step of load, so the shared files are loaded once for all plugin
   * instances.
   */
  static boolean loaded = false;

  /*
   * Sub-pulse move patterns for each base speed, slowest first.
   */
  static final SubPulseMoves[] pulseMoves = new SubPulseMoves[]
  { new SubPulseMoves(0, new int[]
  { 0, 0, 0, 0 }), new SubPulseMoves(8, new int[]
  { 0, 0, 0, 1 }), new SubPulseMoves(16, new int[]
  { 0, 1, 0, 1 }), new SubPulseMoves(24, new int[]
  { 0, 1, 1, 1 }), new SubPulseMoves(32, new int[]
  { 1, 1, 1, 1 }) };

  /*
   * These are the speeds and the associated base speeds for tractored units.
   */
  static final TractorSpeed[] tractorSpeeds = new TractorSpeed[]
  {

  new TractorSpeed(-24, -16), new TractorSpeed(24, 16), new TractorSpeed(-16, -8),
      new TractorSpeed(16, 8), new TractorSpeed(-8, 0), new TractorSpeed(8, 0), new TractorSpeed(0, 0),
      new TractorSpeed(-1, -1) };

  /**
   * Counter images cached by the getDefault...CounterImage methods. A failed load leaves the field
   * null, so the load is tried again on the next call.
   */
  protected static Image defaultShipImage;

  protected static Image defaultDroneImage;

  protected static Image defaultPlasmaImage;

  protected static Image defaultShuttleImage;

  protected static Image defaultMineImage;

  /**
   * Pairs a unit's speed with the speed it drops to when tractored. tractorSpeeds holds these
   * pairs and getTractorSpeed searches them. Each step goes 24 to 16, 16 to 8 and 8 to 0, the
   * negative speeds likewise, while 0 stays 0 and -1 stays -1.
   */
  public static class TractorSpeed
  {
    private int currentSpeed;

    private int tractorSpeed;

    public TractorSpeed(int currentSpeed, int tractorSpeed)
    {
      this.currentSpeed = currentSpeed;
      this.tractorSpeed = tractorSpeed;
    }

    /**
     * Equality compares only currentSpeed, so two entries with the same speed but different
     * tractor speeds are equal.
     */
    public boolean equals(Object obj)
    {
      if (obj instanceof TractorSpeed == false) return false;
      return this.getCurrentSpeed() == ((TractorSpeed) obj).getCurrentSpeed();
    }

    public int getCurrentSpeed()
    {
      return currentSpeed;
    }

    /**
     * @param currentSpeed
     *          The currentSpeed to set.
     */
    public void setCurrentSpeed(int currentSpeed)
    {
      this.currentSpeed = currentSpeed;
    }

    /**
     * @return Returns the tractorSpeed.
     */
    public int getTractorSpeed()
    {
      return tractorSpeed;
    }

    /**
     * @param tractorSpeed
     *          The tractorSpeed to set.
     */
    public void setTractorSpeed(int tractorSpeed)
    {
      this.tractorSpeed = tractorSpeed;
    }
  }

  /**
   * One row of the pulseMoves table: a base speed and four 0/1 flags marking the sub-pulses in
   * which a unit at that speed moves. For speed 16 the flags are 0,1,0,1, so getNumOfMoves returns
   * 2, isMove(1) is true and isMove(0) is false.
   */
  public static class SubPulseMoves
  {
    int move[];

    int speed;

    public SubPulseMoves(int speed, int move[])
    {
      this.speed = speed;
      this.move = move;
    }

    public int getBaseSpeed()
    {
      return speed;
    }

    public int[] getMoves()
    {
      return move;
    }

    /**
     * The base speed divided by 8, which maps the table's speeds 0, 8, 16, 24 and 32 to 0 through
     * 4. getMoves searches on this value.
     */
    public int getPulseSpeed()
    {
      return speed / 8;
    }

    /**
     * Counts the set flags. For base speed 24 the flags are 0,1,1,1, so this returns 3.
     */
    public int getNumOfMoves()
    {
      int counter = 0;
      for (int i = 0; i < move.length; i++)
        counter += move[i];
      return counter;
    }

    /**
     * moveNum indexes the pattern directly, so it must be 0 to 3 or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public boolean isMove(int moveNum)
    {
      return move[moveNum] != 0;
    }
  }

  /**
   * Uses the absolute value, so -16 and 16 find the same row. A speed that is not one of 0, 8, 16,
   * 24 or 32 returns null, for example 12.
   */
  public static SubPulseMoves getPulseMoves(int speed)
  {
    speed = Math.abs(speed);
    for (int i = 0; i < pulseMoves.length; i++)
    {
      if (pulseMoves[i].getBaseSpeed() == speed) return pulseMoves[i];
    }
    return null;
  }

  /**
   * Same search as getPulseMoves but on the pulse speed. For example -3 finds the base-speed-24
   * row, and anything outside 0 to 4 returns null.
   */
  public static SubPulseMoves getMoves(int pulseSpeed)
  {
    pulseSpeed = Math.abs(pulseSpeed);
    for (int i = 0; i < pulseMoves.length; i++)
    {
      if (pulseMoves[i].getPulseSpeed() == pulseSpeed) return pulseMoves[i];
    }
    return null;
  }

  /**
   * Builds a new formatter on every call that pads integers to at least two digits, so 8 is shown
   * as 08.
   */
  public static NumberFormat getSpeedFormat()
  {
    NumberFormat format = NumberFormat.getIntegerInstance();
    format.setMinimumIntegerDigits(2);
    return format;
  }

  /**
   * Synchronized on the class like load, so the flag is read under the same lock it is written
   * under.
   */
  private synchronized static boolean isLoaded()
  {
    return loaded;
  }

  /*
   * Loads the shared definition files and charts once.
   */
  private synchronized static void load(String dir)
  {
    // The class lock together with this check makes concurrent first constructions load the files
    // only once. loaded is set only after every call below returns, so an exception from any
    // loader leaves it false and the next construction tries again.
    if (isLoaded()) return;

    long start = System.currentTimeMillis();

    // SSD tables come first: hit types, box kind names, hit type names, power box types, then box
    // definitions. Every path is resolved with Util.getFullPath, passing GUB.loadFilesAsResource()
    // as its third argument.
    SSD.loadDefaultHitTypes(Util.getFullPath(dir, "default.hittypes", GUB.loadFilesAsResource()));
    SSD.loadKindNames(Util.getFullPath(dir, "boxtypes.names", GUB.loadFilesAsResource()));
    SSD.loadHitTypeNames(Util.getFullPath(dir, "hittypes.names", GUB.loadFilesAsResource()));
    SSD.loadPowerBoxTypes(Util.getFullPath(dir, "powertype.boxes", GUB.loadFilesAsResource()));
    SSD.loadBoxDefinitions(Util.getFullPath(dir, "boxtype.defs", GUB.loadFilesAsResource()));
    ExpendableBoxDef.loadExpendable(Util.getFullPath(dir, "expendable.box_def", GUB.loadFilesAsResource()));
    Charts.loadCharts(WEAPONS_CHART, Util.getFullPath(dir, "weapons.chart", GUB.loadFilesAsResource()));
    Charts.loadCharts(MISC_CHART, Util.getFullPath(dir, "misc.chart", GUB.loadFilesAsResource()));
    try
    {
      // The two option files always pass true as the third argument to getFullPath, unlike the
      // other files. A FileNotFoundException anywhere in this block is printed and the rest of
      // load still runs, including setting loaded.
      OptionSelection.loadOptions(Util.getFullPath(dir, "options.list", true), dir);
      OptionSelection.loadOptionAbbreviations(Util.getFullPath(dir, "option.letters", true));
      WeaponStateDiagram.loadDiagrams(Util.getFullPath(dir, "weapons.state", GUB.loadFilesAsResource()), GUB
          .loadFilesAsResource());
    }
    catch (FileNotFoundException e)
    {
      e.printStackTrace();
    }
    autoHullSelection = GUB.getUserInfoPropBoolean("FC.autoHullSelection", true);

    System.out.println("Chart Load time = " + (System.currentTimeMillis() - start));
    loaded = true;
  }

  /**
   * A one-hex step is a sideslip unless it lands on the hex straight ahead along direction_moved
   * or straight behind it. Directions run 0 to 5, so (d + 3) % 6 is the opposite side, for example
   * 1 gives 4. A zero-hex step, where end equals begin, matches neither neighbour and also returns
   * true.
   */
  public static boolean isSideSlip(BoardLocation begin, BoardLocation end, int direction_moved)
  {
    BoardLocation frontDirection = HexMapUtil.moveOne(begin, direction_moved);
    BoardLocation backDirection = HexMapUtil.moveOne(begin, (direction_moved + 3) % 6);

    // if they are moving more than one hex then they are not sideslipping
    if (HexMapUtil.range(begin, end) > 1) return false;

    if (frontDirection.x == end.x && frontDirection.y == end.y) return false;
    if (backDirection.x == end.x && backDirection.y == end.y) return false;

    return true; // They must be doing a sideslip
  }

  public static boolean isAutoHullSelection()
  {
    // Until load has run, the property is read again on every call. After that the value cached by
    // load is returned.
    if (!loaded) autoHullSelection = GUB.getUserInfoPropBoolean("FC.autoHullSelection", true);
    return autoHullSelection;
  }

  /**
   * Returns the static Drone.antiDrone reference, so every caller shares the same object.
   * createDefaultPlasmaRackAmmo likewise returns the shared Plasma.dTorp.
   */
  public static ExpendableTypeDef createDefaultAntiDrone()
  {
    return Drone.antiDrone;
  }

  public static ExpendableTypeDef createDefaultPlasmaRackAmmo()
  {
    return Plasma.dTorp;
  }

  public static Image getDefaultShipCounterImage()
  {
    // Loaded on first use. Any Throwable, including a null result from Util.loadImage, is printed
    // and null is returned, and the next call tries again.
    if (defaultShipImage == null)
    {
      try
      {
        defaultShipImage = Util.loadImage("data/fc/images/genshpa.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultShipImage;
  }

  public static Image getDefaultDroneCounterImage()
  {
    if (defaultDroneImage == null)
    {
      try
      {
        defaultDroneImage = Util.loadImage("data/fc/images/gendrna.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultDroneImage;
  }

  public static Image getDefaultPlasmaCounterImage()
  {
    if (defaultPlasmaImage == null)
    {
      try
      {
        defaultPlasmaImage = Util.loadImage("data/sfbol/images/genplsa.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultPlasmaImage;
  }

  public static Image getDefaultShuttleCounterImage()
  {
    if (defaultShuttleImage == null)
    {
      try
      {
        defaultShuttleImage = Util.loadImage("data/fc/images/genshta.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultShuttleImage;
  }

  public static Image getDefaultMineCounterImage()
  {
    if (defaultMineImage == null)
    {
      try
      {
        defaultMineImage = Util.loadImage("data/sfbol/images/gentbm.gif", true).getImage();
      }
      catch (Throwable t)
      {
        t.printStackTrace();
      }
    }
    return defaultMineImage;
  }

  /**
   * The game definition is set before load reads the plugin directory. Only the first construction
   * in the process actually loads files; later ones return early through the loaded flag.
   */
  public FCPlugin()
  {
    setGameDefinition(new FCGameDefinition());
    load(getPluginDir());
  }

  /**
   * @return the event key to be used normally when displaying the turn event in
   *         the event log.
   */
  public String getShownEventKey()
  {
    return getCurrentTurnImpulse().toEventPhaseKey();
  }

  /**
   * @return the event key to be used for the locked/unlocked objects. This used
   *         by the commands to name the event..
   */
  public String getLockEventKey()
  {
    return getCurrentTurnImpulse().toEventKey();
  }

  public String getVersion()
  {
    return "1.0.79";
  }

  public void plugin()
  {
  }

  /**
   * The base list is extended with the same static impAlarm object on every call.
   */
  public List getAlarmDefinitionList()
  {
    List alarm_list = super.getAlarmDefinitionList();

    alarm_list.add(impAlarm);

    return alarm_list;
  }

  /**
   * Built from the lock key, not the phase key that the no-argument overload returns. For example,
   * lock key K with postfix p gives "K.p".
   */
  public String getShownEventKey(String postfix)
  {
    return getLockEventKey() + "." + postfix;
  }

  /**
   * Appends the piece attribute columns after the base class's columns. Each column gives an
   * attribute key, a header and the value class; a few pass two extra boolean flags whose meaning
   * ColumnDescription defines.
   */
  protected void getInternalColumns(ColumnDescriptionList columns)
  {
    super.getInternalColumns(columns);
    columns.addColumn(new ColumnDescription("race", "Race", String.class));
    columns.addColumn(new ColumnDescription("bpv", "BPV", Integer.class));
    columns.addColumn(new ColumnDescription("damage_taken", "Damage Taken", Integer.class, false, true));
    columns.addColumn(new ColumnDescription("current_speed", "Current Speed", String.class));
    columns.addColumn(new ColumnDescription("speed_status", "Speed", String.class));
    columns.addColumn(new ColumnDescription("base_speed", "Base Speed", Integer.class));
    columns.addColumn(new ColumnDescription("warhead_strength", "Warhead Strength", Integer.class));
    columns.addColumn(new ColumnDescription("turn_mode", "Turn Mode", String.class));
    columns.addColumn(new ColumnDescription("displacement_hex", "DisDev Target Hex", BoardLocation.class));
    columns.addColumn(new ColumnDescription("impulse_activated", "Impulse Activated", String.class));
    columns.addColumn(new ColumnDescription("energy", "Energy", Integer.class));
    columns.addColumn(new ColumnDescription("radius", "Radius", Integer.class));
    columns.addColumn(new ColumnDescription("type", "Type", String.class));
    columns.addColumn(new ColumnDescription("impulse_launched", "Impulse Launched", String.class));
    columns.addColumn(new ColumnDescription("activation_radius", "Activation Radius", Integer.class));
    columns.addColumn(new ColumnDescription("pseudo", "Pseudo", Boolean.class));
    columns.addColumn(new ColumnDescription("seeking_type", "Seeking Weapon Type", String.class));
    columns.addColumn(new ColumnDescription("special_orders", "Special Orders", String.class));
    columns.addColumn(new ColumnDescription("target", "Target", String.class));
    columns.addColumn(new ColumnDescription("launch_unit_id", "Launching Unit Id", String.class));
    columns.addColumn(new ColumnDescription("launched_from", "Launched Using", String.class));
    columns.addColumn(new ColumnDescription("shuttle_type", "Shuttle Type", String.class));
    columns.addColumn(new ColumnDescription("mission", "Mission", String.class));
    columns.addColumn(new ColumnDescription("panel_level", "PA Panel Level", Integer.class));
    columns.addColumn(new ColumnDescription("attached_to", "Attached Units", String.class));
    columns.addColumn(new ColumnDescription("unit_type", "Unit Type", String.class));
    columns.addColumn(new ColumnDescription("strength_left", "Strength Left", Integer.class, false, true));
    columns.addColumn(new ColumnDescription("complete_loadout", "Complete Loadout", String.class));
    columns.addColumn(new ColumnDescription("drone_storage", "Drone Storage", Vector.class));
    columns.addColumn(new ColumnDescription("drone_racks", "Drone Racks", Vector.class));
    columns.addColumn(new ColumnDescription("plasma_launchers", "Plasma Launchers", Vector.class));
    columns.addColumn(new ColumnDescription("shuttle_assignments", "Shuttle Box Assignments", Vector.class));
    columns.addColumn(new ColumnDescription("boardLocation", "Hex", BoardLocation.class, false, true));
    columns.addColumn(new ColumnDescription("full_location", "Pos.", String.class));
    columns.addColumn(new ColumnDescription("num_of_moves", "Moves", Integer.class));
    columns.addColumn(new ColumnDescription("skip_count", "Skip Count", Integer.class));
    columns.addColumn(new ColumnDescription("size_classes", "Size Classes", Integer.class));
    columns.addColumn(new ColumnDescription("option_mounts", "Option Mounts", String.class));
    columns.addColumn(new ColumnDescription("ship_type", "Designation", String.class));
    columns.addColumn(new ColumnDescription("movement_status", "Move Status", String.class));
    columns.addColumn(new ColumnDescription("SSD", "SSD", SSD.class));
    columns.addColumn(new ColumnDescription("is_cloaked", "Cloaked", Boolean.class, false, true));
  }

  public Vector getTextStyles()
  {
    // Every style this plugin sends messages under is added, so each can be configured beside the
    // base styles.
    Vector styles = super.getTextStyles();
    styles.addElement(DMG_ALLOC_STYLE);
    styles.addElement(EAF_ANNOUNCE_STYLE);
    styles.addElement(IMP_ANNOUNCE_STYLE);
    styles.addElement(TRACTOR_ANNOUNCE_STYLE);
    styles.addElement(MOVEMENT_STYLE);
    styles.addElement(SPEED_STYLE);
    styles.addElement(MOVEMENT_COUNT_STYLE);
    styles.addElement(GAME_PIECE_STYLE);
    styles.addElement(HR_RAID_STYLE);
    styles.addElement(RELOAD_STYLE);
    styles.addElement(CLOAK_STYLE);
    styles.addElement(FIRE_STYLE);
    styles.addElement(SIMUL_ACT_STYLE);
    return styles;
  }

  /**
   * Creates the default piece filters.
   * 
   * @return the filter list
   */
  protected List<Filter> createDefaultFilterList()
  {
    List newList = super.createDefaultFilterList();
    // Each scripted filter is run once per piece and sets selected when the piece's unit type is
    // one of the listed strings. isLocalOwner splits each group into "My" and "Enemy" variants,
    // and the unfiltered versions ignore ownership.
    Filter showOnlyUnitsFilter = new BeanShellFilter(
        "if (piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\") || piece.getUnitType().equals(\"Ship\") || piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) {selected = true;};");
    showOnlyUnitsFilter.setName("Show Only Units");
    newList.add(showOnlyUnitsFilter);
    Filter showOnlyUnitsFilter2 = new BeanShellFilter(
        "if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\") || piece.getUnitType().equals(\"Ship\") || piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) && piece.isLocalOwner()) {selected = true;};");
    showOnlyUnitsFilter2.setName("Show Only My Units");
    newList.add(showOnlyUnitsFilter2);
    Filter showOnlyEnemyUnitsFilter = new BeanShellFilter(
        "if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\") || piece.getUnitType().equals(\"Ship\") || piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) && !piece.isLocalOwner()) {selected = true;};");
    showOnlyEnemyUnitsFilter.setName("Show Only Enemy Units");
    newList.add(showOnlyEnemyUnitsFilter);
    Filter showOnlyShipsFilter = new BeanShellFilter("if (piece.getUnitType().equals(\"Ship\")) {selected = true;};");
    showOnlyShipsFilter.setName("Show Only Ships");
    newList.add(showOnlyShipsFilter);
    Filter showOnlySeekingWeaponsFilter = new BeanShellFilter(
        "if (piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\")) {selected = true;};");
    showOnlySeekingWeaponsFilter.setName("Show Only Seeking Weapons");
    newList.add(showOnlySeekingWeaponsFilter);
    Filter showOnlyShuttlesFilter = new BeanShellFilter(
        "if (piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) {selected = true;};");
    showOnlyShuttlesFilter.setName("Show Only Shuttles/Fighter");
    newList.add(showOnlyShuttlesFilter);
    Filter showOnlyMyShipsFilter = new BeanShellFilter(
        "if (piece.getUnitType().equals(\"Ship\") && piece.isLocalOwner()) {selected = true;};");
    showOnlyMyShipsFilter.setName("Show Only My Ships");
    newList.add(showOnlyMyShipsFilter);
    Filter showOnlyMySeekingWeaponsFilter = new BeanShellFilter(
        "if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\")) && piece.isLocalOwner()) {selected = true;};");
    showOnlyMySeekingWeaponsFilter.setName("Show Only My Seeking Weapons");
    newList.add(showOnlyMySeekingWeaponsFilter);
    Filter showOnlyMyShuttlesFilter = new BeanShellFilter(
        "if ((piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) && piece.isLocalOwner()) {selected = true;};");
    showOnlyMyShuttlesFilter.setName("Show Only My Shuttles/Fighter");
    newList.add(showOnlyMyShuttlesFilter);
    Filter showOnlyEnemyShipsFilter = new BeanShellFilter(
        "if (piece.getUnitType().equals(\"Ship\") && !piece.isLocalOwner()) {selected = true;};");
    showOnlyEnemyShipsFilter.setName("Show Only Enemy Ships");
    newList.add(showOnlyEnemyShipsFilter);
    Filter showOnlyEnemySeekingWeaponsFilter = new BeanShellFilter(
        "if ((piece.getUnitType().equals(\"Drone\") || piece.getUnitType().equals(\"Plasma\")) && !piece.isLocalOwner()) {selected = true;};");
    showOnlyEnemySeekingWeaponsFilter.setName("Show Only Enemy Seeking Weapons");
    newList.add(showOnlyEnemySeekingWeaponsFilter);
    Filter showOnlyEnemyShuttlesFilter = new BeanShellFilter(
        "if ((piece.getUnitType().equals(\"Shuttle\") || piece.getUnitType().equals(\"Fighter\")) && !piece.isLocalOwner()) {selected = true;};");
    showOnlyEnemyShuttlesFilter.setName("Show Only Enemy Shuttles/Fighter");
    newList.add(showOnlyEnemyShuttlesFilter);
    // The last filter is the Java class below rather than a script.
    Filter showOnlyMovedFilter = new UnmovedUnitTurnFilter();
    showOnlyMovedFilter.setName("Show Only Un-moved Units");
    newList.add(showOnlyMovedFilter);
    return newList;
  }

  /**
   * Selects moving pieces that have not moved this turn. A piece with no movement cost that is
   * attached to a tractor is left out, while one with a positive movement cost is selected whether
   * or not it is attached.
   */
  static class UnmovedUnitTurnFilter extends Filter
  {
    public UnmovedUnitTurnFilter()
    {
      super(true);
    }

    public boolean isSelected(GamePiece piece) throws Exception
    {
      if (piece instanceof FCMovingGamePiece)
      {
        FCMovingGamePiece upiece = (FCMovingGamePiece) piece;
        if (!upiece.getMovedThisTurn() && (upiece.getMovementCost() > 0 || !upiece.isTractorAttached()))
          return true;
      }
      return false;
    }
  }

  /**
   * Reuses the existing selector dialog by showing it again and pointing it at the board's pending
   * add location, if there is one. The dialog is only created when none exists yet, and creation
   * is skipped when no game frame is registered for this plugin.
   */
  public void selectPiece(Frame frame)
  {
    GamePieceInfo piece = null;
    GameFrame gameFrame = GUB.getGUB().getUI().getGameFrame(this);

    if (selectorDlg != null)
    {
      selectorDlg.setVisible(true);
      if (getGameBoard().getAddPieceLocation() != null)
      {
        selectorDlg.selectAddPosition(getGameBoard().getAddPieceLocation());
      }
      return;
    }

    if (gameFrame == null) return;
    GameController controller = gameFrame.getGamePanel().getGameController();
    selectorDlg = new FCGamePieceSelectorDlg(frame, controller, false);
  }

  public GameControlPanel createGameControlPanel(ChatFrame frame)
  {
    return new FCGameControlPanel(getGameController(), frame);
  }

  /**
   * This is the visual representation of the game board panel.
   * 
   * @param frame
   * @return
   */
  public GamePanel createGamePanel(ChatFrame frame, GamePanel.Configuration config)
  {
    return new FCGamePanel(frame, config);
  }

  /**
   * Linear search of tractorSpeeds for an exact speed. For example 16 returns the row whose
   * tractor speed is 8, and a speed not in the table, such as 20, returns null.
   */
  public static TractorSpeed getTractorSpeed(int currentSpeed)
  {
    for (int i = 0; i < tractorSpeeds.length; i++)
    {
      if (tractorSpeeds[i].getCurrentSpeed() == currentSpeed) return tractorSpeeds[i];
    }

    return null;
  }

  /**
   * Compares the tractored unit's movement energy (speed times cost) with the tractoring unit's.
   * If the tractored side's is greater, its speed steps down one row of the table, or two rows
   * when its move cost is below the tractor's; otherwise the result is 0. Example: speed 24 at
   * cost 0.5 against tractor 8 at cost 1 gives 12 > 8, then 24 becomes 16, and since 0.5 < 1, 16
   * becomes 8. A speed missing from the table leaves 0.
   */
  public static int calculateTractorSpeed(int currentSpeed, double moveCost, int tractorSpeed, double tractorMoveCost)
  {
    double totalTractorEnergy = tractorSpeed * tractorMoveCost;
    double totalSpeedEnergy = currentSpeed * moveCost;
    int newTractoredSpeed = 0;

    if (totalSpeedEnergy > totalTractorEnergy)
    {
      TractorSpeed speed = getTractorSpeed(currentSpeed);
      if (speed != null) newTractoredSpeed = speed.getTractorSpeed();
      if (moveCost < tractorMoveCost)
      {
        speed = getTractorSpeed(newTractoredSpeed);
        if (speed != null) newTractoredSpeed = speed.getTractorSpeed();
      }
    }
    else if (totalSpeedEnergy == totalTractorEnergy)
    {
      newTractoredSpeed = 0;
    }
    return newTractoredSpeed;
  }

  /**
   * Tractors the units in "list" with "piece".
   * 
   * @param piece
   *          the FCGamePiece that is tractoring.
   * @param list
   *          a List of FCGamePiece objects to be tractored.
   */
  public void tractor(GamePiece piece, List list)
  {
    FCShipGamePiece towed = null;

    boolean anyHavePowerMove = false;
    // Every element of list must be an FCMovingGamePiece, or this loop throws ClassCastException
    // before any tractor link is made.
    for (int i = 0; i < list.size(); i++)
    {
      if (((FCMovingGamePiece) list.get(i)).getMovementCost() > 0)
      {
        anyHavePowerMove = true;
        break;
      }
    }

    // Group name prefix shared by the towing piece and each towed piece. releaseTractor searches
    // for the same prefix.
    String tractorGroup = TRACTOR_LINK + piece.getID() + "&";
    // piece must be an FCShipGamePiece, or this cast throws.
    FCShipGamePiece tractoringShip = (FCShipGamePiece) piece;
    for (int i = 0; i < list.size(); i++)
    {
      GamePiece p = (GamePiece) list.get(i);
      String groupName = tractorGroup + p.getID();
      // Targets owned locally or by "nobody" are linked at once. Any other target gets a
      // TRACTOR_UNIT_REQUEST and is linked only after its owner accepts, through TractorUnitExec
      // on their side and TractorUnitResponse on this one.
      if (p.isLocalOwner() || "nobody".equals(p.getOwner()))
      {
        /*
         * The following assumes you can tractor another ship
         */
        sendMessage(piece.getLabel() + " tractors " + p.getLabel(), TRACTOR_ANNOUNCE_STYLE);
        // Both pieces get the same group so either side can find the link later.
        p.addGroup(groupName, 1);
        piece.addGroup(groupName, 1);
        // Only a towed ship changes speed. Its speed before tractoring goes into previousSpeed so
        // a release can restore it, and the new speed is also stored as the initial tractor speed
        // so a release can tell whether it was changed while towed.
        if (p instanceof FCShipGamePiece)
        {
          towed = (FCShipGamePiece) p;
          FCShipGamePiece towing = (FCShipGamePiece) piece;
          int tractorSpeed = calculateTractorSpeed(towed.getBaseSpeed(), towed.getMovementCost(), towing
              .getBaseSpeed(), towing.getMovementCost());
          towed.setPreviousSpeed(towed.getBaseSpeed());
          towed.setBaseSpeed(tractorSpeed);
          towed.setInitialTractorSpeed(tractorSpeed);
          tractoringShip.useTractor();
        }
      }
      else
      {
        fireGamePluginEvent(TRACTOR_UNIT_REQUEST, new TractorRequest(piece.getID(), p.getID()));
      }
    }

    // towed is the last local ship handled in the loop. If it has powered movement, the tractoring
    // ship's speed is recalculated with the roles swapped, both speeds are saved the same way, and
    // one energy is charged.
    if (towed != null && towed.getMovementCost() > 0)
    {
      int tractorSpeed = calculateTractorSpeed(tractoringShip.getBaseSpeed(), tractoringShip.getMovementCost(), towed
          .getBaseSpeed(), towed.getMovementCost());
      tractoringShip.setPreviousSpeed(tractoringShip.getBaseSpeed());
      tractoringShip.setBaseSpeed(tractorSpeed);
      tractoringShip.setInitialTractorSpeed(tractoringShip.getBaseSpeed());
      tractoringShip.useEnergy(1);
    }
  }

  /**
   * Lists the pieces linked to piece by tractor groups, removes the links the user picks and
   * restores speeds. Locally owned towed pieces get their saved speed back, or a typed-in speed if
   * their base speed changed while towed. Remote pieces get an UNTRACTOR_UNIT_REQUEST so their
   * owner restores them. The towing piece's own speed is reset once, after the loop.
   */
  public void releaseTractor(Frame frame, GamePiece piece)
  {
    Vector groups = piece.getGroups();
    Vector choices = new Vector();
    String groupName;
    String id;

    String tractorGroup = TRACTOR_LINK + piece.getID() + "&";
    for (int i = 0; i < groups.size(); i++)
    {
      groupName = (String) groups.elementAt(i);
      if (groupName.startsWith(tractorGroup))
      {
        // The towed id is whatever follows "TractorLink_<id>&". Ids that no longer match a piece
        // on the board are dropped from the choices.
        id = ((String) groups.elementAt(i)).substring(tractorGroup.length());
        GamePiece tractored = getGameController().getGamePiece(id);
        if (tractored != null) choices.addElement(tractored);
      }
    }

    if (choices.size() == 0)
    {
      JOptionPane.showMessageDialog(piece.notifyParentComponent(), "Sorry " + piece.getLabel()
          + " has nothing tractored.", "Nothing to Release", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // This puts up a choice dialog
    SelectPieceDlg selectDlg = new SelectPieceDlg(frame, "Release Tractor from what?", choices);

    GamePiece[] selections = selectDlg.getSelectedPieces();

    // A null result means the selection dialog was cancelled, and nothing changes.
    if (selections == null) return; // selectDlg canceled the selection.

    String tractorLink = TRACTOR_LINK + piece.getID() + "&";

    // The same cast rule applies: every selection must be an FCMovingGamePiece.
    boolean anyHavePowerMove = false;
    for (int i = 0; i < selections.length; i++)
    {
      if (((FCMovingGamePiece) selections[i]).getMovementCost() > 0)
      {
        anyHavePowerMove = true;
        break;
      }
    }

    int newTowingSpeed = 0;
    FCMovingGamePiece towing = null;
    if (anyHavePowerMove)
    {
      towing = (FCMovingGamePiece) piece;
      // If the tower's speed changed since tractoring began, the user is asked for its new speed,
      // with the saved previous speed as the default. A cancelled prompt leaves newTowingSpeed at
      // 0. Non-numeric text throws NumberFormatException here, before any link is removed.
      if (towing.getBaseSpeed() != towing.getInitialTractorSpeed())
      {
        String speedStr = (String) JOptionPane.showInputDialog(null, "Enter un-tractored speed for "
            + towing.getLabel() + " :", "Un-Tractored Speed", JOptionPane.WARNING_MESSAGE, null, null, ""
            + towing.getPreviousSpeed());
        if (speedStr != null) newTowingSpeed = new Integer(speedStr).intValue();
      }
      else
        newTowingSpeed = towing.getPreviousSpeed(); // original speed was valid.
    }
    for (int i = 0; i < selections.length; i++)
    {
      // Links are removed from both pieces whoever owns the towed one, so the release shows
      // locally at once.
      groupName = tractorLink + selections[i].getID();

      sendMessage(piece.getLabel() + " releases a tractor on " + selections[i].getLabel(), TRACTOR_ANNOUNCE_STYLE);
      piece.removeGroup(groupName);
      selections[i].removeGroup(groupName);

      /*
       * First check if the name is one of ours, then we can assume it is the one
       * we are manipulating
       */
      if (selections[i].isLocalOwner())
      {
        // Only towed pieces with powered movement get a speed restore. In this branch, text that
        // is not a number is swallowed and leaves the speed unchanged.
        if (((FCMovingGamePiece) selections[i]).getMovementCost() > 0)
        {
          FCMovingGamePiece towed = (FCMovingGamePiece) selections[i];
          if (towed.getBaseSpeed() != towed.getInitialTractorSpeed())
          {
            String speedStr = (String) JOptionPane.showInputDialog(null, "Enter un-tractored speed for "
                + towed.getLabel() + " :", "Un-Tractored Speed", JOptionPane.WARNING_MESSAGE, null, null, ""
                + towed.getPreviousSpeed());
            if (speedStr != null)
            {
              try
              {
                Integer newSpeed = new Integer(speedStr);
                towed.setBaseSpeed(newSpeed.intValue());
                towed.setCurrentSpeed(newSpeed.intValue());
              }
              catch (Throwable t)
              {
              }
            }
          }
          else
          {
            towed.setBaseSpeed(towed.getPreviousSpeed());
            towed.setCurrentSpeed(towed.getPreviousSpeed());
          }
        }
      }
      else
      {
        // send a message that the user wishes to release your unit.
        fireGamePluginEvent(UNTRACTOR_UNIT_REQUEST, new TractorRequest(piece.getID(), selections[i].getID()));
      }
    }
    // Set once after the loop, however many pieces were released. If the speed prompt was
    // cancelled, this sets the tower to 0.
    if (anyHavePowerMove)
    {
      towing.setBaseSpeed(newTowingSpeed);
      towing.setCurrentSpeed(newTowingSpeed);
    }
  }

  /**
   * Null requests are ignored. Owners of the listed ships handle the request in HitAndRunRaid.
   */
  public void attemptHitAndRun(HitRunRequest req)
  {
    if (req == null) return;
    fireGamePluginEvent(HR_RAID_REQUEST, req);
  }

  /**
   * Null responses are ignored. Only the player named in the response's from field acts on it.
   */
  public void sendHitAndRunResponse(HitRunResponse resp)
  {
    if (resp == null) return;
    fireGamePluginEvent(HR_RAID_RESPONSE, resp);
  }

  public Vector getGamePieceDefBreakdown()
  {
    Vector breakdown = super.getGamePieceDefBreakdown();
    breakdown.addElement("Race");
    breakdown.addElement("Type");

    return breakdown;
  }

  /**
   * Returns null while no plugin definition is available. Otherwise the pieces file is in the
   * definition's directory.
   */
  protected String getPiecesFilename()
  {
    GamePluginDefinition def = getGamePluginDefinition();
    if (def == null) return null;
    return def.getDir() + "/fc.pieces";
  }

  public int getCurrentImpulse()
  {
    // Assumes the board is an FCGameBoard; getCurrentTurnImpulse relies on the same cast.
    FCGameBoard board = (FCGameBoard) getGameBoard();
    return board.getCurrentImpulse();
  }

  public FCGameBoardAttributes.TurnImpulse getCurrentTurnImpulse()
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    return board.getCurrentTurnImpulse();
  }

  /**
   * Returns true when every unit has moved or the user chooses to continue. The unmoved labels are
   * listed one per line in a transparent text area inside a yes/no dialog. Any answer other than
   * Yes, including closing the dialog, returns false.
   */
  protected boolean checkForUnmovedPieces(String title)
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    boolean allMoved = board.haveAllUnitsMoved();
    System.out.println("checkForUnmovedPiece: allMoved = " + allMoved);
    if (!allMoved)
    {
      Vector unmovedPieces = board.getUnmovedUnits();
      StringBuffer buffer = new StringBuffer("The following units have not moved:\n");
      for (int i = 0; i < unmovedPieces.size(); i++)
      {
        buffer.append(((GamePiece) unmovedPieces.elementAt(i)).getLabel());
        buffer.append("\n");
      }
      buffer.append("\nDo you want continue anyway?");
      JTextArea area = new JTextArea(buffer.toString());
      area.setOpaque(false);
      int result = JOptionPane.showConfirmDialog(getGameBoard().notifyParentComponent(), area, title,
          JOptionPane.YES_NO_OPTION);
      System.out.println("result = " + result);
      if (result != JOptionPane.YES_OPTION)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Tries suffixes 1 to 99, each formatted by Util.formatInteger(i, 2), and returns the first
   * label that no piece's Label attribute already uses. Returns null once all 99 are taken.
   */
  public String calcNextLabel(String label)
  {
    for (int i = 1; i < 100; i++)
    {
      String calcLabel = label + Util.formatInteger(i, 2);

      if (!getGameController().gamePieceExistsByAttribute("Label", calcLabel)) return calcLabel;
    }
    return null;
  }

  /**
   * Does nothing outside player mode. In phase 2 it first asks to continue past unmoved units.
   * getNextImpulse is called before the remaining checks, which then read the board's impulse and
   * phase. At impulse 0 of phase 0 the step is refused while any ship owner lacks a completed EA
   * for the turn. In phase 5, cloak costs and announcements are handled before the board advances.
   */
  public void nextImpulse()
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    if (!isInPlayerMode()) return;

    if (board.getCurrentPhase() == FCGameBoardAttributes.MOVEMENT_PHASE && !checkForUnmovedPieces("Next Impulse"))
      return;

    board.getNextImpulse();
    if (board.getCurrentImpulse() == 0 && board.getCurrentPhase() == FCGameBoardAttributes.EA_PHASE)
    {
      // null means every ship has completed its EA for the current turn. Any other value lists the
      // owners who have not.
      List incompleteEas = getIncompleteEaOwners();
      if (incompleteEas != null)
      {
        StringBuffer buffer = new StringBuffer();
        buffer.append("EAs have not been completed by the following players:\n");
        for (int i = 0; i < incompleteEas.size(); i++)
        {
          buffer.append("  ");
          buffer.append(incompleteEas.get(i));
          buffer.append("\n");
        }
        buffer.append("\nYou can not start the next turn until all players\nhave completed their EAs.\n");
        JTextArea area = new JTextArea(buffer.toString());
        area.setOpaque(false);
        JOptionPane.showMessageDialog(getGameBoard().notifyParentComponent(), area, "Incomplete EA",
            JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    // For each ship: it pays the starting cost on its first cloaked impulse, and the ongoing cost
    // once it has been cloaked 4 or more impulses. Any change from last impulse is announced, the
    // count is reset on uncloaking, the state is saved and a cloaked impulse is counted. Example:
    // a newly cloaked ship with count 0 pays the starting cost and goes to 1; at counts 1 to 3
    // nothing is paid.
    if (board.getCurrentPhase() == FCGameBoardAttributes.OTHER_PHASE)
    {
      Vector pieces = board.getGamePieces(true);
      if (pieces != null)
      {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < pieces.size(); i++)
        {
          if (pieces.elementAt(i) instanceof FCShipGamePiece)
          {
            FCShipGamePiece piece = (FCShipGamePiece) pieces.elementAt(i);
            if (piece.isCloaked())
            {
              if (piece.getNumberOfImpulsesCloaked() == 0)
              {
                piece.payForStartingCloak();
              }
              else
                if (piece.getNumberOfImpulsesCloaked() >= 4)
              {
                piece.payForCloak();
              }
            }
            if (piece.isCloaked() != piece.isPreviouslyCloaked())
            {
              buffer.append(piece.getLabel());
              if (piece.isCloaked())
              {
                buffer.append(" is cloaking\n");
              }
              else
              {
                buffer.append(" is uncloaking\n");
                piece.setNumberOfImpulsesCloaked(0);
              }
            }
            piece.setPreviouslyCloaked(piece.isCloaked());
            if (piece.isCloaked())
            {
              piece.setNumberOfImpulsesCloaked(piece.getNumberOfImpulsesCloaked() + 1);
            }
          }
        }
        if (buffer.length() > 0)
        {
          // All cloak changes go out together as one message, and nothing is sent when none
          // occurred.
          sendMessage(buffer.toString(), IMP_ANNOUNCE_STYLE);
        }
      }
    }

    // Only reached when none of the checks above returned. The moved flags are cleared after the
    // advance so the new impulse starts with every unit unmoved.
    board.nextImpulse();
    board.clearMovedFlag();
  }

  public void previousImpulse()
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    // Unlike nextImpulse, stepping back checks nothing but player mode.
    if (!isInPlayerMode()) return;

    board.previousImpulse();
  }

  public void sendStartEnergyAllocation()
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    // pluginEvent's START_EA branch echoes the announcement naming the sender.
    loopbackGamePluginEvent(START_EA, null, true);
  }

  public void sendEndEnergyAllocation()
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    // Receivers echo the notice and then run checkForCompletedEas, which applies speeds once the
    // last ship has finished.
    loopbackGamePluginEvent(END_EA, null, true);
  }

  protected void echoImpulse()
  {
    // No board means nothing to announce.
    FCGameBoard board = (FCGameBoard) getGameBoard();
    if (board == null) return;
    StringBuffer buffer = new StringBuffer("Impulse " + board.getCurrentTurnImpulse().toUserString() + ":\n");

    // In the movement phase, one line is added for each unit category that has any moving speeds
    // this impulse; empty categories are skipped. The whole text is echoed locally with
    // echoMessage rather than sent.
    if (board.getCurrentPhase() == FCGameBoardAttributes.MOVEMENT_PHASE)
    {
      List speeds = board.getCurrentSpeeds(true, "", FCGameBoard.IGNORE_NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        buffer.append("   Misc. Speed(s): ");
        buffer.append(getSpeedList(speeds));
        buffer.append("\n");
      }
      speeds = board.getCurrentSpeeds(true, "Ship", FCGameBoard.NON_NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        buffer.append("   Ship Speed(s): ");
        buffer.append(getSpeedList(speeds));
        buffer.append("\n");
      }
      speeds = board.getCurrentSpeeds(true, "Ship", FCGameBoard.NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        buffer.append("   Nimble Ship Speed(s): ");
        buffer.append(getSpeedList(speeds));
        buffer.append("\n");
      }
      speeds = board.getCurrentSpeeds(true, "Shuttle", FCGameBoard.IGNORE_NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        buffer.append("   Shuttle/Fighter Speed(s): ");
        buffer.append(getSpeedList(speeds));
        buffer.append("\n");
      }
      speeds = board.getCurrentSpeeds(true, "Seeking Weapon", FCGameBoard.IGNORE_NIMBLE_ONLY);
      if (speeds != null && speeds.size() > 0)
      {
        buffer.append("   Seeking Weapon Speed(s): ");
        buffer.append(getSpeedList(speeds));
        buffer.append("\n");
      }
    }

    echoMessage(buffer.toString(), IMP_ANNOUNCE_STYLE);
  }

  /**
   * Joins the speeds in reverse order with ", ", so ["08", "16", "24"] gives "24, 16, 08". A null
   * or empty list gives an empty string, and every element must be a String.
   */
  protected String getSpeedList(List speeds)
  {
    StringBuffer buffer = new StringBuffer();
    if (speeds != null)
    {
      for (int i = speeds.size() - 1; i >= 0; i--)
      {
        buffer.append((String) speeds.get(i));
        if (i > 0) buffer.append(", ");
      }
    }
    return buffer.toString();
  }

  /**
   * Every element must be a MultiTargetSelection whose piece is an FCMovingGamePiece. For each
   * order, every system box on the piece whose label and kind match the ordered box is stamped
   * with the current turn and impulse, its use count is raised and the ordered status is applied.
   * The piece then fires one status-change event. A null list is ignored.
   */
  public void applySystemOrders(List orders)
  {
    if (orders == null) return;
    Iterator i = orders.iterator();
    FCGameBoardAttributes.TurnImpulse turn = getCurrentTurnImpulse();

    System.out.println("turn.impulse = " + turn.turn + "." + turn.impulse);
    while (i.hasNext())
    {
      MultiTargetSelection ord = (MultiTargetSelection) i.next();

      FCMovingGamePiece piece = (FCMovingGamePiece) ord.getGamePiece();

      SystemBoxStatus[] stat = piece.getSystemBoxStatus();
      for (int j = 0; j < stat.length; j++)
      {
        // Both label and kind must match, so boxes with the same label but different kinds are
        // left alone. All matching boxes are marked, not just the first.
        if (stat[j].getLabel().equals(ord.getBox().getLabel()) && stat[j].getKind() == ord.getBox().getKind())
        {
          stat[j].setLastUsedTurn(turn.turn);
          stat[j].setLastUsedImpulse(turn.impulse);
          stat[j].incrementUse();
          System.out.println("fired weapon " + stat[j].getLabel());
          piece.useSystemBox(stat[j], ord.getStatus());
        }
      }
      piece.fireSystemBoxStatusChange();
    }
  }

  /**
   * Only the two impulse commands are handled; any other command is ignored.
   */
  public void actionPerformed(ActionEvent e)
  {
    if (ACTION_NEXT_IMPULSE.equals(e.getActionCommand()))
    {
      nextImpulse();
    }
    else
      if (ACTION_PREV_IMPULSE.equals(e.getActionCommand()))
    {
      previousImpulse();
    }
  }

  public void assignHotKeys(JComponent tc)
  {
    super.assignHotKeys(tc);
    if (tc == null) return;

    // N and P with the platform hotkey mask step the impulse forward and back. The true argument
    // fires them on key release, and WHEN_IN_FOCUSED_WINDOW makes them work wherever focus is
    // inside the window.
    tc.registerKeyboardAction(this, ACTION_NEXT_IMPULSE, KeyStroke.getKeyStroke(KeyEvent.VK_N, GUBUI.getHotKeyMask(),
        true), JComponent.WHEN_IN_FOCUSED_WINDOW);
    tc.registerKeyboardAction(this, ACTION_PREV_IMPULSE, KeyStroke.getKeyStroke(KeyEvent.VK_P, GUBUI.getHotKeyMask(),
        true), JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  public String getDACFilePath(String DACFilename)
  {
    // Returns null when no plugin definition is available; otherwise the file is resolved in the
    // definition's directory.
    GamePluginDefinition def = getGamePluginDefinition();
    if (def == null) return null;
    return Util.getFullPath(def.getDir(), DACFilename, GUB.loadFilesAsResource());
  }

  public boolean allocateDamage(DACAllocator alloc, GamePieceAttributes attributes, int internalsOnly, boolean usePA)
  {
    // Overload that passes false for useReinforcement.
    return allocateDamage(alloc, attributes, internalsOnly, usePA, false);
  }

  /**
   * Rolls internal damage onto the SSD held in attributes until internalsOnly is used up. Returns
   * true only when the allocator reports 0 applied on a roll, which is handled as the ship's
   * destruction. Null arguments, zero internals, a missing SSD, normal completion and any
   * Throwable raised inside the try all return false.
   */
  public boolean allocateDamage(DACAllocator alloc, GamePieceAttributes attributes, int internalsOnly, boolean usePA,
      boolean useReinforcement)
  {
    SSD ssd;
    int roll[];
    int damageLeft;
    LogDamage logger;

    // With zero internals the method returns before any message is sent or logger created.
    // Negative counts pass this check, skip the loop, and still start and end the allocator.
    if (alloc == null || attributes == null || internalsOnly == 0) { return false; }
    ssd = (SSD) attributes.getAttribute("SSD");
    if (ssd == null) return false;

    // The cast requires FCShipGamePieceAttributes. It runs outside the try block, so any other
    // attributes type throws to the caller.
    FCShipGamePieceAttributes FCattr = (FCShipGamePieceAttributes) attributes;

    // Creating the logger with immediateEcho true sends the "Internals to" header at once.
    logger = new LogDamage(attributes.getLabel(), true);

    sendMessage("Total # of Internals = " + internalsOnly, DMG_ALLOC_STYLE);

    // Setup reset buffers
    Vector attachedNames = FCattr.getAttachedPriority();
    for (int i = 0; i < attachedNames.size(); i++)
    {
      GamePiece piece = getGameController().getGamePiece((String) attachedNames.elementAt(i));
      GamePieceAttributes a = piece.getAttributeObject();
      if (a instanceof FCShipGamePieceAttributes)
      {
        FCShipGamePieceAttributes attach = (FCShipGamePieceAttributes) a;
        attach.getSSD().setChangeBuffer(new StringBuffer());
      }
    }

    // The logger listens only for this call and is removed in finally, so hits from a later
    // allocation are not logged here.
    alloc.addDamageListener(logger);
    try
    {
      alloc.startDamage();
      // Each pass rolls alloc.getNumOfDice() six-sided dice and passes only roll[0], the remaining
      // internals and false to applyDamage. Its result is subtracted from the remaining count; for
      // example, 5 internals and a result of 2 leave 3 for the next pass.
      while (internalsOnly > 0)
      {
        roll = Util.rollDice(alloc.getNumOfDice(), 6);
        damageLeft = alloc.applyDamage(roll[0], internalsOnly, false);
        System.out.println("Roll = " + roll[0]);

        // A result of 0 is taken as destruction: a dialog is shown, damage is ended, box status is
        // refreshed, destruction is announced and true is returned. The finally block still runs
        // before the return.
        if (damageLeft == 0)
        {
          JOptionPane.showMessageDialog(getGameFrame().getContainer(), "Ships goes BOOM!!!", "Ship Blows Up",
              JOptionPane.INFORMATION_MESSAGE);
          System.out.println("Ships goes BOOM!!!");
          alloc.endDamage();
          FCattr.updateSystemBoxStatus();
          sendMessage(FCattr.getLabel() + " is destroyed.", DMG_ALLOC_STYLE);
          return true;
        }

        internalsOnly -= damageLeft;
      }
      alloc.endDamage();
      FCattr.updateSystemBoxStatus();
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      return false;
    }
    finally
    {
      alloc.removeDamageListener(logger);

      for (int i = 0; i < attachedNames.size(); i++)
      {
        GamePiece piece = getGameController().getGamePiece((String) attachedNames.elementAt(i));
        GamePieceAttributes a = piece.getAttributeObject();
        if (a instanceof FCShipGamePieceAttributes)
        {
          FCShipGamePieceAttributes attach = (FCShipGamePieceAttributes) a;
          attach.addUndoDamage(attach.getSSD().getChangeBuffer());
          attach.getSSD().setChangeBuffer(null);
        }
      }
    }
    return false;
  }

  /**
   * Damage listener that stores every allocated hit. When immediateEcho is set, it also sends one
   * numbered line per hit as the hit arrives; the constructor sends the header.
   */
  class LogDamage implements DamageListener
  {
    int internalNum;

    String label;

    boolean immediateEcho;

    Vector events = new Vector();

    public LogDamage(String label, boolean immediateEcho)
    {
      this.label = label;
      this.immediateEcho = immediateEcho;
      if (immediateEcho)
      {
        sendMessage("Internals to: " + label, DMG_ALLOC_STYLE);
      }
    }

    public void startDamage()
    {
    }

    public void endDamage()
    {
    }

    public void hitAllocated(DamageEvent e)
    {
      events.addElement(e);
      if (immediateEcho)
      {
        // internalNum counts the hits echoed so far and is shown 1-based by getEventLog.
        sendMessage(getEventLog(e, internalNum++), DMG_ALLOC_STYLE);
      }
    }

    /**
     * A negative roll is printed without the roll in brackets. For example num 0, roll 4 and box
     * label X give "Internal #1 (4): X", while roll -1 gives "Internal #1 : X".
     */
    public String getEventLog(DamageEvent e, int num)
    {
      StringBuffer buffer = new StringBuffer();
      String leaderLabel = null;

      leaderLabel = e.getBox().getLabel();

      if (e.getRoll() < 0)
      {
        buffer.append("Internal #" + (num + 1) + " : ");
      }
      else
      {
        buffer.append("Internal #" + (num + 1) + " (" + e.getRoll() + "): ");
      }
      buffer.append(leaderLabel);
      return buffer.toString();
    }

    public Vector getEvents()
    {
      return events;
    }

    /**
     * Rebuilds the log from the stored events, numbering them by their position in the list.
     */
    public String getLog()
    {
      StringBuffer buffer;

      buffer = new StringBuffer();
      buffer.append("Internals to: " + label);
      for (int i = 0; i < events.size(); i++)
      {
        buffer.append(getEventLog((DamageEvent) events.elementAt(i), i));
        buffer.append("\n");
      }
      return buffer.toString();
    }
  }

  /**
   * Returns all board pieces, or only pieces not owned locally when enemy_only is set. Misc
   * counters of type "Point of Turn" or "Point of Slip" are always left out, so they can never be
   * targets.
   */
  public Vector getTargets(boolean enemy_only)
  {
    Vector gamePieces = getGameController().getGamePieces(true);
    Vector targets = new Vector();
    for (int i = 0; i < gamePieces.size(); i++)
    {
      GamePiece piece = (GamePiece) gamePieces.elementAt(i);
      if (!enemy_only || !piece.isLocalOwner())
      {
        if (piece instanceof FCMiscGamePiece)
        {
          FCMiscGamePiece misc = (FCMiscGamePiece) gamePieces.elementAt(i);
          String type = misc.getType();
          if ("Point of Turn".equals(type) || "Point of Slip".equals(type)) continue;
        }
        targets.addElement(gamePieces.elementAt(i));
      }
    }
    return targets;
  }

  /**
   * Only locally owned ships are returned. Shuttles, seeking weapons and other pieces are left out
   * even when owned locally.
   */
  public Vector getMyShips()
  {
    Vector gamePieces = getGameController().getGamePieces(true);
    Vector ships = new Vector();
    for (int i = 0; i < gamePieces.size(); i++)
    {
      GamePiece piece = (GamePiece) gamePieces.elementAt(i);
      if (piece.isLocalOwner() && (piece instanceof FCShipGamePiece))
      {
        ships.addElement(gamePieces.elementAt(i));
      }
    }
    return ships;
  }

  /**
   * Race is matched ignoring case and the trimmed type must match exactly; the first hit is
   * returned. Returns null when there is no library list or nothing matches. A null type throws on
   * trim.
   */
  public LibraryGamePiece findLibraryGamePiece(String race, String type)
  {
    createLibraryPiecesList();
    if (libraryPieces == null) return null;
    type = type.trim();
    for (int i = 0; i < libraryPieces.length; i++)
    {
      if (libraryPieces[i].getRace().equalsIgnoreCase(race) && libraryPieces[i].getType().equals(type)) return libraryPieces[i];
    }
    return null;
  }

  /**
   * Returns null only when there is no library list; if nothing matches, the list is empty.
   */
  public List findKindOfLibraryGamePieces(String race, String kind)
  {
    createLibraryPiecesList();
    if (libraryPieces == null) return null;
    List libList = new ArrayList();
    kind = kind.trim();
    for (int i = 0; i < libraryPieces.length; i++)
    {
      if (libraryPieces[i].getRace().equalsIgnoreCase(race) && libraryPieces[i].getKindOfPiece().equals(kind))
        libList.add(libraryPieces[i]);
    }
    return libList;
  }

  /**
   * Matches the full piece name, built in createLibraryPiecesList as "race type - description",
   * ignoring case.
   */
  public LibraryGamePiece findKindOfLibraryGamePieceByName(String name)
  {
    createLibraryPiecesList();
    if (libraryPieces == null) return null;
    for (int i = 0; i < libraryPieces.length; i++)
    {
      if (libraryPieces[i].getPieceName().equalsIgnoreCase(name)) return libraryPieces[i];
    }
    return null;
  }

  public LibraryGamePiece[] getLibraryGamePieces()
  {
    createLibraryPiecesList();
    return libraryPieces;
  }

  /**
   * Cache built by createLibraryPiecesList. lastLibraryUpdate holds the library's last-update
   * stamp at build time, and a different stamp makes the next call rebuild.
   */
  LibraryGamePiece[] libraryPieces;

  long lastLibraryUpdate;

  /**
   * Rebuilds the cache only when there is none or the library's stamp changed. Entries whose kind
   * contains "SSD" or equals "Fighter Definition" become definition pieces, with kind "Ship"
   * unless they are fighters, paired with a counter file. Entries whose kind is a key of
   * userDefinedType become counter-only pieces. Entries without a kind are skipped.
   */
  public void createLibraryPiecesList()
  {
    GamePluginLibrary library = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
    if (library == null) return;
    if (libraryPieces != null && lastLibraryUpdate == library.getLastUpdate()) return;

    GamePluginLibrary.LibraryEntry[] entries = library.getLibraryEntries();
    long lastUpdate = library.getLastUpdate();
    Vector pieces = new Vector();
    // A null entry array returns before the cache is replaced, so any older list stays in use.
    if (entries == null) return;

    for (int i = 0; i < entries.length; i++)
    {
      if (entries[i].getValue("Kind Of File") == null) continue;
      if (entries[i].getValue("Kind Of File").indexOf("SSD") >= 0 || entries[i].getValue("Kind Of File").equals(
          "Fighter Definition"))
      {
        String kindOfFile = entries[i].getValue("Kind Of File");
        if (!kindOfFile.equals("Fighter Definition")) kindOfFile = "Ship";
        String race = entries[i].getValue("Race");
        String desc = entries[i].getValue("Description");
        String type = entries[i].getValue("Ship Type");
        String name = race + " " + type + " - " + desc;
        String file1 = entries[i].getValue("path");
        // The path without its extension, for example "lib/ca.ssd" gives "lib/ca". A path with no
        // dot makes substring throw StringIndexOutOfBoundsException.
        String sub1 = file1.substring(0, file1.lastIndexOf("."));
        String file2 = null;
        // look for the counter file that belongs to this definition
        for (int j = i + 1; j < entries.length; j++)
        {
          // Only entries after i are searched. A counter listed before its definition is therefore
          // not found, and file2 stays null.
          String file2a = entries[j].getValue("path");
          String sub2 = file2a.substring(0, file2a.lastIndexOf("."));
          if (i == j) continue;
          if (desc.equals(entries[j].getValue("Description")) && sub1.equals(sub2))
          {
            file2 = file2a;
            break;
          }
        }
        LibraryGamePiece piece = new LibraryGamePiece(name, type, race, file1, file2, kindOfFile);
        pieces.addElement(piece);
      }
      else
        if (userDefinedType.get(entries[i].getValue("Kind Of File")) != null)
      {
        String race = entries[i].getValue("Race");
        String type = entries[i].getValue("Ship Type");
        String name = race + " " + type + " - " + entries[i].getValue("Description");
        String file1 = entries[i].getValue("path");
        LibraryGamePiece piece = new LibraryGamePiece(name, type, race, null, file1, entries[i]
            .getValue("Kind Of File"));
        pieces.addElement(piece);
      }
    }
    libraryPieces = new LibraryGamePiece[pieces.size()];
    pieces.copyInto(libraryPieces);
    lastLibraryUpdate = lastUpdate;
  }

  /**
   * Maps a library "Kind Of File" value to the name of the piece definition used to build it.
   * Drone and Plasma share one seeking-weapon definition, and createGamePiece tells them apart by
   * passing the kind to setSeekingWeaponType; turn and slip points are told apart the same way.
   */
  final static HashMap userDefinedType = new HashMap();
  static
  {
    userDefinedType.put("Ship", "User-Defined Ship");
    userDefinedType.put("Shuttle", "User-Defined Shuttle");
    userDefinedType.put("Fighter Definition", "User-Defined Shuttle");
    userDefinedType.put("Drone", "User-Defined Seeking Weapon");
    userDefinedType.put("Plasma", "User-Defined Seeking Weapon");
    userDefinedType.put("Point of Turn", "User-Defined Counter");
    userDefinedType.put("Point of Slip", "User-Defined Counter");
    userDefinedType.put("T-Bomb", "User-Defined Mine");
    userDefinedType.put("Mine", "User-Defined Mine");
  }

  /**
   * Describes one library entry without creating anything. Definition pieces carry both files;
   * counter-only pieces have a null shipDefFile.
   */
  public class LibraryGamePiece implements GamePieceInfo
  {
    String race;

    String name;

    String type;

    String counterFile;

    String shipDefFile;

    String kindOfPiece;

    ImageIcon image;

    public LibraryGamePiece(String name, String type, String race, String shipDefFile, String counterFile,
        String kindPiece)
    {
      this.name = name;
      this.type = type;
      this.race = race;
      this.shipDefFile = shipDefFile;
      this.counterFile = counterFile;
      this.kindOfPiece = kindPiece;
    }

    public boolean isLibraryPiece()
    {
      return true;
    }

    public String getPieceName()
    {
      return name;
    }

    public ImageIcon getImageIcon()
    {
      // The counter image is loaded once. An IOException is printed and leaves image null, so a
      // later call tries again.
      if (image == null && counterFile != null)
      {
        try
        {
          image = Util.loadLibraryImage("FC", counterFile);
        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        return image;
      }
      return image;
    }

    public String getRace()
    {
      return race;
    }

    public String getType()
    {
      return type;
    }

    public String getShipDefFile()
    {
      return shipDefFile;
    }

    public String getCounterFile()
    {
      return counterFile;
    }

    public String getKindOfPiece()
    {
      return kindOfPiece;
    }

    /**
     * Returns null when no definition exists for the mapped name, or when a definition file is set
     * but the library no longer has it. Seeking weapons and counters get the library kind as their
     * subtype. The definition file goes to a shuttle as a fighter definition, or otherwise to a
     * ship. The counter file is set only if its image actually loads.
     */
    public GamePiece createGamePiece()
    {
      String gamePieceName = (String) userDefinedType.get(kindOfPiece);
      GamePieceDefinition def = getGamePieceDef(gamePieceName);
      if (def == null) return null;
      GamePiece piece = def.createGamePiece();
      if (gamePieceName.equals("User-Defined Seeking Weapon"))
      {
        ((FCSeekingWeaponGamePiece) piece).setSeekingWeaponType(kindOfPiece);
      }
      else
        if (gamePieceName.equals("User-Defined Counter"))
      {
        ((FCMiscGamePiece) piece).setType(kindOfPiece);
      }

      GamePluginLibrary library = GUB.getGamePluginDefUsingId(getPluginId()).getPluginLibrary();
      // the definition is in the library so validate it
      if (getShipDefFile() != null && !library.fileExist(getShipDefFile())) return null;
      if (getShipDefFile() != null)
      {
        if (getKindOfPiece().equals("Fighter Definition"))
          ((FCShuttleGamePiece) piece).setFighterDefFilename(getShipDefFile());
        else
          ((FCShipGamePiece) piece).setShipDefFilename(getShipDefFile());
      }
      if (getCounterFile() != null && getImageIcon() != null)
        ((FCGenericUnit) piece).setCounterFile(getCounterFile());
      return piece;
    }

  }

  /**
   * Collects each owner once, for ships whose completed-EA turn is not the current turn. Returns
   * null instead of an empty list when every ship is done or the board has no pieces; nextImpulse
   * relies on the null.
   */
  protected List getIncompleteEaOwners()
  {
    int turn = getCurrentTurnImpulse().getTurn();
    Vector pieces = getGameBoard().getGamePieces(false);
    List owners = new ArrayList();
    if (pieces == null) return null;
    for (int i = 0; i < pieces.size(); i++)
    {
      if (pieces.get(i) instanceof FCShipGamePiece)
      {
        FCShipGamePiece piece = (FCShipGamePiece) pieces.get(i);
        if (piece.getCompletedEaTurn() != turn && !owners.contains(piece.getOwner())) owners
            .add(piece.getOwner());
      }
    }
    if (owners.size() == 0) return null;
    return owners;
  }

  /**
   * Runs on every END_EA and returns quietly as soon as any ship has not completed this turn's EA.
   * Once all have, each local ship takes its EA speed as base speed and reveals its energy, and
   * every ship's speed is echoed. An EA speed of -1 is shown as "is stopped".
   */
  protected void checkForCompletedEas()
  {
    int turn = getCurrentTurnImpulse().getTurn();
    Vector pieces = getGameBoard().getGamePieces(false);
    StringBuffer buffer = new StringBuffer("Ship Speeds:\n");
    if (pieces == null) return;
    System.out.println("checkForCompletedEas: Turn = " + turn);
    System.out.println("checkForCompletedEas: Num Of Pieces = " + pieces.size());
    for (int i = 0; i < pieces.size(); i++)
    {
      if (pieces.get(i) instanceof FCShipGamePiece)
      {
        FCShipGamePiece piece = (FCShipGamePiece) pieces.get(i);
        System.out.println("checkForCompletedEas: Ship <" + piece.getLabel() + "> Completed EA Turn = "
            + piece.getCompletedEaTurn());
        if (piece.getCompletedEaTurn() != turn) return; // wait until every ship has completed its EA
        buffer.append("   ");
        buffer.append(piece.getLabel());
        if (piece.getEaBaseSpeed() == -1)
          buffer.append(" is stopped");
        else
        {
          buffer.append(" is going ");
          buffer.append(piece.getEaBaseSpeed());
        }
        buffer.append(".\n");
      }
    }
    Vector myShips = getMyShips();
    // all EAs are completed, so apply them to my ships
    for (int i = 0; i < myShips.size(); i++)
    {
      FCShipGamePiece piece = (FCShipGamePiece) myShips.get(i);
      piece.setBaseSpeed(piece.getEaBaseSpeed());
      piece.revealEnergy();
    }
    echoMessage(buffer.toString(), SPEED_STYLE);
  }

  public void simultaneousDecision()
  {
    // Entry point from the user interface.
    simultaneousDecision(true);
  }

  /**
   * This method is called to prompt the user to enter the player decision.
   *  
   */
  public void simultaneousDecision(boolean fromUI)
  {
    boolean hasOnBoard = getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName());
    // Nothing is asked while a game is being played back.
    if (getGameController().isPlayingBack()) return;

    // The player who starts from the UI broadcasts SIMUL_DECISION and then falls through to open
    // their own dialog below. Other players reach this method with fromUI false through the Fire
    // runnable.
    if (fromUI)
    {
      if (!isInPlayerMode()) return;
      if (!hasOnBoard)
      {
        JOptionPane
            .showMessageDialog(
                getGameFrame().getContainer(),
                "You need to have a piece on the board to make a simultaneous action.",
                "User Error", JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      fireGamePluginEvent(SIMUL_DECISION, null);
    }
    else if (!hasOnBoard)
    {
      setKindOfOrders(SIMUL_ORDERS);
      resetOwners();
      clearOrders();
      showWaitingDlg();
      return;
    }

    String kind = getKindOfOrders();

    // A running session is not restarted. Its dialog is brought to the front, or a message is
    // shown if the dialog has already closed.
    if (kind != null)
    {
      if (dlg != null)
      {
        dlg.toFront();
      }
      else
      {
        JOptionPane.showMessageDialog(getGameFrame().getContainer(),
            "You already in the middle of asking for " + kind + " orders", "User Error",
            JOptionPane.INFORMATION_MESSAGE);
      }
      return;
    }

    setKindOfOrders(SIMUL_ORDERS);
    resetOwners();

    FCGameBoard board = (FCGameBoard) getGameBoard();
    clearOrders();

    dlg = new SimultaneousDecisionDlg(this);

    dlg.show();

    // If a modal dialog is already up, the new dialog is iconified and two beeps announce it
    // instead of taking focus.
    if (Util.isModalDlgUp(getGameBoard().notifyFrame()))
    {
      dlg.setState(dlg.ICONIFIED);
      Toolkit.getDefaultToolkit().beep();
      Toolkit.getDefaultToolkit().beep();
    }
    else
    {
      dlg.setState(dlg.NORMAL);
      dlg.toFront();
    }
  }

  public void cancelFireDecision(boolean loopback)
  {
    FCGameBoard board = (FCGameBoard) getGameBoard();
    // The local session ends first, so orders that arrive afterwards are ignored.
    setKindOfOrders(null);
    if (loopback)
    {
      loopbackGamePluginEvent(CANCEL_SIMUL_DECISION, null, true);
    }
    else
    {
      fireGamePluginEvent(CANCEL_SIMUL_DECISION, null);
    }
  }

  /**
   * This method is called by the decision Dialog to end its session.
   *  
   */
  public void endFireDlg()
  {
    // A local cancel is announced, broadcast and hides the waiting dialog. OUTSIDE_CANCEL_DLG
    // skips both branches.
    if (dlg.getActionCode() == DecisionDlg.CANCEL_DLG)
    {
      sendMessage(GUB.getGUB().getUserName() + " cancelled simulataneous decision window.\n", IMP_ANNOUNCE_STYLE);
      cancelFireDecision(false);
      hideWaitingDlg();

    }
    else
      if (dlg.getActionCode() != DecisionDlg.OUTSIDE_CANCEL_DLG)
    {
      // Any other action code is this player's order. It is stored under the user's name and
      // broadcast. If it was the last one missing, the whole set is looped back for display;
      // otherwise the waiting dialog is shown.
      SimultaneousDecisionDlg fDlg = (SimultaneousDecisionDlg) dlg;
      Order order = new Order(dlg.getActionCode(), fDlg.getFireOrder());
      addOrder(GUB.getGUB().getUserName(), order);
      fireGamePluginEvent(SET_SIMUL_DECISION, order);
      if (allOrdersIn())
      {
        loopbackGamePluginEvent(DISPLAY_SIMUL_ORDERS, orders, false);
      }
      else
      {
        showWaitingDlg();
      }

    }
    else
    {
      FCGameBoard board = (FCGameBoard) getGameBoard();
    }
    if (isAutoFocusCommandLine())
    {
      getGameFrame().getGamePanel().requestFocusForCommandLine();
    }

    // Cleared after every path so the next decision builds a new dialog.
    dlg = null;
  }

  /**
   * pluginEvent calls addOrder and allOrdersIn directly rather than through invokeLater, so the
   * session accessors all lock on the plugin.
   */
  protected synchronized String getKindOfOrders()
  {
    return kindOfOrders;
  }

  protected synchronized void setKindOfOrders(String simulOrders)
  {
    this.kindOfOrders = simulOrders;
  }

  protected synchronized Vector getOrdersOwners()
  {
    // The keys are the players who have already sent orders.
    return orders.getKeys();
  }

  protected synchronized void clearOwners()
  {
    owners.clear();
  }

  protected synchronized Vector getOwners()
  {
    return owners;
  }

  protected synchronized void resetOwners()
  {
    // The expected players are the owners of pieces reported by the controller.
    owners = getGameController().getGamePieceOwners();
    if (GUB.getGUB().isWorkOffline()) return;
    String players[] = null;
    if (players == null) return;
    for (int i = 0; i < owners.size(); i++)
    {
      String owner = (String) owners.elementAt(i);
      boolean found = false;
      for (int j = 0; j < players.length; j++)
      {
        if (owner.equals(players[j]))
        {
          found = true;
          break;
        }
      }
      if (!found)
      {
        owners.removeElementAt(i);
        i--;
      }
    }
  }

  /**
   * True when every expected owner has an order; orders from players outside the owners list do
   * not matter. An empty owners list is refilled first. Example: owners A and B with an order only
   * from A returns false.
   */
  protected synchronized boolean allOrdersIn()
  {
    int i;

    Vector ordersOwner = orders.getKeys();

    if (owners.size() == 0) resetOwners();

    System.out.println("allOrdersIn: owners.size = " + owners.size());
    System.out.println("allOrdersIn: ordersOwner.size = " + ordersOwner.size());
    for (i = 0; i < owners.size(); i++)
    {
      if (!ordersOwner.contains(owners.elementAt(i))) return false;
    }
    return true;
  }

  protected synchronized void addOrder(String owner, Order order)
  {
    // A second order from the same owner replaces the first.
    if (orders == null) orders = new OrderedHash();
    orders.put(owner, order);
  }

  protected synchronized void removeOrder(String owner)
  {
    if (orders == null) return;

    orders.remove(owner);
  }

  protected synchronized void clearOrders()
  {
    orders = new OrderedHash();
  }

  /**
   * The dialog is built once and then reused. This plugin is added as a listener on each show and
   * removed by hideWaitingDlg. When the board suppresses waiting, the dialog stays hidden; Cancel
   * is enabled only in player mode.
   */
  protected synchronized void showWaitingDlg()
  {
    if (waitDlg == null)
    {
      waitDlg = new WaitingDlg(getGamePanel().getFrame());
    }

    waitDlg.addListener(this);
    FCGameBoard b = (FCGameBoard) getGameBoard();
    if (!b.isSuppressWaiting())
    {
      waitDlg.setVisible(true);
      waitDlg.setCancelEnabled(isInPlayerMode());
      updateWaitingDlg();
    }
  }

  protected synchronized void hideWaitingDlg()
  {
    FCGameBoard b = (FCGameBoard) getGameBoard();

    if (waitDlg != null)
    {
      waitDlg.removeListener(this);
      waitDlg.setVisible(false);
    }
    if (isAutoFocusCommandLine())
    {
      getGameFrame().getGamePanel().requestFocusForCommandLine();
    }
  }

  protected synchronized void updateWaitingDlg()
  {
    // Passes the expected owners and those who have answered, so the dialog can show who is still
    // missing.
    if (waitDlg != null) waitDlg.setOrdersOwners(getOwners(), getOrdersOwners());
  }

  /**
   * Serializable payload of SET_SIMUL_DECISION and the value type in DISPLAY_SIMUL_ORDERS. The
   * two-argument constructor stores the text as summary only. The three-argument one also builds
   * order: summary S and details D give "S\nD", and an empty or null summary gives just the
   * details.
   */
  static class Order implements Serializable
  {
    static final long serialVersionUID = -8024395621823280048L;

    int actionCode;

    String order; // fire order

    String summary;

    String details;

    public Order(int actionCode, String order)
    {
      this.actionCode = actionCode;
      this.summary = order;
    }

    public Order(int actionCode, String summary, String details)
    {
      this.actionCode = actionCode;
      this.summary = summary;
      this.details = details;
      if (summary == null || summary.length() <= 0)
        order = details;
      else if (details != null) order = summary + "\n" + details;
    }

    /**
     * A non-empty summary is returned as it is. A null or empty summary falls back to the combined
     * order text, which is "" when unset.
     */
    public String getSummary()
    {
      if (summary != null && summary.length() > 0) return summary;
      if (summary != null && summary.length() != 0) return "";
      return getOrder();
    }

    public int getActionCode()
    {
      return actionCode;
    }

    /**
     * True when both the summary (with its fallback) and the details are empty;
     * DisplaySimultaneousOrders then prints "No Orders".
     */
    public boolean isEmpty()
    {
      return (getSummary().length() == 0 && getDetails().length() == 0 && getSummary().length() == 0);
    }

    public String getOrder()
    {
      return order == null ? "" : order;
    }

    public String getDetails()
    {
      return details == null ? "" : details;
    }
  }

  public void setAutoFocusCommandLine(boolean autoFocusCmdLine)
  {
    this.autoFocusCmdLine = autoFocusCmdLine;
  }

  public boolean isAutoFocusCommandLine()
  {
    // Focus is never moved when the game panel is in a different frame from the board.
    if (!getGamePanel().sameFrame(getGameBoard())) return false;

    return autoFocusCmdLine;
  }

  /**
   * Dispatches the plugin events sent between the players.
   * 
   * @param pluginEvent
   */
  public void pluginEvent(GamePluginEvent pluginEvent)
  {
    // The base class handles every event first. The plugin's own types are then matched in turn,
    // and most handlers move their work onto the Swing thread with invokeLater because they open
    // dialogs or change the interface.
    super.pluginEvent(pluginEvent);
    if (DISPLAY_SIMUL_ORDERS.equals(pluginEvent.getType()))
    {
      // The constructor runs here on the calling thread, so kindOfOrders is cleared before the
      // display itself runs.
      SwingUtilities.invokeLater(new DisplaySimultaneousOrders((OrderedHash) pluginEvent.getObject()));
      return;
    }
    if (SIMUL_DECISION.equals(pluginEvent.getType()))
    {
      SwingUtilities.invokeLater(new Fire());
      return;
    }
    if (CANCEL_SIMUL_DECISION.equals(pluginEvent.getType()))
    {
      SwingUtilities.invokeLater(new CancelFire());
      return;
    }
    if (SET_SIMUL_DECISION.equals(pluginEvent.getType()))
    {
      // Orders that arrive while no session is active are dropped. Whichever player sees the set
      // complete loops the full map back for display.
      if (getKindOfOrders() == null) return;
      addOrder(pluginEvent.getSentBy(), (Order) pluginEvent.getObject());
      if (allOrdersIn())
      {
        loopbackGamePluginEvent(DISPLAY_SIMUL_ORDERS, orders, false);
      }
      else
      {
        SwingUtilities.invokeLater(new UpdateWaitingDlg());
      }
      return;
    }

    if (START_EA.equals(pluginEvent.getType()))
    {
      echoMessage(pluginEvent.getSentBy() + " is Starting Energy Allocation", EAF_ANNOUNCE_STYLE);
    }
    // START_EA and END_EA do not return, so these events also pass through the remaining type
    // checks, none of which match them.
    if (END_EA.equals(pluginEvent.getType()))
    {
      echoMessage(pluginEvent.getSentBy() + " has Finished Energy Allocation", EAF_ANNOUNCE_STYLE);
      checkForCompletedEas();
    }

    if (TRACTOR_UNIT_REQUEST.equals(pluginEvent.getType()))
    {
      SwingUtilities.invokeLater(new TractorUnit((TractorRequest) pluginEvent.getObject()));
      return;
    }
    if (TRACTOR_UNIT_RESPONSE.equals(pluginEvent.getType()))
    {
      SwingUtilities.invokeLater(new TractorUnitResponse((TractorResponse) pluginEvent.getObject()));
      return;
    }

    if (UNTRACTOR_UNIT_REQUEST.equals(pluginEvent.getType()))
    {
      SwingUtilities.invokeLater(new ReleaseTractorUnit((TractorRequest) pluginEvent.getObject()));
      return;
    }
    if (UNTRACTOR_UNIT_RESPONSE.equals(pluginEvent.getType()))
    {
      SwingUtilities.invokeLater(new ReleaseTractorUnitResponse((TractorResponse) pluginEvent.getObject()));
      return;
    }

    if (HR_RAID_REQUEST.equals(pluginEvent.getType()))
    {
      System.out.println("HR Request");
      SwingUtilities.invokeLater(new HitAndRunRaid(pluginEvent.getSentBy(), (HitRunRequest) pluginEvent.getObject()));
      return;
    }

    if (HR_RAID_RESPONSE.equals(pluginEvent.getType()))
    {
      HitRunResponse resp = (HitRunResponse) pluginEvent.getObject();
      // Only the player named as the request's sender acts on the response.
      if (GUB.getGUB().getUserName().equals(resp.getFrom())) SwingUtilities.invokeLater(new HitAndRunRaidResponse(resp));
      return;
    }
  }

  /**
   * Runs the receiving side of a decision with fromUI false, so the SIMUL_DECISION event is not
   * broadcast again.
   */
  class Fire implements Runnable
  {
    public void run()
    {
      simultaneousDecision(false);
    }
  }

  class UpdateWaitingDlg implements Runnable
  {
    public void run()
    {
      updateWaitingDlg();
    }
  }

  /**
   * Ends the session for this player: clears the kind, cancels any open dialog and hides the
   * waiting dialog.
   */
  class CancelFire implements Runnable
  {
    public void run()
    {
      setKindOfOrders(null);
      if (dlg != null) dlg.cancelDlg();
      hideWaitingDlg();
    }
  }

  /**
   * Prints every player's orders in arrival order, adds this player's own non-empty order to the
   * event log, and then resets owners and orders for the next decision.
   */
  class DisplaySimultaneousOrders implements Runnable
  {
    OrderedHash orders;

    public DisplaySimultaneousOrders(OrderedHash orders)
    {
      setKindOfOrders(null);
      this.orders = orders;
    }

    public void run()
    {
      GameFrame frame = getGameFrame();
      Vector owners = orders.getKeys();
      Order order;
      
      hideWaitingDlg();

      frame.message(1, "Simultaneous Orders:", SIMUL_ACT_STYLE);

      for (int i = 0; i < owners.size(); i++)
      {
        order = (Order) orders.get(owners.elementAt(i));
        frame.message(1, ((String) owners.elementAt(i)) + " orders are:", SIMUL_ACT_STYLE);
        if (order.isEmpty())
          frame.message(1, "No Orders", SIMUL_ACT_STYLE);
        else
        {
          if (owners.get(i).equals(GUB.getGUB().getUserName()))
          {
            // Only this player's own order is logged. The entry uses the lock and shown keys of
            // the current impulse and has the details attached.
            EventLog.Entry entry = new EventLog.Entry(getLockEventKey(),
                getShownEventKey(), "Simul. Order ("
                    + ((String) owners.elementAt(i)) + "):" + order.getSummary(), true);
            entry.setEventDetails(order.getDetails());
            getGameController().addLogEntry(entry, true,true);
          }
          frame.message(1, order.getSummary(), SIMUL_ACT_STYLE);
          if (order.getDetails().length() > 0)
            frame.message(1, order.getDetails(), SIMUL_ACT_STYLE);
        }
        frame.message(1, "", SIMUL_ACT_STYLE);
      }

      frame.message(1, "End Of Orders.", SIMUL_ACT_STYLE);
      clearOwners();
      clearOrders();
    }
  }

  /**
   * Runs on every receiver, but only the owner of the towed piece acts. The answer comes from a
   * modeless dialog and continues in TractorUnitExec.
   */
  class TractorUnit implements Runnable
  {
    TractorRequest req;

    public TractorUnit(TractorRequest req)
    {
      this.req = req;
    }

    public void run()
    {
      GamePiece from = getGameController().getGamePiece(req.getFromId());
      GamePiece to = getGameController().getGamePiece(req.getToId());
      if (!to.isLocalOwner()) return;
      ModelessConfirmDialog.showConfirmDialog(getGameBoard(),
          "Do you wish to allow " + from.getLabel() + " to tractor " + to.getLabel() + " ?\n",
          "Request to Tractor to " + to.getLabel(), JOptionPane.OK_OPTION, new TractorUnitExec(req));
    }
  }

  class TractorUnitExec implements ModelessConfirmDialog.ConfirmExec
  {
    TractorRequest req;

    public TractorUnitExec(TractorRequest req)
    {
      this.req = req;
    }

    public void execute(int result)
    {
      FCShipGamePiece towing = (FCShipGamePiece) getGameController().getGamePiece(req.getFromId());
      GamePiece towed = getGameController().getGamePiece(req.getToId());

      // A result of 0 is taken as acceptance. The answer is returned as TRACTOR_UNIT_RESPONSE
      // either way.
      if (result == 0)
        sendMessage(towing.getLabel() + " tractors " + towed.getLabel(), TRACTOR_ANNOUNCE_STYLE);
      else
        sendMessage(GUB.getGUB().getUserName() + " cancels tractoring from " + towing.getLabel() + " to "
            + towed.getLabel(), TRACTOR_ANNOUNCE_STYLE);

      fireGamePluginEvent(TRACTOR_UNIT_RESPONSE, new TractorResponse(req.getFromId(), req.getToId(), result == 0));

      // On acceptance only the towed side is updated here: its link group, and for a ship its
      // saved and reduced speed. The towing owner adds the matching group when the response
      // arrives.
      if (result == 0)
      {
        towed.addGroup(TRACTOR_LINK + req.getFromId() + "&" + req.getToId(), 1);
        if (towed instanceof FCShipGamePiece)
        {
          FCShipGamePiece towedShip = (FCShipGamePiece) towed;
          int tractorSpeed = calculateTractorSpeed(towedShip.getBaseSpeed(), towedShip.getMovementCost(),
              towing.getBaseSpeed(), towing.getMovementCost());
          towedShip.setPreviousSpeed(towedShip.getBaseSpeed());
          towedShip.setBaseSpeed(tractorSpeed);
          towedShip.setInitialTractorSpeed(towedShip.getBaseSpeed());
        }
      }
    }
  }

  class TractorUnitResponse implements Runnable
  {
    TractorResponse resp;

    public TractorUnitResponse(TractorResponse resp)
    {
      this.resp = resp;
    }

    /**
     * On the towing owner's side, an accepted response links the tower. If the towed unit has
     * powered movement, the tower's speed is recalculated with the roles swapped and one energy is
     * charged. useTractor is called for a towing ship either way.
     */
    public void run()
    {
      GamePiece piece = getGameController().getGamePiece(resp.getFromId());

      if ((resp.isAccepted()) && (piece != null))
      {
        if (piece.isLocalOwner())
        {
          piece.addGroup(TRACTOR_LINK + resp.getFromId() + "&" + resp.getToId(), 1);
          if (piece instanceof FCShipGamePiece)
          {
            FCShipGamePiece towing = (FCShipGamePiece) piece;
            FCMovingGamePiece towed = (FCMovingGamePiece) getGameController().getGamePiece(resp.getToId());
            if (towed.getMovementCost() > 0)
            {
              int tractorSpeed = calculateTractorSpeed(towing.getBaseSpeed(), towing.getMovementCost(), towed
                  .getBaseSpeed(), towed.getMovementCost());
              towing.setPreviousSpeed(towing.getBaseSpeed());
              towing.setBaseSpeed(tractorSpeed);
              towing.setInitialTractorSpeed(towing.getBaseSpeed());
              towing.useEnergy(1);
            }
            towing.useTractor();
          }
        }
      }
    }
  }

  class ReleaseTractorUnit implements Runnable
  {
    TractorRequest req;

    public ReleaseTractorUnit(TractorRequest req)
    {
      this.req = req;
    }

    /**
     * Runs on the owner of the towed piece and restores its speed the same way as the local branch
     * of releaseTractor. Here, non-numeric text throws NumberFormatException out of run.
     */
    public void run()
    {
      FCMovingGamePiece towing = (FCMovingGamePiece) getGameController().getGamePiece(req.getFromId());
      FCMovingGamePiece towed = (FCMovingGamePiece) getGameController().getGamePiece(req.getToId());

      if (towed != null)
      {
        if (!towed.isLocalOwner()) return;

        if (towed.getMovementCost() > 0)
        {
          if (towed.getBaseSpeed() != towed.getInitialTractorSpeed())
          {
            String speedStr = (String) JOptionPane.showInputDialog(null, "Enter un-tractored speed for "
                + towed.getLabel() + " :", "Un-Tractored Speed", JOptionPane.WARNING_MESSAGE, null, null, ""
                + towed.getPreviousSpeed());
            if (speedStr != null)
            {
              Integer newSpeed = new Integer(speedStr);
              towed.setBaseSpeed(newSpeed.intValue());
              towed.setCurrentSpeed(newSpeed.intValue());
            }
          }
          else
          {
            towed.setBaseSpeed(towed.getPreviousSpeed());
            towed.setCurrentSpeed(towed.getPreviousSpeed());
          }
        }
      }
    }
  }

  class ReleaseTractorUnitResponse implements Runnable
  {
    TractorResponse resp;

    public ReleaseTractorUnitResponse(TractorResponse resp)
    {
      this.resp = resp;
    }

    /**
     * On acceptance the link group is removed from the towing piece, when it is still on the
     * board.
     */
    public void run()
    {
      if (resp.isAccepted())
      {
        GamePiece piece = getGameController().getGamePiece(resp.getFromId());
        if (piece != null)
        {
          piece.removeGroup(TRACTOR_LINK + resp.getFromId() + "&" + resp.getToId());
        }
      }
    }
  }

  /**
   * Each receiver picks out the raid targets it owns, locks their guard assignment until the
   * answer is given, and asks for consent. Ships owned by others are skipped, and when none are
   * local no dialog is shown.
   */
  class HitAndRunRaid implements Runnable
  {
    String sender;

    HitRunRequest req;

    public HitAndRunRaid(String from, HitRunRequest req)
    {
      sender = from;
      this.req = req;
    }

    public void run()
    {
      List ships = req.getShipRequests();
      ArrayList ally = new ArrayList();
      StringBuffer buffer = new StringBuffer();

      System.out.println("Hit and Rand Raid");
      for (int i = 0; i < ships.size(); i++)
      {
        ShipHitRunRequest shipReq = (ShipHitRunRequest) ships.get(i);
        FCShipGamePiece piece = (FCShipGamePiece) getGameController().getGamePiece(shipReq.getId());
        if (piece != null && piece.isLocalOwner())
        {
          System.out.println("ship " + piece.getLabel());
          if (buffer.length() > 0) buffer.append(',');
          piece.setAssignGuardLocked(true);
          ally.add(shipReq);
          buffer.append(piece.getLabel());
        }
      }

      if (ally.size() <= 0) return;
      ModelessConfirmDialog.showConfirmDialog(getGameBoard(),
          "Do you wish to allow " + sender + " to attempt H&R Raids against " + buffer.toString() + " ?\n",
          "Request to H&R Raid", JOptionPane.OK_OPTION, new HitAndRunRaidExec(sender, ally));
    }
  }

  class HitAndRunRaidExec implements ModelessConfirmDialog.ConfirmExec
  {
    String from;

    ArrayList ships;

    public HitAndRunRaidExec(String from, ArrayList ships)
    {
      this.from = from;
      this.ships = ships;
    }

    public void execute(int result)
    {
      // The response flag is true for any result other than 0. HitAndRunRaidResponse then reports
      // the raids as cancelled. Guard locks are released whatever the answer.
      sendHitAndRunResponse(new HitRunResponse(from, ships, result != 0));
      for (int i = 0; i < ships.size(); i++)
      {
        ShipHitRunRequest shipReq = (ShipHitRunRequest) ships.get(i);
        FCShipGamePiece piece = (FCShipGamePiece) getGameController().getGamePiece(shipReq.getId());
        piece.setAssignGuardLocked(false);
      }
    }
  }

  class HitAndRunRaidResponse implements Runnable
  {
    HitRunResponse resp;

    public HitAndRunRaidResponse(HitRunResponse resp)
    {
      this.resp = resp;
    }

    /**
     * For each target ship, positions and attackers are parallel lists: position j is a box
     * location on the target's SSD, and attacker j is the raiding ship's id, split on "|". Each
     * attacker found pays its movement cost in energy even when no box is at the position.
     */
    public void run()
    {
      List ships = resp.getShips();
      ArrayList rolls = new ArrayList();
      for (int i = 0; i < ships.size(); i++)
      {
        ShipHitRunRequest shipReq = (ShipHitRunRequest) ships.get(i);
        FCShipGamePiece piece = (FCShipGamePiece) getGameController().getGamePiece(shipReq.getId());
        Point positions[] = Util.convertBufferToPtArray(shipReq.getHitRunRaidPositions());
        Vector attackers = StringSplitter.splitStringBuffer(shipReq.getHitRunRaidAttackers(), "|");
        SSD ssd = piece.getSSD();
        boolean changed = false;
        StringBuffer buffer = new StringBuffer();

        if (resp.isRollForRaids())
        {
          buffer.append("H&R Raids cancelled against " + piece.getLabel());
          buffer.append("\n");
          sendMessage(buffer.toString(), HR_RAID_STYLE);
        }
        else
        {
          buffer.append("H&R Raids against: " + piece.getLabel());
          buffer.append("\n");

          for (int j = 0; j < positions.length; j++)
          {
            SSD.Box box = ssd.findBoxByExactLocation(positions[j].x, positions[j].y);
            FCShipGamePiece attacking = j < attackers.size() ? (FCShipGamePiece) getGameController().getGamePiece((String) attackers.get(j)) : null;
            if (attacking != null) attacking.useEnergy(attacking.getMovementCost());

            if (box != null)
            {
              buffer.append(box.getLabel());
              int num[];
              // A guarded box needs a guard roll first, read from num[1]. Below 4 the attacker
              // loses a boarding party, 4 or 5 the party returns, and only 6 goes on to the raid
              // roll.
              if (piece.isGuarded(positions[j].x, positions[j].y))
              {
                buffer.append(" (Guarded): Roll ");
                num = Util.rollDice(2, 6);
                buffer.append(num[1]);
                if (num[1] < 4)
                {
                  buffer.append(" (BP Destroyed)");
                  if (attacking != null && attacking.getBoardParties() > 0)
                  {
                    attacking.setBoardParties(attacking.getBoardParties() - 1);
                  }
                }
                else if (num[1] < 6)
                {
                  buffer.append(" (BP Returns)");
                }
                else
                {
                  buffer.append(" (Conduct H&R)");
                }
                if (num[1] != 6)
                {
                  continue;
                }
              }
              else
              {
                buffer.append(" :");
                num = Util.rollDice(1, 6);
              }
              buffer.append(" H&R Roll ");
              buffer.append(num[0]);
              // Raid roll num[0]: 1 or 2 disables the box through changeState(2), 2 also loses the
              // party, 5 or 6 destroys the party, and 3 or 4 change nothing. A party is removed
              // only when the attacker still has one.
              if (num[0] == 1)
              {
                buffer.append(" (System Disabled & BP Returns)\n");
              }
              else if (num[0] == 2)
              {
                buffer.append(" (System Disabled & BP ost)\n");
                if (attacking != null && attacking.getBoardParties() > 0)
                {
                  attacking.setBoardParties(attacking.getBoardParties() - 1);
                }
              }
              else if (num[0] == 5 || num[0] == 6)
              {
                buffer.append(" (System Undamaged & BP Destroyed)\n");
                if (attacking != null && attacking.getBoardParties() > 0)
                {
                  attacking.setBoardParties(attacking.getBoardParties() - 1);
                }
              }
              else
              {
                buffer.append(" (System Undamaged & BP Returns)\n");
              }

              if (num[0] < 3)
              {
                changed = true;
                box.changeState(2);
              }
            }
          }
          // One SSD change event per target ship, and only if some box was disabled.
          if (changed)
          {
            piece.getAttributeObject().firePieceChangeEvent("SSD");
          }
          buffer.append("\n");
          sendMessage(buffer.toString(), HR_RAID_STYLE);
        }
      }
    }
  }

  /**
   * One target of a raid request: the target ship's id, a buffer of box positions and a
   * "|"-separated buffer of attacker ids. HitAndRunRaidResponse decodes them with
   * Util.convertBufferToPtArray and StringSplitter.
   */
  static public class ShipHitRunRequest implements Serializable
  {
    static final long serialVersionUID = -3100713624722178421L;

    String id; // id of destination ship

    StringBuffer hrRaidPositions;

    StringBuffer hrRaidAttackers;

    public ShipHitRunRequest(String id, StringBuffer hrRaidPositions, StringBuffer hrRaidAttackers)
    {
      this.id = id;
      this.hrRaidPositions = hrRaidPositions;
      this.hrRaidAttackers = hrRaidAttackers;
    }

    public String getId()
    {
      return id;
    }

    public StringBuffer getHitRunRaidPositions()
    {
      return hrRaidPositions;
    }

    public StringBuffer getHitRunRaidAttackers()
    {
      return hrRaidAttackers;
    }

    /**
     * Two requests are equal when their target ids match; a request with a null id equals nothing.
     */
    public boolean equals(Object o)
    {
      if (o == null) return false;
      if (o instanceof ShipHitRunRequest)
      {
        if (id == null) return false;
        if (id.equals(((ShipHitRunRequest) o).getId())) return true;
        return id.equals(((ShipHitRunRequest) o).getId());
      }
      return false;
    }
  }

  /**
   * Payload of HR_RAID_REQUEST. getShipRequests returns the internal list itself.
   */
  static public class HitRunRequest implements Serializable
  {
    static final long serialVersionUID = 7555060266372086701L;

    ArrayList requests = new ArrayList();

    public HitRunRequest()
    {
    }

    public List getShipRequests()
    {
      return requests;
    }

    public void add(ShipHitRunRequest req)
    {
      requests.add(req);
    }
  }

  /**
   * Payload of HR_RAID_RESPONSE. from is the requesting player, and ships holds only the targets
   * owned by the answering player.
   */
  static public class HitRunResponse implements Serializable
  {
    static final long serialVersionUID = 903224156921931796L;

    ArrayList ships;

    String from;

    boolean rollforRaids;

    public HitRunResponse(String from, ArrayList ships, boolean rollforRaids)
    {
      this.from = from;
      this.ships = ships;
      this.rollforRaids = rollforRaids;
    }

    public List getShips()
    {
      return ships;
    }

    public String getFrom()
    {
      return from;
    }

    public boolean isRollForRaids()
    {
      return rollforRaids;
    }
  }

  /**
   * Payload of TRACTOR_UNIT_REQUEST and UNTRACTOR_UNIT_REQUEST: fromId is the towing piece and
   * toId the towed piece.
   */
  static class TractorRequest implements Serializable
  {
    static final long serialVersionUID = 1024L;

    String fromId;

    String toId;

    public TractorRequest(String fromId, String toId)
    {
      this.fromId = fromId;
      this.toId = toId;
    }

    public String getFromId()
    {
      return fromId;
    }

    public void setFromId(String fromId)
    {
      this.fromId = fromId;
    }

    public String getToId()
    {
      return toId;
    }

    public void setToId(String toId)
    {
      this.toId = toId;
    }
  }

  /**
   * Payload of the tractor responses, carrying the same ids as the request together with the
   * owner's answer.
   */
  static class TractorResponse implements Serializable
  {
    static final long serialVersionUID = 1025L;

    String fromId;

    String toId;

    boolean accepted;

    public TractorResponse(String fromId, String toId, boolean accepted)
    {
      this.fromId = fromId;
      this.toId = toId;
      this.accepted = accepted;
    }

    public String getFromId()
    {
      return fromId;
    }

    public void setFromId(String fromId)
    {
      this.fromId = fromId;
    }

    public String getToId()
    {
      return toId;
    }

    public void setToId(String toId)
    {
      this.toId = toId;
    }

    public boolean isAccepted()
    {
      return accepted;
    }

    public void setAccepted(boolean accepted)
    {
      this.accepted = accepted;
    }
  }
}
