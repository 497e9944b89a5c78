/*
 * Provides the shared base behaviour of a game plugin: it lazily builds the room frame, loads
 * piece and terrain definitions from list files, describes the columns of the piece tables, and
 * supplies default filters, order executors and menu action lists. Chat text travels as plugin
 * events: sendMessage fires an event through the game controller, and receiving clients post it on
 * the Swing thread from processMessage or pluginEvent. Switching to player mode is a handshake.
 * requestSwitchMode asks for the room's user list and broadcasts REQUEST_MODE_CHANGE with a timer
 * running. Other clients answer through RequestResponse and ReplyModeChangeExec with
 * REPLY_MODE_CHANGE, and the requester's pluginEvent hands each reply to the pending RequestTimer.
 * Most getters cache their result in a field on first call.
 */
package gub.plugins.game;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GameController;
import gub.GameFrame;
import gub.GameInternalFrame;
import gub.GameJFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.GameBoard;
import gub.board.GameControlPanel;
import gub.board.alarm.AlarmController;
import gub.board.alarm.AlarmDefinition;
import gub.board.orders.ImportOffOrderExecutor;
import gub.board.orders.ImportOnOrderExecutor;
import gub.board.orders.MoveToOrderExecutor;
import gub.board.orders.NoopExecutor;
import gub.board.orders.RenameOrderExecutor;
import gub.board.orders.SyncPoint;
import gub.event.GamePluginEvent;
import gub.gd.GameDefinition;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceInfo;
import gub.gp.filter.Filter;
import gub.gp.filter.NoFilter;
import gub.net.GUBNetMessage;
import gub.net.NetworkMsg;
import gub.net.server.Result;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;
import gub.tp.TerrainPieceDefinition;

import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.table.TableCellEditor;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.Map;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.ui.ModelessConfirmDialog;
import pd.pfranz.ui.editor.DoubleCellEditor;
import pd.pfranz.ui.editor.IntegerCellEditor;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.SortUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

/**
 * Subclasses must supply getShownEventKey, getVersion, getPiecesFilename and plugin(); every other
 * method is a default they may override.
 */
public abstract class GamePlugin {
  /**
   * Style names passed as msgStyle to echoMessage and sendMessage; getTextStyles lists six of
   * these seven, leaving out VERSION_CHECK_STYLE.
   */
  static public final String ROLL_DICE_STYLE = "Roll Dice";
  static public final String REVEAL_INFO_STYLE = "Reveal Info";
  static public final String EVENT_LOG_STYLE = "Event Log";
  static public final String SWITCH_MODE_STYLE = "Switch Mode";
  static public final String VERSION_CHECK_STYLE = "Version Check";
  static public final String BOARD_SIZE_STYLE = "Board Size";
  static public final String OVERLAY_STYLE = "Map Overlay";
  
  /**
   * Event types of the mode-switch handshake; a request event carries the mode string, a reply
   * event carries a ReplyChangeMode.
   */
  static public final String REQUEST_MODE_CHANGE = "REQUEST_MODE_CHANGE";
  static public final String REPLY_MODE_CHANGE = "REPLY_MODE_CHANGE";
  
  /**
   * SEND_MESSAGE carries a SendMessage and SEND_PRIVATE_MESSAGE a SendPrivateMessage; both are
   * unpacked in processMessage.
   */
  static public final String SEND_MESSAGE = "SEND_MESSAGE";
  static public final String SEND_PRIVATE_MESSAGE = "SEND_PRIVATE_MESSAGE";
    
  static public final String ADD_PIECE = "ADD_PIECE";
  static public final String ADD_LOG_EVENT = "ADD_LOG_EVENT"; 
  
  /**
   * Mode names compared with equals against the board's current mode, so their exact spelling
   * matters.
   */
  static public final String PLUGIN_OBSERVER_MODE = "Observer";
  static public final String PLUGIN_PLAYER_MODE = "Player";
  
  /**
   * 5 * 60 * 1000 = 300000 ms; the field is not final, and each new request timer reads the value
   * current when it is created.
   */
  public static int REQUEST_TIMEOUT = 5* 60* 1000; // five minutes
  
  /**
   * Order name to executor map, filled by createOrderExecutorMap on the first getOrderExecutors
   * call.
   */
  protected HashMap orderExecutors = null;
  
  protected GameDefinition gameDef = null;
  
  /**
   * Created on demand by getGameFrame; never set back to null here.
   */
  protected GameFrame gameFrame = null;
  /**
   * Created on the first selectPiece call and reused by every later call.
   */
  protected SelectorDlg selectorDlg;
  protected GamePiece[] gamePieceTypes = null;
  protected GamePieceDefinition[] gamePieceDefs = null;
  protected TerrainPieceDefinition[] terrainPieceDefs = null;
  
  protected String gameInfo = "";
  
  /**
   * requestTimer is non-null only while a player-mode request from this user awaits replies; timer
   * is the one-shot Swing timer that calls it when the wait runs out.
   */
  protected RequestTimer requestTimer;
  protected Timer timer;
  
  private List columns;
  private FilterManager filterManager;
  
  private ColumnDescriptionList colList;
  private ColumnDescriptionList terrainColList;

  /**
   * Starts at 0 and counts registration attempts; becomes -1 once askRegisratraion returns, after
   * which registered holds the cached answer.
   */
  int registrationInitialized;
  boolean registered;
  
  /**
   * Built from the full column list by getDefaultColumnsList, keeping only columns flagged as
   * default multi-columns.
   */
  private ColumnDescriptionList defaultColumnList;
  
  /**
   * Collects the replies to one pending mode request and also listens for the request timer;
   * response starts at 0, equal to EXISTS, until a deciding reply arrives.
   */
  class RequestTimer implements ActionListener
  {
  	String mode;
  	int response;
  	int numOfResponses;
  	static public final int CONFIRMED = 1;
  	static public final int EXISTS = 0;
  	static public final int DENIED = -1;
  	
  	public RequestTimer(String mode)
  	{
  		super();
  		this.mode = mode;
  	}
  	
  	/**
  	 * Every reply adds to numOfResponses before any check, so EXISTS replies are counted for the
  	 * timeout decision even though they settle nothing.
  	 */
  	public void setRecievedResponse(int res, String user)
  	{
  		numOfResponses++;
  		// After a confirmation, later replies are only counted; they cannot undo the switch.
  		if (response == CONFIRMED) {
  			return;
  		}
  		if (res == EXISTS) {
  			return;
  		}
  		else if (res == CONFIRMED) {
  			echoMessage("Request has been accepted by " + user + ". Switching to " + mode + " mode.", SWITCH_MODE_STYLE);
  			getGameBoard().setCurrentMode(mode);
  			GamePlugin.this.requestTimer = null;
  			GamePlugin.this.timer.stop();
  		}
  		else if (res == DENIED) {
  			echoMessage("Request has been denied by " + user + ".", SWITCH_MODE_STYLE);
  			GamePlugin.this.requestTimer = null;
  			GamePlugin.this.timer.stop();
  		}
  		response = res;
  	}
  	/**
  	 * Fires once after REQUEST_TIMEOUT; if no reply confirmed or denied, a fresh user list decides
  	 * the outcome in TimeOutRequestRunnable.
  	 */
  	public void actionPerformed(ActionEvent event)
  	{
  		GamePlugin.this.requestTimer = null;
  		if (response == EXISTS) {
  			getGamePanel().requestUserList(new TimeOutRequestRunnable(numOfResponses, mode));
  		}
  	}
  }
  
  /**
   * Decides a timed-out request from the reply count captured when the timer fired and the current
   * room size.
   */
  class TimeOutRequestRunnable extends ChatPanel.UserListRunnable {
  	int numOfResponses;
  	String mode;
  	
  	public TimeOutRequestRunnable(int numOfResponses, String mode)
  	{
  		super();
  		this.numOfResponses = numOfResponses;
  		this.mode = mode;
  	}
  	
  	public void run(List users)
  	{
      // The +1 counts the requester, so the switch is granted only if every other user sent an
      // EXISTS reply; with 3 users and 2 replies, 2 + 1 >= 3 grants it, while 1 reply gives 2 < 3
      // and refuses it.
      if (numOfResponses + 1 >= users.size()) {
      	echoMessage("Request has timed out. No Player responses received. Mode switch granted.", SWITCH_MODE_STYLE);
      	getGameBoard().setCurrentMode(mode);
      }
      else {
      	echoMessage("Request has timed out. No responses received.", SWITCH_MODE_STYLE);
      }
  	}
  }
  
  public GameDefinition getGameDefinition()
  {
  	return gameDef;
  }
  
  protected void setGameDefinition(GameDefinition gameDef)
  {
  	this.gameDef = gameDef;
  }
  
  public GamePluginDefinition getGamePluginDefinition()
  {
  	// Looks the definition up by the runtime class name, so each subclass is keyed by its own
  	// name.
  	return GUB.getGamePluginDefinition(((Object)this).getClass().getName());
  }
  
