/*
 * Runs a game room on top of the chat panel. It puts the board's tabs and the chat messages in one
 * split pane, docks the board's floating toolbar, binds keypad hot keys to moving the selected
 * facing pieces, and writes the game to disk on a timer so it can be restored later. The
 * constructor calls initGamePanel, which calls init to build the layout and controller and creates
 * the auto-save timer. That timer is first started by setChannelName, and initFrame must run later
 * to attach the board UI and apply saved sizes. Every window that lives outside the panel is kept
 * in one list, so positions can be saved and all windows disposed together.
 */
package gub;

import gub.board.GameBoard;
import gub.board.GameChatFrame;
import gub.board.NamedTabFrame;
import gub.board.RestoreSavePosition;
import gub.board.eventlog.EventLog;
import gub.gp.FacingGamePiece;
import gub.gp.GamePiece;
import gub.gp.GamePieceAttributes;
import gub.gpanel.MultiPiecePanel;
import gub.net.GUBNetMessage;
import gub.net.server.Room;
import gub.plugins.game.GamePlugin;
import gub.record.PlaybackDlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import pd.pfranz.ui.JPanelFrame;
import pd.pfranz.ui.UIUtil;
import pd.pfranz.ui.tabwin.TabDialog;
import pd.pfranz.ui.tabwin.TabFrame;
import pd.pfranz.ui.tabwin.TabWindow;
import pd.pfranz.ui.tabwin.WindowTab;
import pd.pfranz.util.RotateUtil;
import pd.pfranz.util.SortUtil;

public class GamePanel extends GameChatPanel {

	/**
	 * Builds the bare autosave name with no directory. A null room becomes an empty name, and both
	 * slash kinds become underscores so the room cannot add path parts; for example "a/b" gives
	 * "gamea_b".
	 */
	public static String getAutoSaveFilename(String room) {
		if (room == null)
			room = "";

		room = room.replace('/', '_');
		room = room.replace('\\', '_');
		return "game" + room;
	}

	/**
	 * Appends BACKUP_EXT to the autosave name, so room "a/b" gives "gamea_b.bak".
	 */
	public static String getAutoSaveBackupFilename(String room) {
		return getAutoSaveFilename(room) + BACKUP_EXT;
	}

	/**
	 * Reverses the naming to get a room label: it strips a leading "game" and cuts at the first
	 * BACKUP_EXT, so "gamea_b.bak" gives "a_b". Underscores are not turned back into slashes, so
	 * the label is the cleaned name. A name without the prefix or the extension passes through
	 * unchanged.
	 */
	public static String getRoomFromBackupFilename(String criteria) {
		if (criteria.startsWith("game"))
			criteria = criteria.substring("game".length());
		int posFound = criteria.indexOf(BACKUP_EXT);
		if (posFound >= 0)
			criteria = criteria.substring(0, posFound);
		return criteria;
	}

	/**
	 * Separate chat window built by initFloatingWindows; it stays null until then, which
	 * closeFloatingWindows and setRoom check for.
	 */
	protected GameChatFrame chatWindow;
	/**
	 * Playback dialog; showRecordPanel creates it on first use and reuses it afterwards.
	 */
	protected PlaybackDlg recordPanel;
	/**
	 * Divider position in pixels to return to; zero means nothing is stored, and
	 * restoreSplitterLocation then leaves the splitter alone.
	 */
	int savedLocation;
	/**
	 * Set from outside; while it is false, SplitterListener ignores divider moves so they cannot
	 * overwrite savedLocation.
	 */
	boolean activated;

	/**
	 * Chat configuration for a game room that also carries the plugin driving the board; the three
	 * flags passed to the parent are the same for every game panel.
	 */
	public static class Configuration extends ChatPanel.Configuration {
		public GamePlugin plugin;

		public Configuration(GamePlugin plugin) {
			super(false, false, true);
			this.plugin = plugin;
		}
	}

	/**
	 * The parent constructor runs first, so inherited chat parts such as container and
	 * jpnlMessages exist when init uses them.
	 */
	public GamePanel(ChatFrame container, GamePanel.Configuration config) {
		super(container, config);

		initGamePanel(config.plugin);
	}

	/**
	 * Creates the invite submenu with the false flag, keeps it in inviteMenu and adds it to the
	 * given menu.
	 */
	protected void addTransferMenuItem(JMenu menu) {
		inviteMenu = createInviteMenu(false);
		menu.add(inviteMenu);
	}

	protected void initGamePanel(GamePlugin plugin) {
		init(plugin);

		// periodic auto save of the game
		int delay = Integer.valueOf(GUB.getUserInfoProp("autosave_delay",
				"30000")).intValue();
		// The delay is in milliseconds, read from the user property autosave_delay with 30000 (30
		// s) as the default; a value that is not a number throws NumberFormatException while
		// parsing. The timer repeats and coalesces, so a slow save does not queue a burst of
		// saves. It is only created here.
		autoSaveTimer = new Timer(delay, new AutoSaveTimer());
		autoSaveTimer.setRepeats(true);
		autoSaveTimer.setCoalesce(true);
	}

	/**
	 * Set to null by stopAutoSaveTimer, so every later start or stop checks for null first.
	 */
	Timer autoSaveTimer;

	/**
	 * The order matters: the board, log and notes panels must exist before initTabs, because the
	 * board tab wraps tabBoard.
	 */
	protected void init(GamePlugin plugin) {
		tabBoard = new JPanel(new BorderLayout());
		outerPanel = new JPanel(new BorderLayout());
		personalLog = new JPanel(new BorderLayout());
		personalNotes = new JPanel(new BorderLayout());

		initTabs();

		splitTopBottom = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitTopBottom.setOneTouchExpandable(true);
		// A zero minimum size lets the one-touch splitter collapse the tabs fully.
		tabsMain.setMinimumSize(new Dimension(0, 0));
		splitTopBottom.setTopComponent(tabsMain);
		splitTopBottom.setBottomComponent(jpnlMessages);
		splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
		// Records divider moves made by the user into savedLocation.
		splitTopBottom.addPropertyChangeListener(new SplitterListener());

		JPanel centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(splitTopBottom, BorderLayout.CENTER);
		outerPanel.add(centerPanel, BorderLayout.CENTER);
		this.add(outerPanel, BorderLayout.CENTER);

		// Placeholder title until a channel is set.
		container.setTitle("Untitled Game");

		// Incoming network objects are handed to the game plugin through NetworkObjListener.
		this.addObjectListener(new NetworkObjListener());
		// The controller must exist before its net listener is registered and before the board's
		// floating toolbar is read below.
		this.initGameBoardController(plugin);
		controller.initNetListener(this);

		JToolBar floatingToolbar = controller.getGameBoard()
				.getFloatingToolbar();
		floatingToolbar.setOrientation(controller.getGameBoard()
				.getFloatingToolBarOrientation());
		// The toolbar is added at the BorderLayout edge stored in the board, so it returns to
		// where the user last docked it.
		outerPanel.add(floatingToolbar, controller.getGameBoard()
				.getFloatingToolBarPosition());
		// Styles are loaded under the plugin id, the same key saveStylesAsDefault writes under.
		loadAndAddStyles(plugin.getPluginId());
		this.addKeyStrokeBindings();
		// Hook for subclasses, called last; empty here.
		this.postInit();
	}

