/*
 * Implements the main board view: it draws the map, pieces, hex range rings and piece trails, and
 * places itself in a panel with a scroll pane, an off-board piece list and an action bar. Nearly
 * every visual setting is written both to the base board and to the GameBoardAttributes object, so
 * saving and restoring the attributes reproduces the view. The class listens to the GameController
 * for piece, board, plugin, message and terrain events and keeps the display and mini maps in step
 * with them. It also holds the selection, which is a list plus an optional current piece, and the
 * function-key selection groups, which are stored as attribute properties. Shared settings such as
 * board size and overlay file are broadcast as MsgBoardSetAttribute events and applied on receipt
 * through updateSharedAttribute.
 */
package gub.board;

import gub.GUB;
import gub.GUBUI;
import gub.GameController;
import gub.GameFrame;
import gub.GamePanel;
import gub.Util;
import gub.board.eventlog.EventLog;
import gub.board.list.BoardListEntry;
import gub.board.rtracker.RangeTrackerDlg;
import gub.event.BoardEvent;
import gub.event.BoardListener;
import gub.event.GamePluginEvent;
import gub.event.GamePluginListener;
import gub.event.GenericMessageEvent;
import gub.event.GenericMessageListener;
import gub.event.PieceEvent;
import gub.event.PieceListener;
import gub.event.TerrainEvent;
import gub.event.TerrainListener;
import gub.gd.GameDefinition;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gp.GamePieceListManager;
import gub.gp.filter.Filter;
import gub.plugins.game.GamePlugin;
import gub.team.TeamMenu;
import gub.tp.TerrainPiece;
import gub.tp.TerrainPieceAttributes;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

import pd.pfranz.map.BoardLocation;
import pd.pfranz.map.MapOverlay;
import pd.pfranz.map.hex.HexMap;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.util.HexMapUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;

/**
 * 
 * The gameboard is the main UI panel for displaying the board 
 * 
 */