  public String getRoomPrefix()
  {
  	// Returns null when no definition is registered for this class; the other plugin-definition
  	// getters follow the same rule.
  	GamePluginDefinition pluginDef = getGamePluginDefinition();
  	if (pluginDef == null) {
  		return null;
  	}
  	return pluginDef.getRoomPrefix();
  }
  
  /**
   * Synchronized so only one frame is created; the floating-rooms setting is read only on that
   * first call, and later changes to it do not replace the frame.
   */
  public synchronized GameFrame getGameFrame()
  {
  	if (gameFrame == null) {
  		gameFrame = createGameFrame(null, GUB.isFloatingRooms());
  	}
    return gameFrame;
  }

  public synchronized GamePanel getGamePanel()
  {
  	// getGameFrame creates the frame if needed, so this returns null only when createGameFrame
  	// itself produced null.
  	if (getGameFrame() == null) {
  		return null;
  	}
  	return getGameFrame().getGamePanel();
  }

  public SelectorDlg getSelectorDlg()
  {
  	return selectorDlg;
  }
  
  public String getPluginId()
  {
  	GamePluginDefinition pluginDef = getGamePluginDefinition();
  	if (pluginDef == null) {
  		return null;
  	}
  	return pluginDef.getId();
  }
  
  public String getPluginName()
  {
  	GamePluginDefinition pluginDef = getGamePluginDefinition();
  	if (pluginDef == null) {
  		return null;
  	}
  	return pluginDef.getName();
  }
  
  public String getPluginDir()
  {
  	GamePluginDefinition pluginDef = getGamePluginDefinition();
  	if (pluginDef == null) {
  		return null;
  	}
  	return pluginDef.getDir();
  }
  
  public String getPluginDir(boolean resource)
  {
  	GamePluginDefinition pluginDef = getGamePluginDefinition();
  	if (pluginDef == null) {
  		return null;
  	}
  	return pluginDef.getDir(resource);
  }
  
  public GameBoard getGameBoard()
  {
  	GameFrame frame = getGameFrame();
  	if (frame == null) {
  		return null;
  	}
  	// Walks frame, panel and controller to reach the board; the frame is created on demand along
  	// the way.
  	return frame.getGamePanel().getGameController().getGameBoard();
  }
  
  public GameController getGameController()
  {
  	GamePanel gamePanel = getGamePanel();
  	if (gamePanel == null) {
  		return null;
  	}
    return gamePanel.getGameController();
  }
  
  public abstract String getShownEventKey();
  
  /**
   * Default lock key is the empty string.
   */
  public String getLockEventKey()
  {
  	return "";
  }
  
  public GameControlPanel createGameControlPanel(ChatFrame chatFrame)
  {
    return new GameControlPanel(getGameController(), chatFrame);
  }    
  
  public GamePanel createGamePanel(ChatFrame chatFrame, GamePanel.Configuration config)
  {
    return new GamePanel(chatFrame, config);
  }
  
  /**
   * Floating rooms get a top-level GameJFrame, otherwise the room is an internal frame; both
   * receive this plugin.
   */
  protected GameFrame createGameFrame(String title, boolean floatingRooms)
  {
  	if (floatingRooms) {
  		return new GameJFrame(title, this);
  	}
  	else {
  		return new GameInternalFrame(title, this);
  	}
  }
  
  /**
   * Uses the definition named exactly "Stack Piece" and returns null if the plugin has none; the
   * new piece takes the location of element 0, so piecesInStack must not be empty.
   */
  public GamePiece createStackPiece(Frame parent, Vector piecesInStack, String label)
  {
  	GamePieceDefinition pieceDef = getGamePieceDef("Stack Piece");
  	if (pieceDef == null) {
  		return null;
  	}
  	GamePiece stackPiece = pieceDef.createGamePiece();
  	stackPiece.setBoardLocation(((GamePiece)piecesInStack.elementAt(0)).getBoardLocation());
  	stackPiece.setLabel(label);
  	return stackPiece;
  }
  
  public SyncPoint nextSyncPoint(SyncPoint currentSyncPoint)
  {
  	// The sync point value must parse as an integer; "7" becomes "8", while a non-numeric value
  	// throws NumberFormatException.
  	int value = Integer.valueOf(currentSyncPoint.getValue());
  	value++;
  	return new SyncPoint(currentSyncPoint.getName(), value + "");
  }
  
  public void selectPiece(Frame frame)
  {
    // Looks the frame up through the UI, which may return null if the room has no frame open.
    GameFrame gameFrame = GUB.getGUB().getUI().getGameFrame(this);
    
    // An existing dialog is shown again, and if the board has a pending add location the dialog is
    // moved to it.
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
    
    // On first use the dialog is built for this room's controller and kept in selectorDlg.
    GameController controller = gameFrame.getGamePanel().getGameController();
    selectorDlg = new GamePieceSelectorDlg(frame, controller, false);
  }
  
  public String getGameInfo()
  {
    return gameInfo;
  }
  
  public boolean isRegistered()
  {
  	if (GUB.getGUB().isWorkOffline()) {
  	  // working off line counts as registered
  	  return true;
  	}
  	if (registrationInitialized < 0) {
  		// registration has already been asked for
  		return registered;
  	}
  	// ask the registration server, trying up to five times
  	do {
    	// Traced from 0: each failure leaves the count at 1, 2, 3 and 4 and retries, and the fifth
    	// failure reaches 5 and ends the loop with registered still false. Later calls try once
    	// more each, since the count keeps rising past 5. Any success sets -1, and the answer is
    	// then cached.
    	++registrationInitialized;
    	try {
    		registered = askRegisratraion();
    		registrationInitialized = -1;
    	}
    	catch (Throwable t) {
    		t.printStackTrace();
    	}
  	} while ((registrationInitialized > 0) && (registrationInitialized < 5));
    return registered;
  }
  
  /**
   * Asks the registration server whether the user has registered the plugin.
   * @return true if registered
   * @throws MalformedURLException
   * @throws IOException
   */
  public boolean askRegisratraion() throws MalformedURLException, IOException
  {
    String user = GUB.getGUB().getUserName();
    String pass = GUB.getGUB().getPassword();
    String plugin = getGamePluginDefinition().getId();
    
    System.out.println("askRegisratraion: plugin = " + plugin);

    // User name, password and plugin id are each URL-encoded into the query, and downloadUrl
    // returns the whole response body as bytes.
    byte[] bytes = StreamUtil.downloadUrl("https://registration.example/cgi-bin/registered_user.cgi?pluginId="+ encodeQueryValue(plugin) +"&user="+ encodeQueryValue(user) +"&pass="+ encodeQueryValue(pass));
    
    // Bytes are decoded with the platform charset, and the body must be exactly "1", with nothing
    // trimmed, for the user to count as registered.
    String result = new String(bytes);
    System.out.println("askRegisratraion: result = " + result);
    
    return "1".equals(result);
  }
  
  private static String encodeQueryValue(String value) throws IOException
  {
    // A null value becomes an empty parameter; otherwise UTF-8 form encoding applies, so "a b&c"
    // becomes "a+b%26c".
    if (value == null) {
      return "";
    }
    return URLEncoder.encode(value, "UTF-8");
  }
  
  public boolean isDemoMode()
  {
    // A demo login short-circuits; otherwise this may contact the registration server through
    // isRegistered.
    return GUB.getGUB().isDemoUserLoggedIn() || !isRegistered();
  }
  
  public void requestSwitchMode(String mode)
  {
  	// Mode names other than Observer and Player are ignored.
  	if (mode == null) {
  		return;
  	}
    if (mode.equals(GamePlugin.PLUGIN_OBSERVER_MODE)) {
    	// Owned pieces trigger a confirmation; answering anything but Yes leaves both the pieces
    	// and the mode unchanged.
    	if (getGameController().doesUserHaveAnyGamePieces(GUB.getGUB().getUserName())) {
    	    int ans = JOptionPane.showConfirmDialog(getGameBoard(), "By switching to Observer mode all your game pieces will be removed. Are you sure?", "Switch to Observer Mode", JOptionPane.YES_NO_OPTION);
    	    if (ans != JOptionPane.YES_OPTION) {
    	    	return;
    	    }
    	    // Each owned piece is removed from the board before the mode changes.
    	    Vector pieces = getGameController().findGamePiecesByOwner(GUB.getGUB().getUserName(), 255);
    	    for (int i = 0; i < pieces.size(); i++) {
    	    	getGameController().removePieceFromBoard((GamePiece)pieces.elementAt(i));
    	    }
    	}
    	// Becoming an observer needs nobody's approval, so the mode changes locally at once.
    	getGameBoard().setCurrentMode(mode);
    }
    else if (mode.equals(GamePlugin.PLUGIN_PLAYER_MODE)) {
    	// Find out how many other players are logged in, if there are any, then request that they either allow you 
    	// to switch to player mode, or deny you.
    	getGamePanel().requestUserList(new RequestPlayerModeRunnable(mode));
    }
  }
  
  /**
   * Runs with the room's user list and either switches at once or starts the request handshake.
   */
  class RequestPlayerModeRunnable extends ChatPanel.UserListRunnable {
  	String mode;
  	
  	public RequestPlayerModeRunnable(String mode)
  	{
  		super();
  		this.mode = mode;
  	}
  	
