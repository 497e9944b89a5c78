package gub;

import com.cedarsoftware.util.io.JsonReader;
import com.cedarsoftware.util.io.JsonWriter;

import gub.board.GameBoard;
import gub.board.GameBoardAttributes;
import gub.board.alarm.AlarmController;
import gub.board.eventlog.EventLog;
import gub.board.eventlog.EventLogPanel;
import gub.board.list.BoardList;
import gub.board.list.BoardListEntry;
import gub.board.notes.NotesPanel;
import gub.event.BaseGUBEvent;
import gub.event.BoardEvent;
import gub.event.BoardListEntryEvent;
import gub.event.BoardListEntryListener;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.LogEntryEvent;
import gub.event.LogEntryListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.PluginEvent;
import gub.event.PluginListener;
import gub.event.TerrainEvent;
import gub.event.TerrainListener;
import gub.exceptions.LoadFailedException;
import gub.exceptions.SaveFailedException;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.ImageHolder;
import gub.gp.filter.Filter;
import gub.net.GUBNetMessage;
import gub.plugins.GUBPlugin;
import gub.plugins.game.GamePlugin;
import gub.record.Recorder;
import gub.team.Team;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.StreamUtil;
import pd.sgbeal.util.OrderedHash;

/**
 * This class defines a game board. Implements Piece, Plugin, and ObjectListener
 * interfaces for events from the game board, the user's pieces, the user's
 * plugins and network communications
 */
