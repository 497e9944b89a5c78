/*
 * Builds a chat room panel with one or more read-only styled text panes for the room's messages, a
 * command line, a pause/find bar, an optional sorted user list, and a Chat menu for styles, away
 * messages and room controls. Incoming text arrives through textRecieved and goes to appendText or
 * appendNickText. Those either hold the work while paused, or post AppendText/AppendNickText
 * runnables to the Swing event thread and fire TextEvents to registered TextListeners. Styles live
 * in the styles table of ChatTextAttributes, are saved to user properties by
 * saveStyles/loadStyles, and are copied into the StyleContext that every pane's document shares.
 * Every appended line is also written to a per-channel log file opened in setChannelName, and
 * object messages pass through sendNetMessage and objectRecieved to ObjectListeners.
 */
package gub;

import gub.net.GUBNetMessage;
import gub.sound.CaptureAudio;
import gub.sound.PlaybackAudio;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.LineUnavailableException;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import pd.pfranz.ui.JTextPanePlus;
import pd.pfranz.util.StringSplitter;
import pd.sgbeal.util.ColorHandler;

// This is the main chat panel.  The chat panel listens for messages and
// appends them to the chat buffer.
public class ChatPanel extends JPanel implements gub.net.server.event.RoomListener, PropertyChangeListener, ActionListener {

	protected static int INITIAL_BUFFER_SIZE = 1000;
	protected static int OBJ_SPLIT_SIZE = 256;

	// The ACTION_ is parsed upon for decoding.  Do not change "ACTION_".
	public static final String ACTION_REMOVE_PIECE = "ACTION_REMOVE_PIECE";
        /**
         * Game buttons and key bindings use this prefix plus a word as their action command;
         * actionPerformed strips the prefix, treats "Mic" as the recording toggle and sends any
         * other word as room text.
         */
        public static final String ACTION_TEXT = "ACTION_TEXT_";

	/**
	 * Key of the base style in both the styles table and the StyleContext; other styles are
	 * created with it as resolve parent, and its colors and font are also copied onto the command
	 * line, find field and panes.
	 */
	public static final String DEFAULT_STYLE = "Default";

	protected JPanel jpnlMessages;
	protected JPanel linePanel;
	protected JPanel findPanel;
	protected JPanel logPanel;
	protected JPanel chatPanel;

	/**
	 * Parallel arrays sized by getNumOfChatPanels(): scrollerMessages[i] wraps jtaMessages[i], and
	 * index 0 is the pane that plain appends and the nick-less paths use.
	 */
	protected JScrollPane[] scrollerMessages;
	protected JTextPanePlus[] jtaMessages;
	protected JTextField jtfCommandLine;

	protected JCheckBox paused;
	protected JButton btnFind;
	protected JTextField jtfFind;
	protected JList jlNickList;
	protected JScrollPane scrollerNickList;

	protected String channel;
	protected String topic;

	protected gub.net.server.Room room;

	protected boolean captureObjects = false;
	protected boolean forcedClose;
	/**
	 * True places the nick list scroller at East, false at North, whenever showNickList or
	 * setNickListHorizontal re-adds it.
	 */
	protected boolean horizontalNickList = true;

	protected Vector vecObjListeners = new Vector();
	protected Vector vecTextListeners = new Vector();
	/**
	 * Command lines entered with Enter, oldest first, trimmed to the UI's history limit;
	 * historyPos indexes into it for Up/Down recall.
	 */
	protected Vector vecTextHistory = new Vector();

	/**
	 * sc is shared by every pane's DefaultStyledDocument, so changing a style here changes its
	 * look in all panes; styles maps a style name, DEFAULT_STYLE or a nick, to the
	 * ChatTextAttributes that fill that Style.
	 */
	protected StyleContext sc = new StyleContext();
	protected Hashtable styles = new Hashtable();

	/**
	 * inviteMenu is kept so setChannelName can take the room controls out of menu for the default
	 * room.
	 */
	protected JMenu menu, inviteMenu;

	protected ChatFrame container;
	protected boolean beepOnInactiveMessages;
	protected boolean addToFrame;
	/**
	 * Cached on the first sameFrame call as the first Frame ancestor of this panel.
	 */
	protected Frame chatFrame;

	/**
	 * When true, textRecieved drops all incoming room text.
	 */
	protected boolean disableNetworkTraffic;
	protected boolean hideCapture;

	protected boolean showNickList = true;
	protected boolean showChatLog = true;

	protected int historyPos;
	/**
	 * startPos and startPanel record where the next Find resumes; startPos -1 means the first
	 * search starts from pane 0's caret.
	 */
	protected int startPos = -1, startPanel = 0;
	/**
	 * Append-mode writer for this channel's log, opened once in setChannelName and closed in
	 * closeRoom; every writer synchronizes on it.
	 */
	protected PrintWriter logFile;

	protected boolean loggingPaused;
	/**
	 * While loggingPaused, appends are held here: display runnables in backLoggedEvents and
	 * listener events in backLoggedTextEvents, both filled and drained under backLoggedTextEvents'
	 * lock, and replayed in arrival order when pausing ends.
	 */
	protected ArrayList backLoggedEvents = new ArrayList();
	protected ArrayList backLoggedTextEvents = new ArrayList();

	/**
	 * Shared by every panel; AppendNickText sets its time zone just before each format, so the
	 * zone follows the current GMT setting.
	 */
	static SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss z");

	/**
	 * Default configuration: message area added to this panel, nick list shown, no game buttons.
	 */
	public ChatPanel(ChatFrame container) {
		this(container, new Configuration(true, false, false));
	}