  	public void run(List users)
  	{
      // Fewer than two users means nobody else can approve, so the switch happens at once.
      if (users.size() < 2) {
      	getGameBoard().setCurrentMode(mode);
      }
      else {
      	echoMessage("Request sent change mode to " + mode + ". Request times out in 5 minutes.", SWITCH_MODE_STYLE);
      	// Broadcasts the request; the other clients reply through pluginEvent.
      	fireGamePluginEvent(REQUEST_MODE_CHANGE, mode);
      	// A previous pending request is superseded: its timer is stopped so it cannot fire, and
      	// its RequestTimer is replaced.
      	if (requestTimer != null) {
      		timer.stop();
      	}
      	requestTimer = new RequestTimer(mode);
      	timer = new Timer(REQUEST_TIMEOUT,
            requestTimer);
      	// The timer fires RequestTimer.actionPerformed once after REQUEST_TIMEOUT milliseconds.
      	timer.start();
      	timer.setRepeats(false);
      }
  	}
  }
  
  /**
   * RequestResponse uses this to choose between showing an approval dialog and answering EXISTS.
   */
  public boolean allowedToConfirmModeSwitch()
  {
  	// anybody in player mode may confirm a mode switch.
  	return getGameBoard().getCurrentMode().equals(PLUGIN_PLAYER_MODE);
  }
  
  public boolean isInPlayerMode()
  {
  	// The current mode is read from the board, so this needs a board to exist.
  	return isPlayerMode(getGameBoard().getCurrentMode());
  }

  public boolean isPlayerMode(String mode)
  {
    return PLUGIN_PLAYER_MODE.equals(mode);
  }

  public boolean isObserverMode(String mode)
  {
    return PLUGIN_OBSERVER_MODE.equals(mode);
  }

  public String getInitialPlayerMode()
  {
    return PLUGIN_PLAYER_MODE;
  }
  
  public boolean areTeamsSupported()
  {
    return false;
  }

  public AlarmDefinition[] getAlarmDefinitions()
  {
  	// Copies the list from getAlarmDefinitionList into an array, so subclasses extend the alarms
  	// by overriding that list method.
  	List alarmsList = getAlarmDefinitionList();
  	AlarmDefinition[] alarms = new AlarmDefinition[alarmsList.size()];
  	alarmsList.toArray(alarms);
  	return alarms;
  }
  
  public List getAlarmDefinitionList()
  {
  	List alarms = new ArrayList();
  	// The default list holds only the range alarm.
  	alarms.add(new AlarmDefinition(AlarmController.RANGE_ALARM, "Range", "Range Alarm", "gub.board.alarm.RangeAlarm"));
  	return alarms;
  }
  
  // ---------------------------------------------------------------------------------------------------
  // 
  // Filter Code
  //
  // ---------------------------------------------------------------------------------------------------

	protected List<Filter> createDefaultFilterList()
	{
		// The default set holds just a NoFilter; getFilterManager builds its manager from this
		// list once.
		List<Filter> defaultFilters = new ArrayList<Filter>();
		
		defaultFilters.add(new NoFilter());

		return defaultFilters;
	}
	
  public FilterManager getFilterManager()
  {
  	// Built on first use and kept, so overriding createDefaultFilterList only matters before that
  	// first call.
  	if (filterManager == null) {
  		filterManager = new FilterManager(createDefaultFilterList());
  	}
  	return filterManager;
  }

  protected HashMap createOrderExecutorMap()
  {
    // A fresh map per call; subclasses override it to add orders. "Import" and "ImportOn" get
    // separate ImportOn executors, and "SyncPoint" orders run a NoopExecutor so they are accepted
    // without effect.
    HashMap orderExecutors = new HashMap();
    orderExecutors.put("MoveTo", new MoveToOrderExecutor());
    orderExecutors.put("Rename", new RenameOrderExecutor());
    orderExecutors.put("Import", new ImportOnOrderExecutor());
    orderExecutors.put("ImportOn", new ImportOnOrderExecutor());
    orderExecutors.put("ImportOff", new ImportOffOrderExecutor());
    orderExecutors.put("SyncPoint", new NoopExecutor());
    return orderExecutors;
  }

  public HashMap getOrderExecutors()
  {
    if (orderExecutors == null) {
      orderExecutors = createOrderExecutorMap();
    }
    return orderExecutors;
  }
  
  public Vector getModes()
  {
  	// Observer comes first, then Player.
  	Vector modes = new Vector();
  	modes.addElement(PLUGIN_OBSERVER_MODE);
  	modes.addElement(PLUGIN_PLAYER_MODE);
  	return modes;
  }
  
  public Vector getPlayerToolbarActions()
  {
  	// The toolbar, menu and popup lists are plain action ids, rebuilt as a new Vector on each
  	// call.
  	Vector objectToolbarActions = new Vector();
  	objectToolbarActions.addElement("ACTION_ADD_PIECE");
    objectToolbarActions.addElement("ACTION_REMOVE_UNIT");
  	objectToolbarActions.addElement("ACTION_CHANGE_BOARD_SIZE");
  	return objectToolbarActions;
  }
  
  public Vector getPlayerMenuActions()
  {
  	Vector objectMenuActions = new Vector();
  	objectMenuActions.addElement("ACTION_ADD_PIECE");
  	objectMenuActions.addElement("ACTION_ROOM_DESC");
  	objectMenuActions.addElement("ACTION_CHANGE_BOARD_SIZE");
  	return objectMenuActions;
  }
  
  public Vector getPlayerPopupMenuActions()
  {
  	Vector objectActions = new Vector();
  	objectActions.addElement("ACTION_ADD_PIECE");
  	objectActions.addElement("ACTION_ROOM_DESC");
  	objectActions.addElement("ACTION_CHANGE_BOARD_SIZE");
  	return objectActions;
  }
  
  public Vector getPlayerPieceMenuActions()
  {
  	Vector objectActions = new Vector();
  	objectActions.addElement("ACTION_ADD_PIECE_HERE");
  	objectActions.addElement("ACTION_REMOVE");
  	objectActions.addElement("ACTION_DISCARD");
  	objectActions.addElement("ACTION_BG_COLOR_CHANGE");
  	objectActions.addElement("ACTION_EDIT_PIECE");
  	objectActions.addElement("ACTION_REVEAL_INFO");
    objectActions.addElement("ACTION_REVEAL_ALL_INFO");
  	objectActions.addElement("ACTION_ADD_TO_GROUP");
  	objectActions.addElement("ACTION_REMOVE_FROM_GROUP");
  	objectActions.addElement("ACTION_TAKE_BACK");
  	objectActions.addElement("ACTION_LABEL_MENU");
  	objectActions.addElement("ACTION_ROTATE_STACK");
  	return objectActions;
  }
  
  public Vector getPlayerPiecePopupMenuActions()
  {
  	// The popup menu gets a fresh copy of the same ids as the piece menu.
  	return getPlayerPieceMenuActions();
  }
  
  public ColumnDescriptionList getColumnsList()
  {
  	// Built once through getInternalColumns; a subclass overriding that method can add columns or
  	// redefine one by reusing its attribute name.
  	if (colList == null) {
  		colList = new ColumnDescriptionList();
  		getInternalColumns(colList);
  	}
  	return colList;
  }
  
  public List getColumns()
  {
  	return getColumnsList().getColumns();
  }
  
  protected void getInternalColumns(ColumnDescriptionList list)
  {
    // The fourth argument flags a default multi-column, the fifth makes the column editable, and a
    // sixth names a cell editor class loaded at edit time. The default columns are Label, owner,
    // boardLocation and saved_boardLocation, and the editable ones are Label, boardLocation, Note,
    // facing and saved_boardLocation.
    list.addColumn(new ColumnDescription("Label", "Unit Name", String.class, true, true));
    list.addColumn(new ColumnDescription("owner", "Owner", String.class, true));
    list.addColumn(new ColumnDescription("boardLocation", "Location", BoardLocation.class, true, true));
    list.addColumn(new ColumnDescription("Name", "Kind Of Unit", String.class));
    list.addColumn(new ColumnDescription("Note", "Note", String.class, false, true));
    list.addColumn(new ColumnDescription("colorText", "Color Of Text", Color.class));
    list.addColumn(new ColumnDescription("colorBorder", "Color Of Border", Color.class));
    list.addColumn(new ColumnDescription("colorCover", "Color of Cover", Color.class));
    list.addColumn(new ColumnDescription("colorBackground", "Background Color", Color.class));
    list.addColumn(new ColumnDescription("ShowLabel", "Show Name ?", Boolean.class));
    list.addColumn(new ColumnDescription("IsCovered", "Is Covered ?", Boolean.class));
    list.addColumn(new ColumnDescription("showBorder", "Show Border ?", Boolean.class));
    list.addColumn(new ColumnDescription("IsRemovable", "Is Removable ?", Boolean.class));
    list.addColumn(new ColumnDescription("ID", "Unit ID", String.class));

    list.addColumn(new ColumnDescription("facing", "Facing", Integer.class, false, true, "gub.gp.editor.FacingCellEditor"));
    list.addColumn(new ColumnDescription("full_location", "Position", String.class));
    list.addColumn(new ColumnDescription("saved_full_location", "Prev. Position", String.class));
    list.addColumn(new ColumnDescription("saved_boardLocation", "Prev. Location", BoardLocation.class, true, true));
    list.addColumn(new ColumnDescription("saved_facing", "Prev. Facing", Integer.class));
  }
  