	/**
	 * Passes a null first argument, the application properties and the plugin; subclasses can
	 * override this to supply another controller.
	 */
	public void initGameBoardController(GamePlugin plugin) {
		controller = new GameBoardController(null, GUB.getGUB().getProperties(),
				plugin);
	}

	/**
	 * Second stage of setup, run after construction. It attaches the board and the floating
	 * windows, initialises the board, then applies the saved split ratio and orientation. The
	 * ratio is stored per plugin as "<pluginId>.gameSplitter", with 0.75 as the default.
	 */
	public void initFrame() {
		GameBoard board = getGameBoard();
		initFloatingWindows();

		board.initBoard();

		splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
		splitTopBottom.setDividerLocation(GUB.getUserInfoPropDouble(
				getGamePlugin().getPluginId() + ".gameSplitter",
				DEFAULT_SPLIT_TOP_BOTTOM));
		setSplitHorizontal(getGameBoard().getSplitHorizontal());
		// Keeps the resulting pixel position so restoreSplitterLocation can bring it back later.
		savedLocation = splitTopBottom.getDividerLocation();
	}

	protected void initFloatingWindows() {
		GameBoard board = getGameBoard();

		getTabBoard().add("Center", board.getUserInterface());

		getTabLog().add("Center", getGameController().getPersonalLog());
		getTabNotes().add("Center", getGameController().getPersonalNotes());

		// Default size for the log and notes windows when no bounds are stored: two thirds of the
		// screen in each direction, so 1920x1080 gives 1280x720.
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension windowSize = new Dimension();
		windowSize.width = screenSize.width * 2 / 3;
		windowSize.height = screenSize.height * 2 / 3;

		// The board becomes either a tab in tabsMain or its own frame, depending on the board's
		// floating flag.
		boardContainer = convertTabWindow(boardContainer, board
				.isBoardFloating());
		personalLogWindow = new JPanelFrame("Logs", getTabLog());
		// The keys "log" and "notes" are the same ones saveFloatWindowPositions writes, so these
		// windows reopen where they were left.
		if (getGameBoard().getWindowPosition("log") != null) {
			personalLogWindow.setBounds(getGameBoard().getWindowPosition(
					"log"));
		} else {
			personalLogWindow.setSize(windowSize);
		}

		personalNotesWindow = new JPanelFrame("Notes", getTabNotes());
		if (getGameBoard().getWindowPosition(
				"notes") != null) {
			personalNotesWindow.setBounds(getGameBoard()
					.getWindowPosition("notes"));
		} else {
			personalNotesWindow.setSize(windowSize);
		}

		chatWindow = new GameChatFrame(board.getGameController(), "Chat");

		// The pieces list is opened only when the board asks for the game control to be open.
		if (board.isOpenGameControl()) {
			board.showPiecesList();
		}
	}

	/**
	 * Puts the message panel back after removeMessagePanel and applies the same saved ratio and
	 * orientation as initFrame. It does nothing before init has created the splitter.
	 */
	public void addMessagePanel() {
		if (this.splitTopBottom != null) {
			splitTopBottom.setBottomComponent(jpnlMessages);
			splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
			splitTopBottom.setDividerLocation(GUB.getUserInfoPropDouble(
					getGamePlugin().getPluginId() + ".gameSplitter",
					DEFAULT_SPLIT_TOP_BOTTOM));
			setSplitHorizontal(getGameBoard().getSplitHorizontal());
			savedLocation = splitTopBottom.getDividerLocation();
		}
	}

	/**
	 * A game panel always reports exactly one chat panel.
	 */
	public int getNumOfChatPanels() {
		return 1;
	}

	/**
	 * Detaches the messages from the splitter until addMessagePanel puts them back; init must have
	 * created the splitter first.
	 */
	public void removeMessagePanel() {
		splitTopBottom.setBottomComponent(null);
	}

	public void setActivated(boolean activated) {
		this.activated = activated;
	}

	public boolean getActivated() {
		return activated;
	}

	public void restoreSplitterLocation() {
		if (savedLocation != 0) {
			splitTopBottom.setDividerLocation(savedLocation);
		}
	}

	/**
	 * Stops the timer, writes one last save, then drops the timer so setChannelName will not
	 * restart it. The final save runs even when the timer was already null.
	 */
	public void stopAutoSaveTimer() {
		System.out.println("Stop AutoSave Time");
		if (autoSaveTimer != null)
			autoSaveTimer.stop();
		autoSave();
		autoSaveTimer = null;
	}

	/**
	 * The dialog is registered as a floating window once, so its position is saved and it is
	 * disposed with the other windows.
	 */
	public void showRecordPanel() {
		if (this.recordPanel == null) {
			this.recordPanel = new PlaybackDlg(container.getFrame(),
					getGameController());
			addFloatingWindow(this.recordPanel);
		}
		this.recordPanel.show();
		this.recordPanel.toFront();
	}

	/**
	 * Called by SplitterListener, and only while the panel is activated.
	 */
	protected void setSaveSplitterLocation(int saveLocation) {
		savedLocation = saveLocation;
	}

	// PropertyChange

	public void propertyChange(PropertyChangeEvent evt) {
		// Every event goes to the board after the chat panel has handled it.
		super.propertyChange(evt);
		getGameBoard().propertyChange(evt);
	}