public class GameBoard extends BaseGameBoard implements PropertyChangeListener,PieceListener,BoardListener,GamePluginListener,
GenericMessageListener,ActionListener,
FocusListener,
TerrainListener {
	/**
	 * Image style chosen through setStyle; the board repaints only when a different value is set.
	 */
	protected int imageStyle;
	
	/**
	 * Prefix of the mode-switch commands; the mode name follows it, so
	 * "ACTION_SWITCH_TO_MODE_Player" selects mode "Player" once actionPerformed strips the prefix.
	 */
	public static final String ACTION_SWITCH_TO_MODE = "ACTION_SWITCH_TO_MODE_";
	/**
	 * Copy, paste and delete are matched by exact string equality in actionPerformed.
	 */
	public static final String ACTION_COPY = "ACTION_COPY";
	public static final String ACTION_PASTE = "ACTION_PASTE";
	public static final String ACTION_DELETE = "ACTION_DELETE";
	
	public static final short NO_CAPTURE = 0;
	public static final short CAPTURE_IMAGE = 1;
	public static final short CAPTURE_SVG = 2;
	public static final short CAPTURE_PRINT = 3;
	
	/**
	 * Prefix for plain function-key selection; the zero-based key index is appended, so F7 (VK_F1
	 * + 6) becomes "ACTION_TABLE_F6". The _SET variant, bound to Ctrl, stores the current
	 * selection into that slot instead.
	 */
	public static final String ACTION_TABLE=       "ACTION_TABLE_F";
	public static final String ACTION_TABLE_SET  = "ACTION_TABLE_SET_F";
	
	public static final String ACTION_EDIT_FILTER = "ACTION_EDIT_FILTER";
	public static final String ACTION_FUNCTION_BTN = "ACTION_FUNCTION_BTN";
	
	/**
	 * Shift variants of the function-key group commands; they address the shiftSelectIds array
	 * rather than selectIds.
	 */
	public static final String ACTION_SHIFT_TABLE=       "ACTION_SHIFT_TABLE_F";
	public static final String ACTION_SHIFT_TABLE_SET  = "ACTION_SHIFT_TABLE_SET_F";
	
	/**
	 * Alt variants; they are not bound for F4 when the hot-key mask is Ctrl (see
	 * addKeyStrokeBindings).
	 */
	public static final String ACTION_ALT_TABLE=       "ACTION_ALT_TABLE_F";
	public static final String ACTION_ALT_TABLE_SET  = "ACTION_ALT_TABLE_SET_F";
	
	public static final String ACTION_ALT_SHIFT_TABLE=       "ACTION_ALT_SHIFT_TABLE_F";
	public static final String ACTION_ALT_SHIFT_TABLE_SET  = "ACTION_ALT_SHIFT_TABLE_SET_F";

	 /**
	  * Number of function keys bound, F1 to F12; it matches the twelve slots in each
	  * selection-group array.
	  */
	 public static final int MAX_FUNCTION_KEYS = 12;
	// respond to rotation action events
	public static void movePieces(GameController controller,int move,List items)
	{
		// Each entry may be a GamePieceAttributes, which is resolved to its live piece by ID
		// through the controller, or a GamePiece itself. Null entries, other types, unresolved IDs
		// and pieces that are not FacingGamePiece are skipped, and an empty or null list does
		// nothing.
		if(items==null || items.size()==0) return;
		for(int i=0; i<items.size(); i++) {
			GamePiece gp;
			if(items.get(i)==null) continue;
			if(items.get(i) instanceof GamePieceAttributes) {
				gp = controller.getGamePiece( ((GamePieceAttributes)items.get(i)).getID());
			}
			else if (items.get(i) instanceof GamePiece) {
				gp = (GamePiece)items.get(i);
			}
			else continue;
			if(gp==null || !(gp instanceof FacingGamePiece)) continue;
			FacingGamePiece fgp = (FacingGamePiece)gp;
			// The move codes follow a 3x3 keypad layout with -1 for undo; any code not listed
			// falls through the switch and leaves the piece unchanged.
			switch(move)
			{
				case -1: // undo
					fgp.takeBackMove();
					break;
				case 3: // slip left
					fgp.slipLeft(1);
					break;
				case 5: // slip right
					fgp.slipRight(1);
					break;
				case 1: // move straight
					fgp.moveStraight();
					break;
				case 0: // turn left
					fgp.turnLeft(1);
					break;
				case 2: // turn right
					fgp.turnRight(1);
					break;
				case 6: // quick turn left
					// A quick turn is one step short of half the facings; with 6 facings that is
					// 6/2-1 = 2 steps.
					fgp.turnLeft( fgp.getNumberOfFacings()/2-1);
					break;
				case 8: // quick turn right
					fgp.turnRight( fgp.getNumberOfFacings()/2-1);
					break;
				case 7: // about face
					// About face turns exactly half the facings, for example 3 steps for a
					// 6-facing piece; turning left or right gives the same result.
					fgp.turnLeft( fgp.getNumberOfFacings()/2);
					break;
			}
		}
	}
	
	private Hashtable hashComponents = new Hashtable();
	JPanel panel;
	JComponent actionbar;
	GameBoardPopupMenu popup;
	transient JMenu menu;
	transient JMenu modeMenu;
	transient TeamMenu teamMenu;
	transient JMenu pieceMenu;
	// defaults to Observer
	transient String currentMode = "Observer";
	/**
	 * Component the popup menu appears on; mouseClicked compares event sources against it, so only
	 * double clicks on the board itself move the dot or add a piece.
	 */
	Component popupTarget;
	/**
	 * Placement marker sized at three quarters of a cell; new pieces without a set location are
	 * centred on it.
	 */
	GUBColorDot dot;
	
	JComponent offBoardPieces;
	JToolBar toolBar;
	
	
	JScrollPane scroller;
	
	GameControlUI pieceListDlg;

	/**
	 * One-shot placement override; setPieceLocationForAdd consumes it and resets it to null, after
	 * which placement falls back to the dot.
	 */
	BoardLocation addPieceLocation;
	MiniMapDialog miniMap;
	RollDiceDlg rollDice;
	/**
	 * MiniMapUI instances refreshed by updateMiniMap; addMiniMap ignores duplicates.
	 */
	Vector miniMaps = new Vector();
	MapOverlayLegend legend;
	RangeTrackerDlg rangeTracker;
	
	/**
	 * Parent for dialogs and messages; setParentForMsgs leaves it unchanged while lockParentComp
	 * is above zero.
	 */
	Component parentForMsgs;
	
	/**
	 * Nesting counter for lockParentComp/unlockParentComp; it never drops below zero.
	 */
	int lockParentComp;
	/**
	 * Explicitly selected pieces. Iterations synchronize on it, and the current piece may be
	 * outside it; getSelectedGamePieces merges the two.
	 */
	List<GamePiece> selectedPieceList;
	ZoomBoard zoom;
	
	/**
	 * Piece chosen as current; it counts as selected even when it is not in selectedPieceList.
	 */
	GamePiece currentPiece;
	static int DOT_OFFSET = 5;
	
	GameController game;
	
	static int idStrings = 0;
	
	
	/**
	 * Handles lasso selection, map dragging and double clicks; it is registered both as mouse and
	 * mouse-motion listener.
	 */
	MouseHandler mouseHandler = new MouseHandler();
	
	/**
	 * Name given to the dot component so it can be told apart from pieces among the board's
	 * children.
	 */
	public static final String GUBS_DOTS_NAME = "<GUB's Dot>";
	String strHomeDir = null;
	
	BevelBorder border;
	protected GameBoardAttributes attribs = null;
	Vector vecDiscardedPieces = new Vector();
	/**
	 * Backing vector passed to the off-board panel that is shown west of the board.
	 */
	Vector vecOffBoardPieces = new Vector();

	/**
	 * 
	 * The actions performed on a board
	 * 
	 */
	public static class BoardAction extends AbstractAction
	{
		/**
		 * Binds a key-binding name to this board. actionPerformed forwards the stored name rather
		 * than the event's own command, so the dispatch in actionPerformed(ActionEvent,String)
		 * always sees the bound name.
		 */
		GameBoard board;
		String actionCommand;
		
		public BoardAction(GameBoard board,String actionCommand)
		{
			this.board = board;
			this.actionCommand =actionCommand;
		}
		public void actionPerformed(ActionEvent ev)
		{
			System.out.println("BoardAction: actionPerformed = "+actionCommand);
			board.actionPerformed(ev,actionCommand);
		}
	} // BoardAction
	
	/**
	 * Order matters here: attribs is created first because the setters below write into it, and
	 * createAttributes may use only the game field at this point. The popup is created before the
	 * floating toolbar, which is built from it, and controller listeners are added last, after the
	 * UI exists.
	 */
	public GameBoard(GameController game)
	{
		this.game = game; 
		attribs = createAttributes();
		selectedPieceList = new ArrayList<>();
		// Enabling these events makes processMouseEvent run, so popup triggers are handled even
		// before any listener is added.
		enableEvents( AWTEvent.MOUSE_EVENT_MASK);
		enableEvents( AWTEvent.KEY_EVENT_MASK);
		setAutoscrolls(true);
		try {
			// While settingAttrib is true, repaintBoard does nothing; the finally block clears it
			// even if a setter throws.
			settingAttrib = true;
			setMap(getGameDefinition().getMap());
			setMapOverlay(this.attribs.getMapOverlay());
			setBoardSize(getGameDefinition().getBoardSize());
			setCellSize(attribs.getCellSize());
			setMapTextColor(attribs.getMapTextColor());
			setMapLineColor(attribs.getMapLineColor());
			setBoardColor(attribs.getBoardColor());
			setShowMapLabels(attribs.getShowMapLabels());
		
			// Sizes the component from the board size and cell size that have just been applied.
			setSizeBasedOnBoard();
		} finally {
			settingAttrib = false;
		}
		setBorder(border = new BevelBorder(BevelBorder.RAISED));
		
		addMouseListener(mouseHandler);
		addMouseMotionListener(mouseHandler);
		
		
		panel = new JPanel(new BorderLayout());
		// The action bar must exist before setActionbarShown and setActionbarOnTop add it to the
		// panel.
		actionbar = createActionBar(false);
		popupTarget = this;
		popup = createPopupMenu();
		
		
		
		// For example, a 40-pixel cell gives a 30-pixel dot; setCellSize later resizes it with the
		// same 3/4 rule.
		int dotSize = getCellSize()*3/4;
		dot = new GUBColorDot(Color.red, dotSize, false);
		dot.setName(GUBS_DOTS_NAME);
		dot.setLocation(10,10);
		dot.setToolTipText("Use to position piece to be added.");
		dot.snapToBoardLocation();
		add(dot);
		
		// Visibility comes from the saved attributes, so a hidden dot stays hidden after restore.
		dot.setVisible(!isDotHidden());
		
		// Layout is off-board list to the west and the scroll pane with the board in the centre;
		// hosts embed panel, not the board itself.
		offBoardPieces = createOffBoardPanel(vecOffBoardPieces);
		scroller = new JScrollPane(this);
		panel.add("West",offBoardPieces);
		panel.add("Center",scroller);

		// A second mouse listener alongside mouseHandler; it reports the pressed location to the
		// selector dialog.
		addMouseListener(new DragPiece());

		// zoom must exist before setUseScrollToZooms registers it as a wheel listener.
		zoom = new ZoomBoard();
		// Each of these setters also writes its flag back into attribs, so the stored and
		// displayed states agree.
		setOffBoardListShown( attribs.isOffBoardListShown());
		setActionbarShown( attribs.isActionbarShown());
		setActionbarOnTop( attribs.isActionbarOnTop());
		setToolBarShown( attribs.isToolbarShown());
		
		
		// Always turns scroll-to-zoom on at construction, replacing any stored value, and turns
		// off wheel scrolling in the scroller.
		setUseScrollToZooms(true);
		
		// From here on the controller delivers piece, board, plugin, message and terrain events to
		// this board.
		game.addPieceListener(this);
		game.addBoardListener(this);
		game.addGamePluginListener(this);
		game.addGenericMessageListener(this);
		game.addTerrainListener(this);
		
		addKeyStrokeBindings();
		
		// The default input map used by addKeyStrokeBinding is the focused one, so the board must
		// be able to take focus for the bindings to fire.
		this.setFocusable(true);
		this.addFocusListener(this);
	} // <init>
	
	
	/**
	 * Add key stroke bindings to to the board 
	 */
	protected void addKeyStrokeBindings() {
		// Every binding passes true as the third argument, so it fires on key release; the
		// modifier comes from GUBUI.getHotKeyMask.
		addKeyStrokeBinding("ACTION_TAKE_BACK",
				KeyStroke.getKeyStroke(KeyEvent.VK_B,GUBUI.getHotKeyMask(),true));
		
		addKeyStrokeBinding("ACTION_SWITCH_PIECE",
				KeyStroke.getKeyStroke(KeyEvent.VK_S,GUBUI.getHotKeyMask(),true));
		
		// Plus / Minus
		addKeyStrokeBinding("ACTION_NEXT_PIECE",
				KeyStroke.getKeyStroke(KeyEvent.VK_ADD,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("ACTION_PREV_PIECE",
				KeyStroke.getKeyStroke(KeyEvent.VK_SUBTRACT,GUBUI.getHotKeyMask(),true));
		
		// Num Pad 8 = Move Forward
		addKeyStrokeBinding("FACING_ACTION_GO_FORWARD",
				KeyStroke.getKeyStroke(KeyEvent.VK_8,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_GO_FORWARD",
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD8,GUBUI.getHotKeyMask(),true));
		
		// Num Pad 7 / 9 = Turn Left / Right
		addKeyStrokeBinding("FACING_ACTION_TURN_LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_7,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_TURN_LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD7,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_TURN_RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_9,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_TURN_RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD9,GUBUI.getHotKeyMask(),true));
	
		// Num Pad 4 / 6 = Slip Left / Slip Right
		addKeyStrokeBinding("FACING_ACTION_SLIP_LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_4,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD4,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_6,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_SLIP_RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD6,GUBUI.getHotKeyMask(),true));
		
		// Num Pad 1 / 3 = Quick Turn Left / Right
		addKeyStrokeBinding("FACING_ACTION_QUICK_LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_1,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_LEFT",
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD1,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_3,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_QUICK_RIGHT",
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD3,GUBUI.getHotKeyMask(),true));
		
		// Num Pad 2 = About Face
		addKeyStrokeBinding("FACING_ACTION_ABOUT_FACE",
				KeyStroke.getKeyStroke(KeyEvent.VK_2,GUBUI.getHotKeyMask(),true));
		addKeyStrokeBinding("FACING_ACTION_ABOUT_FACE",
				KeyStroke.getKeyStroke(KeyEvent.VK_NUMPAD2,GUBUI.getHotKeyMask(),true));
		
		
		// F - Group Selection and Action buttons
		for(int i = 0 ; i < MAX_FUNCTION_KEYS; i++) {
			// Set
			addKeyStrokeBinding(ACTION_TABLE_SET + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, KeyEvent.CTRL_MASK,true));
			
			// Select
			addKeyStrokeBinding(ACTION_TABLE + i, KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, 0,true));
			
			// Ctrl+Shift+Fn stores into the shift group and Shift+Fn selects from it, in the same
			// way as the Ctrl and plain pair above.
			addKeyStrokeBinding(ACTION_SHIFT_TABLE_SET +i, KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, (KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK),true));
			addKeyStrokeBinding(ACTION_SHIFT_TABLE +i, KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, KeyEvent.SHIFT_MASK, true));
			
			// For F4 (index 3), when the hot-key mask is Ctrl, the four Alt bindings are skipped,
			// so Alt+F4 and its variants are left unbound on the board.
			if ( i == 3 && KeyEvent.CTRL_MASK == GUBUI.getHotKeyMask()) continue;
			
			// Ctrl+Alt and Ctrl+Alt+Shift store; Alt and Alt+Shift select.
			addKeyStrokeBinding(ACTION_ALT_TABLE_SET +i, KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, (KeyEvent.ALT_MASK + KeyEvent.CTRL_MASK),true));
			addKeyStrokeBinding(ACTION_ALT_TABLE +i, KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, KeyEvent.ALT_MASK, true));
			addKeyStrokeBinding(ACTION_ALT_SHIFT_TABLE_SET +i, KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, (KeyEvent.ALT_MASK + KeyEvent.SHIFT_MASK + KeyEvent.CTRL_MASK),true));
			addKeyStrokeBinding(ACTION_ALT_SHIFT_TABLE +i, KeyStroke.getKeyStroke(KeyEvent.VK_F1 + i, (KeyEvent.ALT_MASK + KeyEvent.SHIFT_MASK), true));
		}
		
		// The plugin adds its bindings last; InputMap.put replaces any entry for the same
		// keystroke, so a plugin binding overrides a default one.
		getGamePlugin().assignHotKeys(this);
	}
	
	/**
	 * Add a key stroke binding to the keyboard
	 */
	protected void addKeyStrokeBinding(String key,KeyStroke binding)
	{
		// Delegates with the flag false.
		addKeyStrokeBinding(key,binding,false);
	}

	/**
	 * Add a key strokebinding
	 */
	protected void addKeyStrokeBinding(String key,KeyStroke binding, boolean enabledFlag)
	{
		// The keystroke maps to the name and the name maps to a fresh BoardAction. Binding the
		// same name to several keystrokes leaves one action entry, replaced on each call.
		getInputMap().put(binding,key);
		getActionMap().put(key,new BoardAction(this,key));
	}
	
	/**
	 * Initialize a plugin
	 */
	public void initBoard() {
		// Shows or hides the chat message panel through the game panel according to the stored
		// flag.
		setChatAreaShown( attribs.isChatAreaShown());
	}
	
	/**
	 * Set a shared attribute and send a shared attribute to connected users
	 */
	protected void setSharedAttribute(String attribute, Object var, boolean notify)
	{
		// The new value is stored locally before any event is sent. When both values are null no
		// event is sent; when both are non-null the caller's flag is replaced by whether they
		// differ, so 30 to 30 sends nothing and 30 to 40 sends an event even if notify was false.
		// When only one of them is null the caller's flag decides.
		Object oldValue = getBoardAttributeObject().getSharedAttribute(attribute);
		
		getBoardAttributeObject().setSharedAttribute(attribute,var);
		if(oldValue==null && var==null)
			notify = false;
		else if(var!=null&&oldValue!=null) {
			notify = !var.equals(oldValue);
		}
		if(notify)
			fireBoardSetAttributeEvent(attribute,oldValue,var);
	}
	
	/**
	 * Respond to a generic message event
	 */
	public void genericMessageEvent(GenericMessageEvent ev) {
		// The new value carries the user name and the parameter carries the version; the text
		// changes depending on whether that user is the local one.
		if (ev.getType().equals("MsgNetClientVersion")) {
			String user = (String)ev.getNewValue();
			String version = (String)ev.getParameter();
			if (!user.equals(GUB.getGUB().getUserName()))  {
				echoMessage(user+" is using version "+version+
						" of the client.", "Version Check");
			}
			else {
				echoMessage("You are using version "+
						version+" of the client.", "Version Check");
			} 
		}
	}
	
	/**
	 * Respond ot a game plugin event
	 */
	public void pluginEvent(GamePluginEvent ev) {
		// Same handling as client version reports, but for the plugin version.
		if (ev.getType().equals("MsgPluginVersion")) {
			String user = (String)ev.getNewValue();
			String version = (String)ev.getParameter();
			if (!user.equals(GUB.getGUB().getUserName()))  {
				echoMessage(user+" is using version "+version+" of the plugin.", "Version Check");
			}
			else {
				echoMessage("You are using version "+version+" of the plugin.", "Version Check");
			} 
		}
	}
	
	/**
	 * Respond to a piece event
	 */
	public void pieceEvent(PieceEvent ev)
	{
		// An old value of true toggles the clicked piece in the multi-selection; otherwise the
		// piece becomes the only current selection through setCurrentGamePiece.
		if(ev.getType().equals("MsgPcClicked")) {
			System.out.println("MsgPcClicked: id = "+ev.getId());
			Boolean oldSelection = (Boolean)ev.getOldValue();
			Boolean newSelection = (Boolean)ev.getNewValue();
			GamePiece piece = game.getGamePiece(ev.getId());
			int mods = 0;
			
			if(oldSelection!= null && oldSelection.booleanValue()) {
				mods |= InputEvent.SHIFT_MASK;
			}
			
			if(newSelection!= null && newSelection.booleanValue()) {
				mods |= InputEvent.CTRL_MASK;
			}
			
			if(oldSelection!=null && oldSelection.booleanValue()) {
				if(isSelectedGamePiece(piece))
					removeSelectedGamePiece(piece);
				else addSelectedGamePiece(piece);
			}
			else {
				setCurrentGamePiece(piece);
			}
		}
		else if(PieceEvent.PIECE_UPDATE.equals(ev.getType()) || PieceEvent.PIECE_CHANGE.equals(ev.getType()))
		{
			// A location change only refreshes the mini maps; the board piece itself moves on its
			// own.
			if("boardLocation".equals(ev.getAttribute())) {
				updateMiniMap();
			}
			else
			if("StackPiece".equals(ev.getAttribute())) {
				GamePiece gp = game.getGamePiece(ev.getId());
				if( gp != null) {
					String oldVal = (String)ev.getOldValue();
					String newVal = (String)ev.getNewValue();
					if(oldVal==null) oldVal = "";
					if(newVal==null) newVal = "";
					if(!"".equals(oldVal) && "".equals(newVal) && attribs.isOnBoardPiece(gp.getAttributeObject()))
					{
						gp.calcPositionFromBoardLocation();
						super.addPiece(gp);
						repaint();
					} else
					{
						super.removePiece(gp);
						repaint();
					}
				}
			} else
			if("IsHidden".equals(ev.getAttribute())) {
				GamePiece gp = game.getGamePiece(ev.getId());
				if( gp != null) {
					Boolean oldVal = (Boolean)ev.getOldValue();
					Boolean newVal = (Boolean)ev.getNewValue();
					if(oldVal==null) oldVal = false;
					if(newVal==null) newVal = false;
					if(oldVal.booleanValue()  && !newVal.booleanValue()) {
						// changed from hidden to visible
						if(gp.isLocal()) return; //we created this piece locally so don't show again
						gp.calcPositionFromBoardLocation();
						super.addPiece(gp);
						repaint();
					} else {
						// went from visible to hidden
						if(gp.isLocal()) return; //we created this piece locally so don't hide
						super.removePiece(gp);
						repaint();
					}
				}
				
			}
		}
	}
	
	
	/**
	 * Respond to a board event
	 */
	public void boardEvent(BoardEvent ev)
	{
		// Each board event type is matched by name; re-adds refresh the mini maps only when they
		// come from elsewhere, and loads only when they are local.
		if ("MsgBoardPcAdded".equals(ev.getType()))
		{
			updateMiniMap();
		}
		else
		if ("MsgBoardPcReAdded".equals(ev.getType()))
		{
			if (!ev.isLocal())
				updateMiniMap();
		}
		else
		if ("MsgBoardPcRemoved".equals(ev.getType()))
		{
			updateMiniMap();
		}
		else
		if ("MsgBoardLoaded".equals(ev.getType()))
		{
			if (ev.isLocal())
				updateMiniMap();
		}
		else
		if ("MsgBoardSetAttribute".equals(ev.getType()))
		{
			// Applies a remote setting without broadcasting it again, since updateSharedAttribute
			// fires no event.
			updateSharedAttribute(ev.getAttribute(), ev.getNewValue());
		}
		else
		if ("MsgBoardSetAttributeList".equals(ev.getType())) {
			// A bulk update carries a map of attribute names to values, and each entry is applied
			// in turn.
			Map map = (Map)ev.getNewValue();
			for(Object key : map.keySet()) {
				updateSharedAttribute((String)key, map.get(key));
			}
			
		}
	}
	
	/**
	 * Update the value of a shared attribute of the game
	 */
	protected void updateSharedAttribute(String attribute, Object var) {
		// The value is stored before the checks so that getBoardSize and getOverlayFilename below
		// read the new value.
		getBoardAttributeObject().setSharedAttribute(attribute,var);
		System.out.println("updateSharedAttribute: name = "+attribute+" value = "+var);
		// A board size change resizes the map model and the mini map, repaints, and informs the
		// user with the new width and height.
		if("board_size".equals(attribute)) {
			BoardLocation loc = getBoardSize();
			getMap().setMapSize(loc);
			updateMiniMapSize();
			repaintBoard(true);
			getGamePanel().message(1, "Board Size was changed to "+loc.x+","+loc.y, "Board Size");
		} else
		if("overlay_filename".equals(attribute)) {
			String filename = getOverlayFilename();
			try {
				loadOverlay();
				if(filename==null) {
					getGamePanel().message(1, "Overlay is cleared.", "Map Overlay");
				} else
					getGamePanel().message(1, "Overlay "+filename+" applied.", "Map Overlay");
			} catch(IOException ioe) {
				// Also reached when loadOverlay rejects a name that leaves the library folder,
				// since that is reported as an IOException.
				getGamePanel().message(1, "Overlay "+filename+" not found in your library to be applied.", "Map Overlay");
			}
			
		}
	}

	/**
	 * Respond to a terrain remove piece update event
	 */
	public void terrainEvent(TerrainEvent ev) {
		// Local terrain events are ignored because the change has already been made here; only
		// UPDATE events from elsewhere are applied to the matching terrain piece.
		if(ev.isLocal()) return;
		if(ev.getType().equals(TerrainEvent.UPDATE)) {
			TerrainPiece tp = getGameController().getTerrainPiece(ev.getId());
			if(tp!=null)
				tp.changePiece(ev);
			else {
				System.out.println("Somehow the terrain piece with ID "+ev.getId()+" has vanished");
			}
		}
	}

	/** 
	 * User selected an auxiliary window and needs its pieces
	 */
	public void firePieceAuxilaryWindowSelected(String parm) {
		// Broadcast through the controller, carrying the same parameter as both old and new value.
		fireBoardEvent("MsgBoardAuxilaryPieceSelect",parm);
	}

	public void syncAllBoardAttributes() {
		
	}

	/**
	 * Board list entries are kept only in the attributes object, so they are saved and restored
	 * with it.
	 */
	public void addBoardListEntry(BoardListEntry ble)
	{
		attribs.addBoardListEntry(ble);
	}
	
	public void updateBoardListEntry(BoardListEntry ble)
	{
		attribs.updateBoardListEntry(ble);
	}
	
	public void updateBoardListEntry(String id, Object var) {
		attribs.updateBoardListEntry(id, var);
	}
	
	public void removeBoardListEntry(String id)
	{
		attribs.removeBoardListEntry(id);
	}
	
	public void removeAllBoardListEntries()
	{
		attribs.removeAllBoardListEntries();
	}

	public BoardListEntry getBoardListEntry(String id)
	{
		return attribs.getBoardListEntry(id);
	}
	

	/**
	 * Both team changes refresh the team menu. updateTeamMenu uses teamMenu directly, so
	 * getTeamMenu must have created it first.
	 */
	public void addTeam(String name) {
		attribs.addTeam(name);
		updateTeamMenu();
	}
	public void removeTeam(String name) {
		attribs.removeTeam(name);
		updateTeamMenu();
	}
	
	

	public boolean hasInitialLoadBeenDone() {
		return attribs.hasInitialLoadBeenDone();
	}
	
	public void markInitialLoadBeenDone() {
		attribs.setHasInitialLoadBeenDone(true);
	}
	
	/**
	 * Refreshes every registered mini map, including the mini map dialog once it exists.
	 */
	public void updateMiniMap() {
		for(int i=0; i<miniMaps.size(); i++) {
			updateMiniMapUI((MiniMapUI)miniMaps.elementAt(i));
		}
	}
	
	/**
	 * The plugin draws onto the mini map's own map model first; then the current board image from
	 * the GUB UI is attached and the component redrawn.
	 */
	protected void updateMiniMapUI(MiniMapUI ui) {
		getGamePlugin().overlayMiniMap(ui.getMap());
		ui.setBoardAsImage( GUB.getGUB().getUI().getBoardAsImage());
		ui.invalidate();
		ui.repaint();
	}
	

	/**
	 * Does nothing until the mini map dialog has been created, so calling it never creates one.
	 */
	protected void updateMiniMapSize() {
		if(miniMap != null) {
			getMiniMapDlg().getMap().setMapSize( attribs.getBoardSize());
			updateMiniMap();
		}
	}

	/**
	 * An empty or null selection returns at once. On confirmation each piece is removed with false
	 * as its argument, and the selection is cleared whether or not the user confirmed.
	 */
	public void deleteSelection() {
		List gps = getSelectedGamePieces();
		if(gps==null) return;
		if(gps.size()==0) return;
		if (JOptionPane.showConfirmDialog(this,
				"Are you sure you want to delete the selected pieces?",
				"Confirm Discard", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {
			for(int i = 0; i<gps.size(); i++) {
				((GamePiece)gps.get(i)).removePiece(false);
			}
		}
		clearSelectedGamePiece();
	}
	
	public void actionPerformed(ActionEvent ev)
	{
		// Menu items and buttons carry their command in the event, so it is used directly.
		actionPerformed(ev,ev.getActionCommand());
	}

	
	/**
	 * Copy, paste, delete and mode switches are checked first, then the eight function-key
	 * prefixes. Any other command, such as the FACING_ACTION_* key names, is passed to each
	 * selected piece's actionPerformed. A null command does nothing.
	 */
	public void actionPerformed(ActionEvent ev,String s) {

		System.out.println("GameBoard: Action = "+s);

		if (s == null)
			return;
		
		if (s.equals(ACTION_DELETE)) {
			deleteSelection();	
		} else if (s.equals(ACTION_COPY)) {
			copy();
		} else if (s.equals(ACTION_PASTE)) {
			paste();
		} else
		if (s.startsWith(ACTION_SWITCH_TO_MODE)) {
				// The mode name is read from the event's command; for menu items this is the same
				// string as s.
				String mode = ev.getActionCommand().substring(ACTION_SWITCH_TO_MODE.length());
				getGamePlugin().requestSwitchMode(mode);
		}
		else if("ACTION_LIST_OF_PIECES".equals(s)) {
			if(popup != null)	
				popup.actionPerformed(ev);
		}
		// Table Actions
		else if (s.startsWith(ACTION_TABLE_SET)) {
			processSetActionKey(GameBoard.ACTION_TABLE_SET, s, "selectionGroup"); 
		}
		else if (s.startsWith(ACTION_TABLE)) {
			processActionKey(GameBoard.ACTION_TABLE, s, "selectionGroup");
		}
		else if (s.startsWith(ACTION_SHIFT_TABLE_SET)) {
			processSetActionKey(GameBoard.ACTION_SHIFT_TABLE_SET, s, "shiftSelectionGroup"); 
		}
		else if (s.startsWith(ACTION_SHIFT_TABLE)) {
			processActionKey(GameBoard.ACTION_SHIFT_TABLE, s, "shiftSelectionGroup");
		}
		else if (s.startsWith(ACTION_ALT_TABLE_SET)) {
			processSetActionKey(GameBoard.ACTION_ALT_TABLE_SET, s, "altSelectionGroup"); 
		}
		else if (s.startsWith(ACTION_ALT_TABLE)) {
			processActionKey(GameBoard.ACTION_ALT_TABLE, s, "altSelectionGroup");
		}
		else if (s.startsWith(ACTION_ALT_SHIFT_TABLE_SET)) {
			processSetActionKey(GameBoard.ACTION_ALT_SHIFT_TABLE_SET, s, "altShiftSelectionGroup"); 
		}
		else if (s.startsWith(ACTION_ALT_SHIFT_TABLE)) {
			processActionKey(GameBoard.ACTION_ALT_SHIFT_TABLE, s, "altShiftSelectionGroup");
		}
		else 
			if(selectedPieceList != null) {
				if(ev != null) {
				// Active Buttons
					synchronized(selectedPieceList) {
						for ( GamePiece piece : selectedPieceList ) {
							piece.actionPerformed(new ActionEvent(ev.getSource(), ev.getID(), s, ev.getModifiers()));
						}
					}
				}
			}

	} // actionPerformed
	
	/**
	 * Selection groups are the groups available when pressing a function key
	 */
	protected Vector selectIds[] = new Vector[MAX_FUNCTION_KEYS];  
	/**
	 * Each array has one slot per function key (index 0 = F1) holding a list of piece IDs, or null
	 * when the slot is unset.
	 */
	protected Vector shiftSelectIds[] = new Vector[MAX_FUNCTION_KEYS];
	protected Vector altShiftSelectIds[] = new Vector[MAX_FUNCTION_KEYS];  
	protected Vector altSelectIds[] = new Vector[MAX_FUNCTION_KEYS];
	
	/**
	 * Returns the live array for one of the four group names, so callers write through to it; an
	 * unknown name gives null.
	 */
	public Vector[] getSelectionGroup(String group) {
		if ("selectionGroup".equals(group)) {
			return selectIds;
		} else if ("shiftSelectionGroup".equals(group)) {
			return shiftSelectIds;
		} else if ("altSelectionGroup".equals(group)) {
			return altSelectIds;
		} else if ("altShiftSelectionGroup".equals(group)) {
			return altShiftSelectIds;
		}
		
		return null;
	}
	
	/**
	 * Each slot is read from a property named "GameBoardPieceDlg:" plus the group and index, for
	 * example "GameBoardPieceDlg:selectionGroup6", and is split on commas into an ID list.
	 */
	protected void restoreSelectionGroups(String group) {
		Vector[] vec = getSelectionGroup(group);
		for (int i = 0; i < vec.length; i++) {
			String ids = (String)this.getProperty("GameBoardPieceDlg:" + group + i);
			if (ids == null)
				vec[i] = null;
			vec[i] = StringSplitter.splitString(ids, ",");
		}
	}
	
	/**
	 * Called from setBoardAttributeObject so the groups follow the attributes that were just
	 * restored.
	 */
	protected void restoreSelectionGroups() {
		restoreSelectionGroups("selectionGroup");
		restoreSelectionGroups("shiftSelectionGroup");
		restoreSelectionGroups("altSelectionGroup");
		restoreSelectionGroups("altShiftSelectionGroup");
	}

	/**
	 * Process when an action with a function key is used (such as F7 for example)
	 */
	public void processActionKey(String key,String actionCmd, String group) {
		// The key index is whatever follows the prefix: "ACTION_ALT_TABLE_F11" minus
		// "ACTION_ALT_TABLE_F" gives 11. A command that does not parse returns silently. Otherwise
		// the selection is cleared and replaced by the slot's IDs that still resolve to pieces; a
		// null slot leaves nothing selected.
		Vector[] selectIds = getSelectionGroup(group);
		
		int keyNum = -1;
		try {
			keyNum = Integer.valueOf(actionCmd.substring(key.length())).intValue();
		} catch (Throwable t) {
			return;
		}
		System.out.println("Read "+key+": Pressed F"+keyNum);
		clearSelectedGamePiece();
		setSelectedGamePieceIds(selectIds[keyNum]);
	}
	/**
	 * Process actions on a set of actions longed to a group
	 */
	public void processSetActionKey(String key,String actionCmd, String group) {
		// Parses the index in the same way but prints the stack trace on failure. An empty
		// selection clears the slot and stores an empty property; otherwise the pieces' IDs are
		// stored in the slot and, comma-joined, in the property, so they persist with the
		// attributes.
		Vector[] selectIds = getSelectionGroup(group);
		
		int keyNum = -1;
		try {
			keyNum = Integer.valueOf(actionCmd.substring(key.length())).intValue();
		} catch (Throwable t) {
			t.printStackTrace();
			return;
		}
		System.out.println("Set "+key+": Pressed F"+keyNum);
		List gps = getSelectedGamePieces();
		if(gps==null || gps.size()==0)
		{
			selectIds[keyNum] = null;
			setProperty("GameBoardPieceDlg:" + group + keyNum, "");		
			return;
		}
		selectIds[keyNum] = new Vector(gps.size());
		for(int i=0; i< gps.size(); i++) {
			GamePiece gp = (GamePiece)gps.get(i);
			selectIds[keyNum].addElement(gp.getID());
			String description = null;
		}
		setProperty("GameBoardPieceDlg:" + group + keyNum, StringSplitter.join(selectIds[keyNum], ","));
	}

	public void updateActionBar()
	{
	}

	/**
	 * Update the floating toolbar based on the mode currently
	 * chosen in the game.
	 */
	public void updateToolBar()
	{
		// Outside player mode the plugin's player toolbar actions are handed to
		// UIUtil.disableActionItems, and in player mode null is handed over; that utility decides
		// what is enabled from the list.
		Vector pieceItems = null;
		if(!getGamePlugin().isInPlayerMode())
			pieceItems = getGamePlugin().getPlayerToolbarActions();
		else
			pieceItems = null;
		
		UIUtil.disableActionItems(getFloatingToolbar().getComponents(),pieceItems);
	}
	
	/**
	 *  Update the board menu
	 */
	public void updateBoardMenu() {
		// The same rule as the toolbar, applied to the Board menu with the plugin's player menu
		// actions.
		Vector pieceItems = null;
		if(!getGamePlugin().isInPlayerMode())
			pieceItems = getGamePlugin().getPlayerMenuActions();
		else
			pieceItems = null;
	
		UIUtil.disableActionItems(getMenu().getComponents(),pieceItems);
	}
	/**
	 * Update the board popup menu
	 */
	public void updateBoardPopupMenu() {
		// The same rule again, applied to the board's popup menu.
		Vector pieceItems = null;
		if(!getGamePlugin().isInPlayerMode())
			pieceItems = getGamePlugin().getPlayerMenuActions();
		else
			pieceItems = null;
	
		UIUtil.disableActionItems(popup.getComponents(),pieceItems);
	}
	/**
	 * Is the game in player mode or not
	 */
	public final boolean inPlayerMode()
	{
		// Decided by the plugin from currentMode, unlike isInPlayerMode, which the toolbar and
		// menu updates ask the plugin directly.
		return getGamePlugin().isPlayerMode(getCurrentMode());
	}
	
	
	/**
	 * Is the game in observer mode or not
	 */
	public final boolean inObserverMode()
	{
		return getGamePlugin().isObserverMode(getCurrentMode());
	}

	/**
	 * Update the piece list related dialog box
	 */
	public void updatePieceListDlg()
	{
		// Player mode enables the dialog's action buttons and observer mode disables them; any
		// other mode, or no dialog yet, leaves them unchanged.
		if(getGamePlugin().isPlayerMode(getCurrentMode()))
		{
			// Player Mode (use default)
			if(getPieceDlg() != null)
				getPieceDlg().setEnabledActionButtons(true);
		}
		else
			if(getGamePlugin().isObserverMode(getCurrentMode()))
			{
				// Observer Mode
				if(getPieceDlg() != null)
					getPieceDlg().setEnabledActionButtons(false);
			}
	}
	
	public void lockParentComp()
	{
		// Calls nest: two locks need two unlocks before setParentForMsgs takes effect again.
		lockParentComp++;
	}
	
	public void unlockParentComp()
	{
		lockParentComp--;
		// Extra unlocks are clamped, so an unbalanced unlock cannot leave the counter negative.
		if(lockParentComp<0) lockParentComp = 0;
	}
	
	public void setParentForMsgs(Component c)
	{
		if(lockParentComp>0) {
			return;
		}
		this.parentForMsgs = c;
	}
	
	/**
	 * 	Get the parent component that should used in associatin with any messages
	 *  or other objects being created
	 */
	public Component getParentForMsgs(Component defaultParent)
	{
		// With no parent set, the caller's default is used.
		if(parentForMsgs==null) return defaultParent;
		return parentForMsgs;
	}
	
	/**
	 * Get the parent component that is related to dialogboxes and other notifications
	 */
	public Component notifyParentComponent()
	{
		// Falls back to the board itself when no message parent has been set.
		return getParentForMsgs(GameBoard.this);
	}
	
	/** Get the ancestor frame related to this component that we
	 *  can use for display messages and other items.
	 */
	public java.awt.Frame notifyFrame() {
		// Finds the frame that encloses the message parent rather than the board, which may be in
		// another window.
		return Util.getFirstFrame(getParentForMsgs(GameBoard.this));
	}
	
	/** Get the ancestor frame related to this component that we
	 *  can use for display messages and other items.
	 */
	public java.awt.Frame getFrame() {
		// Unlike notifyFrame, always starts from the board itself.
		return Util.getFirstFrame(GameBoard.this);
	}

	/** 
	 * Get the file name for the map overlay currently used for the game board
	 * @return The name of file
	 */
	public String getOverlayFilename() {
		return attribs.getOverlayFilename();
	}
	
	/** 
	 * Updates the filename for the map overlay.  If fireEvent is true, notifies all users to update their
	 * overlays.
	 * @param filename The name of the file to use
	 * @param fireEvent Should the change be broadcasted to all users
	 * @throws IOException 
	 */
	public void setOverlayFilename(String filename,boolean fireEvent) throws IOException {
		// Stores and possibly broadcasts the name before loading, so even if loading throws, the
		// new name is already kept and may already have been sent; receivers load it in
		// updateSharedAttribute.
		System.out.println("setOverlayFilenamne: filename = "+filename);
		setSharedAttribute("overlay_filename",filename,fireEvent);
		loadOverlay();
	}
	
	/**
	 * A null name clears the overlay. Otherwise the name must stay inside the plugin's library
	 * folder, the bytes are read from the library first, and a FileNotFoundException there falls
	 * back to reading the absolute path from disk. Names ending in ".map" are parsed as map
	 * overlays, and anything else is deserialized as a MapOverlay object.
	 */
	public void loadOverlay() throws IOException {
		Object file = null;
		String filename = getOverlayFilename();
		System.out.println("loadOverlay: filename = "+filename);
		if (filename == null) {
			setMapOverlay(null);
		}
		else {
			if (!isLibraryRelativePath(filename)) {
				throw new IOException("Overlay file is not within the library: " + filename);
			}
			try {
				String absFilename = Util.getFullPath(
						GUB.getLibraryDir(getGamePlugin().getPluginId()),
						filename,
						false);
				MapOverlay overlay = null;
				try {
					byte[] barray = Util.getLibraryFile(getGamePlugin().getPluginId(), filename);
					if (absFilename.endsWith(".map")) {
						overlay = new MapOverlay();
						overlay.loadMapOverlay(barray);
					}
					else {
						// The second argument is passed through unchanged; a null result is
						// reported as an IOException.
						Object po = StreamUtil.streamByteArrayToObject(barray, true);
						if (po != null)
							overlay = (MapOverlay)po;
						else throw new IOException("Problem creating map overlay");
					}
				}
				catch (FileNotFoundException fnf) {
					if (absFilename.endsWith(".map")) {
						overlay = new MapOverlay();
						overlay.loadMapOverlay(absFilename);
					}
					else {
						overlay = (MapOverlay)StreamUtil.streamFileToObject(absFilename, true);
					}
				}
				// setMapOverlay also writes the overlay into attribs, so it is saved with the
				// board.
				setMapOverlay(overlay);
			}
			catch (IOException ioex) {
				// Failures are printed and then rethrown so callers can report them to the user.
				ioex.printStackTrace();
				throw ioex;
			}
		}
	}
	
	/**
	 * Check that a file name stays inside the library folder it is resolved against
	 */
	private static boolean isLibraryRelativePath(String filename) {
		// normalize collapses inner ".." segments, so "maps/../ice.map" becomes "ice.map" and is
		// accepted, while "maps/../../x.map" becomes "../x.map" and is rejected by the first-name
		// check. Paths with a root are rejected even when not absolute, and names the platform
		// cannot parse return false.
		try {
			Path p = Paths.get(filename).normalize();
			if (p.isAbsolute() || p.getRoot() != null)
				return false;
			return p.getNameCount() == 0 || !"..".equals(p.getName(0).toString());
		} catch (InvalidPathException ipe) {
			return false;
		}
	}
	
	/**
	 * Get the name of the current mode chosen for the player
	 */
	public String getCurrentMode()
	{
		return currentMode;
	}
	
	/**
	 * Set the current mode of the player
	 */
	public void setCurrentMode(String mode)
	{
		// getModeMenu is called for its side effect of creating or relabelling the mode menu; then
		// every mode-dependent control is refreshed.
		currentMode = mode;
		getModeMenu();
		
		updateActionBar();
		updatePieceListDlg();
		updateToolBar();
		updateBoardMenu();
		updateBoardPopupMenu();
	}
	
	/**
	 * Create the popup menu for the board
	 */
	public GameBoardPopupMenu createPopupMenu() {
		return new GameBoardPopupMenu(this);
	}

	/**
	 * Create the floating tool bar for the board
	 */
	protected JToolBar  createFloatingToolbar()
	{
		// Builds a new toolbar on every call, while getFloatingToolbar creates one once and caches
		// it.
		return popup.createToolBar();
	}

	/**
	 * Return  the floating tool bar for the board and create if neccessay
	 */
	public JToolBar  getFloatingToolbar()
	{
		// Created lazily from the popup, so the popup must already exist.
		if(toolBar==null)
			toolBar = popup.createToolBar();

		return toolBar;
	}
	
	/** Get the saved informatoin for the position of the floating toolbar
	 */
	public String getFloatingToolBarPosition() {
		// Position and orientation of the floating toolbar are kept only in the attributes.
		return attribs.getFloatingToolBarPosition();
	}
	
	/** Save the informatoin for the position of the floating toolbar
	 */
	public void setFloatingToolBarPosition(String pos) {
		attribs.setFloatingToolBarPosition(pos);
	}
	
	/** Get the saved informatoin for the orientation of the floating toolbar
	 */
	public int getFloatingToolBarOrientation() {
		return attribs.getFloatingToolBarOrientation();
	}

	/** Save the informatoin for the orientation of the floating toolbar
	 */
	public void setFloatingToolBarOrientation(int x) {
		attribs.setFloatingToolBarOrientation(x);
	}
	
	/**
	 * Create the off board panel (to the left of the board)
	 */
	public JComponent createOffBoardPanel(Vector vec) {
		return new OffBoardPanel(vec,getGameController());
	}
	
	/**
	 * Create the action bar for the board
	 */
	public JComponent createActionBar(boolean top) {
		// Always returns a GameBoardToolBar for this board.
		return new GameBoardToolBar(this);
	}
	

	/**
	 * create the attributes for the board
	 */
	public GameBoardAttributes createAttributes() {
		// Called from the constructor before other fields are set, so it may rely only on game;
		// the attributes are keyed by the plugin definition's ID.
		return new GameBoardAttributes(getGamePlugin().getGamePluginDefinition().getId());
	}
	/** Create the legend that the user can view for the board
	 */
	public MapOverlayLegend createMapOverlayLegend() {
		// The title includes the game panel's channel name, and the legend is built with the
		// overlay current at creation.
		return new MapOverlayLegend(getGameBoardFrame(),
				"Legend - "+getGamePanel().getChannelName(),
				getMapOverlay());
	}

	/** Get the legend used for the board
	 */
	public MapOverlayLegend getMapOverlayLegend() {
		// Created on first use and reused afterwards.
		if(legend == null)
			legend = createMapOverlayLegend();

		return legend;
	}
	
	/** 
	 * Show the overlay legend on the board
	 */
	public void showMapOverlayLegend() {
		// Each show registers the legend as a floating window and then hands it the current
		// overlay, so a later overlay change shows up the next time it is opened.
		if(getMapOverlayLegend() != null) {
			getGamePanel().addFloatingWindow((Window)getMapOverlayLegend());
			getMapOverlayLegend().show();
			getMapOverlayLegend().setMapOverlay( getMapOverlay());
			getMapOverlayLegend().invalidate();
			getMapOverlayLegend().repaint();
		}
	}

	/** 
	 * create a mini map dialog for the board 
	 */
	public  MiniMapDialog createMiniMapDlg() {
		// The title carries the channel name; the plugin is passed so the dialog can draw its map.
		MiniMapDialog dlg = new  MiniMapDialog(getGameBoardFrame(),
				"Mini Map - "+getGamePanel().getChannelName(),
				getGamePlugin());
		return dlg;
	}

	
	/**
	 * Add a mini map ui item to the board
	 */
	public void addMiniMap(MiniMapUI ui) {
		// Null and already registered UIs are ignored; a new one is filled immediately so it never
		// shows empty.
		if(ui == null || miniMaps.contains(ui)) return;
		miniMaps.addElement(ui);
		updateMiniMapUI(ui);
	
	}
	
	/**
	 * remove mini map from the board
	 */
	public void removeMiniMap(MiniMapUI ui) {
		if(ui == null) return;
		miniMaps.removeElement(ui);
	}
	
	/** return the representation used for the board as a mini map */
	public MiniMapDialog getMiniMapDlg() {
		
		// Creating the dialog also registers it, so later updateMiniMap calls refresh it.
		if(miniMap == null) {
			miniMap = createMiniMapDlg();
			addMiniMap(miniMap);
		}
		return miniMap;
	}
	
	/** 
	 * Show the mini map for the board 
	 */
	public void showMiniMap() {
		// Shows the dialog and then has the plugin redraw its map before repainting.
		if(getMiniMapDlg() != null) {
			getGamePanel().addFloatingWindow((Window)getMiniMapDlg());
			getMiniMapDlg().show();
			// Fill in our map
			getGamePlugin().overlayMiniMap(getMiniMapDlg().getMap());
			getMiniMapDlg().invalidate();
			getMiniMapDlg().repaint();
		}
	}
	
	/**
	 * Create the roll dice dialog
	 */
	public RollDiceDlg createRollDiceDlg() {
		return new RollDiceDlg(getGameBoardFrame(), getGameController());
	}

	/** 
	 * get the roll dice dialog used to roll dice
	 * @see RollDiceDlg
	 */
	public RollDiceDlg getRollDiceDlg() {
		// Created on first use and reused afterwards, like the other dialogs.
		if(rollDice == null)
			rollDice = createRollDiceDlg();

		return rollDice;
	}
	
	/** Show the roll dice dialog on the board */
	public void showRollDiceDlg() {
		// Registers the dialog with the game panel's floating windows each time before showing it.
		if(getRollDiceDlg() != null) {
			getGamePanel().addFloatingWindow((Window)getRollDiceDlg());
			getRollDiceDlg().show();
		}
	}
	
	/** 
	 * create the range tracker dialog box
	 * @see RangeTrackerDlg
	 */
	public RangeTrackerDlg createRangeTrackerDlg() {
		return new RangeTrackerDlg(getGameBoardFrame(),
				"Range Tracker - "+getGamePanel().getChannelName(),
				getGameController());
	}
	
	/**
	 * Returns the range tracker dialog box 
	 * @see RangeTrackerDlg
	 */
	public RangeTrackerDlg getRangeTrackerDlg() {
		// Created on first use with the channel name in its title.
		if(rangeTracker == null)
			rangeTracker = createRangeTrackerDlg();

		return rangeTracker;
	}
	
	/** Show the range tracker on the board  */
	public void showRangeTracker() {
		if(getRangeTrackerDlg() != null) {
			getGamePanel().addFloatingWindow((Window)getRangeTrackerDlg());
			getRangeTrackerDlg().show();
		}
	}

	/** 
	 * Save the range tracker trackers in the attributes for the board
	 */
	public void setRangeTrackers(String gamePieceId, Vector trackers) {
		// Trackers are stored per piece ID in the attributes, so they persist with the board.
		attribs.setRangeTrackers(gamePieceId, trackers);
	}

	/** 
	 * Get the saved range tracker trackers in the attributes for the board 
	 */
	public Vector getRangeTrackers(String gamePieceId) {
		return attribs.getRangeTrackers(gamePieceId);
	}
	
	/** Set the alarms in the attributes for the current board */
	public void setAlarms(ArrayList alarms) {
		attribs.setAlarms(alarms);
	}

	/** 
	 * Get the alarms in the attributes for the current board 
	 */
	public ArrayList getAlarms() {
		return attribs.getAlarms();
	}
	
	/** 
	 * Save the flag that determines whether the game is split horizontally 
	 */
	public void setSplitHorizontal(boolean flag) {
		attribs.setSplitHorizontal(flag);
	}
	/** 
	 * get the flag that determines whether the game is split horizontally 
	 */
	public boolean getSplitHorizontal() {
		return attribs.getSplitHorizontal();
	}
	
	/**
	 * List entries match by ID, but the current piece matches only by identity; a null piece is
	 * never selected.
	 */
	public boolean isSelectedGamePiece(GamePiece gp)
	{
		if(gp == null) return false;
		
		
		synchronized(selectedPieceList) {
			for(GamePiece piece : selectedPieceList) {
				if(gp.getID().equals(piece.getID()))
					return true;
			}
		}
		if(currentPiece==gp)
			return true;
		else
			return false;
	}
	
	
	/** 
	 * Get the current game piece. 
	 */
	public GamePiece getCurrentGamePiece()
	{
		// With no current piece and exactly one selected, that piece counts as current.
		if(currentPiece==null && selectedPieceList.size()==1) return selectedPieceList.get(0);
		return currentPiece;
	}
	
	/**
	 * Set the current game piece and also mark the piece with the child indicator
	 * so the user knows the piece is selected
	 */
	public void setCurrentGamePiece(GamePiece gp)
	{
		setCurrentGamePiece(gp, false);
	}

	/**
	 * Removes the previous piece's submenu from the Board menu, so menu must already exist once a
	 * piece menu is in use. The selection becomes this piece alone, its submenu is inserted at the
	 * top, old and new pieces are repainted, the view may be centred on it, and
	 * MsgBoardSetPiecSelection is sent with the selected IDs.
	 */
	public void setCurrentGamePiece(GamePiece gp,boolean center)
	{
		if(currentPiece!= null && pieceMenu!=null) {
			menu.remove(pieceMenu);
		}
		GamePiece oldPiece = currentPiece;
		selectedPieceList.clear();
		currentPiece = gp;
		pieceMenu = null;
		if(gp != null)
			selectedPieceList.add(gp);
		if(currentPiece != null) {
			pieceMenu = currentPiece.getMenu();
			if(pieceMenu!=null) {
				menu.insert(pieceMenu, 0);
			}
			repaintPiece(currentPiece);
		}
		if(oldPiece!=null){
			repaintPiece(oldPiece);
		}
		if(center && currentPiece != null) {
			centerBoard(currentPiece.getLocation().x, currentPiece.getLocation().y);
		}
		
		Vector ids = new Vector();
		List gps = getSelectedGamePieces();
		for(int i=0; i< gps.size(); i++) {
			ids.add( ((GamePiece)gps.get(i)).getID());
		}
		fireBoardEvent("MsgBoardSetPiecSelection",ids);
		repaint();
	}

	/**
	 * Turns a wildcard into an anchored regex: '?' becomes '.' and '*' becomes '.*', so "Tank*"
	 * becomes "^Tank.*$" and matches "Tank 1". Other regex characters pass through unescaped, so
	 * '.' in the input matches any character.
	 */
	public void selectPieces(String wildCards, boolean did_I_click_myPieceOnly) {
		String matcher = null;
		// Go and get each piece that match
		matcher = wildCards.replace('?', '.');
		matcher = matcher.replaceAll("\\*", ".*");
		matcher = "^"+matcher+"$";
		
		Vector pieces = null;
		// With the flag set only the local user's pieces, as returned by getMyGamePieces(false),
		// are searched; otherwise the controller's on-board pieces are.
		if ( did_I_click_myPieceOnly )
			pieces = getGameController().getMyGamePieces(false);
		else
			pieces = getGameController().getGamePieces(true);
		Pattern p = Pattern.compile(matcher);
		
		
		for(int i=0; i< pieces.size(); i++) {
			GamePiece piece = (GamePiece)pieces.get(i);
			if(p.matcher(piece.getLabel()).find()) {
				addSelectedGamePiece(piece);
			}

		}
	}

	/**
	 * Uses the same wildcard conversion and piece source as selectPieces, but deselects the
	 * matches.
	 */
	public void deselectPieces(String wildCards, boolean did_I_click_myPieceOnly) {
		String matcher = null;
		// Go and get each piece that match
		matcher = wildCards.replace('?', '.');
		matcher = matcher.replaceAll("\\*", ".*");
		matcher = "^"+matcher+"$";
		
		Vector pieces = null;
		if ( did_I_click_myPieceOnly )
			pieces = getGameController().getMyGamePieces(false);
		else
			pieces = getGameController().getGamePieces(true);
		Pattern p = Pattern.compile(matcher);
		
		
		for(int i=0; i< pieces.size(); i++) {
			GamePiece piece = (GamePiece)pieces.get(i);
			if(p.matcher(piece.getLabel()).find()) {
				removeSelectedGamePiece(piece);
			}
		}
	}

	
	/**
	 * The expression is used as given; find means it matches anywhere in the label unless the
	 * pattern itself anchors it. An invalid pattern throws from Pattern.compile.
	 */
	public void advancedSelectPieces(String matcher, boolean did_I_click_myPieceOnly) {
		// Go and get each piece that match
		Vector pieces = null;
		if ( did_I_click_myPieceOnly )
			pieces = getGameController().getMyGamePieces(false);
		else
			pieces = getGameController().getGamePieces(true);
		Pattern p = Pattern.compile(matcher);
		
		
		for(int i=0; i< pieces.size(); i++) {
			GamePiece piece = (GamePiece)pieces.get(i);
			if(p.matcher(piece.getLabel()).find()) {
				addSelectedGamePiece(piece);
			}

		}
	}


	/**
	 * The raw-regex counterpart of deselectPieces.
	 */
	public void advancedDeselectPieces(String matcher, boolean did_I_click_myPieceOnly) {
		// Go and get each piece that match
		Vector pieces = null;
		if ( did_I_click_myPieceOnly )
			pieces = getGameController().getMyGamePieces(false);
		else
			pieces = getGameController().getGamePieces(true);
		Pattern p = Pattern.compile(matcher);
		
		
		for(int i=0; i< pieces.size(); i++) {
			GamePiece piece = (GamePiece)pieces.get(i);
			if(p.matcher(piece.getLabel()).find()) {
				removeSelectedGamePiece(piece);
			}

		}
	}
	
	/**
	 * Nulls and pieces that are already selected, by ID or as the current piece, are ignored, so
	 * no duplicate event is sent.
	 */
	public void addSelectedGamePiece(GamePiece gp)
	{
		if(gp==null) return;
		
		if(isSelectedGamePiece(gp)) return;
		
		selectedPieceList.add(gp);
		repaintPiece(gp);
		
		fireBoardEvent("MsgBoardAddPiecSelect",gp.getID());
	}
	
	/**
	 * Clears the current piece only when it is this exact object, then removes the first list
	 * entry with the same ID. The repaint and the event happen even when nothing was found.
	 */
	public void removeSelectedGamePiece(GamePiece gp)
	{
		if(gp==null) return;
		if(currentPiece == gp) {
			currentPiece = null;
		}
		synchronized(selectedPieceList) {
			for(int i=0; i<selectedPieceList.size(); i++) {
				GamePiece gpTmp = selectedPieceList.get(i);
				if(gp.getID().equals( gpTmp.getID()))
				{
					selectedPieceList.remove(i);
					break;
				}
			}
		}
		repaintPiece(gp);
		
		fireBoardEvent("MsgBoardRemovePiecSelect",gp.getID());
	}
	
	public int getNumOfSelectedGamePieces() {
		if(selectedPieceList==null) return 0;
		return selectedPieceList.size();
	}
	
	/**
	 * Converts the merged selection into the pieces' attribute objects.
	 */
	public List<GamePieceAttributes> getSelected() {
		ArrayList<GamePieceAttributes> selected = new ArrayList<>();
				
		List<GamePiece> sgps = getSelectedGamePieces();
		for(GamePiece sgp : sgps)
			selected.add(sgp.getAttributeObject());
		
		return selected;
	}
	
	/**
	 * Returns a fresh list: the explicit selection plus the current piece when its ID is not
	 * already there, so callers may change it freely.
	 */
	public List<GamePiece> getSelectedGamePieces()
	{
		ArrayList<GamePiece> vec = new ArrayList<>();

		vec.addAll(selectedPieceList);
				
		if(currentPiece != null) {
			int found = 0;
			synchronized(selectedPieceList) {
				for(int i=0; i<selectedPieceList.size(); i++) {
					GamePiece gp = selectedPieceList.get(i);
					if(currentPiece.getID().equals(gp.getID())) {
						found = 1;
						break;
					}
				}
				
				if(found==0)
					vec.add(currentPiece);
			}
		}
		
		return vec;
	}
	
	/**
	 * The selection is captured before clearing so that every affected piece is repainted and
	 * named in MsgBoardClearPiecSelection.
	 */
	public void clearSelectedGamePiece()
	{
		if(currentPiece != null && pieceMenu!=null) {
			menu.remove(pieceMenu);
		}
		List gps = getSelectedGamePieces();

		currentPiece = null;

		selectedPieceList.clear();
		Vector vIds = new Vector();
		
		for(int i=0; i< gps.size(); i++)
		{
			GamePiece gp = (GamePiece)gps.get(i);
			repaintPiece(gp);
			vIds.add( gp.getID());
		}
		
		fireBoardEvent("MsgBoardClearPiecSelection",vIds);
		repaint();
	}

	// Clipboard of exported piece strings, kept per plugin
	static HashMap clipBoard = new HashMap();
	/**
	 * The map is static, so boards of the same plugin share one clipboard keyed by plugin ID; it
	 * returns null before the first copy.
	 */
	public List getClipboard() {
		String pluginId = getGamePlugin().getPluginId();
		return (List)clipBoard.get(pluginId);
	}
	
	public void setClipboard(List cBoard) {
		String pluginId = getGamePlugin().getPluginId();
		clipBoard.put(pluginId, cBoard);
	}
	
	/**
	 * Only pieces the local user owns, or whose owner is "nobody", are exported as strings. The
	 * clipboard is replaced even when nothing qualifies, leaving it empty.
	 */
	public void copy() {
		List gps = getSelectedGamePieces();
		List toBeCopied = new ArrayList();
		for(int i=0; i< gps.size(); i++) {
			GamePiece gp = (GamePiece)gps.get(i);
			if(!gp.isLocalOwner() && !"nobody".equals(gp.getOwner())) {
				// Don't copy pieces that aren't ours
				continue;
			}
			toBeCopied.add(GamePiece.exportString(gp));
		}
		setClipboard(toBeCopied);
	}

	public void paste() {
		paste(null);
	}

	/**
	 * Each exported string is imported at loc, which may be null and is passed through as is. A
	 * failing piece is printed and skipped so the rest are still pasted.
	 */
	public void paste(BoardLocation loc) {
		List toBePasted = getClipboard();
		if(toBePasted != null) {
			for(int i=0; i< toBePasted.size(); i++) {
				String piece = (String)toBePasted.get(i);
				try {
					getGameController().importPieceOnBoard(loc, null, piece);
				} catch(Throwable t) {
					t.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * A null list is ignored. Otherwise clearSelectedGamePiece sends a clear event first, and then
	 * a set event with the new IDs follows.
	 */
	public void setSelectedGamePiece(List gps)
	{
		if(gps == null) return;
		clearSelectedGamePiece();

		selectedPieceList.addAll(gps);
		Vector vIds = new Vector();
		synchronized(selectedPieceList) {
			for(int i=0; i< selectedPieceList.size(); i++)
			{
				GamePiece gp = selectedPieceList.get(i);
				vIds.add( gp.getID());
				repaintPiece(gp);
			}
		}
		
		fireBoardEvent("MsgBoardSetPiecSelection",vIds);
	}
	
	/**
	 * IDs that no longer resolve to pieces are dropped; null IDs produce an empty selection.
	 */
	public void setSelectedGamePieceIds(List ids)
	{
		List gps = new ArrayList();
		if(ids != null)
		{
			// Do any of the pieces match ? Then add them when found
			for(int i=0; i< ids.size(); i++)
			{
				GamePiece gp = getGameController().getGamePiece((String)ids.get(i));
				if(gp!= null) gps.add(gp);
			}
		}
		
		setSelectedGamePiece(gps);
	}
	
	public void nextGamePiece()
	{
	}

	class RequestFocus implements Runnable {
		GamePiece currentPiece;
		public RequestFocus(GamePiece piece) {
			currentPiece = piece;
		}
		
		/**
		 * The board is focused first, then the piece.
		 */
		public void run() {
			GameBoard.this.requestFocus();
			currentPiece.requestFocus();
		}
	}
	
	public void previousGamePiece() {
	}
	
	/**
	 * Selected pieces are reduced to the set of their board locations, so a location with several
	 * selected pieces is rotated once.
	 */
	public void rotateStack() {
		List gps = getSelectedGamePieces();
		HashSet checks = new HashSet();
		for(int i=0; i< gps.size(); i++) {
			checks.add( ((GamePiece)gps.get(i)).getBoardLocation());
		}

		Iterator iter = checks.iterator();
		while(iter.hasNext()) {
			BoardLocation loc = (BoardLocation)iter.next();
			rotateStack( loc);
		}
	}
	
	/**
	 * Rotate the stack so the next visible piece can be seen
	 */
	public void rotateStack(BoardLocation loc) {
		// Finds the piece with the greatest depth and brings it to the front. With pieces A, B, C
		// at depths 0, 1, 2, C is chosen and adjustDepths renumbers them C 0, A 1, B 2, so
		// repeated calls cycle the stack. When all depths are 0 the first piece found is used.
		int maxDepth = 0;
		int minDepth = 0;
		Vector vec = game.findGamePieceExistsByAttribute("boardLocation", loc, 2);
		if(vec == null || vec.size() < 2) return; // Fewer than two pieces on the stack so nothing to rotate
		GamePiece currentTop = (GamePiece)vec.elementAt(0);
		for(int i=0; i< vec.size(); i++) {
			GamePiece temp = (GamePiece)vec.elementAt(i);
			if(temp.getDepth()> maxDepth) {
				maxDepth = temp.getDepth();
				currentTop = temp;
			}
		}
		moveToFront(currentTop);
	}
	
	/** 
	 * Save the styles for the board 
	 */
	public void saveStyles() {
		// Copies live UI state into the attributes: the main note, the sub-notes (cleared first so
		// deleted ones do not remain), the floating window positions, the text styles and the
		// first chat log.
		setNotes(getGameController().getPersonalNotes().getDocument());
		GameBoardAttributes.Note notes[] = getGameController().getPersonalNotes().getSubDocuments();
		attribs.clearSubNotes();
		for (int i = 0; i < notes.length; i++) {
			attribs.setNote( notes[i].getKey(), notes[i].getNote());
		}

		getGamePanel().saveFloatWindowPositions();
		attribs.setTextStyles( getGamePanel().getStyles());
		attribs.setChatLog(getGamePanel().getChatLog(0));
	}
	
	/** Allow us to eliminate repainting if nessessary */
	protected void repaintBoard(boolean flag) 
	{
		// Suppressed while attributes are being applied, so a batch of setters causes one repaint
		// at the end instead of many.
		if(!settingAttrib)
			super.repaintBoard(flag);
	}
	
	/**
	 * Set around attribute batches; setCellSize saves and restores the previous value, so a nested
	 * call does not clear it early.
	 */
	boolean settingAttrib = false;
	/**
	 * When true, addPiece(Frame) refuses to open the piece selector.
	 */
	boolean addingPiece;
	/**
	 * A null object is ignored. The new attributes replace the old ones and every visual and chat
	 * setting is reapplied from them. Because attribs already holds each value, setters that
	 * compare against the stored value, such as setBoardSize, see no change and send no event.
	 */
	public void setBoardAttributeObject(GameBoardAttributes attribs) {
		if(attribs== null) return;
		
		try {
			settingAttrib = true;
			this.attribs = attribs;
			
			setCellSize( this.attribs.getCellSize());
			setBoardSize( this.attribs.getBoardSize());
			setMapOverlay( this.attribs.getMapOverlay());
			
			setMapTextColor( this.attribs.getMapTextColor());
			setMapLineColor( this.attribs.getMapLineColor());
			setBoardColor( this.attribs.getBoardColor());
			setShowMapLabels( this.attribs.getShowMapLabels());
			// Only takes effect when the mini map dialog already exists.
			updateMiniMapSize();
			setOffBoardListShown( this.attribs.isOffBoardListShown());
			setActionbarShown( this.attribs.isActionbarShown());
			setActionbarOnTop( this.attribs.isActionbarOnTop());
			setToolBarShown( this.attribs.isToolbarShown());
			setChatAreaShown ( this.attribs.isChatAreaShown());
			setBoardFloating( this.attribs.isBoardFloating());
			
			// Board color may not be set le's do it now
			setBackground(this.attribs.getBoardColor());
			
			if(this.attribs.getTextStyles()!= null)
				getGamePanel().setStyles(this.attribs.getTextStyles());
			// The saved chat log is prepended to the chat and piece dialog, then removed from
			// attribs so a later reapply does not add it a second time; saveStyles stores it
			// again.
			if(this.attribs.getChatLog() != null) {
				getGamePanel().prependChatLog(0, this.attribs.getChatLog());
				if(getPieceDlg() != null)
					getPieceDlg().prependChatLog(this.attribs.getChatLog());

				this.attribs.setChatLog(null);
			}
			
			// The personal log and notes are pointed at the restored objects, and the sub-notes
			// are rebuilt from scratch.
			getGameController().getPersonalLog().setEventLog( this.attribs.getEventLog());
			getGameController().getPersonalNotes().setDocument( this.attribs.getNotes());
			getGameController().getPersonalNotes().clearSubDocuments();
			GameBoardAttributes.Note subNotes[] = this.attribs.getSubNotes();
			if (subNotes != null) {
				for (int i = 0; i < subNotes.length; i++) {
					getGameController().getPersonalNotes().setSubDocument(subNotes[i].getKey(), subNotes[i].getNote());
				}
			}

			if(this.attribs.getChatForeground() != null)
				getGamePanel().setChatForeground(this.attribs.getChatForeground());
			
			if(this.attribs.getChatBackground()!= null)
				getGamePanel().setChatBackground(this.attribs.getChatBackground());
		
			// gameRestored runs later on the event thread, after this restore has finished.
			if(pieceListDlg != null) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						pieceListDlg.gameRestored();
					}
				});
			}
			
			// Overlay load failures are ignored so the rest of the restore still completes.
			if (this.attribs.getOverlayFilename() != null) {
				try {
					loadOverlay();
				}
				catch (IOException ioex) {}
			}
			
			restoreSelectionGroups();
			
			
		} finally {
			settingAttrib = false;
		}
		// One repaint after settingAttrib has been cleared, covering all the changes above.
		repaintBoard(true);
	}
	
	public GameBoardAttributes getBoardAttributeObject() {

		return attribs;
	}
	
	public EventLog getEventLog() {
		return attribs.getEventLog();
	}
	
	/**
	 * Clears the stored logs and points the personal log at the attributes' event log again.
	 */
	public void removeAllLogEntries() {
		attribs.removeAllEventLogs();
		getGameController().getPersonalLog().setEventLog( attribs.getEventLog());
		
	}
	
	/**
	 * Set the map overlay attribute for the game (for example ice.map)
	 */
	public void setMapOverlay(MapOverlay ol)
	{
		// Like the colour and label setters below, updates both the display and attribs so the
		// saved attributes follow the view.
		super.setMapOverlay(ol);
		attribs.setMapOverlay(ol);
	}
	
	/** Save whether the game is hiding the auxiliary windows */
	public void setHideAuxilaryWindows(boolean flag)
	{
		attribs.setHideAuxilaryWindows(flag);
	}

	/** Have the auxiliary windows been hidden */
	public boolean hideAuxilaryWindows()
	{
		return attribs.hideAuxilaryWindows();
	}
	
	/** Is piece trails shown */
	public boolean showTrails() {
		return attribs.showPieceTrails();
	}
	
	/**
	 * Trails are drawn in paintComponent from the stored flag, so a repaint is enough.
	 */
	public void setShowTrails(boolean flag) {
		attribs.setShowPieceTrails(flag);
		repaint();
	}
	
	/** set if the maps labels should be shown */
	public void setShowMapLabels(boolean flag)
	{
		super.setShowMapLabels(flag);
		attribs.setShowMapLabels(flag);
	}
	
	/** Set the board color based on the attributes */
	public void setBoardColor(java.awt.Color color)
	{
		super.setBoardColor(color);
		attribs.setBoardColor(color);
	}
	
	
	/** set the basic map line color */
	public void setMapLineColor(Color color)
	{
		super.setMapLineColor(color);
		attribs.setMapLineColor(color);
	}
	
	/** set the basic map text color */
	public void setMapTextColor(Color color)
	{
		super.setMapTextColor(color);
		attribs.setMapTextColor(color);
	}
	
	/**
	 * The dialog is rebuilt because createPieceDlg chooses a dialog or a frame from this flag; the
	 * old one is hidden and unregistered, and the new one is shown only if the old one was
	 * showing.
	 */
	public void setGameControlAlwaysOnTop(boolean flag) {
		boolean oldVal = isGameControlAlwaysOnTop();
		boolean different = !(flag == oldVal);
		attribs.setGameControlAlwaysOnTop(flag);
		if( getPieceDlg() != null) {
			boolean showing = ((Window)getPieceDlg()).isShowing();
			((Window)getPieceDlg()).dispose();
			getGamePanel().removeFloatingWindow( (Window)getPieceDlg());
			pieceListDlg = createPieceDlg();
			if(showing) pieceListDlg.show();
			getGamePanel().addFloatingWindow((Window)pieceListDlg);
			updateActionBar();
			updatePieceListDlg();
		}
	}
	
	public boolean isGameControlAlwaysOnTop() {
		return attribs.isGameControlAlwaysOnTop();
	}
	
	
	/** set whether the dot is hidden or not */
	public void setDotHidden(boolean flag)
	{
		// Stores the flag and hides or shows the dot at once.
		attribs.setDotHidden(flag);
		dot.setVisible(!flag);
	}
	
	/** is the dot hidden or not */
	public boolean isDotHidden()
	{
		return attribs.isDotHidden();
	}
	
	/**
	 * The flag is saved even when the bar is hidden. Adding a component that is already in the
	 * panel moves it, so the bar switches between North and South without an explicit remove.
	 */
	public void setActionbarOnTop(boolean flag)
	{
		attribs.setActionbarOnTop(flag);
		
		if(flag && isActionbarShown()) {
			panel.add("North", actionbar);
		}

		if(!flag && isActionbarShown()) {
			panel.add("South", actionbar);
		}

		panel.validate();
	}
	
	public boolean isActionbarOnTop() {
		return attribs.isActionbarOnTop();
	}
	
	/**
	 * Hiding removes the off-board list from the panel and showing adds it to the West region
	 * again, with a relayout either way.
	 */
	public void setOffBoardListShown(boolean flag) {
		attribs.setOffBoardListShown(flag);
		if(!flag) {
			panel.remove(offBoardPieces);
			panel.validate();
		}
		else {
			panel.add("West",offBoardPieces);
			panel.validate();
		}
	}
	
	public boolean isOffBoardListShown() {
		return attribs.isOffBoardListShown();
	}
	
	/**
	 * Hiding removes the bar; showing places it North or South according to the stored on-top
	 * flag.
	 */
	public void setActionbarShown(boolean flag)
	{
		attribs.setActionbarShown(flag);
		
		if(!flag) {
			panel.remove(actionbar);
			panel.validate();
		} else
		if(flag && isActionbarOnTop()) {
			panel.add("North", actionbar);
			panel.validate();
		} else
		if(flag && !isActionbarOnTop()) {
			panel.add("South", actionbar);
			panel.validate();
		}
	}
	
	public boolean isActionbarShown() {
		return attribs.isActionbarShown();
	}
	
	public boolean isOpenGameControl() {
		return attribs.isOpenGameControl();
	}

	public void setOpenGameControl(boolean b) {
		attribs.setOpenGameControl(b);
	}

	/**
	 * The wheel either scrolls the viewport or zooms, never both: scroller wheel scrolling is the
	 * opposite of the flag.
	 */
	public void setUseScrollToZooms(boolean flag)
	{
		boolean changed = attribs.useScrollToZoom() != flag;
		attribs.setUseScrollToZooms(flag);
		
		scroller.setWheelScrollingEnabled(!flag);
		
		System.out.println("setUseScrollToZooms: flag = "+flag);
		if(flag)
			addMouseWheelListener(zoom);
		else
			removeMouseWheelListener(zoom);
	}
	
	public boolean useScrollToZoom()
	{
		return attribs.useScrollToZoom();
	}
	
	/**
	 * Set whether the floating toolbar should be shown
	 */
	public void setToolBarShown(boolean flag)
	{
		// Makes sure toolBar exists before it is made visible or hidden.
		getFloatingToolbar();
		attribs.setToolbarShown(flag);
		toolBar.setVisible(flag);
	}
	
	public boolean isToolBarShown() {
		return attribs.isToolbarShown();
	}
	
	/**
	 * The chat area lives in the game panel; this board only adds or removes it there and stores
	 * the flag.
	 */
	public void setChatAreaShown(boolean flag)
	{
		if (flag)
			getGamePanel().addMessagePanel();
		else
			getGamePanel().removeMessagePanel();
		attribs.setChatAreaShown(flag);
	}

	public boolean isChatAreaShown() {
		return attribs.isChatAreaShown();
	}
	public boolean isTabSelectd(String s)
	{
		return getGamePanel().isTabSelected(s);
	}
	
	public void showBoard()
	{
		getGamePanel().showBoard();
	}
	
	/**
	 * The flag is stored first, then the game panel moves the board in or out of a floating
	 * window.
	 */
	public void setBoardFloating(boolean flag)
	{
		attribs.setBoardFloating(flag);
		getGamePanel().convertBoardToFloating(flag);
	}
	
	public boolean isBoardFloating()
	{
		return attribs.isBoardFloating();
	}
	
	/** Show the logs for the chat window */
	public void showLogs() 
	{
		getGamePanel().showPersonalLogs();
	}
	
	/** Show notes for the chat window */
	public void showNotes() 
	{
		getGamePanel().showPersonalNotes();
	}
	
	/**
	 * Notes are kept in the attributes; saveStyles and setBoardAttributeObject copy them to and
	 * from the personal notes.
	 */
	public void setNotes(String s) {
		attribs.setNotes(s);
	}

	public void setNote(String key, String note) {
		attribs.setNote(key,note);
	}
	
	public String getNotes() {
		return attribs.getNotes();
	}
	
	public String getNote( String key ) {
		return attribs.getNote( key );
	}
	
	public void changeNoteKey(String oldKey, String newKey) {
		attribs.changeNoteKey(oldKey, newKey);
	}
	
	/** return the list of game pieces maintained by the board */
	public Vector getGamePieces(boolean onlyOnBoard)
	{
		return game.getGamePieces(onlyOnBoard);
	}
	
	/**
	 * Recomputes each on-board piece's pixel position from its board location, as needed after a
	 * cell size change.
	 */
	protected void repositionPieces()
	{
		Vector gpList = getGamePieces(true);
		if(gpList== null ) return;
		
		for(int i=0; i< gpList.size(); i++)
		{
			
			((GamePiece)gpList.elementAt(i)).calcPositionFromBoardLocation();
		}
	}
	
	/**
	 * Update the selector dialog box location when user selects a location
	 */
	public void updateSelectorLocation(int x,int y)
	{
		// The clicked pixel is converted to a board location and offered to the plugin's selector
		// dialog, when both exist.
		BoardLocation newLoc = calcBoardLocation(x,y);
		// Attempt to show the new position in the selector 
		if(getGamePlugin() != null) {
			if(getGamePlugin().getSelectorDlg() != null) {
				getGamePlugin().getSelectorDlg().selectAddPosition(newLoc);
			}
		}
	}
	
	/**
	 * Hit the selected pieces found by the UI using x,y coordinates
	 */
	protected boolean hitSelectedPieces(int x,int y) {
		
		// True as soon as any explicitly selected piece contains the point; the current piece
		// alone is not tested.
		synchronized(selectedPieceList) {
			for(GamePiece gp : selectedPieceList)
			{
				if (gp.hit(x,y))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Hit the pieces found by the UI using x,y coordinates
	 */
	protected GamePiece[] hitPieces(int x,int y)
	{
		// Returns null, not an empty array, when there are no on-board pieces or none contains the
		// point, so callers must check for null.
		Vector gpList = game.getGamePieces(true);
		Vector hit = new Vector();
		GamePiece hitList[] = null;
		
		if(gpList== null ) return null;
		
		Util.debug("x = "+x+", y = "+y);
		Util.debug("num of pieces = "+gpList.size());
		for(int i=0; i< gpList.size(); i++)
		{
			GamePiece gp = (GamePiece)gpList.elementAt(i);
			
			if(gp.hit(x,y)) {
				hit.addElement(gp);
			}
		}
		if(hit.size()==0) {
			return null;
		} else {
			hitList = new GamePiece[hit.size()];
			hit.copyInto(hitList);
		}
		
		return hitList;
	}
	
	/**
	 * The same size returns at once with no repaint. String end pairs are saved before the resize
	 * and moved back afterwards, and the dot becomes 3/4 of a cell, for example 48 gives 36.
	 */
	public void setCellSize(int size)
	{
		if(getCellSize()==size) return;
		boolean oldVal = settingAttrib;
		try
		{
			settingAttrib = true;
			saveLocationStringEndPairs();
			
			super.setCellSize(size);
			attribs.setCellSize(size);
			
			int dotSize = size*3/4;
			
			if ( dot != null )
				dot.setDotSize(dotSize);
			
			resizeStringEndPairs(dotSize);
			moveToSaveLocationStringEndPairs();
			
			// Need to reposition our pieces
			repositionPieces();
		}
		finally
		{
			settingAttrib = oldVal;
		}
		// Suppressed if an outer caller still has settingAttrib set; that caller repaints when it
		// finishes.
		repaintBoard(true);
		
	}
	
	/**
	 * On hex maps range rings are drawn over the board first. With trails on, each piece's line
	 * starts at its current location and runs through its saved positions, each marked by a filled
	 * circle half a cell wide; for a 40-pixel cell that is a 20-pixel circle centred by
	 * subtracting 10 from x and y.
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (getMap() instanceof HexMap) {
			drawHexRangeRings(g);
		}
		if(attribs.showPieceTrails()) {
			Vector vec = game.getGamePieces(true);
			
			if(vec == null) return;
			int cell = getCellSize()/2;
			int width = 4;
			g.setColor(getMapLineColor());
			((Graphics2D)g).setStroke(new BasicStroke(width, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));

			for(int i=0; i<vec.size(); i++) {
				GamePiece piece = (GamePiece)vec.elementAt(i);
				
				List movesList = piece.getSavedMoves().elements();
				Point center = null;
				if(piece.getBoardLocation()!= null) {
					center = this.getCenterOfBoardLocation(piece.getBoardLocation());
				}
				for (Iterator iter = movesList.iterator(); iter.hasNext(); ) {
					GamePieceAttributes.SavePositionInfo info = (GamePieceAttributes.SavePositionInfo)iter.next();
					Point p = this.getCenterOfBoardLocation(info.getBoardLocation());
					if(center!= null)
						g.drawLine(center.x, center.y, p.x,p.y);
					center = new Point(p.x, p.y);
					p.x -= (cell/2);
					p.y -= (cell/2);
					((Graphics2D)g).fillOval(p.x, p.y, cell, cell);
				}
			}
		}
	}

	/**
	 * Unions the bounding rectangles of the hexes HexMapUtil returns for that range; null when
	 * there are none.
	 */
	public Rectangle getHexRangeRingsRectangle(BoardLocation center, int radius) {
		List hexes = HexMapUtil.getHexesAtRange(center, radius);
		Rectangle rect = null;

		pd.pfranz.map.Map map = getMap();

		for (int i = 0; i < hexes.size(); i++) {
			Rectangle rrect = map.getBoundedRect((BoardLocation)hexes.get(i));
			if (rect != null) {
				Rectangle tRect = new Rectangle();
				Rectangle.union(rrect, rect, tRect);
				rect = tRect;
			}
			else {
				rect = rrect;
			}
		}
		return rect;
	}

	/**
	 * Reads on-board pieces from the attributes. For each radius of 1 or more it fills in red
	 * every hex HexMapUtil returns for that radius; radii below 1 are skipped.
	 */
	protected void drawHexRangeRings(Graphics g) {

		Vector onBoardPieces = getBoardAttributeObject().getOnBoardPieces();
		if (onBoardPieces == null || onBoardPieces.size() == 0)
			return;

		for (int i = 0; i < onBoardPieces.size(); i++) {
			GamePieceAttributes gpa = (GamePieceAttributes)onBoardPieces.get(i);
			List rangeRadiusList = gpa.getRangeRadiusList();
			if (rangeRadiusList == null || rangeRadiusList.size() == 0)
				continue;

			for (int k = 0; k < rangeRadiusList.size(); k++) {
				Integer radiusInte = (Integer)rangeRadiusList.get(k);
				if (radiusInte.intValue() < 1)
					continue;

				List hexes = HexMapUtil.getHexesAtRange(gpa.getBoardLocation(), radiusInte);
				for (int j = 0; j < hexes.size(); j++) {
					getMap().fillCell(g, (BoardLocation)hexes.get(j), Color.red);
				}
			}
		}
	}
	
	/**
	 * Team membership is stored in the attributes, and the team menu is refreshed afterwards.
	 */
	public void addToTeam(String side, String user) {
		attribs.moveToTeam(side,user);
		updateTeamMenu();
	}
	
	public void removeFromTeam(String side, String user) {
		attribs.removeFromTeam(side,user);
		updateTeamMenu();
	}
	
	public boolean isOnTeam(String side,String user) {
		return attribs.isOnTeam(side,user);
	}
	
	public boolean isOnTeam(String side) {
		return attribs.isATeam(side);
	}
	
	public boolean sameTeam(String hotSeatPlayer,String selectedTeam) {
		return attribs.sameTeam(hotSeatPlayer,selectedTeam);
	}
	
	public String getTeamFrom(String player) {
		return attribs.getTeamFrom(player);
	}

        public boolean isGameOwner() {
                // Checks ownership for the local user name.
                return isGameOwner(GUB.getGUB().getUserName());
        }

	public boolean isGameOwner(String userName) {
		return attribs.isGameOwner(userName);
	}
	
	public void setGameOwner(String name) {
		attribs.setGameOwner(name);
	}
	
	public String getGameOwner() {
		return attribs.getGameOwner();
	}

	/** Get the list of team names stored in the board
	*/
	public List<String> getTeamList() {
		return attribs.getTeamList();
	}

	public void sendNotifyMessage(String who,String msg) {
		getGamePlugin().sendMessage(who,msg);
	}
	
	public void sendPrivateMessage(String who,String msg,String info) {
		getGamePlugin().sendPrivateMessage(who,msg,info);
	}
	
	// Let's make sure our attributes object is update properly
	public void setBoardSize(BoardLocation loc) {
		// If we are in player mode send a message to everyone to let them know
		setBoardSize(loc, inPlayerMode());
	}
	
	/**
	 * The base board is resized first; then the new value is compared with the one in attribs,
	 * which getBoardSize reads. When unchanged it returns without touching the mini map or sending
	 * an event; otherwise it stores the size, resizes the mini map and, if asked, broadcasts old
	 * and new sizes.
	 */
	public void setBoardSize(BoardLocation loc, boolean notify) {
		super.setBoardSize(loc);
		BoardLocation oldSize = getBoardSize();
		if(oldSize!= null && oldSize.equals(loc)) {
			return;
		}
		attribs.setBoardSize(loc);
		updateMiniMapSize();
		if(notify)
			fireBoardSetAttributeEvent("board_size",oldSize, loc);
	}
	
	public BoardLocation getBoardSize() {
		return attribs.getBoardSize();
	}
	
	/**
	 * This id identifies the board to the plugin.
	 */
	public String getBoardId() {
		return attribs.getBoardId();
	}
	
	public void setBoardId(String id) {
		attribs.setBoardId(id);
	}
	
	/**
	 * Properties are kept in the attributes and so persist with the board, as the selection groups
	 * rely on.
	 */
	public void setProperty(String prop,Object value)
	{
		attribs.setProperty(prop,value);
	}
	
	public Object getProperty(String prop) 
	{
		return attribs.getProperty(prop);
	}
	
	public Object getProperty(String prop,Object def) 
	{
		return attribs.getProperty(prop,def);
	}

	public GameController getGameController()
	{
		return game;
	}

	/**
	 * Already expanded hexes are ignored; otherwise the pieces there are repositioned, since the
	 * hex's layout changes.
	 */
	public void addExpandedHex(BoardLocation loc)
	{
		if(isExpandedHex(loc)) return;
		super.addExpandedHex(loc);
		adjustPiecesAt(loc);
		repaint();
	}
	
	/**
	 * Mirrors addExpandedHex: hexes that are not expanded are ignored.
	 */
	public void removeExpandedHex(BoardLocation loc)
	{
		if(!isExpandedHex(loc)) return;
		
		super.removeExpandedHex(loc);
		
		adjustPiecesAt(loc);
		repaint();
	}
	
	public void adjustPiecesAt(BoardLocation loc)
	{
		
		Vector vec = game.findGamePieceExistsByAttribute("boardLocation", loc, 2);
		if(vec==null) return;
		
		for(int i=0; i< vec.size(); i++)
		{
			((GamePiece)vec.elementAt(i)).calcPositionFromBoardLocation();
		}
	}
	
	/**
	 * Returns -1 when the lookup returns null or no pieces.
	 */
	public int getMaxDepth(BoardLocation loc)
	{
		Vector vec = game.findGamePieceExistsByAttribute("boardLocation", loc, 2);
		if(vec==null) return -1;
		
		int maxDepth = -1;
		
		for(int i=0; i< vec.size(); i++)
		{
			GamePiece gp = (GamePiece)vec.elementAt(i);
			if(gp.getDepth()> maxDepth) maxDepth = gp.getDepth();
		}
		
		return maxDepth;	
	}
	
	/**
	 * Null-safe when there is no controller; getGamePanel and getGameFrame likewise return null
	 * when the plugin or its frame is missing.
	 */
	public GamePlugin getGamePlugin()
	{
		if(game == null) return null;
		
		return game.getGamePlugin();
	}
	
	public GamePanel getGamePanel()
	{
		if ( getGameFrame() == null  )
			return null;

		return getGameFrame().getGamePanel();
	}
	
	
	public GameFrame getGameFrame()
	{
		if(game == null) return null;
		if(game.getGamePlugin() == null) return null;
		return game.getGamePlugin().getGameFrame();
	}
	
	/**
	 * Nearest JFrame ancestor, or null when the board is not inside a JFrame.
	 */
	public JFrame getGameBoardFrame() {
		return (JFrame)SwingUtilities.getAncestorOfClass(JFrame.class, this);
	}
	
	public GameDefinition getGameDefinition()
	{
		if(game == null) return null;
		if(game.getGamePlugin() == null) return null;
		return game.getGamePlugin().getGameDefinition();
	}
	
	public void addPiece()
	{
		addPiece(notifyFrame());
	}
	public void addPiece(java.awt.Frame frame)
	{
		// The selector opens only in player mode and when no add is in progress; in every other
		// case the user sees the players-only error.
		if(getGamePlugin().isInPlayerMode() && !addingPiece) {
			game.getGamePlugin().selectPiece(frame);
		}
		else{
			JOptionPane.showMessageDialog(notifyParentComponent(),"Only Players can add a piece to the board", "Add Piece Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Only child components lying wholly inside the current selection rectangle are added; partly
	 * covered pieces and non-piece children such as the dot are skipped.
	 */
	public void selectPieces(Rectangle bounds) {
		int num = getComponentCount();

		for(int i=0; i<num; i++) {
			Component comp = getComponent(i);
			if(SwingUtilities.isRectangleContainingRectangle(getSelectionRect(), comp.getBounds())) {
				// Contained within the selection rectangle
				if(comp instanceof GamePiece) {
					addSelectedGamePiece((GamePiece)comp);
				}
			}
		}
	}
	
	/**
	 * Look-and-feel failures are ignored; the board and its popup are refreshed because the popup
	 * is not in the board's component tree.
	 */
	public void changeUI(String className)
	{
		try {
			Util.setLookAndFeel(className);
			SwingUtilities.updateComponentTreeUI(this);
			SwingUtilities.updateComponentTreeUI( popup);
		} catch(Throwable t){}
	}
	
	/**
	 * Get the list of default columns from the plugin (if it implements the interface)
	 */
	public List getDefaultColumns() {
		return getGamePlugin().getDefaultColumns();
	}

	/**
	 * Foreground and background changes are saved as chat colours in the attributes.
	 */
	public void propertyChange(PropertyChangeEvent pce)
	{
		if(pce.getPropertyName().equals("foreground"))
			attribs.setChatForeground( (Color) pce.getNewValue());
		else
			if(pce.getPropertyName().equals("background"))
				attribs.setChatBackground( (Color) pce.getNewValue());
	}
	
	/**
	 * All board events go through the controller, which delivers them to its board listeners.
	 */
	public void fireBoardEvent(BoardEvent be)
	{
		game.fireBoardEvent(be);
	}
	
	public void fireBoardEvent(String type,Object parm)
	{
		// The same parameter is sent as both old and new value.
		fireBoardEvent(new BoardEvent(this,type,parm,parm));
	}
	
	public void fireBoardEvent(String type,Object oldVal,Object newVal)
	{
		fireBoardEvent(new BoardEvent(this,type,oldVal,newVal));
	}
	
	public void fireBoardEvent(String type,String attrib,Object oldVal,Object newVal)
	{
		BoardEvent be = new BoardEvent(this,type,oldVal,newVal);
		be.setAttribute(attrib);
		fireBoardEvent(be);
	}
	
	public void fireBoardSetAttributeEvent(String attrib,Object oldVal,Object newVal)
	{
		fireBoardEvent("MsgBoardSetAttribute",attrib,oldVal,newVal);
	}
	
	public void addBoardListener(BoardListener bl)
	{
		game.addBoardListener(bl);
	}
	
	public void removeBoardListener(BoardListener bl)
	{
		game.removeBoardListener(bl);
	}
	
	/**
	 * handle mouse events from the board
	 */
	class MouseHandler extends MouseAdapter implements Serializable,MouseMotionListener
	{
		/**
		 * Press point of the current gesture; null when no button is held, and the motion handlers
		 * then do nothing.
		 */
		Point anchor;
		
		public void mouseClicked(MouseEvent ev)
		{
			
			// Only double clicks on the board itself count. With Shift the clicked location
			// becomes the one-shot add location and the piece selector opens; without Shift the
			// dot is centred on the click and snapped to a board location.
			if(ev.getSource() == popupTarget && ev.getClickCount()>1 ) {
				if(ev.isShiftDown()) {
					setAddPiecePoint(ev.getX(),ev.getY());
					addPiece();
				} else {
					dot.setLocation(ev.getX() - dot.getSize().width/2, ev.getY() - dot.getSize().height/2);
					dot.snapToBoardLocation();
					dot.repaint();
				}
			}
			
			
			super.mouseClicked(ev);
		}
		
		public void mousePressed(MouseEvent ev)
		{
			// On Windows isPopupTrigger is true only on release, so a BUTTON3 press is also
			// treated as a trigger here and sets no anchor.
			boolean doTrigger = ev.isPopupTrigger();
			if(!doTrigger)
			{
				if(Util.isWindows())
					if(ev.getButton()==MouseEvent.BUTTON3) doTrigger = true;
			}
			if(!doTrigger)
			{
				// Set the Anchor
				System.out.println("Set Anchor: ("+ev.getX()+","+ev.getY()+"), Button :"+ev.getButton());
				anchor = new Point(ev.getX(),ev.getY());
				
				// With Shift held a 1x1 lasso starts at the press point; without it, dragging
				// scrolls the map.
				if(GUBUI.isShiftKeyDown()) {
					this.setSelectionRect( new Rectangle(ev.getX(), ev.getY(),1,1));
				}
			}
		}
		
		public void setSelectionRect(Rectangle rect) {
			GameBoard.this.setSelectionRect(rect);
		}
		
		public Rectangle getSelectionRect() {
			return GameBoard.this.getSelectionRect();
		}


		public void updateSelectionRect(int x, int y, int w, int h) {
			GameBoard.this.updateSelectionRect(x,y,w,h);
		}
		
		/**
		 * The rectangle is normalised so the width and height are never negative: anchor (100,80)
		 * and pointer (60,120) give x 60, y 80, w 40, h 40.
		 */
		protected void updateSelect(MouseEvent ev) {
			if(anchor!= null && GameBoard.this.getSelectionRect() != null) {
				int ux = Math.max(ev.getX(), anchor.x);
				int uy = Math.max(ev.getY(), anchor.y);
				
				int lx = Math.min(ev.getX(), anchor.x);
				int ly = Math.min(ev.getY(), anchor.y);
				
				updateSelectionRect(lx, ly, ux-lx ,uy-ly);
			}
		}
		
		/**
		 * Scrolls by the press point minus the current point; with a press at x 200 and the
		 * pointer now at 180, the view moves 20 pixels to the right.
		 */
		protected void dragMap(MouseEvent ev) {
			scrollBoard(anchor.x-ev.getX(),anchor.y-ev.getY());
		}
		
		
		public void mouseMoved(MouseEvent ev) {
			if(anchor==null) return;
			if(GameBoard.this.getSelectionRect() != null) {
				updateSelect(ev);
			} else {
				dragMap(ev);
			}
		}
		
		public void mouseDragged(MouseEvent ev)
		{
			if(anchor==null) return;
			
			if(GameBoard.this.getSelectionRect() != null) {
				updateSelect(ev);
			} else {
				dragMap(ev);
			}
		}
		
		// This is where we do lasso logic for selecting
		// multiple pieces if they are within a lasso
		public void mouseReleased(MouseEvent ev)
		{
			// A lasso release clears the old selection, selects the pieces wholly inside the
			// rectangle and removes it. Every non-popup release clears the anchor.
			if(!ev.isPopupTrigger())
			{
				if(getSelectionRect() != null) {
					clearSelectedGamePiece();
					selectPieces( getSelectionRect());
					setSelectionRect(null);
					
					repaint();
				}
				anchor = null;
				System.out.println("Clear Anchor");
			}
		}
	}
	
	protected void processMouseEvent( MouseEvent ev)
	{
		// Popup triggers show the menu and are not passed on, so the mouse listeners never see
		// them.
		if(ev.isPopupTrigger()) {
			popup.show(popupTarget,ev.getX(),ev.getY());
			return;
		} 
		super.processMouseEvent(ev);
	}
	
	public void setStyle(int style) 
	{
		if(style!= imageStyle) {
			imageStyle = style;
			repaint();
		}
	}
	
	public int getStyle() {
		return imageStyle;
	}

	/**
	 * This panel, holding the scroller with the board, the off-board list and the action bar, is
	 * what hosts add to their windows.
	 */
	public JComponent getUserInterface()
	{
		return panel;
	}
	
	public JComponent getActionBar()
	{
		return actionbar;
	}
	 
	public GameBoardPopupMenu getPopupMenu()
	{
		return popup;
	}
	
	/**
	 * Built from a separate popup-menu instance, not from popup, and created once with the label
	 * "Board".
	 */
	public JMenu getMenu() {
		if(menu == null) {
			menu = createPopupMenu().createMenu();
			menu.setText("Board");
			menu.setMnemonic('B');
		}
		
		return menu;
	}
	
	/**
	 * return the menu the user interacts with to switch to user to a different
	 * mode such as player or observer mode.
	 */
	public JMenu getModeMenu() {
		// The labels are refreshed on every call, so the menu always reflects the current mode.
		if(modeMenu == null) {
			modeMenu = createModeMenu();
			modeMenu.setMnemonic('M');
		}
		updateModeMenu();
		return modeMenu;
	}
	
	/**
	 * Creates one placeholder item for every mode but one, matching the modes other than the
	 * current one; updateModeMenu fills in their text and commands.
	 */
	public JMenu createModeMenu() {
		Vector params = getGamePlugin().getModes();
		JMenu menu = new JMenu("Menu");
		
		for(int i=0; i<  params.size()-1; i++) {
			JMenuItem item = new JMenuItem("Switch to ");
			item.setActionCommand(ACTION_SWITCH_TO_MODE);
			item.addActionListener(this);
			
			menu.add(item);
		}
		
		return menu;
	}

	/**
	 * The menu title becomes the current mode plus " Mode". Existing items are reused by position,
	 * skipping the current mode, and surplus items are removed. With modes [Player, Observer] and
	 * Observer current, item 0 reads "Switch to Player Mode" with command
	 * "ACTION_SWITCH_TO_MODE_Player".
	 */
	public void updateModeMenu() {
		Vector params = getGamePlugin().getModes();
		
		int count = 0;
		JMenu menu = modeMenu;
		menu.setText( getCurrentMode()+" Mode");
		
		for(int i=0; i<  params.size(); i++) {
			String mode = (String)params.elementAt(i);
			
			if(mode.equals(getCurrentMode())) continue;
			JMenuItem item;
			if(count >= menu.getItemCount()) {
				item = new JMenuItem();
				item.addActionListener(this);
				menu.add(item);
			} else {
				item = menu.getItem(count);
			}
			item.setText( "Switch to "+mode+" Mode");
			item.setActionCommand(ACTION_SWITCH_TO_MODE+mode);
			count++;
		}
		while(count < menu.getItemCount()) {
			menu.remove(count);
		}
	}

	/**
	 * get Team Menu used to select teams in the game. Menu 
	 * will be updated with the data the user choses.
	 */
	public JMenu getTeamMenu() {
		if(teamMenu == null) {
			teamMenu = createTeamMenu();
			teamMenu.setMnemonic('T');
		}
		updateTeamMenu();
		return teamMenu;
	}
	
	/** Create a team menu for the user so they can select a team 
	 * or team name.
	 */
	public TeamMenu createTeamMenu() {
		return new TeamMenu("Team",game);
	}
	
	/**
	 * Update the team menu from the board.
	 * @see TeamMenu
	 */
	public void updateTeamMenu() {
		// Assumes teamMenu has been created by getTeamMenu.
		teamMenu.updateFromBoard();
	}

	/**
	 * The controller removes its pieces first, then the display clears its own.
	 */
	public void removeAllPieces() {
		game.removeAllPieces();
		super.removeAllPieces();
	}
	
	public void setWindowPosition(String name,Rectangle rect) {
		attribs.setWindowPosition(name,rect);
	}

	/**
	 * A saved rectangle whose top-left lies within 5 pixels of the right or bottom screen edge, or
	 * beyond it, is moved to the origin with its size kept: on a 1920x1080 screen x 1918 gives
	 * 1923 > 1920. Without a saved value the default is at (10,10), two thirds of the screen, for
	 * example 1280x720.
	 */
	public Rectangle getWindowPosition(String name) {
		Rectangle pos = attribs.getWindowPosition(name);
		
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		if(pos != null) {
			if( pos.x+5 > screenSize.width 
					|| pos.y+5 > screenSize.height) {
				pos.x = 0;
				pos.y = 0;
			}
		} else {
			pos = new Rectangle(10,10,screenSize.width*2/3,screenSize.height*2/3);
		}
		return pos;
	}
	
	public Rectangle getViewPortRect() {
		JViewport vp = scroller.getViewport();
		return vp.getViewRect();
	}

    /**
     * Places a viewport-sized rectangle centred on the point, with its corner clamped at zero.
     * With an 800x600 viewport and the point (1000,200), the corner becomes (600,-100), clamped to
     * (600,0).
     */
    public void centerBoard(int x,int y) {
    	JViewport vp = scroller.getViewport();
    	Rectangle vpSize = vp.getBounds();
		int startX = x-vpSize.width/2;
		int startY = y-vpSize.height/2;
		
		if(startX<0) startX = 0;
		if(startY<0) startY = 0;
		
		vpSize.x = startX;
		vpSize.y = startY;
		scrollRectToVisible( vpSize);
    }
    
    /**
     * Moves the view position by the given offsets; only the lower bound is clamped here.
     */
    public void scrollBoard(int diffX,int diffY) {
    	JViewport vp = scroller.getViewport();
    	Point loc = vp.getViewPosition();
		int startX = loc.x+diffX;
		int startY = loc.y+diffY;
		
		if(startX<0) startX = 0;
		if(startY<0) startY = 0;
		
		loc.x = startX;
		loc.y = startY;
		vp.setViewPosition(loc);
    }

    /**
     * Centres the view on the middle of the dot's bounds.
     */
    public void centerBoardOnDot() {
		Rectangle rectDot = dot.getBounds();
		centerBoard((int)rectDot.getX()+rectDot.width/2,(int)rectDot.getY()+rectDot.height/2);
    }
        
    /**
     * Created, registered as a floating window and brought in line with the mode on first use;
     * later calls just show it and bring it to the front.
     */
    public void showPiecesList() {
    	if(pieceListDlg==null) {
    		pieceListDlg = createPieceDlg();
    		pieceListDlg.show();
    		getGamePanel().addFloatingWindow((Window)pieceListDlg);
			updateActionBar();
			updatePieceListDlg();
    	} else {
    		pieceListDlg.show();
    		pieceListDlg.moveToFront();
    	}
    }
    
    /**
     * Create the game control for the game defaulting to a frame window
     * for the control UI
     * @see GameControlUI
     */
    public GameControlUI createPieceDlg() {
		// Always on top gives a dialog owned by the board's frame; otherwise an independent frame
		// whose icon load failure is ignored.
		if(isGameControlAlwaysOnTop())
			return new GameBoardPieceDlg(getFrame(),getGameController(),
					"Piece List/Game Control - "+getGamePanel().getChannelName());
    	else {
			GameBoardPieceFrame frame = new GameBoardPieceFrame(getGameController(),"Piece List/Game Control - "+getGamePanel().getChannelName());
			try {
			frame.setIconImage( Util.loadImage("icons/listicon.gif",true).getImage());
			} catch(Throwable t) {}
			
			return frame;
		}
    }
    
    /**
     * Does nothing until the piece dialog exists.
     */
    public void updateTitle() {
		if(getPieceDlg() != null) {
			getPieceDlg().setTitle( "Piece List/Game Control - "+getGamePanel().getChannelName());
		}
    }
    
    
    public GameControlUI getPieceDlg() {
    	return pieceListDlg;
    }
	
	
	public void setHomeDir(String strHomeDir) {
		this.strHomeDir = strHomeDir;
	}
	
	/**
	 * volatile so that a change is visible to other threads that read it.
	 */
	private volatile boolean dropCenter = true;

	public boolean getDropCenter () 
	{
		return dropCenter;
	}

	public void setDropCenter (boolean dropCenter) 
	{
		this.dropCenter = dropCenter;
		Util.debug("GameBoard.setDropCenter( " + dropCenter + " )");
	}

	/**
	 * Game panel defaults are saved first, then the attributes' defaults.
	 */
	public void saveDefaults() {
		getGamePanel().saveDefaults();
		
		attribs.saveDefaults();
	}

	/**
	 * offBoardPieces must implement GamePieceListManager, which OffBoardPanel is cast to. The
	 * piece is recorded in the attributes, and an unplaced piece (negative x) is frozen while it
	 * is positioned, with its frozen flag restored in the finally block.
	 */
	public void addOffBoard(GamePiece piece) {
		((GamePieceListManager)offBoardPieces).addPiece(piece);
		
		attribs.addPiece( piece.getAttributeObject(),false);
		
		if(piece.getBoardLocation().x < 0) {
			
			boolean wasFrozen = piece.isFrozen();
			try {
				piece.setIsFrozen( true);
				setPieceLocationForAdd(piece);
			} finally {
				piece.setIsFrozen( wasFrozen);
			}
		}
	}
	
	/**
	 * With no override the piece is centred on the dot and snapped; otherwise the override
	 * location is used and then cleared, so it applies to one piece only.
	 */
	protected void setPieceLocationForAdd(GamePiece piece) {
		if(addPieceLocation == null) {
			// With the dot at (100,50), 30 pixels wide, and a 40-pixel piece, x = 100 + 15 - 20 =
			// 95.
			piece.setLocation(dot.getLocation().x+dot.getSize().width/2-piece.getSize().width/2, dot.getLocation().y+dot.getSize().height/2-piece.getSize().height/2);
			piece.snapToBoardLocation();
		} else {
			piece.setBoardLocation(addPieceLocation);
			piece.calcPositionFromBoardLocation();
			addPieceLocation = null;
		}
	}
	
	public Component add(Component piece) {
		return super.add(piece);
	}
	
	public void setAddPieceLocation(BoardLocation loc )
	{
		addPieceLocation = loc;
	}
	
	/**
	 * Returns the board location identified by the dot.
	 */
	public BoardLocation getAddPieceLocation()
	{
		// The one-shot override wins; otherwise the board location under the dot's centre is used.
		if(addPieceLocation != null)
			return addPieceLocation;
		
		// Figure out where the dot is snapping to
		return calcBoardLocation( dot.getLocation().x + dot.getSize().width/2,dot.getLocation().y+dot.getSize().height/2);
	}
	
	public void setAddPiecePoint(Point loc )
	{
		setAddPiecePoint(loc.x,loc.y);
	}
	
	/**
	 * The pixel point is converted to a board location and kept as the one-shot override.
	 */
	public void setAddPiecePoint(int x,int y )
	{
		setAddPieceLocation( calcBoardLocation(x,y));
	}

	/**
	 * The piece is recorded in the attributes first. An unplaced piece (negative x) is positioned
	 * from the dot or the override while frozen; a placed one gets its pixel position from its
	 * board location. Only pieces shown on the board are added to the display.
	 */
	public void addPiece(GamePiece piece) {
		attribs.addPiece( piece.getAttributeObject());
		if(piece.getBoardLocation().x < 0) {
			
			boolean wasFrozen = piece.isFrozen();
			piece.setIsFrozen( true);
			setPieceLocationForAdd(piece);
			piece.setIsFrozen( wasFrozen);
		} else {
			piece.calcPositionFromBoardLocation();
		}
		if ( piece.isShownOnBoard() )
			super.addPiece(piece);
	}
	
	/**
	 * Only the stored attributes are swapped; the displayed piece is left as it is.
	 */
	public void replacePieceAttribute(GamePieceAttributes origAtt, GamePieceAttributes newAtt) {
		attribs.replacePieceAttribute(origAtt, newAtt);
		// Doesn't replace it on the board
	}

	/**
	 * Checks in the attributes which display holds the piece before removing it, since that check
	 * must run before the attributes entry is removed on the last line.
	 */
	public void removePiece(GamePiece gp)
	{
		if(attribs.isOnBoardPiece( gp.getAttributeObject() )) {
			super.removePiece(gp);
		} else if(attribs.isOffBoardPiece( gp.getAttributeObject() )) {
			((GamePieceListManager)offBoardPieces).removePiece(gp);
		}

		attribs.removePiece( gp.getAttributeObject());
	}

	/**
	 * Loads the class named in the attributes and calls its constructor that takes a
	 * TerrainPieceAttributes. Null attributes or a null class name give null, and so does any
	 * reflection failure, after printing it.
	 */
	public static TerrainPiece createTerrainPiece(TerrainPieceAttributes tpa) {
		if (tpa == null)
			return null;
		
		String className = tpa.getPieceClassName();
		if(className== null) return null;
		
		try {
			return (TerrainPiece)Util.loadClass(className).getConstructor(new Class[]{TerrainPieceAttributes.class}).newInstance(new Object[] {tpa});
		}
		catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Can not find class "+className);
		}
		
		return null;
	}
	
	
	/**
	 * Attributes are updated before the display here and in the two methods below, so saved and
	 * shown terrain stay in step.
	 */
	public void addTerrain(TerrainPiece terrain) {
		attribs.addTerrain(terrain.getAttributes());
		super.addTerrain(terrain);
	}
	
	public void replaceTerrainAttribute(TerrainPieceAttributes origAtt, TerrainPieceAttributes newAtt) {
		attribs.replaceTerrainAttribute(origAtt, newAtt);
		super.replaceTerrainAttribute(origAtt, newAtt);
	}
	public void removeTerrain(TerrainPiece terrain) {
		attribs.removeTerrain(terrain.getAttributes());
		super.removeTerrain(terrain);
	}

	/**
	 * Only the attributes are told about the discard; the display is not changed here.
	 */
	public void addToDiscard(GamePiece piece) {
		attribs.movePieceToDiscard( piece.getAttributeObject());
	}

	/**
	 * Asks the controller to synchronise all game state.
	 */
	public void syncBoard() {
		game.syncEverything();
	}
	
	public void versionCheck() {
		this.getGameController().requestVersionInfo();
	}
	
	public void echoMessage(String msg, String title) {
		if (game.getGamePlugin() != null)
			game.getGamePlugin().echoMessage(msg, title);
	}
	
	public void resetGamePieceId() {
		attribs.resetGamePieceId();
	}
	
	/**
	 * After the base board moves it visually, depths at that location are renumbered with this
	 * piece on top.
	 */
	public void moveToFront(GamePiece piece) {
		super.moveToFront(piece);
		adjustDepths(piece);
	}

	/**
	 * Readjust the depths at this location so we won't run into conflicts.
	 */
	public void adjustDepths(GamePiece selectedPiece) {
		
		/* Get location */
		BoardLocation loc = selectedPiece.getBoardLocation();

		/* Get all pieces at that location */
		Vector vec = new Vector();
		// Shown pieces at the location are gathered in ascending depth, keeping list order for
		// equal depths. The chosen piece is moved to index 0 and all are renumbered 0 to n-1 and
		// repositioned, so depths {A 0, B 2, C 5} with C chosen become C 0, A 1, B 2. Hidden
		// pieces and negative depths are left untouched.
		int maxDepth = 0;
		int minDepth = 0;
		Vector pieces = game.findGamePieceExistsByAttribute("boardLocation", loc, 2);
		if(pieces == null || pieces.size() < 2 )  return;

		/* find how many levels deep and how many objects */
		for(int i=0; i< pieces.size(); i++) {
			GamePiece piece = (GamePiece)pieces.elementAt(i);

			if(piece.getDepth() > maxDepth && piece.isShownOnBoard()) {
				maxDepth = piece.getDepth();
			}
		}

		/* Order items by depth */
		for(int i=0; i<=maxDepth; i++) {
			for(int p=0; p< pieces.size(); p++) {
				GamePiece piece = (GamePiece)pieces.elementAt(p);
				if(piece.getDepth() == i && piece.isShownOnBoard())
					vec.addElement(piece);
			}
		}
		
		/* Move the selected item in front of the stack */
		if( vec.indexOf(selectedPiece) < 0 ) {
			Util.debug("Couldn't find piece!!!!");
			return; // Somehow we didn't find the piece
		}
		vec.removeElement(selectedPiece);
		vec.insertElementAt(selectedPiece,0);
		
		boolean corrections = false;
		// Now let resequence the items
		for(int i=0; i<vec.size(); i++) {
			GamePiece piece = (GamePiece)vec.elementAt(i);
			if(piece.getDepth() != i) corrections = true;
			piece.setDepth(i);
			// Each piece is repositioned for its new depth as well as renumbered.
			setPiecePosition(piece,i);
		}
	}
	
	/** Recalculate the depths of the pieces at a location that are not in a stack
	 */
	public void reCalcDepth(BoardLocation loc) {

		/* Get all pieces at that location */
		Vector vec = new Vector();
		int maxDepth = 0;
		int minDepth = 0;
		// Only pieces not in a stack are renumbered, in ascending depth order, which closes gaps:
		// depths 1 and 4 become 0 and 1. Unlike adjustDepths nothing is moved to the front or
		// repositioned.
		Vector pieces = game.findGamePieceExistsByAttribute("boardLocation", loc, 2);
		if(pieces == null) return;
		Vector allCurlOnTop = game.filterGamePiecesByFilter( (GamePiece[])pieces.toArray(new GamePiece[0]), new Filter(true) {
			public boolean isSelected(GamePiece gp) {
				return !gp.inStack();
			}
		});
		if(allCurlOnTop == null || allCurlOnTop.size() == 0 ) return;

		/* find how many levels deep and how many objects */
		for(int i=0; i< allCurlOnTop.size(); i++) {
			GamePiece piece = (GamePiece)allCurlOnTop.elementAt(i);

			if(piece.getDepth() > maxDepth) {
				maxDepth = piece.getDepth();
			}
			
		}

		/* Order items by depth */
		for(int i=0; i<=maxDepth; i++) {
			for(int p=0; p< allCurlOnTop.size(); p++) {
				GamePiece piece = (GamePiece)allCurlOnTop.elementAt(p);
				if(piece.getDepth() == i)
					vec.addElement(piece);
			}
		}
		
		// Now let resequence the items
		for(int i=0; i<vec.size(); i++) {
			GamePiece piece = (GamePiece)vec.elementAt(i);
			piece.setDepth(i);
		}
	}
	
	/**
	 * Piece and terrain ID counters live in the attributes, so they continue after a restore.
	 */
	public long getNextId() {
		return attribs.getNextId();
	}
	
	public long getCurrentId() {
		return attribs.getCurrentId();
	}

	public long getTerrainNextId() {
		return attribs.getTerrainNextId();
	}
	
	public long getCurrentTerrainId() {
		return attribs.getCurrentTerrainId();
	}
	
	class ZoomBoard implements MouseWheelListener {
		
		/**
		 * A unit scroll changes the cell by 1 pixel per notch and a block scroll by 5; rolling up
		 * (negative rotation) enlarges the cell. Results outside 5 to 100 are ignored, so cell 40
		 * with rotation -2 gives 42.
		 */
		public void mouseWheelMoved(MouseWheelEvent ev) {
			int i = ev.getWheelRotation();
			
			// Guards against events that arrive after the flag has been turned off.
			if(!useScrollToZoom()) return;
			
			if(ev.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
				int newSize = getCellSize() + -1*i;
				if(newSize < 5 || newSize > 100) return;
				changeCellSize(ev, newSize);
			} else {
				int newSize = getCellSize() + -5*i;
				if(newSize < 5 || newSize > 100) return;
				changeCellSize(ev, newSize);
			}
		}
		
		/**
		 * Keeps the board point under the mouse fixed. View at (200,100) and mouse at (500,300)
		 * give offset (300,200); if the board width grows from 1000 to 1200 the factor is 1.2, the
		 * mouse maps to (600,360) and the new view corner is (300,160). The x ratio is used for
		 * both axes, and negative corners are clamped to zero.
		 */
		void changeCellSize(MouseWheelEvent ev, int newCellSize) {
		
			Point pt = scroller.getViewport().getViewPosition(); // Top left
			Point orgMouse = ev.getPoint(); // Mouse location
			
			// Now calculate the difference from the mouse location
			// and the top left x,y so when we actually make the change
			// the mouse is pointing at the same location after the zoom			
			Point diff = new Point();
			diff.x = orgMouse.x - pt.x;
			diff.y = orgMouse.y - pt.y;
			

			// Board size before the change
			Point orgZoomBottomRight = calcBoardSize();
			
			// Change the cell size
			setCellSize(newCellSize);
			
			// Board size after the change
			Point newZoomBottomRight = calcBoardSize();
			
			// Let's calculate our new mouse X,Y (cheap calc assuming the ratio of change from 
			// cellsize change is equal in both X and Y
			Point newTopLeft = new Point();
			Point newMouse = new Point();
			double multiplier = (double)newZoomBottomRight.x / (double )orgZoomBottomRight.x;
			
			newMouse.x = (int)(orgMouse.x*multiplier);
			newMouse.y = (int)(orgMouse.y*multiplier);
			
			newTopLeft.x = newMouse.x - diff.x;
			newTopLeft.y = newMouse.y - diff.y;
			
			// Edge conditions
			if(newTopLeft.x < 0) newTopLeft.x =  0;
			if(newTopLeft.y < 0) newTopLeft.y =  0;
			
		
			// Now reset the location of the scroll pane's viewport so
			// the mouse location will point to the same position
			scroller.getViewport().setViewPosition( newTopLeft);
			
		}
	}
	
	class DragPiece extends MouseAdapter {
		private List<GamePiece> gps = null;
		private int startX, startY;
		
		/**
		 * While gps holds pieces, they follow the pointer offset from the last event, and the
		 * start point is then advanced to the current one.
		 */
		public void mouseDragged(MouseEvent ev) {
			if(gps != null) {
				Point loc = GameBoard.this.getLocation();
				for(GamePiece gp : gps) {
					gp.setLocation(loc.x+(ev.getX()-startX),loc.y+(ev.getY()-startY));
				}
				startX = ev.getX();
				startY = ev.getY();
			}
		}
		
		public void mouseMoved(MouseEvent ev) {
			if(gps!= null) {
				Point loc = GameBoard.this.getLocation();
				for(GamePiece gp : gps) {
					gp.setLocation(loc.x+(ev.getX()-startX),loc.y+(ev.getY()-startY));
				}
				startX = ev.getX();
				startY = ev.getY();
			}
		}
		
		public void mousePressed(MouseEvent ev) {
			
			// Every press reports the clicked board location to the selector dialog and records
			// the start point for dragging.
			updateSelectorLocation(ev.getX(),ev.getY());
			startX = ev.getX();
			startY = ev.getY();
		}

		public void mouseReleased(MouseEvent ev) {
			
			// Dragged pieces snap to a board location and are repainted; gps is then cleared.
			if(gps != null) {
				for(GamePiece gp : gps) {
					gp.snapToBoardLocation();
					repaintPiece(gp);
				}
			}
			gps = null;
		}
	}
	
	public void focusGained(FocusEvent fe) {
		System.out.println("GameBoard: focusGained");
	}

	public void focusLost(FocusEvent fe) {
		System.out.println("GameBoard: focusLost");
	}
}
