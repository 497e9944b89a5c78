/*
 * Runs the desktop client. main, or initializeClient without a UI, sets up the working
 * directories, redirects console output to rotating debug logs, builds the plugin class loader,
 * and loads gub.ini, the preset defaults and the saved user options before creating the single
 * shared GUB instance and its UI. That instance logs into one chosen IRC, HTTP or play-by-email
 * server. It turns the server's status and room callbacks into dialogs and into chat, private and
 * game frames on the Swing event thread, and tells chain listeners when login or logout completes.
 * Static helpers hold state shared by the whole program: plugin definitions, game controllers,
 * user option tables, proxy settings and timers. The rest uploads bug reports and updates the
 * client by comparing checksums from a downloaded version list and fetching changed files into the
 * update directory.
 */
package gub;

import com.formdev.flatlaf.FlatLightLaf;
import com.github.weisj.darklaf.LafManager;
import com.github.weisj.darklaf.theme.DarculaTheme;

import gub.board.GameBoard;
import gub.event.GenericMessageEvent;
import gub.exceptions.ExceptionDlg;
import gub.net.ServerConfiguration;
import gub.net.server.Callback;
import gub.net.server.Result;
import gub.net.server.Room;
import gub.net.server.Server;
import gub.net.server.event.ServerListener;
import gub.net.server.http.HttpServer;
import gub.net.server.ircgame.IrcGameServer;
import gub.net.server.pbem.PBEMServer;
import gub.net.server.result.LoginResult;
import gub.net.server.result.LogoutResult;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.GamePluginDefinition;
import gub.plugins.game.LibraryFileCache;

import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import pd.pfranz.classloader.JarClassLoader;
import pd.pfranz.http.HttpPost;
import pd.pfranz.ui.DownloadProgressDlg;
import pd.pfranz.util.ReaderUtil;
import pd.pfranz.util.RotateUtil;
import pd.pfranz.util.StreamUtil;
import pd.pfranz.util.StringSplitter;
import pd.pfranz.util.ValueUtil;
import pd.pfranz.zip.ZipUtil;

/**
 * Mixes static, program-wide state (directories, plugin definitions, controllers, option tables,
 * timers) with per-instance login state; getGUB hands out the one instance that main or
 * initializeClient creates.
 */
public class GUB implements GUBProperties {

	/**
	 * Not logged into any server.
	 */
	public static final int MODE_NOT_LOGGED = 0;

	/**
	 * Modes are plain ints held in the static currentMode; isWorkOffline treats both MODE_OFFLINE
	 * and MODE_PBEM as working without a live server.
	 */
	public static final int MODE_ONLINE = 1;

	public static final int MODE_OFFLINE = 2;

	public static final int MODE_PBEM = 3;

	/**
	 * Static and unsynchronized, so a change made on one thread is not guaranteed to be visible at
	 * once on another.
	 */
	static int currentMode = MODE_NOT_LOGGED;

	public static int getMode() {
		return currentMode;
	}

	public static void setMode(int newMode) {
		currentMode = newMode;
	}

	/**
	 * Maps a status style number to its name; 0 and any number outside 1 to 8 give the empty
	 * string, e.g. 4 gives "Nick" and 12 gives "".
	 */
	public static String getStyleString(int style) {
		String ret = "";
		switch (style) {
		case 1:
			ret = "Error";
			break;
		case 2:
			ret = "Info";
			break;
		case 3:
			ret = "Waring";
			break;
		case 4:
			ret = "Nick";
			break;
		case 5:
			ret = "Notice";
			break;
		case 6:
			ret = "MyNick";
			break;
		case 7:
			ret = "Action";
			break;
		case 8:
			ret = "PrivMsg";
			break;
		case 0:
			ret = "";
			break;
		default:
			ret = "";
		}

		return ret;
	}

	/**
	 * Directory the plugin jars are loaded from.
	 */
	private static String pluginDir = null;

	/**
	 * This directory is where debug files are written to.
	 */
	private static String debugDir = null;

	/**
	 * This is directory is where backup/restore files are written to.
	 */
	private static String restoreDir = null;

	/**
	 * This is directory is where log files are written to.
	 */
	private static String logDir = null;

	/**
	 * This is directory is where user data files are written to.
	 */
	private static String userDir = null;

	/**
	 * Directory for temporary files.
	 */
	private static String tempDir = null;

	/**
	 * The main root directory.
	 */
	private static String rootDir = null;

	/**
	 * The directory where library files are stored.
	 */
	private static String libDir = null;

	/**
	 * The directory where logged die rolls will be stored.
	 */
	private static String dieRollDir = null;

	/**
	 * Game plugin definitions keyed by plugin id.
	 */
	private static Hashtable hashGamePlugins = null;

	/**
	 * Keep track of all the game controllers.
	 */
	private static Hashtable hashGameControllers = new Hashtable();

	/**
	 * DEBUG Flag.
	 */
	private static boolean debugMode = false;

	/**
	 * Game files should be loaded as a resource.
	 */
	private static boolean loadAsResource = true;

	/**
	 * Both timers are created in setupTimers even when their delay is zero, so the timer getters
	 * and setters below can rely on them existing once main has run.
	 */
	private static Timer memoryTimer;

	private static Timer gcTimer;

	/**
	 * Built by createPluginClassLoader from the jars in the plugin directory; processPluginJars
	 * reads each jar's manifest through it.
	 */
	private static JarClassLoader pluginClassLoader;

	/**
	 * Fetches the user's score from the score service and returns 1500 when working offline or
	 * when the reply is not an integer; e.g. a reply of " 1623\n" becomes 1623 after trimming,
	 * while "n/a" leaves 1500.
	 */
	public static int getNetKillRanking(String user) {
		int ret = 1500;

		String url = "https://www.gameserver.example/cgi-bin/netkill_score.cgi?user="
				+ URLEncoder.encode(String.valueOf(user), StandardCharsets.UTF_8);
		// Checked after the URL is built but before any request, so offline and PBEM modes make no
		// network call here; it needs getGUB() to be non-null.
		if (getGUB().isWorkOffline()) {
			return ret;
		}
		try {
			byte[] info = StreamUtil.downloadUrl(url);
			String str = new String(info);
			try {
				ret = Integer.valueOf(str.trim());
			} catch (Throwable t) {
				// ignore;
			}

		} catch (MalformedURLException e) {
			// Unlike an unparsable reply, a bad URL or connection failure is not absorbed: it
			// surfaces as an unchecked IllegalStateException that callers must be ready for.
			e.printStackTrace();
			throw new IllegalStateException("Bad URL " + url);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("Problem connecting to server");
		}
		return ret;
	}

	public static final String OFFLINE_USER = "nobody";

	/**
	 * Holds OFFLINE_USER until a login callback or pbemLogin stores the name used to log in.
	 */
	String userName = OFFLINE_USER;

	String pass = "";

	boolean isDemoUser = false;

	/**
	 * Games waiting for their room to open, keyed by room prefix plus channel name; filled by
	 * queueGame and drained one entry at a time by getQueuedGame.
	 */
	Hashtable queuedGames = new Hashtable();

	/**
	 * Rebuilt by loadServerConfigurations every time setProperties runs.
	 */
	ArrayList serverConfigurations;

	/**
	 * Accessed in this class through the synchronized getServer and setServer, which give all
	 * threads a consistent view of the current server.
	 */
	Server server;

	private GUBUI gubui;

	Properties props;

	private static Properties userInfoProps;

	private static Properties preSetupProps;

	/**
	 * Storing the properties also builds the server list, so login can be offered right after
	 * construction; the UI is created separately by CreateUI.
	 */
	public GUB(Properties props) {
		setProperties(props);
	}

	/**
	 * main calls this last, after gubInstance is set and the plugin definitions are loaded.
	 */
	public void CreateUI() {
		gubui = new GUBUI();
	}

	public GUBUI getUI() {
		return gubui;
	}

	public synchronized Server getServer() {
		return this.server;
	}

	public synchronized void setServer(Server server) {
		this.server = server;
	}

	/**
	 * Receives the server's answer to a login; it records the credentials even when the login
	 * failed, then tells chain listeners whether it succeeded.
	 */
	class LoginCallback implements Callback {
		String user;

		String pwd;

		public LoginCallback(String user, String pwd) {
			this.user = user;
			this.pwd = pwd;
		}

		public void call(Result result) {
			LoginResult loginResult = (LoginResult) result;
			userName = user;
			pass = pwd;
			// isDemoLogin makes a blocking request to the registration service; if that request
			// fails it throws IllegalStateException, and neither the UI name nor the chain
			// listeners are updated.
			setDemoUser(isDemoLogin(user, pwd));
			getUI().setCurrentUserName(userName);
			loginChainListener(loginResult.isSuccessful());
		}

	}

	/**
	 * Runs on any logout; a forced one (connection lost) queues an error dialog on the event
	 * thread and then, without waiting for it, notifies the chain listeners.
	 */
	class LogoutCallback implements Callback {
		public void call(Result result) {
			LogoutResult lgr = (LogoutResult) result;
			if (lgr.isForced()) {
				SwingUtilities.invokeLater(new ShowError("!!Connect lost with the server"));
			}
			logoutChainListener();
		}
	}