	/**
	 * Refreshes the channel suffix in each window title; the helpers leave titles without " -"
	 * alone, so "Logs" and "Notes" keep their plain titles.
	 */
	public void updateTitle() {
		super.updateTitle();

		updateTitle(this.boardContainer);

		updateTitle(this.personalLogWindow);
		updateTitle(this.personalNotesWindow);
		updateTitle(this.chatWindow);
	}

	/**
	 * The piece dialog has its own chat view, so its styles are refreshed too when the dialog
	 * exists.
	 */
	public void updateStyles() {
		super.updateStyles();

		if (this.getGameBoard().getPieceDlg() != null)
			this.getGameBoard().getPieceDlg().updateChatStyles();
	}

	/**
	 * Window and toolbar positions are pushed into the board before the parent's save runs.
	 */
	public void saveDefaults() {
		saveFloatWindowPositions();
		super.saveDefaults();
	}

	/**
	 * Saved under the plugin id, which init later uses to load the styles.
	 */
	protected void saveStylesAsDefault() {
		saveStyles(getGamePlugin().getPluginId());
	}

	public UserListRunnable createStylesRequest() {
		return new GameStylesRunnable();
	}

	/**
	 * Offers the room's styles followed by the plugin's text styles in their order. The plugin
	 * entries are appended to the same Vector the parent returned, and with no plugin styles the
	 * room list is returned unchanged.
	 */
	class GameStylesRunnable extends StylesRunnable {
		public Vector getAvailableStyles(List users) {
			Vector roomStyles = super.getAvailableStyles(users);

			Vector gameStyles = getGamePlugin().getTextStyles();
			if (gameStyles == null)
				return roomStyles;

			for (int i = 0; i < gameStyles.size(); i++) {
				roomStyles.addElement(gameStyles.elementAt(i));
			}
			return roomStyles;
		}
	}

	// --- hot keys bindings