public class GameBoardController implements GameController, PieceListener,
		PluginListener, ChatPanel.ObjectListener, GUBProperties,
		GenericMessageListener, PropertyChangeListener {
	private static final long serialVersionUID = 8245651011554371604L;
	private static final String NAME = "GUB: The Generic Universal Boardgame";
	public static final String VERSION = "4.9.0";

	private List<TerrainListener> terrainListeners = new ArrayList<TerrainListener>();
	private List<FilteredPieceListener> pieceListeners = new ArrayList<FilteredPieceListener>();
	private List<BoardListener> boardListeners = new ArrayList<BoardListener>();
	private List<GamePluginListener> gamePluginListeners = new ArrayList<GamePluginListener>();
	private List<PluginListener> pluginListeners = new ArrayList<PluginListener>();
	private List<GenericMessageListener> genericListeners = new ArrayList<GenericMessageListener>();
	private List<LogEntryListener> logEntryListeners = new ArrayList<LogEntryListener>();
	private List<BoardListEntryListener> vecBoardListEntryListeners = new ArrayList<BoardListEntryListener>();

	private EventLogPanel personalLog;
	private NotesPanel personalNotes;
	private GameBoard board;

	private GamePlugin plugin;
	private AlarmController ac;
	private GameUI gui;
	private Recorder rec;
	private boolean isPlayingBack;
	private boolean disableNetEventProcessing;
	private int lastSave;

	private String strHomeDir = "";
	private String strCurrentGameFile;
	private String strCurrentGameImageFile;
	private String strCurrentGameSVGFile;

	/*
	 * Pieces located in the four different types of board places
	 */

	OrderedHash hashPieces = new OrderedHash(); // Pieces On Board
	OrderedHash hashDiscardedPieces = new OrderedHash(); // Pieces in Discard
															// Pile
	OrderedHash hashOffBoardPieces = new OrderedHash(); // Pieces off the board
	OrderedHash hashTerrain = new OrderedHash(); // Terrain

	/**
	 * Set containing events that do not send net messages
	 */
	HashSet eventsNoNetwork = new HashSet();

	Properties props;
	ImageHolder images = new ImageHolder(GamePiece.getStaticImageHolder(),
			GUB.loadFilesAsResource());

	public static String getClientVersion() {
		return VERSION;
	}

	/**
	 * Creates a controller without listener, properties or plugin
	 */
	public GameBoardController() {
		this(null, null, null);
	}

	public GameBoardController(GenericMessageListener gml, Properties p,
			GamePlugin gp) {
		this.plugin = gp;
		setProperties(p);

		// Set Events <-- No Net Conditions
		eventsNoNetwork.add("MsgPcClicked"); // Piece Clicked
		eventsNoNetwork.add("MsgBoardAddPiecSelect"); // Piece Selected for Addition
		eventsNoNetwork.add("MsgBoardRemovePiecSelect"); // Piece Selected for Deletion
		eventsNoNetwork.add("MsgBoardSetPiecSelection"); // Set Piece Selection
		eventsNoNetwork.add("MsgBoardClearPiecSelection"); // Clear Piece Selection
		eventsNoNetwork.add("MsgBoardAuxilaryPieceSelect"); // An Auxilary Piece selection

		addPieceListener(this);

		genericListeners = new Vector<GenericMessageListener>();
		addGenericMessageListener(gml);

		strHomeDir = new File(".").getAbsolutePath();
		board = createGameBoard();
		personalLog = createPersonalLog();
		personalNotes = createPersonalNotes();
	}

	/**
	 * Allow Game Board Controller to receive objects from other clients through
	 * chat panel from the Game Panel
	 */
	@Override
	public void initNetListener(GamePanel gp) {
		gp.addObjectListener(this);
	}

	/**
	 * Determine the home directory for application
	 */
	@Override
	public String getHomeDir() {
		return strHomeDir;
	}

	/**
	 * Set Property list
	 * 
	 * @param p
	 *            propery list
	 */
	@Override
	public void setProperties(Properties p) {
		Util.setProperties(p);
		props = p;
	}

	/**
	 * Returns the property list
	 */
	@Override
	public Properties getProperties() {
		return props;
	}

	/**
	 * Returns the image holder for the game
	 */
	@Override
	public ImageHolder getImageHolder() {
		return images;
	}

	/**
	 * Start recording events from the board to create a play back log
	 */
	@Override
	public void startRecording(boolean flush) {
		if (rec == null) {
			rec = new Recorder(this);
			lastSave = 0;
		} else if (flush) {
			resetRecording();
		}
		rec.saveState();
		rec.setRecording(true);
	}

	/**
	 * Reset the recorder and saved state
	 */
	@Override
	public void resetRecording() {
		if (rec != null) {
			rec.disconnect();
			rec = new Recorder(this);
			lastSave = 0;
		}
	}

	/**
	 * Stop recording events from the board
	 */
	@Override
	public void stopRecording() {
		if (rec != null) {
			rec.setRecording(false);
		}
	}

	@Override
	public void saveRecording(String filename) throws SaveFailedException {
		rec.save(filename);
		lastSave = rec.numOfRecords();
	}

	@Override
	public void loadRecording(String filename) throws LoadFailedException {
		if (rec == null) {
			rec = new Recorder(this);
		}
		rec.setRecording(false);
		rec.load(filename);
		lastSave = rec.numOfRecords();
	}

	@Override
	public void loadOldRecording(String filename) throws LoadFailedException {
		if (rec == null) {
			rec = new Recorder(this);
		}
		rec.setRecording(false);
		rec.loadOld(filename);
		lastSave = rec.numOfRecords();
	}

	@Override
	public void playbackAll() {
		if (rec != null) {
			rec.playback();
		}
	}

	@Override
	public void playbackUntilMark(String label) {
		if (rec != null) {
			rec.playback(label);
		}
	}

	@Override
	public void step() {
		if (rec != null) {
			rec.step();
		}
	}

	@Override
	public void mark(String label) {
		if (rec != null) {
			rec.addMark(label);
		}
	}

	@Override
	public boolean isPlayingBack() {
		return isPlayingBack;
	}

	@Override
	public void setPlayingBack(boolean flag) {
		isPlayingBack = flag;
	}

	@Override
	public boolean isRecording() {
		if (rec == null) {
			return false;
		}
		return rec.isRecording();
	}

	@Override
	public int numOfRecords() {
		if (rec == null) {
			return 0;
		}
		return rec.numOfRecords();
	}

	@Override
	public int currentPlaybackPosition() {
		if (rec == null) {
			return 0;
		}
		return rec.currentPosition();
	}

	@Override
	public boolean recordNeedsSaving() {
		if (rec == null) {
			return false;
		}
		if (lastSave != rec.numOfRecords()) {
			return true;
		}
		return false;
	}

	/* Master Listener interface */

	@Override
	public void sendObject(GUBNetMessage message) {

	}

	/**
	 * This method is used by the GamePlugin implementation to receive game
	 * piece information from other clients
	 */
	@Override
	public void recieveObject(GUBNetMessage message) {
		if (message == null) {
			return;
		}
		if (!isDisableNetEventProcessing()) {
			SwingUtilities.invokeLater(new ProcessNetMessage(message));
		}
	}

	public boolean isDisableNetEventProcessing() {
		return disableNetEventProcessing;
	}

	public void setDisableNetEventProcessing(boolean disable) {
		disableNetEventProcessing = disable;
	}

	/**
	 * Process net event from another instance of GUB
	 */
	class ProcessNetMessage implements Runnable {
		GUBNetMessage msg;

		public ProcessNetMessage(GUBNetMessage msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			processNetMessage(msg);
		}
	}

	/**
	 * Process event from game
	 */
	@Override
	public void processEvent(BaseGUBEvent event) {
		if (event == null) {
			return;
		}
		SwingUtilities.invokeLater(new ProcessEvent(event));
	}

	/**
	 * Process game event
	 */
	class ProcessEvent implements Runnable {
		BaseGUBEvent msg;

		public ProcessEvent(BaseGUBEvent msg) {
			this.msg = msg;
		}

		@Override
		public void run() {
			processMessage(msg);
		}
	}

	/**
	 * Process a message from another client, or possible from this client
	 * through GameController interface
	 */
	@Override
	public void processMessage(Object object) {
		if (object == null) {
			return;
		}

		if (object instanceof PieceEvent) {
			syncPiece((PieceEvent) object);
			firePieceEvent((PieceEvent) object, false);
		} else if (object instanceof BoardEvent) {
			syncBoard((BoardEvent) object);
			fireBoardEvent((BoardEvent) object, false);
		} else if (object instanceof LogEntryEvent) {
			syncLog((LogEntryEvent) object);
			fireLogEntryEvent((LogEntryEvent) object, false);
		} else if (object instanceof BoardListEntryEvent) {
			syncBoardList((BoardListEntryEvent) object);
			fireBoardListEntryEvent((BoardListEntryEvent) object, false);
		} else if (object instanceof PluginEvent) {
			pluginEvent((PluginEvent) object);
			firePluginEvent((PluginEvent) object, false);
		} else if (object instanceof GamePluginEvent) {
			gamePluginEvent((GamePluginEvent) object);
			fireGamePluginEvent((GamePluginEvent) object, false);
		} else if (object instanceof GenericMessageEvent) {
			genericMessageEvent((GenericMessageEvent) object);
			fireGenericMessage((GenericMessageEvent) object, false);
		} else if (object instanceof TerrainEvent) {
			terrainEvent((TerrainEvent) object);
			fireTerrainEvent((TerrainEvent) object, false);
		}

	}

	/**
	 * Process a message from another client, or possible from this client
	 * through GameController interface
	 */
	public void processNetMessage(GUBNetMessage msg) {
		// Type is Event for firing received events disguised as net messages
		if ("FIRE_EVENT".equals(msg.getType())) {
			processMessage(msg.getObject());
			msg = null;
		}
	}

	/**
	 * Receives messages from GamePiece and fires network messages
	 */
	@Override
	public void pieceEvent(PieceEvent event) {
		console("PieceEvent: " + event.getType() + ": " + event.getId());
		// If the piece was removed, remove it from the PieceListener List
		if (PieceEvent.PIECE_REMOVE.equals(event.getType())) {
			removePieceFromBoard(getGamePiece(event.getId()));
			removeFilteredPieceListener(event.getId());
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent pce) {
	}

	/**
	 * Receives Plugin messages from GamePlugin for messages destined for
	 * GamePlugin, and determines if it should send event out to other clients
	 */
	public void gamePluginEvent(GamePluginEvent event) {
		if (event.getType().equals("MsgPluginRequestVersion")) {
			fireGamePluginEvent(new GamePluginEvent(this.getGamePlugin(),
					"MsgPluginVersion", getGamePlugin()
							.getVersion(), GUB.getGUB().getUserName()));
			return;
		} else if (getGamePlugin() != null) {
			getGamePlugin().pluginEvent(event);
		}
	}

	/**
	 * Receives Plugin messages from GamePlugin for messages destined for
	 * GamePlugin, and determines if it should send event out to other clients
	 */
	@Override
	public void pluginEvent(PluginEvent event) {
		if (event.getType().equals("MsgPluginRequestPlugin")) {
			plugin((String) event.getOldValue(), (String) event.getNewValue());
			return;
		}
	}

	/**
	 * Receives message from GenericMessage and sends event out to other clients
	 */
	@Override
	public void genericMessageEvent(GenericMessageEvent event) {
		if (event.getType().equals("MsgNetRequestClientVersion")) {
			fireGenericMessage(new GenericMessageEvent(null,
					"MsgNetClientVersion", getVersion(),
					GUB.getGUB().getUserName()));
			return;
		}

	}

	/**
	 * Terrain event processing
	 */
	public void terrainEvent(TerrainEvent event) {
		if (event.getType().equals(TerrainEvent.ADD)) {
			if (getTerrainPiece(event.getId()) == null) {
				TerrainPiece tp = getGamePlugin().createTerrainPiece(
						(TerrainPieceAttributes) event.getObject());
				addTerrainToBoard(tp, false, false, false);
			}
			return;
		} else if (event.getType().equals(TerrainEvent.REMOVE)) {
			removeTerrainFromBoard(getTerrainPiece(event.getId()), false, false);
			return;
		} else if (event.getType().equals(TerrainEvent.UPDATE)) {
			TerrainPiece tp = getTerrainPiece(event.getId());
			if (tp != null) {
				String attribute = event.getAttribute();
				tp.getAttributes().setAttribute(attribute, event.getNewValue(),
						false);
				tp.changePiece(event);
			}
			return;
		}
	}

	class DelayedFireBoardListEntryEvent implements Runnable {
		BoardListEntryEvent e;
		boolean fireNet;

		public DelayedFireBoardListEntryEvent(BoardListEntryEvent e,
				boolean fireNet) {
			this.e = e;
			this.fireNet = fireNet;
		}

		@Override
		public void run() {
			fireBoardListEntryEvent(e, fireNet);
		}
	}

	public void delayedFireBoardListEntryEvent(BoardListEntryEvent e) {
		delayedFireBoardListEntryEvent(e, true);
	}

	public void delayedFireBoardListEntryEvent(BoardListEntryEvent e,
			boolean fireNet) {
		SwingUtilities.invokeLater(new DelayedFireBoardListEntryEvent(e,
				fireNet));
	}

	/**
	 * Receive BoardListEntryEvents from other classes in this client and fires
	 * to BoardListEntryListeners in client
	 */
	public void fireBoardListEntryEvent(BoardListEntryEvent e) {
		fireBoardListEntryEvent(e, true);
	}

	public void fireBoardListEntryEvent(BoardListEntryEvent e, boolean fireNet) {
		if (vecBoardListEntryListeners != null) {
			for (int i = 0; i < vecBoardListEntryListeners.size(); i++) {
				BoardListEntryListener listener = vecBoardListEntryListeners
						.get(i);
				listener.boardListEntryEvent(e);
			}

		}
		if (fireNet) {
			fireNetEvent(e);
		}
	}

	class DelayedFireLogEntryEvent implements Runnable {
		LogEntryEvent e;
		boolean fireNet;

		public DelayedFireLogEntryEvent(LogEntryEvent e, boolean fireNet) {
			this.e = e;
			this.fireNet = fireNet;
		}

		@Override
		public void run() {
			fireLogEntryEvent(e, fireNet);
		}
	}

	public void delayedFireLogEntryEvent(LogEntryEvent e) {
		delayedFireLogEntryEvent(e, true);
	}

	public void delayedFireLogEntryEvent(LogEntryEvent e, boolean fireNet) {
		SwingUtilities.invokeLater(new DelayedFireLogEntryEvent(e, fireNet));
	}

	/**
	 * Receive LogEntryEvents from other classes in this client and fires to
	 * LogEntryListeners in client
	 */
	@Override
	public void fireLogEntryEvent(LogEntryEvent e) {
		fireLogEntryEvent(e, true);
	}

	@Override
	public void fireLogEntryEvent(LogEntryEvent e, boolean fireNet) {
		if (logEntryListeners != null) {
			for (Iterator iter = logEntryListeners.iterator(); iter.hasNext();) {
				LogEntryListener listener = (LogEntryListener) iter.next();
				listener.logEntryEvent(e);
			}

		}
		if (fireNet) {
			fireNetEvent(e);
		}
	}

	class DelayedFirePieceEvent implements Runnable {
		PieceEvent pe;
		boolean fireNet;

		public DelayedFirePieceEvent(PieceEvent pe, boolean fireNet) {
			this.pe = pe;
			this.fireNet = fireNet;
		}

		@Override
		public void run() {
			firePieceEvent(pe, fireNet);
		}
	}

	@Override
	public void delayedFirePieceEvent(PieceEvent pe) {
		delayedFirePieceEvent(pe, true);
	}

	@Override
	public void delayedFirePieceEvent(PieceEvent pe, boolean fireNet) {
		SwingUtilities.invokeLater(new DelayedFirePieceEvent(pe, fireNet));
	}

	/**
	 * Receive PieceEvents from other classes in this client and fires to
	 * PieceListeners in client
	 */
	@Override
	public void firePieceEvent(PieceEvent pe) {
		firePieceEvent(pe, true);
	}

	@Override
	public void firePieceEvent(PieceEvent pe, boolean fireNet) {
		if (pieceListeners != null) {
			synchronized (pieceListeners) {
				for (int i = 0; i < pieceListeners.size(); i++) {
					FilteredPieceListener listener = pieceListeners.get(i);
					listener.firePieceEvent(pe);
				}
			}
		}

		if (fireNet) {
			fireNetEvent(pe);
		}
	}

	/**
	 * Receive TerrainEvents from other classes in this client and fires to
	 * TerrainListeners in client
	 */
	class DelayedFireTerrainEvent implements Runnable {
		TerrainEvent te;
		boolean fireNet;

		public DelayedFireTerrainEvent(TerrainEvent te, boolean fireNet) {
			this.te = te;
			this.fireNet = fireNet;
		}

		@Override
		public void run() {
			fireTerrainEvent(te, fireNet);
		}
	}

	public void delayedFireTerrianEvent(TerrainEvent te) {
		delayedFireTerrainEvent(te, true);
	}

	@Override
	public void delayedFireTerrainEvent(TerrainEvent te, boolean fireNet) {
		SwingUtilities.invokeLater(new DelayedFireTerrainEvent(te, fireNet));
	}

	public void fireTerrainEvent(TerrainEvent te) {
		fireTerrainEvent(te, true);
	}

	public void fireTerrainEvent(TerrainEvent te, boolean fireNet) {
		if (terrainListeners != null) {
			for (Iterator iter = terrainListeners.iterator(); iter.hasNext();) {
				TerrainListener listener = (TerrainListener) iter.next();
				listener.terrainEvent(te);
			}

		}
		if (fireNet) {
			fireNetEvent(te);
		}
	}

	class DelayedFireBoardEvent implements Runnable {
		BoardEvent e;
		boolean fireNet;

		public DelayedFireBoardEvent(BoardEvent e, boolean fireNet) {
			this.e = e;
			this.fireNet = fireNet;
		}

		@Override
		public void run() {
			fireBoardEvent(e, fireNet);
		}
	}

	/**
	 * Receive BoardEvents from other classes in this client and fires to
	 * BoardListeners in client
	 */
	@Override
	public void delayedFireBoardEvent(BoardEvent e) {
		delayedFireBoardEvent(e, true);
	}

	@Override
	public void delayedFireBoardEvent(BoardEvent e, boolean fireNet) {
		SwingUtilities.invokeLater(new DelayedFireBoardEvent(e, fireNet));
	}

	@Override
	public void fireBoardEvent(BoardEvent e, boolean fireNet) {

		if (boardListeners != null) {
			for (Iterator iter = boardListeners.iterator(); iter.hasNext();) {
				BoardListener listener = (BoardListener) iter.next();
				listener.boardEvent(e);
			}
		}

		if (fireNet) {
			fireNetEvent(e);
		}
	}

	@Override
	public void fireBoardEvent(BoardEvent e) {
		this.fireBoardEvent(e, true);
	}

	class DelayedFireGenericEvent implements Runnable {
		GenericMessageEvent e;
		boolean fireNet;

		public DelayedFireGenericEvent(GenericMessageEvent e, boolean fireNet) {
			this.e = e;
			this.fireNet = fireNet;
		}

		@Override
		public void run() {
			fireGenericMessage(e, fireNet);
		}
	}

	/**
	 * Receive GenericMessageEvents from other classes in this client and fires
	 * to GenericMessageListeners in client
	 */
	@Override
	public void delayedFireGenericMessage(GenericMessageEvent e) {
		delayedFireGenericMessage(e, true);
	}

	@Override
	public void delayedFireGenericMessage(GenericMessageEvent e, boolean fireNet) {
		SwingUtilities.invokeLater(new DelayedFireGenericEvent(e, fireNet));
	}

	@Override
	public void fireGenericMessage(GenericMessageEvent e) {
		fireGenericMessage(e, true);
	}

	@Override
	public void fireGenericMessage(GenericMessageEvent e, boolean fireNet) {
		for (Iterator iter = genericListeners.iterator(); iter.hasNext();) {
			GenericMessageListener listener = (GenericMessageListener) iter
					.next();
			listener.genericMessageEvent(e);
		}

		if (genericListeners.size() == 0) {
			Util.debug("GUB: " + e.getMessage());
		}

		if (fireNet) {
			fireNetEvent(e);
		}
	}

	private void fireGenericMessage(String type, String text) {
		fireGenericMessage(new GenericMessageEvent(this, type, text));
	}

	private void fireGenericMessage(String text) {
		fireGenericMessage(new GenericMessageEvent(this,
				"MsgGeneric", text));
	}

	/**
	 * Receive PluginEvents from other classes in this client and fires to
	 * PluginListeners in client
	 */
	class DelayedFirePluginEvent implements Runnable {
		PluginEvent e;
		boolean fireNet;

		public DelayedFirePluginEvent(PluginEvent e, boolean fireNet) {
			this.e = e;
			this.fireNet = fireNet;
		}

		@Override
		public void run() {
			firePluginEvent(e, fireNet);
		}
	}

	@Override
	public void delayedFirePluginEvent(PluginEvent e) {
		delayedFirePluginEvent(e, true);
	}

	@Override
	public void delayedFirePluginEvent(PluginEvent e, boolean fireNet) {
		SwingUtilities.invokeLater(new DelayedFirePluginEvent(e, fireNet));
	}

	@Override
	public void firePluginEvent(PluginEvent e) {
		firePluginEvent(e, true);
	}

	@Override
	public void firePluginEvent(PluginEvent e, boolean fireNet) {
		if (pluginListeners != null) {
			for (Iterator iter = pluginListeners.iterator(); iter.hasNext();) {
				PluginListener listener = (PluginListener) iter.next();
				listener.pluginEvent(e);
			}
		}
		if (fireNet) {
			fireNetEvent(e);
		}
	}

	/**
	 * Receive GamePluginEvents from other classes in this client and fires to
	 * GamePluginListeners in client
	 */

	class DelayedFireGamePluginEvent implements Runnable {
		GamePluginEvent e;
		boolean fireNet;

		public DelayedFireGamePluginEvent(GamePluginEvent e, boolean fireNet) {
			this.e = e;
			this.fireNet = fireNet;
		}

		@Override
		public void run() {
			fireGamePluginEvent(e, fireNet);
		}
	}

	@Override
	public void delayedFireGamePluginEvent(GamePluginEvent e) {
		delayedFireGamePluginEvent(e, true);
	}

	@Override
	public void delayedFireGamePluginEvent(GamePluginEvent e, boolean fireNet) {
		SwingUtilities.invokeLater(new DelayedFireGamePluginEvent(e, fireNet));
	}

	@Override
	public void fireGamePluginEvent(GamePluginEvent e) {
		fireGamePluginEvent(e, true);
	}

	@Override
	public void fireGamePluginEvent(GamePluginEvent e, boolean fireNet) {
		if (gamePluginListeners != null) {
			for (Iterator iter = gamePluginListeners.iterator(); iter.hasNext();) {
				GamePluginListener listener = (GamePluginListener) iter.next();
				listener.pluginEvent(e);
			}

		}
		if (fireNet) {
			fireNetEvent(e);
		}
	}

	/**
	 * Sends Network Events to other clients after conversion to
	 * GUBNetMessages
	 */
	public void fireNetEvent(BaseGUBEvent e) {
		if (eventsNoNetwork != null && eventsNoNetwork.contains(e.getType())) {
			return;
		}

		Util.debug("Fire Net: Type = " + e.getType());
		if (e instanceof PieceEvent) {
			PieceEvent pe = (PieceEvent) e;
			Util.debug("Fire Net: Update attribute :" + pe.getAttribute());
		}

		plugin.sendMessageObject("FIRE_EVENT", e);

	}

	private void message(String text) {
		fireGenericMessage(new GenericMessageEvent(this,
				"MsgGeneric", text));
	}

	/* Listeners for Pieces and Lists */

	@Override
	public void addPieceListener(String id, PieceListener pl) {
		if (pl == null) {
			return;
		}
		synchronized (pieceListeners) {
			pieceListeners.add(new FilteredPieceListener(id, pl));
		}
	}

	@Override
	public void addPieceListener(PieceListener pl) {
		if (pl == null || pieceListeners == null) {
			return;
		}
		synchronized (pieceListeners) {
			pieceListeners.add(new FilteredPieceListener(pl));
		}
	}

	@Override
	public void removePieceListener(PieceListener pl) {
		if (pieceListeners == null) {
			return;
		}
		synchronized (pieceListeners) {
			pieceListeners.remove(new FilteredPieceListener(pl));
		}
	}

	protected void removeFilteredPieceListener(String id) {
		if (id == null || pieceListeners == null) {
			return;
		}
		synchronized (pieceListeners) {
			for (int i = 0; i < pieceListeners.size(); i++) {
				FilteredPieceListener fpl = pieceListeners.get(i);
				if (id.equals(fpl.getId())) {
					pieceListeners.remove(i);
					i--;
				}
			}
		}
	}

	@Override
	public void addTerrainListener(TerrainListener tl) {
		if (tl == null || terrainListeners == null) {
			return;
		}
		terrainListeners.add(tl);
	}

	@Override
	public void removeTerrainListener(TerrainListener tl) {
		if (terrainListeners == null) {
			return;
		}
		terrainListeners.remove(tl);
	}

	/**
	 * Add BoardListener to collection
	 */
	@Override
	public void addBoardListener(BoardListener bl) {
		if (bl == null || boardListeners == null) {
			return;
		}
		boardListeners.add(bl);
	}

	/**
	 * Remove BoardListener from collection
	 */
	@Override
	public void removeBoardListener(BoardListener bl) {
		if (boardListeners != null) {
			boardListeners.remove(bl);
		}
	}

	/**
	 * Add BoardListEntryListener to collection
	 */
	@Override
	public void addBoardListEntryListener(BoardListEntryListener bl) {
		if (bl == null || vecBoardListEntryListeners == null) {
			return;
		}
		vecBoardListEntryListeners.add(bl);
	}

	/**
	 * Remove BoardListEntryListener from collection
	 */
	@Override
	public void removeBoardListEntryListener(BoardListEntryListener bl) {
		if (vecBoardListEntryListeners != null) {
			vecBoardListEntryListeners.remove(bl);
		}
	}

	/**
	 * Add GenericMessageListener to collection
	 */
	@Override
	public void addGenericMessageListener(GenericMessageListener gml) {
		if (gml == null || genericListeners == null) {
			return;
		}
		genericListeners.add(gml);
	}

	/**
	 * Remove GenericMessageListener from collection
	 */
	@Override
	public void removeGenericMessageListener(GenericMessageListener gml) {
		if (genericListeners != null) {
			genericListeners.remove(gml);
		}
	}

	/**
	 * Add PluginListener to collection
	 */
	@Override
	public void addPluginListener(PluginListener pll) {
		if (pll == null || pluginListeners == null) {
			return;
		}
		pluginListeners.add(pll);
	}

	/**
	 * Remove PluginListener from collection
	 */
	@Override
	public void removePluginListener(PluginListener pll) {
		if (pluginListeners == null) {
			return;
		}
		pluginListeners.remove(pll);
	}

	/**
	 * Add GamePluginListener to collection
	 */
	@Override
	public void addGamePluginListener(GamePluginListener gpl) {
		if (gpl == null || gamePluginListeners == null) {
			return;
		}
		gamePluginListeners.add(gpl);
	}

	/**
	 * Remove GamePluginListener from collection
	 */
	@Override
	public void removeGamePluginListener(GamePluginListener gpl) {
		if (gamePluginListeners == null) {
			return;
		}
		gamePluginListeners.remove(gpl);
	}

	/**
	 * Add LogEntryListener to collection
	 */
	@Override
	public void addLogEntryListener(LogEntryListener lel) {
		if (lel == null || logEntryListeners == null) {
			return;
		}
		logEntryListeners.add(lel);
	}

	/**
	 * Remove LogEntryListener from collection
	 */
	@Override
	public void removeLogEntryListener(LogEntryListener lel) {
		if (logEntryListeners == null) {
			return;
		}
		logEntryListeners.remove(lel);
	}

	/* Listener interface elements */

	/**
	 * Request version information from other clients
	 */
	@Override
	public void requestVersionInfo() {
		fireGamePluginEvent(new GamePluginEvent(
				this.getGamePlugin(),
				"MsgPluginRequestVersion",
				GUB.getGUB().getUserName(), null));
		fireGenericMessage(new GenericMessageEvent(null,
				"MsgNetRequestClientVersion", GUB.getGUB()
						.getUserName()));
	}

	/*
	 * Object programmatically referenced by plugins to access information about
	 * game
	 */

	/**
	 *Create AlarmController
	 */
	public AlarmController createAlarmController() {
		return new AlarmController(this);
	}

	/**
	 * Returns AlarmController reference
	 */
	@Override
	public AlarmController getAlarmController() {
		if (ac == null) {
			ac = createAlarmController();
		}
		return ac;
	}

	/**
	 * Create GameBoard
	 */
	@Override
	public GameBoard createGameBoard() {
		return new GameBoard(this);
	}

	/**
	 * Returns the game board reference
	 */
	@Override
	public GameBoard getGameBoard() {
		return board;
	}

	/**
	 * Creates the personal log object
	 */
	public EventLogPanel createPersonalLog() {
		return new EventLogPanel(this);
	}

	/**
	 * Returns the personal log
	 */
	@Override
	public EventLogPanel getPersonalLog() {
		return personalLog;
	}

	/**
	 * Creates the personal notes object
	 */
	public NotesPanel createPersonalNotes() {
		return new NotesPanel();
	}

	/**
	 * Returns the personal notes reference
	 */
	@Override
	public NotesPanel getPersonalNotes() {
		return personalNotes;
	}

	/**
	 * Returns the Game Frame reference from board
	 */
	@Override
	public GameFrame getGameFrame() {
		if (getGameBoard() == null) {
			return null;
		}
		return getGameBoard().getGameFrame();
	}

	/**
	 * Returns the Game Board Frame reference from board
	 */
	@Override
	public JFrame getGameBoardFrame() {
		if (getGameBoard() == null) {
			return null;
		}
		return getGameBoard().getGameBoardFrame();
	}

	/**
	 * Returns the Game Board Panel reference
	 */
	@Override
	public GamePanel getGamePanel() {
		if (getGameFrame() == null) {
			return null;
		}
		return getGameFrame().getGamePanel();
	}

	/**
	 * Returns the Board ID for the game
	 */
	@Override
	public String getBoardId() {
		return board.getBoardId();
	}

	/**
	 * Returns a reference to the Game Plugin class
	 */
	@Override
	public GamePlugin getGamePlugin() {
		return plugin;
	}

	/**
	 * Save a reference to the Game Plugin class
	 */
	public void setGamePlugin(GamePlugin gp) {
		plugin = gp;
	}

	/**
	 * Returns an array of GamePieces instances from plugin
	 */
	@Override
	public GamePiece[] getGamePieceTypes() {
		return plugin.getGamePieceTypes();
	}

	/**
	 * Returns an array of GamePiece definitions from plugin
	 */
	@Override
	public GamePlugin.GamePieceDefinition[] getGamePieceDefs() {
		return plugin.getGamePieceDefs();
	}

	/**
	 * Returns the description of a GamePlugin
	 */
	@Override
	public String getGameInfo() {
		return plugin.getGameInfo();
	}

	@Override
	public void setGameBoardImage(String s) {
	}

	/**
	 * Interface that returns the name of the GUB Client
	 */
	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * Interface that returns the version of the GUB Client
	 */
	@Override
	public String getVersion() {
		return VERSION;
	}

	/**
	 * Interface that returns the about text for the GUB Client, not implemented
	 * yet
	 */
	@Override
	public String getAboutText() {
		return "GUB has no 'about' text yet...";
	}

	/**
	 * Add an log entry to the Personal Log
	 * 
	 * @param userID
	 *            - the user who generated the entry
	 * @param event
	 *            - text of event
	 * @param publicEntry
	 *            - is the log entry public
	 */
	@Override
	public void addLogEntry(String userID, String event, boolean publicEntry) {
		addLogEntry(userID, event, publicEntry, true, true);
	}

	public void addLogEntry(String userID, String event, boolean publicEntry,
			boolean fireNet, boolean fire) {
		EventLog.Entry entry = getPersonalLog().addEntry(userID, event, publicEntry);
		if (fire) {
			fireLogEntryEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_ADD,
					null, entry), fireNet);
		}
	}

	/**
	 * Adds a entry to the Personal Log
	 */
	@Override
	public void addLogEntry(EventLog.Entry entry, boolean fireNet, boolean fire) {
		getPersonalLog().addEntry(entry);
		if (fire) {
			fireLogEntryEvent(new LogEntryEvent(entry, LogEntryEvent.LOG_ADD,
					null, entry), fireNet);
		}
	}

	/**
	 * Deletes a Log Entry
	 * 
	 * @param id
	 *            - id of log entry
	 */
	@Override
	public void deleteLogEntry(String id) {
		deleteLogEntry(id, true, true);
	}

	public void deleteLogEntry(String id, boolean fireNet, boolean fire) {
		EventLog.Entry oldEntry = getEventLog().getEntry(id);
		getPersonalLog().deleteEntry(id);
		if (fire) {
			fireLogEntryEvent(new LogEntryEvent(oldEntry,
					LogEntryEvent.LOG_REMOVE, null, oldEntry), fireNet);
		}
	}

	/**
	 * Removes all log entries on the log;
	 */
	public void removeAllLogEntries() {
		getGameBoard().removeAllLogEntries();
	}

	/**
	 * Update Log Entry
	 * 
	 * @param id
	 *            - id of log entry
	 * @param attribute
	 *            - name of attribute
	 * @param value
	 *            - new value
	 */
	public void updateLogEntry(String id, String attribute, Object value,
			boolean fireNet, boolean fire) {
		EventLog.Entry e = getEventLog().getEntry(id);

		if (e == null) {
			System.out.println("updateLogEntry: Entry " + id + " not found");
			return;
		}

		Object oldValue = e.getAttributes().get(attribute);
		getPersonalLog().updateLogEntry(id, attribute, value);
		if (fire) {
			LogEntryEvent ne = new LogEntryEvent(e, LogEntryEvent.LOG_UPDATE,
					oldValue, value);
			ne.setAttribute(attribute);
			fireLogEntryEvent(ne, fireNet);
		}

	}

	/**
	 * Changes the event in a Log Entry
	 * 
	 * @param id
	 *            - id of log entry
	 * @param newEvent
	 *            - event to put in the log entry
	 */
	@Override
	public void changeLogEntry(String id, String newEvent) {
		changeLogEntry(id, newEvent, true, true);
	}

	public void changeLogEntry(String id, String newEvent, boolean fireNet,
			boolean fire) {
		EventLog.Entry e = getEventLog().getEntry(id);

		if (e == null) {
			return;
		}

		String oldValue = e.getEvent();

		getPersonalLog().changeEntry(id, newEvent);
		if (fire) {
			LogEntryEvent ne = new LogEntryEvent(e, LogEntryEvent.LOG_UPDATE,
					oldValue, newEvent);
			ne.setAttribute("event");
			fireLogEntryEvent(ne, fireNet);
		}

	}

	/**
	 * Change the public entry flag
	 * 
	 * @param id
	 *            - id of log entry
	 * @param isPublic
	 *            - public entry
	 */
	@Override
	public void changeLogEntry(String id, boolean isPublic) {
		changeLogEntry(id, isPublic, true, true);
	}

	public void changeLogEntry(String id, boolean isPublic, boolean fireNet,
			boolean fire) {
		EventLog.Entry e = getEventLog().getEntry(id);

		if (e == null) {
			return;
		}

		boolean oldValue = e.isPublicEntry();

		getPersonalLog().changeEntry(id, isPublic);
		if (fire) {
			LogEntryEvent ne = new LogEntryEvent(e,
					LogEntryEvent.LOG_UPDATE, Boolean.valueOf(oldValue),
					Boolean.valueOf(isPublic));
			ne.setAttribute("public_entry");
			fireLogEntryEvent(ne, fireNet);
		}

	}

	/**
	 * Returns a single Log Entry from a board log
	 */
	public EventLog.Entry getLogEntry(String id) {
		return getGamePanel().getEventLog().getEntry(id);
	}

	/**
	 * Returns the Event Log from the board
	 */
	public EventLog getEventLog() {
		return getGamePanel().getEventLog();
	}

	/**
	 * Add a BoardListEntry to the BoardList
	 * 
	 * @param ble
	 *            - BoardListEntry
	 */
	public void addBoardListEntry(BoardListEntry ble, boolean fireNet,
			boolean fire) {
		getGameBoard().addBoardListEntry(ble);
		if (fire) {
			fireBoardListEntryEvent(new BoardListEntryEvent(ble,
					BoardListEntryEvent.ITEM_ADD), fireNet);
		}
	}

	/**
	 * Remove a ListEntry from the BoardList
	 * 
	 * @param id
	 *            - identifier for ListEntry
	 */
	public void removeBoardListEntry(String id) {
		removeBoardListEntry(id, false, true);
	}

	public void removeBoardListEntry(String id, boolean fireNet, boolean fire) {
		getGameBoard().removeBoardListEntry(id);
		if (fire) {
			fireBoardListEntryEvent(new BoardListEntryEvent(id,
					LogEntryEvent.LOG_REMOVE), fireNet);
		}
	}

	/**
	 * Remove ALL ListEntries from the BoardList
	 */
	public void removeAllBoardListEntries() {
		getGameBoard().removeAllBoardListEntries();
	}

	/**
	 * Update Board List for given entry id with new value
	 * 
	 * @param id
	 *            - id of entry
	 * @param value
	 *            - new value to store in entry
	 */
	public void updateBoardListEntry(String id, Object value) {
		updateBoardListEntry(id, value, false, true);
	}

	public void updateBoardListEntry(String id, Object value, boolean fireNet,
			boolean fire) {
		BoardListEntry ble = getGameBoard().getBoardListEntry(id);

		if (ble == null) {
			return;
		}

		Object oldValue = ble.getValue();
		ble.setValue(value);

		if (fire) {
			BoardListEntryEvent ne = new BoardListEntryEvent(
					ble.getNameOfList(), ble.getKey(),
					BoardListEntryEvent.ITEM_UPDATE, oldValue, value);
			ne.setAttribute("value");
			fireBoardListEntryEvent(ne, fireNet);
		}
	}

	/**
	 * Retrieve the GamePiece based on the identifier from ANY collection, or
	 * null if not found
	 */
	@Override
	public GamePiece getGamePiece(String id) {
		if (hashPieces == null) {
			return null;
		}
		GamePiece gp = (GamePiece) hashPieces.get(id);
		if (gp != null) {
			return gp;
		}

		gp = (GamePiece) hashOffBoardPieces.get(id);

		if (gp != null) {
			return gp;
		}

		return (GamePiece) hashDiscardedPieces.get(id);
	}

	/**
	 * Retrieve the TerrainPiece based on the identifier, or null if not found
	 */

	@Override
	public TerrainPiece getTerrainPiece(String id) {
		return (TerrainPiece) hashTerrain.get(id);
	}

	/**
	 * Check if a piece is on the board
	 * 
	 * @param id
	 *            - identifier to check
	 * @return true if piece is on board
	 */
	@Override
	public boolean isOnBoard(String id) {
		if (hashPieces == null) {
			return false;
		}
		return hashPieces.containsKey(id);
	}

	/**
	 * Check if a piece is off the board on the pieces panel
	 * 
	 * @param id
	 *            - identifier to check
	 * @return true if piece is off the board
	 */
	@Override
	public boolean isOffBoard(String id) {
		return hashOffBoardPieces.containsKey(id);
	}

	/**
	 * Check if a piece is in the discard pile
	 * 
	 * @param id
	 *            - identifier to check
	 * @return true if piece is in the discard pile
	 */
	@Override
	public boolean isDiscarded(String id) {
		return hashDiscardedPieces.containsKey(id);
	}

	/**
	 * Determine the pile a piece is in
	 * 
	 * @param id
	 *            - identifier to check
	 * @return 2 if on board, 4 if off board, 1 if discarded, 0 if not found
	 */
	@Override
	public int getPiecePile(String id) {
		if (isOnBoard(id))
			return 2;
		if (isOffBoard(id))
			return 4;
		if (isDiscarded(id))
			return 1;

		return 0;
	}

	/**
	 * Removes all pieces, re-adds the pieces owned by this user and asks the
	 * other clients to resynchronize.
	 */
	@Override
	public synchronized void syncEverything() {

		/* Collect all pieces into groups first */
		Vector ob = this.findGamePiecesByOwner(GUB.getGUB().getUserName(),
				2);
		Vector off = this.findGamePiecesByOwner(GUB.getGUB().getUserName(),
				4);
		Vector df = this.findGamePiecesByOwner(GUB.getGUB().getUserName(),
				1);

		this.removeAllPieces(false);

		for (int i = 0; i < ob.size(); i++) {
			this.addPieceToBoard((GamePiece) ob.elementAt(i), false, false,
					false);
		}

		for (int i = 0; i < off.size(); i++) {
			this.addPieceToBoard((GamePiece) off.elementAt(i), false, false,
					true);
		}

		for (int i = 0; i < df.size(); i++) {
			this.addToDiscard((GamePiece) df.elementAt(i));

			BoardEvent be2 = new BoardEvent(board, "MsgBoardPcRemoved",
					Boolean.valueOf(true),
					((GamePiece) df.elementAt(i)).getAttributeObject());
			this.fireBoardEvent(be2, false);
		}

		/* Send Event to Others for Them to Try to Resync */
		BoardEvent be = new BoardEvent(board, "MsgBoardPcResync",
				null, null);
		this.fireBoardEvent(be);

	}

	/**
	 * Synchronizes game pieces of all piles with all other clients through
	 * panel communication
	 * 
	 * @param synchronizeAllPieces
	 *            - If true, synchronize all pieces. If false, synchronize only
	 *            pieces you own
	 */
	public synchronized void syncAllPieces(boolean synchronizeAllPieces) {
		BoardEvent be;

		Vector v;
		System.out.println("syncAllPieces: allPieces = "
				+ synchronizeAllPieces);

		if (synchronizeAllPieces) {
			v = getGamePieces(false);
		} else {
			v = this.findGamePiecesByOwner(GUB.getGUB().getUserName(),
					2);
		}
		System.out.println("syncAllPieces: onBoard Pieces = " + v.size());

		for (int i = 0; i < v.size(); i++) {
			GamePiece gp = (GamePiece) v.elementAt(i);
			be = new BoardEvent(board, "MsgBoardPcReAdded",
					new Integer(BoardEvent.ONBOARD_PIECE),
					gp.getAttributeObject());
			this.fireBoardEvent(be);
		}

		if (synchronizeAllPieces) {
			v = getOffBoardGamePieces(false);
		} else {
			v = this.findGamePiecesByOwner(GUB.getGUB().getUserName(),
					4);
		}
		System.out.println("syncAllPieces: offBoard Pieces = " + v.size());

		for (int i = 0; i < v.size(); i++) {
			GamePiece gp = (GamePiece) v.elementAt(i);

			be = new BoardEvent(board, "MsgBoardPcReAdded",
					new Integer(BoardEvent.OFFBOARD_PIECE),
					gp.getAttributeObject());
			this.fireBoardEvent(be);

		}

		if (synchronizeAllPieces) {
			v = getDiscardedGamePieces(false);
		} else {
			v = this.findGamePiecesByOwner(GUB.getGUB().getUserName(),
					1);
		}
		System.out.println("syncAllPieces: discarded Pieces = " + v.size());
		for (int i = 0; i < v.size(); i++) {
			GamePiece gp = (GamePiece) v.elementAt(i);

			be = new BoardEvent(board, "MsgBoardPcReAdded",
					new Integer(BoardEvent.DISCARDED_PIECE),
					gp.getAttributeObject());
			this.fireBoardEvent(be);

		}
	}

	/**
	 * Synchronizes all terrain pieces with all other clients through panel
	 * communication
	 */
	public synchronized void syncTerrain() {
		int i;
		TerrainPiece tp;
		TerrainEvent te;

		if (hashTerrain.getValues().size() > 0) {
			for (i = 0; i < hashTerrain.getValues().size(); i++) {
				tp = (TerrainPiece) hashTerrain.getValue(i);
				te = new TerrainEvent(tp.getAttributes(), TerrainEvent.ADD,
						null, tp.getAttributes());
				this.fireTerrainEvent(te, true);
			}
		}
	}

	/**
	 * Sends all board list entries to other clients through network
	 * communication
	 */
	public synchronized void syncBoardLists() {

		Map lists = board.getBoardAttributeObject().getBoardLists();
		if (lists == null) {
			return;
		}

		for (Iterator iter = lists.keySet().iterator(); iter.hasNext();) {
			String listName = (String) iter.next();
			BoardList list = (BoardList) lists.get(listName);

			List listEntries = list.getValues();

			for (Iterator iterList = listEntries.iterator(); iterList.hasNext();) {
				BoardListEntry entry = (BoardListEntry) iterList.next();
				fireNetEvent(new BoardListEntryEvent(entry,
						BoardListEntryEvent.ITEM_ADD));
			}
		}

	}

	/**
	 * Fires a set attribute event for every shared board attribute
	 */
	public synchronized void syncBoardAttributes() {
		Map b = board.getBoardAttributeObject().getSharedAttributes();

		for (Iterator iter = b.keySet().iterator(); iter.hasNext();) {
			String attribute = (String) iter.next();
			board.fireBoardSetAttributeEvent(attribute, null, b.get(attribute));
		}

	}

	/**
	 * Synchronizes all log entries with all other clients through panel
	 * communication
	 */
	public synchronized void syncLogEntries() {

		EventLog el = getEventLog();

		for (int i = 0; i < el.numOfEntries(); i++) {
			fireLogEntryEvent(new LogEntryEvent(el.getEntry(i),
					LogEntryEvent.LOG_ADD, null, el.getEntry(i)), true);
		}
	}

	/**
	 * Add a GamePiece instance to the board based on prompting
	 * 
	 * @param comp
	 *            the component used for the prompt
	 * @param gp
	 *            the GamePiece instance to be added
	 * @param offBoardArea
	 *            true if the the GamePiece instance goes to the "offboard" area
	 */
	@Override
	public void addPieceWithPrompt(Component comp, GamePiece gp,
			boolean offBoardArea) {
		do {
			if (!gp.prompt(comp, this)) {
				return;
			}
		} while (!gp.validatePrompt(comp, this));

		if (offBoardArea) {
			addPieceOffBoard(gp);
		} else {
			addPieceToBoard(gp);
			gp.moveToFront();
			getGameBoard().addSelectedGamePiece(gp);
		}
	}

	/**
	 * Imports the serialize GamePiece object which has been serialized to a
	 * string into the Game Board offboard area
	 * 
	 * @param label
	 *            the label of the imported piece
	 * @param s
	 *            a String containing the serialize object
	 * @throws LoadFailedException
	 */
	@Override
	public void importPieceOffBoard(String label, String s)
			throws LoadFailedException {

		GamePiece gp;

		GamePieceAttributes gamePieceAttributes = (GamePieceAttributes) StreamUtil
				.streamStringToObject(s);

		if (gamePieceAttributes == null) {
			throw new LoadFailedException("Problem with reading String");
		}

		gp = GamePlugin.createGamePiece(gamePieceAttributes);

		if (gp == null) {
			throw new LoadFailedException("Problem with create game piece");
		}

		gp.setIsFrozen(true);

		gp.setBoardId(getGameBoard().getBoardId());
		gp.setLabel(label);

		gp.setIsFrozen(false);

		addPieceOffBoard(gp, gamePieceExistsByAttribute("ID", gp.getID()));
	}

	protected void moveStackPieceToOffBoard(GamePiece gp) {

		if (gp == null)
			return;

		removePieceFromBoardInternal(gp, true, false, true);
		addPieceOffBoard(gp, false);

		// Add stacked pieces to the off-board area
		Vector removePieces = gp.getStackPieceIds();

		for (int i = 0; i < removePieces.size(); i++) {
			GamePiece stackedPiece = this
					.getGamePiece((String) removePieces.elementAt(i));
			if (stackedPiece != null) {
				moveStackPieceToOffBoard(stackedPiece);
			}
		}
	}

	/**
	 * Adds an off-board GamePiece instance to the list of GamePiece instances
	 * assigning an ID to it if it doesn't already have an ID.
	 * 
	 * @param gp
	 *            the gp to be added
	 * @see #assignPieceId(GamePiece)
	 */
	@Override
	public void addPieceOffBoard(GamePiece gp) {
		addPieceOffBoard(gp, true);
	}

	/**
	 * Adds an off-board GamePiece instance to the list of GamePiece instances
	 * assigning an ID to it if it doesn't already have an ID if assignId is
	 * true.
	 * 
	 * @param gp
	 *            the gp to be added
	 * @see #assignPieceId(GamePiece)
	 */
	public void addPieceOffBoard(GamePiece gp, boolean assignId) {
		if (gp == null) {
			return;
		}

		addPieceToBoard(gp, assignId, !gp.isFrozen(), true);
	}

	/**
	 * Adds an on-board GamePiece instance to the list of GamePiece instances
	 * assigning an ID to it if it doesn't already have an ID if assignId is
	 * true.
	 * 
	 * @param gp
	 *            the gp to be added
	 * @see #assignPieceId(GamePiece)
	 */
	public void addPieceToBoard(GamePiece gp, boolean assignId,
			boolean fireNet, boolean offBoard) {
		addPieceToBoard(gp, assignId, fireNet, offBoard, true);
	}

	/**
	 * Adds an on-board GamePiece instance to the list of GamePiece instances
	 * assigning an ID to it if it doesn't already have an ID if assignId is
	 * true.
	 * 
	 * @param gp
	 *            the gp to be added
	 * @see #assignPieceId(GamePiece)
	 */
	public synchronized void addPieceToBoard(GamePiece gp, boolean assignId,
			boolean fireNet, boolean offBoard, boolean fire) {
		if (hashPieces == null) {
			return;
		}

		if (gp == null) {
			return;
		}

		try {

			if (gp != null) {
				gp.setBoardId(board.getBoardId());
			}

			if (assignId) {
				assignPieceId(gp);
			}

			if (offBoard) {
				board.addOffBoard(gp);
			} else {
				board.addPiece(gp);
			}

			if (offBoard) {
				hashOffBoardPieces.put(gp.getID(), gp);
				gp.setBoardPile(BoardEvent.OFFBOARD_PIECE);
			} else {
				hashPieces.put(gp.getID(), gp);
				gp.setBoardPile(BoardEvent.ONBOARD_PIECE);
			}

			if (fire) {
				/* Fire an Added Piece Event */
				if (fireNet) {
					fireBoardEvent(new BoardEvent(board,
							"MsgBoardPcAdded", Boolean.valueOf(offBoard),
							gp.getAttributeObject()));
				} else {
					fireBoardEvent(new BoardEvent(board,
							"MsgBoardPcAdded", Boolean.valueOf(offBoard),
							gp.getAttributeObject()), false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	protected void moveStackPieceToOnBoard(GamePiece gp) {

		if (gp == null)
			return;

		removePieceFromBoardInternal(gp, true, false, true);
		addPieceToBoard(gp, false);

		// Add stacked pieces to the board
		Vector removePieces = gp.getStackPieceIds();

		for (int i = 0; i < removePieces.size(); i++) {
			GamePiece stackedPiece = this
					.getGamePiece((String) removePieces.elementAt(i));
			if (stackedPiece != null) {
				moveStackPieceToOnBoard(stackedPiece);
			}
		}
	}

	/**
	 * Adds an on-board GamePiece instance to the list of GamePiece instances
	 * assigning an ID to it if it doesn't already have an ID.
	 * 
	 * @param gp
	 *            the gp to be added
	 * @see #assignPieceId(GamePiece)
	 */
	public void addPieceToBoard(GamePiece gp, boolean assignId) {
		if (gp == null) {
			return;
		}

		addPieceToBoard(gp, assignId, !gp.isFrozen(), false);
	}

	/**
	 * Adds a GamePiece instance to the list of GamePiece instances assigning an
	 * ID to it if it doesn't already have an ID.
	 * 
	 * @param gp
	 *            the gp to be added
	 * @see #assignPieceId(GamePiece)
	 */
	@Override
	public void addPieceToBoard(GamePiece gp, int x, int y) {
		gp.setLocation(x, y);
		addPieceToBoard(gp, true);
	}

	/**
	 * Adds an a GamePiece instance to the list of GamePiece instances assigning
	 * an ID to it if it doesn't already have an ID.
	 * 
	 * @param gp
	 *            the GamePiece instance to be added
	 * @see #assignPieceId(GamePiece)
	 */
	@Override
	public void addPieceToBoard(GamePiece gp) {
		addPieceToBoard(gp, true);
	}

	@Override
	public synchronized void addTerrainToBoard(TerrainPiece tp) {
		addTerrainToBoard(tp, true, true, true);
	}

	public synchronized void addTerrainToBoard(TerrainPiece tp,
			boolean assignId, boolean fireNet, boolean fire) {
		if (tp == null) {
			return;
		}

		try {

			if (tp != null) {
				tp.getAttributes().setBoardId(board.getBoardId());
			}

			if (assignId) {
				assignTerrainId(tp);
			}

			board.addTerrain(tp);

			hashTerrain.put(tp.getAttributes().getId(), tp);

			if (fire) {
				if (fireNet) {
					this.fireTerrainEvent(new TerrainEvent(tp.getAttributes(),
							TerrainEvent.ADD, null, tp.getAttributes()));
				} else {
					this.fireTerrainEvent(new TerrainEvent(tp.getAttributes(),
							TerrainEvent.ADD, null, tp.getAttributes()), false);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Remove a TerrainPiece from the board
	 * 
	 * @param tp
	 *            the terrain piece to be removed
	 */
	@Override
	public void removeTerrainFromBoard(TerrainPiece tp) {
		removeTerrainFromBoard(tp, true, true);
	}

	public void removeTerrainFromBoard(TerrainPiece tp, boolean fireNet,
			boolean fire) {
		if (tp == null) {
			return;
		}

		removeTerrainFromBoardInternal(tp, fireNet, fire);

		// Remove the terrain pieces stacked on the current piece
		java.util.List removePieces = tp.getAttributes().getStackPieceIds();

		for (int i = 0; i < removePieces.size(); i++) {
			TerrainPiece stackedPiece = this
					.getTerrainPiece((String) removePieces.get(i));
			if (stackedPiece != null) {
				removeTerrainFromBoard(stackedPiece, fireNet, fire);
			}
		}
	}

	private synchronized void removeTerrainFromBoardInternal(TerrainPiece tp,
			boolean fireNet, boolean fire) {

		if (tp == null) {
			return;
		}

		board.removeTerrain(tp);

		try {
			hashTerrain.remove(tp.getAttributes().getId());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fire) {
			if (fireNet) {
				this.fireTerrainEvent(new TerrainEvent(tp.getAttributes(),
						TerrainEvent.REMOVE));
			} else {
				this.fireTerrainEvent(new TerrainEvent(tp.getAttributes(),
						TerrainEvent.REMOVE), false);
			}
		}

		tp = null;
	}

	/**
	 * Returns an array of terrain pieces found at the given board location.
	 * 
	 * @param boardLocation
	 *            Location to search for terrain pieces
	 * @return Zero length array or all terrain pieces found at that board
	 *         location
	 */
	@Override
	public TerrainPiece[] getTerrainPiecesAt(BoardLocation boardLocation) {
		Vector v = new Vector();

		// Iterate through all terrain pieces and see if they are at that
		// location
		for (int i = 0; i < hashTerrain.size(); i++) {
			TerrainPiece tp = (TerrainPiece) hashTerrain.getValue(i);
			if (tp.getAttributes().containsBoardLocation(boardLocation)) {
				v.add(tp);
			}
		}

		// Convert collection and return
		return (TerrainPiece[]) v.toArray(new TerrainPiece[v.size()]);
	}

	/**
	 * Places the TerrainPieces of a list whose attribute equals a value into
	 * the results list, or those whose attribute differs if reverse is set.
	 * Checks for the value as null.
	 * 
	 * @param attribute
	 *            TerrainPiece attribute to be checked
	 * @param value
	 *            value to check with the attribute Allows "null"
	 * @param pieces
	 *            list of TerrainPieces to check
	 * @param results
	 *            Used to place pieces that satisfy criteria in
	 */
	protected void findTerrainPieceExistsByAttribute(String attribute,
			Object value, List pieces, List results, boolean reverse) {
		if (pieces == null || results == null) {
			return;
		}

		TerrainPiece p;
		Object o;

		for (int i = 0; i < pieces.size(); i++) {
			p = (TerrainPiece) pieces.get(i);
			o = p.getAttribute(attribute);

			if (value == null) {
				if (reverse) {
					if (o != null) {
						results.add(p);
					}
				} else if (o == null) {
					results.add(p);
				}
			} else if (reverse) {
				if (!value.equals(o)) {
					results.add(p);
				}
			} else if (value.equals(o)) {
				results.add(p);
			}
		}
	}

	/**
	 * Returns a list of TerrainPieces matching the criteria
	 */
	@Override
	public List<TerrainPiece> findTerrainPieceExistsByAttribute(
			String attribute, Object value, boolean reverse) {
		List<TerrainPiece> l = new ArrayList<TerrainPiece>();
		findTerrainPieceExistsByAttribute(attribute, value, board
				.getTerrainPieces(), l, reverse);
		return l;
	}

	/**
	 * Imports the serialize GamePiece object which has been serialized to a
	 * string into the Game Board
	 * 
	 * @param label
	 *            the label of the imported piece
	 * @param s
	 *            a String containing the serialize object
	 * @throws LoadFailedException
	 */
	@Override
	public GamePiece importPieceOnBoard(String label, String s)
			throws LoadFailedException {
		return importPieceOnBoard(null, label, s);
	}

	/**
	 * Imports the serialize GamePiece object which has been serialized to a
	 * string into the Game Board
	 * 
	 * @param label
	 *            the label of the imported piece
	 * @param s
	 *            a String containing the serialize object
	 * @throws LoadFailedException
	 */
	@Override
	public GamePiece importPieceOnBoard(BoardLocation bl, String label,
			String s) throws LoadFailedException {

		GamePiece gp;

		GamePieceAttributes gamePieceAttributes = (GamePieceAttributes) StreamUtil
				.streamStringToObject(s);

		if (gamePieceAttributes == null) {
			throw new LoadFailedException("Problem with reading String");
		}

		gp = GamePlugin.createGamePiece(gamePieceAttributes);

		if (gp == null) {
			throw new LoadFailedException("Problem with create game piece");
		}

		gp.setIsFrozen(true);

		gp.setBoardId(getGameBoard().getBoardId());

		// Modify if same name already exists on board
		if (label != null) {
			gp.setLabel(label);
		} else {
			String baseLabel = gp.getLabel();
			boolean exists = gamePieceExistsByAttribute("Label", gp.getLabel());
			int id = 1;
			if (exists) {
				while (gamePieceExistsByAttribute("Label", baseLabel + "-" + id)) {
					id++;
				}
				gp.setLabel(baseLabel + "-" + id);
			}
		}

		if (bl != null) {
			gp.setBoardLocation(bl);
		}

		gp.setIsFrozen(false);

		addPieceToBoard(gp, gamePieceExistsByAttribute("ID", gp.getID()));

		return gp;
	}

	/**
	 * Moves a GamePiece instance to the discard pile.
	 * 
	 * @param gp
	 *            the gp to be added
	 * @see #assignPieceId(GamePiece)
	 */
	@Override
	public synchronized void addPieceToDiscardPile(GamePiece gp) {
		addPieceToDiscardPile(gp, true, !gp.isFrozen(), true);
	}

	/**
	 * Moves a GamePiece instance to the discard pile. * @param gp the gp to be
	 * added
	 */

	public synchronized void addPieceToDiscardPile(GamePiece gp,
			boolean assignId, boolean fireNet, boolean fire) {

		if (gp == null) {
			return;
		}

		gp.setBoardId(board.getBoardId());
		if (assignId) {
			assignPieceId(gp);
		}

		addToDiscard(gp);

		if (fire) {

			/* Fire a Removed Piece Event */
			if (fireNet) {
				fireBoardEvent(new BoardEvent(board,
						"MsgBoardPcRemoved", Boolean.valueOf(true),
						gp.getAttributeObject()));
			} else {
				fireBoardEvent(new BoardEvent(board,
						"MsgBoardPcRemoved", Boolean.valueOf(true),
						gp.getAttributeObject()), false);
			}
		}
	}

	/**
	 * Assigns a unique ID to a GamePiece instance based on the user ID and the
	 * board's next id.
	 * 
	 * @param gp
	 *            the GamePiece instance to be assigned a new ID
	 */
	protected void assignPieceId(GamePiece gp) {
		int i = 0;

		String id = getNextID();
		while (getPiecePile(id) != 0) {
			id = getNextID();
			i++;
			if (i > 1000) {
				JOptionPane
						.showMessageDialog(
								getGameBoard(),
								"There is a real problem. 1000 attempts have been made without success.",
								"Problem Adding Piece", JOptionPane.ERROR_MESSAGE);
				break;
			}
		}

		gp.setID(id);
	}

	/**
	 * Assigns a unique ID to a TerrainPiece instance based on the user ID and
	 * the board's next terrain id.
	 * 
	 * @param tp
	 *            the TerrainPiece instance to be assigned a new ID
	 */
	protected void assignTerrainId(TerrainPiece tp) {

		int i = 0;

		String id = getTerrainNextId();
		while (getTerrainPiece(id) != null) {
			id = getTerrainNextId();
			i++;
			if (i > 1000) {
				JOptionPane
						.showMessageDialog(
								getGameBoard(),
								"There is a real problem. 1000 attempts have been made without success.",
								"Problem Adding Terrain",
								JOptionPane.ERROR_MESSAGE);
				break;
			}
		}

		tp.getAttributes().setId(id);
	}

	/**
	 * Adds a GamePiece to the discard pile.
	 * 
	 * @param gp
	 *            the GamePiece instance to be added to the discard pile
	 */
	protected void addToDiscard(GamePiece gp) {
		gp.setBoardPile(BoardEvent.DISCARDED_PIECE);
		hashDiscardedPieces.put(gp.getID(), gp);
		board.addToDiscard(gp);
	}

	/**
	 * Remove a GamePiece from the board
	 * 
	 * @param gp
	 *            the GamePiece instance to be removed
	 */
	@Override
	public void removePieceFromBoard(GamePiece gp) {
		removePieceFromBoard(gp, true);
	}

	/**
	 * Moves a GamePiece to another pile
	 * 
	 * @param gp
	 *            the piece that will be moved
	 * @param loc
	 *            the pile where the piece will be moved
	 */
	@Override
	public void movePieceTo(GamePiece gp, int loc) {
		if (gp == null) {
			return;
		}

		if (loc != 2
				&& loc != 4
				&& loc != 1) {
			throw new IllegalArgumentException("The type has a invalid value");
		}

		if (this.getPiecePile(gp.getID()) == loc) { // Already There
			System.out.println("Piece <" + gp.getLabel() + "> is already therre");
			return;
		}

		if (loc == 1) {
			this.movePieceToDiscardPile(gp);
		} else if (loc == 4) {
			this.moveStackPieceToOffBoard(gp);
		} else if (loc == 2) {
			this.moveStackPieceToOnBoard(gp);
		}

	}

	@Override
	public void movePieceToDiscardPile(GamePiece gp) {
		this.removePieceFromBoard(gp, true, true);
	}

	/**
	 * Remove a GamePiece from the board
	 * 
	 * @param gp
	 *            the GamePiece instance to be removed
	 */
	public void removePieceFromBoard(GamePiece gp, boolean fireNet) {
		removePieceFromBoard(gp, fireNet, false);
	}

	/**
	 * Remove a GamePiece from the board
	 * 
	 * @param gp
	 *            the GamePiece instance to be removed
	 * @param toDiscard
	 *            if true put the GamePiece to the discard pile
	 */
	public void removePieceFromBoard(GamePiece gp, boolean fireNet,
			boolean toDiscard) {
		removePieceFromBoard(gp, fireNet, toDiscard, true);
	}

	/**
	 * Remove a GamePiece from the board
	 * 
	 * @param gp
	 *            the GamePiece instance to be removed
	 * @param toDiscard
	 *            if true put the GamePiece to the discard pile
	 */
	public void removePieceFromBoard(GamePiece gp, boolean fireNet,
			boolean toDiscard, boolean fire) {
		removePieceFromBoard(gp, fireNet, toDiscard, fire, false);
	}

	/**
	 * Remove a GamePiece from the board
	 * 
	 * @param gp
	 *            the GamePiece instance to be removed
	 * @param toDiscard
	 *            if true put the GamePiece to the discard pile
	 */
	public void removePieceFromBoard(GamePiece gp, boolean fireNet,
			boolean toDiscard, boolean fire, boolean fromSamePiece) {

		if (gp == null) {
			return;
		}

		removePieceFromBoardInternal(gp, fireNet, toDiscard, fire);

		// Remove stack pieces from the current piece
		java.util.Vector removePieces = gp.getStackPieceIds();

		for (int i = 0; i < removePieces.size(); i++) {
			GamePiece stackedPiece = this.getGamePiece((String) removePieces
					.elementAt(i));

			if (stackedPiece != null) {
				removePieceFromBoard(stackedPiece, false, toDiscard, fire, true);
			}
		}

		if (gp.inStack() && fromSamePiece == false) {
			GamePiece gp_stackPiece = this.getGamePiece(gp
					.getStackPiece());
			if (gp_stackPiece != null) {
				gp_stackPiece.removeFromStack(gp.getID());
				gp.setStackPiece("");
			}
		}
	}

	private synchronized void removePieceFromBoardInternal(GamePiece gp,
			boolean fireNet, boolean toDiscard, boolean fire) {

		if (hashPieces == null) {
			return;
		}

		if (gp == null) {
			return;
		}

		Util.debug("removePieceFromBoard: " + GamePiece.getFormatLine(gp, "iL"));

		board.removePiece(gp);

		if (toDiscard) {
			/* Check to see if it's in discard pile */
			if (isDiscarded(gp.getID())) {
				gp = null;
				return;
			}

			addToDiscard(gp);

		}

		else {
			hashDiscardedPieces.remove(gp.getID());
		}

		try {
			hashOffBoardPieces.remove(gp.getID());
			hashPieces.remove(gp.getID());
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (fire) {
			/* Fire a Removed Piece Event */
			if (fireNet) {
				fireBoardEvent(new BoardEvent(board,
						"MsgBoardPcRemoved", Boolean.valueOf(toDiscard),
						gp.getAttributeObject()));
			} else {
				fireBoardEvent(new BoardEvent(board,
						"MsgBoardPcRemoved", Boolean.valueOf(toDiscard),
						gp.getAttributeObject()), false);
			}
		}

		gp = null;
	}

	/**
	 * Sets a GameUI instance as the user interface to be used by the GUB Client
	 * 
	 * @param gui
	 *            the GUI instance to be used
	 */
	@Override
	public void setGameUI(GameUI gui) {
		this.gui = gui;
	}

	/**
	 * Removes all the GamePiece instances from the list of GamePiece instances
	 */
	@Override
	public void removeAllPieces() {
		this.removeAllPieces(true);
	}

	/**
	 * Removes all the GamePiece instances from the list of GamePiece instances
	 */
	@Override
	public void removeAllPieces(boolean fireNet) {
		if (hashPieces == null) {
			return;
		}
		synchronized (hashPieces) {
			Vector pieces = hashPieces.getValues();

			for (int i = pieces.size() - 1; i >= 0; i--) {
				removePieceFromBoard((GamePiece) pieces.elementAt(i), fireNet);
			}

			// Ensure all references to pieces are gone.
			hashPieces = new OrderedHash();
			hashDiscardedPieces = new OrderedHash();
			hashOffBoardPieces = new OrderedHash();

		}
	}

	/**
	 * Removes all the TerrainPiece instances from the hash table
	 */
	public void removeAllTerrainPieces() {
		this.removeAllTerrainPieces(true);
	}

	/**
	 * Removes all the TerrainPiece instances from the hash table
	 */
	public void removeAllTerrainPieces(boolean fireNet) {
		if (hashTerrain == null) {
			return;
		}
		synchronized (hashTerrain) {
			Vector pieces = hashTerrain.getValues();

			for (int i = pieces.size() - 1; i >= 0; i--) {
				removeTerrainFromBoard((TerrainPiece) pieces.get(i), fireNet,
						true);
			}

			// Ensure all references to pieces are gone.
			hashTerrain = new OrderedHash();
		}
	}

	/**
	 * Remove any pieces which the viewable field is not set to true
	 * 
	 * @param vec
	 *            List of pieces
	 * @return Filtered list of pieces
	 */

	protected final Vector filterShown(Vector vec) {
		int i;
		GamePiece gp;

		Vector tempArray = new Vector();
		for (i = 0; i < vec.size(); i++) {
			gp = (GamePiece) vec.elementAt(i);
			if (gp.isShown()) {
				tempArray.add(gp);
			}
		}

		return tempArray;
	}

	/**
	 * Returns the collection of user GamePiece instances
	 * 
	 * @param filteredShown
	 *            true if only pieces that are shown should be returned, false
	 *            otherwise
	 * @return a Vector of GamePiece instances
	 */
	@Override
	public Vector getMyGamePieces(boolean filteredShown) {

		Vector v = getGamePieces(filteredShown);
		for (int i = 0; i < v.size(); i++) {
			GamePiece gp = (GamePiece) v.elementAt(i);
			if (!gp.isLocalOwner()) {
				v.removeElementAt(i);
				i--;
			}
		}
		return v;
	}

	/**
	 * Returns the collection of pieces not owned by user
	 * 
	 * @param filteredShown
	 *            true if only pieces that are shown should be returned, false
	 *            otherwise
	 * @return a Vector of GamePiece instances
	 */
	@Override
	public Vector getOpponentGamePieces(boolean filteredShown) {
		Vector v = getGamePieces(filteredShown);
		for (int i = 0; i < v.size(); i++) {
			GamePiece gp = (GamePiece) v.elementAt(i);
			if (gp.isLocalOwner()) {
				v.removeElementAt(i);
				i--;
			}
		}
		return v;
	}

	/**
	 * Returns the collection of GamePiece instances on the board
	 * 
	 * @param filterShownOnly
	 *            true if only pieces that are shown should be returned, false
	 *            otherwise
	 * @return a Vector of GamePiece instances
	 */
	@Override
	public Vector<GamePiece> getGamePieces(boolean filterShownOnly) {

		if (hashPieces == null) {
			return new Vector<GamePiece>();
		}

		Vector<GamePiece> vec;

		if (!filterShownOnly) {
			vec = new Vector<GamePiece>();
			vec.addAll(hashPieces.getValues());
		} else {
			vec = filterShown(hashPieces.getValues());
		}

		return vec;
	}

	/**
	 * Returns the collection of off-board GamePiece instances
	 * 
	 * @param filterShownOnly
	 *            true if only pieces that are shown should be returned, false
	 *            otherwise
	 * @return a Vector of GamePiece instances
	 */
	@Override
	public Vector getOffBoardGamePieces(boolean filterShownOnly) {

		Vector vec;

		if (!filterShownOnly) {
			vec = new Vector();
			vec.addAll(hashOffBoardPieces.getValues());
		} else {
			vec = filterShown(hashOffBoardPieces.getValues());
		}

		return vec;
	}

	/**
	 * Returns the collection of discarded GamePiece instances
	 * 
	 * @param filterShownOnly
	 *            true if only pieces that are shown should be returned, false
	 *            otherwise
	 * @return a Vector of GamePiece instances
	 */
	@Override
	public Vector getDiscardedGamePieces(boolean filterShownOnly) {

		Vector vec;

		if (!filterShownOnly) {
			vec = new Vector();
			vec.addAll(hashDiscardedPieces.getValues());
		} else {
			vec = filterShown(hashDiscardedPieces.getValues());
		}

		return vec;
	}

	/**
	 * Places the GamePieces of a Vector whose attribute equals a value into
	 * the results Vector, or those whose attribute differs if reverse is set.
	 * Checks for the value as null.
	 * 
	 * @param attribute
	 *            GamePiece attribute to be checked
	 * @param value
	 *            value to check with the attribute Allows "null"
	 * @param v
	 *            GamePiece Vector to check with
	 * @param notOnBoard
	 *            Used to place pieces that satisfy criteria in
	 * @param flags
	 *            Pass Game Piece by owner (me vs opponent)
	 */
	protected void findGamePieceExistsByAttribute(String attribute,
			Object value, Vector v, Vector notOnBoard, boolean reverse,
			int flags) {
		if (v == null || notOnBoard == null) {
			return;
		}

		Object attribValue;
		GamePiece p;

		for (int i = 0; i < v.size(); i++) {

			p = (GamePiece) v.elementAt(i);

			if (!p.compareFlags(flags, reverse)) {
				continue;
			}

			attribValue = p.getAttribute(attribute);
			if (value == null) {
				if (reverse) {
					if (attribValue != null) {
						notOnBoard.addElement(p);
					}
				} else if (attribValue == null) {
					notOnBoard.addElement(p);
				}
			} else if (reverse) {
				if (!value.equals(attribValue)) {
					notOnBoard.addElement(p);
				}
			} else if (value.equals(attribValue)) {
				notOnBoard.addElement(p);
			}
		}
	}

	/**
	 * Returns a collection of GamePiece instances that match the attribute
	 * 
	 * @param attribute
	 *            the String name of the attribute
	 * @param value
	 *            the value to search for in the class overriding GamePiece
	 * @param flags
	 *            int flags indicating which piece types to allow and disallow
	 */
	@Override
	public Vector findGamePieceExistsByAttribute(String attribute, Object value,
			int flags) {
		// 0x100 reverses the match, 0x18 selects the owner flags
		boolean reverse = (flags & 0x100) == 256;
		int flag = flags & 0x18;
		Vector vec = new Vector();

		// include on board game pieces
		if ((flags & 2) == 2) {
			findGamePieceExistsByAttribute(attribute, value, getGamePieces(false),
					vec, reverse, flag);
		}

		// include offboard game pieces
		if ((flags & 4) == 4) {
			findGamePieceExistsByAttribute(attribute, value,
					getOffBoardGamePieces(false), vec, reverse, flag);
		}

		// include discarded game pieces
		if ((flags & 1) == 1) {
			findGamePieceExistsByAttribute(attribute, value,
					getDiscardedGamePieces(false), vec, reverse, flag);
		}

		return vec;
	}

	/**
	 * Returns a filtered list of GamePiece instances given an array of GamePiece
	 * instances.
	 * 
	 * @param gps
	 *            the GamePiece instances to search
	 * @param attribute
	 *            the attribute name to search against
	 * @param value
	 *            the value to match
	 */
	@Override
	public Vector filterGamePiecesByAttribute(GamePiece[] gps, String attribute,
			Object value) {
		Object tempObject;

		Vector vec = new Vector();
		for (int i = 0; i < gps.length; i++) {
			tempObject = gps[i].getAttribute(attribute);
			if (tempObject != null && tempObject.equals(value)) {
				vec.add(gps[i]);
			}
		}

		return vec;
	}

	/**
	 * Returns a filtered list of GamePiece instances given an array of GamePiece
	 * instances and a specific filter
	 * 
	 * @param gps
	 *            the GamePiece instances to search
	 * @param filter
	 *            The filter to use on the results
	 */
	@Override
	public Vector filterGamePiecesByFilter(GamePiece[] gps, Filter filter) {
		Vector vec = new Vector();
		for (int i = 0; i < gps.length; i++) {
			try {
				if (filter.isSelected(gps[i])) {
					vec.add(gps[i]);
				}
			} catch (Exception ex) {
				System.err.println("Filter " + filter.toString()
						+ "was unable to process game piece "
						+ gps[i].toString());
				ex.printStackTrace();
			}
		}

		return vec;
	}

	/**
	 * Returns a collection of GamePiece instances owned by a given user
	 * 
	 * @param id
	 *            the user's identification as a String
	 */
	@Override
	public Vector findGamePiecesByOwner(String id, int flags) {
		if (id == null) {
			return null;
		}
		return findGamePieceExistsByAttribute("owner", id, flags);
	}

	/**
	 * Places the GamePieces of a Vector that belong to a group into the
	 * results Vector, or those that don't if reverse is set. A null group
	 * matches pieces without any group.
	 * 
	 * @param sGroup
	 *            the group type to match
	 * @param v
	 *            the GamePiece instances to search
	 * @param notOnBoard
	 *            Used to place pieces that satisfy criteria in
	 * @param reverse
	 *            flag to reverse the logic
	 * @param flags
	 *            Pass Game Piece by owner (me vs opponent)
	 */
	protected void findGamePieceExistsByGroup(String sGroup, Vector v,
			Vector notOnBoard, boolean reverse, int flags) {
		if (v == null || notOnBoard == null) {
			return;
		}

		GamePiece p;

		for (int i = 0; i < v.size(); i++) {
			p = (GamePiece) v.elementAt(i);

			if (!p.compareFlags(flags, reverse))
				continue;

			if (sGroup == null) {
				Vector groups = p.getGroups();
				if (reverse) {
					if (groups.size() > 0) {
						notOnBoard.addElement(p);
					}
				} else if (groups.size() == 0) {
					notOnBoard.addElement(p);
				}

				groups = null;

			} else if (reverse) {
				if (!p.isPartOfGroup(sGroup)) {
					notOnBoard.addElement(p);
				}
			} else if (p.isPartOfGroup(sGroup)) {
				notOnBoard.addElement(p);
			}
		}
	}

	/**
	 * Get Game Piece by Group
	 * 
	 * @param group
	 *            Group to match
	 * @param flags
	 *            Matching Flags
	 */
	@Override
	public Vector findGamePieceExistsByGroup(String group, int flags) {
		// 0x100 reverses the match, 0x18 selects the owner flags
		boolean reverse = (flags & 0x100) == 256;
		int flag = flags & 0x18;
		Vector vec = new Vector();

		// include on board game pieces
		if ((flags & 2) == 2) {
			findGamePieceExistsByGroup(group, getGamePieces(false), vec,
					reverse, flag);
		}

		// include offboard game pieces
		if ((flags & 4) == 4) {
			findGamePieceExistsByGroup(group, getOffBoardGamePieces(false), vec,
					reverse, flag);
		}

		// include discarded game pieces
		if ((flags & 1) == 1) {
			findGamePieceExistsByGroup(group, getDiscardedGamePieces(false), vec,
					reverse, flag);
		}

		return vec;
	}

	/**
	 * Collects the group names of pieces
	 * 
	 * @param p
	 *            pieces to search on
	 * @param notOnBoard
	 *            Vector of Strings the names are added to
	 */

	public void getGroupNames(Vector p, Vector notOnBoard) {
		if (p == null || notOnBoard == null) {
			return;
		}
		Vector v;

		for (int i = 0; i < p.size(); i++) {
			v = ((GamePiece) p.elementAt(i)).getGroups();
			for (int j = 0; j < v.size(); j++) {
				if (!notOnBoard.contains(v.elementAt(j))) {
					notOnBoard.addElement(v.elementAt(j));
				}
			}
			v = null;
		}
	}

	/**
	 * Gets group names of pieces
	 * 
	 * @param flags
	 *            piles to search on Returns a vectors of Strings
	 */
	@Override
	public Vector getGroupNames(int flags) {
		Vector vec = new Vector();

		// include on board game pieces
		if ((flags & 2) == 2) {
			getGroupNames(getGamePieces(false), vec);
		}

		// include offboard game pieces
		if ((flags & 4) == 4) {
			getGroupNames(getOffBoardGamePieces(false), vec);
		}

		// include discarded game pieces
		if ((flags & 1) == 1) {
			getGroupNames(getDiscardedGamePieces(false), vec);
		}

		return vec;
	}

	@Override
	public Vector getGamePieceOwners() {
		int i;
		String owner;
		GamePiece p;

		Vector list = new Vector();
		Vector v = this.getGamePieces(false);

		for (i = 0; i < v.size(); i++) {
			p = (GamePiece) v.elementAt(i);
			owner = p.getOwner();
			if (!list.contains(owner)) {
				list.addElement(owner);
			}
		}
		return list;
	}

	/**
	 * Returns true if search criteria for the attribute name and value is found
	 * in a collection of GamePiece instances.
	 * 
	 * @param attribute
	 *            the attribute name to search against
	 * @param value
	 *            the value to match as a String
	 * @param v
	 *            the collection of GamePiece instances
	 */
	protected boolean gamePieceExistsByAttribute(String attribute, String value,
			Vector v) {
		if (v == null) {
			return false;
		}
		for (int i = 0; i < v.size(); i++) {
			Object temp = ((GamePiece) v.elementAt(i)).getAttribute(attribute);

			if (value == null) {
				if (temp == null) {
					return true;
				}
			} else {
				if (value.equals(temp)) {
					return true;
				}
			}

		}

		return false;

	}

	/**
	 * Returns true if search criteria for the attribute name and value is found
	 * in any collection.
	 * 
	 * @param attribute
	 *            the attribute name to search against
	 * @param value
	 *            the value to match as a String
	 */
	@Override
	public boolean gamePieceExistsByAttribute(String attribute, String value) {
		if (gamePieceExistsByAttribute(attribute, value, getGamePieces(false))) {
			return true;
		}

		if (gamePieceExistsByAttribute(attribute, value,
				getOffBoardGamePieces(false))) {
			return true;
		}

		if (gamePieceExistsByAttribute(attribute, value,
				getDiscardedGamePieces(false))) {
			return true;
		}

		return false;
	}

	/**
	 * Checks all GamePiece instances for ownership to determine if the user may
	 * have a piece on the board
	 * 
	 * @param user
	 *            the user to search for
	 * @see #gamePieceExistsByAttribute(String,String)
	 */
	@Override
	public boolean doesUserHaveAnyGamePieces(String user) {
		if (user == null)
			return false;
		return gamePieceExistsByAttribute("owner", user);
	}

	@Override
	public void createTeam(String teamName) {
		Team team = new Team(teamName);
		team.setValue(new ArrayList());
		addBoardListEntry(team, true, true);
		plugin.sendMessage("Team " + teamName + " has been created.",
				"Event Log");

	}

	@Override
	public void addToTeam(String teamName, String name) {
		Team temp = new Team(teamName);
		Team v = (Team) getGameBoard().getBoardListEntry(temp.getUniqueId());
		if (v == null) {
			return;
		}

		List l = new ArrayList();
		l.addAll(v.getPlayerList());

		if (l.contains(name) == false) {
			l.add(name);
			updateBoardListEntry(v.getUniqueId(), l);
			plugin.sendMessage("Player " + name + " has been added to team "
					+ v + ".", "Event Log");
		}

	}

	@Override
	public void removeFromTeam(String teamName, String name) {
		Team temp = new Team(teamName);
		Team v = (Team) getGameBoard().getBoardListEntry(temp.getUniqueId());
		if (v == null) {
			return;
		}

		List l = new ArrayList();
		l.addAll(v.getPlayerList());

		if (l.contains(name) == true) {
			l.remove(name);
			updateBoardListEntry(v.getUniqueId(), l);
			plugin.sendMessage("Player " + name + " has been removed from team "
					+ v + ".", "Event Log");
		}

	}

	@Override
	public void updateTeam(Team team) {
		fireBoardEvent(new BoardEvent(board,
				"MsgBoardUpdateTeam", team, null));
	}

	@Override
	public void removeTeam(String teamName) {
		removeBoardListEntry(new BoardListEntry("Team", teamName)
				.getUniqueId());
		plugin.sendMessage("Team " + teamName + " has been removed.",
				"Event Log");
	}

	@Override
	public boolean restoreGame() {
		if (getGamePanel() != null) {
			return getGamePanel().restoreGame();
		}
		return false;
	}

	/**
	 * Returns the filename of the current game type directory
	 */
	@Override
	public String getGameFilename() {

		if (strCurrentGameFile == null) {
			strCurrentGameFile = GUB.getGUB().getUserInfoProp(
					getGamePlugin().getPluginId() + ".defaultDir", null);
			if (strCurrentGameFile != null
					&& new File(strCurrentGameFile).exists() == false) {
				strCurrentGameFile = null;
			}

			if (strCurrentGameFile == null) {
				strCurrentGameFile = GUB.getGUB().getProperties().getProperty(
						"data.dir",
						System.getProperty("user.home", "."));
			}
		}

		if (new File(strCurrentGameFile).isDirectory() == true) {
			return strCurrentGameFile + File.separator + ".";
		} else {
			return strCurrentGameFile;
		}

	}

	/**
	 * Sets the filename for the current game type directory
	 */
	@Override
	public void setGameFilename(String filename) {
		strCurrentGameFile = filename;

		if (filename != null) {
			GUB.getGUB().setUserInfoProp(
					getGamePlugin().getPluginId() + ".defaultDir",
					new File(strCurrentGameFile).getParent());
		}
	}

	/**
	 * Returns the filename of the image directory
	 */
	@Override
	public String getGameImageFilename() {

		if (strCurrentGameImageFile == null) {
			strCurrentGameImageFile = GUB.getGUB().getUserInfoProp(
					getGamePlugin().getPluginId() + ".defaultImageDir", null);

			if (strCurrentGameImageFile == null) {
				strCurrentGameImageFile = GUB.getGUB().getProperties()
						.getProperty("data.dir", ".");
			}
		}

		return strCurrentGameImageFile;
	}

	/**
	 * Sets the filename for the current image directory
	 */
	@Override
	public void setGameImageFilename(String filename) {
		this.strCurrentGameImageFile = filename;

		if (filename != null) {
			GUB.getGUB().setUserInfoProp(
					getGamePlugin().getPluginId() + ".defaultImageDir",
					new File(strCurrentGameImageFile).getParent());
		}
	}

	/**
	 * Returns current game state as JSON String
	 */
	@Override
	public String saveJsonGame() {
		getGameBoard().saveStyles();
		return JsonWriter.objectToJson(getGameBoard()
				.getBoardAttributeObject());
	}

	/**
	 * Save game in Json formated file, not supported
	 * @param file
	 * @throws IOException
	 */
	@Override
	public void saveJsonGameFile(String file) throws IOException {
		getGameBoard().saveStyles();
		getGameBoard().getBoardAttributeObject();

		throw new IOException("Not Supported");

	}

	/**
	 * Returns the current game state as Serialize String
	 */
	@Override
	public String saveGame() {
		getGameBoard().saveStyles();
		return StreamUtil.streamObjectToString(getGameBoard()
				.getBoardAttributeObject());
	}

	/**
	 * Saves current game to file name as Serialize file
	 */
	@Override
	public void saveGameFile(String filename) throws IOException {
		getGameBoard().saveStyles();
		StreamUtil.streamObjectToFile(getGameBoard().getBoardAttributeObject(),
				filename, false);
	}

	/**
	 * Loads current game based on transferred object
	 */
	@Override
	public void loadGame(GameBoardAttributes oo, boolean newGame) {
		boolean disableNetEvent = isDisableNetEventProcessing();

		if (oo == null) {
			return;
		}

		try {

			setDisableNetEventProcessing(true);

			if (newGame) {
				// Wipe Everything from Other Clients
				BoardEvent be2 = new BoardEvent(board,
						"MsgBoardPcWipe", null, null);
				this.fireBoardEvent(be2);
			}

			removeAllPieces(false);
			removeAllTerrainPieces(false);

			/*
			 * Unregister controller before loading game
			 */
			GUB.getGUB().removeGameController(getBoardId());

			oo.loaded(this);

			getGameBoard().setBoardAttributeObject(oo);

			/*
			 * Register controller after loading game
			 */

			GUB.getGUB().addGameController(this);

			System.out.println("Loading Game (Start):");

			System.out.println("On Board Pieces:");
			System.out.println("Game Master:" + oo.getGameOwner());

			oo.convertSharedAttributes();

			/* Retrieve Game Pieces from File */
			Vector vec = oo.createGamePiecesFromAttributes(2);
			if (vec != null) {
				for (int i = 0; i < vec.size(); i++) {
					GamePiece gp;
					gp = (GamePiece) vec.elementAt(i);
					hashPieces.put(gp.getID(), gp);

					board.addPiece(gp);
					gp.preLoadImage();
				}

				for (int i = 0; i < vec.size(); i++) {
					GamePiece gp;
					gp = (GamePiece) vec.elementAt(i);
					if (gp.getDepth() == 0) {
						gp.moveToFront();
					}
				}
			}
			vec = null;

			System.out.println("Off Board Pieces:");

			vec = oo.createGamePiecesFromAttributes(4);
			if (vec != null) {
				for (int i = 0; i < vec.size(); i++) {
					GamePiece gp;
					gp = (GamePiece) vec.elementAt(i);
					System.out.println("ID = <" + gp.getID() + "> Label = "
							+ gp.getLabel() + ", class = "
							+ gp.getClass().getName());

					hashOffBoardPieces.put(gp.getID(), gp);
					board.addOffBoard(gp);
				}
			}
			vec = null;

			System.out.println("Discarded Board Pieces:");

			vec = oo.createGamePiecesFromAttributes(1);
			if (vec != null) {
				for (int i = 0; i < vec.size(); i++) {
					GamePiece gp;
					gp = (GamePiece) vec.elementAt(i);

					System.out.println("ID = <" + gp.getID() + "> Label = "
							+ gp.getLabel() + ", class = "
							+ gp.getClass().getName());

					hashDiscardedPieces.put(gp.getID(), gp);
					board.addToDiscard(gp);
				}
			}
			vec = null;

			List terrain = oo.createTerrainPiecesFromAttributes();

			for (int i = 0; i < terrain.size(); i++) {
				TerrainPiece tp = (TerrainPiece) terrain.get(i);
				if (hashTerrain.containsKey(tp.getAttributes().getId()) == false) {
					hashTerrain.put(tp.getAttributes().getId(), tp);
				}
				board.addTerrain(tp);
			}

			System.out.println("Loading Game (End):");

			/* Create Alarm Entries */

			if (this.getAlarmController() != null) {
				this.getAlarmController().unregisterAlarms();
				this.getAlarmController().registerAlarms();
			}

			/* Fire a Loaded Game Event */
			BoardEvent be = new BoardEvent(board, "MsgBoardLoaded",
					null, null);
			this.fireBoardEvent(be);

			/* Sync Pieces rather than sending fire loaded event */
			syncAllPieces(newGame);
			syncBoardAttributes();
			syncLogEntries();

		}
		finally {
			setDisableNetEventProcessing(disableNetEvent);
		}
	}

	/**
	 * Loads current game from Json String
	 * @param s
	 * @throws LoadFailedException
	 */
	@Override
	public void loadJsonGame(String s, boolean newGame)
			throws LoadFailedException {
		GameBoardAttributes oo;

		StringBuffer sb = new StringBuffer(s);

		StringBuffer sbF = new StringBuffer();

		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);

			// Only line breaks go; spaces inside text values stay.
			if (c == '\n' || c == '\r') {
				continue;
			}
			sbF.append(c);
		}

		/* Ensure GUB Plugin Class Loader Is Used */
		Thread.currentThread().setContextClassLoader(
				GUB.getPluginClassLoader().getLoader());

		oo = (GameBoardAttributes) JsonReader.jsonToJava(sbF.toString());

		if (oo == null) {
			throw new LoadFailedException();
		}

		this.loadGame(oo, newGame);

	}

	/**
	 * Loads current game from Json File
	 * @param filename
	 * @throws LoadFailedException
	 */
	@Override
	public void loadJsonGameFile(String filename, boolean newGame)
			throws LoadFailedException {

		try {
			StringBuffer b = ReaderUtil.readFileIntoBuffer(filename);
			loadJsonGame(b.toString(), newGame);

		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
			throw new LoadFailedException();
		} catch (Throwable t) {
			t.printStackTrace();
			throw new LoadFailedException();
		}

	}

	/**
	 * Load Serialize game from String data, newGame indicates if the master is
	 * sending the state to all players
	 */

	@Override
	public void loadGame(String s, boolean newGame) throws LoadFailedException {

		GameBoardAttributes oo;

		StringBuilder sb = new StringBuilder(s);

		StringBuffer sbF = new StringBuffer();

		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);

			if (Character.isSpace(c) == true) {
				continue;
			}
			sbF.append(c);
		}

		oo = (GameBoardAttributes) StreamUtil.streamStringBufferToObject(sbF);

		if (oo == null) {
			throw new LoadFailedException();
		}

		this.loadGame(oo, newGame);

	}

	/**
	 * Loads current game from Serialize file
	 * @param filename
	 * @throws LoadFailedException
	 */
	@Override
	public void loadGameFile(String filename, boolean newGame)
			throws LoadFailedException {

		GameBoardAttributes oo;

		try {

			oo = (GameBoardAttributes) StreamUtil.streamFileToObject(filename, false);

			this.loadGame(oo, newGame);

		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new LoadFailedException();
		}

		catch (Throwable t) {
			t.printStackTrace();
			throw new LoadFailedException();
		}

	}

	/**
	 * Initializes a GUBPlugin with the given plugin as a Class name
	 * 
	 * @param name
	 *            the class name of the plugin
	 */
	public void plugin(String name) {
		plugin(null, name);
	}

	/**
	 * Initializes a GUBPlugin from a class name in the given tab
	 * 
	 * @param strTabName
	 *            the name of the tab
	 * @param className
	 *            the class name of the plugin
	 */
	@Override
	public void plugin(String strTabName, String className) {
		console("Request to plug in " + className + " in tab " + strTabName);

		if (className == null) {
			return;
		}

		GUBPlugin tempPlug = null;
		Class c = null;

		try {
			c = Util.loadClass(className);
			try {
				tempPlug = (GUBPlugin) c.newInstance();
			} catch (ClassCastException e) {
				fireGenericMessage(
						"MsgError",
						"Error plugging in a copy of class <"
								+ className
								+ ">! It is not a GUBPlugin object.");
				return;
			}

		} catch (ClassNotFoundException | InstantiationException
				| IllegalAccessException e) {
			fireGenericMessage("MsgError", "Error plugging in class <"
					+ className + ">! " + e.toString());
		}

		c = null;

		if (tempPlug == null) {
			return;
		}

		if (strTabName != null) {
			tempPlug.setTabName(strTabName);
		}

		plugin(tempPlug);
	}

	/**
	 * Initializes a GUBPlugin
	 * 
	 * @param plugin
	 *            the plugin to initiate
	 */
	@Override
	public void plugin(GUBPlugin plugin) {
		if (plugin == null) {
			return;
		}

		plugin.addPluginListener(this);
		gui.plugin(plugin);
		plugin.plugin(this);
	}

	@Override
	public void unplug(GUBPlugin plugin) {
		fireGenericMessage("MsgPluginRequestUnplug",
				"Unpluging request " + plugin.getName());
		plugin.removePluginListener(this);
		gui.unplug(plugin);
		plugin.unplug();
		plugin = null;
		System.gc();
	}

	/**
	 * Unloads and removes resources no longer needed.
	 * 
	 * @see GUBPlugin#unplug()
	 */
	@Override
	public void cleanUp() {
		pieceListeners.clear();
		pieceListeners = null;
		boardListeners.clear();
		boardListeners = null;
		gamePluginListeners.clear();
		gamePluginListeners = null;
		pluginListeners.clear();
		genericListeners.clear();
		logEntryListeners.clear();
		personalLog = null;
		personalNotes = null;

		board.cleanUp();

		if (rec != null) {
			rec.disconnect();
		}
		rec = null;

		cleanUpPieces(hashPieces);
		hashPieces = null;
		cleanUpPieces(hashDiscardedPieces);
		cleanUpPieces(hashOffBoardPieces);

		eventsNoNetwork.clear();
		eventsNoNetwork = null;

		props = null;

		if (images != null) {
			images.cleanUp();
		}
		images = null;
	}

	protected static void cleanUpPieces(OrderedHash hash) {
		if (hash == null) {
			return;
		}
		Vector val = hash.getValues();
		for (int i = 0; i < val.size(); i++) {
			GamePiece gp = (GamePiece) val.elementAt(i);
			gp.cleanUp();
			gp = null;
		}
		hash.clear();
		hash.trimToSize();
		val = null;
	}

	/**
	 * Retrieves the current user name.
	 * 
	 * @return the user name as a String
	 */

	public String getIDBase() {
		if (GUB.getGUB() == null)
			return "nobody";

		return GUB.getGUB().getUserName();
	}

	/**
	 * Retrieves next unique ID
	 * 
	 * @return the unique ID as a String
	 */
	private synchronized String getNextID() {
		return getIDBase() + ":" + board.getNextId();
	}

	/**
	 * Retrieves the base of terrain ids built from the current user name.
	 * 
	 * @return the terrain id base as a String
	 */

	public String getTerrainIdBase() {
		if (GUB.getGUB() == null)
			return "nobody:terrain";

		return GUB.getGUB().getUserName() + ":terrain";
	}

	/**
	 * Retrieves next unique terrain ID
	 * 
	 * @return the unique ID as a String
	 */
	private synchronized String getTerrainNextId() {
		return getTerrainIdBase() + ":" + board.getTerrainNextId();
	}

	public void syncBoardList(BoardListEntryEvent bh) {

		/* BoardList Events (ie. BoardHash) */
		if (bh.getType().equals(BoardListEntryEvent.ITEM_UPDATE)) {
			BoardListEntry hte = board.getBoardListEntry(bh
					.getId());

			if (hte != null) {
				hte.setValue(bh.getNewValue());
			}

		} else if (bh.getType().equals(BoardListEntryEvent.ITEM_ADD)) {
			this.getGameBoard().addBoardListEntry((BoardListEntry) bh.getNewValue());

		} else if (bh.getType().equals(BoardListEntryEvent.ITEM_REMOVE)) {
			this.getGameBoard().removeBoardListEntry(bh.getId());
		}

	}

	/**
	 * Process a synchronized message containing a log entry
	 */
	public void syncLog(LogEntryEvent ble) {
		/* Personal Log Events */
		if (ble.getType().equals(LogEntryEvent.LOG_UPDATE)) {

			EventLog.Entry hte = getLogEntry(ble.getId());

			System.out.println("syncLog (Update): " + ble.getId() + " attrib = "
					+ ble.getAttribute() + " value = " + ble.getNewValue());

			if (hte != null) {
				updateLogEntry(ble.getId(), ble.getAttribute(), ble
						.getNewValue(), false, false);
			}

		} else if (ble.getType().equals(LogEntryEvent.LOG_ADD)) {

			EventLog.Entry ne = getLogEntry(ble.getId());

			if (ne != null) {
				return;
			}

			EventLog.Entry oe = (EventLog.Entry) ble.getObject();

			this.addLogEntry(oe, false, false);

		} else if (ble.getType().equals(LogEntryEvent.LOG_REMOVE)) {
			EventLog.Entry ne = getLogEntry(ble.getId());

			// Nothing to delete if the entry is unknown here
			if (ne == null) {
				return;
			}

			this.deleteLogEntry(ble.getId(), false, false);
		}

	}

	/**
	 * Process a synchronized message containing a piece attribute
	 */
	public void syncPiece(PieceEvent pe) {

		/* Piece Events */
		if (pe.getType().equals(PieceEvent.PIECE_UPDATE)
				|| pe.getType().equals(PieceEvent.PIECE_CHANGE)) {
			GamePieceAttributes bao;

			GamePiece gp = getGamePiece(pe.getId());

			Util.debug("Piece Update Event: Id = " + pe.getId()
					+ " Attribute = " + pe.getAttribute());

			if (gp == null) {
				/* Serious Problem */
				this.console("Serious problem attribute object is null");
				return;
			}

			bao = gp.getAttributeObject();

			if ("Depth".equals(pe.getAttribute()) && !isPlayingBack()) {
				return; // Ignore depth changes except on playback
			}

			/* Will Propogate Changes to Controller */
			bao.setAttribute(pe.getAttribute(), pe.getNewValue(),
					false); // Don't fire

			gp.changePiece(pe);

		}

		/* Whole Piece Updated */

		else if (pe.getType().equals(PieceEvent.PIECE_UPDATE_ALL)) {

			GamePiece gp = getGamePiece(pe.getId());

			Util.debug("Piece Update All Event: Id = " + pe.getId());

			if (gp == null) {
				/* Serious Problem */
				this.console("Serious problem attribute object is null");
				return;
			}

			gp.setIsFrozen(true);
			gp.setAttributeObject((GamePieceAttributes) pe.getNewValue());
			gp.setIsFrozen(false);

			gp.changePiece(pe);

		}

		/* Removed Piece Event */
		else if (PieceEvent.PIECE_REMOVE.equals(pe.getType())) {
			GamePiece gp = this.getGamePiece(pe.getId());
			if (gp != null) {
				BoardEvent bo = new BoardEvent(this.getGameBoard(),
						"MsgBoardPcRemoved", Boolean.valueOf(true),
						gp.getAttributeObject());
				this.syncBoard(bo);
			}

		}

		else if (PieceEvent.PIECE_ADD.equals(pe.getType())) {
			BoardEvent be = new BoardEvent(this.getGameBoard(),
					"MsgBoardPcReAdded", (Integer) pe
							.getParameter(), pe.getObject());
			this.syncBoard(be);

		}

	}

	/**
	 * Process a synchronized message containing a board attribute
	 */
	public void syncBoard(BoardEvent event) {
		if (event == null) {
			this.console("Msg is null");
			return;
		}

		/* Piece Events Objects Added */
		if (event.getType().equals("MsgBoardPcReAdded")) {

			GamePieceAttributes bao = (GamePieceAttributes) event.getObject();
			Integer pm = (Integer) event.getParameter();

			if (bao == null || pm == null) {
				this.console("Serious problem attribute object is null");
				return;
			}

			GamePiece gp = getGamePiece(bao.getID());

			if (gp != null) {
				return; // Already added from sync events
			}

			Util.debug("ReAdd Piece Event: Id = " + bao.getID());

			gp = GamePlugin.createGamePiece(bao);

			gp.setIsFrozen(true); // Freeze Object

			if (pm.intValue() == BoardEvent.ONBOARD_PIECE) {
				addPieceToBoard(gp, false);
			} else if (pm.intValue() == BoardEvent.OFFBOARD_PIECE) {
				addPieceOffBoard(gp, false);
			} else if (pm.intValue() == BoardEvent.DISCARDED_PIECE) {
				addToDiscard(gp);
			}

			bao = null;

			gp.setIsFrozen(false); // Thaw Object

		} else if (event.getType().equals("MsgBoardPcAdded")) {
			GamePieceAttributes bao = (GamePieceAttributes) event.getObject();
			Boolean offBoard = (Boolean) event.getParameter();

			if (bao == null || offBoard == null) {
				this.console("Serious problem attribute object is null");
				return;
			}

			GamePiece gp = getGamePiece(bao.getID());

			if (gp != null) {
				console("Piece already exists");
				return;
			}

			gp = GamePlugin.createGamePiece(bao);

			gp.setIsFrozen(true);

			this.addPieceToBoard(gp, false, false, offBoard.booleanValue(),
					false);

			gp.setIsFrozen(false);

		} else if (event.getType().equals("MsgBoardPcRemoved")) {
			GamePieceAttributes bao = (GamePieceAttributes) event.getObject();
			Boolean dpFlag = (Boolean) event.getOldValue();

			if (bao == null) {
				this.console("Serious problem attribute object is null");
				return;
			}

			GamePiece gp = getGamePiece(bao.getID());

			if (gp == null) {
				this.console("Piece already removed");
				return;
			}

			removePieceFromBoard(gp, false, dpFlag.booleanValue(), false);

			console("Sync: Removing " + gp.getID());
			gp = null;

		} else if (event.getType().equals("MsgBoardPcResync")) {

			if (this.getGamePlugin().isInPlayerMode()) {
				syncTerrain();
				syncBoardLists();
			}

			syncAllPieces(false);

			if (this.getGamePlugin().isInPlayerMode()) {
				syncBoardAttributes();
				syncLogEntries();
			}
		} else if (event.getType().equals("MsgBoardPcWipe")) {
			System.out.println("Wipe All Objects.");
			this.removeAllPieces(false);
			this.removeAllTerrainPieces(false);
			this.removeAllBoardListEntries();
			this.removeAllLogEntries();
		}

	}

	/**
	 * Writes message to console
	 */
	private void console(String s) {
		Util.debug(s);
	}

	/**
	 * Returns reference to GUB instance
	 */
	public static GUB getGUB() {
		return GUB.getGUB();
	}

	/**
	 * Returns reference to the game board
	 */
	public GameBoard getGameBoard(String gameBoardId) {
		return board;
	}

	@Override
	public void quitGame() {

	}

	@Override
	public Object getGameBoardAttribute(String name, Object defaultValue) {
		return getGameBoard().getBoardAttributeObject().getProperty(name,
				defaultValue);

	}

	@Override
	public void setGameBoardAttribute(String name, Object value) {
		getGameBoard().getBoardAttributeObject().setProperty(name, value);
	}

	/**
	 * Returns the filename of the SVG directory
	 */
	@Override
	public String getGameSVGFilename() {
		if (strCurrentGameSVGFile == null) {
			strCurrentGameSVGFile = GUB.getGUB().getUserInfoProp(
					getGamePlugin().getPluginId() + ".defaultImageDir", null);

			if (strCurrentGameSVGFile == null) {
				strCurrentGameSVGFile = GUB.getGUB().getProperties()
						.getProperty("data.dir", ".");
			}
		}

		return strCurrentGameSVGFile;
	}

	/**
	 * Sets the filename for the current SVG directory
	 */
	@Override
	public void setGameSVGFilename(String filename) {
		this.strCurrentGameSVGFile = filename;

		if (filename != null) {
			GUB.getGUB().setUserInfoProp(
					getGamePlugin().getPluginId() + ".defaultImageDir",
					new File(this.strCurrentGameSVGFile).getParent());
		}
	}

	class RepaintBoard implements Runnable {

		@Override
		public void run() {
			board.repaint();
		}
	}

	/* Used or Removing a Piece Listeners when a piece is removed from the board */
	static class FilteredPieceListener {
		String id;
		PieceListener pl;

		/**
		 * Construct Filtered Piece Listener Wrapper
		 * 
		 * @param id
		 *            - Piece ID to match, if null matches all
		 * @param pl
		 *            - Piece Listener
		 */
		public FilteredPieceListener(String id, PieceListener pl) {
			this.pl = pl;
			this.id = id;
		}

		public FilteredPieceListener(PieceListener pl) {
			this(null, pl);
		}

		public String getId() {
			return id;
		}

		public void firePieceEvent(PieceEvent e) {
			if (pl == null) {
				return;
			}

			if (id == null) {
				pl.pieceEvent(e);
				return;
			}

			if (id.equals(e.getId())) {
				pl.pieceEvent(e);
			}
		}

		@Override
		public boolean equals(Object o) {
			if (o == null) {
				return false;
			}
			if (o instanceof PieceListener) {
				if (pl == (PieceListener) o) {
					return true;
				} else {
					return false;
				}
			}

			if (o instanceof FilteredPieceListener) {
				FilteredPieceListener fpl = (FilteredPieceListener) o;
				if (fpl.pl == pl) {
					return true;
				}
			}

			return false;
		}

	}

}