  public ColumnDescriptionList getDefaultColumnsList()
  {
  	// Cached from the full list as it stands on first call; columns added to the full list later
  	// do not appear here.
  	if (defaultColumnList == null) {
  		defaultColumnList = new ColumnDescriptionList();
  		getInternalDefaultColumns(defaultColumnList);
  	}
  	return defaultColumnList;
  }
  
  public List getDefaultColumns()
  {
  	return getDefaultColumnsList().getColumns();
  }

  private void getInternalDefaultColumns(ColumnDescriptionList list)
  {
  	List columnList = getColumns();
  	
  	// Keeps the full list's order, taking only columns flagged as default multi-columns.
  	for (int i = 0; i < columnList.size(); i++) {
  		ColumnDescription desc = (ColumnDescription)columnList.get(i);
  		if (desc.isDefaultMultiColumn()) {
  			list.addColumn(desc);
  		}
  	}
  }
  
  public ColumnDescriptionList getTerrainColumnsList()
  {
  	// Built once through getInternalTerrainColumns, which subclasses may override.
  	if (terrainColList == null) {
  		terrainColList = new ColumnDescriptionList();
  		getInternalTerrainColumns(terrainColList);
  	}
  	return terrainColList;
  }
  
  public List getTerrainColumns()
  {
  	return getTerrainColumnsList().getColumns();
  }
  
  protected void getInternalTerrainColumns(ColumnDescriptionList list)
  {
    list.addColumn(new ColumnDescription("boardLocation", "Location", BoardLocation.class, true, true));
    list.addColumn(new ColumnDescription("chatlineID", "Full Name", String.class));
    list.addColumn(new ColumnDescription("label", "Label", String.class));
  }
  
  public Vector getTextStyles()
  {
  	// Registers each style name with the chat panel in this order.
  	Vector styles = new Vector();
  	styles.addElement(ROLL_DICE_STYLE);
  	styles.addElement(REVEAL_INFO_STYLE);
  	styles.addElement(EVENT_LOG_STYLE);
  	styles.addElement(SWITCH_MODE_STYLE);
  	styles.addElement(BOARD_SIZE_STYLE);
  	styles.addElement(OVERLAY_STYLE);
  	
  	return styles;
  }
  
// ---------------------------------------------------------------------------------------------------
//
// Add Piece Code
//
// ---------------------------------------------------------------------------------------------------

	public Vector getGamePieceDefBreakdown()
	{
  	// No breakdown entries by default.
  	return new Vector();
	}
	
// ---------------------------------------------------------------------------------------------------
//
// Hot Keys Code
//
// ---------------------------------------------------------------------------------------------------

  public void assignChatHotKeys(ChatPanel chatpanel)
  {
  }
  
  public void assignHotKeys(JComponent crpThis)
  {
  }

  public void overlayMiniMap(Map mapBoard)
  {
    // A new overlay replaces any earlier one on the map, and each piece marks its cell blue when
    // owned locally and red otherwise.
    MapOverlay overlay = new MapOverlay();
    mapBoard.setMapOverlay(overlay);
    Vector pieces = getGameController().getGamePieces(true);
    for (int i = 0; i < pieces.size(); i++) {
      GamePiece p = (GamePiece)pieces.elementAt(i);
      if (p.isLocalOwner()) {
        overlay.addCellOverlay(p.getBoardLocation(), Color.blue, null, 0);
      }
      else {
        overlay.addCellOverlay(p.getBoardLocation(), Color.red, null, 0);
      }
    }
  }
  
  /**
   * Fields used when adding a set of units/markers at once.
   */
  public Vector getMassiveAddFields()
  {
  	// The massive-add hooks default to empty results or null, which turns the feature off unless a
  	// subclass overrides them.
  	return new Vector();
  }
  
  /**
   * Return a list of piece types possible for a stack.
   * 
   * @return list of strings that identify the type of pieces
   */
  public List getMassiveAddStackTypes()
  {
  	return new ArrayList();
  }
  
  /**
   * The type name of the stack piece for this game.
   * @return type name of the stack piece, or null
   */
  public String getMassiveAddStackTypeName()
  {
  	return null;
  }
  
  public String getMassiveAddClass()
  {
  	return null;
  }
  
  public Filter getMassiveAddStackUniquenessFilter(final GamePiece possiblePiece)
  {
  	// Matches pieces whose label equals the candidate's; the candidate's label must be non-null or
  	// isSelected throws.
  	return new Filter(false) {
    	public boolean isSelected(GamePiece test)
    	{
    		return possiblePiece.getLabel().equals(test.getLabel());
    	}
    };
  }
  
  public abstract String getVersion();
  
  public GamePiece[] getGamePieceTypes()
  {
    // A null result is not cached, so when no pieces can be built the work repeats on every call.
    if (gamePieceTypes == null) {
      gamePieceTypes = createAllGamePieces();
    }
    return gamePieceTypes;
  }
  
  public GamePieceDefinition[] getGamePieceDefs()
  {
    // loadGamePieces returns null for a missing or empty file, and the file is then re-read on
    // each call.
    if (gamePieceDefs == null) {
      gamePieceDefs = loadGamePieces();
    }
    return gamePieceDefs;
  }

  /**
   * Replaces the cached definitions; getGamePieceTypes keeps its already-built pieces.
   */
  protected void setGamePieceDefs(GamePieceDefinition[] gpd)
  {
    gamePieceDefs = gpd;
  }


  public GamePieceDefinition getGamePieceDef(String name)
  {
    GamePieceDefinition[] defs = getGamePieceDefs();
    
    if (defs == null) {
      return null;
    }
    
    for (int i = 0; i < defs.length; i++) {
      // Exact, case-sensitive match on the piece name, first match wins; name must not be null.
      if (name.equals(defs[i].getPieceName())) {
        return defs[i];
      }
    }

    return null;
  }
  
  public GamePieceDefinition getGamePieceDefUsingBreakdown(String breakdown)
  {
    GamePieceDefinition[] defs = getGamePieceDefs();
    
    if (defs == null) {
      return null;
    }
    
    for (int i = 0; i < defs.length; i++) {
      // Breakdown match ignores case, so "units/tank" finds "Units/Tank"; the terrain lookup below
      // is case-sensitive.
      if (breakdown.compareToIgnoreCase(defs[i].getTotalBreakdown()) == 0) {
        return defs[i];
      }
    }

    return null;
  }

  public TerrainPieceDefinition[] getTerrainPieceDefs()
  {
    if (terrainPieceDefs == null) {
      terrainPieceDefs = loadTerrainPieces();
    }
    return terrainPieceDefs;
  }

  protected void setTerrainPieceDefs(TerrainPieceDefinition[] tpd)
  {
    terrainPieceDefs = tpd;
  }
  
  
  public TerrainPieceDefinition getTerrainPieceDef(String name)
  {
    TerrainPieceDefinition[] defs = getTerrainPieceDefs();
    
    if (defs == null) {
      return null;
    }
    
    for (int i = 0; i < defs.length; i++) {
      // Exact, case-sensitive match on the terrain name, first match wins.
      if (name.equals(defs[i].getPieceName())) {
        return defs[i];
      }
    }

    return null;
  }
  
  public TerrainPieceDefinition getTerrainPieceDefUsingBreakdown(String breakdown)
  {
    TerrainPieceDefinition[] defs = getTerrainPieceDefs();
    
    if (defs == null) {
      return null;
    }
    
    for (int i = 0; i < defs.length; i++) {
      if (breakdown.equals(defs[i].getTotalBreakdown())) {
        return defs[i];
      }
    }

    return null;
  }
  
  public String createStack(String kindOfPiece, String label, BoardLocation loc, boolean isOpen)
  {
  	// The kind is matched against whole breakdown strings; an unknown kind throws
  	// IllegalArgumentException.
  	GamePieceDefinition piece = getGamePieceDefUsingBreakdown(kindOfPiece);
  	if (piece == null) {
  		throw new IllegalArgumentException("Game Piece Definition for " + kindOfPiece + " not found.");
  	}
  	GamePiece stackPiece = piece.createGamePiece();
  	stackPiece.setLabel(label);
  	stackPiece.setBoardLocation(loc);
  	// The piece is marked as a stack before it is added to the board, so it arrives there already
  	// flagged as a stack.
  	stackPiece.setStackPiece(true);
  	getGameController().addPieceToBoard(stackPiece);
  	return stackPiece.getID();
  }
  
  public String createStack(String kindOfPiece, String label, BoardLocation loc)
  {
  	return createStack(kindOfPiece, label, loc, true);
  }
  
  public String splitStack(String kindOfStack, String fromStackId, String label, ArrayList units)
  {
  	return splitStack(kindOfStack, fromStackId, label, units, true);
  }
  