	/**
	 * Picks the server class from the configuration's type string ("irc", "http" or "pbem"); any
	 * other type returns false without touching the current server. A true result only means the
	 * request was sent: the outcome arrives later through LoginCallback, and any throwable from
	 * the request gives false.
	 */
	public boolean login(ServerConfiguration selectedServer, String username, String pwd,
			String chatIcon) {
		Server server = null;
		if (selectedServer.getType().equals("irc")) {
			server = new IrcGameServer(selectedServer);
		} else if (selectedServer.getType().equals("http")) {
			server = new HttpServer(selectedServer);
		} else if (selectedServer.getType().equals("pbem")) {
			server = new PBEMServer(selectedServer);
		} else {
			return false;
		}
		// The server is installed and given its listener before login starts, so callbacks raised
		// during login already find it; if login throws, this server remains installed.
		setServer(server);
		server.addListener(new GUBIrcListener());
		try {
			server.login(username, pwd, chatIcon, new LoginCallback(username, pwd),
					new LogoutCallback());
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Asks the registration service about the credentials and treats the exact reply "2" as a demo
	 * account; the comparison does not trim, so "2" followed by a newline counts as not demo.
	 */
	public boolean isDemoLogin(String username, String pwd) {
		String ret;

		String url = "https://www.gameserver.example/cgi-bin/registered_user.cgi?user="
				+ URLEncoder.encode(String.valueOf(username), StandardCharsets.UTF_8) + "&pass="
				+ URLEncoder.encode(String.valueOf(pwd), StandardCharsets.UTF_8);

		try {
			byte[] info = StreamUtil.downloadUrl(url);
			ret = new String(info);
			return "2".equals(ret);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new IllegalStateException("Bad URL " + url);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("Problem connecting to server");
		}

	}

	/**
	 * Checks credentials against the registration service without any chat server: reply "1" is a
	 * full account, "2" a demo account, anything else a failure. On success it stores the
	 * credentials and refreshes plugin libraries.
	 */
	public boolean pbemLogin(String uname, String passwd, String chatIcon) {

		String url = "https://www.gameserver.example/cgi-bin/registered_user.cgi?user="
				+ URLEncoder.encode(String.valueOf(uname), StandardCharsets.UTF_8) + "&pass="
				+ URLEncoder.encode(String.valueOf(passwd), StandardCharsets.UTF_8);

		try {
			byte[] info = StreamUtil.downloadUrl(url);
			String ret = new String(info);
			boolean successful = "1".equals(ret) || "2".equals(ret);
			if (successful) {
				userName = uname;
				pass = passwd;
				// The demo flag is set before updateAllLibraries runs, because that method reads
				// it and skips the refresh for demo users.
				setDemoUser("2".equals(ret));
				getUI().setCurrentUserName(userName);

				updateAllLibraries();
			}

			return successful;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw new IllegalStateException("Bad URL " + url);
		} catch (IOException e) {
			e.printStackTrace();
			throw new IllegalStateException("Problem connecting to server");
		}
	}

	/**
	 * These room and chat helpers dereference getServer() directly, so they need a server to have
	 * been set by login; unlike closeRoom and validRoom they make no null check.
	 */
	public void logout() {
		getServer().logout();
	}

	public void setAwayMessage(String msg) {
		getServer().setAway(msg);
	}

	public void clearAwayMessage() {
		getServer().clearAway();
	}

	public void createChatRoom(String name) {
		getServer().startRoom(name, false);
	}

	public void setRoomDescription(String name, String msg) {
		// Spaces become underscores before the description is sent, e.g. "Open game" becomes
		// "Open_game".
		getServer().findRoom(name).setRoomDescription(msg.replace(' ', '_'));
	}

	public void changeRoomOwnership(String name, String nick) {
		getServer().findRoom(name).changeRoomOwnership(nick);
	}

	public void addRoomOperator(String name, String nick) {
		getServer().findRoom(name).addRoomOperator(nick);
	}

	public void makeInviteOnly(String name) {
		getServer().findRoom(name).makePrivate();
	}

	public void makePublic(String name) {
		getServer().findRoom(name).makePublic();
	}

	public void inviteIntoRoom(String room, String nick) {
		getServer().findRoom(room).inviteUser(nick);
	}

	public void kickUser(String room, String nick) {
		getServer().findRoom(room).kickUser(nick);
	}

	public void listChatRooms(Callback callback) {
		getServer().getListOfRooms(callback);
	}

	public String[] getCurrentUsers() {
		// Converts the launcher's current user collection into a String array through Util.
		return Util.convertToStringArray(getUI().getLauncher().getCurrentUsers());
	}

	/**
	 * Returns the name unchanged.
	 */
	public String canonicalizeUserName(String userName) {
		return userName;
	}

	/**
	 * Open a private chat between two users.
	 */
	public void openPrivateRoom(String room) {
		// An open window for the room is reused and brought to the front, so the server is asked
		// for a new private room only when none is shown yet.
		Container frame = getUI().getContainer(room);
		if (frame != null) {
			getUI().bringToFront(frame);
			return;
		}

		getServer().startRoom(room, true);
	}

	/**
	 * Close an open chat or other room.
	 */
	public void closeRoom(String room) {
		// With no server there is nothing to close, so it returns quietly.
		if (getServer() == null) {
			return;
		}
		getServer().findRoom(room).close();
	}

	public boolean validRoom(String room) {
		// Every name counts as valid while no server exists; otherwise the server decides.
		if (getServer() == null) {
			return true;
		}
		return getServer().isValidRoom(room);
	}

	/**
	 * The first character is always dropped, e.g. "#sfb_42" gives "sfb"; a name without an
	 * underscore gives null, and callers must not pass a name whose first underscore is at index
	 * 0, since substring(1, 0) throws.
	 */
	public static String getGameExtensionFromRoom(String room) {
		// The game id lies between the first character of the room name and
		// the first underscore.
		int dashIndex = room.indexOf("_");
		if (dashIndex < 0) {
			return null;
		}
		return room.substring(1, dashIndex);
	}

	public static boolean isSuperUser() {
		if ("SUPER_USER_PASSWORD".equals(System.getProperty("super_user_password"))) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The Vector keeps listeners in registration order, which is the order they are notified;
	 * adding the same listener twice makes it hear every event twice, and each removal drops one
	 * copy.
	 */
	private Vector chainListeners = new Vector();

	/**
	 * Add a chain listener. The listener's login or logout methods will be
	 * called when the server login completes or the user is logged out.
	 * 
	 * @param listener The new chain listener.
	 */
	public void addIrcChainListener(GUBIrcChainListener listener) {
		if (listener == null) {
			return;
		}
		chainListeners.addElement(listener);
	}

	/**
	 * Remove a chain listener.
	 * 
	 * @param listener The chain listener to remove.
	 */
	public void removeIrcChainListener(GUBIrcChainListener listener) {
		if (listener == null) {
			return;
		}
		chainListeners.removeElement(listener);
	}

	/**
	 * Called after the server answers the login.
	 * 
	 * @param isSuccessful True if login is successful, false if failed.
	 */
	private void loginChainListener(boolean isSuccessful) {
		System.out.println("loginChainListener: success = " + isSuccessful);
		// Libraries are refreshed before listeners run, whether or not the login succeeded.
		updateAllLibraries();
		for (int i = 0; i < chainListeners.size(); i++) {
			((GUBIrcChainListener) chainListeners.elementAt(i)).login(isSuccessful);
		}
	}

	/**
	 * Called after the user has been logged out.
	 */
	private void logoutChainListener() {
		for (int i = 0; i < chainListeners.size(); i++) {
			((GUBIrcChainListener) chainListeners.elementAt(i)).logout();
		}
	}

	/**
	 * Implemented by code that waits for the server login to finish; login receives the success
	 * flag and logout receives nothing.
	 */
	public static interface GUBIrcChainListener {
		public void login(boolean isSuccessful);

		public void logout();
	}

	/**
	 * The rooms.floating option picks a top-level JFrame (true, the default) or an internal frame
	 * on the desktop.
	 */
	public GameFrame createGameFrame(String gameId, GamePlugin plugin) {
		if (GUB.isFloatingRooms() == true) {
			return new GameJFrame(gameId, plugin);
		} else {
			return new GameInternalFrame(gameId, plugin);
		}
	}

	/**
	 * Open a chat panel in a new frame with the default settings.
	 * 
	 * @param title The title of the panel to open.
	 * @param config The configuration of the default settings for this panel.
	 */
	public ChatFrame createChatFrame(String title, ChatPanel.Configuration config) {
		return createChatFrame(title, config, GUB.isFloatingRooms());
	}

	MultiChatFrame chatRoomsFrame;

	/**
	 * Open a chat panel in a new frame.
	 * 
	 * @param title The title of the panel to open.
	 * @param config The configuration of the default settings for this panel.
	 * @param isFloating True if the frame should be an internal or JFrame.
	 */
	public ChatFrame createChatFrame(String title, ChatPanel.Configuration config, boolean isFloating) {

		// In tabbed mode the isFloating argument is ignored: every room becomes a tab in one
		// shared frame, created on first use with its kind chosen by default_room.floating, and
		// that same frame is returned to every caller.
		if (isTabbedChatRooms()) {
			if (chatRoomsFrame == null) {
				if (isDefaultRoomFloating()) {
					chatRoomsFrame = new MultiChatJFrame("multi-chat");
					((MultiChatJFrame) chatRoomsFrame).setIconImage(chatImage);
				} else {
					chatRoomsFrame = new MultiChatInternalFrame("multi-chat");
					((MultiChatInternalFrame) chatRoomsFrame).setFrameIcon(chatIcon);
				}
				chatRoomsFrame.setTitle("Chat Rooms");
			}

			// show runs on every call, so adding a room also brings back a shared frame that was
			// hidden.
			chatRoomsFrame.addChatRoom(title, config);
			chatRoomsFrame.show();
			return chatRoomsFrame;
		}

		else if (isFloating) {
			// chatImage and chatIcon stay null when icon loading failed in main, in which case the
			// frame gets a null icon.
			ChatJFrame chat = new ChatJFrame(title, config);
			chat.setIconImage(chatImage);
			return chat;
		} else {
			ChatInternalFrame chat = new ChatInternalFrame(title, config);
			chat.setFrameIcon(chatIcon);
			return chat;
		}
	}

	/**
	 * Same as createChatFrame except for the false third argument passed to addChatRoom in tabbed
	 * mode.
	 */
	public ChatFrame createPrivateChatFrame(String title, ChatPanel.Configuration config,
			boolean isFloating) {

		if (isTabbedChatRooms()) {
			if (chatRoomsFrame == null) {
				if (isDefaultRoomFloating()) {
					chatRoomsFrame = new MultiChatJFrame("multi-chat");
					((MultiChatJFrame) chatRoomsFrame).setIconImage(chatImage);
				} else {
					chatRoomsFrame = new MultiChatInternalFrame("multi-chat");
					((MultiChatInternalFrame) chatRoomsFrame).setFrameIcon(chatIcon);
				}
				chatRoomsFrame.setTitle("Chat Rooms");
			}

			chatRoomsFrame.addChatRoom(title, config, false);
			chatRoomsFrame.show();
			return chatRoomsFrame;
		}

		else if (isFloating) {
			ChatJFrame chat = new ChatJFrame(title, config);
			chat.setIconImage(chatImage);
			return chat;
		} else {
			ChatInternalFrame chat = new ChatInternalFrame(title, config);
			chat.setFrameIcon(chatIcon);
			return chat;
		}
	}

	/**
	 * Builds the window for a newly opened public room on the event thread: a room queued with a
	 * game opens as that game's frame, any other room as a chat frame.
	 */
	class OpenChannel implements Runnable {
		Room room;

		String name;

		public OpenChannel(String name, Room room) {
			this.room = room;
			this.name = name;
		}

		public void run() {
			// getQueuedGame removes the entry, so a game is attached to its room only on the first
			// open.
			GamePlugin queuedGame = getQueuedGame(name);

			ChatFrame frame;
			boolean max = false;

			String gamePrefix = GUB.getGUB().getServer().getRoomPrefix();

			if (queuedGame == null) {
				boolean isFloating = GUB.isFloatingRooms();

				// The default room (room prefix plus getDefaultRoom()) opens as a maximized
				// internal frame whatever rooms.floating says; e.g. with prefix "#" and default
				// room "Lobby", the room "#Lobby" matches.
				if (name.equals(gamePrefix + GUB.getDefaultRoom())) {
					isFloating = false;
					max = true;
				}
				frame = createChatFrame(name, new ChatPanel.Configuration(true, false, false),
						isFloating);
			} else {
				// For a game, the room is wired to the game's own chat window, when it has one, in
				// addition to the game frame's chat panel below.
				GameFrame gameFrame = getUI().startGame(queuedGame, name, false);

				if (gameFrame.getChatWindow() != null) {
					gameFrame.getChatWindow().getChatPanel().setRoom(room);
					room.addListener(gameFrame.getChatWindow().getChatPanel());
					gameFrame.getChatWindow().getChatPanel().setChannelName(name);
				}

				frame = gameFrame;
			}
			// Binding the panel to the room and registering it as the room's listener is what
			// routes the room's messages into this window.
			frame.getChatPanel().setRoom(room);
			room.addListener(frame.getChatPanel());
			frame.getChatPanel().setChannelName(name);

			if (queuedGame == null) // Don't show if there is a game.
			{
				getUI().addToDesktop(frame);

				try {
					// A veto on maximizing is only logged; the frame is still shown and moved to
					// the front.
					frame.setMaximum(max);
				} catch (java.beans.PropertyVetoException ex) {
					Logger.getLogger(GUB.class.getName()).log(Level.SEVERE, null, ex);
				}

				frame.show();
				frame.moveToFront();
			}
		}
	}

	/**
	 * Builds the window for a private room; it always asks for a floating frame, which tabbed mode
	 * overrides by adding a tab to the shared frame instead.
	 */
	class OpenPrivate implements Runnable {
		Room room;

		String name;

		public OpenPrivate(String name, Room room) {
			this.room = room;
			this.name = name;
		}

		public void run() {
			ChatFrame frame = createPrivateChatFrame(name, new ChatPanel.Configuration(true, true,
					false), true);
			frame.getChatPanel().setRoom(room);
			room.addListener(frame.getChatPanel());
			frame.getChatPanel().setChannelName(name);
			getUI().addToDesktop(frame);
			frame.show();
			frame.moveToFront();

			// The beepWhenInactive option also produces a single beep when the private room first
			// opens.
			if (GUB.beepWhenInactive()) {
				Toolkit.getDefaultToolkit().beep();
			}

			// For private rooms, beep on messages while the room is inactive.
			frame.getChatPanel().setBeepOnInactiveMessages(true);
		}
	}

	/**
	 * ShowError, ShowWarning and ShowNotice are posted with invokeLater so their dialogs are built
	 * on the event thread even when a network thread reports the message; each is parented to the
	 * UI's current frame.
	 */
	class ShowError implements Runnable {
		String error;

		public ShowError(String error) {
			this.error = error;
		}

		public void run() {
			JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(), error,
					"Network Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	class ShowWarning implements Runnable {
		String error;

		public ShowWarning(String error) {
			this.error = error;
		}

		public void run() {
			JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(), error,
					"Network Warning", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	class ShowNotice implements Runnable {
		String error;

		public ShowNotice(String error) {
			this.error = error;
		}

		public void run() {
			JOptionPane.showMessageDialog(GUB.getGUB().getUI().getCurrentFrame(), error,
					"Network Notice", JOptionPane.INFORMATION_MESSAGE);
		}
	}
	
	// Server listener
	class GUBIrcListener implements ServerListener {

		/**
		 * Style 1 is also printed to stderr and shown in an error dialog, style 9 in a notice
		 * dialog; every style, unknown ones included, then goes to the network log as the style
		 * name with prefix joined to message, e.g. prefix "*** " and "Joined" give "*** Joined".
		 */
		public void statusMsgReceived(String prefix, String mesg, int style) {
			String styleName = "";

			switch (style) {
			case 1:
				styleName = "Error";
				System.err.println("Network Error :" + mesg);
				SwingUtilities.invokeLater(new ShowError(mesg));

				break;
			case 2:
				styleName = "Info";
				break;
			case 3:
				styleName = "Warning";
				break;
			case 4:
				styleName = "Nick";
				break;
			case 5:
				styleName = "Notice";
				break;
			case 6:
				styleName = "MyNick";
				break;
			case 7:
				styleName = "Action";
				break;
			case 8:
				styleName = "PrivMsg";
				break;
			case 9:
				styleName = "PersonalNotice";
				SwingUtilities.invokeLater(new ShowNotice(mesg));
				break;
			// Style 0 falls through to default and gets the empty style name.
			case 0:

			default:
				styleName = "";
			}

			// With no UI yet, the message is not written to the network log.
			if (getUI() != null) {
				getUI().addToNetLog(styleName, prefix + mesg);
			}

		}

		/**
		 * Public rooms are always opened asynchronously. Off the event thread a private room is
		 * opened with invokeAndWait, so this call returns only once the window exists; on the
		 * event thread invokeAndWait would throw an Error, so invokeLater is used there.
		 */
		public void openRoom(Room room, boolean isPrivate) {
			if (isPrivate) {
				try {

					if (SwingUtilities.isEventDispatchThread()) {
						SwingUtilities.invokeLater(new OpenPrivate(room.getName(), room));

					} else {
						SwingUtilities.invokeAndWait(new OpenPrivate(room.getName(), room));
					}
				} catch (Throwable t) {
					// If waiting fails, e.g. through interruption, the window is queued
					// asynchronously instead.
					t.printStackTrace();
					SwingUtilities.invokeLater(new OpenPrivate(room.getName(), room));
				}
			} else {
				SwingUtilities.invokeLater(new OpenChannel(room.getName(), room));
			}
		}

	}

	/**
	 * Util receives the properties first, then this object stores them, and the server list is
	 * rebuilt last because loadServerConfigurations reads them back through getProperties.
	 */
	public void setProperties(Properties props) {
		Util.setProperties(props);
		this.props = props;
		loadServerConfigurations();
	}

	public Properties getProperties() {
		return props;
	}

	protected void loadServerConfigurations() {

		Properties props = getProperties();
		// NumOfServers defaults to 0, which installs two built-in IRC entries; a non-numeric value
		// throws NumberFormatException.
		int count = Integer.valueOf(props.getProperty("NumOfServers", "0"));
		this.serverConfigurations = new ArrayList();

		if (count == 0) {
			this.serverConfigurations.add(new ServerConfiguration("irc", "Main Server",
					"203.0.113.15:6668"));
			this.serverConfigurations.add(new ServerConfiguration("irc", "Main Server",
					"203.0.113.15:999"));
		}

		// Entries are numbered from 1 (server1, server2, ...), each holding type,name,address,
		// e.g. "http,Web Server,host:8080"; an entry with fewer than three fields makes Vector.get
		// throw ArrayIndexOutOfBoundsException.
		for (int i = 0; i < count; i++) {
			Vector vals = StringSplitter.splitString(props.getProperty("server" + (i + 1)), ",");
			serverConfigurations.add(new ServerConfiguration((String) vals.get(0),
					(String) vals.get(1), (String) vals.get(2)));
		}

	}

	/**
	 * Returns the live list rather than a copy, so changes made by a caller are seen here.
	 */
	public java.util.List getServerConfigurations() {
		return serverConfigurations;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return pass;
	}

	/**
	 * Is GUB configured to work offline?
	 */
	public boolean isWorkOffline() {
		// Both MODE_OFFLINE and MODE_PBEM count as offline; getNetKillRanking relies on this to
		// skip its network call.
		return (getMode() == MODE_OFFLINE || getMode() == MODE_PBEM);
	}

	public void setDemoUser(boolean isDemoUser) {
		this.isDemoUser = isDemoUser;
	}

	/**
	 * Is the logged in user a demo user?
	 */
	public boolean isDemoUserLoggedIn() {

		if (isDemoUser) {
			return true;
		}
		return false;
	}

	/**
	 * Always reports 0.
	 */
	public int getNonSentBytes() {
		return 0;
	}

	/**
	 * The key is prefix plus channel, e.g. "#" and "sfb_7" give "#sfb_7", matching the prefixed
	 * room name; the game is stored before startRoom so it is already queued when the room opens.
	 */
	public void queueGame(GamePlugin plugIn, String channel) {
		queuedGames.put(getServer().getRoomPrefix() + channel, plugIn);
		getServer().startRoom(channel, false);
	}

	public GamePlugin getQueuedGame(String channel) {
		if (channel == null) {
			return null;
		}
		// Removing on read makes each queued game a one-time claim; a null channel returns null
		// before reaching the Hashtable, which rejects null keys.
		return ((GamePlugin) queuedGames.remove(channel));
	}

	/**
	 * propertyChange, genericMessageEvent and quitGame have empty bodies.
	 */
	public void propertyChange(PropertyChangeEvent evt) {

	}

	public void genericMessageEvent(GenericMessageEvent evt) {
	}

	public void quitGame() {
	}

	private void console(String string) {
		Util.debug(string);
	}

	/**
	 * Return the GUB object used by the UI.
	 */
	public static GUB getGUB() {
		// Null until main or initializeClient has constructed the instance.
		return gubInstance;
	}

	/**
	 * Add a new game controller to the list of controllers.
	 */
	public void addGameController(GameController controller) {
		if (controller == null) {
			return;
		}
		// Keyed by the controller's board id; a second controller with the same id replaces the
		// first without cleaning it up.
		hashGameControllers.put(controller.getBoardId(), controller);
	}

	/**
	 * Remove a game controller from the list of controllers.
	 */
	public void removeGameController(GameController controller) {
		if (controller == null) {
			return;
		}
		// This overload also calls cleanUp on the controller; the String overload only drops the
		// map entry.
		hashGameControllers.remove(controller.getBoardId());
		controller.cleanUp();
	}

	/**
	 * Remove a game controller from the list of controllers.
	 */
	public void removeGameController(String gameId) {
		hashGameControllers.remove(gameId);
	}

	/**
	 * Return the game for the boardId specified.
	 * 
	 * @param gameId The unique id for this board.
	 */
	public GameBoard getGameBoard(String gameId) {
		// An unknown id gives null rather than an exception.
		GameController controller = (GameController) hashGameControllers.get(gameId);
		if (controller == null) {
			return null;
		}
		return controller.getGameBoard();
	}

	/**
	 * Returns the live table, which is null before the games file or plugin jars have been read.
	 */
	public static Hashtable getGamePlugins() {
		return hashGamePlugins;
	}

	public static String getGamePluginId(String className) {
		GamePluginDefinition pluginDef = getGamePluginDefinition(className);
		if (pluginDef != null) {
			return pluginDef.getId();
		}
		return null;
	}

	public static GamePluginDefinition getGamePluginDefinition(String className) {
		// The table is enumerated before the null check, so hashGamePlugins must already be loaded
		// even when className is null.
		Enumeration e = hashGamePlugins.elements();
		if (className == null) {
			return null;
		}
		// Linear scan; the first definition with a matching class name wins, and a Hashtable's
		// enumeration order is unspecified.
		while (e.hasMoreElements()) {
			GamePluginDefinition pluginDef = (GamePluginDefinition) e.nextElement();
			if (className.equals(pluginDef.getClassName())) {
				return pluginDef;
			}
		}
		return null;
	}

	/**
	 * Copies the definitions into a fresh array, in the table's unspecified order, so callers can
	 * iterate while the table changes.
	 */
	public static GamePluginDefinition[] getGamePluginDefinitionArray() {
		Enumeration e = hashGamePlugins.elements();
		Vector v = new Vector();
		while (e.hasMoreElements()) {
			v.addElement(e.nextElement());
		}
		GamePluginDefinition[] defArray = new GamePluginDefinition[v.size()];
		v.copyInto(defArray);
		return defArray;
	}

	public static GamePluginDefinition getGamePluginDefUsingId(String pluginId) {
		return (GamePluginDefinition) hashGamePlugins.get(pluginId);
	}

	/**
	 * Return the directory the game files are stored in.
	 */
	public static String getGamePluginDir(String pluginId) {
		// A null id returns null before the lookup, since Hashtable.get rejects null keys.
		if (pluginId == null) {
			return null;
		}
		GamePluginDefinition pluginDef;
		pluginDef = (GamePluginDefinition) hashGamePlugins.get(pluginId);
		if (pluginDef == null) {
			return null;
		}
		return pluginDef.getDir();
	}

	/**
	 * Get the library cache for this plug-in.
	 */
	public static LibraryFileCache getGameLibraryCache(String pluginId) {
		// An unknown plugin or one without a library gives null, so callers get null rather than
		// an exception.
		GamePluginDefinition pluginDef = getGamePluginDefUsingId(pluginId);
		if (pluginDef == null) {
			return null;
		}
		if (pluginDef.getPluginLibrary() == null) {
			return null;
		}
		return pluginDef.getPluginLibrary().getCache();
	}

	/**
	 * Needs getGUB() to be non-null. Demo users get no refresh; otherwise each definition's
	 * library is asked to update its list in the background.
	 */
	public static void updateAllLibraries() {
		GamePluginDefinition[] defArray = getGamePluginDefinitionArray();
		if (getGUB().isDemoUserLoggedIn()) {
			return;
		}
		for (GamePluginDefinition def : defArray) {
			if (def.getPluginLibrary() != null) {
				def.getPluginLibrary().updateListInBackground(true);
			}
		}
	}

	public static String getRootDir() {
		return rootDir;
	}

	/**
	 * The program and update directories follow the working directory, not rootDir, so they stay
	 * put when rootPerOs moves user data; only getProgramDir ends with a separator.
	 */
	public static String getProgramDir() {
		return Util.getCurrentDir() + File.separator;
	}

	public static String getUserDir() {
		return userDir;
	}

	public static String getUpdateDir() {
		return Util.getCurrentDir() + "/update";
	}

	public static String getDownloadServer() {
		return "https://www.gameserver.example";
	}

	/**
	 * Replaces hashGamePlugins with definitions from the file named by plugin.file, opened as a
	 * resource or a plain file according to loadFilesAsResource; a missing file leaves the table
	 * empty.
	 */
	private static void readGamesFile() {
		Properties props = getGUB().getProperties();

		hashGamePlugins = new Hashtable();

		BufferedReader reader;

		try {
			reader = new BufferedReader(ReaderUtil.getReader(props.getProperty("plugin.file"),
					loadFilesAsResource()));
		} catch (FileNotFoundException e) {
			return;
		}

		// Read each plug-in

		String line;
		GamePluginDefinition plugInDef = null;
		try {

			while ((line = reader.readLine()) != null) {
				if (line.length() == 0) {
					continue;
				}

				if (line.charAt(0) == '#') {
					continue;
				}

				// A definition may span several lines: decode keeps receiving lines for the same
				// object until it returns true, then the definition is stored under its id and a
				// new one is started.
				if (plugInDef == null) {
					plugInDef = new GamePluginDefinition();
				}

				if (plugInDef.decode(line)) {
					hashGamePlugins.put(plugInDef.getId(), plugInDef);
					plugInDef = null;
				}
			}

		} catch (IOException e) {
		}

		// A read error stops parsing but keeps the definitions already stored; the reader is
		// closed either way.
		try {
			reader.close();
		} catch (IOException e2) {
		}
	}

	/**
	 * Replaces hashGamePlugins with one definition per plugin jar, built from that jar's manifest;
	 * a jar whose manifest throws IllegalArgumentException is reported and skipped, and a later
	 * jar with the same id overwrites an earlier one.
	 */
	private static void processPluginJars() {
		JarClassLoader loader = GUB.getPluginClassLoader();
		hashGamePlugins = new Hashtable();

		for (int i = 0; i < loader.getJarFileCount(); i++) {
			Manifest man = loader.getManifest(i);
			System.out.println("Plugin jar: " + loader.getJarFile(i));
			try {
				GamePluginDefinition plugInDef = new GamePluginDefinition(man);
				hashGamePlugins.put(plugInDef.getId(), plugInDef);
				plugInDef = null;

			} catch (IllegalArgumentException ex) {
				System.err.println("Bad Plugin: " + loader.getJarFile(i));
				ex.printStackTrace();
			}

		}
	}

	/**
	 * Preset defaults come from the resource presetup.properties; if loading fails the table stays
	 * empty but non-null, so getUserInfoProp falls through to its caller's default.
	 */
	public static void loadSetupProps() {
		preSetupProps = new Properties();

		try (BufferedInputStream in = new BufferedInputStream(ReaderUtil
				.getResourceStream("presetup.properties"))) {
			preSetupProps.load(in);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean loadFilesAsResource() {
		return loadAsResource;
	}

	/**
	 * Return the shared properties used across all modules.
	 */
	public static Properties getDefaultUserInfoProps() {
		return userInfoProps;
	}

	/**
	 * Load the default user options unless they have been loaded already.
	 */
	public static void loadDefaultUserInfo() {
		// Loads only once; later calls keep the existing table even if the file has changed.
		if (userInfoProps != null) {
			return;
		}

		// userDir already ends with a separator, so the file name is appended directly.
		String filename = getUserDir() + "userinfo.properties";
		File file = new File(filename);

		// Fall back to the alternate root directory.
		if (file.exists() == false) {
			filename = Util.getAlternateRootDir() + "userinfo.properties";
		}

		// A failed load is only printed: userInfoProps is still set, to an empty table, so getters
		// fall back to preset and default values.
		Properties props = new Properties();
		try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(filename))) {
			props.load(in);
			Util.debug("Found INI file " + filename + ".");
		} catch (Exception e) {
			e.printStackTrace();
		}

		userInfoProps = props;
	}

	/**
	 * Save the user options in the default properties.
	 */
	public static void saveDefaultUserInfo() {
		// Always writes to the user directory, even when the options were read from the alternate
		// root.
		String filename = getUserDir() + "userinfo.properties";

		try {
			FileOutputStream fileout = new FileOutputStream(filename);
			BufferedOutputStream out = new BufferedOutputStream(fileout);
			userInfoProps.save(out, "User Info Settings");
			out.flush();
			fileout.close();
			out.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public static void setUserInfoProp(String name, String value) {
		userInfoProps.put(name, value);
	}

	/**
	 * Booleans are stored as "1" or "0", the form getUserInfoPropBoolean reads back.
	 */
	public static void setUserInfoProp(String name, boolean value) {
		String str;
		if (value) {
			str = "1";
		} else {
			str = "0";
		}

		userInfoProps.put(name, str);
	}

	public static void setUserInfoProp(String name, int value) {
		String str;
		str = value + "";

		userInfoProps.put(name, str);
	}

	public static void setUserInfoProp(String name, double value) {
		String str;
		str = value + "";

		userInfoProps.put(name, str);
	}

	public static void setUserInfoProp(String name, Rectangle rect) {
		if (rect == null) {
			return;
		}
		// Stored as x,y,width,height, e.g. new Rectangle(10, 20, 640, 480) becomes
		// "10,20,640,480", the form getUserInfoPropRectangle parses.
		String str = rect.x + "," + rect.y + "," + rect.width + "," + rect.height;

		userInfoProps.put(name, str);

	}

	/**
	 * Lookup order is user option, then preset, then defaultValue; e.g. with no user value and
	 * preset "0", asking with default "1" gives "0". Both loadSetupProps and loadDefaultUserInfo
	 * must have run, since both tables are dereferenced.
	 */
	public static String getUserInfoProp(String name, String defaultValue) {
		if (userInfoProps.getProperty(name) == null) // Check presetup to insure
														// there is a default
														// value.
		{
			if (preSetupProps.getProperty(name) == null) {
				// If not found, return the default value.
				return userInfoProps.getProperty(name, defaultValue);
			} else {
				return preSetupProps.getProperty(name);
			}
		}
		return userInfoProps.getProperty(name);
	}

	/**
	 * Only a missing value uses defaultValue; a stored value that does not parse gives 0, e.g.
	 * "abc" returns 0 even when the default is 30.
	 */
	public static int getUserInfoPropInt(String name, int defaultValue) {
		String value = getUserInfoProp(name, defaultValue + "");
		try {
			return Integer.valueOf(value);
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * Same rule as the int form: an unparsable stored value gives 0.0, not the default.
	 */
	public static double getUserInfoPropDouble(String name, double defaultValue) {
		String value = getUserInfoProp(name, defaultValue + "");
		try {
			return Double.valueOf(value);
		} catch (Throwable t) {
			return 0;
		}
	}

	/**
	 * Only the exact string "1" reads as true, so a stored "true" reads as false.
	 */
	public static boolean getUserInfoPropBoolean(String name, boolean defaultValue) {

		String def = "0";

		if (defaultValue) {
			def = "1";
		}

		return getUserInfoProp(name, def).equals("1");
	}

	/**
	 * When a ChatFrame is opened with no config information this will be used as
	 * the default settings.
	 * 
	 * @return True if new chat frames should use a floating JFrame. False would
	 *         indicate an internal frame.
	 */
	public static boolean isDefaultRoomFloating() {
		return GUB.getUserInfoPropBoolean("default_room.floating", true);
	}

	/**
	 * Moves the existing tabs into a new shared frame of the kind opposite to the
	 * default_room.floating value read at the time of the call; the new frame is shown before the
	 * old one is disposed.
	 */
	public void switchTabbedFrame() {
		if (chatRoomsFrame == null) {
			return;
		}

		JTabbedPane tabs = chatRoomsFrame.getTabbedPane(true);
		if (GUB.isDefaultRoomFloating()) {
			MultiChatInternalFrame newFrame = new MultiChatInternalFrame("multi-chat", tabs);

			getUI().removeFromDesktop((Component) chatRoomsFrame);
			getUI().addToDesktop((ChatFrame) newFrame);

			newFrame.show();

			chatRoomsFrame.dispose();
			chatRoomsFrame = newFrame;
		} else {
			MultiChatJFrame newFrame = new MultiChatJFrame("multi-chat", tabs);

			getUI().removeFromDesktop((Component) chatRoomsFrame);
			getUI().addToDesktop((ChatFrame) newFrame);

			newFrame.show();

			chatRoomsFrame.dispose();
			chatRoomsFrame = newFrame;
		}
	}

	/**
	 * When a ChatFrame is opened with no config information this will be used as
	 * the default settings.
	 * 
	 * @param isFloating Set to true indicating that new chat frames should use a
	 *          floating JFrame. False would indicate an internal frame.
	 */
	public static void setDefaultRoomFloating(boolean isFloating) {
		// Writes only on a change, so an unchanged default is not copied into the user options.
		if (isFloating == GUB.isDefaultRoomFloating()) {
			return;
		}
		GUB.setUserInfoProp("default_room.floating", isFloating);
	}

	public static boolean beepWhenInactive() {
		return GUB.getUserInfoPropBoolean("beepWhenInactive", true);
	}

	public static void setBeepWhenInactive(boolean beep) {
		GUB.setUserInfoProp("beepWhenInactive", beep);
	}

	public static boolean useTextOnlyRoomTypes() {
		return GUB.getUserInfoPropBoolean("useTextOnlyRoomTypes", false);
	}

	public static void setUseTextOnlyRoomTypes(boolean beep) {
		GUB.setUserInfoProp("useTextOnlyRoomTypes", beep);
	}

	/**
	 * A stored dieRoller of 0 or more wins, and an unparsable one reads as 0 and so counts as set;
	 * otherwise useExternalDieRoller (default true) maps to 1 or 0, e.g. no dieRoller and
	 * useExternalDieRoller "0" gives 0.
	 */
	public static int getDieRoller() {
		int dieRoller = GUB.getUserInfoPropInt("dieRoller", -1);

		if (dieRoller >= 0) {
			return dieRoller;
		}

		boolean useExternal = GUB.getUserInfoPropBoolean("useExternalDieRoller", true);
		return useExternal ? 1 : 0;
	}

	public static void setDieRoller(int value) {
		GUB.setUserInfoProp("dieRoller", value);
	}

	public static boolean logDieRolls() {
		return GUB.getUserInfoPropBoolean("logDieRolls", false);
	}

	/**
	 * Besides storing the flag, points Util's die-roll logging at dieRollDir, or at null when
	 * logging is turned off.
	 */
	public static void setLogDieRolls(boolean isLog) {
		GUB.setUserInfoProp("logDieRolls", isLog);
		Util.setDieRollerDirectory(isLog ? GUB.getDieRollDir() : null);
	}

	public static boolean isFloatingRooms() {
		return GUB.getUserInfoPropBoolean("rooms.floating", true);
	}

	public static void setFloatingRooms(boolean isFloating) {
		GUB.setUserInfoProp("rooms.floating", isFloating);
	}

	public static boolean isTabbedChatRooms() {
		return GUB.getUserInfoPropBoolean("rooms.chat.tabbed", false);
	}

	public static void setTabbedChatRooms(boolean isFloating) {
		GUB.setUserInfoProp("rooms.chat.tabbed", isFloating);
	}

	public static boolean isCompressedDownload() {
		return GUB.getUserInfoPropBoolean("compressedDownload", false);
	}

	public static void setCompressedDownload(boolean isCompressed) {
		GUB.setUserInfoProp("compressedDownload", isCompressed);
	}

	/**
	 * setupProxy reads 1 as SOCKS and 2 as HTTP; 0 and any other value set no proxy.
	 */
	public static int getProxySetting() {
		return getUserInfoPropInt("proxySetting", 0);
	}

	public static void setProxySetting(int value) {
		setUserInfoProp("proxySetting", value);
	}

	public static String getProxyServer() {
		return getUserInfoProp("proxyServer", "");
	}

	public static void setProxyServer(String value) {
		setUserInfoProp("proxyServer", value);
	}

	public static String getProxyPort() {
		return getUserInfoProp("proxyPort", "");
	}

	public static void setProxyPort(String value) {
		setUserInfoProp("proxyPort", value);
	}

	public static String getProxyUsername() {
		return getUserInfoProp("proxyUsername", "");
	}

	public static void setProxyUsername(String value) {
		setUserInfoProp("proxyUsername", value);
	}

	public static String getProxyPassword() {
		return getUserInfoProp("proxyPassword", "");
	}

	public static void setProxyPassword(String value) {
		setUserInfoProp("proxyPassword", value);
	}

	static final String[] proxySettings = { "socksProxyHost", "socksProxyPort",
			"java.net.socks.username", "java.net.socks.password", "http.proxyHost",
			"http.proxyPort", "proxyHost", "proxyPort" };

	/**
	 * Removes the listed JVM proxy properties and resets proxySet, then sets the properties for
	 * the chosen mode from the stored options.
	 */
	public static void setupProxy() {
		for (int i = 0; i < proxySettings.length; i++) {
			System.getProperties().remove(proxySettings[i]);
		}

		System.setProperty("proxySet", "false");

		switch (getProxySetting()) {
		case 1:
			System.setProperty("socksProxyHost", getProxyServer());
			System.setProperty("socksProxyPort", getProxyPort());
			// SOCKS credentials are set only when a user name is stored; the HTTP branch sets its
			// user and password properties even when they are empty.
			if (getProxyUsername().length() > 0) {
				System.setProperty("java.net.socks.username", getProxyUsername());
				System.setProperty("java.net.socks.password", getProxyPassword());
			}
			break;
		case 2:
			System.setProperty("http.proxyHost", getProxyServer());
			System.setProperty("http.proxyPort", getProxyPort());
			System.setProperty("http.proxyUser", getProxyUsername());
			System.setProperty("http.proxyPassword", getProxyPassword());
			System.setProperty("proxyHost", getProxyServer());
			System.setProperty("proxyPort", getProxyPort());
			System.setProperty("proxySet", "true");
			break;
		case 0:
		default:
		}

	}

	/**
	 * An empty value or one with fewer than four fields gives defaultValue; extra fields are
	 * ignored, and each field is converted with ValueUtil.getIntValue.
	 */
	public static Rectangle getUserInfoPropRectangle(String name, Rectangle defaultValue) {
		String str = getUserInfoProp(name, "");
		if (str.length() == 0) {
			return defaultValue;
		}

		Vector vec = StringSplitter.splitString(str, ",");

		if (vec.size() < 4) {
			return defaultValue;
		}

		Rectangle ret = new Rectangle(ValueUtil.getIntValue((String) vec.elementAt(0)),
				ValueUtil.getIntValue((String) vec.elementAt(1)),
				ValueUtil.getIntValue((String) vec.elementAt(2)),
				ValueUtil.getIntValue((String) vec.elementAt(3)));
		vec = null;
		return ret;

	}

	/**
	 * Lookup order is the library's own option libraryId.libraryDir, then libraryDir from gub.ini,
	 * then libraryId under libDir; the result always ends with a separator, e.g. "/data/lib"
	 * becomes "/data/lib/" where the separator is "/".
	 */
	public static String getLibraryDir(String libraryId) {
		String ret = getUserInfoProp(libraryId + ".libraryDir", "");

		if (ret.length() == 0) {

			if (GUB.getGUB() != null) {
				ret = GUB.getGUB().getProperties().getProperty("libraryDir");
			}
			if (ret == null) {
				ret = Util.getFullPath(getLibDir(), libraryId, false);
			}

		}

		if (ret.endsWith(File.separator) == false) {
			ret = ret + File.separator;
		}

		return ret;
	}

	public static void setLibraryDir(String libraryId, String dir) {
		setUserInfoProp(libraryId + ".libraryDir", dir);
	}

	public static String getKindOfServer() {
		return getUserInfoProp("kindOfServer", "SFB");
	}

	/**
	 * Reads defaultRoom_ plus the kind of server (SFB by default), first from user options and
	 * then from gub.ini; e.g. kind SFB reads defaultRoom_SFB, and the result is null when gub.ini
	 * lacks it too.
	 */
	public static String getDefaultRoom() {
		String ret = getUserInfoProp("defaultRoom_" + getKindOfServer(), "");
		if (ret.length() > 0) {
			return ret;
		}

		if (GUB.getGUB() != null) {
			ret = GUB.getGUB().getProperties().getProperty("defaultRoom_" + getKindOfServer());
		}

		return ret;
	}

	public static void createBugReport() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();
		// The dialog is three quarters of the screen each way, e.g. 1920x1080 gives 1440x810.
		Dimension frameSize = new Dimension(dim.width * 3 / 4, dim.height * 3 / 4);

		new FeedbackDlg(GUB.getGUB().getUI(), "Feedback", frameSize);
	}

	/**
	 * Create a bug report zip and upload it.
	 * 
	 * @param summary The summary associated with the bug report.
	 * @param description The more detailed description of the bug report.
	 */
	public static void sendBugReport(String summary, String description) {
		// A null summary or description returns without any message.
		if (summary == null || description == null) {
			return;
		}

		PrintStream out = null;

		// Create a bug_report.txt file.
		try {
			Date date = new Date();
			// bug_report.txt is overwritten on each report.
			out = new PrintStream(new FileOutputStream(getDebugFileDir() + "bug_report.txt"));

			out.println("Report Date is " + date);
			out.println("Client Version = " + GameBoardController.getClientVersion());

			String additionalInfo = "\r\nJava Version = " + System.getProperty("java.version") + "\n";

			// If the MS JVM, add the MS version.
			if (Util.getMSVersion() != null) {
				additionalInfo += "MS JVM Version = " + Util.getMSVersion() + "\n";
			}

			out.println("Heap available = " + Runtime.getRuntime().freeMemory() + " Size = "
					+ Runtime.getRuntime().totalMemory() + " Total Used = "
					+ (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
			out.println(additionalInfo);

			out.print("\nSummary: ");
			out.print(summary);

			out.print("\n------ Start of Description ------\n");
			out.println(description);
			out.print("\n------ End of Description ------\n");

			// Every JVM system property is written out; values whose key contains "password" in
			// any letter case are masked.
			Enumeration sysProps = System.getProperties().propertyNames();
			out.print("\n------ Start of Java System Info ------\n");
			while (sysProps.hasMoreElements()) {
				String key = (String) sysProps.nextElement();
				String value = System.getProperty(key);
				// Keep proxy passwords out of the report.
				if (key.toLowerCase().contains("password")) {
					value = "****";
				}
				out.print(key + " = " + value + "\n");
			}
			out.print("------ End of Java System Info ------\n");

			out.flush();

			// Write a copy of the user options with password values masked for the report.
			Properties userInfoCopy = new Properties();
			userInfoCopy.putAll(userInfoProps);
			for (String key : userInfoCopy.stringPropertyNames()) {
				if (key.toLowerCase().contains("password")) {
					userInfoCopy.setProperty(key, "****");
				}
			}
			try (FileOutputStream infoOut = new FileOutputStream(getDebugFileDir()
					+ "bug_userinfo.properties")) {
				userInfoCopy.store(infoOut, "User Info Settings");
			}
		} catch (Throwable t) {
			new ExceptionDlg(GUB.getGUB().getUI(), "Error writing report",
					"There was a problem saving the report.", t, true);
			// A failed report returns before the log streams are touched, so logging carries on
			// undisturbed.
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Throwable t) {
				}
			}
		}

		// Create an array of files to zip.
		Vector fileList = new Vector();
		fileList.addElement(getDebugFileDir() + "bug_userinfo.properties");
		fileList.addElement(getDebugFileDir() + "bug_report.txt");
		fileList.addElement(getDebugFileDir() + "debug.err");
		fileList.addElement(getDebugFileDir() + "debug.out");

		// Check to see if there are any previous files to add.
		for (int i = 1; i < 6; i++) {
			// Rotated logs .1 to .5, the five copies setupLogging keeps, are added only if they
			// exist.
			File err = new File(getDebugFileDir() + "debug.err." + i);
			File out2 = new File(getDebugFileDir() + "debug.out." + i);
			if (err.exists()) {
				fileList.addElement(getDebugFileDir() + "debug.err." + i);
			}
			if (out2.exists()) {
				fileList.addElement(getDebugFileDir() + "debug.out." + i);
			}
		}

		// Convert the array to an array of strings.
		String[] fnames = new String[fileList.size()];
		String[] aliasList = new String[fileList.size()];
		fileList.copyInto(fnames);
		for (int i = 0; i < fnames.length; i++) {
			// Zip entries use bare file names, so the archive has no folders.
			aliasList[i] = new File(fnames[i]).getName();
		}
		// The masked copy keeps the entry name of the user options file.
		aliasList[0] = "userinfo.properties";

		File zipFile = new File(getDebugFileDir() + "bug_report.zip");

		// Close current out and err streams.
		try {
			// The redirected logs are closed so their contents are complete on disk before
			// zipping; System.out and System.err point at these closed streams until the finally
			// block reopens them.
			newOut.flush();
			newOut.close();
			newErr.flush();
			newErr.close();
		} catch (Throwable t) {
			// ignore;
		}

		// Create the zip and upload the file
		try {

			// Create the ZIP for the files.
			ZipUtil.zipFiles(zipFile.toString(), fnames, aliasList);

			// Sends the current user name, which is OFFLINE_USER until a login stores another.
			uploadFeedback(GUB.getGUB().getUserName(), zipFile.getPath(), summary, description);

		} catch (Throwable t) {
			new ExceptionDlg(GUB.getGUB().getUI(), "Error sending feedback",
					"There was a problem sending the report.", t, true);
			return;
		} finally {
			try {
				// Runs on success and failure alike: the logs are reopened in append mode, so
				// nothing written before the report is lost, and stdout and stderr are pointed at
				// them again.
				newOut = new PrintStream(new FileOutputStream(getDebugFileDir() + "debug.out", true));
				newErr = new PrintStream(new FileOutputStream(getDebugFileDir() + "debug.err", true));
				System.setOut(newOut);
				System.setErr(newErr);

			} catch (Throwable t) {
			}
		}
	}

	public static void uploadFeedback(String user, String filename, String summary, String desc)
			throws MalformedURLException, IOException, FileNotFoundException {
		// The report zip goes in as a File next to the text fields.
		Hashtable parts = new Hashtable();
		parts.put("user", user);
		parts.put("type", "bugreport");
		parts.put("summary", summary);
		parts.put("desc", desc);
		parts.put("file", new File(filename));

		String url = "https://www.gameserver.example/cgi-bin/feedback.cgi";
		HttpPost.post(url, parts);
	}

	/**
	 * Posts the game file to the repair service and saves the reply to destFilename; the overload
	 * below returns the reply as bytes instead.
	 */
	public static void fixGameFile(String user, String filename, String destFilename)
			throws MalformedURLException, IOException, FileNotFoundException {
		Hashtable parts = new Hashtable();
		parts.put("user", user);
		parts.put("file", new File(filename));

		String url = "https://www.gameserver.example/cgi-bin/fix_game.cgi";
		StreamUtil.downloadUrl(HttpPost.post(url, parts), destFilename, false, null);
	}

	public static byte[] fixGameFile(String user, String filename) throws MalformedURLException,
			IOException, FileNotFoundException {
		Hashtable parts = new Hashtable();
		parts.put("user", user);
		parts.put("file", new File(filename));

		String url = "https://www.gameserver.example/cgi-bin/fix_game.cgi";
		return StreamUtil.downloadUrl(HttpPost.post(url, parts), false, null);

	}

	/**
	 * Adds a subfolder only under Java Web Start, and every data directory built in
	 * setupClientDirectories includes it.
	 */
	public static String getDirOffset() {
		if (Util.isJavaWebStartRunning()) {
			return "sfbol" + File.separator;
		} else {
			return "";
		}
	}

	public static String getDebugFileDir() {
		return debugDir;
	}

	public static String getRestoreDir() {
		return restoreDir;
	}

	public static String getLogDir() {
		return logDir;
	}

	public static String getPluginDir() {
		return pluginDir;
	}

	public static String getTempDir() {
		return tempDir;
	}

	public static String getDieRollDir() {
		return dieRollDir;
	}

	public static String getLibDir() {
		return libDir;
	}

	public static void createPluginClassLoader() {
		JarClassLoader loader = null;

		// listFiles returns null when the directory is missing or unreadable, and the loader is
		// then built with no jars.
		File[] files = new File(GUB.getPluginDir()).listFiles();

		ArrayList fileList = new ArrayList();

		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				if (files[i].getName().endsWith(".jar")) {
					System.out.println("Add Plugin " + files[i].getPath());
					fileList.add(files[i].getPath());
				}
			}
		}

		String[] fnames = new String[fileList.size()];
		fileList.toArray(fnames);

		loader = new JarClassLoader(fnames);
		GUB.pluginClassLoader = loader;

		// Publishes the underlying loader in the system properties under CustomClassLoader, which
		// main and initializeClient then check for.
		System.getProperties().put("CustomClassLoader", pluginClassLoader.getLoader());
	}

	public static JarClassLoader getPluginClassLoader() {
		return GUB.pluginClassLoader;
	}

	private static GUB gubInstance;

	/**
	 * Start-up without main: same directories, plugin loader and option tables, but no console
	 * redirection, timers, icons or UI, and plugin definitions always come from the games file.
	 */
	public static void initializeClient() {
		setupClientDirectories();
		createPluginClassLoader();

		if (System.getProperties().get("CustomClassLoader") == null) {
			System.out.println("CustomClassLoader is null");
		}

		// Load the main gub.ini file.
		Properties props = loadGubIni();
		loadSetupProps();
		loadDefaultUserInfo();
		gubInstance = new GUB(props);
		readGamesFile();
	}

	/**
	 * By default everything lives under the working directory. rootPerOs "1" or "sandbox" moves
	 * data to the OS-specific root, falling back to the working directory when it cannot be
	 * created; Java Web Start puts data in the temp dir and user options in the home dir. A
	 * pluginDir system property overrides the plugin location in every case.
	 */
	private static void setupClientDirectories() {
		// Where should output data be located?
		rootDir = Util.getCurrentDir() + File.separator;
		userDir = rootDir;
		pluginDir = System.getProperty("pluginDir", rootDir + GUB.getDirOffset() + "plugins")
				+ File.separator;

		if ("1".equals(System.getProperty("rootPerOs"))
				|| "sandbox".equals(System.getProperty("rootPerOs"))) {
			rootDir = Util.getOsSpecificRootDir();

			File fileRoot = new File(rootDir);
			if (fileRoot.exists() == false) {
				if (fileRoot.mkdirs() == false) {
					rootDir = Util.getCurrentDir() + File.separator;
				}
			}

			boolean isJPackage = "1".equals(System.getProperty("jpackage"));
			userDir = rootDir;
			if ("sandbox".equals(System.getProperty("rootPerOs"))) {
				// In sandbox mode plugins sit next to core.jar; when core.jar is not on the class
				// path getSandboxDir gives "" and the path becomes just a separator followed by
				// plugins.
				pluginDir = System.getProperty("pluginDir", GUB.getSandboxDir() + File.separator
						+ "plugins")
						+ File.separator;
			} else if (isJPackage) {
				pluginDir = System.getProperty("pluginDir", rootDir + "plugins") + File.separator;
			} else {
				pluginDir = System.getProperty("pluginDir", Util.getCurrentDir() + File.separator
						+ GUB.getDirOffset() + "plugins")
						+ File.separator;
			}
		} else if (Util.isJavaWebStartRunning()) {
			rootDir = Util.getTempDir() + File.separator;
			userDir = Util.getHomeDir() + File.separator;
		}

		// Each subdirectory hangs off the final rootDir; e.g. root /home/u/app/ outside Web Start
		// gives debugDir /home/u/app/debug/.
		debugDir = rootDir + GUB.getDirOffset() + "debug" + File.separator;
		restoreDir = rootDir + GUB.getDirOffset() + "restore" + File.separator;
		logDir = rootDir + GUB.getDirOffset() + "log" + File.separator;
		tempDir = rootDir + GUB.getDirOffset() + "temp" + File.separator;
		dieRollDir = rootDir + GUB.getDirOffset() + "dieRolls" + File.separator;
		libDir = rootDir + GUB.getDirOffset() + "library" + File.separator;

		// Each directory is created when missing, and if creation fails the root itself is used
		// instead, so later writes still have a directory to go to.
		File fileDebug = new File(debugDir);

		if (fileDebug.exists() == false) {
			if (fileDebug.mkdirs() == false) {
				debugDir = rootDir;
			}
		}
		File fileRestore = new File(restoreDir);

		if (fileRestore.exists() == false) {
			if (fileRestore.mkdirs() == false) {
				restoreDir = rootDir;
			}
		}
		File fileLog = new File(logDir);

		if (fileLog.exists() == false) {
			if (fileLog.mkdirs() == false) {
				logDir = rootDir;
			}
		}

		File filePlugin = new File(pluginDir);

		if (filePlugin.exists() == false) {
			if (filePlugin.mkdirs() == false) {
				pluginDir = rootDir;
			}
		}

		File fileTemp = new File(tempDir);

		if (fileTemp.exists() == false) {
			if (fileTemp.mkdirs() == false) {
				tempDir = rootDir;
			}
		}

		File fileDieRoll = new File(dieRollDir);

		if (fileDieRoll.exists() == false) {
			if (fileDieRoll.mkdirs() == false) {
				dieRollDir = rootDir;
			}
		}

		File fileLib = new File(libDir);

		if (fileLib.exists() == false) {
			if (fileLib.mkdirs() == false) {
				libDir = rootDir;
			}
		}
	}

	/**
	 * Matches a class-path entry by its last name component only, returning the entry as written,
	 * or "" when none matches.
	 */
	private static String findFileInClassPath(String filename) {
		String classPath = System.getProperty("java.class.path", "");

		StringTokenizer tok = new StringTokenizer(classPath, File.pathSeparator);

		while (tok.hasMoreTokens()) {
			String token = tok.nextToken();
			File file = new File(token);
			if (file.getName().equals(filename)) {
				return token;
			}
		}

		return "";
	}

	public static String getSandboxDir() {
		String jarFile = GUB.findFileInClassPath("core.jar");

		if (jarFile.isEmpty()) {
			return "";
		}
		File sandBox = new File(jarFile);

		return sandBox.getParent();

	}

	/**
	 * Must follow setupClientDirectories because it writes into debugDir. Existing logs are
	 * rotated keeping five old copies, then stdout and stderr are redirected to fresh files; if
	 * opening them fails, output stays on the console.
	 */
	private static void setupLogging() {
		RotateUtil.rotateLogs(getDebugFileDir() + "debug.out", 5);
		RotateUtil.rotateLogs(getDebugFileDir() + "debug.err", 5);

		try {
			newOut = new PrintStream(new FileOutputStream(getDebugFileDir() + "debug.out"));
			newErr = new PrintStream(new FileOutputStream(getDebugFileDir() + "debug.err"));

			System.setOut(newOut);
			System.setErr(newErr);
		} catch (Throwable t) {
		}

		// Print the start date and directories to the log files.
		Date date = new Date();
		System.out.println("Start Date is " + date);
		System.err.println("Start Date is " + date);
		System.out.println("Root Dir is " + rootDir);
		System.out.println("Debug Dir is " + debugDir);
		System.out.println("Restore Dir is " + restoreDir);
		System.out.println("Log Dir is " + logDir);
		System.out.println("Plugin Dir is " + pluginDir);
		System.out.println("Library Dir is " + libDir);
	}

	/**
	 * Shared with sendBugReport, which closes these streams and reopens them around zipping the
	 * logs.
	 */
	public static PrintStream newOut, newErr;

	/**
	 * Tries gub.ini in the working directory, then in the home directory, stopping at the first
	 * that loads; only when both fail is the classpath resource read, and if that fails too an
	 * empty table is returned.
	 */
	private static Properties loadGubIni() {

		String GUB_INI_FILE_NAME = "gub.ini";
		String inifiles[] = { // gub.ini
				new File(".").getAbsolutePath() + System.getProperty("file.separator")
						+ GUB_INI_FILE_NAME,
				// home/gub.ini
				System.getProperty("user.home") + System.getProperty("file.separator")
						+ GUB_INI_FILE_NAME, };

		Properties props = new Properties();
		Exception lastException = null;
		int i = 0;
		for (; i < inifiles.length; i++) {
			try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(inifiles[i]))) {
				props.load(in);
				Util.debug("Found INI file " + inifiles[i] + ".");
				lastException = null;
				break;
			} catch (Exception e) {
				lastException = e;
				Util.debug("No INI found at " + inifiles[i] + ". Skipping.");

			}
		}

		if (lastException != null) {
			try (BufferedInputStream in = new BufferedInputStream(StreamUtil.getResourceStream(GUB_INI_FILE_NAME))) {
				props.load(in);
			} catch (Exception e) {
				Util.debug("No " + GUB_INI_FILE_NAME + " found!");
			}
		}

		return props;

	}

	private static void configureDieRollLogs() {
		// Store the die rolls if necessary.
		Util.loadDieRolls();
		// Reapplying the stored flag writes it back into the user options and points Util at
		// dieRollDir when logging is on.
		setLogDieRolls(logDieRolls());
	}

	private static void setupTimers() {

		// Delays are read in milliseconds: memory_timer defaults to 0, which leaves the heap
		// report off, and gc_timer to 30000.
		int timer = GUB.getUserInfoPropInt("memory_timer", 0);
		memoryTimer = new Timer(timer, new MemoryTimer());
		memoryTimer.setRepeats(true);

		if (timer > 0) {
			memoryTimer.start();
		}

		// 30 seconds.
		timer = GUB.getUserInfoPropInt("gc_timer", 30000);
		gcTimer = new Timer(timer, new GCTimer());
		gcTimer.setRepeats(true);

		if (timer > 0) {
			gcTimer.start();
		}

	}

	/**
	 * Order matters: directories before logging and the plugin loader, option tables before
	 * anything that reads options (die rolls, timers), and the instance before the plugin table
	 * and UI, because readGamesFile reads gub.ini through getGUB().
	 */
	public static void main(String[] args) {
		// Installs one look and feel, then the second library's manager with a dark theme.
		FlatLightLaf.install();
		LafManager.install(new DarculaTheme());
		String version = System.getProperty("java.version");

		System.getProperties().put("com.apple.macos.useScreenMenuBar", "true");
		System.getProperties().put("apple.laf.useScreenMenuBar", "true");

		// Java Version is less then 1.9
		boolean lessJava1_9 = version.startsWith("1.7") || version.startsWith("1.8");

		// Version strings starting with 1.7 or 1.8 skip the Desktop handlers; any other version on
		// a Mac, e.g. "17.0.2", registers them.
		if (Util.isRunningOnMac() && !lessJava1_9) {
			// If java version is 1.9 or greater, then we
			// can use the desktop for Mac handling.
			Desktop desktop = Desktop.getDesktop();
			// The handlers call getGUB() only when they fire, so they use the instance created
			// later in main.
			desktop.setQuitHandler((QuitEvent e, QuitResponse response) -> {
				GUB.getGUB().getUI().exitApp();
			});
			desktop.setPreferencesHandler((PreferencesEvent pe) -> {
				GUB.getGUB().getUI().preferencesApp();
			});
		}

		setupClientDirectories();
		setupLogging();
		createPluginClassLoader();
		if (System.getProperties().get("CustomClassLoader") == null) {
			System.out.println("CustomClassLoader is null");
		}
		// Load the main gub.ini file.
		Properties props = loadGubIni();

		// Load setup variables.
		loadSetupProps();
		loadDefaultUserInfo();

		try {
			chatIcon = Util.loadImage("icons/smallchaticon.gif", true);
			chatImage = Util.loadImage("icons/chaticon.gif", true).getImage();
		} catch (Throwable t) {
			// If there is a problem, just proceed without chat icon.
		}

		configureDieRollLogs();
		setupTimers();
		boolean isDebug = false;

		if (args.length > 0 && args[0].equals("debug")) {
			isDebug = true;
		}
		
		gubInstance = new GUB(props);

		// Outside Web Start and without the debug argument, plugins are defined by their jar
		// manifests; otherwise by the games file.
		if (Util.isJavaWebStartRunning() == false && isDebug == false) {
			processPluginJars();
		} else {
		    readGamesFile();
		}
		gubInstance.CreateUI();
	}

	/**
	 * Stays null if loading failed, and chat frames then get no icon.
	 */
	static ImageIcon chatIcon;

	static Image chatImage;

	public static void setFullScreenWindow(JFrame frame) {
		GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = env.getDefaultScreenDevice();
		device.setFullScreenWindow(frame);
	}

	/**
	 * The delay is held in milliseconds and reported in whole seconds, e.g. 90500 ms gives 90.
	 */
	public static int getMemoryTimer() {
		return memoryTimer.getDelay() / 1000;
	}

	/**
	 * Takes seconds, e.g. 5 becomes a 5000 ms delay. Zero stops the timer, a move from zero to a
	 * positive delay starts it again, and negative values throw. The millisecond value is saved as
	 * memory_timer, the unit setupTimers reads.
	 */
	public static void setMemoryTimer(int newTimer) {
		if (newTimer == memoryTimer.getDelay()) {
			return;
		}

		if (newTimer < 0) {
			throw new IllegalArgumentException("Illegal delay: " + newTimer);
		}

		int delay = newTimer * 1000;
		if (delay == 0) {
			memoryTimer.stop();
			memoryTimer.setDelay(0);
		} else {
			if (memoryTimer.getDelay() == 0 && delay > 0) {
				memoryTimer.setDelay(delay);
				memoryTimer.start();
			} else {
				memoryTimer.setDelay(delay);
			}
		}

		setUserInfoProp("memory_timer", delay);
	}

	public static int getGCTimer() {
		return gcTimer.getDelay() / 1000;
	}

	/**
	 * Same rules as setMemoryTimer, applied to the GC timer and saved as gc_timer.
	 */
	public static void setGCTimer(int newTimer) {
		if (newTimer == gcTimer.getDelay()) {
			return;
		}

		if (newTimer < 0) {
			throw new IllegalArgumentException("Illegal delay: " + newTimer);
		}

		int delay = newTimer * 1000;
		if (delay == 0) {
			gcTimer.stop();
			gcTimer.setDelay(0);
		} else {
			if (gcTimer.getDelay() == 0 && delay > 0) {
				gcTimer.setDelay(delay);
				gcTimer.start();
			} else {
				gcTimer.setDelay(delay);
			}
		}

		setUserInfoProp("gc_timer", delay);
	}

	public static void checkForUpdate() {
		checkForUpdate(true);
	}

	/**
	 * An entry needs updating when a downloaded copy exists with a different checksum, or
	 * otherwise when the installed file's checksum differs from the list. A cancelled check
	 * returns quietly, an empty list shows the up-to-date message even with showUI false, and
	 * showUI false skips only the confirmation.
	 */
	public static void checkForUpdate(boolean showUI) {
		ArrayList updateList = new ArrayList();
		try {

			VersionInfo[] verInfo = getLatestVersionInfo();
			if (verInfo == null) {
				return;
			}
			for (int i = 0; i < verInfo.length; i++) {
				// First check to see if it has already been downloaded to the
				// update directory.
				String updateFile = Util.getFullPath(getUpdateDir(), verInfo[i].getPath(), false);

				File f = new File(updateFile);

				if (f.exists() && StreamUtil.getCheckSum(updateFile) != verInfo[i].getChecksum()) {
					updateList.add(verInfo[i]);
				} else if (StreamUtil.getCheckSum(Util.getFullPath(getProgramDir(),
						verInfo[i].getPath(), false)) != verInfo[i].getChecksum()) {
					updateList.add(verInfo[i]);
				}
			}

			if (updateList.size() <= 0) {
				JOptionPane.showMessageDialog(GUB.getGUB().getUI(), "You are already up-to-date.");
				return;
			}

			if (showUI) {
				JList list = new JList(updateList.toArray());

				int ok = JOptionPane.showConfirmDialog(GUB.getGUB().getUI(), list, "Update Available",
						JOptionPane.OK_CANCEL_OPTION);

				if (ok != JOptionPane.OK_OPTION) {
					return;
				}
			}

		} catch (Exception e) {
			new ExceptionDlg(GUB.getGUB().getUI(), "Error checking update",
					"Error grabbing infomation on the latest info", e, true);
			return;
		}

		// Reached only when updates remain and, with showUI, the user pressed OK.
		grabLatestVersionFrame(updateList);
	}

	/**
	 * Runs the same checks without any UI of its own; errors are printed and reported as no
	 * update.
	 */
	public static boolean updateAvailable() {
		ArrayList updateList = new ArrayList();
		try {

			VersionInfo[] verInfo = getLatestVersionInfo();
			if (verInfo == null) {
				return false;
			}
			for (int i = 0; i < verInfo.length; i++) {
				// First check to see if it has already been downloaded to the
				// update directory.
				String updateFile = Util.getFullPath(getUpdateDir(), verInfo[i].getPath(), false);

				File f = new File(updateFile);

				if (f.exists() && StreamUtil.getCheckSum(updateFile) != verInfo[i].getChecksum()) {
					updateList.add(verInfo[i]);
				} else if (StreamUtil.getCheckSum(Util.getFullPath(getProgramDir(),
						verInfo[i].getPath(), false)) != verInfo[i].getChecksum()) {
					updateList.add(verInfo[i]);
				}
			}

			if (updateList.size() <= 0) {
				return false;
			} else
				return true;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	public static VersionInfo[] getLatestVersionInfo() throws Exception {
		String downloadServer = getDownloadServer();

		try {
			// The version list is fetched through a progress dialog, whose status and bytes are
			// read once it returns.
			DownloadProgressDlg dlg = new DownloadProgressDlg(GUB.getGUB().getUI(),
					"Checking for Update...", true, downloadServer + "/cgi-bin/versioninfo.cgi", null,
					false, 3000L, null);

			// Status 1 means the download was canceled.
			if (dlg.getStatus() == 1) {
				return null;
			}

			byte[] bytes = dlg.getBytes();

			if (bytes == null) {
				System.err.println("Problem download version info : " + dlg.getMessage());
				throw new Exception(dlg.getMessage());
			}

			// Splitting on both CR and LF drops blank lines along with the line ends.
			StringTokenizer tok = new StringTokenizer(new String(bytes), "\r\n");

			ArrayList list = new ArrayList();

			while (tok.hasMoreTokens()) {
				String string = tok.nextToken();

				// Skip lines too short to hold version information.
				if (string.length() < 4) {
					continue;
				}

				// A malformed line makes VersionInfo throw, which is printed and rethrown and
				// fails the whole check.
				VersionInfo info = new VersionInfo(string);
				if (!isInUpdateDir(info.getPath())) {
					System.err.println("Skipping version entry outside update directory: "
							+ info.getPath());
					continue;
				}

				list.add(info);

			}

			return (VersionInfo[]) list.toArray(new VersionInfo[0]);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Resolves the path against the canonical update directory and accepts it only if it stays
	 * inside without being the directory itself; e.g. "lib/core.jar" passes, while "../core.jar",
	 * "" and any I/O error fail.
	 */
	private static boolean isInUpdateDir(String path) {
		if (path == null || path.length() == 0) {
			return false;
		}
		try {
			File base = new File(getUpdateDir()).getCanonicalFile();
			File target = new File(base, path).getCanonicalFile();
			return target.toPath().startsWith(base.toPath()) && !target.equals(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Non-null while grabLatestVersion is downloading; it serves both as the busy flag and as the
	 * handle cancelUpdate uses.
	 */
	static DownloadProgressDlg downloadDlg;

	static List versionList;

	/**
	 * Cancel the current download.
	 */
	public static void cancelUpdate() {
		if (downloadDlg == null) {
			return;
		}
		downloadDlg.cancel();
	}

	public static void grabLatestVersionFrame(List versionList) {
		String downloadServer = getDownloadServer();

		new DownloadLatestVersionFrame(
				"Downloading Client Update ...", downloadServer, versionList, false, null);
	}

	/**
	 * Returns false at once if a download is already running. Every path is checked before
	 * anything is fetched, so one bad entry stops the whole update. Files are then downloaded one
	 * by one into the update directory; a cancel deletes every file up to the current one and
	 * returns false, a failure does the same and throws. The busy flag is cleared in every case.
	 */
	public static boolean grabLatestVersion(List versionList) throws Exception {
		String downloadServer = getDownloadServer();

		int i;
		if (downloadDlg != null) {
			return false;
		}

		GUB.versionList = versionList;

		try {

			for (i = 0; i < versionList.size(); i++) {
				VersionInfo check = (VersionInfo) versionList.get(i);
				if (!isInUpdateDir(check.getPath())) {
					throw new Exception("Invalid update file path: " + check.getPath());
				}
			}

			for (i = 0; i < versionList.size(); i++) {
				VersionInfo verInfo = (VersionInfo) versionList.get(i);
				System.out.println("Download file = " + getUpdateDir() + "/" + verInfo.getPath());
				downloadDlg = new DownloadProgressDlg(GUB.getGUB().getUI(), "Downloading File "
						+ verInfo.getPath() + "...", true, downloadServer
						+ "/cgi-bin/latestversion.cgi?file=" + verInfo.getPath(), getUpdateDir()
						+ "/" + verInfo.getPath(), false, verInfo.getSize(), null);

				// Status 1 is canceled, status 2 is a failed download.
				if (downloadDlg.getStatus() == 1) {
					// The deletion includes the current file, which may be only partly written.
					for (int j = 0; j <= i; j++) {
						VersionInfo ver = (VersionInfo) versionList.get(j);
						new File(getUpdateDir() + "/" + ver.getPath()).delete();
					}
					return false;
				} else if (downloadDlg.getStatus() == 2) {
					for (int j = 0; j <= i; j++) {
						VersionInfo ver = (VersionInfo) versionList.get(j);
						new File(getUpdateDir() + "/" + ver.getPath()).delete();
					}
					throw new Exception(downloadDlg.getMessage());
				}
			}
		} finally {
			downloadDlg = null;
			GUB.versionList = null;
		}
		return true;
	}

	/**
	 * Prints free, total and used heap in bytes to stdout, which is debug.out after setupLogging.
	 */
	static public class MemoryTimer implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			System.out.println("Heap available = " + Runtime.getRuntime().freeMemory() + " Size = "
					+ Runtime.getRuntime().totalMemory() + " Total Used = "
					+ (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()));
		}
	}

	/**
	 * Requests a garbage collection each time the GC timer fires.
	 */
	static public class GCTimer implements ActionListener {
		public void actionPerformed(ActionEvent ae) {
			System.gc();
		}
	}

	/**
	 * One line of the version list: path, version, notes, size and checksum separated by commas;
	 * e.g. "lib/core.jar,2,Fixes,1024,987654" gives size 1024 and checksum 987654. Notes cannot
	 * contain commas, since that would shift the numeric fields.
	 */
	public static class VersionInfo {
		String path;

		String version;

		String notes;

		long size;

		long checksum;

		public VersionInfo(String inString) {
			System.out.println("version list = " + inString);
			// A null line leaves every field unset; fewer than five fields throws
			// ArrayIndexOutOfBoundsException, and a non-numeric size or checksum throws
			// NumberFormatException.
			if (inString != null) {
				Vector vec = StringSplitter.splitString(inString, ",");

				// First string is path.
				path = (String) vec.elementAt(0);

				// Second string is version tag.
				version = (String) vec.elementAt(1);

				// Third part is information.
				notes = (String) vec.elementAt(2);

				// forth column is size.
				size = Long.valueOf((String) vec.elementAt(3));
				checksum = Long.valueOf((String) vec.elementAt(4));
			}
		}

		public String getPath() {
			return path;
		}

		public String getVersion() {
			return version;
		}

		public String getNotes() {
			return notes;
		}

		public long getSize() {
			return size;
		}

		public long getChecksum() {
			return checksum;
		}

		/**
		 * This is the text the update confirmation list shows for each entry.
		 */
		public String toString() {
			if (path == null) {
				return "";
			}
			return path + " (Version: " + version + " Size: " + size + " " + notes + ")";
		}
	}
}