	protected void addKeyStrokeBindings() {
		// Indices 0 to 8 are the 3x3 number keypad read row by row from the top: 0=7, 1=8, 2=9,
		// 3=4, 5=6, 6=1, 7=2, 8=3. Index 4 is the centre key 5 and gets no action. Each index is
		// bound to both the top-row digit and the numpad digit with the hot-key mask, and fires on
		// key release. The command is ACTION_MOVE plus the index, such as "ACTION_MOVE_3", which
		// actionPerformed parses back.
		for (int i = 0; i < 9; i++) {
			// no rotate facing for center
			if (i == 4)
				continue;
			switch (i) {
			case 0:
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_7, GUBUI.getHotKeyMask(),
								true));
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_NUMPAD7, GUBUI.getHotKeyMask(),
								true));
				break;
			case 1:
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_8, GUBUI.getHotKeyMask(),
								true));
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_NUMPAD8, GUBUI.getHotKeyMask(),
								true));
				break;
			case 2:
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_9, GUBUI.getHotKeyMask(),
								true));
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_NUMPAD9, GUBUI.getHotKeyMask(),
								true));
				break;
			case 3:
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_4, GUBUI.getHotKeyMask(),
								true));
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_NUMPAD4, GUBUI.getHotKeyMask(),
								true));
				break;
			case 5:
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_6, GUBUI.getHotKeyMask(),
								true));
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_NUMPAD6, GUBUI.getHotKeyMask(),
								true));
				break;
			case 6:
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_1, GUBUI.getHotKeyMask(),
								true));
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_NUMPAD1, GUBUI.getHotKeyMask(),
								true));
				break;
			case 7:
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_2, GUBUI.getHotKeyMask(),
								true));
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_NUMPAD2, GUBUI.getHotKeyMask(),
								true));
				break;
			case 8:
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_3, GUBUI.getHotKeyMask(),
								true));
				addKeyStrokeBinding(this, ACTION_MOVE + i, KeyStroke
						.getKeyStroke(KeyEvent.VK_NUMPAD3, GUBUI.getHotKeyMask(),
								true));
				break;
			}
		}

		// Take back, switch stack, and next piece use the hot-key mask alone. Previous piece needs
		// Shift as well, on numpad minus.
		addKeyStrokeBinding(this, ACTION_TAKE_BACK, KeyStroke.getKeyStroke(
				KeyEvent.VK_B, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding(this, ACTION_SWITCH_PIECE, KeyStroke.getKeyStroke(
				KeyEvent.VK_S, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding(this, ACTION_NEXT_PIECE, KeyStroke.getKeyStroke(
				KeyEvent.VK_ADD, GUBUI.getHotKeyMask(), true));
		addKeyStrokeBinding(this, ACTION_PREV_PIECE, KeyStroke.getKeyStroke(
				KeyEvent.VK_SUBTRACT, KeyEvent.SHIFT_MASK
						| GUBUI.getHotKeyMask(), true));
	}

	/**
	 * The parent handles its own commands first; only the commands below act on the board here.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);

		// The digits after the prefix give the grid index, so "ACTION_MOVE_7" gives 7.
		if (e.getActionCommand().startsWith(ACTION_MOVE)) {
			int type = Integer.valueOf(
					e.getActionCommand().substring(ACTION_MOVE.length()))
					.intValue();
			List selectedPieces = getGameBoard().getSelectedGamePieces();
			for (int i = 0; i < selectedPieces.size(); i++) {
				GamePiece gp = (GamePiece) selectedPieces.get(i);
				// Only facing pieces can turn or move; other selected pieces are skipped.
				if (gp != null && gp instanceof FacingGamePiece) {
					FacingGamePiece fgp = (FacingGamePiece) gp;
					switch (type) {
					case 0:// 7
						fgp.turnLeft(1);
						break;
					case 1:// 8
						fgp.moveStraight();
						break;
					case 2:// 9
						fgp.turnRight(1);
						break;
					case 3:// 4
						fgp.slipLeft(1);
						break;
					case 5:// 6
						fgp.slipRight(1);
						break;
					case 6:// 1
						// The back diagonals turn one step short of an about-face and the back key
						// turns a full about-face. With 6 facings, keys 1 and 3 turn 6/2-1 = 2
						// steps and key 2 turns 3 steps. With 5 facings integer division gives 1
						// and 2 steps.
						fgp.turnLeft((fgp.getNumberOfFacings() / 2) - 1);
						break;
					case 7:// 2
						fgp.turnLeft(fgp.getNumberOfFacings() / 2);
						break;
					case 8:// 3
						fgp.turnRight((fgp.getNumberOfFacings() / 2) - 1);
						break;
					}
				}
				gp = null;
			}
		} else if (e.getActionCommand().equals(ACTION_TAKE_BACK)) {
			// Takes back the last move of every selected piece. Unlike the move keys, these pieces
			// are not checked for null or type.
			List selectedPieces = getGameBoard().getSelectedGamePieces();
			for (int i = 0; i < selectedPieces.size(); i++) {
				GamePiece gp = (GamePiece) selectedPieces.get(i);
				gp.takeBackMove();
				gp = null;
			}
		} else if (e.getActionCommand().equals(ACTION_NEXT_PIECE)) {
			getGameBoard().nextGamePiece();
		} else if (e.getActionCommand().equals(ACTION_PREV_PIECE)) {
			getGameBoard().previousGamePiece();
		} else if (e.getActionCommand().equals(ACTION_SWITCH_PIECE)) {
			getGameBoard().rotateStack();
		} else if (e.getActionCommand().equals("ACTION_REMOVE_PIECE")) {
			getGameBoard().deleteSelection();
		}
	}

	/**
	 * Stores the choice in the board, turns the splitter, and lays out the nick list in the other
	 * direction: side-by-side panes get a vertical nick list.
	 */
	public void setSplitHorizontal(boolean horizontal) {
		getGameBoard().setSplitHorizontal(horizontal);
		splitTopBottom.setOrientation(horizontal ? JSplitPane.HORIZONTAL_SPLIT
				: JSplitPane.VERTICAL_SPLIT);
		setNickListHorizontal(!horizontal);
	}

	public boolean isSplitHorizontal() {
		return splitTopBottom.getOrientation() == JSplitPane.HORIZONTAL_SPLIT;
	}

	public void showPersonalLogs() {
		personalLogWindow.setVisible(true);
	}

	public void showPersonalNotes() {
		personalNotesWindow.setVisible(true);
	}

	public void showChatWindow() {
		chatWindow.setVisible(true);
	}

	public GameChatFrame getChatWindow() {
		return chatWindow;
	}

	/**
	 * Windows outside the panel whose positions are saved and which are disposed on close;
	 * addFloatingWindow keeps out duplicates.
	 */
	Vector floatingWindows = new Vector();

	/**
	 * Ignores windows already tracked. For a window with a saved name, the stored bounds are
	 * applied. If the top-left corner lies within 5 pixels of the right or bottom screen edge, or
	 * beyond it, the corner moves to 0,0 and the size is kept; on a 1920-wide screen, x=1916 is
	 * reset.
	 */
	public void addFloatingWindow(Window window) {
		if (floatingWindows.contains(window))
			return;

		// / check to see if we have a pre-saved location on it
		if (window instanceof RestoreSavePosition) {
			Rectangle loc = getGameBoard().getWindowPosition(
					((RestoreSavePosition) window).getWindowName());
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			if (loc != null) {
				// make sure the window is on screen
				if (loc.x + 5 > screenSize.width
						|| loc.y + 5 > screenSize.height) {
					loc.x = 0;
					loc.y = 0;
				}
				window.setBounds(loc);
			}
		}
		floatingWindows.addElement(window);
	}

	public void removeFloatingWindow(Window window) {
		floatingWindows.removeElement(window);
	}

	/**
	 * Stores the toolbar's orientation and docking edge, then the bounds of every named floating
	 * window, then the fixed "log" and "notes" windows, all into the board.
	 */
	public void saveFloatWindowPositions() {
		controller.getGameBoard().setFloatingToolBarOrientation(
				controller.getGameBoard().getFloatingToolbar()
						.getOrientation());
		controller.getGameBoard().setFloatingToolBarPosition(
				UIUtil.getToolBarOrientation(controller.getGameBoard()
						.getFloatingToolbar()));

		for (int i = 0; i < floatingWindows.size(); i++) {
			Window w = (Window) floatingWindows.elementAt(i);
			if (w instanceof RestoreSavePosition) {
				Rectangle loc = w.getBounds();
				getGameBoard().setWindowPosition(
						((RestoreSavePosition) w).getWindowName(),
						loc);
			}
		}
		if (personalLogWindow != null) {
			getGameBoard().setWindowPosition(
					"log", personalLogWindow.getBounds());
		}
		if (personalNotesWindow != null) {
			getGameBoard().setWindowPosition(
					"notes", personalNotesWindow.getBounds());
		}
	}

	/**
	 * Disposes and forgets the tracked windows, then the three fixed windows, which are never in
	 * the list.
	 */
	public void closeFloatingWindows() {
		for (int i = 0; i < floatingWindows.size(); i++) {
			Window w = (Window) floatingWindows.elementAt(i);
			w.dispose();
		}
		floatingWindows.removeAllElements();

		if (personalLogWindow != null)
			personalLogWindow.dispose();
		if (personalNotesWindow != null)
			personalNotesWindow.dispose();
		if (chatWindow != null)
			chatWindow.dispose();
	}

	public EventLog getEventLog() {
		return getGameBoard().getEventLog();
	}

	/**
	 * Wraps the method name and parameter in a net message stamped with the local user name.
	 */
	public void sendMessageObject(String method, Object param) {
		sendNetMessage(new GUBNetMessage(GUB.getGUB().getUserName(), method,
				param));
	}

	/**
	 * A new channel gives new autosave file names, so saving is paused while the backups are
	 * rotated and the game is resynced, and then the timer is restarted.
	 */
	public void setChannelName(String channel) {
		super.setChannelName(channel);

		System.out.println("Pause AutoSave Time");

		if (autoSaveTimer != null)
			autoSaveTimer.stop();

		String files[] = { getAutoSaveFilename() };
		// Rotates up to MAX_AUTO_BACKUP_FILES (10) copies under this channel's backup name,
		// passing the current save file.
		RotateUtil.pushRotateLogs(getAutoSaveBackupFilename(),
				MAX_AUTO_BACKUP_FILES, files);

		files = null;
		RotateUtil.pushRotateLogs(getAutoSaveBackupFilename(),
				MAX_AUTO_BACKUP_FILES, files);

		getGameController().syncEverything();

		System.out.println("Restart AutoSave Time");

		if (autoSaveTimer != null)
			autoSaveTimer.start();

		// When working offline there is no server user list, so the initial player mode is set
		// directly and the local user is added under an empty name.
		if (GUB.getGUB().isWorkOffline()) {
			getGameBoard().setCurrentMode(
					getGamePlugin().getInitialPlayerMode());
			addUser("", 0);
		}
		// When online, the initial mode is applied later, once the user list arrives.
		requestUserList(new InitialPlayerModeRunnable());

		getGameBoard().updateTitle();
	}

	/**
	 * Receives the room's user list; with zero or one user the player is alone and gets the
	 * plugin's initial mode, otherwise the mode is left as it is.
	 */
	class InitialPlayerModeRunnable extends UserListRunnable {
		public void run(List users) {
			if (users.size() < 2) {
				// means we are alone in the room
				getGameBoard().setCurrentMode(
						getGamePlugin().getInitialPlayerMode());
			}
		}
	}

	/**
	 * Game panels always offer restore.
	 */
	public boolean isRestoreGameAvailable() {
		return true;
	}

	/**
	 * Shared ordering that restoreGame uses to sort backups.
	 */
	final static BackupFileCompare backupCompare = new BackupFileCompare();

	/**
	 * Puts newer files first by negating BackupFile.compareTo, which orders by modification time;
	 * a null first argument sorts after the second.
	 */
	static class BackupFileCompare implements SortUtil.Compare {
		public int compare(Object o1, Object o2) {
			if (o1 == null && o2 == null)
				return 0;
			if (o1 == null)
				return 1;

			BackupFile data1 = (BackupFile) o1;
			BackupFile data2 = (BackupFile) o2;
			int comp = data1.compareTo(data2);
			return comp * -1;
		}
	}

	/**
	 * Accepts any name that begins with the prefix, including longer names that extend it.
	 */
	static class BackupFileFilter implements FilenameFilter {
		String gameFilter;

		public BackupFileFilter(String gameFilter) {
			this.gameFilter = gameFilter;
		}

		public boolean accept(File dir, String name) {
			if (name.startsWith(gameFilter))
				return true;
			return false;
		}
	}

	/**
	 * Lists files in the restore directory that start with the room's backup name; with a null
	 * room the prefix is the bare "game", which matches every room's saves. It returns null, not
	 * an empty array, when the directory is missing or nothing matches. In a global search each
	 * entry is labelled with the room taken from its file name; otherwise the label is null and
	 * toString shows only date and size.
	 */
	public static BackupFile[] getBackupFiles(String room, boolean globalSearch) {
		File dir = new File(GUB.getRestoreDir());
		String searchFor = getAutoSaveBackupFilename(room);

		if (room == null) {
			// no room given, look for the raw game file
			searchFor = getAutoSaveFilename(room);
		}
		System.out.println("searchFor = " + searchFor);

		File files[] = dir.listFiles(new BackupFileFilter(searchFor));
		if (files == null || files.length == 0)
			return null;

		BackupFile data[] = new BackupFile[files.length];
		for (int i = 0; i < files.length; i++) {
			data[i] = new BackupFile(globalSearch ? getRoomFromBackupFilename(files[i]
					.getName())
					: null, files[i]);
		}

		return data;
	}

	/**
	 * Snapshot of a file's room label, modification time and size taken at construction; later
	 * changes to the file do not show.
	 */
	static class BackupFile {
		private String room;
		private File file;
		private long lastMod;
		private long size;

		public BackupFile(String room, File file) {
			setRoom(room);
			setFile(file);
			setLastMod(file.lastModified());
			setSize(file.length());
		}

		public File getFile() {
			return file;
		}

		/**
		 * Orders by modification time, oldest first; any entry sorts after null.
		 */
		public int compareTo(BackupFile to) {
			if (to == null)
				return 1;
			if (getLastMod() > to.getLastMod())
				return 1;
			else if (getLastMod() < to.getLastMod())
				return -1;

			return 0;
		}

		/**
		 * This text is what the restore dialog lists for the user to pick. The size uses locale
		 * grouping, for example 12,345.
		 */
		public String toString() {
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setGroupingUsed(true);
			String sizeStr = numberFormat.format(getSize());

			if (getRoom() == null)
				return "Date/Time: " + new Date(getLastMod()) + " (Size = "
						+ sizeStr + ")";

			return getRoom() + " - " + "Date/Time: " + new Date(getLastMod())
					+ " (Size = " + sizeStr + ")";
		}

		public String getRoom() {
			return room;
		}

		public void setRoom(String room) {
			this.room = room;
		}

		public void setFile(File file) {
			this.file = file;
		}

		public long getLastMod() {
			return lastMod;
		}

		public void setLastMod(long lastMod) {
			this.lastMod = lastMod;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}
	}

	/**
	 * Lists only this channel's backups, sorts them newest first and preselects the newest. It
	 * returns false when there are none or the user cancels.
	 */
	public boolean restoreGame() {
		BackupFile file = null;
		BackupFile allFiles[] = getBackupFiles(this.getChannelName(), false);
		if (allFiles == null)
			return false;

		// sort the array
		SortUtil.bubbleSort(allFiles, backupCompare);

		file = (BackupFile) JOptionPane.showInputDialog(container.getFrame(),
				"Select Restore Date", "Restore Game",
				JOptionPane.QUESTION_MESSAGE, null, allFiles, allFiles[0]);
		if (file == null)
			return false;

		FileInputStream in = null;
		BufferedInputStream bin = null;

		try {
			File f = file.getFile();
			in = new FileInputStream(f);
			bin = new BufferedInputStream(in);

			// The whole file is read into one buffer and decoded with the platform default
			// charset, the same charset autoSave writes with.
			byte[] buf = new byte[(int) f.length()];
			bin.read(buf, 0, (int) f.length());
			in.close();
			in = null;
			bin.close();
			bin = null;

			controller.loadGame(new String(buf), false);
			buf = null;

			JOptionPane.showMessageDialog(container.getFrame(),
					"Game Restored Successfully.");
			return true;
		} catch (Throwable t1) {
			t1.printStackTrace();
			JOptionPane.showMessageDialog(container.getFrame(),
					"There was a problem restoring the game.");
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Throwable t2) {
			}
			try {
				if (bin != null)
					bin.close();
			} catch (Throwable t2) {
			}
		}
		return false;
	}

	// ///////////// Tabs
	protected JTabbedPane tabsMain;
	protected JPanel tabBoard;
	protected JPanel personalLog;
	protected JPanel personalNotes;
	protected JPanelFrame personalLogWindow;
	protected JPanelFrame personalNotesWindow;
	protected JSplitPane splitTopBottom;
	protected JPanel outerPanel;
	/**
	 * Holds the board in its current form, either a WindowTab in tabsMain or a TabFrame window;
	 * convertBoardToFloating replaces it.
	 */
	protected TabWindow boardContainer;

	/**
	 * The board starts docked as a tab; initFloatingWindows may float it later.
	 */
	protected void initTabs() {
		tabsMain = new JTabbedPane(JTabbedPane.TOP);
		boardContainer = createTabWindow("Board", tabBoard, false);
	}

	protected static final double DEFAULT_SPLIT_LEFT_RIGHT = 0.25;
	/**
	 * Share of the splitter given to the top tabs when nothing is saved.
	 */
	protected static final double DEFAULT_SPLIT_TOP_BOTTOM = 0.75;
	public static final int DEFAULT_DIVIDER_SIZE = 10;
	/**
	 * Prefix of the move commands; the keypad grid index is appended to it.
	 */
	public static final String ACTION_MOVE = "ACTION_MOVE_";
	static final String ACTION_TAKE_BACK = "ACTION_TAKE_BACK";
	static final String ACTION_NEXT_PIECE = "ACTION_NEXT_PIECE";
	static final String ACTION_PREV_PIECE = "ACTION_PREV_PIECE";
	static final String ACTION_SWITCH_PIECE = "ACTION_SWITCH_PIECE";

	public void bringGameBoardToFront() {
	}

	public void showBoard() {
		this.boardContainer.makeVisible();
		boardContainer.bringToFront();
	}

	public void convertBoardToFloating(boolean floating) {
		boardContainer = convertTabWindow(boardContainer, floating);
	}

	/**
	 * Returns the container in the requested form, which may be the same object.
	 */
	protected TabWindow convertTabWindow(TabWindow tw, boolean floating) {
		if (floating)
			return convertTabToWindow(tw);
		return convertWindowToTab(tw);
	}

	/**
	 * A window or null is returned unchanged. Otherwise the tab's content moves into a new frame
	 * titled "<title> - <channel>", the suffix the title helpers later find and replace. The frame
	 * ignores its close button, is tracked as floating and opens at full screen size.
	 */
	protected TabWindow convertTabToWindow(TabWindow tw) {
		if (tw instanceof Window || tw == null)
			return tw;

		String title = tw.getTitle() + " - " + getChannelName();
		TabFrame f = new TabFrame(title, tw.getComponent());
		f.setDefaultCloseOperation(TabFrame.DO_NOTHING_ON_CLOSE);
		tw.remove();
		addFloatingWindow(f);
		f.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		f.makeVisible();
		return f;
	}

	/**
	 * The reverse conversion cuts the title at the first " -" to drop the channel, so "Board -
	 * room1" becomes a tab titled "Board". The title must contain that marker. The old window is
	 * removed from tracking.
	 */
	protected TabWindow convertWindowToTab(TabWindow w) {
		if (w instanceof WindowTab || w == null)
			return w;
		int idx = w.getTitle().indexOf(" -");
		String title = w.getTitle().substring(0, idx);
		WindowTab tb = new WindowTab(getTabsMain(), title, w.getComponent());
		w.remove();
		removeFloatingWindow((Window) w);
		return tb;
	}

	/**
	 * Replaces everything from the first " -" with " - " and the current channel, so "Chat - old"
	 * becomes "Chat - new"; titles without the marker stay unchanged.
	 */
	protected void updateTitle(JFrame w) {
		if (w == null)
			return;
		int idx = w.getTitle().indexOf(" -");
		if (idx < 0)
			return;
		w.setTitle(w.getTitle().substring(0, idx) + " - " + getChannelName());
	}

	protected void updateTitle(JPanelFrame w) {
		if (w == null)
			return;
		int idx = w.getTitle().indexOf(" -");
		if (idx < 0)
			return;
		w.setTitle(w.getTitle().substring(0, idx) + " - " + getChannelName());
	}

	/**
	 * Docked tabs carry no channel suffix and are skipped; any other container is treated as a
	 * TabFrame.
	 */
	protected void updateTitle(TabWindow w) {
		if (w instanceof WindowTab)
			return;

		int idx = w.getTitle().indexOf(" -");
		if (idx < 0)
			return;
		String title = w.getTitle().substring(0, idx) + " - "
				+ getChannelName();
		((TabFrame) w).setTitle(title);
	}

	/**
	 * Floating frames get the channel suffix and are tracked; docked tabs keep the plain title.
	 */
	protected TabWindow createTabWindow(String title, JComponent component,
			boolean floating) {
		if (floating) {
			TabFrame tf = new TabFrame(title + " - " + getChannelName(),
					component);
			addFloatingWindow(tf);
			return tf;
		}
		return new WindowTab(getTabsMain(), title, component);
	}

	protected void postInit() {
	}

	/**
	 * The board switches first. When the splitter exists, its pixel location is read before the
	 * switch and set again afterwards, together with the divider size, so the layout keeps its
	 * place. Any exception from the switch is discarded.
	 */
	public void changeUI(String lafName) {
		if (lafName == null)
			return;

		controller.getGameBoard().changeUI(lafName);

		int dividerLocation = 0;
		if (splitTopBottom != null) {
			dividerLocation = splitTopBottom.getDividerLocation();
			try {
				Util.setLookAndFeel(lafName);
				SwingUtilities.updateComponentTreeUI(this);
				splitTopBottom.setDividerSize(DEFAULT_DIVIDER_SIZE);
				splitTopBottom.setDividerLocation(dividerLocation);
			} catch (Throwable e) {
			}
		} else {
			try {
				Util.setLookAndFeel(lafName);
				SwingUtilities.updateComponentTreeUI(this);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * After the parent takes the new room, the piece dialog's and chat window's chat buffers are
	 * set up again when they exist.
	 */
	public void setRoom(Room room) {
		super.setRoom(room);

		// make sure we init the chat dialogs
		if (getGameBoard().getPieceDlg() != null) {
			getGameBoard().getPieceDlg().initChatBuffer();
		}
		if (chatWindow != null) {
			chatWindow.initChatBuffer();
		}
	}

	/**
	 * Returns false when no tab is selected (index -1); otherwise it compares the selected tab's
	 * title exactly.
	 */
	public boolean isTabSelected(String title) {
		int index = getTabsMain().getSelectedIndex();
		if (index < 0)
			return false;
		return getTabsMain().getTitleAt(index).equals(title);
	}

	public JTabbedPane getTabsMain() {
		return this.tabsMain;
	}

	public JPanel getTabBoard() {
		return this.tabBoard;
	}

	public JPanel getTabLog() {
		return this.personalLog;
	}

	public JPanel getTabNotes() {
		return this.personalNotes;
	}

	public void message(String text) {
		this.appendText(text);
	}

	public void message(String text, String style) {
		this.appendText(text, style);
	}

	/**
	 * Calls appendText with false as its last flag.
	 */
	public void message(int dest, String text, String style) {
		this.appendText(dest, text, style, false);
	}

	/**
	 * Full-path form of the static name: restore directory plus "game" plus the channel with
	 * slashes replaced. Unlike the static form it does not accept a null channel.
	 */
	public String getAutoSaveFilename() {
		String channel = this.channel.replace('/', '_');

		channel = channel.replace('\\', '_');
		return GUB.getRestoreDir() + "game" + channel;
	}

	public String getAutoSaveBackupFilename() {
		return getAutoSaveFilename() + BACKUP_EXT;
	}

	/**
	 * Marks the close as forced before the parent runs, so checks of isForcedClose during the
	 * close already see true.
	 */
	public void closeRoom() {
		forcedClose = true;
		super.closeRoom();
	}

	public void setForcedClose(boolean forcedClose) {
		this.forcedClose = forcedClose;
	}

	public boolean isForcedClose() {
		return this.forcedClose;
	}

	static final int MAX_AUTO_BACKUP_FILES = 10;
	public static final String BACKUP_EXT = ".bak";
	/**
	 * Chooses the file the next autoSave writes; it is flipped only after a successful write.
	 */
	boolean useBackupFile;

	/**
	 * Synchronized so overlapping calls cannot interleave their writes. A null save result skips
	 * the write and leaves the flag as it was. Saves alternate between "game<channel>" and
	 * "game<channel>.bak". If a write fails the flag is not flipped, and the other file still
	 * holds the earlier save.
	 */
	protected synchronized void autoSave() {
		System.out.println("Run AutoSave");

		String content = controller.saveGame();
		if (content == null) {
			System.out.println("autoSave: saveGame is null");
			return;
		}

		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			// alternate between the save file and its backup
			String filename = (useBackupFile) ? getAutoSaveBackupFilename()
					: getAutoSaveFilename();
			fos = new FileOutputStream(filename);
			bos = new BufferedOutputStream(fos);

			// Written with the platform default charset, which the String constructor in
			// restoreGame also uses.
			bos.write(content.getBytes());
			bos.flush();
			fos.close();
			fos = null;
			bos.close();
			bos = null;
			useBackupFile = !useBackupFile;
		} catch (Throwable t1) {
			t1.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (Throwable t2) {
			}
			try {
				if (bos != null)
					bos.close();
			} catch (Throwable t2) {
			}
		}
	}

	/**
	 * Outgoing objects need nothing here. Incoming ones go to the plugin and are dropped when the
	 * message or the plugin is null.
	 */
	class NetworkObjListener implements ObjectListener {
		public void sendObject(GUBNetMessage object) {
		}

		public void recieveObject(GUBNetMessage object) {
			if (object == null)
				return;

			if (getGamePlugin() != null)
				getGamePlugin().processMessage(object);
		}
	}

	/**
	 * Each tick calls autoSave on the Swing event thread, since this is a javax.swing.Timer
	 * listener.
	 */
	class AutoSaveTimer implements ActionListener {
		boolean useBackupFile;

		public void actionPerformed(ActionEvent e) {
			autoSave();
		}
	}

	/**
	 * JSplitPane fires lastDividerLocation as the divider moves; its new value is recorded only
	 * while the panel is activated.
	 */
	class SplitterListener implements PropertyChangeListener {

		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equals("lastDividerLocation")) {
				Integer i = (Integer) evt.getNewValue();
				if (activated)
					setSaveSplitterLocation(i.intValue());
			}
		}
	}

	/**
	 * Converts every map entry between tab and popup form and stores the result under the same
	 * key. The old window is untracked before conversion and the new one tracked after. Replacing
	 * a value under an existing key does not change the HashMap's structure, so the key iteration
	 * carries on. Keys must be Strings, which the resolver turns into window names.
	 */
	public void convertPopup(boolean popup, HashMap hash,
			ConvertPanel convertPanel, WindowNameResolver resolver) {
		Iterator iter = hash.keySet().iterator();
		while (iter.hasNext()) {
			Object key = iter.next();

			TabWindow tw = (TabWindow) hash.get(key);

			if (tw instanceof Window) {
				removeFloatingWindow((Window) tw);
			}
			TabWindow tw1 = convertPopup(popup, tw, convertPanel,
					resolver.getName((String) key));
			if (tw1 instanceof Window) {
				addFloatingWindow((Window) tw1);
			}
			hash.put(key, tw1);
			tw = null;
			tw1 = null;
		}
	}

	/**
	 * Returns the container unchanged when it already has the wanted form. Otherwise the converter
	 * builds the new container; popups get the converter's icon if they are frames and are kept on
	 * screen. The new container is shown before the old one is removed.
	 */
	public TabWindow convertPopup(boolean popup, TabWindow tw,
			ConvertPanel converter, String name) {
		if (popup) {
			if (tw instanceof TabFrame)
				return tw;
		} else {
			if (tw instanceof WindowTab)
				return tw;
		}

		tw.getComponent();

		TabWindow newTab = null;

		if (popup) {
			newTab = converter.convertToPopup(tw, name);
			Image icon = converter.getIconImage();
			if (icon != null && newTab instanceof Frame) {
				((Frame) newTab).setIconImage(icon);
			}
			// make sure we don't show off screen
			Util.adjustWindow((Window) newTab);
		} else {
			newTab = converter.convertToTab(tw);
		}
		newTab.makeVisible();

		tw.remove();
		return newTab;
	}

	/**
	 * Maps a key from the convertPopup map to the window name used for saved positions.
	 */
	public interface WindowNameResolver {
		public String getName(String title);
	}

	/**
	 * Describes one kind of panel: its map of containers, its hot key, how to create its container
	 * and component, and its title for a channel.
	 */
	public abstract class PanelAction {
		protected String name;

		public PanelAction(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public abstract HashMap getHash();

		public abstract void setupHotKey(String gamePluginId, JComponent c);

		public abstract TabWindow createContainer(String title, JComponent c);

		public abstract String getTitle(String channel);

		public abstract JComponent createComponent(GamePlugin gamePlugin,
				boolean embedded);
	}

	/**
	 * Default converters: popups become NamedTabFrame windows that carry a name, and tabs go into
	 * tabsMain. Subclasses supply the title rewrite for each direction.
	 */
	public abstract class ConvertPanel {
		public abstract String convertTitle(String title, boolean popup);

		public TabWindow convertToPopup(TabWindow tw, String name) {
			return new NamedTabFrame(convertTitle(tw.getTitle(),
					true), tw.getComponent(), name);
		}

		public Image getIconImage() {
			return null;
		}

		public TabWindow convertToTab(TabWindow tw) {
			return new WindowTab(GamePanel.this.getTabsMain(),
					convertTitle(tw.getTitle(), false), tw.getComponent());
		}
	}

	/**
	 * Like the base converter, but wraps the content in multi-piece containers, so the component
	 * must implement MultiPiecePanel for their casts to succeed.
	 */
	public abstract class ConvertMultiPiecePanel extends ConvertPanel {
		public TabWindow convertToPopup(TabWindow tw, String name) {
			return new MultiPiecePanelFrame(convertTitle(tw
					.getTitle(), true), tw.getComponent(), name);
		}

		public TabWindow convertToTab(TabWindow tw) {
			return new MultiPieceJPanel(GamePanel.this.getTabsMain(),
					convertTitle(tw.getTitle(), false), tw.getComponent());
		}
	}

	/**
	 * Frame that forwards piece calls to the wrapped panel and reports its name, so
	 * addFloatingWindow and saveFloatWindowPositions keep its bounds. It packs when the first
	 * piece is added, and again when an update reports a change while only one piece is shown, so
	 * the window fits its content.
	 */
	public class MultiPiecePanelFrame extends TabFrame implements
			MultiPiecePanel, RestoreSavePosition {
		MultiPiecePanel multiPanel;
		String name;

		public MultiPiecePanelFrame(String title, JComponent c, String name) {
			super(title, c);

			multiPanel = (MultiPiecePanel) c;
			this.name = name;
		}

		public String getWindowName() {
			return name;
		}

		public int getNumOfPieces() {
			return multiPanel.getNumOfPieces();
		}

		public MultiPiecePanel getPanel() {
			return multiPanel;
		}

		public void addPiece(GamePieceAttributes attr) {
			multiPanel.addPiece(attr);
			if (getNumOfPieces() == 1)
				pack();
		}

		public void selectPiece(GamePieceAttributes attr) {
			multiPanel.selectPiece(attr);
		}

		public boolean updatePiece(GamePieceAttributes attr) {
			boolean b = multiPanel.updatePiece(attr);
			if (b) {
				if (getNumOfPieces() == 1)
					pack();
			}
			return b;
		}

		public void renamePiece(String oldName, String newName) {
			multiPanel.renamePiece(oldName, newName);
		}

		public void removePiece(GamePieceAttributes attr) {
			multiPanel.removePiece(attr);
		}
	}

	/**
	 * Docked form of the multi-piece panel; every call is forwarded and nothing is packed.
	 */
	public class MultiPieceJPanel extends WindowTab implements MultiPiecePanel {
		MultiPiecePanel multiPanel;

		public MultiPieceJPanel(JTabbedPane main, String title, JComponent c) {
			super(main, title, c);
			multiPanel = (MultiPiecePanel) c;
		}

		public int getNumOfPieces() {
			return multiPanel.getNumOfPieces();
		}

		public MultiPiecePanel getPanel() {
			return multiPanel;
		}

		public void addPiece(GamePieceAttributes attr) {
			multiPanel.addPiece(attr);
		}

		public void selectPiece(GamePieceAttributes attr) {
			multiPanel.selectPiece(attr);
		}

		public boolean updatePiece(GamePieceAttributes attr) {
			return multiPanel.updatePiece(attr);
		}

		public void renamePiece(String oldName, String newName) {
			multiPanel.renamePiece(oldName, newName);
		}

		public void removePiece(GamePieceAttributes attr) {
			multiPanel.removePiece(attr);
		}
	}

	/**
	 * Dialog form owned by a frame; it packs like the frame form but reports no window name, so
	 * its position is not stored.
	 */
	public class MultiPiecePanelDialog extends TabDialog implements
			MultiPiecePanel {
		MultiPiecePanel multiPanel;

		public MultiPiecePanelDialog(Frame owner, String title, JComponent c) {
			super(owner, title, c);

			multiPanel = (MultiPiecePanel) c;
		}

		public int getNumOfPieces() {
			return multiPanel.getNumOfPieces();
		}

		public MultiPiecePanel getPanel() {
			return multiPanel;
		}

		public void addPiece(GamePieceAttributes attr) {
			multiPanel.addPiece(attr);
			if (getNumOfPieces() == 1)
				pack();
		}

		public void selectPiece(GamePieceAttributes attr) {
			multiPanel.selectPiece(attr);
		}

		public boolean updatePiece(GamePieceAttributes attr) {
			boolean b = multiPanel.updatePiece(attr);
			if (b) {
				if (getNumOfPieces() == 1)
					pack();
			}
			return b;
		}

		public void renamePiece(String oldName, String newName) {
			multiPanel.renamePiece(oldName, newName);
		}

		public void removePiece(GamePieceAttributes attr) {
			multiPanel.removePiece(attr);
		}
	}

	/**
	 * These object callbacks only print to the console.
	 */
	public void addObject(String objId) {
		System.out.println("addObject = " + objId);
	}

	public void removeObject(String objId) {
		System.out.println("removeObject = " + objId);
	}

	public void changeObject(String objId, String attr, String value) {
		System.out.println("changeObject = " + objId + " attr = " + attr
				+ " value = " + value);
	}

	public void activateObject(String objId) {
		System.out.println("activateObject = " + objId);
	}

}