  public String splitStack(String kindOfStack, String fromStackId, String label, ArrayList units, boolean isOpen)
  {
  	BoardLocation loc = null;
  	// Without a source stack, the first unit id that still resolves to a piece gives the location;
  	// with units "a" (gone) and "b" (at X), the new stack goes to X.
  	if (fromStackId == null) {
  		for (int i = 0; i < units.size(); i++) {
  			GamePiece piece = getGameController().getGamePiece((String)units.get(i));
  			if (piece != null) {
  				loc = piece.getBoardLocation();
  				break;
  			}
  		}
  	}
  	else {
  		GamePiece fromStackPiece = getGameController().getGamePiece(fromStackId);
  		if (fromStackPiece == null) {
  			throw new IllegalArgumentException("From Stack does not exist");
  		}
  		loc = fromStackPiece.getBoardLocation();
  	}
  	// No resolvable unit and no source stack leaves no place to build the stack, so nothing is
  	// created.
  	if (loc == null) {
  		throw new IllegalArgumentException("Unable to find location");
  	}
    // The new stack is on the board before units move into it, so its id resolves in
    // moveUnitsToStack.
    String stackId = createStack(kindOfStack, label, loc, isOpen);
    moveUnitsToStack(fromStackId, stackId, units, isOpen);
    return stackId;
  }
  
  protected void moveUnitsToStack(String fromStackId, String toStackId, ArrayList units, boolean isOpen)
  {
    GamePiece fromStackPiece = null;
    GamePiece toStackPiece = null;
    
    // Both ids null means there is neither a source nor a target, so nothing moves.
    if ((fromStackId == null) && (toStackId == null)) {
      return;
    }
    
    if (units == null) {
      return;
    }
    
    // Both stack ids are checked before any unit moves, so a missing stack throws without partial
    // changes.
    if (fromStackId != null) {
      fromStackPiece = getGameController().getGamePiece(fromStackId);
      if (fromStackPiece == null) {
        throw new IllegalArgumentException("From Stack does not exist");
      }
    }
    
    if (toStackId != null) {
      toStackPiece = getGameController().getGamePiece(toStackId);
      if (toStackPiece == null) {
        throw new IllegalArgumentException("To Stack does not exist");
      }
    }

    for (int i = 0; i < units.size(); i++) {
      GamePiece gp = getGameController().getGamePiece((String)units.get(i));
      if (fromStackPiece != null) {
        // Each id is taken out of the source stack even when its piece no longer exists.
        fromStackPiece.removeFromStack((String)units.get(i));
      }
      if (gp != null) {
        System.out.println("moveUnits: Move " + gp.getLabel() + " from " + fromStackId + " to " + toStackId);
        // A null toStackId detaches the piece from any stack; otherwise the target stack records
        // the piece id.
        gp.setStackPiece(toStackId);
        if (toStackId != null) {
            toStackPiece.addPieceToStack(gp.getID());
        }
      }
    }
  }

  public void moveUnitsToStack(String fromStackId, String toStackId, ArrayList units)
  {
    moveUnitsToStack(fromStackId, toStackId, units, true);
  }

  public void updatePieceLabel(String pieceId, String newLabel)
  {
    GamePiece piece = getGameController().getGamePiece(pieceId);
    boolean update = true;
    // An unknown id is ignored, and the label is set only when it differs; newLabel must not be
    // null.
    if (piece != null) {
      if (update && (!newLabel.equals(piece.getLabel()))) {
        piece.setLabel(newLabel);
      }
    }
  }
  
  public void removePiece(String token)
  {
  	GamePiece piece = getGameController().getGamePiece(token);
  	if (piece != null) {
  		// The piece goes to the discard pile rather than being deleted; unknown ids are ignored.
  		getGameController().movePieceToDiscardPile(piece);
  	}
  }
  
  public GamePiece[] createAllGamePieces()
  {
    GamePieceDefinition[] defs = getGamePieceDefs();
    Vector pieces = new Vector();
    GamePiece piece;
    
    long startTime = System.currentTimeMillis();
    
    if (defs == null) {
      return null;
    }
    
    // One prototype piece per definition; definitions whose class cannot be created are skipped.
    for (int i = 0; i < defs.length; i++) {
      piece = defs[i].createGamePiece();
      if (piece != null) {
        pieces.addElement(piece);
      }
    }
    
    // No buildable piece gives null rather than an empty array.
    if (pieces.size() == 0) {
      return null;
    }
    
    GamePiece[] allPieces = new GamePiece[pieces.size()];
    pieces.copyInto(allPieces);
    
    System.out.println("GamePiece List Creation time = " + (System.currentTimeMillis() - startTime));

    return allPieces;
  }
  
  public static GamePiece createGamePiece(GamePieceAttributes gpa)
  {
  	GamePiece piece;
  	
  	if (gpa == null) {
  		return null;
  	}
  	String className = gpa.getPieceClassName();
  	if (className == null) {
  		return null;
  	}
  	try {
	    // Needs a public constructor taking GamePieceAttributes; a missing class or constructor,
	    // or a constructor that throws, is logged and gives null.
	    Constructor ctor = Util.loadClass(className).getConstructor(new Class[]{GamePieceAttributes.class});
	    piece = (GamePiece)ctor.newInstance(new Object[]{gpa});
  	}
  	catch (Exception e) {
  		e.printStackTrace();
  		System.out.println("Can not find class " + className);
  		return null;
  	}
  	return piece;
  }
  
  protected GamePiece createGamePiece(String className, String decodeStr)
  {
    GamePiece piece;
    
    try {
      // Uses the no-argument constructor, then the decode string sets up the piece state.
      piece = (GamePiece)Util.loadClass(className).newInstance();
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("Can not find class " + className);
      return null;
    }
    // The plugin id is looked up by this class's name, and the board id comes from the current
    // board, which creates the frame if it does not exist yet.
    piece.decode(decodeStr, GUB.getGamePluginId(getClass().getName()));
    piece.setBoardId(getGameBoard().getBoardId());
    
    return piece;
  }
  
  protected abstract String getPiecesFilename();
  
  protected GamePieceDefinition[] loadGamePieces()
  {
    // Each used line has the form name,class,breakdown,image=decodeString. Blank lines and lines
    // starting with '#' are skipped, as are lines with fewer than two '=' sections or fewer than
    // four comma parts.
    String filename = getPiecesFilename();
    String line;
    Vector defs = new Vector();
    
    BufferedReader reader;
    try {
        // A missing file gives null, which makes getGamePieceDefs try again on its next call.
        reader = new BufferedReader(ReaderUtil.getReader(filename, GUB.loadFilesAsResource()));
    }
    catch (FileNotFoundException e) {
        System.out.println("Game Piece file " + filename + " not found");
        return null;
    }
    
    
    
    try {
      // A read error ends the loop but keeps every definition parsed so far.
      while ((line = reader.readLine()) != null) {
        if ((line.length() == 0) || (line.charAt(0) == '#')) {
          continue;
        }
        Vector sections = StringSplitter.splitString(line, "=");
        if (sections == null) {
          continue;
        }
        if (sections.size() < 2) {
          continue;
        }
        // Only the first two '=' sections and the first four comma parts are used, in the order
        // name, class, breakdown, sample image.
        Vector parts = StringSplitter.splitString((String)sections.elementAt(0), ",");
        if (parts == null) {
          continue;
        }
        if (parts.size() < 4) {
          continue;
        }
        defs.addElement(new GamePieceDefinition((String)parts.elementAt(0), (String)parts.elementAt(1),
                                                (String)parts.elementAt(2), (String)parts.elementAt(3), 
                                                (String)sections.elementAt(1)));
      }
    }
    catch (IOException e) {
    }
    
    try {
      reader.close();
    }
    catch (IOException e) {
    }
    
    // An empty result gives null rather than an empty array.
    if (defs.size() == 0) {
      return null;
    }
    
    GamePieceDefinition[] allDefs = new GamePieceDefinition[defs.size()];
    defs.copyInto(allDefs);
    
    return allDefs;
  }

  protected TerrainPieceDefinition[] loadTerrainPieces()
  {
    // Same line format as the piece list, except that lines starting with ';' are also skipped.
    String filename = getTerrainPiecesFilename();
    String line;
    Vector defs = new Vector();
    
    BufferedReader reader;
    try {
        reader = new BufferedReader(ReaderUtil.getReader(filename, GUB.loadFilesAsResource()));
    }
    catch (FileNotFoundException e) {
        System.err.println("Terrain Piece file " + filename + " not found"); 
        System.err.println("GUB.loadFilesAsResource()="+GUB.loadFilesAsResource());
        return null;
    }
    
    try {
      while ((line = reader.readLine()) != null) {
        if ((line.length() == 0) || (line.charAt(0) == '#') || (line.charAt(0) == ';')) {
          continue;
        }
        Vector sections = StringSplitter.splitString(line, "=");
        if (sections == null) {
          continue;
        }
        if (sections.size() < 2) {
          continue;
        }
        Vector parts = StringSplitter.splitString((String)sections.elementAt(0), ",");
        if (parts == null) {
          continue;
        }
        if (parts.size() < 4) {
          continue;
        }
        defs.addElement(new TerrainPieceDefinition((String)parts.elementAt(0), (String)parts.elementAt(1),
                                                (String)parts.elementAt(2), (String)parts.elementAt(3), 
                                                (String)sections.elementAt(1)));
      }
    }
    catch (IOException e) {
    }
    
    try {
      reader.close();
    }
    catch (IOException e) {
    }
    
    if (defs.size() == 0) {
      return null;
    }
    
    TerrainPieceDefinition[] allDefs = new TerrainPieceDefinition[defs.size()];
    defs.copyInto(allDefs);
    
    return allDefs;
  }
  