	/**
	 * Builds the message area first, then the Chat menu: Define Styles fetches the room's users so
	 * each can get a style, Save Current Styles stores the table under the "chat" prefix, and the
	 * Away submenu sets or clears the away message.
	 */
	public ChatPanel(ChatFrame container, Configuration config) {

		this.container = container;

		initMessageArea(config.addToFrame, config.hideNickList, config.gameIntfc);

		menu = new JMenu("Chat");
		menu.setMnemonic('C');

		JMenuItem item = new JMenuItem("Define Styles");
		item.setMnemonic('D');
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				requestUserList(createStylesRequest());
			}
		});

		menu.add(item);

		item = new JMenuItem("Save Current Styles");
		item.setMnemonic('S');
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				saveStylesAsDefault();
			}
		});

		menu.add(item);

		JMenu awayMenu = new JMenu("Away");
		awayMenu.setMnemonic('A');
		menu.add(awayMenu);

		item = new JMenuItem("Set");
		item.setMnemonic('A');
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				String message = JOptionPane.showInputDialog(ChatPanel.this, "Enter Away Message");
				// A cancelled dialog returns null, which leaves the away message as it was.
				if (message != null)
					GUB.getGUB().setAwayMessage(message);
			}
		});

		awayMenu.add(item);

		item = new JMenuItem("Clear");
		item.setMnemonic('C');
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				GUB.getGUB().clearAwayMessage();
			}
		});

		awayMenu.add(item);
		addTransferMenuItem(menu);
	}

	/**
	 * Adds the Room Controls submenu to menu and keeps it in inviteMenu so it can be removed
	 * later.
	 */
	protected void addTransferMenuItem(JMenu menu) {
		inviteMenu = createInviteMenu(true);
		menu.add(inviteMenu);
	}

	/**
	 * Builds the Room Controls submenu; b adds the ownership-transfer item. Kick and transfer
	 * first ask the room for its current users and offer that list, while Invite offers every user
	 * GUB currently knows, whether or not they are in this room.
	 */
	public JMenu createInviteMenu(boolean b) {

		JMenu inviteMenu = new JMenu("Room Controls");
		inviteMenu.setMnemonic('I');

		if (b) {
			// Create a JMenuItem for transferring ownership
			JMenuItem transferOwnership = new JMenuItem("Transfer Room Ownership");
			transferOwnership.setMnemonic('T');
			transferOwnership.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent event) {
					requestUserList(new ChangeOwnershipRunnable());
				}
			});
			inviteMenu.add(transferOwnership);
		}

		JMenuItem item = new JMenuItem("Make Private");
		item.setMnemonic('I');
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				GUB.getGUB().makeInviteOnly(getChannelName());
			}
		});

		inviteMenu.add(item);

		JMenuItem item2 = new JMenuItem("Make Public");
		item2.setMnemonic('P');
		item2.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				GUB.getGUB().makePublic(getChannelName());
			}
		});

		inviteMenu.add(item2);

		item = new JMenuItem("Invite User To Private Room...");
		item.setMnemonic('P');
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				String userInvite = (String) JOptionPane.showInputDialog(container.getContainer(),
																		 "Select a person to invite:",
																		 "Invite User into",
																		 JOptionPane.QUESTION_MESSAGE,
																		 null,
																		 GUB.getGUB().getCurrentUsers(),
																		 null);
				if (userInvite != null)
					GUB.getGUB().inviteIntoRoom(getChannelName(), userInvite);
			}
		});

		inviteMenu.add(item);

		item = new JMenuItem("Kick User Out");
		item.setMnemonic('K');
		item.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {
				requestUserList(new KickUserRunnable());
			}
		});

		inviteMenu.add(item);
		return inviteMenu;
	}

	/**
	 * Runs on the event thread once UserListCallback has the room's users; a null choice means the
	 * dialog was cancelled and nobody is kicked.
	 */
	class KickUserRunnable extends UserListRunnable {

		public void run(List list) {
			String[] users = (String[]) list.toArray(new String[0]);
			String userToKick = (String) JOptionPane.showInputDialog(container.getContainer(),
																	 "Select a person to kick out:",
																	 "Kick User Out",
																	 JOptionPane.QUESTION_MESSAGE,
																	 null,
																	 users,
																	 null);
			if (userToKick != null)
				GUB.getGUB().kickUser(getChannelName(), userToKick);
		}
	}

	/**
	 * Same flow as KickUserRunnable, but the chosen user is passed to changeRoomOwnership.
	 */
	class ChangeOwnershipRunnable extends UserListRunnable {

		public void run(List list) {
			String[] users = (String[]) list.toArray(new String[0]);
			String userToKick = (String) JOptionPane.showInputDialog(container.getContainer(),
																	 "Select a person to tranfser to:",
																	 "Transfer Room Ownership to",
																	 JOptionPane.QUESTION_MESSAGE,
																	 null,
																	 users,
																	 null);
			if (userToKick != null)
				GUB.getGUB().changeRoomOwnership(getChannelName(), userToKick);
		}
	}

	/**
	 * loadStyles always puts DEFAULT_STYLE into the table, which addStyles then dereferences, so
	 * this order is required.
	 */
	public void loadAndAddStyles(String name) {
		loadStyles(name); // load styles from the user properties
		addStyles(sc); // apply the loaded styles
	}

	public StyleContext getStyleContext() {
		return sc;
	}

	public Frame getFrame() {
		return container.getFrame();
	}

	public JMenu getMenu() {
		return menu;
	}

	public gub.net.server.Room getRoom() {
		return room;
	}

	/**
	 * Returns early when already in the requested state, so logPanel is never added to chatPanel
	 * twice.
	 */
	public void showChatLog(boolean show) {

		if (showChatLog == show)
			return;

		if (show)
			chatPanel.add("Center", logPanel);
		else
			chatPanel.remove(logPanel);

		showChatLog = show;
	}

	/**
	 * Puts the nick list scroller back at East or North according to horizontalNickList, or
	 * removes it; no change is made when the state already matches.
	 */
	public void showNickList(boolean show) {

		if (showNickList == show)
			return;

		if (show)
			if (horizontalNickList)
				jpnlMessages.add("East", scrollerNickList);
			else
				jpnlMessages.add("North", scrollerNickList);
		else
			jpnlMessages.remove(scrollerNickList);

		showNickList = show;
	}

	/**
	 * Moves the nick list scroller between East and North; when the list was never built or is
	 * hidden, nothing moves and horizontalNickList keeps its old value.
	 */
	public void setNickListHorizontal(boolean horizontal) {

		if (horizontalNickList == horizontal || jlNickList == null || !showNickList)
			return;

		if (horizontal) {
			jpnlMessages.remove(scrollerNickList);
			jpnlMessages.add("East", scrollerNickList);
		} else {
			jpnlMessages.remove(scrollerNickList);
			jpnlMessages.add("North", scrollerNickList);
		}

		horizontalNickList = horizontal;
	}

	public boolean isSplitHorizontal() {
		return horizontalNickList;
	}

	public void setDisableNetworkTraffic(boolean disableNetworkTraffic) {
		this.disableNetworkTraffic = disableNetworkTraffic;
	}

	public boolean isDisableNetworkTraffic() {
		return disableNetworkTraffic;
	}

	public void setHideCaptureObjects(boolean hide) {
		this.hideCapture = hide;
	}

	public boolean isHideCaptureObjects() {
		return hideCapture;
	}

	public boolean isBeepOnInactiveMessages() {
		return beepOnInactiveMessages;
	}

	public void setBeepOnInactiveMessages(boolean val) {
		beepOnInactiveMessages = val;
	}

	/**
	 * Compares the first Frame ancestor of this panel, cached after the first call, with that of
	 * comp.
	 */
	public boolean sameFrame(Component comp) {

		if (chatFrame == null)
			chatFrame = Util.getFirstFrame(this);

		return chatFrame == Util.getFirstFrame(comp);
	}

	/**
	 * Deferred with invokeLater so the focus request runs after the events already queued, for
	 * example after a button click finishes.
	 */
	public void requestFocusForCommandLine() {
		SwingUtilities.invokeLater(new RequestFocus());
	}

	class RequestFocus implements Runnable {

		public void run() {
			requestFocus();
			jtfCommandLine.requestFocus();
		}
	}

	/**
	 * Stores the room and asks it for its users; ListOfUserCallback adds each one to the nick list
	 * when the answer comes.
	 */
	public void setRoom(gub.net.server.Room room) {
		this.room = room;
		room.getListOfUsers(new ListOfUserCallback());
	}

	/**
	 * The callback's room and user names are filled in before the request, because
	 * ModeCallback.call uses them to find the user's entry in the result.
	 */
	public void requestUserMode(ModeCallback callback, String user) {
		callback.setRoomName(getRoom().getName());
		callback.setUsername(user);
		getRoom().getListOfUsers(callback);
	}

	/**
	 * Looks up one user's modes in a room-list result; if the user is not in the room, mode keeps
	 * its initial value.
	 */
	public static class ModeCallback implements gub.net.server.Callback {

		private String username;
		private String roomName;
		private int mode = 65535;

		public void call(gub.net.server.Result result) {

			gub.net.server.result.RoomListResult r2 = (gub.net.server.result.RoomListResult) result;

			// When the name appears more than once, the last matching entry's modes win.
			for (gub.net.server.result.RoomListResult.RoomUser user : (java.util.List<gub.net.server.result.RoomListResult.RoomUser>) r2
					.getRoom(getRoomName()).getUsers()) {

				if (user.getUserName().equals(getUsername())) {
					setMode(user.getModes());
				}
			}
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getRoomName() {
			return roomName;
		}

		public void setRoomName(String roomName) {
			this.roomName = roomName;
		}

		public int getMode() {
			return mode;
		}

		public void setMode(int mode) {
			this.mode = mode;
		}
	}

	/**
	 * Adds every returned name with access level 0; addUser ignores names already listed, so
	 * calling setRoom again does not duplicate entries.
	 */
	class ListOfUserCallback implements gub.net.server.Callback {

		public void call(gub.net.server.Result result) {

			gub.net.server.result.RoomListResult r2 = (gub.net.server.result.RoomListResult) result;

			java.util.List list = r2.getListOfUsers();
			String user;

			System.out.println("list.size = " + list.size());
			for (java.util.Iterator it = list.iterator(); it.hasNext();) {
				user = (String) it.next();
				System.out.println("ListOfUsersCallback: user = " + user);
				addUser(user, 0);
			}
		}
	}

	/**
	 * Carries a user list to code that must run on the event thread: setUserList stores it and
	 * run() hands it to run(List).
	 */
	public static abstract class UserListRunnable implements Runnable {

		private java.util.List userList;

		public void run() {
			run(getUserList());
		}

		public abstract void run(List list);

		public java.util.List getUserList() {
			return userList;
		}

		public void setUserList(java.util.List userList) {
			this.userList = userList;
		}
	}

	/**
	 * Turns a room-list result into a fresh list of names; a null result, as when offline or
	 * without a room, yields an empty list. If a runnable was given, it receives the list and is
	 * queued on the Swing event thread, so any dialog it opens runs there.
	 */
	public class UserListCallback implements gub.net.server.Callback {

		private java.util.List userList;
		private UserListRunnable runnable;

		public UserListCallback() {
			this(null);
		}

		public UserListCallback(UserListRunnable runnable) {
			this.runnable = runnable;
		}

		public void call(gub.net.server.Result result) {

			// A new list on every call, so a runnable from an earlier call keeps its own list.
			setUserList(new ArrayList());

			if (result != null) {
				gub.net.server.result.RoomListResult r2 = (gub.net.server.result.RoomListResult) result;

				for (String user : (java.util.List<String>) r2.getListOfUsers())
					getUserList().add(user);
			}

			if (runnable != null) {
				runnable.setUserList(getUserList());
				SwingUtilities.invokeLater(runnable);
			}
		}

		public java.util.List getUserList() {
			return userList;
		}

		public void setUserList(java.util.List userList) {
			this.userList = userList;
		}
	}

	/**
	 * Without a room, or when working offline, the callback is answered at once with null, so it
	 * still runs and gets an empty list.
	 */
	public void requestUserList(UserListCallback callback) {

		if (getRoom() == null || GUB.getGUB().isWorkOffline())
			callback.call(null);
		else
			getRoom().getListOfUsers(callback);
	}

	/**
	 * Wraps the runnable in a UserListCallback; offline, the runnable still runs with an empty
	 * list, so for example Define Styles then offers only DEFAULT_STYLE.
	 */
	public void requestUserList(UserListRunnable runnable) {

		if (getRoom() == null || GUB.getGUB().isWorkOffline())
			new UserListCallback(runnable).call(null);
		else
			getRoom().getListOfUsers(new UserListCallback(runnable));
	}

	/**
	 * Also removes the room controls for the default room and refreshes the title. The log file is
	 * opened only the first time a name is set, so a later rename keeps writing to the first file.
	 */
	public void setChannelName(String channel) {

		this.channel = channel;

		if (inviteMenu != null && GUB.getDefaultRoom().equals(channel))
			menu.remove(inviteMenu); // cannot transfer default

		if (logFile == null) {

			// If the file cannot be opened, logFile stays null and every later log write is
			// skipped.
			try {
				logFile = new PrintWriter(new FileWriter(getLogFilename(), true));
			}
			catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}

		updateTitle();
	}

	/**
	 * Slashes and backslashes become underscores and one leading '#' is dropped: channel
	 * "#foo/bar" gives the log directory string followed by "foo_bar.log".
	 */
	public String getLogFilename() {

		String file = channel.replace('/', '_').replace('\\', '_');

		if (file.startsWith("#"))
			file = file.substring(1);

		return GUB.getLogDir() + file + ".log";
	}

	/**
	 * Writes s exactly as given with no newline added; write errors are swallowed so logging never
	 * interrupts the chat.
	 */
	public void appendToLogFile(String s) {

		if (logFile == null)
			return;

		synchronized(logFile) {

			try {
				logFile.print(s);
				logFile.flush();
			}
			catch (Throwable t) {
			}
		}
	}

	public String getChannelName() {
		return channel;
	}

	public String getTopic() {
		return topic;
	}

	/**
	 * The title is the channel alone, or "channel - topic" when a non-empty topic is set.
	 */
	public void updateTitle() {

		String title = channel;
		if (topic != null && !"".equals(topic))
			title = channel + " - " + topic;

		container.setTitle(title);
		GUB.getGUB().getUI().updateTitle((Container) container);
	}

	public void updateStyles() {
		updateStyles(sc);
	}

	public void saveDefaults() {
		saveStylesAsDefault();
	}

	public Hashtable getStyles() {
		return styles;
	}

	/**
	 * Copies each entry with cloneAttribute so later edits to this panel's styles leave the source
	 * table untouched; the Color objects are shared, which is harmless because Color is immutable.
	 */
	public void copyStyles(Hashtable table) {

		Hashtable newTable = new Hashtable();

		for (Enumeration keys = table.keys(); keys.hasMoreElements();) {

			String key = (String) keys.nextElement();

			newTable.put(key, ((ChatTextAttributes) table.get(key)).cloneAttribute());
		}

		setStyles(newTable);
	}

	/**
	 * Takes the table by reference, not as a copy, and applies it to the StyleContext right away.
	 */
	public void setStyles(Hashtable table) {
		styles = table;
		updateStyles();
	}

	protected UserListRunnable createStylesRequest() {
		return new StylesRunnable();
	}

	/**
	 * Opens the style editor over this panel's live styles table, offering DEFAULT_STYLE plus each
	 * room user as a style name, then applies the table again.
	 */
	public class StylesRunnable extends UserListRunnable {

		/**
		 * DEFAULT_STYLE always comes first; a null list gives just that one name.
		 */
		public Vector getAvailableStyles(java.util.List list) {

			Vector vecReturn = new Vector();

			vecReturn.addElement(DEFAULT_STYLE);

			if (list == null)
				return vecReturn;

			for (Iterator it = list.iterator(); it.hasNext();)
				vecReturn.addElement(it.next());

			return vecReturn;
		}

		public void run(List list) {
			new ChatColorDlg(getFrame(), "Define Text Styles", getStyles(), getAvailableStyles(list));
			updateStyles();
		}
	}

	/**
	 * Saves under the "chat" prefix, the same prefix initMessageArea loads from.
	 */
	protected void saveStylesAsDefault() {
		ChatPanel.this.saveStyles("chat");
	}

	/**
	 * First application of the table to the StyleContext: DEFAULT_STYLE is created from the
	 * context's base style only if it is missing, then every other key gets a style that is
	 * created under DEFAULT_STYLE, or an existing one that is emptied, and filled from its
	 * ChatTextAttributes. Finally DEFAULT_STYLE's colors and font are copied onto the command
	 * line, find field and panes.
	 */
	protected void addStyles(StyleContext sc) {

		Enumeration e = styles.keys();
		String key;
		Style style, defaultStyle;
		ChatTextAttributes chatTextAttributes;

		defaultStyle = sc.getStyle(DEFAULT_STYLE);
		// An existing DEFAULT_STYLE is kept with the attributes it already has.
		if (defaultStyle == null) {

			style = sc.addStyle(DEFAULT_STYLE, sc.getStyle(StyleContext.DEFAULT_STYLE));

			((ChatTextAttributes) styles.get(DEFAULT_STYLE)).createAttributeSet(style);
			defaultStyle = style;
		} else
			System.out.println("defaultStyle already there");

		while (e.hasMoreElements()) {

			key = (String) e.nextElement();

			if (key.equals(DEFAULT_STYLE))
				continue;

			style = sc.getStyle(key);

			if (style == null)
				style = sc.addStyle(key, defaultStyle);
			else
				style.removeAttributes(style.getAttributeNames());

			chatTextAttributes = (ChatTextAttributes) styles.get(key);

			chatTextAttributes.createAttributeSet(style);

			style = null;
			chatTextAttributes = null;
		}

		ChatTextAttributes attr = (ChatTextAttributes) styles.get(DEFAULT_STYLE);

		// createFont returns null when the default style has no family or no positive size.
		jtfCommandLine.setBackground(attr.getBackgroundColor());
		jtfCommandLine.setForeground(attr.getForegroundColor());
		jtfCommandLine.setCaretColor(attr.getForegroundColor());
		jtfCommandLine.setFont(attr.createFont());

		jtfFind.setBackground(attr.getBackgroundColor());
		jtfFind.setForeground(attr.getForegroundColor());
		jtfFind.setCaretColor(attr.getForegroundColor());
		jtfFind.setFont(attr.createFont());

		for (int i = 0; i < jtaMessages.length; ++i) {
			jtaMessages[i].setForeground(attr.getForegroundColor());
			jtaMessages[i].setBackground(attr.getBackgroundColor());
		}
	}

	/**
	 * Applies the table again after edits. Unlike addStyles, it also refills DEFAULT_STYLE itself,
	 * and any style in the context that is no longer in the table, other than the context's own
	 * "default", is re-parented to DEFAULT_STYLE so it takes the default look.
	 */
	protected void updateStyles(StyleContext sc) {

		Enumeration e = styles.keys();
		String key;
		Style style, defaultStyle;
		ChatTextAttributes chatTextAttributes;

		defaultStyle = sc.getStyle(DEFAULT_STYLE);
		if (defaultStyle == null) {

			style = sc.addStyle(DEFAULT_STYLE, sc.getStyle(StyleContext.DEFAULT_STYLE));

			((ChatTextAttributes) styles.get(DEFAULT_STYLE)).createAttributeSet(style);
		}

		while (e.hasMoreElements()) {

			key = (String) e.nextElement();
			style = sc.getStyle(key);

			if (style == null)
				style = sc.addStyle(key, defaultStyle);
			else { // remove attributes that are no longer needed
			    
				Enumeration attrs = style.getAttributeNames();
				Object name;
                                
				while (attrs.hasMoreElements()) {

					name = attrs.nextElement();

					if (style.containsAttribute(name, "")) {
						style.removeAttribute(name);
						continue;
					}
				}
			}

			chatTextAttributes = (ChatTextAttributes) styles.get(key);

			chatTextAttributes.createAttributeSet(style);

			style = null;
			chatTextAttributes = null;
		}

		for (e = sc.getStyleNames(); e.hasMoreElements();) {

			key = (String) e.nextElement();

			if (!styles.containsKey(key) && !key.equals("default")) {

				style = sc.getStyle(key);

				Enumeration attrs = style.getAttributeNames();
				Object name;

				while (attrs.hasMoreElements()) {

					name = attrs.nextElement();

					if (style.containsAttribute(name, "")) {
						style.removeAttribute(name);
						continue;
					}
				}

				style.setResolveParent(defaultStyle);
			}
		}

		// The round trip through white makes setBackground see a real change and fire, even when
		// the color is unchanged, and invalidate/repaint redraws the existing text with the new
		// styles.
		for (int i = 0; i < jtaMessages.length; ++i) {
			Color background = jtaMessages[i].getBackground();

			jtaMessages[i].setBackground(Color.white);
			jtaMessages[i].setBackground(background);
			jtaMessages[i].invalidate();
			jtaMessages[i].repaint();
		}

		ChatTextAttributes attr = (ChatTextAttributes) styles.get(DEFAULT_STYLE);

		jtfCommandLine.setBackground(attr.getBackgroundColor());
		jtfCommandLine.setForeground(attr.getForegroundColor());
		jtfCommandLine.setCaretColor(attr.getForegroundColor());
		jtfCommandLine.setFont(attr.createFont());

		jtfFind.setBackground(attr.getBackgroundColor());
		jtfFind.setForeground(attr.getForegroundColor());
		jtfFind.setCaretColor(attr.getForegroundColor());
		jtfFind.setFont(attr.createFont());

		for (int i = 0; i < jtaMessages.length; ++i) {
			jtaMessages[i].setForeground(attr.getForegroundColor());
			jtaMessages[i].setBackground(attr.getBackgroundColor());
		}
	}

	/**
	 * Rebuilds the table from user properties under the forWhat prefix. DEFAULT_STYLE is first
	 * reset to Monospaced 12 light gray on black, then the pairs styleName1..N and styleValue1..N
	 * are read, with N taken from numOfStyles (0 if absent). A saved DEFAULT_STYLE pair replaces
	 * the built-in one, and table entries that were not saved stay in place.
	 */
	protected void loadStyles(String forWhat) {

		int full = GUB.getUserInfoPropInt(forWhat + ".numOfStyles", 0), numOfStyles;
		String key, value;
		ChatTextAttributes chatTextAttributes;

		styles.put(DEFAULT_STYLE, new ChatTextAttributes("Monospaced", 12, "", Color.lightGray, Color.black));

		// Pane colors come from separate styleBackground and styleForeground properties, which
		// default to black and light gray.
		for (int i = 0; i < jtaMessages.length; ++i) {
			jtaMessages[i].setBackground(ColorHandler.getColorFromString(GUB.getUserInfoProp(forWhat + ".styleBackground",
																							 ColorHandler
																									 .getStringFromColor(Color.black))));
			jtaMessages[i].setForeground(ColorHandler.getColorFromString(GUB.getUserInfoProp(forWhat + ".styleForeground",
																							 ColorHandler
																									 .getStringFromColor(Color.lightGray))));
		}

		numOfStyles = full;

		for (int i = 0; i < numOfStyles; ++i) {

			key = GUB.getUserInfoProp(forWhat + ".styleName" + (i + 1), "");
			value = GUB.getUserInfoProp(forWhat + ".styleValue" + (i + 1), "");

			chatTextAttributes = new ChatTextAttributes();

			// A pair with an empty name or value is skipped and the loop still moves on, so gaps
			// in the numbering are tolerated.
			if (0 == key.length() || 0 == value.length())
				continue;

			chatTextAttributes.convertFromString(value);

			styles.put(key, chatTextAttributes);

			key = null;
			value = null;
			chatTextAttributes = null;
		}

		key = value = null;
		chatTextAttributes = null;
	}

	/**
	 * Writes the pane colors, then every table entry numbered from 1 in the table's enumeration
	 * order, then the count. With two styles this writes styleName1, styleValue1, styleName2,
	 * styleValue2 and numOfStyles=2; older entries above the new count remain in the properties
	 * but loadStyles never reads past numOfStyles.
	 */
	protected void saveStyles(String forWhat) {

		int numOfStyles = 0;
		Enumeration e = styles.keys();
		String key;

		// Pane 0's colors are saved for all panes.
		GUB.setUserInfoProp(forWhat + ".styleBackground", ColorHandler.getStringFromColor(jtaMessages[0].getBackground()));
		GUB.setUserInfoProp(forWhat + ".styleForeground", ColorHandler.getStringFromColor(jtaMessages[0].getForeground()));

		while (e.hasMoreElements()) {

			key = (String) e.nextElement();

			GUB.setUserInfoProp(forWhat + ".styleName" + (numOfStyles + 1), key);
			GUB.setUserInfoProp(forWhat + ".styleValue" + (numOfStyles + 1), ((ChatTextAttributes) styles.get(key)).toString());

			++numOfStyles;
			key = null;
		}

		GUB.setUserInfoProp(forWhat + ".numOfStyles", "" + numOfStyles);
		key = null;
	}

	/**
	 * Builds the widget tree: logPanel holds the find bar (North) and a one-row grid of panes
	 * (Center), and chatPanel holds logPanel plus the command line (South). centerPanel wraps
	 * chatPanel with the optional nick list on the West and becomes jpnlMessages. gameIntfc adds
	 * quick-text buttons and skips the initial style load, leaving the styles table empty until
	 * loadAndAddStyles or setStyles fills it.
	 */
	protected void initMessageArea(boolean addToFrame, boolean hideNickList, boolean gameIntfc) {

		findPanel = new JPanel(new BorderLayout());
		logPanel = new JPanel(new BorderLayout());
		chatPanel = new JPanel(new BorderLayout());

		this.addToFrame = addToFrame;

		paused = new JCheckBox("Paused");
		paused.setToolTipText("Pause Chat Area");
		paused.setRequestFocusEnabled(false);
		paused.addItemListener(new ItemListener() {

			// Flips the flag instead of reading the checkbox, and enables Find only while paused,
			// so searches run over a buffer that is not growing.
			public void itemStateChanged(ItemEvent ie) {
				setPauseLogging(!isPauseLogging());
				btnFind.setEnabled(isPauseLogging());
				jtfFind.setEnabled(isPauseLogging());
			}
		});

		btnFind = new JButton("Find");
		btnFind.setMargin(new Insets(0, 0, 0, 0));
		btnFind.setEnabled(false);
		// Searches forward for the find text from where the last search stopped, testing each
		// position of each pane in turn and wrapping from the last pane back to the first. A match
		// is selected, focused and becomes the next start; after a full cycle with no match a Not
		// Found dialog is shown.
		btnFind.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent ae) {

				int caret, caretPanel, findSize;
				String find, search;
				StyledDocument doc;

				if (jtfFind.getText().length() == 0)
					return;

				System.out.println("startPos = " + startPos + " startPanel = " + startPanel + " find = "
								   + jtfFind.getText() + " doc.length = "
								   + jtaMessages[startPanel].getDocument().getLength());

				// Nothing to search when the pattern is at least as long as the current pane's
				// text.
				if (jtfFind.getText().length() >= jtaMessages[startPanel].getDocument().getLength())
					return; // text is shorter than find text

				find = jtfFind.getText();

				// The first search starts at pane 0's caret; later ones start one past the
				// previous result so the same match is not found again.
				if (startPos < 0)
					startPos = jtaMessages[0].getCaretPosition();
				else
					++startPos;

				findSize = startPos + find.length();

				// If the pattern cannot fit from startPos, the search moves to the start of the
				// next pane, wrapping to pane 0. Example: text length 10, pattern length 3,
				// startPos 8 gives 11 > 10, so the search starts at 0 in the next pane.
				if (findSize > jtaMessages[startPanel].getDocument().getLength()) {
					startPos = 0;
					++startPanel;

					if (startPanel >= jtaMessages.length)
						startPanel = 0;
				}

				caret = startPos;
				caretPanel = startPanel;

				do {
					doc = (StyledDocument) jtaMessages[caretPanel].getDocument();

					try {

						search = doc.getText(caret, find.length());

						if (search.equals(find)) {
							jtaMessages[caretPanel].setCaretPosition(caret);
							jtaMessages[caretPanel].setSelectionStart(caret);
							jtaMessages[caretPanel].setSelectionEnd(caret + find.length());
							jtaMessages[caretPanel].requestFocus();
							break;
						}
					}
					catch (Throwable t) {
						t.printStackTrace();
					}

					++caret;

					// The same fit check, applied after each step.
					if (caret + find.length() > jtaMessages[caretPanel].getDocument().getLength()) {
						caret = 0;
						++caretPanel;

						if (caretPanel >= jtaMessages.length)
							caretPanel = 0;
					}

					// Reaching the starting position again means every position has been tried.
					if (caret == startPos && caretPanel == startPanel) {
						JOptionPane.showMessageDialog(jtaMessages[0], "Can not find \"" + find + "\".", "Text Not Found",
													  JOptionPane.PLAIN_MESSAGE);
						break;
					}
				} while (caret != startPos || caretPanel != startPanel);

				// Remembered so the next Find resumes here.
				startPos = caret;
				startPanel = caretPanel;
			}
		});
		// The placeholder text is cleared by ClearLineFocus the first time the field gains focus.
		jtfFind = new JTextField("Find What?");
		jtfFind.setToolTipText("Search Field");
		jtfFind.setEnabled(false);
		jtfFind.setFont(new Font("Monospaced", Font.PLAIN, 12));
		jtfFind.setCaretColor(Color.white);
		jtfFind.setCaretPosition(jtfFind.getText().length());
		jtfFind.setForeground(Color.white);
		jtfFind.setBackground(Color.black);
		jtfFind.selectAll();
		jtfFind.addFocusListener(new ClearLineFocus("Find What?"));

		findPanel.add("West", paused);
		findPanel.add("Center", jtfFind);
		findPanel.add("East", btnFind);

		DefaultStyledDocument doc;

		// One pane per getNumOfChatPanels(), each with its own document built over the shared
		// StyleContext sc.
		jtaMessages = new JTextPanePlus[getNumOfChatPanels()];

		for (int i = 0; i < jtaMessages.length; ++i) {

			doc = new DefaultStyledDocument(sc);

			jtaMessages[i] = new JTextPanePlus(doc, true);
			jtaMessages[i].setEditable(false);
			jtaMessages[i].setToolTipText("Chat Area");
			jtaMessages[i].setFont(new Font("Monospaced", Font.PLAIN, 12));
			jtaMessages[i].setForeground(Color.lightGray);
			jtaMessages[i].setBackground(Color.black);
		}

		jtfCommandLine = new JTextField("Type Here");
		jtfCommandLine.setToolTipText("Enter Chat Text");
		jtfCommandLine.setFont(new Font("Monospaced", Font.PLAIN, 12));
		jtfCommandLine.setCaretColor(Color.white);
		jtfCommandLine.setCaretPosition(jtfCommandLine.getText().length());
		jtfCommandLine.setForeground(Color.white);
		jtfCommandLine.setBackground(Color.black);
		jtfCommandLine.selectAll();

		linePanel = new JPanel(new BorderLayout());

		if (gameIntfc) {

			JPanel gameButtons = new JPanel();
			JButton button;

			gameButtons.setLayout(new BoxLayout(gameButtons, BoxLayout.X_AXIS));

			// Each label is both the button text and the word after ACTION_TEXT, and Ctrl+T,
			// Ctrl+R and Ctrl+W fire the same command on key release while the command line has
			// focus. Example: the Ready button sends "Ready" to the room.
			String[] lines = new String[] {"Thinking", "Ready", "Wait"};
			int[] keycodes = new int[] {KeyEvent.VK_T, KeyEvent.VK_R, KeyEvent.VK_W};

			for (int i = 0; i < lines.length; ++i) {

				button = new JButton(lines[i]);

				// Screens narrower than 1024 pixels get an 8-point button font.
				if (Toolkit.getDefaultToolkit().getScreenSize().width < 1024)
					button.setFont(new Font("Monospaced", Font.PLAIN, 8));

				button.setMargin(new Insets(0, 0, 0, 0));
				button.setActionCommand(ACTION_TEXT + lines[i]);
				button.setFocusable(false);
				button.addActionListener(this);

				if (keycodes[i] != 0)
					addKeyStrokeBinding(this, ACTION_TEXT + lines[i], KeyStroke.getKeyStroke(keycodes[i],
																							 InputEvent.CTRL_MASK, true));

				gameButtons.add(button);
			}

			// Delete with the platform hot-key mask fires ACTION_REMOVE_PIECE at this panel; this
			// class's actionPerformed does nothing with it, because it lacks the ACTION_TEXT
			// prefix.
			addKeyStrokeBinding(this, ACTION_REMOVE_PIECE, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, GUBUI.getHotKeyMask(), true));

			JLabel label = new JLabel(": ");

			label.setDisplayedMnemonic('c');
			label.setLabelFor(jtfCommandLine);

			gameButtons.add(label);
			linePanel.add("West", gameButtons);
		} else {
			JLabel label = new JLabel(" ");

			label.setDisplayedMnemonic('c');
			label.setLabelFor(jtfCommandLine);
			linePanel.add("West", label);
		}

		linePanel.add("Center", jtfCommandLine);
		chatPanel.add("South", linePanel);

		// KeyPressed handles Enter and history recall, and ClearLineFocus clears the "Type Here"
		// placeholder on focus.
		jtfCommandLine.addKeyListener(new KeyPressed());
		jtfCommandLine.addFocusListener(new ClearLineFocus("Type Here"));

		scrollerMessages = new JScrollPane[jtaMessages.length];

		JPanel textPanel = new JPanel();
		textPanel.setLayout(new GridLayout(1, getNumOfChatPanels()));

		for (int i = 0; i < jtaMessages.length; ++i) {
			scrollerMessages[i] = new JScrollPane(jtaMessages[i]);
			scrollerMessages[i].getViewport().setBackingStoreEnabled(true);
			textPanel.add(scrollerMessages[i]);
		}

		logPanel.add("North", findPanel);
		logPanel.add("Center", textPanel);

		chatPanel.add("Center", logPanel);

		JPanel centerPanel = new JPanel(new BorderLayout());

		centerPanel.add("Center", chatPanel);

		jpnlMessages = centerPanel;

		// Built only when the list is not hidden; otherwise jlNickList stays null, and addUser,
		// removeUser and isNickInList skip the list.
		if (!hideNickList) {

			JPanel nickPanel = new JPanel(new BorderLayout());
			JLabel label = new JLabel("Users:");

			jlNickList = new JList(new DefaultListModel());
			label.setLabelFor(jlNickList);
			nickPanel.add(label, BorderLayout.NORTH);

			scrollerNickList = new JScrollPane(jlNickList);
			nickPanel.add(scrollerNickList, BorderLayout.CENTER);

			centerPanel.add("West", nickPanel);

			// A double-click opens a private room with the clicked user, using the canonical form
			// of the name; locationToIndex gives -1 only for an empty list.
			MouseAdapter ma = new MouseAdapter() {

				public void mouseClicked(MouseEvent me) {

					int x;
					String user;
					ListUser listUser;

					if (me.getClickCount() != 2)
						return;

					x = jlNickList.locationToIndex(me.getPoint());

					if (x < 0)
						return;

					listUser = (ListUser) jlNickList.getModel().getElementAt(x);

					user = listUser.getUser();

					user = GUB.getGUB().canonicalizeUserName(user);

					GUB.getGUB().openPrivateRoom(user);
				}
			};

			jlNickList.addMouseListener(ma);
		}

		setLayout(new BorderLayout());

		// With addToFrame false, jpnlMessages is not added here, and addMessagePanel also declines
		// to add it.
		if (addToFrame)
			add(centerPanel, "Center");

		for (int i = 0; i < jtaMessages.length; ++i) {
			// Color changes on any pane reach the command line, the find field and the other panes
			// through propertyChange.
			jtaMessages[i].addPropertyChangeListener(this);
		}

		if (!gameIntfc) {
			loadStyles("chat"); // initial default
			addStyles(sc); // initial default
		}

		// If the user lets go of the command line, we need to reset the
		// focus
		// back to the command line. We use CommandLineFocus to do this.
		for (int i = 0; i < jtaMessages.length; ++i) {
			jtaMessages[i].addFocusListener(new CommandLineFocus());
		}
	}

	/**
	 * The arrays and the grid are sized from this value; subclasses can override it to show
	 * several panes side by side.
	 */
	public int getNumOfChatPanels() {
		return 1;
	}

	public String getChatLog(int i) {
		return jtaMessages[i].getSaveText();
	}

	/**
	 * Inserts msg without attributes at offset 0 of the given pane, before any existing text.
	 */
	public void prependChatLog(int textPane, String msg) {

		StyledDocument document = jtaMessages[textPane].getStyledDocument();

		try {
			document.insertString(0, msg, null);
		}
		catch (BadLocationException ble) {
			Logger.getLogger(ChatPanel.class.getName()).log(Level.SEVERE, null, ble);
		}
	}

	/**
	 * The binding fires only while the command line itself has focus (WHEN_FOCUSED).
	 */
	public void addKeyStrokeBinding(java.awt.event.ActionListener aList, java.lang.String aCommand, javax.swing.KeyStroke aKeyStroke) {
		jtfCommandLine.registerKeyboardAction(aList, aCommand, aKeyStroke, JComponent.WHEN_FOCUSED);
	}

	public void addMessagePanel() {
		if (addToFrame)
			add(jpnlMessages, BorderLayout.CENTER);
	}

	/**
	 * Detaches jpnlMessages from whatever parent holds it; does nothing when it has none.
	 */
	public void removeMessagePanel() {
		Container container = jpnlMessages.getParent();

		if (container != null)
			container.remove(jpnlMessages);
	}

	public void addMessageProperyListener(PropertyChangeListener pcl) {
		for (int i = 0; i < jtaMessages.length; ++i) {
			jtaMessages[i].addPropertyChangeListener(pcl);
		}
	}

	/**
	 * Registered on every pane, so a foreground or background set on one pane is copied to all
	 * panes, the command line and the find field. Setting the same color again fires no further
	 * change, which ends the echo.
	 */
	public void propertyChange(PropertyChangeEvent pce) {
		if (pce.getPropertyName().equals("foreground")) {
			jtfCommandLine.setCaretColor((Color) pce.getNewValue());
			jtfCommandLine.setForeground((Color) pce.getNewValue());
			for (int i = 0; i < jtaMessages.length; ++i) {
				jtaMessages[i].setForeground((Color) pce.getNewValue());
			}
			jtfFind.setCaretColor((Color) pce.getNewValue());
			jtfFind.setForeground((Color) pce.getNewValue());
		} else if (pce.getPropertyName().equals("background")) {
			jtfCommandLine.setBackground((Color) pce.getNewValue());
			jtfFind.setBackground((Color) pce.getNewValue());
			for (int i = 0; i < jtaMessages.length; ++i) {
				jtaMessages[i].setBackground((Color) pce.getNewValue());
			}
		}
	}

	public void setChatForeground(Color color) {
		for (int i = 0; i < jtaMessages.length; ++i) {
			jtaMessages[i].setForeground(color);
		}
	}

	public void setChatBackground(Color color) {
		for (int i = 0; i < jtaMessages.length; ++i) {
			jtaMessages[i].setBackground(color);
		}
	}

	/**
	 * This class reports no mode for any user.
	 */
	public String getMode(String name) {
		return "";
	}

	/**
	 * Matches by name only, since ListUser.equals compares names; false when no nick list exists.
	 */
	public boolean isNickInList(String nick) {
		if (nick == null)
			return false;

		ListUser user = new ListUser(nick);

		if (jlNickList != null && ((DefaultListModel) (jlNickList.getModel())).contains(user))
			return true;

		return false;
	}

	/**
	 * Only the change from paused to running replays anything: the held display runnables are
	 * queued to the event thread in arrival order, then the held text events are fired, and both
	 * lists are emptied. Other calls only set the flag.
	 */
	public void setPauseLogging(boolean pause) {

		if (loggingPaused && !pause) {
			synchronized(backLoggedTextEvents) {

				for (int i = 0; i < backLoggedEvents.size(); ++i)
					SwingUtilities.invokeLater((Runnable) backLoggedEvents.get(i));

				backLoggedEvents.clear();

				for (int i = 0; i < backLoggedTextEvents.size(); ++i) {
					LoggedTextEvent ev = (LoggedTextEvent) backLoggedTextEvents.get(i);
					fireTextEvent(ev.event, ev.networkEvent);
				}

				backLoggedTextEvents.clear();
				loggingPaused = pause;
			}

		}

		loggingPaused = pause;
	}

	public boolean isPauseLogging() {
		return loggingPaused;
	}

	/**
	 * Pairs a held TextEvent with whether it came from the network, so the replay calls the same
	 * listener method the live path would have called.
	 */
	static class LoggedTextEvent {

		public boolean networkEvent;
		public TextEvent event;

		public LoggedTextEvent(TextEvent ev, boolean networkEvent) {
			this.networkEvent = networkEvent;
			event = ev;
		}
	}

	public void appendNickText(String nick, String msg) {
		appendNickText(nick, msg, false);
	}

	public void appendNickText(String nick, String msg, boolean networkEvent) {
		appendNickText(0, nick, msg, networkEvent);
	}

	/**
	 * textPane picks the pane. The display work runs later on the event thread through
	 * AppendNickText, and listeners get a TextEvent that carries msg and nick but no style.
	 */
	public void appendNickText(int textPane, String nick, String msg, boolean networkEvent) {
		if (isPauseLogging()) {
			// Both lists grow together under one lock, keeping the display replay and the listener
			// replay in step.
			synchronized(backLoggedTextEvents) {
				if (isPauseLogging()) {
					backLoggedEvents.add(new AppendNickText(textPane, nick, msg));
					backLoggedTextEvents.add(new LoggedTextEvent(new TextEvent(textPane, msg, nick), networkEvent));
					return;
				}
			}

		}
		SwingUtilities.invokeLater(new AppendNickText(textPane, nick, msg));
		fireTextEvent(new TextEvent(textPane, msg, nick), networkEvent);
	}

	/**
	 * Writes the line to the log and to the pane in the nick's own style, creating one under
	 * DEFAULT_STYLE the first time a nick speaks. The pane shows "<nick> : msg", or with
	 * timestamps on "<nick> (HH:mm:ss zone): msg".
	 */
	class AppendNickText implements Runnable {

		String nick;
		String str;
		int textPane;

		public AppendNickText(int textPane, String nick, String args) {

			str = args;
			this.nick = nick;
			this.textPane = textPane;
		}

		public void run() {

			// The log always gets the form without a timestamp and no newline of its own.
			if (logFile != null) {
				synchronized(logFile) {
					try {
						logFile.print("<");
						logFile.print(nick);
						logFile.print("> : ");
						logFile.print(str);
						logFile.flush();
					}
					catch (Throwable t) {
					}
				}
			}

			// Pane numbers past the last pane fall back to pane 0.
			if (textPane >= jtaMessages.length) {
				textPane = 0;
			}

			JTextPanePlus theChat = jtaMessages[textPane];

			StyledDocument doc = (StyledDocument) theChat.getDocument();

			Style newStyle, defaultStyle;

			// Nicks and style names share one namespace in sc, so a nick equal to an existing
			// style name is shown in that style.
			newStyle = sc.getStyle(nick);

			if (newStyle == null && nick != null) {

				defaultStyle = sc.getStyle(DEFAULT_STYLE);

				newStyle = sc.addStyle(nick, defaultStyle);
			}

			if (newStyle == null)
				System.out.println("Style is null");

			// Setting the logical style at the end offset styles the paragraph that the new text
			// joins.
			doc.setLogicalStyle(doc.getLength(), newStyle);

			try {

				Date date = null;

				if (GUB.getGUB().getUI().isTimestampShown()) {
					date = new Date();

					if (GUB.getGUB().getUI().isTimestampGMT())
						dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
					else
						dateFormat.setTimeZone(TimeZone.getDefault());

					doc.insertString(doc.getLength(), "<" + nick + "> " + "(" + dateFormat.format(date) + "): " + str,
									 null);

					date = null;
				} else
					doc.insertString(doc.getLength(), "<" + nick + "> : " + str, null);

				// The caret goes just before the last character, which scrolls the pane to the
				// end.
				theChat.setCaretPosition(doc.getLength() - 1);

				// Beeps only when this panel's beep option is on, its window is not active and the
				// global beepWhenInactive setting is on.
				if (!isBeepOnInactiveMessages() || container.isActiveWindow() || !GUB.beepWhenInactive())
					;
				else
					Toolkit.getDefaultToolkit().beep();
			}
			catch (Throwable t) {
				t.printStackTrace();
			}

			doc = null;
			newStyle = null;
		}
	}

	public void appendText(String msg) {
		appendText(msg, false);
	}

	public void appendText(String msg, boolean networkEvent) {
		appendText(0, msg, DEFAULT_STYLE, networkEvent);
	}

	public void appendText(int textPane, String msg, boolean networkEvent) {
		appendText(textPane, msg, DEFAULT_STYLE, networkEvent);
	}

	public void appendText(String msg, String style) {
		appendText(msg, style, false);
	}

	public void appendText(String msg, String style, boolean networkEvent) {
		appendText(0, msg, style, networkEvent);
	}

	/**
	 * Local text gets a newline added by AppendText, in both pane and log; network text is
	 * appended exactly as received.
	 */
	public void appendText(int textPane, String msg, String style, boolean networkEvent) {

		if (isPauseLogging()) {
			synchronized(backLoggedTextEvents) {
				if (isPauseLogging()) {
					backLoggedEvents.add(new AppendText(textPane, msg, style, !networkEvent));
					backLoggedTextEvents.add(new LoggedTextEvent(new TextEvent(textPane, msg, null, style), networkEvent));
					return;
				}
			}

		}
		SwingUtilities.invokeLater(new AppendText(textPane, msg, style, !networkEvent));
		fireTextEvent(new TextEvent(textPane, msg, null, style), networkEvent);
	}

	/**
	 * Writes str to the log and to the pane in the named style, creating that style under
	 * DEFAULT_STYLE if the context lacks it, and adds a newline to both when appendEOL is set.
	 */
	class AppendText implements Runnable {

		String str;
		String style;
		boolean appendEOL;
		int textPane;

		public AppendText(int textPane, String args, String style, boolean appendEOL) {

			str = args;
			this.style = style;
			this.appendEOL = appendEOL;
			this.textPane = textPane;
		}

		public void run() {

			if (logFile != null) {
				synchronized(logFile) {
					try {
						logFile.print(str);

						if (appendEOL)
							logFile.print("\n");

						logFile.flush();
					}
					catch (Throwable t) {
					}
				}
			}

			if (textPane >= jtaMessages.length) {
				textPane = 0;
			}

			JTextPanePlus theChat = jtaMessages[textPane];

			StyledDocument doc = (StyledDocument) theChat.getDocument();

			Style newStyle, defaultStyle;

			newStyle = sc.getStyle(style);

			if (newStyle == null && style != null) {

				defaultStyle = sc.getStyle(DEFAULT_STYLE);

				newStyle = sc.addStyle(style, defaultStyle);
			}

			if (newStyle == null)
				System.out.println("Style is null");

			doc.setLogicalStyle(doc.getLength(), newStyle);

			try {

				doc.insertString(doc.getLength(), str, null);

				if (appendEOL)
					doc.insertString(doc.getLength(), "\n", null);

				// The caret moves to the very end so the pane scrolls to the newest text.
				theChat.setCaretPosition(doc.getLength());
			}
			catch (Throwable t) {

				t.printStackTrace();
			}

			doc = null;
			newStyle = null;
			str = null;

			style = null;
		}
	}

	/**
	 * Listeners get sendObject whether or not the message went to the room; in mode 1 a room must
	 * already be set.
	 */
	public void sendNetMessage(GUBNetMessage message) {

		// only mode 1 sends to the room
		if (GUB.getMode() != GUB.MODE_ONLINE) {
			notifyObjectListeners(message, true);
			return;
		}

		getRoom().sendObjectMessage(message);
		notifyObjectListeners(message, true);
	}

	/**
	 * isSnd selects sendObject or recieveObject. An exception from one listener is printed and the
	 * remaining listeners still run, all on the caller's thread.
	 */
	public void notifyObjectListeners(GUBNetMessage message, boolean isSnd) {

		ObjectListener listener;

		for (int i = 0; i < vecObjListeners.size(); ++i) {
			try {
				listener = (ObjectListener) vecObjListeners.elementAt(i);

				if (isSnd)
					listener.sendObject(message);
				else
					listener.recieveObject(message);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Null is ignored; the same listener can be added twice and is then notified twice, and each
	 * remove takes out one copy.
	 */
	public void addObjectListener(ObjectListener listener) {
		if (listener == null)
			return;

		vecObjListeners.addElement(listener);
	}

	public void removeObjectListener(ObjectListener listener) {
		if (listener == null)
			return;

		vecObjListeners.removeElement(listener);
	}

	public void addTextListener(TextListener listener) {
		if (listener == null)
			return;

		vecTextListeners.addElement(listener);
	}

	public void removeTextListener(TextListener listener) {
		if (listener == null)
			return;

		vecTextListeners.removeElement(listener);
	}

	/**
	 * Delivery is queued on the event thread behind the display runnable queued by the same
	 * append, so listeners run after the text is shown.
	 */
	public void fireTextEvent(TextEvent event, boolean networkEvent) {
		SwingUtilities.invokeLater(new FireEvent(event, networkEvent));
	}

	/**
	 * netEvent picks appendNetworkText or appendLocalText; a failing listener does not stop the
	 * others.
	 */
	class FireEvent implements Runnable {

		TextEvent e;
		boolean netEvent;

		public FireEvent(TextEvent e, boolean netEvent) {
			this.e = e;
			this.netEvent = netEvent;
		}

		public void run() {

			TextListener listener;

			for (int i = 0; i < vecTextListeners.size(); ++i) {
				try {
					listener = (TextListener) vecTextListeners.elementAt(i);

					if (netEvent)
						listener.appendNetworkText(e);
					else
						listener.appendLocalText(e);
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
			}
		}
	}

	/**
	 * Appends msg as network text, so no newline is added.
	 */
	public void output(String title, String msg) {
		appendText(msg, true);
	}

	/**
	 * Sends the line to the room and drops it when there is none; nothing is echoed into the panes
	 * here.
	 */
	public void processText(String str) {

		if (room != null)
			room.sendTextMessage(str);
	}


        /**
         * Non-null while recording: the first Mic press starts capturing and the next one stops
         * and sends.
         */
        CaptureAudio capture;

	/**
	 * Handles ACTION_TEXT commands: "Mic" toggles recording and relabels the button, and any other
	 * word is sent as room text before focus returns to the command line. Commands without the
	 * prefix are ignored here.
	 */
	public void actionPerformed(ActionEvent ae) {

		if (ae.getActionCommand().startsWith(ACTION_TEXT)) {
			String action = ae.getActionCommand().substring(ACTION_TEXT.length());

			if (action.equals("Mic")) {

				if (null == capture) {
					capture = new CaptureAudio();

					try {
						capture.startCapturing();

						if (ae.getSource() instanceof JButton)
							((JButton) ae.getSource()).setText("Rec");
					} catch (LineUnavailableException e) {
						// Without an audio line, capture is reset so the next press tries again.
						capture = null;
						e.printStackTrace();
					}
				} else {
					if (ae.getSource() instanceof JButton)
						((JButton) ae.getSource()).setText("Mic");

					byte[] audio = capture.stopCapturing(false);
					capture = null;

					// The recorded bytes travel as a "SOUND" message authored by the local user;
					// objectRecieved skips messages from the local user and plays SOUND payloads
					// from others.
					GUBNetMessage msg = new GUBNetMessage("SOUND", audio);

					msg.setAuthor(GUB.getGUB().getUserName());

					sendNetMessage(msg);
				}
			} else {
				processText(action);
				requestFocusForCommandLine();
			}
		}
	}

	/**
	 * Font and color settings for one named style, kept as the string "family,size,attrs,fg,bg"
	 * and applied to Swing styles. fontAttributes is a string of the one-letter flags below, in
	 * any order.
	 */
	public static class ChatTextAttributes implements Serializable {

		static final long serialVersionUID = -4147683791620360894L;

		public static final String BOLD = "B";
		public static final String ITALIC = "I";
		public static final String UNDERLINE = "U";
		public static final String STRIKE_THROUGH = "S";
		public static final String SUPERSCRIPT = "+";
		public static final String SUBSCRIPT = "-";

		String fontFamily;
		int fontSize;
		String fontAttributes;
		Color fgColor;
		Color bgColor;

		public ChatTextAttributes() {
		}

		public ChatTextAttributes(String fontFamily, int fontSize, String fontAttributes, Color fgColor, Color bgColor) {
			this.fontFamily = fontFamily;
			this.fontSize = fontSize;
			this.fontAttributes = fontAttributes;
			this.fgColor = fgColor;
			this.bgColor = bgColor;
		}

		/**
		 * Field-by-field copy; the Color references are shared.
		 */
		public ChatTextAttributes cloneAttribute() {

			ChatTextAttributes newObject = new ChatTextAttributes();

			if (fontFamily != null)
				newObject.fontFamily = new String(fontFamily);

			if (fontAttributes != null)
				newObject.fontAttributes = new String(fontAttributes);

			newObject.fontSize = fontSize;

			newObject.fgColor = fgColor;
			newObject.bgColor = bgColor;

			return newObject;
		}

		/**
		 * Parses the fields by position: an empty field becomes null (size 0), a size that is not
		 * a number becomes 0, and fields missing at the end keep their current values. Example: a
		 * size field of "abc" sets fontSize to 0.
		 */
		public void convertFromString(String str) {

			if (str == null)
				return;

			Vector vec = StringSplitter.splitString(str, ",");
			String value;

			for (int i = 0; i < vec.size(); ++i) {

				value = (String) vec.elementAt(i);

				if ("".equals(value))
					value = null;

				switch (i) {
					case 0:
						fontFamily = value;
						break;
					case 1:

						if (value == null)
							fontSize = 0;
						else {
							try {
								fontSize = Integer.valueOf(value).intValue();
							}
							catch (Throwable t) {
								fontSize = 0;
							}
						}

						break;
					case 2:
						fontAttributes = value;
						break;
					case 3:

						if (value == null)
							fgColor = null;
						else
							fgColor = ColorHandler.getColorFromString(value);

						break;
					case 4:

						if (value == null)
							bgColor = null;
						else
							bgColor = ColorHandler.getColorFromString(value);

						break;
				}
			}

			value = null;
		}

		/**
		 * Inverse of convertFromString: null fields are written empty and the size is always
		 * written, so a fresh object gives ",0,,,".
		 */
		public String toString() {

			String sRet = "";

			if (fontFamily != null)
				sRet = fontFamily;

			sRet += "," + fontSize + ",";

			if (fontAttributes != null)
				sRet += fontAttributes;

			sRet += ",";

			if (fgColor != null)
				sRet += ColorHandler.getStringFromColor(fgColor);

			sRet += ",";

			if (bgColor != null)
				sRet += ColorHandler.getStringFromColor(bgColor);

			return sRet;
		}

		public void setFontFamily(String fontFamily) {
			this.fontFamily = fontFamily;
		}

		public String getFontFamily() {
			return fontFamily;
		}

		public void setFontSize(int fontSize) {
			this.fontSize = fontSize;
		}

		public int getFontSize() {
			return fontSize;
		}

		public void setFontAttributes(String fontAttributes) {
			this.fontAttributes = fontAttributes;
		}

		public String getFontAttributes() {
			return fontAttributes;
		}

		/**
		 * Adds a flag only if it is not already present anywhere in the string. Example: adding
		 * "B", then "I", then "B" leaves "BI".
		 */
		public void addFontAttribute(String fontAttribute) {

			if (fontAttributes == null) {
				fontAttributes = fontAttribute;
				return;
			}

			if (fontAttributes.indexOf(fontAttribute) >= 0)
				return;

			fontAttributes += fontAttribute;
		}

		/**
		 * Removes the flag from the string through Util.replaceString; does nothing when no flags
		 * are set.
		 */
		public void removeFontAttribute(String fontAttribute) {

			if (fontAttributes == null)
				return;

			fontAttributes = Util.replaceString(fontAttributes, fontAttribute, "");
		}

		/**
		 * Substring test; false for a null flag or when no flags are set.
		 */
		public boolean isFontAttributeSet(String fontAttribute) {

			if (fontAttribute == null)
				return false;

			if (fontAttributes != null)
				return fontAttributes.indexOf(fontAttribute) >= 0;

			return false;
		}

		public void setForegroundColor(Color fgColor) {
			this.fgColor = fgColor;
		}

		public Color getForegroundColor() {
			return fgColor;
		}

		public void setBackgroundColor(Color bgColor) {
			this.bgColor = bgColor;
		}

		public Color getBackgroundColor() {
			return bgColor;
		}

		/**
		 * Bold adds 1 and italic adds 2, the values of Font.BOLD and Font.ITALIC, so "BI" gives
		 * bold italic; the other flags do not affect the font. Returns null without a family or a
		 * positive size.
		 */
		public Font createFont() {

			int attrs = 0;

			if (fontFamily != null && fontSize > 0) {
				if (fontAttributes != null) {

					if (fontAttributes.indexOf(BOLD) >= 0)
						++attrs;

					if (fontAttributes.indexOf(ITALIC) >= 0)
						attrs += 2;
				}

				return new Font(fontFamily, attrs, fontSize);
			}

			return null;
		}

		/**
		 * Writes only the fields that are set into attrset, a new SimpleAttributeSet when null,
		 * and returns it. Null colors, a non-positive size or a null family leave those attributes
		 * untouched; when fontAttributes is non-null, each handled flag is written as true or
		 * false, so removing a letter clears it.
		 */
		public AttributeSet createAttributeSet(MutableAttributeSet attrset) {

			if (attrset == null)
				attrset = new SimpleAttributeSet();

			if (fgColor != null)
				StyleConstants.setForeground(attrset, fgColor);

			if (bgColor != null)
				StyleConstants.setBackground(attrset, bgColor);

			if (fontSize > 0)
				StyleConstants.setFontSize(attrset, fontSize);

			if (fontFamily != null)
				StyleConstants.setFontFamily(attrset, fontFamily);

			if (fontAttributes != null) {
				if (fontAttributes.indexOf(BOLD) >= 0)
					StyleConstants.setBold(attrset, true);
				else
					StyleConstants.setBold(attrset, false);

				if (fontAttributes.indexOf(ITALIC) >= 0)
					StyleConstants.setItalic(attrset, true);
				else
					StyleConstants.setItalic(attrset, false);

				if (fontAttributes.indexOf(UNDERLINE) >= 0)
					StyleConstants.setUnderline(attrset, true);
				else
					StyleConstants.setUnderline(attrset, false);

				if (fontAttributes.indexOf(SUPERSCRIPT) >= 0)
					StyleConstants.setSuperscript(attrset, true);
				else
					StyleConstants.setSuperscript(attrset, false);

				if (fontAttributes.indexOf(SUBSCRIPT) >= 0)
					StyleConstants.setSubscript(attrset, true);
				else
					StyleConstants.setSubscript(attrset, false);
			}

			return attrset;
		}
	}

	/**
	 * Enter (key char 10) adds the line to history, drops the oldest entries beyond the UI limit,
	 * sends the line (empty lines included) and clears the field. Up and Down move historyPos, and
	 * Down past the newest entry clears the field. Example: with history [a, b], Up shows b, Up
	 * shows a, Up stays on a, Down shows b, Down clears.
	 */
	class KeyPressed extends KeyAdapter {

		public void keyPressed(KeyEvent ke) {

			String str;
			int maxHistorySize;

			if (ke.getKeyChar() == 10) {

				str = jtfCommandLine.getText();

				maxHistorySize = GUB.getGUB().getUI().getChatLineHistoryLimit();
				vecTextHistory.addElement(str);

				while (vecTextHistory.size() > maxHistorySize)
					vecTextHistory.removeElementAt(0);

				historyPos = vecTextHistory.size();

				processText(str);
				jtfCommandLine.setText("");

				getRootPane().setDefaultButton(null);
			} else if (ke.getKeyCode() == KeyEvent.VK_UP) {
				--historyPos;

				if (historyPos >= 0)
					jtfCommandLine.setText((String) vecTextHistory.elementAt(historyPos));
				else
					historyPos = 0;
			} else if (ke.getKeyCode() == KeyEvent.VK_DOWN) {
				++historyPos;

				if (historyPos < vecTextHistory.size())
					jtfCommandLine.setText((String) vecTextHistory.elementAt(historyPos));
				else if (historyPos == vecTextHistory.size())
					jtfCommandLine.setText("");
				else
					historyPos = vecTextHistory.size();
			}

			str = null;
		}
	}

	/**
	 * When a pane gains focus, hands focus back to the command line if the UI's auto-focus option
	 * is on and the chat is not paused; while paused the pane keeps focus so text can be selected
	 * and found.
	 */
	class CommandLineFocus extends FocusAdapter {

		public void focusGained(FocusEvent fe) {
			if (GUB.getGUB().getUI().getAutoFocusChatArea() && !isPauseLogging())
				jtfCommandLine.requestFocus();
		}
	}

	/**
	 * Clears a field on focus only while it still shows its placeholder, so typed text survives
	 * losing and regaining focus.
	 */
	static class ClearLineFocus extends FocusAdapter {

		String str;

		public ClearLineFocus(String str) {
			this.str = str;
		}

		public void focusGained(FocusEvent fe) {

			JTextField tf = (JTextField) fe.getSource();

			if (tf.getText().equals(str))
				tf.setText("");
		}
	}

	/**
	 * sendObject is called for messages this panel sends, recieveObject for messages from other
	 * users.
	 */
	public interface ObjectListener {
		public void sendObject(GUBNetMessage message);

		public void recieveObject(GUBNetMessage message);
	}

	public interface TextListener {
		public void appendNetworkText(TextEvent te);

		public void appendLocalText(TextEvent te);
	}

	/**
	 * The nick constructor leaves style null, and plain-text events carry a null nick.
	 */
	public static class TextEvent implements Serializable {

		static final long serialVersionUID = 8968902451941001911L;

		String msg;
		String nick;
		String style;
		int textPane;

		public TextEvent(int textPane, String msg, String nick, String style) {
			this.msg = msg;
			this.nick = nick;
			this.style = style;
			this.textPane = textPane;
		}

		public TextEvent(int textPane, String msg, String nick) {
			this.msg = msg;
			this.nick = nick;
			this.textPane = textPane;
		}

		public String getMessage() {
			return msg;
		}

		public String getNick() {
			return nick;
		}

		public String getStyle() {
			return style;
		}

		public int getPanelNo() {
			return textPane;
		}
	}

	/**
	 * Flags passed through to initMessageArea.
	 */
	public static class Configuration {

		public boolean addToFrame;
		public boolean hideNickList;
		public boolean gameIntfc;

		public Configuration(boolean addToFrame, boolean hideNickList, boolean gameIntfc) {
			this.addToFrame = addToFrame;
			this.hideNickList = hideNickList;
			this.gameIntfc = gameIntfc;
		}

	}

	/**
	 * A null or empty nick sends the text through appendText in the default style; any other nick
	 * goes through appendNickText. Both paths target pane 0 and are marked as network text.
	 */
	public void textRecieved(String nick, String text, int panelNo) {

		if (disableNetworkTraffic)
			return;

		String name = null;

		if (nick == null || "".equals(nick))
			name = null;
		else
			name = nick;

		if (name != null) {
			appendNickText(name, text, true);
			name = null;
		} else
			appendText(text, true);
	}

	/**
	 * Messages authored by the local user are dropped here, since sendNetMessage already passed
	 * them to listeners; other messages go to listeners through recieveObject, and SOUND payloads
	 * are played.
	 */
	public void objectRecieved(GUBNetMessage message) {

		if (message.getAuthor().equals(GUB.getGUB().getUserName()))
			return;

		notifyObjectListeners(message, false);

		if (message.getType().equals("SOUND")) {
			try {
				PlaybackAudio.playAudio((byte[]) message.getObject());
			} catch (LineUnavailableException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps the list sorted without regard to case: the user is inserted before the first entry
	 * whose name compares greater, or appended at the end. Example: [amy, Carl] plus "bob" gives
	 * [amy, bob, Carl]. A name already listed, compared by exact case, is ignored.
	 */
	public void addUser(String nick, int access_level) {

		if (nick == null)
			return;

		if (jlNickList != null) {

			DefaultListModel model = (DefaultListModel) jlNickList.getModel();
			ListUser user = new ListUser(nick);

			try {
				// A failed ranking lookup is swallowed and leaves rank 0, which getRank shows as
				// Ensign.
				user.setNetKillRank(GUB.getNetKillRanking(nick));
			}
			catch (Throwable t) {
			}

			if (model.contains(user))
				return;

			String compareStr;
			boolean added = false;
			ListUser listUser;

			for (int i = 0; i < model.size(); ++i) {

				listUser = (ListUser) model.get(i);

				compareStr = listUser.getUser();

				if (nick.toLowerCase().compareTo(compareStr.toLowerCase()) < 0) {
					model.insertElementAt(user, i);
					added = true;
					break;
				}
			}

			if (!added)
				model.addElement(user);
		}
	}

	/**
	 * Removes the first entry with exactly this name; other entries are untouched.
	 */
	public void removeUser(String nick) {

		if (nick == null)
			return;

		if (jlNickList != null)
			((DefaultListModel) jlNickList.getModel()).removeElement(new ListUser(nick));
	}

	/**
	 * In a room named after the old nick, the channel follows the rename, which updates the title
	 * but keeps the log file. The list entry is replaced only when the old nick was listed.
	 */
	public void changeUsername(String oldNick, String newNick) {

		if (oldNick != null && oldNick.equals(getChannelName())) {
			setChannelName(newNick);
		}

		boolean isNick = isNickInList(oldNick);

		removeUser(oldNick);

		if (isNick)
			addUser(newNick, 0);
	}

	/**
	 * Flushes and closes the log before the container takes this panel away.
	 */
	public void closeRoom() {

		if (logFile != null) {
			try {
				logFile.flush();
				logFile.close();
			}
			catch (Throwable t) {
			}
		}

		container.close(this);
	}

	public void changeMode(String username, char mode, boolean modeSet) {
	}

	/**
	 * Underscores in the topic become spaces before it goes into the title: "game_night" shows as
	 * "game night".
	 */
	public void changeTopic(String topic) {
		this.topic = topic.replace('_', ' ');
		updateTitle();
	}

	/**
	 * Maps a ranking to a title by inclusive upper bounds: negative is Cadet, up to 1699 Ensign,
	 * up to 1999 Lieutenant, up to 2299 Commander, up to 2599 Captain, up to 2799 Admiral, and
	 * above that Fleet Admiral. Example: 2000 gives Commander.
	 */
	public static String getRank(int netKillRank) {

		if (netKillRank < 0)
			return "Cadet";

		if (netKillRank <= 1699)
			return "Ensign";

		if (netKillRank <= 1999)
			return "Lieutenant";

		if (netKillRank <= 2299)
			return "Commander";

		if (netKillRank <= 2599)
			return "Captain";

		if (netKillRank <= 2799)
			return "Admiral";

		return "Fleet Admiral";
	}

	/**
	 * Nick list entry that shows "name (rank title)" but compares and tests equality by name
	 * alone, case-sensitively, so the list model's contains and removeElement find entries by name
	 * whatever their rank.
	 */
	static class ListUser implements Comparable {

		private String user;
		private int netKillRank;

		public ListUser(String user) {
			this.user = user;
		}

		public ListUser(String user, int netKillRank) {
			this.user = user;
			this.netKillRank = netKillRank;
		}

		public String toString() {
			return user + " (" + ChatPanel.getRank(getNetKillRank()) + ")";
		}

		/**
		 * Anything that is not a ListUser sorts first (-1), and a null name sorts after any
		 * non-null name.
		 */
		public int compareTo(Object obj) {

			ListUser lu;

			if (!(obj instanceof gub.ChatPanel.ListUser)) {
				return -1;
			}
			lu = (ListUser) obj;

			if (lu == null)
				return -1;

			if (this.getUser() == null)
				if (lu.getUser() == null)
					return 0;
				else
					return 1;

			if (lu.getUser() == null)
				return -1;

			return this.getUser().compareTo(lu.getUser());
		}

		public boolean equals(Object obj) {
			return compareTo(obj) == 0;
		}

		public String getUser() {
			return user;
		}

		public void setUser(String user) {
			this.user = user;
		}

		public int getNetKillRank() {
			return netKillRank;
		}

		public void setNetKillRank(int netKillRank) {
			this.netKillRank = netKillRank;
		}
	}
}