  protected String getTerrainPiecesFilename()
  {
    // With no plugin definition, getPluginDir returns null and the path becomes
    // "null/Terrain.list".
    return getPluginDir() + "/Terrain.list";
  }
  
  public TerrainPiece createTerrainPiece(TerrainPieceAttributes tpa)
  {
  	TerrainPiece piece;
  	
  	if (tpa == null) {
  		return null;
  	}
  	String className = tpa.getPieceClassName();
  	if (className == null) {
  		return null;
  	}
  	try {
	    // Mirrors createGamePiece for attributes: needs a constructor taking
	    // TerrainPieceAttributes, and any failure gives null.
	    Constructor ctor = Util.loadClass(className).getConstructor(new Class[]{TerrainPieceAttributes.class});
	    piece = (TerrainPiece)ctor.newInstance(new Object[]{tpa});
  	}
  	catch (Exception e) {
  		e.printStackTrace();
  		System.out.println("Can not find class " + className);
  		return null;
  	}
  	return piece;
  }
  
  public TerrainPiece createTerrainPiece(String className, String decodeStr)
  {
    TerrainPiece piece;
    
    try {
      piece = (TerrainPiece)Util.loadClass(className).newInstance();
    }
    catch (Exception e) {
      e.printStackTrace();
      System.out.println("Can not find class " + className);
      return null;
    }
    // Unlike the game piece version, this sets no board id.
    piece.decode(decodeStr, GUB.getGamePluginId(getClass().getName()));
    
    return piece;
  }
  
  public void echoMessage(String msg, String msgStyle)
  {
  	// Shows the text in this client's panel only and sends nothing; with no panel it does nothing.
  	if (getGamePanel() != null) {
  		getGamePanel().message(1, msg, msgStyle);
  	}
  }

  public void sendMessage(String msg, String msgStyle, boolean echoMessage)
  {
  	// The event is fired without loopback, so this client never receives its own copy; the echo
  	// below is what shows the text locally.
  	fireGamePluginEvent(SEND_MESSAGE, new SendMessage(msg, msgStyle));
  	if (echoMessage) {
  		if (getGamePanel() != null) {
  			echoMessage(msg, msgStyle);
  		}
  	}
  }

  public void sendMessage(String msg, String msgStyle)
  {
  	sendMessage(msg, msgStyle, true);
  }
  
  public void sendPrivateMessage(String msg, String username, String msgStyle, boolean echoMessage)
  {
    // The event goes to the room; each receiver shows it only if it names that receiver's user
    // (see processMessage).
    fireGamePluginEvent(SEND_PRIVATE_MESSAGE, new SendPrivateMessage(msg, username, msgStyle));
    if (echoMessage) {
      if (getGamePanel() != null) {
        echoMessage(msg, msgStyle);
      }
    }
  }
  

  public void sendPrivateMessage(String msg, String username, String msgStyle)
  {
    sendPrivateMessage(msg, username, msgStyle, true);
  }

  public boolean processMessage(GUBNetMessage msg)
  {
  	// A null message is reported as handled by returning true.
  	if (msg == null) {
  		return true;
  	}
  	// NetworkMsg payloads go to the overridable NetworkMsg overload, and its result is returned.
  	if (msg.getObject() instanceof NetworkMsg) {
  	  return processMessage((NetworkMsg)msg.getObject());	
  	} 
  	if (SEND_MESSAGE.equals(msg.getType())) {
  		// Text is posted on the Swing event thread because this may run on a network thread.
  		SwingUtilities.invokeLater(new PostMessage((SendMessage)msg.getObject()));
  	}
    if (SEND_PRIVATE_MESSAGE.equals(msg.getType())) {
      SendPrivateMessage pmsg = (SendPrivateMessage)msg.getObject();
      // Other users ignore a private message; a SendPrivateMessage is also a SendMessage, so
      // PostMessage accepts it.
      if (GUB.getGUB().getUserName().equals(pmsg.getSentTo())) {
        SwingUtilities.invokeLater(new PostMessage(pmsg));
      }
    }
  	return false;
  }

  public GamePieceDefinition getEmptyPieceDef()
  {
    return new GamePieceDefinition();
  }
  
  /**
   * Serializable chat payload sent between clients inside plugin events.
   */
  public static class SendMessage implements Serializable
  {
		/**
		 * A fixed serialVersionUID keeps the serialized form readable across clients; the private
		 * subclass uses a different value.
		 */
		static final long serialVersionUID = -5641391126488246032L;

  	String msg;
  	String style;
  	
  	public SendMessage(String msg, String style)
  	{
  		super();
  		this.msg = msg;
  		this.style = style;
  	}
  	
  	public String getMessage()
  	{
  		return msg;
  	}
  	
  	public String getStyle()
  	{
  		return style;
  	}
  	
  	public String toString()
  	{
  		return "style = " + style + " msg = " + msg;
  	}
  }

  static public class SendPrivateMessage extends SendMessage
  {
    static final long serialVersionUID = -5641391126488246033L;

    String username;
    

    public SendPrivateMessage(String msg, String username, String style)
    {
      super(msg, style);
      this.username = username;
    }
    
    public String getSentTo() {
      return username;
    }
    
    public String toString() {
      return "username = " + username + " " + super.toString();
    }
  }

  public void rollDice(int times, int noOfDice, int noOfSides)
  {
    StringBuffer sb = new StringBuffer();
    int i;
    int j;
    int sum;
    int die_rolls[] = null;
    
    // For 3 rolls of 2d6 the text reads "<user> Rolls 2d6: 7, 9, 4", with one sum per roll.
    sb.append(GUB.getGUB().getUserName() + " Rolls " + noOfDice + "d" + noOfSides + ": ");
    
    for (i = 0; i < times; i++) {
      
      die_rolls = Util.rollDice(noOfDice, noOfSides);
      
      // A roll for which Util.rollDice returns null adds nothing, not even a separator.
      if (die_rolls != null) {
        for (j = 0, sum = 0; j < die_rolls.length; j++) {
          Util.debug("die roll = " + die_rolls[j]);
          sum += die_rolls[j];
        }
        sb.append("" + sum); 
        if (i + 1 < times) {
          sb.append(", ");
        }
      }
      
      die_rolls = null;
    }
    
    // Sent to the whole room and echoed locally.
    sendMessage(sb.toString(), ROLL_DICE_STYLE);
  }
  
  /**
   * Inner class, so building a piece or loading its image uses the enclosing plugin's
   * createGamePiece and plugin directory; the transient fields are caches filled on demand.
   */
  public class GamePieceDefinition implements GamePieceInfo {
    String name;
    String className;
    String breakDown;
    String sampleImage;
    String decodeStr;
    transient ImageIcon image;
    transient String[] breakDownParts;
    
    public GamePieceDefinition() {
    }
    
    public GamePieceDefinition(String name, String className, String breakDown, String si, String dstr)
    {
        this.name = name;
        this.className = className;
        this.breakDown = breakDown;
        this.sampleImage = si;
        decodeStr = dstr;
    }

    public GamePieceDefinition(GamePlugin plugin, String name, String className, String breakDown, String si, String dstr)
    {
        this(name, className, breakDown, si, dstr);
    }

    public GamePiece createGamePiece()
    {
      GamePiece piece;
      
      // Setup runs between setIsFrozen(true) and setIsFrozen(false). The piece starts at (-1, -1),
      // off the board, and uncovered, and it returns null when the class cannot be created.
      piece = GamePlugin.this.createGamePiece(className, decodeStr);
      if (piece == null) {
        return null;
      }
      piece.setPieceName(name);
      piece.setIsFrozen(true);
      piece.reAddListeners();
      piece.setLocation(-1, -1);
      piece.setCovered(false);
      piece.setIsFrozen(false);
      return piece;
    }
    
    public GamePieceAttributes createGamePieceAttribute()
    {
      GamePiece piece;

      // Same setup as createGamePiece, but only the attribute object of the built piece is
      // returned.
      piece = GamePlugin.this.createGamePiece(className, decodeStr);
      if (piece == null) {
        return null;
      }
      piece.setPieceName(name);
      piece.setIsFrozen(true);
      piece.reAddListeners();
      piece.setLocation(-1, -1);
      piece.setCovered(false);
      piece.setIsFrozen(false);
      return piece.getAttributeObject();
    }
    
    public boolean equals(Object obj)
    {
        GamePieceDefinition def;
        
        if (obj == null) {
            return false;
        }
        
        if (!(obj instanceof GamePieceDefinition)) {
            return false;
        }
        
        def = (GamePieceDefinition)obj;
        
        // Definitions are equal by name alone, and two nameless definitions are equal.
        if ((name == null) && (def.name == null)) {
            return true;
        }
        if (name == null) {
            return false;
        }
        return name.equals(def.name);
    }
    
    public boolean isLibraryPiece() {
      return false;
    }
    
    public String getPieceName()
    {
        return name;
    }

    public String getFirstBreakdown()
    {
      // The breakdown is split on '/' once and cached; "Units/Armor/Tank" gives "Units".
      if ((breakDownParts == null) && (breakDown != null)) {
        Vector vpieces = StringSplitter.splitString(breakDown, "/");
        if (vpieces != null) {
          breakDownParts = new String[vpieces.size()];
          vpieces.copyInto(breakDownParts);
        }
      }
      
      if (breakDownParts == null) {
        return null;
      }
      
      return breakDownParts[0];
    }
    
    public String getTotalBreakdown()
    {
        return breakDown;
    }
    
    public String[] getBreakdownParts()
    {
      if ((breakDownParts == null) && (breakDown != null)) {
        Vector vpieces = StringSplitter.splitString(breakDown, "/");
        if (vpieces != null) {
          breakDownParts = new String[vpieces.size()];
          vpieces.copyInto(breakDownParts);
        }
      }
      
      return breakDownParts;
    }
    
    public String getBreakdownPartsKey(int maxIndex)
    {
    	// Joins the first maxIndex parts with '/': with maxIndex 2, "Units/Armor/Tank" gives
    	// "Units/Armor". maxIndex must not exceed the number of parts.
    	StringBuffer sb = new StringBuffer();
    	String[] parts = getBreakdownParts();
    	
    	for (int i = 0; i < maxIndex; i++) {
    		if (i != 0) {
    			sb.append("/");
    		}
    		sb.append(parts[i]);
    	}
    	return sb.toString();
    }

    public String getBreakdownPart(int level) {
      String[] parts;

      parts = getBreakdownParts();
      if (parts == null) {
        return null;
      }
      // A level past the last part gives null; level 3 of a three-part breakdown is null.
      if (level >= parts.length) {
        return null;
      }
      return parts[level];
    }

    public String getClassName()
    {
        return className;
    }
    
    public String getSampleImageName()
    {
        return sampleImage;
    }
    
    public String getDecodeString()
    {
        return decodeStr;
    }
    
    public ImageIcon getImageIcon()
    {
    	// Loaded once from the plugin directory; a missing file is logged and leaves image null,
    	// so the next call tries again.
    	if (image == null) {
    		try {
    			image = Util.loadImage(getPluginDir() + "/" + sampleImage, GUB.loadFilesAsResource());
    		} catch (FileNotFoundException e) {
    			e.printStackTrace();
    		}
    	}
    	return image;
    }
    
    public boolean isEmpty()
    {
    	// Definitions made with the no-argument constructor have no name and count as empty.
    	return (name == null);
    }
    
    public String toString()
    {
    	if (name == null) {
    		return "";
    	}
        return name;
    }
  }
  
  /**
   * Runnable posted on the Swing thread that shows a received message in the room panel.
   */
  class PostMessage implements Runnable
  {
  	SendMessage msg;
  	
  	public PostMessage(SendMessage msg)
  	{
  		this.msg = msg;
  	}
  	
    public void run()
    {
      getGamePanel().message(1, msg.getMessage(), msg.getStyle());
    }
  }
  
  /**
   * Processes a network message. Subclasses may override this.
   * 
   * @param msg
   * @return true if the message has no command, otherwise false
   */
  public boolean processMessage(NetworkMsg msg)
  {
  	// The default only reports whether the command is null; subclasses handle real commands.
  	if (msg.getCommand() == null) {
  		return true;
  	}

  	return false;
  }
    
  public void loopbackGamePluginEvent(String type, Object obj, boolean useThread)
  {
  	// Loopback also delivers the event to this client's pluginEvent; plain fire calls send it only
  	// through the controller, on a thread.
  	fireGamePluginEvent(type, obj, useThread, true);
  }
  
  public void fireGamePluginEvent(String type, Object obj)
  {
  	fireGamePluginEvent(type, obj, true, false);
  }

  public void loopbackGamePluginEvent(String type, Object obj, Object target, boolean useThread)
  {
  	fireGamePluginEvent(type, obj, target, useThread, true);
  }
  
  public void fireGamePluginEvent(String type, Object obj, Object target)
  {
  	fireGamePluginEvent(type, obj, target, true, false);
  }

  public void fireGamePluginEvent(String type, Object obj, boolean useThread, boolean loopback)
  {
    fireGamePluginEvent(type, obj, null, useThread, loopback);
  }
  
  public void fireGamePluginEvent(String type, Object obj, Object target, boolean useThread, boolean loopback)
  {
  	GamePluginEvent gpe = new GamePluginEvent(this, type, target, obj);
  	// With no controller the event is not sent, but loopback delivery still happens.
  	if (getGameController() != null) {
  	  getGameController().delayedFireGamePluginEvent(gpe, useThread);
  	}
  	if (loopback) {
  		pluginEvent(gpe);
  	}
  }
  
  public void sendMessageObject(String command, Object obj)
  {
    getGamePanel().sendMessageObject(command, obj);
  }
  
  public abstract void plugin();
  
  /**
   * Reply payload; requester lets every client check whether a reply is meant for it, and response
   * holds one of the RequestTimer constants.
   */
  protected static class ReplyChangeMode implements Serializable
  {
		static final long serialVersionUID = 6729839009485736582L;
		String requester;
  	String mode;
  	int response;
  	
  	public ReplyChangeMode(String requester, String mode, int response)
  	{
  		super();
  		this.requester = requester;
  		this.mode = mode;
  		this.response = response;
  	}
  	
  	public String getRequester()
  	{
  		return requester;
  	}
  	
  	public String getMode()
  	{
  		return mode;
  	}
  	
  	public int getResponse()
  	{
  		return response;
  	}
  }
  
  /**
   * Callback for the server's answer about the requester's user mode; after the base class records
   * it, handling moves to the Swing thread.
   */
  class RequestResponseMode extends ChatPanel.ModeCallback
  {
  	String requestedMode;
  	
  	public RequestResponseMode(String user, String mode)
  	{
    	super();
  		setUsername(user);
  		requestedMode = mode;
  	}
  	
    public void call(Result result)
    {
  	  super.call(result);
  	  // getMode() here is the requester's user mode as reported by the server, passed on to the
  	  // approval step.
  	  SwingUtilities.invokeLater(new RequestResponse(getUsername(), requestedMode, getMode()));
    }
  }
  
  class RequestResponse implements Runnable
  {
  	String requester;
  	String mode;
  	int userMode;
  	
  	public RequestResponse(String requester, String mode, int userMode)
  	{
  		super();
  		this.requester = requester;
  		this.mode = mode;
  		this.userMode = userMode;
  	}
  	
  	public void run()
  	{
  		echoMessage(requester + " requests to switch " + mode + " mode." , SWITCH_MODE_STYLE);
  		// Only a player-mode user who is not replaying a game is asked; everyone else answers
  		// EXISTS at once, which the requester counts without a decision.
  		if (allowedToConfirmModeSwitch() && !getGameController().isPlayingBack()) {
  			ModelessConfirmDialog.showConfirmDialog(getGameBoard(), 
  							"Do you wish to allow " + requester + " to switch to " + mode + " mode ?\n", 
  							"Request Switch to " + mode + " mode", 
  							JOptionPane.YES_NO_OPTION, 
  							new ReplyModeChangeExec(requester, mode, userMode));
  		}
  		else {
  			fireGamePluginEvent(REPLY_MODE_CHANGE, new ReplyChangeMode(requester, mode, RequestTimer.EXISTS));
  		}
  	}
  }
  
  class ReplyModeChangeExec implements ModelessConfirmDialog.ConfirmExec
  {
  	String requester;
  	String mode;
  	int userMode;
  	
  	public ReplyModeChangeExec(String req, String mode, int userMode)
  	{
  		super();
  		requester = req;
  		this.mode = mode;
  		this.userMode = userMode;
  	}
  	
  	public void execute(int ans)
  	{
  		// Answer 0 is JOptionPane's Yes and confirms; No or closing the dialog denies. The reply
  		// is broadcast without loopback.
  		fireGamePluginEvent(REPLY_MODE_CHANGE, new ReplyChangeMode(requester, mode, (ans == 0) ? RequestTimer.CONFIRMED : RequestTimer.DENIED));
  		// The operator grant needs a Yes to a player-mode request from someone whose user mode is
  		// not 2.
  		if ((userMode != 2) && PLUGIN_PLAYER_MODE.equals(mode) && (ans == 0)) {
  			// a user allowed into player mode is made a room operator
  			GUB.getGUB().addRoomOperator(getGamePanel().getChannelName(), requester);
  		}
  	}
  }
  
  /**
   * Serializable bean of log-entry fields with a lock key; it has no behaviour beyond its getters
   * and setters.
   */
  public static class SerialLogEvent implements Serializable {
  	private String lockKey;
  	private String key;
  	private String entry;
  	private String entryDetail;
  	
		public String getLockKey()
		{
			return lockKey;
		}
		public void setLockKey(String lockKey)
		{
			this.lockKey = lockKey;
		}
		public String getKey()
		{
			return key;
		}
		public void setKey(String key)
		{
			this.key = key;
		}
		public String getEntry()
		{
			return entry;
		}
		public void setEntry(String entry)
		{
			this.entry = entry;
		}
		public String getEntryDetail()
		{
			return entryDetail;
		}
		public void setEntryDetail(String entryDetail)
		{
			this.entryDetail = entryDetail;
		}
  }
  
  public void pluginEvent(GamePluginEvent gpe)
  {
  	// Only the message post, the request hand-off and the reply routing below react; other event
  	// types are ignored here.
  	if (SEND_MESSAGE.equals(gpe.getType())) {
  		SwingUtilities.invokeLater(new PostMessage((SendMessage)gpe.getObject()));
  	}
  	if (REQUEST_MODE_CHANGE.equals(gpe.getType())) {
  		// A request triggers a server query for the requester's user mode, which continues in
  		// RequestResponseMode.
  		getGameController().getGamePanel().requestUserMode(new RequestResponseMode(gpe.getSentBy(), (String)gpe.getObject()), gpe.getSentBy());
  	}
  	// A reply is used only while this client has a request pending and the reply names this user
  	// as requester.
  	if (REPLY_MODE_CHANGE.equals(gpe.getType()) && (requestTimer != null)
  	    && GUB.getGUB().getUserName().equals(((ReplyChangeMode)gpe.getObject()).getRequester())) {
  		requestTimer.setRecievedResponse(((ReplyChangeMode)gpe.getObject()).getResponse(), gpe.getSentBy());
  	}
  }
  
  /**
   * Keeps columns unique by attribute name and caches their attribute names in attribs.
   */
  public static class ColumnDescriptionList
  {
  	List columns = new ArrayList();
  	String[] attribs;
  	
  	public void addColumn(ColumnDescription col)
  	{
  		// Adding a column whose attribute name already exists removes the old entry and appends
  		// the new one at the end. Redefining "Note" in [Label, Note, ID] gives [Label, ID, Note].
  		for (int i = 0; i < columns.size(); i++) {
  			ColumnDescription desc = (ColumnDescription)columns.get(i);
  			if (col.getAttributeName().equals(desc.getAttributeName())) {
  				columns.remove(i);
  				break;
  			}
  		}
  		columns.add(col);
  		// throw away all cached values.
  		attribs = null;
  	}
  	
  	public ColumnDescription findColumn(String colName)
  	{
  		// A null name gives null without logging.
  		if ((columns == null) || (colName == null)) {
  			return null;
  		}
  		
  		for (int i = 0; i < columns.size(); i++) {
  			ColumnDescription desc = (ColumnDescription)columns.get(i);
  			if (colName.equals(desc.getAttributeName())) {
  				return desc;
  			}
  		}
  		
  		// An unknown name is logged with a stack trace and gives null.
  		System.err.println("Unable to find Column Description <" + colName + ">");
      new Throwable().printStackTrace();
  		
  		return null;
  	}
  	
		public String getColumnHeading(String attributeName)
		{
  		ColumnDescription desc = findColumn(attributeName);
  		
  		// An unknown attribute falls back to its own name as the heading.
  		if (desc == null) {
  			return attributeName;
  		}
  		return desc.getHeading();
	  }
	  
	  public List getColumnHeadings(Vector attribs)
	  {
	  	List headings = new ArrayList();
	  	
	  	for (int i = 0; i < attribs.size(); i++) {
	  		headings.add(getColumnHeading((String)attribs.elementAt(i)));
	  	}
	  	
	  	return headings;
	  }
  	
  	public String[] getAttributes()
  	{
  		// Rebuilt after any addColumn; the returned array is the cached one, so changes to it
  		// change what later callers get.
  		if (attribs == null) {
    		attribs = new String[columns.size()];
    		for (int i = 0; i < columns.size(); i++) {
    			ColumnDescription col = (ColumnDescription)columns.get(i);
    			attribs[i] = col.getAttributeName();
    		}
  		}
  		return attribs;
  	}
  	
  	public List getColumns()
  	{
  		// Returns the live list, so changes made through it bypass addColumn and its duplicate
  		// check.
  		return columns;
  	}
  	
  	public List getColumns(Vector attribs)
  	{
  		List cols = new ArrayList();
  		for (int i = 0; i < attribs.size(); i++) {
  			// Unknown names give null entries, keeping the result aligned with attribs.
  			cols.add(findColumn((String)attribs.elementAt(i)));
  		}
  		return cols;
  	}
  }
  
  /**
   * One table column for a piece attribute: its heading, value type, default-column and editable
   * flags, and an optional cell editor class name.
   */
  public static class ColumnDescription
  {
  	String attribName;
  	String heading;
  	boolean defaultMultiColumn;
  	boolean isEditable;
  	Class columnType;
  	String cellEditor;
  	
  	public ColumnDescription(String attribName)
  	{
  		// With only an attribute name, the heading repeats it, the type is null and both flags are
  		// false.
  		this.attribName = attribName;
  		heading = attribName;
  	}
  	
  	public ColumnDescription(String attribName, String heading, Class columnType)
  	{
    	this.attribName = attribName;
    	this.heading = heading;
    	this.columnType = columnType;
  	}
  	
  	public ColumnDescription(String attribName, String heading, Class columnType, boolean defaultMultiColumn)
  	{
    	this(attribName, heading, columnType);
  		this.defaultMultiColumn = defaultMultiColumn;
  	}
  	
  	public ColumnDescription(String attribName, String heading, Class columnType, boolean defaultMultiColumn, boolean isEditable)
  	{
    	this(attribName, heading, columnType, defaultMultiColumn);
    	this.isEditable = isEditable;
  	}
  	
  	public ColumnDescription(String attribName, String heading, Class columnType, boolean defaultMultiColumn, boolean isEditable, String cellEditor)
  	{
    	this(attribName, heading, columnType, defaultMultiColumn, isEditable);
    	this.cellEditor = cellEditor;
  	}
  	
  	public boolean isEditable()
  	{
  		return isEditable;
  	}
  	
  	public boolean isDefaultMultiColumn()
		{
			return defaultMultiColumn;
		}
  	
		public String getAttributeName() 
		{
			return attribName;
		}
		
		public String getHeading() 
		{
			return heading;
		}

		public Class getColumnType() 
		{
			return columnType;
		}
		
		public TableCellEditor getTableCellEditor()
		{
			// Without a named editor, the type decides: check box for Boolean, number editors for
			// Integer and Double, and a text field for anything else. A fresh editor is made on
			// each call.
			if (cellEditor == null) {
				if (columnType == Boolean.class) {
					return new DefaultCellEditor(new JCheckBox());
				}
				if (columnType == Integer.class) {
					return new IntegerCellEditor();
				}
				if (columnType == Double.class) {
					return new DoubleCellEditor();
				}
				return new DefaultCellEditor(new JTextField());
			}
			try {
				// A named editor class is created by reflection, and any failure gives null.
				return (TableCellEditor)Util.loadClass(cellEditor).newInstance();
			} 
			catch (Throwable e) {
				e.printStackTrace();
				return null;
			}
		}
		
		public boolean isTextEditor()
		{
			// True only for editable columns without a named editor whose type is not Boolean,
			// Integer or Double. Note is a text editor, while facing is not because it names its
			// own editor.
			if (!isEditable || (cellEditor != null)) { 
				return false;
			}
			if (columnType == Boolean.class) {
				return false;
			}
			if (columnType == Integer.class) {
				return false;
			}
			if (columnType == Double.class) {
				return false;
			}
			return true;
		}

		public boolean equals(Object obj)
		{
			if (obj == null) {
				return false;
			}
			if (obj instanceof ColumnDescription) {
				ColumnDescription other = (ColumnDescription)obj;
				// Compares attribute names only; the identity check also makes two null names
				// equal.
				if (other.getAttributeName() == attribName) {
					return true;
				}
				if (attribName == null) {
					return false;
				}
				if (attribName.equals(other.getAttributeName())) {
					return true;
				}
			}
			return false;
		}
		
		public String toString()
		{
			return heading;
		}
  }
  
  /**
   * A single shared comparator that sorts columns by heading.
   */
  public static final SortUtil.Compare colCompare = new CompareColDesc();
  
  static public class CompareColDesc implements SortUtil.Compare
  {
  	public int compare(Object o1, Object o2)
  	{
  		// Nulls sort first, then headings compare case-sensitively, so "Location" comes before
  		// "Note" and an uppercase heading precedes a lowercase one.
  		if ((o1 == null) && (o2 == null)) {
  			return 0;
  		}
  		if (o1 == null) {
  			return -1;
  		}
  		if (o2 == null) {
  			return 1;
  		}
  		return ((ColumnDescription)o1).getHeading().compareTo(((ColumnDescription)o2).getHeading());
  	}
  }
  
  public static SortUtil.Compare getColumnDescriptionCompare()
  {
  	return colCompare;
  }
}
